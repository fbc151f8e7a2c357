/*
 * Turns a pressure reading into an int as (1013.325 - value/10) * 9, truncated toward zero.
 * calculateHBFormatTwo first rounds to two decimals; calculateHB formats without grouping so that
 * parseFloat can read the text back.
 */
package com.raltelio.ck2bao.tv.perioddata;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UtilEvn {

	public static int calculateHBFormatTwo(float pressrue){
		DecimalFormat   decimalFormat=new   DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
		String p   =   decimalFormat.format(pressrue);
		float   fVal   =   Float.parseFloat(p);
		// Example: 10000 gives (1013.325 - 1000) * 9 = 119.925, returned as 119.
		return (int)((1013.325-fVal/10)*9);
	}
	
	public static int calculateHB(float pressrue){
		DecimalFormat   decimalFormat=new   DecimalFormat("", DecimalFormatSymbols.getInstance(Locale.US));
		decimalFormat.setGroupingUsed(false);
		String   p   =   decimalFormat.format(pressrue);
		float   fVal   =   Float.parseFloat(p);
		return (int)((1013.325-fVal/10)*9);
	}
}
