/*
 * Exercises the weather and agent requests of LeanCloudRequestWetherData and the location callback
 * of MySearchListener, all of which report by posting Messages to a Handler on the main looper.
 * The handler copies each message into got, and await pumps until a message arrives, then requires
 * that exactly one did. Tests that make a second call on the same handler clear got first, so that
 * the single-message check still holds.
 */
package com.raltelio.ck3bao.tv.leancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.model.WetherDataModel;
import com.raltelio.ck3bao.tv.service.MySearchListener;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J19: the weather and agent calls of LeanCloudRequestWetherData, and MySearchListener. */
@RunWith(CloudTestRunner.class)
public class LeanCloudJobsTest {

	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is needed because the Looper recycles the Message after handleMessage
			// returns, which would clear its what and obj.
			Message m = new Message();
			m.copyFrom(msg);
			got.add(m);
		}
	};

	private Message await() throws Exception {
		// Up to 60 rounds of 50 ms, about 3 s, ending as soon as anything arrives.
		for (int i = 0; i < 60 && got.isEmpty(); i++) CloudTestRunner.pump(50);
		// Exactly one message; a second reply to one request would fail here.
		assertEquals(1, got.size());
		return got.get(0);
	}

	/**
	 * Builds a location fix with the given type, address and coordinates, for feeding to the
	 * request and the listener.
	 */
	private static BDLocation fix(int type, String addr, double lat, double lon) {
		BDLocation l = new BDLocation();
		l.setLocType(type);
		l.setAddrStr(addr);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void weatherOfTheNearestCity() throws Exception {
		// At 31, 121 the nearest city in the data is expected to be 上海; success is reported as
		// 103, with a WetherDataModel as obj.
		new LeanCloudRequestWetherData(handler).getWetherFromCloud(fix(BDLocation.TypeNetWorkLocation, "上海市", 31.0, 121.0));
		Message m = await();
		assertEquals(103, m.what);
		WetherDataModel w = (WetherDataModel) m.obj;
		assertEquals("上海", w.getCity());
		assertEquals("小雨", w.getWeather_text());
		assertEquals(38, w.getAir_aqi());
		assertEquals(82, w.getWeather_humidity());
		assertEquals(15, w.getWeather_temp());
		assertEquals(13, w.getWether_img_id());

		got.clear();
		// The overload that takes bare coordinates; at 40, 116 the nearest city is expected to be
		// 北京.
		new LeanCloudRequestWetherData(handler).getWetherFromCloud(40.0, 116.0);
		assertEquals("北京", ((WetherDataModel) await().obj).getCity());
	}

	@Test
	public void weatherFailureIs104() throws Exception {
		// Resetting first gives a known base before the edit below.
		CloudTestRunner.resetData();
		JSONObject d = CloudTestRunner.readData();
		// An empty cities object leaves no city to match, so the request must report 104.
		d.put("cities", new JSONObject());
		CloudTestRunner.writeData(d);
		try {
			new LeanCloudRequestWetherData(handler).getWetherFromCloud(31.0, 121.0);
			assertEquals(104, await().what);
		} finally {
			// Restored in finally so that the empty cities object cannot leak into other tests,
			// even when the assertion fails.
			CloudTestRunner.resetData();
		}
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void agentPostsToTheSettingAndParsesTheBinding() throws Exception {
		// A known TV gets 105, with the binding as a Map whose tem entry nests its value and a
		// level map.
		new LeanCloudRequestWetherData(handler).getStorageLatestAgent("tv-oneplace");
		Message m = await();
		assertEquals(105, m.what);
		Map map = (Map) m.obj;
		assertEquals("ONEPLACE", map.get("type"));
		assertEquals("23.46", ((Map) map.get("tem")).get("value"));
		assertEquals("舒适", ((Map) ((Map) map.get("tem")).get("level")).get("Level"));

		got.clear();
		// An unknown TV gets 106, with an error string as obj.
		new LeanCloudRequestWetherData(handler).getStorageLatestAgent("tv-unknown");
		m = await();
		assertEquals(106, m.what);
		assertEquals("请求异常", m.obj);
	}

	@Test
	public void searchListenerForwardsNetworkFixesAs101AndOthersAs102() throws Exception {
		MySearchListener l = new MySearchListener(handler);
		BDLocation net = fix(BDLocation.TypeNetWorkLocation, "北京市东城区", 39.9, 116.4);
		l.onReceiveLocation(net);
		// A fix of another type, a fix with an empty address and a null location are each expected
		// to be reported as 102.
		l.onReceiveLocation(fix(61, "北京市东城区", 39.9, 116.4));
		l.onReceiveLocation(fix(BDLocation.TypeNetWorkLocation, "", 39.9, 116.4));
		l.onReceiveLocation(null);
		// The listener only posts messages, so a single pump lets all four be handled, in the
		// order they were sent.
		CloudTestRunner.pump(100);
		assertEquals(4, got.size());
		assertEquals(101, got.get(0).what);
		// assertSame checks that the listener forwards the very BDLocation it received, not a
		// copy.
		assertSame(net, got.get(0).obj);
		for (int i = 1; i < 4; i++) assertEquals(102, got.get(i).what);
	}
}
