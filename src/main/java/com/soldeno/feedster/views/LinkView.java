/*
 * Renders a feed link card: an optional image, placed above or beside a column with title,
 * description and caption, and opens the link in a browser on tap. The constructors build the
 * child views once in code, and setLink rebinds them for each item, so it can run many times on
 * one instance. For an image attachment, initScaledSize and calcSize pick the image's pixel size
 * from the display metrics and the feed-list preference. calcSize also calls setLayoutOrientation
 * to place the text column below or beside the image. Glide then loads the image into the sized
 * view, and clearImage cancels that load.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.items.LinkItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

/**
 * Acts as its own click listener so the whole card is tappable; onClick reads linkUrl, so setLink
 * must run before the first tap.
 */
public class LinkView extends RelativeLayout implements View.OnClickListener {

    private ImageView ivImage;
    private LinearLayout llLinkInfo;
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvCaption;
    private String linkUrl;
    /**
     * Side length in pixels of the square thumbnail, read from a dimension resource in init;
     * calcSize also uses it as the threshold at or below which an image counts as small.
     */
    private int minImageSize;

    /**
     * Indexes into the two-element {width, height} arrays passed between initSizes, initScaledSize
     * and calcSize.
     */
    private final int WIDTH = 0;
    private final int HEIGHT = 1;

    private final float MAX_IMAGE_HEIGHT_COEF = 2.0f;

    public LinkView(Context context) {
        super(context);
        init(null);
    }

    public LinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Runs from every constructor and builds the image and text column once; later bindings only
     * change their content, sizes and layout rules.
     */
    private void init(AttributeSet attrs) {
        ivImage = createIvImage();
        llLinkInfo = createLlLinkInfo();

        minImageSize = getResources().getDimensionPixelSize(R.dimen.feed_link_image_size);
        setOnClickListener(this);
    }

    private ImageView createIvImage() {
        ImageView ivImage = new ImageView(getContext());
        ivImage.setId(R.id.ivImage);
        // initImage sets the view's box, so the image is cropped to fill that box rather than
        // letterboxed.
        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivImage.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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

        // The title/description block is added before the caption so the caption stays last in the
        // column.
        llLinkInfo.addView(createLlDescr());
        tvCaption = createTvCaption();
        llLinkInfo.addView(tvCaption);
        addView(llLinkInfo);
        return llLinkInfo;
    }

