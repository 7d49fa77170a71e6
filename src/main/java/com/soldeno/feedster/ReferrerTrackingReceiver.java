/*
 * Reads the "referrer" string extra of a received broadcast and, when it is non-empty, logs it as
 * a REFERRALS_TRACKING analytics event.
 */
package com.soldeno.feedster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldeno.feedster.utils.AnalyticUtils;
import com.soldeno.feedster.utils.Utils;

public class ReferrerTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if(Utils.isNonEmpty(referrer)) {
            // Values longer than 100 characters are cut to their first 100.
            if(referrer.length() > 100) {
                referrer = referrer.substring(0, 100);
            }
            AnalyticUtils.event(Constants.Event.REFERRALS_TRACKING.name(), referrer);
        }
    }
}
