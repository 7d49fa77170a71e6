/*
 * Renders one feed attachment as a single child view. setAttachment stores the feed and attachment
 * positions, size type and attachment count in fields, drops the previous child and builds an
 * image, video or GIF view by the item's type code. Image and GIF views are sized through
 * AttachmentSizeHelper and loaded with Glide, while the video view sizes itself. Each click
 * handler reads the stored positions and reports them to the IAttachmentsView callback when one is
 * set. initStreaming acts only once a video child exists.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

public class AttachmentView extends LinearLayout {

    private IAttachmentsView iAttachmentsView;
    private AttachmentSizeHelper sizeHelper;
    private int sizeType;
    private int attachmentsCount;
    /**
     * Click listeners read these indices when clicked, so they always reflect the most recent
     * setAttachment call.
     */
    private int feedPosition;
    private int attachmentPosition;

    public AttachmentView(Context context) {
        super(context);
        init(null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        this.sizeHelper = new AttachmentSizeHelper();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setIAttachments(IAttachmentsView iAttachmentsView) {
        this.iAttachmentsView = iAttachmentsView;
    }

    public void setAttachment(AttachmentItem attachmentItem, int sizeType, int feedPosition, int attachmentPosition, int attachmentsCount, RequestManager requestManager) {
        this.feedPosition = feedPosition;
        this.attachmentPosition = attachmentPosition;
        this.sizeType = sizeType;
        this.attachmentsCount = attachmentsCount;

        // Clearing first keeps at most one child, which initStreaming relies on by reading child
        // 0; the later addView requests the layout that removeAllViewsInLayout skips.
        removeAllViewsInLayout();

        if(feedPosition == this.feedPosition) {

            // Type codes other than 0, 1 and 4 leave the view with no child.
            switch (attachmentItem.getType()) {
                case 0: //image
                    initImage(attachmentItem, requestManager);
                    break;

                case 1: //video
                    initVideo(attachmentItem, requestManager);
                    break;

                case 4: //gif
                    initGif(attachmentItem, requestManager);
                    break;
            }
        }
    }

    /**
     * Acts only on a PlayImageView at index 0: a stream shows a live marker, anything else shows
     * its video length. With no child or another child type, nothing happens.
     */
    public void initStreaming(AttachmentItem attachmentItem) {
        if (getChildCount() > 0) {
            View ivVideo = getChildAt(0);

            if (ivVideo != null && ivVideo instanceof PlayImageView) {
                if (attachmentItem.isStream())
                    ((PlayImageView) ivVideo).setLiveTime();
                else ((PlayImageView) ivVideo).setTime(attachmentItem.getVideoLength());
            }
        }
    }

    private void initImage(AttachmentItem attachmentItem, RequestManager requestManager) {
        final ImageView ivImage = new ImageView(getContext());
        ivImage.setOnClickListener((view) -> {

            // The transition name is set from the attachment index at click time; the last
            // argument tells the callback whether a drawable has loaded yet.
            ViewCompat.setTransitionName(view, "img_trans" + attachmentPosition);

            if(iAttachmentsView != null)
                iAttachmentsView.onAttachmentItemClick(view, feedPosition, attachmentPosition, ((ImageView)view).getDrawable() != null);
        });
        // Passing false for isFullWidth lets the helper subtract grid margins for non-small sizes
        // and use current-orientation metrics in grid mode.
        int[] scaledSize = sizeHelper.initScaledSize(attachmentItem.getAttachmentSizeItem(), attachmentsCount, sizeType, false);
        int scaledW = scaledSize[AttachmentSizeHelper.WIDTH];
        int scaledH = scaledSize[AttachmentSizeHelper.HEIGHT];

        ivImage.setLayoutParams(new LinearLayout.LayoutParams(scaledW, scaledH));
        addView(ivImage);

        // DATA disk caching keeps the downloaded source bytes, and centerCrop fills the computed
        // width and height box.
        requestManager.load(attachmentItem.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop())
                .into(ivImage);
    }

    private void initVideo(AttachmentItem attachmentItem, RequestManager requestManager) {
        // The video view gets the stored size type, count and positions and sizes itself inside
        // initVideo; its click always reports false as the last argument.
        final PlayImageView ivVideo = new PlayImageView(getContext(), true);
        ivVideo.setOnClickListener((v) -> {
            if(iAttachmentsView != null)
                iAttachmentsView.onAttachmentItemClick(v, feedPosition, attachmentPosition, false);
        });
        ivVideo.initVideo(attachmentItem, requestManager, feedPosition, sizeType, attachmentsCount, attachmentPosition, false);
        addView(ivVideo);
    }

    private void initGif(AttachmentItem attachmentItem, RequestManager requestManager) {
        final GifView ivGif = new GifView(getContext());
        ivGif.setOnClickListener((view) -> {
            GifDrawable gifDrawable = null;

            if(((GifView)view).getIvGif().getDrawable() instanceof GifDrawable)
                gifDrawable = (GifDrawable) ((GifView)view).getIvGif().getDrawable();

            ViewCompat.setTransitionName(view, "img_trans" + attachmentPosition);

            if(iAttachmentsView != null) {
                boolean canOpen;

                // A running GIF animation blocks opening; if the drawable is not a GifDrawable,
                // opening is allowed once any drawable is present.
                if (gifDrawable != null)
                    canOpen = !gifDrawable.isRunning();
                else canOpen = ((GifView) view).getIvGif().getDrawable() != null;

                iAttachmentsView.onAttachmentItemClick(view, feedPosition, attachmentPosition, canOpen);
            }
        });

        int[] scaledSize = sizeHelper.initScaledSize(attachmentItem.getAttachmentSizeItem(), attachmentsCount, sizeType, false);
        int scaledW = scaledSize[AttachmentSizeHelper.WIDTH];
        int scaledH = scaledSize[AttachmentSizeHelper.HEIGHT];

        ivGif.setLayoutParams(new LinearLayout.LayoutParams(scaledW, scaledH));
        addView(ivGif);

        ivGif.setGif(attachmentItem.getVideoUrl(), attachmentItem.getImageUrl(), requestManager, true, null);
    }
}
