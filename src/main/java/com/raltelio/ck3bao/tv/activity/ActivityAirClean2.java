/*
 * Shows a live air-purifier and indoor-air dashboard that refreshes itself by polling.
 * startRequestData asks RequestDataMethod for appliance data and hands it mHandler.
 * dispatchMessage passes a success payload to updateView. updateView reads a "current" map to
 * drive five CircleView toggles, the model name and a work summary, and an "envbao" map to fill
 * the sensor tiles, level labels, colours and the weather strip. After every success or failure
 * message the handler queues the next request 10 seconds later, so polling continues until
 * onDestroy empties the queue. Each envbao refresh also starts a spin that runs across the sensor
 * tiles one after another through DisplayNextView.
 */
package com.raltelio.ck3bao.tv.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class ActivityAirClean2 extends ActivityEnv {
    private TextView mTemTv;
    private TextView mHumTv;
    private TextView mNoiseTv;
    private TextView mHchoTv;
    private TextView mPm25Tv;
    private TextView mTemUnitTv;
    private TextView mHumUnitTv;
    private TextView mNoiseUnitTv;
    private TextView mTemLeveTv;
    private TextView mHumLeveTv;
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

    private TextView mEnvDataName;
    private TextView mWetherLocationTv;
    private TextView mWetherTemTv;
    private TextView mWetherHumTv;
    private TextView mWetherTv;
    private TextView mWetherPM25;

    private TextView mAirCleanerNameTv;
    private TextView mAirCleanerWorkInfoTv;

    private CircleView mUv;//紫外杀菌
    private CircleView mWind;//风速
    private CircleView mFresh;//新鲜
    private CircleView mSleep;//睡眠
    private CircleView mChild;//儿童锁

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Delay in milliseconds between a reply and the next request: 10 * 1000 = 10000, i.e. 10
     * seconds, used for both the success and the failure path.
     */
    private int mSleepTime = 10 * 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_air_clean);
        // init must run before startRequestData, because a reply routed to updateView writes
        // straight into the view fields that init binds.
        init();
        initListener();
        startRequestData();
    }

    private void startRequestData() {
        // mHandler is handed to the request object; dispatchMessage below turns the success and
        // failure codes into view updates and the next poll, so each call here drives one round of
        // the loop.
        RequestDataMethod requestDataMethod = new RequestDataMethod(mHandler);
        // The identifier is a fixed literal, so every poll asks for the same appliance.
        requestDataMethod.getAppliance("CG600001");
    }

    /**
     * Binds every view field once; the casts assume each layout id points to a view of the cast
     * type, otherwise a ClassCastException is thrown here and the screen never opens.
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

        mAirCleanerNameTv = (TextView) findViewById(R.id.tv_aircleaner_data_name);
        mAirCleanerWorkInfoTv = (TextView) findViewById(R.id.tv_aircleaner_work_info);

        mUv = (CircleView) findViewById(R.id.circle_view_uv);
        mWind = (CircleView) findViewById(R.id.circle_view_wind_speed);
        mFresh = (CircleView) findViewById(R.id.circle_view_fresh);
        mSleep = (CircleView) findViewById(R.id.circle_view_sleep);
        mChild = (CircleView) findViewById(R.id.circle_view_child_lock);

        GifImageView gifImageView = (GifImageView) findViewById(R.id.gif_air_clean);
        // If building the GifDrawable throws, the error is only printed and the screen still
        // opens, with the image view keeping whatever the layout gave it.
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.gif_air_clean);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spins one tile a full turn around its own centre over one second. Width and height are read
     * at call time, so a tile not yet laid out (size 0) gets a pivot of 0,0, its top-left corner;
     * a 200 x 120 tile turns about (100, 60). A new animation and listener are built on every
     * call, and the listener starts the next tile when this one ends.
     */
    private void startAnimation(View view) {
        Log.e(TAG, "开始动画********");
        float centerX = view.getWidth() / 2.0f;
        float centerY = view.getHeight() / 2.0f;
        //构建3D旋转动画对象，旋转角度为0到360度
        Rotate3dAnimation mAnimation = new Rotate3dAnimation(0, 360f, centerX, centerY, 360.0f, true, false);
        mAnimation.setDuration(1000);
        //动画结束后，保留该动画结束后的状态
        mAnimation.setFillAfter(true);
        //设置变化速度，先慢后快
        mAnimation.setInterpolator(new AccelerateInterpolator());
        //为当前动画播放设置监听，结束后依次播放下一项
        mAnimation.setAnimationListener(new DisplayNextView(view));
        view.startAnimation(mAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queues what = 1 one second after every resume; dispatchMessage acts on it only if 1
        // equals one of the codes it switches on, otherwise it is dropped. The first poll itself
        // is already started from onCreate.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, which stops the 10-second poll
        // loop and any queued restart.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers no listeners; it runs in onCreate between init and the first request.
     */
    private void initListener() {
    }

    /**
     * Applies one reply map. Two independent top-level keys are read: "current" for the purifier's
     * toggles, model name and work summary, and "envbao" for the sensor tiles and weather strip.
     * Either may be absent or null and is then skipped, leaving those views showing the previous
     * reply's values. Values are cast directly, so the map must hold Integer, String, BigDecimal
     * and nested Map values exactly where they are read.
     */
    private void updateView(Map<Object, Object> hashMap) {
        if (hashMap.containsKey("current")) {
            Map<Object, Object> mapAirCleaner = (Map<Object, Object>) hashMap.get("current");
            if (mapAirCleaner != null) {
                //开关机
                Integer powerOnInt = null;
                // If PowerOn is absent, none of the five circles is touched and they keep their
                // last state; only a value of 1 counts as on, and anything else takes the all-off
                // branch below.
                if (mapAirCleaner.containsKey("PowerOn")) {
                    powerOnInt = (Integer) mapAirCleaner.get("PowerOn");
                    // Fill colours shared by every circle: the first for an active function, the
                    // second for an inactive or powered-down one.
                    int colorOn = Color.parseColor("#a5dfb8");
                    int colorOff = Color.parseColor("#c3c3c3");
                    if (powerOnInt == 1) {
                        int windPow = 0;
                        // Speed must be handled first because windPow is reused as the rotation
                        // step for the other four circles, tying their spin to the fan. The raw
                        // speed is shifted by one for both label and step: Speed 0 shows 1, Speed
                        // 2 shows 3. Without a Speed key windPow stays 0, so any circle switched
                        // on below gets a step of 0.
                        if (mapAirCleaner.containsKey("Speed")) {//风速
                            windPow = ((Integer) mapAirCleaner.get("Speed")).intValue();
                            windPow = windPow + 1;
                            mWind.setmRunDegreeAdd(windPow);
                            mWind.setmContentStr("风速\r\n" + windPow);
                            mWind.setmBigCircleColor(colorOn);
                            mWind.setmRotationFunction(true);
                        } else {
                            mWind.setmContentStr("风速");
                            mWind.setmBigCircleColor(colorOff);
                            mWind.setmRotationFunction(false);
                        }
                        if (mapAirCleaner.containsKey("UV")) {//紫外灯
                            Integer itemInt = (Integer) mapAirCleaner.get("UV");
                            // Only 1 switches a function on; any other integer turns its circle
                            // off and stops its rotation.
                            if (itemInt == 1) {
                                mUv.setmBigCircleColor(colorOn);
                                mUv.setmRotationFunction(true);
                                mUv.setmRunDegreeAdd(windPow);
                            } else {
                                mUv.setmBigCircleColor(colorOff);
                                mUv.setmRotationFunction(false);
                            }

                        }
                        if (mapAirCleaner.containsKey("Lock")) {//童锁
                            Integer itemInt = (Integer) mapAirCleaner.get("Lock");
                            if (itemInt == 1) {
                                mChild.setmBigCircleColor(colorOn);
                                mChild.setmRotationFunction(true);
                                mChild.setmRunDegreeAdd(windPow);
                            } else {
                                mChild.setmBigCircleColor(colorOff);
                                mChild.setmRotationFunction(false);
                            }

                        }
                        if (mapAirCleaner.containsKey("WorkMode")) {//睡眠
                            Integer itemInt = (Integer) mapAirCleaner.get("WorkMode");
                            // Sleep is reset to off before the switch so that every WorkMode value
                            // except 2 leaves it off; mode 2 turns it on at the fan's rotation
                            // step.
                            mSleep.setmBigCircleColor(colorOff);
                            mSleep.setmRotationFunction(false);
                            switch (itemInt) {
                                case 2:
                                    mSleep.setmBigCircleColor(colorOn);
                                    mSleep.setmRotationFunction(true);
                                    mSleep.setmRunDegreeAdd(windPow);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (mapAirCleaner.containsKey("Anion")) {//清新
                            Integer itemInt = (Integer) mapAirCleaner.get("Anion");
                            if (itemInt == 1) {
                                mFresh.setmBigCircleColor(colorOn);
                                mFresh.setmRotationFunction(true);
                                mFresh.setmRunDegreeAdd(windPow);
                            } else {
                                mFresh.setmBigCircleColor(colorOff);
                                mFresh.setmRotationFunction(false);
                            }
                        }
                    } else {
                        // Power is not 1: every circle is drawn off and stops rotating, and the
                        // wind label loses its speed number. Rotation steps set by an earlier
                        // reply are left as they were.
                        mUv.setmBigCircleColor(colorOff);
                        mUv.setmRotationFunction(false);
                        mWind.setmContentStr("风速");
                        mWind.setmBigCircleColor(colorOff);
                        mWind.setmRotationFunction(false);
                        mSleep.setmBigCircleColor(colorOff);
                        mSleep.setmRotationFunction(false);
                        mFresh.setmBigCircleColor(colorOff);
                        mFresh.setmRotationFunction(false);
                        mChild.setmBigCircleColor(colorOff);
                        mChild.setmRotationFunction(false);
                    }

                }
                if (mapAirCleaner.containsKey("PuriType")) {//型号
                    String typeItemStr = (String) mapAirCleaner.get("PuriType");
                    // The model name is shown as is; string concatenation turns a null value into
                    // the text "null".
                    mAirCleanerNameTv.setText(typeItemStr + "");
                }

                // The summary is built piece by piece, and each item's text also carries the label
                // of the item after it. AccPower 35.7 adds "35W/小时", a newline and the air-volume
                // label, because intValue drops the fraction. If a key is missing, its value and
                // the next label are both skipped, so the next value follows whatever label was
                // last appended.
                StringBuilder sb = new StringBuilder();
                sb.append("当前：\n功耗：");
                BigDecimal bd = null;
                if (mapAirCleaner.containsKey("AccPower")) {//功耗
                    bd = (BigDecimal) mapAirCleaner.get("AccPower");
                    sb.append(bd.intValue() + "W/小时\n净风量：");
                }
                if (mapAirCleaner.containsKey("AccAirClean")) {//净风量
                    bd = (BigDecimal) mapAirCleaner.get("AccAirClean");
                    sb.append(bd.intValue() + "m³/小时\n过去1小时大约吸附了：\n");
                }
                if (mapAirCleaner.containsKey("AccPm2.5")) {//PM2.5
                    bd = (BigDecimal) mapAirCleaner.get("AccPm2.5");
                    sb.append(bd.intValue() + "毫克PM2.5\n");
                }
                if (mapAirCleaner.containsKey("AccHcho")) {//甲醛
                    bd = (BigDecimal) mapAirCleaner.get("AccHcho");
                    sb.append(bd.intValue() + "毫克甲醛\n");
                }
                if (mapAirCleaner.containsKey("AccTvoc")) {//TVOC
                    bd = (BigDecimal) mapAirCleaner.get("AccTvoc");
                    sb.append(bd.intValue() + "毫克TVOC\n");
                }
                mAirCleanerWorkInfoTv.setText(sb.toString());
                // The summary's slide animation is reloaded and restarted on every reply with a
                // current map; fillAfter keeps the text where the animation ends instead of
                // letting it snap back.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_translate_aircleaner_report);
                animation.setFillAfter(true);
                mAirCleanerWorkInfoTv.startAnimation(animation);
            }
        }

        if (hashMap.containsKey("envbao")) {
            // The tile spin chain starts at the PM2.5 tile whenever the key is present, even
            // before its value is checked for null; DisplayNextView carries it on tile by tile.
            startAnimation(mRlPm25);
            Map<Object, Object> mapEnvBao = (Map<Object, Object>) hashMap.get("envbao");
            if (mapEnvBao != null) {
                startAnimation(mRlPm25);
                // Each sensor entry is a map with a value and an optional level map holding a
                // colour string and a level label. When a level is present, its colour goes to the
                // reading, to the unit where the tile has one (temperature, humidity, noise), and
                // to the level label, which also gets the level text.
                if (mapEnvBao.containsKey("tem")) {//温度
                    Map<Object, Object> mapTem = (Map<Object, Object>) mapEnvBao.get("tem");
                    if (mapTem != null) {
                        // The value key must be present, since toString on a missing value throws.
                        // The reading is reformatted to one decimal, e.g. "23.46" becomes "23.5"
                        // and "23" becomes "23.0"; DecimalFormat follows the default locale, so
                        // the separator may be a comma.
                        String value = mapTem.get("value").toString();
                        DecimalFormat df = new DecimalFormat("0.0");
                        value = df.format(Float.parseFloat(value));
                        if (mapTem.containsKey("level")) {
                            Map<Object, Object> mapTemLeve = (Map<Object, Object>) mapTem.get("level");
                            String color = mapTemLeve.get("Color").toString();
                            String leve = mapTemLeve.get("Level").toString();
                            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and a
                            // set of colour names; an unrecognised string throws
                            // IllegalArgumentException, which is not caught here and ends this
                            // update.
                            int colorInt = Color.parseColor(color);
                            mTemTv.setTextColor(colorInt);
                            mTemUnitTv.setTextColor(colorInt);
                            mTemLeveTv.setText(leve);
                            mTemLeveTv.setTextColor(colorInt);
                        }
                        mTemTv.setText(value);
                    }
                }
                if (mapEnvBao.containsKey("hum")) {//湿度
                    Map<Object, Object> mapTmp = (Map<Object, Object>) mapEnvBao.get("hum");
                    if (mapTmp != null) {
                        // Humidity is shown exactly as received, with no rounding; its unit view
                        // is coloured together with the number.
                        String value = mapTmp.get("value").toString();
                        if (mapTmp.containsKey("level")) {
                            Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp.get("level");
                            String color = mapLeve.get("Color").toString();
                            String leve = mapLeve.get("Level").toString();
                            int colorInt = Color.parseColor(color);
                            mHumTv.setTextColor(colorInt);
                            mHumUnitTv.setTextColor(colorInt);
                            mHumLeveTv.setText(leve);
                            mHumLeveTv.setTextColor(colorInt);
                        }
                        mHumTv.setText(value);
                    }
                }
                if (mapEnvBao.containsKey("ch2o")) {//甲醛
                    Map<Object, Object> mapTmp = (Map<Object, Object>) mapEnvBao.get("ch2o");
                    if (mapTmp != null) {
                        String value = mapTmp.get("value").toString();
                        // Formaldehyde is rounded to two decimals, e.g. "0.048" becomes "0.05".
                        // Its number is set before the level is applied, unlike temperature, but
                        // the screen ends up the same.
                        DecimalFormat df = new DecimalFormat("0.00");
                        value = df.format(Float.parseFloat(value));
                        mHchoTv.setText(value);
                        if (mapTmp.containsKey("level")) {
                            Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp.get("level");
                            String color = mapLeve.get("Color").toString();
                            String leve = mapLeve.get("Level").toString();
                            int colorInt = Color.parseColor(color);
                            mHchoTv.setTextColor(colorInt);
                            mHchoLeveTv.setText(leve);
                            mHchoLeveTv.setTextColor(colorInt);
                        }

                    }
                }
                if (mapEnvBao.containsKey("pm2.5")) {//PM2.5
                    Map<Object, Object> mapTmp = (Map<Object, Object>) mapEnvBao.get("pm2.5");
                    if (mapTmp != null) {
                        // PM2.5 is shown exactly as received; this tile has no unit view to
                        // colour.
                        String value = mapTmp.get("value").toString();
                        if (mapTmp.containsKey("level")) {
                            Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp.get("level");
                            String color = mapLeve.get("Color").toString();
                            String leve = mapLeve.get("Level").toString();
                            int colorInt = Color.parseColor(color);
                            mPm25Tv.setTextColor(colorInt);
                            mPm25LeveTv.setText(leve);
                            mPm25LeveTv.setTextColor(colorInt);
                        }
                        mPm25Tv.setText(value);
                    }
                }
                // co2 is fetched without a containsKey check; a missing key makes get return null,
                // and the entry is skipped by the same null test the other entries use.
                Map<Object, Object> mapTmp = (Map<Object, Object>) mapEnvBao.get("co2");
                if (mapTmp != null) {
                    String value = mapTmp.get("value").toString();
                    mECo2Tv.setText(value);
                    if (mapTmp.containsKey("level")) {
                        Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp.get("level");
                        String color = mapLeve.get("Color").toString();
                        String leve = mapLeve.get("Level").toString();
                        int colorInt = Color.parseColor(color);
                        mECo2Tv.setTextColor(colorInt);
                        mECo2LeveTv.setText(leve);
                        mECo2LeveTv.setTextColor(colorInt);
                    }
                }
                if (mapEnvBao.containsKey("noise")) {//噪音
                    Map<Object, Object> mapTmp1 = (Map<Object, Object>) mapEnvBao.get("noise");
                    if (mapTmp1 != null) {
                        // Noise is shown raw and, like temperature and humidity, also colours its
                        // unit view.
                        String value = mapTmp1.get("value").toString();
                        mNoiseTv.setText(value);
                        if (mapTmp1.containsKey("level")) {
                            Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp1.get("level");
                            String color = mapLeve.get("Color").toString();
                            String leve = mapLeve.get("Level").toString();
                            int colorInt = Color.parseColor(color);
                            mNoiseTv.setTextColor(colorInt);
                            mNoiseUnitTv.setTextColor(colorInt);
                            mNoiseLeveTv.setText(leve);
                            mNoiseLeveTv.setTextColor(colorInt);
                        }
                    }
                }

                if (mapEnvBao.containsKey("Voc")) {//TVOC
                    Map<Object, Object> mapTmp1 = (Map<Object, Object>) mapEnvBao.get("Voc");
                    if (mapTmp1 != null) {
                        String value = mapTmp1.get("value").toString();
                        if (mapTmp1.containsKey("level")) {
                            Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp1.get("level");
                            String color = mapLeve.get("Color").toString();
                            String leve = mapLeve.get("Level").toString();
                            int colorInt = Color.parseColor(color);
                            mTvocTv.setTextColor(colorInt);
                            mTvocLeveTv.setText(leve);
                            mTvocLeveTv.setTextColor(colorInt);
                        }
                        // TVOC is padded or rounded to three decimals, e.g. "0.25" becomes
                        // "0.250"; the level colour is applied first and kept when the text is
                        // set.
                        DecimalFormat df = new DecimalFormat("0.000");
                        value = df.format(Float.parseFloat(value));
                        mTvocTv.setText(value);
                    }
                }

                if (mapEnvBao.containsKey("pm10")) {//PM10
                    Map<Object, Object> mapTmp1 = (Map<Object, Object>) mapEnvBao.get("pm10");
                    if (mapTmp1 != null) {
                        // PM10 is shown exactly as received, with only the number and level label
                        // coloured.
                        String value = mapTmp1.get("value").toString();
                        if (mapTmp1.containsKey("level")) {
                            Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp1.get("level");
                            String color = mapLeve.get("Color").toString();
                            String leve = mapLeve.get("Level").toString();
                            int colorInt = Color.parseColor(color);
                            mPM10Tv.setTextColor(colorInt);
                            mPM10LeveTv.setText(leve);
                            mPM10LeveTv.setTextColor(colorInt);
                        }

                        mPM10Tv.setText(value);
                    }
                }

                // Outdoor humidity and temperature show only the value; no level colour is
                // applied, so these texts keep the layout's colour.
                if (mapEnvBao.containsKey("weather_hum")) {//天气湿度实时数据
                    Map<Object, Object> mapTmp1 = (Map<Object, Object>) mapEnvBao.get("weather_hum");
                    if (mapTmp1 != null) {
                        String value = mapTmp1.get("value").toString();
                        Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp1.get("level");
                        mWetherHumTv.setText(value);
                    }
                }
                if (mapEnvBao.containsKey("weather_tem")) {//天气温度实时数据
                    Map<Object, Object> mapTmp1 = (Map<Object, Object>) mapEnvBao.get("weather_tem");
                    if (mapTmp1 != null) {
                        String value = mapTmp1.get("value").toString();
                        Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp1.get("level");
                        mWetherTemTv.setText(value);
                    }
                }
                // Outdoor PM2.5 is the only weather field coloured by level, and only when its
                // level map is non-null; the level label itself is not displayed.
                if (mapEnvBao.containsKey("air_pm25")) {//室外PM2.5
                    Map<Object, Object> mapTmp1 = (Map<Object, Object>) mapEnvBao.get("air_pm25");
                    if (mapTmp1 != null) {
                        String value = mapTmp1.get("value").toString();
                        Map<Object, Object> mapLeve = (Map<Object, Object>) mapTmp1.get("level");
                        if (mapLeve != null) {
                            String color = mapLeve.get("Color").toString();
                            String leve = mapLeve.get("Level").toString();
                            int colorInt = Color.parseColor(color);
                            mWetherPM25.setTextColor(colorInt);
                        }
                        mWetherPM25.setText(value);
                    }
                }
                // City name, data name and weather text are flat strings in the envbao map, not
                // nested maps, and are shown unchanged.
                if (mapEnvBao.containsKey("weatherCityName")) {//城市
                    String value = mapEnvBao.get("weatherCityName").toString();
                    mWetherLocationTv.setText(value);
                }
                if (mapEnvBao.containsKey("")) {//数据源序列号
                    String value = mapEnvBao.get("dataSourceSN").toString();
                }
                if (mapEnvBao.containsKey("storageName")) {//数据名称
                    String value = mapEnvBao.get("storageName").toString();
                    mEnvDataName.setText(value);
                }
                //天气
                if (mapEnvBao.containsKey("weather_text")) {
                    String value = mapEnvBao.get("weather_text").toString();
                    mWetherTv.setText(value);
                }
            }
        }
    }

    /**
     * Chains the tile spins: when one tile's animation ends, the ended view's id picks the next
     * one. The order is rl_pm25, rl_pm10, rl_hcho, rl_tvoc, rl_tem, rl_hum, rl_eco2, rl_noise.
     * rl_noise has no case, so a chain stops after eight spins, about eight seconds at 1000 ms
     * each.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private View mView;

        public DisplayNextView(View view) {
            this.mView = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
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
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Built while the activity is constructed, so the no-argument constructor ties it to the main
     * thread's looper, and every message, and with it every updateView call, runs on the UI
     * thread. Overriding dispatchMessage instead of handleMessage handles each message here
     * directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void dispatchMessage(Message msg) {
            // A reply that arrives after onDestroy is dropped, so it queues no new poll.
            if (isDestroyed()) return;
            // The codes form the poll loop: a success or the failure code 113 each queue
            // START_REQUEST_DATA_DELAY after mSleepTime, and that message starts the next request.
            // Any other code is ignored and queues nothing.
            switch (msg.what) {
                case UtilConstants.GET_APPLIANCE_DATA_SUCCESS:
                    //获得参数成功，休眠10s重新获取
                    if (msg.obj != null) {
                        // A success without a payload skips the update but still schedules the
                        // next poll below.
                        updateView((HashMap) msg.obj);
                    }
                    mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mSleepTime);
                    break;
                case UtilConstants.START_REQUEST_DATA_DELAY:
                    startRequestData();
                    break;
                case 113:
                    //获得参数失败，休眠10s重新获取
                    mHandler.sendEmptyMessageDelayed(UtilConstants.START_REQUEST_DATA_DELAY, mSleepTime);
                    break;

            }
        }
    };

}
