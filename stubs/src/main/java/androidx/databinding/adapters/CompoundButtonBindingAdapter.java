package androidx.databinding.adapters;

import android.widget.CompoundButton;

/**
 * Stand-in for the data-binding adapter of android:checked
 * (androidx.databinding.adapters.CompoundButtonBindingAdapter, databinding-adapters 3.6).
 */
public class CompoundButtonBindingAdapter {

    public static void setChecked(CompoundButton view, boolean checked) {
        view.setChecked(checked);
    }
}
