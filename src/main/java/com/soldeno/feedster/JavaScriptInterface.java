/*
 * Exposes onImageClick to a WebView page's JavaScript. A clicked image URL is wrapped in a single
 * AttachmentItem and opened through BaseFunctions as a one-item attachments list starting at index
 * 0, together with the feed item's social type.
 */
package com.soldeno.feedster;

import android.webkit.JavascriptInterface;

import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.functionional_logic.BaseFunctions;

import java.util.ArrayList;

public class JavaScriptInterface {
    private FeedItem feedItem;
    private BaseFunctions baseFunctions;

    public JavaScriptInterface(FeedItem feedItem, BaseFunctions baseFunctions) {
        this.feedItem = feedItem;
        this.baseFunctions = baseFunctions;
    }

    @JavascriptInterface
    public void onImageClick(String url) {
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.setImageUrl(url);
        ArrayList<AttachmentItem> attachmentItemList = new ArrayList<>();
        attachmentItemList.add(attachmentItem);
        baseFunctions.openAttachmentsActivity(null, attachmentItemList, 0, feedItem.getSocialType(), false);
    }
}
