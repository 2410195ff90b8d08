package com.android.abekj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.hmkj.db.InfoDao;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.entity.TypeInfo;
import com.android.hmkj.util.ButtonUtils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import shopserver.Customer;

import static com.android.abekj.activity.HomeJobsTest.next;
import static com.android.abekj.activity.HomeJobsTest.openTab;
import static com.android.abekj.activity.HomeJobsTest.tapText;
import static com.android.abekj.activity.HomeJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the shop (shop tab, categories, search, product detail, price comparison, favourites, merchants on the map
 *  and their stores, merchant alliance) and the rules they rest on (sorting, search history). */
public class CatalogueJobsTest extends ShopTest {

	/** The names of these products in the order a's list shows them. */
	static List<String> order(Activity a, String... names) {
		List<String> out = new ArrayList<String>();
		for (String t : texts(a)) if (Arrays.asList(names).contains(t)) out.add(t);
		return out;
	}

	/** The search screen takes one tap on 搜索 a second (ButtonUtils keeps the last tap in a static): a tap of
	 *  another test is not this test's. */
	@Before
	public void forgetLastTap() {
		ButtonUtils.isFastDoubleClick(0);
	}

	static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.yestrue).performClick();
		idle();
	}

	@Test
	public void shopTabShowsCategoriesAndGoodsAndOpensThem() {
		IbeierShopHomeActivity a = openTab(IbeierShopHomeActivity.class);
		waitForText(a, "抽纸24包");
		assertTrue(shows(a, "数码家电"));
		tapText(a, "数码家电");
		Intent type = next(a, IbeierGoodTypeActivity.class);
		assertEquals("11", ((TypeInfo) type.getSerializableExtra("typeinfo")).id);
		tapText(a, "电热水壶");
		assertEquals("1002", next(a, IbeierShopGoodDeatilActivity.class).getStringExtra("goodid"));
		click(a, R.id.searchbtn);
		next(a, SearchIbeierShopGoodActivity.class);
	}

	/** The category list and the sort rule: a category lists its own products in the order asked. */
	@Test
	public void categoryListsItsProductsInTheAskedOrder() {
		IbeierShopHomeActivity shop = openTab(IbeierShopHomeActivity.class);
		waitForText(shop, "日用百货");
		tapText(shop, "日用百货");
		IbeierGoodTypeActivity a = open(IbeierGoodTypeActivity.class, next(shop, IbeierGoodTypeActivity.class));
		String[] all = {"蓝牙耳机", "电热水壶", "抽纸24包", "洗衣液", "VIP精选茶礼盒", "特惠土鸡蛋30枚"};
		waitForText(a, "洗衣液");
		assertEquals(3, order(a, all).size());
		click(a, R.id.tvtype2); // by sales
		waitUntil("by sales", () -> order(a, all).equals(Arrays.asList("特惠土鸡蛋30枚", "抽纸24包", "洗衣液")));
		click(a, R.id.type3lay); // price, rising
		waitUntil("price up", () -> order(a, all).equals(Arrays.asList("特惠土鸡蛋30枚", "洗衣液", "抽纸24包")));
		click(a, R.id.type3lay); // price, falling
		waitUntil("price down", () -> order(a, all).equals(Arrays.asList("抽纸24包", "洗衣液", "特惠土鸡蛋30枚")));
		tapText(a, "洗衣液");
		assertEquals("1004", next(a, IbeierShopGoodDeatilActivity.class).getStringExtra("goodid"));
	}

	/** The VIP category is for buyers of the 199 package: others are offered the package, buyers see its goods. */
	@Test
	public void vipCategoryOffersThePackageToThoseWithoutIt() {
		Customer c = login("13800000000");
		IbeierShopHomeActivity shop = openTab(IbeierShopHomeActivity.class);
		waitForText(shop, "VIP专享");
		tapText(shop, "VIP专享");
		Intent vip = next(shop, IbeierGoodTypeActivity.class);
		IbeierGoodTypeActivity a = open(IbeierGoodTypeActivity.class, vip);
		waitUntil("offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("VIP专享，请购199套餐体验！", ((TextView) offer.findViewById(com.od.R.id.content)).getText().toString());
		offer.findViewById(R.id.yestrue).performClick();
		next(a, BuyxfjActivity.class);
		c.isExtendStatus = "1";
		IbeierGoodTypeActivity again = open(IbeierGoodTypeActivity.class, vip);
		waitForText(again, "VIP精选茶礼盒");
		long end = System.currentTimeMillis() + 500;
		waitUntil("the package check", () -> System.currentTimeMillis() > end);
		assertEquals(offer, ShadowDialog.getLatestDialog());
	}

	/** A search from the Home tab finds the products whose names match, and keeps the word. */
	@Test
	public void searchFindsTheProductsWhoseNamesMatch() {
		HomeActivity home = openTab(HomeActivity.class);
		click(home, R.id.searchbtn);
		SearchIbeierShopGoodActivity a = open(SearchIbeierShopGoodActivity.class, next(home, SearchIbeierShopGoodActivity.class));
		type(a, R.id.edsearch, "电");
		click(a, R.id.search_btn);
		waitForText(a, "电热水壶");
		assertEquals(Arrays.asList("电热水壶"), order(a, "蓝牙耳机", "电热水壶", "抽纸24包", "洗衣液"));
		assertEquals(Arrays.asList("电"), new InfoDao(a).searchzjgoodWord());
		tapText(a, "电热水壶");
		assertEquals("1002", next(a, IbeierShopGoodDeatilActivity.class).getStringExtra("goodid"));
	}

	@Test
	public void emptySearchAndSearchWithoutMatchShowTheAppsMessages() {
		SearchIbeierShopGoodActivity a = open(SearchIbeierShopGoodActivity.class);
		click(a, R.id.search_btn);
		assertEquals("请输入搜索内容", toast());
		type(a, R.id.edsearch, "冰箱");
		click(a, R.id.search_btn);
		waitForText(a, "没有查询到匹配的信息，请重新检索");
		assertFalse(shows(a, "蓝牙耳机"));
	}

	/** The search history: a searched word is listed when the screen opens again, tapping it searches again,
	 *  and the delete button clears it. */
	@Test
	public void searchHistoryIsKeptAndCleared() {
		new InfoDao(app()).savezjgoodword("耳机", "2026-12-01 10:00:00");
		SearchIbeierShopGoodActivity a = open(SearchIbeierShopGoodActivity.class);
		waitForText(a, "耳机");
		tapText(a, "耳机");
		waitForText(a, "蓝牙耳机");
		assertEquals("耳机", ((TextView) a.findViewById(R.id.edsearch)).getText().toString());
		SearchIbeierShopGoodActivity again = open(SearchIbeierShopGoodActivity.class);
		assertTrue(shows(again, "耳机"));
		click(again, R.id.deletbtn);
		assertFalse(shows(again, "耳机"));
		assertTrue(new InfoDao(app()).searchzjgoodWord().isEmpty());
		assertFalse(shows(open(SearchIbeierShopGoodActivity.class), "耳机"));
	}

	/** The product detail shows the product, adds it to the cart, toggles the favourite and offers the share. */
	@Test
	public void productDetailShowsSpecsAddsToCartFavouritesAndShares() {
		Customer c = login("13800000000");
		Intent i = new Intent(app(), IbeierShopGoodDeatilActivity.class).putExtra("goodid", "1001").putExtra("goodggid", "100102");
		IbeierShopGoodDeatilActivity a = open(IbeierShopGoodDeatilActivity.class, i);
		waitForText(a, "蓝牙耳机");
		assertTrue(shows(a, "￥169.00"));
		assertTrue(shows(a, "已选  黑色"));
		assertTrue(shows(a, "库存3"));
		// the spec popup: picking 白色 shows its price, and adds that spec to the cart
		click(a, R.id.choosegglay);
		View specs = shadowOf((Application) app()).getLatestPopupWindow().getContentView();
		AdapterView<?> grid = specs.findViewById(R.id.goodlist);
		idle();
		for (int n = 0; n < grid.getChildCount(); n++)
			if ("白色".equals(((TextView) grid.getChildAt(n).findViewById(R.id.tvguig)).getText().toString()))
				grid.performItemClick(grid.getChildAt(n), n, n);
		assertEquals("￥159.00", ((TextView) specs.findViewById(R.id.tvpgoodprice)).getText().toString());
		assertTrue(shows(a, "已选  白色"));
		specs.findViewById(R.id.addpcarbtn).performClick();
		// the badge counts the cart once the flight to it has ended
		waitUntil("badge", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return "1".equals(((TextView) a.findViewById(R.id.tvgoodnum)).getText().toString());
		});
		assertEquals(1, c.cart.size());
		assertEquals("100101", c.cart.values().iterator().next().std);
		click(a, R.id.favbtn);
		waitForToast("收藏成功");
		assertTrue(c.favProducts.contains("1001"));
		click(a, R.id.favbtn);
		waitForToast("取消收藏");
		assertFalse(c.favProducts.contains("1001"));
		// share as far as the SDKs go here: WeChat and QQ are not installed
		click(a, R.id.sharebtn);
		View share = shadowOf((Application) app()).getLatestPopupWindow().getContentView();
		share.findViewById(R.id.wxpy).performClick();
		waitForToast("您还未安装微信客户端！");
		click(a, R.id.sharebtn);
		shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.qqpy).performClick();
		waitForToast("QQ分享失败");
	}

	/** A product no longer on sale: the detail says so, and its spec chooser has nothing to offer. */
	@Test
	public void specChooserOfAProductThatDidNotLoadOpensNothing() {
		login("13800000000");
		Intent i = new Intent(app(), IbeierShopGoodDeatilActivity.class).putExtra("goodid", "1999").putExtra("goodggid", "");
		IbeierShopGoodDeatilActivity a = open(IbeierShopGoodDeatilActivity.class, i);
		waitForToast("商品不存在或已下架");
		click(a, R.id.choosegglay);
		assertEquals(null, shadowOf((Application) app()).getLatestPopupWindow());
	}

	/** The compare button of a product opens the other platforms' prices, one tab each. */
	@Test
	public void priceComparisonShowsTheOtherPlatformsPages() {
		Intent i = new Intent(app(), IbeierShopGoodDeatilActivity.class).putExtra("goodid", "1001").putExtra("goodggid", "100101");
		IbeierShopGoodDeatilActivity detail = open(IbeierShopGoodDeatilActivity.class, i);
		waitForText(detail, "蓝牙耳机");
		click(detail, R.id.goodbjlay);
		GoodbjActivity a = open(GoodbjActivity.class, next(detail, GoodbjActivity.class));
		waitForText(a, "淘宝");
		assertTrue(shows(a, "京东"));
		WebView web = a.findViewById(R.id.mywebView1);
		assertEquals(server.baseUrl() + "/page/parity-jd.html?p_id=1001", shadowOf(web).getLastLoadedUrl());
		tapText(a, "淘宝");
		assertEquals(server.baseUrl() + "/page/parity-tb.html?p_id=1001", shadowOf(web).getLastLoadedUrl());
	}

	/** A favourite added on the detail shows in Me -> my favourites, and can be removed there. */
	@Test
	public void favouriteAddedShowsInTheFavouritesAndCanBeRemoved() {
		Customer c = login("13800000000");
		Intent i = new Intent(app(), IbeierShopGoodDeatilActivity.class).putExtra("goodid", "1002").putExtra("goodggid", "");
		IbeierShopGoodDeatilActivity detail = open(IbeierShopGoodDeatilActivity.class, i);
		waitForText(detail, "电热水壶");
		click(detail, R.id.favbtn);
		waitForToast("收藏成功");
		ShopCenterActivity me = openTab(ShopCenterActivity.class);
		click(me, R.id.my_rela_hlep);
		ShopFavActivity a = open(ShopFavActivity.class, next(me, ShopFavActivity.class));
		waitForText(a, "电热水壶");
		click(a, R.id.edit_btn);
		ListView list = a.findViewById(R.id.orderListView2);
		list.getChildAt(0).findViewById(R.id.checkbtn).performClick();
		click(a, R.id.ycbtn);
		confirmDialog();
		waitForText(a, "您还没有收藏哦");
		assertTrue(c.favProducts.isEmpty());
	}

	/** More favourites than the screen holds: a row checked in edit mode stays checked while the list
	 *  scrolls its row views on to other rows, and only that favourite is removed. */
	@Test
	public void checkedFavouriteStaysCheckedWhileTheListScrolls() {
		Customer c = login("13800000000");
		c.favProducts.addAll(Arrays.asList("1001", "1002", "1003", "1004", "1005", "1006"));
		ShopCenterActivity me = openTab(ShopCenterActivity.class);
		click(me, R.id.my_rela_hlep);
		ShopFavActivity a = open(ShopFavActivity.class, next(me, ShopFavActivity.class));
		ListView list = a.findViewById(R.id.orderListView2);
		waitUntil("favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		click(a, R.id.edit_btn);
		java.util.function.IntConsumer scrollTo = first -> {
			list.setSelection(first);
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 300);
		};
		scrollTo.accept(0);
		list.getChildAt(0).findViewById(R.id.checkbtn).performClick();
		for (int p = 1; p <= 5; p++) scrollTo.accept(p);
		scrollTo.accept(0);
		assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.checkbtn)).isChecked());
		String first = ((com.android.hmkj.entity.CPinfo) list.getItemAtPosition(0)).GoodsID;
		click(a, R.id.ycbtn);
		confirmDialog();
		waitUntil("removed", () -> c.favProducts.size() == 5);
		assertFalse(c.favProducts.contains(first));
	}

	/** Sets the phone's position: location on, network position at lng/lat (as MapModeActivity asks it). */
	static void phoneAt(double lng, double lat) {
		shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Me -> map shows the merchants around the phone; a marker's info window opens its store, which shows
	 *  the store's own products. */
	@Test
	public void mapShowsMerchantsAndTheirStoreShowsItsOwnProducts() {
		login("13800000000");
		phoneAt(116.40, 39.91);
		ShopCenterActivity me = openTab(ShopCenterActivity.class);
		click(me, R.id.my_rela_map);
		MapModeActivity map = open(MapModeActivity.class, next(me, MapModeActivity.class));
		assertEquals("我的", ((TextView) map.findViewById(R.id.backbtn)).getText().toString());
		BaiduMap baidu = ((MapView) map.findViewById(R.id.mapview)).getMap();
		waitUntil("markers", () -> !baidu.getOverlays().isEmpty());
		Marker shop = null;
		List<String> titles = new ArrayList<String>();
		for (Overlay o : baidu.getOverlays())
			if (o instanceof Marker) {
				titles.add(((Marker) o).getTitle());
				if ("川味小馆".equals(((Marker) o).getTitle())) shop = (Marker) o;
			}
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("川味小馆", "邻里便利店", "阳光物业")));
		baidu.performMarkerClick(shop);
		baidu.performInfoWindowClick();
		ActivityGFDetail store = open(ActivityGFDetail.class, next(map, ActivityGFDetail.class));
		waitForText(store, "宫保鸡丁");
		assertTrue(shows(store, "川味小馆"));
		assertTrue(shows(store, "招牌菜"));
		assertTrue(shows(store, "饮品"));
		assertFalse(shows(store, "薯片"));
		assertFalse(shows(store, "零食"));
		// one 宫保鸡丁 into the store's cart: the cart bar counts it, and pay goes to the store checkout
		View row = HomeJobsTest.findText(store.getWindow().getDecorView(), "宫保鸡丁");
		while (row.findViewById(R.id.addgoodbtn) == null) row = (View) row.getParent();
		row.findViewById(R.id.addgoodbtn).performClick();
		waitForText(store, "￥28.00");
		assertEquals("1", ((TextView) store.findViewById(R.id.shop_car_num_bg)).getText().toString());
		click(store, R.id.shop_pay);
		next(store, ShopCarActivity.class);
		// a product of the store opens its own detail
		row.findViewById(R.id.ontruelay).performClick();
		ShopGoodDetailActivity product = open(ShopGoodDetailActivity.class, next(store, ShopGoodDetailActivity.class));
		waitForText(product, "宫保鸡丁");
		assertTrue(shows(product, "￥28.00"));
	}

	/** A store product's spec picked on its detail stays picked when the user comes back from the cart. */
	@Test
	public void storeProductKeepsThePickedSpecAfterTheCart() {
		login("13800000000");
		app().getSharedPreferences(com.android.hmkj.util.Pref_Utils.PREF_NAME, 0).edit().putString("mc_id", "2").commit();
		Intent i = new Intent(app(), ShopGoodDetailActivity.class).putExtra("goodid", "1001").putExtra("goodggid", "100102");
		ActivityController<ShopGoodDetailActivity> c = Robolectric.buildActivity(ShopGoodDetailActivity.class, i).setup();
		ShopGoodDetailActivity a = c.get();
		waitForText(a, "已选  黑色");
		click(a, R.id.choosegglay);
		AdapterView<?> grid = shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.goodlist);
		idle();
		for (int n = 0; n < grid.getChildCount(); n++)
			if ("白色".equals(((TextView) grid.getChildAt(n).findViewById(R.id.tvguig)).getText().toString()))
				grid.performItemClick(grid.getChildAt(n), n, n);
		c.pause().stop().restart().start().resume();
		Dialog reload = ShadowDialog.getLatestDialog();
		waitUntil("reload", () -> !reload.isShowing());
		assertTrue(shows(a, "已选  白色"));
		assertTrue(shows(a, "￥159.00"));
	}

	/** The Home grid's merchant alliance lists the merchants of each alliance type near the phone; a tap
	 *  hands the merchant to a map (here the web map, no map app is installed). */
	@Test
	public void allianceListsTheMerchantsOfItsTypeAndNavigatesToOne() {
		// the permissions the screen asks for, granted; the phone in Beijing, whose Dongcheng district the user
		// chose as ChooseCityActivity keeps it
		shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		phoneAt(116.43, 39.93);
		app().getSharedPreferences("crulocad", Context.MODE_PRIVATE).edit().putString("city", "北京市")
				.putString("district", "东城区").commit();
		Intent i = new Intent(app(), ProductAlliance_Act.class).putExtra("title", "商家联盟");
		ProductAlliance_Act a = open(ProductAlliance_Act.class, i);
		waitForText(a, "川味小馆");
		assertTrue(shows(a, "餐饮联盟"));
		assertTrue(shows(a, "生活服务"));
		assertEquals("东城区", ((TextView) a.findViewById(R.id.tvlocad)).getText().toString());
		assertFalse(shows(a, "邻里便利店"));
		tapText(a, "川味小馆");
		Intent nav = started(a);
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("http://uri.amap.com/marker?position=") && nav.getDataString().contains("name=川味小馆"));
	}

	/** An alliance type with more merchants than one page (ten) near the phone: a pull-up at the end of the list
	 *  brings the eleventh, and no merchant twice. */
	@Test
	public void allianceLoadsTheNextPageOnPullUp() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/seed.json")), StandardCharsets.UTF_8));
		JSONArray merchants = seed.getJSONArray("merchants");
		for (int i = 1; i <= 11; i++)
			merchants.put(new JSONObject(merchants.getJSONObject(1).toString()).put("id", "10" + i).put("name", "川味小馆" + i + "号店")
					.put("place_latitude", String.valueOf(39.940 + i / 1000.0)));
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("shop.seed", file.toString());
		try {
			server.reset();
		} finally {
			System.clearProperty("shop.seed");
		}
		shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		phoneAt(116.43, 39.93);
		app().getSharedPreferences("crulocad", Context.MODE_PRIVATE).edit().putString("city", "北京市")
				.putString("district", "东城区").commit();
		ProductAlliance_Act a = open(ProductAlliance_Act.class, new Intent(app(), ProductAlliance_Act.class).putExtra("title", "商家联盟"));
		waitForText(a, "川味小馆");
		ViewPager pager = a.findViewById(R.id.waimviewpager);
		View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
		ListView lv = page.findViewById(R.id.orderListView2);
		SmartRefreshLayout layout = page.findViewById(R.id.refreshLayout);
		int[] loads = MessageJobsTest.loadsOf(layout);
		waitUntil("the first page", () -> lv.getCount() == 10 && layout.getHeight() > 0);
		waitUntil("a pull-up that loads", () -> { drag(layout, layout.getHeight() * 0.9f, layout.getHeight() * 0.1f); return loads[0] > 0; });
		waitUntil("the second page", () -> lv.getCount() > 10);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) names.add(((Mcinfo) lv.getItemAtPosition(i)).mc_name);
		assertEquals(names.toString(), 12, new HashSet<String>(names).size());
		assertEquals(12, names.size());
	}
}
