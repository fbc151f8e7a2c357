/*
 * Settings screen that lets the user pick a weather display style and a "space" mode from two
 * grids. Only one grid is shown at a time, and the two buttons switch between them through
 * onClick. The saved choice for each grid is read from TvHealthSharepreference and marked in a
 * StyleModel list that feeds that grid's adapter. Clicking a different item saves it, sets the
 * weather-open flag to true and starts the weather service. Both grids' selection listeners share
 * mOldView to move a highlight colour between focused cells.
 */
package com.raltelio.ck3bao.tv.wether;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.activity.ActivityEnv;
import com.raltelio.ck3bao.tv.adapter.AdapterSpaceTime;
import com.raltelio.ck3bao.tv.adapter.AdapterWetherStyle;
import com.raltelio.ck3bao.tv.model.StyleModel;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;

import java.util.ArrayList;
import java.util.List;

public class ActivitySetWetherDisplayStyle extends ActivityEnv implements
		View.OnClickListener {

	private String TAG = getClass().getSimpleName();

	private Button mSetSpace, mSetStyle;
	private GridView mStyleGridView, mSpaceGridView;
	private TvHealthSharepreference mShare;

	/**
	 * Index of the currently chosen style; it matches the one StyleModel in mStyleModelList whose
	 * current flag is true.
	 */
	private int mStyleCurrentIndex;
	/**
	 * Index of the chosen space mode, kept in step with the current flag in mSpaceList in the same
	 * way.
	 */
	private int mSpaceCurrentIndex;

	private List<StyleModel> mStyleModelList;
	private List<StyleModel> mSpaceList;

	private AdapterWetherStyle mAdapterStyle;
	private AdapterSpaceTime mAdapterSpaceTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_set_display_style);

		// Order matters: initData reads mShare and the grids, which are set up in initView, and
		// bindListener attaches to grids that already have adapters.
		initView();
		initData();
		bindListener();
	}

	private void initData() {
		mStyleModelList = new ArrayList<StyleModel>();
		mSpaceList = new ArrayList<StyleModel>();
		// Both saved indexes default to 0 when nothing has been stored, so the first entry of each
		// list starts as the chosen one.
		mSpaceCurrentIndex = mShare.getInt(UtilConstants.KEY_WETHER_SPACE_MODE,
				0);
		mStyleCurrentIndex = mShare.getInt(UtilConstants.KEY_WEHTER_DISPLAY_STYLE,
				0);

		for (int i = 0; i < UtilConstants.mValuesOpenClose.length; i++) {
			String mContent = UtilConstants.mValuesOpenClose[i];
			// Exactly one model is flagged as current when the saved index falls inside the array.
			// For example, saved index 1 gives flags false, true, false... for the space entries.
			boolean isCurrentIndex = i == mSpaceCurrentIndex ? true : false;
			StyleModel model = new StyleModel(mContent, isCurrentIndex, i);
			mSpaceList.add(model);
		}

		mAdapterSpaceTime = new AdapterSpaceTime(this, mSpaceList);
		mSpaceGridView.setAdapter(mAdapterSpaceTime);

		for (int i = 0; i < UtilConstants.mWetherStyleS.length; i++) {
			String mContent = UtilConstants.mWetherStyleS[i];
			boolean isCurrentIndex = i == mStyleCurrentIndex ? true : false;
			StyleModel model = new StyleModel(mContent, isCurrentIndex, i);
			mStyleModelList.add(model);
		}
		mAdapterStyle = new AdapterWetherStyle(this, mStyleModelList);
		mStyleGridView.setAdapter(mAdapterStyle);
		// Opens on the style grid, matching the button colours set in initView.
		mSpaceGridView.setVisibility(View.GONE);
		mStyleGridView.setVisibility(View.VISIBLE);
	}

	/**
	 * Cell last given the highlight colour. Both grids share it, so a newly selected cell in
	 * either grid clears the highlight from the previously selected one, whichever grid it was in.
	 */
	private View mOldView;

	private void bindListener() {
		mStyleGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position,
					long id) {

				// Any exception while recolouring is swallowed, so a failed highlight never breaks
				// focus movement.
				try {
					if (mOldView != null) {
						mOldView.setBackgroundColor(getResources().getColor(
								R.color.color_airstation_item_bg));
					}

					v.setBackgroundColor(getResources().getColor(
							R.color.color_airstation_select_item_bg));
					mOldView = v;
				} catch (Exception e) {
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (mOldView != null) {
					mOldView.setBackgroundColor(getResources().getColor(
							R.color.color_airstation_item_bg));
				}
			}
		});// 选中监听

		mSpaceGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					if (mOldView != null) {
						mOldView.setBackgroundColor(getResources().getColor(
								R.color.color_airstation_item_bg));
					}

					v.setBackgroundColor(getResources().getColor(
							R.color.color_airstation_select_item_bg));
					mOldView = v;
				} catch (Exception e) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (mOldView != null) {
					mOldView.setBackgroundColor(getResources().getColor(
							R.color.color_airstation_item_bg));
				}
			}
		});// 选中监听

		mStyleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the item that is already chosen does nothing. The old index is still
				// used to clear its flag before it is overwritten. For example, going from current
				// 2 to a click at 0 sets model 0 true, sets model 2 false, then saves 0.
				if (mStyleCurrentIndex != position) {
					// 开启天气预报
					mShare.saveBoolean(UtilConstants.KEY_WETHER_OPEN, true);
					mStyleModelList.get(position).setCurrentIndex(true);
					mStyleModelList.get(mStyleCurrentIndex).setCurrentIndex(
							false);
					mStyleCurrentIndex = position;
					mShare.saveInt(UtilConstants.KEY_WEHTER_DISPLAY_STYLE, position);
					mAdapterStyle.notifyDataSetChanged();
					// Restarts the weather service so it picks up the style just saved.
					UtilMethods.startWetherService(getApplication()
							.getApplicationContext());
					mStyleCurrentIndex = position;

				}

			}
		});// 点击监听

		mSpaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same flow as the style grid: set the new flag, clear the old one, persist,
				// refresh, restart the service, and only then update mSpaceCurrentIndex, because
				// the clear step still needs the old index.
				if (mSpaceCurrentIndex != position) {
					// 开启天气预报
					mShare.saveBoolean(UtilConstants.KEY_WETHER_OPEN, true);
					mSpaceList.get(position).setCurrentIndex(true);
					mSpaceList.get(mSpaceCurrentIndex).setCurrentIndex(false);
					mShare.saveInt(UtilConstants.KEY_WETHER_SPACE_MODE, position);
					mAdapterSpaceTime.notifyDataSetChanged();
					UtilMethods.startWetherService(getApplication()
							.getApplicationContext());
					mSpaceCurrentIndex = position;
				}

			}
		});// 点击监听
	}

	private void initView() {
		mSetSpace = (Button) findViewById(R.id.set_btn_set_space);
		mSetSpace.setOnClickListener(this);
		mSetStyle = (Button) findViewById(R.id.set_btn_set_style);
		mSetStyle.setOnClickListener(this);

		mStyleGridView = (GridView) findViewById(R.id.gv_style);
		mSpaceGridView = (GridView) findViewById(R.id.gv_space);
		mShare = TvHealthSharepreference.getInstance(this);

		// The style button starts in the selected colour because the style grid is the one shown
		// first.
		mSetSpace.setTextColor(getResources().getColor(R.color.white));
		mSetStyle.setTextColor(getResources().getColor(
				R.color.style_select_btn));
		// The share-code button from the shared layout is hidden on this screen.
		findViewById(R.id.set_btn_share_code).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View pView) {
		// Each button shows its own grid, hides the other, and swaps the two button colours so the
		// active tab stands out.
		switch (pView.getId()) {
		case R.id.set_btn_set_style:
			mStyleGridView.setVisibility(View.VISIBLE);
			mSpaceGridView.setVisibility(View.GONE);
			mSetSpace.setTextColor(getResources().getColor(R.color.white));
			mSetStyle.setTextColor(getResources().getColor(
					R.color.style_select_btn));
			break;
		case R.id.set_btn_set_space:
			mStyleGridView.setVisibility(View.GONE);
			mSpaceGridView.setVisibility(View.VISIBLE);
			mSetSpace.setTextColor(getResources().getColor(
					R.color.style_select_btn));
			mSetStyle.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

}
