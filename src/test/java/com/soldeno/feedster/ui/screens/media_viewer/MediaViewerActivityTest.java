/*
 * Asks the main screen to open two photo attachments starting at index 1. Robolectric only records
 * the resulting start-for-result, so the test builds the media viewer from that recorded intent
 * itself. It checks that the pager opens on the second photo. A back press followed by the hint's
 * OK button must close the viewer with `RESULT_OK`, and the result intent must carry both
 * attachments back. The request code must equal `BaseActivity.MEDIA_PARAM`.
 */
package com.soldeno.feedster.ui.screens.media_viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.ui.screens.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerActivityTest {

    @Test
    public void opensAtTappedPhotoAndHandsAttachmentsBack() {
        // a fresh start: the socials manager that an earlier test set up outlives its screens
        SocialsManager.destroy();
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        ArrayList<AttachmentItem> photos = new ArrayList<>(Arrays.asList(
                new AttachmentItem("https://media.test/vk/photo/1.png"), new AttachmentItem("https://media.test/vk/photo/2.png")));
        // The third argument, 1, is the index the viewer should open at, as the pager assertion
        // below confirms.
        main.openAttachmentsActivity(null, photos, 1, 5, false);

        // Robolectric does not launch the viewer; this pops the recorded intent and request code
        // so both can be used and checked.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, asked.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPagerMedia)).getCurrentItem());

        // The first back shows the swipe-back hint; its OK closes the viewer
        viewer.onBackPressed();
        // Back alone does not close the viewer here; only the hint's OK button finishes it and
        // sets the result.
        viewer.findViewById(R.id.btnTutorialOk).performClick();

        assertEquals(BaseActivity.MEDIA_PARAM, asked.requestCode);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        // The result holds 2 items because the `photos` list passed in had two attachments.
        assertEquals(2, result.getParcelableArrayListExtra(MediaViewerActivity.MEDIA_CONTENT).size());
    }
}
