/*
 * Shows a post's like and comment counters above or below an optional divider. Each counter hides
 * when it has nothing to show, and the whole panel hides when both sides are empty. setInfo calls
 * setLike and then setComment, and setComment ends by re-checking the panel's visibility against
 * both stored items. A tap on the like counter changes the stored LikeInfoItem in place, redraws
 * the count and sends a LikeStatusItem through a PublishSubject to listeners added with
 * setOnLikeListener. Taps are ignored while ConnectivityReceiver reports the last known state as
 * disconnected.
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
import com.soldeno.feedster.data.model.LikeStatusItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class InstagramActionPanelView extends LinearLayout {

    private ImageCountView icvLike;
    private ImageCountView icvComment;
    private View dividerView;

    private LikeInfoItem likeInfoItem;
    private CommentInfoItem commentInfoItem;

    /**
     * A hot subject: a listener sees only like toggles sent after it subscribes, and it keeps
     * getting every later one until its Disposable is disposed.
     */
    private PublishSubject<LikeStatusItem> likeSubject;


    public InstagramActionPanelView(final Context context) {
        super(context);
        init(null);
    }

    public InstagramActionPanelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public InstagramActionPanelView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Field initializers run after the super constructor returns and before init runs, so
     * likeClick is already set when it is attached here.
     */
    private void init(final AttributeSet attrs) {
        inflate(getContext(), R.layout.instagram_action_panel_view, this);

        dividerView = findViewById(R.id.actionDivider);

        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);

        icvComment = findViewById(R.id.icvComment);

        likeSubject = PublishSubject.create();

        setOrientation(LinearLayout.VERTICAL);
    }

    public void setDividerVisibility(final boolean visible) {
        if (visible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    /**
     * A null item counts as empty, and so does an item whose count is 0 and whose action is not
     * allowed. For example, 0 likes with liking not allowed and a null comment item gives GONE;
     * one allowed action on either side keeps the panel visible.
     */
    private void checkVisibility() {
        if ((likeInfoItem == null ||
                             (likeInfoItem.getLikesCount() == 0 &&
                                      !likeInfoItem.isCanLike())) &&
                    (commentInfoItem == null ||
                             (commentInfoItem.getCommentsCount() == 0 &&
                                      !commentInfoItem.isCanComment()))) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * The counter shows when commenting is allowed or there is at least one comment. The count is
     * drawn with false as the second argument, the slot that setLike fills with the has-liked
     * flag.
     */
    public void setComment(final CommentInfoItem commentInfoItem) {
        this.commentInfoItem = commentInfoItem;

        if (commentInfoItem.isCanComment() || commentInfoItem.getCommentsCount() > 0) {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        } else {
            icvComment.setVisibility(GONE);
        }

        checkVisibility();
    }

    /**
     * The counter also shows when the user has already liked, even if liking is not allowed and
     * the count is zero. This method does not call checkVisibility, so setInfo depends on the
     * setComment call that follows to update the whole panel.
     */
    public void setLike(final LikeInfoItem likeInfoItem, final String id) {
        this.likeInfoItem = likeInfoItem;

        if (likeInfoItem.isCanLike() ||
                    likeInfoItem.isHasLiked() ||
                    likeInfoItem.getLikesCount() > 0) {
            icvLike.setCount(likeInfoItem.getLikesCount(), likeInfoItem.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        } else {
            icvLike.setVisibility(GONE);
        }
    }

    public void setInfo(final FeedItem feedItem) {
        setLike(feedItem.getLikeInfo(), feedItem.getId());
        setComment(feedItem.getCommentInfo());
    }

    public void setOnCommentClickListener(final OnClickListener listener) {
        icvComment.setOnClickListener(listener);
    }

    /**
     * Each call adds another subscriber rather than replacing the last one, and that listener
     * keeps getting events until the caller disposes the returned Disposable.
     */
    public Disposable setOnLikeListener(final Consumer<LikeStatusItem> listener) {
        return likeSubject.subscribe(listener);
    }

    /**
     * The like is toggled locally on the shared item. A likeable item that is not yet liked
     * becomes liked with count + 1, a liked item reverts with count - 1, and the changed item is
     * then sent out. Nothing happens when the device is offline, or when the item is neither liked
     * nor likeable.
     */
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!ConnectivityReceiver.IsLastStateConnected())
                return;

            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                int count = likeInfoItem.getLikesCount() + 1;
                likeInfoItem.setLikesCount(count);
                icvLike.setCount(count, true);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            } else if (likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(false);
                int count = likeInfoItem.getLikesCount() - 1;
                likeInfoItem.setLikesCount(count);
                icvLike.setCount(count, false);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            }
        }
    };

    public ImageCountView getIcvLike() {
        return icvLike;
    }
}
