/*
 * Base for the grading models: processByValue fills these public fields, and callers read the
 * result straight from them. mColor stays grey until a row is applied.
 */
package com.raltelio.ck2bao.tv.perioddata;

public abstract class EnvLevelModel{
	public String  mColor;
	public  String mContent;
	public  String mActivty;
	public  int    mValue;
	public  int    mResultValue;
	public  String mResultValueTem;
	public  int    mType;
	public int mAdvicePictureID;
	public String mPromptToUser;
	//等级
	public String mLevelStr;
	public abstract void processByValue(float pValue);
	public EnvLevelModel(){
		mColor = "#d4d4d4";
	}

	
}
