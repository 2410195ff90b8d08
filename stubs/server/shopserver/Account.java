// Part of the stand-in for the shop's server (https://api.shop.example/hmgf/...), which can't be had here; see ShopServer.
package shopserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

/** Account endpoints of the shop server stand-in: login family, SMS codes, wallet, ledgers. */
final class Account {
	private Account() {
	}

	static final String G = "gfappfore";

	static void register(ShopServer s) {
		s.route(G, "verifyBFAppRegCode.do", r -> sendCode(s, r));
		s.route(G, "bFPlatCustomerSafeLoginNew.do", r -> passwordLogin(s, r));
		s.route(G, "bFGPlatCustomerSafeLoginV2_2.do", r -> codeLogin(s, r));
		s.route(G, "bFGThirdPlatformCustomerBindUnamexlsV2.do", r -> bindPhone(s, r));
		s.route(G, "shareBFPlatformCustomerSetNewPwd_xls_V1_1.do", r -> shareRegister(s, r));
		s.route(G, "modifyBFPlatformCustomerPwdSafeNew_xls_V1_1.do", r -> forgotPassword(s, r));
		s.route(G, "modifyBFPlatformCustomerPwdSafeNew.do", r -> changePassword(s, r));
		s.route(G, "bfRetrieveCustomerPwdSafe.do", r -> resetPassword(s, r));
		s.route(G, "bFGPlatformCustomerSafeLoginQqV2_2.do", r -> thirdLogin(s, r, true));
		s.route(G, "bFGPlatformCustomerSafeLoginWxV2_2.do", r -> thirdLogin(s, r, false));
		s.route(G, "bFPlatCustomerSafeLogout.do", r -> logout(s, r));
		s.route(G, "getBFGPlatCustomerAccountBalanceXlsV2_2.do", r -> summary(s, r));
		s.route(G, "updateBFGPlatCustomerAccountXlsV2_2.do", r -> updateBankAccount(s, r));
		s.route(G, "delBFUserApplyPartnerV6_0.do", r -> applyPartner(s, r));
		s.route(G, "showBFGPlatformCustomerDepositMoneyXlsV2.do", r -> rows(s.cust(r).depositLedger, r));
		s.route(G, "showBFPlatformCustomerAccountMoney.do", r -> rows(s.cust(r).accountLedger, r));
		s.route(G, "showBFGCustomerBalanceWithdrawAllV2_2.do", r -> rows(s.cust(r).withdrawals, r));
		s.route(G, "bFGPlatCustomerWithdrawCheckV2_2.do", r -> withdrawCheck(s, r));
		s.route(G, "addBFGCustomerBalanceWithdrawSafeV2_4jeob4x.do", r -> withdraw(s, r));
		s.route(G, "showBFInvestAccountMoney_xls_V1.do", r -> invest(s, r, true));
		s.route(G, "showBFInvestDeviceMoney_xls_V1.do", r -> invest(s, r, false));
		s.route(G, "getBFGDepositActiveInfoV2_2.do", r -> extendInfo(s, r));
		s.route(G, "extendAmtTransferBalanceV2_2.do", r -> extendTransfer(s, r));
		s.route(G, "getBFGPlatCustomerShareInfoV2_5.do", r -> shareInfo(s, r));
		s.route(G, "showBFGPlatformCustomerExtendMoneyXlsV2_2.do", r -> counted(s.cust(r).extendLedger, r));
		s.route(G, "showBFGPlatformCustomerExtendTradeInfoAllXlsV2_2.do", r -> counted(s.cust(r).extendTrades, r));
		s.route(G, "getBFGV2PlatCustomerShareRegH5.do", r -> shareReg(s, r));
	}

	static Map<String, Object> member(Customer c) {
		return map("id", c.id, "name", c.name, "uname", c.uname, "nickname", c.nickname, "logo_img", c.logo);
	}

	static Map<String, Object> rows(List<Map<String, Object>> l, Req r) {
		Map<String, Object> m = ok("");
		m.put("resData", page(l, r));
		return m;
	}

	static Map<String, Object> counted(List<Map<String, Object>> l, Req r) {
		Map<String, Object> m = rows(l, r);
		m.put("totalRecords", l.size());
		return m;
	}

	static Map<String, Object> sendCode(ShopServer s, Req r) throws Fail {
		String phone = r.p("uname");
		if (!isPhone(phone)) throw new Fail("01", "请输入正确的手机号");
		String code = s.code4();
		s.smsCodes.put(phone, code);
		return ok("验证码已发送");
	}

