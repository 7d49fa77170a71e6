/*
 * Shows one feed item in full, with its comment list, a comment input, a toolbar and
 * pull-to-refresh. newInstance stores the item in the arguments, and onCreate reads it back.
 * onCreateView picks a view holder by the item's social type and fills it through the matching
 * init method. Data arrives through callbacks. onFragmentSelected starts SocialsManager.init,
 * which calls socialsInitialized, which runs a refresh. The results come back in feedUpdated,
 * commentsLoaded and commentSent, which change commentItems, the list that CommentsAdapter and
 * CommentsHelper also use. Social type 3 renders its body in a WebView and skips the comment and
 * refresh paths.
 */
package com.soldeno.feedster.fragments;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.DividerItemDecoration;
import com.soldeno.feedster.JavaScriptInterface;
import com.soldeno.feedster.R;
import com.soldeno.feedster.adapters.CommentsAdapter;
import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.soldeno.feedster.helpers.CommentsHelper;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.BookmarksManager;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsManager;
import com.soldeno.feedster.models.CustomFragment;
import com.soldeno.feedster.socials.ISocial;
import com.soldeno.feedster.socials.SocialsApi;
import com.soldeno.feedster.utils.AnimationUtils;
import com.soldeno.feedster.utils.ClipboardUtils;
import com.soldeno.feedster.utils.KeyboardUtils;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.view_holders.feed.FeedBaseViewHolder;
import com.soldeno.feedster.view_holders.feed.facebook.FacebookBaseViewHolder;
import com.soldeno.feedster.view_holders.feed.feedly.FeedlyViewHolder;
import com.soldeno.feedster.view_holders.feed.instagram.InstagramViewHolder;
import com.soldeno.feedster.view_holders.feed.reddit.RedditBaseViewHolder;
import com.soldeno.feedster.view_holders.feed.twitter.TwitterViewHolder;
import com.soldeno.feedster.view_holders.feed.vk.VkBaseViewHolder;
import com.soldeno.feedster.view_holders.feed.youtube.YoutubeViewHolder;
import com.soldeno.feedster.views.FacebookActionPanelView;
import com.soldeno.feedster.views.MoreRecyclerView;
import com.soldeno.feedster.views.YouTubeSubscribeButton;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.views.feed_items.FacebookCreator;
import com.soldeno.feedster.views.feed_items.FeedlyCreator;
import com.soldeno.feedster.views.feed_items.InstagramCreator;
import com.soldeno.feedster.views.feed_items.RedditCreator;
import com.soldeno.feedster.views.feed_items.TwitterCreator;
import com.soldeno.feedster.views.feed_items.VkCreator;
import com.soldeno.feedster.views.feed_items.YoutubeCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces of SocialsManager, the action panels, the subscribe button
 * and CommentsHelper, so every async result and every click in this screen comes back into this
 * one object and works on the shared fields below.
 */
