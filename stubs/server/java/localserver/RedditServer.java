package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for Reddit's servers: www.reddit.com (the sign-in page, a plain stand-in that approves the
 * seeded user at once, and the OAuth2 token calls) and oauth.reddit.com (the API, called with the
 * bearer token that the token call gave). The subreddits, posts and comments come from
 * seed/reddit.json; votes, comments and subscriptions change them while the server runs. The
 * seed's times are moved so that its newest item is the server's start.
 */
public class RedditServer implements HttpHandler {
    private static final long TOKEN_SECONDS = 3600;
    /** Replies shown under one comment of a comment page (top-level ones: twice as many); the rest are "more". */
    private static final int REPLIES_SHOWN = 3;
    /** Depth from which a comment page shows no replies, only their "more". */
    private static final int DEPTH_SHOWN = 3;
    /** The "replies" of a comment that has none (or whose replies are not sent). */
    private static final JsonPrimitive NO_REPLIES = new JsonPrimitive("");
    private static final Pattern FRONT_PAGE = Pattern.compile("/(hot|new|rising|top|controversial|gilded|best)");
    private static final Pattern SUBMISSION = Pattern.compile("/comments/(\\w+)");
    private static final Pattern MY_SUBREDDITS = Pattern.compile("/subreddits/mine/(\\w+)");

    private final String me;
    private final long shift;
    /** Subreddits, posts and comments in seed form, by full name. */
    private final Map<String, JsonObject> things = new LinkedHashMap<>();
    private final Set<String> subscribed = new LinkedHashSet<>();
    /** The user's vote by full name: 1, -1 (absent: none). */
    private final Map<String, Integer> votes = new HashMap<>();
    /** Authorization code → client id and redirect URI it was given for. */
    private final Map<String, String> codes = new HashMap<>();
    /** Refresh token → client id. */
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Access token → the time it ends (seconds). */
    private final Map<String, Long> accessTokens = new HashMap<>();
    private int lastCommentId;

