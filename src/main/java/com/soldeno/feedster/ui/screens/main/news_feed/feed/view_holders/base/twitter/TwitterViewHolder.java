/*
 * Binds a tweet into a feed card: avatar or initials, name and screen name, date, message text, an
 * optional quoted parent post, an attachments grid and an action panel. Every view comes from the
 * TwitterCreator passed in, and the getters forward to it, so subclasses such as the video holder
 * reach the same views. The constructor registers click and like handlers once, and bindHolder
 * fills the views for each post. viewRecycled repeats bindHolder's conditions, so images are
 * cleared only from the views that took the loading path.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.twitter;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.FeedDefaultViewHolder;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.TweetHeaderView;
import com.soldeno.feedster.ui.views.TwitterActionPanelView;
import com.soldeno.feedster.ui.views.TwitterParentPostView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.TwitterCreator;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;

public class TwitterViewHolder extends FeedDefaultViewHolder {

	private TwitterCreator twitterCreator;

	public TwitterViewHolder(TwitterCreator parentCreator,
							 OnItemClickListener.Default onFeedItemListener,
							 IAttachmentsView iAttachmentsClick,
							 FacebookActionPanelView.IComment onCommentClickListener,
							 OnItemClickListener.Transfer onLikeClickListener,
							 OnItemClickListener.Default onShareListener,
							 CompositeDisposable compositeDisposable) {
		super(parentCreator, onFeedItemListener, false);

		twitterCreator = parentCreator;

		// Optional views may be absent from the layout, so each one is null-checked before a
		// listener is attached.
		if (twitterCreator.getGlAttachments() != null) {
			twitterCreator.getGlAttachments().setOnAttachmentClickListener(iAttachmentsClick);
		}

		if(getActionPanelView() != null) {

			if(onCommentClickListener != null){
				twitterCreator.getActionPanelView().setOnCommentClickListener(view ->
						onCommentClickListener.commentsClicked(getLayoutPosition()));
			}

			if(onLikeClickListener != null) {
				// The like subscription is kept in the shared composite for later disposal. The
				// like icon is passed along with the position read at click time.
				compositeDisposable.add(twitterCreator.getActionPanelView().setOnLikeListener(statusItem ->
						onLikeClickListener.onItemClick(getLayoutPosition(), twitterCreator.getActionPanelView().getIcvLike(), statusItem)));

			}

			if(onShareListener != null){
				twitterCreator.getActionPanelView().setOnShareClickListener(view ->
						onShareListener.onItemClick(getLayoutPosition(), view));
			}
		}
	}

	@Override
	public void bindHolder(int socialProvider,
						   FeedItem postInfo,
						   boolean compactView,
						   RequestManager requestManager) {

		String name = postInfo.getUserItem().getName();
		int socialType = postInfo.getSocialType();

		if (getAvatarView() != null) {
			// A loaded avatar is used if the user is flagged as having one or the URL is
			// non-empty. With no flag and an empty URL, the card shows the name's initials on the
			// network's colour instead.
			if (postInfo.getUserItem().isHasAvatar() || !postInfo.getUserItem().getAvatarUrl().isEmpty()) {
				getAvatarView().setAvatar(postInfo.getUserItem().getAvatarUrl(), name, socialType, requestManager);
			}else {
				getAvatarView().setInitials(SocialUtils.getNameInitials(name), requestManager);
				getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(socialType, itemView.getContext()));
			}
		}

		getTweetHeaderView().setName(postInfo.getUserItem().getName());
		getTweetHeaderView().setScreenName(postInfo.getUserItem().getScreenName());


		ViewUtils.setTextFuture(postInfo.getDate(), getTvDate());

		// Both branches set visibility, changing it only when it differs, so a reused card never
		// keeps the message state of an earlier post.
		if (postInfo.getShortMessage() != null) {
			getTvMessage().setText(postInfo.getShortMessage(), PreferenceManager.getInstance().getTextSize(), !compactView, false);
			if (getTvMessage().getVisibility() == View.GONE) {
				getTvMessage().setVisibility(View.VISIBLE);
			}

		} else {
			if (getTvMessage().getVisibility() == View.VISIBLE) {
				getTvMessage().setVisibility(View.GONE);
			}
		}

		// A post counts as having a quoted parent only when the parent's user name is non-empty.
		boolean hasParent = !postInfo.getParentPostItem().getUserItem().getName().isEmpty();

		if(hasParent){
			getParentPostView().setParentPost(postInfo.getParentPostItem(), postInfo.getSocialType(), !compactView, false, requestManager);
		}

		if (getGlAttachments() != null) {
			if (postInfo.getAttachments().size() > 0) {

				// Extra spacing is requested when there is a parent or more than one attachment:
				// one attachment and no parent gives false, while two attachments gives true.
				// onlyAttachmentPost is true only when there is no message text and no parent.
				boolean addSpace = hasParent || postInfo.getAttachments().size() > 1;
				boolean onlyAttachmentPost = postInfo.getShortMessage() == null && postInfo.getParentPostItem().getUserItem().getName().isEmpty();

				getGlAttachments().addAttachments(postInfo.getAttachments(), !compactView, onlyAttachmentPost,
						socialProvider, compactView, addSpace, requestManager);
				if (getGlAttachments().getVisibility() == View.GONE) {
					getGlAttachments().setVisibility(View.VISIBLE);
				}

			} else {
				if (getGlAttachments().getVisibility() == View.VISIBLE) {
					getGlAttachments().setVisibility(View.GONE);
				}
			}
		}

		if (getActionPanelView() != null) {
			// The divider is shown only when there are no attachments. Panel info is skipped
			// entirely in compact view.
			getActionPanelView().setDividerVisibility(postInfo.getAttachments().isEmpty());
			if (!compactView) {
				getActionPanelView().setInfo(postInfo);

			}
		}
		// Padding is applied last, after the content views have been shown or hidden.
		initAdditionalCardPadding(twitterCreator.getLlFeedContent(), getActionPanelView());
	}

	@Override
	public void updateInfo(FeedItem postInfo) {
		// Refreshes only the action panel from the post, leaving the rest of the card as it was
		// bound.
		if (getActionPanelView() != null) {
			getActionPanelView().setInfo(postInfo);
		}
	}

	@Override
	public void viewRecycled(FeedItem postInfo, RequestManager requestManager) {

		if (getAvatarView() != null) {
			// This uses the same test as bindHolder, so the avatar is cleared only when it took
			// the loaded-image path.
			if (postInfo.getUserItem().isHasAvatar() || !postInfo.getUserItem().getAvatarUrl().isEmpty()) {
				getAvatarView().clearImage(requestManager);
			}
		}

		if (!postInfo.getParentPostItem().getUserItem().getName().isEmpty()) {
			if(getParentPostView() != null) {
				getParentPostView().clearImage(requestManager);
			}
		}

		if (getGlAttachments() != null) {
			if (postInfo.getAttachments().size() > 0) {
				getGlAttachments().getAttachmentsGridLayout().clearImages(requestManager);
			}
		}
	}

	public TweetHeaderView getTweetHeaderView() {
		return twitterCreator.getHeaderView();
	}

	public ExpandableTextView getTvMessage() {
		return twitterCreator.getTvMessage();
	}

	public TwitterParentPostView getParentPostView() {
		return twitterCreator.getParentPostView();
	}

	public ExpandableAttachmentsView getGlAttachments() {
		return twitterCreator.getGlAttachments();
	}

	public TwitterActionPanelView getActionPanelView() {
		return twitterCreator.getActionPanelView();
	}
}
