/*
 * Shows like, dislike and comment counters for a YouTube feed item and sends like and dislike taps
 * to the YouTube API held by SocialNetworks. setInfo binds an item in a required order: setLike
 * stores the like state that setDisLike and the visibility check read, and setComment ends by
 * deciding whether the whole panel shows. Taps update the stored info items and counters at once,
 * then call the API; like and dislike exclude each other, so choosing one reverts the other
 * locally. Taps do nothing while ConnectivityReceiver reports the last state as disconnected.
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

public class YouTubeActionPanelView extends LinearLayout {

    private ImageCountView icvLike, icvDisLike, icvComment;
    private LikeInfoItem likeInfoItem;
    private DisLikeInfoItem disLikeInfoItem;
    private String objectId;
    private ILike iLike;

    /**
     * Liking an allowed, not yet liked item marks it liked and adds one (10 becomes 11), undoing
     * an active dislike; tapping an already liked item removes the like and subtracts one. The
     * ILike callback runs after the API request is issued.
     */
    private LinearLayout.OnClickListener likeClick = new LinearLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ConnectivityReceiver.IsLastStateConnected()) {
                if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {

                    likeInfoItem.setHasLiked(true);
                    int likesCount = likeInfoItem.getLikesCount() + 1;
                    likeInfoItem.setLikesCount(likesCount);
                    icvLike.setCount(likesCount, true);

                    // Only the local dislike state and count are reverted here; the request sent
                    // below is the like.
                    if (disLikeInfoItem.isHasDisLiked())
                        setUnDisLike();

                    like(true);

                    if (iLike != null)
                        iLike.liked();
                } else if (likeInfoItem.isHasLiked()) {
                    setUnLike();
                    like(false);

                    if (iLike != null)
                        iLike.unLiked();
                }
            }
        }
    };

    /**
     * Same toggle for dislikes; it is gated by the like permission, since no separate dislike
     * permission is read.
     */
    private LinearLayout.OnClickListener disLikeClick = new LinearLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ConnectivityReceiver.IsLastStateConnected()) {
                if (likeInfoItem.isCanLike() && !disLikeInfoItem.isHasDisLiked()) {

                    disLikeInfoItem.setHasDisLiked(true);
                    int disLikesCount = disLikeInfoItem.getDisLikesCount() + 1;
                    disLikeInfoItem.setDisLikesCount(disLikesCount);
                    icvDisLike.setCount(disLikesCount, true);

                    if (likeInfoItem.isHasLiked())
                        setUnLike();

                    disLike(true);

                    if (iLike != null)
                        iLike.disLiked();
                } else if (disLikeInfoItem.isHasDisLiked()) {
                    setUnDisLike();
                    disLike(false);

                    if (iLike != null)
                        iLike.unDisLiked();
                }
            }
        }
    };

    public YouTubeActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public YouTubeActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public YouTubeActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.youtube_action_panel_view, this);

        icvLike = (ImageCountView) findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);
        icvDisLike = (ImageCountView) findViewById(R.id.icvDisLike);
        icvDisLike.setOnClickListener(disLikeClick);
        icvComment = (ImageCountView) findViewById(R.id.icvComment);

        setOrientation(VERTICAL);
    }

    /**
     * The panel shows if likes or comments have a non-zero count or can be added; dislike counts
     * are not considered. Either item may be null.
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

        // Runs last in setInfo, after setLike has stored the current likeInfoItem.
        checkVisibility(commentInfoItem);
    }

    public void setLike(LikeInfoItem likeInfoItem, String objectId) {

        // Stored even when the counter is hidden, because setDisLike, the click handlers and
        // checkVisibility all read it.
        this.likeInfoItem = likeInfoItem;

        if (likeInfoItem.isCanLike() || likeInfoItem.getLikesCount() > 0) {
            // objectId, used by every API request, is updated only when the like counter is shown.
            this.objectId = objectId;
            icvLike.setCount(likeInfoItem.getLikesCount(), likeInfoItem.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        } else
            icvLike.setVisibility(GONE);
    }

    public void setDisLike(DisLikeInfoItem disLikeInfoItem) {

        // Needs setLike to have run first for the same item. disLikeInfoItem is kept only when the
        // counter is shown.
        if (likeInfoItem.isCanLike() || disLikeInfoItem.getDisLikesCount() > 0) {
            this.disLikeInfoItem = disLikeInfoItem;
            icvDisLike.setCount(disLikeInfoItem.getDisLikesCount(), disLikeInfoItem.isHasDisLiked());
            icvDisLike.setVisibility(VISIBLE);
        } else
            icvDisLike.setVisibility(GONE);
    }

    public void setInfo(FeedItem feedItem) {
        setLike(feedItem.getLikeInfo(), feedItem.getId());
        setDisLike(feedItem.getDisLikeInfo());
        setComment(feedItem.getCommentInfo());
    }

    private void setUnLike() {

        likeInfoItem.setHasLiked(false);
        int likesCount = likeInfoItem.getLikesCount() - 1;
        likeInfoItem.setLikesCount(likesCount);
        icvLike.setCount(likesCount, false);
    }

    private void setUnDisLike() {

        disLikeInfoItem.setHasDisLiked(false);
        int disLikesCount = disLikeInfoItem.getDisLikesCount() - 1;
        disLikeInfoItem.setDisLikesCount(disLikesCount);
        icvDisLike.setCount(disLikesCount, false);
    }

    /**
     * The API receives the inverse flag: like(true) passes false and like(false) passes true.
     */
    private void like(boolean isLike) {
        SocialNetworks.getInstance().getYouTubeApi().like(objectId, !isLike);
    }

    private void disLike(boolean isDisLike) {
        SocialNetworks.getInstance().getYouTubeApi().disLike(objectId, !isDisLike);
    }

    public void setOnCommentClickListener(OnClickListener onClickListener) {
        icvComment.setOnClickListener(onClickListener);
    }

    public void setOnLikeListener(ILike iLike) {
        this.iLike = iLike;
    }

    public ImageCountView getIcvLike() {
        return icvLike;
    }

    public interface ILike {
        void liked();

        void unLiked();

        void disLiked();

        void unDisLiked();
    }
}
