/*
 * Tests ActivityBoot's start-up routing and ActivityBindHelp's bind polling against
 * CloudTestRunner's server. boot() writes a TV id, runs ActivityBoot until it finishes and returns
 * the screen it started, so each routing test is a pair of boot call and expected class. The
 * server-down cases point the cloud.server property at a closed port and rely on the last_data.txt
 * cache. The bind-help tests edit the server data while the screen polls, and advance the looper
 * clock so the next poll fires. setUp clears the static ActivityEnv state and the cache file, and
 * tearDown restores the server property and the data.
 */
package com.raltelio.ck3bao.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.wether.ActivityWetherMain;
import com.raltelio.ck3bao.tv.wether.service.WetherFloatViewService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** J1 start-up routing (ActivityBoot) and J2 bind help (ActivityBindHelp), against the cloud stand-in. */
@RunWith(CloudTestRunner.class)
public class BootJobsTest {
	/**
	 * Captured when each test instance is made, after the runner has set cloud.server, so tearDown
	 * can undo serverDown.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final String server = System.getProperty("cloud.server");

	@Before
	public void setUp() throws Exception {
		// These statics outlive a test; left set, they would route boot without asking the server.
		ActivityEnv.mTvAppId = null;
		ActivityEnv.mActivityTypeStr = null;
		// The routing cache, deleted so each test decides whether one exists.
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
		CloudTestRunner.linkFilesDir();
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("cloud.server", server);
		CloudTestRunner.resetData();
	}

	/** Starts ActivityBoot for this TV and returns the screen it opens. */
	private String boot(String tvId) throws Exception {
		// A null id leaves the id file as it is, for the test that deletes it.
		if (tvId != null) CloudTestRunner.setTvId(tvId);
		Activity boot = Robolectric.buildActivity(ActivityBoot.class).setup().get();
		// Up to 30 pumps of 100 ms, about 3 s, for the reply and the routing.
		for (int i = 0; i < 30 && !boot.isFinishing(); i++) CloudTestRunner.pump(100);
		assertTrue(tvId, boot.isFinishing());
		// getNextStartedActivity takes the intent from the queue, so consecutive boots each read
		// their own.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private void serverDown() throws Exception {
		// Binding port 0 yields a free port; closing it leaves nothing listening there, so
		// requests to it are refused.
		ServerSocket s = new ServerSocket(0);
		s.close();
		System.setProperty("cloud.server", "http://127.0.0.1:" + s.getLocalPort());
	}

	@Test
	public void bootRoutesEachBindingType() throws Exception {
		assertEquals(ActivityMain.class.getName(), boot("tv-oneplace"));
		assertEquals(ActivityWetherMain.class.getName(), boot("tv-weather"));
		assertEquals(ActivityLoopMain.class.getName(), boot("tv-placelist"));
		assertEquals(ActivityAirClean.class.getName(), boot("tv-aircleaner"));
		assertEquals(ActivityBindHelp.class.getName(), boot("tv-unbound"));
	}

	@Test
	public void bootUnknownTypeOpensBindHelp() throws Exception {
		JSONObject d = CloudTestRunner.readData();
		d.getJSONObject("tvs").getJSONObject("tv-oneplace").put("type", "TOASTER");
		CloudTestRunner.writeData(d);
		assertEquals(ActivityBindHelp.class.getName(), boot("tv-oneplace"));
	}

	@Test
	public void bootWithServerDownRoutesByCacheElseBindHelp() throws Exception {
		serverDown();
		// With the server unreachable and no cache, boot falls back to bind help; once a WEATHER
		// cache exists, the same boot routes by it.
		assertEquals(ActivityBindHelp.class.getName(), boot("tv-weather"));
		Map<Object, Object> cached = new HashMap<Object, Object>();
		cached.put("type", "WEATHER");
		cached.put("tvAppId", "tvapp-weather");
		cached.put("cityId", "city-beijing");
		FileOperate.writeObjectToFile(cached, "last_data.txt");
		assertEquals(ActivityWetherMain.class.getName(), boot("tv-weather"));
	}

	@Test
	public void bootWithNoIdRoutesByCacheElseBindHelp() throws Exception {
		// With no id file and an empty MAC there is nothing to form an id from, so only the cache
		// can route.
		new File(UtilConstants.SAVE_FILE_DIRECTORY + UtilConstants.UUID_FILE_NAME).delete();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(""); // no MAC to take an id from
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals(ActivityBindHelp.class.getName(), boot(null));
		Map<Object, Object> cached = new HashMap<Object, Object>();
		cached.put("type", "WEATHER");
		cached.put("tvAppId", "tvapp-weather");
		cached.put("cityId", "city-beijing");
		FileOperate.writeObjectToFile(cached, "last_data.txt");
		assertEquals(ActivityWetherMain.class.getName(), boot(null));
	}

