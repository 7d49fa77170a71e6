package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

/**
 * Stands for YouTube: the Data API v3 at www.googleapis.com/youtube/v3 (the calls of the app's
 * YouTubeApi through the google-api-client classes), the token answer that the phone's sign-in
 * stand-in (com.google.android.gms.auth.GoogleAuthUtil in stubs/) asks for at
 * www.googleapis.com/oauth2/v4/token, and the pages of www.youtube.com that the app reads with its
 * own patterns: the subscriptions, trending and recommended feeds (watch?v= links, a browse_ajax
 * continuation), the subscribed channels (channelId values, a continuation with its click
 * tracking params) and the embed page of a video.
 * State comes from seed/youtube.json: the signed-in user (the phone's Google account), channels,
 * the user's subscriptions, videos, the user's ratings and comment threads with replies. Only the
 * signed-in account gets a token; every API call and every signed-in page checks it.
 */
public final class YouTubeServer implements HttpHandler {

    /** Videos on a feed page and on each of its continuations. */
    private static final int FEED_PAGE = 10;
    /** Channels on the subscribed channels page and on each of its continuations. */
    private static final int CHANNELS_PAGE = 3;

    private final String account;
    private final String userChannelId;
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    /** The user's subscriptions: subscription id to channel id. */
    private final Map<String, String> subscriptions = new LinkedHashMap<>();
    /** The user's ratings of videos: like or dislike. */
    private final Map<String, String> ratings = new HashMap<>();
    /** Top-level comments, newest first; each keeps its replies, oldest first. */
    private final List<JsonObject> threads = new ArrayList<>();
    /** Issued access token to its account. */
    private final Map<String, String> tokens = new HashMap<>();

    public YouTubeServer() {
        JsonObject seed = LocalServer.seed("youtube");
        account = seed.getAsJsonObject("user").get("account").getAsString();
        userChannelId = seed.getAsJsonObject("user").get("channelId").getAsString();
        for (JsonElement channel : seed.getAsJsonArray("channels")) {
            channels.put(channel.getAsJsonObject().get("id").getAsString(), channel.getAsJsonObject());
        }
        for (JsonElement channelId : seed.getAsJsonArray("subscriptions")) {
            subscriptions.put(UUID.randomUUID().toString(), channelId.getAsString());
        }
        // The seed gives each video's and comment's age in minutes; it is published that long before the start
        for (JsonElement video : seed.getAsJsonArray("videos")) {
            videos.put(video.getAsJsonObject().get("id").getAsString(), published(video.getAsJsonObject()));
        }
        for (Map.Entry<String, JsonElement> rating : seed.getAsJsonObject("ratings").entrySet()) {
            ratings.put(rating.getKey(), rating.getValue().getAsString());
        }
        for (JsonElement comment : seed.getAsJsonArray("comments")) {
            JsonObject thread = published(comment.getAsJsonObject());
            if (!thread.has("replies")) thread.add("replies", new JsonArray());
            for (JsonElement reply : thread.getAsJsonArray("replies")) published(reply.getAsJsonObject());
            threads.add(thread);
        }
        threads.sort((a, b) -> Long.compare(b.get("published").getAsLong(), a.get("published").getAsLong()));
    }

    private static JsonObject published(JsonObject item) {
        item.addProperty("published", System.currentTimeMillis() - item.get("age").getAsLong() * 60_000L);
        return item;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> params = LocalServer.params(exchange);
        try {
            if (LocalServer.host(exchange).equals("www.youtube.com")) {
                site(exchange, path, params);
            } else if (path.equals("/oauth2/v4/token") && method.equals("POST")) {
                token(exchange, params);
            } else if (tokens.get(bearer(exchange)) == null) {
                error(exchange, 401, "authError", "Invalid Credentials");
            } else if (path.startsWith("/youtube/v3/")) {
                api(exchange, method + " " + path.substring("/youtube/v3/".length()), params);
            } else {
                error(exchange, 404, "notFound", "Not Found");
            }
        } catch (NumberFormatException e) {
            error(exchange, 400, "invalidParameter", "Invalid value: " + e.getMessage());
        }
    }

