/*
 * Backs the news feed screen. It loads a SocialsManager once on an io thread and then starts a
 * combined feed load, reporting progress through a loading-state subject. Load errors become
 * events that ask the UI for sign-in or permissions. It also builds a cached list of sort and
 * style filters from stored preferences and keeps exactly one filter checked in each group.
 * initSocialsManager must complete before any method that reads socialsManagerData.
 */
package com.soldeno.feedster.ui.screens.main.news_feed;

import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.soldeno.feedster.AdsManager;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.Event;
import com.soldeno.feedster.PermissionException;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.DateSort;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.FeedStyle;
import com.soldeno.feedster.data.model.Filter;
import com.soldeno.feedster.data.model.FilterType;
import com.soldeno.feedster.data.model.NativeAdItem;
import com.soldeno.feedster.data.model.NetworkState;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.ui.common.SingleLiveEvent;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.screens.settings.SettingsViewModel;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Also acts as the AdsListener: updateAds hands out the AdsManager made in the constructor, and
 * getAds returns the list held in ads.
 */
public class NewsFeedViewModel extends BaseViewModel implements AdsListener {
    private MutableLiveData<Event<AdsManager>> updateAdsEvent = new MutableLiveData<>();
    private MutableLiveData<Event<AdsManager>> initAppodealEvent = new MutableLiveData<>();
    private MutableLiveData<Event<Boolean>> callLocationPermissionEvent = new MutableLiveData<>();
    private MutableLiveData<Event<Boolean>> callAccountsPermissionEvent = new MutableLiveData<>();

    private MutableLiveData<Event<Intent>> youtubeUserAuthEvent = new MutableLiveData<>();

    /**
     * Carries the social types whose shown feeds should be emptied; refreshFeed sends a
     * one-element list. Being a PublishSubject, it does not replay to observers that subscribe
     * later.
     */
    private PublishSubject<List<Integer>> clearFeedEvent = PublishSubject.create();

    private PublishSubject<Boolean> onChildFragmentHiddenListener = PublishSubject.create();

    /**
     * A load emits LOADING first, then SUCCESS once per emitted feed, then LOADED on completion or
     * FAILED on error. Nothing is replayed to late subscribers.
     */
    private PublishSubject<NetworkState> newsFeedLoadingState;

    private AdsManager adsManager;
    private List<Filter> newsFilters;
    private MutableLiveData<SocialsManager> socialsManagerData = new MutableLiveData<>();
    /**
     * The getter returns this map by reference, so changes made by one holder are seen by every
     * other holder.
     */
    private HashMap<Integer, String> lastVisibleIds;
    /**
     * Keyed by position; each entry is created on first request in getFeedItems.
     */
    private HashMap<Integer, MutableLiveData<List<FeedItem>>> feedItems;

    private SingleLiveEvent<Integer> updateFiltersItemEvent;
    private SingleLiveEvent<Map<Integer, Boolean>> updateSettingsEvent;

    private MutableLiveData<List<NativeAdItem>> ads = new MutableLiveData<>();

    private Disposable loadNewsDisposable;

    public NewsFeedViewModel() {
        // Starts as an empty list, so getAds returns a list rather than null before any ads
        // arrive.
        this.ads.setValue(new ArrayList<>());
        this.newsFeedLoadingState = PublishSubject.create();
        this.lastVisibleIds = new HashMap<>();
        this.feedItems = new HashMap<>();
        this.updateFiltersItemEvent = new SingleLiveEvent<>();
        this.updateSettingsEvent = new SingleLiveEvent<>();
        // initAppodeal calls setValue, which LiveData allows only on the main thread, so the view
        // model must be built there. Observers that attach later still get the value because
        // LiveData keeps the latest one.
        initAppodeal();
    }

    public void initSocialsManager() {
        // Returns early only once a manager has been stored; a load still in flight does not stop
        // another init.
        if (socialsManagerData.getValue() != null) {
            return;
        }
        // Init runs on the io scheduler and its result arrives on the main thread, where setValue
        // is allowed. The first feed load is chained straight after, so the caller does not need
        // to start it.
        getCompositeDisposable().add(SocialsManager.init()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(socialsManager -> {
                    socialsManagerData.setValue(socialsManager);
                    loadNewsFeeds();
                }));
    }

