/*
 * An expandable text view shows an HTML message, optionally led by the replier's name in its own
 * colour. Example: "Ann" and "<b>hi</b>" give "Ann, hi", with Ann coloured and hi bold. Both
 * setText overloads hand the built spannable, font size and isHistoric to the parent's setText.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

public class ReplyTextView extends ExpandableTextView {

    public static final String SEPARATOR = ", ";

    public ReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReplyTextView(Context context, Boolean isNeedLinkify) {
        super(context, true, isNeedLinkify, true, 4);
    }

    public void setText(String message, int fontSize, String replierName, int replierColor, boolean isHistoric) {
        final SpannableStringBuilder spannableReplier = new SpannableStringBuilder(replierName);

        // Exclusive-exclusive bounds keep the appended message from taking the name's colour.
        spannableReplier.setSpan(new ForegroundColorSpan(replierColor), 0, replierName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The separator is joined before parsing, so it passes through Html.fromHtml together with
        // the message.
        final String mes = SEPARATOR + message;
        spannableReplier.append(Html.fromHtml(mes));

        setText(spannableReplier, fontSize, isHistoric);
    }

    public void setText(String message, int fontSize, boolean isHistoric) {
        final SpannableStringBuilder spannable = new SpannableStringBuilder(Html.fromHtml(message));
        setText(spannable, fontSize, isHistoric);
    }
}
