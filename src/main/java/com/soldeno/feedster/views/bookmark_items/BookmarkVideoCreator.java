/*
 * Bookmark card for video posts: a centered play-image view at its own size, then the shared
 * expandable title, then the name and bookmark icon row. The play view is kept in a field for the
 * holder to fill through getPlayImageView.
 */
package com.soldeno.feedster.views.bookmark_items;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldeno.feedster.views.PlayImageView;

public class BookmarkVideoCreator extends BaseBookmarkCreator {
    /**
     * No initializer, so the value set while the superclass constructor runs createFeedContent is
     * not reset afterwards.
     */
    private PlayImageView playImageView;

    public BookmarkVideoCreator(Context context) {
        super(context);
    }

    public PlayImageView getPlayImageView() {
        return playImageView;
    }

    /**
     * Runs inside the superclass constructor and adds children top to bottom; tvTitle is assigned
     * here for the base class getter.
     */
    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent();

        playImageView = createPlayImageView();
        llFeedContent.addView(playImageView);

        tvTitle = createTvTitle();
        llFeedContent.addView(tvTitle);

        RelativeLayout rlName = createRlName();
        llFeedContent.addView(rlName);

        return llFeedContent;
    }

    private PlayImageView createPlayImageView() {
        PlayImageView playImageView = new PlayImageView(context, true);
        LinearLayout.LayoutParams playImageViewParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        playImageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        playImageView.setLayoutParams(playImageViewParams);

        return playImageView;
    }
}
