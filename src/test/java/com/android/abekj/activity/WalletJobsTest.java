/*
 * Exercises the wallet screens end to end. Each test logs a customer in, drives the activities
 * through ShopTest's open, click, type and waitUntil helpers, and then asserts both the screen
 * text and the fields of the returned Customer or the server's orders. Money moves through
 * SMS-confirmed popups and confirmation dialogs, so small helpers here find the latest popup, type
 * a code on its keypad and poll for a showing dialog. List screens are laid out by hand before
 * their rows are read. The shared double-tap clock is reset before every test.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import shopserver.Customer;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance, withdrawal account, withdrawals and records, ledgers, investment income, the 199 package,
 *  promoter earnings. */
public class WalletJobsTest extends ShopTest {

	/**
	 * Every test logs in with this number, and the server's last SMS code is looked up by it.
	 */
	private static final String PHONE = "13800000000";

	/**
	 * Both overloads cast without a check, so an id that is not a TextView throws
	 * ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Lays a list out on a phone-sized screen so that its rows exist. */
	static void layout(View v) {
		// EXACTLY specs force the list to full phone size. Without a layout pass a ListView
		// creates no rows, and getChildAt returns null.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 1920);
	}

	static Intent next(Activity a, Class<?> target) {
		Intent i = started(a);
		// Fails with a message when nothing was launched. It then checks the target class and
		// returns the intent, so open can carry its extras into the next screen.
		assertNotNull("nothing started", i);
		assertEquals(target.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The withdraw button takes one tap a second across all screens (a static clock); a new test starts untapped. */
	@org.junit.Before
	public void noRecentTap() throws Exception {
		// lastClickTime is a private static, so it is reached by reflection, and setLong with a
		// null receiver writes the static field.
		java.lang.reflect.Field f = com.android.hmkj.Listener.NoDoubleClickListener.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		// Zero places the last tap far in the past, so the first withdraw tap of each test is
		// accepted.
		f.setLong(null, 0L);
	}

	/** The customer's withdrawal account as the withdrawal-account screen leaves it. */
	private static void perfect(Customer c) {
		c.txName = "张三";
		c.idCard = "110101199003071233";
		c.bank = "工商银行";
		c.userAccount = "6222020200001234567";
		// With isPerfect "1", the balance screen shows 我的银行卡 instead of 绑定银行卡, and withdrawing
		// goes straight to the withdraw screen.
		c.isPerfect = "1";
	}

	/** Opens a tab screen after the MainActivity that hosts it (the tabs read its static views). */
	static <T extends Activity> T tab(Class<T> cls) {
		// Only the tab screen is returned. The MainActivity instance matters only for the static
		// views it sets up.
		open(MainActivity.class);
		return open(cls);
	}

	/** Me → balance shows the balances; without an account, withdrawing asks for one first. */
	@Test
	public void balanceOverview() {
		login(PHONE);
		ShopCenterActivity me = tab(ShopCenterActivity.class);
		click(me, R.id.centbalay);
		MyleftMoney a = open(MyleftMoney.class, next(me, MyleftMoney.class));
		// 5000.00 and 20.00 are the customer's starting balances. The withdrawal tests below start
		// from the same 5000.00.
		waitUntil("balances", () -> text(a, R.id.tvktcome).equals("5000.00"));
		assertEquals("20.00", text(a, R.id.tvcycome));
		assertEquals("绑定银行卡", text(a, R.id.tvbklay));

		click(a, R.id.tvtxlay);
		// Without an account, withdrawing starts a screen for result with request code 18. The
		// promoter screen later uses the same code to ask for the account.
		assertEquals(18, shadowOf(a).getNextStartedActivityForResult().requestCode);
		click(a, R.id.tvmxlay);
		next(a, CYassitActivity.class);
		click(a, R.id.cycomelay); // partner income: only for partners
		waitForToast("您还不是示例商城创业者，您还没有权限进入");
	}

	/** The withdrawal account: name, ID card, card number and a bank from the picker are saved with the SMS code from the popup; the screen
	 *  returns OK; the balance screen then shows the saved account. */
	@Test
	public void withdrawalAccountSaved() {
		Customer c = login(PHONE);
		ShopMebInfo a = open(ShopMebInfo.class);
		waitUntil("phone", () -> text(a, R.id.edphone).equals(PHONE));
		type(a, R.id.username, "张三");
		type(a, R.id.usericard, "110101199003071233");
		type(a, R.id.userbankno, "6222020200001234567");

		click(a, R.id.txbankrel);
		// The bank picker is started for result. Its answer is delivered by hand with
		// receiveResult, because Robolectric does not pass one activity's setResult to another.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ChooseBankActivity bank = open(ChooseBankActivity.class, pick);
		android.widget.ListView list = bank.findViewById(R.id.choosebank_list);
		layout(list);
		// The list is laid out first so that rows exist. Row 1 is the one the next assertion shows
		// to be 工商银行.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(bank.isFinishing());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
		assertEquals("工商银行", text(a, R.id.userbankname));

		click(a, R.id.btnAccept);
		// Save opens a popup whose code button asks the server for an SMS. The test waits for both
		// the stored code and the 验证码已发送 toast before typing.
		popup().getContentView().findViewById(R.id.getcode).performClick();
		waitUntil("SMS code", () -> ShopServer.lastSmsCode(PHONE) != null && "验证码已发送".equals(toast()));
		// No confirm button is pressed: entering the code on the keypad is what leads to the save.
		keyIn(popup().getContentView(), ShopServer.lastSmsCode(PHONE));
		waitUntil("saved", () -> "1".equals(c.isPerfect));
		// The success dialog's id comes from the com.od R class, because its layout belongs to
		// that library.
		Dialog d = waitForDialog(com.od.R.id.content);
		assertEquals("提现信息保存成功", text(d.getWindow().getDecorView(), com.od.R.id.content));
		// Confirming this dialog sets RESULT_OK and finishes the form.
		d.findViewById(R.id.yestrue).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertEquals("张三", c.txName);
		assertEquals("110101199003071233", c.idCard);
		assertEquals("工商银行", c.bank);
		assertEquals("6222020200001234567", c.userAccount);

		MyleftMoney home = open(MyleftMoney.class); // the saved account, read-only
		waitUntil("account", () -> text(home, R.id.tvbklay).equals("我的银行卡"));
		click(home, R.id.tvbklay);
		EditShopMebActivity view = open(EditShopMebActivity.class, next(home, EditShopMebActivity.class));
		waitUntil("saved account", () -> text(view, R.id.userbankname).equals("工商银行"));
		assertEquals("张三", text(view, R.id.username));
		// The card number is shown in groups of four, with the rest in the last group:
		// 6222020200001234567 becomes 6222 0202 0000 1234 567.
		assertEquals("6222 0202 0000 1234 567", text(view, R.id.userbankno));
	}

	/** Withdrawal-account refusals: the app's own checks of the form. */
	@Test
	public void withdrawalAccountFormChecks() {
		Customer c = login(PHONE);
		ShopMebInfo a = open(ShopMebInfo.class);
		waitUntil("phone", () -> text(a, R.id.edphone).equals(PHONE));
		type(a, R.id.username, "张三");
		// This ID number differs from the accepted one only in its last digit.
		type(a, R.id.usericard, "110101199003071234");
		click(a, R.id.btnAccept);
		assertEquals("身份证号错误，请重新输入", toast());
		type(a, R.id.usericard, "110101199003071233");
		// Each tap reports a single problem, so every field is corrected before the next check can
		// be reached.
		type(a, R.id.userbankno, "6222");
		click(a, R.id.btnAccept);
		assertEquals("银行卡号错误，请重新输入", toast());
		type(a, R.id.userbankno, "6222020200001234567");
		click(a, R.id.btnAccept);
		assertEquals("请选择对应银行名称", toast());
		// isPerfect stays "0", so none of the refused taps saved anything.
		assertEquals("0", c.isPerfect);
	}

	/** The showing dialog that has this view. */
	static Dialog waitForDialog(int id) {
		waitUntil("dialog", () -> {
			// Each poll moves the main looper 100 ms ahead, so dialogs posted with a delay get a
			// chance to show.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // delayed dialogs
			Dialog d = ShadowDialog.getLatestDialog();
			// Requiring the view id picks out the wanted dialog, since some other dialog may be
			// the latest one while it is still pending.
			return d != null && d.isShowing() && d.findViewById(id) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	private static PopupWindow popup() {
		// Returns null until some popup has been shown, which the SMS waits check before using it.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types the code on the SMS popup's keypad. */
	private static void keyIn(View pop, String code) {
		// keys is indexed by digit value. '7' - '0' is 7, the seven key. A character that is not a
		// digit would index outside the array.
		int[] keys = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
				R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_six, R.id.pay_keyboard_seven,
				R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };
		for (char ch : code.toCharArray()) pop.findViewById(keys[ch - '0']).performClick();
		// Runs the work the clicks posted, such as the submit, before the caller waits on the
		// outcome.
		idle();
	}

	/** A withdrawal within the balance, confirmed with the SMS code, lowers it and is listed in the records. */
	@Test
	public void withdrawWithinBalance() {
		Customer c = login(PHONE);
		perfect(c);
		MyleftMoney home = open(MyleftMoney.class);
		waitUntil("balances", () -> text(home, R.id.tvbklay).equals("我的银行卡"));
		click(home, R.id.tvtxlay);
		ShopTxActivity a = open(ShopTxActivity.class, next(home, ShopTxActivity.class));
		// Polling the ￥-prefixed balance also ensures the account data has loaded.
		waitUntil("account", () -> text(a, R.id.tvsummoney).equals("￥5000.00"));
		assertEquals("工商银行", text(a, R.id.useracountbank));

		type(a, R.id.usertxmonet, "100");
		click(a, R.id.savebtn);
		waitUntil("SMS code", () -> ShopServer.lastSmsCode(PHONE) != null && popup() != null && "验证码已发送".equals(toast()));
		keyIn(popup().getContentView(), ShopServer.lastSmsCode(PHONE));
		Dialog d = waitForDialog(R.id.tvsendm);
		assertEquals("提现申请已提交，预计1-3个工作日到账", text(d.getWindow().getDecorView(), R.id.tvsendm));
		// BigDecimal.equals compares scale as well as value, so the balance must be exactly
		// 4900.00 (5000.00 − 100), with two decimals.
		assertEquals(new BigDecimal("4900.00"), c.balance);
		assertEquals(1, c.withdrawals.size());
		// Confirming finishes the withdraw screen. The records link is still tapped on that
		// finishing activity.
		d.findViewById(R.id.pickbtn).performClick();
		assertTrue(a.isFinishing());

		click(a, R.id.txmangelay);
		MyacountlistActivity records = open(MyacountlistActivity.class, next(a, MyacountlistActivity.class));
		android.widget.ListView list = records.findViewById(R.id.noticelist);
		// The adapter is set only once the records load. Waiting for a count of 1 before layout
		// ensures there is a row to read.
		waitUntil("records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		layout(list);
		View row = list.getChildAt(0);
		// A new withdrawal is listed as 申请中, with its amount shown to two decimals.
		assertEquals("申请中", text(row, R.id.tvstatuse));
		assertTrue(text(row, R.id.tvmoney).contains("100.00元"));
	}

	/** Withdrawal refusals: more than the balance is refused by the app; a wrong SMS code by the server. */
	@Test
	public void withdrawRefusals() throws Exception {
		Customer c = login(PHONE);
		perfect(c);
		ShopTxActivity a = open(ShopTxActivity.class);
		waitUntil("account", () -> text(a, R.id.tvsummoney).equals("￥5000.00"));
		type(a, R.id.usertxmonet, "5000.01");
		click(a, R.id.savebtn);
		// 5000.01 is one cent over 5000.00. The app refuses it itself, so no SMS code is recorded.
		assertEquals("金额超出可提金额", toast());
		assertEquals(null, ShopServer.lastSmsCode(PHONE));

		Thread.sleep(1100); // the button takes one tap a second
		type(a, R.id.usertxmonet, "100");
		click(a, R.id.savebtn);
		waitUntil("SMS code", () -> ShopServer.lastSmsCode(PHONE) != null && popup() != null && "验证码已发送".equals(toast()));
		// Picks a code sure to differ from the real one: 2222 if the server sent 1111, otherwise
		// 1111.
		String wrong = ShopServer.lastSmsCode(PHONE).equals("1111") ? "2222" : "1111";
		keyIn(popup().getContentView(), wrong);
		AccountJobsTest.waitForDialog("验证码错误"); // after the "验证码已发送" one
		// A refused code leaves the balance and the withdrawals untouched, so the debit happens
		// only after the code is accepted.
		assertEquals(new BigDecimal("5000.00"), c.balance);
		assertTrue(c.withdrawals.isEmpty());
	}

	/** Withdrawing: an amount that is no number (a lone decimal point) is refused by the app, without a crash or an SMS. */
	@Test
	public void withdrawalOfNoNumberIsRefused() {
		Customer c = login(PHONE);
		perfect(c);
		ShopTxActivity a = open(ShopTxActivity.class);
		waitUntil("account", () -> text(a, R.id.tvsummoney).equals("￥5000.00"));
		// A lone "." is text that parses to no number. The app must reject it before asking for a
		// code.
		type(a, R.id.usertxmonet, ".");
		click(a, R.id.savebtn);
		assertEquals("请输入正确的提现金额", toast());
		assertEquals(null, ShopServer.lastSmsCode(PHONE));
	}
	/** The balance ledger lists what moved the balance (here the promoter earnings moved into it). */
	@Test
	public void balanceLedger() {
		Customer c = login(PHONE);
		XfjActivity xfj = open(XfjActivity.class);
		waitUntil("earnings", () -> text(xfj, R.id.tvktxmoney).equals("20.00"));
		click(xfj, R.id.txtobalance);
		// compareTo ignores scale, so 5000 + 20 = 5020 matches however many decimals the server
		// keeps.
		waitUntil("moved", () -> c.balance.compareTo(new BigDecimal("5020")) == 0);

		MyleftMoney home = open(MyleftMoney.class);
		click(home, R.id.tvmxlay);
		CYassitActivity a = open(CYassitActivity.class, next(home, CYassitActivity.class));
		android.widget.ListView list = a.findViewById(R.id.acountlist);
		waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		layout(list);
		View row = list.getChildAt(0);
		assertEquals("推广收益转入", text(row, R.id.acountdes));
		// The row shows the signed change and the balance after it: +20.00 on 5000.00 gives
		// 5020.00.
		assertEquals("+20.00", text(row, R.id.tvtime));
		assertEquals("余额:5020.00", text(row, R.id.tvchange));
	}

	/** The consumption-credit ledger lists the credit that converted points brought. */
	@Test
	public void consumptionCreditLedger() {
		Customer c = login(PHONE);
		MineJfDhAct dh = open(MineJfDhAct.class);
		// The hint holds the convertible points, 200. Waiting on it ensures the screen has loaded
		// before input.
		waitUntil("points", () -> "可兑换积分200".equals(((TextView) dh.findViewById(R.id.ed_input)).getHint().toString()));
		type(dh, R.id.ed_input, "100");
		click(dh, R.id.tv_save);
		waitUntil("converted", () -> c.depositLedger.size() == 1);

		HomeActivity home = tab(HomeActivity.class);
		click(home, R.id.loginlay); // the balance header
		AcountListActivity a = open(AcountListActivity.class, next(home, AcountListActivity.class));
		android.widget.ListView list = a.findViewById(R.id.acountlist);
		waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		layout(list);
		View row = list.getChildAt(0);
		assertEquals("积分兑换", text(row, R.id.acountdes));
		// Converting 100 points added 1.00, which takes the credit from 100.00 to 101.00. The
		// row's change ends with that 1.00.
		assertEquals("消费抵用金余额:101.00", text(row, R.id.acountbanl));
		assertTrue(text(row, R.id.tvchange).endsWith("1.00"));
	}

	/** Me → 自动理财 (shown to investors): this month's investment income and the devices' income, with totals;
	 *  withdrawing asks for the account first. */
	@Test
	public void investmentIncome() {
		login(PHONE);
		ShopCenterActivity me = tab(ShopCenterActivity.class);
		// The investor row is polled because it becomes visible only after the screen loads.
		waitUntil("investor row", () -> me.findViewById(R.id.centsafelay).getVisibility() == View.VISIBLE);
		click(me, R.id.centsafelay);
		MyAotuSaleActivity a = open(MyAotuSaleActivity.class, next(me, MyAotuSaleActivity.class));
		android.widget.ListView list = a.findViewById(R.id.orderListView2);
		// The header total depends on the tab: 20.70 for this month's income and 554.40 after
		// switching to devices. Each is polled because the tab reloads.
		waitUntil("income", () -> text(a, R.id.tvtxmoney).equals("20.70"));
		assertEquals("2", text(a, R.id.tvsbnum));
		layout(list);
		assertEquals("收入: 12.50元", text(list.getChildAt(0), R.id.tvinput));

		click(a, R.id.lay2);
		waitUntil("devices", () -> text(a, R.id.tvtxmoney).equals("554.40"));
		layout(list);
		assertEquals("设备编号 : SH-0001", text(list.getChildAt(0), R.id.tvsbno));

		click(a, R.id.txbtn);
		// Without an account, withdrawing opens the same ShopMebInfo form used elsewhere.
		waitForStart(a, ShopMebInfo.class);
	}

	/** The 199 package bought with Alipay (a paid answer): the rebate dialog leads to the order; once the payment is
	 *  notified, the package's credit and the VIP status. */
	@Test
	public void buy199Package() {
		Customer c = login(PHONE);
		BuyxfjActivity list = open(BuyxfjActivity.class);
		android.view.ViewGroup packs = list.findViewById(R.id.xfjcontentlay);
		waitUntil("packages", () -> packs.getChildCount() == 1);
		assertEquals("购买消费金套餐，开通VIP专享", text(list, R.id.tvhddes));
		packs.getChildAt(0).findViewById(R.id.xfjgoodimg).performClick();
		ShopXfjCarActivity a = open(ShopXfjCarActivity.class, next(list, ShopXfjCarActivity.class));
		assertEquals("￥199.00", text(a, R.id.goods_price));

		// lay1 picks the payment method, which the server later records as pay_way "1".
		click(a, R.id.lay1);
		java.util.Map<String, String> paid = new java.util.HashMap<String, String>();
		paid.put("resultStatus", "9000");
		// 9000 is Alipay's success status. The next PayTask call answers with this map.
		com.alipay.sdk.app.PayTask.setNextResultForTest(paid);
		click(a, R.id.oderpay);
		Dialog d = waitForDialog(R.id.tvmoney);
		assertEquals("199.00", text(d.getWindow().getDecorView(), R.id.tvmoney));
		// The customer's first order number on the server is the order just created.
		String no = server.orderNos(c.id).get(0);
		assertEquals("1", server.order(no).get("pay_way"));
		d.findViewById(R.id.chorderbtn).performClick();
		assertEquals(no, next(a, MyWyOrderDetail.class).getStringExtra("orderno"));
		assertTrue(server.notifyPaid(no));
		// Only after the server's paid notification does the credit reach 299.00 (100.00 + 199.00)
		// with VIP status on.
		assertEquals(new BigDecimal("299.00"), c.depositBalance);
		assertEquals("1", c.isExtendStatus);
	}

	/** The 199 package, refusal: Alipay answers unpaid, so the app says the payment was cancelled and nothing is credited. */
	@Test
	public void buy199PackageUnpaid() {
		Customer c = login(PHONE);
		Intent i = new Intent(app(), ShopXfjCarActivity.class);
		// The intent carries what the package list would pass: the product as JSON in resdata and
		// the isbuyxfj marker. The order screen opens directly.
		i.putExtra("resdata", "{\"p_id\":\"1901\",\"p_standard_id\":\"190101\",\"p_name\":\"199消费金套餐\",\"p_num\":1,\"p_m_price\":\"199.00\",\"p_standard\":\"\",\"p_img\":\"\",\"deposit_amt\":\"199.00\"}");
		i.putExtra("isbuyxfj", "is");
		ShopXfjCarActivity a = open(ShopXfjCarActivity.class, i);
		click(a, R.id.lay1);
		// No PayTask result is set here, so Alipay answers unpaid and the app shows the cancel
		// dialog.
		click(a, R.id.oderpay);
		Dialog d = waitForDialog(com.od.R.id.content);
		assertEquals("您取消支付宝支付", text(d.getWindow().getDecorView(), com.od.R.id.content));
		// The credit stays at its starting 100.00, and VIP status stays "0".
		assertEquals(new BigDecimal("100.00"), c.depositBalance);
		assertEquals("0", c.isExtendStatus);
	}

	/** Promoter earnings with the QR of the promotion link; moving them into the balance, then withdrawing asks for
	 *  the account first. */
	@Test
	public void promoterEarnings() throws Exception {
		Customer c = login(PHONE);
		XfjActivity a = open(XfjActivity.class);
		waitUntil("earnings", () -> text(a, R.id.tvktxmoney).equals("20.00"));
		Dialog guide = waitForDialog(R.id.regestlay);
		// A guide dialog shows on entry, and its regestlay is tapped before the QR is read.
		guide.findViewById(R.id.regestlay).performClick();
		// Unlike the invite screen's fixed host, this link is built on the server's base URL. Both
		// links end with p_uid set to the customer id.
		assertEquals(server.baseUrl() + "/hmgf/VMS/share.html?p_uid=" + c.id,
				ShareJobsTest.decodeQr((android.widget.ImageView) a.findViewById(R.id.codeimg)));

		click(a, R.id.txtobalance);
		Dialog d = waitForDialog(R.id.yestrue);
		assertEquals("成功转入余额\n请到我的余额查看", text(d.getWindow().getDecorView(), com.od.R.id.content));
		// Moving 20.00 takes the balance from 5000.00 to 5020.00, and the earnings label then
		// drops to 0.00.
		assertEquals(new BigDecimal("5020.00"), c.balance);
		waitUntil("earnings moved", () -> text(a, R.id.tvktxmoney).equals("0.00"));
		d.findViewById(R.id.yestrue).performClick(); // 立即提现
		waitUntil("account screen", () -> {
			// peek leaves the intent queued while polling, and request code 18 marks the account
			// screen started for result.
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
			return r != null && r.requestCode == 18 && r.intent.getComponent().getClassName().equals(ShopMebInfo.class.getName());
		});

		// With earnings at 0.00, a second move is refused with a toast instead of a dialog.
		click(a, R.id.txtobalance); // nothing left to move
		assertEquals("还没钱可转哦，快去赚钱吧", toast());

		click(a, R.id.tgjlay);
		XfjAcountActivity ledger = open(XfjAcountActivity.class, next(a, XfjAcountActivity.class));
		// The ledger holds one entry, the move just made.
		waitUntil("ledger", () -> text(ledger, R.id.tvtoatle).equals("共: 1条"));
		assertEquals("明细", text(ledger, R.id.tvtitle));
	}

	/** Me → 传播积极 shows the referrer and the share count; the stats row opens the statistics page. */
	@Test
	public void promoterShareStats() {
		login(PHONE);
		ShopCenterActivity me = tab(ShopCenterActivity.class);
		click(me, R.id.my_share_link);
		XfjShareActivity a = open(XfjShareActivity.class, next(me, XfjShareActivity.class));
		// A share count of 0 means the customer has not shared yet. It is polled because the
		// screen loads it.
		waitUntil("share count", () -> text(a, R.id.tvsharenum).equals("0"));
		click(a, R.id.tjlay);
		waitForStart(a, AboutUsActivity.class);
		Intent i = started(a);
		assertEquals("统计", i.getStringExtra("title"));
		// The URL carries customer_id 10001 as a literal, so this assertion depends on the
		// logged-in customer having that id.
		assertEquals(server.baseUrl() + "/page/extend-account.html?customer_id=10001", i.getStringExtra("url"));
	}
}
