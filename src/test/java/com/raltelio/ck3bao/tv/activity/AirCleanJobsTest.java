/*
 * Checks the air-cleaner screens (ActivityAirClean and variants 2 to 5) against the appliance data
 * served by CloudTestRunner's server. The first set of tests opens each screen and reads the
 * texts, images and CircleView state it shows. The second set covers the behaviour rules: offline
 * appliances, cached data when a request fails, the 30-second refresh, paging by keys and arrows,
 * and polling ending when a screen is destroyed. Tests edit the server's data through editData,
 * which the server reads on each request. The data is reset before and after each test. Waiting is
 * done by pumping the real-time looper until a condition holds.
 */
package com.raltelio.ck3bao.tv.activity;

import static com.raltelio.ck3bao.tv.CloudTestRunner.pump;
import static com.raltelio.ck3bao.tv.CloudTestRunner.readData;
import static com.raltelio.ck3bao.tv.CloudTestRunner.setTvId;
import static com.raltelio.ck3bao.tv.CloudTestRunner.writeData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.util.CircleView;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The shared runner sets the server properties before the application exists; the qualifiers give
 * the screens a 1920x1080 landscape display.
 */
@RunWith(CloudTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class AirCleanJobsTest {

	/**
	 * Runs before every test because ActivityEnv.mTvAppId is static and survives between tests.
	 */
	@Before
	public void setUp() throws Exception {
		CloudTestRunner.resetData();
		setTvId("tv-aircleaner");
		// What the start leaves once it has routed this TV here.
		ActivityEnv.mTvAppId = "tvapp-aircleaner";
		// Links this test's files folder to the one UtilConstants kept, so FileOperate and the app
		// see the same cache files.
		CloudTestRunner.linkFilesDir();
		// Removes per-sn cache files left by an earlier test, so each test starts with no cached
		// appliance.
		for (String sn : new String[] { "CG600001", "CG600002", "CG600009" }) new File(UtilConstants.SAVE_PRIVATE_PATH, sn).delete();
	}

	/**
	 * Resets the data after the test too, so edits made here do not reach a later test class using
	 * the same server.
	 */
	@After
	public void tearDown() throws Exception {
		CloudTestRunner.resetData();
	}

	// ---- one test per screen ----

	@Test
	public void j15_startShowsAPagePerApplianceWithItsStateAndReadings() throws Exception {
		// Cleared so ActivityBoot asks the server for the binding instead of using what setUp
		// stored.
		ActivityEnv.mTvAppId = null;
		ActivityBoot boot = Robolectric.buildActivity(ActivityBoot.class).setup().get();
		pumpUntil(boot::isFinishing);
		// Robolectric records the start but does not launch it, so the screen is built from that
		// intent by hand.
		Intent next = shadowOf(boot).getNextStartedActivity();
		assertEquals(ActivityAirClean.class.getName(), next.getComponent().getClassName());
		ActivityAirClean a = Robolectric.buildActivity(ActivityAirClean.class, next).setup().get();
		settle(a);

		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Two appliances are bound to tv-aircleaner in the data, one page each.
		assertEquals(2, pager.getAdapter().getCount());
		View page = ActivityAirClean.getActiveView(pager);
		assertEquals("卧室净化器", text(page, R.id.tv_aircleaner_data_name));
		assertEquals("卧室", text(page, R.id.tv_env_data_name));
		assertEquals("过去24小时机器共运行2.1小时", text(page, R.id.tv_24_hour_state));
		assertEquals("功耗:36W;净风量:320m³/小时", text(page, R.id.tv_current_state));
		assertEquals("耗电量:0.86度;空气净化量:2650m³\nPM2.5吸附量:15毫克", text(page, R.id.tv_aircleaner_work_info));
		assertEquals("9", text(page, R.id.tv_pm25_value));
		assertEquals("优", text(page, R.id.tv_pm25_value_leve));
		assertEquals("22.1", text(page, R.id.tv_tem_value));
		assertEquals("0.05", text(page, R.id.tv_hcho_value));
		assertEquals("0.200", text(page, R.id.tv_tvoc_value));
		assertEquals("北京", text(page, R.id.tv_wether_location));
		assertEquals("35", text(page, R.id.tv_wehter_pm25));
		// The filter notice stays hidden for this appliance, while the running animation shows and
		// the offline picture stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.tv_filter_pro).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.gif_air_clean).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.iv_nobao).getVisibility());
		// PowerOn 1, Speed 2, UV 1, Lock 0, WorkMode 1 (auto), Anion 1
		assertCircle(page, R.id.circle_view_power, true, "电源");
		assertCircle(page, R.id.circle_view_wind_speed, true, "风速\r\n3");
		assertCircle(page, R.id.circle_view_uv, true, "紫外线");
		assertCircle(page, R.id.circle_view_child_lock, false, "童锁");
		assertCircle(page, R.id.circle_view_auto, true, "自动");
		assertCircle(page, R.id.circle_view_sleep, false, "睡眠");
		assertCircle(page, R.id.circle_view_fresh, true, "清新");
		// On the first of two pages only the right arrow is offered.
		assertEquals(View.GONE, a.findViewById(R.id.img_left).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_right).getVisibility());
	}

	@Test
	public void airClean2ShowsApplianceCG600001() throws Exception {
		ActivityAirClean2 a = Robolectric.buildActivity(ActivityAirClean2.class).setup().get();
		// The appliance's reply arrives asynchronously, so the test waits for the name to be
		// filled in before reading anything.
		pumpUntil(() -> !text(a.getWindow().getDecorView(), R.id.tv_aircleaner_data_name).isEmpty());
		assertEquals("EP420", text(a.getWindow().getDecorView(), R.id.tv_aircleaner_data_name));
		assertEquals("当前：\n功耗：35W/小时\n净风量：320m³/小时\n过去1小时大约吸附了：\n12毫克PM2.5\n1毫克甲醛\n2毫克TVOC\n",
				text(a.getWindow().getDecorView(), R.id.tv_aircleaner_work_info));
		assertEquals("9", text(a.getWindow().getDecorView(), R.id.tv_pm25_value));
		assertCircle(a.getWindow().getDecorView(), R.id.circle_view_wind_speed, true, "风速\r\n3");
	}

	@Test
	public void airClean3PagesThroughItsSamplePages() throws Exception {
		ActivityAirClean3 a = Robolectric.buildActivity(ActivityAirClean3.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// This variant pages through six fixed pages; looping from 1 checks that getActiveView
		// returns the view whose pager position matches the current item.
		assertEquals(6, pager.getAdapter().getCount());
		for (int i = 1; i < 6; i++) {
			pager.setCurrentItem(i, false);
			View page = ActivityAirClean3.getActiveView(pager);
			assertEquals(i, ((Integer) ReflectionHelpers.getField(page.getLayoutParams(), "position")).intValue());
			assertTrue(page.findViewById(R.id.circle_view_uv) instanceof CircleView);
		}
		// Half a second of looper time must pass without the screen finishing itself.
		pump(500);
		assertFalse(a.isFinishing());
	}

	@Test
	public void airClean4ShowsApplianceCG600001InTheIncludedPage() throws Exception {
		ActivityAirClean4 a = Robolectric.buildActivity(ActivityAirClean4.class).setup().get();
		// This variant shows a single appliance inside an included layout, so lookups go through
		// that view.
		View page = a.findViewById(R.id.layout_include);
		pumpUntil(() -> !text(page, R.id.tv_aircleaner_data_name).isEmpty());
		assertEquals("EP420", text(page, R.id.tv_aircleaner_data_name));
		assertTrue(text(page, R.id.tv_aircleaner_work_info).startsWith("当前：\n功耗：35W/小时\n净风量：320m³/小时"));
		assertEquals("700", text(page, R.id.tv_eco2_value));
		// The back key alone finishes this screen; no other screen is checked for.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void airClean5ShowsTheFirstApplianceAndPagesOnSwipe() throws Exception {
		ActivityAirClean5 a = Robolectric.buildActivity(ActivityAirClean5.class).setup().get();
		settle(a);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		View page = ActivityAirClean5.getActiveView(pager);
		assertEquals("卧室净化器", text(page, R.id.tv_aircleaner_data_name));
		assertEquals("9", text(page, R.id.tv_pm25_value));
		pager.setCurrentItem(1, false);
		View noBao = ActivityAirClean5.getActiveView(pager).findViewById(R.id.iv_nobao);
		// The second page fetches CG600002 on its own, so the test waits for the offline picture
		// to appear.
		pumpUntil(() -> noBao.getVisibility() == View.VISIBLE);
		// CG600002 has no "current" and no env box: the AP800 picture and the offline notice
		assertEquals(R.drawable.img_aircleaner_no_bao_bg, shadowOf(((ImageView) noBao).getDrawable()).getCreatedFromResId());
		// The notice is read from the screen's private progress dialog field.
		ProgressDialog notice = ReflectionHelpers.getField(a, "mPro");
		assertEquals("设备已离线，请检查设备的电源和网络", shadowOf(notice).getMessage().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_left).getVisibility());
	}

	// ---- the rules ----

	@Test
	public void offlineApplianceShowsTheOfflinePictureAndDialogUntilAnOnlineOneIsShown() throws Exception {
		ActivityAirClean a = openAirClean();
		// DPAD_RIGHT moves to the second appliance, which is offline in the data.
		a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		settle(a);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		View page = ActivityAirClean.getActiveView(pager);
		ImageView noBao = (ImageView) page.findViewById(R.id.iv_nobao);
		assertEquals(View.VISIBLE, noBao.getVisibility());
		assertEquals(R.drawable.img_offline_bg, shadowOf(noBao.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, page.findViewById(R.id.gif_air_clean).getVisibility());
		// Offline hides the animation and the data row and makes the circles INVISIBLE, keeping
		// their space, while the filter notice is still shown.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_circle).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_dataitem).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_filter_pro).getVisibility()); // 93 %
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("设备离线", shadowOf(dialog).getTitle().toString());

		// Going back to the online appliance must dismiss the offline dialog.
		a.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		settle(a);
		assertEquals(0, pager.getCurrentItem());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void failedRequestShowsTheCachedDataOfThatSnAndStorageNotFoundDropsIt() throws Exception {
		HashMap<Object, Object> cached = new HashMap<Object, Object>();
		HashMap<Object, Object> settings = new HashMap<Object, Object>();
		settings.put("applianceName", "缓存净化器");
		cached.put("settings", settings);
		cached.put("type", "EP420");
		// Cache entries are plain maps written under the sn's file name.
		FileOperate.writeObjectToFile(cached, "CG600001");
		// The record can't be read, so the server fails with a message that is no unbind marker.
		editData("appliances", "CG600001", "broken");

		// The screen shows the cached name and the offline picture, and the cache file is left
		// unchanged.
		ActivityAirClean a = openAirClean();
		View page = ActivityAirClean.getActiveView((ViewPager) a.findViewById(R.id.viewpager));
		assertEquals("缓存净化器", text(page, R.id.tv_aircleaner_data_name));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_nobao).getVisibility());
		assertEquals(cached, FileOperate.readObjectFromFile("CG600001"));

		// An sn the server doesn't know: its cache is deleted, the panels hide and the error shows.
		FileOperate.writeObjectToFile(cached, "CG600009");
		// The TV's list is replaced by a single sn that has no record in the appliances table.
		editData("tvs", "tv-aircleaner", JSON.parseObject("{\"tvAppId\":\"tvapp-aircleaner\",\"type\":\"APPLIANCELIST\",\"sns\":[\"CG600009\"]}"));
		a = openAirClean();
		page = ActivityAirClean.getActiveView((ViewPager) a.findViewById(R.id.viewpager));
		// An unknown sn makes the screen delete its cache file, so readObjectFromFile finds
		// nothing.
		assertNull(FileOperate.readObjectFromFile("CG600009"));
		assertEquals(View.GONE, page.findViewById(R.id.ll_dataitem).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_circle).getVisibility());
		assertEquals("storage not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shownApplianceIsAskedForAgainEvery30Seconds() throws Exception {
		// frames come with the clock, so the panel spins don't move it on by 8 s at once
		ShadowChoreographer.setPaused(true);
		ActivityAirClean a = Robolectric.buildActivity(ActivityAirClean.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		View page = null;
		// until the first reply is shown; the next ask is due 30 s after it
		for (int i = 0; i < 40 && (page == null || text(page, R.id.tv_aircleaner_data_name).isEmpty()); i++) {
			pump(100);
			page = ActivityAirClean.getActiveView(pager);
		}
		editData("appliances", "CG600001", JSON.parseObject(
				"{\"type\":\"EP420\",\"settings\":{\"applianceName\":\"主卧净化器\"},\"current\":{\"PowerOn\":0}}"));
		// 29 s after the shown reply, no new ask is due, so the old name must remain.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
		pump(300);
		assertEquals("卧室净化器", text(page, R.id.tv_aircleaner_data_name));
		// Two more seconds make 31 s, past the 30 s period, so the edited record is fetched.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// A final copy for the lambda, since page was reassigned in the loop.
		View shown = page;
		pumpUntil(() -> text(shown, R.id.tv_aircleaner_data_name).equals("主卧净化器"));
		assertEquals("主卧净化器", text(page, R.id.tv_aircleaner_data_name));
		// power off greys and stops every circle
		assertCircle(page, R.id.circle_view_power, false, "电源");
		assertCircle(page, R.id.circle_view_wind_speed, false, "风速");
	}

	@Test
	public void keysAndArrowsChangeDeviceWithinTheListAndBackOpensBindHelp() throws Exception {
		ActivityAirClean a = openAirClean();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		View left = a.findViewById(R.id.img_left), right = a.findViewById(R.id.img_right);
		// DPAD_LEFT on the first page leaves the pager at 0.
		a.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, pager.getCurrentItem());
		right.performClick();
		// Time for the arrow's page change to be handled before reading the position.
		pump(300);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
		// DPAD_RIGHT on the last of two pages does not move the pager.
		a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(1, pager.getCurrentItem());
		left.performClick();
		pump(300);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		a.onBackPressed();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityBindHelp.class.getName(), help.getComponent().getClassName());
		// The extras carry the binding type and the static mTvAppId set in setUp.
		assertEquals("APPLIANCELIST", help.getStringExtra("key_app_type"));
		assertEquals("tvapp-aircleaner", help.getStringExtra("key_data_id"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingAnAirCleanerScreenEndsItsPolling() throws Exception {
		// Each variant is run through two exits: leaving with a poll queued, and leaving while a
		// request is on its way.
		for (Class<? extends ActivityEnv> k : Arrays.asList(ActivityAirClean.class, ActivityAirClean2.class, ActivityAirClean4.class, ActivityAirClean5.class)) {
			// left with the next ask pending
			ActivityController<? extends ActivityEnv> c = Robolectric.buildActivity(k).setup();
			Handler poll = ReflectionHelpers.getField(c.get(), "mHandler");
			// Message 107 is what each screen queues for its next ask; the test waits until it is
			// queued.
			pumpUntil(() -> poll.hasMessages(107));
			assertTrue(k.getSimpleName(), poll.hasMessages(107));
			c.pause().stop().destroy();
			assertFalse(k.getSimpleName(), poll.hasMessages(107));
			// left while the reply to an ask is on the way
			c = Robolectric.buildActivity(k).setup();
			Handler next = ReflectionHelpers.getField(c.get(), "mHandler");
			pumpUntil(() -> next.hasMessages(107));
			// The queued message is removed and dispatched at once, so an ask is sent now and its
			// reply is still pending when the screen is destroyed.
			next.removeMessages(107);
			next.dispatchMessage(Message.obtain(next, 107)); // the ask is due
			c.pause().stop().destroy();
			// 1.5 s lets the reply come back; handling it must not queue another ask.
			pump(1500);
			assertFalse(k.getSimpleName(), next.hasMessages(107));
		}
	}

	private static ActivityAirClean openAirClean() throws Exception {
		ActivityAirClean a = Robolectric.buildActivity(ActivityAirClean.class).setup().get();
		settle(a);
		return a;
	}

	/** Runs the looper until the shown page's reply (or failure) has been handled. */
	private static void settle(ActivityEnv a) throws Exception {
		// Done once a shown sn is set and the progress dialog has closed, which happens after a
		// reply or a failure.
		pumpUntil(() -> ReflectionHelpers.getField(a, "mCurrentSN") != null
				&& !((ProgressDialog) ReflectionHelpers.getField(a, "mPro")).isShowing());
	}

	private static void pumpUntil(Callable<Boolean> done) throws Exception {
		// Up to 80 pumps of 100 ms, about 8 s of real time. If the condition never holds it
		// returns without error and the caller's asserts then fail.
		for (int i = 0; i < 80 && !done.call(); i++) pump(100);
	}

	private static void editData(String table, String key, Object value) throws Exception {
		JSONObject d = readData();
		// Replaces one key of one table in the whole data and writes it back; the server reads the
		// file on each request, so the next request sees it.
		d.getJSONObject(table).put(key, value);
		writeData(d);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void assertCircle(View root, int id, boolean turning, String label) {
		CircleView c = (CircleView) root.findViewById(id);
		// Reads CircleView's private fields; the label doubles as the assertion message.
		assertEquals(label, turning, ReflectionHelpers.getField(c, "mRotationFunction"));
		assertEquals(label, ReflectionHelpers.getField(c, "mContentStr"));
	}
}
