/*
 * Plays view animations loaded from XML resources. When this instance is its own listener, it
 * makes the view visible as a show animation starts and GONE as a hide animation ends. Each call
 * stores the target view and the show/hide direction in instance fields that the listener
 * callbacks read, so one instance tracks only its most recent call. When a caller passes its own
 * listener, these visibility changes do not happen and the caller must handle them.
 */
package com.soldeno.feedster.utils;

import android.view.View;
import android.view.animation.Animation;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;

public class AnimationUtils implements Animation.AnimationListener {

	/**
	 * Shared durations in milliseconds for callers; the methods here only use the duration they
	 * are passed.
	 */
	public static final int SHORT_ANIM_TIME = 200;
	public static final int MIDDLE_ANIM_TIME = 300;
	public static final int LONG_ANIM_TIME = 500;
	/**
	 * Target view and direction of the latest call, read by the callbacks below.
	 */
	private View view;
	private boolean isShow;

	/**
	 * Always uses this instance as the listener, so the view becomes VISIBLE when the slide
	 * starts.
	 */
	public void translationYShow(View v) {
		view = v;
		isShow = true;

		Animation anim = android.view.animation.AnimationUtils.loadAnimation(CustomApplication.applicationContext, R.anim.translation_show);
		anim.setAnimationListener(this);
		v.startAnimation(anim);
	}

	public void translationYHide(View v, Animation.AnimationListener animListener) {
		view = v;
		isShow = false;

		Animation anim = android.view.animation.AnimationUtils.loadAnimation(CustomApplication.applicationContext, R.anim.translation_hide);

		if (animListener != null) {
			anim.setAnimationListener(animListener);
		} else {
			anim.setAnimationListener(this);
		}
		v.startAnimation(anim);
	}

	/**
	 * A durationTime of -1 keeps the duration defined in the animation resource; any other value
	 * overrides it, e.g. 150 makes the animation last 150 ms.
	 */
	public void scaleShow(View v, int durationTime, Animation.AnimationListener animationListener) {
		view = v;
		isShow = true;

		Animation anim = android.view.animation.AnimationUtils.loadAnimation(CustomApplication.applicationContext, R.anim.scale_show);

		if (durationTime != -1) {
			anim.setDuration(durationTime);
		}
		if (animationListener != null) {
			anim.setAnimationListener(animationListener);
		} else {
			anim.setAnimationListener(this);
		}
		v.startAnimation(anim);
	}

	public void scaleHide(View v, int durationTime, Animation.AnimationListener animationListener) {
		view = v;
		isShow = false;

		Animation anim = android.view.animation.AnimationUtils.loadAnimation(CustomApplication.applicationContext, R.anim.scale_hide);

		if (durationTime != -1) {
			anim.setDuration(durationTime);
		}
		if (animationListener != null) {
			anim.setAnimationListener(animationListener);
		} else {
			anim.setAnimationListener(this);
		}
		v.startAnimation(anim);
	}

	public void alphaShow(View v, int durationTime, Animation.AnimationListener animationListener) {
		view = v;
		isShow = true;

		Animation anim = android.view.animation.AnimationUtils.loadAnimation(CustomApplication.applicationContext, R.anim.alpha_show);

		if (durationTime != -1) {
			anim.setDuration(durationTime);
		}
		if (animationListener != null) {
			anim.setAnimationListener(animationListener);
		} else {
			anim.setAnimationListener(this);
		}
		v.startAnimation(anim);
	}

	public void alphaHide(View v, int durationTime, Animation.AnimationListener animationListener) {
		view = v;
		isShow = false;

		Animation anim = android.view.animation.AnimationUtils.loadAnimation(CustomApplication.applicationContext, R.anim.alpha_hide);

		if (durationTime != -1) {
			anim.setDuration(durationTime);
		}
		if (animationListener != null) {
			anim.setAnimationListener(animationListener);
		} else {
			anim.setAnimationListener(this);
		}
		v.startAnimation(anim);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Visibility is set at start so the view is drawn for the whole show animation.
		if (isShow) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hiding sets GONE only after the animation ends, so the view stays visible while it
		// slides or fades out and then gives up its layout space.
		if (!isShow) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
