// Part of the stand-in for the shop's server (https://api.shop.example/hmgf/...), which can't be had here; see ShopServer.
package shopserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One customer of the shop server stand-in, with everything the server keeps for them. */
public class Customer {
	public String id, uname = "", passwd = "", name = "", nickname = "", logo = "", qqUid = "", wxUid = "";
	/** Des3 key (device UUID) of the last login-type call; null when logged out. */
	public String key;
	public String province = "", city = "", area = "";
	public BigDecimal balance = BigDecimal.ZERO, depositBalance = BigDecimal.ZERO, partnerBalance = BigDecimal.ZERO,
			extendBalance = BigDecimal.ZERO, extendTotal = BigDecimal.ZERO, investBalance = BigDecimal.ZERO,
			xygBalance = BigDecimal.ZERO, points = BigDecimal.ZERO, sfgPoints = BigDecimal.ZERO;
	/** Withdrawal account (Txinfo) and real-name state. */
	public String txName = "", idCard = "", bank = "", userAccount = "", isPerfect = "0";
	public String isPartner = "0", partnerNote = "", isExtendStatus = "0";
	/** Credit shop profile. */
	public String reportStatus = "0", reqBizId = "", isExtend = "0", extendCode = "", upExtendCode = "", upExtendName = "",
			upExtendUname = "", extendSignStatus = "1", xygFreezeStatus = "0";
	public int availableBuyNum = 3;
	/** Points: day of the last sign-in (yyyy-MM-dd), streak, ad rewards left and the day they count for. */
	public String signDay = "", adDay = "";
	public int totalDays = 0, adHitNum = 0;
	public String shareUid = "";
	/** Whether the 30-yuan phone top-up offer has been used. */
	public boolean rechargePromoUsed;

	public final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
	public final Map<String, CartLine> cart = new LinkedHashMap<String, CartLine>();
	public final Map<String, Map<String, CartLine>> mcCarts = new HashMap<String, Map<String, CartLine>>();
	public final Set<String> favProducts = new LinkedHashSet<String>();
	public final Set<String> favMerchants = new LinkedHashSet<String>();
	public final Set<Integer> cameras = new LinkedHashSet<Integer>();
	public String camAccount = "", camPwd = "";
	/** Ledgers, newest first. */
	public final List<Map<String, Object>> depositLedger = new ArrayList<Map<String, Object>>(),
			accountLedger = new ArrayList<Map<String, Object>>(), withdrawals = new ArrayList<Map<String, Object>>(),
			extendLedger = new ArrayList<Map<String, Object>>(), extendTrades = new ArrayList<Map<String, Object>>(),
			pointLedger = new ArrayList<Map<String, Object>>(), xygLedger = new ArrayList<Map<String, Object>>(),
			sfgPointLedger = new ArrayList<Map<String, Object>>(), accountNotices = new ArrayList<Map<String, Object>>(),
			orderNotices = new ArrayList<Map<String, Object>>(), advises = new ArrayList<Map<String, Object>>(),
			feedback = new ArrayList<Map<String, Object>>(), investRows = new ArrayList<Map<String, Object>>();

	public static class CartLine {
		public String pid, std;
		public int qty;
		public String select = "1";

		CartLine(String pid, String std) {
			this.pid = pid;
			this.std = std;
		}
	}
}
