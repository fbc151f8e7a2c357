/*
 * Grades a relative humidity reading against rows from the Humidity.json asset, writing type code
 * 2. Unlike the other models with integer thresholds, the lookup compares the truncated reading
 * rather than the float.
 */
package com.raltelio.ck2bao.tv.perioddata;

import com.raltelio.ck3bao.tv.activity.EnvApplication;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelativeHumidityModle extends EnvLevelModel{

	private String TAG = "RelativeHumidityModle";
	private JSONArray mJsonArray;
	private static RelativeHumidityModle mRelativeHumidityModle;
	public RelativeHumidityModle(){
		// The whole asset is read into one buffer sized by available() and decoded as UTF-8 before
		// parsing.
		try (InputStream is = EnvApplication.getInstance().getApplicationContext().getResources().getAssets().open("Humidity.json")) {
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			mJsonArray = new JSONArray(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static RelativeHumidityModle getInstance(){
		if(mRelativeHumidityModle==null){
			mRelativeHumidityModle = new RelativeHumidityModle();
		}
		return mRelativeHumidityModle;
	}

	@Override
	public void processByValue(float pValue) {
		try{
			mType = 2;
			if(pValue==UtilConstants.DEFULT){
				mValue = UtilConstants.DEFULT;
			}else{
				// Truncation toward zero decides the grade. A reading of 45.8 becomes 45, so
				// against a threshold of 46 it stops on that row, while 46.0 moves past it.
				mResultValue = (int)pValue;
				if(mJsonArray != null){
					for(int i = 0 ; i < mJsonArray.length() ; i++){
						JSONObject _obj = mJsonArray.getJSONObject(i);
						mValue = _obj.getInt("Value");
						mColor = _obj.getString("Color");
						mContent = _obj.getString("Comment");
						mLevelStr = _obj.getString("Level");
						JSONArray _activity = _obj.getJSONArray("Activity");
						if(_activity!=null&&!_activity.equals("")){
							for(int j=0;j<_activity.length();j++){
								if(j==0){
									mActivty = _activity.getString(j);
								}else{
									mActivty +=(","+_activity.getString(j));
								}
							}
						}
						// mValue now holds the row's threshold, not the reading, which stays in
						// mResultValue.
						if(mResultValue<mValue){
							return;
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
}
