/*
 * Backs the news feed screen: it holds the LiveData the view observes and builds Rx streams that
 * refresh or extend the feed through a SocialsManager that is created asynchronously. A one-permit
 * semaphore makes every stream built on getSocialsManager wait until initSocialsManager has stored
 * the manager or stopped trying. The feed LiveData comes in from outside through setFeedItems.
 * Subscriptions passed to setDisposableFeed are tracked in the base composite. The doFinally step
 * of refreshFeed and loadFeed runs on the main thread, updates the indicators and releases the
 * manager's news feed repository semaphore.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.soldeno.feedster.Event;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.database.bookmarks.BookmarksLocalDataSource;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.NetworkState;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.ui.screens.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

public class FeedViewModel extends BaseViewModel {

    /**
     * Null until setFeedItems runs. The doFinally blocks and like read it directly, and loadFeed
     * passes its current value to the manager as the items already shown.
     */
    private MutableLiveData<List<FeedItem>> feedItems;
    private MutableLiveData<Boolean> showEmptyView = new MutableLiveData<>();
    private MutableLiveData<Event<Boolean>> refreshingIndicator = new MutableLiveData<>();
    private MutableLiveData<Boolean> updateSwipeIndicatorColors = new MutableLiveData<>();
    private MutableLiveData<Event<NetworkState>> loadFeedState = new MutableLiveData<>();
    private SocialsManager socialsManager;
    private SocialItem socialItem;
    /**
     * The latest feed subscription handed to setDisposableFeed. refreshFeed and loadFeed take the
     * previous one out of the composite before building a new stream.
     */
    private Disposable disposableFeed;
    private Disposable disposableLoadNewDataListener;
    private boolean isNeedScrollFeedToLastSeenItem = false;
    /**
     * Single permit. initSocialsManager takes it on subscribe and gives it back after the
     * manager is stored, or when initialisation fails or is disposed, which holds
     * getSocialsManager callers until then.
     */
    private Semaphore socialsManagerInitializer = new Semaphore(1);
    /**
     * Stops a second initialisation from starting while the first is still running. doFinally
     * clears it on success, error and dispose alike.
     */
    private boolean isSocialsManagerInitializing = false;

    /**
     * Returns at once if a manager already exists or is being created. setFeedItems must have run first, because
     * doFinally reads feedItems without a null check.
     */
    public void initSocialsManager() {
        if (socialsManager != null || isSocialsManagerInitializing)
            return;
        isSocialsManagerInitializing = true;
        // Adding the subscription to the composite means clearing the composite also ends an
        // initialisation that is still running.
        getCompositeDisposable().add(SocialsManager
                .init()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe sits below subscribeOn, so it runs on the thread that
                    // subscribes. Calling setValue here therefore needs initSocialsManager to be
                    // called from the main thread.
                    refreshingIndicator.setValue(new Event<>(true));
                    socialsManagerInitializer.acquire();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    isSocialsManagerInitializing = false;
                    // Runs after the success or error callback, and also on dispose (the view's
                    // onDestroyView clears the composite), so the permit always comes back.
                    // Waiters then read a non-null manager after a success.
                    socialsManagerInitializer.release();
                    // With an empty feed the indicator is left on, and only a later refreshFeed
                    // turns it off.
                    if (feedItems.getValue().size() > 0)
                        refreshingIndicator.setValue(new Event<>(false));
                })
                .subscribe(socialsManager -> {
                    this.socialsManager = socialsManager;
                    updateSwipeIndicatorColors.setValue(true);
                }, throwable -> { }));
    }

    /**
     * Emits the manager once, on an io thread. If initialisation holds the permit, acquire blocks
     * that thread until doFinally releases it. The permit is handed straight back so other waiters
     * pass one after another. Example: refreshFeed subscribes during init, waits, and then
     * receives the stored manager.
     */
    private Observable<SocialsManager> getSocialsManager() {
        return Observable
                .create((ObservableOnSubscribe<SocialsManager>) emitter -> {
                    socialsManagerInitializer.acquire();
                    emitter.onNext(socialsManager);
                    socialsManagerInitializer.release();
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Unlike loadFeed, this passes an empty list as the existing items, and it tells the manager
     * about the refresh first when feedRefreshed is true.
     */
    public Observable<List<FeedItem>> refreshFeed(boolean feedRefreshed, AdsListener adsListener, FeedAdapter adapter, Context context) {
        if (disposableFeed != null)
            getCompositeDisposable().remove(disposableFeed);
        return getSocialsManager()
                .flatMap(socialsManager -> {
                    // This uses the emitted manager, so it waits for initialisation.
                    if (feedRefreshed)
                        socialsManager.feedRefreshed(getSocialItem().getType());
                    return socialsManager
                            .getFeed(true, socialItem, adsListener, Collections.emptyList())
                            .toObservable();
                })
                .doOnSubscribe(disposable -> {
                    // postValue is used because it works from whichever thread subscribes.
                    refreshingIndicator.postValue(new Event<>(true));
                }).map(feedItems -> {
                    // Runs on the io thread before observeOn switches to the main thread. A null
                    // adapter skips view caching.
                    if (adapter != null)
                        adapter.cacheViews(context, feedItems);
                    return feedItems;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    refreshingIndicator.setValue(new Event<>(false));
                    // Here feedItems is the view model's LiveData, not the emitted list, so the
                    // empty check sees whatever value it holds when the stream ends.
                    boolean isEmpty = feedItems.getValue().size() == 0;
                    showEmptyView.setValue(isEmpty);
                    // doFinally also runs on error and on dispose, so the release happens on every
                    // way the stream ends.
                    socialsManager.getNewsFeedRepositorySemaphore().release();
                });
    }

    /**
     * Loads more items: the list already shown is passed to getFeed, and loadFeedState reports
     * LOADING on subscribe.
     */
    public Observable<List<FeedItem>> loadFeed(AdsListener adsListener, FeedAdapter adapter, Context context) {
        if (disposableFeed != null)
            getCompositeDisposable().remove(disposableFeed);
        return getSocialsManager()
                .flatMap(socialsManager -> socialsManager.getFeed(true, socialItem, adsListener, feedItems.getValue()).toObservable())
                .doOnSubscribe(disposable -> loadFeedState.postValue(new Event<>(NetworkState.LOADING)))
                .map(feedItems -> {
                    if (adapter != null)
                        adapter.cacheViews(context, feedItems);
                    return feedItems;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // LOADED is reported on success, error and disposal alike.
                    loadFeedState.setValue(new Event<>(NetworkState.LOADED));
                    socialsManager.getNewsFeedRepositorySemaphore().release();
                });
    }

    /**
     * Waits for initialisation like the feed streams do, then asks the manager for the data holder
     * of the current social item's type.
     */
    public Observable<FeedDataHolder> getFeedDataHolder() {
        return getSocialsManager()
                .map(socialsManager -> socialsManager.getFeedDataHolder(getSocialItem().getType()));
    }

    /**
     * Only the result delivery moves to the main thread. The data source decides where the
     * database work runs.
     */
    public Single<Boolean> saveBookmark(FeedItem feedItem) {
        return BookmarksLocalDataSource
                .getInstance()
                .addBookmark(feedItem)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Boolean> deleteBookmark(FeedItem feedItem) {
        return BookmarksLocalDataSource
                .getInstance()
                .deleteBookmark(feedItem)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> like(int position, LikeStatusItem item) {
        // position must be a valid index into the current feed list.
        FeedItem feedItem = feedItems.getValue().get(position);
        // Reads the field directly without waiting on the semaphore, so it needs a manager that is
        // already initialised.
        return socialsManager
                .likeAsync(feedItem,
                        feedItem.getUserItem().getUserId(),
                        feedItem.getId(),
                        feedItem.getFullName(),
                        item)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public List<SocialItem> getAddedSocials() {
        // When the type is -2, this returns every social added in the manager. Otherwise it
        // returns a one-element list with the current item.
        return socialItem.getType() == -2 ? socialsManager.getAddedSocials() : Collections.singletonList(socialItem);
    }

    public int getAddedSocialsCount() {
        return socialsManager.getAddedSocialsCount();
    }

    public MutableLiveData<List<FeedItem>> getFeedItems() {
        return feedItems;
    }

    public boolean isFeedLoading() {
        // True while a stored feed subscription exists and has not been disposed.
        return disposableFeed != null && !disposableFeed.isDisposed();
    }

    public boolean isSocialManagerInitialized() {
        return socialsManager != null;
    }

    public MutableLiveData<Event<Boolean>> getRefreshingIndicator() {
        return refreshingIndicator;
    }

    public MutableLiveData<Boolean> getUpdateSwipeIndicatorColors() {
        return updateSwipeIndicatorColors;
    }

    public MutableLiveData<Event<NetworkState>> getLoadFeedState() {
        return loadFeedState;
    }

    public MutableLiveData<Boolean> getShowEmptyView() {
        return showEmptyView;
    }

    public void setDisposableFeed(Disposable disposableFeed) {
        this.disposableFeed = disposableFeed;
        // Adding the subscription to the composite ties it to the view model's composite, so it is
        // disposed together with the others.
        getCompositeDisposable().add(disposableFeed);
    }

    public void setSocialItem(SocialItem socialItem) {
        this.socialItem = socialItem;
    }

    public SocialItem getSocialItem() {
        return socialItem;
    }

    public boolean isNeedScrollFeedToLastSeenItem() {
        return isNeedScrollFeedToLastSeenItem;
    }

    public void setNeedScrollFeedToLastSeenItem(boolean needScrollFeedToLastSeenItem) {
        isNeedScrollFeedToLastSeenItem = needScrollFeedToLastSeenItem;
    }

    public void setDisposableLoadNewDataListener(Disposable disposableLoadNewDataListener) {
        getCompositeDisposable().add(disposableLoadNewDataListener);
        this.disposableLoadNewDataListener = disposableLoadNewDataListener;
    }

    public Disposable getDisposableLoadNewDataListener() {
        return disposableLoadNewDataListener;
    }

    public void setFeedItems(MutableLiveData<List<FeedItem>> feedItems) {
        this.feedItems = feedItems;
    }

}
