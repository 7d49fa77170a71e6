/*
 * Shared base for horizontal feed rows. It keeps the LinearHorizontalCreator that owns the row's
 * views and exposes its title and name views to subclasses. Binding fills the title, falling back
 * to the parent post's title when the item's own is empty, then the name and a small network icon
 * beside the name. The icon goes on the right under Arabic UI and on the left otherwise. The image
 * subclass calls bindHolder first and then adds media, while the ad subclass skips it and calls
 * setTitle and setName directly.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_horizontal;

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
import com.soldeno.feedster.ui.views.feed_items.LinearHorizontalCreator;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

public abstract class LinearHorizontalViewHolder extends FeedBaseViewHolder {

    /**
     * Offset added to the user's text size preference to get the title size in sp. For example, a
     * preference of 14 gives 15sp.
     */
    public static final int BASE_TITLE_SIZE = 1;

    /**
     * Owns the row's views; every view getter here and in the subclasses goes through it.
     */
    private LinearHorizontalCreator creator;

    public LinearHorizontalViewHolder(LinearHorizontalCreator creator, OnItemClickListener.Default onItemClickListener, boolean isAd) {
        super(creator, onItemClickListener, isAd);
        this.creator = creator;
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean clearMedia, RequestManager glide, AdsListener adsListener) {
        String title = FeedHelper.parseTitle(item);

        // The parent post is consulted only when the item's own parsed title is empty.
        setTitle(title.isEmpty() ? FeedHelper.parseTitle(item.getParentPostItem()) : title);
        setName(FeedHelper.getName(item, true));

        // The drawable slots are in the order left, top, right, bottom, so only the placement of
        // the icon changes between the two branches.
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
     * An empty string hides the title, and null
     * throws on isEmpty.
     */
    protected void setTitle(String title) {
        if (!title.isEmpty()) {
            // Example: a preference of 14 makes textSize 15, which is applied in sp.
            int textSize = BASE_TITLE_SIZE + PreferenceManager.getInstance().getTextSize();
            // The current pixel size is compared with getFloatFromDp of the same number, and
            // setTextSize is skipped when they already match.
            if (getTvTitle().getTextSize() != ResourceUtils.getFloatFromDp(textSize)) {
                getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            // Both title and name are set through setTextFuture.
            ViewUtils.setTextFuture(title, getTvTitle());
            if (getTvTitle().getVisibility() == View.GONE) {
                getTvTitle().setVisibility(View.VISIBLE);
            }
        } else {
            if (getTvTitle().getVisibility() == View.VISIBLE) {
                getTvTitle().setVisibility(View.GONE);
            }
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
     * Subclasses reach their own views, such as the image or ad views, through this getter.
     */
    public LinearHorizontalCreator getCreator() {
        return creator;
    }
}
