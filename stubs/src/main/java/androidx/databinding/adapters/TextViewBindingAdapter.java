package androidx.databinding.adapters;

import android.widget.TextView;

/**
 * Stand-in for the data-binding adapter of android:text
 * (androidx.databinding.adapters.TextViewBindingAdapter, databinding-adapters 3.6).
 */
public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }
}
