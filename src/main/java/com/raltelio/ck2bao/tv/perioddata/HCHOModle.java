/*
 * Grades a formaldehyde reading against rows from the HCHO.json asset, converting the raw value to
 * mg/m³ first. The shared instance keeps the rounded concentration as text in mResultValueTem and
 * the matching row's colour, comment, level and activities in the inherited fields.
 */
package com.raltelio.ck2bao.tv.perioddata;

import com.raltelio.ck3bao.tv.activity.EnvApplication;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HCHOModle extends EnvLevelModel{

	private String TAG = "HCHOModle";
	private static HCHOModle mHCHOModle;
	private JSONArray mJsonArray;
	public int mOnlyHchoBgId;
	public int mOnlyHchoResultBgId;
	public HCHOModle(){
		try (InputStream is = EnvApplication.getInstance().getApplicationContext().getResources().getAssets().open("HCHO.json")) {
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			mJsonArray = new JSONArray(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static HCHOModle getInstance(){
		if(mHCHOModle==null){
			mHCHOModle = new HCHOModle();
		}
		return mHCHOModle;
	}

	@Override
	public void processByValue(float pValue) {
		try{
			mType = 6;
			if(pValue==UtilConstants.DEFULT){
				mValue = UtilConstants.DEFULT;
			}else{
				//甲醛mg/m³ = 测试的甲醛浓度(ppb)*1.34/1000
				DecimalFormat   decimalFormat=new   DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.  
				String   p   =   decimalFormat.format(1.34f*pValue/1000.0f);//format   返回的是字符串  
				// Thresholds are compared with the rounded value: a reading of 80 gives
				// 1.34*80/1000 = 0.1072, formatted as "0.11", so fVal is 0.11.
				float   fVal   =   Float.parseFloat(p);  
		        mResultValueTem = p;
				if(mJsonArray != null){
					for(int i = 0 ; i < mJsonArray.length() ; i++){
						JSONObject _obj = mJsonArray.getJSONObject(i);
						String _mValueStr = _obj.getString("Value");
						// Thresholds are read as strings and parsed, so fractional limits such as
						// 0.08 are kept rather than truncated as getInt would do.
						float _mValue = Float.parseFloat(_mValueStr);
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
						if(fVal<_mValue){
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
