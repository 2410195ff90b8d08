/*
 * Follows a mall order from purchase to review. Orders are bought through CartJobsTest's checkout
 * and paid with a queued Alipay result and the server's paid notice. The server then ships them,
 * so the detail, logistics and receipt screens have something to show. Each recorded start is
 * opened explicitly with open, because Robolectric records starts without launching them. The
 * review tests feed the photo pickers by hand, either with a PNG handed back as the picker's
 * result or with a file written where the camera intent asks. The server's uploads and order
 * fields then confirm what arrived.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.entity.ImageItem;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopserver.Customer;

import static com.android.abekj.activity.CartJobsTest.await;
import static com.android.abekj.activity.CartJobsTest.awaitStart;
import static com.android.abekj.activity.CartJobsTest.awaitToast;
import static com.android.abekj.activity.CartJobsTest.clickDialogButton;
import static com.android.abekj.activity.CartJobsTest.dialogShows;
import static com.android.abekj.activity.CartJobsTest.row;
import static com.android.abekj.activity.CartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, detail and confirm receipt, logistics, and reviewing an order with photos. */
public class OrderJobsTest extends ShopTest {
	static final String PHONE = "13800000000";

	/** An order bought through the platform checkout (to the saved address) and paid with Alipay (the test's own
	 *  paid answer and the provider's notice); its order number. */
	String paidOrder(Customer c, ShopIbeierCarActivity pay) {
		// lay1 chooses Alipay. The result has to be queued before the pay click reads it.
		click(pay, R.id.lay1);
		Map<String, String> paid = new HashMap<String, String>();
		paid.put("resultStatus", "9000");
		PayTask.setNextResultForTest(paid);
		click(pay, R.id.oderpay);
		awaitStart(pay, PaySucessActivity.class);
		String no = started(pay).getStringExtra("orderno");
		// Tests go on to ship the order, which assumes this paid notice was accepted.
		assertTrue(server.notifyPaid(no));
		return no;
	}

	MyOrderDetail detail(String no) {
		MyOrderDetail d = open(MyOrderDetail.class, new Intent(app(), MyOrderDetail.class).putExtra("orderno", no));
		// The detail loads asynchronously. Waiting for the order number in ordeno1 means its
		// fields are filled before the caller reads them.
		await("order detail", () -> no.equals(text(d, R.id.ordeno1)));
		return d;
	}

