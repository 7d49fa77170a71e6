package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.soldeno.feedster.sdks.reddit_jraw.models.attr.Created;
import com.soldeno.feedster.sdks.reddit_jraw.models.attr.Votable;

import java.util.Date;
import java.util.Locale;

/**
 * A Reddit post ("t3").
 */
public class Submission extends Thing implements Votable, Created {
    /**
     * Reddit's "post_hint"; "hosted:video" reads as HOSTED_VIDEO.
     */
    public enum PostHint { IMAGE, LINK, SELF, HOSTED_VIDEO, RICH_VIDEO, UNKNOWN }

    private CommentNode comments;

    public Submission(JsonNode dataNode) {
        super(dataNode);
    }

    /**
     * A post read together with its comment tree (RedditClient.getSubmission).
     */
    public Submission(JsonNode dataNode, CommentNode comments) {
        super(dataNode);
        this.comments = comments;
    }

    public String getTitle() {
        return data("title");
    }

    /**
     * The post's page, as a path on reddit.com.
     */
    public String getPermalink() {
        return data("permalink");
    }

    /**
     * The linked URL; for a text post, its own page.
     */
    public String getUrl() {
        return data("url");
    }

    public String getDomain() {
        return data("domain");
    }

    /**
     * The text of a text post as HTML (entities escaped), or null.
     */
    public String getSelftextHtml() {
        return data("selftext_html");
    }

    public String getSubredditId() {
        return data("subreddit_id");
    }

    public String getSubredditName() {
        return data("subreddit");
    }

    /**
     * The thumbnail image's URL; null when Reddit gives none or a placeholder such as "self",
     * "default" or "nsfw".
     */
    public String getThumbnail() {
        String thumbnail = data("thumbnail");
        return thumbnail != null && thumbnail.startsWith("http") ? thumbnail : null;
    }

    public Integer getCommentCount() {
        return dataInt("num_comments");
    }

    @Override
    public Integer getScore() {
        return dataInt("score");
    }

    @Override
    public VoteDirection getVote() {
        return VoteDirection.fromLikes(getDataNode().get("likes"));
    }

    @Override
    public Date getCreated() {
        return dataDate("created_utc");
    }

    /**
     * Null when Reddit gives no hint.
     */
    public PostHint getPostHint() {
        String hint = data("post_hint");
        if (hint == null)
            return null;
        try {
            return PostHint.valueOf(hint.replace(':', '_').toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return PostHint.UNKNOWN;
        }
    }

    /**
     * The preview image, or null when the post has none.
     */
    public Attachments getAttachments() {
        JsonNode image = node("/preview/images/0");
        return image == null ? null : new Attachments(image);
    }

    /**
     * The post's media embedded from another site, or null.
     */
    public OEmbed getOEmbedMedia() {
        JsonNode oEmbed = node("/media/oembed");
        return oEmbed == null ? null : new OEmbed(oEmbed);
    }

    /**
     * The video uploaded to Reddit with the post, or null.
     */
    public RedditVideo getRedditVideo() {
        JsonNode video = node("/media/reddit_video");
        return video == null ? null : new RedditVideo(video);
    }

    /**
     * The video Reddit made to preview the post (e.g. of a linked GIF), or null.
     */
    public RedditVideo getRedditVideoPreview() {
        JsonNode video = node("/preview/reddit_video_preview");
        return video == null ? null : new RedditVideo(video);
    }

    /**
     * The comment tree's root; null unless the post was read with its comments.
     */
    public CommentNode getComments() {
        return comments;
    }
}
