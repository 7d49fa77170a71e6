package com.soldeno.feedster.data;

import com.soldeno.feedster.data.model.FeedItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The mixing of several networks' items on a feed page, as NewsFeedRepository asks for it. */
public class FeedHandlerTest {

    /** Three networks of uneven counts: one runs out before the others, and the page still ends. */
    @Test(timeout = 5000)
    public void mixingUnevenNetworksKeepsEveryItem() {
        List<FeedItem> page = new ArrayList<>();
        int[] socialTypes = {2, 0, 1, 0, 0, 1};
        for (int i = 0; i < socialTypes.length; i++) {
            FeedItem feedItem = new FeedItem(socialTypes[i]);
            feedItem.setId(String.valueOf(i));
            page.add(feedItem);
        }

        assertEquals(6, new FeedHandler().handleFeed(false, page, true, 3, false).size());
    }
}
