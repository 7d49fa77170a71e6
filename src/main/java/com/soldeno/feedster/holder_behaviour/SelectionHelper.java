package com.soldeno.feedster.holder_behaviour;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes taps and long presses on a holder's item view to every registered HolderClickObserver.
 */
public class SelectionHelper {

    private List<HolderClickObserver> holderClickObservers = new ArrayList<>();

    public void registerHolderClickObserver(HolderClickObserver observer) {
        holderClickObservers.add(observer);
    }

    /**
     * Sets the item view's click and long-click listeners and returns the same holder. A long press
     * counts as handled when any observer handles it.
     */
    public RecyclerView.ViewHolder wrapClickable(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            for (HolderClickObserver observer : holderClickObservers) {
                observer.onHolderClick(holder);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            boolean handled = false;
            for (HolderClickObserver observer : holderClickObservers) {
                handled |= observer.onHolderLongClick(holder);
            }
            return handled;
        });
        return holder;
    }
}
