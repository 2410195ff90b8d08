// Stand-in for the Alipay pay SDK (com.alipay.sdk.app.PayTask), a billing service. No payment can
// be made here: payV2 answers at once with the result the SDK gives when the user backs out,
// resultStatus "6001" (unpaid). Only a test's own call to setNextResultForTest may set another
// answer, which the next payV2 returns once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static Map<String, String> nextResultForTest;

	/** The activity the Alipay flow would be shown over; there is no flow here. */
	public PayTask(Activity activity) {
	}

	/** For tests only: the answer of the next payV2 call (used once, then cleared). */
	public static synchronized void setNextResultForTest(Map<String, String> result) {
		nextResultForTest = result == null ? null : new HashMap<String, String>(result);
	}

	private static synchronized Map<String, String> takeNextResultForTest() {
		Map<String, String> r = nextResultForTest;
		nextResultForTest = null;
		return r;
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> forTest = takeNextResultForTest();
		if (forTest != null) {
			return forTest;
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "用户取消");
		return result;
	}
}
