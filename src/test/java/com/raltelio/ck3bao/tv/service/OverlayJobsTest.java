/*
 * Tests the FloatViewService place overlay for the tv-oneplace TV, which draws readings into one
 * view added to the window manager, polls the server, and rereads preferences on each restart.
 * setUp resets the server data, sets the TV id, deletes the cached last_data.txt and turns
 * key_open on. Helpers rebind the TV (bind), advance the main looper (idle, nextPoll), restart the
 * service and wait for the overlay (start), and read the overlay's views. Tests change preferences
 * or data, then restart or wait for a poll, then check the overlay.
 */
package com.raltelio.ck3bao.tv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.util.UtilMethods;
import com.raltelio.ck3bao.tv.wether.service.WetherFloatViewService;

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
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J4: the place overlay, with the ONEPLACE TV. */
@RunWith(CloudTestRunner.class)
public class OverlayJobsTest {
	/**
	 * Preferences the service reads when started; tests set them before calling start.
	 */
	TvHealthSharepreference share;

	@Before
	public void setUp() throws Exception {
		CloudTestRunner.resetData();
		CloudTestRunner.setTvId("tv-oneplace");
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
		share = TvHealthSharepreference.getInstance(RuntimeEnvironment.getApplication());
		// key_open is on, so the room panel shows unless a test turns it off.
		share.saveBoolean("key_open", true);
	}

	static void bind(String placeOrTv) throws Exception {
		JSONObject d = CloudTestRunner.readData();
		JSONObject tvs = d.getJSONObject("tvs");
		// If the argument is another TV id, its whole entry is copied over tv-oneplace
		// (bind("tv-weather") turns the binding to weather); otherwise it is taken as a place id,
		// and only placeid changes.
		if (tvs.containsKey(placeOrTv)) tvs.put("tv-oneplace", tvs.get(placeOrTv));
		else tvs.getJSONObject("tv-oneplace").put("placeid", placeOrTv);
		// Written back so that the next request sees the new binding.
		CloudTestRunner.writeData(d);
	}

	static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets the poll fire (30 s from the server, 60 s by default) and waits for its reply. */
	static void nextPoll() throws Exception {
		// 60 s is long enough for both the server's interval and the default one.
		idle(60);
		CloudTestRunner.pump(1200);
	}

	/** Starts the service (again, as UtilMethods.startService does) and waits for the first reply. */
	static ServiceController<FloatViewService> start(ServiceController<FloatViewService> c) throws Exception {
		// Sending another start command to the same controller makes the service reread its
		// preferences without being recreated.
		c.startCommand(0, 1);
		// Up to 40 rounds of 100 ms, about 4 s; a timeout returns quietly, and the caller's
		// assertions report the failure.
		for (int i = 0; i < 40 && overlay().getVisibility() != View.VISIBLE; i++) CloudTestRunner.pump(100);
		return c;
	}

	static ServiceController<FloatViewService> start() throws Exception {
		return start(Robolectric.buildService(FloatViewService.class).create());
	}

