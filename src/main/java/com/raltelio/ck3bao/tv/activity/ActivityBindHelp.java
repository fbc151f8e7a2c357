/*
 * Shows a QR code for the phone app to scan so it can bind this TV, then polls the server until a
 * new binding arrives. onCreate parses the device JSON and requests the QR code. The handler draws
 * the code on GET_QR_CODE_SUCCESS and starts polling. After each poll reply, success or failure,
 * START_REQUEST_DATA_DELAY is queued again after mRequestTime. When processDataJumpTo reports a
 * changed binding, a success dialog appears, and message 1022 then opens the bound screen through
 * startWhichActivity. The binding itself lives in the static mTvAppId and mActivityTypeStr fields
 * shared through ActivityEnv.
 */
package com.raltelio.ck3bao.tv.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.util.CreateQR_Picture;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;

import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivityBindHelp extends ActivityEnv {
	private Dialog mDialog;
	/**
	 * Delay in milliseconds between one poll reply and the next poll request.
	 */
	private int mRequestTime = 2000;
	private String mPlaceId;
	private RequestDataMethod mRequestDataMethod;
	private CreateQR_Picture mCreateQr;
	@SuppressWarnings("unused")
	private String TAG = this.getClass().getSimpleName();

	/**
	 * Both RequestDataMethod replies and this screen's own delayed messages (the poll timer and
	 * 1022) arrive here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// A reply that arrives after onDestroy is dropped, so it queues no new poll.
			if (isDestroyed()) return;
			processMsg(msg);
		}
	};
	/**
	 * True when launched with the appliance type, so Back just closes this screen instead of
	 * routing through startWhichActivity.
	 */
	private boolean mFromAirClean = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_bindhelp);
		mDialog = new Dialog(this, R.style.loading_dialog_style);
		ImageView img = (ImageView) findViewById(R.id.show_img_qr_code);
		mCreateQr = new CreateQR_Picture(img);

		// The result is parsed below as JSON with "mac" and "tvName" keys. If parsing fails, the
		// QR code is never requested, and polling never starts, because polling begins only after
		// a QR success.
		String cInfo = UtilMethods.getMacAddress(getBaseContext());

		GifImageView gif = (GifImageView) findViewById(R.id.gif_bind_help);
		// A failure loading the version text or the GIF is only logged, and onCreate carries on.
		try {
			TextView versionTv = (TextView) findViewById(R.id.version_app_tv);
			String versionStr = UtilMethods.getVersionStr(this,
					"com.raltelio.ck3bao.tv");
			versionTv.setText(versionStr + "");

			GifDrawable gifDrawable = new GifDrawable(getResources(),
					R.drawable.gif_bind_help);
			gif.setImageDrawable(gifDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing extra sets the shared static field to null, which clears any earlier binding
		// value.
		if (getIntent() != null) {
			mTvAppId = getIntent().getStringExtra(UtilConstants.KEY_DATA_ID);
			mActivityTypeStr = getIntent().getStringExtra(UtilConstants.KEY_APP_TYPE);
			if (mActivityTypeStr != null
					&& mActivityTypeStr.equals(UtilConstants.APPLIANCE_TYPE)) {
				mFromAirClean = true;
			} else {
				mFromAirClean = false;
			}
		}
		mRequestDataMethod = new RequestDataMethod(mHandler);

		try {
			JSONObject json = new JSONObject(cInfo);
			mRequestDataMethod.getTvAppQRCode(json.getString("mac"),
					json.getString("tvName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processMsg(Message msg) {
		switch (msg.what) {
		case UtilConstants.GET_QR_CODE_FAILED:
			// On failure the toast shows the reply object, and no polling is started.
			Toast.makeText(this, "二维码加载失败\n" + msg.obj, Toast.LENGTH_LONG)
					.show();
			break;
		case UtilConstants.GET_QR_CODE_SUCCESS:
			if (msg.obj != null) {
				// Quotes are stripped before encoding, so a reply of "\"abc\"" becomes abc.
				mCreateQr.createQRImage(msg.obj.toString().replace("\"", ""));
				startRequest();
			}
			break;
		case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS:
			if (msg.obj != null) {
				Map map = (Map) msg.obj;
				// This returns true only when the reply carries a tvAppId that differs from the
				// current one. Passing false also stores that new ID as mTvAppId.
				boolean flag = processDataJumpTo(map, false);
				if (flag) {
					showDialog();
					mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
				} else {
					mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mRequestTime);
				}
			} else {
				mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mRequestTime);
			}
			break;
		case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED:
			// Polling continues after a failure. If no saved last-data file exists, the binding is
			// cleared and both services stop; this happens only once, because the fields are then
			// null.
			mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mRequestTime);
			// without locally stored data, drop the current binding
			String oldStr = FileOperate
					.getStringFromPrivateDir(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
			if (oldStr == null) {
				if (mTvAppId != null && mActivityTypeStr != null) {
					mTvAppId = null;
					mActivityTypeStr = null;
					UtilMethods.stopService(this);
					UtilMethods.stopWetherService(this);
				}
			}
			break;
		case UtilConstants.START_REQUEST_DATA_DELAY:
			startRequest();
			break;
		// Posted by showDialog 3000 ms after the success dialog appears.
		case 1022:
			startActivity();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mFromAirClean) {
			finish();
		} else {
			startActivity();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed here; replies still in flight are dropped by the
		// isDestroyed check.
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeMessages(1022);
			mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		}
	}

	private void startRequest() {
		// Clearing pending polls first keeps at most one poll chain. With no UUID nothing is
		// requested, so no reply comes back and polling stops.
		if (mHandler != null) {
			mHandler.removeMessages(1022);
			mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		}
		mPlaceId = UtilMethods.getUUIDFromSdcard();
		if (mPlaceId != null && !mPlaceId.equals("")) {
			mRequestDataMethod.getStorageLatestAgent(mPlaceId);
		}
	}

	private void startActivity() {
		if (mHandler != null) {
			mHandler.removeMessages(1022);
			mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		}
		dismissDialog();
		// startWhichActivity finishes this screen and every registered activity.
		startWhichActivity();
	}

	private void showDialog() {
		try {
			if (mHandler != null) {
				mHandler.removeMessages(1022);
				mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
			}
			dismissDialog();
			View dView = LayoutInflater.from(this).inflate(
					R.layout.layout_dialog_bind_success, null);
			mDialog.setContentView(dView);
			// The dialog cannot be dismissed with Back, so the user waits for the 1022 timer.
			mDialog.setCancelable(false);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The 1022 timer is posted even if showing the dialog threw, so navigation still happens.
		if (mHandler != null) {
			mHandler.removeMessages(1022);
			mHandler.sendEmptyMessageDelayed(1022, 3000L);
		}
	}

	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