	@Test
	public void bootOfUnboundTvDropsStaleCache() throws Exception {
		// A bound boot writes the cache, which the unbound boot must then delete.
		boot("tv-weather");
		assertTrue(new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").isFile());
		assertEquals(ActivityBindHelp.class.getName(), boot("tv-unbound"));
		assertFalse(new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").exists());
	}

	/** J2: QR and version shown; binding this TV while it polls shows the dialog, then the bound screen. */
	@Test
	public void bindHelpPollsUntilBoundThenOpensBoundScreen() throws Exception {
		CloudTestRunner.setTvId("tv-new");
		ActivityBindHelp help = Robolectric.buildActivity(ActivityBindHelp.class).setup().get();
		// Time for the first poll reply and the QR image to be made.
		CloudTestRunner.pump(1200);
		assertEquals("1.0", ((TextView) help.findViewById(R.id.version_app_tv)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) help.findViewById(R.id.show_img_qr_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The bitmap is decoded with ZXing; its text must carry the TV id and the device model.
		assertEquals("tvbind:tv-new;" + Build.MODEL, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
		assertNull(ShadowDialog.getLatestDialog());

		JSONObject d = CloudTestRunner.readData();
		// The tv-oneplace record is put under tv-new after changing its tvAppId; fluentPut changes
		// that same object, so tv-oneplace also carries tvapp-new until tearDown resets the data.
		d.getJSONObject("tvs").put("tv-new", d.getJSONObject("tvs").getJSONObject("tv-oneplace").fluentPut("tvAppId", "tvapp-new"));
		CloudTestRunner.writeData(d);
		// Moves the looper clock 2 s so the next poll runs; the real-time pump then gives its
		// reply time to arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)); // the next poll
		CloudTestRunner.pump(800);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// While the dialog shows, nothing has been started yet; the 3 s step that follows lets the
		// delayed switch run.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// The float service is started before the bound screen.
		assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	@Test
	public void bindHelpLeftWhileItsPollIsOnTheWayPollsNoMore() throws Exception {
		CloudTestRunner.setTvId("tv-new");
		ActivityController<ActivityBindHelp> c = Robolectric.buildActivity(ActivityBindHelp.class).setup();
		CloudTestRunner.pump(1200);
		Handler poll = ReflectionHelpers.getField(c.get(), "mHandler");
		// Dispatching message 107 directly sends a poll now, so its reply is still pending when
		// the screen is destroyed.
		poll.dispatchMessage(Message.obtain(poll, 107)); // the next poll is due
		c.pause().stop().destroy(); // left while its reply is on the way
		CloudTestRunner.pump(800);
		assertFalse(poll.hasMessages(107));
	}

	@Test
	public void bindHelpKeepsPollingWhileBindingUnchanged() throws Exception {
		CloudTestRunner.setTvId("tv-oneplace");
		// The extras match tv-oneplace's current binding, so a poll that returns the same binding
		// must not trigger a dialog or a new screen.
		Robolectric.buildActivity(ActivityBindHelp.class, new Intent()
				.putExtra("key_data_id", "tvapp-oneplace").putExtra("key_app_type", "ONEPLACE")).setup();
		CloudTestRunner.pump(1200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		CloudTestRunner.pump(800);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bindHelpBackOpensBoundScreenButOnlyClosesFromAirClean() throws Exception {
		CloudTestRunner.setTvId("tv-weather");
		ActivityBindHelp help = Robolectric.buildActivity(ActivityBindHelp.class, new Intent()
				.putExtra("key_data_id", "tvapp-weather").putExtra("key_app_type", "WEATHER")).setup().get();
		help.onBackPressed();
		// For WEATHER, back starts the weather float service and its screen.
		assertEquals(WetherFloatViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ActivityWetherMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		help = Robolectric.buildActivity(ActivityBindHelp.class, new Intent()
				.putExtra("key_data_id", "tvapp-aircleaner").putExtra("key_app_type", "APPLIANCELIST")).setup().get();
		// For APPLIANCELIST, back only finishes; the queue was emptied by the reads above, so a
		// null means nothing new was started.
		help.onBackPressed();
		assertTrue(help.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
