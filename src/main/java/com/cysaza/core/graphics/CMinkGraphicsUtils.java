/*
 * Builds sample drawables and shaders, each using fixed colours from red, green and blue.
 */
package com.cysaza.core.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Drawable과 Shader를 만드는 그래픽 유틸리티입니다.
 */
public class CMinkGraphicsUtils
{
	
	/**
	 * ShapeDrawable을 이용하여 Rectangle을 그립니다.
	 * 
	 * @return ShapeDrawable
	 */
	public static Drawable MinkRoundRectShapeDrawable()
	{
		// Eight values give an x and y radius for each of the four corners, here 12 for all.
		float[] outerR = new float[] {12, 12, 12, 12, 12, 12, 12, 12};
		// Insetting 3 on every side makes RoundRectShape draw a ring 3 units thick instead of a
		// filled rectangle.
		RectF inset = new RectF(3, 3, 3, 3);
		float[] innerR = new float[] {12, 12, 12, 12, 12, 12, 12, 12};
		
		ShapeDrawable draw = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
		
		return draw;
	}

	/**
	 * GradientDrawable을 이용하여 Rectangle을 그립니다.
	 * 
	 * @return GradientDrawable
	 */
	public static Drawable MinkRoundRectGrientDrawable() 
	{
		GradientDrawable draw = new GradientDrawable(
											GradientDrawable.Orientation.TL_BR,
											new int[] { Color.RED, Color.GREEN, Color.BLUE });
		draw.setShape(GradientDrawable.RECTANGLE);
		// About 84.85, the diagonal of a 60-unit square; the gradient radius is used only when the
		// gradient type is radial.
		draw.setGradientRadius((float) (Math.sqrt(2.0) * 60.0));
		float[] outerR = new float[] {12, 12, 12, 12, 12, 12, 12, 12};
		draw.setCornerRadii(outerR);
		
		return draw;		
	}
	
	public Shader MinkSweepShader(int cx, int cy) {
		// Red appears at both ends so the sweep closes without a seam; a null positions array
		// spaces the colours evenly.
		return new SweepGradient(cx, cy, 
				new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.RED }, null);		
	}

	public static Shader MinkTilingShader() {
		int[] colors = new int[4];
		colors[0] = Color.RED;
		colors[1] = Color.GREEN;
		colors[2] = Color.BLUE;
		colors[3] = Color.TRANSPARENT;
		// A 2x2 bitmap with red and green on the top row and blue and transparent below, repeated
		// in both directions as a checker pattern.
		Bitmap bmp = Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.ARGB_8888);
		return new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}

	public static Shader MinkLinearShader(float left, float top, float right, float bottom) {
			// MIRROR reflects the gradient beyond its end points, so it continues red, green,
			// blue, green, red.
			return new LinearGradient(left, top, right, bottom, new int[] {Color.RED, Color.GREEN, Color.BLUE },null, Shader.TileMode.MIRROR);		
	}
}
