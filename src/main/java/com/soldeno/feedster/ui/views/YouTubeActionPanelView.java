/*
 * Shows like, dislike and comment counters for a feed item and updates the like and dislike counts
 * locally when they are tapped. setInfo fills all three from a FeedItem. Click handlers change the
 * shared LikeInfoItem and DisLikeInfoItem in place and publish a LikeStatusItem on a
 * PublishSubject, which callers reach through setOnLikeListener. A like clears an existing dislike
 * and the reverse, and taps are ignored while the last known connection state is offline. Comment
 * taps are only forwarded to the listener given to setOnCommentClickListener.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.DisLikeInfoItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeStatusItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class YouTubeActionPanelView extends LinearLayout {
    private ImageCountView icvLike;
    private ImageCountView icvDisLike;
    private ImageCountView icvComment;

    /**
     * These items are the ones handed in by the caller, and the click handlers change them
     * directly, so count changes are visible to whoever else holds the same objects.
     */
    private LikeInfoItem likeInfoItem;
    private DisLikeInfoItem disLikeInfoItem;

    /**
     * A PublishSubject delivers only events emitted after a consumer subscribes. Events from taps
     * made before setOnLikeListener is called are not replayed.
     */
    private PublishSubject<LikeStatusItem> likeSubject;

    public YouTubeActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public YouTubeActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public YouTubeActionPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.youtube_action_panel_view, this);

        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);

        icvDisLike = findViewById(R.id.icvDisLike);
        icvDisLike.setOnClickListener(disLikeClick);

        icvComment = findViewById(R.id.icvComment);

        likeSubject = PublishSubject.create();

        setOrientation(VERTICAL);
    }

    /**
     * The whole panel is visible if likes exist or can be added, or if comments exist or can be
     * added. Dislike data does not affect this.
     */
    private void checkVisibility(CommentInfoItem commentInfoItem) {
        if (likeInfoItem != null && (likeInfoItem.getLikesCount() != 0 || likeInfoItem.isCanLike())
            || commentInfoItem != null && (commentInfoItem.getCommentsCount() != 0 || commentInfoItem.isCanComment())) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Also runs checkVisibility, which reads the stored likeInfoItem, so setLike should run first
     * to get the current like state into that check.
     */
    public void setComment(CommentInfoItem commentInfoItem) {
        if (commentInfoItem.isCanComment() || commentInfoItem.getCommentsCount() > 0) {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        } else {
            icvComment.setVisibility(GONE);
        }

        checkVisibility(commentInfoItem);
    }

    /**
     * Stores the item even when the like counter ends up hidden, because the click handlers and
     * setDisLike read it later.
     */
    public void setLike(LikeInfoItem likeInfoItem) {
        this.likeInfoItem = likeInfoItem;
        if (likeInfoItem.isCanLike() || likeInfoItem.getLikesCount() > 0) {
            icvLike.setCount(likeInfoItem.getLikesCount(), likeInfoItem.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        } else {
            icvLike.setVisibility(GONE);
        }
    }

    /**
     * Reads likeInfoItem, so setLike must have run first. Dislikes are shown when liking is
     * allowed or the dislike count is above zero. The item is stored only in that visible branch.
     */
    public void setDisLike(DisLikeInfoItem disLikeInfoItem) {
        if (likeInfoItem.isCanLike() || disLikeInfoItem.getDisLikesCount() > 0) {
            this.disLikeInfoItem = disLikeInfoItem;
            icvDisLike.setCount(disLikeInfoItem.getDisLikesCount(), disLikeInfoItem.isHasDisLiked());
            icvDisLike.setVisibility(VISIBLE);
        } else {
            icvDisLike.setVisibility(GONE);
        }
    }

    /**
     * The order matters: setLike stores the like item that setDisLike and then setComment's
     * visibility check read.
     */
    public void setInfo(FeedItem feedItem) {
        setLike(feedItem.getLikeInfo());
        setDisLike(feedItem.getDisLikeInfo());
        setComment(feedItem.getCommentInfo());
    }

    /**
     * Decrements the stored count and redraws the counter as not liked. For example, 11 liked
     * becomes 10 not liked.
     */
    private void setUnLike() {
        likeInfoItem.setHasLiked(false);
        likeInfoItem.setLikesCount(likeInfoItem.getLikesCount() - 1);
        icvLike.setCount(likeInfoItem.getLikesCount(), false);
    }

    private void setUnDisLike() {
        disLikeInfoItem.setHasDisLiked(false);
        disLikeInfoItem.setDisLikesCount(disLikeInfoItem.getDisLikesCount() - 1);
        icvDisLike.setCount(disLikeInfoItem.getDisLikesCount(), false);
    }

    public void setOnCommentClickListener(OnClickListener onClickListener) {
        icvComment.setOnClickListener(onClickListener);
    }

    /**
     * Each call adds a new subscriber. The returned Disposable must be disposed by the caller to
     * stop delivery.
     */
    public Disposable setOnLikeListener(Consumer<LikeStatusItem> consumer) {
        return likeSubject.subscribe(consumer);
    }

    public ImageCountView getIcvLike() {
        return icvLike;
    }

    /**
     * Toggles the like. For example, with 10 likes, not yet liked, and a dislike count of 3 that
     * the user had marked, a tap gives 11 liked and 2 not disliked, then emits "Like". A second
     * tap returns to 10 and emits "Like" again, with hasLiked now false.
     */
    private OnClickListener likeClick = v -> {
        if (ConnectivityReceiver.IsLastStateConnected()) {
            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                likeInfoItem.setLikesCount(likeInfoItem.getLikesCount() + 1);
                icvLike.setCount(likeInfoItem.getLikesCount(), true);
                if (disLikeInfoItem.isHasDisLiked()) {
                    setUnDisLike();
                }

                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            } else if (likeInfoItem.isHasLiked()) {
                setUnLike();
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            }
        }
    };

    /**
     * Mirror of likeClick for dislikes. It is gated on the like item's isCanLike, clears an
     * existing like, and emits the dislike item tagged "DisLike" for both setting and clearing.
     */
    private OnClickListener disLikeClick = v -> {
        if (ConnectivityReceiver.IsLastStateConnected()) {
            if (likeInfoItem.isCanLike() && !disLikeInfoItem.isHasDisLiked()) {
                disLikeInfoItem.setHasDisLiked(true);
                disLikeInfoItem.setDisLikesCount(disLikeInfoItem.getDisLikesCount() + 1);
                icvDisLike.setCount(disLikeInfoItem.getDisLikesCount(), true);
                if (likeInfoItem.isHasLiked()) {
                    setUnLike();
                }

                likeSubject.onNext(new LikeStatusItem(disLikeInfoItem, "DisLike"));
            } else if (disLikeInfoItem.isHasDisLiked()) {
                setUnDisLike();
                likeSubject.onNext(new LikeStatusItem(disLikeInfoItem, "DisLike"));
            }
        }
    };
}
