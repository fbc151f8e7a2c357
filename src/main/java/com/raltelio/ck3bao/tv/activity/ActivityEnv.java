/*
 * Base activity for every screen. It sets up a full-screen, keep-screen-on window, registers
 * itself with EnvApplication, and holds the binding state in static fields that all subclasses
 * share. processDataJumpTo compares an incoming server map with that state. startWhichActivity
 * then opens the screen that matches mActivityTypeStr and finishes every registered activity. The
 * class also provides a two-press exit for the main screens, one progress dialog per activity, and
 * the route to the bind-help screen.
 */
package com.raltelio.ck3bao.tv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.dboperate.OperateBeanFile;
import com.raltelio.ck3bao.tv.model.BeanFile;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.raltelio.ck3bao.tv.wether.ActivityWetherMain;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ActivityEnv extends Activity {
	/**
	 * Time of the last Back press on a main screen; a second press within 2000 ms exits.
	 */
	private long mExitTime;
	 /**
	  * Static, so the value outlives activity instances. It is set by processDataJumpTo and by
	  * ActivityBindHelp's intent extras.
	  */
	 public static String mActivityTypeStr;
	public static String mServiceTypeStr;
	public static String mTvAppId;
	public static String mServiceTVappId;
	/**
	 * Loaded only for ActivityLoopMain in onCreate; it stays null for other screens.
	 */
	public List<BeanFile> BeanFileList;
	private static Context mContext;
	private ProgressDialog mPro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉信息栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window feature is requested before super.onCreate and before any subclass sets its
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// The application context, which processDataJumpTo uses for preferences.
		mContext = getApplicationContext();
		EnvApplication.getInstance().addActivity(this);
		Log.e("Activity", "Activity：" + this.getClass().getSimpleName());
		if (this.getClass().equals(ActivityLoopMain.class)) {
			BeanFileList = OperateBeanFile.getBeanFileAll(EnvApplication
					.getInstance().getmDB());
		}
	}
	
	@Override
	public void onBackPressed() {
	     // Matches by simple class name, so only these three screens need a double press to exit.
	     if (this.getClass().getSimpleName().equals("ActivityLoopMain") ||this.getClass().getSimpleName().equals("ActivityMain") || this.getClass().getSimpleName().equals("ActivityWetherMain") ) {
	    	 exit();
	       } else {
	      super.onBackPressed();
	      this.finish();
	     }
	}
	
	 /* * 退出方法start */
	 public void exit() {
	     // The first press shows a toast and records the time. For example, presses at 0 ms and
	     // 1500 ms exit the process; a press at 2500 ms shows the toast again.
	     if ((System.currentTimeMillis() - mExitTime) > 2000) {
	      Toast.makeText(getApplicationContext(), "再按一次退出",
	        Toast.LENGTH_LONG).show();
	      mExitTime = System.currentTimeMillis();
	     } else {
	      this.finish();
	      System.exit(0);
	     }
	    }
  	
	/**
	 * 跳转去对应页面
	 * */
	public  void startWhichActivity(){
		// With no binding or an unrecognised type, no screen is started, but all activities are
		// still finished.
		if (mTvAppId != null && mActivityTypeStr != null) {
			if (mActivityTypeStr.equals(UtilConstants.WETHER_TYPE)) {
				UtilMethods.startWetherService(this);
				Intent intent = new Intent(this, ActivityWetherMain.class);
				this.startActivity(intent);
			} else if (mActivityTypeStr.equals(UtilConstants.SINGLE_SOURCE)) {
				UtilMethods.startService(this);
				Intent intent = new Intent(this, ActivityMain.class);
				this.startActivity(intent);
			} else if (mActivityTypeStr.equals(UtilConstants.MULTI_TYPE)) {
				// Multi and appliance screens stop both services, while weather and single-source
				// each start their own service.
				UtilMethods.stopService(this);
				UtilMethods.stopWetherService(this);
				Intent intent = new Intent(this, ActivityLoopMain.class);
				this.startActivity(intent);
 
			} else if (mActivityTypeStr.equals(UtilConstants.APPLIANCE_TYPE)) {
				UtilMethods.stopService(this);
				UtilMethods.stopWetherService(this);
				Intent intent = new Intent(this, ActivityAirClean.class);
				this.startActivity(intent);
			}
		}
		EnvApplication.getInstance().finishAllActivity();
		this.finish();
	}

	/**
	 * Returns true only when the map has tvAppId and type entries and the ID differs from
	 * mTvAppId; the QR file and all bean-file rows are then deleted. The type is updated even when
	 * the result is false. With pService true the ID is not stored, so a repeat call returns true
	 * again. Example: mTvAppId "a" and map ID "b" give true and set "b"; a second "b" gives false.
	 */
	public static boolean processDataJumpTo(Map<Object, Object> map,
			boolean pService) {
		if (map.containsKey("tvAppId")) {
			String tvAppIdStr = map.get("tvAppId").toString();
			if (tvAppIdStr != null && map.containsKey("type")) {
				String type = map.get("type").toString();
				if (type.equals(UtilConstants.WETHER_TYPE)) {
					mActivityTypeStr = UtilConstants.WETHER_TYPE;
				} else if (type.equals(UtilConstants.SINGLE_SOURCE)) {
					mActivityTypeStr = UtilConstants.SINGLE_SOURCE;
				} else if (type.equals(UtilConstants.MULTI_TYPE)) {
					mActivityTypeStr = UtilConstants.MULTI_TYPE;
				} else if (type.equals(UtilConstants.APPLIANCE_TYPE)) {
					mActivityTypeStr = UtilConstants.APPLIANCE_TYPE;
				}
				if (!tvAppIdStr.equals(mTvAppId)) {
					FileOperate.delete(new File(UtilConstants.mQrCodeFileName));// 删除二维码
					OperateBeanFile.deleteAll(EnvApplication.getInstance()
							.getmDB());
					if (!pService) {
						mTvAppId = tvAppIdStr;
						TvHealthSharepreference.getInstance(mContext)
								.saveColume(UtilConstants.KEY_TV_APP_ID, mTvAppId);
					}
					return true;
				}
			}
		}
		return false;
	}
	
	public void showWaitDialog(String strMsg) {
		// A new dialog is created only when none is showing; otherwise the message stays
		// unchanged.
		if (mPro == null||!mPro.isShowing()) {
			mPro = new ProgressDialog(this,R.style.loading_dialog_style);
			mPro.setMessage(strMsg);
			mPro.show();
		}

	}

	public void dissmissDialog() {
		// Posted to the UI thread so callers on any thread can dismiss the dialog; dismissal
		// errors are ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mPro != null && mPro.isShowing()) {
						mPro.dismiss();
					}
				} catch (Exception e) {
				}
			}
		});

	}
	
	//强制跳转至引导页
	public void startBindHelp(String aDataId,String aActivity) {
		// The extras may be null, in which case ActivityBindHelp clears the shared binding fields.
		// The calling screen finishes.
		Intent intent = new Intent(getApplicationContext(),
				ActivityBindHelp.class);
		intent.putExtra(UtilConstants.KEY_DATA_ID, aDataId);
		intent.putExtra(UtilConstants.KEY_APP_TYPE, aActivity);
		startActivity(intent);
		this.finish();
	}
	
}
