/*
 * Maps an int social type to its display resources: drawable and string resource ids, a status
 * color, and two loaded Drawables. Each lookup is its own switch over the same numbering, so
 * adding a type means adding a case to every method. A value with no case gives resource id 0, or
 * white for the color. Only the two Drawable methods need a Context, because they load the
 * resource; the id getters return raw ids for callers to resolve. Nothing here checks the range at
 * run time.
 */
package com.soldeno.feedster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.soldeno.feedster.utils.ImageUtils;
import com.soldeno.feedster.utils.ThemeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SocialResources {

    /**
     * Marks an int that holds a social type, 0 to 6 in the order above.
     */
    @IntDef({0, 1, 2, 3, 4, 5, 6})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Social {
    }

    /**
     * Loads the tiny icon for the type and recolors it with the theme's feedSocialTinyColor
     * attribute.
     */
    public static Drawable getSocialTinyIcon(int socialType, Context context) {
        // Stays 0 when socialType has no case, and that 0, which is never a valid resource id, is
        // passed as is to ContextCompat.getDrawable, so callers must pass a type from 0 to 6.
        int drawable = 0;

        switch (socialType) {
            case 0:
                drawable = R.drawable.ic_youtube_tiny;
                break;
            case 1:
                drawable = R.drawable.ic_instagram_tiny;
                break;
            case 2:
                drawable = R.drawable.ic_twitter_tiny;
                break;
            case 3:
                drawable = R.drawable.ic_feedly_tiny;
                break;
            case 4:
                drawable = R.drawable.ic_reddit_tiny;
                break;
            case 5:
                drawable = R.drawable.ic_vk_tiny;
                break;
            case 6:
                drawable = R.drawable.ic_fb_tiny;
                break;
        }

        Drawable tintDrawable = ContextCompat.getDrawable(context, drawable);

        int tint = ThemeUtils.getColorFromTheme(context, R.attr.feedSocialTinyColor);
        // A theme result of 0 skips the tint and leaves the drawable's own colors, so a theme
        // color that is exactly 0 (fully transparent black) can't be applied here.
        if (tint != 0) {
            tintDrawable = ImageUtils.colorDrawable(tintDrawable, tint);
        }

        return tintDrawable;
    }

    /**
     * Loads the same id as getSocialTinyBookmarkResourceId, with no theme tint, unlike
     * getSocialTinyIcon.
     */
    public static Drawable getSocialTinyBookmarkIcon(int socialType, Context context) {
        int drawable = getSocialTinyBookmarkResourceId(socialType);
        Log.e("vvvv", "" + socialType);
        return ContextCompat.getDrawable(context, drawable);
    }

    /**
     * Each type gets an opaque color; for example, type 0 gives argb(255, 228, 71, 77), which is
     * 0xFFE4474D as a packed int.
     */
    public static int getSocialColorForStatus(int socialType) {

        switch (socialType) {
            case 0:
                return Color.argb(255, 228, 71, 77);
            case 1:
                return Color.argb(255, 220, 60, 148);
            case 2:
                return Color.argb(255, 74, 144, 225);
            case 3:
                return Color.argb(255, 110, 196, 88);
            case 4:
                return Color.argb(255, 234, 110, 71);
            case 5:
                return Color.argb(255, 85, 136, 194);
            case 6:
                return Color.argb(255, 90, 123, 191);
            // Values outside 0 to 6 fall back to opaque white rather than 0, so every result is an
            // opaque color.
            default:
                return Color.WHITE;
        }
    }

    /**
     * Returns the string resource id of the type's description, or 0 for a value with no case, so
     * the result should be checked before it is passed to getString.
     */
    public static int getSocialDescriptionId(int socialType) {

        int descrRes = 0;

        switch (socialType) {
            case 0:
                descrRes = R.string.socials_youtube_descr;
                break;
            case 1:
                descrRes = R.string.socials_instagram_descr;
                break;
            case 2:
                descrRes = R.string.socials_twitter_descr;
                break;
            case 3:
                descrRes = R.string.socials_feedly_descr;
                break;
            case 4:
                descrRes = R.string.socials_reddit_descr;
                break;
            case 5:
                descrRes = R.string.socials_vk_descr;
                break;
            case 6:
                descrRes = R.string.socials_facebook_descr;
                break;
        }

        return descrRes;
    }

    /**
     * Full-size icon id per type, 0 when the value has no case; the small and tiny variants come
     * from getSocialSmallIconId and getSocialTinyIcon.
     */
    public static int getSocialIconId(int socialType) {

        int iconRes = 0;

        switch (socialType) {
            case 0:
                iconRes = R.drawable.ic_youtube;
                break;
            case 1:
                iconRes = R.drawable.ic_instagram;
                break;
            case 2:
                iconRes = R.drawable.ic_twitter;
                break;
            case 3:
                iconRes = R.drawable.ic_feedly;
                break;
            case 4:
                iconRes = R.drawable.ic_reddit;
                break;
            case 5:
                iconRes = R.drawable.ic_vkontakte;
                break;
            case 6:
                iconRes = R.drawable.ic_facebook;
                break;
        }

        return iconRes;
    }

    /**
     * Small icon id per type. getSocialSmallSubscriptionsIconId shares these ids except for types
     * 1 and 3, which have their own subscription drawables.
     */
    public static int getSocialSmallIconId(int socialType) {

        int iconRes = 0;

        switch (socialType) {
            case 0:
                iconRes = R.drawable.ic_youtube_small;
                break;
            case 1:
                iconRes = R.drawable.ic_instagram_small;
                break;
            case 2:
                iconRes = R.drawable.ic_twitter_small;
                break;
            case 3:
                iconRes = R.drawable.ic_feedly_small;
                break;
            case 4:
                iconRes = R.drawable.ic_reddit_small;
                break;
            case 5:
                iconRes = R.drawable.ic_vk_small;
                break;
            case 6:
                iconRes = R.drawable.ic_fb_small;
                break;
        }

        return iconRes;
    }

    /**
     * Small icon id for subscription lists. Its switch stops at case 5, so type 6 returns 0, like
     * any out-of-range value.
     */
    public static int getSocialSmallSubscriptionsIconId(int socialType) {

        int iconRes = 0;

        switch (socialType) {
            case 0:
                iconRes = R.drawable.ic_youtube_small;
                break;
            case 1:
                iconRes = R.drawable.ic_instagram_small_subscription;
                break;
            case 2:
                iconRes = R.drawable.ic_twitter_small;
                break;
            case 3:
                iconRes = R.drawable.ic_feedly_small_subscription;
                break;
            case 4:
                iconRes = R.drawable.ic_reddit_small;
                break;
            case 5:
                iconRes = R.drawable.ic_vk_small;
                break;
        }

        return iconRes;
    }

    /**
     * Bookmark variant of the tiny icon id. A value with no case returns 0, which
     * getSocialTinyBookmarkIcon passes on to ContextCompat.getDrawable as is.
     */
    public static int getSocialTinyBookmarkResourceId(int socialType) {
        int iconRes = 0;

        switch (socialType) {
            case 0:
                iconRes = R.drawable.ic_youtube_tiny_bookmark;
                break;
            case 1:
                iconRes = R.drawable.ic_instagram_tiny_bookmark;
                break;
            case 2:
                iconRes = R.drawable.ic_twitter_tiny_bookmark;
                break;
            case 3:
                iconRes = R.drawable.ic_feedly_tiny_bookmark;
                break;
            case 4:
                iconRes = R.drawable.ic_reddit_tiny_bookmark;
                break;
            case 5:
                iconRes = R.drawable.ic_vk_tiny_bookmark;
                break;
            case 6:
                iconRes = R.drawable.ic_fb_tiny_bookmark;
                break;
        }

        return iconRes;
    }

    /**
     * Returns the string resource id of the type's display name, or 0 when the value has no case.
     */
    public static int getSocialTitleId(int socialType) {

        int titleRes = 0;

        switch (socialType) {
            case 0:
                titleRes = R.string.socials_youtube_name;
                break;
            case 1:
                titleRes = R.string.socials_instagram_name;
                break;
            case 2:
                titleRes = R.string.socials_twitter_name;
                break;
            case 3:
                titleRes = R.string.socials_feedly_name;
                break;
            case 4:
                titleRes = R.string.socials_reddit_name;
                break;
            case 5:
                titleRes = R.string.socials_vk_name;
                break;
            case 6:
                titleRes = R.string.socials_facebook_name;
                break;
        }

        return titleRes;
    }

    /**
     * Returns the drawable id of the background for a subscribed type. Cases cover 0 to 5 only, so
     * type 6 gets 0.
     */
    public static int getSubscribedBackground(int socialType) {

        int res = 0;

        switch (socialType) {
            case 0:
                res = R.drawable.subscribe_background_youtube;
                break;
            case 1:
                res = R.drawable.subscribe_background_instagram;
                break;
            case 2:
                res = R.drawable.subscribe_background_twitter;
                break;
            case 3:
                res = R.drawable.subscribe_background_feedly;
                break;
            case 4:
                res = R.drawable.subscribe_background_reddit;
                break;
            case 5:
                res = R.drawable.subscribe_background_vk;
                break;
        }

        return res;
    }
}
