/*
 * Ends a stream at the first item the predicate accepts, or once maxCount items have been tested;
 * the item that ends it is still emitted.
 */
package com.soldeno.feedster;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Predicate;

public class TakeTransformer<T> implements ObservableTransformer<T, T> {

    private Predicate<T> predicate;
    private long maxCount;
    /**
     * Belongs to the transformer, not to each subscription, so reusing one instance continues the
     * count.
     */
    private long currentAttempt;

    public TakeTransformer(Predicate<T> predicate, long maxCount) {
        this.predicate = predicate;
        this.maxCount = maxCount;
        this.currentAttempt = 0;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> observable) {
        // With maxCount 2 and a predicate that never matches, items one and two are tested and the
        // third ends the stream, so three items pass.
        return observable.takeUntil(o -> {
            boolean shouldEnd = currentAttempt >= maxCount;

            if (!shouldEnd) {
                currentAttempt++;
                shouldEnd = predicate.test(o);
            }

            return shouldEnd;
        });
    }
}
