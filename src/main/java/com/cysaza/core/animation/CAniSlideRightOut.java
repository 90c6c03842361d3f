/*
 * Builds an animation set that slides a view from its place one full view width to the right while
 * fading it out, with an accelerating curve.
 */
package com.cysaza.core.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class CAniSlideRightOut extends AnimationSet{
	
	public CAniSlideRightOut(Context context, int durationMillis) {
		super(true);
		setInterpolator(context, android.R.anim.accelerate_interpolator);
		//from center move right
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(durationMillis);
		addAnimation(animation);

		// The alpha runs from 1 to 0, so the view is invisible by the time it has moved a full
		// width away.
		animation = new AlphaAnimation(1, 0);
		animation.setDuration(durationMillis);
		addAnimation(animation);
	}

}
