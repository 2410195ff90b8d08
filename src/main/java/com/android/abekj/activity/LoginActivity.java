/*
 * Signs in a stored phone number with a password typed on screen, then hands the outcome back to
 * whichever screen started it. A login click runs userLogin on a worker thread, which posts to the
 * server, saves the returned profile through the inherited editor, and reports one of three
 * message codes to handler. The handler runs on the main thread and stops the progress dialog,
 * then finishes with RESULT_OK, shows a toast, or shows a security alert. Both password-reset
 * entry points launch ResetPassdword with request code 20, and a RESULT_OK from it also finishes
 * this screen as logged in.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.hmkj.entity.Member;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.MD5Util;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button back_btn2, restbtn;
	private CheckBox checkpwd;
	/**
	 * True while the password is masked; each tap on loginpswbtn flips it along with the input
	 * type and icon.
	 */
	private boolean flag = true;
	private EditText pswEdit;
	private ImageButton loginpswbtn;
	private Button loginBtn;
	/**
	 * resultStr is written on the worker thread by userLogin and read on the main thread by
	 * handler for the error toast.
	 */
	private String pswStr, resultStr;
	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initBarUtils.setSystemBar(LoginActivity.this, R.color.white); // 状态栏
		intViews();

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pswStr = pswEdit.getText().toString().trim();
				// Whitespace-only input is rejected too, since "  " trims to "".
				if (pswStr == null || pswStr.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入密码!",
							Toast.LENGTH_SHORT).show();
				} else {
					ShowDialog.startProgressDialog(LoginActivity.this, "正在登录中，请稍候...");
					// The network call stays off the UI thread, and every outcome returns through
					// handler. Any exception, such as a network or JSON error, becomes 4098.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								userLogin(userphone, MD5Util.getMD5(pswStr));
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4098);
							}
						}
					}).start();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A checked box with no stored ischeck value records "1" before the branches below read
		// it.
		if (checkpwd.isChecked() && Stringutil.isEmptyString(ischeck)) {
			editor.putString("ischeck", "1").commit();
		}

		// "0" clears and unchecks, "1" refills the stored userpsw, and any other value leaves the
		// field and box unchanged.
		if (!Stringutil.isEmptyString(ischeck) && ischeck.equals("0")) {
			checkpwd.setChecked(false);
			pswEdit.setText("");
		} else if (!Stringutil.isEmptyString(ischeck) && ischeck.equals("1")) {
			checkpwd.setChecked(true);
			pswEdit.setText(userpsw);
		}
	}

	private void intViews() {
		loginpswbtn = (ImageButton) findViewById(R.id.loginpswbtn);
		loginpswbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					pswEdit.setInputType(1);
					loginpswbtn.setImageResource(R.drawable.loginpswt);
					flag = false;
				} else {
					pswEdit.setInputType(129);
					loginpswbtn.setImageResource(R.drawable.loginpswf);
					flag = true;
				}
			}
		});

		back_btn2 = (Button) findViewById(R.id.back_btn2);
		back_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		restbtn = (Button) findViewById(R.id.restbtn);
		restbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent restIntent = new Intent(LoginActivity.this,
						ResetPassdword.class);
				startActivityForResult(restIntent, 20);
			}
		});
		checkpwd = (CheckBox) findViewById(R.id.l_checkpwd);
		pswEdit = (EditText) findViewById(R.id.psw_text);
		// The watcher keeps loginBtn disabled whenever the field is empty.
		pswEdit.addTextChangedListener(watcher);
		loginBtn = (Button) findViewById(R.id.login_btn);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Deleting the last character gives length 0, which greys out and disables the button
			// again.
			if (s.length() != 0) {
				loginBtn.setBackgroundResource(R.drawable.login_light_back);
				loginBtn.setEnabled(true);
			} else {
				loginBtn.setBackgroundResource(R.drawable.login_gray_back);
				loginBtn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void userLogin(String username, String psw) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uname", username);
		params.put("passwd", psw);
		params.put("checkValue", CommentUtil.getUUID(LoginActivity.this));

		// The reply must carry returncode and returnmsg. getString throws if either is absent, and
		// the caller's catch maps that to 4098.
		JSONObject jsonobject = HttpUtil.Post("bFPlatCustomerSafeLoginNew.do", params);

		String returncode = jsonobject
				.getString("returncode");
		resultStr = jsonobject.getString("returnmsg");
		if (returncode.equals("00")) {
			String resultdata = jsonobject.optString("resData");
			// The payload is decoded with the same device UUID that was sent as checkValue, then
			// parsed into a Member.
			JSONObject jsonData = new JSONObject(Des3.decodehex(resultdata,
					CommentUtil.getUUID(LoginActivity.this)));
			member = new Member(jsonData);

			editor.putInt("islogin", 1);
			editor.putString("userid", member.userid);
			editor.putString("username", member.username);
			editor.putString("headImg", member.logo_img);
			editor.putString("nickname", member.nickname);
			editor.putString("userphone", username);
			// The stored password is dropped and ischeck is set to "0", so the next onResume shows
			// an empty field with the box unchecked.
			editor.remove("userpsw");
			editor.putString("ischeck", "0");
			editor.commit();
			handler.sendEmptyMessage(4097);
		} else if (returncode.equals("09")) {
			handler.sendEmptyMessage(4099);
		} else {
			handler.sendEmptyMessage(4098);
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there even when messages are
	 * sent from the worker thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 4097:
				LoginActivity.this.setResult(RESULT_OK);
				LoginActivity.this.finish();
				break;
			case 4098:
				Toast.makeText(
						LoginActivity.this,
						Stringutil.isEmptyString(resultStr) ? "登录异常！请联系客服": resultStr, Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				ShowAlter("安全提示",
						"　　您的账号已在其他设备登录,为确\n保您的账户安全,请尽快修改密码。", "取消", "修改密码",
						true, 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void Ontrueclik(int requestcode) {
		super.Ontrueclik(requestcode);
		Intent restIntent = new Intent(LoginActivity.this,
				ResetPassdword.class);
		startActivityForResult(restIntent, 20);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 重置密码界面返回登录
		if (requestCode == 20 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			LoginActivity.this.finish();
		}
	}
}
