/*
 * Loads native ads through the Appodeal SDK and appends them to a list the caller supplies.
 * initAppodeal stores that list, then on an io-scheduler thread configures and initializes the SDK
 * and registers nativeCallbacks. updateAds later asks the SDK to cache more ads. When the SDK
 * reports a load, onNativeLoaded wraps at most one ad in a NativeAdItem and adds it to the stored
 * list, so initAppodeal must run before any load callback fires.
 */
package com.soldeno.feedster;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.soldeno.feedster.data.model.NativeAdItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AdsManager {

    /**
     * The very list passed to initAppodeal is stored, so ads appended here are visible to whoever
     * owns that list.
     */
    private List<NativeAdItem> ads;
    private NativeCallbacks nativeCallbacks = new NativeCallbacks() {
        @Override
        public void onNativeLoaded() {
            // Each load notification runs this on an io thread and asks for one ad; if the
            // returned list is empty nothing is emitted and the stream just completes.
            Observable.create((ObservableEmitter<NativeAdItem> emitter) -> {
                List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
                if (nativeAds.size() > 0)
                    emitter.onNext(new NativeAdItem(nativeAds.get(0), null));
                emitter.onComplete();})
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<NativeAdItem>() {

                    @Override
                    public void onNext(NativeAdItem nativeAds) {
                        // Runs on the io scheduler thread rather than the main thread, because no
                        // observeOn is applied.
                        ads.add(nativeAds);
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
        }

        @Override
        public void onNativeFailedToLoad() {}

        @Override
        public void onNativeShown(NativeAd ad) {}

        @Override
        public void onNativeShowFailed(NativeAd ad) {}

        @Override
        public void onNativeClicked(NativeAd ad) {}

        @Override
        public void onNativeExpired() {}
    };

    /**
     * The list is stored immediately, but the SDK setup inside the Completable runs only once a
     * caller subscribes.
     */
    public Completable initAppodeal(List<NativeAdItem> ads, Activity activity) {
        this.ads = ads;
        return Completable.fromAction(() -> {
            Appodeal.disableNetwork(activity, "flurry");
            String appodealKey = activity.getString(R.string.appodeal_key);
            Appodeal.disableLocationPermissionCheck();
            Appodeal.initialize(activity, appodealKey, 512);
            // The same value 512 is passed to initialize, setAutoCache and cache; with
            // auto-caching off, new ads load only when updateAds calls cache.
            Appodeal.setAutoCache(512, false);
            Appodeal.setNativeAdType(Native.NativeAdType.NoVideo);
            Appodeal.setNativeCallbacks(nativeCallbacks);
        }).subscribeOn(Schedulers.io());
    }

    public void updateAds(Activity activity) {
        Appodeal.cache(activity, 512);
    }
}
