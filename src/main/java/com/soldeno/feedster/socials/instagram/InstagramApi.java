/*
 * Loads an Instagram home or explore feed, likers and comments for a logged-in session, and turns
 * the JSON replies into the app's feed, like and comment items. Requests are built by initRequest,
 * which picks the base URL, adds headers from the stored session cookie and CSRF value, and queues
 * them on the app's Volley queue. The feed, likes, comment, post and delete methods then block on
 * a RequestFuture for up to 20 seconds, so they must run off the main thread. Paging state lives
 * in feedMaxId, likesMaxId and commentsMaxId, where an empty string means start from the first
 * page and null means the last page was reached. getFeed fills cachedFeeds through cacheFeed and
 * parseFeed, then hands items out through the BaseFeed cache helpers, always with feed type 1.
 */
package com.soldeno.feedster.socials.instagram;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.LikeItem;
import com.soldeno.feedster.items.StatusItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.network.JsonResponse;
import com.soldeno.feedster.socials.BaseFeed;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.NumberUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.api.client.util.DateTime;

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

public class InstagramApi extends BaseFeed {

    /**
     * Compared against the stored Instagram feed type in cacheFeed: SUBSCRIPTIONS selects
     * feed/timeline, and any other value (RECOMMENDED included) selects discover/explore.
     */
    public static final int SUBSCRIPTIONS = 0;
    public static final int RECOMMENDED = 1;
    /**
     * The date-based cleanup of cached ids runs only once per instance, on the first
     * pull-to-refresh; later refreshes only do the mark-based cleanup.
     */
    private boolean isNeedClearOldIds = true;
    /**
     * Passed to initSavedCache so only the first pull-to-refresh of this instance is flagged as
     * the initial load.
     */
    private boolean isFirstInit = true;

    /**
     * feedMaxId is the server's next_max_id cursor: "" means no cursor yet, null means the feed
     * end was reached and cacheFeed will fetch nothing. feedRankToken is the explore session id,
     * created lazily and kept for every page until initFeedPageToken clears it.
     */
    private String feedMaxId, feedRankToken;

    /**
     * Buffer of parsed feed items that have not yet been handed out through getCachedFeeds;
     * cacheFeed appends to it and getFeed reads from it.
     */
    private ArrayList<FeedItem> cachedFeeds;
    /**
     * Same convention as feedMaxId: "" starts from the first page, null means no further page is
     * known.
     */
    private String likesMaxId, commentsMaxId;

    /**
     * Starts every paging cursor from scratch, so a new instance always begins at the first page
     * of each list.
     */
    public InstagramApi() {
        initFeedPageToken();
        initLikesPageToken();
        initCommentsPageToken();
    }

    /**
     * Besides resetting the cursor and explore session, this drops any buffered items, so the next
     * getFeed starts over (cacheFeed may still resume from the saved preference token).
     */
    public void initFeedPageToken() {
        feedMaxId = "";
        feedRankToken = "";
        cachedFeeds = new ArrayList<>();
    }

