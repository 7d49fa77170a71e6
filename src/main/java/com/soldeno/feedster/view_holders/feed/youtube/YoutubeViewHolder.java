/*
 * Holds one YouTube video card whose views all come from a YoutubeCreator. The constructor wires
 * click callbacks once, then bindHolder fills the avatar, name, date, video preview, title and
 * action panel from a FeedItem for each position. updateInfo refreshes only the action panel.
 * viewRecycled clears the avatar and preview loads on the same Glide RequestManager, so a reused
 * holder does not keep the old images. The avatar and action panel may be absent, so every use
 * checks them for null.
 */
package com.soldeno.feedster.view_holders.feed.youtube;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.view_holders.feed.FeedBaseViewHolder;
import com.soldeno.feedster.views.AttachmentSizeHelper;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.FacebookActionPanelView;
import com.soldeno.feedster.views.PlayImageView;
import com.soldeno.feedster.views.YouTubeActionPanelView;
import com.soldeno.feedster.views.YouTubeSubscribeButton;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.YoutubeCreator;

public class YoutubeViewHolder extends FeedBaseViewHolder {

    private YoutubeCreator youtubeCreator;

    public YoutubeViewHolder(YoutubeCreator youtubeItem, OnItemClickListener moreClick, IAttachmentsView iAttachments,
                             FacebookActionPanelView.IComment iComment, YouTubeSubscribeButton.ISubscribe iSubscribe) {
        super(youtubeItem, moreClick, false);

        this.youtubeCreator = youtubeItem;

        youtubeCreator.getPlayImageView().setIAttachments(iAttachments);

        // Subscribe clicks are wired only when a callback exists; the listener passes the button
        // itself and the position read at click time.
        if(iSubscribe != null)
            youtubeCreator.getSubscribeButton().setOnSubscribeClickListener(v -> iSubscribe.subscribeClicked(youtubeCreator.getSubscribeButton(), getLayoutPosition()));

        // The action panel can be missing from the creator, so the comment listener is attached
        // only when both the panel and the callback are present.
        if(iComment != null && youtubeCreator.getActionPanelView() != null)
            youtubeCreator.getActionPanelView().setOnCommentClickListener(v -> iComment.commentsClicked(getLayoutPosition()));
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, RequestManager requestManager) {

        if(getAvatarView() != null)
            getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);

        getTvName().setText(feedItem.getUserItem().getName());
        getTvDate().setText(feedItem.getDate());

        // Only the first attachment is shown, so the item is expected to carry at least one; it is
        // sized as BIG_SIZE with a count of 1 and attachment index 0.
        getPlayImageView().initVideo((AttachmentItem)feedItem.getAttachments().get(0), requestManager, position,
                AttachmentSizeHelper.BIG_SIZE, 1, 0, false);

        if(!feedItem.getTitle().isEmpty()) {
            // Title size follows the user's text-size preference, two sp larger on a non-light
            // grid; for example, a preference of 14 gives 16 sp there and 14 sp elsewhere.
            getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    PreferenceManager.getInstance().getTextSize() + (getYoutubeCreator().isNonLightGrid() ? 2 : 0)); //larger title on non-light grid
            getTvTitle().setText(feedItem.getTitle());

            // Visibility changes only when it differs, so a recycled holder whose title was hidden
            // for an earlier empty title shows it again.
            if(getTvTitle().getVisibility() == View.GONE)
                getTvTitle().setVisibility(View.VISIBLE);
        }
        else if(getTvTitle().getVisibility() == View.VISIBLE)
            getTvTitle().setVisibility(View.GONE);

        if(getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    //refresh action panel info of the video item
    @Override
    public void updateInfo(FeedItem feedItem) {
        if(getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    /**
     * Both image loads are cleared on recycle; text views are left as they are because the next
     * bind overwrites them.
     */
    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
        if(getAvatarView() != null)
            getAvatarView().clearImage(requestManager);

        getPlayImageView().clearImage(requestManager);
    }

    public TextView getTvName() {
        return youtubeCreator.getTvName();
    }

    public PlayImageView getPlayImageView() {
        return youtubeCreator.getPlayImageView();
    }

    public TextView getTvTitle() {
        return youtubeCreator.getTvTitle();
    }

    public ExpandableTextView getTvMessage() {
        return youtubeCreator.getTvMessage();
    }

    public YouTubeSubscribeButton getSubscribeButton() { return youtubeCreator.getSubscribeButton(); }

    public YouTubeActionPanelView getActionPanelView() {
        return youtubeCreator.getActionPanelView();
    }

    public YoutubeCreator getYoutubeCreator() {
        return youtubeCreator;
    }
}
