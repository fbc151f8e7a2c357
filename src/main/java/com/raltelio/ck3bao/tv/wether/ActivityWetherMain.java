/*
 * Runs a full-screen TV weather screen that polls for one device's latest weather and air readings
 * and shows them. onResume starts a loop: startRequestData asks RequestDataMethod for data, and
 * the reply comes back through mHandlerGetData to processMsgData. processMsgData fills the views
 * through updateView and then calls sendNextRequst, which posts a delayed message that calls
 * startRequestData again. The static mResume flag keeps that loop alive only while the activity is
 * in the foreground. Four buttons, linked in a focus ring, toggle the desktop weather service,
 * open the style settings, open monitoring stations, or open binding help.
 */
package com.raltelio.ck3bao.tv.wether;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.activity.ActivityEnv;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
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

import java.util.Map;

public class ActivityWetherMain extends ActivityEnv implements View.OnClickListener {

    /**
     * Draws the moving focus frame over whichever child of main_lay11 has focus; the global focus
     * listener in initView keeps it there.
     */
    MainUpView mainUpView1;
    OpenEffectBridge mOpenEffectBridge;
    private MainLayout main_lay11;
    /**
     * The previously focused child, kept so its background can be reset and the frame can animate
     * from it; it becomes null when focus leaves every view.
     */
    View mOldFocus;
    private TextView mTvLocationName, mTvWetherContent, mTvAqi, mTvAqiLeve, mTvPm25;//城市名称，天气情况，AQI指数，严重等级描述，PM2.5值
    private TextView mTvTemp, mTvHum, mTvPm10, mTvSO2, mTVNO2, mTVCO, mTVO3;//温度，湿度，PM10，SO2，NO2，CO，O3
    private TextView mTvUpdateTime;//天气更新时间
    private ImageView mWeatherIV, mTvOpenIv;//显示天气情况的图片,小电视
    private LinearLayout mLLAqi;//AQI指数的背景
    /**
     * In-memory copy of the KEY_WETHER_OPEN preference; initData, onResume and the toggle click
     * keep the two equal.
     */
    private boolean istvShow;//当前桌面天气是否显示
    /**
     * City id, name and AQI stay null until a reply containing them reaches updateView, and are
     * passed as extras to ActivityMonitoringStations.
     */
    private String mCityNameStr;
    private String mCityIdStr;
    private String mCityAqiStr;
    private String mPlaceId;
    private TvHealthSharepreference mSharepreference;// 桌面是否显示图标的配置文件

    /**
     * Converts a dimension resource to its pixel value for the current screen density.
     */
    public float getDimension(int mDimenRes) {
        return getResources().getDimension(mDimenRes);
    }

    /**
     * 切换为不显示图片样式.
     */
    private void switchNoDrawBridgeVersion() {

        // Padding of the focus frame around the focused view; the top and bottom both use h_10,
        // while the left and right use different widths.
        RectF rectf = new RectF(getDimension(R.dimen.w_10), getDimension(R.dimen.h_10), getDimension(R.dimen.w_18), getDimension(R.dimen.h_10));

        EffectNoDrawBridge effectNoDrawBridge = new EffectNoDrawBridge();
        // Focus frame moves animate over 200 ms.
        effectNoDrawBridge.setTranDurAnimTime(200);
        mainUpView1.setEffectBridge(effectNoDrawBridge);
        mainUpView1.setDrawUpRectPadding(rectf);

    }

    /**
     * Static, so the flag is shared by every instance of this activity; sendNextRequst uses it to
     * decide whether to keep polling.
     */
    private static boolean mResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature come before setContentView; Android rejects a
        // feature request made after content has been set.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_wether_main);
        // initView must run before initData, because initData sets the image of mTvOpenIv, which
        // initView looks up.
        initView();
        initData();
        // Stored in a static field, so the reference lives beyond this instance.
        this.mContext = this;

