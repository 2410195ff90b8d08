/*
 * Declares account operations: an existence check, registration, requesting and checking a verify
 * code, and two kinds of password reset. Each operation takes a listener for its result and
 * returns a boolean. A separate setter registers a verify-code time-limit listener.
 */
package com.nordaren.core.sysInterface;

public interface IXmAccountManager {
    void setOnVerifyCodeTimeLimitListener(OnXmVerifyCodeTimeLimitListener onXmVerifyCodeTimeLimitListener);

    boolean xmCheckAccountExist(String username, OnXmListener<Boolean> onXmListener);

    boolean xmRegisterAccount(String username, String password, String email, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetVerifycode(String username, OnXmSimpleListener onXmSimpleListener);

    boolean xmCheckVerifyCode(String username, String verifyCode, OnCheckVerifyCodeListener onCheckVerifyCodeListener);

    boolean xmResetPswByVerifycode(String username, String verifyCode, String newPassword, OnXmSimpleListener onXmSimpleListener);

    boolean xmResetPswByOldPsw(String username, String oldPassword, String newPassword, OnXmSimpleListener onXmSimpleListener);
}
