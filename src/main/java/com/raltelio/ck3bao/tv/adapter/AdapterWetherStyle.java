/*
 * Binds StyleModel entries to the same style-item layout that AdapterStyle uses, with weather
 * images for the first three positions. Each call sets the content text and the current-entry
 * marker. Position 0 shows the divider and positions 1 and 2 hide it. No row background is set
 * here. Positions past 2 keep the image and divider the reused row already had.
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

public class AdapterWetherStyle  extends BaseAdapter{
	
	private List<StyleModel> mSpaceTimeModelList;
	private Activity mActivity;
	/**
	 * Shared scratch field that getView overwrites on each call before using it.
	 */
	private ViewHolder holder;
	private int mCurrentIndex;
	
	
	public AdapterWetherStyle(Activity context, List<StyleModel> list){
		mSpaceTimeModelList = list;
		mActivity = context;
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
		// The id is the position itself, so it changes whenever entries move.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_style_item, null);
			convertView.setTag(holder);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_set_space);
			holder.mIvSelect = (ImageView) convertView.findViewById(R.id.iv_set_space);
			holder.mIvBg = (ImageView) convertView.findViewById(R.id.iv_style_bg);
			holder.mSpaceLine = convertView.findViewById(R.id.view_style_line);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String contentstr = mSpaceTimeModelList.get(position).getmContent();
		holder.mTvContent.setText(contentstr);
		// The divider is set only inside these cases, so for positions past 2 a recycled row may
		// keep it hidden from position 1 or 2.
		switch (position) {
		case 0:
			holder.mSpaceLine.setVisibility(View.VISIBLE);
			holder.mIvBg.setImageResource(R.drawable.img_style_wether_top);
			break;
		case 1:
			holder.mIvBg.setImageResource(R.drawable.img_style_wether_buttom);
			holder.mSpaceLine.setVisibility(View.GONE);
			break;
		case 2:
			holder.mIvBg.setImageResource(R.drawable.img_style_wether_top_left);
			holder.mSpaceLine.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Both branches set the marker, so a recycled row never keeps another entry's marker.
		if(mSpaceTimeModelList.get(position).isCurrentIndex()){
			mCurrentIndex = position;
			holder.mIvSelect.setVisibility(View.VISIBLE);
		}else{
			holder.mIvSelect.setVisibility(View.GONE);	
		}
		return convertView;
	}
	
	
	private static class ViewHolder{
		TextView mTvContent;
		ImageView mIvSelect,mIvBg;
		View mSpaceLine;
	}

}
