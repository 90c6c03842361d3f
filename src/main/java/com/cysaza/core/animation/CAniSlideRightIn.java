/*
 * Builds an animation set that slides a view in from one full view width to its left while fading
 * it in, with an accelerating curve.
 */
package com.cysaza.core.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class CAniSlideRightIn extends AnimationSet{
	public CAniSlideRightIn(Context context, int durationMillis) {
		super(true);
		setInterpolator(context, android.R.anim.accelerate_interpolator);
		//from left move right
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(durationMillis);
		addAnimation(animation);

		// The fade spans the same time as the slide, so the view becomes fully opaque exactly when
		// it reaches its resting place.
		animation = new AlphaAnimation(0, 1);
		animation.setDuration(durationMillis);
		addAnimation(animation);

	}
}
