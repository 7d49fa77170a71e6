/*
 * Connects the app's feed to YouTube. It scrapes a YouTube feed page (subscriptions, recommended
 * or trending) for video ids, using an OAuth bearer token, then fetches those videos through the
 * YouTube Data API client and turns them into FeedItem objects with author, thumbnail, statistics,
 * rating and subscription state. Feed paging keeps state across calls in nextPageToken and a
 * buffer of scraped ids, so successive getFeed calls hand out ids in order and resume from the
 * next continuation link. Comment paging keeps its own token, the newest seen publish time and a
 * last-page flag. Each API call builds its client through initYoutubeApi, and IOExceptions from
 * the API are caught in each public method and logged or reported through the returned or
 * passed-in item.
 */
package com.soldeno.feedster.socials.youtube;

import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.DisLikeInfoItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.StatusItem;
import com.soldeno.feedster.items.SubscribeItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.network.HtmlResponse;
import com.soldeno.feedster.socials.BaseFeed;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.socials.SocialsApi;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.LocationUtils;
import com.soldeno.feedster.utils.NumberUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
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

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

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
 * Holds the client credential and the paging state for one feed, and passes 0 as the first
 * argument to every inherited cache helper it calls and to each FeedItem it builds.
 */
public class YouTubeApi extends BaseFeed {

    /**
     * Values compared with the stored feed type in cacheFeed; TRENDS is not named there, because
     * the default branch handles it along with any unknown value.
     */
    public static final int SUBSCRIPTIONS = 0, TRENDS = 1, RECOMMENDED = 2;
    /**
     * Created lazily by initYoutubeApi and set to null by logout or after an
     * IllegalArgumentException, so the next call rebuilds it; initHeaders reads it directly.
     */
    private GoogleAccountCredential credential;
    /**
     * isNeedClearOldIds and isFirstInit start true and are switched off by the first load of new
     * items in getFeed, so the date-based purge runs once per instance and initSavedCache sees the
     * first-init flag as true only once.
     */
    private boolean isMediumScreen, isNeedClearOldIds = true, isFirstInit = true;
    /**
     * nextPageToken has three states: empty means start from the feed page URL or a stored token,
     * a full continuation URL means resume there, and null means no page is left.
     * commentsNextPageToken is an API page token and stays empty until a first page reports one.
     */
    private String nextPageToken, commentsNextPageToken;
    /**
     * Publish time of the newest top-level comment from the last new-part load; loadFeedComments
     * stops at a thread with this time, so threads already returned are not returned again.
     */
    private DateTime commentsCurrentNewNextTime;
    /**
     * Set once an older-comments request returns no next token, so a repeated request for that
     * same last page returns nothing.
     */
    private boolean isCommentsLastPageLoaded;
    /**
     * Scraped video ids not yet handed out, in page order and without duplicates; getVideoIds
     * fills it and removes the ids it returns.
     */
    private ArrayList<String> videoIds;
    /**
     * List passed to initSavedCache and getCachedFeeds; getFeed serves items from it before any
     * network fetch.
     */
    private ArrayList<FeedItem> cachedFeeds;
    private LocationUtils locationUtils = new LocationUtils();

    public YouTubeApi() {
        // Read once here; when true, setImageInfo prefers the max-resolution thumbnail.
        isMediumScreen = CustomApplication.applicationContext.getResources().getBoolean(R.bool.is_middle_screen);
        initPagination();
    }

    /**
     * Called from the constructor, where both tokens are still null, so both reset methods run.
     */
    private void initPagination() {
        if (nextPageToken == null) {
            initFeedPageToken();
        }
        if (commentsNextPageToken == null) {
            initCommentsPageToken();
        }
    }

    /**
     * Restarts feed paging: the empty token makes the next fetch start from the feed URL or the
     * stored token, and the id buffer and cached list are replaced by new empty lists.
     */
    public void initFeedPageToken() {
        nextPageToken = "";
        videoIds = new ArrayList<>();
        cachedFeeds = new ArrayList<>();
    }

    /**
     * Restarts comment paging; without this call before loading another video, the token, newest
     * time and last-page flag of the previous video are reused.
     */
    public void initCommentsPageToken() {
        commentsNextPageToken = "";
        commentsCurrentNewNextTime = null;
        isCommentsLastPageLoaded = false;
    }

