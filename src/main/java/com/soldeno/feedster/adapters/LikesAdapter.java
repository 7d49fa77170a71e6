/*
 * Lists the users behind a set of likes, one row per LikeItem, all using a single layout. Each row
 * shows the user's initials on the network colour chosen by socialType. It then loads the real
 * avatar through the Glide RequestManager when the user has one. The screen name is shown only
 * when it is non-empty. The list passed in is stored by reference, so changes made to it elsewhere
 * must be followed by notify calls.
 */
package com.soldeno.feedster.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.LikeItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.view_holders.LikeViewHolder;

import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type; getItemViewType always returns it.
     */
    private final int STANDARD = 0;

    private ArrayList<LikeItem> likeItems;
    private int socialType;

    private RequestManager requestManager;

    public LikesAdapter(ArrayList<LikeItem> likeItems,
                        int socialType,
                        RequestManager requestManager) {
        this.likeItems = likeItems;
        this.socialType = socialType;
        this.requestManager = requestManager;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return likeItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return STANDARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {

            case STANDARD:
                view = inflater.inflate(R.layout.item_like, parent, false);
                holder = new LikeViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is used directly as a list index.
        LikeItem item = likeItems.get(position);
        UserItem userItem = item.getUserItem();

        switch (holder.getItemViewType()) {

            case STANDARD:
                LikeViewHolder likeViewHolder = (LikeViewHolder) holder;

                // Initials and the network background colour are set first as a fallback, and
                // setAvatar is called afterwards only for users that have an avatar.
                likeViewHolder.getIvAvatar().setInitials(SocialUtils
                        .getNameInitials(userItem.getName()), requestManager);
                likeViewHolder.getIvAvatar()
                        .setBackgroundColor(SocialUtils.getSocialColor(socialType,
                                holder.itemView.getContext()));
                if(userItem.isHasAvatar())
                    likeViewHolder.getIvAvatar().setAvatar(userItem.getAvatarUrl(), requestManager);
                likeViewHolder.getTvName().setText(userItem.getName());
                // getScreenName must not be null, or isEmpty throws. Both branches set visibility
                // because a reused holder keeps the previous row's state.
                if(!userItem.getScreenName().isEmpty()) {
                    likeViewHolder.getTvFullName().setText(userItem.getScreenName());
                    likeViewHolder.getTvFullName().setVisibility(View.VISIBLE);
                }
                else likeViewHolder.getTvFullName().setVisibility(View.GONE);
                break;
        }
    }

}
