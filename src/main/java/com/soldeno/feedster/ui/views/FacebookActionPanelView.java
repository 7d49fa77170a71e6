/*
 * Shows like, comment and share counters for a feed item and toggles the like locally. setInfo
 * fills like, comment and share in that order. The share step also hides or shows the whole panel,
 * using the like and comment items stored by the first two, so it must come last for the panel
 * state to reflect them. A like tap only changes the stored LikeInfoItem and the counter when the
 * last known connection state is connected, then notifies the ILike listener.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.ShareInfoItem;

public class FacebookActionPanelView extends LinearLayout {

    private ImageCountView icvLike;
    private ImageCountView icvComment;
    private ImageCountView icvShare;
    private View dividerView;
    private int socialType;
    private String objectId;
    private ILike iLike;
    private LikeInfoItem likeInfoItem;
    private CommentInfoItem commentInfoItem;

    public FacebookActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public FacebookActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FacebookActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Inflates the layout into this view. Only the like counter gets an internal listener; comment
     * clicks come from setOnCommentClickListener.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.facebook_action_panel_view, this);

        dividerView = findViewById(R.id.actionDivider);

        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);

        icvComment = findViewById(R.id.icvComment);

        icvShare = findViewById(R.id.icvShare);

        setOrientation(VERTICAL);
    }

    public void setDividerVisibility(boolean isVisible) {
        if (isVisible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    /**
     * Hides the panel only when all three are empty: each of like and comment is null or has a
     * zero count with the action not allowed, and shares are zero. Example: 0 likes but liking
     * allowed keeps it visible.
     */
    private void checkVisibility(int shareCount) {
        if ((likeInfoItem == null || (likeInfoItem.getLikesCount() == 0 && !likeInfoItem.isCanLike()))
                && (commentInfoItem == null || (commentInfoItem.getCommentsCount() == 0 && !commentInfoItem.isCanComment()))
                && shareCount == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Shares have no "can share" flag, so the counter shows only for a positive count.
     */
    public void setShare(ShareInfoItem shareInfo) {
        if (shareInfo.getSharesCount() > 0) {
            icvShare.setVisibility(VISIBLE);
            icvShare.setCount(shareInfo.getSharesCount(), shareInfo.isHasShared());
        } else {
            icvShare.setVisibility(GONE);
        }

        checkVisibility(shareInfo.getSharesCount());
    }

    public void setComment(CommentInfoItem commentInfoItem) {
        this.commentInfoItem = commentInfoItem;

        if (!commentInfoItem.isCanComment() && commentInfoItem.getCommentsCount() <= 0) {
            icvComment.setVisibility(GONE);
        } else {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        }
    }

    /**
     * objectId and socialType are stored only when the like counter is shown.
     */
    public void setLike(LikeInfoItem likeInfo, String objectId, int socialType) {
        this.likeInfoItem = likeInfo;

        if (!likeInfo.isCanLike() && likeInfo.getLikesCount() <= 0) {
            icvLike.setVisibility(GONE);
        } else {
            this.objectId = objectId;
            this.socialType = socialType;
            icvLike.setCount(likeInfo.getLikesCount(), likeInfo.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        }
    }

    public void setInfo(FeedItem feedItem) {
        setLike(feedItem.getLikeInfo(), feedItem.getId(), feedItem.getSocialType());
        setComment(feedItem.getCommentInfo());
        setShare(feedItem.getShareInfo());
    }

    private void like(boolean isLike) {
        int socialType = this.socialType;
    }

    public void setOnCommentClickListener(OnClickListener onCommentClickListener) {
        icvComment.setOnClickListener(onCommentClickListener);
    }

    public void setOnLikeListener(ILike iLike) {
        this.iLike = iLike;
    }

    public ImageCountView getIcvLike() {
        return icvLike;
    }

    /**
     * Called after the stored like state and the counter have already changed.
     */
    public interface ILike {
        void liked();

        void unLiked();
    }

    public interface IComment {
        void commentsClicked(int count);
    }

    /**
     * Does nothing while offline. Liking needs permission and no prior like, e.g. 5 becomes 6; an
     * existing like is removed whatever the permission, 6 becomes 5. Otherwise nothing changes.
     */
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ConnectivityReceiver.IsLastStateConnected()) {
                if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(true);
                    int currentCount = likeInfoItem.getLikesCount() + 1;

                    likeInfoItem.setLikesCount(currentCount);
                    icvLike.setCount(currentCount, true);
                    like(true);

                    if (iLike != null) {
                        iLike.liked();
                    }
                } else if (likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(false);
                    int currentCount = likeInfoItem.getLikesCount() - 1;

                    likeInfoItem.setLikesCount(currentCount);
                    icvLike.setCount(currentCount, false);
                    like(false);

                    if (iLike != null) {
                        iLike.unLiked();
                    }
                }
            }
        }
    };
}
