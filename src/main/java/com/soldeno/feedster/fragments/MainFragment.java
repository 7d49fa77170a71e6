/*
 * Hosts a two-page pager for feed and bookmarks under the main toolbar, with an add button,
 * settings and socials buttons and an optional rate panel. Child pages register through
 * MainFragmentFunctions: setColorStatusListener stores per-page status-bar handlers, and
 * setFeedFunctions stores the feed handler that socialsChangedResult and feedUpdated forward to.
 * The page-change listener tracks currentPagePos and recolors the status bar when the page
 * changes. It also slides the add button down by its height in proportion to the swipe. The
 * measured resting Y and height-with-offset are shared with children through getters, and the
 * height is kept in saved state.
 */
package com.soldeno.feedster.fragments;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldeno.feedster.R;
import com.soldeno.feedster.adapters.MainAdapter;
import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.soldeno.feedster.functionional_logic.ColorStatusFunctions;
import com.soldeno.feedster.functionional_logic.FeedFunctions;
import com.soldeno.feedster.functionional_logic.MainFragmentFunctions;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.models.CustomFragment;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.views.RatePanelView;

import java.util.ArrayList;

public class MainFragment extends CustomFragment implements MainFragmentFunctions {

    public static final String TAG = "MainFragment";

    public static final int BOTTOM_POSITION = -1;
    /**
     * Page indices match the order in which initViewPager adds the fragments.
     */
    public static final int FEED_PAGE = 0;
    public static final int BOOKMARKS_PAGE = 1;

    private static final String STATE_FAB_SIZE = "StateFabSize";

    private FloatingActionButton fabAdd;
    /**
     * Updated by the page listener when a scroll settles or a page is selected; it decides which
     * status handler applies and whether the button animates.
     */
    private int currentPagePos;

    private FeedFunctions feedFunctions;
    private ColorStatusFunctions feedStatus, bookmarksStatus;

    /**
     * Reset at the start of each drag from the button's visibility, so a hidden button is not
     * moved.
     */
    private boolean isAnimateFabAdd;
    private float fabAddDefaultY;
    private float fabAddHeightWithOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        currentPagePos = FEED_PAGE;

        // 0f means "not measured yet". Both values are captured on the first drag; the
        // resting Y may instead be captured on the first page scroll.
        fabAddDefaultY = 0f;
        fabAddHeightWithOffset = 0f;
        isAnimateFabAdd = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        initToolbar(view.findViewById(R.id.toolbarElevation), (Toolbar) view.findViewById(R.id.toolbar));
        initSocialsView(view.findViewById(R.id.ivSocials));
        initSettingsView(view.findViewById(R.id.ivSettings));

        fabAdd = (FloatingActionButton) view.findViewById(R.id.fabAdd);
        initFabAdd(fabAdd, savedInstanceState);

