/*
 * Callbacks keyed by a list position for adding, deleting and re-sorting socials, reporting add
 * results and flagging unsaved changes.
 */
package com.soldeno.feedster.ui.screens.socials;

public interface ISocialAction {
    void addSocial(final int socialPosition);
    void deleteSocial(final int socialPosition);
    void sortingChanged(final int position);

    void changesNotSaved();

    void socialAdded(int socialPosition);
    void socialNotAdded(int socialPosition);
}
