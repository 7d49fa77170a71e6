/*
 * Wraps YouTube access for the app's feed, comments, subscriptions and channel search, exposing
 * each operation as an RxJava Observable whose body runs synchronous YouTube Data API calls
 * through a client built per call. Video and channel id lists are scraped from YouTube web pages,
 * fetched through the app's Volley queue with the OAuth bearer token, and then resolved in batches
 * through the Data API into FeedItem, CommentItem and SourceItem models. Paging state for
 * comments, subscriptions and channel search lives in instance fields. Each of those streams is
 * reset through its init method before a fresh listing and advanced by later loads, while feed
 * paging lives in the caller's FeedDataHolder. The credential is shared across calls and created
 * lazily from the stored account name.
 */
package com.soldeno.feedster.data.remote;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.AttachmentsCacheManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.PermissionException;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.DisLikeInfoItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.network.StringJsonRequest;
import com.soldeno.feedster.ui.screens.auth.YouTubeAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.LocationUtils;
import com.soldeno.feedster.utils.NumberUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentListResponse;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadListResponse;
import com.google.api.services.youtube.model.CommentThreadSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoLiveStreamingDetails;
import com.google.api.services.youtube.model.VideoRating;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;

import io.reactivex.Emitter;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Each instance keeps its own paging positions and credential, so callers that page comments,
 * subscriptions or searches must keep using the same instance between the reset and the loads that
 * follow it. The downloadAttachments call used for feed items is not declared here and comes from
 * AttachmentsCacheManager.
 */
public class YouTubeApi extends AttachmentsCacheManager {
    /**
     * Feed source kinds compared against SocialsPreferenceManager's YouTube feed type in
     * getVideoIdsByType. Any value other than SUBSCRIPTIONS or RECOMMENDED, TRENDS included,
     * selects the trending page for the device's country.
     */
    public static final int SUBSCRIPTIONS = 0;
    public static final int TRENDS = 1;
    public static final int RECOMMENDED = 2;

    /**
     * User-Agent header for scraping the feed pages; initHeaders picks this one when isFeed is
     * true.
     */
    private final String FEED_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A";
    /**
     * User-Agent header for scraping the subscribed-channels page and its continuations;
     * initHeaders picks this one when isFeed is false.
     */
    private final String SUBSCRIPTIONS_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0";

    /**
     * Read once from the is_middle_screen resource; when true, setImageInfo prefers the maxres
     * thumbnail.
     */
    private boolean isMediumScreen;

    private LocationUtils locationUtils;
    private GoogleAccountCredential credential;

    /**
     * Comment paging cursor. It holds an empty string until a first page reports a next token, and
     * after that the token of the next thread page to request.
     */
    private String commentsNextPageToken;
    /**
     * Subscription scraping cursor. Empty means start from the channels page, a URL is the
     * continuation to fetch next, and null means the last page has been read, after which
     * getSubscriptions completes without emitting.
     */
    private String subscriptionsNextPageToken;
    /**
     * Channel search cursor, empty until a new search reports a next token.
     */
    private String searchChannelsNextPageToken;
    /**
     * Channel id of the first result of the latest new search. parseChannels stops at that id so
     * repeated results are not added twice.
     */
    private String searchChannelsCurrentNewNextId;
    /**
     * Channel ids scraped but not yet returned; getSubscriptionIds hands out the head of this
     * buffer and removes it.
     */
    private List<String> subscriptionIds;
    /**
     * Publish time of the first top-level comment from the latest new comment load; later loads
     * stop at the thread carrying this time.
     */
    private DateTime commentsCurrentNewNextTime;
    /**
     * Set once the final comment page has been emitted during load-more, so a further request
     * without a next token ends the stream instead of emitting that page again.
     */
    private boolean isCommentsLastPageLoaded;

    public YouTubeApi() {
        locationUtils = new LocationUtils();
        isMediumScreen = CustomApplication.applicationContext.getResources().getBoolean(R.bool.is_middle_screen);
        // On a new instance every cursor is still null, so all three paging states are reset here.
        // The public init methods reset them again later without this null check.
        initPagination();
    }

    private void initPagination() {
        if (commentsNextPageToken == null)
            initCommentsPageToken();
        if (subscriptionsNextPageToken == null)
            initSubscriptionsPageToken();
        if (searchChannelsNextPageToken == null)
            initSearchChannelPage();
    }

    /**
     * A new client is built on every call, but the credential is created only when none exists.
     * A credential already created takes the stored account name when it has changed.
     */
    private YouTube initYoutubeApi() {
        String accountName = SocialsPreferenceManager.getInstance().getYoutubeAccountName();
        if (credential == null)
            initCredential();
        else if (!accountName.equals(credential.getSelectedAccountName()))
            credential.setSelectedAccountName(accountName);

        // AndroidHttp picks a transport suited to the running Android version, Gson parses the
        // responses, and the credential supplies the OAuth token for each request. No request is
        // sent at this point.
        return new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setApplicationName(CustomApplication.applicationContext.getString(R.string.app_name)).build();

    }

    /**
     * The item's isSubscribed flag picks the call: false subscribes and true unsubscribes. True is
     * emitted only when the request succeeds. On an IOException the helper only logs it, and the
     * stream completes with no value.
     */
    public Observable<Boolean> subscribe(SubscribeItem subscribeItem) {
        return Observable.create(emitter -> {
            YouTube youtubeApi = initYoutubeApi();
            if (!subscribeItem.isSubscribed())
                subscribe(youtubeApi, subscribeItem, emitter);
            else
                unsubscribe(youtubeApi, subscribeItem, emitter);
            emitter.onComplete();
        });
    }


    /**
     * Builds a subscription whose snippet points at the channel in the item's object id. The id
     * returned by the insert is stored on the item, because unsubscribe deletes by that id rather
     * than by channel id.
     */
    private void subscribe(YouTube youtubeApi, SubscribeItem subscribeItem, Emitter<Boolean> emitter) {
        Subscription subscription = new Subscription();
        SubscriptionSnippet snippet = new SubscriptionSnippet();
        ResourceId resourceId = new ResourceId();
        resourceId.setChannelId(subscribeItem.getObjectId());
        resourceId.setKind("youtube#channel");
        snippet.setResourceId(resourceId);
        subscription.setSnippet(snippet);
        try {
            subscribeItem.setSubscriptionId(youtubeApi.subscriptions()
                    .insert("snippet", subscription)
                    .execute().getId());
            emitter.onNext(true);
        } catch (IOException e) {
            Log.e("YouTubeApi", "Subscription error" + e.getMessage());
        }
    }

