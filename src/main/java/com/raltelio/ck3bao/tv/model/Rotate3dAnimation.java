package com.raltelio.ck3bao.tv.model;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D 翻转动画: 绕 (centerX, centerY) 从 fromDegrees 转到 toDegrees, 同时在 Z 轴上移动.
 * reverse 为 true 时视图先后退到 depthZ (转到一半时最远) 再回到原位;
 * 为 false 时视图从 depthZ 处开始, 一边转一边回到原位.
 * 两种情况结束时都回到原位, 所以 setFillAfter(true) 后视图保持原来的大小.
 * rotateX 为 true 时绕 X 轴上下翻转, false 时绕 Y 轴左右翻转.
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private final boolean mRotateX;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse, boolean rotateX) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
		mRotateX = rotateX;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		float depth;
		if (mReverse) {
			depth = mDepthZ * (float) Math.sin(Math.PI * interpolatedTime);
		} else {
			depth = mDepthZ * (1.0f - interpolatedTime);
		}
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, depth);
		if (mRotateX) {
			mCamera.rotateX(degrees);
		} else {
			mCamera.rotateY(degrees);
		}
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// 以 (centerX, centerY) 为中心旋转
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
