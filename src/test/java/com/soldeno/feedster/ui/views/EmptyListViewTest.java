package com.soldeno.feedster.ui.views;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.soldeno.feedster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmptyListViewTest {

    /** A list that fills while the empty view still fades in (sources from a fast server) hides it. */
    @Test
    public void hideDuringShowLeavesItHidden() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        EmptyListView emptyView = new EmptyListView(new ContextThemeWrapper(screen, R.style.ThemeApp_Base));
        emptyView.setVisibility(View.INVISIBLE);
        screen.setContentView(emptyView);
        shadowOf(Looper.getMainLooper()).idle();

        emptyView.showEmptyWithAnim();
        emptyView.hideEmptyWithAnim();
        // The window draws its frames, as the phone does, which run the fades to their end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.INVISIBLE, emptyView.getVisibility());
    }
}