	static Customer newCustomer(ShopServer s, String phone) {
		Customer c = new Customer();
		c.id = s.nextId();
		c.uname = phone;
		c.name = "";
		c.nickname = phone.length() >= 4 ? "用户" + phone.substring(phone.length() - 4) : "用户" + c.id;
		c.extendCode = "TG" + c.id;
		c.adHitNum = intOf(s.settings.get("ad_hits_per_day"));
		s.customers.put(c.id, c);
		return c;
	}

	/** Registration gift of 消费抵用金; returns the amount granted. */
	static String welcome(ShopServer s, Customer c) {
		BigDecimal gift = num(s.setting("welcome_deposit"));
		if (gift.signum() <= 0) return "0";
		c.depositBalance = c.depositBalance.add(gift);
		ledger(c.depositLedger, "1", "注册赠送消费抵用金", gift, BigDecimal.ZERO, c.depositBalance);
		s.accountNotice(c, "注册赠送", "恭喜获得" + money(gift) + "元消费抵用金", c.depositBalance);
		return money(gift);
	}

	static void place(Customer c, Req r) {
		if (!r.p("province").isEmpty()) c.province = r.p("province");
		if (!r.p("city").isEmpty()) c.city = r.p("city");
		if (!r.p("area").isEmpty()) c.area = r.p("area");
	}

	static String checkValue(Req r) throws Fail {
		String k = r.p("checkValue");
		if (k.isEmpty()) throw new Fail("01", "缺少设备标识");
		return k;
	}

	static Map<String, Object> loggedIn(ShopServer s, Customer c, String key, String msg) throws Exception {
		c.key = key;
		Map<String, Object> m = ok(msg);
		m.put("resData", s.enc(c, member(c)));
		return m;
	}

	static Map<String, Object> passwordLogin(ShopServer s, Req r) throws Exception {
		String key = checkValue(r);
		Customer c = s.customerByPhone(r.p("uname"));
		if (c == null) throw new Fail("01", "该手机号未注册");
		if (c.passwd.isEmpty() || !c.passwd.equalsIgnoreCase(r.p("passwd"))) throw new Fail("02", "账号或密码错误");
		if (c.key != null && !c.key.equals(key)) throw new Fail("09", "您的账号已在其他设备登录，请修改密码后登录");
		return loggedIn(s, c, key, "登录成功");
	}

	static Map<String, Object> codeLogin(ShopServer s, Req r) throws Exception {
		String key = checkValue(r);
		String phone = r.p("uname");
		if (!isPhone(phone)) throw new Fail("01", "请输入正确的手机号");
		s.checkCode(phone, r.p("verifyCode"));
		Customer c = s.customerByPhone(phone);
		String gift = "0";
		if (c == null) {
			c = newCustomer(s, phone);
			gift = welcome(s, c);
		}
		place(c, r);
		Map<String, Object> m = loggedIn(s, c, key, "登录成功");
		m.put("deposit_amt", gift);
		return m;
	}

	static Map<String, Object> bindPhone(ShopServer s, Req r) throws Exception {
		String key = checkValue(r);
		Customer c = s.cust(r);
		String phone = r.p("uname");
		if (!isPhone(phone)) throw new Fail("01", "请输入正确的手机号");
		s.checkCode(phone, r.p("verifyCode"));
		Customer owner = s.customerByPhone(phone);
		String gift = "0";
		if (owner != null && owner != c) {
			// the phone has an account already: the QQ/WeChat identity moves onto it
			if (!c.qqUid.isEmpty()) owner.qqUid = c.qqUid;
			if (!c.wxUid.isEmpty()) owner.wxUid = c.wxUid;
			if (owner.logo.isEmpty()) owner.logo = c.logo;
			s.customers.remove(c.id);
			c = owner;
		} else {
			c.uname = phone;
			gift = welcome(s, c);
		}
		place(c, r);
		Map<String, Object> m = loggedIn(s, c, key, "绑定成功");
		m.put("deposit_amt", gift);
		return m;
	}

