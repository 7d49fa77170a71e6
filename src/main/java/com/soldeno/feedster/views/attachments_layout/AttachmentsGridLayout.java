/*
 * Lays out a feed item's image, video and GIF attachments as a collage inside a support
 * GridLayout. addAttachments clears the grid and calls addMoreAttachments, which sorts attachment
 * indexes into a portrait list (higherHeight) and a landscape-or-square list (higherWidth).
 * orderCollage picks an arrangement from the portrait count and calls addCollage once or twice;
 * addCollage gives each index a row and column span, and initImageSizes turns that into pixel
 * sizes from the display metrics. addViewFromQueue then creates the child now or on a posted
 * runnable, while isPrevDividerAdded and measuredHeight are shared across these calls within one
 * pass and initViewHeight applies the summed height. requestManager is dereferenced while children
 * are created, so setRequestManager has to come first.
 */
package com.soldeno.feedster.views.attachments_layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.GifView;
import com.soldeno.feedster.views.PlayImageView;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsGridLayout extends GridLayout {

    private final int NONE = -1;
    public static final int MAX_ATTACHMENTS_ORDER_COUNT = 5;
    private final int MAX_COLUMNS_COUNT = 3;
    private final int MIN_HORIZONTAL_COLUMNS_COUNT = 1;
    /**
     * Number of columns a row is split over; each item spans 6 / itemsInRow columns, so rows of 1,
     * 2 or 3 items get spans of 6, 3 or 2.
     */
    private final int MAX_COLUMN_COUNT_DIVIDER = 6;
    /**
     * Column count used when a row is shared with a row-spanning item or its connected column, so
     * only this half is split.
     */
    private final int MAX_HORIZONTAL_COLUMNS_COUNT = 3;
    private final int MIN_ITEMS_POS = 0;
    private final int MAX_COLUMNS_POS = 1;
    private final int WIDTH_POS = 0;
    private final int HEIGHT_POS = 1;
    /**
     * Used when the styled attribute is absent; getDimensionPixelSize returns the default
     * unconverted, so this is 10 raw pixels.
     */
    private final int DEFAULT_DIVIDER_SIZE = 10;

    /**
     * Screen metrics that every width and height is derived from; chosen once in init.
     */
    private DisplayMetrics displayMetrics;
    private int dividerSize;
    /**
     * Set when the previous child gave up half a divider for its right margin, so the next child
     * also gives up half and the full dividerSize gap is split between both.
     */
    private boolean isPrevDividerAdded;
    /**
     * Running collage height in pixels, built by initImageSizes and applied by initViewHeight: the
     * first row plus divider and height of each later row.
     */
    private int measuredHeight;
    /**
     * Indexes into the attachments list of items strictly taller than wide; higherWidth gets the
     * rest, squares included.
     */
    private ArrayList<Integer> higherHeight;
    private ArrayList<Integer> higherWidth;

    private RequestManager requestManager;
    private IAttachmentsView iAttachmentsView;
    private boolean isDetailed;
    /**
     * When true, initViewHeight switches the layout to WRAP_CONTENT instead of measuredHeight.
     */
    private boolean isViewMoreClicked;
    /**
     * Feed position of the current binding; posted additions compare against it, and click
     * callbacks read it at click time.
     */
    private int feedPosition;

    /**
     * Inflation constructor; always starts in non-detailed mode.
     */
    public AttachmentsGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, false);
    }

    public AttachmentsGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, false);
    }

    /**
     * Programmatic constructor; with null attributes the divider falls back to
     * DEFAULT_DIVIDER_SIZE.
     */
    public AttachmentsGridLayout(Context context, boolean isDetailed) {
        super(context);
        init(null, isDetailed);
    }

    private void init(AttributeSet attrs, boolean isDetailed) {
        initVars();
        // Index 0 below is the first attribute of the AttachmentsGridLayout styleable; the array
        // is recycled right after reading, as TypedArray requires.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AttachmentsGridLayout);
        dividerSize = typedArray.getDimensionPixelSize(0, DEFAULT_DIVIDER_SIZE);
        typedArray.recycle();
        this.isDetailed = isDetailed;
        // When the feed-list-view preference equals 1 outside detail view, metrics follow the
        // current orientation; otherwise portrait metrics are used even in landscape.
        displayMetrics = PreferenceManager.getInstance().getFeedListView() == 1 && !isDetailed
                ? DisplayUtils.getDisplayMetricsForCurrentOrient(getContext())
                : DisplayUtils.getPortraitDisplayMetrics(getContext());
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    /**
     * Resets per-pass state; runs at the start of every addMoreAttachments so the index lists
     * never keep entries from an earlier pass.
     */
    private void initVars() {
        higherHeight = new ArrayList<>();
        higherWidth = new ArrayList<>();
        isPrevDividerAdded = false;
        measuredHeight = 0;
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Rebinds the grid to a new list: removeAllViewsInLayout drops old children without requesting
     * a layout, then the first pass starts at row 0 with gridPart 0 and no view-more flag.
     */
    public void addAttachments(List<AttachmentItem> attachments, int feedPosition, boolean isDetailed) {
        this.feedPosition = feedPosition;
        if (getChildCount() > 0)
            removeAllViewsInLayout();
        measuredHeight = 0;
        addMoreAttachments(attachments, 0, 0, false, isDetailed);
    }

    /**
     * Appends one pass of attachments without removing existing children. y is the first grid row,
     * and any nonzero y is treated as a view-more pass by orderCollage; gridPart offsets the
     * indexes reported on click.
     */
    public void addMoreAttachments(List<AttachmentItem> attachments, int y, int gridPart, boolean isViewMoreClicked, boolean isDetailed) {
        initVars();
        this.isDetailed = isDetailed;
        this.isViewMoreClicked = isViewMoreClicked;
            int pos = 0;
            for (AttachmentItem attachmentItem : attachments) {
                initSizes(attachmentItem, pos);
                pos++;
            }
        orderCollage(attachments, y, gridPart);
    }

    /**
     * Chooses the arrangement from the number of portrait items. Example: one portrait and two
     * landscape give rowSize 2, so the portrait spans rows 0 and 1 in columns 0 to 2, and the
     * landscape items fill a connected column at x = 3, one per row.
     */
    private void orderCollage(List<AttachmentItem> attachments, int y, int gridPart) {
        int x = 0;
        int rowSize;
        boolean isViewMore = y != 0;
        switch (higherHeight.size()) {
            case 0:
                addCollage(false, higherWidth, attachments, NONE, x++, y, false, isViewMore, gridPart);
                break;
            case 1:
                // With zero or one landscape item nothing is stacked beside the portrait, so that
                // index joins higherHeight and rowSize stays -1, which equals NONE.
                rowSize = -1;
                if (higherWidth.size() > 1) {
                    rowSize = higherWidth.size();
                } else {
                    higherHeight.addAll(higherWidth);
                }
                addCollage(true, higherHeight, attachments, rowSize, x++, y, false, isViewMore, gridPart);
                if (rowSize != -1) {
                    // The connected column starts right after the spanning item: column 3 on a
                    // first pass, half the current column count on view-more passes.
                    x = isViewMore ? getColumnCount() / 2 : 3;
                    addCollage(false, higherWidth, attachments, NONE, x++, y, true, isViewMore, gridPart);
                }
                break;
            // Exactly five portrait items: the higherHeight indexes are placed as one vertical
            // collage.
            case 5:
                addCollage(true, higherHeight, attachments, NONE, x++, y, false, isViewMore, gridPart);
                break;
            // Two to four, or six or more, portrait items: if all are portrait, a vertical
            // collage; mixed lists put landscape indexes first, then portrait ones, into one
            // horizontal collage.
            default:
                if (higherWidth.size() == 0) {
                    addCollage(true, higherHeight, attachments, NONE, x++, y, false, isViewMore, gridPart);
                } else {
                    higherWidth.addAll(higherHeight);
                    addCollage(false, higherWidth, attachments, NONE, x++, y, false, isViewMore, gridPart);
                }
                break;
        }
    }

    /**
     * Returns {items in the first row, columns to split}. Above three items the first row holds
     * size % 3 and later rows hold three, e.g. 5 items give rows of 2 and 3, and 4 give 1 and 3.
     * Up to three items fill one row when vertical but start with a single item when horizontal.
     */
    private int[] initItemsCount(boolean isVertical, int sizeItemsCount, boolean isViewMore, int rowSize, boolean isConnection) {
        int minItemsCount = sizeItemsCount;
        int maxColumnsCount = MAX_COLUMN_COUNT_DIVIDER;
        if (sizeItemsCount > MAX_COLUMNS_COUNT) {
            minItemsCount = sizeItemsCount % MAX_COLUMNS_COUNT;
        } else {
            if (!isVertical)
                minItemsCount = MIN_HORIZONTAL_COLUMNS_COUNT;
        }
        // A row-spanning or connected layout shares the row with another column, so only three
        // columns are split.
        if (rowSize != NONE || isConnection)
            maxColumnsCount = MAX_HORIZONTAL_COLUMNS_COUNT;
        return new int[] {minItemsCount, maxColumnsCount};
    }

    /**
     * Places the indexes in sizeItems one by one, tracking column x, row y and the item count of
     * the current row. Ordinary items fill rows left to right and wrap; connected items stay in
     * column x and move down one row each. Heights are summed into measuredHeight during the loop,
     * so initViewHeight can size the layout before any posted child exists.
     */
    private void addCollage(boolean isVertical, List<Integer> sizeItems, List<AttachmentItem> attachments, int rowSize, int x, int y, boolean isConnection, boolean isViewMore, int gridPart) {
        int[] columnSizes = initItemsCount(isVertical, sizeItems.size(), isViewMore, rowSize, isConnection);
        int minItemsCount = columnSizes[MIN_ITEMS_POS];
        int maxColumnsCount = columnSizes[MAX_COLUMNS_POS];
        int columnCount = 0;
        for (int position : sizeItems) {
            // Row full: a horizontal list of up to three puts all remaining items in the next row,
            // otherwise the next row takes three. Example: three horizontal items give one item
            // spanning 6 columns, then two spanning 3 each.
            if (columnCount == minItemsCount && !isConnection) {
                minItemsCount = !isVertical && sizeItems.size() <= MAX_COLUMNS_COUNT ? sizeItems.size() - columnCount : MAX_COLUMNS_COUNT;
                x = columnCount = 0;
                y++;
            }
            Spec specRow;
            if (rowSize != NONE)
                specRow = spec(y, rowSize, FILL);
            else
                specRow = spec(y, FILL);
            // Span uses integer division: 6 / 2 = 3 columns, and 3 / 1 = 3 for a connected item
            // beside a spanning one.
            Spec specColumn = spec(x, maxColumnsCount / minItemsCount, FILL);
            // Every item gets a right divider except the last of an unspanned row; a row-spanning
            // item always gets one to separate it from the connected column, and connected items
            // never do.
            boolean needRightDivider = !(columnCount + 1 == minItemsCount && rowSize == NONE) && !isConnection;
            boolean needTopDivider = y != 0;
            int[] imageSizes = initImageSizes(attachments.get(position), attachments.size(), minItemsCount, sizeItems.size(), rowSize, isVertical, isConnection, needRightDivider, needTopDivider, x);
            addViewFromQueue(gridPart, position, specRow, specColumn, imageSizes[WIDTH_POS], imageSizes[HEIGHT_POS], attachments.get(position), needRightDivider, needTopDivider, feedPosition);
            if (!isConnection)
                x += maxColumnsCount / minItemsCount;
            else
                y++;
            columnCount++;
        }
        if (!isDetailed)
            initViewHeight();
    }

    /**
     * Computes {width, height} in pixels for one child. It reads and updates isPrevDividerAdded
     * and measuredHeight, so it has to run once per child in placement order.
     */
    private int[] initImageSizes(AttachmentItem attachment, int attachmentsCount, int minItemsCount, int itemsCount, int rowSize, boolean isVertical, boolean isConnection, boolean needRightDivider, boolean needTopDivider, int x) {
        int scaledWidth, scaledHeight;
        // A single attachment keeps its aspect ratio, with the height capped at 0.6 of the screen
        // height.
        if (attachmentsCount == 1) {
            float MAX_HEIGHT_COEF = 0.6f;
            if (Utils.isTablet() && (PreferenceManager.getInstance().getFeedListView() == 0 || isDetailed)) {
                // On tablets the width is clamped between 0.6 and 1 times the screen width.
                // Example: 1200-pixel screen, 600x800 image in detail view: 600 < 720, so width
                // becomes 720 and height 800 * 720 / 600 + 1 = 961 before the cap.
                if (attachment.getAttachmentSizeItem().getWidth() >= displayMetrics.widthPixels * MAX_HEIGHT_COEF && attachment.getAttachmentSizeItem().getWidth() <= displayMetrics.widthPixels) {
                    scaledWidth = attachment.getAttachmentSizeItem().getWidth();
                } else {
                    if (attachment.getAttachmentSizeItem().getWidth() < displayMetrics.widthPixels * MAX_HEIGHT_COEF)
                        scaledWidth = (int) (displayMetrics.widthPixels * MAX_HEIGHT_COEF);
                    else
                        scaledWidth = displayMetrics.widthPixels;
                }
                if (!isDetailed)
                    scaledWidth -= ListUtils.getGridMargin();
                scaledHeight = (int) (attachment.getAttachmentSizeItem().getHeight() * ((float) scaledWidth / (float) attachment.getAttachmentSizeItem().getWidth()) + 1);
                if (scaledHeight > displayMetrics.heightPixels * MAX_HEIGHT_COEF)
                    scaledHeight = (int) (displayMetrics.heightPixels * MAX_HEIGHT_COEF);
            } else {
                scaledWidth = displayMetrics.widthPixels;
                // In preference-1 mode outside detail view the item takes half the screen width
                // minus the grid margin.
                if (PreferenceManager.getInstance().getFeedListView() == 1 && !isDetailed)
                    scaledWidth = scaledWidth / 2 - ListUtils.getGridMargin();
                scaledHeight = (int) (attachment.getAttachmentSizeItem().getHeight() * ((float) scaledWidth / (float) attachment.getAttachmentSizeItem().getWidth()));
                if (scaledHeight > displayMetrics.heightPixels * MAX_HEIGHT_COEF)
                    scaledHeight = (int) (displayMetrics.heightPixels * MAX_HEIGHT_COEF);
            }
        } else {
            // The screen width is divided among the row's items, plus one extra share for the
            // spanning item or connected column.
            if (rowSize != NONE || isConnection)
                scaledWidth = displayMetrics.widthPixels / (minItemsCount + 1);
            else
                scaledWidth = displayMetrics.widthPixels / minItemsCount;
            // One-item rows in a multi-item list: connected items divide the height by itemsCount
            // + 2, others take height / 2.6.
            if (minItemsCount == 1 && itemsCount > 1) {
                if (isConnection)
                    scaledHeight = displayMetrics.heightPixels / (itemsCount + 2);
                else
                    scaledHeight = (int) (displayMetrics.heightPixels / 2.6f);
            } else {
                if (!isVertical && itemsCount <= MAX_COLUMNS_COUNT)
                    scaledHeight = displayMetrics.heightPixels / (minItemsCount + 2);
                else {
                    if (isVertical && (itemsCount == 2 || itemsCount == 3)) {
                        scaledHeight = displayMetrics.heightPixels / minItemsCount;
                    } else if (isVertical && itemsCount == 1 && rowSize == NONE) {
                        scaledHeight = (int) (displayMetrics.heightPixels / (minItemsCount + 0.5f));
                    } else {
                        // Row-spanning item: with rowSize 2 and one item the height is height / 4
                        // * 2, matching two connected items of height / 4 each once the spanned
                        // divider is added below.
                        if (rowSize != NONE)
                            scaledHeight = displayMetrics.heightPixels / (minItemsCount + 1 + rowSize) * rowSize;
                        else
                            scaledHeight = displayMetrics.heightPixels / (minItemsCount + 1);
                    }
                }
            }
        }
        // Multi-item collages give up the list margin, shared by 2 in spanning or connected
        // layouts and otherwise by the row's item count; preference-1 mode outside detail view
        // also halves width and height.
        if (attachmentsCount > 1) {
            if ((Utils.isTablet() || !isDetailed)) {
                if (PreferenceManager.getInstance().getFeedListView() == 0 || isDetailed)
                    scaledWidth -= (Utils.isTablet() && isDetailed ? ListUtils.getLinearListMargin() : ListUtils.getGridMargin()) / (rowSize != NONE || isConnection ? 2 : minItemsCount);
                else if (PreferenceManager.getInstance().getFeedListView() == 1 && !isDetailed) {
                    scaledWidth = scaledWidth / 2 - ListUtils.getGridMargin() / (rowSize != NONE || isConnection ? 2 : minItemsCount);
                    scaledHeight = scaledHeight / 2;
                }
            }
        }
        // Each side of a gap gives up half the divider; with dividerSize 10 both neighbours shrink
        // by 5. The flag survives only for connected items, which all sit beside the spanning
        // item's divider.
        if (isPrevDividerAdded) {
            scaledWidth -= dividerSize / 2;
            isPrevDividerAdded = isConnection;
        }
        if (needRightDivider) {
            scaledWidth -= dividerSize / 2;
            isPrevDividerAdded = true;
        }
        // A spanning item also covers the top dividers of the rows it spans beyond the first.
        if (rowSize != NONE)
            scaledHeight += (dividerSize * (rowSize - 1));
        // The first child sets the height; later ones add divider plus height only when they start
        // a new row at x 0, so items in the same row and connected items are not counted twice.
        if (measuredHeight == 0)
            measuredHeight = scaledHeight;
        else if (!isConnection && needTopDivider && x == 0)
            measuredHeight += dividerSize + scaledHeight;
        return new int[] {scaledWidth, scaledHeight};
    }

    public void setOnAttachmentClickListener(IAttachmentsView iAttachmentsView) {
        this.iAttachmentsView = iAttachmentsView;
    }

    /**
     * For the first part outside detail view the child is created on a posted runnable, which
     * compares its captured feedPosition with the field and skips the add if the layout has been
     * rebound to another feed item meanwhile. Other parts are added at once.
     */
    private void addViewFromQueue(int gridPart,
                                  int position,
                                  Spec specRow,
                                  Spec specColumn,
                                  int scaledWidth,
                                  int scaledHeight,
                                  AttachmentItem attachment,
                                  boolean needRightDivider,
                                  boolean needTopDivider,
                                  int feedPosition) {
        if (gridPart == 0 && !isDetailed) {
            post(() -> {
                if (feedPosition == this.feedPosition)
                    addView(gridPart, position, specRow, specColumn, scaledWidth, scaledHeight, attachment, needRightDivider, needTopDivider);
            });
        } else {
            addView(gridPart, position, specRow, specColumn, scaledWidth, scaledHeight, attachment, needRightDivider, needTopDivider);
        }
    }

    /**
     * Types 0, 1 and 4 are handed to the image, video and GIF builders; any other type adds no
     * child.
     */
    private void addView(int gridPart,
                         int position,
                         Spec specRow,
                         Spec specColumn,
                         int scaledWidth,
                         int scaledHeight,
                         AttachmentItem attachment,
                         boolean needRightDivider,
                         boolean needTopDivider) {
        switch (attachment.getType()) {
            case 0:
                addImage(gridPart, position, specRow, specColumn, scaledWidth, scaledHeight, attachment, needRightDivider, needTopDivider);
                break;
            case 1:
                addVideo(gridPart, position, specRow, specColumn, scaledWidth, scaledHeight, attachment, needRightDivider, needTopDivider);
                break;
            case 4:
                addGif(gridPart, position, specRow, specColumn, scaledWidth, scaledHeight, attachment, needRightDivider, needTopDivider);
                break;
        }
    }

    /**
     * Builds a plain image child: a top margin marks a row after the first, and the right divider
     * becomes a left margin when Utils.isArabicUi() is true, mirroring the gap.
     */
    private void addImage(int gridPart, int position, Spec specRow, Spec specColumn, int scaledWidth, int scaledHeight, AttachmentItem attachment, boolean needRightDivider, boolean needTopDivider) {
        LayoutParams layoutParams = new LayoutParams(specRow, specColumn);
        layoutParams.width = scaledWidth;
        layoutParams.height = scaledHeight;
        if (needTopDivider)
            layoutParams.topMargin = dividerSize;
        if (needRightDivider) {
            if (!Utils.isArabicUi())
                layoutParams.rightMargin = dividerSize;
            else
                layoutParams.leftMargin = dividerSize;
        }
        ImageView ivImage = new ImageView(getContext());
        // Index across parts, e.g. gridPart 1 and position 2 give 7.
        final int attachmentPos = gridPart * 5 + position;
        // The click switches to center crop, names the view for a shared-element transition and
        // reports whether a drawable has loaded; feedPosition here is read from the field at click
        // time.
        ivImage.setOnClickListener(view -> {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewCompat.setTransitionName(view, "img_trans" + attachmentPos);
            if (iAttachmentsView != null)
                iAttachmentsView.onAttachmentItemClick(view, feedPosition, attachmentPos, ((ImageView) view).getDrawable() != null);
        });
        ivImage.setLayoutParams(layoutParams);
        addView(ivImage);

        // Glide caches the fetched source data on disk, center-crops to the child's bounds and
        // cross-fades the result in.
        requestManager.load(attachment.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop())
                .into(ivImage);
    }

    /**
     * Video children always report false as the last click argument; initVideo receives the
     * computed pixel size after the view has been added.
     */
    private void addVideo(int gridPart, int position, Spec specRow, Spec specColumn, int scaledWidth, int scaledHeight, AttachmentItem attachment, boolean needRightDivider, boolean needTopDivider) {
        PlayImageView ivVideo = new PlayImageView(getContext(), false);
        final int attachmentPos = gridPart * 5 + position;
        ivVideo.setOnClickListener(view -> {
            if (iAttachmentsView != null)
                iAttachmentsView.onAttachmentItemClick(view, feedPosition, attachmentPos, false);
        });
        LayoutParams layoutParams = new LayoutParams(specRow, specColumn);
        layoutParams.width = scaledWidth;
        layoutParams.height = scaledHeight;
        if (needTopDivider)
            layoutParams.topMargin = dividerSize;
        if (needRightDivider) {
            if (!Utils.isArabicUi())
                layoutParams.rightMargin = dividerSize;
            else
                layoutParams.leftMargin = dividerSize;
        }
        ivVideo.setLayoutParams(layoutParams);
        addView(ivVideo);
        ivVideo.initVideo(attachment, new AttachmentSizeItem(scaledWidth, scaledHeight), requestManager, null, null, null, null, false);
    }

    /**
     * GIF child on a black background. On click the flag is true when a GifDrawable is not running
     * or when some other drawable is shown, and false when no drawable is set.
     */
    private void addGif(int gridPart, int position, Spec specRow, Spec specColumn, int scaledWidth, int scaledHeight, AttachmentItem attachment, boolean needRightDivider, boolean needTopDivider) {
        GifView ivGif = new GifView(getContext());
        ivGif.setBackgroundColor(Color.BLACK);
        final int attachmentPos = gridPart * 5 + position;
        ivGif.setOnClickListener(view -> {
            GifDrawable gifDrawable = ((GifView) view).getIvGif().getDrawable() instanceof GifDrawable ? (GifDrawable) ((GifView) view).getIvGif().getDrawable() : null;
            ViewCompat.setTransitionName(view, "img_trans" + attachmentPos);
            if (iAttachmentsView != null) {
                boolean isStopped = gifDrawable != null ? !gifDrawable.isRunning() : ((GifView) view).getIvGif().getDrawable() != null;
                iAttachmentsView.onAttachmentItemClick(view, feedPosition, attachmentPos, isStopped);
            }
        });
        LayoutParams layoutParams = new LayoutParams(specRow, specColumn);
        layoutParams.width = scaledWidth;
        layoutParams.height = scaledHeight;
        if (needTopDivider)
            layoutParams.topMargin = dividerSize;
        if (needRightDivider) {
            if (!Utils.isArabicUi())
                layoutParams.rightMargin = dividerSize;
            else
                layoutParams.leftMargin = dividerSize;
        }
        ivGif.setLayoutParams(layoutParams);
        addView(ivGif);
        ivGif.setGif(attachment.getVideoUrl(), new AttachmentSizeItem(scaledWidth, scaledHeight), attachment.getImageUrl(), requestManager, true, null);
    }

    /**
     * Only strictly taller-than-wide items go to higherHeight, so a square attachment counts as
     * landscape.
     */
    private void initSizes(AttachmentItem attachmentItem, int position) {
        AttachmentSizeItem sizeItem = attachmentItem.getAttachmentSizeItem();
        int imageHeight = sizeItem.getHeight();
        int imageWidth = sizeItem.getWidth();
        if (imageHeight > imageWidth)
            higherHeight.add(position);
        else
            higherWidth.add(position);
    }

    /**
     * Cancels loads for every child: plain image views through requestManager.clear, GIF and video
     * children through their own clearImage.
     */
    public void clearImages(RequestManager requestManager) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView)
                requestManager.clear(view);
            else if (view instanceof GifView)
                ((GifView) view).clearImage(requestManager);
            else if (view instanceof PlayImageView)
                ((PlayImageView) view).clearImage(requestManager);
        }
    }

    /**
     * Assumes layout params are already set. setLayoutParams, which requests a layout, runs only
     * when the height differs or a view-more pass needs WRAP_CONTENT.
     */
    private void initViewHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height != measuredHeight || isViewMoreClicked) {
            params.height = isViewMoreClicked ? LayoutParams.WRAP_CONTENT : measuredHeight;
            setLayoutParams(params);
        }
    }
}
