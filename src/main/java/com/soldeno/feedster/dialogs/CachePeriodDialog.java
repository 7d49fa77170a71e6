/*
 * Shows a number picker, preset from PreferenceManager, for the auto-cache period. On OK the
 * picked value is stored back and the parent settings screen is told to refresh its display of it.
 */
package com.soldeno.feedster.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import com.soldeno.feedster.R;
import com.soldeno.feedster.fragments.SettingsFragment;
import com.soldeno.feedster.managers.PreferenceManager;

public class CachePeriodDialog extends DialogFragment {
    /**
     * The value 6 lies inside the picker's 2 to 24 range.
     */
    public static final int DEFAULT_AUTO_CACHE_PERIOD = 6;

    private NumberPicker numberPicker;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.settings_cache_timer_dialog_title);

        numberPicker = initPicker();
        builder.setView(numberPicker);

        // The parent fragment is cast to SettingsFragment, so this dialog must be shown from that
        // fragment's child fragment manager.
        builder.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
            PreferenceManager.getInstance().setAutoCachePeriod(numberPicker.getValue());
            ((SettingsFragment) getParentFragment()).initAutoCachePeriod(true);
        });

        // Cancel only closes the dialog; the stored period stays as it was.
        builder.setNegativeButton(android.R.string.cancel, (dialog1, which) -> {});

        return builder.create();
    }

    private NumberPicker initPicker() {

        ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), R.style.CustomNumberPicker);
        NumberPicker numberPicker = new NumberPicker(cw);

        // Blocks the picker's text field, so the value can only be changed by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The range is set before setValue, so the stored period is applied against bounds of 2 to
        // 24.
        numberPicker.setMinValue(2);
        numberPicker.setMaxValue(24);
        numberPicker.setValue(PreferenceManager.getInstance().getAutoCachePeriod());

        return numberPicker;
    }
}
