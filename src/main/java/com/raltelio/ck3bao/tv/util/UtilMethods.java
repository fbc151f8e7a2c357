/*
 * Static helpers used across the TV app: storage folders, a persistent TV id built from the device
 * MAC, version lookup, starting and stopping the two floating-view services, bitmap loading,
 * colour and weather lookups for readings, rounded backgrounds, and turning a picked image Uri
 * into a file path. getMacAddress works with FileOperate and getUUIDFromSdcard: the first MAC it
 * finds is written to the id file once, and after that the file's content is what it reports. The
 * AQI tables, the WEATHER map and R.drawable reflection turn server values into labels, colours
 * and drawable ids, with 0 or a grey "--" standing for anything not recognised.
 */
package com.raltelio.ck3bao.tv.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.wether.service.WetherFloatViewService;

import org.json.JSONObject;

import java.io.File;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 通用方法
 */

public class UtilMethods {

	/**
	 * Placeholder address. It is compared ignoring case for WifiInfo and exactly for interface
	 * bytes, which are formatted in lower case.
	 */
	private static final String NO_MAC = "02:00:00:00:00:00";

	// AQI 等级（HJ 633-2012）：上限、等级、颜色
	private static final int[] AQI_MAX = {50, 100, 150, 200, 300};
	/**
	 * Has one more entry than AQI_MAX: index 5 is the band above the last bound, reached when the
	 * loop passes every limit.
	 */
	private static final String[] AQI_LEVEL = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
	private static final String[] AQI_COLOR = {"#58dd83", "#a8e22c", "#fdd379", "#fe989a", "#f15b5d", "#ba002c"};

	/**
	 * Keyed by the exact trimmed weather text; weatherCodeDict cuts compound texts at the first
	 * "转".
	 */
	private static final Map<String, Integer> WEATHER = new HashMap<String, Integer>();
	static {
		WEATHER.put("晴", R.drawable.img_wether_qing);
		WEATHER.put("多云", R.drawable.img_wether_duoyun);
		WEATHER.put("阴", R.drawable.img_wether_yin);
		WEATHER.put("阵雨", R.drawable.img_wether_zhenyu);
		WEATHER.put("雷阵雨", R.drawable.img_wether_leizhenyu);
		WEATHER.put("雷阵雨伴有冰雹", R.drawable.img_wether_lzybbb);
		WEATHER.put("雨夹雪", R.drawable.img_wether_yujiaxue);
		WEATHER.put("小雨", R.drawable.img_wether_xiaoyu);
		WEATHER.put("中雨", R.drawable.img_wether_zhongyu);
		WEATHER.put("大雨", R.drawable.img_wether_dayu);
		WEATHER.put("暴雨", R.drawable.img_wether_baoyu);
		WEATHER.put("大暴雨", R.drawable.img_wether_dabaoyu);
		WEATHER.put("特大暴雨", R.drawable.img_wether_tedabaoyu);
		WEATHER.put("阵雪", R.drawable.img_wether_zhenxue);
		WEATHER.put("小雪", R.drawable.img_wether_xiaoxue);
		WEATHER.put("中雪", R.drawable.img_wether_zhongxue);
		WEATHER.put("大雪", R.drawable.img_wether_daxue);
		WEATHER.put("暴雪", R.drawable.img_wether_baoxue);
		WEATHER.put("雾", R.drawable.img_wether_wu);
		WEATHER.put("冻雨", R.drawable.img_wether_dongyu);
		WEATHER.put("沙尘暴", R.drawable.img_wether_shachenbao);
		WEATHER.put("浮尘", R.drawable.img_wether_fuchen);
		WEATHER.put("扬沙", R.drawable.img_wether_yangsha);
		WEATHER.put("强沙尘暴", R.drawable.img_wether_qiangshachenbao);
		WEATHER.put("霾", R.drawable.img_wether_mai);
	}

	/**
	 * 创建应用的存储目录
	 */
	public static void checkStoragePath() {
		// mkdirs leaves existing folders alone and creates any missing parents.
		new File(UtilConstants.SAVE_FILE_DIRECTORY).mkdirs();
		new File(UtilConstants.SAVE_FILE_PRIVATE_DIRECTORY).mkdirs();
		new File(UtilConstants.SAVE_PRIVATE_PATH).mkdirs();
	}

