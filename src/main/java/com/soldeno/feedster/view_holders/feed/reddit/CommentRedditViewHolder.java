/*
 * Holds the views of one Reddit comment row: it finds the name text and the Reddit action panel
 * and sends reply-icon clicks to the listener with the row's layout position at click time. Unlike
 * the Instagram comment holder, it extends CommentViewHolder directly through its one-argument
 * constructor.
 */
package com.soldeno.feedster.view_holders.feed.reddit;

import android.view.View;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.view_holders.CommentViewHolder;
import com.soldeno.feedster.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.views.CommentRedditActionPanelView;

public class CommentRedditViewHolder extends CommentViewHolder {

    private TextView tvName;
    private CommentRedditActionPanelView commentActionPanel;

    public CommentRedditViewHolder(View commentItem, final CommentFacebookActionPanelView.IReply listener) {
        super(commentItem);

        tvName = commentItem.findViewById(R.id.tvCommentName);
        commentActionPanel = commentItem.findViewById(R.id.commentActionPanel);

        commentActionPanel.getIvReply().setOnClickListener(view -> {
            if (listener != null) {
                listener.onReplyClick(getLayoutPosition());
            }
        });
    }

    public TextView getTvName() {
        return tvName;
    }

    public CommentRedditActionPanelView getCommentActionPanel() {
        return commentActionPanel;
    }
}
