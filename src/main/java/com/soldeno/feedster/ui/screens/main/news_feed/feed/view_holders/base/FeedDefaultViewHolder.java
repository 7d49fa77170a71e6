/*
 * Adds card padding handling and shortcuts to the avatar, date and social title views for feed
 * holders built from a BaseDefaultCreator. The creator is kept both here and in the base, which
 * uses it to wire the view-more click.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.FeedBaseViewHolder;
import com.soldeno.feedster.ui.views.AvatarView;
import com.soldeno.feedster.ui.views.feed_items.base.BaseDefaultCreator;
import com.soldeno.feedster.utils.ResourceUtils;

public abstract class FeedDefaultViewHolder extends FeedBaseViewHolder {

    private BaseDefaultCreator baseCreator;

    public FeedDefaultViewHolder(BaseDefaultCreator baseCreator, OnItemClickListener.Default onItemClickListener, boolean isAd) {
        super(baseCreator, onItemClickListener, isAd);
        this.baseCreator = baseCreator;
    }

    /**
     * Moves the bottom padding between the card and an optional extra layout. A visible extra
     * layout sets the card's bottom padding to zero. A hidden one sets it back to
     * feed_padding_bottom. The left, top and right padding are kept. A null layout changes
     * nothing.
     */
    protected void initAdditionalCardPadding(View cardView, View additionalLayout) {
        int paddingStart = cardView.getPaddingLeft();
        int paddingEnd = cardView.getPaddingRight();
        int paddingTop = cardView.getPaddingTop();
        int paddingBottom = cardView.getPaddingBottom();
        if (additionalLayout != null) {
            boolean additionalLayoutIsVisible = additionalLayout.getVisibility() == View.VISIBLE;
            // Both branches check the current bottom padding, so setPadding runs only when the
            // state actually changes.
            if (additionalLayoutIsVisible && paddingBottom != 0)
                cardView.setPadding(paddingStart, paddingTop, paddingEnd, 0);
            else if (!additionalLayoutIsVisible && paddingBottom == 0)
                cardView.setPadding(paddingStart, paddingTop, paddingEnd, ResourceUtils.getPx(R.dimen.feed_padding_bottom));
        }
    }

    public AvatarView getAvatarView() {
        return baseCreator.getAvatarView();
    }

    public AppCompatTextView getTvDate() {
        return baseCreator.getTvDate();
    }

    public AppCompatTextView getTvSocialName() {
        return baseCreator.getTvSocialTitle();
    }

}
