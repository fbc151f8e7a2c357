/*
 * Shows live air-cleaner and room-environment readings on a TV screen by polling a remote service
 * and redrawing the views from each reply. onCreate binds the views, wires the arrow listeners and
 * fires the first request through RequestDataMethod, passing mHandler. When mHandler receives a
 * success message it hands the reply map to updateView and queues START_REQUEST_DATA_DELAY after
 * mSleepTime, which calls startRequestData again. Repeated replies therefore keep a ten-second
 * poll going until onDestroy clears the queue. updateView also starts a chain of 3D flips that
 * passes from the PM2.5 tile through each environment tile in turn.
 */
package com.raltelio.ck3bao.tv.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.model.Rotate3dAnimation;
import com.raltelio.ck3bao.tv.util.CircleView;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 一个灰色球动画布局
 * **/

public class ActivityAirClean4 extends ActivityEnv implements View.OnClickListener{
	/**
	 * Log tag built from the runtime class name, so a subclass would log under its own name.
	 */
	private String TAG = this.getClass().getSimpleName();
	private TextView mTemTv, mHumTv, mNoiseTv, mHchoTv, mPm25Tv, mTemUnitTv,
			mHumUnitTv, mNoiseUnitTv, mTemLeveTv, mHumLeveTv, mNoiseLeveTv,
			mPm25LeveTv, mHchoLeveTv, mTvocTv, mTvocLeveTv, mECo2Tv,
			mECo2LeveTv, mPM10Tv, mPM10LeveTv, mEnvDataName,
			mWetherLocationTv, mWetherTemTv, mWetherHumTv, mWetherTv,
			mWetherPM25;
	
	private TextView mAirCleanerNameTv,mAirCleanerWorkInfoTv;

	// 空气清新家居环境
	private RelativeLayout mRlPm25, mRlPm10, mRlHcho, mRlTvoc, mRlTem, mRlHum,
			mRlEco2, mRlNoise;

	private ImageView mLeftIv,mRightIv;
	
	// 风速，紫外线，睡眠，清新，童锁

	private CircleView mUv, mWind, mSleep, mFresh, mChild;
	
	/**
	 * Delay in milliseconds between a handled reply and the next request: 10000 ms gives one poll
	 * about every ten seconds.
	 */
	private int mSleepTime=10000;
	/**
	 * Runs on the main thread, so updateView can touch views directly. Every branch that queues a
	 * new request is reached only from a message, so polling continues only while messages keep
	 * arriving.
	 */
	private Handler mHandler=new Handler(){
		public void dispatchMessage(Message msg) {
			// A reply that arrives after onDestroy is dropped, so it queues no new poll.
			if (isDestroyed()) return;
			switch (msg.what) {
			case UtilConstants.START_REQUEST_DATA_DELAY:startRequestData();
				
				break;
			// Queues the next poll without touching the views, so the screen keeps its last values
			// until a later request succeeds.
			case 113:
				mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY,mSleepTime);
				break;
			// The reply's obj is cast unchecked to a HashMap; any other type there throws
			// ClassCastException here, before the next poll is queued.
			case UtilConstants.GET_APPLIANCE_DATA_SUCCESS:
				if(msg.obj!=null){
					updateView((HashMap<Object,Object>)msg.obj);
				}

				// Queued even when obj is null, so one empty reply does not end the polling loop.
				mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY,mSleepTime);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Calls run in order: the layout must be set before init looks views up, and init must fill
	 * mLeftIv and mRightIv before initListener uses them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_air_clean_main2);

		init();
		initListener();
		