    public void loadNewsFeeds() {
        // -2 is the same id passed to feedRefreshed and to refreshFeed from onFilterClick.
        SocialItem allSocialsItem = new SocialItem(-2);
        // CompositeDisposable.remove also disposes, so the previous load stops emitting before the
        // new one is subscribed.
        if(loadNewsDisposable != null) {
            getCompositeDisposable().remove(loadNewsDisposable);
        }
        // Requires the socials manager to be loaded first; getValue() is null until
        // initSocialsManager's callback runs. The same holds for every method below that
        // dereferences socialsManagerData.
        // Keeps the handle that the next call passes to remove() before starting a new load.
        loadNewsDisposable = socialsManagerData.getValue().getFeed(false, allSocialsItem, null, null)
                .doOnSubscribe(disposable -> {
                    newsFeedLoadingState.onNext(NetworkState.LOADING);
                    feedRefreshed();
                })
                .subscribe(feedItems -> newsFeedLoadingState.onNext(NetworkState.SUCCESS)
                        ,throwable -> {
                            newsFeedLoadingState.onNext(NetworkState.FAILED);
                            checkException(throwable);
                        }
                        ,() -> newsFeedLoadingState.onNext(NetworkState.LOADED));
        getCompositeDisposable().add(loadNewsDisposable);
    }

    /**
     * socialType only selects which feed the clear event names; the reload always fetches the
     * combined feed.
     */
    public void refreshFeed(boolean clearFeed, int socialType) {
        if(clearFeed) {
            getClearFeedEvent().onNext(Collections.singletonList(socialType));
        }
        loadNewsFeeds();
    }

    /**
     * Uses postValue so errors can be reported off the main thread. The two recoverable-auth types
     * are checked first and pass their sign-in Intent on. IllegalArgumentException maps to the
     * accounts permission and PermissionException to location. Any other throwable is only logged.
     */
    public void checkException(Throwable throwable) {
        Log.e("Feed Error", "" + throwable);
        if (throwable instanceof UserRecoverableAuthIOException) {
            youtubeUserAuthEvent.postValue(new Event<>(((UserRecoverableAuthIOException) throwable).getIntent()));
        } else if (throwable instanceof UserRecoverableAuthException) {
            youtubeUserAuthEvent.postValue(new Event<>(((UserRecoverableAuthException) throwable).getIntent()));
        } else if (throwable instanceof IllegalArgumentException) {
            callAccountsPermissionEvent.postValue(new Event<>(true));
        } else if (throwable instanceof PermissionException) {
            callLocationPermissionEvent.postValue(new Event<>(true));
        }
    }

    /**
     * The same LiveData instance is returned for a position on every call. New entries start with
     * an empty list, so observers never receive null.
     */
    public MutableLiveData<List<FeedItem>> getFeedItems(int position) {
        if(!feedItems.containsKey(position)) {
            MutableLiveData<List<FeedItem>> newList = new MutableLiveData<>();
            newList.setValue(new ArrayList<>());
            this.feedItems.put(position, newList);
        }
        return this.feedItems.get(position);
    }

    public void feedRefreshed() {
        socialsManagerData.getValue().feedRefreshed(-2);
    }

    public void feedRemoved(int posId) {
        socialsManagerData.getValue().feedRemoved(0);
    }

    public PublishSubject<Boolean> getOnChildFragmentHiddenListener() {
        return onChildFragmentHiddenListener;
    }

    public int getAddedSocialsCount() {
        return socialsManagerData.getValue().getAddedSocialsCount();
    }

    public List<SocialItem> getAddedSocials() {
        return socialsManagerData.getValue().getAddedSocials();
    }

    /**
     * Built once and cached; later calls return the same list even if preferences have changed. A
     * row is checked when its type equals the stored preference. Example: with two DateSort
     * values, index 0 is the sorting header, 1–2 are sorts, 3 is the style header and the styles
     * start at 4.
     */
    public List<Filter> setupFiltersList() {
        if(newsFilters != null) {
            return newsFilters;
        }
        newsFilters = new ArrayList<>();

        // Section header entries have id -1 and no filter type
        String sortingTitle = CustomApplication.getInstance().getString(R.string.news_feed_sorting);
        newsFilters.add(new Filter(-1, sortingTitle, null,false,false));

        int feedDateSorting = PreferenceManager.getInstance().getFeedDateSorting();
        for(DateSort sort : DateSort.values()) {
            boolean sortChecked = feedDateSorting == sort.getType();
            Filter sortFilter = new Filter(sort.getType(), CustomApplication.applicationContext.getString(sort.getNameRes()), FilterType.DATE_SORTING, sortChecked, sort.getBeta());
            newsFilters.add(sortFilter);
        }

        String feedStyle = CustomApplication.getInstance().getString(R.string.news_feed_style);
        newsFilters.add(new Filter(-1, feedStyle, null,false,false));

        int feedListView = PreferenceManager.getInstance().getFeedListView();
        for(FeedStyle style : FeedStyle.values()) {
            boolean stylesChecked = feedListView == style.getType();
            Filter styleFilter = new Filter(style.getType(), CustomApplication.applicationContext.getString(style.getNameRes()), FilterType.FEED_STYLE, stylesChecked, false);
            newsFilters.add(styleFilter);
        }

        return newsFilters;
    }

