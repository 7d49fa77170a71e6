/*
 * Loads the signed-in user's Feedly stream of all categories as FeedItems, page by page, and marks
 * the loaded entries as read on the server. getFeed first takes items from BaseFeed's saved cache,
 * then has cacheFeed fetch the rest. cacheFeed and the marker and token calls block the calling
 * thread on Volley RequestFutures for up to 20 or 10 seconds. The OAuth token is read from
 * preferences, refreshed once expired and sent as an Authorization header. The continuation string
 * links one page to the next and is saved to preferences during background caching. On a fresh
 * load, ids read from the Feedly database table are first put back to unread.
 */
package com.soldeno.feedster.socials.feedly;

import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.database.AppDatabase;
import com.soldeno.feedster.database.entities.Feedly;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.network.JsonRequest;
import com.soldeno.feedster.network.JsonResponse;
import com.soldeno.feedster.socials.BaseFeed;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.socials.Token;
import com.soldeno.feedster.utils.ImageUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.api.client.util.DateTime;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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

public class FeedlyApi extends BaseFeed {
    /**
     * Null when no token is stored. checkTokenExpiration tries to reload it from preferences.
     */
    private Token token;
    private ArrayList<FeedItem> cachedFeeds;
    /**
     * "" means no page has been fetched yet, so cacheFeed first tries the saved token. A non-empty
     * value is the next page's token. Null means there are no more pages, and cacheFeed then
     * fetches nothing.
     */
    private String continuation;
    /**
     * True until the first load-new call of this instance, and passed to initSavedCache on that
     * call.
     */
    private boolean isFirstInit = true;
    /**
     * Set by every markPost call. markAsUnread reads it right after its own call.
     */
    private boolean lastMarkPostSucceeded;

    public FeedlyApi() {
        initToken();
        initFeedPageToken();
    }

    /**
     * Clears in-memory items and resets continuation to "", so the next cacheFeed adopts the saved
     * page token again.
     */
    public void initFeedPageToken() {
        cachedFeeds = new ArrayList<>();
        continuation = "";
    }

    private void checkTokenExpiration() {
        if (token == null)
            initToken();

        if (token != null) {
            // Both values are in milliseconds, because refreshToken multiplies the lifetime by
            // 1000. Example: a start of T and a 3600 s token give a refresh once the time reaches
            // T + 3,600,000.
            long expirationTime = token.getExpirationTime() + token.getStartExpirationDate();
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (expirationTime <= currentTime) {
                // If the refresh fails, the old expired token stays in place.
                refreshToken();
            }
        }
    }

