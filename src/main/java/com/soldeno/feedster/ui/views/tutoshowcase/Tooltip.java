/*
 * Shows full-screen tutorial overlays built with TutoShowcase, each using its own layout, the
 * tooltipBackground theme color and an OK dismiss button. Every method returns at once in
 * horizontal orientation. Except for show, each one clears its preference flag before building the
 * overlay. Methods with a pointer view wait for the first global layout so sizes are known, then
 * run an AnimatorSet that restarts itself on end for as long as the pointer is still attached to a
 * window.
 */
package com.soldeno.feedster.ui.views.tutoshowcase;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;

public class Tooltip {

	/**
	 * Created eagerly when the class loads; the class holds no other state, so every caller shares
	 * this one stateless instance.
	 */
	private static volatile Tooltip tooltip = new Tooltip();

	public static Tooltip getInstance() {
		return tooltip;
	}

	public void showOnBackSwipeRight(Activity activity) {
		// Returning before the flag is cleared leaves it set, so a tooltip skipped in landscape
		// can still appear later in portrait.
		if (DisplayUtils.isHorizontalOrientation()) return;

		// The flag is cleared before the overlay is built, so the tooltip counts as shown once the
		// orientation check passes.
		PreferenceManager.getInstance().setShowSwipeBackRightTooltip(false);
		final TutoShowcase tutoShowcase = TutoShowcase.from(activity)
				.setContentView(R.layout.tutorial_swipe_back)
				.setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
				.withDismissView(R.id.btnTutorialOk);

		final View pointer = tutoShowcase.getContentView().findViewById(R.id.pointer);
		final View tvDescription = tutoShowcase.getContentView().findViewById(R.id.tvTutorialDescription);

		// Start the animation once the description has been laid out and its width is known
		tvDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed on the first callback so the animation chain is built and started only
				// once, not on every later layout pass.
				tvDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				AnimatorSet firstAnimatorSet = new AnimatorSet();
				long appearDuration = 500;
				firstAnimatorSet.setDuration(appearDuration)
						.playTogether(
								ObjectAnimator.ofFloat(pointer, View.SCALE_X, 0.0f, 1.0f),
								ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 0.0f, 1.0f)
						);

