// Part of the stand-in for the shop's server (https://api.shop.example/hmgf/...), which can't be had here; see ShopServer.
package shopserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

/** Credit shop (xygFore), instalment shop (sfgFore) and points (bfjf) of the shop server stand-in. */
final class Credit {
	private Credit() {
	}

	static final String X = "xygFore", S = "sfgFore", J = "bfjf";

	static void register(ShopServer s) {
		s.route(X, "getXYGFristPlatDataShowXlsV2_7_1.do", r -> shopHome(s, r, "xyg"));
		s.route(X, "getXYGPlatProducByTypeShowXlsV2_7_1.do", r -> Catalogue.byType(s, r, "xyg"));
		s.route(X, "getXYGPlatMcProductByPIdV2_7_1.do", r -> detail(s, r, "xyg"));
		s.route(X, "getXYGPlatReportTradeInfoV2_7_1.do", r -> reportStatus(s, r));
		s.route(X, "addXYGSafePlatReportPayV2_7_1fpe82p.do", r -> reportPay(s, r));
		s.route(X, "getAliyunCloudAuthUserReqV2_7_1.do", r -> authRequest(s, r));
		s.route(X, "getAliyunCloudAuthUserResultV2_7_1.do", r -> authResult(s, r));
		s.route(X, "xygPlatformCustomerByCustomerIdV2_7_1.do", r -> profile(s, r));
		s.route(X, "bindCustomerAgCodev2_7_1.do", r -> bindCode(s, r));
		s.route(X, "getXYGPlatProductTradeInfoV2_7_1.do", r -> xygFee(s, r));
		s.route(X, "addXYGSafePlatOrderPayV2_7_1fpe82p.do", r -> xygOrder(s, r));
		s.route(X, "contractInfov2_7_1.do", r -> contract(s, r, "xyg", false));
		// the app's signature screen (CreditSignAct) uploads to the shop base
		s.route(Orders.G, "uppXYGPlatOrderSignV2_7_1.do", r -> xygSign(s, r));
		s.route(X, "contractInfoShareFristv2_7_1.do", r -> promoterContract(s, r, false));
		s.route(X, "contractInfoSharev2_7_1.do", r -> promoterContract(s, r, true));
		s.route(X, "showXYGPlatformMcOrderAllV2_7_1.do", r -> orders(s, r, "xyg"));
		s.route(X, "manageXYGPlatOrderSignForV2_7_1.do", r -> receipt(s, r));
		s.route(X, "getXYGPlatformMcOrderByOrderNoV2_7_1.do", r -> xygDetail(s, r));
		s.route(X, "getXYGOrderSendInfoV2_7_1.do", r -> logistics(s, r));
		s.route(X, "getXYGPlatformMcOrderByStagePayInfoV2_7_1.do", r -> xygStageInfo(s, r));
		s.route(X, "addXYGPlatformMcOrderByStagePayV2_7_1.do", r -> xygStagePay(s, r));
		s.route(X, "getXYGBuyNoticeInfoV2_7_1.do", r -> buyNotice(s, r));
		s.route(X, "showXYGPlatformCustomerAccountMoneyV2_7_1.do", r -> Account.rows(s.keyed(r).xygLedger, r));
		s.route(X, "xygPlatformCustomerAgUserAccountByCustomerIdV2_7_1.do", r -> promoterAccount(s, r));
		s.route(X, "addXYGCustomerShareBalanceWithdrawSafeV2_7_1.do", r -> promoterWithdraw(s, r));

		s.route(S, "getSfgFristPlatDataShowXlsV3_1.do", r -> sfgHome(s, r));
		s.route(S, "getXYGPlatProducByTypeShowXlsV3_1.do", r -> {
			// sent without customer_id: the key names the customer
			Customer c = null;
			for (Customer x : s.customers.values()) if (x.key != null && x.key.equals(r.p("checkValue"))) c = x;
			if (c == null) throw new Fail("09", ELSEWHERE);
			r.params.put("customer_id", c.id);
			return Catalogue.byType(s, r, "sfg");
		});
		s.route(S, "getSfgPlatMcProductByPIdV3_1.do", r -> detail(s, r, "sfg"));
		s.route(S, "getSfgPlatMcProductStandardByPIdV3_1.do", r -> specs(s, r));
		s.route(S, "getSfgPlatProductTradeInfoV3_1.do", r -> sfgPrice(s, r));
		s.route(S, "addSfgSafePlatOrderPayV3_1fpe82p.do", r -> sfgOrder(s, r));
		s.route(S, "contractSfgInfoFristv3_1.do", r -> contract(s, r, "sfg", false));
		s.route(S, "uppSfgPlatOrderSignV3_1.do", r -> sign(s, r));
		s.route(S, "contractSfgInfov3_1.do", r -> contract(s, r, "sfg", true));
		s.route(S, "addSfgPlatOrderContractImgV3_1.do", r -> contractImage(s, r));
		s.route(S, "getSfgPlatformMcOrderAllV3_1.do", r -> sfgOrders(s, r));
		s.route(S, "manageSfgPlatOrderSignForV3_1.do", r -> receipt(s, r));
		s.route(S, "getSfgPlatformMcOrderByOrderNoV3_1.do", r -> sfgDetail(s, r));
		s.route(S, "getSfgOrderSendInfoV3_1.do", r -> logistics(s, r));
		s.route(S, "getSfgPlatUserStagePayInfoV3_1.do", r -> bill(s, r, false));
		s.route(S, "getSfgPlatUserStageAllPayInfoV3_1.do", r -> bill(s, r, true));
		s.route(S, "addSfgPlatformMcOrderByStagePayV3_1.do", r -> sfgStagePay(s, r));
		s.route(S, "getSfgUserShareAccountMoneyAllV3_1.do", r -> Account.rows(s.cust(r).sfgPointLedger, r));

		s.route(J, "getBfjfFristPlatDataShowXlsV3_1.do", r -> pointsHome(s, r));
		s.route(J, "manageUserSignInBV3_1.do", r -> signIn(s, r));
		s.route(J, "manageUserRecADPointV3_1.do", r -> adReward(s, r));
		s.route(J, "getBfjfPointMoneyV3_1.do", r -> Account.rows(s.cust(r).pointLedger, r));
		s.route(J, "getBfjfConvertDepositAmtV3_1.do", r -> convertInfo(s, r, true));
		s.route(J, "getBfjfConvertBftzV3_1.do", r -> convertInfo(s, r, false));
		s.route(J, "manageBfjfConverDepositV3_1.do", r -> convert(s, r, true));
		s.route(J, "manageBfjfConverBftzV3_1.do", r -> convert(s, r, false));
	}

