/*
 * Pairs a social type code with a user record and a subscription record, and exposes the type
 * through ISocial.
 */
package com.soldeno.feedster.data.model;

import com.soldeno.feedster.interfaces.ISocial;

public class SourceItem implements ISocial {


    private int socialType;
    /**
     * Returned by getUserItem; both this and subscribeItem stay null until their setters run.
     */
    private UserItem subscriberItem;
    private SubscribeItem subscribeItem;

    public SourceItem(int socialType) {
        this.socialType = socialType;
    }

    @Override
    public int getSocialType() {
        return socialType;
    }

    public UserItem getUserItem() {
        return subscriberItem;
    }

    public SubscribeItem getSubscribeItem() {
        return subscribeItem;
    }

    public void setUserItem(UserItem subscriberItem) {
        this.subscriberItem = subscriberItem;
    }

    public void setSubscribeItem(SubscribeItem subscribeItem) {
        this.subscribeItem = subscribeItem;
    }
}
