/*
 * Shows the comments of one feed item in a bottom-anchored list, with paging, pull-to-refresh,
 * posting, replying, deleting and liking. The item and a saved scroll position come in through
 * newInstance arguments, which onCreate copies into CommentsViewModel; that view model holds the
 * comment list and loading state, and the fragment keeps only view references. Loads start once
 * the socials manager reports itself initialized, or from swipe, scroll paging or reconnection;
 * every result goes through commentsLoaded or commentSent, which change the view-model list first
 * and only then notify CommentsAdapter. The fragment instance is retained, so views are nulled in
 * onDestroyView and delayed callbacks check for null before touching them.
 */
package com.soldeno.feedster.ui.screens.comments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.DividerItemDecoration;
import com.soldeno.feedster.FeedScrollListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeStatusItem;
import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.soldeno.feedster.helpers.CommentsHelper;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.custom.CustomFragment;
import com.soldeno.feedster.ui.dialogs.CommentDialog;
import com.soldeno.feedster.ui.dialogs.YouTubeCommentErrorDialog;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.views.CommentFacebookActionPanelView;
import com.soldeno.feedster.ui.views.CustomSwipeRefreshLayout;
import com.soldeno.feedster.ui.views.EmptyListView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.KeyboardUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.ViewUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IReply so the adapter's action panels can call onReplyClick with a comment position.
 */
public class CommentsListFragment extends CustomFragment implements CommentFacebookActionPanelView.IReply {
    public final static String TAG = "CommentsListFragment";
    public final static String YOUTUBE_DIALOG_TAG = "YouTubeDialogTag";
    public static final String FEED_ITEM = "FeedItem";
    public static final String LAST_VISIBLE_POS = "LastVisiblePos";
    /**
     * Sentinel meaning "no position", used both for insert positions from the data layer and for
     * scroll targets, which smoothScrollViewTo then ignores.
     */
    public static final int NONE = -1;

    private FeedScrollListener scrollListener;
    private CommentsAdapter commentsAdapter;
    private CustomLinearLayoutManager layoutManager;
    private EditText etCommentInput;
    private RecyclerView rvComments;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llCommentsInput;
    private CommentsViewModel commentsViewModel;
    private CommentsHelper commentsHelper;


    /**
     * Packs the feed item and the list position to scroll back to into arguments, so they survive
     * re-creation of the fragment by the system.
     */
    public static CommentsListFragment newInstance(FeedItem feedItem, int lastVisiblePos) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(FEED_ITEM, feedItem);
        bundle.putInt(LAST_VISIBLE_POS, lastVisiblePos);
        CommentsListFragment commentsListFragment = new CommentsListFragment();
        commentsListFragment.setArguments(bundle);
        return commentsListFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes while the views
        // are rebuilt, which is why onDestroyView drops every view reference.
        setRetainInstance(true);
        commentsViewModel = ViewModelProviders.of(this).get(CommentsViewModel.class);
        FeedItem feedItem = getArguments().getParcelable(FEED_ITEM);
        commentsViewModel.getFeedItemData().setValue(feedItem);
        // The saved position is consumed once by the first full refresh in commentsLoaded and then
        // cleared to null.
        commentsViewModel.getLastVisiblePos().setValue(getArguments().getInt(LAST_VISIBLE_POS));
        commentsHelper = new CommentsHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the swipe layout must exist before initToolbar sets its colours and
        // before initCommentsInputVisibility changes its margin.
        View v = inflater.inflate(R.layout.fragment_comments_list, container, false);
        initSwipeRefreshLayout(v);

        initToolbar(v);

        initComments(v, savedInstanceState);
        initCommentsInputVisibility(v);
        initCommentsInput(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscriptions go into the view model's composite disposable rather than a view-scoped
        // one, so their lifetime follows the view model.
        commentsViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnInternetChanges(
                internetListener));