    private String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    /** The sign-in stand-in's token: given to the phone's signed-in account for a YouTube scope only. */
    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String scope = String.valueOf(params.get("scope"));
        if (!account.equals(params.get("account")) || !scope.startsWith("oauth2:") || !scope.contains("/auth/youtube")) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "No such account or scope: " + params.get("account"));
            LocalServer.json(exchange, 400, error);
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, account);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("token_type", "Bearer");
        // The real token stops working after the stated 3600 seconds; here no entry is ever
        // removed from tokens, so a token stays valid for the life of the server.
        token.addProperty("expires_in", 3600);
        LocalServer.json(exchange, 200, token);
    }

    private void api(HttpExchange exchange, String call, Map<String, String> params) throws IOException {
        switch (call) {
            case "GET videos":
                JsonArray items = new JsonArray();
                for (String id : ids(params.get("id"))) {
                    if (videos.containsKey(id)) items.add(video(videos.get(id), params.get("part")));
                }
                list(exchange, items);
                break;
            case "GET videos/getRating":
                JsonArray ratingItems = new JsonArray();
                for (String id : ids(params.get("id"))) {
                    if (!videos.containsKey(id)) continue;
                    JsonObject rating = new JsonObject();
                    rating.addProperty("videoId", id);
                    rating.addProperty("rating", ratings.getOrDefault(id, "none"));
                    ratingItems.add(rating);
                }
                list(exchange, ratingItems);
                break;
            case "POST videos/rate":
                rate(exchange, params);
                break;
            case "GET channels":
                JsonArray channelItems = new JsonArray();
                for (String id : ids(params.get("id"))) {
                    if (channels.containsKey(id)) channelItems.add(channel(id));
                }
                list(exchange, channelItems);
                break;
            case "GET subscriptions":
                subscriptions(exchange, params);
                break;
            case "POST subscriptions":
                subscribe(exchange);
                break;
            case "DELETE subscriptions":
                if (subscriptions.remove(String.valueOf(params.get("id"))) == null) {
                    error(exchange, 404, "subscriptionNotFound", "The subscription that you are trying to delete cannot be found.");
                } else {
                    LocalServer.send(exchange, 204, "application/json", "");
                }
                break;
            case "GET commentThreads":
                commentThreads(exchange, params);
                break;
            case "POST commentThreads":
            case "POST comments":
                comment(exchange, call.endsWith("Threads"));
                break;
            case "GET comments":
                JsonObject parent = thread(params.get("parentId"));
                if (parent == null) {
                    error(exchange, 404, "commentNotFound", "The comment identified by the parentId parameter could not be found.");
                    return;
                }
                JsonArray replies = new JsonArray();
                for (JsonElement reply : parent.getAsJsonArray("replies")) {
                    replies.add(comment(reply.getAsJsonObject(), parent));
                }
                // The real comments list pages its replies and can give a nextPageToken; here
                // every reply comes back in one response, oldest first, with no pageInfo.
                list(exchange, replies);
                break;
            case "GET search":
                search(exchange, params);
                break;
            default:
                error(exchange, 404, "notFound", "Not Found");
        }
    }

    private static List<String> ids(String csv) {
        return csv == null || csv.isEmpty() ? new ArrayList<>() : Arrays.stream(csv.split(",")).distinct().collect(Collectors.toList());
    }

    private static void list(HttpExchange exchange, JsonArray items) throws IOException {
        JsonObject response = new JsonObject();
        response.add("items", items);
        LocalServer.json(exchange, 200, response);
    }

    /**
     * A page of ALL by pageToken (the offset of its first item) and maxResults (5 unless given):
     * the response's items, pageInfo and, when more follow, nextPageToken.
     */
    private static JsonObject page(List<JsonObject> all, Map<String, String> params) {
        // Real page tokens are opaque strings; here the token is a decimal offset, so any token
        // this server did not issue fails Integer.parseInt and handle answers 400
        // invalidParameter. maxResults is not held to the real API's range of 0 to 50 either.
        int offset = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken")) : 0;
        int max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 5;
        JsonObject response = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + max); i++) items.add(all.get(i));
        response.add("items", items);
        if (offset + max < all.size()) response.addProperty("nextPageToken", String.valueOf(offset + max));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", all.size());
        pageInfo.addProperty("resultsPerPage", max);
        response.add("pageInfo", pageInfo);
        return response;
    }

    private JsonObject video(JsonObject seed, String part) {
        String id = seed.get("id").getAsString();
        JsonObject video = new JsonObject();
        video.addProperty("kind", "youtube#video");
        video.addProperty("id", id);
        if (part.contains("snippet")) {
            JsonObject snippet = new JsonObject();
            snippet.addProperty("publishedAt", date(seed));
            snippet.addProperty("channelId", seed.get("channelId").getAsString());
            snippet.addProperty("channelTitle", channels.get(seed.get("channelId").getAsString()).get("title").getAsString());
            snippet.addProperty("title", seed.get("title").getAsString());
            snippet.addProperty("description", seed.get("description").getAsString());
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("default", thumbnail("https://media.test/photo/" + id + "/default.jpg", 120, 90));
            thumbnails.add("high", thumbnail("https://media.test/photo/" + id + "/hqdefault.jpg", 480, 360));
            // The real snippet also carries medium and maxres thumbnails; only default, high and
            // standard are given here, all under media.test.
            thumbnails.add("standard", thumbnail("https://media.test/photo/" + id + "/sddefault.jpg", 640, 480));
            snippet.add("thumbnails", thumbnails);
            video.add("snippet", snippet);
        }
        if (part.contains("contentDetails")) {
            JsonObject contentDetails = new JsonObject();
            contentDetails.addProperty("duration", seed.get("duration").getAsString());
            video.add("contentDetails", contentDetails);
        }
        if (part.contains("statistics")) {
            String rating = ratings.getOrDefault(id, "none");
            int comments = 0;
            for (JsonObject thread : threads) {
                if (thread.get("videoId").getAsString().equals(id)) comments += 1 + thread.getAsJsonArray("replies").size();
            }
            JsonObject statistics = new JsonObject();
            statistics.addProperty("viewCount", String.valueOf(seed.get("views").getAsLong()));
            // Like and dislike counts are the seed's counts plus the user's own rating, so rating
            // a video moves one of them by exactly one; viewCount never grows, unlike the real
            // one.
            statistics.addProperty("likeCount", String.valueOf(seed.get("likes").getAsLong() + (rating.equals("like") ? 1 : 0)));
            statistics.addProperty("dislikeCount", String.valueOf(seed.get("dislikes").getAsLong() + (rating.equals("dislike") ? 1 : 0)));
            statistics.addProperty("favoriteCount", "0");
            statistics.addProperty("commentCount", String.valueOf(comments));
            video.add("statistics", statistics);
        }
        return video;
    }

    private static String date(JsonObject item) {
        return Instant.ofEpochMilli(item.get("published").getAsLong()).toString();
    }

    private static JsonObject thumbnail(String url, int width, int height) {
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", url);
        if (width > 0) {
            thumbnail.addProperty("width", width);
            thumbnail.addProperty("height", height);
        }
        return thumbnail;
    }

    private static String avatar(String channelId) {
        return "https://media.test/avatar/" + channelId + "/s88.jpg";
    }

    private JsonObject channel(String id) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", channels.get(id).get("title").getAsString());
        JsonObject thumbnails = new JsonObject();
        // Real channel resources also carry medium and high thumbnails and more snippet fields;
        // only the title and the 88 by 88 default thumbnail are given.
        thumbnails.add("default", thumbnail(avatar(id), 88, 88));
        snippet.add("thumbnails", thumbnails);
        JsonObject channel = new JsonObject();
        channel.addProperty("kind", "youtube#channel");
        channel.addProperty("id", id);
        channel.add("snippet", snippet);
        return channel;
    }

    private void rate(HttpExchange exchange, Map<String, String> params) throws IOException {
        String id = String.valueOf(params.get("id"));
        String rating = String.valueOf(params.get("rating"));
        if (!videos.containsKey(id)) {
            error(exchange, 404, "videoNotFound", "The video that you are trying to rate cannot be found.");
        } else if (!Arrays.asList("like", "dislike", "none").contains(rating)) {
            error(exchange, 400, "invalidRating", "The request contained an unexpected value for the rating parameter.");
        } else {
            if (rating.equals("none")) ratings.remove(id);
            else ratings.put(id, rating);
            LocalServer.send(exchange, 204, "application/json", "");
        }
    }

    /** The user's subscriptions (mine=true), to the channels of forChannelId when given. */
    private void subscriptions(HttpExchange exchange, Map<String, String> params) throws IOException {
        // The real list also takes channelId, id and mySubscribers filters; here only mine=true is
        // served, and any other filter gets 400.
        if (!"true".equals(params.get("mine"))) {
            error(exchange, 400, "missingRequiredParameter", "No filter selected. Expected one of: mine, channelId, id.");
            return;
        }
        List<String> channelIds = ids(params.get("forChannelId"));
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, String> subscription : subscriptions.entrySet()) {
            if (!channelIds.isEmpty() && !channelIds.contains(subscription.getValue())) continue;
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#subscription");
            item.addProperty("id", subscription.getKey());
            if (params.get("part").contains("snippet")) item.add("snippet", subscriptionSnippet(subscription.getValue()));
            found.add(item);
        }
        LocalServer.json(exchange, 200, page(found, params));
    }

    private JsonObject subscriptionSnippet(String channelId) {
        JsonObject resourceId = new JsonObject();
        resourceId.addProperty("kind", "youtube#channel");
        resourceId.addProperty("channelId", channelId);
        JsonObject snippet = channel(channelId).getAsJsonObject("snippet");
        snippet.addProperty("channelId", userChannelId);
        snippet.add("resourceId", resourceId);
        return snippet;
    }

    private void subscribe(HttpExchange exchange) throws IOException {
        JsonObject body = requestBody(exchange);
        String channelId;
        try {
            channelId = body.getAsJsonObject("snippet").getAsJsonObject("resourceId").get("channelId").getAsString();
        } catch (RuntimeException e) {
            error(exchange, 400, "subscriptionForbidden", "The request does not name the channel to subscribe to.");
            return;
        }
        if (!channels.containsKey(channelId)) {
            error(exchange, 404, "publisherNotFound", "The resource specified by the request's resourceId.channelId property cannot be found.");
        } else if (subscriptions.containsValue(channelId) || channelId.equals(userChannelId)) {
            error(exchange, 400, "subscriptionDuplicate", "The subscription that you are trying to create already exists.");
        } else {
            String id = UUID.randomUUID().toString();
            subscriptions.put(id, channelId);
            JsonObject subscription = new JsonObject();
            subscription.addProperty("kind", "youtube#subscription");
            subscription.addProperty("id", id);
            subscription.add("snippet", subscriptionSnippet(channelId));
            LocalServer.json(exchange, 200, subscription);
        }
    }

    private JsonObject requestBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        try {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return new JsonObject();
        }
    }

    private JsonObject thread(String id) {
        for (JsonObject thread : threads) {
            if (thread.get("id").getAsString().equals(id)) return thread;
        }
        return null;
    }

    private JsonObject comment(JsonObject seed, JsonObject parent) {
        String author = seed.get("author").getAsString();
        JsonObject authorChannelId = new JsonObject();
        authorChannelId.addProperty("value", author);
        JsonObject snippet = new JsonObject();
        snippet.addProperty("videoId", (parent == null ? seed : parent).get("videoId").getAsString());
        if (parent != null) snippet.addProperty("parentId", parent.get("id").getAsString());
        snippet.addProperty("authorDisplayName", channels.get(author).get("title").getAsString());
        snippet.addProperty("authorProfileImageUrl", avatar(author).replace("s88", "s28"));
        snippet.add("authorChannelId", authorChannelId);
        // The real textDisplay is HTML by default, with links and line breaks marked up; here it
        // repeats the plain text.
        snippet.addProperty("textDisplay", seed.get("text").getAsString());
        snippet.addProperty("textOriginal", seed.get("text").getAsString());
        snippet.addProperty("canRate", true);
        // The real snippet reports the viewer's own rating of the comment; this stub always says
        // none and always sets canRate, and for threads canReply, to true.
        snippet.addProperty("viewerRating", "none");
        snippet.addProperty("likeCount", seed.has("likes") ? seed.get("likes").getAsLong() : 0);
        snippet.addProperty("publishedAt", date(seed));
        snippet.addProperty("updatedAt", date(seed));
        JsonObject comment = new JsonObject();
        comment.addProperty("kind", "youtube#comment");
        comment.addProperty("id", seed.get("id").getAsString());
        comment.add("snippet", snippet);
        return comment;
    }

    private JsonObject commentThread(JsonObject seed, String part) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("videoId", seed.get("videoId").getAsString());
        snippet.add("topLevelComment", comment(seed, null));
        snippet.addProperty("canReply", true);
        snippet.addProperty("totalReplyCount", seed.getAsJsonArray("replies").size());
        snippet.addProperty("isPublic", true);
        JsonObject thread = new JsonObject();
        thread.addProperty("kind", "youtube#commentThread");
        thread.addProperty("id", seed.get("id").getAsString());
        thread.add("snippet", snippet);
        if (part.contains("replies") && seed.getAsJsonArray("replies").size() > 0) {
            JsonArray replies = new JsonArray();
            for (JsonElement reply : seed.getAsJsonArray("replies")) replies.add(comment(reply.getAsJsonObject(), seed));
            JsonObject repliesObject = new JsonObject();
            repliesObject.add("comments", replies);
            thread.add("replies", repliesObject);
        }
        return thread;
    }

    private void commentThreads(HttpExchange exchange, Map<String, String> params) throws IOException {
        String videoId = params.get("videoId");
        // The real list also accepts allThreadsRelatedToChannelId and id as filters; here only
        // videoId is served, so a request without it gets 404 videoNotFound.
        if (!videos.containsKey(videoId)) {
            error(exchange, 404, "videoNotFound", "The video identified by the videoId parameter could not be found.");
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject thread : threads) {
            if (thread.get("videoId").getAsString().equals(videoId)) found.add(commentThread(thread, params.get("part")));
        }
        if (!params.containsKey("maxResults")) params.put("maxResults", "20");
        LocalServer.json(exchange, 200, page(found, params));
    }

    /** Posts a top-level comment (a new thread on a video) or a reply to a thread, by the signed-in user. */
    private void comment(HttpExchange exchange, boolean isThread) throws IOException {
        JsonObject snippet = requestBody(exchange).getAsJsonObject("snippet");
        String videoId = isThread && snippet != null && snippet.has("videoId") ? snippet.get("videoId").getAsString() : null;
        if (isThread && snippet != null) snippet = snippet.getAsJsonObject("topLevelComment").getAsJsonObject("snippet");
        if (snippet == null || !snippet.has("textOriginal") || snippet.get("textOriginal").getAsString().trim().isEmpty()) {
            error(exchange, 400, "commentTextRequired", "The comment resource must contain a value for the snippet.textOriginal property.");
            return;
        }
        JsonObject parent = isThread ? null : thread(snippet.has("parentId") ? snippet.get("parentId").getAsString() : null);
        if (isThread ? !videos.containsKey(videoId) : parent == null) {
            error(exchange, 404, isThread ? "videoNotFound" : "parentCommentNotFound", "The comment's video or parent comment cannot be found.");
            return;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("author", userChannelId);
        comment.addProperty("text", snippet.get("textOriginal").getAsString());
        comment.addProperty("published", System.currentTimeMillis());
        if (isThread) {
            comment.addProperty("id", "Ugw" + UUID.randomUUID().toString().replace("-", ""));
            comment.addProperty("videoId", videoId);
            comment.add("replies", new JsonArray());
            threads.add(0, comment);
            LocalServer.json(exchange, 200, commentThread(comment, "snippet"));
        } else {
            comment.addProperty("id", parent.get("id").getAsString() + "." + UUID.randomUUID().toString().replace("-", ""));
            parent.getAsJsonArray("replies").add(comment);
            LocalServer.json(exchange, 200, comment(comment, parent));
        }
    }

    /** Channels whose title holds the query (type=channel only). */
    private void search(HttpExchange exchange, Map<String, String> params) throws IOException {
        // The real search also returns videos and playlists, and ranks by relevance over more than
        // the title. Here only type=channel is served, and a channel matches when its title holds
        // q as a substring, ignoring case, in seed order.
        if (!"channel".equals(params.get("type"))) {
            error(exchange, 400, "invalidSearchFilter", "The request contains an invalid combination of search filters and/or restrictions.");
            return;
        }
        String query = String.valueOf(params.getOrDefault("q", "")).toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (String id : channels.keySet()) {
            String title = channels.get(id).get("title").getAsString();
            if (!title.toLowerCase(Locale.ROOT).contains(query)) continue;
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("kind", "youtube#channel");
            resourceId.addProperty("channelId", id);
            JsonObject snippet = channel(id).getAsJsonObject("snippet");
            snippet.addProperty("channelId", id);
            snippet.addProperty("channelTitle", title);
            JsonObject result = new JsonObject();
            result.addProperty("kind", "youtube#searchResult");
            result.add("id", resourceId);
            result.add("snippet", snippet);
            found.add(result);
        }
        LocalServer.json(exchange, 200, page(found, params));
    }

    /** Google's error answer of the Data API. */
    private static void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", code == 401 ? "global" : "youtube.api");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject response = new JsonObject();
        response.add("error", error);
        LocalServer.json(exchange, code, response);
    }

    /** www.youtube.com: the feeds and channels pages with their continuations, and the embed page. */
    private void site(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.startsWith("/embed/")) {
            JsonObject video = videos.get(path.substring("/embed/".length()));
            if (video == null) LocalServer.send(exchange, 404, "text/html", "<html><body>Video unavailable</body></html>");
            else LocalServer.send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + video.get("title").getAsString()
                    + " - YouTube</title></head><body><div id=\"player\" data-video-id=\"" + video.get("id").getAsString() + "\"></div></body></html>");
            return;
        }
        String cursor = path.equals("/browse_ajax") ? String.valueOf(params.get("continuation"))
                : path.equals("/feed/trending") ? "trending.0." + params.get("gl") : path.replace("/feed/", "") + ".0";
        String[] parts = cursor.split("\\.");
        if (!parts[0].equals("trending") && tokens.get(bearer(exchange)) == null) {
            LocalServer.send(exchange, 401, "text/html", "<html><body>Sign in to YouTube</body></html>");
            return;
        }
        List<String> ids = parts.length < 2 ? null : parts[0].equals("channels") ? new ArrayList<>(new LinkedHashSet<>(subscriptions.values())) : feed(parts);
        if (ids == null) {
            LocalServer.send(exchange, 404, "text/html", "<html><body>This page isn't available.</body></html>");
            return;
        }
        int offset = Integer.parseInt(parts[1]);
        int size = parts[0].equals("channels") ? CHANNELS_PAGE : FEED_PAGE;
        List<String> shown = ids.subList(Math.min(offset, ids.size()), Math.min(offset + size, ids.size()));
        String next = offset + size < ids.size() ? parts[0] + "." + (offset + size) + (parts.length > 2 ? "." + parts[2] : "") : null;
        boolean isContinuation = path.equals("/browse_ajax");
        if (parts[0].equals("channels")) {
            // The channels page's data, as the page script's object or as the continuation's JSON
            JsonObject data = new JsonObject();
            JsonArray items = new JsonArray();
            for (String id : shown) {
                JsonObject item = new JsonObject();
                item.addProperty("channelId", id);
                item.addProperty("title", channels.get(id).get("title").getAsString());
                items.add(item);
            }
            data.add("items", items);
            if (next != null) {
                JsonObject continuation = new JsonObject();
                continuation.addProperty("continuation", next);
                continuation.addProperty("clickTrackingParams", "CBQQ" + offset);
                data.add("nextContinuationData", continuation);
            }
            LocalServer.send(exchange, 200, isContinuation ? "application/json" : "text/html; charset=utf-8",
                    isContinuation ? data.toString() : "<html><body><script>window[\"ytInitialData\"] = " + data + ";</script></body></html>");
            return;
        }
        StringBuilder content = new StringBuilder("<ul>");
        for (String id : shown) {
            content.append("<li><a href=\"/watch?v=").append(id).append("\">").append(videos.get(id).get("title").getAsString()).append("</a></li>");
        }
        content.append("</ul>");
        String more = next == null ? "" : "<button class=\"load-more-button\" data-uix-load-more-href=\"/browse_ajax?action_continuation=1&amp;continuation=" + next + "\">Load more</button>";
        if (isContinuation) {
            JsonObject data = new JsonObject();
            data.addProperty("content_html", content.toString());
            data.addProperty("load_more_widget_html", more);
            LocalServer.send(exchange, 200, "application/json", data.toString());
        } else {
            LocalServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + content + more + "</body></html>");
        }
    }

    /**
     * The video ids of a feed: subscriptions (the subscribed channels' videos, newest first),
     * recommended (the other channels' videos, newest first) or trending in the country of the
     * cursor's third part (most viewed first); null for an unknown feed.
     */
    private List<String> feed(String[] cursor) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject video : videos.values()) {
            boolean subscribed = subscriptions.containsValue(video.get("channelId").getAsString());
            switch (cursor[0]) {
                case "subscriptions":
                    if (subscribed) found.add(video);
                    break;
                case "recommended":
                    if (!subscribed) found.add(video);
                    break;
                case "trending":
                    if (cursor.length > 2 && video.getAsJsonArray("trending").contains(new JsonPrimitive(cursor[2].toUpperCase(Locale.ROOT)))) found.add(video);
                    break;
                default:
                    return null;
            }
        }
        if (cursor[0].equals("trending")) found.sort((a, b) -> Long.compare(b.get("views").getAsLong(), a.get("views").getAsLong()));
        else found.sort((a, b) -> Long.compare(b.get("published").getAsLong(), a.get("published").getAsLong()));
        return found.stream().map(video -> video.get("id").getAsString()).collect(Collectors.toList());
    }
}
