package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands for Feedly's cloud API (cloud.feedly.com, the calls of the app's FeedlyApi and FeedlyAuth)
 * and for the site logos it shows (logo.clearbit.com, answered with the avatar placeholder).
 * State comes from seed/feedly.json: the app's client id and secret (as the app's code names them),
 * the signed-in user, the feeds the server knows, the user's subscriptions and the feeds' entries.
 * The sign-in page is a plain stand-in that approves the seeded user at once; tokens it issues are
 * checked on every API call. Read marks, subscriptions and searches are computed from that state.
 */
public final class FeedlyServer implements HttpHandler {

    /** An access token lives a week, as the app expects (it counts its lifetime from a day back). */
    private static final long EXPIRES_IN = 7 * 24 * 3600;

    private final String clientId;
    private final String clientSecret;
    private final String userId;
    /** Every feed the server knows, by its feed id. */
    private final Map<String, JsonObject> feeds = new LinkedHashMap<>();
    /** The user's subscriptions: feed id to the category label ("" without one). */
    private final Map<String, String> subscriptions = new LinkedHashMap<>();
    /** The entries of every feed, newest first. */
    private final List<JsonObject> entries = new ArrayList<>();
    private final Set<String> readIds = new HashSet<>();
    private final Set<String> codes = new HashSet<>();
    /** Access token to the refresh token it was issued for. */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, Long> accessExpirations = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();

