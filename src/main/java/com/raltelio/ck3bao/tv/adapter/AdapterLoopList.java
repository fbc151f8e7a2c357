/*
 * Supplies rows for an Android list widget from a list of BeanFile entries, folding each requested
 * position onto the backing list so the same entries repeat as the list scrolls. getView reuses a
 * recycled row when the list hands one back, keeping its TextViews in a ViewHolder stored as the
 * row's tag. It writes the file name and status into the row and sets the other four text fields
 * to empty text on every bind. The constructor stores the caller's list itself, so later changes
 * to that list show up on the next bind.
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

/**
 * Endlessly repeating list of files; positions wrap around the backing list.
 */
public class AdapterLoopList extends BaseAdapter {

    /**
     * Backing list shared with the caller; every getView call reads it again.
     */
    private List<BeanFile> mJsonArray;

    private Activity mActivity;
    /**
     * Holder of the row bound most recently; getView reassigns it on every call, so it is only
     * meaningful within one call.
     */
    private ViewHolder holder;

    public AdapterLoopList(Activity context, List<BeanFile> pJsonArray) {
        this.mJsonArray = pJsonArray;
        this.mActivity = context;
    }

    @Override
    public int getCount() {
        // The count is Integer.MAX_VALUE so the list scrolls without end, and every position is
        // folded back with position % size. With 3 files, position 7 shows file 1. An empty list
        // has no rows.
        return mJsonArray.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Uses the same folding as getCount, and the item id below is the folded index as well, so
        // repeated rows share ids.
        return mJsonArray.get(position % mJsonArray.size());
    }

    @Override
    public long getItemId(int position) {
        return position % mJsonArray.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Folded index into the backing list; with 4 files, position 10 gives 2.
        int pos = position % mJsonArray.size();
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once; otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_loop_data_item, null);
            convertView.setTag(holder);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_loop_name);
            holder.mTvPm25 = (TextView) convertView.findViewById(R.id.tv_loop_pm25);
            holder.mTvTvoc = (TextView) convertView.findViewById(R.id.tv_loop_tvoc);
            holder.mTvHcho = (TextView) convertView.findViewById(R.id.tv_loop_hcho);
            holder.mTvState = (TextView) convertView.findViewById(R.id.tv_loop_state);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_loop_time);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String nameStr = mJsonArray.get(pos).getFile_name();
        String stateStr = mJsonArray.get(pos).getFile_status();
        String pm25 = "";
        String tvoc = "";
        String hcho = "";
        String time = "";
        holder.mTvName.setText(nameStr);
        holder.mTvPm25.setText(pm25);
        holder.mTvTvoc.setText(tvoc);
        holder.mTvHcho.setText(hcho);
        holder.mTvState.setText(stateStr);
        holder.mTvTime.setText(time);
        return convertView;
    }

    /**
     * Caches the row's TextViews so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView mTvName;
        TextView mTvStationAqi;
        TextView mTvPm25;
        TextView mTvPm10;
        TextView mTvTvoc;
        TextView mTvHcho;
        TextView mTvState;
        TextView mTvTime;
    }
}
