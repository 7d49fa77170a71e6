/*
 * Lays out a horizontal panel for one comment, with a like counter and a reply icon. setLike binds
 * a like item and keeps it only when the counter is shown. A click on the counter toggles that
 * item's liked flag, moves its count by one and redraws the counter. After each toggle, the
 * changed item goes out through a PublishSubject as a LikeStatusItem tagged "Like", and consumers
 * join it with setOnLikeListener. Toggles happen only when the last known connectivity state is
 * connected.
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
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeStatusItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

@SuppressLint( {"ViewConstructor", "CheckResult"})
public class CommentTwitterActionPanelView extends LinearLayout {

    private ImageCountView icvLike;
    private ImageView ivReply;

    private LikeInfoItem likeInfoItem;
    // Created in init and never replaced. Clicks made while nobody is subscribed are lost, and a
    // late subscriber sees only later clicks.
    private PublishSubject<LikeStatusItem> likeSubject;


    public CommentTwitterActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public CommentTwitterActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommentTwitterActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.comment_twitter_action_panel_view, this);

        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);
        ivReply = findViewById(R.id.ivReply);

        likeSubject = PublishSubject.create();

        setOrientation(HORIZONTAL);
    }

    // Can be called more than once, and every consumer gets each later event. The caller detaches
    // a consumer by disposing the returned Disposable.
    public Disposable setOnLikeListener(Consumer<LikeStatusItem> consumer) {
        return likeSubject.subscribe(consumer);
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

    // A counter that can't be liked but has likes is still shown, read-only. With 0 likes and no
    // permission it is hidden, and the stored item stays as it was, so later clicks act on that
    // older item.
    public void setLike(LikeInfoItem likeInfoItem) {
        if (likeInfoItem.isCanLike() || likeInfoItem.getLikesCount() > 0) {
            icvLike.setVisibility(VISIBLE);
            this.likeInfoItem = likeInfoItem;
            icvLike.setCount(likeInfoItem.getLikesCount(), likeInfoItem.isHasLiked());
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
                int state = likeInfoItem.getLikesCount() + 1;
                likeInfoItem.setLikesCount(state);
                icvLike.setCount(state, true);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            } else if (likeInfoItem.isCanLike() && likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(false);
                int state = likeInfoItem.getLikesCount() - 1;
                likeInfoItem.setLikesCount(state);
                icvLike.setCount(state, false);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like"));
            }
        }
    };
}
