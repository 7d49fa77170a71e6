/*
 * Holds the state for a sources screen. It creates a SocialsManager once in the background, then
 * hands out Maybe streams that load or refresh subscriptions and user-search results, and an
 * Observable that subscribes to one source. Progress goes out through LiveData:
 * loadSubscriptionsState for first loads, and refreshingIndicator for refreshes and subscribe
 * calls. The caller subscribes to a returned Maybe and passes its Disposable back through
 * setDisposableSubscriptions, so the next load can first remove the previous one. Every method
 * that touches socialsManager needs initSocialsManager to have finished successfully first.
 */
package com.soldeno.feedster.ui.screens.main.sources;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.model.NetworkState;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.ui.screens.BaseViewModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SourcesViewModel extends BaseViewModel {

    /**
     * Set to LOADING when a first load or search starts, and to LOADED by doFinally when that
     * stream ends, errors or is disposed.
     */
    private MutableLiveData<NetworkState> loadSubscriptionsState;
    /**
     * The view writes the query here, and the search methods read its value at call time, so it is
     * null if nothing was set.
     */
    private MutableLiveData<String> searchUsersQuery;
    /**
     * The Disposable of the latest load, supplied by the caller; isSubscriptionsLoading reads it.
     */
    private Disposable disposableSubscriptions;
    private MutableLiveData<Boolean> refreshingIndicator = new MutableLiveData<>();
    private MutableLiveData<Boolean> updateSwipeIndicatorColors = new MutableLiveData<>();
    private SocialsManager socialsManager;
    private MutableLiveData<List<SourceItem>> sources = new MutableLiveData<>();
    /**
     * Set to true once the manager arrives, so observers know when the loading methods can be
     * called.
     */
    private MutableLiveData<Boolean> socialsManagerInitialized;

    public SourcesViewModel() {
        // Observers of getSources first see an empty list rather than null.
        sources.setValue(new ArrayList<>());
        loadSubscriptionsState = new MutableLiveData<>();
        socialsManagerInitialized = new MutableLiveData<>();
        searchUsersQuery = new MutableLiveData<>();
    }

    public void initSocialsManager() {
        // Only a finished init is detected here; a call made while an init is still running starts
        // another one.
        if (socialsManager != null) {
            return;
        }
        // On success the indicator is left as it is; only the error path below clears it.
        refreshingIndicator.setValue(true);
        // The init runs on the io scheduler and is delivered on the main thread, which is why
        // setValue can be used inside the callbacks.
        getCompositeDisposable().add(SocialsManager.init()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(socialsManager -> {
                    this.socialsManager = socialsManager;
                    updateSwipeIndicatorColors.setValue(true);
                    socialsManagerInitialized.setValue(true);
                }, throwable -> refreshingIndicator.setValue(false)));
    }

    public Maybe<List<SourceItem>> loadSubscriptions() {
        // Drops the previous load from the base class's disposable set before a new one starts.
        if (disposableSubscriptions != null)
            getCompositeDisposable().remove(disposableSubscriptions);

        // postValue lets this be called from any thread; LOADING is posted when this method is
        // called, before anyone subscribes.
        loadSubscriptionsState.postValue(NetworkState.LOADING);

        // Passes false, where refreshSubscriptions passes true after clearing the subscriptions
        // feed.
        return socialsManager.getSubscriptionsAsync(false)
                .doFinally(() -> loadSubscriptionsState.postValue(NetworkState.LOADED));
    }

    public Maybe<List<SourceItem>> refreshSubscriptions() {
        if (disposableSubscriptions != null)
            getCompositeDisposable().remove(disposableSubscriptions);

        refreshingIndicator.postValue(true);

        // Runs eagerly at call time, so the feed is cleared even if the returned Maybe is never
        // subscribed.
        socialsManager.subscriptionsFeedRemovedAll();

        return socialsManager.getSubscriptionsAsync(true)
                .doFinally(() -> refreshingIndicator.postValue(false));
    }

    public Maybe<List<SourceItem>> loadUsersSearch() {
        if (disposableSubscriptions != null)
            getCompositeDisposable().remove(disposableSubscriptions);

        loadSubscriptionsState.postValue(NetworkState.LOADING);

        // The query is read now, not when the Maybe is subscribed; a later edit does not affect
        // this request.
        return socialsManager.getUsersByQueryAsync(false, searchUsersQuery.getValue())
                .doFinally(() -> loadSubscriptionsState.postValue(NetworkState.LOADED));
    }

    public Maybe<List<SourceItem>> refreshUsersSearch() {
        if (disposableSubscriptions != null)
            getCompositeDisposable().remove(disposableSubscriptions);

        refreshingIndicator.postValue(true);

        // Same eager order as refreshSubscriptions: the search feed is cleared before the reload
        // is requested.
        socialsManager.usersSearchFeedRemovedAll();

        return socialsManager.getUsersByQueryAsync(true, searchUsersQuery.getValue())
                .doFinally(() -> refreshingIndicator.postValue(false));
    }

    public Observable<Boolean> subscribe(SourceItem sourceItem) {
        // Uses setValue, so unlike the load methods this must be called on the main thread;
        // doFinally then runs on the main thread because of observeOn.
        refreshingIndicator.setValue(true);
        return socialsManager.subscribeAsync(sourceItem.getSocialType(), sourceItem.getSubscribeItem())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> refreshingIndicator.setValue(false));
    }

    /**
     * Call this with the Disposable from subscribing to a load Maybe; it is kept for the loading
     * check and removed when the next load starts.
     */
    public void setDisposableSubscriptions(Disposable disposableSubscriptions) {
        this.disposableSubscriptions = disposableSubscriptions;
        getCompositeDisposable().add(this.disposableSubscriptions);
    }

    public MutableLiveData<Boolean> getRefreshingIndicator() {
        return refreshingIndicator;
    }

    public MutableLiveData<Boolean> getUpdateSwipeIndicatorColors() {
        return updateSwipeIndicatorColors;
    }

    public LiveData<List<SourceItem>> getSources() {
        return sources;
    }

    public boolean isSubscriptionsLoading() {
        // False before any load has been registered, and after the registered load is disposed.
        return disposableSubscriptions != null && !disposableSubscriptions.isDisposed();
    }

    public boolean isSocialManagerInitialized() {
        return socialsManager != null;
    }

    public List<SocialItem> getAddedSocials() {
        return socialsManager.getAddedSocials();
    }

    public int getAddedSocialsCount() {
        return socialsManager.getAddedSocialsCount();
    }

    public MutableLiveData<NetworkState> getLoadSubscriptionsState() {
        return loadSubscriptionsState;
    }

    public MutableLiveData<Boolean> getSocialsManagerInitialized() {
        return socialsManagerInitialized;
    }

    public MutableLiveData<String> getSearchUsersQuery() {
        return searchUsersQuery;
    }

    public void saveSocialAdded(int socialType, boolean added) {
        socialsManager.saveSocialAdded(socialType, added);
    }

    public void saveSocialAuthorized(int socialType, boolean authorized) {
        socialsManager.saveSocialAuthorized(socialType, authorized);
    }

    /**
     * Clears both flags for the social, added first and then authorized.
     */
    public void fullyDisconnectSocial(int socialType){
        saveSocialAdded(socialType, false);
        saveSocialAuthorized(socialType, false);
    }
}
