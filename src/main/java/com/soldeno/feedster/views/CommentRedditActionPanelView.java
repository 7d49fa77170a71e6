/*
 * Shows a combined up/down vote score and a reply icon under a Reddit comment. setLike stores the
 * like and dislike items and draws the score. Clicks on the left and right images of the double
 * counter flip those flags, recompute one score in setLikeChange and send the vote through the
 * Reddit API. Only likeInfoItem holds the score; the dislike item only records whether a downvote
 * is active. Clicks are ignored while the last recorded connectivity state is disconnected.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.DisLikeInfoItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.socials.SocialNetworks;

public class CommentRedditActionPanelView extends LinearLayout {
    public interface IReply {
        void onReplyClick(int position);
    }

    //region Fields
    private DoubleImageCountView icvLike;
    private ImageView ivReply;

    private LikeInfoItem likeInfoItem;
    private DisLikeInfoItem disLikeInfoItem;
    private String objectId;
    //endregion

    //region Listeners
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ConnectivityReceiver.IsLastStateConnected())
                return;

            // Upvote. setLikeChange runs before the dislike flag is cleared because it reads that
            // flag to choose +2 over +1. Example: score 10 with an active downvote becomes 12;
            // with no vote it becomes 11.
            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                setLikeChange(false, true, true);
                disLikeInfoItem.setHasDisLiked(false);
                like(true, false);
            } else if (likeInfoItem.isHasLiked()) {
                // The liked flag is cleared before setLikeChange, so its first branch is skipped
                // and the score drops by one, 12 to 11, not by two.
                likeInfoItem.setHasLiked(false);
                setLikeChange(true, true, false);
                like(false,true);
            }
        }
    };

    private OnClickListener disLikeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ConnectivityReceiver.IsLastStateConnected())
                return;

            // Downvote, gated on the like item's isCanLike. The liked flag is still set when
            // setLikeChange runs, so an existing upvote gives -2: score 12 upvoted becomes 10;
            // with no vote it becomes 11.
            if (likeInfoItem.isCanLike() && !disLikeInfoItem.isHasDisLiked()) {
                disLikeInfoItem.setHasDisLiked(true);
                setLikeChange(true, false, true);
                likeInfoItem.setHasLiked(false);
                like(false, false);
            } else if (disLikeInfoItem.isHasDisLiked()) {
                // The dislike flag is cleared first, so setLikeChange falls to its last branch and
                // adds one: 10 becomes 11.
                disLikeInfoItem.setHasDisLiked(false);
                setLikeChange(false, false, false);
                like(false,true);
            }
        }
    };
    //endregion

    //region Constructors
    public CommentRedditActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public CommentRedditActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommentRedditActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    //endregion

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.comment_reddit_action_panel_view, this);

        // The left image is the upvote and the right image is the downvote.
        icvLike = (DoubleImageCountView) findViewById(R.id.icvLike);
        icvLike.setOnLeftImageClickListener(likeClick);
        icvLike.setOnRightImageClickListener(disLikeClick);

        ivReply = (ImageView) findViewById(R.id.ivReply);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public ImageView getIvReply() {
        return ivReply;
    }

    public void setReply(CommentInfoItem item) {
        if (item.isCanComment())
            ivReply.setVisibility(View.VISIBLE);
        else
            ivReply.setVisibility(View.GONE);
    }

    public void setLike(LikeInfoItem like, DisLikeInfoItem disLike, String objectId) {
        // Both items are stored even when the counter is hidden. The object id is stored only when
        // voting is allowed.
        likeInfoItem = like;
        disLikeInfoItem = disLike;

        if (like.isCanLike()) {
            this.objectId = objectId;

            // The third setCount argument says which side is active: true for up, false for down.
            // If both flags are set, the upvote wins; with no vote, both flags are false.
            if (like.isHasLiked())
                icvLike.setCount(like.getLikesCount(), like.isHasLiked(), true);
            else if (disLike.isHasDisLiked())
                icvLike.setCount(like.getLikesCount(), disLike.isHasDisLiked(), false);
            else
                icvLike.setCount(like.getLikesCount(), false, false);

            icvLike.setVisibility(View.VISIBLE);
        } else {
            // Hidden whenever voting is not allowed, whatever the count.
            icvLike.setVisibility(View.GONE);
        }
    }


    //region Methods
    private void setLikeChange(boolean isDislike, boolean isLike, boolean state) {
        int count;

        // Moving a vote from one side to the other shifts the score by two, because the old vote
        // is removed and the new one added. Otherwise the score moves by one, down when isDislike
        // is true. isLike and state go to the counter unchanged.
        if (isDislike && likeInfoItem.isHasLiked())
            count = likeInfoItem.getLikesCount() - 2;
        else if (!isDislike && disLikeInfoItem.isHasDisLiked())
            count = likeInfoItem.getLikesCount() + 2;
        else if (isDislike)
            count = likeInfoItem.getLikesCount() - 1;
        else
            count = likeInfoItem.getLikesCount() + 1;

        likeInfoItem.setLikesCount(count);
        icvLike.setCount(count, state, isLike);
    }

    private void like(boolean isDislike, boolean isAnulate) {
        // Sends the negation of isDislike and the annul flag; both vote-removal paths pass true
        // for the annul flag.
        SocialNetworks.getInstance().getRedditApi().like(objectId, !isDislike, isAnulate);
    }
    //endregion
}
