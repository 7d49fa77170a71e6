/*
 * Displays a video or GIF thumbnail with a centred play icon, a title label along the bottom edge
 * and a duration or live label in the opposite bottom corner. init builds the children once: the
 * image first so the overlays draw above it, then the play icon, the title row and the time label.
 * initVideo binds an attachment by setting the title, the time text and an optional click
 * callback. It then sizes the view, either through the AttachmentSizeHelper or from a caller-given
 * size, and loads the image through Glide at exactly that size. setIAttachments must be called
 * before initVideo for the click listener to be attached.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

import java.util.Locale;

public class PlayImageView extends RelativeLayout {
    /**
     * Placed between the hour, minute and second fields by setTime.
     */
    private final String TIME_SEPARATOR = ":";
    private String gifLabel;
    /**
     * Created only when useDefaultSizeHelper is true. Otherwise it stays null, and initVideo must
     * then receive a non-null attachmentSize.
     */
    private AttachmentSizeHelper sizeHelper;
    private ImageView ivImage;
    private TextView tvTitle;
    private TextView tvTime;
    /**
     * Stays null until setIAttachments is called; while null, initVideo attaches no click
     * listener.
     */
    private IAttachmentsView iAttachments;

    /**
     * The XML constructors always use the default size helper.
     */
    public PlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true);
    }

    public PlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, true);
    }

    public PlayImageView(Context context, boolean useDefaultSizeHelper) {
        super(context);
        init(null, useDefaultSizeHelper);
    }

    private void init(AttributeSet attrs, boolean useDefaultSizeHelper) {
        if (useDefaultSizeHelper) {
            sizeHelper = new AttachmentSizeHelper();
        }
        // Read once here and reused by every initVideo call for GIF attachments.
        gifLabel = getResources().getString(R.string.feed_gif_label);
        // Adding the image first puts it lowest in the drawing order, so the play icon and labels
        // appear on top of it.
        ivImage = createIvImage();
        createIvPlay();
        createLlTitle();
        tvTime = createTvTime();
    }

    private ImageView createIvImage() {
        ImageView ivImage = new ImageView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivImage.setLayoutParams(layoutParams);
        addView(ivImage);
        return ivImage;
    }

    private ImageView createIvPlay() {
        ImageView ivImage = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        ivImage.setLayoutParams(layoutParams);
        ivImage.setImageResource(R.drawable.ic_play);
        addView(ivImage);
        return ivImage;
    }

    private LinearLayout createLlTitle() {
        LinearLayout llTitle = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title row fills the space between a parent edge and the time label. In Arabic UI it
        // is pinned right and placed right of the time label; otherwise it is pinned left and
        // placed left of it. The rule can name R.id.tvTime before that view exists because
        // RelativeLayout resolves sibling ids at layout time.
        if (Utils.isArabicUi()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvTime);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tvTime);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llTitle.setLayoutParams(layoutParams);
        tvTitle = createTvTitle();
        llTitle.addView(tvTitle);
        addView(llTitle);
        return llTitle;
    }

    private TextView createTvTitle() {
        TextView tvTitle = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = ResourceUtils.getPx(R.dimen.feed_video_container_padding);
        // Side and bottom margins keep the label off the image edges; the top margin is zero
        // because the label is anchored to the bottom.
        layoutParams.setMargins(margin, 0, margin, margin);
        tvTitle.setLayoutParams(layoutParams);
        tvTitle.setBackgroundResource(R.drawable.video_text_background);
        int horizontalPadding = ResourceUtils.getPx(R.dimen.feed_video_text_padding);
        tvTitle.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        tvTitle.setMaxLines(1);
        tvTitle.setGravity(Gravity.CENTER);
        // Long titles are cut to one line ending in an ellipsis instead of wrapping over the
        // thumbnail.
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPx(R.dimen.feed_video_title_size));
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.feed_video_title));
        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvTitle.setTextDirection(TEXT_DIRECTION_RTL);
        }
        return tvTitle;
    }

    private TextView createTvTime() {
        TextView tvTime = new TextView(getContext());
        // The title row's RIGHT_OF or LEFT_OF rule refers to this id.
        tvTime.setId(R.id.tvTime);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = ResourceUtils.getPx(R.dimen.feed_video_container_padding);
        layoutParams.setMargins(margin, 0, margin, margin);
        // The time label takes the corner opposite the title's starting edge: bottom left in
        // Arabic UI, bottom right otherwise.
        if (Utils.isArabicUi()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        tvTime.setLayoutParams(layoutParams);
        tvTime.setBackgroundResource(R.drawable.video_text_background);
        int horizontalPadding = ResourceUtils.getPx(R.dimen.feed_video_text_padding);
        tvTime.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        tvTime.setMaxLines(1);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPx(R.dimen.feed_video_time_size));
        tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.feed_video_time));
        addView(tvTime);
        return tvTime;
    }

    /**
     * With no explicit size, the size helper decides the dimensions; the bookmark flag is false.
     */
    public void initVideo(AttachmentItem attachment, RequestManager requestManager, Integer feedPosition,
                          Integer sizeType, Integer attachmentsCount, Integer attachmentPosition,
                          boolean isFullWidth) {
        initVideo(attachment, null, requestManager, feedPosition, sizeType, attachmentsCount, attachmentPosition, isFullWidth, false);
    }

    /**
     * Like the full overload with the bookmark flag false; a null attachmentSize falls back to the
     * size helper.
     */
    public void initVideo(AttachmentItem attachment, AttachmentSizeItem attachmentSize, RequestManager requestManager, Integer feedPosition,
                          Integer sizeType, Integer attachmentsCount, Integer attachmentPosition,
                          boolean isFullWidth) {
        initVideo(attachment, attachmentSize, requestManager, feedPosition, sizeType, attachmentsCount, attachmentPosition, isFullWidth, false);
    }

    /**
     * Both shorter overloads delegate here.
     */
    public void initVideo(AttachmentItem attachment, AttachmentSizeItem attachmentSize, RequestManager requestManager, Integer feedPosition,
                          Integer sizeType, Integer attachmentsCount, Integer attachmentPosition,
                          boolean isFullWidth, boolean isBookmark) {
        // attachment type 4 is a GIF
        if (attachment.getType() == 4) {
            setTitle(gifLabel);
        } else {
            setTitle(attachment.getTitle());
        }
        // A stream shows the live label instead of a duration; for other videos setTime hides the
        // label when the length is zero or less.
        if (attachment.isStream()) {
            setLiveTime();
        } else {
            setTime(attachment.getVideoLength());
        }
        // The lambda captures this call's feedPosition and attachmentPosition, so each bind with a
        // callback replaces the listener with current positions; the last argument is always
        // false.
        if (iAttachments != null) {
            setOnClickListener(view -> iAttachments.onAttachmentItemClick(view, feedPosition, attachmentPosition, false));
        }
        // DATA caches the downloaded source bytes on disk, and centerCrop fills the target box,
        // cropping whatever overflows.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop();
        int width;
        int height;
        // Without an explicit size, the helper computes one from the attachment's own size, the
        // attachment count, the size type and the full-width and bookmark flags. It returns the
        // width at index 0 and the height at index 1, and that box is also written into the layout
        // params. With an explicit size the layout params are left alone, and the size only shapes
        // the image request.
        if (attachmentSize == null) {
            int[] scaledSize = sizeHelper.initScaledSize(attachment.getAttachmentSizeItem(),
                    attachmentsCount, sizeType, isFullWidth, isBookmark);
            width = scaledSize[0];
            height = scaledSize[1];
            // Existing layout params are edited in place, keeping their other settings and their
            // parent-specific type; new RelativeLayout params are created only when none are set.
            if (getLayoutParams() != null) {
                getLayoutParams().width = width;
                getLayoutParams().height = height;
            } else {
                setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            }
        } else {
            width = attachmentSize.getWidth();
            height = attachmentSize.getHeight();
        }
        // Overriding to the view's width and height makes Glide decode the image at that size
        // rather than at the source size.
        requestOptions = requestOptions.override(width, height);
        requestManager.load(attachment.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(ivImage);
    }

    public void setIAttachments(IAttachmentsView iAttachments) {
        this.iAttachments = iAttachments;
    }

    /**
     * A null or empty title hides the label, so its background does not show without text.
     */
    public void setTitle(String title) {
        if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
            tvTitle.setVisibility(VISIBLE);
        } else {
            tvTitle.setVisibility(GONE);
        }
    }

    public void setLiveTime() {
        // Unlike setTime, this always makes the label visible, whatever it showed before.
        String liveText = getContext().getString(R.string.feed_youtube_live);
        tvTime.setText(liveText);
        tvTime.setVisibility(VISIBLE);
    }

    /**
     * Splits a length in seconds into hours, minutes and seconds, zero-padding minutes and seconds
     * and showing hours only when non-zero. For example, 3725 gives 1, 2 and 5, shown as 1:02:05,
     * while 75 gives 1:15.
     */
    public void setTime(long time) {
        if (time > 0) {
            long seconds = time % 60;
            long minutes = time / 60 % 60;
            long hours = time / 3600 % 24;
            String timeText;
            if (hours > 0) {
                timeText = String.format(Locale.getDefault(), "%d%s%02d%s%02d", hours, TIME_SEPARATOR, minutes, TIME_SEPARATOR, seconds);
            } else {
                timeText = String.format(Locale.getDefault(), "%d%s%02d", minutes, TIME_SEPARATOR, seconds);
            }
            tvTime.setText(timeText);
            tvTime.setVisibility(VISIBLE);
        } else {
            tvTime.setVisibility(GONE);
        }
    }

    public ImageView getImageView() {
        return ivImage;
    }

    /**
     * Clears the Glide load on the thumbnail through the given RequestManager; the play icon and
     * labels are untouched.
     */
    public void clearImage(RequestManager requestManager) {
        requestManager.clear(ivImage);
    }

}
