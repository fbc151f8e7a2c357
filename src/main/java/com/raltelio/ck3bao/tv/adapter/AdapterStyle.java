/*
 * Binds a list of StyleModel entries to rows inflated from one style-item layout. Each row shows
 * the entry's content text, a background image and row shape chosen by its position, and a marker
 * when the entry's isCurrentIndex is true. getView reuses a recycled row through the ViewHolder
 * stored as its tag. It then rewrites the text, divider and marker on every call, so they never
 * carry over from the position the row showed before. Only positions 0 to 8 get their own images
 * and shape.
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

public class AdapterStyle extends BaseAdapter{
	
	/**
	 * Held by reference, not copied, so getCount and getItem always read the caller's current
	 * list.
	 */
	private List<StyleModel> mSpaceTimeModelList;
	private Activity mActivity;
	/**
	 * Shared scratch field that getView overwrites on each call; it only refers to the row being
	 * bound at that moment.
	 */
	private ViewHolder holder;
	private int mCurrentIndex;
	
	
	public AdapterStyle(Activity context, List<StyleModel> list){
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
		// The id is just the position, so ids shift whenever entries are inserted or removed ahead
		// of a row.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled one is given, and its child views are looked
		// up once and kept in the holder.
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
		// The divider is reset to visible first because a recycled row may come from a position
		// that hid it.
		holder.mSpaceLine.setVisibility(View.VISIBLE);
		// Shapes group by position: 0 and 1 use the rounded-top background, 2 and 3 the center
		// one, and 4 to 8 the rounded-bottom one.
		switch (position) {
		case 0:
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_top);
			holder.mIvBg.setImageResource(R.drawable.img_style_jingjian_top);
			break;
		case 1:
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_top);
			holder.mIvBg.setImageResource(R.drawable.img_style_jingjian_bottom);
			break;
		case 2:
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_center);
			holder.mIvBg.setImageResource(R.drawable.img_style_jingjian_left);
			break;
		case 3:
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_center);
			holder.mIvBg.setImageResource(R.drawable.img_style_jingjian_top1);
			break;
		case 4:
			holder.mIvBg.setImageResource(R.drawable.img_style_jingjian_bottom1);
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
			break;
		case 5:
			holder.mIvBg.setImageResource(R.drawable.img_style_top);
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
			break;
		case 6:
			holder.mIvBg.setImageResource(R.drawable.img_style_bottom);
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
			break;
		case 7:
			// The divider is hidden only for positions 7 and 8; every other row shows it.
			holder.mSpaceLine.setVisibility(View.GONE);
			holder.mIvBg.setImageResource(R.drawable.img_style_left);
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
			break;
		case 8:
			holder.mSpaceLine.setVisibility(View.GONE);
			holder.mIvBg.setImageResource(R.drawable.img_style_right);
			convertView.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
			break;
		// From position 9 on, neither background nor image is set, so a recycled row keeps those
		// of the position it last showed.
		default:
			break;
		}
		// The marker is set in both branches because a recycled row may still show the marker of
		// another entry.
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
