/*
 * Runs the TV main menu for the carousel. On every resume it builds the play list from database
 * rows fetched with argument 1. When the database is empty it first copies the locally saved
 * response file into it; when no saved file exists it asks the server instead. Server replies come
 * back through mHandlerGetData into processMsgData, which reloads the screen through initData,
 * falls back to the saved file, or opens bind help. A global focus listener scales the focused
 * tile and swaps backgrounds, and onClick sends each tile to its own screen.
 */
package com.raltelio.ck3bao.tv.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapter.AdapterLoopMainList;
import com.raltelio.ck3bao.tv.dboperate.OperateBeanFile;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.model.BeanFile;
import com.raltelio.ck3bao.tv.service.DownLoadApkService;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.utils.Utils;
import com.open.androidtvwidget.view.MainLayout;
import com.open.androidtvwidget.view.MainUpView;
import com.open.androidtvwidget.view.ReflectItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轮播主界面
 */
public class ActivityLoopMain extends ActivityEnv implements
		View.OnClickListener {

	private AdapterLoopMainList mAdapterLoopMainList;
	private ListView mListView;
	private TextView mTvWxName;
	private TextView mTvSpaceTime;

	private TvHealthSharepreference mSharepreference;
	private RequestDataMethod mRequestDataMethod;

	/**
	 * Every message goes through dispatchMessage into processMsgData, including the delayed retry
	 * message that sendNextRequst posts, so no separate handleMessage is needed.
	 */
	private Handler mHandlerGetData = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			processMsgData(msg);
		}
	};

	private String TAG = "ActivityLoopMain";

	// 再次请求数据的时间间隔 单位 秒
	private int mRequestDataSpace = 60;

	/**
	 * Draws the focus frame and scaling around whichever tile has focus.
	 */
	MainUpView mainUpView1;

	OpenEffectBridge mOpenEffectBridge;
	// 焦点
	View mOldFocus;

	/**
	 * The bind help tile gets the initial focus and the selected background on each initData run.
	 */
	private ReflectItemView mBindHelpView;

	// 保存本地数据
	private Object mLocalData;

	/**
	 * Calling stopService before startService stops any running download service before a new
	 * start is requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_loop_main);
		initView();

		// 停止下载服务
		stopService(new Intent(this, DownLoadApkService.class));
		// 开启下载服务
		startService(new Intent(this, DownLoadApkService.class));

	}

	/**
	 * initData runs on each resume, so coming back from the list or interval screens reloads the
	 * list and the interval label.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only the pending retry is removed here; a request already sent can still post its result
		// after the screen is paused.
		if (mHandlerGetData != null) {
			mHandlerGetData.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		}
	}

	private void initView() {
		mainUpView1 = (MainUpView) findViewById(R.id.mainUpView1);
		mOpenEffectBridge = (OpenEffectBridge) mainUpView1.getEffectBridge();
		// Only on API 17 is the default effect bridge replaced with EffectNoDrawBridge.
		if (Utils.getSDKVersion() == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			switchNoDrawBridgeVersion();
		}

		MainLayout mainLayout = (MainLayout) findViewById(R.id.main_lay);
		mainLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(
				new ViewTreeObserver.OnGlobalFocusChangeListener() {
					@Override
					public void onGlobalFocusChanged(View oldFocus,
							View newFocus) {
						// Bringing the view to the front lets the enlarged tile draw over its
						// neighbours.
						if (newFocus != null)
							newFocus.bringToFront();

						// Tiles grow to 1.15 times their size, but the list view keeps scale 1.0
						// and its own background.
						float scale = 1.15f;
						if (newFocus == mListView) {
							scale = 1.0f;
						} else if (newFocus != null) {
							mListView.setEnabled(true);
							newFocus.setBackgroundColor(getResources().getColor(
									R.color.main_bottom_item_select_bg));
						}

						mainUpView1.setFocusView(newFocus, mOldFocus, scale);
						// The old tile gets its normal background back; the list is skipped
						// because it never received the selected colour.
						if ((mOldFocus != null) && (mOldFocus != mListView)) {
							mOldFocus.setBackgroundColor(getResources()
									.getColor(R.color.main_bottom_item_bg));
						}
						mOldFocus = newFocus;
					}
				});

		mBindHelpView = (ReflectItemView) findViewById(R.id.main_reflect_bind_help);

		// These explicit neighbours chain the tiles for right presses: tv_loop_list, loop_space,
		// indicators_show, start_loop, bind_help.
		findViewById(R.id.main_reflect_tv_loop_list).setNextFocusRightId(
				R.id.main_reflect_loop_space);
		findViewById(R.id.main_reflect_tv_loop_list).setNextFocusLeftId(
				R.id.main_reflect_bind_help);

		findViewById(R.id.main_reflect_start_loop).setNextFocusRightId(
				R.id.main_reflect_bind_help);
		findViewById(R.id.main_reflect_start_loop).setNextFocusLeftId(
				R.id.main_reflect_indicators_show);

		findViewById(R.id.main_reflect_indicators_show).setNextFocusRightId(
				R.id.main_reflect_start_loop);
		findViewById(R.id.main_reflect_indicators_show).setNextFocusLeftId(
				R.id.main_reflect_loop_space);

		findViewById(R.id.main_reflect_loop_space).setNextFocusLeftId(
				R.id.main_reflect_tv_loop_list);
		findViewById(R.id.main_reflect_loop_space).setNextFocusRightId(
				R.id.main_reflect_indicators_show);

		findViewById(R.id.main_reflect_loop_space).setOnClickListener(this);
		findViewById(R.id.main_reflect_tv_loop_list).setOnClickListener(this);
		findViewById(R.id.main_reflect_start_loop).setOnClickListener(this);
		mBindHelpView.setOnClickListener(this);
		findViewById(R.id.main_reflect_indicators_show).setOnClickListener(
				this);

		// On finger up the touched child takes focus, so touch triggers the same highlight as
		// D-pad focus; returning false still lets the click through.
		for (int i = 0; i < mainLayout.getChildCount(); i++) {
			mainLayout.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.requestFocus();
					}
					return false;
				}
			});
		}

		// mListView is assigned after the focus listener is registered; the listener only reads it
		// later, when focus actually changes.
		mListView = (ListView) findViewById(R.id.lv_list_file);
		mTvWxName = (TextView) findViewById(R.id.tv_wx_name);
		mTvSpaceTime = (TextView) findViewById(R.id.tv_space_loop);
	}

	// 从数据库或本地保存的数据初始化列表
	private void initData() {
		mSharepreference = TvHealthSharepreference.getInstance(this);
		// The database is the main source of the list; the saved file only seeds it when this
		// returns null or empty.
		BeanFileList = OperateBeanFile.getBeanFile(EnvApplication.getInstance()
				.getmDB(), 1);

		// 本地保存的数据
		mLocalData = FileOperate.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
		// localMap is null when no file was read; every later use sits behind a mLocalData != null
		// check.
		Map<Object, Object> localMap = (Map<Object, Object>) mLocalData;

		// 如果数据库中没有数据，那么进行数据的拉取请求
		if (BeanFileList == null || BeanFileList.size() == 0) {
			// 如果本地数据不为空，那么保存至本地数据库中
			if (mLocalData != null) {
				// Each placeList entry becomes a saved row marked as existing. For example, entry
				// index 1 with uploading "false" is stored with status 未运行 and file_index 1. Keys
				// that are absent leave their fields unset.
				if (localMap.containsKey("placeList")) {
					List<Object> _mapPlaceList = (List<Object>) localMap
							.get("placeList");
					for (int j = 0; j < _mapPlaceList.size(); j++) {
						Map<Object, Object> _mapPlaceItem = (Map<Object, Object>) _mapPlaceList
								.get(j);
						BeanFile _tempListItem = new BeanFile();
						_tempListItem.setFile_exist(true);
						if (_mapPlaceItem.containsKey("name")) {
							_tempListItem.setFile_name(_mapPlaceItem.get(
									"name").toString());
						}
						if (_mapPlaceItem.containsKey("uploading")) {
							if (_mapPlaceItem.get("uploading")
									.toString().equals("true")) {
								_tempListItem.setFile_status("运行中");
							} else {
								_tempListItem.setFile_status("未运行");
							}
						}
						if (_mapPlaceItem.containsKey("placeid")) {
							_tempListItem.setFile_id(_mapPlaceItem
									.get("placeid").toString());
						}
						if (_mapPlaceItem.containsKey("dataSourceSN")) {
							_tempListItem
									.setDevice_sn(_mapPlaceItem.get(
											"dataSourceSN").toString());
						}
						if (_mapPlaceItem.containsKey("weatherCityName")) {
							_tempListItem.setWeather_city_name(_mapPlaceItem
									.get("weatherCityName").toString());
						}
						// 在列表中的位置
						_tempListItem.setFile_index(j);
						OperateBeanFile.saveData(EnvApplication.getInstance()
								.getmDB(), _tempListItem);
					}
					// Logs how many entries were copied into the database.
					Log.e(TAG, "_mapPlaceList:" + _mapPlaceList.size());
				}
				// 更新数据
				BeanFileList = OperateBeanFile.getBeanFile(EnvApplication
						.getInstance().getmDB(), 1);
			}
			// 如果本地数据为空，需要去请求数据
			else if (mLocalData == null) {
				// The list starts empty; the reply later reruns initData through updateView. If
				// the database already had rows, no request is made at all.
				startRequestData();
				// 下面的数据等待数据返回后，再初始化
				BeanFileList = new ArrayList<BeanFile>();
			}
		}

		// The nickname and shareId come from the saved file whenever it exists, even when the list
		// itself came from the database.
		if (mLocalData != null) {
			if (localMap.containsKey("wxNickName")) {
				String _wxName = localMap.get("wxNickName").toString();
				if (_wxName != null) {
					mTvWxName.setText(_wxName);
				}
			}
			if (localMap.containsKey("shareId")) {
				mTvAppId = localMap.get("shareId").toString();
			}
		}

		// A new adapter is built on each run over the freshly loaded list.
		mAdapterLoopMainList = new AdapterLoopMainList(this, BeanFileList);
		mListView.setAdapter(mAdapterLoopMainList);

		// The stored preference is an index into mLoopPlayTimeSeconds (default 0) and must lie
		// inside that array. The value is in milliseconds, so 10000 shows as 10秒.
		int index = mSharepreference.getInt(UtilConstants.KEY_LOOP_SPACE_TIME, 0);
		int _mLoopPlayTimeSeconds = UtilConstants.mLoopPlayTimeSeconds[index];
		mTvSpaceTime.setText(_mLoopPlayTimeSeconds / 1000 + "秒");

		// List items cannot take focus. Focus is then forced onto bind help, and mOldFocus is set
		// so the next focus change restores its background.
		mListView.clearFocus();
		mListView.setItemsCanFocus(false);

		mainUpView1.setFocusView(mBindHelpView, mOldFocus, 1.15f);
		mBindHelpView.requestFocus();
		mBindHelpView.setBackgroundColor(getResources().getColor(
				R.color.main_bottom_item_select_bg));
		mOldFocus = mBindHelpView;
	}

	public float getDimension(int id) {
		return getResources().getDimension(id);
	}

	/**
	 * Every tile except start_loop and bind_help only opens another screen and leaves this one on
	 * the back stack.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.main_reflect_tv_loop_list:
			Intent _intentFileList = new Intent(getApplicationContext(),
					ActivityLoopFileList.class);
			startActivity(_intentFileList);
			break;
		case R.id.main_reflect_loop_space:
			Intent _intentSpace = new Intent(getApplicationContext(),
					ActivitySetLoopSpace.class);
			startActivity(_intentSpace);
			break;
		case R.id.main_reflect_indicators_show:
			Intent _intentShow = new Intent(getApplicationContext(),
					ActivityIndicators.class);
			startActivity(_intentShow);
			break;
		case R.id.main_reflect_start_loop:
			// 如果有列表，就可以开始播放
			if (BeanFileList != null && BeanFileList.size() > 0) {
				// Playback needs a non-empty list. It passes shareId on and finishes this screen,
				// so returning from playback does not come back here.
				Intent _intentReboot = new Intent(getApplicationContext(),
						ActivityLoopPlay.class);
				_intentReboot.putExtra("shareId", mTvAppId);
				startActivity(_intentReboot);
				this.finish();
			} else {
				Toast.makeText(this, "播放列表为空，请勾选要播放的数据。", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.main_reflect_bind_help:
			startBindHelp(mTvAppId, UtilConstants.MULTI_TYPE);
			break;

		}
	}

	/**
	 * The wait dialog is dismissed for every message; the retry case calls startRequestData, which
	 * shows it again.
	 */
	private void processMsgData(Message msg) {

		dissmissDialog();
		switch (msg.what) {
		// 请求成功
		case UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS:
			// A success reply with a null body changes nothing on screen.
			if (msg.obj != null) {
				Map<Object, Object> _mapResponseData = (Map<Object, Object>) msg.obj;
				// 同步更新数据列表
				updateView(_mapResponseData);
			}
			break;
		// 请求失败
		case UtilConstants.REQUEST_CK3_BAO_DATA_FAILED:
			// 尝试读取本地已经保存的数据。
			Object _localData = FileOperate.readObjectFromFile(UtilConstants.SAVE_LAST_DATA_FILE_NAME);
			// 如果本地存在保存文件
			if (_localData != null) {
				Map<Object, Object> _mapResponseData = (Map<Object, Object>) _localData;
				// 同步更新数据列表
				updateView(_mapResponseData);
			} else {
				// 跳转到绑定帮助
				startBindHelp(null, null);
				// With neither a reply nor a saved file, the user is sent to bind help with no id,
				// and this screen closes.
				this.finish();
			}
			break;
		case UtilConstants.START_REQUEST_DATA_DELAY:// 重新请求数据
			startRequestData();
			break;
		default:
			break;
		}

	}

	// 根据设备id，从服务端获取数据
	private void startRequestData() {

		// The dialog stays up when no device id exists, until the delayed retry message dismisses
		// it and shows it again.
		showWaitDialog("请求数据中，请稍等...");

		String _device_id = UtilMethods.getUUIDFromSdcard();
		if (_device_id == null || _device_id.equals("")) {
			// An empty or missing device id means no request is made; a retry is scheduled
			// instead.
			sendNextRequst();

		} else {
			// A new RequestDataMethod is made per request and posts its outcome to
			// mHandlerGetData.
			mRequestDataMethod = new RequestDataMethod(mHandlerGetData);
			mRequestDataMethod.getStorageLatestAgent(_device_id);
		}

	}

	// 准备下一次请求
	private void sendNextRequst() {
		// Removing first keeps at most one retry pending. The interval is in seconds, so the
		// default 60 gives a 60000 ms delay. The loaded value also becomes the default for the
		// next call.
		mHandlerGetData.removeMessages(UtilConstants.START_REQUEST_DATA_DELAY);
		mRequestDataSpace = TvHealthSharepreference.getInstance(
				getBaseContext()).getInt(UtilConstants.KEY_REQUEST_DATA_SPACE_TIME,
				mRequestDataSpace);
		mHandlerGetData.sendEmptyMessageDelayed(
				UtilConstants.START_REQUEST_DATA_DELAY, mRequestDataSpace * 1000);
		Log.e(TAG, "wait " + mRequestDataSpace + " sconds to requst");
	}

	/**
	 * The passed map is not read; the screen is rebuilt by rerunning initData, which reads the
	 * database and the saved file again.
	 */
	private void updateView(Map<Object, Object> _mapResponseData) {

		// 重新加载数据
		initData();
	}

	/**
	 * The padding comes from dimension resources, and the replacement bridge animates focus moves
	 * over 200 ms.
	 */
	private void switchNoDrawBridgeVersion() {
		float left = getDimension(R.dimen.w_20);
		float top = getDimension(R.dimen.h_20);
		float right = getDimension(R.dimen.w_18);
		float bottom = getDimension(R.dimen.h_18);
		RectF rectF = new RectF(left, top, right, bottom);

		EffectNoDrawBridge bridge = new EffectNoDrawBridge();
		bridge.setTranDurAnimTime(200);
		mainUpView1.setEffectBridge(bridge);

		mainUpView1.setDrawUpRectPadding(rectF);
	}

}
