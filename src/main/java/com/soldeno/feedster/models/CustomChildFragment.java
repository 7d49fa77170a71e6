/*
 * Base child fragment that reaches the shared app functions through its parent fragment. On first
 * use it casts the parent to MainFragmentFunctions and caches it, and getBaseFunctions is fetched
 * through that parent.
 */
package com.soldeno.feedster.models;

import android.support.v4.app.Fragment;

import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.soldeno.feedster.functionional_logic.MainFragmentFunctions;

public class CustomChildFragment extends Fragment {
    private MainFragmentFunctions mainFunctions;

    protected MainFragmentFunctions getMainFunctions() {
        if (mainFunctions == null) {
            mainFunctions = (MainFragmentFunctions) getParentFragment();
        }
        return mainFunctions;
    }

    protected BaseFunctions getBaseFunctions() {
        return getMainFunctions().getBaseFunctions();
    }
}