				AnimatorSet lastAnimatorSet = new AnimatorSet();
				long disappearDuration = 500;
				lastAnimatorSet.setDuration(disappearDuration)
						.playTogether(
								ObjectAnimator.ofFloat(pointer, View.SCALE_X, 1.0f, 0.0f),
								ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 1.0f, 0.0f)
						);

				// Sweeps across the middle of the description: for a 300 px wide description, 300
				// / 2.5 gives 120, so the pointer moves from -120 to +120 px.
				ObjectAnimator movePointer = ObjectAnimator.ofFloat(pointer, View.TRANSLATION_X,
						-(tvDescription.getWidth() / 2.5f), tvDescription.getWidth() / 2.5f);
				long translationDuration = 2000;
				movePointer.setDuration(translationDuration);

				final AnimatorSet animatorSet = new AnimatorSet();
				// One cycle is scale in, sweep, scale out: 500 + 2000 + 500 = 3000 ms.
				animatorSet.playSequentially(firstAnimatorSet, movePointer, lastAnimatorSet);
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Puts the pointer back at the sweep start before the scale-in phase, so
						// each cycle appears from the left edge rather than where the last sweep
						// ended.
						pointer.setTranslationX(-(tvDescription.getWidth() / 2.5f));
						pointer.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					// Restarts only while the pointer is attached to a window (its window token is
					// non-null); after the overlay is removed the loop stops.
					@Override
					public void onAnimationEnd(Animator animation) {
						// For infinite animations
						if (pointer.getWindowToken() != null) animatorSet.start();
					}
				});

				animatorSet.start();
			}

		});

		tutoShowcase.show();
	}

	public void showOnTextTapCollapse(Activity activity, View view) {
		if (DisplayUtils.isHorizontalOrientation()) return;

		// Clears the collapse-tooltip flag before the overlay is shown, so it will not be offered
		// again.
		PreferenceManager.getInstance().setShowCollapseTextTooltip(false);
		final TutoShowcase tutoShowcase = TutoShowcase.from(activity)
				.setContentView(R.layout.tutorial_text_collapse)
				.setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
				.withDismissView(R.id.btnTutorialOk)
				.withDismissView(R.id.pointer);

		final View pointer = tutoShowcase.getContentView().findViewById(R.id.pointer);
		pointer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs once, after the first layout; the pointer is made visible here and again at
				// each animation start.
				pointer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				pointer.setVisibility(View.VISIBLE);

				// For full circle (expand)
				AnimatorSet firstAnimatorSet = new AnimatorSet();
				long firstAnimationDuration = 1000;
				firstAnimatorSet.setDuration(firstAnimationDuration)
						.playTogether(
								ObjectAnimator.ofFloat(pointer, View.SCALE_X, 0.5f, 1.0f),
								ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 0.5f, 1.0f)
						);

				// For middle circle (collapse)
				AnimatorSet lastAnimatorSet = new AnimatorSet();
				long lastAnimationDuration = 1000;
				lastAnimatorSet.setDuration(lastAnimationDuration)
						.playTogether(
								ObjectAnimator.ofFloat(pointer, View.SCALE_X, 1.0f, 0.5f),
								ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 1.0f, 0.5f)
						);

				final AnimatorSet animatorSet = new AnimatorSet();
				// Shrinks first, then grows: scale goes 1.0 to 0.5 and back to 1.0, each half 1000
				// ms, so one pulse takes 2000 ms before the end listener restarts it.
				animatorSet.playSequentially(lastAnimatorSet, firstAnimatorSet);
				// For infinite animation
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						pointer.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Keeps pulsing only while the pointer still has a window token.
						if (pointer.getWindowToken() != null) animatorSet.start();
					}
				});

				animatorSet.start();
			}

		});

		// 64 dp by 48 dp are converted to pixels for the highlight around the target view.
		int circleWidth = ResourceUtils.getPxFromDp(64);
		int circleHeight = ResourceUtils.getPxFromDp(48);
		// Anchors the overlay on the given view and passes the description and pointer along with
		// the circle size.
		tutoShowcase.on(view)
				.addCircle(
						circleWidth,
						tutoShowcase.getContentView().findViewById(R.id.tvTutorialDescription),
						circleHeight,
						pointer
				)
				.show();
	}

	public void showSourcePossibilities(Activity activity, View view) {
		if (DisplayUtils.isHorizontalOrientation()) return;

		// Flag cleared up front; unlike the swipe tooltips there is no pointer or animation, only
		// a highlight on the given view.
		PreferenceManager.getInstance().setShowSocialPossibilitiesTooltip(false);
		TutoShowcase tutoShowcase = TutoShowcase.from(activity)
				.setContentView(R.layout.tutorial_default)
				.setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
				.withDismissView(R.id.btnTutorialOk);

		int circleHeight = ResourceUtils.getPxFromDp(48);
		tutoShowcase.on(view)
				.addCircle(
						4.0f,
						-1,
						tutoShowcase.getContentView().findViewById(R.id.tvTutorialDescription),
						circleHeight,
						null
				)
				.show();
	}

	public void showOnBackSwipeTop(Activity activity, TutoShowcase.Listener listener) {
		if (DisplayUtils.isHorizontalOrientation()) return;

		PreferenceManager.getInstance().setShowSwipeTopBackTooltip(false);
		// The caller's listener is passed to the showcase; this is the only method here that
		// accepts one.
		final TutoShowcase tutoShowcase = TutoShowcase.from(activity)
				.setContentView(R.layout.tutorial_swipe_top_back)
				.setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
				.withDismissView(R.id.btnTutorialOk)
				.setListener(listener);

		final View pointer = tutoShowcase.getContentView().findViewById(R.id.pointer);
		final View tvDescription = tutoShowcase.getContentView().findViewById(R.id.tvTutorialDescription);

		// Start the animation once the description has been laid out
		tvDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tvDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				AnimatorSet firstAnimatorSet = new AnimatorSet();
				long appearDuration = 500;
				firstAnimatorSet.setDuration(appearDuration)
						.playTogether(
								ObjectAnimator.ofFloat(pointer, View.SCALE_X, 0.0f, 1.0f),
								ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 0.0f, 1.0f)
						);

				AnimatorSet lastAnimatorSet = new AnimatorSet();
				long disappearDuration = 500;
				lastAnimatorSet.setDuration(disappearDuration)
						.playTogether(
								ObjectAnimator.ofFloat(pointer, View.SCALE_X, 1.0f, 0.0f),
								ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 1.0f, 0.0f)
						);

				// Drops the pointer by a fifth of the screen height, computed with integer
				// division: on a 2000 px tall display it moves from 0 to 400 px.
				ObjectAnimator movePointer = ObjectAnimator.ofFloat(pointer, View.TRANSLATION_Y,
						0, activity.getResources().getDisplayMetrics().heightPixels / 5);
				// One cycle here is 500 + 1500 + 500 = 2500 ms.
				long translationDuration = 1500;
				movePointer.setDuration(translationDuration);

				final AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playSequentially(firstAnimatorSet, movePointer, lastAnimatorSet);
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Sets the pointer back to its start position, no vertical offset, before
						// the scale-in phase of every cycle.
						pointer.setTranslationY(0);
						pointer.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					// Restarts the whole sequence while the pointer is still attached to a window.
					@Override
					public void onAnimationEnd(Animator animation) {
						// For infinite animations
						if (pointer.getWindowToken() != null) animatorSet.start();
					}
				});

				animatorSet.start();
			}

		});

		tutoShowcase.show();
	}

	public void showSaveBookmark(Activity activity) {
		if (DisplayUtils.isHorizontalOrientation()) return;

		// Static overlay with no pointer or highlight; the flag is still cleared before it is
		// shown.
		PreferenceManager.getInstance().setShowSaveBookmarkTooltip(false);
		TutoShowcase.from(activity)
				.setContentView(R.layout.tutorial_save_bookmark)
				.setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
				.withDismissView(R.id.btnTutorialOk)
				.show();
	}

	/**
	 * Generic tooltip with caller-supplied text. It changes no preference flag, so it can be shown
	 * any number of times.
	 */
	public void show(@NonNull Activity activity, View view, @NonNull CharSequence message) {
		if (DisplayUtils.isHorizontalOrientation()) return;

		TutoShowcase tutoShowcase = TutoShowcase.from(activity)
				.setContentView(R.layout.tutorial_default)
				.setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
				.withDismissView(R.id.btnTutorialOk);

		TextView tvDescription = tutoShowcase.getContentView().findViewById(R.id.tvTutorialDescription);
		// Replaces the layout's default description text with the given message.
		tvDescription.setText(message);

		// Uses a 16 dp value for the highlight, smaller than the 48 dp used by
		// showSourcePossibilities.
		int circleHeight = ResourceUtils.getPxFromDp(16);
		// With no target view the overlay is shown without a highlight; otherwise it is anchored
		// on the view.
		if (view == null) {
			tutoShowcase.show();
		} else {
			tutoShowcase.on(view)
					.addCircle(
							3.0f,
							-1,
							tvDescription,
							circleHeight,
							null
					)
					.show();
		}
	}

}