        //启动下载APK的服务.
        stopService(new Intent(this, DownLoadApkService.class));
        // A stopService call for the same service comes just before this, so any running instance
        // is asked to stop before this start request is sent.
        startService(new Intent(this, DownLoadApkService.class));
    }

    private String TAG = "ActivityMain";
    //新的采集请求需要等待的时间间隔（秒）
    private int mRequestDataSpace = 60;

    /**
     * Starts one poll. Without a device id it only schedules a retry after the usual interval; it
     * never gives up.
     */
    private void startRequestData() {
        String _deviceId = UtilMethods.getUUIDFromSdcard();

        //设备id为空的话不再请求数据，继续等待。
        if (_deviceId != null && !_deviceId.equals("")) {
            // A new RequestDataMethod is built for each poll and given mHandlerGetData;
            // processMsgData handles the success and failure codes that come back on it.
            mRequestDataMethod = new RequestDataMethod(mHandlerGetData);
            mRequestDataMethod.getStorageLatestAgent(_deviceId);
        } else {
            sendNextRequst();
        }
    }

    /**
     * 在界面显示之后再继续请求下一个请求.
     * mRequestDataSpace是服务器配置的，所以取完数据再取下一个需要在显示之后,
     */
    private void sendNextRequst() {
        // Dropping any pending delayed poll first keeps at most one scheduled, even if replies and
        // resumes overlap.
        mHandlerGetData.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
        // A reply that arrives after onPause schedules nothing; onResume requests again.
        if (!mResume) return;
        // Takes the persisted interval, falling back to the current in-memory value when none is
        // stored.
        mRequestDataSpace = TvHealthSharepreference.getInstance(getBaseContext()).getInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME, mRequestDataSpace);
        // Converts seconds to milliseconds; for example, an interval of 60 posts the next
        // START_REQUEST_DATA_DELAY 60000 ms later.
        mHandlerGetData.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mRequestDataSpace * 1000);
        Log.e(TAG, "wait " + mRequestDataSpace + " sconds to requst");
    }

    @Override
    protected void onResume() {
        // Set before startRequestData, so a reply to this request is allowed to schedule the next
        // one.
        mResume = true;
        super.onResume();

        // Read again on every resume, so a change saved by another screen shows here when the user
        // returns.
        istvShow = mSharepreference.getBoolean(UtilConstants.KEY_WETHER_OPEN, false);
        if (istvShow) {
            mTvOpenIv.setImageResource(R.drawable.img_main_open);
        } else {
            mTvOpenIv.setImageResource(R.drawable.img_main_close);
        }
        startRequestData();
    }

    @Override
    protected void onPause() {
        // Cleared first, so sendNextRequst refuses to schedule while paused.
        mResume = false;
        super.onPause();
        if (mHandlerGetData != null) {
            // This clears the pending poll. A 105 or 106 delivered after pausing still reaches
            // processMsgData, but sendNextRequst schedules no new 107 until onResume.
            mHandlerGetData.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
        }
    }

    private static Context mContext;
    private static Dialog mDialog;

    /**
     * Dismisses the shared dialog only when one exists and is currently showing.
     */
    private static void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Looks up every view, sets up the focus highlight and the four buttons, and wires
     * touch-to-focus on the layout's children.
     */
    private void initView() {
        mainUpView1 = (MainUpView) findViewById(R.id.mainUpView1);
        // Captures the library's default bridge; on API 17 switchNoDrawBridgeVersion then installs
        // a different bridge, and this field still points at the old one.
        mOpenEffectBridge = ((OpenEffectBridge) mainUpView1.getEffectBridge());
        // Only on API 17 (JELLY_BEAN_MR1) does the frame switch to the no-draw bridge.
        if (Utils.getSDKVersion() == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            switchNoDrawBridgeVersion();
        }
        main_lay11 = (MainLayout) findViewById(R.id.main_lay);
        // Moves the highlight on every focus change inside the window. The new view is raised,
        // tinted and framed at 1.15x scale before the old view's tint is reset.
        main_lay11.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {

                if (newFocus != null) {
                    newFocus.bringToFront();
                    float scaleValue = 1.15f;
                    // focedView 处理放大
                    mainUpView1.setUpRectResource(R.drawable.test_rectangle);// 设置移动UpView
                    newFocus.setBackgroundColor(getResources().getColor(R.color.main_bottom_item_select_bg));
                    mainUpView1.setFocusView(newFocus, mOldFocus, scaleValue);
                }
                if (mOldFocus != null) {
                    // Runs even when newFocus is null, so focus leaving the layout still clears
                    // the last highlight.
                    mOldFocus.setBackgroundColor(getResources().getColor(R.color.main_bottom_item_bg));
                }
                mOldFocus = newFocus;
            }
        });
        // The four buttons form a wrap-around ring. Moving right goes open/close, set style,
        // monitoring stations, bind help, and back to open/close; moving left runs in reverse.
        findViewById(R.id.main_reflect_tv_open_close).setNextFocusRightId(R.id.main_reflect_set_style);
        findViewById(R.id.main_reflect_tv_open_close).setNextFocusLeftId(R.id.main_reflect_bind_help);

        findViewById(R.id.main_reflect_bind_help).setNextFocusLeftId(R.id.main_reflect_monitoringstations);
        findViewById(R.id.main_reflect_bind_help).setNextFocusRightId(R.id.main_reflect_tv_open_close);

        findViewById(R.id.main_reflect_set_style).setNextFocusLeftId(R.id.main_reflect_tv_open_close);
        findViewById(R.id.main_reflect_set_style).setNextFocusRightId(R.id.main_reflect_monitoringstations);

        findViewById(R.id.main_reflect_monitoringstations).setNextFocusLeftId(R.id.main_reflect_set_style);
        findViewById(R.id.main_reflect_monitoringstations).setNextFocusRightId(R.id.main_reflect_bind_help);

        //子控件设置点击事件
        findViewById(R.id.main_reflect_monitoringstations).setOnClickListener(this);
        findViewById(R.id.main_reflect_set_style).setOnClickListener(this);
        findViewById(R.id.main_reflect_tv_open_close).setOnClickListener(this);
        findViewById(R.id.main_reflect_bind_help).setOnClickListener(this);


        // Lets touch input move focus as well, so the frame follows a tap as it follows the
        // remote.
        for (int i = 0; i < main_lay11.getChildCount(); i++) {
            main_lay11.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.requestFocus();
                    }
                    // Returning false leaves the event unconsumed, so the click still reaches
                    // onClick.
                    return false;
                }
            });
        }
        mTvOpenIv = (ImageView) findViewById(R.id.main_iv_tv_open_close);
        mWeatherIV = (ImageView) findViewById(R.id.iv_wether_img);
        mTvLocationName = (TextView) findViewById(R.id.tv_location_name);
        mTvWetherContent = (TextView) findViewById(R.id.tv_wether_text);
        mTvAqi = (TextView) findViewById(R.id.tv_wether_aqi);
        mTvAqiLeve = (TextView) findViewById(R.id.tv_wether_aqi_leve);
        mTvPm25 = (TextView) findViewById(R.id.tv_wether_pm25);
        mTvTemp = (TextView) findViewById(R.id.tv_wether_tem);
        mTvHum = (TextView) findViewById(R.id.tv_wether_hum);
        mTvPm10 = (TextView) findViewById(R.id.tv_wether_pm10);
        mTvSO2 = (TextView) findViewById(R.id.tv_wether_so2);
        mTVNO2 = (TextView) findViewById(R.id.tv_wether_no2);
        mTVCO = (TextView) findViewById(R.id.tv_wether_co);
        mTVO3 = (TextView) findViewById(R.id.tv_wether_o3);
        mLLAqi = (LinearLayout) findViewById(R.id.ll_wether_aqi);
        mTvUpdateTime = (TextView) findViewById(R.id.tv_wether_update_time);
    }

    private void initData() {
        mSharepreference = TvHealthSharepreference.getInstance(this);
        istvShow = mSharepreference.getBoolean(UtilConstants.KEY_WETHER_OPEN, false);
        // Started regardless of istvShow; the saved flag only picks the toggle image here.
        UtilMethods.startWetherService(this);
        if (istvShow) {
            mTvOpenIv.setImageResource(R.drawable.img_main_open);
        } else {
            mTvOpenIv.setImageResource(R.drawable.img_main_close);
        }
    }

    @Override
    public void onClick(View v) {
        //点击选项进行相应的跳转
        int _viewId = v.getId();
        switch (_viewId) {
            case R.id.main_reflect_bind_help:
                // mTvAppId comes from the latest reply's tvAppId, when one has arrived.
                startBindHelp(mTvAppId, UtilConstants.WETHER_TYPE);
                break;
            // Toggles the desktop weather display. The flag, the preference, the icon and the
            // running service are all changed together, so onResume and initData read back the
            // same state.
            case R.id.main_reflect_tv_open_close:
                //点击关闭桌面上的天气数据
                if (istvShow) {
                    istvShow = false;
                    mSharepreference.saveBoolean(UtilConstants.KEY_WETHER_OPEN, false);
                    mTvOpenIv.setImageResource(R.drawable.img_main_close);
                    UtilMethods.stopWetherService(getApplicationContext());
                } else {
                    //点击显示桌面上的天气数据
                    UtilMethods.startWetherService(getApplicationContext());
                    istvShow = true;
                    mSharepreference.saveBoolean(UtilConstants.KEY_WETHER_OPEN, true);
                    mTvOpenIv.setImageResource(R.drawable.img_main_open);
                }
                break;
            case R.id.main_reflect_set_style:
                //打开天气设置的界面，切换风格
                Intent _intent = new Intent(getApplicationContext(), ActivitySetWetherDisplayStyle.class);
                startActivity(_intent);
                break;
            case R.id.main_reflect_monitoringstations:
                //打开监测站的界面
                Intent _intent2 = new Intent(getApplicationContext(), ActivityMonitoringStations.class);
                // These extras may be null if no reply has supplied them yet.
                _intent2.putExtra("cityId", mCityIdStr);
                _intent2.putExtra("cityName", mCityNameStr);
                _intent2.putExtra("cityAqi", mCityAqiStr);
                startActivity(_intent2);
                break;

            default:
                break;
        }
    }

    private RequestDataMethod mRequestDataMethod;
    @SuppressLint("HandlerLeak")
    private Handler mHandlerGetData = new Handler() {
        // Overriding dispatchMessage sends every message, including ones posted as Runnables,
        // straight to processMsgData and bypasses handleMessage.
        public void dispatchMessage(android.os.Message msg) {
            processMsgData(msg);
        }

    };

    /**
     * 处理采集返回的数据.
     */
    private void processMsgData(android.os.Message msg) {
        switch (msg.what) {
            // A success message with a null obj updates nothing but still schedules the next poll.
            case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS: {
                if (msg.obj != null) {
                    Map<Object, Object> _map = (Map<Object, Object>) msg.obj;
                    updateView(_map);
                }
                //不管成不成功都需要请求下一个
                sendNextRequst();
                break;
            }
            // Falls back to the last saved reply. Exceptions thrown while showing that saved copy
            // are caught here; on the success path they are not.
            case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED: {
                //服务器没有返回数据时从本地读取历史数据
                Object pLocalData = FileOperate.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);

                if (pLocalData != null) {
                    try {
                        Map<Object, Object> _map = (Map<Object, Object>) pLocalData;
                        updateView(_map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //不管成不成功都需要请求下一个
                    sendNextRequst();
                } else {
                    // With no saved data, the loop stops here: nothing is scheduled until the next
                    // onResume calls startRequestData.
                    startBindHelp(null, null);
                }
                break;
            }
            // The delayed message posted by sendNextRequst arrives here and starts the next poll.
            case UtilConstants.START_REQUEST_DATA_DELAY:
                startRequestData();
                break;
            default:
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void updateView(final Map<Object, Object> pMap) {
        // When processDataJumpTo says to go elsewhere, startWhichActivity runs and none of the
        // fields or views below change.
        boolean _jump = processDataJumpTo(pMap, false);
        if (_jump) {
            startWhichActivity();
            return;
        }

        if (pMap.containsKey("tvAppId")) {
            mTvAppId = pMap.get("tvAppId").toString();
        }

        // Keys missing from the map leave the earlier value and view text in place, so a partial
        // reply updates only what it carries.
        if (pMap.containsKey("cityId")) {
            mCityIdStr = pMap.get("cityId").toString();
        }

        //waitSecondsForNext
        if (pMap.containsKey("waitSecondsForNext")) {
            String valueStr = pMap.get("waitSecondsForNext").toString();
            try {
                // For example, "30" makes the next wait 30 s (30000 ms) and is saved; a
                // non-numeric value is caught, and the previous interval is kept.
                mRequestDataSpace = Integer.parseInt(valueStr);
                TvHealthSharepreference.getInstance(getBaseContext()).saveInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME, mRequestDataSpace);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pMap.containsKey("weather_humidity")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("weather_humidity");
            if (_valueMap != null) {
                // The inner map must hold a "value" entry; toString on a missing entry throws
                // NullPointerException.
                String valueStr = _valueMap.get("value").toString();
                Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
                if (_levelMap != null) {
                    String _color = _levelMap.get("Color").toString();
                    String _level = _levelMap.get("Level").toString();

                }
                mTvHum.setText(valueStr);
            }
        }

        if (pMap.containsKey("weather_temp")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("weather_temp");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
                if (_levelMap != null) {
                    String _color = _levelMap.get("Color").toString();
                    String _level = _levelMap.get("Level").toString();

                }
                mTvTemp.setText(valueStr);
            }
        }
        if (pMap.containsKey("air_pm25")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("air_pm25");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
                if (_levelMap != null) {
                    String _color = _levelMap.get("Color").toString();
                    String _leveStr = _levelMap.get("Level").toString();

                }
                mTvPm25.setText(valueStr);
            }
        }

        if (pMap.containsKey("air_pm10")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("air_pm10");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
                if (_levelMap != null) {
                    String _color = _levelMap.get("Color").toString();
                    String _leveStr = _levelMap.get("Level").toString();

                }
                mTvPm10.setText(valueStr);
            }
        }

        // The gas readings (NO2, SO2, CO, O3) are read only for their value, with no level map.
        if (pMap.containsKey("air_no2")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("air_no2");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                mTVNO2.setText(valueStr);
            }
        }
        if (pMap.containsKey("air_so2")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("air_so2");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                mTvSO2.setText(valueStr);
            }
        }
        if (pMap.containsKey("air_co")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("air_co");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                mTVCO.setText(valueStr);
            }
        }
        if (pMap.containsKey("air_o3")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("air_o3");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                mTVO3.setText(valueStr);
            }
        }

        if (pMap.containsKey("latestUploadTime")) {
            String valueStr = pMap.get("latestUploadTime").toString();
            // Must be epoch milliseconds as decimal text. parseLong sits outside the try, and only
            // ParseException from the formatting is caught.
            long uploadTime = Long.parseLong(valueStr);
            try {
                valueStr = UtilTime.longToString(uploadTime, "yyyy-MM-dd HH:mm");
                mTvUpdateTime.setText(valueStr);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        //"weatherCityName"
        if (pMap.containsKey("weatherCityName")) {
            String valueStr = pMap.get("weatherCityName").toString();
            mCityNameStr = valueStr;
            mTvLocationName.setText(valueStr);
        }

        //air_aqi
        if (pMap.containsKey("air_aqi")) {
            Map<Object, Object> _valueMap = (Map<Object, Object>) pMap.get("air_aqi");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                // Stored even when the value is "?", so the monitoring stations screen receives
                // "?" in that case.
                mCityAqiStr = valueStr;
                // "?" leaves the AQI number, level text and background as they were.
                if (valueStr != null && !valueStr.equals("?")) {
                    // The helper returns a map with the level text under "levestr", a color string
                    // under "aqi_color_str" and the background under "drawable".
                    Map<String, Object> _aqiMap = UtilMethods.getAqiLeveDrawable(getApplicationContext(), valueStr);
                    String _aqiLeveStr = (String) _aqiMap.get("levestr");
                    String aqiColorStr = (String) _aqiMap.get("aqi_color_str");
                    Drawable _aqiDrawable = (Drawable) _aqiMap.get("drawable");
                    mTvAqiLeve.setText(_aqiLeveStr);
                    mTvAqi.setText(valueStr);
                    mLLAqi.setBackgroundDrawable(_aqiDrawable);
                }
            }
        }


        if (pMap.containsKey("weather_text")) {
            String valueStr = pMap.get("weather_text").toString();
            mTvWetherContent.setText(valueStr);
            // Maps the weather text to a drawable resource id for the weather icon.
            int resId = UtilMethods.weatherCodeDict(valueStr);
            mWeatherIV.setImageResource(resId);
        }
    }

}
