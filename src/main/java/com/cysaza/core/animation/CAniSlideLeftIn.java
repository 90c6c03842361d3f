/*
 * Builds an animation set that slides a view in from one full view width to its right while fading
 * it from transparent to opaque.
 */
package com.cysaza.core.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class CAniSlideLeftIn extends AnimationSet{
	public CAniSlideLeftIn(Context context, int durationMillis) {
		// Passing true makes the children share the set's interpolator, so the accelerate curve
		// set next drives both the slide and the fade.
		super(true);
		setInterpolator(context, android.R.anim.accelerate_interpolator);
		//from right move left
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(durationMillis);
		addAnimation(animation);

		animation = new AlphaAnimation(0, 1);
		animation.setDuration(durationMillis);
		addAnimation(animation);
	}
}
