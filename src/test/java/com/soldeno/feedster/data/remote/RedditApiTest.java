package com.soldeno.feedster.data.remote;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.auth.AuthenticationManager;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthData;
import com.soldeno.feedster.ui.screens.auth.RedditAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RedditApiTest {
    /**
     * A front page listing with an image, a Reddit video and a link post.
     */
    private static final String LISTING = ("{'kind':'Listing','data':{'after':null,'children':["
            + "{'kind':'t3','data':{'id':'img1','name':'t3_img1','title':'A cat','subreddit':'pics',"
            + "'subreddit_id':'t5_pics','domain':'i.redd.it','post_hint':'image','score':10,'likes':null,"
            + "'num_comments':1,'created_utc':1500000000,'url':'https://i.redd.it/cat.jpg','preview':{'images':"
            + "[{'id':'p1','source':{'url':'https://preview.redd.it/cat.jpg?w=640&amp;s=1','width':640,'height':480},'variants':{}}]}}},"
            + "{'kind':'t3','data':{'id':'vid1','name':'t3_vid1','title':'A dog','subreddit':'videos',"
            + "'subreddit_id':'t5_videos','domain':'v.redd.it','post_hint':'hosted:video','score':20,'likes':true,"
            + "'num_comments':2,'created_utc':1500000000,'url':'https://v.redd.it/dog','preview':{'images':"
            + "[{'id':'p2','source':{'url':'https://preview.redd.it/dog.jpg','width':1280,'height':720},'variants':{}}]},"
            + "'media':{'reddit_video':{'fallback_url':'https://v.redd.it/dog/DASH_720.mp4','duration':15,"
            + "'width':1280,'height':720,'is_gif':false}}}},"
            + "{'kind':'t3','data':{'id':'lnk1','name':'t3_lnk1','title':'Big news','subreddit':'news',"
            + "'subreddit_id':'t5_news','domain':'example.com','post_hint':'link','score':30,'likes':false,"
            + "'num_comments':3,'created_utc':1500000000,'url':'https://example.com/story',"
            + "'thumbnail':'https://b.thumbs.redditmedia.com/news.jpg'}}]}}").replace('\'', '"');

    @Test
    public void getFeedTurnsListingSubmissionsIntoFeedItems() throws Exception {
        JsonNode listing = new ObjectMapper().readTree(LISTING);
        RedditApi redditApi = new RedditApi();
        // Every Reddit call of the feed job (the front page, then the subreddits) is answered by the
        // listing above.
        RedditClient reddit = new RedditClient(RedditAuth.getUserAgent()) {
            @Override
            public JsonNode request(String method, String path, String... params) {
                return listing;
            }
        };
        reddit.authenticate(new OAuthData(new ObjectMapper().readTree("{\"access_token\":\"token\",\"expires_in\":3600}")));
        AuthenticationManager.get().init(reddit, null);
        ConnectivityReceiver.isLastStateConnected = true;
        PreferenceManager.getInstance().setShowUnreadOnly(false);

        List<FeedItem> feedItems = redditApi.getFeed(new FeedDataHolder(4), 3).blockingFirst();

        assertEquals(3, feedItems.size());
        FeedItem image = feedItems.get(0);
        assertEquals("A cat", image.getShortMessage().toString());
        assertEquals("pics", image.getUserItem().getName());
        assertEquals(10, image.getLikeInfo().getLikesCount());
        AttachmentItem imageItem = image.getAttachments().get(0);
        assertEquals(0, imageItem.getType());
        assertEquals("https://preview.redd.it/cat.jpg?w=640&s=1", imageItem.getImageUrl());

        FeedItem video = feedItems.get(1);
        assertEquals("A dog", video.getShortMessage().toString());
        assertEquals("videos", video.getUserItem().getName());
        assertEquals(20, video.getLikeInfo().getLikesCount());
        AttachmentItem videoItem = video.getAttachments().get(0);
        assertEquals(1, videoItem.getType());
        assertEquals("https://v.redd.it/dog/DASH_720.mp4", videoItem.getVideoUrl());
        assertEquals(15, videoItem.getVideoLength());

        FeedItem link = feedItems.get(2);
        assertEquals(3, link.getFeedType());
        assertEquals("Big news", link.getLinkItem().getName());
        assertEquals("news", link.getUserItem().getName());
        assertEquals(30, link.getLikeInfo().getLikesCount());
        assertEquals("https://example.com/story", link.getLinkItem().getLink());
        assertEquals("https://b.thumbs.redditmedia.com/news.jpg", link.getAttachments().get(0).getImageUrl());
    }
}
