/*
 * Gets weather for a coordinate through the cloud function "getSinaWeatherDataFromGeoLocation" in
 * bd09ll coordinates. It turns the returned map text into a WetherDataModel and posts 103 with the
 * model, or 104, to the Handler given to the constructor. For a place id it also fetches the
 * latest stored reading, either through the cloud function "getStorageLatest2" or by a direct HTTP
 * POST. Both report REQUEST_CK3_BAO_DATA_SUCCESS or REQUEST_CK3_BAO_DATA_FAILED. Static helpers
 * split text into maps and append text to a file.
 */
package com.raltelio.ck3bao.tv.leancloud;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.baidu.location.BDLocation;
import com.raltelio.ck3bao.tv.model.WetherDataModel;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/** 将 LeanCloud 接口作为代理，通过该代理获取新浪气象数据信息 */
public class LeanCloudRequestWetherData {

	private Handler mHandler;
	private String TAG = LeanCloudRequestWetherData.class.getSimpleName();
	private static LeanCloudRequestWetherData mOperationSinaPoi;

	public void getWetherFromCloud(BDLocation pBDloaction) {

		// A null location sends nothing, so the handler gets no message at all.
		if (pBDloaction != null) {
			Map<String, Object> _params = new HashMap<String, Object>();
			_params.put("longitude", pBDloaction.getLongitude());
			_params.put("latitude", pBDloaction.getLatitude());
			_params.put("coordtype", "bd09ll");
			AVCloud.callFunctionInBackground(
					"getSinaWeatherDataFromGeoLocation", _params,
					new FunctionCallback() {
						@Override
						public void done(Object arg0, AVException arg1) {
							if (arg1 == null) {
								processResult(arg0);
							} else {
								Message msg = new Message();
								msg.what = 104;
								mHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * Sends the same request as the location overload without a null check; the parameters come in
	 * latitude, longitude order.
	 */
	public void getWetherFromCloud(double lat, double lon) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("longitude", lon);
		_params.put("latitude", lat);
		_params.put("coordtype", "bd09ll");
		AVCloud.callFunctionInBackground("getSinaWeatherDataFromGeoLocation",
				_params, new FunctionCallback() {
					@Override
					public void done(Object arg0, AVException arg1) {
						if (arg1 == null) {
							processResult(arg0);
						} else {
							Message msg = new Message();
							msg.what = 104;
							mHandler.sendMessage(msg);
						}
					}
				});
	}

	private void erro() {
		mHandler.sendEmptyMessage(0);
	}

	/** 通过cloud 获取到的数据是一个格式化后的Map，所以进行转换 params: mapString */
	public static Map transStringToMap(String mapString) {
		Map map = new HashMap();
		StringTokenizer items;
		// The input is split on "=". Each piece is then split on commas: its first token becomes a
		// key, and its second token, or null when there is none, becomes the value. Further tokens
		// in a piece are ignored.
		for (StringTokenizer entrys = new StringTokenizer(mapString, "="); entrys
				.hasMoreTokens(); map.put(
				items.nextToken(), items.hasMoreTokens() ? items.nextToken()
						: null))
			items = new StringTokenizer(entrys.nextToken(), ",");

		return map;
	}

	public String mLeve;
	public String mSource;
	public String mUpdateTime;
	public String mTem;
	public String mHumi;
	public String mAqi;
	public String mCondition;

	/** 返回后处理数据 将返回数据转换成Map<String,String> 后解析为天气数据 */
	private void processResult(Object arg0) {
		// Null or empty results are dropped silently, with no message to the handler.
		if (arg0 != null && !arg0.equals("")) {
			Log.d(TAG, " arg0: " + arg0.toString());
			try {
				Map<String, String> _json = new HashMap<String, String>();
				// Strips the outer braces of the map's text form and splits entries on commas.
				// Example: "{city_name=X, air_aqi=50}" yields the key "air_aqi" (trimmed) with
				// value "50".
				String _result = arg0.toString().substring(1,
						arg0.toString().length() - 1);
				String[] _strArray = _result.split(",");
				for (int i = 0; i < _strArray.length; i++) {
					String[] _keyvalue = _strArray[i].split("=");
					// "air_so2=" splits into one element and maps to "0". An entry with a second
					// "=" splits into more than two parts and is dropped.
					if (_keyvalue.length == 2) {
						_json.put(_keyvalue[0].trim(), _keyvalue[1]);
					} else if (_keyvalue.length == 1) {
						_json.put(_keyvalue[0].trim(), "0");
					}
				}
				String _city_name = _json.get("city_name");
				String _weather_humidity = _json.get("weather_humidity");
				String _weather_temp = _json.get("weather_temp");
				String _air_level = _json.get("air_level");
				String _weather_wind = _json.get("weather_wind");
				String _air_source = _json.get("air_source");
				String _air_pollutant = _json.get("air_pollutant");
				String _air_description = _json.get("air_description");
				String _air_aqi = _json.get("air_aqi");
				String _air_so2 = _json.get("air_so2");
				String _weather_text = _json.get("weather_text");
				String _air_pm25 = _json.get("air_pm25");
				String _air_time = _json.get("air_time");
				String _air_no2 = _json.get("air_no2");
				String _air_pm10 = _json.get("air_pm10");
				String _wether_img_code = _json.get("weather_code");
				
				WetherDataModel _wether_data = new WetherDataModel();
				int _value = 0;
				// A missing or empty value gives 0. A non-numeric value throws, which skips the
				// rest and sends 104 from the catch.
				if (_air_aqi != null && !_air_aqi.equals("")) {
					_value = Integer.parseInt(_air_aqi);
				}
				_wether_data.setAir_aqi(_value);
				
				_value = 0;
				if (_air_level != null && !_air_level.equals("")) {
					_value = Integer.parseInt(_air_level);
				}
				_wether_data.setAir_level(_value);
				
				_value = 0;
				if (_air_no2 != null && !_air_no2.equals("")) {
					_value = Integer.parseInt(_air_no2);
				}
				_wether_data.setAir_no2(_value);
				
				// PM10 differs from the other numbers: it defaults to UtilConstants.DEFULT, and a
				// bad number keeps that default instead of failing the whole parse.
				_value = UtilConstants.DEFULT;
				if (_air_pm10 != null && !_air_pm10.equals("")) {
					try{
						_value = Integer.parseInt(_air_pm10);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				_wether_data.setAir_pm10(_value);
				
				_value = 0;
				if (_air_pm25 != null && !_air_pm25.equals("")) {
					_value = Integer.parseInt(_air_pm25);
				}
				_wether_data.setAir_pm25(_value);
				
				_value = 0;
				if (_weather_humidity != null && !_weather_humidity.equals("")) {
					_value = Integer.parseInt(_weather_humidity);
				}
				_wether_data.setWeather_humidity(_value);
				
				_value = 0;
				if (_weather_temp != null && !_weather_temp.equals("")) {
					_value = Integer.parseInt(_weather_temp);
				}
				_wether_data.setWeather_temp(_value);
				
				_value = 0;
				if (_air_so2 != null && !_air_so2.equals("")) {
					_value = Integer.parseInt(_air_so2);
				}
				_wether_data.setAir_so2(_value);
				
				_value = 0;
				if (_wether_img_code != null && !_wether_img_code.equals("")) {
					_value = Integer.parseInt(_wether_img_code);
				}
				_wether_data.setWether_img_id(_value);
				
				// The text fields are copied as received and stay null when their key is absent.
				_wether_data.setAir_description(_air_description);
				_wether_data.setAir_pollutant(_air_pollutant);
				_wether_data.setAir_source(_air_source);
				_wether_data.setAir_time(_air_time);
				_wether_data.setCity(_city_name);
				_wether_data.setWeather_text(_weather_text);
				_wether_data.setWeather_wind(_weather_wind);

				Message msg = new Message();
				msg.obj = _wether_data;
				msg.what = 103;

				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure uses the same code, 104, as a cloud error, so the handler cannot
				// tell the two apart.
				mHandler.sendEmptyMessage(104);
			}
		}
	}

	/** 存储 */
	public static void put(String s, String name) {
		// Appends in UTF-8 to "<name>.txt" under /sdcard, because the stream is opened in append
		// mode. Errors are printed and swallowed.
		try (FileOutputStream outStream = new FileOutputStream("/sdcard/" + name + ".txt", true)) {
			OutputStreamWriter writer = new OutputStreamWriter(outStream,
					"UTF-8");
			writer.write(s);
			writer.flush();
			writer.close();// 记得关闭
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every result of this class is delivered through this handler.
	 */
	public LeanCloudRequestWetherData(Handler hanler) {
		this.mHandler = hanler;
	}

	/*** 从云端获取最新存储数据 params: pPlaceId */
	public void getStorageLatest(final String pPlaceId) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("placeid", pPlaceId);
		AVCloud.callFunctionInBackground("getStorageLatest2", _params,
				new FunctionCallback() {
					@Override
					public void done(Object arg0, AVException arg1) {
						// On success obj is the raw cloud response; on failure it is the error
						// message.
						if (arg1 == null) {
							Log.e(TAG, " getStorageLatest2：" + arg0);
							Map<Object, Object> _map = (Map) arg0;
							Map<Object, Object> _map_tem = (Map) _map.get("tem");
							String _temp = _map_tem == null ? null : String.valueOf(_map_tem.get("value"));
							Map<Object, Object> _map_level = (Map) _map.get("level");
							Message msg = new Message();
							msg.obj = arg0;
							msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.obj = arg1.getMessage();
							msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_FAILED;
							mHandler.sendMessage(msg);
							Log.d(TAG, " getStorageLatest：" + arg1.getMessage());
						}
					}
				});
	}

	/**
	 * 直接通过 HTTP POST 获取 params: pPlaceId
	 */
	public void getStorageLatestAgent(final String pPlaceId) {
		// The request runs on a new thread, and the result reaches the handler's own thread
		// through sendMessage.
		new Thread() {
			@Override
			public void run() {
				PrintWriter out = null;
				BufferedReader in = null;
				String result = "";
				String param = "placeid=" + pPlaceId;

				// The endpoint can be overridden with the system property "storage.agent.url";
				// otherwise the built-in default is used.
				String url = System.getProperty("storage.agent.url", "http://203.0.113.10/getStorageLatest2");
				try {
					URL realUrl = new URL(url);
					// 打开和URL之间的连接
					HttpURLConnection conn = (HttpURLConnection) realUrl
							.openConnection();
					// 设置通用的请求属性
					conn.setRequestProperty("accept", "*/*");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
					conn.setRequestProperty("HEADER Content-Type",
							"application/json");
					// 发送POST请求必须设置如下两行
					conn.setDoOutput(true);
					conn.setDoInput(true);
					// 获取URLConnection对象对应的输出流
					out = new PrintWriter(conn.getOutputStream());
					// 发送请求参数
					out.print(param);
					// flush输出流的缓冲
					out.flush();
					// For error statuses, getInputStream throws, so those requests end in the
					// catch with "请求异常" rather than in the non-200 branch.
					int status = conn.getResponseCode();
					// 定义BufferedReader输入流来读取URL的响应
					in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						result += line;
					}
					// Only status 200 parses the body as JSON; other readable statuses pass the
					// raw body text as obj.
					if (status == 200) {
						Map<String, Object> _map = parserToMap(result);
						Message msg = new Message();
						msg.obj = _map;
						msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.obj = result;
						msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_FAILED;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.obj = "请求异常";
					msg.what = UtilConstants.REQUEST_CK3_BAO_DATA_FAILED;
					mHandler.sendMessage(msg);
					System.out.println("发送 POST 请求出现异常！" + e);
					e.printStackTrace();
				}
				// 使用finally块来关闭输出流、输入流
				finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				// Logged after the streams are closed, whether or not the request succeeded.
				Log.e(TAG, result + " ***********");
			}
		}.start();
	}

	/** 将字符串转换成map对象 */
	public static Map parserToMap(String jsonStr) {
		// Every value becomes a string. A value whose text starts with "{" and ends with "}" is
		// parsed again into a nested map. Example: {"tem":{"value":21},"id":5} gives tem → {value
		// → "21"} and id → "5". If the top-level text is not valid JSON, the error is printed and
		// an empty map is returned.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			Iterator<String> keyIter = json.keys();
			String key;
			Object value;
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = json.get(key).toString();
				if(value.toString().startsWith("{") && value.toString().endsWith("}")) 
				    map.put(key, parserToMap(value.toString()));
				else
				    map.put(key, value.toString());
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
