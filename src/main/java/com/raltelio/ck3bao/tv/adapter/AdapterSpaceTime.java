/*
 * Supplies rows for a StyleModel list in the space-item layout, showing each entry's content and a
 * marker icon that is visible only for the entry flagged by isCurrentIndex. Background and
 * separator line depend on position: rounded top at 0, rounded bottom without the line at 5, and a
 * center background at every other position. With six entries, the first and last rows therefore
 * get the rounded ends. Rows are recycled through a ViewHolder in the tag, and the flagged row's
 * position is saved in mCurrentIndex while binding.
 */
package com.raltelio.ck3bao.tv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.model.StyleModel;

import java.util.List;

public class AdapterSpaceTime extends BaseAdapter {
    private List<StyleModel> mSpaceTimeModelList;
    private ViewHolder holder;
    private Activity mActivity;

    /**
     * Position of the flagged row bound most recently; only getView updates it.
     */
    private int mCurrentIndex;


    public AdapterSpaceTime(Activity context, List<StyleModel> list) {
        this.mSpaceTimeModelList = list;
        this.mActivity = context;
    }

    @Override
    public int getCount() {
        return mSpaceTimeModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSpaceTimeModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_space_item, null);
            convertView.setTag(holder);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_set_space);
            holder.mIvSelect = (ImageView) convertView.findViewById(R.id.iv_set_space);
            holder.mSpaceLine = convertView.findViewById(R.id.view_style_line);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 5 is the only one given the bottom shape. A list of 4 entries ends with a
        // center row, and a list of 8 gives rows 6 and 7 the center style too. Every case sets
        // both the background and the line, so recycled rows are fully restyled.
        switch (position) {
            case 0:
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_top);
                holder.mSpaceLine.setVisibility(View.VISIBLE);
                break;
            case 5:
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
                holder.mSpaceLine.setVisibility(View.GONE);
                break;
            default:
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_center);
                holder.mSpaceLine.setVisibility(View.VISIBLE);
                break;
        }

        String contentstr = mSpaceTimeModelList.get(position).getmContent();
        holder.mTvContent.setText(contentstr);
        // Both branches set the marker's visibility, so a recycled row cannot keep a marker from
        // another entry.
        if (mSpaceTimeModelList.get(position).isCurrentIndex()) {
            mCurrentIndex = position;
            holder.mIvSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mIvSelect.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView mTvContent;
        ImageView mIvSelect;
        View mSpaceLine;
    }
}
