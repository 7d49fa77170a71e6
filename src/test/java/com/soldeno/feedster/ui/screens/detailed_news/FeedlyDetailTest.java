/*
 * Loads a Feedly article that does not open in the web, appends a script tag and an onclick
 * handler to its HTML, and opens it in the detail screen of BaseActivity. The WebView's loaded
 * data must keep the article with the script and the handler removed, and must pull in base.js. A
 * call of the page's JSInterface then has to start MediaViewerActivity with the tapped image. With
 * the Choreographer paused, frames steps the main looper and draws the decor view itself, so the
 * screen only moves forward when the test lets it.
 */
package com.soldeno.feedster.ui.screens.detailed_news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldeno.feedster.JavaScriptInterface;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.remote.FeedlyApi;
import com.soldeno.feedster.data.remote.FeedlyApiTest;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.media_viewer.MediaViewerActivity;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedlyDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void longArticleShowsItsHtmlAndATapOnItsImageOpensTheMediaViewer() throws Exception {
        // Frames no longer run by themselves; frames below drives them in 16 ms steps.
        ShadowChoreographer.setPaused(true);
        FeedlyApi feedlyApi = FeedlyApiTest.signIn();
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        FeedItem article = null;
        // Loads off the main thread and keeps the first item that FeedHelper does not open in the
        // web.
        for (FeedItem feedItem : FeedlyApiTest.offMain(() -> feedlyApi.getFeed(new FeedDataHolder(3), 12).blockingFirst())) {
            if (article == null && !new FeedHelper().isOpenInWeb(feedItem)) article = feedItem;
        }
        String message = article.getMessage();
        // Adds an external script and an onclick handler after the original HTML, to check what
        // the page keeps.
        article.setMessage(message + "<script src=\"https://ads.test/tally.js\"></script><p onclick=\"tally()\">Ad</p>");
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        frames(activity);

        activity.openDetailedFeedFragment(true, article);
        frames(activity);

        // Searches the whole view tree, because the WebView sits somewhere inside the opened
        // fragment.
        WebView webView = webView(activity.getWindow().getDecorView());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The paragraph has to remain, but without its onclick attribute.
        assertTrue(page.data.contains(message + "<p>Ad</p>"));
        // Neither the script's URL nor the handler's call may be left anywhere in the page.
        assertFalse(page.data.contains("tally"));
        assertTrue(page.data.contains("file:///android_asset/base.js"));

        // base.js hands the tapped image's src to the page's JSInterface
        ((JavaScriptInterface) shadowOf(webView).getJavascriptInterface("JSInterface")).onImageClick("https://media.test/photo/orbit-01-pad.png");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives its media list under the "MediaContent" extra.
        List<AttachmentItem> media = viewer.getParcelableArrayListExtra("MediaContent");
        // The first media item is the image that was tapped.
        assertEquals("https://media.test/photo/orbit-01-pad.png", media.get(0).getImageUrl());
    }

    /** A second of frames as the phone draws them (drawing moves the pager's scroll on). */
    private static void frames(BaseActivity activity) {
        // Sixty steps of 16 ms is about one second of frames.
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Draws only when no layout is pending, onto a bitmap the size of the root view.
            if (!root.isLayoutRequested()) root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Depth-first search that returns the first WebView found, or null if the tree has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView webView = webView(((ViewGroup) view).getChildAt(i));
            if (webView != null) return webView;
        }
        return null;
    }
}
