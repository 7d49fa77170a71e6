/*
 * Static counterparts of AdsListener's defaults: getAds returns null and refreshAds does nothing.
 */
package com.soldeno.feedster;

import java.util.ArrayList;

public abstract class AdsListener$$CC {
    public static ArrayList getAds(AdsListener _this) {
        return null;
    }

    public static void refreshAds(AdsListener _this) {
    }
}
