/*
 * Adds feed-item actions to the comments model: bookmark queries go to the local bookmarks store,
 * while refresh, like and subscribe go through the inherited SocialsManager on the io scheduler.
 * Every stream delivers results on the main thread. The social actions need initSocialsManager to
 * have succeeded and getFeedItemData() to hold an item, because getSocialsManager() is null before
 * that.
 */
package com.soldeno.feedster.ui.screens.detailed_news;

import androidx.lifecycle.MutableLiveData;

import com.soldeno.feedster.data.local.database.bookmarks.BookmarksLocalDataSource;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.NetworkState;
import com.soldeno.feedster.ui.screens.comments.CommentsViewModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DetailedFeedViewModel extends CommentsViewModel {

    /**
     * Tracks only updateFeed; comment loading keeps its own state in the parent.
     */
    private MutableLiveData<NetworkState> updateFeedLoadingState = new MutableLiveData<>();

    /**
     * The bookmark calls add only observeOn, so the thread the query runs on is left to the
     * bookmarks source.
     */
    public Single<List<Long>> getSavedTimeById(FeedItem newsItem) {
        return BookmarksLocalDataSource.getInstance()
                .getSavedTimeById(newsItem)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Boolean> saveBookmark(FeedItem newsItem) {
        return BookmarksLocalDataSource.getInstance()
                .addBookmark(newsItem)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Boolean> deleteBookmark(FeedItem newsItem) {
        return BookmarksLocalDataSource.getInstance()
                .deleteBookmark(newsItem)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FeedItem> updateFeed() {
        updateFeedLoadingState.setValue(NetworkState.LOADING);
        // Both flags are set before subscribing and cleared in doFinally, which runs on
        // completion, error or disposal, so a failed refresh does not leave them stuck on loading.
        getRefreshingIndicator().setValue(true);

        return getSocialsManager().updateFeedForSocialAsync(getFeedItemData().getValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    updateFeedLoadingState.setValue(NetworkState.LOADED);
                    getRefreshingIndicator().setValue(false);
                });
    }

    public Observable<Boolean> like(LikeStatusItem likeStatus) {
        FeedItem feedItem = getFeedItemData().getValue();
        // Unlike likeComment, the fourth argument is the item's full name rather than its id
        // repeated.
        return getSocialsManager().likeAsync(feedItem,
                feedItem.getUserItem().getUserId(),
                feedItem.getId(),
                feedItem.getFullName(),
                likeStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> subscribe() {
        // Only the shared refresh indicator marks this call; it has no loading state of its own.
        getRefreshingIndicator().setValue(true);

        FeedItem feedItem = getFeedItemData().getValue();
        return getSocialsManager().subscribeAsync(feedItem.getSocialType(), feedItem.getSubscribeItem())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> getRefreshingIndicator().setValue(false));
    }

    public MutableLiveData<NetworkState> getUpdateFeedLoadingState() {
        return updateFeedLoadingState;
    }
}
