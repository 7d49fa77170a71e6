/*
 * Fragment nested in a parent that implements MainFragmentFunctions; it forwards selection and
 * hiding to CustomFragment's hooks.
 */
package com.soldeno.feedster.ui.custom;

import androidx.annotation.CallSuper;

import com.soldeno.feedster.functionional_logic.MainFragmentFunctions;

public abstract class CustomChildFragment extends CustomFragment {
    private MainFragmentFunctions mainFunctions;

    protected MainFragmentFunctions getMainFunctions() {
        // Cached cast of the parent fragment. A parent of another type throws ClassCastException;
        // with no parent the result stays null and is looked up again on each call.
        if (mainFunctions == null) mainFunctions = (MainFragmentFunctions) getParentFragment();
        return mainFunctions;
    }

    protected boolean isChildFragment() {
        return getMainFunctions() != null;
    }

    @CallSuper
    public void onChildFragmentSelected() {
        // Runs the scroll-in logic, so onFragmentSelected fires once the view exists.
        super.onFragmentScrolled();
    }

    @CallSuper
    public void onChildFragmentHidden() {
        // Only the hook runs here; unlike setCurrentFragment(false), the scrolled and selected
        // flags stay set.
        super.onFragmentHidden();
    }
}