    /**
     * Tapping the filter that is already checked changes nothing. A date sort is saved and the
     * combined feed is cleared and reloaded. Any other type is saved as the list view and
     * announced through the settings event.
     */
    public void onFilterClick(Filter filter) {
        if (filter.getChecked()) {
            return;
        }

        int oldId;

        if(filter.getType() == FilterType.DATE_SORTING) {
            oldId = PreferenceManager.getInstance().getFeedDateSorting();
            PreferenceManager.getInstance().setFeedDateSorting(filter.getId());
            refreshFeed(true, -2);
        } else {
            oldId = PreferenceManager.getInstance().getFeedListView();
            PreferenceManager.getInstance().setFeedListView(filter.getId());
            updateSettingsEvent.setValue(Collections.singletonMap(SettingsViewModel.FEED_STYLE, true));
        }

        // The third argument is always true here because checked filters returned above.
        checkNewFilterValue(oldId, filter, !filter.getChecked());
    }

    /**
     * Reads newsFilters, so setupFiltersList must have run first. The previously selected row is
     * unchecked and its index emitted so the list can redraw that row; then the clicked filter is
     * checked. Example: if the old sort id sits at index 2, row 2 is unchecked and 2 is emitted.
     */
    private void checkNewFilterValue(int id, Filter filter, boolean checked) {
        Pair<Integer, Filter> foundedFilter = findFilterById(id, filter.getType());
        if (foundedFilter != null) {
            foundedFilter.second.setChecked(false);
            updateFiltersItemEvent.setValue(foundedFilter.first);
        }
        filter.setChecked(checked);
    }

    /**
     * Returns the list index together with the filter. Matching on type as well keeps a sort and a
     * style with the same numeric id apart, and header rows, whose type is null, never match a
     * non-null type.
     */
    @Nullable
    private Pair<Integer, Filter> findFilterById(int id, FilterType type) {
        for (int i = 0; i < newsFilters.size(); i++) {
            Filter filter = newsFilters.get(i);
            if (filter.getId() == id && filter.getType() == type) {
                return new Pair<>(i, filter);
            }
        }
        return null;
    }

    MutableLiveData<SocialsManager> getSocialsManagerData() {
        return socialsManagerData;
    }

    @Override
    public void updateAds() {
        // postValue allows ad callbacks from any thread; the same manager instance is posted each
        // time.
        updateAdsEvent.postValue(new Event<>(adsManager));
    }

    @Override
    public List<NativeAdItem> getAds() {
        return ads.getValue();
    }

    private void initAppodeal() {
        adsManager = new AdsManager();
        initAppodealEvent.setValue(new Event<>(adsManager));
    }

    /**
     * Clears the added flag first, then the authorized flag, both through the socials manager.
     */
    public void fullyDisconnectSocial(int socialId) {
        saveSocialAdded(socialId, false);
        saveSocialAuthorized(socialId, false);
    }

    public void saveSocialAdded(int socialId, boolean added) {
        socialsManagerData.getValue().saveSocialAdded(socialId, added);
    }

    public void saveSocialAuthorized(int socialId, boolean authorized) {
        socialsManagerData.getValue().saveSocialAuthorized(socialId, authorized);
    }

    public MutableLiveData<Event<AdsManager>> getUpdateAdsEvent() {
        return updateAdsEvent;
    }

    public MutableLiveData<Event<AdsManager>> getInitAppodealEvent() {
        return initAppodealEvent;
    }

    public PublishSubject<NetworkState> getNewsFeedLoadingState() {
        return newsFeedLoadingState;
    }

    public HashMap<Integer, String> getLastVisibleIds() {
        return lastVisibleIds;
    }

    public PublishSubject<List<Integer>> getClearFeedEvent() {
        return clearFeedEvent;
    }

    public MutableLiveData<Event<Intent>> getYoutubeUserAuthEvent() {
        return youtubeUserAuthEvent;
    }

    public MutableLiveData<Event<Boolean>> getCallAccountsPermissionEvent() {
        return callAccountsPermissionEvent;
    }

    public MutableLiveData<Event<Boolean>> getCallLocationPermissionEvent() {
        return callLocationPermissionEvent;
    }

    /**
     * Lets callers test for a loaded manager before calling methods that dereference it.
     */
    public boolean isSocialManagerInitialized() {
        return socialsManagerData.getValue() != null;
    }

    public SingleLiveEvent<Integer> getUpdateFiltersItemEvent() {
        return updateFiltersItemEvent;
    }

    public SingleLiveEvent<Map<Integer, Boolean>> getUpdateSettingsEvent() {
        return updateSettingsEvent;
    }
}
