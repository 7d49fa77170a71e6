/*
 * Shows the like counter and reply icon under a YouTube comment for display only. The counter gets
 * no click listener and no item is stored, so nothing changes after binding until setLike or
 * setReply is called again.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.LikeInfoItem;

public class CommentYouTubeActionPanelView extends LinearLayout {
    //region Fields
    private ImageCountView icvLike;
    private ImageView ivReply;
    //endregion

    //region Constructors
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
    //endregion

    private void init(AttributeSet attrs)
    {
        inflate(getContext(), R.layout.comment_youtube_action_panel_view, this);

        // No click listener is attached, so tapping the counter does nothing.
        icvLike = (ImageCountView)findViewById(R.id.icvLike);
        ivReply = (ImageView)findViewById(R.id.ivReply);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public ImageView getIvReply() {
        return ivReply;
    }

    public void setReply(CommentInfoItem item)
    {
        // GONE removes the reply icon from the row when commenting is not allowed.
        if(item.isCanComment())
            ivReply.setVisibility(View.VISIBLE);
        else
            ivReply.setVisibility(View.GONE);
    }

    public void setLike(LikeInfoItem item)
    {
        // Ripple follows isCanLike, even though there is no click handler.
        icvLike.setRipple(item.isCanLike());

        // Hidden only when liking is not allowed and the count is zero or less; otherwise the
        // count and liked state are drawn.
        if(!item.isCanLike() && item.getLikesCount() <= 0)
            icvLike.setVisibility(View.GONE);
        else
        {
            icvLike.setVisibility(View.VISIBLE);
            icvLike.setCount(item.getLikesCount(), item.isHasLiked());
        }
    }
}
