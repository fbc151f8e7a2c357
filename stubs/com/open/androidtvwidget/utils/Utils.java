// Stand-in for com.open.androidtvwidget.utils.Utils (TV focus-frame widget, not served).
package com.open.androidtvwidget.utils;

import android.os.Build;

public class Utils {
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
