/*
 * Shows each string of the array in the platform's plain spinner row layout, with no custom views.
 */
package com.raltelio.ck3bao.tv.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉框的适配器, 每一项显示一个字符串
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	public SpinnerArrayAdapter(Context context, String[] values) {
		super(context, android.R.layout.simple_spinner_item, values);
	}
}
