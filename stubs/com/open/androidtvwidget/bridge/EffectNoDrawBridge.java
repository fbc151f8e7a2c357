// Stand-in for com.open.androidtvwidget.bridge.EffectNoDrawBridge (TV focus-frame widget, not
// served): a bridge whose frame move time is set by the app.
package com.open.androidtvwidget.bridge;

public class EffectNoDrawBridge extends OpenEffectBridge {
	public void setTranDurAnimTime(int time) {
		mTranDurAnimTime = time;
	}
}
