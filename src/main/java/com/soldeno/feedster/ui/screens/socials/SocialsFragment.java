/*
 * Shows a two-column grid of social network cards that the user switches on and off, and records
 * which types were added or removed during this visit in lists held by the view model. On back
 * press it reports any changes through the base functions. On first open, a confirm button pulses
 * while at least one social has been added in this visit, driven by chained scale animators.
 * Adding a social that is not yet authorized goes through a one-time confidential dialog or the
 * view model's auth flow, with this fragment passed as the callback. Adapter notifications and
 * popup menus treat the social type as the item position.
 */
package com.soldeno.feedster.ui.screens.socials;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.GridSocialsItemDecoration;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.soldeno.feedster.data.remote.SocialNetworks;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.custom.CustomFragment;
import com.soldeno.feedster.ui.dialogs.FeedTypeDialog;
import com.soldeno.feedster.ui.dialogs.FirstSocialAddingDialog;
import com.soldeno.feedster.ui.screens.AfterGuideActivity;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.views.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.AnalyticUtils;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocialsFragment extends CustomFragment implements ISocialAction {

    public static final String TAG = "SocialsFragment";
    /**
     * Argument key read in onCreate and copied into the view model, where it selects the toolbar
     * style and whether the confirm button is wired at all.
     */
    public static final String IS_FIRST_OPEN = "IsFirstOpen";

    private SocialsViewModel socialsViewModel;

    /**
     * Bundle key for the grid's scroll state, saved in onSaveInstanceState and restored in
     * onActivityCreated.
     */
    private final String RECYCLER_STATE_KEY = "SocialsRecyclerState";
    private RecyclerView rvSocials;
    private final int COLUMN_COUNT = 2;

    private GridLayoutManager layoutManager;
    /**
     * Reset in onCreateView and set in onStart; the manager-initialized observer only sends a
     * range-insert notification once the fragment has started.
     */
    private boolean isStarted;

    /**
     * Assigned only on first open and null otherwise, so every confirm-animation path must stay
     * behind an isFirstOpen check.
     */
    private ImageView ivConfirm;
    /**
     * While true, initSocialFirstAdded skips its hide branch, so an empty added list during setup
     * does not start a hide animation.
     */
    private boolean isConfirmIniting; // it is for invoking initSocialFirstAdded method
    /**
     * confirmAnimator is the endless shrink-grow pulse, and null means no pulse is built;
     * confirmHideAnimator shrinks the button to zero and then hides it.
     */
    private AnimatorSet confirmAnimator, confirmHideAnimator;
    /**
     * Set when the pulse starts and cleared when it is stopped or torn down; initSocialFirstAdded
     * reads it to decide whether an existing pulse needs restarting.
     */
    private boolean isConfirmAnimatorRunning;

    private SocialsAdapter socialsAdapter;

    public static SocialsFragment newInstance(boolean isFirstOpen) {
        Bundle args = new Bundle();
        args.putBoolean(IS_FIRST_OPEN, isFirstOpen);
        SocialsFragment fragment = new SocialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the animator fields and flags across configuration changes,
        // while onDestroyView drops the view references.
        setRetainInstance(true);

        socialsViewModel = ViewModelProviders.of(this).get(SocialsViewModel.class);
        // Expects the arguments Bundle set by newInstance; the value overwrites the view model's
        // flag on every creation.
        boolean isFirstOpen = getArguments().getBoolean(IS_FIRST_OPEN);
        socialsViewModel.getIsFirstOpen().setValue(isFirstOpen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_socials, container, false);
        // The init calls below read isFirstOpen, so they rely on onCreate having already set it in
        // the view model.
        isStarted = false;

        initToolbar(viewFragment);
        initBackgroundView(viewFragment);
        initRecyclerView(viewFragment);
        initConfirmView(viewFragment);
        return viewFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the socials manager; the observer registered below fills the grid once the view
        // model reports it initialized.
        socialsViewModel.initSocialsManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Snackbar movement is only followed on Lollipop and later; the subscription goes into
            // the view model's disposable container, so it is disposed on the view model's terms
            // rather than the view's.
            socialsViewModel.getCompositeDisposable().add(getBaseFunctions().subscribeOnSnackbarTranslationChanges(snackbarTranslationConsumer));
        }

        observeSocialsViewModel();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the scroll position here because the layout manager only exists after
            // onCreateView has run.
            layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(RECYCLER_STATE_KEY));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancelAnimator removes the listeners first, so the pulse's end callback cannot restart
        // it, and nulling the field makes the next initSocialFirstAdded rebuild it through
        // setVisibilityConfirmView.
        cancelAnimator(confirmAnimator);
        confirmAnimator = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null after onDestroyView, in which case no scroll state is saved.
        if (layoutManager != null) {
            outState.putParcelable(RECYCLER_STATE_KEY, layoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks that can arrive after the view is gone check these fields for null before
        // using them.
        socialsAdapter = null;
        layoutManager = null;
        ivConfirm = null;
        rvSocials = null;
    }

    @Override
    public BaseViewModel getViewModel() {
        return socialsViewModel;
    }

    private void initToolbar(View viewFragment) {
        Toolbar toolbar = viewFragment.findViewById(R.id.toolbar);

        // On first open there is no back arrow and the toolbar becomes the action bar, which
        // requires the host to be AfterGuideActivity; otherwise a back icon wired to backClick is
        // shown.
        if (socialsViewModel.getIsFirstOpen().getValue()) {
            initToolbar(toolbar, -1, R.string.socials_title_text, -1, -1, null);
            ((AfterGuideActivity) getActivity()).setSupportActionBar(toolbar);
        } else {
            initToolbar(toolbar, -1, R.string.socials_title_text, R.drawable.ic_back_white, -1, backClick);
        }
    }

    private void initBackgroundView(View viewFragment) {
        ImageView ivBackground = viewFragment.findViewById(R.id.ivBackground);

        // Loads the background without a disk cache, centre-cropped, and cross-fades it in.
        Glide.with(getContext())
                .load(R.drawable.socials_background_image)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivBackground);
    }

    private void initRecyclerView(View viewFragment) {
        rvSocials = viewFragment.findViewById(R.id.rvSocials);
        final View dividerView = viewFragment.findViewById(R.id.dividerView);

        layoutManager = new GridLayoutManager(getContext(), COLUMN_COUNT);
        rvSocials.setLayoutManager(layoutManager);
        //noinspection ConstantConditions
        rvSocials.addItemDecoration(new GridSocialsItemDecoration(ResourceUtils.getPx(R.dimen.socials_card_biggest_horiz_margin),
                ResourceUtils.getPx(R.dimen.socials_card_smallest_horiz_margin), ResourceUtils.getPx(R.dimen.socials_card_smallest_vert_margin)));
        //noinspection ConstantConditions
        rvSocials.getItemAnimator().setAddDuration(500);
        // Clearing the layout animation leaves item arrival to the item animator's 500 ms add
        // animation set just above.
        rvSocials.setLayoutAnimation(null);

        // The adapter is built on the view model's item list, so indexes into getSocialItems in
        // the click handlers match adapter positions.
        socialsAdapter = new SocialsAdapter(socialsViewModel.getSocialItems().getValue(), onSocialClick, clickMore);
        rvSocials.setAdapter(socialsAdapter);

        rvSocials.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The divider is hidden only while the first card is fully visible, that is while
                // the grid is scrolled to the top.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initConfirmView(View viewFragment) {
        final ImageView ivConfirmView = viewFragment.findViewById(R.id.ivConfirm);

        // Only on first open is the confirm button bound; it then gets its initial state from the
        // socials already added in this visit.
        if (socialsViewModel.getIsFirstOpen().getValue()) {
            ivConfirm = ivConfirmView;
            isConfirmIniting = true;

            ivConfirm.setOnClickListener(confirmClick);
            initSocialFirstAdded();

            isConfirmIniting = false;
        }
    }

    /**
     * Resumes the pulse only if the button is currently shown, so a hidden button never starts
     * pulsing again.
     */
    private void startConfirmAnimation() {
        if (ivConfirm.getVisibility() == View.VISIBLE) {
            confirmAnimatorOnStart();
        }
    }

    private void stopConfirmAnimation() {
        isConfirmAnimatorRunning = false;
        cancelAnimator(confirmAnimator);
    }

    /**
     * Grows from the current scale to 1.5 over 1000 ms, then builds and starts the loop; for
     * example, a pulse stopped at scale 1.2 resumes with 1.2 to 1.5 before looping.
     */
    private void confirmAnimatorOnStart() {
        AnimatorUtils
                .scale(ivConfirm, ivConfirm.getScaleY(), 1.5f, 1000,
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                initConfirmAnimator();
                                confirmAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                .start();
    }

    /**
     * One cycle runs 1.5 to 1 and back to 1.5, 1000 ms each, 2 s in total; the end listener
     * restarts it for as long as the field still holds an animator.
     */
    private void initConfirmAnimator() {
        confirmAnimator = new AnimatorSet();

        AnimatorSet scaleStart = AnimatorUtils.scale(ivConfirm, 1.5f, 1.f, 1000, null);
        AnimatorSet scaleEnd = AnimatorUtils.scale(ivConfirm, 1.f, 1.5f, 1000, null);

        confirmAnimator.playSequentially(scaleStart, scaleEnd);
        confirmAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isConfirmAnimatorRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The hide path and onStop null the field, which stops the loop here.
                if (confirmAnimator != null) {
                    confirmAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows the button with a grow-in followed by the pulse, or hides it with a shrink-out; both
     * run for 1000 ms.
     */
    private void setVisibilityConfirmView(boolean visible) {
        if (visible) {
            // While an add is pending (set in addSocial), the button is shown without animation so
            // no pulse runs during authorization.
            if (!socialsViewModel.getIsSocialAdding().getValue()) {
                initConfirmAnimator();
                AnimatorUtils
                        .scale(ivConfirm, 0.f, 1.5f, 1000,
                                new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        isConfirmAnimatorRunning = true;

                                        // A hide still in progress would set the button to GONE
                                        // when it ends, so it is cancelled before showing.
                                        if (confirmHideAnimator != null && confirmHideAnimator.isRunning()) {
                                            cancelAnimator(confirmHideAnimator);
                                        }

                                        ivConfirm.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Avoids starting the loop twice if it is already running.
                                        if (confirmAnimator != null && !confirmAnimator.isRunning()) {
                                            confirmAnimator.start();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                        .start();
            } else {
                ivConfirm.setVisibility(View.VISIBLE);
            }
        } else {
            // The pulse is torn down and nulled before hiding, so a later show builds a fresh one.
            if (confirmAnimator != null) {
                cancelAnimator(confirmAnimator);
                isConfirmAnimatorRunning = false;
                confirmAnimator = null;
            }

            // Shrinks from the current scale to zero; the button stays visible while shrinking and
            // is set to GONE only when finished.
            confirmHideAnimator = AnimatorUtils
                    .scale(ivConfirm, ivConfirm.getScaleY(), 0.f, 1000,
                            new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    ivConfirm.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ivConfirm.setVisibility(View.GONE);
                                    // Strips the hide animator's own listeners once it has
                                    // finished.
                                    cancelAnimator(confirmHideAnimator);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });

            if (confirmHideAnimator != null) {
                confirmHideAnimator.start();
            }
        }
    }

    /**
     * Listeners are removed before end() so end callbacks, which restart the pulse or change
     * visibility, do not fire; end() moves the set to its final values.
     */
    private void cancelAnimator(AnimatorSet animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
        }
    }

    /**
     * Only acts on first open: with at least one added social it shows the button if no pulse
     * exists, or restarts a pulse that is not running; with none it hides the button unless setup
     * is running or a hide is already under way.
     */
    private void initSocialFirstAdded() {
        if (socialsViewModel.getIsFirstOpen().getValue()) {
            if (!socialsViewModel.getAddedSocials().getValue().isEmpty()) {
                if (confirmAnimator == null) {
                    setVisibilityConfirmView(true);
                } else if (!isConfirmAnimatorRunning) {
                    startConfirmAnimation();
                }
            } else if (!isConfirmIniting) {
                if (confirmHideAnimator == null || !confirmHideAnimator.isRunning()) { // if hide animation is running we don't want to start it one more time
                    setVisibilityConfirmView(false);
                }
            }
        }
    }

    /**
     * No-op if the type is already recorded as added; otherwise every copy is removed from the
     * deleted list, iterating backwards so removals do not shift unvisited entries, and the type
     * is appended. Example: added [] and deleted [2, 2] with type 2 gives deleted [] and added
     * [2].
     */
    private void addSocialsResultAdded(int socialType) {
        for (int i = 0; i < socialsViewModel.getAddedSocials().getValue().size(); i++) {
            if (socialsViewModel.getAddedSocials().getValue().get(i) == socialType) {
                return;
            }
        }

        for (int i = socialsViewModel.getDeletedSocials().getValue().size() - 1; i >= 0; i--) {
            if (socialsViewModel.getDeletedSocials().getValue().get(i) == socialType) {
                socialsViewModel.getDeletedSocials().getValue().remove(i);
            }
        }

        socialsViewModel.getAddedSocials().getValue().add(socialType);
    }

    /**
     * addSocialsResultAdded keeps at most one copy of a type in the added list; the type is then
     * appended to the deleted list without a duplicate check.
     */
    private void addSocialsResultDeleted(int socialType) {
        for (int i = 0; i < socialsViewModel.getAddedSocials().getValue().size(); i++) {
            if (socialsViewModel.getAddedSocials().getValue().get(i) == socialType) {
                socialsViewModel.getAddedSocials().getValue().remove(i);
            }
        }

        socialsViewModel.getDeletedSocials().getValue().add(socialType);
    }

    /**
     * Reports only when something was added, deleted or re-sorted, and passes the view model's
     * lists themselves.
     */
    private void onBackProcessing() {
        if (socialsViewModel.getAddedSocials().getValue().size() > 0
                || socialsViewModel.getDeletedSocials().getValue().size() > 0
                || socialsViewModel.getIsSortingChanged().getValue()) {
            getBaseFunctions().socialsChangedResult(socialsViewModel.getAddedSocials().getValue(),
                    socialsViewModel.getDeletedSocials().getValue(),
                    socialsViewModel.getIsSortingChanged().getValue());
        }
    }

    private void openConfidentialDialog(int socialType) {
        // The flag is cleared before the dialog is shown, so the confidential dialog appears only
        // for the first add while the preference stays false.
        PreferenceManager.getInstance().setFirstSocialAdding(false);

        FirstSocialAddingDialog confidentialDialog = FirstSocialAddingDialog
                .newInstance(socialType, R.string.socials_confidential_description);
        confidentialDialog.show(getChildFragmentManager(), "ConfidentialDialog");
    }

    @Override
    public void addSocial(int socialType) {
        // Marked as adding first so that setVisibilityConfirmView shows the button without a pulse
        // until socialAdded or socialNotAdded clears the flag.
        socialsViewModel.getIsSocialAdding().setValue(true);

        if (!socialsViewModel.isSocialAuthorized(socialType)) {
            // The pulse is stopped while authorization or the dialog is in front; an already
            // authorized type goes straight to socialAdded.
            stopConfirmAnimation();

            if (PreferenceManager.getInstance().isFirstSocialAdding()) {
                openConfidentialDialog(socialType);
            } else {
                socialsViewModel.auth(socialType, getFragmentManager(), this);
            }
        } else {
            socialAdded(socialType);
        }
    }

    @Override
    public void deleteSocial(int socialType) {
        // Recording the deletion before initSocialFirstAdded lets the confirm button hide when the
        // last added social is removed.
        addSocialsResultDeleted(socialType);
        initSocialFirstAdded();

        if (socialsViewModel.isSocialManagerInitialized()) {
            socialsViewModel.saveSocialAdded(socialType, false);

            // Only type 0 loses its authorization on a plain delete; other types keep it unless
            // cleared from the popup menu.
            if (socialType == 0) {
                socialsViewModel.saveSocialAuthorized(socialType, false);
            }
        }

        if (socialsAdapter != null) {
            List<Integer> payloads = Collections.singletonList(SocialsAdapter.CHANGED_BUTTON_STATE);
            // The payload asks the adapter to refresh just the card's button state, with the type
            // used as the position.
            socialsAdapter.notifyItemChanged(socialType, payloads);
        }

        SocialNetworks.getInstance().destroy(socialType);

        socialsViewModel.refreshWidgetsData(getContext());

        AnalyticUtils.socialEvent(socialsViewModel.getSocialItem(socialType));
    }

    @Override
    public void socialAdded(int socialType) {
        // The flag is cleared before initSocialFirstAdded so that showing the confirm button runs
        // its grow-in and pulse.
        socialsViewModel.getIsSocialAdding().setValue(false);

        addSocialsResultAdded(socialType);
        initSocialFirstAdded();

        if (socialsViewModel.isSocialManagerInitialized()) {
            socialsViewModel.saveSocialAdded(socialType, true);

            if (!socialsViewModel.isSocialAuthorized(socialType)) {
                socialsViewModel.saveSocialAuthorized(socialType, true);
            }
        }

        if (socialsAdapter != null) {
            List<Integer> payloads = Collections.singletonList(SocialsAdapter.CHANGED_BUTTON_STATE);
            socialsAdapter.notifyItemChanged(socialType, payloads);
        }

        if (layoutManager != null && PreferenceManager.getInstance().isShowSocialPossibilitiesTooltip()
                && layoutManager.findViewByPosition(socialType) != null) {

            // After 600 ms on the main thread the layout manager and holder are looked up again,
            // since the view may have been destroyed or the card scrolled away in the meantime.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (layoutManager == null) {
                    return;
                }
                View holderView = layoutManager.findViewByPosition(socialType);
                if (holderView == null) {
                    return;
                }
                Tooltip.getInstance().showSourcePossibilities(getActivity(),
                        holderView.findViewById(R.id.ivSocialMore));
            }, 600, TimeUnit.MILLISECONDS);
        }

        socialsViewModel.refreshWidgetsData(getContext());

        AnalyticUtils.socialEvent(socialsViewModel.getSocialItem(socialType));
    }

    @Override
    public void socialNotAdded(int socialType) {
        socialsViewModel.getIsSocialAdding().setValue(false);

        // Restarts the pulse that addSocial stopped.
        if (socialsViewModel.getIsFirstOpen().getValue()) {
            startConfirmAnimation();
        }

        if (getBaseFunctions() != null) {
            getBaseFunctions().showMessage(getString(R.string.socials_not_added_mes));
        }
    }

    public void openSettings() {
        getBaseFunctions().openSettingsFragment(true);
    }

    public void moreClicked(int socialType, View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        int index = 1;

        // Types 4, 0 and 1 get a feed-type item, and every type except 0 gets a clear item; for
        // example, type 4 shows both, type 0 only feed type, and type 3 only clear.
        if (socialType == 4 || socialType == 0 || socialType == 1) {
            popupMenu.getMenu().add(1, R.id.feed_type, 2, R.string.socials_reddit_feed_type);

            index = 2;
        }

        if (socialType != 0) {
            popupMenu.getMenu().add(1, R.id.action_clear, index, R.string.socials_more_clear);
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == R.id.feed_type) {
                FeedTypeDialog dialog = FeedTypeDialog.newInstance(socialType);
                dialog.setISocialAction(this);
                dialog.show(getChildFragmentManager(), "FeedType");
            } else {
                // Any item other than feed type logs out, clears authorization and then runs the
                // normal delete path.
                socialsViewModel.logout(socialType);
                socialsViewModel.saveSocialAuthorized(socialType, false);
                deleteSocial(socialType);
            }
            return false;
        });

        popupMenu.show();
    }

    @Override
    public void changesNotSaved() {
        if (getBaseFunctions() != null) {
            getBaseFunctions().showMessage(getString(R.string.socials_not_saved_changes_mes));
        }
    }

    @Override
    public void sortingChanged(int socialType) {
        boolean isSortingChanged = false;
        int feedType = -1;

        // For types 0, 4 and 1 the stored feed type is compared with the sorting position in the
        // view model, and on a difference the stored feed token is reset; any other type leaves
        // isSortingChanged false.
        switch (socialType) {
            case 0:
                feedType = SocialsPreferenceManager.getInstance().getYouTubeFeedType();
                isSortingChanged = feedType != socialsViewModel.getYoutubeSortingPos().getValue();

                if (isSortingChanged) {
                    SocialsPreferenceManager.getInstance().setYouTubeFeedToken("");
                }
                break;
            case 4:
                feedType = SocialsPreferenceManager.getInstance().getRedditFeedType();
                isSortingChanged = feedType != socialsViewModel.getRedditSortingPos().getValue();

                if (isSortingChanged) {
                    SocialsPreferenceManager.getInstance().setRedditFeedToken("");
                }
                break;
            case 1:
                feedType = SocialsPreferenceManager.getInstance().getInstagramFeedType();
                isSortingChanged = feedType != socialsViewModel.getInstagramSortingPos().getValue();

                if (isSortingChanged) {
                    SocialsPreferenceManager.getInstance().setInstagramFeedToken("");
                }
                break;
        }

        // The flag is combined with earlier calls, so any sorting change made on this screen is
        // reported by onBackProcessing.
        socialsViewModel.getIsSortingChanged().setValue(isSortingChanged
                || socialsViewModel.getIsSortingChanged().getValue());

        if (isSortingChanged) {
            // A real change also turns off the categories tooltip and logs the chosen feed type.
            PreferenceManager.getInstance().setShowCategoriesTooltip(false);

            AnalyticUtils.socialCategoryEvent(socialsViewModel.getSocialItem(socialType), feedType);
        }
    }

    private void observeSocialsViewModel() {
        socialsViewModel.getSocialsManagerInitialized().observe(getViewLifecycleOwner(), isInitialized -> {
            // The list is filled only while the adapter is empty, so repeated emissions do not
            // duplicate cards; before onStart no range-insert notification is sent.
            if (socialsAdapter != null && socialsAdapter.getItemCount() == 0) {
                socialsViewModel.getSocialItems().getValue().addAll(socialsViewModel.getInitedSocials());
                if (isStarted) {
                    socialsAdapter.notifyItemRangeInserted(0, socialsViewModel.getSocialItems().getValue().size());
                }
            }
        });
    }

    @Override
    public void onFragmentSelected() {

    }

    @Override
    public String getFragmentTagName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        onBackProcessing();
    }

    private OnItemClickListener.Default clickMore = (pos, anchor) -> {
        // The bounds check ignores positions outside the item list, such as the one reported for a
        // holder that is no longer laid out.
        if (pos >= 0 && pos < socialsViewModel.getSocialItems().getValue().size()) {
            SocialItem item = socialsViewModel.getSocialItems().getValue().get(pos);
            moreClicked(item.getType(), anchor);
        }
    };

    private HolderClickObserver onSocialClick = new HolderClickObserver() {
        @Override
        public boolean onHolderLongClick(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public void onHolderClick(RecyclerView.ViewHolder holder) {
            // A card toggles: an added social is deleted, any other goes through addSocial.
            int pos = holder.getLayoutPosition();
            if (pos >= 0 && pos < socialsViewModel.getSocialItems().getValue().size()) {
                SocialItem item = socialsViewModel.getSocialItems().getValue().get(pos);
                if (item.isAdded()) {
                    deleteSocial(item.getType());
                } else {
                    // check is social authorized otherwise ask user confirm social adding
                    addSocial(item.getType());
                }
            }
        }
    };

    /**
     * Only bound on first open, when the host is AfterGuideActivity.
     */
    private View.OnClickListener confirmClick = (View v) -> {
        ((AfterGuideActivity) getActivity()).openBaseActivity(0);
    };

    private View.OnClickListener backClick = (View v) -> {
        getBaseFunctions().backFragment();
    };

    /**
     * Subtracts the snackbar offset from the grid's bottom padding and truncates the result to
     * int; for example, padding 16 with an offset of -48 becomes 64.
     */
    private Consumer<ViewTranslationInfo> snackbarTranslationConsumer = (ViewTranslationInfo info) -> {
        float offset = getSnackbarOffset(info);

        int top = rvSocials.getPaddingTop();
        int left = rvSocials.getPaddingLeft();
        int right = rvSocials.getPaddingRight();
        int bottom = (int) (rvSocials.getPaddingBottom() - offset);
        rvSocials.setPadding(left, top, right, bottom);
    };
}
