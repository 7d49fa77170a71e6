/*
 * Standard widget rows: the list layout, the view-more layout, and images loaded at a fixed square
 * size. The image is fetched synchronously for BaseFeedsFactory's refresh.
 */
package com.soldeno.feedster.ui.widget.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.widget.BaseFeedsFactory;
import com.soldeno.feedster.utils.ResourceUtils;

import java.util.concurrent.ExecutionException;

public class FeedsFactory extends BaseFeedsFactory {
    public FeedsFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getBaseViewId() {
        return R.layout.widget_item_feed;
    }

    @Override
    public int getViewMoreId() {
        return R.layout.widget_item_view_more;
    }

    @Override
    public Bitmap getImageBitmap(RequestBuilder<Bitmap> requestBuilder) throws ExecutionException, InterruptedException {
        // DATA caches the downloaded source on disk, not the resized result. override asks Glide
        // for the widget image size, converted to pixels. submit().get() blocks the refresh thread
        // until the bitmap is decoded or fails.
        final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(ResourceUtils.getPx(R.dimen.widget_feed_image_size));
        return requestBuilder
                .apply(requestOptions)
                .submit()
                .get();
    }
}
