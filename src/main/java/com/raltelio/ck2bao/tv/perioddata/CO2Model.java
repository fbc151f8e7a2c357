/*
 * Grades a CO2 reading against threshold rows loaded once from the eCO2.json asset. The lazily
 * created shared instance holds the result in its inherited public fields, and each processByValue
 * call overwrites them.
 */
package com.raltelio.ck2bao.tv.perioddata;

import com.raltelio.ck3bao.tv.activity.EnvApplication;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CO2Model extends EnvLevelModel{

	private String TAG = "PMEvnModel";
	private JSONArray mJsonarray;
	private static CO2Model mCO2Model;
	
	public CO2Model(){
		// On any load or parse failure the array stays null, so processByValue then records only
		// mType and the truncated reading.
		try (InputStream is = EnvApplication.getInstance().getApplicationContext().getResources().getAssets().open("eCO2.json")) {
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			mJsonarray = new JSONArray(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static CO2Model getInstance(){
		if(mCO2Model==null){
			mCO2Model = new CO2Model();
		}
		return mCO2Model;
	}

	@Override
	public void processByValue(float pValue) {
		try{
			mType = 4;
			//-255表示未知值
			if(pValue==UtilConstants.DEFULT){
				mValue = UtilConstants.DEFULT;
			}else{
				mResultValue = (int) pValue;
				if(mJsonarray != null){
					//按阈值升序查找第一个大于当前值的等级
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
						// Fields are copied before this test, so they end on the first row whose
						// threshold exceeds the reading. With thresholds 400, 1000 and 2000, a
						// reading of 1200 stops on the 2000 row; a reading above all of them keeps
						// the last row.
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
