/*
 * Collects the Wi-Fi name and password that a camera will be set up with. The name is prefilled
 * from the current connection when Wi-Fi is on and connected. On submit, the password is saved and
 * both values go to CamerNetBindActivity. When that screen reports RESULT_OK, this one reports
 * RESULT_OK too and closes, passing success back to its caller.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.hmkj.camer.NetUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

public class CamerNetActivity extends BaseActivity {
	private EditText  name_text,psw_text;
	private Button next_btn;
	private ImageButton myshop_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camernet_main);
		initBarUtils.setWindowImmersiveState(this);
		onResume();
		initview();
		NetUtil netUtil=new NetUtil(this);
		// With Wi-Fi off, the system Wi-Fi settings open and the name field stays empty. With
		// Wi-Fi on but not connected, only a toast shows.
		if(netUtil.isWifiEnabled()) {
			//检查wifi是否已经连接
			if (netUtil.isWifiConnected()) {
				name_text.setText(netUtil.getWifiSSID());
			} else {
				ToastUtil.toastShort(this, "请连接wifi");
			}
		}
		else
		{
			Intent mIntent = new Intent( Settings. ACTION_WIFI_SETTINGS);
			startActivity(mIntent);
		}
		psw_text.setText(wifipsw);

	}

	private void initview() {
		name_text=(EditText) findViewById(R.id.name_text);
		psw_text=(EditText) findViewById(R.id.psw_text);
		next_btn=(Button) findViewById(R.id.next_btn);

		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is checked before the password, so only the first empty field is
				// reported.
				if(Stringutil.isEmptyString(name_text.getText().toString()))
					ToastUtil.toastShort(CamerNetActivity.this,"请输入wifi账号");
				else if(Stringutil.isEmptyString(psw_text.getText().toString()))
					ToastUtil.toastShort(CamerNetActivity.this,"请输入wifi密码");
				else {
					// commit() writes the password before the next screen starts, so it is saved
					// even if that flow is abandoned.
					editor.putString("wifipsw", psw_text.getText().toString());
					editor.commit();
					Intent intent = new Intent(CamerNetActivity.this,CamerNetBindActivity.class);
					intent.putExtra("wifissid",name_text.getText().toString());
					intent.putExtra("wifipsw",psw_text.getText().toString());
					// Request code 256 must match the check in onActivityResult, or a success from
					// the bind flow would not close this screen.
					startActivityForResult(intent,256);
				}
			}
		});
		myshop_back=(ImageButton) findViewById(R.id.myshop_back);
		myshop_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CamerNetActivity.this.finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result closes this screen; backing out of the next one leaves the user
		// here to edit the values.
		if (requestCode == 256 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
	}
}
