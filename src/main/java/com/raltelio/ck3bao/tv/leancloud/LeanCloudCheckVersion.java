/*
 * Asks the cloud function "getLatestAppVersion" for the newest release of this app's package and
 * compares the returned build number with the installed versionCode. If the cloud build is higher,
 * it shows a dialog whose button starts a download of the returned installUrl. Each outcome is
 * reported as one message to the Handler given at construction: 108 for a newer build (obj is the
 * response map), 109 when it is not newer, and 110 on a cloud error or any exception while
 * handling the response.
 */
package com.raltelio.ck3bao.tv.leancloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.pgyersdk.update.UpdateManagerListener;

import java.util.HashMap;
import java.util.Map;

/** 通过云端获取App 最新版本，有新版本时提示下载更新 */
public class LeanCloudCheckVersion {

	private String TAG = LeanCloudCheckVersion.class.getSimpleName();
	private Handler mHandler;

	public LeanCloudCheckVersion(Handler pHandler) {
		this.mHandler = pHandler;
	}

	/**
	 * 获取最新app 版本
	 * 
	 * @param pContext
	 */
	public void getLatestAppVersion(final Activity pContext) {

		Map<String, Object> _params = new HashMap<String, Object>();
		final String _packageName = pContext.getPackageName();
		_params.put("bundle", _packageName);
		// The callback runs later, so pContext must still be a live Activity when the dialog is
		// built.
		AVCloud.callFunctionInBackground("getLatestAppVersion", _params,
				new FunctionCallback() {
					@Override
					public void done(Object arg0, AVException arg1) {
						Log.e(TAG, " arg0:" + arg0 + " arg1:" + arg1);
						Message msg = new Message();
						if (arg1 == null) {
							try {
								/** 获取本程序版本号 */
								PackageManager packageManager = pContext
										.getPackageManager();
								PackageInfo packInfo = packageManager
										.getPackageInfo(_packageName, 0);
								int _local_version = packInfo.versionCode;

								// The response is cast to a map holding changeLog, installUrl,
								// versionShort and build. A missing build makes the Integer
								// unboxing throw, and the catch below turns that into 110.
								Map<Object, Object> _object = (Map) arg0;
								String changeLog = (String) _object.get("changeLog");
								final String installUrl = (String) _object
										.get("installUrl");
								final String versionStr = (String) _object
										.get("versionShort");
								int build = (Integer) _object.get("build");

								// Example: build 12 against a local versionCode of 11 gives 108
								// and the dialog. Equal or lower values give 109.
								if (build > _local_version) {
									msg.obj = _object;
									msg.what = 108;
									UpdateManagerListener updateManagerListener = new UpdateManagerListener() {
										@Override
										public void onUpdateAvailable(
												String result) {
										}

										@Override
										public void onNoUpdateAvailable() {
										}
									};
									// The dialog is shown on the Activity before the handler
									// message is sent. The download starts only when the "确定"
									// button is pressed.
									new AlertDialog.Builder(pContext)
											.setTitle("更新")
											.setMessage("升级到" + versionStr + " 版本")
											.setNegativeButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int i) {
															UpdateManagerListener
																	.startDownloadTask(
																			pContext,
																			installUrl);
														}
													}).show();
								} else {
									msg.what = 109;
								}
							} catch (Exception e) {
								// In this path obj stays null, while the cloud-error path below
								// puts the error text in obj.
								msg.what = 110;
								e.printStackTrace();
							}
						} else {
							msg.what = 110;
							msg.obj = arg1.getMessage();
						}
						mHandler.sendMessage(msg);
					}
				});
	}

}
