/*
 * Lets the user choose a carousel interval from a list and previews it. The chosen index is saved
 * in shared preferences, and a SeekBar fills in 50 ms steps up to that interval. When the bar
 * completes, three data panels rotate and a second sample reading is shown. onCreate binds views
 * in initView, then initData builds the list, starts the timer and renders the first sample; a
 * list click restarts the same cycle with the new interval. Sample JSON strings are parsed into
 * nested maps and applied to the sensor views by updateView. mProgress and mMaxTime are shared
 * between startProgress, the list click and the Handler.
 */
package com.raltelio.ck3bao.tv.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapter.AdapterLoopSpaceTime;
import com.raltelio.ck3bao.tv.leancloud.LeanCloudRequestWetherData;
import com.raltelio.ck3bao.tv.model.Rotate3dAnimation;
import com.raltelio.ck3bao.tv.model.StyleModel;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.raltelio.ck3bao.tv.util.UtilTime;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 轮播时间间隔
 */
@SuppressLint("CutPasteId") 
public class ActivitySetLoopSpace extends ActivityEnv implements View.OnClickListener {

	/**
	 * Milliseconds elapsed in the current preview cycle; startProgress resets it to 0 and each
	 * Handler tick adds 50.
	 */
	private int mProgress = 0;
	/**
	 * Length of the preview cycle in milliseconds, taken from UtilConstants.mLoopPlayTimeSeconds
	 * for the selected index; it is the SeekBar maximum, and the labels show it divided by 1000.
	 */
	private int mMaxTime = 0;
	private ListView mSpaceListView;
	private List<StyleModel> mStyleModelList;
	private AdapterLoopSpaceTime mAdapterSpaceTime;
	/**
	 * Index of the selected interval row; it mirrors the value stored under KEY_LOOP_SPACE_TIME
	 * and the one StyleModel flagged as current.
	 */
	private int mCurrentIndex;
	private TvHealthSharepreference mShare;
	private SeekBar mSeekBar;
	private RelativeLayout mRLView;
	private TextView mTvTime,mTvFileName,mTvWillPlayName;

	private ImageView mNoiseIv, mTemIv, mHumIv, mHchoIv, mPm25Iv, mTvocIv,mECo2Iv,mPm10Iv;
	private TextView mTemLeveTv, mHumLeveTv, mNoiseLeveTv, mPm25LeveTv, mHchoLeveTv,
			mPm10OdTv, mTemOdTv, mPm25OdTv, mHumOdTv, mTvocLeveTv,mECo2LeveTv,mPM10LeveTv;
	private TextView mTemOdUnitTv, mHazeRateUnitTv, mTemUnitTv,
			mHumUnitTv, mNoiseUnitTv;

	private TextView mNoiseTv, mTemTv, mHumTv, mHchoTv, mHazeRateTv, mPm25Tv, mTvocTv,
			mFileNameTv,mECo2Tv,mTimeTv,mAqiTv,mPM10Tv,mCityTv,mRateLeveTv;
	private ImageView mOutPm10Iv, mOutPm25Iv,mWeatherIV,mOutHumIv;
	private TextView mTvEndTime;
	private TextView mWeatherTextTv;
	
	private LinearLayout mLLData1,mLLData2,mLLNextItem,mHazeRateLinear;
	
