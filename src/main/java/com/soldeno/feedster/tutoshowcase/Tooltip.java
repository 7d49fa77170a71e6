/*
 * Shows one-time tutorial overlays built with TutoShowcase. Each overlay comes from a tutorial
 * layout with a themed background and an OK button that dismisses it. Every public method does
 * nothing in horizontal orientation; otherwise it first sets the matching preference flag to false
 * and then shows the overlay. The two swipe hints animate a pointer view in a loop that starts
 * once the description view has been laid out and restarts after each run while the pointer is
 * still attached to a window. The tap-collapse hint pulses its pointer the same way, and the other
 * two hints show a highlight around a given view or static content.
 */
package com.soldeno.feedster.tutoshowcase;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.soldeno.feedster.R;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ThemeUtils;

public class Tooltip {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
     * check; this is the class's only field, so all callers share the same stateless instance.
     */
    private static volatile Tooltip tooltip = new Tooltip();

    public static Tooltip getInstance() {
        return tooltip;
    }

    public void showOnBackSwipeRight(Activity activity) {
        if (!DisplayUtils.isHorizontalOrientation()) {
            // The flag is written false before the overlay is shown, so it stays cleared even if
            // the overlay is dismissed at once or never finishes its animation.
            PreferenceManager.getInstance().setShowSwipeBackRightTooltip(false);
            final TutoShowcase showcase = TutoShowcase.from(activity)
                    .setContentView(R.layout.tutorial_swipe_back)
                    .setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
                    .withDismissView(R.id.btnTutorialOk);

            final View view =  showcase.getContentView().findViewById(R.id.pointer);
            final View tvDescription = showcase.getContentView().findViewById(R.id.tvTutorialDescription);
            // Waits for a layout pass because tvDescription reports a width of 0 before it is
            // measured, and the pointer's travel distance below is derived from that width.
            tvDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first callback so later layout passes do not build and start
                    // another animation set on the same pointer.
                    tvDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    AnimatorSet scaleShow = new AnimatorSet();
                    scaleShow.setDuration(500)
                            .playTogether(
                                    ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f),
                                    ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1f)
                            );

