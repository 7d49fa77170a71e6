/*
 * Binds one Facebook-style comment row. The base comment holder fills the shared content first,
 * then this holder adds the author name and the like and reply state on the action panel. The
 * reply icon forwards the row's layout position, read at the moment of the click.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.facebook;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.ui.screens.comments.CommentViewHolder;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;

public class CommentFacebookViewHolder extends CommentViewHolder.CommentExtendedViewHolder {
    private TextView tvName;
    private CommentFacebookActionPanelView commentActionPanel;

    public CommentFacebookViewHolder(View itemView, IAttachmentsView listener, CommentFacebookActionPanelView.IReply commentsReply) {
        super(itemView, listener);
        tvName = itemView.findViewById(R.id.tvCommentName);
        commentActionPanel = itemView.findViewById(R.id.commentActionPanel);
        // The listener is attached once, when the holder is built. Because it reads
        // getLayoutPosition() on each click, it still reports the right row after the holder is
        // rebound to other items. A null commentsReply makes the click do nothing.
        commentActionPanel.getIvReply().setOnClickListener(v -> {
            if (commentsReply != null) {
                commentsReply.onReplyClick(getLayoutPosition());
            }
        });
    }

    @Override
    public void bindHolder(int socialType, String userId, int position, CommentItem item, RequestManager glide) {
        // The base class binds first, so the name and action panel are set on top of the shared
        // comment content.
        super.bindHolder(socialType, userId, position, item, glide);
        tvName.setText(item.getUserItem().getName());
        // Unlike the reply count, the like state also needs the comment id and the socialType.
        commentActionPanel.setLike(item.getLikeInfoItem(), item.getId(), socialType);
        commentActionPanel.setReply(item.getCommentInfoItem());
    }
}
