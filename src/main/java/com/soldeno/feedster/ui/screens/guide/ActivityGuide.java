package com.soldeno.feedster.ui.screens.guide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.screens.AfterGuideActivity;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.guide.pages.FragmentIntro;

/**
 * Guide shown on first start. Later starts are sent straight to the feed.
 */
public class ActivityGuide extends AppCompatActivity {

    private IndicatorView indicatorView;

    private View.OnClickListener getStartedClick = v -> {
        // The first start is recorded only here, so leaving the guide any other way shows it again
        // on the next launch.
        PreferenceManager.getInstance().setFirstStart(); // Remember that the guide has been passed
        goToSocials(); // Continue with the setup
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Activate selected pager indicator
            indicatorView.onIndicatorChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate, so the layout below is still set up once before the
        // activity closes.
        initFirstStart();

        setNotificationBarTransparent();
        setContentView(R.layout.activity_guide);
        changeStatusBarColor();
        initViewPager();

        ((TextView) findViewById(R.id.tvGetStarted)).setOnClickListener(getStartedClick);
        // The page listener reads indicatorView, which is assigned before any swipe can select a
        // new page.
        indicatorView = findViewById(R.id.guideIndicatorView);
    }

    /**
     * This is not first start, don't show guide
     */
    private void initFirstStart() {
        if (!PreferenceManager.getInstance().isFirstStart()) {
            goToFeed();
        }
    }

    /**
     * Let the layout extend under the notification bar
     */
    private void setNotificationBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content draw under the status bar while insets stay stable.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Set transparent notification bar with keeping notification icons colors
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Without this flag setStatusBarColor has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Initialize main ViewPager, which handles guide pages such as:
     * 1) Intro (description)
     */
    private void initViewPager() {
        ViewPager guideViewPager = findViewById(R.id.viewPagerGuide);
        guideViewPager.addOnPageChangeListener(pageChangeListener);

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        initGuidePages(pagerAdapter);

        // Pages are added before the adapter is attached, so it reports the full count from the
        // start.
        guideViewPager.setAdapter(pagerAdapter);
    }

    /**
     * Add guide pages to the ViewPager
     *
     * @param pagerAdapter ViewPager adapter to add pages to
     */
    private void initGuidePages(GuidePagerAdapter pagerAdapter) {
        pagerAdapter.addGuidePage(new FragmentIntro());
    }

    /**
     * Continue to the setup shown after the guide
     */
    private void goToSocials() {
        startActivity(new Intent(this, AfterGuideActivity.class));
        // Finishing removes the guide from the back stack.
        finish();
    }

    /**
     * Start the feed screen if this is not a first start
     */
    private void goToFeed() {
        Intent intent = new Intent(this, BaseActivity.class);
        intent.putExtra("PageType", 0);

        startActivity(intent);
        finish();
    }

}
