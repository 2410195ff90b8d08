/*
 * Offers login by phone, WeChat or QQ. Phone login opens CheckPhoneActivity with request 18, and
 * WeChat login sends an authorization request through the WeChat SDK. QQ login chains several
 * steps: login, then qqLoginListener stores the openid and token, then getUserInfo, then
 * userInfoListener, which runs QQLogin on a worker thread. QQLogin posts the profile to the
 * server, decrypts the reply and saves the member through editor. A member without a phone is sent
 * to bind one. A RESULT_OK from request 18 finishes this screen with RESULT_OK as well.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.entity.Member;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate, so it holds the most recently created screen.
	 */
	public static CheckLoginActivity instance;
	public static Tencent mTencent;
	private TextView phonelogin;
	private RelativeLayout wxlogin, qqlogin;
	private Button back_btn2;

	private IWXAPI msgApi;
	private UserInfo info;

	private String resultStr;

	/**
	 * Only code 4098 is handled. It shows the server message, or a generic login error when that
	 * message is empty.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 4098:
				ToastUtil.showToast(CheckLoginActivity.this, Stringutil
						.isEmptyString(resultStr) ? "登录异常！请联系客服"
						: resultStr);
			}
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.checklogin_main);
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		msgApi.registerApp("YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		instance = this;
		intViews();
		initBarUtils.setSystemBar(this, R.color.white);
	}

	private void intViews() {
		back_btn2 = (Button) findViewById(R.id.checkback);
		back_btn2.setOnClickListener(this);
		phonelogin = (TextView) findViewById(R.id.phonelogin);
		phonelogin.setOnClickListener(this);
		wxlogin = (RelativeLayout) findViewById(R.id.wxlogin);
		qqlogin = (RelativeLayout) findViewById(R.id.qqlogin);
		wxlogin.setOnClickListener(this);
		qqlogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkback:
			finish();
			break;
		case R.id.phonelogin:
			startActivityForResult(new Intent(CheckLoginActivity.this,
					CheckPhoneActivity.class).putExtra("title", "请输入手机号"), 18);
			break;
		case R.id.wxlogin:// 微信
			// The snsapi_userinfo scope asks for profile access. The state string is sent along
			// with the request, and the reply arrives through the WeChat SDK rather than here.
			if (msgApi.isWXAppInstalled()) {
				// 微信API
				// 填充请求
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";// 获取用户信息
				req.state = "com.android.ibeierbuy";
				msgApi.sendReq(req);
			} else {
				ToastUtil.showToast(CheckLoginActivity.this, "您还未安装微信客户端！");
			}
			break;
		case R.id.qqlogin:// qq
			login();
		default:
			break;
		}
	}

	/**
	 * Does nothing when the QQ session is already valid.
	 */
	public void login() {
		if (!mTencent.isSessionValid()) {
			mTencent.login(CheckLoginActivity.this, "all", qqLoginListener);
		}
	}

	/**
	 * A null response is ignored. The server call runs on a new thread, and any exception becomes
	 * message 4098. Errors and cancels are silently dropped.
	 */
	IUiListener userInfoListener = new IUiListener() {
		public void onComplete(final Object response) {
			if (response == null) {
				return;
			}
			final JSONObject jo = (JSONObject) response;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						QQLogin(jo);
					} catch (Exception e) {
						handler.sendEmptyMessage(4098);
					}
				}
			}).start();
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * qq_uid comes from the preference saved in initOpenidAndToken, so this must run after that
	 * step. The device UUID is sent as checkValue and is also the Des3 key for decoding resData.
	 * The QQ session is logged out once the profile is stored.
	 */
	public void QQLogin(JSONObject jo) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("qq_uid", Pref_Utils.getString(this, "qqopenId"));
		params.put("nickname", jo.optString("nickname"));
		params.put("checkValue", CommentUtil.getUUID(this));
		params.put("logo_img", jo.optString("figureurl_qq_2"));
		JSONObject json = HttpUtil.Post("bFGPlatformCustomerSafeLoginQqV2_2.do", params);
		String returncode = json.getString("returncode");
		resultStr = json.getString("returnmsg");
		if (returncode.equals("00")) {
			JSONObject jj = new JSONObject(Des3.decodehex(
					json.optString("resData"), CommentUtil.getUUID(this)));
			Member cus = new Member(jj);
			editor.putString("userid", cus.userid);
			editor.putString("username", cus.username);
			editor.putString("headImg", cus.logo_img);
			editor.putString("nickname", cus.nickname);
			editor.putString("userphone", cus.userphone);
			mTencent.logout(this);
			if (Stringutil.isEmptyString(cus.userphone)) {
				// The profile is saved without islogin. Login completes only after the phone is
				// bound and request 18 returns RESULT_OK.
				editor.commit();
				startActivityForResult(new Intent(CheckLoginActivity.this,
						CheckPhoneActivity.class).putExtra("title", "绑定手机号"), 18);
			} else {
				editor.putInt("islogin", 1);
				editor.commit();
				setResult(RESULT_OK);
				finish();
			}
		} else {
			handler.sendEmptyMessage(4098);
		}
	}

	IUiListener qqLoginListener = new IUiListener() {
		public void onComplete(Object response) {
			JSONObject jo = (JSONObject) response;
			// Only ret 0 continues the flow, and any other value stops silently.
			int ret = jo.optInt("ret");
			if (ret == 0) {
				initOpenidAndToken(jo);
				getUserInfo();
			}
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.showToast(CheckLoginActivity.this, "QQ授权登录失败");
		}

		@Override
		public void onCancel() {
			ToastUtil.showToast(CheckLoginActivity.this, "取消QQ授权登录");
		}
	};

	/**
	 * The session is set only when all three values are non-empty. A missing key throws, the
	 * exception is swallowed, and the session is left unchanged.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN);
			String expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN);
			String openId = jsonObject.getString(Constants.PARAM_OPEN_ID);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				Pref_Utils.putString(this, "qqopenId", openId);
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	public void getUserInfo() {
		info = new UserInfo(this, mTencent.getQQToken());
		info.getUserInfo(userInfoListener);
	}

	protected void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		// A successful phone login or phone binding finishes this screen with the same result.
		if (paramInt1 == 18 && paramInt2 == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		// QQ login request codes
		if (paramInt1 == 11101
				|| paramInt1 == 10102) {
			Tencent.onActivityResultData(paramInt1, paramInt2, paramIntent,
					qqLoginListener);
		}
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
	}
}
