/*
 * Keeps the likes screen's state beyond the fragment's view: the accumulated list, LiveData for
 * the spinner and for manager readiness, the request parameters, and the current load
 * subscription. initSocialsManager must finish before loadLikes or refreshLikes, because both use
 * socialsManager. Both return observables that run on the io scheduler, drop empty pages and
 * deliver on the main thread. The caller subscribes and hands the disposable back through
 * setDisposableLikes.
 */
package com.soldeno.feedster.ui.screens.likes;

import androidx.lifecycle.MutableLiveData;

import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.model.LikeItem;
import com.soldeno.feedster.ui.screens.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LikesViewModel extends BaseViewModel {

    private SocialsManager socialsManager;

    /**
     * The same ArrayList is kept for the view model's whole life and changed in place, because the
     * adapter holds a reference to it.
     */
    private MutableLiveData<List<LikeItem>> likeItems = new MutableLiveData<>();

    private MutableLiveData<Boolean> refreshingIndicator;
    private MutableLiveData<Boolean> socialsManagerInitialized;

    private MutableLiveData<String> likesObjectId;
    private MutableLiveData<String> likesUserId;
    private MutableLiveData<Integer> socialType;

    private Disposable disposableLikes;

    public LikesViewModel() {
        likeItems.setValue(new ArrayList<>());
        refreshingIndicator = new MutableLiveData<>();
        socialsManagerInitialized = new MutableLiveData<>();
        likesObjectId = new MutableLiveData<>();
        likesUserId = new MutableLiveData<>();
        socialType = new MutableLiveData<>();
    }

    public void initSocialsManager() {

        // The spinner turns on for the init. An error turns it off here, while on success the
        // refresh that follows turns it off in doFinally.
        refreshingIndicator.setValue(true);

        getCompositeDisposable().add(
                SocialsManager.init()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(socialsManager -> {
                            this.socialsManager = socialsManager;
                            socialsManagerInitialized.setValue(true);
                        }, throwable -> refreshingIndicator.setValue(false))
        );

    }

    public Observable<List<LikeItem>> loadLikes(boolean refresh) {

        // CompositeDisposable.remove also disposes, so a load still running is cancelled before
        // the new one is built.
        if (disposableLikes != null) {
            getCompositeDisposable().remove(disposableLikes);
        }

        return socialsManager.getLikesListAsync(socialType.getValue(), likesObjectId.getValue(), likesUserId.getValue(), refresh)
                .subscribeOn(Schedulers.io())
                .filter(postItems -> !postItems.isEmpty())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<LikeItem>> refreshLikes(boolean refresh) {

        if (disposableLikes != null) {
            getCompositeDisposable().remove(disposableLikes);
        }

        refreshingIndicator.setValue(true);

        // Resetting paging first makes the request start again from the first page.
        socialsManager.destroyLikesLoadingInfo(socialType.getValue());

        // doFinally runs on completion, error or disposal, so a cancelled refresh still clears the
        // spinner.
        return socialsManager.getLikesListAsync(socialType.getValue(), likesObjectId.getValue(), likesUserId.getValue(), refresh)
                .subscribeOn(Schedulers.io())
                .filter(postItems -> !postItems.isEmpty())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> refreshingIndicator.setValue(false));
    }

    public MutableLiveData<Boolean> getRefreshingIndicator() {
        return refreshingIndicator;
    }

    public MutableLiveData<Boolean> getSocialsManagerInitialized() {
        return socialsManagerInitialized;
    }

    public MutableLiveData<List<LikeItem>> getLikeItems() {
        return likeItems;
    }

    public boolean isSocialManagerInitialized() {
        return socialsManager != null;
    }

    public boolean isLikesLoading() {
        // A lambda subscription reports itself disposed once it completes or fails, so this is
        // true only while a load is running.
        return disposableLikes != null && !disposableLikes.isDisposed();
    }

    public void destroyLikesLoadingInfo() {
        // The guard allows a back press before the manager has been initialised.
        if (isSocialManagerInitialized()) socialsManager.destroyLikesLoadingInfo(socialType.getValue());
    }

    public void setDisposableLikes(Disposable disposableLikes) {

        // The new subscription becomes the one that loadLikes and refreshLikes cancel next, and
        // that isLikesLoading checks.
        this.disposableLikes = disposableLikes;

        getCompositeDisposable().add(
                this.disposableLikes
        );

    }

    public MutableLiveData<Integer> getSocialType() {
        return socialType;
    }

    public MutableLiveData<String> getLikesObjectId() {
        return likesObjectId;
    }

    public MutableLiveData<String> getLikesUserId() {
        return likesUserId;
    }

}
