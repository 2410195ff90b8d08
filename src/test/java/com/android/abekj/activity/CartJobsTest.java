package com.android.abekj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The platform cart, the platform checkout and pay, and the merchant-store checkout. */
public class CartJobsTest extends ShopTest {
	static final String PHONE = "13800000000";

	/** Like waitUntil, but lets the main looper's clock run on too (the refresh layouts start their loads from
	 *  delayed posts and animations). */
	static void await(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what + " (last toast " + toast() + ")", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(toast()));
	}

	static void awaitStart(Activity a, Class<?> target) {
		await("start of " + target.getSimpleName(), () -> {
			Intent i = shadowOf(a).peekNextStartedActivity();
			return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName());
		});
	}

	/** Adds products to the cart as a user does (their detail screens' "加入购物车", the program's main screen
	 *  behind), then opens the cart through the last detail screen's cart icon. */
	static ShopCarLayActivity cartWith(Customer c, String... pids) {
		open(MainActivity.class);
		IbeierShopGoodDeatilActivity a = null;
		for (String pid : pids) {
			Intent i = new Intent(app(), IbeierShopGoodDeatilActivity.class).putExtra("goodid", pid);
			IbeierShopGoodDeatilActivity d = open(IbeierShopGoodDeatilActivity.class, i);
			await("detail of " + pid, () -> d.findViewById(R.id.addcarbtn).getVisibility() == View.VISIBLE && shows(d, "￥"));
			int before = c.cart.size();
			click(d, R.id.addcarbtn);
			await("cart line " + pid, () -> c.cart.size() > before);
			a = d;
		}
		click(a, R.id.goodcarlay);
		awaitStart(a, ShopCarLayActivity.class);
		return open(ShopCarLayActivity.class, started(a));
	}

	/** Lays a list out so that its rows exist, and returns the row showing text. */
	static View row(AbsListView lv, String text) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 6000);
		for (int i = 0; i < lv.getChildCount(); i++) if (shows(lv.getChildAt(i), text)) return lv.getChildAt(i);
		return null;
	}

	static void clickDialogButton(String text) {
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		idle();
	}

	static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	static String total(ShopCarLayActivity cart) {
		return ((TextView) cart.findViewById(R.id.tvallmoney)).getText().toString();
	}

	@Test
	public void cartChangesQuantitySelectionAndRemovesWithTotalAndBadge() {
		Customer c = login(PHONE);
		ShopCarLayActivity cart = cartWith(c, "1002", "1003");
		Customer.CartLine paper = c.cart.get("1003|100301");
		ListView lv = (ListView) cart.findViewById(R.id.prlist);
		await("two cart lines", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertTrue(total(cart), total(cart).contains("￥124.90"));
		assertEquals("2", MainActivity.tvshopcarnum.getText().toString());

		// + on the kettle: 2 × 79.00 + 45.90
		row(lv, "电热水壶").findViewById(R.id.tvadd).performClick();
		await("total after +", () -> total(cart).contains("￥203.90"));
		assertEquals("2", ((TextView) row(lv, "电热水壶").findViewById(R.id.tvnum)).getText().toString());
		assertEquals(2, c.cart.values().iterator().next().qty);

		// unselect the tissues: only the kettles count
		row(lv, "抽纸").findViewById(R.id.checkbtn).performClick();
		await("total after unselect", () -> total(cart).contains("￥158.00"));
		assertEquals("0", paper.select);

		// remove the tissues through the delete dialog
		row(lv, "抽纸").findViewById(R.id.tvdelgood).performClick();
		assertTrue(dialogShows("从购物车里删除该商品？"));
		clickDialogButton("删除");
		await("one line left", () -> lv.getAdapter().getCount() == 1 && c.cart.size() == 1);
		assertEquals("1", MainActivity.tvshopcarnum.getText().toString());

		// remove the last line: the empty cart shows the recommended products under it
		row(lv, "电热水壶").findViewById(R.id.tvdelgood).performClick();
		clickDialogButton("删除");
		GridView tj = (GridView) cart.findViewById(R.id.tjgoodgridv);
		await("recommendations", () -> tj.getAdapter() != null && tj.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.nodataview).getVisibility());
		assertTrue(row(tj, "特惠土鸡蛋30枚") != null);
	}

	/** The cart's "结算": the server checks the selection, then the platform checkout opens and has loaded. */
	static ShopIbeierCarActivity checkout(ShopCarLayActivity cart) {
		ListView lv = (ListView) cart.findViewById(R.id.prlist);
		await("cart loaded", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		click(cart, R.id.buybtn);
		awaitStart(cart, ShopIbeierCarActivity.class);
		ShopIbeierCarActivity pay = open(ShopIbeierCarActivity.class, started(cart));
		await("checkout loaded", () -> shows(pay, "件商品"));
		return pay;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void checkoutToAnAddressAddedOnTheWayWithAlipayEndsUnpaid() {
		Customer c = login(PHONE);
		ShopIbeierCarActivity pay = checkout(cartWith(c, "1002", "1003"));
		assertEquals("共2件商品", text(pay, R.id.tvgoodallnum));
		assertEquals("添加收货地址(请点击添加)", text(pay, R.id.tvbuyadrss));
		// 124.90 less the 5.00 consumption credit the kettle allows
		assertEquals("￥119.90", text(pay, R.id.goods_price));
		click(pay, R.id.lay1);

		// no address yet: the order is refused with the message shown
		click(pay, R.id.oderpay);
		awaitToast("请选择收货地址");
		assertTrue(server.orderNos(c.id).isEmpty());

		// the address row opens the list for a pick; an address is added there and picked
		click(pay, R.id.chooseadrslay);
		assertEquals(20, shadowOf(pay).peekNextStartedActivityForResult().requestCode);
		Intent pick = started(pay);
		ActivityController<MyAddrActivity> list = Robolectric.buildActivity(MyAddrActivity.class, pick).setup();
		AddressJobsTest.addAddress(list, c, "李四", "13900000001", "建国路88号院");
		ListView lv = (ListView) list.get().findViewById(R.id.prlist);
		lv.performItemClick(row(lv, "收货人: 李四"), 0, 0);
		assertTrue(list.get().isFinishing());
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
		assertEquals("李四", text(pay, R.id.tvbuyname));

		click(pay, R.id.oderpay);
		await("Alipay answer", () -> dialogShows("您取消支付宝支付"));
		assertEquals(1, server.orderNos(c.id).size());
		Map<String, Object> o = server.order(server.orderNos(c.id).get(0));
		assertEquals(2, ((List<?>) o.get("products")).size());
		assertEquals("124.90", o.get("order_pay"));
		assertEquals("119.90", o.get("order_real_pay"));
		assertEquals("李四", o.get("name"));
		assertEquals(Boolean.FALSE, o.get("_paid"));
		assertTrue(c.cart.isEmpty());
	}

	@Test
	public void cartQuantityStaysWithinOneAndStockAndNothingSelectedCannotCheckOut() {
		Customer c = login(PHONE);
		open(MainActivity.class);
		// the black earphones: 3 in stock
		Intent i = new Intent(app(), IbeierShopGoodDeatilActivity.class).putExtra("goodid", "1001").putExtra("goodggid", "100102");
		IbeierShopGoodDeatilActivity d = open(IbeierShopGoodDeatilActivity.class, i);
		await("detail", () -> d.findViewById(R.id.addcarbtn).getVisibility() == View.VISIBLE && shows(d, "￥"));
		click(d, R.id.addcarbtn);
		await("cart line", () -> c.cart.containsKey("1001|100102"));
		click(d, R.id.goodcarlay);
		ShopCarLayActivity cart = open(ShopCarLayActivity.class, started(d));
		ListView lv = (ListView) cart.findViewById(R.id.prlist);
		await("cart loaded", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(shows(cart, "仅剩3件"));
		assertFalse(row(lv, "蓝牙耳机").findViewById(R.id.tvdel).isEnabled());

		row(lv, "蓝牙耳机").findViewById(R.id.tvadd).performClick();
		await("2", () -> c.cart.get("1001|100102").qty == 2 && total(cart).contains("￥338.00"));
		row(lv, "蓝牙耳机").findViewById(R.id.tvadd).performClick();
		await("3", () -> c.cart.get("1001|100102").qty == 3 && total(cart).contains("￥507.00"));
		assertFalse(row(lv, "蓝牙耳机").findViewById(R.id.tvadd).isEnabled());
		assertTrue(row(lv, "蓝牙耳机").findViewById(R.id.tvdel).isEnabled());

		// select-all off: nothing selected, no total and no checkout
		click(cart, R.id.allchosebtn);
		await("unselected", () -> "0".equals(c.cart.get("1001|100102").select) && total(cart).contains("￥0.0"));
		assertFalse(cart.findViewById(R.id.buybtn).isEnabled());
	}

	/** A saved default address, as the address screen leaves it. */
	static void savedAddress(Customer c) {
		Map<String, Object> a = new HashMap<String, Object>();
		a.put("id", "A900");
		a.put("customer_id", c.id);
		a.put("name", "李四");
		a.put("tel", "13900000001");
		a.put("city", "北京市,北京市,朝阳区");
		a.put("addr", "建国路88号院");
		a.put("type", "1");
		c.addresses.add(a);
	}

	/** The product detail's "立即购买" of one product: the platform checkout with that product, loaded. */
	static ShopIbeierCarActivity buyNow(String pid) {
		IbeierShopGoodDeatilActivity d = open(IbeierShopGoodDeatilActivity.class,
				new Intent(app(), IbeierShopGoodDeatilActivity.class).putExtra("goodid", pid));
		await("detail", () -> d.findViewById(R.id.buybtn).getVisibility() == View.VISIBLE && shows(d, "￥"));
		click(d, R.id.buybtn);
		awaitStart(d, ShopIbeierCarActivity.class);
		ShopIbeierCarActivity pay = open(ShopIbeierCarActivity.class, started(d));
		await("checkout loaded", () -> shows(pay, "件商品") && shows(pay, "李四"));
		return pay;
	}

	@Test
	public void alipayPaidAnswerReachesTheSuccessScreen() {
		Customer c = login(PHONE);
		savedAddress(c);
		ShopIbeierCarActivity pay = buyNow("1003");
		click(pay, R.id.lay1);
		Map<String, String> paid = new HashMap<String, String>();
		paid.put("resultStatus", "9000");
		PayTask.setNextResultForTest(paid);
		click(pay, R.id.oderpay);
		awaitStart(pay, PaySucessActivity.class);
		Intent i = started(pay);
		String no = i.getStringExtra("orderno");
		assertEquals(server.orderNos(c.id).get(0), no);
		assertEquals("45.90", server.order(no).get("order_real_pay"));
		assertTrue(server.notifyPaid(no));
		assertEquals(Boolean.TRUE, server.order(no).get("_paid"));
		PaySucessActivity ok = open(PaySucessActivity.class, i);
		assertTrue(shows(ok, "￥45.90"));
		click(ok, R.id.order_btn);
		Intent detail = started(ok);
		assertEquals(MyOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(no, detail.getStringExtra("orderno"));
	}

	@Test
	public void balancePayWithTheSmsCodeTakesThePartnerBalance() {
		Customer c = login(PHONE);
		savedAddress(c);
		ShopIbeierCarActivity pay = buyNow("1002");
		assertEquals("￥74.00", text(pay, R.id.goods_price));
		click(pay, R.id.lay4);
		click(pay, R.id.oderpay);
		await("SMS code sent", () -> shopserver.ShopServer.lastSmsCode(PHONE) != null);
		keyIn(shopserver.ShopServer.lastSmsCode(PHONE));
		awaitStart(pay, PaySucessActivity.class);
		Map<String, Object> o = server.order(server.orderNos(c.id).get(0));
		assertEquals(o.get("order_no"), started(pay).getStringExtra("orderno"));
		assertEquals(Boolean.TRUE, o.get("_paid"));
		assertEquals("926.00", c.partnerBalance.setScale(2).toString());
	}

	/** Types the code on the checkout's SMS keypad (its pop-up window). */
	static void keyIn(String code) {
		View keypad = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int[] keys = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three, R.id.pay_keyboard_four,
				R.id.pay_keyboard_five, R.id.pay_keyboard_six, R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};
		for (char ch : code.toCharArray()) keypad.findViewById(keys[ch - '0']).performClick();
	}

	@Test
	public void orderFromAnAccountLoggedInElsewhereGetsTheSafetyAlert() {
		Customer c = login(PHONE);
		savedAddress(c);
		ShopIbeierCarActivity pay = buyNow("1003");
		server.loginAs(PHONE, "another-device");
		click(pay, R.id.lay1);
		click(pay, R.id.oderpay);
		await("09 alert", () -> dialogShows("您的账号在其他设备上登录"));
		assertTrue(server.orderNos(c.id).isEmpty());
		clickDialogButton("重新登录");
		assertEquals(CheckLoginActivity.class.getName(), started(pay).getComponent().getClassName());
	}

	/** Store 2's dish bought at once (its detail screen's "立即购买"): the store checkout. */
	static ShopCarActivity storeCheckout() {
		app().getSharedPreferences(com.android.hmkj.util.Pref_Utils.PREF_NAME, 0).edit().putString("mc_id", "2").commit();
		ShopGoodDetailActivity d = open(ShopGoodDetailActivity.class, new Intent(app(), ShopGoodDetailActivity.class).putExtra("goodid", "4001"));
		await("store product", () -> shows(d, "宫保鸡丁") && shows(d, "库存"));
		click(d, R.id.buybtn);
		awaitStart(d, ShopCarActivity.class);
		ShopCarActivity pay = open(ShopCarActivity.class, started(d));
		await("store checkout", () -> text(pay, R.id.goods_price).contains("26.00"));
		return pay;
	}

	@Test
	public void merchantStoreCheckoutPaysTheStore() {
		Customer c = login(PHONE);
		ShopCarActivity pay = storeCheckout();
		click(pay, R.id.lay1);
		click(pay, R.id.oderpay);
		await("Alipay answer", () -> dialogShows("您取消支付宝支付"));
		Map<String, Object> o = server.order(server.orderNos(c.id).get(0));
		assertEquals("2", String.valueOf(o.get("mc_id")));
		assertEquals("28.00", o.get("order_pay"));
		assertEquals("26.00", o.get("order_real_pay"));
		assertEquals(Boolean.FALSE, o.get("_paid"));

		// my orders opens on the store orders: the order is there, and its row opens the store-order detail
		MyOderActivity orders = open(MyOderActivity.class);
		ListView lv = (ListView) orders.findViewById(R.id.orderListView2);
		await("store orders", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 && row(lv, "未出货") != null);
		lv.performItemClick(row(lv, "未出货"), 0, 0);
		Intent i = started(orders);
		assertEquals(MyWyOrderDetail.class.getName(), i.getComponent().getClassName());
		MyWyOrderDetail detail = open(MyWyOrderDetail.class, i);
		await("store order detail", () -> shows(detail, "订单未出货"));
		assertTrue(shows(detail, "宫保鸡丁") && shows(detail, "￥28.00") && shows(detail, "￥26.00"));
	}

	/** Merchant-store checkout with the balance: the store checkout pays from the balance only with the SMS code sent for it. */
	@Test
	public void merchantStoreBalancePayNeedsTheSmsCode() {
		Customer c = login(PHONE);
		ShopCarActivity pay = storeCheckout();
		click(pay, R.id.lay4);
		click(pay, R.id.oderpay);
		await("SMS code sent", () -> shopserver.ShopServer.lastSmsCode(PHONE) != null);
		String code = shopserver.ShopServer.lastSmsCode(PHONE);
		keyIn(code.equals("1234") ? "4321" : "1234");
		awaitToast("验证码错误");
		assertTrue(server.orderNos(c.id).isEmpty());
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pay_keyboard_del).performClick();
		keyIn(code);
		awaitStart(pay, PaySucessActivity.class);
		assertEquals(server.orderNos(c.id).get(0), started(pay).getStringExtra("orderno"));
		assertEquals(Boolean.TRUE, server.order(server.orderNos(c.id).get(0)).get("_paid"));
		assertEquals("974.00", c.partnerBalance.setScale(2).toString());
	}
}
