/*
 * Shows the latest indoor sensor readings and outdoor weather for one device on a TV screen, and
 * keeps them refreshed on a timer. onResume first draws the data saved in a local file, then
 * startRequestData asks RequestDataMethod for fresh data using a device id read from the sdcard.
 * Replies and timer ticks all arrive on mHandlerGetData and go through processMsgData. It redraws
 * through updateView, asks for the QR code through startRequestQR, and queues the next request
 * through sendNextRequst. The static mResume flag, set in onResume and cleared in onPause, gates
 * both the polling loop and the chain of flip animations across the indicator tiles. The clickable
 * tiles toggle two stored flags, KEY_OPEN and KEY_WARNING, that together decide whether the
 * background service is started or stopped.
 */
package com.raltelio.ck3bao.tv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.internetmethod.DownLoadQrCode;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.model.Rotate3dAnimation;
import com.raltelio.ck3bao.tv.service.DownLoadApkService;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.raltelio.ck3bao.tv.util.UtilTime;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.utils.Utils;
import com.open.androidtvwidget.view.MainLayout;
import com.open.androidtvwidget.view.MainUpView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class ActivityMain extends ActivityEnv implements View.OnClickListener{
	/**
	 * Static, so it is shared by every instance of this activity; in this class only dismissDialog
	 * reads it.
	 */
	private static Dialog mDialog;
	private LinearLayout mLLQrCode;// 二维码
	private ImageView mQrCodeIv;
	/**
	 * Mirrors the stored KEY_OPEN flag: read in initData and onResume, flipped by the open/close
	 * tile in onClick, and consulted there when deciding whether the service may be stopped.
	 */
	private boolean istvShow;
	/**
	 * Mirrors the stored KEY_WARNING flag; together with istvShow it decides whether onClick
	 * starts or stops the service.
	 */
	private boolean isWarning;
	private ImageView mWarningOpenIv;
	private ImageView mTvOpenIv;
	
	private TextView mRateLeveTv;
	private TextView mCityTv;
	
	private TextView mNoiseTv;
	private TextView mTvocTv;
	private RelativeLayout mRlPm10;
	
	
	private RequestDataMethod mRequestDataMethod;
	private TvHealthSharepreference mSharepreference;
	private TextView mTemTv;
	private TextView mTimeTv;
	private TextView mHchoTv;
	private TextView mHumTv;
	private TextView mPm25Tv;
	private TextView mTvocLeveTv;
	private TextView mECo2Tv;
	private TextView mECo2LeveTv;
	private TextView mPM10Tv;//PM10
	private TextView mPM10LeveTv;
	private ImageView mPm25Iv;
	private TextView mNoiseLeveTv;

	private ImageView mTvocIv;
	private ImageView mNoiseIv;
	private ImageView mPm10Iv;
	private String mDeviceId;
	private TextView mHumLeveTv;
	private TextView mTemLeveTv;
	private String mPlaceId;
	private LinearLayout mHazeRateLinear;
	private ImageView mECo2Iv;
	private TextView mAqiTv;
	private TextView mWeatherTextTv;
	private ImageView mWeatherIV;
	private ImageView mOutPm25Iv;
	private ImageView mOutPm10Iv;
	private TextView mFileNameTv;
	private String mPlaceName;
	private ImageView mOutHumIv;
	private TextView mHazeRateTv;
	private RelativeLayout mRlPm25;
	private RelativeLayout mRlTvoc;
	private TextView mHchoLeveTv;
	private RelativeLayout mRlHcho;
	private ImageView mHchoIv;
	private TextView mPm25LeveTv;
	private RelativeLayout mRlTem;
	private RelativeLayout mRlHum;
	private RelativeLayout mRlNoise;
	private RelativeLayout mRlEco2;
	private ImageView mTemIv;
	private ImageView mHumIv;

	/**
	 * Seconds between data requests; 60 until the stored KEY_REQUEST_DATA_SPACE_TIME or a server
	 * "waitSecondsForNext" value replaces it, for example 30 gives a 30000 ms delay in
	 * sendNextRequst.
	 */
	private int mRequestDataSpace=60;
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread constructing the
	 * activity. Overriding dispatchMessage sends every message, network replies and the delayed
	 * START_REQUEST_DATA_DELAY tick alike, straight to processMsgData.
	 */
	private Handler mHandlerGetData = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			processMsgData(msg);
		};
	};
	private String TAG = "ActivityMain";
	private TextView mTemUnitTv;
	private TextView mHumUnitTv;
	private TextView mNoiseUnitTv;

	/**
	 * True only between onResume and onPause. Because it is static, the value is shared across
	 * instances, and sendNextRequst and DisplayNextView check it so that neither polling nor
	 * animation continues while the screen is hidden.
	 */
	private static boolean mResume=false;
	private TextView mTemOdTv;
	private TextView mHumOdTv;
	private TextView mHumOdUnitTv;
	private TextView mTemOdUnitTv;
	private TextView mHazeRateUnitTv;
	private TextView mPm25OdTv;
	private TextView mPm10OdTv;

	
	/**
	 * The most recently started flip animation; clearAnimation cancels it so a chain in progress
	 * does not resume.
	 */
	private Rotate3dAnimation mRotation;
	/**
	 * The window flags and requestWindowFeature are applied before setContentView, which the title
	 * feature requires. initView must run before initData, because initData sets images on views
	 * that initView looks up. mSharepreference, which onResume reads, is assigned in initData.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_main);
		initView();
		initData();

		//重启下载服务
		stopService(new Intent(this, DownLoadApkService.class));
		// Stopping before starting means an already running DownLoadApkService is asked to stop
		// before a new start request is sent.
		startService(new Intent(this, DownLoadApkService.class));

	}



	/**
	 * Asks for a QR code only when KEY_SHOW_SHARE_QRCODE is 0 and a place id has come from the
	 * "placeid" key in updateView. The id is sent as a one-element JSON array. DownLoadQrCode
	 * answers on mHandlerGetData with GET_QR_CODE_URL_SUCCESS or GET_QR_CODE_URL_FAILED, and
	 * processMsgData then loads or hides the image.
	 */
	public void startRequestQR(){
		//查看 二维码是否显示
		int isShow=mSharepreference.getInt(UtilConstants.KEY_SHOW_SHARE_QRCODE);
		if (isShow==0) {//0 为显示二维码
			//请求二维码
			if (mPlaceId!=null) {
				JSONArray jsonArray=new JSONArray();
				jsonArray.add(mPlaceId);
				new DownLoadQrCode(ActivityMain.this, mHandlerGetData).startRequestQrTiket(jsonArray, UtilConstants.mQrCodeFileName);
			}
		}
	}
	
	
	/**
	 * mResume is set before anything else so that a reply scheduled during this method is allowed
	 * to queue the next request. The QR block is only hidden here; it becomes visible only when a
	 * QR download succeeds. Cached data is drawn first so the screen is filled before the network
	 * answers, and startRequestData then starts polling.
	 */
	protected void onResume() {
		mResume=true;// 动画播放控制
		super.onResume();
		int isShowErWei=mSharepreference.getInt(UtilConstants.KEY_SHOW_SHARE_QRCODE);
		if (isShowErWei!=0) {// 不显示二维码
			mLLQrCode.setVisibility(View.INVISIBLE);
		}
		// Re-read on every resume, so the icon always matches the stored value after returning
		// from another screen that may have changed it.
		istvShow = mSharepreference.getBoolean(UtilConstants.KEY_OPEN, false);
		if (istvShow) {
			mTvOpenIv.setImageResource(R.drawable.img_main_open);
		} else {
			mTvOpenIv.setImageResource(R.drawable.img_main_close);
		}
		
		// 清除轮播动画
		clearAnimation();
		
		// 从文件中读取上次数据显示
		Object localData= FileOperate.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
		if (localData!=null) {
			// The cast assumes the file holds the Map that earlier data was saved as; any other
			// stored type throws here.
			Map<Object, Object> dataMap=(Map<Object, Object>) localData;
			updateView(dataMap);
		}	
		startRequestData();
	}
	
	/**
	 * Stops all eight tile animations and cancels the last rotation. Running it on both resume and
	 * pause keeps a chain left over from an earlier visit from overlapping the chain that
	 * updateView starts.
	 */
	private void clearAnimation(){
		//清除动画
		mRlEco2.clearAnimation();
		mRlPm10.clearAnimation();;
		mRlPm25.clearAnimation();
		mRlTem.clearAnimation();
		mRlHum.clearAnimation();
		mRlNoise.clearAnimation();;
		mRlTvoc.clearAnimation();
		mRlHcho.clearAnimation();
		if(mRotation!=null) mRotation.cancel();
		
	}
	
	
	
	
	/**
	 * mResume is cleared first, so any animation end or late network reply already sees the page
	 * as hidden.
	 */
	protected void onPause() {
		mResume=false;// 动画播放控制
		super.onPause();
		// 动画清除
		clearAnimation();
		
		// Drops the queued delayed request, so no polling happens while the activity is paused.
		if(mHandlerGetData!=null) mHandlerGetData.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
	}
	
	/**
	 * Dismisses the shared dialog only if one exists and is currently showing, so calling it with
	 * no dialog does nothing.
	 */
	private static void dismissDialog() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}


	/**
	 * The previously focused view, kept between focus callbacks so its background can be reset and
	 * MainUpView can move its highlight from it to the new view.
	 */
	View mOldFocus;
	OpenEffectBridge mOpenEffectBridge;
	 MainUpView mainUpView1;
	/**
	 * Looks up every view, wires the D-pad focus links and click listeners, and installs the focus
	 * and touch handlers that drive the enlarged highlight on the tiles.
	 */
	private void initView() {

		mainUpView1 = (MainUpView) findViewById(R.id.mainUpView1);
		mOpenEffectBridge = (OpenEffectBridge) mainUpView1.getEffectBridge();
		// Only on API level 17 (JELLY_BEAN_MR1) is the default effect bridge replaced with
		// EffectNoDrawBridge.
		if (Utils.getSDKVersion() == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			switchNoDrawBridgeVersion();
		}

		MainLayout main_lay = (MainLayout) findViewById(R.id.main_lay);
		// On each focus move, the new view is enlarged to 1.15 times its size and given the
		// selected background colour, and the old view gets the normal colour back. bringToFront
		// runs before setFocusView so that the enlarged view draws above its siblings.
		main_lay.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				float scale = 1.15f;
				if (newFocus != null) {
					newFocus.bringToFront(); // 防止放大时被挡住．
				}
				mainUpView1.setFocusView(newFocus, mOldFocus, scale);
				if (newFocus != null) {
					newFocus.setBackgroundColor(getResources().getColor(R.color.main_bottom_item_select_bg));
				}
				if (mOldFocus != null) {
					mOldFocus.setBackgroundColor(getResources().getColor(R.color.main_bottom_item_bg));
				}
				mOldFocus = newFocus;
			}
		});

		// Explicit D-pad neighbours replace the default focus search between these tiles.
		findViewById(R.id.main_reflect_tv_open_close).setNextFocusRightId(R.id.main_reflect_set_style);
		findViewById(R.id.main_reflect_tv_open_close).setNextFocusDownId(R.id.main_warning_open_close);

		findViewById(R.id.main_warning_open_close).setNextFocusRightId(R.id.main_reflect_indicators_show);

		findViewById(R.id.main_reflect_set_style).setNextFocusLeftId(R.id.main_reflect_tv_open_close);
		findViewById(R.id.main_reflect_set_style).setNextFocusDownId(R.id.main_reflect_bind_help);

		findViewById(R.id.main_reflect_set_style).setOnClickListener(this);
		findViewById(R.id.main_reflect_tv_open_close).setOnClickListener(this);
		findViewById(R.id.main_warning_open_close).setOnClickListener(this);
		findViewById(R.id.main_reflect_bind_help).setOnClickListener(this);
		findViewById(R.id.main_reflect_indicators_show).setOnClickListener(this);
		// 添加触摸获取焦点
		for (int i = 0; i < main_lay.getChildCount(); i++) {
			
			
			// Touch release requests focus, so a touch runs through the same focus highlight path
			// as the remote. Returning false leaves the event unconsumed, so the click listener
			// still fires.
			main_lay.getChildAt(i).setOnTouchListener(new View.OnTouchListener(){


				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if (event.getAction()==MotionEvent.ACTION_UP) { // 手指抬起获取焦点
						v.requestFocus();
					}
					return false;
				}});
			
		}
		
		
		mTvOpenIv = (ImageView) findViewById(R.id.main_iv_tv_open_close);
		mWarningOpenIv = (ImageView) findViewById(R.id.main_iv_warning_open_close);
		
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
		mHazeRateUnitTv = (TextView) findViewById(R.id.tv_haze_rate_unit);
		mTemUnitTv  = (TextView) findViewById(R.id.tv_tem_value_unit);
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
		mECo2Tv= (TextView) findViewById(R.id.tv_eco2_value);
		mECo2LeveTv = (TextView) findViewById(R.id.tv_eco2_value_leve);
		mPM10Tv= (TextView) findViewById(R.id.tv_pm10_value);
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
		
		mLLQrCode = (LinearLayout) findViewById(R.id.qr_ll);
		mQrCodeIv = (ImageView) findViewById(R.id.img_show_qr_code);
		
		
		
		
	}
	
	private void initData() {
		// Shared-preference helper used by onResume, startRequestQR and onClick; all of them run
		// after this assignment.
		mSharepreference = TvHealthSharepreference.getInstance(this);
		// 其他状态
		istvShow = mSharepreference.getBoolean(UtilConstants.KEY_OPEN, false);
		isWarning = mSharepreference.getBoolean(UtilConstants.KEY_WARNING, false);//  显示报警信息
		
		//启动服务
		UtilMethods.startService(this);
		
		

		// 提示文字开关状态
		if (istvShow) {
			mTvOpenIv.setImageResource(R.drawable.img_main_open);
		} else {
			mTvOpenIv.setImageResource(R.drawable.img_main_close);
		}
		// 报警信息开关状态
		if (isWarning) {
			mWarningOpenIv.setImageResource(R.drawable.img_main_open);
			
		} else {
			mWarningOpenIv.setImageResource(R.drawable.img_main_close);
		}
		
		
		
	}
	/**
	 * Converts a dimension resource to pixels; switchNoDrawBridgeVersion uses it to build the
	 * highlight padding.
	 */
	public float getDimension(int id) {
        return getResources().getDimension(id);
    }
	
	
	
	@Override
	public void onClick(View view) {
		// Service rule kept by both toggles: the service stays on while either KEY_OPEN or
		// KEY_WARNING is on, and stops only when both are off. For example, with the warning flag
		// on and the open flag off, pressing the warning tile sets it off and calls stopService.
		int id = view.getId();
		switch (id) {

			case R.id.main_reflect_set_style:	// 显示样式设置
				Intent intentShowStyle = new Intent(getApplicationContext(),ActivitySetDisplayStyle.class);
				startActivity(intentShowStyle);
				
				
			break;
			case R.id.main_warning_open_close:// 报警信息开关
				if (isWarning) {
					isWarning = false;
					mWarningOpenIv.setImageResource(R.drawable.img_main_close);
					mSharepreference.saveBoolean(UtilConstants.KEY_WARNING, false);
					
					// 如果开着悬浮窗
					if (istvShow) {
						UtilMethods.startService(getApplicationContext());//开启服务
					}else {
						UtilMethods.stopService(getApplicationContext());//关闭服务
					}
				} else {
					UtilMethods.startService(getApplicationContext());//开启服务
					mWarningOpenIv.setImageResource(R.drawable.img_main_open);
					isWarning = true;
					mSharepreference.saveBoolean(UtilConstants.KEY_WARNING, true);
				}
			break;
			
			case R.id.main_reflect_bind_help:
				// 绑定帮助指引
				startBindHelp(mTvAppId, UtilConstants.SINGLE_SOURCE);
				finish();
				
				break;
			case R.id.main_reflect_tv_open_close:
				if (istvShow) {
					istvShow = false;
					mSharepreference.saveBoolean(UtilConstants.KEY_OPEN, false);
					mTvOpenIv.setImageResource(R.drawable.img_main_close);
					if(isWarning){// 报警信息开关开启，则开启服务
						//开启服务
						UtilMethods.startService(getApplicationContext());
					}else {//如果不需要进行提醒
						//关闭服务
						UtilMethods.stopService(getApplicationContext());
					}
				}else {
					UtilMethods.startService(getApplicationContext());//开启服务
					istvShow = true;
					mSharepreference.saveBoolean(UtilConstants.KEY_OPEN, true);
					mTvOpenIv.setImageResource(R.drawable.img_main_open);
				}
				break;
			case R.id.main_reflect_indicators_show:// 报警指标选择
				Intent intent = new Intent(getApplicationContext(),ActivityIndicators.class);
				startActivity(intent);
				break;

		}
	}
	
	/**
	 * 处理 获取网络数据的 消息 
	 * @param msg
	 */
	private void processMsgData(Message msg){
		// Routes all handler traffic. QR results toggle the QR block, data results redraw and
		// reschedule, and the delay tick starts a new request.
		switch (msg.what) {
		case UtilConstants.GET_QR_CODE_URL_SUCCESS:
			// The QR image is read back from the file DownLoadQrCode wrote; if it cannot be
			// decoded, the block is hidden rather than showing a stale image.
			Bitmap bitmap = UtilMethods.getBitmapFormFile(UtilConstants.mQrCodeFileName);//从sd卡中加载二维码图片文件
			if (bitmap!=null) {
				mQrCodeIv.setImageBitmap(bitmap);
				mLLQrCode.setVisibility(View.VISIBLE);// 显示二维码
			}else {
				mLLQrCode.setVisibility(View.INVISIBLE);
			}
			break;
			case UtilConstants.GET_QR_CODE_URL_FAILED:// 请求二维码失败，隐藏二维码
				mLLQrCode.setVisibility(View.INVISIBLE);
				break;
		case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS:// 请求数据成功
			// A success message with no payload draws nothing, but still queues the next request
			// so polling continues.
			if (msg.obj!=null) {
				Map<Object, Object> dataMap= (Map<Object, Object>) msg.obj;
				updateView(dataMap);  
				//请求二维码
				startRequestQR();
			}
			sendNextRequst();
			break;
		case UtilConstants.START_REQUEST_DATA_DELAY:// 重新请求数据
			startRequestData();//  开始请求数据
			break;
		// On failure, the saved data is shown and polling continues. When no saved data exists,
		// the device is treated as unbound: the bind help opens, the activity finishes, and no
		// further request is queued.
		case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED:  // 请求数据失败 
			//从文件中读取上次数据显示
			Object localData= FileOperate.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
			 if (localData!=null) {
				 // The cast and redraw are guarded here, unlike in onResume, so a bad cached
				 // object does not stop sendNextRequst from running.
				 try {
					 Map<Object, Object> dataMap=(Map<Object, Object>) localData;
					 updateView(dataMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendNextRequst();
			}else {
				//未绑定或绑定过期
				startBindHelp(null,null);
				finish();
			}

			break;
		}
	}

	
	/**
	 * 开始请求网络数据
	 */
	private void startRequestData(){
		// The device id is re-read from the sdcard on every request. When it is missing or empty,
		// only a retry is queued. Otherwise a new RequestDataMethod posts
		// REQUEST_CK3_BAO_DATA_SUCCESS or REQUEST_CK3_BAO_DATA_FAILED back to mHandlerGetData.
		mDeviceId = UtilMethods.getUUIDFromSdcard();	// device id
		if (mDeviceId==null||mDeviceId.equals("")) {
			sendNextRequst();
			return;// 没有设备id,等待下次请求
		}
		mRequestDataMethod = new RequestDataMethod(mHandlerGetData);
		mRequestDataMethod.getStorageLatestAgent(mDeviceId);

	}
	
	/**
	 * 发送延时请求数据的消息
	 */
	private void sendNextRequst(){
		// Removing the pending tick first keeps at most one delayed request queued, even when
		// replies and onResume overlap.
		mHandlerGetData.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		// A reply that arrives after onPause schedules nothing; onResume requests again.
		if (!mResume) return;
		// The stored interval wins, with the field as the default. If updateView just saved 30,
		// the next request is sent after 30 × 1000 ms.
		mRequestDataSpace=TvHealthSharepreference.getInstance(getBaseContext()).getInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME, mRequestDataSpace);// 获取上次保存的时间数据
		mHandlerGetData.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mRequestDataSpace*1000);// 多少秒后，进行请求
		Log.e(TAG, "wait "+mRequestDataSpace+" sconds to requst");
	}
	/**
	 * The pivot is the view's centre taken from its current size, so a view not yet laid out
	 * (width and height 0) pivots at its corner. Each flip lasts 1000 ms with an accelerating
	 * curve and is kept at its end state. The attached listener starts the next tile when it ends.
	 */
	private void startAnimation(View mView){
		Log.e(TAG, "开始动画********");
		if (mView!=null) {
			final float centerX = mView.getWidth() / 2.0f;
			final float centerY = mView.getHeight() / 2.0f;
			 mRotation = new Rotate3dAnimation(360, 0, centerX, centerY, 360.0f, false, true);
			mRotation.setDuration(1000);//速度
			mRotation.setFillAfter(true);
			mRotation.setInterpolator(new AccelerateInterpolator());//效果
			mRotation.setAnimationListener(new DisplayNextView(mView));
			mView.startAnimation(mRotation);
		}
	}
	
	/**
	 * 内部类，用来实现动画的重复播放
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private View mView;

		public DisplayNextView(View mView) {
			this.mView = mView;
		}
		/**
		 * An animation starting after onPause is cleared at once, so a chain already in flight
		 * does not run while the page is hidden.
		 */
		public void onAnimationStart(Animation animation) {
			if (!mResume) {// 页面切换则清除动画
				mView.clearAnimation();
			}
		}
		public void onAnimationEnd(Animation animation) {
			Log.e(TAG, "动画结束*******");
			if (!mResume) {// 页面切换则清除动画
				mView.clearAnimation();
			}else{// 重复播放
				switch (mView.getId()) {
				case R.id.rl_pm25:
					startAnimation(mRlPm10);
					break;
				case R.id.rl_pm10:
					startAnimation(mRlHcho);
					break;
				case R.id.rl_hcho:// 甲醛
					startAnimation(mRlTvoc);
					break;
				case R.id.rl_tvoc:
					startAnimation(mRlTem);
					break;
				case R.id.rl_tem:// 温度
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
	
	/**
	 * 更新用户界面（室内数据，户外数据）
	 * @param map
	 */
	private void updateView(Map<Object, Object> map){
		// When processDataJumpTo asks for a jump, another activity opens and nothing is drawn.
		// Clearing mPlaceId makes the startRequestQR call that follows in processMsgData do
		// nothing.
		boolean isNeedJump=processDataJumpTo(map,false);
		if (isNeedJump) {// 对用户进行请求跳转
			startWhichActivity();
			mPlaceId=null;
			return;
		}
		// Restarts the flip chain from the first tile on every redraw, including redraws from
		// cached data.
		startAnimation(mRlPm25);
		// Collects, per key, a map of the "Color", "Level" and "value" entries as they are shown.
		Map<Object, Map<Object, Object>> sendMap =new HashMap<Object, Map<Object, Object>>();

		Map<Object, Object> sentMapItem;
		Map<Object, Object> senMapLevleItem;
		String valueStr;
		

		// 温度
		if (map.containsKey("tem")) {
			sentMapItem = new HashMap<Object, Object>();
			Map<Object, Object> temMap=(Map<Object, Object>) map.get("tem");
			valueStr=temMap.get("value").toString();
			if (temMap.containsKey("level")) {
				Map<Object, Object> levelMap=(Map<Object, Object>) temMap.get("level");
				String colorStr=levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor=Color.parseColor(colorStr);
				if (mTemTv!=null) {
					mTemTv.setTextColor(levelColor);
					mTemUnitTv.setTextColor(levelColor);
					mTemLeveTv.setText(levelStr);
					mTemLeveTv.setTextColor(levelColor);
				}
				sentMapItem.put("Color",colorStr );
				sentMapItem.put("Level", levelStr);
				// 背景图片
				mTemIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			//保留一位小数展示
			 DecimalFormat decimalFormat=new DecimalFormat("0.0");
		     valueStr = decimalFormat.format(Float.parseFloat(valueStr));
			if (mTemTv!=null) {
				mTemTv.setText(valueStr);
			}
			sentMapItem.put("value", valueStr);
			sendMap.put("tem", sentMapItem);

		}
		// 请求数据 时间 间隔
		if (map.containsKey("waitSecondsForNext")) {
			String waitSecondsForNext = map.get("waitSecondsForNext").toString();
			
			try {
				mRequestDataSpace=Integer.parseInt(waitSecondsForNext);
				TvHealthSharepreference.getInstance(getBaseContext()).saveInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME, mRequestDataSpace);// （每次有新数据就进行永久保持）
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// 湿度
		if (map.containsKey("hum")) {
			Map<Object, Object> humMap=(Map<Object, Object>) map.get("hum");
			senMapLevleItem= new HashMap<Object, Object>();
			valueStr=humMap.get("value").toString();
			if (humMap.containsKey("level")) {
				Map<Object, Object> levelMap=(Map<Object, Object>) humMap.get("level");
				String colorStr=levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor=Color.parseColor(colorStr);
				if (mHumTv!=null) {
					mHumTv.setTextColor(levelColor);
					mHumUnitTv.setTextColor(levelColor);
					mHumLeveTv.setText(levelStr);
					mHumLeveTv.setTextColor(levelColor);
				}
				senMapLevleItem.put("Color",colorStr );
				senMapLevleItem.put("Level", levelStr);
				// 背景图片
				mHumIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			if (mHumTv!=null) {
				mHumTv.setText(valueStr);
			}
			senMapLevleItem.put("value", valueStr);
			sendMap.put("hum", senMapLevleItem);
		}
		
		// 甲醛
		if (map.containsKey("ch2o")) {
			Map<Object, Object> hchoMap=(Map<Object, Object>) map.get("ch2o");
			senMapLevleItem= new HashMap<Object, Object>();
			valueStr=hchoMap.get("value").toString();
			if (hchoMap.containsKey("level")) {
				Map<Object, Object> levelMap=(Map<Object, Object>) hchoMap.get("level");
				String colorStr=levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor=Color.parseColor(colorStr);
				mHchoTv.setTextColor(levelColor);
					mHchoLeveTv.setText(levelStr);
					mHchoLeveTv.setTextColor(levelColor);
				senMapLevleItem.put("Color",colorStr );
				senMapLevleItem.put("Level", levelStr);
				// 背景图片
				mHchoIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			//保留两位小数展示
				 DecimalFormat decimalFormat=new DecimalFormat("0.00");
			     valueStr = decimalFormat.format(Float.parseFloat(valueStr));
				mHchoTv.setText(valueStr);
			
			senMapLevleItem.put("value", valueStr);
			sendMap.put("ch2o", senMapLevleItem);
		}
		// pm2.5
		if (map.containsKey("pm2.5")) {
			Map<Object, Object> pm25Map=(Map<Object, Object>) map.get("pm2.5");
			senMapLevleItem= new HashMap<Object, Object>();
			valueStr=pm25Map.get("value").toString();
			if (pm25Map.containsKey("level")) {
				Map<Object, Object> levelMap=(Map<Object, Object>) pm25Map.get("level");
				String colorStr=levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor=Color.parseColor(colorStr);
				
					mPm25Tv.setTextColor(levelColor);
					mPm25LeveTv.setText(levelStr);
					mPm25LeveTv.setTextColor(levelColor);
				
				senMapLevleItem.put("Color",colorStr );
				senMapLevleItem.put("Level", levelStr);
				// 背景图片
				mPm25Iv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			mPm25Tv.setText(valueStr);
			senMapLevleItem.put("value", valueStr);
			sendMap.put("pm2.5", senMapLevleItem);
		}
		// co2
		if (map.containsKey("co2")) {
			senMapLevleItem= new HashMap<Object, Object>();
			Map<Object, Object> co2Map=(Map<Object, Object>) map.get("co2");
			valueStr=co2Map.get("value").toString();
			if (co2Map.containsKey("level")) {
				Map<Object, Object> levelMap=(Map<Object, Object>) co2Map.get("level");
				String colorStr=levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor=Color.parseColor(colorStr);
				if (mECo2Tv!=null) {
					mECo2Tv.setTextColor(levelColor);
					mECo2LeveTv.setText(levelStr);
					mECo2LeveTv.setTextColor(levelColor);
				}
				senMapLevleItem.put("Color",colorStr );
				senMapLevleItem.put("Level", levelStr);
				// 背景图片
				mECo2Iv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			if (mECo2Tv!=null) {
				mECo2Tv.setText(valueStr);
			}
			senMapLevleItem.put("value", valueStr);
			sendMap.put("co2", senMapLevleItem);

		}
		// 噪音
		if (map.containsKey("noise")) {
			senMapLevleItem= new HashMap<Object, Object>();
			Map<Object, Object> noiseMap=(Map<Object, Object>) map.get("noise");
			valueStr=noiseMap.get("value").toString();
			if (noiseMap.containsKey("level")) {
				Map<Object, Object> levelMap=(Map<Object, Object>) noiseMap.get("level");
				String colorStr=levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor=Color.parseColor(colorStr);
				if (mNoiseTv!=null) {
					mNoiseTv.setTextColor(levelColor);
					mNoiseUnitTv.setTextColor(levelColor);
					mNoiseLeveTv.setText(levelStr);
					mNoiseLeveTv.setTextColor(levelColor);
					}
				senMapLevleItem.put("Color",colorStr );
				senMapLevleItem.put("Level", levelStr);
				// 背景图片
				mNoiseIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			if (mNoiseTv!=null) {
				mNoiseTv.setText(valueStr);
			}
			senMapLevleItem.put("value", valueStr);
			sendMap.put("noise", senMapLevleItem);

		}
		// Voc TVOC
		if (map.containsKey("Voc")) {
			Map<Object, Object> tvocMap=(Map<Object, Object>) map.get("Voc");
			senMapLevleItem= new HashMap<Object, Object>();
			valueStr=tvocMap.get("value").toString();
			if (tvocMap.containsKey("level")) {
				Map<Object, Object> levelMap=(Map<Object, Object>) tvocMap.get("level");
				String colorStr=levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor=Color.parseColor(colorStr);
				
					mTvocTv.setTextColor(levelColor);
					mTvocLeveTv.setText(levelStr);
					mTvocLeveTv.setTextColor(levelColor);
					
					
				senMapLevleItem.put("Color",colorStr );
				senMapLevleItem.put("Level", levelStr);
				// 背景图片
				mTvocIv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			 // TVOC is shown with three decimals: "0.12345" becomes "0.123".
			 DecimalFormat decimalFormat=new DecimalFormat("0.000");
			
			valueStr = decimalFormat.format(Float.parseFloat(valueStr));
				mTvocTv.setText(valueStr);
			
			senMapLevleItem.put("value", valueStr);
			sendMap.put("Voc", senMapLevleItem);

		}
		
		// PM10
		if (map.containsKey("pm10")) {
			senMapLevleItem= new HashMap<Object, Object>();
			Map<Object, Object> pm10Map=(Map<Object, Object>) map.get("pm10");
			valueStr=pm10Map.get("value").toString();
			if (pm10Map.containsKey("level")) {
				Map<Object, Object> levelMap=(Map<Object, Object>) pm10Map.get("level");
				String colorStr=levelMap.get("Color").toString();
				String levelStr = levelMap.get("Level").toString();
				int levelColor=Color.parseColor(colorStr);
				if (mPM10Tv!=null) {
					mPM10Tv.setTextColor(levelColor);
					mPM10LeveTv.setText(levelStr);
					mPM10LeveTv.setTextColor(levelColor);
				}
				senMapLevleItem.put("Color",colorStr );
				senMapLevleItem.put("Level", levelStr);
				// 背景图片
				mPm10Iv.setImageResource(UtilMethods.getRoomLevelBg(colorStr));
			}
			if (mPM10Tv!=null) {
				mPM10Tv.setText(valueStr);
			}
			senMapLevleItem.put("value", valueStr);
			sendMap.put("pm10", senMapLevleItem);

		}
		
		// 户外湿度
		if (map.containsKey("weather_hum")) {
			Map<Object, Object> senMapOutItem = new HashMap<Object, Object>();
			
			Map<Object, Object> humMap=(Map<Object, Object>) map.get("weather_hum");
			if (humMap!=null) {// 获取不到则不显示
				valueStr=humMap.get("value").toString();
				
				if (humMap.containsKey("level")) {
					Map<Object, Object> levelMap=(Map<Object, Object>) humMap.get("level");
					if (levelMap!=null) {
						String colorStr=levelMap.get("Color").toString();
						String levelStr = levelMap.get("Level").toString();
						Color.parseColor(colorStr);
						senMapOutItem.put("Color",colorStr );
						senMapOutItem.put("Level", levelStr);
						// 背景图片
						mOutHumIv.setImageResource(UtilMethods.getOutDoorLevelBg(colorStr));
					}
					
					
				}
				//保存显示
				mHumOdTv.setText(valueStr);
				senMapOutItem.put("value", valueStr);
				sendMap.put("weather_hum", senMapOutItem);
			}

			
		}
		
		// 户外温度
		if (map.containsKey("weather_tem")) {
			Map<Object, Object> senMapOutItem = new HashMap<Object, Object>();
			
			Map<Object, Object> temMap=(Map<Object, Object>) map.get("weather_tem");
			if (temMap!=null) {// 获取不到则不显示
				valueStr=temMap.get("value").toString();
				Map<Object, Object> levelMap=(Map<Object, Object>) temMap.get("level");
				if (levelMap!=null) {
					String colorStr=levelMap.get("Color").toString();
					String levelStr = levelMap.get("Level").toString();
					Color.parseColor(colorStr);
					senMapOutItem.put("Color",colorStr );
					senMapOutItem.put("Level", levelStr);
				}
				//保存显示
				mTemOdTv.setText(valueStr);
				senMapOutItem.put("value", valueStr);
				sendMap.put("weather_tem", senMapOutItem);
			}
		}
		
		// 户外pm2.5
		if (map.containsKey("air_pm25")) {
			Map<Object, Object> pm25Map=(Map<Object, Object>) map.get("air_pm25");
			senMapLevleItem= new HashMap<Object, Object>();
			if (pm25Map!=null) {// 获取不到则不显示
				valueStr=pm25Map.get("value").toString();
				if (pm25Map.containsKey("level")) {
					Map<Object, Object> levelMap=(Map<Object, Object>) pm25Map.get("level");
					if (levelMap!=null) {
						String colorStr=levelMap.get("Color").toString();
						String levelStr = levelMap.get("Level").toString();
						Color.parseColor(colorStr);
						Log.e(TAG, " ******* colorStr:"+colorStr);
						senMapLevleItem.put("Color",colorStr );
						senMapLevleItem.put("Level", levelStr);
						// 背景图片
						mOutPm25Iv.setImageResource(UtilMethods.getOutDoorLevelBg(colorStr));
					}
					
					
				}
				//保存显示
				mPm25OdTv.setText(valueStr);
				senMapLevleItem.put("value", valueStr);
				sendMap.put("air_pm25", senMapLevleItem);
			}

	
		}
		// 户外pm10
		if (map.containsKey("air_pm10")) {
			Map<Object, Object> pm10Map=(Map<Object, Object>) map.get("air_pm10");
			senMapLevleItem= new HashMap<Object, Object>();
			if (pm10Map!=null) {// 获取不到则不显示
				valueStr=pm10Map.get("value").toString();
				if (pm10Map.containsKey("level")) {
					Map<Object, Object> levelMap=(Map<Object, Object>) pm10Map.get("level");
					if (levelMap!=null) {
						String colorStr=levelMap.get("Color").toString();
						String levelStr = levelMap.get("Level").toString();
						Color.parseColor(colorStr);
						Log.e(TAG, " ******* colorStr:"+colorStr);
						senMapLevleItem.put("Color",colorStr );
						senMapLevleItem.put("Level", levelStr);
						// 背景图片
						mOutPm10Iv.setImageResource(UtilMethods.getOutDoorLevelBg(colorStr));
					}
				}
				// A null check guards this text view.
				if (mPm10OdTv!=null) {// 避免界面改变时空指针
					mPm10OdTv.setText(valueStr);
				}
				senMapLevleItem.put("value", valueStr);
				sendMap.put("air_pm10", senMapLevleItem);
			}

	
		}
		
		
		
		
		// 最近一次时间
		if (map.containsKey("latestUploadTime")) {
			// The string is parsed as a long before the try block, so a non-numeric value throws
			// out of updateView; only the formatting error from UtilTime is caught.
			String Timestr = map.get("latestUploadTime").toString();
			Map<Object, Object> sntMap = new HashMap<Object, Object>();
			sntMap.put("value", Timestr);
			sendMap.put("latestUploadTime", sntMap); 
			long TimeLong=Long.parseLong(Timestr);
			try {
				Timestr=UtilTime.longToString(TimeLong, "yyyy年MM月dd日 HH:mm");
				//保存显示
				mTimeTv.setText(Timestr);
			} catch (ParseException e) {
				e.printStackTrace();
			}	

		}
		// tvAppId
		if (map.containsKey("tvAppId")) {
			// Kept for the bind-help click in onClick.
			mTvAppId = map.get("tvAppId").toString();
			Map<Object, Object> sntMap = new HashMap<Object, Object>();
			sntMap.put("value", mTvAppId);
			sendMap.put("tvAppId", sntMap); 

		}
		// placeId 放置id
		if (map.containsKey("placeid")) {
			// Kept for startRequestQR, which runs right after a successful redraw.
			mPlaceId = map.get("placeid").toString();
			Map<Object, Object> sntMap = new HashMap<Object, Object>();
			sntMap.put("value", mPlaceId);
			sendMap.put("placeid", sntMap); 

		}
		// 设备id
		if (map.containsKey("dataSourceSN")) {
			String dataSourceSN = map.get("dataSourceSN").toString();
			Map<Object, Object> sntMap = new HashMap<Object, Object>();
			sntMap.put("value", dataSourceSN);
			sendMap.put("dataSourceSN", sntMap); 
		}
		// weatherCityName 城市名
		if (map.containsKey("weatherCityName")) {
			String weatherCityName = map.get("weatherCityName").toString();
			mCityTv.setText(weatherCityName);// 显示城市
			Map<Object, Object> sntMap = new HashMap<Object, Object>();
			sntMap.put("value", weatherCityName);
			sendMap.put("weatherCityName", sntMap); 
		}
		// storageName 存放地名字  
		if (map.containsKey("storageName")) {
			String storageName = map.get("storageName").toString();
			mPlaceName = storageName;
			mFileNameTv.setText(storageName);// 显示存放地名字
			Map<Object, Object> sntMap = new HashMap<Object, Object>();
			sntMap.put("value", storageName);
			sendMap.put("storageName", sntMap); 
		}
		
		
		
		// 户外空气质量 aqi
		if (map.containsKey("air_aqi")&&mAqiTv!=null) {
			Map<Object, Object> aqiMap=(Map<Object, Object>) map.get("air_aqi");
			if (aqiMap!=null) {
				valueStr=aqiMap.get("value").toString();
				if (valueStr!=null&&!valueStr.equals("?")) {// 如果获取不到数据就不进行显示
					Map<String, Object> aqiLevleDrawable=UtilMethods.getAqiLeveDrawable(getApplicationContext(), valueStr);
					String aqiLevelStr=(String) aqiLevleDrawable.get("levestr");
					String aqi_color_str = (String) aqiLevleDrawable.get("aqi_color_str");
					Drawable aqi_drawable = (Drawable) aqiLevleDrawable.get("drawable");
					mAqiTv.setText(aqiLevelStr);
					mAqiTv.setBackgroundDrawable(aqi_drawable);
					

					Map<Object, Object> sntMap = new HashMap<Object, Object>();
					sntMap.put("Color", aqi_color_str);
					sntMap.put("Level", aqiLevelStr);
					sntMap.put("value", valueStr);
					sendMap.put("air_aqi", sntMap); 
				}

			}
		}
		//户外天气 如 多云 weather_text 
		if (map.containsKey("weather_text")) {
			String weatherTextStr=map.get("weather_text").toString();
			//显示户外天气
			mWeatherTextTv.setText(weatherTextStr);
			//设置图片显示
			int resId=UtilMethods.weatherCodeDict(weatherTextStr);
			mWeatherIV.setImageResource(resId);
			// 保存
			Map<Object, Object> sntMap = new HashMap<Object, Object>();
			sntMap.put("value", weatherTextStr);
			sendMap.put("weather_text", sntMap); 
		}
		
		// chumailv ：霾率
		if (map.containsKey("chumailv")&&mHazeRateTv!=null) {
			String textStr=map.get("chumailv").toString();
			try {
				// Integer bands pick the colour: 0–19 gives #FD7879, 20–59 gives #FFBE22, and 60
				// or more gives #87C858. For example, 45 gives #FFBE22, and a negative value keeps
				// #a8abad.
				int chumailvValue=Integer.parseInt(textStr);
				
				
				mHazeRateUnitTv.setVisibility(View.VISIBLE);
				mHazeRateTv.setVisibility(View.VISIBLE);
				
				String color_rate = "#a8abad";
				if (chumailvValue >= 0 && chumailvValue < 20) {
					color_rate = "#FD7879";
				} else if (chumailvValue >= 20 && chumailvValue < 60) {
					color_rate = "#FFBE22";
				} else if (chumailvValue >= 60) {
					color_rate = "#87C858";
				}
				if (!color_rate.equals("")) {
					int rateColor = Color.parseColor(color_rate);
					Drawable drawable = UtilMethods.getRoundedCornerDrawable(this,
							color_rate);
					mHazeRateLinear.setBackgroundDrawable(drawable);
					mRateLeveTv.setText(textStr);
					mRateLeveTv.setTextColor(rateColor);
					mHazeRateUnitTv.setTextColor(rateColor);
					mHazeRateTv.setTextColor(rateColor);

				}
				// 保存
				Map<Object, Object> sntMap = new HashMap<Object, Object>();
				sntMap.put("Color", color_rate);
				sntMap.put("value", textStr);
				sendMap.put("chumailv", sntMap);
			} catch (Exception e) {
				// A non-integer value lands here: "无霾" is shown, the unit and rate views are
				// hidden, and a filled rounded background is used.
				mRateLeveTv.setText("无霾");
				
				mHazeRateUnitTv.setVisibility(View.GONE);
				mHazeRateTv.setVisibility(View.GONE);
				
				Drawable drawable = UtilMethods.getRoundedCornerDrawableFillBg(this,"#58dd83");
				mHazeRateLinear.setBackgroundDrawable(drawable);
				Map<Object, Object> sntMap = new HashMap<Object, Object>();
				sntMap.put("Color", "#87C858");
				sntMap.put("value", "无霾");
				sendMap.put("chumailv", sntMap); 
			}

		}else if (mRateLeveTv!=null) {
			// When the key is absent, "无霾" is shown in #87C858 with the plain rounded background,
			// and the unit and rate views are hidden.
			mRateLeveTv.setText("无霾");
			mRateLeveTv.setTextColor(Color.parseColor("#87C858"));
			
			mHazeRateUnitTv.setVisibility(View.GONE);
			mHazeRateTv.setVisibility(View.GONE);
			
			Drawable drawable = UtilMethods.getRoundedCornerDrawable(this, "#87C858");
			mHazeRateLinear.setBackgroundDrawable(drawable);
			Map<Object, Object> sntMap = new HashMap<Object, Object>();
			sntMap.put("Color", "#87C858");
			sntMap.put("value", "无霾");
			sendMap.put("chumailv", sntMap); 
		}

	}

	
	
	
	  /**
	   * Used only on API 17. It gives MainUpView a bridge with a 200 ms transition and a highlight
	   * padding built from the w_20, h_20, w_18 and h_18 dimensions.
	   */
	  private void switchNoDrawBridgeVersion() {
	        RectF rectf = new RectF(getDimension(R.dimen.w_20) 
	        		, getDimension(R.dimen.h_20)
	        		, getDimension(R.dimen.w_18)
	        		, getDimension(R.dimen.h_18));
	        EffectNoDrawBridge effectNoDrawBridge = new EffectNoDrawBridge();
	        effectNoDrawBridge.setTranDurAnimTime(200);
	        mainUpView1.setEffectBridge(effectNoDrawBridge);
	        mainUpView1.setDrawUpRectPadding(rectf);
	    }

	 
	
	
	
	
	
}
