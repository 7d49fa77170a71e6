/*
 * Gives view models one shared CompositeDisposable for their Rx subscriptions and disposes it when
 * the view model is cleared.
 */
package com.soldeno.feedster.ui.screens;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseViewModel extends ViewModel {

    private CompositeDisposable mCompositeDisposable;

    public BaseViewModel() {
        baseInit();
    }

    /**
     * A disposed composite disposes anything added later, so it is replaced here to allow
     * subscribing again after reset.
     */
    public void baseInit() {
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed())
            mCompositeDisposable = new CompositeDisposable();
    }

    public void reset() {
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void onCleared() {
        reset();
        super.onCleared();
    }

    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }
}
