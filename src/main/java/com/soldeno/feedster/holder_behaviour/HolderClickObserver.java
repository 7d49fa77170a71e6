/*
 * Receives holder clicks and long clicks; long clicks return a boolean.
 */
package com.soldeno.feedster.holder_behaviour;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderClickObserver {
    void onHolderClick(RecyclerView.ViewHolder holder);

    boolean onHolderLongClick(RecyclerView.ViewHolder holder);
}
