package com.soldeno.feedster.ui.screens.socials;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.remote.InstagramApiTest;
import com.soldeno.feedster.ui.dialogs.OAuthDialog;
import com.soldeno.feedster.ui.screens.AfterGuideActivity;
import com.soldeno.feedster.ui.screens.auth.InstagramAuth;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static com.soldeno.feedster.HostTime.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialCardsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** Runs the main looper's tasks one by one (some animations here repeat at once) until done,
     * for ten seconds at most. */
    private static void runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** A card's "more" button, as the list shows it now (-1 while it has no card there). */
    private static int moreVisibility(RecyclerView cards, int position) {
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(position);
        return card == null ? -1 : card.itemView.findViewById(R.id.ivSocialMore).getVisibility();
    }

    @Test
    public void instagramCardSignsInOnTheServersPage() throws Exception {
        PreferenceManager.getInstance().setFirstSocialAdding(false);
        AfterGuideActivity networks = Robolectric.setupActivity(AfterGuideActivity.class);
        RecyclerView cards = networks.findViewById(R.id.rvSocials);
        // the cards show once the app has read, on its io thread, which networks are added
        until(() -> cards.findViewHolderForAdapterPosition(1) != null);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flAddBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InstagramAuth auth = null;
        for (Fragment fragment : networks.getSupportFragmentManager().getFragments())
            if (fragment instanceof InstagramAuth) auth = (InstagramAuth) fragment;
        OAuthDialog dialog = (OAuthDialog) auth.getChildFragmentManager().findFragmentByTag("Auth");
        WebView webView = dialog.getView().findViewById(R.id.webView);
        // The host's page engine loads the sign-in page and asks the dialog's client about its redirect.
        String frontPage = InstagramApiTest.loadPage(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, frontPage);
        runUntil(() -> moreVisibility(cards, 1) == View.VISIBLE);
        assertEquals("1001", SocialsPreferenceManager.getInstance().getInstagramClientId());
        assertEquals(View.VISIBLE, moreVisibility(cards, 1));
    }

    @Test
    public void screenTurnedOverTheFirstAddingNoticeStartsOneSignInWhenItCloses() throws Exception {
        // a fresh start, with Instagram neither added nor signed in: the socials manager that an
        // earlier test set up outlives its screens
        PreferenceManager.getInstance().setFirstSocialAdding(true);
        SocialsPreferenceManager.getInstance().setSocialAdded(1, false);
        SocialsPreferenceManager.getInstance().setSocialAuthorized(1, false);
        SocialsManager.destroy();
        ActivityController<AfterGuideActivity> screen = Robolectric.buildActivity(AfterGuideActivity.class).setup();
        RecyclerView cards = screen.get().findViewById(R.id.rvSocials);
        until(() -> cards.findViewHolderForAdapterPosition(1) != null);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flAddBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the notice shows when the screen turns: no sign-in starts until the user closes it
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, instagramSignIns(screen.get()));
        Fragment socials = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((DialogFragment) socials.getChildFragmentManager().findFragmentByTag("ConfidentialDialog")).getDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, instagramSignIns(screen.get()));
    }

    private static int instagramSignIns(AfterGuideActivity networks) {
        int count = 0;
        for (Fragment fragment : networks.getSupportFragmentManager().getFragments())
            if (fragment instanceof InstagramAuth) count++;
        return count;
    }

    @Test
    public void twitterCardSignsInAndItsMenuSignsOut() throws Exception {
        PreferenceManager.getInstance().setFirstSocialAdding(false);
        AfterGuideActivity networks = Robolectric.setupActivity(AfterGuideActivity.class);
        RecyclerView cards = networks.findViewById(R.id.rvSocials);
        // the cards show once the app has read, on its io thread, which networks are added
        until(() -> cards.findViewHolderForAdapterPosition(2) != null);
        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.flAddBackground).performClick();
        // TwitterAuth signs in through the server's OAuth steps on its own thread
        runUntil(() -> moreVisibility(cards, 2) == View.VISIBLE);
        assertEquals(1000, TwitterCore.getInstance().getSessionManager().getActiveSession().getUserId());
        assertEquals(View.VISIBLE, moreVisibility(cards, 2));

        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivSocialMore).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the card's menu (appcompat's PopupMenu) shows its items in a popup window's list
        ListView more = (ListView) shadowOf(networks.getApplication()).getLatestPopupWindow().getContentView();
        MenuBuilder menu = ((MenuAdapter) more.getAdapter()).getAdapterMenu();
        menu.performIdentifierAction(R.id.action_clear, 0);
        runUntil(() -> moreVisibility(cards, 2) == View.GONE);
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertEquals(View.GONE, moreVisibility(cards, 2));
    }

    @Test
    public void unpaidTapOnLockedFeedTypeSavesNothing() throws Exception {
        // Instagram added at an earlier start; its Recommended feed type is locked for the unpaid user
        PreferenceManager.getInstance().setFirstSocialAdding(false);
        SocialsPreferenceManager.getInstance().setSocialAdded(1, true);
        SocialsPreferenceManager.getInstance().setSocialAuthorized(1, true);
        AfterGuideActivity networks = Robolectric.setupActivity(AfterGuideActivity.class);
        RecyclerView cards = networks.findViewById(R.id.rvSocials);
        // the cards show once the app has read, on its io thread, which networks are added
        until(() -> cards.findViewHolderForAdapterPosition(1) != null);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivSocialMore).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        ListView more = (ListView) shadowOf(networks.getApplication()).getLatestPopupWindow().getContentView();
        ((MenuAdapter) more.getAdapter()).getAdapterMenu().performIdentifierAction(R.id.feed_type, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // a finger's tap on the locked row's name, as the touch screen sends it to the dialog's window
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View name = dialog.getListView().getChildAt(1).findViewById(R.id.tvName);
        Rect visible = new Rect();
        name.getGlobalVisibleRect(visible);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            name.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, action, visible.exactCenterX(), visible.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, SocialsPreferenceManager.getInstance().getInstagramFeedType());
    }
}
