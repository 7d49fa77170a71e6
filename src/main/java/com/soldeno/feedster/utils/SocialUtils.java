/*
 * Derives display data for people and social accounts: the first name and up to two uppercase
 * initials from a space-separated name, and an avatar background colour for each integer social
 * type. Types 0 to 6 each map to a fixed colour resource, and any other type falls back to the
 * accent colour of the context's theme through ThemeUtils.
 */
package com.soldeno.feedster.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.SocialItem;

import java.util.List;

public class SocialUtils {

    public static String getFirstName(String name){
        // A name of only spaces splits to an empty array and yields "", and a leading space makes
        // the first token "".
        String[] nameData = name.split(" ");
        return nameData.length > 0 ? nameData[0] : "";
    }

    public static String getNameInitials(String name){
        String initials = "";
        String[] nameData = name.split(" ");
        if (nameData.length > 0){
            // Empty tokens are skipped, so "ann lee" gives "AL", but " ann" gives "A" because the
            // first token is empty and only the second counts.
            if (nameData[0].length() > 0) {
                initials += nameData[0].charAt(0);
            }
            if (nameData.length > 1 && nameData[1].length() > 0){
                initials += nameData[1].charAt(0);
            }
        }
        return initials.toUpperCase();
    }

    public static int getSocialColor(int socialType, Context context){
        switch (socialType){
            case 0:
                return ContextCompat.getColor(context,R.color.youtube_avatar_background);
            case 1:
                return ContextCompat.getColor(context,R.color.instagram_avatar_background);
            case 2:
                return ContextCompat.getColor(context,R.color.twitter_avatar_background);
            case 3:
                return ContextCompat.getColor(context,R.color.feedly_avatar_background);
            case 4:
                return ContextCompat.getColor(context,R.color.reddit_avatar_background);
            case 5:
                return ContextCompat.getColor(context,R.color.vk_avatar_background);
            case 6:
                return ContextCompat.getColor(context,R.color.facebook_avatar_background);
        }

        // Unmatched types such as -1 or 7 resolve colorAccent from the given context's current
        // theme.
        return ThemeUtils.getColorFromTheme(context,R.attr.colorAccent);
    }

    public static int[] getAddedSocialColors(List<SocialItem> data, Context context){
        // colors[i] belongs to data.get(i); an empty list gives an empty array.
        int[] colors = new int[data.size()];
        for (int i = 0; i < data.size(); i++){
            colors[i] = getSocialColor(data.get(i).getType(), context);
        }
        return colors;
    }
}
