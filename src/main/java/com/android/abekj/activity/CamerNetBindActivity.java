/*
 * Middle step of camera setup: takes the Wi-Fi name and password from its launching intent and
 * hands them on to CamerBindActivity when the user continues. A RESULT_OK from that screen is
 * passed back to the caller, and this screen closes, so the chain unwinds step by step.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

public class CamerNetBindActivity extends BaseActivity {
	private Button btn_next;
	private ImageButton myshop_back;
	Intent intent;
	String wifissid,wifipsw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camernetbind_main);
		initBarUtils.setWindowImmersiveState(this);
		intent=getIntent();
		// The launching intent must carry extras. getExtras() returns null when there are none,
		// and this line would throw.
		wifissid = intent.getExtras().getString("wifissid");
		wifipsw = intent.getExtras().getString("wifipsw");
		initview();
	}

	private void initview() {
		btn_next=(Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CamerNetBindActivity.this,CamerBindActivity.class);
				intent.putExtra("wifissid",wifissid);
				intent.putExtra("wifipsw",wifipsw);
				// Request code 258 is the value onActivityResult checks for.
				startActivityForResult(intent,258);
			}
		});
		myshop_back=(ImageButton) findViewById(R.id.myshop_back);
		myshop_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CamerNetBindActivity.this.finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out, keeps this screen open.
		if (requestCode == 258 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
	}
}
