/*
 * Shows a full-screen panel of indoor and outdoor air readings that refreshes itself, drawn over a
 * user-chosen image or looping video. onCreate reads the stored style and inflates one of two
 * layouts. It then stops FloatViewService, binds the views in initView and only after that calls
 * startRequest. LeanCloudRequestWetherData posts its replies to mHandler, and processMsg sends a
 * success map to updateView3 or updateView4 and queues the next request one minute later; a
 * failure only shows a toast. mStyle and the bound views are set in onCreate and read by every
 * later update.
 */
package com.raltelio.ck3bao.tv.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.leancloud.LeanCloudRequestWetherData;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.raltelio.ck3bao.tv.util.UtilTime;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Map;

/**
 * Every view update runs from processMsg, so updateView3 and updateView4 run on the looper that
 * mHandler is bound to. They do not run on whatever thread produced the reply.
 */
@SuppressLint("NewApi") public class ModelStyleActivity extends Activity{

	/**
	 * All of these are bound once in initView and rewritten on each successful reply. Fields
	 * ending in Od are filled from the weather_ and air_ keys of the reply. Those keys only get a
	 * value and a colour, never level text.
	 */
	private TextView mTemOdTv,mTemOdUnitTv,mTemTv,mTimeTv,mRateLeveTv,
	        mHumOdTv,mHumOdUnitTv,mHumTv,mECo2Tv,
			mNoiseTv,mHchoTv,mPm25Tv,mPm25OdTv,
			mHazeRateTv,mTemUnitTv,mHumUnitTv,mECo2LeveTv,
			mNoiseUnitTv,mTemLeveTv,mHumLeveTv,mNoiseLeveTv,
			mPm25LeveTv,mHchoLeveTv,mAqiTv,mHazeRateUnitTv,
			mTvocTv,mTvocLeveTv,mPM10Tv,mPM10LeveTv,mPm10OdTv;
	/**
	 * mHazeRateLinear holds the chumailv rate or its fixed fallback text. mAqiLinear takes its
	 * background from the drawable returned by UtilMethods.getAqiLeveDrawable.
	 */
	private LinearLayout mHazeRateLinear,mAqiLinear;

