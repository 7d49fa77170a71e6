/*
 * A fragment that shows one feed item's comments in a reversed RecyclerView, loads them in pages
 * through a SocialsManager and posts new ones through a CommentsHelper. Selecting the fragment
 * calls SocialsManager.init once, socialsInitialized stores the manager and requests the newest
 * comments, and the scroll listener and pull-to-refresh request further pages. Each result comes
 * back through commentsLoaded or commentSent, which change the commentItems list in place and then
 * notify the adapter. The instance is retained, so commentItems, socialsManager and
 * replyCommentPos outlive view recreation while every view field is cleared in onDestroyView.
 */
package com.soldeno.feedster.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.CustomSwipeRefreshLayout;
import com.soldeno.feedster.DividerItemDecoration;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.adapters.CommentsAdapter;
import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.soldeno.feedster.helpers.CommentsHelper;
import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsManager;
import com.soldeno.feedster.models.CustomFragment;
import com.soldeno.feedster.socials.ISocial;
import com.soldeno.feedster.socials.SocialsApi;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.KeyboardUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.views.EmptyCommentsListView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the loading, sending and helper callback interfaces so that SocialsManager and
 * CommentsHelper can call back into this fragment, which owns the list they change.
 */
public class CommentsListFragment extends CustomFragment implements ISocial,
        SocialsApi.IComment.ICommentLoading, SocialsApi.IComment.ICommentSending,
        CommentsHelper.IHelper {

    public static final String TAG = "CommentsListFragment";
    public static final String YOUTUBE_DIALOG_TAG = "YouTubeDialogTag";
    public static final String LAST_VISIBLE_POS = "LastVisiblePos";
    public static final String FEED_ITEM = "FeedItem";
    /**
     * Sentinel used for addAfter (meaning no insertion point) and for lastVisiblePos (meaning no
     * pending scroll); it matches the -1 default read in onCreate.
     */
    public static final int NONE = -1;

    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private CommentsAdapter commentsAdapter;
    private FeedScrollListener scrollListener;
    private EditText etCommentInput;
    private CommentsHelper commentsHelper;
    private CustomLinearLayoutManager layoutManager;
    private SocialsManager socialsManager;
    private ArrayList<CommentItem> commentItems;
    private FeedItem feedItem;
    private Handler handler;
    private RecyclerView rvComments;
    /**
     * Null when no reply target is set; CommentsHelper sets it through setReplyCommentPos, and
     * commentsLoaded reads it for social type 0.
     */
    private Integer replyCommentPos;
    private Disposable disposableInternet;
    /**
     * Position to scroll to after the first full load; it is reset to NONE once used, so later
     * loads do not jump back to it.
     */
    private int lastVisiblePos;

    private SwipyRefreshLayout.OnRefreshListener onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // When offline no request is made, so the indicator the gesture started is turned off
            // here.
            if (ConnectivityReceiver.IsLastStateConnected()) {
                setRefreshingIndicator(true);

                // Clearing the loading info first makes the request start over from the newest
                // comments instead of continuing a previous paging state.
                socialsManager.destroyCommentsLoadingInfo(feedItem.getSocialType());
                socialsManager.getCommentsListAsync(feedItem, true,
                        18, CommentsListFragment.this,
                        null, NONE, false);
            } else {
                setRefreshingIndicator(false);
            }
        }
    };

    private FeedScrollListener.OnLoadListener loadListener = () -> {
        boolean isLoadingStarted = false;
        // The isCommentsLoading guard keeps two page requests from overlapping; the returned flag
        // tells the scroll listener whether a load actually began.
        if (socialsManager != null
                && !socialsManager.isCommentsLoading()
                && ConnectivityReceiver.IsLastStateConnected()) {
            // Passing false for the load-new flag makes commentsLoaded append the page at the end
            // of commentItems.
            socialsManager.getCommentsListAsync(feedItem, false,
                    18, this,
                    null, NONE, false);
            isLoadingStarted = true;
        }

        return isLoadingStarted;
    };

    /**
     * One scroller instance is reused, and smoothScrollViewTo sets a new target on it each time.
     */
    private RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(
            CustomApplication.applicationContext) {

        private final float SPEED = 100f;

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Returns milliseconds per pixel; at 480 dpi that is 100 / 480 ≈ 0.21 ms, so a 1000 px
            // scroll takes about 208 ms.
            return SPEED / displayMetrics.densityDpi;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_END;
        }
    };

    public static CommentsListFragment newInstance(FeedItem feedItem, int lastVisiblePos) {
        Bundle args = new Bundle();
        args.putParcelable(FEED_ITEM, feedItem);
        args.putInt(LAST_VISIBLE_POS, lastVisiblePos);

        CommentsListFragment commentsListFragment = new CommentsListFragment();
        commentsListFragment.setArguments(args);
        return commentsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes while its views are rebuilt, which is why
        // onDestroyView nulls view fields and posted callbacks re-check them.
        setRetainInstance(true);
        handler = new Handler();

        feedItem = getArguments().getParcelable(FEED_ITEM);
        lastVisiblePos = getArguments().getInt(LAST_VISIBLE_POS, -1);

        commentsHelper = new CommentsHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // swipeRefreshLayout must be assigned before initToolbar and initComments, because both
        // use it (color scheme, scroll callback and bottom margin).
        View rootView = inflater.inflate(R.layout.fragment_comments_list, container, false);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        initSwipeRefreshLayout(swipeRefreshLayout);

        initToolbar(rootView.findViewById(R.id.toolbarElevation), (Toolbar) rootView.findViewById(R.id.toolbar),
                (AppBarLayout) rootView.findViewById(R.id.appBar));

        rvComments = (RecyclerView) rootView.findViewById(R.id.rvComments);
        initComments(rvComments, (EmptyCommentsListView) rootView.findViewById(R.id.emptyView),
                (LinearLayout) rootView.findViewById(R.id.llCommentsInput), savedInstanceState);

        etCommentInput = (EditText) rootView.findViewById(R.id.etCommentInput);
        initCommentsInput(etCommentInput, (ImageButton) rootView.findViewById(R.id.ibCommentSend));

        return rootView;
    }

    @Override
    public void onFragmentSelected() {
        // The null check keeps repeated selection from re-initialising; the indicator is shown
        // only when a request can actually follow.
        if (socialsManager == null) {
            if (ConnectivityReceiver.IsLastStateConnected())
                setRefreshingIndicator(true);
            SocialsManager.init(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Subscribed here and disposed in onStop, so connectivity changes are handled only while
        // the fragment is started.
        disposableInternet = getBaseFunctions().subscribeOnInternetChanges(internetListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        RxUtils.dispose(disposableInternet);

        // Disposes the manager's comment fetch, post and delete subscriptions when the fragment
        // stops.
        if (socialsManager != null) {
            RxUtils.dispose(socialsManager.getDisposableGetComments());
            RxUtils.dispose(socialsManager.getDisposablePostComment());
            RxUtils.dispose(socialsManager.getDisposableDeleteComment());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Views are nulled so the retained fragment does not keep a destroyed view hierarchy; the
        // list and manager are kept.
        scrollListener.onDestroy();
        swipeRefreshLayout = null;
        commentsAdapter = null;
        etCommentInput = null;
        rvComments = null;
        layoutManager = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Restored in initScrollListener when the view is recreated from a saved state.
        scrollListener.onSaveState(outState);
    }

    @Override
    public void setRefreshingIndicator(final boolean isRefresh) {
        // the view may already be destroyed while the fragment is retained
        if (swipeRefreshLayout == null) {
            return;
        }
        // The view can be destroyed between posting and running, so the field is checked again
        // inside the runnable.
        swipeRefreshLayout.post(() -> {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(isRefresh);
            }
        });
    }

    private View.OnClickListener backClick = view -> getBaseFunctions().backFragment();

    private void initSwipeRefreshLayout(CustomSwipeRefreshLayout swipeRefreshLayout) {
        // Theme 0 keeps the default progress background; other themes use the card color
        // attribute.
        if (PreferenceManager.getInstance().getCurrentTheme() != 0) {
            swipeRefreshLayout.setProgressBackgroundColor(ThemeUtils.getResourceFromTheme(getContext(), R.attr.cardColorLight));
        }
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    private void initToolbar(View elevation, Toolbar toolbar, AppBarLayout appBarLayout) {
        initToolbarElevation(elevation);

        int backgroundColor = SocialUtils.getSocialColor(feedItem.getSocialType(), getContext());
        initToolbar(toolbar, NONE, R.string.comments_title_text, R.drawable.ic_back_white, backgroundColor, backClick);

        swipeRefreshLayout.setColorSchemeColors(backgroundColor);
        // Returns true when the app bar is partly scrolled off (y below 0); false when the first
        // visible position is 0, the list has no children, or the first visible child's bottom is
        // at or above the list's bottom; true otherwise.
        swipeRefreshLayout.setCanChildScrollDownCallback(() -> {
            boolean returnState;

            int firstPos = ListUtils.findFirstVisibleItemPosition(rvComments.getLayoutManager());
            if (appBarLayout.getY() < 0) {
                returnState = true;
            } else if (firstPos == 0
                    || rvComments.getLayoutManager().getChildCount() <= 0
                    || rvComments.getLayoutManager().findViewByPosition(firstPos).getBottom() <= rvComments.getBottom()) {
                returnState = false;
            } else {
                returnState = true;
            }

            return returnState;
        });
    }

    private void initEmptyViewMargin(EmptyCommentsListView tvEmpty) {
        // The empty view is pushed down by the action bar height so it is not hidden under the
        // toolbar; each new view brings fresh layout params, so the addition is not repeated.
        int appBarHeight = ResourceUtils.getPx(ThemeUtils.getResourceFromTheme(
                CustomApplication.applicationContext, android.R.attr.actionBarSize));
        ((ViewGroup.MarginLayoutParams) tvEmpty.getLayoutParams()).topMargin += appBarHeight;
    }

    private FeedScrollListener initScrollListener(Bundle savedInstanceState) {
        scrollListener = new FeedScrollListener(loadListener, 9);
        if (savedInstanceState != null) {
            scrollListener.onRestoreState(savedInstanceState);
        }
        return scrollListener;
    }

    private void initComments(RecyclerView rvComments, EmptyCommentsListView tvEmpty,
                              LinearLayout llCommentsInput, Bundle savedInstanceState) {
        // Created only once, so a rebuilt adapter is given the same retained list and shows
        // already-loaded comments without a new request.
        if (commentItems == null)
            commentItems = new ArrayList<>();
        layoutManager = new CustomLinearLayoutManager(getContext());
        // Reverse layout puts index 0 at the bottom, so items inserted at index 0, such as a
        // just-sent comment, appear next to the input, and scrolling to 0 shows them.
        layoutManager.setReverseLayout(true);
        rvComments.setLayoutManager(layoutManager);

        rvComments.addOnScrollListener(initScrollListener(savedInstanceState));
        rvComments.addItemDecoration(new DividerItemDecoration(getActivity(),
                RecyclerView.VERTICAL));

        initEmptyViewMargin(tvEmpty);

        // commentsHelper fills three listener roles, and the empty view is handed over as a
        // supplier.
        commentsAdapter = new CommentsAdapter(commentItems, feedItem.getUserItem().getUserId(),
                feedItem.getSocialType(), commentsHelper, commentsHelper, commentsHelper,
                () -> tvEmpty, Glide.with(this));
        rvComments.setAdapter(commentsAdapter);

        // Top padding equal to the status bar height keeps the first rows from being drawn under
        // it.
        rvComments.setPadding(0, DisplayUtils.getStatusBarHeight(
                CustomApplication.applicationContext), 0, 0);

        // The input is shown only when commenting is allowed, and the margin keeps the list from
        // being covered by it.
        if (feedItem.getCommentInfo().isCanComment()) {
            llCommentsInput.setVisibility(View.VISIBLE);
            setBottomMarginForCommentsInput(swipeRefreshLayout);
        }
    }

    private void setBottomMarginForCommentsInput(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.comments_input_container_height);
        view.setLayoutParams(layoutParams);
    }

    private void initCommentsInput(EditText etCommentInput, ImageButton ibSend) {
        ibSend.setOnClickListener(v -> commentsHelper.sendComment(
                etCommentInput, feedItem, commentItems,
                socialsManager, handler, this));
    }

    private void smoothScrollViewTo(int position) {
        smoothScroller.setTargetPosition(position);
        // The short delay lets a posted adapter notification run first; the null check skips the
        // scroll if the view was destroyed in the meantime.
        rvComments.postDelayed(() -> {
            if (layoutManager != null) {
                layoutManager.startSmoothScroll(smoothScroller);
            }
        }, 100);
    }

    //region SocialsApi
    @Override
    public void socialsInitialized(SocialsManager socialsManager) {
        this.socialsManager = socialsManager;
        // With an empty list the paging state is reset so loading starts fresh; a retained
        // non-empty list keeps its state.
        if (commentItems.size() == 0) {
            socialsManager.destroyCommentsLoadingInfo(feedItem.getSocialType());
        }
        // When offline nothing is requested here; internetListener starts the load once the
        // connection returns while the list is still empty.
        if (ConnectivityReceiver.IsLastStateConnected()) {
            socialsManager.getCommentsListAsync(feedItem, true,
                    18, this,
                    null, NONE, false);
        }
    }

    @Override
    public void commentsLoaded(List<CommentItem> commentItems, boolean isLoadNew,
                               int addAfter, boolean isPost) {
        // Adapter notifications are posted to the handler created in onCreate, while commentItems
        // changes immediately; each notification is skipped if the view has been destroyed.
        if (!commentItems.isEmpty()) {
            // A plain refresh (no insertion point, not a post, new comments) replaces the whole
            // list and then performs the one pending scroll to lastVisiblePos.
            if (addAfter == NONE && !isPost && isLoadNew) {
                this.commentItems.clear();
                this.commentItems.addAll(commentItems);
                handler.post(() -> {
                    if (commentsAdapter != null)
                        commentsAdapter.notifyDataSetChanged();
                });
                if (lastVisiblePos != NONE) {
                    smoothScrollViewTo(lastVisiblePos);
                    lastVisiblePos = NONE;
                }
            } else if ((addAfter == NONE || addAfter == 0) && isLoadNew) {
                this.commentItems.addAll(0, commentItems);
                int from = 0;
                int size = commentItems.size();
                handler.post(() -> {
                    if (commentsAdapter != null)
                        commentsAdapter.notifyItemRangeInserted(from, size);
                });
                if (lastVisiblePos == NONE) {
                    if (addAfter != NONE && addAfter != 0) {
                        smoothScrollViewTo(addAfter);
                    } else {
                        if (isPost) {
                            // Only top-level posts raise the comment count, increased by the
                            // number of items added.
                            feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + commentItems.size());
                        }
                        smoothScrollViewTo(0);
                    }
                }
            } else {
                // Remaining cases: an older page (load-new false) is appended at the end, or new
                // items go in at addAfter, e.g. two replies with addAfter 5 land at 5 and 6,
                // notifyItemRangeInserted(5, 2) runs, and the list scrolls to 5.
                int from;
                if (!isLoadNew) {
                    from = this.commentItems.size();
                    this.commentItems.addAll(from, commentItems);
                } else {
                    if (feedItem.getSocialType() == 0
                            && isLoadNew) {
                        if (replyCommentPos != null
                                && this.commentItems.get(replyCommentPos).getRepliesCount() > 0) {
                            // For social type 0 with a reply target that has replies, the incoming
                            // items are first passed through getYouTubeReply together with the
                            // current list.
                            commentItems = commentsHelper.getYouTubeReply(commentItems, this.commentItems);
                        }
                    }
                    from = addAfter;
                    this.commentItems.addAll(addAfter, commentItems);
                }
                // size is taken after the possible replacement above, so the notification counts
                // the items actually inserted.
                int size = commentItems.size();
                handler.post(() -> {
                    if (commentsAdapter != null)
                        commentsAdapter.notifyItemRangeInserted(from, size);
                });
                if ((isPost || isLoadNew) && lastVisiblePos == NONE) {
                    if (addAfter != NONE && addAfter != 0) {
                        smoothScrollViewTo(addAfter);
                    } else {
                        if (isPost) {
                            feedItem.getCommentInfo()
                                    .setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + commentItems.size());
                        }
                        smoothScrollViewTo(0);
                    }
                }
            }
        }
    }

    @Override
    public void commentsLoadingEnded() {
        // Called when a load finishes, so the indicator turned on by refresh, selection or
        // reconnect is hidden here.
        setRefreshingIndicator(false);
    }
    //endregion

    private Consumer<Boolean> internetListener = isConnected -> {
        // A reconnect with an empty list and a ready manager starts a fresh load; any other change
        // only hides the indicator, and only while a view exists.
        if (isConnected
                && commentItems != null
                && commentItems.size() == 0
                && socialsManager != null) {
            setRefreshingIndicator(true);
            socialsManager.getCommentsListAsync(feedItem, true,
                    18, this,
                    null, NONE, false);
        } else {
            if (getView() != null)
                setRefreshingIndicator(false);
        }
    };

    //region OnFragment
    @Override
    public void onBackPressed() {
        onBackProcessing();
    }

    public void onBackProcessing() {
        if (socialsManager != null) {
            // Resetting the loading info means the next comments screen starts paging from
            // scratch.
            socialsManager.destroyCommentsLoadingInfo(feedItem.getSocialType());
        }

        KeyboardUtils.hideKeyboard(getContext(), getView());

        // feedUpdated is called after leaving, since this fragment may have changed the feed
        // item's comment count.
        getBaseFunctions().onBackFromComments();
        getBaseFunctions().feedUpdated();
    }
    //endregion

    //region CommentsHelper
    @Override
    public void commentSent() {
        // Asks the helper to reload comments, passing the list it should update and the same
        // arguments used elsewhere.
        commentsHelper.getComments(18, commentItems,
                feedItem, socialsManager, handler, this);
    }

    @Override
    public void commentSent(CommentItem commentItem, int addAfter) {
        // Inserts one sent comment directly and notifies the adapter without posting to the
        // handler.
        setRefreshingIndicator(false);

        int from;
        if (addAfter == NONE || addAfter == 0) {
            from = 0;
            commentItems.add(0, commentItem);
        } else {
            from = addAfter;
            commentItems.add(addAfter, commentItem);
        }
        commentsAdapter.notifyItemRangeInserted(from, 1);

        // A reply (addAfter above 0), e.g. addAfter 4, is inserted at 4 and scrolled to without
        // changing the count; a top-level comment goes to index 0, adds 1 to the count and scrolls
        // to the bottom.
        if (addAfter != NONE && addAfter != 0) {
            smoothScrollViewTo(addAfter);
        } else {
            feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + 1);
            smoothScrollViewTo(0);
        }
    }

    @Override
    public void errorCommentSending(String errorMessage) {
        // Error display is delegated to the helper together with this fragment's FragmentManager.
        commentsHelper.errorCommentSending(errorMessage, getFragmentManager());
    }

    @Override
    public FeedItem getFeedItem() {
        return feedItem;
    }

    @Override
    public CommentItem getCommentItem(int position) {
        return commentItems.get(position);
    }

    @Override
    public EditText getCommentInput() {
        // Null after onDestroyView, since the field is cleared there.
        return etCommentInput;
    }

    @Override
    public Integer getReplyCommentPos() {
        return replyCommentPos;
    }

    @Override
    public SocialsManager getSocialsManager() {
        return socialsManager;
    }

    @Override
    public ArrayList<CommentItem> getComments() {
        // Returns the fragment's own list object, so the helper's changes land in the list this
        // fragment keeps and passed to the adapter.
        return commentItems;
    }

    @Override
    public CommentsAdapter getCommentsAdapter() {
        return commentsAdapter;
    }

    @Override
    public BaseFunctions getBaseFuncs() {
        return getBaseFunctions();
    }

    @Override
    public void setReplyCommentPos(Integer replyCommentPos) {
        // Stores the reply target that commentsLoaded checks for social type 0; null clears it.
        this.replyCommentPos = replyCommentPos;
    }
    //endregion
}