    /**
     * Builds a new client on every call but creates the credential only once. Setting credential
     * to null forces it to be rebuilt from the stored account name; a credential already created
     * takes the stored account name when it has changed.
     */
    private YouTube initYoutubeApi() {
        String accountName = SocialsPreferenceManager.getInstance().getYoutubeAccountName();
        if (credential == null) {
            initCredential();
        } else if (!TextUtils.equals(accountName, credential.getSelectedAccountName())) {
            credential.setSelectedAccountName(accountName);
        }
        // A new client is built on each call, so every request uses the credential as just synced
        // with the stored account.
        return new YouTube.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(), credential)
                .setApplicationName(CustomApplication.applicationContext.getString(R.string.app_name))
                .build();
    }

    /**
     * Toggles the subscription: an unsubscribed item is inserted as a subscription to its object
     * id as a channel, and a subscribed one is deleted by its subscription id. execute blocks on
     * the network.
     */
    public void subscribe(SubscribeItem subscribeItem) {
        YouTube youtube = initYoutubeApi();
        if (!subscribeItem.isSubscribed()) {
            Subscription subscription = new Subscription();
            SubscriptionSnippet subscriptionSnippet = new SubscriptionSnippet();
            ResourceId resourceId = new ResourceId();
            resourceId.setChannelId(subscribeItem.getObjectId());
            subscriptionSnippet.setResourceId(resourceId);
            subscription.setSnippet(subscriptionSnippet);

            try {
                // The returned id is kept because unsubscribe deletes by subscription id, not by
                // channel id.
                Subscription subscr = youtube.subscriptions().insert("snippet", subscription).execute();
                subscribeItem.setSubscriptionId(subscr.getId());
                subscribeItem.setSubscribed(true);
            } catch (final IOException e) {
                // On failure the item keeps its earlier unsubscribed state.
                subscribeItem.setSubscribed(false);
                Log.e("YouTubeApi", "Subscription error" + e.getMessage());
            }
        } else {
            unsubscribe(youtube, subscribeItem);
        }
    }

    private void unsubscribe(YouTube youtube, SubscribeItem subscribeItem) {
        try {
            youtube.subscriptions().delete(subscribeItem.getSubscriptionId()).execute();
            subscribeItem.setSubscribed(false);
            subscribeItem.setSubscriptionId("");
        } catch (final IOException e) {
            // On failure the item keeps its earlier subscribed state and subscription id.
            subscribeItem.setSubscribed(true);
            Log.e("YouTubeApi", "Unsubscription error" + e.getMessage());
        }
    }

    /**
     * Rates a video on the io scheduler and returns at once; the rating none clears an earlier
     * like. Success is ignored and a failure is only logged, so the caller gets no result.
     */
    public void like(final String objectId, final boolean isDeleteLike) {
        Completable completable = Completable.fromAction(
                () -> initYoutubeApi().videos().rate(objectId, isDeleteLike ? "none" : "like").execute());
        completable.subscribeOn(Schedulers.io()).subscribe(() -> {

        }, e -> Log.e("Youtube Api", "Like err" + e.getMessage()));
    }

    /**
     * Same as like, with dislike; the rating none clears an earlier dislike, and failures are
     * logged without their message.
     */
    public void disLike(final String objectId, final boolean isDeleteDisLike) {
        Completable completable = Completable.fromAction(
                () -> initYoutubeApi().videos().rate(objectId, isDeleteDisLike ? "none" : "dislike").execute());
        completable.subscribeOn(Schedulers.io()).subscribe(() -> {

        }, e -> Log.e("Youtube Api", "DisLike err"));
    }

    /**
     * Builds the headers for the scraped page request. If credential is null or getToken throws,
     * nothing is added and the map stays empty, which getVideoIds treats as an error by requiring
     * more than one entry.
     */
    private Map<String, String> initHeaders() {
        Map<String, String> headers = new HashMap<>();
        try {
            headers.put("Authorization", "Bearer " + credential.getToken());
            headers.put("User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A");
        } catch (GoogleAuthException | IOException | NullPointerException | IllegalArgumentException ignored) {
        }

        return headers;
    }

    /**
     * Returns up to needCount ids from the buffer, scraping more pages first while the buffer is
     * short. Each page goes through the app's Volley queue and is awaited for at most 20 seconds.
     * A missing token, a timeout or a page with no next link ends the loop. Example: needCount 10
     * with 4 ids buffered and 8 new ids on the next page gives 12; the first 10 are returned and 2
     * stay buffered.
     */
    private List<String> getVideoIds(String url, int needCount, boolean isInBackground) {

        if (videoIds.size() < needCount) {
            boolean isError = false;
            while (videoIds.size() < needCount && !isError) {
                Map<String, String> headers = initHeaders();

                // Both headers must be present; an empty map means no token could be obtained.
                if (headers.size() > 1) {

                    RequestFuture<String> futureRequest = RequestFuture.newFuture();

                    HtmlResponse request = new HtmlResponse(Request.Method.GET, url, null,
                            headers, futureRequest, futureRequest);

                    CustomApplication.getInstance().addToRequestQueue(request, "feed");

                    try {
                        String response = futureRequest.get(20, TimeUnit.SECONDS);

                        // Takes exactly the 11 characters after watch?v= as the id, whatever those
                        // characters are.
                        Pattern pattern = Pattern.compile("watch\\?v=(.{11})");
                        Matcher matcher = pattern.matcher(response);

                        while (matcher.find()) {
                            String id = matcher.group(1);
                            // Skips ids already buffered, and, when unread-only is on, ids for
                            // which isIdCached(0, id) holds.
                            if (!videoIds.contains(id) && !(PreferenceManager.getInstance().isShowUnreadOnly()
                                    && isIdCached(0, id))) {
                                videoIds.add(id);
                            }
                        }

                        Pattern pagePattern = Pattern.compile("(browse_ajax\\?[^\"]+)");
                        Matcher pageMatcher = pagePattern.matcher(response);

                        // Runs before nextPageToken advances. When this page yields more ids than
                        // needed, the saved token still points at this page, so a later load from
                        // the stored token reads it again and reaches the leftover ids.
                        if (isInBackground && needCount < videoIds.size()) {
                            SocialsPreferenceManager.getInstance().setYouTubeFeedToken(nextPageToken);
                        }

                        if (pageMatcher.find()) {

                            String match = pageMatcher.group();
                            // The page pattern stops at a double quote, so a quote written as \"
                            // in the page leaves a trailing backslash. When the match ends with a
                            // backslash, that character is dropped.
                            if (match.endsWith("\\")) {
                                match = match.substring(0, match.length() - 1);
                            }

                            // The match is Java-unescaped, HTML-decoded and made absolute; the
                            // result serves both as the stored token and as the URL for the next
                            // loop pass.
                            nextPageToken = "https://www.youtube.com/" + Html.fromHtml(StringEscapeUtils.unescapeJava(match));
                            url = nextPageToken;
                        } else {
                            // Null marks the end of the feed: cacheFeed fetches nothing more until
                            // initFeedPageToken resets the token.
                            nextPageToken = null;
                            isError = true;
                        }
                    } catch (InterruptedException | ExecutionException | TimeoutException ex) {
                        Log.e("Youtube Api Error", "Error " + ex.getMessage());
                        isError = true;
                    }
                } else {
                    isError = true;
                }
            }
        }
        // When this call consumes every buffered id, the next page's token, or null, is saved
        // instead.
        if (isInBackground && needCount >= videoIds.size()) {
            SocialsPreferenceManager.getInstance().setYouTubeFeedToken(nextPageToken);
        }

        List<String> sublistIds = new ArrayList<>();
        // When needCount is 0 or the buffer is empty, the result is an empty list and the buffer
        // is left as it is.
        if (videoIds.size() > 0 && needCount != 0) {
            if (videoIds.size() >= needCount) {
                sublistIds.addAll(videoIds.subList(0, needCount));
            } else {
                sublistIds.addAll(videoIds.subList(0, videoIds.size()));
            }
            // Removes the returned ids from the buffer so they are not handed out twice.
            videoIds.subList(0, sublistIds.size()).clear();
            // Only foreground loads record the returned ids with addCachedId.
            if (!isInBackground) {
                for (String id : sublistIds) {
                    addCachedId(0, id);
                }
            }
        }
        return sublistIds;
    }

    /**
     * Serves items from cachedFeeds first and fetches only the shortfall, and only when the last
     * known state was connected. Example: limit 10 with 3 cached items fetches 7 more into the
     * same list. With isLoadNew the cache helpers run first: the purge by date once per instance,
     * then deleteCachedIdsByMark and initSavedCache on every new load.
     */
    public ArrayList<FeedItem> getFeed(SocialsApi.IFeed iFeed, int limit, boolean isLoadNew, boolean isInBackground) {
        if (isLoadNew) {
            if (isNeedClearOldIds) {
                isNeedClearOldIds = false;
                deleteCachedIdsByDate(0, 5);
            }

            deleteCachedIdsByMark(0, true);
            initSavedCache(cachedFeeds, 0, isInBackground, isFirstInit);
            if (isFirstInit) {
                isFirstInit = false;
            }
        }
        ArrayList<FeedItem> feeds = new ArrayList<>();
        if (cachedFeeds.size() > 0) {
            feeds = getCachedFeeds(cachedFeeds, 0, limit, isInBackground);
        }
        int newCount = limit - feeds.size();
        if (newCount > 0 && ConnectivityReceiver.IsLastStateConnected()) {
            cacheFeed(iFeed, feeds, newCount, isInBackground);
        }
        return feeds;
    }

    /**
     * Fetches up to limit new items into feeds in three steps: scrape ids, make one videos.list
     * call for them, then run the batch detail calls. Nothing is fetched when nextPageToken is
     * null.
     */
    private void cacheFeed(SocialsApi.IFeed iFeed, ArrayList<FeedItem> feeds, int limit, boolean isInBackground) {

        // At the start of paging, the stored token is adopted unless it is the empty string; a
        // stored null is adopted too and then blocks the fetch below.
        if (nextPageToken != null && nextPageToken.isEmpty()
                && (SocialsPreferenceManager.getInstance().getYouTubeFeedToken() == null ||
                !SocialsPreferenceManager.getInstance().getYouTubeFeedToken().isEmpty())) {
            nextPageToken = SocialsPreferenceManager.getInstance().getYouTubeFeedToken();
        }

        if (nextPageToken != null) {

            YouTube youtube = initYoutubeApi();

            List<String> videosId;
            int feedType = SocialsPreferenceManager.getInstance().getYouTubeFeedType();

            try {

                VideoListResponse videoListResponse;
                List<Video> videos;
                String url;

                // TRENDS and any other stored value go to the trending page, with the country
                // taken from locationUtils.
                switch (feedType) {
                    case SUBSCRIPTIONS:
                        url = "https://www.youtube.com/feed/subscriptions";
                        break;
                    case RECOMMENDED:
                        url = "https://www.youtube.com/feed/recommended";
                        break;
                    default:
                        url = "https://www.youtube.com/feed/trending?gl=" + locationUtils.getLocationCountry(iFeed);
                        break;
                }

                // A non-empty token is already a full continuation URL, so it replaces the feed
                // URL.
                videosId = getVideoIds(!nextPageToken.isEmpty() ? nextPageToken : url, limit, isInBackground);

                if (!videosId.isEmpty()) {

                    videoListResponse = youtube.videos()
                            .list("id,snippet,contentDetails,statistics,liveStreamingDetails")
                            .setId(TextUtils.join(",", videosId))
                            .execute();

                    videos = videoListResponse.getItems();


                    // This local list hides the videoIds field and collects only the ids of videos
                    // parsed in this call.
                    ArrayList<String> channelIds = new ArrayList<>();
                    ArrayList<String> videoIds = new ArrayList<>();

                    parseFeed(feeds, videos, channelIds, videoIds);

                    initDetails(feeds, channelIds, videoIds, youtube);
                }
            } catch (UserRecoverableAuthIOException iOEx) {
                // This catch must stay before the IOException one, because
                // UserRecoverableAuthIOException is an IOException; its intent is handed to the
                // caller so the user can be asked for access.
                iFeed.youtubeUserAuth(iOEx.getIntent());
            } catch (IllegalArgumentException e) {
                // Is thrown when invalid account has been chosen or no selected account at all
                credential = null;
                iFeed.youtubeCallAccountsPermission();
            } catch (NullPointerException | IOException e) {
                Log.e("YouTubeApi", "Feed error " + e);
            }
        }
    }

    /**
     * Each video has its own try, so a runtime failure, such as a missing publish date or
     * thumbnail, drops only that video. Its channel id and video id are added only after every
     * setter has run, so the two lists stay in step with the videos added to feeds.
     */
    private void parseFeed(ArrayList<FeedItem> feeds, List<Video> videos,
                           ArrayList<String> channelIds, ArrayList<String> videoIds) throws IOException {
        for (int i = 0; i < videos.size(); i++) {
            Video video = videos.get(i);
            FeedItem feedItem = new FeedItem(0);
            VideoSnippet snippet = video.getSnippet();
            try {
                feedItem.setId(video.getId());
                feedItem.setUserItem(new UserItem(snippet.getChannelId(), ""));
                feedItem.setWebLink("https://www.youtube.com/watch?v=" + feedItem.getId());
                feedItem.setDateLong(snippet.getPublishedAt().getValue());
                feedItem.setAttachments(initVideo(
                        video.getStatistics(),
                        video.getContentDetails(),
                        video.getLiveStreamingDetails(), snippet, video.getId()));
                feedItem.setTitle(snippet.getTitle());
                // Subscription state starts as false with an empty id; initDetails fills it in
                // from the batch response.
                feedItem.setSubscribeItem(new SubscribeItem(false, snippet.getChannelId(), ""));
                feedItem.setMessage(snippet.getDescription());
                initStatistics(feedItem, video.getStatistics());
                channelIds.add(snippet.getChannelId());
                videoIds.add(video.getId());

                feeds.add(feedItem);
            } catch (RuntimeException e) {
                Log.e("YouTubeApi", "Feed error " + e);
            }
        }
    }

    /**
     * Refreshes one item in place with new statistics, stream state, subscription and rating,
     * using three blocking API calls.
     */
    public void updateFeed(FeedItem feedItem) {
        YouTube youtube = initYoutubeApi();
        try {
            VideoListResponse videoListResponse = youtube.videos()
                    .list("snippet,contentDetails,statistics,liveStreamingDetails")
                    .setId(feedItem.getId())
                    .execute();

            List<Video> videos = videoListResponse.getItems();

            // Keeps the last item of the returned list.
            Video video = null;
            for (Video v : videos) {
                video = v;
            }
            if (video != null) {
                feedItem.setSubscribeItem(initIsSubscribed(youtube, video.getSnippet().getChannelId()));

                // Only the first attachment is updated with stream state or video length.
                if (feedItem.getAttachments().get(0) != null) {
                    initStreamingDetails(feedItem.getAttachments().get(0), video.getLiveStreamingDetails()
                            , video.getContentDetails());
                }
                initStatistics(feedItem, video.getStatistics());
                initIsLikedOrDisliked(feedItem, video.getId(), youtube);
            }
        } catch (IOException | NullPointerException e) {
            Log.e("YouTubeApi", "Updating feed error" + e.getMessage());
        }
    }

    /**
     * Makes three batch calls for the parsed videos (their channels, the user's subscriptions to
     * those channels, and the user's ratings) and matches the results to each item by id. Every
     * item in feedItems is matched, including any that were in the list before this fetch; a
     * runtime failure skips only the rest of that item.
     */
    private void initDetails(ArrayList<FeedItem> feedItems,
                             ArrayList<String> channelIds, ArrayList<String> videoIds, YouTube youTube)
            throws IOException, RuntimeException {

        if (channelIds.size() > 0) {
            ChannelListResponse channelListResponse = youTube.channels()
                    .list("id,snippet")
                    .setId(TextUtils.join(",", channelIds))
                    .execute();

            SubscriptionListResponse subscriptionListResponse = youTube.subscriptions()
                    .list("id,snippet")
                    .setMaxResults((long) channelIds.size())
                    .setMine(true)
                    .setForChannelId(TextUtils.join(",", channelIds))
                    .execute();

            VideoGetRatingResponse videoGetRatingResponse = youTube.videos()
                    .getRating(TextUtils.join(",", videoIds)).execute();

            for (FeedItem feedItem : feedItems) {
                try {
                    initUserItem(feedItem, channelListResponse.getItems());
                    initIsSubscribed(feedItem, subscriptionListResponse.getItems());
                    initIsLikedOrDisliked(feedItem, videoGetRatingResponse.getItems());
                    downloadAttachments(feedItem);
                } catch (RuntimeException e) {
                    Log.e("YouTube Api Details", "" + e);
                }
            }
        }
    }

    /**
     * Takes the name and default avatar from the first channel whose id matches; with no match,
     * the name stays empty as set in parseFeed.
     */
    private void initUserItem(FeedItem feedItem, List<Channel> channels) {
        for (Channel channel : channels) {
            if (feedItem.getUserItem().getUserId().equals(channel.getId())) {
                feedItem.getUserItem().setName(channel.getSnippet().getTitle());
                feedItem.getUserItem().setHasAvatar(true);
                Thumbnail thumbnail = channel.getSnippet().getThumbnails().getDefault();
                feedItem.getUserItem().setAvatarUrl(thumbnail.getUrl());
                break;
            }
        }
    }

    /**
     * Picks the thumbnail in the order maxres (medium screens only), standard, high, default, then
     * stores its URL and pixel size.
     */
    private void setImageInfo(AttachmentItem attachmentItem, VideoSnippet videoSnippet) {
        Thumbnail thumbnail;
        ThumbnailDetails thumbnailDetails = videoSnippet.getThumbnails();

        if (isMediumScreen && thumbnailDetails.getMaxres() != null) {
            thumbnail = thumbnailDetails.getMaxres();
        } else {
            if (thumbnailDetails.getStandard() != null) {
                thumbnail = thumbnailDetails.getStandard();
            } else {
                if (thumbnailDetails.getHigh() != null) {
                    thumbnail = thumbnailDetails.getHigh();
                } else {
                    thumbnail = thumbnailDetails.getDefault();
                }
            }
        }
        attachmentItem.setImageUrl(thumbnail.getUrl());
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(thumbnail.getWidth().intValue(),
                thumbnail.getHeight().intValue()));
    }

    /**
     * Builds a one-element list holding the video attachment: type 1, a thumbnail, stream state or
     * length, a view-count title (empty when there is no count) and the video id as its video URL.
     */
    private ArrayList<AttachmentItem> initVideo(VideoStatistics videoStatistics,
                                                VideoContentDetails videoContentDetails,
                                                VideoLiveStreamingDetails videoLiveStreamingDetails,
                                                VideoSnippet videoSnippet, String id) throws IOException {
        ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(1);

        setImageInfo(attachmentItem, videoSnippet);

        initStreamingDetails(attachmentItem, videoLiveStreamingDetails, videoContentDetails);

        attachmentItem.setTitle(videoStatistics != null && videoStatistics.getViewCount() != null ?
                NumberUtils.formatNumber(videoStatistics.getViewCount().longValue()) +
                        " " + CustomApplication.applicationContext.getString(R.string.feed_youtube_views) : "");
        attachmentItem.setVideoUrl(id);

        attachmentItems.add(attachmentItem);
        return attachmentItems;
    }

    private void initStreamingDetails(AttachmentItem attachmentItem,
                                      VideoLiveStreamingDetails videoLiveStreamingDetails,
                                      VideoContentDetails videoContentDetails) {
        // Live-streaming details with no actual end time mark the item as a stream and set no
        // length; otherwise the length comes from the content details duration.
        if (videoLiveStreamingDetails != null && videoLiveStreamingDetails.getActualEndTime() == null) {
            attachmentItem.setStream(true);
        } else {
            attachmentItem.setStream(false);
            attachmentItem.setVideoLength(DateUtils.getDuration(videoContentDetails.getDuration()));
        }
    }

    /**
     * Rebuilds like, dislike and comment info from scratch, replacing any earlier objects and
     * flags. Likes and comments are enabled only when their counts are present, and a missing
     * dislike count becomes 0. Null statistics leave the item unchanged.
     */
    private void initStatistics(FeedItem feedItem, VideoStatistics videoStatistics) {
        if (videoStatistics != null) {
            LikeInfoItem likeInfoItem = new LikeInfoItem();

            if (videoStatistics.getLikeCount() != null) {
                likeInfoItem.setLikesCount(videoStatistics.getLikeCount().intValue());
                likeInfoItem.setCanLike(true);
            }
            feedItem.setLikeInfo(likeInfoItem);

            int disLikesCount = videoStatistics.getDislikeCount() == null ? 0 :
                    videoStatistics.getDislikeCount().intValue();
            feedItem.setDisLikeInfo(new DisLikeInfoItem(disLikesCount));

            CommentInfoItem commentInfoItem = new CommentInfoItem();

            if (videoStatistics.getCommentCount() != null) {
                commentInfoItem.setCommentsCount(videoStatistics.getCommentCount().intValue());
                commentInfoItem.setCanComment(true);
            }

            feedItem.setCommentInfo(commentInfoItem);
        }
    }

    /**
     * Asks for the rating of one video and applies every rating returned.
     */
    private void initIsLikedOrDisliked(FeedItem feedItem, String id, YouTube youTube) throws IOException {
        VideoGetRatingResponse videoGetRatingResponse = youTube.videos()
                .getRating(id).execute();

        List<VideoRating> ratings = videoGetRatingResponse.getItems();

        for (VideoRating rating : ratings) {
            initRating(feedItem, rating.getRating());
        }
    }

    /**
     * Applies the rating from the batch response whose video id matches this item.
     */
    private void initIsLikedOrDisliked(FeedItem feedItem, List<VideoRating> videoRatings) {
        for (VideoRating rating : videoRatings) {
            if (rating.getVideoId().equals(feedItem.getId())) {
                initRating(feedItem, rating.getRating());
                break;
            }
        }
    }

    /**
     * Only like and dislike change the flags; any other value, such as none, leaves them as
     * initStatistics set them. Both info objects must already exist.
     */
    private void initRating(FeedItem feedItem, String rating) {
        switch (rating) {
            case "like":
                feedItem.getLikeInfo().setHasLiked(true);
                feedItem.getDisLikeInfo().setHasDisLiked(false);
                break;
            case "dislike":
                feedItem.getLikeInfo().setHasLiked(false);
                feedItem.getDisLikeInfo().setHasDisLiked(true);
                break;
        }
    }

    /**
     * Queries the user's subscription to one channel. The item counts as subscribed when the
     * reported total is above zero, and it gets the id of the last returned subscription, or an
     * empty id when none is returned.
     */
    private SubscribeItem initIsSubscribed(YouTube youTube, String channelId) throws IOException {
        SubscriptionListResponse subscriptionListResponse = youTube.subscriptions()
                .list("id")
                .setMine(true)
                .setForChannelId(channelId)
                .execute();

        String subscriptionId = "";

        for (Subscription subscription : subscriptionListResponse.getItems()) {
            subscriptionId = subscription.getId();
        }

        return new SubscribeItem(subscriptionListResponse.getPageInfo().getTotalResults().intValue() > 0,
                channelId, subscriptionId);
    }

    /**
     * Marks the item subscribed, with that subscription's id, when a subscription in the batch
     * points at its channel.
     */
    private void initIsSubscribed(FeedItem feedItem, List<Subscription> subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription.getSnippet().getResourceId().getChannelId().equals(feedItem.getSubscribeItem().getObjectId())) {
                feedItem.getSubscribeItem().setSubscribed(true);
                feedItem.getSubscribeItem().setSubscriptionId(subscription.getId());
                break;
            }
        }
    }

    /**
     * Returns one page of comments. With a parent comment it returns that comment's replies;
     * otherwise it loads comment threads for video id, the newest page when isNewPart is set and
     * the page at commentsNextPageToken otherwise. Each thread's replies are added to the list
     * before the thread itself. Errors are logged, and whatever was collected is returned.
     */
    public ArrayList<CommentItem> loadFeedComments(String id, CommentItem parentCommentItem, int needCount, boolean isNewPart) {

        ArrayList<CommentItem> commentItems = new ArrayList<>();

        YouTube youtube = initYoutubeApi();

        try {
            CommentThreadListResponse commentThreadListResponse;
            if (parentCommentItem != null) {
                loadFeedReplies(youtube, commentItems, parentCommentItem);
            } else {

                if (isNewPart) {
                    commentThreadListResponse = youtube.commentThreads()
                            .list("id,snippet,replies")
                            .setVideoId(id)
                            .setMaxResults((long) needCount)
                            .execute();
                } else {
                    commentThreadListResponse = youtube.commentThreads()
                            .list("id,snippet,replies")
                            .setVideoId(id)
                            .setMaxResults((long) needCount)
                            .setPageToken(commentsNextPageToken)
                            .execute();
                }

                if (isNewPart) {
                    // A new part sets the token only while it is empty, so refreshing the newest
                    // page does not move paging of older comments. Example: the first call stores
                    // token A, and later new-part calls leave A in place.
                    if (commentsNextPageToken.isEmpty() && commentThreadListResponse.getNextPageToken() != null) {
                        commentsNextPageToken = commentThreadListResponse.getNextPageToken();
                    }
                } else {
                    // Loading older comments advances the token. When the response repeats the
                    // current token, or has no next token for a first or already returned last
                    // page, the method returns with no items.
                    if (commentThreadListResponse.getNextPageToken() != null &&
                            !commentsNextPageToken.equals(commentThreadListResponse.getNextPageToken())) {
                        // Example: at token A, a response carrying B moves to B; at B, a response
                        // with no token marks the last page and returns it once.
                        if (commentThreadListResponse.getNextPageToken() != null) {
                            commentsNextPageToken = commentThreadListResponse.getNextPageToken();
                        }
                    } else if (commentThreadListResponse.getNextPageToken() == null
                            && !commentsNextPageToken.isEmpty() && !isCommentsLastPageLoaded) {
                        isCommentsLastPageLoaded = true;
                    } else {
                        return commentItems;
                    }
                }

                List<CommentThread> commentThreads = commentThreadListResponse.getItems();

                DateTime newCommentDateTime = null;
                int index = 0;

                // Threads come newest first. Example: with threads at times T3, T2, T1 and a saved
                // time of T1, only the first two are returned, because the loop stops at T1.
                for (CommentThread commentThread : commentThreads) {
                    if (commentsCurrentNewNextTime != null
                            && commentsCurrentNewNextTime.equals(commentThread.getSnippet().getTopLevelComment().getSnippet().getPublishedAt())) {
                        break;
                    }
                    // Records the newest thread's time so the next refresh can stop there.
                    if (isNewPart && index == 0) {
                        newCommentDateTime = commentThread.getSnippet().getTopLevelComment().getSnippet().getPublishedAt();
                    }

                    CommentItem commentItem = parseComment(commentThread.getSnippet()
                                    .getTopLevelComment()
                            , commentThread.getSnippet().getCanReply());

                    if (commentThread.getReplies() != null) {
                        List<Comment> comments = commentThread.getReplies().getComments();
                        int subCommentsLength = comments.size();
                        commentItem.setRepliesCount(subCommentsLength);

                        for (Comment comment : comments) {
                            CommentItem subCommentItem = parseComment(comment, false);
                            // Each reply carries the first name of its thread's author as the
                            // replier.
                            subCommentItem.setReplier(SocialUtils.getFirstName(commentItem.getUserItem().getName()));
                            commentItems.add(subCommentItem);
                        }
                    }
                    commentItems.add(commentItem);
                    index++;
                }

                // When the page was empty the saved time is kept, so a later refresh still stops
                // at the earlier newest thread.
                if (isNewPart && newCommentDateTime != null) {
                    commentsCurrentNewNextTime = newCommentDateTime;
                }
            }
        } catch (IOException | NullPointerException e) {
            Log.e("YouTubeApi", "Comments error " + e);
        }
        return commentItems;
    }

    /**
     * Loads the replies to parentCommentItem by its id, each with the parent author's first name
     * as the replier; no page token is passed, so only one page is requested.
     */
    private void loadFeedReplies(YouTube youTube,
                                 ArrayList<CommentItem> commentItems,
                                 CommentItem parentCommentItem) throws IOException {
        CommentListResponse commentListResponse = youTube.comments()
                .list("snippet")
                .setParentId(parentCommentItem.getId())
                .execute();

        List<Comment> commentList = commentListResponse.getItems();

        for (Comment parsedComment : commentList) {
            CommentItem commentItem = parseComment(parsedComment, false);
            commentItem.setReplier(SocialUtils.getFirstName(parentCommentItem.getUserItem().getName()));
            commentItems.add(commentItem);
        }
    }

    private LikeInfoItem initCommentRating(LikeInfoItem likeInfoItem, String rating) {
        switch (rating) {
            case "like":
                likeInfoItem.setHasLiked(true);
                break;
        }
        return likeInfoItem;
    }

    /**
     * Builds a CommentItem from one API comment. Every s28 in the avatar URL is replaced with
     * s100, and missing text or a missing like count becomes empty or 0.
     */
    private CommentItem parseComment(Comment commentObject, boolean isCanReply) {
        CommentItem commentItem = new CommentItem();
        commentItem.setId(commentObject.getId());
        UserItem userItem = new UserItem();
        userItem.setName(commentObject.getSnippet().getAuthorDisplayName());
        userItem.setHasAvatar(true);
        userItem.setAvatarUrl(commentObject.getSnippet()
                .getAuthorProfileImageUrl().replace("s28", "s100"));
        commentItem.setUserItem(userItem);
        commentItem.setMessage(commentObject.getSnippet().getTextDisplay() != null ?
                commentObject.getSnippet().getTextDisplay() : "");
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        commentInfoItem.setCanComment(isCanReply);
        commentItem.setCommentInfoItem(commentInfoItem);
        LikeInfoItem likeInfoItem = new LikeInfoItem(commentObject.getSnippet().getLikeCount() != null ?
                commentObject.getSnippet().getLikeCount().intValue() : 0);
        commentItem.setLikeInfoItem(initCommentRating(likeInfoItem, commentObject.getSnippet().getViewerRating()));
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext, commentObject.getSnippet().getPublishedAt()));
        return commentItem;
    }

    /**
     * Posts a top-level comment on feedItem's video when commentItem is null, otherwise a reply to
     * commentItem. An empty target id fails without making a request. On an IOException the status
     * is set to failed, with a specific message when the error text names the Google+ connection
     * requirement.
     */
    public StatusItem postComment(FeedItem feedItem, CommentItem commentItem, String message) {
        StatusItem statusItem = new StatusItem();
        String id;

        if (commentItem == null) {
            id = feedItem.getId();
        } else {
            id = commentItem.getId();
        }
        if (!id.isEmpty()) {
            YouTube youtube = initYoutubeApi();

            Comment comment = new Comment();
            CommentSnippet snippet = new CommentSnippet();
            snippet.setTextOriginal(message);

            CommentThread commentThread = new CommentThread();
            if (commentItem == null) {
                CommentThreadSnippet commentThreadSnippet = new CommentThreadSnippet();
                commentThreadSnippet.setTopLevelComment(comment);
                commentThreadSnippet.setVideoId(id);
                commentThread.setSnippet(commentThreadSnippet);
            } else {
                snippet.setParentId(id);
            }
            comment.setSnippet(snippet);

            try {
                if (commentItem == null) {
                    youtube.commentThreads().insert("snippet", commentThread).execute();
                } else {
                    youtube.comments().insert("snippet", comment).execute();
                }
            } catch (IOException e) {
                Log.e("YouTubeApi", "Comment posting error " + e);
                statusItem.setSuccess(false);

                if (e.getMessage() != null && e.getMessage().contains("The callers YouTube account is not connected to Google+")) {
                    statusItem.setErrorMessage(CustomApplication.applicationContext.getResources()
                            .getString(R.string.comments_youtube_connect_to_google_mes));
                }
            }
        } else {
            statusItem.setSuccess(false);
        }
        return statusItem;
    }

    /**
     * Creates the OAuth2 credential for the two YouTube scopes, with exponential back-off and the
     * stored account name.
     */
    private void initCredential() {
        credential = GoogleAccountCredential.usingOAuth2(CustomApplication.applicationContext, Arrays.asList(new String[]{
                "https://www.googleapis.com/auth/youtube",
                "https://www.googleapis.com/auth/youtube.force-ssl"
        }));
        credential.setBackOff(new ExponentialBackOff());
        credential.setSelectedAccountName(SocialsPreferenceManager.getInstance().getYoutubeAccountName());
    }

    /**
     * Adds a new YouTubeAuth fragment over the activity content; commitAllowingStateLoss lets the
     * add go through even after the activity state has been saved.
     */
    public void auth(FragmentManager fragmentManager, ISocialAction socialAction) {
        YouTubeAuth youTubeAuth = new YouTubeAuth();
        youTubeAuth.setSocialAction(socialAction);
        if (!youTubeAuth.isAdded())
            fragmentManager.beginTransaction().add(android.R.id.content, youTubeAuth)
                    .commitAllowingStateLoss();
    }

    /**
     * Clears the stored account name and drops the credential, so the next call creates it again.
     */
    public void logout() {
        SocialsPreferenceManager.getInstance().setYoutubeAccountName("");
        credential = null;
    }
}
