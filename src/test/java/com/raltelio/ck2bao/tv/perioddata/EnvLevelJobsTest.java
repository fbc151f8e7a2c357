/*
 * Checks EnvLeveFactoryManager.getFactory by passing a reading class and a raw value, then
 * comparing the returned model's level text, colour, display value and advice. Cases sit just
 * below, at and above band limits, which shows which side each limit falls on. One test switches
 * the default locale to German and restores it in finally. The last test covers a negative value
 * and a class that has no factory.
 */
package com.raltelio.ck2bao.tv.perioddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltelio.ck3bao.tv.CloudTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Locale;

/**
 * J19: EnvLeveFactoryManager.getFactory gives each kind of reading its level from the asset tables.
 * CloudTestRunner sets the settings before the app's classes load, for the tests run after this.
 */
@RunWith(CloudTestRunner.class)
public class EnvLevelJobsTest {

	/**
	 * The message names the kind and the value, so a failure shows which case broke.
	 */
	private static void assertLevel(Class<?> kind, float value, String level, String colour) {
		EnvLevelModel m = EnvLeveFactoryManager.getFactory(kind, value);
		assertEquals(kind.getSimpleName() + " " + value, level, m.mLevelStr);
		assertEquals(kind.getSimpleName() + " " + value, colour, m.mColor);
	}

	@Test
	public void eachKindGetsItsLevelBelowAtAndAboveAThreshold() {
		assertLevel(PMEvnModel.class, 34.9f, "优", "#58dd83");
		// A value equal to a limit belongs to the higher band: 34.9 is 优, and 35 is 良.
		assertLevel(PMEvnModel.class, 35f, "良", "#a8e22c");
		assertLevel(PMEvnModel.class, 800f, "严重污染", "#ba002c");
		assertLevel(PM10Model.class, 50f, "良", "#a8e22c");
		assertLevel(CO2Model.class, 999f, "优", "#58dd83");
		assertLevel(CO2Model.class, 1000f, "一般", "#fdd379");
		assertLevel(NoiseModel.class, 55f, "较安静", "#a8e22c");
		assertLevel(RelativeHumidityModle.class, 29.9f, "干燥", "#fdd379");
		assertLevel(RelativeHumidityModle.class, 30f, "舒适", "#58dd83");
		// Temperature is sent as (degrees + 40) * 10: 680 is 28.0 degrees.
		assertLevel(TemperatureModle.class, 679f, "舒适", "#58dd83");
		assertLevel(TemperatureModle.class, 680f, "偏热", "#fdd379");
		// HCHO in ppb, compared in mg/m3 rounded to two decimals (x 1.34 / 1000): 60 ppb is 0.08.
		assertLevel(HCHOModle.class, 55f, "优", "#58dd83");
		assertLevel(HCHOModle.class, 60f, "良", "#fdd379");
		// TVOC in ug/m3, compared in mg/m3.
		assertLevel(TVOCModle.class, 299f, "优", "#58dd83");
		assertLevel(TVOCModle.class, 300f, "良", "#a8e22c");
	}

	@Test
	public void valuesShownAndTheirTexts() {
		EnvLevelModel t = EnvLeveFactoryManager.getFactory(TemperatureModle.class, 635f);
		// 635 / 10 - 40 = 23.5.
		assertEquals("23.5", t.mResultValueTem);
		assertEquals("温度适宜", t.mContent);
		assertEquals("保持当前环境", t.mActivty);
		// 100 x 1.34 / 1000 = 0.134, shown with two decimals.
		assertEquals("0.13", EnvLeveFactoryManager.getFactory(HCHOModle.class, 100f).mResultValueTem);
		// 250 ug/m3 is 0.250 mg/m3, shown with three decimals.
		assertEquals("0.250", EnvLeveFactoryManager.getFactory(TVOCModle.class, 250f).mResultValueTem);
		EnvLevelModel pm = EnvLeveFactoryManager.getFactory(PMEvnModel.class, 160.7f);
		// 160.7 shows as 160, so the display value is cut, not rounded.
		assertEquals(160, pm.mResultValue);
		assertEquals("儿童、老年人和心脏病、肺病患者应停留在室内，停止户外运动,一般人群减少户外运动", pm.mActivty);
	}

	@Test
	public void aCommaDecimalLocaleGivesTheSameLevelsAndPressures() {
		Locale locale = Locale.getDefault();
		// German formatting writes decimals with a comma; the levels and the 119 results must come
		// out the same as under other locales.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertLevel(HCHOModle.class, 55f, "优", "#58dd83");
			assertLevel(HCHOModle.class, 60f, "良", "#fdd379");
			assertEquals(119, UtilEvn.calculateHBFormatTwo(10000f));
			assertEquals(119, UtilEvn.calculateHB(10000f));
		} finally {
			// Restored so that later tests in the same run see the old default.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void unknownValueAndUnlistedKind() {
		EnvLevelModel pm = EnvLeveFactoryManager.getFactory(PMEvnModel.class, -255f);
		assertEquals(-255, pm.mValue);
		// A class with no factory gives null rather than a model.
		assertNull(EnvLeveFactoryManager.getFactory(EnvLevelModel.class, 10f));
	}
}
