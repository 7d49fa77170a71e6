/*
 * Action bar for a VK post, with like, comment and share counters inflated from
 * vk_action_panel_view. setInfo applies like, comment and share in that order, and setShare then
 * recomputes the panel's own visibility from the stored like and comment items. A like tap toggles
 * the stored LikeInfoItem locally, updates the counter and emits a LikeStatusItem on a
 * PublishSubject to consumers registered through setOnLikeListener. Comment and share taps go to
 * listeners supplied by the caller.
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
import com.soldeno.feedster.data.remote.VkApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class VkActionPanelView extends LinearLayout {

    private ImageCountView icvLike;
    private ImageCountView icvComment;
    private ImageCountView icvShare;
    private View dividerView;
    /**
     * A PublishSubject delivers only events emitted after subscription, so a consumer registered
     * after a tap does not receive that tap.
     */
    private PublishSubject<LikeStatusItem> likeSubject;
    private LikeInfoItem likeInfoItem;
    private CommentInfoItem commentInfoItem;

    public VkActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public VkActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VkActionPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.vk_action_panel_view, this);
        dividerView = findViewById(R.id.actionDivider);
        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);
        icvComment = findViewById(R.id.icvComment);
        icvShare = findViewById(R.id.icvShare);
        likeSubject = PublishSubject.create();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setDividerVisibility(boolean isVisible) {
        if (isVisible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    /**
     * The panel is visible if likes are allowed or counted, if comments are allowed or counted, or
     * if include is true. setShare passes true.
     */
    private void checkVisibility(boolean include) {
        if (likeInfoItem != null && (likeInfoItem.getLikesCount() != 0 || likeInfoItem.isCanLike())) {
            setVisibility(VISIBLE);
        } else if (commentInfoItem != null && (commentInfoItem.getCommentsCount() != 0 || commentInfoItem.isCanComment())) {
            setVisibility(VISIBLE);
        } else if (include) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * shareInfoItem must be non-null. The share icon is always shown, and its count is highlighted
     * when the user has already shared.
     */
    public void setShare(ShareInfoItem shareInfoItem) {
        icvShare.setVisibility(VISIBLE);
        icvShare.setCount(shareInfoItem.getSharesCount(), shareInfoItem.isHasShared());
        checkVisibility(true);
    }

    public void setComment(CommentInfoItem commentInfoItem) {
        this.commentInfoItem = commentInfoItem;
        // The icon is hidden only when commenting is not allowed and the count is zero. The count
        // is shown without highlight.
        if (commentInfoItem.isCanComment() || commentInfoItem.getCommentsCount() > 0) {
            icvComment.setVisibility(VISIBLE);
            icvComment.setCount(commentInfoItem.getCommentsCount(), false);
        } else {
            icvComment.setVisibility(GONE);
        }
    }

    public void setLike(LikeInfoItem likeInfoItem) {
        this.likeInfoItem = likeInfoItem;
        // isHasLiked keeps the icon visible even when liking is no longer allowed and the count is
        // zero, so the user can still see and undo the like.
        if (likeInfoItem.isCanLike() || likeInfoItem.isHasLiked() || likeInfoItem.getLikesCount() > 0) {
            icvLike.setCount(likeInfoItem.getLikesCount(), likeInfoItem.isHasLiked());
            icvLike.setVisibility(VISIBLE);
        } else {
            icvLike.setVisibility(GONE);
        }
    }

    /**
     * The order matters: setShare's visibility check reads the like and comment items stored by
     * the two calls before it.
     */
    public void setInfo(FeedItem feedItem) {
        setLike(feedItem.getLikeInfo());
        setComment(feedItem.getCommentInfo());
        setShare(feedItem.getShareInfo());
    }

    public void setOnCommentClickListener(OnClickListener commentClick) {
        icvComment.setOnClickListener(commentClick);
    }

    /**
     * The caller owns the returned Disposable and must dispose it to stop receiving like events.
     */
    public Disposable setOnLikeListener(Consumer<LikeStatusItem> likeConsumer) {
        return likeSubject.subscribe(likeConsumer);
    }

    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // While offline, a tap changes nothing and emits nothing. setLike must have run before
            // any tap, because likeInfoItem is dereferenced without a null check.
            if (ConnectivityReceiver.IsLastStateConnected()) {
                String type = VkApi.LikeType.POST.getType();
                // Toggles the like state: with count 5 and not liked, a tap gives liked and 6; a
                // second tap gives not liked and 5. An existing like can be removed even when
                // isCanLike is false.
                if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(true);
                    int likesCount = likeInfoItem.getLikesCount() + 1;
                    likeInfoItem.setLikesCount(likesCount);
                    icvLike.setCount(likesCount, true);
                    // Both directions emit the same mutated item with action "Like". Subscribers
                    // tell a like from an unlike by its isHasLiked value.
                    likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like", type));
                } else if (likeInfoItem.isHasLiked()) {
                    likeInfoItem.setHasLiked(false);
                    int likesCount = likeInfoItem.getLikesCount() - 1;
                    likeInfoItem.setLikesCount(likesCount);
                    icvLike.setCount(likesCount, false);
                    likeSubject.onNext(new LikeStatusItem(likeInfoItem, "Like", type));
                }
            }
        }
    };

    public void setOnShareClickListener(OnClickListener shareClick) {
        icvShare.setOnClickListener(shareClick);
    }

    public ImageCountView getIcvLike() {
        return icvLike;
    }
}
