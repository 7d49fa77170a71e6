/*
 * Wraps VK API calls for the news feed, post counters, like lists, comments, group subscriptions,
 * group search, login and logout. Each public loader returns an RxJava Observable whose create
 * block does blocking network work on the subscribing thread, through the VK SDK's
 * executeSyncWithListener or a Volley RequestFuture on the application request queue, then emits
 * one result and completes. The feed path runs getFeed, then cacheFeed's page loop, then
 * parseGetFeedResponse and its init/parse helpers; video ids gathered along the way are resolved
 * with one video.get call at the end. Paging for likes, comments, subscriptions and search lives
 * in instance fields that the init*PageToken/init*Page methods reset. Callers reset them before
 * opening a new list, and calls for one list must not overlap.
 */
package com.soldeno.feedster.data.remote;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.AttachmentsCacheManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.LinkItem;
import com.soldeno.feedster.data.model.ShareInfoItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.data.model.VkSubscriptionItem;
import com.soldeno.feedster.data.model.VkSubscriptionsDataItem;
import com.soldeno.feedster.network.MapJsonRequest;
import com.soldeno.feedster.ui.screens.auth.VkAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloadAttachments call made for each parsed feed item is not defined here, so it comes
 * from the AttachmentsCacheManager superclass.
 */
public class VkApi extends AttachmentsCacheManager {

    /**
     * Id of the first element seen by the last "load new" call of each list. A later "load new"
     * call stops adding items when it reaches this id again; "" matches no id, so everything is
     * taken.
     */
    String subscriptionsNew, likesNew, searchGroupsNew;
    /**
     * likesCount is the total like count last reported by likes.getList. The offsets are counts of
     * items already handed out, sent as "offset" when loading older pages.
     */
    int likesCount, likesOffset, subscriptionsOffset, searchGroupsOffset;
    private final int REQUEST_FEED_COUNT = 36;// количество новостей, запрашиваемых за один запрос

    /**
     * newCommentsFromId is the id of the newest comment seen so far, used as start_comment_id for
     * fetching newer comments. oldCommentsFromId is the last id of the most recent older page,
     * used as the starting point of the next older page.
     */
    private String newCommentsFromId, oldCommentsFromId;

    /**
     * Every paging field starts out in its reset state, so the first call of each list behaves as
     * an initial load.
     */
    public VkApi() {
        initPagination();
    }

    private void initPagination() {
        initLikesPageToken();
        initCommentsPageToken();
        initSubscriptionsPageToken();
        initSearchGroupsPage();
    }

