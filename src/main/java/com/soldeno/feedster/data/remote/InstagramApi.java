/*
 * Wraps Instagram's app API and web endpoints behind RxJava Observables for the news feed, likes,
 * comments, follows and user search. Every network call goes through initRequest, which picks the
 * host, attaches the stored session cookie and CSRF headers, and enqueues a Volley request. Each
 * Observable then blocks on a RequestFuture for up to 20 seconds and parses the JSON into model
 * items. Paging state lives in instance fields, and the init*PageToken methods reset it before a
 * new listing starts. Because the future blocks until Volley delivers, these Observables need to
 * be subscribed on a background thread.
 */
package com.soldeno.feedster.data.remote;

import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.AttachmentsCacheManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.InstagramSubscriptionItem;
import com.soldeno.feedster.data.model.InstagramSubscriptionsDataItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.network.MapJsonRequest;
import com.soldeno.feedster.ui.screens.auth.InstagramAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.NumberUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.api.client.util.DateTime;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloadAttachments call in parseFeed is not defined here and comes from the
 * AttachmentsCacheManager hierarchy.
 */
public class InstagramApi extends AttachmentsCacheManager {

    /**
     * Compared against SocialsPreferenceManager's feed type; SUBSCRIPTIONS sends getFeed to
     * InstagramApi2, and any other value uses the explore request in cacheFeed.
     */
    public static final int SUBSCRIPTIONS = 0;
    public static final int RECOMMENDED = 1;

    /**
     * Likes paging cursor: empty means fetch the first page, null means no further pages, and any
     * other value is the last next_max_id received.
     */
    private String likesMaxId;
    /**
     * Comments paging cursor with the same empty/null meaning as likesMaxId; a literal "null"
     * string from the response is also treated as the end.
     */
    private String commentsMaxId;
    /**
     * Holds the whole following list fetched on refresh, which getSubscriptions then hands out in
     * slices starting at lastGotSubscriptionIndex.
     */
    private List<SourceItem> cachedSubscriptions;
    private int lastGotSubscriptionIndex;
    /**
     * Built lazily as clientId + "_" + random UUID and reused by both getSubscriptions and
     * getSourcesByQuery until initSubscriptionsPageToken clears it.
     */
    private String subscriptionsRankToken;
    /**
     * Sent as session_id on explore requests; it stays the same across pages until
     * initFeedPageToken empties it, and the next fetch then generates a new one.
     */
    private String feedRankToken;
    /**
     * Search results cache, sliced the same way as cachedSubscriptions, with lastGotSearchIndex as
     * its read cursor.
     */
    private List<SourceItem> cachedSearch;
    private int lastGotSearchIndex;

    /**
     * Resets every paging state, so the first call of each listing starts from its first page.
     */
    public InstagramApi() {
        initFeedPageToken();
        initLikesPageToken();
        initCommentsPageToken();
        initSubscriptionsPageToken();
        initSearchPageToken();
    }

