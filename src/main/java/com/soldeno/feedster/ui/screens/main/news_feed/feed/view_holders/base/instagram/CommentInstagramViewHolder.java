/*
 * Binds one Instagram-style comment row, using a CommentVkActionPanelView for the like and reply
 * controls. The base holder is built without an attachment listener. Reply clicks and like-status
 * changes both report the row's layout position at event time. The like subscription is added to
 * the caller's CompositeDisposable, so disposing of it is the caller's job.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.instagram;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.comments.CommentViewHolder;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.CommentVkActionPanelView;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;

public class CommentInstagramViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

    private AppCompatTextView tvName;
    private CommentVkActionPanelView commentActionPanel;

    public CommentInstagramViewHolder(View itemView, CommentFacebookActionPanelView.IReply commentsReply, OnItemClickListener.Transfer transfer, CompositeDisposable disposable) {
        // No attachment click listener is passed to the base holder, so this row gets none from
        // the base.
        super(itemView, null);
        tvName = itemView.findViewById(R.id.tvCommentName);
        commentActionPanel = itemView.findViewById(R.id.commentActionPanel);
        // The click is ignored when commentsReply is null.
        commentActionPanel.getIvReply().setOnClickListener(v -> {
            if (commentsReply != null)
                commentsReply.onReplyClick(getLayoutPosition());
        });
        // The like listener is registered only when transfer is non-null, and in that case
        // disposable must also be non-null. The transfer receives the position, a null view and
        // the like status.
        if (transfer != null) {
            disposable.add(commentActionPanel.setOnLikeListener(status -> {
                transfer.onItemClick(getLayoutPosition(), null, status);
            }));
        }
    }

    @Override
    public void bindHolder(int socialType, String userId, int position, CommentItem comment, RequestManager glide) {
        super.bindHolder(socialType, userId, position, comment, glide);
        ViewUtils.setTextFuture(comment.getUserItem().getName(), tvName);
        // Here the like state is set from the like info alone.
        commentActionPanel.setLike(comment.getLikeInfoItem());
        commentActionPanel.setReply(comment.getCommentInfoItem());
    }
}
