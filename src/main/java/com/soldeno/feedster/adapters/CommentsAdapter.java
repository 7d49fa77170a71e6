/*
 * RecyclerView adapter for one post's comments, all from a single social network: every row's view
 * type is the socialType given at construction, so one layout and holder kind serves the whole
 * list. onCreateViewHolder inflates that network's comment layout and wraps the holder in a
 * SelectionHelper that reports clicks to the observer. onBindViewHolder fills the shared parts
 * first (message with optional replier, date, and for extended holders the avatar and first
 * attachment), then the network-specific name and like and reply panel. Counting items also shows
 * or hides the empty-comments view, and the given list is held by reference, so changes to it must
 * be followed by the usual adapter notifications.
 */
package com.soldeno.feedster.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.holder_behaviour.SelectionHelper;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.view_holders.CommentViewHolder;
import com.soldeno.feedster.view_holders.feed.facebook.CommentFacebookViewHolder;
import com.soldeno.feedster.view_holders.feed.instagram.CommentInstagramViewHolder;
import com.soldeno.feedster.view_holders.feed.reddit.CommentRedditViewHolder;
import com.soldeno.feedster.view_holders.feed.twitter.CommentTwitterViewHolder;
import com.soldeno.feedster.view_holders.feed.vk.CommentVkViewHolder;
import com.soldeno.feedster.view_holders.feed.youtube.CommentYouTubeViewHolder;
import com.soldeno.feedster.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.views.CommentRedditActionPanelView;
import com.soldeno.feedster.views.CommentTwitterActionPanelView;
import com.soldeno.feedster.views.CommentVkActionPanelView;
import com.soldeno.feedster.views.CommentYouTubeActionPanelView;
import com.soldeno.feedster.views.EmptyCommentsListView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * In this adapter only the VK like panel receives it.
     */
    private String userId;
    /**
     * Serves as the single view type of every row and also picks the network colour and panel
     * setup.
     */
    private int socialType;
    /**
     * Given only to the YouTube, Twitter, VK and Facebook holders; Instagram and Reddit holders do
     * not receive it.
     */
    private IAttachmentsView attachmentsClick;
    private ArrayList<CommentItem> commentItems;
    /**
     * Reply callback handed to every holder type, whatever the network.
     */
    private CommentFacebookActionPanelView.IReply iReply;
    private EmptyCommentsListView.IEmpty emptyList;
    private RequestManager requestManager;
    private SelectionHelper selectionHelper;

    public CommentsAdapter(ArrayList<CommentItem> commentItems, String userId, int socialType, CommentFacebookActionPanelView.IReply iReply,
                           IAttachmentsView attachmentsClick, HolderClickObserver observer, EmptyCommentsListView.IEmpty emptyList, RequestManager requestManager) {
        this.commentItems = commentItems;
        this.emptyList = emptyList;
        this.socialType = socialType;
        this.userId = userId;
        this.iReply = iReply;
        this.requestManager = requestManager;
        this.attachmentsClick = attachmentsClick;
        selectionHelper = new SelectionHelper();
        selectionHelper.registerHolderClickObserver(observer);
    }

    /**
     * The id is just the position, so it does not follow a comment that moves to another index.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The empty view is updated only when both the listener and its view exist; commentItems
        // itself must be non-null or the size calls throw.
        if (emptyList != null && emptyList.getEmptyView() != null) {
            if (commentItems.size() > 0) {
                emptyList.getEmptyView().hideEmptyWithAnim();
            } else {
                emptyList.getEmptyView().showEmptyWithAnim();
            }
        }
        return commentItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position shares one view type, so RecyclerView can reuse any holder for any row of
        // this list.
        return socialType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh = null;
        View view;

        // view types are social types: 0 YouTube, 1 Instagram, 2 Twitter, 4 Reddit, 5 VK, 6 Facebook
        switch (viewType) {
            // Each case inflates the layout for one network without attaching it to the parent,
            // which RecyclerView does itself.
            case 0:
                view = inflater.inflate(R.layout.item_comment_youtube, parent, false);
                vh = new CommentYouTubeViewHolder(view, attachmentsClick, iReply);
                break;
            // The Instagram and Reddit holders are built without the attachment click callback.
            case 1:
                view = inflater.inflate(R.layout.item_comment_instagram, parent, false);
                vh = new CommentInstagramViewHolder(view, iReply);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_comment_twitter, parent, false);
                vh = new CommentTwitterViewHolder(view, attachmentsClick, iReply);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_comment_reddit, parent, false);
                vh = new CommentRedditViewHolder(view, iReply);
                break;
            case 5:
                view = inflater.inflate(R.layout.item_comment_vk, parent, false);
                vh = new CommentVkViewHolder(view, attachmentsClick, iReply);
                break;
            case 6:
                view = inflater.inflate(R.layout.item_comment_facebook, parent, false);
                vh = new CommentFacebookViewHolder(view, attachmentsClick, iReply);
                break;
        }
        // A social type with no case above, such as 3, reaches this call with vh still null.
        return selectionHelper.wrapClickable(vh);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position is assumed to be inside the list; a null entry is skipped, leaving the holder's
        // earlier content in place.
        CommentItem commentItem = commentItems.get(position);
        if (commentItem != null) {
            // The cast assumes each holder made by onCreateViewHolder is a CommentViewHolder.
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // One network colour is used for both the replier name and the avatar background.
            int primaryColor = SocialUtils.getSocialColor(socialType, holder.itemView.getContext());

            // The message view is hidden only when message and replier are both empty; a replier
            // alone still shows it. Both values must be non-null.
            if (commentItem.getMessage().isEmpty() && commentItem.getReplier().isEmpty()) {
                commentHolder.getTvMessage().setVisibility(View.GONE);
            } else {
                String nameReplier = commentItem.getReplier();
                if (nameReplier.isEmpty()) {
                    commentHolder.getTvMessage().setText(commentItem.getMessage(), PreferenceManager.getInstance().getTextSize(), true);
                } else {
                    // With a replier, its name and the network colour are passed along with the
                    // message text.
                    commentHolder.getTvMessage().setText(commentItem.getMessage(), PreferenceManager.getInstance().getTextSize(), nameReplier, primaryColor, true);
                }
                // Visibility is set again on every bind because a recycled holder may have had the
                // message hidden.
                commentHolder.getTvMessage().setVisibility(View.VISIBLE);
            }

            commentHolder.getTvDate().setText(commentItem.getDate());
            UserItem userItem = commentItem.getUserItem();

            // Only extended holders have an avatar and an attachment card; initials are set on
            // every bind and setAvatar is called in addition only when the user has an avatar.
            if (commentHolder instanceof CommentViewHolder.CommentExtendedViewHolder) {
                CommentViewHolder.CommentExtendedViewHolder commVH = (CommentViewHolder.CommentExtendedViewHolder) commentHolder;
                commVH.getIvAvatar().setInitials(SocialUtils.getNameInitials(userItem.getName()), requestManager);
                commVH.getIvAvatar().setBackgroundColor(primaryColor);
                if (userItem.isHasAvatar()) {
                    commVH.getIvAvatar().setAvatar(userItem.getAvatarUrl(), requestManager);
                }
                if (!commentItem.getAttachmentItems().isEmpty()) {
                    // The first attachment is set with index 0 and the total attachment count; the
                    // card is then shown.
                    commVH.getFirstAttachmentView().setAttachment(commentItem.getAttachmentItems().get(0), 2, position, 0, commentItem.getAttachmentItems().size(), requestManager);
                    commVH.getCardAttachment().setVisibility(View.VISIBLE);
                } else {
                    // When there are attachments the card must be non-null, while on this branch a
                    // missing card is tolerated.
                    if (commVH.getCardAttachment() != null) {
                        commVH.getCardAttachment().setVisibility(View.GONE);
                    }
                }
            }

            // Switching on the holder's own view type, which equals socialType, picks the
            // network-specific name display and action panel.
            switch (holder.getItemViewType()) {
                case 0:
                    CommentYouTubeViewHolder commentYouTubeViewHolder = (CommentYouTubeViewHolder) commentHolder;
                    commentYouTubeViewHolder.getTvName().setText(userItem.getName());
                    CommentYouTubeActionPanelView ytActionPanelView = commentYouTubeViewHolder.getCommentActionPanel();
                    ytActionPanelView.setLike(commentItem.getLikeInfoItem());
                    ytActionPanelView.setReply(commentItem.getCommentInfoItem());
                    break;
                case 1:
                    CommentInstagramViewHolder commentInstagramViewHolder = (CommentInstagramViewHolder) commentHolder;
                    commentInstagramViewHolder.getTvName().setText(userItem.getName());
                    // Instagram uses the VK action panel type, with null for the two middle like
                    // arguments.
                    CommentVkActionPanelView instagramActionPanelView = commentInstagramViewHolder.getCommentActionPanel();
                    instagramActionPanelView.setLike(commentItem.getLikeInfoItem(), null, null, socialType);
                    instagramActionPanelView.setReply(commentItem.getCommentInfoItem());
                    break;
                case 2:
                    CommentTwitterViewHolder commentTwitterViewHolder = (CommentTwitterViewHolder) commentHolder;
                    // Twitter, like VK below, shows a second attachment at index 1 only when there
                    // are two or more; otherwise the second view is hidden so a reused holder does
                    // not keep an old one.
                    if (commentItem.getAttachmentItems().size() > 1) {
                        commentTwitterViewHolder.getSecondAttachmentView().setAttachment(commentItem.getAttachmentItems().get(1), 2, position, 1, commentItem.getAttachmentItems().size(), requestManager);
                        commentTwitterViewHolder.getSecondAttachmentView().setVisibility(View.VISIBLE);
                    } else {
                        commentTwitterViewHolder.getSecondAttachmentView().setVisibility(View.GONE);
                    }
                    // Twitter shows name and screen name in a header view instead of a single name
                    // field.
                    commentTwitterViewHolder.getTweetHeaderView().setName(userItem.getName());
                    commentTwitterViewHolder.getTweetHeaderView().setScreenName(userItem.getScreenName());
                    CommentTwitterActionPanelView twitterActionPanelView = commentTwitterViewHolder.getCommentActionPanel();
                    twitterActionPanelView.setLike(commentItem.getLikeInfoItem(), commentItem.getId(), socialType);
                    twitterActionPanelView.setReply(commentItem.getCommentInfoItem());
                    break;
                case 4:
                    CommentRedditViewHolder commentRedditViewHolder = (CommentRedditViewHolder) commentHolder;
                    // Reddit names get a "u/" prefix; for example user name "sample" shows
                    // "u/sample".
                    String userName = "u/" + userItem.getName();
                    commentRedditViewHolder.getTvName().setText(userName);
                    CommentRedditActionPanelView redditActionPanelView = commentRedditViewHolder.getCommentActionPanel();
                    // Reddit's panel takes both like and dislike info together with the comment
                    // id.
                    redditActionPanelView.setLike(commentItem.getLikeInfoItem(), commentItem.getDisLikeInfoItem(), commentItem.getId());
                    redditActionPanelView.setReply(commentItem.getCommentInfoItem());
                    break;
                case 5:
                    CommentVkViewHolder commentVkViewHolder = (CommentVkViewHolder) commentHolder;
                    if (commentItem.getAttachmentItems().size() > 1) {
                        commentVkViewHolder.getSecondAttachmentView().setAttachment(commentItem.getAttachmentItems().get(1), 2, position, 1, commentItem.getAttachmentItems().size(), requestManager);
                        commentVkViewHolder.getSecondAttachmentView().setVisibility(View.VISIBLE);
                    } else {
                        commentVkViewHolder.getSecondAttachmentView().setVisibility(View.GONE);
                    }
                    commentVkViewHolder.getTvName().setText(userItem.getName());
                    CommentVkActionPanelView vkActionPanelView = commentVkViewHolder.getCommentActionPanel();
                    // VK's like panel also receives the adapter's userId alongside the comment id
                    // and network type.
                    vkActionPanelView.setLike(commentItem.getLikeInfoItem(), userId, commentItem.getId(), socialType);
                    vkActionPanelView.setReply(commentItem.getCommentInfoItem());
                    break;
                case 6:
                    CommentFacebookViewHolder commentFacebookViewHolder = (CommentFacebookViewHolder) commentHolder;
                    commentFacebookViewHolder.getTvName().setText(userItem.getName());
                    CommentFacebookActionPanelView fbActionPanelView = commentFacebookViewHolder.getCommentActionPanel();
                    // The Facebook panel gets the same like arguments as Twitter: like info,
                    // comment id and network type.
                    fbActionPanelView.setLike(commentItem.getLikeInfoItem(), commentItem.getId(), socialType);
                    fbActionPanelView.setReply(commentItem.getCommentInfoItem());
                    break;
            }
        }
    }
}
