/*
 * Callback for a tap on one attachment in a feed item.
 */
package com.soldeno.feedster.views.attachments_layout;

import android.view.View;

public interface IAttachmentsView {
    void onAttachmentItemClick(View view, int feedItemPosition, int photoItemPosition, boolean isMap);
}