        initTab((TabLayout) view.findViewById(R.id.feedTabLayout), (ViewPager) view.findViewById(R.id.feedViewPager), savedInstanceState);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        // Shows the rate panel only after RATE_LIMIT_DAYS (3) days of use and while the preference
        // still asks for it. It is posted so the panel is added after the current creation pass.
        if (preferenceManager.getUsageDaysCount() >= RATE_LIMIT_DAYS && preferenceManager.isNeedShowRate()) {
            getView().post(() -> addRate());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A zero is not saved, so initFabAdd restores the default 0 and the value is measured
        // again.
        if (fabAddHeightWithOffset != 0f) {
            outState.putFloat(STATE_FAB_SIZE, fabAddHeightWithOffset);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getFabAdd returns null from here until the next onCreateView.
        fabAdd = null;
    }

    private static final int RATE_LIMIT_DAYS = 3;
    private void addRate() {
        final CoordinatorLayout root = (CoordinatorLayout) getView();
        final RatePanelView ratePanel = new RatePanelView(getContext(), rateBehaviour);

        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // The panel goes in as the last child; rateBehaviour removes the last child, which is the
        // panel only as long as nothing is added after it.
        root.addView(ratePanel, root.getChildCount(), params);
    }

    private RatePanelView.Behaviour rateBehaviour = () -> {
        CoordinatorLayout root = (CoordinatorLayout) getView();
        // Skips removal when the view is already gone.
        if (root != null) {
            root.removeViewAt(root.getChildCount() - 1);
        }
    };

    @Override
    public void onFragmentSelected() {
        initStatusBarColor();
    }

    private void initStatusBarColor() {
        // The current page's handler may set the color itself and returns true if it did.
        // Otherwise the fallback applies, and it always applies when color status is off. Example:
        // bookmarks page with no handler registered means the fallback runs.
        boolean isChildSetStatus = false;

        if (PreferenceManager.getInstance().isColorStatus()) {
            switch (currentPagePos) {
                case FEED_PAGE: {
                    if (feedStatus != null) {
                        isChildSetStatus = feedStatus.initStatusBarColor();
                    }
                } break;

                case BOOKMARKS_PAGE: {
                    if (bookmarksStatus != null) {
                        isChildSetStatus = bookmarksStatus.initStatusBarColor();
                    }
                } break;
            }
        }

        if (!isChildSetStatus) {
            if (getBaseFunctions().isLightStatusBar()) {
                getBaseFunctions().resetStatusBarColorOnLight();
            } else if (getBaseFunctions().isColorStatusBarBackground()) {
                getBaseFunctions().setStatusBarColor(ThemeUtils.getColorFromTheme(getContext(), R.attr.colorPrimaryDark), getBaseFunctions().isColorDarkShadow());
            }
        }
    }

    private void initToolbar(View toolbarElevation, Toolbar toolbar) {
        initToolbarElevation(toolbarElevation);
        if (toolbar != null) {
            getBaseFunctions().setSupportActionBar(toolbar);
            // Pads the toolbar's top by the status bar height.
            toolbar.setPadding(0, DisplayUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        getBaseFunctions().setBackBtnVisible(false);
    }

    private void initSettingsView(View ivSettings) {
        ivSettings.setOnClickListener((view) -> getBaseFunctions().openSettingsFragment(true));
    }

    private void initSocialsView(View ivSocials) {
        ivSocials.setOnClickListener(getSocialsClick());
    }

    @Override
    public View.OnClickListener getSocialsClick() {
        return (view) -> getBaseFunctions().openSocialsFragment(true, false);
    }

    @Override
    public void setColorStatusListener(ColorStatusFunctions colorStatusListener, int pageType) {
        // Any page type other than FEED_PAGE fills the bookmarks slot.
        if (pageType == FEED_PAGE) feedStatus = colorStatusListener;
        else bookmarksStatus = colorStatusListener;
    }

    private void initTab(TabLayout feedTabLayout, ViewPager feedViewPager, Bundle savedInstanceState) {
        int tabSelectedColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.toolbarTitleColor);

        feedTabLayout.setSelectedTabIndicatorColor(tabSelectedColor);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.main_tab_indicator_height);
        feedTabLayout.setSelectedTabIndicatorHeight(indicatorHeight);
        feedTabLayout.setTabTextColors(ThemeUtils.getColorFromTheme(getContext(), R.attr.tabNormalColor), tabSelectedColor);

        ViewPager viewPager = initViewPager(feedViewPager, savedInstanceState);

        // Called after the adapter is set, so the tabs take the adapter's page titles.
        feedTabLayout.setupWithViewPager(viewPager);
    }

    private ViewPager initViewPager(ViewPager feedViewPager, Bundle savedInstanceState) {
        MainAdapter mainAdapter = new MainAdapter(getChildFragmentManager());

        feedViewPager.addOnPageChangeListener(pageChangeListener);

        // This order defines FEED_PAGE as 0 and BOOKMARKS_PAGE as 1.
        mainAdapter.addFragment(new FeedFragment(), getString(R.string.main_feed_page_title));
        mainAdapter.addFragment(new BookmarksFragment(), getString(R.string.main_bookmarks_page_title));

        feedViewPager.setAdapter(mainAdapter);

        return feedViewPager;
    }

    private void initFabAdd(FloatingActionButton fabAdd, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keeps a restored height-with-offset. The resting Y is reset so it is measured again
            // on the new button view.
            fabAddHeightWithOffset = savedInstanceState.getFloat(STATE_FAB_SIZE, 0f);
        }
        fabAddDefaultY = 0f;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A nonzero offset means mid-swipe, and the button moves down by its height times the
            // offset. Example: Y 1000, height 56 and offset 0.5 give 1028. A zero offset means the
            // pager has settled, so only the page index is updated. With animation off, a nonzero
            // offset changes nothing.
            if (positionOffset != 0f && isAnimateFabAdd) {
                if (fabAddDefaultY == 0f) {
                    fabAddDefaultY = fabAdd.getY();

                    if (fabAddHeightWithOffset == 0f) {
                        fabAddHeightWithOffset = fabAddDefaultY + fabAdd.getHeight();
                    }
                }
                fabAdd.setY(fabAddDefaultY + fabAdd.getHeight() * positionOffset);
            } else if (positionOffset == 0f) {
                currentPagePos = position;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Skips status-bar work when the page is unchanged.
            if (currentPagePos != position) {
                currentPagePos = position;
                initStatusBarColor();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // The resting Y is captured on the first drag unless a scroll did so, on the assumption that the
                // FAB is at rest then. Example: Y 1000 and height 56 give a height-with-offset of
                // 1056, unless a value was restored from saved state.
                if (fabAddDefaultY == 0f) {
                    fabAddDefaultY = fabAdd.getY();

                    if (fabAddHeightWithOffset == 0f) {
                        fabAddHeightWithOffset = fabAddDefaultY + fabAdd.getHeight();
                    }
                }

                // Decided once per drag, so a button hidden before the drag stays where it is for
                // the whole swipe.
                isAnimateFabAdd = fabAdd.getVisibility() == View.VISIBLE;
            }
        }
    };

    public void socialsChangedResult(ArrayList<Integer> changedSocialsIds, ArrayList<Integer> removedSocialsIds, boolean isSortingChanged) {
        // Forwards to the feed page handler registered through setFeedFunctions.
        feedFunctions.socialsChangedResult(changedSocialsIds, removedSocialsIds, isSortingChanged);
    }

    public void feedUpdated() {
        feedFunctions.feedUpdated();
    }

    @Override
    public FloatingActionButton getFabAdd() {
        return fabAdd;
    }

    @Override
    public float getFabAddHeightWithOffset() {
        // Zero until measured on the first drag or scroll, or restored from saved state.
        return fabAddHeightWithOffset;
    }

    @Override
    public BaseFunctions getBaseFunctions() {
        // Exposes the inherited accessor through MainFragmentFunctions.
        return super.getBaseFunctions();
    }

    @Override
    public boolean isNeedShowFabAnimation() {
        // Button animation applies only while the feed page is current.
        return currentPagePos == FEED_PAGE;
    }

    @Override
    public void setFeedFunctions(FeedFunctions feedFunctions) {
        this.feedFunctions = feedFunctions;
    }

    @Override
    public int getCurrentPage() {
        return currentPagePos;
    }
}
