/*
 * Binds a feed item into views held by a FeedlyCreator: avatar or initials, name, date, title,
 * short message, attachment grid and action panel. The image flag switches the layout. When it is
 * true, the message and attachments are left untouched, the title gets the largest text offset and
 * the action panel divider is hidden. Each visibility change happens only when the view's current
 * state differs. updateInfo refreshes only the action panel, and viewRecycled releases Glide
 * images.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.feedly;

import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.FeedDefaultViewHolder;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.FeedlyActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.FeedlyCreator;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ViewUtils;

public class FeedlyViewHolder extends FeedDefaultViewHolder {
    private FeedlyCreator feedlyCreator;

    public FeedlyViewHolder(FeedlyCreator creator, OnItemClickListener.Default listener, IAttachmentsView attachmentsView) {
        super(creator, listener, false);
        feedlyCreator = creator;
        // The attachment click listener is installed only when a callback is given. Without one,
        // the grid keeps whatever listener it already had.
        if (attachmentsView != null) {
            this.feedlyCreator.getGlAttachments().setOnAttachmentClickListener(attachmentsView);
        }
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, boolean image, RequestManager glide) {
        String name = feedItem.getUserItem().getName();
        int type = feedItem.getSocialType();
        if (getAvatarView() != null) {
            // When the user has an avatar, it is loaded from its URL. Otherwise the view shows the
            // name's initials on a background colour chosen from the social type.
            if (feedItem.getUserItem().isHasAvatar()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), name, type, glide);
            } else {
                getAvatarView().setInitials(SocialUtils.getNameInitials(name), glide);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(type, itemView.getContext()));
            }
        }
        ViewUtils.setTextFuture(feedItem.getUserItem().getName(), getTvName());
        ViewUtils.setTextFuture(feedItem.getDate(), getTvDate());
        if (!feedItem.getTitle().isEmpty()) {
            // The title size is the preference text size plus an offset: 6 in image mode, 2 for a
            // non-light grid, and 0 otherwise. For example, a preference of 14 with image false
            // and a non-light grid gives 16 sp. In image mode with the same preference it gives 20
            // sp.
            int textSize = (image ? 6 : (getFeedlyCreator().isNonLightGrid() ? 2 : 0)) + PreferenceManager.getInstance().getTextSize();
            getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            getTvTitle().setText(feedItem.getTitle());
            ViewUtils.setTextFuture(feedItem.getTitle(), getTvTitle());
            // Visibility is written only when it differs from the current state, since the holder
            // may arrive from a previous bind with the title either shown or hidden.
            if (getTvTitle().getVisibility() == View.GONE)
                getTvTitle().setVisibility(View.VISIBLE);
        } else {
            if (getTvTitle().getVisibility() == View.VISIBLE)
                getTvTitle().setVisibility(View.GONE);
        }

        // In image mode the message view is not touched at all.
        if (!image && getTvMessage() != null) {
            // A null or empty short message hides the view. Any other value is shown using the
            // preference text size.
            if (feedItem.getShortMessage() != null && feedItem.getShortMessage().length() > 0) {
                getTvMessage().setText(feedItem.getShortMessage(), PreferenceManager.getInstance().getTextSize(), true, false);
                if (getTvMessage().getVisibility() == View.GONE)
                    getTvMessage().setVisibility(View.VISIBLE);
            } else {
                if (getTvMessage().getVisibility() == View.VISIBLE)
                    getTvMessage().setVisibility(View.GONE);
            }
        }

        if (!image) {
            if (feedItem.getAttachments().size() > 0) {
                // The flag is true only for two or more attachments. One attachment gives false,
                // and three give true.
                boolean oneIsEnough = feedItem.getAttachments().size() > 1;
                // The third argument is true only when the short message is null. An empty string
                // passes false.
                getGlAttachments().addAttachments(feedItem.getAttachments(), true, feedItem.getShortMessage() == null,
                        position, false, oneIsEnough, glide);
                if (getGlAttachments().getVisibility() == View.GONE)
                    getGlAttachments().setVisibility(View.VISIBLE);
            } else {
                if (getGlAttachments().getVisibility() == View.VISIBLE)
                    getGlAttachments().setVisibility(View.GONE);
            }
        }
        // In image mode the divider is always hidden. Otherwise it shows only when the item has no
        // attachments.
        if (getActionPanelView() != null) {
            if (image)
                getActionPanelView().setDividerVisibility(false);
            else
                getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void updateInfo(FeedItem post) {
        if (getActionPanelView() != null) {
            getActionPanelView().setInfo(post);
        }
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager glide) {
        // Images are released only when the item has attachments. For an item with none, even the
        // avatar is left as it is.
        if (feedItem.getAttachments().size() > 0) {
            if (getAvatarView() != null) {
                getAvatarView().clearImage(glide);
            }
            getGlAttachments().getAttachmentsGridLayout().clearImages(glide);
        }
    }

    public AppCompatTextView getTvName() {
        return feedlyCreator.getTvName();
    }

    public AppCompatTextView getTvTitle() {
        return feedlyCreator.getTvTitle();
    }

    public ExpandableTextView getTvMessage() {
        return feedlyCreator.getTvMessage();
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return feedlyCreator.getGlAttachments();
    }

    public FeedlyActionPanelView getActionPanelView() {
        return feedlyCreator.getActionPanelView();
    }

    public WebView getWebView() {
        return feedlyCreator.getWebView();
    }

    public FeedlyCreator getFeedlyCreator() {
        return feedlyCreator;
    }
}
