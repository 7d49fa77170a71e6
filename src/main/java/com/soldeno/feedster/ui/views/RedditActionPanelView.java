/*
 * Shows a combined up/down vote control and a comment counter for a feed item, and turns taps on
 * the two vote images into score changes and LikeStatusItem events. setLike stores the like and
 * dislike items that both click handlers then edit in place, so it has to run before any tap is
 * handled; setInfo calls it ahead of setComment. Each tap flips the vote flags, adjusts the shared
 * score through setLikeChange and publishes on likeSubject, whose subscribers are added through
 * setOnLikeListener. setComment also decides whether the whole panel is shown.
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

public class RedditActionPanelView extends LinearLayout {

    private View dividerView;

    private LikeInfoItem likeInfoItem;
    private DisLikeInfoItem disLikeInfoItem;

    /**
     * Every subscriber gets each event, but only for taps made after it subscribed; earlier taps
     * are not replayed.
     */
    private PublishSubject<LikeStatusItem> likeSubject;

    /**
     * Taps are ignored offline. A new up-vote needs isCanLike, while an active like is removed
     * even without it.
     */
    private View.OnClickListener likeClick = view -> {
        if (ConnectivityReceiver.IsLastStateConnected()) // update UI only when connected to internet
            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                setLikeChange(false, true, true);
                // Cleared only after setLikeChange, because the step there reads the dislike flag;
                // clearing it first would raise the score by 1 instead of 2.
                disLikeInfoItem.setHasDisLiked(false);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            } else if (likeInfoItem.isHasLiked()) {
                // Cleared before setLikeChange so lowering takes the 1 step, e.g. 11 back to 10.
                likeInfoItem.setHasLiked(false);
                setLikeChange(true, true, false);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            }
    };

    private DoubleImageCountView icvLike;

    private ImageCountView icvComment;

    /**
     * Mirror of likeClick for the right image; a new down-vote is also gated by the like item's
     * isCanLike.
     */
    private View.OnClickListener disLikeClick = view -> {
        if (ConnectivityReceiver.IsLastStateConnected()) // update UI only when connected to internet
            if (likeInfoItem.isCanLike() && !disLikeInfoItem.isHasDisLiked()) {
                disLikeInfoItem.setHasDisLiked(true);
                setLikeChange(true, false, true);
                // Cleared after setLikeChange so an active like makes the drop 2, e.g. 12 to 10.
                likeInfoItem.setHasLiked(false);
                likeSubject.onNext(new LikeStatusItem(disLikeInfoItem, "DisLike"));
            } else if (disLikeInfoItem.isHasDisLiked()) {
                disLikeInfoItem.setHasDisLiked(false);
                // Removing the dislike raises the score by 1 with both highlights off, e.g. 9 back
                // to 10.
                setLikeChange(false, false, false);
                likeSubject.onNext(new LikeStatusItem(disLikeInfoItem, "DisLike"));
            }
    };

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

        icvLike = findViewById(R.id.icvLike);
        // Left and right images of the same control vote up and down on one shared score.
        icvLike.setOnLeftImageClickListener(likeClick);
        icvLike.setOnRightImageClickListener(disLikeClick);

        icvComment = findViewById(R.id.icvComment);
        likeSubject = PublishSubject.create();
        setOrientation(VERTICAL);
    }

    public void setDividerVisibility(boolean visibility) {
        if (visibility)
            dividerView.setVisibility(VISIBLE);
        else
            dividerView.setVisibility(GONE);
    }

    private void checkVisibility(CommentInfoItem commentInfoItem) {
        // The panel stays visible if there is any like count, liking is allowed, there is any
        // comment or commenting is allowed; likeInfoItem is still null until setLike has run.
        if (likeInfoItem != null && likeInfoItem.getLikesCount() != 0 || (likeInfoItem != null && likeInfoItem.isCanLike()) || (commentInfoItem != null && commentInfoItem.getCommentsCount() != 0) || (commentInfoItem != null && commentInfoItem.isCanComment()))
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    public void setComment(CommentInfoItem commentInfoItem) {
        if (commentInfoItem.isCanComment() || commentInfoItem.getCommentsCount() > 0) {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        } else {
            icvComment.setVisibility(GONE);
        }
        // Reads the likeInfoItem from the last setLike, so setLike should come first, as in
        // setInfo.
        checkVisibility(commentInfoItem);
    }

    /**
     * Stores both items for the click handlers and sets the starting state; the last setCount
     * argument picks the side: a like gives (count, true, true), a dislike (count, true, false),
     * neither both false. If liking is not allowed the vote control is hidden whatever the counts.
     */
    public void setLike(LikeInfoItem likeInfoItem, DisLikeInfoItem disLikeInfoItem) {
        this.likeInfoItem = likeInfoItem;
        this.disLikeInfoItem = disLikeInfoItem;
        if (likeInfoItem.isCanLike()) {
            if (likeInfoItem.isHasLiked()) {
                icvLike.setCount(likeInfoItem.getLikesCount(), likeInfoItem.isHasLiked(), true);
            } else if (disLikeInfoItem.isHasDisLiked()) {
                icvLike.setCount(likeInfoItem.getLikesCount(), disLikeInfoItem.isHasDisLiked(), false);
            } else {
                icvLike.setCount(likeInfoItem.getLikesCount(), false, false);
            }
            icvLike.setVisibility(VISIBLE);
        } else {
            icvLike.setVisibility(GONE);
        }
    }

    public void setInfo(FeedItem feedItem) {
        setLike(feedItem.getLikeInfo(), feedItem.getDisLikeInfo());
        setComment(feedItem.getCommentInfo());
    }

    /**
     * Each call adds another subscriber; disposing the returned Disposable stops only that one.
     */
    public Disposable setOnLikeListener(Consumer<LikeStatusItem> likeSubjectConsumer) {
        return likeSubject.subscribe(likeSubjectConsumer);
    }

    public DoubleImageCountView getIcvLike() {
        return icvLike;
    }

    /**
     * lowerScore=true lowers the score and lowerScore=false raises it. The step is 2 when the opposite vote is
     * still recorded. For example, a score of 10 with an active dislike becomes 10 + 2 = 12 on a
     * like tap. turnOn and isLeft are passed to icvLike.
     */
    private void setLikeChange(boolean lowerScore, boolean isLeft, boolean turnOn) {
        int newVal;
        if (lowerScore && likeInfoItem.isHasLiked())
            newVal = likeInfoItem.getLikesCount() - 2;
        else if (!lowerScore && disLikeInfoItem.isHasDisLiked())
            newVal = likeInfoItem.getLikesCount() + 2;
        else if (lowerScore)
            newVal = likeInfoItem.getLikesCount() - 1;
        else newVal = likeInfoItem.getLikesCount() + 1;
        // Written back into the item so the next tap starts from the shown score.
        likeInfoItem.setLikesCount(newVal);

        icvLike.setCount(likeInfoItem.getLikesCount(), turnOn, isLeft);
    }

    public void setOnCommentClickListener(OnClickListener onCommentClickListener) {
        icvComment.setOnClickListener(onCommentClickListener);
    }

}
