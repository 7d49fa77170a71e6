/*
 * Binds one VK comment row on top of the shared extended comment holder. The constructor looks up
 * the author name and action panel once and wires their reply and like taps. bindHolder lets the
 * superclass bind the common parts first, then adds the second attachment, the name and the like
 * and reply info. Taps report getLayoutPosition() when they happen, so a recycled holder reports
 * the row it shows now. The like subscription goes into the caller's CompositeDisposable, so
 * whoever disposes that composite owns its lifetime.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.vk;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.comments.CommentViewHolder;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.CommentVkActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;

public class CommentVkViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

    private AppCompatTextView tvName;
    private CommentVkActionPanelView commentActionPanel;

    public CommentVkViewHolder(View itemView,
                               IAttachmentsView iAttachments,
                               CommentFacebookActionPanelView.IReply iReply,
                               OnItemClickListener.Transfer onLikeListener,
                               CompositeDisposable composite) {
        super(itemView, iAttachments);

        tvName = itemView.findViewById(R.id.tvCommentName);
        commentActionPanel = itemView.findViewById(R.id.commentActionPanel);

        // The listener is always set and the null check sits inside it, so with no iReply a tap on
        // the reply icon does nothing.
        commentActionPanel.getIvReply().setOnClickListener(view -> {
            if (iReply != null)
                iReply.onReplyClick(getLayoutPosition());
        });

        // composite is used only on this branch, so it may be null only when onLikeListener is
        // also null.
        if (onLikeListener != null)
            composite.add(commentActionPanel.setOnLikeListener(statusItem -> {
                // Unlike the feed holders, no view is passed with the like, only the position and
                // the new status.
                onLikeListener.onItemClick(getLayoutPosition(), null, statusItem);
            }));
    }

    @Override
    public void bindHolder(int socialType, String userId, int position, CommentItem comment,
                           RequestManager glide) {
        super.bindHolder(socialType, userId, position, comment, glide);
        // The attachment at index 1 goes in its own view; with 3 attachments item 1 is set and the
        // count 3 is passed along. With 0 or 1 the view is hidden, so a reused row does not keep
        // the last comment's image.
        if (comment.getAttachmentItems().size() > 1) {
            getSecondAttachmentView()
                    .setAttachment(comment.getAttachmentItems().get(1), 2, position, 1,
                            comment.getAttachmentItems().size(), glide);
            getSecondAttachmentView().setVisibility(View.VISIBLE);
        } else {
            getSecondAttachmentView().setVisibility(View.GONE);
        }
        ViewUtils.setTextFuture(comment.getUserItem().getName(), tvName);

        commentActionPanel.setLike(comment.getLikeInfoItem());
        commentActionPanel.setReply(comment.getCommentInfoItem());
    }
}
