/*
 * Reports a change to the chosen social networks: the type codes added, the type codes deleted,
 * and whether sorting changed. There are no setters, but the lists are kept as passed in, so later
 * changes to them by the caller show through the getters.
 */
package com.soldeno.feedster.data.model;

import java.util.List;

public class SocialChangingInfo {
    private List<Integer> addedSocials;
    private List<Integer> deletedSocials;
    private boolean isSortingChanged;

    public SocialChangingInfo(List<Integer> addedSocials,
                              List<Integer> deletedSocials,
                              boolean isSortingChanged) {
        this.addedSocials = addedSocials;
        this.deletedSocials = deletedSocials;
        this.isSortingChanged = isSortingChanged;
    }

    public List<Integer> getAddedSocials() {
        return addedSocials;
    }

    public List<Integer> getDeletedSocials() {
        return deletedSocials;
    }

    public boolean isSortingChanged() {
        return isSortingChanged;
    }
}
