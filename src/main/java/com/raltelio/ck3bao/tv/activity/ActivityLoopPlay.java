/*
 * Runs a full-screen carousel over the places stored in the local database, fetching each place's
 * latest indoor and outdoor readings and painting them onto fixed views. Control loops through one
 * handler. startRequestData asks the server about the current place, and the reply reaches
 * processMsgData, which calls updateView and then sendNextRequst. That posts a delayed tick, which
 * runs startNextRequestData to advance the wrapped position, start the next request and refresh
 * the QR code. onPause stops the loop by clearing the shared mResume flag and dropping the pending
 * tick, and onResume repeats the request for the current position. On a failed request the place's
 * cached map is shown instead, vanished places are marked deleted, and a deleted share sends the
 * user to binding help and closes every activity.
 */
package com.raltelio.ck3bao.tv.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapter.AdapterLoopList;
import com.raltelio.ck3bao.tv.dboperate.OperateBeanFile;
import com.raltelio.ck3bao.tv.internetmethod.DownLoadQrCode;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.model.BeanFile;
import com.raltelio.ck3bao.tv.model.Rotate3dAnimation;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.raltelio.ck3bao.tv.util.UtilTime;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Map;

/**
 * Relies on BeanFileList from the parent class holding at least one entry: startRequestData and
 * the next-name lookup index into it without a size check, and startNextRequestData divides by its
 * size.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("all")
public class ActivityLoopPlay extends ActivityEnv {

	/**
	 * Unwrapped count of loop ticks since creation; it only grows, and mPositionData holds it
	 * modulo the list size, so with three entries a value of 4 selects position 1.
	 */
	private int mCurrentPlayIndex;

	private ListView mDataListView;
	/**
	 * Device identifier read from external storage at startup and sent with every data request.
	 */
	private String mTvMac;
	/**
	 * Delay handed to the handler for the next tick; updateView may write the server's wait into
	 * it, but sendNextRequst replaces it with a table lookup before each use.
	 */
	private int mRequestDataSpace = 60;
	/**
	 * Recreated on every startRequestData so each request posts its reply to mHandlerGetData.
	 */
	private RequestDataMethod mRequestDataMethod;
	private AdapterLoopList mAdapterLoopList;

	// 室外天气
	private TextView mTemOdTv;
	private TextView mHumOdTv;
	private TextView mPm25OdTv;
	private TextView mPm10OdTv;
	private ImageView mOutPm25Iv;
	private ImageView mOutPm10Iv;
	private ImageView mOutHumIv;
	private TextView mAqiTv;
	private TextView mWeatherTextTv;
	private ImageView mWeatherIV;
	private TextView mCityTv;
	private TextView mTimeTv;
	private TextView mFileNameTv;
	private TextView mNoiseTv;
	// 温度
	private TextView mTemTv;
	private TextView mTemUnitTv, mTemOdUnitTv;
	private TextView mTemLeveTv;
	private ImageView mTemIv;
	// 湿度
	private TextView mHumTv;
	private TextView mHumUnitTv;
	private TextView mHumLeveTv;
	private ImageView mHumIv;

	// 噪音
	private TextView mNoiseUnitTv;
	private TextView mNoiseLeveTv;
	private ImageView mNoiseIv;
	// 甲醛
	private TextView mHchoTv;
	private TextView mHchoLeveTv;
	private ImageView mHchoIv;
	// PM25
	private TextView mPm25Tv;
	private TextView mPm25LeveTv;
	private ImageView mPm25Iv;
	// rate
	private TextView mHazeRateTv;
	private TextView mHazeRateUnitTv;
	private TextView mRateLeveTv;
	// TVOC
	private TextView mTvocTv;
	private TextView mTvocLeveTv;
	private ImageView mTvocIv;
	// ECO2
	private TextView mECo2Tv;
	private TextView mECo2LeveTv;
	private ImageView mECo2Iv;
	// PM10;
	private TextView mPM10Tv;
	private TextView mPM10LeveTv;
	private ImageView mPm10Iv;

	/**
	 * These indoor metric panels are only touched by clearAnimation, which stops any animation on
	 * them.
	 */
	private RelativeLayout mRlPm25;
	private RelativeLayout mRlPm10;
	private RelativeLayout mRlHcho;
	private RelativeLayout mRlTvoc;
	private RelativeLayout mRlTem;
	private RelativeLayout mRlHum;
	private RelativeLayout mRlEco2;

	private RelativeLayout mRlNoise;

	/**
	 * Background holder for the haze-rate badge, recoloured by the chumailv section of updateView.
	 */
	private LinearLayout mHazeRateLinear;

	/**
	 * Shows the name of the entry that plays after the current one, wrapping to the first.
	 */
	private TextView mTvNextPlayName;

	/**
	 * File id of the place being shown; set by startRequestData, possibly overwritten by the
	 * reply's placeid, and used on failure as both the cache key and the name of the local folder
	 * to delete.
	 */
	private String mCurrentPlaceId;

	/**
	 * mLLData1 and mLLData2 flip on each update; mLLQrCode is shown only after a QR bitmap loads.
	 */
	private LinearLayout mLLData1, mLLData2, mLLQrCode;

	/**
	 * Every message, network replies and the loop tick alike, goes through dispatchMessage to
	 * processMsgData; the no-argument Handler binds to the Looper of the thread that builds the
	 * activity, so handling runs on the UI thread.
	 */
	private Handler mHandlerGetData = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			processMsgData(msg);
		};
	};
	/**
	 * Index into BeanFileList of the entry being shown: 0 at start, later mCurrentPlayIndex modulo
	 * the list size.
	 */
	private int mPositionData;
	private ImageView mQrCodeIv;
	/**
	 * File ids of every entry, built once in initData and sent with each QR code request.
	 */
	private JSONArray mPlaceIdJsonArray;
	/**
	 * Static, so it is shared by every instance of this activity; sendNextRequst reads it to
	 * decide whether to schedule another tick.
	 */
	private static boolean mResume = false;
	private String TAG = ActivityLoopPlay.class.getSimpleName();

	/**
	 * Last rotation started by startAnimation, kept so clearAnimation can cancel it.
	 */
	private Rotate3dAnimation mRotation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature have to be applied before setContentView;
		// requesting a window feature after content is set throws.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_loop_play);
		// initView must run first, because initData attaches the adapter to the list view that
		// initView looks up.
		initView();
		initData();

		// Removes any QR image file left from an earlier run before a new download is started into
		// the same path.
		FileOperate.delete(new File(UtilConstants.mQrCodeFileName));
		startRequestQrcode();
	}

	// 获取二维码图片
	private void startRequestQrcode() {
		// Passes the file ids of all entries and the target path together with the handler, whose
		// QR cases later read that same path.
		new DownLoadQrCode(this, mHandlerGetData)
				.startRequestQrTiket(mPlaceIdJsonArray,
						UtilConstants.mQrCodeFileName);
	}

	@Override
	protected void onResume() {
		// Set before startRequestData so the reply to this request is allowed to schedule the next
		// tick.
		mResume = true;
		super.onResume();
		// Drops animations left from before the pause, then requests the current position again
		// without advancing it.
		clearAnimation();
		startRequestData();
	}

	/**
	 * Clears animations on all eight metric panels and both data rows, and cancels the last flip
	 * if one was created.
	 */
	private void clearAnimation() {
		mRlEco2.clearAnimation();
		mRlPm10.clearAnimation();
		mRlPm25.clearAnimation();
		mRlTem.clearAnimation();
		mRlHum.clearAnimation();
		mRlNoise.clearAnimation();
		mRlTvoc.clearAnimation();
		mRlHcho.clearAnimation();
		mLLData1.clearAnimation();
		mLLData2.clearAnimation();
		if (mRotation != null) {
			mRotation.cancel();
		}
	}

	@Override
	protected void onPause() {
		// Cleared before the pending tick is removed, so a reply still in flight cannot reschedule
		// the loop while paused.
		mResume = false;
		super.onPause();
		clearAnimation();
		if (mHandlerGetData != null) {
			mHandlerGetData.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		}
	}

	/**
	 * Looks every view up once so updateView can write to them on each reply.
	 */
	private void initView() {

		mTemOdTv = (TextView) findViewById(R.id.tv_tem_od);
		mTemOdUnitTv = (TextView) findViewById(R.id.tv_tem_od_uint);

		mTemTv = (TextView) findViewById(R.id.tv_tem_value);
		mTimeTv = (TextView) findViewById(R.id.tv_show_measure_time);
		mRateLeveTv = (TextView) findViewById(R.id.tv_rate_leve);
		mHumTv = (TextView) findViewById(R.id.tv_hum_value);
		mHumOdTv = (TextView) findViewById(R.id.tv_hum_od);

		mNoiseTv = (TextView) findViewById(R.id.tv_noise_value);

		mHchoTv = (TextView) findViewById(R.id.tv_hcho_value);

		mPm25Tv = (TextView) findViewById(R.id.tv_pm25_value);
		mPm25OdTv = (TextView) findViewById(R.id.tv_pm_od);
		mHazeRateUnitTv = (TextView) findViewById(R.id.tv_haze_rate_unit);
		mTemUnitTv = (TextView) findViewById(R.id.tv_tem_value_unit);
		mHumUnitTv = (TextView) findViewById(R.id.tv_hum_value_unit);
		mNoiseUnitTv = (TextView) findViewById(R.id.tv_noise_value_unit);
		mTemLeveTv = (TextView) findViewById(R.id.tv_tem_value_leve);
		mHumLeveTv = (TextView) findViewById(R.id.tv_hum_value_leve);
		mNoiseLeveTv = (TextView) findViewById(R.id.tv_noise_value_leve);
		mPm25LeveTv = (TextView) findViewById(R.id.tv_pm25_value_leve);
		mHchoLeveTv = (TextView) findViewById(R.id.tv_hcho_value_leve);
		mHazeRateTv = (TextView) findViewById(R.id.tv_haze_rate);
		mPm10OdTv = (TextView) findViewById(R.id.tv_pm10_od);
		mTvocTv = (TextView) findViewById(R.id.tv_tvoc_value);

		mTvocLeveTv = (TextView) findViewById(R.id.tv_tvoc_value_leve);
		mECo2Tv = (TextView) findViewById(R.id.tv_eco2_value);
		mECo2LeveTv = (TextView) findViewById(R.id.tv_eco2_value_leve);
		mPM10Tv = (TextView) findViewById(R.id.tv_pm10_value);
		mPM10LeveTv = (TextView) findViewById(R.id.tv_pm10_value_leve);
		mAqiTv = (TextView) findViewById(R.id.tv_od_aqi);
		mWeatherIV = (ImageView) findViewById(R.id.iv_weather_icon);
		mWeatherTextTv = (TextView) findViewById(R.id.tv_wether_text);
		mFileNameTv = (TextView) findViewById(R.id.tv_file_name);
		mCityTv = (TextView) findViewById(R.id.tv_city_text);

		mOutPm25Iv = (ImageView) findViewById(R.id.iv_out_pm25_leve);
		mOutPm10Iv = (ImageView) findViewById(R.id.iv_out_pm10_leve);
		mOutHumIv = (ImageView) findViewById(R.id.iv_out_hum_leve);

		mPm25Iv = (ImageView) findViewById(R.id.iv_pm25);
		mPm10Iv = (ImageView) findViewById(R.id.iv_pm10);
		mTvocIv = (ImageView) findViewById(R.id.iv_tvoc);
		mHchoIv = (ImageView) findViewById(R.id.iv_hcho);
		mTemIv = (ImageView) findViewById(R.id.iv_tem);
		mHumIv = (ImageView) findViewById(R.id.iv_hum);
		mNoiseIv = (ImageView) findViewById(R.id.iv_noise);
		mECo2Iv = (ImageView) findViewById(R.id.iv_eco2);

		mRlPm25 = (RelativeLayout) findViewById(R.id.rl_pm25);
		mRlPm10 = (RelativeLayout) findViewById(R.id.rl_pm10);
		mRlHcho = (RelativeLayout) findViewById(R.id.rl_hcho);
		mRlTvoc = (RelativeLayout) findViewById(R.id.rl_tvoc);
		mRlTem = (RelativeLayout) findViewById(R.id.rl_tem);
		mRlHum = (RelativeLayout) findViewById(R.id.rl_hum);
		mRlEco2 = (RelativeLayout) findViewById(R.id.rl_eco2);
		mRlNoise = (RelativeLayout) findViewById(R.id.rl_noise);

		mHazeRateLinear = (LinearLayout) findViewById(R.id.ll_rate_leve);

		mDataListView = (ListView) findViewById(R.id.lv_play_list);
		mTvNextPlayName = (TextView) findViewById(R.id.tv_will_paly);

		mLLData1 = (LinearLayout) findViewById(R.id.ll_data1);
		mLLData2 = (LinearLayout) findViewById(R.id.ll_data2);
		mLLQrCode = (LinearLayout) findViewById(R.id.qr_ll);
		mQrCodeIv = (ImageView) findViewById(R.id.img_show_qr_code);
	}

	private void initData() {
		// Reads the device identifier and the stored entries (queried with argument 1) and binds
		// the entries to the list.
		mTvMac = UtilMethods.getUUIDFromSdcard();
		BeanFileList = OperateBeanFile.getBeanFile(EnvApplication
				.getInstance().getmDB(), 1);
		mAdapterLoopList = new AdapterLoopList(this, BeanFileList);
		mDataListView.setAdapter(mAdapterLoopList);
		// Playback starts at entry 0, so the list is scrolled to row 1, the next to play, when
		// that row exists.
		mCurrentPlayIndex = 0;
		int index = mCurrentPlayIndex + 1;
		if (index < BeanFileList.size()) {
			mDataListView.smoothScrollToPositionFromTop(index, 0);
			mDataListView.setSelection(index);
		}
		mDataListView.clearFocus();
		// Any selection clears focus and makes the list unfocusable, so the list only shows
		// progress instead of holding the remote's focus.
		mDataListView.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.clearFocus();
				parent.setFocusable(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.clearFocus();
				parent.setFocusable(false);
			}
		});
		// 获取所有的placeid用于二维码获取
		mPlaceIdJsonArray = new JSONArray();
		// One file id per entry, in the same order as BeanFileList, duplicates included.
		for (int i = 0; i < BeanFileList.size(); i++) {
			mPlaceIdJsonArray.add(BeanFileList.get(i).getFile_id());
		}
		// With fewer than four entries the list is sized to one h_65 row per entry except the
		// current one: three entries give two rows, and one entry gives a height of zero.
		if (BeanFileList.size() < 4) {
			int height = (int) (getResources().getDimension(R.dimen.h_65) * (BeanFileList
					.size() - 1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			mDataListView.setLayoutParams(params);

			// 单个时显示文字提示并隐藏列表，多个时显示列表
			TextView tvShow = (TextView) findViewById(R.id.tv_info_loop);
			// A single entry has no next item, so the hint text takes the place of the list.
			if (BeanFileList.size() == 1) {
				tvShow.setVisibility(View.VISIBLE);
				mDataListView.setVisibility(View.GONE);
			} else {
				tvShow.setVisibility(View.GONE);
				mDataListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Routes handler messages by what: data replies update the views and reschedule, the delay
	 * tick advances the loop, and the QR cases show or hide the code panel.
	 */
	@SuppressWarnings("unchecked")
	private void processMsgData(Message msg) {
		switch (msg.what) {
		case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS:
			// A success with no payload still reschedules, so the loop keeps running with the
			// previous values on screen.
			if (msg.obj != null) {
				Map<Object, Object> map = (Map<Object, Object>) msg.obj;
				updateView(map);
			}
			// 发送下次请求。
			sendNextRequst();
			break;
		case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED:
			// Failure replies carry the error text as a String, and the branches below match
			// substrings of it.
			String returnMsg = (String) msg.obj;
			// Any of these three texts means the place's data is gone: its folder under
			// files/tvenv is deleted, the entry is marked deleted in memory and in the database,
			// and the list scrolls on.
			if (returnMsg.contains("FileNotFoundException")
					|| returnMsg.contains("没有匹配授权的数据显示")
					|| returnMsg.contains("storage not found")) {
				String filePath = EnvApplication.getInstance()
						.getBaseContext().getFilesDir()
						+ "/tvenv/" + mCurrentPlaceId;
				File fileDel = new File(filePath);
				FileOperate.delete(fileDel);

				BeanFileList.get(mPositionData).setFile_status("已删除");
				OperateBeanFile.updateData(EnvApplication.getInstance()
						.getmDB(), BeanFileList.get(mPositionData));
				mAdapterLoopList.notifyDataSetChanged();
				// Scrolls only when a following row exists, so the last entry does not scroll past
				// the end of the list.
				if (mPositionData + 1 < BeanFileList.size()) {
					mDataListView.smoothScrollToPositionFromTop(
							mPositionData + 1, 0);
				}

			} else if (returnMsg.contains("share deleted")) {
				// 删除后推出
				mHandlerGetData
						.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
				// The pending tick was removed above and this case schedules nothing below, so the
				// loop ends here; the app opens binding help and closes all activities.
				startBindHelp(null, null);
				EnvApplication.getInstance().finishAllActivity();
			}
			// For every other failure the map cached under the place id is shown if it exists, and
			// the next tick is scheduled either way, so one failing place does not stop the
			// carousel.
			if (!returnMsg.contains("share deleted")) {
				Object localData = FileOperate
						.readObjectFromFile(mCurrentPlaceId);
				if (localData != null) {
					Map<Object, Object> map = (Map<Object, Object>) localData;
					updateView(map);
					// 发送下次请求。
					sendNextRequst();
				} else {
					// 发送下次请求。
					sendNextRequst();
				}
			}

			break;
		// Arrives after the delay set in sendNextRequst.
		case UtilConstants.START_REQUEST_DATA_DELAY:
			startNextRequestData();
			break;
		case UtilConstants.GET_QR_CODE_URL_SUCCESS:
			// Reads back the file at mQrCodeFileName; a null bitmap hides the panel with GONE,
			// while a failed download only makes it INVISIBLE, which keeps its space in the
			// layout.
			Bitmap bitmap = UtilMethods
					.getBitmapFormFile(UtilConstants.mQrCodeFileName);
			if (bitmap != null) {
				mQrCodeIv.setImageBitmap(bitmap);
				mLLQrCode.setVisibility(View.VISIBLE);
			} else {
				mLLQrCode.setVisibility(View.GONE);
			}

			break;
		case UtilConstants.GET_QR_CODE_URL_FAILED:
			mLLQrCode.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * 开始请求
	 */
	private void startRequestData() {
		// Uses the wrapped mPositionData, so the index stays within the list as long as it is
		// non-empty; a null or empty file id skips the network call and only schedules the next
		// tick.
		mCurrentPlaceId = BeanFileList.get(mPositionData).getFile_id();
		if (mCurrentPlaceId != null && !mCurrentPlaceId.equals("")) {
			mRequestDataMethod = new RequestDataMethod(mHandlerGetData);
			mRequestDataMethod
					.getStorageLatestById(mCurrentPlaceId, mTvMac);
		} else {
			sendNextRequst();
		}

		// 设置下一个播放的名字
		int nextPosition = mPositionData;
		// Wraps to the first entry after the last: with three entries, position 2 names entry 0 as
		// next.
		if (mPositionData == (BeanFileList.size() - 1)) {
			nextPosition = 0;
		} else {
			nextPosition++;
		}
		String name = BeanFileList.get(nextPosition).getFile_name();
		mTvNextPlayName.setText(name);
	}

	/**
	 * Advances one entry, requests its data, scrolls the list and starts a new QR code download.
	 */
	private void startNextRequestData() {
		mCurrentPlayIndex++;
		// Example: with 3 entries, mCurrentPlayIndex going from 4 to 5 gives position 2.
		mPositionData = mCurrentPlayIndex % BeanFileList.size();
		startRequestData();
		// The scroll target is the unwrapped counter plus one, animated over 200 ms.
		mDataListView.smoothScrollToPositionFromTop(mCurrentPlayIndex + 1, 0,
				200);
		startRequestQrcode();
	}

	/**
	 * Any pending tick is removed before a new one is posted, so at most one is queued after this
	 * call.
	 */
	private void sendNextRequst() {
		mHandlerGetData.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		// A reply that arrives after onPause schedules nothing; onResume requests again.
		if (!mResume) return;
		// The stored preference is an index (0 by default) into mLoopPlayTimeSeconds, and the
		// entry found there is used directly as the handler delay.
		mRequestDataSpace = TvHealthSharepreference.getInstance(
				getBaseContext()).getInt(UtilConstants.KEY_LOOP_SPACE_TIME, 0);
		mRequestDataSpace = UtilConstants.mLoopPlayTimeSeconds[mRequestDataSpace];
		mHandlerGetData.sendEmptyMessageDelayed(
				UtilConstants.START_REQUEST_DATA_DELAY, mRequestDataSpace);
		Log.e(TAG, "wait " + mRequestDataSpace + " sconds to requst");
	}

	/**
	 * Builds a fresh rotation from 360 to 0 around the view's centre: a 400 by 200 view turns
	 * around (200, 100), and before layout both sizes are 0, so it turns around the corner.
	 */
	private void startAnimation(View view) {
		if (view != null) {
			float centerX = view.getWidth() / 2.0f;
			float centerY = view.getHeight() / 2.0f;
			mRotation = new Rotate3dAnimation(360, 0, centerX, centerY, 0.0f,
					false, false);
			mRotation.setDuration(1000);
			// setFillAfter keeps the final frame after the 1000 ms run until clearAnimation
			// removes it.
			mRotation.setFillAfter(true);

			mRotation.setInterpolator(new AccelerateInterpolator());

			view.startAnimation(mRotation);
		}
	}

	/**
	 * Writes one reply map to the screen section by section; a missing key blanks its section so
	 * values from the previous place do not stay visible.
	 */
	@SuppressWarnings("unchecked")
	private void updateView(Map<Object, Object> map) {
		// Both data rows flip on every update, including updates drawn from the local cache.
		startAnimation(mLLData1);
		startAnimation(mLLData2);
		// 温度、湿度、PM2.5、天气、空气质量
		Map<Object, Object> valueMap;
		String valueStr;
		// Each indoor entry is a map with value and an optional level map; its Color string goes
		// through Color.parseColor, which throws on a malformed colour, and its Level is the label
		// shown beside the value.
		if (map.containsKey("tem")) {
			valueMap = (Map<Object, Object>) map.get("tem");
			valueStr = valueMap.get("value").toString();
			if (valueMap.containsKey("level")) {
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				String colorStr = levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if (mTemTv != null) {
					mTemTv.setTextColor(levelColor);
					mTemUnitTv.setTextColor(levelColor);
					mTemLeveTv.setText(levelStr);
					mTemLeveTv.setTextColor(levelColor);
				}
				mTemIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));

			}
			// Temperature is rounded to one decimal: "23.46" shows as "23.5".
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			valueStr = decimalFormat.format(Float.parseFloat(valueStr));
			if (mTemTv != null)
				mTemTv.setText(valueStr);
		} else {
			// With no reading the unit text turns black and the icon is cleared with resource 0.
			mTemTv.setText("");
			mTemUnitTv.setTextColor(Color.BLACK);
			mTemLeveTv.setText("");
			mTemIv.setImageResource(0);
		}
		// 保存再次请求的时间间隔
		if (map.containsKey("waitSecondsForNext")) {
			// The server's wait is saved under KEY_REQUEST_DATA_SPACE_TIME; a non-numeric value is
			// printed and ignored.
			String waitSeconds = map.get("waitSecondsForNext").toString();
			try {
				mRequestDataSpace = Integer.parseInt(waitSeconds);
				TvHealthSharepreference.getInstance(getBaseContext())
						.saveInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME,
								mRequestDataSpace);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (map.containsKey("hum")) {
			valueMap = (Map<Object, Object>) map.get("hum");
			valueStr = valueMap.get("value").toString();
			if (valueMap.containsKey("level")) {
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				String colorStr = levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if (mHumTv != null) {
					mHumTv.setTextColor(levelColor);
					mHumUnitTv.setTextColor(levelColor);
					mHumLeveTv.setText(levelStr);
					mHumLeveTv.setTextColor(levelColor);
				}
				mHumIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}

			if (mHumTv != null)
				mHumTv.setText(valueStr);
		} else {
			mHumTv.setText("");
			mHumUnitTv.setTextColor(Color.BLACK);
			mHumLeveTv.setText("");
			mHumIv.setImageResource(0);
		}
		// 甲醛
		if (map.containsKey("ch2o")) {
			valueMap = (Map<Object, Object>) map.get("ch2o");
			valueStr = valueMap.get("value").toString();
			if (valueMap.containsKey("level")) {
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				String colorStr = levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				mHchoTv.setTextColor(levelColor);
				mHchoLeveTv.setText(levelStr);
				mHchoLeveTv.setTextColor(levelColor);
				mHchoIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));

			}
			// Formaldehyde keeps two decimals: "0.0456" shows as "0.05".
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			valueStr = decimalFormat.format(Float.parseFloat(valueStr));
			mHchoTv.setText(valueStr);

		} else {
			mHchoTv.setText("");
			mHchoLeveTv.setText("");
			mHchoIv.setImageResource(0);
		}

		// PM2.5
		if (map.containsKey("pm2.5")) {
			valueMap = (Map<Object, Object>) map.get("pm2.5");
			valueStr = valueMap.get("value").toString();
			if (valueMap.containsKey("level")) {
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				String colorStr = levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				mPm25Tv.setTextColor(levelColor);
				mPm25LeveTv.setText(levelStr);
				mPm25LeveTv.setTextColor(levelColor);
				mPm25Iv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			// PM2.5, like humidity, CO2, noise and PM10, is shown exactly as received.
			mPm25Tv.setText(valueStr);
		} else {
			mPm25Tv.setText("");
			mPm25LeveTv.setText("");
			mPm25Iv.setImageResource(0);
		}

		if (map.containsKey("co2")) {
			valueMap = (Map<Object, Object>) map.get("co2");
			valueStr = valueMap.get("value").toString();
			if (valueMap.containsKey("level")) {
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				String colorStr = levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if (mECo2Tv != null) {
					mECo2Tv.setTextColor(levelColor);
					mECo2LeveTv.setText(levelStr);
					mECo2LeveTv.setTextColor(levelColor);
				}
				mECo2Iv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			if (mECo2Tv != null)
				mECo2Tv.setText(valueStr);
		} else {
			mECo2Tv.setText("");
			mECo2LeveTv.setText("");
			mECo2Iv.setImageResource(0);
		}

		// noise
		if (map.containsKey("noise")) {
			valueMap = (Map<Object, Object>) map.get("noise");
			valueStr = valueMap.get("value").toString();
			if (valueMap.containsKey("level")) {
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				String colorStr = levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if (mNoiseTv != null) {

					mNoiseTv.setTextColor(levelColor);
					mNoiseUnitTv.setTextColor(levelColor);
					mNoiseLeveTv.setText(levelStr);
					mNoiseLeveTv.setTextColor(levelColor);
				}

				mNoiseIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}

			if (mNoiseTv != null)
				mNoiseTv.setText(valueStr);
		} else {
			mNoiseTv.setText("");
			mNoiseUnitTv.setTextColor(Color.BLACK);
			mNoiseLeveTv.setText("");
			mNoiseIv.setImageResource(0);
		}

		// tvoc
		if (map.containsKey("Voc")) {
			valueMap = (Map<Object, Object>) map.get("Voc");
			valueStr = valueMap.get("value").toString();
			if (valueMap.containsKey("level")) {
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				String colorStr = levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				mTvocTv.setTextColor(levelColor);
				mTvocLeveTv.setText(levelStr);
				mTvocLeveTv.setTextColor(levelColor);
				mTvocIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			// TVOC keeps three decimals: "0.12345" shows as "0.123".
			DecimalFormat decimalFormat = new DecimalFormat("0.000");
			valueStr = decimalFormat.format(Float.parseFloat(valueStr));
			mTvocTv.setText(valueStr);
		} else {
			mTvocTv.setText("");
			mTvocLeveTv.setText("");
			mTvocIv.setImageResource(0);
		}

		// pm10
		if (map.containsKey("pm10")) {
			valueMap = (Map<Object, Object>) map.get("pm10");
			valueStr = valueMap.get("value").toString();
			if (valueMap.containsKey("level")) {
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				String colorStr = levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if (mPM10Tv != null) {
					mPM10Tv.setTextColor(levelColor);
					mPM10LeveTv.setText(levelStr);
					mPM10LeveTv.setTextColor(levelColor);
				}
				mPm10Iv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			if (mPM10Tv != null)
				mPM10Tv.setText(valueStr);
		} else {
			mPM10Tv.setText("");
			mPM10LeveTv.setText("");
			mPm10Iv.setImageResource(0);
		}
		// Outdoor entries also null-check the nested maps, and their icons come from the outdoor
		// set; only the icon uses the level colour.
		if (map.containsKey("weather_hum")) {
			valueMap = (Map<Object, Object>) map.get("weather_hum");
			if (valueMap != null) {
				valueStr = valueMap.get("value").toString();
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				if (levelMap != null) {
					String colorStr = levelMap.get("Color").toString();
					String levelStr = levelMap.get("Level").toString();
					int chlorLevel = Color.parseColor(colorStr);
					mOutHumIv.setImageResource(UtilMethods
							.getOutDoorLevelBg(colorStr));
				}
				mHumOdTv.setText(valueStr);
			}
		} else {
			mHumOdTv.setText("");
			mOutHumIv.setImageResource(0);
		}

		// Outdoor temperature has no icon, so only its value text changes.
		if (map.containsKey("weather_tem")) {
			valueMap = (Map<Object, Object>) map.get("weather_tem");
			if (valueMap != null) {

				valueStr = valueMap.get("value").toString();
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				if (levelMap != null) {
					String colorStr = levelMap.get("Color").toString();
					String levelStr = levelMap.get("Level").toString();
					int chlorLevel = Color.parseColor(colorStr);

				}
				mTemOdTv.setText(valueStr);
			}
		} else {
			mTemOdTv.setText("");
		}
		if (map.containsKey("air_pm25")) {
			valueMap = (Map<Object, Object>) map.get("air_pm25");
			if (valueMap != null) {
				valueStr = valueMap.get("value").toString();
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				if (levelMap != null) {
					String colorStr = levelMap.get("Color").toString();
					String levelStr = levelMap.get("Level").toString();
					int chlorLevel = Color.parseColor(colorStr);
					mOutPm25Iv.setImageResource(UtilMethods
							.getOutDoorLevelBg(colorStr));
				}
				mPm25OdTv.setText(valueStr);
			}
		} else {
			mPm25OdTv.setText("");
			mOutPm25Iv.setImageResource(0);
		}
		if (map.containsKey("air_pm10")) {
			valueMap = (Map<Object, Object>) map.get("air_pm10");
			if (valueMap != null) {

				valueStr = valueMap.get("value").toString();
				Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
						.get("level");
				if (levelMap != null) {
					String colorStr = levelMap.get("Color").toString();
					String levelStr = levelMap.get("Level").toString();
					int chlorLevel = Color.parseColor(colorStr);
					mOutPm10Iv.setImageResource(UtilMethods
							.getOutDoorLevelBg(colorStr));
				}
				if (mPm10OdTv != null)
					mPm10OdTv.setText(valueStr);
			}
		} else {
			mPm10OdTv.setText("");
			mOutPm10Iv.setImageResource(0);
		}

		// time 测量时间
		if (map.containsKey("latestUploadTime")) {
			// The upload time is in epoch milliseconds, and its age sets the run status: older
			// than 10 minutes (600000 ms) gives 未运行, otherwise 运行中, and the database is written
			// only when the status changes. An upload 11 minutes old is 660000 ms, so it is not
			// running.
			long time = Long.parseLong(map.get("latestUploadTime").toString());
			try {
				String str = UtilTime.longToString(time, "yyyy年MM月dd日 HH:mm");
				// 如果已经大于10分钟了。直接认为设备已经下线了
				long remei = System.currentTimeMillis() - time;
				BeanFile beanFile = BeanFileList.get(mPositionData);
				String tempStatus = beanFile.getFile_status();
				if (remei > (10 * 60 * 1000)) {
					if (!tempStatus.equals("未运行")) {
						beanFile.setFile_status("未运行");
						OperateBeanFile.updateData(EnvApplication.getInstance()
								.getmDB(), beanFile);
					}
				} else {
					if (!tempStatus.equals("运行中")) {
						beanFile.setFile_status("运行中");
						OperateBeanFile.updateData(EnvApplication.getInstance()
								.getmDB(), beanFile);
					}
				}

				mTimeTv.setText(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			mTimeTv.setText("");
		}
		// placeid
		if (map.containsKey("placeid")) {
			// Replaces the current place id with the one from the reply; startRequestData sets it
			// again for the next request.
			mCurrentPlaceId = map.get("placeid").toString();
		}
		// dataSourceSN
		if (map.containsKey("dataSourceSN")) {
			String sn = map.get("dataSourceSN").toString();
		}
		// weatherCityName
		if (map.containsKey("weatherCityName")) {
			// Unlike most sections, the city text keeps its previous value when the key is
			// missing.
			String cityname = map.get("weatherCityName").toString();
			mCityTv.setText(cityname);
		}

		// The server's name takes precedence: a different storageName renames the entry and saves
		// it to the database.
		if (map.containsKey("storageName")) {
			String storageName = map.get("storageName").toString();
			// 名称不同时更新本地记录
			if (!storageName.equals(BeanFileList.get(mPositionData)
					.getFile_name())) {
				BeanFile beanFile = BeanFileList.get(mPositionData);
				beanFile.setFile_name(storageName);
				OperateBeanFile.updateData(EnvApplication.getInstance()
						.getmDB(), beanFile);

			}

			mFileNameTv.setText(storageName);
		} else {
			mFileNameTv.setText("");
		}
		Map<String, Object> aqiMap;
		String aqiLeveStr;
		String aqiColorStr;
		Drawable drawable;

		// getAqiLeveDrawable turns the AQI value into a label and background; a value of "?"
		// leaves the previous label and background in place.
		if (map.containsKey("air_aqi") && mAqiTv != null) {
			valueMap = (Map<Object, Object>) map.get("air_aqi");
			if (valueMap != null) {
				valueStr = valueMap.get("value").toString();
				if (valueStr != null && !valueStr.equals("?")) {
					aqiMap = UtilMethods.getAqiLeveDrawable(
							getApplicationContext(), valueStr);
					aqiLeveStr = (String) aqiMap.get("levestr");
					aqiColorStr = (String) aqiMap.get("aqi_color_str");
					drawable = (Drawable) aqiMap.get("drawable");
					mAqiTv.setText(aqiLeveStr);
					mAqiTv.setBackgroundDrawable(drawable);
				}
			}
		} else {
			mAqiTv.setText("");
			mAqiTv.setBackgroundResource(0);
		}

		// The weather text also serves as the lookup key for the icon resource.
		if (map.containsKey("weather_text")) {
			valueStr = map.get("weather_text").toString();
			mWeatherTextTv.setText(valueStr);
			int id = UtilMethods.weatherCodeDict(valueStr);
			mWeatherIV.setImageResource(id);
		} else {
			mWeatherTextTv.setText("");
			mWeatherIV.setImageResource(0);
		}

		// An integer haze rate falls into a colour band: 0 to 19 gives #FD7879, 20 to 59 gives
		// #FFBE22, 60 and above gives #87C858, and a negative value keeps the grey #a8abad. For
		// example, 45 gives #FFBE22.
		if (map.containsKey("chumailv") && mHazeRateTv != null) {
			valueStr = map.get("chumailv").toString();
			try {
				// 显示否无雾可以根据能否能转换为int
				int rateInt = Integer.parseInt(valueStr);
				// 能转换显示 数字
				mHazeRateUnitTv.setVisibility(View.VISIBLE);
				mHazeRateTv.setVisibility(View.VISIBLE);
				String color_rate = "#a8abad";
				if (rateInt >= 0 && rateInt < 20) {
					color_rate = "#FD7879";

				} else if (rateInt >= 20 && rateInt < 60) {
					color_rate = "#FFBE22";

				} else if (rateInt >= 60) {
					color_rate = "#87C858";
				}
				if (!color_rate.equals("")) {
					int color = Color.parseColor(color_rate);
					Drawable background = UtilMethods
							.getRoundedCornerDrawable(ActivityLoopPlay.this,
									color_rate);
					mHazeRateLinear.setBackgroundDrawable(background);
					mRateLeveTv.setText(valueStr);
					mRateLeveTv.setTextColor(color);
					mHazeRateUnitTv.setTextColor(color);
					mHazeRateTv.setTextColor(color);
				}
			} catch (Exception e) {
				// 不能转换为int时显示无雾
				mRateLeveTv.setText("无雾");
				// Any exception in the block, not only a parse failure, hides the number and unit
				// and uses the fill drawable in #58dd83.
				mHazeRateUnitTv.setVisibility(View.GONE);
				mHazeRateTv.setVisibility(View.GONE);
				Drawable d = UtilMethods.getRoundedCornerDrawableFillBg(
						this, "#58dd83");
				mHazeRateLinear.setBackgroundDrawable(d);
			}
		} else {
			// With no chumailv key the badge shows the no-haze label using
			// getRoundedCornerDrawable in #87C858, not the fill drawable used when parsing fails.
			if (mRateLeveTv != null) {
				mRateLeveTv.setText("无雾");
				mRateLeveTv.setTextColor(Color.parseColor("#87C858"));

				mHazeRateUnitTv.setVisibility(View.GONE);
				mHazeRateTv.setVisibility(View.GONE);
				Drawable d = UtilMethods.getRoundedCornerDrawable(
						ActivityLoopPlay.this, "#87C858");
				mHazeRateLinear.setBackgroundDrawable(d);
			}
		}
	}

	/**
	 * Default back handling runs first, then the loop main screen is opened and this activity
	 * finished, so back from here always leads to that screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, ActivityLoopMain.class);
		startActivity(intent);
		finish();
	}
}
