/*
 * Checks the typed number and the network, then sends the SMS code on a worker thread, which
 * reports to the main-thread handler with 4097 when returncode is "00" and 36864 otherwise or on
 * any exception, leaving the server's returnmsg in errorlog for the toast. On success the number
 * is committed to the preferences before the next step is started for a result.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * First step of the phone login and of binding a phone to a QQ/WeChat account (extra "title":
 * "请输入手机号" or "绑定手机号"): the user types the phone number, the SMS code is sent to it, and
 * the number is stored as "userphone"; AbeRegstActivity (same title) then takes the code and logs
 * in or binds. Its RESULT_OK is handed back to the caller (request 18).
 */
public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_STEP = 18;

	private String title;
	private String phone;
	private String errorlog;
	private EditText edphone;
	private Button nextbtn;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes close the progress dialog and re-enable the button that was disabled
			// before the request.
			ShowDialog.stopProgressDialog();
			nextbtn.setEnabled(true);
			switch (msg.what) {
			case 4097:// 验证码已发送
				ToastUtil.showToast(CheckPhoneActivity.this,
						Stringutil.isEmptyString(errorlog) ? "验证码已发送" : errorlog);
				// AbeRegstActivity reads the number from the stored "userphone".
				editor.putString("userphone", phone).commit();
				Intent intent = new Intent(CheckPhoneActivity.this, AbeRegstActivity.class);
				intent.putExtra("title", title);
				// The title is passed on so the next screen knows whether it logs in or binds.
				startActivityForResult(intent, REQUEST_CODE_STEP);
				break;
			case 36864:// 发送失败
				ToastUtil.showToast(CheckPhoneActivity.this,
						Stringutil.isEmptyString(errorlog) ? "短信验证码发送失败，请稍后再试" : errorlog);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_phone);
		initBarUtils.setSystemBar(this, android.R.color.white);
		title = getIntent().getStringExtra("title");
		// Without a title the screen acts as the phone login.
		if (Stringutil.isEmptyString(title)) {
			title = "请输入手机号";
		}
		((TextView) findViewById(R.id.checkphone_title)).setText(title);
		findViewById(R.id.checkphone_back).setOnClickListener(this);
		edphone = (EditText) findViewById(R.id.checkphone_phone);
		nextbtn = (Button) findViewById(R.id.checkphone_next);
		nextbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkphone_back:
			finish();
			break;
		case R.id.checkphone_next:
			phone = edphone.getText().toString().trim();
			if (!CommentUtil.isMobilePhoneNumber(phone)) {
				ToastUtil.showToast(this, "请输入正确的手机号");
				return;
			}
			if (!CommentUtil.isNetworkConnected(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络");
				return;
			}
			CloseJp(edphone);
			// Disabled until the handler answers, so a second tap cannot send a second code.
			nextbtn.setEnabled(false);
			ShowDialog.startProgressDialog(this, "请稍后...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						sendSms();
					} catch (Exception e) {
						e.printStackTrace();
						// A null errorlog makes the handler show its generic failure text.
						errorlog = null;
						handler.sendEmptyMessage(36864);
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}

	/** Sends the SMS code to the typed number. */
	private void sendSms() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uname", phone);
		JSONObject jo = HttpUtil.Post("verifyBFAppRegCode.do", map);
		// getString throws when returncode is missing, and the caller turns that into the failure
		// message.
		String ret = jo.getString("returncode");
		// Set before the message is sent, so the handler shows this response's text.
		errorlog = jo.optString("returnmsg");
		if (ret.equals("00")) {
			handler.sendEmptyMessage(4097);
		} else {
			handler.sendEmptyMessage(36864);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK from the next step closes this screen and reports OK upward; a cancel leaves
		// the user here to retry.
		if (requestCode == REQUEST_CODE_STEP && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