        // Snackbar translation is only followed on Lollipop and newer; on older versions the list
        // padding and input bar are never shifted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commentsViewModel.getCompositeDisposable().add(getBaseFunctions()
                    .subscribeOnSnackbarTranslationChanges(snackbarTranslationConsumer));
        }

        observeCommentsViewModel();
    }

    @Override
    public void onFragmentSelected() {
        // Starting the socials manager here triggers the observer in observeCommentsViewModel,
        // which performs the first load when the list is still empty.
        commentsViewModel.initSocialsManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released here, but the fragment object lives on; posted runnables and Rx
        // callbacks check these fields for null.
        scrollListener.onDestroy();
        swipeRefreshLayout = null;
        etCommentInput = null;
        rvComments = null;
        layoutManager = null;
        commentsAdapter = null;
        llCommentsInput = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the scroll listener's paging state; initScrollListener restores it from the same
        // bundle.
        scrollListener.onSaveState(outState);
    }


    @Override
    public BaseViewModel getViewModel() {
        return commentsViewModel;
    }

    /**
     * Called by the view model's refreshing LiveData; the null check inside the runnable covers
     * the view being destroyed before the post runs.
     */
    public void setRefreshingIndicator(boolean refreshing) {
        // Make sure setRefreshing() is called after the layout is done with everything else.
        swipeRefreshLayout.post(() -> {if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(refreshing);
        });
    }

    @Override
    public String getFragmentTagName() {
        return TAG;
    }


    private void initSwipeRefreshLayout(View v) {
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);

        // A non-base theme gets a themed spinner background; the base theme keeps the widget
        // default.
        if (PreferenceManager.getInstance().getCurrentTheme() != ThemeUtils.THEME_BASE) {
            swipeRefreshLayout.setProgressBackgroundColor(ThemeUtils.getResourceFromTheme(getContext(), R.attr.cardColorLight));
        }

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    private void initToolbar(View v) {
        View toolbarElevation = v.findViewById(R.id.toolbarElevation);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = v.findViewById(R.id.appBar);

        initToolbarElevation(toolbarElevation);

        // The feed's social network colour tints both the toolbar and the refresh spinner.
        int color = SocialUtils.getSocialColor(commentsViewModel.getFeedItemData().getValue().getSocialType(), getContext());
        int resColor;
        int toolbarColor;
        // A white title on the social colour is used only when the coloured-toolbar preference is
        // on and the theme is not both dark and simplified; every other case takes title and
        // background colours from theme attributes.
        if (!(ThemeUtils.getBooleanFromTheme(getContext(), R.attr.dark) &&
                        ThemeUtils.getBooleanFromTheme(getContext(), R.attr.simplified)) &&
                PreferenceManager.getInstance().isColorToolbar()) {
            resColor = Color.WHITE;
            toolbarColor = color;
        } else {
            resColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.toolbarTitleColor);
            toolbarColor =  ThemeUtils.getColorFromTheme(getContext(), R.attr.colorPrimaryDetailed);
        }

        initToolbar(toolbar, resColor, R.string.comments_title_text, R.drawable.ic_back_white, toolbarColor, backClick);

        // Menu icons are tinted only when the coloured toolbar is off and the title is not white,
        // so they follow the theme title colour.
        if (!PreferenceManager.getInstance().isColorToolbar() && resColor != Color.WHITE) {
            ViewUtils.colorToolbarMenu(toolbar, resColor);
        }

        swipeRefreshLayout.setColorSchemeColors(color);
        // Returning true blocks the refresh gesture. Because the list is reversed, position 0 sits
        // at the bottom, so refresh is allowed only when the app bar is fully shown, item 0 is the
        // first visible item, and that item's bottom does not extend past the RecyclerView's
        // bottom edge.
        swipeRefreshLayout.setCanChildScrollDownCallback(() -> {
            int firstVisibleItem = ListUtils.findFirstVisibleItemPosition(rvComments.getLayoutManager());
            return appBarLayout.getY() < 0 ||
                    firstVisibleItem != 0 ||
                    (rvComments.getLayoutManager().getChildCount() > 0 &&
                            rvComments.getLayoutManager().findViewByPosition(firstVisibleItem)
                                    .getBottom() > rvComments.getBottom());
        });
    }

    /**
     * Pushes the empty view down by the action bar height so it is not hidden under the toolbar.
     */
    private void initEmptyViewMargin(EmptyListView tvEmpty) {
        int actionBarSizePx = ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.actionBarSize);
        // The theme lookup gives a raw size that is converted to pixels before being added to the
        // existing top margin.
        actionBarSizePx = ResourceUtils.getPx(actionBarSizePx);
        ((ViewGroup.MarginLayoutParams)tvEmpty.getLayoutParams()).topMargin +=
                actionBarSizePx;
    }

    private FeedScrollListener initScrollListener(Bundle savedInstanceState) {
        // The scroll listener calls loadListener for the next page; the value 9 is passed through
        // to FeedScrollListener as is.
        scrollListener = new FeedScrollListener(loadListener, 9);
        if (savedInstanceState != null) scrollListener.onRestoreState(savedInstanceState);
        return scrollListener;
    }

    private void initComments(View v, Bundle savedInstanceState) {
        rvComments = v.findViewById(R.id.rvComments);
        EmptyListView tvEmpty = v.findViewById(R.id.emptyView);
        layoutManager = new CustomLinearLayoutManager(getContext());
        // Reverse layout puts index 0 at the bottom: refreshes and new comments are prepended at
        // index 0, and older pages are appended at the end, which appears at the top.
        layoutManager.setReverseLayout(true);
        rvComments.setLayoutManager(layoutManager);
        rvComments.addOnScrollListener(initScrollListener(savedInstanceState));
        rvComments.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        initEmptyViewMargin(tvEmpty);

        // The adapter gets the view model's list, the feed owner's user id and social type, the
        // click handlers defined below, a supplier for the empty view, and the view model's
        // disposables for its own subscriptions.
        commentsAdapter = new CommentsAdapter(commentsViewModel.getCommentItems().getValue(),
                commentsViewModel.getFeedItemData().getValue().getUserItem().getUserId(),
                commentsViewModel.getFeedItemData().getValue().getSocialType(), this, onAttachmentClick,
                commentClick, () -> tvEmpty, likeClick,
                commentsViewModel.getCompositeDisposable(), Glide.with(getContext()));
        rvComments.setAdapter(commentsAdapter);
        // Top padding equal to the status bar height keeps the highest row from sitting under the
        // status bar.
        rvComments.setPadding(0, DisplayUtils.getStatusBarHeight(getContext()), 0, 0);
    }

    private void initCommentsInputVisibility(View v) {
        llCommentsInput = v.findViewById(R.id.llCommentsInput);
        // The input bar is shown only when the feed item allows commenting; the swipe layout then
        // gets a bottom margin of the input container height so the list ends above the bar.
        if (commentsViewModel.getFeedItemData().getValue().getCommentInfo().isCanComment()) {
            llCommentsInput.setVisibility(View.VISIBLE);
            setBottomMarginForCommentsInput(swipeRefreshLayout);
        }
    }

    private void setBottomMarginForCommentsInput(View target) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.comments_input_container_height);
        target.setLayoutParams(layoutParams);
    }

    private void initCommentsInput(View v) {
        etCommentInput = v.findViewById(R.id.etCommentInput);
        ImageButton ibSend = v.findViewById(R.id.ibCommentSend);
        ibSend.setOnClickListener(v1 -> sendComment());
    }

    /**
     * Sets the target at once but starts scrolling 100 ms later, after the adapter notification
     * posted by commentsLoaded has run; the scroll is skipped when the view is gone or the target
     * is no longer below the item count.
     */
    private void smoothScrollViewTo(int targetItem) {
        if (targetItem == NONE) return;
        smoothScroller.setTargetPosition(targetItem);
        rvComments.postDelayed(() -> {
            if (layoutManager != null && commentsAdapter != null &&
                    targetItem < commentsAdapter.getItemCount())
                layoutManager.startSmoothScroll(smoothScroller);
        }, 100);
    }

    /**
     * Positions outside the current list are ignored; CommentsHelper prepares the reply using the
     * view model and the input field.
     */
    public void onReplyClick(int pos) {
        if (pos >= 0 && pos < commentsViewModel.getCommentItems().getValue().size())
            commentsHelper.onReplyClick(commentsViewModel, pos, etCommentInput);
    }

    /**
     * Opens the actions dialog for one comment; deletion is offered only when the comment says it
     * can be removed.
     */
    private void onCommentClick(int pos) {
        if (pos >= 0 && pos < commentsViewModel.getCommentItems().getValue().size()) {
            CommentDialog commentActionsDialog = new CommentDialog();
            CommentItem commentItem = commentsViewModel.getCommentItems().getValue().get(pos);
            commentActionsDialog.setAllowDeletion(commentItem.isCanRemove());
            commentActionsDialog.setClickListener((dialogInterface, i) -> {
                // 0 - delete, 1 - copy, 2 - share
                switch (commentActionsDialog.getTypeItems().get(i)) {
                    case CommentDialog.COPY:
                        commentsHelper.copy(commentItem);
                        break;
                    case CommentDialog.SHARE:
                        commentsHelper.share(getActivity(), commentItem);
                        break;
                    case CommentDialog.DELETE:
                        deleteComment(commentItem.getId(), pos);
                        break;
                }
            });
            commentActionsDialog.show(getFragmentManager(), "CommentDialog");
        }
    }

    /**
     * Merges one loaded slice into the view-model list. An empty slice changes nothing, not even
     * the pending saved position.
     */
    public void commentsLoaded(List<CommentItem> slice,
                               boolean refresh, int insertItemPos, boolean isAfterCommentPosted) {
        if (slice.isEmpty()) return;

        Integer lastVisiblePos = commentsViewModel.getLastVisiblePos().getValue();
        // Plain refresh: the list is replaced entirely, and the saved position, if any, is
        // scrolled to once and then cleared.
        if (insertItemPos == NONE && !isAfterCommentPosted && refresh) {
            commentsViewModel.getCommentItems().getValue().clear();
            commentsViewModel.getCommentItems().getValue().addAll(slice);

            // The data is changed now but the adapter is told later on the main thread; the null
            // check covers the view being destroyed before that runs.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (commentsAdapter != null) commentsAdapter.notifyDataSetChanged();
            });

            if (lastVisiblePos != null) {
                smoothScrollViewTo(lastVisiblePos);
                commentsViewModel.getLastVisiblePos().setValue(null);
            }
        } else {
            int insertItemsStartPos;
            // A refresh with insert position 0 or NONE prepends; NONE only gets here after a post,
            // since the plain-refresh case is handled above.
            if ((insertItemPos == 0 || insertItemPos == NONE) && refresh) {
                commentsViewModel.getCommentItems().getValue().addAll(0, slice);
                insertItemsStartPos = 0;
            } else if (!refresh) {
                insertItemsStartPos = commentsViewModel.getCommentItems().getValue().size();
                commentsViewModel.getCommentItems().getValue().addAll(insertItemsStartPos, slice);
            } else {
                // The remaining case is a refresh inserting at a given position, used for replies
                // under a comment.
                Integer replyPos =  commentsViewModel.getReplyCommentPos().getValue();

                // When the social type is 0 and the replied-to comment already has replies, the
                // helper rebuilds the slice before it is inserted; the replied-to item is read
                // before the insert, so replyPos still points at it.
                if (commentsViewModel.getFeedItemData().getValue().getSocialType() == 0 &&
                        refresh && replyPos != null &&
                        commentsViewModel.getCommentItems().getValue().get(replyPos).getRepliesCount() > 0) {
                    slice = commentsHelper.getYouTubeReply(slice, commentsViewModel);
                }
                insertItemsStartPos = insertItemPos;
                commentsViewModel.getCommentItems().getValue().addAll(insertItemPos, slice);
            }
            // The size is taken after any rebuild, so the notified range matches what was actually
            // inserted.
            int sizeToInsert = slice.size();
            int startPos = insertItemsStartPos;

            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (commentsAdapter != null)
                    commentsAdapter.notifyItemRangeInserted(startPos, sizeToInsert);
            });

            // Scrolling happens only after a post or refresh, and only when no saved position is
            // pending.
            if ((isAfterCommentPosted || refresh) && lastVisiblePos == null) {

                if (insertItemPos != NONE && insertItemPos != 0)
                    smoothScrollViewTo(insertItemPos);
                else {

                    // A new top-level comment after posting raises the feed's comment count by the
                    // slice size; reply inserts at other positions leave the count unchanged.
                    if (isAfterCommentPosted) {
                        FeedItem feedItem = commentsViewModel.getFeedItemData().getValue();
                        feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + slice.size());
                    }
                    smoothScrollViewTo(0);
                }
            }
        }
    }

    /**
     * Used when posting returned no comment item: the new comment is fetched with a refresh based
     * on the helper's posting info.
     */
    public void commentSent() {
        loadPostedComment(commentsHelper.getPostingCommentInfo(commentsViewModel));
    }

    /**
     * Inserts a comment returned directly by the post. Only a top-level insert (position NONE or
     * 0) raises the comment count by one and scrolls to the bottom; a reply is placed at its
     * position and scrolled to.
     */
    public void commentSent(CommentItem commentItem, int insertItemPos) {
        int insertItemsStartPos;
        if (insertItemPos != NONE && insertItemPos != 0) {
            insertItemsStartPos = insertItemPos;
            commentsViewModel.getCommentItems().getValue().add(insertItemPos, commentItem);
        } else {
            commentsViewModel.getCommentItems().getValue().add(0, commentItem);
            insertItemsStartPos = 0;
        }

        // Unlike commentsLoaded, this notifies the adapter directly without posting to the main
        // thread.
        if (commentsAdapter != null) commentsAdapter.notifyItemRangeInserted(insertItemsStartPos, 1);

        if (insertItemPos != NONE && insertItemPos != 0) {
            smoothScrollViewTo(insertItemPos);
        } else {
            FeedItem feedItem = commentsViewModel.getFeedItemData().getValue();
            feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() + 1);
            smoothScrollViewTo(0);
        }
    }


    private void observeCommentsViewModel() {
        commentsViewModel.getRefreshingIndicator().observe(getViewLifecycleOwner(), this::setRefreshingIndicator);
        // Whenever the socials manager becomes initialized and nothing is loaded yet, a first
        // refresh is started.
        commentsViewModel.getSocialsManagerInitialized().observe(getViewLifecycleOwner(), aBoolean -> {
            if (commentsViewModel.getCommentItems().getValue().size() == 0) {
                refreshFeed();
            }
        });
    }


    /**
     * Fetches the newest COMMENTS_LOADING_COUNT comments as a full refresh; errors are only
     * logged. The view model keeps this subscription as its comments disposable.
     */
    public void refreshFeed() {
        commentsViewModel.setDisposableComments(commentsViewModel.refreshComments(true,
                SocialsManager.COMMENTS_LOADING_COUNT, null, NONE, false)
                .subscribe(comments -> commentsLoaded(comments,true, NONE, false),
                        throwable -> Log.e("Err", "" + throwable)));

    }

    /**
     * Loads the next older page, which commentsLoaded appends to the end of the list.
     */
    public void loadComments() {
        commentsViewModel.setDisposableComments(commentsViewModel.loadComments(false, null,
                NONE, false)
                .subscribe(data -> commentsLoaded(data, false, NONE, false),
                        throwable -> Log.e("Err", "" + throwable)));
    }

    /**
     * Refreshes with the posted comment and its insert position, flagged as after-post, so
     * commentsLoaded inserts at that position and updates the count.
     */
    public void loadPostedComment(CommentStatusItem commentStatusItem) {
        commentsViewModel.setDisposableComments(commentsViewModel.refreshComments(true,
                SocialsManager.COMMENTS_LOADING_COUNT, commentStatusItem.getCommentItem(), commentStatusItem.getAddAfter(), true)
                .subscribe(comments -> commentsLoaded(comments, true, commentStatusItem.getAddAfter(), true),
                        throwable -> Log.e("Err", "" + throwable)));
    }

    public void sendComment() {
        Observable<CommentStatusItem> postingObservable = commentsHelper.sendComment(etCommentInput.getText().toString(), commentsViewModel);

        // A null observable from the helper means nothing is posted and the input is left as it
        // is.
        if (postingObservable == null) return;

        commentsViewModel.getCompositeDisposable().add(postingObservable
                .subscribe(commentStatusItem -> {
                            // The input is cleared only after the post succeeds, so on error the
                            // typed text is kept.
                            etCommentInput.setText("");
                            if (commentStatusItem.getCommentItem() == null)
                                commentSent();
                            else
                                commentSent(commentStatusItem.getCommentItem(), commentStatusItem.getAddAfter());
                        },
                        throwable -> {
                            Log.e("Comment", "Comment posting error " + throwable);
                            // Only this specific IOException message produces a dialog telling the
                            // user to connect their account; other errors are just logged.
                            if (throwable instanceof IOException && throwable.getMessage().contains("The callers YouTube account is not connected to Google+")) {
                                String text = getResources().getString(R.string.comments_youtube_connect_to_google_mes);
                                YouTubeCommentErrorDialog.newInstance(text).show(getFragmentManager(), YOUTUBE_DIALOG_TAG);
                            }
                        }));
    }

    /**
     * The position may be stale by the time the delete finishes, so the count is decremented and
     * the row removed only when that index still holds a comment with the same id.
     */
    public void deleteComment(String commentId, int pos) {
        commentsViewModel.getCompositeDisposable().add(commentsViewModel.deleteComment(commentId)
                .subscribe(likeItem -> {
                    if (pos < commentsViewModel.getCommentItems().getValue().size())
                        if (commentsViewModel.getCommentItems().getValue().get(pos).getId().equals(commentId)) {
                            FeedItem feedItem = commentsViewModel.getFeedItemData().getValue();
                            feedItem.getCommentInfo().setCommentsCount(feedItem.getCommentInfo().getCommentsCount() - 1);
                            if (commentsAdapter != null)
                                commentsAdapter.removeData(pos);
                        }
                }, throwable -> getBaseFunctions().showMessage(getString(R.string.comments_error_deleting))));
    }


    /**
     * The result is ignored and only errors are logged; any change to the like state is left to
     * the view model and adapter.
     */
    public void like(int pos, LikeStatusItem likeStatusItem) {
        commentsViewModel.getCompositeDisposable().add(commentsViewModel.likeComment(pos, likeStatusItem)
                .subscribe(likeItem -> { }, throwable -> Log.e("Err", "" + throwable)));
    }



    /**
     * A single scroller shared by all scroll requests. SNAP_TO_END aligns the target with the end
     * edge, and speed is 100 divided by screen dpi milliseconds per pixel, for example at 480 dpi
     * about 0.21 ms per pixel, so 1000 pixels take about 208 ms.
     */
    private RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(CustomApplication.applicationContext) {
        private final float SPEED = 100f;

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_END;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return SPEED / displayMetrics.densityDpi;
        }
    };


    private HolderClickObserver commentClick = new HolderClickObserver() {
        @Override
        public boolean onHolderLongClick(RecyclerView.ViewHolder holder) {
            // Long clicks are not consumed, so they have no comment-specific action.
            return false;
        }

        @Override
        public void onHolderClick(RecyclerView.ViewHolder holder) {
            // The layout position is checked against the list size before use, since the list may
            // have changed since the row was bound.
            int pos = holder.getLayoutPosition();
            if (pos >= 0 && pos < commentsViewModel.getCommentItems().getValue().size()) {
                onCommentClick(pos);
            }
        }
    };

    /**
     * The adapter passes the new like state as the untyped transfer object, which is cast before
     * like is called.
     */
    private OnItemClickListener.Transfer likeClick = (position, view, transfer) -> {
        if (position >= 0 && position < commentsViewModel.getCommentItems().getValue().size()) {
            like(position, (LikeStatusItem) transfer);
        }
    };

    /**
     * Opens the attachments viewer for the clicked comment, starting at the hovered attachment and
     * passing the social type and the share flag.
     */
    private IAttachmentsView onAttachmentClick = (rootView, position, hoveredAttachmentPos, needShare) -> {
        if (position >= 0 && position < commentsViewModel.getCommentItems().getValue().size()) {
            ArrayList<AttachmentItem> attachments = commentsViewModel.getCommentItems().getValue().get(position).getAttachmentItems();
            getBaseFunctions().openAttachmentsActivity(rootView, attachments, hoveredAttachmentPos, commentsViewModel.getFeedItemData().getValue().getSocialType(), needShare);
        }
    };

    private View.OnClickListener backClick = view -> getBaseFunctions().backFragment();

    private SwipyRefreshLayout.OnRefreshListener onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // With no connection, or no socials manager yet, the spinner is simply stopped rather
            // than starting a request.
            if (ConnectivityReceiver.IsLastStateConnected() && commentsViewModel.isSocialManagerInitialized())
                refreshFeed();
            else
                commentsViewModel.getRefreshingIndicator().setValue(false);
        }
    };

    /**
     * Returns whether a load was started: false while the socials manager is not ready or a load
     * is already running, so no second load is started on top of one in progress.
     */
    private FeedScrollListener.OnLoadListener loadListener = () -> {
        boolean loadPossible = commentsViewModel.isSocialManagerInitialized() &&
                !commentsViewModel.isCommentsLoading();
        if (loadPossible) {
            loadComments();
        }
        return loadPossible;
    };

    /**
     * On reconnect a refresh starts only if the list is empty and the manager is ready; every
     * other case, including a disconnect, stops the spinner when a view exists.
     */
    private Consumer<Boolean> internetListener = connected -> {
        if (connected && commentsViewModel.getCommentItems().getValue().size() == 0 &&
                commentsViewModel.isSocialManagerInitialized()) {
            refreshFeed();
        } else if (getView() != null) {
            commentsViewModel.getRefreshingIndicator().setValue(false);
        }
    };

    private Consumer<ViewTranslationInfo> snackbarTranslationConsumer = viewTranslationInfo -> {
        // The offset is subtracted from the list's bottom padding and added to the input bar's
        // translation; with padding 0, an input translation of 0 and an offset of -120, the
        // padding becomes 120 and the bar moves to -120.
        float snackbarOffset = getSnackbarOffset(viewTranslationInfo);
        int bottomPadding = (int) (rvComments.getPaddingBottom() - snackbarOffset);
        rvComments.setPadding(rvComments.getPaddingLeft(), rvComments.getPaddingTop(),
                rvComments.getPaddingRight(), bottomPadding);
        snackbarOffset = snackbarOffset + llCommentsInput.getTranslationY();
        llCommentsInput.setTranslationY(snackbarOffset);
    };


    /**
     * Clears the view model's loading info and hides the keyboard before handing back navigation
     * and the feed-update notice to the host.
     */
    public void onBackProcessing() {
        commentsViewModel.destroyCommentsLoadingInfo();
        KeyboardUtils.hideKeyboard(getContext(), getView());
        getBaseFunctions().onBackFromComments();
        getBaseFunctions().feedUpdated();
    }


    @Override
    public void onBackPressed() {
        onBackProcessing();
    }

}
