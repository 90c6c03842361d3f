/*
 * Rotates a view about the X or Y axis in 3D as the animation runs, while moving a camera along Z
 * to give depth. The constructor fixes the angle range, pivot, depth and direction. initialize
 * creates the Camera, and on each frame applyTransformation interpolates the angle, writes the
 * camera's rotation into the transformation matrix, and shifts that matrix so the turn happens
 * around the given centre.
 */
package com.cysaza.core.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CRotate3dAnimation extends Animation {
	public enum Rotate3d_Direction { X, Y };

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final Rotate3d_Direction mDirection;
	private final boolean mReverse;
	
	private Camera mCamera;

	public boolean getReverse() {
		return mReverse;
	}

	public CRotate3dAnimation(Rotate3d_Direction direction, float fromDegrees, float toDegrees,
			float centerX, float centerY, float depthZ, boolean reverse) {
		mDirection = direction;
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation relies on this Camera, so mCamera stays null until initialize has
		// run.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = mFromDegrees;
		// Linear mix of the two angles: from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
		float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

		final float centerX = mCenterX;
		final float centerY = mCenterY;
		final Camera camera = mCamera;

		final Matrix matrix = t.getMatrix();

		camera.save();
		// When mReverse is false, the depth falls from mDepthZ at the start to 0 at the end; when
		// it is true, the depth rises from 0 to mDepthZ.
		if (mReverse) {
			camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		// Any direction other than Y, including X, rotates about the X axis.
		if(mDirection == Rotate3d_Direction.Y)
			camera.rotateY(degrees);
		else
			camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// The pre and post translations move the pivot to (centerX, centerY); without them the
		// view would turn around its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
