/*
 * Loads the user's promotion account from the server and shows its code, contract state, freeze
 * state and upline contact, with links to orders, income and signing. onCreate binds the views in
 * show() and, only when the network is up, starts getadvdata(), whose worker thread calls
 * getmuinfo(). getmuinfo() copies the resData fields into activity fields and signals the
 * main-thread handler with 4097, or with 36865 on a non-"00" code or any exception. The handler
 * fills the views from those fields, and the income click and the dial action read them later, so
 * the fields stay null until a load succeeds.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CreditCenterAct extends BaseActivity {
	private LinearLayout creditOrderLay,creditIncomeLay,Down_order_lay;
	private LinearLayout up_code_lay,contentLAY;
	private String resultStr ;
	/**
	 * Filled from resData by getmuinfo(). optString yields "" for a missing key, so after a
	 * successful load the handler's equals checks never meet null.
	 */
	private String is_extend_status,extend_sign_status,extend_code,
			up_extend_code,up_extend_name,up_extend_uname,xyg_freeze_status;
	private ImageView ivBack;
	private TextView tvCode, tvUpName,tvUpCode;
	private TextView tv_status;

	final Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				case 4097:
                    // With "0" the content block is hidden but keeps its space (INVISIBLE). The
                    // upline section below is decided separately, whatever this value is.
                    if (is_extend_status.equals("0")){
						contentLAY.setVisibility(View.INVISIBLE);
					}else {
						contentLAY.setVisibility(View.VISIBLE);
						tvCode.setText(extend_code);
                        // Freeze outranks signing: a frozen account ("1") shows 冻结 in red,
                        // disables the income row and never shows the sign state. Otherwise
                        // extend_sign_status "1" reads as unsigned (gray), and any other value,
                        // including "", reads as signed (green).
                        if (xyg_freeze_status.equals("1")){
							tv_status.setText("冻结");
							tv_status.setTextColor(getResources().getColor(R.color.textred));
						    creditIncomeLay.setEnabled(false);
						}else {
							creditIncomeLay.setEnabled(true);
							if (extend_sign_status.equals("1")){
                                tv_status.setText("未签约");
                                tv_status.setTextColor(getResources().getColor(R.color.gray));
							}else {
                                tv_status.setText("已签约");
                                tv_status.setTextColor(getResources().getColor(R.color.green));
							}
						}
					}
					// With no upline code the whole upline section is removed (GONE). Otherwise
					// the name line joins up_extend_name and up_extend_uname with a dash, so "A"
					// and "B" show as "A-B".
					if (Stringutil.isEmptyString(up_extend_code)) {
						up_code_lay.setVisibility(View.GONE);
					}else {
						up_code_lay.setVisibility(View.VISIBLE);
						tvUpName.setText(up_extend_name+"-"+up_extend_uname);
						tvUpCode.setText(up_extend_code);
					}
					break;
				case 36865:
					// Shows the server's returnmsg, or a generic data-error text when none was
					// stored, for example when the request threw before returnmsg was read.
					Toast.makeText(CreditCenterAct.this, Stringutil.isEmptyString(resultStr)?"数据出现错误!":resultStr, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_center_main);
		initBarUtils.setSystemBar(this, R.color.white);
		AppManager.getAppManager().addActivity(this);
		onResume();
		show();
		// Without a network no request is made, so the fields stay null and the income row click
		// returns early.
		if (CommentUtil.isNetworkConnected(this)) {
			getadvdata();
		}else {
			ToastUtil.showToast(this,"网络不可用,请连接网络");
		}
	}

	void show(){
		ivBack=(ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreditCenterAct.this.finish();
			}
		});
        Down_order_lay = (LinearLayout)findViewById(R.id.Down_order_lay);
		Down_order_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent load=new Intent(CreditCenterAct.this,DownOrderAct.class);
				startActivity(load);
			}
		});
		creditOrderLay = (LinearLayout)findViewById(R.id.credit_order_lay);
		creditOrderLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent load=new Intent(CreditCenterAct.this,CreditOrderActivty.class);
				startActivity(load);
			}
		});

		up_code_lay = (LinearLayout)findViewById(R.id.up_code_lay);
		contentLAY = (LinearLayout)findViewById(R.id.contentLAY);
		tvUpName = (TextView) findViewById(R.id.tv_up_name);
		tvUpName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the upline name asks for CALL_PHONE under request code LXDH. The dial
				// happens in permissionSuccess once the permission is granted.
				requestPermission(new String[]{Manifest.permission.CALL_PHONE}, LXDH);
			}
		});
		tvUpCode = (TextView) findViewById(R.id.tv_up_code);

		creditIncomeLay = (LinearLayout)findViewById(R.id.credit_income_lay);
		creditIncomeLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	// Must match the display rule above, where "1" means unsigned. Unsigned users go
            	// to signing and signed users go to withdrawal. Nothing happens until the status is loaded.
            	if (extend_sign_status == null) {
            		return;
            	}
            	if (extend_sign_status.equals("1")){
            		//去签约
					Intent load=new Intent(CreditCenterAct.this,CreditContractAct.class);
					startActivity(load);
				}else {
					Intent load=new Intent(CreditCenterAct.this,CreditTxActivity.class);
					startActivity(load);
				}
			}
		});

		tvCode= (TextView) findViewById(R.id.tv_code);
		tv_status= (TextView) findViewById(R.id.tv_status);
	}
	private static final int LXDH = 1;
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		//联系电话
		if (requestCode==LXDH){
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in. The number used is
			// up_extend_uname, the value shown after the dash in the upline name line.
			Uri data = Uri.parse("tel:" + up_extend_uname);
			intent.setData(data);
			startActivity(intent);
		}
	}

	private void getadvdata() {
		new Thread(new Runnable() {
			public void run() {
				try {
					getmuinfo();
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(36865);
				}

			}
		}).start();

	}

	public void getmuinfo() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("customer_id", userid);
        map.put("checkValue", CommentUtil.getUUID(this));

		JSONObject jsonObject = HttpUtil.PostJson("xygPlatformCustomerByCustomerIdV2_7_1.do", map);
		String resultCode = jsonObject.getString("returncode");
		resultStr = jsonObject.getString("returnmsg");
		if (resultCode.equals("00")) {
			// optJSONObject returns null when resData is absent, so the chained optString throws
			// and getadvdata reports 36865. These fields are read only after returncode is "00".
			is_extend_status = jsonObject.optJSONObject("resData").optString("is_extend_status");
			extend_code = jsonObject.optJSONObject("resData").optString("extend_code");
			up_extend_code = jsonObject.optJSONObject("resData").optString("up_extend_code");
			up_extend_name = jsonObject.optJSONObject("resData").optString("up_extend_name");
			up_extend_uname = jsonObject.optJSONObject("resData").optString("up_extend_uname");
			extend_sign_status = jsonObject.optJSONObject("resData").optString("extend_sign_status");
			xyg_freeze_status = jsonObject.optJSONObject("resData").optString("xyg_freeze_status");
			myhandler.sendEmptyMessage(4097);
		} else {
			myhandler.sendEmptyMessage(36865);
		}

	}

}