    /**
     * Built from the Android release, the default locale in both forms (for example en_US and
     * en-US), the scaled density and the portrait pixel size, giving for example "...; 1080x1920)
     * AppleWebKit/420+".
     */
    private String getUserAgent() {
        String deviceName = "Android " + Build.VERSION.RELEASE;
        String deviceLanguage = Locale.getDefault().toString();
        float scaledDensity = DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).scaledDensity;
        String deviceDpi = DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).widthPixels
                + "x" + DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).heightPixels;
        return "Instagram 21.0.0.10.61" +
                " (Linux; " + deviceName + "; " + deviceLanguage + "; " + deviceLanguage.replace("_", "-") +
                "; scale=" + scaledDensity + "; gamut=normal; " + deviceDpi + ") AppleWebKit/420+";
    }

    /**
     * Every request carries the session cookie built from the stored content id and CSRF value;
     * web endpoints (isApi false) also need the Referer and an x-csrftoken header equal to the
     * cookie's CSRF value.
     */
    private Map<String, String> initHeaders(boolean isApi, String contentId, String csrfStr) {
        Map<String, String> params = new HashMap<>();
        params.put("User-Agent", getUserAgent());
        params.put("X-IG-Connection-Type", "WiFi");
        params.put("X-IG-Capabilities", "3QI=");
        params.put("Cookie", "sessionid=" + contentId + "; csrftoken=" + csrfStr);
        if (!isApi) {
            params.put("Referer", "https://www.instagram.com/");
            params.put("x-csrftoken", csrfStr);
        }
        return params;
    }

    private JsonResponse initRequest(int method, boolean isApi, String url, Map<String, String> params,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        url = (isApi ? "https://i.instagram.com/api/v1/" : "https://www.instagram.com/web/") + url + "/";
        JsonResponse request;
        if (method == Request.Method.GET) {
            request = new JsonResponse(method, Utils.getUrlFromParams(url, params), null, initHeaders(isApi,
                    SocialsPreferenceManager.getInstance().getInstagramContentId(),
                    SocialsPreferenceManager.getInstance().getInstagramCsrf()), listener, errorListener);
        } else {
            request = new JsonResponse(method, url, params, initHeaders(isApi,
                    SocialsPreferenceManager.getInstance().getInstagramContentId(),
                    SocialsPreferenceManager.getInstance().getInstagramCsrf()), listener, errorListener);
        }
        CustomApplication.getInstance().addToRequestQueue(request, "InstagramFeed");
        return request;
    }

    /**
     * A pull-to-refresh first cleans up cached ids and reloads saved items, then the buffer is
     * topped up from the network only when it holds fewer than count items and the device was last
     * seen connected. When the buffer is still empty an empty list is returned.
     */
    public ArrayList<FeedItem> getFeed(int count, boolean pullToRefresh, boolean background) {
        if (pullToRefresh) {
            if (isNeedClearOldIds) {
                isNeedClearOldIds = false;
                deleteCachedIdsByDate(1, 5);
            }
            // Cleanup runs before initSavedCache, and isFirstInit is passed before it is cleared,
            // so the saved cache sees true only on the first refresh.
            deleteCachedIdsByMark(1, true);
            initSavedCache(cachedFeeds, 1, background, isFirstInit);

            if (isFirstInit) {
                isFirstInit = false;
            }
        }

        if (cachedFeeds.size() < count && ConnectivityReceiver.IsLastStateConnected()) {
            cacheFeed(count, pullToRefresh, background);
        }

        ArrayList<FeedItem> feeds = new ArrayList<>();

        if (cachedFeeds.size() > 0) {
            feeds = getCachedFeeds(cachedFeeds, 1, count, background);
        }

        return feeds;
    }

    /**
     * Fetches pages into cachedFeeds until it holds at least count items, the server reports no
     * further page, or a request or parse fails.
     */
    private void cacheFeed(int count, boolean pullToRefresh, boolean background) {
        // On a fresh start (cursor "") the saved token takes over when it is null or non-empty. A
        // saved null means the end was stored, so feedMaxId becomes null and nothing is fetched; a
        // saved "" leaves the cursor at "" and the first page is requested.
        if (feedMaxId != null && feedMaxId.isEmpty() &&
                (SocialsPreferenceManager.getInstance().getInstagramFeedToken() == null ||
                        !SocialsPreferenceManager.getInstance().getInstagramFeedToken().isEmpty())) {
            feedMaxId = SocialsPreferenceManager.getInstance().getInstagramFeedToken();
        }

        // A null cursor means the end was already reached; no request is made until
        // initFeedPageToken resets it.
        if (feedMaxId != null) {
            JSONObject feedResponse = null;

            String type;
            Map<String, String> params = new HashMap<>();
            if (SocialsPreferenceManager.getInstance().getInstagramFeedType() == SUBSCRIPTIONS) {
                type = "feed/timeline";
            } else {
                type = "discover/explore";
                // The explore session id is the stored client id plus "_" plus a random UUID. It
                // is created once and reused for every explore page so the pages belong to one
                // session.
                if (feedRankToken.isEmpty()) {
                    feedRankToken = SocialsPreferenceManager.getInstance().getInstagramClientId() + "_" + UUID.randomUUID();
                }
                params.put("session_id", feedRankToken);
                params.put("is_ptr", "true");
                params.put("surface", "grid");
            }

            boolean isEnd = false;
            // The same params map is reused across pages, so max_id is overwritten with the newest
            // cursor on each pass.
            while (cachedFeeds.size() < count && !isEnd) {
                // The first page is requested without max_id because the cursor is still "".
                if (!feedMaxId.isEmpty()) {
                    params.put("max_id", feedMaxId);
                }

                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                initRequest(Request.Method.GET, true, type, params, future, future);

                try {
                    // Blocks this thread for up to 20 seconds waiting for the queued request.
                    feedResponse = future.get(20, TimeUnit.SECONDS);

                    if (feedResponse != null) {
                        // A missing, empty or literal "null" next_max_id marks the last page. The
                        // page just received is still parsed below before the loop stops.
                        feedMaxId = feedResponse.optString("next_max_id", "");

                        if (feedMaxId.isEmpty() || feedMaxId.equals("null")) {
                            feedMaxId = null;
                            isEnd = true;
                        }
                    }
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    // On a failed or timed-out request the cursor is left unchanged, so the next
                    // call retries the same page.
                    Log.e("Instagram Api Error", "Error " + e);
                    feedResponse = null;
                    isEnd = true;
                }

                if (feedResponse != null) {
                    try {
                        // If parsing throws midway, items already added from this page stay in the
                        // buffer and paging stops.
                        parseFeed(feedResponse, cachedFeeds);
                    } catch (RuntimeException | JSONException e) {
                        Log.e("Instagram API", "" + e);
                        isEnd = true;
                    }
                } else {
                    isEnd = true;
                }
            }

            // Only background runs store the cursor, which may be null, so a later fresh start
            // resumes from it (see the check at the top).
            if (background) {
                SocialsPreferenceManager.getInstance().setInstagramFeedToken(feedMaxId);
            }
        }
    }

    /**
     * Reads entries from "feed_items" or else "items", takes each entry's media from "media_or_ad"
     * or "media", and appends a FeedItem of type 1. An entry is skipped when it has no media, when
     * unread-only mode is on and its id is already cached, or when no attachment could be built.
     * Errors inside one entry are logged and only that entry is dropped, but a non-object entry
     * throws out of the loop to cacheFeed.
     */
    private void parseFeed(JSONObject feedResponse, ArrayList<FeedItem> feeds) throws RuntimeException, JSONException {
        if (feedResponse != null) {
            JSONArray jsonFeeds = null;
            if (feedResponse.has("feed_items")) {
                jsonFeeds = feedResponse.getJSONArray("feed_items");
            } else if (feedResponse.has("items")) {
                jsonFeeds = feedResponse.getJSONArray("items");
            }

            if (jsonFeeds != null) {
                for (int i = 0; i < jsonFeeds.length(); i++) {
                    JSONObject jsonFeed = jsonFeeds.getJSONObject(i);

                    try {
                        JSONObject item;
                        if (jsonFeed.has("media_or_ad")) {
                            item = jsonFeed.getJSONObject("media_or_ad");
                        } else if (jsonFeed.has("media")) {
                            item = jsonFeed.getJSONObject("media");
                        } else {
                            continue;
                        }

                        FeedItem feedItem = new FeedItem(1);

                        feedItem.setId(item.optString("id", ""));
                        if (PreferenceManager.getInstance().isShowUnreadOnly() && isIdCached(1, feedItem.getId())) {
                            continue;
                        }

                        // taken_at is in seconds and is scaled to milliseconds, so 1500000000
                        // becomes 1500000000000; a missing value gives 0, the epoch.
                        feedItem.setDateLong(new DateTime(item.optLong("taken_at", 0) * 1000).getValue());

                        feedItem.setWebLink(getWebLink(item));
                        if (item.has("user")) {
                            initUserInfo(feedItem.getUserItem(), item.getJSONObject("user"));
                        }

                        // initAttachments returns null rather than an empty list, which is what
                        // makes the continue below drop posts with no usable media.
                        ArrayList<AttachmentItem> attachmentItems = initAttachments(item);
                        if (attachmentItems != null) {
                            feedItem.setAttachments(attachmentItems);
                        } else {
                            continue;
                        }

                        feedItem.setMessage(initMessage(item));
                        feedItem.setLikeInfo(initLikes(item));
                        feedItem.setCommentInfo(initComments(item));

                        // Attachments are handed to downloadAttachments before the item joins the
                        // buffer.
                        downloadAttachments(feedItem);

                        feeds.add(feedItem);
                    } catch (RuntimeException | JSONException e) {
                        Log.e("Instagram Api", "" + e);
                    }
                }
            }
        }
    }

    /**
     * Refreshes only the like and comment info of an existing item from media/<id>/info/. On a
     * timeout, failure or empty items array the item is left as it was.
     */
    public void updateFeed(FeedItem feedItem) {
        JSONObject feedResponse = null;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        initRequest(Request.Method.GET, true, "media/" + feedItem.getId() + "/info", null, future, future);

        try {
            feedResponse = future.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.e("Instagram Api Error", "Error " + e);
        }

        if (feedResponse != null) {
            try {
                JSONArray jsonFeeds = feedResponse.getJSONArray("items");
                if (jsonFeeds.length() > 0) {
                    parseUpdatedFeedResponse(feedItem, jsonFeeds.getJSONObject(0));
                }
            } catch (RuntimeException | JSONException e) {
                Log.e("Instagram API", "" + e);
            }
        }
    }

    private void parseUpdatedFeedResponse(FeedItem feedItem, JSONObject item) throws JSONException {
        feedItem.setLikeInfo(initLikes(item));
        feedItem.setCommentInfo(initComments(item));
    }

    /**
     * Returns "" when there is no caption, when caption is not a JSON object (for example JSON
     * null), or when it has no text.
     */
    private String initMessage(JSONObject item) {
        if (item.has("caption")) {
            JSONObject caption;
            try {
                caption = item.getJSONObject("caption");
            } catch (JSONException e) {
                Log.e("Instagram API", "Caption err: " + e);
                return "";
            }

            if (caption.has("text")) {
                return caption.optString("text", "");
            }
        }
        return "";
    }

    private String getWebLink(JSONObject item) throws JSONException {
        String feedUrl = item.optString("code", "");
        if (feedUrl.isEmpty()) {
            feedUrl = "https://www.instagram.com/";
        } else {
            feedUrl = "https://www.instagram.com/p/" + feedUrl;
        }
        return feedUrl;
    }

    /**
     * The user id comes from "pk", else "id", else "instagram_id"; if all are empty the item's
     * existing id is kept. The avatar URL and flag are set only when the profile picture is not
     * anonymous.
     */
    private void initUserInfo(UserItem userItem, JSONObject user) throws RuntimeException {
        if (!user.optString("pk", "").isEmpty()) {
            userItem.setUserId(user.optString("pk", ""));
        } else if (!user.optString("id", "").isEmpty()) {
            userItem.setUserId(user.optString("id", ""));
        } else if (!user.optString("instagram_id", "").isEmpty()) {
            userItem.setUserId(user.optString("instagram_id", ""));
        }

        userItem.setName(user.optString("username", ""));
        userItem.setScreenName(user.optString("full_name", ""));
        if (!user.optBoolean("has_anonymous_profile_picture", false)) {
            userItem.setAvatarUrl(user.optString("profile_pic_url", ""));
            userItem.setHasAvatar(true);
        }
    }

    /**
     * The checks run in order: video_versions, then carousel_media, then image_versions2. Each
     * carousel child is parsed recursively and flattened into one list. A JSON error keeps
     * whatever was collected before it, and an empty result is returned as null.
     */
    private ArrayList<AttachmentItem> initAttachments(JSONObject jsonFeed) {
        ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();

        try {
            if (jsonFeed.has("video_versions")) {
                AttachmentItem attachmentItem = parseVideo(jsonFeed);
                if (attachmentItem != null) {
                    attachmentItems.add(attachmentItem);
                }
            } else if (jsonFeed.has("carousel_media")) {
                JSONArray carousel_media = jsonFeed.getJSONArray("carousel_media");

                for (int i = 0; i < carousel_media.length(); i++) {
                    ArrayList<AttachmentItem> childItems = initAttachments(carousel_media.getJSONObject(i));
                    if (childItems != null) {
                        attachmentItems.addAll(childItems);
                    }
                }
            } else if (jsonFeed.has("image_versions2")) {
                JSONObject image_versions2 = jsonFeed.getJSONObject("image_versions2");
                if (image_versions2.has("candidates")) {
                    JSONArray candidates = image_versions2.getJSONArray("candidates");
                    AttachmentItem attachmentItem = parseImageVersions(candidates);
                    if (attachmentItem != null) {
                        attachmentItems.add(attachmentItem);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Instagram Api", "Media err: " + e);
        }

        if (attachmentItems.isEmpty()) {
            attachmentItems = null;
        }

        return attachmentItems;
    }

    /**
     * A video is kept only if it has an image_versions2 thumbnail, because the thumbnail's
     * AttachmentItem is the object the video data is added to; without one it returns null.
     */
    private AttachmentItem parseVideo(JSONObject jsonVideo) {
        AttachmentItem attachmentItem = null;
        try {
            if (jsonVideo.has("image_versions2")) {
                JSONObject image_versions2 = jsonVideo.getJSONObject("image_versions2");
                if (image_versions2.has("candidates")) {
                    JSONArray candidates = image_versions2.getJSONArray("candidates");
                    attachmentItem = parseImageVersions(candidates);
                }
            }

            if (attachmentItem != null) {

                if (jsonVideo.has("video_versions")) {
                    JSONArray video_versions = jsonVideo.getJSONArray("video_versions");

                    String videoUrl240 = "";
                    String videoUrl360 = "";
                    String videoUrl480 = "";
                    String videoUrl720 = "";

                    // Each URL goes into a height bucket (720 and up, 480, 360, below), and a
                    // later entry in the same bucket overwrites an earlier one. Example: heights
                    // 1280 and 640 fill the 720 and 480 buckets, and the 720 URL is chosen.
                    for (int j = 0; j < video_versions.length(); j++) {
                        JSONObject video_version = video_versions.getJSONObject(j);
                        String videoUrl = video_version.optString("url", "");

                        int height = video_version.optInt("height", 0);

                        if (height >= 720) {
                            videoUrl720 = videoUrl;
                        } else if (height >= 480) {
                            videoUrl480 = videoUrl;
                        } else if (height >= 360) {
                            videoUrl360 = videoUrl;
                        } else {
                            videoUrl240 = videoUrl;
                        }
                    }

                    if (!videoUrl720.isEmpty()) {
                        attachmentItem.setVideoUrl(videoUrl720);
                    } else if (!videoUrl480.isEmpty()) {
                        attachmentItem.setVideoUrl(videoUrl480);
                    } else if (!videoUrl360.isEmpty()) {
                        attachmentItem.setVideoUrl(videoUrl360);
                    } else if (!videoUrl240.isEmpty()) {
                        attachmentItem.setVideoUrl(videoUrl240);
                    }
                }

                // The title shows the formatted view count with the localized views label, and
                // stays empty when the count is 0.
                attachmentItem.setVideoLength(jsonVideo.optLong("video_duration", 0));
                attachmentItem.setViewsCount(jsonVideo.optInt("view_count", 0));
                attachmentItem.setTitle(
                        attachmentItem.getViewsCount() > 0 ?
                                NumberUtils.formatNumber(attachmentItem.getViewsCount()) + " "
                                        + CustomApplication.applicationContext.getString(R.string.feed_youtube_views)
                                : "");
                // Type 1 is set only here, on video attachments; image attachments keep the
                // AttachmentItem default.
                attachmentItem.setType(1);
            }
        } catch (JSONException e) {
            Log.e("Instagram Api", "Video err: " + e);
        }

        return attachmentItem;
    }

    /**
     * Candidates with equal width and height go to the "Horizontal" list and all others to the
     * "Vertical" list. Non-square versions are used when any exist, otherwise the square ones, and
     * null is returned when there are no candidates.
     */
    private AttachmentItem parseImageVersions(JSONArray candidates) throws JSONException {
        List<AttachmentItem> attachmentItemsVertical = new ArrayList<>();
        List<AttachmentItem> attachmentItemsHorizontal = new ArrayList<>();

        for (int j = 0; j < candidates.length(); j++) {
            JSONObject candidate = candidates.getJSONObject(j);
            int imageWidth = candidate.optInt("width", 0);
            int imageHeight = candidate.optInt("height", 0);
            String imageUrl = candidate.optString("url", "");

            AttachmentItem attachmentItem = new AttachmentItem();
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(imageWidth, imageHeight));
            attachmentItem.setImageUrl(imageUrl);

            if (imageWidth == imageHeight) {
                attachmentItemsHorizontal.add(attachmentItem);
            } else {
                attachmentItemsVertical.add(attachmentItem);
            }
        }

        if (attachmentItemsHorizontal.isEmpty() && attachmentItemsVertical.isEmpty()) {
            return null;
        } else {
            if (attachmentItemsVertical.isEmpty()) {
                attachmentItemsVertical = attachmentItemsHorizontal;
            }

            // Largest area first
            Collections.sort(attachmentItemsVertical,
                    (lhs, rhs) -> {
                        // Area is width times height, so 1080x1350 (1458000) sorts before
                        // 1080x1080 (1166400).
                        int lhsSize = lhs.getAttachmentSizeItem().getWidth() * lhs.getAttachmentSizeItem().getHeight();
                        int rhsSize = rhs.getAttachmentSizeItem().getWidth() * rhs.getAttachmentSizeItem().getHeight();
                        return Integer.compare(rhsSize, lhsSize);
                    });

            // On phones, skip the largest version when it is 1000px or taller
            return !Utils.isTablet() && attachmentItemsVertical.size() != 1
                    && attachmentItemsVertical.get(0).getAttachmentSizeItem().getHeight() >= 1000 ?
                    attachmentItemsVertical.get(1) : attachmentItemsVertical.get(0);
        }
    }

    /**
     * Liking is always offered, while the count and liked flag default to 0 and false when
     * missing.
     */
    private LikeInfoItem initLikes(JSONObject item) {
        LikeInfoItem likeInfoItem = new LikeInfoItem();
        likeInfoItem.setLikesCount(item.optInt("like_count", 0));
        likeInfoItem.setHasLiked(item.optBoolean("has_liked", false));
        likeInfoItem.setCanLike(true);
        return likeInfoItem;
    }

    /**
     * When comments are disabled, the count and can-comment flag keep the CommentInfoItem
     * defaults.
     */
    private CommentInfoItem initComments(JSONObject item) {
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        if (!item.optBoolean("comments_disabled", false)) {
            commentInfoItem.setCommentsCount(item.optInt("comment_count", 0));
            commentInfoItem.setCanComment(true);
        }
        return commentInfoItem;
    }

    /**
     * Resets to "", so the next loadObjectLikes call makes a request again.
     */
    public void initLikesPageToken() {
        likesMaxId = "";
    }

    /**
     * The likers request carries no params, so it always asks for the first page; likesMaxId only
     * decides whether a request is made. A null cursor skips the request unless update is true, in
     * which case it is reset to "" and the request goes ahead.
     */
    public ArrayList<LikeItem> loadObjectLikes(String feedId, boolean update) {
        ArrayList<LikeItem> userItems = new ArrayList<>();

        if (likesMaxId != null || update) {
            if (likesMaxId == null) {
                likesMaxId = "";
            }

            JSONObject likeResponse = null;

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            initRequest(Request.Method.GET, true, "media/" + feedId + "/likers", null, future, future);

            try {
                likeResponse = future.get(20, TimeUnit.SECONDS);

                // The cursor is updated on normal loads, or on updates while it is still empty; an
                // empty next_max_id stores null, so later non-update calls return an empty list.
                if (!update || likesMaxId.isEmpty()) {
                    if (likeResponse != null) {
                        likesMaxId = likeResponse.optString("next_max_id", "");
                        if (likesMaxId.isEmpty()) {
                            likesMaxId = null;
                        }
                    }
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Log.e("Instagram Api Likes", "Error " + e);
            }

            if (likeResponse != null) {
                try {
                    parseLikes(likeResponse, userItems);
                } catch (RuntimeException | JSONException e) {
                    Log.e("Instagram API Likes", "" + e);
                }
            }
        }

        return userItems;
    }

    /**
     * Each entry under "users" becomes a LikeItem wrapping its parsed user; an entry that is not a
     * JSON object is logged and skipped.
     */
    private void parseLikes(JSONObject jsonLikes, ArrayList<LikeItem> likes) throws JSONException {
        if (jsonLikes != null) {

            if (jsonLikes.has("users")) {
                JSONArray users = jsonLikes.getJSONArray("users");

                for (int i = 0; i < users.length(); i++) {
                    UserItem userItem = new UserItem();
                    try {
                        JSONObject user = users.getJSONObject(i);
                        initUserInfo(userItem, user);

                    } catch (JSONException e) {
                        Log.e("Instagram Api Like", "Likes err: " + e);
                        userItem = null;
                    }

                    if (userItem != null) {
                        likes.add(new LikeItem(userItem));
                    }
                }
            }

            Log.e("users", jsonLikes.toString());
        }
    }

    public void like(String id, boolean isDeleteLike) {
        initRequest(Request.Method.POST, false, "likes/" + id + "/" + (isDeleteLike ? "unlike" : "like"), null,
                response -> {
                }, error -> {
                });
    }

    /**
     * Resets to "", so the next loadFeedComments call starts from the newest page.
     */
    public void initCommentsPageToken() {
        commentsMaxId = "";
    }

    /**
     * Normal loads page backwards using max_id. loadUpdates always fetches the newest page without
     * max_id, and only moves the cursor while it is still empty, so paging through older comments
     * is not disturbed. A null cursor returns an empty list unless loadUpdates is true.
     */
    public ArrayList<CommentItem> loadFeedComments(String feedId, CommentItem lastLoadedComment, int feedCommentsCount, boolean loadUpdates) {
        ArrayList<CommentItem> comments = new ArrayList<>();

        if (commentsMaxId != null || loadUpdates) {
            if (commentsMaxId == null) {
                commentsMaxId = "";
            }

            Map<String, String> params = new HashMap<>();

            if (!loadUpdates && !commentsMaxId.isEmpty()) {
                params.put("max_id", commentsMaxId);
            }

            JSONObject commentsResponse = null;

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            initRequest(Request.Method.GET, true, "media/" + feedId + "/comments", params, future, future);

            try {
                commentsResponse = future.get(20, TimeUnit.SECONDS);

                if (!loadUpdates || commentsMaxId.isEmpty()) {
                    if (commentsResponse != null) {
                        commentsMaxId = commentsResponse.optString("next_max_id", "");
                        // An empty or literal "null" next_max_id marks the oldest page, so later
                        // normal loads return nothing.
                        if (commentsMaxId.isEmpty() || commentsMaxId.equals("null")) {
                            commentsMaxId = null;
                        }
                    }
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Log.e("Instagram Api Error", "Error " + e);
            }

            if (commentsResponse != null) {
                try {
                    parseComments(commentsResponse, comments);
                } catch (RuntimeException | JSONException e) {
                    Log.e("Instagram API", "" + e);
                }
            }

            // The parsed comments are returned in the reverse of the server's order.
            Collections.reverse(comments);
        }

        return comments;
    }

    /**
     * Entries for which parseComment returns null (empty text) and non-object entries are left
     * out, and parsing continues with the next one.
     */
    private void parseComments(JSONObject jsonComments, ArrayList<CommentItem> comments) throws JSONException {
        CommentItem commentItem;
        if (jsonComments != null && jsonComments.has("comments")) {
            JSONArray jsonCommentsArray = jsonComments.getJSONArray("comments");
            for (int i = 0; i < jsonCommentsArray.length(); i++) {
                try {
                    commentItem = parseComment(jsonCommentsArray.getJSONObject(i));
                    if (commentItem != null) {
                        comments.add(commentItem);
                    }
                } catch (JSONException e) {
                    Log.e("Instagram Api", "Comments err: " + e);
                }
            }
        }
    }

    /**
     * The id comes from "pk" else "id", and the time from "created_at" else "created_time", in
     * seconds. The author comes from "user" or "from". Returns null when the text is empty.
     */
    private CommentItem parseComment(JSONObject jsonComment) {
        CommentItem commentItem = new CommentItem();

        String id = jsonComment.optString("pk", "");
        if (id.isEmpty()) {
            id = jsonComment.optString("id", "");
        }
        commentItem.setId(id);

        Long messageDate = jsonComment.optLong("created_at", 0);
        if (messageDate == 0) {
            messageDate = jsonComment.optLong("created_time", 0);
        }
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext, new DateTime(messageDate * 1000)));

        try {
            if (jsonComment.has("user")) {
                JSONObject user = jsonComment.getJSONObject("user");
                initUserInfo(commentItem.getUserItem(), user);
            } else if (jsonComment.has("from")) {
                JSONObject user = jsonComment.getJSONObject("from");
                initUserInfo(commentItem.getUserItem(), user);
            }
        } catch (JSONException e) {
            Log.e("Instagram Api", "Comment user err: " + e);
        }

        String text = jsonComment.optString("text", "");
        if (text.isEmpty()) {
            return null;
        } else {
            // A leading mention is split off as the replier: "@anna hello" gives replier "@anna"
            // and message "hello". "@anna" with no space stays whole as the message.
            if (text.startsWith("@")) {
                int index = text.indexOf(" ");
                if (index > 0) {
                    String replier = text.substring(0, index);
                    text = text.substring(index + 1);
                    commentItem.setReplier(replier);
                }
            }

        }
        commentItem.setMessage(text);

        // Removal is offered only when the comment's author id matches the stored Instagram client
        // id.
        commentItem.setCanRemove(commentItem.getUserItem().getUserId()
                .equals(SocialsPreferenceManager.getInstance().getInstagramClientId()));

        LikeInfoItem likeInfoItem = new LikeInfoItem(
                jsonComment.optInt("comment_like_count", 0)
        );
        likeInfoItem.setHasLiked(jsonComment.optBoolean("has_liked_comment", false));
        commentItem.setLikeInfoItem(likeInfoItem);

        commentItem.setCommentInfoItem(new CommentInfoItem(true));

        return commentItem;
    }

    /**
     * A reply is prefixed with "@" plus the replied-to user's name and a space, and posted as
     * comment_text to the web add endpoint. The response is parsed as a comment and returned with
     * the position to insert after. Success is set false on a timeout, a failed request, a null
     * response or a runtime error while parsing.
     */
    public StatusItem postComment(FeedItem feedItem, CommentItem commentItem, String message, int feedItemPosition) {
        StatusItem statusItem = new StatusItem();
        JSONObject commentResponse = null;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        String newMessage = message;
        if (commentItem != null) {
            newMessage = "@" + commentItem.getUserItem().getName() + " " + message;
        }

        Map<String, String> params = new HashMap<>();
        params.put("comment_text", newMessage);

        initRequest(Request.Method.POST, false, "comments/" + feedItem.getId() + "/add", params, future, future);

        try {
            commentResponse = future.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.e("Instagram Api Error", "Comment post err: " + e);
            statusItem.setSuccess(false);
        }

        try {
            if (commentResponse != null) {
                CommentItem resultCommentItem = parseComment(commentResponse);

                statusItem.setCommentItem(resultCommentItem);
                statusItem.setAddAfter(feedItemPosition);
            } else {
                statusItem.setSuccess(false);
            }
        } catch (RuntimeException e) {
            Log.e("Instagram API", "" + e);
            statusItem.setSuccess(false);
        }

        return statusItem;
    }

    /**
     * Success is set false unless the web delete endpoint answers with status "ok", and a timeout
     * counts as failure.
     */
    public StatusItem deleteComment(String feedId, String commentId) {
        StatusItem statusItem = new StatusItem();

        JSONObject commentResponse = null;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        initRequest(Request.Method.POST, false, "comments/" + feedId + "/delete/" + commentId, null, future, future);

        try {
            commentResponse = future.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.e("Instagram Api Error", "Comment delete err: " + e);
        }

        try {
            if (commentResponse == null ||
                    !commentResponse.optString("status", "").equals("ok")) {
                statusItem.setSuccess(false);
            }
        } catch (RuntimeException e) {
            Log.e("Instagram API", "" + e);
        }

        return statusItem;
    }

    /**
     * Shows login by adding an InstagramAuth fragment over the activity's content view; the given
     * socialAction is handed to it for the outcome.
     */
    public void auth(FragmentManager fragmentManager, ISocialAction socialAction) {
        InstagramAuth instagramAuth = new InstagramAuth();
        instagramAuth.setSocialAction(socialAction);

        if (!instagramAuth.isAdded()) {
            fragmentManager.beginTransaction().add(android.R.id.content, instagramAuth).commit();
        }
    }

    /**
     * Clears the three stored values read by initRequest, cacheFeed and parseComment. Page
     * cursors, the stored feed token and buffered items are left untouched.
     */
    public void logout() {
        SocialsPreferenceManager.getInstance().setInstagramClientId("");
        SocialsPreferenceManager.getInstance().setInstagramContentId("");
        SocialsPreferenceManager.getInstance().setInstagramCsrf("");
    }
}
