/*
 * Fetches a Twitter home timeline through the Twitter SDK and turns tweets, replies and media into
 * the app's FeedItem, CommentItem and AttachmentItem models. getFeed serves pages out of a local
 * list, cachedFeeds, which cacheFeed tops up by walking the timeline with a max_id cursor
 * (maxFeedId) that can be restored from SocialsPreferenceManager. Comments are found by searching
 * for tweets sent "to:" the author and keeping those whose inReplyToStatusId matches, paged with
 * maxCommentId and sinceCommentId. Comment counts for a feed batch come from one JSON request on
 * the app's Volley queue, and like counts for a comment page come from one lookup call. Except
 * like(), which enqueues, the network methods block the calling thread through execute() or a
 * future.
 */
package com.soldeno.feedster.socials.twitter;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.LinkItem;
import com.soldeno.feedster.items.ShareInfoItem;
import com.soldeno.feedster.items.StatusItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.network.JsonResponse;
import com.soldeno.feedster.socials.BaseFeed;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.Utils;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.HashtagEntity;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.MentionEntity;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.SymbolEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.UrlEntity;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.FavoriteService;
import com.twitter.sdk.android.core.services.SearchService;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.twittertext.Extractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwitterApi extends BaseFeed {
    public static final int BASE = 0;
    public static final int MOST_IMPORTANT = 1;
    /**
     * Count requested per homeTimeline call. cacheFeed may issue several such calls in one pass.
     */
    private final int REQUEST_FEED_COUNT = 48;
    /**
     * Pattern handed to DateUtils.getDateTime for a tweet's createdAt string, which looks like
     * "Wed Aug 27 13:08:45 +0000 2008".
     */
    private final String DATE_FORMAT_PATTERN = "E MMM dd HH:mm:ss ZZZZZ yyyy";
    /**
     * Search page size for reply lookups. Replies beyond this many results in one search are never
     * seen by the counting or comment code.
     */
    private final int LOAD_COMMENTS_COUNT = 50;
    /**
     * max_id for the next older page of comments. It is one below the last search result that was
     * considered, so that tweet is excluded next time.
     */
    private Long maxCommentId;
    /**
     * Id of the newest direct reply returned by a load-new pass, or of the last top-level comment
     * posted. The next load-new pass stops when it meets this id again.
     */
    private Long sinceCommentId;
    /**
     * max_id for the next homeTimeline request. Null means start from the newest tweet or from the
     * saved token.
     */
    private Long maxFeedId;
    /**
     * Parsed feed items waiting to be served. Filled by cacheFeed and drained through the BaseFeed
     * helpers in getFeed.
     */
    private ArrayList<FeedItem> cachedFeeds;
    /**
     * True only until the first load-new call, which passes it to initSavedCache.
     */
    private boolean isFirstInit = true;
    /**
     * Makes deleteCachedIdsByDate run once per instance, on the first load-new call.
     */
    private boolean isNeedClearOldIds = true;

    public TwitterApi() {
        initPagination();
    }

    private void initPagination() {
        initFeedPageToken();
        initCommentsPageToken();
    }

    /**
     * Sends a favorite or unfavorite request and returns at once. The callbacks are empty, so the
     * caller never learns the outcome. objectId must parse as a long, or Long.valueOf throws
     * before any request is made.
     */
    public void like(String objectId, boolean isDeleteLike) {
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        FavoriteService favoriteService = twitterApiClient.getFavoriteService();
        Call<Tweet> call;
        if (!isDeleteLike)
            call = favoriteService.create(Long.valueOf(objectId), false);
        else
            call = favoriteService.destroy(Long.valueOf(objectId), false);
        call.enqueue(new Callback<Tweet>() {
            @Override
            public void onResponse(Call<Tweet> call, Response<Tweet> response) {

            }

            @Override
            public void onFailure(Call<Tweet> call, Throwable t) {

            }
        });
    }

    /**
     * Clears the cursor and drops the served-from list, so the next getFeed starts from the newest
     * tweet or from the persisted token.
     */
    public void initFeedPageToken() {
        maxFeedId = null;
        cachedFeeds = new ArrayList<>();
    }

    /**
     * On a load-new call, first prunes cached ids and reloads the saved cache through BaseFeed. It
     * then fetches more only if fewer than count items are held, and finally hands out up to count
     * items via getCachedFeeds. If nothing is held, it returns an empty list.
     */
    public ArrayList<FeedItem> getFeed(int count, boolean isLoadNew, boolean isBackgroundCaching) {
        if (isLoadNew) {
            if (isNeedClearOldIds) {
                isNeedClearOldIds = false;
                deleteCachedIdsByDate(2, 5);
            }
            deleteCachedIdsByMark(2, true);
            initSavedCache(cachedFeeds, 2, isBackgroundCaching, isFirstInit);
            if (isFirstInit)
                isFirstInit = false;
        }
        // The network is used only when connectivity was last reported as connected. Offline,
        // whatever the local list already holds is served.
        if (cachedFeeds.size() < count && ConnectivityReceiver.IsLastStateConnected())
            cacheFeed(count, isBackgroundCaching);
        ArrayList<FeedItem> feeds = new ArrayList<>();
        if (cachedFeeds.size() > 0)
            feeds = getCachedFeeds(cachedFeeds, 2, count, isBackgroundCaching);
        return feeds;
    }

    /**
     * Fills cachedFeeds until it holds at least count items, or the timeline runs out, or a
     * request fails. Items are batched in feedItems so their comment counts are fetched in one
     * request before they join the list.
     */
    private void cacheFeed(int count, boolean isBackgroundCaching) {
        boolean isEndOfFeed = false;
        boolean isMaxFeedRestored = false;
        // A stored token of 0 counts as none saved. Otherwise the persisted cursor is resumed when
        // there is no in-memory one.
        if (maxFeedId == null && SocialsPreferenceManager.getInstance().getTwitterFeedToken() != 0)
            maxFeedId = SocialsPreferenceManager.getInstance().getTwitterFeedToken();
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        StatusesService statusesService = twitterApiClient.getStatusesService();
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        ArrayList<String> tweetIds = new ArrayList<>();
        // Only unread items added by parseFeed count toward the target. A timeline full of
        // already-read tweets can therefore take many 48-tweet requests before the loop ends.
        while (cachedFeeds.size() + feedItems.size() < count && !isEndOfFeed) {
            // Positional arguments: count, no since_id, the max_id cursor, then the SDK's boolean
            // flags.
            Call<List<Tweet>> call = statusesService.homeTimeline(REQUEST_FEED_COUNT, null, maxFeedId, false, false, true, true);
            Response<List<Tweet>> result = null;
            try {
                // Synchronous call. An IOException leaves result null, and the else branch then
                // breaks out of the loop.
                result = call.execute();
            } catch (IOException e) {
                Log.e("Twitter Api", "Error " + e.getMessage());
            }
            if (result != null && result.body() != null) {
                List<Tweet> tweets = result.body();
                // An empty page is the only end-of-timeline signal.
                if (tweets.size() == 0)
                    isEndOfFeed = true;
                else
                    isEndOfFeed = false;
                int unreadCount = parseFeed(tweets, feedItems, tweetIds);
                // When a whole page held nothing unread and a saved max id exists, the cursor
                // jumps once to that saved position to skip the read stretch. For example, 48
                // tweets that are all cached give an unreadCount of 0, so the next request starts
                // at the stored id.
                if (unreadCount == 0 && !isEndOfFeed && !isMaxFeedRestored && SocialsPreferenceManager.getInstance().getTwitterMaxFeedId() != 0) {
                    maxFeedId = SocialsPreferenceManager.getInstance().getTwitterMaxFeedId();
                    isMaxFeedRestored = true;
                } else if (isMaxFeedRestored && isEndOfFeed) {
                    isMaxFeedRestored = false;
                    maxFeedId = maxFeedId - 1;
                    SocialsPreferenceManager.getInstance().setTwitterMaxFeedId(maxFeedId);
                }
            } else break;
        }
        // One batched request fills CommentInfo for every new item before they become visible in
        // cachedFeeds.
        if (feedItems.size() > 0) {
            initComments(tweetIds, feedItems);
            cachedFeeds.addAll(feedItems);
        }
        // Only background caching persists the cursor. Foreground loads leave the stored token as
        // it was.
        if (isBackgroundCaching) {
            SocialsPreferenceManager.getInstance().setTwitterFeedToken(maxFeedId);
        }
    }

    /**
     * Appends parsed unread tweets to feedItems and their ids to tweetIds, in the same order. It
     * returns how many were added, which cacheFeed uses to detect an all-read page.
     */
    private int parseFeed(List<Tweet> tweets, ArrayList<FeedItem> feedItems, ArrayList<String> tweetIds) {
        int unreadCount = 0;
        for (int i = 0; i < tweets.size(); i++) {
            FeedItem feedItem = new FeedItem(2);
            Tweet tweet = tweets.get(i);
            try {
                feedItem.setWebLink("https://twitter.com/i/web/status/" + tweet.idStr);
                feedItem.setId(tweet.idStr);
                // The last tweet of a page is the oldest, because the timeline is newest-first.
                // One below its id becomes the next max_id; for example, 1000 gives 999. The
                // cursor is set before the unread filter, so skipped tweets still advance it.
                if (i == tweets.size() - 1)
                    maxFeedId = tweet.id - 1;
                // With the unread-only preference, tweets whose ids are already cached are
                // skipped. Without it, every tweet is kept.
                if (!PreferenceManager.getInstance().isShowUnreadOnly() || !isIdCached(2, feedItem.getId())) {
                    unreadCount++;
                    feedItem.setDateLong(DateUtils.getDateTime(DATE_FORMAT_PATTERN, tweet.createdAt).getValue());
                    feedItem.setUserItem(initUser(tweet.user));
                    initMessage(feedItem, tweet);
                    // For a retweet, the outer text is cleared and the original is shown as the
                    // parent post. A quote keeps its own text and adds the quoted tweet as the
                    // parent.
                    if (tweet.retweetedStatus != null) {
                        feedItem.setMessage("");
                        feedItem.setShortMessage(null);
                        initParentPost(tweet.retweetedStatus, feedItem);
                    } else if (tweet.quotedStatus != null) {
                        initParentPost(tweet.quotedStatus, feedItem);
                    }
                    if (tweet.extendedEntities != null && tweet.extendedEntities.media != null)
                        feedItem.setAttachments(initAttachments(tweet.extendedEntities.media));
                    if (tweet.extendedEntities != null && tweet.extendedEntities.urls != null)
                        feedItem.setLinkItem(initLink(tweet.extendedEntities.urls));
                    feedItem.setLikeInfo(initFeedLikes(tweet));
                    feedItem.setShareInfo(initShares(tweet));
                    downloadAttachments(feedItem);
                    tweetIds.add(feedItem.getId());
                    feedItems.add(feedItem);

                }
            } catch (RuntimeException e) {
                Log.e("Twitter Api", "" + e);
            }
        }
        return unreadCount;
    }

    /**
     * Refreshes likes, comment count and shares of one item in place with a fresh show call. Here
     * the comment count comes from the search-based counter, not the batch request used by
     * cacheFeed. On failure, the item is left unchanged.
     */
    public void updateFeed(FeedItem feedItem) {
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        StatusesService statusesService = twitterApiClient.getStatusesService();
        Call<Tweet> call = statusesService.show(Long.valueOf(feedItem.getId()), false, false, false);
        Response<Tweet> result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            Log.e("Twitter Api", "Error Updating Feed " + e.getMessage());
        }

        if (result != null && result.body() != null) {
            Tweet tweet = result.body();
            feedItem.setLikeInfo(initFeedLikes(tweet));
            feedItem.setCommentInfo(initComments(twitterApiClient.getSearchService(), tweet.getId(), tweet.user.screenName));
            feedItem.setShareInfo(initShares(tweet));
        }
    }

    /**
     * The "_normal" avatar suffix is swapped for "_bigger". The screen name gets an "@" prefix,
     * which postComment and the reply-text stripping rely on.
     */
    private UserItem initUser(User user) {
        UserItem userItem = new UserItem();
        userItem.setUserId(user.idStr);
        userItem.setName(user.name);
        userItem.setScreenName("@" + user.screenName);
        if (user.profileImageUrlHttps != null && !user.profileImageUrlHttps.isEmpty()) {
            userItem.setHasAvatar(true);
            userItem.setAvatarUrl(user.profileImageUrlHttps.replace("_normal", "_bigger"));
        }
        return userItem;
    }

    /**
     * Sets message to the plain decoded text and shortMessage to a version where hashtags,
     * cashtags, mentions and URLs become anchors. Entity indices count code points, while
     * StringBuilder indexes UTF-16 chars, so positions are converted before each edit. Empty text
     * leaves both fields unset.
     */
    private void initMessage(FeedItem feedItem, Tweet tweet) {
        if (!tweet.text.isEmpty()) {
            // displayTextRange.get(1) is the display end in code points, and offsetByCodePoints
            // turns it into a char index. For example, an end of 10 with one emoji before it gives
            // char index 11. Text beyond that end is dropped.
            StringBuilder builder = new StringBuilder(tweet.text.substring(0, tweet.text.offsetByCodePoints(
                    0, tweet.displayTextRange.get(1))));
            // message holds the text with HTML entities decoded and no links.
            feedItem.setMessage(Utils.fromHtml(builder.toString()).toString());
            List<Extractor.Entity> entities = new ArrayList<>();
            if (tweet.entities != null) {
                if (tweet.entities.hashtags != null)
                    for (HashtagEntity hEntity : tweet.entities.hashtags) {
                        Extractor.Entity hashEntity = new Extractor.Entity(hEntity.getStart(), hEntity.getEnd(), "#" + hEntity.text, Extractor.Entity.Type.HASHTAG);
                        hashEntity.setExpandedURL("https://twitter.com/search?q=%23" + hEntity.text);
                        entities.add(hashEntity);
                    }
                if (tweet.entities.symbols != null)
                    for (SymbolEntity sEntity : tweet.entities.symbols) {
                        Extractor.Entity symbEntity = new Extractor.Entity(sEntity.getStart(), sEntity.getEnd(), "$" + sEntity.text, Extractor.Entity.Type.CASHTAG);
                        symbEntity.setExpandedURL("https://twitter.com/search?q=%24" + sEntity.text);
                        entities.add(symbEntity);
                    }
                if (tweet.entities.userMentions != null)
                    for (MentionEntity mEntity : tweet.entities.userMentions) {
                        Extractor.Entity userEntity = new Extractor.Entity(mEntity.getStart(), mEntity.getEnd(), "@" + mEntity.screenName, Extractor.Entity.Type.MENTION);
                        userEntity.setExpandedURL("https://twitter.com/" + mEntity.screenName);
                        entities.add(userEntity);
                    }
                if (tweet.entities.urls != null)
                    for (UrlEntity uEntity : tweet.entities.urls) {
                        Extractor.Entity urlEntity = new Extractor.Entity(uEntity.getStart(), uEntity.getEnd(), uEntity.displayUrl, Extractor.Entity.Type.URL);
                        urlEntity.setExpandedURL(uEntity.url);
                        entities.add(urlEntity);
                    }
            }
            // Entities are applied left to right in start order, so the running offset only has to
            // account for replacements already made.
            Collections.sort(entities, (t1, t2) -> t1.getStart() < t2.getStart() ? -1 : (t1.getStart().equals(t2.getStart()) ? 0 : 1));
            if (entities.size() > 0) {
                // Number of chars that earlier replacements have added ahead of the current
                // entity.
                int offset = 0;
                // convert links
                for (Extractor.Entity entity : entities) {
                    try {
                        // Extra UTF-16 units before the shifted start, caused by surrogate pairs.
                        // For example, a start of 5, an offset of 0 and one emoji earlier give
                        // offsetByCodePoints 6, so codePointOffset is 1.
                        int codePointOffset = builder.offsetByCodePoints(0, entity.getStart() + offset) - (entity.getStart() + offset);
                        String replaceString = "<a href=\"" + entity.getExpandedURL() + "\">" + entity.getValue() + "</a>";
                        builder = builder.replace(entity.getStart() + offset + codePointOffset, entity.getEnd() + offset + codePointOffset, replaceString);
                        // For example, a 4-char mention replaced by a 42-char anchor adds 38 to
                        // the offset for every later entity.
                        offset += replaceString.length() - (entity.getEnd() - entity.getStart());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e("Twitter Api message", e + "");
                    }
                }
            }
            feedItem.setShortMessage(Utils.fromHtml(builder.toString()));
        }
    }

    /**
     * Builds the nested item for a retweeted or quoted tweet with its own user, date, text and
     * link. The parent's media are set on the outer feedItem, not on the nested one.
     */
    private void initParentPost(Tweet tweet, FeedItem feedItem) {
        FeedItem parentPostItem = new FeedItem();
        parentPostItem.setUserItem(initUser(tweet.user));
        parentPostItem.setDateLong(DateUtils.getDateTime(DATE_FORMAT_PATTERN, tweet.createdAt).getValue());
        initMessage(parentPostItem, tweet);
        if (tweet.extendedEntities != null && tweet.extendedEntities.media != null)
            feedItem.setAttachments(initAttachments(tweet.extendedEntities.media));
        if (tweet.extendedEntities != null && tweet.extendedEntities.urls != null)
            parentPostItem.setLinkItem(initLink(tweet.extendedEntities.urls));
        feedItem.setParentPostItem(parentPostItem);
    }

    /**
     * Type 0 attachment sized from the "medium" variant. It returns null when there is no https
     * media URL, and initAttachments then drops it.
     */
    private AttachmentItem initPhoto(MediaEntity mediaEntity) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(0);
        attachmentItem.setId(mediaEntity.idStr);
        attachmentItem.setImageUrl(mediaEntity.mediaUrlHttps);
        if (attachmentItem.getImageUrl() == null || attachmentItem.getImageUrl().isEmpty())
            attachmentItem = null;
        else {
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(mediaEntity.sizes.medium.w, mediaEntity.sizes.medium.h));
            attachmentItem.setTitle(mediaEntity.altText);
        }
        return attachmentItem;
    }

    /**
     * Type 1 attachment. Duration goes from milliseconds to whole seconds, so 15500 becomes 15.
     * With two or more variants the second URL is used, otherwise the first. It returns null when
     * there is no image URL or no videoInfo.
     */
    private AttachmentItem initVideo(MediaEntity mediaEntity) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(1);
        attachmentItem.setId(mediaEntity.idStr);
        attachmentItem.setImageUrl(mediaEntity.mediaUrlHttps);
        if (attachmentItem.getImageUrl() == null || attachmentItem.getImageUrl().isEmpty())
            attachmentItem = null;
        else {
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(mediaEntity.sizes.medium.w, mediaEntity.sizes.medium.h));
            attachmentItem.setTitle(mediaEntity.altText);
            attachmentItem.setVideoLength(mediaEntity.videoInfo == null ? 0 : mediaEntity.videoInfo.durationMillis / 1000);
            if (mediaEntity.videoInfo != null) {
                if (mediaEntity.videoInfo.variants.size() > 1)
                    attachmentItem.setVideoUrl(mediaEntity.videoInfo.variants.get(1).url);
                else if (mediaEntity.videoInfo.variants.size() > 0) {
                    attachmentItem.setVideoUrl(mediaEntity.videoInfo.variants.get(0).url);
                }
            } else
                attachmentItem = null;
        }
        return attachmentItem;
    }

    /**
     * Also type 1, titled with the localized GIF label and using the first variant's URL. Without
     * videoInfo or an image URL the result is null, so the GIF is dropped.
     */
    private AttachmentItem initGif(MediaEntity mediaEntity) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(1);
        attachmentItem.setId(mediaEntity.idStr);
        attachmentItem.setTitle(CustomApplication.applicationContext.getString(R.string.feed_gif_label));
        attachmentItem.setVideoLength(mediaEntity.videoInfo == null ? 0 : mediaEntity.videoInfo.durationMillis / 1000);
        if (mediaEntity.videoInfo != null) {
            if (mediaEntity.videoInfo.variants.size() > 0) {
                attachmentItem.setVideoUrl(mediaEntity.videoInfo.variants.get(0).url);
            }
            attachmentItem.setImageUrl(mediaEntity.mediaUrlHttps);
            if (attachmentItem.getImageUrl() == null || attachmentItem.getImageUrl().isEmpty())
                attachmentItem = null;
            else
                attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(mediaEntity.sizes.medium.w, mediaEntity.sizes.medium.h));
        } else attachmentItem = null;
        return attachmentItem;
    }

    /**
     * Dispatches on the media type string and collects the non-null results in input order.
     */
    private ArrayList<AttachmentItem> initAttachments(List<MediaEntity> mediaEntities) {
        ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();
        AttachmentItem attachmentItem = null;
        for (MediaEntity mediaEntity : mediaEntities) {
            switch (mediaEntity.type) {
                case "photo":
                    attachmentItem = initPhoto(mediaEntity);
                    break;
                case "video":
                    attachmentItem = initVideo(mediaEntity);
                    break;
                case "animated_gif":
                    attachmentItem = initGif(mediaEntity);
                    break;
            }
            if (attachmentItem != null)
                attachmentItems.add(attachmentItem);
        }
        return attachmentItems;
    }

    /**
     * Uses only the first URL entity. An empty list yields a LinkItem with nothing set.
     */
    private LinkItem initLink(List<UrlEntity> urlEntities) {
        LinkItem linkItem = new LinkItem();
        if (!urlEntities.isEmpty()) {
            UrlEntity urlEntity = urlEntities.get(0);
            linkItem.setCaption(urlEntity.displayUrl);
            linkItem.setLink(urlEntity.expandedUrl);
        }
        return linkItem;
    }

    /**
     * Fetches all listed tweets in one lookup. ids is the comma-joined list built by
     * loadFeedComments and ends with a comma. Each comment is matched back by id string, and
     * comments without a match keep their current like info.
     */
    private void initFeedLikes(StringBuilder ids, ArrayList<CommentItem> commentItems) {
        Call<List<Tweet>> call = TwitterCore.getInstance().getApiClient().getStatusesService().lookup(ids.toString(), false, true, null);
        Response<List<Tweet>> result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            Log.e("Twitter Api", "Error Likes " + e.getMessage());
        }
        if (result != null && result.body() != null) {
            List<Tweet> tweets = result.body();
            for (int i = 0; i < commentItems.size(); i++) {
                for (int y = 0; y < tweets.size(); y++) {
                    if (commentItems.get(i).getId().equals(tweets.get(y).idStr)) {
                        commentItems.get(i).setLikeInfoItem(initFeedLikes(tweets.get(y)));
                        break;
                    }
                }
            }
        }
    }

    /**
     * canLike is always true. State and count come straight from favorited and favoriteCount.
     */
    private LikeInfoItem initFeedLikes(Tweet tweet) {
        LikeInfoItem likeInfoItem = new LikeInfoItem();
        likeInfoItem.setCanLike(true);
        likeInfoItem.setHasLiked(tweet.favorited);
        likeInfoItem.setLikesCount(tweet.favoriteCount);
        return likeInfoItem;
    }

    /**
     * Counts direct replies among at most 50 tweets sent to the author after the tweet, using the
     * tweet id as since_id. canComment is set only when the search succeeds, and the count stays
     * unset otherwise.
     */
    private CommentInfoItem initComments(SearchService searchService, Long tweetId, String screenName) {
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        Call<Search> call = searchService.tweets("to:" + screenName, null, null, null, null, LOAD_COMMENTS_COUNT, null, tweetId, null, false);
        Response<Search> result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            Log.e("Twitter Api", "Comments Info Error " + e.getMessage());
        }
        if (result != null && result.body() != null) {
            commentInfoItem.setCanComment(true);
            int count = 0;
            for (Tweet tweet : result.body().tweets) {
                if (tweet.inReplyToStatusId == tweetId.longValue()) count++;
            }
            commentInfoItem.setCommentsCount(count);
        }
        return commentInfoItem;
    }

    // reply counts are parsed from the syndication endpoint's html for each tweet
    private void initComments(ArrayList<String> tweetIds, ArrayList<FeedItem> feedItems) {
        // A single GET covers every id in the batch. The thread blocks up to 20 seconds on the
        // Volley future. On timeout or error, response stays null and no item gets a CommentInfo
        // at all.
        RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();
        String url = "https://cdn.syndication.twimg.com/tweets.json?ids=" + TextUtils.join(",", tweetIds);
        JsonResponse request = new JsonResponse(Request.Method.GET, url, null, null, futureRequest, futureRequest);
        CustomApplication.getInstance().
                addToRequestQueue(request, "comments");
        JSONObject response = null;
        try {
            response = futureRequest.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.e("Feedly Api Error", "Error " + e.getMessage());
        }
        if (response != null) {
            for (FeedItem feedItem : feedItems) {
                CommentInfoItem commentInfoItem = new CommentInfoItem();
                // An id missing from the response gives an empty string, so no match is found.
                // That item still gets canComment true with its count left unset.
                String tweet = response.optString(feedItem.getId(), "");
                // The greedy ".*" backtracks to the last ">" that is followed by digits. For
                // example, a fragment ending in ">1,234" after the reply_count marker yields 1234
                // once the commas are removed.
                Pattern pattern = Pattern.compile("element:reply_count\".*\\>([\\d,]+)");
                Matcher matcher = pattern.matcher(tweet);
                if (matcher.find()) {
                    String count = matcher.group(1).replace(",", "");
                    commentInfoItem.setCommentsCount(Integer.valueOf(count));
                }
                commentInfoItem.setCanComment(true);
                feedItem.setCommentInfo(commentInfoItem);
            }
        }
    }

    private ShareInfoItem initShares(Tweet tweet) {
        ShareInfoItem shareInfoItem = new ShareInfoItem();
        shareInfoItem.setSharesCount(tweet.retweetCount);
        shareInfoItem.setHasShared(tweet.retweeted);
        return shareInfoItem;
    }

    /**
     * Resets both comment cursors, so the next load starts at the newest reply and a load-new pass
     * does not stop early.
     */
    public void initCommentsPageToken() {
        sinceCommentId = null;
        maxCommentId = null;
    }

    /**
     * Fills id, relative date, author, media and canRemove; callers set the message. canRemove is
     * true only when the author id equals the active session's user id.
     */
    private CommentItem parseComment(Tweet tweet) {
        CommentItem commentItem = new CommentItem();
        commentItem.setId(tweet.idStr);
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext,
                DateUtils.getDateTime(DATE_FORMAT_PATTERN, tweet.createdAt)));
        commentItem.setCanRemove(tweet.user.id == TwitterCore.getInstance().
                getSessionManager().getActiveSession().getUserId());
        commentItem.setUserItem(initUser(tweet.user));
        if (tweet.extendedEntities != null && tweet.extendedEntities.media != null)
            commentItem.setAttachmentItems(initAttachments(tweet.extendedEntities.media));
        return commentItem;
    }

    /**
     * Searches tweets sent to screenName after the post. Load-new starts from the newest result;
     * otherwise it continues below maxCommentId. Each direct reply becomes a comment, with its own
     * replies fetched immediately through loadReplies.
     */
    public ArrayList<CommentItem> loadFeedComments(Long objectId, String screenName, int count, boolean isLoadNew) {
        ArrayList<CommentItem> commentItems = new ArrayList<>();
        Call<Search> call;
        SearchService searchService = TwitterCore.getInstance().getApiClient().getSearchService();
        if (!isLoadNew) {
            call = searchService.tweets("to:" + screenName, null, null, null, null, LOAD_COMMENTS_COUNT, null, objectId, maxCommentId, true);
        } else {
            call = searchService.tweets("to:" + screenName, null, null, null, null, LOAD_COMMENTS_COUNT, null, objectId, null, true);
        }
        Response<Search> result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            Log.e("Twitter Api", "Comments Error " + e.getMessage());
        }
        if (result != null && result.body() != null) {
            int i = 0;
            StringBuilder ids = new StringBuilder();
            Long oldSinceCommentId = sinceCommentId;
            // direct replies become comments; replies to each comment are loaded separately
            for (Tweet tweet : result.body().tweets) {
                // loadReplies appends a comment's replies to commentItems before the comment
                // itself is added. Replies therefore appear just ahead of their parent in the
                // list.
                if (tweet.inReplyToStatusId == objectId.longValue()) {
                    // The limit counts replies too, because they share commentItems. A comment
                    // with many replies can end the page early.
                    if (commentItems.size() >= count) break;
                    CommentItem commentItem = parseComment(tweet);
                    if (isLoadNew) {
                        // A load-new pass stops at the comment that was newest last time, so only
                        // newer ones are returned. The first new direct reply becomes the marker
                        // for next time.
                        if (oldSinceCommentId != null && oldSinceCommentId == tweet.id) {
                            break;
                        } else if (commentItems.size() == 0) {
                            sinceCommentId = tweet.id;
                        }
                    }
                    commentItem.setMessage(tweet.text);
                    commentItem.setCommentInfoItem(new CommentInfoItem(true));
                    commentItem.setRepliesCount(loadReplies(ids, tweet, searchService, commentItems));
                    ids.append(tweet.idStr).append(",");
                    commentItems.add(commentItem);
                }
                // The cursor always moves on older-page loads, but on load-new only when none
                // exists yet. It is set when the limit is hit or at the last search result. For
                // example, 50 results without hitting the limit set it to the oldest result's id
                // minus one.
                if (!isLoadNew || maxCommentId == null)
                    if (commentItems.size() >= count || i == result.body().tweets.size() - 1)
                        maxCommentId = tweet.id - 1;
                i++;
            }
            if (commentItems.size() > 0) {
                // like counts of comments and replies
                initFeedLikes(ids, commentItems);
            }
        }
        return commentItems;
    }

    /**
     * Finds direct replies to one comment by searching tweets sent to its author after that
     * comment. Each reply goes into commentItems and ids, with the author's leading mention
     * removed from its text. It returns how many were added.
     */
    private int loadReplies(StringBuilder ids, Tweet mainTweet, SearchService searchService, ArrayList<CommentItem> commentItems) {
        int repliesCount = 0;
        // Built with "@", so the query reads "to:@name" and the same string is stripped from reply
        // texts.
        String screenName ="@"+ mainTweet.user.screenName;
        Call<Search> call = searchService.tweets("to:" + screenName, null,
                null, null, null, LOAD_COMMENTS_COUNT,
                null, mainTweet.id, null, true);
        Response<Search> result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            Log.e("Twitter Api", "Comments Replies Error " + e.getMessage());
        }
        if (result != null && result.body() != null) {
            for (Tweet tweet : result.body().tweets) {
                if (tweet.inReplyToStatusId == mainTweet.id) {
                    CommentItem commentItem = parseComment(tweet);
                    // Removes the first "@name " if present, otherwise the first bare "@name". For
                    // example, "@bob thanks" becomes "thanks".
                    commentItem.setMessage(tweet.text.contains(screenName + " ")? tweet.text.replaceFirst(Pattern.quote(screenName + " "), ""): tweet.text.replaceFirst(Pattern.quote(screenName),""));
                    commentItem.setReplier(screenName);
                    ids.append(tweet.idStr).append(",");
                    commentItem.setCommentInfoItem(new CommentInfoItem());
                    commentItems.add(commentItem);
                    repliesCount++;
                }
            }
        }
        return repliesCount;
    }

    /**
     * A reply has its leading mention stripped, and the parent's replies count is incremented on
     * the caller's object. A top-level comment can itself be commented on and becomes
     * sinceCommentId, so the next load-new pass stops at it instead of returning it twice.
     */
    private CommentItem initPostedComment(Tweet tweet, CommentItem replyCommentItem) {
        CommentItem commentItem = parseComment(tweet);
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        if (replyCommentItem != null) {
            commentItem.setMessage(tweet.text.contains(replyCommentItem.getUserItem().getScreenName() + " ")
                    ? tweet.text.replaceFirst(Pattern.quote(replyCommentItem.getUserItem().getScreenName() + " "), "") : tweet.text.replaceFirst(Pattern.quote(replyCommentItem.getUserItem().getScreenName()), ""));
            commentItem.setReplier(replyCommentItem.getUserItem().getScreenName());
            replyCommentItem.setRepliesCount(replyCommentItem.getRepliesCount() + 1);
        } else {
            commentInfoItem.setCanComment(true);
            commentItem.setMessage(tweet.text);
            sinceCommentId = tweet.id;
        }
        commentItem.setCommentInfoItem(commentInfoItem);
        commentItem.setLikeInfoItem(new LikeInfoItem(true));
        return commentItem;
    }

    /**
     * Posts the message as a reply, prefixed with the target's "@" screen name. The in-reply-to id
     * is the comment's id when replying to a comment, otherwise the post's id. On success the
     * built comment and replyPos are returned for placement; on failure success is set to false.
     */
    public StatusItem postComment(FeedItem feedItem, CommentItem replyCommentItem, String message, int replyPos) {
        StatusItem statusItem = new StatusItem();
        StatusesService statusesService = TwitterCore.getInstance().getApiClient().getStatusesService();
        // A non-numeric id throws NumberFormatException here, before any request is made.
        Long id = Long.valueOf(feedItem.getId());
        String statusText;
        if (replyCommentItem != null) {
            id = Long.valueOf(replyCommentItem.getId());
            statusText = replyCommentItem.getUserItem().getScreenName() + " " + message;
        } else
            statusText = feedItem.getUserItem().getScreenName() + " " + message;
        Call<Tweet> call = statusesService.update(statusText, id,
                false, null, null, null, null, null, null);
        Response<Tweet> response;
        try {
            response = call.execute();
            if (response != null && response.body() != null) {
                statusItem.setCommentItem(initPostedComment(response.body(), replyCommentItem));
                statusItem.setAddAfter(replyPos);
            } else
                statusItem.setSuccess(false);
        } catch (IOException e) {
            Log.e("Twitter Api", "Comment Posting Error " + e.getMessage());
            statusItem.setSuccess(false);
        }
        return statusItem;
    }

    /**
     * Deletes the tweet. Success is set to false on a non-2xx response or an IOException;
     * otherwise the StatusItem is returned as constructed.
     */
    public StatusItem deleteComment(String commentId) {
        StatusItem statusItem = new StatusItem();
        Response<Tweet> response = null;
        StatusesService statusesService = TwitterCore.getInstance().getApiClient().getStatusesService();
        Long id = Long.valueOf(commentId);
        Call<Tweet> call = statusesService.destroy(id, false);
        try {
            response = call.execute();
            if (response == null || !response.isSuccessful())
                statusItem.setSuccess(false);
        } catch (IOException e) {
            Log.e("Twitter Api", "Comment Deleting Error " + e);
            statusItem.setSuccess(false);
        }
        return statusItem;
    }

    /**
     * Shows the login flow by adding a new TwitterAuth fragment over the activity's content view.
     * The ISocialAction is handed to it to receive the result.
     */
    public void auth(FragmentManager fragmentManager, ISocialAction iSocialAction) {
        TwitterAuth auth = new TwitterAuth();
        auth.setSocialAction(iSocialAction);
        if (!auth.isAdded()) {
            fragmentManager.beginTransaction().add(android.R.id.content, auth).commit();
        }
    }

    /**
     * Only the SDK session is cleared. The cached feed items and cursors held by this object stay
     * as they are.
     */
    public void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }
}