	@Test
	public void myOrdersListsByStateOpensTheDetailAndConfirmsReceipt() {
		Customer c = login(PHONE);
		CartJobsTest.savedAddress(c);
		// Two products in one cart produce the 共2件商品 row checked below.
		String no = paidOrder(c, CartJobsTest.checkout(CartJobsTest.cartWith(c, "1002", "1003")));

		ShopCenterActivity me = open(ShopCenterActivity.class);
		click(me, R.id.centorderlay);
		MyOderActivity orders = open(MyOderActivity.class, started(me));
		ListView lv = (ListView) orders.findViewById(R.id.orderListView2);
		click(orders, R.id.tv6);
		// tv6 shows the platform orders. The adapter is null until the first load arrives, hence
		// the null check.
		await("platform orders", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View r = row(lv, "共2件商品");
		assertNotNull(r);
		assertTrue(row(lv, "实付款：￥119.90") != null && row(lv, "待发货") != null);

		// the shop ships: the order leaves the "待发货" tab for "发货中"
		server.shipOrder(no, "顺丰速运", "SF1234567890");
		// After shipping, the tv2 tab must be empty and the tv3 tab must hold the order.
		click(orders, R.id.tv2);
		await("no order waiting to ship", () -> shows(orders, "暂无数据") && lv.getAdapter().getCount() == 0);
		click(orders, R.id.tv3);
		await("shipping order", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 && row(lv, "发货中") != null);

		// The shipping tab's only order sits at position 0, and its row view is passed as a tap
		// would pass it.
		lv.performItemClick(row(lv, "发货中"), 0, 0);
		Intent i = started(orders);
		assertEquals(MyOrderDetail.class.getName(), i.getComponent().getClassName());
		MyOrderDetail d = open(MyOrderDetail.class, i);
		await("order detail", () -> shows(d, "卖家已发货"));
		assertTrue(shows(d, "电热水壶") && shows(d, "抽纸24包") && shows(d, "x 1"));
		// The order sum is 124.90 against 119.90 paid, a gap of 5.00 that matches the list row's
		// 实付款.
		assertEquals("￥124.90", text(d, R.id.order_sum1));
		assertEquals("￥119.90", text(d, R.id.tvpaymoney));
		assertEquals("收件人: 李四", text(d, R.id.order_nam1));

		click(d, R.id.savebtn);
		assertTrue(dialogShows("是否收货确认"));
		clickDialogButton("确定");
		await("receipt confirmed", () -> shows(d, "订单已完成"));
		assertEquals("2", server.order(no).get("send_status"));
		// reviewOfTheReceivedOrder relies on this button being enabled once the order is finished.
		assertTrue(d.findViewById(R.id.plbtn).isEnabled());
	}

	@Test
	public void logisticsShowTheCarrierAndTraceOfAShippedOrder() {
		Customer c = login(PHONE);
		CartJobsTest.savedAddress(c);
		String no = paidOrder(c, CartJobsTest.buyNow("1003"));
		server.shipOrder(no, "顺丰速运", "SF1234567890");
		MyOrderDetail d = detail(no);
		// wlinfolay records the logistics start, which is opened from that intent.
		click(d, R.id.wlinfolay);
		Intent i = started(d);
		assertEquals(MyWlInfoActivity.class.getName(), i.getComponent().getClassName());
		MyWlInfoActivity wl = open(MyWlInfoActivity.class, i);
		await("trace", () -> shows(wl, "在途中"));
		assertEquals("顺丰速运", text(wl, R.id.tvkdname));
		assertEquals("SF1234567890", text(wl, R.id.tvkdno));
		assertTrue(shows(wl, "顺丰速运已揽收") && shows(wl, "快件运输中"));
		click(wl, R.id.copybtn);
		// The toast is read with no wait, so the copy and its toast both happen within the click.
		assertEquals("复制成功", toast());
	}

	/** The shipped order received on its detail, whose review button opens the review screen of its product. */
	SendPLListActivity reviewOfTheReceivedOrder(String no) {
		// Receipt is confirmed through the dialog's 确定 before plbtn is pressed, so the review
		// opens on a finished order.
		server.shipOrder(no, "顺丰速运", "SF1234567890");
		MyOrderDetail d = detail(no);
		click(d, R.id.savebtn);
		clickDialogButton("确定");
		await("received", () -> shows(d, "订单已完成"));
		click(d, R.id.plbtn);
		SendPLListActivity review = open(SendPLListActivity.class, started(d));
		// buyNow("1003") orders the single product whose name is awaited here.
		await("product to review", () -> shows(review, "抽纸24包"));
		return review;
	}

	@Test
	public void aReviewWithAPhotoReachesTheShop() throws Exception {
		Customer c = login(PHONE);
		CartJobsTest.savedAddress(c);
		String no = paidOrder(c, CartJobsTest.buyNow("1003"));
		SendPLListActivity review = reviewOfTheReceivedOrder(no);

		// the photo slot's "+" opens the choice; "从相册选择" (storage granted) opens the app's image picker
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		RecyclerView photos = (RecyclerView) review.findViewById(R.id.recyclerView);
		// The RecyclerView is measured and laid out by hand at 1080 pixels wide, so its first
		// tile, the + slot, exists as child 0 to click.
		photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
		photos.layout(0, 0, 1080, 1000);
		photos.getChildAt(0).performClick();
		// The choice is a PopupWindow, found through the application's shadow as the latest one
		// shown.
		View choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		choice.findViewById(R.id.pick).performClick();
		Intent picker = started(review);
		assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
		ImageGridActivity grid = open(ImageGridActivity.class, picker);
		assertEquals("完成", text(grid, com.kc.openset.R.id.btn_preview));
		// With nothing chosen yet, the picker's done button starts disabled.
		assertFalse(grid.findViewById(com.kc.openset.R.id.btn_preview).isEnabled());

		// the picker hands back the chosen picture as it does: "mImageUrl", a list of ImageItem
		File img = new File(review.getCacheDir(), "picked.png");
		java.awt.image.BufferedImage bmp = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// A solid 40 by 30 image gives the written PNG real content, so the uploaded bytes can be
		// checked.
		for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) bmp.setRGB(x, y, 0x3366CC);
		assertTrue(javax.imageio.ImageIO.write(bmp, "png", img));
		ImageItem item = new ImageItem();
		item.path = img.getAbsolutePath();
		item.size = img.length();
		ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
		chosen.add(item);
		// The result is delivered against the picker's own intent, so the screen sees the request
		// it started.
		shadowOf(review).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("mImageUrl", chosen));

