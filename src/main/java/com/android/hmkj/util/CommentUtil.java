/*
 * Stateless checks and text formatting used across screens, plus the device key kept in
 * preferences. The phone, name and ID helpers trim before testing, and a null input gives "" or
 * false rather than an exception. isICNumber passes the birth date to isDate, which rejects
 * impossible and future dates.
 */
package com.android.hmkj.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Common helpers: the device key, the network check, checks and masks of phone numbers, names,
 * passwords and ID-card numbers, list dates and the soft keyboard.
 */
public class CommentUtil {

	private static final String KEY_UUID = "UUID";

	/**
	 * The device key: sent in clear as "checkValue" by the login-type calls and used as the Des3
	 * key of the encrypted requests and replies. It is a random UUID in its standard text form
	 * (36 characters, lower-case hex and hyphens, e.g. "3f2a...-...."), made on first use and kept
	 * under the key "UUID" in the user preferences (Pref_Utils.PREF_NAME), so every call gives the
	 * same value until logout clears it (SetUpActivity); the next call then makes a new one.
	 */
	public static synchronized String getUUID(Context context) {
		String uuid = Pref_Utils.getString(context, KEY_UUID);
		// The method is synchronized, so two first calls can't each generate and store a different
		// key.
		if (Stringutil.isEmptyString(uuid)) {
			uuid = UUID.randomUUID().toString();
			Pref_Utils.putString(context, KEY_UUID, uuid);
		}
		return uuid;
	}

	/** True when the device has a connected network. */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network.
		return info != null && info.isConnected();
	}

	/** A phone number with its middle four digits hidden: "138****5678". */
	public static String hintphone(String phone) {
		if (phone == null) {
			return "";
		}
		String p = phone.trim();
		// Shorter numbers come back unmasked, because 3 + 4 digits must stay visible.
		if (p.length() < 7) {
			return p;
		}
		// "13812345678" gives "138" + "****" + "5678"; the mask is always four stars, whatever the
		// length.
		return p.substring(0, 3) + "****" + p.substring(p.length() - 4);
	}

	/** A name with all but its first character hidden: "张**". */
	public static String hintname(String name) {
		if (name == null) {
			return "";
		}
		String n = name.trim();
		if (n.length() <= 1) {
			return n;
		}
		StringBuilder sb = new StringBuilder(n.substring(0, 1));
		// There is one star per hidden char, so "李小明" gives "李**".
		for (int i = 1; i < n.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	/** The end of a phone number for the share line: "尾号5678". */
	public static String phoneend(String phone) {
		if (phone == null) {
			return "";
		}
		String p = phone.trim();
		// Four or fewer chars come back without the "尾号" prefix.
		if (p.length() <= 4) {
			return p;
		}
		return "尾号" + p.substring(p.length() - 4);
	}

	/** A mainland mobile number: 11 digits starting with 1 and a second digit 3-9. */
	public static boolean isMobilePhoneNumber(String phone) {
		if (phone == null) {
			return false;
		}
		// The number is trimmed first, but inner spaces fail the match, so numbers from contacts
		// need replaceBlank before this.
		return Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
	}

	/** A password of at least 6 letters and digits that holds both a letter and a digit. */
	public static boolean isLetterDigit(String str) {
		if (str == null) {
			return false;
		}
		// The first pattern limits the characters and the length; the other two require at least
		// one letter and one digit. "abc123" passes, "abcdef" fails.
		return str.matches("^[a-zA-Z0-9]{6,}$") && str.matches(".*[a-zA-Z].*") && str.matches(".*[0-9].*");
	}

	/**
	 * A resident ID-card number: 18 characters (17 digits, a valid birth date from position 7 and
	 * the ISO 7064 check character 0-9 or X) or the old 15-digit form.
	 */
	public static boolean isICNumber(String id) {
		if (id == null) {
			return false;
		}
		// Upper-casing lets a trailing 'x' match.
		String s = id.trim().toUpperCase(Locale.ROOT);
		if (s.matches("^\\d{15}$")) {
			// The 15-digit form has a two-digit year at positions 7-12, so "19" is put in front
			// before the date check.
			return isDate("19" + s.substring(6, 12));
		}
		if (!s.matches("^\\d{17}[0-9X]$")) {
			return false;
		}
		if (!isDate(s.substring(6, 14))) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 picks the
		// expected last character: a sum of 189 gives 189 % 11 = 2, so the number must end in 'X'.
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * weights[i];
		}
		return checks[sum % 11] == s.charAt(17);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing rejects a day such as 0230 instead of rolling it into the next
		// month.
		f.setLenient(false);
		try {
			Date d = f.parse(yyyyMMdd);
			return d != null && !d.after(new Date());
		} catch (Exception e) {
			return false;
		}
	}

	/** The text without any white space (numbers copied from contacts come as "138 1234 5678"). */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\s", "");
	}

	/**
	 * The date part "yyyy-MM-dd" of a server time ("yyyy-MM-dd HH:mm:ss", or milliseconds since
	 * 1970); any other text is returned as it is.
	 */
	public static String getYmd(String time) {
		if (Stringutil.isEmptyString(time)) {
			return "";
		}
		String t = time.trim();
		// Ten digits are read as seconds and thirteen as milliseconds; eleven or twelve digits are
		// used as milliseconds as they stand.
		if (t.matches("^\\d{10,13}$")) {
			long ms = Long.parseLong(t);
			if (t.length() == 10) {
				ms = ms * 1000;
			}
			// The result is formatted in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
		}
		// The server's separator ('-', '/' or '.') comes back as it was, because the first ten
		// characters are returned unchanged.
		if (t.length() >= 10 && t.matches("^\\d{4}[-/.]\\d{2}[-/.]\\d{2}.*")) {
			return t.substring(0, 10);
		}
		return t;
	}

	/** Hides the soft keyboard of the activity. */
	public static void collapseSoftInputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// With no focused view, the decor view still supplies a window token for the hide call.
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
