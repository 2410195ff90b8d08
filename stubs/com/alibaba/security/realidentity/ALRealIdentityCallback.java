// Stand-in for the Aliyun real-person check SDK (com.alibaba.security.realidentity, RPSDK, not
// served here): the app's callback for the outcome of a check.
package com.alibaba.security.realidentity;

public interface ALRealIdentityCallback {

	void onAuditResult(ALRealIdentityResult result, String code);
}
