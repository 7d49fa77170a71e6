/*
 * Wraps the bundled Reddit client in RxJava Observables that load the feed, comments,
 * subscriptions and subreddit search, and that vote, reply and subscribe or unsubscribe. Along the
 * way it maps Submission, Comment and Subreddit models into the app's FeedItem, CommentItem and
 * SourceItem. Each Observable does its work inside Observable.create, so nothing runs until it is
 * subscribed and the subscriber picks the thread. The read paths first call checkAuth, which
 * refreshes or restores the OAuth session on the shared AuthenticationManager singleton. Comment,
 * subscription and search paging state lives in three instance fields reset by the init methods,
 * while the feed paginator is kept in the caller's FeedDataHolder.
 */
package com.soldeno.feedster.data.remote;

import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.soldeno.feedster.AttachmentsCacheManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.DisLikeInfoItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.LinkItem;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.sdks.reddit_jraw.AndroidTokenStore;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.auth.AuthenticationManager;
import com.soldeno.feedster.sdks.reddit_jraw.auth.AuthenticationState;
import com.soldeno.feedster.sdks.reddit_jraw.auth.NoSuchTokenException;
import com.soldeno.feedster.sdks.reddit_jraw.auth.RefreshTokenHandler;
import com.soldeno.feedster.sdks.reddit_jraw.http.NetworkException;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthException;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthHelper;
import com.soldeno.feedster.sdks.reddit_jraw.managers.AccountManager;
import com.soldeno.feedster.sdks.reddit_jraw.models.Attachments;
import com.soldeno.feedster.sdks.reddit_jraw.models.Comment;
import com.soldeno.feedster.sdks.reddit_jraw.models.CommentNode;
import com.soldeno.feedster.sdks.reddit_jraw.models.Listing;
import com.soldeno.feedster.sdks.reddit_jraw.models.OEmbed;
import com.soldeno.feedster.sdks.reddit_jraw.models.RedditVideo;
import com.soldeno.feedster.sdks.reddit_jraw.models.Submission;
import com.soldeno.feedster.sdks.reddit_jraw.models.Subreddit;
import com.soldeno.feedster.sdks.reddit_jraw.models.Thing;
import com.soldeno.feedster.sdks.reddit_jraw.models.VoteDirection;
import com.soldeno.feedster.sdks.reddit_jraw.paginators.Sorting;
import com.soldeno.feedster.sdks.reddit_jraw.paginators.SubredditPaginator;
import com.soldeno.feedster.sdks.reddit_jraw.paginators.SubredditSearchPaginator;
import com.soldeno.feedster.sdks.reddit_jraw.paginators.UserSubredditsPaginator;
import com.soldeno.feedster.ui.screens.auth.RedditAuth;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.Utils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.util.DateTime;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * Feed items built here are handed to the inherited downloadAttachments once their avatars are
 * known.
 */
public class RedditApi extends AttachmentsCacheManager {
    /**
     * Page size requested from the feed paginator; cacheFeed re-applies it before every page, so
     * the number of items wanted per call is reached by fetching several pages.
     */
    private final int REQUEST_FEED_COUNT = 48;
    public static final String START_NAME = "r/";
    /**
     * Prefix put before a parent comment's author to form the replier label on comments.
     */
    public static final String START_USER_NAME = "u/";

    /**
     * Each construction re-initialises the process-wide AuthenticationManager with a fresh client
     * and a refresh handler that has its own client and token store, then clears all paging state.
     */
    public RedditApi() {
        AuthenticationManager.get().init(
                new RedditClient(RedditAuth.getUserAgent()),
                new RefreshTokenHandler(new AndroidTokenStore(), new RedditClient(RedditAuth.getUserAgent())));
        initPagination();
    }

    private void initPagination() {
        initCommentsPageToken();
        initSubscriptionsPageToken();
        initSearchSubredditsPage();
    }

    /**
     * Two cases are handled. When the manager reports NEED_REFRESH, the access token is refreshed.
     * Otherwise, if the client is not AUTHORIZED, the refresh token saved in preferences is loaded
     * into the OAuth helper and the client authenticates with the data that refresh returns.
     * Failures are only logged, so callers continue and any request they make may then fail.
     */
    private void checkAuth() {
        if (AuthenticationManager.get().checkAuthState() == AuthenticationState.NEED_REFRESH ||
                AuthenticationManager.get().getRedditClient().getOAuthHelper().getAuthStatus() != OAuthHelper.AuthStatus.AUTHORIZED)
            try {
                if (AuthenticationManager.get().checkAuthState() == AuthenticationState.NEED_REFRESH)
                    AuthenticationManager.get().refreshAccessToken(RedditAuth.getCredentials(CustomApplication.applicationContext));
                else {
                    AuthenticationManager.get().getRedditClient().getOAuthHelper().setRefreshToken(SocialsPreferenceManager.getInstance().getRedditToken());
                    AuthenticationManager.get().getRedditClient().authenticate(AuthenticationManager.get().getRedditClient().getOAuthHelper().refreshToken(RedditAuth.getCredentials(CustomApplication.applicationContext)));
                }
            } catch (OAuthException | NoSuchTokenException | RuntimeException e) {
                Log.e("Reddit API", e + "");
            }
    }

