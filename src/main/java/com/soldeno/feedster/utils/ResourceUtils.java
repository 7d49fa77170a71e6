/*
 * Looks up strings and dimensions from resources, mostly through the application context. It also
 * converts dp to pixels using the current display density.
 */
package com.soldeno.feedster.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;

import com.soldeno.feedster.CustomApplication;

public class ResourceUtils {

	/**
	 * Resolves the resource ID by name at runtime; an unknown name gives ID 0, and getString then
	 * throws Resources.NotFoundException.
	 */
	public static String getString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	/**
	 * Returns whole pixels rounded from the dimension, whereas getFloat keeps the fraction.
	 */
	public static int getPx(@DimenRes int dimenId) {
		return CustomApplication.applicationContext.getResources().getDimensionPixelSize(dimenId);
	}

	public static float getFloat(@DimenRes int dimenId) {
		return CustomApplication.applicationContext.getResources().getDimension(dimenId);
	}

	/**
	 * The cast truncates, e.g. 1.5 dp at density 3 is 4.5 px and returns 4; getFloatFromDp keeps
	 * 4.5.
	 */
	public static int getPxFromDp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp,
				CustomApplication.applicationContext.getResources().getDisplayMetrics());
	}

	public static float getFloatFromDp(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp,
				CustomApplication.applicationContext.getResources().getDisplayMetrics());
	}

	public static String getString(@StringRes int stringResId) {
		return CustomApplication.applicationContext.getString(stringResId);
	}
}