	static Map<String, Object> shareRegister(ShopServer s, Req r) throws Fail {
		String phone = r.p("uname");
		if (!isPhone(phone)) throw new Fail("01", "请输入正确的手机号");
		if (r.p("passwd").isEmpty()) throw new Fail("01", "请输入密码");
		s.checkCode(phone, r.p("verifyCode"));
		Customer c = s.customerByPhone(phone);
		if (c == null) {
			c = newCustomer(s, phone);
			welcome(s, c);
		}
		c.passwd = r.p("passwd");
		place(c, r);
		return ok("注册成功");
	}

	/** With a customer_id (e.g. a QQ/WeChat customer) it binds the phone to that customer with the password;
	 *  without one it sets the password of the phone's registered customer. */
	static Map<String, Object> forgotPassword(ShopServer s, Req r) throws Exception {
		String key = checkValue(r);
		String phone = r.p("uname");
		Customer owner = s.customerByPhone(phone);
		Customer c = r.p("customer_id").isEmpty() ? owner : s.cust(r);
		if (c == null) throw new Fail("01", "该手机号未注册");
		if (owner != null && owner != c) throw new Fail("01", "该手机号已绑定其他账号");
		if (r.p("newPwd").isEmpty()) throw new Fail("01", "请输入新密码");
		s.checkCode(phone, r.p("verifyCode"));
		c.uname = phone;
		c.passwd = r.p("newPwd");
		place(c, r);
		return loggedIn(s, c, key, "密码设置成功");
	}

	static Map<String, Object> changePassword(ShopServer s, Req r) throws Exception {
		String key = checkValue(r);
		Customer c = s.cust(r);
		if (!r.p("uname").isEmpty() && !r.p("uname").equals(c.uname)) throw new Fail("01", "手机号与账号不符");
		if (!c.passwd.equalsIgnoreCase(r.p("oldPwd"))) throw new Fail("02", "原密码错误");
		if (r.p("newPwd").isEmpty()) throw new Fail("01", "请输入新密码");
		c.passwd = r.p("newPwd");
		return loggedIn(s, c, key, "密码修改成功");
	}

	static Map<String, Object> resetPassword(ShopServer s, Req r) throws Fail {
		String key = checkValue(r);
		String phone = r.p("uname");
		Customer c = s.customerByPhone(phone);
		if (c == null) throw new Fail("01", "该手机号未注册");
		if (r.p("newPwd").isEmpty()) throw new Fail("01", "请输入新密码");
		s.checkCode(phone, r.p("verifyCode"));
		c.passwd = r.p("newPwd");
		c.key = key;
		return ok("密码重置成功");
	}

	static Map<String, Object> thirdLogin(ShopServer s, Req r, boolean qq) throws Exception {
		String key = checkValue(r);
		String uid = r.p(qq ? "qq_uid" : "wx_uid");
		if (uid.isEmpty()) throw new Fail("01", "授权信息缺失");
		Customer c = null;
		for (Customer x : s.customers.values()) if (uid.equals(qq ? x.qqUid : x.wxUid)) c = x;
		if (c == null) {
			c = newCustomer(s, "");
			c.uname = "";
			if (qq) c.qqUid = uid;
			else c.wxUid = uid;
		}
		if (!r.p("nickname").isEmpty()) c.nickname = r.p("nickname");
		if (!r.p("logo_img").isEmpty()) c.logo = r.p("logo_img");
		return loggedIn(s, c, key, "登录成功");
	}

	static Map<String, Object> logout(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		c.key = null;
		return ok("已退出登录");
	}

	static Map<String, Object> defaultAddress(Customer c) {
		for (Map<String, Object> a : c.addresses) if ("1".equals(a.get("type"))) return a;
		return map("customer_id", c.id, "city", "", "name", "", "tel", "", "id", "", "addr", "", "type", "0");
	}

	static Map<String, Object> txinfo(Customer c, BigDecimal balance) {
		return map("uname", c.uname, "name", c.txName, "id_card", c.idCard, "addr", "", "bank", c.bank, "user_account",
				c.userAccount, "is_perfect", c.isPerfect, "bank_code", "", "province_code", "", "region_code", "", "balance",
				money(balance));
	}