    /**
     * The status item is expected to carry the state wanted after the tap. For "Like" with
     * hasLiked true, unvote is false and the vote is UPVOTE, emitting true. With hasLiked false
     * the vote is NO_VOTE, emitting false. Any action other than "Like" reads the dislike flag,
     * and DOWNVOTE is chosen only for the exact action "DisLike".
     */
    public Observable<Boolean> like(String id, LikeStatusItem likeStatusItem) {
        return Observable.create(emitter -> {
            VoteDirection voteDirection;
            boolean unvote = !(likeStatusItem.getAction().equals("Like") ?
                    likeStatusItem.getLikeInfoItem().isHasLiked() : likeStatusItem.getDisLikeInfoItem().isHasDisLiked());
            if (unvote)
                voteDirection = VoteDirection.NO_VOTE;
            else
                voteDirection = likeStatusItem.getAction().equals("DisLike") ? VoteDirection.DOWNVOTE : VoteDirection.UPVOTE;
            new AccountManager(AuthenticationManager.get().getRedditClient()).vote(id, voteDirection);
            // Emits whether a vote remains on the item after the call.
            emitter.onNext(!unvote);
            emitter.onComplete();
        });
    }

    /**
     * Fetches only when limitCount is positive and the last known connectivity state was
     * connected. It always emits the holder's new-items list, which may already contain items from
     * earlier calls.
     */
    public Observable<List<FeedItem>> getFeed(FeedDataHolder feedDataHolder, int limitCount) {
        return Observable.create(emitter -> {
            if (limitCount > 0 && ConnectivityReceiver.IsLastStateConnected()) {
                cacheFeed(feedDataHolder, limitCount);
            }
            emitter.onNext(feedDataHolder.getNewFeedItems());
            emitter.onComplete();
        });
    }

    /**
     * Fetches pages until the holder's new items plus this call's items reach limitCount, or until
     * the listing or a request ends. For example, with limitCount 60 and 10 items held, a full
     * first page of 48 gives 58, which is still below 60, so a second page is fetched. Unread
     * filtering or parse errors can make a page yield fewer than 48.
     */
    private void cacheFeed(FeedDataHolder feedDataHolder, int limitCount) {
        ArrayList<String> userIds = new ArrayList<>();
        boolean isEndReached = false;
        List<FeedItem> feedItems = new ArrayList<>();
        // The paginator is kept in the holder, so later calls continue from the same position.
        SubredditPaginator paginator = feedDataHolder.getCustomPageToken(SubredditPaginator.class);
        while (feedDataHolder.getNewFeedItems().size() + feedItems.size() < limitCount && !isEndReached) {
            checkAuth();
            try {
                // A missing paginator is created and stored in the holder. An existing one whose
                // sorting no longer matches the preferred feed type is reset to the first page.
                // Either way the preferred sorting is then applied.
                if (paginator == null ||
                        paginator.getSorting().getType() != SocialsPreferenceManager.getInstance().getRedditFeedType()) {
                    if (paginator != null)
                        paginator.reset();
                    else {
                        paginator = new SubredditPaginator(AuthenticationManager.get().getRedditClient());
                        feedDataHolder.setCustomPageToken(paginator);
                    }
                    paginator.setSorting(Sorting.getSorting(SocialsPreferenceManager.getInstance().getRedditFeedType()));
                }
                if (paginator.getLimit() != REQUEST_FEED_COUNT)
                    paginator.setLimit(REQUEST_FEED_COUNT);
                if (paginator.hasNext())
                    parseFeed(paginator.next(), userIds, feedItems);
                else
                    isEndReached = true;
            } catch (RuntimeException runtimeException) {
                Log.e("Reddit API", runtimeException + "");
                isEndReached = true;
            }
        }

        // Items are collected locally and only added to the holder after avatars and attachments
        // are processed. Failures in that step are logged and the items are still added.
        if (feedItems.size() > 0) {
            try {
                initDetails(userIds, feedItems);
            } catch (RuntimeException avatarException) {
                Log.e("Reddit Api", "Avatars " + avatarException);
            }
            feedDataHolder.getNewFeedItems().addAll(feedItems);
        }
        // The listing's "after" cursor is saved as the holder's page token only when Reddit
        // returned one.
        if (paginator.getCurrentListing() != null)
            if (paginator.getCurrentListing().getAfter() != null)
                feedDataHolder.setPageToken(paginator.getCurrentListing().getAfter());
    }