    public RedditServer() {
        JsonObject seed = LocalServer.seed("reddit");
        me = seed.getAsJsonObject("me").get("name").getAsString();
        long newest = 0;
        for (JsonElement subreddit : seed.getAsJsonArray("subreddits")) {
            JsonObject data = subreddit.getAsJsonObject();
            things.put("t5_" + string(data, "id"), data);
            if (data.get("subscribed").getAsBoolean()) subscribed.add("t5_" + string(data, "id"));
        }
        for (String kind : new String[]{"posts", "comments"}) {
            for (JsonElement element : seed.getAsJsonArray(kind)) {
                JsonObject data = element.getAsJsonObject();
                things.put((kind.equals("posts") ? "t3_" : "t1_") + string(data, "id"), data);
                newest = Math.max(newest, data.get("created").getAsLong());
            }
        }
        shift = now() - newest;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = LocalServer.params(exchange);
            if (LocalServer.host(exchange).equals("www.reddit.com")) {
                www(exchange, path, params);
                return;
            }
            if (!authorized(exchange)) {
                error(exchange, 401, "Unauthorized");
                return;
            }
            Matcher frontPage = FRONT_PAGE.matcher(path);
            Matcher submission = SUBMISSION.matcher(path);
            Matcher mySubreddits = MY_SUBREDDITS.matcher(path);
            if (frontPage.matches()) LocalServer.json(exchange, 200, listing(frontPage(frontPage.group(1), params.get("t")), params));
            else if (submission.matches()) submission(exchange, "t3_" + submission.group(1));
            else if (path.equals("/api/info")) LocalServer.json(exchange, 200, listing(info(required(params, "id")), params));
            else if (path.equals("/api/morechildren")) moreChildren(exchange, params);
            else if (path.equals("/api/vote")) vote(exchange, params);
            else if (path.equals("/api/comment")) comment(exchange, params);
            else if (path.equals("/api/subscribe")) subscribe(exchange, params);
            else if (mySubreddits.matches()) LocalServer.json(exchange, 200, listing(mySubreddits(mySubreddits.group(1)), params));
            else if (path.equals("/subreddits/search")) LocalServer.json(exchange, 200, listing(search(required(params, "q")), params));
            else error(exchange, 404, "Not Found");
        } catch (IllegalArgumentException e) {
            error(exchange, 400, "Bad Request");
        }
    }

    // www.reddit.com: sign-in and tokens

    private void www(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.equals("/api/v1/authorize.compact") || path.equals("/api/v1/authorize")) {
            String redirectUri = required(params, "redirect_uri");
            String state = URLEncoder.encode(params.containsKey("state") ? params.get("state") : "", "UTF-8");
            if (!"code".equals(params.get("response_type"))) {
                LocalServer.redirect(exchange, redirectUri + "?state=" + state + "&error=unsupported_response_type");
                return;
            }
            String code = token();
            codes.put(code, required(params, "client_id") + " " + redirectUri);
            LocalServer.redirect(exchange, redirectUri + "?state=" + state + "&code=" + code);
            return;
        }
        String client = client(exchange);
        if (client == null) {
            error(exchange, 401, "Unauthorized");
        } else if (path.equals("/api/v1/access_token")) {
            accessToken(exchange, client, params);
        } else if (path.equals("/api/v1/revoke_token")) {
            accessTokens.remove(params.get("token"));
            refreshTokens.remove(params.get("token"));
            LocalServer.send(exchange, 204, "application/json", "");
        } else {
            error(exchange, 404, "Not Found");
        }
    }

    private void accessToken(HttpExchange exchange, String client, Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        String grant = String.valueOf(params.get("grant_type"));
        String refreshToken = null;
        if (grant.equals("authorization_code")) {
            String given = codes.remove(String.valueOf(params.get("code")));
            if (!(client + " " + params.get("redirect_uri")).equals(given)) {
                answer.addProperty("error", "invalid_grant");
            } else {
                // A refresh token is given on every code grant, whatever the duration asked for at
                // sign-in; Reddit gives one only for duration=permanent.
                refreshToken = token();
                refreshTokens.put(refreshToken, client);
                answer.addProperty("refresh_token", refreshToken);
            }
        } else if (grant.equals("refresh_token")) {
            if (!client.equals(refreshTokens.get(params.get("refresh_token")))) answer.addProperty("error", "invalid_grant");
        } else {
            answer.addProperty("error", "unsupported_grant_type");
        }
        if (!answer.has("error")) {
            String accessToken = token();
            accessTokens.put(accessToken, now() + TOKEN_SECONDS);
            answer.addProperty("access_token", accessToken);
            answer.addProperty("token_type", "bearer");
            answer.addProperty("expires_in", TOKEN_SECONDS);
            // The scope is fixed and the scope asked for at sign-in is ignored, whereas Reddit
            // grants the scopes that were asked for.
            answer.addProperty("scope", "mysubreddits read submit subscribe vote");
        }
        LocalServer.json(exchange, 200, answer);
    }

    /** The client id of the request's Basic credentials (the app has no secret), or null. */
    private static String client(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String user = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        return user.indexOf(':') > 0 ? user.substring(0, user.indexOf(':')) : null;
    }

    private boolean authorized(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.toLowerCase(Locale.ENGLISH).startsWith("bearer ")) return false;
        Long end = accessTokens.get(authorization.substring(7).trim());
        return end != null && end > now();
    }

    // oauth.reddit.com: the API

    /** The posts of the subscribed subreddits in Reddit's sorting; top and controversial within the time "t". */
    private List<JsonObject> frontPage(String sorting, String period) {
        long since = now() - periodSeconds(period == null ? "day" : period);
        List<JsonObject> posts = new ArrayList<>();
        for (Map.Entry<String, JsonObject> thing : things.entrySet()) {
            JsonObject post = thing.getValue();
            if (!thing.getKey().startsWith("t3_") || !subscribed.contains("t5_" + string(subredditOf(post), "id"))) continue;
            if (sorting.equals("gilded") && post.get("gilded").getAsInt() == 0) continue;
            if ((sorting.equals("top") || sorting.equals("controversial")) && created(post) < since) continue;
            posts.add(post(post));
        }
        ToDoubleFunction<JsonObject> order;
        switch (sorting) {
            // hot, rising and best are simple formulas of score and age, or of the vote ratio, not
            // Reddit's own rankings, so the order of posts can differ from Reddit's.
            case "hot": order = post -> score(post) / Math.pow(hours(post) + 2, 1.8); break;
            case "rising": order = post -> score(post) / (hours(post) + 1); break;
            case "top": order = RedditServer::score; break;
            case "controversial": order = post -> {
                double ups = post.get("ups").getAsDouble(), downs = post.get("downs").getAsDouble();
                return ups == 0 || downs == 0 ? 0 : (ups + downs) * Math.min(ups, downs) / Math.max(ups, downs);
            }; break;
            case "best": order = post -> post.get("ups").getAsDouble() / (post.get("ups").getAsDouble() + post.get("downs").getAsDouble() + 1); break;
            default: order = this::created; break;
        }
        posts.sort(Comparator.comparingDouble(order).reversed());
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject post : posts) children.add(thing("t3", post));
        return children;
    }

    private static long periodSeconds(String period) {
        switch (period) {
            case "hour": return 3600;
            case "day": return 86400;
            case "week": return 7 * 86400;
            case "month": return 30 * 86400;
            case "year": return 365 * 86400;
            case "all": return Long.MAX_VALUE / 2;
            default: throw new IllegalArgumentException("t");
        }
    }

    /** The things of the given full names, once each; unknown ones are left out. */
    private List<JsonObject> info(String fullNames) {
        List<JsonObject> children = new ArrayList<>();
        for (String fullName : new LinkedHashSet<>(list(fullNames))) {
            JsonObject thing = things.get(fullName);
            if (thing == null) continue;
            String kind = fullName.substring(0, 2);
            children.add(thing(kind, kind.equals("t5") ? subreddit(thing) : kind.equals("t3") ? post(thing) : comment(thing, NO_REPLIES)));
        }
        return children;
    }

    /** A post and its comment tree: the best-scored replies of each comment, the others as "more". */
    private void submission(HttpExchange exchange, String fullName) throws IOException {
        JsonObject post = things.get(fullName);
        if (post == null) {
            error(exchange, 404, "Not Found");
            return;
        }
        List<JsonObject> postListing = new ArrayList<>();
        postListing.add(thing("t3", post(post)));
        JsonArray answer = new JsonArray();
        answer.add(listing(postListing, null, null));
        answer.add(listing(tree(fullName, 0), null, null));
        LocalServer.json(exchange, 200, answer);
    }

    private List<JsonObject> tree(String parent, int depth) {
        List<JsonObject> children = new ArrayList<>();
        JsonArray more = new JsonArray();
        // Unlike Reddit's comment page, this one takes no sort, limit or depth parameters: it
        // always shows six top-level replies and three under each comment, best score first, and
        // no replies from depth three on.
        int shown = depth >= DEPTH_SHOWN ? 0 : depth == 0 ? 2 * REPLIES_SHOWN : REPLIES_SHOWN;
        for (JsonObject reply : replies(parent)) {
            String name = "t1_" + string(reply, "id");
            if (children.size() < shown) {
                List<JsonObject> replies = tree(name, depth + 1);
                children.add(thing("t1", comment(reply, replies.isEmpty() ? NO_REPLIES : listing(replies, null, null))));
            } else {
                more.add(string(reply, "id"));
            }
        }
        if (more.size() > 0) {
            JsonObject data = new JsonObject();
            data.addProperty("count", more.size());
            data.addProperty("name", "t1_" + more.get(0).getAsString());
            data.addProperty("id", more.get(0).getAsString());
            data.addProperty("parent_id", parent);
            data.addProperty("depth", depth);
            data.add("children", more);
            children.add(thing("more", data));
        }
        return children;
    }

    /** The asked-for comments of a post, each followed by all its replies, in one flat list. */
    private void moreChildren(HttpExchange exchange, Map<String, String> params) throws IOException {
        String link = required(params, "link_id");
        if (!link.startsWith("t3_") || !things.containsKey(link)) {
            error(exchange, 404, "Not Found");
            return;
        }
        JsonArray found = new JsonArray();
        Set<String> added = new LinkedHashSet<>();
        // The sort, depth and limit_children parameters that Reddit honours are ignored here; each
        // asked-for comment that belongs to the post comes with all its replies.
        for (String id : list(required(params, "children"))) {
            JsonObject comment = things.get("t1_" + id);
            if (comment != null && link.equals("t3_" + string(comment, "post"))) flatten(comment, found, added);
        }
        JsonObject data = new JsonObject();
        data.add("things", found);
        LocalServer.json(exchange, 200, json(new JsonArray(), data));
    }

    private void flatten(JsonObject comment, JsonArray found, Set<String> added) {
        if (!added.add(string(comment, "id"))) return;
        found.add(thing("t1", comment(comment, NO_REPLIES)));
        for (JsonObject reply : replies("t1_" + string(comment, "id"))) flatten(reply, found, added);
    }

    private void vote(HttpExchange exchange, Map<String, String> params) throws IOException {
        String id = required(params, "id");
        int dir = Integer.parseInt(required(params, "dir"));
        if (dir < -1 || dir > 1 || !(id.startsWith("t3_") || id.startsWith("t1_")) || !things.containsKey(id))
            throw new IllegalArgumentException("id, dir");
        if (dir == 0) votes.remove(id);
        else votes.put(id, dir);
        LocalServer.json(exchange, 200, new JsonObject());
    }

    /** A comment of the user on a post or under a comment; the author's own vote is up. */
    private void comment(HttpExchange exchange, Map<String, String> params) throws IOException {
        String parent = String.valueOf(params.get("thing_id"));
        String text = params.containsKey("text") ? params.get("text").trim() : "";
        JsonObject parentThing = parent.startsWith("t3_") || parent.startsWith("t1_") ? things.get(parent) : null;
        JsonArray errors = new JsonArray();
        if (parentThing == null) errors.add(error("NO_THING_ID", "that is not a valid thing", "parent"));
        else if (text.isEmpty()) errors.add(error("NO_TEXT", "we need something here", "text"));
        JsonObject data = new JsonObject();
        if (errors.size() == 0) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", "x" + Integer.toString(++lastCommentId, 36));
            comment.addProperty("post", parent.startsWith("t3_") ? string(parentThing, "id") : string(parentThing, "post"));
            if (parent.startsWith("t1_")) comment.addProperty("parent", string(parentThing, "id"));
            comment.addProperty("author", me);
            comment.addProperty("body", text);
            comment.addProperty("created", now() - shift);
            comment.addProperty("ups", 0);
            comment.addProperty("downs", 0);
            things.put("t1_" + string(comment, "id"), comment);
            votes.put("t1_" + string(comment, "id"), 1);
            JsonArray created = new JsonArray();
            created.add(thing("t1", comment(comment, NO_REPLIES)));
            data.add("things", created);
        }
        LocalServer.json(exchange, 200, json(errors, data));
    }

    private void subscribe(HttpExchange exchange, Map<String, String> params) throws IOException {
        String action = required(params, "action");
        if (!action.equals("sub") && !action.equals("unsub")) throw new IllegalArgumentException("action");
        // Subreddits are taken only as full names in sr; Reddit also accepts plain names in
        // sr_name, which this stub answers with 400 because sr is then missing.
        List<String> names = list(required(params, "sr"));
        for (String name : names) {
            if (!name.startsWith("t5_") || !things.containsKey(name)) {
                error(exchange, 404, "Not Found");
                return;
            }
        }
        for (String name : names) {
            JsonObject subreddit = things.get(name);
            boolean changed = action.equals("sub") ? subscribed.add(name) : subscribed.remove(name);
            if (changed) subreddit.addProperty("subscribers", subreddit.get("subscribers").getAsLong() + (action.equals("sub") ? 1 : -1));
        }
        LocalServer.json(exchange, 200, new JsonObject());
    }

    /** The user's subreddits by name; the user is subscriber only (no contributor or moderator). */
    private List<JsonObject> mySubreddits(String where) {
        if (!where.equals("subscriber") && !where.equals("contributor") && !where.equals("moderator"))
            throw new IllegalArgumentException("where");
        List<JsonObject> children = new ArrayList<>();
        for (String name : subscribed) {
            if (where.equals("subscriber")) children.add(thing("t5", subreddit(things.get(name))));
        }
        children.sort(Comparator.comparing(child -> string(child.getAsJsonObject("data"), "display_name").toLowerCase(Locale.ENGLISH)));
        return children;
    }

    /** Subreddits whose name, title or description hold the query, the biggest first. */
    private List<JsonObject> search(String query) {
        List<JsonObject> children = new ArrayList<>();
        String wanted = query.trim().toLowerCase(Locale.ENGLISH);
        for (Map.Entry<String, JsonObject> thing : things.entrySet()) {
            JsonObject data = thing.getValue();
            if (!thing.getKey().startsWith("t5_") || wanted.isEmpty()) continue;
            String text = (string(data, "display_name") + " " + string(data, "title") + " " + string(data, "public_description")).toLowerCase(Locale.ENGLISH);
            if (text.contains(wanted)) children.add(thing("t5", subreddit(data)));
        }
        children.sort(Comparator.comparingLong((JsonObject child) -> child.getAsJsonObject("data").get("subscribers").getAsLong()).reversed());
        return children;
    }

    // Reddit's JSON of the things

    private JsonObject post(JsonObject post) {
        String id = string(post, "id");
        JsonObject data = votable("t3_" + id, post);
        data.addProperty("title", string(post, "title"));
        data.addProperty("subreddit", string(post, "subreddit"));
        data.addProperty("subreddit_id", "t5_" + string(subredditOf(post), "id"));
        data.addProperty("subreddit_name_prefixed", "r/" + string(post, "subreddit"));
        data.addProperty("permalink", "/r/" + string(post, "subreddit") + "/comments/" + id + "/");
        data.addProperty("gilded", post.get("gilded").getAsInt());
        data.addProperty("num_comments", countComments("t3_" + id));
        JsonObject image = post.getAsJsonObject("image");
        JsonObject video = post.getAsJsonObject("video");
        String url = post.has("link") ? string(post, "link") : video != null ? string(video, "url") : image != null ? string(image, "url")
                : "https://www.reddit.com" + string(data, "permalink");
        data.addProperty("url", url);
        data.addProperty("is_self", post.has("text"));
        data.addProperty("is_video", video != null);
        data.addProperty("domain", post.has("text") ? "self." + string(post, "subreddit") : URI.create(url).getHost());
        data.addProperty("post_hint", post.has("text") ? "self" : post.has("link") ? "link" : video != null ? "hosted:video" : "image");
        if (post.has("text")) {
            data.addProperty("selftext", string(post, "text"));
            data.addProperty("selftext_html", escape("<!-- SC_OFF --><div class=\"md\">" + markdown(string(post, "text")) + "</div><!-- SC_ON -->"));
            data.addProperty("thumbnail", "self");
        } else {
            data.addProperty("selftext", "");
            data.add("selftext_html", JsonNull.INSTANCE);
            if (video != null) image = image(string(video, "poster"), video.get("width").getAsInt(), video.get("height").getAsInt());
            data.addProperty("thumbnail", string(image, "url"));
            JsonObject preview = new JsonObject();
            JsonArray images = new JsonArray();
            JsonObject source = image(escape(string(image, "url")), image.get("width").getAsInt(), image.get("height").getAsInt());
            JsonObject previewImage = new JsonObject();
            previewImage.add("source", source);
            previewImage.add("resolutions", new JsonArray());
            previewImage.add("variants", new JsonObject());
            previewImage.addProperty("id", "pv" + id);
            images.add(previewImage);
            preview.add("images", images);
            preview.addProperty("enabled", video == null);
            data.add("preview", preview);
        }
        if (video != null) {
            JsonObject redditVideo = new JsonObject();
            redditVideo.addProperty("fallback_url", string(video, "url"));
            for (String name : new String[]{"duration", "width", "height"}) redditVideo.add(name, video.get(name));
            redditVideo.addProperty("is_gif", false);
            JsonObject media = new JsonObject();
            media.add("reddit_video", redditVideo);
            data.add("media", media);
        } else {
            data.add("media", JsonNull.INSTANCE);
        }
        return data;
    }

    private JsonObject comment(JsonObject comment, JsonElement replies) {
        String id = string(comment, "id");
        JsonObject data = votable("t1_" + id, comment);
        data.addProperty("body", string(comment, "body"));
        data.addProperty("body_html", escape("<div class=\"md\">" + markdown(string(comment, "body")) + "</div>"));
        data.addProperty("score_hidden", false);
        data.addProperty("link_id", "t3_" + string(comment, "post"));
        data.addProperty("parent_id", comment.has("parent") ? "t1_" + string(comment, "parent") : "t3_" + string(comment, "post"));
        JsonObject post = things.get("t3_" + string(comment, "post"));
        data.addProperty("subreddit", string(post, "subreddit"));
        data.addProperty("subreddit_id", "t5_" + string(subredditOf(post), "id"));
        data.addProperty("permalink", "/r/" + string(post, "subreddit") + "/comments/" + string(post, "id") + "/_/" + id + "/");
        data.add("replies", replies);
        return data;
    }

    /** The fields of a post or comment: the score is the seed's votes with the user's. */
    private JsonObject votable(String fullName, JsonObject thing) {
        Integer vote = votes.get(fullName);
        int ups = thing.get("ups").getAsInt() + (vote != null && vote > 0 ? 1 : 0);
        int downs = thing.get("downs").getAsInt() + (vote != null && vote < 0 ? 1 : 0);
        JsonObject data = new JsonObject();
        data.addProperty("id", string(thing, "id"));
        data.addProperty("name", fullName);
        data.addProperty("author", string(thing, "author"));
        data.addProperty("created_utc", created(thing));
        data.addProperty("ups", ups);
        data.addProperty("downs", downs);
        // The seed's downs are sent as they are, with the user's vote added, whereas Reddit's API
        // reports downs as 0.
        data.addProperty("score", ups - downs);
        data.add("likes", vote == null ? JsonNull.INSTANCE : new JsonPrimitive(vote > 0));
        return data;
    }

    /** The subreddit (seed form) of a post. */
    private JsonObject subredditOf(JsonObject post) {
        for (Map.Entry<String, JsonObject> thing : things.entrySet()) {
            if (thing.getKey().startsWith("t5_") && string(thing.getValue(), "display_name").equals(string(post, "subreddit")))
                return thing.getValue();
        }
        throw new IllegalStateException("no subreddit " + string(post, "subreddit"));
    }

    private JsonObject subreddit(JsonObject subreddit) {
        String name = string(subreddit, "display_name");
        JsonObject data = new JsonObject();
        data.addProperty("id", string(subreddit, "id"));
        data.addProperty("name", "t5_" + string(subreddit, "id"));
        data.addProperty("display_name", name);
        data.addProperty("display_name_prefixed", "r/" + name);
        data.addProperty("url", "/r/" + name + "/");
        data.addProperty("title", string(subreddit, "title"));
        data.addProperty("public_description", string(subreddit, "public_description"));
        data.addProperty("header_img", "https://media.test/avatar/" + name + ".png");
        data.addProperty("icon_img", "https://media.test/avatar/" + name + ".png");
        data.add("subscribers", subreddit.get("subscribers"));
        data.addProperty("user_is_subscriber", subscribed.contains("t5_" + string(subreddit, "id")));
        return data;
    }

    /** The comments right under a post or comment (full name), the best-scored first. */
    private List<JsonObject> replies(String parent) {
        List<JsonObject> replies = new ArrayList<>();
        for (Map.Entry<String, JsonObject> thing : things.entrySet()) {
            JsonObject comment = thing.getValue();
            if (!thing.getKey().startsWith("t1_")) continue;
            String parentName = comment.has("parent") ? "t1_" + string(comment, "parent") : "t3_" + string(comment, "post");
            if (parentName.equals(parent)) replies.add(comment);
        }
        replies.sort(Comparator.comparingDouble((JsonObject comment) -> score(votable("t1_" + string(comment, "id"), comment))).reversed());
        return replies;
    }

    private int countComments(String post) {
        int count = 0;
        for (Map.Entry<String, JsonObject> thing : things.entrySet()) {
            if (thing.getKey().startsWith("t1_") && post.equals("t3_" + string(thing.getValue(), "post"))) count++;
        }
        return count;
    }

    /** One page of a listing: "limit" things (25, at most 100) after the full name "after". */
    private static JsonObject listing(List<JsonObject> children, Map<String, String> params) {
        int limit = params.containsKey("limit") ? Math.min(100, Integer.parseInt(params.get("limit"))) : 25;
        if (limit < 1) throw new IllegalArgumentException("limit");
        int start = 0;
        // Only forward paging is done: a before parameter is ignored, and the answer's before is
        // just the after that was given, whereas Reddit pages both ways.
        String after = params.get("after");
        if (after != null && !after.isEmpty()) {
            start = children.size();
            for (int i = 0; i < children.size(); i++) {
                if (after.equals(string(children.get(i).getAsJsonObject("data"), "name"))) start = i + 1;
            }
        }
        int end = Math.min(children.size(), start + limit);
        String next = end < children.size() ? string(children.get(end - 1).getAsJsonObject("data"), "name") : null;
        return listing(children.subList(start, end), next, after);
    }

    private static JsonObject listing(List<JsonObject> children, String after, String before) {
        JsonArray array = new JsonArray();
        for (JsonObject child : children) array.add(child);
        JsonObject data = new JsonObject();
        data.add("children", array);
        data.addProperty("after", after);
        data.addProperty("before", before);
        data.addProperty("dist", children.size());
        return thing("Listing", data);
    }

    private static JsonObject thing(String kind, JsonObject data) {
        JsonObject thing = new JsonObject();
        thing.addProperty("kind", kind);
        thing.add("data", data);
        return thing;
    }

    /** The answer of an api_type=json call. */
    private static JsonObject json(JsonArray errors, JsonObject data) {
        JsonObject json = new JsonObject();
        json.add("errors", errors);
        if (errors.size() == 0) json.add("data", data);
        JsonObject answer = new JsonObject();
        answer.add("json", json);
        return answer;
    }

    private static JsonArray error(String name, String explanation, String field) {
        JsonArray error = new JsonArray();
        error.add(name);
        error.add(explanation);
        error.add(field);
        return error;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        answer.addProperty("error", code);
        LocalServer.json(exchange, code, answer);
    }

    private static JsonObject image(String url, int width, int height) {
        JsonObject image = new JsonObject();
        image.addProperty("url", url);
        image.addProperty("width", width);
        image.addProperty("height", height);
        return image;
    }

    /** Markdown's paragraphs as HTML; a bare link becomes an anchor. */
    private static String markdown(String text) {
        StringBuilder html = new StringBuilder();
        // Only paragraphs and bare links are rendered, whereas Reddit renders full Markdown;
        // emphasis, lists and quotes stay as plain escaped text here.
        for (String paragraph : text.split("\n\n")) {
            html.append("<p>").append(escape(paragraph).replaceAll("(https?://[^\\s<]+)", "<a href=\"$1\">$1</a>")).append("</p>\n");
        }
        return html.toString();
    }

    /** Reddit sends HTML, and the URLs of previews, with &, < and > as entities. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException(name);
        return value;
    }

    private static List<String> list(String names) {
        List<String> list = new ArrayList<>();
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) list.add(name.trim());
        }
        return list;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private long created(JsonObject thing) {
        return thing.has("created_utc") ? thing.get("created_utc").getAsLong() : thing.get("created").getAsLong() + shift;
    }

    private double hours(JsonObject post) {
        return (now() - created(post)) / 3600.0;
    }

    private static double score(JsonObject data) {
        return data.get("score").getAsDouble();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
