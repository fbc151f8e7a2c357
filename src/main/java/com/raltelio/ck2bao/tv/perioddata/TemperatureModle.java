/*
 * Grades a temperature reading against rows from the temperature.json asset after decoding the raw
 * sensor value into degrees. The decoded value is kept as one-decimal text in mResultValueTem, and
 * the matching row's fields are copied into the shared instance. mType takes the manager's
 * temperature code, 1.
 */
package com.raltelio.ck2bao.tv.perioddata;

import com.raltelio.ck3bao.tv.activity.EnvApplication;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.InputStream;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemperatureModle extends EnvLevelModel{

	private String TAG = "TemperatureModle";
	private JSONArray mJsonArray;
	private static TemperatureModle mTemperatureModle;
	public TemperatureModle(){
		try (InputStream is = EnvApplication.getInstance().getApplicationContext().getResources().getAssets().open("temperature.json")) {
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			mJsonArray = new JSONArray(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static TemperatureModle getInstance(){
		if(mTemperatureModle==null){
			mTemperatureModle = new TemperatureModle();
		}
		return mTemperatureModle;
	}

	@Override
	public void processByValue(float pValue) {
		try{
			mType = EnvLeveFactoryManager.mTemperatureMsg;
			if(pValue==UtilConstants.DEFULT){
				mValue = UtilConstants.DEFULT;
			}else{
				//原始值为(温度+40)*10
				float T = pValue/10.0f-40.0f;
				DecimalFormat   decimalFormat=new   DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.  
				String   p   =   decimalFormat.format(T);//format   返回的是字符串  
				mResultValueTem = p;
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
						// The float degrees are compared with integer thresholds, so 25.0 stops on
						// a row with Value 26 but passes a row with Value 25.
						if(T<mValue){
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
