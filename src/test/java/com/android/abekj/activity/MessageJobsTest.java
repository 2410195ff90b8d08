package com.android.abekj.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.entity.YxInfo;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.android.ibeierbuy.TabHosting;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages (notice centre, push notifications, purchase-notice dialog, message detail) against the shop server
 *  stand-in. MainActivity's tabs host their activities as on a phone (TabHosting). */
@Config(shadows = {TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.RealTabActivity.class,
		TabHosting.NoSandboxActivities.class})
public class MessageJobsTest extends ShopTest {
	static final String PHONE = "13800000000";

	/** A platform order bought through the cart and checkout and paid with Alipay (the test's own paid answer and
	 *  the provider's notice); its order number. */
	String paidOrder(Customer c) {
		CartJobsTest.savedAddress(c);
		ShopIbeierCarActivity pay = CartJobsTest.checkout(CartJobsTest.cartWith(c, "1002"));
		click(pay, R.id.lay1);
		PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "9000"));
		click(pay, R.id.oderpay);
		CartJobsTest.awaitStart(pay, PaySucessActivity.class);
		String no = started(pay).getStringExtra("orderno");
		assertTrue(server.notifyPaid(no));
		return no;
	}

	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Counts the loads (pull-ups that start loading) of layout from now on. */
	static int[] loadsOf(SmartRefreshLayout layout) {
		int[] loads = {0};
		layout.setOnMultiListener(new SimpleMultiListener() {
			@Override
			public void onStateChanged(RefreshLayout l, RefreshState oldState, RefreshState newState) {
				if (newState == RefreshState.Loading) loads[0]++;
			}
		});
		return loads;
	}

	/** Home's notice icon opens the notice centre; its tabs show the server's account, order and platform
	 *  notices, a tab with more notices than last seen shows its "new" icon, and seeing a tab stores its counter;
	 *  an order notice opens the order, a platform notice its detail. */
	@Test
	public void noticeCentreShowsTheThreeKindsAndKeepsTheCounters() {
		Customer c = login(PHONE);
		String no = paidOrder(c);
		server.shipOrder(no, "顺丰", "SF1001");
		c.isPartner = "3";
		server.reviewPartner(c.id, true, "");

		MainActivity main = open(MainActivity.class);
		Activity home = main.getLocalActivityManager().getActivity("shop_home");
		click(home, R.id.noticeimg);
		waitForStart(main, NoticeMangeActivity.class);
		NoticeMangeActivity n = open(NoticeMangeActivity.class, started(main));
		CartJobsTest.await("account notices and the new-notice icons", () -> shows(n, "创业者申请") && shows(n, "您的创业者申请已通过")
				&& icon(n, R.id.imgn2) == R.drawable.norderfalse);
		int accounts = c.accountNotices.size();
		assertEquals(accounts, Pref_Utils.getInt(n, "plat_account_num", 0));
		assertEquals(R.drawable.nacount, icon(n, R.id.imgn1));
		assertEquals(R.drawable.nmessgfalse, icon(n, R.id.imgn3));

		click(n, R.id.lay3);
		CartJobsTest.await("order notices", () -> shows(n, "订单编号:" + no) && shows(n, "已发货"));
		assertEquals(c.orderNotices.size(), Pref_Utils.getInt(n, "plat_order_num", 0));
		ListView lv = n.findViewById(R.id.shareListView);
		lv.performItemClick(null, 1, 0);
		Intent order = started(n);
		assertEquals(MyOrderDetail.class.getName(), order.getComponent().getClassName());
		assertEquals(no, order.getStringExtra("orderno"));

		server.addPlatformNotice("春节放假通知", "春节期间发货顺延。");
		click(n, R.id.lay4);
		CartJobsTest.await("platform notices", () -> shows(n, "春节放假通知") && shows(n, "平台升级公告"));
		assertEquals(3, Pref_Utils.getInt(n, "plat_notice_num", 0));
		CartJobsTest.await("platform notices seen", () -> icon(n, R.id.imgn3) == R.drawable.nmessg);
		lv.performItemClick(null, 1, 0);
		ShopMesgDetailActivity d = open(ShopMesgDetailActivity.class, started(n));
		assertTrue(shows(d, "春节放假通知") && shows(d, "春节期间发货顺延。"));
	}

	/** A tap on the header row of the order notices opens nothing. */
	@Test
	public void headerRowOfTheOrderNoticesOpensNothing() {
		Customer c = login(PHONE);
		String no = paidOrder(c);
		server.shipOrder(no, "顺丰", "SF1001");
		NoticeMangeActivity n = open(NoticeMangeActivity.class);
		click(n, R.id.lay3);
		CartJobsTest.await("order notices", () -> shows(n, "订单编号:" + no));
		ListView lv = n.findViewById(R.id.shareListView);
		lv.performItemClick(null, 0, 0);
		assertEquals(null, started(n));
	}

	/** The platform notices come ten at a time, each pull-up at the end of the list bringing the next ten down
	 *  to the last notice, and a pull-down at the top brings back the first ten. */
	@Test
	public void platformNoticesPageByPullingUpAndRefreshByPullingDown() {
		login(PHONE);
		for (int i = 1; i <= 21; i++) server.addPlatformNotice("通知" + i, "第" + i + "条通知");
		NoticeMangeActivity n = open(NoticeMangeActivity.class);
		waitUntil("account notices", () -> shows(n, "暂无数据"));
		click(n, R.id.lay4);
		ListView lv = n.findViewById(R.id.shareListView);
		SmartRefreshLayout layout = n.findViewById(R.id.refreshLayout);
		int[] loads = loadsOf(layout);
		waitUntil("platform notices 1-10", () -> lv.getCount() == 1 + 10 && layout.getHeight() > 0);
		float top = layout.getHeight() * 0.1f, bottom = layout.getHeight() * 0.9f;
		for (int rows : new int[] {20, 23}) {
			// one pull-up that loads, then its rows: a second one while they are on their way would load the page twice
			int before = loads[0];
			waitUntil("a pull-up that loads rows to " + rows, () -> { drag(layout, bottom, top); return loads[0] > before; });
			waitUntil("platform notices to " + rows, () -> lv.getCount() == 1 + rows);
		}
		waitUntil("the last notice", () -> { drag(layout, bottom, top); return shows(n, "双十二活动"); });
		waitUntil("platform notices 1-10 again", () -> { drag(layout, top, bottom); return lv.getCount() == 1 + 10; });
	}

	/** A notification opened by the user reaches MyReceiver as JPush sends it: an order push opens that order's
	 *  detail (showing the server's order), a page push opens the page with its title. */
	@Test
	public void openedPushOpensTheOrderOrThePage() {
		Customer c = login(PHONE);
		String no = paidOrder(c);
		Application app = (Application) app();
		shadowOf(app).clearNextStartedActivities();

		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{\"orderNo\":\"" + no + "\"}"));
		idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(MyOrderDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(no, i.getStringExtra("orderno"));
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		MyOrderDetail d = open(MyOrderDetail.class, i);
		CartJobsTest.await("order detail", () -> shows(d, no));

		String url = server.baseUrl() + "/page/kf.html";
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{\"title\":\"双十二活动\",\"url\":\"" + url + "\"}"));
		idle();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("双十二活动", page.getStringExtra("title"));
		assertEquals(url, page.getStringExtra("url"));
	}

	/** On the credit tab a customer whose credit order is under review gets the server's purchase notice. */
	@Test
	public void creditTabShowsThePurchaseNotice() throws Exception {
		Customer c = login(PHONE);
		String no = creditOrder(c);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.shop_center);
		Dialog d = AccountJobsTest.waitForDialog("审核提醒");
		assertNotNull(AccountJobsTest.dialogShowing("您的订单" + no + "正在审核中"));
		AccountJobsTest.press(d, R.id.yestrue);
		assertTrue(!d.isShowing());
	}

	/** The message detail (orphan) shows the message it is given (a platform notice of the server). */
	@Test
	public void messageDetailShowsTheMessage() throws Exception {
		Customer c = login(PHONE);
		Map<String, String> p = new HashMap<String, String>();
		p.put("customer_id", c.id);
		p.put("pageNo", "1");
		p.put("pagesize", "10");
		JSONObject first = HttpUtil.Post("showBFPlatformNoticeAll_xls_V1.do", p).getJSONArray("resData").getJSONObject(0);
		first.put("add_time_str", first.getString("add_time"));
		Intent i = new Intent(app(), MesgDeatailActivity.class).putExtra("mebinfo", new YxInfo(first));
		MesgDeatailActivity a = open(MesgDeatailActivity.class, i);
		assertTrue(shows(a, first.getString("title")) && shows(a, first.getString("msg")) && shows(a, first.getString("add_time")));
		click(a, R.id.tsback);
		assertTrue(a.isFinishing());
	}

	/** A credit order placed as the credit checkout places it (under the platform's review). */
	private String creditOrder(Customer c) throws Exception {
		c.reportStatus = "2";
		c.isExtend = "1";
		CartJobsTest.savedAddress(c);
		JSONObject q = new JSONObject();
		q.put("customer_id", c.id);
		q.put("note", "");
		q.put("resdata", "{\"p_id\":\"2001\",\"p_name\":\"智能手机X\",\"p_num\":1,\"p_m_price\":\"2599.00\",\"p_standard\":\"128G 黑色\","
				+ "\"p_standard_id\":\"200101\",\"deposit_amt\":\"0\",\"p_img\":\"\"}");
		q.put("order_pay", "15.00");
		q.put("send_fee", "15.00");
		q.put("c_address_id", "A900");
		q.put("order_real_pay", "15.00");
		q.put("product_amt", "15.00");
		q.put("pay_way", "6");
		Map<String, String> p = new HashMap<String, String>();
		p.put("checkValue", com.android.hmkj.util.Des3.encode(q.toString(), com.android.hmkj.util.CommentUtil.getUUID(app())));
		p.put("customer_id", c.id);
		JSONObject r = HttpUtil.PostJson("addXYGSafePlatOrderPayV2_7_1fpe82p.do", p);
		assertEquals(r.toString(), "00", r.optString("returncode"));
		return r.optString("order_no");
	}
}