    private Map<String, String> initHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Needs a non-null token.
        headers.put("Authorization", "OAuth " + token.getAccessToken());
        return headers;
    }

    /**
     * Returns cached items first and fetches only the shortfall. Example: count 20 with 8 cached
     * items requests 12 from the network.
     */
    public ArrayList<FeedItem> getFeed(int count, boolean isLoadNew, boolean isBackgroundCaching) {
        ArrayList<FeedItem> feeds = new ArrayList<>();

        if (isLoadNew) {
            // The saved cache is reloaded only on a load-new request.
            initSavedCache(cachedFeeds, 3, isBackgroundCaching, isFirstInit);
            if (isFirstInit)
                isFirstInit = false;
        }

        if (cachedFeeds.size() > 0) {
            feeds = getCachedFeeds(cachedFeeds, 3, count, isBackgroundCaching);
        }

        int neededPostsCount = count - feeds.size();
        // When offline, the result holds only cached items and can be shorter than count.
        if (neededPostsCount > 0 && ConnectivityReceiver.IsLastStateConnected()) {
            cacheFeed(feeds, neededPostsCount, isLoadNew, isBackgroundCaching);
        }

        return feeds;
    }

    private void cacheFeed(ArrayList<FeedItem> feeds, int count, boolean isLoadNew, boolean isBackgroundCaching) {
        // Adopts the saved token only while continuation is still "". Example: saved "abc" sets
        // continuation to "abc"; saved null sets it to null, which stops paging; saved "" leaves
        // it as "".
        if (continuation != null && continuation.isEmpty() && (SocialsPreferenceManager.getInstance().getFeedlyFeedToken() == null || !SocialsPreferenceManager.getInstance().getFeedlyFeedToken().isEmpty())) {
            continuation = SocialsPreferenceManager.getInstance().getFeedlyFeedToken();
        }

        if (continuation != null) {
            checkTokenExpiration();

            // Happens only on a fresh load that found nothing in the cache: entries marked earlier
            // are set back to unread, then deleteIds(false) runs on the Feedly DAO.
            if (isLoadNew && feeds.size() == 0) {
                markAsUnread();
                AppDatabase.getDatabase(CustomApplication.applicationContext).getFeedlyDao().deleteIds(false);
            }

            RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();

            // count is the shortfall computed in getFeed, not the caller's full page size.
            String feedUrl = "https://cloud.feedly.com/v3/streams/contents?streamId=user/" + token.getUserId() + "/category/global.all" + "&count=" + count;

            if (PreferenceManager.getInstance().isShowUnreadOnly())
                feedUrl += "&unreadOnly=true";

            // A load-new request always fetches from the top of the stream, and only later pages
            // send the continuation.
            if (!isLoadNew && !continuation.isEmpty())
                feedUrl += "&continuation=" + continuation;

            JsonResponse request = new JsonResponse(Request.Method.GET, feedUrl, null, initHeaders(), futureRequest, futureRequest);
            CustomApplication.getInstance().addToRequestQueue(request, "feed");

            JSONObject response = null;
            try {
                // On timeout or error, response stays null, and parseFeed then adds nothing.
                response = futureRequest.get(20, TimeUnit.SECONDS);

                // A load-new made while a continuation exists keeps the old continuation, so
                // paging goes on from where it was. Otherwise the response's value replaces it,
                // and a missing value or the text "null" becomes null, which ends paging.
                if (!(isLoadNew && !continuation.isEmpty())) {
                    continuation = response.optString("continuation", "");
                    if (continuation.isEmpty() || continuation.equals("null"))
                        continuation = null;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Log.e("Feedly Api Error", "Error " + e.getMessage());
            }

            ArrayList<String> ids = new ArrayList<>();
            try {
                // A parse failure is logged, and items parsed before it stay in feeds.
                parseFeed(response, feeds, ids);
            } catch (RuntimeException | JSONException e) {
                Log.e("Feedly API", e.getMessage());
            }

            // Runs even when ids is empty, and then posts an empty entryIds array.
            markPost(ids, true);

            if (isBackgroundCaching)
                SocialsPreferenceManager.getInstance().setFeedlyFeedToken(continuation);
        }
    }

    /**
     * Reads the ids from getIds(true) and sends them as keepUnread. The rows are deleted only when
     * that POST succeeded, so failed ids are tried again on the next fresh load.
     */
    private void markAsUnread() {
        List<Feedly> unreads = AppDatabase.getDatabase(CustomApplication.applicationContext).getFeedlyDao().getIds(true);
        List<String> ids = new ArrayList<>();
        for (Feedly unread : unreads) {
            ids.add(unread.getId());
        }

        if (!ids.isEmpty()) {
            markPost(ids, false);
            if (lastMarkPostSucceeded)
                AppDatabase.getDatabase(CustomApplication.applicationContext).getFeedlyDao().deleteIds(true);
        }
    }

    /**
     * Builds the markers JSON by hand. For markAsRead, each id is also passed to addCachedId with
     * 3.
     */
    private void markPost(List<String> listIds, boolean markAsRead) {
        RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();

        String feedUrl = "https://cloud.feedly.com/v3/markers";

        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < listIds.size(); i++) {
            String feedId = listIds.get(i);
            if (markAsRead) {
                addCachedId(3, feedId);
            }

            // Each id is quoted, with a comma after every id except the last. Example: ["a","b"]
            // gives "a","b".
            String id = "\"" + feedId + "\"" + (i == listIds.size() - 1 ? "" : ",");
            ids.append(id);
        }

        String type = markAsRead ? "markAsRead" : "keepUnread";
        // Example: markAsRead with ids a and b gives
        // {"action":"markAsRead","type":"entries","entryIds":["a","b"]}.
        String json = "{\"action\":\"" + type + "\",\"type\":\"entries\",\"entryIds\":[" + ids + "]}";

        JsonRequest request = new JsonRequest(Request.Method.POST, feedUrl, json, initHeaders(), futureRequest, futureRequest);
        CustomApplication.getInstance().addToRequestQueue(request, type);

        try {
            // Waits up to 10 seconds; the reply is ignored and failures are logged and noted.
            futureRequest.get(10, TimeUnit.SECONDS);
            lastMarkPostSucceeded = true;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            lastMarkPostSucceeded = false;
            Log.e("Feedly Api Error", type + " " + e);
        }
    }

    private void parseFeed(JSONObject feed, ArrayList<FeedItem> feedItems, ArrayList<String> ids) throws RuntimeException, JSONException {
        if (feed != null) {
            // Throws JSONException when "items" is missing; cacheFeed catches it.
            JSONArray array = feed.getJSONArray("items");

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                FeedItem feedItem = new FeedItem(3);
                // A missing id becomes "", and the entry then stays out of ids and is not marked
                // read.
                feedItem.setId(jsonObject.optString("id", ""));
                feedItem.setWebLink(getWebLink(jsonObject));
                // A missing "published" value gives a date of 0.
                feedItem.setDateLong(new DateTime(jsonObject.optLong("published", 0)).getValue());
                if (jsonObject.has("origin"))
                    initUserInfo(feedItem.getUserItem(), jsonObject.getJSONObject("origin"));
                initAuthor(feedItem.getUserItem(), jsonObject.optString("author", ""));
                feedItem.setTitle(jsonObject.optString("title", ""));

                // The short message prefers summary and also sets the attachments. The full
                // message below prefers content and keeps the raw HTML.
                String message = initContent(jsonObject, feedItem);
                feedItem.setShortMessage(Utils.fromHtml(message));
                String uneditedMessage = initUneditedMessage(jsonObject);
                feedItem.setMessage(uneditedMessage);

                feedItem.setLikeInfo(initLikes(jsonObject));

                // Sets the item's full name from the first category label.
                initCategory(jsonObject, feedItem);

                if (!feedItem.getId().isEmpty())
                    ids.add(feedItem.getId());

                downloadAttachments(feedItem);

                feedItems.add(feedItem);
            }
        }
    }

    private String getWebLink(JSONObject feed) throws JSONException {
        String webLink = "";
        // Uses the href of the first alternate link, or "" when there is none.
        if (feed.has("alternate")) {
            JSONArray array = feed.getJSONArray("alternate");
            if (array.length() > 0) {
                webLink = array.getJSONObject(0).optString("href", "");
            }
        }

        return webLink;
    }

    private UserItem initUserInfo(UserItem userItem, JSONObject origin) throws RuntimeException {
        userItem.setName(origin.optString("title", ""));

        String sourceUrl = origin.optString("htmlUrl", "");
        if (!sourceUrl.isEmpty()) {
            // The avatar is a logo URL built from the source's htmlUrl, with size 100.
            userItem.setAvatarUrl("https://logo.clearbit.com/" + sourceUrl + "?s=100");
            userItem.setHasAvatar(true);
        }
        return userItem;
    }

    private void initAuthor(UserItem userItem, String author) throws RuntimeException {
        userItem.setScreenName(author);
    }

    /**
     * Reduces the summary, or else the content, to text with line breaks and links, and sets the
     * attachments from the raw HTML first.
     */
    private String initContent(JSONObject feed, FeedItem feedItem) throws JSONException {
        JSONObject messageObject = null;
        if (feed.has("summary"))
            messageObject = feed.getJSONObject("summary");
        else if (feed.has("content"))
            messageObject = feed.getJSONObject("content");

        String message = "";
        if (messageObject != null) {
            message = messageObject.optString("content", "");
            if (!message.isEmpty()) {
                Document document = Jsoup.parseBodyFragment(message);
                ArrayList<AttachmentItem> attachmentItems = initAttachments(feed, document);
                feedItem.setAttachments(attachmentItems);
                // Adds literal backslash-n markers as text: two at the start of each paragraph and
                // one after each br. The replaceAll below turns them into real newlines.
                document.select("p").prepend("\\n\\n");
                document.select("br").append("\\n");

                Whitelist whitelist = new Whitelist().addAttributes("a", "href");

                String str = document.body().html();
                str = str.replaceAll("\\\\n", "\n");
                // With this whitelist only <a href> survives, and the text of other tags is kept.
                // Example: "<p>a</p><p>b</p>" becomes "\n\na\n\nb", which is then trimmed to
                // "a\n\nb" and ends as "a<br><br>b".
                str = Jsoup.clean(str, "", whitelist, new Document.OutputSettings().prettyPrint(false));
                str = str.trim();
                str = str.replaceAll("\n", "<br>");
                // Collapses any run of three or more <br> into one; pairs are left as they are.
                message = str.replaceAll("(?:\\s*<br>\\s*){2}((?:<br>\\s*)+)", "<br>");
            }
        }

        return message;
    }

    /**
     * Prefers content over summary, the reverse of initContent, and returns the HTML unchanged.
     */
    private String initUneditedMessage(JSONObject feed) throws JSONException {
        JSONObject messageObject = null;
        if (feed.has("content"))
            messageObject = feed.getJSONObject("content");
        else if (feed.has("summary"))
            messageObject = feed.getJSONObject("summary");

        String message = "";
        if (messageObject != null) {
            message = messageObject.optString("content", "");
        }

        return message;
    }

    /**
     * Returns at most one attachment. It uses the "visual" image with its JSON size, or else a
     * size read from its URL, and otherwise falls back to the first <img> of the content.
     */
    private ArrayList<AttachmentItem> initAttachments(JSONObject jsonFeed, Document document) throws JSONException {
        ArrayList<AttachmentItem> attachments = new ArrayList<>();
        if (jsonFeed != null) {
            if (jsonFeed.has("visual")) {
                JSONObject attachmentObject = jsonFeed.getJSONObject("visual");
                String url = attachmentObject.optString("url", "");

                // A url of "none" is handled like a missing visual.
                if (!url.isEmpty() && !url.equals("none")) {
                    AttachmentItem attachmentItem = new AttachmentItem();
                    attachmentItem.setImageUrl(url);

                    int width = attachmentObject.optInt("width", 0);
                    int height = attachmentObject.optInt("height", 0);
                    if (width != 0 && height != 0) {
                        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(width, height));
                    } else {
                        attachmentItem.setAttachmentSizeItem(ImageUtils.getImageSizeFromUrl(url));

                        // Unknown size: fall back to the first image of the content
                        if (attachmentItem.getAttachmentSizeItem() == null ||
                                attachmentItem.getAttachmentSizeItem().getHeight() == 0 ||
                                attachmentItem.getAttachmentSizeItem().getWidth() == 0) {
                            getImageFromDocument(attachments, document);
                            // Returns early, so a visual with no size is dropped and the content
                            // image, if any, is used in its place.
                            return attachments;
                        }
                    }

                    attachments.add(attachmentItem);
                } else {
                    getImageFromDocument(attachments, document);
                }
            } else {
                getImageFromDocument(attachments, document);
            }
        }

        return attachments;
    }

    /**
     * Looks only at the first <img>. An empty src adds nothing. A size missing from the attributes
     * is read from the URL, and 0x0 is used when that gives null.
     */
    private void getImageFromDocument(ArrayList<AttachmentItem> attachmentItems, Document document) {
        Elements elements = document.select("img");
        if (elements.size() > 0) {
            String imgUrl = elements.get(0).attr("src");
            if (imgUrl != null && !imgUrl.isEmpty()) {
                AttachmentItem attachmentItem = new AttachmentItem();
                attachmentItem.setImageUrl(imgUrl);

                String w = elements.get(0).attr("width");
                String h = elements.get(0).attr("height");
                // Jsoup's attr returns "" for a missing attribute, so in practice the isEmpty
                // checks decide this branch.
                if (w == null || h == null || w.isEmpty() || h.isEmpty()) {
                    AttachmentSizeItem sizeItem = ImageUtils.getImageSizeFromUrl(imgUrl);
                    if (sizeItem == null)
                        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(0, 0));
                    else
                        attachmentItem.setAttachmentSizeItem(sizeItem);
                } else {
                    try {
                        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(Integer.valueOf(w), Integer.valueOf(h)));
                    } catch (NumberFormatException e) {
                        // Non-numeric sizes such as "100%"
                        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(0, 0));
                    }
                }

                attachmentItems.add(attachmentItem);
            }
        }
    }

    private LikeInfoItem initLikes(JSONObject feed) {
        LikeInfoItem likeInfoItem = new LikeInfoItem();
        // The "engagement" count is used as the like count, and 0 when it is missing.
        likeInfoItem.setLikesCount(feed.optInt("engagement", 0));
        return likeInfoItem;
    }

    private void initCategory(JSONObject feed, FeedItem feedItem) throws JSONException {
        if (feed.has("categories")) {
            JSONArray categories = feed.getJSONArray("categories");
            if (categories.length() > 0) {
                feedItem.setFullName(categories.getJSONObject(0).optString("label", ""));
            }
        }
    }

    public void auth(FragmentManager fragmentManager, ISocialAction iSocialAction) {
        // A new FeedlyAuth fragment is added over the activity's content view, and the listener
        // set here receives its outcome.
        FeedlyAuth auth = new FeedlyAuth();
        auth.setSocialAction(iSocialAction);
        if (!auth.isAdded())
            fragmentManager.beginTransaction().add(android.R.id.content, auth).commit();
    }

    /**
     * Parses the stored JSON into a Token; an empty stored string gives null.
     */
    public void initToken() {
        String t = SocialsPreferenceManager.getInstance().getFeedlyToken();
        if (!t.isEmpty())
            token = new Gson().fromJson(t, Token.class);
        else
            token = null;
    }

    /**
     * Replaces only the in-memory token and does not write it to preferences.
     */
    public void setToken(Token token) {
        this.token = token;
    }

    /**
     * Exchanges the refresh token for a new access token and stores the result as JSON.
     */
    public void refreshToken() {
        if (token != null) {
            // The new token's expiration is counted from one day back
            Calendar calendar = Calendar.getInstance();
            // The lenient Calendar rolls day 1 back into the previous month. Example: a 604800 s
            // token starting one day back is refreshed about six days from now.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

            try {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("refresh_token", token.getRefreshToken());
                params.put("client_id", "YOUR_FEEDLY_CLIENT_ID");
                params.put("client_secret", "YOUR_FEEDLY_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");

                RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();

                JsonResponse request = new JsonResponse(Request.Method.POST, "https://cloud.feedly.com/v3/auth/token", params, null, futureRequest, futureRequest);
                CustomApplication.getInstance().addToRequestQueue(request, "auth");

                JSONObject response;
                try {
                    response = futureRequest.get(20, TimeUnit.SECONDS);

                    Gson gson = new Gson();
                    // Read before token is replaced, so the old refresh token can be put on the
                    // new token.
                    String refreshToken = token.getRefreshToken();
                    token = gson.fromJson(response.toString(), Token.class);
                    // Converts the lifetime from seconds to milliseconds, as checkTokenExpiration
                    // expects.
                    token.setExpirationTime(token.getExpirationTime() * 1000L);
                    token.setStartExpirationDate(calendar.getTimeInMillis());
                    token.setRefreshToken(refreshToken);
                    // Stored in the same JSON form that initToken reads.
                    SocialsPreferenceManager.getInstance().setFeedlyToken(gson.toJson(token, Token.class));
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    // On failure, the current token is left as it was.
                    Log.e("Feedly Api Error", "Error " + e.getMessage());
                }
            } catch (RuntimeException e) {
                Log.e("Feedly Api Error", e.getMessage());
            }
        }
    }

    /**
     * Sends a revoke_token request without waiting for the reply. The token stays usable until a
     * callback runs.
     */
    public void logout() {
        if (token != null) {
            try {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("refresh_token", token.getRefreshToken());
                params.put("client_id", "YOUR_FEEDLY_CLIENT_ID");
                params.put("client_secret", "YOUR_FEEDLY_CLIENT_SECRET");
                params.put("grant_type", "revoke_token");

                // Not awaited. The stored and in-memory tokens are cleared on success and on error.
                JsonResponse request = new JsonResponse(Request.Method.POST, "https://cloud.feedly.com/v3/auth/token", params, null, response -> {
                    SocialsPreferenceManager.getInstance().setFeedlyToken("");
                    token = null;
                }, error -> {
                    Log.e("Feedly Api Error", "logout " + error);
                    SocialsPreferenceManager.getInstance().setFeedlyToken("");
                    token = null;
                });
                CustomApplication.getInstance().addToRequestQueue(request, "auth");
            } catch (RuntimeException e) {
                Log.e("Feedly Api Error", e.getMessage());
            }
        }
    }
}
