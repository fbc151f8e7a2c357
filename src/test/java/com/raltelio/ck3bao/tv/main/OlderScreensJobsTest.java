/*
 * Drives ShowFloatActivity, ModelStyleActivity and PictureShowActivity through Robolectric against
 * the test server and the app's shared preferences. ShowFloatActivity tests open the screen
 * through openShowFloat, which sets the TV id and waits for the version check reply. They then
 * click controls and check saved preferences, FloatViewService starts and stops, dialogs and
 * toasts. ModelStyleActivity tests save style and url_index before building the screen, because it
 * reads them during setup, then pump for the reply and read its views. Service starts and stops
 * are read from the application shadow's queues, which each getNext call consumes.
 */
package com.raltelio.ck3bao.tv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.service.FloatViewService;
import com.raltelio.ck3bao.tv.util.SlideShowView;
import com.raltelio.ck3bao.tv.util.TvHealthSharepreference;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** J18: the screens of older versions, started by an Intent against the cloud stand-in. */
@RunWith(CloudTestRunner.class)
public class OlderScreensJobsTest {

	/**
	 * The preferences the screens write; assertions read the saved values back through this
	 * handle.
	 */
	private final TvHealthSharepreference pref = TvHealthSharepreference.getInstance(RuntimeEnvironment.getApplication());
	/**
	 * Records service starts and stops in order; getNextStartedService and getNextStoppedService
	 * each consume one record, or return null when none is left.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	private ShowFloatActivity openShowFloat() throws Exception {
		CloudTestRunner.setTvId("tv-oneplace");
		// setup runs the screen through create, start and resume, so its views exist before the
		// version check reply is awaited.
		ShowFloatActivity a = Robolectric.buildActivity(ShowFloatActivity.class).setup().get();
		CloudTestRunner.pump(1200); // the version check's reply
		return a;
	}

	/**
	 * Consumes the next service start, requires it to be FloatViewService, and returns the intent
	 * so that callers can read its extras.
	 */
	private Intent nextFloatServiceStart() {
		Intent i = app.getNextStartedService();
		assertNotNull("FloatViewService started", i);
		assertEquals(FloatViewService.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void showFloatDrawsMacQrAndOffersUpdateThroughPgyer() throws Exception {
		ShowFloatActivity a = openShowFloat();
		// The QR code is read back from the ImageView's bitmap so that its content can be decoded.
		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.show_img_qr_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		// getPixels fills px row by row with a stride of the width, which is the ARGB layout that
		// RGBLuminanceSource takes.
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The QR text is JSON, and its mac field carries the TV id set in openShowFloat.
		assertEquals("tv-oneplace", new JSONObject(text).getString("mac"));

		// The version check reply opens this dialog, so it is the latest alert dialog.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("update dialog", update);
		assertEquals("升级到1.1 版本", shadowOf(update).getMessage().toString());
		// In this dialog the negative button is the one that leads to the download; idle then runs
		// the work that the click posted.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The download link is the server address plus the apk path from the reply, opened as an
		// ACTION_VIEW intent.
		assertEquals(System.getProperty("cloud.server") + "/files/ck3bao-tv-2.apk", view.getDataString());
	}

	@Test
	public void deviceNumberDialogSavesUrlIndexButNotAnEmptyNumber() throws Exception {
		ShowFloatActivity a = openShowFloat();
		a.findViewById(R.id.btn_setdevicenumber).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input_number)).setText(" tv-oneplace ");
		// The input has spaces around it, and it must be saved trimmed as "tv-oneplace".
		d.findViewById(R.id.btn_sure).performClick();
		assertEquals("tv-oneplace", pref.getString("url_index"));
		assertEquals("保存成功:tv-oneplace", ShadowToast.getTextOfLatestToast());
		// A successful save restarts the overlay service.
		nextFloatServiceStart();
		assertFalse(d.isShowing());

		a.findViewById(R.id.btn_setdevicenumber).performClick();
		d = ShadowDialog.getLatestDialog();
		// Reopening the dialog pre-fills the saved number.
		assertEquals("tv-oneplace", ((EditText) d.findViewById(R.id.et_input_number)).getText().toString());
		((EditText) d.findViewById(R.id.et_input_number)).setText("  ");
		// Blank input trims to empty: the old value stays, no service starts, and the dialog still
		// closes.
		d.findViewById(R.id.btn_sure).performClick();
		assertEquals("tv-oneplace", pref.getString("url_index"));
		assertNull(app.getNextStartedService());
		assertFalse(d.isShowing());
	}

