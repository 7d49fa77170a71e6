package com.soldeno.feedster;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Makes links in TextViews tappable. One instance serves every view.
 */
public class BetterLinkMovementMethod extends LinkMovementMethod {

    private static final BetterLinkMovementMethod instance = new BetterLinkMovementMethod();

    /**
     * Turns what the mask matches in the current text into links. Text set later is not scanned,
     * so callers run this again after each new text.
     */
    public static BetterLinkMovementMethod linkify(int linkifyMask, TextView... textViews) {
        for (TextView textView : textViews) {
            // Set first, so Linkify keeps this movement method instead of putting in its own.
            textView.setMovementMethod(instance);
            Linkify.addLinks(textView, linkifyMask);
        }
        return instance;
    }

    /**
     * For HTML text, whose links are already spans: only makes them tappable.
     */
    public static BetterLinkMovementMethod linkifyHtml(TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setMovementMethod(instance);
        }
        return instance;
    }
}
