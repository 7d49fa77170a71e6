/*
 * Drives a ViewPager whose pages are fragments kept as a stack of tag names: addFragment pushes a
 * page, setFragment swaps the top one and removeCurrentFragment pops it. The tag list sets the
 * page count and, through getFragmentForTag, builds fresh fragments for empty slots, while a
 * parallel list caches live instances by position. The pager's instantiateItem and destroyItem
 * calls queue adds and removes on one shared transaction that finishUpdate commits. Destroyed
 * pages leave a SavedState per position, and saveState/restoreState carry tags, states and live
 * fragments through a Bundle.
 */
package com.soldeno.feedster.ui.views.sliding;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldeno.feedster.ui.custom.CustomFragment;
import com.soldeno.feedster.ui.screens.comments.CommentsListFragment;
import com.soldeno.feedster.ui.screens.detailed_news.DetailedFeedFragment;
import com.soldeno.feedster.ui.screens.likes.LikesListFragment;
import com.soldeno.feedster.ui.screens.main.MainFragment;
import com.soldeno.feedster.ui.screens.settings.SettingsFragment;
import com.soldeno.feedster.ui.screens.socials.SocialsFragment;
import com.soldeno.feedster.ui.supports.PagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of {@link PagerAdapter} that represents each page as a
 * {@link Fragment} identified by its tag, saving the state of destroyed pages.
 */
