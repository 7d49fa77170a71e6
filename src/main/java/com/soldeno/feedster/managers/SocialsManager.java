/*
 * Keeps per-network profile state and runs network requests off the main thread with RxJava,
 * dispatching on an integer social type from 0 to 6 to the matching API held by SocialNetworks.
 * One instance lives in a volatile static field: init creates it, and its constructor reads seven
 * SocialItem records from preferences on an io thread before telling the ISocial listener it is
 * ready. Feed loading starts one request per added network in parallel, merges the results and
 * hands them to FeedPublisher. Caching reuses that path and writes the merged result to the
 * database. Each async method stores its Disposable in a field that a getter exposes, and the
 * loading flags are raised at the start of a call and cleared in doFinally.
 */
package com.soldeno.feedster.managers;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.database.AppDatabase;
import com.soldeno.feedster.items.CachedFeedItem;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeItem;
import com.soldeno.feedster.items.SocialItem;
import com.soldeno.feedster.items.StatusItem;
import com.soldeno.feedster.items.SubscribeItem;
import com.soldeno.feedster.socials.FeedPublisher;
import com.soldeno.feedster.socials.ISocial;
import com.soldeno.feedster.socials.SocialNetworks;
import com.soldeno.feedster.socials.SocialsApi;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SocialsManager {

    /**
     * Number of items requested from each network during a caching run; normal loading instead
     * splits FEED_LOADING_COUNT across the added networks.
     */
    public static final int FEED_CACHING_COUNT = 48;
    public static final int LIKES_LOADING_COUNT = 30;
    public static final int MAX_COMMENTS_LOADING_COUNT = 30;
    public static final int COMMENTS_LOADING_COUNT = 18;
    /**
     * Total target for one normal load, divided with integer division among the added networks in
     * getFeedAsync.
     */
    public static final int FEED_LOADING_COUNT = 12;
    /**
     * Passed only to the Facebook feed call, in place of the cache flag.
     */
    public static final int FEED_ATTACHMENTS_COUNT = 30;

    /**
     * Set to null again when a background caching run ends, so the next init builds a fresh
     * instance.
     */
    private static volatile SocialsManager socialsManager;
    private boolean isFeedLoading = false;
    /**
     * Read by init from another thread, and both init and the end of a caching run check or change
     * it while locked on the instance.
     */
    private volatile boolean isFeedCaching = false;
    private boolean isLikesLoading = false;
    private boolean isCommentsLoading = false;

    private FeedPublisher feedPublisher = new FeedPublisher();
    /**
     * Listener waiting for a caching run to end. Only init assigns it, and only while caching is
     * in progress, so it stays null for background caching and is cleared after it has been
     * notified.
     */
    private ISocial iSocial;
    /**
     * The list index equals the social type, because initSocials adds types 0 to 6 in order.
     */
    private ArrayList<SocialItem> socialItems = new ArrayList<>();

    /**
     * Kept so the next getFeedAsync call can dispose a run that is still active.
     */
    private DisposableObserver disposableGetFeed;
    private Disposable disposableUpdateFeed;
    private Disposable disposableGetComments;
    private Disposable disposableGetLikes;
    private Disposable disposableSubscribe;
    private Disposable disposablePostComment;
    private Disposable disposableDeleteComment;

    // Инициализация

    public static void init(ISocial iSocial) {
        // Reads the static field once, so the null check and the lock use the same instance. With
        // no instance, a new one is built and its constructor reports readiness asynchronously.
        SocialsManager manager = socialsManager;
        if (manager == null) {
            socialsManager = new SocialsManager(iSocial);
        } else {
            // Locks the same object as the block in cacheFeedAsync's feedLoaded, so the caching
            // flag, the parked listener and the cleared singleton are seen consistently.
            synchronized (manager) {
                // During a caching run the listener is parked in the field and notified when
                // caching ends, instead of being answered now.
                if (manager.isFeedCaching) {
                    manager.iSocial = iSocial;
                } else if (socialsManager == null) {
                    socialsManager = new SocialsManager(iSocial);
                } else {
                    // Otherwise the existing instance is ready, and the listener is told at once
                    // on the calling thread.
                    iSocial.socialsInitialized(manager);
                }
            }
        }
    }

    public static boolean isInitialized() {
        return socialsManager != null;
    }

    /**
     * The listener is only passed on to initSocials; it is not stored in the iSocial field.
     */
    private SocialsManager(ISocial iSocial) {
        initSocials(iSocial);
    }

    private void initSocials(ISocial iSocial) {
        // Builds one SocialItem per type in ascending order, which is what lets getSocial index by
        // type.
        Completable completable = Completable.fromAction(() -> {
            initSocialItem(0);
            initSocialItem(1);
            initSocialItem(2);
            initSocialItem(3);
            initSocialItem(4);
            initSocialItem(5);
            initSocialItem(6);
        });

        // Preferences are read on an io thread, and completion is delivered on the main thread.
        // There the static field is read rather than this, so the listener receives whatever
        // instance is current at that moment.
        completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                iSocial.socialsInitialized(socialsManager);
            }

            // Errors are ignored, so a failure leaves the listener uncalled.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void initSocialItem(int socialType) {
        SocialItem socialItem = new SocialItem(socialType);
        socialItem.setAdded(SocialsPreferenceManager.getInstance().getSocialAdded(socialType));

        // An added type 0 counts as authorized without consulting the stored flag; every other
        // case uses the stored authorized value.
        if (socialItem.isAdded() && socialType == 0) {
            socialItem.setAuthorized(true);
        } else {
            socialItem.setAuthorized(SocialsPreferenceManager.getInstance().getSocialAuthorized(socialType));
        }

        socialItems.add(socialItem);
    }

    // Добавленные профили

    public int getAddedSocialsCount() {
        // Used both to split the normal feed count between networks and as the network count
        // passed to postFeed.
        int count = 0;

        for (SocialItem item : socialItems) {
            if (item.isAdded()) count++;
        }

        return count;
    }

    public ArrayList<SocialItem> getAddedSocials() {
        // Builds a new list in type order, so callers can change it without touching socialItems.
        ArrayList<SocialItem> items = new ArrayList<>();
        for (SocialItem item : socialItems) {
            if (item.isAdded()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Resets the feed page token of each added network through feedRemoved.
     */
    public void feedRemovedAll() {
        for (SocialItem item : socialItems) {
            if (item.isAdded()) feedRemoved(item.getType());
        }
    }

    public void feedRemoved(int feedType) {
        // Types outside 0 to 6 match no case and do nothing.
        switch (feedType) {
            case 0:
                SocialNetworks.getInstance().getYouTubeApi().initFeedPageToken();
                break;
            case 1:
                SocialNetworks.getInstance().getInstagramApi().initFeedPageToken();
                break;
            case 2:
                SocialNetworks.getInstance().getTwitterApi().initFeedPageToken();
                break;
            case 3:
                SocialNetworks.getInstance().getFeedlyApi().initFeedPageToken();
                break;
            case 4:
                SocialNetworks.getInstance().getRedditApi().initFeedPageToken();
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi().initFeedPageToken();
                break;
            case 6:
                SocialNetworks.getInstance().getFacebookApi().initFeedPageToken();
                break;
        }
    }

    // Получение данных из социальных сетей

    private List<FeedItem> getFeedForSocialAsync(SocialsApi.IFeed iFeed, int socialType, int loadingCount, boolean loadNew, boolean cache) {
        ArrayList<FeedItem> feedItems;

        // Only YouTube receives the callback, and Facebook receives the attachment limit instead
        // of the cache flag. An unknown type yields an empty list.
        switch (socialType) {
            case 0:
                feedItems = SocialNetworks.getInstance().getYouTubeApi().getFeed(iFeed, loadingCount, loadNew, cache);
                break;
            case 1:
                feedItems = SocialNetworks.getInstance().getInstagramApi().getFeed(loadingCount, loadNew, cache);
                break;
            case 2:
                feedItems = SocialNetworks.getInstance().getTwitterApi().getFeed(loadingCount, loadNew, cache);
                break;
            case 3:
                feedItems = SocialNetworks.getInstance().getFeedlyApi().getFeed(loadingCount, loadNew, cache);
                break;
            case 4:
                feedItems = SocialNetworks.getInstance().getRedditApi().getFeed(loadingCount, loadNew, cache);
                break;
            case 5:
                feedItems = SocialNetworks.getInstance().getVkApi().getFeed(loadingCount, loadNew, cache);
                break;
            case 6:
                feedItems = SocialNetworks.getInstance().getFacebookApi().getFeed(loadingCount, FEED_ATTACHMENTS_COUNT, loadNew);
                break;
            default:
                feedItems = new ArrayList<>();
                break;
        }

        return feedItems;
    }

    // Загрузка ленты

    public void getFeedAsync(SocialsApi.IFeed iFeed, boolean isAddToBottom, boolean loadNew, boolean cache) {
        // Disposing the previous run keeps only one feed load active. The disposed run's doFinally
        // still calls its own feedLoaded.
        if (disposableGetFeed != null && !disposableGetFeed.isDisposed())
            disposableGetFeed.dispose();

        isFeedLoading = true;

        ArrayList<FeedItem> totalFeedItems = new ArrayList<>();

        Observable<SocialItem> socials = Observable.create(e -> {

            // Runs on an io thread and emits each added network. With none added, it completes at
            // once and postFeed receives an empty list.
            List<SocialItem> socialItems = getAddedSocials();

            for (SocialItem item : socialItems) {
                e.onNext(item);
            }

            // Ads are refreshed only on non-cache loads for users who are not pro, and only after
            // every network has been emitted.
            if (!cache) {
                if (iFeed != null && !PreferenceManager.getInstance().isProUser()) {
                    iFeed.updateAds();
                }
            }

            e.onComplete();
        });

        // Each network is fetched on its own computation worker, so the requests overlap and
        // results arrive in completion order. The per-network count is 48 when caching, otherwise
        // 12 divided by the added count: 2 networks get 6 each, 5 get 2, and 7 get 1.
        disposableGetFeed = socials
                .subscribeOn(Schedulers.io())
                .flatMap(item -> Observable.just(item).subscribeOn(Schedulers.computation())
                        .map(social -> getFeedForSocialAsync(iFeed, social.getType(), cache ? FEED_CACHING_COUNT : FEED_LOADING_COUNT / getAddedSocialsCount(), loadNew, cache)))
                .doFinally(() -> {
                    // Runs on whichever background thread ends or disposes the stream, not on the
                    // main thread, and only after onComplete or onError has posted the feed.
                    iFeed.feedLoaded();
                    isFeedLoading = false;
                }).subscribeWith(new DisposableObserver<List<FeedItem>>() {
                    @Override
                    public void onNext(List<FeedItem> t) {
                        // flatMap serializes its emissions, so addAll is never called concurrently
                        // on this list.
                        totalFeedItems.addAll(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When any network fails, flatMap stops the rest and the items gathered so
                        // far are still posted.
                        feedPublisher.postFeed(iFeed, totalFeedItems, loadNew, PreferenceManager.getInstance().isMixingFeed(), getAddedSocialsCount(), cache);
                    }

                    @Override
                    public void onComplete() {
                        feedPublisher.postFeed(iFeed, totalFeedItems, loadNew, PreferenceManager.getInstance().isMixingFeed(), getAddedSocialsCount(), cache);
                    }
                });
    }

    public void cacheFeedAsync(SocialsApi.IFeed iFeed) {
        // Set before the load starts, so an init call during the run parks its listener instead of
        // being answered immediately.
        isFeedCaching = true;
        // Runs a feed load with loadNew and cache set to true, wrapping iFeed so the merged result
        // goes to the database.
        getFeedAsync(new SocialsApi.IFeed() {
            @Override
            public void feedAdded(List<FeedItem> feedItems, boolean loadNew) {
                // An empty result keeps the previous cache; otherwise every cached post is removed
                // and replaced with the new items.
                if (!feedItems.isEmpty()) {
                    AppDatabase.getDatabase(CustomApplication.applicationContext).getCachedPostsDao().removeAll();

                    List<CachedFeedItem> cachedFeedItems = new ArrayList<>();

                    for (FeedItem item : feedItems) {
                        cachedFeedItems.add(new CachedFeedItem(item));
                    }

                    AppDatabase.getDatabase(CustomApplication.applicationContext).getCachedPostsDao().addCachedPosts(cachedFeedItems);
                }
            }

            @Override
            public void feedLoaded() {
                SocialNetworks.getInstance().destroy();

                synchronized (SocialsManager.this) {
                    // A null listener means no init call arrived during the run, so the singleton
                    // is cleared and the next init builds a new one.
                    if (iSocial == null) {
                        // Фоновая загрузка
                        socialsManager = null;
                    } else {
                        // Загрузка по запросу
                        AndroidSchedulers.mainThread().scheduleDirect(() -> {
                            iSocial.socialsInitialized(socialsManager);
                            iSocial = null;
                        });
                    }
                    // Cleared under the same lock that init uses.
                    isFeedCaching = false;
                }

                // The caller's feedLoaded runs last, after the singleton has been cleared or the
                // notification has been scheduled.
                iFeed.feedLoaded();
            }
        }, false, true, true);
    }

    public void updateFeedForSocialAsync(FeedItem feedItem, SocialsApi.IDetailedFeed iDetailedFeed) {
        Completable completable = Completable.fromAction(() -> {
            // Type 3 has no case, so the action completes without doing anything and the update is
            // still posted.
            switch (feedItem.getSocialType()) {
                case 0:
                    SocialNetworks.getInstance().getYouTubeApi().updateFeed(feedItem);
                    break;
                case 1:
                    SocialNetworks.getInstance().getInstagramApi().updateFeed(feedItem);
                    break;
                case 2:
                    SocialNetworks.getInstance().getTwitterApi().updateFeed(feedItem);
                    break;
                case 4:
                    SocialNetworks.getInstance().getRedditApi().updateFeed(feedItem);
                    break;
                case 5:
                    SocialNetworks.getInstance().getVkApi().updateFeed(feedItem);
                    break;
                case 6:
                    SocialNetworks.getInstance().getFacebookApi().updateFeed(feedItem);
                    break;
            }
        });

        // Errors are swallowed; postUpdatedFeed runs on the main thread only on success.
        disposableUpdateFeed = completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> feedPublisher.postUpdatedFeed(iDetailedFeed), throwable -> {});

    }

    // Обновление лайков

    public void getLikesListAsync(int socialType, String parsedObjectId, String ownerUserId, boolean loadNew, SocialsApi.ILike iLike) {
        isLikesLoading = true;
        ArrayList<LikeItem> likeItems = new ArrayList<>();

        Completable completable = Completable.fromAction(() -> {
            // Only types 1, 5 and 6 load likes; any other type completes with an empty list.
            switch (socialType) {
                case 1:
                    likeItems.addAll(SocialNetworks.getInstance().getInstagramApi().loadObjectLikes(parsedObjectId, loadNew));
                    break;
                case 5:
                    likeItems.addAll(SocialNetworks.getInstance().getVkApi().loadObjectLikes(parsedObjectId, ownerUserId, LIKES_LOADING_COUNT, loadNew));
                    break;
                case 6:
                    likeItems.addAll(SocialNetworks.getInstance().getFacebookApi().loadObjectLikes(parsedObjectId, LIKES_LOADING_COUNT, loadNew));
                    break;
            }
        });

        // doFinally comes after observeOn, so likesLoadingEnded runs on the main thread after
        // likesLoaded on success. On an error it runs alone, because the error itself is
        // swallowed.
        disposableGetLikes = completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(() -> {
            iLike.likesLoadingEnded();
            isLikesLoading = false;
        }).subscribe(() -> iLike.likesLoaded(likeItems, loadNew), throwable -> {});
    }

    public void destroyLikesLoadingInfo(int socialType) {
        // Resets the like page token for the same three types that load likes.
        switch (socialType) {
            case 1:
                SocialNetworks.getInstance().getInstagramApi().initLikesPageToken();
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi().initLikesPageToken();
                break;
            case 6:
                SocialNetworks.getInstance().getFacebookApi().initLikesPageToken();
                break;
        }
    }

    // Обновление комментариев

    public void getCommentsListAsync(FeedItem parsedFeedItem, boolean loadNew, int maxLoadingCount, SocialsApi.IComment.ICommentLoading iComment, CommentItem replyCommentItem, int addAfter, boolean post) {
        isCommentsLoading = true;
        ArrayList<CommentItem> commentItems = new ArrayList<>();

        Completable completable = Completable.fromAction(() -> {
            // Type 3 has no case and yields an empty list, which is still posted.
            switch (parsedFeedItem.getSocialType()) {
                case 0:
                    commentItems.addAll(SocialNetworks.getInstance().getYouTubeApi().loadFeedComments(parsedFeedItem.getId(), replyCommentItem, maxLoadingCount, loadNew));
                    break;
                case 1:
                    commentItems.addAll(SocialNetworks.getInstance().getInstagramApi().loadFeedComments(parsedFeedItem.getId(), replyCommentItem, maxLoadingCount, loadNew));
                    break;
                case 2:
                    // The Twitter id must be numeric. Otherwise Long.valueOf throws inside the
                    // action, the error is swallowed and only commentsLoadingEnded fires.
                    commentItems.addAll(SocialNetworks.getInstance().getTwitterApi().loadFeedComments(Long.valueOf(parsedFeedItem.getId()), parsedFeedItem.getUserItem().getScreenName(), maxLoadingCount, loadNew));
                    break;
                case 4:
                    commentItems.addAll(SocialNetworks.getInstance().getRedditApi().loadFeedComments(parsedFeedItem.getId(), maxLoadingCount, loadNew));
                    break;
                case 5:
                    commentItems.addAll(SocialNetworks.getInstance().getVkApi().loadFeedComments(parsedFeedItem.getId(), parsedFeedItem.getUserItem().getUserId(), maxLoadingCount, loadNew));
                    break;
                case 6:
                    commentItems.addAll(SocialNetworks.getInstance().getFacebookApi().loadFeedComments(parsedFeedItem.getId(), maxLoadingCount, loadNew, replyCommentItem));
                    break;
            }
        });

        // Same ordering as the like loader: postComments and then commentsLoadingEnded, both on
        // the main thread.
        disposableGetComments = completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(() -> {
            iComment.commentsLoadingEnded();
            isCommentsLoading = false;
        }).subscribe(() -> feedPublisher.postComments(iComment, commentItems, loadNew, addAfter, post), throwable -> {});
    }

    public void destroyCommentsLoadingInfo(int socialType) {
        // Resets comment paging for each type that loads comments; type 3 has no case.
        switch (socialType) {
            case 0:
                SocialNetworks.getInstance().getYouTubeApi().initCommentsPageToken();
                break;
            case 1:
                SocialNetworks.getInstance().getInstagramApi().initCommentsPageToken();
                break;
            case 2:
                SocialNetworks.getInstance().getTwitterApi().initCommentsPageToken();
                break;
            case 4:
                SocialNetworks.getInstance().getRedditApi().initCommentsPageToken();
                break;
            case 5:
                SocialNetworks.getInstance().getVkApi().initCommentsPageToken();
                break;
            case 6:
                SocialNetworks.getInstance().getFacebookApi().initCommentsPageToken();
                break;
        }
    }

    // Отправка комментария или ответа

    public void postCommentAsync(FeedItem parsedFeedItem, CommentItem replyCommentItem, String commentMessage, int addAfter, SocialsApi.IComment.ICommentSending iComment) {
        Observable<FeedItem> observable = Observable.just(parsedFeedItem);
        // The network call runs inside map on an io thread, so exceptions it throws reach the
        // error consumer below.
        disposablePostComment = observable.subscribeOn(Schedulers.io()).map(item -> {
            // This default is what gets reported for types with no case, such as 3.
            StatusItem statusItem = new StatusItem();

            switch (item.getSocialType()) {
                case 0:
                    statusItem = SocialNetworks.getInstance().getYouTubeApi().postComment(item, replyCommentItem, commentMessage);
                    break;
                case 1:
                    statusItem = SocialNetworks.getInstance().getInstagramApi().postComment(item, replyCommentItem, commentMessage, addAfter);
                    break;
                case 2:
                    statusItem = SocialNetworks.getInstance().getTwitterApi().postComment(item, replyCommentItem, commentMessage, addAfter);
                    break;
                case 4:
                    statusItem = SocialNetworks.getInstance().getRedditApi().postComment(item, replyCommentItem, commentMessage, addAfter);
                    break;
                case 5:
                    statusItem = SocialNetworks.getInstance().getVkApi().postComment(item, replyCommentItem, commentMessage);
                    break;
                case 6:
                    statusItem = SocialNetworks.getInstance().getFacebookApi().postComment(item, replyCommentItem, commentMessage);
                    break;
            }

            return statusItem;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
            // A success without a comment item takes the plain commentSent path; otherwise the new
            // comment and its insert position are passed on.
            if (item.isSuccess()) {
                if (item.getCommentItem() == null) {
                    iComment.commentSent();
                } else {
                    iComment.commentSent(item.getCommentItem(), item.getAddAfter());
                }
            } else {
                iComment.errorCommentSending(item.getErrorMessage());
            }
        }, throwable -> iComment.errorCommentSending(throwable.getMessage()));
    }

    // Удаление комментария или ответа

    public void deleteCommentAsync(int socialType, FeedItem parsedFeedItem, int innerPosition, String commentId, SocialsApi.IComment.ICommentDeleting iComment) {
        Observable<String> observable = Observable.just(commentId);
        disposableDeleteComment = observable.subscribeOn(Schedulers.io()).map(s -> {

            StatusItem statusItem = new StatusItem();

            // Only types 1, 2 and 5 can delete. VK also needs the post owner's user id, and
            // Instagram needs the post id.
            switch (socialType) {
                case 1:
                    statusItem = SocialNetworks.getInstance().getInstagramApi().deleteComment(parsedFeedItem.getId(), s);
                    break;
                case 2:
                    statusItem = SocialNetworks.getInstance().getTwitterApi().deleteComment(s);
                    break;
                case 5:
                    statusItem = SocialNetworks.getInstance().getVkApi().deleteComment(parsedFeedItem.getUserItem().getUserId(), s);
                    break;
            }

            return statusItem;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
            if (item.isSuccess()) {
                // Echoes the caller's innerPosition and commentId back unchanged.
                iComment.commentDeleted(innerPosition, commentId);
            } else {
                iComment.errorCommentDeleting(item.getErrorMessage());
            }
        }, throwable -> iComment.errorCommentDeleting(throwable.getMessage()));
    }

    // Подписка

    public void subscribeAsync(int socialType, SubscribeItem subscribeItem, SocialsApi.ISubscription iSubscription) {
        Observable<SubscribeItem> observable = Observable.just(subscribeItem);
        disposableSubscribe = observable.subscribeOn(Schedulers.io()).map(item -> {
            // Only type 0 performs a subscription; for other types the item passes through
            // untouched.
            switch (socialType) {
                case 0:
                    SocialNetworks.getInstance().getYouTubeApi().subscribe(item);
                    break;
            }

            // doFinally reports the item's subscribed flag after success, error or disposal alike,
            // so the callback gets the item's current state rather than an explicit outcome.
            return item;
        }).observeOn(AndroidSchedulers.mainThread()).doFinally(() -> iSubscription.subscribed(subscribeItem.isSubscribed())).subscribe(item -> {}, throwable -> {});
    }

    // Геттеры

    public DisposableObserver getDisposableGetFeed() {
        // Disposing this cancels a feed load, and the run's doFinally still clears isFeedLoading
        // and calls feedLoaded.
        return disposableGetFeed;
    }

    public Disposable getDisposableUpdateFeed() {
        return disposableUpdateFeed;
    }

    public Disposable getDisposableGetComments() {
        return disposableGetComments;
    }

    public Disposable getDisposableGetLikes() {
        return disposableGetLikes;
    }

    public Disposable getDisposableSubscribe() {
        return disposableSubscribe;
    }

    public Disposable getDisposablePostComment() {
        return disposablePostComment;
    }

    public Disposable getDisposableDeleteComment() {
        return disposableDeleteComment;
    }

    public boolean isCommentsLoading() {
        return isCommentsLoading;
    }

    public boolean isLikesLoading() {
        return isLikesLoading;
    }

    public boolean isFeedLoading() {
        return isFeedLoading;
    }

    public ArrayList<SocialItem> getSocials() {
        return socialItems;
    }

    public SocialItem getSocial(int socialType) {
        // Indexing by type works because initSocials adds types 0 to 6 in order; a type outside
        // that range throws IndexOutOfBoundsException.
        return socialItems.get(socialType);
    }

    public void saveSocialAdded(int socialType, boolean isAdded) {
        // Updates the in-memory item and also persists the value, so the next initialization reads
        // it back.
        getSocial(socialType).setAdded(isAdded);
        SocialsPreferenceManager.getInstance().setSocialAdded(socialType, isAdded);
    }

    public void saveSocialAuthorized(int socialType, boolean isAuthorized) {
        // Persisted like the added flag, although for an added type 0 initialization ignores the
        // stored value and uses true.
        getSocial(socialType).setAuthorized(isAuthorized);
        SocialsPreferenceManager.getInstance().setSocialAuthorized(socialType, isAuthorized);
    }
}
