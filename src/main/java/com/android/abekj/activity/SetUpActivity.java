/*
 * Settings screen that opens the help, password and address pages and logs the user out. Tapping
 * exit shows a confirm dialog through ShowAlter; confirming reaches Ontrueclik, which runs
 * LoginOut. LoginOut calls RequestData on a worker thread, and RequestData posts 4097 on success
 * or 36865 on failure to handler. On success the handler, on the main thread, resets the cart
 * badge, removes the push tag, wipes the stored preferences, logs out mTencent if it is set and
 * closes the screen.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SetUpActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout my_rela_passwd,my_rela_adrss,my_rela_exsit;
	private ImageButton server_back;
	private RelativeLayout my_rela_center;
	/**
	 * The server's returnmsg from the logout call, shown if the logout fails.
	 */
	private String errorlog;
	/**
	 * Runs on the main thread; it first stops the progress dialog that LoginOut started.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 4097: // 退出登录成功
				// The cart count lives on a static view in MainActivity, so it is reset and hidden
				// from here.
				MainActivity.tvshopcarnum.setText("0");
				MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);
				Set<String> set= new LinkedHashSet<String>();
				set.add(userphone);
				// Removes the user's phone number as a JPush tag so this device stops receiving
				// pushes for that tag.
				JPushInterface.deleteTags(SetUpActivity.this, 521, set);
				Pref_Utils.cleanAllData(SetUpActivity.this);
				// mTencent is a static session in CheckLoginActivity and may be null if that login
				// was never used.
				if (CheckLoginActivity.mTencent != null){
					CheckLoginActivity.mTencent.logout(SetUpActivity.this);
				}
				finish();
				break;
			case 36865:
				String eero = "退出失败,请重试";
				// Shows the server message if there is one, otherwise the fallback text.
				ToastUtil.toastShort(SetUpActivity.this, Stringutil.isEmptyString(errorlog) ? eero:errorlog);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_main);
		initBarUtils.setWindowImmersiveState(SetUpActivity.this);
//		设置app状态栏颜色
		onResume();
		intiviews();
	}

	private void intiviews() {
		server_back =  (ImageButton) findViewById(R.id.server_back);
		
		server_back.setOnClickListener(this);
		my_rela_passwd =  (RelativeLayout) findViewById(R.id.my_rela_passwd);
		my_rela_exsit =  (RelativeLayout) findViewById(R.id.my_rela_exsit);
		my_rela_passwd.setOnClickListener(this);
		my_rela_exsit.setOnClickListener(this);
		my_rela_adrss = (RelativeLayout) findViewById(R.id.my_rela_adrss);
		my_rela_adrss.setOnClickListener(this);
		my_rela_center = (RelativeLayout) findViewById(R.id.my_rela_center);
		my_rela_center.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.server_back:
			finish();
			break;
		case R.id.my_rela_center://帮助中心
			startActivity(new Intent(SetUpActivity.this, MyServerActivity.class));
			break;
		case R.id.my_rela_passwd://修改密码
			startActivity(new Intent(SetUpActivity.this, FindUserPasspworld.class));
			break;
		case R.id.my_rela_adrss:
			// Opens the address page with the extra "tag" set to true.
			startActivity(new Intent(SetUpActivity.this,MyAddrActivity.class).putExtra("tag",true));
			break;
		case R.id.my_rela_exsit:
			// Confirming this dialog calls Ontrueclik, which starts the logout.
			ShowAlter("提示","当前是否退出登录？","取消","退出",true,0);
			break;
		}
	}

	@Override
	public void Ontrueclik(int tag) {
		super.Ontrueclik(tag);
		// Any confirm on this screen leads to logout, because the tag is not checked.
		LoginOut();
	}

	private void LoginOut(){
		ShowDialog.startProgressDialog(SetUpActivity.this, "正在退出，请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RequestData();
				} catch (Exception e) {
					// Network or parsing errors become the failure message.
					handler.sendEmptyMessage(36865);
				}
			}

		}).start();

	}
	
	public void RequestData() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_id", userid);
		String userurl = "bFPlatCustomerSafeLogout.do";
		JSONObject object = HttpUtil.Post(userurl, map);
		String returncode = object.getString("returncode");
		errorlog = object.getString("returnmsg");
		if (returncode.equals("00")) {
			// The UUID is cleared here on the worker thread before the handler wipes all the other
			// preferences.
			Pref_Utils.putString(this, "UUID", "");
			handler.sendEmptyMessage(4097);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}
}
