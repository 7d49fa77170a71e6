/*
 * Binds a Twitter source row. After the base avatar binding it sets the name, the screen name and
 * the subscribe button state. The button's clicks are forwarded to the listener with the row's
 * layout position, read at click time so it matches the current item.
 */
package com.soldeno.feedster.ui.screens.main.sources.view_holders;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.sources_items.TwitterSourceCreator;

public class TwitterSourceViewHolder extends SourceBaseViewHolder {

    private TwitterSourceCreator twitterCreator;

    public TwitterSourceViewHolder(TwitterSourceCreator twitterCreator,
                                   OnItemClickListener.Default sourceItemAlertsClickListener) {
        super(twitterCreator);
        this.twitterCreator = twitterCreator;

        this.twitterCreator.getSubscribeButton().setOnClickListener(v ->
                sourceItemAlertsClickListener.onItemClick(getLayoutPosition(), v));
    }

    @Override
    public void bindHolder(SourceItem sourceItem, RequestManager requestManager) {
        super.bindHolder(sourceItem, requestManager);

        twitterCreator.getHeaderView().setName(sourceItem.getUserItem().getName());
        // The screen name is passed through unchanged, with no separator and no empty check,
        // unlike the Feedly, Instagram and Reddit rows.
        twitterCreator.getHeaderView().setScreenName(sourceItem.getUserItem().getScreenName());
        twitterCreator.getSubscribeButton().initIsSubscribed(sourceItem.getSubscribeItem().isSubscribed());
    }
}
