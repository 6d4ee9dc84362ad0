package com.lanrinix.taswak.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class ArabicUtil {
	/**
	 * Parses with the English locale, which also reads Arabic-Indic digits, so they come back as
	 * Western digits; on a ParseException the result is the empty string, and a string that starts
	 * with digits yields only that leading number.
	 */
	public static String convertArabicDigits(String source) {
		NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
		String output = "";
		try {
			Number number = format.parse(source);
			output = number.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return output;
	}
}
