/*
 * Application object that on creation publishes itself as a static singleton, initializes
 * AVOSCloud with the static keys, gets the vibrator service, creates the save directory if absent
 * and opens a FinalDb database, while also tracking registered activities so they can be finished
 * together.
 */
package com.raltelio.ck3bao.tv.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.os.Vibrator;

import com.avos.avoscloud.AVOSCloud;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import net.tsz.afinal.FinalDb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnvApplication extends Application {
	
	private String TAG = "EnvApplication";
		
	private static EnvApplication application;	
	
	public Vibrator mVibrator;

	private FinalDb mDB;

	private List<Activity> mActivityList = new ArrayList<Activity>();
	
	//leancloud信息
	public static String APP_ID = "YOUR_APP_ID";
	public static String APP_KEY = "YOUR_APP_KEY";
	
	public static EnvApplication getInstance(){
        return application;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null.
		application = this;		
		AVOSCloud.initialize(this, APP_ID, APP_KEY);
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		File saveFileDir = new File(UtilConstants.SAVE_FILE_DIRECTORY);
		if(!saveFileDir.exists()){
			saveFileDir.mkdirs();
		}
		mDB = FinalDb.create(this);
	}

	public FinalDb getmDB() {
		return mDB;
	}

	/**
	 * Duplicates are not checked, so an activity added twice is finished twice; entries stay
	 * referenced until finishAllActivity clears them.
	 */
	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	/**
	 * Finishes every activity added so far, and forgets them.
	 */
	public void finishAllActivity() {
		for (Activity activity : mActivityList) {
			activity.finish();
		}
		mActivityList.clear();
	}
}
