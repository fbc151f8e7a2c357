// Stand-in for com.open.androidtvwidget.bridge.OpenEffectBridge (TV focus-frame widget, not
// served): the default bridge of a MainUpView; it holds the time the frame takes to move.
package com.open.androidtvwidget.bridge;

public class OpenEffectBridge {
	protected int mTranDurAnimTime = 300;

	public int getTranDurAnimTime() {
		return mTranDurAnimTime;
	}
}
