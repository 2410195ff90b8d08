/*
 * Runs the launch path and MainActivity's tab host under Robolectric with the TabHosting shadows,
 * so each tab is a real child activity that the LocalActivityManager returns by its tag. One test
 * follows the launcher intent through the splash into MainActivity. The other switches tabs and
 * exits with a double Back. It also checks that the cart tab needs a login and that its badge
 * follows the server's cart.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.android.ibeierbuy.TabHosting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Splash and launch, and the main tabs and cart badge. MainActivity's tabs host their activities as on
 *  a phone (TabHosting). */
@Config(shadows = {TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.RealTabActivity.class,
		TabHosting.NoSandboxActivities.class})
public class StartJobsTest extends ShopTest {

	// Returns null when no activity with that tag has been started in the manager.
	static Activity tab(MainActivity main, String tag) {
		return main.getLocalActivityManager().getActivity(tag);
	}

	// Sends a full down-then-up pair, so handlers that act on either event see the press. idle
	// then runs what the press posted, such as a toast or a finish.
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The launcher's splash has no ad to show (the ad SDK never has one), swallows Back, and goes on to the
	 *  main tabs, finishing itself; Umeng's SDK starts without its failure toast (it needs its asms library). */
	@Test
	public void splashGoesOnToTheMainTabs() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(AdvActivity.class.getName(), launch.getComponent().getClassName());
		// The splash is only created, not started or resumed, so the test checks that Back alone
		// does not finish it.
		AdvActivity adv = Robolectric.buildActivity(AdvActivity.class, launch).create().get();
		back(adv);
		assertFalse(adv.isFinishing());
		// A fresh instance taken through setup (create, start, resume) follows the forward path,
		// which the first instance never reached.
		adv = Robolectric.buildActivity(AdvActivity.class, launch).setup().get();
		waitForStart(adv, MainActivity.class);
		assertTrue(adv.isFinishing());
		// The toast text doubles as the failure message. String.valueOf turns a missing toast into
		// "null", so contains cannot throw.
		assertFalse(toast(), String.valueOf(toast()).contains("umeng-asms"));
	}

	/** The Home tab shows the stand-in's home feed, the home icon scrolls it and a double Back leaves it,
	 *  clearing the chosen city; the other tabs switch in; the cart tab sends a logged-out user to log in and stays
	 *  unselected; logged in, the Home tab sets the cart badge from the server's cart. */
	@Test
	public void tabsSwitchAndTheCartNeedsALoginAndShowsTheBadge() {
		MainActivity main = open(MainActivity.class);
		Activity home = tab(main, "shop_home");
		assertTrue(home instanceof HomeActivity);
		waitUntil("home feed", () -> shows(main, "蓝牙耳机"));
		assertTrue(shows(main, "登录查看消费码余额"));
		// index is static on MainActivity. It is reset here, so the home-icon tap shows as exactly
		// 0 → 1 whatever earlier tests left.
		MainActivity.index = 0;
		click(main, R.id.homeimg);
		assertEquals(1, MainActivity.index);
		// The city is stored so the double-Back exit can be seen to clear it. commit writes it
		// before Back is sent.
		main.getSharedPreferences("crulocad", 0).edit().putString("city", "北京市").commit();
		back(main);
		assertTrue(toast().startsWith("再按一次退出"));
		// The second Back, after the exit prompt, finishes the home tab's activity.
		back(main);
		assertTrue(home.isFinishing());
		assertEquals("", main.getSharedPreferences("crulocad", 0).getString("city", ""));

		click(main, R.id.shop_new);
		assertEquals("shop_new", main.getTabHost().getCurrentTabTag());
		assertTrue(tab(main, "shop_new") instanceof IbeierShopHomeActivity);
		// assertSame shows the host now displays the shop_new activity's own window.
		assertSame(tab(main, "shop_new").getWindow().getDecorView(), main.getTabHost().getCurrentView());
		assertEquals(View.VISIBLE, main.findViewById(R.id.shop_home).getVisibility());

		click(main, R.id.shop_car);
		waitForStart(main, CheckLoginActivity.class);
		// A logged-out cart tap must leave the cart button unchecked and the current tab
		// unchanged.
		assertFalse(((RadioButton) main.findViewById(R.id.shop_car)).isChecked());
		assertEquals("shop_new", main.getTabHost().getCurrentTabTag());

		// logged in, with one line in the server's cart
		Customer c = login("13800000000");
		IbeierShopGoodDeatilActivity d = open(IbeierShopGoodDeatilActivity.class,
				new Intent(app(), IbeierShopGoodDeatilActivity.class).putExtra("goodid", "1002"));
		// Add to cart is tapped only once the button is visible and a price shows, that is, after
		// the product has loaded.
		waitUntil("product", () -> d.findViewById(R.id.addcarbtn).getVisibility() == View.VISIBLE && shows(d, "￥"));
		click(d, R.id.addcarbtn);
		waitUntil("cart line", () -> c.cart.size() == 1);
		// A new MainActivity is opened so that its start reads the cart, which now has one line.
		MainActivity main2 = open(MainActivity.class);
		// The badge is a static view on MainActivity. It is polled until the cart count arrives.
		waitUntil("cart badge", () -> MainActivity.tvshopcarnum.getVisibility() == View.VISIBLE);
		assertEquals("1", MainActivity.tvshopcarnum.getText().toString());
		click(main2, R.id.shop_car);
		assertEquals("shop_car", main2.getTabHost().getCurrentTabTag());
		assertTrue(tab(main2, "shop_car") instanceof ShopCarLayActivity);
	}
}
