/*
 * Overlays a title chip, a duration chip and a centred play icon on an image that Glide loads into
 * a full-size ImageView, with all child views built in code at construction. initVideo is the
 * entry point. It picks which overlays show from the attachment's type, title, length and stream
 * flag, and wires the click to the IAttachmentsView host if one was set. It then sizes the view
 * and loads the image. The stored RequestOptions act as a base that setRequestOptions extends and
 * that each load clones before adding a size override. The hide flags must be set before initVideo
 * to affect that bind.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

public class PlayImageView extends RelativeLayout {

    private final String TIME_SEPARATOR = ":";

    private ImageView ivImage;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvTime;
    private ImageView ivPlay;
    private IAttachmentsView iAttachments;
    private boolean isHideTitleIfPossible;
    private boolean isHidePlayButtonIfPossible;
    private String gifLabel;
    private RequestOptions requestOptions;
    /**
     * Computes the scaled width and height when initVideo gets no explicit size. It stays null
     * when the view is built with useDefaultSizeCalculation false, so such a view needs a non-null
     * attachmentSize on every initVideo call.
     */
    private AttachmentSizeHelper sizeHelper;

    public PlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true);
    }

    public PlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, true);
    }

    /**
     * Lets code that supplies its own sizes skip creating the size helper; both XML constructors
     * always create it.
     */
    public PlayImageView(Context context, boolean useDefaultSizeCalculation) {
        super(context);
        init(null, useDefaultSizeCalculation);
    }

    /**
     * Child views are added in the order image, play icon, title row, time chip, so each later one
     * draws on top of the image.
     */
    private void init(AttributeSet attrs, boolean useDefaultSizeCalculation) {
        if (useDefaultSizeCalculation) {
            sizeHelper = new AttachmentSizeHelper();
        }

        initRequestOptions();

        isHideTitleIfPossible = false;
        isHidePlayButtonIfPossible = false;
        gifLabel = getResources().getString(R.string.feed_gif_label);
        ivImage = createIvImage();
        ivPlay = createIvPlay();
        // The title row's rules point at R.id.tvTime before that view exists. RelativeLayout
        // resolves the id at layout time, so the row still ends where the time chip begins.
        createLlTitle();
        tvTime = createTvTime();
    }

    private ImageView createIvImage() {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(imageView);
        return imageView;
    }

    private ImageView createIvPlay() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.ic_play);
        addView(imageView);
        return imageView;
    }

    private LinearLayout createLlTitle() {
        LinearLayout llTitle = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // For Arabic UI the row hugs the right edge and sits right of the time chip, which
        // createTvTime places at the left edge; otherwise the sides are mirrored.
        if (Utils.isArabicUi()) {
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RIGHT_OF, R.id.tvTime);
        } else {
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(LEFT_OF, R.id.tvTime);
        }

        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        llTitle.setLayoutParams(layoutParams);
        tvTitle = createTvTitle();
        llTitle.addView(tvTitle);
        addView(llTitle);
        return llTitle;
    }

    private AppCompatTextView createTvTitle() {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int containerPadding = ResourceUtils.getPx(R.dimen.feed_video_container_padding);
        layoutParams.setMargins(containerPadding, 0, containerPadding, containerPadding);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.video_text_background);
        int padding = ResourceUtils.getPx(R.dimen.feed_video_text_padding);
        textView.setPadding(padding, 0, padding, 0);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPx(R.dimen.feed_video_title_size));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.feed_video_title));
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // Setting right-to-left text direction needs API 17, hence the version check.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        return textView;
    }

    private AppCompatTextView createTvTime() {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        // The title row's LEFT_OF and RIGHT_OF rules refer to this id.
        textView.setId(R.id.tvTime);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int containerPadding = ResourceUtils.getPx(R.dimen.feed_video_container_padding);
        layoutParams.setMargins(containerPadding, 0, containerPadding, containerPadding);
        if (Utils.isArabicUi()) {
            layoutParams.addRule(ALIGN_PARENT_LEFT);
        } else layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.video_text_background);
        int padding = ResourceUtils.getPx(R.dimen.feed_video_text_padding);
        textView.setPadding(padding, 0, padding, 0);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPx(R.dimen.feed_video_time_size));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.feed_video_time));
        addView(textView);
        return textView;
    }

    /**
     * Passes a null attachmentSize, so the size comes from sizeHelper, and isBookmarks is false.
     */
    public void initVideo(AttachmentItem attachment, RequestManager requestManager, @Nullable Integer feedPosition, Integer sizeType, Integer attachmentsCount, Integer attachmentPosition, boolean isFullWidth) {
        initVideo(attachment, null, requestManager, feedPosition, sizeType, attachmentsCount, attachmentPosition, isFullWidth, false);
    }

    public void initVideo(AttachmentItem attachment, AttachmentSizeItem attachmentSize, RequestManager requestManager, @Nullable Integer feedPosition, Integer sizeType, Integer attachmentsCount, Integer attachmentPosition, boolean isFullWidth) {
        initVideo(attachment, attachmentSize, requestManager, feedPosition, sizeType, attachmentsCount, attachmentPosition, isFullWidth, false);
    }

    public void initVideo(AttachmentItem attachment, AttachmentSizeItem attachmentSize, RequestManager requestManager, @Nullable Integer feedPosition, Integer sizeType, Integer attachmentsCount, Integer attachmentPosition, Boolean isFullWidth, Boolean isBookmarks) {
        // Type 0 gets no overlays and no click. Any other type shows the play icon unless the hide
        // flag was set, then picks its title and time.
        if (attachment.getType() == 0) {
            setTitle("");
            setTime(0);
            setClickable(false);
            if (ivPlay.getVisibility() != GONE)
                ivPlay.setVisibility(GONE);
        } else {
            if (!isHidePlayButtonIfPossible && ivPlay.getVisibility() != VISIBLE)
                ivPlay.setVisibility(VISIBLE);

            // Type 4 always shows the GIF label. Otherwise the title is dropped only when hiding
            // is requested and a positive length will fill the time chip; for example, length 95
            // hides the title but length 0 keeps it.
            if (attachment.getType() == 4)
                setTitle(gifLabel);
            else if (isHideTitleIfPossible && attachment.getVideoLength() > 0)
                setTitle("");
            else setTitle(attachment.getTitle());

            // Streams show the live label in place of a length.
            if (attachment.isStream())
                setLiveTime();
            else setTime(attachment.getVideoLength());
            // Clicks are wired only when a listener host is set; the feedPosition passed may be null.
            if (iAttachments != null) {
                setClickable(true);
                setOnClickListener(view -> iAttachments.onAttachmentItemClick(view, feedPosition, attachmentPosition, false));
            }
        }

        int width;
        int height;

        // Without an explicit size, the helper's result also resizes this view, and layout params
        // are written only when they differ or are absent. An explicit size is used only for the
        // image request.
        if (attachmentSize == null) {
            int[] sizes = sizeHelper.initScaledSize(attachment.getAttachmentSizeItem(), attachmentsCount, sizeType, isFullWidth, isBookmarks);
            width = sizes[0];
            height = sizes[1];
            if (getLayoutParams() != null && (getLayoutParams().width != width || getLayoutParams().height != height)) {
                getLayoutParams().width = width;
                getLayoutParams().height = height;
            } else if (getLayoutParams() == null)
                setLayoutParams(new LayoutParams(width, height));
        } else {
            width = attachmentSize.getWidth();
            height = attachmentSize.getHeight();
        }

        // Cloned so the per-load override never leaks into the shared base options.
        RequestOptions requestOptions = getDefaultRequestOptions();

        // The override is skipped only when both sides are 0, which leaves Glide to size from the
        // target view.
        if (width != 0 || height != 0)
            requestOptions = requestOptions.override(width, height);

        setImage(requestManager, requestOptions, attachment);
    }

    /**
     * Cross-fades the loaded image into ivImage, with source-data disk caching and centre cropping
     * taken from the base options.
     */
    private void setImage(RequestManager requestManager, final RequestOptions requestOptions, AttachmentItem attachment) {
        requestManager
                .load(attachment.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(ivImage);
    }


    private void initRequestOptions() {
        requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop();
    }

    private RequestOptions getDefaultRequestOptions() {
        return requestOptions.clone();
    }

    /**
     * Merges into the base, so the added options stay for every later load on this view.
     */
    public void setRequestOptions(RequestOptions requestOptions) {
        this.requestOptions = this.requestOptions.apply(requestOptions);
    }

    public void setIAttachments(IAttachmentsView iAttachments) {
        this.iAttachments = iAttachments;
    }


    /**
     * A null or empty title hides the chip rather than showing a blank background.
     */
    public void setTitle(String title) {
        if (title != null && !title.isEmpty()) {
            ViewUtils.setTextFuture(title, tvTitle);
            tvTitle.setVisibility(VISIBLE);
        } else tvTitle.setVisibility(GONE);
    }

    public void setLiveTime() {
        ViewUtils.setTextFuture(getContext().getString(R.string.feed_youtube_live), tvTime);
        tvTime.setVisibility(VISIBLE);
    }

    /**
     * Non-positive times hide the chip; positive ones are formatted by DateUtils.getTime.
     */
    public void setTime(long time) {
        if (time > 0) {
            ViewUtils.setTextFuture(DateUtils.getTime(time), tvTime);
            tvTime.setVisibility(VISIBLE);
        } else
            tvTime.setVisibility(GONE);
    }

    /**
     * Also sets the "if possible" flag, even when hide is false. initVideo then leaves the play
     * icon's visibility as set here instead of forcing it visible.
     */
    public void setHidePlayButton(boolean hide) {
        ivPlay.setVisibility(hide ? GONE : VISIBLE);
        setHidePlayButtonIfPossible(true);
    }

    public void setHidePlayButtonIfPossible(boolean hidePlayButtonIfPossible) {
        isHidePlayButtonIfPossible = hidePlayButtonIfPossible;
    }

    public void setHideTitleIfPossible(boolean hideTitleIfPossible) {
        isHideTitleIfPossible = hideTitleIfPossible;
    }

    public ImageView getImageView() {
        return ivImage;
    }

    /**
     * Cancels any pending load for ivImage and frees its resource, for example before a recycled
     * row is rebound.
     */
    public void clearImage(RequestManager requestManager) {
        requestManager.clear(ivImage);
    }
}
