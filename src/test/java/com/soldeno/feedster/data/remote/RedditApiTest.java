/*
 * Robolectric tests that drive RedditApi, and the network list's Reddit sign-in, against a local
 * server that is started once per class. Before each test, signIn runs the OAuth code flow without
 * a browser: it reads where the authorization page redirects and trades that URL for tokens. It
 * then stores only the refresh token and builds a new RedditApi, so every test starts signed in.
 * The tests block on the first emission of each API call. The helpers post, vote and mySubreddits
 * read results back through the same API, so each check sees what the server now holds. Tests that
 * change data compare against values read at their start, not against fixed numbers.
 */
package com.soldeno.feedster.data.remote;

import android.os.Looper;
import android.webkit.WebView;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.DisLikeInfoItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.auth.AuthenticationManager;
import com.soldeno.feedster.sdks.reddit_jraw.http.NetworkException;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.Credentials;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthData;
import com.soldeno.feedster.ui.dialogs.OAuthDialog;
import com.soldeno.feedster.ui.screens.AfterGuideActivity;
import com.soldeno.feedster.ui.screens.auth.RedditAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.SocialsFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import static com.soldeno.feedster.HostTime.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each Reddit job through RedditApi (and the network list for the sign-in) against the local
 * server's Reddit (stubs/server). The server's state is shared by all tests of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RedditApiTest {
    /** A post of the seed with many comments, some behind "more". */
    private static final String POST_WITH_MORE = "803a1";

    /**
     * Built anew in signIn after the refresh token is stored, so each test's instance starts from
     * that sign-in.
     */
    private RedditApi redditApi;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before the first test of the class, because signIn already makes HTTP requests to
        // this server.
        LocalServer.start();
    }

    /** Signs in as the sign-in page does (it approves at once); the app keeps the refresh token. */
    @Before
    public void signIn() throws Exception {
        // The connectivity flag is static, so it is set for each test rather than left at whatever
        // an earlier test set.
        ConnectivityReceiver.isLastStateConnected = true;
        // Keeps posts that earlier feed loads marked as read in the results, so the fixed page
        // sizes asserted below still hold.
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        RedditClient client = new RedditClient(RedditAuth.getUserAgent());
        Credentials credentials = RedditAuth.getCredentials(RuntimeEnvironment.getApplication());
        // The authorization page for these credentials; the local server approves at once and
        // answers with a redirect that carries the code.
        URL page = client.getOAuthHelper().getAuthorizationUrl(credentials, true, true, "read");
        // Trades the redirect URL, which holds the code, for the OAuth tokens.
        OAuthData oAuthData = client.getOAuthHelper().onUserChallenge(redirect(page), credentials);
        // Only the refresh token is stored; the RedditApi built next starts from it.
        SocialsPreferenceManager.getInstance().setRedditToken(oAuthData.getRefreshToken());
        redditApi = new RedditApi();
    }

    @Test
    public void networkCardSignsInThenFeedRefreshesTokenAndClearRevokesIt() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as time passes: the dialog's progress bar turns endlessly
        // An empty token makes Reddit a network that is not signed in, so the card's add starts
        // the full sign-in.
        SocialsPreferenceManager.getInstance().setRedditToken("");
        // With this off, the one-time confirmation for the first network added does not come
        // before the sign-in dialog.
        PreferenceManager.getInstance().setFirstSocialAdding(false);
        AfterGuideActivity networks = Robolectric.setupActivity(AfterGuideActivity.class);
        // The socials fragment sits in the activity's content container.
        SocialsFragment socials = (SocialsFragment) networks.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // a card adds its network once the app has read, on its io thread, which networks are added
        RecyclerView cards = networks.findViewById(R.id.rvSocials);
        until(() -> cards.getAdapter().getItemCount() > 0);
        // Position 4 is the Reddit network's position throughout these tests, as in
        // FeedDataHolder(4) and getSocialAdded(4).
        socials.addSocial(4);
        // A fixed 20 ms of looper time lets the posted fragment transactions run without waiting
        // on the dialog's endless animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The loop keeps the last RedditAuth it finds; if none is there, auth stays null and the
        // next line throws.
        Fragment auth = null;
        for (Fragment fragment : networks.getSupportFragmentManager().getFragments())
            if (fragment instanceof RedditAuth) auth = fragment;
        // The sign-in dialog is tagged "Auth" in RedditAuth's child fragment manager, and its
        // layout holds the web view.
        WebView webView = ((OAuthDialog) auth.getChildFragmentManager().findFragmentByTag("Auth")).getView().findViewById(R.id.webView);

        // The web view's part: the page redirects to the app's redirect URI, which the dialog takes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect(new URL(shadowOf(webView).getLastLoadedUrl()))));
        // The token exchange finishes off the main thread, so the flag is polled rather than read
        // once.
        waitFor(() -> SocialsPreferenceManager.getInstance().getSocialAdded(4));
        assertFalse(SocialsPreferenceManager.getInstance().getRedditToken().isEmpty());
        // A non-empty subscription list shows that the stored token works.
        assertFalse(redditApi.getSubscriptions(10, true).blockingFirst().isEmpty());
        // Kept so that, after the clear, the test can check that the server refuses this sign-in's
        // tokens.
        OAuthData signedIn = AuthenticationManager.get().getRedditClient().getOAuthData();

        socials.moreClicked(4, socials.getView());
        // moreClicked opens a popup whose content is a ListView of MenuItems.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.action_clear) menu.performItemClick(menu, i, i);
        waitFor(() -> SocialsPreferenceManager.getInstance().getRedditToken().isEmpty());
        assertFalse(SocialsPreferenceManager.getInstance().getSocialAdded(4));
        assertRefused(signedIn);
    }

    @Test
    public void feedPagesByCursorInTheChosenSorting() {
        // The holder carries the paging cursor and the list of loaded posts between calls to
        // getFeed.
        FeedDataHolder holder = new FeedDataHolder(4);
        List<FeedItem> top = redditApi.getFeed(holder, 1).blockingFirst();
        // With the default sorting, the first page holds 48 posts, and the loop checks that their
        // scores never rise.
        assertEquals(48, top.size());
        for (int i = 1; i < top.size(); i++)
            assertTrue(top.get(i - 1).getLikeInfo().getLikesCount() >= top.get(i).getLikeInfo().getLikesCount());

        // The holder is not cleared, so this result holds both pages; more than 48 distinct ids
        // shows the cursor moved on and did not repeat the first page.
        List<FeedItem> twoPages = redditApi.getFeed(holder, 49).blockingFirst();
        Set<String> ids = new HashSet<>();
        for (FeedItem item : twoPages) ids.add(item.getId());
        assertTrue(ids.size() > 48);

        SocialsPreferenceManager.getInstance().setRedditFeedType(2); // New
        // Without this, the result would still carry the posts of the earlier sorting.
        holder.getNewFeedItems().clear();
        List<FeedItem> newest = redditApi.getFeed(holder, 1).blockingFirst();
        assertEquals(48, newest.size());
        for (int i = 1; i < newest.size(); i++)
            assertTrue(newest.get(i - 1).getDateLong() >= newest.get(i).getDateLong());
        // Each post is reduced to a kind: feed type 3 counts as 3; otherwise the type of its first
        // attachment is used, or -1 when it has none.
        Set<Integer> kinds = new HashSet<>();
        for (FeedItem item : newest)
            kinds.add(item.getFeedType() == 3 ? 3 : item.getAttachments().isEmpty() ? -1 : item.getAttachments().get(0).getType());
        assertEquals(new HashSet<>(Arrays.asList(-1, 0, 1, 3)), kinds); // text, image, video, link
        // Authors' avatars point at the local server's media host.
        assertTrue(newest.get(0).getUserItem().getAvatarUrl().startsWith("https://media.test/avatar/"));
    }

    @Test
    public void detailReadsFreshCountersAndLoadsMoreComments() {
        FeedItem post = post(POST_WITH_MORE);
        // The server counts at least 14 comments, enough that part of them sits behind "more".
        assertTrue(post.getCommentInfo().getCommentsCount() >= 14);

        List<CommentItem> tree = redditApi.loadFeedComments(POST_WITH_MORE, 20, true).blockingFirst();
        // The second call (false) continues from the first; a larger list means the comments
        // behind "more" were added to those already read.
        List<CommentItem> more = redditApi.loadFeedComments(POST_WITH_MORE, 20, false).blockingFirst();
        assertTrue(more.size() > tree.size());
        boolean hasReplies = false;
        // A non-null replier marks a comment that answers another one.
        for (CommentItem comment : more) hasReplies |= comment.getReplier() != null;
        assertTrue(hasReplies);
    }

    @Test
    public void votesUpDownAndNoneOnPostAndComment() {
        FeedItem post = post("803b6");
        // Read first because earlier runs may have changed the score. Trace with score s: like
        // gives s+1, a dislike replaces it for s-1, and taking the dislike back returns to s.
        int score = post.getLikeInfo().getLikesCount();
        vote(post.getFullName(), LikeStatusItem.LIKE, true);
        assertEquals(score + 1, post(post.getId()).getLikeInfo().getLikesCount());
        vote(post.getFullName(), LikeStatusItem.DISLIKE, true);
        assertEquals(score - 1, post(post.getId()).getLikeInfo().getLikesCount());
        assertTrue(post(post.getId()).getDisLikeInfo().isHasDisLiked());
        vote(post.getFullName(), LikeStatusItem.DISLIKE, false);
        assertEquals(score, post(post.getId()).getLikeInfo().getLikesCount());

        // The first comment of the post's first page is the one voted on and then read again.
        CommentItem comment = redditApi.loadFeedComments(post.getId(), 20, true).blockingFirst().get(0);
        vote(comment.getId(), LikeStatusItem.LIKE, true);
        CommentItem voted = redditApi.loadFeedComments(post.getId(), 20, true).blockingFirst().get(0);
        assertEquals(comment.getLikeInfoItem().getLikesCount() + 1, voted.getLikeInfoItem().getLikesCount());
        assertTrue(voted.getLikeInfoItem().isHasLiked());
    }

    @Test
    public void postedCommentAndReplyAreReadBack() {
        FeedItem post = post("803e7");
        // A null parent makes a top-level comment; getCommentItem carries the id the server gave
        // it.
        CommentItem comment = redditApi.postComment(post, null, "A comment from the test", 0).blockingFirst().getCommentItem();
        // Passing the new comment as the parent makes this a reply to it.
        redditApi.postComment(post, comment, "A reply from the test", 1).blockingFirst();

        List<CommentItem> comments = redditApi.loadFeedComments(post.getId(), 20, true).blockingFirst();
        CommentItem read = null, reply = null;
        // The comment is matched by its id; the reply is matched by its text, because its id is
        // not kept.
        for (CommentItem item : comments) {
            if (item.getId().equals(comment.getId())) read = item;
            if (item.getMessage().equals("A reply from the test")) reply = item;
        }
        assertEquals("A comment from the test", read.getMessage());
        assertEquals("u/feedster_reader", reply.getReplier());
        // The post's comment count must equal the comments just loaded, which include the two
        // posted here.
        assertEquals(comments.size(), post(post.getId()).getCommentInfo().getCommentsCount());
    }

    @Test
    public void searchedSubredditSubscribedShowsInMySubreddits() {
        // The first result of searching for "garden", with at most 10 results.
        SourceItem gardening = redditApi.getSubredditsByQuery(true, "garden", 10).blockingFirst().get(0);
        assertEquals("gardening", gardening.getUserItem().getName());
        assertFalse(gardening.getSubscribeItem().isSubscribed());

        // The item's flag is false, so this call subscribes.
        redditApi.subscribe(gardening.getSubscribeItem()).blockingFirst();
        assertTrue(mySubreddits().contains("gardening"));
        // The flag is set by hand, so the next call unsubscribes.
        gardening.getSubscribeItem().setSubscribed(true);
        redditApi.subscribe(gardening.getSubscribeItem()).blockingFirst();
        assertFalse(mySubreddits().contains("gardening"));
    }

    /** The post with fresh counters, as the detail screen reads it. */
    private FeedItem post(String id) {
        FeedItem feedItem = new FeedItem(4);
        feedItem.setId(id);
        // Reddit's full name for a post is its id with the t3_ prefix.
        feedItem.setFullName("t3_" + id);
        // updateFeed fetches the post's current counters from the server.
        return redditApi.updateFeed(feedItem).blockingFirst();
    }

    /** A tap on the up or down arrow of the panel: on sets that vote, off takes it back. */
    private void vote(String fullName, String action, boolean on) {
        LikeStatusItem status;
        if (action.equals(LikeStatusItem.LIKE)) {
            LikeInfoItem likeInfoItem = new LikeInfoItem(true);
            likeInfoItem.setHasLiked(on);
            // Like and dislike carry different info items; setting the flag to on or off tells
            // like which way to go.
            status = new LikeStatusItem(likeInfoItem, action);
        } else {
            DisLikeInfoItem disLikeInfoItem = new DisLikeInfoItem();
            disLikeInfoItem.setHasDisLiked(on);
            status = new LikeStatusItem(disLikeInfoItem, action);
        }
        // like emits the state that was set, so it must equal on.
        assertEquals(on, redditApi.like(fullName, status).blockingFirst());
    }

    private Set<String> mySubreddits() {
        // Resets paging so that each call lists from the first page; a subreddit beyond the first
        // 24 would not be seen.
        redditApi.initSubscriptionsPageToken();
        Set<String> names = new HashSet<>();
        for (SourceItem item : redditApi.getSubscriptions(24, true).blockingFirst()) names.add(item.getUserItem().getName());
        return names;
    }

    private static void assertRefused(OAuthData oAuthData) {
        // A new client using only the old OAuth data, so nothing cached by the app can answer.
        RedditClient client = new RedditClient(RedditAuth.getUserAgent());
        client.authenticate(oAuthData);
        try {
            client.request("GET", "/subreddits/mine/subscriber");
            // If the request succeeds, fail throws an AssertionError, which the catch below does
            // not take.
            fail();
        } catch (NetworkException e) {
            // The server must reject the revoked token with status 401, which the message starts
            // with.
            assertTrue(e.getMessage().startsWith("401"));
        }
    }

    /** Where the sign-in page redirects to. */
    private static String redirect(URL page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) page.openConnection();
        // Without following redirects, the Location header of the 3xx answer can be read; if the
        // header is absent, the method returns null.
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    /** Lets time pass until the condition holds (work on other threads delivers on the main looper). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds, each advancing the looper by 20 ms and sleeping 20 ms of real time,
        // so about 10 s before giving up.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails here.
        assertTrue(condition.call());
    }
}
