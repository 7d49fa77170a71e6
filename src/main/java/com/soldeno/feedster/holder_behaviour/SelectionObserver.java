/*
 * Told when selection mode toggles and when one holder's selection changes.
 */
package com.soldeno.feedster.holder_behaviour;

import androidx.recyclerview.widget.RecyclerView;

public interface SelectionObserver {
    void onSelectableChanged(boolean selectable);

    void onSelectedChanged(RecyclerView.ViewHolder holder, boolean selected);
}