                    AnimatorSet scaleHide = new AnimatorSet();
                    scaleHide.setDuration(500)
                            .playTogether(
                                    ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f),
                                    ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f)
                            );

                    // Moves the pointer across the middle of the description. With a 500 px wide
                    // description it travels from -200 to +200 px over 2000 ms, between the 500 ms
                    // grow and shrink steps, for a 3000 ms cycle in all.
                    final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                            -tvDescription.getWidth() / 2.5f, tvDescription.getWidth() / 2.5f);
                    translationAnimator.setDuration(2000);

                    final AnimatorSet set = new AnimatorSet();
                    set.playSequentially(scaleShow, translationAnimator, scaleHide);
                    set.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Each run ends with the pointer at the right end and scaled to 0, so
                            // the start of every restarted run moves it back to the left end; it
                            // is also made visible here as the first run begins.
                            view.setTranslationX(-tvDescription.getWidth() / 2.5f);
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Restarting on end repeats the cycle until the overlay leaves the window.
                            if (view.getWindowToken() != null) {
                                set.start();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    set.start();
                }
            });
            showcase.show();
        }
    }

    public void showOnTextTapCollapse(Activity activity, View child) {
        if (!DisplayUtils.isHorizontalOrientation()) {
            // Cleared before showing, as in the other hints.
            PreferenceManager.getInstance().setShowCollapseTextTooltip(false);
            final TutoShowcase showcase = TutoShowcase.from(activity)
                    .setContentView(R.layout.tutorial_text_collapse)
                    .setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
                    .withDismissView(R.id.btnTutorialOk)
                    .withDismissView(R.id.pointer);

            final View pointer = showcase.getContentView().findViewById(R.id.pointer);
            // Listens on the pointer itself, since nothing here depends on a measured width; the
            // callback removes itself at once so the pulse is set up only once.
            pointer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    pointer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    pointer.setVisibility(View.VISIBLE);
                    AnimatorSet scaleShow = new AnimatorSet();
                    scaleShow.setDuration(1000)
                            .playTogether(
                                    ObjectAnimator.ofFloat(pointer, View.SCALE_X, 0.5f, 1f),
                                    ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 0.5f, 1f)
                            );

                    AnimatorSet scaleHide = new AnimatorSet();
                    scaleHide.setDuration(1000)
                            .playTogether(
                                    ObjectAnimator.ofFloat(pointer, View.SCALE_X, 1f, 0.5f),
                                    ObjectAnimator.ofFloat(pointer, View.SCALE_Y, 1f, 0.5f)
                            );

                    final AnimatorSet set = new AnimatorSet();
                    // Shrinks from full size to half over 1000 ms, then grows back over 1000 ms,
                    // so each 2000 ms run ends at full scale and the next run starts without a
                    // jump.
                    set.playSequentially(scaleHide, scaleShow);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            pointer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Stops the pulse once the pointer is detached, as in the swipe hints.
                            if (pointer.getWindowToken() != null) {
                                set.start();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    set.start();
                }
            });

            // Converts 64 dp and 48 dp to pixels; at a display density of 2.0 that gives 128 and
            // 96, truncated to int by the cast.
            int circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, activity.getResources().getDisplayMetrics());
            int descrMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());

            // Targets the given child view, passing the circle radius, the description view, its
            // margin and the pointer to addCircle before showing.
            showcase.on(child)
                    .addCircle(circleRadius, showcase.getContentView().findViewById(R.id.tvTutorialDescription), descrMargin, pointer)
                    .show();
        }
    }

    public void showSourcePossibilities(Activity activity, View child) {
        if (!DisplayUtils.isHorizontalOrientation()) {
            PreferenceManager.getInstance().setShowSocialPossibilitiesTooltip(false);
            final TutoShowcase showcase = TutoShowcase.from(activity)
                    .setContentView(R.layout.tutorial_source_possibilities)
                    .setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
                    .withDismissView(R.id.btnTutorialOk);
            int descrMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());
            // Passes -1 as the radius and null as the pointer, so this hint sets up no pointer
            // animation; the margin is the same 48 dp as in the tap-collapse hint.
            showcase.on(child)
                    .addCircle(-1, showcase.getContentView().findViewById(R.id.tvTutorialDescription), descrMargin, null)
                    .show();
        }

    }

    public void showOnBackSwipeTop(Activity activity, TutoShowcase.Listener listener) {
        if (!DisplayUtils.isHorizontalOrientation()) {
            PreferenceManager.getInstance().setShowSwipeTopBackTooltip(false);
            final TutoShowcase showcase = TutoShowcase.from(activity)
                    .setContentView(R.layout.tutorial_swipe_top_back)
                    .setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
                    .withDismissView(R.id.btnTutorialOk)
                    .setListener(listener);

            final View view =  showcase.getContentView().findViewById(R.id.pointer);
            final View tvDescription = showcase.getContentView().findViewById(R.id.tvTutorialDescription);
            tvDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tvDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    AnimatorSet scaleShow = new AnimatorSet();
                    scaleShow.setDuration(500)
                            .playTogether(
                                    ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f),
                                    ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1f)
                            );

                    AnimatorSet scaleHide = new AnimatorSet();
                    scaleHide.setDuration(500)
                            .playTogether(
                                    ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f),
                                    ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f)
                            );

                    // Slides the pointer down by a fifth of the screen height, computed with
                    // integer division. A 1920 px tall display gives 384 px over 1500 ms, for a
                    // 2500 ms cycle with the two scale steps.
                    final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                            0, activity.getResources().getDisplayMetrics().heightPixels /5);
                    translationAnimator.setDuration(1500);

                    final AnimatorSet set = new AnimatorSet();
                    set.playSequentially(scaleShow, translationAnimator, scaleHide);
                    set.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Resets the vertical offset to 0 at the start of each run, since the
                            // previous run left the pointer at the bottom of its path.
                            view.setTranslationY(0);
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (view.getWindowToken() != null) {
                                set.start();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    set.start();
                }
            });
            showcase.show();
        }
    }

    public void showSaveBookmark(Activity activity) {
        if (!DisplayUtils.isHorizontalOrientation()) {
            PreferenceManager.getInstance().setShowSaveBookmarkTooltip(false);
            final TutoShowcase showcase = TutoShowcase.from(activity)
                    .setContentView(R.layout.tutorial_save_bookmark)
                    .setBackgroundColor(ThemeUtils.getColorFromTheme(activity, R.attr.tooltipBackground))
                    .withDismissView(R.id.btnTutorialOk);
            // Static hint with no pointer or animation, only the layout and its OK button.
            showcase.show();
        }
    }


}
