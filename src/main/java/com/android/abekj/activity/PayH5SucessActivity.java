/*
 * Shows a payment-success screen with the paid amount from the intent and mc_name, and loads an
 * advertising image whose URL comes from the server on a worker thread. getmuinfo sends 0x1001 or
 * 0x9001 to myhandler, which on the main thread stops the progress dialog and, on success,
 * displays the image. Each of the three clickable views (advert, order details, scan again) opens
 * its screen and then calls AppManager's finishAllActivity, and the back key is swallowed, so
 * leaving goes through those views.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayH5SucessActivity extends BaseActivity {
	private Button buyaginbtn,orderbtn;
	private String resultStr,pay,orderno;
	private TextView paymoney,tvmc_name;
	private ImageView advimg;
	private String advurl;
	final Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message stops the progress dialog; 0x9001 needs nothing further.
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 0x1001:
				SpaceApplication.imageLoader.displayImage(advurl, advimg,OptionUtil.delftoption(R.drawable.bannzwicon), OptionUtil.animateFirstListener);
				break;
			case 0x9001:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payh5sucess_main);
		initBarUtils.setSystemBar(this, R.color.white);
		// Registers this activity with AppManager, whose finishAllActivity the button handlers
		// call.
		AppManager.getAppManager().addActivity(this);
		Intent intent = getIntent();
		pay = intent.getStringExtra("paymoney");//实付
		orderno =  intent.getStringExtra("orderno");
		onResume();
		// show must run before the two setText calls, since it is where paymoney and tvmc_name are
		// looked up.
		show();
		tvmc_name.setText(mc_name);
		paymoney.setText("￥"+pay);
		getadvdata();
	}
   void show() {
		advimg = (ImageView) findViewById(R.id.advimg);
	   ViewGroup.LayoutParams l = advimg.getLayoutParams();
	   l.width=ViewGroup.LayoutParams.MATCH_PARENT;
	   // Fixes the advert at full width and 93 dp high, converted to pixels.
	   l.height= ScreenUtils.dip2px(this, 93);
	   advimg.setLayoutParams(l);
		advimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayH5SucessActivity.this, BuyxfjActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		orderbtn = (Button)findViewById(R.id.orderbtn);
		orderbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in5 = new Intent(PayH5SucessActivity.this, MyWyOrderDetail.class);
				// Passes the order number received in the launching intent to the detail screen.
				in5.putExtra("orderno", orderno);
				startActivity(in5);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		buyaginbtn = (Button)findViewById(R.id.buyaginbtn);
		buyaginbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayH5SucessActivity.this, CaptureActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		paymoney = (TextView) findViewById(R.id.paymoney);
		tvmc_name = (TextView) findViewById(R.id.tvmc_name);
	}
    private void getadvdata() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getmuinfo();
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(0x9001);
				}
			}
		}).start();
	}
    public void getmuinfo() throws Exception {
		Map<String,String> params = new HashMap<String,String>();
		String url = "getBFGTradeSuccessAdInfoV2_2.do";
		JSONObject jsonObject = HttpUtil.Post(url, params);
		String returncode = jsonObject.getString("returncode");
		resultStr = jsonObject.getString("returnmsg");
		// Only code "00" sets advurl and shows the image; any other code just closes the dialog.
		if (returncode.equals("00")) {
			advurl = jsonObject.optString("img_url");
			myhandler.sendEmptyMessage(0x1001);
		}else {
			myhandler.sendEmptyMessage(0x9001);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing; other keys get the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
