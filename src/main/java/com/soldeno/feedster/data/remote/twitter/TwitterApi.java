/*
 * Connects the app's feed, comment, like, subscription and user-search screens to the Twitter API,
 * and turns Tweet and User objects into the app's FeedItem, CommentItem, AttachmentItem and
 * SourceItem models. Each public loader returns an Observable whose body makes blocking calls:
 * Retrofit execute, or a Volley future. Private init and parse helpers build the models, and the
 * feed is also handed to the inherited downloadAttachments. Paging state for comments, followings
 * and user search is kept in instance fields and reset by the matching init methods. Feed paging
 * is kept in the FeedDataHolder passed in.
 */
package com.soldeno.feedster.data.remote.twitter;

import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.AttachmentsCacheManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.LinkItem;
import com.soldeno.feedster.data.model.ShareInfoItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.TwitterFollowingsDataItem;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.data.model.UserTwitter;
import com.soldeno.feedster.network.MapJsonRequest;
import com.soldeno.feedster.ui.screens.auth.TwitterAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.gson.GsonBuilder;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.internal.network.OkHttpClientHelper;
import com.twitter.sdk.android.core.models.BindingValues;
import com.twitter.sdk.android.core.models.BindingValuesAdapter;
import com.twitter.sdk.android.core.models.HashtagEntity;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.MentionEntity;
import com.twitter.sdk.android.core.models.SafeListAdapter;
import com.twitter.sdk.android.core.models.SafeMapAdapter;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.SymbolEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.UrlEntity;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.FavoriteService;
import com.twitter.sdk.android.core.services.SearchService;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.twittertext.Extractor;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls on one instance continue each other's comment, followings and search paging, because the
 * cursors are instance fields that every call reads and then overwrites.
 */
public class TwitterApi extends AttachmentsCacheManager {

    /**
     * Tweets asked for per home-timeline page; cacheFeed may fetch several pages to fill its limit
     * once read tweets are filtered out.
     */
    private final int REQUEST_FEED_COUNT = 48;
    /**
     * Layout of the created_at strings: weekday, month, day, time, numeric zone, then year.
     */
    private final String DATE_FORMAT_PATTERN = "E MMM dd HH:mm:ss ZZZZZ yyyy";
    /**
     * Tweets asked for per search; because of this, a counted reply total from one search can
     * never exceed 50.
     */
    private final int LOAD_COMMENTS_COUNT = 50;
    /**
     * sinceCommentId is the newest top-level comment already shown, used to stop a newest-first
     * load. maxCommentId is the upper id bound for the next older page. Both null means no page
     * has been loaded yet.
     */
    private Long sinceCommentId, maxCommentId;
    /**
     * Null before the first followings page, then the cursor returned by the last page; zero means
     * every page has been read.
     */
    private Long nextSubscriptionsCursor;
    /**
     * Zero-based index of the next user-search page; it advances only after a non-empty page.
     */
    private int searchUsersPage;
    /**
     * First user id of the last emitted search page, compared with the next page's first user to
     * detect a repeated page.
     */
    private String searchUsersId;

    public static final int BASE = 0;
    public static final int MOST_IMPORTANT = 1;

    public TwitterApi() {
        initPagination();
    }

    /**
     * Puts all three paging states back at their starting values, so a new instance starts every
     * list from its first page.
     */
    private void initPagination() {
        initCommentsPageToken();
        initSubscriptionsPageToken();
        initSearchUsersPage();
    }

    public Observable<Boolean> like(final String feedId, final LikeStatusItem likeStatusItem) {
        return Observable.create(emitter -> {
            FavoriteService service = TwitterCore.getInstance().getApiClient().getFavoriteService();
            // hasLiked on the status item is the wanted state after the tap: true creates a
            // favorite, false destroys it.
            boolean isDeleteLike = !likeStatusItem.getLikeInfoItem().isHasLiked();
            Call<Tweet> call = !isDeleteLike ? service.create(Long.valueOf(feedId), false) :
                    service.destroy(Long.valueOf(feedId), false);
            call.enqueue(new Callback<Tweet>() {
                @Override
                public void onResponse(Call<Tweet> call, Response<Tweet> response) {
                    // Retrofit calls onResponse for any HTTP reply, error codes included, so the
                    // requested state is emitted then; only transport failures go to onError.
                    emitter.onNext(!isDeleteLike);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Call<Tweet> call, Throwable t) {
                    emitter.onError(t);
                }
            });
        });
    }

    public Observable<List<FeedItem>> getFeed(final FeedDataHolder feedDataHolder, final int limit) {
        return Observable.create(emitter -> {
            // When offline or when limit is zero or negative, no request is made and the holder's
            // current new items are emitted as they are.
            if (limit > 0 && ConnectivityReceiver.IsLastStateConnected()) {
                cacheFeed(feedDataHolder, limit);
            }
            emitter.onNext(feedDataHolder.getNewFeedItems());
            emitter.onComplete();
        });
    }

