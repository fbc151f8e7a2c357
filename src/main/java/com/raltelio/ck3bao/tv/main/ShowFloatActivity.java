/*
 * Shows a full-screen settings panel for FloatViewService, with a QR code built from the device
 * MAC address, a device-number dialog, style and close/open time spinners, an open/close check
 * box, start and stop buttons, a background picker and a version check. Values are kept in
 * TvHealthSharepreference under keys such as url_index, style, close_time, open_time,
 * set_open_close, bg_uri and bg_path. The mSpinerPosition fields mirror the stored spinner
 * indexes, so selection callbacks can tell a real change from a re-selection. setSpinnerItemStatus
 * couples the close and open spinners, and the background picker only stores its result without
 * restarting the service.
 */
package com.raltelio.ck3bao.tv.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.leancloud.LeanCloudCheckVersion;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.util.CreateQR_Picture;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.SpinnerArrayAdapter;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;

/**
 * Settings screen for FloatViewService. Each setting is saved to TvHealthSharepreference first and
 * then restartService() runs, so the service starts again with the stored values.
 */
@SuppressLint("NewApi") public class ShowFloatActivity extends Activity {
    /**
     * Log tag used by the style spinner listener.
     */
    private final String TAG = getClass().getSimpleName();
    
    /**
     * Preference key that is written as true right before each stopService call, both from the
     * stop button and from restartService.
     */
    public static String KEY_STOP_SERVICE = "key_stop_service";
    
    private Spinner mSpinnerCloseTime;
    private Spinner mSpinnerOpenTime;
    private LinearLayout msetLayout;
    
    Button btnstart;
    Button btnstop;
    TextView tv;
    
    /**
     * Last known style index. It is loaded from the "style" preference in initView and sent to the
     * service as the "style" intent extra.
     */
    private int mSpinerPositionStyle = 0;
    /**
     * The close and open positions mirror "close_time" and "open_time". The listeners act only
     * when a new index differs, so re-selecting the stored value, including the one set during
     * initView, neither saves nor restarts anything.
     */
    private int mSpinerPositionClose = 0;
    private int mSpinerPositionOpen = 0;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both window calls come before setContentView, because requestWindowFeature only works
        // before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);  
        initView();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TextView tv = (TextView) findViewById(R.id.tv);
        // Pixel size is multiplied by density, so 1920 px wide at density 1.5 gives 2880.0. The
        // height is stored under "screenHeight".
        float screenWidth = dm.widthPixels * dm.density;
        float screenHeight = dm.heightPixels * dm.density;
        TvHealthSharepreference.getInstance(ShowFloatActivity.this).saveFloat("screenHeight", screenHeight);
        TvHealthSharepreference.getInstance(ShowFloatActivity.this).getFloat("screenWidth", screenWidth);
        tv.setText("width:" + screenWidth + "  height:" + screenHeight + " 当前版本号："+getVersion());
        checkVersion();   
        
        String s = UtilConstants.SAVE_FILE_DIRECTORY;
        FileOperate.getImageFileList(UtilConstants.SAVE_FILE_DIRECTORY);
        
        tv.setVisibility(View.GONE);
        tv.setText("Product Model: " + Build.MODEL + "," + Build.VERSION.SDK + ","+ Build.VERSION.RELEASE);
        
