/*
 * Passes the data URI string of each received intent to Utils.share with the receiving context.
 * getDataString gives null when the intent carries no data.
 */
package com.soldeno.feedster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.soldeno.feedster.utils.Utils;

public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {
        Utils.share(context, intent.getDataString());
    }
}