    /**
     * Deletes by the subscription id saved by subscribe or by initIsSubscribed. On success the id
     * is cleared to an empty string, so the item no longer carries a subscription to delete.
     */
    private void unsubscribe(YouTube youtubeApi, SubscribeItem subscribeItem, Emitter<Boolean> emitter) {
        try {
            youtubeApi.subscriptions().delete(subscribeItem.getSubscriptionId()).execute();
            subscribeItem.setSubscriptionId("");
            emitter.onNext(true);
        } catch (IOException e) {
            Log.e("YouTubeApi", "Unsubscription error" + e.getMessage());
        }
    }


    /**
     * The action string "Like" selects the like flag; any other action works with the dislike
     * flag. An IOException from rate reaches subscribers through onError, since Observable.create
     * routes thrown exceptions there.
     */
    public Observable<Boolean> like(String videoId, LikeStatusItem likeStatusItem) {
        return Observable.create(emitter -> {
            String likeStatus = "";
            boolean isCurrentlyLiked;
            if (likeStatusItem.getAction().equals("Like")) {
                isCurrentlyLiked = !likeStatusItem.getLikeInfoItem().isHasLiked();
                likeStatus = "like";
            } else {
                isCurrentlyLiked = !likeStatusItem.getDisLikeInfoItem().isHasDisLiked();
                likeStatus = "dislike";

            }
            // The request mirrors the item's current flag. Example: action "Like" with hasLiked
            // true gives isCurrentlyLiked false, so the rating sent is "like" and true is emitted.
            // With hasLiked false the rating is cleared to "none" and false is emitted. Dislikes
            // follow the same pattern with "dislike".
            String newLikeStatus = isCurrentlyLiked ? "none" : likeStatus;
            YouTube youtubeService = initYoutubeApi();
            youtubeService.videos().rate(videoId, newLikeStatus).execute();
            emitter.onNext(!isCurrentlyLiked);
            emitter.onComplete();
        });
    }

    /**
     * Returns both headers when the credential exists. With a null credential, the Authorization
     * put throws first, so the NullPointerException is logged and the map comes back empty;
     * callers test size() > 1 to tell the two cases apart. IOException and GoogleAuthException
     * from getToken propagate to the caller.
     */
    private Map<String, String> initHeaders(boolean isFeed) throws IOException, GoogleAuthException {
        Map<String, String> headers = new HashMap<>();
        try {
            headers.put("Authorization", "Bearer " + credential.getToken());
            headers.put("User-Agent", isFeed ? FEED_USER_AGENT : SUBSCRIPTIONS_USER_AGENT);
        } catch (NullPointerException e) {
            Log.e("Youtube Api", "" + e);
        }
        return headers;
    }

    /**
     * Fills feedDataHolder's id buffer by scraping pages until it holds at least videoCount ids or
     * no continuation remains, then hands out up to videoCount ids from the front of the buffer. A
     * null url skips all fetching and serves only ids already buffered. Example: videoCount 10
     * with 4 buffered ids and a page yielding 8 new ones gives 12, so the loop stops and 10 ids
     * are returned; when cache is true, 2 stay buffered for the next call.
     */
    private List<String> getVideoIds(FeedDataHolder feedDataHolder, String url, int videoCount, boolean remember, boolean cache) throws IOException, GoogleAuthException {
        if (url != null) {
            if (feedDataHolder.getIds().size() < videoCount) {
                String nextUrl = url;
                boolean hasLoaded = false;
                // The loop stops on the count, on a missing continuation, on a missing header set,
                // or on any request failure; each failure ends the loop rather than retrying.
                while (feedDataHolder.getIds().size() < videoCount && !hasLoaded) {
                    Map<String, String> headers = initHeaders(true);
                    if (headers.size() > 1) {
                        // The RequestFuture serves as both success and error listener, so
                        // future.get blocks this thread until Volley answers or 20 seconds pass.
                        // An error response surfaces as ExecutionException and a slow one as
                        // TimeoutException, and both end the loop.
                        RequestFuture<String> future = RequestFuture.newFuture();
                        StringJsonRequest request = new StringJsonRequest(Request.Method.GET, nextUrl, null, headers, future, future);
                        CustomApplication.getInstance().addToRequestQueue(request,
                                "feed");
                        try {
                            String newFeedData = future.get(20, TimeUnit.SECONDS);

                            // Each id is the 11 characters after watch?v= in the raw page text.
                            // The same id can appear several times on a page, so contains() keeps
                            // the buffer free of duplicates. With the unread-only preference on,
                            // ids already recorded as cached under source 0 are skipped as well.
                            Pattern videoIdPattern = Pattern.compile("watch\\?v=(.{11})");
                            Matcher videoMatcher = videoIdPattern.matcher(newFeedData);

                            while (videoMatcher.find()) {
                                String videoId = videoMatcher.group(1);
                                if (!feedDataHolder.getIds().contains(videoId))
                                    if (!PreferenceManager.getInstance().isShowUnreadOnly() || !CachedNewsIdsLocalDataSource.getInstance().isIdCached(0, videoId))
                                        feedDataHolder.getIds().add(videoId);
                            }

                            Pattern pagePattern = Pattern.compile("(browse_ajax\\?[^\"]+)");
                            Matcher pageMatcher = pagePattern.matcher(newFeedData);

                            // At this point the holder still carries the token that led to this
                            // page, not the continuation found in it. So when remember is set and
                            // the buffer has passed videoCount, that earlier token is the one
                            // saved.
                            if (remember && videoCount < feedDataHolder.getIds().size())
                                SocialsPreferenceManager.getInstance().setYouTubeFeedToken(feedDataHolder.getPageToken());

                            // The continuation link is cut from the page text. A trailing
                            // backslash left by the escaped markup is dropped, Java-style escapes
                            // are undone and HTML entities are decoded, and then the site root is
                            // prepended, giving the URL for the next iteration.
                            if (pageMatcher.find()) {
                                String newData = pageMatcher.group();
                                if (newData.endsWith("\\"))
                                    newData = newData.substring(0, newData.length() - 1);

                                feedDataHolder.setPageToken("https://www.youtube.com/" + Html.fromHtml(StringEscapeUtils.unescapeJava(newData)));
                                nextUrl = feedDataHolder.getPageToken();
                            } else {
                                // With no continuation, null in the holder marks the source as
                                // used up. cacheFeed checks this, together with an empty buffer,
                                // before switching to trends.
                                feedDataHolder.setPageToken(null);
                                hasLoaded = true;
                            }

                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                            Log.e("Youtube Api Error", "Error " + e.getMessage());
                            hasLoaded = true;
                        }
                    } else
                        hasLoaded = true;
                }
            }
        }
        // When the buffer did not outgrow videoCount, the holder's latest token is saved instead;
        // it can be null when the source ran out.
        if (remember && videoCount >= feedDataHolder.getIds().size()) {
            SocialsPreferenceManager.getInstance().setYouTubeFeedToken(feedDataHolder.getPageToken());
        }
        List<String> loadedIds = new ArrayList<>();
        // The ids handed out are the first min(videoCount, buffer size) entries. A zero videoCount
        // or an empty buffer returns an empty list.
        if (feedDataHolder.getIds().size() > 0 && videoCount != 0) {
            if (feedDataHolder.getIds().size() >= videoCount)
                loadedIds.addAll(feedDataHolder.getIds().subList(0, videoCount));
            else
                loadedIds.addAll(feedDataHolder.getIds().subList(0, feedDataHolder.getIds().size()));

            // Only with cache are the handed-out ids removed from the buffer; without it, the same
            // ids are returned again on the next call.
            if (cache)
                feedDataHolder.getIds().subList(0, loadedIds.size()).clear();

            // Ids are recorded as cached only when cache is set and remember is not. This record
            // is what the unread-only filter above consults.
            if (cache && !remember)
                for (String id : loadedIds)
                    CachedNewsIdsLocalDataSource.getInstance().addCachedId(0, id);

        }

        return loadedIds;

    }

