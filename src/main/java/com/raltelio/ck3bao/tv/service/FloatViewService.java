/*
 * Runs a full-screen overlay window that shows indoor sensor readings, outdoor weather and air
 * values fetched for this device, and refreshes them on a repeating poll. onStartCommand rebuilds
 * the overlay from saved preferences and starts a request. Replies arrive as messages to mHandler,
 * where processMsg passes the data map to updateView and queues the next poll through
 * sendNextRequst. A second handler, mHandlerTimer, alternately shows and hides the data block on a
 * preference-chosen cycle, and clears warning rows eight seconds after they appear. Both handlers
 * are built with the service object, so their messages run on the main thread.
 */
package com.raltelio.ck3bao.tv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.activity.ActivityEnv;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.raltelio.ck3bao.tv.util.UtilTime;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * A started, not bound, service. Each start command tears down and rebuilds the overlay, so a
 * later start with changed settings replaces the window rather than adding a second one.
 */
public class FloatViewService extends Service  {
	/**
	 * Window manager the overlay was added to. It is set to null when addView fails, so initView
	 * and onDestroy skip removeView.
	 */
	private WindowManager wm = null;
    /**
     * Kept so that updateView can re-apply the same parameters through updateViewLayout.
     */
    private WindowManager.LayoutParams wmParams = null;
    private TvHealthSharepreference mShare;
    /**
     * Root of the inflated overlay. It stays GONE until a data reply arrives, and processMsg hides
     * it again when a reply carries no data.
     */
    private View mView;
    /**
     * Saved switch that decides whether the data block starts visible and whether the show/hide
     * cycle runs at all.
     */
    private boolean isOpenFloat = false;
    private ImageView mWeatherIV;
    private TextView mTemOdTv,mTemTv,mTimeTv,mRateLeveTv,mHchoLeveTv,mTemOdUnitTv;
    private TextView mHumTv,mHumOdTv,mNoiseTv,mHchoTv,mPm25Tv,mPm25OdTv,mHazeRateUnitTv;
    private TextView mTemUnitTv,mHumUnitTv,mNoiseUnitTv,mTemLeveTv,mHumLeveTv,mNoiseLeveTv,mPm25LeveTv,mHazeRateTv,mHumOdUnitTv;
    private TextView mPm10OdTv,mLocationTv,mFileNameTv,mWeatherTv,mAqiTv;
    private TextView mTvocTv,mTvocLeveTv,mECo2Tv,mECo2LeveTv,mPM10Tv,mPM10LeveTv;
    private LinearLayout mHazeRateLinear,mDataLL;
    /**
     * Saved switch. When it is true, updateView checks the PM2.5, ch2o and Voc readings against
     * fixed limits and shows the matching warning rows.
     */
    private boolean isOpenWarning = false;
    private LinearLayout mWaringLL1,mWaringLL2,mWaringLL3;
    
    /**
     * Set by updateView when any warning row is shown, and it decides whether the eight-second
     * hide timer is scheduled.
     */
    private boolean isShowWarning = false;
    /**
     * Set only in onDestroy and checked first in processMsg.
     */
    private boolean mDestroyed = false;
    
