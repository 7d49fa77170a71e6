/*
 * Binds the shared header of a bookmark row: a title, an author name with a small per-network
 * icon, and a bookmark icon whose taps go to a listener. Subclasses call super.bindHolder first
 * and then fill their own media view, and release that media in viewRecycled. Every view is read
 * from the creator object given to the constructor, which also supplies the row's root view.
 */
package com.soldeno.feedster.ui.screens.main.bookmarks.view_holders;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.bookmark_items.BaseBookmarkCreator;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

public abstract class BookmarkBaseViewHolder extends RecyclerView.ViewHolder {

    private BaseBookmarkCreator baseCreator;

    public BookmarkBaseViewHolder(BaseBookmarkCreator base, OnItemClickListener.Default listener) {
        // The creator's base view becomes itemView, so the creator must have built its layout
        // before this call.
        super(base.getBaseView());

        baseCreator = base;

        // With a null listener the bookmark icon gets no click handler at all.
        if (listener != null)
            baseCreator.getIvBookmark().setOnClickListener(v -> {
                // getLayoutPosition is read at tap time, so the reported position follows the
                // row's current place in the list.
                listener.onItemClick(getLayoutPosition(), v);
            });
    }

    public void bindHolder(FeedItem item, RequestManager requestManager, int pos) {
        String title = FeedHelper.parseTitle(item);
        // An empty title falls back to the parent post's title; if that is empty too, the title
        // view is hidden.
        if (title.isEmpty())
            title = FeedHelper.parseTitle(item.getParentPostItem());
        if (!title.isEmpty()) {
            // The title is drawn one step above the user's preferred text size, so a preference of
            // 14 gives 15.
            getTvTitle()
                    .setText(
                            title,
                            PreferenceManager.getInstance().getTextSize() + 1,
                            true,
                            false
                    );
            // Rows are reused, so a title hidden for an earlier item has to be shown again here.
            if (getTvTitle().getVisibility() == View.GONE)
                getTvTitle().setVisibility(View.VISIBLE);
        } else {
            if (getTvTitle().getVisibility() == View.VISIBLE)
                getTvTitle().setVisibility(View.GONE);
        }
        ViewUtils.setTextFuture(FeedHelper.getName(item, true), getTvName());
        // In an Arabic UI the network icon goes on the right of the name, otherwise on the left.
        if (Utils.isArabicUi())
            getTvName().setCompoundDrawablesWithIntrinsicBounds(null, null,
                    SocialResources.getSocialTinyBookmarkIcon(item.getSocialType(),
                            itemView.getContext()), null);
        else
            getTvName().setCompoundDrawablesWithIntrinsicBounds(SocialResources
                            .getSocialTinyBookmarkIcon(item.getSocialType(), itemView.getContext()),
                    null, null, null);
    }

    public ExpandableTextView getTvTitle() {
        return baseCreator.getTvTitle();
    }

    public AppCompatTextView getTvName() {
        return baseCreator.getTvName();
    }

    public abstract void viewRecycled(FeedItem item, RequestManager requestManager);
}
