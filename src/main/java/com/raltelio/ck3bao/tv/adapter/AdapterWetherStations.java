/*
 * Shows one row per station map of air-quality readings, with a name, an AQI cell and six
 * pollutant cells. getView gets or inflates the row and stores its holder in the shared field, and
 * updateView then reads that field to fill the row, so the two must run in that order. Each
 * reading goes through setTextData, which rejects "null" and values containing "?". Only an
 * accepted AQI value also gets a level drawable from UtilMethods as its cell background. An
 * exception while binding is printed, and the row keeps whatever was filled before it.
 */
package com.raltelio.ck3bao.tv.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.util.UtilMethods;

import java.util.List;
import java.util.Map;

public class AdapterWetherStations extends BaseAdapter{

	/**
	 * Each element maps keys such as "station", "aqi", "pm25", "pm10", "no2", "so2", "co" and "o3"
	 * to values whose toString is displayed; a missing key leaves that cell at "--".
	 */
	private List<Map<Object, Object>> mJsonArray;
	private Activity mActivity;
	/**
	 * Written by getView and read by updateView, so updateView always binds the row whose holder
	 * was set last.
	 */
	private ViewHolder holder;
	
	public AdapterWetherStations(Activity context, List<Map<Object, Object>> pJsonArray){
		mJsonArray = pJsonArray;
		mActivity = context;
	}

	@Override
	public int getCount() {
		return mJsonArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mJsonArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_wether_data_value_item, null);
			convertView.setTag(holder);
			holder.mTvStationName = (TextView) convertView.findViewById(R.id.tv_wether_stations_name);
			holder.mTvStationAqi = (TextView) convertView.findViewById(R.id.tv_wether_stations_aqi);
			holder.mTvStationPm25 = (TextView) convertView.findViewById(R.id.tv_wether_pm25);
			holder.mTvStationPm10 = (TextView) convertView.findViewById(R.id.tv_wether_pm10);
			holder.mTvStationNO2 = (TextView) convertView.findViewById(R.id.tv_wether_no2);
			holder.mTvStationSO2 = (TextView) convertView.findViewById(R.id.tv_wether_so2);
			holder.mTvStationCO = (TextView) convertView.findViewById(R.id.tv_wether_co);
			holder.mTvStationO3 = (TextView) convertView.findViewById(R.id.tv_wether_o3);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// This must stay after the if/else, because updateView works only through the holder field
		// assigned there.
		updateView(position);
		return convertView;
	}
	
	@SuppressWarnings("deprecation")
	private void updateView(int position){
		try {
			Map<Object, Object> jsonobject = mJsonArray.get(position);
			// A recycled row starts blank again, so no value of the station it showed before stays.
			for (TextView _tv : new TextView[] { holder.mTvStationName, holder.mTvStationAqi, holder.mTvStationPm25, holder.mTvStationPm10,
					holder.mTvStationNO2, holder.mTvStationSO2, holder.mTvStationCO, holder.mTvStationO3 }) {
				_tv.setText("--");
			}
			// A recycled row may still carry the previous station's AQI level drawable, so it is
			// cleared before the new value is checked.
			holder.mTvStationAqi.setBackgroundDrawable(null);
			if(jsonobject.containsKey("station")){
				// If the key is present with a null value, toString throws; the catch below then
				// stops binding this row, and the remaining cells keep "--".
				String stationName = jsonobject.get("station").toString();
				if(stationName != null){
					holder.mTvStationName.setText(stationName);
				}
			}
			if(jsonobject.containsKey("aqi")){
				String stationAqi = jsonobject.get("aqi").toString();				
				// The drawable is looked up only when the AQI text was accepted, so "null" or
				// values with "?" never reach getAqiLeveDrawable. Its result is a map whose
				// "drawable" entry is used as the background.
				if(setTextData(stationAqi, holder.mTvStationAqi)){
					Drawable _aqiDrawable = (Drawable)UtilMethods.getAqiLeveDrawable(mActivity, stationAqi).get("drawable");
					holder.mTvStationAqi.setBackgroundDrawable(_aqiDrawable);
				}
			}
			if(jsonobject.containsKey("pm25")){
				String stationPm25 = jsonobject.get("pm25").toString();
				setTextData(stationPm25, holder.mTvStationPm25);
			}
			if(jsonobject.containsKey("pm10")){
				String stationPm10 = jsonobject.get("pm10").toString();
				setTextData(stationPm10, holder.mTvStationPm10);
			}
			if(jsonobject.containsKey("no2")){
				String stationNO2 = jsonobject.get("no2").toString();
				setTextData(stationNO2, holder.mTvStationNO2);
			}
			if(jsonobject.containsKey("so2")){
				String stationSO2 = jsonobject.get("so2").toString();
				setTextData(stationSO2, holder.mTvStationSO2);
			}
			if(jsonobject.containsKey("co")){
				String stationCO = jsonobject.get("co").toString();
				setTextData(stationCO, holder.mTvStationCO);
			}
			if(jsonobject.containsKey("o3")){
				String stationO3 = jsonobject.get("o3").toString();
				setTextData(stationO3, holder.mTvStationO3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the text and returns true only for a non-null value that is not the literal "null" and
	 * has no "?". For example, "35" is shown and gives true, while "null" or "3?" give false and
	 * leave the row's blank "--".
	 */
	private boolean setTextData(String pData, TextView pTv){
		boolean _temp = false;
		if(pData != null){
			if(!pData.equals("null") && !pData.contains("?")){
				pTv.setText(pData);
				_temp = true;
			}
		}
		return _temp;
	}
	
	private static class ViewHolder{
		/**
		 * One field for each cell, filled once when the row is inflated.
		 */
		TextView mTvStationName,mTvStationAqi,mTvStationPm25,mTvStationPm10,mTvStationNO2,mTvStationSO2,mTvStationCO,mTvStationO3;
	}

}
