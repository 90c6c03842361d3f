/*
 * Builds an animation set that slides a view from its place one full view width to the left while
 * fading it out, with an accelerating curve.
 */
package com.cysaza.core.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class CAniSlideLeftOut extends AnimationSet{
	public CAniSlideLeftOut(Context context, int durationMillis) {
		super(true);
		setInterpolator(context, android.R.anim.accelerate_interpolator);
		//from center move left
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(durationMillis);
		addAnimation(animation);

		animation = new AlphaAnimation(1, 0);
		animation.setDuration(durationMillis);
		addAnimation(animation);

		// Setting the set's own duration gives every child the same length, the same value the two
		// children were already given.
		this.setDuration(durationMillis);
	}
}
