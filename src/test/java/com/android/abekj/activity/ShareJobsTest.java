/*
 * Drives the sharing screens through Robolectric with ShopTest's helpers: open starts an activity,
 * click taps a view, started returns the intent an activity launched, and toast and waitForToast
 * check toast text. The invite and poster screens are checked by decoding their QR bitmaps with
 * ZXing, so the test asserts the encoded link rather than an image. The share targets answer with
 * not-installed or failure toasts. The SDK callback activities are given crafted answers and must
 * show a result and finish.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.android.ibeierbuy.apshare.ShareEntryActivity;
import com.android.ibeierbuy.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting friends (link and QR), sharing a product, the share SDKs' answers. */
public class ShareJobsTest extends ShopTest {

	/** The text of the QR code an image view shows. */
	static String decodeQr(ImageView v) throws Exception {
		// The view must hold a BitmapDrawable, or the cast throws ClassCastException; if no code
		// can be read, decode throws NotFoundException and the test fails.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies every ARGB pixel with a stride equal to the width, which is the width×height
		// layout RGBLuminanceSource expects.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		// MultiFormatReader tries every format it supports, so any readable barcode passes here,
		// not only a QR code.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}

	/** Me → share: the invite screen shows the user, the registration gift note and the QR of the user's registration link;
	 *  the poster carries the same link; QQ and WeChat are not installed here. */
	@Test
	public void inviteFriends() throws Exception {
		Customer c = login("13800000000");
		open(MainActivity.class);
		ShopCenterActivity me = open(ShopCenterActivity.class);
		click(me, R.id.my_rela_share);
		Intent start = started(me);
		assertEquals(CenterShareActivity.class.getName(), start.getComponent().getClassName());
		CenterShareActivity a = open(CenterShareActivity.class, start);
		// The QR is asserted straight after opening, so it is already drawn. The gift note is
		// polled, because it counts only once it is visible and has text.
		assertEquals("https://share.example/VMS/share.html?p_uid=" + c.id, decodeQr((ImageView) a.findViewById(R.id.codeimg)));
		waitUntil("gift note", () -> a.findViewById(R.id.tvnote).getVisibility() == View.VISIBLE
				&& ((TextView) a.findViewById(R.id.tvnote)).getText().length() > 0);
		assertEquals("好友注册成功即可获得20.00元消费抵用金。", ((TextView) a.findViewById(R.id.tvnote)).getText().toString().trim());

		// WeChat's refusal is read from toast() at once, so it appears on the click itself. QQ's
		// failure comes later and has to be waited for.
		click(a, R.id.wxpy);
		assertEquals("您还未安装微信客户端！", toast());
		click(a, R.id.qqpy);
		waitForToast("QQ分享失败");

		// The poster opens with the very intent the invite screen launched, and its QR must encode
		// the same link with the same user id.
		click(a, R.id.hbpy);
		Intent i = started(a);
		assertEquals(HbShareActivity.class.getName(), i.getComponent().getClassName());
		HbShareActivity poster = open(HbShareActivity.class, i);
		assertEquals("https://share.example/VMS/share.html?p_uid=" + c.id, decodeQr((ImageView) poster.findViewById(R.id.hbshare_code)));
	}

	/** Sharing a product from its detail through the share sheet: QQ and WeChat answer not installed. */
	@Test
	public void shareProduct() {
		login("13800000000");
		Intent i = new Intent(app(), DownPayGoodDetailAct.class);
		i.putExtra("goodid", "3001");
		DownPayGoodDetailAct a = open(DownPayGoodDetailAct.class, i);
		click(a, R.id.sharebtn);
		// The sheet is found by its fragment tag. A null here means the share tap did not show the
		// dialog.
		DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("share_dialog");
		assertNotNull(sheet);
		option(sheet.getView(), "微信好友").performClick();
		idle();
		waitForToastShown("您还未安装微信客户端！");

		click(a, R.id.sharebtn);
		// The fragment is looked up again rather than reusing the earlier reference, so the test
		// works whether or not the second tap creates a new sheet.
		sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("share_dialog");
		option(sheet.getView(), "QQ好友").performClick();
		waitForToast("QQ分享失败");
	}

	/**
	 * Searches depth-first for the first TextView whose whole text equals label, and returns null
	 * when none matches, including for a null root. A missing option then fails with a
	 * NullPointerException at performClick.
	 */
	private static View option(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
				View v = option(((ViewGroup) root).getChildAt(k), label);
				if (v != null) return v;
			}
		return null;
	}

	/** The share answers: WeChat's through its SDK's message channel to WXEntryActivity, Alipay's to
	 *  ShareEntryActivity; each shows its result and closes. */
	@Test
	public void shareCallbacks() {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		// errCode 0 is the WeChat SDK's success code, which must lead to the success toast.
		resp.errCode = 0;
		Intent sent = weChatSends(resp, WXEntryActivity.class);
		WXEntryActivity wx = open(WXEntryActivity.class, sent);
		assertEquals("微信分享成功", toast());
		assertTrue(wx.isFinishing());

		Intent ali = new Intent(app(), ShareEntryActivity.class);
		ali.putExtra("_alipay_sdk_command_type", 1);
		ali.putExtra("_alipay_sdk_error_code", -2);
		ShareEntryActivity ap = open(ShareEntryActivity.class, ali);
		assertEquals("您取消支付宝分享", toast());
		assertTrue(ap.isFinishing());
	}
}
