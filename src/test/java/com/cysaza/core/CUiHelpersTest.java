/*
 * Checks UI helpers under Robolectric. The progress dialog consumes the back key on key down only.
 * The text view stretches its drawable to its laid-out size. The slide animations start or end
 * fully shifted and transparent. The 3D rotation keeps its given centre fixed.
 */
package com.cysaza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.cysaza.core.animation.CAniSlideLeftIn;
import com.cysaza.core.animation.CAniSlideRightOut;
import com.cysaza.core.animation.CRotate3dAnimation;
import com.cysaza.core.graphics.CMinkGraphicsUtils;
import com.cysaza.core.widget.CMinkProgressDialog;
import com.cysaza.core.widget.CMinkTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27: the progress dialog, the text view's background, the slide and 3D animations. */
@RunWith(RobolectricTestRunner.class)
public class CUiHelpersTest {

	/**
	 * Gives the animation a 100x50 size inside a 100x50 parent, starts it at time 0 and samples
	 * its transformation at p_lTime milliseconds.
	 */
	static Transformation At(Animation p_Anim, long p_lTime) {
		p_Anim.initialize(100, 50, 100, 50);
		p_Anim.setStartTime(0);
		Transformation t = new Transformation();
		p_Anim.getTransformation(p_lTime, t);
		return t;
	}

	@Test
	public void dialogTextViewAndAnimations() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CMinkProgressDialog dialog = new CMinkProgressDialog(activity, "Sync", "Please wait");
		assertTrue(dialog.onKey(dialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The key-up event for the same back key is not consumed.
		assertFalse(dialog.onKey(dialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

		CMinkTextView view = new CMinkTextView(activity);
		Drawable background = CMinkGraphicsUtils.MinkRoundRectGrientDrawable();
		view.setDrawable(background);
		view.layout(0, 0, 120, 40);
		view.draw(new Canvas(Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888)));
		// Drawing after layout(0, 0, 120, 40) must leave the drawable's bounds at exactly the
		// view's 120x40.
		assertEquals(new Rect(0, 0, 120, 40), background.getBounds());

		float[] m = new float[9];
		Transformation t = At(new CAniSlideLeftIn(activity, 400), 0);
		t.getMatrix().getValues(m);
		// At time 0 the slide-in is shifted by the full width of 100 and fully transparent.
		assertEquals(100f, m[Matrix.MTRANS_X], 0.01f);
		assertEquals(0f, t.getAlpha(), 0.01f);
		t = At(new CAniSlideRightOut(activity, 400), 400);
		t.getMatrix().getValues(m);
		// At its 400 ms end the slide-out is shifted by the full width of 100 and fully
		// transparent.
		assertEquals(100f, m[Matrix.MTRANS_X], 0.01f);
		assertEquals(0f, t.getAlpha(), 0.01f);

		// the 3D turn pivots on the given centre
		t = At(new CRotate3dAnimation(CRotate3dAnimation.Rotate3d_Direction.Y, 0, 180, 50, 25, 0, false), 500);
		// The centre (50, 25) must map to itself within half a pixel.
		float[] pt = { 50, 25 };
		t.getMatrix().mapPoints(pt);
		assertEquals(50f, pt[0], 0.5f);
		assertEquals(25f, pt[1], 0.5f);
	}
}
