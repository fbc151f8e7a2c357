/*
 * Runs one update check per start command. It reads the installed versionCode and hands it, with
 * the boot flag, to CheckVersionMethod, which replies through mHandler. An update reply starts a
 * download on a worker thread, and its result comes back to the same handler. Success opens the
 * system installer and stops the service; a no-update reply or any failure also stops it. Only the
 * handler acts on replies; the worker thread just builds a Message and posts it.
 */
package com.raltelio.ck3bao.tv.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.raltelio.ck3bao.tv.internetmethod.CheckVersionMethod;
import com.raltelio.ck3bao.tv.util.FileUtils;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 检查云端是否有新版本: 有新版本时下载安装包到 SAVE_FILE_DIRECTORY 并交给系统安装器,
 * 没有新版本或出错时结束服务. BootReceiver 开机时传 bootRequest 1, 网络变化时传 0.
 */
public class DownLoadApkService extends Service {
	private String TAG = DownLoadApkService.class.getSimpleName();

	/**
	 * Created with the no-argument constructor while the service is constructed, so it runs on the
	 * main thread. Both the version check and the download thread report here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.UPDATE_VERSION:// 有新版本, 开始下载
				@SuppressWarnings("unchecked")
				Map<Object, Object> _map = (Map<Object, Object>) msg.obj;
				// The reply map must carry "installUrl". A missing key passes null to URL, which
				// throws inside the thread and is reported as DOWNLOAD_FAILED.
				downLoadApk((String) _map.get("installUrl"));
				break;
			case UtilConstants.DOWNLOAD_SUCCESS:// 下载完成, 交给安装器
				installApk((File) msg.obj);
				stopSelf();
				break;
			case UtilConstants.NO_UPDATE_VERSION:
			case UtilConstants.UPDATE_VERSION_FAILED:
			case UtilConstants.DOWNLOAD_FAILED:
				Log.e(TAG, "stop, what:" + msg.what + " " + msg.obj);
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent falls back to 0, the same value used for network-change starts.
		int _bootRequest = intent != null ? intent.getIntExtra("bootRequest", 0) : 0;
		Log.e(TAG, "onStartCommand bootRequest:" + _bootRequest);
		int _build = 0;
		try {
			// Stays 0 if the package lookup fails, so the check is then made with the lowest
			// possible build.
			_build = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new CheckVersionMethod(mHandler).getLatestAppVersion(this, getPackageName(), _build, _bootRequest);
		// The system does not restart the service after killing it, so a lost check is only
		// retried on the next start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued replies so that no download or install begins after the service stops.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 在后台线程下载安装包, 结果以 DOWNLOAD_SUCCESS (obj 为文件) 或 DOWNLOAD_FAILED 发回
	 */
	private void downLoadApk(final String pInstallUrl) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// Starts as a failure. Only a non-empty written file switches it to success, so an
				// empty body is reported as DOWNLOAD_FAILED with a null obj.
				msg.what = UtilConstants.DOWNLOAD_FAILED;
				HttpURLConnection _conn = null;
				try {
					_conn = (HttpURLConnection) new URL(pInstallUrl).openConnection();
					_conn.setConnectTimeout(10000);
					_conn.setReadTimeout(30000);
					if (_conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream _input = _conn.getInputStream();
						FileUtils _fileUtils = new FileUtils();
						File _file = _fileUtils.write2SDFromInput(_fileUtils.getSD_PATH(),
								getPackageName() + ".apk", _input);
						_input.close();
						if (_file != null && _file.length() > 0) {
							msg.what = UtilConstants.DOWNLOAD_SUCCESS;
							msg.obj = _file;
						}
					} else {
						msg.obj = "http " + _conn.getResponseCode();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
				} finally {
					if (_conn != null) {
						_conn.disconnect();
					}
				}
				// Posted from the worker thread; handleMessage then runs on the handler's thread.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void installApk(File pFile) {
		Intent _intent = new Intent(Intent.ACTION_VIEW);
		_intent.setDataAndType(Uri.fromFile(pFile), "application/vnd.android.package-archive");
		// Required because the activity is started from a service context, which has no task of
		// its own.
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(_intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
