package com.soldeno.feedster.ui.screens.main;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soldeno.feedster.ui.screens.main.bookmarks.BookmarksFragment;
import com.soldeno.feedster.ui.screens.main.news_feed.NewsFeedFragment;
import com.soldeno.feedster.ui.screens.main.sources.SourcesFragment;
import com.soldeno.feedster.ui.screens.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The four main pages: feed, bookmarks, sources and settings, by position. A page added as null
 * is created the first time it is requested.
 */
public class MainAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public MainAdapter(FragmentManager fm) {
        super(fm);

        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) == null) {
            Fragment fragment;
            switch (position) {
                case MainFragment.FEED_PAGE:
                    fragment = new NewsFeedFragment();
                    break;
                case MainFragment.BOOKMARKS_PAGE:
                    fragment = new BookmarksFragment();
                    break;
                case MainFragment.SOURCES_PAGE:
                    fragment = new SourcesFragment();
                    break;
                default:
                    fragment = new SettingsFragment();
                    break;
            }
            fragments.set(position, fragment);
        }
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The FragmentManager may hand back a page it kept from before, so the slot is set to the
        // fragment actually shown and getItem returns that one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }
}
