package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

/**
 * Stand-in for Toro's helpers (im.ene.toro.ToroUtil, Toro 3.6).
 */
public class ToroUtil {

    /**
     * The part of the player's view that is on screen, from 0 to 1. The visible rect is clipped
     * by every ancestor of the view, the container among them.
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent container) {
        View view = player.getPlayerView();
        Rect visible = new Rect();
        float area = view.getWidth() * view.getHeight();
        if (area == 0 || !view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        return visible.width() * visible.height() / area;
    }
}
