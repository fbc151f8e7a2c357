/*
 * Holds one piece of advice as a picture id, a type name and its text, set through the constructor
 * or the setters and read back through the matching getters.
 */
package com.raltelio.ck2bao.tv.perioddata;

public class MeasureAdviceModle {
	private int mPictureID;
	private String mTypeName;
	private String mAdviceContent;
	
	public MeasureAdviceModle(int pPictureID,String pTypeName,String pAdviceContent){
		mPictureID = pPictureID;
		mTypeName = pTypeName;
		mAdviceContent = pAdviceContent;
	}

	public int getmPictureID() {
		return mPictureID;
	}

	public void setmPictureID(int mPictureID) {
		this.mPictureID = mPictureID;
	}

	public String getmTypeName() {
		return mTypeName;
	}

	public void setmTypeName(String mTypeName) {
		this.mTypeName = mTypeName;
	}

	public String getmAdviceContent() {
		return mAdviceContent;
	}

	public void setmAdviceContent(String mAdviceContent) {
		this.mAdviceContent = mAdviceContent;
	}
	
	
}
