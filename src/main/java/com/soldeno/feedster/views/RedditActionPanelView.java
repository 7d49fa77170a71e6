/*
 * Shows the vote score and comment count for one feed item and sends vote changes through the
 * Reddit API. setInfo passes the item's like info, dislike info and full name to setLike, then its
 * comment info to setComment. setLike stores the items and the id that the two click handlers
 * later read, so it must run before any vote tap. A tap updates the local items and the shown
 * score through setLikeChange, then sends the vote through like, and finally informs any ILike
 * listener.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.DisLikeInfoItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.socials.SocialNetworks;

public class RedditActionPanelView extends LinearLayout {
    private ImageCountView icvComment;
    private DoubleImageCountView icvLike;
    private View dividerView;
    private ILike iLike;

    private LikeInfoItem likeInfoItem;
    private DisLikeInfoItem disLikeInfoItem;
    /**
     * Stored only when voting is allowed; otherwise it keeps the id from an earlier setLike.
     */
    private String objectId;

    public RedditActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public RedditActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RedditActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.reddit_action_panel_view, this);
        dividerView = findViewById(R.id.actionDivider);

        icvLike = (DoubleImageCountView) findViewById(R.id.icvLike);
        icvLike.setOnLeftImageClickListener(likeClick);
        icvLike.setOnRightImageClickListener(disLikeClick);


        icvComment = (ImageCountView) findViewById(R.id.icvComment);

        setOrientation(VERTICAL);
    }

    public void setDividerVisibility(boolean isNeedDivider) {
        if (isNeedDivider) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }


    private View.OnClickListener likeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while offline.
            if (ConnectivityReceiver.IsLastStateConnected()) {
                if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(true);
                    // Runs before the dislike flag is cleared, so a dislike being replaced adds 2:
                    // a score of 10 while disliked becomes 12, otherwise 11.
                    setLikeChange(false, true, true);
                    disLikeInfoItem.setHasDisLiked(false);
                    like(true, false);
                    if (iLike != null) iLike.liked();
                } else if (likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(false);
                    // hasLiked is already false here, so setLikeChange takes the plain minus-one
                    // branch, with the highlight off.
                    setLikeChange(true, true, false);
                    // Removal call: the API receives (objectId, true, true).
                    like(false, true);
                    if (iLike != null) iLike.unLiked();
                }
            }
        }
    };


    private View.OnClickListener disLikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ConnectivityReceiver.IsLastStateConnected()) {
                // Permission to vote is read from the like item for dislikes too.
                if (likeInfoItem.isCanLike() && !disLikeInfoItem.isHasDisLiked()) {
                    disLikeInfoItem.setHasDisLiked(true);
                    // Runs before the like flag is cleared, so a like being replaced costs 2: a
                    // score of 12 while liked becomes 10.
                    setLikeChange(true, false, true);
                    likeInfoItem.setHasLiked(false);
                    like(false, false);
                    if (iLike != null) iLike.disLiked();
                } else if (disLikeInfoItem.isHasDisLiked()) {
                    disLikeInfoItem.setHasDisLiked(false);
                    // The dislike flag is already cleared, so this adds 1 back, with the highlight
                    // off.
                    setLikeChange(false, false, false);
                    like(false, true);
                    if (iLike != null) iLike.unDisLiked();
                }
            }
        }
    };

    /**
     * The panel stays visible if either part has something to show: a nonzero count or a permitted
     * action. The like part uses the item from the last setLike, which is why setInfo calls
     * setLike first.
     */
    private void checkVisibility(CommentInfoItem commentInfoItem) {
        if (likeInfoItem != null && (likeInfoItem.getLikesCount() != 0 || likeInfoItem.isCanLike()) ||
                commentInfoItem != null && (commentInfoItem.getCommentsCount() != 0 || commentInfoItem.isCanComment()))
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    public void setComment(CommentInfoItem commentInfoItem) {
        if (commentInfoItem.isCanComment() || commentInfoItem.getCommentsCount() > 0) {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        } else
            icvComment.setVisibility(GONE);


        checkVisibility(commentInfoItem);
    }

    /**
     * Highlight rule: liked highlights the left image, disliked the right, and neither highlights
     * nothing. When voting is not allowed, the counter is hidden.
     */
    public void setLike(LikeInfoItem likeInfo, DisLikeInfoItem disLikeInfoItem, String objectId) {
        this.likeInfoItem = likeInfo;
        this.disLikeInfoItem = disLikeInfoItem;
        if (likeInfo.isCanLike()) {
            this.objectId = objectId;
            if (likeInfo.isHasLiked())
                icvLike.setCount(likeInfo.getLikesCount(), likeInfo.isHasLiked(), true);
            else if (disLikeInfoItem.isHasDisLiked())
                icvLike.setCount(likeInfo.getLikesCount(), disLikeInfoItem.isHasDisLiked(), false);
            else
                icvLike.setCount(likeInfo.getLikesCount(), false, false);
            icvLike.setVisibility(VISIBLE);
        } else
            icvLike.setVisibility(GONE);
    }

    public void setInfo(FeedItem feedItem) {
        setLike(feedItem.getLikeInfo(), feedItem.getDisLikeInfo(), feedItem.getFullName());
        setComment(feedItem.getCommentInfo());
    }


    /**
     * unlike lowers the score. The step is 2 when an opposite vote is flipped and 1 otherwise. The
     * result is written back into likeInfoItem; isSetColor turns the highlight on and isLeftImage
     * picks the image.
     */
    private void setLikeChange(boolean unlike, boolean isLeftImage, boolean isSetColor) {
        int count;
        if (unlike && likeInfoItem.isHasLiked())
            count = likeInfoItem.getLikesCount() - 2;
        else if (!unlike && disLikeInfoItem.isHasDisLiked())
            count = likeInfoItem.getLikesCount() + 2;
        else if (unlike)
            count = likeInfoItem.getLikesCount() - 1;
        else
            count = likeInfoItem.getLikesCount() + 1;

        likeInfoItem.setLikesCount(count);
        icvLike.setCount(count, isSetColor, isLeftImage);
    }

    /**
     * The API's second argument is the negation of toLike: a like sends false, a dislike or
     * removal sends true.
     */
    private void like(boolean toLike, boolean removeVote) {
        SocialNetworks.getInstance().getRedditApi().like(objectId, !toLike, removeVote);
    }

    public void setOnCommentClickListener(OnClickListener clickListener) {
        icvComment.setOnClickListener(clickListener);
    }

    public void setOnLikeListener(ILike iLike) {
        this.iLike = iLike;
    }

    public interface ILike {
        void liked();

        void unLiked();

        void disLiked();

        void unDisLiked();
    }

    public DoubleImageCountView getIcvLike() {
        return icvLike;
    }
}
