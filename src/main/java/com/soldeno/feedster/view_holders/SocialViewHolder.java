/*
 * Caches the label, icon, more icon, title and description views of a social source row and wires
 * two clicks. The more icon reports the row's position to an OnItemClickListener, and the button
 * hands this holder to a HolderClickObserver.
 */
package com.soldeno.feedster.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;

public class SocialViewHolder extends RecyclerView.ViewHolder {

    private TextView tvLabel, tvTitle, tvDescr;
    private ImageView ivIcon, ivMore;

    public SocialViewHolder(View socialItem, HolderClickObserver holderClickObserver, OnItemClickListener moreListener) {
        super(socialItem);
        tvLabel = socialItem.findViewById(R.id.tvLabel);
        ivIcon = socialItem.findViewById(R.id.ivSocialIcon);
        ivMore = socialItem.findViewById(R.id.ivSocialMore);
        // getLayoutPosition is read at click time, so the reported position follows the row after
        // list changes rather than the position at creation.
        ivMore.setOnClickListener(view -> moreListener.onItemClick(getLayoutPosition(), view));
        tvTitle = socialItem.findViewById(R.id.tvSocialTitle);
        tvDescr = socialItem.findViewById(R.id.tvSocialDescr);

        Button btnSocial = socialItem.findViewById(R.id.btnSocial);
        // Passes the holder itself, so the observer can read its position or views when the button
        // is tapped.
        btnSocial.setOnClickListener((View view) -> holderClickObserver.onHolderClick(this));
    }

    public TextView getTvLabel() {
        return tvLabel;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public ImageView getIvMore() {
        return ivMore;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvDescr() {
        return tvDescr;
    }
}
