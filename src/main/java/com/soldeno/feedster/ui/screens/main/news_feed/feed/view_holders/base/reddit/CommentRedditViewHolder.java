/*
 * Binds a Reddit-style comment row on top of the shared comment holder. The constructor looks up
 * the name view and action panel once and wires the reply and like callbacks. bindHolder lets the
 * parent bind the common fields, then shows the author with a "u/" prefix and feeds the like,
 * dislike and reply data into the panel.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.reddit;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.comments.CommentViewHolder;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.CommentRedditActionPanelView;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;

public class CommentRedditViewHolder extends CommentViewHolder {

    private AppCompatTextView tvName;
    private CommentRedditActionPanelView commentActionPanel;

    public CommentRedditViewHolder(View itemView, CommentFacebookActionPanelView.IReply iReply,
                                   OnItemClickListener.Transfer iLikeComment, CompositeDisposable disposable) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvCommentName);
        commentActionPanel = itemView.findViewById(R.id.commentActionPanel);
        commentActionPanel.getIvReply().setOnClickListener(v -> {
            // The reply listener is installed unconditionally; the null check on iReply happens at
            // click time, and the position is read at click time so a recycled holder reports its
            // current row.
            if (iReply != null) iReply.onReplyClick(getLayoutPosition());
        });

        if (iLikeComment != null) {
            // The like subscription is only created when a listener is given, and it goes into the
            // caller's CompositeDisposable, so whoever owns that container ends it; unlike the
            // feed card, no view is passed along with the item.
            disposable.add(commentActionPanel.setOnLikeListener(item -> iLikeComment.onItemClick(getLayoutPosition(), null, item)));
        }
    }

    @Override
    public void bindHolder(int socialType, String userId, int position, CommentItem commentItem, RequestManager glide) {
        super.bindHolder(socialType, userId, position, commentItem, glide);

        ViewUtils.setTextFuture("u/" + commentItem.getUserItem().getName(), tvName);
        // Like and dislike info are passed together with the comment id.
        commentActionPanel.setLike(commentItem.getLikeInfoItem(), commentItem.getDisLikeInfoItem(), commentItem.getId());
        commentActionPanel.setReply(commentItem.getCommentInfoItem());
    }
}