	/**
	 * Bound only when mStyle is not 4, and only updateView3 sets its image.
	 */
	private ImageView mWeatherIV;
	/**
	 * Created in initView around mHandler, so the result of each getStorageLatest call comes back
	 * as a message to processMsg rather than as a return value.
	 */
	private LeanCloudRequestWetherData mWetherDataRequest;
	private TextView mWeatherTextTv;
	/**
	 * Shown instead of the video when the saved bg_uri has at least two path segments.
	 */
	private ImageView mIvBg;
	/**
	 * Plays the file at mFilePath in a loop when no background image is used.
	 */
	private VideoView mVideoView;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			// Overriding dispatchMessage instead of handleMessage sends every message straight to
			// processMsg. Runnables posted to this handler therefore never run, so it can only be
			// driven by messages identified by their what code.
			// A reply that arrives after onDestroy is dropped, so it queues no new poll.
			if (isDestroyed()) return;
			processMsg(msg);
		}
	};
	/**
	 * Read once in onCreate from the stored "style" value. The value 3 selects layout_model_style1
	 * and updateView3, and any other value that reaches processMsg goes to updateView4.
	 */
	private int mStyle;//3,4
	/**
	 * Parsed from the stored bg_uri in initView and set back to null by the video error listener.
	 */
	private Uri mUri = null;
	/**
	 * Holds the stored bg_path. It serves as the image file to decode, as the video source, and as
	 * the path the completion listener replays while it is not null.
	 */
	private String mFilePath;
	private String mPlaceId = "57624b905bbb500063e4e20f";
	/**
	 * Bound only for style 4. updateView4 paints each one with a rounded background in the level
	 * colour of its reading.
	 */
	private LinearLayout mLLPm25,mLLPm10,mLLTem,mLLHum,mLLHcho,mLLNoise,mLLECo2,mLLTvoc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, so this comes
		// ahead of the setContentView calls below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 设置为全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The same stored "style" key decides the layout here, the views initView binds, and the
		// update method processMsg calls.
		mStyle = TvHealthSharepreference.getInstance(ModelStyleActivity.this).getInt("style");
		switch (mStyle){

			case 3:
				//风格3
				setContentView(R.layout.layout_model_style1);
				break;
			case 4:
				//风格4
				setContentView(R.layout.layout_model_style2);
				break;
		default:
			break;

		}
		
		// Stops FloatViewService while this full-screen view is shown.
		Intent intent = new Intent(); 
	     intent.setClass(getApplicationContext(), FloatViewService.class); 
	    stopService(intent); 

		// initView must run first because it creates mWetherDataRequest. startRequest dereferences
		// that object, so swapping these two calls would throw a NullPointerException.
		initView();
		startRequest();
	}



	@Override
	protected void onStop() {
		super.onStop();
		// The KEY_STOP_SERVICE flag is saved before FloatViewService is stopped again whenever the
		// screen leaves the foreground.
		TvHealthSharepreference.getInstance(getApplicationContext()).saveBoolean(ShowFloatActivity.KEY_STOP_SERVICE, true);
		
		Intent intent = new Intent(); 
	      intent.setClass(getApplicationContext(), FloatViewService.class); 
	      stopService(intent); 
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a queued 107 so no request starts after the activity is gone. A 105 or 106
		// delivered later is dropped by the handler.
		mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
	}




	/**
	 * Each reply is handled by its what code. A success with a non-null map redraws the views and
	 * then schedules the next poll. A success with a null obj, or a failure, schedules nothing, so
	 * the one-minute refresh cycle stops at that point.
	 */
	@SuppressWarnings("rawtypes")
	private void processMsg(Message msg){
		
		switch (msg.what) {
		case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS://数据请求成功
			if(msg.obj != null){
				Map _map = (Map) msg.obj;
				// Only the value 3 picks the style-3 update. Every other mStyle value uses
				// updateView4.
				if(mStyle == 3){
					updateView3(_map);
				}else{
					updateView4(_map);
				}
				// The next poll is queued only after the view update returns. With 60000 ms, a
				// reply handled at 10:00:00 triggers the next startRequest about one minute later.
				mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, 60000);

			}
			break;
		case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED://数据请求失败
			// The reply object is shown through string concatenation, so a null obj appears as the
			// text "null" rather than throwing.
			Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case UtilConstants.START_REQUEST_DATA_DELAY://刷新数据
			startRequest();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Fills the style-3 layout from the reply map. For each indoor key it reads value, level.Color
	 * and level.Level, then applies the colour to the reading, unit and level text. Any missing
	 * key or level map throws a NullPointerException. A colour string that Color.parseColor cannot
	 * read throws an IllegalArgumentException, and a non-numeric value in a reformatted reading
	 * throws a NumberFormatException. All of these escape to processMsg.
	 */
	@SuppressWarnings("rawtypes")
	private void updateView3(Map pMap){
		//"tem":{"value":"31.70","level":{"Color":"#f6cb35","Level":"高温"}}
		//温度
		Map _valueMap = (Map) pMap.get("tem");
		String valueStr = _valueMap.get("value").toString();
		Map _levelMap = (Map) _valueMap.get("level");
		String colorStr = _levelMap.get("Color").toString();
		String levelStr = _levelMap.get("Level").toString();
		DecimalFormat decimalFormat=new DecimalFormat("0.0"); //保留一位小数
		// The value is parsed and rounded to one decimal place, so "31.70" is shown as "31.7".
		// DecimalFormat uses the default locale's symbols, so some locales show a comma as the
		// separator.
		valueStr =decimalFormat.format(Float.parseFloat(valueStr));
		
		mTemTv.setText(valueStr);
		// One parsed colour is shared by the value, its unit and its level text, so all three
		// change together when the level changes.
		int levelColor = Color.parseColor(colorStr);
		mTemTv.setTextColor(levelColor);
		mTemUnitTv.setTextColor(levelColor);
		mTemLeveTv.setText(levelStr);
		mTemLeveTv.setTextColor(levelColor);
		
		//湿度
		//"hum":{"value":"70.00","level":{"Color":"#f6cb35","Level":"较湿"}}
		_valueMap = (Map) pMap.get("hum");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
		// Humidity is shown exactly as received and is not reformatted, so "70.00" stays "70.00".
		mHumTv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mHumTv.setTextColor(levelColor);
		mHumUnitTv.setTextColor(levelColor);
		mHumLeveTv.setText(levelStr);
		mHumLeveTv.setTextColor(levelColor);
		//甲醛
		//"ch2o":{"value":"0.0640","level":{"Color":"#47ce85","Level":"优"}}
		_valueMap = (Map) pMap.get("ch2o");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
		
		DecimalFormat decimalFormat1 = new DecimalFormat("0.000"); //保留三位小数
		// The pattern keeps three decimals, so "0.0640" becomes "0.064".
		valueStr =decimalFormat1.format(Float.parseFloat(valueStr));
		
		mHchoTv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mHchoTv.setTextColor(levelColor);
		mHchoLeveTv.setText(levelStr);
		mHchoLeveTv.setTextColor(levelColor);
		
		//PM2.5
		//"pm2.5":{"value":"29","level":{"Color":"#f6cb35","Level":"轻度污染"}}
		_valueMap = (Map) pMap.get("pm2.5");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
		// PM2.5 is shown as received, for example "29", with no rounding.
		mPm25Tv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mPm25Tv.setTextColor(levelColor);
		mPm25LeveTv.setText(levelStr);
		mPm25LeveTv.setTextColor(levelColor);
		//eco2
		//"co2":{"value":"502","level":{"Color":"#71ce5a","Level":"清新空气"}}
		_valueMap = (Map) pMap.get("co2");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
		mECo2Tv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mECo2Tv.setTextColor(levelColor);
		mECo2LeveTv.setText(levelStr);
		mECo2LeveTv.setTextColor(levelColor);
		//噪声
		//"noise":{"value":"51","level":{"Color":"#29afdf","Level":""}}
		_valueMap = (Map) pMap.get("noise");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
		mNoiseTv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mNoiseTv.setTextColor(levelColor);
		mNoiseUnitTv.setTextColor(levelColor);
		mNoiseLeveTv.setText(levelStr);
		mNoiseLeveTv.setTextColor(levelColor);
		//Tvoc
		//"Voc":{"value":"2.500","level":{"Color":"#47ce85","Level":"优"}}
		_valueMap = (Map) pMap.get("Voc");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
		
		DecimalFormat decimalFormat2 = new DecimalFormat("0.000"); //保留三位小数
		valueStr =decimalFormat2.format(Float.parseFloat(valueStr));
		
		mTvocTv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mTvocTv.setTextColor(levelColor);
		mTvocLeveTv.setText(levelStr);
		mTvocLeveTv.setTextColor(levelColor);
		//pm10
		//"pm10":{"value":"49","level":{"Color":"#47ce85","Level":"优"}}
		_valueMap = (Map) pMap.get("pm10");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
		mPM10Tv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mPM10Tv.setTextColor(levelColor);
		mPM10LeveTv.setText(levelStr);
		mPM10LeveTv.setTextColor(levelColor);


		//以下为室外
		//湿度
		//"weather_hum":{"value":"93","level":{"Color":"#66743d","Level":""}}
		_valueMap = (Map) pMap.get("weather_hum");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
				 _levelMap.get("Level").toString();
		// Outdoor readings show only the value and its colour. There is no level text view for
		// them.
		mHumOdTv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mHumOdUnitTv.setTextColor(levelColor);
		mHumOdTv.setTextColor(levelColor);
		//"weather_tem":{"value":"31","level":{"Color":"#6d2545","Level":""}}
		_valueMap = (Map) pMap.get("weather_tem");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
				 _levelMap.get("Level").toString();
		mTemOdTv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mTemOdUnitTv.setTextColor(levelColor);
		mTemOdTv.setTextColor(levelColor);
		//PM2.5
		//"air_pm25":{"value":"29","level":{"Color":"#f6cb35","Level":""}}
		_valueMap = (Map) pMap.get("air_pm25");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
				 _levelMap.get("Level").toString();
		mPm25OdTv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mPm25OdTv.setTextColor(levelColor);
		//pm10
		//"air_pm10":{"value":"109","level":{"Color":"#60743d","Level":""}}
		_valueMap = (Map) pMap.get("air_pm10");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		_levelMap.get("Level").toString();
		mPm10OdTv.setText(valueStr);
		levelColor = Color.parseColor(colorStr);
		mPm10OdTv.setTextColor(levelColor);
		//"latestUploadTime"
		long time = Long.parseLong(pMap.get("latestUploadTime").toString());
		try {
			
			valueStr = UtilTime.longToString(time, "yyyy-MM-dd HH:mm");
			mTimeTv.setText(valueStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		//"dataSourceSN"
		valueStr = pMap.get("dataSourceSN").toString();
		
		//以下为AQI
		//"air_aqi":{"value":"32","level":{"Color":"#f6cb35","Level":""}}
		_valueMap = (Map) pMap.get("air_aqi");
		valueStr = _valueMap.get("value").toString();
		
		// The AQI area shows the level text and drawable that UtilMethods derives from the value,
		// not the number itself. The cast expects the keys "levestr" and "drawable" to be present
		// in the returned map.
		Map<String, Object> _aqiMap = UtilMethods.getAqiLeveDrawable(getApplicationContext(), valueStr);
		String _aqiLeveStr = (String) _aqiMap.get("levestr");
		Drawable _aqiDrawable = (Drawable) _aqiMap.get("drawable");
		mAqiTv.setText(_aqiLeveStr);
		mAqiLinear.setBackgroundDrawable(_aqiDrawable);
		//"weather_text":"多云"
		valueStr = pMap.get("weather_text").toString();
		mWeatherTextTv.setText(valueStr);
		// The weather icon is looked up from the weather text. Only style 3 binds mWeatherIV,
		// which is why updateView4 sets the text alone.
		int resId = UtilMethods.weatherCodeDict(valueStr);
		mWeatherIV.setImageResource(resId);
		
		//"chumailv":"98"//rate=98
		if(pMap.containsKey("chumailv")){
			valueStr = pMap.get("chumailv").toString();
			
			try {
				int chumailv = Integer.parseInt(valueStr);//换算成分值
					mHazeRateUnitTv.setVisibility(View.VISIBLE);
					mHazeRateTv.setVisibility(View.VISIBLE);
					mHazeRateLinear.setVisibility(View.VISIBLE);
					
					String color_rate = "#a8abad";
					// The bands are 0 to 19, 20 to 59, and 60 and above. For example, 98 gets
					// "#87C858" and 15 gets "#FD7879", while a negative value keeps the starting
					// "#a8abad".
					if(chumailv >= 0 && chumailv <20){
						color_rate = "#FD7879";
					}else if(chumailv >=20 && chumailv <60){
						color_rate = "#FFBE22";
					}else if(chumailv >=60){
						color_rate = "#87C858";
					}
					if(!color_rate.equals("")){
						int color = Color.parseColor(color_rate);
						Drawable _drDrawable = UtilMethods.getRoundedCornerDrawable(this, color_rate);
						mHazeRateLinear.setBackgroundDrawable(_drDrawable);
						// The raw string is displayed, so "98" is shown as is. The parsed int only
						// chooses the colour.
						mRateLeveTv.setText(valueStr);
						mRateLeveTv.setTextColor(color);
						mHazeRateUnitTv.setTextColor(color);
						mHazeRateTv.setTextColor(color);
					}
			} catch (Exception e) {
				mHazeRateLinear.setVisibility(View.VISIBLE);
				mRateLeveTv.setText("无霾");
				mHazeRateUnitTv.setVisibility(View.GONE);
				mHazeRateTv.setVisibility(View.GONE);
				Drawable _drDrawable = UtilMethods.getRoundedCornerDrawableFillBg(this, "#58dd83");
				mHazeRateLinear.setBackgroundDrawable(_drDrawable);
				
			}

		}else{
			mHazeRateLinear.setVisibility(View.VISIBLE);
			mRateLeveTv.setText("无霾");
			mRateLeveTv.setTextColor(Color.parseColor("#87C858"));
			// INVISIBLE keeps the unit's space in the layout, while GONE removes the rate view's
			// space entirely.
			mHazeRateUnitTv.setVisibility(View.INVISIBLE);
			mHazeRateTv.setVisibility(View.GONE);
			Drawable _drDrawable = UtilMethods.getRoundedCornerDrawable(this, "#87C858");
			mHazeRateLinear.setBackgroundDrawable(_drDrawable);
		}
	
		
	}

	/**
	 * Reads the same keys as updateView3 and fails the same way on missing or malformed entries.
	 * Indoor readings here keep their text colour and instead set a rounded background on their
	 * container, built from the level colour. Outdoor readings, AQI, time and the haze rate are
	 * handled as in style 3, except that no weather icon is set.
	 */
	@SuppressWarnings("rawtypes")
	private void updateView4(Map pMap){
		Drawable bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), "#a8a8a8");
		//温度
		//"tem":{"value":"31.70","level":{"Color":"#f6cb35","Level":"高温"}}
		Map _valueMap = (Map) pMap.get("tem");
		String valueStr = _valueMap.get("value").toString();
		Map _levelMap = (Map) _valueMap.get("level");
		String colorStr = _levelMap.get("Color").toString();
		String levelStr = _levelMap.get("Level").toString();
		DecimalFormat decimalFormat=new DecimalFormat("0.0"); //保留一位小数
		valueStr =decimalFormat.format(Float.parseFloat(valueStr));
			mTemTv.setText(valueStr);
			mTemLeveTv.setText(levelStr);

			// The container background is built directly from the reply's Color string, for
			// example "#f6cb35" for the sample temperature entry.
			bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), colorStr);
			mLLTem.setBackgroundDrawable(bgDrawable);
		//湿度
		//"hum":{"value":"70.00","level":{"Color":"#f6cb35","Level":"较湿"}}
		_valueMap = (Map) pMap.get("hum");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
			mHumTv.setText(valueStr);
			int levelColor = Color.parseColor(colorStr);

			mHumLeveTv.setText(levelStr);
			bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), colorStr);
			mLLHum.setBackgroundDrawable(bgDrawable);
		//甲醛
		//"ch2o":{"value":"0.0640","level":{"Color":"#47ce85","Level":"优"}}
		_valueMap = (Map) pMap.get("ch2o");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();

		DecimalFormat decimalFormat1 = new DecimalFormat("0.000"); //保留三位小数
		// As in style 3, "0.0640" is shown as "0.064".
		valueStr =decimalFormat1.format(Float.parseFloat(valueStr));

			mHchoTv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);

			mHchoLeveTv.setText(levelStr);
			bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), colorStr);
			mLLHcho.setBackgroundDrawable(bgDrawable);
		//PM2.5
		//"pm2.5":{"value":"29","level":{"Color":"#f6cb35","Level":"轻度污染"}}
		_valueMap = (Map) pMap.get("pm2.5");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
			mPm25Tv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mPm25LeveTv.setText(levelStr);
			bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), colorStr);
			mLLPm25.setBackgroundDrawable(bgDrawable);
	//eco2
	//"co2":{"value":"502","level":{"Color":"#71ce5a","Level":"清新空气"}}
	_valueMap = (Map) pMap.get("co2");
	valueStr = _valueMap.get("value").toString();
	_levelMap = (Map) _valueMap.get("level");
	colorStr = _levelMap.get("Color").toString();
	levelStr = _levelMap.get("Level").toString();

			mECo2Tv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mECo2LeveTv.setText(levelStr);
			bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), colorStr);
			mLLECo2.setBackgroundDrawable(bgDrawable);
		//噪声
		//"noise":{"value":"51","level":{"Color":"#29afdf","Level":""}}
		_valueMap = (Map) pMap.get("noise");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
			mNoiseTv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mNoiseLeveTv.setText(levelStr);
			bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), colorStr);
			mLLNoise.setBackgroundDrawable(bgDrawable);
		//Tvoc
		//"Voc":{"value":"2.500","level":{"Color":"#47ce85","Level":"优"}}
		_valueMap = (Map) pMap.get("Voc");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();

		DecimalFormat decimalFormat2 = new DecimalFormat("0.000"); //保留三位小数
		valueStr =decimalFormat2.format(Float.parseFloat(valueStr));

			mTvocTv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mTvocLeveTv.setText(levelStr);
			bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), colorStr);
			mLLTvoc.setBackgroundDrawable(bgDrawable);
		//pm10
		//"pm10":{"value":"49","level":{"Color":"#47ce85","Level":"优"}}
		_valueMap = (Map) pMap.get("pm10");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		levelStr = _levelMap.get("Level").toString();
			mPM10Tv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mPM10LeveTv.setText(levelStr);
			bgDrawable = UtilMethods.getRoundedCornerDrawableFillBg(getApplicationContext(), colorStr);
			mLLPm10.setBackgroundDrawable(bgDrawable);


		//以下为室外
		//湿度
		//"weather_hum":{"value":"93","level":{"Color":"#66743d","Level":""}}
		_valueMap = (Map) pMap.get("weather_hum");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		_levelMap.get("Level").toString();
			mHumOdTv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mHumOdUnitTv.setTextColor(levelColor);
			mHumOdTv.setTextColor(levelColor);
		//"weather_tem":{"value":"31","level":{"Color":"#6d2545","Level":""}}
		_valueMap = (Map) pMap.get("weather_tem");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		_levelMap.get("Level").toString();
			mTemOdTv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mTemOdUnitTv.setTextColor(levelColor);
			mTemOdTv.setTextColor(levelColor);
		//PM2.5
		//"air_pm25":{"value":"29","level":{"Color":"#f6cb35","Level":""}}
		_valueMap = (Map) pMap.get("air_pm25");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		_levelMap.get("Level").toString();
			mPm25OdTv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mPm25OdTv.setTextColor(levelColor);
		//pm10
		//"air_pm10":{"value":"109","level":{"Color":"#60743d","Level":""}}
		_valueMap = (Map) pMap.get("air_pm10");
		valueStr = _valueMap.get("value").toString();
		_levelMap = (Map) _valueMap.get("level");
		colorStr = _levelMap.get("Color").toString();
		_levelMap.get("Level").toString();
			mPm10OdTv.setText(valueStr);
			levelColor = Color.parseColor(colorStr);
			mPm10OdTv.setTextColor(levelColor);
		//"latestUploadTime"
		long time = Long.parseLong(pMap.get("latestUploadTime").toString());
		try {

			valueStr = UtilTime.longToString(time, "yyyy-MM-dd HH:mm");
			mTimeTv.setText(valueStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		//"dataSourceSN"
		valueStr = pMap.get("dataSourceSN").toString();

		//以下为AQI
		//"air_aqi":{"value":"32","level":{"Color":"#f6cb35","Level":""}}
		_valueMap = (Map) pMap.get("air_aqi");
		valueStr = _valueMap.get("value").toString();

		// The AQI level text and drawable are built the same way as in updateView3.
		Map<String, Object> _aqiMap = UtilMethods.getAqiLeveDrawable(getApplicationContext(), valueStr);
		String _aqiLeveStr = (String) _aqiMap.get("levestr");
		Drawable _aqiDrawable = (Drawable) _aqiMap.get("drawable");
		mAqiTv.setText(_aqiLeveStr);
		mAqiLinear.setBackgroundDrawable(_aqiDrawable);
		//"weather_text":"多云"
		valueStr = pMap.get("weather_text").toString();
		// Style 4 shows only the weather text, because mWeatherIV is not bound for this layout.
		mWeatherTextTv.setText(valueStr);

		//"chumailv":"98"//rate=98
		if(pMap.containsKey("chumailv")){
			valueStr = pMap.get("chumailv").toString();

			try {
				int chumailv = Integer.parseInt(valueStr);//换算成分值
				mHazeRateUnitTv.setVisibility(View.VISIBLE);
				mHazeRateTv.setVisibility(View.VISIBLE);
				mHazeRateLinear.setVisibility(View.VISIBLE);

				String color_rate = "#a8abad";
				if(chumailv >= 0 && chumailv <20){
					color_rate = "#FD7879";
				}else if(chumailv >=20 && chumailv <60){
					color_rate = "#FFBE22";
				}else if(chumailv >=60){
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
			} catch (Exception e) {
				mHazeRateLinear.setVisibility(View.VISIBLE);
				mRateLeveTv.setText("无霾");
				mHazeRateUnitTv.setVisibility(View.GONE);
				mHazeRateTv.setVisibility(View.GONE);
				Drawable _drDrawable = UtilMethods.getRoundedCornerDrawableFillBg(this, "#58dd83");
				mHazeRateLinear.setBackgroundDrawable(_drDrawable);

			}

		}else{
			mHazeRateLinear.setVisibility(View.VISIBLE);
			mRateLeveTv.setText("无霾");
			mRateLeveTv.setTextColor(Color.parseColor("#87C858"));
			mHazeRateUnitTv.setVisibility(View.INVISIBLE);
			mHazeRateTv.setVisibility(View.GONE);
			Drawable _drDrawable = UtilMethods.getRoundedCornerDrawable(this, "#87C858");
			mHazeRateLinear.setBackgroundDrawable(_drDrawable);
		}


	}
	
	/**
	 * The place id is read from storage on every poll, so a new stored url_index takes effect at
	 * the next request. If the stored value is null, no request is sent, no success arrives, and
	 * polling stops.
	 */
	private void startRequest(){
		mPlaceId = TvHealthSharepreference.getInstance(this).getString("url_index");
		if(mPlaceId != null)
			mWetherDataRequest.getStorageLatest(mPlaceId);
	}
	


	/**
	 * Views are bound by id from whichever layout onCreate inflated, so both layouts must contain
	 * the shared ids. The background is then set up: an image when the saved bg_uri has a second
	 * path segment, otherwise the video at bg_path with its listeners.
	 */
	private void initView() {
		// Creating this object around mHandler is what links network replies to processMsg.
		mWetherDataRequest = new LeanCloudRequestWetherData(mHandler);
		
		mTemOdTv = (TextView) findViewById(R.id.tv_tem_od);
		mTemOdUnitTv = (TextView) findViewById(R.id.tv_tem_od_uint);
		mTemTv = (TextView) findViewById(R.id.tv_tem_value);
		mTimeTv = (TextView) findViewById(R.id.tv_show_measure_time);
		mRateLeveTv = (TextView) findViewById(R.id.tv_rate_leve);
		mHumTv = (TextView) findViewById(R.id.tv_hum_value);
		mHumOdTv = (TextView) findViewById(R.id.tv_hum_od);
		mHumOdUnitTv = (TextView) findViewById(R.id.tv_hum_od_uint);
		mNoiseTv = (TextView) findViewById(R.id.tv_noise_value);
		mHchoTv = (TextView) findViewById(R.id.tv_hcho_value);
		mPm25Tv = (TextView) findViewById(R.id.tv_pm25_value);
		mPm25OdTv = (TextView) findViewById(R.id.tv_pm_od);
		
		mHazeRateLinear = (LinearLayout) findViewById(R.id.ll_rate_leve);
		mHazeRateUnitTv  = (TextView) findViewById(R.id.tv_haze_rate_unit);
		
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
		//pm10
		mPM10Tv = (TextView) findViewById(R.id.tv_pm10_value);
		mPM10LeveTv = (TextView) findViewById(R.id.tv_pm10_value_leve);
		
		//AQI
		mAqiLinear = (LinearLayout) findViewById(R.id.ll_od_aqi);
		mAqiTv = (TextView) findViewById(R.id.tv_od_aqi);
		
		mVideoView = (VideoView) findViewById(R.id.vv_video);
		
		// The container views exist only in the style-4 layout and the weather icon only in the
		// other one. Each is bound only for the style that uses it.
		if(mStyle == 4){
			
			mLLPm25 = (LinearLayout) findViewById(R.id.ll_pm25);
			mLLPm10 = (LinearLayout) findViewById(R.id.ll_pm10);
			
			mLLTem = (LinearLayout) findViewById(R.id.ll_tem);
			mLLHum = (LinearLayout) findViewById(R.id.ll_hum);
			mLLHcho = (LinearLayout) findViewById(R.id.ll_hcho);
			mLLNoise = (LinearLayout) findViewById(R.id.ll_noise);
			mLLECo2 = (LinearLayout) findViewById(R.id.ll_eco2);
			mLLTvoc = (LinearLayout) findViewById(R.id.ll_tvoc);


			
		}else{
			mWeatherIV = (ImageView) findViewById(R.id.iv_wether_img);
		}
		mWeatherTextTv = (TextView) findViewById(R.id.tv_wether_text);
		mIvBg = (ImageView) findViewById(R.id.iv_bg);
		// Both keys default to "", so a missing setting takes the empty-string checks below rather
		// than producing null.
		String _uriStr = TvHealthSharepreference.getInstance(getBaseContext()).getString("bg_uri","");
		mFilePath = TvHealthSharepreference.getInstance(getBaseContext()).getString("bg_path", "");
		if(_uriStr != null && !_uriStr.equals("")){
			mUri = Uri.parse(_uriStr);
			// A parsed URI with fewer than two path segments falls through to the video setup
			// below.
			if(mUri.getPathSegments() != null && mUri.getPathSegments().size() > 1){
				String type = mUri.getPathSegments().get(1);
				if(type != null){
					type.split(":");
					mIvBg.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_video).setVisibility(View.GONE);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and half height, a quarter of the
					// pixels, which keeps the bitmap smaller in memory.
					options.inSampleSize = 2;
					// decodeFile returns null when the file cannot be decoded, and in that case
					// the image view shows nothing.
					final Bitmap bm = BitmapFactory.decodeFile(mFilePath, options);
					mIvBg.setImageBitmap(bm);
				}else{
					mIvBg.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_video).setVisibility(View.GONE);
					mIvBg.setImageURI(mUri);
				}
				// Returning here skips the video listeners and playback, so the image and the
				// video are never shown together.
				return;
			}
		}
		//视频
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping is switched on once playback starts, so the video repeats without a new
				// prepare.
				mp.start();
				mp.setLooping(true);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Clearing both saved keys means later launches fall back to no background instead
				// of retrying the failing file.
				TvHealthSharepreference.getInstance(getBaseContext()).saveColume("bg_uri", "");
				TvHealthSharepreference.getInstance(getBaseContext()).saveColume("bg_path", "");
				findViewById(R.id.ll_video).setVisibility(View.GONE);
				mUri = null;
				// With mFilePath cleared, the completion listener below no longer restarts
				// playback.
				mFilePath = null;
				mp.stop();
				mp.setLooping(false);
				mVideoView.stopPlayback();
				return false;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When a completion is reported and a path is still set, playback restarts from
				// the same file. After an error it does nothing.
				if(mFilePath != null){
					 mVideoView.setVideoPath(mFilePath);
					 mVideoView.start();
				}
			}
		});
		// Plays the stored video file, if any.
		if(mFilePath != null && !mFilePath.equals("")){
			mVideoView.setVideoPath(mFilePath);
			mVideoView.start();
		}
	}

}
