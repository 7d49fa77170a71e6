/*
 * Requests are routed by host: sign-in requests mint tokens into an in-memory set, and every API
 * request must carry one of those tokens before call dispatches it by method name. Likes,
 * comments, joins and leaves edit the seed's JSON arrays in place, so later answers reflect them,
 * and handle is synchronized so these edits never interleave.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for VK's servers: the API at api.vk.com/method/NAME (the calls the app makes through
 * the VK SDK and its own Volley requests, answered in VK's {"response":...} / {"error":...}
 * envelope) and the sign-in at oauth.vk.com, a plain stand-in whose authorize page approves the
 * seeded user at once and redirects to the app's redirect URI with a token that the API then
 * accepts. People, groups, posts, comments, likes and who follows what come from seed/vk.json and
 * change in memory as the app likes, comments, joins and leaves.
 */
public final class VkServer implements HttpHandler {

    private final JsonObject seed = LocalServer.seed("vk");
    private final long me = seed.get("me").getAsLong();
    private final Map<Long, JsonObject> users = byId(seed.getAsJsonArray("users"));
    private final Map<Long, JsonObject> groups = byId(seed.getAsJsonArray("groups"));
    private final JsonArray posts = seed.getAsJsonArray("posts");
    private final Set<String> tokens = new HashSet<>();
    private int nextCommentId = seed.get("next_comment_id").getAsInt();

