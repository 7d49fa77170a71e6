package com.appodeal.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Appodeal's ad icon view (com.appodeal.ads.NativeIconView 2.5.x): an empty view,
 * as no ad is served.
 */
public class NativeIconView extends View {

    public NativeIconView(Context context) {
        super(context);
    }
}
