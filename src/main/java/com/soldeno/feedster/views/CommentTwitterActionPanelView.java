/*
 * Shows the like counter and reply icon under a Twitter comment and toggles a like on click.
 * setLike stores the item, object id and social type that the click listener later reads. A click
 * changes the liked flag and count locally, redraws the counter at once and then calls the Twitter
 * API. Nothing happens while the last recorded connectivity state is disconnected.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.socials.SocialNetworks;

public class CommentTwitterActionPanelView extends LinearLayout {
    public interface IReply {
        void onReplyClick(int position);
    }

    //region Fields
    private ImageCountView icvLike;
    private ImageView ivReply;

    private LikeInfoItem likeInfoItem;
    private String objectId;
    private int socialType;
    //endregion

    //region Listeners
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the last recorded connectivity state; a disconnected state leaves everything
            // unchanged.
            if (!ConnectivityReceiver.IsLastStateConnected())
                return;

            // Both branches require isCanLike. Example: count 7 and not liked becomes 8 and liked.
            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                int count = likeInfoItem.getLikesCount() + 1;
                likeInfoItem.setLikesCount(count);
                icvLike.setCount(count, true);
                like(true);
            } else if (likeInfoItem.isCanLike() && likeInfoItem.isHasLiked()) {
                // Undoing a like: count 8 becomes 7 and the counter shows it as not liked.
                likeInfoItem.setHasLiked(false);
                int count = likeInfoItem.getLikesCount() - 1;
                likeInfoItem.setLikesCount(count);
                icvLike.setCount(count, false);
                like(false);
            }
        }
    };
    //endregion

    //region Constructors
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
    //endregion

    private void init(AttributeSet attrs) {
        // The layout must be inflated into this view before the findViewById lookups below.
        inflate(getContext(), R.layout.comment_twitter_action_panel_view, this);

        icvLike = (ImageCountView) findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);

        ivReply = (ImageView) findViewById(R.id.ivReply);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public ImageView getIvReply() {
        return ivReply;
    }

    /**
     * GONE removes the reply icon from the layout, so it takes no space.
     */
    public void setReply(CommentInfoItem item) {
        if (item.isCanComment())
            ivReply.setVisibility(View.VISIBLE);
        else
            ivReply.setVisibility(View.GONE);
    }

    public void setLike(LikeInfoItem item, String objectId, int socialType) {
        // Unlike the other panels, no ripple is set here. The counter is hidden only when liking
        // is not allowed and the count is zero or less. When hidden, the earlier stored item, id
        // and type remain.
        if (!item.isCanLike() && item.getLikesCount() <= 0)
            icvLike.setVisibility(View.GONE);
        else {
            icvLike.setVisibility(View.VISIBLE);
            likeInfoItem = item;
            this.objectId = objectId;
            this.socialType = socialType;
            icvLike.setCount(item.getLikesCount(), item.isHasLiked());
        }
    }


    //region Methods
    private void like(boolean mark) {
        // Only the value 2 leads to an API call; for other types a click updates only the local
        // state.
        switch (socialType) {
            // Twitter
            case 2:
                // The API receives the negation of mark: false when liking, true when removing.
                SocialNetworks.getInstance().getTwitterApi().like(objectId, !mark);
                break;
        }
    }
    //endregion
}
