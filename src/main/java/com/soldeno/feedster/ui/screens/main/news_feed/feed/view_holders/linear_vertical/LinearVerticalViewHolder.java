/*
 * Shared base for vertical feed rows, used by the image, video and ad holders. It holds the
 * LinearVerticalCreator that owns the views and fills the title, name and network icon. The title
 * falls back to the parent post's title when the item's own parses empty. Title text size is the
 * base offset plus the user's preference, applied only when it differs from the current size. The
 * network icon sits right of the name under Arabic UI and left of it otherwise.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_vertical;

import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.interfaces.AdsListener;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.FeedBaseViewHolder;
import com.soldeno.feedster.ui.views.feed_items.LinearVerticalCreator;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

/*
 * Using for image and video
 */

public abstract class LinearVerticalViewHolder extends FeedBaseViewHolder {

    /**
     * A larger offset than the horizontal rows use: a preference of 14 gives a 17sp title here,
     * against 15sp there.
     */
    public static final int BASE_TITLE_SIZE = 3;

    /**
     * Owns the views; the title, name and subclass view getters all delegate here.
     */
    private LinearVerticalCreator creator;

    public LinearVerticalViewHolder(LinearVerticalCreator creator, OnItemClickListener.Default onItemClickListener, boolean isAd) {
        super(creator, onItemClickListener, isAd);
        this.creator = creator;
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean clearMedia, RequestManager glide, AdsListener adListener) {
        // parseTitle must not return null, because isEmpty is called on its result.
        String title = FeedHelper.parseTitle(item);

        setTitle(title.isEmpty() ? FeedHelper.parseTitle(item.getParentPostItem()) : title);
        setName(FeedHelper.getName(item, true));

        // The drawable slots are left, top, right, bottom, so only the icon's side changes between
        // the branches.
        if (Utils.isArabicUi())
            getTvName().setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    SocialResources.getSocialTinyBookmarkIcon(item.getSocialType(), itemView.getContext()),
                    null);
        else
            getTvName().setCompoundDrawablesWithIntrinsicBounds(
                    SocialResources.getSocialTinyBookmarkIcon(item.getSocialType(), itemView.getContext()),
                    null,
                    null,
                    null);
    }

    /**
     * An empty string hides the title view, and null fails
     * on isEmpty.
     */
    protected void setTitle(String title) {
        if (!title.isEmpty()) {
            int textSize = BASE_TITLE_SIZE + PreferenceManager.getInstance().getTextSize();
            // Compares the current pixel size with getFloatFromDp of the target and calls
            // setTextSize only on a mismatch.
            if (getTvTitle().getTextSize() != ResourceUtils.getFloatFromDp(textSize)) {
                getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            ViewUtils.setTextFuture(title, getTvTitle());
            // Visibility is toggled only when it changes.
            if (getTvTitle().getVisibility() == View.GONE) getTvTitle().setVisibility(View.VISIBLE);
        } else {
            if (getTvTitle().getVisibility() == View.VISIBLE) getTvTitle().setVisibility(View.GONE);
        }
    }

    protected void setName(String name) {
        ViewUtils.setTextFuture(name, getTvName());
    }

    public AppCompatTextView getTvTitle() {
        return creator.getTvTitle();
    }

    public AppCompatTextView getTvName() {
        return creator.getTvName();
    }

    /**
     * Subclasses reach their own image, playable or ad views through this getter.
     */
    public LinearVerticalCreator getCreator() {
        return creator;
    }
}
