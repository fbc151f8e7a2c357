/*
 * Grades a noise reading against rows from the NoiseDay.json asset, loaded when the shared
 * instance is first built. processByValue stores the truncated reading in mResultValue and walks
 * the rows in file order. It copies each row into the inherited fields until one row's threshold
 * exceeds the reading.
 */
package com.raltelio.ck2bao.tv.perioddata;

import com.raltelio.ck3bao.tv.activity.EnvApplication;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoiseModel extends EnvLevelModel{

	private String TAG = "NoiseModel";
	private JSONArray mJsonArray;
	private static NoiseModel mNoiseModel;
	private static boolean mDay = true;
	public NoiseModel(){
		try (InputStream is = EnvApplication.getInstance().getApplicationContext().getResources().getAssets().open("NoiseDay.json")) {
			// The static mDay flag is set to true whenever an instance is built, before the asset
			// is read.
			mDay = true;
			if(is!=null){
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				String json = new String(buffer, "utf-8");
				mJsonArray = new JSONArray(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static NoiseModel getInstance(){
		if(mNoiseModel==null){
			mNoiseModel = new NoiseModel();
		}
		return mNoiseModel;
	}

	@Override
	public void processByValue(float pValue) {
		try{
			mType = 3;
			if(pValue==UtilConstants.DEFULT){
				mValue = UtilConstants.DEFULT;
			}else{
				mResultValue = (int) pValue;
				if(mJsonArray != null){
					for(int i = 0 ; i < mJsonArray.length() ; i++){
						JSONObject _obj = mJsonArray.getJSONObject(i);
						mValue = _obj.getInt("Value");
						mColor = _obj.getString("Color");
						mContent = _obj.getString("Comment");
						mLevelStr = _obj.getString("Level");
						JSONArray _activity = _obj.getJSONArray("Activity");
						// If a row's Activity array is empty, mActivty is not reassigned and keeps
						// the text from an earlier row or call.
						if(_activity!=null&&!_activity.equals("")){
							for(int j=0;j<_activity.length();j++){
								if(j==0){
									mActivty = _activity.getString(j);
								}else{
									mActivty +=(","+_activity.getString(j));
								}
							}
						}
						if(pValue<mValue){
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
