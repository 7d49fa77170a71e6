/*
 * Shows one feed item full screen with its comments, a comment input and a toolbar for opening,
 * sharing, copying and bookmarking the item. onCreate puts the FeedItem from the arguments into
 * DetailedFeedViewModel. onCreateView builds a view holder chosen by the item's social type, and
 * onViewCreated subscribes to connectivity and snackbar streams and observes the view model's
 * LiveData. Network results come back through feedUpdated, commentsLoaded and commentSent, which
 * update the holder, the comment list owned by the view model and the adapter that wraps that
 * list. The instance is retained across re-creation, so view references are dropped in
 * onDestroyView while the view model and its disposables stay.
 */
package com.soldeno.feedster.ui.screens.detailed_news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.DividerItemDecoration;
import com.soldeno.feedster.JavaScriptInterface;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.NetworkState;
import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.soldeno.feedster.helpers.CommentsHelper;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.interfaces.FragmentVisibilityListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.custom.CustomFragment;
import com.soldeno.feedster.ui.dialogs.CommentDialog;
import com.soldeno.feedster.ui.dialogs.YouTubeCommentErrorDialog;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.comments.CommentsAdapter;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.FeedBaseViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.feedly.FeedlyViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.instagram.InstagramVideoViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.instagram.InstagramViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.reddit.RedditBaseViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.reddit.RedditVideoViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.twitter.TwitterVideoViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.twitter.TwitterViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.vk.VkBaseViewHolder;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.base.youtube.YoutubeViewHolder;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.MoreRecyclerView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.ui.views.feed_items.base.FeedlyCreator;
import com.soldeno.feedster.ui.views.feed_items.base.InstagramCreator;
import com.soldeno.feedster.ui.views.feed_items.base.RedditCreator;
import com.soldeno.feedster.ui.views.feed_items.base.TwitterCreator;
import com.soldeno.feedster.ui.views.feed_items.base.VkCreator;
import com.soldeno.feedster.ui.views.feed_items.base.YoutubeCreator;
import com.soldeno.feedster.utils.AnimationUtils;
import com.soldeno.feedster.utils.ClipboardUtils;
import com.soldeno.feedster.utils.KeyboardUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing IReply lets CommentsAdapter send reply taps to onReplyClick. Implementing
 * FragmentVisibilityListener lets the host start playback through onFragmentSelected and pause it
 * through onFragmentHidden.
 */
