/*
 * Callback handed to the attachments grid that reports taps on an attachment inside a feed item.
 */
package com.soldeno.feedster.ui.views.attachments_layout;

import android.view.View;

public interface IAttachmentsView {
    void onAttachmentItemClick(View view, int feedPosition, int attachmentPosition, boolean needShare);
}