    /**
     * Builds the User-Agent from the OS release, default locale and portrait display metrics. For
     * a locale of en_US it contains "en_US; en-US", plus "scale=" with the scaled density and a
     * widthxheight resolution. isApp only switches the product prefix.
     */
    private String getUserAgent(boolean isApp) {
        String androidversion = "Android " + Build.VERSION.RELEASE;
        String locale = Locale.getDefault().toString();
        float density = DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).scaledDensity;
        String resolution = DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).widthPixels + "x" +
                DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).heightPixels;

        String agent = isApp ? "Instagram 21.0.0.10.61" : "Mozilla/5.0";
        agent += " (Linux; " + androidversion + "; " + locale + "; " + locale.replace("_", "-") +
                "; scale=" + density + "; gamut=normal; " + resolution + ") AppleWebKit/420+";
        return agent;
    }

    /**
     * Both hosts get the same session cookie, with the stored content id sent as sessionid. Web
     * requests also carry the CSRF value a second time in x-csrftoken, together with a Referer and
     * a browser User-Agent.
     */
    private Map<String, String> initHeaders(boolean isApp, String sessionId, String csrf) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-IG-Connection-Type", "WiFi");
        headers.put("X-IG-Capabilities", "3QI=");
        headers.put("Cookie", "sessionid=" + sessionId + "; csrftoken=" + csrf);
        if (!isApp) {
            headers.put("User-Agent", getUserAgent(false));
            headers.put("Referer", "https://www.instagram.com/");
            headers.put("x-csrftoken", csrf);
        } else
            headers.put("User-Agent", getUserAgent(true));

        return headers;
    }

    private MapJsonRequest initRequest(int method, boolean isApp, String url, Map<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String urlType = isApp ? "https://i.instagram.com/api/v1/" : "https://www.instagram.com/web/";
        String urlFull = urlType + url + "/";

        MapJsonRequest request;
        if (method == Request.Method.GET)
            request = new MapJsonRequest(method, Utils.getUrlFromParams(urlFull, params), null,
                    initHeaders(isApp, SocialsPreferenceManager.getInstance().getInstagramContentId(),
                            SocialsPreferenceManager.getInstance().getInstagramCsrf()), listener, errorListener);
        else
            request = new MapJsonRequest(method, urlFull, params,
                    initHeaders(isApp, SocialsPreferenceManager.getInstance().getInstagramContentId(),
                            SocialsPreferenceManager.getInstance().getInstagramCsrf()), listener, errorListener);

        CustomApplication.getInstance().addToRequestQueue(request, "InstagramFeed");
        return request;
    }

    // Feed
    public void initFeedPageToken() {
        // Emptying the token makes the next explore fetch generate a new session id.
        feedRankToken = "";
    }

    /**
     * The Observable emits the holder's own new-items list, which cacheFeed fills in place. When
     * count is 0 or below, or the last known connectivity state is offline, whatever the holder
     * already contains is emitted without a request.
     */
    public Observable<List<FeedItem>> getFeed(FeedDataHolder dataHolder, int count) {
        if (SocialsPreferenceManager.getInstance().getInstagramFeedType() == SUBSCRIPTIONS)
            return new InstagramApi2().getFeed(dataHolder, count);

        return Observable.create(emitter -> {
            if (count > 0 && ConnectivityReceiver.IsLastStateConnected())
                cacheFeed(dataHolder, count);

            emitter.onNext(dataHolder.getNewFeedItems());
            emitter.onComplete();
        });
    }

    /**
     * A null page token means the previous fetch reached the end, so nothing is requested; an
     * empty token means the first page, which is sent without max_id. Pages are fetched one after
     * another until the holder holds count new items or a page fails or is the last. The total can
     * overshoot count: with count 20 and pages adding 12 and then 15 items, the holder ends with
     * 27.
     */
    private void cacheFeed(FeedDataHolder dataHolder, int count) {
        if (dataHolder.getPageToken() == null)
            return;

        Map<String, String> params = new HashMap<>();
        String url;
        if (SocialsPreferenceManager.getInstance().getInstagramFeedType() == SUBSCRIPTIONS) {
            url = "feed/timeline";
        } else {
            url = "discover/explore";

            // Generated once per feed session so that consecutive pages share the same session_id.
            if (feedRankToken.isEmpty()) // Equal to myClientId_uuid
                feedRankToken = SocialsPreferenceManager.getInstance().getInstagramClientId() + "_" + UUID.randomUUID();

            params.put("session_id", feedRankToken);
            params.put("is_ptr", "true");
            params.put("surface", "grid");
        }

        boolean error = false;
        // A page whose items are all filtered out adds nothing, so the loop keeps requesting
        // further pages until count is reached or the cursor ends.
        while (dataHolder.getNewFeedItems().size() < count && !error) {

            // params is reused across iterations, so max_id is overwritten with the newest cursor
            // on each pass.
            if (!dataHolder.getPageToken().isEmpty())
                params.put("max_id", dataHolder.getPageToken());

            RequestFuture<String> future = RequestFuture.newFuture();
            initRequest(Request.Method.GET, true, url, params, future, future);

            JSONObject dataJsonObj = null;
            try {
                String response = future.get(20, TimeUnit.SECONDS);
                if (response != null) {
                    dataJsonObj = new JSONObject(response);
                    // optString returns "null" for a JSON null value, which is why that string is
                    // treated as end of data together with an empty token. The last page still
                    // gets parsed below, because dataJsonObj is already set; setting error only
                    // stops the loop afterwards.
                    dataHolder.setPageToken(dataJsonObj.optString("next_max_id", ""));
                    if ((dataHolder.getPageToken() == null || dataHolder.getPageToken().isEmpty() ||
                            dataHolder.getPageToken().equals("null"))) {
                        dataHolder.setPageToken(null);
                        error = true;
                    }
                }
            } catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
                Log.e("Instagram Api Error", "Error " + e);
                error = true;
            }

            // A null response leaves dataJsonObj null, and the loop stops without changing the
            // page token.
            if (dataJsonObj != null) {
                try {
                    parseFeed(dataJsonObj, dataHolder.getNewFeedItems());
                } catch (RuntimeException | JSONException e2) {
                    Log.e("Instagram API", "" + e2);
                    error = true;
                }
            } else
                error = true;
        }
    }

    /**
     * Accepts the item array under either "feed_items" or "items" and takes each entry's post from
     * "media_or_ad" or "media". Entries with neither key, or with an "injected" key, are skipped.
     * A parse failure drops only that entry, and the rest of the page still loads.
     */
    private void parseFeed(JSONObject jsonObj, List<FeedItem> newFeedItems) throws RuntimeException, JSONException {
        if (jsonObj == null)
            return;

        JSONArray rootArr = null;
        if (jsonObj.has("feed_items"))
            rootArr = jsonObj.getJSONArray("feed_items");
        else if (jsonObj.has("items"))
            rootArr = jsonObj.getJSONArray("items");

        if (rootArr == null)
            return;

        for (int i = 0; i < rootArr.length(); ++i) {
            JSONObject object = rootArr.getJSONObject(i);
            try {
                JSONObject dataObj = null;
                if (object.has("media_or_ad"))
                    dataObj = object.getJSONObject("media_or_ad");
                else if (object.has("media"))
                    dataObj = object.getJSONObject("media");
                else
                    continue;

                if (dataObj.has("injected"))
                    continue;

                FeedItem feedItem = new FeedItem(1);
                feedItem.setId(dataObj.optString("id", ""));

                // With the unread-only preference enabled, posts whose id is already in the local
                // cached-ids store are skipped before any further parsing.
                if (PreferenceManager.getInstance().isShowUnreadOnly() && CachedNewsIdsLocalDataSource.getInstance().isIdCached(1, feedItem.getId()))
                    continue;

                // taken_at is in seconds, so it is multiplied by 1000 for milliseconds; a missing
                // value gives 0, the epoch.
                DateTime dateTime = new DateTime(dataObj.optLong("taken_at", 0) * 1000L);
                feedItem.setDateLong(dateTime.getValue());

                String webLink = getWebLink(dataObj);
                feedItem.setWebLink(webLink);

                if (dataObj.has("user"))
                    initUserInfo(feedItem.getUserItem(), dataObj.getJSONObject("user"));

                ArrayList<AttachmentItem> attachments = initAttachments(dataObj);
                // Posts without a usable image or video are dropped entirely, because
                // initAttachments returns null rather than an empty list.
                if (attachments == null)
                    continue;

                feedItem.setAttachments(attachments);

                String message = initMessage(dataObj);
                feedItem.setMessage(message);

                LikeInfoItem likeInfoItem = initLikes(dataObj);
                feedItem.setLikeInfo(likeInfoItem);

                CommentInfoItem commentInfoItem = initComments(dataObj);
                feedItem.setCommentInfo(commentInfoItem);

                // Attachment downloading is triggered before the item is added, so each added item
                // has already been passed to the cache manager.
                downloadAttachments(feedItem);
                newFeedItems.add(feedItem);

            } catch (RuntimeException | JSONException e) {
                Log.e("Instagram Api", "" + e);
            }
        }
    }

    /**
     * Refetches one post and replaces only its like and comment info in place. The same oldItem is
     * always emitted; if the request or the parsing fails, it is emitted unchanged after the error
     * is logged, and onError is never called.
     */
    public Observable<FeedItem> updateFeed(FeedItem oldItem) {
        return Observable.create(emitter -> {

            RequestFuture<String> future = RequestFuture.newFuture();
            initRequest(Request.Method.GET, true, "media/" + oldItem.getId() + "/info", null, future, future);

            JSONObject dataJsonObj = null;
            try {
                String response = future.get(20, TimeUnit.SECONDS);
                if (response != null)
                    dataJsonObj = new JSONObject(response);
            } catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
                Log.e("Instagram Api Error", "Error " + e);
            }

            if (dataJsonObj != null) {
                try {
                    JSONArray rootObj = dataJsonObj.getJSONArray("items");
                    if (rootObj.length() > 0)
                        parseUpdatedFeedResponse(oldItem, rootObj.getJSONObject(0));

                } catch (RuntimeException | JSONException e) {
                    Log.e("Instagram API", "" + e);
                }
            }

            emitter.onNext(oldItem);
            emitter.onComplete();
        });
    }

    /**
     * Message, attachments, date and author are left as they were; only the two counters are
     * rebuilt from the fresh data.
     */
    private void parseUpdatedFeedResponse(FeedItem oldItem, JSONObject dataObj) throws JSONException {
        LikeInfoItem likeInfoItem = initLikes(dataObj);
        oldItem.setLikeInfo(likeInfoItem);

        CommentInfoItem commentInfoItem = initComments(dataObj);
        oldItem.setCommentInfo(commentInfoItem);
    }

    /**
     * Returns "" when the caption is missing, has no text, or is not a JSON object. A JSON null
     * caption makes getJSONObject throw, and that case is logged before returning "".
     */
    private String initMessage(JSONObject dataObj) {
        if (!dataObj.has("caption"))
            return "";

        JSONObject messageObj;
        try {
            messageObj = dataObj.getJSONObject("caption");
        } catch (JSONException e) {
            Log.e("Instagram API", "Caption err: " + e);
            return "";
        }
        if (!messageObj.has("text"))
            return "";

        return messageObj.optString("text", "");
    }

    private String getWebLink(JSONObject object) throws JSONException {
        String itemCode = object.optString("code", "");
        if (itemCode.isEmpty())
            return "https://www.instagram.com/";

        return "https://www.instagram.com/p/" + itemCode;
    }

    /**
     * Takes the id from pk first, then id, then instagram_id; if all three are empty, the user's
     * existing id is kept. The avatar URL and hasAvatar are set only when the profile picture is
     * not anonymous, otherwise both keep their defaults.
     */
    private void initUserInfo(UserItem userItem, JSONObject userObject) throws RuntimeException {
        if (!userObject.optString("pk", "").isEmpty())
            userItem.setUserId(userObject.optString("pk", ""));
        else if (!userObject.optString("id", "").isEmpty())
            userItem.setUserId(userObject.optString("id", ""));
        else if (!userObject.optString("instagram_id", "").isEmpty())
            userItem.setUserId(userObject.optString("instagram_id", ""));

        userItem.setName(userObject.optString("username", ""));
        userItem.setScreenName(userObject.optString("full_name", ""));

        if (!userObject.optBoolean("has_anonymous_profile_picture", false)) {
            userItem.setAvatarUrl(userObject.optString("profile_pic_url", ""));
            userItem.setHasAvatar(true);
        }
    }

    /**
     * Checks video first, then carousel, then still image, and uses only the first key found. Each
     * carousel child is parsed recursively and all of its attachments are flattened into one list.
     * A JSON error keeps whatever was collected before it, so a carousel can come back partial.
     */
    private ArrayList<AttachmentItem> initAttachments(JSONObject object) {
        ArrayList<AttachmentItem> attachments = new ArrayList<>();

        try {
            if (object.has("video_versions")) {
                AttachmentItem attachmentItemVideo = parseVideo(object);
                if (attachmentItemVideo != null)
                    attachments.add(attachmentItemVideo);
            } else if (object.has("carousel_media")) {
                JSONArray carouselArr = object.getJSONArray("carousel_media");
                for (int i = 0; i < carouselArr.length(); ++i) {
                    ArrayList<AttachmentItem> childAttachments = initAttachments(carouselArr.getJSONObject(i));
                    if (childAttachments != null)
                        attachments.addAll(childAttachments);
                }
            } else if (object.has("image_versions2")) {
                JSONObject imageDataObj = object.getJSONObject("image_versions2");
                if (imageDataObj.has("candidates")) {
                    AttachmentItem attachmentItemImage = parseImageVersions(imageDataObj.getJSONArray("candidates"));
                    if (attachmentItemImage != null)
                        attachments.add(attachmentItemImage);
                }
            }
        } catch (JSONException e) {
            Log.e("Instagram Api", "RedditVideo err: " + e);
        }

        // Returning null for no attachments is the signal parseFeed uses to skip the post.
        return attachments.isEmpty() ? null : attachments;
    }

    /**
     * A video needs a thumbnail from image_versions2; without one it returns null and the video is
     * dropped. Each video version goes into a height bucket, with 720 and up as high, 480 and up
     * as normal, 360 and up as low, and the rest as base. A later entry in the same bucket
     * overwrites an earlier one. For heights 640, 480 and 360, both 640 and 480 land in normal, so
     * the 480 URL wins over the low one.
     */
    private AttachmentItem parseVideo(JSONObject dataObj) {
        AttachmentItem attachmentItem = null;
        try {
            if (dataObj.has("image_versions2")) {
                JSONObject imageDataObj = dataObj.getJSONObject("image_versions2");
                if (imageDataObj.has("candidates"))
                    attachmentItem = parseImageVersions(imageDataObj.getJSONArray("candidates"));
            }
            if (attachmentItem == null)
                return null;

            if (dataObj.has("video_versions")) {
                JSONArray videoArr = dataObj.getJSONArray("video_versions");
                String stringUrlHigh = "", stringUrlNormal = "", stringUrlLow = "", stringUrlBase = "";
                for (int i = 0; i < videoArr.length(); ++i) {
                    JSONObject object = videoArr.getJSONObject(i);
                    String url = object.optString("url", "");
                    int height = object.optInt("height", 0);
                    if (height >= 720)
                        stringUrlHigh = url;
                    else if (height >= 480)
                        stringUrlNormal = url;
                    else if (height >= 360)
                        stringUrlLow = url;
                    else
                        stringUrlBase = url;
                }

                if (!stringUrlHigh.isEmpty())
                    attachmentItem.setVideoUrl(stringUrlHigh);
                else if (!stringUrlNormal.isEmpty())
                    attachmentItem.setVideoUrl(stringUrlNormal);
                else if (!stringUrlLow.isEmpty())
                    attachmentItem.setVideoUrl(stringUrlLow);
                else if (!stringUrlBase.isEmpty())
                    attachmentItem.setVideoUrl(stringUrlBase);
            }

            // video_duration and view_count default to 0. A zero view count leaves the title
            // empty, while a positive count becomes the formatted number followed by the views
            // string resource.
            attachmentItem.setVideoLength(dataObj.optLong("video_duration", 0));
            attachmentItem.setViewsCount(dataObj.optInt("view_count", 0));
            attachmentItem.setTitle(attachmentItem.getViewsCount() > 0 ? NumberUtils.formatNumber(attachmentItem.getViewsCount()) + " "
                    + CustomApplication.applicationContext.getString(R.string.feed_youtube_views) : "");

            attachmentItem.setType(1);
        } catch (JSONException e) {
            // Because of this catch, an error after the thumbnail was found returns the item
            // filled up to that point.
            Log.e("Instagram Api", "Video err: " + e);
        }
        return attachmentItem;
    }

    /**
     * Non-square candidates are preferred, and square ones are used only when every candidate is
     * square. The chosen list is sorted by pixel area, largest first. On tablets, with a single
     * candidate, or when the largest is under 1000 pixels tall, the largest is returned; otherwise
     * the second largest is. For 1080x1350, 750x937 and 640x800 on a phone, the 750x937 candidate
     * is returned. The result is null only for an empty candidates array.
     */
    private AttachmentItem parseImageVersions(JSONArray versionsArr) throws JSONException {
        List<AttachmentItem> attachments = new ArrayList<>();
        List<AttachmentItem> squareAttachments = new ArrayList<>();
        for (int i = 0; i < versionsArr.length(); ++i) {
            JSONObject object = versionsArr.getJSONObject(i);
            int width = object.optInt("width", 0), height = object.optInt("height", 0);
            String url = object.optString("url", "");

            AttachmentItem attachmentItem = new AttachmentItem();
            AttachmentSizeItem sizeItem = new AttachmentSizeItem(width, height);
            attachmentItem.setAttachmentSizeItem(sizeItem);
            attachmentItem.setImageUrl(url);

            if (width == height)
                squareAttachments.add(attachmentItem);
            else
                attachments.add(attachmentItem);
        }

        if (squareAttachments.isEmpty() && attachments.isEmpty())
            return null;

        if (attachments.isEmpty())
            attachments = squareAttachments;

        Collections.sort(attachments, (o1, o2) -> {
            if (o1.getAttachmentSizeItem().getWidth() * o1.getAttachmentSizeItem().getHeight() >
                    o2.getAttachmentSizeItem().getWidth() * o2.getAttachmentSizeItem().getHeight())
                return -1;
            else if (o1.getAttachmentSizeItem().getWidth() * o1.getAttachmentSizeItem().getHeight() <
                    o2.getAttachmentSizeItem().getWidth() * o2.getAttachmentSizeItem().getHeight())
                return 1;

            return 0;
        });

        if (Utils.isTablet() || (attachments.size() == 1 ||
                attachments.get(0).getAttachmentSizeItem().getHeight() < 1000))
            return attachments.get(0);

        return attachments.get(1);
    }

    /**
     * canLike is set to true for every post; missing count or flag fields default to 0 and false.
     */
    private LikeInfoItem initLikes(JSONObject object) {
        LikeInfoItem likeInfoItem = new LikeInfoItem();
        likeInfoItem.setLikesCount(object.optInt("like_count", 0));
        likeInfoItem.setHasLiked(object.optBoolean("has_liked", false));
        likeInfoItem.setCanLike(true);
        return likeInfoItem;
    }

    /**
     * When comments are disabled, the count and canComment keep the CommentInfoItem defaults.
     */
    private CommentInfoItem initComments(JSONObject object) {
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        if (!object.optBoolean("comments_disabled", false)) {
            commentInfoItem.setCommentsCount(object.optInt("comment_count", 0));
            commentInfoItem.setCanComment(true);
        }

        return commentInfoItem;
    }

    // Likes
    public void initLikesPageToken() {
        // Emptying the cursor makes the next loadObjectLikes call fetch from the first page.
        likesMaxId = "";
    }

    /**
     * Once the cursor is null, a non-refresh call completes without emitting any list, and a
     * refresh call first resets the cursor to empty. Exceptions thrown by future.get or JSON
     * parsing inside create reach the subscriber as onError. When refresh is requested while a
     * cursor is set, the response is not parsed and an empty list is emitted.
     */
    public Observable<List<LikeItem>> loadObjectLikes(String objectId, boolean refresh) {
        return Observable.create(emitter -> {
            List<LikeItem> likesList = new ArrayList<>();
            if (likesMaxId == null && !refresh) {
                emitter.onComplete();
                return;
            } else if (likesMaxId == null)
                likesMaxId = "";

            RequestFuture<String> future = RequestFuture.newFuture();
            initRequest(Request.Method.GET, true, "media/" + objectId + "/likers", null, future, future);

            String response = future.get(20, TimeUnit.SECONDS);
            JSONObject dataObj = null;
            if (refresh && !likesMaxId.isEmpty()) {
            } else if (response != null) {
                dataObj = new JSONObject(response);
                // A missing next_max_id turns the cursor to null, which ends paging for later
                // non-refresh calls.
                likesMaxId = dataObj.optString("next_max_id", "");
                if (likesMaxId.isEmpty())
                    likesMaxId = null;
            }

            if (dataObj != null)
                parseLikes(dataObj, likesList);

            emitter.onNext(likesList);
            emitter.onComplete();
        });
    }

    /**
     * initUserInfo does not declare JSONException, but getJSONObject can throw it. Such an entry
     * is logged and left out, and the remaining users are still added.
     */
    private void parseLikes(JSONObject jsonObj, List<LikeItem> likesList) throws JSONException {
        if (jsonObj == null || !jsonObj.has("users"))
            return;

        JSONArray rootArr = jsonObj.getJSONArray("users");
        for (int i = 0; i < rootArr.length(); ++i) {
            UserItem userItem = new UserItem();
            try {
                initUserInfo(userItem, rootArr.getJSONObject(i));
            } catch (JSONException e) {
                Log.e("Instagram Api Like", "Likes err: " + e);
                userItem = null;
            }

            if (userItem != null)
                likesList.add(new LikeItem(userItem));
        }
    }

    /**
     * Both the like or unlike path suffix and the emitted Boolean are derived from the current
     * hasLiked flag of the given LikeInfoItem. A null response is reported through onError, and a
     * timeout or request failure from future.get also reaches the subscriber as an error.
     */
    public Observable<Boolean> like(String objectId, LikeStatusItem likeStatusItem) {
        return Observable.create(emitter -> {

            RequestFuture<String> future = RequestFuture.newFuture();
            boolean state = !likeStatusItem.getLikeInfoItem().isHasLiked();
            initRequest(Request.Method.POST, false, "likes/" + objectId + (state ? "/unlike" : "/like"), null, future, future);

            String response = future.get(20, TimeUnit.SECONDS);
            boolean likeResponse = !state;
            if (response != null)
                emitter.onNext(likeResponse);
            else
                emitter.onError(new RuntimeException());

            emitter.onComplete();
        });
    }

    // Comments
    public void initCommentsPageToken() {
        // Emptying the cursor makes the next loadFeedComments call fetch from the newest page.
        commentsMaxId = "";
    }

    /**
     * max_id is sent only when paging forward with a non-empty cursor. A null cursor means the end
     * was reached: a non-refresh call then completes without emitting, and a refresh call starts
     * over. When refresh is requested while a cursor is set, the response is not parsed and an
     * empty list is emitted.
     */
    public Observable<List<CommentItem>> loadFeedComments(String objectId, CommentItem selectedCommentItem, int count, boolean refresh) {
        return Observable.create(emitter -> {
            ArrayList<CommentItem> commentsList = new ArrayList<>();
            if (commentsMaxId == null && !refresh) {
                emitter.onComplete();
                return;
            } else if (commentsMaxId == null)
                commentsMaxId = "";

            Map<String, String> params = new HashMap<>();
            if (!refresh && !commentsMaxId.isEmpty())
                params.put("max_id", commentsMaxId);

            RequestFuture<String> future = RequestFuture.newFuture();
            initRequest(Request.Method.GET, true, "media/" + objectId + "/comments", params, future, future);

            String response = future.get(20, TimeUnit.SECONDS);
            JSONObject jsonObj = null;
            if (refresh && !commentsMaxId.isEmpty()) {
            } else if (response != null) {
                jsonObj = new JSONObject(response);
                commentsMaxId = jsonObj.optString("next_max_id", "");
                if (commentsMaxId.isEmpty() || commentsMaxId.equals("null"))
                    commentsMaxId = null;
            }

            if (jsonObj != null)
                parseComments(jsonObj, commentsList);

            // The parsed list is reversed, so subscribers receive the comments in the opposite
            // order to the response array.
            Collections.reverse(commentsList);
            emitter.onNext(commentsList);
            emitter.onComplete();
        });
    }

    /**
     * Entries for which parseComment returns null, meaning those with empty text, are skipped, and
     * per-entry JSON errors are logged without stopping the loop.
     */
    private void parseComments(JSONObject dataObj, List<CommentItem> commentsList) throws JSONException {
        if (dataObj == null || !dataObj.has("comments"))
            return;

        JSONArray commentsArr = dataObj.getJSONArray("comments");
        for (int i = 0; i < commentsArr.length(); ++i) {
            try {
                CommentItem commentItem = parseComment(commentsArr.getJSONObject(i));
                if (commentItem == null)
                    continue;

                commentsList.add(commentItem);
            } catch (JSONException e) {
                Log.e("Instagram Api", "Comments err: " + e);
            }
        }
    }

    /**
     * Used both for listed comments and for the object returned by postComment. The id comes from
     * pk or id, and the time from created_at or created_time in seconds. The author is read from
     * "user" or "from". Returns null when the text is empty.
     */
    private CommentItem parseComment(JSONObject object) {
        CommentItem commentItem = new CommentItem();
        String idString;
        idString = object.optString("pk", "");
        if (idString.isEmpty())
            idString = object.optString("id", "");

        commentItem.setId(idString);

        Long timeLong = object.optLong("created_at", 0L);
        if (timeLong == 0L)
            timeLong = object.optLong("created_time", 0L);

        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext, new DateTime(timeLong * 1000L)));

        try {
            if (object.has("user"))
                initUserInfo(commentItem.getUserItem(), object.getJSONObject("user"));
            else if (object.has("from"))
                initUserInfo(commentItem.getUserItem(), object.getJSONObject("from"));
        } catch (JSONException e) {
            Log.e("Instagram Api", "Comment user err: " + e);
        }

        String message = object.optString("text", "");
        if (message.isEmpty())
            return null;

        // A leading mention is split off as the replier: "@bob hi there" gives replier "@bob" and
        // message "hi there". Text without a space, such as "@bob", stays whole as the message.
        // This reverses the "@name " prefix that postComment adds to replies.
        if (message.startsWith("@")) {
            int spaceIndex = message.indexOf(" ");
            if (spaceIndex > 0) {
                String replier = message.substring(0, spaceIndex);
                message = message.substring(spaceIndex + 1);
                commentItem.setReplier(replier);
            }
        }

        commentItem.setMessage(message);
        // The comment is removable only when its author id equals the stored client id of the
        // logged-in account.
        commentItem.setCanRemove(commentItem.getUserItem().getUserId().equals(SocialsPreferenceManager.getInstance().getInstagramClientId()));

        LikeInfoItem likeInfoItem = new LikeInfoItem(object.optInt("comment_like_count", 0));
        likeInfoItem.setHasLiked(object.optBoolean("has_liked_comment", false));
        commentItem.setLikeInfoItem(likeInfoItem);

        CommentInfoItem commentInfoItem = new CommentInfoItem(true);
        commentItem.setCommentInfoItem(commentInfoItem);
        return commentItem;
    }

    /**
     * A reply is sent as "@" + the selected author's name + " " + message, so parseComment can
     * recover the replier from the text. The response body is parsed as a single comment, and
     * addAfter is passed through unchanged in the status item. A null response gives onError, and
     * exceptions from future.get or the JSON parsing also reach the subscriber as errors.
     */
    public Observable<CommentStatusItem> postComment(FeedItem feedItem, CommentItem selectedCommentItem,
                                                     String message, int addAfter) {
        return Observable.create(emitter -> {
            CommentStatusItem commentStatusItem = new CommentStatusItem();

            RequestFuture<String> future = RequestFuture.newFuture();
            String comment = message;
            if (selectedCommentItem != null)
                comment = "@" + selectedCommentItem.getUserItem().getName() + " " + message;

            Map<String, String> params = new HashMap<>();
            params.put("comment_text", comment);
            initRequest(Request.Method.POST, false, "comments/" + feedItem.getId() + "/add",
                    params, future, future);

            String response = future.get(20, TimeUnit.SECONDS);
            if (response != null) {
                JSONObject object = new JSONObject(response);
                commentStatusItem.setCommentItem(parseComment(object));
                commentStatusItem.setAddAfter(addAfter);
                emitter.onNext(commentStatusItem);
                emitter.onComplete();
            } else
                emitter.onError(new Exception());
        });
    }

    /**
     * Failures are logged and passed to the subscriber as an error. An empty status item is
     * emitted when the delete succeeds.
     */
    public Observable<CommentStatusItem> deleteComment(String feedId, String commentId) {
        return Observable.create(emitter -> {
            CommentStatusItem commentStatusItem = new CommentStatusItem();

            RequestFuture<String> future = RequestFuture.newFuture();
            // Goes to the web host with no params, and the response body is not read; only whether
            // the future completes matters.
            initRequest(Request.Method.POST, false, "comments/" + feedId + "/delete/" + commentId,
                    null, future, future);

            try {
                future.get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.e("Instagram Delete Err", "" + e);
                emitter.onError(e);
                return;
            }
            emitter.onNext(commentStatusItem);
            emitter.onComplete();
        });
    }

    // Subscriptions
    public void initSubscriptionsPageToken() {
        // Clears the cached list, the read cursor and the shared rank token, so the next refresh
        // starts a new session and fills an empty cache.
        cachedSubscriptions = new ArrayList<>();
        lastGotSubscriptionIndex = 0;
        subscriptionsRankToken = "";
    }

    /**
     * Only a refresh call hits the network: one request asks for up to 2000 followed accounts and
     * appends them to cachedSubscriptions. Every call then hands out the next slice of at most
     * count items and advances the cursor by the slice size. With 50 cached items, cursor 40 and
     * count 20, only 10 remain, so items 40 to 49 are emitted and the cursor moves to 50. The next
     * call then emits an empty list.
     */
    public Observable<List<SourceItem>> getSubscriptions(int count, boolean refresh) {
        return Observable.create(emitter -> {
            List<SourceItem> subscriptionsList = new ArrayList<>();
            if (refresh) {
                String myUserId = SocialsPreferenceManager.getInstance().getInstagramClientId();
                RequestFuture<String> future = RequestFuture.newFuture();

                if (subscriptionsRankToken.isEmpty()) // Equal to myClientId_uuid
                    subscriptionsRankToken = SocialsPreferenceManager.getInstance().getInstagramClientId() +
                            "_" + UUID.randomUUID();

                Map<String, String> params = new HashMap<>();
                params.put("count", "2000");
                params.put("rank_token", subscriptionsRankToken);
                initRequest(Request.Method.GET, true, "friendships/" + myUserId + "/following", params, future, future);

                String response = future.get(20, TimeUnit.SECONDS);
                if (response != null) {
                    InstagramSubscriptionsDataItem dataItem = new Gson().fromJson(response, InstagramSubscriptionsDataItem.class);
                    parseSubscriptions(cachedSubscriptions, dataItem.getItems());
                }
            }

            if ((cachedSubscriptions.size() - lastGotSubscriptionIndex) >= count)
                subscriptionsList.addAll(cachedSubscriptions.subList(lastGotSubscriptionIndex,
                        count + lastGotSubscriptionIndex));
            else
                subscriptionsList.addAll(cachedSubscriptions.subList(lastGotSubscriptionIndex,
                        cachedSubscriptions.size()));

            lastGotSubscriptionIndex = lastGotSubscriptionIndex + subscriptionsList.size();

            emitter.onNext(subscriptionsList);
            emitter.onComplete();
        });
    }

    /**
     * The display name comes from the full name and the screen name from the username. The avatar
     * is skipped for anonymous pictures. An account with no friendship status counts as followed,
     * and its pk is stored as the object id that subscribe later uses in its path.
     */
    private void parseSubscriptions(List<SourceItem> subscriptionsList, List<InstagramSubscriptionItem> usersData) {
        for (InstagramSubscriptionItem followItem : usersData) {
            SourceItem sourceItem = new SourceItem(1);
            UserItem userItem = new UserItem();
            userItem.setName(followItem.getFullName());
            userItem.setScreenName(followItem.getUsername());

            if (!followItem.getHasAnonymousProfilePicture())
                userItem.setAvatarUrl(followItem.getProfilePicUrl());
            sourceItem.setUserItem(userItem);

            boolean followState = followItem.getFriendshipStatus() == null || followItem.getFriendshipStatus().isFollowing();
            sourceItem.setSubscribeItem(new SubscribeItem(followState, String.valueOf(followItem.getPk())));

            subscriptionsList.add(sourceItem);
        }
    }

    public void initSearchPageToken() {
        // Unlike initSubscriptionsPageToken, this keeps subscriptionsRankToken, which search
        // shares with the following list.
        cachedSearch = new ArrayList<>();
        lastGotSearchIndex = 0;
    }

    /**
     * Follows the same refresh-then-slice scheme as getSubscriptions, with cachedSearch as the
     * cache and lastGotSearchIndex as the cursor. The query and the shared rank token are sent as
     * GET params.
     */
    public Observable<List<SourceItem>> getSourcesByQuery(boolean refresh, String query, int count) {
        return Observable.create(emitter -> {
            List<SourceItem> subscriptionsList = new ArrayList<>();
            if (refresh) {
                RequestFuture<String> future = RequestFuture.newFuture();

                if (subscriptionsRankToken.isEmpty()) // Equal to myClientId_uuid
                    subscriptionsRankToken = SocialsPreferenceManager.getInstance().getInstagramClientId() +
                            "_" + UUID.randomUUID();

                Map<String, String> params = new HashMap<>();
                params.put("count", "2000");
                params.put("query", query);
                params.put("rank_token", subscriptionsRankToken);
                initRequest(Request.Method.GET, true, "users/search", params, future, future);

                String response = future.get(20, TimeUnit.SECONDS);
                if (response != null) {
                    InstagramSubscriptionsDataItem dataItem = new Gson().fromJson(response, InstagramSubscriptionsDataItem.class);
                    parseSubscriptions(cachedSearch, dataItem.getItems());
                }
            }

            if ((cachedSearch.size() - lastGotSearchIndex) >= count)
                subscriptionsList.addAll(cachedSearch.subList(lastGotSearchIndex, count + lastGotSearchIndex));
            else
                subscriptionsList.addAll(cachedSearch.subList(lastGotSearchIndex, cachedSearch.size()));

            lastGotSearchIndex = lastGotSearchIndex + subscriptionsList.size();

            emitter.onNext(subscriptionsList);
            emitter.onComplete();
        });
    }

    /**
     * Sends unfollow when the item is currently subscribed and follow otherwise, using the object
     * id stored by parseSubscriptions. Any non-null response emits true. A null response gives
     * onError, and exceptions from the future also reach the subscriber as errors.
     */
    public Observable<Boolean> subscribe(SubscribeItem subscribeItem) {
        return Observable.create(emitter -> {

            RequestFuture<String> future = RequestFuture.newFuture();
            String command = subscribeItem.isSubscribed() ? "/unfollow" : "/follow";
            initRequest(Request.Method.POST, false, "friendships/" + subscribeItem.getObjectId() + command,
                    null, future, future);

            String response = future.get(20, TimeUnit.SECONDS);
            if (response != null)
                emitter.onNext(true);
            else
                emitter.onError(new RuntimeException());

            emitter.onComplete();
        });
    }

    /**
     * Adds a new InstagramAuth fragment over the activity's content view and hands it the callback
     * that receives the login result. Nothing is added when no FragmentManager is given.
     */
    public void auth(FragmentManager fragmentManager, ISocialAction iSocialAction) {
        InstagramAuth vkAuth = new InstagramAuth();
        vkAuth.setSocialAction(iSocialAction);

        if (!vkAuth.isAdded() && fragmentManager != null)
            fragmentManager.beginTransaction().add(android.R.id.content, vkAuth).commit();
    }

    /**
     * Empties the three stored credentials that initRequest reads for every request. The paging
     * state and caches held in this instance are left as they are.
     */
    public void logout() {
        SocialsPreferenceManager.getInstance().setInstagramClientId("");
        SocialsPreferenceManager.getInstance().setInstagramContentId("");
        SocialsPreferenceManager.getInstance().setInstagramCsrf("");
    }

}
