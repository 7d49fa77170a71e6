/*
 * Callbacks for adding, deleting, sorting and menu actions on social networks, each identified by
 * an integer type.
 */
package com.soldeno.feedster.socials;

import android.view.View;

public interface ISocialAction {
    void addSocial(int type);

    void deleteSocial(int type);

    void changesNotSaved();

    void sortingChanged(int applyTo);

    void socialAdded(int socialType);

    void socialNotAdded(int socialType);

    void moreClicked(int socialTypeId, View anchorView);
}
