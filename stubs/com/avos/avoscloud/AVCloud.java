package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud SDK's AVCloud. callFunctionInBackground POSTs the params as JSON to
 * <server>/1.1/functions/<name> on a background thread, where <server> is the system property
 * cloud.server (read at each call). The reply's "result" is converted to HashMap, ArrayList,
 * Integer (Long when too big), BigDecimal, String or Boolean. An error status or a failed
 * connection becomes an AVException with the server's message. done runs on the main thread.
 */
public class AVCloud {

	public static <T> void callFunctionInBackground(final String name, final Map<String, Object> params,
			final FunctionCallback<T> callback) {
		final String url = System.getProperty("cloud.server", "https://api.leancloud.cn") + "/1.1/functions/" + name;
		new Thread("AVCloud-" + name) {
			public void run() {
				Object result = null;
				AVException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					if (AVOSCloud.appId != null) {
						conn.setRequestProperty("X-LC-Id", AVOSCloud.appId);
						conn.setRequestProperty("X-LC-Key", AVOSCloud.appKey);
					}
					OutputStream out = conn.getOutputStream();
					out.write(JSON.toJSONString(params == null ? new HashMap<String, Object>() : params).getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
					Object reply = body.length() == 0 ? null : JSON.parse(body);
					if (status >= 400) {
						String message = body.length() == 0 ? "HTTP " + status : body;
						int code = status;
						if (reply instanceof JSONObject) {
							JSONObject o = (JSONObject) reply;
							if (o.containsKey("error")) message = o.getString("error");
							if (o.get("code") instanceof Integer) code = o.getIntValue("code");
						}
						error = new AVException(code, message);
					} else if (reply instanceof JSONObject) {
						result = convert(((JSONObject) reply).get("result"));
					}
				} catch (Exception e) {
					error = new AVException(100, e.toString());
				}
				final Object r = result;
				final AVException err = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						callback.done((T) r, err);
					}
				});
			}
		}.start();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
			in.close();
		}
		return new String(buf.toByteArray(), "UTF-8");
	}

	/** JSON values as the app's casts expect them; all of them Serializable. */
	private static Object convert(Object v) {
		if (v instanceof Map) {
			HashMap<Object, Object> m = new HashMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(e.getKey(), convert(e.getValue()));
			return m;
		}
		if (v instanceof List) {
			ArrayList<Object> l = new ArrayList<Object>();
			for (Object o : (List<?>) v) l.add(convert(o));
			return l;
		}
		if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) return new BigDecimal(v.toString());
		if (v instanceof Number) {
			long n = ((Number) v).longValue();
			return n == (int) n ? (Object) Integer.valueOf((int) n) : (Object) Long.valueOf(n);
		}
		return v;
	}
}
