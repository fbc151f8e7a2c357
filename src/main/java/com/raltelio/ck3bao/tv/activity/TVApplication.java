package com.raltelio.ck3bao.tv.activity;

import android.app.Application;
import android.app.Service;
import android.os.Vibrator;

import com.avos.avoscloud.AVOSCloud;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.File;

public class TVApplication extends Application {
	
	private String TAG = "EnvApplication";
		
	private static TVApplication application;	
	
	public Vibrator mVibrator;
	
	//leancloud信息
	public static String APP_ID = "YOUR_APP_ID";
	public static String APP_KEY = "YOUR_APP_KEY";
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static TVApplication getInstance(){
        return application;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;		
		// Runs at startup so the cloud client is set up before any other component uses it.
		AVOSCloud.initialize(this, APP_ID, APP_KEY);
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		// mkdirs also creates missing parent directories.
		File saveFileDir = new File(UtilConstants.SAVE_FILE_DIRECTORY);
		if(!saveFileDir.exists()){
			saveFileDir.mkdirs();
		}
	}
}
