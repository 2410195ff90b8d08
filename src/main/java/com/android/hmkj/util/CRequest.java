/*
 * Splits a URL's query into a map: truncateUrlPage drops the fragment and everything up to '?',
 * URLRequest splits on '&' and the first '=', and decode turns each part back from percent and
 * plus encoding.
 */
package com.android.hmkj.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query of a scanned URL into a map.
 */
public class CRequest {

	/**
	 * The parameters after '?' (up to a '#') as name to value, values URL-decoded (UTF-8); a name
	 * without '=' maps to "". An address without a query gives an empty map.
	 */
	public static Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		if (URL == null) {
			return mapRequest;
		}
		String strUrlParam = truncateUrlPage(URL.trim());
		if (strUrlParam == null) {
			return mapRequest;
		}
		for (String strSplit : strUrlParam.split("&")) {
			if (strSplit.length() == 0) {
				continue;
			}
			// Only the first '=' splits, so "a=b=c" maps a to "b=c"; a repeated name keeps its
			// last value.
			int eq = strSplit.indexOf('=');
			String name = eq < 0 ? strSplit : strSplit.substring(0, eq);
			String value = eq < 0 ? "" : strSplit.substring(eq + 1);
			if (name.length() > 0) {
				mapRequest.put(decode(name), decode(value));
			}
		}
		return mapRequest;
	}

	private static String truncateUrlPage(String strURL) {
		int hash = strURL.indexOf('#');
		if (hash >= 0) {
			strURL = strURL.substring(0, hash);
		}
		int q = strURL.indexOf('?');
		// A trailing '?' with nothing after it also counts as no query.
		if (q < 0 || q == strURL.length() - 1) {
			return null;
		}
		return strURL.substring(q + 1);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// A malformed escape such as a lone '%' keeps its raw text instead of failing the
			// whole parse.
			return s;
		}
	}
}
