/*
 * Launch screen that chooses which screen to open. onCreate shows a wait dialog and asks the
 * server for the latest data under the stored UUID. A success map goes to JumpTo. A failure, or a
 * map whose text form is too short, goes to processFailed, which replays the saved last-data file
 * or falls back to the bind-help screen. JumpTo chooses the target from the "type" entry, deletes
 * the cached QR file when tvAppId changes, and finishes this screen.
 */
package com.raltelio.ck3bao.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.dboperate.OperateBeanFile;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.raltelio.ck3bao.tv.wether.ActivityWetherMain;

import java.io.File;
import java.util.Map;

public class ActivityBoot extends ActivityEnv {

	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS: // 播放所接收的来自 app 的数据
				@SuppressWarnings("unchecked")
				Map<Object, Object> map = (Map<Object, Object>) msg.obj;
				// Maps whose text form is 30 characters or fewer count as failures; for example,
				// an empty map prints as "{}", which is 2 characters.
				if (map != null && map.toString().length() > 30) {
					JumpTo(map);
				} else {
					processFailed();
				}
				break;
			case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED:
				processFailed();
				break;
			case 720:
				ActivityBoot.this.finish();
				break;
			}
		}
	};

	private void JumpTo(Map<Object, Object> map) {
		if (map.containsKey("type")) {
			String type = map.get("type").toString();
			if (map.containsKey("tvAppId")) {
				// Compares against the ID saved in preferences and sets the shared mTvAppId. A new
				// or changed ID deletes the cached QR code file.
				String oldTvAppId = TvHealthSharepreference
						.getInstance(ActivityBoot.this).getString(
								UtilConstants.KEY_TV_APP_ID);
				mTvAppId = map.get("tvAppId").toString();
				if (oldTvAppId == null || !oldTvAppId.equals(mTvAppId)) {
					FileOperate.delete(new File(UtilConstants.mQrCodeFileName));// 删除二维码
				}
			}
			if (type.equals(UtilConstants.WETHER_TYPE)) {
				// For the weather type without a cityId entry, no screen is opened and this screen
				// stays; only the wait dialog is dismissed. The same holds for single-source
				// without placeid.
				if (map.containsKey("cityId")) {
					String cityId = map.get("cityId").toString();
					if (cityId != null) {
						this.startActivity(new Intent(this,
								ActivityWetherMain.class));
						ActivityBoot.this.finish();
					}
				}
			} else if (type.equals(UtilConstants.SINGLE_SOURCE)) {
				if (map != null && map.containsKey("placeid")) {
					String placeId = map.get("placeid").toString();
					if (placeId != null) {
						this.startActivity(new Intent(this, ActivityMain.class));
						ActivityBoot.this.finish();
					}
				}
			} else if (type.equals(UtilConstants.MULTI_TYPE)) {
				// A multi-type binding whose ID differs from the stored one wipes the bean-file
				// table, then saves the new ID.
				String oldTvAppId = TvHealthSharepreference.getInstance(this)
						.getString(UtilConstants.KEY_TV_APP_ID);
				if (oldTvAppId != null && !oldTvAppId.equals(mTvAppId)) {
					OperateBeanFile.deleteAll(EnvApplication.getInstance()
							.getmDB());
				}
				TvHealthSharepreference.getInstance(this).saveColume(
						UtilConstants.KEY_TV_APP_ID, mTvAppId);
				this.startActivity(new Intent(this, ActivityLoopMain.class));
				ActivityBoot.this.finish();
			} else if (type.equals(UtilConstants.APPLIANCE_TYPE)) {
				this.startActivity(new Intent(this, ActivityAirClean.class));
				ActivityBoot.this.finish();
			} else {
				// An unknown type falls back to bind help with null extras, which clears the
				// shared binding fields there.
				startBindHelp(null, null);
				ActivityBoot.this.finish();
			}
		} else {
			startBindHelp(null, null);
			ActivityBoot.this.finish();
		}
		dissmissDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startRequestData();
		setContentView(R.layout.layout_activity_boot);
		// The request is started before the layout is set; its reply is handled later on the main
		// thread.
		UtilMethods.checkStoragePath();
	}

	private void startRequestData() {
		showWaitDialog(getResources().getString(
				R.string.string_please_wait_moment));
		UtilMethods.getMacAddress(getBaseContext()); // 获取TV的mac
		// Without a stored UUID nothing is requested, and it goes on as a failed request.
		String deviceId = UtilMethods.getUUIDFromSdcard();
		if (deviceId != null && !deviceId.equals("")) {
			RequestDataMethod mRequestDataMethod = new RequestDataMethod(
					mHandler);
			mRequestDataMethod.getStorageLatestAgent(deviceId);
		} else {
			// Posted rather than handled inline, so processFailed runs after onCreate returns.
			mHandler.sendEmptyMessage(UtilConstants.REQUEST_CK3_BAO_DATA_FAILED);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dissmissDialog();
	}

	/**
	 * Routes using the last saved map. An exception while doing so is only logged and leaves this
	 * screen open.
	 */
	private void processFailed() {
		Object obj = FileOperate
				.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
		if (obj != null) { // 上次文件存在
			try {
				Map<Object, Object> map = (Map<Object, Object>) obj;
				JumpTo(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			startBindHelp(null, null);
			ActivityBoot.this.finish();
		}
	}

}
