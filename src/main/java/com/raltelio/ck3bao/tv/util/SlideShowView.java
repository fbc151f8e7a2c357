/*
 * Shows one full-size ImageView inside a FrameLayout. setImageUris resets the list and the index,
 * then showNext loads the next path and reposts itself on the view's handler as long as there is
 * more than one image. Detaching from the window removes the pending post.
 */
package com.raltelio.ck3bao.tv.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件: 全屏显示一张图片, 每隔 SHOW_TIME 毫秒换下一张, 最后一张之后回到第一张
 */
public class SlideShowView extends FrameLayout {
	private static final int SHOW_TIME = 5000;// 每张图片显示的时间
	private ImageView mImageView;
	private List<String> mImageUris = new ArrayList<String>();
	/**
	 * Set to -1 so the first showNext lands on index 0.
	 */
	private int mCurrentItem = -1;
	private Handler mHandler = new Handler();
	private Runnable mShowNext = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置要轮播的图片文件路径, 从第一张开始显示
	 */
	public void setImageUris(List<String> pImageUris) {
		// Cancels the running cycle first, so two chains never post at the same time.
		mHandler.removeCallbacks(mShowNext);
		mImageUris.clear();
		mImageUris.addAll(pImageUris);
		mCurrentItem = -1;
		showNext();
	}

	private void showNext() {
		if (mImageUris.size() == 0) {
			return;
		}
		// With three images the index goes -1, 0, 1, 2, 0.
		mCurrentItem = (mCurrentItem + 1) % mImageUris.size();
		// A missing or undecodable file yields null, which leaves the view blank for that slot.
		mImageView.setImageBitmap(UtilMethods.getBitmapFormFile(mImageUris
				.get(mCurrentItem)));
		if (mImageUris.size() > 1) {
			mHandler.postDelayed(mShowNext, SHOW_TIME);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mShowNext);
	}
}