    /**
     * Builds a Retrofit client for endpoints the SDK services lack. It uses the SDK's OkHttp
     * client, signed with the active session, and the SDK base host, plus a Gson set up with the
     * SDK's list, map and binding-value adapters so the SDK models parse. A new client is built on
     * each call.
     */
    private TwitterService buildCustomSender() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(OkHttpClientHelper.getOkHttpClient(TwitterCore.getInstance().
                        getSessionManager().getActiveSession(), TwitterCore.getInstance().getAuthConfig()))
                .baseUrl(new com.twitter.sdk.android.core.internal.TwitterApi().getBaseHostUrl())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapterFactory(new SafeListAdapter())
                        .registerTypeAdapterFactory(new SafeMapAdapter())
                        .registerTypeAdapter(BindingValues.class, new BindingValuesAdapter())
                        .create()))
                .build();
        return retrofit.create(TwitterService.class);
    }

    private void cacheFeed(final FeedDataHolder feedDataHolder, final int limit) {
        Boolean boolFalse = false, boolTrue = true;
        // A null token on the first page means no upper id bound, so the newest tweets come back.
        Long customPageToken = feedDataHolder.getCustomPageToken(Long.class);
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        StatusesService service = twitterApiClient.getStatusesService();
        final List<FeedItem> twitterFeedItems = new ArrayList<>();
        boolean isFeedEnd = false;
        final ArrayList<String> allIds = new ArrayList<>();
        // Example: limit 20 with 5 items already in the holder needs 15 more. If each page of 48
        // gives only 3 unread tweets, five pages are fetched. The loop also stops on an empty page
        // or a failed request.
        while (feedDataHolder.getNewFeedItems().size() + twitterFeedItems.size() < limit
                && !isFeedEnd) {
            Call<List<Tweet>> feedCall = service.homeTimeline(REQUEST_FEED_COUNT, null,
                    customPageToken, boolFalse, boolFalse, boolTrue, boolTrue);
            Response<List<Tweet>> feedResponse = null;
            try {
                // A blocking call; an IOException leaves the response null, and the else branch
                // then ends the loop.
                feedResponse = feedCall.execute();
            } catch (IOException e) {
                Log.e("Twitter Api", "Error " + e.getMessage());
            }
            if (feedResponse != null && feedResponse.body() != null) {
                List<Tweet> responseList = feedResponse.body();
                isFeedEnd = responseList.size() == 0;
                parseFeed(responseList, twitterFeedItems, feedDataHolder, allIds);
                // parseFeed has just moved the holder's token below this page, so it is read again
                // for the next request.
                customPageToken = feedDataHolder.getCustomPageToken(Long.class);
            } else {
                isFeedEnd = true;
            }
        }
        // Reply counts for all collected tweets come from one batch request before the items are
        // added to the holder.
        if (twitterFeedItems.size() > 0) {
            initComments(allIds, twitterFeedItems);
            feedDataHolder.getNewFeedItems().addAll(twitterFeedItems);
        }
    }

    /**
     * Appends accepted tweets to twitterFeedItems and their ids to allIds, moves the holder's page
     * token, and returns how many tweets were accepted.
     */
    private int parseFeed(final List<Tweet> responseList, final List<FeedItem> twitterFeedItems,
                          final FeedDataHolder feedDataHolder, final List<String> allIds) {
        int feedSize = 0;
        for (int i = 0; i < responseList.size(); i++) {
            FeedItem feedItem = new FeedItem(2);
            Tweet feed = responseList.get(i);
            try {
                feedItem.setWebLink("https://twitter.com/i/web/status/" + feed.idStr);
                feedItem.setId(feed.idStr);
                // The token is set from the page's last tweet before the unread filter runs, so a
                // page whose tweets are all skipped still moves paging. Example: if the last id is
                // 1000, the token is 999, and the next page starts below that tweet.
                if (i == responseList.size() - 1) {
                    feedDataHolder.setCustomPageToken(feed.id - 1);
                }
                // When only unread items are shown, tweets whose ids are already cached under the
                // same 2 passed to FeedItem are skipped.
                if (!PreferenceManager.getInstance().isShowUnreadOnly() ||
                        !CachedNewsIdsLocalDataSource.getInstance().isIdCached(2,
                                feedItem.getId())) {
                    feedSize += 1;
                    feedItem.setDateLong(DateUtils.getDateTime(DATE_FORMAT_PATTERN,
                            feed.createdAt).getValue());
                    UserItem user = initUser(feed.user);
                    feedItem.setUserItem(user);
                    if (initMessage(feed) != null) {
                        feedItem.setShortMessage(initMessage(feed));
                    }
                    // A retweet drops its own text so that only the retweeted post's text shows. A
                    // quote keeps both texts.
                    if (feed.retweetedStatus != null) {
                        feedItem.setShortMessage(null);
                        initParentPost(feed.retweetedStatus, feedItem);
                    } else if (feed.quotedStatus != null) {
                        initParentPost(feed.quotedStatus, feedItem);
                    }
                    // Media on this tweet replace any attachments that initParentPost copied from
                    // the parent.
                    if (feed.extendedEntities != null && feed.extendedEntities.media != null) {
                        ArrayList<AttachmentItem> attachmentItems = initAttachments(feed.extendedEntities.media);
                        feedItem.setAttachments(attachmentItems);
                    }
                    if (feed.extendedEntities != null && feed.extendedEntities.urls != null) {
                        LinkItem linkItem = initLink(feed.extendedEntities.urls);
                        feedItem.setLinkItem(linkItem);
                    }
                    LikeInfoItem likeInfoItem = initFeedLikes(feed);
                    feedItem.setLikeInfo(likeInfoItem);
                    ShareInfoItem shareInfoItem = initShares(feed);
                    feedItem.setShareInfo(shareInfoItem);
                    downloadAttachments(feedItem);
                    allIds.add(feedItem.getId());
                    twitterFeedItems.add(feedItem);
                }
            } catch (RuntimeException e) {
                Log.e("Twitter Api", "" + e);
            }
        }
        return feedSize;
    }

    /**
     * Refreshes likes, reply count and retweets of one item from a single status lookup plus one
     * search. If the lookup fails, the item is emitted unchanged.
     */
    public Observable<FeedItem> updateFeed(final FeedItem feedItem) {
        return Observable.create(emitter -> {
            TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
            StatusesService service = twitterApiClient.getStatusesService();
            Boolean boolFalse = false;
            Call<Tweet> feedCall = service.show(Long.valueOf(feedItem.getId()), boolFalse,
                    boolFalse, boolFalse);
            Response<Tweet> feedResponse = null;
            try {
                feedResponse = feedCall.execute();
            } catch (IOException e) {
                Log.e("Twitter Api", "Error Updating Feed " + e.getMessage());
            }
            if (feedResponse != null && feedResponse.body() != null) {
                Tweet feed = feedResponse.body();
                LikeInfoItem likeInfoItem = initFeedLikes(feed);
                feedItem.setLikeInfo(likeInfoItem);
                CommentInfoItem commentInfo = initComments(twitterApiClient.getSearchService(),
                        feed.getId(), feed.user.screenName);
                feedItem.setCommentInfo(commentInfo);
                ShareInfoItem shareInfoItem = initShares(feed);
                feedItem.setShareInfo(shareInfoItem);
            }
            emitter.onNext(feedItem);
            emitter.onComplete();
        });
    }

    /**
     * Example: an avatar URL ending in _normal.jpg becomes _bigger.jpg. With no avatar URL,
     * hasAvatar and the URL stay unset.
     */
    private UserItem initUser(User userData) {
        UserItem userItem = new UserItem();
        userItem.setUserId(userData.idStr);
        userItem.setName(userData.name);
        userItem.setScreenName("@" + userData.screenName);
        if (userData.profileImageUrlHttps != null && !userData.profileImageUrlHttps.isEmpty()) {
            userItem.setHasAvatar(true);
            userItem.setAvatarUrl(userData.profileImageUrlHttps.replace("_normal", "_bigger"));
        }
        return userItem;
    }

    /**
     * Returns null for empty text. Otherwise it returns the display part of the text, with each
     * hashtag, cashtag, mention and URL entity wrapped in an HTML link, parsed into a Spanned.
     */
    private Spanned initMessage(Tweet tweetItem) {
        if (tweetItem.text.isEmpty()) return null;
        // displayTextRange counts code points, so offsetByCodePoints turns its end into a char
        // index before the cut; each surrogate pair before it adds one char.
        StringBuilder shortMessage = new StringBuilder(tweetItem.text.substring(0,
                tweetItem.text.offsetByCodePoints(0, tweetItem.displayTextRange.get(1))));

        List<Extractor.Entity> entities = new ArrayList<>();
        if (tweetItem.entities != null) {
            if (tweetItem.entities.hashtags != null) {
                for (HashtagEntity entity : tweetItem.entities.hashtags) {
                    Extractor.Entity hashTag = new Extractor.Entity(entity.getStart(), entity.getEnd(),
                            "#" + entity.text, Extractor.Entity.Type.HASHTAG);
                    hashTag.setExpandedURL("https://twitter.com/search?q=%23" + entity.text);
                    entities.add(hashTag);
                }
            }
            if (tweetItem.entities.symbols != null) {
                for (SymbolEntity entity : tweetItem.entities.symbols) {
                    Extractor.Entity symbol = new Extractor.Entity(entity.getStart(), entity.getEnd(),
                            "$" + entity.text, Extractor.Entity.Type.CASHTAG);
                    symbol.setExpandedURL("https://twitter.com/search?q=%24" + entity.text);
                    entities.add(symbol);
                }
            }
            if (tweetItem.entities.userMentions != null) {
                for (MentionEntity entity : tweetItem.entities.userMentions) {
                    Extractor.Entity mention = new Extractor.Entity(entity.getStart(), entity.getEnd(),
                            "@" + entity.screenName, Extractor.Entity.Type.MENTION);
                    mention.setExpandedURL("https://twitter.com/" + entity.screenName);
                    entities.add(mention);
                }
            }
            if (tweetItem.entities.urls != null) {
                for (UrlEntity entity : tweetItem.entities.urls) {
                    Extractor.Entity url = new Extractor.Entity(entity.getStart(), entity.getEnd(),
                            entity.displayUrl, Extractor.Entity.Type.URL);
                    url.setExpandedURL(entity.url);
                    entities.add(url);
                }
            }
        }
        // Entities are wrapped left to right because offset only tracks growth from the earlier
        // replacements; an unsorted list would shift later positions by the wrong amount.
        Collections.sort(entities, (e1, e2) -> {
            if (e1.getStart() < e2.getStart()) {
                return -1;
            }
            if (e1.getStart().equals(e2.getStart())) {
                return 0;
            }
            return 1;
        });
        // offset tracks how much the text has grown by the inserted links so far
        int offset = 0;
        if (entities.size() > 0) {
            for (Extractor.Entity entity : entities) {
                try {
                    // Entity positions count code points, while the builder counts chars. add is
                    // the number of extra chars from surrogate pairs before the entity. Example:
                    // one emoji before a start of 5 gives a char index of 6 and an add of 1.
                    int nextIndex = entity.getStart() + offset;
                    nextIndex = shortMessage.offsetByCodePoints(0, nextIndex);
                    int add = nextIndex - (entity.getStart() + offset);
                    String originalHighlight = "<a href=\"" + entity.getExpandedURL() + "\">" + entity.getValue() + "</a>";
                    shortMessage = shortMessage.replace(entity.getStart() + offset + add,
                            entity.getEnd() + offset + add, originalHighlight);
                    // Example: a link built from a 40-char URL and the 8-char value #android is
                    // 15+40+8 = 63 chars long, replacing 8, so offset grows by 55. An entity
                    // starting at 20 is then replaced from 75.
                    offset += originalHighlight.length() - (entity.getEnd() - entity.getStart());
                } catch (IndexOutOfBoundsException e) {
                    Log.e("Twitter Api message", "" + e);
                }
            }
        }
        return Utils.fromHtml(shortMessage.toString());
    }

    /**
     * Builds the retweeted or quoted post as a parent item with its own user, date, text and link.
     * Its media go onto the child's attachments, because a parent item keeps none.
     */
    private void initParentPost(Tweet parentFeed, FeedItem childFeed) {
        FeedItem parentPostItem = new FeedItem();
        UserItem parentUser = initUser(parentFeed.user);
        parentPostItem.setUserItem(parentUser);
        parentPostItem.setDateLong(DateUtils.getDateTime(DATE_FORMAT_PATTERN,
                parentFeed.createdAt).getValue());
        Spanned shortMessage = initMessage(parentFeed);
        if (shortMessage != null) {
            parentPostItem.setShortMessage(shortMessage);
        }
        if (parentFeed.extendedEntities != null && parentFeed.extendedEntities.media != null) {
            ArrayList<AttachmentItem> attachmentItems = initAttachments(parentFeed.extendedEntities.media);
            childFeed.setAttachments(attachmentItems);
        }
        if (parentFeed.extendedEntities != null && parentFeed.extendedEntities.urls != null) {
            LinkItem linkItem = initLink(parentFeed.extendedEntities.urls);
            parentPostItem.setLinkItem(linkItem);
        }
        childFeed.setParentPostItem(parentPostItem);
    }

    /**
     * Returns null when there is no https media URL, and initAttachments drops nulls. The size is
     * taken from the medium variant.
     */
    private AttachmentItem initPhoto(MediaEntity mediaItem) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(0);
        attachmentItem.setId(mediaItem.idStr);
        attachmentItem.setImageUrl(mediaItem.mediaUrlHttps);
        if (attachmentItem.getImageUrl() == null || attachmentItem.getImageUrl().isEmpty()) {
            return null;
        }
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(
                mediaItem.sizes.medium.w, mediaItem.sizes.medium.h));
        attachmentItem.setTitle(mediaItem.altText);
        return attachmentItem;
    }

    /**
     * Returns null without a preview image or without videoInfo. The length is in seconds, by
     * integer division: 15500 ms gives 15.
     */
    private AttachmentItem initVideo(MediaEntity mediaItem) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(1);
        attachmentItem.setId(mediaItem.idStr);
        attachmentItem.setImageUrl(mediaItem.mediaUrlHttps);
        if (attachmentItem.getImageUrl() ==null || attachmentItem.getImageUrl().isEmpty()) {
            return null;
        }
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(
                mediaItem.sizes.medium.w, mediaItem.sizes.medium.h));
        attachmentItem.setTitle(mediaItem.altText);
        attachmentItem.setVideoLength(mediaItem.videoInfo == null ? 0 :
                mediaItem.videoInfo.durationMillis / 1000);
        if (mediaItem.videoInfo == null) {
            return null;
        }
        // The second variant is preferred when at least two exist; with one, the first is used,
        // and with none, no video URL is set.
        if (mediaItem.videoInfo.variants.size() > 1) {
            attachmentItem.setVideoUrl(mediaItem.videoInfo.variants.get(1).url);
        } else if (mediaItem.videoInfo.variants.size() > 0) {
            attachmentItem.setVideoUrl(mediaItem.videoInfo.variants.get(0).url);
        }
        return attachmentItem;
    }

    /**
     * Like initVideo, except the title is a fixed string resource and the first variant is always
     * used; it returns null without videoInfo or a preview image.
     */
    private AttachmentItem initGif(MediaEntity mediaItem) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(4);
        attachmentItem.setContentType(1);
        attachmentItem.setId(mediaItem.idStr);
        attachmentItem.setTitle(CustomApplication.applicationContext.getString(R.string.feed_gif_label));
        // Like video, the GIF length is stored in seconds.
        attachmentItem.setVideoLength(mediaItem.videoInfo == null ? 0 :
                mediaItem.videoInfo.durationMillis / 1000);
        if (mediaItem.videoInfo == null) {
            return null;
        }
        if(mediaItem.videoInfo.variants.size()>0) {
            attachmentItem.setVideoUrl(mediaItem.videoInfo.variants.get(0).url);
        }
        attachmentItem.setImageUrl(mediaItem.mediaUrlHttps);
        if (attachmentItem.getImageUrl() ==null || attachmentItem.getImageUrl().isEmpty()) {
            return null;
        }
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(
                mediaItem.sizes.medium.w, mediaItem.sizes.medium.h));
        return attachmentItem;
    }

    private ArrayList<AttachmentItem> initAttachments(List<MediaEntity> attachmentsList) {
        ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();
        AttachmentItem attachmentItem = null;
        for (MediaEntity mediaItem : attachmentsList) {
            // The builder is chosen by the media type string; each builder can return null, and
            // those results are not added.
            switch (mediaItem.type) {
                case "photo":
                    attachmentItem = initPhoto(mediaItem);
                    break;
                case "video":
                    attachmentItem = initVideo(mediaItem);
                    break;
                case "animated_gif":
                    attachmentItem = initGif(mediaItem);
                    break;
            }
            if (attachmentItem != null) {
                attachmentItems.add(attachmentItem);
            }
        }
        return attachmentItems;
    }

    /**
     * Only the first URL entity is used. An empty list gives a LinkItem with no caption or link
     * set.
     */
    private LinkItem initLink(List<UrlEntity> linkList) {
        LinkItem link = new LinkItem();
        if (!linkList.isEmpty()) {
            UrlEntity urlEntity = linkList.get(0);
            link.setCaption(urlEntity.displayUrl);
            link.setLink(urlEntity.expandedUrl);
        }
        return link;
    }

    /**
     * Fills in like info for comments and replies from one batch lookup of the comma-joined ids
     * that loadFeedComments collected.
     */
    private void initFeedLikes(StringBuilder allIds, List<CommentItem> allComments) {
        StatusesService service = TwitterCore.getInstance().getApiClient().getStatusesService();
        Boolean boolFalse = false, boolTrue = true;
        Call<List<Tweet>> feedLikesCall = service.lookup(allIds.toString(), boolFalse, boolTrue, null);
        Response<List<Tweet>> likesResponse = null;
        try {
            likesResponse = feedLikesCall.execute();
        } catch (IOException e) {
            Log.e("Twitter Api", "Error Likes " + e.getMessage());
        }
        if (likesResponse != null && likesResponse.body() != null) {
            List<Tweet> feedItems = likesResponse.body();
            // Pairs each comment with the returned tweet by id string. A comment with no match, or
            // every comment when the lookup fails, keeps its earlier like info.
            for (int i = 0; i < allComments.size(); i++) {
                for (int j = 0; j < feedItems.size(); j++) {
                    if (allComments.get(i).getId().equals(feedItems.get(j).idStr)) {
                        LikeInfoItem likeInfo = initFeedLikes(feedItems.get(j));
                        allComments.get(i).setLikeInfoItem(likeInfo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * canLike is set to true for every tweet. The liked flag and count come straight from the
     * tweet.
     */
    private LikeInfoItem initFeedLikes(Tweet feed) {
        LikeInfoItem likeInfo = new LikeInfoItem();
        likeInfo.setCanLike(true);
        likeInfo.setHasLiked(feed.favorited);
        likeInfo.setLikesCount(feed.favoriteCount);
        return likeInfo;
    }

    /**
     * Counts direct replies to post id among up to 50 tweets addressed to screenName. canComment
     * is set only when the search answered, so a failed search leaves both fields at their
     * defaults.
     */
    private CommentInfoItem initComments(SearchService service, Long id, String screenName) {
        int commentsCount = 0;
        CommentInfoItem commentInfo = new CommentInfoItem();
        // The post id goes in as the since id, so only tweets newer than the post are searched.
        Call<Search> commentsCountCall = service.tweets("to:" + screenName, null, null, null,
                null, LOAD_COMMENTS_COUNT, null, id,
                null, false);
        Response<Search> searchResponse = null;
        try {
            searchResponse = commentsCountCall.execute();
        } catch (IOException e) {
            Log.e("Twitter Api", "Comments Info Error " + e.getMessage());
        }
        if (searchResponse != null && searchResponse.body() != null) {
            commentInfo.setCanComment(true);
            for (Tweet tweet : searchResponse.body().tweets) {
                if (tweet.inReplyToStatusId == id) {
                    commentsCount++;
                }
            }
            commentInfo.setCommentsCount(commentsCount);
        }

        return commentInfo;
    }

    /**
     * Gets reply counts for all ids in one request to the syndication endpoint. The reply is a
     * JSON object keyed by tweet id, and each count is pulled from the markup text stored under
     * that id.
     */
    private void initComments(final List<String> ids, final List<FeedItem> twitterFeedItems) {
        RequestFuture<String> future = RequestFuture.newFuture();
        String url = "https://cdn.syndication.twimg.com/tweets.json?ids=" + TextUtils.join(",", ids);
        MapJsonRequest request = new MapJsonRequest(Request.Method.GET, url, null,
                null, future, future);
        CustomApplication.getInstance().addToRequestQueue(request, "comments");
        JSONObject response = null;
        try {
            // Blocks the calling thread for up to 20 seconds while the queued Volley request
            // completes. Any failure leaves response null, and then no item gets a
            // CommentInfoItem.
            response = new JSONObject(future.get(20, TimeUnit.SECONDS));
        } catch (InterruptedException | ExecutionException | TimeoutException | JSONException e) {
            Log.e("Feedly Api Error", "Error " + e.getMessage());
        }
        if (response != null) {
            for (FeedItem item : twitterFeedItems) {
                CommentInfoItem commentInfo = new CommentInfoItem();
                // A missing id yields an empty string, so the pattern finds nothing and the count
                // stays at its default.
                String comment = response.optString(item.getId(), "");
                Pattern pattern = Pattern.compile("element:reply_count\\\".*\\>([\\d,]+)");
                Matcher matcher = pattern.matcher(comment);
                if (matcher.find()) {
                    // Digits may carry thousands separators, which are removed before parsing:
                    // 1,204 becomes 1204.
                    commentInfo.setCommentsCount(Integer.valueOf(matcher.group(1).replace(",", "")));
                }
                commentInfo.setCanComment(true);
                item.setCommentInfo(commentInfo);
            }
        }
    }

    private ShareInfoItem initShares(Tweet feed) {
        ShareInfoItem shareInfo = new ShareInfoItem();
        shareInfo.setSharesCount(feed.retweetCount);
        shareInfo.setHasShared(feed.retweeted);
        return shareInfo;
    }

    /**
     * Clears both comment cursors, so the next loadFeedComments starts from the newest comments of
     * whichever post it is given.
     */
    public void initCommentsPageToken() {
        sinceCommentId = null;
        maxCommentId = null;
    }

    /**
     * Builds one comment from a tweet. canRemove holds when the author is the active session's
     * user, so this needs a TwitterSession to be active.
     */
    private CommentItem parseComment(final Tweet tweetResponse) {
        CommentItem commentItem = new CommentItem();
        commentItem.setId(tweetResponse.idStr);
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext,
                DateUtils.getDateTime(DATE_FORMAT_PATTERN, tweetResponse.createdAt)));
        commentItem.setCanRemove(tweetResponse.user.id == ((TwitterSession) TwitterCore.getInstance()
                .getSessionManager().getActiveSession()).getUserId());
        UserItem childUser = initUser(tweetResponse.user);
        commentItem.setUserItem(childUser);
        Spanned commentMessage = initMessage(tweetResponse);
        if (commentMessage != null) {
            commentItem.setParsedMessage(commentMessage);
        }
        if (tweetResponse.extendedEntities != null && tweetResponse.extendedEntities.media != null) {
            commentItem.setAttachmentItems(initAttachments(tweetResponse.extendedEntities.media));
        }
        return commentItem;
    }

    /**
     * Loads up to limit direct replies to a post, each followed by the replies made to it. With
     * newestComments, it loads comments newer than the last shown one; otherwise it loads the next
     * older page below maxCommentId.
     */
    public Observable<List<CommentItem>> loadFeedComments(final Long feedId, final String screenName,
                                                          final int limit, final boolean newestComments) {

        return Observable.create(emitter -> {
            List<CommentItem> comments = new ArrayList<>();
            SearchService service = TwitterCore.getInstance().getApiClient().getSearchService();
            // The post id is the since id in both modes; only the older-page mode passes
            // maxCommentId as the upper bound.
            Call<Search> commentsCall = !newestComments ? service.tweets("to:" + screenName, null,
                    null, null, null, LOAD_COMMENTS_COUNT, null, feedId,
                    maxCommentId, true) : service.tweets("to:" + screenName, null,
                    null, null, null, LOAD_COMMENTS_COUNT, null, feedId,
                    null, true);
            // An IOException here is not caught in this method; Observable.create passes it to
            // onError.
            Response<Search> searchResponse = commentsCall.execute();
            if (searchResponse != null && searchResponse.body() != null) {
                StringBuilder allIds = new StringBuilder();
                Long thisSince = sinceCommentId;
                int k = 0;
                for (Tweet tweet : searchResponse.body().tweets) {
                    if (tweet.inReplyToStatusId == feedId) {
                        // comments also holds replies that loadReplies added, so replies count
                        // toward limit.
                        if (comments.size() >= limit) {
                            break;
                        }
                        CommentItem comment = parseComment(tweet);
                        if (newestComments) {
                            // Reaching the comment that was newest last time means everything
                            // after it is already shown, so loading stops.
                            if (thisSince != null && thisSince == tweet.id) {
                                break;
                            }
                            // The first new top-level comment becomes the stop point for the next
                            // newest-first load.
                            if (comments.size() == 0) {
                                sinceCommentId = tweet.id;
                            }
                        }
                        if (comment.getParsedMessage() == null) {
                            comment.setMessage(tweet.text);
                        }
                        comment.setCommentInfoItem(new CommentInfoItem(true));
                        // loadReplies appends this comment's replies to comments before the
                        // comment itself is added, so each reply comes just before its parent.
                        int repliesCount = loadReplies(allIds, tweet, service, comments);
                        comment.setRepliesCount(repliesCount);
                        allIds.append(tweet.idStr);
                        allIds.append(",");
                        comments.add(comment);
                    }
                    // In older-page mode, or on the first load, the next upper bound is set one
                    // below the tweet where the limit was reached or below the last tweet of the
                    // response. Example: a last id of 5000 gives 4999.
                    if (!newestComments || maxCommentId == null) {
                        if (comments.size() >= limit || k == searchResponse.body().tweets.size() - 1) {
                            maxCommentId = tweet.id - 1;
                        }
                    }
                    k++;
                }
                if (comments.size() > 0) {
                    initFeedLikes(allIds, comments);
                }
            }
            emitter.onNext(comments);
            emitter.onComplete();
        });
    }

    /**
     * Searches tweets addressed to the commenter since this comment, adds direct replies to
     * commentItems, adds their ids to allIds for the like lookup, and returns how many were added.
     */
    private int loadReplies(StringBuilder allIds, Tweet tweet, SearchService service,
                            List<CommentItem> commentItems) {
        String screenName = "@" + tweet.user.screenName;
        Call<Search> commentsCall = service.tweets("to:" + screenName, null,
                null, null, null, LOAD_COMMENTS_COUNT, null, tweet.id,
                null, true);
        Response<Search> searchResponse = null;
        try {
            searchResponse = commentsCall.execute();
        } catch (IOException e) {
            Log.e("Twitter Api", "Comments Replies Error " + e.getMessage());
        }
        int repliesCount = 0;
        if (searchResponse != null && searchResponse.body() != null) {
            for (Tweet searchTweet : searchResponse.body().tweets) {
                if (searchTweet.inReplyToStatusId == tweet.id) {
                    CommentItem commentItem = parseComment(searchTweet);
                    if (commentItem.getParsedMessage() == null) {
                        // When the text is not parsed, the leading mention of the replied user is
                        // removed from the plain text, together with its trailing space if there
                        // is one.
                        if (searchTweet.text.contains(screenName + " ")) {
                            commentItem.setMessage(searchTweet.text.replace(screenName + " ", ""));
                        } else {
                            commentItem.setMessage(searchTweet.text.replace(screenName, ""));
                        }
                    }
                    commentItem.setReplier(screenName);
                    allIds.append(searchTweet.idStr);
                    allIds.append(",");
                    commentItem.setCommentInfoItem(new CommentInfoItem());
                    commentItems.add(commentItem);
                    repliesCount++;
                }
            }
        }
        return repliesCount;
    }

    /**
     * Turns the tweet just posted into a CommentItem and updates local state: a reply raises the
     * parent's reply count by one, while a top-level comment can itself be commented on.
     */
    private CommentItem initPostedComment(final Tweet tweetResponse, final CommentItem repliedComment) {
        CommentItem sentComment = parseComment(tweetResponse);
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        if (repliedComment != null) {
            repliedComment.setRepliesCount(repliedComment.getRepliesCount() + 1);
        } else {
            commentInfoItem.setCanComment(true);
            // Makes the next newest-first load stop at this comment, so the comment just posted is
            // not loaded a second time.
            sinceCommentId = tweetResponse.id;
        }
        if (sentComment.getParsedMessage() == null) {
            if (repliedComment != null) {
                if (tweetResponse.text.contains(repliedComment.getUserItem().getScreenName() + " ")) {
                    sentComment.setMessage(tweetResponse.text.replace(repliedComment.getUserItem()
                            .getScreenName() + " ", ""));
                } else {
                    sentComment.setMessage(tweetResponse.text.replace(repliedComment.getUserItem()
                            .getScreenName(), ""));
                }
                sentComment.setReplier(repliedComment.getUserItem().getScreenName());
            } else {
                sentComment.setMessage(tweetResponse.text);
            }
        }
        sentComment.setCommentInfoItem(commentInfoItem);
        sentComment.setLikeInfoItem(new LikeInfoItem(true));
        return sentComment;
    }

    /**
     * Posts message as a reply to repliedComment when given, otherwise to the post itself, and
     * emits the built comment together with the caller's addAfter position.
     */
    public Observable<CommentStatusItem> postComment(final FeedItem feedItem,
                                                     final CommentItem repliedComment,
                                                     String message, int addAfter) {
        return Observable.create(emitter -> {
            CommentStatusItem response = new CommentStatusItem();
            StatusesService service = TwitterCore.getInstance().getApiClient().getStatusesService();
            Boolean boolFalse = false;
            Long repliedCommentId = Long.valueOf(feedItem.getId());
            String commentMessage;
            if (repliedComment != null) {
                repliedCommentId = Long.valueOf(repliedComment.getId());
                // The stored screen name already starts with @, so replying to @alice with hi
                // sends "@alice hi".
                commentMessage = repliedComment.getUserItem().getScreenName() + " " + message;
            } else {
                commentMessage = feedItem.getUserItem().getScreenName() + " " + message;
            }
            Call<Tweet> sendCommentCall = service.update(commentMessage, repliedCommentId,
                    boolFalse, null, null, null, null, null, null);
            Response<Tweet> commentResponse = sendCommentCall.execute();
            if (commentResponse != null && commentResponse.body() != null) {
                CommentItem sentComment = initPostedComment(commentResponse.body(), repliedComment);
                response.setCommentItem(sentComment);
                response.setAddAfter(addAfter);
                emitter.onNext(response);
                emitter.onComplete();
            } else {
                // A reply with no body, such as an HTTP error, is sent to onError as a plain
                // Exception.
                emitter.onError(new Exception());
            }
        });
    }

    /**
     * Deletes the tweet with this id and, on an HTTP success, emits an empty CommentStatusItem;
     * any other reply goes to onError.
     */
    public Observable<CommentStatusItem> deleteComment(final String id) {
        return Observable.create(emitter -> {
            CommentStatusItem response = new CommentStatusItem();
            Boolean boolFalse = false;
            StatusesService service = TwitterCore.getInstance().getApiClient().getStatusesService();
            Call<Tweet> deleteCommentCall = service.destroy(Long.valueOf(id), boolFalse);
            Response<Tweet> commentResponse = deleteCommentCall.execute();
            if (commentResponse != null && commentResponse.isSuccessful()) {
                emitter.onNext(response);
                emitter.onComplete();
            } else {
                emitter.onError(new Exception());
            }
        });
    }

    /**
     * Makes the next getSubscriptions call fetch the first followings page again.
     */
    public void initSubscriptionsPageToken() {
        nextSubscriptionsCursor = null;
    }

    /**
     * Emits one page of up to limit followed accounts and saves the cursor for the next page; the
     * refresh argument is not read here.
     */
    public Observable<List<SourceItem>> getSubscriptions(final int limit, final boolean refresh) {
        return Observable.create(emitter -> {
            List<SourceItem> twitterSourcesList = new ArrayList<>();
            // a zero cursor means all followings are already loaded
            if (nextSubscriptionsCursor != null && nextSubscriptionsCursor == 0) {
                // Completes without emitting, so subscribers get no list once the last page has
                // been passed.
                emitter.onComplete();
                return;
            }
            TwitterService followingsCall = buildCustomSender();
            Call<TwitterFollowingsDataItem> followingsDataCall = followingsCall.getFollowings(
                    limit, nextSubscriptionsCursor);
            Response<TwitterFollowingsDataItem> followingsDataResponse = followingsDataCall.execute();
            // The cursor is moved only when the page has users, so an empty reply leaves the next
            // call asking for the same page.
            if (followingsDataResponse.body() != null && followingsDataResponse.body().getUsers() != null) {
                parseSubscriptions(twitterSourcesList, followingsDataResponse.body().getUsers());
                nextSubscriptionsCursor = followingsDataResponse.body().getNextCursor();
            }
            emitter.onNext(twitterSourcesList);
            emitter.onComplete();
        });
    }

    /**
     * Builds one source per user. subscribeItem records whether the user is already followed,
     * along with the user's id.
     */
    private void parseSubscriptions(final List<SourceItem> twitterSourcesList, final List<UserTwitter> userTwitters) {
        for (UserTwitter user : userTwitters) {
            SourceItem twitterSource = new SourceItem(2);
            UserItem userItem = new UserItem();
            userItem.setUserId(user.idStr);
            userItem.setName(user.name);
            userItem.setScreenName("@" + user.screenName);
            if (user.profileImageUrlHttps != null && !user.profileImageUrlHttps.isEmpty())
                userItem.setAvatarUrl(user.profileImageUrlHttps.replace("_normal", "_bigger"));
            twitterSource.setUserItem(userItem);
            twitterSource.setSubscribeItem(new SubscribeItem(user.following, user.idStr));
            twitterSourcesList.add(twitterSource);
        }
    }

    /**
     * isSubscribed is the current state: false follows the user, true unfollows. The result is
     * whether the server returned a user body.
     */
    public Observable<Boolean> subscribe(final SubscribeItem subscribeItem) {
        return Observable.create(emitter -> {
            TwitterService subscribeCall = buildCustomSender();
            Call<UserTwitter> subscribeResponseCall = !subscribeItem.isSubscribed() ?
                    subscribeCall.subscribe(subscribeItem.getObjectId()) :
                    subscribeCall.unSubscribe(subscribeItem.getObjectId());
            Response<UserTwitter> subscribeResponse = subscribeResponseCall.execute();
            emitter.onNext(subscribeResponse.body() != null);
            emitter.onComplete();
        });
    }

    public void initSearchUsersPage() {
        searchUsersPage = 0;
        searchUsersId = null;
    }

    /**
     * Emits one page of users matching query and then moves the page counter; if the page repeats
     * the previous one, it completes without emitting.
     */
    public Observable<List<SourceItem>> getUsersByQuery(final String query, final int limit) {
        return Observable.create(emitter -> {
            List<SourceItem> twitterSourcesList = new ArrayList<>();
            TwitterService searchUsersCall = buildCustomSender();
            Call<List<UserTwitter>> searchUsersDataCall = searchUsersCall.getUsersByQuery(query,
                    searchUsersPage, limit, true);
            Response<List<UserTwitter>> searchUsersDataResponse = searchUsersDataCall.execute();
            if (searchUsersDataResponse.body() != null && !searchUsersDataResponse.body().isEmpty()) {
                searchUsersPage++;
                parseSubscriptions(twitterSourcesList, searchUsersDataResponse.body());
            }
            // If this page starts with the same user as the last page, it is taken to be the same
            // page again and treated as the end of results.
            if (searchUsersId != null && twitterSourcesList.size() > 0 &&
                    twitterSourcesList.get(0).getUserItem().getUserId().equals(searchUsersId)) {
                emitter.onComplete();
            } else {
                if (twitterSourcesList.size() > 0) {
                    searchUsersId = twitterSourcesList.get(0).getUserItem().getUserId();
                }
                emitter.onNext(twitterSourcesList);
                emitter.onComplete();
            }
        });
    }

    /**
     * Adds a new TwitterAuth fragment over the activity's content view and hands it the callback;
     * nothing is added when fragmentManager is null.
     */
    public void auth(final FragmentManager fragmentManager,
                     final ISocialAction socialAction) {
        TwitterAuth auth = new TwitterAuth();
        auth.setSocialAction(socialAction);
        if (!auth.isAdded() && fragmentManager != null) {
            fragmentManager.beginTransaction().add(android.R.id.content,
                    auth).commit();
        }
    }

    /**
     * Clears the SDK's active session; parseComment and buildCustomSender read that session, so
     * they depend on a new login after this.
     */
    public void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }
}