public class DetailedFeedFragment extends CustomFragment implements CommentFacebookActionPanelView.IReply,
        FragmentVisibilityListener {

    /**
     * Returned by getFragmentTagName, so the host can refer to this fragment by one fixed name.
     */
    public static final String TAG = "DetailedFeedFragment";

    /**
     * Argument key written by newInstance and read back unconditionally in onCreate.
     */
    public static final String FEED_ITEM = "FeedItem";

    /**
     * The item travels as a Parcelable in the arguments Bundle, so it survives re-creation.
     * onCreate depends on this argument being present, so instances have to be made here and not
     * with the bare constructor.
     */
    public static DetailedFeedFragment newInstance(FeedItem feedItem) {
        Bundle args = new Bundle();
        args.putParcelable(FEED_ITEM, feedItem);
        DetailedFeedFragment detailedFeedFragment = new DetailedFeedFragment();
        detailedFeedFragment.setArguments(args);
        return detailedFeedFragment;
    }

    public static final int BASE_TITLE_SIZE = 2;

    /**
     * Number of comments asked for on a plain refresh, and the size of the preview that
     * commentsLoaded keeps. Reloading after a post asks for three times as many, 18.
     */
    public static final int COMMENTS_PRELOAD_COUNT = 6;

    /**
     * Sentinel meaning "no position". The insert code treats it like 0, so both NONE and 0 insert
     * at the head of the list.
     */
    private final int NONE = -1;

    /**
     * Holds the FeedItem, the comment list, the loading states and the disposables. All of these
     * outlive the view.
     */
    private DetailedFeedViewModel detailedFeedViewModel;

    private LinearLayout llCommentsInput;
    /**
     * Wraps the comments RecyclerView and a "view more" footer whose count comes from
     * setMoreCount.
     */
    private MoreRecyclerView moreRecyclerComments;
    /**
     * Outer scroller. Its bottom padding reserves room for the input bar, and scrollViewTo moves
     * it.
     */
    private NestedScrollView scrollView;

    private EditText etCommentInput;

    /**
     * Kept only so initLikeMore can inflate the like-more icon later. It is cleared in
     * onDestroyView.
     */
    private LayoutInflater inflater;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RequestManager requestManager;

    /**
     * Built once per view in initLayoutForSocialType. The casts in feedUpdated and the init
     * methods expect the class that was chosen there for the item's social type.
     */
    private FeedBaseViewHolder viewHolder;

    /**
     * Created only when the social type is not 3, so it stays null in the FeedlyViewHolder case.
     * That is why every notify call checks it first.
     */
    private CommentsAdapter commentsAdapter;

    /**
     * Also created only when the social type is not 3. It is reversed, so adapter index 0 is drawn
     * at the bottom of the list.
     */
    private CustomLinearLayoutManager layoutManager;

    private AnimationUtils animationUtils;

    private FeedHelper feedHelper;
    private CommentsHelper commentsHelper;

    /**
     * Height of llContent after its first layout. scrollViewTo uses it as the offset of the
     * comments block.
     */
    private int contentHeight;
    /**
     * Set by onBackFromComments and read then cleared by the next commentsLoaded, so it affects
     * exactly one load.
     */
    private boolean isBackFromComments;

    /**
     * Both sizes are read once in onCreate and used in the pixel arithmetic of scrollViewTo.
     */
    private int marginHeight;
    private int inputCommentContainerHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so onCreate and this argument read run only
        // once. View fields must therefore be released by hand in onDestroyView.
        setRetainInstance(true);
        // Scoped to this fragment, so the retained instance keeps getting the same view model.
        detailedFeedViewModel = ViewModelProviders.of(this).get(DetailedFeedViewModel.class);
        FeedItem feedItem = getArguments().getParcelable(FEED_ITEM);
        // setValue, not postValue, so the item is available synchronously to the init methods that
        // onCreateView calls next.
        detailedFeedViewModel.getFeedItemData().setValue(feedItem);
        contentHeight = 0;
        isBackFromComments = false;
        marginHeight = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        inputCommentContainerHeight = getResources().getDimensionPixelSize(R.dimen.comments_input_container_height);
        animationUtils = new AnimationUtils();
        commentsHelper = new CommentsHelper();
        feedHelper = new FeedHelper();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_detailed_feed, container, false);
        this.inflater = inflater;
        // One Glide manager, built from the context, shared by the item holder and the comments
        // adapter.
        requestManager = Glide.with(getContext());
        // Must be assigned before initComments, because setBottomPaddingForCommentsInput pads this
        // view.
        scrollView = ret.findViewById(R.id.rootScrollView);
        // initComments has to run before initLayoutForSocialType, because the update*Feed methods
        // call moreRecyclerComments.setMoreCount.
        initComments(ret);
        initCommentsInput(ret);
        initLayoutForSocialType(ret);
        // Must run before initToolbar, which colours the swipeRefreshLayout spinner.
        initSwipeRefreshLayout(ret);
        initToolbar(ret);
        return ret;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Connectivity changes go to internetListener. The Disposable is stored in the view
        // model's CompositeDisposable rather than tied to the view.
        detailedFeedViewModel.getCompositeDisposable()
                .add(getBaseFunctions().subscribeOnInternetChanges(internetListener));
        // Snackbar offsets are followed only on API 21 and above. On older devices the padding and
        // input bar never move.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detailedFeedViewModel.getCompositeDisposable()
                    .add(getBaseFunctions().subscribeOnSnackbarTranslationChanges(snackbarTranslationConsumer));
        }
        // Observers are bound to getViewLifecycleOwner, so they stop when the view is destroyed
        // even though the fragment is retained.
        observeDetailedFeedViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pauses playback before the holder reference is dropped.
        onFragmentHidden();
        // Because the instance is retained, views must not be held across re-creation. Delayed
        // callbacks such as setRefreshingIndicator, scrollViewTo and the adapter notifies check
        // these fields for null.
        swipeRefreshLayout = null;
        inflater = null;
        viewHolder = null;
        scrollView = null;
        moreRecyclerComments = null;
        layoutManager = null;
        etCommentInput = null;
        commentsAdapter = null;
        llCommentsInput = null;
    }

    @Override
    public BaseViewModel getViewModel() {
        return detailedFeedViewModel;
    }

    @Override
    public void onFragmentSelected() {
        // Starts the socials manager first. When it finishes, the observer in
        // observeDetailedFeedViewModel fires updateDetailedFeedIfNecessary.
        detailedFeedViewModel.initSocialsManager();
        // Type 3 renders the item in the holder's WebView, but only while a view exists. Every
        // other type starts holder playback with initAndPlay(false).
        if (detailedFeedViewModel.getFeedItemData().getValue().getSocialType() == 3
                && getView() != null) {
            initFeedlyContent(((FeedlyViewHolder) viewHolder).getWebView(),
                    detailedFeedViewModel.getFeedItemData().getValue());
        } else {
            viewHolder.initAndPlay(false);
        }
    }

    @Override
    public void onFragmentHidden() {
        // Also called from onDestroyView and by the host when no view exists, hence the null
        // check.
        if (viewHolder != null) {
            viewHolder.pause();
        }
    }

    @Override
    public boolean isFragmentHidden() {
        // Hidden exactly when the base class does not report the fragment as selected.
        return !isFragmentSelected();
    }

    /*
        ===== Common =====
     */

    // Called from onCreateView(): inflates and initializes corresponding viewHolder for social type
    private void initLayoutForSocialType(View ret) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        CompositeDisposable compositeDisposable = detailedFeedViewModel.getCompositeDisposable();
        int socialType = feedItem.getSocialType();
        LinearLayout llContent = ret.findViewById(R.id.llContent);
        // Each case builds the holder class for one social type and calls the matching init
        // method, which casts to the type built here.
        switch (socialType) {
            case 0: {
                viewHolder = new YoutubeViewHolder(
                        new YoutubeCreator(getContext(), true), null, attachmentsClick, null,
                        subscribeClicked, likeClick, compositeDisposable);
                initYouTube(viewHolder);
                break;
            }

            case 5: {
                // For feed type 3 the creator is built with mode 1 and without the main attachment
                // click; any other feed type uses mode 0. The third creator argument is true when
                // the parent post's author name is non-empty.
                if (feedItem.getFeedType() != 3) {
                    viewHolder = new VkBaseViewHolder(new VkCreator(getContext(), 0,
                            !feedItem.getParentPostItem().getUserItem().getName().isEmpty(), true), null, attachmentsClick,
                            null, parentAttachmentsClick, likeClick, shareClick, compositeDisposable);
                } else {
                    viewHolder = new VkBaseViewHolder(new VkCreator(getContext(), 1,
                            !feedItem.getParentPostItem().getUserItem().getName().isEmpty(), true),
                            null, null, null, parentAttachmentsClick, likeClick, shareClick, compositeDisposable);
                }
                initVk(viewHolder);
                break;
            }

            case 2: {
                // A parent post is detected by its author name being non-empty. The video holder
                // is used only when there is no parent post and isVideoType is true.
                boolean hasRetweet = !feedItem.getParentPostItem().getUserItem().getName().isEmpty();
                if (!hasRetweet && isVideoType(feedItem)) {
                    // The video holders also receive the fragment itself as one of their
                    // arguments.
                    viewHolder = new TwitterVideoViewHolder(new TwitterCreator(getContext(), 2,
                            false, true), null, attachmentsClick, null,
                            likeClick, shareClick, this, compositeDisposable);
                } else {
                    viewHolder = new TwitterViewHolder(new TwitterCreator(getContext(), 0,
                            hasRetweet, true), null, attachmentsClick, null,
                            likeClick, shareClick, compositeDisposable);
                }
                initTwitter(viewHolder);
                break;
            }

            case 1: {
                // Instagram items also choose between a video holder and a plain holder using
                // isVideoType.
                if (isVideoType(feedItem)) {
                    viewHolder = new InstagramVideoViewHolder(
                            new InstagramCreator(getContext(), 2, true),
                            null, attachmentsClick, null,
                            likeClick, this, compositeDisposable);
                } else {
                    viewHolder = new InstagramViewHolder(
                            new InstagramCreator(getContext(), 0, true),
                            null, attachmentsClick, null, likeClick, compositeDisposable);
                }
                initInstagram(viewHolder);
                break;
            }

            case 4: {
                // Same feed-type-3 split as case 5: mode 1 with no attachment click. Otherwise the
                // choice between video and plain holder depends on isVideoType.
                if (feedItem.getFeedType() != 3) {
                    if (isVideoType(feedItem)) {
                        viewHolder = new RedditVideoViewHolder(new RedditCreator(getContext(),
                                2, true), null, attachmentsClick,
                                null, likeClick, this, compositeDisposable);
                    } else {
                        viewHolder = new RedditBaseViewHolder(new RedditCreator(getContext(), 0, true),
                                null, attachmentsClick, null, likeClick, compositeDisposable);
                    }
                } else {
                    viewHolder = new RedditBaseViewHolder(new RedditCreator(getContext(),
                            1, true), null, null, null, likeClick, compositeDisposable);
                }
                initReddit(viewHolder);
                break;
            }

            case 3: {
                // Built without click handlers; content is shown by its WebView through
                // initFeedlyContent.
                viewHolder = new FeedlyViewHolder(new FeedlyCreator(getContext(), true), null, null);
                initFeedly(viewHolder);
                break;
            }
        }

        // Index 0 puts the post above the other children of llContent.
        llContent.addView(viewHolder.itemView, 0);
        // One-shot listener: it removes itself on the first global layout, so contentHeight
        // records that first measured height and is not refreshed when the content grows later.
        llContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                contentHeight = llContent.getHeight();
            }
        });
    }

    // Checks if it's a video post or not based on social's media types
    private boolean isVideoType(FeedItem feedItem) {
        // A post counts as video only with exactly one attachment that isPlayableAttachment
        // accepts. Two videos, for example, return false.
        if (feedItem.getAttachments().size() == 1) {
            return AttachmentItem.isPlayableAttachment(feedItem.getAttachments().get(0));
        } else {
            return false;
        }
    }

    private void initYouTube(FeedBaseViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        YoutubeViewHolder youtubeViewHolder = (YoutubeViewHolder) viewHolder;
        // bindHolder gets position 0 and true, the same arguments used by every init method and by
        // onActivityResult.
        viewHolder.bindHolder(0, feedItem, true, requestManager);
        // The message is drawn with the user's text-size preference; an empty message hides the
        // view entirely.
        if (!feedItem.getMessage().isEmpty()) {
            youtubeViewHolder.getTvMessage().setText(feedItem.getMessage(),
                    PreferenceManager.getInstance().getTextSize(), false, true);
            youtubeViewHolder.getTvMessage().setVisibility(View.VISIBLE);
        } else {
            youtubeViewHolder.getTvMessage().setVisibility(View.GONE);
        }
        // updatePlayer is false because bindHolder has just set the player up.
        updateYouTubeFeed(youtubeViewHolder, false);
    }

    /**
     * Called with updatePlayer true only from feedUpdated, after a server refresh. It then
     * re-initialises the play view from the first attachment, or skips this when there are none.
     * Subscribe state, likes, dislikes and the comment count are refreshed every time.
     */
    private void updateYouTubeFeed(YoutubeViewHolder viewHolder, boolean updatePlayer) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        if (updatePlayer) {
            if (!feedItem.getAttachments().isEmpty()) {
                viewHolder.getPlayImageView().initVideo(
                        feedItem.getAttachments().get(0), requestManager,
                        0,
                        1,
                        1,
                        0,
                        true);
            }
        }
        viewHolder.getSubscribeButton().initIsSubscribed(feedItem.getSubscribeItem().isSubscribed());
        viewHolder.getActionPanelView().setLike(feedItem.getLikeInfo());
        viewHolder.getActionPanelView().setDisLike(feedItem.getDisLikeInfo());
        // The "view more" count is the server's total, not the number of rows shown, which is at
        // most six after a refresh.
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    private void initVk(FeedBaseViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        VkBaseViewHolder vkViewHolder = (VkBaseViewHolder) viewHolder;
        vkViewHolder.bindHolder(0, feedItem, true, requestManager);
        updateVkFeed(vkViewHolder);
    }

    // Updates like, share and comment counts of vk feed
    private void updateVkFeed(VkBaseViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        viewHolder.getActionPanelView().setLike(feedItem.getLikeInfo());
        // Runs after setLike so the like-more icon matches the updated like count.
        initLikeMore(feedItem);
        viewHolder.getActionPanelView().setShare(feedItem.getShareInfo());
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    private void initTwitter(FeedBaseViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        // The cast also covers the video holder built in case 2.
        TwitterViewHolder twitterViewHolder = (TwitterViewHolder) viewHolder;
        viewHolder.bindHolder(0, feedItem, true, requestManager);
        updateTwitterFeed(twitterViewHolder);
    }

    // Updates like, share and comment counts of tw feed
    private void updateTwitterFeed(TwitterViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        viewHolder.getActionPanelView().setLike(feedItem.getLikeInfo());
        viewHolder.getActionPanelView().setShare(feedItem.getShareInfo());
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    private void initReddit(FeedBaseViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        RedditBaseViewHolder redditViewHolder = (RedditBaseViewHolder) viewHolder;
        viewHolder.bindHolder(0, feedItem, true, requestManager);
        updateRedditFeed(redditViewHolder);
    }

    // Updates like, dislike and comment counts of reddit feed
    private void updateRedditFeed(RedditBaseViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        // This panel takes like and dislike information in one call.
        viewHolder.getActionPanelView().setLike(feedItem.getLikeInfo(), feedItem.getDisLikeInfo());
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    private void initFeedly(FeedBaseViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        FeedlyViewHolder feedlyViewHolder = (FeedlyViewHolder) viewHolder;
        viewHolder.bindHolder(0, feedItem, true, requestManager);
        // On the first creation the WebView is filled by onFragmentSelected instead. While
        // recreating, content is loaded here and the spinner shown until onPageFinished turns it
        // off.
        if (isFragmentRecreating()) {
            detailedFeedViewModel.getRefreshingIndicator().setValue(true);
            initFeedlyContent(feedlyViewHolder.getWebView(), feedItem);
        }
    }

    /**
     * Styles the page from the theme and preferences, enables JavaScript, exposes a
     * JavaScriptInterface built from the item as "JSInterface", and sends link taps to the
     * external browser. It then loads the assembled HTML.
     */
    private void initFeedlyContent(WebView webView, FeedItem feedItem) {
        webView.setBackgroundColor(ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColor));

        WebSettings webSettings = webView.getSettings();
        // Needed both for the scripts embedded in the page and for the JSInterface bridge.
        webSettings.setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JavaScriptInterface(feedItem, getBaseFunctions()), "JSInterface");

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating, so the rendered item stays on
                // screen and the URL opens in a browser instead.
                super.shouldOverrideUrlLoading(view, url);
                Utils.openInBrowser(getContext(), url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns off the spinner that initFeedly switched on while the page loaded.
                setRefreshingIndicator(false);
            }
        });

        // The feed's markup is cleaned of its scripts and handlers: only the page's own scripts
        // run beside JSInterface.
        String htmlData = "<html><head>" +
                "<script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script>" +
                "<meta content=\"initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" name=\"viewport\" />" +
                "        <style type=\"text/css\">" +
                "        *:not(a):not(input):not(textarea)" +
                "        {" +
                "            -webkit-user-select: none;" +
                "        }" +
                "        body {" +
                "            word-wrap: break-word;" +
                "            font-family: -apple-system, sans-serif;" +
                "            font-size: " + PreferenceManager.getInstance().getTextSize() + ";" +
                "            line-height: " + (PreferenceManager.getInstance().getTextSize() + 7) + "px;" +
                "            color: #" + Integer.toHexString(ThemeUtils.getColorFromTheme(getContext(), R.attr.feedMessageColor)).substring(2) + ";" +
                "            max-width: 100%!important;" +
                "            overflow-x: hidden;" +
                "            margin-top: 0px;" +
                "            margin-bottom: 0px;" +
                "            margin-left: 16px;" +
                "            margin-right: 16px;" +
                "        }" +
                "        img {" +
                "            max-width: 100vw;" +
                "            height: auto;" +
                "            margin-left: -16px;" +
                "            margin-right: -16px;" +
                "            padding: 0 auto;" +
                "        }" +
                "        audio, video, iframe {" +
                "            max-width: 100%;" +
                "            display: block;" +
                "            margin: 0 auto;" +
                "            border: none;" +
                "        }" +
                "        a {" +
                "            color: #" + Integer.toHexString(
                            ThemeUtils.getColorFromTheme(getContext(),
                            !PreferenceManager.getInstance().isReadMode() ? android.R.attr.textColorLink : R.attr.feedMessageColor)).substring(2) + ";" +
                "            text-decoration: " + (PreferenceManager.getInstance().isReadMode() ? "underline" : "none") + ";" +
                "            -webkit-tap-highlight-color: #" + Integer.toHexString(
                            ThemeUtils.getColorFromTheme(getContext(), android.R.attr.textColorHighlight)).substring(2) + "" +
                "        }" +
                "        q, blockquote {" +
                "            font-style: italic;" +
                "        }" +
                "        figure {" +
                "            margin-left: 0px; margin-right: 0px;" +
                "        }" +
                "        hr {" +
                "            display: none;" +
                "        }" +
                "        .centered {" +
                "            text-align: center;" +
                "            width: 100%;" +
                "        }" +
                "        </style></head><body>" +
                Jsoup.clean(feedItem.getMessage(), "", Whitelist.relaxed().addAttributes(":all", "class"),
                        new Document.OutputSettings().prettyPrint(false)) +
                "</body><script type=\"text/javascript\" src=\"file:///android_asset/base.js\"></script></html>";

        // Theme colours become CSS by taking the ARGB int as hex and dropping the first two
        // digits: 0xFF212121 gives ff212121, then 212121. Line height is the text size plus 7, so
        // 16 gives 23px. In read mode links use the message colour and are underlined; otherwise
        // they use the link colour without underline. Allowing class on all tags lets rules such
        // as .centered apply. With prettyPrint off, the cleaned markup keeps its whitespace.
        webView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
    }

    private void updateFeedly(FeedlyViewHolder viewHolder) {
        // Reloads the data already in the WebView; this is the type 3 path of feedUpdated.
        viewHolder.getWebView().reload();
    }

    private void initInstagram(FeedBaseViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        InstagramViewHolder instagramViewHolder = (InstagramViewHolder) viewHolder;
        viewHolder.bindHolder(0, feedItem, true, requestManager);
        updateInstagramFeed(instagramViewHolder);
    }

    // Updates like and comment counts of instagram feed
    private void updateInstagramFeed(InstagramViewHolder viewHolder) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        // This panel also receives the item id together with the like information.
        viewHolder.getActionPanelView().setLike(feedItem.getLikeInfo(), feedItem.getId());
        initLikeMore(feedItem);
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    // If post is liked, show like more icon next to action panel(vk, instagram)
    private void initLikeMore(FeedItem feedItem) {
        RelativeLayout rlActionPanel = viewHolder.itemView.findViewById(R.id.rlActionPanel);
        View ibLikeMore = rlActionPanel.findViewById(R.id.ibLikeMore);
        // The lookup for ibLikeMore prevents duplicates. A count going from 0 to 1 adds and
        // animates the icon, 1 to 2 changes nothing, and 1 to 0 animates it out and then removes
        // it.
        if (feedItem.getLikeInfo().getLikesCount() > 0 && ibLikeMore == null) { // liked, show ic_like more icon
            // The inflater stored in onCreateView is used, with the action panel as parent for
            // layout params but not attached, then added and scaled in.
            View view = inflater.inflate(R.layout.like_more_view, rlActionPanel, false);
            view.setOnClickListener(likesClick);
            rlActionPanel.addView(view);
            animationUtils.scaleShow(view, NONE, null);
        } else if (feedItem.getLikeInfo().getLikesCount() == 0 && ibLikeMore != null) { // not liked, but icon in place, remove it
            animationUtils.scaleHide(ibLikeMore, NONE, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted instead of done directly, so the view leaves the hierarchy
                    // after the animation callback returns.
                    rlActionPanel.post(() -> rlActionPanel.removeView(ibLikeMore));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public void setRefreshingIndicator(final boolean isRefreshing) {
        // Calls after onDestroyView are ignored.
        if (swipeRefreshLayout == null) return;

        // Posting lets the change take effect after the pending layout. The second null check
        // covers the view being destroyed between posting and running.
        swipeRefreshLayout.post(() -> {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });
    }

    /*
        ===== Init block =====
     */

    private void initSwipeRefreshLayout(View ret) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        swipeRefreshLayout = ret.findViewById(R.id.swipeRefreshLayout);
        // Only non-base themes get a custom spinner background.
        if (PreferenceManager.getInstance().getCurrentTheme() != ThemeUtils.THEME_BASE) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
                    ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColorLight));
        }
        // Type 3 disables pull-to-refresh, since its content comes from the WebView and not from
        // updateDetailedFeed.
        if (feedItem.getSocialType() != 3) {
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    private void checkBookmarkState(Toolbar toolbar) {
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_bookmark);
        // The lookup is asynchronous. The icon switches to the saved state only if a stored copy
        // is found, so it starts unsaved.
        getSavedTimeById(detailedFeedViewModel.getFeedItemData().getValue(), menuItem);
    }

    /**
     * The title names the action the next tap performs: delete when saved, save when not.
     */
    private void changeBookmarkState(MenuItem bookmarkItem, boolean state) {
        if (state) {
            bookmarkItem.setTitle(R.string.feed_delete_bookmark);
        } else {
            bookmarkItem.setTitle(R.string.feed_save_bookmark);
        }
        animateBookmark(bookmarkItem, state);
    }

    private void animateBookmark(MenuItem bookmarkItem, boolean state) {
        // Expects the bookmark icon to be a TransitionDrawable. Saving animates to the second
        // layer over 500 ms, and unsaving resets to the first layer at once.
        TransitionDrawable transitionDrawable = (TransitionDrawable) bookmarkItem.getIcon();
        if (state) {
            transitionDrawable.startTransition(500);
        } else {
            transitionDrawable.resetTransition();
        }
    }

    private void initToolbar(View ret) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        View toolbarElevation = ret.findViewById(R.id.toolbarElevation);
        Toolbar toolbar = ret.findViewById(R.id.toolbar);
        initToolbarElevation(toolbarElevation);
        final int toolbarBackgroundColor;
        final int toolbarTitleColor;
        int socialColor = SocialUtils.getSocialColor(feedItem.getSocialType(), getContext());
        // Theme colours are used when the theme is both dark and simplified, or when the
        // coloured-toolbar preference is off. Otherwise the toolbar takes the social network's
        // colour with white title text.
        if ((ThemeUtils.getBooleanFromTheme(getContext(), R.attr.dark) && ThemeUtils.getBooleanFromTheme(getContext(), R.attr.simplified)) ||
                !PreferenceManager.getInstance().isColorToolbar()) {
            toolbarBackgroundColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.colorPrimaryDetailed);
            toolbarTitleColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.toolbarTitleColor);
        } else {
            toolbarBackgroundColor = socialColor;
            toolbarTitleColor = Color.WHITE;
        }
        initToolbar(toolbar, toolbarTitleColor, R.string.detailed_feed_title_text, R.drawable.ic_back_white, toolbarBackgroundColor, backClick);
        initToolbarMenu(toolbar, feedItem, toolbarTitleColor);
        checkBookmarkState(toolbar);
        // The spinner uses the social colour whatever the toolbar colour is.
        swipeRefreshLayout.setColorSchemeColors(socialColor);
    }

    // Sets action listeners to toolbar
    private void initToolbarMenu(Toolbar toolbar, FeedItem feedItem, int titleColor) {
        toolbar.inflateMenu(R.menu.menu_detailed);
        // Menu icons are recoloured only when the toolbar is not coloured and the title colour is
        // not white, so they match the title.
        if (!PreferenceManager.getInstance().isColorToolbar() && titleColor != Color.WHITE) {
            ViewUtils.colorToolbarMenu(toolbar, titleColor);
        }

        // Open, share and bookmark are handled explicitly; any other item falls through to copying
        // the web link to the clipboard.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_open_web:
                    Utils.openInBrowser(getActivity(), feedItem.getWebLink());
                    return true;

                case R.id.action_share:
                    feedHelper.shareFeed(getActivity(), feedItem);
                    return true;

                case R.id.action_bookmark:
                    // The saved state is read from savedTime. The icon and title flip at once,
                    // before the save or delete finishes in the background.
                    boolean saved = feedItem.getSavedTime() != 0;
                    changeBookmarkState(item, !saved);
                    if (saved) {
                        deleteBookmark(feedItem);
                    } else {
                        saveBookmark(feedItem);
                    }
                    return true;
            }
            new ClipboardUtils().copyText(feedItem.getWebLink(), getString(R.string.media_link_copied));
            return true;
        });
    }

    private void initComments(View ret) {
        FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
        moreRecyclerComments = ret.findViewById(R.id.mrvComments);
        llCommentsInput = ret.findViewById(R.id.llCommentsInput);
        // With no item there is no comments setup, and the method returns before any comment views
        // are configured.
        if (feedItem == null) {
            return;
        }
        if (feedItem.getSocialType() != 3) {
            layoutManager = new CustomLinearLayoutManager(getContext());
            // Reversed so index 0 sits at the bottom next to the input. New comments inserted at 0
            // therefore appear at the bottom.
            layoutManager.setReverseLayout(true);
            moreRecyclerComments.getRecyclerView().setLayoutManager(layoutManager);
            moreRecyclerComments.getRecyclerView().addItemDecoration(
                    new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // Off so the outer NestedScrollView does all scrolling and the list lays out at full
            // height.
            moreRecyclerComments.getRecyclerView().setNestedScrollingEnabled(false);
            // The adapter is given the view model's own list, so insertions in commentsLoaded and
            // commentSent followed by notify calls keep the two in step.
            commentsAdapter = new CommentsAdapter(detailedFeedViewModel.getCommentItems().getValue(),
                    feedItem.getUserItem().getUserId(),
                    feedItem.getSocialType(),
                    this, onCommentAttachmentClick, commentClick, null, commentLikeClick,
                    detailedFeedViewModel.getCompositeDisposable(), requestManager);
            moreRecyclerComments.getRecyclerView().setAdapter(commentsAdapter);
            // Opens the full comments list, passing the last fully visible position as a starting
            // point.
            moreRecyclerComments.setViewMoreClickListener(v ->
                    getBaseFunctions().openCommentsList(true, feedItem,
                            layoutManager.findLastCompletelyVisibleItemPosition()));
            // The input bar and its padding appear only when the item allows commenting.
            if (feedItem.getCommentInfo().isCanComment()) {
                llCommentsInput.setVisibility(View.VISIBLE);
                setBottomPaddingForCommentsInput(scrollView);
            }
        }
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    /*
        Sets bottom padding for comments input(not overlaps with last comment)
     */
    private void setBottomPaddingForCommentsInput(View rootScrollView) {
        // Overwrites all four paddings: left, top and right become 0, and the bottom matches the
        // input bar height so the last comment is not hidden behind it.
        rootScrollView.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.comments_input_container_height));
    }

    private void initCommentsInput(View ret) {
        etCommentInput = ret.findViewById(R.id.etCommentInput);
        ImageButton ibSendComment = ret.findViewById(R.id.ibCommentSend);
        // The send button is the only trigger for sendComment in this class.
        ibSendComment.setOnClickListener(v -> sendComment());
    }

    @Override
    public void onReplyClick(int position) {
        // The view model, the tapped position and the input field are handed to CommentsHelper.
        commentsHelper.onReplyClick(detailedFeedViewModel, position, etCommentInput);
    }

    private void onCommentClick(int position) {
        CommentDialog dialog = new CommentDialog();
        CommentItem commentItem = detailedFeedViewModel.getCommentItems().getValue().get(position);
        // Delete is offered only when the comment reports it can be removed. Because the option
        // list varies, the tapped index is mapped through getTypeItems to an action constant.
        dialog.setAllowDeletion(commentItem.isCanRemove());
        dialog.setClickListener((dialog1, which) -> {
            int type = dialog.getTypeItems().get(which);
            switch (type) {
                case CommentDialog.DELETE:
                    deleteComment(commentItem.getId(), position);
                    break;

                case CommentDialog.COPY:
                    commentsHelper.copy(commentItem);
                    break;

                case CommentDialog.SHARE:
                    commentsHelper.share(getActivity(), commentItem);
                    break;
            }
        });
        dialog.show(getFragmentManager(), "CommentDialog");
    }

    /*
        Scrolls so that the comment at position ends up at the top of the screen when scrolling
        to the newest comment, otherwise at the bottom
     */
    private void scrollViewTo(final int position, boolean toTop) {
        // The 100 ms delay gives the RecyclerView time to lay out freshly inserted rows before
        // measuring. The null check covers a view destroyed during the wait.
        scrollView.postDelayed(() -> {
            if (scrollView == null) return;
            View lastChild = layoutManager.getChildAt(position);
            // If the child is not laid out its top counts as 0.
            int lastChildTop = lastChild != null ? lastChild.getTop() : 0;
            // Example: content 1200, view-more 100, child top 300 and input 150 give 1750, or 1734
            // after removing a margin of 16 when view-more is hidden. With a scroller 1000 tall,
            // the bottom-aligned target is 734.
            int scrollYForItemOnTop = contentHeight // layout with socials and message
                    + moreRecyclerComments.getViewMoreHeight()
                    + lastChildTop
                    + inputCommentContainerHeight; // padding for LinearLayout

            if (!moreRecyclerComments.isViewMoreVisible()) {
                scrollYForItemOnTop -= marginHeight; // reduce bottom padding for NestedScrollView
            }
            int scrollY;
            // Only the newest comment, position 0 with toTop, is placed at the top of the screen.
            // All other cases subtract the scroller height to put the row at the bottom.
            if (position != 0 || !toTop) {
                scrollY = scrollYForItemOnTop - scrollView.getHeight();
            } else {
                scrollY = scrollYForItemOnTop;
            }
            scrollView.smoothScrollTo(0, scrollY);
        }, 100);
    }

    private void updateDetailedFeed() {
        // Without a ready socials manager the spinner is stopped and nothing is requested. The
        // initialisation observer calls back here once the manager is ready.
        if (!detailedFeedViewModel.isSocialManagerInitialized()) {
            detailedFeedViewModel.getRefreshingIndicator().setValue(false);
            return;
        }
        updateFeed();
        if (detailedFeedViewModel.getFeedItemData().getValue().getSocialType() != 3) {
            // Comment loading state is cleared before the fresh six-comment refresh starts.
            detailedFeedViewModel.destroyCommentsLoadingInfo();
            refreshCommentsFeed();
        }
    }

    private void updateDetailedFeedIfNecessary() {
        // Type 3 content is never refreshed this way; it reloads through its WebView.
        if (detailedFeedViewModel.getFeedItemData().getValue().getSocialType() != 3) {
            updateDetailedFeed();
        }
    }

    public void onBackFromComments() {
        // The flag makes the next commentsLoaded replace the preview instead of inserting into it.
        isBackFromComments = true;
        updateDetailedFeedIfNecessary();
    }

    /*
        ===== Updating =====
                        */

    /*
        Updates viewHolder and updates counts of likes, comments or shares, depending on social type.
        Called only after update from server
     */
    public void feedUpdated(FeedItem feedItem) {
        // Every case casts viewHolder to the class that initLayoutForSocialType built for the same
        // social type.
        switch (feedItem.getSocialType()) {
            case 0:
                updateYouTubeFeed((YoutubeViewHolder) viewHolder, true);
                break;

            case 1:
                updateInstagramFeed((InstagramViewHolder) viewHolder);
                break;

            case 2:
                updateTwitterFeed((TwitterViewHolder) viewHolder);
                break;

            case 5:
                updateVkFeed((VkBaseViewHolder) viewHolder);
                break;

            case 3:
                updateFeedly((FeedlyViewHolder) viewHolder);
                break;

            case 4:
                updateRedditFeed((RedditBaseViewHolder) viewHolder);
                break;
        }
    }

    /*
        Adds comment to a list and updates adapter
     */
    public void commentsLoaded(List<CommentItem> commentItems, boolean refresh, int pos, boolean toTop) {
        // The flag is read and cleared first, so it influences only this one load even if the list
        // turns out empty.
        boolean backFromComments = isBackFromComments;
        isBackFromComments = false;
        // The replace branch runs for a non-empty result when coming back from the comments screen
        // or for a plain refresh: refresh true, pos NONE, toTop false, exactly what
        // refreshCommentsFeed passes.
        if (!commentItems.isEmpty() && (backFromComments || (refresh && pos == NONE && !toTop))) {
            detailedFeedViewModel.getCommentItems().getValue().clear();
            List<CommentItem> previewComments = commentItems;
            // Ten loaded comments, for example, keep only the first six.
            if (commentItems.size() > COMMENTS_PRELOAD_COUNT) {
                previewComments = commentItems.subList(0, COMMENTS_PRELOAD_COUNT);
            }
            detailedFeedViewModel.getCommentItems().getValue().addAll(previewComments);
            if (commentsAdapter != null) {
                commentsAdapter.notifyDataSetChanged();
            }
        } else {
            // Any other result is inserted, either after pos or at the head. Empty results land
            // here too, inserting nothing.
            if (pos != NONE && pos != 0) {
                FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
                // For social type 0, when a refresh answers a reply to a comment that already has
                // replies, the items are first passed through getYouTubeReply.
                if (feedItem.getSocialType() == 0 &&
                        refresh && detailedFeedViewModel.getReplyCommentPos().getValue() != null &&
                        detailedFeedViewModel.getCommentItems().getValue().get(detailedFeedViewModel.
                                getReplyCommentPos().getValue()).getRepliesCount() > 0) {
                    commentItems = commentsHelper.getYouTubeReply(commentItems, detailedFeedViewModel);
                }
                detailedFeedViewModel.getCommentItems().getValue().addAll(pos, commentItems);
            } else {
                detailedFeedViewModel.getCommentItems().getValue().addAll(0,
                        commentItems);
            }
            if (commentsAdapter != null) {
                // The notified start index matches where the rows were inserted, and the count
                // matches commentItems after any reply handling.
                commentsAdapter.notifyItemRangeInserted(
                        pos != NONE && pos != 0 ? pos : 0,
                        commentItems.size());
            }
            if (toTop) {
                FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
                // An anchored insert scrolls to the row above the anchor, aligned to the bottom. A
                // head insert adds the inserted count to the total, 41 plus 1 making 42, and
                // brings the newest row to the top.
                if (pos != NONE && pos != 0) {
                    scrollViewTo(pos - 1, false);
                } else {
                    feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + commentItems.size());
                    scrollViewTo(0, true);
                }
            }
        }
    }

    public void commentSent() {
        // Used when posting returned no comment item; the helper's posting info drives a reload
        // anchored at the posted comment.
        loadPostedComment(commentsHelper.getPostingCommentInfo(detailedFeedViewModel));
    }

    /*
        Adds recently loaded comment and it's position for pagination
     */
    public void commentSent(CommentItem commentItem, int pos) {
        // Clears any spinner left from posting before the row is inserted.
        setRefreshingIndicator(false);
        // Uses the same position rule as commentsLoaded. Only a head insert raises the item's
        // comment count, by one.
        if (pos != NONE && pos != 0) {
            detailedFeedViewModel.getCommentItems().getValue().add(pos, commentItem);
        } else {
            detailedFeedViewModel.getCommentItems().getValue().add(0, commentItem);
        }
        if (commentsAdapter != null) {
            commentsAdapter.notifyItemRangeInserted(
                    pos != NONE && pos != 0 ? pos : 0,
                    1);
        }
        if (pos != NONE && pos != 0) {
            scrollViewTo(pos - 1, false);
        } else {
            FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
            feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + 1);
            scrollViewTo(0, true);
        }
    }

    /*
    ===== Click and observe =====
                     */

    private void onBackProcessing() {
        // Clears comment loading state, hides the keyboard and tells the host the feed changed, so
        // it can reflect likes, comments or bookmarks made here.
        detailedFeedViewModel.destroyCommentsLoadingInfo();
        KeyboardUtils.hideKeyboard(getContext(), getView());
        getBaseFunctions().feedUpdated();
    }

    @Override
    public void onBackPressed() {
        onBackProcessing();
    }

    private void observeDetailedFeedViewModel() {
        // A false value hides the spinner only when neither the item update nor the comment load
        // is still LOADING. This way the first request to finish does not hide it while the other
        // runs.
        detailedFeedViewModel.getRefreshingIndicator().observe(getViewLifecycleOwner(), show -> {
            if (show) {
                setRefreshingIndicator(true);
            } else if (detailedFeedViewModel.getUpdateFeedLoadingState().getValue() != NetworkState.LOADING
                    && detailedFeedViewModel.getCommentsLoadingState().getValue() != NetworkState.LOADING) {
                setRefreshingIndicator(false);
            }
        });
        // Fires whenever the manager's initialised state changes, triggering the refresh that
        // updateDetailedFeed skipped earlier.
        detailedFeedViewModel.getSocialsManagerInitialized().observe(getViewLifecycleOwner(), o -> updateDetailedFeedIfNecessary());
    }

    /*
        ===== Network operations =====
                            */
    public void updateFeed() {
        // The refreshed item comes back through feedUpdated, which redraws counts for the current
        // social type.
        detailedFeedViewModel.getCompositeDisposable().add(detailedFeedViewModel.updateFeed()
                .subscribe(this::feedUpdated));
    }

    public void subscribe() {
        // A tap before the socials manager is ready does nothing.
        if (!detailedFeedViewModel.isSocialManagerInitialized()) return;
        detailedFeedViewModel.getCompositeDisposable().add(detailedFeedViewModel.subscribe()
                .subscribe(result -> {
                    if (result) {
                        // The item's subscribed flag flips only on success, as in Sources.
                        boolean subscribed = !detailedFeedViewModel.getFeedItemData().getValue().getSubscribeItem().isSubscribed();
                        detailedFeedViewModel.getFeedItemData().getValue().getSubscribeItem().setSubscribed(subscribed);
                        ((YoutubeViewHolder) viewHolder).getSubscribeButton().initIsSubscribed(subscribed);
                    }
                }));
    }

    public void like(LikeStatusItem likeStatusItem) {
        // The result is discarded; the visible state is updated by the click handler, not by this
        // response.
        detailedFeedViewModel.getCompositeDisposable().add(detailedFeedViewModel.like(likeStatusItem)
                .subscribe(result -> {
                }));
    }

    public void likeComment(int pos, LikeStatusItem likeStatusItem) {
        // Likewise the result of a comment like is discarded.
        detailedFeedViewModel.getCompositeDisposable().add(detailedFeedViewModel.likeComment(pos, likeStatusItem)
                .subscribe(result -> {
                }));
    }

    public void refreshCommentsFeed() {
        // Stored as the view model's dedicated comments disposable, separate from the
        // CompositeDisposable. Asks for six comments with no anchor, NONE and toTop false, which
        // selects the replace branch in commentsLoaded.
        detailedFeedViewModel.setDisposableComments(detailedFeedViewModel.refreshComments(
                true, COMMENTS_PRELOAD_COUNT, null, NONE, false)
                .subscribe(commentItems -> commentsLoaded(commentItems, true, NONE, false)));
    }

    public void getSavedTimeById(FeedItem feedItem, MenuItem menuItem) {
        detailedFeedViewModel.getCompositeDisposable()
                .add(detailedFeedViewModel.getSavedTimeById(feedItem)
                        .subscribe(feedItems -> {
                                    // A non-empty result means the item is already bookmarked.
                                    if (!feedItems.isEmpty()) {
                                        changeBookmarkState(menuItem, true);
                                    }
                                }
                        ));
    }

    public void saveBookmark(FeedItem feedItem) {
        detailedFeedViewModel.getCompositeDisposable()
                .add(detailedFeedViewModel.saveBookmark(feedItem)
                        .subscribe(result -> {
                            // false from saveBookmark is shown as "already saved".
                            if (result) {
                                getBaseFunctions().showMessage(getString(R.string.feed_bookmark_saved));
                            } else {
                                getBaseFunctions().showMessage(getString(R.string.feed_bookmark_already_saved));
                            }
                        }));
    }

    public void deleteBookmark(FeedItem feedItem) {
        detailedFeedViewModel.getCompositeDisposable()
                .add(detailedFeedViewModel.deleteBookmark(feedItem)
                        .subscribe(result -> {
                            // Only a successful deletion produces a message.
                            if (result) {
                                getBaseFunctions().showMessage(getString(R.string.feed_bookmark_deleted));
                            }
                        }));
    }

    public void loadPostedComment(CommentStatusItem commentStatusItem) {
        // Asks for 18 comments anchored at the posted comment and getAddAfter, with toTop true, so
        // commentsLoaded takes the insert branch and scrolls.
        detailedFeedViewModel.setDisposableComments(detailedFeedViewModel.refreshComments(true,
                COMMENTS_PRELOAD_COUNT * 3, commentStatusItem.getCommentItem(),
                commentStatusItem.getAddAfter(), true)
                .subscribe(commentItems -> commentsLoaded(commentItems, true,
                        commentStatusItem.getAddAfter(), true)));
    }

    public void sendComment() {
        Observable<CommentStatusItem> postingObservable = commentsHelper.sendComment(etCommentInput.getText().toString(), detailedFeedViewModel);
        // A null observable from the helper means nothing is posted and the input text is left as
        // is.
        if (postingObservable != null) {
            detailedFeedViewModel.getCompositeDisposable()
                    .add(postingObservable
                            .subscribe(commentStatusItem -> {
                                        // The input is cleared only on success. The result then
                                        // picks a reload when no comment item came back, or a
                                        // direct insert when one did.
                                        etCommentInput.setText("");
                                        if (commentStatusItem.getCommentItem() == null) {
                                            commentSent();
                                        } else {
                                            commentSent(commentStatusItem.getCommentItem(), commentStatusItem.getAddAfter());
                                        }
                                    },
                                    throwable -> {
                                        Log.e("Comment", "Comment posting error " + throwable);
                                        // Only an IOException whose message contains that exact
                                        // account-connection text shows the dialog; other errors
                                        // are only logged.
                                        if (throwable instanceof IOException
                                                && throwable.getMessage().contains("The callers YouTube account is not connected to Google+")) {
                                            YouTubeCommentErrorDialog.newInstance(
                                                    getResources().getString(R.string.comments_youtube_connect_to_google_mes))
                                                    .show(getFragmentManager(), "YouTubeDialogTag");
                                        }
                                    }));
        }
    }

    public void deleteComment(final String commentId, int pos) {
        detailedFeedViewModel.getCompositeDisposable()
                .add(detailedFeedViewModel.deleteComment(commentId)
                        .subscribe(result -> {
                            // The list may have changed while the request ran, so the index must
                            // still be in range and still hold the same id. If pos 3 now holds
                            // another comment, nothing is removed and the count stays.
                            if (pos < detailedFeedViewModel.getCommentItems().getValue().size()) {
                                if (detailedFeedViewModel.getCommentItems().getValue().get(pos).getId().equals(commentId)) {
                                    FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
                                    feedItem.getCommentInfo().setCommentsCount(
                                            feedItem.getCommentInfo().getCommentsCount() - 1);
                                    if (commentsAdapter != null) {
                                        commentsAdapter.removeData(pos);
                                    }
                                }
                            }
                        }, err -> {
                            Log.e("err", "" + err);
                            getBaseFunctions().showMessage(getString(R.string.comments_error_deleting));
                        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The media screen returns an edited attachment list under "MediaContent". The item's
        // attachments are replaced, the holder is rebound and playback restarts with
        // initAndPlay(true).
        if (requestCode == BaseActivity.MEDIA_PARAM && resultCode == Activity.RESULT_OK && detailedFeedViewModel != null) {
            ArrayList<AttachmentItem> rawAttachmentItems =
                    data.getParcelableArrayListExtra("MediaContent");
            FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
            if (feedItem != null) {
                feedItem.setAttachments(rawAttachmentItems);
                viewHolder.bindHolder(0, feedItem, true, requestManager);
                viewHolder.initAndPlay(true);
            }
        }
    }

    /*
        ===== Interface =====
                        */

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> updateDetailedFeed();

    /**
     * Subscribe taps from the holder go to subscribe, which ignores them until the socials manager
     * is ready.
     */
    private OnItemClickListener.Default subscribeClicked = (item, viewId) -> subscribe();

    private View.OnClickListener likesClick =
            view -> {
                FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
                getBaseFunctions().openLikesList(true, feedItem.getId(), feedItem.getUserItem().getUserId(),
                        feedItem.getSocialType());
            };

    private OnItemClickListener.Default shareClick =
            (item, viewId) -> {
                FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
                feedHelper.shareFeed(getActivity(), feedItem);
            };

    private IAttachmentsView attachmentsClick =
            (v, position, pos, needShare) -> {
                FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
                if (feedItem.getSocialType() != 0) {
                    viewHolder.pause();
                    getBaseFunctions().openAttachmentsActivity(v, feedItem.getAttachments(), pos,
                            feedItem.getSocialType(), needShare);
                } else {
                    getBaseFunctions().openYoutubeActivity(v, feedItem.getAttachments().get(0), needShare);
                }
            };

    private IAttachmentsView parentAttachmentsClick =
            (v, position, pos, needShare) -> {
                // Same as attachmentsClick but for the parent post's attachments and without
                // pausing playback.
                FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
                getBaseFunctions().openAttachmentsActivity(v, feedItem.getParentPostItem().getAttachments(), pos,
                        feedItem.getSocialType(), needShare);
            };

    private HolderClickObserver commentClick =
            new HolderClickObserver() {
                @Override
                public void onHolderClick(RecyclerView.ViewHolder holder) {
                    // The layout position is checked against the list size so a stale holder
                    // cannot open a dialog for a missing comment.
                    int pos = holder.getLayoutPosition();
                    if (pos >= 0 && pos < (detailedFeedViewModel.getCommentItems().getValue().size())) {
                        onCommentClick(pos);
                    }
                }

                @Override
                public boolean onHolderLongClick(RecyclerView.ViewHolder holder) {
                    // Long presses are not consumed.
                    return false;
                }
            };

    private OnItemClickListener.Transfer likeClick =
            (pos, view, data) -> {
                LikeStatusItem likeStatus = (LikeStatusItem) data;
                like(likeStatus);
                FeedItem feedItem = detailedFeedViewModel.getFeedItemData().getValue();
                // Only types 5 and 1 show the like-more icon, so only they re-run initLikeMore
                // using the item's current like count.
                switch (feedItem.getSocialType()) {
                    case 5:
                    case 1:
                        initLikeMore(feedItem);
                        break;
                }
            };

    private OnItemClickListener.Transfer commentLikeClick =
            (pos, view, data) -> {
                // Comment likes outside the list range are dropped.
                if (pos >= 0 && pos < (detailedFeedViewModel.getCommentItems().getValue().size())) {
                    likeComment(pos, (LikeStatusItem) data);
                }
            };

    private IAttachmentsView onCommentAttachmentClick =
            (v, position, pos, needShare) -> {
                // position is the comment index and pos the attachment index inside that comment.
                if (position >= 0 && position < detailedFeedViewModel.getCommentItems().getValue().size()) {
                    ArrayList<AttachmentItem> attachmentItems = detailedFeedViewModel.getCommentItems().getValue().get(position).getAttachmentItems();
                    getBaseFunctions().openAttachmentsActivity(v, attachmentItems, pos,
                            detailedFeedViewModel.getFeedItemData().getValue().getSocialType(), needShare);
                }
            };

    private View.OnClickListener backClick = view -> getBaseFunctions().backFragment();

    private final Consumer<Boolean> internetListener = online -> {
        // Coming online refreshes the item when the manager is ready, and resumes playback only
        // when the fragment is selected.
        if (online) {
            if (detailedFeedViewModel.isSocialManagerInitialized()) {
                updateDetailedFeed();
            }
            if (isFragmentSelected()) {
                viewHolder.initAndPlay(false);
            }
        } else if (getView() != null) { //network was down while fragment was displayed
            detailedFeedViewModel.getRefreshingIndicator().setValue(false);
            viewHolder.pause();
        }
    };

    private final Consumer<ViewTranslationInfo> snackbarTranslationConsumer = info -> {
        // The offset is subtracted from the bottom padding and added to the input bar's
        // translation. With an offset of -120, padding 150 becomes 270 and the bar moves from 0 to
        // -120; a later +120 restores both.
        float translation = getSnackbarOffset(info);
        int bottomScrollPadding = (int) (scrollView.getPaddingBottom() - translation);
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                scrollView.getPaddingRight(), bottomScrollPadding);
        translation += llCommentsInput.getTranslationY();
        llCommentsInput.setTranslationY(translation);
    };

    @Override
    public String getFragmentTagName() {
        // Returns TAG, the same fixed name declared at the top of the class.
        return TAG;
    }
}
