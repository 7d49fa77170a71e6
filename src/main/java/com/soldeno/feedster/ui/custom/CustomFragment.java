/*
 * Fragment base that tracks whether its page is current, scrolled to and selected, so
 * onFragmentSelected runs once per visit and only after the view exists. onFragmentScrolled and
 * onViewCreated each complete the selection when the other step has already happened.
 * setCurrentFragment(false) clears the flags and calls onFragmentHidden. The class also ties the
 * view model to the view lifecycle, caches the host activity as BaseFunctions, sets up toolbars,
 * and handles the swipe-back tooltip preference on back presses.
 */
package com.soldeno.feedster.ui.custom;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.soldeno.feedster.interfaces.IBack;
import com.soldeno.feedster.ui.screens.BaseViewModel;
import com.soldeno.feedster.ui.views.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.DisplayUtils;

public abstract class CustomFragment extends CustomBaseFragment implements IBack {
    private boolean isCurrentFragment = false;
    private boolean isFragmentScrolled = false;
    /**
     * Becomes true at the end of the first onViewCreated and is never cleared here, so it reads
     * false only during that first view creation.
     */
    private boolean isFragmentRecreating = false;
    private boolean isFragmentSelected = false;
    private boolean isViewCreated = false;
    private BaseFunctions baseFunctions;

    public abstract String getFragmentTagName();

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();

        baseFunctions = null;
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view model is initialised before onFragmentSelected can run below.
        getViewModel().baseInit();
        isViewCreated = true;
        // Covers the case where the page was scrolled to before its view existed.
        if (!isFragmentSelected && isFragmentScrolled){
            isFragmentSelected = true;
            onFragmentSelected();
        }
        if (!isFragmentRecreating) isFragmentRecreating = true;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // isFragmentSelected is not cleared here, so a recreated view is not selected again unless
        // setCurrentFragment(false) ran in between.
        getViewModel().reset();
        isViewCreated = false;
        super.onDestroyView();
    }

    protected abstract BaseViewModel getViewModel();

    public void initToolbarElevation(View toolbarShadow) {
        if (Build.VERSION.SDK_INT >= 21) toolbarShadow.setVisibility(View.GONE);
        else toolbarShadow.setVisibility(View.VISIBLE);
    }

    protected void initToolbar(Toolbar toolbar, int titleColor, int title, int navIcon, int background,
                               View.OnClickListener navClickLst) {
        toolbar.setTitleTextColor(titleColor);
        toolbar.setTitle(title);
        // Without a listener, the navigation icon is not set either.
        if (navClickLst != null) {
            toolbar.setNavigationIcon(navIcon);
            toolbar.setNavigationOnClickListener(navClickLst);
        }
        // A value of -1 leaves the existing background unchanged.
        if (background != -1) toolbar.setBackgroundColor(background);
        // Pushes the toolbar content down by the status bar height.
        toolbar.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity().getApplicationContext()), 0, 0);
    }

    protected BaseFunctions getBaseFunctions() {
        // Cached cast of the host activity; onDetach clears it, so a reattached fragment picks up
        // the new activity.
        if (baseFunctions == null) baseFunctions = (BaseFunctions) getActivity();
        return baseFunctions;
    }

    public boolean isFragmentRecreating() {
        return isFragmentRecreating;
    }

    public boolean isCurrentFragment() {
        return isCurrentFragment;
    }

    public void setCurrentFragment(final boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
        // Setting true only records the flag; selection still waits for onFragmentScrolled.
        if (!isCurrentFragment){
            isFragmentScrolled = false;
            isFragmentSelected = false;
            onFragmentHidden();
        }
    }

    public void onFragmentScrolled() {
        // Repeated calls while already scrolled do nothing, so onFragmentSelected fires at most
        // once per visit.
        if (!isFragmentScrolled) {
            isCurrentFragment = true;
            isFragmentScrolled = true;
            if (isViewCreated && !isFragmentSelected) {
                isFragmentSelected = true;
                onFragmentSelected();
            }
        }
    }

    public boolean isFragmentSelected() {
        return isFragmentSelected;
    }

    public void onFragmentSelected() {}

    public void onFragmentHidden() {}

    @Override
    public void onBackPressed() {}

    public void onBackPressed(final boolean resetSwipe) {
        // A reset swipe turns the tooltip preference off, while a plain back press shows the
        // tooltip as long as the preference is on. In both cases the no-argument hook runs last.
        if (resetSwipe) {
            if (PreferenceManager.getInstance().isShowSwipeBackRightTooltip()) {
                PreferenceManager.getInstance().setShowSwipeBackRightTooltip(false);
            }
        } else if (PreferenceManager.getInstance().isShowSwipeBackRightTooltip()){
            Tooltip.getInstance().showOnBackSwipeRight(getActivity());
        }
        onBackPressed();
    }
}
