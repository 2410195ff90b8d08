// Part of the stand-in for the shop's server (https://api.shop.example/hmgf/...), which can't be had here; see ShopServer.
package shopserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.Customer.CartLine;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

/** Addresses, order creation and payment, order lists/details, logistics and reviews. */
final class Orders {
	private Orders() {
	}

	static final String G = "gfappfore";

	static void register(ShopServer s) {
		s.route(G, "showBFCustomerAddressV6_0.do", r -> addresses(s, r));
		s.route(G, "addBFCustomerAddressV6_0.do", r -> saveAddress(s, r, false));
		s.route(G, "upBFCustomerAddress.do", r -> saveAddress(s, r, true));
		s.route(G, "delBFCustomerAddress.do", r -> delAddress(s, r));

		s.route(G, "addBFGSafePlatMcOrderV2_46pe82p.do", r -> mallOrder(s, r));
		s.route(G, "addBFGSafePlatMcOrderV2_6fpe8d4f.do", r -> mallOrder(s, r));
		s.route(G, "addBFGSafeMcOrderBFV2.do", r -> merchantOrder(s, r));
		s.route(G, "addBFGSafePlatDepositMcOrderV2_2.do", r -> depositOrder(s, r));
		s.route(G, "addBFGSafeMcOrderNoProductBfXlsV2.do", r -> facePay(s, r, false));
		s.route(G, "addBFGSafeMcOrderNoProductWyXlsV2.do", r -> facePay(s, r, true));
		s.route(G, "addBFGSafeMcOrderXlsV2.do", r -> h5Order(s, r));
		s.route(G, "getBfgRechargeMobileOrderSafeV2_2.do", r -> mobileBill(s, r));
		s.route(G, "getBmGasCardItemOrderSafeNew.do", r -> gasBill(s, r));
		s.route(G, "getLifeRechargeOrderSafeNew.do", r -> lifeBill(s, r));
		s.route(G, "getWaterCoalitem.do", r -> payees(s, r));
		s.route(G, "addBFGMcOrderQMRechargeSafeV2_4ise7ck.do", r -> rechargeOrder(s, r));
		s.route(G, "getBFGTradeSuccessAdInfoV2_2.do", r -> successAd(s, r));
		s.route(G, "payNotify.do", r -> payNotify(s, r));

		s.route(G, "showBFGXlsMcOrderAllV2_2.do", r -> orderList(s, r, "mc"));
		s.route(G, "showBFGPlatformMcOrderAllV2_2.do", r -> orderList(s, r, "mall"));
		s.route(G, "showBFGDefaultMcOrderAllV2_2.do", r -> orderList(s, r, "done"));
		s.route(G, "getBFGPlatformMcOrderByOrderNoV2_4.do", r -> mallDetail(s, r));
		s.route(G, "getBFGMcOrderByOrderNoV2_2.do", r -> mcDetail(s, r));
		s.route(G, "delBFPlatMcOrderByOrderNoV6_0.do", r -> confirmReceipt(s, r));
		s.route(G, "getBFGOrderSendInfoV2_5.do", r -> logistics(s, r));
		s.route(G, "getProductCommentByOrderNo.do", r -> toReview(s, r));
		s.route(G, "productComment.do", r -> review(s, r));
	}

	// ---------------------------------------------------------------- addresses

	static Map<String, Object> address(Customer c, String id) {
		for (Map<String, Object> a : c.addresses) if (id.equals(a.get("id"))) return a;
		return null;
	}

