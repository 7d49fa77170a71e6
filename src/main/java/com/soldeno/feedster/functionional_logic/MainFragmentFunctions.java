/*
 * Contract a main fragment fulfils for its host: settings and socials click listeners, toolbar
 * elevation, the current page, and registering colour and feed callbacks. Hidden-state listeners
 * return Disposables the caller owns. Only getSettingsView has a default, which returns null.
 */
package com.soldeno.feedster.functionional_logic;

import android.content.Intent;
import android.view.View;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public interface MainFragmentFunctions {

    View.OnClickListener getSettingsClick();
    View.OnClickListener getSocialsClick();

    void initToolbarElevation(View fragmentView);

    int getCurrentPage();
    void setColorStatusListener(ColorStatusFunctions factoryMethodListener, int position);
    void setFeedFunctions(FeedFunctions feedFunctions);
    Disposable setOnFragmentHiddenListener(Consumer<Boolean> onNext);
    Disposable setOnChildFragmentHiddenListener(Consumer<Boolean> onNext);
    void youtubeUserAuth(Intent intent);
    boolean isCurrentFragment();
    default View getSettingsView() {return null;}
    BaseFunctions getBaseFunctions();
}
