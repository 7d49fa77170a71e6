/*
 * Abstract base activity that reports connectivity and messages on screen. Between onStart and
 * onStop it registers a ConnectivityReceiver for connectivity broadcasts and gives it this
 * activity as its listener, and onNetworkConnectionChanged passes each change to showNoInternet.
 * It also implements the BaseFunctions calls for animating the status bar colour and for showing a
 * message as a toast or snackbar, depending on API level.
 */
package com.soldeno.feedster.models;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.functionional_logic.BaseFunctions;

public abstract class CustomActivity extends AppCompatActivity
        implements ConnectivityReceiver.ConnectivityListener, BaseFunctions {
    /**
     * The most recently shown no-connection snackbar; it is null until the first disconnection,
     * and only this instance is dismissed when the connection returns.
     */
    private Snackbar snackbarNoInternet;
    private ConnectivityReceiver connectivityReceiver;

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver is created on each start and kept in the field, because onStop must
        // unregister the same instance.
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
    }

    @Override
    @TargetApi(21)
    public void setStatusBarColor(int color, boolean isAnimate) {
        // Window.getStatusBarColor exists only from API 21; older versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        int currentColor = getWindow().getStatusBarColor();
        // Equal colours skip the animation. With isAnimate false the duration is 0, so the target
        // colour is applied on the first frame instead of being blended over 500 ms.
        if (currentColor != color) {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, color);
            colorAnimation.setDuration(isAnimate ? 500L : 0L);
            colorAnimation.addUpdateListener(
                    animator -> getWindow().setStatusBarColor((Integer)animator.getAnimatedValue()));
            colorAnimation.start();
        }
    }

    @Override
    public void showNoInternet(boolean isConnected) {
        if (!isConnected) {
            // LENGTH_INDEFINITE keeps the snackbar on the content root until it is dismissed here;
            // each offline call creates a new one and overwrites the field.
            snackbarNoInternet = Snackbar.make(findViewById(android.R.id.content),
                    R.string.no_internet_title, Snackbar.LENGTH_INDEFINITE);
            snackbarNoInternet.show();
        } else if (snackbarNoInternet != null) {
            snackbarNoInternet.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        // KitKat and older show a Toast; newer versions show a long snackbar on the content root.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showNoInternet(isConnected);
    }
}