    //LIKE
    public Observable<Boolean> like(String userId, String itemId, LikeStatusItem likeStatusItem) {
        return Observable.create(emitter -> {
            final Map<String, String> params = new LinkedHashMap<>();
            params.put("owner_id", userId);
            params.put("item_id", itemId);
            params.put("type", likeStatusItem.getLikeType());
            params.put("access_token", VKAccessToken.currentToken().accessToken);
            params.put("v", getApiVersion());

            RequestFuture<String> future = RequestFuture.newFuture();

            boolean isLike = likeStatusItem.getLikeInfoItem().isHasLiked();

            MapJsonRequest request;

            if (isLike) {
                request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/likes.add", params,
                        future, future);
            } else {
                request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/likes.delete", params,
                        future, future);
            }

            CustomApplication.getInstance().addToRequestQueue(request, "like");
            future.get();
            emitter.onNext(isLike);
            emitter.onComplete();
        });
    }

    //FEED
    public Observable<List<FeedItem>> getFeed(FeedDataHolder feedDataHolder, int currentFeedSize) {
        return Observable.create(emitter -> {

            if (currentFeedSize > 0 && ConnectivityReceiver.IsLastStateConnected()) {
                cacheFeed(feedDataHolder, currentFeedSize);
            }
            emitter.onNext(feedDataHolder.getNewFeedItems());
            emitter.onComplete();
        });
    }

    /**
     * Requests pages of REQUEST_FEED_COUNT until the holder's list and the pages collected here
     * reach currentFeedSize, or no further page exists. Example: target 50 and an empty holder;
     * page one keeps 30 items after filtering, and 30 < 50, so page two is requested; it keeps 28,
     * giving 58 ≥ 50, and all 58 are added untrimmed. Video ids from every page are resolved in
     * one call before the items are added to the holder.
     */
    private void cacheFeed(FeedDataHolder feedDataHolder, int currentFeedSize) {
        boolean isLastLoading = false;
        List<FeedItem> feedItems = new ArrayList<>();
        StringBuilder videoIds = new StringBuilder();

        while (feedDataHolder.getNewFeedItems().size() + feedItems.size() < currentFeedSize && !isLastLoading) {//не было получено достаточно новостей и есть куда подгружать

            // The token from before the request is kept so the loop can tell afterwards whether
            // the request moved the paging on.
            String pageToken = feedDataHolder.getPageToken();
            final VKRequest request = new VKRequest("newsfeed.get", VKParameters.from("filters", "post,photo,photo_tag",
                    "fields", "has_photo,photo_100,video_files", "count", REQUEST_FEED_COUNT, "photo_sizes", 1));
            // An empty token means the first page, so start_from is left out and VK returns the
            // newest posts.
            if (!feedDataHolder.getPageToken().isEmpty()) {
                request.addExtraParameters(VKParameters.from("start_from", feedDataHolder.getPageToken()));
            }

            // The listener's onComplete runs only for a successful response, so a failed request
            // parses nothing and leaves the token unchanged.
            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    JSONObject jsonObject = response.json;
                    if (jsonObject != null) {
                        parseGetFeedResponse(jsonObject, feedItems, feedDataHolder, videoIds);
                    }
                }
            });

            // parseGetFeedResponse sets the token to "" when next_from is missing, and that ends
            // the loop; so does a failed request, which leaves the token as it was.
            if (feedDataHolder.getPageToken().isEmpty() || feedDataHolder.getPageToken().equals(pageToken)) {
                isLastLoading = true;
            }
        }

        // Player URLs are filled in before the items reach the holder, so the holder only receives
        // items whose URL lookup has already been tried.
        if (videoIds.length() > 0) initFeedVideo(videoIds, feedItems);

        if (feedItems.size() > 0) feedDataHolder.getNewFeedItems().addAll(feedItems);

    }

    /**
     * Turns one newsfeed.get response into FeedItems added to feedItems, and moves the holder's
     * page token on. The outer try covers a response missing items, profiles or groups, which
     * yields no items. The inner try is per item, so one bad post is logged and skipped while the
     * rest are kept. The token is updated whenever the "response" object itself was read, even if
     * a later step failed.
     */
    private void parseGetFeedResponse(JSONObject jsonObject, List<FeedItem> feedItems, FeedDataHolder feedDataHolder, StringBuilder videoIds) {
        JSONObject response = null;

        try {
            response = jsonObject.getJSONObject("response");
            JSONArray items = response.getJSONArray("items");
            JSONArray profiles = response.getJSONArray("profiles");
            JSONArray groups = response.getJSONArray("groups");

            for (int i = 0; i < items.length(); i++) {
                // The same 5 is passed to isIdCached below, so cached-id lookups use the same
                // value this item was built with.
                FeedItem feedItem = new FeedItem(5);

                try {
                    JSONObject itemObject = items.getJSONObject(i);
                    // VK dates are Unix seconds; multiplying by 1000 gives milliseconds, e.g.
                    // 1500000000 becomes 1500000000000.
                    feedItem.setDateLong(new DateTime(itemObject.optLong("date", 0) * 1000).getValue());

                    String id = itemObject.optString("post_id", "");//не будет у другого типа поста, когда делают репост photo
                    if (!id.isEmpty()) feedItem.setId(id);

                    // With the unread-only preference on, posts whose id is already cached are
                    // dropped here, before the owner lookup, so skipped posts cost no extra
                    // requests.
                    if (PreferenceManager.getInstance().isShowUnreadOnly() &&
                            CachedNewsIdsLocalDataSource.getInstance().isIdCached(5, feedItem.getId()))
                        continue;


                    // Stays 0 when source_id is missing, which gives a link of the form
                    // wall0_<id>.
                    long ownerId = 0;

                    // A positive source_id is looked up in profiles and a negative one in groups;
                    // see initUserInfo.
                    if (itemObject.has("source_id")) {

                        UserItem userItem = feedItem.getUserItem();

                        ownerId = itemObject.optLong("source_id");

                        feedItem.setUserItem(initUserInfo(userItem, profiles, groups, ownerId));
                    }

                    feedItem.setWebLink("https://vk.com/wall" + ownerId + "_" + feedItem.getId());

                    feedItem.setMessage(initMessage(itemObject.optString("text", "")));

                    // Only posts that have an attachments key can be dropped for emptiness; a post
                    // without the key is kept even with empty text.
                    if (itemObject.has("attachments")) {
                        JSONArray attachments = itemObject.getJSONArray("attachments");
                        ArrayList<AttachmentItem> attachmentItems = initAttachments(attachments, feedItem, videoIds);
                        // A link's preview photo, which parseLink put on the item, comes first.
                        attachmentItems.addAll(0, feedItem.getAttachments());

                        if (attachmentItems.isEmpty()) {
                            if (feedItem.getMessage().isEmpty()) continue;//новость не содержит вложений и текста
                        }

                        feedItem.setAttachments(attachmentItems);
                    }

                    // initParentPost throws a JSONException when the reposted owner cannot be
                    // resolved, and the inner catch then drops the whole post.
                    if (itemObject.has("copy_history")) {
                        initParentPost(itemObject, feedItem, videoIds);
                    }

                    // initPhotoTags and initPhotos replace the attachment list set above rather
                    // than add to it; when both keys are present, photos runs last and its list is
                    // kept.
                    if (itemObject.has("photo_tags")) {
                        initPhotoTags(itemObject, feedItem);
                    }

                    if (itemObject.has("photos")) {// не будет у другого типа поста, когда делают репост фото
                        initPhotos(itemObject, feedItem);
                    }

                    if (itemObject.has("comments")) {
                        feedItem.setCommentInfo(initComments(itemObject));
                    }

                    if (itemObject.has("likes")) {
                        feedItem.setLikeInfo(initLikes(itemObject));
                    }

                    if (itemObject.has("reposts")) {
                        feedItem.setShareInfo(initShares(itemObject));
                    }
                    downloadAttachments(feedItem);
                    feedItems.add(feedItem);
                } catch (JSONException e) {
                    Log.e("Vk Api Feed", "" + e);
                }

            }
        } catch (JSONException e) {
            Log.e("Vk Api Error", e.getMessage());
        }

        // Stays null when "response" could not be read, in which case the token is not touched and
        // cacheFeed sees it unchanged and stops.
        if (response != null) {
            feedDataHolder.setPageToken(response.optString("next_from", ""));
        }
    }

    /**
     * Re-reads one post with wall.getById using "<ownerId>_<postId>" and updates its counters in
     * place. The same object is emitted even if the request failed, in which case its old counters
     * remain.
     */
    public Observable<FeedItem> updateFeed(FeedItem feedItem) {
        return Observable.create(emitter -> {
            VKRequest request = new VKRequest("wall.getById", VKParameters.from("posts",
                    feedItem.getUserItem().getUserId() + "_" + feedItem.getId()));
            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    JSONObject jsonObject = response.json;
                    if (jsonObject != null) {
                        parseUpdatedFeedResponse(feedItem, jsonObject);
                    }
                }
            });
            emitter.onNext(feedItem);
            emitter.onComplete();
        });
    }

    /**
     * Only the first element of the response array is read. A counter missing from it keeps its
     * old value, and an empty array or a missing "response" key is logged without changing the
     * item.
     */
    final void parseUpdatedFeedResponse(FeedItem feedItem, JSONObject jsonObject) {
        try {
            JSONObject itemObject = jsonObject.getJSONArray("response").getJSONObject(0);

            if (itemObject.has("comments")) {
                feedItem.setCommentInfo(initComments(itemObject));
            }

            if (itemObject.has("likes")) {
                feedItem.setLikeInfo(initLikes(itemObject));
            }

            if (itemObject.has("reposts")) {
                feedItem.setShareInfo(initShares(itemObject));
            }

        } catch (JSONException e) {
            Log.i("Vk Api Error", e.getMessage());
        }
    }

    /**
     * Replaces a leading mention tag with its display text. Example: "[id1|Ann] hi" takes tmpText
     * "[id1|Ann]", leaves " hi", splits the tag on "|" into "[id1" and "Ann]", and returns "Ann
     * hi". String.replace removes every occurrence of the tag, not only the first. Text with no
     * "]" gives an empty tag, and the text comes back unchanged.
     */
    private String initMessage(String text) {
        if (text.startsWith("[")) {
            String tmpText = text.substring(0, text.indexOf("]") + 1);
            text = text.replace(tmpText, "");
            String[] ids = tmpText.split("\\|");

            if (ids.length > 1) {
                tmpText = ids[1].replace("]", "");
                text = new StringBuilder(text).insert(0, tmpText).toString();
            }
        }
        return text;
    }

    /**
     * Linear scan by id; returns null when no profile matches.
     */
    private JSONObject getUserObject(JSONArray array, long id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optLong("id") == id) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Groups are listed with positive ids while group owner ids are negative, so the absolute
     * value is compared; owner -123 matches the group with id 123. Returns null when none matches.
     */
    private JSONObject getGroupObject(JSONArray array, long id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optLong("id") == Math.abs(id)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Falls back to the "uid" key when "id" is absent. has_photo defaults to true, so the avatar
     * URL is read unless the flag is explicitly false. A missing name part leaves a stray space in
     * the joined name.
     */
    private UserItem initUser(UserItem userItem, JSONObject itemObject) {
        String id = itemObject.optString("id", "");

        if (id.isEmpty()) id = itemObject.optString("uid", "");

        userItem.setUserId(id);
        userItem.setName(itemObject.optString("first_name", "") + " " + itemObject.optString("last_name", ""));
        userItem.setHasAvatar(itemObject.optBoolean("has_photo", true));

        if (userItem.isHasAvatar()) userItem.setAvatarUrl(itemObject.optString("photo_100", ""));

        return userItem;
    }

    /**
     * The id gets a "-" prefix so a group reads like a negative owner id, the form used in wall
     * links and owner_id parameters. With no id, the item's previous user id is kept.
     */
    private UserItem initGroup(UserItem userItem, JSONObject itemObject) {
        String id = itemObject.optString("id", "");

        if (!id.isEmpty()) userItem.setUserId("-" + id);

        userItem.setName(itemObject.optString("name", ""));
        userItem.setHasAvatar(itemObject.optBoolean("has_photo", true));

        if (userItem.isHasAvatar()) userItem.setAvatarUrl(itemObject.optString("photo_100", ""));

        return userItem;
    }

    /**
     * Resolves the owner from the response's own arrays when possible. A user missing from
     * profiles costs a separate blocking users.get call. A group missing from groups, and owner 0,
     * which goes to the group branch, return the passed item unchanged.
     */
    private UserItem initUserInfo(UserItem userItem, JSONArray profiles, JSONArray groups, long ownerId) throws JSONException {

        JSONObject itemObject = null;

        if (ownerId > 0) {
            itemObject = getUserObject(profiles, ownerId);
        } else {
            itemObject = getGroupObject(groups, ownerId);
        }
        if (itemObject != null) {
            if (ownerId > 0) {
                userItem = initUser(userItem, itemObject);
            } else {
                userItem = initGroup(userItem, itemObject);
            }
        } else {
            if (ownerId > 0) userItem = getUserItem(String.valueOf(ownerId));
        }
        return userItem;
    }

    /**
     * Type 0 marks a photo; the image URL and size come from getPreviewInfo, and the caption comes
     * from "text".
     */
    private AttachmentItem parsePhoto(JSONObject itemObject, String[] vkPhotoSizes, String[] otherPhotoSizes) throws JSONException {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(0);
        getPreviewInfo(attachmentItem, itemObject, vkPhotoSizes, otherPhotoSizes);
        attachmentItem.setTitle(itemObject.optString("text", ""));
        return attachmentItem;
    }

    /**
     * Type 1 marks a video. A duration of 0 marks a stream. The preview size is fixed at 640x480
     * or 320x240 from the key used, not read from the JSON. When no player URL is present,
     * "<owner>_<id>_<access_key>," is appended to videoIds, e.g. "-1_456_abc,", and a missing
     * access_key leaves "-1_456_,". The trailing comma separates the entries in the single
     * video.get request.
     */
    private AttachmentItem parseVideo(JSONObject itemObject, StringBuilder videoIds) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(1);
        attachmentItem.setContentType(2);
        attachmentItem.setId(itemObject.optString("id", ""));
        attachmentItem.setTitle(itemObject.optString("title", ""));
        attachmentItem.setDescription(itemObject.optString("description", ""));

        long duration = itemObject.optLong("duration", 0);
        attachmentItem.setVideoLength(duration);
        if (attachmentItem.getVideoLength() == 0) attachmentItem.setStream(true);//трансляция

        String photoUrl = itemObject.optString("photo_640", "");

        if (!photoUrl.isEmpty()) {
            attachmentItem.setImageUrl(photoUrl);
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(640, 480));
        } else {
            attachmentItem.setImageUrl(itemObject.optString("photo_320", ""));
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(320, 240));
        }

        int viewsCount = itemObject.optInt("views", 0);
        attachmentItem.setViewsCount(viewsCount);

        String videoUrl = itemObject.optString("player", "");
        attachmentItem.setVideoUrl(videoUrl);

        if (attachmentItem.getVideoUrl().isEmpty()) {
            videoIds.append(itemObject.optString("owner_id") + "_" + attachmentItem.getId() + "_" + itemObject.optString("access_key") + ",");
        }
        return attachmentItem;
    }

    /**
     * Builds the link card from url, title, description and caption. Its preview photo goes into
     * the list passed as attachmentItems, not into the returned LinkItem.
     */
    private LinkItem parseLink(JSONObject itemObject, ArrayList<AttachmentItem> attachmentItems) throws JSONException {
        LinkItem linkItem = new LinkItem();
        linkItem.setLink(itemObject.optString("url", ""));
        linkItem.setName(itemObject.optString("title", ""));
        linkItem.setDescription(itemObject.optString("description", ""));
        linkItem.setCaption(itemObject.optString("caption", ""));

        if (itemObject.has("photo")) {
            // These names are passed as preferred "sizes" types with no flat-key fallback. The
            // preview photo is appended to the list given, here the feed item's current attachment
            // list, not the list being built in initAttachments; parseGetFeedResponse puts a
            // post's own preview at the front of the built list.
            String[] otherPhotoSizes = new String[]{"m", "o", "p", "q", "r"};
            attachmentItems.add(parsePhoto(itemObject.getJSONObject("photo"), otherPhotoSizes, null));
        }
        return linkItem;
    }

    /**
     * The page body is taken from "source", falling back to "html", and stored as the description;
     * view_url becomes the link.
     */
    private LinkItem parsePage(JSONObject itemObject) {
        LinkItem linkItem = new LinkItem();
        linkItem.setName(itemObject.optString("title", ""));
        String source = itemObject.optString("source", "");

        if (source.isEmpty()) source = itemObject.optString("html", "");

        linkItem.setDescription(source);
        linkItem.setLink(itemObject.optString("view_url", ""));
        return linkItem;
    }

    /**
     * Handles two photo formats. With a "sizes" array, the preferred types are tried in order and
     * the first type present wins, whatever its position in the array: preference x,y,m,o and
     * sizes [m,x] pick x. vkPhotoSizes null means x,y,m,o. Without "sizes", flat URL keys from
     * otherPhotoSizes are tried in order, and width and height come from the photo object. If
     * nothing matches, the item's image URL and size are left as they were.
     */
    private void getPreviewInfo(AttachmentItem attachmentItem, JSONObject itemObject, String[] vkPhotoSizes, String[] otherPhotoSizes) throws JSONException {
        String[] imageSizes = vkPhotoSizes;

        if (itemObject.has("sizes")) {
            JSONArray sizes = itemObject.getJSONArray("sizes");
            if (vkPhotoSizes == null) imageSizes = new String[]{"x", "y", "m", "o"};

            for (String photoSize : imageSizes) {
                for (int i = 0; i < sizes.length(); i++) {
                    if (sizes.getJSONObject(i).optString("type", "").equals(photoSize)) {
                        attachmentItem.setImageUrl(sizes.getJSONObject(i).optString("src", ""));
                        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(sizes.getJSONObject(i).optInt("width", 0), sizes.getJSONObject(i).optInt("height", 0)));
                        return;
                    }
                }
            }
        } else {
            String imageUrl;
            // parseLink passes null here, so a link photo without a sizes array gets no image.
            if (otherPhotoSizes != null && otherPhotoSizes.length > 0) {
                for (String otherPhotoSize : otherPhotoSizes) {
                    imageUrl = itemObject.optString(otherPhotoSize, "");
                    if (!imageUrl.isEmpty()) {
                        attachmentItem.setImageUrl(imageUrl);
                        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(itemObject.optInt("width", 0), itemObject.optInt("height", 0)));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Type 4 marks a gif. Its file URL is stored as the video URL, and its still preview is picked
     * from the "sizes" of preview.photo with the default x,y,m,o order.
     */
    private AttachmentItem parseGif(JSONObject itemObject) throws JSONException {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(4);
        attachmentItem.setId(itemObject.optString("id", ""));
        attachmentItem.setTitle(itemObject.optString("title", ""));
        attachmentItem.setVideoUrl(itemObject.optString("url", ""));

        if (itemObject.has("preview")) {
            JSONObject gifItem = itemObject.getJSONObject("preview");
            if (gifItem.has("photo")) {
                getPreviewInfo(attachmentItem, gifItem.getJSONObject("photo"), null, null);
            }
        }
        return attachmentItem;
    }

    /**
     * Converts one attachments array into AttachmentItems in array order; types not handled below
     * are ignored. Link and page attachments go onto feedItem rather than into the returned list
     * and need a non-null feedItem, so comments, which pass null, skip them. initParentPost passes
     * the reposting post, so a link inside a repost sets that post's link card.
     */
    private ArrayList<AttachmentItem> initAttachments(JSONArray attachmentsArray, FeedItem feedItem, StringBuilder videoIds) throws JSONException {
        ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();

        if (attachmentsArray != null) {
            for (int i = 0; i < attachmentsArray.length(); i++) {
                JSONObject object = attachmentsArray.getJSONObject(i);
                String type = object.optString("type");

                if (type.equals("photo") || type.equals("posted_photo")) {
                    JSONObject photoObject = object.optJSONObject("photo");
                    if (photoObject != null) {
                        // Photos without a sizes array fall back to these flat keys, smallest
                        // first.
                        String[] otherPhotoUrls = new String[]{"photo_256", "photo_352", "photo_604", "photo_807"};
                        attachmentItems.add(parsePhoto(photoObject, null, otherPhotoUrls));
                    }
                } else if (type.equals("video") && object.has("video")) {
                    attachmentItems.add(parseVideo(object.getJSONObject("video"), videoIds));
                } else if (type.equals("link") && object.has("link") && feedItem != null) {
                    feedItem.setLinkItem(parseLink(object.getJSONObject("link"), feedItem.getAttachments()));
                    feedItem.setFeedType(3);
                } else if (type.equals("sticker") && object.has("sticker")) {
                    String[] otherUrls = new String[]{"photo_256", "photo_352"};
                    attachmentItems.add(parsePhoto(object.getJSONObject("sticker"), null, otherUrls));
                } else if (type.equals("page") && object.has("page") && feedItem != null) {
                    feedItem.setLinkItem(parsePage(object.getJSONObject("page")));
                    feedItem.setFeedType(3);
                } else if (type.equals("doc") && object.has("doc")) {
                    JSONObject docObject = object.getJSONObject("doc");
                    int typeId = docObject.optInt("type", 0);
                    // Among docs, only type 3 is parsed, into a gif attachment; other doc types
                    // add nothing.
                    if (typeId == 3) {//gif
                        attachmentItems.add(parseGif(docObject));
                    }
                }
            }
        }

        return attachmentItems;
    }

    /**
     * One video.get call for every queued id, waiting up to 10 seconds. Any failure, including a
     * timeout or an error body without "response", is logged and returns null, and callers then
     * leave the player URLs empty.
     */
    private JSONArray getVideoUrls(StringBuilder videoIds) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("videos", videoIds.toString());
        params.put("access_token", VKAccessToken.currentToken().accessToken);
        params.put("v", getApiVersion());

        RequestFuture<String> future = RequestFuture.newFuture();
        MapJsonRequest request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/video.get", params,
                future, future);

        CustomApplication.getInstance().addToRequestQueue(request, "video");

        JSONObject videoResult;
        JSONArray videoArray = null;

        try {
            videoResult = new JSONObject(future.get(10, TimeUnit.SECONDS));
            videoArray = videoResult.getJSONObject("response").getJSONArray("items");

        } catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
            Log.e("VkAPi", "Video error " + e.getMessage());
        }
        return videoArray;
    }

    /**
     * Fills player URLs in each item's own attachments and in its parent post's attachments. The
     * try is per item, so a parse error on one item does not stop the rest.
     */
    private void initFeedVideo(StringBuilder videoIds, List<FeedItem> feedItems) {
        JSONArray videoArray = getVideoUrls(videoIds);

        if (videoArray != null) {
            for (int i = 0; i < feedItems.size(); i++) {
                try {
                    for (int j = 0; j < feedItems.get(i).getAttachments().size(); j++) {
                        setVideoUrl(videoArray, feedItems.get(i).getAttachments().get(j));
                    }
                    for (int j = 0; j < feedItems.get(i).getParentPostItem().getAttachments().size(); j++) {
                        setVideoUrl(videoArray, feedItems.get(i).getParentPostItem().getAttachments().get(j));
                    }
                } catch (JSONException e) {
                    Log.e("Vk Api Video", "" + e);
                }
            }
        }
    }

    /**
     * Unlike the feed version, a JSONException here is thrown to the caller, and it ends
     * loadFeedComments with onError.
     */
    private void initCommentsVideo(StringBuilder videoIds, List<CommentItem> commentItems) throws JSONException {
        JSONArray videoArray = getVideoUrls(videoIds);

        if (videoArray != null) {
            for (int i = 0; i < commentItems.size(); i++) {
                for (int j = 0; j < commentItems.get(i).getAttachmentItems().size(); j++) {
                    setVideoUrl(videoArray, commentItems.get(i).getAttachmentItems().get(j));
                }
            }
        }
    }

    /**
     * Matches by attachment id alone, and the first video with that id wins; an item with no match
     * keeps its current URL.
     */
    private void setVideoUrl(JSONArray videos, AttachmentItem videoItem) throws JSONException {
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).optString("id").equals(videoItem.getId())) {
                videoItem.setVideoUrl(videos.getJSONObject(i).optString("player", ""));
                return;
            }
        }
    }

    /**
     * Resolves one user with users.get, waiting up to 20 seconds and reading only the first
     * result. On any failure the name is set to "", which initParentPost treats as a failed
     * lookup.
     */
    private UserItem getUserItem(String userId) {
        UserItem userItem = new UserItem();

        final Map<String, String> params = new LinkedHashMap<>();
        params.put("fields", "id,first_name,last_name,photo_100,has_photo");
        params.put("user_ids", userId);
        params.put("access_token", VKAccessToken.currentToken().accessToken);
        params.put("v", getApiVersion());

        RequestFuture<String> future = RequestFuture.newFuture();
        MapJsonRequest request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/users.get", params,
                future, future);

        CustomApplication.getInstance().addToRequestQueue(request, "user");

        JSONObject userResult;

        try {
            String response = future.get(20, TimeUnit.SECONDS);
            userResult = new JSONObject(response);
            JSONArray userArray = userResult.getJSONArray("response");
            userItem = initUser(userItem, userArray.getJSONObject(0));

        } catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
            userItem.setName("");
            Log.e("Vk Api", "User error " + e.getMessage());
        }
        return userItem;
    }

    /**
     * Resolves many users in one users.get call with ids joined by ", ". Results keep the
     * response's order. A failure part way through the loop returns the users built so far, and a
     * failure before it returns an empty list.
     */
    final ArrayList<UserItem> getUserItems(ArrayList<String> userIds) {
        ArrayList<UserItem> userItems = new ArrayList<>();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("fields", "id,first_name,last_name,photo_100,has_photo");
        params.put("user_ids", TextUtils.join(", ", userIds));
        params.put("access_token", VKAccessToken.currentToken().accessToken);
        params.put("v", getApiVersion());

        RequestFuture<String> future = RequestFuture.newFuture();
        MapJsonRequest request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/users.get", params,
                future, future);

        CustomApplication.getInstance().addToRequestQueue(request, "users");

        JSONObject usersResult;

        try {
            String response = future.get(10, TimeUnit.SECONDS);
            if (response != null) {
                usersResult = new JSONObject(response);
                JSONArray usersArray = usersResult.getJSONArray("response");

                for (int i = 0; i < usersArray.length(); i++) {
                    UserItem userItem = new UserItem();
                    userItem = initUser(userItem, usersArray.getJSONObject(i));
                    userItems.add(userItem);
                }
            }

        } catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
            Log.e("Vk Api", "Users error " + e.getMessage());
        }
        return userItems;
    }

    /**
     * groupId must be the positive id; the returned item carries the "-" prefixed id from
     * initGroup. A null response or any failure leaves the name "", the failure signal checked by
     * initParentPost.
     */
    private UserItem getGroupItem(String groupId) {
        UserItem userItem = new UserItem();

        final Map<String, String> params = new LinkedHashMap<>();
        params.put("fields", "id,name,photo_100,has_photo");
        params.put("group_id", groupId);
        params.put("access_token", VKAccessToken.currentToken().accessToken);
        params.put("v", getApiVersion());

        RequestFuture<String> future = RequestFuture.newFuture();
        MapJsonRequest request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/groups.getById", params,
                future, future);

        CustomApplication.getInstance().addToRequestQueue(request, "group");
        JSONObject userResult;

        try {
            String response = future.get(10, TimeUnit.SECONDS);

            if (response != null) {
                userResult = new JSONObject(response);
                JSONArray userArray = userResult.getJSONArray("response");

                userItem = initGroup(userItem, userArray.getJSONObject(0));
            } else {
                userItem.setName("");
            }

        } catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
            userItem.setName("");
            Log.e("Vk Api", "Group error " + e.getMessage());
        }
        return userItem;
    }

    /**
     * Builds the reposted post from the last element of copy_history. Its owner is always fetched
     * with a separate blocking users.get or groups.getById call rather than from the response
     * arrays. Owner 0 leaves userItem null, and that or an empty name throws, dropping the post.
     * Attachment video ids go into the same builder as the outer post's.
     */
    private void initParentPost(JSONObject itemObject, FeedItem feedItem, StringBuilder videoIds) throws JSONException {
        JSONArray copyHistoryArray = itemObject.getJSONArray("copy_history");

        FeedItem parentItem = new FeedItem();
        JSONObject copyItem = copyHistoryArray.getJSONObject(copyHistoryArray.length() - 1);

        UserItem userItem = null;

        long ownerId = copyItem.optLong("owner_id", 0);

        if (ownerId > 0) {
            userItem = getUserItem(String.valueOf(ownerId));

        } else if (ownerId < 0) {
            userItem = getGroupItem(String.valueOf(Math.abs(ownerId)));
        }

        if (userItem == null || userItem.getName().isEmpty()) throw new JSONException("User Item Error");

        parentItem.setUserItem(userItem);

        parentItem.setDateLong(new DateTime(copyItem.optLong("date", 0) * 1000).getValue());
        parentItem.setMessage(initMessage(copyItem.optString("text", "")));

        if (copyItem.has("attachments")) {
            JSONArray copyAttachments = copyItem.getJSONArray("attachments");
            ArrayList<AttachmentItem> parentAttachmentItems = initAttachments(copyAttachments, feedItem, videoIds);
            parentItem.setAttachments(parentAttachmentItems);
        }

        feedItem.setParentPostItem(parentItem);
    }

    /**
     * Replaces the post's attachments with one photo per tagged photo, using the default x,y,m,o
     * size preference.
     */
    private void initPhotoTags(JSONObject itemObject, FeedItem feedItem) throws JSONException {
        JSONObject photoTags = itemObject.getJSONObject("photo_tags");
        JSONArray tagsArray = photoTags.optJSONArray("items");
        ArrayList<AttachmentItem> attachments = new ArrayList<>();

        for (int i = 0; i < tagsArray.length(); i++) {
            JSONObject object = tagsArray.getJSONObject(i);
            attachments.add(parsePhoto(object, null, null));
        }

        feedItem.setAttachments(attachments);
    }

    /**
     * Replaces the post's attachments with one photo per item in "photos", using the default
     * x,y,m,o size preference.
     */
    private void initPhotos(JSONObject itemObject, FeedItem feedItem) throws JSONException {
        JSONObject photos = itemObject.getJSONObject("photos");
        JSONArray photosArray = photos.optJSONArray("items");
        ArrayList<AttachmentItem> attachments = new ArrayList<>();

        for (int i = 0; i < photosArray.length(); i++) {
            JSONObject object = photosArray.getJSONObject(i);
            attachments.add(parsePhoto(object, null, null));
        }
        feedItem.setAttachments(attachments);
    }

    /**
     * can_post must be exactly 1 to allow commenting; a missing key gives 0 and no commenting.
     */
    private CommentInfoItem initComments(JSONObject itemObject) throws JSONException {
        JSONObject object = itemObject.getJSONObject("comments");
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        commentInfoItem.setCommentsCount(object.optInt("count", 0));
        commentInfoItem.setCanComment(object.optInt("can_post", 0) == 1);
        return commentInfoItem;
    }

    /**
     * Used for both posts and comments. A user who already liked always gets canLike true, so the
     * like can be removed even when can_like says otherwise.
     */
    private LikeInfoItem initLikes(JSONObject itemObject) throws JSONException {
        LikeInfoItem likeInfoItem = new LikeInfoItem();
        JSONObject object = itemObject.getJSONObject("likes");
        likeInfoItem.setLikesCount(object.optInt("count", 0));

        likeInfoItem.setHasLiked(object.optInt("user_likes", 0) == 1);

        if (likeInfoItem.isHasLiked()) {
            likeInfoItem.setCanLike(true);
        } else {
            likeInfoItem.setCanLike(object.optInt("can_like", 0) == 1);
        }

        return likeInfoItem;
    }

    /**
     * user_reposted must be exactly 1 to count as shared by the current user.
     */
    private ShareInfoItem initShares(JSONObject itemObject) throws JSONException {
        ShareInfoItem shareInfoItem = new ShareInfoItem();
        JSONObject object = itemObject.getJSONObject("reposts");
        shareInfoItem.setSharesCount(object.optInt("count", 0));
        shareInfoItem.setHasShared(object.optInt("user_reposted", 0) == 1);
        return shareInfoItem;
    }

    //LIKES LIST
    public void initLikesPageToken() {
        likesCount = 0;
        likesOffset = 0;
        likesNew = "";

    }

    /**
     * Loads the users who liked a post, always asking for type "post". In "load new" mode no
     * offset is sent: users are added from the top until the previous first liker is reached, and
     * that first id is updated. Otherwise the page starts at likesOffset, and growth in the total
     * since the last call shifts the list, so that many already-shown entries are skipped. A
     * request that fails or a blank itemId emits an empty list.
     */
    public Observable<List<LikeItem>> loadObjectLikes(String itemId, String ownerId, int count, boolean isLoadNew) {
        return Observable.create(emitter -> {
            ArrayList<LikeItem> likeItems = new ArrayList<>();
            if (!itemId.isEmpty()) {
                VKRequest request = new VKRequest("likes.getList", VKParameters.from("fields", "has_photo,photo_100",
                        "type", "post", "owner_id", ownerId,
                        "item_id", itemId, "count", count));

                if (!isLoadNew) request.addExtraParameters(VKParameters.from("offset", likesOffset));//позиция с которой загружать лайки

                request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        if (response.json != null) {
                            ArrayList<String> userIds = new ArrayList<>();
                            JSONArray likesArray = new JSONArray();

                            int newLikesCount = 0, start = 0;
                            try {
                                likesArray = response.json.getJSONObject("response").getJSONArray("items");
                                int countResponse = (response.json.getJSONObject("response")).optInt("count");

                                // Example: 20 likes shown, so offset 20, with a stored total of
                                // 100. The total is now 103, so the old entries 17 to 19 now sit
                                // at 20 to 22. The first 3 items of this page are skipped and the
                                // offset becomes 23, keeping the next page aligned.
                                if (!isLoadNew) {
                                    if (likesCount == 0) {//при первой загрузке
                                        likesCount = countResponse;

                                    } else if (countResponse > likesCount) {//если обновились лайки
                                        newLikesCount = countResponse - likesCount;
                                        likesCount = countResponse;
                                        start = newLikesCount;
                                        likesOffset += newLikesCount;//увеличиваем смещение, чтобы учесть добавленный лайки

                                    } else start = 0;//если лайки не обновились
                                }

                            } catch (JSONException e) {
                                Log.e("Vk Api", "Likes " + e.getMessage());
                            }

                            // When the page holds nothing past the skipped entries, no users
                            // request is made.
                            if (likesArray.length() > 0 && likesArray.length() > start) {

                                for (int i = start; i < likesArray.length(); i++) {
                                    userIds.add(likesArray.optString(i));
                                }

                                ArrayList<UserItem> userItems = getUserItems(userIds);
                                String firstElement = likesNew;

                                for (int i = 0; i < userItems.size(); i++) {

                                    String userId = userItems.get(i).getUserId();

                                    if (isLoadNew) {//если загружаем новые лайки, то добавляем элементы, пока не дошли до предыдущего первого лайка
                                        if (firstElement.equals(userId)) {//пагинация до предыдущего первого лайка
                                            // Leaving onComplete stops adding; the likes gathered
                                            // so far are still emitted below.
                                            return;
                                        } else if (i == 0) {
                                            likesNew = userId;//присваиваем текущий первый лайк
                                        }
                                    }

                                    likeItems.add(new LikeItem(userItems.get(i)));
                                    // The offset counts every like handed out, in "load new" mode
                                    // as well, so later older-page requests skip the likes added
                                    // at the top.
                                    likesOffset++;
                                }
                            }
                        }
                    }
                });
            }
            emitter.onNext(likeItems);
            emitter.onComplete();
        });
    }

    // COMMENTS
    public void initCommentsPageToken() {
        newCommentsFromId = "";
        oldCommentsFromId = "";
    }

    /**
     * Loads comments through wall.getComments with extended profiles and groups. Once a newest id
     * is known, "load new" starts from it in default order. The array is walked from its end, so
     * the newest comments come first, and the anchor itself is skipped when it comes back. Other
     * calls sort descending from oldCommentsFromId, which is empty on the first call, and record
     * the last id as the next anchor. A timeout or parse error is thrown from the block and ends
     * with onError.
     */
    public Observable<List<CommentItem>> loadFeedComments(String postId, String ownerId, int count, boolean isLoadNew) {
        return Observable.create(emitter -> {
            List<CommentItem> commentItems = new ArrayList<>();

            if (!postId.isEmpty()) {
                final Map<String, String> params = new LinkedHashMap<>();
                params.put("owner_id", ownerId);
                params.put("post_id", postId);
                params.put("count", String.valueOf(count));
                params.put("extended", "1");
                params.put("need_likes", "1");
                params.put("preview_length", "0");
                params.put("photo_sizes", "1");
                params.put("access_token", VKAccessToken.currentToken().accessToken);
                params.put("v", getApiVersion());

                if (isLoadNew && !newCommentsFromId.isEmpty()) {
                    params.put("start_comment_id", newCommentsFromId);

                } else {
                    params.put("sort", "desc");
                    params.put("start_comment_id", oldCommentsFromId);
                }

                RequestFuture<String> future = RequestFuture.newFuture();
                MapJsonRequest request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/wall.getComments", params, future, future);

                CustomApplication.getInstance().addToRequestQueue(request, "comments");

                JSONObject jsonObject, responseObject;
                JSONArray itemsArray, userProfiles, groups;

                String response = future.get(20, TimeUnit.SECONDS);

                if (response != null) {
                    responseObject = new JSONObject(response);
                    jsonObject = responseObject.getJSONObject("response");
                    itemsArray = jsonObject.getJSONArray("items");
                    userProfiles = jsonObject.getJSONArray("profiles");
                    groups = jsonObject.getJSONArray("groups");

                    StringBuilder videoIds = new StringBuilder();
                    String lastNewCommentId;

                    if (isLoadNew && !newCommentsFromId.isEmpty()) {
                        lastNewCommentId = newCommentsFromId;
                        // The anchor is updated only from the last element, so when that element
                        // is the anchor itself, meaning there is nothing newer, newCommentsFromId
                        // stays the same.
                        for (int i = itemsArray.length() - 1; i >= 0; i--) {
                            JSONObject object = itemsArray.getJSONObject(i);
                            // A comment without an id reads as "/", so on a first load it is never
                            // mistaken for the empty anchor and skipped.
                            String nextCommentId = object.optString("id", "/");

                            if (lastNewCommentId.equals(nextCommentId)) continue;

                            if (i == itemsArray.length() - 1) newCommentsFromId = nextCommentId;

                            CommentItem commentItem = parseComment(object, userProfiles, groups, videoIds);

                            if (commentItem != null) commentItems.add(commentItem);
                        }
                    } else {
                        lastNewCommentId = oldCommentsFromId;
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject object = itemsArray.getJSONObject(i);
                            String nextCommentId = object.optString("id", "/");

                            if (lastNewCommentId.equals(nextCommentId)) continue;

                            if (i == itemsArray.length() - 1) oldCommentsFromId = nextCommentId;//самый последний элемент массива

                            // Only the first page sets the newest anchor, from its first, most
                            // recent item; later older pages leave it alone.
                            if (newCommentsFromId.isEmpty() && i == 0) //присваиваем first_item_id первого элемента
                                newCommentsFromId = nextCommentId;

                            CommentItem commentItem = parseComment(object, userProfiles, groups, videoIds);

                            if (commentItem != null) commentItems.add(commentItem);
                        }
                    }

                    // The player URLs for every comment on the page come from a single video.get
                    // call.
                    if (videoIds.length() > 0) initCommentsVideo(videoIds, commentItems);
                }
            }
            emitter.onNext(commentItems);
            emitter.onComplete();
        });
    }

    /**
     * Builds one comment. The date is turned into a display string by DateUtils, and the author is
     * resolved through initUserInfo. For replies, the leading mention and the replied user's first
     * name are stripped. A comment whose attachments yield nothing and which has no text returns
     * null, and the caller skips it.
     */
    private CommentItem parseComment(JSONObject object, JSONArray userProfiles, JSONArray groups, StringBuilder videoIds) throws JSONException {
        CommentItem commentItem = new CommentItem();

        String dateLong = object.optString("date", "");
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext, new DateTime(Long.valueOf(dateLong) * 1000)));

        String id = object.optString("id", "");
        if (!id.isEmpty()) commentItem.setId(id);

        long fromId = 0;

        if (object.has("from_id")) {
            fromId = object.optLong("from_id");
            UserItem fromUser = commentItem.getUserItem();
            commentItem.setUserItem(initUserInfo(fromUser, userProfiles, groups, fromId));
        }

        commentItem.setMessage(object.optString("text", ""));

        if (object.has("reply_to_user")) {
            String text = commentItem.getMessage();

            // The leading tag is cut up to the first space, or up to and including the first comma
            // when there is no space. Example: "[id5|Ann],hi" has no space, so "[id5|Ann]," is cut
            // and "hi" is left. "[id5|Ann], hi" cuts the same prefix at index 10 and leaves " hi".
            if (text.startsWith("[")) {
                int index = text.indexOf(" ");
                if (index == -1) {//сразу запятая, начало тоже лишнее
                    index = text.indexOf(",") + 1;
                    if (index == -1) index = text.length() - 1;
                }

                String textBefore = text.substring(0, index);
                text = text.replace(textBefore, "");
            }

            // The replied user is resolved like the author, possibly with a users.get call, and
            // only the first word of the name becomes the replier.
            UserItem replyUserItem = new UserItem();
            replyUserItem = initUserInfo(replyUserItem, userProfiles, groups, object.optLong("reply_to_user"));

            String[] splitName = replyUserItem.getName().split(" ");

            if (splitName.length > 0) {
                commentItem.setReplier(splitName[0]);
            } else {
                commentItem.setReplier(replyUserItem.getName());
            }

            String replierText = commentItem.getReplier() + ", ";

            // Handles the plain form too: with replier "Ann", "Ann, hi" becomes "hi".
            if (text.startsWith(replierText)) text = text.replace(replierText, "");//убираем ник ответившего в тексте

            commentItem.setMessage(text);
        }

        if (object.has("attachments")) {
            JSONArray attachments = object.getJSONArray("attachments");
            ArrayList<AttachmentItem> attachmentItems = initAttachments(attachments, null, videoIds);

            if (attachmentItems.isEmpty()) {
                if (commentItem.getMessage().isEmpty()) return null;//если нет текста и вложений
            }
            commentItem.setAttachmentItems(attachmentItems);
        }

        if (object.has("likes")) {
            LikeInfoItem likeInfoItem = initLikes(object);
            commentItem.setLikeInfoItem(likeInfoItem);
        }

        // Only comments whose author id equals the token's user id are marked removable.
        commentItem.setCanRemove(VKAccessToken.currentToken().userId.equals(commentItem.getUserItem().getUserId()));//can delete
        commentItem.setCommentInfoItem(new CommentInfoItem(true));

        return commentItem;
    }

    /**
     * Posts to wall.createComment on the post's owner wall, adding reply_to_comment when answering
     * another comment. The response body is not read. An empty status item is emitted once any
     * response arrives within 10 seconds, and a timeout or request error reaches the subscriber as
     * onError.
     */
    public Observable<CommentStatusItem> postComment(FeedItem feedItem, CommentItem nestedComment, String text) {
        return Observable.create(emitter -> {
            CommentStatusItem commentStatusItem = new CommentStatusItem();

            final Map<String, String> stringParams = new LinkedHashMap<>();
            stringParams.put("owner_id", feedItem.getUserItem().getUserId());
            stringParams.put("post_id", feedItem.getId());
            stringParams.put("message", text);
            stringParams.put("access_token", VKAccessToken.currentToken().accessToken);
            stringParams.put("v", getApiVersion());

            if (nestedComment != null) stringParams.put("reply_to_comment", nestedComment.getId());

            RequestFuture<String> future = RequestFuture.newFuture();
            MapJsonRequest request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/wall.createComment", stringParams,
                    future, future);

            CustomApplication.getInstance().addToRequestQueue(request, "comment");
            future.get(10, TimeUnit.SECONDS);

            emitter.onNext(commentStatusItem);
            emitter.onComplete();
        });
    }

    /**
     * Succeeds only when the response field is exactly 1. A VK error body has no "response", reads
     * as 0, and ends in onError, just like a null body.
     */
    public Observable<CommentStatusItem> deleteComment(String userId, String commentId) {
        return Observable.create(emitter -> {
            CommentStatusItem commentStatusItem = new CommentStatusItem();
            final Map<String, String> params = new LinkedHashMap<>();
            params.put("owner_id", userId);
            params.put("comment_id", commentId);
            params.put("access_token", VKAccessToken.currentToken().accessToken);
            params.put("v", getApiVersion());

            RequestFuture<String> future = RequestFuture.newFuture();

            MapJsonRequest request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/wall.deleteComment", params,
                    future, future);

            CustomApplication.getInstance().addToRequestQueue(request, "deleteComment");

            String response = future.get(10, TimeUnit.SECONDS);

            if (response != null) {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.optInt("response", 0) == 1) {
                    emitter.onNext(commentStatusItem);
                    emitter.onComplete();
                } else emitter.onError(new Exception());

            } else {
                emitter.onError(new Exception());
            }
        });
    }

    //SUBSCRIPTIONS
    public void initSubscriptionsPageToken() {
        subscriptionsNew = "";
        subscriptionsOffset = 0;
    }

    /**
     * Lists the current user's groups with groups.get, mapped by Gson into
     * VkSubscriptionsDataItem. The offset is sent only for older pages and is advanced by the
     * number of items returned in both modes. Any exception while parsing is logged, and an empty
     * list is emitted.
     */
    public Observable<List<SourceItem>> getSubscriptions(int count, boolean isLoadNew) {
        return Observable.create(emitter -> {
            ArrayList<SourceItem> sourceItems = new ArrayList<>();
            VKRequest request = new VKRequest("groups.get", VKParameters.from("user_id", VKAccessToken.currentToken().userId,
                    "count", count, "extended", 1, "fields", "has_photo,photo_100,is_member"));
            if (!isLoadNew) request.addExtraParameters(VKParameters.from("offset", subscriptionsOffset));

            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    if (response.json != null) {
                        try {
                            JSONObject responseObject = response.json.getJSONObject("response");

                            if (responseObject != null) {
                                Gson gson = new Gson();
                                VkSubscriptionsDataItem vkSubscriptionsDataItem =
                                        gson.fromJson(responseObject.toString(), VkSubscriptionsDataItem.class);

                                if (vkSubscriptionsDataItem.getItems() != null) {

                                    subscriptionsNew = parseSubscriptions(sourceItems, vkSubscriptionsDataItem.getItems(), isLoadNew, subscriptionsNew);
                                    subscriptionsOffset += sourceItems.size();
                                }
                            }

                        } catch (Exception e) {
                            Log.e("Subscriptions Vk", "" + e);
                        }
                    }
                }
            });
            emitter.onNext(sourceItems);
            emitter.onComplete();
        });
    }

    /**
     * Shared by subscriptions and group search; the returned id is stored by the caller as its new
     * first element. Example: stored "10" and ids [7,3,10,4] in "load new" mode set the result to
     * "7", add 7 and 3, then stop at 10. Outside "load new", all items are added and firstElement
     * is returned unchanged.
     */
    final String parseSubscriptions(List<SourceItem> sourceItems, List<VkSubscriptionItem> vkSubscriptions, boolean isLoadNew, String firstElement) {
        String newElementID = firstElement;
        for (int i = 0; i < vkSubscriptions.size(); i++) {
            VkSubscriptionItem subscriptionItem = vkSubscriptions.get(i);
            String groupId = String.valueOf(subscriptionItem.getId());

            if (isLoadNew) {//если загружаем новые подписки, то добавляем элементы, пока не дошли до предыдущей первой новости
                if (firstElement.equals(groupId)) {//пагинация до предыдущей первой записи
                    break;
                } else if (i == 0) {
                    newElementID = groupId;//присваиваем текущую первую запись
                }
            }
            SourceItem sourceItem = new SourceItem(5);
            UserItem userItem = new UserItem();
            userItem.setName(subscriptionItem.getName());
            userItem.setScreenName(subscriptionItem.getScreenName());

            if (subscriptionItem.hasPhoto()) userItem.setAvatarUrl(subscriptionItem.getPhoto100());

            sourceItem.setUserItem(userItem);
            // The group id is kept positive here, the form subscribe sends as group_id.
            sourceItem.setSubscribeItem(new SubscribeItem(subscriptionItem.isMember(), String.valueOf(subscriptionItem.getId())));
            sourceItems.add(sourceItem);
        }
        return newElementID;
    }

    /**
     * Calls groups.leave for a subscribed group and groups.join otherwise, then waits with no
     * timeout. It emits Utils.isNonEmpty of the raw body, which is not parsed for a VK error; a
     * request failure ends in onError.
     */
    public Observable<Boolean> subscribe(SubscribeItem subscribeItem) {
        return Observable.create(emitter -> {
            final Map<String, String> params = new LinkedHashMap<>();
            params.put("group_id", subscribeItem.getObjectId());
            params.put("access_token", VKAccessToken.currentToken().accessToken);
            params.put("v", getApiVersion());

            RequestFuture<String> future = RequestFuture.newFuture();

            String subscribeParam;
            if (subscribeItem.isSubscribed()) {
                subscribeParam = "leave";
            } else {
                subscribeParam = "join";
            }

            MapJsonRequest request = MapJsonRequest.getRequestWithParams("https://api.vk.com/method/groups." + subscribeParam, params,
                    future, future);

            CustomApplication.getInstance().addToRequestQueue(request, "subscribe");
            emitter.onNext(Utils.isNonEmpty(future.get()));
            emitter.onComplete();
        });
    }

    //SEARCH GROUPS

    public void initSearchGroupsPage() {
        searchGroupsNew = "";
        searchGroupsOffset = 0;
    }

    /**
     * Same flow as getSubscriptions, but with groups.search for the query, and its own offset and
     * first-id fields.
     */
    public Observable<List<SourceItem>> getGroupsByQuery(boolean isLoadNew, String query, int count) {
        return Observable.create(emitter -> {
            ArrayList<SourceItem> sourceItems = new ArrayList<>();

            VKRequest request = new VKRequest("groups.search", VKParameters.from("q", query, "count", count, "fields", "has_photo,photo_100,is_member"));

            if (!isLoadNew) request.addExtraParameters(VKParameters.from("offset", searchGroupsOffset));

            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    if (response.json != null) {
                        try {
                            JSONObject responseObject = response.json.getJSONObject("response");
                            if (responseObject != null) {
                                Gson gson = new Gson();
                                VkSubscriptionsDataItem vkSubscriptionsDataItem = gson.fromJson(responseObject.toString(), VkSubscriptionsDataItem.class);

                                if (vkSubscriptionsDataItem.getItems() != null) {

                                    searchGroupsNew = parseSubscriptions(sourceItems, vkSubscriptionsDataItem.getItems(), isLoadNew, searchGroupsNew);
                                    searchGroupsOffset += sourceItems.size();
                                }
                            }

                        } catch (Exception e) {
                            Log.e("Subscriptions Vk", "" + e);
                        }

                    }
                }
            });
            emitter.onNext(sourceItems);
            emitter.onComplete();
        });

    }

    //AUTH
    public void auth(FragmentManager fragmentManager, ISocialAction iSocialAction) {
        VkAuth vkAuth = new VkAuth();
        vkAuth.setSocialAction(iSocialAction);
        if (!vkAuth.isAdded() && fragmentManager != null) {
            fragmentManager.beginTransaction().add(android.R.id.content, vkAuth).commit();
        }
    }

    //LOGOUT
    public void logout() {
        VKSdk.logout();
    }

    /**
     * Sends at least version 5.60: a missing SDK version or one at or below 5.60 gives "5.60",
     * e.g. "5.52" becomes "5.60", while "5.80" is returned as given.
     */
    public String getApiVersion() {
        String sdkVersion = VKSdk.getApiVersion();

        if (sdkVersion == null || Float.valueOf(sdkVersion) <= 5.60) {
            return "5.60";
        } else return sdkVersion;
    }

    /**
     * Pairs each like target with the string used for it by the VK API.
     */
    public enum LikeType {
        COMMENT("comment"),
        POST("post");

        private String type;

        LikeType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