@SuppressWarnings("WeakerAccess")
public class DetailedFeedFragment extends CustomFragment implements ISocial,
        SocialsApi.IDetailedFeed, YouTubeSubscribeButton.ISubscribe, SocialsApi.ISubscription,
        FacebookActionPanelView.ILike, SocialsApi.IComment.ICommentLoading,
        SocialsApi.IComment.ICommentSending, CommentsHelper.IHelper
{

    /**
     * The view fields from here to layoutManager belong to the current view hierarchy.
     * onCreateView sets them again and onDestroyView clears them, so a callback that may run later
     * must check them for null first.
     */
    private NestedScrollView scrollView;
    private MoreRecyclerView moreRecyclerComments;
    private EditText etCommentInput;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RequestManager requestManager;
    /**
     * Stays null until socialsInitialized delivers it, so each network path tests it before use.
     */
    private SocialsManager socialsManager;

    private LayoutInflater inflater;
    /**
     * Holds whichever concrete holder initLayoutForSocialType built. feedUpdated, subscribed and
     * onFragmentSelected cast it back by social type, so those casts rely on the same
     * type-to-holder mapping.
     */
    private FeedBaseViewHolder viewHolder;
    private FeedItem feedItem;
    private FeedHelper feedHelper;
    private CustomLinearLayoutManager layoutManager;

    /**
     * The same list instance is passed to CommentsAdapter and returned by getComments. This class
     * only clears it, adds to it or inserts into it, and never replaces it, so the adapter and the
     * helper keep seeing the current contents.
     */
    private ArrayList<CommentItem> commentItems;
    private CommentsAdapter commentsAdapter;
    private CommentsHelper commentsHelper;

    public static final int BASE_TITLE_SIZE = 2;
    public static final int COMMENTS_PRELOAD_COUNT = 6;
    public static final String FEED_ITEM = "FeedItem";
    public static final String TAG = "DetailedFeedFragment";
    private Disposable disposableInternet;
    /**
     * Pixel sizes and the measured height of the content block, read only by scrollViewTo to work
     * out a scroll target below the post.
     */
    private int marginHeight, inputCommentContainerHeight, contentHeight;
    private Handler handler;
    /**
     * Set by onBackFromComments and cleared by the next commentsLoaded that uses it, so that
     * reload replaces the list instead of inserting into it.
     */
    private boolean isBackFromComments;
    /**
     * Null means no reply target. CommentsHelper sets it through setReplyCommentPos, and
     * commentsLoaded reads it to handle YouTube replies.
     */
    private Integer replyCommentPos;
    /**
     * A sentinel for "no position": it is passed as the comment position in updateDetailedFeed,
     * compared against in the comment callbacks, and passed as the toolbar value in initToolbar.
     */
    private final int NONE = -1;
    private AnimationUtils animationUtils;

    /**
     * Packs the item as a Parcelable argument so the system can rebuild the fragment with it.
     * onCreate reads it back under the same FEED_ITEM key.
     */
    public static DetailedFeedFragment newInstance(FeedItem feedItem)
    {
        Bundle args = new Bundle();
        args.putParcelable(FEED_ITEM, feedItem);
        DetailedFeedFragment detFragment = new DetailedFeedFragment();
        detFragment.setArguments(args);
        return detFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance keeps feedItem, socialsManager, commentItems and the helpers across
        // configuration changes while the views are rebuilt. This is why onDestroyView releases
        // only view references.
        setRetainInstance(true);
        handler = new Handler();
        contentHeight = 0;
        isBackFromComments = false;

        // Read once here, because scrollViewTo needs them as plain ints in a delayed Runnable.
        marginHeight = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        inputCommentContainerHeight = getResources().getDimensionPixelSize(R.dimen.comments_input_container_height);

        feedItem = getArguments().getParcelable(FEED_ITEM);
        
        animationUtils = new AnimationUtils();
        commentsHelper = new CommentsHelper(this);
        feedHelper = new FeedHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The order of these steps matters. scrollView must be set before initComments, which pads
        // it. inflater, requestManager and moreRecyclerComments must be set before
        // initLayoutForSocialType, whose update methods use them. swipeRefreshLayout must be set
        // before initToolbar, which colours it.
        View view = inflater.inflate(R.layout.fragment_detailed_feed, container, false);

        this.inflater = inflater;
        requestManager = Glide.with(DetailedFeedFragment.this);

        scrollView = (NestedScrollView) view.findViewById(R.id.rootScrollView);
        moreRecyclerComments = (MoreRecyclerView) view.findViewById(R.id.mrvComments);
        initComments(moreRecyclerComments, (LinearLayout) view.findViewById(R.id.llCommentsInput));
        etCommentInput = (EditText) view.findViewById(R.id.etCommentInput);
        initCommentsInput(etCommentInput, (ImageButton) view.findViewById(R.id.ibCommentSend));
        initLayoutForSocialType(feedItem.getSocialType(), view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        initSwipeRefreshLayout(swipeRefreshLayout);
        initToolbar(view.findViewById(R.id.toolbarElevation), (Toolbar) view.findViewById(R.id.toolbar));

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the dispose in onStop, so connectivity changes are observed only while the
        // fragment is started.
        disposableInternet = getBaseFunctions().subscribeOnInternetChanges(internetListener);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Disposes the connectivity subscription and each request disposable kept by
        // socialsManager. Update, comment, subscribe, post and delete requests started here are
        // then disposed when the fragment stops.
        RxUtils.dispose(disposableInternet);
        if (socialsManager != null)
        {
            RxUtils.dispose(socialsManager.getDisposableUpdateFeed());
            RxUtils.dispose(socialsManager.getDisposableGetComments());
            RxUtils.dispose(socialsManager.getDisposableSubscribe());
            RxUtils.dispose(socialsManager.getDisposablePostComment());
            RxUtils.dispose(socialsManager.getDisposableDeleteComment());
        }
    }

    @Override
    public void onDestroyView()
    {
        // With a retained instance the fragment outlives its views. Dropping these references lets
        // the old hierarchy go, and the null checks in setRefreshingIndicator and scrollViewTo
        // rely on it.
        super.onDestroyView();
        swipeRefreshLayout = null;
        inflater = null;
        viewHolder = null;
        commentsAdapter = null;
        scrollView = null;
        moreRecyclerComments = null;
        layoutManager = null;
        etCommentInput = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (socialsManager != null)
        {
            // Clears the manager's comment-paging state for this social type. updateDetailedFeed
            // does the same before it asks for a fresh first page.
            socialsManager.destroyCommentsLoadingInfo(feedItem.getSocialType());
        }
    }

    /**
     * Creates the manager lazily the first time the fragment is selected. The spinner starts only
     * when the last known state is connected, and SocialsManager.init later calls
     * socialsInitialized, which does the loading. For type 3 the WebView content is loaded here,
     * but only once a view exists.
     */
    @Override
    public void onFragmentSelected()
    {
        if (socialsManager == null)
        {
            if (ConnectivityReceiver.IsLastStateConnected())
            {
                setRefreshingIndicator(true);
            }
            SocialsManager.init(DetailedFeedFragment.this);
        }
        if (feedItem.getSocialType() == 3 && getView() != null)
        {
            initFeedlyContent(((FeedlyViewHolder) viewHolder).getWebView());
        }
    }

    /**
     * Builds one holder per social type and fills it through that type's init method. For types 4,
     * 5 and 6, feed type 3 builds the creator with false as its second argument and no
     * attachmentsClick, and the init methods then fill the link view. Only the type 5 holder also
     * gets parentAttachmentsClick.
     */
    private void initLayoutForSocialType(int socialType, View view)
    {
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.llContent);
        switch (socialType)
        {
            case 0:
                viewHolder = new YoutubeViewHolder(new YoutubeCreator(getContext(), true), null, attachmentsClick, null, this);
                initYouTube(viewHolder);
                break;
            case 1:
                viewHolder = new InstagramViewHolder(new InstagramCreator(getContext(), true), null, attachmentsClick, null);
                initInstagram(viewHolder);
                break;
            case 2:
                // The creator's second argument is true only when the parent post carries a
                // non-empty user name. The same test decides whether initTwitter fills the parent
                // post view.
                viewHolder = new TwitterViewHolder(new TwitterCreator(getContext(), !(feedItem.getParentPostItem().getUserItem().getName().isEmpty()), true), null, attachmentsClick, null);
                initTwitter(viewHolder);
                break;
            case 3:
                viewHolder = new FeedlyViewHolder(new FeedlyCreator(getContext(), true), null, null);
                initFeedly(viewHolder);
                break;
            case 4:
                switch (feedItem.getFeedType())
                {
                    case 3:
                        viewHolder = new RedditBaseViewHolder(new RedditCreator(getContext(), false, true), null, null, null);
                        break;
                    default:
                        viewHolder = new RedditBaseViewHolder(new RedditCreator(getContext(), true, true), null, attachmentsClick, null);
                        break;
                }
                initReddit(viewHolder);
                break;
            case 5:
                switch (feedItem.getFeedType())
                {
                    case 3:
                        viewHolder = new VkBaseViewHolder(new VkCreator(getContext(), false, !(feedItem.getParentPostItem().getUserItem().getName().isEmpty()), true), null, null, null, parentAttachmentsClick);
                        break;
                    default:
                        viewHolder = new VkBaseViewHolder(new VkCreator(getContext(), true, !(feedItem.getParentPostItem().getUserItem().getName().isEmpty()), true), null, attachmentsClick, null, parentAttachmentsClick);
                        break;
                }
                initVk(viewHolder);
                break;
            case 6:
                switch (feedItem.getFeedType())
                {
                    case 3:
                        viewHolder = new FacebookBaseViewHolder(new FacebookCreator(getContext(), false, !(feedItem.getParentPostItem().getUserItem().getName().isEmpty()), true), null, null, null);
                        break;
                    default:
                        viewHolder = new FacebookBaseViewHolder(new FacebookCreator(getContext(), true, !(feedItem.getParentPostItem().getUserItem().getName().isEmpty()), true), null, attachmentsClick, null);
                        break;
                }
                initFacebook(viewHolder);
                break;
        }
        // Inserts the post at index 0, so it sits above the comment views already in llContent.
        llContent.addView(viewHolder.itemView, 0);
        // Records the content height once, on the first global layout. The listener removes itself
        // so later layouts don't change contentHeight, which scrollViewTo adds to every scroll
        // target.
        llContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        llContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        contentHeight = llContent.getHeight();
                    }
                });
    }

    /**
     * Shows the avatar URL when the user has one, and otherwise shows initials on the social
     * colour. A parent post is shown only when its user name is non-empty. Feed type 3 shows the
     * first attachment or null as a link preview. Other feed types show all attachments, with the
     * third addAttachments flag true only when there is neither a message nor a parent post.
     */
    private void initFacebook(FeedBaseViewHolder feedBaseViewHolder)
    {
        FacebookBaseViewHolder facebookBaseViewHolder  = (FacebookBaseViewHolder) feedBaseViewHolder;

        if (feedItem.getUserItem().isHasAvatar())
        {
            facebookBaseViewHolder.getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
        }
        else
        {
            facebookBaseViewHolder.getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
            facebookBaseViewHolder.getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), getContext()));
        }
        facebookBaseViewHolder.getTvName().setText(feedItem.getUserItem().getName());
        facebookBaseViewHolder.getTvDate().setText(feedItem.getDate());
        if (!feedItem.getMessage().isEmpty())
        {
            facebookBaseViewHolder.getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), false, false, true);
            facebookBaseViewHolder.getTvMessage().setVisibility(View.VISIBLE);
        }
        else
        {
            facebookBaseViewHolder.getTvMessage().setVisibility(View.GONE);
        }

        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty())
        {
            facebookBaseViewHolder.getParentPostView().setParentPost(feedItem.getParentPostItem(), feedItem.getSocialType(), false, false, true, requestManager);
        }

        switch (feedItem.getFeedType())
        {
            case 3:
                AttachmentItem item  = feedItem.getAttachments().size() > 0 ? feedItem.getAttachments().get(0) : null;
                facebookBaseViewHolder.getLinkView().setLink(item, feedItem.getLinkItem(), true, requestManager);
                facebookBaseViewHolder.getActionPanelView().setDividerVisibility(true);
                break;
            default:
                if (feedItem.getAttachments().size() > 0)
                {
                    facebookBaseViewHolder.getGlAttachments().addAttachments(feedItem.getAttachments(), false, feedItem.getMessage().isEmpty() && feedItem.getParentPostItem().getUserItem().getName().isEmpty(), 0, true, requestManager);
                    facebookBaseViewHolder.getGlAttachments().setVisibility(View.VISIBLE);
                }
                else
                {
                    facebookBaseViewHolder.getGlAttachments().setVisibility(View.GONE);
                }
                facebookBaseViewHolder.getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
                break;
        }

        facebookBaseViewHolder.getActionPanelView().setOnLikeListener(this);

        updateFacebookFeed(facebookBaseViewHolder);
    }

    /**
     * Refreshes only the counters that a later update can change, namely likes, shares and the
     * comment count. It is called from initFacebook and again from feedUpdated.
     */
    private void updateFacebookFeed(final FacebookBaseViewHolder facebookBaseViewHolder)
    {
        facebookBaseViewHolder.getActionPanelView().setLike(feedItem.getLikeInfo(), feedItem.getId(), feedItem.getSocialType());
        initLikeMore();
        facebookBaseViewHolder.getActionPanelView().setShare(feedItem.getShareInfo());
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    /**
     * Reads attachment 0 without checking, so this type needs at least one attachment, or get(0)
     * throws IndexOutOfBoundsException. The rest fills the header, the title and the message, then
     * falls through to updateYouTubeFeed with isUpdate false.
     */
    private void initYouTube(FeedBaseViewHolder feedBaseViewHolder)
    {
        YoutubeViewHolder youtubeViewHolder = (YoutubeViewHolder) feedBaseViewHolder;

        youtubeViewHolder.getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
        youtubeViewHolder.getTvName().setText(feedItem.getUserItem().getName());
        youtubeViewHolder.getTvDate().setText(feedItem.getDate());
        youtubeViewHolder.getPlayImageView().initVideo(feedItem.getAttachments().get(0), requestManager, 0,1, 1, 0, true);

        if (!feedItem.getTitle().isEmpty())
        {
            youtubeViewHolder.getTvTitle().setText(feedItem.getTitle());
            // The title is set 3 sp above the user's text size; a preference of 14 gives 17 sp.
            youtubeViewHolder.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceManager.getInstance().getTextSize() + 3);
            youtubeViewHolder.getTvTitle().setVisibility(View.VISIBLE);
        }
        else
        {
            youtubeViewHolder.getTvTitle().setVisibility(View.GONE);
        }
        if (!feedItem.getMessage().isEmpty())
        {
            youtubeViewHolder.getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), false, false, true);
            youtubeViewHolder.getTvMessage().setVisibility(View.VISIBLE);
        }
        else
        {
            youtubeViewHolder.getTvMessage().setVisibility(View.GONE);
        }
        updateYouTubeFeed(youtubeViewHolder, false);
    }

    /**
     * isUpdate is true only when called from feedUpdated. The video is then re-initialised only if
     * attachments survived the refresh, which avoids the unchecked get(0) of initYouTube. The
     * subscribe state, likes, dislikes and comment count are refreshed in every case.
     */
    private void updateYouTubeFeed(YoutubeViewHolder youtubeViewHolder, boolean isUpdate)
    {
        if (isUpdate && !feedItem.getAttachments().isEmpty())
        {
            youtubeViewHolder.getPlayImageView().initVideo(feedItem.getAttachments().get(0), requestManager, 0, 1, 1, 0, true);
        }
        youtubeViewHolder.getSubscribeButton().initIsSubscribed(feedItem.getSubscribeItem().isSubscribed());
        youtubeViewHolder.getActionPanelView().setLike(feedItem.getLikeInfo(), feedItem.getId());
        youtubeViewHolder.getActionPanelView().setDisLike(feedItem.getDisLikeInfo());
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    /**
     * Initials are shown only when the user has no avatar flag and the avatar URL is also empty;
     * otherwise setAvatar gets the URL.
     */
    private void initVk(FeedBaseViewHolder feedBaseViewHolder)
    {
        VkBaseViewHolder vkBaseViewHolder  = (VkBaseViewHolder) feedBaseViewHolder;

        if (!feedItem.getUserItem().isHasAvatar() && feedItem.getUserItem().getAvatarUrl().isEmpty())
        {
            vkBaseViewHolder.getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
            vkBaseViewHolder.getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), getContext()));
        }
        else
        {
            vkBaseViewHolder.getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
        }

        vkBaseViewHolder.getTvName().setText(feedItem.getUserItem().getName());
        vkBaseViewHolder.getTvDate().setText(feedItem.getDate());
        if (!feedItem.getMessage().isEmpty())
        {
            vkBaseViewHolder.getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), false, false, true);
            vkBaseViewHolder.getTvMessage().setVisibility(View.VISIBLE);
        }
        else
        {
            vkBaseViewHolder.getTvMessage().setVisibility(View.GONE);
        }

        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty())
        {
            vkBaseViewHolder.getParentPostView().setParentPost(feedItem.getParentPostItem(), feedItem.getSocialType(), false,false, true, 0, true, requestManager);
            // The parent post's divider shows when this post has no attachments or is a feed type
            // 3 link post.
            vkBaseViewHolder.getParentPostView().setDividerVisible(feedItem.getAttachments().isEmpty() || feedItem.getFeedType() == 3);
        }

        switch (feedItem.getFeedType())
        {
            case 3:
                AttachmentItem attachmentItem = null;
                if (feedItem.getAttachments().size() > 0)
                {
                    attachmentItem = feedItem.getAttachments().get(0);
                }
                vkBaseViewHolder.getLinkView().setLink(attachmentItem, feedItem.getLinkItem(), true, requestManager);
                // The action panel's divider shows when the parent post has a link or has no
                // attachments.
                vkBaseViewHolder.getActionPanelView().setDividerVisibility(!feedItem.getParentPostItem().getLinkItem().getLink().isEmpty() || feedItem.getParentPostItem().getAttachments().isEmpty());
                break;
            default:
                if (feedItem.getAttachments().size() > 0)
                {
                    vkBaseViewHolder.getGlAttachments().addAttachments(feedItem.getAttachments(), false, feedItem.getMessage().isEmpty(), 0, true, requestManager);
                    vkBaseViewHolder.getGlAttachments().setVisibility(View.VISIBLE);
                }
                else
                {
                    vkBaseViewHolder.getGlAttachments().setVisibility(View.GONE);
                }
                // Without a parent post the divider follows this post's attachments; with a parent
                // post it follows the same parent link and attachment rule as feed type 3.
                if(feedItem.getParentPostItem().getUserItem().getName().isEmpty())
                {
                    vkBaseViewHolder.getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
                }
                else
                {
                    vkBaseViewHolder.getActionPanelView().setDividerVisibility(!feedItem.getParentPostItem().getLinkItem().getLink().isEmpty() || feedItem.getParentPostItem().getAttachments().isEmpty());
                }
                break;
        }

        vkBaseViewHolder.getActionPanelView().setOnLikeListener(this);

        updateVkFeed(vkBaseViewHolder);
    }

    /**
     * Unlike the other types, VK's like panel also gets the owner's user id. It is called from
     * initVk and feedUpdated.
     */
    private void updateVkFeed(VkBaseViewHolder vkBaseViewHolder)
    {
        vkBaseViewHolder.getActionPanelView().setLike(feedItem.getLikeInfo(), feedItem.getId(), feedItem.getUserItem().getUserId());
        initLikeMore();
        vkBaseViewHolder.getActionPanelView().setShare(feedItem.getShareInfo());
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    private void initTwitter(FeedBaseViewHolder feedBaseViewHolder)
    {
        TwitterViewHolder twitterViewHolder = (TwitterViewHolder) feedBaseViewHolder;

        if (!feedItem.getUserItem().isHasAvatar() && feedItem.getUserItem().getAvatarUrl().isEmpty())
        {
            twitterViewHolder.getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
            twitterViewHolder.getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), getContext()));
        }
        else
        {
            twitterViewHolder.getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
        }

        twitterViewHolder.getTweetHeaderView().setName(feedItem.getUserItem().getName());
        twitterViewHolder.getTweetHeaderView().setScreenName(feedItem.getUserItem().getScreenName());
        twitterViewHolder.getTvDate().setText(feedItem.getDate());
        // Twitter tests shortMessage for null rather than emptiness. The same null test feeds the
        // third addAttachments flag below, which is true only with no message and no parent post.
        if (feedItem.getShortMessage() != null)
        {
            twitterViewHolder.getTvMessage().setText(feedItem.getShortMessage(), PreferenceManager.getInstance().getTextSize(), false, true, true);
            twitterViewHolder.getTvMessage().setVisibility(View.VISIBLE);
        }
        else
        {
            twitterViewHolder.getTvMessage().setVisibility(View.GONE);
        }

        if (!feedItem.getParentPostItem().getUserItem().getName().isEmpty())
        {
            twitterViewHolder.getParentPostView().setParentPost(feedItem.getParentPostItem(), feedItem.getSocialType(), false, true, true, requestManager);
        }

        if (feedItem.getAttachments().size() > 0)
        {
            twitterViewHolder.getGlAttachments().addAttachments(feedItem.getAttachments(), false, feedItem.getShortMessage() == null && feedItem.getParentPostItem().getUserItem().getName().isEmpty(), 0, true, requestManager);
            twitterViewHolder.getGlAttachments().setVisibility(View.VISIBLE);
        }
        else
        {
            twitterViewHolder.getGlAttachments().setVisibility(View.GONE);
        }
        twitterViewHolder.getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());

        updateTwitterFeed(twitterViewHolder);
    }

    /**
     * Refreshes likes, shares and the comment count after feedUpdated. Twitter's panel gets no
     * like listener here, so liked does nothing for this type.
     */
    private void updateTwitterFeed(TwitterViewHolder twitterViewHolder)
    {
        twitterViewHolder.getActionPanelView().setLike(feedItem.getLikeInfo(), feedItem.getId(), feedItem.getSocialType());
        twitterViewHolder.getActionPanelView().setShare(feedItem.getShareInfo());
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    private void initReddit(FeedBaseViewHolder feedBaseViewHolder)
    {
        RedditBaseViewHolder redditBaseViewHolder  = (RedditBaseViewHolder) feedBaseViewHolder;

        if (feedItem.getUserItem().isHasAvatar())
        {
            redditBaseViewHolder.getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
        }
        else
        {
            redditBaseViewHolder.getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
            redditBaseViewHolder.getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), getContext()));
        }
        // For example, name "android" with screen name "x" shows "r/android" and then " ⋅ x". An
        // empty screen name hides the second view.
        String name = "r/" + feedItem.getUserItem().getName();
        redditBaseViewHolder.getTvName().setText(name);
        if (!feedItem.getUserItem().getScreenName().isEmpty())
        {
            String screenUrl = " ⋅ " + feedItem.getUserItem().getScreenName();
            redditBaseViewHolder.getTvScreenUrl().setText(screenUrl);
            redditBaseViewHolder.getTvScreenUrl().setVisibility(View.VISIBLE);
        }
        else
        {
            redditBaseViewHolder.getTvScreenUrl().setVisibility(View.GONE);
        }

        redditBaseViewHolder.getTvDate().setText(feedItem.getDate());
        if (!feedItem.getMessage().isEmpty())
        {
            redditBaseViewHolder.getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), false, false, true);
            redditBaseViewHolder.getTvMessage().setVisibility(View.VISIBLE);
        }
        else
        {
            redditBaseViewHolder.getTvMessage().setVisibility(View.GONE);
        }

        switch (feedItem.getFeedType())
        {
            case 3:
                AttachmentItem attachmentItem  = feedItem.getAttachments().size() > 0 ? feedItem.getAttachments().get(0) : null;
                redditBaseViewHolder.getLinkView().setLink(attachmentItem, feedItem.getLinkItem(), true, requestManager);
                break;
            default:
                if (feedItem.getAttachments().size() > 0)
                {
                    redditBaseViewHolder.getGlAttachments().addAttachments(feedItem.getAttachments(), false, feedItem.getMessage().isEmpty(), 0, true, requestManager);
                    redditBaseViewHolder.getGlAttachments().setVisibility(View.VISIBLE);
                }
                else
                {
                    redditBaseViewHolder.getGlAttachments().setVisibility(View.GONE);
                }
                redditBaseViewHolder.getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());
                break;
        }

        updateRedditFeed(redditBaseViewHolder);
    }

    private void updateRedditFeed(RedditBaseViewHolder redditBaseViewHolder)
    {
        // Reddit's panel takes likes and dislikes together with the full name of the item rather
        // than its id.
        redditBaseViewHolder.getActionPanelView().setLike(feedItem.getLikeInfo(), feedItem.getDisLikeInfo(), feedItem.getFullName());
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    /**
     * Fills the header, a title 6 sp above the text size (14 becomes 20), and the panel's hot,
     * category and author values, with no divider. The WebView body is loaded here only when
     * isFragmentRecreating reports true; otherwise it waits for onFragmentSelected.
     */
    private void initFeedly(FeedBaseViewHolder feedBaseViewHolder)
    {
        FeedlyViewHolder feedlyViewHolder = (FeedlyViewHolder) feedBaseViewHolder;

        if (feedItem.getUserItem().isHasAvatar())
        {
            feedlyViewHolder.getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
        }
        else
        {
            feedlyViewHolder.getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
            feedlyViewHolder.getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), getContext()));
        }

        feedlyViewHolder.getTvName().setText(feedItem.getUserItem().getName());
        feedlyViewHolder.getTvDate().setText(feedItem.getDate());

        if (!feedItem.getTitle().isEmpty())
        {
            feedlyViewHolder.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceManager.getInstance().getTextSize() + 6);
            feedlyViewHolder.getTvTitle().setText(feedItem.getTitle());
            feedlyViewHolder.getTvTitle().setVisibility(View.VISIBLE);
        }
        else
        {
            feedlyViewHolder.getTvTitle().setVisibility(View.GONE);
        }

        feedlyViewHolder.getActionPanelView().setHot(feedItem.getLikeInfo());
        feedlyViewHolder.getActionPanelView().setCategory(feedItem.getFullName());
        feedlyViewHolder.getActionPanelView().setAuthor(feedItem.getUserItem().getScreenName());
        feedlyViewHolder.getActionPanelView().setDividerVisibility(false);

        if (isFragmentRecreating())
        {
            setRefreshingIndicator(true);
            initFeedlyContent(feedlyViewHolder.getWebView());
        }
    }

    /**
     * JavaScript is enabled so that the page scripts and JSInterface can run. Every link the page
     * tries to open goes to the external browser, and returning true keeps the WebView on the
     * item. onPageFinished stops the spinner that initFeedly or onFragmentSelected started. The
     * page's CSS takes the text size, a line height of size plus 7 px (14 gives 21px) and theme
     * colours. Each colour drops its first two hex digits with substring(2), so 0xFF212121 becomes
     * "ff212121" and then "212121". Read mode changes the link colour and turns the underline on.
     * base.js is placed after the body so it runs after the body is parsed.
     */
    private void initFeedlyContent(WebView webView)
    {
        webView.setBackgroundColor(ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColor));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(feedItem, getBaseFunctions()), "JSInterface");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                super.shouldOverrideUrlLoading(view, url);
                Utils.openInBrowser(getContext(), url);
                return true;
            }

            public void onPageFinished(WebView wv, String url)
            {
                super.onPageFinished(wv, url);
                setRefreshingIndicator(false);
            }
        });
        // The feed's markup is cleaned of its scripts and handlers: only the page's own scripts
        // run beside JSInterface.
        String junkyText = "<html><head>" +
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
                "            font-size: "+PreferenceManager.getInstance().getTextSize()+";" +
                "            line-height: "+(PreferenceManager.getInstance().getTextSize()+7)+"px;" +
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
                "            color: #" + Integer.toHexString(ThemeUtils.getColorFromTheme(getContext(), !PreferenceManager.getInstance().isReadMode() ?  android.R.attr.textColorLink : R.attr.feedMessageColor)).substring(2) + ";" +
                "            text-decoration: " + (PreferenceManager.getInstance().isReadMode()? "underline" : "none") + ";" +
                "            -webkit-tap-highlight-color: #" + Integer.toHexString(ThemeUtils.getColorFromTheme(getContext(), android.R.attr.textColorHighlight)).substring(2) +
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
                "        </style></head>" +
                "<body>" + Jsoup.clean(feedItem.getMessage(), "", Whitelist.relaxed().addAttributes(":all", "class"),
                        new Document.OutputSettings().prettyPrint(false)) + "</body>" +
                "<script type=\"text/javascript\" src=\"file:///android_asset/base.js\"></script>" +
                "</html>";
        // The HTML is passed as a string with an empty base URL and UTF-8 encoding, so no network
        // page load happens for the body itself.
        webView.loadDataWithBaseURL("", junkyText, "text/html", "UTF-8", "");
    }

    /**
     * Feedly has no counters to refresh, so feedUpdated only reloads the WebView's current
     * content.
     */
    private void updateFeedly(FeedlyViewHolder feedlyViewHolder)
    {
        feedlyViewHolder.getWebView().reload();
    }

    /**
     * Fills the avatar or the initials on the same rule as VK and Twitter, then the message and
     * the attachments. It registers the like listener and runs updateInstagramFeed once for the
     * counters.
     */
    private void initInstagram(FeedBaseViewHolder feedBaseViewHolder)
    {
        InstagramViewHolder instagramViewHolder = (InstagramViewHolder) feedBaseViewHolder;

        if (!feedItem.getUserItem().isHasAvatar() && feedItem.getUserItem().getAvatarUrl().isEmpty())
        {
            instagramViewHolder.getAvatarView().setInitials(SocialUtils.getNameInitials(feedItem.getUserItem().getName()), requestManager);
            instagramViewHolder.getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(feedItem.getSocialType(), getContext()));
        }
        else
        {
            instagramViewHolder.getAvatarView().setAvatar(feedItem.getUserItem().getAvatarUrl(), requestManager);
        }

        instagramViewHolder.getTvName().setText(feedItem.getUserItem().getName());
        instagramViewHolder.getTvDate().setText(feedItem.getDate());
        if (!feedItem.getMessage().isEmpty())
        {
            instagramViewHolder.getTvMessage().setText(feedItem.getMessage(), PreferenceManager.getInstance().getTextSize(), false, false, true);
            instagramViewHolder.getTvMessage().setVisibility(View.VISIBLE);
        }
        else
        {
            instagramViewHolder.getTvMessage().setVisibility(View.GONE);
        }


        if (feedItem.getAttachments().size() > 0)
        {
            instagramViewHolder.getGlAttachments().addAttachments(feedItem.getAttachments(), false, feedItem.getMessage().isEmpty(), 0, true, requestManager);
            instagramViewHolder.getGlAttachments().setVisibility(View.VISIBLE);
        }
        else
        {
            instagramViewHolder.getGlAttachments().setVisibility(View.GONE);
        }
        instagramViewHolder.getActionPanelView().setDividerVisibility(feedItem.getAttachments().isEmpty());

        instagramViewHolder.getActionPanelView().setOnLikeListener(this);

        updateInstagramFeed(instagramViewHolder);
    }

    private void updateInstagramFeed(InstagramViewHolder instagramViewHolder)
    {
        instagramViewHolder.getActionPanelView().setLike(feedItem.getLikeInfo(), feedItem.getId());
        initLikeMore();
        moreRecyclerComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
    }

    /**
     * Keeps a "like more" button in step with the like count. The button is inflated, wired to
     * likesClick and shown with a scale animation only when the count is above zero and no button
     * exists. It is animated out and removed only when the count is zero and a button exists.
     * Other cases change nothing, so repeated calls never add a second button.
     */
    private void initLikeMore()
    {
        final RelativeLayout rlActionPanel = (RelativeLayout) viewHolder.itemView.findViewById(R.id.rlActionPanel);
        final View ibLikeMore = rlActionPanel.findViewById(R.id.ibLikeMore);

        if (feedItem.getLikeInfo().getLikesCount() > 0 && ibLikeMore == null)
        {
            final View ibLMore = inflater.inflate(R.layout.like_more_view, rlActionPanel, false);
            ibLMore.setOnClickListener(likesClick);
            rlActionPanel.addView(ibLMore);
            animationUtils.scaleShow(ibLMore, -1, null);
        }
        else if (feedItem.getLikeInfo().getLikesCount() == 0 && ibLikeMore != null)
        {
            animationUtils.scaleHide(ibLikeMore, -1, new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The removal is posted rather than done inside the animation callback, so the
                    // parent isn't changed while it is dispatching the animation end.
                    rlActionPanel.post(() -> rlActionPanel.removeView(ibLikeMore));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Posting applies the change on the layout's message queue. The inner null check covers the
     * gap in which onDestroyView can clear the field before the Runnable runs.
     */
    @Override
    public void setRefreshingIndicator(final boolean isRefresh)
    {
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.post(() ->
            {
                if (swipeRefreshLayout != null)
                {
                    swipeRefreshLayout.setRefreshing(isRefresh);
                }
            });
        }
    }

    /**
     * Theme 0 keeps the default progress background; other themes take the light card colour. Type
     * 3 disables pull-to-refresh because its content is loaded into the WebView rather than
     * through updateDetailedFeed.
     */
    private void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout)
    {
        if(PreferenceManager.getInstance().getCurrentTheme() != 0)
        {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ThemeUtils.getColorFromTheme(getContext(), R.attr.cardColorLight));
        }

        switch (feedItem.getSocialType())
        {
            case 3:
                swipeRefreshLayout.setEnabled(false);
                break;
            default:
                swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
                break;
        }
    }

    /**
     * Looks up the saved time asynchronously and switches the icon to its saved state on the main
     * thread when the returned id is non-empty. An empty id leaves the unsaved look from the menu.
     */
    private void checkBookmarkState(Toolbar toolbar)
    {
        final MenuItem bookmarkItem = toolbar.getMenu().findItem(R.id.action_bookmark);
        BookmarksManager.INSTANCE.getSavedTimeById(feedItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id ->
                {
                    if (!id.isEmpty())
                    {
                        changeBookmarkState(bookmarkItem, true);
                    }
                });
    }

    private void changeBookmarkState(MenuItem menuItem, boolean isSaved)
    {
        if (isSaved)
        {
            menuItem.setTitle(R.string.feed_delete_bookmark);
        }
        else
        {
            menuItem.setTitle(R.string.feed_save_bookmark);
        }
        animateBookmark(menuItem, isSaved);
    }

    private void animateBookmark(MenuItem menuItem, boolean isSaved)
    {
        // The menu icon must be a TransitionDrawable, or this cast throws. startTransition(500)
        // fades to the second layer over 500 ms, and resetTransition jumps back to the first.
        TransitionDrawable bookmarkDrawable = (TransitionDrawable) menuItem.getIcon();
        if (isSaved)
        {
            bookmarkDrawable.startTransition(500);
        }
        else
        {
            bookmarkDrawable.resetTransition();
        }
    }

    /**
     * Colours the toolbar and the refresh spinner with the social colour and inflates the detail
     * menu. It wires the bookmark, share, open-in-browser and copy-link actions, then checks
     * whether the item is already bookmarked.
     */
    private void initToolbar(View toolbarElevation, Toolbar toolbar)
    {
        initToolbarElevation(toolbarElevation);

        int backgroundColor = SocialUtils.getSocialColor(feedItem.getSocialType(), getContext());

        initToolbar(
                toolbar, NONE, R.string.detailed_feed_title_text,
                R.drawable.ic_back_white, backgroundColor, backClick);

        toolbar.inflateMenu(R.menu.menu_detailed);
        toolbar.setOnMenuItemClickListener(item ->
        {
            switch (item.getItemId())
            {
                case R.id.action_bookmark:
                    // A saved time of 0 means the item isn't bookmarked. The icon and title flip
                    // first, and then the helper saves or deletes with the item's current state.
                    boolean isDelete = feedItem.getSavedTime() != 0;
                    changeBookmarkState(item, !isDelete);
                    if (isDelete)
                    {
                        feedHelper.deleteBookmark(feedItem, getBaseFunctions());
                    }
                    else
                    {
                        feedHelper.saveBookmark(feedItem, getBaseFunctions());
                    }
                    break;
                case R.id.action_share:
                    new FeedHelper().shareFeed(getActivity(), feedItem);
                    break;
                case R.id.action_open_web:
                    Utils.openInBrowser(getActivity(), feedItem.getWebLink());
                    break;
                // Any menu id not matched above copies the web link to the clipboard.
                default:
                    new ClipboardUtils().copyText(feedItem.getWebLink(), getString(R.string.media_link_copied));
                    break;
            }
            return true;
        });
        checkBookmarkState(toolbar);

        swipeRefreshLayout.setColorSchemeColors(backgroundColor);
    }

    /**
     * Comments are set up only for types other than 3. The list is created only if it is still
     * null, so a retained instance reuses the comments it already holds. A reversed layout places
     * index 0 at the bottom, which is why new top-level comments are inserted at position 0. The
     * comment count is set for every type, including 3.
     */
    private void initComments(MoreRecyclerView mrvComments, LinearLayout llCommentsInput)
    {
        if (feedItem != null)
        {
            if (feedItem.getSocialType() != 3)
            {
                if (commentItems == null)
                {
                    commentItems = new ArrayList<>();
                }

                layoutManager = new CustomLinearLayoutManager(getContext());
                layoutManager.setReverseLayout(true);
                mrvComments.getRecyclerView().setLayoutManager(layoutManager);
                // With nested scrolling off, the list moves together with the surrounding
                // NestedScrollView instead of scrolling on its own.
                mrvComments.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                mrvComments.getRecyclerView().setNestedScrollingEnabled(false);

                commentsAdapter = new CommentsAdapter(commentItems, feedItem.getUserItem().getUserId(), feedItem.getSocialType(), commentsHelper, commentsHelper,commentsHelper, null, requestManager);
                mrvComments.getRecyclerView().setAdapter(commentsAdapter);
                // "View more" opens the full comment list at the last fully visible position, read
                // from layoutManager at click time.
                mrvComments.setViewMoreClickListener(view ->
                        getBaseFunctions().openCommentsList(true, feedItem, layoutManager.findLastCompletelyVisibleItemPosition()));
                // The input bar and its matching bottom padding appear only when the item allows
                // commenting. The padding stops the bar from covering the end of the scroll
                // content.
                if (feedItem.getCommentInfo().isCanComment())
                {
                    llCommentsInput.setVisibility(View.VISIBLE);
                    setBottomPaddingForCommentsInput(scrollView);
                }
            }
            mrvComments.setMoreCount(feedItem.getCommentInfo().getCommentsCount());
        }
    }

    private void setBottomPaddingForCommentsInput(View view)
    {
        view.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.comments_input_container_height));
    }

    private void initCommentsInput(EditText etCommentInput, ImageButton ibSend)
    {
        // The lambda reads socialsManager when it is clicked, not when it is built, so it sees the
        // manager set later by socialsInitialized.
        ibSend.setOnClickListener(view -> commentsHelper.sendComment(etCommentInput, feedItem, commentItems, socialsManager, handler, this));
    }

    /**
     * Runs 100 ms after being posted and checks scrollView again, because the view may have been
     * destroyed meanwhile. The target adds the content height, the view-more height, the child's
     * top and the input height. A hidden view-more subtracts the margin, and every case except the
     * newest comment subtracts the viewport height. For example, 800 + 48 + 120 + 56 = 1024, and
     * with a 600 px viewport the scroll goes to 424. If the child at that index isn't attached,
     * its top counts as 0.
     */
    private void scrollViewTo(int position, boolean isFirstItem)
    {
        scrollView.postDelayed(() ->
        {
            if (scrollView != null)
            {
                int y = 0;
                if (layoutManager.getChildAt(position) != null)
                {
                    y = layoutManager.getChildAt(position).getTop();
                }
                int scrollPos = (contentHeight + moreRecyclerComments.getViewMoreHeight() + y + inputCommentContainerHeight);
                if (!moreRecyclerComments.isViewMoreVisible())
                {
                    scrollPos -= marginHeight;
                }
                if (position != 0 || !isFirstItem)
                {
                    scrollPos -= scrollView.getHeight();
                }
                scrollView.smoothScrollTo(0, scrollPos);
            }
        }, 100);

    }

    // API section

    private void updateDetailedFeed()
    {
        if (ConnectivityReceiver.IsLastStateConnected() && socialsManager != null)
        {
            if (!swipeRefreshLayout.isRefreshing())
            {
                setRefreshingIndicator(true);
            }
            socialsManager.updateFeedForSocialAsync(feedItem, DetailedFeedFragment.this);
            if (feedItem.getSocialType() != 3)
            {
                socialsManager.destroyCommentsLoadingInfo(feedItem.getSocialType());
                socialsManager.getCommentsListAsync(feedItem, true, 6, this, null, NONE, false);
            }
        }
        else
        {
            setRefreshingIndicator(false);
        }
    }

    /**
     * Keeps type 3 out of the socialsManager refresh path for the socialsInitialized and
     * onBackFromComments callers.
     */
    private void updateDetailedFeedIfNecessary()
    {
        switch (feedItem.getSocialType())
        {
            case 3:
                break;
            default:
                updateDetailedFeed();
                break;
        }
    }

    // Listeners section

    public void onBackFromComments()
    {
        isBackFromComments = true;
        updateDetailedFeedIfNecessary();
    }

    /**
     * The answer to SocialsManager.init from onFragmentSelected. Once stored, the manager is used
     * by every later request.
     */
    @Override
    public void socialsInitialized(SocialsManager manager)
    {
        this.socialsManager = manager;
        updateDetailedFeedIfNecessary();
    }

    /**
     * Dispatches the refreshed item to the update method for its type. Each cast matches the
     * holder that initLayoutForSocialType built for that type.
     */
    @Override
    public void feedUpdated()
    {
        switch (feedItem.getSocialType())
        {
            case 0:
                updateYouTubeFeed((YoutubeViewHolder) viewHolder, true);
                break;
            case 1:
                updateInstagramFeed((InstagramViewHolder) viewHolder);
                break;
            case 2:
                updateTwitterFeed((TwitterViewHolder) viewHolder);
                break;
            case 3:
                updateFeedly((FeedlyViewHolder) viewHolder);
                break;
            case 4:
                updateRedditFeed((RedditBaseViewHolder) viewHolder);
                break;
            case 5:
                updateVkFeed((VkBaseViewHolder) viewHolder);
                break;
            case 6:
                 updateFacebookFeed((FacebookBaseViewHolder) viewHolder);
                break;
        }
    }

    /**
     * Only types 1, 5 and 6 registered this fragment as their like listener in their init methods,
     * so only they re-check the "like more" button.
     */
    @Override
    public void liked()
    {
        switch (feedItem.getSocialType())
        {
            case 0:
                break;
            case 1:
                initLikeMore();
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                initLikeMore();
                break;
            case 6:
                initLikeMore();
                break;
        }
    }

    /**
     * Handled like liked, because initLikeMore decides from the current count whether to add the
     * button or remove it.
     */
    @Override
    public void unLiked()
    {
        liked();
    }

    /**
     * Works in one of two modes. A non-empty batch replaces the list when returning from the full
     * comments, or when it is a "more" load at position NONE without scrolling. Any other batch is
     * inserted: at its position when that is neither NONE nor 0, and otherwise at index 0, the
     * bottom of the reversed list. An empty batch goes to the insert branch and adds nothing.
     */
    @Override
    public void commentsLoaded(List<CommentItem> comments, boolean isMore, int position, boolean isScroll)
    {
        if (!comments.isEmpty()
             && (isBackFromComments || (isMore && (position == NONE) && !isScroll)))
        {
            isBackFromComments = false;
            commentItems.clear();
            // keep only the preloaded amount of comments
            if (comments.size() > 6)
            {
                comments = comments.subList(0, 6);
            }
            commentItems.addAll(comments);
            commentsAdapter.notifyDataSetChanged();
        }
        else
        {
            if (position != NONE && position != 0)
            {
                // When a YouTube "more" load answers a comment that already has replies, the batch
                // is first passed through commentsHelper.getYouTubeReply with the current list.
                if (feedItem.getSocialType() == 0
                        && isMore
                        && replyCommentPos != null
                        && commentItems.get(replyCommentPos).getRepliesCount() > 0)
                {
                    comments = commentsHelper.getYouTubeReply(comments, commentItems);
                }
                commentItems.addAll(position, comments);
            }
            else
            {
                commentItems.addAll(0, comments);
            }

            // The notified start index follows the same rule as the insert. Position 3 with 2
            // comments inserts at indexes 3 and 4 and notifies (3, 2).
            commentsAdapter.notifyItemRangeInserted(position != NONE && position != 0? position : 0, comments.size());
            if (isScroll)
            {
                if (position != NONE && position != 0)
                {
                    // A reply scrolls to the child just before its position, so position 3 targets
                    // child 2.
                    scrollViewTo(position - 1, false);
                }
                else
                {
                    // Only comments added at the bottom raise the stored count; inserted replies
                    // leave it unchanged.
                    feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + comments.size());
                    scrollViewTo(0, true);
                }
            }
        }
    }

    /**
     * Stops the spinner started by updateDetailedFeed or onFragmentSelected once the comment
     * request ends.
     */
    @Override
    public void commentsLoadingEnded()
    {
        setRefreshingIndicator(false);
    }

    /**
     * This overload, without the comment, asks commentsHelper to fetch comments into the shared
     * list again with this fragment as the callback.
     */
    @Override
    public void commentSent()
    {
        commentsHelper.getComments(
                18, commentItems,
                feedItem, socialsManager, handler, this);
    }

    /**
     * Places one new comment by the same rule as commentsLoaded. With position NONE it goes to
     * index 0, the count grows by 1 and the view scrolls to the newest comment. With position 4 it
     * goes to index 4 and the view scrolls to child 3.
     */
    @Override
    public void commentSent(CommentItem commentItem, int position)
    {
        setRefreshingIndicator(false);
        if (position != NONE && position != 0)
        {
            commentItems.add(position, commentItem);
        }
        else
        {
            commentItems.add(0, commentItem);
        }

        commentsAdapter.notifyItemRangeInserted(position != NONE && position != 0? position : 0, 1);
        if (position != NONE && position != 0)
        {
            scrollViewTo(position - 1, false);
        }
        else
        {
            feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + 1);
            scrollViewTo(0, true);
        }
    }

    /**
     * Leaves the handling of the error message to commentsHelper, which is given the fragment
     * manager.
     */
    @Override
    public void errorCommentSending(String errorMessage)
    {
        commentsHelper.errorCommentSending(errorMessage, getFragmentManager());
    }

    // Helpers gets

    @Override
    public FeedItem getFeedItem()
    {
        return feedItem;
    }

    @Override
    public CommentItem getCommentItem(int position)
    {
        // Uses ArrayList.get, so an index outside 0 to size - 1 throws IndexOutOfBoundsException.
        return commentItems.get(position);
    }

    @Override
    public EditText getCommentInput()
    {
        // Returns null after onDestroyView has cleared the field.
        return etCommentInput;
    }

    @Override
    public Integer getReplyCommentPos()
    {
        return replyCommentPos;
    }

    @Override
    public SocialsManager getSocialsManager()
    {
        return socialsManager;
    }

    @Override
    public ArrayList<CommentItem> getComments()
    {
        return commentItems;
    }

    @Override
    public CommentsAdapter getCommentsAdapter()
    {
        return commentsAdapter;
    }

    @Override
    public BaseFunctions getBaseFuncs()
    {
        return getBaseFunctions();
    }

    // Helpers sets

    @Override
    public void setReplyCommentPos(Integer replyCommentPos)
    {
        // The helper stores a reply target here, or null to clear it. commentsLoaded reads it for
        // YouTube replies.
        this.replyCommentPos = replyCommentPos;
    }

    // Listeners

    private View.OnClickListener likesClick = (view) ->
            getBaseFunctions().openLikesList(true, feedItem.getId(), feedItem.getUserItem().getUserId(), feedItem.getSocialType());

    /**
     * Type 0 always opens the item's first attachment in the YouTube screen and ignores the tapped
     * position. Other types open the item's own attachment list at the tapped position. Both
     * branches read feedItem's attachments, not the attachments argument.
     */
    private IAttachmentsView attachmentsClick = (IAttachmentsView) (view, attachments, position, isShareAnimate) -> {
        switch (feedItem.getSocialType())
        {
            case 0:
                getBaseFunctions().openYoutubeActivity(view, feedItem.getAttachments().get(0), isShareAnimate);
                break;
            default:
                getBaseFunctions().openAttachmentsActivity(view, feedItem.getAttachments(), position, feedItem.getSocialType(), isShareAnimate);
                break;
        }
    };

    /**
     * Handed only to the VK holder. It opens the parent post's attachments at the tapped position.
     */
    private IAttachmentsView parentAttachmentsClick = (IAttachmentsView) (view, attachments, position, isShareAnimate) ->
            getBaseFunctions().openAttachmentsActivity(view, feedItem.getParentPostItem().getAttachments(), position, feedItem.getSocialType(), isShareAnimate);


    /**
     * Uses the same guard as updateDetailedFeed, so with no connection or no manager the click
     * does nothing. The result comes back through subscribed.
     */
    @Override
    public void subscribeClicked(YouTubeSubscribeButton subscribeButton, int position)
    {
        if (ConnectivityReceiver.IsLastStateConnected() && socialsManager != null)
        {
            setRefreshingIndicator(true);
            socialsManager.subscribeAsync(feedItem.getSocialType(), feedItem.getSubscribeItem(), this);
        }
    }

    /**
     * Stops the spinner and shows the state returned by the server. The cast assumes a YouTube
     * holder, the only holder built with this fragment as its last constructor argument.
     */
    @Override
    public void subscribed(boolean isSubscribed)
    {
        setRefreshingIndicator(false);
        ((YoutubeViewHolder) viewHolder).getSubscribeButton().initIsSubscribed(isSubscribed);
    }

    /**
     * Field initialisers run at construction, so this listener exists before onCreateView hands it
     * to the layout. A pull runs the same updateDetailedFeed as reconnects do.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = this::updateDetailedFeed;

    private View.OnClickListener backClick = (button) -> getBaseFunctions().backFragment();

    /**
     * Hides the keyboard left by the comment input and tells the base functions the feed was
     * updated before the fragment leaves.
     */
    private void beforeBack()
    {
        KeyboardUtils.hideKeyboard(getContext(), getView());
        getBaseFunctions().feedUpdated();
    }

    @Override
    public void onBackPressed()
    {
        beforeBack();
    }

    /**
     * On reconnect it calls updateDetailedFeed directly once a manager exists, so unlike
     * updateDetailedFeedIfNecessary it doesn't skip type 3. On disconnect it stops the spinner
     * only while a view exists.
     */
    private Consumer<Boolean> internetListener = isConnected ->
    {
        if (isConnected && socialsManager != null)
        {
            updateDetailedFeed();
        }
        else if (getView() != null)
        {
            setRefreshingIndicator(false);
        }
    };
}