    public FeedlyServer() {
        JsonObject seed = LocalServer.seed("feedly");
        clientId = seed.getAsJsonObject("client").get("id").getAsString();
        clientSecret = seed.getAsJsonObject("client").get("secret").getAsString();
        userId = seed.getAsJsonObject("user").get("id").getAsString();
        for (JsonElement feed : seed.getAsJsonArray("feeds")) {
            feeds.put(feed.getAsJsonObject().get("id").getAsString(), feed.getAsJsonObject());
        }
        for (JsonElement subscription : seed.getAsJsonArray("subscriptions")) {
            JsonObject item = subscription.getAsJsonObject();
            subscriptions.put(item.get("feedId").getAsString(), item.get("category").getAsString());
        }
        // The seed gives each entry's age in minutes; it is published that long before the start
        long now = System.currentTimeMillis();
        for (JsonElement entry : seed.getAsJsonArray("entries")) {
            JsonObject item = entry.getAsJsonObject();
            item.addProperty("published", now - item.get("age").getAsLong() * 60_000L);
            entries.add(item);
        }
        entries.sort((a, b) -> Long.compare(b.get("published").getAsLong(), a.get("published").getAsLong()));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (LocalServer.host(exchange).equals("logo.clearbit.com")) {
            logo(exchange);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> params = LocalServer.params(exchange);
        if (path.equals("/v3/auth/auth")) {
            authorize(exchange, params);
        } else if (path.equals("/v3/auth/token") && method.equals("POST")) {
            token(exchange, params);
        } else if (!isAuthorized(exchange)) {
            error(exchange, 401, accessExpirations.containsKey(accessToken(exchange)) ? "token expired" : "not authorized");
        } else if (path.equals("/v3/streams/contents") && method.equals("GET")) {
            contents(exchange, params);
        } else if (path.equals("/v3/markers") && method.equals("POST")) {
            markers(exchange);
        } else if (path.equals("/v3/subscriptions") && method.equals("GET")) {
            LocalServer.json(exchange, 200, subscriptionsJson());
        } else if (path.equals("/v3/subscriptions") && method.equals("POST")) {
            subscribe(exchange);
        } else if (path.startsWith("/v3/subscriptions/") && method.equals("DELETE")) {
            unsubscribe(exchange, path.substring("/v3/subscriptions/".length()));
        } else if (path.equals("/v3/search/feeds") && method.equals("GET")) {
            search(exchange, params);
        } else {
            error(exchange, 404, "not found");
        }
    }

    /** The sign-in page: approves the seeded user at once and sends a code to the redirect URI. */
    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        String redirectUri = params.get("redirect_uri");
        if (!clientId.equals(params.get("client_id")) || redirectUri == null || !"code".equals(params.get("response_type"))) {
            error(exchange, 400, "invalid authorization request");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.add(code);
        LocalServer.redirect(exchange, redirectUri + "?code=" + code);
    }

    /** Exchanges a code or a refresh token for an access token, or revokes a refresh token. */
    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!clientId.equals(params.get("client_id")) || !clientSecret.equals(params.get("client_secret"))) {
            error(exchange, 401, "invalid client id or secret");
            return;
        }
        String grantType = String.valueOf(params.get("grant_type"));
        String refreshToken = params.get("refresh_token");
        JsonObject token = new JsonObject();
        token.addProperty("id", userId);
        if (grantType.equals("authorization_code") && codes.remove(params.get("code"))) {
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.add(refreshToken);
            token.addProperty("refresh_token", refreshToken);
        } else if (grantType.equals("revoke_token") && refreshTokens.remove(refreshToken)) {
            accessTokens.values().removeIf(refreshToken::equals);
            accessExpirations.keySet().retainAll(accessTokens.keySet());
            LocalServer.json(exchange, 200, new JsonObject());
            return;
        } else if (!grantType.equals("refresh_token") || !refreshTokens.contains(refreshToken)) {
            error(exchange, 400, "invalid grant");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, refreshToken);
        accessExpirations.put(accessToken, System.currentTimeMillis() + EXPIRES_IN * 1000L);
        token.addProperty("access_token", accessToken);
        token.addProperty("expires_in", EXPIRES_IN);
        LocalServer.json(exchange, 200, token);
    }

    private static String accessToken(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("OAuth ") ? authorization.substring(6) : "";
    }

    private boolean isAuthorized(HttpExchange exchange) {
        Long expiration = accessExpirations.get(accessToken(exchange));
        return expiration != null && expiration > System.currentTimeMillis();
    }

    /**
     * The user's global.all category: entries of the subscribed feeds, newest first, count a page.
     * The continuation is the id of the entry the next page starts at.
     */
    private void contents(HttpExchange exchange, Map<String, String> params) throws IOException {
        String streamId = "user/" + userId + "/category/global.all";
        if (!streamId.equals(params.get("streamId"))) {
            error(exchange, 404, "stream not found");
            return;
        }
        int count = count(params);
        String continuation = params.get("continuation");
        int start = 0;
        while (continuation != null && start < entries.size() && !entries.get(start).get("id").getAsString().equals(continuation)) start++;
        if (count < 1 || start == entries.size()) {
            error(exchange, 400, count < 1 ? "invalid count" : "invalid continuation");
            return;
        }
        boolean unreadOnly = "true".equals(params.get("unreadOnly"));
        JsonArray items = new JsonArray();
        JsonObject stream = new JsonObject();
        for (JsonObject entry : entries.subList(start, entries.size())) {
            String id = entry.get("id").getAsString();
            if (!subscriptions.containsKey(entry.get("feed").getAsString()) || unreadOnly && readIds.contains(id)) continue;
            if (items.size() == count) {
                stream.addProperty("continuation", id);
                break;
            }
            items.add(item(entry));
        }
        stream.add("items", items);
        LocalServer.json(exchange, 200, stream);
    }

    /** An entry as the stream answers it, with its feed as origin and the user's category. */
    private JsonObject item(JsonObject entry) {
        JsonObject feed = feeds.get(entry.get("feed").getAsString());
        JsonObject item = new JsonObject();
        for (String field : new String[]{"id", "title", "author", "published", "engagement", "visual"}) {
            if (entry.has(field)) item.add(field, entry.get(field));
        }
        for (String field : new String[]{"summary", "content"}) {
            if (entry.has(field)) item.add(field, object("content", entry.get(field).getAsString()));
        }
        JsonArray alternate = new JsonArray();
        alternate.add(object("href", entry.get("href").getAsString()));
        item.add("alternate", alternate);
        JsonObject origin = object("title", feed.get("title").getAsString());
        origin.addProperty("htmlUrl", feed.get("website").getAsString());
        item.add("origin", origin);
        String category = subscriptions.get(feed.get("id").getAsString());
        if (!category.isEmpty()) {
            JsonArray categories = new JsonArray();
            categories.add(object("label", category));
            item.add("categories", categories);
        }
        return item;
    }

    /** markAsRead and keepUnread of entries change what unreadOnly streams answer. */
    private void markers(HttpExchange exchange) throws IOException {
        JsonObject marker = new JsonParser().parse(LocalServer.body(exchange)).getAsJsonObject();
        String action = marker.has("action") ? marker.get("action").getAsString() : "";
        if (!marker.has("type") || !marker.get("type").getAsString().equals("entries") || !marker.has("entryIds")
                || !action.equals("markAsRead") && !action.equals("keepUnread")) {
            error(exchange, 400, "invalid marker");
            return;
        }
        for (JsonElement id : marker.getAsJsonArray("entryIds")) {
            if (action.equals("markAsRead")) readIds.add(id.getAsString());
            else readIds.remove(id.getAsString());
        }
        LocalServer.send(exchange, 200, "application/json", "");
    }

    private JsonArray subscriptionsJson() {
        JsonArray result = new JsonArray();
        for (String feedId : subscriptions.keySet()) result.add(feedJson(feeds.get(feedId), "id"));
        return result;
    }

    /** A feed's id (under idName), title, website and visualUrl. */
    private static JsonObject feedJson(JsonObject feed, String idName) {
        JsonObject result = object(idName, feed.get("id").getAsString());
        for (String field : new String[]{"title", "website", "visualUrl"}) result.add(field, feed.get(field));
        return result;
    }

    private void subscribe(HttpExchange exchange) throws IOException {
        JsonObject subscription = new JsonParser().parse(LocalServer.body(exchange)).getAsJsonObject();
        String feedId = subscription.has("id") ? subscription.get("id").getAsString() : "";
        if (!feeds.containsKey(feedId)) {
            error(exchange, 400, "unknown feed");
            return;
        }
        subscriptions.putIfAbsent(feedId, "");
        LocalServer.json(exchange, 200, subscriptionsJson());
    }

    private void unsubscribe(HttpExchange exchange, String feedId) throws IOException {
        if (subscriptions.remove(feedId) == null) {
            error(exchange, 404, "subscription not found");
            return;
        }
        LocalServer.json(exchange, 200, subscriptionsJson());
    }

    /** Feeds whose title, website or description holds the query, count at most. */
    private void search(HttpExchange exchange, Map<String, String> params) throws IOException {
        String query = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        int count = count(params);
        if (query.isEmpty() || count < 1) {
            error(exchange, 400, query.isEmpty() ? "missing query" : "invalid count");
            return;
        }
        JsonArray results = new JsonArray();
        for (JsonObject feed : feeds.values()) {
            String text = (feed.get("title").getAsString() + " " + feed.get("website").getAsString() + " "
                    + feed.get("description").getAsString()).toLowerCase(Locale.ROOT);
            if (results.size() < count && text.contains(query)) results.add(feedJson(feed, "feedId"));
        }
        JsonObject result = object("hint", params.get("query"));
        result.add("results", results);
        LocalServer.json(exchange, 200, result);
    }

    /** A site's logo: the avatar placeholder. */
    private static void logo(HttpExchange exchange) throws IOException {
        try (InputStream in = FeedlyServer.class.getResourceAsStream("/media/avatar.png")) {
            LocalServer.send(exchange, 200, "image/png", LocalServer.read(in));
        }
    }

    /** The count parameter (20 when absent), or 0 when it is no number. */
    private static int count(Map<String, String> params) {
        try {
            return Integer.parseInt(params.getOrDefault("count", "20"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject object(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        LocalServer.json(exchange, code, error);
    }
}
