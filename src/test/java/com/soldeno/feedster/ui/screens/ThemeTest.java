package com.soldeno.feedster.ui.screens;

import android.os.Looper;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.ui.screens.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void darkThemeRecreatesBaseInIt() {
        // a fresh start: the socials manager that an earlier test set up outlives its screens
        SocialsManager.destroy();
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity main = controller.get();
        main.findViewById(R.id.action_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.themeDark).performClick();
        // The reveal over the old screen ends before the activity is recreated
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNotSame(main, controller.get());
        assertEquals(R.style.ThemeApp_Base_Dark, (int) shadowOf(controller.get()).callGetThemeResId());
    }
}
