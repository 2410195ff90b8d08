/*
 * Static text helpers for server values: isEmptyString decides emptiness, twow builds on it to
 * format amounts, and specielFilter strips characters with a regular expression.
 */
package com.android.hmkj.util;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具: empty checks of server texts, money texts with two decimals and the filter that
 * keeps a camera name to plain characters.
 */
public class Stringutil {

	/**
	 * True for null, for a text that is empty after trimming, and for the text "null" (what
	 * org.json gives for a JSON null read with getString/optString).
	 */
	public static boolean isEmptyString(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		return s.length() == 0 || "null".equalsIgnoreCase(s);
	}

	/**
	 * A money amount with two decimals (rounded half up), e.g. "12.5" gives "12.50"; an empty
	 * or unreadable amount gives "0.00".
	 */
	public static String twow(String money) {
		if (isEmptyString(money)) {
			return "0.00";
		}
		try {
			// BigDecimal avoids binary rounding: "2.345" gives "2.35" and "-1.005" gives "-1.01".
			// toPlainString keeps large values out of exponent form.
			return new BigDecimal(money.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return "0.00";
		}
	}

	/**
	 * Removes special characters (punctuation, symbols and white space) from a name, keeping
	 * letters, digits, Chinese characters, '_' and '-'.
	 */
	public static String specielFilter(String str) {
		if (str == null) {
			return "";
		}
		// The character class keeps ASCII letters and digits, underscore, hyphen and the range
		// U+4E00 to U+9FA5, so "a b!c" becomes "abc".
		String regEx = "[^a-zA-Z0-9_\\-\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
}
