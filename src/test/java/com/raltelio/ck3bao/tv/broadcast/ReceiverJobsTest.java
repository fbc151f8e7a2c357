/*
 * Checks which services the app's broadcast receivers start for a boot or connectivity broadcast,
 * depending on the TV id that is set and on whether the server answers. Each test goes through
 * broadcast, which sets the TV id, sends the intent, then drains recorded service starts through
 * collect until the expected count appears or the rounds run out. The cached last_data.txt is
 * deleted before each test and the cloud.server property is put back after, because the
 * server-down test changes both.
 */
package com.raltelio.ck3bao.tv.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.service.DownLoadApkService;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.UtilConstants;
import com.raltelio.ck3bao.tv.wether.service.WetherFloatViewService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J16: BootReceiver and BootBroadcastReceiver, as the system delivers boot and network broadcasts. */
@RunWith(CloudTestRunner.class)
public class ReceiverJobsTest {
	/**
	 * NET is the connectivity action written out as a literal string.
	 */
	private static final String BOOT = Intent.ACTION_BOOT_COMPLETED, NET = "android.net.conn.CONNECTIVITY_CHANGE";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built so that tearDown can restore the address the
	 * server-down test replaces.
	 */
	private final String server = System.getProperty("cloud.server");

	@Before
	public void setUp() {
		// Removes any cached binding so that a cache written by one test cannot make another test
		// start the weather overlay.
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("cloud.server", server);
	}

	/** Sends the broadcast through the manifest's receivers; the services started (with bootRequest, sorted), waiting for n. */
	private List<String> broadcast(String tvId, String action, int n) throws Exception {
		CloudTestRunner.setTvId(tvId);
		app.sendBroadcast(new Intent(action));
		List<String> started = new ArrayList<String>();
		// Up to 30 rounds of 100 ms, about 3 s, stopping early once n services have been seen.
		for (int t = 0; t < 30 && started.size() < n; t++) collect(started, 100);
		collect(started, 800); // nothing more comes
		// Sorting makes the comparison independent of start order, e.g. service.DownLoadApkService
		// sorts before service.FloatViewService, and both sort before
		// wether.service.WetherFloatViewService.
		Collections.sort(started);
		return started;
	}

	private void collect(List<String> started, long ms) throws Exception {
		CloudTestRunner.pump(ms);
		// Each call consumes the recorded starts from the shadow's queue, so no start is counted
		// twice across calls.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			String name = i.getComponent().getClassName();
			// The bootRequest value is appended, e.g. "... DownLoadApkService 1" on boot and " 0"
			// on a network change, so the assertions also check that flag.
			started.add(i.hasExtra("bootRequest") ? name + " " + i.getIntExtra("bootRequest", -1) : name);
		}
	}

	@Test
	public void bootAndNetworkStartOverlayOfBindingAndUpdateCheck() throws Exception {
		String update = DownLoadApkService.class.getName(), place = FloatViewService.class.getName(),
				weather = WetherFloatViewService.class.getName();
		// BootBroadcastReceiver starts the place overlay on boot, whatever the binding.
		assertEquals(Arrays.asList(update + " 1", place, weather), broadcast("tv-weather", BOOT, 3));
		// With the one-place binding, a network change starts the update check and the place
		// overlay but no weather overlay.
		assertEquals(Arrays.asList(update + " 0", place), broadcast("tv-oneplace", NET, 2));
		// With the place-list binding, only the update check starts.
		assertEquals(Arrays.asList(update + " 0"), broadcast("tv-placelist", NET, 1));
	}

	@Test
	public void serverDownStartsOverlayOfCachedBindingOnly() throws Exception {
		// Binding port 0 and closing the socket at once yields a local port with nothing
		// listening, so every request to it fails.
		ServerSocket s = new ServerSocket(0);
		s.close();
		System.setProperty("cloud.server", "http://127.0.0.1:" + s.getLocalPort());
		String update = DownLoadApkService.class.getName() + " 0";
		// With the server unreachable and no cache, only the update check starts.
		assertEquals(Arrays.asList(update), broadcast("tv-weather", NET, 1));
		Map<Object, Object> cached = new HashMap<Object, Object>();
		cached.put("type", "WEATHER");
		cached.put("tvAppId", "tvapp-weather");
		// Writes a cached WEATHER binding; the next broadcast then starts the weather overlay from
		// the cache alone.
		FileOperate.writeObjectToFile(cached, "last_data.txt");
		assertEquals(Arrays.asList(update, WetherFloatViewService.class.getName()), broadcast("tv-weather", NET, 2));
	}
}
