/*
 * Wraps the Feedly cloud REST API behind RxJava observables, issuing Volley requests and blocking
 * on a RequestFuture for up to 10 or 20 seconds each, so the subscribing thread waits for every
 * call. An OAuth token is read from preferences and checked before most calls. If it has expired,
 * it is refreshed and stored again. Feed pages are fetched by continuation token, turned into
 * FeedItem objects with Jsoup-cleaned HTML and a chosen image attachment, and every fetched entry
 * is then marked read on the server. Subscriptions and feed search results are fetched into
 * in-memory lists that are handed out in pages by index fields, and search results are flagged
 * against the cached subscriptions.
 */
package com.soldeno.feedster.data.remote;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.AttachmentsCacheManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.AppDatabase;
import com.soldeno.feedster.data.local.database.entities.Feedly;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.FeedlySource;
import com.soldeno.feedster.data.model.FeedlySources;
import com.soldeno.feedster.data.model.FeedlySubscription;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.Token;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.network.MapJsonRequest;
import com.soldeno.feedster.network.StringJsonRequest;
import com.soldeno.feedster.ui.screens.auth.FeedlyAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.utils.ImageUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Holds mutable state shared by all calls: the current token, the two cached source lists with
 * their paging indexes, and the outcome of the last marker request.
 */
public class FeedlyApi extends AttachmentsCacheManager {
    /**
     * Page size sent with every stream request.
     */
    private final int REQUEST_FEED_COUNT = 24;
    /**
     * The %s slot receives the site address exactly as the API returned it, scheme included, and
     * s=100 asks for a 100-pixel logo.
     */
    private final String avatarUrl = "https://logo.clearbit.com/%s?s=100";

    /**
     * Null when no token is stored. Replaced by initToken, setToken and refreshToken, and cleared
     * by the logout callbacks.
     */
    private Token token;

    /**
     * Filled by parseSubscriptions, which appends, and also read by isSubscribedToSource to flag
     * search results.
     */
    private List<SourceItem> cachedSubscriptions;
    /**
     * Count of cached subscriptions already emitted, and the start of the next page.
     */
    private int lastGotSubscriptionIndex;

    /**
     * Filled by parseSources, which appends. It is emptied only by initSearchPageToken.
     */
    private List<SourceItem> cachedSearch;
    /**
     * Count of cached search results already emitted, and the start of the next page.
     */
    private int lastGotSearchIndex;

    /**
     * Written by markPost and read by markAsUnread straight after its own markPost call.
     */
    private boolean lastMarkPostSucceeded;


    /**
     * Loads any stored token and starts both cached lists empty at index 0.
     */
    public FeedlyApi() {
        initToken();

        initSubscriptionsPageToken();
        initSearchPageToken();
    }

    /**
     * Reloads the token from preferences when the field is null, then refreshes it once start time
     * plus lifetime, both in milliseconds, is at or before now. For example, start 1,000,000 with
     * a lifetime of 3,600,000 refreshes from 4,600,000 onward.
     */
    private void checkTokenExpiration() {
        if (token == null) {
            initToken();
        }
        if (token != null && (token.getStartExpirationDate() + token.getExpirationTime()) <= Calendar.getInstance().getTimeInMillis()) {
            refreshToken();
        }
    }

