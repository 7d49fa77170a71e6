/*
 * Adapts a list of comments from one social network into rows of a RecyclerView. Every row uses
 * the adapter's social type as its view type, so one holder kind is inflated for the whole list.
 * Each new holder is passed through a SelectionHelper that reports clicks to the given
 * HolderClickObserver. getItemCount also shows or hides the empty-list view as a side effect.
 */
package com.soldeno.feedster.ui.screens.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.holder_behaviour.SelectionHelper;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.facebook.CommentFacebookViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.instagram.CommentInstagramViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.reddit.CommentRedditViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.twitter.CommentTwitterViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.vk.CommentVkViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.youtube.CommentYouTubeViewHolder;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is used as it is, so removeData changes the caller's data as well.
     */
    private List<CommentItem> commentItems;
    private String userId;
    private int socialType;
    private CommentFacebookActionPanelView.IReply iReply;
    private IAttachmentsView attachmentsClick;
    private EmptyListView.IEmpty emptyList;
    private SelectionHelper selectionHelper;
    private OnItemClickListener.Transfer likeClick;
    private CompositeDisposable compositeDisposable;
    private RequestManager requestManager;

    public CommentsAdapter(List<CommentItem> commentItems, String userId, int socialType,
                           CommentFacebookActionPanelView.IReply iReply, IAttachmentsView attachmentsClick,
                           HolderClickObserver holderClickObserver, EmptyListView.IEmpty emptyList,
                           OnItemClickListener.Transfer likeClick, CompositeDisposable compositeDisposable,
                           RequestManager requestManager) {
        this.commentItems = commentItems;
        this.emptyList = emptyList;
        this.socialType = socialType;
        this.userId = userId;
        this.iReply = iReply;
        this.requestManager = requestManager;
        this.attachmentsClick = attachmentsClick;
        this.likeClick = likeClick;
        this.compositeDisposable = compositeDisposable;
        // The helper is created per adapter and wraps every holder so that clicks reach the
        // observer.
        selectionHelper = new SelectionHelper();
        selectionHelper.registerHolderClickObserver(holderClickObserver);
    }

    public void removeData(int position) {
        // Positions at or past the end are ignored; a negative position would still throw from
        // remove.
        if (position < commentItems.size()) {
            commentItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often, so the empty view's show or hide animation is requested
        // each time the count is read.
        if (emptyList != null && emptyList.getEmptyView() != null) {
            if (commentItems.size() > 0) {
                emptyList.getEmptyView().hideEmptyWithAnim();
            } else {
                emptyList.getEmptyView().showEmptyWithAnim();
            }
        }
        return commentItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, so onCreateViewHolder receives the social type code, for
        // example 5 for VK.
        return socialType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        CommentViewHolder commentViewHolder = null;

        // Maps social type codes to layouts and holders: 5 VK, 2 Twitter, 6 Facebook, 1 Instagram,
        // 4 Reddit, 0 YouTube. Facebook and YouTube holders get no like listener or disposable,
        // and Instagram and Reddit get no attachments listener.
        switch (viewType) {
            case 5:
                View vkView = layoutInflater.inflate(R.layout.item_comment_vk, parent, false);
                commentViewHolder = new CommentVkViewHolder(vkView, attachmentsClick,
                        iReply, likeClick, compositeDisposable);
                break;
            case 2:
                View twitterView = layoutInflater.inflate(R.layout.item_comment_twitter, parent, false);
                commentViewHolder = new CommentTwitterViewHolder(twitterView, attachmentsClick,
                        iReply, likeClick, compositeDisposable);
                break;
            case 6:
                View facebookView = layoutInflater.inflate(R.layout.item_comment_facebook, parent, false);
                commentViewHolder = new CommentFacebookViewHolder(facebookView, attachmentsClick, iReply);
                break;
            case 1:
                View instagramView = layoutInflater.inflate(R.layout.item_comment_instagram, parent, false);
                commentViewHolder = new CommentInstagramViewHolder(instagramView, iReply,
                        likeClick, compositeDisposable);
                break;
            case 4:
                View redditView = layoutInflater.inflate(R.layout.item_comment_reddit, parent, false);
                commentViewHolder = new CommentRedditViewHolder(redditView, iReply,
                        likeClick, compositeDisposable);
                break;
            case 0:
                View youtubeView = layoutInflater.inflate(R.layout.item_comment_youtube, parent, false);
                commentViewHolder = new CommentYouTubeViewHolder(youtubeView, attachmentsClick, iReply);
                break;
        }

        // The holder handed back is the one SelectionHelper returns after wrapping it for clicks.
        return selectionHelper.wrapClickable(commentViewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommentItem commentItem = commentItems.get(position);
        // A null item leaves the recycled holder showing whatever it was last bound to.
        if (commentItem != null) {
            // The cast assumes the holder made by onCreateViewHolder is a CommentViewHolder.
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            commentViewHolder.bindHolder(socialType, userId, position, commentItem, requestManager);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after removeData each later item takes the id of the item before
        // it.
        return position;
    }
}