    private LinearLayout createLlDescr() {
        LinearLayout llDescr = new LinearLayout(getContext());
        llDescr.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 0, 1f));
        llDescr.setId(R.id.llDescr);
        llDescr.setOrientation(LinearLayout.VERTICAL);

        tvTitle = createTvTitle();
        llDescr.addView(tvTitle);
        tvDescription = createTvDescription();

        llDescr.addView(tvDescription);

        return llDescr;
    }

    private TextView createTvTitle() {
        TextView tvTitle = new TextView(getContext());
        tvTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvTitle.setId(R.id.tvTitle);
        // setLayoutOrientation overrides these line limits whenever it runs during binding.
        tvTitle.setMaxLines(2);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_link_name_size));
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedLinkNameColor)));
        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // Forces right-to-left text for an Arabic UI; setTextDirection exists only from API 17, so
        // the check requires a version above Jelly Bean (API 16).
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);

        return tvTitle;
    }

    private TextView createTvDescription() {
        TextView tvDescription = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_link_margin_top);
        tvDescription.setLayoutParams(layoutParams);
        tvDescription.setId(R.id.tvDescription);
        tvDescription.setMaxLines(8);
        tvDescription.setEllipsize(TextUtils.TruncateAt.END);
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_link_description_size));
        tvDescription.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedLinkDescriptionColor)));

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tvDescription.setTextDirection(View.TEXT_DIRECTION_RTL);

        return tvDescription;
    }

    private TextView createTvCaption() {
        TextView tvCaption = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_link_margin_in);
        layoutParams.gravity = Gravity.BOTTOM;
        tvCaption.setLayoutParams(layoutParams);
        tvCaption.setId(R.id.tvCaption);
        tvCaption.setMaxLines(1);
        tvCaption.setEllipsize(TextUtils.TruncateAt.END);
        tvCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_link_caption_size));
        tvCaption.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedLinkCaptionColor)));

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tvCaption.setTextDirection(View.TEXT_DIRECTION_RTL);

        return tvCaption;
    }

    /**
     * Binds one feed item. The link, name, description and caption of linkItem must be non-null,
     * since isEmpty is called on each. With a type-0 attachment the image is sized and loaded;
     * with no attachment the image is hidden and the text column is stacked. Other attachment
     * types leave the image setup as it is.
     */
    public void setLink(final AttachmentItem attachment, LinkItem linkItem, boolean isFullWidth,
                        final RequestManager requestManager) {
        linkUrl = linkItem.getLink();

        if (attachment != null) {
            switch (attachment.getType()) {
                case 0: // image attachment
                    // The description flag tells setLayoutOrientation how many lines the title may
                    // use.
                    boolean hasDescription = !linkItem.getDescription().isEmpty();
                    initImage(attachment, hasDescription, linkItem.isSmallImageOnly(), isFullWidth, requestManager);
                    break;
            }
        } else {
            setLayoutOrientation(true, !linkItem.getDescription().isEmpty());
            ivImage.setVisibility(View.GONE);
            // Clearing cancels a load still pending from an earlier item bound to this reused
            // view, so a late image cannot appear on a card without one.
            requestManager.clear(ivImage);
        }

        if (linkItem.getName().isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(linkItem.getName());
            tvTitle.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(linkItem.getName());

        if (linkItem.getDescription().isEmpty()) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setText(linkItem.getDescription());
            tvDescription.setVisibility(View.VISIBLE);
        }

        // The caption falls back to the raw URL: an item with an empty caption but a link shows
        // the link text, and with both empty the caption is hidden.
        if (!linkItem.getCaption().isEmpty()) {
            tvCaption.setText(linkItem.getCaption());
            tvCaption.setVisibility(View.VISIBLE);
        } else if (!linkUrl.isEmpty()) {
            tvCaption.setText(linkUrl);
            tvCaption.setVisibility(View.VISIBLE);
        } else {
            tvCaption.setVisibility(View.GONE);
        }

        // Only text-only cards with a visible caption get the extra bottom margin; the margin is
        // reset to 0 otherwise because the view is reused between items.
        if (attachment == null && tvCaption.getVisibility() != View.GONE) {
            ((MarginLayoutParams) tvCaption.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.feed_link_margin_bottom);
        } else {
            ((MarginLayoutParams) tvCaption.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * Sizes the image view before the request starts so the card already has its final layout
     * while the image loads.
     */
    private void initImage(AttachmentItem attachment, boolean hasDescription, boolean isSmallOnly,
                           boolean isFullWidth, RequestManager requestManager) {
        final int[] scaledSize = initScaledSize(attachment, hasDescription, isSmallOnly, isFullWidth);
        final int scaledWidth = scaledSize[WIDTH];
        final int scaledHeight = scaledSize[HEIGHT];

        ivImage.getLayoutParams().width = scaledWidth;
        ivImage.getLayoutParams().height = scaledHeight;
        // INVISIBLE keeps the reserved space during the load; the listener shows the view on
        // success or collapses it with GONE on failure.
        ivImage.setVisibility(View.INVISIBLE);

        requestManager
                .load(attachment.getImageUrl())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ivImage.setVisibility(View.GONE);
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ivImage.setVisibility(View.VISIBLE);
                        // Returning false lets Glide set the drawable on the target itself, with
                        // the cross-fade.
                        return false;
                    }
                })
                .into(ivImage);
    }

    /**
     * True only when the feed-list preference equals 1 and the caller did not ask for full width;
     * calcSize calls it with false to test the preference alone.
     */
    private boolean isGrid(boolean isFullWidth) {
        return PreferenceManager.getInstance().getFeedListView() == 1 && !isFullWidth;
    }

    /**
     * Limits come from the display: maxWidth is the shorter side minus twice 15dp, and maxHeight
     * is half the longer side. For example, a 1080x1920 screen at density 3 gives px30 = 45*2 =
     * 90, maxWidth = 990 and maxHeight = 960.
     */
    private int[] initScaledSize(AttachmentItem attachment, boolean hasDescription, boolean isSmallOnly,
                                 boolean isFullWidth) {
        int[] size = initSizes(attachment);
        DisplayMetrics displayMetrics;

        // Grid mode sizes against the largest metrics DisplayUtils gives for the current
        // orientation; other modes use the current display metrics.
        if (isGrid(isFullWidth))
            displayMetrics = DisplayUtils.getBiggestDisplayMetricsForCurrentOrient(getContext());
        else
            displayMetrics = DisplayUtils.getDisplayMetrics(getContext());

        boolean isPortrait = displayMetrics.widthPixels < displayMetrics.heightPixels;
        int[] scaledSize;
        // 15dp is converted and truncated before doubling, so this margin is always even.
        int px30 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, getResources().getDisplayMetrics()) * 2;
        int maxWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - px30;
        int maxHeight = (int) (Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) / 2.f);

        // Landscape or square images treat the width as the long side, capped by maxWidth.
        // Portrait images swap the roles so the height is capped by maxHeight, and calcSize swaps
        // the result back.
        if (size[WIDTH] >= size[HEIGHT])
            scaledSize = calcSize(isSmallOnly, true, size[WIDTH], size[HEIGHT],
                    size[WIDTH], maxWidth, maxHeight,
                    isPortrait, hasDescription, isFullWidth);
        else
            scaledSize = calcSize(isSmallOnly, false, size[WIDTH], size[HEIGHT],
                    size[HEIGHT], maxHeight, maxWidth,
                    isPortrait, hasDescription, isFullWidth);

        return new int[]{scaledSize[0],scaledSize[1]};
    }

    /**
     * Works on a long side (size, capped by maxSize) and a short side (capped by maxSecondSize) so
     * one code path serves both orientations; sizeCoef is short over long. It returns {width,
     * height} after undoing the swap.
     */
    private int[] calcSize(boolean isSmallOnly, boolean isWidth, int scaledWidth, int scaledHeight,
                           int size, int maxSize, int maxSecondSize, boolean isPortrait, boolean hasDescription,
                           boolean isFullWidth) {
        int resultWidth;
        int resultHeight;

        float sizeCoef;

        if (isWidth)
            sizeCoef = scaledHeight / (float) scaledWidth;
        else
            sizeCoef = scaledWidth / (float) scaledHeight;

        // && binds tighter than ||. So the square thumbnail is chosen when the item wants a small
        // image only, when the long side is within both maxSize and minImageSize, or on a
        // landscape screen. In all three cases this holds only outside grid mode, and the text
        // then goes beside the image.
        if (((isSmallOnly || size <= maxSize && size <= minImageSize) || !isPortrait) && !isGrid(isFullWidth)) {
            resultWidth = minImageSize;
            resultHeight = minImageSize;

            setLayoutOrientation(false, hasDescription);
        } else {
            // An image no larger than the thumbnail reaches here only in grid mode; it takes the
            // cross-axis limit as its long-side cap.
            if (size <= minImageSize)
                maxSize = maxSecondSize;

            // Example on the 1080x1920 screen: an 800x600 image has sizeCoef 0.75, maxSize 990 and
            // secondSize 742, so a full-width or default card is 990x742. A 600x1200 image has
            // maxSize 960 and maxSecondSize 990; secondSize 480 is raised to 990, giving width 990
            // and height 960 after the swap.
            int secondSize = (int) (maxSize * sizeCoef);
            // A landscape image's height is only clipped at its cap, while a portrait image's
            // short side is always set to maxSecondSize, so it fills the available width.
            if (secondSize > maxSecondSize || !isWidth && secondSize < maxSecondSize)
                secondSize = maxSecondSize;

            if (isFullWidth) {
                resultWidth = maxSize;
                resultHeight = secondSize;
            } else if (isGrid(false)) {
                // A grid cell's long side is half the long-side cap minus the grid margin. For
                // portrait images the swap makes that the height, and the width becomes that value
                // times sizeCoef + 1.
                resultWidth = maxSize / 2 - ListUtils.getGridMargin();
                resultHeight = (int) (resultWidth * (isWidth ? sizeCoef : sizeCoef + 1));
            } else if (!isSmallOnly
                    && PreferenceManager.getInstance().getFeedListView() == 0
                    && ListUtils.getGridMargin() > 0) {
                // List mode (preference 0) with a positive grid margin shrinks the long side by
                // that margin and recomputes the other side from the ratio.
                resultWidth = maxSize - ListUtils.getGridMargin();
                resultHeight = (int) (resultWidth * (isWidth ? sizeCoef : sizeCoef + 1));
            } else {
                resultWidth = maxSize;
                resultHeight = secondSize;
            }

            setLayoutOrientation(true, hasDescription);
        }

        return isWidth ?
                new int[]{resultWidth, resultHeight} :
                new int[]{resultHeight, resultWidth};
    }

    /**
     * Places the text column below the image (vertical) or beside it, aligned to its top and
     * bottom (horizontal), and sets line limits to fit. llParams is rebuilt on each call, so old
     * rules vanish. The image's params are reused, so CENTER_HORIZONTAL must be cleared with 0 in
     * the horizontal case.
     */
    private void setLayoutOrientation(boolean isVertical, boolean hasDescription) {
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();

        int px15 = getResources().getDimensionPixelOffset(R.dimen.feed_link_margin_out);
        llParams.setMargins(px15, px15, px15, px15);

        if (isVertical) {
            ivLayoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
            llParams.addRule(RelativeLayout.BELOW, R.id.ivImage);

            tvTitle.setMaxLines(hasDescription ? 2 : 6);
            tvDescription.setMaxLines(3);
        } else {
            ivLayoutParams.addRule(CENTER_HORIZONTAL, 0);

            // An Arabic UI puts the column left of the image, mirroring the layout.
            if (Utils.isArabicUi())
                llParams.addRule(LEFT_OF, R.id.ivImage);
            else
                llParams.addRule(RIGHT_OF, R.id.ivImage);
            // Aligning to both image edges gives the column exactly the thumbnail's height, so the
            // weighted title/description block pushes the caption to the image's bottom edge.
            llParams.addRule(ALIGN_TOP, R.id.ivImage);
            llParams.addRule(ALIGN_BOTTOM, R.id.ivImage);

            tvTitle.setMaxLines(hasDescription ? 2 : 3);
            tvDescription.setMaxLines(1);
        }

        ivImage.setLayoutParams(ivLayoutParams);
        llLinkInfo.setLayoutParams(llParams);
    }

    /**
     * Wraps the attachment's reported pixel size as {width, height}.
     */
    private int[] initSizes(AttachmentItem attachmentItem) {
        AttachmentSizeItem size = attachmentItem.getAttachmentSizeItem();

        return new int[]{size.getWidth(), size.getHeight()};
    }

    /**
     * Opens the link only when the bound URL is non-empty; a card without a URL ignores taps.
     */
    @Override
    public void onClick(View view) {
        if (!linkUrl.isEmpty()) {
            Utils.openInBrowser(getContext(), linkUrl);
        }
    }

    /**
     * Cancels any pending image load for this card and releases its drawable.
     */
    public void clearImage(RequestManager requestManager) {
        requestManager.clear(ivImage);
    }
}
