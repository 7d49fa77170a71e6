/*
 * Maps an integer social-network type to that network's Android resources: string ids for name and
 * description, icon drawable ids in several sizes, loaded tiny drawables, and a brand color. Every
 * method is static and stateless, and each switches on the same type codes, so adding a network
 * means adding a case to every method. The id-returning methods leave loading to the caller, while
 * the two Drawable methods load through the given Context themselves.
 */
package com.soldeno.feedster.managers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ImageUtils;
import com.soldeno.feedster.utils.ThemeUtils;

// Social types: 0 YouTube, 1 Instagram, 2 Twitter, 3 Feedly, 4 Reddit, 5 VK, 6 Facebook
public class SocialResourcesManager {

    /**
     * Returns the string resource id of the network's display name; any type outside 0 to 6 falls
     * through the switch and returns 0, which Android never assigns as a valid resource id.
     */
    public static int getSocialTitleId(int type) {
        int res = 0;
        switch (type) {
            case 2: res = R.string.socials_twitter_name; break;
            case 3: res = R.string.socials_feedly_name; break;
            case 1: res = R.string.socials_instagram_name; break;
            case 4: res = R.string.socials_reddit_name; break;
            case 5: res = R.string.socials_vk_name; break;
            case 6: res = R.string.socials_facebook_name; break;
            case 0: res = R.string.socials_youtube_name; break;
        }
        return res;
    }

    /**
     * Same type-to-id lookup as the name method, but for the description string; an unknown type
     * also yields 0.
     */
    public static int getSocialDescriptionId(int type) {
        int res = 0;
        switch (type) {
            case 2: res = R.string.socials_twitter_descr; break;
            case 3: res = R.string.socials_feedly_descr; break;
            case 1: res = R.string.socials_instagram_descr; break;
            case 4: res = R.string.socials_reddit_descr; break;
            case 5: res = R.string.socials_vk_descr; break;
            case 6: res = R.string.socials_facebook_descr; break;
            case 0: res = R.string.socials_youtube_descr; break;
        }
        return res;
    }

    /**
     * Returns the drawable id of the network's full-size icon, or 0 for an unknown type.
     */
    public static int getSocialIconId(int type) {
        int res = 0;
        switch (type) {
            case 2: res = R.drawable.ic_twitter; break;
            case 3: res = R.drawable.ic_feedly; break;
            case 1: res = R.drawable.ic_instagram; break;
            case 4: res = R.drawable.ic_reddit; break;
            case 5: res = R.drawable.ic_vkontakte; break;
            case 6: res = R.drawable.ic_facebook; break;
            case 0: res = R.drawable.ic_youtube; break;
        }
        return res;
    }

    /**
     * Loads the tiny icon and tints it with the theme's feedSocialTinyColor attribute, so the icon
     * follows the active theme.
     */
    public static Drawable getSocialTinyIcon(int type, Context c) {
        int res = 0;
        switch (type) {
            case 2: res = R.drawable.ic_twitter_tiny; break;
            case 3: res = R.drawable.ic_feedly_tiny;break;
            case 1: res = R.drawable.ic_instagram_tiny; break;
            case 4: res = R.drawable.ic_reddit_tiny; break;
            case 5: res = R.drawable.ic_vk_tiny; break;
            case 6: res = R.drawable.ic_fb_tiny; break;
            case 0: res = R.drawable.ic_youtube_tiny; break;
        }
        // An unknown type leaves res at 0, and that value is passed to getDrawable unchanged.
        Drawable d = ContextCompat.getDrawable(c, res);
        int themeSocialColor = ThemeUtils.getColorFromTheme(c, R.attr.feedSocialTinyColor);
        // A theme color of 0 is taken to mean no tint, so the drawable is returned as loaded.
        if(themeSocialColor != 0) {
            d = ImageUtils.colorDrawable(d, themeSocialColor);
        }
        return d;
    }

    /**
     * Returns the drawable id of the small icon variant; unlike the tiny variants, it does not
     * load or tint anything.
     */
    public static int getSocialSmallIconId(int type) {
        int res = 0;
        switch (type) {
            case 2: res = R.drawable.ic_twitter_small; break;
            case 3: res = R.drawable.ic_feedly_small; break;
            case 1: res = R.drawable.ic_instagram_small; break;
            case 4: res = R.drawable.ic_reddit_small; break;
            case 5: res = R.drawable.ic_vk_small; break;
            case 6: res = R.drawable.ic_fb_small; break;
            case 0: res = R.drawable.ic_youtube_small; break;
        }
        return res;
    }

    /**
     * Loads the tiny bookmark icon for the type through the given Context.
     */
    public static Drawable getSocialTinyBookmarkIcon(int type, Context c) {
        int res = 0;
        switch (type) {
            case 2: res = R.drawable.ic_twitter_tiny_bookmark; break;
            case 3: res = R.drawable.ic_feedly_tiny_bookmark; break;
            case 1: res = R.drawable.ic_instagram_tiny_bookmark; break;
            case 4: res = R.drawable.ic_reddit_tiny_bookmark; break;
            case 5: res = R.drawable.ic_vk_tiny_bookmark; break;
            case 6: res = R.drawable.ic_fb_tiny_bookmark; break;
            case 0: res = R.drawable.ic_youtube_tiny_bookmark; break;
        }
        Drawable d = ContextCompat.getDrawable(c, res);
        // Because this is fixed at 0, the tint branch below does not run, and the drawable is
        // returned as loaded.
        int themeSocialColor = 0;
        if(themeSocialColor != 0) {
            d = ImageUtils.colorDrawable(d, themeSocialColor);
        }
        return d;
    }


    /**
     * Returns an opaque brand color for the type; types outside 0 to 6 keep the white default.
     */
    public static int getSocialColorForStatus(int type) {
        int color = Color.WHITE;
        switch (type) {
            // Example: type 2 gives alpha 255 with red 74, green 144, blue 225, which packs to
            // 0xFF4A90E1.
            case 2: color = Color.argb(255, 74, 144, 225); break;
            case 3: color = Color.argb(255, 110, 196, 88); break;
            case 1: color = Color.argb(255, 220, 60, 148); break;
            case 4: color = Color.argb(255, 234, 110, 71); break;
            case 5: color = Color.argb(255, 85, 136, 194); break;
            case 6: color = Color.argb(255, 90, 123, 191); break;
            case 0: color = Color.argb(255, 228, 71, 77); break;
        }
        return color;
    }


}