    /**
     * Each submission becomes a FeedItem of type 4 whose user is the subreddit. Its subreddit id
     * is appended to userIds for the later batched avatar lookup, so ids can repeat. A runtime
     * error drops only that submission.
     */
    private void parseFeed(Listing<Submission> submissionList, List<String> userIds, List<FeedItem> feedItems) throws NetworkException {
        for (Submission submission : submissionList) {
            int feedType = 4;
            FeedItem feedItem = new FeedItem(feedType);
            try {
                feedItem.setWebLink("https://reddit.com" + Utils.getNonNullString(submission.getPermalink()));
                feedItem.setId(Utils.getNonNullString(submission.getId()));
                // In unread-only mode, ids already cached for type 4 are skipped before any
                // further parsing.
                if (PreferenceManager.getInstance().isShowUnreadOnly()) {
                    if (CachedNewsIdsLocalDataSource.getInstance().isIdCached(feedType, feedItem.getId()))
                        continue;
                }
                feedItem.setFullName(Utils.getNonNullString(submission.getFullName()));
                feedItem.setDateLong(new DateTime(submission.getCreated()).getValue());
                initUserInfo(feedItem.getUserItem(), submission, userIds);

                // Attachments are parsed before the message because initAttachments may switch the
                // item to type 3 (link), and initMessage leaves link items without a message.
                feedItem.setAttachments(initAttachments(feedItem, submission));
                initMessage(feedItem, submission);
                initVotes(feedItem, null, submission.getVote(), submission.getScore());
                feedItem.setCommentInfo(initComments(submission));
                feedItems.add(feedItem);
            } catch (RuntimeException e) {
                Log.e("Reddit Api", "" + e);
            }
        }
    }

    /**
     * Avatars are resolved in one batched request for all items before each item's attachments are
     * passed to downloadAttachments.
     */
    private void initDetails(List<String> userIds, List<FeedItem> feedItems) {
        initUserAvatars(userIds, feedItems);
        for (FeedItem feedItem : feedItems)
            downloadAttachments(feedItem);
    }

    /**
     * Re-fetches one submission by id and overwrites only the vote state and comment count of the
     * given item, which is then emitted again.
     */
    public Observable<FeedItem> updateFeed(FeedItem feedItem) {
        return Observable.create(emitter -> {
            checkAuth();
            Submission submission = AuthenticationManager.get().getRedditClient().getSubmission(feedItem.getId());
            initVotes(feedItem, null, submission.getVote(), submission.getScore());
            feedItem.setCommentInfo(initComments(submission));
            emitter.onNext(feedItem);
            emitter.onComplete();
        });
    }

    /**
     * The post's author slot holds the subreddit: its id and name. The domain is shown as screen
     * name unless the post is a plain link, since link items already show the domain as the link
     * caption.
     */
    private void initUserInfo(UserItem userItem, Submission submission, List<String> userIds) throws RuntimeException {
        userItem.setUserId(submission.getSubredditId());
        userItem.setName(submission.getSubredditName());
        String domain = submission.getDomain();
        if (domain != null && !domain.isEmpty() && submission.getPostHint() != Submission.PostHint.LINK)
            userItem.setScreenName(domain);
        userIds.add(userItem.getUserId());
    }

    /**
     * Requests all subreddit ids at once and matches each returned subreddit by full name against
     * every item's user id. Several items from one subreddit therefore all get the same header
     * image. An empty header leaves hasAvatar false.
     */
    private void initUserAvatars(List<String> userIds, List<FeedItem> feedItems) {
        checkAuth();
        Listing<Thing> profileImgs = AuthenticationManager.get().getRedditClient().get(userIds);
        for (int i = 0; i < profileImgs.size(); i++) {
            Subreddit subreddit = new Subreddit(profileImgs.get(i).getDataNode());
            for (FeedItem feedItem : feedItems) {
                UserItem userItem = feedItem.getUserItem();
                if (subreddit.getFullName().equals(userItem.getUserId())) {
                    userItem.setAvatarUrl(Utils.getNonNullString(subreddit.getHeaderImage()));
                    userItem.setHasAvatar(!userItem.getAvatarUrl().isEmpty());
                }
            }
        }

    }

