package com.soldeno.feedster.ui.screens.socials;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.remote.InstagramApiTest;
import com.soldeno.feedster.ui.dialogs.OAuthDialog;
import com.soldeno.feedster.ui.screens.AfterGuideActivity;
import com.soldeno.feedster.ui.screens.auth.InstagramAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstagramCardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** Runs the main looper's tasks one by one (some animations here repeat at once) until done. */
    private static void runUntil(BooleanSupplier done) {
        for (int task = 0; task < 5000 && !done.getAsBoolean(); task++)
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** The Instagram card's "more" button, as the list shows it now (-1 while it has no card there). */
    private static int moreVisibility(RecyclerView cards) {
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(1);
        return card == null ? -1 : card.itemView.findViewById(R.id.ivSocialMore).getVisibility();
    }

    @Test
    public void instagramCardSignsInOnTheServersPage() throws Exception {
        PreferenceManager.getInstance().setFirstSocialAdding(false);
        AfterGuideActivity networks = Robolectric.setupActivity(AfterGuideActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = networks.findViewById(R.id.rvSocials);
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
        runUntil(() -> moreVisibility(cards) == View.VISIBLE);
        assertEquals("1001", SocialsPreferenceManager.getInstance().getInstagramClientId());
        assertEquals(View.VISIBLE, moreVisibility(cards));
    }
}
