/*
 * Shows live readings for the bound air purifiers, one ViewPager page per device serial number.
 * All network replies come back through mHandler: the device list fills the pager, then
 * onPageSelected binds the visible page's views in initDataView and starts polling that serial
 * number. Each successful reply is drawn by updateView and schedules the next poll after
 * mSleepTime. A failed reply falls back to the object cached under the same serial number. The
 * fields written by initDataView are shared state that updateView, switchPuriType and the rotation
 * chain in DisplayNextView all read, so they must be bound before any data arrives.
 */
package com.raltelio.ck3bao.tv.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapter.AdapterViewPager;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.model.Rotate3dAnimation;
import com.raltelio.ck3bao.tv.util.CircleView;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivityAirClean5 extends ActivityEnv implements ViewPager.OnPageChangeListener {
	private String TAG = getClass().getSimpleName();
	private GifImageView mGifView;
	private TextView mTemTv;
	private TextView mHumTv;
	private TextView mWetherTv;
	private TextView mNoiseTv;
	private TextView mHchoTv;
	private TextView mPm25Tv;
	private TextView mTemLeveTv;
	private TextView mHumLeveTv;
	private TextView mWetherLocationTv;
	private TextView mWetherTemTv;
	private TextView mWetherHumTv;
	private TextView mTemUnitTv;
	private TextView mHumUnitTv;
	private TextView mNoiseUnitTv;
	private TextView mNoiseLeveTv;
	private TextView mPm25LeveTv;
	private TextView mHchoLeveTv;
	private TextView mTvocTv;
	private TextView mTvocLeveTv;
	private TextView mECo2Tv;
	private TextView mECo2LeveTv;
	private TextView mPM10Tv;
	private TextView mPM10LeveTv;

	private RelativeLayout mRlPm25;
	private RelativeLayout mRlPm10;
	private RelativeLayout mRlHcho;
	private RelativeLayout mRlTvoc;
	private RelativeLayout mRlTem;
	private RelativeLayout mRlHum;
	private RelativeLayout mRlEco2;
	private RelativeLayout mRlNoise;
	private TextView mWetherPM25;
	private TextView mAirCleanerNameTv;
	private TextView mEnvDataName;
	private TextView mAirCleanerWorkInfoTv;
	private TextView mAirCurrentInfoTv;
	private TextView mAirRunTimeTv;
	private ImageView mIvNoBao;
	private LinearLayout mLLCircle;
	private LinearLayout mLLWorkInfo;
	private CircleView mUv;
	private CircleView mWind;
	private CircleView mFresh;
	private CircleView mChild;
	private CircleView mSleep;
	private CircleView mPower;
	private CircleView mAuto;
	private LinearLayout mLLWether;
	private View mDataItem;
	private ViewPager mViewPager;
	private List<String> mDataList;
	private AdapterViewPager mAdapterViewPager;
	/**
	 * 1-based page number kept for updateLeftRightIv, always position + 1 of the selected page.
	 */
	private int mCurrentIndex;
	private ImageView mLeftIv;
	private ImageView mRightIv;
	private boolean mHaveAirCleanData;
	private boolean mHaveEnvBao;
	/**
	 * Listener of the most recent rotation only; stopAnimation stops this one, which is the link
	 * that would start the next step.
	 */
	private DisplayNextView mDisplayNextView;
	/**
	 * Delay in milliseconds (30 s) between the end of one appliance reply and the next request.
	 */
	private int mSleepTime = 30 * 1000;
	/**
	 * Serial number of the page being shown; the poll target and the cache key for the offline
	 * fallback.
	 */
	private String mCurrentSN;

	private  Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			// A reply that arrives after onDestroy is dropped, so it queues no new poll.
			if (isDestroyed()) return;
			switch (msg.what) {
			// Device list reply: every "sn" in applianceList is appended to mDataList, in order,
			// as one pager page each.
			case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS: {
				Map<Object, Object> dataMap = (Map<Object, Object>) msg.obj;
				dissmissDialog();
				if (dataMap != null) {
					if (dataMap.containsKey("applianceList")) {
						List<Map<Object, Object>> maplist = (List<Map<Object, Object>>) dataMap
								.get("applianceList");
						for (int i = 0; i < maplist.size(); i++) {
							Log.e(TAG, "" + maplist.get(i).toString());
							String sn = (String) maplist.get(i).get("sn");
							mDataList.add(sn);
						}
					}
					// An empty or missing applianceList shows a toast and opens the bind help
					// screen instead of building the pager.
					if (mDataList.size() == 0) {
						Toast.makeText(getBaseContext(), "没有设备 。", Toast.LENGTH_LONG)
								.show();
						startBindHelp(mTvAppId, UtilConstants.APPLIANCE_TYPE);
						break;
					}
					mAdapterViewPager = new AdapterViewPager(
							ActivityAirClean5.this, mDataList);
					mViewPager.setAdapter(mAdapterViewPager);
					// The pager starts at page 0, which is index 1 in the 1-based counting
					// updateLeftRightIv uses.
					mCurrentIndex = 1;
					updateLeftRightIv();
					// Message 2 runs onPageSelected(0) one second later; that binds the first
					// page's views through getActiveView and starts polling the first serial
					// number.
					mHandler.sendEmptyMessageDelayed(2, 1000);
				}
			}
				break;
			case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED: {
				String result = (String) msg.obj;
				// These reply texts send the user to bind help with no app id or type; any other
				// text, including null, is shown in a toast, where a null result reads "null".
				if (result != null)
					if (result.contains("FileNotFoundException")
							|| result.contains("没有匹配授权的数据显示")
							|| result.contains("storage not found")
							|| result.contains("share deleted")) {
						startBindHelp(null, null);
						break;
					}
				Toast.makeText(ActivityAirClean5.this, result + "",
						Toast.LENGTH_LONG).show();
			}
				break;
			// The render runs inside try so a malformed field only skips the rest of that render,
			// and the next poll is still scheduled 30 s later.
			case UtilConstants.GET_APPLIANCE_DATA_SUCCESS: {
				dissmissDialog();
				if (msg.obj != null) {
					try {
						updateView((HashMap<Object, Object>) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mSleepTime);
			}
				break;
			case UtilConstants.START_REQUEST_DATA_DELAY: {
				startRequestData();
			}
				break;
			case UtilConstants.GET_APPLIANCE_DATA_FAILED: {
				dissmissDialog();
				// Offline fallback: the last stored object for this serial number is drawn and
				// polling continues as if the reply had succeeded.
				Object localData = FileOperate
						.readObjectFromFile(mCurrentSN);
				if (localData != null) {
					try {
						Map<Object, Object> dataMap = (Map<Object, Object>) localData;
						updateView(dataMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mSleepTime);
					break;
				}
				// With no cached data the page's panels are hidden and no further poll is queued,
				// so polling only resumes when a page is selected again.
				mLLWorkInfo.setVisibility(View.GONE);
				mDataItem.setVisibility(View.GONE);
				mLLWether.setVisibility(View.INVISIBLE);
				mLLCircle.setVisibility(View.INVISIBLE);
				Toast.makeText(getBaseContext(), "" + msg.obj,
						Toast.LENGTH_LONG).show();
			}
				break;
			// Posted once after the pager is filled; see the device list case.
			case 2: {
				onPageSelected(0);
			}
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_air_clean_main);

		// init must come before initListener because the listener is set on the ViewPager that
		// init looks up.
		init();
		initListener();
		showWaitDialog(getResources().getString(R.string.string_please_wait_moment));
		// Without a device id no request is sent, so none of the handler cases that call
		// dissmissDialog run for this screen.
		String deviceId = UtilMethods.getUUIDFromSdcard();
		if (deviceId != null && !deviceId.equals("")) {
			RequestDataMethod mRequestDataMethod = new RequestDataMethod(
					mHandler);
			mRequestDataMethod.getStorageLatestAgent(deviceId);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Opens bind help with this app id and type, then closes this activity.
		startBindHelp(mTvAppId, UtilConstants.APPLIANCE_TYPE);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every queued message, including the pending poll and message 2.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void startRequestData() {
		if (mCurrentSN != null) {
			// Dropping a queued poll first means a direct call, such as from onPageSelected,
			// leaves at most the one poll that its own reply will schedule.
			mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
			RequestDataMethod mRequestDataMethod = new RequestDataMethod(
					mHandler);
			mRequestDataMethod.getAppliance(mCurrentSN);
		}
	}

	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mLeftIv = (ImageView) findViewById(R.id.img_left);
		mRightIv = (ImageView) findViewById(R.id.img_right);
		// The left arrow starts hidden because the first page has nothing to its left.
		mLeftIv.setVisibility(View.GONE);
		mDataList = new ArrayList<String>();

	}

	/**
	 * Example with three devices: index 1 shows only the right arrow, index 3 only the left, index
	 * 2 both; with one device both are hidden and with none nothing changes.
	 */
	private void updateLeftRightIv() {
		if (mDataList.size() == 1) {
			mLeftIv.setVisibility(View.GONE);
			mRightIv.setVisibility(View.GONE);
		} else if (mDataList.size() > 1) {
			if (mCurrentIndex == 1) {
				mLeftIv.setVisibility(View.GONE);
				mRightIv.setVisibility(View.VISIBLE);
			} else if (mCurrentIndex == mDataList.size()) {
				mLeftIv.setVisibility(View.VISIBLE);
				mRightIv.setVisibility(View.GONE);
			} else {
				mLeftIv.setVisibility(View.VISIBLE);
				mRightIv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void stopAnimation() {
		// Checking mRlPm25 alone relies on the eight tiles being bound together in initDataView.
		if (mRlPm25 != null) {
			mRlPm25.clearAnimation();
			mRlPm10.clearAnimation();
			mRlHcho.clearAnimation();
			mRlTvoc.clearAnimation();
			mRlTem.clearAnimation();
			mRlHum.clearAnimation();
			mRlEco2.clearAnimation();
			mRlNoise.clearAnimation();
		}
		if (mDisplayNextView != null) {
			// Stopping the listener prevents onAnimationEnd from starting the next tile on a page
			// that is being replaced.
			mDisplayNextView.stop();
		}
	}

	private void startAnimation(View view) {
		// Rotation centre is the view's middle; a view not yet laid out has size 0 and rotates
		// about its corner.
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;

		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 360, centerX,
				centerY, 360, true, false);
		rotation.setDuration(1000);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// Each call replaces mDisplayNextView, so the chain keeps exactly one active listener to
		// stop.
		mDisplayNextView = new DisplayNextView(view);
		rotation.setAnimationListener(mDisplayNextView);
		view.startAnimation(rotation);
	}

	/**
	 * Returns the non-decor child whose layout position equals the current item, or null when
	 * there is no adapter, no pages or no children yet. Example: with children at positions 1, 2
	 * and 3 and current item 2, the middle child is returned.
	 */
	public static View getActiveView(ViewPager viewPager) {
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null || adapter.getCount() == 0
				|| viewPager.getChildCount() == 0) {
			return null;
		}
		int position = viewPager.getCurrentItem();
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View child = viewPager.getChildAt(i);
			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child
					.getLayoutParams();
			if (!lp.isDecor) {
				Field posField;
				int present_position = 0;
				try {
					// ViewPager.LayoutParams.position is not public, read it via reflection
					posField = ViewPager.LayoutParams.class
							.getDeclaredField("position");
					posField.setAccessible(true);
					present_position = (Integer) posField.get(lp);

				} catch (NoSuchFieldException e) {
					// If the field cannot be read, the loop stops and the method returns null, so
					// initDataView leaves all page views as they were.
					break;
				} catch (IllegalAccessException e) {
					break;
				}
				if (present_position == position) {
					return child;
				}
			}
		}
		return null;
	}

	private void initListener() {
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Order matters: the old poll and rotation chain are cancelled before the views are
		// rebound, so a late reply or animation end cannot write into the new page with stale
		// state.
		mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		stopAnimation();
		showWaitDialog(getResources().getString(R.string.string_please_wait_moment));
		initDataView();
		// Throws if position is outside mDataList; the pager only offers positions of the adapter
		// built from that list.
		mCurrentSN = mDataList.get(position);
		startRequestData();
		Log.e(TAG, "onPageSelected:" + position + " mCurrentSN:" + mCurrentSN);
		mCurrentIndex = position + 1;
		updateLeftRightIv();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Rebinds every display field to the page now shown; when getActiveView returns null the
	 * fields keep pointing at the previous page's views.
	 */
	private void initDataView() {
		if (mViewPager != null) {
			// The type is reset so the previous device's PuriType does not pick the image for this
			// one until a new reply supplies it.
			mPuriType = "AP800";
			View pView = getActiveView(mViewPager);
			if (pView != null) {
				mLLCircle = (LinearLayout) pView
						.findViewById(R.id.ll_circle);
				mDataItem = pView.findViewById(R.id.ll_dataitem);// 底部数据显示处
				mLLWorkInfo = (LinearLayout) pView
						.findViewById(R.id.ll_aircleaner_work_info);
				mLLWether = (LinearLayout) pView
						.findViewById(R.id.ll_wether);
				// 环境
				mTemTv = (TextView) pView.findViewById(R.id.tv_tem_value);
				mHumTv = (TextView) pView.findViewById(R.id.tv_hum_value);
				mNoiseTv = (TextView) pView.findViewById(R.id.tv_noise_value);
				mHchoTv = (TextView) pView.findViewById(R.id.tv_hcho_value);
				mPm25Tv = (TextView) pView.findViewById(R.id.tv_pm25_value);
				mTemUnitTv = (TextView) pView
						.findViewById(R.id.tv_tem_value_unit);
				mHumUnitTv = (TextView) pView
						.findViewById(R.id.tv_hum_value_unit);
				mNoiseUnitTv = (TextView) pView
						.findViewById(R.id.tv_noise_value_unit);
				mTemLeveTv = (TextView) pView
						.findViewById(R.id.tv_tem_value_leve);
				mHumLeveTv = (TextView) pView
						.findViewById(R.id.tv_hum_value_leve);
				mNoiseLeveTv = (TextView) pView
						.findViewById(R.id.tv_noise_value_leve);
				mPm25LeveTv = (TextView) pView
						.findViewById(R.id.tv_pm25_value_leve);
				mHchoLeveTv = (TextView) pView
						.findViewById(R.id.tv_hcho_value_leve);
				mTvocTv = (TextView) pView.findViewById(R.id.tv_tvoc_value);
				mTvocLeveTv = (TextView) pView
						.findViewById(R.id.tv_tvoc_value_leve);
				mECo2Tv = (TextView) pView.findViewById(R.id.tv_eco2_value);
				mECo2LeveTv = (TextView) pView
						.findViewById(R.id.tv_eco2_value_leve);
				mPM10Tv = (TextView) pView.findViewById(R.id.tv_pm10_value);
				mPM10LeveTv = (TextView) pView
						.findViewById(R.id.tv_pm10_value_leve);
				mRlPm25 = (RelativeLayout) pView.findViewById(R.id.rl_pm25);
				mRlPm10 = (RelativeLayout) pView.findViewById(R.id.rl_pm10);
				mRlHcho = (RelativeLayout) pView.findViewById(R.id.rl_hcho);
				mRlTvoc = (RelativeLayout) pView.findViewById(R.id.rl_tvoc);
				mRlTem = (RelativeLayout) pView.findViewById(R.id.rl_tem);
				mRlHum = (RelativeLayout) pView.findViewById(R.id.rl_hum);
				mRlEco2 = (RelativeLayout) pView.findViewById(R.id.rl_eco2);
				mRlNoise = (RelativeLayout) pView.findViewById(R.id.rl_noise);
				mEnvDataName = (TextView) pView
						.findViewById(R.id.tv_env_data_name);
				// 天气信息
				mWetherLocationTv = (TextView) pView
						.findViewById(R.id.tv_wether_location);
				mWetherTemTv = (TextView) pView.findViewById(R.id.tv_wether_tem);
				mWetherHumTv = (TextView) pView.findViewById(R.id.tv_wether_hum);
				mWetherTv = (TextView) pView.findViewById(R.id.tv_wether);
				mWetherPM25 = (TextView) pView
						.findViewById(R.id.tv_wehter_pm25);
				// 空气净化
				mAirCleanerNameTv = (TextView) pView
						.findViewById(R.id.tv_aircleaner_data_name);
				mAirCleanerWorkInfoTv = (TextView) pView
						.findViewById(R.id.tv_aircleaner_work_info);
				mAirCurrentInfoTv = (TextView) pView
						.findViewById(R.id.tv_current_state);
				mAirRunTimeTv = (TextView) pView
						.findViewById(R.id.tv_24_hour_state);
				mUv = (CircleView) pView.findViewById(R.id.circle_view_uv);
				mWind = (CircleView) pView
						.findViewById(R.id.circle_view_wind_speed);
				mFresh = (CircleView) pView
						.findViewById(R.id.circle_view_fresh);
				mSleep = (CircleView) pView
						.findViewById(R.id.circle_view_sleep);
				mChild = (CircleView) pView
						.findViewById(R.id.circle_view_child_lock);
				mPower = (CircleView) pView
						.findViewById(R.id.circle_view_power);
				mAuto = (CircleView) pView.findViewById(R.id.circle_view_auto);
				mGifView = (GifImageView) pView.findViewById(R.id.gif_air_clean);
				mIvNoBao = (ImageView) pView.findViewById(R.id.iv_nobao);
				// The default animation is shown until a reply selects one by PuriType; a GIF load
				// failure is logged and the image stays empty.
				try {
					GifDrawable gifDrawable = new GifDrawable(getResources(),
							R.drawable.gif_air_clean);
					mGifView.setImageDrawable(gifDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void updateView(Map<Object, Object> mainMap) {
		// When processDataJumpTo returns true, startWhichActivity runs instead and nothing on this
		// page is updated.
		boolean jump = processDataJumpTo(mainMap, false);
		if (jump) {
			startWhichActivity();
		} else {

			// 空气净化机
			if (mainMap.containsKey("filterPercent")) {
				String value = (mainMap.get("filterPercent") + "");
				int valueInt = (int) Double.valueOf(value).doubleValue();
			}
			if (mainMap.containsKey("tvStats")) {
				Map<Object, Object> tvStats = (Map<Object, Object>) mainMap
						.get("tvStats");// 空气净化机工作信息
				if (tvStats != null) {
					StringBuilder workinfo = new StringBuilder();
					workinfo.append("过去24小时机器");
					if (tvStats.containsKey("cntTime")) {
						// cntTime is minutes and must be an Integer, or the cast throws into the
						// handler's catch. Example: 90 gives 1.5 and "1.5小时"; 60 is not above 60
						// and gives "60分钟".
						Integer value = (Integer) tvStats.get("cntTime");// 运行总时间
																			// 单位：分钟
						workinfo.append("共运行");
						if (value > 60) {
							float hour = value / 60.0F;
							DecimalFormat decimalFormat = new DecimalFormat("#.0");
							workinfo.append(decimalFormat.format(hour) + "小时");
						} else {
							workinfo.append(value + "分钟");
						}
						// The run time text is only replaced when cntTime is present, otherwise
						// the previous text stays.
						mAirRunTimeTv.setText(workinfo.toString());
					}
					StringBuilder workinfo1 = new StringBuilder();
					if (tvStats.containsKey("power")) {
						String power = ("" + tvStats.get("power"));// 耗电量
						// Two fixed decimals, so 1.5 shows as "1.50度;".
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						workinfo1
								.append("耗电量:" + decimalFormat.format(Double.valueOf(power))
										+ "度;");
					}
					if (tvStats.containsKey("purAir")) {
						DecimalFormat decimalFormat = new DecimalFormat("0");
						String purAir = ("" + tvStats.get("purAir"));// 净化空气量
						workinfo1
								.append("空气净化量:" + Double.valueOf(purAir).intValue() + "m³");
					}
					if (tvStats.containsKey("purPm")) {
						String purPm = ("" + tvStats.get("purPm"));// PM2.5吸附量
						workinfo1
								.append("\nPM2.5吸附量:" + Double.valueOf(purPm).intValue() + "毫克");
					}
					if (tvStats.containsKey("purTvoc")) {
						String purTvoc = ("" + tvStats.get("purTvoc"));// VOC吸附量
						workinfo1
								.append("\nTVOC吸附量:" + Double.valueOf(purTvoc).intValue() + "毫克");
					}
					if (tvStats.containsKey("purCh2o")) {
						String purCh2o = ("" + tvStats.get("purCh2o"));// 甲醛吸附量
						workinfo1
								.append("\n甲醛吸附量:" + Double.valueOf(purCh2o).intValue() + "毫克");
					}
					mAirCleanerWorkInfoTv.setText(workinfo1.toString());
				}
			}
			// The work info panel shows if either statistics block exists, and its slide animation
			// replays on every update, once per poll.
			if (mainMap.containsKey("currentStat")
					|| mainMap.containsKey("tvStats")) {
				mLLWorkInfo.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.anim_translate_aircleaner_report);
				animation.setFillAfter(true);
				mLLWorkInfo.startAnimation(animation);
			} else {
				mLLWorkInfo.setVisibility(View.GONE);
			}

			if (mainMap.containsKey("currentStat")) {
				Map<Object, Object> currentStatMap = (Map<Object, Object>) mainMap
						.get("currentStat");// 空气净化机实时信息
				if (currentStatMap != null && !currentStatMap.equals("")) {
					StringBuilder currentWorkinfo = new StringBuilder();
					if (currentStatMap.containsKey("power")) {
						int power = (Integer) currentStatMap.get("power");// 功耗
																			// 单位瓦
						currentWorkinfo.append("功耗:" + power + "W");
					}
					if (currentStatMap.containsKey("cadr")) {
						int cadr = (Integer) currentStatMap.get("cadr");// 净风量
																		// 单位m3/h
						currentWorkinfo.append(";净风量:" + cadr + "m³/小时");
					}
					mAirCurrentInfoTv.setText(currentWorkinfo.toString());
				}
			}
			if (mainMap.containsKey("settings")) {
				Map<Object, Object> settingsMap = (Map<Object, Object>) mainMap
						.get("settings");
				if (settingsMap != null && settingsMap.containsKey("applianceName")) {
					String applianceName = (String) settingsMap.get("applianceName");
					// An empty or null applianceName falls back to the device type; without a
					// settings map containing applianceName the name text keeps its old value.
					if (applianceName != null && !applianceName.equals(""))
						mAirCleanerNameTv.setText(applianceName + "");
					else if (mainMap.containsKey("type")) {
						String type = (String) mainMap.get("type");
						mAirCleanerNameTv.setText(type + "");
					}
				}
			}

			if (mainMap.containsKey("current"))// 空气净化机实时信息
			{
				mLLCircle.setVisibility(View.VISIBLE);
				Map<Object, Object> aircleanerMap = (Map<Object, Object>) mainMap
						.get("current");
				if (aircleanerMap != null) {
					if (aircleanerMap.containsKey("PowerOn")) {
						int powerOn = (Integer) aircleanerMap.get("PowerOn");
						int openColor = Color.parseColor("#a5dfb8");
						int closeColor = Color.parseColor("#c3c3c3");
						// 1 is on: each circle gets the on colour and rotation from its own flag;
						// any other PowerOn value greys all seven circles.
						if (powerOn == 1) {// 开机状态，处理圆显示
							mPower.setmBigCircleColor(openColor);
							mPower.setmRotationFunction(true);
							int speed = 0;
							if (aircleanerMap.containsKey("Speed")) {
								speed = (Integer) aircleanerMap.get("Speed");
								// Example: a reported Speed of 2 is shown as 3; if Speed is
								// missing, speed stays 0 and that 0 is passed to the other
								// circles' rotation step.
								speed += 1;// 0,1,2 变为1,2,3
								mWind.setmRunDegreeAdd(speed);
								mWind.setmContentStr("风速\r\n" + speed);
								mWind.setmBigCircleColor(openColor);
								mWind.setmRotationFunction(true);
							} else {
								mWind.setmContentStr("风速");
								mWind.setmBigCircleColor(closeColor);
								mWind.setmRotationFunction(false);
							}
							if (aircleanerMap.containsKey("UV")) {
								int uv = (Integer) aircleanerMap.get("UV");
								if (uv == 1) {
									mUv.setmBigCircleColor(openColor);
									mUv.setmRotationFunction(true);
									mUv.setmRunDegreeAdd(speed);
								} else {
									mUv.setmBigCircleColor(closeColor);
									mUv.setmRotationFunction(false);
								}
							}
							if (aircleanerMap.containsKey("Lock")) {
								int lock = (Integer) aircleanerMap.get("Lock");
								if (lock == 1) {
									mChild.setmBigCircleColor(openColor);
									mChild.setmRotationFunction(true);
									mChild.setmRunDegreeAdd(speed);
								} else {
									mChild.setmBigCircleColor(closeColor);
									mChild.setmRotationFunction(false);
								}
							}
							if (aircleanerMap.containsKey("WorkMode")) {
								int workMode = (Integer) aircleanerMap.get("WorkMode");
								// Sleep is turned off first so only mode 2 lights it; mode 2
								// leaves mAuto as it was, and values other than 0, 1 and 2 change
								// neither auto text nor colour.
								mSleep.setmBigCircleColor(closeColor);
								mSleep.setmRotationFunction(false);
								switch (workMode) {
								case 0:
									mAuto.setmBigCircleColor(closeColor);
									mAuto.setmRotationFunction(false);
									mAuto.setmContentStr("手动");
									break;
								case 1:
									mAuto.setmBigCircleColor(openColor);
									mAuto.setmRotationFunction(true);
									mAuto.setmContentStr("自动");
									break;
								case 2:
									mSleep.setmBigCircleColor(openColor);
									mSleep.setmRotationFunction(true);
									mSleep.setmRunDegreeAdd(speed);
									break;
								}
							}
							if (aircleanerMap.containsKey("Anion")) {
								int fresh = (Integer) aircleanerMap.get("Anion");
								if (fresh == 1) {
									mFresh.setmBigCircleColor(openColor);
									mFresh.setmRotationFunction(true);
									mFresh.setmRunDegreeAdd(speed);
								} else {
									mFresh.setmBigCircleColor(closeColor);
									mFresh.setmRotationFunction(false);
								}
							}
						} else {// 关机状态，圆变灰
							mAuto.setmBigCircleColor(closeColor);
							mAuto.setmRotationFunction(false);
							mPower.setmBigCircleColor(closeColor);
							mPower.setmRotationFunction(false);
							mUv.setmBigCircleColor(closeColor);
							mUv.setmRotationFunction(false);
							mWind.setmContentStr("风速");
							mWind.setmBigCircleColor(closeColor);
							mWind.setmRotationFunction(false);
							mSleep.setmBigCircleColor(closeColor);
							mSleep.setmRotationFunction(false);
							mFresh.setmBigCircleColor(closeColor);
							mFresh.setmRotationFunction(false);
							mChild.setmBigCircleColor(closeColor);
							mChild.setmRotationFunction(false);
						}

					}
					// The type is read even when the purifier is off, so switchPuriType still
					// picks the matching image.
					if (aircleanerMap.containsKey("PuriType")) {
						mPuriType = aircleanerMap.get("PuriType").toString();
					}
				}

			} else {
				// A reply without "current" is treated as the device being offline: the offline
				// message is shown and the purifier is drawn as having no bound environment
				// sensor.
				showWaitDialog(getResources().getString(R.string.str_device_dead_line));
				mLLCircle.setVisibility(View.INVISIBLE);
				switchPuriType(false);

			}

			// 环境检测保
			if (mainMap.containsKey("envbao"))// 环境检测保信息
			{
				mDataItem.setVisibility(View.VISIBLE);
				mLLWether.setVisibility(View.VISIBLE);
				// Starts the rotation chain at the PM2.5 tile; DisplayNextView then moves through
				// PM10, HCHO, TVOC, temperature, humidity, eCO2 and noise, one second each.
				startAnimation(mRlPm25);
				Map<Object, Object> envMap = (Map<Object, Object>) mainMap.get("envbao");
				if (envMap != null) {
					startAnimation(mRlPm25);
					if (envMap.containsKey("tem")) {
						Map<Object, Object> valueMap = (Map<Object, Object>) envMap
								.get("tem");
						if (valueMap != null) {
							// Each reading needs a "value" entry and each level map needs "Color"
							// and "Level"; a missing entry or a colour Color.parseColor rejects
							// throws into the handler's catch and leaves later readings unchanged.
							String valueStr = valueMap.get("value").toString();
							// One decimal, so "23.456" shows as "23.5".
							DecimalFormat decimalFormat = new DecimalFormat("0.0");
							valueStr = decimalFormat
									.format(Float.parseFloat(valueStr));
							if (valueMap.containsKey("level")) {
								Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
										.get("level");
								String colorStr = levelMap.get("Color").toString();
								String levelStr = levelMap.get("Level").toString();
								int levelColor = Color.parseColor(colorStr);
								mTemTv.setTextColor(levelColor);
								mTemUnitTv.setTextColor(levelColor);
								mTemLeveTv.setText(levelStr);
								mTemLeveTv.setTextColor(levelColor);
							}
							mTemTv.setText(valueStr);
						}
					}
					if (envMap.containsKey("hum")) {
						Map<Object, Object> valueMap = (Map<Object, Object>) envMap
								.get("hum");
						if (valueMap != null) {
							String valueStr = valueMap.get("value").toString();
							if (valueMap.containsKey("level")) {
								Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
										.get("level");
								String colorStr = levelMap.get("Color").toString();
								String levelStr = levelMap.get("Level").toString();
								int levelColor = Color.parseColor(colorStr);
								mHumTv.setTextColor(levelColor);
								mHumUnitTv.setTextColor(levelColor);
								mHumLeveTv.setText(levelStr);
								mHumLeveTv.setTextColor(levelColor);
							}
							mHumTv.setText(valueStr);
						}
					}
					if (envMap.containsKey("ch2o")) {
						Map<Object, Object> valueMap = (Map<Object, Object>) envMap
								.get("ch2o");
						if (valueMap != null) {
							String valueStr = valueMap.get("value").toString();
							// Two decimals, so "0.0456" shows as "0.05".
							DecimalFormat decimalFormat = new DecimalFormat("0.00");
							valueStr = decimalFormat
									.format(Float.parseFloat(valueStr));
							mHchoTv.setText(valueStr);
							if (valueMap.containsKey("level")) {
								Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
										.get("level");
								String colorStr = levelMap.get("Color").toString();
								String levelStr = levelMap.get("Level").toString();
								int levelColor = Color.parseColor(colorStr);
								mHchoTv.setTextColor(levelColor);
								mHchoLeveTv.setText(levelStr);
								mHchoLeveTv.setTextColor(levelColor);
							}
						}
					}
					if (envMap.containsKey("pm2.5")) {
						Map<Object, Object> valueMap = (Map<Object, Object>) envMap
								.get("pm2.5");
						if (valueMap != null) {
							String valueStr = valueMap.get("value").toString();
							if (valueMap.containsKey("level")) {
								Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
										.get("level");
								String colorStr = levelMap.get("Color").toString();
								String levelStr = levelMap.get("Level").toString();
								int levelColor = Color.parseColor(colorStr);
								mPm25Tv.setTextColor(levelColor);
								mPm25LeveTv.setText(levelStr);
								mPm25LeveTv.setTextColor(levelColor);
							}
							mPm25Tv.setText(valueStr);
						}
					}
					// co2 is read without a key check; a missing entry yields null and is skipped
					// by the test below.
					Map<Object, Object> valueMap = (Map<Object, Object>) envMap
							.get("co2");
					if (valueMap != null) {
						String valueStr = valueMap.get("value").toString();
						mECo2Tv.setText(valueStr);

						if (valueMap.containsKey("level")) {
							Map<Object, Object> levelMap = (Map<Object, Object>) valueMap
									.get("level");
							String colorStr = levelMap.get("Color").toString();
							String levelStr = levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mECo2Tv.setTextColor(levelColor);
							mECo2LeveTv.setText(levelStr);
							mECo2LeveTv.setTextColor(levelColor);

						}

					}
					if (envMap.containsKey("noise")) {
						Map<Object, Object> valueMap1 = (Map<Object, Object>) envMap
								.get("noise");
						if (valueMap1 != null) {
							String valueStr = valueMap1.get("value").toString();
							mNoiseTv.setText(valueStr);
							if (valueMap1.containsKey("level")) {
								Map<Object, Object> levelMap = (Map<Object, Object>) valueMap1
										.get("level");
								String colorStr = levelMap.get("Color").toString();
								String levelStr = levelMap.get("Level").toString();
								int levelColor = Color.parseColor(colorStr);
								mNoiseTv.setTextColor(levelColor);
								mNoiseUnitTv.setTextColor(levelColor);
								mNoiseLeveTv.setText(levelStr);
								mNoiseLeveTv.setTextColor(levelColor);
							}
						}
					}
					if (envMap.containsKey("Voc")) {
						Map<Object, Object> valueMap1 = (Map<Object, Object>) envMap
								.get("Voc");
						if (valueMap1 != null) {
							String valueStr = valueMap1.get("value").toString();
							if (valueMap1.containsKey("level")) {
								Map<Object, Object> levelMap = (Map<Object, Object>) valueMap1
										.get("level");
								String colorStr = levelMap.get("Color").toString();
								String levelStr = levelMap.get("Level").toString();
								int levelColor = Color.parseColor(colorStr);
								mTvocTv.setTextColor(levelColor);
								mTvocLeveTv.setText(levelStr);
								mTvocLeveTv.setTextColor(levelColor);
							}
							// Three decimals, so "0.12345" shows as "0.123".
							DecimalFormat decimalFormat = new DecimalFormat("0.000");
							valueStr = decimalFormat
									.format(Float.parseFloat(valueStr));
							mTvocTv.setText(valueStr);
						}
					}
					if (envMap.containsKey("pm10")) {
						Map<Object, Object> valueMap1 = (Map<Object, Object>) envMap
								.get("pm10");
						if (valueMap1 != null) {
							String valueStr = valueMap1.get("value").toString();
							if (valueMap1.containsKey("level")) {
								Map<Object, Object> levelMap = (Map<Object, Object>) valueMap1
										.get("level");
								String colorStr = levelMap.get("Color").toString();
								String levelStr = levelMap.get("Level").toString();
								int levelColor = Color.parseColor(colorStr);
								mPM10Tv.setTextColor(levelColor);
								mPM10LeveTv.setText(levelStr);
								mPM10LeveTv.setTextColor(levelColor);
							}
							mPM10Tv.setText(valueStr);
						}
					}
					if (envMap.containsKey("weather_hum")) {
						Map<Object, Object> valueMap1 = (Map<Object, Object>) envMap
								.get("weather_hum");
						if (valueMap1 != null) {
							String valueStr = valueMap1.get("value").toString();
							Map<Object, Object> levelMap = (Map<Object, Object>) valueMap1
									.get("level");
							mWetherHumTv.setText(valueStr);
						}
					}
					if (envMap.containsKey("weather_tem")) {
						Map<Object, Object> valueMap1 = (Map<Object, Object>) envMap
								.get("weather_tem");
						if (valueMap1 != null) {
							String valueStr = valueMap1.get("value").toString();
							Map<Object, Object> levelMap = (Map<Object, Object>) valueMap1
									.get("level");
							mWetherTemTv.setText(valueStr);
						}
					}
					if (envMap.containsKey("air_pm25")) {
						Map<Object, Object> valueMap1 = (Map<Object, Object>) envMap
								.get("air_pm25");
						if (valueMap1 != null) {
							String valueStr = valueMap1.get("value").toString();
							Map<Object, Object> levelMap = (Map<Object, Object>) valueMap1
									.get("level");
							// Unlike the sensor readings, a missing level map here is tolerated
							// and only the colour update is skipped.
							if (levelMap != null) {
								String colorStr = levelMap.get("Color").toString();
								String levelStr = levelMap.get("Level").toString();
								int levelColor = Color.parseColor(colorStr);
								mWetherPM25.setTextColor(levelColor);
							}
							mWetherPM25.setText(valueStr);
						}
					}
					if (envMap.containsKey("weatherCityName")) {
						String valueStr = envMap.get("weatherCityName").toString();
						mWetherLocationTv.setText(valueStr);
					}
					if (envMap.containsKey("")) {
						String valueStr = envMap.get("dataSourceSN").toString();
					}
					if (envMap.containsKey("storageName")) {
						String valueStr = envMap.get("storageName").toString();
						mEnvDataName.setText(valueStr);
					}
					if (envMap.containsKey("weather_text")) {
						String valueStr = envMap.get("weather_text").toString();
						mWetherTv.setText(valueStr);
					}
					// Only reached when envbao holds a map; an envbao key mapped to null changes
					// neither the image nor the panel visibility.
					switchPuriType(true);
				}
			} else {
				// No environment data: the purifier background is shown in place of the animation
				// and the sensor and weather panels are hidden.
				switchPuriType(false);
			}
		}

	}

	/**
	 * Device model from the last reply's PuriType, reset in initDataView; it chooses the GIF or
	 * background image in switchPuriType.
	 */
	private String mPuriType = "AP800";

	/**
	 * @param havebao
	 *            是否有绑定 宝
	 */
	private void switchPuriType(boolean havebao) {
		// GifDrawable construction can throw, and any failure here is logged so a render still
		// continues with the remaining steps.
		try {
			Log.e(TAG, "mPuriType:" + mPuriType + "  havebao:" + havebao);
			if (havebao) {
				// Only the three known models change the image; any other type keeps the drawable
				// already set, which after initDataView is the default animation.
				if (mPuriType != null && mPuriType.equals("AP800")) {
					GifDrawable gifDrawable = new GifDrawable(getResources(),
							R.drawable.gif_air_clean);
					mGifView.setImageDrawable(gifDrawable);
				} else if (mPuriType != null && mPuriType.equals("EP420")) {
					GifDrawable gifDrawable = new GifDrawable(getResources(),
							R.drawable.gif_air_clean420);
					mGifView.setImageDrawable(gifDrawable);
				} else if (mPuriType != null && mPuriType.equals("EP350")) {
					GifDrawable gifDrawable = new GifDrawable(getResources(),
							R.drawable.gif_air_clean350);
					mGifView.setImageDrawable(gifDrawable);
				}
				mGifView.setVisibility(View.VISIBLE);
				mIvNoBao.setVisibility(View.GONE);
				mEnvDataName.setVisibility(View.VISIBLE);
			} else {
				if (mPuriType != null && mPuriType.equals("AP800")) {
					mIvNoBao.setImageResource(R.drawable.img_aircleaner_no_bao_bg);
				} else if (mPuriType != null && mPuriType.equals("EP420")) {
					mIvNoBao.setImageResource(R.drawable.img_aircleaner420_no_bao_bg);
				} else if (mPuriType != null && mPuriType.equals("EP350")) {
					mIvNoBao.setImageResource(R.drawable.img_aircleaner350_no_bao_bg);
				}
				mEnvDataName.setVisibility(View.GONE);
				mIvNoBao.setVisibility(View.VISIBLE);
				mGifView.setVisibility(View.GONE);
				mLLWether.setVisibility(View.INVISIBLE);
				mDataItem.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the tile rotations one after another: each animation end starts the next tile's
	 * rotation by view id.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private boolean mStop = false;
		private View mView;

		public DisplayNextView(View view) {
			mView = view;
			mStop = false;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void stop() {
			mStop = true;
		}

		public void onAnimationEnd(Animation animation) {
			// stop() sets this flag, so an animation ending after the page changed starts nothing.
			if (!mStop) {
				Log.e(TAG, "动画结束*******");
				// rl_noise has no case, so the chain ends after the eighth tile and runs once per
				// update.
				switch (mView.getId()) {
				case R.id.rl_pm25:
					startAnimation(mRlPm10);
					break;
				case R.id.rl_pm10:
					startAnimation(mRlHcho);
					break;
				case R.id.rl_hcho:
					startAnimation(mRlTvoc);
					break;
				case R.id.rl_tvoc:
					startAnimation(mRlTem);
					break;
				case R.id.rl_tem:
					startAnimation(mRlHum);
					break;
				case R.id.rl_hum:
					startAnimation(mRlEco2);
					break;
				case R.id.rl_eco2:
					startAnimation(mRlNoise);
					break;

				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
}
