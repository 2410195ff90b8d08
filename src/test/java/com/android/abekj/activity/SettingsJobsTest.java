/*
 * Covers settings, help centre, customer service, feedback, complaints, city choice and several
 * screens opened directly, asserting launched intents, toasts, dialogs, stored preferences and
 * records on the server's Customer. The class configuration installs TabHosting shadows so
 * MainActivity's tabs host real child activities reachable through getLocalActivityManager, and
 * the Places shadow so location lookups answer the place phoneInBeijing sets. next waits for a
 * launch and returns it, crulocad opens the preferences file where the chosen city and district
 * are kept, and grant gives runtime permissions before the screens that need them open.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.hmkj.entity.Tsinfo;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.android.ibeierbuy.TabHosting;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

import shopserver.Customer;
import shopserver.ShopServer;

import static com.android.abekj.activity.HomeJobsTest.tapText;
import static com.android.abekj.activity.HomeJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens (settings, help centre, customer service and feedback, complaints, choosing the city, the other
 *  orphan screens) against the shop server stand-in. MainActivity's tabs host their activities as on a phone
 *  (TabHosting); the phone's geocoder answers the place the test puts the phone at (AccountJobsTest.Places). */
@Config(shadows = {TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.RealTabActivity.class,
		TabHosting.NoSandboxActivities.class, AccountJobsTest.Places.class})
public class SettingsJobsTest extends ShopTest {
	static final String PHONE = "13800000000";

	static Intent next(Activity a, Class<?> target) {
		// Waits for the launch because some screens start the next one only after async work;
		// started then returns that intent.
		waitForStart(a, target);
		return started(a);
	}

	static SharedPreferences crulocad() {
		return app().getSharedPreferences("crulocad", Context.MODE_PRIVATE);
	}

	static void grant(String... permissions) {
		shadowOf((Application) app()).grantPermissions(permissions);
	}

