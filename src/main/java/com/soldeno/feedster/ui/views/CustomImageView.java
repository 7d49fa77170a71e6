/*
 * An image view that sizes itself from an attachment's size item, then loads the attachment's
 * image with Glide. setImage first sets the layout width and height from AttachmentSizeHelper. It
 * then starts a center-cropped load with a cross-fade that caches the source data on disk.
 */
package com.soldeno.feedster.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.data.model.AttachmentItem;

@SuppressLint("ViewConstructor")
public class CustomImageView extends AppCompatImageView {

    /**
     * Created once per view in init and reused by every setImage call.
     */
    private AttachmentSizeHelper sizeHelper;

    public CustomImageView(Context context) {
        super(context);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        sizeHelper = new AttachmentSizeHelper();
    }

    public void setImage(AttachmentItem attachment, RequestManager glide) {

        // The returned array holds the width at index 0 and the height at index 1, as read below.
        int[] scaledSize = sizeHelper.initScaledSize(attachment.getAttachmentSizeItem(), 1, 1, false, true);
        int height = scaledSize[1];
        int width = scaledSize[0];

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop();

        // Editing the existing params in place keeps whatever params subclass the parent assigned.
        // Plain ViewGroup.LayoutParams are created only when the view has none yet.
        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        } else {
            this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
        // DiskCacheStrategy.DATA caches the downloaded source rather than the cropped result, so
        // other sizes can be decoded from the disk copy.
        glide.load(attachment.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(this);
    }


}
