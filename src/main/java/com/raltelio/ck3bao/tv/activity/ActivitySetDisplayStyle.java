/*
 * A settings screen with three tab buttons, each showing one grid of options, and each grid backed
 * by a list of StyleModel entries built from a UtilConstants string array. onCreate runs initView,
 * which finds the views, gets the preference store and colors the tabs; then initData, which reads
 * the saved indices, builds lists and adapters and shows the style grid; then bindListener.
 * Clicking a grid item moves the current mark to it, saves its index and, for the style and space
 * grids, sets KEY_OPEN and calls UtilMethods.startService. All three grids share mOldView for
 * their focus highlight.
 */
package com.raltelio.ck3bao.tv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapter.AdapterQrcode;
import com.raltelio.ck3bao.tv.adapter.AdapterSpaceTime;
import com.raltelio.ck3bao.tv.adapter.AdapterStyle;
import com.raltelio.ck3bao.tv.model.StyleModel;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;

import java.util.ArrayList;
import java.util.List;

public class ActivitySetDisplayStyle extends ActivityEnv implements View.OnClickListener{
    private Button mSetStyle;
    private Button mSetSpace;
    private AdapterStyle mAdapterStyle;
    private GridView mStyleGridView;
    /**
     * Index of the style entry now marked current, kept equal to the stored KEY_DISPLAY_STYLE
     * value; the click handler needs it to unmark the old entry before overwriting it.
     */
    private int mStyleCurrentIndex;
    private List<StyleModel> mStyleModelList;
    private TvHealthSharepreference mShare;
    /**
     * Last item view painted with the highlight color by any of the three selection listeners;
     * because it is shared, moving focus into another grid restores the item last highlighted in
     * the previous one.
     */
    private View mOldView;
    private int mSpaceCurrentIndex;
    private List<StyleModel> mSpaceList;
    private GridView mSpaceGridView;
    private AdapterSpaceTime mAdapterSpaceTime;
    private Button mSetQrCode;
    private AdapterQrcode mAdapterQrcode;
    private int mQrcodeCurrentIndex;
    private List<StyleModel> mShareQrCodeList;
    private GridView mQrcodeGridView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_set_display_style);
        // initView must run first, since initData reads mShare and sets adapters on the grids that
        // initView looks up.
        initView();
        initData();
        bindListener();
    }

    private void initData() {
        mStyleModelList = new ArrayList<StyleModel>();
        mSpaceList = new ArrayList<StyleModel>();
        mShareQrCodeList = new ArrayList<StyleModel>();
        // Each saved index defaults to 0 when nothing is stored, so the first option of each list
        // is marked on first launch.
        mSpaceCurrentIndex = mShare.getInt(UtilConstants.KEY_SPACE_MODE, 0);
        mStyleCurrentIndex = mShare.getInt(UtilConstants.KEY_DISPLAY_STYLE, 0);
        mQrcodeCurrentIndex = mShare.getInt(UtilConstants.KEY_SHOW_SHARE_QRCODE, 0);
        // One StyleModel per option string, flagged true only at the saved index; for example, a
        // saved value of 1 over two strings gives entries false, true.
        for(int i = 0;i<UtilConstants.mValuesOpenClose.length;i++){
            String mContent = UtilConstants.mValuesOpenClose[i];
            boolean isCurrentIndex = false;
            if(i == mSpaceCurrentIndex){
                isCurrentIndex = true;
            }
            StyleModel model = new StyleModel(mContent, isCurrentIndex, i);
            mSpaceList.add(model);
        }
        mAdapterSpaceTime = new AdapterSpaceTime(this, mSpaceList);
        mSpaceGridView.setAdapter(mAdapterSpaceTime);
        
        for(int i = 0;i<UtilConstants.mValuesStyle.length;i++){
            String mContent = UtilConstants.mValuesStyle[i];
            boolean isCurrentIndex = false;
            if(i == mStyleCurrentIndex){
                isCurrentIndex = true;
            }
            StyleModel model = new StyleModel(mContent, isCurrentIndex, i);
            mStyleModelList.add(model);
        }
        mAdapterStyle = new AdapterStyle(this, mStyleModelList);
        mStyleGridView.setAdapter(mAdapterStyle);
        // Same construction for the QR code options, using the value stored under
        // KEY_SHOW_SHARE_QRCODE.
        for(int i = 0;i<UtilConstants.mValuesQrcode.length;i++){
            String mContent = UtilConstants.mValuesQrcode[i];
            boolean isCurrentIndex = false;
            if(i == mQrcodeCurrentIndex){
                isCurrentIndex = true;
            }
            StyleModel model = new StyleModel(mContent, isCurrentIndex, i);
            mShareQrCodeList.add(model);
        }
        //二维码
        mAdapterQrcode = new AdapterQrcode(this, mShareQrCodeList);
        mQrcodeGridView.setAdapter(mAdapterQrcode);
        
        // The style grid starts visible, matching initView, which gives the style button the
        // selected text color.
        mSpaceGridView.setVisibility(View.GONE);
        mStyleGridView.setVisibility(View.VISIBLE);
        mQrcodeGridView.setVisibility(View.GONE);
    }

    private void bindListener() {
        // Selection listeners follow focus moves such as remote or D-pad navigation, not clicks:
        // the newly selected view gets the highlight color and the previously highlighted one gets
        // the normal item background.
        mStyleGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Any exception while recoloring is caught and ignored, so mOldView is only
                // replaced when the recoloring succeeded.
                try {
                    if(mOldView != null){
                        mOldView.setBackgroundColor(getResources().getColor(R.color.color_airstation_item_bg));
                    }
                    view.setBackgroundColor(getResources().getColor(R.color.color_airstation_select_item_bg));
                    mOldView = view;
                } catch (Exception e) {
                }
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only the background is reset here; mOldView keeps pointing at that view until
                // the next selection.
                if(mOldView != null){
                    mOldView.setBackgroundColor(getResources().getColor(R.color.color_airstation_item_bg));
                }
            }
        });
        
        mSpaceGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    if(mOldView != null){
                        mOldView.setBackgroundColor(getResources().getColor(R.color.color_airstation_item_bg));
                    }
                    view.setBackgroundColor(getResources().getColor(R.color.color_airstation_select_item_bg));
                    mOldView = view;
                } catch (Exception e) {
                }
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if(mOldView != null){
                    mOldView.setBackgroundColor(getResources().getColor(R.color.color_airstation_item_bg));
                }
            }
        });
       
        mQrcodeGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if(null != mOldView){
                        mOldView.setBackgroundColor(getResources().getColor(R.color.color_airstation_item_bg));
                    }
                    view.setBackgroundColor(getResources().getColor(R.color.color_airstation_select_item_bg));
                    mOldView = view;
                } catch (Exception e) {
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if(null != mOldView){
                    mOldView.setBackgroundColor(getResources().getColor(R.color.color_airstation_item_bg));
                }
            }
        });
        
        mStyleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Clicking the entry that is already current returns early, so nothing is saved
                // and the service is not started again.
                if(mStyleCurrentIndex == position){
                    return;
                }
                mShare.saveBoolean(UtilConstants.KEY_OPEN, true);
                // Example: current index 0, click on 2: entry 2 becomes true, entry 0 false, 2 is
                // stored, the adapter redraws and mStyleCurrentIndex becomes 2. The field is
                // updated last because the line below still needs the old index.
                mStyleModelList.get(position).setCurrentIndex(true);
                mStyleModelList.get(mStyleCurrentIndex).setCurrentIndex(false);
                mShare.saveInt(UtilConstants.KEY_DISPLAY_STYLE, position);
                mAdapterStyle.notifyDataSetChanged();
                // startService is called with the application context after the new index has been
                // stored.
                UtilMethods.startService(getApplication().getApplicationContext());
                mStyleCurrentIndex = position;
            }
        });
        
        mSpaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Same early return as the style grid when the clicked position is already
                // current.
                if(mSpaceCurrentIndex == position){
                    return;
                }
                // As in the style grid, every change here sets KEY_OPEN to true before storing the
                // new index.
                mShare.saveBoolean(UtilConstants.KEY_OPEN, true);
                mSpaceList.get(position).setCurrentIndex(true);
                mSpaceList.get(mSpaceCurrentIndex).setCurrentIndex(false);
                mShare.saveInt(UtilConstants.KEY_SPACE_MODE, position);
                mAdapterSpaceTime.notifyDataSetChanged();
                // Like the style grid, the space grid starts the service after saving, and only
                // then records the new current index.
                UtilMethods.startService(getApplication().getApplicationContext());
                mSpaceCurrentIndex = position;
            }
        });
        
        mQrcodeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Clicking the current QR option changes nothing.
                if(mQrcodeCurrentIndex == position){
                    return;
                }
                // Unlike the other two grids, the QR grid only stores its index and redraws; it
                // sets no KEY_OPEN flag and does not call startService.
                mShareQrCodeList.get(position).setCurrentIndex(true);
                mShareQrCodeList.get(mQrcodeCurrentIndex).setCurrentIndex(false);
                mShare.saveInt(UtilConstants.KEY_SHOW_SHARE_QRCODE, position);
                mAdapterQrcode.notifyDataSetChanged();
                mQrcodeCurrentIndex = position;
            }
        });
    }
    /**
     * Finds the tab buttons and grids, registers this activity as the click listener for the three
     * buttons, and gets the preference store.
     */
    private void initView() {
        mSetSpace = (Button) findViewById(R.id.set_btn_set_space);
        mSetSpace.setOnClickListener(this);
        mSetStyle = (Button) findViewById(R.id.set_btn_set_style);
        mSetStyle.setOnClickListener(this);
        mStyleGridView = (GridView) findViewById(R.id.gv_style);
        // mShare is obtained here so it exists before initData reads the saved indices.
        mShare = TvHealthSharepreference.getInstance(this);
        mSpaceGridView = (GridView) findViewById(R.id.gv_space);
        mSetQrCode = (Button) findViewById(R.id.set_btn_share_code);
        mSetQrCode.setOnClickListener(this);
        // Initial text colors: the style tab uses the selected color and the other two are white,
        // matching the grid that initData leaves visible.
        mSetSpace.setTextColor(getResources().getColor(R.color.white));
        mSetStyle.setTextColor(getResources().getColor(R.color.style_select_btn));
        mSetQrCode.setTextColor(getResources().getColor(R.color.white));
        mQrcodeGridView = (GridView) findViewById(R.id.gv_qr_code);
    }
    @Override
    public void onClick(View v) {
        // Each tab button makes its own grid visible, hides the other two, and takes the selected
        // text color while the other buttons turn white; any other id falls to default and changes
        // nothing.
        switch (v.getId()) {
        case R.id.set_btn_set_space:
            mStyleGridView.setVisibility(View.GONE);
            mSpaceGridView.setVisibility(View.VISIBLE);
            mQrcodeGridView.setVisibility(View.GONE);
            mSetSpace.setTextColor(getResources().getColor(R.color.style_select_btn));
            mSetStyle.setTextColor(getResources().getColor(R.color.white));
            mSetQrCode.setTextColor(getResources().getColor(R.color.white));
            break;
        case R.id.set_btn_set_style:
            mStyleGridView.setVisibility(View.VISIBLE);
            mSpaceGridView.setVisibility(View.GONE);
            mQrcodeGridView.setVisibility(View.GONE);
            mSetSpace.setTextColor(getResources().getColor(R.color.white));
            mSetStyle.setTextColor(getResources().getColor(R.color.style_select_btn));
            mSetQrCode.setTextColor(getResources().getColor(R.color.white));
            break;
            //设置二维码的显示
        case R.id.set_btn_share_code:
            mStyleGridView.setVisibility(View.GONE);
            mSpaceGridView.setVisibility(View.GONE);
            mQrcodeGridView.setVisibility(View.VISIBLE);
            mSetSpace.setTextColor(getResources().getColor(R.color.white));
            mSetStyle.setTextColor(getResources().getColor(R.color.white));
            mSetQrCode.setTextColor(getResources().getColor(R.color.style_select_btn));
            break;
        default:
            break;
        }
    }

}