	// ---------------------------------------------------------------- shared

	static Map<String, Object> shopHome(ShopServer s, Req r, String shop) {
		Map<String, Object> m = ok("");
		m.put("resData1", Catalogue.banners(s, shop));
		m.put("resData2", Catalogue.cats(s, shop));
		m.put("resData", Catalogue.cps(s, page(Catalogue.ofShop(s, shop), r), s.custOpt(r)));
		return m;
	}

	static Map<String, Object> detail(ShopServer s, Req r, String shop) throws Fail {
		Map<String, Object> p = Catalogue.prodOrFail(s, r.p("p_id"));
		if (!shop.equals(p.get("shop"))) throw new Fail("01", "商品不存在或已下架");
		return Catalogue.detailOf(s, r, p);
	}

	static Map<String, Object> product(ShopServer s, Map<String, Object> q, String shop) throws Fail {
		List<Object[]> items = Orders.items(s, str(q.get("resdata")));
		@SuppressWarnings("unchecked")
		Map<String, Object> p = (Map<String, Object>) items.get(0)[0];
		if (!shop.equals(p.get("shop"))) throw new Fail("01", "商品不存在或已下架");
		return p;
	}

	/** The instalment plan of an order: stage_num months of stage_pay from next month on. */
	static List<Object> stages(Map<String, Object> o, int n, BigDecimal total) {
		BigDecimal each = total.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
		List<Object> l = new ArrayList<Object>();
		Calendar cal = Calendar.getInstance();
		for (int k = 1; k <= n; k++) {
			cal.add(Calendar.MONTH, 1);
			String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
			l.add(map("stage_no", String.valueOf(k), "stage_num", String.valueOf(k), "stage_num_all", String.valueOf(n), "pay_type", k,
					"stage_time", day, "stage_pay", money(k < n ? each : total.subtract(each.multiply(BigDecimal.valueOf(n - 1)))), "stage_fee_pay", "0.00", "stage_status", "0", "stage_pay_time", "",
					"p_name", o.get("p_name"), "order_no", o.get("order_no")));
		}
		return l;
	}

	/** Unpaid stages past their day become overdue ("2") with a 5% fee. */
	static List<Object> refresh(Map<String, Object> o) {
		List<Object> l = list(o.get("orderStageInfo"));
		String t = today();
		for (Object x : l) {
			Map<String, Object> st = obj(x);
			if (!"1".equals(st.get("stage_status")) && str(st.get("stage_time")).compareTo(t) < 0) {
				st.put("stage_status", "2");
				st.put("stage_fee_pay", money(num(st.get("stage_pay")).multiply(new BigDecimal("0.05"))));
			}
		}
		return l;
	}

	static Map<String, Object> mine(ShopServer s, Customer c, Req r, String kind) throws Fail {
		String no = r.p("order_no").isEmpty() ? r.p("Order_no") : r.p("order_no");
		Map<String, Object> o = s.myOrder(c, no);
		if (!kind.equals(o.get("_kind"))) throw new Fail("01", "订单不存在");
		return o;
	}

	static Map<String, Object> anyMine(ShopServer s, Customer c, Req r) throws Fail {
		String no = r.p("order_no").isEmpty() ? r.p("Order_no") : r.p("order_no");
		return s.myOrder(c, no);
	}

	static Map<String, Object> receipt(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> o = anyMine(s, c, r);
		if (!"1".equals(o.get("send_status"))) throw new Fail("01", "0".equals(o.get("send_status")) ? "订单尚未发货" : "订单已确认收货");
		o.put("send_status", "2");
		o.put("update_time", now());
		return ok("确认收货成功");
	}

