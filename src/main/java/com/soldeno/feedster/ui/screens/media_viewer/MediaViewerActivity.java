/*
 * Shows the media attachments passed in the intent as a swipeable full-screen pager, with a
 * toolbar that can save the current item, copy its link or open it in a browser. Page events from
 * the ViewPager come to this listener, which keeps currentPos, retitles the toolbar and tells
 * MediaPagerAdapter which page was selected or has settled. onStart and onStop set up and release
 * media through the adapter. Orientation works in two steps: a lock from setPortraitOrientation or
 * setLandFullScreenOrientation, then an OrientationEventListener that switches the lock to sensor
 * rotation once the device is physically turned to match. On leaving, the attachment list is
 * returned as the activity result.
 */
package com.soldeno.feedster.ui.screens.media_viewer;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.interfaces.ToolbarBehavior;
import com.soldeno.feedster.ui.custom.CustomActivity;
import com.soldeno.feedster.ui.views.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.BitUtils;
import com.soldeno.feedster.utils.ClipboardUtils;
import com.soldeno.feedster.utils.DownloadUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MediaViewerActivity extends CustomActivity implements ViewPager.OnPageChangeListener, ToolbarBehavior {
    public static final String MEDIA_CONTENT = "MediaContent";
    public static final String CONTENT_POSITION = "ContentPosition";
    public static final String IS_SHARE_TRANSITION = "IsShareTransition";
    public static final String SOCIAL_TYPE = "SocialType";

    /**
     * Request code passed to Utils.getImagesPublicPath and matched in onRequestPermissionsResult,
     * so a save can run again once permission is granted.
     */
    private static final int STORAGE_PERMISSION_REQ = 1;
    private final String VIDEO_EXTENSION = ".mp4";
    private final String GIF_EXTENSION = ".gif";
    private Toolbar toolbar;
    private int currentPos;
    /**
     * The page the viewer opened on; finishActivity compares it with the page shown to choose the
     * exit animation.
     */
    private int startPos;
    private boolean isShareAnimate;
    private MediaPagerAdapter adapter;
    private ArrayList<AttachmentItem> attachmentItems;
    private ViewPager vpMedia;
    private OrientationEventListener orientationEventListener;
    /**
     * Set by onConfigurationChanged and by the two orientation-lock methods; the orientation
     * listener compares it with the device's physical angle.
     */
    private boolean isPortrait;
    private int socialType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.initTheme(this);

        changeStatusBarColor();

        setContentView(R.layout.activity_media);

        // The extras are read without a null check, so they must be present; a missing
        // CONTENT_POSITION gives -1.
        Bundle extras = getIntent().getExtras();
        isShareAnimate = extras.getBoolean(IS_SHARE_TRANSITION);

        // The enter transition waits until it is resumed; isShareAnimate is also handed to the
        // adapter in initViewPager.
        if (isShareAnimate) {
            supportPostponeEnterTransition();
        }

        attachmentItems = extras.getParcelableArrayList(MEDIA_CONTENT);
        currentPos = extras.getInt(CONTENT_POSITION, -1);
        startPos = currentPos;

        socialType = extras.getInt(SOCIAL_TYPE);

        // The toolbar becomes the action bar before initViewPager runs, because setToolbarTitle
        // reads getSupportActionBar; the pager also needs attachmentItems, currentPos and
        // isShareAnimate, which are read above.
        toolbar = findViewById(R.id.toolbar);
        initToolbar(toolbar);

        vpMedia = findViewById(R.id.viewPagerMedia);
        initViewPager(vpMedia);

        // The listener is only created here; onConfigurationChanged is the first to enable it.
        initOrientationEventListener();
    }

    private void setToolbarTitle(int pos) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Position is zero-based, so page 0 of 5 attachments reads as "1", the preposition
            // string, then "5".
            String title = pos + 1 + " " + getApplicationContext().getResources().getString(R.string.feed_media_title_preposition) + " " + attachmentItems.size();
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with releaseMedia in onStop, so the shown page's media is set up again each time
        // the activity comes back into view.
        adapter.pageScrolled(currentPos);
    }

    @Override
    public void onStop() {
        super.onStop();

        adapter.releaseMedia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the sensor callbacks that onConfigurationChanged may have enabled.
        orientationEventListener.disable();
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag is cleared and the bar background drawn so that the black color
            // set next is actually shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setStatusBarColor(Color.BLACK, false);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarDark();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void setStatusBarDark() {
        final int flagLightStatusBar = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        int flags = getWindow().getDecorView().getSystemUiVisibility();

        // Only the light-status bit is removed and every other visibility flag is kept, so the
        // status icons stay light on the black bar.
        if (BitUtils.isFlagSet(flagLightStatusBar, flags)) {
            getWindow().getDecorView().setSystemUiVisibility(BitUtils.unsetFlag(flagLightStatusBar, flags));
        }
    }

    private void initToolbar(Toolbar toolbar) {
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setBackBtnVisible(true);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void toolbarVisibility(boolean visible) {
        if (visible) {
            toolbar.animate().translationY(0).setDuration(300);
        } else {
            // Slides the toolbar up by its own height, out of view, over 300 ms; translation 0
            // brings it back.
            toolbar.animate().translationY(-toolbar.getHeight()).setDuration(300);
        }
    }

    private void initViewPager (ViewPager vpMedia) {
        adapter = new MediaPagerAdapter(this, attachmentItems, this, currentPos, isShareAnimate, Glide.with(this));
        vpMedia.setAdapter(adapter);
        vpMedia.addOnPageChangeListener(this);
        // false jumps to the start page without a scroll animation, and the title for that page is
        // set directly.
        vpMedia.setCurrentItem(currentPos, false);
        setToolbarTitle(currentPos);
    }

    public ViewPager getMediaViewPager() {
        return vpMedia;
    }

    public int getSocialType() {
        return socialType;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels == 0) {
            // The page has settled with no offset
            adapter.pageScrolled(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // saveMedia, getLinkFromAttachment and onStart all read currentPos.
        currentPos = position;
        setToolbarTitle(position);
        adapter.pageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void setBackBtnVisible(boolean isVisible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(isVisible);
        }
    }

    private void saveMedia() {
        // On null nothing is saved here; onRequestPermissionsResult calls saveMedia again after a
        // grant for STORAGE_PERMISSION_REQ.
        File mediaPath = Utils.getImagesPublicPath(getApplicationContext(), this, STORAGE_PERMISSION_REQ);
        if (mediaPath != null) {
            DownloadUtils downloadUtils = new DownloadUtils();
            AttachmentItem attachmentItem = attachmentItems.get(currentPos);

            // Type 0 saves from the image URL under getImagePathName; types 1 and 4 save from the
            // video URL with ".mp4" or ".gif" appended; any other type saves nothing.
            switch (attachmentItem.getType()) {
                case 0:
                    File file = new File(mediaPath, attachmentItem.getImagePathName());
                    downloadUtils.downloadFile(Uri.parse(attachmentItem.getImageUrl()), file);
                    break;
                case 1:
                    String videoUrl = attachmentItem.getVideoUrl();
                    // The name keeps its leading slash: a URL ending in "/abc" gives "/abc", and
                    // the file becomes "abc.mp4" inside mediaPath.
                    String videoName = videoUrl.substring(videoUrl.lastIndexOf("/"));
                    file = new File(mediaPath, videoName + VIDEO_EXTENSION);
                    downloadUtils.downloadFile(Uri.parse(attachmentItem.getVideoUrl()), file);
                    break;
                case 4:
                    String gifUrl = attachmentItem.getVideoUrl();
                    String gifName = gifUrl.substring(gifUrl.lastIndexOf("/"));
                    file = new File(mediaPath, gifName + GIF_EXTENSION);
                    downloadUtils.downloadFile(Uri.parse(gifUrl), file);
                    break;
            }
        }
    }

    private void copyLink() {
        ClipboardUtils clipboardUtils = new ClipboardUtils();
        clipboardUtils.copyText(getLinkFromAttachment(), getString(R.string.comments_copied));
    }

    private String getLinkFromAttachment() {
        // Stays empty for any type other than 0, 1 or 4, so copying and opening in a browser then
        // get an empty link.
        String link = "";

        AttachmentItem attachmentItem = attachmentItems.get(currentPos);
        switch (attachmentItem.getType()) {
            case 0:
                link = attachmentItems.get(currentPos).getImageUrl();
                break;
            case 1:
                link = attachmentItems.get(currentPos).getVideoUrl();
                break;
            case 4:
                link = attachmentItems.get(currentPos).getVideoUrl();
                break;
        }

        return link;
    }

    private void initOrientationEventListener() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles within 30 degrees of upright or upside down count as portrait, and 60–120
                // or 240–300 as landscape. Angles in between, and -1 when the device lies flat,
                // match neither case and change nothing.
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330 || (orientation >= 150 && orientation <= 210)) {
                    // After setPortraitOrientation, the lock is released to the sensor once the
                    // device is actually held upright, so later turns rotate the screen freely.
                    if (isPortrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        setFullScreen(false);
                        // Stays off until the next onConfigurationChanged enables it, so each
                        // configuration releases the lock at most once.
                        orientationEventListener.disable();
                        if (adapter != null) {
                            adapter.onConfigurationChanged();
                        }
                    }
                } else if ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300)) {
                    // Landscape counterpart: after setLandFullScreenOrientation, the device has to
                    // be turned sideways before the lock is released.
                    if (!isPortrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        setFullScreen(true);
                        orientationEventListener.disable();
                        if (adapter != null) {
                            adapter.onConfigurationChanged();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputed from the new configuration, so the listener's next check starts from the
        // orientation now shown.
        isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        orientationEventListener.enable();

        if (adapter != null) {
            adapter.onConfigurationChanged();
        }
    }

    /**
     * Locks portrait and leaves full screen; the configuration change that follows re-enables the
     * listener, which will later release the lock.
     */
    public void setPortraitOrientation() {
        isPortrait = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFullScreen(false);
    }

    public void setLandFullScreenOrientation() {
        isPortrait = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setFullScreen(true);
    }

    private void setFullScreen(boolean isFullScreen) {
        int activityWindowState = getWindow().getDecorView().getSystemUiVisibility();

        if (isFullScreen) {
            // Hides the status and navigation bars and lays content out beneath them.
            activityWindowState |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            activityWindowState |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            activityWindowState |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            activityWindowState |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activityWindowState |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            activityWindowState |= View.SYSTEM_UI_FLAG_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(activityWindowState);
        } else {
            activityWindowState &= View.SYSTEM_UI_FLAG_VISIBLE;
            activityWindowState &= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            activityWindowState &= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            getWindow().getDecorView().setSystemUiVisibility(activityWindowState);
        }
    }

    public boolean getIsPortrait() {
        // Only SCREEN_ORIENTATION_PORTRAIT counts, so upside-down portrait reads as not portrait.
        return getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;

        // Rotation and size together show the natural orientation. A phone at ROTATION_0 with
        // 1080×1920 takes the first branch and gives PORTRAIT; a tablet at ROTATION_0 with
        // 1920×1200 takes the second and gives LANDSCAPE.
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            // Device with a natural portrait orientation
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Device with a natural landscape orientation
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs each time the window regains focus, so the bars are hidden again after a dialog or
        // task switch whenever the screen is not upright portrait.
        if (hasFocus && !getIsPortrait()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void saveItemVisibility(boolean isVisible) {
        // findItem gives null until onCreateOptionsMenu has inflated the menu.
        MenuItem item = toolbar.getMenu().findItem(R.id.action_save);
        if (item != null) {
            item.setVisible(isVisible);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media, menu);

        // Runs after inflation so the adapter can reach the menu items.
        adapter.initToolbar();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch (menu.getItemId()) {
            case android.R.id.home:
                // Home goes through finishActivity, giving the same result and exit as back.
                finishActivity();
                break;
            case R.id.action_save:
                saveMedia();
                break;
            case R.id.action_link:
                copyLink();
                break;
            case R.id.action_open_web:
                Utils.openInBrowser(this, getLinkFromAttachment());
                break;
        }

        return super.onOptionsItemSelected(menu);
    }

    public void finishActivity() {
        // Saves the playback position of the open page, then hands the attachments back to the
        // screen that opened the viewer, which reads them on RESULT_OK.
        adapter.releaseMedia();
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(MEDIA_CONTENT, attachmentItems));
        // The shared-element exit runs only while the start page is still shown and its type is 0;
        // otherwise the plain close animations run.
        if (startPos == vpMedia.getCurrentItem() && attachmentItems.get(startPos).getType() == 0) {
            supportFinishAfterTransition();
        } else {
            finish();
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    @Override
    public void onBackPressed() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        // The tooltip receives finishActivity as its callback; with the preference off, or when
        // the first attachment is type 1, the viewer closes at once.
        if (preferenceManager.isShowSwipeTopBackTooltip() && attachmentItems.get(0).getType() != 1) {
            Tooltip.getInstance().showOnBackSwipeTop(this, this::finishActivity);
        } else {
            finishActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQ) {
            // An empty result array counts as denied and shows the error toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveMedia();
            } else {
                Toast.makeText(getApplicationContext(), R.string.media_save_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
