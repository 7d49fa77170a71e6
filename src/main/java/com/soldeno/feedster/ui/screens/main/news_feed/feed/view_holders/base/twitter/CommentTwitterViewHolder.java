/*
 * Binds a Twitter reply into a comment row: a tweet-style header, a second attachment slot and a
 * reply/like action panel, on top of what the extended comment holder base binds. The constructor
 * wires the panel clicks once. bindHolder refreshes the row for each comment it is reused for.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.twitter;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.comments.CommentViewHolder;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.CommentTwitterActionPanelView;
import com.soldeno.feedster.ui.views.TweetHeaderView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;

import io.reactivex.disposables.CompositeDisposable;

public class CommentTwitterViewHolder extends CommentViewHolder.CommentExtendedViewHolder {

	
	private TweetHeaderView tweetHeaderView;
	private CommentTwitterActionPanelView commentActionPanel;

	public CommentTwitterViewHolder(View itemView,
									IAttachmentsView attachmentsView,
									CommentFacebookActionPanelView.IReply replyListener,
									OnItemClickListener.Transfer likeListener,
									CompositeDisposable compositeDisposable) {
		
		super(itemView, attachmentsView);

		tweetHeaderView = itemView.findViewById(R.id.commentTweetHeaderView);
		commentActionPanel = itemView.findViewById(R.id.commentActionPanel);

		// The reply listener is always registered, and the null check runs on each click.
		// getLayoutPosition is read at click time, so the index stays correct after rows shift.
		commentActionPanel.getIvReply().setOnClickListener(view-> {
			if (replyListener != null) {
				replyListener.onReplyClick(getLayoutPosition());
			}
		});


		if (likeListener != null) {
			// setOnLikeListener returns a subscription. Adding it to the shared composite lets the
			// owner dispose of all like subscriptions together. No view is passed to the like
			// callback, unlike in the feed holder.
			compositeDisposable.add(commentActionPanel.setOnLikeListener(statusItem -> {
				likeListener.onItemClick(getLayoutPosition(), null, statusItem);
			}));
		}

	}

	@Override
	public void bindHolder(int socialType,
						   String userId,
						   int position,
						   CommentItem commentItem,
						   RequestManager requestManager) {

		super.bindHolder(socialType, userId, position, commentItem, requestManager);

		// Only the attachment at index 1 goes into the second slot. With zero or one attachment
		// the slot is hidden, so a reused row never keeps an attachment from an earlier comment.
		if (commentItem.getAttachmentItems().size() > 1) {
			getSecondAttachmentView().setAttachment(commentItem.getAttachmentItems().get(1), 2, position, 1, commentItem.getAttachmentItems().size() , requestManager);
			getSecondAttachmentView().setVisibility(View.VISIBLE);
		}else {
			getSecondAttachmentView().setVisibility(View.GONE);
		}

		tweetHeaderView.setName(commentItem.getUserItem().getName());
		tweetHeaderView.setScreenName(commentItem.getUserItem().getScreenName());

		commentActionPanel.setLike(commentItem.getLikeInfoItem());
		commentActionPanel.setReply(commentItem.getCommentInfoItem());
	}

}
