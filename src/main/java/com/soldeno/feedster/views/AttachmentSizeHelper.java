package com.soldeno.feedster.views;

import android.util.DisplayMetrics;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;

/**
 * Fits an attachment into the screen block while keeping its aspect ratio. sizeType (BIG_SIZE 1,
 * SMALL_SIZE 2) also serves as the divisor for the minimum size.
 */
public class AttachmentSizeHelper {

    private final float SMALLEST_HEIGHT_COEF = 2.5f;
    private final float BIGGEST_HEIGHT_COEF = 2;

    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;

    public static final int BIG_SIZE = 1;
    public static final int SMALL_SIZE = 2;

    public AttachmentSizeHelper() {
    }

    //Init sizes and margins
    public int[] initScaledSize(AttachmentSizeItem sizeItem, int attachmentsCount, int sizeType, boolean isFullWidth) {
        return initScaledSize(sizeItem, attachmentsCount, sizeType, isFullWidth, false);
    }

    //Init sizes and margins
    public int[] initScaledSize(AttachmentSizeItem sizeItem, int attachmentsCount, int sizeType, boolean isFullWidth, boolean isBookmarksFeed) {
        
        DisplayMetrics displayMetrics;

        //grid layout that is not full width uses current orientation, otherwise portrait metrics
        if(PreferenceManager.getInstance().getFeedListView() == 1 && !isFullWidth)
            displayMetrics = DisplayUtils.getDisplayMetricsForCurrentOrient(CustomApplication.applicationContext);
        else displayMetrics = DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext);
        
        int[] initSizes = initSizes(sizeItem, displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        // Two or more attachments share the block, so each gets half the width.
        widthPixels = attachmentsCount > 1 ? widthPixels / 2 : widthPixels;

        // sizeType must be BIG_SIZE or SMALL_SIZE. Otherwise the cap stays 0, and a sizeType of 0
        // throws on the divisions below.
        int ownHeight = 0; //allowed max height
        switch (sizeType) {
            case BIG_SIZE:
                // For a 1920 px tall screen, BIG caps at 960 and SMALL at 768.
                ownHeight = (int) (displayMetrics.heightPixels/BIGGEST_HEIGHT_COEF);
                break;

            case SMALL_SIZE:
                ownHeight = (int) (displayMetrics.heightPixels / SMALLEST_HEIGHT_COEF);
                break;
        }

        int width, height;
        float coef;
        if (initSizes[WIDTH] > initSizes[HEIGHT]) { //width > height

            coef = (float)initSizes[HEIGHT]/(float)initSizes[WIDTH];

            // For example, 1600x900 in a 1080 block: coef is 0.5625, giving 1080x607, which is
            // then capped at the height limit.
            if(initSizes[0] > widthPixels) { //scale if big than 1 block
                width = widthPixels;
                height =  (int)(width * coef);

                if(height > ownHeight)
                    height = ownHeight;
            }
            else if(initSizes[0] < widthPixels/sizeType){
                // Images narrower than block/sizeType are scaled up to it; for example, 400x300 at
                // BIG in a 1080 block becomes 1080x810.
                width = widthPixels/sizeType;
                height =  (int)(width * coef);
            }
            else {
                width = initSizes[WIDTH];
                height = initSizes[HEIGHT];
            }

            return addMarginsToSize(true, width, height, coef, sizeType, isFullWidth, isBookmarksFeed);
        }
        else { //height >= width

            coef = (float)initSizes[WIDTH]/(float)initSizes[HEIGHT];

            // For example, 900x1600 at BIG on a 1920 screen becomes 540x960. In bookmarks the
            // width is always set to the block width.
            if(initSizes[1] > ownHeight) { //scale if big then 1 image height cause image vertical
                height = ownHeight;
                width = (int)(height * coef);

                if(width > widthPixels || (isBookmarksFeed && width != widthPixels)) //if width > one block
                    width = widthPixels;
            }
            else if(initSizes[1] < ownHeight/sizeType){
                height = ownHeight/sizeType;
                width = (int)(height * coef);
            }
            else {
                width = initSizes[WIDTH];
                height = initSizes[HEIGHT];
            }

            return addMarginsToSize(false, width, height, coef, sizeType, isFullWidth, isBookmarksFeed);
        }
    }

    public int[] addMarginsToSize(boolean isVerticallOriented, int width, int height, float coef, int sizeType, boolean isFullWidth, boolean isBookmarksFeed) {
        return isBookmarksFeed ? addMarginsToBookmarksSize(isVerticallOriented, width, height, coef) : addMarginsToFeedSize(isVerticallOriented, width, height, coef, sizeType, isFullWidth);
    }

    // we mustn't add margin for image if it's full width or small size
    public int[] addMarginsToFeedSize(boolean isVerticallOriented, int width, int height, float coef, int sizeType, boolean isFullWidth) {
        // On a grid the width is halved, then the margin is subtracted. Height is recomputed from
        // the new width, dividing by coef when the image came from the height >= width branch.
        if(sizeType != SMALL_SIZE && ListUtils.getGridMargin() > 0 && !isFullWidth) {

            if(PreferenceManager.getInstance().getFeedListView() == 1) //if it's grid - block width divide on 2 columns
                width = (width / 2) - ListUtils.getGridMargin();
            else  width = width - ListUtils.getGridMargin(); //only minus margin

            height = (int)(!isVerticallOriented ? width / coef : width * coef);
        }

        return new int[] {width, height};
    }

    public int[] addMarginsToBookmarksSize(boolean isVerticallOriented, int width, int height, float coef) {

        // When the image came from the width > height branch, coef is used, otherwise the width is
        // divided by coef, capped at the incoming height, both applied after subtracting the
        // bookmarks margin.
        boolean isOurImageSquare = isVerticallOriented;

        width = width - ListUtils.getLinearBookmarksListMargin();
        height = (int)(isOurImageSquare ? width * coef : Math.min(width / coef, height));

        return new int[] {width, height};
    }

    public int[] initSizes(AttachmentSizeItem sizeItem, DisplayMetrics displayMetrics) {
        // Without size info the display size is used, which on a portrait screen takes the tall
        // branch and is capped to the height limit.
        if (sizeItem == null)
            return new int[] {displayMetrics.widthPixels, displayMetrics.heightPixels};
        else return new int[] {sizeItem.getWidth(), sizeItem.getHeight()};
    }
}
