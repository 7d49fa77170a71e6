/*
 * Reacts to broadcasts by checking the active network, pushing the result to a PublishSubject and
 * caching it in the static isLastStateConnected. IsLastStateConnected reads that cache and fills
 * it with a live check on first use, so callers get a state without waiting for a broadcast.
 */
package com.soldeno.feedster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.subjects.PublishSubject;

public class ConnectivityReceiver extends BroadcastReceiver {

    public PublishSubject<Boolean> connectivityListener;
    public static Boolean isLastStateConnected;

    public ConnectivityReceiver(PublishSubject<Boolean> connectivityListener) {
        this.connectivityListener = connectivityListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; state is always read fresh from ConnectivityManager.
        boolean isConnected = isConnected();
        if (connectivityListener != null) {
            // The cached state is updated only when a listener exists.
            isLastStateConnected = isConnected;
            connectivityListener.onNext(isLastStateConnected);
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) CustomApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, while a connection still being established
        // counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static Boolean IsLastStateConnected() {
        if (isLastStateConnected == null)
            isLastStateConnected = isConnected();
        return isLastStateConnected;
    }
}
