/*
 * Drives the credit-shop screens under Robolectric against the in-process shop server. Each test
 * logs one customer in, sets that customer's server-side fields (report status, promoter flags,
 * freeze, addresses) directly, opens a screen with an intent and clicks its views. It then checks
 * both what the screen shows or starts and what the server recorded. The tests follow the credit
 * path: browsing and the product detail, the report fee, the real-name check, checkout with
 * promoter binding, contract signing, instalments and income withdrawal. The helpers build the
 * intents the detail screen would pass, and creditOrder makes a paid order through the checkout's
 * own HTTP call, so the order tests start from an existing order.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.security.cloud.CloudRealIdentityTrigger;
import com.alibaba.security.realidentity.ALRealIdentityResult;
import com.alipay.sdk.app.PayTask;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.android.ibeierbuy.TabHosting;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Credit shop (xygFore) against the shop server stand-in. */
public class CreditJobsTest extends ShopTest {
	/**
	 * Every test logs in with this number, and smsCode reads the last code the server sent to it,
	 * so a withdrawal's code is only found for this same login.
	 */
	private static final String PHONE = "13800000000";

	/** The credit tab from the program's start: the third tab of the main screen. */
	@Test
	@Config(shadows = {TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.RealTabActivity.class,
			TabHosting.NoSandboxActivities.class})
	public void creditTabShowsGoodsAndBuyCount() {
		login(PHONE);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.shop_center);
		// The tab's activity is looked up by its tab tag in the main screen's
		// LocalActivityManager, which is how the grid inside it is reached.
		Activity tab = main.getLocalActivityManager().getActivity("shop_center");
		assertTrue(tab instanceof CreditShopHomeActivity);
		waitUntil("goods", () -> shows(main, "智能手机X") && shows(main, "CX3次") && shows(main, "手机"));
		GridView grid = tab.findViewById(R.id.goodgridv);
		// Clicking the first grid child at position 0 goes through the grid's item listener like a
		// tap, and that item is product 2001, as the extra checked below shows.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitForStart(main, CreditShopDetailActivity.class);
		assertEquals("2001", started(main).getStringExtra("goodid"));
	}

	/** The credit tab's notice: an instalment due within the week brings the pay-now dialog, which opens the credit orders. */
	@Test
	@SuppressWarnings("unchecked")
	public void dueInstalmentNoticeLeadsToOrders() throws Exception {
		Customer c = login(PHONE);
		String no = creditOrder(c);
		// The order is approved first; the notice is only expected once the order has its
		// instalments and the first one is moved to today.
		server.auditOrder(no, true);
		// a month on: the first instalment falls due today
		((List<Map<String, Object>>) server.order(no).get("orderStageInfo")).get(0).put("stage_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		CreditShopHomeActivity a = open(CreditShopHomeActivity.class);
		// The notice comes after the home screen's server reply, so the test waits for both texts
		// instead of checking once.
		waitUntil("notice", () -> dialogShows("还款提醒") && dialogShows("马上付款"));
		latestDialog().findViewById(R.id.yestrue).performClick();
		assertEquals(CreditOrderActivty.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void detailShowsProductAndSendsUnreportedBuyerToReportFee() {
		login(PHONE);
		CreditShopDetailActivity a = open(CreditShopDetailActivity.class, detail("2001"));
		waitUntil("product", () -> shows(a, "智能手机X"));
		click(a, R.id.buybtn);
		waitForStart(a, CreditPayActivity.class);
		// A buyer whose report status is still the default is sent to pay the report fee, and the
		// fee the detail loaded travels in the extra.
		assertEquals("9.90", started(a).getStringExtra("credit_report_fee"));
	}

	@Test
	public void buyRoutesByReportStatus() throws Exception {
		Customer c = login(PHONE);
		CreditShopDetailActivity a = open(CreditShopDetailActivity.class, detail("2001"));
		waitUntil("product", () -> shows(a, "智能手机X"));
		// The status is changed on the server after the page has loaded, and the route still
		// follows it: "1" leads to the real-name check and "2" to checkout. So the buy click takes
		// the status from the server at click time.
		c.reportStatus = "1";
		click(a, R.id.buybtn);
		waitForStart(a, CreditAuthActivity.class);
		started(a);
		c.reportStatus = "2";
		click(a, R.id.buybtn);
		waitForStart(a, CreditGoodPayAct.class);
		assertEquals("2001", new JSONObject(started(a).getStringExtra("resdata")).optString("p_id"));
	}

	@Test
	public void payReportFeeThenVerify() {
		Customer c = login(PHONE);
		CreditPayActivity a = open(CreditPayActivity.class, new Intent(app(), CreditPayActivity.class).putExtra("credit_report_fee", "9.90"));
		assertTrue(shows(a, "9.90元"));
		click(a, R.id.lay1);
		// The Alipay result must be set before the pay click; "9000" is the status the Alipay SDK
		// returns for a successful payment.
		PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "9000"));
		click(a, R.id.oderpay);
		waitForStart(a, CreditAuthActivity.class);
		String no = server.orderNos(c.id).get(0);
		assertEquals("9.90", server.order(no).get("order_real_pay"));
		// The order exists at 9.90 before payment, but the report status becomes "1" only after
		// the server is told the order was paid.
		server.notifyPaid(no);
		assertEquals("1", c.reportStatus);
	}

	@Test
	public void payReportFeeFromBalanceThenVerify() {
		Customer c = login(PHONE);
		CreditPayActivity a = open(CreditPayActivity.class, new Intent(app(), CreditPayActivity.class).putExtra("credit_report_fee", "9.90"));
		click(a, R.id.lay4);
		// Tapping lay4 moves the chosen icon from img01 to img04, which is how the screen marks
		// the balance as the way to pay.
		assertEquals(R.drawable.adrsschoose, MessageJobsTest.icon(a, R.id.img04));
		assertEquals(R.drawable.adrsschoosefalse, MessageJobsTest.icon(a, R.id.img01));
		click(a, R.id.oderpay);
		waitForStart(a, CreditAuthActivity.class);
		assertEquals("1", c.reportStatus);
		// The customer starts with 5000.00, so the 9.90 fee leaves 4990.10. setScale(2) fixes the
		// text to two decimals for the comparison.
		assertEquals("4990.10", c.balance.setScale(2).toPlainString());
	}

	@Test
	public void realNameVerificationPasses() {
		Customer c = login(PHONE);
		c.reportStatus = "1";
		CreditAuthActivity a = open(CreditAuthActivity.class);
		// The next identity result is set to pass. Without it, as in the next test, the check
		// fails and the status stays "1".
		CloudRealIdentityTrigger.setNextResultForTest(ALRealIdentityResult.AUDIT_PASS, "0");
		click(a, R.id.order_btn);
		waitUntil("success dialog", () -> dialogShows("认证成功"));
		assertEquals("2", c.reportStatus);
	}

	@Test
	public void unverifiedIdentityShowsFailure() {
		Customer c = login(PHONE);
		c.reportStatus = "1";
		CreditAuthActivity a = open(CreditAuthActivity.class);
		click(a, R.id.order_btn);
		waitUntil("failure dialog", () -> dialogShows("认证失败") && dialogShows("重新认证"));
		assertEquals("1", c.reportStatus);
	}

	@Test
	public void checkoutBindsPromoterAndOrders() {
		Customer c = login(PHONE);
		c.reportStatus = "2";
		addAddress(c);
		// The customer has no promoter yet, so the first pay click only brings the binding dialog;
		// the promoter's extend code is typed into it.
		Customer up = server.addCustomer("13900000001");
		CreditGoodPayAct a = open(CreditGoodPayAct.class, checkout("2001"));
		waitUntil("fee", () -> shows(a, "15.00元") && shows(a, "北京市朝阳区建国路1号"));
		click(a, R.id.lay1);
		click(a, R.id.oderpay);
		waitUntil("bind dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.ed_input_code) != null);
		Dialog d = latestDialog();
		((TextView) d.findViewById(R.id.ed_input_code)).setText(up.extendCode);
		d.findViewById(R.id.yestrue).performClick();
		// After binding, the order must be submitted again. This second click creates the order
		// and opens the contract.
		waitForToast("绑定成功，请重新提交订单");
		PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "9000"));
		click(a, R.id.oderpay);
		waitForStart(a, CreditContractAct.class);
		String no = started(a).getStringExtra("orderno");
		Map<String, Object> o = server.order(no);
		// The amount paid is the 15.00 fee shown on checkout, not the product's 2599.00 price, and
		// the contract stays unsigned ("0") until signing.
		assertEquals("15.00", o.get("order_real_pay"));
		assertEquals("0", o.get("sign_status"));
		assertEquals(2, c.availableBuyNum);
		assertEquals(up.extendCode, c.upExtendCode);
	}

	@Test
	public void checkoutPaidFromBalanceOpensContract() {
		Customer c = login(PHONE);
		c.reportStatus = "2";
		c.isExtend = "1";
		addAddress(c);
		CreditGoodPayAct a = open(CreditGoodPayAct.class, checkout("2001"));
		waitUntil("fee", () -> shows(a, "15.00元") && shows(a, "北京市朝阳区建国路1号"));
		click(a, R.id.lay4);
		click(a, R.id.oderpay);
		waitForStart(a, CreditContractAct.class);
		String no = started(a).getStringExtra("orderno");
		// With isExtend already "1" no binding dialog appears. A balance payment is settled at
		// once (_paid), so no notifyPaid is needed, and 5000.00 − 15.00 leaves 4985.00.
		assertEquals(Boolean.TRUE, server.order(no).get("_paid"));
		assertEquals("4985.00", c.balance.setScale(2).toPlainString());
	}

	@Test
	public void refusalShowsServerMessage() {
		Customer c = login(PHONE);
		c.reportStatus = "2";
		c.isExtend = "1";
		// A frozen credit status makes the server refuse; the screen shows its message and no
		// order is stored.
		c.xygFreezeStatus = "1";
		addAddress(c);
		CreditGoodPayAct a = open(CreditGoodPayAct.class, checkout("2001"));
		waitUntil("fee", () -> shows(a, "15.00元"));
		click(a, R.id.lay1);
		click(a, R.id.oderpay);
		waitUntil("refusal", () -> dialogShows("您的信用购已冻结，请联系客服"));
		assertTrue(server.orderNos(c.id).isEmpty());
	}

	@Test
	public void signContract() throws Exception {
		Customer c = login(PHONE);
		String no = creditOrder(c);
		CreditContractAct a = open(CreditContractAct.class, new Intent(app(), CreditContractAct.class).putExtra("orderno", no));
		click(a, R.id.tv_save);
		Intent toSign = started(a);
		assertEquals(CreditSignAct.class.getName(), toSign.getComponent().getClassName());
		CreditSignAct s = open(CreditSignAct.class, toSign);
		click(s, R.id.creditsign_save);
		// Saving with no stroke only warns; a drawing on the frame's first child, the signature
		// view, is needed before the save sends anything.
		assertEquals("请签名", toast());
		draw(((FrameLayout) s.findViewById(R.id.creditsign_frame)).getChildAt(0));
		click(s, R.id.creditsign_save);
		waitForToast("签约成功");
		assertEquals(CreditCantractAct.class.getName(), started(s).getComponent().getClassName());
		assertEquals("1", server.order(no).get("sign_status"));
		// The signature upload carries the order number, so the server ties the image to this
		// contract.
		assertEquals(no, server.uploads().get(0).get("order_no"));
	}

	/** Signing without an order: the promoter agreement, signed from the credit centre's income row, opens the income screen. */
	@Test
	public void promoterAgreementSignedOpensIncome() {
		Customer c = login(PHONE);
		// With no orderno extra, signing is the promoter agreement: it sets extendSignStatus to
		// "2", and the income row then opens the income screen. For an unsigned promoter the same
		// row opens the contract, as the next test shows.
		c.isExtendStatus = "1";
		CreditSignAct s = open(CreditSignAct.class);
		draw(((FrameLayout) s.findViewById(R.id.creditsign_frame)).getChildAt(0));
		click(s, R.id.creditsign_save);
		waitForToast("签约成功");
		assertEquals("2", c.extendSignStatus);
		CreditCenterAct a = open(CreditCenterAct.class);
		waitUntil("signed", () -> shows(a, "已签约"));
		click(a, R.id.credit_income_lay);
		assertEquals(CreditTxActivity.class.getName(), started(a).getComponent().getClassName());
	}

	/** The credit centre from the Me tab's "信融订单" row. */
	@Test
	@Config(shadows = {TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.RealTabActivity.class,
			TabHosting.NoSandboxActivities.class})
	public void creditCentreShowsPromoterState() {
		Customer c = login(PHONE);
		c.isExtendStatus = "1";
		Customer up = server.addCustomer("13900000001");
		c.isExtend = "1";
		c.upExtendCode = up.extendCode;
		c.upExtendName = up.nickname;
		c.upExtendUname = up.uname;
		MainActivity main = open(MainActivity.class);
		click(main, R.id.shop_meb);
		// The Me tab's activity is found by its tag "shop_meb" and clicked directly, as its views
		// are not reachable from main's own ids.
		click(main.getLocalActivityManager().getActivity("shop_meb"), R.id.creditorderlay);
		waitForStart(main, CreditCenterAct.class);
		CreditCenterAct a = open(CreditCenterAct.class, started(main));
		waitUntil("profile", () -> shows(a, "TG10001") && shows(a, "未签约") && shows(a, up.extendCode));
		click(a, R.id.credit_income_lay);
		assertEquals(CreditContractAct.class.getName(), started(a).getComponent().getClassName());
		click(a, R.id.credit_order_lay);
		assertEquals(CreditOrderActivty.class.getName(), started(a).getComponent().getClassName());
		click(a, R.id.Down_order_lay);
		assertEquals(DownOrderAct.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void creditOrdersShowInstalmentsAndConfirmReceipt() throws Exception {
		Customer c = login(PHONE);
		String no = creditOrder(c);
		server.auditOrder(no, true);
		server.shipOrder(no, "顺丰", "SF1");
		CreditOrderActivty a = open(CreditOrderActivty.class);
		// The order row shows both the shipping state and the instalment strip, so the receipt and
		// stage taps below act on the same row view.
		waitUntil("order", () -> shows(a, "智能手机X") && shows(a, "发货中") && shows(a, "第1期") && shows(a, "现在付"));
		View row = ((RecyclerView) a.findViewById(R.id.orderListView2)).getChildAt(0);
		row.findViewById(R.id.tv_aceept).performClick();
		waitForToast("确认收货成功");
		// Confirming receipt moves the order's send_status to "2", and the detail then shows it as
		// finished.
		assertEquals("2", server.order(no).get("send_status"));
		RecyclerView stages = row.findViewById(R.id.fq_recycle);
		stages.getChildAt(0).performClick();
		Intent i = started(a);
		assertEquals(CreditOderPayAct.class.getName(), i.getComponent().getClassName());
		assertEquals(no, i.getStringExtra("orderno"));
		// Tapping the first instalment opens the instalment payment with pay_type "1" for this
		// order.
		assertEquals("1", i.getStringExtra("pay_type"));
		CreditOrderDetailAct d = open(CreditOrderDetailAct.class, new Intent(app(), CreditOrderDetailAct.class).putExtra("orderno", no));
		waitUntil("order detail", () -> shows(d, "收件人: 张三") && shows(d, "已完成") && shows(d, no));
	}

	/** The credit order detail of two of a product: the total is the price times the quantity. */
	@Test
	@SuppressWarnings("unchecked")
	public void orderDetailTotalCountsTheQuantity() throws Exception {
		Customer c = login(PHONE);
		String no = creditOrder(c);
		((List<Map<String, Object>>) server.order(no).get("products")).get(0).put("p_num", "2");
		CreditOrderDetailAct d = open(CreditOrderDetailAct.class, new Intent(app(), CreditOrderDetailAct.class).putExtra("orderno", no));
		waitUntil("order detail", () -> shows(d, no));
		assertTrue(texts(d).toString(), shows(d, "￥5198.00"));
	}

	@Test
	public void payInstalmentShownAsPaid() throws Exception {
		Customer c = login(PHONE);
		String no = creditOrder(c);
		server.auditOrder(no, true);
		CreditOderPayAct a = open(CreditOderPayAct.class, new Intent(app(), CreditOderPayAct.class).putExtra("orderno", no).putExtra("pay_type", "1"));
		waitUntil("stage", () -> shows(a, "第1期") && shows(a, "433.17元"));
		click(a, R.id.lay1);
		PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "9000"));
		click(a, R.id.oderpay);
		waitForToast("支付宝支付成功");
		List<String> nos = server.orderNos(c.id);
		// The instalment payment is a new order of its own; it is the customer's newest, last in
		// orderNos.
		String stageOrder = nos.get(nos.size() - 1);
		assertEquals("433.17", server.order(stageOrder).get("order_real_pay"));
		// The stage is shown as paid only after the server hears the payment succeeded, not when
		// Alipay alone returns.
		server.notifyPaid(stageOrder);
		CreditOrderActivty list = open(CreditOrderActivty.class);
		waitUntil("paid stage", () -> shows(list, "已付款"));
	}

	@Test
	public void agentIncomeWithdrawalAndLedger() throws Exception {
		Customer c = login(PHONE);
		// A completed profile with a bank account is needed before the screen offers withdrawal
		// and shows the bank.
		c.isPerfect = "1";
		c.txName = "张三";
		c.bank = "招商银行";
		c.userAccount = "6225880000000000";
		CreditTxActivity a = open(CreditTxActivity.class);
		waitUntil("balance", () -> shows(a, "￥50.00") && shows(a, "招商银行"));
		type(a, R.id.usertxmonet, "20");
		click(a, R.id.savebtn);
		waitUntil("sms code", () -> smsCode() != null);
		// The code keypad lives in a private popup field, read by reflection since nothing else
		// exposes it.
		Field f = CreditTxActivity.class.getDeclaredField("popupWindow");
		f.setAccessible(true);
		View pad = ((PopupWindow) f.get(a)).getContentView();
		int[] keys = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three, R.id.pay_keyboard_four,
				R.id.pay_keyboard_five, R.id.pay_keyboard_six, R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};
		// Each digit picks its key by value: '7' − '0' = 7 selects pay_keyboard_seven, so keys
		// must stay in digit order.
		for (char ch : smsCode().toCharArray()) pad.findViewById(keys[ch - '0']).performClick();
		waitUntil("withdrawal", () -> dialogShows("提现申请已提交"));
		// The income balance of 50.00 less the 20 withdrawn leaves 30.00.
		assertEquals("30.00", c.xygBalance.setScale(2).toPlainString());
		CreditComeList l = open(CreditComeList.class);
		waitUntil("ledger", () -> shows(l, "会员提现") && shows(l, "-20.00"));
	}

	/** The withdraw button takes one tap a second across all screens (a static clock); a new test starts untapped. */
	@org.junit.Before
	public void noRecentTap() throws Exception {
		// lastClickTime is a static field, so it is set on null; zero makes the next tap count as
		// the first.
		Field f = com.android.hmkj.Listener.NoDoubleClickListener.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0L);
	}

	/** The income withdrawal with an amount that is no number (a lone decimal point): the screen asks for a right amount, nothing is sent. */
	@Test
	public void unparsableAmountIsRefused() {
		login(PHONE);
		CreditTxActivity a = open(CreditTxActivity.class);
		waitUntil("balance", () -> shows(a, "￥50.00"));
		// A lone "." cannot be read as a number, so the screen must refuse it before asking the
		// server for a code.
		type(a, R.id.usertxmonet, ".");
		click(a, R.id.savebtn);
		assertEquals("请输入正确的金额", toast());
		assertEquals(null, smsCode());
	}

	// ------------------------------------------------------------------ helpers

	private static String smsCode() {
		// This reads the server's record of codes it sent, not an SMS on the device.
		return shopserver.ShopServer.lastSmsCode(PHONE);
	}

	private static Intent detail(String pid) {
		// The spec id is the product id plus "01", e.g. 2001 → 200101, the same spec id checkout's
		// JSON carries.
		return new Intent(app(), CreditShopDetailActivity.class).putExtra("goodid", pid).putExtra("goodggid", pid + "01");
	}

	/** The checkout extra as the detail screen builds it. */
	private static Intent checkout(String pid) {
		// The JSON is built as text, so pid must be plain digits: a quote in it would break the
		// string.
		String json = "{\"p_id\":\"" + pid + "\",\"p_name\":\"智能手机X\",\"p_num\":1,\"p_m_price\":\"2599.00\",\"p_standard\":\"128G 黑色\",\"p_standard_id\":\""
				+ pid + "01\",\"deposit_amt\":\"0\",\"p_img\":\"\"}";
		return new Intent(app(), CreditGoodPayAct.class).putExtra("resdata", json);
	}

	/** A saved default address of the customer (as the address screens leave it). */
	private static Map<String, Object> addAddress(Customer c) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		// The id "A" + customer id is the one creditOrder sends as c_address_id, so the order
		// finds this address.
		a.put("id", "A" + c.id);
		a.put("customer_id", c.id);
		a.put("name", "张三");
		a.put("tel", "13800000000");
		a.put("city", "北京市朝阳区");
		a.put("addr", "北京市朝阳区建国路1号");
		a.put("type", "1");
		a.put("status", "0");
		// The address is added straight to the server's customer, as if saved on the address
		// screens earlier.
		c.addresses.add(a);
		return a;
	}

	/** A credit order of 智能手机X paid from the balance, made with the checkout's own call (verified, promoter bound). */
	private String creditOrder(Customer c) throws Exception {
		// A verified, promoter-bound customer with an address is what the server accepts an order
		// from; without these it would refuse, as the checkout tests show.
		c.reportStatus = "2";
		c.isExtend = "1";
		addAddress(c);
		JSONObject q = new JSONObject();
		q.put("customer_id", c.id);
		q.put("note", "");
		q.put("resdata", checkout("2001").getStringExtra("resdata"));
		q.put("order_pay", "15.00");
		q.put("send_fee", "15.00");
		q.put("c_address_id", "A" + c.id);
		q.put("order_real_pay", "15.00");
		q.put("product_amt", "15.00");
		q.put("pay_way", "6");
		Map<String, String> p = new HashMap<String, String>();
		// The order fields are DES3-encrypted with the device UUID as key, as the checkout sends
		// them, and only customer_id goes in clear.
		p.put("checkValue", Des3.encode(q.toString(), CommentUtil.getUUID(app())));
		p.put("customer_id", c.id);
		JSONObject r = HttpUtil.PostJson("addXYGSafePlatOrderPayV2_7_1fpe82p.do", p);
		// A returncode other than "00" fails here with the whole reply in the message, before a
		// missing order number can confuse a later step.
		assertEquals(r.toString(), "00", r.optString("returncode"));
		return r.optString("order_no");
	}
}
