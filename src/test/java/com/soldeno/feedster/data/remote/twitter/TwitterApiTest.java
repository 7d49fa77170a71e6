/*
 * Tests TwitterApi under Robolectric against the LocalServer seed: the feed's paging, the like
 * counts shown in a tweet's detail, posting and deleting a comment, and paging followings plus
 * following and unfollowing a found user. Each test signs in through TwitterAuthClient first. It
 * then turns each API Observable into a value with run, which blocks for the first emission on a
 * worker thread while the test thread idles the main looper so Volley's answers are delivered.
 * Page tokens live inside the twitterApi instance, so a test calls initCommentsPageToken or
 * initSubscriptionsPageToken before it reloads a first page.
 */
package com.soldeno.feedster.data.remote.twitter;

import android.os.Looper;
import android.text.style.URLSpan;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterApiTest {
    // Tweets of the server's seed: a video with five replies, a quote with two (one answered).
    private static final long VIDEO = 1786000003209620000L;
    /**
     * Second tweet whose like count the detail test toggles and restores, next to VIDEO.
     */
    private static final long VIDEO_REPLY = 1786000003492588000L;
    private static final long QUOTE = 1786000003397711000L;
    /**
     * User id kept as a String because it is compared with getUserId; it is the id of the first
     * result of the "hana" search.
     */
    private static final String HANA = "1037";

    /**
     * JUnit makes a new test object per method, so each test gets a fresh TwitterApi and fresh
     * page tokens.
     */
    private final TwitterApi twitterApi = new TwitterApi();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class, so every API call below reaches the server and
        // its seed.
        LocalServer.start();
    }

    @Test
    public void feedPagesTheHomeTimelineWithRepliesCounted() throws Exception {
        signIn();
        ConnectivityReceiver.isLastStateConnected = true;
        // With unread-only off, tweets that earlier loads marked as read still come back, so the
        // page size of 48 holds.
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        FeedDataHolder holder = new FeedDataHolder(2);

        // Copied so that clearing the holder's list further down cannot empty the first page,
        // whether or not getFeed returns that same list.
        List<FeedItem> first = new ArrayList<>(run(twitterApi.getFeed(holder, 36)));
        // Items 0 to 47, so first.get(47) below is this page's last tweet.
        assertEquals(48, first.size());
        FeedItem video = find(first, VIDEO);
        assertEquals("https://media.test/video/launch.mp4", video.getAttachments().get(0).getVideoUrl());
        assertEquals(5, video.getCommentInfo().getCommentsCount());
        assertEquals("Golden hour over the old harbour #photography",
                find(first, 1786000003334554000L).getParentPostItem().getShortMessage().toString());
        FeedItem quote = find(first, QUOTE);
        assertEquals("Photo Daily", quote.getParentPostItem().getUserItem().getName());
        // Asks for spans over the whole message, 0 to its length, so exactly one link span may
        // exist anywhere in it.
        assertEquals(1, quote.getShortMessage().getSpans(0, quote.getShortMessage().length(), URLSpan.class).length);

        // Shown items leave the holder; the next page starts below the first page's last tweet.
        holder.getNewFeedItems().clear();
        // Same holder and same api, so the call continues from where the first page stopped rather
        // than starting over.
        List<FeedItem> second = run(twitterApi.getFeed(holder, 36));
        assertFalse(second.isEmpty());
        for (FeedItem item : second) {
            // Ids are compared as longs; as strings, an id with fewer digits could sort above a
            // larger one.
            assertTrue(Long.parseLong(item.getId()) < Long.parseLong(first.get(47).getId()));
        }
    }

    @Test
    public void detailShowsTheCountsThatLikesChange() throws Exception {
        signIn();
        for (long id : new long[]{VIDEO, VIDEO_REPLY}) {
            LikeInfoItem before = detail(id).getLikeInfo();
            like(id, !before.isHasLiked());
            // E.g. 10 likes and not liked: liking gives 11; 10 likes and liked: unliking gives 9.
            assertEquals(before.getLikesCount() + (before.isHasLiked() ? -1 : 1), detail(id).getLikeInfo().getLikesCount());
            // Restores the first state so the seed's counts are unchanged for later tests and
            // runs.
            like(id, before.isHasLiked());
            assertEquals(before.getLikesCount(), detail(id).getLikeInfo().getLikesCount());
        }
        // At least the five seeded replies.
        assertTrue(detail(VIDEO).getCommentInfo().getCommentsCount() >= 5);
    }

    @Test
    public void commentsListRepliesAndMineComeAndGo() throws Exception {
        signIn();
        List<CommentItem> comments = run(twitterApi.loadFeedComments(QUOTE, "@dailyscience", 18, true));
        // A reply of the quote that has been answered once.
        CommentItem answered = find(comments, "1786000003798389000");
        assertEquals(1, answered.getRepliesCount());
        assertEquals("@alicemoreau", find(comments, "1786000003824348000").getReplier());
        // Someone else's reply cannot be removed, while the comment posted below can.
        assertFalse(answered.isCanRemove());

        FeedItem quote = detail(QUOTE);
        // Only the screen name is set; the posted text gets it as a mention prefix, so "Nice
        // summary" is stored as "@dailyscience Nice summary".
        quote.setUserItem(new UserItem());
        quote.getUserItem().setScreenName("@dailyscience");
        CommentItem mine = run(twitterApi.postComment(quote, null, "Nice summary", 0)).getCommentItem();
        assertTrue(mine.isCanRemove());
        // Without the reset the reload would continue after the last loaded page and could miss
        // the new comment.
        twitterApi.initCommentsPageToken();
        assertEquals("@dailyscience Nice summary", find(run(twitterApi.loadFeedComments(QUOTE,
                "@dailyscience", 18, true)), mine.getId()).getParsedMessage().toString());

        run(twitterApi.deleteComment(mine.getId()));
        twitterApi.initCommentsPageToken();
        // find returns null when no comment has the id, so this proves the deletion reached the
        // server.
        assertNull(find(run(twitterApi.loadFeedComments(QUOTE, "@dailyscience", 18, true)), mine.getId()));
    }

    @Test
    public void sourcesPageFollowingsAndFollowAFoundPerson() throws Exception {
        signIn();
        List<SourceItem> firstPage = run(twitterApi.getSubscriptions(24, true));
        assertEquals(24, firstPage.size());
        assertTrue(firstPage.get(0).getSubscribeItem().isSubscribed());
        // A call with false still returns followings after the first page was read.
        assertFalse(run(twitterApi.getSubscriptions(24, false)).isEmpty());

        SourceItem hana = run(twitterApi.getUsersByQuery("hana", 24)).get(0);
        assertEquals("@hanasato", hana.getUserItem().getScreenName());
        assertFalse(hana.getSubscribeItem().isSubscribed());
        assertTrue(run(twitterApi.subscribe(hana.getSubscribeItem())));
        twitterApi.initSubscriptionsPageToken();
        // The new follow heads the reloaded first page.
        assertEquals(HANA, run(twitterApi.getSubscriptions(24, true)).get(0).getUserItem().getUserId());

        // An item already marked subscribed makes subscribe undo the follow, so afterwards Hana no
        // longer heads the list.
        assertTrue(run(twitterApi.subscribe(new SubscribeItem(true, HANA))));
        twitterApi.initSubscriptionsPageToken();
        assertFalse(HANA.equals(run(twitterApi.getSubscriptions(24, true)).get(0).getUserItem().getUserId()));
    }

    private FeedItem detail(long id) throws Exception {
        // Only the type value 2 and the id are set; updateFeed fills in the rest, counts included,
        // from the server.
        FeedItem item = new FeedItem(2);
        item.setId(String.valueOf(id));
        return run(twitterApi.updateFeed(item));
    }

    /** Likes or unlikes as the action panels do, then waits until the server has the change. */
    private void like(long id, boolean hasLiked) throws Exception {
        LikeInfoItem likeInfo = new LikeInfoItem(true);
        likeInfo.setHasLiked(hasLiked);
        // the app's like answers with the state it asked for
        assertEquals(hasLiked, run(twitterApi.like(String.valueOf(id), new LikeStatusItem(likeInfo, LikeStatusItem.LIKE))));
        // Polls the detail every 50 ms for up to 10 seconds; if the deadline passes, the caller's
        // count assertions decide.
        long deadline = System.currentTimeMillis() + 10000;
        while (detail(id).getLikeInfo().isHasLiked() != hasLiked && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    /** Signs in through the sign-in stand-in, as TwitterAuth does. */
    private static void signIn() throws Exception {
        // One-element arrays, because the anonymous callback can only capture effectively final
        // locals but must report back.
        TwitterException[] failure = new TwitterException[1];
        boolean[] done = new boolean[1];
        new TwitterAuthClient().authorize(null, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                done[0] = true;
            }

            @Override
            public void failure(TwitterException exception) {
                failure[0] = exception;
                done[0] = true;
            }
        });
        // The callback arrives through the main looper, so it has to be idled until one of the two
        // methods runs.
        idleUntil(() -> done[0]);
        // Rethrows the sign-in error so the test fails with Twitter's own exception.
        if (failure[0] != null) throw failure[0];
    }

    /** The first item of observable, run off the main thread while the main looper delivers Volley's answers. */
    private static <T> T run(Observable<T> observable) throws Exception {
        // blockingFirst would hang on the test thread, which is the one that must idle the looper,
        // so it runs on a new single-thread executor.
        Future<T> first = Executors.newSingleThreadExecutor().submit(() -> observable.blockingFirst());
        idleUntil(first::isDone);
        // Returns the first value, or throws the Observable's error wrapped in an
        // ExecutionException.
        return first.get();
    }

    /**
     * Has no deadline: it returns only once done is true, idling the main looper and sleeping 10
     * ms per round so other threads can move on.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static FeedItem find(List<FeedItem> items, long id) {
        // Ids are compared as strings, and null means no item has the id.
        for (FeedItem item : items) if (item.getId().equals(String.valueOf(id))) return item;
        return null;
    }

    private static CommentItem find(List<CommentItem> comments, String id) {
        for (CommentItem comment : comments) if (comment.getId().equals(id)) return comment;
        return null;
    }
}
