/*
 * Exercises the weather screens from the launcher onward under CloudTestRunner. For the weather
 * TV, the boot activity opens the dashboard. The dashboard's tiles open the style settings, the
 * station list and bind help, and the settings write preferences and restart the overlay service.
 * Each test sets the TV id and deletes the cached reply first. Tests change the shared cloud data
 * file in place or point the server property at a failing port, and tearDown restores both.
 * Scheduled polls are advanced with idleFor on the main looper, and network replies are delivered
 * with CloudTestRunner.pump.
 */
package com.raltelio.ck3bao.tv.wether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.activity.ActivityBindHelp;
import com.raltelio.ck3bao.tv.activity.ActivityBoot;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.wether.service.WetherFloatViewService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** J7 weather dashboard, J9 weather overlay settings, J10 monitoring stations, from the start. */
@RunWith(CloudTestRunner.class)
public class WeatherJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * The same preference store the screens write, so tests read the saved style, space mode and
	 * on/off flag back from it.
	 */
	private final TvHealthSharepreference prefs = TvHealthSharepreference.getInstance(app);
	private final String server = System.getProperty("cloud.server");

	@Before
	public void setUp() throws Exception {
		// Selects the TV record that is bound to weather, and dashboard() depends on the boot
		// screen routing that record to ActivityWetherMain.
		CloudTestRunner.setTvId("tv-weather");
		// Removing the cached reply keeps an earlier test's cache from masking a failed request.
		// The failure test creates its own cache explicitly.
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("cloud.server", server);
		CloudTestRunner.resetData();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		// Pumps 1.5 s so the screen's asynchronous request has its reply applied before any
		// assertion runs.
		CloudTestRunner.pump(1500);
		return a;
	}

	/** The launcher, then the screen it opens for the weather TV. */
	private ActivityWetherMain dashboard() throws Exception {
		open(ActivityBoot.class, new Intent(app, ActivityBoot.class));
		// getNextStartedActivity pops the queue, so the first activity the boot screen started
		// must be the dashboard.
		Intent next = shadowApp.getNextStartedActivity();
		assertEquals(ActivityWetherMain.class.getName(), next.getComponent().getClassName());
		return open(ActivityWetherMain.class, next);
	}

	/** Clicks a tile and returns the screen it asks for. */
	private Intent click(Activity a, int id) {
		// Clearing first means the returned intent comes from this click, or is null if the click
		// opens nothing.
		shadowApp.clearNextStartedActivities();
		a.findViewById(id).performClick();
		return shadowApp.getNextStartedActivity();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int imageRes(View v, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Replaces text in the raw cloud data file named by cloud.data.file. It first asserts that the
	 * text is present, so a changed data file fails here instead of the edit silently doing
	 * nothing. Every occurrence is replaced.
	 */
	private static File edit(String from, String to) throws Exception {
		File f = new File(System.getProperty("cloud.data.file"));
		String d = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(d.contains(from));
		Files.write(f.toPath(), d.replace(from, to).getBytes("UTF-8"));
		return f;
	}

	@Test
	public void j7DashboardShowsTheCityAndItsButtonsWork() throws Exception {
		ActivityWetherMain a = dashboard();
		View v = a.getWindow().getDecorView();
		assertEquals("北京", text(v, R.id.tv_location_name));
		assertEquals("多云", text(v, R.id.tv_wether_text));
		assertEquals(R.drawable.img_wether_duoyun, imageRes(v, R.id.iv_wether_img));
		assertEquals("56", text(v, R.id.tv_wether_aqi));
		assertEquals("良", text(v, R.id.tv_wether_aqi_leve));
		assertEquals("18", text(v, R.id.tv_wether_tem));
		assertEquals("45", text(v, R.id.tv_wether_hum));
		assertEquals("62", text(v, R.id.tv_wether_pm10));
		assertEquals("88", text(v, R.id.tv_wether_o3));
		// Only the date prefix is checked, not the full timestamp.
		assertTrue(text(v, R.id.tv_wether_update_time).startsWith("2024-05-0"));

		// Drains both service queues so the toggle assertions below see only services this click
		// started or stopped.
		shadowApp.clearStartedServices();
		while (shadowApp.getNextStoppedService() != null) ;
		// The toggle opens no screen. The first click saves the flag as on, swaps the icon and
		// starts the overlay service, and the second click reverses all three.
		assertNull(click(a, R.id.main_reflect_tv_open_close));
		assertTrue(prefs.getBoolean("key_wether_open"));
		assertEquals(R.drawable.img_main_open, imageRes(v, R.id.main_iv_tv_open_close));
		assertEquals(WetherFloatViewService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		click(a, R.id.main_reflect_tv_open_close);
		assertEquals(false, prefs.getBoolean("key_wether_open"));
		assertEquals(R.drawable.img_main_close, imageRes(v, R.id.main_iv_tv_open_close));
		assertEquals(WetherFloatViewService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

		assertEquals(ActivitySetWetherDisplayStyle.class.getName(), click(a, R.id.main_reflect_set_style).getComponent().getClassName());
		assertEquals(ActivityMonitoringStations.class.getName(), click(a, R.id.main_reflect_monitoringstations).getComponent().getClassName());
		Intent help = click(a, R.id.main_reflect_bind_help);
		assertEquals(ActivityBindHelp.class.getName(), help.getComponent().getClassName());
		// Bind help receives the data id and app type of the weather binding as extras.
		assertEquals("tvapp-weather", help.getStringExtra("key_data_id"));
		assertEquals("WEATHER", help.getStringExtra("key_app_type"));
	}

	@Test
	public void j7RefreshesAtTheServersInterval() throws Exception {
		ActivityWetherMain a = dashboard();
		// Changing the data after the first load means a new value on screen proves that a second
		// request was made.
		edit("\"weather_text\": \"多云\"", "\"weather_text\": \"晴\"");
		// The interval counts from when the reply arrived, so at 27 s no poll is due yet. The
		// following 3 s bring the total to 30 and trigger it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(27)); // the reply came < 1.5 s ago
		CloudTestRunner.pump(500);
		assertEquals("多云", text(a.getWindow().getDecorView(), R.id.tv_wether_text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // waitSecondsForNext 30
		CloudTestRunner.pump(1500);
		assertEquals("晴", text(a.getWindow().getDecorView(), R.id.tv_wether_text));
		assertEquals(R.drawable.img_wether_qing, imageRes(a.getWindow().getDecorView(), R.id.iv_wether_img));
	}

	@Test
	public void j7AReplyThatArrivesAfterPauseSchedulesNoPollUntilResume() throws Exception {
		// Built without the boot screen, and the controller is kept so pause and resume can be
		// driven by hand.
		ActivityController<ActivityWetherMain> c = Robolectric.buildActivity(ActivityWetherMain.class).setup();
		CloudTestRunner.pump(1500);
		// The polling handler is read by reflection. Dispatching what 107 directly starts a
		// request at once, as a due poll would.
		Handler poll = ReflectionHelpers.getField(c.get(), "mHandlerGetData");
		poll.dispatchMessage(Message.obtain(poll, 107)); // the poll is due
		c.pause(); // a tile's screen opened while its reply is on the way
		CloudTestRunner.pump(1500);
		// While the screen is paused, the arriving reply must not queue the next 107. After
		// resume, one is queued.
		assertFalse(poll.hasMessages(107));
		c.resume();
		CloudTestRunner.pump(1500);
		assertTrue(poll.hasMessages(107));
	}

	@Test
	public void j7FailedRequestShowsTheCacheOrElseBindHelp() throws Exception {
		dashboard(); // leaves last_data.txt
		// Points requests at port 1 on loopback so they fail. The cache left by dashboard() must
		// then fill the screen, and no screen is started.
		System.setProperty("cloud.server", "http://127.0.0.1:1");
		ActivityWetherMain a = open(ActivityWetherMain.class, new Intent(app, ActivityWetherMain.class));
		assertEquals("北京", text(a.getWindow().getDecorView(), R.id.tv_location_name));
		assertEquals("56", text(a.getWindow().getDecorView(), R.id.tv_wether_aqi));
		assertNull(shadowApp.getNextStartedActivity());

		// Without the cache, a failed request opens bind help and the dashboard finishes itself.
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
		a = open(ActivityWetherMain.class, new Intent(app, ActivityWetherMain.class));
		assertEquals(ActivityBindHelp.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void j9StyleAndIntervalAreSavedAndRestartTheOverlay() throws Exception {
		Intent intent = click(dashboard(), R.id.main_reflect_set_style);
		ActivitySetWetherDisplayStyle s = open(ActivitySetWetherDisplayStyle.class, intent);
		GridView styles = (GridView) s.findViewById(R.id.gv_style);
		ListAdapter ad = styles.getAdapter();
		// Three styles are offered, and only the saved one, style 0 here, shows its check mark.
		assertEquals(3, ad.getCount());
		int[] previews = {R.drawable.img_style_wether_top, R.drawable.img_style_wether_buttom, R.drawable.img_style_wether_top_left};
		for (int i = 0; i < 3; i++) {
			View row = ad.getView(i, null, styles);
			assertEquals(UtilConstants.mWetherStyleS[i], text(row, R.id.tv_set_space));
			assertEquals(previews[i], imageRes(row, R.id.iv_style_bg));
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_set_space).getVisibility());
		}

		shadowApp.clearStartedServices();
		// Choosing style 2 saves it, turns the overlay on, starts the service and moves the check
		// mark from row 0 to row 2.
		styles.performItemClick(null, 2, 2);
		assertEquals(2, prefs.getInt("key_wether_display_style"));
		assertTrue(prefs.getBoolean("key_wether_open"));
		assertEquals(WetherFloatViewService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, ad.getView(2, null, styles).findViewById(R.id.iv_set_space).getVisibility());
		assertEquals(View.GONE, ad.getView(0, null, styles).findViewById(R.id.iv_set_space).getVisibility());

		// The space button swaps the grids, showing the space choices with one entry per
		// mValuesOpenClose value and hiding the styles.
		s.findViewById(R.id.set_btn_set_space).performClick();
		GridView spaces = (GridView) s.findViewById(R.id.gv_space);
		assertEquals(View.VISIBLE, spaces.getVisibility());
		assertEquals(View.GONE, styles.getVisibility());
		assertEquals(UtilConstants.mValuesOpenClose.length, spaces.getAdapter().getCount());
		// Choosing space mode 3 saves it and starts the overlay service again.
		spaces.performItemClick(null, 3, 3);
		assertEquals(3, prefs.getInt("key_wether_space_mode"));
		assertNotNull(shadowApp.getNextStartedService());
	}

	@Test
	public void j9ChoosingTheCurrentEntryChangesNothing() throws Exception {
		// Saving style 1 beforehand makes row 1 the checked entry. Clicking it, and then space
		// entry 0, must start no service and leave the overlay off.
		prefs.saveInt("key_wether_display_style", 1);
		ActivitySetWetherDisplayStyle s = open(ActivitySetWetherDisplayStyle.class, new Intent(app, ActivitySetWetherDisplayStyle.class));
		GridView styles = (GridView) s.findViewById(R.id.gv_style);
		assertEquals(View.VISIBLE, styles.getAdapter().getView(1, null, styles).findViewById(R.id.iv_set_space).getVisibility());
		shadowApp.clearStartedServices();
		styles.performItemClick(null, 1, 1);
		((GridView) s.findViewById(R.id.gv_space)).performItemClick(null, 0, 0);
		assertNull(shadowApp.getNextStartedService());
		assertEquals(false, prefs.getBoolean("key_wether_open"));
	}

	@Test
	public void j10StationsOfTheDashboardsCity() throws Exception {
		// Opened from the dashboard tile, so the intent carries the dashboard's city. The header
		// shows the city name and its AQI with the "AQI " prefix.
		Intent intent = click(dashboard(), R.id.main_reflect_monitoringstations);
		ActivityMonitoringStations m = open(ActivityMonitoringStations.class, intent);
		assertEquals("北京", text(m.getWindow().getDecorView(), R.id.tv_monitoring_station_city_name));
		TextView aqi = (TextView) m.findViewById(R.id.tv_monitoring_station_city_aqi);
		assertEquals("AQI 56", aqi.getText().toString());
		ListView list = (ListView) m.findViewById(R.id.lv_wether_city);
		assertEquals(3, list.getAdapter().getCount());
		// The third station's row carries its own readings and a coloured AQI background, and no
		// failure toast appears.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("昌平镇", text(row, R.id.tv_wether_stations_name));
		assertEquals("118", text(row, R.id.tv_wether_stations_aqi));
		assertEquals("88", text(row, R.id.tv_wether_pm25));
		assertEquals("0.9", text(row, R.id.tv_wether_co));
		assertEquals("60", text(row, R.id.tv_wether_o3));
		assertNotNull(row.findViewById(R.id.tv_wether_stations_aqi).getBackground());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void j10UnknownCityShowsTheFailureToast() throws Exception {
		// The extras are built by hand for a city missing from the cloud data. The toast appends
		// the server's error text to its prefix, and the list gets no adapter.
		Intent intent = new Intent(app, ActivityMonitoringStations.class).putExtra("cityId", "city-nowhere")
				.putExtra("cityName", "无名").putExtra("cityAqi", "?");
		ActivityMonitoringStations m = open(ActivityMonitoringStations.class, intent);
		assertEquals("请求数据失败：storage not found", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((ListView) m.findViewById(R.id.lv_wether_city)).getAdapter());
	}

	@Test
	public void j10UnknownReadingsKeepTheirPlaceholder() throws Exception {
		// Both "?" and the string "null" as readings must show "--", while the station's other
		// readings, such as pm10, still show their values.
		edit("\"aqi\": \"52\", \"pm25\": \"33\"", "\"aqi\": \"?\", \"pm25\": \"null\"");
		ActivityMonitoringStations m = open(ActivityMonitoringStations.class,
				new Intent(app, ActivityMonitoringStations.class).putExtra("cityId", "city-beijing"));
		ListView list = (ListView) m.findViewById(R.id.lv_wether_city);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("东城东四", text(row, R.id.tv_wether_stations_name));
		assertEquals("--", text(row, R.id.tv_wether_stations_aqi));
		assertEquals("--", text(row, R.id.tv_wether_pm25));
		assertEquals("55", text(row, R.id.tv_wether_pm10));
		// a row reused from another station keeps none of that station's readings
		row = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
		assertEquals("--", text(row, R.id.tv_wether_stations_aqi));
		assertEquals("--", text(row, R.id.tv_wether_pm25));
		assertNull(row.findViewById(R.id.tv_wether_stations_aqi).getBackground());
	}
}
