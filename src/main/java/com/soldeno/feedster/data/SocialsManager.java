/*
 * Keeps one in-memory SocialItem for each social type 0 to 5, loaded from preferences, and routes
 * feed, like, comment, subscription, search, auth and logout calls by that integer type to the
 * matching API object from SocialNetworks. Feed loads are delegated to NewsFeedRepository, and
 * home screen widgets are refreshed either directly or through an update broadcast. All of this
 * runs through a single shared instance, guarded by a one-permit semaphore. A parallel-mode feed
 * load takes the permit and, when it ends, tears the instance down, while init() waits on the same
 * semaphore before handing out an existing instance.
 */
package com.soldeno.feedster.data;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.soldeno.feedster.Constants;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.DateSort;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.remote.SocialNetworks;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.ui.widget.BaseFeedsProvider;
import com.soldeno.feedster.ui.widget.base.FeedsProvider;
import com.soldeno.feedster.ui.widget.horizontal.HorizontalFeedsProvider;
import com.soldeno.feedster.utils.AnalyticUtils;
import com.soldeno.feedster.utils.RxUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Single shared facade; the private constructor means instances only come from init(), and every
 * per-type switch below assumes the list index of a SocialItem equals its type.
 */
public class SocialsManager {
    /**
     * Default page size for feed loads, used by the short getFeed overload.
     */
    public static final int FEED_LOADING_COUNT = 12;
    /**
     * Total subscription or search results asked for across all added socials; each social gets an
     * equal integer share of it.
     */
    public static final int SUBSCRIPTIONS_LOADING_COUNT = 24;
    public static final int COMMENTS_LOADING_COUNT = 18;
    public static final int LIKES_LOADING_COUNT = 30;
    /**
     * Evaluates to 36, three pages of 12.
     */
    public static final int HOLDER_FEED_LOADING_COUNT = FEED_LOADING_COUNT * 3;
    public static final int FEED_ATTACHMENTS_COUNT = 30;
    public static final int MAX_COMMENTS_LOADING_COUNT = 30;
    public static final int WIDGET_FEED_COUNT = 48;
    public static final int MIN_FEED_CACHING_COUNT = 48;

    /**
     * One permit, shared by init(), parallel-mode getFeed() and destroy().
     */
    private static final Semaphore initializingSemaphore = new Semaphore(1);
    /**
     * Volatile so isInitialized() and the check in init() see a write made by destroy() on another
     * thread.
     */
    private static volatile SocialsManager socialsManager;

    /**
     * Holds exactly six items after construction, at indices 0 to 5, matching their social types.
     */
    private List<SocialItem> socialItems;
    /**
     * Post-processes merged subscription and search results before they are emitted.
     */
    private SubscriptionsHandler subscriptionsHandler;

    /**
     * Returns the shared instance, creating it on first use. The semaphore is waited on only when
     * an instance already exists, and given back before emitting, so a parallel load started from
     * the emitted instance can take it. The wait happens while the class lock is held, so a second
     * caller blocks until a permit is released, for example by destroy().
     */
    public static Single<SocialsManager> init() {
        // Nothing runs until the Single is subscribed; the whole check-and-create step runs under
        // the class lock, so two subscribers cannot build two instances.
        return Single.create(e -> {
            synchronized (SocialsManager.class) {
                if (null != socialsManager) {
                    initializingSemaphore.acquire();
                    initializingSemaphore.release();
                }
                // Checked again after the wait because destroy() nulls the field before releasing
                // the permit, so a caller that waited on a parallel load gets a freshly built
                // instance here.
                if (null == socialsManager) {
                    socialsManager = new SocialsManager();
                }
                // Emitted while still holding the class lock, so the instance handed out is the
                // one just checked or created.
                e.onSuccess(socialsManager);
            }
        });
    }

    /**
     * Reads the volatile field only; it does not wait on the semaphore, so it can report true
     * while a parallel load is about to destroy the instance.
     */
    public static boolean isInitialized() {
        return null != socialsManager;
    }

    /**
     * Tears down the shared SocialNetworks and NewsFeedRepository instances, so any later call
     * must go through init() again to get a working manager.
     */
    public static void destroy() {
        SocialNetworks.getInstance().destroy();
        NewsFeedRepository.getInstance().destroy();
        socialsManager = null;
        // Released last, after the field is nulled, so a thread blocked in init() wakes up to a
        // null field and builds a fresh manager that re-reads preferences.
        initializingSemaphore.release();
    }

