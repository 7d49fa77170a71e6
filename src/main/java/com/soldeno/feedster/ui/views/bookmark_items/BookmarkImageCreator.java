/*
 * A bookmark card whose content column holds a full-width image above the shared title and name
 * row.
 */
package com.soldeno.feedster.ui.views.bookmark_items;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.soldeno.feedster.ui.views.CustomImageView;

public class BookmarkImageCreator extends BaseBookmarkCreator {

    /**
     * Has no initializer, because createFeedContent sets it during the superclass constructor and
     * an initializer would then overwrite that value.
     */
    private CustomImageView ivImage;

    public BookmarkImageCreator(Context context) {
        super(context);
    }

    public CustomImageView getIvImage() {
        return ivImage;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent();

        llFeedContent.addView(ivImage = createIvImage());
        llFeedContent.addView(tvTitle = createTvTitle());
        llFeedContent.addView(createRlName());

        return llFeedContent;
    }

    private CustomImageView createIvImage() {
        CustomImageView ivImage = new CustomImageView(context);
        // Full width and wrapped height, so the image's height follows its content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ivImage.setLayoutParams(layoutParams);
        return ivImage;
    }
}