	/**
	 * 返回 {"mac":TV的id,"tvName":型号}，没有mac时返回null。
	 * 第一次取到mac时把它存为TV的id（id文件已存在则不改），之后二维码和请求都用这个id。
	 */
	public static String getMacAddress(Context pContext) {
		String _mac = null;
		try {
			WifiManager _wifi = (WifiManager) pContext.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Any failure here, including a missing Wi-Fi service, leaves _mac null so the
			// interface fallback is tried.
			WifiInfo _info = _wifi == null ? null : _wifi.getConnectionInfo();
			if (_info != null) {
				_mac = _info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Android 6+ 的WifiInfo只给 02:00:00:00:00:00，有线电视没有wifi：读网卡
		if (_mac == null || _mac.equalsIgnoreCase(NO_MAC)) {
			_mac = getInterfaceMac();
		}
		File _file = new File(UtilConstants.SAVE_FILE_DIRECTORY + UtilConstants.UUID_FILE_NAME);
		// Written only once, so later calls keep the first id even if the hardware address they
		// read changes.
		if (_mac != null && !_file.exists()) {
			FileOperate.writeText(_file, _mac);
		}
		// The file wins over the live address; the live one is used only when the file cannot be
		// read or holds nothing but whitespace.
		String _id = getUUIDFromSdcard();
		if (_id == null || _id.equals("")) {
			_id = _mac;
		}
		// With no file and no address, the caller gets null rather than JSON.
		if (_id == null) {
			return null;
		}
		try {
			JSONObject _json = new JSONObject();
			_json.put("mac", _id);
			_json.put("tvName", Build.MODEL);
			return _json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getInterfaceMac() {
		// Tries the wired interface first, then Wi-Fi; a missing interface or an empty address
		// moves on to the next name.
		for (String _name : new String[] {"eth0", "wlan0"}) {
			try {
				NetworkInterface _ni = NetworkInterface.getByName(_name);
				byte[] _addr = _ni == null ? null : _ni.getHardwareAddress();
				if (_addr == null || _addr.length == 0) {
					continue;
				}
				StringBuilder _sb = new StringBuilder();
				for (byte b : _addr) {
					// %02x on a byte gives two lower-case digits even for negative bytes, so bytes
					// 0x0a and 0xf3 give "0a:f3".
					_sb.append(_sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
				}
				// A placeholder read from the interface is skipped too, and the next name is
				// tried.
				if (!_sb.toString().equals(NO_MAC)) {
					return _sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 读取TV的id，没有则返回null
	 */
	public static String getUUIDFromSdcard() {
		String _id = FileOperate.readText(new File(UtilConstants.SAVE_FILE_DIRECTORY + UtilConstants.UUID_FILE_NAME));
		// Trimming drops a trailing newline or spaces left in the file.
		return _id == null ? null : _id.trim();
	}

	/**
	 * 包的版本名，取不到时为""
	 */
	public static String getVersionStr(Context pContext, String pPackage) {
		try {
			// Works for any installed package; a missing package prints the error and yields "".
			return pContext.getPackageManager().getPackageInfo(pPackage, 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void startService(Context pContext) {
		pContext.startService(new Intent(pContext, FloatViewService.class));
	}

	public static void stopService(Context pContext) {
		pContext.stopService(new Intent(pContext, FloatViewService.class));
	}

	public static void startWetherService(Context pContext) {
		pContext.startService(new Intent(pContext, WetherFloatViewService.class));
	}

	public static void stopWetherService(Context pContext) {
		pContext.stopService(new Intent(pContext, WetherFloatViewService.class));
	}

	/**
	 * 从文件加载图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap getBitmapFormFile(String pPath) {
		// decodeFile also returns null for a file it cannot decode.
		if (pPath == null || !new File(pPath).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(pPath);
	}

	/**
	 * 室内等级背景 img_room_<颜色>，颜色如 "#58dd83"；没有这张图时为0
	 */
	public static int getRoomLevelBg(String pColour) {
		return getLevelBg("img_room_", pColour);
	}

	/**
	 * 户外等级背景 img_out_<颜色>；没有这张图时为0
	 */
	public static int getOutDoorLevelBg(String pColour) {
		return getLevelBg("img_out_", pColour);
	}

	private static int getLevelBg(String pPrefix, String pColour) {
		if (pColour == null) {
			return 0;
		}
		// "#58DD83 " becomes "58dd83" and is looked up as the R.drawable field img_room_58dd83; a
		// missing field or a failed read returns 0.
		String _hex = pColour.trim().replace("#", "").toLowerCase(Locale.US);
		try {
			return R.drawable.class.getField(pPrefix + _hex).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * AQI 等级：levestr 等级文字，aqi_color_str 颜色，drawable 该颜色的圆角背景。
	 * null、"?" 等无法识别的值给灰色的 "--"。
	 */
	public static Map<String, Object> getAqiLeveDrawable(Context pContext, String pAqi) {
		String _level = "--";
		String _colour = "#a8abad";
		try {
			// Null, "?" and other non-numbers throw and are caught, which keeps the grey "--". NaN
			// and negative values skip the lookup and stay grey too.
			double _aqi = Double.parseDouble(pAqi.trim());
			if (_aqi >= 0) {
				int i = 0;
				// Bounds are inclusive: 50 is 优. 160.7 passes 50, 100 and 150 and stops at 200,
				// giving 中度污染 and #fe989a. Anything above 300 gives index 5.
				while (i < AQI_MAX.length && _aqi > AQI_MAX[i]) {
					i++;
				}
				_level = AQI_LEVEL[i];
				_colour = AQI_COLOR[i];
			}
		} catch (Exception e) {
			// 没有AQI数据
		}
		Map<String, Object> _map = new HashMap<String, Object>();
		_map.put("levestr", _level);
		_map.put("aqi_color_str", _colour);
		// Built from the chosen colour, so the grey case gets a grey background too.
		_map.put("drawable", getRoundedCornerDrawableFillBg(pContext, _colour));
		return _map;
	}

	/**
	 * 天气文字对应的图标，"多云转晴" 取前一个；不认识的天气为0（不显示图标）
	 */
	public static int weatherCodeDict(String pWeather) {
		if (pWeather == null) {
			return 0;
		}
		String _text = pWeather.trim();
		// An exact key is tried first. "雷阵雨转阴" has no key, so it becomes "雷阵雨"; a text starting
		// with "转" becomes "" and yields 0.
		if (!WEATHER.containsKey(_text) && _text.contains("转")) {
			_text = _text.substring(0, _text.indexOf("转"));
		}
		Integer _id = WEATHER.get(_text);
		return _id == null ? 0 : _id;
	}

	/**
	 * 圆角边框
	 */
	public static Drawable getRoundedCornerDrawable(Context pContext, String pColour) {
		float _density = pContext.getResources().getDisplayMetrics().density;
		GradientDrawable _drawable = new GradientDrawable();
		_drawable.setCornerRadius(6 * _density);
		_drawable.setColor(Color.TRANSPARENT);
		// The stroke is 2dp but never below one pixel: at density 0.4, 0.8 truncates to 0 and max
		// raises it to 1. Color.parseColor throws on a colour string it cannot parse.
		_drawable.setStroke(Math.max(1, (int) (2 * _density)), Color.parseColor(pColour));
		return _drawable;
	}

	/**
	 * 圆角填充背景
	 */
	public static Drawable getRoundedCornerDrawableFillBg(Context pContext, String pColour) {
		float _density = pContext.getResources().getDisplayMetrics().density;
		GradientDrawable _drawable = new GradientDrawable();
		_drawable.setCornerRadius(6 * _density);
		_drawable.setColor(Color.parseColor(pColour));
		return _drawable;
	}

	/**
	 * 选中图片的文件路径，取不到时为null
	 */
	public static String getImageAbsolutePath(Context pContext, Uri pUri) {
		if (pUri == null) {
			return null;
		}
		// file: URIs already hold the path.
		if ("file".equalsIgnoreCase(pUri.getScheme())) {
			return pUri.getPath();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(pContext, pUri)) {
			String _docId = DocumentsContract.getDocumentId(pUri);
			// A document id looks like "primary:Pictures/a.jpg" or "image:42"; the second piece
			// after splitting on colons is the path or the row id.
			String[] _split = _docId.split(":");
			String _authority = pUri.getAuthority();
			if ("com.android.externalstorage.documents".equals(_authority)) {
				// Only the primary volume maps to a path; other volumes fall through to null.
				if ("primary".equalsIgnoreCase(_split[0]) && _split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + _split[1];
				}
			} else if ("com.android.providers.media.documents".equals(_authority) && _split.length > 1) {
				// The row id of the media document is looked up by _ID in the external images
				// table.
				return getDataColumn(pContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] {_split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(pUri.getScheme())) {
			// Other content URIs are queried directly for the DATA column.
			return getDataColumn(pContext, pUri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context pContext, Uri pUri, String pSelection, String[] pArgs) {
		Cursor _cursor = null;
		try {
			_cursor = pContext.getContentResolver().query(pUri,
					new String[] {MediaStore.Images.Media.DATA}, pSelection, pArgs, null);
			if (_cursor != null && _cursor.moveToFirst()) {
				// A provider without a DATA column throws here, and the catch turns that into
				// null.
				return _cursor.getString(_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (_cursor != null) {
				_cursor.close();
			}
		}
		return null;
	}
}
