/*
 * Checks UtilMethods lookups under the test runner. AQI strings are mapped to a level, a colour
 * and a drawable. Weather text and level colours are mapped to drawable ids. The device id is
 * taken from the Wi-Fi MAC and kept in a file on first use. The MAC tests install the address in
 * the shadow WifiManager and delete the id file first, so the first read starts empty.
 */
package com.raltelio.ck3bao.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltelio.ck3bao.tv.R;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.raltelio.ck3bao.tv.CloudTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(CloudTestRunner.class)
public class UtilMethodsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The input is passed as the assertion message, so a failure names the AQI value that broke.
	 */
	private void assertAqi(String aqi, String level, String colour) {
		Map<String, Object> map = UtilMethods.getAqiLeveDrawable(context, aqi);
		assertEquals(aqi, level, map.get("levestr"));
		assertEquals(aqi, colour, map.get("aqi_color_str"));
		assertNotNull(map.get("drawable"));
	}

	@Test
	public void aqiBandEdges() {
		// Each pair checks the last value of one band and the first of the next. For example, 100
		// is still 良 and 101 starts the next band. A non-numeric "?" and null both fall to "--"
		// with the grey colour.
		assertAqi("50", "优", "#58dd83");
		assertAqi("51", "良", "#a8e22c");
		assertAqi("100", "良", "#a8e22c");
		assertAqi("101", "轻度污染", "#fdd379");
		assertAqi("150", "轻度污染", "#fdd379");
		assertAqi("151", "中度污染", "#fe989a");
		assertAqi("200", "中度污染", "#fe989a");
		assertAqi("201", "重度污染", "#f15b5d");
		assertAqi("300", "重度污染", "#f15b5d");
		assertAqi("301", "严重污染", "#ba002c");
		assertAqi("?", "--", "#a8abad");
		assertAqi(null, "--", "#a8abad");
	}

	@Test
	public void weatherIconsAndLevelImages() {
		assertEquals(R.drawable.img_wether_qing, UtilMethods.weatherCodeDict("晴"));
		assertEquals(R.drawable.img_wether_lzybbb, UtilMethods.weatherCodeDict("雷阵雨伴有冰雹"));
		assertEquals(R.drawable.img_wether_dabaoyu, UtilMethods.weatherCodeDict("大暴雨"));
		// A combined description such as 多云转晴 maps to the 多云 icon. Unknown text and null give 0
		// rather than a drawable.
		assertEquals(R.drawable.img_wether_duoyun, UtilMethods.weatherCodeDict("多云转晴"));
		assertEquals(0, UtilMethods.weatherCodeDict("龙卷风"));
		assertEquals(0, UtilMethods.weatherCodeDict(null));
		assertEquals(R.drawable.img_room_58dd83, UtilMethods.getRoomLevelBg("#58dd83"));
		// The outdoor lookup accepts a colour without the leading '#' and in upper case.
		assertEquals(R.drawable.img_out_58dd83, UtilMethods.getOutDoorLevelBg("58DD83"));
		assertEquals(0, UtilMethods.getRoomLevelBg("#123456"));
	}

	/**
	 * Installs a WifiInfo carrying the given MAC as the shadow WifiManager's connection info, so
	 * getMacAddress reads that address.
	 */
	private void setMac(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void firstMacBecomesTheIdAndStays() throws Exception {
		new File(UtilConstants.SAVE_FILE_DIRECTORY + UtilConstants.UUID_FILE_NAME).delete();
		assertNull(UtilMethods.getUUIDFromSdcard());

		setMac("aa:bb:cc:dd:ee:01");
		JSONObject json = new JSONObject(UtilMethods.getMacAddress(context));
		assertEquals("aa:bb:cc:dd:ee:01", json.getString("mac"));
		assertNotNull(json.getString("tvName"));
		assertEquals("aa:bb:cc:dd:ee:01", UtilMethods.getUUIDFromSdcard());

		// A second MAC is ignored: the stored id and the reported mac both stay with the first
		// address.
		setMac("aa:bb:cc:dd:ee:02");
		json = new JSONObject(UtilMethods.getMacAddress(context));
		assertEquals("aa:bb:cc:dd:ee:01", json.getString("mac"));
		assertEquals("aa:bb:cc:dd:ee:01", UtilMethods.getUUIDFromSdcard());
	}
}
