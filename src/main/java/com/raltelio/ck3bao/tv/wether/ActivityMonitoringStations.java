/*
 * Shows the air-quality monitoring stations for one city on a TV screen. The city id, name and AQI
 * come in as Intent extras, and the header is filled from the name and AQI. The id starts an
 * asynchronous station request whose result comes back as a Message on mHandlerGetData.
 * processMsgData then either binds the returned list to the ListView or shows a failure toast. A
 * selection listener moves a highlight colour onto whichever row has focus, tracked through
 * mOldView.
 */
package com.raltelio.ck3bao.tv.wether;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.activity.ActivityEnv;
import com.raltelio.ck3bao.tv.adapter.AdapterWetherStations;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;

import java.util.List;
import java.util.Map;

public class ActivityMonitoringStations extends ActivityEnv {
	private String TAG = ActivityMonitoringStations.class.getSimpleName();
	private ListView mDatalListView;
	private TextView mCityNameTv, mAqiTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_monitoring_stations);
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		mDatalListView = (ListView) findViewById(R.id.lv_wether_city);
		mCityNameTv = (TextView) findViewById(R.id.tv_monitoring_station_city_name);
		mAqiTv = (TextView) findViewById(R.id.tv_monitoring_station_city_aqi);
	}

	private void initData() {
		String cityId = getIntent().getStringExtra("cityId");
		String cityName = getIntent().getStringExtra("cityName");
		String cityAqi = getIntent().getStringExtra("cityAqi");
		// The drawable is looked up before the null check on cityAqi, but it is only applied when
		// cityAqi is non-null.
		Map<String, Object> map = UtilMethods.getAqiLeveDrawable(getApplicationContext(), cityAqi);
		Drawable aqiDrawable = (Drawable) map.get("drawable");
		if (cityName != null) {
			mCityNameTv.setText(cityName);
		}
		// The bare "AQI " label stays as the fallback when no AQI extra was passed.
		mAqiTv.setText("AQI ");
		if (cityAqi != null) {
			mAqiTv.setText("AQI " + cityAqi);
			mAqiTv.setBackgroundDrawable(aqiDrawable);
		}

		// Without a city id no request is made, so the list stays empty.
		if (cityId != null) {
			RequestDataMethod mRequestDataMethod = new RequestDataMethod(mHandlerGetData);
			mRequestDataMethod.getAirStationsFromThinkpage(cityId);
		}
		// Clearing the previously highlighted row means the first selection only colours the new
		// row.
		mOldView = null;

		mDatalListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (mOldView != null) {
					// Restores the normal background on the row that loses the highlight, so only
					// one row is highlighted at a time.
					mOldView.setBackgroundColor(getResources().getColor(R.color.color_airstation_item_bg));
				}

				v.setBackgroundColor(getResources().getColor(R.color.color_airstation_select_item_bg));
				mOldView = v;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * A Handler built with the no-argument constructor is tied to the looper of the thread that
	 * creates the activity, so the UI updates in processMsgData run on that thread. Overriding
	 * dispatchMessage sends every message straight to processMsgData, with no handleMessage step.
	 */
	private Handler mHandlerGetData = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			processMsgData(msg);
		}
	};

	private void processMsgData(Message msg) {
		switch (msg.what) {
		case UtilConstants.GET_AIR_STATIONS_DATA_SUCCESS:
			// A success message with a null payload leaves the list unchanged.
			if (msg.obj != null) {
				try {
					Log.e(TAG, "msg:" + msg.obj.toString());
					// The raw cast is unchecked. If the payload is not a List, or the adapter
					// constructor throws, the exception is printed and the list keeps its earlier
					// contents.
					List mListStations = (List) msg.obj;
					AdapterWetherStations mAdapterWetherStations = new AdapterWetherStations(this, mListStations);
					mDatalListView.setAdapter(mAdapterWetherStations);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case UtilConstants.GET_AIR_STATIONS_DATA_FAILED:
			// The failure payload is added to the toast text as-is, so a null obj shows as "null".
			Toast toast = Toast.makeText(getBaseContext(), "请求数据失败：" + msg.obj, Toast.LENGTH_LONG);
			toast.show();
			break;
		default:
			break;
		}
	}

	private View mOldView;
}
