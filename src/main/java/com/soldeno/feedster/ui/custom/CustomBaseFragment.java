/*
 * Fragment base that turns snackbar translation events into a vertical offset, treating the first
 * event after creation differently.
 */
package com.soldeno.feedster.ui.custom;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.soldeno.feedster.data.model.ViewTranslationInfo;

public abstract class CustomBaseFragment extends Fragment {

    private boolean isInitSnackbarTranslation;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isInitSnackbarTranslation = true;
    }

    /**
     * On the first call after onCreate, a translationY of 0 yields minus the height, so a height
     * of 48 gives -48. Otherwise, and on every later call, the event's dy is used. The flag clears
     * after the first call either way.
     */
    protected float getSnackbarOffset(ViewTranslationInfo translationInfo) {
        //Without this conditions, at rapid swiping fragments screen with snackBar can flashes.
        final float dy = isInitSnackbarTranslation && translationInfo.getTranslationY() == 0f
                ? -translationInfo.getHeight() - translationInfo.getTranslationY() : translationInfo.getDy();
        isInitSnackbarTranslation = false;

        return dy;
    }
}
