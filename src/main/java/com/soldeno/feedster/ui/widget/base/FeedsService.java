/*
 * Creates a FeedsFactory for each adapter request, passing along the intent that carries the
 * widget id.
 */
package com.soldeno.feedster.ui.widget.base;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class FeedsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return new FeedsFactory(getApplicationContext(), intent);
    }
}
