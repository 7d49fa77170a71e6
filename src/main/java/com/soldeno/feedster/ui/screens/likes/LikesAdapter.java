/*
 * Turns a list of LikeItem into RecyclerView rows, all of one view type. Each item's UserItem is
 * handed, with the network type and Glide RequestManager, to a LikeViewHolder. The list is kept by
 * reference, so whoever changes it must also send the matching notify call.
 */
package com.soldeno.feedster.ui.screens.likes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.LikeItem;
import com.soldeno.feedster.data.model.UserItem;

import java.util.List;

public class LikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type. getItemViewType always returns it, so both switches below always take
     * their single case.
     */
    private final int STANDARD = 0;

    private List<LikeItem> likeItems;

    private int socialType;

    private RequestManager requestManager;

    public LikesAdapter(List<LikeItem> likeItems, int socialType, RequestManager requestManager) {
        this.likeItems = likeItems;
        this.socialType = socialType;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return likeItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any viewType other than STANDARD.
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case STANDARD:
                View vStandard = inflater.inflate(R.layout.item_like, parent, false);
                vh = new LikeViewHolder(vStandard);
                break;
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only the UserItem inside each LikeItem is shown.
        UserItem userItem = likeItems.get(position).getUserItem();

        switch (holder.getItemViewType()) {
            case STANDARD:
                ((LikeViewHolder)holder).bindHolder(userItem, socialType, requestManager);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        return STANDARD;
    }

    /**
     * Ids are positions, so a row's id changes whenever items are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
