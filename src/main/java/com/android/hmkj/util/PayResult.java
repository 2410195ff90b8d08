/*
 * Copies the three known entries of a payment result map into fields for the caller to read. Keys
 * other than these three are ignored, and a null map leaves all three fields null.
 */
package com.android.hmkj.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * The Alipay SDK's payV2 result map read into its three entries: resultStatus ("9000" paid,
 * "8000" being processed, "6001" cancelled, ...), result and memo.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A null map gives an object whose getResultStatus and toString report null for every
		// entry.
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