        // The QR code encodes the MAC address returned by UtilMethods. When that value is null, no
        // code is drawn and a short toast says the device is not supported.
        ImageView mQr_code = (ImageView)findViewById(R.id.show_img_qr_code);
        CreateQR_Picture _create = new CreateQR_Picture(mQr_code);
        String device_info = UtilMethods.getMacAddress(getBaseContext());
        if(device_info != null){
            _create.createQRImage(device_info);
        }else{
            Toast.makeText(getApplicationContext(), "该设备不支持TV版本", Toast.LENGTH_SHORT).show();;
        }
    }
    /**
     * Wires each control to its listener and loads each control's starting state from the
     * preferences. It runs once from onCreate after setContentView, because every lookup uses
     * findViewById on that layout.
     */
    private void initView(){
        Button _btn =  (Button) findViewById(R.id.btn_setdevicenumber);
        Button _checkVersion = (Button) findViewById(R.id.btn_check_version);
        _checkVersion.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                checkVersion();   
            }
        });
        _btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog is built anew on each click, prefilled with the stored url_index after
               // trimming, and sized to 300 by 200 pixels before it is shown.
               final Dialog _dialog = new  Dialog(ShowFloatActivity.this, R.style.loading_dialog_style);
                _dialog.setContentView(R.layout.layout_dialog_selcect_devicenumber);
                final EditText _input = (EditText) _dialog.findViewById(R.id.et_input_number);
                String number = TvHealthSharepreference.getInstance(ShowFloatActivity.this).getString("url_index").trim();
                _input.setText(number);
                Button _sure = (Button) _dialog.findViewById(R.id.btn_sure);
                Button _cancle = (Button) _dialog.findViewById(R.id.btn_cancle);
                _sure.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Only a non-empty trimmed value is saved; it is read back for the toast
                        // and then the service restarts. An empty entry just closes the dialog
                        // without saving.
                        String _number = _input.getText().toString().trim();
                        if(_number != null && !_number.equals("")){
                            TvHealthSharepreference.getInstance(ShowFloatActivity.this.getApplicationContext()).saveColume("url_index", _number);
                            String number = TvHealthSharepreference.getInstance(ShowFloatActivity.this.getApplicationContext()).getString("url_index");
                            Toast.makeText(ShowFloatActivity.this, "保存成功:"+number, 1000).show();
                            restartService();
                        }
                        _dialog.dismiss();
                    }
                });
                _cancle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v){
                        _dialog.dismiss();
                    }
                });
                WindowManager windowManager = getWindowManager();
                windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = _dialog.getWindow().getAttributes();
                lp.width = 300;
                lp.height = 200;
                _dialog.getWindow().setAttributes(lp);
                _dialog.show();
            }
        });
        Spinner _spin_style  = (Spinner)findViewById(R.id.id_spinner_style);
        mSpinnerCloseTime  = (Spinner)findViewById(R.id.id_spinner_close_contorl);
        mSpinnerOpenTime  = (Spinner)findViewById(R.id.id_spinner_open_contorl);
        SpinnerArrayAdapter adStyle = new SpinnerArrayAdapter(this, UtilConstants.mValuesStyle);
        adStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spin_style.setAdapter(adStyle);
        this.mSpinerPositionStyle =  TvHealthSharepreference.getInstance(getApplicationContext()).getInt("style");
        // The stored index is selected before the listener is attached. The index guard in
        // onItemSelected then skips any callback equal to mSpinerPositionStyle, so opening the
        // screen does not restart the service.
        _spin_style.setSelection(this.mSpinerPositionStyle,true);
        _spin_style.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                String s = UtilConstants.mValuesStyle[arg2];
                // Only a different index is saved and triggers a restart. The new style also
                // reaches the service through the intent extra in restartService.
                if(arg2 != mSpinerPositionStyle){
                    Log.e(TAG, "********mSpinerPositionStyle:"+mSpinerPositionStyle);
                    mSpinerPositionStyle = arg2;
                    TvHealthSharepreference.getInstance(getApplicationContext()).saveInt("style", mSpinerPositionStyle);
                    restartService();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        SpinnerArrayAdapter adclose = new SpinnerArrayAdapter(this, UtilConstants.mValuesClose);
        adclose.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCloseTime.setAdapter(adclose);
        this.mSpinerPositionClose = TvHealthSharepreference.getInstance(this).getInt("close_time");
        mSpinnerCloseTime.setSelection(this.mSpinerPositionClose,true);
        mSpinnerCloseTime.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                String s = UtilConstants.mValuesClose[arg2];
                if(arg2 != mSpinerPositionClose){
                    mSpinerPositionClose = arg2;
                    // This runs before saving, so the open spinner and set_open_close are adjusted
                    // first.
                    setSpinnerItemStatus(mSpinerPositionClose,true);
                    TvHealthSharepreference.getInstance(ShowFloatActivity.this).saveInt("close_time", mSpinerPositionClose);
                    restartService();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
         
            }
        });
        SpinnerArrayAdapter adopen = new SpinnerArrayAdapter(this, UtilConstants.mValuesOpen);
        adopen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mSpinerPositionOpen = TvHealthSharepreference.getInstance(this).getInt("open_time");
        mSpinnerOpenTime.setAdapter(adopen);
        mSpinnerOpenTime.setSelection(this.mSpinerPositionOpen, true);
        mSpinnerOpenTime.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                String s = UtilConstants.mValuesOpen[arg2];
                if(arg2 != mSpinerPositionOpen){
                    mSpinerPositionOpen = arg2;
                    // Same coupling as the close spinner, with the two spinners' roles swapped.
                    setSpinnerItemStatus(mSpinerPositionOpen,false);
                    TvHealthSharepreference.getInstance(ShowFloatActivity.this).saveInt("open_time", mSpinerPositionOpen);
                    restartService();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
         
            }
        });
        msetLayout  = (LinearLayout) findViewById(R.id.ll_open_close_set);
        CheckBox _check = (CheckBox) findViewById(R.id.cb_set);
        // The row is made visible only when the flag is true; otherwise it keeps the visibility
        // set in the layout file.
        boolean _checked = TvHealthSharepreference.getInstance(ShowFloatActivity.this).getBoolean("set_open_close");;
        if(_checked){
            msetLayout.setVisibility(View.VISIBLE);
        }
        // setChecked runs before the listener is attached, so restoring the stored state neither
        // saves nor restarts.
        _check.setChecked(_checked);
        _check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                    // The flag is saved first, then the time row is toggled and the service
                    // restarts, so the new instance reads the new flag.
                    TvHealthSharepreference.getInstance(ShowFloatActivity.this).saveBoolean("set_open_close", isChecked);
                    if(isChecked){
                        msetLayout.setVisibility(View.VISIBLE);
                    }else{
                        msetLayout.setVisibility(View.GONE);
                    }
                    restartService();
            }
        });
        
        btnstart = (Button) findViewById(R.id.btnstart);
        btnstart.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The start button reuses restartService, so a running service is stopped before
                // the new start.
                restartService();
            }
        });
        
        btnstop = (Button) findViewById(R.id.btnstop);
        btnstop.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Stops the service without restarting it. KEY_STOP_SERVICE is written as true
                // first, the same as in restartService.
                TvHealthSharepreference.getInstance(getApplicationContext()).saveBoolean(KEY_STOP_SERVICE, true);
                Intent serviceStop = new Intent();
                serviceStop.setClass(getApplicationContext(), FloatViewService.class);
                stopService(serviceStop);
            }
        });
        
        tv = (TextView) findViewById(R.id.tv);
        findViewById(R.id.btn_change_bg).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                 new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        
                        // Asks for any openable content. The reply comes back in onActivityResult
                        // with request code 2.
                        Intent _selectPicture = new Intent(Intent.ACTION_GET_CONTENT);
                        _selectPicture.setType("*/*");
                        _selectPicture.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(_selectPicture, 2);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2 is handled; a cancelled pick is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            Uri targetUri = data.getData();
            if(targetUri != null){
                // Stores both the content URI string and the absolute path resolved by
                // UtilMethods, as bg_uri and bg_path.
                TvHealthSharepreference.getInstance(getBaseContext()).saveColume("bg_uri", targetUri.toString());
                String path = UtilMethods.getImageAbsolutePath(this, targetUri);
                TvHealthSharepreference.getInstance(getBaseContext()).saveColume("bg_path",path);
            }else{
                // A null URI leaves the saved background unchanged and shows a toast asking the
                // user to pick again.
                Toast.makeText(getApplicationContext(), "图片选择异常，重新选择！", 1000).show();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Keeps the close and open spinners consistent. Index 0 on either spinner resets both to 0 and
     * stores set_open_close as false. A non-zero index stores it as true and, if the other spinner
     * is still at 0, moves that spinner to 1. For example, if close goes from 0 to 3 while open is
     * at 0, open is set to 1. Its selection callback then sees 1, which differs from
     * mSpinerPositionOpen of 0, so it saves open_time as 1 and restarts the service again.
     */
    private void setSpinnerItemStatus(int pPosition,boolean closeSpinner){
        if(pPosition == 0){
            mSpinnerCloseTime.setSelection(0, true);
            mSpinnerOpenTime.setSelection(0, true);
            TvHealthSharepreference.getInstance(ShowFloatActivity.this).saveBoolean("set_open_close", false);
        }else{
            TvHealthSharepreference.getInstance(ShowFloatActivity.this).saveBoolean("set_open_close", true);
            if(closeSpinner){
                if(mSpinerPositionOpen == 0)
                    mSpinnerOpenTime.setSelection(1, true);
            }else{
                if(mSpinerPositionClose == 0)
                    mSpinnerCloseTime.setSelection(1, true);
            }
        }
    }
    /**
     * Stops and then starts FloatViewService. Callers save their setting before calling, so the new
     * instance sees current preferences. KEY_STOP_SERVICE is written as true before the stop, just
     * as the stop button does.
     */
    private void restartService(){
        TvHealthSharepreference.getInstance(getApplicationContext()).saveBoolean(KEY_STOP_SERVICE, true);
        Intent serviceStop = new Intent();
        serviceStop.setClass(getApplicationContext(), FloatViewService.class);
        stopService(serviceStop);
        Intent service = new Intent();
        service.setClass(getApplicationContext(), FloatViewService.class);
        // Only the style index goes into the intent; the other settings reach the service through
        // the saved preferences.
        service.putExtra("style", mSpinerPositionStyle);
        startService(service);
    }
    @Override
    protected void onRestart() {    
        super.onRestart();    
        Log.v("restart", "restart");    
    }
    /**
     * Returns the package versionName, or null when the package lookup throws. onCreate appends it
     * to the info text.
     */
    public String getVersion(){
        String versionName = null;
         try {
                 PackageManager manager = this.getPackageManager();
                 PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                 versionName = info.versionName;
         } catch (Exception e) {
          e.printStackTrace();
         }
         return versionName;
    }
    /**
     * Runs once from onCreate and again from the check-version button, each time with a new
     * LeanCloudCheckVersion that receives mHandler.
     */
    public void checkVersion() {
        LeanCloudCheckVersion _check = new LeanCloudCheckVersion(mHandler);
        _check.getLatestAppVersion(ShowFloatActivity.this);
    } 

    /**
     * Passed to LeanCloudCheckVersion. Because dispatchMessage is overridden, handleMessage is
     * bypassed and each message goes to the switch, whose only branch is default.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            switch(msg.what){
                 default:
                     break;
            }
        }
         
     };
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // KEYCODE_UNKNOWN restarts the service with the current settings and closes this screen.
         // All other keys get default handling.
         if(keyCode == KeyEvent.KEYCODE_UNKNOWN){
             restartService();
             finish();
             return true;
         }
         return super.onKeyDown(keyCode, event);
     }
}
