/*
 * Normalises account names so that comparisons ignore case and surrounding whitespace.
 */
package com.nordaren.core.util;

import java.util.Locale;

/**
 * 账号名规范化: 去掉首尾空白, 统一小写.
 */
public class AccountNameUtil {
	public static String format(String name) {
		if (name == null) {
			return "";
		}
		// Locale.US keeps the lowercasing free of locale-specific case rules.
		return name.trim().toLowerCase(Locale.US);
	}
}
