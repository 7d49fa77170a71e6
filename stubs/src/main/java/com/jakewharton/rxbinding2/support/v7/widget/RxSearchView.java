package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.appcompat.widget.SearchView;

import io.reactivex.Observable;

/**
 * Stand-in for RxBinding 2's RxSearchView (com.jakewharton.rxbinding2.support.v7.widget), taking
 * the androidx SearchView that the app uses instead of the support one.
 */
public class RxSearchView {

    /**
     * Emits the current query on subscribe, then the query at each text change. Takes over the
     * view's OnQueryTextListener until disposed. Subscribe on the main thread.
     */
    public static Observable<CharSequence> queryTextChanges(SearchView view) {
        return Observable.create(emitter -> {
            emitter.onNext(view.getQuery());
            view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    emitter.onNext(newText);
                    return true;
                }
            });
            emitter.setCancellable(() -> view.setOnQueryTextListener(null));
        });
    }
}
