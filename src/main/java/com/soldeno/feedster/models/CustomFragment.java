/*
 * Base fragment that tracks whether it is the current page and fires onFragmentSelected once per
 * selection, after its view exists and it has been scrolled to. onViewCreated and
 * onFragmentScrolled each check the other's condition, so whichever runs second triggers the
 * callback. setCurrentFragment(false) clears the scroll and selection flags, so a later scroll can
 * select the fragment again. It also provides toolbar helpers and a cached cast of the host
 * activity to BaseFunctions. Its back handling shows or turns off a swipe-back tooltip before
 * calling the overridable onBackPressed.
 */
package com.soldeno.feedster.models;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.soldeno.feedster.IBack;
import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.soldeno.feedster.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.DisplayUtils;

public class CustomFragment extends Fragment implements IBack {
    private BaseFunctions baseFunctions;
    private boolean isCurrentFragment = false;
    private boolean isFragmentScrolled = false;
    /**
     * Set by the first onViewCreated and never cleared, so it stays true once any view has been
     * built for this instance.
     */
    private boolean isFragmentRecreating = false;
    private boolean isFragmentSelected = false;
    private boolean isViewCreated = false;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared with the host, so the next getBaseFunctions call casts the new activity.
        baseFunctions = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isViewCreated = true;
        // The view was created after the scroll had already happened, so the selection completes
        // here.
        if (!isFragmentSelected && isFragmentScrolled) {
            isFragmentSelected = true;
            onFragmentSelected();
        }

        if (!isFragmentRecreating) {
            isFragmentRecreating = true;
        }
    }

    protected void initToolbarElevation(View toolbarElevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarElevation.setVisibility(View.GONE);
        } else {
            toolbarElevation.setVisibility(View.VISIBLE);
        }
    }

    protected void initToolbar(Toolbar toolbar, int titleColor, int titleRes, int iconBackRes,
                               int backgroundColor, View.OnClickListener onClick) {
        toolbar.setTitleTextColor(titleColor);
        toolbar.setTitle(titleRes);
        if (onClick != null) {
            toolbar.setNavigationIcon(iconBackRes);
            toolbar.setNavigationOnClickListener(onClick);
        }

        // Passing -1 keeps the toolbar's existing background.
        if (backgroundColor != -1) {
            toolbar.setBackgroundColor(backgroundColor);
        }

        // Top padding equal to the status bar height keeps the title clear of the status bar.
        toolbar.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity().getApplicationContext()), 0, 0);
    }

    protected BaseFunctions getBaseFunctions() {
        if (baseFunctions == null) {
            baseFunctions = (BaseFunctions) getActivity();
        }
        return baseFunctions;
    }

    public boolean isFragmentRecreating() {
        return isFragmentRecreating;
    }

    public boolean isCurrentFragment() {
        return isCurrentFragment;
    }

    public void setCurrentFragment(boolean currentFragment) {
        isCurrentFragment = currentFragment;
        // Leaving the page clears both flags, so the next onFragmentScrolled can select it again.
        if (!currentFragment) {
            isFragmentScrolled = false;
            isFragmentSelected = false;
        }
    }

    public void onFragmentScrolled() {
        if (!isFragmentScrolled) {
            isCurrentFragment = true;
            isFragmentScrolled = true;

            // If the view does not exist yet, onViewCreated completes the selection later.
            if (isViewCreated && !isFragmentSelected) {
                isFragmentSelected = true;
                onFragmentSelected();
            }
        }
    }

    public boolean isFragmentSelected() {
        return isFragmentSelected;
    }

    public void onFragmentSelected() { }

    @Override
    public void onBackPressed() { }

    public void onBackPressed(boolean isSwipe) {
        // A back action that is not a swipe shows the swipe-right tooltip while the preference
        // allows it. A swipe turns the preference off, so the tooltip stops appearing once the
        // user has swiped. Both paths then call onBackPressed().
        if (!isSwipe) {
            if (com.soldeno.feedster.managers.PreferenceManager.getInstance().isShowSwipeBackRightTooltip()) {
                Tooltip.getInstance().showOnBackSwipeRight(getActivity());
            }
        } else {
            if (com.soldeno.feedster.managers.PreferenceManager.getInstance().isShowSwipeBackRightTooltip()) {
                com.soldeno.feedster.managers.PreferenceManager.getInstance().setShowSwipeBackRightTooltip(false);
            }
        }

        onBackPressed();
    }
}
