/*
 * Turns location callbacks into messages for the handler given at construction. A callback
 * succeeds only when it is a network fix with a non-empty address. The handler then gets
 * LOCATION_SUCCESS with the location as the message object. Any other callback, including a null
 * one, increments a failure counter and sends an empty LOCATION_FAILED message.
 */
package com.raltelio.ck3bao.tv.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.raltelio.ck3bao.tv.util.UtilConstants;

public class MySearchListener implements BDLocationListener {

    private Handler mHandler;
    private int mLocationNum = 0;
    private int mMaxLocationNum = 5;
    private static final String TAG = "MySearchListener";


    public MySearchListener(Handler m) {
        mHandler = m;
        mLocationNum = 0;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        Log.d(TAG, "msg定位返回:" + location);

        if (location == null) {
            tryAgainCount();
        }else {
            int locType = location.getLocType();
            StringBuffer sb = new StringBuffer();
            // GPS and other fix types fail here even when they carry an address.
            if (locType == BDLocation.TypeNetWorkLocation && location.getAddrStr() != null) {
                // A null address string appends nothing, so it counts as a failure.
                sb.append(location.getAddrStr());
            }
            Log.d(TAG, "msg:" + sb.toString());
            Message msg = new Message();
            // An empty address counts as a failure too.
            if (sb.toString().equals("")) {
                tryAgainCount();
            }else {
                msg.obj = location;
                msg.what = UtilConstants.LOCATION_SUCCESS;
                mHandler.sendMessage(msg);
            }
        }

    }

    private void tryAgainCount() {
        mLocationNum ++;
        Log.e(TAG,"定位失败  mLocationNum" + mLocationNum);
        mHandler.sendEmptyMessage(UtilConstants.LOCATION_FAILED);
    }
}