		// First request goes out at once; later ones are paced by mSleepTime through the handler.
		startRequestData();
	};
	/**
	 * Builds a new RequestDataMethod on each call, each one given the same mHandler.
	 */
	private void startRequestData(){		
		RequestDataMethod _method=new RequestDataMethod(mHandler);
		// The appliance identifier is a fixed literal, so this screen always asks for the same
		// device.
		_method.getAppliance("CG600001");
	}

	// 重写onKeyDown
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Left does nothing here.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				//向右切换
			View _view=findViewById(R.id.layout_include);

			 // The DPAD_RIGHT case slides the included layout with anim_left_right, the same
			 // animation the left arrow image ends with in onClick.
			 Animation animation = AnimationUtils.loadAnimation(this,R.anim.anim_left_right);
			 _view.startAnimation(animation);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity and returns false directly, so super.onKeyDown does not
			// see this key; other keys, including both handled arrows, still reach super below.
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Every view id must exist in layout_activity_air_clean_main2; a missing id leaves its field
	 * null and the first use in updateView or initListener throws NullPointerException.
	 */
	private void init() {

		mTemTv = (TextView) findViewById(R.id.tv_tem_value);
		mHumTv = (TextView) findViewById(R.id.tv_hum_value);
		mNoiseTv = (TextView) findViewById(R.id.tv_noise_value);
		mHchoTv = (TextView) findViewById(R.id.tv_hcho_value);
		mPm25Tv = (TextView) findViewById(R.id.tv_pm25_value);

		mTemUnitTv = (TextView) findViewById(R.id.tv_tem_value_unit);
		mHumUnitTv = (TextView) findViewById(R.id.tv_hum_value_unit);
		mNoiseUnitTv = (TextView) findViewById(R.id.tv_noise_value_unit);

		mTemLeveTv = (TextView) findViewById(R.id.tv_tem_value_leve);
		mHumLeveTv = (TextView) findViewById(R.id.tv_hum_value_leve);
		mNoiseLeveTv = (TextView) findViewById(R.id.tv_noise_value_leve);
		mPm25LeveTv = (TextView) findViewById(R.id.tv_pm25_value_leve);
		mHchoLeveTv = (TextView) findViewById(R.id.tv_hcho_value_leve);

		mTvocTv = (TextView) findViewById(R.id.tv_tvoc_value);
		mTvocLeveTv = (TextView) findViewById(R.id.tv_tvoc_value_leve);

		mECo2Tv = (TextView) findViewById(R.id.tv_eco2_value);
		mECo2LeveTv = (TextView) findViewById(R.id.tv_eco2_value_leve);

		mPM10Tv = (TextView) findViewById(R.id.tv_pm10_value);
		mPM10LeveTv = (TextView) findViewById(R.id.tv_pm10_value_leve);

		// 空气清新家居环境
		mRlPm25 = (RelativeLayout) findViewById(R.id.rl_pm25);
		mRlPm10 = (RelativeLayout) findViewById(R.id.rl_pm10);
		mRlHcho = (RelativeLayout) findViewById(R.id.rl_hcho);
		mRlTvoc = (RelativeLayout) findViewById(R.id.rl_tvoc);
		mRlTem = (RelativeLayout) findViewById(R.id.rl_tem);
		mRlHum = (RelativeLayout) findViewById(R.id.rl_hum);
		mRlEco2 = (RelativeLayout) findViewById(R.id.rl_eco2);
		mRlNoise = (RelativeLayout) findViewById(R.id.rl_noise);

		mEnvDataName = (TextView) findViewById(R.id.tv_env_data_name);
		mWetherLocationTv = (TextView) findViewById(R.id.tv_wether_location);
		mWetherTemTv = (TextView) findViewById(R.id.tv_wether_tem);
		mWetherHumTv = (TextView) findViewById(R.id.tv_wether_hum);
		mWetherTv = (TextView) findViewById(R.id.tv_wether);
		mWetherPM25 = (TextView) findViewById(R.id.tv_wehter_pm25);
		
		mAirCleanerNameTv=(TextView)findViewById(R.id.tv_aircleaner_data_name);
		mAirCleanerWorkInfoTv=(TextView)findViewById(R.id.tv_aircleaner_work_info);

		// 风速，紫外线，睡眠，清新，童锁

		mUv = (CircleView) findViewById(R.id.circle_view_uv);
		mWind = (CircleView) findViewById(R.id.circle_view_wind_speed);
		mFresh = (CircleView) findViewById(R.id.circle_view_fresh);
		mSleep = (CircleView) findViewById(R.id.circle_view_sleep);
		mChild = (CircleView) findViewById(R.id.circle_view_child_lock);
		
		mLeftIv=(ImageView)findViewById(R.id.img_left);
		mRightIv=(ImageView)findViewById(R.id.img_right);
		
		// The animated GIF is decoded from a raw drawable resource by the android-gif-drawable
		// library.
		GifImageView gif = (GifImageView) findViewById(R.id.gif_air_clean);
		// A decode failure is printed and swallowed, so the screen still opens, only without the
		// GIF drawable set.
		try {
			GifDrawable gifdrawable = new GifDrawable(getResources(),
					R.drawable.gif_air_clean);
			gif.setImageDrawable(gifdrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 实例化Rotate3dAnimation并且执行
	private void startAnimation(View pview) {
		Log.e(TAG,"开始动画********");
		// Pivot is the view's centre in its own coordinates, e.g. a 200×120 tile turns about (100,
		// 60). Before the first layout pass width and height are 0, so the pivot would be the
		// top-left corner.
		float centerX, centerY;
		centerX = pview.getWidth() / 2.0f;
		centerY = pview.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 360, centerX,
				centerY, 360.0f, true, false);
		// One full turn from 0 to 360 degrees over one second, speeding up as it goes; fillAfter
		// keeps the end state once it stops.
		rotation.setDuration(1000);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener holds this tile so that, when the turn ends, it can start the next tile's
		// turn.
		rotation.setAnimationListener(new DisplayNextView(pview));
		pview.startAnimation(rotation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A message with what 1 is handled only if one of the switch's constants equals 1;
		// otherwise it falls to default and does nothing.
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message and callback, so a queued
		// START_REQUEST_DATA_DELAY cannot fire once the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Links the tile flips into a sequence: each one's end starts the next, keyed on the finished
	 * view's id.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private View mView;

		public DisplayNextView(View pView) {
			mView = pView;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Log.e(TAG,"动画结束*******");
			// Order is PM2.5, PM10, HCHO, TVOC, temperature, humidity, eCO2, noise. Noise reaches
			// default, so the chain stops after eight flips.
			switch (mView.getId()) {
			case R.id.rl_pm25:startAnimation(mRlPm10);
				break;
			case R.id.rl_pm10:startAnimation(mRlHcho);
				break;
			case R.id.rl_hcho:startAnimation(mRlTvoc);
				break;
			case R.id.rl_tvoc:startAnimation(mRlTem);
				break;
			case R.id.rl_tem:startAnimation(mRlHum);
				break;
			case R.id.rl_hum:startAnimation(mRlEco2);
				break;
			case R.id.rl_eco2:startAnimation(mRlNoise);
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}
	
	
	/**
	 * Only the two arrow images get this activity as their click listener; onClick switches on
	 * their ids.
	 */
	private void initListener(){
		mLeftIv.setOnClickListener(this);
		mRightIv.setOnClickListener(this);
	}
	
	
	/**
	 * 同步界面
	 * **/
	private void updateView(Map<Object,Object> pmainMap){
		
		// Each section is read only if its key is present; a reply lacking both current and envbao
		// leaves every view unchanged.
		if(pmainMap.containsKey("current")){
			Map<Object,Object> aircleanerMap=(Map<Object,Object>)pmainMap.get("current");
			if(aircleanerMap!=null){
				// Green marks an active function and grey an inactive one; both colours are reused
				// by every circle below.
				int openColor=Color.parseColor("#a5dfb8");
				int closeColor=Color.parseColor("#c3c3c3");
				if(aircleanerMap.containsKey("PowerOn")){
					// Numeric flags are cast straight to int, so the parsed map must hold Integer
					// values here; a Long or Double throws ClassCastException. If PowerOn is
					// absent, no circle changes.
					int poweron=(int)aircleanerMap.get("PowerOn");
					if(poweron==1){

						// Shared as the spin step for every active circle; it stays 0 when Speed
						// is missing, so the other circles then get a step of 0.
						int windspeed=0;
						if(aircleanerMap.containsKey("Speed")){
							windspeed=(int)aircleanerMap.get("Speed");
							// Speed is shown one higher than received: a reported 0 becomes step 1
							// and the label reads 风速 followed by 1 on its own line.
							windspeed++;
							mWind.setmRunDegreeAdd(windspeed);
							mWind.setmContentStr("风速\r\n"+windspeed);
							mWind.setmBigCircleColor(openColor);
							mWind.setmRotationFunction(true);
						}else{
							mWind.setmContentStr("风速");
							mWind.setmBigCircleColor(closeColor);
							mWind.setmRotationFunction(false);
						}
						
						if(aircleanerMap.containsKey("UV")){
							int uv=(int)aircleanerMap.get("UV");
							if(uv==1){
								mUv.setmBigCircleColor(openColor);
								mUv.setmRotationFunction(true);
								mUv.setmRunDegreeAdd(windspeed);
							}else{
								mUv.setmBigCircleColor(closeColor);
								mUv.setmRotationFunction(false);
							}
						}
						
						if(aircleanerMap.containsKey("Lock")){
							int lock=(int)aircleanerMap.get("Lock");
							if(lock==1){
								mChild.setmBigCircleColor(openColor);
								mChild.setmRotationFunction(true);
								mChild.setmRunDegreeAdd(windspeed);
							}else{
								mChild.setmBigCircleColor(closeColor);
								mChild.setmRotationFunction(false);
							}
						}
						
						if(aircleanerMap.containsKey("WorkMode")){
							// Sleep is set to grey first and turned on only for mode 2, so any
							// other mode value leaves it off.
							int workmode=(int)aircleanerMap.get("WorkMode");
							mSleep.setmBigCircleColor(closeColor);
							mSleep.setmRotationFunction(false);
							switch (workmode) {
							case 2://睡眠模式
								mSleep.setmBigCircleColor(openColor);
								mSleep.setmRotationFunction(true);
								mSleep.setmRunDegreeAdd(windspeed);
								break;
							default:
								break;
							}
						}
						
						if(aircleanerMap.containsKey("Anion")){
							int fresh=(int)aircleanerMap.get("Anion");
							if(fresh==1){
								mFresh.setmBigCircleColor(openColor);
								mFresh.setmRotationFunction(true);
								mFresh.setmRunDegreeAdd(windspeed);
							}else{
								mFresh.setmBigCircleColor(closeColor);
								mFresh.setmRotationFunction(false);
							}
						}
					}else{//关机的时候
						// With power off, every circle is greyed and stopped whatever its own flag
						// says, and the wind label loses its number.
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
				
				// Concatenating with an empty string turns a null PuriType into the text "null"
				// instead of throwing.
				if(aircleanerMap.containsKey("PuriType")){
					String puritype=(String)aircleanerMap.get("PuriType");
					mAirCleanerNameTv.setText(""+puritype);
				}
				
				// Each label is appended inside the previous key's branch, so a missing key also
				// drops the label that follows it. Example: without AccPower the text goes from
				// 功耗： straight into the AccAirClean number with no 净风量： label.
				StringBuilder workinfo=new StringBuilder();
				workinfo.append("当前：\n功耗：");
				if(aircleanerMap.containsKey("AccPower")){
					// These totals must arrive as BigDecimal; intValue drops the fraction, so 12.7
					// shows as 12.
					BigDecimal accPower=(BigDecimal)aircleanerMap.get("AccPower");
					workinfo.append(accPower.intValue()+"W/小时\n净风量：");
				}
				if(aircleanerMap.containsKey("AccAirClean")){
					BigDecimal accAirClean=(BigDecimal)aircleanerMap.get("AccAirClean");
					workinfo.append(accAirClean.intValue()+"m³/小时\n过去1小时大约吸附了：\n");
				}
				if(aircleanerMap.containsKey("AccPm2.5")){
					BigDecimal accPm25=(BigDecimal)aircleanerMap.get("AccPm2.5");
					workinfo.append(accPm25.intValue()+"毫克PM2.5\n");
				}
				if(aircleanerMap.containsKey("AccHcho")){
					BigDecimal accHcho=(BigDecimal)aircleanerMap.get("AccHcho");
					workinfo.append(accHcho.intValue()+"毫克甲醛\n");
				}
				if(aircleanerMap.containsKey("AccTvoc")){
					BigDecimal accTvoc=(BigDecimal)aircleanerMap.get("AccTvoc");
					workinfo.append(accTvoc.intValue()+"毫克TVOC\n");
				}
				// The text is rebuilt whole on each reply, so lines from an earlier reply never
				// linger.
				mAirCleanerWorkInfoTv.setText(workinfo.toString());
				
				// Replays the slide-in on every reply that carries current data; fillAfter keeps
				// the text where the animation ends.
				Animation animation = AnimationUtils.loadAnimation(this,R.anim.anim_translate_aircleaner_report);
				animation.setFillAfter(true);
				mAirCleanerWorkInfoTv.startAnimation(animation);
			}
		}
		
		
		if(pmainMap.containsKey("envbao")){
			// The flip sequence starts from the PM2.5 tile on every reply carrying envbao, even
			// when its value is null.
			startAnimation(mRlPm25);//显示环境数据
			Map<Object,Object> envMap=(Map<Object,Object>)pmainMap.get("envbao");
			if(envMap!=null){
				startAnimation(mRlPm25);
				if(envMap.containsKey("tem")){
					Map<Object,Object> _valueMap=(Map<Object,Object>)envMap.get("tem");
					if(_valueMap!=null){
						// Each reading is a map with a value and an optional level map. A missing
						// value throws NullPointerException from toString, and that also skips the
						// handler's re-queue.
						String valueStr=_valueMap.get("value").toString();
						// Temperature is rounded to one decimal: 23.46 shows as 23.5. A value that
						// is not numeric makes parseFloat throw NumberFormatException.
						DecimalFormat decimalFormat=new DecimalFormat("0.0");   			
							valueStr = decimalFormat.format(Float.parseFloat(valueStr));
						if(_valueMap.containsKey("level")){
							Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap.get("level");
							// Level maps need both Color and Level keys; Color must be a string
							// Color.parseColor accepts, such as the #a5dfb8 format, or it throws
							// IllegalArgumentException.
							String colorStr=_levelMap.get("Color").toString();
							String levelStr=_levelMap.get("Level").toString();
							// One level colour tints the value, its unit where there is one, and
							// the level label, so the three always match.
							int levelColor=Color.parseColor(colorStr);
							mTemTv.setTextColor(levelColor);
							mTemUnitTv.setTextColor(levelColor);
							mTemLeveTv.setText(levelStr);
							mTemLeveTv.setTextColor(levelColor);
						}
						mTemTv.setText(valueStr);
					}
				}
				
				
				if(envMap.containsKey("hum")){
					Map<Object,Object> _valueMap=(Map<Object,Object>)envMap.get("hum");
					if(_valueMap!=null){
						String valueStr=_valueMap.get("value").toString();
						if(_valueMap.containsKey("level")){
							Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap.get("level");
							String colorStr=_levelMap.get("Color").toString();
							String levelStr=_levelMap.get("Level").toString();
							int levelColor=Color.parseColor(colorStr);
							mHumTv.setTextColor(levelColor);
							mHumUnitTv.setTextColor(levelColor);
							mHumLeveTv.setText(levelStr);
							mHumLeveTv.setTextColor(levelColor);
						}
						mHumTv.setText(valueStr);
					}
				}
				
				
				if(envMap.containsKey("ch2o")){
					Map<Object,Object> _valueMap=(Map<Object,Object>)envMap.get("ch2o");
					if(_valueMap!=null){
						String valueStr=_valueMap.get("value").toString();
						// Formaldehyde shows two decimals, e.g. 0.046 becomes 0.05.
						DecimalFormat decimalFormat=new DecimalFormat("0.00");   			
						valueStr = decimalFormat.format(Float.parseFloat(valueStr));
						mHchoTv.setText(valueStr);
						if(_valueMap.containsKey("level")){
							Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap.get("level");
							String colorStr=_levelMap.get("Color").toString();
							String levelStr=_levelMap.get("Level").toString();
							int levelColor=Color.parseColor(colorStr);
							mHchoTv.setTextColor(levelColor);
							mHchoLeveTv.setText(levelStr);
							mHchoLeveTv.setTextColor(levelColor);
						}
					}
				}
				

				if(envMap.containsKey("pm2.5")){
					Map<Object,Object> _valueMap=(Map<Object,Object>)envMap.get("pm2.5");
					
					if(_valueMap!=null){
						String valueStr=_valueMap.get("value").toString();
						if(_valueMap.containsKey("level")){
							Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap.get("level");
							String colorStr=_levelMap.get("Color").toString();
							String levelStr=_levelMap.get("Level").toString();
							int levelColor=Color.parseColor(colorStr);
							mPm25Tv.setTextColor(levelColor);
							mPm25LeveTv.setText(levelStr);
							mPm25LeveTv.setTextColor(levelColor);
						}
						mPm25Tv.setText(valueStr);
					}
				}
				
				
				// eCO2 is looked up without a containsKey check; a missing key returns null and
				// the block is skipped.
				Map<Object,Object> _valueMap=(Map<Object,Object>)envMap.get("co2");
				if(_valueMap!=null){
					String valueStr=_valueMap.get("value").toString();
					mECo2Tv.setText(valueStr);
							if(_valueMap.containsKey("level")){
								Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap.get("level");
								String colorStr=_levelMap.get("Color").toString();
								String levelStr=_levelMap.get("Level").toString();
								int levelColor=Color.parseColor(colorStr);
								mECo2Tv.setTextColor(levelColor);
								mECo2LeveTv.setText(levelStr);
								mECo2LeveTv.setTextColor(levelColor);
							}
				}
				
				if(envMap.containsKey("noise")){			
				Map<Object,Object> _valueMap1=(Map<Object,Object>)envMap.get("noise");
				if(_valueMap1!=null){
					//value
					String valueStr=_valueMap1.get("value").toString();
					mNoiseTv.setText(valueStr);
					
					if(_valueMap1.containsKey("level")){
						Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap1.get("level");
						//"level": {"Level":"优","Color":"#a5dfb8"}
						String colorStr=_levelMap.get("Color").toString();
						String levelStr=_levelMap.get("Level").toString();
						int levelColor=Color.parseColor(colorStr);
						mNoiseTv.setTextColor(levelColor);
						mNoiseUnitTv.setTextColor(levelColor);
						mNoiseLeveTv.setText(levelStr);
						mNoiseLeveTv.setTextColor(levelColor);
					}
				}
			}
			
			if(envMap.containsKey("Voc")){
				
				Map<Object,Object> _valueMap1=(Map<Object,Object>)envMap.get("Voc");
				if(_valueMap1!=null){
					
					//{"value":0.303,"level":{"Level":"良","Color":"#57d2a0"}
					String valueStr=_valueMap1.get("value").toString();
					
					if(_valueMap1.containsKey("level")){
						Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap1.get("level");
						
						
						String colorStr=_levelMap.get("Color").toString();
						String levelStr=_levelMap.get("Level").toString();
						
						int levelColor=Color.parseColor(colorStr);
						mTvocTv.setTextColor(levelColor);
						mTvocLeveTv.setText(levelStr);
						mTvocLeveTv.setTextColor(levelColor);
					}
					
					// TVOC shows three decimals, e.g. 0.303 stays 0.303. Formatting happens after
					// the colour is set, so a bad number throws only after the colour has already
					// changed.
					DecimalFormat decimalFormat=new DecimalFormat("0.000");   
					valueStr = decimalFormat.format(Float.parseFloat(valueStr));
					
					mTvocTv.setText(valueStr);
					
					
				}
			}
			
			if(envMap.containsKey("pm10")){
				Map<Object,Object> _valueMap1=(Map<Object,Object>)envMap.get("pm10");
				
				if(_valueMap1!=null){
					String valueStr=_valueMap1.get("value").toString();
					if(_valueMap1.containsKey("level")){
						Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap1.get("level");
						//"level":{"Level":"优","Color":"#a5dfb8"}}
						
						String colorStr=_levelMap.get("Color").toString();
						String levelStr=_levelMap.get("Level").toString();
						
						int levelColor=Color.parseColor(colorStr);
						mPM10Tv.setTextColor(levelColor);
						mPM10LeveTv.setText(levelStr);
						mPM10LeveTv.setTextColor(levelColor);
					}
					
					mPM10Tv.setText(valueStr);
				}

			}

			if(envMap.containsKey("weather_hum")){
				Map<Object,Object> _valueMap1=(Map<Object,Object>)envMap.get("weather_hum");
				if(_valueMap1!=null){
					String valueStr=_valueMap1.get("value").toString();
					// The weather humidity and temperature level maps are read but not used; these
					// fields keep their layout colour.
					Map _levelMap=(Map<Object,Object>)_valueMap1.get("level");
					
					mWetherHumTv.setText(valueStr);
				}
			}

			if(envMap.containsKey("weather_tem")){
				Map<Object,Object> _valueMap1=(Map<Object,Object>)envMap.get("weather_tem");
				if(_valueMap1!=null){
					String valueStr=_valueMap1.get("value").toString();
					Map _levelMap=(Map<Object,Object>)_valueMap1.get("level");
					
					mWetherTemTv.setText(valueStr);
				}
			}
			
			if(envMap.containsKey("air_pm25")){
				Map<Object,Object> _valueMap1=(Map<Object,Object>)envMap.get("air_pm25");
				if(_valueMap1!=null){
					String valueStr=_valueMap1.get("value").toString();
					Map<Object,Object> _levelMap=(Map<Object,Object>)_valueMap1.get("level");
					
					// Outdoor PM2.5 is tinted only when a level map is present; otherwise just the
					// text changes.
					if(_levelMap!=null){
						String colorStr = _levelMap.get("Color").toString();
						_levelMap.get("Level").toString();
						int levelColor = Color.parseColor(colorStr);
						mWetherPM25.setTextColor(levelColor);
					}
					
					mWetherPM25.setText(valueStr);
				}
			}
			
			// Top-level envbao entries such as the city name are plain values, not value and level
			// maps, so they are shown with toString directly.
			if(envMap.containsKey("weatherCityName")){
				String valueStr=envMap.get("weatherCityName").toString();
				mWetherLocationTv.setText(valueStr);
			}
			
			if(envMap.containsKey("")){
				envMap.get("dataSourceSN").toString();
			}
			
			// storageName becomes the title over the environment block.
			if(envMap.containsKey("storageName")){
				String valueStr=envMap.get("storageName").toString();
				mEnvDataName.setText(valueStr);
			}

			if(envMap.containsKey("weather_text")){
				String valueStr=envMap.get("weather_text").toString();
				mWetherTv.setText(valueStr);
			}
		}
		}
	}


	@Override
	public void onClick(View v) {
		// The left arrow loads anim_right_left and then anim_left_right on the same included
		// layout, calling startAnimation once with each.
		switch (v.getId()) {
		case R.id.img_left:
			//切换
			View _view=findViewById(R.id.layout_include);

			 Animation animation = AnimationUtils.loadAnimation(this,R.anim.anim_right_left);
			 _view.startAnimation(animation);
			 
			 //用来制作左平移右平移
			 Animation animation2 = AnimationUtils.loadAnimation(this,R.anim.anim_left_right);
			 _view.startAnimation(animation2);
			break;
		case R.id.img_right:
			
			break;
		
		default:
			break;
		}
		
	}
	

}