	/** Me's gear opens the settings, whose rows open the help centre, the password change and the addresses;
	 *  "退出登录" asks first. */
	@Test
	public void settingsOpenHelpPasswordAndAddresses() {
		login(PHONE);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.shop_meb);
		// The Me tab's activity is fetched from the tab host by its tag once the tab is clicked.
		Activity me = main.getLocalActivityManager().getActivity("shop_meb");
		click(me, R.id.setbtn);
		// The gear sits in the hosted Me activity, but the launch is read from main, the tabs'
		// parent activity.
		SetUpActivity set = open(SetUpActivity.class, next(main, SetUpActivity.class));
		click(set, R.id.my_rela_center);
		assertEquals(MyServerActivity.class.getName(), started(set).getComponent().getClassName());
		click(set, R.id.my_rela_passwd);
		assertEquals(FindUserPasspworld.class.getName(), started(set).getComponent().getClassName());
		click(set, R.id.my_rela_adrss);
		Intent addr = started(set);
		assertEquals(MyAddrActivity.class.getName(), addr.getComponent().getClassName());
		// The addresses screen is started with tag set to true.
		assertTrue(addr.getBooleanExtra("tag", false));
		click(set, R.id.my_rela_exsit);
		Dialog ask = AccountJobsTest.waitForDialog("当前是否退出登录？");
		AccountJobsTest.press(ask, R.id.cancel);
		assertFalse(set.isFinishing());
		// Cancelling keeps the user logged in: islogin stays 1, while -1 would mean the key is
		// missing.
		assertEquals(1, AccountJobsTest.prefs().getInt("islogin", -1));
	}

	/** The help centre shows the app's version, opens the help (customer service) screen and the agreements,
	 *  and dials the service line. */
	@Test
	public void helpCentreOpensHelpAgreementAndDials() {
		grant(Manifest.permission.CALL_PHONE);
		MyServerActivity a = open(MyServerActivity.class);
		assertTrue(shows(a, "版本号："));
		click(a, R.id.userhelp_rel);
		assertEquals(KFHelpActivity.class.getName(), started(a).getComponent().getClassName());
		click(a, R.id.userxy_rel);
		Intent web = started(a);
		assertEquals(X5WebAct.class.getName(), web.getComponent().getClassName());
		assertEquals("隐私协议", web.getStringExtra("titlename"));
		click(a, R.id.usercall_rel);
		Intent dial = started(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The service line is dialled with ACTION_DIAL, which only opens the dialler.
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	/** Home's service icon opens customer service with the server's phone and online-service page; feedback
	 *  asks a logged-out user to log in first, refuses an empty text with the app's message and sends a typed one
	 *  to the server. */
	@Test
	public void customerServiceAndFeedback() {
		grant(Manifest.permission.CALL_PHONE);
		MainActivity main = open(MainActivity.class);
		// Home's service icon is the view with id tvlocad in the hosted shop_home activity.
		click(main.getLocalActivityManager().getActivity("shop_home"), R.id.tvlocad);
		KFHelpActivity kf = open(KFHelpActivity.class, next(main, KFHelpActivity.class));
		waitForText(kf, "拨打客服电话4000000000");
		click(kf, R.id.zxkfrellay);
		Intent online = started(kf);
		assertEquals(AboutUsActivity.class.getName(), online.getComponent().getClassName());
		// The online-service page address is built from the server's base URL.
		assertEquals(server.baseUrl() + "/page/kf.html", online.getStringExtra("url"));
		click(kf, R.id.callkfrellay);
		assertEquals("tel:4000000000", started(kf).getDataString());

		click(kf, R.id.fkkfrellay);
		Intent toLogin = started(kf);
		assertEquals(CheckLoginActivity.class.getName(), toLogin.getComponent().getClassName());
		Customer c = login(PHONE);
		// Logging in and handing RESULT_OK back to the login request makes the service screen go
		// on to the feedback form.
		shadowOf(kf).receiveResult(toLogin, Activity.RESULT_OK, null);
		IdeaFKActivity fk = open(IdeaFKActivity.class, next(kf, IdeaFKActivity.class));
		click(fk, R.id.smstsbtn);
		// An empty text is refused before anything is sent.
		assertEquals("请填写内容", toastShown());
		type(fk, R.id.smscontent, "希望增加夜间配送");
		click(fk, R.id.smstsbtn);
		waitForToastShown("感谢您的反馈");
		assertTrue(fk.isFinishing());
		// The typed text is stored as the msg of the Customer's first feedback entry.
		assertEquals("希望增加夜间配送", c.feedback.get(0).get("msg"));
	}

	/** A store's "投诉" opens the complaint form; it refuses an empty or too long text with the app's messages, sends the
	 *  SMS code and files the complaint with the server after the user confirms; the complaint's detail (started
	 *  directly) closes it on the server. */
	@Test
	public void complaintFiledAndClosed() throws Exception {
		Customer c = login(PHONE);
		// The store screen loads the merchant whose id is in the mc_id preference, here 2.
		AccountJobsTest.prefs().edit().putString("mc_id", "2").commit();
		MyGFCenter store = open(MyGFCenter.class);
		waitForText(store, "川味小馆");
		click(store, R.id.tsshop_rel);
		AskCenterActivity a = open(AskCenterActivity.class, next(store, AskCenterActivity.class));
		type(a, R.id.userphone, PHONE);
		click(a, R.id.btngetcode);
		waitForToastShown("验证码已发送");
		// The code typed is the one the server last sent by SMS to this phone.
		type(a, R.id.usercode, ShopServer.lastSmsCode(PHONE));
		click(a, R.id.smstsbtn);
		assertEquals("投诉内容不能为空", toastShown());
		// 501 copies of one character, made by replacing the NULs of a new char array, is one over
		// the 500 limit.
		type(a, R.id.smscontent, new String(new char[501]).replace('\0', '差'));
		click(a, R.id.smstsbtn);
		assertEquals("投诉内容不能超过500字", toastShown());
		type(a, R.id.smscontent, "菜品与图片不符");
		click(a, R.id.smstsbtn);
		AccountJobsTest.press(AccountJobsTest.waitForDialog("您要现在投诉吗？"), R.id.yestrue);
		Dialog done = AccountJobsTest.waitForDialog("投诉已提交，后台审核中");
		Map<String, Object> t = c.advises.get(0);
		assertEquals("菜品与图片不符", t.get("msg"));
		assertEquals("2", t.get("mc_id"));
		// A new complaint is stored with status "1", shown on the detail as 未处理; closing it sets
		// "3".
		assertEquals("1", t.get("status"));
		AccountJobsTest.press(done, R.id.yestrue);
		assertTrue(a.isFinishing());

		// The detail is built from the server's stored complaint map, as a Tsinfo under mebinfo.
		Intent i = new Intent(app(), TSdetailActivity.class).putExtra("mebinfo", new Tsinfo(new JSONObject(t)));
		TSdetailActivity d = open(TSdetailActivity.class, i);
		assertTrue(shows(d, "菜品与图片不符") && shows(d, "未处理"));
		click(d, R.id.closetsLay);
		waitForToast("投诉已关闭");
		assertTrue(d.isFinishing());
		assertEquals("3", c.advises.get(0).get("status"));
	}

	/** The alliance's city label opens the city choice, which shows where the phone is and the server's
	 *  cities; the located district, a district of the switched city, or a searched city is kept where the app
	 *  reads it. */
	@Test
	public void chooseCityByLocationDistrictOrSearch() {
		grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		AccountJobsTest.phoneInBeijing();
		ProductAlliance_Act alliance = open(ProductAlliance_Act.class, new Intent(app(), ProductAlliance_Act.class).putExtra("title", "商家联盟"));
		click(alliance, R.id.tvlocad);
		ChooseCityActivity a = open(ChooseCityActivity.class, next(alliance, ChooseCityActivity.class));
		waitForText(a, "当前位置:北京市-朝阳区");
		waitForText(a, "上海市");
		// Choosing the current location stores its city and district and closes the screen.
		click(a, R.id.tvcruadrs);
		assertTrue(a.isFinishing());
		assertEquals("北京市", crulocad().getString("city", ""));
		assertEquals("朝阳区", crulocad().getString("district", ""));

		// The stored choice is cleared so the next check sees only what the district tap writes.
		crulocad().edit().clear().commit();
		ChooseCityActivity b = open(ChooseCityActivity.class);
		waitForText(b, "当前位置:北京市-朝阳区");
		// Switching city lists that city's districts; tapping one stores it and closes the screen.
		click(b, R.id.tvchancity);
		waitForText(b, "东城区");
		tapText(b, "东城区");
		assertTrue(b.isFinishing());
		assertEquals("东城区", crulocad().getString("district", ""));

		ChooseCityActivity e = open(ChooseCityActivity.class);
		click(e, R.id.searchlay);
		Intent toSearch = next(e, SearchCityActivity.class);
		SearchCityActivity s = open(SearchCityActivity.class, toSearch);
		waitForText(s, "北京市");
		type(s, R.id.searchcity_ed, "上海");
		// The list filters as text is typed, so the test waits until only matching cities remain.
		CartJobsTest.await("cities named 上海", () -> !shows(s, "北京市") && shows(s, "上海市"));
		tapText(s, "上海市");
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("上海市", crulocad().getString("city", ""));
		// Picking a searched city also stores a district, 黄浦区 for 上海市.
		assertEquals("黄浦区", crulocad().getString("district", ""));
		// The search result is handed back by hand; on RESULT_OK the city choice closes too.
		shadowOf(e).receiveResult(toSearch, Activity.RESULT_OK, null);
		assertTrue(e.isFinishing());
		ProductAlliance_Act again = open(ProductAlliance_Act.class, new Intent(app(), ProductAlliance_Act.class).putExtra("title", "商家联盟"));
		// A freshly opened alliance screen shows the district stored by the search.
		CartJobsTest.await("the chosen district on the alliance screen", () -> "黄浦区".equals(((TextView) again.findViewById(R.id.tvlocad)).getText().toString()));
	}

	/** The orphan nearby-shops screen (started directly) locates the phone and lists the server's merchant
	 *  types and the merchants of that place; a merchant opens its store, the city label the city choice. */
	@Test
	public void nearShopListsTypesAndMerchantsNearThePhone() {
		grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		AccountJobsTest.phoneInBeijing();
		login(PHONE);
		NearShopActivity a = open(NearShopActivity.class);
		CartJobsTest.await("types and merchants", () -> shows(a, "美食") && shows(a, "超市") && shows(a, "邻里便利店"));
		// The city label shows the located district.
		assertEquals("朝阳区", ((TextView) a.findViewById(R.id.tvlocad)).getText().toString());
		tapText(a, "邻里便利店");
		assertEquals(ActivityGFDetail.class.getName(), started(a).getComponent().getClassName());
		// Tapping a merchant stores its id under mc_id before opening its store.
		assertEquals("3", AccountJobsTest.prefs().getString("mc_id", ""));
		click(a, R.id.tvlocad);
		assertEquals(ChooseCityActivity.class.getName(), started(a).getComponent().getClassName());
	}

	/** The orphan new-retail screen (started directly) lists the server's merchants around the phone; a merchant
	 *  opens the web map (no map app is installed). */
	@Test
	public void newRetailListsMerchantsNearThePhone() {
		grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		AccountJobsTest.phoneInBeijing();
		NewAotoActivity a = open(NewAotoActivity.class);
		CartJobsTest.await("merchants", () -> shows(a, "邻里便利店") && shows(a, "北京市朝阳区建国路8号"));
		// The merchant named 阳光物业 is not in this list.
		assertFalse(shows(a, "阳光物业"));
		assertEquals("朝阳区", ((TextView) a.findViewById(R.id.tvlocad)).getText().toString());
		tapText(a, "邻里便利店");
		Intent nav = started(a);
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		// With no map app installed, the merchant opens a web map link carrying its position and
		// name.
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("http://uri.amap.com/marker?position=") && nav.getDataString().contains("name=邻里便利店"));
	}

	/** The orphan guide (started directly) has no pages and its button closes it; the orphan add-user screen
	 *  refuses a wrong number with the app's message, hands back a typed one and offers the contacts. */
	@Test
	public void guideClosesAndAddUserReturnsThePhone() {
		AssitSaleActivity g = open(AssitSaleActivity.class);
		// The guide's pager is built with no pages.
		assertEquals(0, ((androidx.viewpager.widget.ViewPager) g.findViewById(R.id.guidePages)).getAdapter().getCount());
		click(g, R.id.exsitbtn);
		assertTrue(g.isFinishing());

		AddUserActivtiy a = open(AddUserActivtiy.class);
		click(a, R.id.add_btn);
		assertEquals(SortListViewMainActivity.class.getName(), started(a).getComponent().getClassName());
		type(a, R.id.edphone, "12345");
		click(a, R.id.addbtn);
		// A five-digit number is refused with a toast and the screen stays open.
		assertEquals("请输入正确的手机号码", toastShown());
		type(a, R.id.edphone, "13900001111");
		click(a, R.id.addbtn);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// A valid number is returned to the caller under phone with RESULT_OK and the screen
		// closes.
		assertEquals("13900001111", shadowOf(a).getResultIntent().getStringExtra("phone"));
	}
}