    /** An answer of VK's error envelope: error_code and error_msg. */
    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static Map<Long, JsonObject> byId(JsonArray array) {
        Map<Long, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement element : array) map.put(element.getAsJsonObject().get("id").getAsLong(), element.getAsJsonObject());
        return map;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        if (LocalServer.host(exchange).equals("oauth.vk.com")) {
            oauth(exchange, path, params);
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            if (!path.startsWith("/method/")) throw new ApiError(3, "Unknown method passed");
            String method = path.substring("/method/".length());
            // Only the token is checked here; the API version parameter v is never required or
            // read, whereas VK rejects calls that omit it.
            if (!tokens.contains(params.get("access_token")))
                throw new ApiError(5, "User authorization failed: invalid access_token (4).");
            answer.add("response", call(method, params));
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", e.code);
            error.addProperty("error_msg", e.getMessage());
            JsonArray requestParams = new JsonArray();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey().equals("access_token")) continue;
                JsonObject pair = new JsonObject();
                pair.addProperty("key", param.getKey());
                pair.addProperty("value", param.getValue());
                requestParams.add(pair);
            }
            error.add("request_params", requestParams);
            answer.add("error", error);
        }
        LocalServer.json(exchange, 200, answer);
    }

    /** The sign-in stand-in: approves the seeded user and hands a token to the redirect URI. */
    private void oauth(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.equals("/blank.html")) {
            LocalServer.send(exchange, 200, "text/html", "<html><body></body></html>");
        } else if (path.equals("/authorize") && seed.get("client_id").getAsString().equals(params.get("client_id"))
                && params.containsKey("redirect_uri")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            // Any redirect_uri is accepted as given, while VK refuses one that does not match the
            // application's allowed redirect addresses.
            LocalServer.redirect(exchange, params.get("redirect_uri") + "#access_token=" + token
                    + "&expires_in=0&user_id=" + me + "&https_required=1");
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_request");
            error.addProperty("error_description", "client_id or redirect_uri is missing or invalid");
            LocalServer.json(exchange, 400, error);
        }
    }

    private JsonElement call(String method, Map<String, String> params) {
        switch (method) {
            case "newsfeed.get":
                return newsfeed(params);
            case "wall.getById": {
                JsonArray items = new JsonArray();
                for (String id : required(params, "posts").split(",")) {
                    String[] parts = id.trim().split("_");
                    JsonObject post = parts.length == 2 ? findPost(number(parts[0]), number(parts[1])) : null;
                    if (post != null) items.add(post(post, false));
                }
                return items;
            }
            case "video.get":
                return videos(required(params, "videos"));
            case "users.get": {
                JsonArray items = new JsonArray();
                for (String id : params.getOrDefault("user_ids", String.valueOf(me)).split(",")) {
                    JsonObject user = id.trim().matches("\\d+") ? users.get(Long.parseLong(id.trim())) : null;
                    if (user == null) throw new ApiError(113, "Invalid user id");
                    items.add(profile(user));
                }
                return items;
            }
            case "groups.getById": {
                JsonArray items = new JsonArray();
                // Only one numeric id is read, so a comma-separated list or a screen name fails
                // with error 100; VK's groups.getById accepts several ids and screen names.
                items.add(community(group(params.getOrDefault("group_id", params.get("group_ids")))));
                return items;
            }
            case "likes.add":
            case "likes.delete": {
                JsonArray likes = likedObject(params).getAsJsonArray("likes");
                JsonPrimitive user = new JsonPrimitive(me);
                likes.remove(user);
                // newest first, as likes.getList answers
                if (method.equals("likes.add")) prepend(likes, user);
                JsonObject result = new JsonObject();
                result.addProperty("likes", likes.size());
                return result;
            }
            case "likes.getList": {
                JsonArray likes = likedObject(params).getAsJsonArray("likes");
                return page(likes, params, 100);
            }
            case "wall.getComments":
                return comments(params);
            case "wall.createComment": {
                JsonObject post = requiredPost(params, "post_id");
                String message = params.getOrDefault("message", "");
                if (message.trim().isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: message is undefined");
                JsonObject comment = new JsonObject();
                comment.addProperty("id", nextCommentId++);
                comment.addProperty("from_id", me);
                comment.addProperty("date", System.currentTimeMillis() / 1000);
                comment.addProperty("text", message);
                comment.add("likes", new JsonArray());
                if (params.containsKey("reply_to_comment")) {
                    JsonObject replied = findComment(post, number(params.get("reply_to_comment")));
                    if (replied == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: reply_to_comment is invalid");
                    comment.add("reply_to_comment", replied.get("id"));
                    comment.add("reply_to_user", replied.get("from_id"));
                }
                post.getAsJsonArray("comments").add(comment);
                JsonObject result = new JsonObject();
                result.add("comment_id", comment.get("id"));
                return result;
            }
            case "wall.deleteComment": {
                long owner = number(required(params, "owner_id"));
                long id = number(required(params, "comment_id"));
                for (JsonElement element : posts) {
                    JsonObject post = element.getAsJsonObject();
                    JsonObject comment = post.get("owner_id").getAsLong() == owner ? findComment(post, id) : null;
                    if (comment == null) continue;
                    if (comment.get("from_id").getAsLong() != me && owner != me) throw new ApiError(15, "Access denied");
                    post.getAsJsonArray("comments").remove(comment);
                    return new JsonPrimitive(1);
                }
                throw new ApiError(100, "One of the parameters specified was missing or invalid: comment_id is invalid");
            }
            case "groups.get": {
                JsonObject user = users.get(number(params.getOrDefault("user_id", String.valueOf(me))));
                if (user == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: user_id is invalid");
                return communities(user.getAsJsonArray("groups"), params, "1".equals(params.get("extended")));
            }
            case "groups.search": {
                String query = required(params, "q").toLowerCase();
                JsonArray found = new JsonArray();
                for (JsonObject group : groups.values()) {
                    if (group.get("name").getAsString().toLowerCase().contains(query)
                            || group.get("screen_name").getAsString().contains(query)) found.add(group.get("id"));
                }
                return communities(found, params, true);
            }
            case "groups.join":
            case "groups.leave": {
                JsonPrimitive id = group(params.get("group_id")).getAsJsonPrimitive("id");
                JsonArray myGroups = users.get(me).getAsJsonArray("groups");
                myGroups.remove(id);
                // the latest joined group comes first in groups.get
                if (method.equals("groups.join")) prepend(myGroups, id);
                return new JsonPrimitive(1);
            }
            case "stats.trackVisitor":
                return new JsonPrimitive(1);
            default:
                throw new ApiError(3, "Unknown method passed");
        }
    }

    private static void prepend(JsonArray array, JsonElement element) {
        array.add(element);
        for (int i = array.size() - 1; i > 0; i--) array.set(i, array.get(i - 1));
        array.set(0, element);
    }

    /** The posts of the friends and groups the user follows, newest first, paged by next_from. */
    private JsonObject newsfeed(Map<String, String> params) {
        JsonObject user = users.get(me);
        Set<Long> sources = new HashSet<>();
        for (JsonElement friend : user.getAsJsonArray("friends")) sources.add(friend.getAsLong());
        for (JsonElement group : user.getAsJsonArray("groups")) sources.add(-group.getAsLong());
        List<JsonObject> feed = new ArrayList<>();
        for (JsonElement element : posts) {
            if (sources.contains(element.getAsJsonObject().get("owner_id").getAsLong())) feed.add(element.getAsJsonObject());
        }
        feed.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        int offset = (int) number(params.getOrDefault("start_from", "0"));
        int count = Math.min((int) number(params.getOrDefault("count", "50")), 100);
        JsonArray items = new JsonArray();
        Set<Long> owners = new LinkedHashSet<>();
        for (JsonObject post : feed.subList(Math.min(offset, feed.size()), Math.min(offset + count, feed.size()))) {
            JsonObject item = post(post, true);
            items.add(item);
            owners.add(item.get("source_id").getAsLong());
            if (item.has("copy_history")) owners.add(item.getAsJsonArray("copy_history").get(0).getAsJsonObject().get("owner_id").getAsLong());
        }
        JsonObject response = owners(owners);
        response.add("items", items);
        if (offset + count < feed.size()) response.addProperty("next_from", String.valueOf(offset + count));
        return response;
    }

    /** A post as newsfeed.get (source_id, post_id) or wall.getById (owner_id, id) answer it. */
    private JsonObject post(JsonObject post, boolean feed) {
        JsonObject item = new JsonObject();
        if (feed) {
            item.addProperty("type", "post");
            item.add("source_id", post.get("owner_id"));
            item.add("post_id", post.get("id"));
        } else {
            item.add("id", post.get("id"));
            item.add("owner_id", post.get("owner_id"));
            item.add("from_id", post.get("owner_id"));
        }
        item.add("date", post.get("date"));
        item.add("text", post.get("text"));
        item.add("attachments", post.get("attachments"));
        if (post.has("copy_history")) {
            JsonArray reference = post.getAsJsonArray("copy_history").get(0).getAsJsonArray();
            JsonObject original = findPost(reference.get(0).getAsLong(), reference.get(1).getAsLong());
            JsonObject copy = new JsonObject();
            copy.add("id", original.get("id"));
            copy.add("owner_id", original.get("owner_id"));
            copy.add("from_id", original.get("owner_id"));
            copy.add("date", original.get("date"));
            copy.addProperty("post_type", "post");
            copy.add("text", original.get("text"));
            copy.add("attachments", original.get("attachments"));
            JsonArray history = new JsonArray();
            history.add(copy);
            item.add("copy_history", history);
        }
        JsonObject comments = new JsonObject();
        comments.addProperty("count", post.getAsJsonArray("comments").size());
        // can_post is always 1 here; VK sets it from the wall's comment settings and the user's
        // rights.
        comments.addProperty("can_post", 1);
        item.add("comments", comments);
        item.add("likes", likes(post));
        int reposts = 0;
        for (JsonElement element : posts) {
            JsonObject other = element.getAsJsonObject();
            if (other.has("copy_history") && other.getAsJsonArray("copy_history").get(0).getAsJsonArray().get(1).equals(post.get("id"))) reposts++;
        }
        JsonObject shares = new JsonObject();
        shares.addProperty("count", reposts);
        // user_reposted is always 0, even when the seeded user owns a repost of this post; VK
        // answers 1 in that case.
        shares.addProperty("user_reposted", 0);
        item.add("reposts", shares);
        return item;
    }

    private JsonObject likes(JsonObject object) {
        JsonArray likes = object.getAsJsonArray("likes");
        boolean liked = likes.contains(new JsonPrimitive(me));
        JsonObject result = new JsonObject();
        result.addProperty("count", likes.size());
        result.addProperty("user_likes", liked ? 1 : 0);
        result.addProperty("can_like", liked ? 0 : 1);
        return result;
    }

    /** The comments of a post, oldest first (or newest with sort=desc), from start_comment_id on. */
    private JsonObject comments(Map<String, String> params) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement element : requiredPost(params, "post_id").getAsJsonArray("comments")) comments.add(element.getAsJsonObject());
        if ("desc".equals(params.get("sort"))) Collections.reverse(comments);
        int start = 0;
        String startId = params.getOrDefault("start_comment_id", "");
        if (!startId.isEmpty()) {
            while (start < comments.size() && comments.get(start).get("id").getAsLong() != number(startId)) start++;
            if (start == comments.size()) throw new ApiError(100, "One of the parameters specified was missing or invalid: start_comment_id is invalid");
        }
        start += (int) number(params.getOrDefault("offset", "0"));
        int count = Math.min((int) number(params.getOrDefault("count", "10")), 100);
        JsonArray items = new JsonArray();
        Set<Long> owners = new LinkedHashSet<>();
        for (JsonObject comment : comments.subList(Math.min(start, comments.size()), Math.min(start + count, comments.size()))) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "from_id", "date", "text", "reply_to_user", "reply_to_comment"}) {
                if (comment.has(key)) item.add(key, comment.get(key));
            }
            item.add("likes", likes(comment));
            items.add(item);
            owners.add(comment.get("from_id").getAsLong());
            if (comment.has("reply_to_user")) owners.add(comment.get("reply_to_user").getAsLong());
        }
        JsonObject response = "1".equals(params.get("extended")) ? owners(owners) : new JsonObject();
        response.addProperty("count", comments.size());
        response.add("items", items);
        return response;
    }

    /** video.get: each "owner_id_id_accesskey" of the posts' videos, with its player URL. */
    private JsonObject videos(String ids) {
        JsonArray items = new JsonArray();
        for (String id : ids.split(",")) {
            String[] parts = id.trim().split("_");
            if (parts.length < 2) continue;
            for (JsonElement element : posts) {
                for (JsonElement attachment : element.getAsJsonObject().getAsJsonArray("attachments")) {
                    JsonObject video = attachment.getAsJsonObject().getAsJsonObject("video");
                    if (video == null || !video.get("owner_id").getAsString().equals(parts[0])
                            || !video.get("id").getAsString().equals(parts[1])) continue;
                    JsonObject item = video.deepCopy();
                    // The player field here is the address of a .png image, whereas VK's video.get
                    // gives the address of an embeddable player page.
                    item.addProperty("player", "https://media.test/video/" + parts[0] + "_" + parts[1] + ".png");
                    if (!items.contains(item)) items.add(item);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("count", items.size());
        response.add("items", items);
        return response;
    }

    /** {count, items} of groups by id, or of group objects, paged by offset. */
    private JsonObject communities(JsonArray ids, Map<String, String> params, boolean extended) {
        JsonObject response = page(ids, params, 1000);
        if (extended) {
            JsonArray items = new JsonArray();
            for (JsonElement id : response.getAsJsonArray("items")) items.add(community(groups.get(id.getAsLong())));
            response.add("items", items);
        }
        return response;
    }

    private JsonObject page(JsonArray all, Map<String, String> params, int defaultCount) {
        int offset = (int) number(params.getOrDefault("offset", "0"));
        int count = (int) number(params.getOrDefault("count", String.valueOf(defaultCount)));
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(offset + count, all.size()); i++) items.add(all.get(i));
        JsonObject response = new JsonObject();
        response.addProperty("count", all.size());
        response.add("items", items);
        return response;
    }

    /** profiles and groups of the given owner ids (users positive, groups negative). */
    private JsonObject owners(Set<Long> ids) {
        JsonArray profiles = new JsonArray();
        JsonArray communities = new JsonArray();
        for (long id : ids) {
            if (id > 0 && users.containsKey(id)) profiles.add(profile(users.get(id)));
            if (id < 0 && groups.containsKey(-id)) communities.add(community(groups.get(-id)));
        }
        JsonObject response = new JsonObject();
        response.add("profiles", profiles);
        response.add("groups", communities);
        return response;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "photo_100"}) profile.add(key, user.get(key));
        // has_photo is always 1 here, whatever photo the seed holds; VK answers 0 for a user
        // without a photo.
        profile.addProperty("has_photo", 1);
        return profile;
    }

    private JsonObject community(JsonObject group) {
        JsonObject community = new JsonObject();
        for (String key : new String[]{"id", "name", "screen_name", "photo_100"}) community.add(key, group.get(key));
        // is_closed is always 0 and type always "group", whereas VK reports closed and private
        // groups and the types page and event.
        community.addProperty("is_closed", 0);
        community.addProperty("type", "group");
        community.addProperty("is_member", users.get(me).getAsJsonArray("groups").contains(group.get("id")) ? 1 : 0);
        community.addProperty("has_photo", 1);
        // photo_50 and photo_200 reuse the photo_100 address here; VK gives a separate image for
        // each size.
        community.add("photo_50", group.get("photo_100"));
        community.add("photo_200", group.get("photo_100"));
        return community;
    }

    private JsonObject group(String id) {
        JsonObject group = id != null && id.matches("\\d+") ? groups.get(Long.parseLong(id)) : null;
        if (group == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: group_id is invalid");
        return group;
    }

    /** The post or comment that likes.* name by type, owner_id and item_id. */
    private JsonObject likedObject(Map<String, String> params) {
        String type = required(params, "type");
        long owner = number(required(params, "owner_id"));
        long id = number(required(params, "item_id"));
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            if (post.get("owner_id").getAsLong() != owner) continue;
            JsonObject object = type.equals("post") ? (post.get("id").getAsLong() == id ? post : null)
                    : type.equals("comment") ? findComment(post, id) : null;
            if (object != null) return object;
        }
        throw new ApiError(100, "One of the parameters specified was missing or invalid: object not found");
    }

    private JsonObject requiredPost(Map<String, String> params, String idName) {
        JsonObject post = findPost(number(required(params, "owner_id")), number(required(params, idName)));
        if (post == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: " + idName + " is invalid");
        return post;
    }

    private JsonObject findPost(long owner, long id) {
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            if (post.get("owner_id").getAsLong() == owner && post.get("id").getAsLong() == id) return post;
        }
        return null;
    }

    private static JsonObject findComment(JsonObject post, long id) {
        for (JsonElement comment : post.getAsJsonArray("comments")) {
            if (comment.getAsJsonObject().get("id").getAsLong() == id) return comment.getAsJsonObject();
        }
        return null;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: " + name + " is undefined");
        return value;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(100, "One of the parameters specified was missing or invalid: " + value + " is not a number");
        }
    }
}
