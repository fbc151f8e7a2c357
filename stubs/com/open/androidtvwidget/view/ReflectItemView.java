// Stand-in for com.open.androidtvwidget.view.ReflectItemView (TV focus-frame widget, not served):
// a plain FrameLayout, one focusable tile.
package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReflectItemView extends FrameLayout {
	public ReflectItemView(Context context) {
		super(context);
	}

	public ReflectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReflectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
