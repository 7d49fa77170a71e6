/*
 * A bookmark card whose content column holds a play-overlay image, centred above the shared title
 * and name row.
 */
package com.soldeno.feedster.ui.views.bookmark_items;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.soldeno.feedster.ui.views.PlayImageView;

public class BookmarkVideoCreator extends BaseBookmarkCreator {

    /**
     * Has no initializer, because createFeedContent sets it during the superclass constructor and
     * an initializer would then clear that value.
     */
    private PlayImageView playImageView;

    public BookmarkVideoCreator(Context context) {
        super(context);
    }

    public PlayImageView getPlayImageView() {
        return playImageView;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent();

        llFeedContent.addView(playImageView = createPlayImageView());
        llFeedContent.addView(tvTitle = createTvTitle());
        llFeedContent.addView(createRlName());

        return llFeedContent;
    }

    private PlayImageView createPlayImageView() {
        PlayImageView ivImage = new PlayImageView(context, true);
        // Unlike the image card, the width wraps its content, so CENTER_HORIZONTAL actually
        // centres the view in the column.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ivImage.setLayoutParams(layoutParams);
        return ivImage;
    }
}
