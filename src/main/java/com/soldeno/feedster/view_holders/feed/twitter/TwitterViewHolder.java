/*
 * Fills a Twitter feed card from a FeedItem; every child view belongs to the TwitterCreator passed
 * in, and the getters at the end just forward to it. The constructor wires attachment and comment
 * clicks once, so bindHolder only sets content: avatar, header, date, message, quoted parent post,
 * attachments grid and action panel. updateInfo refreshes only the action panel, and viewRecycled
 * releases Glide images under the same conditions bindHolder used to load them.
 */
package com.soldeno.feedster.view_holders.feed.twitter;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.view_holders.feed.FeedBaseViewHolder;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.FacebookActionPanelView;
import com.soldeno.feedster.views.TweetHeaderView;
import com.soldeno.feedster.views.TwitterActionPanelView;
import com.soldeno.feedster.views.TwitterParentPostView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.TwitterCreator;

public class TwitterViewHolder extends FeedBaseViewHolder {

    private TwitterCreator twitterCreator;

    public TwitterViewHolder(TwitterCreator twitterItem, OnItemClickListener moreClick,
                             IAttachmentsView iAttachmentsView, FacebookActionPanelView.IComment commentsClick) {
        super(twitterItem, moreClick, false);

        twitterCreator = twitterItem;

        // The listener goes on the creator's view, so it stays with the card across rebinds and
        // bindHolder never has to set it again.
        twitterCreator.getGlAttachments().setOnAttachmentClickListener(iAttachmentsView);

        // The action panel may be null, which is why this line and later code check it before use.
        // The comment callback reads the layout position at click time.
        if (commentsClick != null && twitterCreator.getActionPanelView() != null)
            twitterCreator.getActionPanelView().setOnCommentClickListener(v -> commentsClick.commentsClicked(getLayoutPosition()));
    }

    @Override
    public void bindHolder(int position, FeedItem feedItem, RequestManager requestManager) {

        //Avatar
        if (getAvatarView() != null) {
            // An image is loaded when the user is flagged as having an avatar or has a non-empty
            // URL. Otherwise the name's initials are drawn on the network's colour; for example,
            // hasAvatar false with an empty URL takes the initials branch. The URL must not be
            // null, since isEmpty is called on it.
            if (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty()) {
                getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
            } else {
                getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
                getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), itemView.getContext()));
            }
        }

        //Header & datetime
        getTweetHeaderView().setName(feedItem.getUserItem().getName());
        getTweetHeaderView().setScreenName(feedItem.getUserItem().getScreenName());
        getTvDate().setText(feedItem.getDate());

        //Message
        if (feedItem.getShortMessage() != null) {
            // Text size is read from preferences at each bind, so a changed setting reaches cards
            // as they are rebound.
            getTvMessage().setText(feedItem.getShortMessage(), PreferenceManager.getInstance().getTextSize(), true, true, false);

            // Cards are reused, so visibility must be set both ways: a card that last showed an
            // item without a message is made visible again here.
            if (getTvMessage().getVisibility() == View.GONE)
                getTvMessage().setVisibility(View.VISIBLE);
        } else {
            if (getTvMessage().getVisibility() == View.VISIBLE)
                getTvMessage().setVisibility(View.GONE);
        }

        //Parent Post
        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
            // An empty parent author name is treated as no quoted post.
            getParentPostView().setParentPost(feedItem.getParentPostItem(), feedItem.getSocialType(), true, true, false, requestManager);
        }

        //Images
        if (feedItem.getAttachments().size() > 0) {
            // The third flag is true only when the tweet has neither a short message nor a parent
            // post, so the grid is the only content under the header. For example, an image-only
            // tweet with no quote passes true.
            getGlAttachments().addAttachments(feedItem.getAttachments(), true, feedItem.getShortMessage() == null && feedItem.getParentPostItem().getUserItem().getName().isEmpty(),
                    position, false, requestManager);

            if (getGlAttachments().getVisibility() == View.GONE) getGlAttachments().setVisibility(View.VISIBLE);
        } else {
            if (getGlAttachments().getVisibility() == View.VISIBLE) getGlAttachments().setVisibility(View.GONE);
        }

        //Action panel
        if (getActionPanelView() != null) {
            // Passes true only for cards without attachments; a tweet with two images passes
            // false.
            getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
            getActionPanelView().setInfo(feedItem);
        }
    }

    /**
     * Refreshes the action panel's data alone, leaving text, avatar and images untouched.
     */
    @Override
    public void updateInfo(FeedItem feedItem) {
        if (getActionPanelView() != null)
            getActionPanelView().setInfo(feedItem);
    }

    /**
     * Each check mirrors the matching condition in bindHolder, so Glide is asked to clear only
     * images that were requested for this item.
     */
    @Override
    public void viewRecycled(FeedItem feedItem, RequestManager requestManager) {
        //Avatar
        if (getAvatarView() != null && (feedItem.getUserItem().isHasAvatar() || !feedItem.getUserItem().getAvatarUrl().isEmpty()))
            getAvatarView().clearImage(requestManager);

        //Parent Post

        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty()) {
            if (getParentPostView() != null)
                getParentPostView().clearImage(requestManager);
        }

        //Images
        if (feedItem.getAttachments().size() > 0)
            getGlAttachments().getAttachmentsGridLayout().clearImages(requestManager);
    }

    public TweetHeaderView getTweetHeaderView() {
        return twitterCreator.getHeaderView();
    }

    public ExpandableTextView getTvMessage() {
        return twitterCreator.getTvMessage();
    }

    public TwitterParentPostView getParentPostView() {
        return twitterCreator.getParentPostView();
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return twitterCreator.getGlAttachments();
    }

    public TwitterActionPanelView getActionPanelView() {
        return twitterCreator.getActionPanelView();
    }
}
