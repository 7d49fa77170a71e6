/*
 * Checks that BaseActivity shows the no-internet snackbar when a connectivity broadcast reports no
 * active network, and hides it again after a broadcast with the network back.
 */
package com.soldeno.feedster.ui.screens.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void offlineShowsNoticeAndOnlineHidesIt() {
        // a fresh start: the socials manager that an earlier test set up outlives its screens
        SocialsManager.destroy();
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later as the online state.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();

        // A null active network is how the shadow reports that no network is up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the broadcast and the snackbar's appearance 600 ms on the main looper before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView notice = main.findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.no_internet_title), notice.getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two seconds let the snackbar's dismissal finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(notice.isShown());
    }
}
