package com.soldeno.feedster.utils;

import android.util.Log;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.soldeno.feedster.PermissionException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;

public class RxUtils {

    /**
     * A null or already disposed disposable is left as it is.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * For one social's stream inside a load that merges several: its error is logged and the
     * stream ends empty, so the other socials still deliver. The errors that NewsFeedViewModel
     * asks the user to resolve (YouTube authorization, the accounts and location permissions) are
     * passed on.
     */
    public static <T> ObservableTransformer<T, T> errorHandling(int socialType) {
        return upstream -> upstream.onErrorResumeNext((Throwable throwable) -> {
            Log.e("Social " + socialType + " error", "" + throwable);
            if (throwable instanceof UserRecoverableAuthIOException
                    || throwable instanceof UserRecoverableAuthException
                    || throwable instanceof IllegalArgumentException
                    || throwable instanceof PermissionException) {
                return Observable.error(throwable);
            }
            return Observable.empty();
        });
    }
}
