/*
 * Asks for a whole number within a range, using a themed NumberPicker as the dialog's content.
 * Title, bounds and starting value travel in the arguments, so they survive recreation. OK passes
 * the current value to the IDialog listener, if one is set. Cancel, back and outside taps report
 * nothing.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.interfaces.IDialog;

public class NumberPickerDialog extends DialogFragment {

    private final static String TITLE_RES = "TITLE_RES";
    private final static String MIN_VALUE = "MIN_VALUE";
    private final static String MAX_VALUE = "MAX_VALUE";
    private final static String DEFAULT_VALUE = "DEFAULT_VALUE";

    public static NumberPickerDialog newInstance(int titleRes, int minValue, int maxValue,
                                                 int defaultValue) {
        Bundle args = new Bundle();
        args.putInt(TITLE_RES, titleRes);
        args.putInt(MIN_VALUE, minValue);
        args.putInt(MAX_VALUE, maxValue);
        args.putInt(DEFAULT_VALUE, defaultValue);
        NumberPickerDialog dialog = new NumberPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Kept as a field so the OK handler reads the value at click time, not at creation.
     */
    private NumberPicker numberPicker;
    /**
     * Optional; if null, OK only closes the dialog.
     */
    private IDialog iDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        int titleRes = getArguments().getInt(TITLE_RES);
        int minValue = getArguments().getInt(MIN_VALUE);
        int maxvalue = getArguments().getInt(MAX_VALUE);
        int defaultVAlue = getArguments().getInt(DEFAULT_VALUE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(titleRes);

        // Built on every creation from the arguments, so after recreation the picker starts at the
        // default again, not at the user's last value.
        numberPicker = initPicker(minValue, maxvalue, defaultVAlue);

        builder.setView(numberPicker);
        builder.setPositiveButton(android.R.string.ok, (d, p) -> {
            if (iDialog != null) {
                iDialog.onOkClick(numberPicker.getValue());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (d, p) -> {
        });
        return builder.create();
    }

    private NumberPicker initPicker(int min, int max, int value) {
        // The wrapper applies the CustomNumberPicker style to the picker without changing the
        // dialog's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(),
                R.style.CustomNumberPicker);
        NumberPicker picker = new NumberPicker(contextThemeWrapper);
        // Keeps the picker's inner text field from taking focus, so no keyboard opens and the
        // value changes only by scrolling or tapping.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Bounds are set before the value because NumberPicker keeps the value inside the current
        // range. Setting the value first would measure it against the old bounds.
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    public void setOnDialogListener(IDialog iDialog) {
        this.iDialog = iDialog;
    }

}
