/*
 * Screen that only shows the indicators layout, with window setup and registration inherited from
 * ActivityEnv.
 */
package com.raltelio.ck3bao.tv.activity;

import android.os.Bundle;

import com.raltelio.ck3bao.tv.R;

public class ActivityIndicators extends ActivityEnv {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_indicators);
	}

}
