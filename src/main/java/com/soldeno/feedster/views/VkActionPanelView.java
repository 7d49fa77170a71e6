/*
 * Builds the like, comment and share panel for a VK post, filled from a FeedItem. setInfo stores
 * the like and comment data and then sets the share data, whose step alone decides whether the
 * panel is visible, so that order matters. A like tap updates the stored LikeInfoItem and counter
 * locally, sends a like request with the owner and post ids, and notifies an optional listener.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.ShareInfoItem;
import com.soldeno.feedster.socials.SocialNetworks;

public class VkActionPanelView extends LinearLayout {

    private View dividerView;

    private ImageCountView icvLike;
    private ImageCountView icvComment;
    private ImageCountView icvShare;

    /**
     * Kept so the click handler can change like state after setLike.
     */
    private LikeInfoItem likeInfoItem;
    private CommentInfoItem commentInfoItem;
    private FacebookActionPanelView.ILike iLike;
    /**
     * Post id and owner id for the like request; stored only when setLike shows the button.
     */
    private String objectId;
    private String userId;

    public VkActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public VkActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VkActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflating into this view attaches the children so the lookups below resolve.
        inflate(getContext(), R.layout.vk_action_panel_view, this);

        dividerView = findViewById(R.id.actionDivider);

        icvLike = (ImageCountView) findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);
        icvComment = (ImageCountView) findViewById(R.id.icvComment);
        icvShare = (ImageCountView) findViewById(R.id.icvShare);

        setOrientation(VERTICAL);
    }

    public void setDividerVisibility(boolean isNeedDivider) {
        if (isNeedDivider) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    /**
     * Shows the panel if likes exist or liking is allowed, comments exist or commenting is
     * allowed, or the share count is nonzero; null like or comment items count as nothing.
     */
    private void checkVisibility(int shareCount) {
        if ((likeInfoItem != null && (likeInfoItem.getLikesCount() != 0 || likeInfoItem.isCanLike()))
                || (commentInfoItem != null && (commentInfoItem.getCommentsCount() != 0 || commentInfoItem.isCanComment()))
                || shareCount != 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void setShare(ShareInfoItem shareInfoItem) {
        if (shareInfoItem.getSharesCount() > 0) {
            icvShare.setVisibility(VISIBLE);
            icvShare.setCount(shareInfoItem.getSharesCount(), shareInfoItem.isHasShared());
        } else {
            icvShare.setVisibility(GONE);
        }
        // Visibility is decided here, so setLike and setComment must be called earlier.
        checkVisibility(shareInfoItem.getSharesCount());
    }

    public void setComment(CommentInfoItem commentInfoItem) {
        this.commentInfoItem = commentInfoItem;
        if (commentInfoItem.isCanComment() || commentInfoItem.getCommentsCount() > 0) {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        } else {
            icvComment.setVisibility(GONE);
        }
    }

    public void setLike(LikeInfoItem likeInfo, String objectId, String userId) {
        likeInfoItem = likeInfo;
        // A liked post keeps the button visible even at zero likes so the like can be undone.
        if (likeInfo.isCanLike() || likeInfo.isHasLiked() || likeInfo.getLikesCount() > 0) {
            this.userId = userId;
            this.objectId = objectId;
            icvLike.setCount(likeInfo.getLikesCount(), likeInfo.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        } else {
            icvLike.setVisibility(GONE);
        }
    }

    public void setInfo(FeedItem feedItem) {
        // The owner id comes from the post's user item.
        setLike(feedItem.getLikeInfo(), feedItem.getId(), feedItem.getUserItem().getUserId());
        setComment(feedItem.getCommentInfo());
        setShare(feedItem.getShareInfo());
    }

    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing while the last known connection state is disconnected. Example: 3
            // likes, allowed and not liked, tap gives 4 shown as liked; tapping again gives 3
            // shown as not liked.
            if (ConnectivityReceiver.IsLastStateConnected()) {
                if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(true);
                    int likeCount = likeInfoItem.getLikesCount() + 1;
                    likeInfoItem.setLikesCount(likeCount);
                    icvLike.setCount(likeCount, true);
                    like(true);
                    if (iLike != null) {
                        iLike.liked();
                    }
                } else if (likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(false);
                    int likeCount = likeInfoItem.getLikesCount() - 1;
                    likeInfoItem.setLikesCount(likeCount);
                    icvLike.setCount(likeCount, false);
                    like(false);
                    if (iLike != null) {
                        iLike.unLiked();
                    }
                }
            }
        }
    };

    private void like(boolean isLike) {
        // Sends the owner id, post id, the fixed type "post" and the negated like flag.
        SocialNetworks.getInstance().getVkApi().like(userId, objectId, "post", !isLike);
    }

    public void setOnCommentClickListener(OnClickListener clickListener) {
        icvComment.setOnClickListener(clickListener);
    }

    public void setOnLikeListener(FacebookActionPanelView.ILike iLike) {
        this.iLike = iLike;
    }

    public ImageCountView getIcvLike() {
        return icvLike;
    }
}
