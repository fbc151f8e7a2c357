/*
 * Grades a TVOC reading from rows in the TVOC.json asset after dividing the raw value by 1000. It
 * reads no Activity list, so mActivty is left as it was, and it does not set mResultValue.
 */
package com.raltelio.ck2bao.tv.perioddata;

import com.raltelio.ck3bao.tv.activity.EnvApplication;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.InputStream;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVOCModle extends EnvLevelModel{

	private String TAG = "TVOCModle";
	private JSONArray mJsonArray;
	private static TVOCModle mTvocModle;
	public TVOCModle(){
		try (InputStream is = EnvApplication.getInstance().getApplicationContext().getResources().getAssets().open("TVOC.json")) {
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			mJsonArray = new JSONArray(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static TVOCModle getInstance(){
		if(mTvocModle==null){
			mTvocModle = new TVOCModle();
		}
		return mTvocModle;
	}

	@Override
	public void processByValue(float pValue) {
		try{
			mType = 5;
			if(pValue==UtilConstants.DEFULT){
				mValue = UtilConstants.DEFULT;
			}else{
				float TVOC = pValue/1000.0f;
				// No locale is passed, so the decimal separator in mResultValueTem follows the
				// device's default locale.
				DecimalFormat   decimalFormat=new   DecimalFormat("0.000");//构造方法的字符格式这里如果小数不足3位,会以0补足. 
				String   p   =   decimalFormat.format(TVOC);//format   返回的是字符串  
				mResultValueTem = p;
				if(mJsonArray != null){
					for(int i = 0 ; i < mJsonArray.length() ; i++){
						JSONObject _obj = mJsonArray.getJSONObject(i);
						String _valueStr = _obj.getString("Value");
						float _valueF = Float.parseFloat(_valueStr);
						mColor = _obj.getString("Color");
						mContent = _obj.getString("Comment");
						mLevelStr = _obj.getString("Level");
						// The test uses the unrounded quotient: a raw 450 gives 0.45, shown as
						// "0.450" with a dot separator, and stops on the first row whose parsed
						// limit exceeds 0.45.
						if(TVOC<_valueF){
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
