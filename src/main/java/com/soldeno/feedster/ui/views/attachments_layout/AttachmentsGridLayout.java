/*
 * Lays out a feed item's attachments (images, videos and other playable media) as a collage inside
 * a GridLayout. Attachment indices are first split into portrait and landscape-or-square groups.
 * orderCollage picks an arrangement from the portrait count, and addCollage walks the chosen index
 * list, assigning row and column specs. initImageSizes computes each cell's pixel size and keeps a
 * running collage height in shared fields. Each child is then created or reused, bound to the
 * shared Glide RequestManager and wired to the click listener, after which the layout's own height
 * is set. setRequestManager must be called before attachments are added.
 */
package com.soldeno.feedster.ui.views.attachments_layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.gridlayout.widget.GridLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsGridLayout extends GridLayout {

    /**
     * Sentinel for "no row span": the cell takes one row, and sizes use the plain column divisor.
     */
    private final int NONE = -1;
    private final int MAX_COLUMNS_COUNT = 3;
    /**
     * Attachments per page; the global attachment index reported on click is page * 5 + position,
     * e.g. page 2, position 3 gives 13.
     */
    public static final int MAX_ATTACHMENTS_ORDER_COUNT = 5;
    private final int MIN_HORIZONTAL_COLUMNS_COUNT = 1;
    /**
     * Total column units of a full-width row: 1 cell spans 6, 2 cells span 3 each, 3 cells span 2
     * each.
     */
    private final int MAX_COLUMN_COUNT_DIVIDER = 6;
    private final int MAX_HORIZONTAL_COLUMNS_COUNT = 3;
    /**
     * Pixel gap between cells, applied as a top margin between rows and a side margin between
     * neighbours.
     */
    private int dividerSize;
    /**
     * Screen metrics used for all size math, chosen once in init.
     */
    private DisplayMetrics displayMetrics;
    private final int MIN_ITEMS_POS = 0;
    private final int MAX_COLUMNS_POS = 1;
    private final int WIDTH_POS = 0;
    private final int HEIGHT_POS = 1;
    /**
     * Indices into the files list: higherHeight holds portrait attachments (height > width),
     * higherWidth holds all others, including squares.
     */
    private ArrayList<Integer> higherHeight, higherWidth;
    private RequestManager requestManager;
    /**
     * True when the previous cell already took half of a shared divider off its width, so the next
     * cell takes the other half.
     */
    private boolean isPrevDividerAdded;
    private boolean isViewMoreClicked;
    /**
     * Running collage height in pixels, built up by initImageSizes and applied by initViewHeight.
     */
    private int measuredHeight;
    private IAttachmentsView iAttachmentsView;
    /**
     * Feed position of the current binding; posted view additions compare against it so that stale
     * work for a recycled layout is dropped.
     */
    private int feedPosition;
    private final int DEFAULT_DIVIDER_SIZE = 10;
    private boolean isPreviewOnly;
    /**
     * True only when exactly one child exists and it matches the view type of the single new
     * attachment.
     */
    private boolean canReuseView;
    private boolean isDetailed;

    public AttachmentsGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, false);
    }

    public AttachmentsGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, false);
    }

    public AttachmentsGridLayout(Context context, boolean isDetailed) {
        super(context);
        init(null, isDetailed);
    }

    /**
     * Reads the divider size from XML, defaulting to 10 px (also when attrs is null). Then it
     * chooses which display metrics drive sizing. In a grid feed that is not detailed, the
     * smallest metrics are used in portrait and the biggest in horizontal orientation; every other
     * case uses the portrait metrics.
     */
    private void init(AttributeSet attrs, boolean isDetailed) {
        initVars();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AttachmentsGridLayout);
        dividerSize = a.getDimensionPixelSize(R.styleable.AttachmentsGridLayout_attachmentsDividerSize, DEFAULT_DIVIDER_SIZE);
        a.recycle();
        this.isDetailed = isDetailed;
        if (isGridFeed()) {
                if (!DisplayUtils.isHorizontalOrientation()) {
                    displayMetrics = DisplayUtils.getSmallestDisplayMetricsForCurrentOrient(getContext());
                } else {
                    displayMetrics = DisplayUtils.getBiggestDisplayMetricsForCurrentOrient(getContext());
                }
        } else {
            displayMetrics = DisplayUtils.getPortraitDisplayMetrics(getContext());
        }
    }

    /**
     * The grid style applies only outside the detailed view.
     */
    private boolean isGridFeed() {
        return ListUtils.isGridFeedStyle() && !isDetailed;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    /**
     * Resets the per-layout state so that each collage pass starts with empty buckets, no pending
     * divider half and zero height.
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
     * Entry point for binding a feed item. It always starts at row 0, page 0, without view-more.
     * Old children are dropped unless the single existing child can be rebound.
     */
    public void addAttachments(List<AttachmentItem> files, int position, boolean isDetailed,
        boolean isPreviewOnly) {
        feedPosition = position;
        this.isPreviewOnly = isPreviewOnly;
        int oldCount = getChildCount();
        canReuseView = oldCount == 1 && canReuseCurrentView(files);
        // removeAllViewsInLayout skips the extra layout request, because the new children added
        // next trigger one anyway.
        if (oldCount > 0 && !canReuseView) {
            removeAllViewsInLayout();
        }
        measuredHeight = 0;
        addMoreAttachments(files, 0, 0, false, isDetailed);
    }

    /**
     * Also used for later pages, where startRow and currentPagePos place the new cells below the
     * existing ones. Indices in the buckets refer to positions in this files list.
     */
    public void addMoreAttachments(List<AttachmentItem> files, int startRow, int currentPagePos,
        boolean isViewMoreClicked, boolean isDetailed) {
        initVars();
        this.isDetailed = isDetailed;
        this.isViewMoreClicked = isViewMoreClicked;
        int index = 0;
        for (AttachmentItem file : files) {
            initSizes(file, index);
            index++;
        }
        orderCollage(files, startRow, currentPagePos);
    }

    /**
     * Chooses the arrangement from the number of portrait attachments. A nonzero startRow marks a
     * continuation page.
     */
    private void orderCollage(List<AttachmentItem> files, int startRow, int currentPagePos) {
        boolean isContinued = startRow != 0;
        int hSize = higherHeight.size();
        switch (hSize) {
            // All landscape: laid out as width-driven rows.
            case 0:
                addCollage(false, higherWidth, files, NONE, 0, startRow, false, isContinued,
                    currentPagePos);
                break;
            // Exactly five portraits: laid out as height-driven rows.
            case 5:
                addCollage(true, higherHeight, files, NONE, 0, startRow, false, isContinued,
                    currentPagePos);
                break;
            // One portrait. With two or more landscapes, the portrait spans as many rows as there
            // are landscapes, and the landscapes are stacked in a single column beside it. With
            // zero or one landscape, everything joins the height-driven list.
            case 1:
                int columnsCount = NONE;
                int wSize = higherWidth.size();
                if (wSize > MIN_HORIZONTAL_COLUMNS_COUNT) {
                    columnsCount = wSize;
                } else {
                    higherHeight.addAll(higherWidth);
                }
                addCollage(true, higherHeight, files, columnsCount, 0, startRow, false,
                    isContinued,
                    currentPagePos);
                if (columnsCount != NONE) {
                    // Stacked column starts at unit 3, e.g. one portrait plus 2 landscapes:
                    // portrait at columns 0-2 over rows 0-1, landscapes at columns 3-5 in rows 0
                    // and 1.
                    int columnStartPos =
                        isContinued ? getColumnCount() / 2 : MAX_HORIZONTAL_COLUMNS_COUNT;
                    addCollage(false, higherWidth, files, NONE, columnStartPos, startRow,
                        true,
                        isContinued, currentPagePos);
                }
                break;
            // Two to four, or six or more, portraits. If there are no landscapes, it uses the
            // height-driven layout. Otherwise the portraits are appended after the landscapes and
            // all are laid out as width-driven rows.
            default:
                if (higherWidth.size() == 0) {
                    addCollage(true, higherHeight, files, NONE, 0, startRow, false,
                        isContinued,
                        currentPagePos);
                } else {
                    higherWidth.addAll(higherHeight);
                    addCollage(false, higherWidth, files, NONE, 0, startRow, false,
                        isContinued, currentPagePos);
                }
                break;
        }
    }

    /**
     * Returns {items in the first row, total column units}. Above 3 items, the first row takes the
     * remainder mod 3, e.g. 5 gives 2 then 3, and 4 gives 1 then 3. Width-driven lists of up to 3
     * items start with a single full-width cell.
     */
    private int[] initItemsCount(boolean isHeights, int limit, boolean isContinued,
        int columnsCount, boolean isDouble) {
        int checkableLimit = limit;
        int columnLimit = MAX_COLUMNS_COUNT;
        if (checkableLimit > columnLimit) {
            checkableLimit %= columnLimit;
        } else if (!isHeights) {
            checkableLimit = 1;
        }
        // Normal rows divide 6 units. The spanning portrait and the stacked column divide 3 units.
        int dividedColumnLimit =
            columnsCount == NONE && !isDouble ? MAX_COLUMN_COUNT_DIVIDER : MAX_COLUMNS_COUNT;
        return new int[]{checkableLimit, dividedColumnLimit};
    }

    /**
     * Places each index of higherItems in the grid, wrapping to a new row when the current row is
     * full. In stacked mode (isDouble) it never wraps and moves down one row per item instead.
     * Non-detailed layouts get their height set once all cells are queued.
     */
    private void addCollage(boolean isHeights, List<Integer> higherItems,
        List<AttachmentItem> files, int columnsCount, int columnStartPos, int startRow,
        boolean isDouble,
        boolean isContinued, int currentPagePos) {
        int[] itemsCount = initItemsCount(isHeights, higherItems.size(), isContinued, columnsCount,
            isDouble);
        int row = startRow;
        int column = columnStartPos;
        int dividerCounter = itemsCount[MAX_COLUMNS_POS];
        int i = 0;
        int columnLimit = itemsCount[MIN_ITEMS_POS];
        for (int value : higherItems) {
            int index = value;
            if (i == columnLimit && !isDouble) {
                columnLimit = MAX_COLUMNS_COUNT;
                // Width-driven lists of at most 3 put all remaining items in the second row, e.g.
                // 3 landscapes become 1 full-width cell then 2 half-width cells.
                if (!isHeights && higherItems.size() <= MAX_COLUMNS_COUNT) {
                    columnLimit = higherItems.size() - i;
                }
                row++;
                i = 0;
                column = 0;
            }
            // The spanning portrait covers columnsCount rows so that the stacked column fits
            // beside it.
            Spec rowSpec =
                columnsCount != NONE ? spec(row, columnsCount, GridLayout.FILL)
                    : spec(row, GridLayout.FILL);
            // Integer unit span, e.g. 6 units / 2 cells = 3 units each.
            int columnSize = dividerCounter / columnLimit;
            Spec colSpec = spec(column, columnSize, GridLayout.FILL);
            // A side divider follows every cell except the last in its row. The spanning portrait
            // always gets one, and stacked cells never do.
            boolean shouldAddDivider =
                (++i != columnLimit || columnsCount != NONE) && !isDouble;
            // Any row other than 0 is separated from the one above, including the first row of a
            // continuation page.
            boolean shouldAddTopDivider = row != 0;
            int[] imageSize = initImageSizes(files.get(index), files.size(), columnLimit,
                higherItems.size(),
                columnsCount, isHeights, isDouble, shouldAddDivider, shouldAddTopDivider, column);
            addViewFromQueue(currentPagePos, index, rowSpec, colSpec, imageSize[WIDTH_POS],
                imageSize[HEIGHT_POS],
                files.get(index), shouldAddDivider, shouldAddTopDivider, feedPosition);
            if (!isDouble) {
                column += columnSize;
            } else {
                row++;
            }
        }
        if (!isDetailed) {
            initViewHeight();
        }
    }

    /**
     * Returns {width, height} in pixels and updates the divider and running-height fields, so
     * calls must follow cell order. A single attachment keeps its aspect ratio, with height capped
     * at 60% of the screen height. Multiple attachments get sizes derived from the screen and the
     * row layout.
     */
    private int[] initImageSizes(AttachmentItem file, int listSize, int columnLimit, int limit,
        int columnsCount, boolean isHeights, boolean isDouble, boolean shouldAddDivider,
        boolean shouldAddTopDivider, int colIndex) {
        int width, height;
        if (listSize == 1) {
            // On tablets outside the grid feed, a lone attachment's width is clamped to between
            // 60% and 100% of the screen width. For example, on a 1000 px wide screen a 500 px
            // wide image becomes 600 px, and its height scales by 1.2 plus 1.
            if (Utils.isTablet() && (!ListUtils.isGridFeedStyle() || isDetailed)) {
                if (file.getAttachmentSizeItem().getWidth() >= (displayMetrics.widthPixels * 0.6f)
                    && file.getAttachmentSizeItem().getWidth() <= displayMetrics.widthPixels) {
                    width = file.getAttachmentSizeItem().getWidth();
                } else if (file.getAttachmentSizeItem().getWidth() < displayMetrics.widthPixels *
                    0.6f) {
                    width = (int) (displayMetrics.widthPixels * 0.6f);
                } else {
                    width = displayMetrics.widthPixels;
                }
                if (!isDetailed) {
                    width -= ListUtils.getGridMargin();
                }
                // Height follows the aspect ratio of the final width; zero-width size data would
                // make this division invalid.
                height =
                    (int) (file.getAttachmentSizeItem().getHeight() * ((float) width /
                        file.getAttachmentSizeItem().getWidth()) + 1);
                if (height > displayMetrics.heightPixels * 0.6f) {
                    height = (int) (displayMetrics.heightPixels * 0.6f);
                }
            } else {
                width = displayMetrics.widthPixels;
                if (isGridFeed()) {
                    width = width / 2 - ListUtils.getGridMargin();
                }
                height =
                    (int) (file.getAttachmentSizeItem().getHeight() * ((float) width /
                        file.getAttachmentSizeItem().getWidth()));
                if (height > displayMetrics.heightPixels * 0.6f) {
                    height = (int) (displayMetrics.heightPixels * 0.6f);
                }
            }
        } else {
            // Cells beside the spanning portrait share the row with it, so they divide the width
            // by one more, e.g. the stacked column is half the screen.
            if (columnsCount == NONE && !isDouble) {
                width = displayMetrics.widthPixels / columnLimit;
            } else {
                width = displayMetrics.widthPixels / (columnLimit + 1);
            }
            // Height depends on the arrangement. For example, the second row of 3 landscapes (2
            // cells, list of 3, width-driven) gets screen height / 4.
            if (columnLimit == 1 && limit > 1) {
                if (isDouble) {
                    height = displayMetrics.heightPixels / (limit + 2);
                } else {
                    height = (int) (displayMetrics.heightPixels / 2.6f);
                }
            } else if (!isHeights && limit <= MAX_COLUMNS_COUNT) {
                height = displayMetrics.heightPixels / (columnLimit + 2);
            } else if (isHeights && (limit == MAX_HORIZONTAL_COLUMNS_COUNT - 1 || limit ==
                MAX_COLUMNS_COUNT)) {
                height = displayMetrics.heightPixels / columnLimit;
            } else if (isHeights && limit == MIN_HORIZONTAL_COLUMNS_COUNT && columnsCount == NONE) {
                height = (int) (displayMetrics.heightPixels / (columnLimit + 0.5f));
            } else {
                if (columnsCount != NONE) {
                    height = displayMetrics.heightPixels / (columnLimit + 1 + columnsCount) * columnsCount;
                } else {
                    height = displayMetrics.heightPixels / (columnLimit + 1);
                }
            }
        }
        // In the grid feed, multi-cell collages are halved to fit the half-width column.
        // Elsewhere, the list margin is shared across the cells of a row.
        if (listSize > MIN_HORIZONTAL_COLUMNS_COUNT && (Utils.isTablet() || !isDetailed)) {
            if (ListUtils.isGridFeedStyle() && !isDetailed) {
                if (ListUtils.isGridFeedStyle()) {
                    width = width / 2 -
                        (ListUtils.getGridMargin() / (columnsCount != NONE || isDouble ? 2
                            : columnLimit));
                    height /= 2;
                }
            } else {
                width -= ((Utils.isTablet() && isDetailed ?
                    ListUtils.getLinearListMargin() : ListUtils.getGridMargin())
                    / (columnsCount != NONE || isDouble ? 2 : columnLimit));
            }
        }
        // Pays the second half of the divider left by the previous cell. In stacked mode the flag
        // stays set, so every stacked cell gives up half the divider beside the portrait.
        if (isPrevDividerAdded) {
            width -= dividerSize / 2;
            isPrevDividerAdded = isDouble;
        }
        if (shouldAddDivider) {
            width -= dividerSize / 2;
            isPrevDividerAdded = true;
        }
        // The spanning portrait grows by the top margins between the stacked cells so that both
        // sides end level.
        if (columnsCount != NONE) {
            height += dividerSize * (columnsCount - 1);
        }
        // The first cell sets the height; later rows add their divider and height once, at column
        // 0. Stacked cells add nothing, because the portrait already covers them.
        if (measuredHeight == 0) {
            measuredHeight = height;
        } else {
            if (!isDouble && shouldAddTopDivider && colIndex == 0) {
                measuredHeight += dividerSize + height;
            }
        }
        return new int[]{width, height};
    }

    public void setOnAttachmentClickListener(IAttachmentsView iAttachmentsView) {
        this.iAttachmentsView = iAttachmentsView;
    }

    /**
     * For the first page outside the detailed view, additions are posted to the message queue.
     * Each runs only if the layout still shows the same feed position, so a recycled layout
     * ignores cells queued for its previous item. The layout is hidden while a reused child is
     * rebound and shown again once a cell is added.
     */
    private void addViewFromQueue(int currentPagePos, int queuePos, Spec rowSpec, Spec colSpec,
        int width, int height, AttachmentItem file, boolean shouldAddDivider,
        boolean shouldAddTopDivider, int pos) {
        if (currentPagePos == 0 && !isDetailed) {
            if (getChildCount() > 0) {
                setVisibility(View.INVISIBLE);
            }
            post(() -> {
                if (pos == feedPosition) {
                    addView(currentPagePos, queuePos, rowSpec, colSpec, width, height, file,
                        shouldAddDivider,
                        shouldAddTopDivider);
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            addView(currentPagePos, queuePos, rowSpec, colSpec, width, height, file, shouldAddDivider,
                shouldAddTopDivider);
        }
    }

    /**
     * Picks the child type. Preview-only mode shows every non-image attachment with the video
     * view.
     */
    private void addView(int currentPagePos, int queuePos, Spec rowSpec, Spec colSpec, int width,
        int height, AttachmentItem file, boolean shouldAddDivider, boolean shouldAddTopDivider) {
        // type 0 is an image, type 1 is a video
        if (file.getType() == 0) {
            addImage(currentPagePos, queuePos, rowSpec, colSpec, width, height, file,
                shouldAddDivider,
                shouldAddTopDivider);
        } else if (isPreviewOnly || file.getType() == 1) {
            addVideo(currentPagePos, queuePos, rowSpec, colSpec, width, height, file,
                shouldAddDivider,
                shouldAddTopDivider);
        } else {
            addGif(currentPagePos, queuePos, rowSpec, colSpec, width, height, file,
                shouldAddDivider,
                shouldAddTopDivider);
        }
    }

    /**
     * Creates an image cell, or rebinds the single reusable child. It sets its grid params and
     * click handling, then loads the image through Glide.
     */
    private void addImage(int currentPagePos, int queuePos, Spec rowSpec, Spec colSpec, int width,
        int height, AttachmentItem file, boolean shouldAddDivider, boolean shouldAddTopDivider) {
        LayoutParams params = new LayoutParams(rowSpec, colSpec);
        params.width = width;
        params.height = height;
        if (shouldAddTopDivider) {
            params.topMargin = dividerSize;
        }
        if (shouldAddDivider) {
            // In an Arabic UI the side divider goes on the left so that it lies between neighbours
            // in the mirrored order.
            if (!Utils.isArabicUi()) {
                params.rightMargin = dividerSize;
            } else {
                params.leftMargin = dividerSize;
            }
        }
        ImageView imageView;
        if (canReuseView) {
            imageView = (ImageView) getChildAt(0);
        } else {
            imageView = new ImageView(getContext());
        }
        int index = currentPagePos * MAX_ATTACHMENTS_ORDER_COUNT + queuePos;
        // On click, the view gets a center-crop scale and a transition name built from the global
        // index. The listener is told whether an image has already loaded.
        imageView.setOnClickListener(v -> {
            ImageView imageViewItem = (ImageView) v;
            imageViewItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewCompat.setTransitionName(v, "img_trans" + index);
            if (iAttachmentsView != null) {
                iAttachmentsView.onAttachmentItemClick(v, feedPosition, index,
                    imageViewItem.getDrawable() != null);
            }
        });
        imageView.setLayoutParams(params);
        if (!canReuseView) {
            addView(imageView);
        }
        // DiskCacheStrategy.DATA caches the downloaded source data; centerCrop fills the cell's
        // fixed size.
        requestManager.load(file.getImageUrl())
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop())
            .into(imageView);
    }

    /**
     * Same placement and reuse rules as addImage, but the cell is a PlayImageView sized to the
     * computed cell, and its click reports no loaded drawable.
     */
    private void addVideo(int currentPagePos, int queuePos, Spec rowSpec, Spec colSpec, int width,
        int height, AttachmentItem file, boolean shouldAddDivider, boolean shouldAddTopDivider) {
        PlayImageView playImageView;
        if (canReuseView) {
            playImageView = (PlayImageView) getChildAt(0);
        } else {
            playImageView = new PlayImageView(getContext(), false);
        }
        int index = currentPagePos * MAX_ATTACHMENTS_ORDER_COUNT + queuePos;
        playImageView.setOnClickListener(v -> {
            if (iAttachmentsView != null) {
                iAttachmentsView.onAttachmentItemClick(v, feedPosition, index, false);
            }
        });
        LayoutParams params = new LayoutParams(rowSpec, colSpec);
        params.width = width;
        params.height = height;
        if (shouldAddTopDivider) {
            params.topMargin = dividerSize;
        }
        if (shouldAddDivider) {
            if (!Utils.isArabicUi()) {
                params.rightMargin = dividerSize;
            } else {
                params.leftMargin = dividerSize;
            }
        }
        playImageView.setLayoutParams(params);
        if (!canReuseView) {
            addView(playImageView);
        }
        playImageView.initVideo(file, new AttachmentSizeItem(width, height), requestManager,
            null, null, null, null, false);
    }

    /**
     * Cell for other playable media on a black background; PlayableView loads the content into the
     * computed size.
     */
    private void addGif(int currentPagePos, int queuePos, Spec rowSpec, Spec colSpec, int width,
        int height, AttachmentItem file, boolean shouldAddDivider, boolean shouldAddTopDivider) {
        PlayableView playableView;
        if (canReuseView) {
            playableView = (PlayableView) getChildAt(0);
        } else {
            playableView = new PlayableView(getContext());
        }
        playableView.setBackgroundColor(Color.BLACK);
        int index = currentPagePos * MAX_ATTACHMENTS_ORDER_COUNT + queuePos;
        playableView.setOnClickListener(v -> {
            PlayableView playableView2 = (PlayableView) v;
            GifDrawable gifDrawable = null;
            if (playableView2.getIvGif().getDrawable() instanceof GifDrawable) {
                gifDrawable = (GifDrawable) playableView2.getIvGif().getDrawable();
            }
            ViewCompat.setTransitionName(v, "img_trans" + index);
            if (iAttachmentsView != null) {
                // Reports whether the content can be shown as-is: for a GIF, true while it is not
                // running; otherwise, true when any drawable has loaded.
                iAttachmentsView.onAttachmentItemClick(v, feedPosition, index,
                    gifDrawable != null ? !gifDrawable.isRunning() :
                        playableView2.getIvGif().getDrawable() != null);
            }
        });
        LayoutParams params = new LayoutParams(rowSpec, colSpec);
        params.width = width;
        params.height = height;
        if (shouldAddTopDivider) {
            params.topMargin = dividerSize;
        }
        if (shouldAddDivider) {
            if (!Utils.isArabicUi()) {
                params.rightMargin = dividerSize;
            } else {
                params.leftMargin = dividerSize;
            }
        }
        playableView.setLayoutParams(params);
        if (!canReuseView) {
            addView(playableView);
        }
        playableView.setPlayable(file, new AttachmentSizeItem(width, height), requestManager, true,
            null);
    }

    /**
     * Reuse is only possible for exactly one attachment whose type maps to the same view class as
     * the current first child; an empty or multi-item list returns false.
     */
    private boolean canReuseCurrentView(List<AttachmentItem> files) {
        if (files.size() > 1) {
            return false;
        }
        if (files.size() == 1) {
            AttachmentItem item = files.get(0);
            View view = getChildAt(0);
            if (item.getType() == 0) {
                return view instanceof ImageView;
            } else if (isPreviewOnly || item.getType() == 1) {
                return view instanceof PlayImageView;
            } else {
                return view instanceof PlayableView;
            }
        }
        return false;
    }

    /**
     * Squares count as landscape, since only a strictly greater height makes an attachment
     * portrait.
     */
    private void initSizes(AttachmentItem file, int index) {
        AttachmentSizeItem attachmentSizeItem = file.getAttachmentSizeItem();
        if (attachmentSizeItem.getHeight() > attachmentSizeItem.getWidth()) {
            higherHeight.add(index);
        } else {
            higherWidth.add(index);
        }
    }

    /**
     * Releases the Glide loads held by each child so that recycled layouts do not show or keep old
     * images.
     */
    public void clearImages(RequestManager requestManager) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                requestManager.clear(view);
            } else if (view instanceof PlayableView) {
                ((PlayableView) view).clearImage(requestManager);
            } else if (view instanceof PlayImageView) {
                ((PlayImageView) view).clearImage(requestManager);
            }
        }
    }

    /**
     * Needs layout params to be present, so the view must already be attached to a parent or given
     * params. After view-more the height wraps the content; otherwise it takes the computed
     * collage height.
     */
    private void initViewHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Skips setLayoutParams when nothing changed, avoiding an extra layout pass.
        if (params.height != measuredHeight || isViewMoreClicked) {
            params.height = (isViewMoreClicked ? ViewGroup.LayoutParams.WRAP_CONTENT : measuredHeight);
            setLayoutParams(params);
        }
    }
}
