/*
 * Image view that sizes itself for an attachment and loads the attachment image with Glide.
 * setImage takes a width and height from AttachmentSizeHelper, writes them into the layout params,
 * and then loads the image URL with disk caching, center crop and a cross-fade.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.items.AttachmentItem;

public class CustomImageView extends AppCompatImageView {
    //region Fields
    private AttachmentSizeHelper sizeHelper;
    //endregion

    public CustomImageView(Context context) {
        super(context);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // One helper per view, reused on each setImage call.
        sizeHelper = new AttachmentSizeHelper();
    }

    public void setImage(AttachmentItem item, RequestManager requestManager) {
        // The result is read as a two-element array, with the width at index 0 and the height at
        // index 1.
        int[] scaledSize = sizeHelper.initScaledSize(item.getAttachmentSizeItem(), 1, 1, false, true);
        int viewWidth = scaledSize[0];
        int viewHeight = scaledSize[1];

        // DATA caches the fetched source data on disk. centerCrop fills the computed size and
        // crops any overflow.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop();

        // Existing params are changed in place, so the params subclass from the parent and its
        // other fields are kept. New plain ViewGroup.LayoutParams are created only when the view
        // has none yet.
        if (getLayoutParams() != null) {
            getLayoutParams().width = viewWidth;
            getLayoutParams().height = viewHeight;
        } else
            setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));

        // Loads into this view with a cross-fade from whatever it showed before.
        requestManager
                .load(item.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(this);
    }
}
