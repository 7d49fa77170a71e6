/*
 * Binds a YouTube source row. After the base avatar binding it shows the name in a title view and
 * sets the subscribe button state. Clicks on the button are forwarded to the listener with the
 * layout position read at click time.
 */
package com.soldeno.feedster.ui.screens.main.sources.view_holders;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.sources_items.YoutubeSourceCreator;
import com.soldeno.feedster.utils.ViewUtils;

public class YoutubeSourceViewHolder extends SourceBaseViewHolder {

    private YoutubeSourceCreator youtubeCreator;

    public YoutubeSourceViewHolder(YoutubeSourceCreator youtubeCreator,
                                   OnItemClickListener.Default sourceItemAlertsClickListener) {
        super(youtubeCreator);
        this.youtubeCreator = youtubeCreator;

        this.youtubeCreator.getSubscribeButton().setOnClickListener(v ->
                sourceItemAlertsClickListener.onItemClick(getLayoutPosition(), v));
    }

    @Override
    public void bindHolder(SourceItem sourceItem, RequestManager requestManager) {
        super.bindHolder(sourceItem, requestManager);

        // Like the VK row, it uses a single title view filled through ViewUtils.setTextFuture, and
        // no screen name is shown.
        ViewUtils.setTextFuture(sourceItem.getUserItem().getName(), youtubeCreator.getTitleView());
        youtubeCreator.getSubscribeButton().initIsSubscribed(sourceItem.getSubscribeItem().isSubscribed());
    }
}
