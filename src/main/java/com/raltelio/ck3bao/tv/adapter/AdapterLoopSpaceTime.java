/*
 * Supplies one row per StyleModel, each showing its content text and a marker icon that is visible
 * only for an entry whose isCurrentIndex flag is set. Rows use the shared space-item layout with
 * its separator line hidden, and recycled rows carry their ViewHolder in the tag. While binding,
 * the adapter records the position of the flagged row in mCurrentIndex.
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

public class AdapterLoopSpaceTime extends BaseAdapter {
    private List<StyleModel> mSpaceTimeModelList;
    private ViewHolder holder;
    private Activity mActivity;

    /**
     * Position of the flagged row bound most recently; it changes only when getView binds a row
     * whose model reports isCurrentIndex.
     */
    private int mCurrentIndex;


    public AdapterLoopSpaceTime(Activity context, List<StyleModel> list) {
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
            // The line is hidden once, at inflation; recycled rows keep that state because nothing
            // in this class shows it again.
            convertView.findViewById(R.id.view_style_line).setVisibility(View.GONE);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String contentstr = mSpaceTimeModelList.get(position).getmContent();
        holder.mTvContent.setText(contentstr);
        // Both branches set the visibility, so a recycled row that showed the marker for another
        // entry loses it.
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
    }
}
