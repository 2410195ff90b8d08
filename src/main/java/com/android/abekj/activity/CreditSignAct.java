/*
 * Registers with AppManager, draws the signature in a GestureSignatureView added to the frame, and
 * on save writes it to one file in the cache directory, then uploads that file with the order
 * number through OkHttpUtils. The OkHttp callback stores returnmsg in resultStr and posts 4097 or
 * 36865 to the main-thread handler, which shows the toast and picks the next screen. The back
 * button and the back key both close every screen on the AppManager stack, this one included.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.OkHttpUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.GestureSignatureView;
import com.android.ibeierbuy.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handwritten signature of a credit contract (extra "orderno"; none for the promoter agreement),
 * opened from CreditContractAct: the drawing is saved to a file and uploaded for the order. After
 * an order's signature its signed contract opens (CreditCantractAct); after the promoter
 * agreement the contract flow closes.
 */
public class CreditSignAct extends BaseActivity {

	private static final String SIGN_UPLOAD = "uppXYGPlatOrderSignV2_7_1.do";

	private GestureSignatureView linePathView;
	private String orderno;
	private String resultStr;
	private String path;

	final Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stopped for either outcome, so the progress dialog opened on save always closes.
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 4097:
				ToastUtil.showToast(CreditSignAct.this, "签约成功");
				if (Stringutil.isEmptyString(orderno)) {
					AppManager.getAppManager().finishAllActivity();
				} else {
					// This screen stays on the stack under the opened contract; only the empty
					// case finishes it.
					Intent intent = new Intent(CreditSignAct.this, CreditCantractAct.class);
					intent.putExtra("orderno", orderno);
					startActivity(intent);
				}
				break;
			case 36865:
				ToastUtil.showToast(CreditSignAct.this,
						Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新" : resultStr);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_sign);
		// Registered so that the finishAllActivity calls here and in other screens also close this
		// one.
		AppManager.getAppManager().addActivity(this);
		initBarUtils.setSystemBar(this, android.R.color.white);
		orderno = getIntent().getStringExtra("orderno");
		// One fixed file, overwritten by every save.
		path = new File(getCacheDir(), "creditsign.jpg").getAbsolutePath();
		linePathView = new GestureSignatureView(this);
		((FrameLayout) findViewById(R.id.creditsign_frame)).addView(linePathView);
		findViewById(R.id.creditsign_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contract screen before this one cannot be left on its own, so back leaves
				// the whole contract flow.
				AppManager.getAppManager().finishAllActivity();
			}
		});
		findViewById(R.id.creditsign_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linePathView.clear();
			}
		});
		findViewById(R.id.creditsign_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A signature that was never drawn is not saved or sent.
				if (!linePathView.getTouched() || linePathView.getPaintBitmap() == null) {
					ToastUtil.showToast(CreditSignAct.this, "请签名");
					return;
				}
				try {
					// Written before uploading, since upload reads the file back from this path.
					linePathView.save(path);
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtil.showToast(CreditSignAct.this, "签名保存失败，请重试");
					return;
				}
				ShowDialog.startProgressDialog(CreditSignAct.this, "提交中,请稍后...");
				upload();
			}
		});
	}

	/** Uploads the signature for the order; the answer comes back on an OkHttp thread. */
	private void upload() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		File file = new File(path);
		// A missing orderno is sent as an empty string.
		map.put("Order_no", orderno == null ? "" : orderno);
		map.put("customer_id", userid);
		map.put("certify_img", file);
		map.put("certify_imgFileName", file.getName());
		map.put("checkValue", CommentUtil.getUUID(this));
		OkHttpUtils.UpLoadMultiFiles(this, SIGN_UPLOAD, map, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure has no server text, so the handler shows its generic text.
				resultStr = null;
				myhandler.sendEmptyMessage(36865);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// The body is read once; text that is not JSON ends in the catch below.
					JSONObject result = new JSONObject(response.body().string());
					CLog.e("result", result.toString());
					// Stored before the message is posted so the handler shows this answer's text;
					// this runs on an OkHttp thread, hence the handler for all UI work.
					resultStr = result.optString("returnmsg");
					if ("00".equals(result.optString("returncode"))) {
						myhandler.sendEmptyMessage(4097);
					} else {
						myhandler.sendEmptyMessage(36865);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultStr = null;
					myhandler.sendEmptyMessage(36865);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishAllActivity();
			// Consumed, so the default back handling, which would finish only this screen, does
			// not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
