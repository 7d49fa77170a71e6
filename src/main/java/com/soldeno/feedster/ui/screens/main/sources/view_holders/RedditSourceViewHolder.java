/*
 * Binds a Reddit source row. After the base avatar binding it shows the name with an "r/" prefix
 * and the screen name after a separator, then sets the subscribe button state. Button clicks go to
 * the listener with the row's layout position.
 */
package com.soldeno.feedster.ui.screens.main.sources.view_holders;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.ui.views.sources_items.RedditSourceCreator;

public class RedditSourceViewHolder extends SourceBaseViewHolder {

    private RedditSourceCreator redditCreator;

    public RedditSourceViewHolder(RedditSourceCreator redditCreator,
                                  OnItemClickListener.Default sourceItemAlertsClickListener) {
        super(redditCreator);
        this.redditCreator = redditCreator;

        this.redditCreator.getSubscribeButton().setOnClickListener(v ->
                sourceItemAlertsClickListener.onItemClick(getLayoutPosition(), v));
    }

    @Override
    public void bindHolder(SourceItem sourceItem, RequestManager requestManager) {
        super.bindHolder(sourceItem, requestManager);

        // A name "android" is shown as "r/android".
        String name = "r/" + sourceItem.getUserItem().getName();
        redditCreator.getHeaderView().setName(name);

        // A screen name "abc" is shown as " ⋅ abc".
        String screenName = " ⋅ " + sourceItem.getUserItem().getScreenName();
        redditCreator.getHeaderView().setScreenName(screenName);

        redditCreator.getSubscribeButton().initIsSubscribed(sourceItem.getSubscribeItem().isSubscribed());
    }
}
