package com.soldeno.feedster.ui.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.soldeno.feedster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.ThemeApp_Base));
        EmptyListView emptyView = new EmptyListView(parent.getContext());
        emptyView.setVisibility(View.INVISIBLE);
        parent.addView(emptyView);
        parent.measure(720, 1280);
        parent.layout(0, 0, 720, 1280);

        emptyView.showEmptyWithAnim();
        emptyView.hideEmptyWithAnim();
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            parent.draw(canvas);
        }

        assertEquals(View.INVISIBLE, emptyView.getVisibility());
    }
}