    private SocialsManager() {
        socialItems = new ArrayList<>();
        subscriptionsHandler = new SubscriptionsHandler();
        // Preference state is read once here; later changes made through saveSocialAdded and
        // saveSocialAuthorized update both the items and preferences.
        initSocials();
    }

    private void initSocials() {
        // Called in ascending order so that each item lands at the list index equal to its type,
        // which getSocial() relies on.
        initSocialItem(0);
        initSocialItem(1);
        initSocialItem(2);
        initSocialItem(3);
        initSocialItem(4);
        initSocialItem(5);
    }

    private void initSocialItem(int socialType) {
        SocialItem socialItem = new SocialItem(socialType);
        // Added and authorized flags come from SocialsPreferenceManager, keyed by the same integer
        // type.
        socialItem.setAdded(SocialsPreferenceManager.getInstance().getSocialAdded(socialType));
        socialItem.setAuthorized(SocialsPreferenceManager.getInstance().getSocialAuthorized(socialType));
        // Must be added before the reset below, because saveSocialAdded and saveSocialAuthorized
        // look the item up by index through getSocial().
        socialItems.add(socialItem);
        // When the one-shot flag for this type is set, the social is marked as neither added nor
        // authorized, both in memory and in preferences.
        if (isUnauthorizeFromSocial(socialType)) {
            saveSocialAdded(socialType, false);
            saveSocialAuthorized(socialType, false);
        }
    }

    /**
     * Only types 5 and 4 have such a flag; every other type returns false.
     */
    private boolean isUnauthorizeFromSocial(int socialType) {
        boolean res;
        switch (socialType) {
            case 5:
                res = PreferenceManager.getInstance().isUnauthFromVk();
                // The flag is cleared as soon as it is read, so the reset in initSocialItem
                // happens once for each time the flag is set.
                if (res) {
                    PreferenceManager.getInstance().setUnauthFromVk(false);
                }
                break;
            case 4:
                res = PreferenceManager.getInstance().isUnauthFromReddit();
                if (res) {
                    PreferenceManager.getInstance().setUnauthFromReddit(false);
                }
                break;
            default:
                res = false;
                break;
        }
        return res;
    }