    /**
     * Skipped for link items (type 3). Self text, when present, becomes the short message and the
     * title becomes a separate title. With no self text, the title itself becomes the short
     * message.
     */
    private void initMessage(FeedItem feedItem, Submission submission) {
        if (feedItem.getFeedType() != 3) {
            if (submission.getSelftextHtml() != null && !submission.getSelftextHtml().isEmpty())
                feedItem.setShortMessage(Utils.fromHtml(initContent(submission.getSelftextHtml())));
            if (submission.getTitle() != null && !submission.getTitle().isEmpty()) {
                if (feedItem.getShortMessage() == null)
                    feedItem.setShortMessage(Utils.fromHtml(submission.getTitle()));
                else
                    feedItem.setTitle(submission.getTitle());
            }
        }
    }

    /**
     * Converts self-text HTML into text that keeps only links and line breaks. Paragraphs get two
     * marker newlines before them and br tags one after, inserted as literal backslash-n text so
     * they survive parsing. They are turned into real newlines before Jsoup.clean strips every tag
     * except a with href. Newlines then become br tags, and any run of three or more br becomes a
     * single one. For example, "<p>a</p><p>b</p>" yields "a<br><br>b" after trimming.
     */
    private String initContent(String rawHtml) {
        Document doc = Jsoup.parseBodyFragment(Utils.fromHtml(rawHtml).toString());
        doc.select("p").prepend("\\n\\n");
        doc.select("br").append("\\n");

        Whitelist whitelist = new Whitelist();
        whitelist.addAttributes("a", "href");
        String cleanHtml = Jsoup.clean(doc.body().html().replaceAll("\\\\n", "\n"), "", whitelist,
                new Document.OutputSettings().prettyPrint(false)).trim();
        return cleanHtml.replaceAll("\n", "<br>").replaceAll("(?:\\s*<br>\\s*){2}((?:<br>\\s*)+)", "<br>");
    }

    /**
     * Builds the link card from the URL, decoded title and domain. A picture is added only when no
     * attachment was parsed yet. It uses the preview image if there is one, otherwise the
     * thumbnail with a 0x0 size, and marks the link as small-image-only.
     */
    private LinkItem parseLink(Submission submission, ArrayList<AttachmentItem> attachmentItems) {
        LinkItem linkItem = new LinkItem();
        linkItem.setLink(Utils.getNonNullString(submission.getUrl()));
        linkItem.setName(decodeHtml(Utils.getNonNullString(submission.getTitle())));
        linkItem.setCaption(Utils.getNonNullString(submission.getDomain()));
        if (attachmentItems.isEmpty()) {
            if (submission.getAttachments() != null)
                attachmentItems.add(parseImage(submission.getAttachments()));
            else {
                linkItem.setSmallImageOnly(true);
                AttachmentItem item = new AttachmentItem();
                item.setImageUrl(Utils.getNonNullString(submission.getThumbnail()));
                item.setAttachmentSizeItem(new AttachmentSizeItem(0, 0));
                attachmentItems.add(item);
            }
        }
        return linkItem;
    }

    /**
     * Used only for imgur links. It returns the preview image, or null when there is no preview or
     * the URL contains ".gif", which lets the caller fall back to a link card.
     */
    private AttachmentItem parseMedia(Submission submission) {
        AttachmentItem attachmentItem = submission.getAttachments() != null ? parseImage(submission.getAttachments()) : null;
        String url = submission.getUrl();
        if (!Utils.getNonNullString(url).isEmpty())
            if (url.contains(".gif"))
                return null;
        return attachmentItem;
    }