    /**
     * Emits the holder's newFeedItems list, to which cacheFeed appends, so the emitted list can
     * include items added by earlier calls on the same holder. When videoCount is zero or less, or
     * the last known connectivity state is offline, nothing is fetched and the list is emitted as
     * it is. A holder whose token fails Utils.isNonEmpty has its fallback flag cleared, so it
     * starts again on the user's chosen source.
     */
    public Observable<List<FeedItem>> getFeed(FeedDataHolder feedDataHolder, int videoCount, boolean remember, boolean cache) {
        return Observable.create(emitter -> {
            if(!Utils.isNonEmpty(feedDataHolder.getPageToken()))
                feedDataHolder.setFallbackCategory(false);
            if (videoCount > 0 && ConnectivityReceiver.IsLastStateConnected())
                cacheFeed(feedDataHolder, videoCount, remember, cache);
            emitter.onNext(feedDataHolder.getNewFeedItems());
            emitter.onComplete();
        });
    }

    /**
     * Collects ids from the user's feed type, or from trends once the holder is in fallback mode.
     * It then resolves them into FeedItems with one videos.list request plus the detail requests
     * of initDetails.
     */
    private void cacheFeed(FeedDataHolder feedDataHolder, int videoCount, boolean remember, boolean cache) throws IllegalArgumentException, GoogleAuthException, IOException, NullPointerException, PermissionException {
        // A null token with an empty buffer means the current source is used up. On the chosen
        // source this switches to trends and calls reset on the holder; on trends it returns with
        // nothing added.
        if (feedDataHolder.getPageToken() == null && feedDataHolder.getIds().size() == 0) {
            if (feedDataHolder.isFallbackCategory())
                return;
            feedDataHolder.setFallbackCategory(true);
            feedDataHolder.reset();
        }
        YouTube youtubeApi = initYoutubeApi();
        List<String> videoIds = getVideoIdsByType(feedDataHolder, !feedDataHolder.isFallbackCategory() ? SocialsPreferenceManager.getInstance().getYouTubeFeedType() : TRENDS, videoCount, remember, cache);
        // A chosen source that yields no ids in this call also falls back to trends within the
        // same call. For example, an empty subscriptions feed is replaced by trending videos at
        // once.
        if (videoIds.isEmpty() && !feedDataHolder.isFallbackCategory())  {
            feedDataHolder.setFallbackCategory(true);
            feedDataHolder.reset();
            videoIds = getVideoIdsByType(feedDataHolder, TRENDS, videoCount, remember, cache);
        }

        if (!videoIds.isEmpty()) {
            // A single call fetches snippet, content details, statistics and live details for
            // every id, joined with commas. Later steps match items by id rather than by position.
            List<Video> video = youtubeApi.videos().list("id,snippet,contentDetails,statistics,liveStreamingDetails").setId(TextUtils.join(",", videoIds)).execute().getItems();

            List<String> channelIds = new ArrayList<>();
            List<String> videoIdsWithStats = new ArrayList<>();

            List<FeedItem> parsedFeedItems = new ArrayList<>();
            // parseFeed fills the three lists in step. initDetails then adds names, avatars,
            // subscription and rating flags to those items before they join the holder.
            parseFeed(parsedFeedItems, video, channelIds, videoIdsWithStats);
            initDetails(parsedFeedItems, channelIds, videoIdsWithStats, youtubeApi);
            feedDataHolder.getNewFeedItems().addAll(parsedFeedItems);
        }
    }

    /**
     * Picks the start URL for the feed type. The trending URL adds the country from LocationUtils
     * as the gl parameter.
     */
    private List<String> getVideoIdsByType(FeedDataHolder feedDataHolder, int type, int videoCount, boolean remember, boolean cache) throws PermissionException, GoogleAuthException, IOException {
        String trendsUrl;
        switch (type) {
            case SUBSCRIPTIONS :
                trendsUrl = "https://www.youtube.com/feed/subscriptions";
                break;
            case RECOMMENDED:
                trendsUrl = "https://www.youtube.com/feed/recommended";
                break;
            default:
                trendsUrl = "https://www.youtube.com/feed/trending?gl=" + locationUtils.getLocationCountry();
                break;
        }

        // The start URL is used only when the holder's token is an empty string. A non-empty token
        // is itself the next page URL, and a null token is passed on so that getVideoIds serves
        // only the ids already buffered.
        return getVideoIds(feedDataHolder, feedDataHolder.getPageToken() == null || !feedDataHolder.getPageToken().isEmpty() ?
                feedDataHolder.getPageToken() : trendsUrl, videoCount, remember, cache);
    }


