// Part of the stand-in for the shop's server (https://api.shop.example/hmgf/...), which can't be had here; see ShopServer.
package shopserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shopserver.Customer.CartLine;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

/** Catalogue, favourites, merchants and both carts of the shop server stand-in. */
final class Catalogue {
	private Catalogue() {
	}

	static final String G = "gfappfore";

	static void register(ShopServer s) {
		s.route(G, "getBFGFristPlatDataShowXlsV3_1.do", r -> home(s, r));
		s.route(G, "getBFGPlatShopFristPageShowV2_3.do", r -> mallHome(s, r));
		s.route(G, "getBFGPlatShopByTypeShowV2_3.do", r -> byType(s, r, "mall"));
		s.route(G, "getBFGPlatShopByPNameV2_3.do", r -> byName(s, r));
		s.route(G, "getBFGPlatMcProductByPIdV2_3.do", r -> detail(s, r));
		s.route(G, "collectionProduct.do", r -> toggleFavourite(s, r));
		s.route(G, "searchBFMyCollectionProductAll.do", r -> favourites(s, r));
		s.route(G, "delBFMyCollectionProduct.do", r -> delFavourites(s, r));
		s.route(G, "showProductParity.do", r -> parity(s, r));
		s.route(G, "recommendProductList.do", r -> recommend(s, r));
		s.route(G, "getBFGDepositMcProductShowV2_2.do", r -> depositPacks(s, r));
		s.route(G, "getBFGXlsProductInfoByH5V2.do", r -> h5Product(s, r));
		s.route(G, "getBFPlatMcTypes.do", r -> types(s, "mctype"));
		s.route(G, "getBFGMcFristPageSearchByNameShowV2_2.do", r -> nearby(s, r));
		s.route(G, "getBFGTradeMcTypeByPlat_xls_V2_6.do", r -> types(s, "alliance"));
		s.route(G, "getBFGTradeMcByType_xls_V2_6.do", r -> alliance(s, r));
		s.route(G, "getBFGXlsMcShowV2_2.do", r -> newRetail(s, r));
		s.route(G, "getBFPlatNewMcMapDataByMcType_xls_V1.do", r -> mapData(s, r, false));
		s.route(G, "getBFPlatMcMapDataByMcType.do", r -> mapData(s, r, true));
		s.route(G, "getBFGPlatWyMcShowXlsV2.do", r -> wy(s, r));
		s.route(G, "getBFGMcProductByTypeXlsV2.do", r -> store(s, r));
		s.route(G, "addBFMyStoreMc.do", r -> favMerchant(s, r, true));
		s.route(G, "delBFMyStoreMc.do", r -> favMerchant(s, r, false));
		s.route(G, "getBFMcCustomerAccountInfoNewV6_0.do", r -> merchantCard(s, r));
		s.route(G, "getRechargeParmBfgV2_1.do", r -> rechargeCentre(s, r));
		s.route(G, "showAgentCityInfos.do", r -> cities(s, r, false));
		s.route(G, "showAgentDistrictInfosByCity.do", r -> cities(s, r, true));
		s.route(G, "getBFGMcProductByPIdXlsV2.do", r -> mcDetail(s, r));
		s.route(G, "getBFProductConductV6.do", r -> conduct(s, r));
		// mall cart
		s.route(G, "showBFGPlatMcCustomerBuyCartInfoV2_2.do", r -> showCart(s, r));
		s.route(G, "manageBfgPlatMcCustomerBuyCartInfoV2_2.do", r -> setCart(s, r, false));
		s.route(G, "manageBfgPlatMcCustomerBuyCartInfoByDownV2_3.do", r -> setCart(s, r, true));
		s.route(G, "checkBfgPlatMcCustomerBuyCartInfoV2_3.do", r -> select(s, r, false));
		s.route(G, "checkBfgPlatMcCustomerBuyCartByAllPidV2_3.do", r -> select(s, r, true));
		s.route(G, "showBFGPlatMcCustomerBuyCartInfoByCheckV2_3.do", r -> selected(s, r));
		// merchant carts
		s.route(G, "showBFGCustomerBuyCartInfoXlsV2.do", r -> showMcCart(s, r));
		s.route(G, "manageCustomerBuyCartInfoV6.do", r -> setMcCart(s, r));
		s.route(G, "clearedCustomerBuyCartInfoV6.do", r -> clearMcCart(s, r));
	}

	// ---------------------------------------------------------------- products

