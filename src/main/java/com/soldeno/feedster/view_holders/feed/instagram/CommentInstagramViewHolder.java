/*
 * Holds the views of one Instagram comment row: it finds the name text and the action panel in the
 * inflated item and sends reply-icon clicks to the supplied listener. Callers fill both views
 * through the getters.
 */
package com.soldeno.feedster.view_holders.feed.instagram;

import android.view.View;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.view_holders.CommentViewHolder;
import com.soldeno.feedster.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.views.CommentVkActionPanelView;

public class CommentInstagramViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

    private TextView tvName;
    private CommentVkActionPanelView commentActionPanel;

    public CommentInstagramViewHolder(View commentItem, final CommentFacebookActionPanelView.IReply listener) {
        super(commentItem, null);

        tvName = commentItem.findViewById(R.id.tvCommentName);
        commentActionPanel = commentItem.findViewById(R.id.commentActionPanel);

        // The listener is checked for null on each click, so a null listener makes the icon do
        // nothing. getLayoutPosition is read at click time, so the index stays correct after the
        // row moves.
        commentActionPanel.getIvReply().setOnClickListener(view -> {
            if (listener != null) {
                listener.onReplyClick(getLayoutPosition());
            }
        });
    }

    public TextView getTvName() {
        return tvName;
    }

    public CommentVkActionPanelView getCommentActionPanel() {
        return commentActionPanel;
    }
}
