/*
 * Tests the app's InstagramApi against the local server: the following and explore feeds, likes,
 * comments, and follows. Before each test, signIn loads the server's sign-in page, stores its
 * cookies in CookieManager and hands the sessionid and full cookie map to InstagramAuth. It then
 * marks the app as connected, turns unread-only off, picks the subscriptions feed and creates a
 * new InstagramApi. Each call's Observable goes through HostTime.await, which blocks on a worker
 * thread while the main looper is stepped so Volley's answers arrive.
 */
package com.soldeno.feedster.data.remote;

import android.webkit.CookieManager;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.ui.screens.auth.InstagramAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import localserver.LocalServer;

import static com.soldeno.feedster.HostTime.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstagramApiTest {

    /**
     * Replaced before each test, so the page tokens the client keeps do not carry over between
     * tests.
     */
    private InstagramApi instagramApi;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * What the web-page engine does with a page: loads it, keeps the cookies it sets in the
     * CookieManager and answers where it redirects to.
     */
    public static String loadPage(String url) throws Exception {
        // The cast holds only for https URLs; a plain http URL would throw ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        // Copies every Set-Cookie value into CookieManager under the page's URL; a header with a
        // null key, such as the status line, does not match equalsIgnoreCase and is skipped.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
                for (String cookie : header.getValue()) CookieManager.getInstance().setCookie(url, cookie);
        // Null when the page does not redirect.
        return connection.getHeaderField("Location");
    }

    /** Signs in on the server's page and hands its cookies to InstagramAuth, as OAuthDialog does. */
    @Before
    public void signIn() throws Exception {
        String frontPage = loadPage(InstagramAuth.AUTH_URL);
        // The cookies are read for the page the sign-in redirects to, where the cookie store gives
        // back what the sign-in set.
        String cookies = CookieManager.getInstance().getCookie(frontPage);
        // The cookie string is parsed twice: once for the sessionid value and once for the whole
        // map.
        new InstagramAuth().onAuthResult(Utils.parseCookieString(cookies).get("sessionid"),
                Utils.parseCookieString(cookies), null);
        ConnectivityReceiver.isLastStateConnected = true;
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        SocialsPreferenceManager.getInstance().setInstagramFeedType(InstagramApi.SUBSCRIPTIONS);
        instagramApi = new InstagramApi();
    }

    /**
     * A bare post of type 1 carrying only its id, which is all that updateFeed and postComment
     * take from it here.
     */
    private static FeedItem post(String id) {
        FeedItem feedItem = new FeedItem(1);
        feedItem.setId(id);
        return feedItem;
    }

    @Test
    public void followingFeedPagesByCursorWithPhotosCarouselsAndVideos() throws Exception {
        FeedDataHolder holder = new FeedDataHolder(1);
        // A null page token later marks the end, so the first call starts from a non-null token.
        holder.setPageToken("");

        // The returned page is not used; the holder gathers the loaded items in getNewFeedItems.
        await(instagramApi.getFeed(holder, 25));

        List<FeedItem> feed = holder.getNewFeedItems();
        // 26 items come back for a request of 25, and the null token shows this is the whole feed.
        assertEquals(26, feed.size());
        assertNull(holder.getPageToken());
        assertEquals("Morning light over the harbour", feed.get(0).getMessage());
        assertEquals("mia.travels", feed.get(0).getUserItem().getScreenName());
        // a feed card's like button acts only on a post that can be liked
        assertTrue(feed.get(0).getLikeInfo().isCanLike());
        assertEquals("https://media.test/photo/2001.jpg", feed.get(0).getAttachments().get(0).getImageUrl());
        // The second post is a carousel with three attachments; the fourth post is a video,
        // attachment type 1.
        assertEquals(3, feed.get(1).getAttachments().size());
        assertEquals(1, feed.get(3).getAttachments().get(0).getType());
        assertEquals("https://media.test/video/2004.mp4", feed.get(3).getAttachments().get(0).getVideoUrl());

        // past the last page nothing is asked and nothing is added
        assertTrue(await(instagramApi.getFeed(holder, 25)).isEmpty());
        // The empty second call leaves the holder's list at 26.
        assertEquals(26, holder.getNewFeedItems().size());
    }

    @Test
    public void exploreFeedServesPeopleNotFollowed() throws Exception {
        // Overrides the subscriptions feed type that signIn set.
        SocialsPreferenceManager.getInstance().setInstagramFeedType(InstagramApi.RECOMMENDED);
        FeedDataHolder holder = new FeedDataHolder(1);
        holder.setPageToken("");

        await(instagramApi.getFeed(holder, 12));

        // A request of 12 yields 14 explore items.
        assertEquals(14, holder.getNewFeedItems().size());
        assertEquals("ina.photo", holder.getNewFeedItems().get(2).getUserItem().getName());
    }

    @Test
    public void likeAndUnlikeChangeTheCountersOfThePostAndItsLikers() throws Exception {
        // Fetches post 2003 again to read its current like count before changing it.
        FeedItem feedItem = await(instagramApi.updateFeed(post("2003")));
        int likes = feedItem.getLikeInfo().getLikesCount();
        // The like call is given the state wanted afterwards: one more like, with hasLiked set.
        LikeInfoItem liked = new LikeInfoItem(likes + 1);
        liked.setHasLiked(true);

        assertTrue(await(instagramApi.like("2003", new LikeStatusItem(liked, "Like"))));
        feedItem = await(instagramApi.updateFeed(post("2003")));
        assertEquals(likes + 1, feedItem.getLikeInfo().getLikesCount());
        assertTrue(feedItem.getLikeInfo().isHasLiked());
        // The signed-in user shows up as the last of the post's likers.
        List<LikeItem> likers = await(instagramApi.loadObjectLikes("2003", true));
        assertEquals("alex.reader", likers.get(likers.size() - 1).getUserItem().getName());

        // A LikeInfoItem without hasLiked asks for the like to be removed; like then returns false
        // and the count goes back.
        assertFalse(await(instagramApi.like("2003", new LikeStatusItem(new LikeInfoItem(likes), "Like"))));
        assertEquals(likes, await(instagramApi.updateFeed(post("2003"))).getLikeInfo().getLikesCount());
    }

    @Test
    public void commentsPageReadPostLikeAndDelete() throws Exception {
        // The same call twice gives successive pages, because the client keeps the comments page
        // token; 12 in total is every comment.
        List<CommentItem> firstPage = await(instagramApi.loadFeedComments("2001", null, 18, false));
        List<CommentItem> secondPage = await(instagramApi.loadFeedComments("2001", null, 18, false));
        assertEquals(12, firstPage.size() + secondPage.size());
        // newest first, as the other networks' lists: the older page ends with the first comment
        assertEquals("Beautiful!", secondPage.get(1).getMessage());
        assertEquals("@mia.travels", firstPage.get(2).getReplier());

        CommentStatusItem posted = await(instagramApi.postComment(post("2001"), null, "Lovely light", 0));
        // The signed-in user may remove a comment they posted.
        assertTrue(posted.getCommentItem().isCanRemove());
        String commentId = posted.getCommentItem().getId();
        LikeInfoItem liked = new LikeInfoItem(1);
        liked.setHasLiked(true);
        // Comments are liked through the same like call as posts, by the comment's id.
        await(instagramApi.like(commentId, new LikeStatusItem(liked, "Like")));
        List<CommentItem> comments = await(instagramApi.loadFeedComments("2001", null, 18, true));
        CommentItem mine = comments.get(0);
        // The newest comment comes first, so the one just posted is at index 0.
        assertEquals(commentId, mine.getId());
        assertEquals("Lovely light", mine.getMessage());
        assertTrue(mine.getLikeInfoItem().isHasLiked());

        await(instagramApi.deleteComment("2001", commentId));
        // Resetting the page token makes the next load start again from the newest comments.
        instagramApi.initCommentsPageToken();
        comments = await(instagramApi.loadFeedComments("2001", null, 18, true));
        assertFalse(commentId.equals(comments.get(0).getId()));

        // another's comment on another's post stays, and the delete says so
        boolean refused = false;
        try {
            // Comment 3001 is another user's comment on another user's post; the server refuses,
            // and await rethrows that as an ExecutionException.
            await(instagramApi.deleteComment("2001", "3001"));
        } catch (ExecutionException e) {
            refused = true;
        }
        assertTrue(refused);
        // a reply whose mention is no valid pattern is read like any other
        await(instagramApi.postComment(post("2005"), null, "@a(b hi", 0));
        instagramApi.initCommentsPageToken();
        CommentItem reply = await(instagramApi.loadFeedComments("2005", null, 18, true)).get(0);
        assertEquals("@a(b", reply.getReplier());
        assertEquals("hi", reply.getMessage());
    }

    @Test
    public void searchFollowFindAmongFollowingAndUnfollow() throws Exception {
        // The search for paul finds one account that is not followed yet.
        List<SourceItem> found = await(instagramApi.getSourcesByQuery(true, "paul", 24));
        assertEquals(1, found.size());
        SubscribeItem paul = found.get(0).getSubscribeItem();
        assertFalse(paul.isSubscribed());

        // subscribe toggles the follow; called again on the followed item, it unfollows.
        assertTrue(await(instagramApi.subscribe(paul)));
        // Resetting the page token lists follows from the start, where the new follow appears
        // last.
        instagramApi.initSubscriptionsPageToken();
        List<SourceItem> following = await(instagramApi.getSubscriptions(24, true));
        assertEquals("paul.runs", following.get(following.size() - 1).getUserItem().getScreenName());

        // Unfollows, using the item from the follows list, which is marked as followed.
        await(instagramApi.subscribe(following.get(following.size() - 1).getSubscribeItem()));
        instagramApi.initSubscriptionsPageToken();
        following = await(instagramApi.getSubscriptions(24, true));
        assertFalse("paul.runs".equals(following.get(following.size() - 1).getUserItem().getScreenName()));
    }
}