	static Map<String, Object> logistics(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> o = anyMine(s, c, r);
		if ("0".equals(o.get("send_status"))) throw new Fail("01", "订单尚未发货");
		Map<String, Object> m = ok("");
		m.put("send_company", o.get("send_company"));
		m.put("resData", Orders.trace(o));
		return m;
	}

	static Map<String, Object> contract(ShopServer s, Req r, String kind, boolean signed) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> o = mine(s, c, r, kind);
		if (signed && !"1".equals(o.get("sign_status"))) throw new Fail("01", "合同尚未签署");
		Map<String, Object> m = ok("");
		m.put("contractUrl", "{base}/page/contract.html?order_no=" + o.get("order_no") + "&signed=" + o.get("sign_status"));
		return m;
	}

	/** Called by Orders.settle when a credit/instalment order or a payment of stages is paid. */
	static void settle(ShopServer s, Customer c, Map<String, Object> o) {
		String kind = str(o.get("_kind"));
		if ("report".equals(kind)) {
			if ("0".equals(c.reportStatus)) c.reportStatus = "1";
			o.put("send_status", "2");
		} else if ("xygstage".equals(kind) || "sfgstage".equals(kind)) {
			for (Object x : list(o.get("_stages"))) {
				Map<String, Object> st = obj(x);
				st.put("stage_status", "1");
				st.put("stage_pay_time", now());
			}
			o.put("send_status", "2");
		} else if ("sfg".equals(kind) || "xyg".equals(kind)) {
			s.orderNotice(c, o, "订单支付成功，等待审核");
		}
	}

	static Map<String, Object> payStages(ShopServer s, Customer c, Map<String, Object> q, String kind, List<Object> due, String name)
			throws Exception {
		String pw = Orders.payWay(q, "1", "2", "3", "6");
		if (due.isEmpty()) throw new Fail("01", "暂无待还账单");
		BigDecimal amt = BigDecimal.ZERO;
		for (Object x : due) amt = amt.add(num(obj(x).get("stage_pay"))).add(num(obj(x).get("stage_fee_pay")));
		Orders.canPay(c, pw, amt, false);
		List<Object> lines = new ArrayList<Object>();
		lines.add(map("p_name", name, "p_num", String.valueOf(due.size()), "p_m_price", money(amt)));
		Map<String, Object> o = Orders.newOrder(s, c, kind, "xygstage".equals(kind) ? "9" : "11", null, lines, pw);
		Orders.amounts(o, amt, amt, BigDecimal.ZERO);
		o.put("_stages", due);
		if ("6".equals(pw)) Orders.payFromWallet(s, c, o, false);
		return Orders.payReply(s, c, o);
	}

	// ---------------------------------------------------------------- credit shop

	static Map<String, Object> reportStatus(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> m = ok("");
		m.put("report_status", c.reportStatus);
		m.put("credit_report_fee", s.setting("credit_report_fee"));
		return m;
	}

	static Map<String, Object> reportPay(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = Orders.payWay(q, "1", "2", "3", "6");
		if (!"0".equals(c.reportStatus)) throw new Fail("01", "您已支付信用报告费");
		BigDecimal fee = num(s.setting("credit_report_fee"));
		Orders.canPay(c, pw, fee, false);
		List<Object> lines = new ArrayList<Object>();
		lines.add(map("p_name", "信用报告费", "p_num", "1", "p_m_price", money(fee)));
		Map<String, Object> o = Orders.newOrder(s, c, "report", "8", null, lines, pw);
		Orders.amounts(o, fee, fee, BigDecimal.ZERO);
		if ("6".equals(pw)) Orders.payFromWallet(s, c, o, false);
		return Orders.payReply(s, c, o);
	}

	static Map<String, Object> authRequest(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		if ("2".equals(c.reportStatus)) throw new Fail("01", "您已完成认证");
		c.reqBizId = "BIZ" + c.id + "-" + (++s.seq);
		Map<String, Object> m = ok("");
		m.put("req_bizId", c.reqBizId);
		m.put("resData", sha(c.reqBizId + c.key).substring(0, 32).toLowerCase());
		return m;
	}

	static Map<String, Object> authResult(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		if (c.reqBizId.isEmpty() || !c.reqBizId.equals(r.p("req_bizId"))) throw new Fail("01", "认证信息不存在，请重新认证");
		c.reportStatus = "2";
		c.reqBizId = "";
		return ok("认证成功");
	}

	static Map<String, Object> profile(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> m = ok("");
		m.put("resData", map("is_extend_status", c.isExtendStatus, "extend_code", c.extendCode, "up_extend_code", c.upExtendCode,
				"up_extend_name", c.upExtendName, "up_extend_uname", Orders.mask(c.upExtendUname), "extend_sign_status",
				c.extendSignStatus, "xyg_freeze_status", c.xygFreezeStatus, "available_buy_num", c.availableBuyNum, "is_extend",
				c.isExtend, "report_status", c.reportStatus));
		return m;
	}

	static Map<String, Object> bindCode(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		if ("1".equals(c.isExtend)) throw new Fail("01", "您已绑定推广人");
		String code = r.p("extend_code").trim();
		Customer up = null;
		for (Customer x : s.customers.values()) if (!code.isEmpty() && code.equalsIgnoreCase(x.extendCode)) up = x;
		if (up == null) throw new Fail("01", "推广码不存在");
		if (up == c) throw new Fail("01", "不能绑定自己的推广码");
		c.isExtend = "1";
		c.upExtendCode = up.extendCode;
		c.upExtendName = up.name.isEmpty() ? up.nickname : up.name;
		c.upExtendUname = up.uname;
		return ok("绑定成功，请重新提交订单");
	}

	static Map<String, Object> xygFee(ShopServer s, Req r) throws Fail {
		s.keyed(r);
		Map<String, Object> p = Catalogue.prodOrFail(s, r.p("p_id"));
		if (!"xyg".equals(p.get("shop"))) throw new Fail("01", "商品不存在或已下架");
		Map<String, Object> m = ok("");
		m.put("send_fee", money(num(p.get("send_fee"))));
		return m;
	}

	static Map<String, Object> xygOrder(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = Orders.payWay(q, "1", "2", "3", "6");
		if (!"2".equals(c.reportStatus)) throw new Fail("03", "请先完成信用认证");
		if (!"1".equals(c.isExtend)) throw new Fail("03", "请先绑定推广码");
		if ("1".equals(c.xygFreezeStatus)) throw new Fail("03", "您的信用购已冻结，请联系客服");
		if (c.availableBuyNum <= 0) throw new Fail("03", "您的信用购买次数已用完");
		Map<String, Object> p = product(s, q, "xyg");
		Map<String, Object> a = Orders.addressOf(c, q);
		List<Object[]> items = Orders.items(s, str(q.get("resdata")));
		Orders.checkStock(items);
		BigDecimal fee = num(p.get("send_fee"));
		Orders.canPay(c, pw, fee, false);
		Map<String, Object> o = Orders.newOrder(s, c, "xyg", "7", null, Orders.take(s, items), pw);
		Orders.shipTo(o, a);
		Orders.amounts(o, Orders.total(items, "p_m_price"), fee, BigDecimal.ZERO);
		o.put("send_fee", money(fee));
		o.put("note", str(q.get("note")));
		o.put("plat_audit_status", "1");
		o.put("sign_status", "0");
		int n = Math.max(1, intOf(p.get("stage_num")));
		BigDecimal each = Orders.total(items, "p_m_price").divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
		o.put("stage_pay", money(each));
		o.put("orderStageInfo", stages(o, n, Orders.total(items, "p_m_price")));
		c.availableBuyNum--;
		if ("6".equals(pw)) Orders.payFromWallet(s, c, o, false);
		return Orders.payReply(s, c, o);
	}

	/** The handwritten signature of a credit order (Order_no), or without one of the promoter agreement; signing again
	 *  replaces the signature. */
	static Map<String, Object> xygSign(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		byte[] img = r.files.get("certify_img");
		if (img == null || img.length == 0) throw new Fail("01", "请先签名");
		if (r.p("Order_no").isEmpty() && r.p("order_no").isEmpty()) {
			s.uploads.add(map("endpoint", r.name, "customer_id", c.id, "order_no", "", "field", "certify_img", "bytes", img));
			c.extendSignStatus = "2";
			return ok("签署成功");
		}
		Map<String, Object> o = mine(s, c, r, "xyg");
		s.uploads.add(map("endpoint", r.name, "customer_id", c.id, "order_no", o.get("order_no"), "field", "certify_img", "bytes", img));
		o.put("sign_status", "1");
		o.put("update_time", now());
		return ok("签署成功");
	}

	static Map<String, Object> promoterContract(ShopServer s, Req r, boolean signed) throws Fail {
		Customer c = s.keyed(r);
		if (signed && "1".equals(c.extendSignStatus)) throw new Fail("01", "您尚未签署推广协议");
		Map<String, Object> m = ok("");
		m.put("contractUrl", "{base}/page/promoter-contract.html?customer_id=" + c.id + "&signed=" + (signed ? "1" : "0"));
		return m;
	}

	static Map<String, Object> orders(ShopServer s, Req r, String kind) throws Fail {
		Customer c = s.keyed(r);
		String st = r.p("send_status");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : reversed(s.orders)) {
			if (!c.id.equals(o.get("customer_id")) || !kind.equals(o.get("_kind"))) continue;
			if (!st.isEmpty() && !"9".equals(st) && !st.equals(o.get("send_status"))) continue;
			if (!Orders.named(o, r.p("p_name").trim())) continue;
			refresh(o);
			l.add(o);
		}
		Map<String, Object> m = ok("");
		m.put("resData", page(l, r));
		return m;
	}

	static Map<String, Object> xygDetail(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> o = mine(s, c, r, "xyg");
		refresh(o);
		Map<String, Object> m = ok("");
		m.put("resData", o);
		return m;
	}

	static List<Object> unpaid(Map<String, Object> o) {
		List<Object> l = new ArrayList<Object>();
		for (Object x : refresh(o)) if (!"1".equals(obj(x).get("stage_status"))) l.add(x);
		return l;
	}

	static List<Object> xygDue(Map<String, Object> o, String payType) throws Fail {
		List<Object> open = unpaid(o);
		if ("99".equals(payType)) return open;
		for (Object x : open) if (str(obj(x).get("pay_type")).equals(payType)) return new ArrayList<Object>(java.util.Collections.singletonList(x));
		throw new Fail("01", "该期账单已支付或不存在");
	}

	static Map<String, Object> xygStageInfo(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> o = mine(s, c, r, "xyg");
		if (!"2".equals(o.get("plat_audit_status"))) throw new Fail("01", "订单审核中，暂不能还款");
		List<Object> due = xygDue(o, r.p("pay_type"));
		BigDecimal pay = BigDecimal.ZERO, fee = BigDecimal.ZERO, all = BigDecimal.ZERO;
		for (Object x : due) {
			pay = pay.add(num(obj(x).get("stage_pay")));
			fee = fee.add(num(obj(x).get("stage_fee_pay")));
		}
		for (Object x : unpaid(o)) all = all.add(num(obj(x).get("stage_pay")));
		Map<String, Object> m = ok("");
		m.put("resData", map("order_no", o.get("order_no"), "stage_time", due.isEmpty() ? "" : obj(due.get(0)).get("stage_time"),
				"stage_fee_pay", money(fee), "stage_pay", money(pay), "pay_type", r.p("pay_type"), "all_stage_pay", money(all)));
		m.put("resData1", list(o.get("orderStageInfo")));
		return m;
	}

	static Map<String, Object> xygStagePay(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		Map<String, Object> o = s.myOrder(c, str(q.get("order_no")));
		if (!"xyg".equals(o.get("_kind"))) throw new Fail("01", "订单不存在");
		if (!"2".equals(o.get("plat_audit_status"))) throw new Fail("01", "订单审核中，暂不能还款");
		return payStages(s, c, q, "xygstage", xygDue(o, str(q.get("pay_type"))), "信用购还款 " + o.get("order_no"));
	}

	static Map<String, Object> buyNotice(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 7);
		String soon = new java.text.SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		for (Map<String, Object> o : s.orders) {
			if (!c.id.equals(o.get("customer_id")) || !"xyg".equals(o.get("_kind")) || !"2".equals(o.get("plat_audit_status"))) continue;
			for (Object x : unpaid(o)) {
				Map<String, Object> st = obj(x);
				if (str(st.get("stage_time")).compareTo(soon) <= 0) {
					Map<String, Object> m = ok("");
					m.put("resData", map("type", 2, "title", "还款提醒", "notice", "您的订单" + o.get("order_no") + "第" + st.get("stage_no")
							+ "期应于" + st.get("stage_time") + "还款" + st.get("stage_pay") + "元", "order_no", o.get("order_no"),
							"pay_type", str(st.get("pay_type"))));
					return m;
				}
			}
		}
		for (Map<String, Object> o : s.orders)
			if (c.id.equals(o.get("customer_id")) && "xyg".equals(o.get("_kind")) && "1".equals(o.get("plat_audit_status"))) {
				Map<String, Object> m = ok("");
				m.put("resData", map("type", 1, "title", "审核提醒", "notice", "您的订单" + o.get("order_no") + "正在审核中", "order_no",
						o.get("order_no"), "pay_type", ""));
				return m;
			}
		throw new Fail("02", "暂无通知");
	}

	static Map<String, Object> promoterAccount(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> m = ok("");
		Account.imInfo(s, c, m);
		m.put("resData", Account.txinfo(c, c.xygBalance));
		return m;
	}

	static Map<String, Object> promoterWithdraw(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		BigDecimal pay = num(q.get("pay"));
		if (!"1".equals(c.isPerfect)) throw new Fail("01", "请先完善提现信息");
		if (pay.signum() <= 0) throw new Fail("01", "请输入提现金额");
		if (pay.compareTo(num(s.setting("withdraw_limit_amt"))) < 0) throw new Fail("01", "单笔提现不能低于" + s.setting("withdraw_limit_amt") + "元");
		if (pay.compareTo(c.xygBalance) > 0) throw new Fail("01", "可提现金额不足");
		s.checkCode(str(q.get("uname")).isEmpty() ? c.uname : str(q.get("uname")), str(q.get("verifyCode")));
		c.xygBalance = c.xygBalance.subtract(pay);
		ledger(c.xygLedger, "2", "推广收益提现", BigDecimal.ZERO, pay, c.xygBalance);
		String t = now();
		c.withdrawals.add(0, map("id", "w" + (c.withdrawals.size() + 1), "addTime", t, "add_time", t, "operate_time", t, "pay", money(pay),
				"clear_money", money(pay), "status", "0", "title", "推广收益提现", "msg", "提现到" + str(q.get("account_type")), "order_no",
				s.orderNo("TX"), "customer_tel", c.uname));
		return ok("提现申请已提交");
	}

	// ---------------------------------------------------------------- instalment shop

	static BigDecimal outstanding(ShopServer s, Customer c) {
		BigDecimal t = BigDecimal.ZERO;
		for (Map<String, Object> o : s.orders)
			if (c.id.equals(o.get("customer_id")) && "sfg".equals(o.get("_kind")))
				for (Object x : unpaid(o)) t = t.add(num(obj(x).get("stage_pay")));
		return t;
	}

	static Map<String, Object> unsigned(ShopServer s, Customer c) {
		for (Map<String, Object> o : s.orders)
			if (c.id.equals(o.get("customer_id")) && "sfg".equals(o.get("_kind")) && "0".equals(o.get("sign_status"))
					&& Boolean.TRUE.equals(o.get("_paid"))) return o;
		return null;
	}

	static Map<String, Object> sfgHome(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		if (!"2".equals(c.reportStatus)) throw new Fail("03", "请先完成实名认证");
		Map<String, Object> u = unsigned(s, c);
		if (u != null) {
			Map<String, Object> m = fail("04", "您有订单未签字");
			m.put("order_no", u.get("order_no"));
			return m;
		}
		Map<String, Object> m = shopHome(s, r, "sfg");
		m.put("resData0", map("balance", money(c.sfgPoints), "remain", money(num(s.setting("credit_limit")).subtract(outstanding(s, c)))));
		return m;
	}

	static Map<String, Object> specs(ShopServer s, Req r) throws Fail {
		Map<String, Object> p = Catalogue.prodOrFail(s, r.p("p_id"));
		List<Object> detail = new ArrayList<Object>();
		StringBuilder values = new StringBuilder();
		for (Object x : list(p.get("standards"))) {
			Map<String, Object> st = obj(x);
			detail.add(map("p_id", intOf(st.get("id")), "attr_value", st.get("p_standard_context"), "suk", st.get("p_standard_context")));
			if (values.length() > 0) values.append(",");
			values.append(str(st.get("p_standard_context")));
		}
		List<Object> l = new ArrayList<Object>();
		l.add(map("id", intOf(p.get("id")), "attr_name", "规格", "attr_value", values.toString(), "detail", detail));
		Map<String, Object> m = ok("");
		m.put("resData", l);
		return m;
	}

	static Map<String, Object> sfgBreakdown(ShopServer s, Customer c, Map<String, Object> p) {
		BigDecimal first = num(p.get("p_frist_amt")), insure = num(p.get("p_insure_amt")), send = num(p.get("send_fee"));
		BigDecimal pay = first.add(insure).add(send);
		BigDecimal points = num(p.get("share_deposit_amt")).min(c.sfgPoints).min(pay).max(BigDecimal.ZERO);
		return map("product_amt", money(num(p.get("p_m_price"))), "p_insure_amt_title", "保险费", "p_insure_amt", money(insure),
				"order_pay", money(pay), "p_frist_amt_title", "首付款", "p_frist_amt", money(first), "order_real_pay", money(pay),
				"send_fee_title", "运费", "send_fee", money(send), "share_deposit_amt_title", "可用积分抵扣", "share_deposit_amt",
				points.doubleValue());
	}

	static Map<String, Object> sfgPrice(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> p = Catalogue.prodOrFail(s, r.p("p_id"));
		if (!"sfg".equals(p.get("shop"))) throw new Fail("01", "商品不存在或已下架");
		Map<String, Object> m = ok("");
		m.put("resData", sfgBreakdown(s, c, p));
		return m;
	}

	static Map<String, Object> sfgOrder(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String pw = Orders.payWay(q, "1", "2", "3", "6");
		if (!"2".equals(c.reportStatus)) throw new Fail("03", "请先完成实名认证");
		if (unsigned(s, c) != null) throw new Fail("03", "您有订单未签字，请先签署合同");
		if (str(q.get("p_standards")).trim().isEmpty()) throw new Fail("03", "请选择商品规格");
		Map<String, Object> p = product(s, q, "sfg");
		Map<String, Object> a = Orders.addressOf(c, q);
		List<Object[]> items = Orders.items(s, str(q.get("resdata")));
		Orders.checkStock(items);
		Map<String, Object> b = sfgBreakdown(s, c, p);
		BigDecimal pay = num(b.get("order_pay"));
		BigDecimal points = Orders.cap(num(q.get("share_deposit_amt")), num(b.get("share_deposit_amt")));
		BigDecimal price = num(p.get("p_m_price"));
		int n = Math.max(1, intOf(p.get("stage_num")));
		BigDecimal each = price.subtract(num(p.get("p_frist_amt"))).divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
		if (num(outstanding(s, c)).add(price).compareTo(num(s.setting("credit_limit"))) > 0) throw new Fail("03", "可用额度不足");
		Orders.canPay(c, pw, pay.subtract(points), false);
		Map<String, Object> o = Orders.newOrder(s, c, "sfg", "10", null, Orders.take(s, items), pw);
		Orders.shipTo(o, a);
		Orders.amounts(o, price, pay, points);
		o.put("deposit_amt", "0.00");
		o.put("share_deposit_amt", money(points));
		o.put("send_fee", b.get("send_fee"));
		o.put("p_frist_amt", b.get("p_frist_amt"));
		o.put("p_insure_amt", b.get("p_insure_amt"));
		o.put("p_standard", str(q.get("p_standards")).trim());
		o.put("p_describe", p.get("p_describe"));
		o.put("show_img_url_short", "{base}/img/p" + p.get("id") + "_s.png");
		o.put("note", str(q.get("note")));
		o.put("plat_audit_status", "1");
		o.put("sign_status", "0");
		o.put("stage_pay", money(each));
		o.put("contract_stage_num", String.valueOf(n));
		o.put("contract_amt_no_pay", money(price.subtract(num(p.get("p_frist_amt")))));
		o.put("orderStageInfo", stages(o, n, price.subtract(num(p.get("p_frist_amt")))));
		if (points.signum() > 0) {
			c.sfgPoints = c.sfgPoints.subtract(points);
			ledger(c.sfgPointLedger, "2", "购物抵扣 " + o.get("order_no"), BigDecimal.ZERO, points, c.sfgPoints);
		}
		if ("6".equals(pw)) Orders.payFromWallet(s, c, o, false);
		return Orders.payReply(s, c, o);
	}

	static Map<String, Object> sign(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> o = mine(s, c, r, "sfg");
		byte[] img = r.files.get("certify_img");
		if (img == null || img.length == 0) throw new Fail("01", "请先签名");
		s.uploads.add(map("endpoint", r.name, "customer_id", c.id, "order_no", o.get("order_no"), "field", "certify_img", "bytes", img));
		o.put("sign_status", "1");
		o.put("update_time", now());
		return ok("签署成功");
	}

	static Map<String, Object> contractImage(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> o = mine(s, c, r, "sfg");
		byte[] img = r.files.get("certify_img");
		if (img == null || img.length == 0) throw new Fail("01", "图片为空");
		s.uploads.add(map("endpoint", r.name, "customer_id", c.id, "order_no", o.get("order_no"), "field", "certify_img", "bytes", img));
		return ok("上传成功");
	}

	static Map<String, Object> limits(ShopServer s, Customer c) {
		BigDecimal limit = num(s.setting("credit_limit"));
		BigDecimal used = c == null ? BigDecimal.ZERO : outstanding(s, c);
		return map("limit_pay_total_amt_title", "总额度", "limit_pay_total_amt", money(limit), "limit_pay_amt_title", "已用额度",
				"limit_pay_amt", money(used), "limit_pay_balance_amt_title", "可用额度", "limit_pay_balance_amt", money(limit.subtract(used)),
				"stage_pay_status", used.signum() > 0 ? "1" : "0", "stage_pay_note", used.signum() > 0 ? "您有待还账单" : "暂无待还账单",
				"stage_next_pay_note", "");
	}

	static Map<String, Object> sfgOrders(ShopServer s, Req r) throws Fail {
		Map<String, Object> m;
		try {
			m = orders(s, r, "sfg");
		} catch (Fail f) {
			m = fail(f.code, f.getMessage());
		}
		m.put("resData1", limits(s, s.custOpt(r)));
		return m;
	}

	static Map<String, Object> sfgDetail(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> o = mine(s, c, r, "sfg");
		Map<String, Object> m = ok("");
		m.put("resData", o);
		m.put("resData1", refresh(o));
		Map<String, Object> a = Orders.address(c, str(o.get("_address")));
		m.put("resData2", a != null ? a : obj(o.get("c_address")));
		return m;
	}

	/** The unpaid stages of a month ("" = all) over the customer's instalment orders. */
	static List<Object> due(ShopServer s, Customer c, String month) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> o : s.orders) {
			if (!c.id.equals(o.get("customer_id")) || !"sfg".equals(o.get("_kind")) || !Boolean.TRUE.equals(o.get("_paid"))) continue;
			for (Object x : unpaid(o)) if (month.isEmpty() || str(obj(x).get("stage_time")).startsWith(month)) l.add(x);
		}
		return l;
	}

	static Map<String, Object> bill(ShopServer s, Req r, boolean all) throws Fail {
		Customer c = s.keyed(r);
		String month = all ? "" : r.p("stage_month");
		if (!all && !month.matches("\\d{4}-\\d{2}")) throw new Fail("01", "请选择账单月份");
		List<Object> l = due(s, c, month);
		BigDecimal sum = BigDecimal.ZERO;
		boolean overdue = false;
		for (Object x : l) {
			sum = sum.add(num(obj(x).get("stage_pay"))).add(num(obj(x).get("stage_fee_pay")));
			if ("2".equals(obj(x).get("stage_status"))) overdue = true;
		}
		Map<String, Object> first = l.isEmpty() ? map() : obj(l.get(0));
		Map<String, Object> m = ok("");
		m.put("resData", map("stage_fee_status", overdue ? "0" : "1", "stage_pay_all", money(sum), "stage_pay_all_title",
				all ? "全部待还" : month + "应还", "stage_pay_day_note", l.isEmpty() ? "本期无需还款" : "请于" + first.get("stage_time") + "前还款",
				"stage_order_num_title", "账单笔数", "stage_order_num_note", String.valueOf(l.size()), "keeping_stage_title", "待还期数",
				"keeping_stage_note", String.valueOf(l.size()), "stage_day_title", "还款日", "stage_day_note", str(first.get("stage_time")),
				"limit_day_title", "逾期", "limit_day_note", overdue ? "已逾期" : "无", "p_name", str(first.get("p_name")), "order_no",
				str(first.get("order_no")), "stage_pay", money(sum)));
		m.put("resData1", l);
		return m;
	}

	static Map<String, Object> sfgStagePay(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		boolean all = "99".equals(str(q.get("pay_type")));
		return payStages(s, c, q, "sfgstage", due(s, c, all ? "" : str(q.get("stage_month"))), "首付购还款");
	}

	// ---------------------------------------------------------------- points

	static String yesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	static void newDay(ShopServer s, Customer c) {
		if (!today().equals(c.adDay)) {
			c.adDay = today();
			c.adHitNum = intOf(s.settings.get("ad_hits_per_day"));
		}
		if (!today().equals(c.signDay) && !yesterday().equals(c.signDay)) c.totalDays = 0;
	}

	static Map<String, Object> pointsHome(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		newDay(s, c);
		int pts = intOf(s.setting("sign_points"));
		boolean signed = today().equals(c.signDay);
		List<Object> week = new ArrayList<Object>();
		int done = c.totalDays % 7 == 0 && signed ? 7 : c.totalDays % 7;
		for (int d = 1; d <= 7; d++) week.add(map("count_day", "第" + d + "天", "count_point", String.valueOf(pts), "count_flag", d <= done ? 1 : 0));
		Map<String, Object> m = ok("");
		m.put("resData", map("point_balance", c.points.toPlainString()));
		m.put("signInFlag", signed ? 1 : 0);
		m.put("resData1", map("total_days", c.totalDays));
		m.put("resData2", week);
		m.put("bfjf_prompt", "每日签到得" + pts + "积分，观看视频每次得" + s.setting("ad_points") + "积分，每日" + s.setting("ad_hits_per_day") + "次。");
		m.put("resData3", map("ad_hit_num", c.adHitNum));
		return m;
	}

	static void addPoints(Customer c, int pts, int type, String name) {
		c.points = c.points.add(BigDecimal.valueOf(pts));
		c.pointLedger.add(0, map("type", type, "type_name", name, "operate_time", now(), "balance", c.points.toPlainString(), "status", "1",
				"clear_money", String.valueOf(pts), "settle_money", "0"));
	}

	static Map<String, Object> signIn(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		newDay(s, c);
		if (today().equals(c.signDay)) throw new Fail("01", "今日已签到");
		c.signDay = today();
		c.totalDays++;
		int pts = intOf(s.setting("sign_points"));
		addPoints(c, pts, 1, "签到");
		Map<String, Object> m = ok("签到成功");
		m.put("resData", map("title", "签到成功", "msg", "获得" + pts + "积分，已连续签到" + c.totalDays + "天"));
		return m;
	}

	static Map<String, Object> adReward(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		newDay(s, c);
		if (c.adHitNum <= 0) throw new Fail("01", "今日观看视频奖励次数已用完");
		c.adHitNum--;
		int pts = intOf(s.setting("ad_points"));
		addPoints(c, pts, 2, "观看视频");
		Map<String, Object> m = ok("领取成功");
		m.put("resData", map("title", "领取成功", "msg", "获得" + pts + "积分，今日还可领取" + c.adHitNum + "次"));
		return m;
	}

	static Map<String, Object> convertInfo(ShopServer s, Req r, boolean deposit) throws Fail {
		Customer c = s.keyed(r);
		Map<String, Object> m = ok("");
		String rate = s.setting("deposit_per_point");
		m.put(deposit ? "turn_deposit_note" : "trun_bftz_note", "1积分可兑换" + rate + "元" + (deposit ? "消费抵用金" : "投资金"));
		m.put("resData", map("point_balance", c.points.toPlainString()));
		return m;
	}

	static Map<String, Object> convert(ShopServer s, Req r, boolean deposit) throws Fail {
		Customer c = s.keyed(r);
		int pts;
		try {
			pts = Integer.parseInt(r.p("convert_point").trim());
		} catch (NumberFormatException e) {
			throw new Fail("01", "请输入要兑换的积分");
		}
		if (pts <= 0) throw new Fail("01", "请输入要兑换的积分");
		if (BigDecimal.valueOf(pts).compareTo(c.points) > 0) throw new Fail("01", "积分不足");
		BigDecimal amt = BigDecimal.valueOf(pts).multiply(num(s.setting("deposit_per_point")));
		c.points = c.points.subtract(BigDecimal.valueOf(pts));
		c.pointLedger.add(0, map("type", deposit ? 3 : 4, "type_name", deposit ? "兑换消费抵用金" : "兑换投资金", "operate_time", now(),
				"balance", c.points.toPlainString(), "status", "1", "clear_money", "0", "settle_money", String.valueOf(pts)));
		if (deposit) {
			c.depositBalance = c.depositBalance.add(amt);
			ledger(c.depositLedger, "6", "积分兑换", amt, BigDecimal.ZERO, c.depositBalance);
		} else {
			c.investBalance = c.investBalance.add(amt);
		}
		return ok("兑换成功，获得" + money(amt) + "元" + (deposit ? "消费抵用金" : "投资金"));
	}
}
