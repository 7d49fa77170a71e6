/*
 * Lays out a horizontal panel for one comment, with a like counter and a reply icon, both inflated
 * from the panel's own layout. setReply and setLike bind the panel to model items. setLike keeps
 * the like item, the object id and the social type, but only when the counter is shown. A click on
 * the counter acts only when the last known connectivity state is connected. It then flips the
 * stored item's liked flag, moves its count by one and redraws the counter. So setLike must have
 * stored an item before any click arrives.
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

@SuppressLint("CheckResult")
public class CommentFacebookActionPanelView extends LinearLayout {

    private ImageCountView icvLike;
    private ImageView ivReply;

    /**
     * Holds the same object the caller passed to setLike. likeClick changes its flag and count in
     * place, so the caller's copy sees every toggle.
     */
    private LikeInfoItem likeInfoItem;
    private int socialType;
    private String objectId;


    public CommentFacebookActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public CommentFacebookActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommentFacebookActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * All three constructors share this method, and attrs is accepted but never read. Inflating
     * with this view as the root adds the layout's children to this panel, which is why
     * findViewById can find icvLike and ivReply right after.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.comment_facebook_action_panel_view, this);

        icvLike = findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);
        ivReply = findViewById(R.id.ivReply);

        setOrientation(HORIZONTAL);
    }

    private void like(boolean like) {
        int socialType = this.socialType;
    }

    //---getter/seter-------------------------------------------------------------------------------------------------

    public ImageView getIvReply() {
        return ivReply;
    }

    /**
     * GONE rather than INVISIBLE, so the row gives no space to the reply icon when the comment
     * allows no replies.
     */
    public void setReply(CommentInfoItem item) {
        if (item.isCanComment()) {
            ivReply.setVisibility(VISIBLE);
        } else {
            ivReply.setVisibility(GONE);
        }
    }

    /**
     * The ripple follows whether liking is allowed. Visibility also keeps a read-only counter that
     * has a positive count. Example: canLike false with 3 likes shows 3 with no ripple. canLike
     * false with 0 likes hides the counter and leaves the stored fields as they were.
     */
    public void setLike(LikeInfoItem likeInfoItem, String objectId, int socialType) {
        icvLike.setRipple(likeInfoItem.isCanLike());
        if (likeInfoItem.isCanLike() || likeInfoItem.getLikesCount() > 0) {
            icvLike.setVisibility(VISIBLE);
            this.likeInfoItem = likeInfoItem;
            this.objectId = objectId;
            this.socialType = socialType;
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
                like(true);
            } else if (likeInfoItem.isCanLike() && likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(false);
                int state = likeInfoItem.getLikesCount() - 1;
                likeInfoItem.setLikesCount(state);
                icvLike.setCount(state, false);
                like(false);
            }
        }
    };
}
