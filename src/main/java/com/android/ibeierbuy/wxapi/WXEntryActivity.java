/*
 * Receives WeChat SDK responses for login authorization and sharing. After a successful
 * authorization it runs a chain of HTTP calls: it swaps the code for an access token (or, when a
 * token is already held, checks it and refreshes it if needed), fetches the user profile, and then
 * posts that profile to the app's login endpoint. Each step starts its own thread and calls the
 * next step directly, so any exception ends the chain by sending the failure message to handler,
 * which shows a toast and finishes. When the server reports success, the decrypted member data is
 * saved through editor. A member without a phone number is first sent to CheckPhoneActivity, and
 * login completes only when that activity returns OK.
 */
package com.android.ibeierbuy.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.abekj.activity.BaseActivity;
import com.android.abekj.activity.CheckLoginActivity;
import com.android.abekj.activity.CheckPhoneActivity;
import com.android.hmkj.entity.Member;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	public IWXAPI msgApi;
	private String TAG = WXEntryActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onResume();
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		msgApi.registerApp("YOUR_WX_APP_ID");

		// Passes the launching intent to onReq or onResp; onNewIntent does the same for later
		// deliveries while the activity is reused.
		msgApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest delivery before it is handled.
		setIntent(intent);
		msgApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only four codes are handled; any other code, or any type other than 1 or 2, leaves the
		// activity open with no toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Type 1 is the authorization reply, whose code is read through the SendAuth.Resp
			// cast; type 2 is a share reply.
			if (resp.getType() == 1) {
				// An empty inherited token means no earlier login, so the one-time code is
				// exchanged; otherwise the held token is checked first.
				if (Stringutil.isEmptyString(token)) {
					CLog.e(TAG, "----------------------------初次获取tokenid");
					gettoken(((SendAuth.Resp) resp).code);
				} else {
					CLog.e(TAG, "----------------------------验证获取tokenid是否失效");
					checktoken();
				}
			}
			if (resp.getType() == 2) {
				ToastUtil.showToast(this, "微信分享成功");
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (resp.getType() == 1) {
				ToastUtil.showToast(this, "您取消微信授权登录");
				finish();
			}
			if (resp.getType() == 2) {
				ToastUtil.showToast(this, "您取消微信分享");
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (resp.getType() == 1) {
				ToastUtil.showToast(this, "微信授权登录失败");
				finish();
			}
			if (resp.getType() == 2) {
				ToastUtil.showToast(this, "微信分享失败");
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			if (resp.getType() == 1) {
				ToastUtil.showToast(this, "不支持微信授权登录");
				finish();
			}
			if (resp.getType() == 2) {
				ToastUtil.showToast(this, "不支持微信分享");
				finish();
			}
			break;
		}
	}

	/**
	 * Shown on failure when it is non-empty; otherwise the generic re-authorize text is used.
	 */
	private String errorlog;

	/**
	 * Built when the activity is constructed, so it delivers on the activity's thread; worker
	 * threads use it to report failure because the toast and finish run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 36864 is the only message code handled, and every failure path in this class sends
			// it.
			if (msg.what == 36864) {
				ToastUtil.showToast(WXEntryActivity.this, Stringutil.isEmptyString(errorlog) ? "授权失败，请重新授权" : errorlog);
				finish();
			}
		}
	};

	/**
	 * 获取tokenid，openid
	 *
	 */
	public void gettoken(final String code) {
		// The request runs off the UI thread; on success this same thread calls getwxuserinfo,
		// which starts another thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The base URL defaults to the public WeChat API unless the wechat.api system
				// property overrides it; code is the one-time value from the auth reply.
				String strurl = System.getProperty("wechat.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
				try {
					JSONObject jsonobject = HttpUtil.getRequest(strurl);
					// optString gives an empty string for a missing key, so a reply without
					// access_token still goes on to the profile request instead of failing here.
					getwxuserinfo(jsonobject.optString("access_token"), jsonobject.optString("openid"));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(36864);
				}
			}
		}).start();
	}

	/**
	 * 验证token
	 *
	 */
	private void checktoken() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strurl = System.getProperty("wechat.api", "https://api.weixin.qq.com") + "/sns/auth?access_token=" + token + "&openid=" + openid;
				try {
					JSONObject jsonobject = HttpUtil.getRequest(strurl);
					// optInt gives 0 for a missing errcode, so a reply without that key counts as
					// a valid token.
					if (jsonobject.optInt("errcode") == 0) {
						CLog.e(TAG, "----------------------------验证tokenid有效获取用户信息");
						getwxuserinfo(token, openid);
					} else {
						CLog.e(TAG, "----------------------------验证tokenid无效，刷新tokenid");
						// An invalid token goes to refreshtoken, which also ends in getwxuserinfo.
						refreshtoken();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(36864);

				}
			}
		}).start();
	}

	/**
	 * 刷新token
	 *
	 */
	private void refreshtoken() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strurl = System.getProperty("wechat.api", "https://api.weixin.qq.com") + "/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token=" + token;
				try {
					JSONObject jsonobject = HttpUtil.getRequest(strurl);
					CLog.e(TAG, "----------------------------刷新tokenid成功，获取用户信息");
					getwxuserinfo(token, openid);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(36864);
				}
			}
		}).start();
	}

	/**
	 * 获取个人信息
	 *
	 */
	public void getwxuserinfo(final String token, final String openid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strurl = System.getProperty("wechat.api", "https://api.weixin.qq.com") + "/sns/userinfo?access_token=" + token + "&openid=" + openid + "&lang=zh_CN";
				try {
					JSONObject jsonobject = HttpUtil.getRequest(strurl);
					// WXLogin runs on this worker thread, so any exception it throws lands in the
					// catch below.
					WXLogin(jsonobject);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(36864);
				}
			}
		}).start();
	}

	/**
	 * 微信登录
	 *
	 */
	public void WXLogin(JSONObject jsonobject) throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("wx_uid", jsonobject.optString("openid"));
		CLog.e(TAG, "----------------------------获取用户信息成功" + jsonobject.toString());
		// The device UUID is sent as checkValue and is also the key used below to decrypt resData.
		params.put("checkValue", CommentUtil.getUUID(this));
		params.put("nickname", jsonobject.optString("nickname"));
		params.put("logo_img", jsonobject.optString("headimgurl"));
		JSONObject json = HttpUtil.Post("bFGPlatformCustomerSafeLoginWxV2_2.do", params);
		// "00" is the only success value; getString throws if returncode is missing, which reaches
		// the caller's catch and the same failure message.
		if (json.getString("returncode").equals("00")) {
			//解密
			JSONObject data = new JSONObject(Des3.decodehex(json.optString("resData"), CommentUtil.getUUID(this)));
			Member member = new Member(data);
			// Profile and WeChat credentials are staged before the branch so both paths commit
			// them.
			editor.putString("openid", jsonobject.optString("openid"));
			editor.putString("token", jsonobject.optString("access_token"));
			editor.putString("userid", member.userid);
			editor.putString("username", member.username);
			editor.putString("headImg", member.logo_img);
			editor.putString("nickname", member.nickname);
			editor.putString("userphone", member.userphone);
			// Without a phone number, islogin is not set; the values are committed and phone
			// binding is requested with code 18, which onActivityResult handles.
			if (Stringutil.isEmptyString(member.userphone)) {
				editor.commit();
				startActivityForResult(new Intent(WXEntryActivity.this, CheckPhoneActivity.class).putExtra("title", "绑定手机号"), 18);
			} else {
				editor.putInt("islogin", 1);
				editor.commit();
				finish();
				// When a CheckLoginActivity instance is present, it is closed as well, after this
				// activity's own finish.
				if (CheckLoginActivity.instance != null) {
					setResult(RESULT_OK);
					CheckLoginActivity.instance.finish();
				}
			}
		} else {
			handler.sendEmptyMessage(36864);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful bind (request 18 with RESULT_OK) completes login; cancelling
		// CheckPhoneActivity leaves this activity open and islogin unset.
		if (requestCode == 18 && resultCode == RESULT_OK) {
			finish();
			if (CheckLoginActivity.instance != null) {
				setResult(RESULT_OK);
				CheckLoginActivity.instance.finish();
			}
		}
	}

}
