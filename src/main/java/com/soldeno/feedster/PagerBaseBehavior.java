/*
 * A CoordinatorLayout behavior that depends on any Snackbar layout. Each time the snackbar moves,
 * it publishes how far its translationY changed since the previous call, along with the new value
 * and the height, through an optional BehaviorSubject. It never moves the child itself and always
 * returns false.
 */
package com.soldeno.feedster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.soldeno.feedster.data.model.ViewTranslationInfo;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.subjects.BehaviorSubject;

public class PagerBaseBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * The previous translationY. It is null until the first change, which then uses the snackbar's
     * height as the starting value.
     */
    private Float snackbarTranslationY = null;
    private BehaviorSubject<ViewTranslationInfo> snackbarTranslationYSubject;

    public PagerBaseBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        if (snackbarTranslationY == null) {
            snackbarTranslationY = (float) dependency.getHeight();
        }

        float dif = dependency.getTranslationY() - snackbarTranslationY;
        // When moving down and stopping one pixel short of the snackbar's height, one is added.
        // For example, with height 100, previous 90 and current 99, the result is 10 instead of 9.
        if (dif > 0 && dependency.getHeight() - dependency.getTranslationY() == 1) {
            ++dif;
        }
        snackbarTranslationY = dependency.getTranslationY();
        // With no subject set, only the stored translation is updated.
        if (snackbarTranslationYSubject != null) {
            snackbarTranslationYSubject.onNext(new ViewTranslationInfo(dif, snackbarTranslationY, dependency.getHeight()));
        }
        return false;
    }

    public void setSnackbarTranslationYSubject(BehaviorSubject<ViewTranslationInfo> snackbarTranslationYSubject) {
        this.snackbarTranslationYSubject = snackbarTranslationYSubject;
    }

    public BehaviorSubject<ViewTranslationInfo> getSnackbarTranslationYSubject() {
        return this.snackbarTranslationYSubject;
    }
}
