/*
 * Horizontal widget rows: a horizontal item layout, the shared view-more layout, and images sized,
 * cropped and rounded. Each image is loaded synchronously during BaseFeedsFactory's refresh, which
 * waits for every bitmap before the rows are shown.
 */
package com.soldeno.feedster.ui.widget.horizontal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.widget.BaseFeedsFactory;
import com.soldeno.feedster.utils.ResourceUtils;

import java.util.concurrent.ExecutionException;

public class HorizontalFeedsFactory extends BaseFeedsFactory {
    public HorizontalFeedsFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getBaseViewId() {
        return R.layout.widget_item_feed_horizontal;
    }

    @Override
    public int getViewMoreId() {
        return R.layout.widget_item_view_more;
    }

    @Override
    public Bitmap getImageBitmap(RequestBuilder<Bitmap> requestBuilder) throws ExecutionException, InterruptedException {
        // The bitmap is first sized to the horizontal image dimension, then center-cropped, then
        // corner-rounded. Cropping comes first so the rounded corners land on the final image;
        // rounding before cropping would let the crop cut them off. submit().get() blocks until
        // the bitmap is ready.
        final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(ResourceUtils.getPx(R.dimen.widget_feed_horizontal_image_size))
                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(ResourceUtils.getPx(R.dimen.widget_feed_horizontal_image_corners))));
        return requestBuilder
                .apply(requestOptions)
                .submit()
                .get();
    }
}
