package com.soldeno.feedster.data.remote.twitter;

import android.os.Looper;
import android.text.style.URLSpan;

import com.google.gson.Gson;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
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
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterApiTest {
    // Tweets of the server's seed: a video with five replies, a quote with two (one answered).
    private static final long VIDEO = 1786000003209620000L;
    private static final long VIDEO_REPLY = 1786000003492588000L;
    private static final long QUOTE = 1786000003397711000L;
    private static final String HANA = "1037";

    private final TwitterApi twitterApi = new TwitterApi();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    private static final String ALICE = "{'id_str':'1','name':'Alice','screen_name':'alice',"
            + "'profile_image_url_https':'https://pbs.twimg.com/a_normal.jpg'}";

    // A tweet with an emoji, a hashtag, a link past the shown range, a photo and a video
    // without video info; then a retweet of a tweet with a two-variant video.
    private static final String TWEETS = "[{'id':12,'id_str':'12',"
            + "'created_at':'Wed Oct 10 20:19:24 +0000 2018',"
            + "'full_text':'\uD83D\uDE00 Hi #news more https://t.co/p1','display_text_range':[0,15],"
            + "'entities':{'hashtags':[{'text':'news','indices':[5,10]}]},'user':" + ALICE + ","
            + "'favorited':true,'favorite_count':5,'retweet_count':2,'extended_entities':{'media':["
            + "{'id_str':'m1','type':'photo','media_url_https':'https://pbs.twimg.com/p.jpg',"
            + "'ext_alt_text':'A cat','sizes':{'medium':{'w':1200,'h':800}}},"
            + "{'id_str':'m2','type':'video','media_url_https':'https://pbs.twimg.com/v.jpg',"
            + "'sizes':{'medium':{'w':640,'h':360}}}]}},"
            + "{'id':11,'id_str':'11','created_at':'Wed Oct 10 20:19:24 +0000 2018',"
            + "'full_text':'RT @bob: Look','display_text_range':[0,13],'user':" + ALICE + ","
            + "'retweet_count':7,'retweeted':true,'retweeted_status':{'id':9,'id_str':'9',"
            + "'created_at':'Tue Oct 09 10:00:00 +0000 2018','full_text':'Look',"
            + "'display_text_range':[0,4],'user':{'id_str':'2','name':'Bob','screen_name':'bob',"
            + "'profile_image_url_https':'https://pbs.twimg.com/b_normal.jpg'},"
            + "'extended_entities':{'media':[{'id_str':'m3','type':'video',"
            + "'media_url_https':'https://pbs.twimg.com/v3.jpg','sizes':{'medium':{'w':1280,'h':720}},"
            + "'video_info':{'duration_millis':30500,'variants':[{'url':'https://video.twimg.com/a.m3u8'},"
            + "{'url':'https://video.twimg.com/b.mp4'}]}}]}}}]";

    @Test
    public void parseFeedTurnsTweetsIntoFeedItems() throws Exception {
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        List<Tweet> tweets = Arrays.asList(new Gson().fromJson(TWEETS, Tweet[].class));
        List<FeedItem> items = new ArrayList<>();
        FeedDataHolder holder = new FeedDataHolder(2);
        Method parseFeed = TwitterApi.class.getDeclaredMethod("parseFeed", List.class, List.class,
                FeedDataHolder.class, List.class);
        parseFeed.setAccessible(true);
        parseFeed.invoke(new TwitterApi(), tweets, items, holder, new ArrayList<String>());

        assertEquals(2, items.size());
        FeedItem tweet = items.get(0);
        assertEquals("https://twitter.com/i/web/status/12", tweet.getWebLink());
        assertEquals(1539202764000L, tweet.getDateLong());
        assertEquals("@alice", tweet.getUserItem().getScreenName());
        assertEquals("https://pbs.twimg.com/a_bigger.jpg", tweet.getUserItem().getAvatarUrl());
        // Cut at the shown range (code points), with the hashtag turned into a search link.
        assertEquals("\uD83D\uDE00 Hi #news more", tweet.getShortMessage().toString());
        URLSpan[] links = tweet.getShortMessage().getSpans(0, tweet.getShortMessage().length(), URLSpan.class);
        assertEquals("https://twitter.com/search?q=%23news", links[0].getURL());
        assertTrue(tweet.getLikeInfo().isHasLiked());
        assertEquals(5, tweet.getLikeInfo().getLikesCount());
        assertEquals(2, tweet.getShareInfo().getSharesCount());
        // The video without video info is dropped.
        assertEquals(1, tweet.getAttachments().size());
        AttachmentItem photo = tweet.getAttachments().get(0);
        assertEquals(0, photo.getType());
        assertEquals("https://pbs.twimg.com/p.jpg", photo.getImageUrl());
        assertEquals("A cat", photo.getTitle());

        // A retweet drops its own text; the retweeted tweet becomes the parent, and its media the
        // item's attachments, the video taking the second variant and its length in seconds.
        FeedItem retweet = items.get(1);
        assertNull(retweet.getShortMessage());
        assertEquals("Bob", retweet.getParentPostItem().getUserItem().getName());
        assertEquals("Look", retweet.getParentPostItem().getShortMessage().toString());
        assertEquals(7, retweet.getShareInfo().getSharesCount());
        AttachmentItem video = retweet.getAttachments().get(0);
        assertEquals(1, video.getType());
        assertEquals("https://video.twimg.com/b.mp4", video.getVideoUrl());
        assertEquals(30, video.getVideoLength());
        // The next page starts below the last tweet.
        assertEquals(Long.valueOf(10), holder.getCustomPageToken(Long.class));
    }

    @Test
    public void feedPagesTheHomeTimelineWithRepliesCounted() throws Exception {
        signIn();
        ConnectivityReceiver.isLastStateConnected = true;
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        FeedDataHolder holder = new FeedDataHolder(2);

        List<FeedItem> first = new ArrayList<>(run(twitterApi.getFeed(holder, 36)));
        assertEquals(48, first.size());
        FeedItem video = find(first, VIDEO);
        assertEquals("https://media.test/video/launch.mp4", video.getAttachments().get(0).getVideoUrl());
        assertEquals(5, video.getCommentInfo().getCommentsCount());
        assertEquals("Golden hour over the old harbour #photography",
                find(first, 1786000003334554000L).getParentPostItem().getShortMessage().toString());
        FeedItem quote = find(first, QUOTE);
        assertEquals("Photo Daily", quote.getParentPostItem().getUserItem().getName());
        assertEquals(1, quote.getShortMessage().getSpans(0, quote.getShortMessage().length(), URLSpan.class).length);

        // Shown items leave the holder; the next page starts below the first page's last tweet.
        holder.getNewFeedItems().clear();
        List<FeedItem> second = run(twitterApi.getFeed(holder, 36));
        assertFalse(second.isEmpty());
        for (FeedItem item : second) {
            assertTrue(Long.parseLong(item.getId()) < Long.parseLong(first.get(47).getId()));
        }
    }

    @Test
    public void detailShowsTheCountsThatLikesChange() throws Exception {
        signIn();
        for (long id : new long[]{VIDEO, VIDEO_REPLY}) {
            LikeInfoItem before = detail(id).getLikeInfo();
            like(id, !before.isHasLiked());
            assertEquals(before.getLikesCount() + (before.isHasLiked() ? -1 : 1), detail(id).getLikeInfo().getLikesCount());
            like(id, before.isHasLiked());
            assertEquals(before.getLikesCount(), detail(id).getLikeInfo().getLikesCount());
        }
        assertTrue(detail(VIDEO).getCommentInfo().getCommentsCount() >= 5);
    }

    @Test
    public void commentsListRepliesAndMineComeAndGo() throws Exception {
        signIn();
        List<CommentItem> comments = run(twitterApi.loadFeedComments(QUOTE, "@dailyscience", 18, true));
        CommentItem answered = find(comments, "1786000003798389000");
        assertEquals(1, answered.getRepliesCount());
        assertEquals("@alicemoreau", find(comments, "1786000003824348000").getReplier());
        assertFalse(answered.isCanRemove());

        FeedItem quote = detail(QUOTE);
        quote.setUserItem(new UserItem());
        quote.getUserItem().setScreenName("@dailyscience");
        CommentItem mine = run(twitterApi.postComment(quote, null, "Nice summary", 0)).getCommentItem();
        assertTrue(mine.isCanRemove());
        twitterApi.initCommentsPageToken();
        assertEquals("@dailyscience Nice summary", find(run(twitterApi.loadFeedComments(QUOTE,
                "@dailyscience", 18, true)), mine.getId()).getParsedMessage().toString());

        run(twitterApi.deleteComment(mine.getId()));
        twitterApi.initCommentsPageToken();
        assertNull(find(run(twitterApi.loadFeedComments(QUOTE, "@dailyscience", 18, true)), mine.getId()));
    }

    @Test
    public void sourcesPageFollowingsAndFollowAFoundPerson() throws Exception {
        signIn();
        List<SourceItem> firstPage = run(twitterApi.getSubscriptions(24, true));
        assertEquals(24, firstPage.size());
        assertTrue(firstPage.get(0).getSubscribeItem().isSubscribed());
        assertFalse(run(twitterApi.getSubscriptions(24, false)).isEmpty());

        SourceItem hana = run(twitterApi.getUsersByQuery("hana", 24)).get(0);
        assertEquals("@hanasato", hana.getUserItem().getScreenName());
        assertFalse(hana.getSubscribeItem().isSubscribed());
        assertTrue(run(twitterApi.subscribe(hana.getSubscribeItem())));
        twitterApi.initSubscriptionsPageToken();
        assertEquals(HANA, run(twitterApi.getSubscriptions(24, true)).get(0).getUserItem().getUserId());

        assertTrue(run(twitterApi.subscribe(new SubscribeItem(true, HANA))));
        twitterApi.initSubscriptionsPageToken();
        assertFalse(HANA.equals(run(twitterApi.getSubscriptions(24, true)).get(0).getUserItem().getUserId()));
    }

    @Test
    public void callWithATokenTheServerDidNotIssueIsRefused() throws Exception {
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(1000, "1000-old", "secret"));

        Response<Tweet> response = TwitterCore.getInstance().getApiClient().getStatusesService()
                .show(VIDEO, false, false, false).execute();

        assertEquals(401, response.code());
        assertTrue(response.errorBody().string().contains("\"code\":89"));
    }

    private FeedItem detail(long id) throws Exception {
        FeedItem item = new FeedItem(2);
        item.setId(String.valueOf(id));
        return run(twitterApi.updateFeed(item));
    }

    /** Likes or unlikes as the action panels do, then waits until the server has the change. */
    private void like(long id, boolean hasLiked) throws Exception {
        LikeInfoItem likeInfo = new LikeInfoItem(true);
        likeInfo.setHasLiked(hasLiked);
        twitterApi.like(String.valueOf(id), new LikeStatusItem(likeInfo, LikeStatusItem.LIKE)).subscribe();
        long deadline = System.currentTimeMillis() + 10000;
        while (detail(id).getLikeInfo().isHasLiked() != hasLiked && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    /** Signs in through the sign-in stand-in, as TwitterAuth does. */
    private static void signIn() throws Exception {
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
        idleUntil(() -> done[0]);
        if (failure[0] != null) throw failure[0];
    }

    /** The first item of observable, run off the main thread while the main looper delivers Volley's answers. */
    private static <T> T run(Observable<T> observable) throws Exception {
        Future<T> first = Executors.newSingleThreadExecutor().submit(() -> observable.blockingFirst());
        idleUntil(first::isDone);
        return first.get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static FeedItem find(List<FeedItem> items, long id) {
        for (FeedItem item : items) if (item.getId().equals(String.valueOf(id))) return item;
        return null;
    }

    private static CommentItem find(List<CommentItem> comments, String id) {
        for (CommentItem comment : comments) if (comment.getId().equals(id)) return comment;
        return null;
    }
}
