/*
 * Walks the recharge flows from the store page's service tiles through the forms and checkout to
 * the success screen, checking launched intents, their extras and the order fields the server
 * stored. store opens the page and waits for its tiles, tile taps a tile by name and returns the
 * intent it started, pick taps an adapter item by value, and wheels with find turn and confirm the
 * picker dialog. Before each test the payment state is reset through PayJobsTest, and payment
 * answers are scripted there before the pay button is pressed.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.hmkj.db.InfoDao;
import com.android.hmkj.entity.CPinfo;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Mobile top-up, fuel card, the water, power and gas bills, and the recharge store page. */
public class RechargeJobsTest extends ShopTest {
	static final String PHONE = "13800000000";

	@Before
	public void noPaymentUnderway() {
		// A PayJobsTest instance is made only to run its reset, so a payment left by an earlier
		// test cannot affect this one.
		new PayJobsTest().noPaymentUnderway();
	}

	/** The recharge store page as the map's merchant 1 opens it, with its service tiles loaded. */
	IbeierActivity store() {
		PayJobsTest.merchant("1", "充值中心");
		IbeierActivity a = open(IbeierActivity.class);
		AdapterView<?> grid = a.findViewById(R.id.typegridv);
		// Tiles load from the server; three are expected, one for each service these tests open.
		waitUntil("service tiles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		return a;
	}

	/** Taps the store's tile named name; the intent it starts. */
	static Intent tile(IbeierActivity a, String name) {
		// Matches tiles on CPinfo.GoodsName; the performItemClick call passes no view and uses the
		// position as both position and id.
		AdapterView<?> grid = a.findViewById(R.id.typegridv);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((CPinfo) grid.getAdapter().getItem(i)).GoodsName)) {
				grid.performItemClick(null, i, i);
				// idle runs the click's main-thread work so the launch is recorded before started
				// reads it.
				idle();
				return started(a);
			}
		// An unknown name fails the test with the name instead of silently doing nothing.
		throw new AssertionError("no tile " + name);
	}

	/**
	 * Same search as tile, but compares the adapter item itself with equals, so the items must be
	 * strings such as the amounts "50" and "100".
	 */
	static void pick(AdapterView<?> grid, String item) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (item.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no item " + item);
	}

	/** Turns the wheels of the picker on screen to these positions and confirms. */
	static void wheels(int... values) {
		// The picker is the most recently shown dialog; it must already be showing when this is
		// called.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		List<NumberPicker> ps = new ArrayList<NumberPicker>();
		List<View> ok = new ArrayList<View>();
		find(d.getWindow().getDecorView(), ps, ok);
		// Values go to the pickers in view-tree order; passing more values than there are pickers
		// throws IndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++) ps.get(i).setValue(values[i]);
		// The first view labelled 确定 confirms the choice; idle lets the activity update its
		// labels.
		ok.get(0).performClick();
		idle();
	}

	static void find(View v, List<NumberPicker> ps, List<View> ok) {
		// Stops at a NumberPicker so its own inner views are not scanned as separate text views.
		if (v instanceof NumberPicker) {
			ps.add((NumberPicker) v);
			return;
		}
		// contentEquals compares against the CharSequence directly, so styled text matches too.
		if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) ok.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), ps, ok);
	}

	@Test
	public void rechargeStore_tilesLeadToTheirScreens_andFavourite() {
		Customer c = login(PHONE);
		IbeierActivity a = store();
		assertTrue(shows(a, "充值中心"));
		assertEquals(ChooseActivity.class.getName(), tile(a, "话费充值").getComponent().getClassName());
		assertEquals(BuyWemActivity.class.getName(), tile(a, "生活缴费").getComponent().getClassName());
		Intent oil = tile(a, "油卡充值");
		assertEquals(AddOilActivity.class.getName(), oil.getComponent().getClassName());
		// The fuel-card intent carries the tile's CPinfo under cpinfo, which the form needs for
		// its order.
		assertNotNull(oil.getSerializableExtra("cpinfo"));
		click(a, R.id.favbtn);
		waitForToast("收藏成功");
		// The favourite is recorded on the server's Customer for merchant 1, not only confirmed by
		// the toast.
		assertTrue(c.favMerchants.contains("1"));
	}

	@Test
	public void mobileTopUp_otherNumber_confirmed_alipayPaid_rememberedNumber() {
		login(PHONE);
		ChooseActivity a = open(ChooseActivity.class, tile(store(), "话费充值"));
		// The own number is shown grouped 3-4-4, so the test matches the spaced form.
		waitUntil("own number", () -> shows(a, "138 0000 0000"));
		type(a, R.id.edphone, "13912345678");
		assertTrue(shows(a, "139 1234 5678"));
		pick(a.findViewById(R.id.Stringgridv), "50");
		click(a, R.id.addbtn);
		// A number other than the usual one asks for confirmation before going on; yestrue
		// accepts.
		assertTrue(PayJobsTest.dialogShows("充值号码不是常用手机号"));
		ShadowDialog.getLatestDialog().findViewById(R.id.yestrue).performClick();
		Intent next = PayJobsTest.waitForNext(a, ShopAddCarActivity.class);
		assertEquals("13912345678", next.getStringExtra("addphone"));
		assertEquals("50", next.getStringExtra("price"));

		ShopAddCarActivity pay = open(ShopAddCarActivity.class, next);
		assertTrue(shows(pay, "￥50"));
		// lay1 switches to the payment way whose answer alipayAnswersPaid scripts; the stored
		// pay_way then reads 1.
		click(pay, R.id.lay1);
		PayJobsTest.alipayAnswersPaid();
		click(pay, R.id.oderpay);
		Intent done = PayJobsTest.waitForNext(pay, PaySucessActivity.class);
		assertEquals("50", done.getStringExtra("paymoney"));
		Map<String, Object> o = server.order(done.getStringExtra("orderno"));
		assertEquals("13912345678", o.get("order_require"));
		// The extra keeps the tile's "50" while the server stores the amount with two decimals.
		assertEquals("50.00", o.get("order_pay"));
		assertEquals("1", o.get("pay_way"));

		// the number is now a recent one: offered first, no warning
		assertTrue(new InfoDao(app()).searchdepositdb().contains("13912345678"));
		ChooseActivity again = open(ChooseActivity.class);
		waitUntil("recent number", () -> shows(again, "139 1234 5678"));
		pick(again.findViewById(R.id.Stringgridv), "100");
		click(again, R.id.addbtn);
		// Reaching checkout directly shows no warning dialog came up for a recent number.
		PayJobsTest.waitForNext(again, ShopAddCarActivity.class);
	}

	/** The app's own messages: no amount chosen, a malformed number. */
	@Test
	public void noAmountOrMalformedNumber_showsMessage() {
		login(PHONE);
		ChooseActivity a = open(ChooseActivity.class);
		waitUntil("own number", () -> shows(a, "138 0000 0000"));
		click(a, R.id.addbtn);
		assertEquals("请选择充值面值", toast());
		type(a, R.id.edphone, "2381234567");
		pick(a.findViewById(R.id.Stringgridv), "50");
		// A number starting with 2 is rejected when an amount is picked, not only when the button
		// is pressed.
		assertEquals("请输入正确的手机号码", toast());
		assertTrue(started(a) == null);
		// Neither message may leave a launched screen or an order on the server.
		assertTrue(server.orderNos(server.customerByPhone(PHONE).id).isEmpty());
	}

	/** A space typed after the first digits of the number is dropped. */
	@Test
	public void spaceTypedInTheNumber_isDropped() {
		login(PHONE);
		ChooseActivity a = open(ChooseActivity.class);
		waitUntil("own number", () -> shows(a, "138 0000 0000"));
		android.widget.EditText number = a.findViewById(R.id.edphone);
		type(a, R.id.edphone, "13");
		// Appending to the Editable runs the field's text watcher, which drops the space, leaving
		// "13"; a following digit is kept.
		number.getText().append(" ");
		assertEquals("13", number.getText().toString());
		number.getText().append("9");
		assertEquals("139", number.getText().toString());
	}

	/** The fuel-card form filled in and sent: the checkout it opens. */
	ShopAddCarActivity fuelCheckout() {
		// Fills name, phone and card number and picks the 100 amount, then returns the checkout
		// the form launched.
		AddOilActivity a = open(AddOilActivity.class, tile(store(), "油卡充值"));
		type(a, R.id.edname, "张三");
		type(a, R.id.edphone, "13800000000");
		type(a, R.id.edoilno, "1000113100012345");
		pick(a.findViewById(R.id.Stringgridv), "100");
		click(a, R.id.addbtn);
		return open(ShopAddCarActivity.class, PayJobsTest.waitForNext(a, ShopAddCarActivity.class));
	}

	@Test
	public void fuelCard_wechatPaid_reachesSuccess() {
		login(PHONE);
		ShopAddCarActivity pay = fuelCheckout();
		assertTrue(shows(pay, "￥100.00"));
		ShopAddCarActivity.orderno = null; // static: an earlier test's order may still stand there
		click(pay, R.id.oderpay);
		// orderno is set once the order has been placed on the server, so polling it tells when
		// the server answered.
		waitUntil("order", () -> ShopAddCarActivity.orderno != null && !ShopAddCarActivity.orderno.isEmpty());
		Map<String, Object> o = server.order(ShopAddCarActivity.orderno);
		assertEquals("1000113100012345", o.get("order_require"));
		assertEquals("100.00", o.get("order_pay"));
		assertEquals("中石油油卡充值", o.get("p_name"));
		// The activity that wechatAnswers returns is the one expected to start the success screen;
		// the success extras must repeat the stored order's number and amount.
		Intent done = started(PayJobsTest.wechatAnswers(0));
		assertEquals(PaySucessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("100.00", done.getStringExtra("paymoney"));
		assertEquals(o.get("order_no"), done.getStringExtra("orderno"));

		// the next order goes on to its payment too; the recent top-up numbers take no card order
		ShopAddCarActivity again = fuelCheckout();
		click(again, R.id.lay1);
		PayJobsTest.alipayAnswersPaid();
		click(again, R.id.oderpay);
		Intent second = PayJobsTest.waitForNext(again, PaySucessActivity.class);
		assertEquals("1000113100012345", server.order(second.getStringExtra("orderno")).get("order_require"));
		// Fuel-card orders add nothing to the recent top-up numbers, unlike the mobile top-up.
		assertTrue(new InfoDao(app()).searchdepositdb().isEmpty());
	}

	@Test
	public void powerBill_placeTypeCompanyAccount_alipayPaid() {
		login(PHONE);
		BuyWemActivity a = open(BuyWemActivity.class, tile(store(), "生活缴费"));
		click(a, R.id.txadrssrel);
		// Picker positions (2, 0) select province and city; which place they mean depends on the
		// list the screen loads.
		wheels(2, 0);
		assertTrue(shows(a, "广东省广州市"));
		click(a, R.id.chosetypelay);
		wheels(1);
		assertTrue(shows(a, "电费"));
		// Companies load from the server after the type is chosen, so the row is clicked again on
		// each poll until a dialog with 确定 is showing.
		waitUntil("companies", () -> {
			click(a, R.id.choseitemlay);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& PayJobsTest.dialogShows("确定");
		});
		List<NumberPicker> companies = new ArrayList<NumberPicker>();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), companies, new ArrayList<View>());
		// Exactly one company is offered for this place and type.
		assertEquals("[广州供电局]", java.util.Arrays.toString(companies.get(0).getDisplayedValues()));
		wheels(0);
		assertTrue(shows(a, "广州供电局"));
		type(a, R.id.edno, "0201234567");
		click(a, R.id.nextbtn);
		LifeAddActivity bill = open(LifeAddActivity.class, PayJobsTest.waitForNext(a, LifeAddActivity.class));
		CPinfo info = (CPinfo) bill.getIntent().getSerializableExtra("cpinfo");
		assertTrue(shows(bill, "电费"));
		// The bill shows the price from the CPinfo it was started with, and the order's order_pay
		// and paymoney must equal that same string.
		assertTrue(shows(bill, info.GoodsMPrice));
		click(bill, R.id.addbtn);
		ShopAddCarActivity pay = open(ShopAddCarActivity.class, started(bill));
		click(pay, R.id.lay1);
		PayJobsTest.alipayAnswersPaid();
		click(pay, R.id.oderpay);
		Intent done = PayJobsTest.waitForNext(pay, PaySucessActivity.class);
		Map<String, Object> o = server.order(done.getStringExtra("orderno"));
		assertEquals("广州供电局", o.get("p_name"));
		assertEquals(info.GoodsMPrice, o.get("order_pay"));
		assertEquals(info.GoodsMPrice, done.getStringExtra("paymoney"));
	}
}
