// Stand-in for com.open.androidtvwidget.view.MainLayout (TV focus-frame widget, not served):
// a plain FrameLayout, the layout holding the focusable tiles.
package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MainLayout extends FrameLayout {
	public MainLayout(Context context) {
		super(context);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
