/*
 * Formats epoch milliseconds with the given pattern, using the Chinese locale and the device's
 * default time zone.
 */
package com.raltelio.ck3bao.tv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */

public class UtilTime {

	/**
	 * 毫秒时间转为 pPattern 格式的文字，如 "yyyy-MM-dd HH:mm"
	 */
	public static String longToString(long pTime, String pPattern) throws ParseException {
		return new SimpleDateFormat(pPattern, Locale.CHINA).format(new Date(pTime));
	}
}
