/*
 * Fixed text and index with a changeable selected flag, so a list can move its highlight by
 * calling setCurrentIndex on the old item and the new one.
 */
package com.raltelio.ck3bao.tv.model;

/**
 * 设置列表中的一项: 显示文字, 是否为当前选中项, 在列表中的位置
 */
public class StyleModel {
	private String mContent;
	private boolean mCurrentIndex;
	private int mIndex;

	public StyleModel(String pContent, boolean pCurrentIndex, int pIndex) {
		this.mContent = pContent;
		this.mCurrentIndex = pCurrentIndex;
		this.mIndex = pIndex;
	}

	public String getmContent() {
		return mContent;
	}

	public boolean isCurrentIndex() {
		return mCurrentIndex;
	}

	public void setCurrentIndex(boolean pCurrentIndex) {
		this.mCurrentIndex = pCurrentIndex;
	}
}
