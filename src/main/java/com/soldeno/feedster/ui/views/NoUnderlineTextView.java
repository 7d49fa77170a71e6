/*
 * Makes a TextView whose spannable text shows links without underlines. Each constructor installs
 * a shared factory. Every Spannable that factory creates replaces any URLSpan with an
 * UrlSpanNoUnderline at the moment the span is set.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.soldeno.feedster.UrlSpanNoUnderline;

public class NoUnderlineTextView extends AppCompatTextView {
    public NoUnderlineTextView(Context context) {
        super(context);
        setSpannableFactory(Factory.getInstance());
    }

    public NoUnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpannableFactory(Factory.getInstance());
    }

    public NoUnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSpannableFactory(Factory.getInstance());
    }

    private static class Factory extends Spannable.Factory {
        /**
         * The factory keeps no state, so one instance serves every view.
         */
        private static final Factory sInstance = new Factory();

        public static Factory getInstance() {
            return sInstance;
        }

        @Override
        public Spannable newSpannable(CharSequence source) {
            return new SpannableNoUnderline(source);
        }
    }

    private static class SpannableNoUnderline extends SpannableString {
        public SpannableNoUnderline(CharSequence source) {
            super(source);
        }

        @Override
        public void setSpan(Object what, int start, int end, int flags) {
            if (what instanceof URLSpan) {
                // The replacement is built from the original span and is set over the same range
                // with the same flags.
                what = new UrlSpanNoUnderline((URLSpan) what);
            }
            super.setSpan(what, start, end, flags);
        }
    }
}
