package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.PlayerSelector;

/**
 * Stand-in for Toro's player list (im.ene.toro.widget.Container, Toro 3.6): a plain RecyclerView.
 * No video renderer is served, so it starts no player of its own.
 */
public class Container extends RecyclerView {

    public Container(@NonNull Context context) {
        super(context);
    }

    public Container(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The container starts no player, so it never asks the selector.
     */
    public void setPlayerSelector(@Nullable PlayerSelector playerSelector) {
    }
}
