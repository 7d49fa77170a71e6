package com.soldeno.feedster.sdks.reddit_jraw.models;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a post's comment tree: the root (no comment) or a comment, with the replies loaded so
 * far and the ids of those Reddit left out (its "more" objects), which load on demand.
 */
public class CommentNode {
    /**
     * Reddit loads at most this many left-out comments per call.
     */
    private static final int MORE_LIMIT = 100;

    private final String submissionFullName;
    private final Comment comment;
    private final CommentNode parent;
    private final List<CommentNode> children = new ArrayList<>();
    private final List<String> moreIds = new ArrayList<>();

    /**
     * The root of the tree read from the comments listing of the post.
     */
    public CommentNode(String submissionFullName, JsonNode commentsListing) {
        this(submissionFullName, null, null);
        addReplies(commentsListing);
    }

    private CommentNode(String submissionFullName, Comment comment, CommentNode parent) {
        this.submissionFullName = submissionFullName;
        this.comment = comment;
        this.parent = parent;
    }

    /**
     * Null for the root.
     */
    public Comment getComment() {
        return comment;
    }

    public CommentNode getParent() {
        return parent;
    }

    /**
     * Every node below this one, each followed by its replies (the order of a comment page).
     */
    public List<CommentNode> walkTree() {
        List<CommentNode> nodes = new ArrayList<>();
        for (CommentNode child : children) {
            nodes.add(child);
            nodes.addAll(child.walkTree());
        }
        return nodes;
    }

    /**
     * Loads the next left-out replies of this node, with what Reddit gives of their own replies,
     * and returns the new direct replies. With append they join the tree, otherwise they are only
     * returned.
     */
    public List<CommentNode> loadMoreComments(RedditClient reddit, boolean append) {
        List<CommentNode> loaded = new ArrayList<>();
        if (moreIds.isEmpty())
            return loaded;
        List<String> ids = moreIds.subList(0, Math.min(MORE_LIMIT, moreIds.size()));
        JsonNode things = reddit.request("GET", "/api/morechildren", "api_type", "json",
                "link_id", submissionFullName, "children", TextUtils.join(",", ids)).at("/json/data/things");
        ids.clear();
        // The things come as a flat list, each after its parent, which is this node or one of them.
        Map<String, CommentNode> nodes = new HashMap<>();
        nodes.put(comment == null ? submissionFullName : comment.getFullName(), this);
        for (JsonNode thing : things) {
            CommentNode parentNode = nodes.get(thing.at("/data/parent_id").asText());
            if (parentNode == null)
                continue;
            CommentNode node = parentNode.add(thing);
            if (node != null) {
                nodes.put(node.comment.getFullName(), node);
                if (parentNode == this)
                    loaded.add(node);
            }
        }
        if (!append)
            children.removeAll(loaded);
        return loaded;
    }

    /**
     * Loads every left-out comment below this node.
     */
    public void loadFully(RedditClient reddit) {
        while (!moreIds.isEmpty())
            loadMoreComments(reddit, true);
        for (CommentNode child : children)
            child.loadFully(reddit);
    }

    /**
     * Adds the children of a replies listing; a comment without replies has "" there.
     */
    private void addReplies(JsonNode listing) {
        for (JsonNode thing : listing.path("data").path("children"))
            add(thing);
    }

    /**
     * Adds a comment, with its replies, as a child; a "more" object only adds its ids. Returns the
     * new node, or null for a "more".
     */
    private CommentNode add(JsonNode thing) {
        JsonNode data = thing.get("data");
        if ("more".equals(thing.path("kind").asText())) {
            for (JsonNode id : data.path("children"))
                moreIds.add(id.asText());
            return null;
        }
        CommentNode node = new CommentNode(submissionFullName, new Comment(data), this);
        node.addReplies(data.path("replies"));
        children.add(node);
        return node;
    }
}
