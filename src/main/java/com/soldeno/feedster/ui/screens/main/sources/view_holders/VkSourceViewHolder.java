/*
 * Binds a VK source row. After the base avatar binding it shows only the name, in a title view,
 * and sets the subscribe button state. Clicks on the button go to the listener with the current
 * layout position.
 */
package com.soldeno.feedster.ui.screens.main.sources.view_holders;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.sources_items.VkSourceCreator;
import com.soldeno.feedster.utils.ViewUtils;

public class VkSourceViewHolder extends SourceBaseViewHolder {

    private VkSourceCreator vkCreator;

    public VkSourceViewHolder(VkSourceCreator vkCreator,
                              OnItemClickListener.Default sourceItemAlertsClickListener) {
        super(vkCreator);
        this.vkCreator = vkCreator;

        this.vkCreator.getSubscribeButton().setOnClickListener(v ->
                sourceItemAlertsClickListener.onItemClick(getLayoutPosition(), v));
    }

    @Override
    public void bindHolder(SourceItem sourceItem, RequestManager requestManager) {
        super.bindHolder(sourceItem, requestManager);

        // This row has a single title view and no screen name; the name is set through
        // ViewUtils.setTextFuture instead of directly.
        ViewUtils.setTextFuture(sourceItem.getUserItem().getName(), vkCreator.getTitleView());
        vkCreator.getSubscribeButton().initIsSubscribed(sourceItem.getSubscribeItem().isSubscribed());
    }
}
