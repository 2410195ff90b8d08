/*
 * Shows the user-centre screen: the balance, feature rows that the server can switch on or off,
 * and entry points into the order, credit, camera and sharing screens. On each resume, a logged-in
 * user's account data is fetched on a worker thread. Worker threads store results in shared fields
 * and then post a message code; the Handler reads those fields on the main thread to update views
 * or show dialogs. The camera entry asks the server for a master account and then logs into the
 * XmSystem SDK before opening the camera list.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.camer.ErrHandler;
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CircleImageView;
import com.android.hmkj.view.MyTextView;
import com.android.ibeierbuy.R;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopCenterActivity extends CamerConnBaseActivity implements View.OnClickListener
{
	private TextView tvbanlce;
	private RelativeLayout centbalay;//余额
	private RelativeLayout creditAuthlay;//企业认证
	private RelativeLayout centorderlay;//我的订单
	private CircleImageView myphoto;//头像
	private TextView my_name;
	private TextView tv_rz;//认证标签
	private LinearLayout contentlay;
	private RelativeLayout my_camer_hlep;//我的监控
	private RelativeLayout creditorderlay;//信融订单
	private RelativeLayout my_share_link;//传播积极
	private RelativeLayout my_rela_kf;//客服帮助
	private RelativeLayout my_rela_hlep;//我的收藏
	private RelativeLayout centsafelay;//自动理财
	private MyTextView tv_nouser;
	private RelativeLayout my_rela_share;//分享
	private RelativeLayout my_rela_map;
	private Button setbtn;
	private Button saobtn;
	IXmAccountManager xmAccountManager;
	IXmSystem xmSystem;
	private long exitTime;
	/**
	 * Notice payload stored by getNotice on a worker thread, then read by the handler's 4101 case
	 * and by Ontrueclik when it builds the payment intent.
	 */
	private JSONObject object;
	/**
	 * Written by getmuinfo on a worker thread just before message 1 is posted, so the handler sees
	 * the freshly built value.
	 */
	private ImInfo imInfo;
	/**
	 * Filled from the server's returnmsg in cameracount; the 4098 toast shows it, or a generic
	 * text when it is empty.
	 */
	private String errorLog;
	private String credit_report_fee;
	private TextView tv_auth;



	/**
	 * Every message first stops any progress dialog, so a worker thread's result message also
	 * clears the "please wait" dialog started in onClick.
	 */
	final Handler handler = new Handler()
	{      
		public void handleMessage(Message msg) 
		{         
			super.handleMessage(msg);   
			ShowDialog.stopProgressDialog();
			switch (msg.what) 
			{
			case 1:
				if (islogin != -1) {
					// The cart badge shows the server count only when it parses above zero: "3"
					// shows "3", while "0" hides the badge. When logged out it is always hidden.
					if (Integer.parseInt(imInfo.shop_cart_num)>0) {
						MainActivity.tvshopcarnum.setVisibility(View.VISIBLE);
						MainActivity.tvshopcarnum.setText(imInfo.shop_cart_num);
					}else {
						MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);
					}
				}else {
					MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);
				}
				if (imInfo != null) {
					tvbanlce.setText(Stringutil.twow(imInfo.balance)+"元");
					// The server can switch off the balance row (is_withdraw 0) and the
					// auto-invest row (is_invest other than "1"). The certification tag appears
					// only when is_perfect is "1".
					if (imInfo.is_withdraw==0) {
						centbalay.setVisibility(View.GONE);
					}else {
						centbalay.setVisibility(View.VISIBLE);
					}
					if (imInfo.is_invest.equals("1")) {
						centsafelay.setVisibility(View.VISIBLE);
					}else {
						centsafelay.setVisibility(View.GONE);
					}
					if (imInfo.is_perfect.equals("1")) {
						tv_rz.setVisibility(View.VISIBLE);
					}else {
						tv_rz.setVisibility(View.GONE);
					}
				}
				break;
			case 4098:
				Toast.makeText(ShopCenterActivity.this, Stringutil.isEmptyString(errorLog)?"数据出现错误!":errorLog, Toast.LENGTH_SHORT).show();
				break;
			case 4101:
				if (object !=null) {
					if (object.optInt("type")==1) {
						// Type 1 is an information-only notice with an OK button. Any other type
						// becomes a "pay now" prompt, tagged 2 so that Ontrueclik can tell it
						// apart.
						ShowAlter(object.optString("title"), object.optString("notice"), "","确定",false,1);
					}else {
						ShowAlter(object.optString("title"), object.optString("notice"), "","马上付款",false,2);
					}
				}
				break;
			case 12289:
				Intent intent=new Intent(ShopCenterActivity.this,CheckLoginActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}        
	};
	/**
	 * Must run before login, which calls xmSystem; onCreate calls it before any click can reach
	 * the camera path.
	 */
	public void IniCamer() {
		xmSystem = XmSystem.getInstance();
		xmAccountManager = xmSystem.xmGetAccountManager();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcenter_main);
		initBarUtils.setWindowImmersiveState(this);//状态栏为透明
		IniCamer();

		initComponent();
	}

	@Override
	public void Ontrueclik(int type) {
		super.Ontrueclik(type);
		if (type==2) {
			Intent intent=new Intent(ShopCenterActivity.this,CreditOderPayAct.class);
			intent.putExtra("orderno", object.optString("order_no"));
			intent.putExtra("pay_type", object.optString("pay_type"));
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the logged-in and logged-out layouts and the
		// balance refresh follow a login or logout that happened on another screen.
		super.onResume();
		if (islogin==-1) {
			tv_nouser.setVisibility(View.VISIBLE);
			my_name.setVisibility(View.GONE);
			tv_rz.setVisibility(View.GONE);
			setbtn.setVisibility(View.GONE);
			saobtn.setVisibility(View.GONE);
			myphoto.setImageResource(R.drawable.userlogo);

			contentlay.setVisibility(View.GONE);
		}else {
			tv_nouser.setVisibility(View.GONE);
			my_name.setVisibility(View.VISIBLE);
			contentlay.setVisibility(View.VISIBLE);
			setbtn.setVisibility(View.VISIBLE);
			saobtn.setVisibility(View.VISIBLE);
			if (!Stringutil.isEmptyString(Pref_Utils.getString(ShopCenterActivity.this, "headImg"))) {
				SpaceApplication.imageLoader.displayImage(Pref_Utils.getString(ShopCenterActivity.this, "headImg"), myphoto);
			}
			my_name.setText(CommentUtil.hintphone(userphone));
			// With no network connection, the balance request is skipped and the views keep their
			// previous values.
			if (CommentUtil.isNetworkConnected(ShopCenterActivity.this)) {
				getblandata();
			}
		}

	}
	public void getNoticeThread(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Any exception, including network or JSON failures, becomes message 4098. The
					// handler then shows errorLog or a generic error text.
					getNotice();
				} catch (Exception e) {
					handler.sendEmptyMessage(4098);
				}
			}
		}).start();
	}
	public void getNotice() throws Exception{
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("customer_id", userid);
		map.put("checkValue",CommentUtil.getUUID(ShopCenterActivity.this));
		JSONObject json = HttpUtil.PostJson("getXYGBuyNoticeInfoV2_7_1.do",
				map);
		String returnCode=json.optString("returncode");
		// Only return code "00" stores the payload and shows the dialog; other codes are ignored
		// without any message.
		if (returnCode.equals("00")) {
			object=json.optJSONObject("resData");
			handler.sendEmptyMessage(4101);
		}
	}
	/**
	 * 异步请求余额信息
	 */
	private void getblandata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Failures here are only logged: no handler message is sent, so the balance
					// views keep their old values.
					getmuinfo();
				} catch (Exception e) {
					e.printStackTrace();
					CLog.e("TAG", "------------获取异常");
				}

			}
		}).start();
	}

	/**
	 * 获取余额信息
	 *
	 * @throws Exception
	 */
	public void getmuinfo() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_id", userid);
		JSONObject json = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", map);

		// getString throws when returncode is missing, and getblandata catches and logs that
		// exception.
		if (json.getString("returncode").equals("00")) {

			imInfo=new ImInfo(json);
			handler.sendEmptyMessage(1);

		}

	}

	private void initComponent() {
		// Binds every view and registers this activity as their click listener. It must run before
		// onResume, which touches these views; onCreate calls it first.
		tv_rz=(TextView)findViewById(R.id.tv_rz);
		tv_nouser=(MyTextView)findViewById(R.id.tv_my_nouser);
		tv_nouser.setOnClickListener(this);
		tvbanlce=(TextView) findViewById(R.id.tvbanlce);
		setbtn=(Button)findViewById(R.id.setbtn);
		saobtn=(Button)findViewById(R.id.saobtn);
		setbtn.setOnClickListener(this);
		saobtn.setOnClickListener(this);
		contentlay=(LinearLayout) findViewById(R.id.contentlay);
		centorderlay=(RelativeLayout) findViewById(R.id.centorderlay);
		centorderlay.setOnClickListener(this);
		myphoto=(CircleImageView) findViewById(R.id.myphoto);
		my_name=(TextView) findViewById(R.id.tv_my_user);
		centsafelay=(RelativeLayout) findViewById(R.id.centsafelay);
		centsafelay.setOnClickListener(this);
		my_camer_hlep=(RelativeLayout) findViewById(R.id.my_camer_hlep);
		my_camer_hlep.setOnClickListener(this);
		creditorderlay=(RelativeLayout) findViewById(R.id.creditorderlay);
		creditorderlay.setOnClickListener(this);
		my_share_link=(RelativeLayout) findViewById(R.id.my_share_link);
		my_share_link.setOnClickListener(this);
		my_rela_kf=(RelativeLayout) findViewById(R.id.my_rela_kf);
		my_rela_kf.setOnClickListener(this);
		my_rela_hlep=(RelativeLayout) findViewById(R.id.my_rela_hlep);
		my_rela_hlep.setOnClickListener(this);
		centbalay=(RelativeLayout) findViewById(R.id.centbalay);
		centbalay.setOnClickListener(this);
		tv_auth=(TextView)findViewById(R.id.tv_auth);
		my_rela_share=(RelativeLayout) findViewById(R.id.my_rela_share);
		my_rela_share.setOnClickListener(this);
		my_rela_map=(RelativeLayout) findViewById(R.id.my_rela_map);
		my_rela_map.setOnClickListener(this);
		creditAuthlay=(RelativeLayout) findViewById(R.id.creditAuthlay);
		creditAuthlay.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.advimg:
				intent=new Intent(this,CyApplyActivity.class);
				startActivity(intent);
				break;
			case R.id.centbalay://余额
				intent=new Intent(this,MyleftMoney.class);
				startActivity(intent);
				break;
			case R.id.centorderlay://我的订单
				// Orders are gated on login: a logged-out user is sent through message 12289 to
				// the login screen instead.
				if (islogin!=-1) {
					intent=new Intent(this,MyOderActivity.class);
					startActivity(intent);
				}else {
					handler.sendEmptyMessage(12289);
				}
				break;
			case R.id.centsafelay:
				intent=new Intent(this,MyAotuSaleActivity.class);
				startActivity(intent);
				break;
			case R.id.creditorderlay:
				intent=new Intent(this,CreditCenterAct.class);
				startActivity(intent);
				break;
			case R.id.my_camer_hlep://我的监控
				// The dialog is dismissed by the XmSystem login callbacks, or by the handler when
				// any message arrives.
				ShowDialog.startProgressDialog(this,"请稍后");
				getcameracount();
				break;
			case R.id.my_rela_hlep://我的收藏
				intent=new Intent(this,ShopFavActivity.class);
				startActivity(intent);
				break;
			case R.id.my_rela_kf://客服帮助
				intent=new Intent(this,KFHelpActivity.class);
				startActivity(intent);
				break;
			case R.id.my_rela_map:
				intent=new Intent(this,MapModeActivity.class);
				intent.putExtra("typename", "我的");
				intent.putExtra("typeId", "0");
				startActivity(intent);
				break;
			case R.id.my_rela_share:
				intent=new Intent(this,CenterShareActivity.class);
				startActivity(intent);
				break;
			case R.id.my_share_link://传播积极
				intent=new Intent(this,XfjShareActivity.class);
				startActivity(intent);
				break;
			case R.id.saobtn:
				intent=new Intent(this,CenterShareActivity.class);
				startActivity(intent);
				break;
			case R.id.setbtn:
				intent=new Intent(this,SetUpActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_my_nouser:
				if (islogin==-1) {
					startActivity(new Intent(this,CheckLoginActivity.class));
				}

				break;
			case R.id.creditAuthlay://企业认证
				getAuthThread();
				break;
			default:
				break;
		}
	}
	private void getcameracount() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					cameracount();
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}

		}).start();

	}
	public void cameracount() throws Exception {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("customer_id", userid);
		map.put("checkValue",CommentUtil.getUUID(ShopCenterActivity.this));
		JSONObject jsonObject= HttpUtil.Post("getCustomerNordaRenByCId.do", map);
		String returncode = jsonObject.getString("returncode");
		// returnmsg is saved before the return code is checked, so the error text matches this
		// response.
		errorLog=jsonObject.getString("returnmsg");
		if (returncode.equals("00")) {
			CLog.e("-------------", "生成主账号成功");
			// This local object hides the field of the same name. The master account and password
			// from resData are passed directly to the SDK login.
			JSONObject object=jsonObject.optJSONObject("resData");
			login(object.optString("c_master_account"), object.optString("pwd"));
		}else {
			handler.sendEmptyMessage(36865);
		}
	}

	private void login(String accdelertId, String account_password) throws Exception {
		xmSystem.xmLogin(accdelertId, account_password, new OnXmListener<XmAccount>() {

			@Override
			public void onErr(XmErrInfo xmErrInfo) {
				// Both callbacks stop the progress dialog. On success, the connection service is
				// started before the camera list opens.
				ShowDialog.stopProgressDialog();
				ErrHandler.handleError(getBaseContext(), xmErrInfo);

			}

			@Override
			public void onSuc(XmAccount device) {
				ShowDialog.stopProgressDialog();
				startService(new Intent(ShopCenterActivity.this, com.android.hmkj.camer.MgrServerConnectService.class));
				Intent intent=new Intent(ShopCenterActivity.this,CamerListActivity.class);
				startActivity(intent);
				CLog.e("-------------", "主账号登录成功");
			}

		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back must be pressed twice within 2000 ms to exit. A press at t=5000 shows the toast
			// and sets exitTime=5000; a second press at t=6200 gives 1200 < 2000, so it clears
			// EDcrulocad, commits and finishes. Because exitTime starts at 0, the first press
			// always shows the toast.
			if ((System.currentTimeMillis() - exitTime) >= 2000) {
				Toast.makeText(ShopCenterActivity.this, "再按一次退出" + getResources().getString(com.qq.e.R.string.app_name),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				EDcrulocad.clear().commit();
				finish();
			}
			// Returning true consumes the back key, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void getAuthThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					getAuth();
				} catch (Exception e) {
					e.printStackTrace();
					CLog.e("TAG", "------------获取异常");
				}

			}
		}).start();
	}

	/**
	 * 获取认证状态
	 * @throws Exception
	 */
	public void getAuth() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_id", userid);
		map.put("checkValue", CommentUtil.getUUID(ShopCenterActivity.this));
		JSONObject json = HttpUtil.PostJson("getXYGPlatReportTradeInfoV2_7_1.do", map);

		if (json.getString("returncode").equals("00")) {
			// report_status "0" opens the payment screen with the report fee, "2" marks the label
			// as certified, and any other value opens the certification screen.
			String report_status=json.optString("report_status");
			credit_report_fee=json.optString("credit_report_fee");
			if (report_status.equals("0")) {
				Intent intent=new Intent(ShopCenterActivity.this,CreditPayActivity.class);
				intent.putExtra("credit_report_fee",credit_report_fee);
				startActivity(intent);
			}else if (report_status.equals("2")){
				// getAuth runs on a worker thread, so the label change is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_auth.setText("已认证");
					}
				});
			}else {
				Intent intent=new Intent(ShopCenterActivity.this,CreditAuthActivity.class);
				startActivity(intent);
			}
		}
	}
}
