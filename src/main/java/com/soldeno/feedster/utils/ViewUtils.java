/*
 * Adjusts views in place and keeps no state: it sets a TextView's layout direction from
 * Utils.isArabicUi, sets text either directly or as precomputed text, tints toolbar icons with one
 * colour, and attaches LayoutTransitions to view groups.
 */
package com.soldeno.feedster.utils;

import android.animation.LayoutTransition;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.view.ViewCompat;

public class ViewUtils {

    public static void initLayoutDirection(TextView textView){
        // getLayoutDirection needs API 17, so older devices are left unchanged. The direction is
        // only written when it differs from the wanted one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            int layoutType = textView.getLayoutDirection();
            if (Utils.isArabicUi() && layoutType != View.LAYOUT_DIRECTION_RTL){
                ViewCompat.setLayoutDirection(textView, View.LAYOUT_DIRECTION_RTL);
            }
            else if (!Utils.isArabicUi() && layoutType != View.LAYOUT_DIRECTION_LTR){
                ViewCompat.setLayoutDirection(textView, View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    public static void setTextFuture(CharSequence text, AppCompatTextView textView){
         // For an Arabic UI the text is set directly. Otherwise text layout is computed as a
         // future built from the view's current text metrics, which AppCompatTextView waits on
         // when it next measures.
         if (Utils.isArabicUi()){
             textView.setText(text);
         }
         else{
             textView.setTextFuture(PrecomputedTextCompat.getTextFuture(text, textView.getTextMetricsParamsCompat(),null));
         }
    }

    /**
     * Covers the navigation icon, the overflow icon and every menu item icon. Icons that are
     * absent are skipped by colorDrawable.
     */
    public static void colorToolbarMenu(Toolbar toolbar, int accentColor){
        colorDrawable(toolbar.getNavigationIcon(), accentColor);
        colorDrawable(toolbar.getOverflowIcon(), accentColor);
        for (int i = 0; i < toolbar.getMenu().size(); i++){
            colorDrawable(toolbar.getMenu().getItem(i).getIcon(), accentColor);
        }
    }

    private static void colorDrawable(Drawable drawable, int accentColor){
        if (drawable != null){
            // SRC_ATOP keeps each icon's alpha shape and replaces its colours with accentColor.
            drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Enables one more LayoutTransition type, such as LayoutTransition.CHANGING, which is off by
     * default, on top of the default animations. On API levels below 16 the view group is left
     * untouched.
     */
    public static void enableTransition(ViewGroup viewGroup, int transitionType){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition transition = new LayoutTransition();
            transition.enableTransitionType(transitionType);
            viewGroup.setLayoutTransition(transition);
        }
    }

    /**
     * Uses only LayoutTransition's default animations.
     */
    public static void enableTransition(ViewGroup viewGroup){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition transition = new LayoutTransition();
            viewGroup.setLayoutTransition(transition);
        }
    }
}
