// Part of the stand-in for the shop's server (https://api.shop.example/hmgf/...), which can't be had here; see ShopServer.
package shopserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

/** Cameras, messages, complaints/feedback, customer service and the WeChat OAuth GETs. */
final class Misc {
	private Misc() {
	}

	static final String G = "gfappfore";

	/** WeChat OAuth stand-in: access token -> openid. */
	static final Map<String, String> WX_TOKENS = new HashMap<String, String>();

	static void register(ShopServer s) {
		s.route(G, "getCustomerNordaRenByCId.do", r -> cameraAccount(s, r));
		s.route(G, "unBindCameraByCustomerId.do", r -> bindCamera(s, r));
		s.route(G, "showBFCustomerAccountNotice_xls_V1_0.do", r -> notices(s, r, 0));
		s.route(G, "showBFCustomerOrderNotice_xls_V1.do", r -> notices(s, r, 1));
		s.route(G, "showBFPlatformNoticeAll_xls_V1.do", r -> notices(s, r, 2));
		s.route(G, "addBFMcAdviseByCustomer.do", r -> complain(s, r));
		s.route(G, "closeBFMcAdviseByCId.do", r -> closeComplaint(s, r));
		s.route(G, "addBFGFeedbackByCustomerV2_3.do", r -> feedback(s, r));
		s.route(G, "getBFGPlatFristPageCustomerServiceV2_3.do", r -> {
			Map<String, Object> m = ok("");
			m.put("resData", obj(s.seed.get("service")));
			return m;
		});
		// The same code is accepted any number of times and nothing handed out ever expires,
		// whereas WeChat takes each code only once and lets an access token lapse after its
		// expires_in seconds.
		s.route("", "sns/oauth2/access_token", r -> wxToken(s, r.p("code")));
		// The refresh_token given out is the access token itself, and sending it back is treated
		// like a new code that mints another token. WeChat instead issues a separate refresh token
		// that renews the access token.
		s.route("", "sns/oauth2/refresh_token", r -> wxToken(s, r.p("refresh_token")));
		s.route("", "sns/auth", r -> {
			boolean okToken = r.p("openid").equals(WX_TOKENS.get(r.p("access_token")));
			return map("errcode", okToken ? 0 : 40001, "errmsg", okToken ? "ok" : "invalid credential");
		});
		s.route("", "sns/userinfo", r -> {
			String openid = WX_TOKENS.get(r.p("access_token"));
			if (openid == null) return map("errcode", 40001, "errmsg", "invalid credential");
			return map("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "headimgurl",
					"{base}/img/wx-" + openid + ".png", "unionid", openid);
		});
	}

	static Map<String, Object> wxToken(ShopServer s, String code) {
		if (code.isEmpty()) return map("errcode", 40029, "errmsg", "invalid code");
		String token = "AT" + sha("token" + code).substring(0, 24);
		String openid = WX_TOKENS.containsKey(code) ? WX_TOKENS.get(code) : "o" + sha("openid" + code).substring(0, 20);
		WX_TOKENS.put(token, openid);
		return map("access_token", token, "expires_in", 7200, "refresh_token", token, "openid", openid, "scope", "snsapi_userinfo");
	}

	/**
	 * The camera accounts the shop's back end opened at the camera maker's cloud: system properties
	 * camera.cloud.account.ACCOUNT = password, which the camera cloud stand-in (app side, in the same JVM) reads.
	 * A setting rather than a class, so that the two stand-ins share none.
	 */
	static final String CAMERA_CLOUD = "camera.cloud.account.";

	static void forgetCameraAccounts() {
		for (String k : System.getProperties().stringPropertyNames()) if (k.startsWith(CAMERA_CLOUD)) System.clearProperty(k);
	}

	static Map<String, Object> cameraAccount(ShopServer s, Req r) throws Fail {
		Customer c = s.keyed(r);
		if (c.camAccount.isEmpty()) {
			c.camAccount = "nd" + c.id;
			c.camPwd = sha("cam" + c.id + c.key).substring(0, 10).toLowerCase();
			System.setProperty(CAMERA_CLOUD + c.camAccount, c.camPwd);
		}
		Map<String, Object> m = ok("");
		m.put("resData", map("c_master_account", c.camAccount, "pwd", c.camPwd));
		return m;
	}

	static Map<String, Object> bindCamera(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		int id;
		try {
			id = Integer.parseInt(r.p("camera_id").trim());
		} catch (NumberFormatException e) {
			throw new Fail("01", "设备编号不正确");
		}
		if ("1".equals(r.p("status"))) {
			for (Customer x : s.customers.values())
				if (x != c && x.cameras.contains(id)) throw new Fail("01", "该设备已被其他账号绑定");
			if (!c.cameras.add(id)) throw new Fail("01", "该设备已添加");
			return ok("添加成功");
		}
		if ("0".equals(r.p("status"))) {
			if (!c.cameras.remove(id)) throw new Fail("01", "未绑定该设备");
			return ok("删除成功");
		}
		throw new Fail("01", "操作类型不正确");
	}

	static Map<String, Object> notices(ShopServer s, Req r, int tab) throws Fail {
		Customer c = s.cust(r);
		List<Map<String, Object>> l = tab == 0 ? c.accountNotices : tab == 1 ? c.orderNotices : s.platformNotices;
		Map<String, Object> m = ok("");
		m.put("plat_account_num", c.accountNotices.size());
		m.put("plat_order_num", c.orderNotices.size());
		m.put("plat_notice_num", s.platformNotices.size());
		m.put("resData", page(l, r));
		return m;
	}

	static Map<String, Object> complain(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		Map<String, Object> mc = Catalogue.merchantOrFail(s, r.p("mc_id"));
		String msg = r.p("msg").trim();
		if (msg.isEmpty()) throw new Fail("01", "请填写投诉内容");
		String tel = r.p("customer_tel").isEmpty() ? c.uname : r.p("customer_tel");
		s.checkCode(tel, r.p("verifyCode"));
		c.advises.add(0, map("id", "T" + (++s.seq), "title", "投诉" + mc.get("name"), "msg", msg, "add_time", now(), "talker", c.nickname,
				"type", "1", "reply_time", "", "mc_reply", "", "status", "1", "ag_reply", "", "update_time", now(), "mc_id", mc.get("id"),
				"customer_id", c.id, "customer_tel", tel));
		return ok("投诉已提交，后台审核中");
	}

	static Map<String, Object> closeComplaint(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		for (Map<String, Object> t : c.advises)
			if (r.p("id").equals(t.get("id"))) {
				if ("3".equals(t.get("status"))) throw new Fail("01", "投诉已关闭");
				t.put("status", r.p("status").isEmpty() ? "3" : r.p("status"));
				t.put("update_time", now());
				return ok("投诉已关闭");
			}
		throw new Fail("01", "投诉不存在");
	}

	static Map<String, Object> feedback(ShopServer s, Req r) throws Fail {
		Customer c = s.cust(r);
		String msg = r.p("msg").trim();
		if (msg.isEmpty()) throw new Fail("01", "请填写反馈内容");
		c.feedback.add(0, map("msg", msg, "add_time", now()));
		return ok("感谢您的反馈");
	}
}
