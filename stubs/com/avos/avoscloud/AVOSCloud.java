package com.avos.avoscloud;

import android.content.Context;

/** Stand-in for the cloud SDK's AVOSCloud: keeps the app id and key that AVCloud sends along. */
public class AVOSCloud {
	static String appId;
	static String appKey;

	public static void initialize(Context context, String id, String key) {
		appId = id;
		appKey = key;
	}
}
