/*
 * Displays one pager page per appliance serial number and fills each page with readings and states
 * from polled server replies. onCreate asks for the list of serials. That reply fills mDataList
 * and the adapter, and a delayed message then selects the first page. Selecting a page rebinds the
 * widget fields to that page's views and requests that serial's data. Each reply goes through
 * updateView and queues the next request after mSleepTime. All replies arrive on mHandler, so page
 * changes and replies both read and overwrite the widget fields, the 1-based mCurrentIndex and the
 * current serial.
 */
package com.raltelio.ck3bao.tv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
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
import com.raltelio.ck3bao.tv.util.NoScrollViewPager;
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

public class ActivityAirClean extends ActivityEnv implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private NoScrollViewPager mViewPager;
	/**
	 * Page view found by getActiveView. initDataView looks up every widget field below inside it,
	 * so those fields point at the selected page only.
	 */
	private View mCurrentView;
	private TextView mTemTv, mHumTv, mNoiseTv, mHchoTv, mPm25Tv, mTemUnitTv,
			mHumUnitTv, mNoiseUnitTv, mTemLeveTv, mHumLeveTv, mNoiseLeveTv,
			mPm25LeveTv, mHchoLeveTv, mECo2Tv, mECo2LeveTv, mTvocTv,
			mTvocLeveTv, mPM10Tv, mPM10LeveTv, mWetherTemTv, mWetherHumTv,
			mWetherTv, mAirRunTimeTv, mFilterProTv;
	private TextView mAirCleanerNameTv, mAirCleanerWorkInfoTv,
			mAirCurrentInfoTv;
	private RelativeLayout mRlPm25, mRlPm10, mRlHcho, mRlTvoc, mRlTem, mRlHum,
			mRlEco2, mRlNoise;

	private TextView mEnvDataName, mWetherLocationTv, mWetherPM25;
	private AdapterViewPager mAdapterViewPager;
	/**
	 * Serial numbers, one per pager page in adapter order; only non-empty serials are added.
	 */
	private List<String> mDataList;
	private ImageView mLeftIv, mRightIv, mIvNoBao;
	private GifImageView mGifView;
	private CircleView mUv, mWind, mFresh, mSleep, mChild, mPower, mAuto;
	private LinearLayout mLLCircle, mLLWorkInfo, mLLWether;
	private View mDataItem;
	/**
	 * Set by updateView: true when the reply has a "current" block. False switches the page to the
	 * offline layout and dialog.
	 */
	private boolean mHaveAirCleanData;
	/**
	 * True when the reply has an "envbao" block whose "uploading" flag is absent or true.
	 */
	private boolean mHaveEnvBao;
	/**
	 * 1-based index of the shown page, so the pager position is mCurrentIndex - 1. The arrow and
	 * d-pad handlers keep it between 1 and mDataList.size().
	 */
	private int mCurrentIndex;
	/**
	 * Delay between data requests for the shown serial: 30 * 1000 = 30000 ms.
	 */
	private int mSleepTime = 30 * 1000;
	private AlertDialog mOfflineDialog;
	/**
	 * Serial whose data is requested. It is null until the first page is selected, and
	 * startRequestData does nothing while it is null.
	 */
	private String mCurrentSN;

	/**
	 * Model code from the reply's "current" block. It is not cleared between replies or pages, so
	 * a reply without it keeps the last model's picture and fallback name.
	 */
	private String mPuriType;

	private String TAG = this.getClass().getSimpleName();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_air_clean_main);
		// Layout, views and listeners must exist before any reply can arrive, since the handler's
		// success branch uses mViewPager and the arrow views.
		init();
		initListener();
		showWaitDialog(this.getResources().getString(
				R.string.string_please_wait_moment));
		// The device id is read from the SD card. When it is null or empty nothing is requested
		// and the wait dialog stays up.
		String _deviceId = UtilMethods.getUUIDFromSdcard();
		if (_deviceId != null && !_deviceId.equals("")) {
			RequestDataMethod mRequestDataMethod = new RequestDataMethod(
					mHandler);
			mRequestDataMethod.getStorageLatestAgent(_deviceId);
		}
	}

	/**
	 * Opens the bind-help screen through the inherited startBindHelp and then finishes. onKeyDown
	 * also calls this method for the back key.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startBindHelp(mTvAppId, UtilConstants.APPLIANCE_TYPE);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the queued delayed-request and page-select messages, so no poll for this
		// activity runs after it is destroyed.
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Requests the current serial's data; mHandler handles the reply. The queued delayed request
	 * is removed first, so a manual request and a timed one are not both pending.
	 */
	private void startRequestData() {
		if (mCurrentSN != null) {
			mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
			new RequestDataMethod(mHandler).getAppliance(mCurrentSN);
		}
	}

	private void init() {
		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		mLeftIv = (ImageView) findViewById(R.id.img_left);
		mRightIv = (ImageView) findViewById(R.id.img_right);
		// The left arrow starts hidden because the first page is the one shown first.
		mLeftIv.setVisibility(View.GONE);
		mDataList = new ArrayList<String>();
	}

	/**
	 * Picks arrow visibility from the 1-based index. For example, with 3 pages, index 1 shows only
	 * the right arrow, 3 shows only the left and 2 shows both. An empty list changes nothing.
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

	/**
	 * Clears all eight tile animations and flags the active listener, so its onAnimationEnd starts
	 * no further tile. The null check covers calls made before initDataView has found the tiles.
	 */
	private void stopAnimation() {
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
			mDisplayNextView.stop();
		}
	}

	/**
	 * Spins one tile for 1000 ms about its centre; for example, a 200 by 100 view pivots at (100,
	 * 50). A fresh DisplayNextView replaces the field, so stopAnimation reaches the listener
	 * stored last, whose onAnimationEnd starts the next tile.
	 */
	private void startAnimation(View pview) {
		final float centerX = pview.getWidth() / 2.0f;
		final float centerY = pview.getHeight() / 2.0f;

		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 360, centerX,
				centerY, 360, true, false);
		rotation.setDuration(1000);
		// Fill-after keeps the view in its end state once the spin finishes.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		mDisplayNextView = new DisplayNextView(pview);
		rotation.setAnimationListener(mDisplayNextView);
		pview.startAnimation(rotation);

	}

	/**
	 * Finds the child view that holds the pager's current item. Children are not stored in
	 * position order, so the private LayoutParams.position field of each non-decor child is read
	 * by reflection and compared with getCurrentItem(). Returns null when there is no adapter, no
	 * items, no children or no match, or when the field cannot be read; either reflection error
	 * breaks the loop.
	 */
	public static View getActiveView(ViewPager viewPager) {
		final PagerAdapter adapter = viewPager.getAdapter();
		final int count = adapter != null ? adapter.getCount() : 0;

		if (count == 0 || viewPager.getChildCount() == 0) {
			return null;
		}

		final int currentPosition = viewPager.getCurrentItem();
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			final View child = viewPager.getChildAt(i);
			final ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child
					.getLayoutParams();
			// Ignore decor views.
			if (layoutParams.isDecor) {
				continue;
			}
			int position;
			try {
				Field positionField;
				positionField = ViewPager.LayoutParams.class
						.getDeclaredField("position");
				positionField.setAccessible(true);
				position = positionField.getInt(layoutParams);
			} catch (NoSuchFieldException e) {
				break;
			} catch (IllegalAccessException e) {
				break;
			}

			if (position == currentPosition) {
				return child;
			}
		}

		return null;
	}

	/**
	 * Arrow clicks only call setCurrentItem, so every page change ends up in onPageSelected.
	 */
	private void initListener() {
		mViewPager.setOnPageChangeListener(this);
		mLeftIv.setOnClickListener(this);
		mRightIv.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Runs when the pager lands on a page, and once for page 0 through handler message 2. Pages
	 * with an empty serial are ignored.
	 */
	@Override
	public void onPageSelected(final int arg0) {
		if (mDataList.get(arg0) != null && !mDataList.get(arg0).equals("")) {
			// Order matters. Pending polls and tile spins for the old page stop first,
			// initDataView rebinds the widgets to the new page, and only then is the new serial
			// requested, so the reply fills the right page.
			mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
			stopAnimation();
			showWaitDialog(this.getResources().getString(
					R.string.string_please_wait_moment));
			initDataView();
			mCurrentSN = mDataList.get(arg0);
			startRequestData();
			Log.e(TAG, "onPageSelected:" + arg0 + " mCurrentSN:" + mCurrentSN);
			// Converts the position to the 1-based index; for example, position 0 gives 1.
			mCurrentIndex = arg0 + 1;
			updateLeftRightIv();
		}
	}

	/**
	 * Rebinds every widget field to the views inside the active page. If no active page is found,
	 * the fields keep the previous page's views, or stay null before the first bind.
	 */
	private void initDataView() {
		if (mViewPager != null) {
			mCurrentView = this.getActiveView(mViewPager);
			if (mCurrentView != null) {
				mLLCircle = (LinearLayout) mCurrentView
						.findViewById(R.id.ll_circle);
				mDataItem = mCurrentView.findViewById(R.id.ll_dataitem);
				mLLWorkInfo = (LinearLayout) mCurrentView
						.findViewById(R.id.ll_aircleaner_work_info);
				mLLWether = (LinearLayout) mCurrentView
						.findViewById(R.id.ll_wether);
				mTemTv = (TextView) mCurrentView
						.findViewById(R.id.tv_tem_value);
				mHumTv = (TextView) mCurrentView
						.findViewById(R.id.tv_hum_value);
				mNoiseTv = (TextView) mCurrentView
						.findViewById(R.id.tv_noise_value);
				mHchoTv = (TextView) mCurrentView
						.findViewById(R.id.tv_hcho_value);
				mPm25Tv = (TextView) mCurrentView
						.findViewById(R.id.tv_pm25_value);

				mTemUnitTv = (TextView) mCurrentView
						.findViewById(R.id.tv_tem_value_unit);
				mHumUnitTv = (TextView) mCurrentView
						.findViewById(R.id.tv_hum_value_unit);
				mNoiseUnitTv = (TextView) mCurrentView
						.findViewById(R.id.tv_noise_value_unit);

				mTemLeveTv = (TextView) mCurrentView
						.findViewById(R.id.tv_tem_value_leve);
				mHumLeveTv = (TextView) mCurrentView
						.findViewById(R.id.tv_hum_value_leve);
				mNoiseLeveTv = (TextView) mCurrentView
						.findViewById(R.id.tv_noise_value_leve);
				mPm25LeveTv = (TextView) mCurrentView
						.findViewById(R.id.tv_pm25_value_leve);
				mHchoLeveTv = (TextView) mCurrentView
						.findViewById(R.id.tv_hcho_value_leve);
				mTvocTv = (TextView) mCurrentView
						.findViewById(R.id.tv_tvoc_value);
				mTvocLeveTv = (TextView) mCurrentView
						.findViewById(R.id.tv_tvoc_value_leve);
				mECo2Tv = (TextView) mCurrentView
						.findViewById(R.id.tv_eco2_value);
				mECo2LeveTv = (TextView) mCurrentView
						.findViewById(R.id.tv_eco2_value_leve);
				mPM10Tv = (TextView) mCurrentView
						.findViewById(R.id.tv_pm10_value);
				mPM10LeveTv = (TextView) mCurrentView
						.findViewById(R.id.tv_pm10_value_leve);

				mRlPm25 = (RelativeLayout) mCurrentView
						.findViewById(R.id.rl_pm25);
				mRlPm10 = (RelativeLayout) mCurrentView
						.findViewById(R.id.rl_pm10);
				mRlHcho = (RelativeLayout) mCurrentView
						.findViewById(R.id.rl_hcho);
				mRlTvoc = (RelativeLayout) mCurrentView
						.findViewById(R.id.rl_tvoc);
				mRlTem = (RelativeLayout) mCurrentView.findViewById(R.id.rl_tem);
				mRlHum = (RelativeLayout) mCurrentView.findViewById(R.id.rl_hum);
				mRlEco2 = (RelativeLayout) mCurrentView
						.findViewById(R.id.rl_eco2);
				mRlNoise = (RelativeLayout) mCurrentView
						.findViewById(R.id.rl_noise);

				mEnvDataName = (TextView) mCurrentView
						.findViewById(R.id.tv_env_data_name);
				mWetherLocationTv = (TextView) mCurrentView
						.findViewById(R.id.tv_wether_location);
				mWetherTemTv = (TextView) mCurrentView
						.findViewById(R.id.tv_wether_tem);
				mWetherHumTv = (TextView) mCurrentView
						.findViewById(R.id.tv_wether_hum);
				mWetherTv = (TextView) mCurrentView.findViewById(R.id.tv_wether);
				mWetherPM25 = (TextView) mCurrentView
						.findViewById(R.id.tv_wehter_pm25);

				mAirCleanerNameTv = (TextView) mCurrentView
						.findViewById(R.id.tv_aircleaner_data_name);
				mAirCleanerWorkInfoTv = (TextView) mCurrentView
						.findViewById(R.id.tv_aircleaner_work_info);
				mAirCurrentInfoTv = (TextView) mCurrentView
						.findViewById(R.id.tv_current_state);
				mAirRunTimeTv = (TextView) mCurrentView
						.findViewById(R.id.tv_24_hour_state);
				mUv = (CircleView) mCurrentView
						.findViewById(R.id.circle_view_uv);
				mWind = (CircleView) mCurrentView
						.findViewById(R.id.circle_view_wind_speed);
				mFresh = (CircleView) mCurrentView
						.findViewById(R.id.circle_view_fresh);
				mSleep = (CircleView) mCurrentView
						.findViewById(R.id.circle_view_sleep);
				mChild = (CircleView) mCurrentView
						.findViewById(R.id.circle_view_child_lock);
				mPower = (CircleView) mCurrentView
						.findViewById(R.id.circle_view_power);
				mAuto = (CircleView) mCurrentView
						.findViewById(R.id.circle_view_auto);
				mGifView = (GifImageView) mCurrentView
						.findViewById(R.id.gif_air_clean);
				mIvNoBao = (ImageView) mCurrentView.findViewById(R.id.iv_nobao);
				mFilterProTv = (TextView) mCurrentView
		                .findViewById(R.id.tv_filter_pro);
			}
		}
	}

	/**
	 * Renders one appliance reply map. If the inherited processDataJumpTo returns true,
	 * startWhichActivity runs and nothing else is drawn. Each block is drawn only when its key is
	 * present. A failed cast, number parse or Color.parseColor throws and ends the rest of this
	 * update; the handler catches the exception.
	 */
	private void updateView(Map<Object, Object> pMainMap) throws Exception {
		boolean _jump = processDataJumpTo(pMainMap, false);
		if (_jump) {
			startWhichActivity();
		} else {
		    if (pMainMap.containsKey("filterPercent")) { // 滤芯寿命/滤芯寿命百分比;
                String _value = "" + pMainMap.get("filterPercent");
                // The percent passes through its string form, so 92.7 becomes 92. A value of 90 or
                // more shows the filter notice.
                int filterPercent = Double.valueOf(_value).intValue();
                if (filterPercent >= 90) {
                    mFilterProTv.setVisibility(View.VISIBLE);
                } else {
                    mFilterProTv.setVisibility(View.GONE);
                }
		    } 
			if (pMainMap.containsKey("tvStats")) {
				Map<Object, Object> tvStats = (Map<Object, Object>) pMainMap
						.get("tvStats");
				if (tvStats != null) {
					StringBuilder workinfo = new StringBuilder();
					workinfo.append("过去24小时机器");
					if (tvStats.containsKey("cntTime")) {
						// cntTime is in minutes. Above 60 it is shown as hours with one decimal,
						// so 150 gives 2.5 and "2.5小时", while 60 stays "60分钟".
						Integer value = (Integer) tvStats.get("cntTime");
						workinfo.append("共运行");
						if (value > 60) {
							float hour = (value) / 60.0f;
							DecimalFormat decimalFormat = new DecimalFormat(
									"#.0");
							workinfo.append(decimalFormat.format(hour) + "小时");
						} else {
							workinfo.append(value + "分钟");
						}
						mAirRunTimeTv.setText(workinfo.toString());
					}
					StringBuilder workinfo1 = new StringBuilder();
					DecimalFormat decimalFormat;
					if (tvStats.containsKey("power")) {
						String power = "" + tvStats.get("power");
						// Energy uses two decimals; for example, 1.236 gives "1.24". The entry
						// ends with ";" so the next item follows on the same line.
						decimalFormat = new DecimalFormat("0.00");
						workinfo1.append("耗电量:"
								+ decimalFormat.format(Double.valueOf(power))
								+ "度" + ";");
					}
					// The format is reset to whole numbers here, so purPm uses it even when purAir
					// is missing; for example, 123.6 gives "124".
					decimalFormat = new DecimalFormat("0");
					if (tvStats.containsKey("purAir")) {
						decimalFormat = new DecimalFormat("0");
						String purAir = "" + tvStats.get("purAir");
						workinfo1.append("空气净化量:"
								+ decimalFormat.format(Double.valueOf(purAir))
								+ "m³");
					}
					if (tvStats.containsKey("purPm")) {
						String purPm = "" + tvStats.get("purPm");
						workinfo1.append("\nPM2.5吸附量:"
								+ decimalFormat.format(Double.valueOf(purPm))
								+ "毫克");
					}
					mAirCleanerWorkInfoTv.setText(workinfo1.toString());
				}
			}
			// The report panel slides in when either statistics block exists. The same animation
			// starts again further down when the appliance has live data.
			if (!pMainMap.containsKey("currentStat")
					&& !pMainMap.containsKey("tvStats")) {
				mLLWorkInfo.setVisibility(View.GONE);
			} else {
				mLLWorkInfo.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.anim_translate_aircleaner_report);
				animation.setFillAfter(true);
				mLLWorkInfo.startAnimation(animation);
			}
			if (pMainMap.containsKey("currentStat")) {
				Map<Object, Object> currentStatMap = (Map<Object, Object>) pMainMap
						.get("currentStat");
				if (currentStatMap != null && !currentStatMap.equals("")) {
					StringBuilder currentWorkinfo = new StringBuilder();
					if (currentStatMap.containsKey("power")) {
						int power = (Integer) currentStatMap.get("power"); // 功耗/W
						// 功耗
						currentWorkinfo.append("功耗:" + power + "W");
					}
					// The separator is written before the airflow text, so a block with only cadr
					// starts with ";".
					if (currentStatMap.containsKey("cadr")) {
						int cadr = (Integer) currentStatMap.get("cadr"); // 净风量/m³/小时
						currentWorkinfo.append(";净风量:" + cadr + "m³/小时");
					}
					mAirCurrentInfoTv.setText(currentWorkinfo.toString());
				}
			}
			if (pMainMap.containsKey("settings")) {
				Map<Object, Object> settingsMap = (Map<Object, Object>) pMainMap
						.get("settings");
				// A non-empty applianceName is used; otherwise the reply's type is shown. If
				// neither sets a name, the model code fills it near the end.
				if (settingsMap != null && settingsMap.containsKey("applianceName")) {
					String applianceName = (String) settingsMap.get("applianceName");
					if (applianceName != null && !applianceName.equals("")) {
						mAirCleanerNameTv.setText(applianceName + "");
					} else {
						if (pMainMap.containsKey("type")) {
							String type = (String) pMainMap.get("type");
					        mAirCleanerNameTv.setText(type + "");
					    } 
					}

				}
			}

			// A "current" block marks the appliance as having live data. Without it, the offline
			// layout is drawn at the end.
			if (pMainMap.containsKey("current")) {
				mLLCircle.setVisibility(View.VISIBLE);
				Map<Object, Object> aircleanerMap = (Map<Object, Object>) pMainMap
						.get("current");
				if (aircleanerMap != null) {
					if (aircleanerMap.containsKey("PowerOn")) {
						int powerOn = (Integer) aircleanerMap.get("PowerOn");
						// When powered on, each active function is coloured green and set
						// rotating. When powered off, every circle turns grey and stops.
						int openColor = Color.parseColor("#a5dfb8");
						int closeColor = Color.parseColor("#c3c3c3");
						if (powerOn == 1) {
							mPower.setmBigCircleColor(openColor);
							mPower.setmRotationFunction(true);
							int speed = 0;
							if (aircleanerMap.containsKey("Speed")) {
								// Speed is shown one higher than sent; for example, 2 shows
								// "风速\r\n3". The same value is passed to each active circle, and
								// when Speed is missing they receive 0.
								speed = (Integer) aircleanerMap.get("Speed");
								speed = speed + 1;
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
								int workMode = (Integer) aircleanerMap
										.get("WorkMode");
								// Sleep is reset to grey first. Mode 0 shows manual, 1 shows auto,
								// and 2 lights sleep without touching the auto circle; other
								// values change only sleep.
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
								default:
									break;
								}
							}
							if (aircleanerMap.containsKey("Anion")) {
								int fresh = (Integer) aircleanerMap
										.get("Anion");
								if (fresh == 1) {
									mFresh.setmBigCircleColor(openColor);
									mFresh.setmRotationFunction(true);
									mFresh.setmRunDegreeAdd(speed);
								} else {
									mFresh.setmBigCircleColor(closeColor);
									mFresh.setmRotationFunction(false);
								}
							}
						} else {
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
					// The model code is kept in a field and used below to pick the picture and the
					// fallback name.
					if (aircleanerMap.containsKey("PuriType")) {
						mPuriType = aircleanerMap.get("PuriType").toString();
					}
				}
				mHaveAirCleanData = true;
			} else {
				mHaveAirCleanData = false;
			}
			if (pMainMap.containsKey("envbao")) {
				Map<Object, Object> envMap = (Map<Object, Object>) pMainMap
						.get("envbao");
				// A null envbao value returns at once, so the final visibility section below is
				// skipped for this reply.
				if (envMap == null) {
					return;
				}
				// An explicit false for uploading means no environment data; a missing flag counts
				// as present.
				if (envMap.containsKey("uploading")) {
					boolean uploading = (Boolean) envMap.get("uploading");
					if (uploading) {
						mHaveEnvBao = true;
					} else {
						mHaveEnvBao = false;
					}
				} else {
					mHaveEnvBao = true;
				}
				{
					// Starts the tile spin chain at PM2.5 on every reply that has envbao. Each
					// finished tile starts the next, up to noise.
					startAnimation(mRlPm25);
				}
				// ==============tem=========================================
				if (envMap.containsKey("tem")) {
					Map<Object, Object> _valueMap = (Map<Object, Object>) envMap
							.get("tem");
					if (_valueMap != null) {
						String valueStr = _valueMap.get("value").toString();
						// Temperature keeps one decimal; for example, "23.46" gives "23.5". A
						// missing value key throws on toString.
						DecimalFormat decimalFormat = new DecimalFormat("0.0");
						valueStr = decimalFormat.format(Float
								.parseFloat(valueStr));
						// A level map colours the value, its unit and its label with the "Color"
						// string and shows the "Level" text. The same pattern repeats for each
						// sensor below.
						if (_valueMap.containsKey("level")) {
							Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap
									.get("level");
							String colorStr = _levelMap.get("Color").toString();
							String levelStr = _levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mTemTv.setTextColor(levelColor);
							mTemUnitTv.setTextColor(levelColor);
							mTemLeveTv.setText(levelStr + "");
							mTemLeveTv.setTextColor(levelColor);
						}
						mTemTv.setText(valueStr);
					}
				}
				// ==============hum=========================================
				if (envMap.containsKey("hum")) {
					Map<Object, Object> _valueMap = (Map<Object, Object>) envMap
							.get("hum");
					if (_valueMap != null) {
						String valueStr = _valueMap.get("value").toString();
						if (_valueMap.containsKey("level")) {
							Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap
									.get("level");
							String colorStr = _levelMap.get("Color").toString();
							String levelStr = _levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mHumTv.setTextColor(levelColor);
							mHumUnitTv.setTextColor(levelColor);
							mHumLeveTv.setText(levelStr + "");
							mHumLeveTv.setTextColor(levelColor);
						}
						mHumTv.setText(valueStr);
					}
				}

				// ======================ch2o===============================
				if (envMap.containsKey("ch2o")) {
					Map<Object, Object> _valueMap = (Map<Object, Object>) envMap
							.get("ch2o");
					if (_valueMap != null) {
						String valueStr = _valueMap.get("value").toString();
						// Formaldehyde keeps two decimals; for example, 0.0456 gives "0.05".
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						valueStr = decimalFormat.format(Float
								.parseFloat(valueStr));
						mHchoTv.setText(valueStr);
						if (_valueMap.containsKey("level")) {
							Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap
									.get("level");
							String colorStr = _levelMap.get("Color").toString();
							String levelStr = _levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mHchoTv.setTextColor(levelColor);
							mHchoLeveTv.setText(levelStr + "");
							mHchoLeveTv.setTextColor(levelColor);
						}
					}
				}
				// ===============PM2.5================================================
				if (envMap.containsKey("pm2.5")) {
					Map<Object, Object> _valueMap = (Map<Object, Object>) envMap
							.get("pm2.5");
					if (_valueMap != null) {
						String valueStr = _valueMap.get("value").toString();
						if (_valueMap.containsKey("level")) {
							Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap
									.get("level");
							String colorStr = _levelMap.get("Color").toString();
							String levelStr = _levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mPm25Tv.setTextColor(levelColor);
							mPm25LeveTv.setText(levelStr + "");
							mPm25LeveTv.setTextColor(levelColor);
						}
						mPm25Tv.setText(valueStr);
					}
				}
				// ==============CO2=========================================
				Map<Object, Object> _valueMap = (Map<Object, Object>) envMap
						.get("co2");
				// co2 is read without a containsKey check. A missing key yields null, so this
				// block is skipped.
				if (_valueMap != null) {
					String valueStr = _valueMap.get("value").toString();
					mECo2Tv.setText(valueStr);
					if (_valueMap.containsKey("level")) {
						Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap
								.get("level");
						String colorStr = _levelMap.get("Color").toString();
						String levelStr = _levelMap.get("Level").toString();
						int levelColor = Color.parseColor(colorStr);
						mECo2Tv.setTextColor(levelColor);
						mECo2LeveTv.setText(levelStr + "");
						mECo2LeveTv.setTextColor(levelColor);
					}
				}
				// ==============NOISE=========================================
				if (envMap.containsKey("noise")) {
					Map<Object, Object> _valueMap1 = (Map<Object, Object>) envMap
							.get("noise");
					if (_valueMap1 != null) {
						String valueStr = _valueMap1.get("value").toString();
						mNoiseTv.setText(valueStr);
						if (_valueMap1.containsKey("level")) {
							Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap1
									.get("level");
							String colorStr = _levelMap.get("Color").toString();
							String levelStr = _levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mNoiseTv.setTextColor(levelColor);
							mNoiseUnitTv.setTextColor(levelColor);
							mNoiseLeveTv.setText(levelStr + "");
							mNoiseLeveTv.setTextColor(levelColor);
						}
					}
				}

				// ===================VOC===========================================
				if (envMap.containsKey("Voc")) {
					Map<Object, Object> _valueMap1 = (Map<Object, Object>) envMap
							.get("Voc");
					if (_valueMap1 != null) {
						String valueStr = _valueMap1.get("value").toString();
						if (_valueMap1.containsKey("level")) {
							Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap1
									.get("level");
							String colorStr = _levelMap.get("Color").toString();
							String levelStr = _levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mTvocTv.setTextColor(levelColor);
							mTvocLeveTv.setText(levelStr + "");
							mTvocLeveTv.setTextColor(levelColor);
						}
						// TVOC keeps three decimals; for example, 0.12345 gives "0.123".
						// Formatting runs after the level colouring, so an unparsable value still
						// leaves the colour applied.
						DecimalFormat decimalFormat = new DecimalFormat("0.000");
						valueStr = decimalFormat.format(Float
								.parseFloat(valueStr));
						mTvocTv.setText(valueStr);
					}
				}

				// ==============PM10=========================================
				if (envMap.containsKey("pm10")) {
					Map<Object, Object> _valueMap1 = (Map<Object, Object>) envMap
							.get("pm10");
					if (_valueMap1 != null) {
						String valueStr = _valueMap1.get("value").toString();
						if (_valueMap1.containsKey("level")) {
							Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap1
									.get("level");
							String colorStr = _levelMap.get("Color").toString();
							String levelStr = _levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mPM10Tv.setTextColor(levelColor);
							mPM10LeveTv.setText(levelStr + "");
							mPM10LeveTv.setTextColor(levelColor);
						}
						mPM10Tv.setText(valueStr);
					}
				}
				// The outdoor weather entries show only their value text.
				if (envMap.containsKey("weather_hum")) {
					Map<Object, Object> _valueMap1 = (Map<Object, Object>) envMap
							.get("weather_hum");
					if (_valueMap1 != null) {
						String valueStr = _valueMap1.get("value").toString();
						Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap1
								.get("level");
						mWetherHumTv.setText(valueStr);
					}
				}
				if (envMap.containsKey("weather_tem")) {
					Map<Object, Object> _valueMap1 = (Map<Object, Object>) envMap
							.get("weather_tem");
					if (_valueMap1 != null) {
						String valueStr = _valueMap1.get("value").toString();
						Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap1
								.get("level");
						mWetherTemTv.setText(valueStr);
					}
				}
				if (envMap.containsKey("air_pm25")) {
					Map<Object, Object> _valueMap1 = (Map<Object, Object>) envMap
							.get("air_pm25");
					if (_valueMap1 != null) {
						String valueStr = _valueMap1.get("value").toString();
						Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap1
								.get("level");

						// Of the level maps, only air_pm25's is checked for null before its colour
						// is applied.
						if (_levelMap != null) {
							String colorStr = _levelMap.get("Color").toString();
							String levelStr = _levelMap.get("Level").toString();
							int levelColor = Color.parseColor(colorStr);
							mWetherPM25.setTextColor(levelColor);
						}
						mWetherPM25.setText(valueStr);
					}
				}
				// City name and weather text are shown as they arrive.
				if (envMap.containsKey("weatherCityName")) {
					String valueStr = envMap.get("weatherCityName").toString();
					mWetherLocationTv.setText(valueStr);
				}
				if (envMap.containsKey("")) {
					String storageManufacturerSN = envMap.get("dataSourceSN")
							.toString();
				}
				if (envMap.containsKey("storageName")) {
					String valueStr = envMap.get("storageName").toString();
					mEnvDataName.setText(valueStr);
				}
				if (envMap.containsKey("weather_text")) {
					String valueStr = envMap.get("weather_text").toString();
					mWetherTv.setText(valueStr);
				}
			} else {
				mHaveEnvBao = false;
			}
			// Without a "current" block, every data panel is hidden, the offline picture is shown
			// and the offline dialog is raised.
			if (!mHaveAirCleanData) {
				mLLWorkInfo.clearAnimation();
				mLLWorkInfo.setVisibility(View.INVISIBLE);
				mLLCircle.setVisibility(View.INVISIBLE);
				mIvNoBao.setImageResource(R.drawable.img_offline_bg);
				mAirCleanerNameTv.setVisibility(View.GONE);
				mEnvDataName.setVisibility(View.GONE);
				mIvNoBao.setVisibility(View.VISIBLE);
				mGifView.setVisibility(View.GONE);
				mLLWether.setVisibility(View.INVISIBLE);
				mDataItem.setVisibility(View.GONE);
				offlineDialog();
			} else {
				if (pMainMap != null
						&& (pMainMap.containsKey("currentStat") || pMainMap
								.containsKey("tvStats"))) {
					mLLWorkInfo.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.anim_translate_aircleaner_report);
					animation.setFillAfter(true);
					mLLWorkInfo.startAnimation(animation);
				}
				// EP420 EP800 AP800 EP350
				if (mHaveEnvBao) {
					// With environment data, the offline dialog is closed and the animated picture
					// is chosen by model code. An unmatched or missing model leaves the GIF view's
					// previous drawable. GifDrawable creation can throw, and that exception passes
					// up to the handler.
					dismissOfflineDialog();
					if (mPuriType != null && mPuriType.equals("AP800")) {
						GifDrawable gifDrawable = new GifDrawable(
								getResources(), R.drawable.gif_air_clean);
						mGifView.setImageDrawable(gifDrawable);
					} else if (mPuriType != null && mPuriType.equals("EP420")) {
						GifDrawable gifDrawable = new GifDrawable(
								getResources(), R.drawable.gif_air_clean420);
						mGifView.setImageDrawable(gifDrawable);
					} else if (mPuriType != null && mPuriType.equals("EP350")) {
						GifDrawable gifDrawable = new GifDrawable(
								getResources(), R.drawable.gif_air_clean350);
						mGifView.setImageDrawable(gifDrawable);
					} else if (mPuriType != null && mPuriType.equals("EP800")) {
						GifDrawable gifDrawable = new GifDrawable(
								getResources(), R.drawable.gif_air_clean800);
						mGifView.setImageDrawable(gifDrawable);
					}
					// Falls back to the model code when neither settings nor type supplied a name.
					if (mAirCleanerNameTv.getText().toString() == null
							|| mAirCleanerNameTv.getText().toString()
									.equals("")) {
						mAirCleanerNameTv.setText(mPuriType);
					}
					mDataItem.setVisibility(View.VISIBLE);
					mLLWether.setVisibility(View.VISIBLE);
					mGifView.setVisibility(View.VISIBLE);
					mIvNoBao.setVisibility(View.GONE);
					mEnvDataName.setVisibility(View.VISIBLE);
					mAirCleanerNameTv.setVisibility(View.VISIBLE);
				} else {
					// Without environment data, a static picture for the model is shown and the
					// data and weather panels are hidden.
					if (mPuriType != null && mPuriType.equals("AP800")) {
						mIvNoBao.setImageResource(R.drawable.img_aircleaner_no_bao_bg);
					} else if (mPuriType != null && mPuriType.equals("EP420")) {
						mIvNoBao.setImageResource(R.drawable.img_aircleaner420_no_bao_bg);
					} else if (mPuriType != null && mPuriType.equals("EP350")) {
						mIvNoBao.setImageResource(R.drawable.img_aircleaner350_no_bao_bg);
					} else if (mPuriType != null && mPuriType.equals("EP800")) {
						mIvNoBao.setImageResource(R.drawable.img_aircleaner800_no_bao_bg);
					}
					if (mAirCleanerNameTv.getText().toString() == null
							|| mAirCleanerNameTv.getText().toString()
									.equals("")) {
						mAirCleanerNameTv.setText(mPuriType);
					}
					mAirCleanerNameTv.setVisibility(View.VISIBLE);
					mEnvDataName.setVisibility(View.GONE);
					mIvNoBao.setVisibility(View.VISIBLE);
					mGifView.setVisibility(View.GONE);
					mLLWether.setVisibility(View.INVISIBLE);
					mDataItem.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds and shows the offline dialog on the UI thread unless one made here is already
	 * showing; its button only dismisses it. Each call made while none is showing creates a new
	 * dialog and replaces the field.
	 */
	private void offlineDialog() {
		if (mOfflineDialog == null || !mOfflineDialog.isShowing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ActivityAirClean.this);
					builder.setTitle(R.string.str_device_offline)
							.setMessage(R.string.str_device_dead_line)
							.setNegativeButton(R.string.str_sure,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					mOfflineDialog = builder.create();
					mOfflineDialog.show();
				}
			});
		}
	}

	/**
	 * Closes the offline dialog only if it exists and is showing.
	 */
	private void dismissOfflineDialog() {
		if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
			Log.e(TAG, "dismissOfflineDialog******");
			mOfflineDialog.dismiss();
		}
	}

	/**
	 * Left and right move the 1-based index and the pager together, and a step past either end is
	 * undone. For example, with 3 pages, index 3 becomes 4, fails the check against 3 and returns
	 * to 3. Back calls onBackPressed. Every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			mCurrentIndex--;
			if (mCurrentIndex > 0) {
				mViewPager.setCurrentItem(mCurrentIndex - 1, true);
			} else {
				mCurrentIndex++;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			mCurrentIndex++;
			if (mCurrentIndex <= mDataList.size()) {
				mViewPager.setCurrentItem(mCurrentIndex - 1, true);
			} else {
				mCurrentIndex--;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}

	/**
	 * Same index stepping as the d-pad keys, for the on-screen arrows. The page change then runs
	 * onPageSelected, which resets the index from the new position.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			mCurrentIndex--;
			if (mCurrentIndex > 0) {
				mViewPager.setCurrentItem(mCurrentIndex - 1, true);
			} else {
				mCurrentIndex++;
			}
			break;
		case R.id.img_right:
			mCurrentIndex++;
			if (mCurrentIndex <= mDataList.size()) {
				mViewPager.setCurrentItem(mCurrentIndex - 1, true);
			} else {
				mCurrentIndex--;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Listener of the tile that is spinning now. stopAnimation flags it to end the chain.
	 */
	private DisplayNextView mDisplayNextView;

	/**
	 * Chains tile spins. When one view's spin ends, the next tile starts in the order PM2.5, PM10,
	 * HCHO, TVOC, temperature, humidity, eCO2, noise; noise or any other view ends the chain. Each
	 * listener has its own flag, and stopAnimation can only reach the one held in
	 * mDisplayNextView.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {

		private boolean mStop = false;
		private View mView;

		public DisplayNextView(View pView) {
			this.mView = pView;
			this.mStop = false;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		public void stop() {
			this.mStop = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The flag is checked when the spin ends, so a stop during the spin keeps the next
			// tile from starting.
			if (!mStop) {
				Log.e(TAG, "动画结束*******");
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
				default:
					break;
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Receives every server reply and timed message on the thread that created the activity. These
	 * are the serial-list reply and its failure, message 2 that selects the first page, the
	 * delayed poll, and the per-appliance reply and its failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// A reply that arrives after onDestroy is dropped, so it queues no new poll.
			if (isDestroyed()) return;
			Map<Object, Object> _map;
			switch (msg.what) {
			case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS:
				_map = (Map<Object, Object>) msg.obj;
				dissmissDialog();
				if (_map != null) {
					if (_map.containsKey("applianceList")) {

						@SuppressWarnings("unchecked")
						List<Map<Object, Object>> maplist = (List<Map<Object, Object>>) _map
								.get("applianceList");
						// Serials are appended in order, and empty or missing ones are skipped so
						// that every page has a serial.
						for (int i = 0; i < maplist.size(); i++) {
							Log.e(TAG, "" + maplist.get(i).toString());
							String sn = (String) maplist.get(i).get("sn");
							if (sn != null && !sn.equals("")) {
								mDataList.add(sn);
							}
						}
					}
					// With no serials, a toast reports that there are no devices and the bind-help
					// screen opens.
					if (mDataList.size() == 0) {
						Toast.makeText(getBaseContext(), "没有设备 。", Toast.LENGTH_LONG).show();
						startBindHelp(mTvAppId, UtilConstants.APPLIANCE_TYPE);
					} else {
						mAdapterViewPager = new AdapterViewPager(
								ActivityAirClean.this, mDataList);
						mViewPager.setAdapter(mAdapterViewPager);
						// Index 1 marks the first page. Message 2 selects it after 1000 ms, which
						// binds its widgets and starts the first request.
						mCurrentIndex = 1;
						updateLeftRightIv();
						mHandler.sendEmptyMessageDelayed(2, 1000);
					}

				}
				break;
			case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED:
				dissmissDialog();
				String result = (String) msg.obj;
				// These failure texts open bind help with null arguments; any other text is shown
				// as a toast.
				if (result != null
						&& (result.contains("FileNotFoundException")
								|| result.contains("没有匹配授权的数据显示")
								|| result.contains("storage not found") || result
									.contains("share deleted"))) {
					startBindHelp(null, null);
				} else {
					Toast.makeText(ActivityAirClean.this, result + "",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				onPageSelected(0);
				break;
			case UtilConstants.START_REQUEST_DATA_DELAY:
				startRequestData();
				break;
			case UtilConstants.GET_APPLIANCE_DATA_SUCCESS:
				// 此处有数据
				dissmissDialog();
				// Exceptions from updateView are only printed, and the next poll is still queued
				// mSleepTime later.
				if (msg.obj != null) {
					try {
						updateView((HashMap<Object, Object>) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Focus moves to the right arrow after each reply.
				if (mCurrentView != null) {
					mCurrentView.clearFocus();
					mRightIv.requestFocus();
				}
				mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mSleepTime);
				break;
			case UtilConstants.GET_APPLIANCE_DATA_FAILED:
				dissmissDialog();
				// On failure, the cached reply for the current serial is read from a file. If one
				// exists it is drawn and polling continues. Otherwise the panels are hidden, the
				// error is shown, and no further poll is queued for this page.
				Object pLocalData = FileOperate.readObjectFromFile(mCurrentSN);
				if (pLocalData != null) {
					try {
						_map = (Map<Object, Object>) pLocalData;
						updateView(_map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mSleepTime);
				} else {
					mLLWorkInfo.setVisibility(View.GONE);
					mDataItem.setVisibility(View.GONE);
					mLLWether.setVisibility(View.INVISIBLE);
					mLLCircle.setVisibility(View.INVISIBLE);
					Toast.makeText(getBaseContext(), "" + msg.obj,
							Toast.LENGTH_LONG).show();
				}
				if (mCurrentView != null) {
					mCurrentView.clearFocus();
					mRightIv.requestFocus();
				}
				break;

			default:
				break;
			}
		}
	};

}