    /**
     * Message codes for mHandler. START_COUNT_TIME is sent on mHandlerTimer instead, where its
     * value stays distinct from VISABLE_DIS and GONE_DIS.
     */
    private static final int MEASUREMENT_DATA = 105;//测量数据返回
	private static final int REQUST_NETWORK = 107;//request data
	private static final int LOCAL_LAST_DATA = 106;//取本地最后一条数据
	private static final int START_COUNT_TIME= 109;//start count time
    /**
     * mDisplayMode picks the layout in initView (0 to 8). For modes 0 to 2 it also changes how
     * updateView colors the weather and AQI values. mDisplaySpace indexes the show/hide duration
     * arrays, and 0 means no cycle.
     */
    private int mDisplayMode = 0,mDisplaySpace = 0;
    private String TAG = "FloatViewService";
	/**
	 * Only defers to Service. All setup happens per start command in initView.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Runs for every start request, so initView may run many times during the life of one service
	 * instance.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand  floatView service");
		initView();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	/**
	 * Cancels the pending poll and the show/hide cycle messages and marks the service destroyed.
	 * It then removes the overlay only if it was attached, since wm is nulled when addView fails.
	 */
	@Override
	public void onDestroy() {
		mHandlerTimer.removeMessages(VISABLE_DIS);
		mHandlerTimer.removeMessages(GONE_DIS);
		mHandler.removeMessages(REQUST_NETWORK);
		mDestroyed = true;
		if (mView != null && wm != null) {
			wm.removeView(mView);
		}
	}
	/**
	 * Created anew for each request that has a device id, and given mHandler to report back on.
	 */
	private RequestDataMethod mRequestDataMethod;
	/**
	 * Removes any previous overlay and pending messages, then reloads the four saved settings and
	 * starts a data request. After that it inflates the layout for the display mode, attaches it
	 * hidden and looks up every view field. Clearing the old messages first keeps a restart from
	 * leaving two polls or two show/hide cycles running.
	 */
	private void initView() {
		if(mView != null && wm != null){
			wm.removeView(mView);
		}
		mHandlerTimer.removeMessages(VISABLE_DIS);
		mHandlerTimer.removeMessages(GONE_DIS);
		mHandler.removeMessages(REQUST_NETWORK);
		mHandlerTimer.removeMessages(START_COUNT_TIME);
		// Preferences are read fresh on every start, so changed settings take effect the next time
		// the service is started.
		mShare = TvHealthSharepreference.getInstance(this);
		isOpenFloat = mShare.getBoolean(UtilConstants.KEY_OPEN,false);
		isOpenWarning = mShare.getBoolean(UtilConstants.KEY_WARNING,false);
		mDisplayMode = mShare.getInt(UtilConstants.KEY_DISPLAY_STYLE,0);
		mDisplaySpace = mShare.getInt(UtilConstants.KEY_SPACE_MODE,0);
		// The request starts before the view exists. A reply queued through mHandler is handled
		// only after initView returns, so by then the view fields are set.
		startRequestData();
		// Modes 0 to 8 share four layout files, and pairs of modes differ only in whether one
		// marked sub-view is shown. For example, modes 5 and 6 both use the top-bottom layout,
		// with view_top_bottom hidden for 5 and shown for 6. findViewById returns null for views a
		// layout does not contain, which is why updateView null-checks many fields.
		switch (mDisplayMode) {
		case 0:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_center, null);
			mView.findViewById(R.id.view_center_top_bottom).setVisibility(View.GONE);
			mView.findViewById(R.id.view_center_top_left).setVisibility(View.VISIBLE);
			break;
		case 1:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_center, null);
			mView.findViewById(R.id.view_center_top_bottom).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.view_center_top_left).setVisibility(View.VISIBLE);
			break;
		case 2:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_center_left, null);
			break;
		case 3:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_center2, null);
			mView.findViewById(R.id.view_center_top_bottom).setVisibility(View.GONE);
			break;
		case 4:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_center2, null);
			mView.findViewById(R.id.view_center_top_bottom).setVisibility(View.VISIBLE);
			break;
		case 5:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_top_bottom, null);
			mView.findViewById(R.id.view_top_bottom).setVisibility(View.GONE);
			break;
		case 6:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_top_bottom, null);
			mView.findViewById(R.id.view_top_bottom).setVisibility(View.VISIBLE);
			break;
		case 7:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_left_right, null);
			mView.findViewById(R.id.view_left_right).setVisibility(View.GONE);
			break;
		case 8:
			mView = LayoutInflater.from(this).inflate(R.layout.layout_style_left_right, null);
			mView.findViewById(R.id.view_left_right).setVisibility(View.VISIBLE);
			break;
		}
		if(mView != null){
			try {
				// Starts GONE, so nothing appears on screen until processMsg receives data.
				mView.setVisibility(View.GONE);
				wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		        wmParams = new WindowManager.LayoutParams();
		        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath. MATCH_PARENT in
		        // both directions makes the overlay cover the screen.
		        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		        wmParams.format = PixelFormat.RGBA_8888;
		        wm.addView(mView, wmParams);
		        mView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
				wm = null;// not attached, so never removed later
			}
	        // This block is what the show/hide cycle toggles. INVISIBLE rather than GONE keeps its
	        // space in the layout.
	        mDataLL = (LinearLayout) mView.findViewById(R.id.ll_room_env);
	        if(isOpenFloat){
	        	mDataLL.setVisibility(View.VISIBLE);
	        	// The cycle only runs when the float switch is on.
	        	start_space_time();
	        }else{
	        	mDataLL.setVisibility(View.INVISIBLE);
	        }
	        
	        mWeatherIV = (ImageView) mView.findViewById(R.id.iv_wether_img);
	        mTemOdTv = (TextView) mView.findViewById(R.id.tv_tem_od);
	        mTemOdUnitTv = (TextView) mView.findViewById(R.id.tv_tem_od_uint);
	        mTemTv = (TextView) mView.findViewById(R.id.tv_tem_value);
	        
	        mTimeTv = (TextView) mView.findViewById(R.id.tv_show_measure_time);
	        mRateLeveTv = (TextView) mView.findViewById(R.id.tv_rate_leve);
	        mHumTv = (TextView) mView.findViewById(R.id.tv_hum_value);
	        mHumOdTv = (TextView) mView.findViewById(R.id.tv_hum_od);
	        mHumOdUnitTv = (TextView) mView.findViewById(R.id.tv_hum_od_uint);
	        mNoiseTv = (TextView) mView.findViewById(R.id.tv_noise_value);
	        mHchoTv = (TextView) mView.findViewById(R.id.tv_hcho_value);
	        mPm25Tv = (TextView) mView.findViewById(R.id.tv_pm25_value);
	        mPm25OdTv = (TextView) mView.findViewById(R.id.tv_pm_od);
	        mHazeRateLinear = (LinearLayout) mView.findViewById(R.id.ll_rate_leve);
	        mHazeRateUnitTv = (TextView) mView.findViewById(R.id.tv_haze_rate_unit);
	        
	        mTemUnitTv = (TextView) mView.findViewById(R.id.tv_tem_value_unit);
	        mHumUnitTv = (TextView) mView.findViewById(R.id.tv_hum_value_unit);
	        mNoiseUnitTv = (TextView) mView.findViewById(R.id.tv_noise_value_unit);
	        mTemLeveTv = (TextView) mView.findViewById(R.id.tv_tem_value_leve);
	        mHumLeveTv = (TextView) mView.findViewById(R.id.tv_hum_value_leve);
	        mNoiseLeveTv = (TextView) mView.findViewById(R.id.tv_noise_value_leve);
	        mPm25LeveTv = (TextView) mView.findViewById(R.id.tv_pm25_value_leve);
	        mHchoLeveTv = (TextView) mView.findViewById(R.id.tv_hcho_value_leve);
	        mHazeRateTv = (TextView) mView.findViewById(R.id.tv_haze_rate);
	        mPm10OdTv = (TextView) mView.findViewById(R.id.tv_pm10_od);
	        
	        mTvocTv = (TextView) mView.findViewById(R.id.tv_tvoc_value);
	        mTvocLeveTv = (TextView) mView.findViewById(R.id.tv_tvoc_value_leve);
	        mECo2Tv = (TextView) mView.findViewById(R.id.tv_eco2_value);
	        mECo2LeveTv = (TextView) mView.findViewById(R.id.tv_eco2_value_leve);
	        mPM10Tv = (TextView) mView.findViewById(R.id.tv_pm10_value);
	        mPM10LeveTv = (TextView) mView.findViewById(R.id.tv_pm10_value_leve);
	        
	        mAqiTv = (TextView) mView.findViewById(R.id.tv_od_aqi);
	        mLocationTv = (TextView) mView.findViewById(R.id.tv_location_name);
	        mFileNameTv = (TextView) mView.findViewById(R.id.tv_file_name);
	        mWeatherTv = (TextView) mView.findViewById(R.id.tv_wether_text);
	        
	        // A click anywhere on the overlay stops the service, and onDestroy then removes the
	        // window.
	        mView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stopSelf();
				}
			});
		}
        
	}
	/**
	 * Uses the device id read from the SD card to request the latest stored data. With no id it
	 * only schedules another attempt after the poll interval, so the service keeps retrying until
	 * an id is found.
	 */
	private void startRequestData(){
		String _deviceId =UtilMethods.getUUIDFromSdcard();
		if(_deviceId != null && !_deviceId.equals("")){
			mRequestDataMethod = new RequestDataMethod(mHandler);
			mRequestDataMethod.getStorageLatestAgent(_deviceId);
		}else{
			sendNextRequst();
		}
	}
	/**
	 * Applies one data map to the overlay. Most entries are maps with a value and an optional
	 * level map holding Color and Level strings. The level color is parsed with Color.parseColor
	 * and applied to the value, unit and level views. Most absent keys leave their views as the
	 * previous update set them. At the end it re-lays out a visible overlay and, when warnings are
	 * on, checks three readings against fixed limits.
	 */
	private void updateView(Map<Object, Object> pMap){
		// Defaults of "0" mean an absent reading never trips its warning, since 0 is below every
		// limit.
		String pm25Value = "0",pm25Leve ="";
		String hchoValue = "0",hchoLeve ="";
		String tvocValue = "0",tvocLeve ="";
		Map<Object, Map<Object, Object>> sendMap = new HashMap<>();
		Map<Object, Object> sentMapItem =new HashMap<>();
		/*********温度********/
		Map<Object, Object> _valueMap  = (Map<Object, Object>) pMap.get("tem");
		// For these two type values the QR code file is deleted and the service asks to stop.
		// stopSelf only requests the stop, so the rest of the map is still applied below.
		if(pMap.containsKey("type")){
			String _type = pMap.get("type").toString();
			if(_type.equals(UtilConstants.WETHER_TYPE)){//天气
				FileOperate.delete(new File(UtilConstants.mQrCodeFileName));
				UtilMethods.startWetherService(this);
				stopSelf();
			}else if(_type.equals(UtilConstants.MULTI_TYPE)){//需要绑定
				FileOperate.delete(new File(UtilConstants.mQrCodeFileName));
				stopSelf();	
			}
		}
		if(pMap.containsKey("tvAppId")){
			// Stored in a static field, so other parts of the app can read the id this reply
			// carried.
			ActivityEnv.mServiceTVappId = pMap.get("tvAppId").toString();
		}
		if(_valueMap != null){
			String valueStr = _valueMap.get("value").toString();
			if(_valueMap.containsKey("level")){
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				// Color.parseColor throws IllegalArgumentException for a color string it does not
				// recognize.
				int levelColor = Color.parseColor(colorStr);
				if(mTemTv != null){
					mTemTv.setTextColor(levelColor);
					mTemUnitTv.setTextColor(levelColor);
					mTemLeveTv.setText(levelStr);
					mTemLeveTv.setTextColor(levelColor);
				}
				sentMapItem.put("Color",colorStr);
				sentMapItem.put("Level",levelStr);
			}
			DecimalFormat decimalFormat=new DecimalFormat("0.0");//保留1位小数,不足以0补足.
			// For example, "23" becomes "23.0" and "23.46" becomes "23.5". A value that is not a
			// number makes Float.parseFloat throw a NumberFormatException out of updateView.
			valueStr = decimalFormat.format(Float.parseFloat(valueStr));
			if(mTemTv != null){
				mTemTv.setText(valueStr);
			}
			
			sentMapItem.put("value",valueStr);
			sendMap.put("tem", sentMapItem);
		}
		//上传数据时间结束，返回下一次上传时间间隔
		if(pMap.containsKey("waitSecondsForNext")){
			// The server-given interval is saved to preferences, where sendNextRequst reads it for
			// the next delay. If the value cannot be parsed, the error is logged and the previous
			// interval stays in use.
			String s =  pMap.get("waitSecondsForNext").toString();
			try {
				mRequestDataSpace = Integer.parseInt(s);
				TvHealthSharepreference.getInstance(getBaseContext()).saveInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME, mRequestDataSpace);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/*********湿度*********/
		Map<Object, Object> _valueMap1 = (Map<Object, Object>) pMap.get("hum");
		// Humidity is shown exactly as received, with no reformatting.
		if(_valueMap1 != null){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			String valueStr = _valueMap1.get("value").toString();
			if(_valueMap1.containsKey("level")){
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap1.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if(mHumTv != null){
					mHumTv.setTextColor(levelColor);
					mHumUnitTv.setTextColor(levelColor);
					mHumLeveTv.setText(levelStr);
					mHumLeveTv.setTextColor(levelColor);
				}
				sentMapItem1.put("Color",colorStr);
				sentMapItem1.put("Level",levelStr);
			}
			if(mHumTv != null){
				mHumTv.setText(valueStr);
			}
			
			sentMapItem1.put("value",valueStr);
			sendMap.put("hum", sentMapItem1);
		}
		/*ch2o*/
		Map<Object, Object> _valueMap2  = (Map<Object, Object>) pMap.get("ch2o");
		// ch2o is formatted to two decimals, so "0.1" becomes "0.10", and the warning check parses
		// that formatted string. Its views have no null checks, so the chosen layout has to
		// contain them.
		if(_valueMap2 != null){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			String valueStr = _valueMap2.get("value").toString();
			if(_valueMap2.containsKey("level")){
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap2.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				mHchoTv.setTextColor(levelColor);
				mHchoLeveTv.setText(levelStr);
				mHchoLeveTv.setTextColor(levelColor);
				hchoLeve = levelStr;
				sentMapItem1.put("Color",colorStr);
				sentMapItem1.put("Level",levelStr);
			}
			
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			valueStr = decimalFormat.format(Float.parseFloat(valueStr));
			hchoValue = valueStr;
			mHchoTv.setText(valueStr);
			sentMapItem1.put("value",valueStr);
			sendMap.put("ch2o", sentMapItem1);
		}
		/*pm2.5*/
		Map<Object, Object> _valueMap3  =(Map<Object, Object>)pMap.get("pm2.5");
		if(_valueMap3 != null){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			String valueStr = _valueMap3.get("value").toString();
			if(_valueMap3.containsKey("level")){
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap3.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				pm25Leve = levelStr;
				int levelColor = Color.parseColor(colorStr);
				mPm25Tv.setTextColor(levelColor);
				mPm25LeveTv.setText(levelStr);
				mPm25LeveTv.setTextColor(levelColor);
				sentMapItem1.put("Color",colorStr);
				sentMapItem1.put("Level",levelStr);
			}
			// Kept unformatted. The warning check parses it as a float, so a decimal value such
			// as "35.5" is compared as it is.
			pm25Value = valueStr;
			mPm25Tv.setText(valueStr);
			sentMapItem1.put("value",valueStr);
			sendMap.put("pm2.5",sentMapItem1);
		}
		/* CO2*/
		if(pMap.containsKey("co2")){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("co2");
			String valueStr = _valueMap4.get("value").toString();
			if(_valueMap4.containsKey("level")){
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap4.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if(mECo2Tv != null){
					mECo2Tv.setTextColor(levelColor);
					mECo2LeveTv.setText(levelStr);
					mECo2LeveTv.setTextColor(levelColor);
				}
				sentMapItem1.put("Color",colorStr);
				sentMapItem1.put("Level",levelStr);
			}
			if(mECo2Tv != null){
				mECo2Tv.setText(valueStr);
			}
			sentMapItem1.put("value",valueStr);
			sendMap.put("co2",sentMapItem1);
		}
		/*noise*/
		if(pMap.containsKey("noise")){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("noise");
			String valueStr = _valueMap4.get("value").toString();
			if(_valueMap4.containsKey("level")){
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap4.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if(mNoiseTv != null){
					mNoiseTv.setTextColor(levelColor);
					mNoiseUnitTv.setTextColor(levelColor);
					mNoiseLeveTv.setText(levelStr);
					mNoiseLeveTv.setTextColor(levelColor);
				}
				sentMapItem1.put("Color",colorStr);
				sentMapItem1.put("Level",levelStr);
			}
			if(mNoiseTv != null){
				mNoiseTv.setText(valueStr);
			}
			sentMapItem1.put("value",valueStr);
			sendMap.put("noise",sentMapItem1);
		}
		/*Voc*/
		if(pMap.containsKey("Voc")){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("Voc");
			String valueStr = _valueMap4.get("value").toString();
			if(_valueMap4.containsKey("level")){
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap4.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				tvocLeve = levelStr;
				int levelColor = Color.parseColor(colorStr);
				mTvocTv.setTextColor(levelColor);
				mTvocLeveTv.setText(levelStr);
				mTvocLeveTv.setTextColor(levelColor);
				sentMapItem1.put("Color",colorStr);
				sentMapItem1.put("Level",levelStr);
			}
			
			DecimalFormat decimalFormat = new DecimalFormat("0.000");
			valueStr = decimalFormat.format(Float.parseFloat(valueStr));
			tvocValue = valueStr;
			mTvocTv.setText(valueStr);
			sentMapItem1.put("value",valueStr);
			sendMap.put("Voc",sentMapItem1);
		}
		/*pm10*/
		if(pMap.containsKey("pm10")){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("pm10");
			String valueStr = _valueMap4.get("value").toString();
			if(_valueMap4.containsKey("level")){
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap4.get("level");
				String colorStr = _levelMap.get("Color").toString();
				String levelStr = _levelMap.get("Level").toString();
				int levelColor = Color.parseColor(colorStr);
				if(mPM10Tv != null){
					mPM10Tv.setTextColor(levelColor);
					mPM10LeveTv.setText(levelStr);
					mPM10LeveTv.setTextColor(levelColor);
				}
				sentMapItem1.put("Color",colorStr);
				sentMapItem1.put("Level",levelStr);
			}
			if(mPM10Tv != null){
				mPM10Tv.setText(valueStr);
			}
			sentMapItem1.put("value",valueStr);
			sendMap.put("pm10",sentMapItem1);
		}
		/*weather_hum*/
		if(pMap.containsKey("weather_hum")){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("weather_hum");
			if(_valueMap4 != null){
				String valueStr = _valueMap4.get("value").toString();
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap4.get("level");
				if(_levelMap != null){
					String colorStr = _levelMap.get("Color").toString();
					String levelStr = _levelMap.get("Level").toString();
					int levelColor = Color.parseColor(colorStr);
					if(mDisplayMode != 1 && mDisplayMode != 0 && mDisplayMode != 2){
						mHumOdUnitTv.setTextColor(levelColor);
						mHumOdTv.setTextColor(levelColor);
					}
					sentMapItem1.put("Color",colorStr);
					sentMapItem1.put("Level",levelStr);
				}
				mHumOdTv.setText(valueStr);
				sentMapItem1.put("value",valueStr);
				sendMap.put("weather_hum",sentMapItem1);
			}
		}
		/*weather_tem*/
		if(pMap.containsKey("weather_tem")){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("weather_tem");
			if(_valueMap4 != null){
				String valueStr = _valueMap4.get("value").toString();
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap4.get("level");
				if(_levelMap != null){
					String colorStr = _levelMap.get("Color").toString();
					String levelStr = _levelMap.get("Level").toString();
					int levelColor = Color.parseColor(colorStr);
					if(mDisplayMode != 1 && mDisplayMode != 0 && mDisplayMode != 2){
						mTemOdUnitTv.setTextColor(levelColor);
						mTemOdTv.setTextColor(levelColor);
					}
					sentMapItem1.put("Color",colorStr);
					sentMapItem1.put("Level",levelStr);
				}
				mTemOdTv.setText(valueStr);
				sentMapItem1.put("value",valueStr);
				sendMap.put("weather_tem",sentMapItem1);
			}
			
		}
		
		/*air_pm25*/
		if(pMap.containsKey("air_pm25")){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("air_pm25");
			if(_valueMap4 != null){
				String valueStr = _valueMap4.get("value").toString();
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap4.get("level");
				if(_levelMap != null){
					String colorStr = _levelMap.get("Color").toString();
					String levelStr = _levelMap.get("Level").toString();
					int levelColor = Color.parseColor(colorStr);
						mPm25OdTv.setTextColor(levelColor);
						sentMapItem1.put("Color",colorStr);
						sentMapItem1.put("Level",levelStr);
				}
				mPm25OdTv.setText(valueStr);
				sentMapItem1.put("value",valueStr);
				sendMap.put("air_pm25",sentMapItem1);
			}
		}
		/*air_pm10*/
		if(pMap.containsKey("air_pm10")){
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("air_pm10");
			if(_valueMap4 != null){
				String valueStr = _valueMap4.get("value").toString();
				Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap4.get("level");
				if(_levelMap != null){
					String colorStr = _levelMap.get("Color").toString();
					String levelStr = _levelMap.get("Level").toString();
					int levelColor = Color.parseColor(colorStr);
					if(mPm10OdTv != null){
						mPm10OdTv.setTextColor(levelColor);
					}
					sentMapItem1.put("Color",colorStr);
					sentMapItem1.put("Level",levelStr);
				}
				if(mPm10OdTv != null){
					mPm10OdTv.setText(valueStr);
				}
				sentMapItem1.put("value",valueStr);
				sendMap.put("air_pm10",sentMapItem1);
			}
		}
		//测量数据上传时间
		if(pMap.containsKey("latestUploadTime")){
			String valueStr = pMap.get("latestUploadTime").toString();
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			sentMapItem1.put("value",valueStr);
			sendMap.put("latestUploadTime",sentMapItem1);
			// Long.parseLong runs outside the try, which only catches the ParseException from
			// UtilTime.longToString. A non-numeric time therefore throws out of updateView.
			long  time = Long.parseLong(valueStr);
			try {
				valueStr = UtilTime.longToString(time, "MM-dd HH:mm");
				mTimeTv.setText(valueStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}	
		}
		if(pMap.containsKey("dataSourceSN")){
			String valueStr = pMap.get("dataSourceSN").toString();
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			sentMapItem1.put("value",valueStr);
			sendMap.put("dataSourceSN",sentMapItem1);
		}
		if(pMap.containsKey("weatherCityName")){
			String valueStr = pMap.get("weatherCityName").toString();
			mLocationTv.setText(valueStr);
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			sentMapItem1.put("value",valueStr);
			sendMap.put("weatherCityName",sentMapItem1);
		}
		if(pMap.containsKey("storageName")){
			String valueStr = pMap.get("storageName").toString();
			mFileNameTv.setText(valueStr);
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			sentMapItem1.put("value",valueStr);
			sendMap.put("storageName",sentMapItem1);
		}
		// AQI is skipped when its view is absent or the value is "?". The level text, color string
		// and background drawable all come from UtilMethods.getAqiLeveDrawable. Modes 3 to 8 set
		// the drawable as the background, and modes 0 to 2 only color the text.
		if(pMap.containsKey("air_aqi") && mAqiTv != null){
			Map<Object, Object> _valueMap4  =(Map<Object, Object>)pMap.get("air_aqi");
			if(_valueMap4 != null){
				String valueStr = _valueMap4.get("value").toString();
				if(valueStr != null && !valueStr.equals("?")){
					Map<String, Object> _aqiMap = UtilMethods.getAqiLeveDrawable(getApplicationContext(), valueStr);
					String _aqiLeveStr = (String)_aqiMap.get("levestr"); 
					String _aqiColorStr = (String)_aqiMap.get("aqi_color_str");
					Drawable _aqiDrawable = (Drawable)_aqiMap.get("drawable");
					mAqiTv.setText(_aqiLeveStr);
					if(mDisplayMode != 1 && mDisplayMode != 0 && mDisplayMode != 2){
						mAqiTv.setBackgroundDrawable(_aqiDrawable);
					}else{
						mAqiTv.setTextColor(Color.parseColor(_aqiColorStr));
					}
					Map<Object, Object> sentMapItem1 =new HashMap<>();
					sentMapItem1.put("Color", _aqiColorStr);
					sentMapItem1.put("Level", _aqiLeveStr);
					sentMapItem1.put("value",valueStr);
					sendMap.put("air_aqi",sentMapItem1);
				}
			}
		}
		//天气
		if(pMap.containsKey("weather_text")){
			String valueStr = pMap.get("weather_text").toString();
			mWeatherTv.setText(valueStr);
			// The weather text is mapped to an image resource id through
			// UtilMethods.weatherCodeDict.
			int resId = UtilMethods.weatherCodeDict(valueStr);
			mWeatherIV.setImageResource(resId);
			Map<Object, Object> sentMapItem1 =new HashMap<>();
			sentMapItem1.put("value",valueStr);
			sendMap.put("weather_text",sentMapItem1);
		}
		//查霾
		if(pMap.containsKey("chumailv") && mHazeRateTv != null){
			String valueStr = pMap.get("chumailv").toString();
			try {
				int chumailv = Integer.parseInt(valueStr);
				mHazeRateUnitTv.setVisibility(View.VISIBLE);
				mHazeRateTv.setVisibility(View.VISIBLE);
				String color_rate = "#a8abad";
				if(chumailv >=0 && chumailv < 20){//0~20
		    		color_rate = "#FD7879";
		    	}else if(chumailv >= 20 && chumailv < 60){
		    		color_rate = "#FFBE22";
		    	}else if(chumailv >= 60){
		    		color_rate = "#87C858";
		    	}
				if(!color_rate.equals("")){
					int color = Color.parseColor(color_rate);
					Drawable _drDrawable = UtilMethods.getRoundedCornerDrawable(this, color_rate);
					mHazeRateLinear.setBackgroundDrawable(_drDrawable);
					mRateLeveTv.setText(valueStr);
					mRateLeveTv.setTextColor(color);
					mHazeRateUnitTv.setTextColor(color);
					mHazeRateTv.setTextColor(color);
				}
				Map<Object, Object> sentMapItem1 =new HashMap<>();
				sentMapItem1.put("Color",color_rate);
				sentMapItem1.put("value",valueStr);
				sendMap.put("chumailv",sentMapItem1);
			} catch (Exception e) {
				if(mRateLeveTv != null){
					mRateLeveTv.setText("无霾");
					mHazeRateUnitTv.setVisibility(View.GONE);
					mHazeRateTv.setVisibility(View.GONE);
					Drawable _drDrawable = UtilMethods.getRoundedCornerDrawableFillBg(this, "#58dd83");
					mHazeRateLinear.setBackgroundDrawable(_drDrawable);
					Map<Object, Object> sentMapItem1 =new HashMap<>();
					sentMapItem1.put("Color","#87C858");
					sentMapItem1.put("value","无霾");
					sendMap.put("chumailv",sentMapItem1);
				}
			}
		}else{
			if(mRateLeveTv != null){
				mRateLeveTv.setText("无霾");
				mRateLeveTv.setTextColor(Color.parseColor("#87C858"));
				mHazeRateUnitTv.setVisibility(View.GONE);
				mHazeRateTv.setVisibility(View.GONE);
				Drawable _drDrawable = UtilMethods.getRoundedCornerDrawable(this, "#87C858");
				mHazeRateLinear.setBackgroundDrawable(_drDrawable);
				Map<Object, Object> sentMapItem1 =new HashMap<>();
				sentMapItem1.put("Color","#87C858");
				sentMapItem1.put("value","无霾");
				sendMap.put("chumailv",sentMapItem1);
			}
		}
		// The layout is only re-applied while the overlay is shown. On a MEASUREMENT_DATA reply,
		// processMsg makes the view visible after this call returns.
		try {
			if(mView.getVisibility() == View.VISIBLE){
				wm.updateViewLayout(mView, wmParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
//		预警：颗粒物超过75-------
//		甲醛大于0.1-----
//		VOC大于0.2-----
		
		if(isOpenWarning){
			mWaringLL1 = (LinearLayout) mView.findViewById(R.id.ll_warning1);
			mWaringLL2 = (LinearLayout) mView.findViewById(R.id.ll_warning2);
			mWaringLL3 = (LinearLayout) mView.findViewById(R.id.ll_warning3);
			TextView tvValue1 = (TextView) mView.findViewById(R.id.tv_waring_value1);
			TextView tvValue2 = (TextView) mView.findViewById(R.id.tv_waring_value2);
			TextView tvValue3 = (TextView) mView.findViewById(R.id.tv_waring_value3);
			
			TextView tvLeve1  = (TextView) mView.findViewById(R.id.tv_waring_leve1);
			TextView tvLeve2  = (TextView) mView.findViewById(R.id.tv_waring_leve2);
			TextView tvLeve3  = (TextView) mView.findViewById(R.id.tv_waring_leve3);
			float pm25 = Float.parseFloat(pm25Value);
			if(pm25 > 75){
				mWaringLL1.setVisibility(View.VISIBLE);
				tvValue1.setText(pm25Value);
				tvLeve1.setText(pm25Leve);
				isShowWarning = true;
				Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.anim_left_right);
				mWaringLL1.startAnimation(anim1);
			}else{
				mWaringLL1.setVisibility(View.GONE);
			}
			
			float hcho = Float.parseFloat(hchoValue);
			if(hcho > 0.1){
				mWaringLL2.setVisibility(View.VISIBLE);
				tvValue2.setText(hchoValue);
				tvLeve2.setText(hchoLeve);
				isShowWarning = true;
				Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.anim_left_right);
				mWaringLL2.startAnimation(anim1);
			}else{
				mWaringLL2.setVisibility(View.GONE);
			}
			
			float tvoc = Float.parseFloat(tvocValue);
			if(tvoc > 0.2){
				mWaringLL3.setVisibility(View.VISIBLE);
				tvValue3.setText(tvocValue);
				tvLeve3.setText(tvocLeve);
				isShowWarning = true;
				Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.anim_left_right);
				mWaringLL3.startAnimation(anim1);
			}else{
				mWaringLL3.setVisibility(View.GONE);
			}
			// A single START_COUNT_TIME message hides all three rows together.
			if(isShowWarning){
				//预警显示8秒后隐藏
				mHandlerTimer.sendEmptyMessageDelayed(START_COUNT_TIME, 8000);
			}
		}
	}
	/**
	 * Handles every mHandler message. A data reply updates and shows the overlay, or hides it when
	 * the reply is empty, and in both cases schedules the next poll. LOCAL_LAST_DATA falls back to
	 * the map saved under SAVE_LAST_DATA_FILE_NAME. If none exists, the overlay is hidden and the
	 * service stops without scheduling another poll.
	 */
	private void processMsg(Message msg){
		// A reply that arrives after onDestroy is dropped, so it queues no new poll.
		if (mDestroyed) return;
		switch (msg.what) {
		case MEASUREMENT_DATA:
			if(msg.obj != null){
				if(mView != null){
					Map<Object, Object> _map= (Map<Object, Object>)msg.obj;
					updateView(_map);
					// Made visible after updateView, so the overlay appears with the new values
					// already in place.
					mView.setVisibility(View.VISIBLE);
				}
			}else{//数据返回没有数据
				if(mView != null){
					mView.setVisibility(View.GONE);
				}
			}
			sendNextRequst();
			break;
		case LOCAL_LAST_DATA:
			//显示上一次的数据
			Object pLocalData = FileOperate.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
			if(pLocalData != null){
				Map<Object, Object> _map= (Map<Object, Object>)pLocalData;
				// Here visibility is set before updateView, so its updateViewLayout call does run.
				mView.setVisibility(View.VISIBLE);
				updateView(_map);
				sendNextRequst();
			}else{
				if(mView != null){
					mView.setVisibility(View.GONE);
				}
				stopSelf();
			}
			break;
		case REQUST_NETWORK:
			// The poll timer fires here and starts the next request, which closes the loop with
			// sendNextRequst.
			startRequestData();
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps at most one pending poll by removing any queued one first. The interval is in seconds
	 * and read from preferences, with the current value as the default. For example, the default
	 * of 60 gives a delay of 60000 ms.
	 */
	private void sendNextRequst(){
		mHandler.removeMessages(REQUST_NETWORK);
		mRequestDataSpace = TvHealthSharepreference.getInstance(getBaseContext()).getInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME, mRequestDataSpace);
		mHandler.sendEmptyMessageDelayed(REQUST_NETWORK, mRequestDataSpace*1000);
		Log.d(TAG, "wait "+mRequestDataSpace+" sconds to requst");
	}
	/**
	 * Poll interval in seconds, replaced by the saved or server-given value.
	 */
	private int mRequestDataSpace = 60;//默认60s 
	/**
	 * Overriding dispatchMessage sends every message, including any posted Runnable, to
	 * processMsg.
	 */
	private Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			processMsg(msg);
		};
	};
	/**
	 * Show and hide durations for the data block, used directly as millisecond delays. The cycle
	 * only runs after start_space_time replaces them from the arrays.
	 */
	private int mVisableTime = 15*1000;
	private int mGoneTime = 60*60*1000;
	private static final int VISABLE_DIS = 1, GONE_DIS = 2;
	/**
	 * With a nonzero space mode, loads the show and hide durations from the two arrays at that
	 * index and schedules the first hide after the show time. From then on, processTimerMsg
	 * alternates. Example: values of 15000 and 60000 would show the block for 15 s, then hide it
	 * for 60 s. Space mode 0 cancels any pending hide, so the block keeps the visibility initView
	 * gave it.
	 */
	private void start_space_time(){
		if(mDisplaySpace != 0){
			mVisableTime = UtilConstants.mValuesOpenSeconds[mDisplaySpace];
			mGoneTime = UtilConstants.mValuesCloseSeconds[mDisplaySpace];
			Log.e(TAG, "mVisableTime:"+mVisableTime+"  mGoneTime:"+mGoneTime);
			mHandlerTimer.sendEmptyMessageDelayed(GONE_DIS, mVisableTime);
		}else{
			mHandlerTimer.removeMessages(GONE_DIS);
		}
	}
	
	/**
	 * A separate handler for the display cycle and warning timer, so removing its messages never
	 * cancels a poll queued on mHandler.
	 */
	private Handler mHandlerTimer = new Handler(){
		public void dispatchMessage(Message msg) {
			processTimerMsg(msg);
		};
	};
	/**
	 * VISABLE_DIS and GONE_DIS each schedule the other, so one of them is always pending while the
	 * cycle runs. initView and onDestroy break the loop by removing both.
	 */
	private void processTimerMsg(Message msg){
		switch (msg.what) {
		case VISABLE_DIS:
			mDataLL.setVisibility(View.VISIBLE);
			mHandlerTimer.sendEmptyMessageDelayed(GONE_DIS, mVisableTime);
			break;
		case GONE_DIS:
			mDataLL.setVisibility(View.INVISIBLE);
			mHandlerTimer.sendEmptyMessageDelayed(VISABLE_DIS, mGoneTime);
			break;
		case START_COUNT_TIME:
			// This message is only sent from updateView after the three warning rows are looked
			// up, so these fields are set when it arrives.
			mWaringLL1.setVisibility(View.GONE);
			mWaringLL2.setVisibility(View.GONE);
			mWaringLL3.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	
	}
