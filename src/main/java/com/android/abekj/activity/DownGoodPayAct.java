/*
 * Runs a single-product checkout screen: it loads the user's delivery address, then the product's
 * fee breakdown, lets the user pick a payment method and optionally apply points, submits the
 * order and passes the returned payment data to the Alipay or WeChat SDK. Each network call runs
 * on a plain background thread and reports back only through myhandler, whose message codes chain
 * the steps: the address reply (4097) parses the intent's "resdata" JSON and starts the fee
 * request, whose reply (4099) fills the price rows. The order number and type and the price
 * strings are public static fields, reset to empty strings in onDestroy.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.MyAddrData;
import com.android.hmkj.entity.downPayBean;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.PayResult;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ListViewForScrollView;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the address row, the payment-method rows, the back button and the pay button
 * in onClick; the points row lay7 has its own listener set up in initViews.
 */
public class DownGoodPayAct extends BaseActivity implements OnClickListener{

    private RelativeLayout lay1,lay2,lay3,lay4,lay5,lay7;
    private Button backBtn,oderpay;
    private ImageView img01,img02,img03,img04,img07;
    private TextView tvbuyname,goods_price,tv_jf,tv_title_01,tv_price_01,tv_title_02,tv_price_02,tv_title_03,tv_price_03,tv_jf_title;
    private TextView tvshopprice,tvbuyphone,tvbuyadrss,tvgoodallnum;
    private EditText order_bz;
    /**
     * Read by submitOrder as pay_way and by the 4105 branch: 1 starts Alipay, 2 starts WeChat, 6
     * opens DownContractAct directly; 3 only changes the selected row.
     */
    private int paytype=2;//1支付宝支付 2微信支付
    private ListViewForScrollView lvlist;
    /**
     * Raw JSON from the intent extra "resdata"; IniJsonData builds the single list row from it,
     * and submitOrder forwards it unchanged when it is not empty.
     */
    private String jsondata;
    private List<CPinfo> cPinfos;
    private String shopcarbuynum;
    /**
     * Set, like goodPrice, to the product's p_m_price string in IniJsonData.
     */
    public static String shopcarAmtSum;
    public static String goodPrice;
	public static DownGoodPayAct instance;
	/**
	 * Filled from the order reply in submitOrder; orderno is passed to DownContractAct after
	 * payment succeeds.
	 */
	public static String orderno,ordertype;
	/**
	 * Comes from the address reply or from MyAddrActivity; if it is still null when submitOrder
	 * reads its ID, the exception is caught in submitOrderThread and reported as a 36865 failure.
	 */
	private MyAddrData addrData;
	private RelativeLayout chooseadrslay;
	private String p_standards;
	
	// 微信支付
    private PayReq payReq;
    /**
     * Created and registered in onCreate, before choosePayType, onClick or sendPayReq use it.
     */
    private IWXAPI msgApi;

 // 支付宝支付
  private static final int SDK_PAY_FLAG = 1;
  private static final int SDK_CHECK_FLAG = 2;
  /**
   * Taken from the decrypted order reply when paytype is 1, then joined into the payInfo string in
   * alipay.
   */
  private String sign,orderInfo;
  
