/*
 * Lays out a horizontal panel for one comment, with a like counter and a reply icon, for display
 * only. Here no click listener is attached and no model item is kept. setLike and setReply set the
 * visibility and the shown count from the items passed in.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.LikeInfoItem;

public class CommentYouTubeActionPanelView extends LinearLayout {

    private ImageCountView icvLike;
    private ImageView ivReply;

    public CommentYouTubeActionPanelView(Context context) {
        super(context);
        init(null);
    }

    public CommentYouTubeActionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommentYouTubeActionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * attrs is accepted but unused. Inflating with this view as the root makes the layout's
     * children part of this panel, which the two findViewById calls rely on.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.comment_youtube_action_panel_view, this);

        icvLike = findViewById(R.id.icvLike);
        ivReply = findViewById(R.id.ivReply);

        setOrientation(HORIZONTAL);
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

    /**
     * The counter is hidden only when liking is not allowed and the count is 0 or less. For
     * example, canLike false with 2 likes shows 2 without a ripple.
     */
    public void setLike(LikeInfoItem item) {
        icvLike.setRipple(item.isCanLike());
        if (item.isCanLike() || item.getLikesCount() > 0) {
            icvLike.setVisibility(VISIBLE);
            icvLike.setCount(item.getLikesCount(), item.isHasLiked());
        } else {
            icvLike.setVisibility(GONE);
        }
    }
}
