/*
 * Shows one message's text, title and time, taken from the YxInfo passed as the "mebinfo" extra;
 * the back button closes the screen.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hmkj.entity.YxInfo;
import com.android.ibeierbuy.R;

/**
 *  消息详情
 *
 */
public class MesgDeatailActivity extends Activity{
	private Button tsback;
	private TextView tvts,tvtitle,tvtsdata;
	private YxInfo tsinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgdetail_main);
		tsinfo = (YxInfo) getIntent().getSerializableExtra("mebinfo");
		intiview();
		// intiview runs first so the text views exist; without the extra they keep the text from
		// the layout.
		if(tsinfo != null){
			tvts.setText(tsinfo.msg);
			tvtitle.setText(tsinfo.title);
			tvtsdata.setText(tsinfo.add_time_str);
		}
	}
	private void intiview() {
		tsback=(Button) findViewById(R.id.tsback);
		tsback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvts=(TextView) findViewById(R.id.tvconten);
		tvtitle = (TextView)findViewById(R.id.tvtitle);
		tvtsdata = (TextView)findViewById(R.id.tsdata);
	}


}
