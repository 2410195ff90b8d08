/*
 * Base class for the job tests. Before every test, a @Before hook resets the shop server and the
 * app's static login state. Its static helpers then drive screens as a user would: open an
 * activity, type and click by view id, and wait with waitUntil while the app's background requests
 * reach the server. Results are read back as visible texts, toasts, dialogs or started intents.
 * login uses the server field, so it works only after startShopServer has run.
 */
package com.android.ibeierbuy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.abekj.activity.BaseActivity;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Pref_Utils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.Customer;
import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the shop server stand-in runs in this JVM, reset before each test, and the app is
 *  pointed at it through the shop.server and wechat.api settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
	/**
	 * The server for the current test, set in startShopServer.
	 */
	protected ShopServer server;

	@Before
	public void startShopServer() throws Exception {
		// The server is started once per JVM; only reset runs before each test.
		if (ShopServer.current() == null) ShopServer.start(0);
		server = ShopServer.current();
		server.reset();
		System.setProperty("shop.server", server.baseUrl());
		System.setProperty("wechat.api", server.baseUrl());
		// These fields are static, so without this one test's login would carry into the next;
		// they go back to -1 and null before every test.
		BaseActivity.islogin = -1;
		BaseActivity.userphone = null;
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs this seeded customer in as the app's login screens do: the server keys them by this device's UUID and
	 *  the app's preferences hold them. */
	protected Customer login(String phone) {
		// The device's UUID is the key the server files this login under, so later requests that
		// the app sends with that UUID reach this customer.
		Customer c = server.loginAs(phone, CommentUtil.getUUID(app()));
		SharedPreferences.Editor e = app().getSharedPreferences(Pref_Utils.PREF_NAME, Context.MODE_PRIVATE).edit();
		// commit writes at once, so a screen opened right after already reads these values.
		e.putInt("islogin", 1).putString("userid", c.id).putString("username", c.name).putString("userphone", phone).commit();
		// The preferences and the static fields are both set, so code reading either one sees the
		// same login.
		BaseActivity.islogin = 1;
		BaseActivity.userphone = phone;
		return c;
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app(), cls));
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, and idle then runs what those
		// steps posted to the main looper.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's background threads answer: idles the main looper until cond holds (10 s at most). */
	protected static void waitUntil(String what, BooleanSupplier cond) {
		// The deadline is in real time because the wait is for real threads. The looper is idled
		// every round so the results they post get to run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) return;
			// Fails the test once 10 s have passed without cond holding; cond is checked after
			// every idle, before the time check.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest toast's text, also when it is a custom view (utilcode's ToastUtils) rather than makeText's. */
	protected static String toastShown() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// With no toast at all this gives null.
		if (t == null) return null;
		String s = ShadowToast.getTextOfLatestToast();
		if (s != null && !s.isEmpty()) return s;
		List<String> out = new ArrayList<String>();
		// A custom toast's texts are joined with no separator, so a title "Paid" and a body "OK"
		// become "PaidOK".
		if (t.getView() != null) collect(t.getView(), out);
		return String.join("", out);
	}

	protected static void waitForToastShown(String text) {
		// The whole text must match exactly; a toast that only contains text keeps the wait going
		// until it times out.
		waitUntil("toast " + text, () -> text.equals(toastShown()));
	}

	protected static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	/** The next activity that a has started, or null. */
	protected static Intent started(Activity a) {
		// Taking the intent removes it from the queue, so a second call returns the one after it
		// or null.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void waitForStart(Activity a, Class<?> target) {
		waitUntil("start of " + target.getSimpleName(), () -> {
			// Uses peek, not get, so the intent stays queued for started() afterwards.
			Intent i = shadowOf(a).peekNextStartedActivity();
			// An intent with no component, such as an implicit one, never matches.
			return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName());
		});
	}

	/** Every visible text in a's window. */
	protected static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	protected static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** The visible texts under v. */
	public static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Texts are added depth-first in child order, so their order follows the view tree.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	public static boolean shows(View v, String text) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		// Each text is matched on its own, so a phrase split across two views is not found.
		for (String t : out) if (t.contains(text)) return true;
		return false;
	}

	/** The latest dialog while it shows, or null. */
	public static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, even though ShadowDialog still returns it as the
		// latest.
		return d != null && d.isShowing() ? d : null;
	}

	/** The visible texts of the dialog on screen (the app's alerts, result boxes). */
	public static List<String> dialogTexts() {
		List<String> t = new ArrayList<String>();
		Dialog d = latestDialog();
		// Only the latest dialog is read; an older one still showing beneath it is not.
		if (d != null) collect(d.getWindow().getDecorView(), t);
		return t;
	}

	public static boolean dialogShows(String text) {
		for (String s : dialogTexts()) if (s.contains(text)) return true;
		return false;
	}

	/** A finger stroke across the view (the signature pads). */
	public static void draw(View v) {
		long t = SystemClock.uptimeMillis();
		// The stroke runs from (10,10) through (40,30) to (80,60) in the view's own pixels, with
		// one shared down time and events 10 ms apart.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 80, 60, 0));
		idle();
	}

	/** A finger drawn slowly from one height to another across v's middle (up: toY above fromY), then two seconds
	 *  for what it set going (the list's scrolling, a refresh layout's header or footer). */
	public static void drag(View v, float fromY, float toY) {
		// For example, fromY 800 and toY 200 give ten moves 60 px apart (740, 680, ... 200), 50 ms
		// apart over 500 ms, and the finger lifts at 550 ms.
		float x = v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, toY, 0));
		// idleFor moves the looper clock on by 2 s, so the scroll and animation callbacks the drag
		// posted get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** What the WeChat app does with its answer: it sends resp to the app's entry activity through the SDK's message
	 *  channel; returns the intent that the system then starts. */
	public static Intent weChatSends(BaseResp resp, Class<? extends Activity> entry) {
		Bundle b = new Bundle();
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app().getPackageName();
		args.targetClassName = entry.getName();
		args.content = "weixin://sendresp/?errcode=" + resp.errCode;
		args.token = "com.tencent.mm.openapi.token";
		args.bundle = b;
		// Empties the queue of activities started earlier, so the intent returned below is the one
		// this send caused.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// send must return true, or the test fails here.
		assertTrue(MMessageActV2.send(app(), args));
		// The intent is only returned, not run; the caller builds the entry activity from it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		// The main looper is idled after the click, so work the handler posted there has run when
		// this returns; background threads still need waitUntil.
		a.findViewById(id).performClick();
		idle();
	}
}
