/*
 * Asks the getLatestAppVersion cloud function for the newest build of a package and compares it
 * with the installed versionCode. The result goes to the Handler given at construction, and each
 * callback posts one Message: update available, no update, or failure with the error text.
 */
package com.raltelio.ck3bao.tv.internetmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class CheckVersionMethod {
	private Handler mHandler;
	private String TAG = getClass().getSimpleName();
	public CheckVersionMethod(Handler pHandler) {
		mHandler = pHandler;
	}
	
	public void getLatestAppVersion(final Context pContext, final String pPackageName, final int pBuild,int systemInitCall){
	
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("bundle", pPackageName);
		Log.e(TAG, "*********pPackageName:" + pPackageName);
		AVCloud.callFunctionInBackground("getLatestAppVersion", _params, new FunctionCallback() {
		
			@Override
			public void done(Object result, AVException error) {
				Message msg = new Message();
				Log.e(TAG, "*********arg0:" + result + "  arg1:"+ error);
				if (error == null) {
					try {
						PackageManager packageManager = pContext.getPackageManager();
						Map<Object, Object> _object = (Map<Object, Object>) result;
						PackageInfo packInfo = packageManager.getPackageInfo(pPackageName, 0);
						int _local_version = packInfo.versionCode;
						// A missing build key unboxes null and throws, and so does a package that
						// is not installed. The catch turns both into UPDATE_VERSION_FAILED with
						// the exception text.
						int build = (Integer) _object.get("build");
						// Only a strictly higher server build counts: server 13 against local 12
						// gives UPDATE_VERSION, while 12 against 12 gives NO_UPDATE_VERSION. Both
						// carry the server map as obj.
						if (build > _local_version) {
							msg.obj = _object;
							msg.what = UtilConstants.UPDATE_VERSION;
						} else {
							msg.obj = _object;
							msg.what = UtilConstants.NO_UPDATE_VERSION;
						}
					} catch (Exception e) {
						msg.obj = e.getMessage();
						msg.what = UtilConstants.UPDATE_VERSION_FAILED;
						e.printStackTrace();
					}
				} else {
					msg.what = UtilConstants.UPDATE_VERSION_FAILED;
					msg.obj = error.getMessage();
				}
				mHandler.sendMessage(msg);
			}
		});
	}
	

}
