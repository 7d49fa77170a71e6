/*
 * Binds Feedly feed items into a row from a Feedly view builder. Each row gets the avatar or
 * initials, name and date, a title sized from the text-size preference, an optional short message,
 * an attachments grid and the action panel. The attachment listener is set once in the constructor
 * when one is given. bindHolder runs for each item and switches every optional view between
 * VISIBLE and GONE. updateInfo refreshes just the action panel, and viewRecycled releases grid and
 * avatar images through the Glide request manager.
 */
package com.soldeno.feedster.view_holders.feed.feedly;

import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.view_holders.feed.FeedBaseViewHolder;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.FeedlyActionPanelView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.FeedlyCreator;

public class FeedlyViewHolder extends FeedBaseViewHolder {

    private FeedlyCreator feedlyCreator;

    public FeedlyViewHolder(FeedlyCreator feedlyItem, OnItemClickListener moreClick, IAttachmentsView iAttachments) {
        super(feedlyItem, moreClick, false);
        feedlyCreator = feedlyItem;
        if (iAttachments != null) {
            feedlyCreator.getGlAttachments().setOnAttachmentClickListener(iAttachments);
        }
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, RequestManager manager) {
        if (getAvatarView() != null) {
            if (feedItem.getUserItem().isHasAvatar()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), manager);
            } else {
                getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), manager);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), itemView.getContext()));
            }
        }
        getTvName().setText(feedItem.getUserItem().getName());
        getTvDate().setText(feedItem.getDate());
        if (!feedItem.getTitle().isEmpty()) {
            // The title size in dip is the preference size, plus 2 on the non-light grid. For
            // example, a preference of 14 gives 16 there and 14 elsewhere.
            getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP, PreferenceManager.getInstance().getTextSize() +
                    (getFeedlyCreator().isNonLightGrid() ? 2 : 0));
            getTvTitle().setText(feedItem.getTitle());
            if (getTvTitle().getVisibility() == View.GONE) {
                getTvTitle().setVisibility(View.VISIBLE);
            }
        } else {
            if (getTvTitle().getVisibility() == View.VISIBLE) {
                getTvTitle().setVisibility(View.GONE);
            }
        }
        // The message view is null-checked, so layouts without one still bind. A null short
        // message hides it, while an empty string is still set and the view shown.
        if (getTvMessage() != null) {
            if (feedItem.getShortMessage() != null) {
                getTvMessage().setText(feedItem.getShortMessage(), PreferenceManager.getInstance().getTextSize(), true, true, false);
                if (getTvMessage().getVisibility() == View.GONE) {
                    getTvMessage().setVisibility(View.VISIBLE);
                }
            } else if (getTvMessage().getVisibility() == View.VISIBLE) {
                getTvMessage().setVisibility(View.GONE);
            }
        }
        if (feedItem.getAttachments().size() > 0) {
            // The third flag is true exactly when there is no short message. For example, an item
            // with an image and no short message passes true.
            getGlAttachments().addAttachments(feedItem.getAttachments(), true,
                    feedItem.getShortMessage() == null, position, false, manager);
            if (getGlAttachments().getVisibility() == View.GONE) {
                getGlAttachments().setVisibility(View.VISIBLE);
            }
        } else {
            if (getGlAttachments().getVisibility() == View.VISIBLE) {
                getGlAttachments().setVisibility(View.GONE);
            }
        }
        if (getActionPanelView() != null) {
            // The divider shows only when the item has no attachments.
            getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void updateInfo(FeedItem feedItem) {
        if (getActionPanelView() != null) {
            getActionPanelView().setInfo(feedItem);
        }
    }

    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager manager) {
        // Clearing happens only for items with attachments. The avatar is cleared inside that same
        // check, so nothing is released for an item without attachments.
        if (feedItem.getAttachments().size() > 0) {
            if (getAvatarView() != null) {
                getAvatarView().clearImage(manager);
            }
            getGlAttachments().getAttachmentsGridLayout().clearImages(manager);
        }
    }

    public TextView getTvName() {
        return feedlyCreator.getTvName();
    }

    public TextView getTvTitle() {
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

    /**
     * Exposes the builder itself, which bindHolder uses to check for the non-light grid layout.
     */
    public FeedlyCreator getFeedlyCreator() {
        return feedlyCreator;
    }
}