    /**
     * Uses the OAuth scheme with the current access token, so the token must be non-null when this
     * runs.
     */
    private Map<String, String> initHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "OAuth " + token.getAccessToken());

        return headers;
    }

    /**
     * The holder's list is emitted after the new page is appended to it, so it also carries items
     * from earlier pages unless the holder clears them.
     */
    public Observable<List<FeedItem>> getFeed(FeedDataHolder feedDataHolder, int count) {
        return Observable.create(emitter -> {
            // Nothing is fetched unless count is positive and the last known state was
            // connected. Otherwise the items already in the holder are emitted.
            if (count > 0 && ConnectivityReceiver.IsLastStateConnected()) {
                cacheFeed(feedDataHolder, count);
            }
            emitter.onNext(feedDataHolder.getNewFeedItems());
            emitter.onComplete();
        });
    }

    /**
     * A null page token marks the end of the stream, so no request is made.
     */
    private void cacheFeed(FeedDataHolder feedDataHolder, int count) {
        if (feedDataHolder.getPageToken() == null) return;

        checkTokenExpiration();
        // An empty page token with no items loaded means a fresh load from the first page. Stored
        // ids are sent back as unread first, and this social type's cached ids with a false mark
        // are deleted.
        if (!Utils.isNonEmpty(feedDataHolder.getPageToken()) && feedDataHolder.getNewFeedItems().size() == 0) {
            markAsUnread();
            CachedNewsIdsLocalDataSource newsIdManager = CachedNewsIdsLocalDataSource.getInstance();
            newsIdManager.deleteCachedIdsByMark(feedDataHolder.getSocialType(), false);
        }

        RequestFuture<String> future = RequestFuture.newFuture();

        // Reads the user's global.all category. With page token "abc", the URL ends in
        // "&count=24&continuation=abc".
        String url = "https://cloud.feedly.com/v3/streams/contents?streamId=user/" + token.getUserId() + "/category/global.all&count=" + REQUEST_FEED_COUNT;

        if (PreferenceManager.getInstance().isShowUnreadOnly())
            url += "&unreadOnly=true";

        if (!feedDataHolder.getPageToken().isEmpty()) url += "&continuation=" + feedDataHolder.getPageToken();

        MapJsonRequest jsObjRequest =  new MapJsonRequest
                (Request.Method.GET, url, null, initHeaders(), future, future);

        CustomApplication.getInstance().addToRequestQueue(jsObjRequest, "feed");

        JSONObject response = null;
        try {
            // A missing continuation becomes an empty string here.
            response = new JSONObject(future.get(20, TimeUnit.SECONDS));
            feedDataHolder.setPageToken(response.optString("continuation", ""));
            // Both an empty value and the literal text "null" become a null page token, which
            // stops later calls at the first check in this method.
            if (feedDataHolder.getPageToken().isEmpty() || feedDataHolder.getPageToken().equals("null"))
                feedDataHolder.setPageToken(null);
        } catch (InterruptedException | ExecutionException | TimeoutException | JSONException e) {
            // On any failure the response stays null and the page token keeps its old value.
            // parseFeed then adds nothing, so the next call asks for the same page.
            Log.e("Feedly Api Error", "Error " + e.getMessage());
        }

        List<String> feedlyTempIds = new ArrayList<>();

        try {
            // Errors are only logged. Entries added before the failing one stay in the list, and
            // their ids are still sent below.
            parseFeed(response, feedDataHolder.getNewFeedItems(), feedlyTempIds);
        } catch (RuntimeException | JSONException e) {
            Log.e("Feedly API", e.getMessage());
        }

        // Every fetched entry with an id is marked read on the server and recorded locally under
        // type 3.
        markPost(feedlyTempIds, true);
    }

    /**
     * Sends keepUnread for the ids stored with a true flag. Those rows are deleted only when the
     * request succeeds, so a failed attempt is retried on the next first-page load.
     */
    private void markAsUnread() {
        List<Feedly> feedlyIds = CachedNewsIdsLocalDataSource.getInstance().getFeedlyIds(true);
        List<String> readyUnreadIds = new ArrayList<>();

        for (Feedly id : feedlyIds) {
            readyUnreadIds.add(id.getId());
        }

        if (!readyUnreadIds.isEmpty()) {
            markPost(readyUnreadIds, false);

            if (lastMarkPostSucceeded)
                AppDatabase.getDatabase(CustomApplication.applicationContext).getFeedlyDao().deleteIds(true);
        }
    }

    /**
     * Builds the marker JSON by hand. For ids a and b with markAsRead, the body is
     * {"action":"markAsRead","type":"entries","entryIds":["a","b"]}.
     */
    private void markPost(List<String> ids, boolean markAsRead) {
        RequestFuture<String> future = RequestFuture.newFuture();

        StringBuilder entriesArr = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (markAsRead) {
                // Each id is cached locally before the request is sent, whether or not the request
                // later succeeds.
                CachedNewsIdsLocalDataSource.getInstance().addCachedId(3, id);
            }

            // Appends a comma after every id except the last.
            entriesArr.append("\"" + id + "\"" + (i == ids.size() - 1 ? "" : ","));
        }
        String action = markAsRead ? "markAsRead" : "keepUnread";
        String requestBody = "{\"action\":\"" + action + "\",\"type\":\"entries\",\"entryIds\":[" + entriesArr + "]}";

        StringJsonRequest jsObjRequest =  new StringJsonRequest
                (Request.Method.POST, "https://cloud.feedly.com/v3/markers", requestBody, initHeaders(), future, future);
        // The action name also serves as the queue tag.
        CustomApplication.getInstance().addToRequestQueue(jsObjRequest, action);

        try {
            // The call blocks for up to 10 seconds. A failure is logged and noted, and the local
            // records are kept.
            future.get(10, TimeUnit.SECONDS);
            lastMarkPostSucceeded = true;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            lastMarkPostSucceeded = false;
            Log.e("Feedly Api Error", action + " " + e);
        }
    }

    /**
     * A null response means the fetch failed, and nothing is added. A response without "items"
     * throws JSONException, which the caller catches.
     */
    private void parseFeed(JSONObject response, List<FeedItem> result, List<String> feedlyTempIds)
            throws RuntimeException, JSONException {
        if (response == null) return;

        JSONArray posts = response.getJSONArray("items");

        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);

            // Type 3 tags each item with the same social type used for the cached ids.
            FeedItem  feedItem = new FeedItem(3);

            feedItem.setId(post.optString("id", ""));
            feedItem.setWebLink(getWebLink(post));
            // Published time is in epoch milliseconds, and it is 0 when absent. DateTime wraps
            // that value and getValue returns it unchanged.
            feedItem.setDateLong(new DateTime(post.optLong("published", 0L)).getValue());
            if (post.has("origin")) {
                // The source name and logo come from the entry's origin when present.
                initUserInfo(feedItem.getUserItem(), post.getJSONObject("origin"));
            }
            initAuthor(feedItem.getUserItem(), post.optString("author", ""));
            feedItem.setTitle(post.optString("title", ""));
            // initContent also sets the item's attachments as a side effect, so it must run before
            // downloadAttachments below.
            feedItem.setShortMessage(Utils.fromHtml(initContent(post, feedItem)));
            // Keeps raw HTML and prefers content over summary, the reverse of the short message's
            // order.
            feedItem.setMessage(initUneditedMessage(post));
            feedItem.setLikeInfo(initLikes(post));
            initCategory(post, feedItem);

            // Entries without an id are still shown, but they are never marked read.
            if (!feedItem.getId().isEmpty()) feedlyTempIds.add(feedItem.getId());

            downloadAttachments(feedItem);

            result.add(feedItem);
        }
    }

    /**
     * Returns the href of the first alternate link, or an empty string when there is none.
     */
    private String getWebLink(JSONObject post) throws JSONException {
        if (post.has("alternate")) {
            JSONArray alternates = post.getJSONArray("alternate");
            if (alternates.length() > 0) {
                JSONObject alternate = alternates.getJSONObject(0);
                return alternate.optString("href", "");
            }
        }

        return "";
    }

    /**
     * Sets the name from the origin title. The avatar URL and flag are set only when htmlUrl is
     * present, and the same user object is returned.
     */
    private UserItem initUserInfo(UserItem user, JSONObject origin) throws RuntimeException {
        user.setName(origin.optString("title", ""));
        String siteUrl = origin.optString("htmlUrl", "");

        if (!siteUrl.isEmpty()) {
            user.setAvatarUrl(String.format(avatarUrl, siteUrl));
            user.setHasAvatar(true);
        }
        return user;
    }

    private void initAuthor(UserItem user, String screenName) throws RuntimeException {
        user.setScreenName(screenName);
    }

    /**
     * Prefers summary over content. Paragraph and line breaks are turned into <br>, and every tag
     * except links is stripped to text.
     */
    private String initContent(JSONObject post, FeedItem feedItem) throws JSONException {
        JSONObject major = null;

        if (post.has("summary"))
            major = post.getJSONObject("summary");
        else if (post.has("content"))
            major = post.getJSONObject("content");

        String summary = "";
        Document doc = null;
        if (major != null) {
            summary = major.optString("content", "");

            if (!summary.isEmpty()) {
                // The parsed document is kept so that initAttachments can look for an in-body
                // image.
                doc = Jsoup.parseBodyFragment(summary);
                // Inserts literal backslash-n markers rather than newlines, so they survive html()
                // serialization. The replaceAll below turns each marker into a real newline.
                doc.select("p").prepend("\\n\\n");
                doc.select("br").append("\\n");
                Whitelist whitelist = new Whitelist().addAttributes("a", "href");

                // The whitelist keeps only a tags with their href. After trimming, newlines become
                // <br>, and any run of three or more <br> collapses to one: four in a row become
                // one, while two stay two.
                summary = Jsoup.clean(doc.body().html().replaceAll("\\\\n", "\n"), "",
                        whitelist, new Document.OutputSettings().prettyPrint(false))
                        .trim().replaceAll("\n", "<br>").replaceAll("(?:\\s*<br>\\s*){2}((?:<br>\\s*)+)", "<br>");
            }
        }

        // doc is null when the body was empty, so only the visual field can supply an image then.
        feedItem.setAttachments(initAttachments(post, doc));

        return summary;
    }

    /**
     * Returns the raw HTML body, preferring content, or an empty string when neither field exists.
     */
    private String initUneditedMessage(JSONObject post) throws JSONException {
        JSONObject major = null;

        if (post.has("content"))
            major = post.getJSONObject("content");
        else if (post.has("summary"))
            major = post.getJSONObject("summary");

        return major != null ? major.optString("content", "") : "";
    }

    /**
     * Yields at most one attachment. It prefers the visual image, sized from its own width and
     * height or else probed from the URL. If probing gives no size and a document exists, the
     * first in-body image replaces the visual image, and the result may then be empty.
     */
    private ArrayList<AttachmentItem> initAttachments(JSONObject post, Document doc) throws JSONException {
        ArrayList<AttachmentItem> result = new ArrayList<>();

        if (post == null) return result;

        if (post.has("visual")) {
            JSONObject visual = post.getJSONObject("visual");
            String imageUrl = visual.optString("url", "");

            // The value "none" is treated the same as a missing URL.
            if (!imageUrl.isEmpty() && !imageUrl.equals("none")) {
                AttachmentItem attachItem = new AttachmentItem();
                attachItem.setImageUrl(imageUrl);
                int imageW = visual.optInt("width", 0);
                int imageH = visual.optInt("height", 0);

                // Both dimensions must be nonzero to be trusted. A 640 by 0 visual image falls
                // through to probing.
                if (imageW != 0 && imageH != 0) {
                    attachItem.setAttachmentSizeItem(new AttachmentSizeItem(imageW, imageH));
                } else {
                    attachItem.setAttachmentSizeItem(ImageUtils.getImageSizeFromUrl(imageUrl));
                    if (attachItem.getAttachmentSizeItem() == null)
                        attachItem.setAttachmentSizeItem(new AttachmentSizeItem(0, 0));
                    // With no document to search, the visual image is kept with the 0 by 0 size.
                    if (doc != null && (attachItem.getAttachmentSizeItem().getHeight() == 0 || attachItem.getAttachmentSizeItem().getWidth() == 0)) {
                        getImageFromDocument(result, doc);
                        return result;
                    }
                }

                result.add(attachItem);
            } else if (doc != null) {
                getImageFromDocument(result, doc);
            }
        } else if (doc != null) {
            getImageFromDocument(result, doc);
        }

        return result;
    }

    /**
     * Looks only at the first img element. Its width and height attributes give the size,
     * otherwise the size is probed from src, with 0 by 0 as the fallback.
     */
    private void getImageFromDocument(ArrayList<AttachmentItem> result, Document doc) {
        Elements img = doc.select("img");
        if (img.size() > 0) {
            String imageUrl = img.get(0).attr("src");
            if (imageUrl != null && !imageUrl.isEmpty()) {
                AttachmentItem attachItem = new AttachmentItem();
                attachItem.setImageUrl(imageUrl);
                String w = img.get(0).attr("width");
                String h = img.get(0).attr("height");
                if (w != null && h != null && !w.isEmpty() && !h.isEmpty()) {
                    // A non-numeric width or height, such as "100%", falls back to a 0 by 0 size.
                    try {
                        attachItem.setAttachmentSizeItem(new AttachmentSizeItem(Integer.valueOf(w), Integer.valueOf(h)));
                    } catch (NumberFormatException e) {
                        attachItem.setAttachmentSizeItem(new AttachmentSizeItem(0, 0));
                    }
                } else {
                    AttachmentSizeItem sizeItem = ImageUtils.getImageSizeFromUrl(imageUrl);
                    if (sizeItem == null) attachItem.setAttachmentSizeItem(new AttachmentSizeItem(0, 0));
                    else  attachItem.setAttachmentSizeItem(sizeItem);
                }

                result.add(attachItem);
            }
        }
    }

    /**
     * The entry's engagement count becomes the like count, and it is 0 when absent.
     */
    private LikeInfoItem initLikes(JSONObject post) {
        LikeInfoItem likeItem = new LikeInfoItem();

        likeItem.setLikesCount(post.optInt("engagement", 0));

        return likeItem;
    }

    /**
     * Only the first category label is used, and it goes into the item's full name.
     */
    private void initCategory(JSONObject post, FeedItem feedItem) throws JSONException {
        if (post.has("categories")) {
            JSONArray categories = post.getJSONArray("categories");
            if (categories.length() > 0) {
                JSONObject category = categories.getJSONObject(0);

                feedItem.setFullName(category.optString("label", ""));
            }
        }
    }

    /**
     * Must be called before fetching again with cache set to true, because parseSubscriptions
     * appends. Without a reset the same subscriptions would be listed twice.
     */
    public void initSubscriptionsPageToken() {
        cachedSubscriptions = new ArrayList<>();
        lastGotSubscriptionIndex = 0;
    }

    /**
     * Public calls always advance the paging index.
     */
    public Observable<List<SourceItem>> getSubscriptions(int count, boolean cache) {
        return getSubscriptions(count, cache, true);
    }

    /**
     * With cache set to true, fetches all subscriptions and appends them. Either way the next page
     * comes from the cached list. Any exception thrown inside create, such as a timeout, reaches
     * the subscriber as onError.
     */
    private Observable<List<SourceItem>> getSubscriptions(int count, boolean cache, boolean changeIndex) {
        return Observable.create(emitter -> {
            RequestFuture<String> future = RequestFuture.newFuture();
            List<SourceItem> newSubscriptions = new ArrayList<>();

            if (cache) {
                checkTokenExpiration();

                String url = "https://cloud.feedly.com/v3/subscriptions";

                MapJsonRequest jsObjRequest = new MapJsonRequest
                        (Request.Method.GET, url, null, initHeaders(), future, future);

                CustomApplication.getInstance().addToRequestQueue(jsObjRequest, "subscriptions");

                String subscriptions = future.get(20, TimeUnit.SECONDS);

                Gson gson = new Gson();

                Type listType = new TypeToken<List<FeedlySubscription>>(){}.getType();
                List<FeedlySubscription> result = gson.fromJson(subscriptions, listType);

                parseSubscriptions(cachedSubscriptions, result);
            }

            // A count of -1 returns the whole list. With changeIndex set, it also moves the index
            // by the full size.
            if (count == -1) newSubscriptions.addAll(cachedSubscriptions);
            else {
                // The last page is shortened. With 10 cached, index 8 and count 5, only 2 items
                // are returned and the index becomes 10.
                if (cachedSubscriptions.size() - lastGotSubscriptionIndex < count) {
                    newSubscriptions.addAll(cachedSubscriptions.subList(lastGotSubscriptionIndex, cachedSubscriptions.size()));
                } else {
                    newSubscriptions.addAll(cachedSubscriptions.subList(lastGotSubscriptionIndex, lastGotSubscriptionIndex + count));
                }
            }

            if (changeIndex) lastGotSubscriptionIndex += newSubscriptions.size();

            emitter.onNext(newSubscriptions);
            emitter.onComplete();
        });
    }


    /**
     * Every fetched subscription is flagged as subscribed under its own id. The website, when
     * present, supplies both the screen name and the logo URL, and the visual URL is the fallback
     * avatar.
     */
    private void parseSubscriptions(List<SourceItem> oldResult, List<FeedlySubscription> newResult) {
        for (FeedlySubscription subscription : newResult) {
            SourceItem sourceItem = new SourceItem(3);
            UserItem user = new UserItem();

            user.setName(subscription.getTitle());
            if (Utils.isNonEmpty(subscription.getWebsite())) {
                user.setScreenName(removeHttpFromUrl(subscription.getWebsite()));
                user.setAvatarUrl(String.format(avatarUrl, subscription.getWebsite()));
            } else if (Utils.isNonEmpty(subscription.getVisualUrl()))
                user.setAvatarUrl(subscription.getVisualUrl());
            sourceItem.setUserItem(user);
            sourceItem.setSubscribeItem(new SubscribeItem(true, subscription.getId()));

            oldResult.add(sourceItem);
        }
    }

    private String removeHttpFromUrl(String url) {
        if (url.startsWith("http://"))
            url = url.replace("http://", "");
        else if (url.startsWith("https://"))
            url = url.replace("https://", "");

        return url;
    }

    /**
     * Does a linear scan of the cached subscriptions. It returns false while that list is empty.
     */
    private boolean isSubscribedToSource(String objectId) {
        for (SourceItem sourceItem : cachedSubscriptions) {
            if (sourceItem.getSubscribeItem().getObjectId().equals(objectId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Toggles the state: an item already subscribed is unsubscribed, and any other item is
     * subscribed. The result is true when the server replies with a non-empty body.
     */
    public Observable<Boolean> subscribe(SubscribeItem subscribeItem) {
        return Observable.just(subscribeItem)
                .flatMap(item -> {
                    if (item.isSubscribed()) return unSubscribe(item.getObjectId());
                    else return subscribe(item.getObjectId());
                });
    }

    private Observable<Boolean> subscribe(String objectId) {
        return Observable.create(emitter -> {
            checkTokenExpiration();

            RequestFuture<String> future = RequestFuture.newFuture();

            // The body carries only the feed id.
            String requestBody = "{\"id\":\"" + objectId + "\"}";

            StringJsonRequest jsObjRequest = new StringJsonRequest
                    (Request.Method.POST, "https://cloud.feedly.com/v3/subscriptions", requestBody, initHeaders(), future, future);

            CustomApplication.getInstance().addToRequestQueue(jsObjRequest, "subscribe");

            String subscriptions = future.get(20, TimeUnit.SECONDS);

            emitter.onNext(Utils.isNonEmpty(subscriptions));
            emitter.onComplete();
        });
    }

    private Observable<Boolean> unSubscribe(String objectId) {
        return Observable.create(emitter -> {
            checkTokenExpiration();

            RequestFuture<String> future = RequestFuture.newFuture();

            // The id is URL-encoded so that characters such as slashes stay inside one path
            // segment.
            String url = "https://cloud.feedly.com/v3/subscriptions/" + URLEncoder.encode(objectId, "UTF-8");

            StringJsonRequest jsObjRequest = new StringJsonRequest
                    (Request.Method.DELETE, url, null, initHeaders(), future, future);

            CustomApplication.getInstance().addToRequestQueue(jsObjRequest, "unsubscribe");

            String subscriptions = future.get(20, TimeUnit.SECONDS);

            emitter.onNext(Utils.isNonEmpty(subscriptions));
            emitter.onComplete();
        });
    }

    /**
     * Clears the search cache and index. It must be called before a new query, because fetched
     * results are appended.
     */
    public void initSearchPageToken() {
        cachedSearch = new ArrayList<>();
        lastGotSearchIndex = 0;
    }

    /**
     * First makes sure the subscriptions are cached, so that search results can be flagged as
     * subscribed. The search then runs whichever list was returned.
     */
    public Observable<List<SourceItem>> getSourcesByQuery(boolean cache, String query, int count) {
        return Observable.just(cache)
                .flatMap(cache1 -> {
                    if (cache1 && cachedSubscriptions.isEmpty())
                        return getSubscriptions(1000, true, false);
                    return Observable.just(cachedSubscriptions);
                })
                .flatMap(sources -> {
                    return getSearchSources(cache, query, count);
                });
    }

    /**
     * Paging works as in getSubscriptions, but there is no special case for -1, and the index
     * always advances.
     */
    private Observable<List<SourceItem>> getSearchSources(boolean cache, String query, int count) {
        return Observable.create(emitter -> {
            RequestFuture<String> future = RequestFuture.newFuture();

            List<SourceItem> newSearch = new ArrayList<>();

            if (cache) {
                checkTokenExpiration();

                String encodedQuery = query != null ? URLEncoder.encode(query, "UTF-8") : query;
                // Locale.getDefault() is appended in its toString form, such as en_US.
                String url = "https://cloud.feedly.com/v3/search/feeds?query=" + encodedQuery + "&count=1000&locale=" + Locale.getDefault();

                MapJsonRequest jsObjRequest = new MapJsonRequest
                        (Request.Method.GET, url, null, initHeaders(), future, future);

                CustomApplication.getInstance().addToRequestQueue(jsObjRequest, "sources");

                String feedlyResult = future.get(20, TimeUnit.SECONDS);

                Gson gson = new Gson();

                FeedlySources result = gson.fromJson(feedlyResult, FeedlySources.class);

                parseSources(cachedSearch, result.getResults());
            }

            if (cachedSearch.size() - lastGotSearchIndex < count) {
                newSearch.addAll(cachedSearch.subList(lastGotSearchIndex, cachedSearch.size()));
            } else {
                newSearch.addAll(cachedSearch.subList(lastGotSearchIndex, lastGotSearchIndex + count));
            }

            lastGotSearchIndex += newSearch.size();

            emitter.onNext(newSearch);
            emitter.onComplete();
        });
    }

    /**
     * Each result's subscribed flag is taken from the cached subscriptions at the moment of
     * parsing.
     */
    private void parseSources(List<SourceItem> oldResult, List<FeedlySource> newResult) {

        for (FeedlySource source : newResult) {
            SourceItem sourceItem = new SourceItem(3);
            UserItem user = new UserItem();

            user.setName(source.getTitle());
            if (Utils.isNonEmpty(source.getWebsite())) {
                user.setScreenName(removeHttpFromUrl(source.getWebsite()));
                user.setAvatarUrl(String.format(avatarUrl, source.getWebsite()));
            } else if (Utils.isNonEmpty(source.getVisualUrl()))
                user.setAvatarUrl(source.getVisualUrl());

            sourceItem.setUserItem(user);
            sourceItem.setSubscribeItem(new SubscribeItem(isSubscribedToSource(source.getId()), source.getId()));

            oldResult.add(sourceItem);
        }
    }

    /**
     * Shows the sign-in fragment over the activity's content view and passes the socialAction
     * along. Nothing is added when fragmentManager is null.
     */
    public void auth(FragmentManager fragmentManager, ISocialAction socialAction) {
        FeedlyAuth feedlyAuth = new FeedlyAuth();
        feedlyAuth.setSocialAction(socialAction);
        if (!feedlyAuth.isAdded() && fragmentManager != null) {
            fragmentManager.beginTransaction().add(android.R.id.content, feedlyAuth).commit();
        }
    }

    /**
     * An empty stored string means no token is held.
     */
    public void initToken() {
        String tempToken = SocialsPreferenceManager.getInstance().getFeedlyToken();
        if (!tempToken.isEmpty()) {
            token = new Gson().fromJson(tempToken, Token.class);
        } else {
            token = null;
        }
    }

    /**
     * Only sets the field; the token is not written to preferences here.
     */
    public void setToken(Token token) {
        this.token = token;
    }

    /**
     * Exchanges the refresh token for a new access token and stores the result as JSON. On failure
     * only a log entry is written and the old token stays, so the next check tries again.
     */
    public void refreshToken() {
        if (token != null) {
            // The new token's lifetime is counted from one day back
            Calendar calendar = Calendar.getInstance();
            // With an example lifetime of 604800 seconds, a token refreshed now is treated as
            // expired six days from now.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);

            try {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("refresh_token", token.getRefreshToken());
                params.put("client_id", "YOUR_FEEDLY_CLIENT_ID");
                params.put("client_secret", "YOUR_FEEDLY_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");

                RequestFuture<String> future = RequestFuture.newFuture();

                MapJsonRequest jsObjRequest =  new MapJsonRequest
                        (Request.Method.POST, "https://cloud.feedly.com/v3/auth/token", params, null, future, future);

                CustomApplication.getInstance().addToRequestQueue(jsObjRequest, "auth");

                try {
                    JSONObject response = new JSONObject(future.get(20, TimeUnit.SECONDS));

                    Gson gson = new Gson();
                    String oldRefreshToken = token.getRefreshToken();
                    token = gson.fromJson(response.toString(), Token.class);
                    // The response gives the lifetime in seconds, and it is stored in
                    // milliseconds.
                    token.setExpirationTime(token.getExpirationTime() * 1000L);
                    token.setStartExpirationDate(calendar.getTimeInMillis());
                    // The previous refresh token is written back over whatever the parsed response
                    // left in that field.
                    token.setRefreshToken(oldRefreshToken);

                    SocialsPreferenceManager.getInstance().setFeedlyToken(gson.toJson(token, Token.class));
                } catch (InterruptedException | ExecutionException | TimeoutException | JSONException e) {
                    Log.e("Feedly Api Error", "Error " + e.getMessage());
                }
            } catch (RuntimeException e) {
                Log.e("Feedly Api Error", e.getMessage());
            }
        }
    }

    /**
     * Sends the revoke request asynchronously. Both the success and the error callback clear the
     * stored token and the field, so local logout happens even when revoking fails. Until a
     * callback runs, the token is still set.
     */
    public void logout() {
        if (token != null) {
            try {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("refresh_token", token.getRefreshToken());
                params.put("client_id", "YOUR_FEEDLY_CLIENT_ID");
                params.put("client_secret", "YOUR_FEEDLY_CLIENT_SECRET");
                params.put("grant_type", "revoke_token");

                MapJsonRequest jsObjRequest =  new MapJsonRequest
                        (Request.Method.POST, "https://cloud.feedly.com/v3/auth/token", params, null,
                                response -> {
                                    SocialsPreferenceManager.getInstance().setFeedlyToken("");
                                    token = null;
                                }, error -> {
                                    Log.e("Feedly Api Error", "logout " + error);
                                    SocialsPreferenceManager.getInstance().setFeedlyToken("");
                                    token = null;
                                });

                CustomApplication.getInstance().addToRequestQueue(jsObjRequest, "auth");
            } catch (RuntimeException e) {
                Log.e("Feedly Api Error", e.getMessage());
            }
        }
    }
}