	@Test
	public void spinnersSaveAndRestartTheOverlayKeepingOpenAndCloseTogether() throws Exception {
		ShowFloatActivity a = openShowFloat();
		// Ticking the box shows the open/close block, saves set_open_close as true and restarts
		// the overlay.
		a.findViewById(R.id.cb_set).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_open_close_set).getVisibility());
		assertTrue(pref.getBoolean("set_open_close"));
		nextFloatServiceStart();
		((Spinner) a.findViewById(R.id.id_spinner_style)).setSelection(4);
		// Idling runs the spinner's selection callback, which saves the style and restarts the
		// overlay with the style in the intent extras.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pref.getInt("style"));
		assertEquals(4, nextFloatServiceStart().getIntExtra("style", -1));

		((Spinner) a.findViewById(R.id.id_spinner_close_contorl)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pref.getInt("close_time"));
		assertEquals("the open spinner follows from 0 to 1", 1, pref.getInt("open_time"));
		// Setting a close time keeps the open/close feature switched on.
		assertTrue(pref.getBoolean("set_open_close"));

		((Spinner) a.findViewById(R.id.id_spinner_open_contorl)).setSelection(0);
		// Putting the open time back to 0 also zeroes the close time and switches set_open_close
		// off, so the two times are set or cleared together.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pref.getInt("open_time"));
		assertEquals(0, pref.getInt("close_time"));
		assertFalse(pref.getBoolean("set_open_close"));
	}

	@Test
	public void startAndStopButtonsDriveTheOverlay() throws Exception {
		ShowFloatActivity a = openShowFloat();
		a.findViewById(R.id.btnstart).performClick();
		nextFloatServiceStart();
		while (app.getNextStoppedService() != null) ;
		// Stop records left from setup are drained by the preceding loop, so the next record must
		// be the stop this button causes.
		a.findViewById(R.id.btnstop).performClick();
		assertEquals(FloatViewService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		// Stopping starts nothing new.
		assertNull(app.getNextStartedService());
		assertTrue(pref.getBoolean(ShowFloatActivity.KEY_STOP_SERVICE));
	}

	@Test
	public void pickedBackgroundIsShownByModelStyleScreen() throws Exception {
		ShowFloatActivity a = openShowFloat();
		a.findViewById(R.id.btn_change_bg).performClick();
		// The change-background button opens a content picker.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File bg = picture("bg.png", 64, 48);
		// Returning a picked file URI saves that file's path as bg_path.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bg)));
		assertEquals(bg.getPath(), pref.getString("bg_path"));

		// Style 3 is the style that shows the picked background.
		pref.saveInt("style", 3);
		Activity m = Robolectric.buildActivity(ModelStyleActivity.class).setup().get();
		assertEquals(View.GONE, m.findViewById(R.id.ll_video).getVisibility());
		// The 64-pixel-wide picture is shown as a 32-pixel-wide bitmap, so the screen scales it to
		// half size when loading it.
		assertEquals(32, ((BitmapDrawable) ((ImageView) m.findViewById(R.id.iv_bg)).getDrawable()).getBitmap().getWidth());

		// a picked file that is no picture plays as the video background
		a.findViewById(R.id.btn_change_bg).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/clip.mp4"))));
		m = Robolectric.buildActivity(ModelStyleActivity.class).setup().get();
		VideoView video = m.findViewById(R.id.vv_video);
		// The picked path goes to the video view unchanged, and playback is started.
		assertEquals("/clip.mp4", shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	/**
	 * Reads a TextView of the given screen as a plain String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void modelStyle3ShowsReadingsOfTheSavedDeviceNumber() throws Exception {
		pref.saveInt("style", 3);
		// url_index picks the device whose readings the screen requests.
		pref.saveColume("url_index", "tv-oneplace");
		Activity m = Robolectric.buildActivity(ModelStyleActivity.class).setup().get();
		// Opening this screen stops the overlay service.
		assertEquals(FloatViewService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		CloudTestRunner.pump(1500);
		// The tv-oneplace temperature, 23.46 in the agent reply, is shown rounded to one decimal
		// as "23.5".
		assertEquals("23.5", text(m, R.id.tv_tem_value));
		// The text colour marks the level of that temperature.
		assertEquals(Color.parseColor("#58dd83"), ((TextView) m.findViewById(R.id.tv_tem_value)).getCurrentTextColor());
		assertEquals("清新", text(m, R.id.tv_eco2_value_leve));
		assertEquals("0.042", text(m, R.id.tv_hcho_value));
		assertEquals("18", text(m, R.id.tv_tem_od));
		assertEquals("良", text(m, R.id.tv_od_aqi));
		assertEquals("多云", text(m, R.id.tv_wether_text));
		assertEquals("72", text(m, R.id.tv_rate_leve));
		assertNotNull(((ImageView) m.findViewById(R.id.iv_wether_img)).getDrawable());
	}

	@Test
	public void modelStyle4ColoursPanelsAndRefreshesEveryMinute() throws Exception {
		pref.saveInt("style", 4);
		pref.saveColume("url_index", "tv-oneplace");
		Activity m = Robolectric.buildActivity(ModelStyleActivity.class).setup().get();
		CloudTestRunner.pump(1500);
		assertEquals("23.5", text(m, R.id.tv_tem_value));
		GradientDrawable panel = (GradientDrawable) m.findViewById(R.id.ll_eco2).getBackground();
		// In style 4 the eCO2 panel's background is a GradientDrawable, and its fill colour marks
		// the level.
		assertEquals(Color.parseColor("#a8e22c"), panel.getColor().getDefaultColor());

		// resetData returns the data file, and the reset gives a known text to edit.
		File data = CloudTestRunner.resetData();
		String json = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		// Rebinds the place by plain text replacement, which relies on the file's exact spacing;
		// if the text does not match, nothing changes and the final assertion fails.
		Files.write(data.toPath(), json.replace("\"placeid\": \"place-living\"", "\"placeid\": \"place-office\"").getBytes("UTF-8"));
		// Advancing the main looper 60 s lets the per-minute refresh fire; the pump then waits for
		// its reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		CloudTestRunner.pump(1500);
		// Reset before asserting so that the edited file cannot leak into later tests, even when
		// the assertion fails.
		CloudTestRunner.resetData();
		// The office place's temperature, after the refresh.
		assertEquals("27.8", text(m, R.id.tv_tem_value));
	}

	@Test
	public void modelStyleLeftWhileItsRequestIsOnTheWayPollsNoMore() throws Exception {
		pref.saveInt("style", 3);
		pref.saveColume("url_index", "tv-oneplace");
		ActivityController<ModelStyleActivity> c = Robolectric.buildActivity(ModelStyleActivity.class).setup();
		CloudTestRunner.pump(1500);
		// The screen's private handler, read by reflection, is the one that receives the refresh
		// message.
		Handler refresh = ReflectionHelpers.getField(c.get(), "mHandler");
		refresh.dispatchMessage(Message.obtain(refresh, 107)); // the refresh is due
		c.pause().stop().destroy(); // left while its reply is on the way
		CloudTestRunner.pump(1500);
		// Once the late reply has been handled, no further refresh is queued on the handler.
		assertFalse(refresh.hasMessages(107));
	}

	@Test
	public void modelStyleToastsAFailedRequest() throws Exception {
		pref.saveInt("style", 3);
		// No place exists for this number, so the reply is an error, which the screen shows as a
		// toast with the server's message.
		pref.saveColume("url_index", "no-such-place");
		Robolectric.buildActivity(ModelStyleActivity.class).setup();
		CloudTestRunner.pump(1500);
		assertEquals("storage not found", ShadowToast.getTextOfLatestToast());
	}

	private static File picture(String name, int w, int h) throws Exception {
		// Creates the picture folder if it is missing; mkdirs does nothing when it already exists.
		new File(UtilConstants.SAVE_FILE_DIRECTORY).mkdirs();
		File f = new File(UtilConstants.SAVE_FILE_DIRECTORY, name);
		FileOutputStream out = new FileOutputStream(f);
		// Writes a blank w by h bitmap as PNG; only the dimensions matter to the tests.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Test
	public void pictureShowCyclesTheImagesOf720TvFolder() throws Exception {
		CloudTestRunner.setTvId("tv-oneplace");
		// Empties the picture folder so that only the files created below are cycled.
		for (File f : new File(UtilConstants.SAVE_FILE_DIRECTORY).listFiles()) f.delete();
		picture("a.png", 40, 30);
		picture("b.jpg", 60, 30);
		// A file that is not an image is expected to be skipped, leaving two pictures in the
		// cycle.
		new File(UtilConstants.SAVE_FILE_DIRECTORY, "notes.txt").createNewFile();
		Activity p = Robolectric.buildActivity(PictureShowActivity.class).setup().get();
		// The slideshow's first child is the ImageView whose drawable changes on each step.
		ImageView shown = (ImageView) ((SlideShowView) p.findViewById(R.id.slideshowView)).getChildAt(0);
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// Each 5 s step shows the next picture: a (40 wide), then b (60), then a again, wrapping
		// around without showing notes.txt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}
}
