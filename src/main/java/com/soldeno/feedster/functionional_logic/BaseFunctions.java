/*
 * Declares the callbacks a screen can ask of its host: status bar colouring, theme changes,
 * navigation between screens, opening media and list screens, messages, and subscriptions to
 * connectivity, settings, snackbar and social-account changes. Every method has a default body, so
 * an implementer overrides only what it supports. The defaults do nothing, or return false or
 * null, except backFragment, which returns true. It extends FeedFunctions, which adds feedUpdated
 * with the same no-op default.
 */
package com.soldeno.feedster.functionional_logic;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.SocialChangingInfo;
import com.soldeno.feedster.data.model.ViewTranslationInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface BaseFunctions extends FeedFunctions{

    default void initThemeChangingReceiver() {}

    /**
     * Each subscribe method hands the caller a Disposable to dispose of, but the default returns
     * null, so the caller must check it first.
     */
    default Disposable subscribeOnInternetChanges(Consumer<Boolean> onNext) {
        return null;
    }

    default boolean isCurrentLightStatusBar() {
        return false;
    }

    default void setStatusBarColor(int color, boolean isLight) {}

    default void openYoutubeActivity(View view, AttachmentItem attachmentItem, boolean isEdit) {}

    /**
     * The default ignores every argument; the position, selected account index and isTwitter flag
     * only matter to an overriding implementation.
     */
    default void openAttachmentsActivity(View view, ArrayList<AttachmentItem> list,
                                         int position, int selectedAccountpos, boolean isTwitter) {
    }

    default void resetStatusBarColor(boolean colorStatusBarBackground, boolean forceNoDarkShadow) {}
    default void resetStatusBarColorOnLight() {}
    default boolean isColorStatusBarBackground() {return false;}
    default void themeChanged() {}
    /**
     * The default reports true.
     */
    default boolean backFragment() {return true;}
    default Disposable subscribeOnSettingsChanges(Consumer<Map<Integer, Boolean>> onNext) {
        return null;
    }

    default Disposable subscribeOnSnackbarTranslationChanges(Consumer<ViewTranslationInfo> onNext) {
        return null;
    }

    default Disposable subscribeOnSocialsChangingResult(Consumer<SocialChangingInfo> onNext) {
        return null;
    }

    default void settingsChanged(Map<Integer, Boolean> changedPreferences) {}
    /**
     * Gets both social id lists plus a flag for when every account was removed; the default
     * discards them.
     */
    default void socialsChangedResult(List<Integer> setAllSocials, List<Integer> setCurrentSocials, boolean allAccountsRemoved) {}
    default void showMessage(String message) {}
    default void openCommentsList(boolean openPortrait, FeedItem feedItem, int lastVisiblePos) {}
    default void openLikesList(boolean openPortrait, String likesObjectId, String likesUserId, int postStateType) {}
    default void onBackFromComments() {}
    default Fragment getCurrentFragment() {return null;}
    default void openDetailedFeedFragment(boolean openPortrait, FeedItem feedItem) {}
    default void openFeedFragment(boolean openPortrait) {}
    default void openSettingsFragment(boolean openPortrait) {}
    default void openSocialsFragment(boolean openPortrait, boolean isFirstOpen) {}
    default void showNoInternet(boolean noInternetVisible) {}
    default boolean isLightStatusBar() {return false;}
    default void setSupportActionBar(final Toolbar toolbar) {}
    default boolean isColorDarkShadow() {return false;}
    default void setStatusBarDark() {}
    default void setDarkColorForViewPager(){}
    default void setBackBtnVisible(boolean isDateScreen) {}
}
