/*
 * Holds the views of one VK comment row: the author name TextView and a VK action panel found in
 * the row layout, with attachments set up by the parent comment holder. The reply icon passes the
 * row's layout position, read at click time, to the reply callback. If the callback is null, the
 * click is ignored.
 */
package com.soldeno.feedster.view_holders.feed.vk;

import android.view.View;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.view_holders.CommentViewHolder;
import com.soldeno.feedster.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.views.CommentVkActionPanelView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

public class CommentVkViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

    private TextView tvName;
    private CommentVkActionPanelView commentActionPanel;

    public CommentVkViewHolder(View itemView, IAttachmentsView iAttachment,
                               final CommentFacebookActionPanelView.IReply iReply) {
        super(itemView, iAttachment);

        tvName = (TextView) itemView.findViewById(R.id.tvCommentName);
        commentActionPanel = (CommentVkActionPanelView) itemView.findViewById(R.id.commentActionPanel);
        // The panel must be present in the row layout, because its reply icon is used here with no
        // null check.
        commentActionPanel.getIvReply().setOnClickListener(view -> {
            if (iReply != null)
                iReply.onReplyClick(getLayoutPosition());
        });
    }

    public TextView getTvName() {
        return tvName;
    }

    public CommentVkActionPanelView getCommentActionPanel() {
        return commentActionPanel;
    }

}
