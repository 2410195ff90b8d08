/*
 * Shows the signed-in user's share page. The page has a QR code and share links built from the
 * user id, plus buttons that share to QQ, Qzone, WeChat Moments and WeChat chat. onCreate
 * registers the WeChat and QQ SDK clients, wires the views, then starts a background request for
 * the share texts. The worker stores title, sub_title, deposit_amt, status and resultStr in fields
 * and signals the main-thread handler, which shows or hides the note. The share methods read those
 * fields later and fall back to the app name and a fixed summary while they are still empty.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CircleImageView;
import com.android.ibeierbuy.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zxing.decoding.CodeCreator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CenterShareActivity extends BaseActivity {

	private ImageView codeimg;
	private Button backbtn;
	private LinearLayout qqpy, wxpyq, wxpy, hbpy, iberlay;
	private TextView tvname, tvnote;
	private CircleImageView myphoto;
	private Tencent mTencent;
	private PopupWindow popupWindow;
	private String resultStr;
	private String title, sub_title, deposit_amt, status;
	// 微信分享的接口
	public IWXAPI msgApi;

	/**
	 * Runs on the main thread and closes the progress dialog for every message. Code 4097 means
	 * the request succeeded and the share fields are filled. Code 4098 covers any failure and
	 * shows resultStr, or a generic error when resultStr is empty.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 4097:
				// A status of "1" shows the server's "note" text, rendered as HTML. Any other
				// value hides the note.
				if (status.equals("1")) {
					tvnote.setVisibility(View.VISIBLE);
					tvnote.setText(Html.fromHtml(deposit_amt));
				} else {
					tvnote.setVisibility(View.GONE);
				}
				break;
			case 4098:
				ToastUtil.showToast(CenterShareActivity.this,
						Stringutil.isEmptyString(resultStr) ? "请求异常！"
								: resultStr);
				break;
			}

		}
	};

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.centershare_main);
		initBarUtils.setWindowImmersiveState(this);
		// The WeChat client must be registered here before the click listeners call
		// isWXAppInstalled and sendReq.
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		msgApi.registerApp("YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		initViews();
		// Started only after initViews, because the handler writes to tvnote when the reply
		// arrives.
		GetShareUrlT();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the page comes to the front, so name, avatar and QR code reflect the
		// latest stored profile. The masked username is shown when one exists; otherwise the
		// masked phone number is shown.
		if (Stringutil.isEmptyString(username)) {
			tvname.setText(CommentUtil.hintphone(userphone));
		} else {
			tvname.setText(CommentUtil.hintname(username));
		}
		if (!Stringutil.isEmptyString(Pref_Utils.getString(this, "headImg"))) {
			SpaceApplication.imageLoader.displayImage(
					Pref_Utils.getString(this, "headImg"), myphoto);
		}
		// The QR code encodes the same URL that every share method uses as its target, drawn at
		// 440 by 440.
		codeimg.setImageBitmap(CodeCreator.createQRCode(
				"https://share.example/VMS/share.html?p_uid=" + userid,
				440, 440, null));
	}

	/**
	 * The network call runs on a new thread. Any exception, including a missing JSON key, turns
	 * into message 4098.
	 */
	public void GetShareUrlT() {
		new Thread(new Runnable() {

			@Override
            public void run() {
				try {
					GetShareUrl();
				} catch (Exception e) {
					handler.sendEmptyMessage(4098);
				}
			}
		}).start();
	}

	/**
	 * Posts customer_id, and a returncode of "00" means success. resultStr is set before the check
	 * so the failure toast can show the server's message. optString yields "" for absent keys,
	 * which leaves the share methods on their fallbacks. share_deposit_status is read from the
	 * nested resData object.
	 */
	private void GetShareUrl() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("customer_id", userid);
		JSONObject jb = HttpUtil.Post("getBFGV2PlatCustomerShareRegH5.do",
				params);
		String returncode = jb.getString("returncode");
		resultStr = jb.getString("returnmsg");
		if (returncode.equals("00")) {
			title = jb.optString("title");
			sub_title = jb.optString("sub_title");
			deposit_amt = jb.optString("note");
			status = jb.optJSONObject("resData").optString(
					"share_deposit_status");
			handler.sendEmptyMessage(4097);
		} else {
			handler.sendEmptyMessage(4098);
		}
	}

	private void initViews() {
		codeimg = (ImageView) findViewById(R.id.codeimg);
		tvnote = (TextView) findViewById(R.id.tvnote);
		tvname = (TextView) findViewById(R.id.tvname);
		myphoto = (CircleImageView) findViewById(R.id.shopimg);
		backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qqpy = (LinearLayout) findViewById(R.id.qqpy);
		wxpyq = (LinearLayout) findViewById(R.id.wxpyq);
		wxpy = (LinearLayout) findViewById(R.id.wxpy);
		hbpy = (LinearLayout) findViewById(R.id.hbpy);
		hbpy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CenterShareActivity.this,
						HbShareActivity.class));
			}
		});
		iberlay = (LinearLayout) findViewById(R.id.iberlay);
		iberlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharetoqzone();
			}
		});
		// sharetoqq builds its bundle on a worker thread and then posts the SDK call back to the
		// main thread.
		qqpy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						sharetoqq();
					}
				}).start();
			}
		});
		// The Moments button passes flag 1 and the chat button passes flag 2. Both first check
		// that the WeChat client is installed.
		wxpyq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (msgApi.isWXAppInstalled()) {
					Wxshare(1);
				} else {
					Toast.makeText(CenterShareActivity.this,
							"您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		wxpy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (msgApi.isWXAppInstalled()) {
					Wxshare(2);
				} else {
					Toast.makeText(CenterShareActivity.this,
							"您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shared by the QQ and Qzone shares. It receives its callbacks through onActivityResult.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(CenterShareActivity.this, "取消QQ分享",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(CenterShareActivity.this, "QQ分享成功",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(CenterShareActivity.this, "QQ分享失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Uses the app_name string from com.qq.e.R when title is empty, and the fixed slogan when
	 * sub_title is empty. The target URL matches the QR code.
	 */
	public void sharetoqq() {
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		if (Stringutil.isEmptyString(title)) {
			params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources()
					.getString(com.qq.e.R.string.app_name));
		} else {
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		}
		if (Stringutil.isEmptyString(sub_title)) {
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "购物省钱，分享赚钱。乐享商城，只为更好生活");
		} else {
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, sub_title);
		}
		params.putString(
				QQShare.SHARE_TO_QQ_TARGET_URL,
				"https://share.example/VMS/share.html?p_uid="
						+ userid);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources()
				.getString(com.qq.e.R.string.app_name));
		// The SDK call is posted to the main handler because this method can run off the main
		// thread, as it does from the qqpy button.
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQQ(CenterShareActivity.this, params,
							qqShareListener);
				}
			}
		});
	}

	/**
	 * Unlike sharetoqq, the title is always the app name. The summary names the sharer by masked
	 * username, or by masked phone number when there is no username.
	 */
	public void sharetoqzone() {
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE,
				getResources().getString(com.qq.e.R.string.app_name));
		if (Stringutil.isEmptyString(username)) {
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "来自"
					+ CommentUtil.hintphone(userphone) + "的分享");
		} else {
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "来自"
					+ CommentUtil.hintname(username) + "的分享");
		}
		params.putString(
				QQShare.SHARE_TO_QQ_TARGET_URL,
				"https://share.example/VMS/share.html?p_uid="
						+ userid);
		// open the Qzone share dialog automatically
		params.putInt("cflag", 1);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQQ(CenterShareActivity.this, params,
							qqShareListener);
				}
			}
		});
	}

	/**
	 * 微信分享
	 * 
	 * @param flag 1 朋友圈，2 聊天
	 */
	private void Wxshare(int flag) {
		// Any popup still showing is dismissed and dropped before the share starts.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = ("https://share.example/VMS/share.html?p_uid=" + userid);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (Stringutil.isEmptyString(title)) {
			msg.title = getResources().getString(com.qq.e.R.string.app_name);
		} else {
			msg.title = title;
		}
		if (Stringutil.isEmptyString(sub_title)) {
			msg.description = "购物省钱，分享赚钱。乐享商城，只为更好生活";
		} else {
			msg.description = sub_title;
		}
		// The drawable is scaled to 80 by 80 before being turned into thumbnail bytes. The scaled
		// bitmap is recycled once its bytes are copied into thumbData.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.table);
		Bitmap bmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
		msg.thumbData = WxUtil.bmpToByteArray(bmp, true);
		bmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// With the clock at 12345 ms the transaction id becomes "webpage12345".
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// A flag other than 1 or 2 leaves scene at its default value.
		switch (flag) {
		case 1:
			// 朋友圈界面 WXSceneTimeline
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		case 2:
			// 聊天界面 WXSceneSession
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		}
		msgApi.sendReq(req);
	}

	/**
	 * WIndow透明度
	 * 
	 * @param paramFloat
	 */
	public void backgroundAlpha(float paramFloat) {
		// An alpha of 1 leaves the window fully opaque, and lower values make it more see-through.
		WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		localLayoutParams.alpha = paramFloat;
		getWindow().setAttributes(localLayoutParams);
	}

	/**
	 * A null prefix yields the bare millisecond count.
	 */
	private String buildTransaction(String paramString) {
		if (paramString == null)
			return String.valueOf(System.currentTimeMillis());
		return paramString + System.currentTimeMillis();
	}

	/**
	 * Only request code 10103 is passed to the QQ SDK, which routes the outcome to
	 * qqShareListener. All other results are ignored.
	 */
	protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
		// QQ share request code
		if (paramInt1 == 10103) {
			Tencent.onActivityResultData(paramInt1, paramInt2, paramIntent,
					qqShareListener);
		}
	}
}
