/*
 * Shows the grid of social network cards, lets the user connect or remove each network, and keeps
 * track of what changed during the session. onCreate records the three baseline feed types and
 * empty added and deleted lists. onCreateView builds the toolbar, background, grid and confirm
 * button. onViewCreated calls SocialsManager.init(this), and socialsInitialized later fills the
 * shared item list. addSocial sends a network to its authorization flow, a one-time dialog or
 * socialAdded, and each add or delete updates the net change lists. In first-open mode a confirm
 * button pulses while the added list is non-empty. On back, the added and deleted lists and the
 * sorting flag are passed to the host.
 */
package com.soldeno.feedster.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.GridSocialsItemDecoration;
import com.soldeno.feedster.R;
import com.soldeno.feedster.activities.AfterGuideActivity;
import com.soldeno.feedster.adapters.SocialsAdapter;
import com.soldeno.feedster.dialogs.FeedTypeDialog;
import com.soldeno.feedster.dialogs.FirstSocialAddingDialog;
import com.soldeno.feedster.items.SocialItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsManager;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.models.CustomFragment;
import com.soldeno.feedster.socials.ISocial;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.socials.SocialNetworks;
import com.soldeno.feedster.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.ResourceUtils;

import java.util.ArrayList;

public class SocialsFragment extends CustomFragment implements ISocialAction,
        ISocial {

    public static final String TAG = "SocialsFragment";

    /**
     * Argument key for the first-open flag that newInstance stores and onCreate reads back.
     */
    public static final String IS_FIRST_OPEN = "IsFirstOpen";

    /**
     * Bundle key under which the grid layout manager's scroll state is saved and restored.
     */
    private final String RECYCLER_STATE_KEY = "SocialsRecyclerState";

    private final int COLUMN_COUNT = 2;

    /**
     * Item list shared with the adapter. Because the instance is retained, it is created only once
     * and reused by every new adapter built in initRecyclerView.
     */
    private ArrayList<SocialItem> socialItems;

    private SocialsAdapter socialsAdapter;

    /**
     * Set to null in onDestroyView, so delayed callbacks and saveInstanceState check it before
     * use.
     */
    private GridLayoutManager layoutManager;

    /**
     * Assigned only in first-open mode; every confirm animation method works on this view.
     */
    private ImageView ivConfirm;

    /**
     * Set true when a pulse or grow animation starts and false when the pulse is stopped, so
     * initSocialFirstAdded can tell an idle loop from a running one.
     */
    private boolean isConfirmAnimatorRunning;
    /**
     * Looping pulse that restarts itself from its end listener. Setting it to null, or clearing
     * its listeners through cancelAnimator, ends the loop.
     */
    private AnimatorSet confirmAnimator;
    /**
     * Shrink animation that hides the confirm view. It is kept so a later show can cancel it
     * before its end listener sets the view to GONE.
     */
    private AnimatorSet confirmHideAnimator;
    private boolean isFirstOpen;
    /**
     * True only while initConfirmView runs, so the first check with an empty added list does not
     * play a hide animation.
     */
    private boolean isConfirmIniting;
    /**
     * True from addSocial until socialAdded or socialNotAdded. While it is true, showing the
     * confirm view skips the grow animation and the pulse.
     */
    private boolean isSocialAdding;

    /**
     * Feed types read once in onCreate and used by sortingChanged as the baseline for detecting a
     * change.
     */
    private int redditSortingPos;
    private int youtubeSortingPos;
    private int instagramSortingPos;

    /**
     * Net changes in this session. addSocialsResultAdded keeps each type in the added list at most
     * once, while the deleted list may repeat a type.
     */
    private ArrayList<Integer> addedSocials;
    private ArrayList<Integer> deletedSocials;
    private boolean isSortingChanged;

    /**
     * False from view creation until onStart. It decides whether initItems must notify the adapter
     * about inserted items.
     */
    private boolean isStarted;

    /**
     * Stays null until socialsInitialized delivers it, which is why deleteSocial and socialAdded
     * check it.
     */
    private SocialsManager socialsManager;

    public SocialsFragment() {
    }

    /**
     * The flag goes into the arguments Bundle so that onCreate can read it. onCreate calls
     * getArguments() without a null check, so the fragment has to be built through this method.
     */
    public static SocialsFragment newInstance(boolean isFirstOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FIRST_OPEN, isFirstOpen);

        SocialsFragment fragment = new SocialsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, so the item list,
        // change lists and manager survive while only the view is rebuilt.
        setRetainInstance(true);
        isFirstOpen = getArguments().getBoolean(IS_FIRST_OPEN);
        isSortingChanged = false;
        redditSortingPos = SocialsPreferenceManager.getInstance().getRedditFeedType();
        youtubeSortingPos = SocialsPreferenceManager.getInstance().getYouTubeFeedType();
        instagramSortingPos = SocialsPreferenceManager.getInstance().getInstagramFeedType();
        addedSocials = new ArrayList<>();
        deletedSocials = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_socials,container,false);

        // Reset for each new view, so that items arriving before onStart are appended without
        // notifications.
        isStarted = false;

        initToolbar((Toolbar) viewFragment.findViewById(R.id.toolbar));
        initBackgroundView((ImageView) viewFragment.findViewById(R.id.ivBackground));
        initRecyclerView((RecyclerView) viewFragment.findViewById(R.id.rvSocials),
                viewFragment.findViewById(R.id.dividerView));
        initConfirmView((ImageView) viewFragment.findViewById(R.id.ivConfirm));

        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first view triggers init. With a retained instance, later views reuse the
        // manager and the already filled item list.
        if(socialsManager == null){
            SocialsManager.init(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // layoutManager was created in onCreateView before this point, so the saved scroll
            // position can be applied directly.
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
        // cancelAnimator removes the loop's listeners before ending it, so it cannot restart.
        // Clearing the field makes initSocialFirstAdded rebuild the pulse with a grow animation
        // next time.
        cancelAnimator(confirmAnimator);
        confirmAnimator = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because layoutManager is null once the view has been destroyed.
        if(layoutManager != null) {
            outState.putParcelable(RECYCLER_STATE_KEY, layoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained fragment outlives its views, so view-bound objects are released here to
        // avoid holding the old hierarchy.
        socialsAdapter = null;
        layoutManager = null;
        ivConfirm = null;
    }

    @Override
    public void onFragmentSelected() {
    }



    private void initToolbar(Toolbar toolbar) {
        // In first-open mode the toolbar gets no back action and becomes the action bar of the
        // host, which must be an AfterGuideActivity for the cast. Otherwise it gets a back icon
        // bound to backClick.
        if(isFirstOpen){
            initToolbar(toolbar, -1, R.string.socials_title_text,
                    -1, -1, null);
            ((AfterGuideActivity) getActivity()).setSupportActionBar(toolbar);
        } else {
            initToolbar(toolbar, -1, R.string.socials_title_text,
                    R.drawable.ic_back_white, -1, backClick);
        }
    }

    private void initBackgroundView(ImageView ivBackground){
        // Loads a bundled drawable without disk caching, center-cropped and cross-faded into the
        // background view.
        Glide.with(getContext())
                .load(R.drawable.socials_background_image)
                .apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivBackground);
    }

    private void initRecyclerView(RecyclerView recyclerView, View dividerView) {
        if(socialItems == null) {
            socialItems = new ArrayList<>();
        }

        layoutManager = new GridLayoutManager(getContext(),
                COLUMN_COUNT);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new GridSocialsItemDecoration(
                ResourceUtils.getPx(R.dimen.socials_card_biggest_horiz_margin),
                ResourceUtils.getPx(R.dimen.socials_card_smallest_horiz_margin),
                ResourceUtils.getPx(R.dimen.socials_card_smallest_vert_margin)));
        // Newly inserted cards animate in over 800 ms.
        recyclerView.getItemAnimator().setAddDuration(800);
        recyclerView.setLayoutAnimation(null);

        socialsAdapter = new SocialsAdapter(socialItems,
                this);
        recyclerView.setAdapter(socialsAdapter);

        // The divider is hidden only when item 0 is fully visible. With two columns, scrolling row
        // 0 partly off screen makes the first completely visible position 2 and shows the divider.
        // If no item is fully visible, the position is -1 and the divider is also shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0){
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initConfirmView(ImageView ivConfirm) {
        // Outside first-open mode the confirm view is never referenced or given a listener.
        if(isFirstOpen){
            this.ivConfirm = ivConfirm;
            isConfirmIniting = true;
            this.ivConfirm.setOnClickListener(confirmClick);
            initSocialFirstAdded();
            isConfirmIniting = false;
        }
    }

    private void startConfirmAnimation() {
        // Pulsing is resumed only when the view is already shown. A hidden button stays hidden.
        if(ivConfirm.getVisibility() == View.VISIBLE) {
            confirmAnimatorOnStart();
        }
    }

    /**
     * Ends the loop but keeps the field, so initSocialFirstAdded later takes the
     * startConfirmAnimation branch instead of replaying the grow animation.
     */
    private void stopConfirmAnimation() {
        isConfirmAnimatorRunning = false;
        cancelAnimator(confirmAnimator);
    }

    private void confirmAnimatorOnStart(){
        // Grows from the current scale to 1.5 over 1000 ms, then builds a fresh loop and starts
        // it. The old loop's listeners were removed when it was cancelled, so a new set is needed.
        AnimatorUtils.scale(ivConfirm, ivConfirm.getScaleY(), 1.5f,
                1000, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        initConfirmAnimator();
                        confirmAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();

    }

    private void initConfirmAnimator() {
        confirmAnimator = new AnimatorSet();
        // One cycle shrinks from 1.5 to 1 and grows back to 1.5, each step taking 1000 ms, so a
        // full pulse takes 2 s and starts from the scale the grow animation ends at.
        confirmAnimator.playSequentially(AnimatorUtils.scale(ivConfirm, 1.5f, 1,
                1000, null),
                AnimatorUtils.scale(ivConfirm, 1, 1.5f,
                        1000, null));
        confirmAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isConfirmAnimatorRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When the field has been cleared, the loop stops after its current cycle.
                if (confirmAnimator != null) {
                    confirmAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void setVisibilityConfirmView(boolean isVisible) {
        // When showing and no addition is pending, the button grows from scale 0 to 1.5 before the
        // loop starts. During an addition it is only made visible, because addSocial has stopped
        // the pulse.
        if(isVisible) {
            if(!isSocialAdding) {
                initConfirmAnimator();
                AnimatorUtils.scale(ivConfirm, 0, 1.5f, 1000,
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                isConfirmAnimatorRunning = true;
                                // A running hide is cancelled without listeners, so its end
                                // callback cannot set the view to GONE after this show.
                                if (confirmHideAnimator != null && confirmHideAnimator.isRunning()) {
                                    cancelAnimator(confirmHideAnimator);
                                }
                                ivConfirm.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Skips the start if the loop was already started by another path.
                                if (confirmAnimator != null && !confirmAnimator.isRunning()) {
                                    confirmAnimator.start();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        }).start();
            } else {
                ivConfirm.setVisibility(View.VISIBLE);
            }
        } else {
            // The hide path drops the loop first, so no pulse restarts while the view shrinks to 0
            // from its current scale.
            if(confirmAnimator != null) {
                cancelAnimator(confirmAnimator);
                isConfirmAnimatorRunning = false;
                confirmAnimator = null;
            }
            confirmHideAnimator = AnimatorUtils.scale(ivConfirm, ivConfirm.getScaleY(), 0,
                    1000,
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            ivConfirm.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            ivConfirm.setVisibility(View.GONE);
                            // Clears the finished hide animation's listeners so they cannot fire
                            // again.
                            cancelAnimator(confirmHideAnimator);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
            if(confirmHideAnimator != null) {
                confirmHideAnimator.start();
            }
        }
    }

    /**
     * Listeners are removed before end() so that ending the set does not trigger the loop restart
     * or the hide's GONE callback. end() jumps to the final values and cancel() then stops it.
     */
    private void cancelAnimator(AnimatorSet animatorSet) {
        if(animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
    }

    private void initItems(boolean onScreen) {
        // Appends every social the manager returns. The notified range starts at 0 and spans the
        // whole list, so it matches only when the list was empty before the call. For example,
        // seven returned items notify positions 0 to 6.
        socialItems.addAll(socialsManager.getSocials());
        if(onScreen) {
            socialsAdapter.notifyItemRangeInserted(0, socialItems.size());
        }
    }

    /**
     * Shows or pulses the confirm button while at least one social is in the added list. An
     * unbuilt loop gets the grow animation, a built but stopped loop is restarted, and a running
     * one is left alone. An empty list hides the button, except during initial setup or while a
     * hide is already running.
     */
    private void initSocialFirstAdded() {
        if(isFirstOpen) {
            if(!addedSocials.isEmpty()) {
                if(confirmAnimator == null) {
                    setVisibilityConfirmView(true);
                } else if(!isConfirmAnimatorRunning) {
                    startConfirmAnimation();
                }
            } else if(!isConfirmIniting && (confirmHideAnimator == null ||
                    !confirmHideAnimator.isRunning())) {
                setVisibilityConfirmView(false);
            }
        }
    }

    private void addSocialsResultAdded(int socialType) {
        // A type already in the added list is not recorded twice and leaves the deleted list
        // untouched.
        for(int i = 0; i < addedSocials.size(); i ++) {
            if(addedSocials.get(i) == socialType) {
                return;
            }
        }

        // The loop runs backwards so that removing an entry does not skip the next one. Every copy
        // of the type is removed, because the deleted list can hold repeats.
        for(int i = deletedSocials.size() - 1; i >= 0; i --) {
            if(deletedSocials.get(i) == socialType) {
                deletedSocials.remove(i);
            }
        }

        addedSocials.add(socialType);
    }

    /**
     * Deleting a type that was added in this session cancels that addition, yet the type is still
     * appended to the deleted list. For example, adding 2 and then deleting 2 gives added [] and
     * deleted [2], while deleting 4 and then adding 4 gives deleted [] and added [4].
     */
    private void addSocialsResultDeleted(int socialType) {
        for(int i = 0; i < addedSocials.size(); i ++) {
            if(addedSocials.get(i) == socialType) {
                addedSocials.remove(i);
            }
        }
        deletedSocials.add(socialType);
    }

    private void onBackProcessing(){
        // The host receives the net changes plus whether any feed type differs from its baseline.
        getBaseFunctions().socialsChangedResult(addedSocials,
                deletedSocials, isSortingChanged);
    }

    /**
     * Requires the host to be an AfterGuideActivity.
     */
    private View.OnClickListener confirmClick = view ->
        ((AfterGuideActivity) getActivity()).openBaseActivity(0);

    private View.OnClickListener backClick = view -> getBaseFunctions().backFragment();

    private void openConfidentialDialog(int socialType) {
        // The flag is cleared before the dialog is shown, so this dialog appears only once and
        // later calls go straight to authorization.
        PreferenceManager.getInstance().setFirstSocialAdding(false);
        FirstSocialAddingDialog.newInstance(socialType,
                R.string.socials_confidential_description)
                .show(getChildFragmentManager(), "ConfidentialDialog");
    }

    private void openFacebookInfoDialog(int socialType) {
        // The flag is cleared here as well, so the Facebook notice appears once.
        PreferenceManager.getInstance().setNeedShowFacebookAddingInfo(false);
        FirstSocialAddingDialog.newInstance(socialType,
                R.string.socials_facebook_adding_info)
                .show(getChildFragmentManager(), "InformationDialog");
    }

    // Social types: 0 YouTube, 1 Instagram, 2 Twitter, 3 Feedly, 4 Reddit, 5 VK, 6 Facebook
    @Override
    public void addSocial(int socialType) {
        // If the social is already authorized, socialAdded resets this flag again straight away.
        isSocialAdding = true;
        if(!socialsManager.getSocial(socialType).isAuthorized()) {
            // The pulse is paused while authorization or a dialog is in progress. socialNotAdded
            // resumes it.
            stopConfirmAnimation();
            // Authorization starts directly unless the first-adding flag is set, or the type is 6
            // while the Facebook notice flag is set. The confidential dialog takes priority: the
            // first ever addition of type 6 shows it, the next type 6 shows the Facebook notice,
            // and later ones authorize directly.
            if(!PreferenceManager.getInstance().isFirstSocialAdding() &&
                    !(PreferenceManager.getInstance().isNeedShowFacebookAddingInfo()
                            && socialType == 6)) {
                // Each branch passes this fragment as the ISocial callback for its network. A type
                // outside 0 to 6 matches no case, so nothing starts.
                switch (socialType){
                    case 0:
                        SocialNetworks.getInstance().getYouTubeApi()
                                .auth(getFragmentManager(), this);
                        break;
                    case 1:
                        SocialNetworks.getInstance().getInstagramApi()
                                .auth(getFragmentManager(), this);
                        break;
                    case 2:
                        SocialNetworks.getInstance().getTwitterApi()
                                .auth(getFragmentManager(), this);
                        break;
                    case 3:
                        SocialNetworks.getInstance().getFeedlyApi()
                                .auth(getFragmentManager(), this);
                        break;
                    case 4:
                        SocialNetworks.getInstance().getRedditApi()
                                .auth(getFragmentManager(), this);
                        break;
                    case 5:
                        SocialNetworks.getInstance().getVkApi()
                                .auth(getFragmentManager(), this);
                        break;
                    case 6:
                        SocialNetworks.getInstance().getFacebookApi()
                                .auth(getFragmentManager(), this);
                        break;
                }
            } else {
                if(PreferenceManager.getInstance().isFirstSocialAdding()) {
                    openConfidentialDialog(socialType);
                } else {
                    openFacebookInfoDialog(socialType);
                }
            }
        } else {
            socialAdded(socialType);
        }
    }

    @Override
    public void deleteSocial(int socialType){
        // The change lists and the confirm button are updated before anything is persisted, so
        // they run even when the manager has not arrived yet.
        addSocialsResultDeleted(socialType);
        initSocialFirstAdded();
        if(socialsManager != null) {
            socialsManager.saveSocialAdded(socialType, false);
            // Only type 0 has its stored authorization cleared here. For the other types,
            // moreClicked clears it before calling this method.
            if(socialType == 0) {
                socialsManager.saveSocialAuthorized(socialType, false);
            }
        }
        if(socialsAdapter != null) {
            // The type is used directly as the adapter position of its card.
            socialsAdapter.notifyItemChanged(socialType);
        }
        SocialNetworks.getInstance().destroy(socialType);
    }

    @Override
    public void socialAdded(int socialType){
        // Clearing the pending-addition flag first lets initSocialFirstAdded play the full grow
        // animation when this is the first addition.
        isSocialAdding = false;
        addSocialsResultAdded(socialType);
        initSocialFirstAdded();
        if(socialsManager != null) {
            socialsManager.saveSocialAdded(socialType, true);
            // Authorization is written only when it is not already stored.
            if(!socialsManager.getSocial(socialType).isAuthorized()) {
                socialsManager.saveSocialAuthorized(socialType, true);
            }
        }
        if(socialsAdapter != null) {
            socialsAdapter.notifyItemChanged(socialType);
        }
        if(layoutManager != null) {
            // The tooltip is queued only when the card is currently laid out. After 600 ms the
            // card is looked up again, because the view may have been destroyed and layoutManager
            // cleared in the meantime.
            if (PreferenceManager.getInstance().isShowSocialPossibilitiesTooltip() &&
                    layoutManager.findViewByPosition(socialType) != null) {
                new Handler().postDelayed(() -> {
                            View card = layoutManager != null
                                    ? layoutManager.findViewByPosition(socialType) : null;
                            if (card != null) {
                                Tooltip.getInstance().showSourcePossibilities(getActivity(),
                                        card.findViewById(R.id.ivSocialMore));
                            }
                        },
                        600);
            }
        }
    }

    @Override
    public void socialNotAdded(int socialType){
        isSocialAdding = false;
        // Resumes the pulse paused by addSocial, but only when the confirm view is visible.
        if(isFirstOpen) {
            startConfirmAnimation();
        }
        if(getBaseFunctions() != null) {
            getBaseFunctions().showMessage(getString(R.string.socials_not_added_mes));
        }
    }

    public void openSettings(){
        getBaseFunctions().openSettingsFragment(true);
    }

    @Override
    public void moreClicked(int position, View v) {
        // Positions 0, 1 and 4 get the feed type item, and these are the three networks whose feed
        // types sortingChanged compares. Every position except 0 gets the clear item. For example,
        // position 4 shows both items, position 0 shows only the feed type item, and position 2
        // shows only the clear item.
        PopupMenu popup = new PopupMenu(getContext(), v);
        int itemNum = 1;
        if(position == 4 || position == 0
                || position == 1) {
            popup.getMenu().add(1, R.id.feed_type, ++ itemNum,
                    R.string.socials_reddit_feed_type);
        }
        if(position != 0) {
            popup.getMenu().add(1, R.id.action_clear, itemNum,
                    R.string.socials_more_clear);
        }
        popup.setOnMenuItemClickListener(item -> {
            // Any item other than the feed type item is treated as clear, which logs out the
            // network, clears its stored authorization and then runs the normal delete path.
            // Position 0 never reaches this branch because it has no clear item.
            switch (item.getItemId()) {
                case R.id.feed_type:
                    FeedTypeDialog simpleDialog = FeedTypeDialog.newInstance(position);
                    simpleDialog.setISocialAction(this);
                    simpleDialog.show(getChildFragmentManager(), "FeedType");
                    break;
                default:
                    switch (position) {
                        case 1:
                            SocialNetworks.getInstance().getInstagramApi().logout();
                            break;
                        case 2:
                            SocialNetworks.getInstance().getTwitterApi().logout();
                            break;
                        case 3:
                            SocialNetworks.getInstance().getFeedlyApi().logout();
                            break;
                        case 4:
                            SocialNetworks.getInstance().getRedditApi().logout();
                            break;
                        case 5:
                            SocialNetworks.getInstance().getVkApi().logout();
                            break;
                        case 6:
                            SocialNetworks.getInstance().getFacebookApi().logout();
                            break;
                    }
                    socialsManager.saveSocialAuthorized(position, false);
                    deleteSocial(position);
                    break;
            }
            return false;
        });

        popup.show();
    }

    @Override
    public void changesNotSaved(){
        // Guarded because getBaseFunctions may return null when no host is attached.
        if(getBaseFunctions() != null) {
            getBaseFunctions().showMessage(getString(R.string.socials_not_saved_changes_mes));
        }
    }

    @Override
    public void onBackPressed() {
        // Only reports the collected results. Any navigation back is left to the host.
        onBackProcessing();
    }

    /**
     * The flag is true while any of the three feed types differs from its own baseline. For
     * example, Reddit changing from 0 to 2 sets it true, and a later YouTube report that matches
     * its own baseline keeps it true.
     */
    @Override
    public void sortingChanged(int socialType){
        // The socialType argument is not used. All three stored types are read again, so setting
        // every type back to its baseline makes the flag false again.
        isSortingChanged =
                SocialsPreferenceManager.getInstance().getYouTubeFeedType() !=
                        youtubeSortingPos
                || SocialsPreferenceManager.getInstance().getInstagramFeedType() !=
                        instagramSortingPos
                || SocialsPreferenceManager.getInstance().getRedditFeedType() !=
                        redditSortingPos;
    }

    @Override
    public void socialsInitialized(SocialsManager socialsManager) {
        // Stores the manager before filling items, because initItems reads it. Adapter
        // notifications are sent only when the fragment has already started.
        this.socialsManager = socialsManager;
        initItems(isStarted);
    }
}
