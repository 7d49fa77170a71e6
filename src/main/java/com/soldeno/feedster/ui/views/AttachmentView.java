/*
 * Builds the child view for one feed attachment and reports clicks on it. setAttachment stores the
 * feed position, attachment position, size type and attachment count, drops the previous child,
 * and picks an image, video or gif builder from the item's type. The image and gif builders size
 * their child with AttachmentSizeHelper, and the video builder hands sizing to PlayImageView. The
 * click lambdas read the stored fields when the click happens, so they report the values from the
 * latest setAttachment call. initStreaming later updates the video child's time label.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;

/**
 * View that holds an attachment of any type (image, video, gif)
 */
public class AttachmentView extends LinearLayout {
    /**
     * May be null; each click handler checks it before calling.
     */
    private IAttachmentsView iAttachmentsView;
    private AttachmentSizeHelper sizeHelper;
    private int feedPosition;
    private int attachmentPosition;
    private int sizeType;
    private int attachmentsCount;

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

    /**
     * The attribute set is not read; only the helper and the vertical orientation are set up.
     */
    private void init(AttributeSet attrs) {
        sizeHelper = new AttachmentSizeHelper();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setIAttachments(IAttachmentsView iAttachmentsView) {
        this.iAttachmentsView = iAttachmentsView;
    }

    public void setAttachment(final AttachmentItem attachmentItem, int sizeType, final int position,
                              int attachmentPosition, int attachmentsCount, RequestManager glide) {
        this.feedPosition = position;
        this.attachmentPosition = attachmentPosition;
        this.sizeType = sizeType;
        this.attachmentsCount = attachmentsCount;
        // Clears the previous attachment's child without requesting layout; the following addView
        // requests it.
        removeAllViewsInLayout();
        if (position == this.feedPosition) {
            // type 0 is an image; type 1, or type 4 with content type 1, is a video; anything else is a gif
            if (attachmentItem.getType() == 0) {
                initImage(attachmentItem, glide);
            } else if (attachmentItem.getType() == 1
                    || attachmentItem.getType() == 4
                    && attachmentItem.getContentType() == 1) {
                // Because && binds tighter than ||, type 1 always lands here, while a type 4 item
                // whose content type is not 1 falls through to initGif.
                initVideo(attachmentItem, glide);
            } else {
                initGif(attachmentItem, glide);
            }
        }
    }

    /**
     * Acts only when the first child is a PlayImageView, so after an image or gif bind it changes
     * nothing. A stream gets the live label, any other item its video length.
     */
    public void initStreaming(AttachmentItem streamingItem) {
        if (getChildCount() > 0) {
            final View currentChild = getChildAt(0);
            if (currentChild != null && currentChild instanceof PlayImageView) {
                if (streamingItem.isStream()) {
                    ((PlayImageView) currentChild).setLiveTime();
                } else {
                    ((PlayImageView) currentChild).setTime(streamingItem.getVideoLength());
                }

            }
        }
    }

    private void initImage(AttachmentItem attachmentItem, RequestManager glide) {
        ImageView ivAttachmentImage = new ImageView(getContext());
        ivAttachmentImage.setOnClickListener(v -> {
            // The transition name is unique per attachment position and is set before the
            // callback, so the receiver sees it on the clicked view.
            ViewCompat.setTransitionName(v, "img_trans" + attachmentPosition);
            if (iAttachmentsView != null) {
                // The last argument is true only when Glide has already put a drawable into the
                // view.
                iAttachmentsView.onAttachmentItemClick(v, feedPosition, attachmentPosition,
                        ((ImageView) v).getDrawable() == null ? false : true);
            }

        });
        // Returns width and height at the WIDTH and HEIGHT indexes; false means the full-width
        // option is off, so feed margins can apply.
        int[] sizes = sizeHelper.initScaledSize(attachmentItem.getAttachmentSizeItem(), attachmentsCount,
                sizeType, false);
        int width = sizes[AttachmentSizeHelper.WIDTH];
        int height = sizes[AttachmentSizeHelper.HEIGHT];
        LinearLayout.LayoutParams ivAttachmentImageLayoutParams = new LinearLayout.LayoutParams(width, height);
        ivAttachmentImage.setLayoutParams(ivAttachmentImageLayoutParams);
        addView(ivAttachmentImage);
        // Crossfades in, caches the original source data on disk, and center-crops to fill the
        // fixed box computed above.
        glide.load(attachmentItem.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop())
                .into(ivAttachmentImage);
    }

    private void initVideo(AttachmentItem attachmentItem, RequestManager glide) {
        PlayImageView playImageView = new PlayImageView(getContext(), true);
        playImageView.setOnClickListener(v -> {
            if (iAttachmentsView != null) {
                // Video clicks always pass false as the last argument.
                iAttachmentsView.onAttachmentItemClick(v, feedPosition, attachmentPosition, false);
            }
        });
        // Unlike the image and gif paths, sizing and loading happen inside PlayImageView, using
        // the same size type and attachment count.
        playImageView.initVideo(attachmentItem, glide, feedPosition, sizeType,
                attachmentsCount, attachmentPosition, false);
        addView(playImageView);
    }

    private void initGif(AttachmentItem attachmentItem, RequestManager glide) {
        PlayableView playableView = new PlayableView(getContext());
        playableView.setOnClickListener(v -> {
            // When the drawable is an animated GifDrawable, the flag passed on is true if the
            // animation is stopped; otherwise it is whether any drawable is loaded.
            Drawable curDrawable = ((PlayableView) v).getIvGif().getDrawable();
            GifDrawable gifDrawable = curDrawable instanceof GifDrawable ? (GifDrawable) curDrawable : null;
            // Set before the listener check, so the name is applied even when no listener is
            // attached.
            ViewCompat.setTransitionName(v, "img_trans" + attachmentPosition);
            if (iAttachmentsView == null) {
                return;
            }
            if (gifDrawable != null) {
                iAttachmentsView.onAttachmentItemClick(v, feedPosition, attachmentPosition,
                        !gifDrawable.isRunning());
            } else {
                iAttachmentsView.onAttachmentItemClick(v, feedPosition, attachmentPosition,
                        ((PlayableView) v).getIvGif().getDrawable() != null);
            }
        });
        int[] sizes = sizeHelper.initScaledSize(attachmentItem.getAttachmentSizeItem(), attachmentsCount,
                sizeType, false);
        int width = sizes[AttachmentSizeHelper.WIDTH];
        int height = sizes[AttachmentSizeHelper.HEIGHT];
        LinearLayout.LayoutParams playableViewLayoutParams = new LinearLayout.LayoutParams(width, height);
        playableView.setLayoutParams(playableViewLayoutParams);
        addView(playableView);
        playableView.setPlayable(attachmentItem, glide, true, null);
    }
}