    /**
     * Type 0 image from an oEmbed photo. With an empty URL the item is returned without image URL
     * or size.
     */
    private AttachmentItem parseImage(OEmbed embeds) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(0);
        String url = embeds.getUrl();
        if (!Utils.getNonNullString(url).isEmpty()) {
            attachmentItem.setImageUrl(decodeHtml(url));
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(embeds.getWidth(), embeds.getHeight()));
        }
        return attachmentItem;
    }

    /**
     * Type 0 image from the preview source, with its id. It has no URL or size when the preview
     * has no source.
     */
    private AttachmentItem parseImage(Attachments embeds) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(0);
        attachmentItem.setId(Utils.getNonNullString(embeds.getId()));
        if (embeds.getSource() != null) {
            attachmentItem.setImageUrl(decodeHtml(Utils.getNonNullString(embeds.getSource().getUrl())));
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(embeds.getSource().getWidth(), embeds.getSource().getHeight()));
        }
        return attachmentItem;
    }

    /**
     * Type 1 embedded video with content type 3. Its thumbnail and size come from the submission's
     * preview source, so it requires submission attachments with a source, which the caller has
     * already checked.
     */
    private AttachmentItem parseVideo(OEmbed embeds, Submission submission) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(1);
        attachmentItem.setContentType(3);
        attachmentItem.setTitle(Utils.getNonNullString(embeds.getTitle()));
        attachmentItem.setId(Utils.getNonNullString(submission.getAttachments().getId()));
        attachmentItem.setImageUrl(decodeHtml(Utils.getNonNullString(submission.getAttachments().getSource().getUrl())));
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(submission.getAttachments().getSource().getWidth(), submission.getAttachments().getSource().getHeight()));
        // Stretch the embedded player to its container and force https for protocol-relative sources
        attachmentItem.setEmbed(decodeHtml(Utils.getNonNullString(embeds.getHtml())).replaceFirst("width=\"\\d+\"", "width=\"100%\"").replaceFirst("height=\"\\d+\"", "height=\"100%\"").replaceFirst("src=\"//", "src=\"https://"));
        // Keeps the post URL as the video URL alongside the embed markup.
        attachmentItem.setVideoUrl(Utils.getNonNullString(submission.getUrl()));
        return attachmentItem;
    }

    /**
     * Takes the still image and its size from the preview source and decodes the image URL.
     */
    private AttachmentItem parseGif(Attachments embeds, String videoUrl, int contentType) {
        return parseGif(decodeHtml(embeds.getSource().getUrl()), videoUrl, new AttachmentSizeItem(embeds.getSource().getWidth(), embeds.getSource().getHeight()), contentType);
    }

    /**
     * Type 4 animated item. Only the video URL is decoded here, so callers pass an already decoded
     * image URL.
     */
    private AttachmentItem parseGif(String imageUrl, String videoUrl, AttachmentSizeItem sizeItem, int contentType) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(4);
        attachmentItem.setContentType(contentType);
        attachmentItem.setVideoUrl(decodeHtml(videoUrl));
        attachmentItem.setImageUrl(imageUrl);
        attachmentItem.setAttachmentSizeItem(sizeItem);
        return attachmentItem;
    }

    /**
     * Type 1 native video that plays the fallback URL and carries the reported duration and size.
     */
    private AttachmentItem parseVideo(RedditVideo redditVideo, String imageUrl) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(1);
        attachmentItem.setImageUrl(imageUrl);
        attachmentItem.setVideoUrl(decodeHtml(redditVideo.getFallbackUrl()));
        attachmentItem.setVideoLength(redditVideo.getDuration());
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(redditVideo.getWidth(), redditVideo.getHeight()));
        return attachmentItem;
    }

    /**
     * Reddit marks silent clips as gif. These become type 4 items with content type 1 that play
     * the fallback URL. All other clips become type 1 videos.
     */
    private AttachmentItem parseRedditVideo(RedditVideo redditVideo, String imageUrl) {
        AttachmentItem attachmentItem;
        if (redditVideo.isGif()) {
            AttachmentSizeItem sizeItem = new AttachmentSizeItem(redditVideo.getWidth(), redditVideo.getHeight());
            attachmentItem = parseGif(imageUrl, redditVideo.getFallbackUrl(), sizeItem, 1);
        } else
            attachmentItem = parseVideo(redditVideo, imageUrl);
        return attachmentItem;
    }

    /**
     * Turns entities such as &amp; back into characters. The flagged overload exists only from API
     * 24, so older devices use the one-argument form.
     */
    private String decodeHtml(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
        else
            return Html.fromHtml(text).toString();
    }

    /**
     * Chooses at most one attachment per submission. When a preview exists without an image hint,
     * variants or a video preview, it uses the native video first, then the oEmbed video or photo.
     * Otherwise it uses the last MP4 variant as an animation, else the video preview, else the
     * still preview. hasAttachment is set only for video and animation results.
     */
    private ArrayList<AttachmentItem> initAttachments(FeedItem feedItem, Submission submission) {
        ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();
        OEmbed oEmbeds = submission.getOEmbedMedia();
        RedditVideo redditVideo = submission.getRedditVideo();
        boolean hasAttachment = false;
        if (submission.getAttachments() != null) {
            String imageUrl = decodeHtml(submission.getAttachments().getSource().getUrl());
            if (submission.getPostHint() != Submission.PostHint.IMAGE &&
                    submission.getAttachments().getVariants().size() <= 0 &&
                    submission.getRedditVideoPreview() == null) {
                if (redditVideo != null) {
                    attachmentItems.add(parseRedditVideo(redditVideo, imageUrl));
                    hasAttachment = true;
                } else if (oEmbeds != null && oEmbeds.getMediaType() != null) {
                    if (oEmbeds.getMediaType() == OEmbed.MediaType.VIDEO) {
                        // An oEmbed video whose thumbnail ends in ".gif" is shown as a type 4
                        // animation with content type 4, using that thumbnail URL as its video
                        // URL.
                        String imgEmbed = oEmbeds.getThumbnail().getUrl().toString();
                        if (imgEmbed.endsWith(".gif"))
                            attachmentItems.add(parseGif(submission.getAttachments(), imgEmbed, 4));
                        else
                            attachmentItems.add(parseVideo(oEmbeds, submission));
                        hasAttachment = true;
                    } else if (oEmbeds.getMediaType() == OEmbed.MediaType.PHOTO)
                        attachmentItems.add(parseImage(oEmbeds));
                }
            } else {
                List<Attachments.Variant> variants = submission.getAttachments().getVariants();
                Attachments.Variant findVariant = null;
                // No break is used, so when several variants are MP4 the last one wins.
                for (int j = 0; j < variants.size(); j++)
                    if (variants.get(j).getType().equals(Attachments.VariantType.MP4))
                        findVariant = variants.get(j);
                RedditVideo prevVideo = submission.getRedditVideoPreview();
                if (findVariant == null && prevVideo != null) {
                    attachmentItems.add(parseRedditVideo(prevVideo, imageUrl));
                    hasAttachment = true;
                } else if (findVariant == null)
                    attachmentItems.add(parseImage(submission.getAttachments()));
                else {
                    attachmentItems.add(parseGif(submission.getAttachments(), findVariant.getUrl(), 1));
                    hasAttachment = true;
                }
            }
        }
        // Link posts without a video or animation, and posts with nothing parsed but a thumbnail,
        // become link cards of type 3. A link post with a still preview keeps that image, and
        // parseLink adds no second one. Imgur posts first try a direct image and return early when
        // one is found, leaving the item's type unchanged.
        if ((submission.getPostHint() == Submission.PostHint.LINK && !hasAttachment) || (attachmentItems.isEmpty() && !Utils.getNonNullString(submission.getThumbnail()).isEmpty())) {
            if (submission.getDomain().contains("imgur.com")) {
                AttachmentItem item = parseMedia(submission);
                if (item != null) {
                    attachmentItems.add(item);
                    return attachmentItems;
                }
            }
            feedItem.setLinkItem(parseLink(submission, attachmentItems));
            feedItem.setFeedType(3);
        }
        return attachmentItems;
    }

    /**
     * Sets nothing unless both score and direction are known, which happens for example when a
     * comment's score is hidden. The result goes to the feed item if one is given, otherwise to
     * the comment item, so exactly one of them is expected to be non-null. A downvote sets only
     * the dislike flag and leaves hasLiked at its default.
     */
    private void initVotes(FeedItem feedItem, CommentItem commentItem, VoteDirection voteDirection, Integer score) {
        if (score != null && voteDirection != null) {
            LikeInfoItem likeInfoItem = new LikeInfoItem(score);
            DisLikeInfoItem disLikeInfoItem = new DisLikeInfoItem();
            likeInfoItem.setCanLike(true);
            if (voteDirection == VoteDirection.NO_VOTE)
                likeInfoItem.setHasLiked(false);
            else if (voteDirection == VoteDirection.UPVOTE)
                likeInfoItem.setHasLiked(true);
            else if (voteDirection == VoteDirection.DOWNVOTE)
                disLikeInfoItem.setHasDisLiked(true);
            if (feedItem != null) {
                feedItem.setLikeInfo(likeInfoItem);
                feedItem.setDisLikeInfo(disLikeInfoItem);
            } else {
                commentItem.setLikeInfoItem(likeInfoItem);
                commentItem.setDisLikeInfoItem(disLikeInfoItem);
            }
        }
    }

    /**
     * The comment count comes from the submission, and commenting is always allowed.
     */
    private CommentInfoItem initComments(Submission submission) {
        CommentInfoItem commentInfoItem = new CommentInfoItem(submission.getCommentCount().intValue());
        commentInfoItem.setCanComment(true);
        return commentInfoItem;
    }

    /**
     * Root of the comment tree for the post currently open. It is shared across calls to
     * loadFeedComments and cleared by initCommentsPageToken.
     */
    private CommentNode commentNode;

    public void initCommentsPageToken() {
        commentNode = null;
    }

    /**
     * On init, or with no tree yet, it fetches the submission's full comment tree. Otherwise it
     * loads more comments into the existing tree and fully loads each node returned. The whole
     * tree is then walked, so every emission holds all comments loaded so far, not only the new
     * ones.
     */
    public Observable<List<CommentItem>> loadFeedComments(String id, int comment_page_limit, boolean init) {
        return Observable.create(emitter -> {
            checkAuth();
            List<CommentItem> commentItems = new ArrayList<>();
            if (commentNode != null && !init) {
                for (CommentNode node : commentNode.loadMoreComments(AuthenticationManager.get().getRedditClient(), true))
                    node.loadFully(AuthenticationManager.get().getRedditClient());
            } else
                commentNode = AuthenticationManager.get().getRedditClient().getSubmission(id).getComments();
            if (commentNode != null) {
                for (CommentNode node : commentNode.walkTree())
                    commentItems.add(parseComment(node.getComment(), node.getParent()));
            }
            emitter.onNext(commentItems);
            emitter.onComplete();
        });
    }

    /**
     * Id is the comment's full name, so it can be used directly as a reply parent. The replier
     * label is set only when the parent node is a comment with a non-empty author, so top-level
     * comments have none.
     */
    private CommentItem parseComment(Comment comment, CommentNode parent) {
        CommentItem commentItem = new CommentItem();
        commentItem.setId(Utils.getNonNullString(comment.getFullName()));
        commentItem.setUserItem(new UserItem(Utils.getNonNullString(comment.getAuthor())));
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext, new DateTime(comment.getCreated())));
        if (parent != null && parent.getComment() != null && !Utils.getNonNullString(parent.getComment().getAuthor()).isEmpty())
            commentItem.setReplier(START_USER_NAME + parent.getComment().getAuthor());
        commentItem.setMessage(Utils.getNonNullString(comment.getBody()));
        if (!comment.isScoreHidden())
            initVotes(null, commentItem, comment.getVote(), comment.getScore());
        commentItem.setCommentInfoItem(new CommentInfoItem(true));
        return commentItem;
    }

    /**
     * Builds the local item for a comment the user just posted, shown as self-liked with one like.
     * A reply gets the replier label and increments the replied item's reply count in place. A
     * top-level comment instead allows further comments.
     */
    private CommentItem initPostedComment(Comment comment, CommentItem replied) {
        CommentItem commentItem = new CommentItem();
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        if (replied != null) {
            commentItem.setMessage(comment.getBody());
            commentItem.setReplier(START_USER_NAME + replied.getUserItem().getName());
            replied.setRepliesCount(replied.getRepliesCount() + 1);
        } else {
            commentInfoItem.setCanComment(true);
            commentItem.setMessage(comment.getBody());
        }
        commentItem.setId(comment.getFullName());
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext, new DateTime(comment.getCreated())));
        commentItem.setUserItem(new UserItem(comment.getAuthor()));
        commentItem.setCommentInfoItem(commentInfoItem);
        LikeInfoItem likeInfoItem = new LikeInfoItem(true);
        likeInfoItem.setHasLiked(true);
        likeInfoItem.setLikesCount(1);
        commentItem.setLikeInfoItem(likeInfoItem);
        return commentItem;
    }

    /**
     * Replies to the post's full name, or to the replied comment's id when there is one. addAfter
     * is lastIndex plus one, so with lastIndex 5 the new comment is placed at position 6.
     */
    public Observable<CommentStatusItem> postComment(FeedItem feedItem, CommentItem replied, String message, int lastIndex) {
        return Observable.create(emitter -> {
            CommentStatusItem commentStatusItem = new CommentStatusItem();
            String parentId = feedItem.getFullName();
            if (replied != null)
                parentId = replied.getId();
            AccountManager accountManager = new AccountManager(AuthenticationManager.get().getRedditClient());
            Comment comment = accountManager.reply(parentId, message);
            commentStatusItem.setCommentItem(initPostedComment(comment, replied));
            commentStatusItem.setAddAfter(lastIndex + 1);
            emitter.onNext(commentStatusItem);
            emitter.onComplete();
        });
    }

    /**
     * Paginator over the user's subscribed subreddits. It persists between calls until
     * initSubscriptionsPageToken clears it.
     */
    private UserSubredditsPaginator userSubredditsPaginator;

    public void initSubscriptionsPageToken() {
        userSubredditsPaginator = null;
    }

    /**
     * Each call returns the next page at the requested size, and an empty list once the pages run
     * out.
     */
    public Observable<List<SourceItem>> getSubscriptions(int limit, boolean init) {
        return Observable.create(emitter -> {
            checkAuth();
            List<SourceItem> sourceItems = new ArrayList<>();
            if (userSubredditsPaginator == null)
                userSubredditsPaginator = new UserSubredditsPaginator(AuthenticationManager.get().getRedditClient(), "subscriber");
            if (userSubredditsPaginator.getLimit() != limit)
                userSubredditsPaginator.setLimit(limit);
            if (userSubredditsPaginator.hasNext())
                parseSubscriptions(userSubredditsPaginator.next(), sourceItems);
            emitter.onNext(sourceItems);
            emitter.onComplete();
        });
    }

    /**
     * Shared by subscriptions and search. A null subscriber flag counts as not subscribed, and the
     * subreddit's full name is kept as the object id used later by subscribe.
     */
    private void parseSubscriptions(List<Subreddit> userSubreddits, List<SourceItem> sourceItems) {
        for (Subreddit subreddit : userSubreddits) {
            int feedType = 4;
            SourceItem sourceItem = new SourceItem(feedType);
            UserItem userItem = new UserItem();
            userItem.setName(subreddit.getDisplayName());
            userItem.setScreenName(subreddit.getTitle());
            userItem.setAvatarUrl(Utils.getNonNullString(subreddit.getHeaderImage()));
            sourceItem.setUserItem(userItem);
            boolean isSubscribed = subreddit.isUserSubscriber() == null ? false : subreddit.isUserSubscriber();
            SubscribeItem subscribeItem = new SubscribeItem(isSubscribed, subreddit.getFullName());
            sourceItem.setSubscribeItem(subscribeItem);
            sourceItems.add(sourceItem);
        }
    }

    /**
     * Builds a minimal Subreddit whose JSON holds only the stored object id under "name" and
     * passes it to the account manager. The call toggles: a subscribed item is unsubscribed and an
     * unsubscribed one is subscribed. true is emitted once the call returns without throwing.
     */
    public Observable<Boolean> subscribe(SubscribeItem subscribeItem) {
        return Observable.create(emitter -> {
            AccountManager accountManager = new AccountManager(AuthenticationManager.get().getRedditClient());
            JSONObject json = new JSONObject();
            json.put("name", subscribeItem.getObjectId());
            ObjectMapper mapper = new ObjectMapper();
            JsonNode jsonNode = mapper.readTree(json.toString());
            Subreddit subreddit = new Subreddit(jsonNode);
            if (!subscribeItem.isSubscribed())
                accountManager.subscribe(subreddit);
            else
                accountManager.unsubscribe(subreddit);
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    private SubredditSearchPaginator subredditSearchPaginator;

    public void initSearchSubredditsPage() {
        subredditSearchPaginator = null;
    }

    /**
     * A new search starts on init or when none exists. Otherwise the next page of the earlier
     * search is returned and the query argument has no effect.
     */
    public Observable<List<SourceItem>> getSubredditsByQuery(boolean init, String query, int limit) {
        return Observable.create(emitter -> {
            checkAuth();
            List<SourceItem> sourceItems = new ArrayList<>();
            if (subredditSearchPaginator == null || init)
                subredditSearchPaginator = new SubredditSearchPaginator(AuthenticationManager.get().getRedditClient(), query);
            if (subredditSearchPaginator.getLimit() != limit)
                subredditSearchPaginator.setLimit(limit);
            if (subredditSearchPaginator.hasNext())
                parseSubscriptions(subredditSearchPaginator.next(), sourceItems);
            emitter.onNext(sourceItems);
            emitter.onComplete();
        });
    }

    /**
     * Shows the Reddit login fragment over the activity's content view. The fragment is newly
     * created, so in practice only the null fragment manager check stops the transaction.
     */
    public void auth(FragmentManager fragmentManager, ISocialAction socialActions) {
        RedditAuth fragment = new RedditAuth();
        fragment.setSocialAction(socialActions);
        if (!fragment.isAdded() && fragmentManager != null) {
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Revokes the access token on the io scheduler. doFinally clears the saved refresh token
     * whether revocation succeeds or fails, and errors are only logged.
     */
    public void logout() {
        Completable.fromAction(() -> AuthenticationManager.get().getRedditClient().getOAuthHelper().revokeAccessToken(RedditAuth.getCredentials(CustomApplication.applicationContext)))
                .subscribeOn(Schedulers.io())
                .doFinally(() -> SocialsPreferenceManager.getInstance().setRedditToken(""))
                .subscribe(() -> {
                }, throwable -> Log.e("Reddit API Logout", throwable.getMessage()));
    }
}
