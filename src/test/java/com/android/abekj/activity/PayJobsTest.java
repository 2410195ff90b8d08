/*
 * These tests drive the payment screens under Robolectric against the test server held by the base
 * class. Each flow follows the same steps: log in, leave a merchant in the preferences, open a pay
 * screen, type an amount and pick a way to pay. Alipay's answer is queued on PayTask before the
 * pay button is clicked, while WeChat's answer is played afterwards by starting WXPayEntryActivity
 * with a PayResp. Each flow then checks the next started screen's extras and the order the server
 * recorded. The static amount fields and PayTask's queued answer are shared by every test, so they
 * are reset before each one.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.Pref_Utils;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.android.ibeierbuy.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying a merchant, the property fee, a scanned H5 order, payment success and the WeChat-pay result. */
public class PayJobsTest extends ShopTest {
	/**
	 * Used both to log in and to look up the customer's orders, balance and SMS code on the
	 * server.
	 */
	static final String PHONE = "13800000000";

	/** The pay screens leave their amounts in static fields that WXPayEntryActivity reads; a new run starts with none. */
	@Before
	public void noPaymentUnderway() {
		ShopCarActivity.shopcarAmtSum = "";
		ShopAddCarActivity.shopcarAmtSum = "";
		CFacePayActivity.shopcarAmtSum = "";
		ShopIbeierCarActivity.shopcarAmtSum = "";
		H5CodePayActivity.shopcarAmtSum = "";
		ShopXfjCarActivity.shopcarAmtSum = "";
		FacePayActivity.shopcarAmtSum = "";
		ShopXfjCarActivity.mc_real_rebate = "";
		CreditPayActivity.shopcarAmtSum = "";
		DownFqPayAct.shopcarAmtSum = "";
		CreditGoodPayAct.shopcarAmtSum = "";
		DownGoodPayAct.shopcarAmtSum = "";
		CreditOderPayAct.shopcarAmtSum = "";
		// With no queued answer, PayTask gives its unprimed answer, which the Alipay failure test
		// expects to show the cancel dialog.
		PayTask.setNextResultForTest(null);
	}

	/** The merchant the scan of its code or the property list leaves in the preferences. */
	static void merchant(String id, String name) {
		// The pay screen reads these two keys; payMerchantTypedAmount sees "3" come back as the
		// order's mc_id and the name in the "付款给" title.
		app().getSharedPreferences(Pref_Utils.PREF_NAME, Context.MODE_PRIVATE).edit().putString("mc_id", id)
				.putString("mc_name", name).commit();
	}

	/**
	 * Queues a resultStatus of 9000, the answer the tests treat as paid; it must be queued before
	 * the pay button is clicked, because the screen asks PayTask during that click.
	 */
	static void alipayAnswersPaid() {
		Map<String, String> paid = new HashMap<String, String>();
		paid.put("resultStatus", "9000");
		paid.put("result", "");
		paid.put("memo", "");
		PayTask.setNextResultForTest(paid);
	}

	/** What the WeChat app does after a payment: it sends the PayResp to the app's WXPayEntryActivity through the SDK's
	 *  message channel; the intent is started here as the system would. */
	static WXPayEntryActivity wechatAnswers(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// A zero code carries an empty errStr and any other code carries "fail".
		resp.errStr = errCode == 0 ? "" : "fail";
		Intent sent = weChatSends(resp, WXPayEntryActivity.class);
		// Checking the target here makes a misrouted response fail at this point, not later in
		// some unrelated check.
		assertNotNull(sent);
		assertEquals(WXPayEntryActivity.class.getName(), sent.getComponent().getClassName());
		return open(WXPayEntryActivity.class, sent);
	}

	static void waitForDialog(String text) {
		waitUntil("dialog " + text, () -> dialogShows(text));
	}

	static void later(long ms) {
		// Advances the paused main looper's clock by ms and runs the tasks that fall due, such as
		// dialogs posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Intent waitForNext(Activity a, Class<?> target) {
		// Blocks until a has started target, then returns the intent it started so its extras can
		// be checked.
		waitForStart(a, target);
		return started(a);
	}

