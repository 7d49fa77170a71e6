/*
 * Keeps an ordered list of guide page fragments and hands them to a fragment pager by position, so
 * the page count is whatever has been added so far.
 */
package com.soldeno.feedster.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> guidePages = new ArrayList<>();

    GuidePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Pages are shown in the order added; adding one after the pager is bound changes getCount,
     * but nothing here calls notifyDataSetChanged.
     */
    public void addGuidePage(Fragment guidePage) {
        guidePages.add(guidePage);
    }

    @Override
    public Fragment getItem(int position) {
        return guidePages.get(position);
    }

    @Override
    public int getCount() {
        return guidePages.size();
    }
}
