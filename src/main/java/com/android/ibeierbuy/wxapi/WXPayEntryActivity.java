/*
 * Handles the result WeChat sends back after a payment and sends the user on to a follow-up
 * screen. WeChat delivers the result through the intent in onCreate or onNewIntent; the SDK
 * handler then calls onResp. onResp chooses the follow-up screen by checking static amount fields
 * left set on several payment activities, and the first non-empty one wins. Two of those flows
 * open a rebate dialog built in oncreatPop instead of a new screen. Cancel and failure show an
 * alert through the base class.
 */
package com.android.ibeierbuy.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.abekj.activity.AppManager;
import com.android.abekj.activity.BaseActivity;
import com.android.abekj.activity.CFacePayActivity;
import com.android.abekj.activity.CreditAuthActivity;
import com.android.abekj.activity.CreditContractAct;
import com.android.abekj.activity.CreditGoodPayAct;
import com.android.abekj.activity.CreditOderPayAct;
import com.android.abekj.activity.CreditPayActivity;
import com.android.abekj.activity.DownContractAct;
import com.android.abekj.activity.DownFqPayAct;
import com.android.abekj.activity.DownFqPaySussceAct;
import com.android.abekj.activity.DownGoodPayAct;
import com.android.abekj.activity.FacePayActivity;
import com.android.abekj.activity.H5CodePayActivity;
import com.android.abekj.activity.MainActivity;
import com.android.abekj.activity.MyWyOrderDetail;
import com.android.abekj.activity.PayH5SucessActivity;
import com.android.abekj.activity.PaySucessActivity;
import com.android.abekj.activity.ShopAddCarActivity;
import com.android.abekj.activity.ShopCarActivity;
import com.android.abekj.activity.ShopIbeierCarActivity;
import com.android.abekj.activity.ShopXfjCarActivity;
import com.android.abekj.activity.XfjActivity;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付返回码代表如下对应意思:
 * 常量	描述
 * 0	成功，跳转到对应的结果页面
 * -2	用户取消
 * 其他	支付失败
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	/**
	 * Log tag used in onResp to record each payment error code.
	 */
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    /**
     * Created in onCreate; onNewIntent uses it too, so it must exist before a new intent arrives.
     */
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.null_main);
		
		// Registers with the app-wide activity list, so the finishAllActivity calls below also
		// close this screen.
		AppManager.getAppManager().addActivity(this);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Makes the SDK read the result from the launch intent and call back onResp or onReq on
        // this activity.
        api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return the newest result, not
		// the one that first launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void Ontrueclik(int type) {
		super.Ontrueclik(type);
		if(ShopAddCarActivity.instance != null){
			ShopAddCarActivity.instance.finish();
		}
		this.finish();
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		CLog.e(TAG, "onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
			   Intent intent = new Intent();
               // The checks below run in a fixed order, and only the first flow with a non-empty
               // amount is used. For example, if both ShopCarActivity.shopcarAmtSum and
               // FacePayActivity.shopcarAmtSum are non-empty, the cart success page opens and no
               // dialog is shown. Reordering the branches changes which screen a user sees.
               if(!Stringutil.isEmptyString(ShopCarActivity.shopcarAmtSum)){
            	 //微信支付购物车订单
   			     intent.setClass(WXPayEntryActivity.this, PaySucessActivity.class);
   			     // The test uses shopcarAmtSum, but the amount passed on is order_real_pay.
   			     intent.putExtra("paymoney", ShopCarActivity.order_real_pay);
   			     intent.putExtra("orderno", ShopCarActivity.orderno);
   			     intent.putExtra("ordertype", ShopCarActivity.ordertype);
   			     startActivity(intent);
   			     finish();
   			  }else if(!Stringutil.isEmptyString(ShopAddCarActivity.shopcarAmtSum)){
   		    	 //微信支付商城购买
   				 intent.setClass(WXPayEntryActivity.this, PaySucessActivity.class);
   				 intent.putExtra("paymoney", ShopAddCarActivity.shopcarAmtSum);
   				 intent.putExtra("orderno", ShopAddCarActivity.orderno);
   				 intent.putExtra("ordertype", ShopAddCarActivity.ordertype);
   				 startActivity(intent);
   				 finish();
   		      }else if(!Stringutil.isEmptyString(CFacePayActivity.shopcarAmtSum)){
          		  //微信支付商城当面付
	   			  intent.setClass(WXPayEntryActivity.this, PaySucessActivity.class);
	   			  intent.putExtra("paymoney", CFacePayActivity.shopcarAmtSum);
	   			  intent.putExtra("orderno", CFacePayActivity.orderno);
	   			  intent.putExtra("ordertype", CFacePayActivity.ordertype);
	   			  startActivity(intent);
	   			  finish();
              }else if(!Stringutil.isEmptyString(ShopIbeierCarActivity.shopcarAmtSum)){
            	//微信支付商城订单
            	 intent.setClass(WXPayEntryActivity.this, PaySucessActivity.class);
   			     intent.putExtra("paymoney", ShopIbeierCarActivity.order_real_pay);
   			     intent.putExtra("orderno", ShopIbeierCarActivity.orderno);
   			     intent.putExtra("ordertype", ShopIbeierCarActivity.ordertype);
   			     startActivity(intent);
   			     finish();
              }else if(!Stringutil.isEmptyString(H5CodePayActivity.shopcarAmtSum)){
         		  //微信支付h5扫码
         	   		intent.setClass(WXPayEntryActivity.this, PayH5SucessActivity.class);
	   			    intent.putExtra("paymoney", H5CodePayActivity.order_real_pay);
	   			    intent.putExtra("orderno", H5CodePayActivity.orderno);
	   			    startActivity(intent);
	   			    finish();
              }else if(!Stringutil.isEmptyString(ShopXfjCarActivity.shopcarAmtSum)){
               	// This branch does not finish the activity; the rebate dialog appears after 400 ms
               	// and is shown over this screen.
               	new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//支付成功后弹出结果框
						oncreatPop();
					}
				}, 400);
              }else if(!Stringutil.isEmptyString(FacePayActivity.shopcarAmtSum)){
          		  //微信支付当面付
	   			  new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							oncreatPop();
						}
				  }, 400);
              }else if(!Stringutil.isEmptyString(CreditPayActivity.shopcarAmtSum)){
         		  //征信支付
	   			  intent.setClass(WXPayEntryActivity.this, CreditAuthActivity.class);
	   			  startActivity(intent);
	   			  finish();
              }else if(!Stringutil.isEmptyString(DownFqPayAct.shopcarAmtSum)){
         		  //分期支付
	   			  intent.setClass(WXPayEntryActivity.this, DownFqPaySussceAct.class);
	   			  startActivity(intent);
	   			  finish();
              }else if(!Stringutil.isEmptyString(CreditGoodPayAct.shopcarAmtSum)){
         		  //征信产品支付
	   			  intent.setClass(WXPayEntryActivity.this, CreditContractAct.class);
	   			  intent.putExtra("orderno", CreditGoodPayAct.orderno);
	   			  startActivity(intent);
	   			  finish();
              }else if(!Stringutil.isEmptyString(DownGoodPayAct.shopcarAmtSum)){
          		  //产品支付
	   			  intent.setClass(WXPayEntryActivity.this, DownContractAct.class);
	   			  intent.putExtra("orderno", DownGoodPayAct.orderno);
	   			  startActivity(intent);
	   			  finish();
              }else if(!Stringutil.isEmptyString(CreditOderPayAct.shopcarAmtSum)){
         		  //征信订单支付
         	   	  ToastUtil.showToast(WXPayEntryActivity.this,"微信支付成功");
	   			  AppManager.getAppManager().finishAllActivity();
              }
			}else if(resp.errCode == -2){
				// Cancel and failure both show a one-button alert from the base class; no
				// follow-up screen is opened.
				ShowAlter("微信支付结果", "您取消了微信支付", "", "确定", false, 0);
			}else{
				ShowAlter("微信支付结果", "微信支付失败", "", "确定", false, 0);
			}
		}
	}
	
	//弹出框
	private void oncreatPop() {
		// Builds the post-payment rebate dialog used by the two delayed branches in onResp.
		final Dialog dialog = new Dialog(WXPayEntryActivity.this,R.style.AnimBottom);  
        View llbutton = LayoutInflater.from(WXPayEntryActivity.this).inflate(R.layout.hongbox_item,null); 
        TextView tvmoney = (TextView)llbutton.findViewById(R.id.tvmoney); 
        TextView tvgotoxfl = (TextView)llbutton.findViewById(R.id.tvgotoxfl);
        // The FacePayActivity rebate is written first, so a non-empty ShopXfjCarActivity rebate
        // overwrites it.
        if(!Stringutil.isEmptyString(FacePayActivity.mc_real_rebate)){
        	tvmoney.setText(FacePayActivity.mc_real_rebate);
        }
        if(!Stringutil.isEmptyString(ShopXfjCarActivity.mc_real_rebate)){
        	tvmoney.setText(ShopXfjCarActivity.mc_real_rebate);
        	// This is a plain substring test, so a value such as "1500" also shows the link. If
        	// the ShopXfjCarActivity rebate is empty, the link keeps whatever visibility the
        	// layout gives it.
        	if(ShopXfjCarActivity.mc_real_rebate.contains("500")){
        		tvgotoxfl.setVisibility(View.VISIBLE);
        	}else{
        		tvgotoxfl.setVisibility(View.GONE);
        	}
        }
        Button backhomebtn = (Button)llbutton.findViewById(R.id.backhomebtn);
        Button chorderbtn = (Button)llbutton.findViewById(R.id.chorderbtn);
        backhomebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new
				// one; the home tab is then checked through MainActivity's static field.
				startActivity(new Intent(WXPayEntryActivity.this, MainActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
				MainActivity.shop_home.setChecked(true);
				AppManager.getAppManager().finishAllActivity();
			}});
        chorderbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = null;
				dialog.dismiss();
				// FacePayActivity is checked here before ShopXfjCarActivity, which is the reverse
				// of the order in onResp. If both amounts are set, the dialog shows up for the
				// ShopXfjCarActivity payment but opens the FacePayActivity order.
				if(!Stringutil.isEmptyString(FacePayActivity.shopcarAmtSum)){
	    		    intent = new Intent(WXPayEntryActivity.this,MyWyOrderDetail.class);
	    		    intent.putExtra("orderno", FacePayActivity.orderno);
				}else if(!Stringutil.isEmptyString(ShopXfjCarActivity.shopcarAmtSum)){
	    		    intent = new Intent(WXPayEntryActivity.this,MyWyOrderDetail.class);
	    		    intent.putExtra("orderno", ShopXfjCarActivity.orderno);
				}
			    startActivity(intent);
				// Closes every registered activity after the order detail screen is started.
				AppManager.getAppManager().finishAllActivity();
			}
        });
        tvgotoxfl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		 dialog.dismiss();
    		     // Opens the screen this link points to, then closes every registered activity, as
    		     // the other buttons do.
    		     startActivity(new Intent(WXPayEntryActivity.this, XfjActivity.class));
    		     AppManager.getAppManager().finishAllActivity();
			}
		});
        
        dialog.setContentView(llbutton);  
        // With cancel turned off, the back key cannot close the dialog, so the user has to pick
        // one of its buttons or the link.
        dialog.setCancelable(false);  
        dialog.show();
	}
}
