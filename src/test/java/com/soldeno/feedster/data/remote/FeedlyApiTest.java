/*
 * Drives Feedly sign-in, token refresh, feed paging, unread filtering and source subscription
 * through the app's FeedlyApi and FeedlyAuth against the local server. Calls that block on Volley
 * run on a worker thread through offMain, while the test thread steps the Robolectric main looper
 * frame by frame through idle, because Volley delivers its answers on that looper. The first test
 * signs in through the real card UI. The other tests start from signIn, which gives FeedlyAuth the
 * code the sign-in page redirects with and waits until the token reaches SocialsPreferenceManager.
 * redirect reads a page's Location header without following it, which is what the app's page
 * handling is fed.
 */
package com.soldeno.feedster.data.remote;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.Token;
import com.soldeno.feedster.ui.screens.AfterGuideActivity;
import com.soldeno.feedster.ui.screens.auth.FeedlyAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static com.soldeno.feedster.HostTime.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every Feedly job through FeedlyApi and FeedlyAuth against the local server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class FeedlyApiTest {

    /**
     * Runs once, before any test of the class, because every test reaches the server through
     * FeedlyApi or FeedlyAuth.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * Goes through the UI: it adds the card at adapter position 3, completes the sign-in page
     * through the WebView's client and waits until network 3 is marked as added. It then clears
     * the card from its menu and checks that the server refuses the old token.
     */
    @Test
    public void cardSignsInWithTheCodeAndMenuClearRevokesTheToken() throws Exception {
        // Frames come only as time passes (else the endless animations never let the looper idle)
        ShadowChoreographer.setPaused(true);
        // An empty stored token makes the card start as not added, so the click below opens
        // sign-in.
        PreferenceManager.getInstance().setFirstSocialAdding(false);
        SocialsPreferenceManager.getInstance().setFeedlyToken("");
        AfterGuideActivity activity = Robolectric.setupActivity(AfterGuideActivity.class);
        // the cards show once the app has read, on its io thread, which networks are added
        RecyclerView cards = activity.findViewById(R.id.rvSocials);
        // until steps at most 500 frames; if the card is still unbound after that, the next line
        // throws a NullPointerException.
        until(() -> cards.findViewHolderForAdapterPosition(3) != null);
        View card = cards.findViewHolderForAdapterPosition(3).itemView;
        card.findViewById(R.id.flAddBackground).performClick();
        // One frame lets the click's dialog fragments attach before they are searched below.
        idle();

        // The host's page engine: the dialog's page redirects to http://localhost?code=...
        WebView page = null;
        // Finds the FeedlyAuth fragment and, in its child tagged Auth, the WebView; page stays
        // null if no FeedlyAuth is shown.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedlyAuth) page = fragment.getChildFragmentManager().findFragmentByTag("Auth").getView().findViewById(R.id.webView);
        }
        // Asks the server for the page last loaded, without following the redirect, and hands the
        // Location to the page's WebViewClient, as a page engine would on a redirect.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect(shadowOf(page).getLastLoadedUrl()));
        // Each idle call moves the looper 16 ms and sleeps 25 ms, so 800 calls wait about 20 s of
        // wall time for the token exchange to finish.
        for (int i = 0; i < 800 && !SocialsPreferenceManager.getInstance().getSocialAdded(3); i++) idle();

        assertTrue(SocialsPreferenceManager.getInstance().getSocialAdded(3));
        // Kept before the clear so that refusal can later present the same token to the server.
        Token token = new Gson().fromJson(SocialsPreferenceManager.getInstance().getFeedlyToken(), Token.class);
        // blockingFirst must not run on the test thread, which alone steps the looper that Volley
        // answers on, so the call goes through offMain.
        assertFalse(offMain(() -> SocialNetworks.getInstance().getFeedlyApi().getSubscriptions(24, true).blockingFirst()).isEmpty());

        // Sixty frames advance the looper by 960 ms before the menu is opened.
        for (int i = 0; i < 60; i++) idle();
        card.findViewById(R.id.ivSocialMore).performClick();
        // The card's menu holds one item for Feedly: action_clear
        ListView more = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // getView builds a row only to satisfy performItemClick; position 0 is the menu's single
        // Feedly item.
        more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
        // Waits for the clear to empty the stored token, for at most 800 frames.
        for (int i = 0; i < 800 && !SocialsPreferenceManager.getInstance().getFeedlyToken().isEmpty(); i++) idle();

        assertEquals("", SocialsPreferenceManager.getInstance().getFeedlyToken());
        // A 401 shows that clearing revoked the token on the server, not just in preferences.
        assertEquals(401, refusal(token));
    }

    /**
     * A start of expiration at 0 makes the token look long expired, so the subscriptions call must
     * refresh it first. The refreshed token needs a new access token, the same refresh token and
     * an expiry after now.
     */
    @Test
    public void expiredTokenIsRefreshedBeforeTheCall() throws Exception {
        FeedlyApi feedlyApi = signIn();
        Token expired = new Gson().fromJson(SocialsPreferenceManager.getInstance().getFeedlyToken(), Token.class);
        expired.setStartExpirationDate(0);
        feedlyApi.setToken(expired);

        assertFalse(offMain(() -> feedlyApi.getSubscriptions(24, true).blockingFirst()).isEmpty());

        Token refreshed = new Gson().fromJson(SocialsPreferenceManager.getInstance().getFeedlyToken(), Token.class);
        assertNotEquals(expired.getAccessToken(), refreshed.getAccessToken());
        assertEquals(expired.getRefreshToken(), refreshed.getRefreshToken());
        // The expiry moment is the start plus the lifetime, both in milliseconds as compared with
        // currentTimeMillis.
        assertTrue(refreshed.getStartExpirationDate() + refreshed.getExpirationTime() > System.currentTimeMillis());
    }

    @Test
    public void feedPagesByContinuationWithArticlesOfTheSubscribedFeeds() throws Exception {
        FeedlyApi feedlyApi = signIn();
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        // The holder carries the continuation token from the first getFeed call into the second.
        FeedDataHolder feedDataHolder = new FeedDataHolder(3);

        // Copied so that firstPage keeps the first page's items even if the next call adds to the
        // list it returned.
        List<FeedItem> firstPage = new ArrayList<>(offMain(() -> feedlyApi.getFeed(feedDataHolder, 12).blockingFirst()));
        // The second call with the same holder returns more than the first page's 24, so it
        // includes the items already loaded.
        List<FeedItem> bothPages = offMain(() -> feedlyApi.getFeed(feedDataHolder, 12).blockingFirst());
        Set<String> ids = new HashSet<>();
        for (FeedItem feedItem : bothPages) ids.add(feedItem.getId());

        // A request for 12 yields 24 items on this page.
        assertEquals(24, firstPage.size());
        assertTrue(bothPages.size() > 24);
        // Equal counts mean no id repeats across the two pages.
        assertEquals(bothPages.size(), ids.size());
        // A null continuation token after two calls marks the end of the server's feed.
        assertNull(feedDataHolder.getPageToken());
        FeedItem newest = firstPage.get(0);
        assertEquals("A quiet launch window opens over the northern range", newest.getTitle());
        assertEquals("Daily Orbit", newest.getUserItem().getName());
        // The avatar is the logo service's URL for the source's site, with s=100 appended.
        assertEquals("https://logo.clearbit.com/https://dailyorbit.example?s=100", newest.getUserItem().getAvatarUrl());
        assertEquals("https://media.test/photo/orbit-01.png", newest.getAttachments().get(0).getImageUrl());
        assertEquals(214, newest.getLikeInfo().getLikesCount());
        assertEquals("Science", newest.getFullName());
        // The message keeps the article's HTML, including its inline image tag.
        assertTrue(newest.getMessage().contains("<img src=\"https://media.test/photo/orbit-01-pad.png\""));
    }

    @Test
    public void unreadOnlyLeavesOutWhatWasSeenAndRestoresTheRest() throws Exception {
        FeedlyApi feedlyApi = signIn();
        PreferenceManager.getInstance().setShowUnreadOnly(true);
        // With unread-only on, loading marks what it brings as read, as the comment below says.
        List<FeedItem> loaded = offMain(() -> feedlyApi.getFeed(new FeedDataHolder(3), 12).blockingFirst());
        String seen = loaded.get(0).getId();
        String notSeen = loaded.get(1).getId();
        // FeedFragment marks what came on screen; the rest was marked as read on loading
        offMain(() -> {
            // Marks the first item with false for network 3 as FeedFragment would for an item
            // shown on screen; the callable returns true only because offMain needs a value.
            CachedNewsIdsLocalDataSource.getInstance().markCachedId(3, seen, false);
            return true;
        });

        List<String> ids = new ArrayList<>();
        for (FeedItem feedItem : offMain(() -> feedlyApi.getFeed(new FeedDataHolder(3), 12).blockingFirst())) ids.add(feedItem.getId());
        // Switched back before the asserts, so that a failing assertion cannot leave unread-only
        // on.
        PreferenceManager.getInstance().setShowUnreadOnly(false);

        assertFalse(ids.contains(seen));
        assertTrue(ids.contains(notSeen));
    }

    @Test
    public void sourcesSearchSubscribeFindInMyFeedsAndUnsubscribe() throws Exception {
        FeedlyApi feedlyApi = signIn();
        // The search is not marked subscribed, so subscribe on its item follows the source.
        SourceItem found = offMain(() -> feedlyApi.getSourcesByQuery(true, "jazz", 24).blockingFirst()).get(0);
        assertEquals("Harbor Jazz", found.getUserItem().getName());
        assertEquals("https://logo.clearbit.com/https://harborjazz.example?s=100", found.getUserItem().getAvatarUrl());
        assertFalse(found.getSubscribeItem().isSubscribed());

        // subscribe toggles: called here on an unsubscribed item it subscribes, and called again
        // on the now-subscribed item it unsubscribes.
        assertTrue(offMain(() -> feedlyApi.subscribe(found.getSubscribeItem()).blockingFirst()));
        SourceItem mine = mySource(feedlyApi, "Harbor Jazz");
        assertTrue(mine.getSubscribeItem().isSubscribed());

        assertTrue(offMain(() -> feedlyApi.subscribe(mine.getSubscribeItem()).blockingFirst()));
        assertNull(mySource(feedlyApi, "Harbor Jazz"));
    }

    private static SourceItem mySource(FeedlyApi feedlyApi, String name) throws Exception {
        // Resetting the page token makes each lookup list subscriptions from the first page, not
        // from where the last listing stopped.
        feedlyApi.initSubscriptionsPageToken();
        // Returns the first source with this name among the first 24 subscriptions, or null if
        // there is none.
        for (SourceItem sourceItem : offMain(() -> feedlyApi.getSubscriptions(24, true).blockingFirst())) {
            if (sourceItem.getUserItem().getName().equals(name)) return sourceItem;
        }
        return null;
    }

    /** The status code with which the server refuses a call made with this token. */
    private static int refusal(Token token) throws Exception {
        // A new client holds only the given token, so the app's signed-in client and stored token
        // play no part.
        FeedlyApi feedlyApi = new FeedlyApi();
        feedlyApi.setToken(token);
        try {
            offMain(() -> feedlyApi.getSubscriptions(24, true).blockingFirst());
            // Reaching this point means the server accepted the token.
            return 200;
        } catch (ExecutionException e) {
            Throwable cause = e;
            while (!(cause instanceof AuthFailureError)) cause = cause.getCause();
            // Walks the ExecutionException's cause chain to Volley's AuthFailureError; if no such
            // cause exists, the walk reaches null and throws a NullPointerException.
            return ((AuthFailureError) cause).networkResponse.statusCode;
        }
    }

    /** Signs in as the card does, with the code from the sign-in page, and returns the app's client. */
    public static FeedlyApi signIn() throws Exception {
        // Marks the app's last connectivity state as connected.
        ConnectivityReceiver.isLastStateConnected = true;
        // Emptied so the wait below ends only when the new token has been stored.
        SocialsPreferenceManager.getInstance().setFeedlyToken("");
        // Builds the sign-in URL from FeedlyAuth's client id with AUTH_URL as the redirect target;
        // the server's Location answer is the redirect carrying the code.
        new FeedlyAuth().onAuthResult(redirect("https://cloud.feedly.com/v3/auth/auth?client_id=" + FeedlyAuth.CLIENT_ID
                + "&redirect_uri=" + FeedlyAuth.AUTH_URL + "&response_type=code"), null);
        // Up to 800 frames, about 20 s, for the code exchange to store a token.
        for (int i = 0; i < 800 && SocialsPreferenceManager.getInstance().getFeedlyToken().isEmpty(); i++) idle();
        return SocialNetworks.getInstance().getFeedlyApi();
    }

    /** Where the page at this URL redirects to. */
    private static String redirect(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Without this, the connection would follow the redirect and the Location header would be
        // lost.
        page.setInstanceFollowRedirects(false);
        return page.getHeaderField("Location");
    }

    /** Lets a frame pass. */
    private static void idle() throws InterruptedException {
        // Steps the looper by 16 ms of its own time; the 25 ms sleep gives the worker and Volley
        // threads real time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(25);
    }

    /** Runs a call that blocks on Volley off the main thread while the main looper delivers. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        // A new executor for each call, shut down after use, so no worker is shared between calls.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<T> result = executor.submit(call);
        // Steps up to 2400 frames, about 60 s of sleep. After that, get waits with no more frames.
        for (int i = 0; i < 2400 && !result.isDone(); i++) idle();
        executor.shutdown();
        // A failure in the call is rethrown by get as an ExecutionException, and refusal relies on
        // that.
        return result.get();
    }
}
