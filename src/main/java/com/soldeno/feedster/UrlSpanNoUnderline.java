/*
 * Only the URL is carried over from an existing span, through the URLSpan constructor; CREATOR
 * rebuilds instances from a Parcel through URLSpan's parcel constructor.
 */
package com.soldeno.feedster;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.utils.Utils;

/**
 * Clickable URLSpan that opens links in the browser and is underlined only in read mode.
 */
public class UrlSpanNoUnderline extends URLSpan {

    public static final Parcelable.Creator<UrlSpanNoUnderline> CREATOR =
            new Parcelable.Creator<UrlSpanNoUnderline>() {
                @Override
                public UrlSpanNoUnderline createFromParcel(Parcel parcel) {
                    return new UrlSpanNoUnderline(parcel);
                }

                @Override
                public UrlSpanNoUnderline[] newArray(int size) {
                    return new UrlSpanNoUnderline[size];
                }
            };

    /**
     * Copies just the URL string, so any other state of the source span is not kept.
     */
    public UrlSpanNoUnderline(URLSpan span) {
        super(span.getURL());
    }

    public UrlSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs on each draw after ClickableSpan has set the link color and underline. The
        // preference is therefore read every time, and a read-mode change shows on the next
        // redraw.
        ds.setUnderlineText(PreferenceManager.getInstance().isReadMode());
    }

    @Override
    public void onClick(View view) {
        // Replaces URLSpan's own click handling, so the link opens through Utils.openInBrowser
        // with the clicked view's context.
        Utils.openInBrowser(view.getContext(), getURL());
    }

    protected UrlSpanNoUnderline(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
