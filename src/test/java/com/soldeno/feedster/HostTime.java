package com.soldeno.feedster;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the host's time pass while the app's own threads work: under Robolectric the main looper
 * runs only when a test lets it.
 */
public final class HostTime {

    private HostTime() {
    }

    /** Frame by frame, for ten seconds at most, until the app has done what is awaited. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int frame = 0; frame < 500 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
    }

    /** The app's call on a worker thread, as its Rx chains run it, while the main looper delivers Volley's answers. */
    public static <T> T await(Observable<T> call) throws Exception {
        Future<T> result = Executors.newSingleThreadExecutor().submit(() -> call.blockingFirst());
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        return result.get();
    }
}