    /**
     * Also used as the divisor for the per-social share of SUBSCRIPTIONS_LOADING_COUNT.
     */
    public synchronized int getAddedSocialsCount() {
        int count = 0;
        for (SocialItem item : socialItems) {
            if (item.isAdded()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a new list on each call, in type order, so callers may change it without touching
     * socialItems.
     */
    public synchronized List<SocialItem> getAddedSocials() {
        List<SocialItem> addedSocialItems = new ArrayList<>();
        for (SocialItem item : socialItems) {
            if (item.isAdded()) {
                addedSocialItems.add(item);
            }
        }
        return addedSocialItems;
    }

    public void refreshWidgetsData(Context context, boolean instantly) {
        // Both widget provider classes are refreshed, each through a newly created provider
        // instance.
        refreshWidgetsData(context, instantly, new FeedsProvider());
        refreshWidgetsData(context, instantly, new HorizontalFeedsProvider());
    }

    private <T> void refreshWidgetsData(Context context, boolean instantly, BaseFeedsProvider feedsProvider) {
        // Targets widgets registered for this exact provider class in this app's package.
        ComponentName thisWidget = new ComponentName(context.getPackageName(), feedsProvider.getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // With no widgets of this class placed, the array is empty, and the step below still runs
        // with that empty array.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (instantly) {
            // update instantly
            refreshWidgetDataInstantly(context, appWidgetManager, feedsProvider, appWidgetIds);
        } else {
            // update via an update broadcast
            refreshWidgetDataLazily(context, feedsProvider.getClass(), appWidgetIds);
        }
    }

    private void refreshWidgetDataInstantly(Context context, AppWidgetManager appWidgetManager, BaseFeedsProvider feedsProvider, int[] appWidgetIds) {
        // Runs the provider's update on the calling thread, with no broadcast round trip.
        feedsProvider.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private <T> void refreshWidgetDataLazily(Context context, Class<T> cls, int[] appWidgetIds) {
        Intent intent = new Intent(context, cls);
        // The standard widget update action plus the id array, sent explicitly to the provider
        // class so only that provider receives it.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    public Maybe<List<FeedItem>> getFeed(boolean refresh, SocialItem socialItem, AdsListener adsListener, List<FeedItem> previousFeed) {
        // Defaults: io schedulers for both sides, 12 items, no cache-first flag, not parallel,
        // MAIN feed.
        return getFeed(refresh, socialItem, adsListener, false,
                Schedulers.io(), Schedulers.io(), FEED_LOADING_COUNT,
                false, NewsFeedRepository.FeedType.MAIN, previousFeed);
    }

    public Maybe<List<FeedItem>> getFeed(boolean refresh, SocialItem socialItem, AdsListener adsListener,
                                         boolean onceAtLeastOneCached, Scheduler subscribeOn, Scheduler observeOn, int loadingCount,
                                         boolean parallelMode, NewsFeedRepository.FeedType feedType, List<FeedItem> previousFeed) {
        // The first stage only acts as a gate that can wait on the semaphore; its emitted value is
        // ignored by the flatMap.
        return Maybe.create(emitter -> {
            if (parallelMode) {
                // Blocks whichever thread subscribes until the permit is free, because the
                // subscribeOn scheduler is only passed on to the repository. The permit is not
                // given back here but by destroy() in doFinally.
                initializingSemaphore.acquire();
            }
            emitter.onSuccess(true);
            emitter.onComplete();
        }).flatMap(isInitialized -> {
            // Sort order is read from preferences on each subscription, so a changed setting
            // applies to the next load.
            int sorting = PreferenceManager.getInstance().getFeedDateSorting();
            DateSort dateSort = DateSort.findByType(sorting);
            // The repository receives both this flag and feedType.
            boolean widget = feedType == NewsFeedRepository.FeedType.WIDGET;
            // type -2 stands for all added socials
            List<SocialItem> socialItemList = (socialItem == null || socialItem.getType() == -2) ?
                    getAddedSocials() : Collections.singletonList(socialItem);
            // The original socialItem is passed on as well as the resolved list. For example, a
            // null socialItem yields all added socials, while a social of type 2 yields a
            // one-element list.
            return NewsFeedRepository.getInstance()
                    .getFeed(refresh, socialItem, socialItemList, adsListener, onceAtLeastOneCached, widget, subscribeOn, observeOn,
                            loadingCount, feedType, previousFeed, dateSort)
                    .doFinally(() -> {
                        // doFinally runs on success, error, empty completion or disposal, so a
                        // parallel load always tears the manager down and releases the permit,
                        // unblocking init().
                        if (parallelMode) {
                            destroy();
                        }
                    });
        });
    }

    /**
     * Exposes the repository's own loading semaphore, which is separate from the initializing
     * semaphore above.
     */
    public Semaphore getNewsFeedRepositorySemaphore() {
        return NewsFeedRepository.getInstance().getLoadingSemaphore();
    }

    public FeedDataHolder getFeedDataHolder(int index) {
        // Always reads from the MAIN feed, never from the widget feed.
        return NewsFeedRepository.getInstance().getFeedDataHolder(index, NewsFeedRepository.FeedType.MAIN);
    }

    public void feedRefreshed(int socialId) {
        NewsFeedRepository.getInstance().feedRefreshed(NewsFeedRepository.FeedType.MAIN, socialId);
    }

    public void feedRemoved(int socialId) {
        NewsFeedRepository.getInstance().feedRemoved(socialId, NewsFeedRepository.FeedType.MAIN);
    }

    public void feedRemovedAll(NewsFeedRepository.FeedType feedType) {
        NewsFeedRepository.getInstance().feedRemovedAll(feedType);
    }

    public Observable<FeedItem> updateFeedForSocialAsync(FeedItem feedItem) {
        // Type 3 has no case here, so its items fall to default and yield an empty Observable.
        switch (feedItem.getSocialType()) {
            case 0:
                return SocialNetworks.getInstance().getYouTubeApi()
                        .updateFeed(feedItem);
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .updateFeed(feedItem);
            case 2:
                return SocialNetworks.getInstance().getTwitterApi()
                        .updateFeed(feedItem);
            case 4:
                return SocialNetworks.getInstance().getRedditApi()
                        .updateFeed(feedItem);
            case 5:
                return SocialNetworks.getInstance().getVkApi()
                        .updateFeed(feedItem);
            default:
                return Observable.empty();
        }
    }

    public Observable<Boolean> likeAsync(FeedItem feedItem, String itemOwnerId, String objectId, String objectFullName, LikeStatusItem likeStatusItem) {
        int socialType = feedItem.getSocialType();
        // The analytics event is sent before the switch, even for types without a case.
        // getSocial() throws IndexOutOfBoundsException for a type outside 0 to 5.
        AnalyticUtils.event(Constants.Event.LIKE.name(), getSocial(socialType).getSocialName());
        switch (socialType) {
            case 0:
                return SocialNetworks.getInstance().getYouTubeApi()
                        .like(objectId, likeStatusItem);
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .like(objectId, likeStatusItem);
            case 2:
                return SocialNetworks.getInstance().getTwitterApi()
                        .like(objectId, likeStatusItem);
            case 4:
                // Type 4 identifies the object by its full name rather than by objectId.
                return SocialNetworks.getInstance().getRedditApi()
                        .like(objectFullName, likeStatusItem);
            case 5:
                // Type 5 also needs the id of the feed item's owner, taken from its user item.
                return SocialNetworks.getInstance().getVkApi()
                        .like(feedItem.getUserItem().getUserId(), objectId, likeStatusItem);
            default:
                return Observable.empty();
        }
    }

    /**
     * Only types 1 and 5 can list likes.
     */
    public Observable<List<LikeItem>> getLikesListAsync(int socialType, String itemOwnerId, String objectId, boolean reload) {
        switch (socialType) {
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .loadObjectLikes(itemOwnerId, reload);
            case 5:
                return SocialNetworks.getInstance().getVkApi()
                        .loadObjectLikes(itemOwnerId, objectId, LIKES_LOADING_COUNT, reload);
            default:
                // Returns null, not an empty Observable, for every other type, so callers must
                // check before subscribing.
                return null;
        }
    }

    /**
     * Resets the likes paging for types 1 and 5 so the next getLikesListAsync starts from the
     * first page. Other types are ignored.
     */
    public void destroyLikesLoadingInfo(int socialType) {
        switch (socialType) {
            case 1:
                SocialNetworks.getInstance().getInstagramApi()
                        .initLikesPageToken();
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi()
                        .initLikesPageToken();
                break;
        }
    }

    public Observable<List<CommentItem>> getCommentsListAsync(FeedItem feedItem, boolean reload,
                                                              int loadingCount, CommentItem thread,
                                                              int maxCount, boolean sortBest) {
        switch (feedItem.getSocialType()) {
            case 0:
                return SocialNetworks.getInstance().getYouTubeApi()
                        .loadFeedComments(feedItem.getId(), thread, loadingCount, reload);
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .loadFeedComments(feedItem.getId(), thread, loadingCount, reload);
            case 2:
                // Long.valueOf throws NumberFormatException if the item id is not a decimal
                // number. This type also needs the author's screen name.
                return SocialNetworks.getInstance().getTwitterApi()
                        .loadFeedComments(Long.valueOf(feedItem.getId()), feedItem.getUserItem().getScreenName(), loadingCount, reload);
            case 4:
                return SocialNetworks.getInstance().getRedditApi()
                        .loadFeedComments(feedItem.getId(), loadingCount, reload);
            case 5:
                return SocialNetworks.getInstance().getVkApi()
                        .loadFeedComments(feedItem.getId(), feedItem.getUserItem().getUserId(), loadingCount, reload);
            default:
                return Observable.empty();
        }
    }

    /**
     * Resets comment paging for the given type, so the next load with the API's own paging starts
     * over. Unknown types do nothing.
     */
    public void destroyCommentsLoadingInfo(int socialType) {
        switch (socialType) {
            case 0:
                SocialNetworks.getInstance().getYouTubeApi()
                        .initCommentsPageToken();
                break;
            case 1:
                SocialNetworks.getInstance().getInstagramApi()
                        .initCommentsPageToken();
                break;
            case 2:
                SocialNetworks.getInstance().getTwitterApi()
                        .initCommentsPageToken();
                break;
            case 4:
                SocialNetworks.getInstance().getRedditApi()
                        .initCommentsPageToken();
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi()
                        .initCommentsPageToken();
                break;
        }
    }

    public Observable<CommentStatusItem> postCommentAsync(FeedItem feedItem, CommentItem rootCommentItem,
                                                          String message, int replyDepthLevel) {
        int socialType = feedItem.getSocialType();
        AnalyticUtils.event(Constants.Event.POST_COMMENT.name(), getSocial(socialType).getSocialName());
        // replyDepthLevel is forwarded only for types 1, 2 and 4, and types 0 and 5 ignore it.
        switch (socialType) {
            case 0:
                return SocialNetworks.getInstance().getYouTubeApi()
                        .postComment(feedItem, rootCommentItem, message);
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .postComment(feedItem, rootCommentItem, message, replyDepthLevel);
            case 2:
                return SocialNetworks.getInstance().getTwitterApi()
                        .postComment(feedItem, rootCommentItem, message, replyDepthLevel);
            case 4:
                return SocialNetworks.getInstance().getRedditApi()
                        .postComment(feedItem, rootCommentItem, message, replyDepthLevel);
            case 5:
                return SocialNetworks.getInstance().getVkApi()
                        .postComment(feedItem, rootCommentItem, message);
            default:
                return Observable.empty();
        }
    }

    public Observable<CommentStatusItem> deleteCommentAsync(FeedItem feedItem, String commentId) {
        int socialType = feedItem.getSocialType();
        AnalyticUtils.event(Constants.Event.DELETE_COMMENT.name(), getSocial(socialType).getSocialName());
        // Only types 1, 2 and 5 support deletion. Types 0, 3 and 4 get an empty Observable after
        // the analytics event has already been sent.
        switch (socialType) {
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .deleteComment(feedItem.getId(), commentId);
            case 2:
                return SocialNetworks.getInstance().getTwitterApi()
                        .deleteComment(commentId);
            case 5:
                return SocialNetworks.getInstance().getVkApi()
                        .deleteComment(feedItem.getUserItem().getUserId(), commentId);
            default:
                return Observable.empty();
        }
    }

    /**
     * Per-type source for getSubscriptionsAsync. It covers all six types, with type 3 included
     * here unlike in the feed and comment routing.
     */
    private Observable<List<SourceItem>> getSubscriptionsForSocialAsync(int socialType,
                                                                        int loadingCount, boolean reload) {
        switch (socialType) {
            case 0:
                return SocialNetworks.getInstance().getYouTubeApi()
                        .getSubscriptions(loadingCount, reload);
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .getSubscriptions(loadingCount, reload);
            case 2:
                return SocialNetworks.getInstance().getTwitterApi()
                        .getSubscriptions(loadingCount, reload);
            case 3:
                return SocialNetworks.getInstance().getFeedlyApi()
                        .getSubscriptions(loadingCount, reload);
            case 4:
                return SocialNetworks.getInstance().getRedditApi()
                        .getSubscriptions(loadingCount, reload);
            case 5:
                return SocialNetworks.getInstance().getVkApi()
                        .getSubscriptions(loadingCount, reload);
            default:
                return Observable.empty();
        }
    }

    public Observable<Boolean> subscribeAsync(int socialType, SubscribeItem subscribeItem) {
        // Sent before routing, so it is logged even if the returned Observable is never
        // subscribed.
        AnalyticUtils.event(Constants.Event.SUBSCRIBE.name(), getSocial(socialType).getSocialName());
        switch (socialType) {
            case 0:
                return SocialNetworks.getInstance().getYouTubeApi()
                        .subscribe(subscribeItem);
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .subscribe(subscribeItem);
            case 2:
                return SocialNetworks.getInstance().getTwitterApi()
                        .subscribe(subscribeItem);
            case 3:
                return SocialNetworks.getInstance().getFeedlyApi()
                        .subscribe(subscribeItem);
            case 4:
                return SocialNetworks.getInstance().getRedditApi()
                        .subscribe(subscribeItem);
            case 5:
                return SocialNetworks.getInstance().getVkApi()
                        .subscribe(subscribeItem);
            default:
                return Observable.empty();
        }
    }

    /**
     * Resets subscription paging only for socials currently marked as added.
     */
    public void subscriptionsFeedRemovedAll() {
        for (SocialItem socialItem : socialItems) {
            if (socialItem.isAdded()) {
                subscriptionsFeedRemoved(socialItem.getType());
            }
        }
    }

    /**
     * Resets the subscription page token of one type, so the next load with reload off starts from
     * the beginning. Unknown types are ignored.
     */
    public void subscriptionsFeedRemoved(int socialType) {
        switch (socialType) {
            case 0:
                SocialNetworks.getInstance().getYouTubeApi()
                        .initSubscriptionsPageToken();
                break;
            case 1:
                SocialNetworks.getInstance().getInstagramApi()
                        .initSubscriptionsPageToken();
                break;
            case 2:
                SocialNetworks.getInstance().getTwitterApi()
                        .initSubscriptionsPageToken();
                break;
            case 3:
                SocialNetworks.getInstance().getFeedlyApi()
                        .initSubscriptionsPageToken();
                break;
            case 4:
                SocialNetworks.getInstance().getRedditApi()
                        .initSubscriptionsPageToken();
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi()
                        .initSubscriptionsPageToken();
                break;
        }
    }

    public Maybe<List<SourceItem>> getSubscriptionsAsync(boolean reload) {
        // The socials are read when the stream is subscribed, not when this method is called. Each
        // social is fetched on the computation scheduler and merged by flatMap, so the per-social
        // lists arrive in completion order. Each share is 24 divided by the added count, using
        // integer division: 3 added gives 8 each, and 5 added gives 4 each, 20 in all. With none
        // added, nothing is emitted and the division never runs, so the empty list is filtered out
        // and the Maybe completes with no value.
        return Observable.create((ObservableEmitter<SocialItem> e) -> {
            for (SocialItem item : getAddedSocials()) {
                e.onNext(item);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap(item -> Observable.just(item)
                        .subscribeOn(Schedulers.computation())
                        .flatMap(item2 -> getSubscriptionsForSocialAsync(item2.getType(),
                                SUBSCRIPTIONS_LOADING_COUNT / getAddedSocialsCount(), reload)
                                .compose(RxUtils.errorHandling(item2.getType()))))
                .toList()
                .map(sourceItems -> {
                    // Flattens the list of per-social lists into one list before handing it on.
                    List<SourceItem> allSourceItems = new ArrayList<>();
                    for (List<SourceItem> itemList : sourceItems) {
                        allSourceItems.addAll(itemList);
                    }
                    // Receives the merged list and the added-socials count, which is read again
                    // here rather than reused from the flatMap stage.
                    allSourceItems = subscriptionsHandler.handleSubscriptions(allSourceItems, getAddedSocialsCount());
                    return allSourceItems;
                })
                .filter(sourceItems -> !sourceItems.isEmpty());
    }

    /**
     * Each type calls a differently named search method. Type 2 takes no onlyUsers flag.
     */
    private Observable<List<SourceItem>> getUsersByQueryForSocialAsync(boolean onlyUsers, int socialType,
                                                                       int loadingCount, String query) {
        switch (socialType) {
            case 0:
                return SocialNetworks.getInstance().getYouTubeApi()
                        .getChannelsByQuery(onlyUsers, query, loadingCount);
            case 1:
                return SocialNetworks.getInstance().getInstagramApi()
                        .getSourcesByQuery(onlyUsers, query, loadingCount);
            case 2:
                return SocialNetworks.getInstance().getTwitterApi()
                        .getUsersByQuery(query, loadingCount);
            case 3:
                return SocialNetworks.getInstance().getFeedlyApi()
                        .getSourcesByQuery(onlyUsers, query, loadingCount);
            case 4:
                return SocialNetworks.getInstance().getRedditApi()
                        .getSubredditsByQuery(onlyUsers, query, loadingCount);
            case 5:
                return SocialNetworks.getInstance().getVkApi()
                        .getGroupsByQuery(onlyUsers, query, loadingCount);
            default:
                return Observable.empty();
        }
    }

    /**
     * Resets search paging for every added social, so a new query starts from the first page.
     */
    public void usersSearchFeedRemovedAll() {
        for (SocialItem socialItem : socialItems) {
            if (socialItem.isAdded()) {
                usersSearchFeedRemoved(socialItem.getType());
            }
        }
    }

    /**
     * Each type resets its own search page state. Unknown types are ignored.
     */
    public void usersSearchFeedRemoved(int socialType) {
        switch (socialType) {
            case 0:
                SocialNetworks.getInstance().getYouTubeApi()
                        .initSearchChannelPage();
                break;
            case 1:
                SocialNetworks.getInstance().getInstagramApi()
                        .initSearchPageToken();
                break;
            case 2:
                SocialNetworks.getInstance().getTwitterApi()
                        .initSearchUsersPage();
                break;
            case 3:
                SocialNetworks.getInstance().getFeedlyApi()
                        .initSearchPageToken();
                break;
            case 4:
                SocialNetworks.getInstance().getRedditApi()
                        .initSearchSubredditsPage();
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi()
                        .initSearchGroupsPage();
                break;
        }
    }

    /**
     * The search analytics event is sent at call time, even if the returned Maybe is never
     * subscribed.
     */
    public Maybe<List<SourceItem>> getUsersByQueryAsync(boolean onlyUsers, String query) {
        AnalyticUtils.searchEvent(query);
        // Uses the same split, merge, flatten, handle and filter pipeline as
        // getSubscriptionsAsync, with the per-type search call in place of subscriptions.
        return Observable.create((ObservableEmitter<SocialItem> e) -> {
            for (SocialItem item : getAddedSocials()) {
                e.onNext(item);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap(item -> Observable.just(item)
                        .subscribeOn(Schedulers.computation())
                        .flatMap(item2 -> getUsersByQueryForSocialAsync(onlyUsers, item2.getType(),
                                SUBSCRIPTIONS_LOADING_COUNT / getAddedSocialsCount(), query)
                                .compose(RxUtils.errorHandling(item2.getType()))))
                .toList()
                .map(sourceItems -> {
                    List<SourceItem> allSourceItems = new ArrayList<>();
                    for (List<SourceItem> itemList : sourceItems) {
                        allSourceItems.addAll(itemList);
                    }
                    allSourceItems = subscriptionsHandler.handleSubscriptions(allSourceItems, getAddedSocialsCount());
                    return allSourceItems;
                })
                .filter(sourceItems -> !sourceItems.isEmpty());
    }

    /**
     * Starts the type's auth flow with the given FragmentManager. Results go back through
     * socialAction, not through a return value.
     */
    public void auth(int socialType, FragmentManager fragmentManager, ISocialAction socialAction) {
        switch (socialType) {
            case 0:
                SocialNetworks.getInstance().getYouTubeApi()
                        .auth(fragmentManager, socialAction);
                break;
            case 1:
                SocialNetworks.getInstance().getInstagramApi()
                        .auth(fragmentManager, socialAction);
                break;
            case 2:
                SocialNetworks.getInstance().getTwitterApi()
                        .auth(fragmentManager, socialAction);
                break;
            case 3:
                SocialNetworks.getInstance().getFeedlyApi()
                        .auth(fragmentManager, socialAction);
                break;
            case 4:
                SocialNetworks.getInstance().getRedditApi()
                        .auth(fragmentManager, socialAction);
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi()
                        .auth(fragmentManager, socialAction);
                break;
        }
    }

    /**
     * Type 0 has no case here, so logging out of it does nothing through this method.
     */
    public void logout(int socialType) {
        switch (socialType) {
            case 1:
                SocialNetworks.getInstance().getInstagramApi()
                        .logout();
                break;
            case 2:
                SocialNetworks.getInstance().getTwitterApi()
                        .logout();
                break;
            case 3:
                SocialNetworks.getInstance().getFeedlyApi()
                        .logout();
                break;
            case 4:
                SocialNetworks.getInstance().getRedditApi()
                        .logout();
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi()
                        .logout();
                break;
        }
    }

    /**
     * Returns the live internal list, not a copy, so changes by callers affect every later lookup.
     */
    public List<SocialItem> getSocials() {
        return socialItems;
    }

    public SocialItem getSocial(int socialType) {
        // Relies on the index-equals-type order set in initSocials(), and throws for types outside
        // 0 to 5.
        return socialItems.get(socialType);
    }

    /**
     * Updates the in-memory item first and then persists the flag, so both stay in step for the
     * next construction.
     */
    public void saveSocialAdded(int socialType, boolean add) {
        getSocial(socialType).setAdded(add);
        SocialsPreferenceManager.getInstance().setSocialAdded(socialType, add);
    }

    /**
     * Uses the same update-then-persist order as saveSocialAdded, for the authorized flag.
     */
    public void saveSocialAuthorized(int socialType, boolean auth) {
        getSocial(socialType).setAuthorized(auth);
        SocialsPreferenceManager.getInstance().setSocialAuthorized(socialType, auth);
    }
}
