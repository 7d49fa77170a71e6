/*
 * Serves guide pages to a ViewPager from a list filled by addGuidePage, in insertion order;
 * ActivityGuide adds every page before setAdapter, so getCount already covers them.
 */
package com.soldeno.feedster.ui.screens.guide;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> guidePages = new ArrayList<>();

    GuidePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addGuidePage(Fragment guidePage) {
        guidePages.add(guidePage);
    }

    @Override
    public Fragment getItem(int i) {
        // The pager passes positions below getCount().
        return guidePages.get(i);
    }

    @Override
    public int getCount() {
        return guidePages.size();
    }
}
