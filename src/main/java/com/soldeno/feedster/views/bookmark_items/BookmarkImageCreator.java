/*
 * Bookmark card for image posts: an image across the full width, then the shared expandable title,
 * then the name and bookmark icon row. The image view is kept so a holder can load the picture
 * through getIvImage after construction.
 */
package com.soldeno.feedster.views.bookmark_items;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldeno.feedster.views.CustomImageView;

public class BookmarkImageCreator extends BaseBookmarkCreator {
    /**
     * No initializer, so the value assigned during superclass construction is kept.
     */
    private CustomImageView ivImage;

    public BookmarkImageCreator(Context context) {
        super(context);
    }

    public CustomImageView getIvImage() {
        return ivImage;
    }

    /**
     * Called from the superclass constructor. Children are added top to bottom in the vertical
     * container, and tvTitle must be assigned here so getTvTitle is not null.
     */
    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent();

        ivImage = createIvImage();
        llFeedContent.addView(ivImage);

        tvTitle = createTvTitle();
        llFeedContent.addView(tvTitle);

        RelativeLayout rlName = createRlName();
        llFeedContent.addView(rlName);

        return llFeedContent;
    }

    private CustomImageView createIvImage() {
        CustomImageView ivImage = new CustomImageView(context);
        LinearLayout.LayoutParams ivImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        ivImage.setLayoutParams(ivImageParams);

        return ivImage;
    }
}
