package com.soldeno.feedster.ui.screens.settings;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.screens.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void unpaidRestoreAndBuyKeepPremiumClosed() {
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        main.findViewById(R.id.action_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.btnRestore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_prem_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.btnBuy).performClick();
        main.findViewById(R.id.themePurple).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PreferenceManager.getInstance().isProUser());
        assertEquals(0, PreferenceManager.getInstance().getCurrentTheme());
        assertEquals(0.6f, main.findViewById(R.id.llPremThemes).getAlpha(), 0);
    }

    @Test
    public void bugReportOpensEmail() {
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        main.findViewById(R.id.action_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.llSupportBug).performClick();

        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
    }
}
