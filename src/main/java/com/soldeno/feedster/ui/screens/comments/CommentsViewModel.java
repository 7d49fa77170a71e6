package com.soldeno.feedster.ui.screens.comments;

import androidx.lifecycle.MutableLiveData;

import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.NetworkState;
import com.soldeno.feedster.ui.screens.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the comments screen as LiveData, written on the main thread. socialsManager
 * stays null until initSocialsManager() delivers it, and every network call below depends on it.
 */
public class CommentsViewModel extends BaseViewModel {

    private MutableLiveData<FeedItem> feedItemData = new MutableLiveData<>(); // Feed item the comments belong to
    private MutableLiveData<List<CommentItem>> commentItems = new MutableLiveData<>(); // Items, shown in the RecyclerView
    private MutableLiveData<Boolean> refreshingIndicator; // Network work is processing
    private MutableLiveData<Boolean> socialsManagerInitialized; //  SocialsManager was successfully initialized
    private MutableLiveData<NetworkState> commentsLoadingState; // Whether comments are loading right now
    private Disposable disposableComments; // Observable/Disposable for managing comments loading process
    private MutableLiveData<Integer> replyCommentPos; // Position of the comment user is replying to
    private MutableLiveData<Integer> lastVisiblePos; // Last visible item position of RecyclerView
    private SocialsManager socialsManager; // Uses for getting social-specific comments

    public CommentsViewModel() {
        // Starts with an empty list so observers and likeComment() get a list rather than null
        // before the first load.
        commentItems.setValue(new ArrayList<>());
        refreshingIndicator = new MutableLiveData<>();
        socialsManagerInitialized = new MutableLiveData<>();
        replyCommentPos = new MutableLiveData<>();
        lastVisiblePos = new MutableLiveData<>();
        commentsLoadingState = new MutableLiveData<>();
    }

    /**
     * Initializes socialsManager, which uses for getting social-specific comments
     */
    public void initSocialsManager() {
        // SocialsManager.init() runs on the io scheduler. Its result is handled on the main
        // thread, so the setValue calls are made there.
        refreshingIndicator.setValue(true);
        getCompositeDisposable().add(SocialsManager.init()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(manager -> {
                    // The manager is assigned before the flag is raised, so observers reacting to
                    // socialsManagerInitialized already find it non-null.
                    socialsManager = manager;
                    socialsManagerInitialized.setValue(true);
                }, throwable -> refreshingIndicator.setValue(false))
        );
    }

