/*
 * Shows the like counter and reply icon under a VK comment and toggles a like on click. setLike
 * stores the item, user id, object id and social type that the click listener reads later. A click
 * updates the liked flag and count locally and redraws the counter before the VK API call is made.
 * Nothing happens while the last recorded connectivity state is disconnected.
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

public class CommentVkActionPanelView extends LinearLayout {
    public interface IReply {
        void onReplyClick(int position);
    }

    //region Fields
    private ImageCountView icvLike;
    private ImageView ivReply;

    private LikeInfoItem likeInfoItem;
    /**
     * Passed to the VK like call together with objectId; it is only set when the counter is shown.
     */
    private String userId;
    private String objectId;
    private int socialType;
    //endregion

    //region Listeners
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the last recorded connectivity state; when disconnected, the click has no
            // effect.
            if (!ConnectivityReceiver.IsLastStateConnected())
                return;

            // Both branches need isCanLike. Example: count 2 and not liked becomes 3 and liked.
            if (likeInfoItem.isCanLike() && !likeInfoItem.isHasLiked()) {
                likeInfoItem.setHasLiked(true);
                int count = likeInfoItem.getLikesCount() + 1;
                likeInfoItem.setLikesCount(count);
                icvLike.setCount(count, true);
                like(true);
            } else if (likeInfoItem.isCanLike() && likeInfoItem.isHasLiked()) {
                // Undoing: count 3 and liked becomes 2 and not liked.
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
    //endregion

    private void init(AttributeSet attrs) {
        // Inflating into this view must come before the findViewById lookups, which search its
        // children.
        inflate(getContext(), R.layout.comment_vk_action_panel_view, this);

        icvLike = (ImageCountView) findViewById(R.id.icvLike);
        icvLike.setOnClickListener(likeClick);

        ivReply = (ImageView) findViewById(R.id.ivReply);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public ImageView getIvReply() {
        return ivReply;
    }

    public void setReply(CommentInfoItem item) {
        if (item.isCanComment())
            ivReply.setVisibility(View.VISIBLE);
        else
            ivReply.setVisibility(View.GONE);
    }

    public void setLike(LikeInfoItem item, String userId, String objectId, int socialType) {
        // Ripple follows isCanLike and is set even when the counter is then hidden.
        icvLike.setRipple(item.isCanLike());

        // Hidden only when liking is not allowed and the count is zero or less. A hidden panel
        // keeps the previously stored item and ids.
        if (!item.isCanLike() && item.getLikesCount() <= 0)
            icvLike.setVisibility(View.GONE);
        else {
            icvLike.setVisibility(View.VISIBLE);
            likeInfoItem = item;
            this.userId = userId;
            this.objectId = objectId;
            this.socialType = socialType;
            icvLike.setCount(item.getLikesCount(), item.isHasLiked());
        }
    }


    //region Methods
    private void like(boolean mark) {
        // Only the value 5 leads to an API call; any other type changes only the local count and
        // display.
        switch (socialType) {
            // VK
            case 5:
                // The fixed "comment" argument and both ids go to the VK call, with the negation
                // of mark: false when liking, true when removing.
                SocialNetworks.getInstance().getVkApi().like(userId, objectId, "comment", !mark);
                break;
        }
    }
    //endregion
}
