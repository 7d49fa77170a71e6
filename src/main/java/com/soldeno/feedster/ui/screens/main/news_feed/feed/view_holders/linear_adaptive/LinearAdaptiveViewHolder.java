/*
 * Base for linear adaptive feed cells, filling the title and source-name views from a
 * LinearAdaptiveCreator. Binding uses the item's parsed title or, when that is empty, its parent
 * post's title. It hands that title to an ExpandableTextView along with a size from the user's
 * text-size preference, and an empty result hides the title view. The name goes in through
 * ViewUtils.setTextFuture, with a social-type icon on the left, or on the right for an Arabic UI.
 * Subclasses bind their media after calling this, while the ad subclass calls setTitle and setName
 * directly.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.feed.view_holders.linear_adaptive;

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
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.feed_items.LinearAdaptiveCreator;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

public abstract class LinearAdaptiveViewHolder extends FeedBaseViewHolder {
    /**
     * Added to the preferred text size, so a preference of 16 gives 17.
     */
    public static final int BASE_TITLE_SIZE = 1;
    private LinearAdaptiveCreator creator;

    public LinearAdaptiveViewHolder(LinearAdaptiveCreator creator, OnItemClickListener.Default onItemClickListener, boolean isAd) {
        super(creator, onItemClickListener, isAd);
        this.creator = creator;
    }

    @Override
    public void bindHolder(int position, FeedItem item, boolean isVisible, RequestManager requestManager, AdsListener adsListener) {
        String title = FeedHelper.parseTitle(item);
        setTitle(title.isEmpty() ? FeedHelper.parseTitle(item.getParentPostItem()) : title);
        setName(FeedHelper.getName(item, true));
        // For an Arabic UI the icon goes in the right slot, otherwise in the left one.
        if (Utils.isArabicUi()) {
            getTvName().setCompoundDrawablesWithIntrinsicBounds(null, null, SocialResources.getSocialTinyBookmarkIcon(item.getSocialType(), itemView.getContext()), null);
        } else {
            getTvName().setCompoundDrawablesWithIntrinsicBounds(SocialResources.getSocialTinyBookmarkIcon(item.getSocialType(), itemView.getContext()), null, null, null);
        }
    }

    protected void setTitle(String title) {
        if (!title.isEmpty()) {
            int uiScale = PreferenceManager.getInstance().getTextSize() + BASE_TITLE_SIZE;
            // The size goes to ExpandableTextView together with the text, rather than through
            // setTextSize as in the grid cell.
            getTvTitle().setText(title, uiScale, true, false);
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

    public ExpandableTextView getTvTitle() {
        return getCreator().getTvTitle();
    }

    public AppCompatTextView getTvName() {
        return getCreator().getTvName();
    }

    protected LinearAdaptiveCreator getCreator() {
        return creator;
    }
}
