/*
 * Builds the view animations the screens use: four horizontal slides for swapping screens, a
 * blink, and a heart-beat pulse. The four slides share one builder, so every slide runs 350 ms
 * with an accelerating start and moves only along X. The blink and the heart-beat reverse and
 * repeat forever until the view's animation is cleared. The heart-beat is built once, and every
 * call returns that same object.
 */
package com.ZENVERA.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
	
	private static final int SWIPE_TIME = 350;
	
	// One heart-beat for all screens: they set its speed on one toSmall() call and attach another.
	private static Animation heartBeat;
	
	public static Animation inFromRightAnimation() {
		return swipe(1.0f, 0.0f);
	}
	
	public static Animation outToLeftAnimation() {
		return swipe(0.0f, -1.0f);
	}
	
	public static Animation inFromLeftAnimation() {
		return swipe(-1.0f, 0.0f);
	}
	
	public static Animation outToRightAnimation() {
		return swipe(0.0f, 1.0f);
	}
	
	/**
	 * fromX and toX are fractions of the parent's width: 1.0 starts one full parent width to the
	 * right, 0 is the view's own place and -1.0 ends one width to the left; Y stays at 0
	 * throughout.
	 */
	private static Animation swipe(float fromX, float toX) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(SWIPE_TIME);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
	
	/**
	 * Blinks the view until its animation is cleared.
	 */
	public static Animation alphaAnimation() {
		Animation animation = new AlphaAnimation(1.0f, 0.2f);
		animation.setDuration(500);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		return animation;
	}
	
	/**
	 * Shrinks and grows the view around its centre until its animation is cleared.
	 */
	public static synchronized Animation toSmall() {
		if(heartBeat == null) {
			// Scales to 80% around the view's centre (0.5, 0.5 of its own size); it is built
			// lazily under the class lock, so two first calls at once still get one object.
			heartBeat = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			heartBeat.setDuration(500);
			heartBeat.setRepeatMode(Animation.REVERSE);
			heartBeat.setRepeatCount(Animation.INFINITE);
		}
		return heartBeat;
	}
}
