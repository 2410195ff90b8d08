package com.android.abekj.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.MD5Util;
import com.android.hmkj.util.Pref_Utils;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.android.ibeierbuy.TabHosting;
import com.android.ibeierbuy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import shopserver.Customer;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, passwords, log out and their refusals, against the shop server stand-in.
 *  MainActivity's tabs host their activities as on a phone (TabHosting); the phone's geocoder answers the
 *  place the test puts the phone at (AccountJobsTest.Places). */
@Config(shadows = {TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.RealTabActivity.class,
		TabHosting.NoSandboxActivities.class, AccountJobsTest.Places.class})
public class AccountJobsTest extends ShopTest {
	static final String SEEDED = "13800000000";
	static final String NEW_PHONE = "13900001111";
	static final int[] KEYS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_six,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };

	/** The phone's geocoder: the address of the place the test put the phone at. */
	@Implements(Geocoder.class)
	public static class Places {
		static List<Address> here = Collections.emptyList();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return here;
		}
	}

	/** Location on and permitted, the phone in Beijing's Chaoyang district (the Baidu location stand-in reads it). */
	static void phoneInBeijing() {
		shadowOf((Application) app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(39.92);
		l.setLongitude(116.46);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("北京市");
		a.setLocality("北京市");
		a.setSubLocality("朝阳区");
		List<Address> list = new ArrayList<Address>();
		list.add(a);
		Places.here = list;
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(Pref_Utils.PREF_NAME, Context.MODE_PRIVATE);
	}

	/** The phone number the login screens left in the preferences (CheckPhoneActivity stores it before the code step). */
	static void phoneTyped(String phone) {
		prefs().edit().putString("userphone", phone).commit();
	}

	static Intent next(Activity a, Class<?> target) {
		waitForStart(a, target);
		return started(a);
	}

	static String uuid() {
		return CommentUtil.getUUID(app());
	}

	/** The showing dialog with this text (the app's alert BaseActivity.ShowAlter or its own dialogs), or null. */
	static Dialog dialogShowing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) continue;
			List<String> t = new ArrayList<String>();
			collect(d.getWindow().getDecorView(), t);
			for (String s : t) if (s.contains(text)) return d;
		}
		return null;
	}

	static Dialog waitForDialog(String text) {
		waitUntil("dialog " + text, () -> dialogShowing(text) != null);
		return dialogShowing(text);
	}

	static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	/** Types the code on AbeRegstActivity's keypad popup (opened by touching the code boxes if it is not up). */
	static void keyIn(AbeRegstActivity a, String code) {
		PopupWindow p = shadowOf((Application) app()).getLatestPopupWindow();
		if (p == null || !p.isShowing()) {
			long t = SystemClock.uptimeMillis();
			a.findViewById(R.id.smslay).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			p = shadowOf((Application) app()).getLatestPopupWindow();
		}
		assertTrue(p.isShowing());
		for (char ch : code.toCharArray()) p.getContentView().findViewById(KEYS[ch - '0']).performClick();
		idle();
	}

	/** Phone number to the code screen: CheckPhoneActivity sends the code and opens AbeRegstActivity with its title. */
	static AbeRegstActivity codeStep(CheckPhoneActivity phone, String number) {
		type(phone, R.id.checkphone_phone, number);
		click(phone, R.id.checkphone_next);
		Intent toCode = next(phone, AbeRegstActivity.class);
		assertEquals(phone.getIntent().getStringExtra("title"), toCode.getStringExtra("title"));
		AbeRegstActivity regst = open(AbeRegstActivity.class, toCode);
		waitUntil("location fix", () -> regst.loca != null);
		return regst;
	}

	/** Phone login with the SMS code: the Home header's notices need a login; a new number gets an SMS code from the stand-in
	 *  and registers with it (the registration gift dialog); RESULT_OK goes back along the chain to the Home tab,
	 *  which opens the notices; the preferences hold the user as BaseActivity reads them. */
	@Test
	public void newUserRegistersWithPhoneAndSmsCodeFromTheHome() {
		phoneInBeijing();
		MainActivity main = open(MainActivity.class);
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("shop_home");
		click(home, R.id.noticeimg);
		Intent toLogin = next(main, CheckLoginActivity.class);
		CheckLoginActivity login = open(CheckLoginActivity.class, toLogin);
		click(login, R.id.phonelogin);
		Intent toPhone = next(login, CheckPhoneActivity.class);
		assertEquals("请输入手机号", toPhone.getStringExtra("title"));
		CheckPhoneActivity phone = open(CheckPhoneActivity.class, toPhone);
		AbeRegstActivity regst = codeStep(phone, NEW_PHONE);
		assertEquals("验证码已发送", toast());
		assertTrue(shows(regst, "139 0000 1111"));

		keyIn(regst, ShopServer.lastSmsCode(NEW_PHONE));
		assertTrue(regst.findViewById(R.id.savebtn).isEnabled());
		click(regst, R.id.savebtn);
		Dialog gift = waitForDialog("20.00 元");
		press(gift, R.id.canclebtn);
		assertEquals(Activity.RESULT_OK, shadowOf(regst).getResultCode());
		assertTrue(regst.isFinishing());
		shadowOf(phone).receiveResult(regst.getIntent(), Activity.RESULT_OK, null);
		assertTrue(phone.isFinishing());
		shadowOf(login).receiveResult(toPhone, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		shadowOf(home).receiveResult(toLogin, Activity.RESULT_OK, null);
		next(main, NoticeMangeActivity.class);

		Customer c = server.customerByPhone(NEW_PHONE);
		assertNotNull(c);
		assertEquals(uuid(), c.key);
		assertEquals("北京市", c.province);
		assertEquals("朝阳区", c.area);
		assertEquals("20.00", c.depositBalance.toPlainString());
		assertEquals(1, prefs().getInt("islogin", -1));
		assertEquals(c.id, prefs().getString("userid", ""));
		assertEquals(NEW_PHONE, prefs().getString("userphone", ""));
		HomeActivity again = open(HomeActivity.class);
		assertEquals(1, BaseActivity.islogin);
		assertEquals(c.id, again.userid);
		assertEquals(View.VISIBLE, again.findViewById(R.id.loginlay).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.nologinlay).getVisibility());
	}

	/** Phone login with no location (the permission not given): the new number still registers with its SMS code. */
	@Test
	public void newUserRegistersWithoutALocation() {
		CheckPhoneActivity phone = open(CheckPhoneActivity.class,
				new Intent(app(), CheckPhoneActivity.class).putExtra("title", "请输入手机号"));
		type(phone, R.id.checkphone_phone, NEW_PHONE);
		click(phone, R.id.checkphone_next);
		AbeRegstActivity regst = open(AbeRegstActivity.class, next(phone, AbeRegstActivity.class));
		assertNull(regst.loca);
		keyIn(regst, ShopServer.lastSmsCode(NEW_PHONE));
		click(regst, R.id.savebtn);
		press(waitForDialog("20.00 元"), R.id.canclebtn);
		assertEquals(Activity.RESULT_OK, shadowOf(regst).getResultCode());
		assertNotNull(server.customerByPhone(NEW_PHONE));
		assertEquals(1, prefs().getInt("islogin", -1));
	}

	/** WeChat and QQ login: neither app is installed here, so each stops with the app's own message. */
	@Test
	public void weChatAndQqLoginsStopWhereTheirSdksDo() {
		CheckLoginActivity login = open(CheckLoginActivity.class);
		click(login, R.id.wxlogin);
		waitForToast("您还未安装微信客户端！");
		click(login, R.id.qqlogin);
		waitForToast("QQ授权登录失败");
		assertNull(started(login));
	}

	/** WeChat login: with WeChat installed the login screen asks it for a sign-in; its answer, a SendAuth code, reaches
	 *  WXEntryActivity through the SDK, which asks WeChat's API (the stand-in, through wechat.api) for the token and
	 *  the user and logs in the account bound to that WeChat user. */
	@Test
	public void weChatLoginLogsInTheBoundAccount() throws Exception {
		Customer c = server.customerByPhone(SEEDED);
		c.wxUid = HttpUtil.getRequest(server.baseUrl() + "/sns/oauth2/access_token?code=WXCODE1").getString("openid");
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[] { new Signature("00") };
		shadowOf(app().getPackageManager()).installPackage(weChat);
		CheckLoginActivity login = open(CheckLoginActivity.class);
		click(login, R.id.wxlogin);
		assertEquals("com.tencent.mm", shadowOf((Application) app()).getNextStartedActivity().getComponent().getPackageName());

		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "WXCODE1";
		WXEntryActivity wx = open(WXEntryActivity.class, weChatSends(resp, WXEntryActivity.class));
		waitUntil("WeChat login", wx::isFinishing);
		assertTrue(login.isFinishing());
		assertEquals(1, prefs().getInt("islogin", -1));
		assertEquals(c.id, prefs().getString("userid", ""));
		assertEquals(uuid(), c.key);
		assertTrue(c.nickname, c.nickname.startsWith("微信用户"));
	}

	/** Binding a phone with the SMS code: a QQ account without a phone (the SDK's user info, which cannot come here, is handed to the
	 *  app's QQLogin as the SDK would) is sent to bind one; the SMS code binds the phone to that account. */
	@Test
	public void qqAccountBindsItsPhoneWithTheSmsCode() throws Exception {
		phoneInBeijing();
		server.setSetting("welcome_deposit", "0");
		CheckLoginActivity login = open(CheckLoginActivity.class);
		prefs().edit().putString("qqopenId", "QQ-OPENID-7").commit();
		login.QQLogin(new JSONObject().put("nickname", "小Q").put("figureurl_qq_2", ""));
		Intent toPhone = next(login, CheckPhoneActivity.class);
		assertEquals("绑定手机号", toPhone.getStringExtra("title"));
		String qqId = prefs().getString("userid", "");
		assertEquals(-1, prefs().getInt("islogin", -1));

		CheckPhoneActivity phone = open(CheckPhoneActivity.class, toPhone);
		assertTrue(shows(phone, "绑定手机号"));
		AbeRegstActivity regst = codeStep(phone, "13700002222");
		keyIn(regst, ShopServer.lastSmsCode("13700002222"));
		click(regst, R.id.savebtn);
		waitUntil("bound", regst::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(regst).getResultCode());

		Customer c = server.customer(qqId);
		assertEquals("13700002222", c.uname);
		assertEquals("QQ-OPENID-7", c.qqUid);
		assertEquals("小Q", c.nickname);
		assertEquals(1, prefs().getInt("islogin", -1));
		assertEquals("13700002222", prefs().getString("userphone", ""));
	}

	/** The password login of the stored phone number logs the user in. */
	@Test
	public void passwordLoginStoresTheUser() {
		phoneTyped(SEEDED);
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.psw_text, "123456");
		click(a, R.id.login_btn);
		waitUntil("login", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, prefs().getInt("islogin", -1));
		assertEquals("10001", prefs().getString("userid", ""));
		assertEquals("张三", prefs().getString("username", ""));
		assertFalse(prefs().contains("userpsw"));
		assertEquals(uuid(), server.customerByPhone(SEEDED).key);
	}

	/** An empty field, a wrong password, a wrong phone number and a wrong SMS code: each shows the app's message
	 *  and nobody is logged in. */
	@Test
	public void emptyFieldWrongPasswordAndWrongCodeAreRefused() {
		phoneTyped(SEEDED);
		LoginActivity a = open(LoginActivity.class);
		click(a, R.id.login_btn);
		assertEquals("请输入密码!", toast());
		type(a, R.id.psw_text, "654321");
		click(a, R.id.login_btn);
		waitForToast("账号或密码错误");

		phoneInBeijing();
		CheckPhoneActivity phone = open(CheckPhoneActivity.class,
				new Intent(app(), CheckPhoneActivity.class).putExtra("title", "请输入手机号"));
		type(phone, R.id.checkphone_phone, "1390000");
		click(phone, R.id.checkphone_next);
		assertEquals("请输入正确的手机号", toast());
		AbeRegstActivity regst = codeStep(phone, NEW_PHONE);
		String code = ShopServer.lastSmsCode(NEW_PHONE);
		keyIn(regst, code.equals("1234") ? "4321" : "1234");
		click(regst, R.id.savebtn);
		waitForToast("验证码错误");
		assertNull(server.customerByPhone(NEW_PHONE));
		assertEquals(-1, prefs().getInt("islogin", -1));
	}

	/** The password login's "09": the account is logged in on another device; the alert leads to ResetPassdword, whose SMS code sets
	 *  a new password and logs this device in. */
	@Test
	public void loggedInElsewhereLeadsToAResetThatLogsIn() {
		server.loginAs(SEEDED, "ANOTHER-PHONE");
		phoneTyped(SEEDED);
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.psw_text, "123456");
		click(a, R.id.login_btn);
		press(waitForDialog("您的账号已在其他设备登录"), R.id.yestrue);
		Intent toReset = next(a, ResetPassdword.class);
		ResetPassdword reset = open(ResetPassdword.class, toReset);
		click(reset, R.id.btngetcode);
		waitForToast("验证码已发送");
		type(reset, R.id.usercode, ShopServer.lastSmsCode(SEEDED));
		type(reset, R.id.userpdw1, "abc123");
		click(reset, R.id.btnAccept);
		press(waitForDialog("找回密码提示"), R.id.yestrue);
		assertTrue(reset.isFinishing());
		shadowOf(a).receiveResult(toReset, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		Customer c = server.customerByPhone(SEEDED);
		assertEquals(MD5Util.getMD5("abc123"), c.passwd);
		assertEquals(uuid(), c.key);
		assertFalse(prefs().contains("userpsw"));
		assertEquals(1, prefs().getInt("islogin", -1));
	}

	/** Registering through a share link: the invited number gets an SMS code, registers with it and a password, and is logged in. */
	@Test
	public void shareLinkRegistersWithCodeAndPassword() {
		phoneInBeijing();
		phoneTyped(NEW_PHONE);
		ShareLoginActivity a = open(ShareLoginActivity.class);
		waitUntil("location fix", () -> a.loca != null);
		click(a, R.id.savebtn);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("不能有空项"));
		click(a, R.id.btngetcode);
		waitForToast("验证码已发送");
		type(a, R.id.regstcode, ShopServer.lastSmsCode(NEW_PHONE));
		type(a, R.id.userpdw1, "abc123");
		click(a, R.id.savebtn);
		press(waitForDialog("恭喜注册成功"), R.id.yestrue);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Customer c = server.customerByPhone(NEW_PHONE);
		assertEquals(MD5Util.getMD5("abc123"), c.passwd);
		assertEquals(uuid(), c.key);
		assertEquals(c.id, prefs().getString("userid", ""));
		assertEquals(1, prefs().getInt("islogin", -1));
		assertFalse(prefs().contains("userpsw"));
	}

	/** The phone number with its SMS code gets a password, and this device is logged in as its owner. */
	@Test
	public void findPasswordSetsThePasswordOfThePhone() {
		phoneInBeijing();
		FindPasspworld a = open(FindPasspworld.class);
		waitUntil("location fix", () -> a.loca != null);
		type(a, R.id.edphone, SEEDED);
		click(a, R.id.btngetcode);
		waitForToast("验证码已发送");
		type(a, R.id.usercode, ShopServer.lastSmsCode(SEEDED));
		type(a, R.id.new_psw, "abc123");
		click(a, R.id.resetpsw_ok);
		press(waitForDialog("立即绑定该手机吗?"), R.id.yestrue);
		waitForToast("密码设置成功");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(MD5Util.getMD5("abc123"), server.customerByPhone(SEEDED).passwd);
		assertEquals("10001", prefs().getString("userid", ""));
		assertEquals(SEEDED, prefs().getString("userphone", ""));
		assertEquals(1, prefs().getInt("islogin", -1));
	}

	/** Setting a password with a customer_id: a QQ account without a phone binds a new phone with a password. */
	@Test
	public void qqAccountBindsANewPhoneWithAPassword() throws Exception {
		phoneInBeijing();
		prefs().edit().putString("qqopenId", "QQ-OPENID-8").commit();
		CheckLoginActivity login = open(CheckLoginActivity.class);
		login.QQLogin(new JSONObject().put("nickname", "小Q").put("figureurl_qq_2", ""));
		next(login, CheckPhoneActivity.class);
		String qqId = prefs().getString("userid", "");
		FindPasspworld a = open(FindPasspworld.class);
		waitUntil("location fix", () -> a.loca != null);
		type(a, R.id.edphone, NEW_PHONE);
		click(a, R.id.btngetcode);
		waitForToast("验证码已发送");
		type(a, R.id.usercode, ShopServer.lastSmsCode(NEW_PHONE));
		type(a, R.id.new_psw, "abc123");
		click(a, R.id.resetpsw_ok);
		press(waitForDialog("立即绑定该手机吗?"), R.id.yestrue);
		waitUntil("bound", a::isFinishing);
		Customer c = server.customer(qqId);
		assertEquals(NEW_PHONE, c.uname);
		assertEquals(MD5Util.getMD5("abc123"), c.passwd);
		assertEquals(qqId, prefs().getString("userid", ""));
		assertEquals(1, prefs().getInt("islogin", -1));
	}

	/** Settings -> change password; afterwards the old password is refused and the new one logs in. */
	@Test
	public void changedPasswordRefusesTheOldOne() {
		login(SEEDED);
		SetUpActivity setup = open(SetUpActivity.class);
		click(setup, R.id.my_rela_passwd);
		FindUserPasspworld a = open(FindUserPasspworld.class, next(setup, FindUserPasspworld.class));
		type(a, R.id.origin_psw, "123456");
		type(a, R.id.new_psw, "abc123");
		type(a, R.id.new_psw_again, "abc123");
		click(a, R.id.resetpsw_ok);
		press(waitForDialog("你确定修改吗？"), R.id.yestrue);
		waitForToast("密码修改成功");
		assertTrue(a.isFinishing());
		assertEquals("abc123", prefs().getString("userpsw", ""));

		LoginActivity old = open(LoginActivity.class);
		type(old, R.id.psw_text, "123456");
		click(old, R.id.login_btn);
		waitForToast("账号或密码错误");
		LoginActivity fresh = open(LoginActivity.class);
		type(fresh, R.id.psw_text, "abc123");
		click(fresh, R.id.login_btn);
		waitUntil("login", fresh::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(fresh).getResultCode());
	}

	/** Me -> settings -> log out: the server forgets the device's key, the preferences are emptied and the
	 *  screens read a logged-out user. */
	@Test
	public void logOutFromTheMeTabForgetsTheUser() {
		Customer c = login(SEEDED);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.shop_meb);
		Activity me = main.getLocalActivityManager().getActivity("shop_meb");
		click(me, R.id.setbtn);
		SetUpActivity setup = open(SetUpActivity.class, next(main, SetUpActivity.class));
		click(setup, R.id.my_rela_exsit);
		press(waitForDialog("当前是否退出登录？"), R.id.yestrue);
		waitUntil("logout", setup::isFinishing);
		assertNull(c.key);
		assertEquals(-1, prefs().getInt("islogin", -1));
		assertEquals("", prefs().getString("userid", ""));
		HomeActivity home = open(HomeActivity.class);
		assertEquals(-1, BaseActivity.islogin);
		assertEquals(View.VISIBLE, home.findViewById(R.id.nologinlay).getVisibility());
	}
}