	/** The overlay window: the only view added to the window manager. */
	static View overlay() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// Exactly one window view; a second view would mean the overlay was added twice.
		assertEquals(1, views.size());
		return views.get(0);
	}

	static String text(int id) {
		return ((TextView) overlay().findViewById(id)).getText().toString();
	}

	static int visibility(int id) {
		return overlay().findViewById(id).getVisibility();
	}

	@Test
	public void eachOfTheNineStylesShowsTheReadings() throws Exception {
		// The colour the app assigns to AQI 56, which styles 0 to 2 use for the AQI text.
		int aqiColour = Color.parseColor((String) UtilMethods.getAqiLeveDrawable(RuntimeEnvironment.getApplication(), "56").get("aqi_color_str"));
		// The divider to check for each style, by index; 0 means style 2 has no divider to check.
		int[] dividers = { R.id.view_center_top_bottom, R.id.view_center_top_bottom, 0, R.id.view_center_top_bottom,
				R.id.view_center_top_bottom, R.id.view_top_bottom, R.id.view_top_bottom, R.id.view_left_right, R.id.view_left_right };
		ServiceController<FloatViewService> c = Robolectric.buildService(FloatViewService.class).create();
		for (int style = 0; style <= 8; style++) {
			share.saveInt("key_display_style", style);
			start(c); // as the settings screen restarts it
			String s = "style " + style;
			assertEquals(s, View.VISIBLE, overlay().getVisibility());
			assertEquals(s, View.VISIBLE, visibility(R.id.ll_room_env));
			// Styles 1, 4, 6 and 8 must show their divider; the other styles hide it.
			boolean pushed = style == 1 || style == 4 || style == 6 || style == 8;
			if (dividers[style] != 0) assertEquals(s, pushed ? View.VISIBLE : View.GONE, visibility(dividers[style]));
			assertEquals(s, "客厅", text(R.id.tv_file_name));
			assertEquals(s, "18", text(R.id.tv_pm25_value));
			assertEquals(s, "0.312", text(R.id.tv_tvoc_value));
			assertEquals(s, "35", text(R.id.tv_pm_od));
			assertEquals(s, "多云", text(R.id.tv_wether_text));
			// The weather icon is checked by the resource id its drawable was created from.
			assertEquals(s, R.drawable.img_wether_duoyun,
					shadowOf(((ImageView) overlay().findViewById(R.id.iv_wether_img)).getDrawable()).getCreatedFromResId());
			// The measure time is formatted in the JVM's default time zone, so the expected text
			// is computed the same way instead of fixed.
			assertEquals(s, new SimpleDateFormat("MM-dd HH:mm").format(new Date(1714538400000L)), text(R.id.tv_show_measure_time));
			assertEquals(s, "72", text(R.id.tv_rate_leve));
			assertEquals(s, "良", text(R.id.tv_od_aqi));
			TextView aqi = overlay().findViewById(R.id.tv_od_aqi);
			// Styles 0 to 2 colour the AQI text; style 3 and above give it a background instead.
			if (style < 3) assertEquals(s, aqiColour, aqi.getCurrentTextColor());
			else assertNotNull(s, aqi.getBackground());
		}
		overlay().performClick(); // a click closes it
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void timedShowAndHide() throws Exception {
		share.saveInt("key_space_mode", 1); // 15 s shown every 15 minutes
		ServiceController<FloatViewService> c = start();
		assertEquals(View.VISIBLE, visibility(R.id.ll_room_env));
		// After 15 s the panel is hidden.
		idle(15);
		assertEquals(View.INVISIBLE, visibility(R.id.ll_room_env));
		// At 913 s it is still hidden, and at 915 s, 15 minutes after hiding, it shows again for
		// another 15 s.
		idle(15 * 60 - 2);
		assertEquals(View.INVISIBLE, visibility(R.id.ll_room_env));
		idle(2);
		assertEquals(View.VISIBLE, visibility(R.id.ll_room_env));
		idle(15);
		assertEquals(View.INVISIBLE, visibility(R.id.ll_room_env));

		share.saveInt("key_space_mode", 0); // always shown
		// Restarting with mode 0 keeps the panel visible through 20 minutes.
		start(c);
		idle(20 * 60);
		assertEquals(View.VISIBLE, visibility(R.id.ll_room_env));

		share.saveBoolean("key_open", false); // the panel stays hidden
		share.saveInt("key_space_mode", 1);
		// With key_open off, the panel stays hidden through a full 16-minute cycle of mode 1.
		start(c);
		idle(16 * 60);
		assertEquals(View.INVISIBLE, visibility(R.id.ll_room_env));
	}

	@Test
	public void warningsShowForEightSeconds() throws Exception {
		bind("place-office"); // PM2.5 86, 甲醛 0.125 (shown 0.12), TVOC 0.680
		// key_warning on enables the warning rows.
		share.saveBoolean("key_warning", true);
		ServiceController<FloatViewService> c = start();
		assertEquals(View.VISIBLE, visibility(R.id.ll_warning1));
		assertEquals("86", text(R.id.tv_waring_value1));
		assertEquals(View.VISIBLE, visibility(R.id.ll_warning2));
		assertEquals("0.12", text(R.id.tv_waring_value2));
		assertEquals(View.VISIBLE, visibility(R.id.ll_warning3));
		assertEquals("0.680", text(R.id.tv_waring_value3));
		// After 8 s all three rows are gone.
		idle(8);
		assertEquals(View.GONE, visibility(R.id.ll_warning1));
		assertEquals(View.GONE, visibility(R.id.ll_warning2));
		assertEquals(View.GONE, visibility(R.id.ll_warning3));

		bind("place-living"); // only TVOC 0.312 is above its threshold
		// After the next poll, only the third row shows, with the living-room value.
		nextPoll();
		assertEquals(View.GONE, visibility(R.id.ll_warning1));
		assertEquals(View.GONE, visibility(R.id.ll_warning2));
		assertEquals(View.VISIBLE, visibility(R.id.ll_warning3));
		assertEquals("0.312", text(R.id.tv_waring_value3));

		// a decimal PM2.5 is compared as it is
		JSONObject d = CloudTestRunner.readData();
		// The value is stored as the string "80.5" and is shown in the row as it is.
		d.getJSONObject("places").getJSONObject("place-living").getJSONObject("pm2.5").put("value", "80.5");
		CloudTestRunner.writeData(d);
		nextPoll();
		assertEquals(View.VISIBLE, visibility(R.id.ll_warning1));
		assertEquals("80.5", text(R.id.tv_waring_value1));

		// With warnings off, even the office values that showed all three rows leave them gone
		// after a restart.
		share.saveBoolean("key_warning", false);
		bind("place-office");
		start(c);
		assertEquals(View.GONE, visibility(R.id.ll_warning1));
	}

	@Test
	public void refreshShowsNewReadings() throws Exception {
		start();
		assertEquals("客厅", text(R.id.tv_file_name));
		bind("place-office");
		nextPoll();
		// After the poll, both the name and the readings switch to the office place.
		assertEquals("办公室", text(R.id.tv_file_name));
		assertEquals("86", text(R.id.tv_pm25_value));
		// The office PM2.5 of 86 is shown in the colour #fe989a.
		assertEquals(Color.parseColor("#fe989a"), ((TextView) overlay().findViewById(R.id.tv_pm25_value)).getCurrentTextColor());
	}

	@Test
	public void failedRequestShowsCacheElseStops() throws Exception {
		Map<Object, Object> cached = new HashMap<Object, Object>();
		cached.put("storageName", "书房");
		// The cache holds only a name, which is enough for the overlay to show it.
		FileOperate.writeObjectToFile(cached, "last_data.txt");
		// Text that is not JSON in the data file makes the request fail, so the cached data is
		// used.
		Files.write(new File(System.getProperty("cloud.data.file")).toPath(), "not json".getBytes());
		ServiceController<FloatViewService> c = start();
		assertEquals(View.VISIBLE, overlay().getVisibility());
		assertEquals("书房", text(R.id.tv_file_name));
		// A failure with a cache present keeps the service running.
		assertFalse(shadowOf(c.get()).isStoppedBySelf());

		// Without a cache, the next poll's failure makes the service stop itself.
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
		nextPoll();
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void aReplyThatArrivesAfterStopSchedulesNoPoll() throws Exception {
		// The service is built directly rather than through start, because this test pumps for the
		// reply itself.
		ServiceController<FloatViewService> c = Robolectric.buildService(FloatViewService.class).create().startCommand(0, 1);
		CloudTestRunner.pump(1500);
		Handler poll = ReflectionHelpers.getField(c.get(), "mHandler");
		// The scheduled poll is removed, so any 107 seen later can only have been queued by the
		// late reply.
		poll.removeMessages(107);
		poll.dispatchMessage(Message.obtain(poll, 107)); // the poll is due
		c.destroy(); // stopped while its reply is on the way
		CloudTestRunner.pump(1500);
		// After destroy, the late reply queues no new poll.
		assertFalse(poll.hasMessages(107));
	}

	@Test
	public void bindingTurnedWeatherHandsOverToTheWeatherOverlay() throws Exception {
		ServiceController<FloatViewService> c = start();
		// The tv-weather entry is copied over tv-oneplace, so the binding becomes weather.
		bind("tv-weather");
		nextPoll();
		// The poll reply makes the service start the weather overlay and then stop itself.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WetherFloatViewService.class.getName(), next.getComponent().getClassName());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}
}
