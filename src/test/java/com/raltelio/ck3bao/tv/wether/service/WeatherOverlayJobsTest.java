/*
 * Drives the weather overlay service directly under the test runner. start() creates and starts
 * the service, then pumps until the cloud reply is applied. The overlay is read as the newest view
 * added to the window manager. Preferences for on/off, display style and space mode are saved
 * before start. The cloud data is edited through CloudTestRunner, and the server property is
 * pointed at a failing port, with tearDown restoring both. Display timers and polls are advanced
 * with idleFor on the main looper.
 */
package com.raltelio.ck3bao.tv.wether.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J8: the weather overlay, WetherFloatViewService, against the cloud stand-in. */
@RunWith(CloudTestRunner.class)
public class WeatherOverlayJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final TvHealthSharepreference prefs = TvHealthSharepreference.getInstance(app);
	private final String server = System.getProperty("cloud.server");

	@Before
	public void setUp() throws Exception {
		CloudTestRunner.setTvId("tv-weather");
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
		// The overlay flag is on by default here, so the data block shows unless a test turns it
		// off.
		prefs.saveBoolean("key_wether_open", true);
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("cloud.server", server);
		CloudTestRunner.resetData();
	}

	private ServiceController<WetherFloatViewService> start() throws Exception {
		ServiceController<WetherFloatViewService> c = Robolectric.buildService(WetherFloatViewService.class).create().startCommand(0, 1);
		CloudTestRunner.pump(1500);
		return c;
	}

	/** The overlay window, the last view added to the window manager. */
	private View overlay() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = wm.getViews();
		// The last view is taken because a test may start the service twice, which adds a second
		// window. The newest window belongs to the latest start.
		return views.get(views.size() - 1);
	}

	private String text(int id) {
		return ((TextView) overlay().findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return overlay().findViewById(id).getVisibility();
	}

	private void editCity(String key, String value) throws Exception {
		JSONObject d = CloudTestRunner.readData();
		// Changes one field of the city-beijing entry and writes the whole data back.
		d.getJSONObject("cities").getJSONObject("city-beijing").put(key, value);
		CloudTestRunner.writeData(d);
	}

	@Test
	public void showsTheCityWeatherInStyleZero() throws Exception {
		start();
		assertEquals(View.VISIBLE, overlay().getVisibility());
		assertEquals(View.VISIBLE, shown(R.id.ll_wether_data));
		assertEquals("北京", text(R.id.tv_location_name));
		assertEquals("多云", text(R.id.tv_wether_text));
		assertEquals("18", text(R.id.tv_tem_od));
		assertEquals("45", text(R.id.tv_hum_od));
		assertEquals("56", text(R.id.tv_wether_aqi));
		assertEquals("良", text(R.id.tv_wether_aqi_leve));
		assertEquals("35", text(R.id.tv_wether_pm25));
		// Style 0 shows the top-left section and hides the bottom section.
		assertEquals(View.VISIBLE, shown(R.id.view_center_top_left));
		assertEquals(View.GONE, shown(R.id.view_center_top_bottom));
	}

	@Test
	public void stylesOneAndTwoShowAllRowsOrOnlyTheMainRow() throws Exception {
		prefs.saveInt("key_wether_display_style", 1);
		start();
		assertEquals(View.VISIBLE, shown(R.id.view_center_top_left));
		assertEquals(View.VISIBLE, shown(R.id.view_center_top_bottom));
		assertEquals("0.6", text(R.id.tv_wether_co));
		// Starting again without destroying the first service adds a new window, and overlay()
		// reads that one, so these checks see style 2.
		prefs.saveInt("key_wether_display_style", 2);
		start();
		assertEquals(View.GONE, shown(R.id.view_center_top_left));
		assertEquals(View.GONE, shown(R.id.view_center_top_bottom));
	}

	@Test
	public void timedModeHidesAfterItsSecondsAndShowsAgain() throws Exception {
		prefs.saveInt("key_wether_space_mode", 1); // 每15分钟显示15秒
		start();
		assertEquals(View.VISIBLE, shown(R.id.ll_wether_data));
		// After 15 s the data block is hidden, and after a further 15 minutes it shows again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(View.GONE, shown(R.id.ll_wether_data));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertEquals(View.VISIBLE, shown(R.id.ll_wether_data));
	}

	@Test
	public void switchedOffShowsNoDataBlock() throws Exception {
		prefs.saveBoolean("key_wether_open", false);
		start();
		// Even when switched off, a window is still added, but its data block is gone.
		assertEquals(View.GONE, shown(R.id.ll_wether_data));
	}

	@Test
	public void refreshesAtTheServersInterval() throws Exception {
		start();
		editCity("weather_text", "晴");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // waitSecondsForNext
		CloudTestRunner.pump(1500);
		assertEquals("晴", text(R.id.tv_wether_text));
	}

	@Test
	public void failedRequestShowsTheCacheAndKeepsPolling() throws Exception {
		// The first run writes the cache. Destroying that service keeps its own poll from
		// refreshing the second one.
		start().destroy(); // leaves last_data.txt
		System.setProperty("cloud.server", "http://127.0.0.1:1");
		start();
		assertEquals(View.VISIBLE, overlay().getVisibility());
		assertEquals("北京", text(R.id.tv_location_name));
		assertEquals("56", text(R.id.tv_wether_aqi));
		// Restoring the server lets the poll due after 30 s succeed, which proves the failure path
		// still scheduled a poll.
		System.setProperty("cloud.server", server);
		editCity("weather_text", "晴");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		CloudTestRunner.pump(1500);
		assertEquals("晴", text(R.id.tv_wether_text));
	}

	@Test
	public void aCacheThatCannotBeShownStillKeepsPolling() throws Exception {
		Map<Object, Object> cached = new HashMap<Object, Object>();
		// The cached map holds weather_temp as an empty map, so it cannot be shown. After 60 s,
		// with the server restored, the live reply still fills the city name.
		cached.put("weather_temp", new HashMap<Object, Object>()); // a reading with no value
		FileOperate.writeObjectToFile(cached, "last_data.txt");
		System.setProperty("cloud.server", "http://127.0.0.1:1");
		start();
		System.setProperty("cloud.server", server);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		CloudTestRunner.pump(1500);
		assertEquals("北京", text(R.id.tv_location_name));
	}

	@Test
	public void aReplyThatArrivesAfterStopSchedulesNoPoll() throws Exception {
		ServiceController<WetherFloatViewService> c = Robolectric.buildService(WetherFloatViewService.class).create().startCommand(0, 1);
		CloudTestRunner.pump(1500);
		Handler poll = ReflectionHelpers.getField(c.get(), "mHandler");
		// Removing any queued 107 means a 107 found later could only have been queued by the
		// reply.
		poll.removeMessages(107);
		poll.dispatchMessage(Message.obtain(poll, 107)); // the poll is due
		// Destroyed before the pump delivers the reply, so no 107 may be queued afterwards.
		c.destroy(); // stopped while its reply is on the way
		CloudTestRunner.pump(1500);
		assertFalse(poll.hasMessages(107));
	}

	@Test
	public void failedRequestWithoutCacheStopsTheService() throws Exception {
		System.setProperty("cloud.server", "http://127.0.0.1:1");
		ServiceController<WetherFloatViewService> c = start();
		// With no cache, a failed request leaves the overlay hidden and the service stops itself.
		assertEquals(View.GONE, overlay().getVisibility());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void bindingTurnedOneplaceHandsOverToThePlaceOverlay() throws Exception {
		// Resets to fresh data first, then rebinds tv-weather as ONEPLACE with a place. The
		// service must stop and start FloatViewService in its place.
		CloudTestRunner.resetData();
		JSONObject d = CloudTestRunner.readData();
		d.getJSONObject("tvs").getJSONObject("tv-weather").fluentPut("type", "ONEPLACE").put("placeid", "place-living");
		CloudTestRunner.writeData(d);
		ServiceController<WetherFloatViewService> c = start();
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(next);
		assertEquals(FloatViewService.class.getName(), next.getComponent().getClassName());
	}
}
