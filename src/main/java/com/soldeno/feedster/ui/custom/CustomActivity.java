/*
 * Base activity that installs the crash handler and hands an internet subject to a connectivity
 * receiver, which is registered only while the activity is started. It also gives screens
 * full-width snackbars, messages and status bar colour changes. The internet and snackbar
 * translation subjects exist from onCreate to onDestroy, so subscriptions must be made within that
 * window. Subclasses push snackbar translation values through getSnackbarTranslationYSubject, and
 * each subscriber receives the latest one at once.
 */
package com.soldeno.feedster.ui.custom;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soldeno.feedster.ApplicationCrashHandler;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.soldeno.feedster.functionional_logic.BaseFunctions;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public abstract class CustomActivity extends AppCompatActivity implements BaseFunctions {

    private Snackbar snackbarMessage;
    private PublishSubject<Boolean> internetListeners;
    private BehaviorSubject<ViewTranslationInfo> snackbarTranslationYSubject;
    private ConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate, so the handler is in place ahead of any other creation work
        // here.
        ApplicationCrashHandler.installHandler(this);
        super.onCreate(savedInstanceState);

        // The PublishSubject delivers only connectivity values emitted after a listener
        // subscribes; the BehaviorSubject replays its latest translation to each new subscriber.
        internetListeners = PublishSubject.create();
        snackbarTranslationYSubject = BehaviorSubject.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is made on every start but fed the same subject, so listeners stay
        // subscribed across stop and start cycles.
        connectivityReceiver = new ConnectivityReceiver(internetListeners);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();

        // This must pair with the registration in onStart, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // From here on both subscribe methods would dereference null, so they must not be called
        // after destroy.
        internetListeners = null;

        snackbarTranslationYSubject = null;
    }

    /**
     * Both overloads store the newest snackbar for getSnackbarMessage and stretch it to full width
     * before returning it unshown; the caller must call show().
     */
    public Snackbar makeSnackbarMessage(int rootViewId, int textId, int duration) {
        snackbarMessage = Snackbar.make(findViewById(rootViewId), textId, duration);
        resizeSnackbar(snackbarMessage);

        return snackbarMessage;
    }

    public Snackbar makeSnackbarMessage(int rootViewId, String text, int duration) {
        snackbarMessage = Snackbar.make(findViewById(rootViewId), text, duration);
        resizeSnackbar(snackbarMessage);

        return snackbarMessage;
    }

    /**
     * Only the width changes, to MATCH_PARENT; the params are set back so the view applies them.
     */
    private void resizeSnackbar(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        snackbarView.setLayoutParams(params);
    }

    public Snackbar getSnackbarMessage() {
        return snackbarMessage;
    }

    @Override
    @TargetApi(21)
    public void setStatusBarColor(final int color, final boolean animate) {
        // Window.getStatusBarColor exists only from API 21. TargetApi silences lint, so older
        // versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        final int fromColor = getWindow().getStatusBarColor();
        // When the colour already matches, no animator is created.
        if (fromColor != color) {
            // ArgbEvaluator blends each colour channel separately, so a change from red to blue
            // passes through shades of purple.
            final ValueAnimator statusBarColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, color);
            // With animate false the duration is zero, so the same listener jumps straight to the
            // target colour.
            statusBarColorAnimation.setDuration(animate ? 500L : 0L);
            statusBarColorAnimation.addUpdateListener(
                    animation -> getWindow().setStatusBarColor((Integer) animation.getAnimatedValue()));
            statusBarColorAnimation.start();
        }
    }

    @Override
    public Disposable subscribeOnSnackbarTranslationChanges(Consumer<ViewTranslationInfo> whenViewInfoChanged) {
        // If a translation has already been pushed, the subscriber receives it immediately.
        return snackbarTranslationYSubject.subscribe(whenViewInfoChanged);
    }

    protected BehaviorSubject<ViewTranslationInfo> getSnackbarTranslationYSubject() {
        return snackbarTranslationYSubject;
    }

    @Override
    public void showMessage(String errMsg) {
        // API 19 and below get a long Toast; newer versions show a long snackbar over the content
        // root.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_LONG).show();
        }
        else makeSnackbarMessage(android.R.id.content, errMsg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public Disposable subscribeOnInternetChanges(Consumer<Boolean> connectListener) {
        // Subscribers see only changes that arrive after this call; disposing the returned
        // Disposable ends the subscription.
        return internetListeners.subscribe(connectListener);
    }
}
