/*
 * Activity-scoped state for MainFragment that outlives its views: a subject that broadcasts hidden
 * events and a current-fragment flag.
 */
package com.soldeno.feedster.ui.screens.main;

import com.soldeno.feedster.ui.screens.BaseViewModel;

import io.reactivex.subjects.PublishSubject;

/**
 * View model of {@link MainFragment}.
 */

public class MainViewModel extends BaseViewModel {

    private boolean isCurrentFragment;

    /**
     * A PublishSubject delivers only to subscribers present at emission and does not replay.
     */
    private PublishSubject<Boolean> onFragmentHiddenListener = PublishSubject.create();

    public PublishSubject<Boolean> getOnFragmentHiddenListener() {
        return onFragmentHiddenListener;
    }

    public void setCurrentFragment(boolean currentFragment) {
        isCurrentFragment = currentFragment;
    }

    public boolean isCurrentFragment() {
        return isCurrentFragment;
    }
}
