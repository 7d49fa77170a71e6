/*
 * Facebook comment holder that adds a name view and an action panel, both looked up by id in the
 * inflated comment layout, to the shared comment holder. A tap on the panel's reply icon reports
 * the row's current layout position to the reply callback.
 */
package com.soldeno.feedster.view_holders.feed.facebook;

import android.view.View;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.view_holders.CommentViewHolder;
import com.soldeno.feedster.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

public class CommentFacebookViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

    private TextView tvName;
    private CommentFacebookActionPanelView commentActionPanel;

    public CommentFacebookViewHolder(View commentItem, IAttachmentsView iAttachment, CommentFacebookActionPanelView.IReply iReply) {
        super(commentItem, iAttachment);
        tvName = (TextView) commentItem.findViewById(R.id.tvCommentName);
        commentActionPanel = (CommentFacebookActionPanelView) commentItem.findViewById(R.id.commentActionPanel);
        commentActionPanel.getIvReply().setOnClickListener(view -> {
            // The null check runs inside the click, so the icon is always given a listener. With
            // no callback the tap simply does nothing.
            if (iReply != null) {
                iReply.onReplyClick(getLayoutPosition());
            }
        });
    }

    public TextView getTvName() {
        return tvName;
    }

    public CommentFacebookActionPanelView getCommentActionPanel() {
        return commentActionPanel;
    }
}