	@Test
	public void payMerchantTypedAmount_alipayPaid_reachesSuccess() {
		login(PHONE);
		merchant("3", "邻里便利店");
		CFacePayActivity a = open(CFacePayActivity.class);
		assertTrue(shows(a, "付款给邻里便利店"));
		type(a, R.id.paymoney, "3");
		// Clearing the field after "3" checks that the pay button turns off again once the amount
		// becomes empty, not only before any typing.
		type(a, R.id.paymoney, "");
		assertFalse("no amount, no payment", a.findViewById(R.id.oderpay).isEnabled());
		type(a, R.id.paymoney, "12.5");
		assertTrue(a.findViewById(R.id.oderpay).isEnabled());
		// lay1 selects Alipay, which the server records as pay_way "1".
		click(a, R.id.lay1);
		alipayAnswersPaid();
		click(a, R.id.oderpay);
		Intent next = waitForNext(a, PaySucessActivity.class);
		assertEquals("12.5", next.getStringExtra("paymoney"));
		Map<String, Object> o = server.order(next.getStringExtra("orderno"));
		assertEquals("3", o.get("mc_id"));
		// The typed "12.5" is stored with two decimals, while the paymoney extra keeps the text
		// exactly as typed.
		assertEquals("12.50", o.get("order_pay"));
		assertEquals("1", o.get("pay_way"));
		assertEquals("当面付", o.get("p_name"));
	}

	/** The pay SDKs' answers here: WeChat is not installed; Alipay's 6001 (the stand-in's own answer, the user backed out)
	 *  and any other failure code. */
	@Test
	public void alipayUnpaidOrFailed_showsTheScreensMessage() {
		login(PHONE);
		merchant("3", "邻里便利店");
		CFacePayActivity a = open(CFacePayActivity.class);
		type(a, R.id.paymoney, "8");
		// lay2 selects WeChat, which Robolectric reports as not installed, so only a toast appears
		// and the selection stays on Alipay for the next click.
		click(a, R.id.lay2);
		assertEquals("您还未安装微信客户端！", toast());
		click(a, R.id.lay1);
		// No answer is queued, so PayTask's unprimed answer produces the cancel dialog.
		click(a, R.id.oderpay);
		waitForDialog("您取消了支付宝支付");
		ShadowDialog.getLatestDialog().findViewById(R.id.yestrue).performClick();
		Map<String, String> failed = new HashMap<String, String>();
		failed.put("resultStatus", "4000");
		PayTask.setNextResultForTest(failed);
		click(a, R.id.oderpay);
		waitForDialog("支付宝支付失败");
		// Both failed attempts still left orders on the server, and neither opened another screen.
		assertEquals(2, server.orderNos(server.customerByPhone(PHONE).id).size());
		assertTrue(started(a) == null);
	}

