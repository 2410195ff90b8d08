/*
 * Drives the QR scan screen from start to finish under Robolectric, without a real camera. Each
 * test logs in and opens CaptureActivity with camera permission granted. It sends surfaceCreated
 * to the preview's callbacks so the camera opens, then feeds NV21 preview frames that hold a
 * generated QR code until a condition on the screen holds. Merchant codes are DESede-encrypted,
 * Base64-encoded JSON, while H5 order and shared-product codes are plain URLs. Results are read
 * from the next started activity and its extras, the saved preferences, and the dialogs shown.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.zxing.decoding.CodeCreator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan a QR code; the three kinds of code (shared product, H5 order, merchant) and an unknown one. */
public class ScanJobsTest extends ShopTest {
	static final String PHONE = "13800000000";

	/** The scan screen as the Home scan button leaves it, with its camera open on the preview surface. */
	CaptureActivity scanner() {
		return scanner(new Intent(app(), CaptureActivity.class));
	}

	/**
	 * Permissions are granted before the activity opens so its permission checks pass.
	 * Robolectric's fake holder only records the callbacks the screen registers, so surfaceCreated
	 * is sent to each of them by hand, as a real surface would. idle() then runs the main-looper
	 * work this queues.
	 */
	CaptureActivity scanner(Intent intent) {
		shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CaptureActivity a = open(CaptureActivity.class, intent);
		SurfaceView preview = a.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		idle();
		return a;
	}

	/**
	 * Reads the camera manager's private field "camera" by reflection. A rename of that field
	 * fails with NoSuchFieldException, and a null value fails the test, since it means no camera
	 * was opened.
	 */
	static Camera camera(CaptureActivity a) throws Exception {
		Field f = a.getCameraManager().getClass().getDeclaredField("camera");
		f.setAccessible(true);
		Camera c = (Camera) f.get(a.getCameraManager());
		assertNotNull("camera open", c);
		return c;
	}

