/*
 * Walks a chain of at most six screens. Each round builds the activity named by the current intent
 * and idles the main looper until that activity starts another one or five seconds of looper time
 * pass. It then prints and saves the screen and takes the started intent as the next round's. The
 * shop.server and wechat.api properties are set before the first activity is built, so the app
 * reads the server's address from the start. dump and save use the activity's decor view only, so
 * a dialog is neither printed nor drawn.
 */
package com.android.ibeierbuy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** The program's start (README): launches the manifest's launcher activity as Robolectric hosts it, follows the
 *  screens it opens, saves a PNG of each to target/screens/ and prints each screen's visible texts. The shop server
 *  stand-in (stubs/server) runs in this JVM and the app is pointed at it through the shop.server and wechat.api settings.
 *  MainActivity's tabs host their activities as on a phone (TabHosting).
 *  Not matched by surefire's default includes: mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.RealTabActivity.class, TabHosting.NoSandboxActivities.class})
public class Launch {

	@Test
	public void launch() throws Exception {
		// Port 0 lets the system pick a free port, and baseUrl carries the chosen one. A server
		// already started in this JVM is reused.
		if (ShopServer.current() == null) ShopServer.start(0);
		System.setProperty("shop.server", ShopServer.current().baseUrl());
		System.setProperty("wechat.api", ShopServer.current().baseUrl());
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("application: " + app.getClass().getName());
		// The loop ends when a screen starts nothing (intent null) or after six screens, so
		// screens that start each other in a circle cannot keep it running.
		for (int n = 0; intent != null && n < 6; n++) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
			// At most 50 rounds of 100 ms looper time (5 s), each with a real 20 ms sleep for the
			// app's background threads. peek leaves the started intent queued for the take at the
			// end of the round.
			for (int i = 0; i < 50 && shadowOf(a).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(20);
			}
			System.out.println("== screen " + n + ": " + cls.getName());
			dump(a.getWindow().getDecorView(), " ");
			System.out.println("   saved " + save(a, n + "-" + cls.getSimpleName()));
			// get, unlike peek, removes the intent from the queue; a null here ends the loop.
			intent = shadowOf(a).getNextStartedActivity();
		}
	}

	static void dump(View v, String indent) {
		// A view that is not VISIBLE hides its whole subtree, as on screen, so both GONE and
		// INVISIBLE stop the descent.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
	}

	static File save(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap from throwing on a decor view that was never laid
		// out and has zero width or height.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screens/" + name + ".png");
		// Creates target/screens on the first save; the path is relative to the test run's working
		// directory.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
		return out;
	}
}
