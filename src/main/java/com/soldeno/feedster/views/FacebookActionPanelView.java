/*
 * Shows like, comment and share counters for a feed item and lets the user like or unlike it.
 * setInfo fills the parts in the order like, comment, share. The share step also decides whether
 * the whole panel shows, reading the like and comment items stored just before, so setShare has to
 * come after the other two. A like tap updates the stored item and counter at once, sends a
 * request for social type 6 only, then notifies the ILike listener.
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

public class FacebookActionPanelView extends LinearLayout {
    private ImageCountView icvLike;
    private ImageCountView icvComment;
    private ImageCountView icvShare;
    private View dividerView;

    private CommentInfoItem commentInfoItem;
    private LikeInfoItem likeInfoItem;

    /**
     * Optional callback told after each local like or unlike.
     */
    private ILike iLike;

    /**
     * Set by setLike only when the like counter is shown; read by like() to address the request.
     */
    private int socialType;
    private String objectId;

    public interface ILike {
        void liked();

        void unLiked();
    }

    public interface IComment {
        void commentsClicked(final int commentsCount);
    }

    /**
     * Needs setLike to have run first; taps are ignored unless the last known connectivity state
     * is connected.
     */
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (ConnectivityReceiver.IsLastStateConnected()) {
                // Example: 5 likes, can like, not liked gives 6 and the liked state; a second tap
                // sees hasLiked and goes back to 5. Unliking does not check isCanLike.
                if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(true);
                    int likesCount = likeInfoItem.getLikesCount() + 1;
                    likeInfoItem.setLikesCount(likesCount);
                    icvLike.setCount(likesCount, true);
                    like(true);
                    if (iLike != null) {
                        iLike.liked();
                    }
                } else if (likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(false);
                    int likesCount = likeInfoItem.getLikesCount() - 1;
                    likeInfoItem.setLikesCount(likesCount);
                    icvLike.setCount(likesCount, false);
                    like(false);
                    if (iLike != null) {
                        iLike.unLiked();
                    }
                }
            }
        }
    };

    public FacebookActionPanelView(final Context context) {
        super(context);
        init(null);
    }

    public FacebookActionPanelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FacebookActionPanelView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(final AttributeSet attributeSet) {
        // Inflates the panel layout into this view; the lookups below depend on its ids.
        inflate(getContext(), R.layout.facebook_action_panel_view, this);

        dividerView = findViewById(R.id.actionDivider);

        icvLike = (ImageCountView) findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);

        icvComment = (ImageCountView) findViewById(R.id.icvComment);
        icvShare = (ImageCountView) findViewById(R.id.icvShare);

        setOrientation(LinearLayout.VERTICAL);
    }

    public void setDividerVisibility(final boolean isNeedDivider) {
        if (isNeedDivider) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    private void checkVisibility(final int sharesCount) {
        // The panel is hidden only when likes and comments are both 0 with neither action allowed
        // and there are no shares; 0 likes with canLike true still shows it.
        if ((likeInfoItem != null && (likeInfoItem.getLikesCount() != 0 || likeInfoItem.isCanLike()))
                || (commentInfoItem != null && (commentInfoItem.getCommentsCount() != 0 || commentInfoItem.isCanComment()))
                || sharesCount != 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void setShare(final ShareInfoItem shareInfoItem) {
        // The share counter is shown only for a positive count; isHasShared sets its highlighted
        // state.
        if (shareInfoItem.getSharesCount() > 0) {
            icvShare.setVisibility(VISIBLE);
            icvShare.setCount(shareInfoItem.getSharesCount(), shareInfoItem.isHasShared());
        } else {
            icvShare.setVisibility(GONE);
        }

        checkVisibility(shareInfoItem.getSharesCount());
    }

    public void setComment(final CommentInfoItem commentInfoItem) {
        this.commentInfoItem = commentInfoItem;

        // The comment counter shows when commenting is allowed or comments exist, and is never
        // drawn in the active state.
        if (commentInfoItem.isCanComment() || commentInfoItem.getCommentsCount() > 0) {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        } else {
            icvComment.setVisibility(GONE);
        }
    }

    public void setLike(final LikeInfoItem likeInfoItem, String id, int socialType) {
        this.likeInfoItem = likeInfoItem;

        // Otherwise objectId and socialType keep any earlier values.
        if (likeInfoItem.isCanLike() || likeInfoItem.getLikesCount() > 0) {
            this.objectId = id;
            this.socialType = socialType;
            icvLike.setCount(likeInfoItem.getLikesCount(), likeInfoItem.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        } else {
            icvLike.setVisibility(GONE);
        }
    }

    public void setInfo(final FeedItem item) {
        setLike(item.getLikeInfo(), item.getId(), item.getSocialType());
        setComment(item.getCommentInfo());
        setShare(item.getShareInfo());
    }

    /**
     * Only social type 6 sends a request, and the API receives the negated flag; for other types
     * the change stays local.
     */
    private void like(boolean isLike) {
        switch (socialType) {
            case 6: // Facebook
                SocialNetworks.getInstance().getFacebookApi().like(objectId, !isLike);
                break;
        }
    }

    /**
     * The listener goes on the comment counter itself.
     */
    public void setOnCommentClickListener(OnClickListener onClickListener) {
        icvComment.setOnClickListener(onClickListener);
    }

    public void setOnLikeListener(ILike iLike) {
        this.iLike = iLike;
    }

    public ImageCountView getIcvLike() {
        return icvLike;
    }
}
