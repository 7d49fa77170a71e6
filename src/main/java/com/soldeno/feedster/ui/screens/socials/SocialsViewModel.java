/*
 * Holds the observable state of the socials screen and forwards social actions to a SocialsManager
 * that loads in the background. The constructor seeds the added and deleted lists as empty, the
 * sorting-changed flag as false, and the three sorting positions from stored preferences.
 * initSocialsManager loads the manager on an IO thread and stores it on the main thread, then
 * publishes true through socialsManagerInitialized. Most of the other public methods delegate to
 * that manager, so they must wait until the flag fires or isSocialManagerInitialized returns true.
 */
package com.soldeno.feedster.ui.screens.socials;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.ui.screens.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SocialsViewModel extends BaseViewModel {
    private SocialsManager socialsManager;
    private MutableLiveData<List<SocialItem>> socialItems = new MutableLiveData<>();
    /**
     * Both change lists start as empty lists rather than null, so their first reads can be
     * iterated without a null check.
     */
    private MutableLiveData<List<Integer>> addedSocials;
    private MutableLiveData<List<Integer>> deletedSocials;
    /**
     * No initial value is set, so getValue returns null until something sets it.
     */
    private MutableLiveData<Boolean> isFirstOpen;
    private MutableLiveData<Boolean> isSortingChanged;
    /**
     * The three sorting positions are read once from the preference singleton when the view model
     * is built.
     */
    private MutableLiveData<Integer> redditSortingPos;
    private MutableLiveData<Integer> youtubeSortingPos;
    private MutableLiveData<Integer> instagramSortingPos;
    private MutableLiveData<Boolean> isSocialAdding;
    private MutableLiveData<Boolean> refreshingIndicator;
    private MutableLiveData<Boolean> socialsManagerInitialized;

    public SocialsViewModel() {
        socialItems.setValue(new ArrayList<>());
        addedSocials = new MutableLiveData<>();
        addedSocials.setValue(new ArrayList<>());
        deletedSocials = new MutableLiveData<>();
        deletedSocials.setValue(new ArrayList<>());
        isFirstOpen = new MutableLiveData<>();
        isSortingChanged = new MutableLiveData<>();
        isSortingChanged.setValue(false);
        redditSortingPos = new MutableLiveData<>();
        redditSortingPos.setValue(SocialsPreferenceManager.getInstance().getRedditFeedType());
        youtubeSortingPos = new MutableLiveData<>();
        youtubeSortingPos.setValue(SocialsPreferenceManager.getInstance().getYouTubeFeedType());
        instagramSortingPos = new MutableLiveData<>();
        instagramSortingPos.setValue(SocialsPreferenceManager.getInstance().getInstagramFeedType());
        isSocialAdding = new MutableLiveData<>();
        refreshingIndicator = new MutableLiveData<>();
        socialsManagerInitialized = new MutableLiveData<>();
    }

    public void initSocialsManager() {
        // Once a manager has been delivered, further calls do nothing.
        if (null != socialsManager) {
            return;
        }
        refreshingIndicator.setValue(true);
        // subscribeOn runs the load on the IO scheduler and observeOn brings the result to the
        // main thread, where LiveData.setValue must be called. The subscription goes into the base
        // class's composite disposable.
        getCompositeDisposable().add(SocialsManager.init()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(socialsManager -> {
                    // The field is assigned before the flag is published, so an observer that
                    // reacts to the true value finds the manager ready.
                    this.socialsManager = socialsManager;
                    socialsManagerInitialized.setValue(true);
                }));

    }

    public MutableLiveData<List<SocialItem>> getSocialItems() {
        return socialItems;
    }

    /**
     * Requires a completed initSocialsManager; until then socialsManager is null.
     */
    public List<SocialItem> getInitedSocials() {
        return socialsManager.getSocials();
    }

    public MutableLiveData<List<Integer>> getAddedSocials() {
        return addedSocials;
    }

    public MutableLiveData<List<Integer>> getDeletedSocials() {
        return deletedSocials;
    }

    public MutableLiveData<Boolean> getIsFirstOpen() {
        return isFirstOpen;
    }

    public MutableLiveData<Boolean> getIsSortingChanged() {
        return isSortingChanged;
    }

    public MutableLiveData<Integer> getRedditSortingPos() {
        return redditSortingPos;
    }

    public MutableLiveData<Integer> getYoutubeSortingPos() {
        return youtubeSortingPos;
    }

    public MutableLiveData<Integer> getInstagramSortingPos() {
        return instagramSortingPos;
    }

    public MutableLiveData<Boolean> getIsSocialAdding() {
        return isSocialAdding;
    }

    /**
     * Requires a loaded manager, as does every delegating method below.
     */
    public void auth(int socialType, FragmentManager fragmentManager, ISocialAction iSocialAction) {
        socialsManager.auth(socialType, fragmentManager, iSocialAction);
    }

    public boolean isSocialAuthorized(int socialType) {
        return socialsManager.getSocial(socialType).isAuthorized();
    }

    /**
     * Turns true only after the init callback has stored the manager, not when the load starts.
     */
    public boolean isSocialManagerInitialized() {
        return socialsManager != null;
    }

    public void saveSocialAdded(int socialType, boolean isAdded) {
        socialsManager.saveSocialAdded(socialType, isAdded);
    }

    public void saveSocialAuthorized(int socialType, boolean isAuthorized) {
        socialsManager.saveSocialAuthorized(socialType, isAuthorized);
    }

    public SocialItem getSocialItem(int socialType) {
        return socialsManager.getSocial(socialType);
    }

    public void logout(int socialType) {
        socialsManager.logout(socialType);
    }

    public MutableLiveData<Boolean> getSocialsManagerInitialized() {
        return socialsManagerInitialized;
    }

    public void refreshWidgetsData(Context context) {
        socialsManager.refreshWidgetsData(context, true);
    }
}
