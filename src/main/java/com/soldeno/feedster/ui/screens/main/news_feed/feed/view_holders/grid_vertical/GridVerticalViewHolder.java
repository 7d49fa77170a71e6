/*
 * Base for the grid feed cells, filling the title and source-name text views held by a
 * GridVerticalCreator. Binding uses the item's parsed title, or its parent post's title when that
 * is empty. The title is sized from the user's text-size preference, and the title view is hidden
 * when no text remains. The name gets a small social-type icon on the left, or on the right for an
 * Arabic UI. Subclasses call this bind before filling their media, while the ad subclass skips it
 * and calls setTitle and setName directly.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.grid_vertical;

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
import com.soldeno.feedster.ui.views.feed_items.GridVerticalCreator;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

public abstract class GridVerticalViewHolder extends FeedBaseViewHolder {
    /**
     * Added to the preferred text size: a preference of 14 gives a 15 sp title.
     */
    public static final int BASE_TITLE_SIZE = 1;
    private GridVerticalCreator creator;

    public GridVerticalViewHolder(GridVerticalCreator creator, OnItemClickListener.Default onItemClickListener, boolean isAd) {
        super(creator, onItemClickListener, isAd);
        this.creator = creator;
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean isVisible, RequestManager requestManager, AdsListener adsListener) {
        String title = FeedHelper.parseTitle(item);
        // Falls back to the parent post's title. If that is empty too, setTitle hides the view.
        setTitle(title.isEmpty() ? FeedHelper.parseTitle(item.getParentPostItem()) : title);
        setName(FeedHelper.getName(item, true));
        // In an Arabic UI the icon is set in the right slot, otherwise in the left one.
        if (Utils.isArabicUi()) {
            getTvName().setCompoundDrawablesWithIntrinsicBounds(null, null, SocialResources.getSocialTinyBookmarkIcon(item.getSocialType(), itemView.getContext()), null);
        } else {
            getTvName().setCompoundDrawablesWithIntrinsicBounds(SocialResources.getSocialTinyBookmarkIcon(item.getSocialType(), itemView.getContext()), null, null, null);
        }
    }

    protected void setTitle(String title) {
        if (!title.isEmpty()) {
            int uiScale = PreferenceManager.getInstance().getTextSize() + BASE_TITLE_SIZE;
            // Compares the current pixel size with uiScale converted by getFloatFromDp, and calls
            // setTextSize only when they differ.
            if (getTvTitle().getTextSize() != ResourceUtils.getFloatFromDp(uiScale)) {
                getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, uiScale);
            }
            ViewUtils.setTextFuture(title, getTvTitle());
            if (getTvTitle().getVisibility() == View.GONE) {
                getTvTitle().setVisibility(View.VISIBLE);
            }
        } else if (getTvTitle().getVisibility() == View.VISIBLE) {
            getTvTitle().setVisibility(View.GONE);
        }
    }

    protected void setName(String socialName) {
        ViewUtils.setTextFuture(socialName, getTvName());
    }

    public AppCompatTextView getTvTitle() {
        return creator.getTvTitle();
    }

    public AppCompatTextView getTvName() {
        return creator.getTvName();
    }

    public GridVerticalCreator getCreator() {
        return creator;
    }
}
