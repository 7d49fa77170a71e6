/*
 * Answers every request from maps loaded once from the seed. handle sends it to the syndication
 * host, the sign-in or the API by host and path. Writes stay in memory for later requests, such as
 * new tweets, deletions, favorites and follows, and so do the tokens issued.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local replacement of Twitter's API v1.1 (api.twitter.com) with its OAuth 1.0a sign-in, and of the
 * syndication host that shows reply counts (cdn.syndication.twimg.com). State from seed/twitter.json:
 * the signed-in user, people, whom that user follows, and tweets (with "user_id", and
 * "retweeted_status_id" / "quoted_status_id" / "in_reply_to_status_id" naming other tweets). Every
 * API call must carry an OAuth Authorization header whose token the sign-in issued.
 */
public class TwitterServer implements HttpHandler {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final long me;
    private final Map<Long, JsonObject> users = new HashMap<>();
    /** Newest first, as every timeline lists them. */
    private final TreeMap<Long, JsonObject> tweets = new TreeMap<>(Collections.reverseOrder());
    /** Whom the signed-in user follows, the latest follow first. */
    private final List<Long> following = new ArrayList<>();
    /** Request tokens of sign-ins under way: token → {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    /** Access tokens that the sign-in issued → their user's id. */
    private final Map<String, Long> accessTokens = new HashMap<>();

