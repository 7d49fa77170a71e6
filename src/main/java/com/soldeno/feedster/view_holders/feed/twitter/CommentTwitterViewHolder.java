/*
 * Holds the views of one Twitter comment row. It finds a tweet header and a Twitter action panel
 * in the row layout, leaves attachments to the parent holder, and sends reply-icon clicks to the
 * reply callback together with the row's position.
 */
package com.soldeno.feedster.view_holders.feed.twitter;

import android.view.View;

import com.soldeno.feedster.R;
import com.soldeno.feedster.view_holders.CommentViewHolder;
import com.soldeno.feedster.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.views.CommentTwitterActionPanelView;
import com.soldeno.feedster.views.TweetHeaderView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

public class CommentTwitterViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

    private TweetHeaderView tweetHeaderView;
    private CommentTwitterActionPanelView commentActionPanel;

    public CommentTwitterViewHolder(View itemView, IAttachmentsView iAttachment,
                                    final CommentFacebookActionPanelView.IReply iReply) {
        super(itemView, iAttachment);

        tweetHeaderView = (TweetHeaderView) itemView.findViewById(R.id.commentTweetHeaderView);
        commentActionPanel = (CommentTwitterActionPanelView) itemView.findViewById(R.id.commentActionPanel);
        // The position is read with getLayoutPosition when the click happens, so the callback gets
        // the row's current place even after items above it move. With a null iReply the click
        // does nothing.
        commentActionPanel.getIvReply().setOnClickListener(view -> {
            if (iReply != null)
                iReply.onReplyClick(getLayoutPosition());
        });
    }

    public TweetHeaderView getTweetHeaderView() {
        return tweetHeaderView;
    }

    public CommentTwitterActionPanelView getCommentActionPanel() {
        return commentActionPanel;
    }

}