    /**
     * Refresh comments list with new content.
     *
     * @param isFirstLoad       it's first comments loading
     * @param commentCount      count of comments to load
     * @param commentItem       comment user has expanded to read more
     * @param additionalCommPos position of this comment in RecyclerView
     * @param forceLoad         keep the saved loading info and continue loading
     * @return Observable of list of comments for chaining
     */
    public Observable<List<CommentItem>> refreshComments(boolean isFirstLoad, int commentCount, CommentItem commentItem, int additionalCommPos, boolean forceLoad) {
        // CompositeDisposable.remove() also disposes the previous load, so its results cannot
        // arrive after this newer request starts.
        if (disposableComments != null) {
            getCompositeDisposable().remove(disposableComments);
        }

        commentsLoadingState.setValue(NetworkState.LOADING); // Mark comments as loading (prevents spam-clicking on "Load more comments" button for example)
        refreshingIndicator.setValue(true); //  Set refresh animation state

        // Reset saved loading info unless loading is forced
        if (!forceLoad) {
            // Requires an initialized manager and a set feedItemData. Without forceLoad the saved
            // paging info is dropped and loading starts over.
            socialsManager.destroyCommentsLoadingInfo(feedItemData.getValue().getSocialType());
        }

        // Empty pages are filtered out, so subscribers only receive non-empty lists. doFinally
        // resets both states on completion, error or dispose.
        return socialsManager.getCommentsListAsync(feedItemData.getValue(), isFirstLoad, commentCount, commentItem, additionalCommPos, forceLoad)
                .subscribeOn(Schedulers.io())
                .filter(commentItems -> !commentItems.isEmpty())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    commentsLoadingState.setValue(NetworkState.LOADED);
                    refreshingIndicator.setValue(false);  // Remove refreshing animation
                });
    }

    /**
     * Load the next portion of comments (18 at a time)
     *
     * @param isFirstLoad       it's first comments loading
     * @param commentItem       comment user has expanded to read more
     * @param additionalCommPos position of this comment in RecyclerView
     * @param forceLoad         keep the saved loading info and continue loading
     * @return Observable of list of comments for chaining
     */
    public Observable<List<CommentItem>> loadComments(boolean isFirstLoad, CommentItem commentItem, int additionalCommPos, boolean forceLoad) {
        // Cancels any running load for the same reason as in refreshComments().
        if (disposableComments != null) {
            getCompositeDisposable().remove(disposableComments);
        }

        commentsLoadingState.setValue(NetworkState.LOADING); // Mark comments as loading (prevents spam-clicking on "Load more comments" button)

        // Fetches 18 comments per page. Unlike refreshComments(), it keeps the saved paging info
        // and leaves refreshingIndicator untouched.
        return socialsManager.getCommentsListAsync(feedItemData.getValue(), isFirstLoad, SocialsManager.COMMENTS_LOADING_COUNT, commentItem, additionalCommPos, forceLoad)
                .subscribeOn(Schedulers.io())
                .filter(commentItems -> !commentItems.isEmpty())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> commentsLoadingState.setValue(NetworkState.LOADED));
    }

    /**
     * Posts adding/editing comment to social
     *
     * @param commentItem comment which is replied/edited
     * @param commentTxt  added/edited text
     * @param pos         position in Comments RecycleView
     * @return Observable of CommentStatusItem for chaining
     */
    public Observable<CommentStatusItem> postComment(CommentItem commentItem, String commentTxt, int pos) {
        // The indicator is cleared in doFinally, whether posting succeeds, fails or is disposed.
        refreshingIndicator.setValue(true);
        return socialsManager.postCommentAsync(feedItemData.getValue(), commentItem, commentTxt, pos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> refreshingIndicator.setValue(false));
    }

    /**
     * Deletes comment by it's id from social post
     *
     * @param commentId comment id which must be deleted
     * @return Observable of CommentStatusItem for chaining
     */
    public Observable<CommentStatusItem> deleteComment(String commentId) {
        refreshingIndicator.setValue(true);

        return socialsManager.deleteCommentAsync(feedItemData.getValue(), commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> refreshingIndicator.setValue(false));
    }

    /**
     * Like or dislike the comment
     *
     * @param pos        comment position in Comments RecyclerView
     * @param likeStatus dislike or like
     * @return Observable of Boolean for chaining
     */
    public Observable<Boolean> likeComment(int pos, LikeStatusItem likeStatus) {
        // pos must be a valid index into the current comment list, or get() throws.
        CommentItem commentItem = getCommentItems().getValue().get(pos);
        return socialsManager.likeAsync(feedItemData.getValue(),
                commentItem.getUserItem().getUserId(),
                commentItem.getId(),
                commentItem.getId(),
                likeStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public MutableLiveData<FeedItem> getFeedItemData() {
        return feedItemData;
    }

    public MutableLiveData<Boolean> getRefreshingIndicator() {
        return refreshingIndicator;
    }

    public MutableLiveData<Boolean> getSocialsManagerInitialized() {
        return socialsManagerInitialized;
    }

    public MutableLiveData<List<CommentItem>> getCommentItems() {
        return commentItems;
    }

    /**
     * True only after initSocialsManager() has delivered a manager.
     */
    public boolean isSocialManagerInitialized() {
        return socialsManager != null;
    }

    /**
     * Only tracks the subscription handed in through setDisposableComments().
     */
    public boolean isCommentsLoading() {
        return disposableComments != null && !disposableComments.isDisposed();
    }

    /**
     * Does nothing before the manager exists, but once it does, feedItemData must be set.
     */
    public void destroyCommentsLoadingInfo() {
        if (isSocialManagerInitialized()) {
            socialsManager.destroyCommentsLoadingInfo(feedItemData.getValue().getSocialType());
        }
    }

    /**
     * Keeps a reference so the next refresh or load can cancel this subscription, and adds it to
     * the shared composite.
     */
    public void setDisposableComments(Disposable disposableComments) {
        this.disposableComments = disposableComments;
        getCompositeDisposable().add(disposableComments);
    }

    public MutableLiveData<Integer> getReplyCommentPos() {
        return replyCommentPos;
    }

    public MutableLiveData<Integer> getLastVisiblePos() {
        return lastVisiblePos;
    }

    public MutableLiveData<NetworkState> getCommentsLoadingState() {
        return commentsLoadingState;
    }

    /**
     * Gives subclasses access to the manager. Returns null before initialization.
     */
    protected SocialsManager getSocialsManager() {
        return socialsManager;
    }

}
