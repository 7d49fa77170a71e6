/*
 * Drives property animators for background colour, vertical translation, height and scale. The
 * colour and translation animations start at once. Expand and collapse rewrite the view's layout
 * height on each frame. Scale only builds an AnimatorSet that the caller must start.
 */
package com.soldeno.feedster.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatorUtils {
	/**
	 * Sentinel for expand and collapse that makes the duration depend on the target height.
	 */
	public static final int AUTO_DURATION = -1;

	public static void colorChanging(View view, int fromColor, int toColor, int durationTime) {
		// The animator sets "backgroundColor" through the view's setter, and ArgbEvaluator blends
		// each colour channel separately, e.g. red to blue passes through purple.
		ObjectAnimator loseFocusAnim = ObjectAnimator.ofObject(view, "backgroundColor",
				new ArgbEvaluator(), fromColor, toColor);
		loseFocusAnim.setDuration(durationTime);
		loseFocusAnim.start();
	}

	public static void translationY(View view, int translation, int duration) {
		view.animate().translationY(translation)
				.setInterpolator(new LinearInterpolator())
				.setDuration(duration)
				.start();
	}

	public static void expand(final View v, int fromHeight, int targetHeight, int durationTime,
							  Animator.AnimatorListener listener) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, targetHeight);
		valueAnimator.setInterpolator(new LinearInterpolator());
		// Each frame writes the animated int into the layout params and requests a new layout, so
		// the view must already have layout params.
		valueAnimator.addUpdateListener(valueAnimator1 -> {
			v.getLayoutParams().height = (int) valueAnimator1.getAnimatedValue();
			v.requestLayout();
		});
		valueAnimator.addListener(listener);
		// Auto duration is targetHeight divided by twice the density, e.g. 600 px at density 3
		// gives 100 ms; it uses targetHeight, not the distance travelled.
		if (durationTime == AUTO_DURATION) {
			// 2dp per ms
			valueAnimator.setDuration((int) (targetHeight / (v.getContext().getResources().getDisplayMetrics().density * 2)));
		} else {
			valueAnimator.setDuration(durationTime);
		}
		valueAnimator.start();
	}

	public static void collapse(final View v, int fromHeight, int targetHeight, int durationTime,
								Animator.AnimatorListener listener) {
		// Values run from targetHeight to fromHeight, the reverse of expand's order, and the auto
		// duration again uses targetHeight.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(targetHeight, fromHeight);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(valueAnimator1 -> {
			v.getLayoutParams().height = (int) valueAnimator1.getAnimatedValue();
			v.requestLayout();
		});
		valueAnimator.addListener(listener);
		if (durationTime == AUTO_DURATION) {
			// 2dp per ms
			valueAnimator.setDuration((int) (targetHeight / (v.getContext().getResources().getDisplayMetrics().density * 2)));
		} else {
			valueAnimator.setDuration(durationTime);
		}
		valueAnimator.start();
	}

	/**
	 * Returns the set unstarted, so the caller must call start(). The listener is optional, and
	 * both axes share the duration and factors, e.g. 1.0 to 1.2 grows the view by 20 percent.
	 */
	public static AnimatorSet scale(final View v, float fromFactor, float toFactor, int durationTime,
							  Animator.AnimatorListener listener) {
		AnimatorSet set = new AnimatorSet();
		if (listener != null) {
			set.addListener(listener);
		}
		set.setDuration(durationTime).
				playTogether(
						ObjectAnimator.ofFloat(v, View.SCALE_X, fromFactor, toFactor),
						ObjectAnimator.ofFloat(v, View.SCALE_Y, fromFactor, toFactor)
				);
		return set;
	}
}
