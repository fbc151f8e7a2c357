/*
 * On a boot-completed or connectivity-change broadcast, requests the latest data for the UUID
 * stored on the sdcard and restarts the APK download service. The service gets a flag telling
 * which broadcast triggered it. The request answers through mHandler. A success map whose text is
 * longer than 30 characters drives processDataJumpTo, while any other outcome falls back to the
 * map last saved to a file. processDataJumpTo stores tvAppId in ActivityEnv and starts the weather
 * or single-source service according to "type". mContext is set in onReceive and read later from
 * the handler, so onReceive must run before any message arrives.
 */
package com.raltelio.ck3bao.tv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelio.ck3bao.tv.activity.ActivityEnv;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.service.DownLoadApkService;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;

import java.util.Map;

public class BootReceiver extends BroadcastReceiver{
	private static final String TAG = "BootReceiver";
	/**
	 * Compared against the incoming action; only these two actions trigger any work.
	 */
	private static final String BootAction = "android.intent.action.BOOT_COMPLETED";
	private static final String NetAction = "android.net.conn.CONNECTIVITY_CHANGE";
	private Context mContext;
	/**
	 * @功能：处理异步消息
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS:
				@SuppressWarnings("unchecked")
				Map<Object,Object> _map = (Map<Object, Object>) msg.obj;
				if(_map != null){
					// The map's text length serves as a size check. For example, "{type=x,
					// tvAppId=y}" has 19 characters, so it counts as a failure and the saved data
					// is used instead.
					if(_map.toString().length() > 30){
						processDataJumpTo(_map);			
					}else{
						processFailed();
					}
				}else{
					processFailed();
				}
				break;
			case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED:
				processFailed();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept so the handler callbacks, which get no context, can start services later.
		mContext = context;
        if (intent != null) {
        	Log.e(TAG, "***********intent:" + intent.getAction());
            // Both actions first request data, and the version check then differs only in the
            // bootRequest extra: 1 for boot and 0 for a network change.
            if (intent.getAction().equals(BootAction) || intent.getAction().equals(NetAction)) {
            	startService(context);
            	if(intent.getAction().equals(BootAction)){
            		//开启服务来进行检测是否有新的版本
            		startCheckVersionApp(context, 1);
            	}else if(intent.getAction().equals(NetAction)){
            		//网络切换时同样开启检测服务
            		startCheckVersionApp(context, 0);
            	}
            	
            }
        }
	}
	
	/**
	 * @功能：开启服务进行检查版本操作
	 */
	private void startCheckVersionApp(Context pContext, int pBootRequest){
		// Stopping first makes a running instance end before a fresh start delivers this
		// bootRequest value.
		pContext.stopService(new Intent(pContext, DownLoadApkService.class));
		Intent _intent = new Intent(pContext, DownLoadApkService.class);
		_intent.putExtra("bootRequest", pBootRequest);
		pContext.startService(_intent);
	}
	
	/**
	 * @功能：根据设备标识请求最新数据
	 * @param pContext：上下文对象
	 */
	private void startService(Context pContext){
		UtilMethods.getMacAddress(pContext);
		String _uuId = UtilMethods.getUUIDFromSdcard();
		// A null or empty UUID means no request is made, so no handler message follows and nothing
		// jumps.
		if(_uuId != null){
			if(!_uuId.equals("")){
				RequestDataMethod mRequestDataMethod = new RequestDataMethod(mHandler);
				mRequestDataMethod.getStorageLatestAgent(_uuId);
			}
		}
	}
	
	/**
	 * @功能：重新去判断上一次跳入的界面
	 */
	@SuppressWarnings("unchecked")
	private void processFailed() {
		// Falls back to the map saved from an earlier run. A cast failure is caught and printed,
		// and then nothing starts.
		Object pLocalData = FileOperate.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
		if(pLocalData != null){
			try {
				Map<Object,Object> _map = (Map<Object, Object>) pLocalData;
				processDataJumpTo(_map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @功能：去进行页面跳入
	 * @param _map：进行跳转解析数据
	 */
	private void processDataJumpTo(Map<Object, Object> _map){
		String _type;
		// Both "type" and "tvAppId" must be present. tvAppId is stored before the type is
		// compared, so it is saved even when the type matches neither service.
		if (_map.containsKey("type")) {
			_type = _map.get("type").toString();
			if (_map.containsKey("tvAppId")) {
				ActivityEnv.mTvAppId = _map.get("tvAppId").toString();
				// 开启跳入相关界面
				if (_type.equals(UtilConstants.WETHER_TYPE)) {
					UtilMethods.startWetherService(mContext);
				} else if (_type.equals(UtilConstants.SINGLE_SOURCE)) {
					UtilMethods.startService(mContext);
				}
			}
		}
	}
	

}