		type(review, R.id.plcontent, "纸很柔软，物流很快");
		click(review, R.id.sendplbtn);
		awaitToast("评价成功");
		assertTrue(review.isFinishing());
		// One photo was chosen, so exactly one upload is expected, tagged with this order's
		// number.
		List<Map<String, Object>> ups = server.uploads();
		assertEquals(1, ups.size());
		assertEquals(no, ups.get(0).get("order_no"));
		assertTrue(((byte[]) ups.get(0).get("bytes")).length > 0);
		assertEquals(Boolean.TRUE, server.order(no).get("_commented"));

		// the product's review list (GoodPlListActivity, opened from its detail with these extras) shows it
		GoodPlListActivity pl = open(GoodPlListActivity.class, new Intent(app(), GoodPlListActivity.class)
				.putExtra("goodid", "1003").putExtra("goodggid", ""));
		// The header count of 1 shows this review is the product's only one.
		await("review listed", () -> shows(pl, "纸很柔软，物流很快") && shows(pl, "商品评价(1)"));
	}

	/** Reviewing an order with the camera: two photos taken for the review are both uploaded, each its own picture. */
	@Test
	public void twoCameraPhotosOfAReviewAreBothUploaded() throws Exception {
		Customer c = login(PHONE);
		CartJobsTest.savedAddress(c);
		String no = paidOrder(c, CartJobsTest.buyNow("1003"));
		SendPLListActivity review = reviewOfTheReceivedOrder(no);
		// Camera and storage are granted and external storage is marked mounted, so the screen
		// asks for a capture into a file there.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecyclerView photos = (RecyclerView) review.findViewById(R.id.recyclerView);
		// Round n clicks tile n: after n photos, the + tile sits at index n.
		for (int n = 0; n < 2; n++) {
			// the "+" tile (after the photos taken) and "拍照"; the camera writes its picture where it is asked to
			photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
			photos.layout(0, 0, 1080, 1000);
			photos.getChildAt(n).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.capture).performClick();
			Intent camera = started(review);
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The output URI's path begins with /external/. That prefix is stripped to place the
			// file under the external storage directory.
			File shot = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
			// Widths of 40 and then 60 make the two PNGs differ, which the final byte comparison
			// relies on.
			assertTrue(javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40 + 20 * n, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", shot));
			shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);
			// Five seconds of looper time let the screen take in the returned photo before the
			// next round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		click(review, R.id.sendplbtn);
		awaitToast("评价成功");
		List<Map<String, Object>> ups = server.uploads();
		assertEquals(2, ups.size());
		// Different bytes show that each upload is its own picture, not the same file sent twice.
		assertFalse(Arrays.equals((byte[]) ups.get(0).get("bytes"), (byte[]) ups.get(1).get("bytes")));
	}
}
