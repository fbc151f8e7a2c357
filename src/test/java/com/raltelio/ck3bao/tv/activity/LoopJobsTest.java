/*
 * Runs the loop-mode screens end to end for the PLACELIST TV. Before each test, setUp resets the
 * cloud data, binds tv-placelist, deletes cached binding and place files, and sets both interval
 * preferences. Each test builds activities with Robolectric, follows the intents they start, and
 * reads views, preferences and the place database. Replies from the server are awaited with pump,
 * but the app's delayed messages fire only when idle moves the main looper clock, so tests pair
 * the two. The helpers chain: home waits for the import, fileList opens the selection screen from
 * it, selectAll selects every place and resumes the home, and startLoop starts play from that
 * home.
 */
package com.raltelio.ck3bao.tv.activity;

import static com.raltelio.ck3bao.tv.CloudTestRunner.pump;
import static com.raltelio.ck3bao.tv.CloudTestRunner.readData;
import static com.raltelio.ck3bao.tv.CloudTestRunner.setTvId;
import static com.raltelio.ck3bao.tv.CloudTestRunner.writeData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapter.AdapterLoopList;
import com.raltelio.ck3bao.tv.dboperate.OperateBeanFile;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.model.BeanFile;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J11 place-list home, J12 choosing and ordering places, J13 loop interval, J14 loop play, with the PLACELIST TV. */
@RunWith(CloudTestRunner.class)
public class LoopJobsTest {
	/**
	 * Place ids whose per-place cache files setUp deletes; place-bedroom is bound to the TV only
	 * when a test adds it to placeIds.
	 */
	static final String[] PLACES = { "place-living", "place-office", "place-school", "place-bedroom" };

	@Before
	public void setUp() throws Exception {
		// Tests rewrite the data file through writeData or break it on purpose, so it is reset
		// both here and in tearDown.
		CloudTestRunner.resetData();
		setTvId("tv-placelist");
		ActivityEnv.mTvAppId = "tvapp-placelist"; // as ActivityBoot leaves it
		// Removing the cached binding and per-place files means any fallback to cache sees only
		// what the running test wrote.
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
		for (String p : PLACES) new File(UtilConstants.SAVE_PRIVATE_PATH, p).delete();
		// key_loop_space_time holds an index into the interval list, not seconds: the tests expect
		// index 0 to show as 10秒, 1 as 15 s and 6 as 60秒. key_request_data_space_time is in
		// seconds, as the 107 test shows by setting 1 and idling 1000 ms.
		pref().saveInt("key_loop_space_time", 0);
		pref().saveInt("key_request_data_space_time", 60);
	}

	@After
	public void tearDown() throws Exception {
		CloudTestRunner.resetData();
	}

	// ---- one test per job ----

