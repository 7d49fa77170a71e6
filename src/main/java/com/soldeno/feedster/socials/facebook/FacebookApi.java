/*
 * Connects the app's feed abstraction to the Facebook Graph API. It signs in through a fragment,
 * shares and likes posts, reads the user's feed, a post's likes and its comments, posts comments,
 * and reports the current profile. Every read uses executeAndWait, so the calling thread waits
 * while the request's callback fills a local list or item, which is then returned. Parsing a feed
 * entry can start further blocking requests, for a parent post or a video source. Paging state is
 * kept between calls: a feed offset, plus after/before cursor pairs for likes and for comments.
 * The init*PageToken methods reset that state, and the constructor calls all three of them.
 */
package com.soldeno.feedster.socials.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.LikeItem;
import com.soldeno.feedster.items.LinkItem;
import com.soldeno.feedster.items.ShareInfoItem;
import com.soldeno.feedster.items.StatusItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.socials.BaseFeed;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApi extends BaseFeed {

    /**
     * Pattern passed to DateUtils.getDateTime for every created_time value read here: feed posts,
     * parent posts and comments.
     */
    private final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    /**
     * Indexes into the two-element array returned by initPaging, which holds the after cursor in
     * slot 0 and the before cursor in slot 1.
     */
    private final int AFTER_PAGING = 0, BEFORE_PAGING = 1;

    // feeds
    private int feedOffset;

    // Comments paging
    private String commentBeforePaging;
    /**
     * Cursor pair for top-level comment pages. An empty string means no page has been loaded since
     * the last initCommentsPageToken. The first response fills both cursors; later responses move
     * only the side that matches the paging direction.
     */
    private String commentAfterPaging;

    // Likes paging
    private String likeBeforePaging;
    /**
     * Cursor pair for like pages, kept the same way as the comment pair. It is shared by every
     * object whose likes are loaded.
     */
    private String likeAfterPaging;

    /**
     * Starts with offset 0 and empty cursors, so the first feed, like and comment loads all
     * request the first page.
     */
    public FacebookApi() {
        initPagination();
    }

    /**
     * Resets all three kinds of paging state. The cursors must be empty strings rather than null,
     * because the load methods call isEmpty on them.
     */
    private void initPagination() {
        initFeedPageToken();
        initLikesPageToken();
        initCommentsPageToken();
    }

    /**
     * Shows sign-in by adding a new FacebookAuth fragment over the activity's content view. The
     * listener is handed to the fragment so that it can report the result.
     */
    @Override
    public void auth(FragmentManager fragmentManager, ISocialAction listener) {
        FacebookAuth facebookAuth = new FacebookAuth();
        facebookAuth.setSocialAction(listener);
        if (!facebookAuth.isAdded()) {
            fragmentManager.beginTransaction().add(android.R.id.content, facebookAuth).commit();
        }
    }

    /**
     * Social type 3 goes down the link-sharing path and every other type goes down the media path.
     * Both builders return null when there is nothing to share, and then no share call is made.
     * The outcome is reported to shareCallback.
     */
    @Override
    public void share(FeedItem feedItem) {
        ShareContent shareContent = null;
        switch (feedItem.getSocialType()) {
            case 3:
                shareContent = initShareLink(feedItem);
                break;
            default:
                shareContent = initShareMedia(feedItem);
                break;
        }
        if (shareContent != null)
            ShareApi.share(shareContent, shareCallback);
    }

    /**
     * Returns null when the link URL is empty. Title, description and preview image are set only
     * when non-empty, so an empty field never overrides what the share dialog would derive from
     * the URL.
     */
    private ShareContent initShareLink(FeedItem feedItem) {
        ShareContent shareContent = null;
        LinkItem linkItem = feedItem.getLinkItem();
        String webUrl = linkItem.getLink();
        if (!webUrl.isEmpty()) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(webUrl));
            String title = linkItem.getName();
            if (!title.isEmpty())
                builder.setContentTitle(title);
            String description = linkItem.getDescription();
            if (!description.isEmpty())
                builder.setContentDescription(description);

            // Only the first attachment can supply the preview image; any others are ignored for
            // link shares.
            if (feedItem.getAttachments().size() > 0) {
                String imageUrl = feedItem.getAttachments().get(0).getImageUrl();
                if (!imageUrl.isEmpty())
                    builder.setImageUrl(Uri.parse(imageUrl));
            }

            shareContent = builder.build();
        }
        return shareContent;
    }

    /**
     * Maps attachment type 0 to a photo and type 1 to a video; entries of any other type add
     * nothing. Content is built whenever the attachment list is non-empty, and null is returned
     * only for an item with no attachments at all.
     */
    private ShareContent initShareMedia(FeedItem feedItem) {
        ShareContent shareContent = null;
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();

        ArrayList<AttachmentItem> attachmentItems = feedItem.getAttachments();
        for (AttachmentItem attachmentItem : attachmentItems) {
            switch (attachmentItem.getType()) {
                case 0:
                    SharePhoto sharePhoto = new SharePhoto.Builder()
                            .setImageUrl(Uri.parse(attachmentItem.getImageUrl()))
                            .build();
                    builder.addMedium(sharePhoto);
                    break;

                case 1:
                    ShareVideo shareVideo = new ShareVideo.Builder()
                            .setLocalUrl(Uri.parse(attachmentItem.getVideoUrl()))
                            .build();
                    builder.addMedium(shareVideo);
                    break;
            }
        }

        if (attachmentItems.size() > 0)
            shareContent = builder.build();

        return shareContent;
    }

    /**
     * Callback passed to ShareApi.share in share().
     */
    FacebookCallback shareCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    /**
     * POST to /{id}/likes adds the current user's like and DELETE removes it. The request runs
     * asynchronously, so this returns before Facebook has applied the change.
     */
    @Override
    public void like(String objectId, boolean isDeleteLike) {
        HttpMethod httpMethod;
        if (!isDeleteLike)
            httpMethod = HttpMethod.POST;
        else
            httpMethod = HttpMethod.DELETE;
        (new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + objectId + "/likes",
                null,
                httpMethod,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                    }
                }
        )).executeAsync();
    }

    /**
     * Makes the next paged getFeed call start again from the top of the feed.
     */
    @Override
    public void initFeedPageToken() {
        feedOffset = 0;
    }

    /**
     * Blocking read of up to feedLimit entries from the signed-in user's feed, each parsed into a
     * FeedItem. Without an access token it returns an empty list and sends no request.
     */
    @Override
    public ArrayList<FeedItem> getFeed(int feedLimit, int attachmentsLimit, final boolean isRealTime) {
        final ArrayList<FeedItem> feeds = new ArrayList<>();

        Bundle parameters = new Bundle();
        // The summary(true) expansions return totals without the items themselves. For example,
        // comments.summary(true).limit(0) yields total_count and can_comment but an empty data
        // array. attachmentsLimit caps how many subattachments (album photos) come back per post.
        final String fields = "from{id,name,picture.type(normal){is_silhouette,url}},permalink_url,message,parent_id,full_picture,link,name,description,caption,attachments{media,subattachments.limit(" + attachmentsLimit + "),target,type},created_time,id,type,shares,comments.summary(true).limit(0),likes.summary(true)";
        parameters.putString("fields", fields);
        parameters.putString("limit", String.valueOf(feedLimit));
        // A real-time call omits the offset and always reads from the newest entry, while a paged
        // call skips feedOffset entries. For example, after two paged calls of 10 entries each,
        // the third sends offset=20.
        if (!isRealTime)
            parameters.putInt("offset", feedOffset);

        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    AccessToken.getCurrentAccessToken().getUserId() + "/feed",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (response.getJSONObject() != null) {
                                parseGetFeedResponse(response.getJSONObject(), feeds, isRealTime);
                            }
                        }
                    }
            );
            // Blocks until the callback has run, so feeds is already filled when it is returned
            // below.
            request.executeAndWait();
        }

        return feeds;
    }

    /**
     * Re-reads only the share, like and comment counts of one post and writes them into the given
     * item in place. The item's other fields stay as they were.
     */
    @Override
    public void updateFeed(final FeedItem feedItem) {
        Bundle parameters = new Bundle();
        final String fields = "shares,comments.summary(true).limit(0),likes.summary(true)";
        parameters.putString("fields", fields);

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + feedItem.getId(),
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getJSONObject() != null) {
                            parseUpdatedFeedResponse(feedItem, response.getJSONObject());
                        }
                    }
                }
        );
        request.executeAndWait();
    }

    /**
     * The three steps run in order. A JSONException in one step is logged and skips the steps
     * after it; for example, a malformed shares object leaves the like and comment info unchanged.
     */
    private void parseUpdatedFeedResponse(FeedItem feedItem, JSONObject jsonObject) {
        try {
            initFeedShares(jsonObject, feedItem);
            feedItem.setLikeInfo(initFeedLikes(jsonObject));
            initFeedComments(jsonObject, feedItem);
        } catch (JSONException e) {
            Log.i("Facebook Api Error", e.getMessage());
        }
    }

    /**
     * Converts each element of the response's data array into a FeedItem and appends it. A
     * JSONException stops the loop; entries already appended are kept and the rest are dropped. A
     * response without data adds nothing.
     */
    private void parseGetFeedResponse(JSONObject response, ArrayList<FeedItem> feedItems, boolean isRealTime) {
        JSONArray jsonArray;
        try {
            if (response.has("data")) {
                jsonArray = response.getJSONArray("data");

                int type;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every entry starts with type 6. initFeedLink later switches link posts to
                    // feed type 3, which share() relies on to choose the link path.
                    type = 6;

                    FeedItem feedItem = new FeedItem(type);
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Date
                    String date = jsonObject.optString("created_time", "");
                    // A missing created_time passes an empty string to DateUtils.getDateTime.
                    feedItem.setDateLong(DateUtils.getDateTime(DATE_FORMAT_PATTERN, date).getValue());

                    // User info
                    if (jsonObject.has("from")) {
                        JSONObject from = jsonObject.getJSONObject("from");
                        feedItem.setUserItem(initUserInfo(from));
                    }

                    // Links
                    final String link = jsonObject.optString("permalink_url", "");
                    feedItem.setWebLink(link);

                    // Message
                    final String message = jsonObject.optString("message", "");
                    feedItem.setMessage(message);

                    // Id
                    String id = jsonObject.optString("id", "");
                    // The id is set only when present, so an entry without one keeps FeedItem's
                    // default id. updateFeed and the comment calls then build their paths from
                    // that default.
                    if (!id.isEmpty())
                        feedItem.setId(id);

                    // Type
                    String objectType = jsonObject.optString("type", "");
                    // Link posts get link metadata plus attachments. All other types get
                    // attachments only, and only when the entry has an attachments object.
                    boolean isLink = objectType.equals("link") ? true : false;
                    if (isLink) {
                        initFeedLink(jsonObject, feedItem);
                    } else {
                        if (jsonObject.has("attachments")) {
                            JSONObject attach = jsonObject.getJSONObject("attachments");
                            setFeedAttachments(feedItem.getAttachments(), attach);
                        }
                    }

                    // Parent ID
                    if (jsonObject.has("parent_id")) {
                        // Fetching the parent post is a separate blocking request made during
                        // parsing, so each entry with a parent_id adds one extra round trip to
                        // getFeed.
                        String parentId = jsonObject.optString("parent_id", "");
                        if (!parentId.isEmpty())
                            loadParentPostInfo(parentId, feedItem);
                    }

                    // Shares
                    initFeedShares(jsonObject, feedItem);

                    // Likes
                    feedItem.setLikeInfo(initFeedLikes(jsonObject));

                    // Comments
                    initFeedComments(jsonObject, feedItem);

                    feedItems.add(feedItem);
                    // Counts every parsed entry, real-time calls included. For example, a paged
                    // call returning 10 entries and then a real-time call returning 3 leave the
                    // offset at 13 for the next paged call.
                    feedOffset++;
                }
            }
        } catch (JSONException e) {
            Log.i("Facebook Api Error", e.getMessage());
        }
    }

    /**
     * Builds a UserItem from a Graph user object. is_silhouette defaults to true, so a missing
     * flag is treated as having no avatar, and the avatar URL is stored only when hasAvatar is
     * true. Without picture.data, hasAvatar is not set at all.
     */
    private UserItem initUserInfo(JSONObject userInfo) throws JSONException {
        UserItem userItem = new UserItem();
        userItem.setUserId(userInfo.optString("id", ""));
        userItem.setName(userInfo.optString("name", ""));

        if (userInfo.has("picture")) {
            JSONObject jsonObject = userInfo.getJSONObject("picture");
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                final boolean hasAvatar = !data.optBoolean("is_silhouette", true);
                userItem.setHasAvatar(hasAvatar);
                if (hasAvatar) {
                    String avatarUrl = data.optString("url", "");
                    userItem.setAvatarUrl(avatarUrl);
                }
            }
        }
        return userItem;
    }

    /**
     * Fetches the parent post's author, message and date into a new FeedItem and attaches it to
     * the child item. A malformed from object is swallowed, so message and date are still filled.
     * If the response is null, the child gets no parent item.
     */
    private void loadParentPostInfo(String feedId, final FeedItem feedItem) throws JSONException {
        Bundle parameters = new Bundle();
        final String fields = "from{id,name,picture.type(normal){is_silhouette,url}},message,created_time,id";
        parameters.putString("fields", fields);

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + feedId,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonObject = response.getJSONObject();
                        if (jsonObject != null) {
                            FeedItem parentPostItem = new FeedItem();

                            if (jsonObject.has("from")) {
                                try {
                                    parentPostItem.setUserItem(initUserInfo(jsonObject.getJSONObject("from")));
                                } catch (JSONException e) {
                                }
                            }

                            final String parentMessage = jsonObject.optString("message", "");
                            parentPostItem.setMessage(parentMessage);

                            parentPostItem.setDateLong(DateUtils.getDateTime(DATE_FORMAT_PATTERN,
                                    jsonObject.optString("created_time", "")).getValue());

                            feedItem.setParentPostItem(parentPostItem);
                        }
                    }
                }
        );
        request.executeAndWait();
    }

    /**
     * Marks the item as a link post (feed type 3) and copies name, caption, description and link,
     * each defaulting to an empty string. initShareLink later reads these strings, so they are
     * never null.
     */
    private void initFeedLink(JSONObject jsonObject, FeedItem feedItem) throws JSONException {
        feedItem.setFeedType(3);

        LinkItem linkItem = new LinkItem();
        final String name = jsonObject.optString("name", "");
        linkItem.setName(name);
        final String caption = jsonObject.optString("caption", "");
        linkItem.setCaption(caption);
        final String description = jsonObject.optString("description", "");
        linkItem.setDescription(description);
        final String link = jsonObject.optString("link", "");
        linkItem.setLink(link);

        feedItem.setLinkItem(linkItem);

        if (jsonObject.has("attachments")) {
            JSONObject attach = jsonObject.getJSONObject("attachments");
            setFeedAttachments(feedItem.getAttachments(), attach);
        }
    }

    /**
     * Without a shares object the item's share info is not touched. A shares object without count
     * yields a count of 0.
     */
    private void initFeedShares(JSONObject jsonObject, FeedItem feedItem) throws JSONException {
        if (jsonObject.has("shares")) {
            JSONObject shares = jsonObject.getJSONObject("shares");
            feedItem.setShareInfo(new ShareInfoItem(shares.optInt("count", 0)));
        }
    }

    /**
     * Always returns a fresh LikeInfoItem; missing likes or summary objects leave its defaults.
     * parseComment also uses this, because the comment fields request likes.summary(true) for each
     * comment.
     */
    private LikeInfoItem initFeedLikes(JSONObject jsonObject) throws JSONException {
        LikeInfoItem likeInfoItem = new LikeInfoItem();
        if (jsonObject.has("likes")) {
            JSONObject likes = jsonObject.getJSONObject("likes");
            if (likes.has("summary")) {
                JSONObject summary = likes.getJSONObject("summary");
                likeInfoItem.setHasLiked(summary.optBoolean("has_liked", false));
                likeInfoItem.setLikesCount(summary.optInt("total_count", 0));
            }
        }
        return likeInfoItem;
    }

    /**
     * Writes into the item's existing comment info object rather than replacing it. Without
     * comments.summary, the existing values remain.
     */
    private void initFeedComments(JSONObject jsonObject, FeedItem feedItem) throws JSONException {
        if (jsonObject.has("comments")) {
            JSONObject comments = jsonObject.getJSONObject("comments");
            if (comments.has("summary")) {
                JSONObject summary = comments.getJSONObject("summary");
                feedItem.getCommentInfo().setCanComment(summary.optBoolean("can_comment", false));
                feedItem.getCommentInfo().setCommentsCount(summary.optInt("total_count", 0));
            }
        }
    }

    /**
     * Merges a response's cursors into a stored pair so that the pair spans everything loaded so
     * far. Example: with both stored cursors empty, cursors before=A after=B are both taken. A
     * later older-page call sends after=B and gets before=C after=D, leaving after=D before=A. A
     * real-time call sends before=A and updates only before. Without cursors, the stored pair is
     * returned unchanged.
     */
    private String[] initPaging(JSONObject pagingResponse, String paramAfter,
                                String paramBefore, boolean isRealTime) throws JSONException {
        String after = paramAfter, before = paramBefore;
        if (pagingResponse.has("cursors")) {
            JSONObject cursors = pagingResponse.getJSONObject("cursors");
            if (after.isEmpty() && before.isEmpty()) {
                before = cursors.optString("before", "");
                after = cursors.optString("after", "");
            } else if (isRealTime) {
                before = cursors.optString("before", "");
            } else {
                after = cursors.optString("after", "");
            }
        }
        return new String[]{after, before};
    }

    /**
     * Must be called before loading the likes of a different object, because the like cursors are
     * not tied to an object id.
     */
    @Override
    public void initLikesPageToken() {
        likeBeforePaging = "";
        likeAfterPaging = "";
    }

    /**
     * Blocking read of one page of users who liked objectId. An empty id returns an empty list and
     * sends no request. Cursors are sent only once both are set, meaning after the first page: a
     * real-time call sends before to get newer likes, and any other call sends after to get older
     * ones.
     */
    @Override
    public ArrayList<LikeItem> loadObjectLikes(String objectId, int likesLimit, final boolean isRealTime) {
        final ArrayList<LikeItem> likeItems = new ArrayList<>();
        if (!objectId.isEmpty()) {
            Bundle parameters = new Bundle();
            final String fields = "id,name,picture.type(normal){is_silhouette,url}";
            parameters.putString("fields", fields);
            parameters.putString("limit", String.valueOf(likesLimit));
            if (!likeBeforePaging.isEmpty() && !likeAfterPaging.isEmpty()) {
                if (isRealTime)
                    parameters.putString("before", likeBeforePaging);
                else
                    parameters.putString("after", likeAfterPaging);
            }

            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + objectId + "/likes",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse graphResponse) {
                            if (graphResponse.getJSONObject() != null) {
                                JSONObject jsonObject = graphResponse.getJSONObject();
                                try {
                                    if (jsonObject.has("data")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject userInfo = jsonArray.getJSONObject(i);
                                            likeItems.add(new LikeItem(initUserInfo(userInfo)));
                                        }
                                    }

                                    // Stores the merged cursors so the next call continues from
                                    // this page.
                                    if (jsonObject.has("paging")) {
                                        String[] pagingTokens = initPaging(jsonObject.getJSONObject("paging"),
                                                likeAfterPaging, likeBeforePaging, isRealTime);
                                        likeAfterPaging = pagingTokens[AFTER_PAGING];
                                        likeBeforePaging = pagingTokens[BEFORE_PAGING];
                                    }
                                } catch (JSONException e) {
                                    Log.i("Facebook Api Error", e.getMessage());
                                }
                            }
                        }
                    }
            );
            request.executeAndWait();
        }
        return likeItems;
    }

    @Override
    public void initCommentsPageToken() {
        commentBeforePaging = "";
        commentAfterPaging = "";
    }

    /**
     * Blocking read of one page of comments, newest first. Each top-level comment comes with its
     * first page of replies embedded. mainComment selects reply paging for that comment instead of
     * top-level paging.
     */
    @Override
    public ArrayList<CommentItem> loadFeedComments(String objectId, int count, boolean isRealTime,
                                                   CommentItem mainComment) {
        final ArrayList<CommentItem> commentItems = new ArrayList<>();
        if (!objectId.isEmpty()) {
            Bundle parameters = new Bundle();
            parameters.putBoolean("summary", true);
            parameters.putString("order", "reverse_chronological");
            // Nested comments{...} asks for each comment's replies with the same per-comment
            // fields as the outer list, so parseComment can read both levels.
            final String fields = "comments.summary(true).order(reverse_chronological){from{id,name,picture{is_silhouette,url}},message,attachment,id,can_comment,can_remove,likes.summary(true).limit(0),created_time},from{id,name,picture{is_silhouette,url}},message,attachment,id,can_comment,can_remove,likes.summary(true).limit(0),created_time";
            parameters.putString("fields", fields);
            parameters.putString("limit", String.valueOf(count));
            // Cursors are chosen only once the top-level pair is set. Until then, the request goes
            // to objectId with no cursor, even when mainComment is given.
            if (!commentBeforePaging.isEmpty() && !commentAfterPaging.isEmpty()) {
                if (mainComment == null) {
                    if (isRealTime)
                        parameters.putString("before", commentBeforePaging);
                    else
                        parameters.putString("after", commentAfterPaging);
                } else {
                    objectId = mainComment.getId();
                    if (isRealTime)
                        parameters.putString("before", mainComment.getRepliesBeforePaging());
                    else
                        parameters.putString("after", mainComment.getRepliesAfterPaging());
                }
            }

            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + objectId + "/comments",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse graphResponse) {
                            JSONObject jsonObject = graphResponse.getJSONObject();
                            try {
                                if (jsonObject != null) {
                                    if (jsonObject.has("data")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        // Both cursors passed to initPaging are empty, so each
                                        // comment's embedded reply page stores both of its cursors
                                        // on that comment as a starting point.
                                        String parentAfter = "";
                                        String parentBefore = "";

                                        // A reply load adds the number of comments on this page to
                                        // the main comment's reply count; for example, 3 known
                                        // replies plus a page of 5 gives 8.
                                        if (mainComment != null) {
                                            int parentCount = jsonArray.length();
                                            mainComment.setRepliesCount(mainComment.getRepliesCount() + parentCount);
                                        }
                                        // Output order puts each comment's embedded replies before
                                        // the comment itself. For example, comment C with replies
                                        // R1 and R2 adds R1, R2, C. Each reply's replier is set to
                                        // the first name of C's author.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject commentObject = jsonArray.getJSONObject(i);
                                            CommentItem commentItem = parseComment(commentObject);
                                            if (commentObject.has("comments")) {
                                                commentObject = commentObject.getJSONObject("comments");
                                                if (commentObject.has("data")) {
                                                    JSONArray comments = commentObject.getJSONArray("data");
                                                    if (commentObject.has("paging")) {
                                                        JSONObject pagingResponse = commentObject.getJSONObject("paging");
                                                        String[] pagingTokens = initPaging(pagingResponse, parentAfter,
                                                                parentBefore, isRealTime);
                                                        commentItem.setRepliesAfterPaging(pagingTokens[AFTER_PAGING]);
                                                        commentItem.setRepliesBeforePaging(pagingTokens[BEFORE_PAGING]);
                                                    }

                                                    int subCount = comments.length();
                                                    // Set to the size of the embedded page, not a server
                                                    // total, so later reply loads add onto this number.
                                                    commentItem.setRepliesCount(subCount);

                                                    for (int j = 0; j < subCount; j++) {
                                                        CommentItem subCommentItem = parseComment(comments.getJSONObject(j));
                                                        subCommentItem.setReplier(
                                                                SocialUtils.getFirstName(
                                                                        commentItem.getUserItem().getName()));
                                                        commentItems.add(subCommentItem);
                                                    }
                                                }
                                            }

                                            // During a reply load, each returned comment is marked
                                            // as replying to the main comment's author.
                                            if (mainComment != null)
                                                commentItem.setReplier(
                                                        SocialUtils.getFirstName(mainComment.getUserItem().getName()));

                                            commentItems.add(commentItem);
                                        }
                                    }

                                    // A top-level load updates the shared comment cursors. A reply
                                    // load stores its cursors on mainComment, so each comment
                                    // keeps its own reply position.
                                    if (jsonObject.has("paging") && mainComment == null) {
                                        String[] pagingTokens = initPaging(jsonObject.getJSONObject("paging"),
                                                commentAfterPaging, commentBeforePaging, isRealTime);
                                        commentAfterPaging = pagingTokens[AFTER_PAGING];
                                        commentBeforePaging = pagingTokens[BEFORE_PAGING];
                                    } else if (jsonObject.has("paging") && mainComment != null) {
                                        String[] pagingTokens = initPaging(jsonObject.getJSONObject("paging"),
                                                mainComment.getRepliesAfterPaging(),
                                                mainComment.getRepliesBeforePaging(), isRealTime);
                                        mainComment.setRepliesAfterPaging(pagingTokens[AFTER_PAGING]);
                                        mainComment.setRepliesBeforePaging(pagingTokens[BEFORE_PAGING]);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
            );
            request.executeAndWait();
        }
        return commentItems;
    }

    /**
     * Builds a CommentItem from one Graph comment object. The date is turned into a display string
     * through DateUtils.getDateName with the application context, the attachment is parsed by
     * parseMedia, and the like info comes from initFeedLikes. can_comment and can_remove default
     * to false when absent.
     */
    private CommentItem parseComment(JSONObject jsonObject) throws JSONException {
        CommentItem commentItem = new CommentItem();

        String id = jsonObject.optString("id", "");
        commentItem.setId(id);

        if (jsonObject.has("from")) {
            JSONObject userInfo = jsonObject.getJSONObject("from");
            commentItem.setUserItem(initUserInfo(userInfo));
        }

        final String message = jsonObject.optString("message", "");
        commentItem.setMessage(message);

        if (jsonObject.has("attachment")) {
            JSONObject attach = jsonObject.getJSONObject("attachment");
            parseMedia(commentItem.getAttachmentItems(), attach);
        }

        CommentInfoItem commentInfoItem = new CommentInfoItem();
        commentInfoItem.setCanComment(jsonObject.optBoolean("can_comment", false));
        commentItem.setCommentInfoItem(commentInfoItem);

        commentItem.setCanRemove(jsonObject.optBoolean("can_remove", false));

        commentItem.setLikeInfoItem(initFeedLikes(jsonObject));

        String date = jsonObject.optString("created_time", "");
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext,
                DateUtils.getDateTime(DATE_FORMAT_PATTERN, date)));

        return commentItem;
    }

    /**
     * With commentItem null the message goes on the post, otherwise it is a reply to that comment.
     * Success is set to false for an empty id or a failed request.
     */
    @Override
    public StatusItem postComment(FeedItem feedItem, CommentItem commentItem, String message) {
        // Only the failure paths below write to statusItem, so a request without an error returns
        // it as it was constructed.
        final StatusItem statusItem = new StatusItem();

        String objectId;
        if (commentItem == null)
            objectId = feedItem.getId();
        else
            objectId = commentItem.getId();

        if (!objectId.isEmpty()) {
            Bundle parameters = new Bundle();
            parameters.putString("message", message);

            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + objectId + "/comments",
                    parameters,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse graphResponse) {
                            if (graphResponse.getError() != null)
                                statusItem.setSuccess(false);
                        }
                    }
            );
            // Blocks until the callback has run, so any error is recorded before statusItem is
            // returned.
            request.executeAndWait();
        } else {
            statusItem.setSuccess(false);
        }

        return statusItem;
    }

    /**
     * Only the first element of attachments.data is examined. If it has subattachments (an album),
     * each of those is parsed; otherwise its own media is parsed. A JSONException is logged, and
     * items added before it are kept.
     */
    private void setFeedAttachments(ArrayList<AttachmentItem> attachmentItems, JSONObject attach) {
        try {
            if (attach != null && attach.has("data")) {
                JSONArray jsonArray = attach.getJSONArray("data");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject.has("subattachments")) {
                    jsonObject = jsonObject.getJSONObject("subattachments");
                    if (jsonObject.has("data")) {
                        jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            parseMedia(attachmentItems, jsonArray.getJSONObject(i));
                        }
                    }
                } else if (jsonObject.has("media")) {
                    parseMedia(attachmentItems, jsonObject);
                }
            }
        } catch (JSONException e) {
            Log.i("Facebook Attaches Err", e.getMessage());
        }
    }

    /**
     * A video-type entry with a target is added after a blocking lookup of its source. An entry
     * with a non-empty image src gets its size, which defaults to 0x0, and is added unless already
     * added as a video.
     */
    private void parseMedia(ArrayList<AttachmentItem> attachmentItems, JSONObject jsonObject)
            throws JSONException {
        // One AttachmentItem serves both checks below, so a video entry also gets the thumbnail's
        // size and image URL. isAdded keeps that shared item from being appended twice.
        AttachmentItem attachmentItem = new AttachmentItem();
        boolean isAdded = false;

        if (jsonObject.has("type")) {
            String type = jsonObject.optString("type", "");
            if (type.contains("video")) {
                if (jsonObject.has("target")) {
                    JSONObject target = jsonObject.getJSONObject("target");
                    final String videoId = target.optString("id", "");

                    // The item is appended even when the lookup returns no source; it then keeps
                    // its default type and has only the image fields set below.
                    setFeedVideos(attachmentItem, videoId);
                    attachmentItems.add(attachmentItem);
                    isAdded = true;
                }
            }
        }

        if (jsonObject.has("media")) {
            JSONObject media = jsonObject.getJSONObject("media");
            if (media.has("image")) {
                JSONObject image = media.getJSONObject("image");
                final String path = image.optString("src", "");
                if (!path.isEmpty()) {
                    attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(
                            image.optInt("width", 0),
                            image.optInt("height", 0)));
                    attachmentItem.setImageUrl(path);
                    if (!isAdded)
                        attachmentItems.add(attachmentItem);
                }
            }
        }
    }

    /**
     * Blocking lookup of a video's playable source. Type 1, URL, length, title and description are
     * set only when source is non-empty. An empty id sends no request and leaves the item
     * unchanged.
     */
    private void setFeedVideos(final AttachmentItem attachmentItem, String videoId) {
        if (!videoId.isEmpty()) {
            Bundle parameters = new Bundle();
            final String fields = "source,title,description,length";
            parameters.putString("fields", fields);

            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + videoId,
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse graphResponse) {
                            JSONObject jsonObject = graphResponse.getJSONObject();
                            if (jsonObject != null) {
                                final String videoPath = jsonObject.optString("source", "");
                                if (!videoPath.isEmpty()) {
                                    attachmentItem.setType(1);
                                    attachmentItem.setVideoUrl(videoPath);
                                    attachmentItem.setVideoLength(jsonObject.optLong("length", 0));
                                    attachmentItem.setTitle(jsonObject.optString("title", ""));
                                    attachmentItem.setDescription(jsonObject.optString("description", ""));
                                }
                            }
                        }
                    }
            );
            request.executeAndWait();
        }
    }

    /**
     * Returns an empty UserItem when no profile is cached yet and starts a fetch for the current
     * token, so a later call can return the filled user. The avatar URI is built for the requested
     * width and height.
     */
    @Override
    public UserItem getCurrentUser(int width, int height) {
        Profile profile = Profile.getCurrentProfile();
        UserItem userItem = new UserItem();
        if (profile == null) {
            Profile.fetchProfileForCurrentAccessToken();
            return userItem;
        }
        userItem.setUserId(profile.getId());
        userItem.setName(profile.getName());
        userItem.setAvatarUri(profile.getProfilePictureUri(width, height));
        return userItem;
    }

    /**
     * Ends the Facebook login session. The feed offset and the like and comment cursors are not
     * reset here.
     */
    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