	static Map<String, Object> addresses(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> a : c.addresses) if ("1".equals(a.get("type"))) l.add(a);
		for (Map<String, Object> a : c.addresses) if (!"1".equals(a.get("type"))) l.add(a);
		Map<String, Object> m = ok("");
		m.put("resData", l);
		return m;
	}

	static Map<String, Object> saveAddress(ShopServer s, Req r, boolean update) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> a;
		if (update) {
			a = address(c, r.p("id"));
			if (a == null) throw new Fail("01", "地址不存在");
		} else {
			a = map("id", "A" + (++s.seq), "customer_id", c.id, "name", "", "tel", "", "city", "", "addr", "", "type", "0",
					"status", "0", "add_time", now(), "update_time", now());
		}
		for (String k : new String[] {"name", "tel", "city", "addr"}) if (!r.p(k).trim().isEmpty()) a.put(k, r.p(k).trim());
		if (str(a.get("name")).isEmpty()) throw new Fail("01", "请填写收货人");
		if (!isPhone(str(a.get("tel")))) throw new Fail("01", "请填写正确的手机号");
		if (str(a.get("city")).isEmpty() || str(a.get("addr")).isEmpty()) throw new Fail("01", "请填写完整地址");
		String type = "1".equals(r.p("type")) || (!update && c.addresses.isEmpty()) ? "1" : "0";
		if ("1".equals(type)) for (Map<String, Object> o : c.addresses) o.put("type", "0");
		if (!update || !r.p("type").isEmpty()) a.put("type", type);
		a.put("update_time", now());
		if (!update) c.addresses.add(a);
		return ok(update ? "修改成功" : "收货地址添加成功");
	}

	static Map<String, Object> delAddress(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> a = address(c, r.p("id"));
		if (a == null) throw new Fail("01", "地址不存在");
		c.addresses.remove(a);
		if ("1".equals(a.get("type")) && !c.addresses.isEmpty()) c.addresses.get(0).put("type", "1");
		return ok("删除成功");
	}

	// ---------------------------------------------------------------- order creation

	/** One product line of an order; takes the stock. */
	static Map<String, Object> takeLine(ShopServer s, Map<String, Object> p, String std, int n) throws Fail {
		Map<String, Object> st = Catalogue.spec(p, std);
		if (n <= 0) throw new Fail("01", "购买数量不正确");
		if (n > intOf(st.get("p_stock"))) throw new Fail("01", p.get("p_name") + "库存不足");
		st.put("p_stock", String.valueOf(intOf(st.get("p_stock")) - n));
		st.put("sale_num", String.valueOf(intOf(st.get("sale_num")) + n));
		p.put("sale_num", String.valueOf(intOf(p.get("sale_num")) + n));
		String id = str(p.get("id"));
		return map("p_id", id, "p_standard_id", str(st.get("id")), "p_name", p.get("p_name"), "p_standard",
				str(st.get("p_standard_context")), "p_num", String.valueOf(n), "p_m_price", str(st.get("p_m_price")), "p_price",
				str(st.get("p_price")), "deposit_amt", str(st.get("deposit_amt")), "show_img_url", "{base}/img/p" + id + ".png",
				"show_img_url_short", "{base}/img/p" + id + "_s.png", "p_img", "{base}/img/p" + id + "_s.png");
	}

	/** Items named by a request's resdata (object or array of {p_id|id, p_standard_id, p_num|buy_num}). */
	static List<Object[]> items(ShopServer s, String resdata) throws Fail {
		List<Object[]> out = new ArrayList<Object[]>();
		Object o;
		try {
			o = Json.parse(resdata);
		} catch (RuntimeException e) {
			throw new Fail("01", "商品信息有误");
		}
		List<Object> l = o instanceof List ? list(o) : new ArrayList<Object>(java.util.Collections.singletonList(o));
		for (Object x : l) {
			Map<String, Object> it = obj(x);
			String pid = str(it.get("p_id")).isEmpty() ? str(it.get("id")) : str(it.get("p_id"));
			String n = str(it.get("p_num")).isEmpty() ? str(it.get("buy_num")) : str(it.get("p_num"));
			out.add(new Object[] {Catalogue.prodOrFail(s, pid), str(it.get("p_standard_id")), n.isEmpty() ? 1 : intOf(n)});
		}
		if (out.isEmpty()) throw new Fail("01", "请选择商品");
		return out;
	}

	static List<Object[]> cartItems(ShopServer s, Map<String, CartLine> cart, boolean selectedOnly) throws Fail {
		List<Object[]> out = new ArrayList<Object[]>();
		for (CartLine l : cart.values())
			if (!selectedOnly || "1".equals(l.select)) out.add(new Object[] {Catalogue.prodOrFail(s, l.pid), l.std, l.qty});
		if (out.isEmpty()) throw new Fail("01", "请选择要结算的商品");
		return out;
	}

	static void checkStock(List<Object[]> items) throws Fail {
		for (Object[] it : items) {
			@SuppressWarnings("unchecked")
			Map<String, Object> p = (Map<String, Object>) it[0];
			if ((Integer) it[2] > intOf(Catalogue.spec(p, (String) it[1]).get("p_stock"))) throw new Fail("01", p.get("p_name") + "库存不足");
		}
	}

	@SuppressWarnings("unchecked")
	static BigDecimal total(List<Object[]> items, String field) {
		BigDecimal t = BigDecimal.ZERO;
		for (Object[] it : items)
			t = t.add(num(Catalogue.spec((Map<String, Object>) it[0], (String) it[1]).get(field)).multiply(BigDecimal.valueOf((Integer) it[2])));
		return t;
	}

	@SuppressWarnings("unchecked")
	static List<Object> take(ShopServer s, List<Object[]> items) throws Fail {
		List<Object> lines = new ArrayList<Object>();
		for (Object[] it : items) lines.add(takeLine(s, (Map<String, Object>) it[0], (String) it[1], (Integer) it[2]));
		return lines;
	}

	static String payWay(Map<String, Object> q, String... allowed) throws Fail {
		String w = str(q.get("pay_way"));
		for (String a : allowed) if (a.equals(w)) return w;
		throw new Fail("01", "请选择支付方式");
	}

	/** A new order of a customer (not yet paid). */
	static Map<String, Object> newOrder(ShopServer s, Customer c, String kind, String tradeKind, Map<String, Object> mc,
			List<Object> lines, String payWay) {
		String t = now();
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", String.valueOf(s.orders.size() + 1));
		o.put("order_no", s.orderNo(kind.startsWith("xyg") ? "XY" : kind.startsWith("sfg") ? "SF" : "BF"));
		o.put("trade_kind", tradeKind);
		o.put("order_settle_type", "1");
		o.put("customer_id", c.id);
		o.put("customer_name", c.name.isEmpty() ? c.nickname : c.name);
		o.put("customer_tel", c.uname);
		o.put("uname", c.uname);
		o.put("name", "");
		o.put("city", "");
		o.put("addr", "");
		o.put("c_address", map("name", "", "tel", "", "city", "", "addr", ""));
		o.put("mc_id", mc == null ? "0" : mc.get("id"));
		o.put("mc_name", mc == null ? "平台自营" : mc.get("name"));
		o.put("mc_kind", mc == null ? "5" : mc.get("mc_kind"));
		o.put("mc_tel", mc == null ? str(obj(s.seed.get("service")).get("custom_service_tel")) : mc.get("fax"));
		o.put("products", lines);
		Map<String, Object> first = lines.isEmpty() ? map() : obj(lines.get(0));
		o.put("p_id", str(first.get("p_id")));
		o.put("p_name", str(first.get("p_name")));
		o.put("p_num", str(first.get("p_num")));
		o.put("p_m_price", str(first.get("p_m_price")));
		o.put("show_img_url", str(first.get("show_img_url")));
		o.put("product_amt", "0.00");
		o.put("order_pay", "0.00");
		o.put("order_real_pay", "0.00");
		o.put("deposit_amt", "0.00");
		o.put("deposit_send_amt", "0.00");
		o.put("buy_deposit_num", "0");
		o.put("buy_deposit_amt", "0.00");
		o.put("send_fee", "0.00");
		o.put("stage_pay", "0.00");
		o.put("pay_way", payWay);
		o.put("send_status", "0");
		o.put("send_company", "");
		o.put("send_no", "");
		o.put("note", "");
		o.put("order_require", "");
		o.put("plat_audit_status", "");
		o.put("sign_status", "");
		o.put("orderStageInfo", new ArrayList<Object>());
		o.put("add_time", t);
		o.put("update_time", t);
		o.put("AddTime", t);
		o.put("_kind", kind);
		o.put("_paid", Boolean.FALSE);
		o.put("_commented", Boolean.FALSE);
		s.orders.add(o);
		return o;
	}

	static void shipTo(Map<String, Object> o, Map<String, Object> a) {
		o.put("name", a.get("name"));
		o.put("customer_name", a.get("name"));
		o.put("customer_tel", a.get("tel"));
		o.put("city", a.get("city"));
		o.put("addr", a.get("addr"));
		o.put("c_address", map("name", a.get("name"), "tel", a.get("tel"), "city", a.get("city"), "addr", a.get("addr")));
		o.put("_address", a.get("id"));
	}

	static Map<String, Object> addressOf(Customer c, Map<String, Object> q) throws Fail {
		Map<String, Object> a = address(c, str(q.get("c_address_id")));
		if (a == null) throw new Fail("01", "请选择收货地址");
		return a;
	}

	static void amounts(Map<String, Object> o, BigDecimal product, BigDecimal pay, BigDecimal deposit) {
		o.put("product_amt", money(product));
		o.put("order_pay", money(pay));
		o.put("deposit_amt", money(deposit));
		o.put("order_real_pay", money(pay.subtract(deposit)));
		o.put("TotalMoney", money(pay));
		o.put("PayMoney", money(pay.subtract(deposit)));
	}

	/** Uses 消费抵用金 for an order (already capped by the caller). */
	static void useDeposit(ShopServer s, Customer c, Map<String, Object> o, BigDecimal deposit) {
		if (deposit.signum() <= 0) return;
		c.depositBalance = c.depositBalance.subtract(deposit);
		ledger(c.depositLedger, "3", "订单抵扣 " + o.get("order_no"), BigDecimal.ZERO, deposit, c.depositBalance);
	}

	static BigDecimal cap(BigDecimal asked, BigDecimal... limits) {
		BigDecimal d = asked.max(BigDecimal.ZERO);
		for (BigDecimal l : limits) d = d.min(l.max(BigDecimal.ZERO));
		return d;
	}

	/** pay_way 6: takes the amount from the wallet (partner balance or account balance) and settles the order. */
	static void payFromWallet(ShopServer s, Customer c, Map<String, Object> o, boolean partner) throws Fail {
		BigDecimal amt = num(o.get("order_real_pay"));
		if (partner) {
			if (c.partnerBalance.compareTo(amt) < 0) throw new Fail("01", "创业者余额不足");
		} else if (c.balance.compareTo(amt) < 0) throw new Fail("01", "账户余额不足");
		o.put("_wallet", partner ? "partner" : "balance");
		settle(s, o);
	}

	/** Checks before the order exists whether the wallet can pay it. */
	static void canPay(Customer c, String payWay, BigDecimal amt, boolean partner) throws Fail {
		if (!"6".equals(payWay)) return;
		if (partner ? c.partnerBalance.compareTo(amt) < 0 : c.balance.compareTo(amt) < 0)
			throw new Fail("01", partner ? "创业者余额不足" : "账户余额不足");
	}

	/** The order is paid: wallet debit (pay_way 6) and the order's effects. */
	static void settle(ShopServer s, Map<String, Object> o) {
		if (Boolean.TRUE.equals(o.get("_paid"))) return;
		Customer c = s.customers.get(str(o.get("customer_id")));
		if (c == null) return;
		o.put("_paid", Boolean.TRUE);
		o.put("update_time", now());
		BigDecimal real = num(o.get("order_real_pay"));
		if ("partner".equals(o.get("_wallet"))) {
			c.partnerBalance = c.partnerBalance.subtract(real);
			ledger(c.accountLedger, "5", "创业者余额支付 " + o.get("order_no"), BigDecimal.ZERO, real, c.balance);
		} else if ("balance".equals(o.get("_wallet"))) {
			c.balance = c.balance.subtract(real);
			ledger(c.accountLedger, "4", "余额支付 " + o.get("order_no"), BigDecimal.ZERO, real, c.balance);
			s.accountNotice(c, "余额变动", "订单" + o.get("order_no") + "支付" + money(real) + "元", c.balance);
		}
		String kind = str(o.get("_kind"));
		BigDecimal give = num(o.get("deposit_send_amt"));
		if (give.signum() > 0) {
			c.depositBalance = c.depositBalance.add(give);
			ledger(c.depositLedger, "deposit".equals(kind) ? "5" : "2", "订单赠送 " + o.get("order_no"), give, BigDecimal.ZERO,
					c.depositBalance);
		}
		if ("deposit".equals(kind) || num(o.get("buy_deposit_num")).signum() > 0) c.isExtendStatus = "1";
		if ("mall".equals(kind)) {
			Customer sharer = s.customers.get(str(o.get("_share_uid")));
			if (sharer != null && sharer != c) {
				BigDecimal reward = num(o.get("product_amt")).multiply(new BigDecimal("0.05")).setScale(2, java.math.RoundingMode.HALF_UP);
				sharer.extendBalance = sharer.extendBalance.add(reward);
				sharer.extendTotal = sharer.extendTotal.add(reward);
				ledger(sharer.extendLedger, "1", "分享购买奖励", reward, BigDecimal.ZERO, sharer.extendBalance);
				sharer.extendTrades.add(0, map("customer_tel", mask(c.uname), "order_describe", o.get("p_name"),
						"buy_deposit_num", o.get("buy_deposit_num"), "add_time", now(), "order_no", o.get("order_no")));
			}
			s.orderNotice(c, o, "订单支付成功");
		} else if (kind.startsWith("xyg") || kind.startsWith("sfg") || "report".equals(kind)) {
			Credit.settle(s, c, o);
		} else {
			o.put("send_status", "2");
		}
	}

	static String mask(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	/** The payment parameters for the pay SDKs (Des3 under the customer's key in the reply). */
	static Map<String, Object> payload(ShopServer s, Map<String, Object> o) {
		String pw = str(o.get("pay_way"));
		String no = str(o.get("order_no"));
		String amt = str(o.get("order_real_pay"));
		if ("1".equals(pw)) {
			String info = "app_id=YOUR_ALIPAY_APP_ID&biz_content={\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + amt
					+ "\",\"subject\":\"" + o.get("p_name") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}&charset=utf-8"
					+ "&method=alipay.trade.app.pay&notify_url={base}/hmgf/gfappfore/payNotify.do&sign_type=RSA2&timestamp="
					+ now() + "&version=1.0";
			return map("orderInfo", info, "sign", sha(info));
		}
		if ("2".equals(pw)) {
			String nonce = sha(no + System.nanoTime()).substring(0, 32);
			String ts = String.valueOf(System.currentTimeMillis() / 1000);
			// The prepay id is built here from the order number, whereas WeChat Pay issues prepay
			// ids from its own order call.
			String prepay = "wx" + no;
			return map("appid", "YOUR_WX_APP_ID", "mch_id", "YOUR_WX_MCH_ID", "prepay_id", prepay, "nonce_str", nonce,
					"timestamp", ts, "sign", sha("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_WX_MCH_ID&prepayid="
							+ prepay + "&timestamp=" + ts).substring(0, 32));
		}
		return map();
	}

	static Map<String, Object> payReply(ShopServer s, Customer c, Map<String, Object> o) throws Exception {
		Map<String, Object> m = ok(Boolean.TRUE.equals(o.get("_paid")) ? "支付成功" : "下单成功");
		m.put("order_no", o.get("order_no"));
		m.put("trade_kind", o.get("trade_kind"));
		m.put("mc_real_rebate", money(num(o.get("deposit_send_amt"))));
		m.put("resData", s.enc(c, payload(s, o)));
		return m;
	}

	static Map<String, Object> mallOrder(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = payWay(q, "1", "2", "3", "6");
		String resdata = str(q.get("resdata"));
		boolean fromCart = resdata.isEmpty();
		List<Object[]> items = fromCart ? cartItems(s, c.cart, true) : items(s, resdata);
		for (Object[] it : items) {
			@SuppressWarnings("unchecked")
			Map<String, Object> p = (Map<String, Object>) it[0];
			if (!"mall".equals(p.get("shop"))) throw new Fail("01", "该商品不能在商城购买");
			if ("1".equals(p.get("special_flag")) && (Integer) it[2] > Catalogue.specialLeft(s, p, c))
				throw new Fail("01", str(p.get("special_note")).isEmpty() ? "抱歉，您暂无资格购买特惠商品" : str(p.get("special_note")));
		}
		checkStock(items);
		Map<String, Object> a = addressOf(c, q);
		int packs = Math.max(0, intOf(q.get("buy_deposit_num")));
		BigDecimal product = total(items, "p_m_price");
		BigDecimal pack = num(s.setting("deposit_pack_price"));
		BigDecimal pay = product.add(pack.multiply(BigDecimal.valueOf(packs)));
		BigDecimal deposit = cap(num(q.get("deposit_amt")), total(items, "deposit_amt"), c.depositBalance);
		canPay(c, pw, pay.subtract(deposit), true);
		if ("6".equals(pw)) s.checkCode(c.uname, str(q.get("verifyCode")));
		Map<String, Object> o = newOrder(s, c, "mall", "5", null, take(s, items), pw);
		shipTo(o, a);
		amounts(o, product, pay, deposit);
		o.put("buy_deposit_num", String.valueOf(packs));
		o.put("buy_deposit_amt", money(pack.multiply(BigDecimal.valueOf(packs))));
		o.put("deposit_send_amt", money(pack.multiply(BigDecimal.valueOf(packs))));
		o.put("order_require", str(q.get("order_require")));
		o.put("note", str(q.get("order_require")));
		o.put("_share_uid", str(q.get("share_uid")));
		if (fromCart) {
			Iterator<CartLine> it = c.cart.values().iterator();
			while (it.hasNext()) if ("1".equals(it.next().select)) it.remove();
		}
		useDeposit(s, c, o, deposit);
		if ("6".equals(pw)) payFromWallet(s, c, o, true);
		return payReply(s, c, o);
	}

	static Map<String, Object> merchantOrder(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = payWay(q, "1", "2", "3", "6");
		String mcId = str(q.get("mc_id"));
		Map<String, Object> mc = Catalogue.merchantOrFail(s, mcId);
		String resdata = str(q.get("resdata"));
		Map<String, CartLine> cart = Catalogue.mcCart(c, mcId);
		List<Object[]> items = resdata.isEmpty() ? cartItems(s, cart, false) : items(s, resdata);
		for (Object[] it : items) if (!mcId.equals(((Map<?, ?>) it[0]).get("mc_id"))) throw new Fail("01", "商品不属于此商家");
		checkStock(items);
		BigDecimal product = total(items, "p_m_price");
		BigDecimal deposit = cap(num(q.get("deposit_amt")), total(items, "deposit_amt"), c.depositBalance);
		canPay(c, pw, product.subtract(deposit), true);
		if ("6".equals(pw)) s.checkCode(c.uname, str(q.get("verifyCode")));
		Map<String, Object> o = newOrder(s, c, "mc", "1", mc, take(s, items), pw);
		amounts(o, product, product, deposit);
		o.put("order_require", str(q.get("order_require")));
		if (resdata.isEmpty()) cart.clear();
		useDeposit(s, c, o, deposit);
		if ("6".equals(pw)) payFromWallet(s, c, o, true);
		return payReply(s, c, o);
	}

	static Map<String, Object> depositOrder(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = payWay(q, "1", "2", "3", "6");
		String resdata = str(q.get("resdata"));
		List<Object[]> items;
		if (resdata.isEmpty()) {
			List<Map<String, Object>> packs = Catalogue.ofShop(s, "deposit");
			if (packs.isEmpty()) throw new Fail("01", "暂无消费金套餐");
			items = new ArrayList<Object[]>();
			items.add(new Object[] {packs.get(0), "", 1});
		} else items = items(s, resdata);
		for (Object[] it : items) if (!"deposit".equals(((Map<?, ?>) it[0]).get("shop"))) throw new Fail("01", "该商品不是消费金套餐");
		checkStock(items);
		BigDecimal price = total(items, "p_m_price");
		canPay(c, pw, price, false);
		Map<String, Object> o = newOrder(s, c, "deposit", "3", null, take(s, items), pw);
		amounts(o, price, price, BigDecimal.ZERO);
		o.put("order_settle_type", "3");
		o.put("deposit_send_amt", money(total(items, "deposit_give_amt")));
		if ("6".equals(pw)) payFromWallet(s, c, o, false);
		return payReply(s, c, o);
	}

	static Map<String, Object> facePay(ShopServer s, Req r, boolean property) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = payWay(q, "1", "2", "3", "6");
		Map<String, Object> mc = Catalogue.merchantOrFail(s, str(q.get("mc_id")));
		if (property && !"1".equals(mc.get("wy"))) throw new Fail("01", "该商家不支持物业缴费");
		BigDecimal pay = num(q.get("order_pay"));
		if (pay.signum() <= 0) throw new Fail("01", "请输入支付金额");
		canPay(c, pw, pay, false);
		if ("6".equals(pw)) s.checkCode(c.uname, str(q.get("verifyCode")));
		String title = property ? "物业缴费" : "当面付";
		Map<String, Object> o = newOrder(s, c, property ? "wy" : "face", "1", mc, new ArrayList<Object>(), pw);
		amounts(o, pay, pay, BigDecimal.ZERO);
		o.put("p_name", title);
		o.put("order_settle_type", property ? "6" : "4");
		o.put("order_require", str(q.get("order_require")));
		o.put("deposit_send_amt", money(pay.multiply(num(mc.get("deposit_give_rate"))).divide(new BigDecimal("100"), 2,
				java.math.RoundingMode.HALF_UP)));
		if ("6".equals(pw)) payFromWallet(s, c, o, false);
		return payReply(s, c, o);
	}

	static Map<String, Object> h5Order(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = payWay(q, "1", "2", "6");
		Map<String, Object> h = Catalogue.h5Order(s, str(q.get("torderid")));
		for (Map<String, Object> o : s.orders)
			if (str(h.get("torderid")).equals(o.get("_torderid")) && c.id.equals(o.get("customer_id")) && Boolean.TRUE.equals(o.get("_paid")))
				throw new Fail("01", "该订单已支付");
		BigDecimal pay = num(h.get("p_m_price"));
		if (!str(q.get("order_pay")).isEmpty() && num(q.get("order_pay")).compareTo(pay) != 0) throw new Fail("01", "订单金额有误");
		BigDecimal deposit = cap(num(q.get("deposit_amt")), num(h.get("deposit_amt")), c.depositBalance);
		canPay(c, pw, pay.subtract(deposit), false);
		Map<String, Object> mc = Catalogue.merchant(s, str(h.get("mc_id")));
		List<Object> lines = new ArrayList<Object>();
		lines.add(map("p_id", h.get("torderid"), "p_name", h.get("p_name"), "p_num", "1", "p_m_price", h.get("p_m_price"),
				"show_img_url", h.get("show_img_url")));
		Map<String, Object> o = newOrder(s, c, "h5", "1", mc, lines, pw);
		amounts(o, pay, pay, deposit);
		o.put("order_settle_type", "2");
		o.put("_torderid", h.get("torderid"));
		useDeposit(s, c, o, deposit);
		if ("6".equals(pw)) payFromWallet(s, c, o, false);
		return payReply(s, c, o);
	}

	// ---------------------------------------------------------------- top-ups and bills

	static Map<String, Object> bill(ShopServer s, Customer c, String type, BigDecimal amt, String itemName) {
		String id = "QM" + (100000 + (++s.seq));
		Map<String, Object> b = map("billId", id, "recharge_type", type, "recharge_amt", money(amt), "itemName", itemName,
				"_customer", c.id, "_used", Boolean.FALSE, "_time", now());
		s.bills.put(id, b);
		return b;
	}

	static final String[] FACES = {"10", "20", "30", "50", "100", "200", "300", "500"};

	static Map<String, Object> mobileBill(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String phone = str(q.get("mobileNo")).replace(" ", "");
		String face = str(q.get("payAmount"));
		if (!isPhone(phone)) throw new Fail("01", "请输入正确的手机号");
		if (!java.util.Arrays.asList(FACES).contains(face)) throw new Fail("01", "不支持该充值面值");
		Map<String, Object> b = bill(s, c, "1", num(face), "话费充值");
		b.put("mobileNo", phone);
		Map<String, Object> m;
		String status;
		if (!"30".equals(face)) {
			status = "2";
			m = ok("");
		} else if (c.rechargePromoUsed) {
			status = "1";
			m = ok("您已参加过30元话费优惠活动，本次将按原价充值");
		} else {
			status = "0";
			m = ok("30元话费可使用15元消费抵用金");
		}
		m.put("status", status);
		m.put("deposit_balance", money(c.depositBalance));
		m.put("resData", s.enc(c, map("recharge_amt", b.get("recharge_amt"), "billId", b.get("billId"), "recharge_type", "1")));
		return m;
	}

	static Map<String, Object> gasBill(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String no = str(q.get("gasCardNo")).replace(" ", "");
		if (!no.matches("\\d{16}|\\d{19}")) throw new Fail("01", "请输入正确的油卡卡号");
		if (!isPhone(str(q.get("gasCardTel")))) throw new Fail("01", "请输入正确的手机号");
		BigDecimal amt = num(q.get("rechargeAmount"));
		if (amt.compareTo(new BigDecimal("50")) < 0 || amt.compareTo(new BigDecimal("1000")) > 0) throw new Fail("01", "充值金额不正确");
		Map<String, Object> b = bill(s, c, "2", amt, no.length() == 16 ? "中石油油卡充值" : "中石化油卡充值");
		b.put("gasCardNo", no);
		Map<String, Object> m = ok("");
		m.put("resData", s.enc(c, map("recharge_amt", b.get("recharge_amt"), "billId", b.get("billId"), "recharge_type", "2")));
		return m;
	}

	static Map<String, Object> lifeBill(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String account = str(q.get("account")).trim();
		if (account.length() < 4) throw new Fail("01", "请输入正确的缴费户号");
		Map<String, Object> item = null;
		for (Object o : list(s.seed.get("water_items"))) if (str(q.get("itemId")).equals(obj(o).get("itemId"))) item = obj(o);
		if (item == null) throw new Fail("01", "请选择缴费单位");
		// the amount owed is derived from the account number, as a utility's ledger would give it
		BigDecimal owed = new BigDecimal(50 + Math.abs(account.hashCode()) % 250).setScale(2);
		Map<String, Object> b = bill(s, c, "3", owed, str(item.get("itemName")));
		Map<String, Object> m = ok("");
		m.put("resData", s.enc(c, map("recharge_amt", b.get("recharge_amt"), "billId", b.get("billId"), "recharge_type", "3",
				"customerName", c.name.isEmpty() ? "户主" + account.substring(account.length() - 4) : c.name, "customerAddress",
				(c.city.isEmpty() ? "" : c.city) + "户号" + account)));
		return m;
	}

	/** The billing companies of the province and city asked for, of the bill type (projectId) if one is given. */
	static Map<String, Object> payees(ShopServer s, Req r) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : list(s.seed.get("water_items")))
			if (r.p("province").equals(obj(o).get("province")) && r.p("city").equals(obj(o).get("city"))
					&& (r.p("projectId").isEmpty() || r.p("projectId").equals(obj(o).get("projectId")))) l.add(o);
		Map<String, Object> m = ok("");
		m.put("resData", l);
		return m;
	}

	static Map<String, Object> rechargeOrder(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = payWay(q, "1", "2", "3", "6");
		Map<String, Object> b = s.bills.get(str(q.get("qianmi_billId")));
		if (b == null) {
			// LifeAddActivity/AddOilActivity send no bill id: take the customer's latest open bill
			for (Map<String, Object> x : s.bills.values())
				if (c.id.equals(x.get("_customer")) && !Boolean.TRUE.equals(x.get("_used"))
						&& (b == null || str(x.get("billId")).compareTo(str(b.get("billId"))) > 0)) b = x;
		}
		if (b == null || !c.id.equals(b.get("_customer"))) throw new Fail("01", "账单不存在，请重新下单");
		if (Boolean.TRUE.equals(b.get("_used"))) throw new Fail("01", "该账单已支付");
		BigDecimal pay = num(b.get("recharge_amt"));
		BigDecimal deposit = BigDecimal.ZERO;
		boolean promo = "1".equals(b.get("recharge_type")) && pay.compareTo(new BigDecimal("30")) == 0 && !c.rechargePromoUsed
				&& num(q.get("deposit_amt")).compareTo(new BigDecimal("15")) >= 0 && c.depositBalance.compareTo(new BigDecimal("15")) >= 0;
		if (promo) deposit = new BigDecimal("15");
		canPay(c, pw, pay.subtract(deposit), false);
		if ("6".equals(pw)) s.checkCode(c.uname, str(q.get("verifyCode")));
		List<Object> lines = new ArrayList<Object>();
		// the bill knows what is paid (the app always sends itemName "话费充值")
		String item = str(b.get("itemName")).isEmpty() ? str(q.get("itemName")) : str(b.get("itemName"));
		lines.add(map("p_name", item, "p_num", "1", "p_m_price", money(pay), "show_img_url", "{base}/img/r1.png"));
		Map<String, Object> o = newOrder(s, c, "recharge", "1", Catalogue.merchant(s, "1"), lines, pw);
		amounts(o, pay, pay, deposit);
		o.put("order_settle_type", "2");
		o.put("order_require", str(b.get("mobileNo")).isEmpty() ? str(b.get("gasCardNo")) : str(b.get("mobileNo")));
		b.put("_used", Boolean.TRUE);
		if (promo) c.rechargePromoUsed = true;
		useDeposit(s, c, o, deposit);
		if ("6".equals(pw)) payFromWallet(s, c, o, false);
		return payReply(s, c, o);
	}

	static Map<String, Object> successAd(ShopServer s, Req r) {
		Map<String, Object> m = ok("");
		m.put("img_url", "{base}/img/success-ad.png");
		return m;
	}

	/** What the payment provider's notify would do: the order is paid. */
	static Map<String, Object> payNotify(ShopServer s, Req r) throws Fail {
		Map<String, Object> o = s.findOrder(r.p("order_no"));
		if (o == null) throw new Fail("01", "订单不存在");
		settle(s, o);
		return ok("success");
	}

	// ---------------------------------------------------------------- lists and details

	static boolean inTime(Map<String, Object> o, String type) {
		int t = intOf(type);
		if (t <= 0) return true;
		Calendar cal = Calendar.getInstance();
		int[] months = {0, 1, 3, 6, 12, 12};
		cal.add(Calendar.MONTH, -months[Math.min(t, 5)]);
		String edge = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
		boolean newer = str(o.get("add_time")).compareTo(edge) >= 0;
		return t == 5 ? !newer : newer;
	}

	static boolean named(Map<String, Object> o, String name) {
		if (name.isEmpty() || str(o.get("mc_name")).contains(name)) return true;
		for (Object l : list(o.get("products"))) if (str(obj(l).get("p_name")).contains(name)) return true;
		return false;
	}

	static final List<String> MC_KINDS = java.util.Arrays.asList("mc", "face", "wy", "h5", "recharge", "deposit");

	static Map<String, Object> orderList(ShopServer s, Req r, String tab) throws Fail {
		Customer c = s.cust(r);
		String st = r.p("send_status");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : reversed(s.orders)) {
			if (!c.id.equals(o.get("customer_id"))) continue;
			String kind = str(o.get("_kind"));
			boolean mall = "mall".equals(kind), mc = MC_KINDS.contains(kind);
			if ("mall".equals(tab) ? !mall : "mc".equals(tab) ? !mc : !(mall || mc)) continue;
			if ("done".equals(tab) && !"2".equals(o.get("send_status"))) continue;
			if (!st.isEmpty() && !"9".equals(st) && !st.equals(o.get("send_status"))) continue;
			if (!inTime(o, r.p("time_type")) || !named(o, r.p("p_name").trim())) continue;
			l.add(o);
		}
		Map<String, Object> m = ok("");
		m.put("totalRecords", l.size());
		m.put("resData", page(l, r));
		return m;
	}

	static Map<String, Object> mallDetail(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> o = s.myOrder(c, r.p("order_no"));
		Map<String, Object> m = ok("");
		m.put("isComment", "2".equals(o.get("send_status")) && !Boolean.TRUE.equals(o.get("_commented")));
		m.put("custom_service_url", obj(s.seed.get("service")).get("custom_service_url"));
		m.put("resData", o);
		return m;
	}

	static Map<String, Object> mcDetail(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> m = ok("");
		m.put("resData", s.myOrder(c, r.p("order_no")));
		return m;
	}

	static Map<String, Object> confirmReceipt(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> o = s.myOrder(c, r.p("order_no"));
		if (!"1".equals(o.get("send_status"))) throw new Fail("01", "0".equals(o.get("send_status")) ? "订单尚未发货" : "订单已确认收货");
		o.put("send_status", "2");
		o.put("update_time", now());
		o.put("SendTime", now());
		s.orderNotice(c, o, "订单已确认收货");
		return ok("确认收货成功");
	}

	/** Kdniao-style trace of an order, as JSON text. */
	static String trace(Map<String, Object> o) {
		String st = str(o.get("send_status"));
		List<Object> traces = new ArrayList<Object>();
		if (!"0".equals(st)) {
			traces.add(map("AcceptTime", o.get("update_time"), "AcceptStation", o.get("send_company") + "已揽收"));
			traces.add(map("AcceptTime", o.get("update_time"), "AcceptStation", "快件运输中"));
		}
		if ("2".equals(st)) traces.add(map("AcceptTime", o.get("update_time"), "AcceptStation", "已签收"));
		return Json.write(map("State", "0".equals(st) ? "0" : "1".equals(st) ? "2" : "3", "LogisticCode", o.get("send_no"),
				"ShipperCode", o.get("send_company"), "Traces", traces));
	}

	static Map<String, Object> logistics(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> found = null;
		for (Map<String, Object> o : s.orders)
			if (c.id.equals(o.get("customer_id")) && !r.p("send_no").isEmpty() && r.p("send_no").equals(o.get("send_no"))) found = o;
		if (found == null) throw new Fail("01", "暂无物流信息");
		Map<String, Object> m = ok("");
		m.put("send_company", found.get("send_company"));
		m.put("resData", trace(found));
		return m;
	}

	static Map<String, Object> toReview(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> o = s.myOrder(c, r.p("order_no"));
		if (!"2".equals(o.get("send_status"))) throw new Fail("01", "订单完成后才能评价");
		List<Object> l = new ArrayList<Object>();
		for (Object x : list(o.get("products"))) {
			Map<String, Object> p = obj(x);
			l.add(map("p_id", p.get("p_id"), "id", p.get("p_id"), "show_img_url", p.get("show_img_url"), "p_name", p.get("p_name"),
					"p_standard", p.get("p_standard")));
		}
		Map<String, Object> m = ok("");
		m.put("resData", l);
		return m;
	}

	static Map<String, Object> review(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> o = s.myOrder(c, r.p("order_no"));
		if (!"2".equals(o.get("send_status"))) throw new Fail("01", "订单完成后才能评价");
		String pid = r.p("product_id");
		boolean inOrder = false;
		for (Object x : list(o.get("products"))) if (pid.equals(obj(x).get("p_id"))) inOrder = true;
		if (!inOrder) throw new Fail("01", "订单中没有该商品");
		List<Object> images = new ArrayList<Object>();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			s.uploads.add(map("endpoint", r.name, "customer_id", c.id, "order_no", o.get("order_no"), "field", f.getKey(), "bytes", f.getValue()));
			images.add(map("image_url", "{base}/img/comment" + s.uploads.size() + ".png"));
		}
		String note = r.p("note").trim().isEmpty() ? "用户太懒没有填写任何评价" : r.p("note").trim();
		s.comments.add(0, map("note", note, "nickname", c.nickname, "uname", mask(c.uname), "logo_img", c.logo, "images", images,
				"add_time", now(), "goods_desc_num", r.p("goods_desc_num"), "logistics_speed_num", r.p("logistics_speed_num"),
				"service_num", r.p("service_num"), "_p_id", pid, "_order_no", o.get("order_no")));
		o.put("_commented", Boolean.TRUE);
		return ok("评价成功");
	}

	static String month(Date d) {
		return new SimpleDateFormat("yyyy-MM").format(d);
	}
}
