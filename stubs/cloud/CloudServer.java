/*
 * Answers the app's cloud calls from a local JSON data file instead of a hosted backend, on
 * loopback ports only, so each reply comes from that file's tvs, places, cities, appliances and
 * apps maps as they stand at that request.
 */
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's cloud backend (it cannot be had): the cloud functions at
 * /1.1/functions/<name>, GET /cgi-bin/showqrcode?ticket=T (the QR image host) and GET /files/<name>
 * (the install files); POST /getStorageLatest2 (the agent URL) on its own port (agentUrl()). Binds
 * to 127.0.0.1 only and reads
 * its JSON data file on every request, so editing that file binds or unbinds a TV.
 * Run alone: java -cp <classes:fastjson:zxing> cloud.CloudServer [data.json] [port]
 */
public class CloudServer {
	private final HttpServer server;
	private final ServerSocket agent;
	private final File dataFile;

	/** A failed call: the HTTP status and the message the app gets. */
	static class Fail extends Exception {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** port 0 takes a free port. */
	public CloudServer(File dataFile, int port) throws IOException {
		this.dataFile = dataFile.getAbsoluteFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "cloud-server");
				t.setDaemon(true);
				return t;
			}
		}));
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
		agent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread("cloud-agent") {
			public void run() {
				serveAgent();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The agent URL. It has its own port because LeanCloudRequestWetherData sends a header named
	 * "HEADER Content-Type": servers skip a header name that is not a token, the JDK's HttpServer
	 * refuses the request. Here such lines are skipped; one request per connection.
	 */
	public String agentUrl() {
		return "http://127.0.0.1:" + agent.getLocalPort() + "/getStorageLatest2";
	}

	private void serveAgent() {
		while (!agent.isClosed()) {
			try (Socket s = agent.accept()) {
				s.setSoTimeout(5000);
				InputStream in = new BufferedInputStream(s.getInputStream());
				String first = line(in);
				int length = 0;
				for (String h; !(h = line(in)).isEmpty();) {
					if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
				}
				byte[] body = new byte[length];
				for (int n = 0, r; n < length && (r = in.read(body, n, length - n)) > 0;) n += r;
				JSONObject reply;
				int status = 200;
				try {
					if (!first.startsWith("POST /getStorageLatest2 ")) throw new Fail(404, "not found: " + first);
					JSONObject d = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
					reply = binding(d, query(new String(body, "UTF-8")).get("placeid"));
				} catch (Fail f) {
					status = f.status;
					reply = new JSONObject();
					reply.put("code", 1);
					reply.put("error", f.getMessage());
				}
				byte[] b = reply.toJSONString().getBytes("UTF-8");
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\nContent-Type: application/json\r\nContent-Length: "
						+ b.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				out.write(b);
				out.flush();
			} catch (Exception e) {
				// a closed socket ends the loop; a bad request only ends its connection
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') b.write(c);
		}
		return new String(b.toByteArray(), "UTF-8");
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		try {
			agent.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public static void main(String[] args) throws Exception {
		CloudServer s = new CloudServer(new File(args.length > 0 ? args[0] : "stubs/cloud/data.json"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("cloud server at " + s.url() + ", agent URL " + s.agentUrl());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(readAll(ex.getRequestBody()), "UTF-8");
			JSONObject d = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/1.1/functions/")) {
				JSONObject p = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
				try {
					JSONObject r = new JSONObject();
					r.put("result", call(d, path.substring(15), p, base));
					send(ex, 200, "application/json", r.toJSONString().getBytes("UTF-8"));
				} catch (Fail f) {
					sendError(ex, f);
				}
			} else if (path.equals("/cgi-bin/showqrcode")) {
				// The image encodes the ticket text itself, which ticket() made as Base64 of the
				// share text, rather than the link the real QR host puts in its codes; a request
				// with no ticket gets a code for the empty text.
				send(ex, 200, "image/png", qrPng(query(ex.getRequestURI().getRawQuery()).get("ticket")));
			} else if (path.startsWith("/files/") && installFile(d, path.substring(7)) != null) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(installFile(d, path.substring(7)).toPath()));
			} else {
				sendError(ex, new Fail(404, "not found: " + path));
			}
		} catch (Exception e) {
			sendError(ex, new Fail(500, e.toString()));
		}
	}

	private Object call(JSONObject d, String fn, JSONObject p, String base) throws Fail {
		if (fn.equals("getStorageLatest2")) {
			return binding(d, p.getString("placeid"));
		} else if (fn.equals("getStorageLatest")) {
			String placeid = p.getString("placeid");
			JSONObject r = readings(d, placeid);
			// The share is a PLACELIST TV, named by its id or its tvAppId, that still lists the place.
			String share = p.getString("shareId");
			for (Map.Entry<String, Object> e : d.getJSONObject("tvs").entrySet()) {
				JSONObject tv = (JSONObject) e.getValue();
				if ((e.getKey().equals(share) || tv.getString("tvAppId").equals(share)) && "PLACELIST".equals(tv.getString("type"))
						&& tv.getJSONArray("placeIds").contains(placeid)) {
					r.put("waitSecondsForNext", tv.get("waitSecondsForNext"));
					return r;
				}
			}
			throw new Fail(400, "share deleted");
		} else if (fn.equals("getAppliance")) {
			String sn = p.getString("sn");
			JSONObject a = d.getJSONObject("appliances").getJSONObject(String.valueOf(sn));
			JSONObject r = new JSONObject();
			if (a == null) {
				r.put("error", "storage not found");
				return r;
			}
			r.putAll(a);
			r.remove("envPlaceid");
			if (p.getIntValue("tvStats") != 1) r.remove("tvStats");
			if (a.containsKey("envPlaceid")) r.put("envbao", readings(d, a.getString("envPlaceid")));
			for (Object o : d.getJSONObject("tvs").values()) {
				JSONObject tv = (JSONObject) o;
				if ("APPLIANCELIST".equals(tv.getString("type")) && tv.getJSONArray("sns").contains(sn)) {
					r.put("tvAppId", tv.get("tvAppId"));
				}
			}
			return r;
		} else if (fn.equals("getAirStationsFromThinkpage")) {
			return city(d, p.getString("cityId")).getJSONArray("stations");
		} else if (fn.equals("getTvAppQRCode")) {
			return "tvbind:" + p.getString("tvMac") + ";" + p.getString("tvName");
		} else if (fn.equals("makeTvShareQRCode")) {
			JSONArray ids = p.getJSONArray("placeIds");
			return ticket(d, "share:" + (ids == null ? "" : ids.toJSONString()));
		} else if (fn.equals("getCloudStorageShareQRCode")) {
			return ticket(d, "share:" + p.getString("tvMac") + ";" + p.getString("placeName"));
		} else if (fn.equals("getLatestAppVersion")) {
			JSONObject app = d.getJSONObject("apps").getJSONObject(String.valueOf(p.getString("bundle")));
			if (app == null) throw new Fail(400, "app not found");
			JSONObject r = new JSONObject();
			r.put("build", app.get("build"));
			r.put("versionShort", app.get("versionShort"));
			r.put("changeLog", app.get("changeLog"));
			// The install URL points back at this server's /files/ path, built from the request's
			// Host header, so the download is the file next to the data file rather than one from
			// a hosted store.
			r.put("installUrl", base + "/files/" + app.getString("file"));
			return r;
		} else if (fn.equals("getSinaWeatherDataFromGeoLocation")) {
			// The city nearest the point, flattened to name=value pairs.
			JSONObject best = null;
			double bestDist = Double.MAX_VALUE;
			for (Object o : d.getJSONObject("cities").values()) {
				JSONObject c = (JSONObject) o;
				double dx = c.getDoubleValue("lon") - p.getDoubleValue("longitude");
				double dy = c.getDoubleValue("lat") - p.getDoubleValue("latitude");
				if (dx * dx + dy * dy < bestDist) {
					bestDist = dx * dx + dy * dy;
					best = c;
				}
			}
			if (best == null) throw new Fail(400, "storage not found");
			JSONObject r = new JSONObject();
			for (Map.Entry<String, Object> e : best.entrySet()) {
				Object v = e.getValue();
				if (v instanceof JSONObject) v = ((JSONObject) v).get("value");
				if (v != null && !(v instanceof JSONArray)) r.put(e.getKey().equals("weatherCityName") ? "city_name" : e.getKey(), v);
			}
			return r;
		}
		throw new Fail(404, "Function not defined: " + fn);
	}

	/** What a TV id is bound to; an unknown id fails with "storage not found". */
	private JSONObject binding(JSONObject d, String tvId) throws Fail {
		JSONObject tv = d.getJSONObject("tvs").getJSONObject(String.valueOf(tvId));
		if (tv == null) throw new Fail(400, "storage not found");
		String type = tv.getString("type");
		JSONObject r = new JSONObject();
		if ("ONEPLACE".equals(type)) {
			r.putAll(readings(d, tv.getString("placeid")));
		} else if ("WEATHER".equals(type)) {
			r.putAll(city(d, tv.getString("cityId")));
			r.remove("stations");
			r.put("cityId", tv.get("cityId"));
		} else if ("PLACELIST".equals(type)) {
			JSONArray list = new JSONArray();
			for (Object id : tv.getJSONArray("placeIds")) {
				JSONObject place = d.getJSONObject("places").getJSONObject(id.toString());
				if (place == null) continue;
				JSONObject item = new JSONObject();
				item.put("placeid", id);
				item.put("name", place.get("storageName"));
				item.put("uploading", place.get("uploading"));
				item.put("dataSourceSN", place.get("dataSourceSN"));
				JSONObject c = d.getJSONObject("cities").getJSONObject(String.valueOf(place.getString("cityId")));
				if (c != null) item.put("weatherCityName", c.get("weatherCityName"));
				list.add(item);
			}
			r.put("placeList", list);
			r.put("wxNickName", tv.get("wxNickName"));
			r.put("shareId", tv.get("tvAppId"));
		} else if ("APPLIANCELIST".equals(type)) {
			JSONArray list = new JSONArray();
			for (Object sn : tv.getJSONArray("sns")) {
				JSONObject item = new JSONObject();
				item.put("sn", sn);
				list.add(item);
			}
			r.put("applianceList", list);
		}
		r.put("tvAppId", tv.get("tvAppId"));
		r.put("type", type);
		r.put("waitSecondsForNext", tv.get("waitSecondsForNext"));
		return r;
	}

	/** A place's latest readings, with the outdoor data of its city under the keys the screens read. */
	private JSONObject readings(JSONObject d, String placeid) throws Fail {
		JSONObject place = d.getJSONObject("places").getJSONObject(String.valueOf(placeid));
		if (place == null) throw new Fail(400, "storage not found");
		JSONObject r = new JSONObject();
		r.putAll(place);
		r.remove("cityId");
		r.put("placeid", placeid);
		JSONObject c = d.getJSONObject("cities").getJSONObject(String.valueOf(place.getString("cityId")));
		if (c != null) {
			String[][] keys = { { "weather_hum", "weather_humidity" }, { "weather_tem", "weather_temp" }, { "air_pm25", "air_pm25" },
					{ "air_pm10", "air_pm10" }, { "air_aqi", "air_aqi" }, { "weather_text", "weather_text" }, { "weatherCityName", "weatherCityName" } };
			for (String[] k : keys) {
				if (c.containsKey(k[1])) r.put(k[0], c.get(k[1]));
			}
		}
		return r;
	}

	private JSONObject city(JSONObject d, String cityId) throws Fail {
		JSONObject c = d.getJSONObject("cities").getJSONObject(String.valueOf(cityId));
		if (c == null) throw new Fail(400, "storage not found");
		return c;
	}

	/** A share QR ticket made from the text, and the expiry the data gives. */
	private JSONObject ticket(JSONObject d, String text) throws Fail {
		JSONObject r = new JSONObject();
		try {
			r.put("qrCodeTicket", Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes("UTF-8")));
		} catch (IOException e) {
			throw new Fail(500, e.toString());
		}
		r.put("expireSeconds", d.getIntValue("qrExpireSeconds"));
		return r;
	}

	/** The install file an app entry names, next to the data file; null for any other name. */
	private File installFile(JSONObject d, String name) {
		for (Object o : d.getJSONObject("apps").values()) {
			if (name.equals(((JSONObject) o).getString("file"))) return new File(dataFile.getParentFile(), name);
		}
		return null;
	}

	private static byte[] qrPng(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String q) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null) {
			for (String pair : q.trim().split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
		return buf.toByteArray();
	}

	private static void sendError(HttpExchange ex, Fail f) throws IOException {
		JSONObject r = new JSONObject();
		r.put("code", 1);
		r.put("error", f.getMessage());
		send(ex, f.status, "application/json", r.toJSONString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
