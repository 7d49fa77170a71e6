/*
 * Binds a Feedly source row: the base class draws the avatar, then this class sets the name, the
 * screen name and the subscribe button state. The subscribe button's clicks are forwarded to the
 * listener with the row's position.
 */
package com.soldeno.feedster.ui.screens.main.sources.view_holders;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.sources_items.FeedlySourceCreator;
import com.soldeno.feedster.utils.Utils;

public class FeedlySourceViewHolder extends SourceBaseViewHolder {

    private FeedlySourceCreator feedlyCreator;

    public FeedlySourceViewHolder(FeedlySourceCreator feedlyCreator,
                                  OnItemClickListener.Default sourceItemAlertsClickListener) {
        super(feedlyCreator);
        this.feedlyCreator = feedlyCreator;

        // Wired once per holder; getLayoutPosition is read at click time, so the position stays
        // right after the holder is rebound to another item.
        this.feedlyCreator.getSubscribeButton().setOnClickListener(v ->
                sourceItemAlertsClickListener.onItemClick(getLayoutPosition(), v));
    }

    @Override
    public void bindHolder(SourceItem sourceItem, RequestManager requestManager) {
        super.bindHolder(sourceItem, requestManager);

        feedlyCreator.getHeaderView().setName(sourceItem.getUserItem().getName());

        // Set from the source for a non-empty screen name. Otherwise it is cleared on this bind.
        if (Utils.isNonEmpty(sourceItem.getUserItem().getScreenName()))
            feedlyCreator.getHeaderView().setScreenName(sourceItem.getUserItem().getScreenName());
        else
            feedlyCreator.getHeaderView().setScreenName("");

        // Set on every bind so a reused holder does not keep the previous item's subscribe state.
        feedlyCreator.getSubscribeButton().initIsSubscribed(sourceItem.getSubscribeItem().isSubscribed());
    }
}
