/*
 * Builds the like, comment and share panel shown under a post, filled from a FeedItem. setInfo
 * stores the like and comment data in fields and then sets the share data, and only the share step
 * decides whether the whole panel is shown, so the order of those calls matters. A tap on the like
 * button updates the stored LikeInfoItem and its counter locally, calls the network's like method,
 * and notifies an optional listener.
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

public class TwitterActionPanelView extends LinearLayout {

    /**
     * Divider from the inflated layout, toggled by setDividerVisibility.
     */
    private View dividerView;

    private ImageCountView icvLike;
    private ImageCountView icvComment;
    private ImageCountView icvShare;

    /**
     * Like state kept so the click handler can read and change it after setLike.
     */
    private LikeInfoItem likeInfoItem;
    private FacebookActionPanelView.ILike iLike;
    private CommentInfoItem commentInfoItem;
    /**
     * Post id and social type sent with the like request; they are stored only when setLike shows
     * the like button.
     */
    private String objectId;
    private int socialType;

    public TwitterActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public TwitterActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TwitterActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // lookups below can find them.
        inflate(getContext(), R.layout.twitter_action_panel_view, this);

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
     * Hides the panel when nothing could be shown: no likes and liking not allowed, no comments
     * and commenting not allowed, and a share count of zero. A null like or comment item counts as
     * nothing to show.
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
        // The panel's visibility is decided here, so setLike and setComment must run first or the
        // check reads stale or null items.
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

    public void setLike(LikeInfoItem likeInfo, String objectId, int socialType) {
        likeInfoItem = likeInfo;
        // The button stays visible when the post is already liked, even with a zero count, so the
        // user can still undo the like.
        if (likeInfo.isCanLike() || likeInfo.isHasLiked() || likeInfo.getLikesCount() > 0) {
            this.objectId = objectId;
            this.socialType = socialType;
            icvLike.setCount(likeInfo.getLikesCount(), likeInfo.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        } else {
            icvLike.setVisibility(GONE);
        }
    }

    public void setInfo(FeedItem feedItem) {
        setLike(feedItem.getLikeInfo(), feedItem.getId(), feedItem.getSocialType());
        setComment(feedItem.getCommentInfo());
        setShare(feedItem.getShareInfo());
    }



    /**
     * Acts only while the last known connection state is connected. The first branch needs liking
     * allowed and not yet liked; the second branch undoes a like. Example: 5 likes, not liked, tap
     * gives 6 shown as liked; a second tap gives 5 shown as not liked.
     */
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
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
        // Only social type 2 sends a request; any other type changes the local state only. The API
        // call receives the negated flag.
        switch (this.socialType) {
            // Twitter
            case 2:
                SocialNetworks.getInstance().getTwitterApi().like(objectId, !isLike);
                break;
        }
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
