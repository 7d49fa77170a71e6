/*
 * Binds one YouTube comment row: the constructor looks up the name and action panel and wires the
 * reply tap. bindHolder lets the superclass bind the shared parts, then sets the name, like and
 * reply info. Unlike the VK comment holder, it has no like listener and no second attachment view.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.youtube;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.ui.screens.comments.CommentViewHolder;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.CommentYouTubeActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.utils.ViewUtils;

public class CommentYouTubeViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

    private AppCompatTextView tvName;
    private CommentYouTubeActionPanelView commentActionPanel;

    public CommentYouTubeViewHolder(View itemView,
                                    IAttachmentsView iAttachments,
                                    CommentFacebookActionPanelView.IReply iReply) {
        super(itemView, iAttachments);
        tvName = itemView.findViewById(R.id.tvCommentName);
        commentActionPanel = itemView.findViewById(R.id.commentActionPanel);

        // The null check sits inside the listener, so with no iReply the tap does nothing.
        commentActionPanel.getIvReply().setOnClickListener(view -> {
            if (iReply != null)
                iReply.onReplyClick(getLayoutPosition());
        });
    }

    @Override
    public void bindHolder(int socialType, String userId, int position, CommentItem comment,
                           RequestManager glide) {
        // The superclass binds first and this class only adds the fields it owns.
        super.bindHolder(socialType, userId, position, comment, glide);

        ViewUtils.setTextFuture(comment.getUserItem().getName(), tvName);

        commentActionPanel.setLike(comment.getLikeInfoItem());
        commentActionPanel.setReply(comment.getCommentInfoItem());
    }
}
