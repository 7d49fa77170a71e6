package com.soldeno.feedster.data.remote.twitter;

import android.text.style.URLSpan;

import com.google.gson.Gson;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.twitter.sdk.android.core.models.Tweet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TwitterApiTest {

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
}