  /**
   * Set by getBind; the 4098 branch compares it with "1".
   */
  private String is_extend;
  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_down_good_pay);
		initBarUtils.setWindowImmersiveState(this);
		AppManager.getAppManager().addActivity(this);
    	// 通过WXAPIFactory工厂，获取IWXAPI的实例
	        msgApi = WXAPIFactory.createWXAPI(this, null);
	        // 将该app注册到微信
	        msgApi.registerApp("YOUR_WX_APP_ID");
        jsondata=getIntent().getStringExtra("resdata");
        p_standards=getIntent().getStringExtra("p_standards");
        // Assigns the static field through this, so it holds the most recently created instance.
        this.instance=this;
        initViews();
        // WeChat (2) is the default only when the WeChat app is installed; otherwise Alipay (1) is
        // preselected.
        choosePayType(msgApi.isWXAppInstalled() ? paytype : 1);
        // Without a network nothing is requested, so neither the address, the product list nor the
        // fees are loaded and downPayBean stays null.
        if (CommentUtil.isNetworkConnected(DownGoodPayAct.this)) {
			//获取默认地址
        	getblandata();
			}
        
	}
      
     @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clears the shared static values with empty strings rather than null.
    	shopcarAmtSum="";
    	goodPrice="";
    	orderno="";
    	ordertype="";
    }
   
   /**
    * Shows the shared progress dialog; myhandler stops it again when any message arrives, success
    * or failure.
    */
   private void getblandata() {
		//展示加载动画
		ShowDialog.startProgressDialog(DownGoodPayAct.this,"请稍后...");
	new Thread(new Runnable() {
		@Override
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
	private String resultStr;
	/**
	 * Runs on the worker thread. returnmsg is stored in resultStr before the code is checked, so
	 * the failure branches can show the server's text. A missing "returncode" or "returnmsg"
	 * throws, and the caller turns that into 36865.
	 */
	public void getmuinfo() throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customer_id", userid);

		JSONObject result = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", hashMap);
		String returncode = result.getString("returncode");
		resultStr=result.getString("returnmsg");
		if(returncode.equals("00")){
			JSONObject resData = result.optJSONObject("resData1");
			// The address object is built from "resData1"; the 4097 branch then decides whether it
			// is complete enough to show.
			this.addrData=new MyAddrData(resData);
			myhandler.sendEmptyMessage(4097);
		}else{
			myhandler.sendEmptyMessage(36865);
		}
	}
   private downPayBean downPayBean;
private JSONObject wxinfo;
   /**
    * Runs on the main thread. Every message first stops the progress dialog, so a background task
    * that sends no message leaves it on screen.
    */
   final Handler myhandler = new Handler() {    
        public void handleMessage(Message msg) {  
        	ShowDialog.stopProgressDialog();
        	switch (msg.what) 
        	{
			// The fee reply arrived: the three fee rows and the points row are filled from
			// downPayBean. Points are switched off each time; if share_deposit_amt is above 0 a
			// confirm dialog with id 902 lets Ontrueclik switch them on. With 0 no dialog appears
			// and submitOrder sends "0".
			case 4099:
			{
				//加载成功
				tv_title_01.setText(downPayBean.p_frist_amt_title);
				tv_price_01.setText(downPayBean.p_frist_amt+"元");
				tv_title_02.setText(downPayBean.send_fee_title);
				tv_price_02.setText(downPayBean.send_fee+"元");
				tv_title_03.setText(downPayBean.p_insure_amt_title);
				tv_price_03.setText(downPayBean.p_insure_amt+"元");
				tv_jf.setText(String.valueOf(downPayBean.share_deposit_amt));
				tv_jf_title.setText(downPayBean.share_deposit_amt_title);
				ishasJf=false;
				img07.setImageResource(R.drawable.adrsschoosefalse);
				if(downPayBean.share_deposit_amt>0){
					ShowAlter("提示", "您有剩余积分未使用\n是否使用？\n"+(downPayBean.share_deposit_amt), "否", "是", true, 902);
				}
				goods_price.setText("￥"+downPayBean.order_real_pay);
				IntiData();
				break;
			}
			// The address is shown only when both Mobile and Address are non-empty. In either case
			// IniJsonData runs next, so the product list and fee request depend on this reply; a
			// failed address request stops at 36865 and loads neither.
			case 4097:
			{
				if(addrData!=null && !Stringutil.isEmptyString(addrData.Mobile) && !Stringutil.isEmptyString(addrData.Address)){
					//有收货地址
					tvbuyphone.setVisibility(View.VISIBLE);
					tvbuyname.setVisibility(View.VISIBLE);
					tvbuyphone.setText(addrData.Mobile);
					tvbuyname.setText(addrData.Consignee);
					tvbuyadrss.setText("收件地址: "+addrData.CityName+addrData.Address);
				}else {
					//无收货地址
					tvbuyphone.setVisibility(View.GONE);
					tvbuyname.setVisibility(View.GONE);
					tvbuyadrss.setText("添加收货地址(请点击添加)");
				}
				IniJsonData();
				break;
			}
			
			// resultStr holds the returnmsg of whichever request replied last, so the toast shows
			// that text, or the fixed fallback when it is empty.
			case 36865:
			{
				String failText="操作失败！请刷新";
				//加载失败
				Toast.makeText(DownGoodPayAct.this, !Stringutil.isEmptyString(resultStr)?resultStr:failText, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Sent for returncode "03" from submitOrder; the same message is shown in a dialog the
			// user must acknowledge.
			case 36867:
			{
				String failText="操作失败！请刷新";
				//加载失败
				ShowAlter("提示", !Stringutil.isEmptyString(resultStr)?resultStr:failText, "", "我已知晓", false, 100);
				break;
			}
			
            // msg.obj is the map returned by payV2 in alipay. "9000" opens DownContractAct with
            // orderno, "6001" reports cancellation, and any other status reports failure.
            case SDK_PAY_FLAG: {
            	@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus=payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 判断resultStatus 为“9000”则代表支付成功
                	Intent intent=new Intent();
        			intent.setClass(DownGoodPayAct.this, DownContractAct.class);
        			intent.putExtra("orderno", orderno);
        			startActivity(intent);
                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                    	ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);
                    } else {
                    	ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
                    }
                }
                break;
            }
            case SDK_CHECK_FLAG: {
            	Toast.makeText(DownGoodPayAct.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
            
            // Sent for returncode "09"; confirming the dialog (id 10) opens CheckLoginActivity
            // through Ontrueclik.
            case 4104:
    		{
    			ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录", true, 10);
	        break;
    	     }
			// The order was accepted and sign/orderInfo or wxinfo are already stored by
			// submitOrder, so the SDK chosen by paytype can start without another request.
			case 4105:
			{
				//下单成功，调起支付
				if(paytype==1){
					alipay();
				}
				if(paytype==2){
					weixpay();
				}
				if(paytype==6){
					startActivity(new Intent(DownGoodPayAct.this, DownContractAct.class).putExtra("orderno", orderno));
				}
				break;
			}
			// Sent by getBind: is_extend "1" submits the order at once, any other value opens the
			// binding-code dialog instead.
			case 4098:
			{
				if(is_extend.equals("1")){
					submitOrderThread();
					break;
				}
				ShowBindAlter();
				break;
			}
        }}
    };
	/**
	 * Whether points are applied; toggled by lay7, set by the 902 confirmation and reset on each
	 * fee reply.
	 */
	private boolean ishasJf=false;

    
   /**
    * Builds the one CPinfo row from the intent JSON, copies its price and quantity into the shared
    * fields, then requests the fees for its p_id. Example: p_num 2 and p_m_price "99" give
    * shopcarbuynum "2" and shopcarAmtSum "99". Bad JSON is only logged, and no fee request starts.
    */
   private void IniJsonData() {
		try {  
	               cPinfos=new ArrayList<CPinfo>();
	               cPinfos.clear();
			       JSONObject jsonObject=new JSONObject(jsondata);
			  
			       CPinfo cPinfo=new CPinfo();
			       cPinfo.GoodsName=jsonObject.optString("p_name");
			       cPinfo.p_standard=jsonObject.optString("p_standard");
			       cPinfo.GoodsPrice=jsonObject.optString("p_m_price");
			       cPinfo.buy_num=jsonObject.optInt("p_num");
			       cPinfo.smallimg=jsonObject.optString("p_img");
			       cPinfo.deposit_amt=jsonObject.optString("deposit_amt");
			       cPinfo.p_id=jsonObject.optString("p_id");
		           cPinfos.add(cPinfo);
                    
                    shopcarAmtSum=cPinfo.GoodsPrice;
                    goodPrice=cPinfo.GoodsPrice;
                    shopcarbuynum=cPinfo.buy_num+"";
                    
                    getGoodFeeThread(cPinfo.p_id);
           
            
          } catch (JSONException e){  
                e.printStackTrace();  
          }  
			
	}
   
   
   /**
    * Wraps getGoodFee so that any exception, including a JSON field missing from the reply,
    * becomes a 36865 message.
    */
   private void getGoodFeeThread(final String pId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getGoodFee(pId);
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}
	
	/**
	 * Posts customer_id, p_id and the device UUID as checkValue. On "00" Gson maps "resData" onto
	 * downPayBean, which the 4099 branch and submitOrder read.
	 */
	public void getGoodFee(String p_id) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customer_id", userid);
		hashMap.put("p_id", p_id);

		hashMap.put("checkValue", CommentUtil.getUUID(DownGoodPayAct.this));

		JSONObject result = HttpUtil.PostsfgJson("getSfgPlatProductTradeInfoV3_1.do", hashMap);
		String returncode = result.getString("returncode");
		resultStr=result.getString("returnmsg");
		if(returncode.equals("00")){
			JSONObject resData = result.optJSONObject("resData");
			this.downPayBean=GsonUtil.gsonToBean(resData, downPayBean.class);
			myhandler.sendEmptyMessage(4099);
		}else{
			myhandler.sendEmptyMessage(36865);
		}
	}
   
  //初始化控件
    private void initViews() {
    	tv_title_01=(TextView) findViewById(R.id.tv_title_01);
    	tv_price_01=(TextView) findViewById(R.id.tv_price_01);
    	tv_title_02=(TextView) findViewById(R.id.tv_title_02);
    	tv_price_02=(TextView) findViewById(R.id.tv_price_02);
    	tv_title_03=(TextView) findViewById(R.id.tv_title_03);
    	tv_price_03=(TextView) findViewById(R.id.tv_price_03);
    	lay7=(RelativeLayout) findViewById(R.id.lay7);
    	// Flips ishasJf and its check image; the flag only changes the share_deposit_amt value
    	// that submitOrder sends.
    	lay7.setOnClickListener(new OnClickListener() {
			
    		@Override
			public void onClick(View v) {
				if(ishasJf){
					ishasJf=false;
    				img07.setImageResource(R.drawable.adrsschoosefalse);
				}else {
					ishasJf=true;
    				img07.setImageResource(R.drawable.adrsschoose);
				}
				
			}
		});
    	tv_jf=(TextView) findViewById(R.id.tv_jf);
    	img07=(ImageView)findViewById(R.id.img07);
    	tv_jf_title=(TextView) findViewById(R.id.tv_jf_title);
    	tvgoodallnum=(TextView) findViewById(R.id.tvgoodallnum);
    	lay1=(RelativeLayout) findViewById(R.id.lay1);
    	lay2=(RelativeLayout) findViewById(R.id.lay2);
    	lay3=(RelativeLayout) findViewById(R.id.lay3);
    	lay4=(RelativeLayout) findViewById(R.id.lay4);
    	lay5=(RelativeLayout) findViewById(R.id.lay5);
        
        chooseadrslay=(RelativeLayout) findViewById(R.id.chooseadrslay);
        chooseadrslay.setOnClickListener(this);
    	img01=(ImageView)findViewById(R.id.img01);
    	img02=(ImageView)findViewById(R.id.img02);
    	img03=(ImageView)findViewById(R.id.img03);
    	img04=(ImageView)findViewById(R.id.img04);
        tvshopprice=(TextView) findViewById(R.id.tvshopprice);
    	tvbuyname=(TextView) findViewById(R.id.tvbuyname);
    	tvbuyphone=(TextView) findViewById(R.id.tvbuyphone);
    	tvbuyadrss=(TextView) findViewById(R.id.tvbuyadrss);
    	lay1.setOnClickListener(this);
    	lay2.setOnClickListener(this);
    	lay3.setOnClickListener(this);
    	lay4.setOnClickListener(this);
    	order_bz=(EditText) findViewById(R.id.order_bz);
    	lvlist=(ListViewForScrollView)findViewById(R.id.sublvforcar);
    	backBtn=(Button)findViewById(R.id.back_btn2);
    	backBtn.setOnClickListener(this);
    	goods_price=(TextView)findViewById(R.id.goods_price);
    	oderpay=(Button)findViewById(R.id.oderpay);
    	oderpay.setOnClickListener(this);
    }
    
  //顶单
    private void submitOrderThread() {
	    		//展示加载动画
    	        ShowDialog.startProgressDialog(DownGoodPayAct.this,"正在提交订单，请稍后...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							submitOrder();
						} catch (Exception e) {
							myhandler.sendEmptyMessage(36865);
						}
					}
				}).start();
    }
  //重写父类点击事件
    @Override
	public void Ontrueclik(int ordertype) {
    	super.Ontrueclik(ordertype);
    	if(ordertype==10){
			startActivity(new Intent(DownGoodPayAct.this, CheckLoginActivity.class));
		} 
    	if(ordertype==902){
    		ishasJf=true;
    		img07.setImageResource(R.drawable.adrsschoose);
    	}
	}
    
	/**
	 * Collects the amounts from downPayBean, the address ID, the note and pay_way into one JSON
	 * object. The whole object is 3DES-encoded with the device UUID as key and sent as checkValue.
	 * A "00" reply carries a hex 3DES resData decoded with the same key: Alipay keeps its sign and
	 * orderInfo, WeChat keeps the whole object.
	 */
	private void submitOrder() throws Exception {
		  
	      JSONObject jsonObject= new JSONObject();
	      jsonObject.put("customer_id", userid);
	      if(!Stringutil.isEmptyString(jsondata)){
	    	  jsonObject.put("resdata", jsondata);
	      }
	      jsonObject.put("send_fee", downPayBean.send_fee);
	      jsonObject.put("p_frist_amt", downPayBean.p_frist_amt);
	      jsonObject.put("c_address_id", addrData.ID);
	      jsonObject.put("order_real_pay", downPayBean.order_real_pay);
	      jsonObject.put("order_pay", downPayBean.order_pay);
	      // The full points amount is sent as a string only when the user chose points; otherwise
	      // "0".
	      if(ishasJf){
	      jsonObject.put("share_deposit_amt", downPayBean.share_deposit_amt+"");
	      }else {
	    	  jsonObject.put("share_deposit_amt", "0");
		  }
	      jsonObject.put("product_amt", downPayBean.product_amt);
	      jsonObject.put("p_standards", p_standards);
	      jsonObject.put("note", order_bz.getText().toString());
	      jsonObject.put("pay_way", String.valueOf(paytype));
	      jsonObject.put("p_insure_amt", downPayBean.p_insure_amt);
	      CLog.e("1111", jsonObject.toString());
	     
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("checkValue",
					Des3.encode(jsonObject.toString(), CommentUtil.getUUID(DownGoodPayAct.this)));
			hashMap.put("customer_id", userid);
			JSONObject result = HttpUtil.PostsfgJson("addSfgSafePlatOrderPayV3_1fpe82p.do", hashMap);
			String returncode = result.getString("returncode");
			resultStr=result.getString("returnmsg");
			if(returncode.equals("00")){
				orderno=result.optString("order_no");
				ordertype=result.optString("trade_kind");
				//加密的数据
				JSONObject resData = new JSONObject(Des3.decodehex(result.optString("resData"),CommentUtil.getUUID(this)));
			    if(paytype==1){
					sign=resData.optString("sign");
					orderInfo=resData.optString("orderInfo");
			    }
			    if(paytype==2){
					wxinfo=resData;
			    }
					
				// Other paytype values store no payment data; the 4105 branch then either opens
				// the contract screen (6) or does nothing more (3).
				myhandler.sendEmptyMessage(4105);
			}else if(returncode.equals("09")){
				myhandler.sendEmptyMessage(4104);
			}else if(returncode.equals("03")){
				myhandler.sendEmptyMessage(36867);
			}else{
				myhandler.sendEmptyMessage(36865);
			}
		}
	
	
   private void weixpay() {
       new GetPrepayIdTask().execute();
   }

   /**
    * Makes no network call: doInBackground only copies fields from wxinfo, which submitOrder must
    * have set first, into a PayReq that onPostExecute sends.
    */
   private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {
       private ProgressDialog dialog;

       @Override
       protected void onPreExecute() {
           dialog = ProgressDialog.show(DownGoodPayAct.this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
       }

       @Override
       protected void onPostExecute(PayReq result) {
           if (dialog != null) {
               dialog.dismiss();
           }
           payReq=result;
           sendPayReq();
       }

       @Override
       protected void onCancelled() {
           super.onCancelled();
       }

     
   protected PayReq doInBackground(Void... params) {
   	PayReq req=new PayReq();
   	req.appId			=wxinfo.optString("appid");
	req.nonceStr	= wxinfo.optString("nonce_str");
	// Fixed package value that the WeChat app-pay request expects, not a value taken from the
	// reply.
	req.packageValue	= "Sign=WXPay";
	req.partnerId		=wxinfo.optString("mch_id");
	req.prepayId		= wxinfo.optString("prepay_id");
	req.sign			= wxinfo.optString("sign");
	req.timeStamp	=wxinfo.optString("timestamp");
       return req;
   }}
   /**
    * Hands the request to the WeChat app through msgApi; the result does not come back through
    * myhandler.
    */
   private void sendPayReq() {
      msgApi.sendReq(payReq);
  }
	/**
	 * call alipay sdk pay. 调用SDK支付
	 *
	 */
	public void alipay() {
		// Builds the signed order string. Example: orderInfo "a=1&b=2" and sign "xyz" give
		// "a=1&b=2&sign=xyz".
		final String payInfo = orderInfo+"&sign="+sign;

		// payV2 blocks until the user finishes paying, so it runs on its own thread and posts the
		// result map to myhandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(DownGoodPayAct.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo,true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				myhandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

  
	
   
    /**
     * Marks exactly one of the four option images and sets paytype for types 1, 2, 3 and 6; any
     * other value changes neither the images nor paytype.
     */
    private void choosePayType(int type) {
		switch (type) {
		case 1:{//支付宝
			img01.setImageResource(R.drawable.adrsschoose);
			img02.setImageResource(R.drawable.adrsschoosefalse);
    		img03.setImageResource(R.drawable.adrsschoosefalse);
    		img04.setImageResource(R.drawable.adrsschoosefalse);
			this.paytype=1;
			break;
		}
		case 2:{//微信
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoose);
    		img03.setImageResource(R.drawable.adrsschoosefalse);
    		img04.setImageResource(R.drawable.adrsschoosefalse);
			this.paytype=2;
			break;
		}
		case 3:{
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
    		img03.setImageResource(R.drawable.adrsschoose);
    		img04.setImageResource(R.drawable.adrsschoosefalse);
			this.paytype=type;
			break;
		}
		case 6:{
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
    		img03.setImageResource(R.drawable.adrsschoosefalse);
    		img04.setImageResource(R.drawable.adrsschoose);
			this.paytype=type;
			break;
		}

		default:
			break;
		}
		
	}

	/**
	 * Request code 20 comes from the address row. On RESULT_OK the chosen address replaces
	 * addrData and is shown without the prefix the 4097 branch adds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 20:
			if(resultCode == RESULT_OK){
				this.addrData=(MyAddrData) data.getSerializableExtra("adrss");
				tvbuyphone.setVisibility(View.VISIBLE);
				tvbuyname.setVisibility(View.VISIBLE);
				tvbuyphone.setText(addrData.Mobile);
				tvbuyname.setText(addrData.Consignee);
				tvbuyadrss.setText(addrData.CityName+addrData.Address);
			}
			break;
		}
	}
	/**
	 * Binds the single-row cPinfos list and the summary. The total shows shopcarAmtSum as
	 * received, the unit price string, and is not multiplied by the quantity.
	 */
	private void IntiData() {
		ComAdapter<CPinfo>adapter=new ComAdapter<CPinfo>(cPinfos, R.layout.sublvforcar_item) {

			@Override
			public void bindView(ViewHolder viewHolder, CPinfo item) {
				viewHolder.setText(R.id.goodname, item.GoodsName);
				viewHolder.setText(R.id.goodgg, item.p_standard);
				viewHolder.setText(R.id.goodprice, "￥ "+item.GoodsPrice);
				viewHolder.setText(R.id.goodnum, "X "+item.buy_num);
				viewHolder.setURLImageResource(R.id.goodimg, item.smallimg);
			}
		};
		lvlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		tvgoodallnum.setText("共"+shopcarbuynum+"件商品");
		tvshopprice.setText("￥"+shopcarAmtSum);
	}
	
    /**
     * Sets the whole window's opacity, from 0.0 (transparent) to 1.0 (opaque).
     */
    public void backgroundAlpha(float bgAlpha)
    {
    	  WindowManager.LayoutParams lp = getWindow().getAttributes();
          lp.alpha = bgAlpha; // 0.0-1.0
          getWindow().setAttributes(lp);
    }
    
    


	/**
	 * Opens a dialog at 80% of the screen width that the back key cannot close. An empty trimmed
	 * code shows a toast and keeps the dialog open; otherwise it closes and the trimmed code goes
	 * to BinData.
	 */
	public void ShowBindAlter() {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.bind_code_dialog, null);
		final EditText ed_input_code=(EditText) v.findViewById(R.id.ed_input_code);
		Button yesBtn=(Button) v.findViewById(R.id.yestrue);
		Button cancleBtn=(Button) v.findViewById(R.id.canclebtn);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lParams = window.getAttributes();
		lParams.width = (int) (ScreenUtils.getScreenWidth(this) * (0.8));
		window.setAttributes(lParams);
		dialog.show();
		
		cancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		yesBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(Stringutil.isEmptyString(ed_input_code.getText().toString().trim())){
					ToastUtil.showToast(DownGoodPayAct.this, "请输入推广编号");
					return;
				}
				dialog.dismiss();
				BinData(ed_input_code.getText().toString().trim());
			}
		});
	}
	
	
	private void BinData(final String code) {
		//展示加载动画
		ShowDialog.startProgressDialog(DownGoodPayAct.this,"请稍后...");
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {

				Bind(code);
			} catch (Exception e) {
				e.printStackTrace();
				myhandler.sendEmptyMessage(36865);
			}
		}

		
	}).start();
}
	/**
	 * Posts the code as extend_code with the device UUID. Both outcomes send 36865, so the user
	 * sees the server's returnmsg as a toast, and the order is not submitted from here.
	 */
	public void Bind(String code) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customer_id", userid);
		hashMap.put("extend_code", code);
		hashMap.put("checkValue", CommentUtil.getUUID(DownGoodPayAct.this));
		JSONObject result = HttpUtil.PostJson("bindCustomerAgCodev2_7_1.do", hashMap);
		String returncode = result.getString("returncode");
		resultStr=result.getString("returnmsg");
		if(returncode.equals("00")){
			myhandler.sendEmptyMessage(36865);
		}else{
			myhandler.sendEmptyMessage(36865);
		}
	}

	
	/**
	 * Starts getBind, whose reply 4098 decides between submitting the order and asking for a
	 * binding code.
	 */
	private void getBinData() {
			//展示加载动画
			ShowDialog.startProgressDialog(DownGoodPayAct.this,"请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					getBind();
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
}
	/**
	 * On "00" is_extend is read from resData; a reply without resData throws and becomes 36865.
	 */
	public void getBind() throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customer_id", userid);
		hashMap.put("checkValue", CommentUtil.getUUID(DownGoodPayAct.this));
		JSONObject result = HttpUtil.PostJson("xygPlatformCustomerByCustomerIdV2_7_1.do", hashMap);

		String returncode = result.getString("returncode");
		resultStr=result.getString("returnmsg");
		if(returncode.equals("00")){
			JSONObject resData=result.optJSONObject("resData");
			is_extend = resData.optString("is_extend");
			myhandler.sendEmptyMessage(4098);
		}else{
			myhandler.sendEmptyMessage(36865);
		}
	}



	@Override
	public void onClick(View arg0) {
		// The rows set paytype directly and then through choosePayType, which sets it again.
		switch (arg0.getId()) {
		case R.id.back_btn2:
			finish();
			break;
		case R.id.chooseadrslay:
			Intent intent =new Intent(DownGoodPayAct.this,MyAddrActivity.class);
	        startActivityForResult(intent, 20);
			break;	
		case R.id.lay1:
			paytype=1;
			choosePayType(1);
			break;	
		case R.id.lay2:
			// WeChat can be picked only when its app is installed; otherwise the earlier choice
			// stays.
			if (msgApi.isWXAppInstalled()) {
				//安装着微信
				paytype=2;
                choosePayType(2);
			} else {
				//未安装
				ToastUtil.showToast(DownGoodPayAct.this, "您还未安装微信客户端！");
			}
			
			break;	
		case R.id.lay3:
			paytype=3;
			choosePayType(3);
			break;	
		case R.id.lay4:
			paytype=6;
			choosePayType(6);
			break;	
      case R.id.oderpay:
    	  // islogin is -1 when the user is not logged in; they are sent to CheckLoginActivity and
    	  // no order is submitted.
    	  if(islogin == -1){
				Intent intent1 = new Intent(DownGoodPayAct.this, CheckLoginActivity.class);
				startActivity(intent1);
	      }else {
	    	  submitOrderThread();  
		}
    	 
			break;  
		default:
			break;
		}
	}

    
  

}
