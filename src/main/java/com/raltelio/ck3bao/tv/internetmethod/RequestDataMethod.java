/*
 * Calls several cloud functions through AVCloud and turns each reply into a Message for the
 * Handler passed in at construction. obj holds either the raw result or the error text. Storage
 * and appliance replies are also written to local files through FileOperate, keyed by place id or
 * by a fixed last-data name. Certain error texts cause those cached files to be deleted. put is a
 * separate helper that appends text to a file on external storage.
 */
package com.raltelio.ck3bao.tv.internetmethod;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck3bao.tv.activity.EnvApplication;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class RequestDataMethod {
	private String TAG = getClass().getSimpleName();
	private Handler mHandler;

	public RequestDataMethod(Handler mHandler) {
		super();
		this.mHandler = mHandler;
	}

	/**
	 * Appends s to /sdcard/<name>.txt in UTF-8 rather than replacing the file; any error is
	 * printed and swallowed.
	 */
	public static void put(String s,String name) {  
        try (FileOutputStream fout = new FileOutputStream("/sdcard/"+name+".txt",true)) {  
            OutputStreamWriter osw = new OutputStreamWriter(fout,"UTF-8");  
            osw.write(s);  
            osw.flush();  
            osw.close();  
            fout.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }          
    }  
	public void getStorageLatestById(final String pPlaceId, String pShareId) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("placeid", pPlaceId);
		_params.put("shareId", pShareId);

		AVCloud.callFunctionInBackground("getStorageLatest", _params, new FunctionCallback<Object>() {
			public void done(Object result, AVException error) {
				if (error == null) {
					Log.e(TAG, " getStorageLatest  arg0：" + result);
					Map<Object, Object> _map = (Map<Object, Object>) result;
					// The reply is cached in a file named by the place id, and then the raw result
					// is sent as REQUEST_CK3_BAO_DATA_SUCCESS.
					FileOperate.writeObjectToFile(_map,pPlaceId );
					Message msg = new Message();
					msg.obj = result;
					msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Log.e(TAG, " getStorageLatest     arg1：" + error.getMessage());
					Message msg = new Message();
					msg.obj = error.getMessage();
					msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_FAILED;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Follows the same flow as getStorageLatestById but uses getStorageLatest2 with only the place
	 * id and caches to the fixed last-data file. On failure, OperateLastFile uses the error text
	 * to decide whether that cache is removed.
	 */
	public void getStorageLatestAgent(final String pPlaceId) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("placeid", pPlaceId);

		AVCloud.callFunctionInBackground("getStorageLatest2", _params, new FunctionCallback<Object>() {
			public void done(Object result, AVException error) {
				if (error == null) {
					Log.e(TAG, " getStorageLatest2  arg0：" + result);
					Map<Object, Object> _map = (Map<Object, Object>) result;
					//write last_data.txt here;
					FileOperate.writeObjectToFile(_map,UtilConstants.SAVE_LAST_DATA_FILE_NAME );
					Message msg = new Message();
					msg.obj = result;
					msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Log.e(TAG, " getStorageLatest2     arg1：" + error.getMessage());
					//delete file
					OperateLastFile(error.getMessage());
					Message msg = new Message();
					msg.obj = error.getMessage();
					msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_FAILED;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	
	public void getAppliance(final String pPlaceId) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("sn", pPlaceId);
		_params.put("tvStats", 1);

		AVCloud.callFunctionInBackground("getAppliance", _params, new FunctionCallback<Object>() {
			public void done(Object result, AVException error) {
				if (error == null) {
					Log.e(TAG, " getAppliance  arg0：" + result);
					Map<Object, Object> _map = (Map<Object, Object>) result;
					// A null reply, or one carrying an error key, counts as failure even though
					// the call itself succeeded. With a null reply the error text is empty, which
					// matches none of the deletion texts.
					if (_map == null || _map.containsKey("error")) {
						String _error = "";
						if (_map != null) {
							_error = (String) _map.get("error");
						}
						// Example: the reply {error: share deleted} deletes
						// filesDir/tvenv/<placeId> and sends GET_APPLIANCE_DATA_FAILED with obj
						// "share deleted".
						deleteFile(pPlaceId, _error);
						Message msg = new Message();
						msg.obj = _error;
						msg.what = UtilConstants.GET_APPLIANCE_DATA_FAILED;
						mHandler.sendMessage(msg);
						return;
					}

					// Only a reply without an error key replaces the cached file for this id.
					FileOperate.writeObjectToFile(_map, pPlaceId);
					Message msg = new Message();
					msg.obj = result;
					msg.what = UtilConstants.GET_APPLIANCE_DATA_SUCCESS;
					mHandler.sendMessage(msg);

				} else {
					Log.e(TAG, " getAppliance     arg1：" + error.getMessage());
					String retrunMsg = error.getMessage();
					deleteFile(pPlaceId, retrunMsg);
					Message msg = new Message();
					msg.obj = error.getMessage();
					msg.what = UtilConstants.GET_APPLIANCE_DATA_FAILED;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Forwards the station list for a city without caching it. Success and failure map to the
	 * GET_AIR_STATIONS_DATA codes.
	 */
	public void getAirStationsFromThinkpage(String pCityId) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("cityId", pCityId);

		AVCloud.callFunctionInBackground("getAirStationsFromThinkpage", _params, new FunctionCallback<Object>() {
			public void done(Object result, AVException error) {
				if (error == null) {
					Log.e(TAG, " getAirStationsFromThinkpage  arg0：" + result);
					Message msg = new Message();
					msg.obj = result;
					msg.what = UtilConstants.GET_AIR_STATIONS_DATA_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Log.e(TAG, " getAirStationsFromThinkpage     arg1：" + error.getMessage());
					Message msg = new Message();
					msg.obj = error.getMessage();
					msg.what = UtilConstants.GET_AIR_STATIONS_DATA_FAILED;
					mHandler.sendMessage(msg);
					Log.d(TAG, " getAirStationsFromThinkpage：" + error.getMessage());
				}
			}
		});
	}
	
	/**
	 * Like the station lookup, the reply is forwarded unchanged as GET_QR_CODE_SUCCESS, or the
	 * error text is sent as GET_QR_CODE_FAILED.
	 */
	public void getTvAppQRCode(String pTvMac,String ptvName) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("tvMac", pTvMac);
		_params.put("tvName", ptvName);

		AVCloud.callFunctionInBackground("getTvAppQRCode", _params, new FunctionCallback<Object>() {
			public void done(Object result, AVException error) {
				if (error == null) {
					Log.e(TAG, " getTvAppQRCode  arg0：" + result);
					Message msg = new Message();
					msg.obj = result;
					msg.what = UtilConstants.GET_QR_CODE_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Log.e(TAG, " getTvAppQRCode     arg1：" + error.getMessage());
					Message msg = new Message();
					msg.obj = error.getMessage();
					msg.what = UtilConstants.GET_QR_CODE_FAILED;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Deletes tvenv/last_data.txt under the app's files directory only when the message contains
	 * one of four known texts. Any other error keeps the cached data.
	 */
	private void OperateLastFile(String pReturnMsg){
		if(pReturnMsg.contains("FileNotFoundException")  
				|| pReturnMsg.contains("没有匹配授权的数据显示") || 
				pReturnMsg.contains("storage not found")|| pReturnMsg.contains("share deleted")){
			String  filePath = EnvApplication.getInstance().getBaseContext().getFilesDir()  + "/tvenv/last_data.txt";
			FileOperate.delete(new File(filePath));
		}
	}


	public void getCloudStorageShareQRCode(Context pContext, String pPlaceId, String pPlaceName) {
		Map<String, Object> _params = new HashMap<String, Object>();
		// pPlaceId must hold at least two parts separated by ';', and only the first is sent as
		// tvMac; for example, AA;BB sends tvMac AA. Without a ';' no cloud call is made and the
		// Handler receives nothing.
		String[] _id = pPlaceId.split(";");
		if(_id.length>1){
			_params.put("tvMac", _id[0]);
			_params.put("placeName", pPlaceName);
			AVCloud.callFunctionInBackground("getCloudStorageShareQRCode", _params, new FunctionCallback() {
				public void done(Object result, AVException error) {
					Message msg = new Message();
					if (error == null) {

						Log.i(TAG, " getCloudStorageShareQRCode：" + result);
						Map<Object, Object> _object = (Map<Object, Object>) result;
						if (_object.containsKey("qrCodeTicket")) {
							String qrCodeTicket = _object.get("qrCodeTicket").toString();
							if (qrCodeTicket != null && !qrCodeTicket.equals("")) {
								// The ticket is appended to the fixed QR display address to form
								// the image URL sent as obj.
								String qrcode_url = "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + qrCodeTicket;
								msg.obj = qrcode_url;
								msg.what = UtilConstants.GET_QR_CODE_URL_SUCCESS;
							}
						} else {
							msg.what = UtilConstants.GET_QR_CODE_URL_FAILED;
						}
						mHandler.sendMessage(msg);

					} else {
						Message msg_1 = new Message();
						msg_1.obj = error.getMessage();
						msg_1.what = UtilConstants.GET_QR_CODE_URL_FAILED;
						mHandler.sendMessage(msg_1);
						Log.i(TAG, " getQrUrl：" + error.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * Checks the same four texts as OperateLastFile, but the file removed is the per-place file
	 * filesDir/tvenv/<placeId>.
	 */
	private void deleteFile(String pPlaceId,String retrunMsg){
		if(retrunMsg.contains("FileNotFoundException")  
				|| retrunMsg.contains("没有匹配授权的数据显示") || 
				retrunMsg.contains("storage not found")|| retrunMsg.contains("share deleted")){
			String  filePath = EnvApplication.getInstance().getBaseContext().getFilesDir() + "/tvenv/" + pPlaceId;
			FileOperate.delete(new File(filePath));
		}
	}
}
