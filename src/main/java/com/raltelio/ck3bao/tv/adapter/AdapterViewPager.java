/*
 * Pager adapter whose page count is the size of the sn list passed in. Each page is a freshly
 * inflated air-clean layout that is added to the container and returned as its own key, then
 * removed when the pager destroys it. The position is not used when building a page, so every page
 * starts from the same layout.
 */
package com.raltelio.ck3bao.tv.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltelio.ck3bao.tv.R;

import java.util.List;

/**
 * 空气净化器页面的适配器: 每个设备sn一页, 每页都是 layout_activity_air_clean
 */
public class AdapterViewPager extends PagerAdapter {
	private Context mContext;
	private List<String> mSnList;

	public AdapterViewPager(Context context, List<String> sns) {
		this.mContext = context;
		this.mSnList = sns;
	}

	@Override
	public int getCount() {
		return mSnList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the inflated view itself as
		// the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with attachToRoot false and then added explicitly, so the page view is what
		// gets returned; passing true would return the container instead.
		View _view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_activity_air_clean, container, false);
		container.addView(_view);
		return _view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
