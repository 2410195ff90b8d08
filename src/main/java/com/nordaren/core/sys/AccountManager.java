/*
 * Runs account calls against the cloud on TaskExecutor threads and reports each result through a
 * listener. The account-exist check and registration each allow only one task at a time. Each
 * guard field is set here before its task is queued and must be set back to null before another
 * request of that kind is accepted. Verify-code requests are limited by the time of the last
 * successful request. On failure, every call reads its error info from XmSystem right after the
 * native call.
 */
package com.nordaren.core.sys;

import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.log.SdkLogger;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVerifyCodeTimeLimitListener;
import com.nordaren.core.util.AccountNameUtil;
import com.nordaren.utils.executor.TaskExecutor;

/**
 * Account operations on the maker's cloud. A verify code can be asked for once per 90 seconds.
 */
class AccountManager implements IXmAccountManager {
	/**
	 * This is 90 000 ms, and only a successful request starts the wait.
	 */
	private static final long VERIFY_CODE_INTERVAL = 90 * 1000;

	final NativeBridge nativeApi;
	final XmSystem xmSystem;
	final SdkLogger logger;
	/**
	 * Non-null while a check is queued or running; a second request is refused with error code
	 * 500001.
	 */
	volatile Runnable checkAccountThread;
	volatile Runnable registerThread;
	private volatile OnXmVerifyCodeTimeLimitListener timeLimitListener;
	/**
	 * Zero until the first successful request, so the first call always passes the time check.
	 */
	private volatile long lastVerifyCodeTime = 0;

	AccountManager(XmSystem system) {
		this.xmSystem = system;
		this.nativeApi = system.jni;
		this.logger = system.logger;
	}

	@Override
	public void setOnVerifyCodeTimeLimitListener(OnXmVerifyCodeTimeLimitListener l) {
		timeLimitListener = l;
	}

	@Override
	public boolean xmCheckAccountExist(String username, OnXmListener<Boolean> onXmListener) {
		OnXmListener<Boolean> l = MainCallbacks.wrap(onXmListener);
		if (checkAccountThread != null) {
			l.onErr(new XmErrInfo(101L, 500001L, "task already running"));
			return false;
		}
		CheckAccountExistTask task = new CheckAccountExistTask(this, username, l);
		// The guard is set before the task is queued, so a call that arrives while the task is
		// still waiting in the executor is also refused.
		checkAccountThread = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmRegisterAccount(String username, String password, String email, OnXmSimpleListener listener) {
		OnXmSimpleListener l = MainCallbacks.wrap(listener);
		if (registerThread != null) {
			l.onErr(new XmErrInfo(102L, 500001L, "task already running"));
			return false;
		}
		RegisterAccountTask task = new RegisterAccountTask(this, username, password, email, l);
		registerThread = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmGetVerifycode(final String username, OnXmSimpleListener listener) {
		final OnXmSimpleListener l = MainCallbacks.wrap(listener);
		// Time elapsed since the last successful verify-code request.
		long passed = System.currentTimeMillis() - lastVerifyCodeTime;
		if (passed < VERIFY_CODE_INTERVAL) {
			final OnXmVerifyCodeTimeLimitListener tl = timeLimitListener;
			// Whole seconds left, rounded down. For example, 30 500 ms elapsed gives (90 000 − 30
			// 500) / 1000 = 59.
			final int remain = (int) ((VERIFY_CODE_INTERVAL - passed) / 1000);
			if (tl != null) {
				// The listener and the count are captured first, so the posted runnable uses
				// stable values even if the listener is replaced. The remaining time is posted
				// before the error is reported.
				MainCallbacks.post(new Runnable() {
					@Override
					public void run() {
						tl.onTimeLimit(remain);
					}
				});
			}
			l.onErr(new XmErrInfo(103L, 500006L, "verify code time limit"));
			return false;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The user name goes through AccountNameUtil.format before every native account
				// call in this class.
				if (nativeApi.native_xmGetVerifyCode(AccountNameUtil.format(username))) {
					// Only a success records the time, so a failed request can be retried at once.
					lastVerifyCodeTime = System.currentTimeMillis();
					l.onSuc();
				} else {
					l.onErr(xmSystem.xmGetErrInfo());
				}
			}
		});
		// True means only that the request was queued; the outcome arrives through the listener.
		return true;
	}

	@Override
	public boolean xmCheckVerifyCode(final String username, final String verifyCode, final OnCheckVerifyCodeListener listener) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A null result means the check itself failed; true or false is the answer.
				final Boolean right = nativeApi.native_xmCheckVerifyCode(AccountNameUtil.format(username), verifyCode);
				// The error is read on the worker thread, straight after the failing call, before
				// anything is posted.
				final XmErrInfo err = right == null ? xmSystem.xmGetErrInfo() : null;
				MainCallbacks.post(new Runnable() {
					@Override
					public void run() {
						// This listener is not wrapped, so a null listener is checked inside the
						// posted runnable and the result is dropped.
						if (listener == null) {
							return;
						}
						if (right == null) {
							listener.onErr(err);
						} else {
							listener.onCheckResult(right);
						}
					}
				});
			}
		});
		return true;
	}

	@Override
	public boolean xmResetPswByVerifycode(final String username, final String verifyCode, final String newPassword,
			OnXmSimpleListener listener) {
		final OnXmSimpleListener l = MainCallbacks.wrap(listener);
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (nativeApi.native_xmResetPswByVerifyCode(AccountNameUtil.format(username), verifyCode, newPassword)) {
					l.onSuc();
				} else {
					// As in the other calls here, the error is XmSystem's last error info.
					l.onErr(xmSystem.xmGetErrInfo());
				}
			}
		});
		return true;
	}

	@Override
	public boolean xmResetPswByOldPsw(final String username, final String oldPassword, final String newPassword,
			OnXmSimpleListener listener) {
		final OnXmSimpleListener l = MainCallbacks.wrap(listener);
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (nativeApi.native_xmResetPswByOldPsw(AccountNameUtil.format(username), oldPassword, newPassword)) {
					l.onSuc();
				} else {
					l.onErr(xmSystem.xmGetErrInfo());
				}
			}
		});
		return true;
	}
}
