/*
 * Builds share and title text from a FeedItem by falling back through its title, message, short
 * message and link fields in fixed orders. It also decides whether a post opens in the web. The
 * methods only read the item. Sharing passes the built text plus the web link to Utils.share.
 */
package com.soldeno.feedster.helpers;

import android.app.Activity;
import android.text.Spanned;

import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.utils.Utils;

public class FeedHelper {
    private final int DETAILED_FEEDLY_MINIMUM_MESSAGE_LENGTH = 500;

    public FeedHelper() {}

    public void shareFeed(Activity activity, FeedItem item) {

        String feedText = getFeedText(item);

        // A space is added only when there is text, so an empty text shares just the link.
        Utils.share(activity,
                feedText + (feedText.isEmpty() ? "" : " ") + item.getWebLink());
    }

    private String getFeedText(FeedItem item) {
        String feedText;
        // A non-empty title is used alone; otherwise the message or short message gets " - " and
        // the link name appended, e.g. "Hi" and "News" give "Hi - News".
        if (!item.getTitle().isEmpty()) {
            feedText = item.getTitle();
        } else {
            if (!item.getMessage().isEmpty()) {
                feedText = item.getMessage();
            } else if (item.getShortMessage() != null) {
                feedText = item.getShortMessage().toString();
            } else {
                feedText = "";
            }

            if (!item.getLinkItem().getName().isEmpty()) {
                feedText += (!feedText.isEmpty() ? " - " : "") + item.getLinkItem().getName();
            }
        }

        return feedText;
    }

    public boolean isOpenInWeb(FeedItem item) {
        Spanned shortMessage = item.getShortMessage();

        // True only for social type 3 whose short message is absent or under 500 characters.
        return item.getSocialType() == 3 && (shortMessage == null || shortMessage.length() == 0 || shortMessage.length() < DETAILED_FEEDLY_MINIMUM_MESSAGE_LENGTH);
    }


    /**
     * Order is title, message, short message, link name, link description; a non-null short
     * message wins even when empty.
     */
    public static String parseTitle(FeedItem item) {
        String titleString = item.getTitle();
        if (titleString.isEmpty()) {
            titleString = item.getMessage();
            if (titleString.isEmpty()) {
                if (item.getShortMessage() != null) {
                    titleString = item.getShortMessage().toString();
                } else {
                    titleString = item.getLinkItem().getName();
                    if (titleString.isEmpty()) {
                        titleString = item.getLinkItem().getDescription();
                    }
                }
            }
        }

        return titleString;
    }

    public static String getName(FeedItem item, boolean dotSeparated) {
        String userName;
        userName = (item.getSocialType() == 4 ? "r/" : "") +
                item.getUserItem().getName();

        if (dotSeparated)
            userName = " ⋅ " + userName;

        return userName;
    }

    /**
     * Falls back to the parent post when the item yields no text, so that parent must be non-null
     * then.
     */
    public static String parseTitleForNotification(FeedItem item) {
        String title = parseTitleForNotificationFrom(item);
        if(title.isEmpty())
            title = parseTitleForNotificationFrom(item.getParentPostItem());

        return title;
    }

    /**
     * Unlike parseTitle, the link name is tried before the message here.
     */
    private static String parseTitleForNotificationFrom(FeedItem item) {
        String title = item.getTitle();
        if(title.isEmpty()) {
            title = item.getLinkItem().getName();
            if(title.isEmpty()) {
                title = item.getMessage();
                if(title.isEmpty() && item.getShortMessage() != null)
                    title = item.getShortMessage().toString();
                else if(title.isEmpty() && !item.getLinkItem().getDescription().isEmpty())
                    title = item.getLinkItem().getDescription();
            }
        }

        return title;
    }
}