	/** WeChat pay (the screen's default way): the order gives the SDK its PayReq; WeChat's PayResp 0 routes to the
	 *  success screen of the flow that is underway. */
	@Test
	public void wechatPaid_routesToTheFlowsSuccessScreen() {
		login(PHONE);
		merchant("3", "邻里便利店");
		CFacePayActivity a = open(CFacePayActivity.class);
		type(a, R.id.paymoney, "20");
		click(a, R.id.oderpay);
		// The WeChat path starts no screen of its own, so the static amount being set to "20" is
		// the sign that the order was placed.
		waitUntil("order", () -> "20".equals(CFacePayActivity.shopcarAmtSum));
		String no = CFacePayActivity.orderno;
		assertEquals("2", server.order(no).get("pay_way"));
		WXPayEntryActivity wx = wechatAnswers(0);
		Intent next = started(wx);
		assertEquals(PaySucessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("20", next.getStringExtra("paymoney"));
		assertEquals(no, next.getStringExtra("orderno"));
		// After routing to the success screen, the entry activity finishes itself.
		assertTrue(wx.isFinishing());
	}

	/** Paying a merchant from the balance: the order goes through only with the SMS code sent for it; the success screen opens it. */
	@Test
	public void payMerchantFromBalance_needsTheSmsCode() {
		login(PHONE);
		merchant("3", "邻里便利店");
		CFacePayActivity a = open(CFacePayActivity.class);
		// The customer starts with 5000.00 in the balance; paying 20 leaves 4980.00, as checked
		// below.
		waitUntil("balance", () -> shows(a, "￥5000.00"));
		type(a, R.id.paymoney, "20");
		click(a, R.id.lay4);
		click(a, R.id.oderpay);
		waitUntil("SMS code sent", () -> shopserver.ShopServer.lastSmsCode(PHONE) != null);
		String code = shopserver.ShopServer.lastSmsCode(PHONE);
		// Keys in a code that is sure to differ from the one sent: 4321 when the sent code is
		// 1234, otherwise 1234.
		CartJobsTest.keyIn(code.equals("1234") ? "4321" : "1234");
		waitForToast("验证码错误");
		// A wrong code creates no order at all.
		assertTrue(server.orderNos(server.customerByPhone(PHONE).id).isEmpty());
		// Presses the pay keyboard's delete key in the open popup before the right code is keyed
		// in.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_keyboard_del).performClick();
		CartJobsTest.keyIn(code);
		Intent next = waitForNext(a, PaySucessActivity.class);
		assertEquals("20", next.getStringExtra("paymoney"));
		Map<String, Object> o = server.order(server.orderNos(server.customerByPhone(PHONE).id).get(0));
		assertEquals("6", o.get("pay_way"));
		assertEquals(Boolean.TRUE, o.get("_paid"));
		assertEquals("4980.00", server.customerByPhone(PHONE).balance.setScale(2).toString());
		PaySucessActivity done = open(PaySucessActivity.class, next);
		click(done, R.id.order_btn);
		Intent detail = started(done);
		assertEquals(MyWyOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(o.get("order_no"), detail.getStringExtra("orderno"));
	}

	/** The WeChat result codes: -2 cancelled, any other failure. */
	@Test
	public void wechatCancelledOrFailed_showsMessage() {
		// No login or merchant is needed, because WXPayEntryActivity shows these dialogs from the
		// response alone.
		WXPayEntryActivity wx = wechatAnswers(-2);
		assertTrue(dialogShows("您取消了微信支付"));
		assertTrue(started(wx) == null);
		wechatAnswers(-1);
		assertTrue(dialogShows("微信支付失败"));
	}

	/**
	 * Returns the first row holding an Mcinfo with that mc_name, or -1; rows of any other type are
	 * skipped.
	 */
	static int position(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof Mcinfo && name.equals(((Mcinfo) lv.getItemAtPosition(i)).mc_name)) return i;
		return -1;
	}

	@Test
	public void propertyFee_houseAndYears_wechatPaid_showsRebate() {
		login(PHONE);
		// The property list reads the city and district from the "crulocad" preferences.
		app().getSharedPreferences("crulocad", Context.MODE_PRIVATE).edit().putString("city", "北京市").putString("district", "朝阳区").commit();
		// Granting these permissions up front lets the screen read the location without a
		// permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.921);
		here.setLongitude(116.478);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		RealCamerActivity list = open(RealCamerActivity.class);
		ListView lv = list.findViewById(R.id.orderListView2);
		waitUntil("property companies", () -> position(lv, "阳光物业") >= 0);
		int at = position(lv, "阳光物业");
		lv.performItemClick(null, at, lv.getItemIdAtPosition(at));
		FacePayActivity a = open(FacePayActivity.class, waitForNext(list, FacePayActivity.class));
		assertTrue(shows(a, "付款给阳光物业"));
		type(a, R.id.paymoney, "1200");
		click(a, R.id.oderpay);
		// The checks run in order: with only the amount typed, the screen asks for the house
		// first, and after that for the years.
		assertEquals("请输入完整的房屋信息", toast());
		type(a, R.id.ed_user_d, "3");
		type(a, R.id.ed_user_dy, "2");
		type(a, R.id.ed_user_s, "501");
		click(a, R.id.oderpay);
		assertEquals("请选择物业费年限", toast());
		// choselay1 picks one year, which shows up as "-1年物业费" in the order text.
		click(a, R.id.choselay1);
		click(a, R.id.oderpay);
		waitUntil("order", () -> "1200".equals(FacePayActivity.shopcarAmtSum));
		Map<String, Object> o = server.order(FacePayActivity.orderno);
		// The building, unit and room typed above (3, 2, 501) are joined into the order's
		// requirement text.
		assertEquals("3栋2单元501室-1年物业费", o.get("order_require"));
		assertEquals("1200.00", o.get("order_pay"));
		wechatAnswers(0);
		// The success dialog is posted with a delay, so the clock is run on 500 ms before looking
		// for the amount.
		later(500);
		// The dialog texts are used as the failure message, so a mismatch shows what was actually
		// displayed.
		assertTrue(dialogTexts().toString(), dialogShows("24.00"));
		Dialog box = ShadowDialog.getLatestDialog();
		box.findViewById(R.id.chorderbtn).performClick();
		// The click comes from a dialog rather than an activity, so the started intent is read
		// from the application.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyWyOrderDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(o.get("order_no"), next.getStringExtra("orderno"));
	}

	/** The property fee paid from the balance: the house and the years are asked for before the SMS code that submits the order. */
	@Test
	public void balancePayWithoutHouse_asksForItFirst() {
		login(PHONE);
		merchant("4", "阳光物业");
		FacePayActivity a = open(FacePayActivity.class);
		type(a, R.id.paymoney, "100");
		click(a, R.id.lay4);
		click(a, R.id.oderpay);
		// With the balance selected, the house check still fires first, so no SMS code is asked
		// for.
		assertEquals("请输入完整的房屋信息", toast());
	}

	@Test
	public void scannedH5Order_alipayPaid_reachesH5Success() {
		login(PHONE);
		// The scanned code's order id arrives as the torderid extra, and the server links the paid
		// order to it as _torderid.
		H5CodePayActivity a = open(H5CodePayActivity.class, new Intent(app(), H5CodePayActivity.class).putExtra("torderid", "H5001"));
		waitUntil("order shown", () -> shows(a, "到店套餐"));
		assertTrue(shows(a, "50.00"));
		click(a, R.id.lay1);
		alipayAnswersPaid();
		click(a, R.id.oderpay);
		Intent next = waitForNext(a, PayH5SucessActivity.class);
		Map<String, Object> o = server.order(next.getStringExtra("orderno"));
		// The paymoney extra, read at two decimals, must equal what the server recorded as the
		// real amount paid.
		assertEquals(o.get("order_real_pay"), new java.math.BigDecimal(next.getStringExtra("paymoney")).setScale(2).toString());
		assertEquals("H5001", o.get("_torderid"));
		PayH5SucessActivity done = open(PayH5SucessActivity.class, next);
		assertTrue(shows(done, "￥" + next.getStringExtra("paymoney")));
		// Paying again sends the user back to the code scanner.
		click(done, R.id.buyaginbtn);
		assertEquals(CaptureActivity.class.getName(), started(done).getComponent().getClassName());
	}

	@Test
	public void successScreen_showsAmountAndOpensTheOrder() {
		login(PHONE);
		merchant("3", "邻里便利店");
		// Ordertype "1" opens MyWyOrderDetail; further down, ordertype "5" opens MyOrderDetail
		// instead.
		Intent i = new Intent(app(), PaySucessActivity.class).putExtra("paymoney", "12.5").putExtra("orderno", "BF1")
				.putExtra("ordertype", "1");
		PaySucessActivity a = open(PaySucessActivity.class, i);
		assertTrue(shows(a, "￥12.5"));
		// The merchant's name is not an extra; it comes from the preferences set above.
		assertTrue(shows(a, "邻里便利店"));
		click(a, R.id.order_btn);
		Intent next = started(a);
		assertEquals(MyWyOrderDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("BF1", next.getStringExtra("orderno"));
		// The copied intent keeps paymoney and orderno and changes only ordertype.
		PaySucessActivity mall = open(PaySucessActivity.class, new Intent(i).putExtra("ordertype", "5"));
		click(mall, R.id.order_btn);
		assertEquals(MyOrderDetail.class.getName(), started(mall).getComponent().getClassName());
	}
}
