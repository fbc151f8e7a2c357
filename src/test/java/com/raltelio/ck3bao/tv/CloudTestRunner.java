package com.raltelio.ck3bao.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import cloud.CloudServer;

/**
 * Runs tests against the cloud stand-in server: one server for the whole test JVM, serving a copy
 * of stubs/cloud/data.json that tests may rewrite (it is read on every request). The settings
 * point the app at it before Robolectric creates the application.
 */
public class CloudTestRunner extends RobolectricTestRunner {
	static final File ORIGINAL = new File("stubs/cloud/data.json").getAbsoluteFile();

	public CloudTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		if (System.getProperty("cloud.data.file") != null) return;
		try {
			File data = new File(Files.createTempDirectory("cloud").toFile(), "data.json");
			Files.copy(ORIGINAL.toPath(), data.toPath());
			// The install files the data names are served from beside the data file.
			for (File f : ORIGINAL.getParentFile().listFiles((d, n) -> n.endsWith(".apk"))) {
				Files.copy(f.toPath(), new File(data.getParentFile(), f.getName()).toPath());
			}
			CloudServer server = new CloudServer(data, 0);
			String url = server.url();
			System.setProperty("cloud.data.file", data.getPath());
			System.setProperty("cloud.server", url);
			System.setProperty("qrcode.url", url + "/cgi-bin/showqrcode?ticket=");
			System.setProperty("storage.agent.url", server.agentUrl());
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	/** The data file the server reads, restored to the shipped data. */
	public static File resetData() throws Exception {
		File data = new File(System.getProperty("cloud.data.file"));
		Files.copy(ORIGINAL.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return data;
	}

	/** The data the server reads. */
	public static JSONObject readData() throws Exception {
		return JSON.parseObject(new String(Files.readAllBytes(new File(System.getProperty("cloud.data.file")).toPath()), "UTF-8"));
	}

	/** Writes the data the server reads. */
	public static void writeData(JSONObject d) throws Exception {
		Files.write(new File(System.getProperty("cloud.data.file")).toPath(), d.toJSONString().getBytes("UTF-8"));
	}

	/** Gives this TV its id, as the id file that UtilMethods.getUUIDFromSdcard() reads. */
	public static void setTvId(String id) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(UtilConstants.SAVE_FILE_DIRECTORY).mkdirs();
		Files.write(new File(UtilConstants.SAVE_FILE_DIRECTORY + UtilConstants.UUID_FILE_NAME).toPath(),
				id.getBytes("UTF-8"));
	}

	/**
	 * UtilConstants keeps the first test's files folder, while each test gets a new one; on a device
	 * they are one folder, so this links them.
	 */
	public static void linkFilesDir() throws Exception {
		File tvenv = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tvenv"), kept = new File(UtilConstants.SAVE_PRIVATE_PATH);
		kept.mkdirs();
		if (!tvenv.exists()) Files.createSymbolicLink(tvenv.toPath(), kept.toPath());
	}

	/** Runs the main looper for about this long in real time, so replies from the server arrive. */
	public static void pump(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
