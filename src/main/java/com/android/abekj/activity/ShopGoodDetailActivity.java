/*
 * Shows one shop product's detail page and lets the user pick a spec, buy, add to cart, share, or
 * read sales script text. Each resume fetches the product on a worker thread, which stores the
 * result in cPinfo and posts a message code to the main-thread handler; the handler then fills the
 * views through InipageView. The spec chooser, share sheet and script panel are bottom popups that
 * dim the window while open. Picking a spec writes that spec's fields into cPinfo, so buying,
 * adding to cart and the next reload all use it. Worker threads write errorlog and talknote before
 * posting the message code that makes the handler read them.
 */
package com.android.abekj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.GuiGInfo;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.MyGridView;
import com.android.hmkj.view.SmartImageView;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodDetailActivity extends BaseActivity implements OnClickListener{

	private ImageView goodimg;
	private ImageView goodimg1;
	private ImageView goodimg2;
	private ImageView goodimg3;

	/**
	 * Product and currently selected spec; null until the first successful load, so the spec popup
	 * returns early and the buy and cart buttons have no listener before then.
	 */
	private CPinfo cPinfo;

	private TextView goodname;
	private TextView goodxrice;
	private TextView goodyrice;
	private TextView goodkunum;
	private TextView goodsalenum;
	private TextView tvguig;
	private TextView tvgooddes;
	private TextView tvdkmoney;
	private RelativeLayout choosegglay;
	private ImageView togozdbtn;
	private Button sharebtn;
	private Button addcarbtn;
	private Button buybtn;

	private Button search_back_btn;

	private PopupWindow popupWindow ;
	private PopupWindow  SharepopupWindow;

	/**
	 * Only the value "1" shows togozdbtn; an empty value leaves its visibility as the layout set
	 * it.
	 */
	private String is_partner;
	/**
	 * -1 means not chosen yet; the script request is sent only once both this and type are set.
	 */
	private int sex=-1;//用户性别
	private int type=-1;//话术类型

	/**
	 * Built from cPinfo.arrays in InipageView and used as the spec popup's data; it is rebuilt
	 * only when that array is non-empty.
	 */
	private List<GuiGInfo> gInfos;

	private MyGridView goodlistview;
	private TextView tvpgoodprice;
	private TextView tvpgoodgg;
	private Button buypbtn;
	private Button addpcarbtn;
	private ImageView canlbtn;
	private String goodid;
	/**
	 * Starts as the intent extra; picking a spec overwrites it, so the reload on the next resume
	 * asks for the chosen spec.
	 */
	private String goodggid;
	/**
	 * Server message, written by whichever worker thread replied last and shown by the handler's
	 * failure toasts.
	 */
	private String errorlog;
	private SmartImageView goodpimg;
	public IWXAPI msgApi;
	private Tencent mTencent;
	private PopupWindow talkpop;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private ImageView canclebtn;
	private TextView tvtalk;
	private LinearLayout changebtn;
	/**
	 * Script text from the last successful request, written on a worker thread and shown by the
	 * handler on code 8194.
	 */
	private String talknote;
	@Override
	public void Ontrueclik(int Position) {
		super.Ontrueclik(Position);
		if(Position==0){
			Intent intent=new Intent(ShopGoodDetailActivity.this,ShopMebInfo.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopgooddetail_main);
		// The WeChat and QQ SDK objects are created before any view can trigger a share.
		msgApi = WXAPIFactory.createWXAPI(ShopGoodDetailActivity.this,
				"YOUR_WX_APP_ID", false);
		msgApi.registerApp("YOUR_WX_APP_ID");
		mTencent=Tencent.createInstance("YOUR_QQ_APP_ID",this.getApplicationContext());
		initBarUtils.setWindowImmersiveState(this);

		// Extras are read before initViews, but nothing loads here; the product request starts in
		// onResume.
		goodid=getIntent().getStringExtra("goodid");
		goodggid=getIntent().getStringExtra("goodggid");
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen reloads price, stock and spec.
		ChOrderThread();
	}

	public void ChOrderThread(){
		// The handler stops this dialog on any message, so both the success and the failure path
		// close it.
		ShowDialog.startProgressDialog(ShopGoodDetailActivity.this, "请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ChorderResult();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a failed network call or a failed parse, ends as
					// the generic error toast.
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}
	/**
	 * Runs on the worker thread. Only returncode "00" counts as success; cPinfo is replaced before
	 * 4101 is sent, so InipageView sees the new data. Any other code sends 36865, and the toast
	 * shows returnmsg when it is not empty.
	 */
	public void ChorderResult() throws Exception{
		Map<String, String> Params=new HashMap<String, String>();
		Params.put("mc_id", mc_id);
		Params.put("p_id", goodid);
		Params.put("p_standard_id", goodggid);
		Params.put("customer_id",userid);
		JSONObject obj=HttpUtil.Post("getBFGMcProductByPIdXlsV2.do", Params);
		String returncode=obj.optString("returncode");
		errorlog=obj.optString("returnmsg");
		if(returncode.equals("00")){
			is_partner=obj.optString("is_partner");
			JSONObject resDate=obj.optJSONObject("resData");
			cPinfo=new CPinfo(resDate);
			handler.sendEmptyMessage(4101);
		}else{
			handler.sendEmptyMessage(36865);
		}
	}

	/**
	 * Finds the views and wires the buttons that need no data. The buy and add-to-cart listeners
	 * are set later in InipageView, because they read cPinfo.
	 */
	private void initViews() {
		togozdbtn=(ImageView)findViewById(R.id.togozdbtn);
		togozdbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBfTalkPop();
			}
		});
		choosegglay=(RelativeLayout)findViewById(R.id.choosegglay);
		choosegglay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oncreatPop();
			}
		});
		addcarbtn=(Button)findViewById(R.id.addcarbtn);
		sharebtn=(Button)findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oncreatSharePop();
			}
		});
		goodimg=(ImageView)findViewById(R.id.goodimg);
		tvdkmoney=(TextView)findViewById(R.id.tvdkmoney);
		goodimg1=(ImageView)findViewById(R.id.goodimg1);
		goodimg2=(ImageView)findViewById(R.id.goodimg2);
		goodimg3=(ImageView)findViewById(R.id.goodimg3);
		goodname=(TextView)findViewById(R.id.goodname);
		tvgooddes=(TextView)findViewById(R.id.tvgooddes);
		goodxrice=(TextView)findViewById(R.id.goodxrice);
		goodyrice=(TextView)findViewById(R.id.goodyrice);
		goodkunum=(TextView)findViewById(R.id.goodkunum);
		goodsalenum=(TextView)findViewById(R.id.goodsalenum);
		tvguig=(TextView)findViewById(R.id.tvguig);

		buybtn=(Button)findViewById(R.id.buybtn);

		search_back_btn=(Button)findViewById(R.id.search_back_btn);
		search_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Only request code 10103 is passed to the Tencent SDK, which reports the outcome through
		// qqShareListener.
		if(requestCode == 10103 ){
			Tencent.onActivityResultData(requestCode, responseCode, data, qqShareListener);
		}
	}
	/**
	 * Failures here send 36866, so the toast reads as a cart error and not a load error.
	 */
	private void AddCar(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AddCarThread();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(36866);
				}
			}
		}).start();
	}
	/**
	 * Sends buy_num as it already is; the click handlers increase it before calling AddCar.
	 * Success sends 8193.
	 */
	public void AddCarThread() throws Exception{
		Map<String, String> Params=new HashMap<>();
		Params.put("customer_id", userid);
		Params.put("mc_id", mc_id);
		Params.put("p_id", cPinfo.GoodsID);
		Params.put("p_standard_id", cPinfo.p_standard_id);
		Params.put("buy_num", cPinfo.getBuy_num()+"");
		JSONObject obj=HttpUtil.Post("manageCustomerBuyCartInfoV6.do", Params);
		String returncode=obj.optString("returncode");
		errorlog=obj.optString("returnmsg");
		if(returncode.equals("00")){
			handler.sendEmptyMessage(8193);
		}else{
			handler.sendEmptyMessage(36866);
		}
	}
	@SuppressLint("ClickableViewAccessibility")
	private void oncreatPop(){
		if (cPinfo == null) {
			return;
		}
		View view= LayoutInflater.from(ShopGoodDetailActivity.this).inflate(R.layout.choosegg_main, null);
		goodlistview=(MyGridView)view.findViewById(R.id.goodlist);
		ComAdapter<GuiGInfo> ggAdapter=new ComAdapter<GuiGInfo>(gInfos, R.layout.guig_item) {
			@Override
			public void bindView(ViewHolder holder, GuiGInfo obj) {
				holder.setText(R.id.tvguig, obj.goodggdes);
				if(cPinfo.p_standard_id.equals(obj.guigid)){
					holder.setImageResource(R.id.tvguig, R.drawable.ld_r40);
					holder.setTextColor(R.id.tvguig, getResources().getColor(R.color.white));
				}else{
					holder.setImageResource(R.id.tvguig, R.drawable.gd_r40);
					holder.setTextColor(R.id.tvguig, getResources().getColor(R.color.text_color));
				}
			}
		};
		goodlistview.setAdapter(ggAdapter);
		ggAdapter.notifyDataSetChanged();
		tvpgoodprice=(TextView)view.findViewById(R.id.tvpgoodprice);
		tvpgoodgg=(TextView)view.findViewById(R.id.tvpgoodgg);
		canlbtn=(ImageView)view.findViewById(R.id.canclebtn);
		canlbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		goodpimg=(SmartImageView)view.findViewById(R.id.goodpimg);
		SpaceApplication.imageLoader.displayImage(cPinfo.bigimg, goodpimg, OptionUtil.delftoption(R.drawable.goodzwicon),
				OptionUtil.animateFirstListener);
		addpcarbtn=(Button)view.findViewById(R.id.addpcarbtn);
		buypbtn=(Button)view.findViewById(R.id.buypbtn);
		tvpgoodprice.setText("￥"+cPinfo.GoodsMPrice);
		tvpgoodgg.setText("已选  "+"“"+cPinfo.p_standard+"”");
		buypbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				// BigDecimal.intValue truncates, so a stock of "0.5" counts as 0 and shows the
				// out-of-stock toast.
				if(new BigDecimal(cPinfo.p_stock).intValue()>0){
					Intent intent=new Intent(ShopGoodDetailActivity.this,ShopCarActivity.class);
					try {
						JSONObject gb=new JSONObject();
						gb.put("p_img", cPinfo.smallimg);
						gb.put("p_standard", cPinfo.p_standard);
						gb.put("p_id", cPinfo.GoodsID);
						gb.put("p_name", cPinfo.GoodsName);
						gb.put("deposit_amt", cPinfo.deposit_amt);
						// A buy_num of 0 is sent as 1: a user who never added to cart buys one
						// item, and one who added 3 buys 3.
						if(cPinfo.buy_num==0){
							gb.put("p_num", 1);
						}else{
							gb.put("p_num", cPinfo.buy_num);
						}
						gb.put("p_m_price", cPinfo.GoodsMPrice);
						gb.put("p_standard_id", cPinfo.p_standard_id);
						intent.putExtra("resdata", gb.toString());
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.showToast(ShopGoodDetailActivity.this, "商品无库存");
				}
			}
		});
		addpcarbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap adds one unit if stock allows. For example, stock "5" with buy_num 5
				// gives snum 6, which is more than 5, so the toast shows and nothing is sent.
				int snum=cPinfo.getBuy_num()+1;
				if(new BigDecimal(cPinfo.p_stock).intValue()>=snum){
					cPinfo.setBuy_num(snum);
					AddCar();
				}else{
					ToastUtil.showToast(ShopGoodDetailActivity.this, "商品无库存");
				}
			}
		});
		goodlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GuiGInfo guiGInfo=(GuiGInfo) parent.getItemAtPosition(position);
				if(guiGInfo!=null){

					// Specs with no stock are ignored without any message; the selection and the
					// page stay unchanged.
					if(new BigDecimal(guiGInfo.goodkcnum).intValue()>0){
						tvpgoodprice.setText("￥"+guiGInfo.p_m_price);
						tvpgoodgg.setText("已选  "+"“"+guiGInfo.goodggdes+"”");
						// Copies the spec into cPinfo, so the buy payload, the cart request and
						// the page price all follow the new choice.
						cPinfo.setP_standard_id(guiGInfo.guigid);
						goodggid=guiGInfo.guigid;
						cPinfo.setBuy_num(guiGInfo.buy_num);
						cPinfo.setP_stock(guiGInfo.goodkcnum);
						cPinfo.setGoodsMPrice(guiGInfo.p_m_price);
						cPinfo.setP_standard(guiGInfo.goodggdes);
						cPinfo.setDeposit_amt(guiGInfo.deposit_amt);
						if(!Stringutil.isEmptyString(guiGInfo.deposit_amt)&&new BigDecimal(guiGInfo.deposit_amt).doubleValue()>0){
							tvdkmoney.setVisibility(View.VISIBLE);
							// Shows the price minus the deposit, computed with BigDecimal so
							// decimals stay exact: a price of 99.00 and a deposit of 20.00 show
							// 79.00.
							String mstr="<font color=\"#4A4A4A\">用消费抵用金仅付 </font><font color=\"#fe0000\">"+new BigDecimal(guiGInfo.p_m_price).subtract(new BigDecimal(guiGInfo.deposit_amt)).toString()+"</font><font color=\"#4A4A4A\">元</font>";
							tvdkmoney.setText(Html.fromHtml(mstr));
						}else{
							tvdkmoney.setVisibility(View.GONE);
						}
						goodyrice.setText("￥"+guiGInfo.goodprice);
						goodxrice.setText("￥"+guiGInfo.p_m_price);
						goodyrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						goodkunum.setText("库存"+guiGInfo.goodkcnum);
						goodsalenum.setText("人气"+guiGInfo.goodsalenum);

						tvguig.setText("已选  "+guiGInfo.goodggdes);

						// Restyles the grid's child views by index, highlighting the one whose
						// index equals the tapped position and resetting the rest.
						for(int i=0;i<goodlistview.getChildCount();i++){
							TextView childview=(TextView)goodlistview.getChildAt(i);
							if(i==position){
								childview.setBackgroundResource(R.drawable.ld_r40);
								childview.setTextColor(getResources().getColor(R.color.white));
							}else{
								childview.setBackgroundResource(R.drawable.gd_r40);
								childview.setTextColor(getResources().getColor(R.color.text_color));
							}
						}
					}
				}
			}
		});
		// Focusable with a transparent background so an outside tap or the back key dismisses it;
		// the dismiss listener undoes the dimming.
		popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f);
		popupWindow.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		popupWindow.showAtLocation(choosegglay,Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Sets the alpha of the whole activity window. Each popup sets 0.5 when shown and 1 when
	 * dismissed.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void oncreatSharePop(){
		View view= LayoutInflater.from(ShopGoodDetailActivity.this).inflate(R.layout.share_diligo, null);
		Button btn_no=(Button)view.findViewById(com.kc.openset.R.id.cancle);
		LinearLayout qqpy=(LinearLayout)view.findViewById(R.id.qqpy);
		LinearLayout wxpyq=(LinearLayout)view.findViewById(R.id.wxpyq);
		LinearLayout wxpy=(LinearLayout)view.findViewById(R.id.wxpy);
		qqpy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on a new thread, so sharetoqq has to post the SDK call back to the main
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(4105);
						sharetoqq();
					}
				}).start();
			}
		});
		wxpyq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(4105);
				// The sheet is already closed, so when WeChat is missing the user sees only the
				// toast.
				if (msgApi.isWXAppInstalled()) {
					Wxshare(1);
				} else {
					ToastUtil.showToast(ShopGoodDetailActivity.this,"您还未安装微信客户端！");
				}
			}
		});
		wxpy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(4105);
				if (msgApi.isWXAppInstalled()) {
					Wxshare(2);
				} else {
					ToastUtil.showToast(ShopGoodDetailActivity.this,"您还未安装微信客户端！");
				}
			}
		});
		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
					SharepopupWindow.dismiss();
					SharepopupWindow = null;
				}
			}
		});

		SharepopupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		SharepopupWindow.setAnimationStyle(R.style.AnimBottom);
		SharepopupWindow.setFocusable(true);
		SharepopupWindow.setTouchable(true);
		SharepopupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		SharepopupWindow.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f);
		SharepopupWindow.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		SharepopupWindow.showAtLocation(sharebtn,Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The Tencent SDK calls this through onActivityResult; each outcome only shows a toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			ToastUtil.showToast(ShopGoodDetailActivity.this,"取消QQ分享");
		}
		@Override
		public void onComplete(Object response) {
			ToastUtil.showToast(ShopGoodDetailActivity.this,"QQ分享成功");
		}
		@Override
		public void onError(UiError e) {
			ToastUtil.showToast(ShopGoodDetailActivity.this,"QQ分享失败");
		}
	};
	/**
	 * The link's p_uid carries the current user id. The share call is posted to the main handler
	 * because callers run it off the main thread, and it is skipped if mTencent is null.
	 */
	public void sharetoqq() {
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type",1);
		bundle.putString("title", getResources().getString(com.qq.e.R.string.app_name));
		bundle.putString("summary", "购物省钱，分享赚钱。好物商城，只为更好生活");
		bundle.putString("targetUrl", "https://api.shop.example/share.html?p_uid="+userid);
		bundle.putString("appName", getResources().getString(com.qq.e.R.string.app_name));

		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(ShopGoodDetailActivity.this, bundle, qqShareListener);
				}
			}
		});
	}

	/**
	 * Unlike sharetoqq, this calls the SDK directly on the calling thread and puts userphone in
	 * the summary.
	 */
	public void sharetoqzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", getResources().getString(com.qq.e.R.string.app_name));
		params.putString("summary", "来自"+userphone+"的分享");
		params.putString("targetUrl", "https://api.shop.example/share.html?p_uid="+userid);
		params.putInt("cflag", 1);
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	/**
	 * Closes the share sheet, then sends a webpage message with the same link as the QQ share and
	 * a 60x60 thumbnail.
	 */
	private void Wxshare(int wxtype){
		if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
			SharepopupWindow.dismiss();
			SharepopupWindow = null;
		}
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		localWXWebpageObject.webpageUrl = "https://api.shop.example/share.html?p_uid="+userid;
		WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
		localWXMediaMessage.title = getResources().getString(com.qq.e.R.string.app_name);
		localWXMediaMessage.description ="购物省钱，分享赚钱。好物商城，只为更好生活";
		Bitmap localBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(this.getResources(), R.drawable.table), 60, 60, true);
		localWXMediaMessage.thumbData = WxUtil.bmpToByteArray(localBitmap, true);
		// The scaled bitmap is recycled once its bytes are in thumbData.
		localBitmap.recycle();

		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		localReq.transaction = buildTransaction("webpage");
		localReq.message = localWXMediaMessage;
		// wxtype 1 posts to the timeline and 2 to a chat; any other value leaves scene at the SDK
		// default.
		switch(wxtype){
			case 1:
				localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			case 2:
				localReq.scene = SendMessageToWX.Req.WXSceneSession;
				break;
		}
		msgApi.sendReq(localReq);
	}
	/**
	 * Makes the WeChat transaction id from the prefix followed by the current milliseconds, for
	 * example "webpage" plus the time, or the time alone for a null prefix.
	 */
	private String buildTransaction(String string) {
		return (string == null) ? String.valueOf(System.currentTimeMillis()): string + System.currentTimeMillis() ;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void onBfTalkPop(){
		View view = LayoutInflater.from(this).inflate(R.layout.talk_pop, null);
		canclebtn=(ImageView)view.findViewById(R.id.canclebtn);
		canclebtn.setOnClickListener(this);
		changebtn=(LinearLayout)view.findViewById(R.id.changebtn);
		changebtn.setOnClickListener(this);
		tv1=(TextView)view.findViewById(R.id.tv1);
		tv1.setOnClickListener(this);
		tv2=(TextView)view.findViewById(R.id.tv2);
		tv2.setOnClickListener(this);
		tv3=(TextView)view.findViewById(R.id.tv3);
		tv3.setOnClickListener(this);
		tv4=(TextView)view.findViewById(R.id.tv4);
		tv4.setOnClickListener(this);
		tv5=(TextView)view.findViewById(R.id.tv5);
		tv5.setOnClickListener(this);
		tvtalk=(TextView)view.findViewById(R.id.tvtalk);
		talkpop = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		talkpop.setAnimationStyle(R.style.AnimBottom);
		talkpop.setFocusable(true);
		talkpop.setTouchable(true);
		talkpop.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		talkpop.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f);
		talkpop.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		talkpop.showAtLocation(togozdbtn,Gravity.BOTTOM, 0, 0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.canclebtn:
				// Dismisses without clearing talkpop; the next open replaces it anyway.
				if (talkpop != null && talkpop.isShowing()) {
					talkpop.dismiss();
				}
				break;
			case R.id.changebtn:
				// Lets the user request the script again after both choices are made.
				if(sex!=-1&&type!=-1){
					GetTalkThread();
				}else{
					ToastUtil.showToast(ShopGoodDetailActivity.this, "请您选择用户性别和年龄");
				}
				break;
			case R.id.tv1:
				// tv1 and tv2 set sex to 0 or 1; tv3 to tv5 set type to 0, 1 or 2, and these
				// values are sent to the server as given.
				sex=0;
				SexChange(0);
				break;
			case R.id.tv2:
				sex=1;
				SexChange(1);
				break;
			case R.id.tv3:
				type=0;
				textChange(0);
				break;
			case R.id.tv4:
				type=1;
				textChange(1);
				break;
			case R.id.tv5:
				type=2;
				textChange(2);
				break;
		}
	}
	/**
	 * Highlights the chosen sex button and restores the other. Callers pass only 0 or 1, so the
	 * script request depends on whether type is already set.
	 */
	private void SexChange(int i){
		if(i==0){
			tv1.setBackgroundResource(R.drawable.bd_wb_r0);
			tv1.setTextColor(getResources().getColor(R.color.white));
			tv2.setBackgroundResource(R.drawable.wd_bb_r0);
			tv2.setTextColor(getResources().getColor(R.color.text_color));
		}else if(i==1){
			tv2.setBackgroundResource(R.drawable.bd_wb_r0);
			tv2.setTextColor(getResources().getColor(R.color.white));
			tv1.setBackgroundResource(R.drawable.wd_bb_r0);
			tv1.setTextColor(getResources().getColor(R.color.text_color));
		}
		if(i!=-1&&type!=-1){
			GetTalkThread();
		}
	}
	/**
	 * Highlights one of the three type buttons and restores the other two, then requests the
	 * script once a sex is also chosen.
	 */
	private void textChange(int i){
		if(i==0){
			tv3.setBackgroundResource(R.drawable.bd_wb_r0);
			tv3.setTextColor(getResources().getColor(R.color.white));
			tv4.setBackgroundResource(R.drawable.wd_bb_r0);
			tv4.setTextColor(getResources().getColor(R.color.text_color));
			tv5.setBackgroundResource(R.drawable.wd_bb_r0);
			tv5.setTextColor(getResources().getColor(R.color.text_color));
		}else if(i==1){
			tv4.setBackgroundResource(R.drawable.bd_wb_r0);
			tv4.setTextColor(getResources().getColor(R.color.white));
			tv3.setBackgroundResource(R.drawable.wd_bb_r0);
			tv3.setTextColor(getResources().getColor(R.color.text_color));
			tv5.setBackgroundResource(R.drawable.wd_bb_r0);
			tv5.setTextColor(getResources().getColor(R.color.text_color));
		}else if(i==2){
			tv5.setBackgroundResource(R.drawable.bd_wb_r0);
			tv5.setTextColor(getResources().getColor(R.color.white));
			tv4.setBackgroundResource(R.drawable.wd_bb_r0);
			tv4.setTextColor(getResources().getColor(R.color.text_color));
			tv3.setBackgroundResource(R.drawable.wd_bb_r0);
			tv3.setTextColor(getResources().getColor(R.color.text_color));
		}
		if(sex!=-1&&i!=-1){
			GetTalkThread();
		}
	}

	/**
	 * Runs on the main thread through handler code 4101 after each successful load, filling the
	 * page from cPinfo and wiring the buy and cart buttons.
	 */
	private void InipageView() {
		if(!Stringutil.isEmptyString(is_partner)){
			if(is_partner.equals("1")){
				togozdbtn.setVisibility(View.VISIBLE);
			}else{
				togozdbtn.setVisibility(View.GONE);
			}
		}
		if(cPinfo!=null){

			ViewGroup.LayoutParams params=goodimg.getLayoutParams();
			// Each image is made a square as wide as the screen before it is loaded.
			params.width= ScreenUtils.getScreenWidth(this);
			params.height= ScreenUtils.getScreenWidth(this);
			goodimg.setLayoutParams(params);
			SpaceApplication.imageLoader.displayImage(cPinfo.bigimg, goodimg, OptionUtil.delftoption(R.drawable.goodzwicon),
					OptionUtil.animateFirstListener);

			ViewGroup.LayoutParams params1=goodimg1.getLayoutParams();
			params1.width=ScreenUtils.getScreenWidth(this);
			params1.height=ScreenUtils.getScreenWidth(this);
			goodimg1.setLayoutParams(params1);
			SpaceApplication.imageLoader.displayImage(cPinfo.show_img_1, goodimg1, OptionUtil.delftoption(R.drawable.goodzwicon),
					OptionUtil.animateFirstListener);

			ViewGroup.LayoutParams params2=goodimg2.getLayoutParams();
			params2.width= ScreenUtils.getScreenWidth(this);
			params2.height= ScreenUtils.getScreenWidth(this);
			goodimg2.setLayoutParams(params2);
			SpaceApplication.imageLoader.displayImage(cPinfo.show_img_2, goodimg2, OptionUtil.delftoption(R.drawable.goodzwicon),
					OptionUtil.animateFirstListener);

			ViewGroup.LayoutParams params3=goodimg3.getLayoutParams();
			params3.width=ScreenUtils.getScreenWidth(this);
			params3.height=ScreenUtils.getScreenWidth(this);
			goodimg3.setLayoutParams(params3);
			SpaceApplication.imageLoader.displayImage(cPinfo.show_img_3, goodimg3, OptionUtil.delftoption(R.drawable.goodzwicon),
					OptionUtil.animateFirstListener);

			goodname.setText(cPinfo.GoodsName);
			goodxrice.setText("￥"+cPinfo.GoodsMPrice);
			goodyrice.setText("￥"+cPinfo.GoodsPrice);
			// Draws the list price with a strike-through next to the selling price.
			goodyrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			goodsalenum.setText("人气"+cPinfo.sale_num);
			goodkunum.setText("库存"+cPinfo.p_stock);
			tvgooddes.setText(cPinfo.GoodDesc);

			if(!Stringutil.isEmptyString(cPinfo.deposit_amt)&&new BigDecimal(cPinfo.deposit_amt).doubleValue()>0){
				tvdkmoney.setVisibility(View.VISIBLE);
				String mstr="<font color=\"#4A4A4A\">用消费抵用金仅付 </font><font color=\"#fe0000\">"+new BigDecimal(cPinfo.GoodsMPrice).subtract(new BigDecimal(cPinfo.deposit_amt)).toString()+"</font><font color=\"#4A4A4A\">元</font>";
				tvdkmoney.setText(Html.fromHtml(mstr));
			}else{
				tvdkmoney.setVisibility(View.GONE);
			}
			tvguig.setText("已选  "+cPinfo.p_standard);
			// With no spec array, gInfos keeps its earlier value, so the spec popup shows the
			// previous list or none.
			if(cPinfo.arrays!=null && cPinfo.arrays.length()>0){
				gInfos=new ArrayList<GuiGInfo>();
				for(int i=0;i<cPinfo.arrays.length();i++){
					JSONObject object=cPinfo.arrays.optJSONObject(i);
					GuiGInfo ggItem=new GuiGInfo(object);
					gInfos.add(ggItem);
				}
			}
			buybtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(new BigDecimal(cPinfo.p_stock).intValue()>0){
						Intent intent=new Intent(ShopGoodDetailActivity.this,ShopCarActivity.class);
						try {
							JSONObject gb=new JSONObject();
							gb.put("p_img", cPinfo.smallimg);
							gb.put("p_standard", cPinfo.p_standard);
							gb.put("p_id", cPinfo.GoodsID);
							gb.put("p_name", cPinfo.GoodsName);
							gb.put("deposit_amt", cPinfo.deposit_amt);
							if(cPinfo.buy_num==0){
								gb.put("p_num", 1);
							}else{
								gb.put("p_num", cPinfo.buy_num);
							}
							gb.put("p_m_price", cPinfo.GoodsMPrice);
							gb.put("p_standard_id", cPinfo.p_standard_id);
							intent.putExtra("resdata", gb.toString());
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						ToastUtil.showToast(ShopGoodDetailActivity.this, "商品无库存");
					}

				}
			});
			addcarbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int snum=cPinfo.buy_num+1;
					if(new BigDecimal(cPinfo.p_stock).intValue()>=snum){
						cPinfo.setBuy_num(snum);
						AddCar();
					}else{
						ToastUtil.showToast(ShopGoodDetailActivity.this, "商品无库存");
					}
				}
			});
		}
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * view updates here run on the main thread. The progress dialog is stopped first for every
	 * code.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				case 36865:
					ToastUtil.showToast(ShopGoodDetailActivity.this,
							Stringutil.isEmptyString(errorlog)?"抱歉，数据出错啦,请重新获取":errorlog);
					break;
				case 36866:
					ToastUtil.showToast(ShopGoodDetailActivity.this,
							Stringutil.isEmptyString(errorlog)?"加入购物车失败":errorlog);
					break;
				case 4101:
					InipageView();
					break;
				case 4105:
					// Code 4105 closes the share sheet from whichever thread sent it.
					if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
						SharepopupWindow.dismiss();
						SharepopupWindow = null;
					}
					break;
				case 36867:
					tvtalk.setText("当前无话术帮助,感谢您的使用~");
					break;
				case 8193:
					ToastUtil.showToast(ShopGoodDetailActivity.this,"已成功加入购物车");
					break;
				case 8194:
					tvtalk.setText(talknote);
					break;
			}
		}
	};
	/**
	 * Network failures here send 36865, so the generic error toast appears and the panel text
	 * stays as it was.
	 */
	private void GetTalkThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GetTalk();
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void GetTalk() throws Exception {
		Map<String, String> Params=new HashMap<>();
		Params.put("customer_id", userid);
		Params.put("p_id", cPinfo.GoodsID);
		Params.put("sex", sex+"");
		Params.put("type", type+"");
		JSONObject obj=HttpUtil.Post("getBFProductConductV6.do", Params);
		// getString throws when a key is missing, which GetTalkThread turns into code 36865; a
		// non-"00" code instead shows the no-script text through 36867.
		String returncode=obj.getString("returncode");
		errorlog=obj.getString("returnmsg");
		if(returncode.equals("00")){
			talknote=obj.optString("resData");
			handler.sendEmptyMessage(8194);
		}else{
			handler.sendEmptyMessage(36867);
		}
	}
}
