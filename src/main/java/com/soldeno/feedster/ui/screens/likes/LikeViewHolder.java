/*
 * Holds the views of one row in the list of users who liked something, and fills them from a
 * UserItem. The avatar first gets the name's initials on the social network's colour, and gets an
 * image URL only when the user has one. The name is always set, and the second line shows the
 * screen name or collapses when that is empty.
 */
package com.soldeno.feedster.ui.screens.likes;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.ui.views.AvatarView;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ViewUtils;

public class LikeViewHolder extends RecyclerView.ViewHolder {

    private AvatarView ivAvatar;
    private AppCompatTextView tvName;
    private AppCompatTextView tvFullName;

    public LikeViewHolder(View itemView) {
        super(itemView);
        ivAvatar = itemView.findViewById(R.id.ivLikeAvatar);
        tvName = itemView.findViewById(R.id.tvLikeName);
        tvFullName = itemView.findViewById(R.id.tvLikeFullName);
    }

    public void bindHolder(UserItem userItem, int socialType, RequestManager requestManager) {

        // Initials and background go on before any image, so a user with no avatar still gets a
        // filled circle in the network's colour.
        getIvAvatar().setInitials(SocialUtils.getNameInitials(userItem.getName()), requestManager);
        getIvAvatar().setBackgroundColor(SocialUtils.getSocialColor(socialType, itemView.getContext()));

        if (userItem.isHasAvatar()) {
            getIvAvatar().setAvatar(userItem.getAvatarUrl(), userItem.getName(), socialType, requestManager);
        }

        ViewUtils.setTextFuture(userItem.getName(), getTvName());

        // Both branches set the visibility because holders are recycled. A row reused from a user
        // who had a screen name would otherwise keep showing that line. GONE also frees its space.
        if (!userItem.getScreenName().isEmpty()) {
            ViewUtils.setTextFuture(userItem.getScreenName(), getTvFullName());
            getTvFullName().setVisibility(View.VISIBLE);
        } else {
            getTvFullName().setVisibility(View.GONE);
        }

    }

    public AvatarView getIvAvatar() {
        return ivAvatar;
    }

    public AppCompatTextView getTvName() {
        return tvName;
    }

    public AppCompatTextView getTvFullName() {
        return tvFullName;
    }

}