	/**
	 * Sample reading shown when the screen opens and after each interval change. Each sensor key
	 * holds a "value" and a "level" map whose "Color" sets text and icon colour. It has no
	 * chumailv key, so updateView takes its no-haze branch.
	 */
	private String data1 = "{\"tem\":{\"level\":{\"Level\":\"舒适\",\"Color\":\"#58dd83\",\"Value\":\"28\"},\"value\":\"24\"},"
			+ "\"pm2.5\":{\"level\":{\"Level\":\"优\",\"Color\":\"#58dd83\",\"Value\":\"35\"},\"value\":\"31\"},"
			+ "\"Voc\":{\"level\":{\"Level\":\"理想\",\"Color\":\"#58dd83\",\"Value\":\"0.2\"},\"value\":\"0.085\"},"
			+ "\"noise\":{\"level\":{\"Level\":\"正常\",\"Color\":\"#a8e22c\",\"Value\":\"70\"},\"value\":\"59\"},"
			+ "\"co2\":{\"level\":{\"Level\":\"正常\",\"Color\":\"#a8e22c\",\"Value\":\"1700\"},\"value\":\"970\"},"
			+ "\"ch2o\":{\"level\":{\"Level\":\"理想\",\"Color\":\"#58dd83\",\"Value\":\"0.08\"},\"value\":\"0.042\"},"
			+ "\"pm10\":{\"level\":{\"Level\":\"优\",\"Color\":\"#58dd83\",\"Value\":\"50\"},\"value\":\"35\"},"
			+ "\"storageName\":\"文件1\",\"air_aqi\":{\"value\":\"79\"},\"latestUploadTime\":\"1478852580000\","
			+ "\"dataSourceSN\":\"CG30004W\",\"hum\":{\"level\":{\"Level\":\"略干\","
			+ "\"Color\":\"#a8e22c\",\"Value\":\"40\"},\"value\":\"21\"}}";
	
	/**
	 * Same shape as data1, differing only in storageName; it is shown when the SeekBar reaches the
	 * end of a cycle.
	 */
	private String data2 = "{\"tem\":{\"level\":{\"Level\":\"舒适\",\"Color\":\"#58dd83\",\"Value\":\"28\"},\"value\":\"24\"},"
			+ "\"pm2.5\":{\"level\":{\"Level\":\"优\",\"Color\":\"#58dd83\",\"Value\":\"35\"},\"value\":\"31\"},"
			+ "\"Voc\":{\"level\":{\"Level\":\"理想\",\"Color\":\"#58dd83\",\"Value\":\"0.2\"},\"value\":\"0.085\"},"
			+ "\"noise\":{\"level\":{\"Level\":\"正常\",\"Color\":\"#a8e22c\",\"Value\":\"70\"},\"value\":\"59\"},"
			+ "\"co2\":{\"level\":{\"Level\":\"正常\",\"Color\":\"#a8e22c\",\"Value\":\"1700\"},\"value\":\"970\"},"
			+ "\"ch2o\":{\"level\":{\"Level\":\"理想\",\"Color\":\"#58dd83\",\"Value\":\"0.08\"},\"value\":\"0.042\"},"
			+ "\"pm10\":{\"level\":{\"Level\":\"优\",\"Color\":\"#58dd83\",\"Value\":\"50\"},\"value\":\"35\"},"
			+ "\"storageName\":\"文件2\",\"air_aqi\":{\"value\":\"79\"},\"latestUploadTime\":\"1478852580000\","
			+ "\"dataSourceSN\":\"CG30004W\",\"hum\":{\"level\":{\"Level\":\"略干\","
			+ "\"Color\":\"#a8e22c\",\"Value\":\"40\"},\"value\":\"21\"}}";

