/*
 * Tests Utils helpers under Robolectric, which supplies Android's Html and span classes: the HTML
 * round trip of styled text, building a query URL, and splitting a cookie string.
 */
package com.soldeno.feedster.utils;

import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Text stored with toHtml and read back through removeSpannedTag, as DataConverter does, must
     * not gain line breaks on each save and load, and keeps its styles.
     */
    @Test
    public void htmlSavedAndLoadedTwiceKeepsTextAndStyles() {
        Spanned original = Utils.fromHtml("first<br><br><b>second</b>");

        Spanned loaded = Utils.fromHtml(Utils.removeSpannedTag(Utils.toHtml(original)));
        loaded = Utils.fromHtml(Utils.removeSpannedTag(Utils.toHtml(loaded)));

        assertEquals("first\n\nsecond", loaded.toString());
        // The single StyleSpan is the bold of "second"; the two br tags become the two newlines
        // checked above.
        assertEquals(1, loaded.getSpans(0, loaded.length(), StyleSpan.class).length);
    }

    @Test
    public void urlFromParamsEncodesTheQuery() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("query_hash", "a1");
        params.put("variables", "{\"id\":\"1 2&3\"}");

        // Braces, quotes, colon, space and ampersand become %7B, %22, %3A, %20 and %26, so the
        // space is %20 and not +.
        assertEquals("https://www.instagram.com/graphql/query/?query_hash=a1"
                        + "&variables=%7B%22id%22%3A%221%202%263%22%7D",
                Utils.getUrlFromParams("https://www.instagram.com/graphql/query/", params));
        // With null params the base URL comes back unchanged, without a question mark.
        assertEquals("https://i.instagram.com/api/v1/media/1/info/",
                Utils.getUrlFromParams("https://i.instagram.com/api/v1/media/1/info/", null));
    }

    @Test
    public void cookieStringIsSplitIntoNamesAndValues() {
        // Pairs split on ";" with or without a following space, and only at the first "=" of each,
        // so csrftoken keeps "x=y" and values stay percent-encoded.
        Map<String, String> cookies = Utils.parseCookieString("sessionid=abc%3D; csrftoken=x=y;ds_user_id=7");

        assertEquals("abc%3D", cookies.get("sessionid"));
        assertEquals("x=y", cookies.get("csrftoken"));
        assertEquals("7", cookies.get("ds_user_id"));
    }
}
