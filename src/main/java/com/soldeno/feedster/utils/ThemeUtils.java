/*
 * Applies the theme id stored in PreferenceManager to an activity as one of eighteen styles, and
 * reads colour, boolean and resource-id values of attributes from a context's current theme.
 * initTheme must run before the activity inflates its views, since setTheme affects only views
 * inflated after it. Its return value is the id actually applied, so callers can tell when an
 * unknown stored id was replaced by the base theme. The three getters share one pattern: resolve
 * the attribute into a fresh TypedValue and read a single field from it.
 */
package com.soldeno.feedster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;

public class ThemeUtils {

    /**
     * These ids are compared with the value saved in preferences, so changing a number makes saved
     * choices open a different style. The ids are not in numeric order; orange and dark blue use
     * 4/16 and 5/17.
     */
    public static final int THEME_ORANGE = 4;
    public static final int THEME_ORANGE_DARK = 16;
    public static final int THEME_DARKBLUE = 5;
    public static final int THEME_DARKBLUE_DARK = 17;
    public static final int THEME_BASE = 0;
    public static final int THEME_DARK = 1;
    public static final int THEME_PURPLE = 2;
    public static final int THEME_PURPLE_DARK = 3;
    public static final int THEME_LIGHTGREEN = 6;
    public static final int THEME_LIGHTGREEN_DARK = 7;
    public static final int THEME_YELLOW = 8;
    public static final int THEME_YELLOW_DARK = 9;
    public static final int THEME_RED = 10;
    public static final int THEME_RED_DARK = 11;
    public static final int THEME_GREEN_LIGHT = 12;
    public static final int THEME_GREEN_LIGHT_DARK = 13;
    public static final int THEME_PURPLE_LIGHT = 14;
    public static final int THEME_PURPLE_LIGHT_DARK = 15;

    public static int initTheme(Activity activity){
        int currentTheme = PreferenceManager.getInstance().getCurrentTheme();
        // For the base id 0, setTheme is skipped and the activity keeps the theme it already has.
        if (currentTheme != THEME_BASE) {
            int style;
            switch (currentTheme) {
                case THEME_DARK:
                    style = R.style.ThemeApp_Base_Dark;
                    currentTheme = THEME_DARK;
                    break;
                case THEME_PURPLE:
                    style = R.style.ThemeApp_Purple;
                    currentTheme = THEME_PURPLE;
                    break;
                case THEME_PURPLE_DARK:
                    style = R.style.ThemeApp_Purple_Dark;
                    currentTheme = THEME_PURPLE_DARK;
                    break;
                case THEME_ORANGE:
                    style = R.style.ThemeApp_Orange;
                    currentTheme = THEME_ORANGE;
                    break;
                case THEME_DARKBLUE:
                    style = R.style.ThemeApp_DarkBlue;
                    currentTheme = THEME_DARKBLUE;
                    break;
                case THEME_LIGHTGREEN:
                    style = R.style.ThemeApp_LightGreen;
                    currentTheme = THEME_LIGHTGREEN;
                   break;
                case THEME_LIGHTGREEN_DARK:
                    style = R.style.ThemeApp_LightGreen_Dark;
                    currentTheme = THEME_LIGHTGREEN_DARK;
                    break;
                case THEME_YELLOW:
                    style = R.style.ThemeApp_Yellow;
                    currentTheme = THEME_YELLOW;
                    break;
                case THEME_YELLOW_DARK:
                    style = R.style.ThemeApp_Yellow_Dark;
                    currentTheme = THEME_YELLOW_DARK;
                    break;
                case THEME_RED:
                    style = R.style.ThemeApp_Red;
                    currentTheme = THEME_RED;
                    break;
                case THEME_RED_DARK:
                    style = R.style.ThemeApp_Red_Dark;
                    currentTheme = THEME_RED_DARK;
                    break;
                case THEME_GREEN_LIGHT:
                    style = R.style.ThemeApp_Green_Light;
                    currentTheme = THEME_GREEN_LIGHT;
                    break;
                case THEME_GREEN_LIGHT_DARK:
                    style = R.style.ThemeApp_Green_Light_Dark;
                    currentTheme = THEME_GREEN_LIGHT_DARK;
                    break;
                case THEME_PURPLE_LIGHT:
                    style = R.style.ThemeApp_Purple_Light;
                    currentTheme = THEME_PURPLE_LIGHT;
                    break;
                case THEME_PURPLE_LIGHT_DARK:
                    style = R.style.ThemeApp_Purple_Light_Dark;
                    currentTheme = THEME_PURPLE_LIGHT_DARK;
                    break;
                case THEME_ORANGE_DARK:
                    style = R.style.ThemeApp_Orange_Dark;
                    currentTheme = THEME_ORANGE_DARK;
                    break;
                case THEME_DARKBLUE_DARK:
                    style = R.style.ThemeApp_DarkBlue_Dark;
                    currentTheme = THEME_DARKBLUE_DARK;
                    break;
                // Each case above reassigns the same id, so only this branch changes it. A stored
                // id outside 0 to 17, such as 42, applies ThemeApp_Base and returns 0.
                default:
                    style = R.style.ThemeApp_Base;
                    currentTheme = THEME_BASE;
                    break;
            }
            activity.setTheme(style);
        }
        // Returns the stored id for known themes, or 0 for the base theme or an unknown id.
        return currentTheme;
    }

    /**
     * Returns the attribute's raw data, which for a colour attribute is the packed ARGB int.
     */
    public static int getColorFromTheme(Context context, int res){
        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = context.getTheme();
        // With resolveRefs true, references are followed to the final value. The boolean result is
        // ignored, so a missing attribute leaves data at 0, which as a colour is transparent
        // black.
        currentTheme.resolveAttribute(res, typedValue, true);
        return typedValue.data;
    }

    public static boolean getBooleanFromTheme(Context context, int res){
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(res, typedValue, true);
        // Any non-zero data counts as true; a missing attribute reads as false.
        return typedValue.data != 0;
    }

    public static int getResourceFromTheme(Context context, int res){
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(res, typedValue, true);
        // Returns the id of the resource the attribute resolved to; a missing attribute gives 0.
        return typedValue.resourceId;
    }

}
