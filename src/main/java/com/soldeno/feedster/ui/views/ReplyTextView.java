/*
 * Sets comment text on an expandable text view, either a pre-parsed message or an HTML message,
 * optionally led by the replier's name in its own colour. The CommentItem overload picks the form,
 * and the two String overloads build the Spannable handed on to the parent's setText.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.soldeno.feedster.data.model.CommentItem;

public class ReplyTextView extends ExpandableTextView {

    public static final String SEPARATOR = ", ";

    public ReplyTextView(Context context, Boolean linkType) {
        super(context, true, linkType, true, 4);
    }

    public ReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A non-null parsed message wins; otherwise an empty replier gives plain text and any other
     * replier a coloured prefix.
     */
    public void setText(CommentItem commentItem, int replierColor, int textSize, boolean showMoreLess) {
        if (commentItem.getParsedMessage() != null)
            setText(commentItem.getParsedMessage(), textSize, showMoreLess, false);
        else {
            String replier = commentItem.getReplier();
            if (replier.isEmpty())
                setText(commentItem.getMessage(), textSize, showMoreLess);
            else
                setText(commentItem.getMessage(), textSize, replier, replierColor, showMoreLess);
        }
    }

    public void setText(String text, int textSize, String replierName, int replierColor, boolean showMoreLess) {
        SpannableStringBuilder builder = new SpannableStringBuilder(replierName);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(replierColor);
        // The span covers only the name, and EXCLUSIVE_EXCLUSIVE keeps appended text from taking
        // the colour: replier "abc" with text "hi" reads "abc, hi" with only "abc" coloured.
        builder.setSpan(foregroundColorSpan, 0, replierName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the separator and the message go through HTML parsing; the name is inserted as
        // literal text.
        builder.append(Html.fromHtml(SEPARATOR + text));
        setText(builder, textSize, showMoreLess);
    }

    public void setText(String text, int textSize, boolean showMoreLess) {
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(text));
        setText(builder, textSize, showMoreLess);
    }

}
