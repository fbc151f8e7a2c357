/*
 * Runs as a started Android service that lays a full-screen, non-focusable overlay window over
 * other apps and fills it with weather and air-quality readings for the device. Each start
 * rebuilds the overlay from stored preferences. A poll loop on mHandler then asks
 * RequestDataMethod for data, passes each reply to updateView, and queues the next poll after an
 * interval that replies can change. When a request fails, the last object saved to a local file is
 * shown instead, and with none the service stops. A second handler switches the data panel between
 * shown and hidden periods when a display interval is set, and onDestroy cancels both handlers'
 * pending messages before detaching the view.
 */
package com.raltelio.ck3bao.tv.wether.service;

import android.annotation.SuppressLint;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams") public class WetherFloatViewService extends Service {

    /**
     * Built in initView and reused by updateView when it refreshes the attached overlay.
     */
    private WindowManager.LayoutParams wmParams = null;
    /**
     * Non-null only while mView is attached, so both initView and onDestroy test it before calling
     * removeView.
     */
    private WindowManager wm = null;
    private View mView;
    /**
     * Read from preferences on each start; it decides whether the data panel starts visible and
     * whether the show/hide cycle starts at all.
     */
    private boolean isOpenFloat = false;
    private boolean mDestroyed = false;
    private int mDisplayMode = 0;//的显示模式
    private int mDisplaySpace = 0;//的显示间隔，0 表示不消失
    private TvHealthSharepreference mShare;

    private ImageView mWeatherIV;
    private TextView mTvLocationName, mTvWetherContent, mTvAqi, mTvAqiLeve, mTvPm25, mTvTemp, mTvHum,
        mTvPm10, mTvSO2, mTVNO2, mTVCO, mTVO3;
    private LinearLayout mLLAQI, mLLData;
    private String TAG = "WetherFloatViewService";
    private RequestDataMethod mRequestDataMethod;

    private int mVisableTime = 15000, mGoneTime = 3600000; // 15s离开，每小时恢复显示
    /**
     * Drives the show/hide cycle of mLLData. Like mHandler, it uses the looper of the thread that
     * creates the service, which for an Android service is the main thread, so its callbacks may
     * touch views directly.
     */
    private Handler mHandlerTimer =new Handler(){
        @Override public void dispatchMessage(Message msg) {
            processTimerMsg(msg);
        }
    };
    /**
     * Message 1 shows the panel and queues 2, and message 2 hides it and queues 1, so once started
     * the two alternate until removed. With 15000 and 3600000, a panel shown at 0 s hides at 15 s,
     * returns at 3615 s and hides again at 3630 s. A null mLLData ends the cycle, because nothing
     * is re-queued.
     */
    private void processTimerMsg(Message msg) {
        switch (msg.what) {
        case 1:
            if (mLLData != null) {
                mLLData.setVisibility(View.VISIBLE);
                mHandlerTimer.sendEmptyMessageDelayed(2, mVisableTime);
            }
            break;
        case 2:
            if (mLLData != null) {
                mLLData.setVisibility(View.GONE);
                mHandlerTimer.sendEmptyMessageDelayed(1, mGoneTime);
            }
            break;
        default:
            break;
        }
    }
    /**
     * Receives request replies and the delayed poll trigger, all handled in processMsg.
     */
    private Handler mHandler =new Handler(){
        @Override public void dispatchMessage(Message msg) {
            processMsg(msg);
        }
    };

    @Override public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    /**
     * Every start command rebuilds the overlay, so starting a running service re-reads preferences
     * and restarts polling from scratch.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        initView();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initView() {
        // Detaches the previous overlay first so repeated starts do not stack windows. When the
        // last addView failed, wm is null and the unattached view is not removed.
        if (mView != null && wm != null) {
            wm.removeView(mView);
        }
        // Cancels the previous start's cycle and queued poll, so after this call at most one of
        // each is pending.
        mHandlerTimer.removeMessages(1);
        mHandlerTimer.removeMessages(2);
        mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
    	mHandlerTimer.removeMessages(UtilConstants.SHOW_WARING_TIME);
        // Preferences are read only here, so changed settings take effect on the next start
        // command.
        mShare = TvHealthSharepreference.getInstance(this);
        isOpenFloat = mShare.getBoolean(UtilConstants.KEY_WETHER_OPEN, false);
        mDisplayMode = mShare.getInt(UtilConstants.KEY_WEHTER_DISPLAY_STYLE, 0);
        mDisplaySpace = mShare.getInt(UtilConstants.KEY_WETHER_SPACE_MODE, 0);
        mView = LayoutInflater.from(this).inflate(R.layout.layout_wether_float_view, null);
        // Mode 0 shows only the left part, 1 shows both parts and 2 hides both; any other value
        // keeps the layout's own visibility.
        switch (mDisplayMode) {
        case 0:
            mView.findViewById(R.id.view_center_top_bottom).setVisibility(View.GONE);
        	mView.findViewById(R.id.view_center_top_left).setVisibility(View.VISIBLE);
            break;
        case 1:
        	mView.findViewById(R.id.view_center_top_bottom).setVisibility(View.VISIBLE);
        	mView.findViewById(R.id.view_center_top_left).setVisibility(View.VISIBLE);
            break;
        case 2:
        	mView.findViewById(R.id.view_center_top_bottom).setVisibility(View.GONE);
        	mView.findViewById(R.id.view_center_top_left).setVisibility(View.GONE);
            break;
        default:
            break;
        }

        if (mView != null) {
            try {
                // The whole overlay is added hidden, and processMsg shows it only once a reply or
                // saved data is applied.
                mView.setVisibility(View.GONE);
                wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wmParams = new WindowManager.LayoutParams();
                /**
                 * 注意使用的是WindowManager.LayoutParams 不要随系统写成了 android 中的LayoutParams.
                 * */
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST; // 悬浮窗
                wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                wmParams.format = PixelFormat.RGBA_8888;
                // If addView throws, the catch keeps the service running with a detached view, and
                // the lookups below still give updateView its targets.
                wm.addView(mView, wmParams);
                mView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
                wm = null;// not attached, so never removed later
            }
            mWeatherIV = (ImageView) mView.findViewById(R.id.iv_wether_img);
            mTvLocationName = (TextView) mView.findViewById(R.id.tv_location_name);
            mTvWetherContent = (TextView) mView.findViewById(R.id.tv_wether_text);
            mTvAqi = (TextView) mView.findViewById(R.id.tv_wether_aqi);
            mTvAqiLeve = (TextView) mView.findViewById(R.id.tv_wether_aqi_leve);
            mTvPm25 = (TextView) mView.findViewById(R.id.tv_wether_pm25);
            mTvTemp = (TextView) mView.findViewById(R.id.tv_tem_od);
            mTvHum = (TextView) mView.findViewById(R.id.tv_hum_od);
            mTvPm10 = (TextView) mView.findViewById(R.id.tv_wether_pm10);
            mTvSO2 = (TextView) mView.findViewById(R.id.tv_wether_so2);
            mTVNO2 = (TextView) mView.findViewById(R.id.tv_wether_no2);
            mTVCO = (TextView) mView.findViewById(R.id.tv_wether_co);
            mTVO3 = (TextView) mView.findViewById(R.id.tv_wether_o3);
            mLLAQI = (LinearLayout) mView.findViewById(R.id.ll_wether_aqi);
            mLLData = (LinearLayout) mView.findViewById(R.id.ll_wether_data);
            // Polling starts whatever isOpenFloat says; the flag only controls mLLData and the
            // timer.
            startRequestData();
            if (isOpenFloat) {
                mLLData.setVisibility(View.VISIBLE);
                start_space_time();
            } else {
                mLLData.setVisibility(View.GONE);
            }
            // A tap anywhere on the full-screen overlay stops the service, which leads to
            // onDestroy detaching the view.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    stopSelf();
                }
            });
        }
    }

    /**
     * Requests data only with a non-empty device id read from the sdcard. Otherwise it just queues
     * another try, so a missing id is retried every mRequestDataSpace seconds rather than ending
     * the service.
     */
    private void startRequestData() {
        String _deviceId = UtilMethods.getUUIDFromSdcard();
        if (_deviceId == null || _deviceId.equals("")) {
            sendNextRequst();
        } else {
            // A new RequestDataMethod is built for each poll and given mHandler, and processMsg
            // handles its success and failure codes.
            mRequestDataMethod = new RequestDataMethod(mHandler);
            mRequestDataMethod.getStorageLatestAgent(_deviceId);
        }
    }

    /**
     * Copies each known key of the reply into its view. Absent keys leave the previous text in
     * place, so a partial reply updates only some fields. Each nested entry must hold a non-null
     * value, because toString is called on it directly.
     */
    private void updateView(Map<Object, Object> dataMap) {
        Map<Object, Map<Object, Object>> sendMap = new HashMap<Object, Map<Object, Object>>();
        Map<Object, Object> sentMapItem = new HashMap<Object, Object>();
        Map<?, ?> map = (Map<?, ?>) dataMap.get("tem");
        if (dataMap.containsKey("tvAppId")) {
            ActivityEnv.mServiceTVappId = dataMap.get("tvAppId").toString();
        }

        // For "120", the interval becomes 120 and is saved, so the next sendNextRequst waits
        // 120000 ms. A non-numeric value throws inside the try and the previous interval stays.
        if (dataMap.containsKey("waitSecondsForNext")) {
            String valueStr = dataMap.get("waitSecondsForNext").toString();
            try {
                mRequestDataSpace = Integer.parseInt(valueStr);
                TvHealthSharepreference.getInstance(getBaseContext()).saveInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME,
                    mRequestDataSpace);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both reply types delete the QR code file and ask the service to stop. stopSelf does not
        // return from this method, so the fields below are still applied.
        if (dataMap.containsKey("type")) {
            String _type = dataMap.get("type").toString();
            if (_type.equals(UtilConstants.SINGLE_SOURCE)) {
                FileOperate.delete(new File(UtilConstants.mQrCodeFileName));
                UtilMethods.startService(this);
                this.stopSelf();
            } else if (_type.equals(UtilConstants.MULTI_TYPE)) {
                FileOperate.delete(new File(UtilConstants.mQrCodeFileName));
                this.stopSelf();
            }
        }
        // Humidity, temperature and the particle readings share one shape: a map with value and an
        // optional level map holding Color and Level strings. Only value reaches the screen.
        if (dataMap.containsKey("weather_humidity")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("weather_humidity");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
                if (_levelMap != null) {
                    String colorStr = _levelMap.get("Color").toString();
                    String levelStr = _levelMap.get("Level").toString();
                    int color = Color.parseColor(colorStr);
                    sentMapItem.put("Color", colorStr);
                    sentMapItem.put("Level", levelStr);
                }
                mTvHum.setText(valueStr);
                sentMapItem.put("value", valueStr);
                sendMap.put("weather_humidity", sentMapItem);
            }
        }

        if (dataMap.containsKey("weather_temp")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("weather_temp");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
                if (_levelMap != null) {
                    String colorStr = _levelMap.get("Color").toString();
                    String levelStr = _levelMap.get("Level").toString();
                    int color = Color.parseColor(colorStr);
                    sentMapItem.put("Color", colorStr);
                    sentMapItem.put("Level", levelStr);
                }
                mTvTemp.setText(valueStr);
                sentMapItem.put("value", valueStr);
                sendMap.put("weather_tem", sentMapItem);
            }
        }

        if (dataMap.containsKey("air_pm25")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("air_pm25");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
                if (_levelMap != null) {
                    String colorStr = _levelMap.get("Color").toString();
                    String levelStr = _levelMap.get("Level").toString();
                    int color = Color.parseColor(colorStr);
                    sentMapItem.put("Level", levelStr);
                }
                mTvPm25.setText(valueStr);
                sentMapItem.put("value", valueStr);
                sendMap.put("air_pm25", sentMapItem);
            }
        }

        if (dataMap.containsKey("air_pm10")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("air_pm10");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                Map<Object, Object> _levelMap = (Map<Object, Object>) _valueMap.get("level");
                if (_levelMap != null) {
                    String colorStr = _levelMap.get("Color").toString();
                    String levelStr = _levelMap.get("Level").toString();
                    int color = Color.parseColor(colorStr);
                    sentMapItem.put("Color", colorStr);
                    sentMapItem.put("Level", levelStr);
                }
                mTvPm10.setText(valueStr);
                sentMapItem.put("value", valueStr);
                sendMap.put("air_pm10", sentMapItem);
            }
        }
        // The gas readings carry only a value; any level entry is ignored here.
        if (dataMap.containsKey("air_no2")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("air_no2");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                mTVNO2.setText(valueStr);
            }
        }
        if (dataMap.containsKey("air_so2")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("air_so2");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                mTvSO2.setText(valueStr);
            }
        }
        if (dataMap.containsKey("air_co")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("air_co");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                mTVCO.setText(valueStr);
            }
        }
        if (dataMap.containsKey("air_o3")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("air_o3");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                mTVO3.setText(valueStr);
            }
        }

        if (dataMap.containsKey("weatherCityName")) {
            String valueStr = dataMap.get("weatherCityName").toString();
            mTvLocationName.setText(valueStr);
            sentMapItem = new HashMap<Object, Object>();
            sentMapItem.put("value", valueStr);
            sendMap.put("weatherCityName", sentMapItem);
        }

        // An AQI of "?" skips the whole block, leaving the last AQI number, level text and
        // background on screen.
        if (dataMap.containsKey("air_aqi")) {
            sentMapItem = new HashMap<Object, Object>();
            Map<Object, Object> _valueMap = (Map<Object, Object>) dataMap.get("air_aqi");
            if (_valueMap != null) {
                String valueStr = _valueMap.get("value").toString();
                if (valueStr != null && !valueStr.equals("?")) {
                    // UtilMethods.getAqiLeveDrawable turns the AQI string into a map from which
                    // the level text, colour string and background drawable are read.
                    Map<String, Object> _aqiMap = UtilMethods.getAqiLeveDrawable(getApplicationContext(), valueStr);
                    String _aqiLeveStr = (String) _aqiMap.get("levestr");
                    String _aqiColorStr = (String) _aqiMap.get("aqi_color_str");
                    Drawable _aqiDrawable = (Drawable) _aqiMap.get("drawable");
                    mTvAqiLeve.setText(_aqiLeveStr);
                    mTvAqi.setText(valueStr);
                    mLLAQI.setBackgroundDrawable(_aqiDrawable);
                    sentMapItem.put("Color", _aqiColorStr);
                    sentMapItem.put("Level", _aqiLeveStr);
                    sentMapItem.put("value", valueStr);
                    sendMap.put("air_aqi", sentMapItem);
                }
            }
        }
        // The weather text also serves as the icon key, and UtilMethods.weatherCodeDict maps it to
        // a drawable resource id.
        if (dataMap.containsKey("weather_text")) {
            String valueStr = dataMap.get("weather_text").toString();
            mTvWetherContent.setText(valueStr);
            int resId = UtilMethods.weatherCodeDict(valueStr);
            mWeatherIV.setImageResource(resId);
            sentMapItem = new HashMap<Object, Object>();
            sentMapItem.put("value", valueStr);
            sendMap.put("weather_text", sentMapItem);
        }
        // The layout refresh runs only while the overlay is visible. On the first success,
        // processMsg calls updateView before showing mView, so that first pass skips it. The catch
        // also covers a null wm after a failed addView.
        try {
            if (mView != null && mView.getVisibility() == View.VISIBLE) {
                wm.updateViewLayout(mView, wmParams);// 刷新显示
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polling continues by re-queueing: each success, and each failure that has saved data, calls
     * sendNextRequst, whose delayed message comes back here as START_REQUEST_DATA_DELAY.
     */
    private void processMsg(Message msg) {
        // A reply that arrives after onDestroy is dropped, so it queues no new poll.
        if (mDestroyed) return;
        switch (msg.what) {
        // A success reply always queues the next poll; a null payload only hides the overlay.
        case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS:
            if (msg.obj != null) {
                if (mView != null) {
                    @SuppressWarnings("unchecked") Map<Object, Object>  _map = (Map<Object, Object>) msg.obj;
                    updateView(_map);
                    mView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mView != null) {
                    mView.setVisibility(View.GONE);
                }
            }
            sendNextRequst();
            break;
        // The overlay shows only when last_data.txt yields an object, and the update then uses
        // that object. With no stored object the overlay hides and the service stops without
        // scheduling another poll.
        case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED:
            Object localData = FileOperate.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
            if (localData != null) {
                mView.setVisibility(View.VISIBLE);
                // A saved object that is not a map, or lacks an expected value, throws inside this
                // try, and the overlay stays shown while polling goes on.
                try {
                    @SuppressWarnings("unchecked") Map<Object, Object> _map = (Map<Object, Object>) localData;
                    updateView(_map);
				} catch (Exception e) {
					e.printStackTrace();
				}
                sendNextRequst();
            } else {
                if (mView != null) {
                    mView.setVisibility(View.GONE);
                }
                stopSelf();
            }
            break;
        // Sent by sendNextRequst after its delay, closing the poll loop.
        case UtilConstants.START_REQUEST_DATA_DELAY:
        	startRequestData();
            break;
        default:
            break;
        }
    }

    /**
     * Poll interval in seconds, 60 until a saved or received value replaces it. updateView writes
     * it and sendNextRequst reads it.
     */
    private int mRequestDataSpace = 60;

    /**
     * Replaces any queued poll with one due after the saved interval, falling back to the current
     * field when preferences hold none. A saved 30 gives a 30000 ms delay. Removing first keeps at
     * most one poll pending.
     */
    private void sendNextRequst() {
        mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
        mRequestDataSpace = TvHealthSharepreference.getInstance(getBaseContext()).getInt(
            UtilConstants.KEY_REQUEST_DATA_SPACE_TIME, mRequestDataSpace);
        mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mRequestDataSpace * 1000);
        Log.d(TAG, "wait " + mRequestDataSpace + " sconds to requst");
    }

    /**
     * For a nonzero mDisplaySpace, the two tables indexed by it give the shown and hidden
     * durations, so it must be a valid index into both. The first hide is then queued, which
     * starts the cycle in processTimerMsg.
     */
    private void start_space_time() {
        if (mDisplaySpace != 0) {
            mVisableTime = UtilConstants.mValuesOpenSeconds[mDisplaySpace];
            mGoneTime = UtilConstants.mValuesCloseSeconds[mDisplaySpace];
            android.util.Log.e(TAG, "mVisableTime:" + mVisableTime + "  mGoneTime:" + mGoneTime);
            mHandlerTimer.sendEmptyMessageDelayed(2, mVisableTime);
        } else {
            mHandlerTimer.removeMessages(2);
        }
    }

    /**
     * Cancels all pending timer and poll messages before detaching, so no queued message runs
     * against the removed view or starts a new request.
     */
    @Override public void onDestroy() {
        mHandlerTimer.removeMessages(1);
        mHandlerTimer.removeMessages(2);
        mHandler.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
        mDestroyed = true;
        if (mView != null && wm != null) {
            wm.removeView(mView);
        }
    }

}
