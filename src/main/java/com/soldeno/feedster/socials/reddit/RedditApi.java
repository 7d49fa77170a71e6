/*
 * Adapts a Reddit client library to the app's feed model. A shared AuthenticationManager supplies
 * the client, and checkAuth repairs its authorization before network calls. Feed pages come from a
 * SubredditPaginator and are turned from Submission objects into FeedItems with subreddit info,
 * attachments, votes and comment counts, then buffered in cachedFeeds and handed out through
 * BaseFeed's cache helpers. Comments are loaded from a stored comment tree, votes and logout run
 * on the IO scheduler, and new comments are posted synchronously. The constructor initializes the
 * auth manager before resetting both paging states.
 */
package com.soldeno.feedster.socials.reddit;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.DisLikeInfoItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.LinkItem;
import com.soldeno.feedster.items.StatusItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.sdks.reddit_jraw.AndroidTokenStore;
import com.soldeno.feedster.sdks.reddit_jraw.ApiException;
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
import com.soldeno.feedster.sdks.reddit_jraw.models.Submission;
import com.soldeno.feedster.sdks.reddit_jraw.models.Subreddit;
import com.soldeno.feedster.sdks.reddit_jraw.models.Thing;
import com.soldeno.feedster.sdks.reddit_jraw.models.VoteDirection;
import com.soldeno.feedster.sdks.reddit_jraw.paginators.Sorting;
import com.soldeno.feedster.sdks.reddit_jraw.paginators.SubredditPaginator;
import com.soldeno.feedster.socials.BaseFeed;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.utils.DateUtils;
import com.google.api.client.util.DateTime;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RedditApi extends BaseFeed {
    public static final String START_NAME = "r/";
    /**
     * Prefixed to author names when a comment's replier label is built.
     */
    public static final String START_USER_NAME = "u/";
    /**
     * Page size for each paginator request; cacheFeed resets the paginator's limit to this
     * whenever they differ.
     */
    private final int REQUEST_FEED_COUNT;

    /**
     * Null until the first cacheFeed; initFeedPageToken drops it so the next fetch starts a new
     * listing from the beginning.
     */
    private SubredditPaginator subredditPaginator;
    /**
     * Items fetched but not yet handed out; getFeed passes it to BaseFeed's getCachedFeeds and
     * initSavedCache.
     */
    private ArrayList<FeedItem> cachedFeeds;
    /**
     * Root of the comment tree for the submission last opened by loadFeedComments; null makes the
     * next call fetch a fresh tree.
     */
    private CommentNode commentNode;

    /**
     * True until the first load-new getFeed, which passes it to initSavedCache.
     */
    private boolean isFirstInit;
    /**
     * Makes the date-based cached-id call run only on the first load-new request of this instance.
     */
    private boolean isNeedClearOldIds;

    public RedditApi(){
        REQUEST_FEED_COUNT = 48;
        isFirstInit = true;
        isNeedClearOldIds = true;
        // Both clients use the same user agent; the second goes to the refresh handler, and the
        // first is the one returned by getRedditClient everywhere else.
        AuthenticationManager.get().init(new RedditClient(RedditAuth.getUserAgent()), new RefreshTokenHandler(new AndroidTokenStore(), new RedditClient(RedditAuth.getUserAgent())));

        initPagination();
    }

    private void initPagination(){
        initFeedPageToken();
        initCommentsPageToken();
    }

    /**
     * Runs synchronously before network work. If the manager reports NEED_REFRESH it refreshes
     * through the manager; otherwise, if the client is not AUTHORIZED, it loads the refresh token
     * saved in SocialsPreferenceManager, exchanges it for a new access token and authenticates the
     * client with it. Errors are only logged, so the caller continues and its own request may then
     * fail.
     */
    private void checkAuth(){
        if(AuthenticationManager.get().checkAuthState() == AuthenticationState.NEED_REFRESH || AuthenticationManager.get().getRedditClient().getOAuthHelper().getAuthStatus() != OAuthHelper.AuthStatus.AUTHORIZED){
            try {
                // The state is queried again here rather than reused from the condition above.
                if(AuthenticationManager.get().checkAuthState() == AuthenticationState.NEED_REFRESH)
                    AuthenticationManager.get().refreshAccessToken(RedditAuth.getCredentials(CustomApplication.applicationContext));
                else{
                    // The saved refresh token must be set on the helper before refreshToken can
                    // use it.
                    AuthenticationManager.get().getRedditClient().getOAuthHelper().setRefreshToken(SocialsPreferenceManager.getInstance().getRedditToken());
                    AuthenticationManager.get().getRedditClient().authenticate(AuthenticationManager.get().getRedditClient().
                            getOAuthHelper().refreshToken(RedditAuth.getCredentials(CustomApplication.applicationContext)));
                }
            } catch (OAuthException | NoSuchTokenException | RuntimeException e) {
                Log.e("Reddit API", e.getMessage());
            }
        }
    }

    /**
     * isNoVote takes priority over isDeleteLike, so (true, true) clears the vote, (false, true)
     * downvotes and (false, false) upvotes. The vote is sent on the IO scheduler, so this returns
     * before it completes and failures are only logged.
     */
    public void like(final String id, final boolean isDeleteLike, final boolean isNoVote) {
        Completable completable = Completable.fromAction(() -> {
                    VoteDirection voteDirection;
                    if(isNoVote)
                        voteDirection = VoteDirection.NO_VOTE;
                    else if(isDeleteLike)
                        voteDirection = VoteDirection.DOWNVOTE;
                    else
                        voteDirection = VoteDirection.UPVOTE;
                    new AccountManager(AuthenticationManager.get().getRedditClient()).vote(id, voteDirection);
        });
        completable.subscribeOn(Schedulers.io()).subscribe(
                ()-> {},
                e -> Log.e("Reddit Api Like", e + ""));
    }

    /**
     * Only resets state; no request is made until the next cacheFeed, which then creates a new
     * paginator.
     */
    public void initFeedPageToken(){
        subredditPaginator = null;
        cachedFeeds = new ArrayList<>();
    }

    /**
     * On isLoadNew, calls BaseFeed's cached-id and saved-cache helpers with feed kind 4 to refill
     * cachedFeeds. Then, only if fewer than count items are buffered and the last known
     * connectivity state was connected, fetches more pages. Returns what getCachedFeeds hands out,
     * or an empty list when nothing is buffered.
     */
    public ArrayList<FeedItem> getFeed(int count, boolean isLoadNew, boolean isBackgroundCaching){
        if(isLoadNew){
            if(isNeedClearOldIds){
                isNeedClearOldIds = false;
                deleteCachedIdsByDate(4, 5);
            }
            deleteCachedIdsByMark(4, true);
            initSavedCache(cachedFeeds, 4, isBackgroundCaching, isFirstInit);
            if(isFirstInit)
                isFirstInit = false;
        }

        // When offline, only already buffered items are returned, possibly none.
        if(cachedFeeds.size() < count && ConnectivityReceiver.IsLastStateConnected())
            cacheFeed(isLoadNew, count, isBackgroundCaching);

        ArrayList<FeedItem> feeds = new ArrayList<>();
        if(cachedFeeds.size() > 0)
            feeds = getCachedFeeds(cachedFeeds, 4, count, isBackgroundCaching);

        return feeds;
    }

    /**
     * Loops page by page until buffered plus new items reach count, the listing ends, or a runtime
     * error occurs. Example: with 10 buffered and count 30, pages of up to 48 submissions are
     * fetched until at least 20 new items survive parsing; a page whose posts are all skipped by
     * the unread-only filter leads to another request. New items get avatars and attachment
     * downloads before joining cachedFeeds.
     */
    private void cacheFeed(boolean isLoadNew, int count, boolean isBackgroundCaching){
        ArrayList<String> userIds =  new ArrayList<>();
        ArrayList<FeedItem> feedItems =  new ArrayList<>();
        boolean isEndOfFeed = false;

        while(cachedFeeds.size() + feedItems.size() < count && !isEndOfFeed) {
            // Checked on every iteration because each page is a separate request.
            checkAuth();

            try{
                // When the feed type in preferences changes, the existing paginator is reset and
                // given the new sorting, so paging restarts under that sorting; a missing
                // paginator is created.
                if(subredditPaginator == null || subredditPaginator.getSorting().getType() != SocialsPreferenceManager.getInstance().getRedditFeedType()){
                    if(subredditPaginator != null)
                        subredditPaginator.reset();
                    else
                        subredditPaginator = new SubredditPaginator(AuthenticationManager.get().getRedditClient());
                    subredditPaginator.setSorting(Sorting.getSorting(SocialsPreferenceManager.getInstance().getRedditFeedType()));
                }
                if(subredditPaginator.getLimit() != REQUEST_FEED_COUNT)
                    subredditPaginator.setLimit(REQUEST_FEED_COUNT);

                if (subredditPaginator.hasNext())
                    parseFeed(subredditPaginator.next(),userIds, feedItems);
                else
                    isEndOfFeed = true;
            } catch(RuntimeException e){
                Log.e("Reddit API", e + "");
                isEndOfFeed = true;
            }

        }

        if (feedItems.size() > 0) {
            try {
                // Avatar and attachment failures are only logged; the parsed items are added to
                // the buffer either way.
                initDetails(userIds, feedItems);
            } catch (RuntimeException e) {
                Log.e("Reddit Api", "Avatars " + e);
            }
            cachedFeeds.addAll(feedItems);
        }

        // Only background caching stores the listing's after cursor in preferences; a null listing
        // or cursor leaves the stored value unchanged.
        if (isBackgroundCaching && subredditPaginator.getCurrentListing() != null && subredditPaginator.getCurrentListing().getAfter() != null)
            SocialsPreferenceManager.getInstance().setRedditFeedToken(subredditPaginator.getCurrentListing().getAfter());
    }

    /**
     * A submission that throws a runtime exception is logged and skipped without affecting the
     * others. With show-unread-only on, submissions whose id is already cached are skipped before
     * their other fields are read. userIds gains one subreddit id for every submission that
     * reaches initUserInfo, repeats included, for the later avatar lookup.
     */
    private void parseFeed(Listing<Submission> feed, ArrayList<String> userIds, ArrayList<FeedItem> feedItems) throws NetworkException{
        for(Submission submission : feed) {
                FeedItem feedItem = new FeedItem(4);
                try {
                    feedItem.setWebLink("https://reddit.com" + checkString(submission.getPermalink()));
                    feedItem.setId(checkString(submission.getId()));
                    if(PreferenceManager.getInstance().isShowUnreadOnly() && isIdCached(4, feedItem.getId()))
                        continue;
                    feedItem.setFullName(checkString(submission.getFullName()));
                    // DateTime.getValue yields the creation time as epoch milliseconds.
                    feedItem.setDateLong(new DateTime(submission.getCreated()).getValue());
                    initUserInfo(feedItem.getUserItem(), submission, userIds);
                    feedItem.setAttachments(initAttachments(feedItem, submission));
                    // initAttachments runs first because it may switch the item to feed type 3;
                    // for those items the title goes into the link item and the message stays
                    // empty.
                    feedItem.setMessage(submission.getTitle() != null && feedItem.getFeedType() != 3 ? submission.getTitle() : "");
                    // A null comment item makes initVotes write onto the feed item.
                    initVotes(feedItem, null, submission.getVote(), submission.getScore());
                    feedItem.setCommentInfo(initComments(submission));
                    feedItems.add(feedItem);
                } catch (RuntimeException e){
                    Log.e("Reddit Api", e + "");
                }
        }
    }

    /**
     * All avatars are fetched in one request before each item's attachments are downloaded through
     * BaseFeed.
     */
    private void initDetails(ArrayList<String> userIds, ArrayList<FeedItem> feedItems){
        initUserAvatars(userIds, feedItems);

        for(FeedItem feedItem : feedItems)
            downloadAttachments(feedItem);
    }

    /**
     * Refetches the submission by id synchronously and overwrites only vote state, score and
     * comment count; attachments and text stay as they were.
     */
    public void updateFeed(FeedItem feedItem){
        checkAuth();

        Submission submission = AuthenticationManager.get().getRedditClient().getSubmission(feedItem.getId());
        initVotes(feedItem, null, submission.getVote(), submission.getScore());
        feedItem.setCommentInfo(initComments(submission));
    }

    /**
     * The item's user stands for the subreddit: the user id holds the subreddit id and the name
     * holds the subreddit name. The domain becomes the screen name only for posts not hinted as
     * LINK.
     */
    private void initUserInfo(UserItem userItem, Submission submission, ArrayList<String> userIds) throws RuntimeException{
        userItem.setUserId(submission.getSubredditId());
        userItem.setName(submission.getSubredditName());
        String domain = submission.getDomain();
        if(domain != null && !domain.isEmpty() && submission.getPostHint() != Submission.PostHint.LINK)
            userItem.setScreenName(domain);
        userIds.add(userItem.getUserId());
    }

    /**
     * Fetches all listed ids in one get call, then matches each result to feed items by comparing
     * its full name with the user id, so the work grows with results times items. Items without a
     * match keep their default avatar state, and hasAvatar is false when the checked header image
     * string is empty.
     */
    private void initUserAvatars(List<String> userIds, ArrayList<FeedItem> feedItems){
        checkAuth();

        Listing<Thing> subreddits = AuthenticationManager.get().getRedditClient().get(userIds);
        Subreddit subreddit;
        for(int i = 0; i < subreddits.size(); i++){
            subreddit = new Subreddit(subreddits.get(i).getDataNode());
            for(FeedItem feedItem : feedItems){
                UserItem userItem = feedItem.getUserItem();
                if(subreddit.getFullName().equals(userItem.getUserId())) {
                    userItem.setAvatarUrl(checkString(subreddit.getHeaderImage()));
                    userItem.setHasAvatar(!userItem.getAvatarUrl().isEmpty());
                }
            }
        }
    }

    /**
     * Builds the link preview from the URL, decoded title and domain. If the caller's list is
     * still empty it also adds to it: the preview image when the submission has attachments,
     * otherwise the thumbnail with a 0x0 size, and then the link is marked small-image-only.
     */
    private LinkItem parseLink(Submission submission, ArrayList<AttachmentItem> attachmentItems){
        LinkItem linkItem = new LinkItem();

        linkItem.setLink(checkString(submission.getUrl()));
        linkItem.setName(decodeHtml(checkString(submission.getTitle())));
        linkItem.setCaption(checkString(submission.getDomain()));

        if(attachmentItems.isEmpty()) {
            if (submission.getAttachments() != null)
                attachmentItems.add(parseImage(submission.getAttachments()));
            else {
                linkItem.setSmallImageOnly(true);
                AttachmentItem attachmentItem = new AttachmentItem();
                attachmentItem.setImageUrl(checkString(submission.getThumbnail()));
                attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(0, 0));
                attachmentItems.add(attachmentItem);
            }
        }

        return linkItem;
    }

    /**
     * Returns the preview image, or null when there is no preview or the URL contains ".gif"; null
     * makes initAttachments fall through to the link preview. Example: a URL ending in ".gifv"
     * contains ".gif", so the result is null.
     */
    private AttachmentItem parseMedia(Submission submission){
        AttachmentItem attachmentItem = submission.getAttachments() != null ? parseImage(submission.getAttachments()) : null;
        String url = submission.getUrl();
        if(!checkString(url).isEmpty() && url.contains(".gif"))
            attachmentItem = null;

        return attachmentItem;
    }

    /**
     * URL and size are set only when the oEmbed URL is non-empty; otherwise the item keeps type 0
     * with no image.
     */
    private AttachmentItem parseImage(OEmbed media){
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(0);

        String url = media.getUrl();
        if(!checkString(url).isEmpty()) {
            attachmentItem.setImageUrl(decodeHtml(url));
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(media.getWidth(), media.getHeight()));
        }

        return attachmentItem;
    }

    /**
     * Takes URL and dimensions from the source image only when a source exists; the id is set
     * either way.
     */
    private AttachmentItem parseImage(Attachments thumbnails){
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(0);
        attachmentItem.setId(checkString(thumbnails.getId()));

        if(thumbnails.getSource() != null) {
            attachmentItem.setImageUrl(decodeHtml(checkString(thumbnails.getSource().getUrl())));
            attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(thumbnails.getSource().getWidth(), thumbnails.getSource().getHeight()));
        }

        return attachmentItem;
    }

    private AttachmentItem parseVideo(OEmbed media, Submission submission) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(1);
        attachmentItem.setContentType(3);
        attachmentItem.setTitle(checkString(media.getTitle()));
        attachmentItem.setId(checkString(submission.getAttachments().getId()));

        attachmentItem.setImageUrl(decodeHtml(checkString(submission.getAttachments().getSource().getUrl())));
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(submission.getAttachments().getSource().getWidth(), submission.getAttachments().getSource().getHeight()));

        String embed = decodeHtml(checkString(media.getHtml())).replaceFirst("width=\"\\d+\"", "width=\"100%\"").replaceFirst("height=\"\\d+\"", "height=\"100%\"").
                replaceFirst("src=\"//", "src=\"https://");
        attachmentItem.setEmbed(embed);
        attachmentItem.setVideoUrl(checkString(submission.getUrl()));

        return attachmentItem;
    }

    /**
     * The GIF URL goes into the video URL while the source still image becomes the preview; type 4
     * marks the item as playable GIF content.
     */
    private AttachmentItem parseGif(Attachments thumbnails, String gifUrl){
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setType(4);
        attachmentItem.setId(checkString(thumbnails.getId()));
        attachmentItem.setVideoUrl(gifUrl);
        attachmentItem.setImageUrl(decodeHtml(thumbnails.getSource().getUrl()));
        attachmentItem.setAttachmentSizeItem(new AttachmentSizeItem(thumbnails.getSource().getWidth(), thumbnails.getSource().getHeight()));

        return attachmentItem;
    }

    /**
     * Html.fromHtml with a flags argument exists from API 24 (N); older devices use the
     * single-argument form. Both unescape entities such as &amp; in URLs.
     */
    private String decodeHtml(String htmlString){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
            Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(htmlString).toString();
    }

    /**
     * Order of choice: with preview attachments, an image hint or any variant yields a GIF item
     * from the first variant, or a plain image when there is none; otherwise an oEmbed video
     * yields a GIF item or an embedded video, and an oEmbed photo yields an image. Afterwards, a
     * non-playable LINK post, or one with nothing found but a thumbnail, becomes a link item with
     * feed type 3, except imgur posts that parseMedia can show as an image.
     */
    private ArrayList<AttachmentItem> initAttachments(FeedItem feedItem, Submission submission){
        ArrayList<AttachmentItem> attachments = new ArrayList<>();
        OEmbed media = submission.getOEmbedMedia();
        boolean isPlayable = false;

        if(submission.getAttachments() != null) {
            if(submission.getPostHint() == Submission.PostHint.IMAGE || submission.getAttachments().getVariants().size() > 0){
                Attachments.Variant variant = null;
                if(submission.getAttachments().getVariants().size() > 0)
                    variant = (Attachments.Variant) submission.getAttachments().getVariants().get(0);
                if(variant != null) {
                    attachments.add(parseGif(submission.getAttachments(), variant.getUrl()));
                    isPlayable = true;
                }
                else
                    attachments.add(parseImage(submission.getAttachments()));
            }
            else if(media != null) {
                // oEmbed media types other than VIDEO and PHOTO add nothing here.
                if(media.getMediaType() == OEmbed.MediaType.VIDEO){
                    // A thumbnail URL ending in ".gif" makes the post a GIF item that uses that
                    // thumbnail as its video URL.
                    String mediaThumb = media.getThumbnail().getUrl().toString();
                    if(mediaThumb.endsWith(".gif"))
                        attachments.add(parseGif(submission.getAttachments(), mediaThumb));
                    else
                        attachments.add(parseVideo(media, submission));
                    isPlayable = true;
                }
                else if(media.getMediaType() == OEmbed.MediaType.PHOTO)
                    attachments.add(parseImage(media));
            }
        }

        // Example: a LINK post with a plain preview image already has that image in the list,
        // still becomes a link item because it isn't playable, and parseLink leaves the non-empty
        // list alone.
        if((submission.getPostHint() == Submission.PostHint.LINK && !isPlayable) || (attachments.isEmpty() && !checkString(submission.getThumbnail()).isEmpty())){
            // contains also matches subdomains such as i.imgur.com.
            if(submission.getDomain().contains("imgur.com")){
                AttachmentItem attachmentItem = parseMedia(submission);
                if(attachmentItem != null) {
                    attachments.add(attachmentItem);
                    // Returning early skips the link preview, so the feed type stays unchanged.
                    return attachments;
                }
            }
            feedItem.setLinkItem(parseLink(submission, attachments));
            feedItem.setFeedType(3);
        }

        return attachments;
    }

    /**
     * Does nothing unless both score and direction are known. The score becomes the like count,
     * UPVOTE sets liked, DOWNVOTE sets disliked and NO_VOTE leaves both unset. A non-null feedItem
     * takes the result; otherwise commentItem does and must not be null.
     */
    private void initVotes(FeedItem feedItem, CommentItem commentItem, VoteDirection voteDirection, Integer score){
        if(score != null && voteDirection != null) {
            LikeInfoItem likeInfoItem = new LikeInfoItem(score.intValue());
            DisLikeInfoItem disLikeInfoItem = new DisLikeInfoItem();

            likeInfoItem.setCanLike(true);
            if(voteDirection == VoteDirection.NO_VOTE)
                likeInfoItem.setHasLiked(false);
            else if(voteDirection == VoteDirection.UPVOTE)
                likeInfoItem.setHasLiked(true);
            else if(voteDirection == VoteDirection.DOWNVOTE)
                disLikeInfoItem.setHasDisLiked(true);

            if(feedItem != null) {
                feedItem.setLikeInfo(likeInfoItem);
                feedItem.setDisLikeInfo(disLikeInfoItem);
            }
            else{
                commentItem.setLikeInfoItem(likeInfoItem);
                commentItem.setDisLikeInfoItem(disLikeInfoItem);
            }
        }
    }

    /**
     * The comment count comes from the submission, and commenting is always allowed.
     */
    private CommentInfoItem initComments(Submission submission){
        CommentInfoItem commentInfoItem = new CommentInfoItem(submission.getCommentCount().intValue());
        commentInfoItem.setCanComment(true);

        return commentInfoItem;
    }

    /**
     * The next loadFeedComments call then fetches the submission's comment tree afresh.
     */
    public void initCommentsPageToken(){
        commentNode = null;
    }

    /**
     * The first call, or any call with isLoadNew, fetches the submission's comment tree; later
     * calls expand the stored tree with loadMoreComments and fully load each returned node. Either
     * way the whole tree is walked, so each call returns every comment loaded so far, not only the
     * new ones.
     */
    public ArrayList<CommentItem> loadFeedComments(String objectId, int count, boolean isLoadNew){
        checkAuth();

        ArrayList<CommentItem> commentItems = new ArrayList<>();
        if(commentNode != null && !isLoadNew){
            List<CommentNode> commentNodes = commentNode.loadMoreComments(AuthenticationManager.get().getRedditClient(), true);
            for(CommentNode node: commentNodes)
                node.loadFully(AuthenticationManager.get().getRedditClient());
        }
        else
            commentNode = AuthenticationManager.get().getRedditClient().getSubmission(objectId).getComments();

        if(commentNode != null){
            Iterable<CommentNode> iterable = commentNode.walkTree();
            for(CommentNode node : iterable)
                commentItems.add(parseComment(node.getComment(), node.getParent()));
        }

        return commentItems;
    }

    /**
     * A replier label such as u/ plus the parent's author is set only when the parent node has a
     * comment with a non-empty author. Comments with hidden scores get no like or dislike info.
     */
    private CommentItem parseComment(Comment comment, CommentNode parentNode){
        CommentItem commentItem = new CommentItem();
        commentItem.setId(checkString(comment.getFullName()));
        commentItem.setUserItem(new UserItem(checkString(comment.getAuthor())));
        commentItem.setDate(DateUtils.getDateName(CustomApplication.applicationContext, new DateTime(comment.getCreated())));
        if(parentNode != null && parentNode.getComment() != null && !checkString(parentNode.getComment().getAuthor()).isEmpty())
            commentItem.setReplier(RedditApi.START_USER_NAME + parentNode.getComment().getAuthor());
        commentItem.setMessage(checkString(comment.getBody()));
        if(!comment.isScoreHidden())
            initVotes(null, commentItem, comment.getVote(), comment.getScore());
        commentItem.setCommentInfoItem(new CommentInfoItem(true));
        return commentItem;
    }

    /**
     * Builds the item for a comment the user just posted. For a reply it sets the replier label
     * and raises the parent's reply count by one; a top-level comment instead allows further
     * comments. Either way the new comment shows as liked with a count of 1.
     */
    private CommentItem initPostedComment(Comment comment, CommentItem replyCommentItem){
        CommentItem commentItem = new CommentItem();
        CommentInfoItem commentInfoItem = new CommentInfoItem();
        if(replyCommentItem != null) {
            commentItem.setMessage(comment.getBody());
            commentItem.setReplier(RedditApi.START_USER_NAME + replyCommentItem.getUserItem().getName());
            replyCommentItem.setRepliesCount(replyCommentItem.getRepliesCount() + 1);
        }
        else {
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
     * Replies to the comment's id when replyCommentItem is given, otherwise to the submission's
     * full name. On success the status holds the new item and the insert position replyPos + 1;
     * network or API errors set success to false and leave the comment item unset. Runs
     * synchronously on the caller's thread.
     */
    public StatusItem postComment(FeedItem feedItem, CommentItem replyCommentItem, String message, int replyPos) {
        StatusItem statusItem = new StatusItem();
        try {
            String fullName = feedItem.getFullName();
            if (replyCommentItem != null)
                    fullName = replyCommentItem.getId();

            Comment comment = new AccountManager(AuthenticationManager.get().getRedditClient()).reply(fullName, message);
            CommentItem commentItem = initPostedComment(comment, replyCommentItem);
            statusItem.setCommentItem(commentItem);
            statusItem.setAddAfter(replyPos + 1);
        } catch (NetworkException | ApiException e) {
            statusItem.setSuccess(false);
        }
        return statusItem;
    }

    /**
     * Adds a new RedditAuth fragment, carrying the callback, to the activity's content container
     * through a committed transaction.
     */
    public void auth(FragmentManager fragmentManager, ISocialAction iSocialAction){
        RedditAuth auth = new RedditAuth();
        auth.setSocialAction(iSocialAction);
        if(!auth.isAdded())
            fragmentManager.beginTransaction().add(android.R.id.content, auth).commit();
    }

    /**
     * Revokes the access token on the IO scheduler and returns at once; doFinally clears the saved
     * Reddit token whether revocation succeeds or fails, and errors are only logged.
     */
    public void logout(){
        Completable.fromAction(()-> AuthenticationManager.get().getRedditClient().getOAuthHelper().revokeAccessToken(RedditAuth.getCredentials(CustomApplication.applicationContext))).
                subscribeOn(Schedulers.io()).
                doFinally(()-> SocialsPreferenceManager.getInstance().setRedditToken("")).
                subscribe(()-> {},
                e -> Log.e("Reddit API Logout", e.getMessage()));
    }
}
