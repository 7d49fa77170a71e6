/*
 * Serves in-memory answers for Instagram's web and app hosts to the app under test. handle
 * dispatches on path and method and holds one lock over all state. signIn fills sessions, and
 * every later call is checked against the cookie pair stored there. The feeds, likes, comments and
 * follows then read and change the shared users, following, posts and comment maps, which are
 * never saved.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Instagram's servers: the web host www.instagram.com (/accounts/login/,
 * /graphql/query/, /web/...) and the app host i.instagram.com (/api/v1/...). The sign-in page is a
 * plain stand-in: it signs the seeded user in at once, leaves the sessionid, ds_user_id and
 * csrftoken cookies and redirects to the front page. Every other call needs the sessionid and
 * csrftoken cookies of a sign-in and answers "login_required" otherwise. People, follows, posts,
 * likes and comments come from seed/instagram.json and change in memory.
 */
public final class InstagramServer implements HttpHandler {

    private static final String FEED_QUERY_HASH = "08574cc2c79c937fbb6da1c0972c7b39";
    private static final int EXPLORE_PAGE = 10;
    private static final int COMMENTS_PAGE = 10;

    private final String myId;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> following = new HashMap<>();
    /** Newest first. */
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, Post> postsById = new HashMap<>();
    private final Map<String, Comment> commentsById = new HashMap<>();
    /** sessionid → csrftoken of each sign-in. */
    private final Map<String, String> sessions = new HashMap<>();
    private int lastCommentId;

    /** A post as the seed tells it. */
    private static final class Post {
        String id;
        String code;
        String owner;
        @SerializedName("taken_at") long takenAt;
        String caption;
        @SerializedName("comments_disabled") boolean commentsDisabled;
        JsonArray media;
        Set<String> likers = new LinkedHashSet<>();
        /** Newest first. */
        List<Comment> comments = new ArrayList<>();
    }

    private static final class Comment {
        String id;
        String user;
        String text;
        @SerializedName("created_at") long createdAt;
        Set<String> likers = new LinkedHashSet<>();
    }

    public InstagramServer() {
        JsonObject seed = LocalServer.seed("instagram");
        JsonObject me = seed.getAsJsonObject("me");
        myId = me.get("pk").getAsString();
        users.put(myId, me);
        for (JsonElement user : seed.getAsJsonArray("users"))
            users.put(user.getAsJsonObject().get("pk").getAsString(), user.getAsJsonObject());
        for (Map.Entry<String, JsonElement> follows : seed.getAsJsonObject("following").entrySet())
            following.put(follows.getKey(), strings(follows.getValue().getAsJsonArray()));
        for (JsonElement element : seed.getAsJsonArray("posts")) {
            Post post = new Gson().fromJson(element, Post.class);
            Collections.reverse(post.comments);
            for (Comment comment : post.comments) {
                commentsById.put(comment.id, comment);
                lastCommentId = Math.max(lastCommentId, Integer.parseInt(comment.id));
            }
            posts.add(post);
            postsById.put(post.id, post);
        }
    }