    /**
     * Each video becomes a FeedItem with one video attachment. Any RuntimeException while reading
     * a video, such as a missing snippet field, drops only that video. The channel id and video id
     * are appended only after the item is complete, so the three output lists stay the same length
     * and in the same order.
     */
    private void parseFeed(List<FeedItem> newFeedItems, List<Video> video, List<String> channelIds, List<String> videoIdsWithStats) throws IOException {
        for (int i = 0; i < video.size(); i++) {
            Video currentItem = video.get(i);
            FeedItem feedItem = new FeedItem(0);
            VideoSnippet videoSnippet = currentItem.getSnippet();
            try {
                feedItem.setId(currentItem.getId());
                // Only the channel id is known here; initUserItem fills in the name and avatar
                // later. The SubscribeItem likewise starts unsubscribed until initDetails checks
                // it.
                feedItem.setUserItem(new UserItem(videoSnippet.getChannelId(), ""));
                feedItem.setWebLink("https://www.youtube.com/watch?v=" + feedItem.getId());
                // The publish time is stored as epoch milliseconds from DateTime.getValue().
                feedItem.setDateLong(videoSnippet.getPublishedAt().getValue());
                feedItem.setAttachments(initVideo(currentItem.getStatistics(), currentItem.getContentDetails(), currentItem.getLiveStreamingDetails(), videoSnippet, currentItem.getId()));
                feedItem.setTitle(videoSnippet.getTitle());
                feedItem.setSubscribeItem(new SubscribeItem(false, videoSnippet.getChannelId(), ""));
                feedItem.setMessage(videoSnippet.getDescription());
                initStatistics(feedItem, currentItem.getStatistics());
                channelIds.add(videoSnippet.getChannelId());
                videoIdsWithStats.add(currentItem.getId());
                newFeedItems.add(feedItem);
            } catch (RuntimeException e) {
                Log.e("YouTubeApi", "Feed error " + e);
            }
        }

    }

    /**
     * Refreshes one item in place with a fresh videos.list call plus per-video subscription and
     * rating requests, then emits the same object. If the video no longer comes back, the item is
     * emitted unchanged.
     */
    public Observable<FeedItem> updateFeed(FeedItem oldFeedItem) {
        return Observable.create(emitter -> {
            YouTube youtubeService = initYoutubeApi();

            Video currentItem = null;
            YouTube.Videos.List builder = youtubeService.videos().list("snippet,contentDetails,statistics,liveStreamingDetails").setId(oldFeedItem.getId());
            List<Video> videos = builder.execute().getItems();
            // The list is queried by a single id, so at most one video is expected; the loop keeps
            // the last one.
            for (Video video : videos)
                currentItem = video;

            if (currentItem != null) {
                // Subscription state is replaced with a new SubscribeItem built from its own
                // request rather than updated in place.
                oldFeedItem.setSubscribeItem(initIsSubscribed(youtubeService, currentItem.getSnippet().getChannelId()));
                // Only the first attachment, the video added by initVideo, gets the live or
                // duration update.
                if(oldFeedItem.getAttachments().get(0) != null)
                    initStreamingDetails(oldFeedItem.getAttachments().get(0), currentItem.getLiveStreamingDetails(), currentItem.getContentDetails());
                // initStatistics builds fresh like, dislike and comment info objects, so the
                // rating flags must be applied after it, as the next line does; applied earlier,
                // they would be lost.
                initStatistics(oldFeedItem, currentItem.getStatistics());
                initIsLikedOrDisliked(oldFeedItem, currentItem.getId(), youtubeService);
            }
            emitter.onNext(oldFeedItem);
            emitter.onComplete();
        });
    }

    /**
     * Three batched requests cover all items: channels for names and avatars, the user's
     * subscriptions filtered to these channel ids, and the viewer's ratings for the video ids.
     * Each item is then matched against the responses by id, and a RuntimeException for one item
     * is logged while the rest continue. channelIds can repeat a channel when several videos share
     * it, and maxResults is set to its size with duplicates included.
     */
    private void initDetails(List<FeedItem> oldFeedItems, List<String> channelIds, List<String> videoIds, YouTube youtubeService) throws IOException, RuntimeException {

        if (channelIds.size() > 0) {
            YouTube.Channels.List channelRequest = youtubeService.channels().list("id,snippet").setId(TextUtils.join(",", channelIds));
            ChannelListResponse channelResult = channelRequest.execute();

            YouTube.Subscriptions.List subscriptionRequest = youtubeService.subscriptions().list("id,snippet").setMaxResults((long) channelIds.size()).setMine(true).setForChannelId(TextUtils.join(",", channelIds));
            SubscriptionListResponse subscriptionListResponse = subscriptionRequest.execute();
            VideoGetRatingResponse videoRatingResponse = youtubeService.videos().getRating(TextUtils.join(",", videoIds)).execute();
            for (FeedItem oldFeedItem : oldFeedItems) {
                try {
                    initUserItem(oldFeedItem, channelResult.getItems());
                    initIsSubscribed(oldFeedItem.getSubscribeItem(), subscriptionListResponse.getItems());
                    initIsLikedOrDisliked(oldFeedItem, videoRatingResponse.getItems());
                    downloadAttachments(oldFeedItem);
                } catch (RuntimeException e) {
                    Log.e("YouTube Api Details", "" + e);
                }
            }
        }
    }

    /**
     * Matches the item's channel id against the response and takes the title and default thumbnail
     * URL from the first match. Without a match, the user item stays as parseFeed created it.
     */
    private void initUserItem(FeedItem oldFeedItem, List<Channel> channels) {
        for (Channel channel : channels)
            if (oldFeedItem.getUserItem().getUserId().equals(channel.getId())) {
                oldFeedItem.getUserItem().setName(channel.getSnippet().getTitle());
                oldFeedItem.getUserItem().setHasAvatar(true);
                Thumbnail thumbnail = channel.getSnippet().getThumbnails().getDefault();
                oldFeedItem.getUserItem().setAvatarUrl(thumbnail.getUrl());
                break;
            }
    }

