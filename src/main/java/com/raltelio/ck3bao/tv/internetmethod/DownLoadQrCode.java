/*
 * Gets a shareable QR code image for a set of place ids and stores it at a given path, reusing the
 * stored image while it is within the server's expiry. startRequestQrTiket checks the cached file
 * and the time saved in TvHealthSharepreference. On a miss, makeTvShareQRCode calls the
 * makeTvShareQRCode cloud function, turns the returned ticket into an image URL and saves the
 * expiry and request time. startDownload then fetches the image on a new thread. Outcomes reach
 * the Handler as GET_QR_CODE_URL_SUCCESS or GET_QR_CODE_URL_FAILED.
 */
package com.raltelio.ck3bao.tv.internetmethod;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadQrCode {
	private Handler mHandler;
	private Context mContext;
	private String TAG = getClass().getSimpleName();

	public DownLoadQrCode(Context pContext, Handler pHandler) {
		mContext = pContext;
		mHandler = pHandler;
	}

	public void startRequestQrTiket(JSONArray placeIds, String pQRCodeFileName) {

		File _file = new File(pQRCodeFileName);
		long _expireSeconds = TvHealthSharepreference.getInstance(mContext).getLong(UtilConstants.KEY_QR_CODE_EXPIRE_SECONDS, 3600);
		// With no saved time the default is now minus expiry minus 600, so the age below is expiry
		// + 600 and the cache check fails, which forces a request.
		long _time = TvHealthSharepreference.getInstance(mContext).getLong(UtilConstants.KEY_REQUEST_QR_CODE_TIME, System.currentTimeMillis() / 1000 - _expireSeconds - 600);

		// Example: with expiry 3600, a request made 1000 s ago and the file present, success is
		// reported with no network call. At 3600 s or more a new ticket is requested.
		if (_file.exists() && (System.currentTimeMillis() / 1000 - _time) < _expireSeconds) {
			mHandler.sendEmptyMessage(UtilConstants.GET_QR_CODE_URL_SUCCESS);
		} else {
			makeTvShareQRCode(placeIds, pQRCodeFileName);
		}
	}

	private void makeTvShareQRCode(JSONArray placeIds, final String pQRCodeFileName) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("placeIds", placeIds);
		Log.i(TAG, " placeIds：" + placeIds);
		AVCloud.callFunctionInBackground("makeTvShareQRCode", _params, new FunctionCallback() {
			public void done(Object result, AVException error) {
				Message msg = new Message();
				if (error == null) {

					Log.i(TAG, " makeTvShareQRCode：" + result);
					Map<Object, Object> _object = (Map<Object, Object>) result;
					if (_object.containsKey("qrCodeTicket")) {
						String qrCodeTicket = _object.get("qrCodeTicket").toString();
						if (qrCodeTicket != null && !qrCodeTicket.equals("")) {
							String qrcode_url = UtilConstants.QrCodeUrl + qrCodeTicket;
							msg.obj = qrcode_url;
							// The image is fetched on its own thread, so the message below is sent
							// without waiting for the download.
							startDownload(qrcode_url, pQRCodeFileName);
						}
						if (_object.containsKey("expireSeconds")) {
							// The expiry arrives as an Integer and is widened to long. The request
							// time is saved only when the server sends an expiry.
							long time = (Integer) _object.get("expireSeconds");
							TvHealthSharepreference.getInstance(mContext).saveLong(UtilConstants.KEY_QR_CODE_EXPIRE_SECONDS, time);
							TvHealthSharepreference.getInstance(mContext).saveLong(UtilConstants.KEY_REQUEST_QR_CODE_TIME, System.currentTimeMillis() / 1000);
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

	private void startDownload(final String pUrl, final String pFileName) {
		// Runs off the calling thread. It sends 116 only after the whole body is written, and 117
		// on a non-200 status or any exception. A failure deletes the old or partial image, so the
		// next call asks for a new ticket instead of reusing it.
		new Thread() {
			public void run() {
				super.run();
				HttpGet httpGet = new HttpGet(pUrl);
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					Log.e(TAG, "startdownload*************" + pUrl + "  pFileName:" + pFileName);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						is = httpResponse.getEntity().getContent();
						File _file = new File(pFileName);
						_file.createNewFile();
						// FileOutputStream truncates any earlier image at this path before the new
						// bytes are written.
						fos = new FileOutputStream(pFileName);
						byte buffer[] = new byte[8192];
						int count = 0;
						// read returns -1 at the end of the stream, and only count bytes are
						// written each time. A 20000-byte body is copied as 8192, 8192 and 3616.
						while ((count = is.read(buffer)) != -1) {
							fos.write(buffer, 0, count);
						}
						Log.e(TAG, "download over *************");
						fos.close();
						is.close();
						mHandler.sendEmptyMessage(UtilConstants.GET_QR_CODE_URL_SUCCESS);
					} else {
						new File(pFileName).delete();
						mHandler.sendEmptyMessage(UtilConstants.GET_QR_CODE_URL_FAILED);
					}
				} catch (Exception e) {
					try {
						// Each close is attempted quietly so that a close error cannot skip the
						// delete and the failure message below.
						if (fos != null) fos.close();
						if (is != null) is.close();
					} catch (Exception e1) {
					}
					new File(pFileName).delete();
					mHandler.sendEmptyMessage(UtilConstants.GET_QR_CODE_URL_FAILED);
					e.printStackTrace();
				}
			};
		}.start();
	}

}
