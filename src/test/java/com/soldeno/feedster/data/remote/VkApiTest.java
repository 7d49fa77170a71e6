/*
 * Robolectric tests that drive VkApi, and the VK sign-in through the app's own screens, against
 * the local server. Before each test, signIn does several steps. It resets SocialsManager, opens
 * the network list and taps the card at position 5, and accepts the first-add confirmation if it
 * appears. It starts the VK SDK's sign-in activity from the captured intent, reads where that page
 * redirects over HTTP and gives the redirect to the page's WebViewClient. Finally it returns the
 * SDK activity's result to the list activity. Only after that is vkApi taken from SocialNetworks,
 * so every test starts with a token from that sign-in. Asynchronous results are read with
 * HostTime.await.
 */
package com.soldeno.feedster.data.remote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.HostTime;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.ui.screens.AfterGuideActivity;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static com.soldeno.feedster.HostTime.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Every VK job through the app's own classes against the local server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class VkApiTest {

    /**
     * Taken from the SocialNetworks singleton only once the sign-in has completed.
     */
    private VkApi vkApi;
    /**
     * The intent the network list started for a result; signInPage starts the SDK activity from
     * it, and receiveResult matches it.
     */
    private Intent login;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // frames come only as time passes, else the network list's endless pulse never lets the looper idle
        ShadowChoreographer.setPaused(true);
        // a fresh start of the app, whose settings the host has emptied
        SocialsManager.destroy();
        // posts that other tests' feeds marked as read stay in the feed
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        AfterGuideActivity networks = Robolectric.setupActivity(AfterGuideActivity.class);
        RecyclerView cards = networks.findViewById(R.id.rvSocials);
        // the cards show once the app has read which networks are added
        until(() -> cards.getAdapter().getItemCount() > 5);
        // A view holder exists only for a bound position, so the list is scrolled to card 5 before
        // the test looks it up.
        cards.scrollToPosition(5);
        until(() -> cards.findViewHolderForAdapterPosition(5) != null);
        // Tapping the card's add area starts adding the VK network.
        cards.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.flAddBackground).performClick();
        // Either a dialog or a started activity can come first, because the confirmation shows
        // only for the first network added.
        until(() -> ShadowDialog.getLatestDialog() != null || shadowOf(networks).peekNextStartedActivityForResult() != null);
        // the first network added asks to confirm once; its dismissal goes on with the sign-in
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> shadowOf(networks).peekNextStartedActivityForResult() != null);
        }

        // Taking the started request consumes it; its intent is kept in login.
        login = shadowOf(networks).getNextStartedActivityForResult().intent;
        WebView page = signInPage();
        // the browser engine loads the page, which redirects to the app's redirect URI
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String redirect = authorize.getHeaderField("Location");
        // The server's redirect must carry the token in the fragment; on failure, the message
        // shows the actual redirect.
        assertTrue(redirect, redirect.startsWith("https://oauth.vk.com/blank.html#access_token="));
        // The redirect goes to the page's client just as the web view would pass it, and idle lets
        // the SDK finish.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        idle();

        // The page's context is the SDK's service activity, which holds the result code and
        // intent.
        Activity service = (Activity) page.getContext();
        // the activity that asked gets the SDK's result, as Android hands it back
        shadowOf(networks).receiveResult(login, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
        idle();
        // The network at position 5 must now count as added.
        assertTrue(SocialsManager.init().blockingGet().getSocial(5).isAdded());
        // The card's more button shows only once the network is added.
        assertTrue(cards.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ivSocialMore).isShown());
        vkApi = SocialNetworks.getInstance().getVkApi();
    }

    @Test
    public void signInKeepsTheServersToken() {
        // The user id comes from the token the local server issued during signIn.
        assertEquals("1001", VKAccessToken.currentToken().userId);
    }

    @Test
    public void feedPagesByNextFrom() throws Exception {
        // Position 5 is the VK network in these tests.
        FeedDataHolder holder = new FeedDataHolder(5);
        // Copied so that clearing the holder's new items below cannot empty this list.
        List<FeedItem> first = new ArrayList<>(await(vkApi.getFeed(holder, 36)));
        assertEquals(36, first.size());
        // After a page of 36, the holder keeps the server's next_from, here "36".
        assertEquals("36", holder.getPageToken());
        // Each flag turns true as soon as any post on the page has that kind.
        boolean video = false, link = false, repost = false, photo = false;
        for (FeedItem item : first) {
            for (int i = 0; i < item.getAttachments().size(); i++) {
                photo |= item.getAttachments().get(i).getImageUrl().startsWith("https://media.test/photo/");
                video |= item.getAttachments().get(i).getVideoUrl().startsWith("https://media.test/video/");
            }
            // a link shows its preview photo, the first attachment
            link |= item.getLinkItem() != null && !item.getLinkItem().getLink().isEmpty()
                    && !item.getAttachments().isEmpty() && item.getAttachments().get(0).getImageUrl().startsWith("https://media.test/photo/l");
            // A repost has a parent post whose author has a name.
            repost |= item.getParentPostItem() != null && !item.getParentPostItem().getUserItem().getName().isEmpty();
        }
        assertTrue(photo && video && link && repost);

        holder.getNewFeedItems().clear();
        List<FeedItem> second = await(vkApi.getFeed(holder, 36));
        assertFalse(second.isEmpty());
        for (FeedItem item : second) {
            // No post of the second page repeats one from the first.
            for (FeedItem seen : first) assertFalse(item.getId().equals(seen.getId()));
        }
        // An empty token means the server has no further page.
        assertEquals("", holder.getPageToken());
    }

    @Test
    public void likeChangesTheCountAndWhoLiked() throws Exception {
        // The first post of a fresh feed; its like state is whatever earlier runs left, so the
        // test flips it.
        FeedItem post = firstPost();
        int count = post.getLikeInfo().getLikesCount();
        LikeInfoItem like = post.getLikeInfo();
        // Flipped state: count+1 expected if it is now liked, count-1 if not.
        like.setHasLiked(!like.isHasLiked());
        await(SocialsManager.init().blockingGet().likeAsync(post, null, post.getId(), null,
                new LikeStatusItem(like, LikeStatusItem.LIKE, VkApi.LikeType.POST.getType())));

        FeedItem fresh = await(vkApi.updateFeed(post));
        assertEquals(like.isHasLiked() ? count + 1 : count - 1, fresh.getLikeInfo().getLikesCount());
        // Resets paging so that the list of likers starts from its first page.
        vkApi.initLikesPageToken();
        List<LikeItem> likes = await(SocialsManager.init().blockingGet().getLikesListAsync(5, post.getId(), post.getUserItem().getUserId(), true));
        // The number of likers listed must match the count the server now reports.
        assertEquals(fresh.getLikeInfo().getLikesCount(), likes.size());
        if (like.isHasLiked()) assertEquals("Anna Petrova", likes.get(0).getUserItem().getName());
    }

    @Test
    public void commentIsPostedRepliedReadBackAndDeleted() throws Exception {
        FeedItem post = firstPost();
        // Resets paging so that the first page starts from the newest comments.
        vkApi.initCommentsPageToken();
        // Each false call reads the next older page of 18.
        List<CommentItem> page = await(vkApi.loadFeedComments(post.getId(), post.getUserItem().getUserId(), 18, false));
        assertEquals(18, page.size());
        List<CommentItem> older = await(vkApi.loadFeedComments(post.getId(), post.getUserItem().getUserId(), 18, false));
        assertFalse(older.isEmpty());
        // The last comment of the older page is the one replied to.
        CommentItem replied = older.get(older.size() - 1);

        await(vkApi.postComment(post, null, "Nice photos"));
        await(vkApi.postComment(post, replied, "Same here"));
        // Only the two comments just posted are new; the reply is newest, so it comes first.
        List<CommentItem> fresh = await(vkApi.loadFeedComments(post.getId(), post.getUserItem().getUserId(), 18, true));
        assertEquals(2, fresh.size());
        assertEquals("Same here", fresh.get(0).getMessage());
        // The replier is the first word of the replied author's name.
        assertEquals(replied.getUserItem().getName().split(" ")[0], fresh.get(0).getReplier());
        // The signed-in user may remove the comment they posted.
        assertTrue(fresh.get(1).isCanRemove());

        // Deleting both keeps the post's comments as they were for later runs.
        for (CommentItem comment : fresh) await(vkApi.deleteComment(post.getUserItem().getUserId(), comment.getId()));
        vkApi.initCommentsPageToken();
        for (CommentItem comment : await(vkApi.loadFeedComments(post.getId(), post.getUserItem().getUserId(), 18, false))) {
            assertFalse(comment.getMessage().equals("Nice photos") || comment.getMessage().equals("Same here"));
        }
    }

    @Test
    public void searchedGroupIsJoinedAndShowsInMyGroups() throws Exception {
        // Resets search paging so that the query starts from its first page.
        vkApi.initSearchGroupsPage();
        List<SourceItem> found = await(vkApi.getGroupsByQuery(true, "jazz", 24));
        assertEquals(1, found.size());
        assertEquals("Jazz Club", found.get(0).getUserItem().getName());
        // Membership is read first, because earlier runs may have joined the group already.
        boolean member = found.get(0).getSubscribeItem().isSubscribed();

        // subscribe toggles membership and emits true on success.
        assertTrue(await(vkApi.subscribe(found.get(0).getSubscribeItem())));
        vkApi.initSubscriptionsPageToken();
        List<SourceItem> mine = await(vkApi.getSubscriptions(24, true));
        // If the group was not joined, it is now first in the list of my groups; if it was joined,
        // it left and is not first.
        assertEquals(!member, mine.get(0).getUserItem().getName().equals("Jazz Club"));
    }

    @Test(timeout = 60000)
    public void refusedTokenIsDroppedAndItsCallsFail() throws Exception {
        // a sign-in whose token the API doesn't accept
        WebView page = signInPage();
        // A token with zero lifetime that the server refuses, for the same user id as before.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://oauth.vk.com/blank.html#access_token=revoked&expires_in=0&user_id=1001");
        idle();
        // The SDK took the refused token as current.
        assertEquals("revoked", VKAccessToken.currentToken().accessToken);

        try {
            // A failed call surfaces through await as an ExecutionException.
            await(vkApi.deleteComment("-1", "1"));
            fail("deleted with a refused token");
        } catch (ExecutionException expected) {
        }
        // Listing groups with the refused token yields an empty list instead of an error, and the
        // SDK's current token is dropped.
        assertTrue(await(vkApi.getSubscriptions(24, true)).isEmpty());
        assertNull(VKAccessToken.currentToken());
        // a later page that fails ends the loading, and the page is asked for again next time
        FeedDataHolder later = new FeedDataHolder(5);
        // The token is set as if a first page had already been read.
        later.setPageToken("36");
        assertTrue(await(vkApi.getFeed(later, 36)).isEmpty());
        assertEquals("36", later.getPageToken());
    }

    /** The SDK's sign-in activity, started as the app asked, and the page of its sign-in dialog. */
    private WebView signInPage() {
        // Builds the SDK's sign-in activity from the intent the network list started.
        Robolectric.buildActivity(VKServiceActivity.class, login).setup();
        // The view with id copyUrl in the SDK's dialog is the sign-in web view.
        return ShadowDialog.getLatestDialog().findViewById(com.vk.sdk.R.id.copyUrl);
    }

    private FeedItem firstPost() throws Exception {
        return await(vkApi.getFeed(new FeedDataHolder(5), 36)).get(0);
    }

    private static void idle() {
        // Advances the main looper by 100 ms so that posted work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the host's time pass, frame by frame, until the app has done what is awaited. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        HostTime.until(done);
        // Asserts afterwards so that a wait that ends without the condition fails the test here.
        assertTrue(done.getAsBoolean());
    }
}
