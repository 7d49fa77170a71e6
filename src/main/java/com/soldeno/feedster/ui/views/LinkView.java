/*
 * Builds a clickable link-preview card in code: an image view and a vertical text block holding
 * title, description and caption. The card is laid out either stacked, with the image above the
 * text, or side by side with the text next to a square image. setLink is the entry point. It
 * stores the URL, then sizes and loads the image through Glide along the path initImage,
 * initScaledSize, calcSize, where calcSize also picks the arrangement via setLayoutOrientation. It
 * then fills the three text views and hides the empty ones. A tap opens the stored URL, and
 * clearImage releases the image request.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.data.model.LinkItem;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

public class LinkView extends RelativeLayout implements View.OnClickListener {

    /**
     * Pixel size read from feed_link_image_size. It serves as the square side in side-by-side mode
     * and as a threshold in calcSize.
     */
    private int minImageSize;

    private ImageView ivImage;

    private LinearLayout llLinkInfo;

    private AppCompatTextView tvTitle;

    private AppCompatTextView tvDescription;

    private AppCompatTextView tvCaption;

    /**
     * WIDTH and HEIGHT are indices into the two-element size arrays passed between the sizing
     * methods.
     */
    private final int WIDTH = 0;

    private final int HEIGHT = 1;

    private final float MAX_IMAGE_HEIGHT_COEF = 2.0f;

    /**
     * Replaced on every setLink call and read by onClick.
     */
    private String linkUrl;


    public LinkView(final Context context) {
        super(context);
        init(null);
    }

    public LinkView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LinkView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The image is added as a child before the text block, and setLayoutOrientation later
     * positions the text relative to the image's id.
     */
    private void init(final AttributeSet attrs) {
        ivImage = createIvImage();
        llLinkInfo = createLlLinkInfo();

        minImageSize = getResources().getDimensionPixelSize(R.dimen.feed_link_image_size);

        setOnClickListener(this);
    }

    /**
     * addView turns these plain params into RelativeLayout.LayoutParams, which
     * setLayoutOrientation depends on when it casts them.
     */
    private ImageView createIvImage() {
        ImageView ivImage = new ImageView(getContext());

        ivImage.setId(R.id.ivImage);
        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(ivImage);
        return ivImage;
    }

    private LinearLayout createLlLinkInfo() {
        LinearLayout llLinkInfo = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ResourceUtils.getPx(R.dimen.feed_link_margin_out),
                ResourceUtils.getPx(R.dimen.feed_link_margin_out),
                ResourceUtils.getPx(R.dimen.feed_link_margin_out),
                ResourceUtils.getPx(R.dimen.feed_link_margin_out));

        llLinkInfo.setId(R.id.llLinkInfo);
        llLinkInfo.setOrientation(LinearLayout.VERTICAL);

        // The text block holds the title and description group first and the caption below it.
        llLinkInfo.addView(createLlDescr());

        tvCaption = createTvCaption();
        llLinkInfo.addView(tvCaption);

        addView(llLinkInfo);
        return llLinkInfo;
    }

    private LinearLayout createLlDescr() {
        LinearLayout llDescr = new LinearLayout(getContext());
        // A height of 0 with weight 1 makes this group take the leftover height. When the text
        // block is stretched to the image's height in side-by-side mode, this pushes the caption
        // to the bottom.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f);

        llDescr.setLayoutParams(layoutParams);
        llDescr.setId(R.id.llDescr);
        llDescr.setOrientation(LinearLayout.VERTICAL);

        tvTitle = createTvTitle();
        llDescr.addView(tvTitle);

        tvDescription = createTvDescription();
        llDescr.addView(tvDescription);

        return llDescr;
    }

    private AppCompatTextView createTvTitle() {
        AppCompatTextView tvTitle = new AppCompatTextView(getContext());
        tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvTitle.setId(R.id.tvTitle);
        tvTitle.setMaxLines(2);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        // The dimension value is applied as raw pixels.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_link_name_size));

        // The theme attribute is first resolved to a color resource and then to a color, so the
        // colour follows the active theme.
        int feedLinkNameColor = ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedLinkNameColor));
        tvTitle.setTextColor(feedLinkNameColor);

        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // Right-to-left text direction is forced only for an Arabic UI on API levels above
        // JELLY_BEAN, because setTextDirection is not available earlier.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvTitle.setTextDirection(TEXT_DIRECTION_RTL);
        }

        return tvTitle;
    }

    private AppCompatTextView createTvDescription() {
        AppCompatTextView tvDescription = new AppCompatTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_link_margin_top);

        tvDescription.setLayoutParams(layoutParams);

        tvDescription.setId(R.id.tvDescription);
        // setLayoutOrientation later overrides this with 3 or 1.
        tvDescription.setMaxLines(8);
        tvDescription.setEllipsize(TextUtils.TruncateAt.END);
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_link_description_size));

        int feedLinkDescriptionColor = ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedLinkDescriptionColor));
        tvDescription.setTextColor(feedLinkDescriptionColor);

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvDescription.setTextDirection(TEXT_DIRECTION_RTL);
        }

        return tvDescription;
    }

    private AppCompatTextView createTvCaption() {
        AppCompatTextView tvCaption = new AppCompatTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_link_margin_in);
        layoutParams.gravity = Gravity.BOTTOM;

        tvCaption.setLayoutParams(layoutParams);

        tvCaption.setId(R.id.tvCaption);
        tvCaption.setMaxLines(1);
        tvCaption.setEllipsize(TextUtils.TruncateAt.END);
        tvCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_link_caption_size));

        int feedLinkCaptionColor = ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedLinkCaptionColor));
        tvCaption.setTextColor(feedLinkCaptionColor);

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvCaption.setTextDirection(TEXT_DIRECTION_RTL);
        }

        return tvCaption;
    }

    /**
     * Expects linkItem and its name, description, caption and link strings to be non-null. An
     * image is loaded only for an attachment of type 0. A non-null attachment of any other type
     * leaves the image and layout as they were.
     */
    public void setLink(final AttachmentItem imageAttachment, final LinkItem linkItem, final boolean isGridHeader, final RequestManager requestManager) {
        linkUrl = linkItem.getLink();

        if (imageAttachment != null) {
            if (imageAttachment.getType() == 0) {
                initImage(imageAttachment, !linkItem.getDescription().isEmpty(), linkItem.isSmallImageOnly(), isGridHeader, requestManager);
            }
        } else {
            // With no image the card is stacked, and the Glide request is cleared so a recycled
            // card does not keep showing an earlier picture.
            setLayoutOrientation(true, !linkItem.getDescription().isEmpty());

            ivImage.setVisibility(GONE);
            requestManager.clear(ivImage);
        }

        if (linkItem.getName().isEmpty()) {
            tvTitle.setVisibility(GONE);
        } else {
            ViewUtils.setTextFuture(linkItem.getName(), tvTitle);
            tvTitle.setVisibility(VISIBLE);
        }
        ViewUtils.setTextFuture(linkItem.getName(), tvTitle);

        if (linkItem.getDescription().isEmpty()) {
            tvDescription.setVisibility(GONE);
        } else {
            ViewUtils.setTextFuture(linkItem.getDescription(), tvDescription);
            tvDescription.setVisibility(VISIBLE);
        }

        // The caption falls back to the link URL and hides only when both the caption and the URL
        // are empty.
        if (!linkItem.getCaption().isEmpty()) {
            ViewUtils.setTextFuture(linkItem.getCaption(), tvCaption);
            tvCaption.setVisibility(VISIBLE);
        } else if (!linkUrl.isEmpty()) {
            ViewUtils.setTextFuture(linkUrl, tvCaption);
            tvCaption.setVisibility(VISIBLE);
        } else {
            tvCaption.setVisibility(GONE);
        }

        // The extra bottom margin is applied only when there is no image and the caption is
        // visible; in every other case it is reset to 0 so a recycled card does not keep it.
        if (imageAttachment == null && tvCaption.getVisibility() != GONE) {
            ((ViewGroup.MarginLayoutParams) tvCaption.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.feed_link_margin_bottom);
        } else {
            ((ViewGroup.MarginLayoutParams) tvCaption.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * The view takes the computed size at once and stays INVISIBLE while loading, so the layout
     * keeps its space. A failed load hides it with GONE and a successful one shows it. Both
     * callbacks return false so Glide still sets the drawable or error itself. DATA caches the
     * source bytes on disk.
     */
    private void initImage(final AttachmentItem imageAttachment,
                           final boolean hasDescription,
                           final boolean isSmallImageOnly,
                           final boolean isGridHeader,
                           final RequestManager requestManager) {
        int[] size = initScaledSize(imageAttachment, hasDescription, isSmallImageOnly, isGridHeader);

        int width = size[WIDTH];
        int height = size[HEIGHT];

        ivImage.getLayoutParams().width = width;
        ivImage.getLayoutParams().height = height;

        ivImage.setVisibility(View.INVISIBLE);
        requestManager.load(imageAttachment.getImageUrl())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                               Object model,
                                               Target<Drawable> target,
                                               boolean isFirstResource) {
                        ivImage.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        ivImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(ivImage);
    }

    /**
     * True only for a grid-style feed when this card is not the grid header.
     */
    private boolean isGrid(final boolean isGridHeader) {
        return ListUtils.isGridFeedStyle() && !isGridHeader;
    }

    /**
     * Grid cards use the smallest or biggest display metrics for the current orientation, and
     * other cards use the plain ones. Example with 1080x1920 px at density 3: padding is 45 * 2 =
     * 90, minSide is 1080 - 90 = 990, and maxSide is 1920 / 2 = 960.
     */
    private int[] initScaledSize(final AttachmentItem imageAttachment,
                                 final boolean hasDescription,
                                 final boolean isSmallImageOnly,
                                 final boolean isGridHeader) {
        int[] size = initSizes(imageAttachment);
        DisplayMetrics displayMetrics;
        final boolean isVerticalOrientation = !DisplayUtils.isHorizontalOrientation();

        if (isGrid(isGridHeader)) {
            if (isVerticalOrientation) {
                displayMetrics = DisplayUtils.getSmallestDisplayMetricsForCurrentOrient(getContext());
            } else {
                displayMetrics = DisplayUtils.getBiggestDisplayMetricsForCurrentOrient(getContext());
            }
        } else {
            displayMetrics = DisplayUtils.getDisplayMetrics(getContext());
        }

        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics())) * 2;

        int minSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - padding;
        int maxSide = (int) (Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) / 2.0f);

        // For a landscape or square image, the width is the long side and the limits pass through
        // unchanged. For a portrait image, the height is the long side and minSide and maxSide are
        // swapped in the call.
        if (size[WIDTH] >= size[HEIGHT]) {
            size = calcSize(isSmallImageOnly, true, size[WIDTH], size[HEIGHT], size[WIDTH], minSide, maxSide, isVerticalOrientation, hasDescription, isGridHeader);
        } else {
            size = calcSize(isSmallImageOnly, false, size[WIDTH], size[HEIGHT], size[HEIGHT], maxSide, minSide, isVerticalOrientation, hasDescription, isGridHeader);
        }

        return new int[]{size[WIDTH], size[HEIGHT]};
    }

    private int[] calcSize(final boolean isSmallImageOnly,
                           final boolean isHorizontalOrientation,
                           final int imageWeightSize,
                           final int imageHeightSize,
                           final int bigSizeDimen,
                           final int minSide,
                           final int maxSide,
                           final boolean isVerticalOrientation,
                           final boolean hasDescription,
                           final boolean isGridHeader) {
        int bigSize;
        int smallSize;
        float coefficient;

        if (isHorizontalOrientation) {
            // The coefficient is the short side divided by the long side. If both sides are 0, the
            // float division gives NaN, which the later int casts turn into 0.
            coefficient = (float) imageHeightSize / imageWeightSize;
        } else {
            coefficient = (float) imageWeightSize / imageHeightSize;
        }

        // The large, stacked mode is used for grid cards, or in portrait screen orientation when
        // small-only is off and the long side exceeds minSide or minImageSize. Every other case
        // falls back to the small square.
        if ((!isSmallImageOnly &&
                (bigSizeDimen > minSide ||
                bigSizeDimen > minImageSize) && isVerticalOrientation) ||
                    isGrid(isGridHeader)) {
            // Example for a 1200x600 image on the screen above, taking minImageSize below 1200:
            // the coefficient is 0.5, bigSize is 990 and smallSize is 495, which gives 990x495
            // when there is no grid margin.
            bigSize = bigSizeDimen <= minImageSize ? maxSide : minSide;
            smallSize = (int) (bigSize * coefficient);

            // This caps the short side at maxSide, and for portrait images it also raises it to
            // maxSide. Example for a 600x1200 image: the limits are swapped to 960 and 990,
            // bigSize is 960 and smallSize goes from 480 up to 990, so the result is 990 wide by
            // 960 high.
            if (smallSize > maxSide ||
                    (!isHorizontalOrientation &&
                         smallSize < maxSide)) {
                smallSize = maxSide;
            }

            // In a grid feed the long side becomes half minus the grid margin. In a list with a
            // grid margin, the margin is subtracted once. For portrait images the coefficient
            // gains 1 before the short side is recomputed, which replaces the clamp above.
            if (!isGridHeader) {
                if (isGrid(false)) {
                    bigSize = bigSize / 2 - ListUtils.getGridMargin();
                    if (!isHorizontalOrientation) {
                        coefficient++;
                    }
                    smallSize = (int) (bigSize * coefficient);
                } else if (!isSmallImageOnly && !ListUtils.isGridFeedStyle() && ListUtils.getGridMargin() > 0) {
                    bigSize -= ListUtils.getGridMargin();
                    if (!isHorizontalOrientation) {
                        coefficient++;
                    }
                    smallSize = (int) (bigSize * coefficient);
                }
            }

            setLayoutOrientation(true, hasDescription);
        } else {
            // Side-by-side mode always uses a minImageSize square, whatever the image's
            // proportions.
            smallSize = minImageSize;
            setLayoutOrientation(false, hasDescription);
            bigSize = smallSize;
        }

        // Maps the long and short sides back to width and height according to which side of the
        // image was longer.
        if (isHorizontalOrientation) {
            return new int[]{bigSize, smallSize};
        } else {
            return new int[]{smallSize, bigSize};
        }
    }

    /**
     * The text block gets fresh params on each call, so earlier rules do not carry over. The
     * image's params are reused, so CENTER_HORIZONTAL is cleared explicitly with 0. Stacked: the
     * image is centered and the text sits below it. Side by side: the text sits to the right of
     * the image, or to its left in an Arabic UI, and is stretched to the image's top and bottom.
     */
    private void setLayoutOrientation(final boolean isNeedToVerticalDisplayLayout, boolean hasDescription) {
        RelativeLayout.LayoutParams llLinkInfoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams ivImageParams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();

        int margin = getResources().getDimensionPixelOffset(R.dimen.feed_link_margin_out);
        llLinkInfoParams.setMargins(margin, margin, margin, margin);

        if (isNeedToVerticalDisplayLayout) {
            ivImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
            llLinkInfoParams.addRule(RelativeLayout.BELOW, R.id.ivImage);
            tvTitle.setMaxLines(hasDescription ? 2 : 6);
            tvDescription.setMaxLines(3);
        } else {
            ivImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            if (Utils.isArabicUi()) {
                llLinkInfoParams.addRule(RelativeLayout.LEFT_OF, R.id.ivImage);
            } else {
                llLinkInfoParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivImage);
            }
            llLinkInfoParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ivImage);
            llLinkInfoParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ivImage);
            tvTitle.setMaxLines(hasDescription ? 2 : 3);
            tvDescription.setMaxLines(1);
        }

        ivImage.setLayoutParams(ivImageParams);
        llLinkInfo.setLayoutParams(llLinkInfoParams);
    }

    /**
     * Returns the attachment's raw width and height as reported, before any scaling.
     */
    private int[] initSizes(final AttachmentItem imageAttachment) {
        AttachmentSizeItem size = imageAttachment.getAttachmentSizeItem();
        return new int[]{size.getWidth(), size.getHeight()};
    }

    /**
     * Empty URLs are ignored, so cards without a link do nothing when tapped.
     */
    @Override
    public void onClick(View v) {
        if (!linkUrl.isEmpty()) {
            Utils.openInBrowser(getContext(), linkUrl);
        }
    }

    /**
     * Cancels any pending load and releases the image, for example before the card is reused.
     */
    public void clearImage(final RequestManager requestManager) {
        requestManager.clear(ivImage);
    }
}
