/*
 * Lays out a horizontal panel for one comment, with a like counter and a reply icon. setLike binds
 * a like item and keeps it only when the counter is shown. A click on the counter toggles that
 * item's liked flag, moves its count by one and redraws the counter. Each toggle is published
 * through a PublishSubject as a LikeStatusItem. The item carries "Like" and the comment type
 * string from the API's LikeType enum, and setOnLikeListener consumers receive it. Toggles happen
 * only when the last known connectivity state is connected.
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
import com.soldeno.feedster.data.remote.VkApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

@SuppressLint("ViewConstructor")
@SuppressWarnings( {"CheckResult", "FieldCanBeLocal"})
public class CommentVkActionPanelView extends LinearLayout {

    private ImageCountView icvLike;
    private ImageView ivReply;

    private LikeInfoItem likeInfoItem;

    // Hot subject made in init. Events sent with no subscriber are dropped, not kept for later
    // subscribers.
    private PublishSubject<LikeStatusItem> likeSubject;


    public CommentVkActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public CommentVkActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommentVkActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.comment_vk_action_panel_view, this);

        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);
        ivReply = findViewById(R.id.ivReply);

        likeSubject = PublishSubject.create();

        setOrientation(HORIZONTAL);
    }

    // Each call adds one consumer. The caller keeps the returned Disposable and disposes it to
    // detach.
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

    // The ripple is on only when liking is allowed, so a read-only counter shows no touch
    // feedback. Example: canLike false with 4 likes shows 4 without a ripple. canLike false with 0
    // likes hides the counter and keeps the previously stored item.
    public void setLike(LikeInfoItem likeInfoItem) {
        icvLike.setRipple(likeInfoItem.isCanLike());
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
            String type = VkApi.LikeType.COMMENT.getType();
            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                int state = likeInfoItem.getLikesCount() + 1;
                likeInfoItem.setLikesCount(state);
                icvLike.setCount(state, true);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like", type));
            } else if (likeInfoItem.isCanLike() && likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(false);
                int state = likeInfoItem.getLikesCount() - 1;
                likeInfoItem.setLikesCount(state);
                icvLike.setCount(state, false);
                likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like", type));
            }
        }
    };
}
