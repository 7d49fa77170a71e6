/*
 * Supplies the pages of a swipeable full-screen media viewer, building an image, GIF, web or
 * video-player page for each attachment and releasing players and web views when their pages are
 * destroyed. instantiateItem chooses the builder from the attachment's type and content type.
 * Image and GIF pages are scaled to the display and, unless a shared-element transition is
 * running, wrapped with a loading spinner. currentPos marks the page whose media is active:
 * pageScrolled releases that page's media, saving the video position, before it starts the new
 * page. Player and web views are tagged with their position so later calls can find them in the
 * activity's pager. One touch listener, shared by image and GIF pages, drags a page vertically and
 * closes the viewer when it is dragged far enough.
 */
package com.soldeno.feedster.ui.screens.media_viewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.ui.screens.media_viewer.video_player.MediaPlayer;
import com.soldeno.feedster.ui.views.MediaWebView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.ui.views.photoview.PhotoView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaPagerAdapter extends PagerAdapter {

    /**
     * Indexes into the two-element array returned by initSize.
     */
    private final int IMAGE_WIDTH = 0;
    private final int IMAGE_HEIGHT = 1;
    private final int MAX_IMAGE_SCALE = 10;
    /**
     * Drag distance in dp beyond which releasing a swiped page closes the viewer.
     */
    private final int SLIDING_CLOSE_SIZE = 80;

    /**
     * Held weakly so the adapter does not keep the activity alive on its own.
     */
    private WeakReference<MediaViewerActivity> activity;

    private LayoutInflater inflater;
    /**
     * Index of the page whose media is active; releaseMedia, onInternetConnectionChanged and
     * initToolbar act on it, and pageScrolled moves it.
     */
    private int currentPos;
    private boolean isShareAnimate;
    /**
     * Fixed at construction from the starting item, so only a viewer opened on a video autostarts,
     * both on first bind and after reconnecting.
     */
    private boolean isAutoStartMedia;
    /**
     * Touch state shared by every page, because all pages use the single swipeToCloseListener; it
     * is valid from ACTION_DOWN to the following ACTION_UP.
     */
    private float dY;
    private float slidingSize;
    private RequestManager requestManager;
    private List<AttachmentItem> attachmentItems;

    public MediaPagerAdapter(Context context, List<AttachmentItem> attachmentItems,
                             MediaViewerActivity activity, int currentPos, boolean isShareAnimate,
                             RequestManager requestManager) {
        this.activity = new WeakReference<>(activity);
        inflater = LayoutInflater.from(context);
        this.attachmentItems = attachmentItems;
        this.currentPos = currentPos;
        this.requestManager = requestManager;
        this.isShareAnimate = isShareAnimate;
        // currentPos must be a valid index here, or List.get throws.
        isAutoStartMedia = AttachmentItem.isVideoAttachment(attachmentItems.get(currentPos));
    }

    @Override
    public int getCount() {
        return attachmentItems.size();
    }

    /**
     * Returns {width, height} in pixels, scaling the attachment so its longer side fills the
     * matching display dimension.
     */
    private int[] initSize(int position) {
        AttachmentSizeItem size = attachmentItems.get(position).getAttachmentSizeItem();

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Used when there is no size data: full width, height taken from the content.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (size != null) {
            width = size.getWidth();
            height = size.getHeight();

            // If either dimension is 0 the raw values are kept unscaled, which avoids dividing by
            // zero.
            if (height != 0 && width != 0) {
                float scale;
                // Example: 1080x1920 on a 2340 px tall display gives scale 2340/1920 = 1.21875, so
                // 1316x2340; a landscape 1920x1080 on a 1080 px wide display gives 0.5625, so
                // 1080x607.
                if (width < height) {
                    scale = (float) DisplayUtils.getDisplayHeight(CustomApplication.applicationContext)
                            / height;
                } else {
                    scale = (float) DisplayUtils.getDisplayWidth(CustomApplication.applicationContext)
                            / width;
                }

                height = (int) (height * scale);
                width = (int) (width * scale);
            }
        }

        return new int[]{width, height};
    }

    /**
     * Wraps the media view in progressLayoutWrap, sized like the media, with a centred 40 dp
     * indeterminate spinner underneath it.
     */
    private ProgressBar addProgress(View view, RelativeLayout progressLayoutWrap,
                                    int width, int height) {
        progressLayoutWrap.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        progressLayoutWrap.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(activity.get());
        progressBar.setIndeterminate(true);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ResourceUtils.getPxFromDp(40),
                ResourceUtils.getPxFromDp(40));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(lp);

        // The spinner is added before the media view, so the media view is the wrap's last child;
        // the swipe listener depends on this when it looks for a PlayableView inside a wrapper.
        progressLayoutWrap.addView(progressBar);
        progressLayoutWrap.addView(view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return progressBar;
    }

    private View initImageView(int position, ViewGroup container) {
        PhotoView ivImage = new PhotoView(activity.get());
        ivImage.setOnSwipeBackTouchListener(swipeToCloseListener);
        // Uses the same per-position transition name as the GIF page.
        ViewCompat.setTransitionName(ivImage, "img_trans" + position);

        int[] size = initSize(position);
        ivImage.setLayoutParams(new ViewGroup.LayoutParams(size[IMAGE_WIDTH], size[IMAGE_HEIGHT]));

        // During a shared-element transition the image is returned unwrapped, still carrying its
        // transition name, and no spinner is shown.
        RelativeLayout photoWrappingView = isShareAnimate ? null : new RelativeLayout(activity.get());

        ProgressBar progressBar = !isShareAnimate ? addProgress(ivImage, photoWrappingView,
                size[IMAGE_WIDTH], size[IMAGE_HEIGHT]) : null;

        requestManager.load(attachmentItems.get(position).getImageUrl())
        .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Both callbacks do the same thing: hide the spinner and, during a shared
                // transition, resume the postponed enter transition, even when loading fails, so
                // the screen is not left waiting.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (isShareAnimate) {
                    uiTransitionReady(ivImage);
                }
                // Returning false lets Glide go on to set the result or the error on the target as
                // usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (isShareAnimate) {
                    uiTransitionReady(ivImage);
                }
                return false;
            }
        })
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
        .into(ivImage);

        return isShareAnimate ? ivImage : photoWrappingView;
    }

    /**
     * Vertical drag-to-dismiss. The view follows the finger; releasing within SLIDING_CLOSE_SIZE
     * dp of the start snaps it back, and releasing further away finishes the activity.
     */
    private View.OnTouchListener swipeToCloseListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Offset between the view's top and the finger, so the view moves without
                    // jumping. Example: view at y 0, finger at raw 500 gives dY -500; moving the
                    // finger to 620 sets y to 120.
                    dY = v.getY() - event.getRawY();
                    slidingSize = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A zoomed PhotoView is not dragged, so its own pan gesture can work.
                    if (v instanceof PhotoView && ((PhotoView) v).getScale() != 1f) {
                        return false;
                    } else {
                        slidingSize = event.getRawY() + dY;
                        v.animate()
                        .y(slidingSize)
                        .setDuration(0)
                        .start();
                    }
                    // For a PhotoView the event is left unconsumed so PhotoView still receives its
                    // gestures; other views consume it.
                    return !(v instanceof PhotoView);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // No movement means a tap, which toggles GIF playback either on the view
                    // itself or on the last child of a wrapping layout.
                    if (slidingSize == 0) {
                        if (v instanceof PlayableView) {
                            ((PlayableView) v).changeGifBehaviour();
                        } else if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                            View child = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
                            if (child instanceof PlayableView) {
                                ((PlayableView) child).changeGifBehaviour();
                            }
                        }
                        return false;
                    } else if (Math.abs(slidingSize) < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            SLIDING_CLOSE_SIZE, activity.get().getResources().getDisplayMetrics())) {
                        v.animate().y(0).setDuration(200).start();
                    } else {
                        activity.get().finishActivity();
                    }
                // The snap-back and close branches fall through to this return as well.
                default:
                    return !(v instanceof PhotoView);
            }
            return !(v instanceof PhotoView);
        }
    };

    /**
     * Tagged with its position so pageScrolled, releaseMedia and the other lookups can find it.
     * Only the starting page begins playback here; other pages start when scrolled to.
     */
    private View initVideoView(int position, ViewGroup container) {
        MediaPlayer playerView = (MediaPlayer) inflater
        .inflate(R.layout.item_media_video, container, false);

        AttachmentItem item = attachmentItems.get(position);

        playerView.setPreview(item.getImageUrl());
        if (currentPos == position) {
            // Resumes from the position saved on the item by releaseMedia.
            playerView.playFromUrl(isAutoStartMedia,
                    isShowPlayerControl(item),
                    item.getVideoUrl(),
                    item.getVideoCurrentPosition(),
                    activity.get());
        }
        playerView.setTag(position);

        return playerView;
    }

    /**
     * Like initImageView, but uses an inflated PlayableView whose own layout params are resized,
     * and loading goes through setPlayable.
     */
    private View initGifView(int position, ViewGroup container) {
        PlayableView imageView = (PlayableView) inflater.inflate(R.layout.item_media_gif,
                container, false);
        ViewCompat.setTransitionName(imageView, "img_trans" + position);

        int[] size = initSize(position);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = size[IMAGE_WIDTH];
        params.height = size[IMAGE_HEIGHT];

        RelativeLayout photoWrappingView = isShareAnimate ? null : new RelativeLayout(activity.get());

        ProgressBar progressBar = !isShareAnimate ? addProgress(imageView, photoWrappingView,
                size[IMAGE_WIDTH], size[IMAGE_HEIGHT]) : null;

        // The listener mirrors the image one: hide the spinner and, during a shared transition,
        // start the postponed transition on either outcome.
        imageView.setPlayable(attachmentItems.get(position), requestManager,false, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (isShareAnimate) {
                    uiTransitionReady(imageView);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (isShareAnimate) {
                    uiTransitionReady(imageView);
                }
                return false;
            }
        });

        return isShareAnimate ? imageView : photoWrappingView;
    }

    /**
     * Content type 2 page: loads the video URL directly in a web view. The last toolbar argument
     * is true when the URL contains "youtube".
     */
    private View initWebView(int position, ViewGroup container) {
        MediaWebView webView = new MediaWebView(container.getContext());
        webView.setTag(position);
        webView.setToolbarBehavior(activity.get(), position, currentPos, attachmentItems.get(position).getVideoUrl().contains("youtube"));
        webView.loadUrl(attachmentItems.get(position).getVideoUrl());
        return webView;
    }

    /**
     * Content type 3 page: loads embed markup instead of a URL and always passes true for the last
     * toolbar argument.
     */
    private View initEmbedWebView(int position, ViewGroup container) {
        MediaWebView webView = new MediaWebView(container.getContext());
        webView.setTag(position);
        webView.setToolbarBehavior(activity.get(), position, currentPos, true);
        webView.loadEmbed(attachmentItems.get(position).getEmbed());
        return webView;
    }

    /**
     * Waits for the next pre-draw, after the loaded image has been laid out, before resuming the
     * activity's postponed enter transition.
     */
    private void uiTransitionReady(final View viewForTransition) {
        viewForTransition.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed right away so the transition is started only once; returning
                        // true lets the frame draw.
                        viewForTransition.getViewTreeObserver().removeOnPreDrawListener(this);
                        activity.get().supportStartPostponedEnterTransition();
                        return true;
                    }
                });
    }

    private boolean isShowPlayerControl(AttachmentItem attachmentItem) {
        // Controls are shown only when the length is strictly greater than 5000 (five seconds in
        // milliseconds); a clip of exactly 5000 gets none.
        return attachmentItem.getVideoLength() > TimeUnit.SECONDS.toMillis(5);
    }

    /**
     * Searches the pager's visible page views by position tag; only player and web views are
     * tagged, and the result is null if that page is not currently built.
     */
    private MediaPlayer getMediaPlayerWithTag(int position) {
        return activity
        .get()
                .getMediaViewPager()
                .findViewWithTag(position);
    }

    private MediaWebView getMediaWebViewWithTag(int position) {
        return activity
                .get()
                .getMediaViewPager()
                .findViewWithTag(position);
    }

    /**
     * Order matters: releaseMedia reads currentPos, so it must run before currentPos is updated at
     * the end of this method.
     */
    public void pageScrolled(int position) {
        AttachmentItem item = attachmentItems.get(position);

        if (currentPos != position) {
            releaseMedia();
        }

        if (AttachmentItem.isVideoAttachment(item)) {
            // Web-based videos are restored, while player videos restart without autostart, from
            // their saved position.
            if (item.getContentType() == 2 || item.getContentType() == 3) {
                MediaWebView webView = getMediaWebViewWithTag(position);
                if (webView != null) {
                    webView.restore();
                }
            } else {
                MediaPlayer mediaPlayer = getMediaPlayerWithTag(position);
                if (mediaPlayer != null) {
                    mediaPlayer.playFromUrl(false,
                            isShowPlayerControl(item),
                            item.getVideoUrl(),
                            item.getVideoCurrentPosition(),
                            activity.get());
                }
            }
        }
        currentPos = position;
    }

    /**
     * Web-based video pages pass the selection to the web view and set saved item visibility to
     * false; every other page forces the toolbar visible and sets it to true.
     */
    public void pageSelected(int position) {
        AttachmentItem item = attachmentItems.get(position);
        if (item.getContentType() == 2 || item.getContentType() == 3) {
            MediaWebView webView = getMediaWebViewWithTag(position);
            if (webView != null) {
                webView.pageSelected(position);
            }
            activity.get().saveItemVisibility(false);
        } else {
            activity.get().toolbarVisibility(true);
            activity.get().saveItemVisibility(true);
        }
    }

    /**
     * Applies the same visibility split as pageSelected to the current page, without changing the
     * toolbar itself.
     */
    public void initToolbar() {
        AttachmentItem item = attachmentItems.get(currentPos);
        if (item.getContentType() == 2 || item.getContentType() == 3) {
            activity.get().saveItemVisibility(false);
        } else {
            activity.get().saveItemVisibility(true);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;

        AttachmentItem attachment = attachmentItems.get(position);
        int type = attachment.getType();
        // Type 0 builds an image page and type 4 a GIF page; video attachments are routed by
        // content type.
        if (type == 0) {
            itemView = initImageView(position, container);
        } else if (AttachmentItem.isVideoAttachment(attachment)) {
            // content types 2 and 3 are shown in a web view, the rest in the player
            int contentType = attachmentItems.get(position).getContentType();
            if (contentType == 2) {
                itemView = initWebView(position, container);
            } else if (contentType == 3) {
                itemView = initEmbedWebView(position, container);
            } else {
                itemView = initVideoView(position, container);
            }
        } else if (type == 4) {
            itemView = initGifView(position, container);
            // Also set on the returned view, which is the wrapping layout unless a shared
            // transition is running; in that case the listener finds the GIF as the wrapper's last
            // child.
            itemView.setOnTouchListener(swipeToCloseListener);
        }

        container.addView(itemView);
        return itemView;
    }

    /**
     * After reconnecting, reloads only the current page: a web view only if it has not finished
     * loading, and a player by starting it again from its saved position.
     */
    public void onInternetConnectionChanged(boolean connected) {
        if (connected) {
            AttachmentItem item = attachmentItems.get(currentPos);
            if (AttachmentItem.isVideoAttachment(item)) {
                if (item.getContentType() == 2 || item.getContentType() == 3) {
                    MediaWebView webView = getMediaWebViewWithTag(currentPos);
                    if (webView != null && !webView.isLoaded()) {
                        if (item.getContentType() == 3) {
                            webView.loadEmbed(item.getEmbed());
                        } else {
                            webView.loadUrl(item.getVideoUrl());
                        }
                    }
                } else {
                    MediaPlayer mediaPlayer = getMediaPlayerWithTag(currentPos);
                    if (mediaPlayer != null) {
                        mediaPlayer.playFromUrl(isAutoStartMedia,
                                isShowPlayerControl(item),
                                item.getVideoUrl(),
                                item.getVideoCurrentPosition(),
                                activity.get());
                    }
                }
            }
        }
    }

    /**
     * Returns null unless the current attachment is player-playable and its player view can be
     * found.
     */
    private MediaPlayer getCurrentMediaPlayer() {
        MediaPlayer player = null;
        if (AttachmentItem.isPlayerPlayableAttachment(attachmentItems.get(currentPos))) {
            player = getMediaPlayerWithTag(currentPos);
        }
        return player;
    }

    public void onConfigurationChanged() {
        MediaPlayer player = getCurrentMediaPlayer();
        if (player != null) {
            player.onConfigurationChanged();
        }
    }

    /**
     * Saves the playback position on the item before releasing, so a later playFromUrl resumes
     * from there.
     */
    public void releaseMedia() {
        AttachmentItem item = attachmentItems.get(currentPos);
        if (AttachmentItem.isVideoAttachment(item)) {
            if (item.getContentType() == 2 || item.getContentType() == 3) {
                MediaWebView webView = getMediaWebViewWithTag(currentPos);
                if (webView != null) {
                    webView.release();
                }
            } else {
                MediaPlayer mediaPlayer = getMediaPlayerWithTag(currentPos);
                if (mediaPlayer != null) {
                    item.setVideoCurrentPosition(mediaPlayer.getCurrentPosition());
                    mediaPlayer.releasePlayer();
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AttachmentItem item = attachmentItems.get(position);
        if (AttachmentItem.isVideoAttachment(item)) {
            if (item.getContentType() == 2 || item.getContentType() == 3) {
                ((MediaWebView) object).release();
            } else {
                ((MediaPlayer) object).releasePlayer();
            }
        }
        container.removeView(((View) object));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem uses the page view itself as the key object.
        return view == object;
    }
}
