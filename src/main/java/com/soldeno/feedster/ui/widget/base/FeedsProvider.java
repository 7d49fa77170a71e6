/*
 * Standard feed widget: ties the widget_feeds layout to FeedsService for rows and to this class
 * for click broadcasts.
 */
package com.soldeno.feedster.ui.widget.base;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.widget.BaseFeedsProvider;

public class FeedsProvider extends BaseFeedsProvider {

    @Override
    public Class<?> getServiceClass() {
        return FeedsService.class;
    }

    @Override
    public Class<?> getProviderClass() {
        return FeedsProvider.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_feeds;
    }
}
