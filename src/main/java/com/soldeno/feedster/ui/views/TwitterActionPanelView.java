/*
 * Shows like, comment and share counters for a feed item and turns a tap on the like counter into
 * a count change and a LikeStatusItem event. setLike stores the like item that likeClick edits in
 * place, and setComment stores the comment item; setInfo calls like, comment, then share. Only
 * setShare calls checkVisibility, so the panel's own visibility is set there. Like events go to
 * subscribers added through setOnLikeListener, while comment and share taps go straight to the
 * listeners passed in.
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
import com.soldeno.feedster.data.model.ShareInfoItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class TwitterActionPanelView extends LinearLayout {

    private View dividerView;
    private ImageCountView icvComment;
    private ImageCountView icvShare;
    private ImageCountView icvLike;

    private CommentInfoItem commentInfoItem;
    private LikeInfoItem likeInfoItem;

    private PublishSubject<LikeStatusItem> likeSubject;

    /**
     * Taps do nothing offline. A new like needs isCanLike, while an existing like is removed even
     * without it. With count 5 a tap gives 6 with the icon on, and another tap gives 5 with it
     * off; the count is stored back so the next tap starts from it.
     */
    private View.OnClickListener likeClick = v -> {
        if (ConnectivityReceiver.IsLastStateConnected()) // update UI only when connected to internet
            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                int newVal = likeInfoItem.getLikesCount() + 1;
                likeInfoItem.setLikesCount(newVal);
                icvLike.setCount(newVal, true);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            } else if (likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(false);
                int newVal = likeInfoItem.getLikesCount() - 1;
                likeInfoItem.setLikesCount(newVal);
                icvLike.setCount(newVal, false);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            }
    };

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
        inflate(getContext(), R.layout.twitter_action_panel_view, this);

        dividerView = findViewById(R.id.actionDivider);
        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);

        icvComment = findViewById(R.id.icvComment);

        icvShare = findViewById(R.id.icvShare);
        likeSubject = PublishSubject.create();
        setOrientation(VERTICAL);
    }

    public void setDividerVisibility(boolean visibility) {
        if (visibility)
            dividerView.setVisibility(VISIBLE);
        else
            dividerView.setVisibility(GONE);
    }

    /**
     * likeInfoItem and commentInfoItem stay null until their setters run, hence the null checks.
     */
    private void checkVisibility(boolean isShareVisible) {
        if (likeInfoItem != null && (likeInfoItem.getLikesCount() != 0 || likeInfoItem.isCanLike()) || (commentInfoItem != null && (commentInfoItem.getCommentsCount() != 0 || commentInfoItem.isCanComment())) || isShareVisible)
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    public void setShare(ShareInfoItem shareInfoItem) {
        icvShare.setVisibility(VISIBLE);
        icvShare.setCount(shareInfoItem.getSharesCount(), shareInfoItem.isHasShared());
        // Passing true makes the panel visible whatever the like and comment data.
        checkVisibility(true);
    }

    public void setComment(CommentInfoItem commentInfoItem) {
        this.commentInfoItem = commentInfoItem;
        // Shown if commenting is allowed or there is at least one comment; its highlight is always
        // off.
        if (commentInfoItem.isCanComment() || commentInfoItem.getCommentsCount() > 0) {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        } else {
            icvComment.setVisibility(GONE);
        }
    }

    public void setLike(LikeInfoItem likeInfoItem) {
        this.likeInfoItem = likeInfoItem;
        // Unlike the comment counter, this one also stays visible for an existing like or a
        // positive count even when liking is not allowed.
        if (likeInfoItem.isCanLike() || likeInfoItem.isHasLiked() || likeInfoItem.getLikesCount() > 0) {
            icvLike.setCount(likeInfoItem.getLikesCount(), likeInfoItem.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        } else {
            icvLike.setVisibility(GONE);
        }
    }

    public void setInfo(FeedItem feedItem) {
        setLike(feedItem.getLikeInfo());
        setComment(feedItem.getCommentInfo());
        setShare(feedItem.getShareInfo());
    }

    public void setOnCommentClickListener(OnClickListener onCommentClickListener) {
        icvComment.setOnClickListener(onCommentClickListener);
    }

    public Disposable setOnLikeListener(Consumer<LikeStatusItem> likeSubjectConsumer) {
        // Each call adds another subscriber that only sees taps made after it subscribed;
        // disposing the returned Disposable stops that one.
        return likeSubject.subscribe(likeSubjectConsumer);
    }

    public void setOnShareClickListener(OnClickListener onShareClickListener) {
        icvShare.setOnClickListener(onShareClickListener);
    }

    public ImageCountView getIcvLike() {
        return icvLike;
    }
}
