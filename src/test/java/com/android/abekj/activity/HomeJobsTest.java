/*
 * Drives the home tab and the two web viewers under Robolectric. It finds views by their visible
 * text and taps them as a finger would, then checks which activity each tap starts and with which
 * extras. findText and find search the view tree depth-first. tapText climbs from the found text
 * to the first list row or clickable ancestor. next waits for a start and returns its intent. The
 * home test needs a login first and MainActivity opened before the tab, which openTab does.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed and the web page viewer. */
public class HomeJobsTest extends ShopTest {

	/** The visible text view showing exactly text in v's tree, or null. */
	static TextView findText(View v, String text) {
		// A hidden or gone view cuts off its whole subtree, so text under an invisible parent
		// never matches even when the child itself is visible.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Search is depth-first in child order, so when two visible views show the same
				// text, the one earlier in the tree wins.
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	/** Taps the item showing text as a finger would: the nearest clickable view holding it, or its list row. */
	static void tapText(Activity a, String text) {
		View v = findText(a.getWindow().getDecorView(), text);
		assertNotNull("no text " + text + " in " + texts(a), v);
		// An AdapterView parent is checked before the view's own listeners. A list row is
		// therefore clicked as an item even if the row also has click listeners.
		for (View c = v; c != null; ) {
			ViewParent p = c.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				idle();
				return;
			}
			if (c.hasOnClickListeners()) {
				c.performClick();
				idle();
				return;
			}
			// The walk stops at the root, whose parent is not a View, and falls through to the
			// error.
			c = p instanceof View ? (View) p : null;
		}
		throw new AssertionError("nothing to tap at " + text);
	}

	static void waitForText(Activity a, String text) {
		waitUntil("text " + text, () -> shows(a, text));
	}

	/** Opens a tab screen directly, after the MainActivity that hosts it (the tabs read its static views). */
	static <T extends Activity> T openTab(Class<T> tab) {
		open(MainActivity.class);
		return open(tab);
	}

	/**
	 * Blocks until a has started target, then returns the intent of that start for its extras to
	 * be checked.
	 */
	static Intent next(Activity a, Class<?> target) {
		waitForStart(a, target);
		return started(a);
	}

	@Test
	public void homeFeedShowsTheServersGridTilesAndGoodsAndOpensThem() {
		login("13800000000");
		HomeActivity a = openTab(HomeActivity.class);
		waitForText(a, "蓝牙耳机");
		// goods of the mall, with price and deduction price (p_m_price - deposit_amt)
		assertTrue(shows(a, "￥159.00"));
		assertTrue(shows(a, "￥149.00"));
		// the ad grid of the seed, and the balance counted up to the customer's consumption credit
		assertTrue(shows(a, "商家联盟"));
		waitUntil("balance", () -> "100.00".equals(((TextView) a.findViewById(R.id.tvxfm)).getText().toString()));
		tapText(a, "蓝牙耳机");
		Intent detail = next(a, IbeierShopGoodDeatilActivity.class);
		// The tapped row's goods id arrives in the goodid extra.
		assertEquals("1001", detail.getStringExtra("goodid"));
		tapText(a, "商家联盟");
		assertEquals("商家联盟", next(a, ProductAlliance_Act.class).getStringExtra("title"));
		tapText(a, "活动");
		Intent web = next(a, X5WebAct.class);
		assertEquals(server.baseUrl() + "/page/active.html", web.getStringExtra("linkurl"));
		// the banners: the first, "物业缴费", opens the property fee payment; the second its page
		ViewPager banners = find(a.findViewById(R.id.cyclelay), ViewPager.class);
		assertEquals(4, banners.getAdapter().getCount()); // two banners and the two copies for the loop
		banners.getChildAt(0).performClick();
		next(a, RealCamerActivity.class);
		// Item 2 of the four-item loop adapter. The assertions below expect the second banner's
		// page after this move.
		banners.setCurrentItem(2);
		idle();
		banners.getChildAt(0).performClick();
		Intent page = next(a, X5WebAct.class);
		assertEquals("新人有礼", page.getStringExtra("titlename"));
		assertEquals(server.baseUrl() + "/page/newcomer.html", page.getStringExtra("linkurl"));
		// the tiles open their pages
		RecyclerView tiles = a.findViewById(R.id.recycle_banner_02);
		// There are three tiles, and child 0 is the first one laid out.
		assertEquals(3, tiles.getAdapter().getItemCount());
		tiles.getChildAt(0).performClick();
		assertEquals(server.baseUrl() + "/page/h51.html", next(a, X5WebAct.class).getStringExtra("linkurl"));
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v)) return (V) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void webPageViewerLoadsTheLinkUnderItsTitle() {
		// The viewer takes its address from linkurl and its title from titlename. The loaded URL
		// is read back through the x5_webView field.
		Intent i = new Intent(app(), X5WebAct.class).putExtra("linkurl", server.baseUrl() + "/page/h51.html").putExtra("titlename", "精选1");
		X5WebAct a = open(X5WebAct.class, i);
		assertEquals("精选1", ((TextView) a.findViewById(R.id.newname)).getText().toString());
		assertEquals(server.baseUrl() + "/page/h51.html", a.x5_webView.getUrl());
		// the plain viewer of the help and agreement links hands a phone number to the dialer
		Intent about = new Intent(app(), AboutUsActivity.class).putExtra("url", server.baseUrl() + "/page/kf.html").putExtra("title", "客服帮助");
		AboutUsActivity b = open(AboutUsActivity.class, about);
		assertTrue(shows(b, "客服帮助"));
		android.webkit.WebView web = b.findViewById(R.id.mywebView1);
		// The shadow records the last URL passed to loadUrl without fetching anything.
		assertEquals(server.baseUrl() + "/page/kf.html", shadowOf(web).getLastLoadedUrl());
		// Calls the page's WebViewClient as the WebView would for a tel: link. The assertion below
		// expects a dial intent carrying the same data rather than a page load.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
		Intent dial = started(b);
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