	static Map<String, Object> prod(ShopServer s, String id) {
		for (Map<String, Object> p : s.products) if (id.equals(p.get("id"))) return p;
		return null;
	}

	static Map<String, Object> prodOrFail(ShopServer s, String id) throws Fail {
		Map<String, Object> p = prod(s, id);
		if (p == null) throw new Fail("01", "商品不存在或已下架");
		return p;
	}

	static Map<String, Object> spec(Map<String, Object> p, String stdId) {
		List<Object> l = list(p.get("standards"));
		for (Object o : l) if (str(obj(o).get("id")).equals(stdId)) return obj(o);
		return l.isEmpty() ? map("id", "", "p_standard_context", "", "p_stock", "0") : obj(l.get(0));
	}

	static Map<String, Object> merchant(ShopServer s, String id) {
		for (Map<String, Object> m : s.merchants) if (id.equals(m.get("id"))) return m;
		return null;
	}

	static List<Map<String, Object>> ofShop(ShopServer s, String shop) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.products) if (shop.equals(p.get("shop"))) l.add(p);
		return l;
	}

	static int stock(Map<String, Object> p) {
		int n = 0;
		for (Object o : list(p.get("standards"))) n += intOf(obj(o).get("p_stock"));
		return n;
	}

	/** A product as the app's CPinfo reads it, for a spec (the first when stdId is empty/unknown). */
	static Map<String, Object> cp(ShopServer s, Map<String, Object> p, Customer c, String stdId) {
		Map<String, Object> st = spec(p, stdId);
		String id = str(p.get("id"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : p.entrySet())
			if (!e.getKey().equals("standards") && !e.getKey().equals("shop")) m.put(e.getKey(), e.getValue());
		Map<String, Object> mc = merchant(s, str(p.get("mc_id")));
		m.put("id", id);
		m.put("p_id", id);
		m.put("mc_id", mc == null ? "0" : mc.get("id"));
		m.put("mc_name", mc == null ? "平台自营" : mc.get("name"));
		m.put("mc_kind", mc == null ? "5" : mc.get("mc_kind"));
		m.put("p_standard_id", str(st.get("id")));
		m.put("p_standard", str(st.get("p_standard_context")));
		m.put("p_price", str(st.get("p_price")));
		m.put("p_m_price", str(st.get("p_m_price")));
		m.put("deposit_amt", str(st.get("deposit_amt")).isEmpty() ? "0" : str(st.get("deposit_amt")));
		m.put("deposit_give_amt", str(st.get("deposit_give_amt")).isEmpty() ? "0" : str(st.get("deposit_give_amt")));
		m.put("p_stock", str(st.get("p_stock")));
		m.put("sale_num", str(p.get("sale_num")));
		m.put("p_status", "0");
		m.put("is_select", "0");
		m.put("is_contrast", str(p.get("is_contrast")).isEmpty() ? "0" : p.get("is_contrast"));
		m.put("distance", "");
		m.put("show_img_url", "{base}/img/p" + id + ".png");
		m.put("show_img_url_short", "{base}/img/p" + id + "_s.png");
		m.put("show_img_1", "{base}/img/p" + id + "_1.png");
		m.put("show_img_2", "{base}/img/p" + id + "_2.png");
		m.put("show_img_3", "{base}/img/p" + id + "_3.png");
		m.put("show_detail", "<p>" + str(p.get("p_describe")) + "</p><img src=\"{base}/img/p" + id + "_d.png\"/>");
		m.put("pBanner", map("show_video_1", "", "show_img_url_1", "{base}/img/p" + id + "_1.png", "show_img_url_2",
				"{base}/img/p" + id + "_2.png", "show_img_url_3", "{base}/img/p" + id + "_3.png", "show_img_url_4", ""));
		int stages = intOf(p.get("stage_num"));
		if (stages > 0) {
			BigDecimal rest = num(st.get("p_m_price")).subtract(num(p.get("p_frist_amt")));
			m.put("stage_pay", money(rest.divide(BigDecimal.valueOf(stages), 2, java.math.RoundingMode.HALF_UP)));
		}
		m.put("buy_num", c == null ? 0 : qty(c.cart, id, str(st.get("id"))));
		List<Object> stds = new ArrayList<Object>();
		for (Object o : list(p.get("standards"))) {
			Map<String, Object> g = new LinkedHashMap<String, Object>(obj(o));
			g.put("buy_num", c == null ? 0 : qty(c.cart, id, str(g.get("id"))));
			stds.add(g);
		}
		m.put("standards", stds);
		m.put("standardRatios", new ArrayList<Object>());
		return m;
	}

	static List<Object> cps(ShopServer s, List<Map<String, Object>> ps, Customer c) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> p : ps) l.add(cp(s, p, c, ""));
		return l;
	}

	static void sort(List<Map<String, Object>> ps, String sortType) {
		Comparator<Map<String, Object>> price = Comparator.comparing(p -> num(p.get("p_m_price")));
		if ("2".equals(sortType)) ps.sort(Comparator.comparing((Map<String, Object> p) -> num(p.get("sale_num"))).reversed());
		else if ("4".equals(sortType)) ps.sort(price);
		else if ("3".equals(sortType)) ps.sort(price.reversed());
	}

	static List<Object> banners(ShopServer s, String key) {
		return new ArrayList<Object>(list(obj(s.seed.get("banners")).get(key)));
	}

	static List<Object> cats(ShopServer s, String shop) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> c : s.categories) if (shop.equals(c.get("shop"))) l.add(c);
		return l;
	}

	static Map<String, Object> category(ShopServer s, String id) {
		for (Map<String, Object> c : s.categories) if (id.equals(c.get("id"))) return c;
		return null;
	}

	// ---------------------------------------------------------------- home pages

	static Map<String, Object> home(ShopServer s, Req r) {
		Customer c = s.custOpt(r);
		Map<String, Object> m = ok("");
		m.put("deposit_balance", c == null ? "0.00" : money(c.depositBalance));
		m.put("deposit_give_amt", c == null ? s.setting("welcome_deposit") : "0");
		m.put("plat_notice_all", c == null ? 0 : c.accountNotices.size() + c.orderNotices.size() + s.platformNotices.size());
		m.put("custom_service_url", obj(s.seed.get("service")).get("custom_service_url"));
		List<Object> pts = banners(s, "home_points");
		m.put("resData3", pts.isEmpty() ? map("image_url", "", "image_link_url", "", "title", "") : pts.get(0));
		m.put("resData1", banners(s, "home_carousel"));
		m.put("resData2", banners(s, "home_grid"));
		m.put("resData4", banners(s, "home_4"));
		m.put("resData5", banners(s, "home_5"));
		m.put("resData6", banners(s, "home_6"));
		m.put("resData7", banners(s, "home_7"));
		m.put("resData", cps(s, page(ofShop(s, "mall"), r), c));
		return m;
	}

	static Map<String, Object> mallHome(ShopServer s, Req r) {
		Customer c = s.custOpt(r);
		Map<String, Object> m = ok("");
		m.put("resData1", banners(s, "mall"));
		m.put("resData2", cats(s, "mall"));
		m.put("resData", cps(s, page(ofShop(s, "mall"), r), c));
		return m;
	}

	/** Products of one category of a shop ("mall", "xyg", "sfg"), sorted and paged. */
	static Map<String, Object> byType(ShopServer s, Req r, String shop) {
		Customer c = s.custOpt(r);
		String type = r.p("p_type_id");
		List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : ofShop(s, shop)) if (type.isEmpty() || type.equals(p.get("p_type_id"))) ps.add(p);
		sort(ps, r.p("sort_type"));
		Map<String, Object> cat = category(s, type);
		Map<String, Object> m = ok("");
		m.put("is_extend_status", c != null ? c.isExtendStatus : "0");
		m.put("img_url", cat == null ? "" : cat.get("img_url"));
		m.put("resData", cps(s, page(ps, r), c));
		return m;
	}

	static Map<String, Object> byName(ShopServer s, Req r) {
		String name = r.p("p_name").trim();
		List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : ofShop(s, "mall"))
			if (name.isEmpty() || str(p.get("p_name")).contains(name) || str(p.get("p_brand")).contains(name)) ps.add(p);
		sort(ps, r.p("sort_type"));
		Map<String, Object> m = ok("");
		m.put("resData", cps(s, page(ps, r), s.custOpt(r)));
		return m;
	}

	static List<Object> productComments(ShopServer s, String pid, int max) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> cm : s.comments) if (pid.equals(cm.get("_p_id")) && (max <= 0 || l.size() < max)) l.add(cm);
		return l;
	}

	static int commentCount(ShopServer s, String pid) {
		return productComments(s, pid, 0).size();
	}

	/** Product detail (mall, credit shop and instalment shop share this shape). */
	static Map<String, Object> detailOf(ShopServer s, Req r, Map<String, Object> p) {
		Customer c = s.custOpt(r);
		String pid = str(p.get("id"));
		Map<String, Object> m = ok("");
		m.put("is_contrast", str(p.get("is_contrast")).isEmpty() ? "0" : p.get("is_contrast"));
		boolean special = "1".equals(p.get("special_flag"));
		m.put("special_flag", special ? "1" : "0");
		m.put("special_note", special ? str(p.get("special_note")) : "");
		m.put("available_buy_num", special ? specialLeft(s, p, c) : c == null ? 99 : ("xyg".equals(p.get("shop")) ? c.availableBuyNum : 99));
		m.put("shop_cart_num", c == null ? 0 : c.cart.size());
		m.put("title", p.get("p_name"));
		m.put("sub_title", p.get("p_describe"));
		m.put("reg_url", c == null ? "" : "{base}/hmgf/VMS/share.html?p_uid=" + c.id);
		m.put("is_collection", c != null && c.favProducts.contains(pid));
		m.put("count", String.valueOf(commentCount(s, pid)));
		m.put("resData", cp(s, p, c, r.p("p_standard_id")));
		m.put("comment", productComments(s, pid, intOf(r.p("pagesize").isEmpty() ? "2" : r.p("pagesize"))));
		return m;
	}

	/** How many more of a special-offer product the customer may buy (special_limit a customer). */
	static int specialLeft(ShopServer s, Map<String, Object> p, Customer c) {
		int left = intOf(p.get("special_limit"));
		if (c == null) return left;
		for (Map<String, Object> o : s.orders) {
			if (!c.id.equals(o.get("customer_id"))) continue;
			for (Object l : list(o.get("products"))) if (str(p.get("id")).equals(obj(l).get("p_id"))) left -= intOf(obj(l).get("p_num"));
		}
		return Math.max(0, left);
	}

	static Map<String, Object> detail(ShopServer s, Req r) throws Fail {
		return detailOf(s, r, prodOrFail(s, r.p("p_id")));
	}

	static Map<String, Object> toggleFavourite(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		String pid = r.p("p_id");
		prodOrFail(s, pid);
		boolean now;
		if (c.favProducts.remove(pid)) now = false;
		else {
			c.favProducts.add(pid);
			now = true;
		}
		Map<String, Object> m = ok(now ? "收藏成功" : "取消收藏");
		m.put("is_collection", now);
		return m;
	}

	static Map<String, Object> favourites(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
		for (String id : reversed(new ArrayList<String>(c.favProducts))) {
			Map<String, Object> p = prod(s, id);
			if (p != null) ps.add(p);
		}
		Map<String, Object> m = ok("");
		m.put("resData", cps(s, ps, c));
		return m;
	}

	static Map<String, Object> delFavourites(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		int n = 0;
		for (String id : r.p("mc_id_infos").split(",")) if (c.favProducts.remove(id.trim())) n++;
		if (n == 0) throw new Fail("01", "请选择要删除的商品");
		return ok("删除成功");
	}

	static Map<String, Object> parity(ShopServer s, Req r) throws Fail {
		Map<String, Object> p = prodOrFail(s, r.p("p_id"));
		List<Object> l = new ArrayList<Object>();
		for (Object o : list(s.seed.get("parity_sites"))) {
			Map<String, Object> site = obj(o);
			l.add(map("name", site.get("name"), "url", str(site.get("url")) + p.get("id"), "title", p.get("p_name")));
		}
		Map<String, Object> m = ok("");
		m.put("resData", l);
		return m;
	}

	static Map<String, Object> recommend(ShopServer s, Req r) {
		List<Map<String, Object>> ps = ofShop(s, "mall");
		sort(ps, "2");
		Map<String, Object> m = ok("");
		m.put("resData", cps(s, ps.subList(0, Math.min(6, ps.size())), s.custOpt(r)));
		return m;
	}

	static Map<String, Object> depositPacks(ShopServer s, Req r) {
		Customer c = s.custOpt(r);
		Map<String, Object> m = ok("");
		m.put("title", "购买消费金套餐，开通VIP专享");
		m.put("is_extend_status", c == null ? "0" : c.isExtendStatus);
		m.put("resData", cps(s, ofShop(s, "deposit"), c));
		return m;
	}

	static Map<String, Object> h5Order(ShopServer s, String torderid) throws Fail {
		for (Object o : list(s.seed.get("h5_orders"))) if (torderid.equals(obj(o).get("torderid"))) return obj(o);
		throw new Fail("01", "订单不存在或已失效");
	}

	static Map<String, Object> h5Product(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> h = h5Order(s, r.p("torderid"));
		Map<String, Object> mc = merchant(s, str(h.get("mc_id")));
		Map<String, Object> m = ok("");
		m.put("resData", map("id", h.get("torderid"), "show_img_url", h.get("show_img_url"), "p_name", h.get("p_name"),
				"p_describe", h.get("p_describe"), "p_m_price", h.get("p_m_price"), "deposit_balance", money(c.depositBalance),
				"deposit_amt", h.get("deposit_amt"), "mc_id", h.get("mc_id"), "mc_name", mc == null ? "" : mc.get("name")));
		return m;
	}

	static Map<String, Object> types(ShopServer s, String shop) {
		Map<String, Object> m = ok("");
		m.put("resData", cats(s, shop));
		return m;
	}

	// ---------------------------------------------------------------- merchants

	static String distance(Map<String, Object> mc, Req r) {
		String lon = r.p("place_longitude"), lat = r.p("place_latitude");
		if (lon.isEmpty() || lat.isEmpty()) return "";
		double la1 = Math.toRadians(num(lat).doubleValue()), la2 = Math.toRadians(num(mc.get("place_latitude")).doubleValue());
		double dla = la2 - la1, dlo = Math.toRadians(num(mc.get("place_longitude")).doubleValue() - num(lon).doubleValue());
		double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return String.valueOf(Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))));
	}

	/** A merchant as the app's Mcinfo reads it. */
	static Map<String, Object> mcinfo(ShopServer s, Map<String, Object> mc, Req r, Customer c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(mc);
		String id = str(mc.get("id"));
		m.put("mc_id", id);
		m.put("mc_name", mc.get("name"));
		m.put("distance", distance(mc, r));
		m.put("is_camera", "0");
		if (!m.containsKey("img_url")) m.put("img_url", mc.get("license"));
		m.put("card_url", "");
		m.put("card_img_url", mc.get("license"));
		m.put("plat_mc_ad_url", "");
		m.put("Plat_title_img_url", mc.get("license"));
		m.put("award_percent", "0");
		m.put("cashback_percent", "0");
		m.put("network", "1");
		m.put("parking", "0");
		m.put("deposit_rate", mc.get("deposit_give_rate"));
		m.put("reward_rate", "0");
		List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.products) if (id.equals(p.get("mc_id"))) ps.add(p);
		m.put("products", cps(s, ps, c));
		return m;
	}

	static boolean inPlace(Map<String, Object> mc, Req r) {
		String city = r.p("city"), district = r.p("district");
		if ("1".equals(mc.get("id"))) return true;
		if (!city.isEmpty() && !city.equals(mc.get("city"))) return false;
		return district.isEmpty() || district.equals(mc.get("district"));
	}

	static List<Object> mcList(ShopServer s, List<Map<String, Object>> l, Req r, boolean byDistance) {
		Customer c = s.custOpt(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> mc : l) out.add(mcinfo(s, mc, r, c));
		if (byDistance) out.sort(Comparator.comparing((Map<String, Object> m) -> {
			String d = str(m.get("distance"));
			return d.isEmpty() ? Long.MAX_VALUE : Long.parseLong(d);
		}));
		return new ArrayList<Object>(out);
	}

	static Map<String, Object> nearby(ShopServer s, Req r) {
		String type = r.p("mc_type"), name = r.p("p_name");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> mc : s.merchants) {
			if (!type.isEmpty() && !"0".equals(type) && !type.equals(mc.get("mc_type"))) continue;
			if (!name.isEmpty() && !str(mc.get("name")).contains(name)) continue;
			if (inPlace(mc, r)) l.add(mc);
		}
		List<Object> all = mcList(s, l, r, !"2".equals(r.p("mc_sort")));
		Map<String, Object> m = ok("");
		m.put("img_url", "{base}/img/nearby.png");
		m.put("resData", page(all, r));
		return m;
	}

	static Map<String, Object> alliance(ShopServer s, Req r) {
		String type = r.p("type");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> mc : s.merchants)
			if (!str(mc.get("alliance_type")).isEmpty() && (type.isEmpty() || type.equals(mc.get("alliance_type"))) && inPlace(mc, r))
				l.add(mc);
		Map<String, Object> m = ok("");
		m.put("resData1", page(mcList(s, l, r, true), r));
		return m;
	}

	static Map<String, Object> newRetail(ShopServer s, Req r) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> mc : s.merchants)
			if (!"1".equals(mc.get("id")) && !"1".equals(mc.get("wy")) && inPlace(mc, r)) l.add(mc);
		Map<String, Object> m = ok("");
		m.put("img_url", "{base}/img/newretail.png");
		m.put("image_link_url", "{base}/page/newretail.html");
		m.put("title", "新零售");
		m.put("resData", page(mcList(s, l, r, true), r));
		return m;
	}

	static Map<String, Object> mapData(ShopServer s, Req r, boolean typed) {
		String type = r.p("type");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> mc : s.merchants)
			if (!typed || type.isEmpty() || "0".equals(type) || type.equals(mc.get("mc_type"))) l.add(mc);
		Map<String, Object> m = ok("");
		m.put("resData", mcList(s, l, r, true));
		return m;
	}

	static Map<String, Object> wy(ShopServer s, Req r) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> mc : s.merchants) if ("1".equals(mc.get("wy")) && inPlace(mc, r)) l.add(mc);
		Map<String, Object> m = ok("");
		m.put("img_url", "{base}/img/wy.png");
		m.put("resData", page(mcList(s, l, r, true), r));
		return m;
	}

	static Map<String, Object> merchantOrFail(ShopServer s, String id) throws Fail {
		Map<String, Object> mc = merchant(s, id);
		if (mc == null) throw new Fail("01", "商家不存在");
		return mc;
	}

	static Map<String, Object> store(ShopServer s, Req r) throws Fail {
		Customer c = s.custOpt(r);
		String mcId = r.p("mc_id");
		Map<String, Object> mc = merchant(s, mcId);
		Map<String, Object> m;
		List<Object> types = new ArrayList<Object>();
		if (mc != null) {
			Map<String, CartLine> cart = c == null ? new LinkedHashMap<String, CartLine>() : mcCart(c, mcId);
			for (Map<String, Object> cat : s.categories) {
				if (!"mc".equals(cat.get("shop")) || !mcId.equals(cat.get("mc_id"))) continue;
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> p : s.products) {
					if (!mcId.equals(p.get("mc_id")) || !str(cat.get("id")).equals(p.get("p_type_id"))) continue;
					Map<String, Object> x = cp(s, p, c, "");
					x.put("buy_num", qty(cart, str(p.get("id")), str(x.get("p_standard_id"))));
					items.add(x);
				}
				Map<String, Object> t = new LinkedHashMap<String, Object>(cat);
				t.put("list", items);
				types.add(t);
			}
		}
		if (types.isEmpty()) m = fail("01", "该商家暂无商品");
		else {
			m = ok("");
			Map<String, CartLine> cart = c == null ? new LinkedHashMap<String, CartLine>() : mcCart(c, mcId);
			m.put("p_num", totalQty(cart));
			m.put("totalAmtSum", money(sum(s, cart, false, "p_m_price")));
			m.put("resData", types);
		}
		m.put("resData1", mc == null ? map("name", "", "label", "", "license", "") : mcinfo(s, mc, r, c));
		m.put("store_status", c != null && c.favMerchants.contains(mcId) ? "0" : "1");
		return m;
	}

	static Map<String, Object> favMerchant(ShopServer s, Req r, boolean add) throws Fail {
		Customer c = s.cust(r);
		String id = r.p("mc_id");
		merchantOrFail(s, id);
		if (add) {
			if (!c.favMerchants.add(id)) throw new Fail("01", "已收藏该商家");
			return ok("收藏成功");
		}
		if (!c.favMerchants.remove(id)) throw new Fail("01", "未收藏该商家");
		return ok("取消收藏");
	}

	static Map<String, Object> merchantCard(ShopServer s, Req r) throws Fail {
		Map<String, Object> mc = merchantOrFail(s, r.p("mc_id"));
		Map<String, Object> m = ok("");
		m.put("resData", mcinfo(s, mc, r, s.custOpt(r)));
		return m;
	}

	static Map<String, Object> rechargeCentre(ShopServer s, Req r) throws Fail {
		Customer c = s.custOpt(r);
		String id = r.p("mc_id").isEmpty() ? "1" : r.p("mc_id");
		Map<String, Object> mc = merchantOrFail(s, id);
		Map<String, Object> m = ok("");
		m.put("store_status", c != null && c.favMerchants.contains(id) ? "0" : "1");
		m.put("img_url", mc.get("img_url") == null ? mc.get("license") : mc.get("img_url"));
		m.put("sys_prompt", str(mc.get("plat_recharge_notice")));
		m.put("resData2", mcinfo(s, mc, r, c));
		m.put("resData1", new ArrayList<Object>(list(s.seed.get("recharge_tiles"))));
		return m;
	}

	static Map<String, Object> cities(ShopServer s, Req r, boolean districts) {
		List<Object> l = new ArrayList<Object>();
		Set<String> seen = new LinkedHashSet<String>();
		for (Object o : list(s.seed.get("cities"))) {
			Map<String, Object> ci = obj(o);
			if (districts) {
				if (r.p("city").equals(ci.get("city"))) l.add(ci);
			} else if (seen.add(str(ci.get("city")))) l.add(ci);
		}
		Map<String, Object> m = ok("");
		m.put("resData", l);
		return m;
	}

	static Map<String, Object> mcDetail(ShopServer s, Req r) throws Fail {
		Customer c = s.custOpt(r);
		Map<String, Object> p = prodOrFail(s, r.p("p_id"));
		Map<String, Object> m = ok("");
		m.put("is_partner", c == null ? "0" : c.isPartner);
		Map<String, Object> x = cp(s, p, c, r.p("p_standard_id"));
		if (c != null) x.put("buy_num", qty(mcCart(c, r.p("mc_id")), str(p.get("id")), str(x.get("p_standard_id"))));
		m.put("resData", x);
		return m;
	}

	static Map<String, Object> conduct(ShopServer s, Req r) throws Fail {
		Map<String, Object> p = prodOrFail(s, r.p("p_id"));
		String who = "1".equals(r.p("sex")) ? "女士" : "先生";
		String[] pitch = {"这款%s品质可靠，%s您可以放心选购。", "%s今日特价，%s现在下单更划算！", "%s销量领先，已有众多顾客选择，%s不妨一试。"};
		int t = Math.max(0, Math.min(2, intOf(r.p("type"))));
		Map<String, Object> m = ok("");
		m.put("resData", String.format(pitch[t], p.get("p_name"), who));
		return m;
	}

	// ---------------------------------------------------------------- carts

	static String lineKey(String pid, String std) {
		return pid + "|" + std;
	}

	static int qty(Map<String, CartLine> cart, String pid, String std) {
		CartLine l = cart.get(lineKey(pid, std));
		return l == null ? 0 : l.qty;
	}

	static int totalQty(Map<String, CartLine> cart) {
		int n = 0;
		for (CartLine l : cart.values()) n += l.qty;
		return n;
	}

	static Map<String, CartLine> mcCart(Customer c, String mcId) {
		Map<String, CartLine> m = c.mcCarts.get(mcId);
		if (m == null) {
			m = new LinkedHashMap<String, CartLine>();
			c.mcCarts.put(mcId, m);
		}
		return m;
	}

	/** Σ field × qty over the cart lines (only selected ones when selectedOnly). */
	static BigDecimal sum(ShopServer s, Map<String, CartLine> cart, boolean selectedOnly, String field) {
		BigDecimal t = BigDecimal.ZERO;
		for (CartLine l : cart.values()) {
			if (selectedOnly && !"1".equals(l.select)) continue;
			Map<String, Object> p = prod(s, l.pid);
			if (p == null) continue;
			t = t.add(num(spec(p, l.std).get(field)).multiply(BigDecimal.valueOf(l.qty)));
		}
		return t;
	}

	static Map<String, Object> line(ShopServer s, Customer c, CartLine l) {
		Map<String, Object> x = cp(s, prod(s, l.pid), c, l.std);
		// a cart line's p_price is the price it is charged at (the screens total p_price × buy_num)
		x.put("p_price", x.get("p_m_price"));
		x.put("buy_num", l.qty);
		x.put("is_select", l.select);
		return x;
	}

	static List<Object> lines(ShopServer s, Customer c, Map<String, CartLine> cart, boolean selectedOnly) {
		List<Object> out = new ArrayList<Object>();
		for (CartLine l : reversed(new ArrayList<CartLine>(cart.values())))
			if (prod(s, l.pid) != null && (!selectedOnly || "1".equals(l.select))) out.add(line(s, c, l));
		return out;
	}

	static Map<String, Object> showCart(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		// an empty cart is no "00": the app then shows its empty view with the recommended products
		if (c.cart.isEmpty()) throw new Fail("02", "购物车还是空的");
		Map<String, Object> m = ok("");
		m.put("totalRecords", c.cart.size());
		m.put("totalAmtSum", money(sum(s, c.cart, true, "p_m_price")));
		m.put("resData", lines(s, c, c.cart, false));
		return m;
	}

	/** Sets the quantity of a product+spec in a cart (0 removes); checks product and stock. */
	static CartLine put(ShopServer s, Map<String, CartLine> cart, String pid, String std, String buyNum) throws Fail {
		Map<String, Object> p = prodOrFail(s, pid);
		Map<String, Object> st = spec(p, std);
		String stdId = str(st.get("id"));
		int n;
		try {
			n = Integer.parseInt(buyNum.trim());
		} catch (NumberFormatException e) {
			throw new Fail("01", "购买数量不正确");
		}
		if (n < 0) throw new Fail("01", "购买数量不正确");
		String k = lineKey(pid, stdId);
		if (n == 0) {
			cart.remove(k);
			return null;
		}
		if (n > intOf(st.get("p_stock"))) throw new Fail("01", "库存不足");
		CartLine l = cart.get(k);
		if (l == null) {
			l = new CartLine(pid, stdId);
			cart.put(k, l);
		}
		l.qty = n;
		return l;
	}

	static Map<String, Object> setCart(ShopServer s, Req r, boolean down) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> p = prodOrFail(s, r.p("p_id"));
		if (!"mall".equals(p.get("shop")) || "1".equals(p.get("special_flag"))) throw new Fail("01", "该商品不能加入购物车");
		put(s, c.cart, r.p("p_id"), r.p("p_standard_id"), r.p("buy_num"));
		Map<String, Object> m = ok(down ? "" : "加入购物车成功");
		m.put("totalRecords", c.cart.size());
		m.put("totalAmtSum", money(sum(s, c.cart, true, "p_m_price")));
		if (down) m.put("shop_cart_num", str(spec(p, r.p("p_standard_id")).get("p_stock")));
		return m;
	}

	static Map<String, Object> select(ShopServer s, Req r, boolean all) throws Fail {
		Customer c = s.cust(r);
		String sel = "1".equals(r.p("is_select")) ? "1" : "0";
		int n = 0;
		for (CartLine l : c.cart.values()) {
			if (!all && !l.pid.equals(r.p("p_id"))) continue;
			l.select = sel;
			n++;
		}
		if (n == 0 && !all) throw new Fail("01", "购物车中没有该商品");
		return ok("");
	}

	static Map<String, Object> selected(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		int n = 0;
		for (CartLine l : c.cart.values()) {
			if (!"1".equals(l.select)) continue;
			Map<String, Object> p = prod(s, l.pid);
			if (p == null) throw new Fail("01", "购物车中有商品已下架");
			if (l.qty > intOf(spec(p, l.std).get("p_stock"))) throw new Fail("01", p.get("p_name") + "库存不足");
			n += l.qty;
		}
		if (n == 0) throw new Fail("01", "请选择要结算的商品");
		Map<String, Object> m = ok("");
		m.put("depositAmtSum", money(sum(s, c.cart, true, "deposit_amt")));
		m.put("totalAmtSum", money(sum(s, c.cart, true, "p_m_price")));
		m.put("totalRecords", n);
		m.put("resData", lines(s, c, c.cart, true));
		return m;
	}

	static Map<String, Object> showMcCart(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, CartLine> cart = mcCart(c, r.p("mc_id"));
		Map<String, Object> m = ok("");
		m.put("totalRecords", totalQty(cart));
		m.put("totalAmtSum", money(sum(s, cart, false, "p_m_price")));
		m.put("depositAmtSum", money(sum(s, cart, false, "deposit_amt")));
		List<Object> out = new ArrayList<Object>();
		for (CartLine l : cart.values()) if (prod(s, l.pid) != null) out.add(line(s, c, l));
		m.put("resData", out);
		return m;
	}

	static Map<String, Object> setMcCart(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		String mcId = r.p("mc_id");
		Map<String, Object> p = prodOrFail(s, r.p("p_id"));
		if (!mcId.equals(p.get("mc_id"))) throw new Fail("01", "该商品不属于此商家");
		Map<String, CartLine> cart = mcCart(c, mcId);
		put(s, cart, r.p("p_id"), r.p("p_standard_id"), r.p("buy_num"));
		Map<String, Object> m = ok("");
		m.put("totalRecords", totalQty(cart));
		m.put("totalAmtSum", money(sum(s, cart, false, "p_m_price")));
		return m;
	}

	static Map<String, Object> clearMcCart(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		mcCart(c, r.p("mc_id")).clear();
		Map<String, Object> m = ok("购物车已清空");
		m.put("totalRecords", 0);
		m.put("totalAmtSum", "0.00");
		return m;
	}
}
