/*
 * Robolectric tests of what the main screen does when it starts. The first test checks that a
 * start posts a notification titled with the changes-list dialog's title. It then restarts the
 * screen with the intent saved in that notification's tap action and expects a dialog showing the
 * `R.string.ver_2_0` text. The second test stores a rate delay of three days before starting the
 * screen. It expects the rate panel to show, its positive button to start a store-page intent, and
 * the rate preference to be switched off. Clearing the socials manager before each test keeps the
 * tests from depending on each other's order.
 */
package com.soldeno.feedster.ui.screens.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.screens.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Before
    public void freshStart() {
        // the socials manager that an earlier test set up outlives its screens
        SocialsManager.destroy();
    }

    @Test
    public void whatsNewNotificationOpensChangesDialog() {
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        // Runs the work queued on the main looper during setup, so anything the screen posted
        // there has happened before the notification list is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first active notification; if none was posted the array is empty and the test
        // fails here with an index error, not at the assertion.
        StatusBarNotification note = notifications.getActiveNotifications()[0];
        // "android.title" is the extras key the platform uses for a notification's title.
        assertEquals(main.getString(R.string.main_changes_list_dialog_title),
                note.getNotification().extras.getCharSequence("android.title").toString());

        // A tap on the notification starts the screens anew with its intent
        Intent tapped = shadowOf(note.getNotification().contentIntent).getSavedIntent();
        // A second screen instance is built; the dialog checked below is the latest one shown by
        // any instance.
        Robolectric.buildActivity(BaseActivity.class, tapped).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(main.getString(R.string.ver_2_0),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void ratePanelAfterThreeDaysOpensStore() {
        // Stored before the screen is set up, so the value is already in place when the screen
        // starts.
        PreferenceManager.getInstance().setRateDelayDaysCount(3);
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(main.getString(R.string.feed_rate_title), ((TextView) main.findViewById(R.id.tvInfoTitle)).getText().toString());
        main.findViewById(R.id.btnInfoPositive).performClick();

        // The next recorded start is taken and removed from the shadow's queue; its data must be
        // the store URI built from this app's package name.
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(false, PreferenceManager.getInstance().isNeedShowRate());
    }
}
