package com.soldeno.feedster.ui.base;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for data-bound rows: each holder gets items[position] as its model. Subclasses
 * create the holders.
 */
public abstract class BaseRecyclerAdapter<T, B extends ViewDataBinding>
        extends RecyclerView.Adapter<BaseViewHolder<T, B>> {

    protected List<T> items = new ArrayList<>();

    /**
     * The caller's list is kept by reference, so a later notifyItemChanged shows its changes.
     */
    public void refreshList(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T, B> holder, int position) {
        holder.setModel(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
