/*
 * Runs the app the way a device host would, using Robolectric. Host starts a CloudServer on the
 * data file and puts its URLs, and the TV id, into system properties. start() writes the TV id
 * file, launches ActivityBoot and then loops in real time. Each pass advances the main looper,
 * then drains the intents the application shadow recorded. Started activities become controllers
 * on a back stack, started services become controllers keyed by class name, and finished
 * activities and stopped services are torn down. At the end, the top screen's texts are printed
 * and it is drawn to a PNG.
 */
package com.raltelio.ck3bao.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltelio.ck3bao.tv.activity.ActivityBoot;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cloud.CloudServer;

/**
 * The start (mvn -q test -Dtest=StartApp [-Dtv.id=...] [-Dstart.seconds=20] [-Dstart.log=true]
 * [-Dcloud.data=stubs/cloud/data.json]). Runs the app from its launcher against the cloud stand-in,
 * doing the host's part: starts each activity and service the app starts, prints each screen that
 * opens and writes target/start-screen.png of the last one. Asserts nothing.
 */
@RunWith(StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartApp {

	/** Starts the server and sets the settings before Robolectric creates the application. */
	public static class Host extends RobolectricTestRunner {
		/**
		 * One server per runner instance; it is stopped in run() once all tests of the class have
		 * run.
		 */
		private final CloudServer server;

		public Host(Class<?> testClass) throws Exception {
			super(testClass);
			// Unlike CloudTestRunner, the data file is served in place rather than copied, so
			// anything the server writes lands in the given file.
			File data = new File(System.getProperty("cloud.data", "stubs/cloud/data.json"));
			server = new CloudServer(data, 0);
			System.setProperty("cloud.server", server.url());
			System.setProperty("qrcode.url", server.url() + "/cgi-bin/showqrcode?ticket=");
			System.setProperty("storage.agent.url", server.agentUrl());
			// With no tv.id given, the id is taken from the data: every "tvs" entry whose type is
			// ONEPLACE sets the property, so with several such entries the last one the key set
			// yields wins. If none match, tv.id stays unset and start() fails when it reads it.
			if (System.getProperty("tv.id", "").isEmpty()) {
				JSONObject tvs = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONObject("tvs");
				for (String id : tvs.keySet()) {
					if ("ONEPLACE".equals(tvs.getJSONObject(id).getString("type"))) System.setProperty("tv.id", id);
				}
			}
			System.out.println("[start] cloud stand-in " + server.url() + " with " + data + ", tv.id=" + System.getProperty("tv.id"));
		}

		@Override
		public void run(RunNotifier notifier) {
			// super.run blocks until every test has finished, so the server is only stopped after
			// the app is done with it.
			super.run(notifier);
			server.stop();
		}
	}

	/**
	 * Opened screens in order; the last element is the one on top.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Activities taken through stop() while covered by a newer screen; closeFinished uses
	 * membership to decide whether to restart the screen below or to pause and stop before
	 * destroying.
	 */
	private final Set<Activity> stopped = new HashSet<Activity>();
	/**
	 * Keyed by service class name, so repeated starts of one service reuse its controller.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Incremented before each onStartCommand, so the first start gets id 1.
	 */
	private int startId;

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads the system property, so only -Dstart.log=true sends the app's
		// log to stdout.
		if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
		// The same id file setup as CloudTestRunner.setTvId; the storage must report mounted or
		// the app's sdcard read would not see it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(UtilConstants.SAVE_FILE_DIRECTORY).mkdirs();
		Files.write(new File(UtilConstants.SAVE_FILE_DIRECTORY + UtilConstants.UUID_FILE_NAME).toPath(),
				System.getProperty("tv.id").getBytes("UTF-8"));

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ActivityBoot.class.getName()));
		int toasts = 0;
		// Run time comes from -Dstart.seconds; the default 20 gives a 20000 ms loop.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
		while (System.currentTimeMillis() < end) {
			// The app's clock moves with real time, so delayed messages and background replies both come.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			// Stops are drained before starts. A stop for a service with no controller is ignored
			// in stopService, so within one pass a stop followed by a start leaves the service
			// running.
			for (Intent i; (i = app.getNextStoppedService()) != null;) stopService(i.getComponent().getClassName());
			for (Intent i; (i = app.getNextStartedService()) != null;) startService(i);
			// The key set is copied because stopService removes from the map while it is iterated.
			for (String name : new ArrayList<String>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) stopService(name);
			}
			for (Intent i; (i = app.getNextStartedActivity()) != null;) startActivity(i);
			closeFinished();
			// Only the latest toast is printed, so several toasts in one pass show as the last one
			// only.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
		}
		if (!stack.isEmpty()) {
			// As Android does when the screen's wait dialog closes, the window gets its focus back.
			Activity last = stack.get(stack.size() - 1).windowFocusChanged(false).windowFocusChanged(true).get();
			print("last screen", last);
			writePng(last, new File("target/start-screen.png"));
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) throws Exception {
		// Intents with no component, or naming a class that is not an Activity, are logged and not
		// started.
		Class<?> cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
		if (cls == null || !Activity.class.isAssignableFrom(cls)) {
			System.out.println("[intent] not an app screen, left to the system: " + intent);
			return;
		}
		Activity below = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
		// Lifecycle order follows Android: the covered screen is paused before the new one is
		// created and resumed, and stopped only afterwards. Screens already stopped or finishing
		// are left alone.
		if (below != null && !stopped.contains(below) && !below.isFinishing()) stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
		if (below != null && !stopped.contains(below) && !below.isFinishing()) {
			stack.get(stack.size() - 1).stop();
			stopped.add(below);
		}
		stack.add(c);
		// Idling lets posts made during onCreate/onResume run before the screen's texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		print("open", c.get());
	}

	/** Destroys the activities that finished, and brings back the one below if it was stopped. */
	private void closeFinished() {
		boolean topGone = false;
		// Walks from the top down so removing index i does not shift the entries still to be
		// checked.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) continue;
			// A screen in stopped is only removed from the set; a screen that was still resumed is
			// paused and stopped first so destroy follows a full lifecycle.
			if (!stopped.remove(c.get())) c.pause().stop();
			c.destroy();
			stack.remove(i);
			// After removal, i equals the new size only if the removed entry was the top. Example:
			// with three screens, removing index 2 leaves size 2, so topGone becomes true;
			// removing index 0 leaves size 2 and it stays false.
			topGone |= i == stack.size();
			System.out.println("[closed] " + c.get().getClass().getSimpleName());
		}
		// Only a newly exposed screen that had been stopped is restarted and resumed; one that was
		// never stopped is already running.
		if (topGone && !stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1).get())) {
			stack.get(stack.size() - 1).restart().resume();
			print("back to", stack.get(stack.size() - 1).get());
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			// The service is created once on its first start intent; later intents only deliver
			// another start command with flags 0.
			c = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
			services.put(name, c);
			System.out.println("[service] started " + name);
		}
		c.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(String name) {
		ServiceController<? extends Service> c = services.remove(name);
		if (c != null) {
			c.destroy();
			System.out.println("[service] stopped " + name);
		}
	}

	private static void print(String what, Activity a) {
		StringBuilder texts = new StringBuilder();
		// Texts are collected from the whole window, depth first.
		texts(a.getWindow().getDecorView(), texts);
		System.out.println("[" + what + "] " + a.getClass().getSimpleName() + texts);
	}

	private static void texts(View v, StringBuilder out) {
		// A view that is not VISIBLE (GONE or INVISIBLE) is skipped with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" | ").append(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void writePng(Activity a, File file) throws Exception {
		View decor = a.getWindow().getDecorView();
		// A window never laid out has width 0 and would give an empty bitmap, so it is measured
		// and laid out at display size. With the mdpi qualifier, density is 1, so w1920dp-h1080dp
		// gives 1920 by 1080 pixels.
		if (decor.getWidth() == 0) {
			int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[png] " + file.getAbsolutePath());
	}
}
