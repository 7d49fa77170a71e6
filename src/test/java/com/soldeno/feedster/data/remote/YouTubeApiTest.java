/*
 * Robolectric tests that drive YouTubeApi against the local server. Before each test, signedIn
 * adds an account to the shadow AccountManager, saves its name as the YouTube account and sets the
 * feed type to subscriptions, so a new YouTubeApi is signed in without any picker.
 * signInKeepsThePickedAccount clears that name instead and walks through auth, answering the
 * account chooser's intent itself. The other tests call the API's asynchronous methods through
 * HostTime.await. They read items back with updateFeed to see what the server now holds.
 */
package com.soldeno.feedster.data.remote;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import static com.soldeno.feedster.HostTime.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every YouTube job through the app's own classes against the local server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class YouTubeApiTest {

    /**
     * The same name goes into the account manager and into the preference the API reads.
     */
    private static final String ACCOUNT = "me@gmail.com";
    private YouTubeApi youTubeApi;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Before
    public void signedIn() {
        // the account the picker gave, as the phone keeps it
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        SocialsPreferenceManager.getInstance().setYoutubeAccountName(ACCOUNT);
        // Set in every setup because the trends test switches the feed type.
        SocialsPreferenceManager.getInstance().setYouTubeFeedType(YouTubeApi.SUBSCRIPTIONS);
        youTubeApi = new YouTubeApi();
    }

    @Test
    public void signInKeepsThePickedAccount() {
        // With no stored account, auth must ask the picker.
        SocialsPreferenceManager.getInstance().setYoutubeAccountName("");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        List<String> results = new ArrayList<>();
        // Only socialAdded and socialNotAdded record anything, so results lists exactly the
        // outcome that was reported.
        youTubeApi.auth(activity.getSupportFragmentManager(), new ISocialAction() {
            public void addSocial(int socialPosition) { }
            public void deleteSocial(int socialPosition) { }
            public void sortingChanged(int position) { }
            public void changesNotSaved() { }
            public void socialAdded(int socialPosition) { results.add("added " + socialPosition); }
            public void socialNotAdded(int socialPosition) { results.add("not added " + socialPosition); }
        });
        // Lets auth's fragment work run until it starts the account chooser.
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The activity started for a result must be the Google account chooser.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        // the picker answers (GET_ACCOUNTS is granted already)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        idle();
        // Exactly one callback must come: the network at position 0 was added.
        assertEquals("[added 0]", results.toString());
        assertEquals(ACCOUNT, SocialsPreferenceManager.getInstance().getYoutubeAccountName());
    }

    @Test
    public void subscriptionsPageOnThenTrendsByCountry() throws Exception {
        // Position 0 is the YouTube network in these tests.
        FeedDataHolder holder = new FeedDataHolder(0);
        List<FeedItem> first = new ArrayList<>(await(youTubeApi.getFeed(holder, 12, true, true)));
        assertEquals(12, first.size());
        // The subscriptions feed lists the newest video first.
        FeedItem newest = first.get(0);
        assertEquals("Whales of the north", newest.getTitle());
        assertEquals("Nature Lab", newest.getUserItem().getName());
        assertTrue(newest.getAttachments().get(0).getImageUrl().startsWith("https://media.test/photo/"));
        // Videos in the subscriptions feed come from channels the account follows.
        assertTrue(newest.getSubscribeItem().isSubscribed());
        holder.getNewFeedItems().clear();
        // the second page: the rest of the subscriptions page's continuation
        List<FeedItem> second = await(youTubeApi.getFeed(holder, 12, true, true));
        // The continuation holds the 4 remaining videos.
        assertEquals(4, second.size());

        // Trends in the country of the phone's locale (no network country, no last location)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SocialsPreferenceManager.getInstance().setYouTubeFeedType(YouTubeApi.TRENDS);
        // A new holder, so the trends feed starts from its first page.
        List<FeedItem> trends = await(youTubeApi.getFeed(new FeedDataHolder(0), 12, false, false));
        assertEquals("Fingerpicking", trends.get(0).getTitle());
        // A trending video's channel is not one the account follows.
        assertFalse(trends.get(0).getSubscribeItem().isSubscribed());
    }

    @Test
    public void likeDislikeAndNoneChangeTheCount() throws Exception {
        // The video's current counters, read from the server.
        FeedItem video = await(youTubeApi.updateFeed(feedItem("kitchenVid2")));
        // Trace with L likes: a like gives L+1; a dislike then replaces it, so the count is back
        // to L and the dislike is set; taking the dislike back clears it.
        int likes = video.getLikeInfo().getLikesCount();
        // the action panel sets the flag to the state wanted before it reports the click
        video.getLikeInfo().setHasLiked(true);
        assertTrue(await(youTubeApi.like(video.getId(), new LikeStatusItem(video.getLikeInfo(), "Like"))));
        assertEquals(likes + 1, await(youTubeApi.updateFeed(video)).getLikeInfo().getLikesCount());
        video.getDisLikeInfo().setHasDisLiked(true);
        assertTrue(await(youTubeApi.like(video.getId(), new LikeStatusItem(video.getDisLikeInfo(), "DisLike"))));
        // The result is not used: the asserts below read the same video object, which the refresh
        // updates in place.
        await(youTubeApi.updateFeed(video));
        assertEquals(likes, video.getLikeInfo().getLikesCount());
        assertTrue(video.getDisLikeInfo().isHasDisLiked());
        video.getDisLikeInfo().setHasDisLiked(false);
        // like emits false when the vote is taken back.
        assertFalse(await(youTubeApi.like(video.getId(), new LikeStatusItem(video.getDisLikeInfo(), "DisLike"))));
        assertFalse(await(youTubeApi.updateFeed(video)).getDisLikeInfo().isHasDisLiked());
    }

    @Test
    public void detailSubscribeAndUnsubscribe() throws Exception {
        FeedItem video = await(youTubeApi.updateFeed(feedItem("roadTriVid1")));
        // The account follows this video's channel at the start.
        assertTrue(video.getSubscribeItem().isSubscribed());
        // subscribe toggles: this call unsubscribes, and the next one subscribes again.
        assertTrue(await(youTubeApi.subscribe(video.getSubscribeItem())));
        assertFalse(await(youTubeApi.updateFeed(video)).getSubscribeItem().isSubscribed());
        assertTrue(await(youTubeApi.subscribe(video.getSubscribeItem())));
        // The new subscription id is stored on the item itself by the second subscribe.
        String subscriptionId = video.getSubscribeItem().getSubscriptionId();
        SubscribeItem subscribed = await(youTubeApi.updateFeed(video)).getSubscribeItem();
        assertTrue(subscribed.isSubscribed());
        // The server must report the same subscription id that the app stored.
        assertEquals(subscriptionId, subscribed.getSubscriptionId());
    }

    @Test
    public void commentThreadsPageAndRepliesArePosted() throws Exception {
        // A true call reads the first page of 3 comment threads; each false call reads the next
        // page.
        List<CommentItem> first = await(youTubeApi.loadFeedComments("natureLVid1", null, 3, true));
        List<CommentItem> second = await(youTubeApi.loadFeedComments("natureLVid1", null, 3, false));
        assertFalse(second.isEmpty());
        // Different last ids show that the second page moved on.
        assertFalse(first.get(first.size() - 1).getId().equals(second.get(second.size() - 1).getId()));
        // the last page of older comments, which has no next page, still comes
        List<CommentItem> last = await(youTubeApi.loadFeedComments("natureLVid1", null, 3, false));
        assertEquals("The ending!", last.get(last.size() - 1).getMessage());

        FeedItem video = feedItem("codeCorVid1");
        await(youTubeApi.postComment(video, null, "Clear and short"));
        // Resets paging so that the new comment is first on the first page.
        youTubeApi.initCommentsPageToken();
        CommentItem posted = await(youTubeApi.loadFeedComments("codeCorVid1", null, 6, true)).get(0);
        assertEquals("Clear and short", posted.getMessage());
        // The comment's author is the signed-in account's channel name.
        assertEquals("Alex Morgan", posted.getUserItem().getName());
        await(youTubeApi.postComment(video, posted, "Thanks"));
        // Passing the comment as the parent loads its replies instead of the video's threads.
        List<CommentItem> replies = await(youTubeApi.loadFeedComments("codeCorVid1", posted, 6, true));
        assertEquals("Thanks", replies.get(0).getMessage());
        // The replier is the first word of the parent comment's author name.
        assertEquals("Alex", replies.get(0).getReplier());
    }

    @Test
    public void sourcesListMyChannelsAndSearchChannels() throws Exception {
        List<String> names = new ArrayList<>();
        for (SourceItem item : await(youTubeApi.getSubscriptions(24, true))) {
            // Only channels marked as subscribed are collected.
            if (item.getSubscribeItem().isSubscribed()) names.add(item.getUserItem().getName());
        }
        // The message shows the names found, in case the check fails.
        assertTrue(names.toString(), names.contains("Nature Lab") && names.contains("Road Trips"));
        List<SourceItem> found = await(youTubeApi.getChannelsByQuery(true, "guitar", 24));
        assertEquals(1, found.size());
        assertEquals("Guitar Lessons", found.get(0).getUserItem().getName());
    }

    /** The video's card, as the subscriptions feed gives it. */
    private FeedItem feedItem(String videoId) throws Exception {
        // Searches the first 20 items of a fresh feed of the current type, and fails with an
        // AssertionError when the video is not among them.
        for (FeedItem feedItem : await(youTubeApi.getFeed(new FeedDataHolder(0), 20, false, false))) {
            if (feedItem.getId().equals(videoId)) return feedItem;
        }
        throw new AssertionError(videoId + " not in the feed");
    }

    private static void idle() {
        // Advances the main looper by 100 ms so that posted work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