    public TwitterServer() {
        JsonObject seed = LocalServer.seed("twitter");
        me = seed.get("me").getAsLong();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsLong(), user.getAsJsonObject());
        }
        for (JsonElement tweet : seed.getAsJsonArray("tweets")) {
            tweets.put(tweet.getAsJsonObject().get("id").getAsLong(), tweet.getAsJsonObject());
        }
        for (JsonElement id : seed.getAsJsonArray("following")) following.add(id.getAsLong());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        if (LocalServer.host(exchange).equals("cdn.syndication.twimg.com")) {
            replyCounts(exchange, params);
        } else if (path.startsWith("/oauth/")) {
            params.putAll(oauth(exchange));
            signIn(exchange, path, params);
        } else if (!accessTokens.containsKey(oauth(exchange).get("oauth_token"))) {
            error(exchange, 401, 89, "Invalid or expired token.");
        } else {
            api(exchange, path, params);
        }
    }

    private void api(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        boolean trimUser = "true".equals(params.get("trim_user"));
        boolean entities = !"false".equals(params.get("include_entities"));
        JsonObject tweet = stored(params.get("id"));
        switch (path) {
            case "/1.1/statuses/home_timeline.json":
                boolean excludeReplies = "true".equals(params.get("exclude_replies"));
                LocalServer.json(exchange, 200, timeline(params, trimUser, entities, stored -> {
                    long author = stored.get("user_id").getAsLong();
                    return (author == me || following.contains(author))
                            && !(excludeReplies && stored.has("in_reply_to_status_id"));
                }));
                return;
            case "/1.1/search/tweets.json":
                JsonObject search = new JsonObject();
                // Search shares the home timeline's paging, so count defaults to 20 and is capped
                // at 200, unlike Twitter's search, which defaults to 15 and caps at 100.
                search.add("statuses", timeline(params, trimUser, entities, matches(params.get("q"))));
                LocalServer.json(exchange, 200, search);
                return;
            case "/1.1/statuses/lookup.json":
                JsonArray found = new JsonArray();
                for (String id : params.getOrDefault("id", "").split(",")) {
                    if (stored(id) != null) found.add(tweet(stored(id), trimUser, entities));
                }
                LocalServer.json(exchange, 200, found);
                return;
            case "/1.1/statuses/update.json":
                update(exchange, params);
                return;
            case "/1.1/friends/list.json":
                friends(exchange, params);
                return;
            case "/1.1/users/search.json":
                searchUsers(exchange, params);
                return;
            case "/1.1/friendships/create.json":
            case "/1.1/friendships/destroy.json":
                Long userId = number(params.get("user_id"));
                if (!users.containsKey(userId)) {
                    error(exchange, 404, 50, "User not found.");
                    return;
                }
                following.remove(userId);
                if (path.endsWith("create.json")) following.add(0, userId);
                LocalServer.json(exchange, 200, user(userId, false));
                return;
        }
        Matcher destroy = Pattern.compile("/1.1/statuses/destroy/(\\d+)\\.json").matcher(path);
        if (destroy.matches()) tweet = stored(destroy.group(1));
        else if (!path.matches("/1.1/(statuses/show|favorites/create|favorites/destroy)\\.json")) {
            error(exchange, 404, 34, "Sorry, that page does not exist.");
            return;
        }
        boolean favorited = tweet != null && tweet.has("favorited") && tweet.get("favorited").getAsBoolean();
        if (tweet == null || path.endsWith("favorites/destroy.json") && !favorited) {
            error(exchange, 404, 144, "No status found with that ID.");
        } else if (path.endsWith("favorites/create.json") && favorited) {
            error(exchange, 403, 139, "You have already favorited this status.");
        } else if (destroy.matches() && tweet.get("user_id").getAsLong() != me) {
            error(exchange, 403, 183, "You may not delete another user's status.");
        } else {
            if (destroy.matches()) tweets.remove(tweet.get("id").getAsLong());
            if (path.startsWith("/1.1/favorites/")) {
                tweet.addProperty("favorited", !favorited);
                tweet.addProperty("favorite_count", tweet.get("favorite_count").getAsInt() + (favorited ? -1 : 1));
            }
            LocalServer.json(exchange, 200, tweet(tweet, trimUser, entities));
        }
    }

    /**
     * OAuth 1.0a sign-in: a request token, the authorize page (which approves the signed-in user
     * of the seed at once and sends the browser back to the app's callback with a verifier), and
     * the access token that the verifier buys.
     */
    private void signIn(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        String[] request = requestTokens.get(token);
        switch (path) {
            case "/oauth/request_token":
                String requestToken = UUID.randomUUID().toString().replace("-", "");
                String secret = UUID.randomUUID().toString().replace("-", "");
                requestTokens.put(requestToken, new String[]{secret, params.get("oauth_callback"), null});
                form(exchange, "oauth_token=" + requestToken + "&oauth_token_secret=" + secret
                        + "&oauth_callback_confirmed=true");
                return;
            case "/oauth/authorize":
                if (request == null) break;
                request[2] = UUID.randomUUID().toString().replace("-", "");
                LocalServer.redirect(exchange, request[1] + "?oauth_token=" + token + "&oauth_verifier=" + request[2]);
                return;
            case "/oauth/access_token":
                if (request == null || request[2] == null || !request[2].equals(params.get("oauth_verifier"))) break;
                requestTokens.remove(token);
                String accessToken = me + "-" + UUID.randomUUID().toString().replace("-", "");
                accessTokens.put(accessToken, me);
                form(exchange, "oauth_token=" + accessToken + "&oauth_token_secret="
                        + UUID.randomUUID().toString().replace("-", "") + "&user_id=" + me
                        + "&screen_name=" + users.get(me).get("screen_name").getAsString());
                return;
        }
        error(exchange, 401, 89, "Invalid or expired token.");
    }

    /** statuses/update: a new tweet of the signed-in user, maybe a reply. */
    private void update(HttpExchange exchange, Map<String, String> params) throws IOException {
        String status = params.getOrDefault("status", "");
        Long replyTo = number(params.get("in_reply_to_status_id"));
        if (status.isEmpty()) {
            error(exchange, 400, 170, "Missing required parameter: status.");
        } else if (replyTo != null && !tweets.containsKey(replyTo)) {
            error(exchange, 404, 144, "No status found with that ID.");
        } else {
            SimpleDateFormat createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
            createdAt.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject tweet = new JsonObject();
            // A new id is the newest stored id plus one, unlike Twitter's time-based ids. Nor is a
            // duplicate or over-long status refused here, as Twitter refuses them with an error.
            tweet.addProperty("id", tweets.firstKey() + 1);
            tweet.addProperty("user_id", me);
            tweet.addProperty("created_at", createdAt.format(new Date()));
            tweet.addProperty("full_text", status);
            tweet.addProperty("favorite_count", 0);
            tweet.addProperty("retweet_count", 0);
            if (replyTo != null) tweet.addProperty("in_reply_to_status_id", replyTo);
            tweets.put(tweet.get("id").getAsLong(), tweet);
            LocalServer.json(exchange, 200, tweet(tweet, false, true));
        }
    }

    /** friends/list: whom the signed-in user follows, a page of count at the cursor (-1 first). */
    private void friends(HttpExchange exchange, Map<String, String> params) throws IOException {
        Long cursor = number(params.get("cursor"));
        int count = count(params, 200);
        // Cursors here are plain list indexes, with next_cursor 0 at the end, whereas Twitter's
        // cursors are opaque numbers meant only to be passed back.
        int start = cursor == null || cursor < 0 ? 0 : (int) Math.min(cursor, following.size());
        int end = Math.min(following.size(), start + count);
        JsonArray page = new JsonArray();
        for (Long id : following.subList(start, end)) page.add(user(id, false));
        JsonObject friends = new JsonObject();
        friends.add("users", page);
        friends.addProperty("next_cursor", end < following.size() ? end : 0);
        friends.addProperty("previous_cursor", start == 0 ? 0 : -start);
        LocalServer.json(exchange, 200, friends);
    }

    /** users/search: people whose name or screen name holds q, a page of count (pages from 1). */
    private void searchUsers(HttpExchange exchange, Map<String, String> params) throws IOException {
        String query = params.getOrDefault("q", "").toLowerCase(Locale.US);
        if (query.isEmpty()) {
            error(exchange, 400, 25, "Query parameters are missing.");
            return;
        }
        List<Long> found = new ArrayList<>();
        for (JsonObject user : users.values()) {
            if ((user.get("name").getAsString() + " " + user.get("screen_name").getAsString())
                    .toLowerCase(Locale.US).contains(query)) found.add(user.get("id").getAsLong());
        }
        Collections.sort(found);
        int count = count(params, 20);
        Long page = number(params.get("page"));
        int start = (int) Math.min(found.size(), (page == null || page < 1 ? 0 : page - 1) * count);
        JsonArray users = new JsonArray();
        for (Long id : found.subList(start, Math.min(found.size(), start + count))) users.add(user(id, false));
        LocalServer.json(exchange, 200, users);
    }

    /** Syndication: each known id of ids → an HTML fragment of its tweet with its reply count. */
    private void replyCounts(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject fragments = new JsonObject();
        for (String id : params.getOrDefault("ids", "").split(",")) {
            if (stored(id) == null) continue;
            int replies = 0;
            for (JsonObject tweet : tweets.values()) {
                if (tweet.has("in_reply_to_status_id") && tweet.get("in_reply_to_status_id").getAsString().equals(id)) {
                    replies++;
                }
            }
            fragments.addProperty(id, "<div class=\"EmbeddedTweet\" data-tweet-id=\"" + id + "\">"
                    + "<a class=\"TweetAction\" data-scribe=\"element:reply_count\">" + replies + "</a></div>");
        }
        LocalServer.json(exchange, 200, fragments);
    }

    /** The tweets that pass, newest first, after since_id and up to max_id, at most count. */
    private JsonArray timeline(Map<String, String> params, boolean trimUser, boolean entities,
                               Predicate<JsonObject> filter) {
        Long sinceId = number(params.get("since_id"));
        Long maxId = number(params.get("max_id"));
        int count = count(params, 200);
        JsonArray timeline = new JsonArray();
        for (JsonObject stored : (maxId == null ? tweets : tweets.tailMap(maxId, true)).values()) {
            if (timeline.size() >= count || sinceId != null && stored.get("id").getAsLong() <= sinceId) break;
            if (filter.test(stored)) timeline.add(tweet(stored, trimUser, entities));
        }
        return timeline;
    }

    /** Search: every word of the query must match, to:NAME being a reply to that user. */
    private Predicate<JsonObject> matches(String query) {
        return stored -> {
            for (String word : (query == null ? "" : query.toLowerCase(Locale.US)).split("\\s+")) {
                if (word.startsWith("to:")) {
                    JsonObject repliedTo = stored.has("in_reply_to_status_id")
                            ? tweets.get(stored.get("in_reply_to_status_id").getAsLong()) : null;
                    if (repliedTo == null || !users.get(repliedTo.get("user_id").getAsLong()).get("screen_name")
                            .getAsString().equalsIgnoreCase(word.substring(3).replace("@", ""))) return false;
                } else if (!stored.get("full_text").getAsString().toLowerCase(Locale.US).contains(word)) {
                    return false;
                }
            }
            return true;
        };
    }

    /** A stored tweet as the API answers it: its author, the tweets it retweets or quotes. */
    private JsonObject tweet(JsonObject stored, boolean trimUser, boolean entities) {
        JsonObject tweet = stored.deepCopy();
        tweet.addProperty("id_str", tweet.get("id").getAsString());
        tweet.add("user", user(tweet.remove("user_id").getAsLong(), trimUser));
        if (!tweet.has("favorited")) tweet.addProperty("favorited", false);
        if (!tweet.has("display_text_range")) {
            JsonArray range = new JsonArray();
            range.add(0);
            range.add(stored.get("full_text").getAsString().codePointCount(0, stored.get("full_text").getAsString().length()));
            tweet.add("display_text_range", range);
        }
        JsonObject repliedTo = tweet.has("in_reply_to_status_id")
                ? tweets.get(tweet.get("in_reply_to_status_id").getAsLong()) : null;
        if (repliedTo != null) {
            tweet.addProperty("in_reply_to_status_id_str", tweet.get("in_reply_to_status_id").getAsString());
            tweet.add("in_reply_to_screen_name", users.get(repliedTo.get("user_id").getAsLong()).get("screen_name"));
        }
        for (String kind : new String[]{"retweeted_status", "quoted_status"}) {
            JsonElement id = tweet.remove(kind + "_id");
            if (id != null && tweets.containsKey(id.getAsLong())) {
                tweet.add(kind, tweet(tweets.get(id.getAsLong()), trimUser, entities));
            }
        }
        if (!entities) {
            tweet.remove("entities");
            tweet.remove("extended_entities");
        }
        return tweet;
    }

    private JsonObject user(long id, boolean trimUser) {
        JsonObject user = users.get(id).deepCopy();
        user.addProperty("id_str", String.valueOf(id));
        if (trimUser) {
            JsonObject trimmed = new JsonObject();
            trimmed.add("id", user.get("id"));
            trimmed.add("id_str", user.get("id_str"));
            return trimmed;
        }
        user.addProperty("following", following.contains(id));
        return user;
    }

    /** The OAuth parameters of the request's Authorization header. */
    private static Map<String, String> oauth(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = new LinkedHashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) return oauth;
        Matcher param = OAUTH_PARAM.matcher(header);
        while (param.find()) oauth.put(param.group(1), URLDecoder.decode(param.group(2), "UTF-8"));
        return oauth;
    }

    /** The stored tweet of that id, or null. */
    private JsonObject stored(String id) {
        return number(id) == null ? null : tweets.get(number(id));
    }

    /** The count parameter (20 when missing), at most max. */
    private static int count(Map<String, String> params, int max) {
        Long count = number(params.get("count"));
        return (int) Math.min(max, count == null ? 20 : count);
    }

    /** A number parameter, or null when it is missing or no number. */
    private static Long number(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void form(HttpExchange exchange, String body) throws IOException {
        LocalServer.send(exchange, 200, "application/x-www-form-urlencoded", body);
    }

    /** Twitter's error answer: {"errors":[{"code":CODE,"message":MESSAGE}]}. */
    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        LocalServer.json(exchange, status, answer);
    }
}
