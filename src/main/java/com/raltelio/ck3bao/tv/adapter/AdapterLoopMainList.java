/*
 * Supplies one list row per BeanFile, in list order without wrapping, showing the file name,
 * weather city name, device serial number and file status. Rows are recycled through a ViewHolder
 * kept in each row's tag, so view lookups happen only when a row is first inflated. The
 * constructor stores the caller's list itself, and getCount reads its size on each call.
 */
package com.raltelio.ck3bao.tv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.model.BeanFile;

import java.util.List;

public class AdapterLoopMainList extends BaseAdapter {

    private List<BeanFile> mJsonArray;

    private Activity mActivity;
    /**
     * Holder of the row bound most recently; getView reassigns it on each call.
     */
    private ViewHolder holder;


    public AdapterLoopMainList(Activity context, List<BeanFile> pJsonArray) {
        this.mJsonArray = pJsonArray;
        this.mActivity = context;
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
        // A recycled row keeps its holder in the tag; a new row is inflated from the main-list
        // item layout without a parent.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_loop_main_list_item, null);
            convertView.setTag(holder);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_loop_name);
            holder.mTvLocation = (TextView) convertView.findViewById(R.id.tv_loop_location);
            holder.mTvDeviceSN = (TextView) convertView.findViewById(R.id.tv_loop_device_sn);
            holder.mTvState = (TextView) convertView.findViewById(R.id.tv_loop_state);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind overwrites all four fields, so a recycled row never keeps a previous entry's
        // text.
        holder.mTvName.setText(mJsonArray.get(position).getFile_name());
        holder.mTvLocation.setText(mJsonArray.get(position).getWeather_city_name());
        holder.mTvDeviceSN.setText(mJsonArray.get(position).getDevice_sn());
        holder.mTvState.setText(mJsonArray.get(position).getFile_status());
        return convertView;
    }

    /**
     * Writes pData into pTv and returns true, unless pData is null, the literal text "null", or
     * contains a question mark; in those cases the view is left unchanged and false is returned.
     * For example "12?" returns false.
     */
    private boolean setTextData(String pData, TextView pTv) {
        if (pData == null || pData.equals("null") || pData.contains("?")) {
            return false;
        }
        pTv.setText(pData);
        return true;
    }

    private static class ViewHolder {
        TextView mTvName;
        TextView mTvLocation;
        TextView mTvDeviceSN;
        TextView mTvState;
    }
}