	/** The ImInfo fields (top level of the account summary and of the promoter withdrawal page). */
	static void imInfo(ShopServer s, Customer c, Map<String, Object> m) {
		BigDecimal total = c.balance.add(c.partnerBalance).add(c.extendBalance).add(c.investBalance);
		m.put("partner_total", money(c.partnerBalance));
		m.put("is_invest", c.investRows.isEmpty() ? "0" : "1");
		m.put("deposit_balance", money(c.depositBalance));
		m.put("extend_balance", money(c.extendBalance));
		m.put("invest_balance", money(c.investBalance));
		m.put("is_perfect", c.isPerfect);
		m.put("is_partner", c.isPartner);
		m.put("total", money(total));
		m.put("new_balance", money(c.balance));
		m.put("balance", money(c.balance));
		m.put("partner_balance", money(c.partnerBalance));
		m.put("customer_notice", "<p>提现申请提交后1-3个工作日到账，单笔不低于" + s.setting("withdraw_limit_amt") + "元。</p>");
		m.put("recharge_mc_id", "1");
		m.put("recharge_mc_name", "充值中心");
		m.put("baobeiAgreementImg", "{base}/img/agreement.png");
		m.put("baobeiAgreementUrl", "{base}/page/partner-agreement.html");
		m.put("partner_note", c.partnerNote);
		m.put("withdraw_cash_percent", s.setting("withdraw_cash_percent"));
		m.put("withdraw_cash_fee_percent", s.setting("withdraw_cash_fee_percent"));
		m.put("withdraw_limit_amt", s.setting("withdraw_limit_amt"));
		m.put("shop_cart_num", String.valueOf(c.cart.size()));
		m.put("sys_prompt", "消费抵用金可在下单时按商品标注金额抵扣");
		m.put("report_status", c.reportStatus);
		m.put("name", c.txName.isEmpty() ? c.name : c.txName);
		m.put("extend_sign_status", c.extendSignStatus);
		m.put("xyg_balance", money(c.xygBalance));
		m.put("is_withdraw", 1);
	}

	static Map<String, Object> summary(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> m = ok("");
		imInfo(s, c, m);
		m.put("resData", txinfo(c, c.balance));
		m.put("resData1", defaultAddress(c));
		return m;
	}

	static Map<String, Object> updateBankAccount(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		String phone = r.p("uname").isEmpty() ? c.uname : r.p("uname");
		if (r.p("name").isEmpty() || r.p("id_card").isEmpty() || r.p("bank").isEmpty() || r.p("user_account").isEmpty())
			throw new Fail("01", "请完整填写提现信息");
		if (!r.p("id_card").matches("\\d{17}[\\dXx]|\\d{15}")) throw new Fail("01", "身份证号格式不正确");
		// A code is checked only when sent.
		if (!r.p("verifyCode").isEmpty()) s.checkCode(phone, r.p("verifyCode"));
		c.txName = r.p("name");
		c.idCard = r.p("id_card");
		c.bank = r.p("bank");
		c.userAccount = r.p("user_account").replace(" ", "");
		c.isPerfect = "1";
		if (c.name.isEmpty()) c.name = c.txName;
		Map<String, Object> m = ok("提现信息保存成功");
		m.put("resData", map("id", c.id));
		return m;
	}

	static Map<String, Object> applyPartner(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		if ("1".equals(c.isPartner)) throw new Fail("01", "您已经是创业者");
		if ("3".equals(c.isPartner)) throw new Fail("01", "您的申请正在审核中");
		c.isPartner = "3";
		c.partnerNote = "";
		return ok("申请已提交，请等待审核");
	}

	static Map<String, Object> withdrawCheck(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		if (!"1".equals(c.isPerfect)) throw new Fail("01", "请先完善提现信息");
		if (c.balance.compareTo(num(s.setting("withdraw_limit_amt"))) < 0)
			throw new Fail("01", "余额不足" + s.setting("withdraw_limit_amt") + "元，暂不能提现");
		for (Map<String, Object> w : c.withdrawals)
			if ("0".equals(w.get("status")) && today().equals(str(w.get("add_time")).substring(0, 10)))
				throw new Fail("01", "今日已有提现申请在处理中");
		return ok("");
	}

