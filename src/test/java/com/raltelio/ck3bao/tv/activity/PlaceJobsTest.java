/*
 * Runs the single-place dashboard and its settings screens for the ONEPLACE TV. setUp binds
 * tv-oneplace, sets the app id by hand and deletes the QR image and cached binding. Tests start
 * ActivityMain, wait with pump for replies, and move the main looper clock for the timed 107 poll.
 * They then read texts, text colours, the resource ids behind drawables, started activities and
 * services, and saved preferences. Server failures come from overwriting the file named by the
 * cloud.data.file property with invalid JSON, and resetData brings the data back.
 */
package com.raltelio.ck3bao.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.internetmethod.DownLoadQrCode;
import com.raltelio.ck3bao.tv.model.Rotate3dAnimation;
import com.raltelio.ck3bao.tv.model.StyleModel;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.wether.ActivityWetherMain;
import com.raltelio.ck3bao.tv.wether.service.WetherFloatViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** J3 place dashboard, J5 display settings, J6 indicators, with the ONEPLACE TV. */
@RunWith(CloudTestRunner.class)
public class PlaceJobsTest {

	@Before
	public void setUp() throws Exception {
		CloudTestRunner.resetData();
		CloudTestRunner.setTvId("tv-oneplace");
		// Tests start past ActivityBoot, so the app id it would leave is set directly.
		ActivityEnv.mTvAppId = "tvapp-oneplace"; // as ActivityBoot leaves it
		new File(UtilConstants.mQrCodeFileName).delete();
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
	}

	/** Lets the 107 poll fire (30 s from the server, 60 s by default), then waits for its reply. */
	static void nextPoll() throws Exception {
		// Sixty seconds covers both poll periods, so one call fires exactly the next poll
		// whichever interval is saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		CloudTestRunner.pump(1500);
	}

