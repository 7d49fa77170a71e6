/*
 * Reads screen dimensions and orientation. Status bar height and the default display metrics are
 * cached in static fields on first use, so later calls return those values even after rotation.
 * Only getDisplayMetricsForCurrentOrient measures afresh. The square and portrait helpers derive
 * new metrics from the cached ones.
 */
package com.soldeno.feedster.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.soldeno.feedster.CustomApplication;

public class DisplayUtils {

	/**
	 * Zero means not yet read; if the system dimension is missing it stays 0 and the lookup
	 * repeats on each call.
	 */
	private static int statusBarHeight;
	/**
	 * One shared object, so a caller that changes its fields changes what every later caller sees.
	 */
	private static DisplayMetrics displayMetrics;

	public static int getStatusBarHeight(Context context) {
		if (statusBarHeight == 0) {
			int resourceId = context.getResources()
					.getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}

	public static boolean isHorizontalOrientation() {
		Configuration configuration = CustomApplication.applicationContext.getResources().getConfiguration();
		return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(displayMetrics);
		}
		return displayMetrics;
	}

	@SuppressWarnings("deprecation")
	public static DisplayMetrics getDisplayMetricsForCurrentOrient(Context context) {
		// Built fresh on every call, so it reflects the current rotation.
		DisplayMetrics realMetrics = new DisplayMetrics();

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(realMetrics);

		return realMetrics;
	}

	/**
	 * Makes a square from the longer side, e.g. 1080x1920 becomes 1920x1920; only width and height
	 * are copied.
	 */
	public static DisplayMetrics getBiggestDisplayMetricsForCurrentOrient(
			Context context) {
		DisplayMetrics normalMetrics = DisplayUtils.getDisplayMetrics(context);
		DisplayMetrics result = new DisplayMetrics();

		result.widthPixels = normalMetrics.widthPixels;
		result.heightPixels = normalMetrics.heightPixels;

		if (result.widthPixels > result.heightPixels) {
			result.heightPixels = result.widthPixels;
		} else {
			result.widthPixels = result.heightPixels;
		}

		return result;
	}

	/**
	 * Makes a square from the shorter side, e.g. 1080x1920 becomes 1080x1080; only width and
	 * height are copied.
	 */
	public static DisplayMetrics getSmallestDisplayMetricsForCurrentOrient(
			Context context) {
		DisplayMetrics normalMetrics = DisplayUtils.getDisplayMetrics(context);
		DisplayMetrics result = new DisplayMetrics();

		result.widthPixels = normalMetrics.widthPixels;
		result.heightPixels = normalMetrics.heightPixels;

		if (result.widthPixels < result.heightPixels) {
			result.heightPixels = result.widthPixels;
		} else {
			result.widthPixels = result.heightPixels;
		}

		return result;
	}

	/**
	 * Swaps the sides only when width exceeds height, so 1920x1080 becomes 1080x1920. Density and
	 * scaledDensity are copied as well.
	 */
	public static DisplayMetrics getPortraitDisplayMetrics(Context context) {
		DisplayMetrics normal = DisplayUtils.getDisplayMetrics(context);
		DisplayMetrics result = new DisplayMetrics();
		result.widthPixels = normal.widthPixels;
		result.heightPixels = normal.heightPixels;
		result.density = normal.density;
		result.scaledDensity = normal.scaledDensity;

		if (result.widthPixels > result.heightPixels) {
			int width = result.widthPixels;
			result.widthPixels = result.heightPixels;
			result.heightPixels = width;
		}
		return result;
	}

	/**
	 * Width and height come from the cached metrics, so they reflect the orientation at the first
	 * call.
	 */
	public static int getDisplayWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

}
