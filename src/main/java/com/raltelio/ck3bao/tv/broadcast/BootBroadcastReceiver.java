/*
 * Starts FloatViewService when the device finishes booting; any other broadcast reaching onReceive
 * is only logged. The receiver keeps no state, and each call builds a fresh explicit Intent naming
 * the service class. restartService first stores true under ShowFloatActivity.KEY_STOP_SERVICE in
 * TvHealthSharepreference, then stops the service and starts it again.
 */
package com.raltelio.ck3bao.tv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.raltelio.ck3bao.tv.main.ShowFloatActivity;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;

/**
 * 开机自启动广播
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	private String TAG = BootBroadcastReceiver.class.getSimpleName();
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
	static final String ACTION_CONNECTIVITY_CHANGE= "android.net.conn.CONNECTIVITY_CHANGE";
	static final String ACTION_PACKAGE_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";
	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d(TAG, "BootBroadcastReceiver******************getaction:"+ intent.getAction());
		// Only BOOT_COMPLETED leads to a service start; the other action constants declared above
		// are not checked here.
		if (intent.getAction().equals(ACTION)) {
		    Log.d(TAG, "BootBroadcastReceiver******************");
			startService(context);
		}
	}

	private void restartService(Context context){
		// The flag is written before the stop and start, so it is already stored by the time the
		// service is started again.
		TvHealthSharepreference.getInstance(context).saveBoolean(ShowFloatActivity.KEY_STOP_SERVICE, true);
		try{
			Intent intent1 = new Intent();
			intent1.setClass(context, FloatViewService.class);
			context.stopService(intent1);
		}catch(Exception e){
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClass(context, FloatViewService.class);
		context.startService(intent);
	}
	private void startService(Context context){
		Intent intent = new Intent();
		intent.setClass(context, FloatViewService.class);
		context.startService(intent);
	}
}
