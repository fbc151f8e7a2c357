// Stand-in for com.open.androidtvwidget.view.MainUpView (TV focus-frame widget, not served).
// setFocusView scales the new view up and the old one back to 1; the view draws the up-rect
// drawable around the focused view, widened by the padding rectangle. Place it last (on top) in a
// layout that covers the tiles.
package com.open.androidtvwidget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.open.androidtvwidget.bridge.OpenEffectBridge;

public class MainUpView extends View {
	private OpenEffectBridge mBridge = new OpenEffectBridge();
	private RectF mPadding = new RectF();
	private Drawable mUpRect;
	private View mFocusView;
	private final int[] mWhere = new int[2];
	private final ViewTreeObserver.OnGlobalLayoutListener mRelayout = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			invalidate();
		}
	};
	private final ValueAnimator.AnimatorUpdateListener mRedraw = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			invalidate();
		}
	};

	public MainUpView(Context context) {
		super(context);
	}

	public MainUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainUpView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public OpenEffectBridge getEffectBridge() {
		return mBridge;
	}

	public void setEffectBridge(OpenEffectBridge bridge) {
		mBridge = bridge;
	}

	public void setDrawUpRectPadding(RectF padding) {
		mPadding = new RectF(padding);
		invalidate();
	}

	public void setUpRectResource(int resId) {
		mUpRect = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFocusView(View newView, View oldView, float scale) {
		int time = mBridge.getTranDurAnimTime();
		if (oldView != null && oldView != newView) {
			oldView.animate().scaleX(1f).scaleY(1f).setDuration(time).setUpdateListener(mRedraw).start();
		}
		if (newView != null) {
			newView.animate().scaleX(scale).scaleY(scale).setDuration(time).setUpdateListener(mRedraw).start();
		}
		mFocusView = newView;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(mRelayout);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(mRelayout);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View v = mFocusView;
		if (mUpRect == null || v == null || !v.isShown()) {
			return;
		}
		// Window positions of both views give the focused view's box in this view's coordinates;
		// the position already includes the view's scale, the size does not.
		getLocationInWindow(mWhere);
		int x0 = mWhere[0];
		int y0 = mWhere[1];
		v.getLocationInWindow(mWhere);
		float left = mWhere[0] - x0;
		float top = mWhere[1] - y0;
		mUpRect.setBounds(Math.round(left - mPadding.left), Math.round(top - mPadding.top),
				Math.round(left + v.getWidth() * v.getScaleX() + mPadding.right),
				Math.round(top + v.getHeight() * v.getScaleY() + mPadding.bottom));
		mUpRect.draw(canvas);
	}
}