	/** A preview frame (NV21) showing a QR code of content, made by the app's CodeCreator, in the middle. */
	static byte[] frame(String content, int w, int h) {
		// The QR bitmap is 260 pixels square, so the frame must be at least that size on each
		// side. Otherwise left or top goes negative and the writes fall outside the array.
		int side = 260;
		Bitmap qr = CodeCreator.createQRCode(content, side, side, null);
		int[] px = new int[side * side];
		qr.getPixels(px, 0, side, 0, 0, side, side);
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes. For 640x480 that
		// is 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// The luma plane is filled with 255 (white) and the chroma with 128, the neutral value.
		// The frame is therefore a grey image with a white background.
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		int left = (w - side) / 2, top = (h - side) / 2;
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++) {
				int p = px[y * side + x];
				// Integer luma using weights 299/587/114 per thousand. Black gives 0; white gives
				// 255*1000/1000 = 255.
				int grey = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
				// Only the Y plane is written, centred in the frame. For 640x480, left =
				// (640-260)/2 = 190 and top = (480-260)/2 = 110.
				nv21[(top + y) * w + left + x] = (byte) grey;
			}
		return nv21;
	}

	/** Holds the code in front of the camera until the screen has handled it. */
	static void show(CaptureActivity a, String content, java.util.function.BooleanSupplier handled) throws Exception {
		Camera cam = camera(a);
		// The frame is built at the camera's own preview size, so its length matches what the
		// preview callback expects for one frame.
		Camera.Size size = cam.getParameters().getPreviewSize();
		byte[] nv21 = frame(content, size.width, size.height);
		long end = System.currentTimeMillis() + 10000;
		while (!handled.getAsBoolean()) {
			assertTrue("code not handled", System.currentTimeMillis() < end);
			// A fresh frame is sent on each outer round, in case one delivery does not lead to
			// handling. Between frames, up to 10 rounds of a 20 ms sleep plus idle() (about 200
			// ms) let other threads finish and post their results. The 10-second deadline turns a
			// code that is never handled into a failure.
			shadowOf(cam).invokePreviewCallback(nv21);
			for (int i = 0; i < 10 && !handled.getAsBoolean(); i++) {
				Thread.sleep(20);
				idle();
			}
		}
	}

	static boolean starts(CaptureActivity a, Class<?> target) {
		// peekNextStartedActivity does not remove the intent, so started(a) can still read the
		// same intent afterwards. The result is false when nothing has started or the intent names
		// no component.
		Intent i = shadowOf(a).peekNextStartedActivity();
		return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName());
	}

	/** A merchant's code as the shop prints it: its {mc_id, mc_name, mc_kind} under the app's scan key. */
	static String merchantCode(String id, String name, String kind) throws Exception {
		String json = "{\"mc_id\":\"" + id + "\",\"mc_name\":\"" + name + "\",\"mc_kind\":\"" + kind + "\"}";
		// The key's UTF-8 bytes are cut or zero-padded to 24 bytes, the key length DESede takes.
		byte[] k = Arrays.copyOf("REPLACE_WITH_DES3_SECRET_KEY".getBytes(StandardCharsets.UTF_8), 24);
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		// The Base64 text of the ECB/PKCS5 ciphertext is the QR content itself.
		return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
	}

	static String pref(String key) {
		// A missing key reads as "", so an unsaved merchant fails the equality checks below.
		return app().getSharedPreferences(Pref_Utils.PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void scanMerchantCode_opensFacePayForThatMerchant() throws Exception {
		login(PHONE);
		open(MainActivity.class);
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.codebtn);
		// The scanner is opened with the very intent Home started, so it runs as the scan button
		// launched it.
		Intent scan = started(home);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity a = scanner(scan);
		// Merchant kind "0" is expected to lead to CFacePayActivity, while kind "2" in the next
		// test leads to FacePayActivity. The mc_id and mc_name asserted after it must have been
		// saved to preferences by the time the hand-off happens.
		show(a, merchantCode("3", "邻里便利店", "0"), () -> starts(a, CFacePayActivity.class));
		assertEquals("3", pref("mc_id"));
		assertEquals("邻里便利店", pref("mc_name"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void merchantKinds_propertyCodeOpensPropertyFee() throws Exception {
		login(PHONE);
		CaptureActivity a = scanner();
		show(a, merchantCode("4", "阳光物业", "2"), () -> starts(a, FacePayActivity.class));
		assertEquals("4", pref("mc_id"));
	}

	@Test
	public void h5OrderLink_opensH5Pay() throws Exception {
		login(PHONE);
		CaptureActivity a = scanner();
		show(a, "https://api.shop.example/hmgf/h5/pay.html?torderid=H5001", () -> starts(a, H5CodePayActivity.class));
		// The torderid extra must carry the query value from the scanned link.
		assertEquals("H5001", started(a).getStringExtra("torderid"));
	}

	@Test
	public void sharedProductLink_opensCheckoutWithTheSharer() throws Exception {
		login(PHONE);
		String pid = "1001";
		CaptureActivity a = scanner();
		show(a, "https://api.shop.example/hmgf/VMS/sharepay_index.html?p_id=" + pid + "&userId=10001",
				() -> starts(a, ShopIbeierCarActivity.class));
		Intent next = started(a);
		assertEquals("10001", next.getStringExtra("shar_user_id"));
		// The resdata text is passed as the assertion message, so a failure shows what the
		// checkout actually received.
		assertTrue(next.getStringExtra("resdata"), next.getStringExtra("resdata").contains("\"p_id\":\"" + pid + "\""));
	}

	/** The wait box of a shared product's lookup closes once the lookup is answered: when the checkout opens, and when
	 *  the product is not found (the code cannot be read). */
	@Test
	public void sharedProductLookup_closesItsWaitBox() throws Exception {
		login(PHONE);
		CaptureActivity a = scanner();
		show(a, "https://api.shop.example/hmgf/VMS/sharepay_index.html?p_id=1001&userId=10001",
				() -> starts(a, ShopIbeierCarActivity.class));
		// The extra idle lets the lookup's answer close the wait box before it is checked.
		idle();
		assertFalse(waitBoxShows());
		// A second scanner is used for the unknown product 9999, whose lookup fails and must show
		// the cannot-read dialog.
		CaptureActivity b = scanner();
		show(b, "https://api.shop.example/hmgf/VMS/sharepay_index.html?p_id=9999&userId=10001",
				() -> PayJobsTest.dialogShows("无法识别，请更换二维码"));
		idle();
		assertFalse(waitBoxShows());
	}

	/** A customer who has already had the one special offer a customer may buy (特惠土鸡蛋) scans its share code: the
	 *  shop's note says so, not that the code cannot be read. */
	@Test
	public void sharedSpecialOfferAlreadyHad_showsTheShopsNote() throws Exception {
		Customer c = login(PHONE);
		CartJobsTest.savedAddress(c);
		JSONObject q = new JSONObject();
		q.put("resdata", "[{\"p_id\":\"1006\",\"p_num\":1}]");
		q.put("c_address_id", "A900");
		q.put("pay_way", "1");
		Map<String, String> p = new HashMap<String, String>();
		// The order payload is Des3-encrypted under the device UUID as checkValue. A returncode of
		// "00" means the server has recorded this customer's one purchase of product 1006.
		p.put("checkValue", Des3.encode(q.toString(), CommentUtil.getUUID(app())));
		p.put("customer_id", c.id);
		JSONObject r = HttpUtil.Post("addBFGSafePlatMcOrderV2_46pe82p.do", p);
		assertEquals(r.toString(), "00", r.optString("returncode"));
		CaptureActivity a = scanner();
		show(a, "https://api.shop.example/hmgf/VMS/sharepay_index.html?p_id=1006&userId=10001",
				() -> PayJobsTest.dialogShows("特惠商品每人限购1份") || PayJobsTest.dialogShows("无法识别，请更换二维码"));
		assertTrue(PayJobsTest.dialogShows("特惠商品每人限购1份"));
		assertFalse(waitBoxShows());
	}

	static boolean waitBoxShows() {
		// Only a ProgressDialog that is still showing counts; dialogs that were shown and then
		// dismissed do not.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
		return false;
	}

	@Test
	public void unknownCode_saysItCannotBeRead() throws Exception {
		login(PHONE);
		CaptureActivity a = scanner();
		show(a, "hello", () -> PayJobsTest.dialogShows("无法识别，请更换二维码"));
		// An unknown code must start no activity at all.
		assertTrue(shadowOf(a).peekNextStartedActivity() == null);
	}
}
