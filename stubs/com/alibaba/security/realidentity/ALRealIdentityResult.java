// Stand-in for the Aliyun real-person check SDK (com.alibaba.security.realidentity, RPSDK, not
// served here): the outcome of a check.
package com.alibaba.security.realidentity;

public enum ALRealIdentityResult {
	/** The check was not completed (left, or it could not run). */
	AUDIT_NOT,
	/** Passed. */
	AUDIT_PASS,
	/** Done but failed. */
	AUDIT_FAIL
}
