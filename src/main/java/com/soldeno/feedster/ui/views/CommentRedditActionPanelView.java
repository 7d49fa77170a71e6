/*
 * Lays out a horizontal panel for one comment, with a two-sided up and down vote counter and a
 * reply icon. setLike stores a like item and a dislike item. They share one score, held in the
 * like item's count, and setLike picks which side of the counter is highlighted. A click on the
 * left or right image acts only when the last known connectivity state is connected. It toggles
 * the matching flag, adjusts the score through setLikeChange and clears the opposite flag. Each
 * change is pushed as a LikeStatusItem through a PublishSubject to the consumers attached with
 * setOnLikeListener.
 */
package com.soldeno.feedster.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.DisLikeInfoItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeStatusItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

@SuppressLint("ViewConstructor")
@SuppressWarnings( {"CheckResult", "FieldCanBeLocal"})
public class CommentRedditActionPanelView extends LinearLayout {

    private DoubleImageCountView icvLike;
    private ImageView ivReply;

    private LikeInfoItem likeInfoItem;
    private DisLikeInfoItem disLikeInfoItem;
    // Created in init. It is a hot subject: an event emitted with no subscriber is dropped, and
    // each subscriber gets only the events after it subscribes.
    private PublishSubject<LikeStatusItem> likeSubject;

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

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.comment_reddit_action_panel_view, this);

        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnLeftImageClickListener(likeClick);
        icvLike.setOnRightImageClickListener(disLikeClick);
        ivReply = findViewById(R.id.ivReply);

        likeSubject = PublishSubject.create();

        setOrientation(HORIZONTAL);
    }

    // Each call adds one more consumer. The caller owns the returned Disposable and disposes it to
    // stop receiving events.
    public Disposable setOnLikeListener(Consumer<LikeStatusItem> consumer) {
        return likeSubject.subscribe(consumer);
    }

    // lowerScore true lowers the score and false raises it. The step is 2 when the opposite vote was
    // active. For example, score 10 with a like becomes 8 on dislike, and score 10 with a dislike
    // becomes 12 on like. Otherwise the step is 1. Callers must clear their own flag before this
    // call and the opposite flag after it, or the wrong branch is taken.
    private void setLikeChange(boolean lowerScore, boolean isLeft, boolean isCheck) {
        int likeCount;

        if (lowerScore && likeInfoItem.isHasLiked()) {
            likeCount = likeInfoItem.getLikesCount() - 2;
        } else if (!lowerScore && disLikeInfoItem.isHasDisLiked()) {
            likeCount = likeInfoItem.getLikesCount() + 2;
        } else {
            likeCount = lowerScore ? likeInfoItem.getLikesCount() - 1 : likeInfoItem.getLikesCount() + 1;
        }

        likeInfoItem.setLikesCount(likeCount);

        // The third argument is true for the like side and false for the dislike side, the same
        // way setLike calls it. isCheck says whether that side shows as selected.
        icvLike.setCount(likeCount, isCheck, isLeft);
    }

    //---getter/seter-------------------------------------------------------------------------------------------------

    public ImageView getIvReply() {
        return ivReply;
    }

    public void setReply(CommentInfoItem item) {
        if (item.isCanComment()) {
            ivReply.setVisibility(VISIBLE);
        } else {
            ivReply.setVisibility(GONE);
        }
    }

    // objectId is not kept. The score is drawn on the like side when liked, on the dislike side
    // when disliked, and with neither side selected otherwise. If both flags are set, the like
    // side wins. The items are stored before the permission check, so clicks find them even while
    // the counter is hidden. When liking is not allowed, the counter is hidden whatever the score
    // is.
    public void setLike(LikeInfoItem likeInfoItem, DisLikeInfoItem disLikeInfoItem, String objectId) {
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

    //---interfase/listener-------------------------------------------------------------------------------------------------

    public interface IReply {
        void onReplyClick(int pos);
    }

    //---click listener-------------------------------------------------------------------------------------------------

    private OnClickListener likeClick = view -> {
        if (ConnectivityReceiver.IsLastStateConnected()) {
            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                setLikeChange(false, true, true);
                disLikeInfoItem.setHasDisLiked(false);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            } else if (likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(false);
                setLikeChange(true, true, false);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            }
        }
    };

    // Mirrors likeClick for the right image. Example: score 10 with a like active. The dislike
    // flag is set, and setLikeChange still sees the like, so it subtracts 2 for 8. The like flag
    // is cleared after that. The event carries the dislike item, while the score itself stays in
    // the like item.
    private OnClickListener disLikeClick = view -> {
        if (ConnectivityReceiver.IsLastStateConnected()) {
            if (likeInfoItem.isCanLike() && !disLikeInfoItem.isHasDisLiked()) {
                disLikeInfoItem.setHasDisLiked(true);
                setLikeChange(true, false, true);
                likeInfoItem.setHasLiked(false);
                likeSubject.onNext(new LikeStatusItem(disLikeInfoItem, "DisLike"));
            } else if (disLikeInfoItem.isHasDisLiked()) {
                disLikeInfoItem.setHasDisLiked(false);
                setLikeChange(false, false, false);
                likeSubject.onNext(new LikeStatusItem(disLikeInfoItem, "DisLike"));
            }
        }
    };
}
