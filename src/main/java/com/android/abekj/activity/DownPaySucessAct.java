/*
 * Shows the screen after a points payment succeeds, with two exits: back to MainActivity's shop
 * home, or to DownOrderAct for the order number from the "orderno" extra. Both exits call
 * finishAllActivity on AppManager, which onCreate registered this screen with.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

//支付分 支付成功后页面
public class DownPaySucessAct extends BaseActivity{

	private TextView order_btn,back_btn;

	private String orderno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_pay_sucess);
		AppManager.getAppManager().addActivity(this);
		initBarUtils.setSystemBar(this, R.color.white);
		orderno = getIntent().getStringExtra("orderno");
		
		onResume();
		
		show();
	}

	void show(){
		back_btn = (TextView) findViewById(com.mob68.ad.R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DownPaySucessAct.this, MainActivity.class));
				MainActivity.shop_home.setChecked(true);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		
		order_btn = (TextView) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(DownPaySucessAct.this, DownOrderAct.class);
				intent.putExtra("orderno", orderno);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it does not close this screen; only the two
		// buttons leave it.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