	private String name1 = "文件1";
	private String name2 = "文件2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData reads mShare and writes to views
		// that only initView looks up; in the other order the first mShare call throws
		// NullPointerException.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_loop_space);
		initView();
		initData();
	}

	/**
	 * Rebuilds the interval list from the two parallel UtilConstants arrays, restores the saved
	 * selection, starts the timer and renders the first sample. Clearing an existing list instead
	 * of replacing it means a repeat call does not leave duplicate rows.
	 */
	private void initData() {
		if (mStyleModelList == null) {
			mStyleModelList = new ArrayList<StyleModel>();
		} else {
			mStyleModelList.clear();
		}
		// The saved index defaults to 0 on first run. It indexes both UtilConstants arrays
		// directly, so it must be below each array's length or the mMaxTime lookup throws.
		mCurrentIndex = mShare.getInt(UtilConstants.KEY_LOOP_SPACE_TIME, 0);
		for (int i = 0; i < UtilConstants.mLoopPlayTimeStr.length; i++) {
			String mContent = UtilConstants.mLoopPlayTimeStr[i];
			boolean isCurrentIndex = i == mCurrentIndex;
			StyleModel model = new StyleModel(mContent, isCurrentIndex, i);
			mStyleModelList.add(model);
		}
		// For example, a stored value of 10000 shows "10秒" in both labels.
		mMaxTime = UtilConstants.mLoopPlayTimeSeconds[mCurrentIndex];
		mTvEndTime.setText(mMaxTime / 1000+"秒");
		mTvTime.setText(mMaxTime / 1000+"秒");
		// The timer only needs mMaxTime and the SeekBar, so it can start before the adapter is
		// attached.
		startProgress();
		mAdapterSpaceTime = new AdapterLoopSpaceTime(ActivitySetLoopSpace.this,
				mStyleModelList);
		mSpaceListView.setAdapter(mAdapterSpaceTime);
		// Scrolls so the restored row is visible when the screen opens.
		mSpaceListView.setSelection(mCurrentIndex);
		mSpaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the row that is already selected does nothing, so the running cycle is
				// not restarted.
				if (mCurrentIndex != position) {
					// Running rotations are stopped first so the three panels all restart from the
					// same angle.
					clearAnimation();
					mShare.saveBoolean(UtilConstants.KEY_OPEN, true);
					// The current flag moves from the old row to the new one in the model list;
					// notifyDataSetChanged below then redraws the rows from those flags.
					mStyleModelList.get(position).setCurrentIndex(true);
					mStyleModelList.get(mCurrentIndex).setCurrentIndex(false);
					mCurrentIndex = position;
					// Saved at once, so the next initData restores this row.
					mShare.saveInt(UtilConstants.KEY_LOOP_SPACE_TIME, position);
					mAdapterSpaceTime.notifyDataSetChanged();
					mMaxTime = UtilConstants.mLoopPlayTimeSeconds[position];
					mTvEndTime.setText(mMaxTime / 1000+"秒");
					mTvTime.setText(mMaxTime / 1000+"秒");
					startProgress();
					startAnimation(mLLData1);
					startAnimation(mLLData2);
					startAnimation(mLLNextItem);
					setDisplayData(data1,name2);
				}
			}
		});
		// The first render uses data1 and labels both name views with name2.
		setDisplayData(data1,name2);
	}
	
	/**
	 * Parses the JSON into maps and passes them to updateView. Any exception from parsing or from
	 * updateView is caught and printed here, such as a bad colour string, a non-numeric value or a
	 * missing inner key that yields null. Views updated before the failing key keep their new
	 * values, and every later key is skipped.
	 */
	private void setDisplayData(String data,String name) {
		try {
			// Both labels receive the same name.
			mTvFileName.setText(name);
			mTvWillPlayName.setText(name);
			Map<Object, Object> pMap = LeanCloudRequestWetherData.parserToMap(data);
			updateView(pMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Rotate3dAnimation mRotation;

	/**
	 * Spins the view from 360 to 0 degrees around its centre over one second, accelerating, and
	 * keeps the final state. The centre comes from the view's current size, so for a view that has
	 * not been laid out yet it is (0,0). mRotation holds only the most recently created animation.
	 */
	private void startAnimation(View pview) {
		if (pview!=null) {
			float centerX = pview.getWidth() / 2.0F;
			float centerY = pview.getHeight() / 2.0F;
			mRotation = new Rotate3dAnimation(360.0F, 0.0F, centerX,
					centerY, 0.0F, false, false);
			mRotation.setDuration(1000L);
			mRotation.setFillAfter(true);
			mRotation.setInterpolator(new AccelerateInterpolator());
			pview.startAnimation(mRotation);
		}
	}
	
	/**
	 * Clears the animation on each of the three panels, then cancels the last stored rotation; the
	 * panels must already be bound by initView.
	 */
	private void clearAnimation(){
		mLLData1.clearAnimation();
		mLLData2.clearAnimation();
		mLLNextItem.clearAnimation();
		if (mRotation!=null) {
			mRotation.cancel();
		}
	}

	
	 /**
	  * Binds the views and the preferences wrapper. Some updateView branches null-check their
	  * views, and the rest assume these lookups succeeded.
	  */
	 private void initView() { 
		 //轮播的listview
		 mSpaceListView = (ListView) findViewById(R.id.lv_loop_space_time);
	     //轮播文件配置 sharepre
		 mShare = TvHealthSharepreference.getInstance(this); 
		 //当前时间
		 mTvTime = (TextView) findViewById(R.id.tv_time_show);
		 //结束时间
		 mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
		 mSeekBar = (SeekBar) findViewById(R.id.id_seekBar);
		 mRLView = (RelativeLayout) findViewById(R.id.rl_view);

		 mTemOdTv = (TextView) findViewById(R.id.tv_tem_od);
		 mTemOdUnitTv = (TextView) findViewById(R.id.tv_tem_od_uint);
		 mTemTv = (TextView) findViewById(R.id.tv_tem_value);
		//数据更新时间
		 mTimeTv = (TextView) findViewById(R.id.tv_show_measure_time);
		 //雾霾指数
		 mRateLeveTv = (TextView) findViewById(R.id.tv_rate_leve);
		 mHumTv = (TextView) findViewById(R.id.tv_hum_value);
		 mHumOdTv = (TextView) findViewById(R.id.tv_hum_od);
		 mNoiseTv = (TextView) findViewById(R.id.tv_noise_value);
		 mHchoTv = (TextView) findViewById(R.id.tv_hcho_value);
		 mPm25Tv = (TextView) findViewById(R.id.tv_pm25_value);
		 mPm25OdTv = (TextView) findViewById(R.id.tv_pm_od);
		 //雾霾
		 mHazeRateUnitTv = (TextView) findViewById(R.id.tv_haze_rate_unit);
		 //温度
		 mTemUnitTv = (TextView) findViewById(R.id.tv_tem_value_unit);
		 //湿度
		 mHumUnitTv = (TextView) findViewById(R.id.tv_hum_value_unit);
		 //噪音
		 mNoiseUnitTv = (TextView) findViewById(R.id.tv_noise_value_unit);
		 
		 //温度状态
		 mTemLeveTv = (TextView) findViewById(R.id.tv_tem_value_leve);
		 //湿度状态
		 mHumLeveTv = (TextView) findViewById(R.id.tv_hum_value_leve);
		 //噪音状态
		 mNoiseLeveTv = (TextView) findViewById(R.id.tv_noise_value_leve);
		 //pm2.5
		 mPm25LeveTv = (TextView) findViewById(R.id.tv_pm25_value_leve);
		 //HCHO
		 mHchoLeveTv = (TextView) findViewById(R.id.tv_hcho_value_leve);
		 
		 mHazeRateTv = (TextView) findViewById(R.id.tv_haze_rate);
		 mPm10OdTv = (TextView) findViewById(R.id.tv_pm10_od);
		 
		 mTvocTv = (TextView) findViewById(R.id.tv_tvoc_value);
		 mTvocLeveTv = (TextView) findViewById(R.id.tv_tvoc_value_leve);
		 mECo2Tv = (TextView) findViewById(R.id.tv_eco2_value);
		 mECo2LeveTv = (TextView) findViewById(R.id.tv_eco2_value_leve);
		 mPM10Tv = (TextView) findViewById(R.id.tv_pm10_value);
		 mPM10LeveTv = (TextView) findViewById(R.id.tv_pm10_value_leve);
		 //AQI
		 mAqiTv = (TextView) findViewById(R.id.tv_od_aqi);
		 //天气
		 mWeatherIV = (ImageView) findViewById(R.id.iv_weather_icon);
		 mWeatherTextTv = (TextView) findViewById(R.id.tv_wether_text);
		 mFileNameTv = (TextView) findViewById(R.id.tv_file_name);
		 //城市
		 mCityTv = (TextView) findViewById(R.id.tv_city_text);
		 //室外
		 mOutPm25Iv = (ImageView) findViewById(R.id.iv_out_pm25_leve);
		 mOutPm10Iv = (ImageView) findViewById(R.id.iv_out_pm10_leve);
		 mOutHumIv = (ImageView) findViewById(R.id.iv_out_hum_leve);
		 //室内
		 mPm25Iv = (ImageView) findViewById(R.id.iv_pm25);
		 mPm10Iv = (ImageView) findViewById(R.id.iv_pm10);
		 mTvocIv = (ImageView) findViewById(R.id.iv_tvoc);
		 mHchoIv = (ImageView) findViewById(R.id.iv_hcho);
		 mTemIv = (ImageView) findViewById(R.id.iv_tem);
		 mHumIv = (ImageView) findViewById(R.id.iv_hum);
		 mNoiseIv = (ImageView) findViewById(R.id.iv_noise);
		 mECo2Iv = (ImageView) findViewById(R.id.iv_eco2);
		 mHazeRateLinear = (LinearLayout) findViewById(R.id.ll_rate_leve);
		 mLLData1 = (LinearLayout) findViewById(R.id.ll_data1);
		 mLLData2 = (LinearLayout) findViewById(R.id.ll_data2);
		 mLLNextItem = (LinearLayout) findViewById(R.id.next_ll_item);
		 mTvFileName = (TextView) findViewById(R.id.tv_next_file_name);
		 mTvWillPlayName = (TextView) findViewById(R.id.tv_will_paly);

	 }
	/**
	 * Removing any pending message 720 first keeps a single timer chain when the interval changes
	 * mid-cycle. The first tick fires after 50 ms.
	 */
	private void startProgress() { 
		mHandler.removeMessages(720); 
		mProgress = 0; 
		mSeekBar.setMax(mMaxTime); 
		mSeekBar.setProgress(0); 
		mHandler.sendEmptyMessageDelayed(720, 50); 
	}
	 
	@Override 
	public void onClick(View pView) { 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending tick so the chain stops once the activity is destroyed.
		mHandler.removeMessages(720);
	}
	 
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * ticks run on the main looper and may touch views directly.
	 */
	private Handler mHandler = new Handler() { 
		@Override 
		public void dispatchMessage(Message msg) { 
			switch (msg.what) {
			case 720:
				// Each tick adds 50 ms and posts the next one while progress has not passed
				// mMaxTime. With mMaxTime 10000, tick 200 reaches 10000, fills the bar, runs the
				// animations and shows data2. Tick 201 reaches 10050, fails the check and posts
				// nothing, so the chain ends until startProgress runs again.
				mProgress = mProgress + 50;
				if (mMaxTime >= mProgress) {
					mSeekBar.setProgress(mProgress); 
					mHandler.sendEmptyMessageDelayed(720, 50);
					// Exact equality means the end action fires only when mMaxTime is a multiple
					// of 50.
					if (mMaxTime == mProgress) {
						startAnimation(mLLData1);
						startAnimation(mLLData2);
						startAnimation(mLLNextItem);
						setDisplayData(data2,name1);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Each known key is handled on its own, and a key that is absent leaves its views as they
	 * were. For each sensor, the level's Color is parsed with Color.parseColor and applied to the
	 * value, unit and level texts. The same colour string is passed to UtilMethods.getRoomLevelBg,
	 * whose result is set as the icon resource.
	 */
	private void updateView(Map<Object, Object> pMap) {
		Map<Object, Object> _valueMap;
		int tem_leve_bg, hum_leve_bg, pm25_leve_bg, pm10_leve_bg, noise_leve_bg, tvoc_leve_bg, hcho_leve_bg;
		if (pMap.containsKey("tem")) {
			_valueMap = (Map<Object, Object>) pMap.get("tem");
			if (null!=_valueMap) {
				String valueStr = _valueMap.get("value").toString();
				if (_valueMap.containsKey("level")) {
					Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
					String colorStr = _levelMap.get("Color").toString();
					String levelStr = _levelMap.get("Level").toString();
					int color = Color.parseColor(colorStr);
					// Temperature text views are only touched when mTemTv exists, but the icon is
					// set regardless.
					if (mTemTv != null) {
						mTemTv.setTextColor(color);
						mTemUnitTv.setTextColor(color);
						mTemLeveTv.setText(levelStr);
						mTemLeveTv.setTextColor(color);
					}
					tem_leve_bg = UtilMethods.getRoomLevelBg(colorStr);
					mTemIv.setImageResource(tem_leve_bg);
				}
				// One decimal place, so "24" becomes "24.0".
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				valueStr = decimalFormat.format(Float.parseFloat(valueStr));
				if (mTemTv != null) {
					mTemTv.setText(valueStr);
				}
			}
		}
		if (pMap.containsKey("hum")) {
			_valueMap = (Map<Object, Object>) pMap.get("hum");
			if (null!=_valueMap) {
				String valueStr = _valueMap.get("value").toString();
				if (_valueMap.containsKey("level")) {
					Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
					String colorStr = _levelMap.get("Color").toString();
					String levelStr = _levelMap.get("Level").toString();
					int color = Color.parseColor(colorStr);
					if (mHumTv != null) {
						mHumTv.setTextColor(color);
						mHumUnitTv.setTextColor(color);
						mHumLeveTv.setText(levelStr);
						mHumLeveTv.setTextColor(color);
					}
					hum_leve_bg = UtilMethods.getRoomLevelBg(colorStr);
					mHumIv.setImageResource(hum_leve_bg);
				}
				if (mHumTv != null) {
					mHumTv.setText(valueStr);
				}
			}
		}
		if (pMap.containsKey("ch2o")) {
			_valueMap = (Map<Object, Object>) pMap.get("ch2o");
			if (null!=_valueMap) {
				String valueStr = _valueMap.get("value").toString();
				if (_valueMap.containsKey("level")) {
					Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
					String colorStr = _levelMap.get("Color").toString();
					String levelStr = _levelMap.get("Level").toString();
					int color = Color.parseColor(colorStr);
					mHchoTv.setTextColor(color);
					mHchoLeveTv.setText(levelStr);
					mHchoLeveTv.setTextColor(color);
					hcho_leve_bg = UtilMethods.getRoomLevelBg(colorStr);
					mHchoIv.setImageResource(hcho_leve_bg);
				}
				// Two decimal places with DecimalFormat's default half-even rounding, so "0.042"
				// becomes "0.04".
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				valueStr = decimalFormat.format(Float.parseFloat(valueStr));
				mHchoTv.setText(valueStr);
			}
		}
		if (pMap.containsKey("pm2.5")) {
			_valueMap = (Map<Object, Object>) pMap.get("pm2.5");
			if (null!=_valueMap) {
				String valueStr = _valueMap.get("value").toString();
				if (_valueMap.containsKey("level")) {
					Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
					String colorStr = _levelMap.get("Color").toString();
					String levelStr = _levelMap.get("Level").toString();
					int color = Color.parseColor(colorStr);
					mPm25Tv.setTextColor(color);
					mPm25LeveTv.setText(levelStr);
					mPm25LeveTv.setTextColor(color);
					pm25_leve_bg = UtilMethods.getRoomLevelBg(colorStr);
					mPm25Iv.setImageResource(pm25_leve_bg);
	
				}
				mPm25Tv.setText(valueStr);
			}
		}

		if (pMap.containsKey("co2")) {
			_valueMap = (Map<Object, Object>) pMap.get("co2");
			String valueStr = _valueMap.get("value").toString();
			if (_valueMap.containsKey("level")) {
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
				String colorStr =  _levelMap.get("Color").toString();
				String levelStr =  _levelMap.get("Level").toString();
				int color = Color.parseColor(colorStr);
				if (mECo2Tv != null) {
					mECo2Tv.setTextColor(color);
					mECo2LeveTv.setText(levelStr);
					mECo2LeveTv.setTextColor(color);
				}
				int eco2_leve_bg = UtilMethods.getRoomLevelBg(colorStr);
				mECo2Iv.setImageResource(eco2_leve_bg);

			}
			if (mECo2Tv != null) {
				mECo2Tv.setText(valueStr);
			}
		}
		if (pMap.containsKey("noise")) {
			_valueMap = (Map<Object, Object>) pMap.get("noise");
			String valueStr = _valueMap.get("value").toString();
			if (_valueMap.containsKey("level")) {
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr =  _levelMap.get("Level").toString();
				int color = Color.parseColor(colorStr);
				if (mNoiseTv != null) {
					mNoiseTv.setTextColor(color);
					mNoiseUnitTv.setTextColor(color);
					mNoiseLeveTv.setText(levelStr);
					mNoiseLeveTv.setTextColor(color);
				}

				noise_leve_bg = UtilMethods.getRoomLevelBg(colorStr);
				mNoiseIv.setImageResource(noise_leve_bg);

			}
			if (mNoiseTv != null) {
				mNoiseTv.setText(valueStr);
			}
		}
		if (pMap.containsKey("Voc")) {
			_valueMap = (Map<Object, Object>) pMap.get("Voc");
			String valueStr = _valueMap.get("value").toString();
			if (_valueMap.containsKey("level")) {
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr =  _levelMap.get("Level").toString();
				int color = Color.parseColor(colorStr);
				mTvocTv.setTextColor(color);
				mTvocLeveTv.setText(levelStr);
				mTvocLeveTv.setTextColor(color);
				tvoc_leve_bg = UtilMethods.getRoomLevelBg(colorStr);
				mTvocIv.setImageResource(tvoc_leve_bg);
			}

			// Three decimal places, so "0.085" stays "0.085" and "0.1" becomes "0.100".
			DecimalFormat decimalFormat = new DecimalFormat("0.000");
			valueStr = decimalFormat.format(Float.parseFloat(valueStr));
			mTvocTv.setText(valueStr);
		}
		if (pMap.containsKey("pm10")) {
			_valueMap = (Map<Object, Object>) pMap.get("pm10");
			String valueStr = _valueMap.get("value").toString();
			if (_valueMap.containsKey("level")) {
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				int color = Color.parseColor(colorStr);
				if (mPM10Tv != null) {
					mPM10Tv.setTextColor(color);
					mPM10LeveTv.setText(levelStr);
					mPM10LeveTv.setTextColor(color);
				}
				pm10_leve_bg = UtilMethods.getRoomLevelBg(colorStr);
				mPm10Iv.setImageResource(pm10_leve_bg);

			}
			if (mPM10Tv != null) {
				mPM10Tv.setText(valueStr);
			}
		}
		if (pMap.containsKey("latestUploadTime")) {
			String valueStr = pMap.get("latestUploadTime").toString();
			// The value is parsed as epoch milliseconds. A non-numeric string throws
			// NumberFormatException, which is not caught here and ends updateView through
			// setDisplayData's catch.
			long time = Long.parseLong(valueStr);
			try {
				// Only the ParseException that UtilTime.longToString declares is handled locally;
				// the time view then keeps its old text.
				valueStr = UtilTime.longToString(time, "yyyy年MM月dd日 HH:mm");
				mTimeTv.setText(valueStr);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		if (pMap.containsKey("dataSourceSN")) {
			String valueStr = pMap.get("dataSourceSN").toString();
		}
		
		if (pMap.containsKey("weatherCityName")) {
			String valueStr = pMap.get("weatherCityName").toString();
			mCityTv.setText(valueStr);
		}
		if (pMap.containsKey("storageName")) {
			String valueStr = pMap.get("storageName").toString();
			mFileNameTv.setText(valueStr);
		}
		if (pMap.containsKey("air_aqi")) {
			if (mAqiTv != null) {
				_valueMap = (Map<Object, Object>) pMap.get("air_aqi");
				if (null!=_valueMap) {
					String valueStr = _valueMap.get("value").toString();
					// A value of "?" leaves the AQI view unchanged.
					if (valueStr != null && !valueStr.equals("?")) {
						// Of the returned map, this code uses "levestr" as the text and "drawable"
						// as the background.
						Map<String, Object> _aqiMap = UtilMethods.getAqiLeveDrawable(
								getApplicationContext(), valueStr);
						String _aqiLeveStr = (String) _aqiMap.get("levestr");
						String _aqiColorStr = (String) _aqiMap.get("aqi_color_str");
						Drawable _aqiDrawable = (Drawable) _aqiMap.get("drawable");
						mAqiTv.setText(_aqiLeveStr);
						mAqiTv.setBackgroundDrawable(_aqiDrawable);
					}
				}
			}
		}
		if (pMap.containsKey("weather_text")) {
			String valueStr = pMap.get("weather_text").toString();
			mWeatherTextTv.setText(valueStr);
			// The same weather text is mapped to an icon resource through
			// UtilMethods.weatherCodeDict.
			int resId = UtilMethods.weatherCodeDict(valueStr);
			mWeatherIV.setImageResource(resId);
		}
		if (pMap.containsKey("chumailv")) {
			if (mHazeRateTv != null) { 
				String valueStr = pMap.get("chumailv").toString();
				try {
					int chumailv = Integer.parseInt(valueStr);
					
					mHazeRateUnitTv.setVisibility(View.VISIBLE);
					mHazeRateTv.setVisibility(View.VISIBLE);
					String color_rate = "#a8abad";
					// Chooses the colour from the thresholds: below 20 gives #FD7879, 20 to 59
					// gives #FFBE22, and 60 or more gives #87C858. A negative value keeps the grey
					// #a8abad. For example, 45 gives #FFBE22, which is applied to the background,
					// level text, unit and value.
					if (chumailv >= 0 && chumailv < 20) {
						color_rate = "#FD7879";
					} else if (chumailv >= 20 && chumailv < 60) {
						color_rate = "#FFBE22";
					} else if (chumailv >= 60) {
						color_rate = "#87C858";
					}
					if (!color_rate.equals("")) {
						int color = Color.parseColor(color_rate);
						Drawable _drDrawable = UtilMethods.getRoundedCornerDrawable(ActivitySetLoopSpace.this, color_rate);
						mHazeRateLinear.setBackgroundDrawable(_drDrawable);
						mRateLeveTv.setText(valueStr);
						mRateLeveTv.setTextColor(color);
						mHazeRateUnitTv.setTextColor(color);
						mHazeRateTv.setTextColor(color);
					}
				} catch (Exception e) {
					// A chumailv that does not parse as an integer shows "无霾", hides the value and
					// unit, and uses the filled #58dd83 background.
					mRateLeveTv.setText("无霾");
					mHazeRateUnitTv.setVisibility(View.GONE);
					mHazeRateTv.setVisibility(View.GONE);
					Drawable _drDrawable = UtilMethods.getRoundedCornerDrawableFillBg(ActivitySetLoopSpace.this, "#58dd83");
					mHazeRateLinear.setBackgroundDrawable(_drDrawable);
				}
			}
		}else {
			// When there is no chumailv key, as in both sample strings, this branch shows "无霾" in
			// #87C858 and hides the value and unit. It uses getRoundedCornerDrawable rather than
			// the filled variant from the catch above.
			if (mRateLeveTv != null) {
				mRateLeveTv.setText("无霾");
				mRateLeveTv.setTextColor(Color.parseColor("#87C858"));
				mHazeRateUnitTv.setVisibility(View.GONE);
				mHazeRateTv.setVisibility(View.GONE);
				Drawable _drDrawable = UtilMethods.getRoundedCornerDrawable(ActivitySetLoopSpace.this, "#87C858");
				mHazeRateLinear.setBackgroundDrawable(_drDrawable);
			}
		}
	}
	 
}