	static ActivityMain start() throws Exception {
		ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The longer pump lets the first replies arrive before any view is read.
		CloudTestRunner.pump(2500);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int colour(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	static int image(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Returns 0 when no drawable is set; otherwise it returns the resource id Robolectric
		// recorded for the drawable.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Draining the queue discards every earlier start, so a call with its result ignored just
		// clears the queue before an action.
		for (Intent i; (i = app.getNextStartedService()) != null;) names.add(i.getComponent().getClassName());
		return names;
	}

	@Test
	public void dashboardShowsReadingsLevelsOutdoorAndShareQrCode() throws Exception {
		ActivityMain a = start();

		assertEquals("客厅", text(a, R.id.tv_file_name));
		assertEquals("18", text(a, R.id.tv_pm25_value));
		assertEquals("优", text(a, R.id.tv_pm25_value_leve));
		// PM2.5 and eCO2 are each checked on value, level text and colour together.
		assertEquals(Color.parseColor("#58dd83"), colour(a, R.id.tv_pm25_value));
		assertEquals("620", text(a, R.id.tv_eco2_value));
		assertEquals("清新", text(a, R.id.tv_eco2_value_leve));
		assertEquals(Color.parseColor("#a8e22c"), colour(a, R.id.tv_eco2_value_leve));
		assertEquals(R.drawable.img_room_a8e22c, image(a, R.id.iv_eco2));
		// outdoor: values, level images, AQI badge, weather icon and text
		assertEquals("18", text(a, R.id.tv_tem_od));
		assertEquals("35", text(a, R.id.tv_pm_od));
		assertEquals(R.drawable.img_out_a8e22c, image(a, R.id.iv_out_pm25_leve));
		assertEquals(R.drawable.img_out_58dd83, image(a, R.id.iv_out_hum_leve));
		assertEquals("良", text(a, R.id.tv_od_aqi));
		assertEquals("多云", text(a, R.id.tv_wether_text));
		assertEquals("北京", text(a, R.id.tv_city_text));
		assertEquals(R.drawable.img_wether_duoyun, image(a, R.id.iv_weather_icon));
		// The time is formatted in the JVM's default zone, so the expectation is built with the
		// same pattern.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(1714538400000L)), text(a, R.id.tv_show_measure_time));
		assertEquals("72", text(a, R.id.tv_rate_leve));
		assertEquals(Color.parseColor("#87C858"), colour(a, R.id.tv_rate_leve));
		// The poll interval sent by the server, 30 s, is saved to preferences.
		assertEquals(30, TvHealthSharepreference.getInstance(a).getInt("key_request_data_space_time"));
		// the tiles flip one after another
		assertTrue(a.findViewById(R.id.rl_pm25).getAnimation() instanceof Rotate3dAnimation);
		// One second later the second tile has its own flip, so the flips are staggered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.findViewById(R.id.rl_pm10).getAnimation() instanceof Rotate3dAnimation);

		// the share QR code: a ticket from makeTvShareQRCode, its image from the stand-in's QR host
		ImageView qr = a.findViewById(R.id.img_show_qr_code);
		// Waits up to 30 times 100 ms for the image to be set.
		for (int i = 0; i < 30 && qr.getDrawable() == null; i++) CloudTestRunner.pump(100);
		assertNotNull(qr.getDrawable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.qr_ll).getVisibility());
		// The saved PNG is decoded with the zxing QR reader, and the ticket text is then URL-safe
		// Base64 decoded and compared as UTF-8.
		BufferedImage png = ImageIO.read(new File(UtilConstants.mQrCodeFileName));
		int[] px = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		String ticket = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), px)))).getText();
		assertEquals("share:[\"place-living\"]", new String(Base64.getUrlDecoder().decode(ticket), "UTF-8"));
	}

	@Test
	public void aShareQrImageThatFailedToDownloadIsFetchedAgainNotReused() throws Exception {
		File image = new File(UtilConstants.mQrCodeFileName);
		// The file already holds bytes that are not an image, so reusing it would leave nothing
		// readable.
		Files.write(image.toPath(), "old".getBytes()); // an earlier ticket's image
		List<Integer> got = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				got.add(msg.what);
			}
		};
		JSONArray places = new JSONArray();
		places.add("place-living");
		DownLoadQrCode qr = new DownLoadQrCode(RuntimeEnvironment.getApplication(), handler);
		qr.startRequestQrTiket(places, UtilConstants.mQrCodeFileName);
		Thread.sleep(1500); // the new ticket waits on the main looper
		// The data breaks only after the ticket request, so the image download fails and message
		// 117 is expected.
		Files.write(new File(System.getProperty("cloud.data.file")).toPath(), "not json".getBytes()); // the image host fails
		CloudTestRunner.pump(1500);
		assertTrue(got.contains(117));

		got.clear();
		CloudTestRunner.resetData();
		// With the data restored, a second request must ask for a new ticket (message 0) and leave
		// a readable image, so the old bytes were replaced.
		qr.startRequestQrTiket(places, UtilConstants.mQrCodeFileName);
		for (int i = 0; i < 30 && !got.contains(116); i++) CloudTestRunner.pump(100);
		assertTrue(got.contains(0)); // a new ticket was asked for
		assertNotNull(ImageIO.read(image));
	}

	@Test
	public void aReplyThatArrivesAfterPauseSchedulesNoPollUntilResume() throws Exception {
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		CloudTestRunner.pump(2500);
		Handler poll = ReflectionHelpers.getField(c.get(), "mHandlerGetData");
		// Dispatching 107 directly starts the poll at once.
		poll.dispatchMessage(Message.obtain(poll, 107)); // the poll is due
		c.pause(); // settings opened while its reply is on the way
		CloudTestRunner.pump(1500);
		assertFalse(poll.hasMessages(107));
		c.resume();
		CloudTestRunner.pump(1500);
		assertTrue(poll.hasMessages(107));
	}

	@Test
	public void shareQrCodeSwitchedOffIsNeitherFetchedNorShown() throws Exception {
		// Index 1 turns the share code off: no image file is written and qr_ll stays INVISIBLE.
		TvHealthSharepreference.getInstance(RuntimeEnvironment.getApplication()).saveInt("key_show_qr_code", 1);
		ActivityMain a = start();
		assertEquals("客厅", text(a, R.id.tv_file_name));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.qr_ll).getVisibility());
		assertFalse(new File(UtilConstants.mQrCodeFileName).exists());
	}

	@Test
	public void fiveButtons() throws Exception {
		ActivityMain a = start();
		TvHealthSharepreference share = TvHealthSharepreference.getInstance(a);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Both the started and the stopped service queues are drained, so the checks below see
		// only effects of these clicks.
		startedServices();
		while (app.getNextStoppedService() != null);

		// Each press flips key_open and the tile image, and starts or stops FloatViewService.
		a.findViewById(R.id.main_reflect_tv_open_close).performClick();
		assertTrue(share.getBoolean("key_open"));
		assertEquals(R.drawable.img_main_open, image(a, R.id.main_iv_tv_open_close));
		assertTrue(startedServices().contains(FloatViewService.class.getName()));
		a.findViewById(R.id.main_reflect_tv_open_close).performClick();
		assertFalse(share.getBoolean("key_open"));
		assertEquals(R.drawable.img_main_close, image(a, R.id.main_iv_tv_open_close));
		assertEquals(FloatViewService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

		// The warning toggle works the same way on key_warning. Turning it off stops some service.
		a.findViewById(R.id.main_warning_open_close).performClick();
		assertTrue(share.getBoolean("key_warning"));
		assertEquals(R.drawable.img_main_open, image(a, R.id.main_iv_warning_open_close));
		assertTrue(startedServices().contains(FloatViewService.class.getName()));
		a.findViewById(R.id.main_warning_open_close).performClick();
		assertFalse(share.getBoolean("key_warning"));
		assertNotNull(app.getNextStoppedService());

		// The style and indicator tiles open their screens without finishing the dashboard; only
		// bind help finishes it.
		a.findViewById(R.id.main_reflect_set_style).performClick();
		assertEquals(ActivitySetDisplayStyle.class.getName(), started(a));
		a.findViewById(R.id.main_reflect_indicators_show).performClick();
		assertEquals(ActivityIndicators.class.getName(), started(a));
		a.findViewById(R.id.main_reflect_bind_help).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityBindHelp.class.getName(), help.getComponent().getClassName());
		assertEquals("tvapp-oneplace", help.getStringExtra("key_data_id"));
		assertEquals("ONEPLACE", help.getStringExtra("key_app_type"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void changedBindingRedirectsToTheNewScreen() throws Exception {
		ActivityMain a = start();
		assertNull(started(a));
		startedServices();
		JSONObject d = CloudTestRunner.readData();
		// Copying the weather TV's entry onto tv-oneplace makes the next poll see a weather
		// binding.
		d.getJSONObject("tvs").put("tv-oneplace", d.getJSONObject("tvs").getJSONObject("tv-weather"));
		CloudTestRunner.writeData(d);

		nextPoll();

		// The dashboard hands over to the weather screen and its overlay service, finishes, and
		// takes the new app id.
		assertEquals(ActivityWetherMain.class.getName(), started(a));
		assertTrue(startedServices().contains(WetherFloatViewService.class.getName()));
		assertTrue(a.isFinishing());
		assertEquals("tvapp-weather", ActivityEnv.mTvAppId);
	}

	@Test
	public void hazeRateBands() throws Exception {
		ActivityMain a = start();
		// Each pair holds a sent value and its expected colour. The boundaries fall at 20 and 60:
		// 19 takes the first colour, 20 to 59 the second, and 60 the third. A null colour means
		// the no-haze text shows and tv_haze_rate is GONE, as for "--" and null.
		String[][] bands = { { "19", "#FD7879" }, { "20", "#FFBE22" }, { "59", "#FFBE22" }, { "60", "#87C858" }, { "--", null }, { null, null } };
		for (String[] band : bands) {
			JSONObject d = CloudTestRunner.readData();
			d.getJSONObject("places").getJSONObject("place-living").put("chumailv", band[0]);
			CloudTestRunner.writeData(d);
			nextPoll();
			assertEquals(band[1] == null ? "无霾" : band[0], text(a, R.id.tv_rate_leve));
			if (band[1] != null) assertEquals(band[0], Color.parseColor(band[1]), colour(a, R.id.tv_rate_leve));
			assertEquals(band[1] == null ? View.GONE : View.VISIBLE, a.findViewById(R.id.tv_haze_rate).getVisibility());
		}
	}

	@Test
	public void failedRequestShowsCacheElseOpensBindHelp() throws Exception {
		JSONObject d = CloudTestRunner.readData();
		// Without its entry the TV is unknown to the server, and with no cache the dashboard goes
		// to bind help.
		d.getJSONObject("tvs").remove("tv-oneplace");
		CloudTestRunner.writeData(d);
		ActivityMain unbound = start(); // "storage not found", nothing cached
		assertEquals(ActivityBindHelp.class.getName(), started(unbound));
		assertTrue(unbound.isFinishing());

		// A minimal cached binding: the app id and a name distinct from the server's.
		Map<Object, Object> cached = new HashMap<Object, Object>();
		cached.put("tvAppId", "tvapp-oneplace");
		cached.put("storageName", "书房");
		FileOperate.writeObjectToFile(cached, "last_data.txt");
		// With the server failing, the cached name is shown and no other screen is started.
		Files.write(new File(System.getProperty("cloud.data.file")).toPath(), "not json".getBytes("UTF-8")); // the server fails
		ActivityMain a = start();
		assertEquals("书房", text(a, R.id.tv_file_name));
		assertNull(started(a));
		CloudTestRunner.resetData();
		// Polling continues after the failure, and the next good reply replaces the cached name.
		nextPoll(); // polling goes on
		assertEquals("客厅", text(a, R.id.tv_file_name));
	}

	@Test
	public void backTwiceExits() throws Exception {
		ActivityMain a = start();
		a.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The second back is expected to call System.exit(0). This SecurityManager turns exit into
		// an exception so that the JVM keeps running. Its empty checkPermission lets every other
		// check pass, and finally removes it.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void displaySettingsSaveTheirChoiceAndRestartTheOverlay() throws Exception {
		ActivitySetDisplayStyle s = Robolectric.buildActivity(ActivitySetDisplayStyle.class).setup().get();
		TvHealthSharepreference share = TvHealthSharepreference.getInstance(s);
		GridView style = s.findViewById(R.id.gv_style), space = s.findViewById(R.id.gv_space), qr = s.findViewById(R.id.gv_qr_code);
		assertEquals(9, style.getAdapter().getCount());
		startedServices();

		// Clicking the style already current, index 0, saves nothing new and starts no service.
		style.performItemClick(null, 0, 0); // the current one: nothing happens
		assertTrue(startedServices().isEmpty());
		// Choosing another style saves its index, turns key_open on and starts exactly one
		// service.
		style.performItemClick(null, 4, 4);
		assertEquals(4, share.getInt("key_display_style"));
		assertTrue(share.getBoolean("key_open"));
		assertEquals(1, startedServices().size());

		s.findViewById(R.id.set_btn_set_space).performClick();
		assertEquals(View.VISIBLE, space.getVisibility());
		// A spacing choice saves its index and starts FloatViewService again.
		space.performItemClick(null, 2, 2);
		assertEquals(2, share.getInt("key_space_mode"));
		assertEquals(FloatViewService.class.getName(), startedServices().get(0));

		s.findViewById(R.id.set_btn_share_code).performClick();
		assertEquals(View.VISIBLE, qr.getVisibility());
		// The QR choice is saved without starting a service, and the adapter moves the current
		// mark to item 1.
		qr.performItemClick(null, 1, 1);
		assertEquals(1, share.getInt("key_show_qr_code"));
		assertTrue(startedServices().isEmpty());
		assertTrue(((StyleModel) qr.getAdapter().getItem(1)).isCurrentIndex());
		assertFalse(((StyleModel) qr.getAdapter().getItem(0)).isCurrentIndex());
	}

	@Test
	public void indicatorsShowTheirPicture() {
		Activity a = Robolectric.buildActivity(ActivityIndicators.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		int shown = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			// shown keeps the resource id of the last ImageView among the root's direct children.
			if (root.getChildAt(i) instanceof ImageView) shown = shadowOf(((ImageView) root.getChildAt(i)).getDrawable()).getCreatedFromResId();
		}
		assertEquals(R.drawable.img_indicators_bg, shown);
	}
}
