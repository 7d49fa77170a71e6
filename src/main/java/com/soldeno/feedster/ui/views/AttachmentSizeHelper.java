package com.soldeno.feedster.ui.views;

import android.util.DisplayMetrics;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;

/**
 * Computes the pixel width and height of an attachment view from the content's original size, the
 * display metrics and the feed layout.
 */
public class AttachmentSizeHelper {
    /**
     * Max height is the screen height divided by these: SMALL_SIZE gives 40%, BIG_SIZE gives 50%.
     * At 2000 px that is 800 and 1000.
     */
    private final float SMALLEST_HEIGHT_COEF = 2.5f;
    private final float BIGGEST_HEIGHT_COEF = 2f;
    /**
     * Indices into the int[] returned by initScaledSize.
     */
    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;
    /**
     * These values are also used as divisors for the minimum size, so SMALL_SIZE enlarges small
     * content to at least half the max.
     */
    public static final int BIG_SIZE = 1;
    public static final int SMALL_SIZE = 2;

    public int[] initScaledSize(AttachmentSizeItem sizeItem, int attachmentsCount, int sizeType, boolean isFullWidth) {
        return initScaledSize(sizeItem, attachmentsCount, sizeType, isFullWidth, false);
    }

    /**
     * Initialization of scaled size for Attachment-type objects
     *
     * @param sizeItem          content original size, or null to use the display size
     * @param attachmentsCount  count of attachments related to single news feed
     * @param sizeType          content scaling type. See BIG_SIZE, SMALL_SIZE
     * @param isFullWidth when true, portrait display metrics are always used and
     *                          feed margins are not applied
     * @param isBookmarks       whether to use for Bookmarks screen
     * @return integer array with width and height
     */
    public int[] initScaledSize(AttachmentSizeItem sizeItem, int attachmentsCount, int sizeType,
                                boolean isFullWidth, boolean isBookmarks) {
        // Grid feeds follow the current orientation unless isFullWidth is set. Everything
        // else is measured against portrait metrics.
        DisplayMetrics metrics = ListUtils.isGridFeedStyle() && !isFullWidth
                ? DisplayUtils.getDisplayMetricsForCurrentOrient(CustomApplication.applicationContext)
                : DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext);
        int[] sizes = initSizes(sizeItem, metrics);
        int maxWidth = metrics.widthPixels;
        // With several attachments each one gets half the width, for example 1080 becomes 540.
        if (attachmentsCount > 1) maxWidth = maxWidth / 2;
        int maxHeight;
        switch (sizeType) {
            case SMALL_SIZE:
                maxHeight = (int) (metrics.heightPixels / SMALLEST_HEIGHT_COEF);
                break;
            case BIG_SIZE:
                maxHeight = (int) (metrics.heightPixels / BIGGEST_HEIGHT_COEF);
                break;
            // sizeType must be BIG_SIZE or SMALL_SIZE. Otherwise maxHeight is 0, and sizeType 0
            // makes the divisions below throw ArithmeticException.
            default:
                maxHeight = 0;
        }
        int newWidth;
        int newHeight;
        if (sizes[WIDTH] >= sizes[HEIGHT]) {
            float coef = (float) sizes[HEIGHT] / sizes[WIDTH];
            // Example: 1080 px width, one attachment, BIG_SIZE, 2000 px height, so maxHeight is
            // 1000. A 2160x1080 image has coef 0.5 and becomes 1080x540.
            if (sizes[WIDTH] > maxWidth) {
                newWidth = maxWidth;
                newHeight = (int) (newWidth * coef);
                if (newHeight > maxHeight) {
                    newHeight = maxHeight;
                }
            } else {
                newWidth = sizes[WIDTH];
                newHeight = sizes[HEIGHT];
                // Content narrower than maxWidth / sizeType is enlarged to that width, keeping the
                // ratio but capped at maxHeight.
                if (newWidth < maxWidth / sizeType) {
                    newWidth = maxWidth / sizeType;
                    newHeight = (int) (newWidth * coef);
                    if (newHeight > maxHeight) {
                        newHeight = maxHeight;
                    }
                }
            }
            return addMarginsToSize(true, newWidth, newHeight, coef, sizeType, isFullWidth, isBookmarks);
        } else {
            // Taller-than-wide branch: width and height swap roles, so height is capped first and
            // width follows from coef = width / height.
            float coef = (float) sizes[WIDTH] / sizes[HEIGHT];
            if (sizes[HEIGHT] > maxHeight) {
                newHeight = maxHeight;
                newWidth = (int) (newHeight * coef);
                // On bookmarks, width always becomes maxWidth once height was capped, even when
                // the scaled width was smaller.
                if (newWidth > maxWidth || (isBookmarks && newWidth != maxWidth)) {
                    newWidth = maxWidth;
                }
            } else {
                newWidth = sizes[WIDTH];
                newHeight = sizes[HEIGHT];
                if (newHeight < maxHeight / sizeType) {
                    newHeight = maxHeight / sizeType;
                    newWidth = (int) (newHeight * coef);
                    if (newWidth > maxWidth) {
                        newWidth = maxWidth;
                    }
                }
            }
            return addMarginsToSize(false, newWidth, newHeight, coef, sizeType, isFullWidth, isBookmarks);
        }
    }

    private int[] addMarginsToSize(boolean isWidthBigger, int newWidth, int newHeight,
                                   float cof, int sizeType,
                                   boolean isFullWidth, boolean isBookmarks) {
        return isBookmarks
                ? addMarginsToBookmarksSize(isWidthBigger, newWidth, newHeight, cof)
                : addMarginsToFeedSize(isWidthBigger, newWidth, newHeight, cof, sizeType, isFullWidth);
    }

    /**
     * Feed margins apply only to non-SMALL sizes with a positive grid margin and when
     * isFullWidth is false. In grid style the width is halved before the margin is
     * subtracted. For taller content the height becomes width / cof, so cof 0.5 and width 500
     * give 1000.
     */
    private int[] addMarginsToFeedSize(boolean isWidthBigger, int newWidth, int newHeight,
                                       float cof, int sizeType, boolean isFullWidth) {
        if (sizeType != SMALL_SIZE && ListUtils.getGridMargin() > 0 && !isFullWidth) {
            int baseWidth = ListUtils.isGridFeedStyle() ? newWidth / 2 : newWidth;
            newWidth = baseWidth - ListUtils.getGridMargin();
            newHeight = (int) (isWidthBigger ? newWidth * cof : newWidth / cof);
        }
        return new int[]{newWidth, newHeight};
    }

    private int[] addMarginsToBookmarksSize(boolean isWidthBigger, int newWidth, int newHeight, float cof) {
        // Taller content keeps its ratio, capped at the height already scaled. The bookmarks
        // margin is always subtracted.
        newWidth = newWidth - ListUtils.getLinearBookmarksListMargin();
        newHeight = (int) (isWidthBigger ? newWidth * cof : Math.min(newWidth / cof, newHeight));
        return new int[]{newWidth, newHeight};
    }

    /**
     * With no size item the display size is used, so the content is treated as a full-screen
     * portrait or landscape box.
     */
    private int[] initSizes(AttachmentSizeItem sizeItem, DisplayMetrics metrics) {
        return sizeItem == null
                ? new int[]{metrics.widthPixels, metrics.heightPixels}
                : new int[]{sizeItem.getWidth(), sizeItem.getHeight()};
    }
}