	@Test
	public void j11_startImportsThePlaceListAndItsTilesOpenTheirScreens() throws Exception {
		// Follows the real start: after pump, ActivityBoot should have started the loop home, and
		// its intent is replayed to build that home.
		ActivityBoot boot = Robolectric.buildActivity(ActivityBoot.class).setup().get();
		pump(1500);
		Intent next = shadowOf(boot).getNextStartedActivity();
		assertEquals(ActivityLoopMain.class.getName(), next.getComponent().getClassName());
		ActivityLoopMain main = Robolectric.buildActivity(ActivityLoopMain.class, next).setup().get();

		assertEquals("小林", text(main, R.id.tv_wx_name));
		// Index 0 from setUp shows as the 10-second label.
		assertEquals("10秒", text(main, R.id.tv_space_loop));
		// Imported, none selected yet, so the home list is empty.
		assertEquals("[客厅 北京 ENV10001 运行中, 办公室 北京 ENV10002 运行中, 教室 上海 ENV10003 未运行]", rows());
		// The home list holds only selected places, while rows() lists every imported place.
		assertEquals(0, ((ListView) main.findViewById(R.id.lv_list_file)).getAdapter().getCount());

		assertEquals(ActivityLoopFileList.class, opened(main, R.id.main_reflect_tv_loop_list));
		assertEquals(ActivitySetLoopSpace.class, opened(main, R.id.main_reflect_loop_space));
		assertEquals(ActivityIndicators.class, opened(main, R.id.main_reflect_indicators_show));
		// With an empty selection the start tile opens no screen and toasts instead.
		assertEquals(null, opened(main, R.id.main_reflect_start_loop)); // nothing selected
		assertEquals("播放列表为空，请勾选要播放的数据。", ShadowToast.getTextOfLatestToast());
		// Bind help receives the app id and app type as extras, and the home finishes behind it.
		main.findViewById(R.id.main_reflect_bind_help).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityBindHelp.class.getName(), help.getComponent().getClassName());
		assertEquals("tvapp-placelist", help.getStringExtra("key_data_id"));
		assertEquals("PLACELIST", help.getStringExtra("key_app_type"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void j12_placesAreMovedAndReorderedAndTheHomeShowsTheSavedOrder() throws Exception {
		// row() builds a fresh row through the adapter and clicks a button in it, so no list
		// layout is needed.
		ActivityController<ActivityLoopMain> home = home();
		ActivityLoopFileList list = fileList(home);
		// Three places are imported and none is selected yet.
		assertEquals("未选(3)", text(list, R.id.tv_no_select));
		// Clicking select on the third unselected row (教室) moves that place to the selected list.
		row(list, R.id.lv_loop_display, 2, R.id.ibtn_select).performClick(); // 教室 →
		assertEquals("[教室]", names(list, R.id.lv_loop_select_display));
		assertEquals("已选(1)", text(list, R.id.tv_select));
		// Moving all appends the rest after 教室, in their unselected order.
		list.findViewById(R.id.ibtn_to_right_all).performClick();
		assertEquals("[教室, 客厅, 办公室]", names(list, R.id.lv_loop_select_display));
		assertEquals("未选(0)", text(list, R.id.tv_no_select));
		// Moving row 0 down gives [客厅, 教室, 办公室], then moving row 2 up gives [客厅, 办公室, 教室].
		row(list, R.id.lv_loop_select_display, 0, R.id.ibtn_down).performClick();
		row(list, R.id.lv_loop_select_display, 2, R.id.ibtn_up).performClick();
		assertEquals("[客厅, 办公室, 教室]", names(list, R.id.lv_loop_select_display));
		// Select on a selected row moves the place back to the unselected list.
		row(list, R.id.lv_loop_select_display, 0, R.id.ibtn_select).performClick(); // ← 客厅
		assertEquals("[客厅]", names(list, R.id.lv_loop_display));
		list.onBackPressed();
		assertTrue(list.isFinishing());

		// The home re-reads on resume. It shows the two still selected, and rows() now lists the
		// selected places first and the unselected one last.
		home.restart().resume();
		assertEquals("[办公室, 教室]", names(home.get(), R.id.lv_list_file));
		assertEquals("[办公室 北京 ENV10002 运行中, 教室 上海 ENV10003 未运行, 客厅 北京 ENV10001 运行中]", rows());
	}

	@Test
	public void j13_theChosenIntervalIsSavedWhileThePreviewPlaysTheSamples() throws Exception {
		// Before any choice, the preview shows sample 文件1 and queues 文件2.
		ActivitySetLoopSpace space = Robolectric.buildActivity(ActivitySetLoopSpace.class).setup().get();
		ListView times = (ListView) space.findViewById(R.id.lv_loop_space_time);
		// Seven interval choices, at positions 0 to 6.
		assertEquals(7, times.getAdapter().getCount());
		assertEquals("文件1", text(space, R.id.tv_file_name));
		assertEquals("24.0", text(space, R.id.tv_tem_value));
		assertEquals("文件2", text(space, R.id.tv_will_paly));
		// Position 1 is stored as the index 1, not as 15.
		times.performItemClick(null, 1, 1); // 15秒
		assertEquals(1, pref().getInt("key_loop_space_time", 0));
		assertEquals("15秒", text(space, R.id.tv_end_time));
		// The preview swaps to the other sample when the chosen interval has run.
		idle(14000);
		// After 14 s of the 15 s interval the first sample still shows; two more seconds pass the
		// mark and the samples swap.
		assertEquals("文件1", text(space, R.id.tv_file_name));
		idle(2000);
		assertEquals("文件2", text(space, R.id.tv_file_name));
		assertEquals("文件1", text(space, R.id.tv_will_paly));

		// Position 6 is the last choice, and a newly built home reads it back as 60秒.
		times.performItemClick(null, 6, 6);
		assertEquals(6, pref().getInt("key_loop_space_time", 0));
		ActivityLoopMain main = Robolectric.buildActivity(ActivityLoopMain.class).setup().get();
		assertEquals("60秒", text(main, R.id.tv_space_loop));
	}

	@Test
	public void j14_loopPlayCyclesThroughTheSelectedPlacesAndBackReturnsHome() throws Exception {
		// All three places play in their saved order: 客厅, 办公室, 教室.
		ActivityLoopPlay play = startLoop(selectAll()).get();
		assertEquals("客厅", text(play, R.id.tv_file_name));
		assertEquals("23.5", text(play, R.id.tv_tem_value));
		assertEquals("18", text(play, R.id.tv_pm25_value));
		assertEquals("北京", text(play, R.id.tv_city_text));
		assertEquals("良", text(play, R.id.tv_od_aqi));
		assertEquals("72", text(play, R.id.tv_rate_leve));
		assertEquals("办公室", text(play, R.id.tv_will_paly));
		assertEquals(View.VISIBLE, play.findViewById(R.id.qr_ll).getVisibility());
		// The share QR image is written to mQrCodeFileName while play runs.
		assertTrue(new File(UtilConstants.mQrCodeFileName).length() > 0);

		// Each nextPlace waits the 10 s interval of index 0, then the reply. After the third
		// place, play wraps to the first.
		nextPlace();
		assertEquals("办公室", text(play, R.id.tv_file_name));
		assertEquals("86", text(play, R.id.tv_pm25_value));
		assertEquals("教室", text(play, R.id.tv_will_paly));
		nextPlace();
		assertEquals("教室", text(play, R.id.tv_file_name));
		assertEquals("上海", text(play, R.id.tv_city_text));
		assertEquals("客厅", text(play, R.id.tv_will_paly));
		nextPlace();
		assertEquals("客厅", text(play, R.id.tv_file_name));

		// Back from play starts the home again as well as finishing play.
		play.onBackPressed();
		Intent back = shadowOf(play).getNextStartedActivity();
		assertEquals(ActivityLoopMain.class.getName(), back.getComponent().getClassName());
		assertTrue(play.isFinishing());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void importRunsOnlyWhileNothingIsSelectedAndStoresTheRunningStatus() throws Exception {
		// The data is edited before home() so that the first import reads the changed upload flag.
		JSONObject d = readData();
		d.getJSONObject("places").getJSONObject("place-living").put("uploading", "1");
		writeData(d);
		ActivityController<ActivityLoopMain> home = home();
		assertEquals("未运行", all().get(0).getFile_status()); // only "true" counts as running
		assertEquals("运行中", all().get(1).getFile_status());

		// The cache now lists a fourth place: a home with a selection leaves the database alone.
		d.getJSONObject("tvs").getJSONObject("tv-placelist").getJSONArray("placeIds").add("place-bedroom");
		writeData(d);
		ActivityLoopFileList list = fileList(home);
		row(list, R.id.lv_loop_display, 0, R.id.ibtn_select).performClick();
		list.onBackPressed();
		// cacheBinding writes the four-place binding to last_data.txt before the resume. The count
		// staying at 3 shows the selection blocked the import.
		cacheBinding();
		home.restart().resume();
		assertEquals(3, all().size());

		// With nothing selected the new place is imported, and the others are not doubled.
		list = fileList(home);
		// Moving all back to the left empties the selection, so the next resume imports again:
		// each old place once, with 卧室 added last.
		list.findViewById(R.id.ibtn_to_left_all).performClick();
		list.onBackPressed();
		home.restart().resume();
		assertEquals("[办公室, 教室, 客厅, 卧室]", names(all()));
	}

	@Test
	public void homeAsksAgainOn107UntilItHasAnIdAndOpensBindHelpWhenUnboundWithNoCache() throws Exception {
		// Without the UUID file the TV has no id. A request interval of 1 s makes the home ask
		// again each second.
		new File(UtilConstants.SAVE_FILE_DIRECTORY + UtilConstants.UUID_FILE_NAME).delete();
		pref().saveInt("key_request_data_space_time", 1);
		ActivityLoopMain main = Robolectric.buildActivity(ActivityLoopMain.class).setup().get();
		// The first attempt has no id, so nothing is imported.
		pump(500);
		assertEquals(0, all().size());
		// Once the id exists, idle(1000) fires the next 107 request and pump waits for its reply.
		setTvId("tv-placelist");
		idle(1000);
		pump(1500);
		assertEquals(3, all().size());
		assertEquals("小林", text(main, R.id.tv_wx_name));

		// With no cached binding and an empty database there is nothing to fall back on, so an
		// unbound id must lead to bind help.
		new File(UtilConstants.SAVE_PRIVATE_PATH, "last_data.txt").delete();
		OperateBeanFile.deleteAll(EnvApplication.getInstance().getmDB());
		setTvId("tv-unbound");
		main = Robolectric.buildActivity(ActivityLoopMain.class).setup().get();
		pump(1500);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityBindHelp.class.getName(), help.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void sortingReordersOnlyTheUnselectedPlaces() throws Exception {
		ActivityLoopFileList list = fileList(home());
		// With 客厅 selected, the sort buttons reorder only the two that remain. Each press toggles
		// the direction, and the first press sorts descending.
		row(list, R.id.lv_loop_display, 0, R.id.ibtn_select).performClick(); // 客厅 →
		list.findViewById(R.id.ibtn_order_name).performClick();
		assertEquals("[教室, 办公室]", names(list, R.id.lv_loop_display)); // DESC by name
		list.findViewById(R.id.ibtn_order_name).performClick();
		assertEquals("[办公室, 教室]", names(list, R.id.lv_loop_display));
		list.findViewById(R.id.ibtn_order_state).performClick();
		assertEquals("[办公室, 教室]", names(list, R.id.lv_loop_display)); // DESC: 运行中 first
		list.findViewById(R.id.ibtn_order_state).performClick();
		assertEquals("[教室, 办公室]", names(list, R.id.lv_loop_display));
		// The selected list is untouched by any sort.
		assertEquals("[客厅]", names(list, R.id.lv_loop_select_display));
	}

	@Test
	public void playUsesTheIntervalAndUpdatesTheRunningStatusFromTheUploadTime() throws Exception {
		JSONObject d = readData();
		// Only place-school gets a fresh upload time. The others keep old ones, so play stores
		// them as not running as each is shown.
		d.getJSONObject("places").getJSONObject("place-school").put("latestUploadTime", System.currentTimeMillis());
		writeData(d);
		pref().saveInt("key_loop_space_time", 1); // 15 s
		ActivityLoopPlay play = startLoop(selectAll()).get();
		assertEquals("未运行", all().get(0).getFile_status()); // uploaded long ago
		idle(10000); // the default interval would move on here
		pump(300);
		// At 10 s the default interval would already have moved on, but with 15 s the first place
		// still shows.
		assertEquals("客厅", text(play, R.id.tv_file_name));
		// nextPlace adds another 10 s, 20 s in all, so the 15 s advance has fired.
		nextPlace();
		assertEquals("办公室", text(play, R.id.tv_file_name));
		assertEquals("未运行", all().get(1).getFile_status());
		idle(15000);
		pump(1200);
		assertEquals("教室", text(play, R.id.tv_file_name));
		assertEquals("运行中", all().get(2).getFile_status()); // uploaded just now
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPlaceTheServerNoLongerHasIsMarkedDeletedAndOtherFailuresShowTheCache() throws Exception {
		ActivityController<ActivityLoopMain> home = selectAll();
		JSONObject d = readData();
		// With place-office gone from the data, play is expected to store 已删除 for it when its turn
		// comes.
		d.getJSONObject("places").remove("place-office");
		writeData(d);
		ActivityController<ActivityLoopPlay> c = startLoop(home);
		nextPlace();
		assertEquals("已删除", all().get(1).getFile_status());
		// No readings were ever cached for that place, so the screen keeps 客厅.
		assertEquals("客厅", text(c.get(), R.id.tv_file_name)); // nothing cached for it
		// The first play is torn down so that it cannot react to the later data changes.
		c.pause().stop().destroy();

		// The server fails in another way: the place's cached readings are shown.
		Files.write(new File(System.getProperty("cloud.data.file")).toPath(), "{".getBytes("UTF-8"));
		// The cached object for place-living, written by the first play, is renamed so that the
		// shown name proves the cache was used.
		Map<Object, Object> cached = (Map<Object, Object>) FileOperate.readObjectFromFile("place-living");
		cached.put("storageName", "客厅(缓存)");
		FileOperate.writeObjectToFile(cached, "place-living");
		ActivityLoopPlay play = Robolectric.buildActivity(ActivityLoopPlay.class).setup().get();
		pump(1500);
		assertEquals("客厅(缓存)", text(play, R.id.tv_file_name));
		assertEquals("23.5", text(play, R.id.tv_tem_value));

		// A share the TV no longer has closes the loop for bind help.
		CloudTestRunner.resetData();
		d = readData();
		d.getJSONObject("tvs").getJSONObject("tv-placelist").getJSONArray("placeIds").remove("place-living");
		writeData(d);
		play = Robolectric.buildActivity(ActivityLoopPlay.class).setup().get();
		pump(1500);
		Intent help = shadowOf(play).getNextStartedActivity();
		assertEquals(ActivityBindHelp.class.getName(), help.getComponent().getClassName());
		assertTrue(play.isFinishing());
	}

	@Test
	public void aLoopPlayReplyThatArrivesAfterPauseSchedulesNoAdvanceUntilResume() throws Exception {
		ActivityController<ActivityLoopPlay> c = startLoop(selectAll());
		// mHandlerGetData is the play's private handler. Dispatching 107 on it starts the next
		// place's request at once instead of after the interval.
		Handler advance = ReflectionHelpers.getField(c.get(), "mHandlerGetData");
		advance.dispatchMessage(Message.obtain(advance, 107)); // the next place is due
		c.pause(); // left while its reply is on the way
		// A reply that lands while paused must not queue another 107, while the one after resume
		// must.
		pump(1200);
		assertFalse(advance.hasMessages(107));
		c.resume();
		pump(1200);
		assertTrue(advance.hasMessages(107));
	}

	@Test
	public void anEmptyPlayListHasNoRows() throws Exception {
		ActivityLoopMain main = home().get();
		ListView list = new ListView(main);
		list.setAdapter(new AdapterLoopList(main, new ArrayList<BeanFile>()));
		// The empty adapter is measured and laid out at 600x400 so that getChildCount reflects a
		// real layout pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 400);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void focusLeavingTheHomeTilesIsHandled() throws Exception {
		ActivityLoopMain main = home().get();
		View tile = main.findViewById(R.id.main_reflect_loop_space);
		tile.requestFocus();
		// The test checks only that no view holds focus afterwards.
		main.findViewById(R.id.main_lay).setVisibility(View.GONE); // nothing left to take the focus
		assertEquals(null, main.getCurrentFocus());
	}

	// ---- helpers ----

	static TvHealthSharepreference pref() {
		// Preferences are read through the application instance, so every activity in a test sees
		// the same values.
		return TvHealthSharepreference.getInstance(EnvApplication.getInstance());
	}

	/** Moves the main looper's clock on, for the app's timed messages. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The 10 s loop interval passes and the next place's reply arrives. */
	static void nextPlace() throws Exception {
		// 10000 ms matches interval index 0 from setUp. pump then waits for the next place's
		// reply.
		idle(10000);
		pump(1200);
	}

	/** The home screen as the start leaves it: the binding fetched and imported. */
	static ActivityController<ActivityLoopMain> home() throws Exception {
		ActivityController<ActivityLoopMain> c = Robolectric.buildActivity(ActivityLoopMain.class).setup();
		// The pump gives the binding request and the import time to finish before the home is
		// used.
		pump(1500);
		return c;
	}

	/** Fetches the binding into last_data.txt, as the start does. */
	static void cacheBinding() throws Exception {
		// The handler has no handleMessage override, so only the side effect of the request, the
		// written cache file, matters here.
		new RequestDataMethod(new Handler(Looper.getMainLooper())).getStorageLatestAgent("tv-placelist");
		pump(1000);
	}

	static ActivityLoopFileList fileList(ActivityController<ActivityLoopMain> home) {
		// The home is paused and stopped, as when a new screen covers it, so a later
		// restart().resume() runs the home's return path.
		home.get().findViewById(R.id.main_reflect_tv_loop_list).performClick();
		Intent i = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop();
		return Robolectric.buildActivity(ActivityLoopFileList.class, i).setup().get();
	}

	static ActivityController<ActivityLoopMain> selectAll() throws Exception {
		ActivityController<ActivityLoopMain> home = home();
		ActivityLoopFileList list = fileList(home);
		list.findViewById(R.id.ibtn_to_right_all).performClick();
		list.onBackPressed();
		// Back on the list screen saves the full selection, and the resumed home reads it.
		return home.restart().resume();
	}

	static ActivityController<ActivityLoopPlay> startLoop(ActivityController<ActivityLoopMain> home) throws Exception {
		home.get().findViewById(R.id.main_reflect_start_loop).performClick();
		Intent i = shadowOf(home.get()).getNextStartedActivity();
		// Starting play is expected to finish the home.
		assertTrue(home.get().isFinishing());
		ActivityController<ActivityLoopPlay> play = Robolectric.buildActivity(ActivityLoopPlay.class, i).setup();
		pump(1500);
		return play;
	}

	/** The screen a tile opens, or null. */
	static Class<?> opened(Activity a, int tile) throws Exception {
		a.findViewById(tile).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// When nothing was started the result is null. Otherwise Class.forName turns the started
		// class name into a class for assertEquals.
		return i == null ? null : Class.forName(i.getComponent().getClassName());
	}

	static View row(Activity a, int list, int position, int button) {
		ListView lv = (ListView) a.findViewById(list);
		// getView with a null convertView inflates a new row on each call, so any effect of a
		// click is checked through the adapter, not through this view.
		return lv.getAdapter().getView(position, null, lv).findViewById(button);
	}

	static String names(Activity a, int list) {
		BaseAdapter ad = (BaseAdapter) ((ListView) a.findViewById(list)).getAdapter();
		List<BeanFile> beans = new ArrayList<BeanFile>();
		// Items are read straight from the adapter and cast to BeanFile, which gives the list's
		// current order.
		for (int i = 0; i < ad.getCount(); i++) beans.add((BeanFile) ad.getItem(i));
		return names(beans);
	}

	static String names(List<BeanFile> beans) {
		List<String> n = new ArrayList<String>();
		for (BeanFile b : beans) n.add(b.getFile_name());
		return n.toString();
	}

	/** All places in the database, in file_index order, as "name city sn status". */
	static String rows() {
		List<String> r = new ArrayList<String>();
		for (BeanFile b : all()) r.add(b.getFile_name() + " " + b.getWeather_city_name() + " " + b.getDevice_sn() + " " + b.getFile_status());
		return r.toString();
	}

	/** All places in the database, in file_index order. */
	static List<BeanFile> all() {
		List<BeanFile> l = OperateBeanFile.getBeanFileAll(EnvApplication.getInstance().getmDB());
		// A null result from the database becomes an empty list, so callers can take size() or
		// get().
		return l == null ? new ArrayList<BeanFile>() : l;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