    /**
     * Thumbnail choice is maxres when the screen flag is set and maxres exists, else standard,
     * then high, then default. Example: on a medium screen with no maxres but a standard
     * thumbnail, standard is used, as on other screens. The chosen thumbnail's width and height
     * become the attachment size.
     */
    private void setImageInfo(AttachmentItem attachmentItem, VideoSnippet videoItem) {
        ThumbnailDetails thumbnailDetails = videoItem.getThumbnails();
        Thumbnail thumbnail = null;
        if (isMediumScreen && thumbnailDetails.getMaxres()!=null)
            thumbnail = thumbnailDetails.getMaxres();
        else
            if(thumbnailDetails.getStandard() != null)
                thumbnail = thumbnailDetails.getStandard();
            else if(thumbnailDetails.getHigh() != null)
                thumbnail = thumbnailDetails.getHigh();
            else
                thumbnail = thumbnailDetails.getDefault();
        attachmentItem.setImageUrl(thumbnail.getUrl());
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(thumbnail.getWidth().intValue(), thumbnail.getHeight().intValue()));
    }


    /**
     * Builds a one-element list holding the video attachment. Its title is the formatted view
     * count followed by the views string, or empty when the statistics or the count are missing.
     * Its video URL field holds the bare video id rather than a link.
     */
    private ArrayList<AttachmentItem> initVideo(VideoStatistics videoStatistics, VideoContentDetails contentDetails, VideoLiveStreamingDetails liveStreamingDetails, VideoSnippet videoSnippet, String videoId) throws IOException {

        ArrayList<AttachmentItem> videos = new ArrayList<>();

        AttachmentItem videoAttachmentItem = new AttachmentItem();
        videoAttachmentItem.setType(1);
        videoAttachmentItem.setContentType(3);
        setImageInfo(videoAttachmentItem, videoSnippet);

        initStreamingDetails(videoAttachmentItem, liveStreamingDetails, contentDetails);

        videoAttachmentItem.setTitle(videoStatistics != null && videoStatistics.getViewCount() != null ? NumberUtils.formatNumber(videoStatistics.getViewCount().longValue()) + " " + CustomApplication.applicationContext.getString(R.string.feed_youtube_views) : "");
        videoAttachmentItem.setVideoUrl(videoId);
        videos.add(videoAttachmentItem);

        return videos;


    }

    /**
     * Live details without an actual end time mark the attachment as a stream, which includes
     * running and scheduled broadcasts. Ended broadcasts and ordinary videos instead get a length
     * computed by DateUtils.getDuration from the content details' duration string.
     */
    private void initStreamingDetails(AttachmentItem videoAttachmentItem, VideoLiveStreamingDetails liveStreamingDetails, VideoContentDetails contentDetails) {
        if(liveStreamingDetails != null && liveStreamingDetails.getActualEndTime() == null)
            videoAttachmentItem.setStream(true );
        else {
            videoAttachmentItem.setStream(false);
            videoAttachmentItem.setVideoLength(DateUtils.getDuration(contentDetails.getDuration()));
        }
    }

    /**
     * With null statistics the item keeps its earlier like, dislike and comment info. Otherwise
     * new objects replace them. A missing like count leaves the LikeInfoItem as its constructor
     * made it, without canLike set. A missing dislike count becomes 0. A missing comment count
     * leaves canComment unset.
     */
    private void initStatistics(FeedItem feedItem, VideoStatistics videoStatistics) {
        if(videoStatistics != null) {
            LikeInfoItem likeInfoItem = new LikeInfoItem();
            if(videoStatistics.getLikeCount()!=null) {
                likeInfoItem.setLikesCount(videoStatistics.getLikeCount().intValue());
                likeInfoItem.setCanLike(true);
            }
            feedItem.setLikeInfo(likeInfoItem);
            int dislikesCount = videoStatistics.getDislikeCount() == null ? 0 : videoStatistics.getDislikeCount().intValue();
            feedItem.setDisLikeInfo(new DisLikeInfoItem(dislikesCount));
            CommentInfoItem commentInfoItem = new CommentInfoItem();
            if(videoStatistics.getCommentCount() != null) {
                commentInfoItem.setCommentsCount(videoStatistics.getCommentCount().intValue());
                commentInfoItem.setCanComment(true);
            }
            feedItem.setCommentInfo(commentInfoItem);
        }
    }

    /**
     * Asks the API for the viewer's rating of one video and applies each returned rating.
     */
    private void initIsLikedOrDisliked(FeedItem oldFeedItem, String itemId, YouTube youtubeService) throws IOException {
        VideoGetRatingResponse ratingResponse = youtubeService.videos()
                .getRating(itemId).execute();
        for(VideoRating rating : ratingResponse.getItems())
            initRating(oldFeedItem, rating.getRating());
    }

    /**
     * Applies the rating whose video id matches the item, stopping at the first match.
     */
    private void initIsLikedOrDisliked(FeedItem oldFeedItem, List<VideoRating> videoRatings) {

        for(VideoRating rating : videoRatings)
            if(rating.getVideoId().equals(oldFeedItem.getId())) {
                initRating(oldFeedItem, rating.getRating());
                break;
            }

    }

    /**
     * Only "like" and "dislike" change the flags, and each sets one flag and clears the other. Any
     * other rating string, such as "none", leaves both as they were. Like and dislike info must
     * already be set, as initStatistics does.
     */
    private void initRating(FeedItem oldFeedItem, String rating) {
        switch (rating) {
            case "like":
                oldFeedItem.getLikeInfo().setHasLiked( true);
                oldFeedItem.getDisLikeInfo().setHasDisLiked(false);
                break;
            case "dislike":
                oldFeedItem.getLikeInfo().setHasLiked(false);
                oldFeedItem.getDisLikeInfo().setHasDisLiked(true);
                break;
        }
    }

    /**
     * Asks for the user's own subscriptions to one channel. A total above zero counts as
     * subscribed, and the id of the last returned subscription is kept so that unsubscribe can
     * delete it.
     */
    private SubscribeItem initIsSubscribed(YouTube youtubeService, String channelId) throws IOException {
        YouTube.Subscriptions.List subscriptionRequest = youtubeService.subscriptions().list("id");
        SubscriptionListResponse subscriptionResult =
                subscriptionRequest.setMine(true).setForChannelId(channelId).execute();
        String subscriptionId = "";
        for (Subscription subscription : subscriptionResult.getItems())
            subscriptionId = subscription.getId();
        return new SubscribeItem(subscriptionResult.getPageInfo().getTotalResults() > 0, channelId, subscriptionId);
    }

    /**
     * Marks the item subscribed and stores the subscription id when a subscription's resource
     * channel matches the item's object id. Without a match, the item is left untouched.
     */
    private void initIsSubscribed(SubscribeItem subscriptionItem, List<Subscription> subscriptions) {

        for (Subscription subscription : subscriptions)
            if (subscription.getSnippet().getResourceId().getChannelId().equals(subscriptionItem.getObjectId())) {
                subscriptionItem.setSubscribed(true);
                subscriptionItem.setSubscriptionId(subscription.getId());
                break;
            }

    }

    /**
     * Resets comment paging before a fresh listing: no cursor, no newest-time marker, and the last
     * page not yet emitted.
     */
    public void initCommentsPageToken() {
        commentsNextPageToken = "";
        commentsCurrentNewNextTime = null;
        isCommentsLastPageLoaded = false;
    }

    /**
     * With a commentItem, only that comment's replies are loaded and the paging fields stay
     * untouched. Otherwise isNew loads the first page of threads, while load-more requests the
     * page at the stored cursor.
     */
    public Observable<List<CommentItem>> loadFeedComments(String videoId, CommentItem commentItem, int count, boolean isNew) {
        return Observable.create(emitter -> {

            List<CommentItem> parsedComments = new ArrayList<>();
            YouTube youtubeService = initYoutubeApi();
            if (commentItem != null) {
                loadFeedReplies(youtubeService, parsedComments, commentItem);
                
            } else {
                CommentThreadListResponse commentThreadResult = isNew ?
                        youtubeService.commentThreads()
                                .list("id,snippet,replies")
                                .setVideoId(videoId)
                                .setMaxResults((long) count).execute()
                        :
                        youtubeService.commentThreads()
                                .list("id,snippet,replies")
                                .setVideoId(videoId)
                                .setMaxResults((long) count)
                                .setPageToken(commentsNextPageToken).execute();

                List<CommentThread> viewedComments = commentThreadResult.getItems();
                // A new load records the next cursor only when none is stored yet, so refreshing
                // the top of the list does not send load-more back to the second page.
                if (isNew) {
                    if (commentsNextPageToken.isEmpty())
                        if (commentThreadResult.getNextPageToken() != null)
                            commentsNextPageToken = commentThreadResult.getNextPageToken();
                } else {
                    // When loading more, a next token equal to the stored one, or a missing one on
                    // a first page or on a last page already returned, ends the stream without
                    // emitting a list. The last page is emitted once.
                    if (commentThreadResult.getNextPageToken() == null
                            && !commentsNextPageToken.isEmpty() && !isCommentsLastPageLoaded) {
                        isCommentsLastPageLoaded = true;
                    } else if (commentThreadResult.getNextPageToken() == null
                            || commentsNextPageToken.equals(commentThreadResult.getNextPageToken())) {
                        emitter.onComplete();
                        return;
                    } else {
                        if (commentThreadResult.getNextPageToken() != null)
                            commentsNextPageToken = commentThreadResult.getNextPageToken();
                    }
                }
                DateTime commentDate = null;
                for (int i = 0; i < viewedComments.size(); i++) {
                    CommentThread currentItem = viewedComments.get(i);
                    // During any load, iteration stops at the first thread whose top comment has
                    // the publish time saved by the previous new load, so a refresh emits only
                    // threads newer than those already shown. Example: a first new load of A, B, C
                    // saves A's time; a later new load of D, A, B emits D only and saves D's time.
                    if (commentsCurrentNewNextTime == null || !commentsCurrentNewNextTime.equals(currentItem.getSnippet().getTopLevelComment().getSnippet().getPublishedAt())) {
                        if (isNew && i == 0) {
                            commentDate = currentItem.getSnippet().getTopLevelComment().getSnippet().getPublishedAt();
                        }
                        CommentItem parsedCommentItem = parseComment(currentItem.getSnippet().getTopLevelComment(), currentItem.getSnippet().getCanReply());
                        // Replies included in the thread response are added to the list before
                        // their parent comment, each tagged with the parent author's first name.
                        // The parent's reply count is the number of replies in this response.
                        if (currentItem.getReplies() != null) {
                            List<Comment> replies = currentItem.getReplies().getComments();
                            parsedCommentItem.setRepliesCount(replies.size());
                            for (Comment reply : replies) {
                                CommentItem parsedCommentReplyItem = parseComment(reply, false);
                                parsedCommentReplyItem.setReplier(SocialUtils.getFirstName(parsedCommentItem.getUserItem().getName()));
                                parsedComments.add(parsedCommentReplyItem);
                            }
                        }
                        parsedComments.add(parsedCommentItem);
                    } else
                        break;

                }
                // The saved time comes from the first thread of this new load. When that first
                // thread matched the old time, commentDate stays null and the previous marker is
                // kept.
                if (isNew && commentDate != null)
                    commentsCurrentNewNextTime = commentDate;
            }
            emitter.onNext(parsedComments);
            emitter.onComplete();
        });
    }

    /**
     * Fetches one page of direct replies to the given comment by parent id. Each reply is marked
     * as not replyable and tagged with the parent author's first name.
     */
    private void loadFeedReplies(YouTube youtubeService, List<CommentItem> parsedComments, CommentItem item) throws IOException {
        List<Comment> items = youtubeService.comments()
                .list("snippet")
                .setParentId(item.getId())
                .execute().getItems();
        for (Comment commentItem : items) {
            CommentItem parsedItem = parseComment(commentItem, false);
            parsedItem.setReplier(SocialUtils.getFirstName(item.getUserItem().getName()));
            parsedComments.add(parsedItem);
        }
    }

    /**
     * Only "like" sets the flag; that case falls through to default, which just breaks. Any other
     * rating leaves the count-only LikeInfoItem as it was built.
     */
    private LikeInfoItem initCommentRating(LikeInfoItem likeInfoItem, String rating) {
        switch (rating) {
            case "like":
                likeInfoItem.setHasLiked(true);
            default:
                break;
        }
        return likeInfoItem;
    }

    /**
     * Builds a CommentItem from the comment snippet: author name, avatar URL with every "s28"
     * replaced by "s100", display text or an empty string, like count or 0, the viewer's rating,
     * and a date label from DateUtils.getDateName. canReply becomes the comment info's canComment
     * flag, and replies pass false.
     */
    private CommentItem parseComment(Comment currentItem, boolean canReply) {
        CommentItem parsedItem = new CommentItem();
        parsedItem.setId(currentItem.getId());
        UserItem userItem = new UserItem();
        userItem.setName(currentItem.getSnippet().getAuthorDisplayName());
        userItem.setHasAvatar(true);
        String avatarUrl = currentItem.getSnippet().getAuthorProfileImageUrl().replace("s28", "s100");
        userItem.setAvatarUrl(avatarUrl);
        parsedItem.setUserItem(userItem);
        parsedItem.setMessage(currentItem.getSnippet().getTextDisplay() != null ? currentItem.getSnippet().getTextDisplay() : "");
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        commentInfoItem.setCanComment(canReply);
        parsedItem.setCommentInfoItem(commentInfoItem);
        LikeInfoItem likeInfoItem = new LikeInfoItem(currentItem.getSnippet().getLikeCount() != null ? currentItem.getSnippet().getLikeCount().intValue() : 0);
        parsedItem.setLikeInfoItem(initCommentRating(likeInfoItem, currentItem.getSnippet().getViewerRating()));
        parsedItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext, currentItem.getSnippet().getPublishedAt()));
        return parsedItem;
    }

    public Observable<CommentStatusItem> postComment(FeedItem feedItem, CommentItem commentItem, String commentText) {
        return Observable.create(emitter -> {
            CommentStatusItem commentStatusItem = new CommentStatusItem();
            // A reply targets the parent comment's id and a top-level comment targets the video's
            // id. An empty id fails the stream with a bare Exception and sends no request.
            String itemId = commentItem == null ? feedItem.getId() : commentItem.getId();
            if (itemId.isEmpty())
                emitter.onError(new Exception());
            else {
                YouTube youtubeService = initYoutubeApi();
                Comment newComment = new Comment();

                CommentSnippet snippet = new CommentSnippet();
                snippet.setTextOriginal(commentText);

                CommentThread commentThread = new CommentThread();

                // The thread snippet holds the same Comment object, so setting that comment's
                // snippet below, after the thread is assembled, still reaches the top-level
                // insert.
                if (commentItem == null) {
                    CommentThreadSnippet commentThreadSnippet = new CommentThreadSnippet();
                    commentThreadSnippet.setTopLevelComment(newComment);
                    commentThreadSnippet.setVideoId(itemId);
                    commentThread.setSnippet(commentThreadSnippet);
                } else {
                    snippet.setParentId(itemId);
                }

                newComment.setSnippet(snippet);
                // Top-level comments go through commentThreads.insert, and replies go through
                // comments.insert with the parent id in the snippet. The emitted CommentStatusItem
                // is the fresh object made above; nothing from the response is put into it.
                if (commentItem == null)
                    youtubeService.commentThreads().insert("snippet", commentThread).execute();
                else
                    youtubeService.comments().insert("snippet", newComment).execute();
            }

            emitter.onNext(commentStatusItem);
            emitter.onComplete();
        });
    }


    /**
     * Resets the subscription cursor so scraping starts from the channels page, and empties the id
     * buffer. subscriptionIds must be set here before getSubscriptionIds runs, which the
     * constructor ensures.
     */
    public void initSubscriptionsPageToken() {
        subscriptionsNextPageToken = "";
        subscriptionIds = new ArrayList<>();
    }


    /**
     * Uses the same buffering scheme as getVideoIds, but for channel ids. Pages are scraped until
     * max ids are buffered or no continuation remains, then up to max ids are taken from the front
     * and removed. Example: max 20 with 15 buffered ids and a page yielding 12 new ones gives 27,
     * so 20 are returned and 7 stay.
     */
    private List<String> getSubscriptionIds(String url, int max) throws IOException, GoogleAuthException {

            if (subscriptionIds.size() < max) {
                String nextUrl = url;
                boolean hasLoaded = false;
                while (subscriptionIds.size() < max && !hasLoaded) {
                    Map<String, String> headers = initHeaders(false);
                    if (headers.size() > 1) {
                        RequestFuture<String> future = RequestFuture.newFuture();
                        StringJsonRequest request = new StringJsonRequest(Request.Method.GET, nextUrl, null, headers, future, future);
                        CustomApplication.getInstance().addToRequestQueue(request,
                                "subscriptions");
                        try {
                            String newFeedData = future.get(20, TimeUnit.SECONDS);

                            // Channel ids are every "channelId" JSON value in the page text,
                            // deduplicated against the buffer.
                            Pattern channelIdPattern = Pattern.compile("\"channelId\":\"([^\"]+)");
                            Matcher channelMatcher = channelIdPattern.matcher(newFeedData);

                            while (channelMatcher.find()) {
                                String channelId = channelMatcher.group(1);
                                if (!subscriptionIds.contains(channelId))
                                    subscriptionIds.add(channelId);
                            }

                            // The continuation token and its click-tracking value together form
                            // the next browse_ajax URL, which serves both as the next fetch and as
                            // the saved cursor. Without them the cursor becomes null and scraping
                            // ends.
                            Pattern pagePattern = Pattern.compile("\"continuation\":\"([^\"]+)\",\"clickTrackingParams\":\"([^\"]+)\"");
                            Matcher pageMatcher = pagePattern.matcher(newFeedData);

                            if (pageMatcher.find()) {
                                String nextPageToken = pageMatcher.group(1);
                                subscriptionsNextPageToken = "https://www.youtube.com/browse_ajax?ctoken="+ nextPageToken + "&continuation="+ nextPageToken+"&itct=" + pageMatcher.group(2);
                                nextUrl = subscriptionsNextPageToken;
                            } else {
                                subscriptionsNextPageToken = null;
                                hasLoaded = true;
                            }

                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                            Log.e("Youtube Api Error", "Error " + e);
                            hasLoaded = true;
                        }
                    } else
                        hasLoaded = true;
                }
            }

        List<String> loadedIds = new ArrayList<>();
        if(subscriptionIds.size() > 0 && max != 0) {
            if(subscriptionIds.size() >= max)
                loadedIds.addAll(subscriptionIds.subList(0, max));
            else
                loadedIds.addAll(subscriptionIds.subList(0, subscriptionIds.size()));

            subscriptionIds.subList(0, loadedIds.size()).clear();
        }
        return loadedIds;
    }


    /**
     * A null cursor means the subscriptions were already read to the end, so the stream completes
     * without a list. An empty cursor starts from the channels page.
     */
    public Observable<List<SourceItem>> getSubscriptions(int maxResults, boolean isLoadMore) {
        return Observable.create(emitter -> {
            ArrayList<SourceItem> parsedSubscriptions = new ArrayList<>();
            if(subscriptionsNextPageToken == null) {
                emitter.onComplete();
                return;
            }

            YouTube youtubeService = initYoutubeApi();

            List<String> channelIds = getSubscriptionIds(subscriptionsNextPageToken.isEmpty() ? "https://www.youtube.com/feed/channels" : subscriptionsNextPageToken, maxResults);

            if(!channelIds.isEmpty()) {
                // Scraped ids are resolved in one channels.list request, and then one subscription
                // request sets the subscribe flags and ids on the results.
                YouTube.Channels.List channelRequest = youtubeService.channels().list("id,snippet").setId(TextUtils.join(",", channelIds));
                ChannelListResponse channelResult = channelRequest.execute();

                parseSubscriptions(parsedSubscriptions, channelResult);
                parseSubscribeItems(youtubeService, parsedSubscriptions, channelIds);
            }




            emitter.onNext(parsedSubscriptions);
            emitter.onComplete();
        });
    }


    /**
     * Creates one SourceItem per returned channel, in the response's order. Each starts
     * unsubscribed until parseSubscribeItems matches it.
     */
    private void parseSubscriptions(List<SourceItem> parsedSubscriptions, ChannelListResponse channelResult) {
        for (Channel channel : channelResult.getItems()) {
            SourceItem listItem = new SourceItem(0);
            UserItem userItem = new UserItem();
            userItem.setName(channel.getSnippet().getTitle());
            userItem.setAvatarUrl(channel.getSnippet().getThumbnails().getDefault().getUrl());
            listItem.setUserItem(userItem);
            listItem.setSubscribeItem(new SubscribeItem(false, channel.getId()));
            parsedSubscriptions.add(listItem);
        }
    }

    /**
     * Resets search paging: no cursor and no first-result marker.
     */
    public void initSearchChannelPage() {
        searchChannelsNextPageToken = "";
        searchChannelsCurrentNewNextId = null;
    }

    /**
     * isNew runs the search from its first page; otherwise the stored cursor is used. A new search
     * records the cursor only when none is stored, so initSearchChannelPage must run before a
     * different query is searched.
     */
    public Observable<List<SourceItem>> getChannelsByQuery(boolean isNew, String query, int maxResults) {
        return Observable.create(emitter -> {

            ArrayList<SourceItem> parsedChannels = new ArrayList<>();

            YouTube youtubeService = initYoutubeApi();

            SearchListResponse searchResponse = isNew ?
                    youtubeService.search().
                            list("id,snippet").
                            setType("channel").
                            setQ(query).
                            setMaxResults((long) maxResults).execute()
                    :
                    youtubeService.search().
                            list("id,snippet").
                            setType("channel").
                            setQ(query).
                            setMaxResults((long) maxResults).
                            setPageToken(searchChannelsNextPageToken)
                            .execute();

            if (isNew) {
                if (searchChannelsNextPageToken.isEmpty())
                    if (searchResponse.getNextPageToken() != null)
                        searchChannelsNextPageToken = searchResponse.getNextPageToken();
            } else {
                // When loading more, a response without a next token, or with the same token
                // already stored, completes the stream without emitting a list.
                if (searchResponse.getNextPageToken() == null
                        || searchChannelsNextPageToken.equals(searchResponse.getNextPageToken())) {
                    emitter.onComplete();
                    return;
                } else {
                    if (searchResponse.getNextPageToken() != null)
                        searchChannelsNextPageToken = searchResponse.getNextPageToken();
                }
            }

            List<SearchResult> searchResultList = searchResponse.getItems();
            List<String> channelIds = new ArrayList<>();


            // parseChannels can stop early at the marker id, and the subscription lookup is
            // skipped when no channel was kept.
            parseChannels(parsedChannels, isNew, searchResultList, channelIds);
            if(!channelIds.isEmpty())
                parseSubscribeItems(youtubeService, parsedChannels, channelIds);


            emitter.onNext(parsedChannels);
            emitter.onComplete();
        });
    }

    /**
     * One request lists the user's subscriptions among these channel ids, sized to the number of
     * items, and each item is matched against it. A RuntimeException on one item is logged and the
     * others are still checked, while failures of the request itself propagate to the caller's
     * stream.
     */
    private void parseSubscribeItems(YouTube youtubeService, List<SourceItem> parsedChannels, List<String> channelIds) throws Exception {

        YouTube.Subscriptions.List subscriptionsRequest = youtubeService.subscriptions().list("id,snippet").
                setMaxResults((long) parsedChannels.size()).setMine(true).setForChannelId(TextUtils.join(",", channelIds));
        SubscriptionListResponse subscriptionsResponse = subscriptionsRequest.execute();
        for (SourceItem item : parsedChannels) {
            try {
                initIsSubscribed(item.getSubscribeItem(), subscriptionsResponse.getItems());
            } catch(RuntimeException e) {
                Log.e("YouTube Api Subscr",""+e);
            }
        }
    }

    /**
     * Stops at the first result whose channel id equals the first id of the previous new search,
     * so a repeated new search adds only the results ahead of it. A new search then saves its own
     * first id. If that first result matched the old marker, nothing is added and the marker
     * stays.
     */
    private void parseChannels(List<SourceItem> parsedChannels, boolean isNew, List<SearchResult> searchResultList, List<String> channelIds) {
        String currentNewId = null;
        for (int i = 0; i < searchResultList.size(); i++) {
            SearchResult currentItem = searchResultList.get(i);
            if (searchChannelsCurrentNewNextId == null || !searchChannelsCurrentNewNextId.equals(currentItem.getId().getChannelId())) {
                if (isNew && i == 0) {
                    currentNewId = currentItem.getId().getChannelId();
                }
                String channelId = currentItem.getId().getChannelId();
                channelIds.add(channelId);

                SourceItem listItem = new SourceItem(0);
                UserItem userItem = new UserItem();
                userItem.setName(currentItem.getSnippet().getChannelTitle());
                userItem.setAvatarUrl(currentItem.getSnippet().getThumbnails().getDefault().getUrl());
                listItem.setUserItem(userItem);
                listItem.setSubscribeItem(new SubscribeItem(false, channelId));
                parsedChannels.add(listItem);
            } else
                break;

        }

        if (isNew && currentNewId != null)
            searchChannelsCurrentNewNextId = currentNewId;
    }

    /**
     * Requests OAuth2 access with the youtube and youtube.force-ssl scopes for the account name
     * stored in preferences. The ExponentialBackOff governs retries when fetching a token raises
     * an I/O error.
     */
    private void initCredential() {
        credential = GoogleAccountCredential.usingOAuth2(
                CustomApplication.applicationContext,
                Arrays.asList("https://www.googleapis.com/auth/youtube", "https://www.googleapis.com/auth/youtube.force-ssl"));
        credential.setBackOff(new ExponentialBackOff());
        credential.setSelectedAccountName(SocialsPreferenceManager.getInstance().getYoutubeAccountName());
    }

    /**
     * Adds a new YouTubeAuth fragment, carrying the given callback, on top of the activity content
     * when a FragmentManager is given. commitAllowingStateLoss lets the transaction run even after
     * the host's state has been saved.
     */
    public void auth(FragmentManager fm, ISocialAction socialAction) {
        YouTubeAuth auth = new YouTubeAuth();
        auth.setSocialAction(socialAction);
        if(!auth.isAdded() && fm != null)
            fm.beginTransaction().add(android.R.id.content, auth).commitAllowingStateLoss();
    }

    /**
     * Clears the stored name and drops the credential, so the next call creates it again.
     */
    public void logout() {
        SocialsPreferenceManager.getInstance().setYoutubeAccountName("");
        credential = null;
    }

}
