/*
 * Drives the instalment shop's screens end to end under Robolectric against the test server held
 * by ShopTest: home, category, product detail, checkout, contract signing and upload, orders,
 * monthly bills and the points ledger. Each test logs a customer in, mostly through verified, and
 * seeds server state with addAddress, sfgOrder or signedOrder. It then opens a screen and waits
 * with waitUntil for the asynchronous server replies to show. Finally it taps views and checks the
 * next started Intent and the server's records. sfgOrder posts the checkout's own encrypted order
 * call directly, and signedOrder signs and audits such an order, so later screens start from a
 * ready order without replaying the checkout.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Down-payment (instalment) shop (sfgFore) against the shop server stand-in, on a phone-sized screen. */
@Config(qualifiers = "w360dp-h740dp")
public class DownPayJobsTest extends ShopTest {
	private static final String PHONE = "13800000000";

	@Test
	public void homeShowsPointsCreditAndGoods() {
		verified();
		DownPayMentAct a = open(DownPayMentAct.class);
		// The texts arrive with the server's replies after the screen opens, so the test waits for
		// all four rather than asserting straight after open.
		waitUntil("home", () -> shows(a, "变频空调1.5匹") && shows(a, "积分:30.00") && shows(a, "10000.00") && shows(a, "家电"));
		GridView grid = a.findViewById(R.id.goodgridv);
		// Position 0 is the first good of the home grid, which the next assertions expect to be
		// product 3001.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent i = started(a);
		assertEquals(DownPayGoodDetailAct.class.getName(), i.getComponent().getClassName());
		assertEquals("3001", i.getStringExtra("goodid"));
		click(a, R.id.tv1_bancle);
		assertEquals(DownPayJFListAct.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void code03AsksToVerifyFirst() {
		// Only login is called here, not verified, so reportStatus is left as login set it and the
		// home screen answers with the verify prompt instead of the shop.
		login(PHONE);
		DownPayMentAct a = open(DownPayMentAct.class);
		waitUntil("verify prompt", () -> dialogShows("嗨！等您很久了"));
		latestDialog().findViewById(R.id.yestrue).performClick();
		assertEquals(CreditAuthActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void code04LeadsToSigningTheUnsignedOrder() throws Exception {
		Customer c = verified();
		// An unsigned order must exist before the home screen opens, because that screen checks
		// for one while it loads and offers to sign it.
		String no = sfgOrder(c, "1.5匹 挂机");
		DownPayMentAct a = open(DownPayMentAct.class);
		waitUntil("unsigned prompt", () -> dialogShows("嗨！您有订单未签字"));
		latestDialog().findViewById(R.id.yestrue).performClick();
		Intent i = started(a);
		assertEquals(DownContractAct.class.getName(), i.getComponent().getClassName());
		assertEquals(no, i.getStringExtra("orderno"));
		// isonlysing "1" is the extra the home screen adds when it sends the customer to sign an
		// existing order rather than one just bought.
		assertEquals("1", i.getStringExtra("isonlysing"));
	}

	@Test
	public void categoryListShowsItsGoods() {
		verified();
		DownPayMentAct home = open(DownPayMentAct.class);
		// Rows exist only after the categories reply and layout, so the test waits for both rows
		// before clicking child 1, the second category.
		waitUntil("categories", () -> ((RecyclerView) home.findViewById(R.id.typeviewpg)).getChildCount() == 2);
		((RecyclerView) home.findViewById(R.id.typeviewpg)).getChildAt(1).performClick();
		Intent toType = started(home);
		assertEquals(DownPayTypeAct.class.getName(), toType.getComponent().getClassName());
		DownPayTypeAct a = open(DownPayTypeAct.class, toType);
		waitUntil("goods", () -> shows(a, "电动自行车"));
		// The first category's air conditioner must be absent, showing that the type screen lists
		// only the picked category's goods.
		assertTrue(!shows(a, "变频空调1.5匹"));
		GridView grid = a.findViewById(R.id.goodgridv);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent i = started(a);
		assertEquals(DownPayGoodDetailAct.class.getName(), i.getComponent().getClassName());
		assertEquals("3002", i.getStringExtra("goodid"));
	}

	@Test
	public void detailPicksSpecAndBuys() throws Exception {
		verified();
		DownPayGoodDetailAct a = open(DownPayGoodDetailAct.class, detail("3001"));
		waitUntil("detail", () -> shows(a, "变频空调1.5匹") && shows(a, "首付额:￥300.00") && shows(a, "每期仅付:￥216.58"));
		click(a, R.id.choosegglay);
		// The spec picker is a DialogFragment added under the tag "show_gg", so the test reaches
		// its dialog through the fragment manager.
		DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("show_gg");
		waitUntil("spec options", () -> shows(picker.getDialog().getWindow().getDecorView(), "1.5匹 挂机"));
		picker.getDialog().findViewById(R.id.addpcarbtn).performClick();
		// The picker's choice reaches tvguig through the main looper, which idle runs before the
		// label is read.
		idle();
		assertEquals("1.5匹 挂机", ((TextView) a.findViewById(R.id.tvguig)).getText().toString());
		click(a, R.id.buybtn);
		Intent i = started(a);
		assertEquals(DownGoodPayAct.class.getName(), i.getComponent().getClassName());
		assertEquals("1.5匹 挂机", i.getStringExtra("p_standards"));
		// resdata is the product JSON handed on to the checkout; its p_id must still be 3001.
		assertEquals("3001", new JSONObject(i.getStringExtra("resdata")).optString("p_id"));
	}

	/** Leaving the detail before the product has come back is no crash when it comes. */
	@Test
	public void leavingBeforeTheProductComes() {
		verified();
		synchronized (server) { // the server answers nothing until the screen is gone
			// The whole create-to-destroy lifecycle runs while the server's monitor is held, so
			// the product reply can only arrive after destroy.
			org.robolectric.Robolectric.buildActivity(DownPayGoodDetailAct.class, detail("3001")).setup().pause().stop().destroy();
		}
		long end = System.currentTimeMillis() + 1500;
		// waitUntil keeps running the looper for 1.5 s of wall time, letting the late reply reach
		// the destroyed screen; the test passes if nothing throws.
		waitUntil("the product's reply", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void checkoutWithPointsMakesInstalmentOrder() {
		Customer c = verified();
		addAddress(c);
		DownGoodPayAct a = open(DownGoodPayAct.class, checkout("1.5匹 挂机"));
		// 300.00元 is the first payment and 29.00元 the insurance, both from resdata's p_frist_amt
		// and p_insure_amt.
		waitUntil("points prompt", () -> dialogShows("您有剩余积分未使用") && shows(a, "300.00元") && shows(a, "29.00元"));
		latestDialog().findViewById(R.id.yestrue).performClick();
		click(a, R.id.lay1);
		// The next PayTask call returns status 9000 without any real payment, so the checkout
		// takes the paid path.
		PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "9000"));
		click(a, R.id.oderpay);
		waitForStart(a, DownContractAct.class);
		String no = started(a).getStringExtra("orderno");
		Map<String, Object> o = server.order(no);
		// With points accepted, the real pay is 300.00 + 29.00 − 20.00 (share_deposit_amt) =
		// 309.00, and the customer's points drop by those 20.
		assertEquals("309.00", o.get("order_real_pay"));
		assertEquals("1.5匹 挂机", o.get("p_standard"));
		assertEquals("10.00", c.sfgPoints.setScale(2).toPlainString());
	}

	@Test
	public void checkoutPaidFromBalanceOpensContract() {
		Customer c = verified();
		addAddress(c);
		DownGoodPayAct a = open(DownGoodPayAct.class, checkout("1.5匹 挂机"));
		waitUntil("points prompt", () -> dialogShows("您有剩余积分未使用") && shows(a, "29.00元"));
		// Declining the points leaves the full 300.00 + 29.00 = 329.00 to be paid from the balance
		// chosen with lay4.
		latestDialog().findViewById(R.id.cancel).performClick();
		click(a, R.id.lay4);
		click(a, R.id.oderpay);
		waitForStart(a, DownContractAct.class);
		String no = started(a).getStringExtra("orderno");
		assertEquals(Boolean.TRUE, server.order(no).get("_paid"));
		assertEquals("4671.00", c.balance.setScale(2).toPlainString());
	}

	@Test
	public void checkoutWithoutSpecIsRefused() {
		Customer c = verified();
		addAddress(c);
		// An empty p_standards stands for no spec picked; the checkout must refuse it before any
		// order reaches the server.
		DownGoodPayAct a = open(DownGoodPayAct.class, checkout(""));
		waitUntil("points prompt", () -> dialogShows("您有剩余积分未使用"));
		latestDialog().findViewById(R.id.cancel).performClick();
		click(a, R.id.lay1);
		click(a, R.id.oderpay);
		waitUntil("refusal", () -> dialogShows("请选择商品规格") && dialogShows("我已知晓"));
		assertTrue(server.orderNos(c.id).isEmpty());
	}

	@Test
	public void signAndUploadContractImage() throws Exception {
		Customer c = verified();
		String no = sfgOrder(c, "1.5匹 挂机");
		DownContractAct con = open(DownContractAct.class, new Intent(app(), DownContractAct.class).putExtra("orderno", no));
		click(con, R.id.tv_save);
		Intent toSign = started(con);
		assertEquals(DownSignAct.class.getName(), toSign.getComponent().getClassName());
		DownSignAct s = open(DownSignAct.class, toSign);
		click(s, R.id.tv_save);
		// Saving without a stroke only toasts, so sign_status stays "0" on the server.
		assertEquals("请签名", toast());
		assertEquals("0", server.order(no).get("sign_status"));
		// The signature view is the first child of frg_view; draw puts a stroke on it so the save
		// goes through.
		draw(((FrameLayout) s.findViewById(R.id.frg_view)).getChildAt(0));
		click(s, R.id.tv_save);
		waitForStart(s, DownThirdCantractAct.class);
		assertEquals("1", server.order(no).get("sign_status"));
		DownThirdCantractAct third = open(DownThirdCantractAct.class, started(s));
		pageLoads(third);
		// By the time the contract image is posted the upload list holds two entries; the second
		// must be the contract image call.
		waitUntil("contract image upload", () -> server.uploads().size() == 2);
		assertEquals("addSfgPlatOrderContractImgV3_1.do", server.uploads().get(1).get("endpoint"));
		click(third, R.id.tv_save);
		assertEquals(DownPaySucessAct.class.getName(), started(third).getComponent().getClassName());
	}

	/** The contract image is taken when the contract page has loaded, however long that takes: nothing is uploaded
	 *  while the page still loads after the three seconds that used to be waited, then the image is. */
	@Test
	public void contractImageWaitsForThePage() throws Exception {
		String no = signedOrder(verified());
		// signedOrder already uploads, so the count is taken first and only later uploads are
		// checked.
		int before = server.uploads().size();
		DownThirdCantractAct third = open(DownThirdCantractAct.class, new Intent(app(), DownThirdCantractAct.class).putExtra("orderno", no));
		android.webkit.WebView page = (android.webkit.WebView) third.webView.getView();
		waitUntil("contract page", () -> shadowOf(page).getLastLoadedUrl() != null);
		// Five seconds of main-looper time plus a real second for background threads pass while
		// the page still reports no progress; no upload may happen yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(1000);
		idle();
		assertEquals(before, server.uploads().size());
		pageLoads(third);
		waitUntil("contract image upload", () -> server.uploads().size() == before + 1);
		assertEquals("addSfgPlatOrderContractImgV3_1.do", server.uploads().get(before).get("endpoint"));
	}

	/** The contract screen's page, once the screen has asked for it, finishes loading (the web view reports 100%). */
	private static void pageLoads(DownThirdCantractAct third) {
		android.webkit.WebView page = (android.webkit.WebView) third.webView.getView();
		waitUntil("contract page", () -> shadowOf(page).getLastLoadedUrl() != null);
		// Robolectric's web view loads nothing, so the chrome client is told 100% by hand, which
		// is what starts the contract image capture.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
	}

	@Test
	public void ordersShowCreditAndConfirmReceipt() throws Exception {
		Customer c = verified();
		String no = signedOrder(c);
		// Shipping puts the order in the state whose list row shows 发货中 and offers the receipt
		// button.
		server.shipOrder(no, "顺丰", "SF1");
		DownOrderAct a = open(DownOrderAct.class);
		await(a, "orders", () -> shows(a, "变频空调1.5匹") && shows(a, "分期:￥216.58") && shows(a, "发货中") && shows(a, "7401.00"));
		((RecyclerView) a.findViewById(R.id.orderListView2)).getChildAt(0).findViewById(R.id.tv_aceept).performClick();
		// Confirming receipt sets the server's send_status to "2".
		waitForToast("确认收货成功");
		assertEquals("2", server.order(no).get("send_status"));
		click(a, R.id.tv_down_02);
		assertEquals(DownOrderFqDetailAct.class.getName(), started(a).getComponent().getClassName());
		DownOrderDetail d = open(DownOrderDetail.class, new Intent(app(), DownOrderDetail.class).putExtra("orderno", no));
		// The recipient 张三 comes from the address that addAddress stored for this customer.
		await(d, "order detail", () -> shows(d, "收件人: 张三") && shows(d, "已完成") && shows(d, "1.5匹 挂机"));
	}

	@Test
	public void monthlyBillPaidAndShownAsPaid() throws Exception {
		Customer c = verified();
		String no = signedOrder(c);
		DownOrderFqDetailAct a = open(DownOrderFqDetailAct.class);
		// The 216.58 bill is looked for on the next month's page, so the test moves there before
		// paying.
		click(a, R.id.tv_next_month);
		waitUntil("next month's bill", () -> shows(a, "216.58"));
		click(a, R.id.tv_current_pay);
		Intent toPay = started(a);
		assertEquals(DownFqPayAct.class.getName(), toPay.getComponent().getClassName());
		DownFqPayAct pay = open(DownFqPayAct.class, toPay);
		assertTrue(shows(pay, "216.58元"));
		click(pay, R.id.lay1);
		PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "9000"));
		click(pay, R.id.oderpay);
		waitForStart(pay, DownFqPaySussceAct.class);
		List<String> nos = server.orderNos(c.id);
		// Paying a bill creates its own order, the newest one in the customer's order list.
		String billOrder = nos.get(nos.size() - 1);
		assertEquals("216.58", server.order(billOrder).get("order_real_pay"));
		// The provider's paid notice is what marks the stage paid, so the account detail then
		// shows today's date and 216.58元.
		server.notifyPaid(billOrder);
		DownOrderAcountDeatailAct d = open(DownOrderAcountDeatailAct.class, new Intent(app(), DownOrderAcountDeatailAct.class).putExtra("orderNo", no));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		await(d, "paid first stage", () -> shows(d, today) && shows(d, "216.58元"));
	}

	@Test
	public void monthlyBillPaidFromBalanceShowsSuccess() throws Exception {
		Customer c = verified();
		signedOrder(c);
		DownOrderFqDetailAct a = open(DownOrderFqDetailAct.class);
		click(a, R.id.tv_next_month);
		waitUntil("next month's bill", () -> shows(a, "216.58"));
		click(a, R.id.tv_current_pay);
		DownFqPayAct pay = open(DownFqPayAct.class, started(a));
		click(pay, R.id.lay4);
		// Choosing lay4 must move the chosen icon to the balance row and clear it from the first
		// payment row.
		assertEquals(R.drawable.adrsschoose, MessageJobsTest.icon(pay, R.id.img04));
		assertEquals(R.drawable.adrsschoosefalse, MessageJobsTest.icon(pay, R.id.img01));
		click(pay, R.id.oderpay);
		waitForStart(pay, DownFqPaySussceAct.class);
		List<String> nos = server.orderNos(c.id);
		assertEquals(Boolean.TRUE, server.order(nos.get(nos.size() - 1)).get("_paid"));
	}

	@Test
	public void pointsLedgerShowsSpentPoints() throws Exception {
		Customer c = verified();
		// 20 points are spent on the order, so the ledger shows −20.00 under 购物 and 30.00 − 20.00
		// = 10.00 left.
		sfgOrder(c, "1.5匹 挂机", "20");
		DownPayJFListAct a = open(DownPayJFListAct.class);
		waitUntil("ledger", () -> shows(a, "-20.00") && shows(a, "购物") && shows(a, "积分余额:10.00"));
	}

	// ------------------------------------------------------------------ helpers

	/** waitUntil, telling on a time-out what the screen shows. */
	private static void await(android.app.Activity a, String what, java.util.function.BooleanSupplier cond) {
		try {
			waitUntil(what, cond);
		} catch (AssertionError e) {
			// The failure keeps the original as its cause and adds every text the screen shows, to
			// tell a slow reply from a wrong one.
			throw new AssertionError(e.getMessage() + "; screen shows " + texts(a), e);
		}
	}

	/** Logged in with the real-name check passed (as CreditAuthActivity leaves it). */
	private Customer verified() {
		Customer c = login(PHONE);
		// reportStatus "2" is the value the shop screens read as the real-name check passed.
		c.reportStatus = "2";
		return c;
	}

	private static Intent detail(String pid) {
		// The spec id is the product id plus "01", e.g. 3001 → 300101, matching p_standard_id in
		// resdata.
		return new Intent(app(), DownPayGoodDetailAct.class).putExtra("goodid", pid).putExtra("goodggid", pid + "01");
	}

	private static String resdata() {
		// The amounts are the ones the checkout tests compute with: first payment 300.00,
		// insurance 29.00, 216.58 a stage, up to 20.00 in points.
		return "{\"p_id\":\"3001\",\"p_name\":\"变频空调1.5匹\",\"p_num\":1,\"p_m_price\":\"2899.00\",\"p_standard\":\"1.5匹 挂机\",\"p_standard_id\":\"300101\","
				+ "\"deposit_amt\":\"0\",\"p_img\":\"\",\"share_deposit_amt\":\"20.00\",\"p_frist_amt\":\"300.00\",\"send_fee\":\"0.00\",\"p_insure_amt\":\"29.00\",\"stage_pay\":\"216.58\"}";
	}

	/** The checkout as the detail screen starts it, with the picked spec. */
	private static Intent checkout(String spec) {
		return new Intent(app(), DownGoodPayAct.class).putExtra("resdata", resdata()).putExtra("p_standards", spec);
	}

	private static void addAddress(Customer c) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		// The address id "A" + customer id is the one sfgOrder later sends as c_address_id, so
		// addAddress must run first.
		a.put("id", "A" + c.id);
		a.put("customer_id", c.id);
		a.put("name", "张三");
		a.put("tel", "13800000000");
		a.put("city", "北京市朝阳区");
		a.put("addr", "建国路1号");
		a.put("type", "1");
		a.put("status", "0");
		c.addresses.add(a);
	}

	private String sfgOrder(Customer c, String spec) throws Exception {
		// "0" points means the order uses none of the customer's points.
		return sfgOrder(c, spec, "0");
	}

	/** An instalment order of 变频空调1.5匹 paid from the balance, made with the checkout's own call (unsigned). */
	private String sfgOrder(Customer c, String spec, String points) throws Exception {
		addAddress(c);
		JSONObject q = new JSONObject();
		q.put("customer_id", c.id);
		q.put("resdata", resdata());
		q.put("send_fee", "0.00");
		q.put("p_frist_amt", "300.00");
		q.put("c_address_id", "A" + c.id);
		// 329.00 = 300.00 first payment + 29.00 insurance + 0.00 send fee.
		q.put("order_real_pay", "329.00");
		q.put("order_pay", "329.00");
		q.put("share_deposit_amt", points);
		q.put("product_amt", "2899.00");
		q.put("p_standards", spec);
		q.put("note", "");
		q.put("pay_way", "6");
		q.put("p_insure_amt", "29.00");
		Map<String, String> p = new HashMap<String, String>();
		// The order JSON travels only as checkValue, Des3-encoded with the device UUID as key,
		// beside a plain customer_id, as the checkout sends it.
		p.put("checkValue", Des3.encode(q.toString(), CommentUtil.getUUID(app())));
		p.put("customer_id", c.id);
		JSONObject r = HttpUtil.PostsfgJson("addSfgSafePlatOrderPayV3_1fpe82p.do", p);
		// returncode "00" marks success; on any other code the whole reply becomes the failure
		// message.
		assertEquals(r.toString(), "00", r.optString("returncode"));
		return r.optString("order_no");
	}

	/** A paid instalment order, signed on the signature screen and approved by the shop. */
	private String signedOrder(Customer c) throws Exception {
		String no = sfgOrder(c, "1.5匹 挂机");
		// The sign screen is opened straight with the order number, skipping the contract screen
		// that would start it.
		DownSignAct s = open(DownSignAct.class, new Intent(app(), DownSignAct.class).putExtra("orderno", no));
		draw(((FrameLayout) s.findViewById(R.id.frg_view)).getChildAt(0));
		click(s, R.id.tv_save);
		waitForStart(s, DownThirdCantractAct.class);
		// The shop's approval is needed for the order to show as an active instalment in the order
		// and bill screens.
		server.auditOrder(no, true);
		return no;
	}
}