public class SlidingPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem, then committed and cleared in finishUpdate,
     * so every add and remove of one pager update lands in a single commit.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * Saved fragment state per position, applied when that position is instantiated again; entries
     * may be null and the list may be shorter than the page count.
     */
    private ArrayList<Fragment.SavedState> savedStates;
    /**
     * Tag names of the pages in order; its size is the page count and its last entry is the top
     * page.
     */
    private ArrayList<String> fragmentsTag;
    /**
     * Fragment instances by position, padded with null; a slot becomes null once its fragment is
     * destroyed, and a slot can outlive its tag after removeCurrentFragment.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Page that setPrimaryItem last made menu-visible and user-visible.
     */
    private Fragment mCurrentPrimaryItem;
    /**
     * One-shot flag set by setFragment; the next instantiateItem clears it.
     */
    private boolean isReplace;
    /**
     * When false, the next destroyItem stores no state and sets this back to true;
     * removeCurrentFragment clears it so a popped page is not restored later.
     */
    private boolean isNeedSaveState;

    /**
     * Constructor of {@code SlidingPagerAdapter} that
     * sets the fragment manager for the given fragments.
     */
    public SlidingPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
        mCurTransaction = null;
        savedStates = new ArrayList<>();
        fragments = new ArrayList<>();
        fragmentsTag = new ArrayList<>();
        mCurrentPrimaryItem = null;
        isReplace = false;
        isNeedSaveState = true;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments are matched by identity in the cache; one whose index is at or past the tag
        // count is reported as POSITION_NONE so the pager drops it. Example: three tags, one pop,
        // and the fragment at index 2 now gives 2 >= 2, so POSITION_NONE.
        int position = fragments.indexOf(object);
        if (position == -1 || position >= fragmentsTag.size()) {
            return PagerAdapter.POSITION_NONE;
        }

        return position;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public Fragment getItem(int position) {
        // Builds a new fragment from the tag on every call instead of reading the cache; a
        // position past the last tag gives null.
        if (fragmentsTag.size() > position) {
            String tag = fragmentsTag.get(position);
            return getFragmentForTag(tag);
        }

        return null;
    }

    @Override
    public int getCount() {
        return fragmentsTag.size();
    }

    public void addFragment(Fragment fragment) {
        // A fragment without a tag name is ignored, so the page count stays the same.
        if (!(fragment instanceof CustomFragment)) {
            return;
        }

        // The tag is appended, and the fragment either overwrites a slot left behind by an earlier
        // pop or is appended, keeping both lists aligned by index. Example: after a pop there are
        // 2 tags and 3 slots, so the new page gets index 2 and replaces slot 2.
        String name = ((CustomFragment) fragment).getFragmentTagName();
        fragmentsTag.add(name);
        int index = fragmentsTag.size() - 1;

        if (fragments.size() > index) {
            fragments.set(index, fragment);
        } else {
            fragments.add(fragment);
        }
    }

    public void setFragment(Fragment fragment) {
        if (!(fragment instanceof CustomFragment)) {
            return;
        }

        isReplace = true;
        String name = ((CustomFragment) fragment).getFragmentTagName();
        // This throws on an empty adapter. It swaps the last page and sets the one-shot flag
        // for the next instantiateItem.
        fragmentsTag.set(fragmentsTag.size() - 1, name);
        fragments.set(fragments.size() - 1, fragment);
    }

    /**
     * Turns a tag name into a freshly built fragment with default arguments; the first switch maps
     * the name to an index and the second builds the instance, with any unknown tag falling back
     * to a new MainFragment.
     */
    private Fragment getFragmentForTag(String tag) {
        int i = -1;
        switch (tag) {
            case "MainFragment":
                i = 0;
                break;
            case "SocialsFragment":
                i = 1;
                break;
            case "DetailedFeedFragment":
                i = 2;
                break;
            case "LikesListFragment":
                i = 3;
                break;
            case "CommentsListFragment":
                i = 4;
                break;
            case "SettingsFragment":
                i = 5;
                break;
        }

        switch (i) {
            case 0:
                return new MainFragment();
            case 1:
                return SocialsFragment.newInstance(false);
            case 2:
                return DetailedFeedFragment.newInstance(null);
            case 3:
                return LikesListFragment.newInstance("", "", -1);
            case 4:
                return CommentsListFragment.newInstance(null, -1);
            case 5:
                return new SettingsFragment();
            default:
                return new MainFragment();
        }
    }

    /**
     * Pops the top tag, nulls any saved state at the popped index and clears isNeedSaveState so
     * the following destroyItem for that page stores nothing. Example: 3 tags become 2, so
     * savedStates[2] is nulled. The fragments list is left as is; getItemPosition then reports the
     * orphaned fragment as gone. An empty adapter throws here.
     */
    public void removeCurrentFragment() {
        fragmentsTag.remove(fragmentsTag.size() - 1);
        if (savedStates.size() > fragmentsTag.size()) {
            savedStates.set(fragmentsTag.size(), null);
        }
        isNeedSaveState = false;
    }

    public Fragment getCurrentFragment() {
        // Scans from the end and returns the highest-index cached fragment that is not null, or
        // null when every slot is empty.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != null) {
                return fragments.get(i);
            }
        }

        return null;
    }

    /**
     * Reads only the cache and never builds; out-of-range positions give null.
     */
    public Fragment getFragment(int position) {
        if (position < fragments.size() && position >= 0) {
            return fragments.get(position);
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        Fragment fragment = null;
        // A cached fragment that is already added is returned with no transaction; one that exists
        // but is not added is reused below instead of being rebuilt from its tag.
        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (fragment != null && fragment.isAdded()) {
                return fragment;
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        if (fragment == null) {
            fragment = getItem(position);
        }

        // State that destroyItem saved for this position is applied before the fragment is added,
        // the only time setInitialSavedState is accepted.
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        // Pads with nulls so set(position) works when positions arrive out of order. Example:
        // position 3 on an empty list adds four nulls first.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Pages start hidden from the menu and the user; setPrimaryItem turns both on for the
        // current page only.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);

        int id = container.getId();

        // Clears the one-shot flag set by setFragment.
        if (isReplace) {
            mCurTransaction.add(id, fragment);
            isReplace = false;
        } else {
            mCurTransaction.add(id, fragment);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The slot counts as owned only while the cache still holds this exact instance; after
        // setFragment it may hold a newer fragment, which then stays cached and keeps the old
        // page's state from being stored for it.
        boolean ownsSlot = fragments.size() > position && fragments.get(position) == fragment;

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Right after removeCurrentFragment this branch is skipped once, so the popped page leaves
        // no saved state.
        if (isNeedSaveState) {
            while (savedStates.size() <= position) {
                savedStates.add(null);
            }
            // Only added fragments still in their slot are saved; otherwise null is recorded for that position.
            savedStates.set(position, ownsSlot && fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        } else {
            isNeedSaveState = true;
        }

        // Clearing the slot makes the next instantiateItem rebuild the page from its tag and saved
        // state.
        if (ownsSlot) {
            fragments.set(position, null);
        }

        // Queued on the shared transaction and carried out when finishUpdate commits.
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only a change of primary page toggles visibility, so repeated calls for the same page do
        // nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss lets the update go through even after the host has saved its
            // state, in which case this change is not part of that saved state.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to the fragment whose root view is that exact view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Bundle keys: "states" holds the SavedState array, "tags" the tag list and "f" plus an index
     * a reference to each added fragment via the fragment manager. Returns null when all three are
     * empty.
     */
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        if (fragmentsTag.size() > 0) {
            if (state == null) {
                state = new Bundle();
            }
            state.putStringArrayList("tags", fragmentsTag);
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                mFragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader lets the bundle unparcel the Fragment.SavedState entries.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            ArrayList<String> tags = bundle.getStringArrayList("tags");
            // All three lists are cleared so restored data replaces the current pages rather than
            // merging with them.
            savedStates.clear();
            fragments.clear();
            fragmentsTag.clear();
            if (fss != null) {
                for (Parcelable fs : fss) {
                    savedStates.add((Fragment.SavedState) fs);
                }
            }
            if (tags != null) {
                fragmentsTag.addAll(tags);
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Of the keys written by saveState, only the per-fragment ones start with "f".
                // Example: key "f2" gives index 2, pads the cache to three slots and puts the
                // manager's restored fragment in slot 2.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = mFragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments start with their menus hidden; setPrimaryItem turns
                        // the current one back on.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    }
                }
            }
        }
    }
}
