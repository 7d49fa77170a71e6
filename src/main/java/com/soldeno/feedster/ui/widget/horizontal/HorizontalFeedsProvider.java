/*
 * Horizontal feed widget: ties the widget_feeds_horizontal layout to HorizontalFeedsService for
 * rows and to this class for click broadcasts.
 */
package com.soldeno.feedster.ui.widget.horizontal;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.widget.BaseFeedsProvider;

public class HorizontalFeedsProvider extends BaseFeedsProvider {
    @Override
    public Class<?> getServiceClass() {
        return HorizontalFeedsService.class;
    }

    @Override
    public Class<?> getProviderClass() {
        return HorizontalFeedsProvider.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_feeds_horizontal;
    }
}
