/*
 * Grades a PM10 reading with threshold rows read once from the PM10.json asset into the lazily
 * created shared instance. The type code it writes is 4, the same value the CO2 and PM2.5 models
 * write.
 */
package com.raltelio.ck2bao.tv.perioddata;

import com.raltelio.ck3bao.tv.activity.EnvApplication;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PM10Model extends EnvLevelModel{

	private String TAG = "PMEvnModel";
	private static PM10Model mPMModel;
	private JSONArray mJsonarray;
	public PM10Model(){
		try (InputStream is = EnvApplication.getInstance().getApplicationContext().getResources().getAssets().open("PM10.json")) {
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			mJsonarray = new JSONArray(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static PM10Model getInstance(){
		if(mPMModel==null){
			mPMModel = new PM10Model();
		}
		return mPMModel;
	}

	@Override
	public void processByValue(float pValue) {
		try{
			mType = 4;
			if(pValue==UtilConstants.DEFULT){
				mValue = UtilConstants.DEFULT;
			}else{
				// The reading is truncated toward zero for mResultValue, but the threshold test
				// below uses the untruncated float.
				mResultValue = (int) pValue;
				if(mJsonarray != null){
					for(int i = 0 ; i < mJsonarray.length() ; i++){
						JSONObject _obj = mJsonarray.getJSONObject(i);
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
						// A reading equal to a threshold does not stop here; the loop moves on to
						// the next row.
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
