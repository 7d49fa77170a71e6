/*
 * Binds an Instagram source row. After the base avatar binding it shows the name and a screen name
 * with a separator in front, and sets the subscribe button state. Button clicks go to the listener
 * with the row's layout position, read when the click happens.
 */
package com.soldeno.feedster.ui.screens.main.sources.view_holders;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.sources_items.InstagramSourceCreator;

public class InstagramSourceViewHolder extends SourceBaseViewHolder {

    private InstagramSourceCreator instagramCreator;

    public InstagramSourceViewHolder(InstagramSourceCreator instagramCreator,
                                     OnItemClickListener.Default sourceItemAlertsClickListener) {
        super(instagramCreator);
        this.instagramCreator = instagramCreator;

        this.instagramCreator.getSubscribeButton().setOnClickListener(v ->
                sourceItemAlertsClickListener.onItemClick(getLayoutPosition(), v));
    }

    @Override
    public void bindHolder(SourceItem sourceItem, RequestManager requestManager) {
        super.bindHolder(sourceItem, requestManager);

        instagramCreator.getHeaderView().setName(sourceItem.getUserItem().getName());

        // The separator is always prepended; a screen name "abc" is shown as " ⋅ abc", and an
        // empty one leaves just " ⋅ ".
        String screenName = " ⋅ " + sourceItem.getUserItem().getScreenName();
        instagramCreator.getHeaderView().setScreenName(screenName);

        instagramCreator.getSubscribeButton().initIsSubscribed(sourceItem.getSubscribeItem().isSubscribed());
    }
}
