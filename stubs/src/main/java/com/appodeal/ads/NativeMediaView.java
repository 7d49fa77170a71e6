package com.appodeal.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Appodeal's ad media view (com.appodeal.ads.NativeMediaView 2.5.x): an empty view,
 * as no ad is served.
 */
public class NativeMediaView extends View {

    public NativeMediaView(Context context) {
        super(context);
    }
}
