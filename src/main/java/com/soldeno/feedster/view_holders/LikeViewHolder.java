/*
 * Holds the avatar, name and full-name views of one like row. They are looked up once from the row
 * view in the constructor, so binding code reaches them through the getters without further
 * lookups.
 */
package com.soldeno.feedster.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.views.AvatarView;

public class LikeViewHolder extends RecyclerView.ViewHolder {

    private AvatarView ivAvatar;
    private TextView tvName, tvFullName;

    public LikeViewHolder(View likeItem) {
        super(likeItem);
        ivAvatar = likeItem.findViewById(R.id.ivLikeAvatar);
        tvName = likeItem.findViewById(R.id.tvLikeName);
        tvFullName = likeItem.findViewById(R.id.tvLikeFullName);
    }

    public AvatarView getIvAvatar() {
        return ivAvatar;
    }

    public TextView getTvName() {
        return tvName;
    }

    public TextView getTvFullName() {
        return tvFullName;
    }
}
