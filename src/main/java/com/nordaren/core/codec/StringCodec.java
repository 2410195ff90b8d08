/*
 * URL-encodes and decodes strings as UTF-8. A null input becomes an empty string, and the input
 * comes back unchanged if coding fails, including on malformed escapes when decoding.
 */
package com.nordaren.core.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 与底层交换的用户名等字符串的编码 (UTF-8 的 URL 编码).
 */
public class StringCodec {
	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String decode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