    private static Set<String> strings(JsonArray array) {
        Set<String> strings = new LinkedHashSet<>();
        for (JsonElement element : array) strings.add(element.getAsString());
        return strings;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("/accounts/login/")) {
            signIn(exchange);
            return;
        }
        String csrf = LocalServer.cookie(exchange, "csrftoken");
        String sessionId = LocalServer.cookie(exchange, "sessionid");
        boolean signedIn = sessionId != null && csrf != null && csrf.equals(sessions.get(sessionId));
        if (path.equals("/")) {
            if (signedIn) LocalServer.send(exchange, 200, "text/html", "<html><body>Instagram: signed in as "
                    + users.get(myId).get("username").getAsString() + "</body></html>");
            else LocalServer.redirect(exchange, "https://www.instagram.com/accounts/login/");
            return;
        }
        if (!signedIn) {
            fail(exchange, 403, "login_required");
            return;
        }
        Map<String, String> params = LocalServer.params(exchange);
        Matcher m;
        if (path.equals("/graphql/query/") && !post) {
            timeline(exchange, params);
        } else if (path.equals("/api/v1/discover/explore/") && !post) {
            explore(exchange, params);
        } else if ((m = match("/api/v1/media/([^/]+)/(info|likers|comments)/", path)) != null && !post) {
            Post media = postsById.get(m.group(1));
            if (media == null) fail(exchange, 404, "Media not found or unavailable");
            else if (m.group(2).equals("info")) info(exchange, media);
            else if (m.group(2).equals("likers")) likers(exchange, media);
            else comments(exchange, media, params.get("max_id"));
        } else if ((m = match("/web/likes/([^/]+)/(like|unlike)/", path)) != null && post) {
            like(exchange, m.group(1), m.group(2).equals("like"));
        } else if ((m = match("/web/comments/([^/]+)/add/", path)) != null && post) {
            addComment(exchange, m.group(1), params.get("comment_text"));
        } else if ((m = match("/web/comments/([^/]+)/delete/([^/]+)/", path)) != null && post) {
            deleteComment(exchange, m.group(1), m.group(2));
        } else if ((m = match("/web/friendships/([^/]+)/(follow|unfollow)/", path)) != null && post) {
            follow(exchange, m.group(1), m.group(2).equals("follow"));
        } else if ((m = match("/api/v1/friendships/([^/]+)/following/", path)) != null && !post) {
            if (!users.containsKey(m.group(1))) fail(exchange, 404, "User not found");
            else usersAnswer(exchange, following(m.group(1)), params.get("count"));
        } else if (path.equals("/api/v1/users/search/") && !post) {
            search(exchange, params);
        } else {
            fail(exchange, 404, "Page not found");
        }
    }

    private static Matcher match(String pattern, String path) {
        Matcher matcher = Pattern.compile(pattern).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    private static void fail(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        answer.addProperty("status", "fail");
        LocalServer.json(exchange, code, answer);
    }

    private static void ok(HttpExchange exchange, JsonObject answer) throws IOException {
        answer.addProperty("status", "ok");
        LocalServer.json(exchange, 200, answer);
    }

    /** Signs the seeded user in at once and sends the browser on to the front page. */
    private void signIn(HttpExchange exchange) throws IOException {
        String sessionId = myId + "%3A" + UUID.randomUUID().toString().replace("-", "");
        String csrf = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, csrf);
        String attributes = "; Domain=.instagram.com; Path=/; Secure";
        exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + sessionId + attributes + "; HttpOnly");
        exchange.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + myId + attributes);
        exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + csrf + attributes);
        LocalServer.redirect(exchange, "https://www.instagram.com/");
    }

    private Set<String> following(String userId) {
        return following.computeIfAbsent(userId, id -> new LinkedHashSet<>());
    }

    // Feeds

    /** The Following feed (graphql): posts of the people I follow and my own, by end_cursor. */
    private void timeline(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject variables;
        try {
            variables = new JsonParser().parse(params.get("variables")).getAsJsonObject();
        } catch (RuntimeException e) {
            variables = null;
        }
        if (!FEED_QUERY_HASH.equals(params.get("query_hash")) || variables == null
                || !variables.has("fetch_media_item_count")) {
            fail(exchange, 400, "Invalid query");
            return;
        }
        List<Post> timeline = new ArrayList<>();
        for (Post post : posts)
            if (post.owner.equals(myId) || following(myId).contains(post.owner)) timeline.add(post);
        int from = after(timeline, variables.has("fetch_media_item_cursor")
                ? variables.get("fetch_media_item_cursor").getAsString() : null);
        int count = variables.get("fetch_media_item_count").getAsInt();
        if (from < 0 || count <= 0) {
            fail(exchange, 400, "Invalid cursor");
            return;
        }
        List<Post> page = timeline.subList(from, Math.min(timeline.size(), from + count));
        JsonArray edges = new JsonArray();
        for (Post post : page) edges.add(edge(node(post)));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("has_next_page", from + page.size() < timeline.size());
        pageInfo.addProperty("end_cursor", page.isEmpty() ? null : page.get(page.size() - 1).id);
        JsonObject feed = new JsonObject();
        feed.add("page_info", pageInfo);
        feed.add("edges", edges);
        JsonObject user = new JsonObject();
        user.add("edge_web_feed_timeline", feed);
        JsonObject data = new JsonObject();
        data.add("user", user);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        ok(exchange, answer);
    }

    /** The index after the post whose id is the cursor; 0 without cursor, -1 for an unknown one. */
    private static int after(List<Post> list, String cursor) {
        if (cursor == null || cursor.isEmpty()) return 0;
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).id.equals(cursor)) return i + 1;
        return -1;
    }

    private static JsonObject edge(JsonObject node) {
        JsonObject edge = new JsonObject();
        edge.add("node", node);
        return edge;
    }

    private JsonObject node(Post post) {
        JsonObject node = mediaNode(post.media.get(0).getAsJsonObject());
        node.addProperty("id", post.id);
        node.addProperty("shortcode", post.code);
        node.addProperty("taken_at_timestamp", post.takenAt);
        JsonObject user = users.get(post.owner);
        JsonObject owner = new JsonObject();
        owner.addProperty("id", user.get("pk").getAsString());
        owner.add("username", user.get("username"));
        owner.add("full_name", user.get("full_name"));
        owner.add("profile_pic_url", user.get("profile_pic_url"));
        node.add("owner", owner);
        if (post.media.size() > 1) {
            JsonArray children = new JsonArray();
            for (JsonElement media : post.media) children.add(edge(mediaNode(media.getAsJsonObject())));
            JsonObject sidecar = new JsonObject();
            sidecar.add("edges", children);
            node.add("edge_sidecar_to_children", sidecar);
        }
        JsonObject caption = new JsonObject();
        caption.addProperty("text", post.caption);
        JsonArray captions = new JsonArray();
        captions.add(edge(caption));
        JsonObject captionEdges = new JsonObject();
        captionEdges.add("edges", captions);
        node.add("edge_media_to_caption", captionEdges);
        node.add("edge_media_preview_like", count(post.likers.size()));
        node.addProperty("viewer_has_like", post.likers.contains(myId));
        node.add("edge_media_to_comment", count(post.comments.size()));
        node.addProperty("comments_disabled", post.commentsDisabled);
        return node;
    }

    private static JsonObject mediaNode(JsonObject media) {
        JsonObject node = new JsonObject();
        JsonObject dimensions = new JsonObject();
        dimensions.add("width", media.get("width"));
        dimensions.add("height", media.get("height"));
        node.add("dimensions", dimensions);
        node.add("display_url", media.get("url"));
        node.addProperty("is_video", media.has("video"));
        if (media.has("video")) node.add("video_url", media.get("video"));
        return node;
    }

    private static JsonObject count(int count) {
        JsonObject object = new JsonObject();
        object.addProperty("count", count);
        return object;
    }

    /** The Explore feed (app API): posts of people I don't follow, by max_id. */
    private void explore(HttpExchange exchange, Map<String, String> params) throws IOException {
        List<Post> explore = new ArrayList<>();
        for (Post post : posts)
            if (!post.owner.equals(myId) && !following(myId).contains(post.owner)) explore.add(post);
        int from = after(explore, params.get("max_id"));
        if (from < 0 || params.get("session_id") == null) {
            fail(exchange, 400, "Invalid parameters");
            return;
        }
        List<Post> page = explore.subList(from, Math.min(explore.size(), from + EXPLORE_PAGE));
        JsonArray items = new JsonArray();
        for (Post post : page) {
            JsonObject item = new JsonObject();
            item.add("media", media(post));
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        if (from + page.size() < explore.size()) answer.addProperty("next_max_id", page.get(page.size() - 1).id);
        ok(exchange, answer);
    }

    /** A post as the app API tells it (explore, media info). */
    private JsonObject media(Post post) {
        JsonObject media = post.media.size() > 1 ? new JsonObject() : appMedia(post.media.get(0).getAsJsonObject());
        media.addProperty("id", post.id);
        media.addProperty("code", post.code);
        media.addProperty("taken_at", post.takenAt);
        media.add("user", user(post.owner));
        if (post.media.size() > 1) {
            JsonArray carousel = new JsonArray();
            for (JsonElement child : post.media) carousel.add(appMedia(child.getAsJsonObject()));
            media.add("carousel_media", carousel);
        }
        JsonObject caption = new JsonObject();
        caption.addProperty("text", post.caption);
        media.add("caption", caption);
        media.addProperty("like_count", post.likers.size());
        media.addProperty("has_liked", post.likers.contains(myId));
        media.addProperty("comments_disabled", post.commentsDisabled);
        media.addProperty("comment_count", post.comments.size());
        return media;
    }

    private static JsonObject appMedia(JsonObject media) {
        JsonObject images = new JsonObject();
        images.add("candidates", sizes(media, "url"));
        JsonObject appMedia = new JsonObject();
        appMedia.add("image_versions2", images);
        if (media.has("video")) {
            appMedia.add("video_versions", sizes(media, "video"));
            appMedia.add("video_duration", media.get("duration"));
            appMedia.add("view_count", media.get("views"));
        }
        return appMedia;
    }

    /** The media's one size: the address under NAME with the media's width and height. */
    private static JsonArray sizes(JsonObject media, String name) {
        JsonObject size = new JsonObject();
        size.add("width", media.get("width"));
        size.add("height", media.get("height"));
        size.add("url", media.get(name));
        JsonArray sizes = new JsonArray();
        sizes.add(size);
        return sizes;
    }

    /** A user as the app API tells it, with whether I follow them. */
    private JsonObject user(String userId) {
        JsonObject user = users.get(userId).deepCopy();
        // These two flags are fixed to false here, whereas Instagram reports each account's own
        // settings.
        user.addProperty("is_private", false);
        user.addProperty("has_anonymous_profile_picture", false);
        int followers = 0;
        for (Set<String> follows : following.values()) if (follows.contains(userId)) followers++;
        user.addProperty("follower_count", followers);
        JsonObject friendship = new JsonObject();
        friendship.addProperty("following", following(myId).contains(userId));
        user.add("friendship_status", friendship);
        return user;
    }

    // A post: counters, likes, comments

    private void info(HttpExchange exchange, Post post) throws IOException {
        JsonArray items = new JsonArray();
        items.add(media(post));
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("num_results", 1);
        ok(exchange, answer);
    }

    private void likers(HttpExchange exchange, Post post) throws IOException {
        JsonArray likers = new JsonArray();
        for (String userId : post.likers) likers.add(user(userId));
        JsonObject answer = new JsonObject();
        answer.add("users", likers);
        answer.addProperty("user_count", post.likers.size());
        ok(exchange, answer);
    }

    /** A post's or a comment's like. */
    private void like(HttpExchange exchange, String id, boolean like) throws IOException {
        Set<String> likers = postsById.containsKey(id) ? postsById.get(id).likers
                : commentsById.containsKey(id) ? commentsById.get(id).likers : null;
        if (likers == null) {
            fail(exchange, 404, "Media not found or unavailable");
            return;
        }
        if (like) likers.add(myId);
        else likers.remove(myId);
        ok(exchange, new JsonObject());
    }

    /**
     * A page of the post's comments, oldest first: the first page holds the newest comments, each
     * max_id page older ones; max_id is the oldest comment of the page before.
     */
    private void comments(HttpExchange exchange, Post post, String maxId) throws IOException {
        int from = 0;
        if (maxId != null && !maxId.isEmpty()) {
            from = -1;
            for (int i = 0; i < post.comments.size(); i++)
                if (post.comments.get(i).id.equals(maxId)) from = i + 1;
        }
        if (from < 0) {
            fail(exchange, 400, "Invalid max_id");
            return;
        }
        List<Comment> page = post.comments.subList(from, Math.min(post.comments.size(), from + COMMENTS_PAGE));
        JsonArray comments = new JsonArray();
        for (int i = page.size() - 1; i >= 0; i--) comments.add(comment(page.get(i)));
        JsonObject answer = new JsonObject();
        answer.add("comments", comments);
        answer.addProperty("comment_count", post.comments.size());
        if (from + page.size() < post.comments.size()) answer.addProperty("next_max_id", page.get(page.size() - 1).id);
        ok(exchange, answer);
    }

    private JsonObject comment(Comment comment) {
        JsonObject object = new JsonObject();
        object.addProperty("pk", comment.id);
        object.addProperty("text", comment.text);
        object.addProperty("created_at", comment.createdAt);
        object.add("user", user(comment.user));
        object.addProperty("comment_like_count", comment.likers.size());
        object.addProperty("has_liked_comment", comment.likers.contains(myId));
        return object;
    }

    private void addComment(HttpExchange exchange, String mediaId, String text) throws IOException {
        Post post = postsById.get(mediaId);
        if (post == null) {
            fail(exchange, 404, "Media not found or unavailable");
        } else if (post.commentsDisabled) {
            fail(exchange, 400, "Comments on this post have been limited");
        } else if (text == null || text.trim().isEmpty()) {
            fail(exchange, 400, "Comment text is missing");
        } else {
            Comment comment = new Comment();
            comment.id = String.valueOf(++lastCommentId);
            comment.user = myId;
            comment.text = text;
            comment.createdAt = System.currentTimeMillis() / 1000;
            post.comments.add(0, comment);
            commentsById.put(comment.id, comment);
            ok(exchange, comment(comment));
        }
    }

    private void deleteComment(HttpExchange exchange, String mediaId, String commentId) throws IOException {
        Post post = postsById.get(mediaId);
        Comment comment = commentsById.get(commentId);
        if (post == null || comment == null || !post.comments.contains(comment)) {
            fail(exchange, 404, "Comment not found");
        } else if (!comment.user.equals(myId) && !post.owner.equals(myId)) {
            fail(exchange, 403, "You can't delete this comment");
        } else {
            post.comments.remove(comment);
            commentsById.remove(commentId);
            ok(exchange, new JsonObject());
        }
    }

    // People

    private void follow(HttpExchange exchange, String userId, boolean follow) throws IOException {
        if (!users.containsKey(userId) || userId.equals(myId)) {
            fail(exchange, 404, "User not found");
            return;
        }
        if (follow) following(myId).add(userId);
        else following(myId).remove(userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", follow ? "following" : "");
        ok(exchange, answer);
    }

    private void search(HttpExchange exchange, Map<String, String> params) throws IOException {
        String query = params.get("query");
        if (query == null || query.trim().isEmpty()) {
            fail(exchange, 400, "Query is missing");
            return;
        }
        query = query.trim().toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        for (Map.Entry<String, JsonObject> user : users.entrySet()) {
            if (user.getKey().equals(myId)) continue;
            if (user.getValue().get("username").getAsString().toLowerCase(Locale.ROOT).contains(query)
                    || user.getValue().get("full_name").getAsString().toLowerCase(Locale.ROOT).contains(query))
                found.add(user.getKey());
        }
        usersAnswer(exchange, found, params.get("count"));
    }

    /** At most count (when given) of the users. */
    private void usersAnswer(HttpExchange exchange, Set<String> userIds, String count) throws IOException {
        int limit;
        try {
            limit = count == null ? Integer.MAX_VALUE : Integer.parseInt(count);
        } catch (NumberFormatException e) {
            limit = -1;
        }
        if (limit < 0) {
            fail(exchange, 400, "Invalid count");
            return;
        }
        JsonArray list = new JsonArray();
        for (String userId : userIds) if (list.size() < limit) list.add(user(userId));
        JsonObject answer = new JsonObject();
        answer.add("users", list);
        answer.addProperty("big_list", false);
        ok(exchange, answer);
    }
}
