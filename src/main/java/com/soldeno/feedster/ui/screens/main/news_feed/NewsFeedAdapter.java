/*
 * Pager adapter with one feed page per social network, each page being a FeedFragment that is
 * built lazily. refreshList swaps in a new network list and resets one empty fragment slot per
 * network, and getItem fills a slot on first request. The two lists must stay the same length,
 * which refreshList keeps.
 */
package com.soldeno.feedster.ui.screens.main.news_feed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<SocialItem> socials;

    public NewsFeedAdapter(FragmentManager fm) {
        super(fm);

        fragments = new ArrayList<>();
        socials = new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A null slot means that page's fragment has not been made yet; it is then created once
        // and cached.
        if (fragments.get(position) == null) {
            SocialItem social = socials.get(position);
            fragments.set(position, FeedFragment.newInstance(social));
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return socials.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and re-request every page after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public String getPageTitle(int position) {
        return socials.get(position).getSocialName();
    }

    public void refreshList(List<SocialItem> socialItems) {
        fragments.clear();
        // Adding one null per network keeps get and set in getItem in range; for example, three
        // networks give three empty slots.
        for (int i = 0; i < socialItems.size(); i++) {
            fragments.add(null);
        }
        // The caller's list is kept by reference, not copied.
        socials = socialItems;
        notifyDataSetChanged();
    }
}
