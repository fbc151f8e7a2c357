/*
 * Tests the update service as it runs at boot. Each run starts the service with the bootRequest
 * extra and pumps the runner until the service stops itself. The first test checks the downloaded
 * file and the install intent. The second changes the cloud record or points the server property
 * at a port with no listener, and expects no download. tearDown puts back the server address and
 * the shared cloud data so that later tests see the original setup.
 */
package com.raltelio.ck3bao.tv.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** J17: DownLoadApkService checks the version on the cloud stand-in and installs a newer build. */
@RunWith(CloudTestRunner.class)
public class UpdateJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built, so tearDown can restore it after a test has pointed
	 * it at a closed port.
	 */
	private final String server = System.getProperty("cloud.server");
	/**
	 * The file the service is expected to write. setUp deletes it so that a file left by an
	 * earlier test cannot satisfy the byte comparison or the existence check.
	 */
	private final File apk = new File(UtilConstants.SAVE_FILE_DIRECTORY + app.getPackageName() + ".apk");

	@Before
	public void setUp() {
		apk.delete();
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("cloud.server", server);
		CloudTestRunner.resetData();
	}

	/** Runs the service as BootReceiver starts it; true once it has stopped itself. */
	private boolean runService() throws Exception {
		DownLoadApkService s = Robolectric.buildService(DownLoadApkService.class,
				new Intent(app, DownLoadApkService.class).putExtra("bootRequest", 1)).create().startCommand(0, 1).get();
		// Polls at most 30 times at 100 ms each, about 3 seconds of pumping, and leaves early once
		// the service has stopped. The final state is returned rather than asserted, so the caller
		// decides.
		for (int i = 0; i < 30 && !shadowOf(s).isStoppedBySelf(); i++) CloudTestRunner.pump(100);
		return shadowOf(s).isStoppedBySelf();
	}

	@Test
	public void newerBuildIsDownloadedAndHandedToInstaller() throws Exception {
		assertTrue(runService());
		// The saved file must match the build-2 package under stubs/cloud byte for byte, which
		// proves the service downloaded it rather than merely creating the file.
		assertArrayEquals(Files.readAllBytes(new File("stubs/cloud/ck3bao-tv-2.apk").toPath()), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void noNewerBuildOrFailedCheckStopsWithoutDownload() throws Exception {
		JSONObject d = CloudTestRunner.readData();
		// Lowering the cloud's build for this package to 1 means the server has nothing newer, so
		// the service should stop without downloading.
		d.getJSONObject("apps").getJSONObject(app.getPackageName()).put("build", 1);
		CloudTestRunner.writeData(d);
		assertTrue(runService());

		// Binding port 0 lets the OS pick a free port, and closing the socket at once leaves a
		// port with no listener, so the version check fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("cloud.server", "http://127.0.0.1:" + closed.getLocalPort());
		assertTrue(runService());
		// These checks cover both runs above, because setUp ran only once before them.
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
