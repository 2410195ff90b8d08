/*
 * Exercises XmSystem's login, device list, per-camera info manager and AP-mode binder against
 * CameraStandIn, under Robolectric. The SDK answers through listeners on the main looper. Each
 * call's result is therefore captured in an AtomicReference and awaited with waitUntil, which
 * idles the looper until the reference is filled. setUp resets the camera side before each test,
 * and the pairing test clears the shared temporary AP device list when it ends.
 */
package com.nordaren.core.sys;

import android.os.Looper;

import com.nordaren.core.jni.CameraStandIn;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera SDK as the app uses it: XmSystem (initialised by the app's SpaceApplication) against the camera
 *  stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XmSystemTest {

	private CameraStandIn cams;
	private IXmSystem sys;

	@Before
	public void setUp() {
		// Resetting CameraStandIn drops the accounts, cameras and queued failures left by earlier
		// tests.
		cams = CameraStandIn.get();
		cams.reset();
		sys = XmSystem.getInstance();
	}

	/** Idles the main looper (where the SDK's callbacks arrive) until cond holds. */
	private static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
		// The looper is idled before the condition is checked, so a callback already queued ends
		// the wait at once. The 20 ms sleep gives SDK threads time, and after 10 s the test fails
		// with the awaited step's name.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Success values and errors go into the same reference, so waiting for non-null ends either
	 * way. Callers then check the type to tell which one arrived.
	 */
	private static <T> OnXmListener<T> into(AtomicReference<Object> out) {
		return new OnXmListener<T>() {
			@Override
			public void onSuc(T t) {
				out.set(t);
			}

			@Override
			public void onErr(XmErrInfo e) {
				out.set(e);
			}
		};
	}

	private static OnXmSimpleListener done(AtomicReference<Object> out) {
		return new OnXmSimpleListener() {
			@Override
			public void onSuc() {
				// Boolean.TRUE marks a success that carries no value.
				out.set(Boolean.TRUE);
			}

			@Override
			public void onErr(XmErrInfo e) {
				out.set(e);
			}
		};
	}

	private void login(String user, String psw) throws Exception {
		AtomicReference<Object> acc = new AtomicReference<>();
		sys.xmLogin(user, psw, into(acc));
		waitUntil("login", () -> acc.get() != null);
		// On failure the message includes the XmErrInfo that arrived instead of an account.
		assertTrue("login failed: " + acc.get(), acc.get() instanceof XmAccount);
	}

	/** Logging in with an account of the camera cloud lists that account's cameras, with their online state. */
	@Test
	public void loginListsTheAccountsCameras() throws Exception {
		cams.addAccount("nd10001", "secret");
		cams.addCamera("nd10001", 11, "UUID11", "客厅");
		cams.addCamera("nd10001", 12, "UUID12", "门口").online = false;
		// Camera 13 belongs to another account and must not be listed.
		cams.addCamera("other", 13, "UUID13", "别人的");
		login("nd10001", "secret");
		assertEquals("nd10001", sys.xmGetCurAccount().getmUsername());

		AtomicReference<Object> list = new AtomicReference<>();
		sys.xmRefreshDeviceList(into(list));
		waitUntil("device list", () -> list.get() != null);
		List<String> names = new ArrayList<>();
		for (XmDevice d : (List<XmDevice>) list.get()) names.add(d.getmName());
		// The offline camera 12 is still listed, and the order follows the order in which the
		// cameras were added.
		assertEquals(java.util.Arrays.asList("客厅", "门口"), names);
		assertEquals("门口", sys.xmFindDevice(12).getmName());
	}

	/** A camera setting read through InfoCacheManager, changed, and read back from the camera. */
	@Test
	public void infoManagerReadsAndChangesACameraSetting() throws Exception {
		cams.addAccount("nd10001", "secret");
		cams.addCamera("nd10001", 21, "UUID21", "客厅");
		login("nd10001", "secret");
		IXmInfoManager info = sys.xmGetInfoManager(21);
		assertTrue(info instanceof InfoCacheManager);

		AtomicReference<Object> got = new AtomicReference<>();
		info.xmGetInstallState(into(got));
		waitUntil("install state", () -> got.get() != null);
		// A camera that was never set reports install state 0.
		assertEquals(0, ((XmInstallState) got.get()).getState());

		AtomicReference<Object> set = new AtomicReference<>();
		info.xmSetInstallState(done(set), new XmInstallState(90));
		waitUntil("set", () -> set.get() != null);
		assertEquals(Boolean.TRUE, set.get());
		// The new value must reach the camera itself, not only the manager.
		assertEquals(90, cams.camera(21).installState);

		// xmClearMem empties the cache, so the next read has to come from the camera. A value of
		// 90 then proves the write was stored there.
		info.xmClearMem();
		got.set(null);
		info.xmGetInstallState(into(got));
		waitUntil("install state again", () -> got.get() != null);
		assertEquals(90, ((XmInstallState) got.get()).getState());
	}

	/** AP-mode pairing: the Wi-Fi the user typed goes to the camera's hotspot and a failed send reaches the bind
	 *  listener; begun again while it runs, the new work replaces the running one, so the new camera is listed
	 *  once, not once for each start. */
	@Test
	public void apPairingReportsAFailedSendAndBegunAgainListsTheCameraOnce() throws Exception {
		cams.addAccount("nd10001", "secret");
		login("nd10001", "secret");
		IXmBinderManager binder = sys.xmGetBinderManager();
		AtomicReference<Object> err = new AtomicReference<>();
		binder.setOnBindListener(new OnXmBindListener() {
			@Override
			public void addedSuccess(XmDevice device) {
			}

			@Override
			public void onDevConnectMgrErr(String cameraId) {
			}

			@Override
			public void addErr(String cameraId, XmErrInfo errInfo) {
				err.set(errInfo);
			}

			@Override
			public void addedByOther(String msg, String account) {
			}

			@Override
			public void addedBySelf(String msg, String account) {
			}
		});
		try {
			// The next native_xmLinkSendWifi call fails with code 500010. ApLinkWork then reports
			// the error through the SDK's onLinkErr, which must reach addErr.
			cams.failNext("native_xmLinkSendWifi", 500010);
			binder.beginApWork(RuntimeEnvironment.getApplication(), "HomeNet", "wifipsw");
			waitUntil("send error", () -> err.get() != null);
			assertEquals(500010L, ((XmErrInfo) err.get()).errCode);

			cams.setLinkDelayMillis(0);
			cams.addPendingBind("UUID71", "新摄像机", 71, CameraStandIn.BindOutcome.SUCCESS, null);
			binder.beginApWork(RuntimeEnvironment.getApplication(), "HomeNet", "wifipsw");
			binder.beginApWork(RuntimeEnvironment.getApplication(), "HomeNet", "wifipsw");
			// ApLinkWork polls for the camera every 500 ms, so 1.5 s leaves time for a bind.
			// Starting twice must still list UUID71 exactly once.
			Thread.sleep(1500);
			AtomicReference<Object> list = new AtomicReference<>();
			sys.xmRefreshDeviceList(into(list));
			waitUntil("device list", () -> list.get() != null);
			List<String> uuids = new ArrayList<>();
			for (XmDevice d : (List<XmDevice>) list.get()) uuids.add(d.getmUuid());
			assertEquals(java.util.Collections.singletonList("UUID71"), uuids);
		} finally {
			// Work is stopped and the listener removed so no later test sees them. tempApDevices
			// is cleared under its own lock because the link worker thread adds to it under that
			// same lock.
			binder.exitAllWork();
			binder.setOnBindListener(null);
			synchronized (((XmSystem) sys).tempApDevices) {
				((XmSystem) sys).tempApDevices.clear();
			}
		}
	}
}
