// Stand-in for the Aliyun real-person check SDK (com.alibaba.security.cloud, RPSDK, not served here).
// The check needs the camera, native libraries and Aliyun's service, none of which is here, so it
// answers "not passed" (AUDIT_NOT) through the app's callback on the main thread. Only a test's own
// call to setNextResultForTest may set another outcome, which the next start answers once.
package com.alibaba.security.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.security.realidentity.ALRealIdentityCallback;
import com.alibaba.security.realidentity.ALRealIdentityResult;

public class CloudRealIdentityTrigger {

	private static ALRealIdentityResult nextResultForTest;
	private static String nextCodeForTest;

	private CloudRealIdentityTrigger() {
	}

	/** For tests only: the outcome (and code) of the next start call, used once then cleared. */
	public static synchronized void setNextResultForTest(ALRealIdentityResult result, String code) {
		nextResultForTest = result;
		nextCodeForTest = code;
	}

	/**
	 * context and token are never read, so any token, even null, gets the same answer, where the
	 * real check depends on the token the app obtained.
	 */
	public static void start(Context context, String token, final ALRealIdentityCallback callback) {
		ALRealIdentityResult result;
		String code;
		synchronized (CloudRealIdentityTrigger.class) {
			result = nextResultForTest;
			code = nextCodeForTest;
			nextResultForTest = null;
			nextCodeForTest = null;
		}
		if (result == null) {
			result = ALRealIdentityResult.AUDIT_NOT;
			code = "-1";
		}
		if (callback == null) {
			return;
		}
		final ALRealIdentityResult r = result;
		final String c = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onAuditResult(r, c);
			}
		});
	}
}