	static Map<String, Object> withdraw(ShopServer s, Req r) throws Exception {
		Customer c = s.cust(r);
		Map<String, Object> q = s.secure(r, c);
		String phone = str(q.get("uname")).isEmpty() ? c.uname : str(q.get("uname"));
		BigDecimal pay = num(q.get("pay"));
		if (!"1".equals(c.isPerfect)) throw new Fail("01", "请先完善提现信息");
		if (pay.signum() <= 0) throw new Fail("01", "请输入提现金额");
		if (pay.compareTo(num(s.setting("withdraw_limit_amt"))) < 0)
			throw new Fail("01", "单笔提现不能低于" + s.setting("withdraw_limit_amt") + "元");
		if (pay.compareTo(c.balance) > 0) throw new Fail("01", "余额不足");
		s.checkCode(phone, str(q.get("verifyCode")));
		c.balance = c.balance.subtract(pay);
		String t = now();
		c.withdrawals.add(0, map("id", "w" + (c.withdrawals.size() + 1), "addTime", t, "add_time", t, "operate_time", t,
				"add_time_str", t, "pay", money(pay), "clear_money", money(pay), "status", "0", "title", "余额提现",
				"msg", "提现到" + str(q.get("account_type")) + "(" + tail(str(q.get("account_code"))) + ")", "order_no",
				s.orderNo("TX"), "customer_tel", c.uname, "p_rebate_amt_all", money(pay), "buy_rebate_amt", "",
				"pay_rebate_amt", "", "unpay_rebate_amt", ""));
		ledger(c.accountLedger, "4", "余额提现", BigDecimal.ZERO, pay, c.balance);
		s.accountNotice(c, "提现申请", "您申请提现" + money(pay) + "元，正在处理", c.balance);
		return ok("提现申请已提交，预计1-3个工作日到账");
	}

	static String tail(String acct) {
		return acct.length() > 4 ? acct.substring(acct.length() - 4) : acct;
	}

	static Map<String, Object> invest(ShopServer s, Req r, boolean byMonth) throws Fail {
		Customer c = s.cust(r);
		String month = r.p("search_month");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, Object> row : c.investRows) {
			if (byMonth && !month.isEmpty() && !str(row.get("operate_time")).startsWith(month)) continue;
			l.add(row);
			sum = sum.add(num(byMonth ? row.get("clear_money") : row.get("device_total_amt")));
		}
		Map<String, Object> m = ok("");
		m.put("totalAmtSum", money(sum));
		m.put("advise_num", String.valueOf(l.size()));
		m.put("resData", page(l, r));
		return m;
	}

	static Map<String, Object> extendInfo(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> m = ok("");
		m.put("title", "推广消费金");
		m.put("sub_title", "邀请好友下单，赚取推广收益");
		m.put("resData", map("extend_balance", money(c.extendBalance), "extend_msg", "推广收益可转入余额",
				"extend_trade_num", String.valueOf(c.extendTrades.size()), "extend_trade_url",
				"{base}/hmgf/VMS/share.html?p_uid=" + c.id, "extend_help_url", "{base}/page/extend-help.html",
				"active_msg", "好友通过您的链接购买消费金套餐，您可获得推广奖励", "extend_total", money(c.extendTotal),
				"extend_acount_url", "{base}/page/extend-account.html?customer_id=" + c.id));
		return m;
	}

	static Map<String, Object> extendTransfer(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		BigDecimal amt = c.extendBalance;
		if (amt.signum() <= 0) throw new Fail("01", "暂无可转入的推广收益");
		c.extendBalance = BigDecimal.ZERO;
		c.balance = c.balance.add(amt);
		ledger(c.extendLedger, "2", "转入余额", BigDecimal.ZERO, amt, c.extendBalance);
		ledger(c.accountLedger, "1", "推广收益转入", amt, BigDecimal.ZERO, c.balance);
		s.accountNotice(c, "推广收益转入", "推广收益" + money(amt) + "元已转入余额", c.balance);
		return ok("成功转入余额");
	}

	static Map<String, Object> shareInfo(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Customer up = s.customers.get(c.shareUid);
		int n = 0;
		for (Customer x : s.customers.values()) if (c.id.equals(x.shareUid)) n++;
		Map<String, Object> m = ok("");
		m.put("resData", map("up_mc_uname", "", "up_share_uname", up == null ? "" : up.uname, "xls_share_uname",
				up == null ? "" : up.uname, "share_num", String.valueOf(n)));
		return m;
	}

	static Map<String, Object> shareReg(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> m = ok("");
		m.put("title", "邀请好友注册");
		m.put("sub_title", c.nickname + "邀请您注册，立得" + s.setting("welcome_deposit") + "元消费抵用金");
		m.put("note", "<p>好友注册成功即可获得" + s.setting("welcome_deposit") + "元消费抵用金。</p>");
		m.put("resData", map("share_deposit_status", num(s.setting("welcome_deposit")).signum() > 0 ? "1" : "0"));
		return m;
	}
}
