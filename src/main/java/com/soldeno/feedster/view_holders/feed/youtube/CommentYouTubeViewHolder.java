/*
 * Binds a YouTube comment row by finding the name text and the action panel in the inflated item.
 * The panel's reply icon reports this holder's row through the supplied callback, and callers fill
 * the views through the getters.
 */
package com.soldeno.feedster.view_holders.feed.youtube;

import android.view.View;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.view_holders.CommentViewHolder;
import com.soldeno.feedster.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.views.CommentYouTubeActionPanelView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

public class CommentYouTubeViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

    private TextView tvName;
    private CommentYouTubeActionPanelView commentActionPanel;

    public CommentYouTubeViewHolder(View commentItem, IAttachmentsView iAttachment, CommentFacebookActionPanelView.IReply iReply) {
        super(commentItem, iAttachment);

        tvName = commentItem.findViewById(R.id.tvCommentName);

        commentActionPanel = commentItem.findViewById(R.id.commentActionPanel);
        // The position is read when the click happens, not at construction, so it stays correct
        // after the holder is rebound. A null callback makes the click do nothing.
        commentActionPanel.getIvReply().setOnClickListener(v -> {
            if(iReply != null)
                iReply.onReplyClick(getLayoutPosition());
        });
    }

    public TextView getTvName() {
        return tvName;
    }

    public CommentYouTubeActionPanelView getCommentActionPanel() {
        return commentActionPanel;
    }
}
