/*
 * Shows one merchant's recharge page. A worker thread posts customer_id and mc_id to the server,
 * and the result fills the banner, the scrolling notice, the merchant name and a grid of product
 * categories. The page also lets the user favourite the merchant or share a link by QQ or WeChat.
 * The worker threads store their results in fields and send an empty message; the handler on the
 * main thread reads those fields and updates the views. The isfav flag is shared by the favourite
 * button, SendFav and the handler, so its value at each step decides which request goes out and
 * which icon is shown. Tapping a grid item, or a RESULT_OK on request code 17, opens one of three
 * activities chosen by the item's GoodsName, with the item passed under "cpinfo".
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.AutoHortalScrollTv;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IbeierActivity extends BaseActivity {
	private AutoHortalScrollTv autoscrotv;
	private ImageView bannerimg;// banner图
	private TextView shoname;// 商户名
	// 商户类别
	private MyGridView typegridv;
	private Button favbtn;// 收藏
	private Button sharebtn;// 分享
	// 取消或返回按钮
	private Button backbtn;

	/**
	 * "1" means the merchant is in the user's favourites and "0" that it is not. It is set from
	 * store_status on each successful load, flipped by the favourite button before the request,
	 * and flipped back by message 4104 on failure.
	 */
	private String isfav = "0";
	private PopupWindow SharepopupWindow;// SharePopupWindow
	private String bannerurl;// banner图片
	/**
	 * The server's value "0" is read as already favourited and any other non-empty value as not
	 * favourited. An empty value leaves isfav and the icon unchanged.
	 */
	private String store_status;// 收藏状态
	private String sys_prompt;// 广播内容
	public Mcinfo mcinfo;// 商户信息
	public List<CPinfo> typelist;// 商品信息
	/**
	 * The last tapped grid item, kept so onActivityResult can route the same item again.
	 */
	private CPinfo info;
	public IWXAPI msgApi;
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 系统栏颜色调成与当前APP主色调一致
		initBarUtils.setWindowImmersiveState(this);
		onResume();
		// The WeChat API object is created and registered once here and reused by every WeChat
		// share.
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		msgApi.registerApp("YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		setContentView(R.layout.ibeier_main);

		initViews();
		// Without a network the progress dialog is not started and no request is sent, so the page
		// keeps its empty layout.
		if (CommentUtil.isNetworkConnected(getBaseContext())) {
			ShowDialog.startProgressDialog(this, "努力加载中...");
			getDateThread();
		} else {
			ToastUtil.showToast(this, "您的网络不给力,请检查网络");
		}

	}

	private void initViews() {
		autoscrotv = (AutoHortalScrollTv) findViewById(R.id.autoscrotv);
		bannerimg = (ImageView) findViewById(R.id.bannerimg);
		// The banner height is fixed at 120 dp converted to pixels for this screen, e.g. 360 px at
		// a density of 3.0, while the width fills the parent.
		ViewGroup.LayoutParams bannerpa = bannerimg.getLayoutParams();
		bannerpa.width = ViewGroup.LayoutParams.MATCH_PARENT;
		bannerpa.height = ScreenUtils.dip2px(IbeierActivity.this, 120.0F);
		bannerimg.setLayoutParams(bannerpa);

		shoname = (TextView) findViewById(R.id.shoname);
		typegridv = (MyGridView) findViewById(R.id.typegridv);
		favbtn = (Button) findViewById(R.id.favbtn);
		favbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped before the request is sent. SendFav reads it to choose add
				// or delete, and message 4103 reads it again to pick the icon and toast. A failed
				// request or an exception in it is reported through 4104, which flips the flag
				// back.
				if (isfav.equals("0")) {
					isfav = "1";
				} else if (isfav.equals("1")) {
					isfav = "0";
				}
				SendFavThread();
			}
		});
		sharebtn = (Button) findViewById(R.id.shopsharebtn);
		sharebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oncreatSharePop();
			}
		});
		typegridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's adapter holds CPinfo objects, so the cast yields the tapped product.
				// The two named categories each open their own screen, and every other name goes
				// to ChooseActivity.
				info = (CPinfo) parent.getItemAtPosition(position);
				if (info != null) {
					if (info.GoodsName.equals("生活缴费")) {
						Intent intent = new Intent(IbeierActivity.this,
								BuyWemActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("cpinfo", info);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (info.GoodsName.equals("油卡充值")) {
						Intent intent = new Intent(IbeierActivity.this,
								AddOilActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("cpinfo", info);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(IbeierActivity.this,
								ChooseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("cpinfo", info);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		backbtn = (Button) findViewById(R.id.my_back);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void getDateThread() {
		// The list is cleared rather than replaced, so the same instance stays shared with any
		// adapter built on it. mcinfo is reset so that a response without resData2 leaves no
		// merchant name from a previous load.
		if (typelist == null) {
			typelist = new ArrayList<CPinfo>();
		} else {
			typelist.clear();
		}
		mcinfo = null;
		new Thread(new Runnable() {
			public void run() {
				try {
					GetData();
				} catch (Exception e) {
					// Any exception, such as a network failure or a missing returncode, sends
					// 4101. No case handles 4101, so the handler only closes the progress dialog
					// and shows no toast.
					handler.sendEmptyMessage(4101);
				}

			}
		}).start();
	}

	private void GetData() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_id", userid);
		map.put("mc_id", mc_id);
		// Runs on the worker thread. The fields set below are read by the handler only after the
		// message that follows them is delivered.
		JSONObject object = HttpUtil.Post("getRechargeParmBfgV2_1.do", map);

		// Only returncode "00" counts as success. optString gives an empty string for an absent
		// field, and a missing or empty resData1 or resData2 leaves the list empty or mcinfo null.
		if (object.getString("returncode").equals("00")) {
			store_status = object.optString("store_status");
			bannerurl = object.optString("img_url");
			sys_prompt = object.optString("sys_prompt");
			JSONObject object2 = object.optJSONObject("resData2");
			if (object2 != null) {
				if (object2.length() > 0) {
					mcinfo = new Mcinfo(object2);
				}
			}
			JSONArray jsonarr = object.optJSONArray("resData1");
			if (jsonarr != null) {
				if (jsonarr.length() > 0) {
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject obj = jsonarr.optJSONObject(i);
						// Each array entry becomes one grid item, in server order.
						CPinfo qcpinfo = new CPinfo(obj);
						typelist.add(qcpinfo);
					}
				}
			}

			handler.sendEmptyMessage(4097);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before the switch, so every message, including unhandled ones
			// such as 4101, ends the loading state.
			ShowDialog.stopProgressDialog();
			int what = msg.what;
			switch (what) {
			// Sent after the add or delete request returns "00". isfav was already flipped by the
			// click, so it now names the new state.
			case 4103:
				if (isfav.equals("1")) {
					favbtn.setBackgroundResource(R.drawable.bmfav);
					ToastUtil.showToast(IbeierActivity.this, "收藏成功");
				} else {
					favbtn.setBackgroundResource(R.drawable.bmfavfalse);
					ToastUtil.showToast(IbeierActivity.this, "取消收藏");
				}
				break;
			case 4104:
				// Undoes the click's flip, e.g. "1" goes back to "0", so the flag again matches
				// the icon, which this path never changed.
				isfav = isfav.equals("1") ? "0" : "1";
				ToastUtil.showToast(IbeierActivity.this, "收藏操作失败");
				break;
			case 36865:
				ToastUtil.showToast(IbeierActivity.this, "抱歉，暂时还没有数据");
				break;
			case 4097:
				if (!Stringutil.isEmptyString(store_status)) {
					if (store_status.equals("0")) {
						isfav = "1";
						favbtn.setBackgroundResource(R.drawable.bmfav);
					} else {
						isfav = "0";
						favbtn.setBackgroundResource(R.drawable.bmfavfalse);
					}
				}
				if (mcinfo != null) {
					shoname.setText(mcinfo.mc_name);
				}
				// initData is reached only on this success path, so the banner, notice and grid
				// are filled from the fields just set by GetData.
				initData();
				break;
			// Sent by each share option so the popup is closed on the main thread, even when the
			// QQ option sends it from a worker thread.
			case 4105:
				if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
					SharepopupWindow.dismiss();
					SharepopupWindow = null;
				}
				break;
			default:
				break;
			}
		};
	};

	private void initData() {
		autoscrotv.setText(sys_prompt);
		SpaceApplication.imageLoader.displayImage(bannerurl, bannerimg,
				OptionUtil.delftoption(R.drawable.bannzwicon),
				OptionUtil.animateFirstListener);
		// An empty list leaves the grid as it was. Otherwise a new adapter over the shared
		// typelist is installed.
		if (typelist != null && typelist.size() > 0) {
			ComAdapter<CPinfo> comAdapter = new ComAdapter<CPinfo>(typelist,
					R.layout.ibeier_type_item) {

				@Override
				public void bindView(ViewHolder holder, CPinfo obj) {
					holder.setURLImageResource(R.id.typeimg, obj.bigimg);
					holder.setText(R.id.typename, obj.GoodsName);
				}
			};
			typegridv.setAdapter(comAdapter);
			comAdapter.notifyDataSetChanged();
		}
	}

	public void SendFavThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					SendFav();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4104);
				}
			}
		}).start();
	}

	/**
	 * Reads isfav at send time: "1" posts an add request that also carries the merchant name from
	 * mcinfo, and anything else posts a delete. Both carry mc_id and customer_id and report
	 * through 4103 on "00" or 4104 otherwise.
	 */
	public void SendFav() throws Exception {

		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject upobj;
		String urlstr = "";
		if (isfav.equals("1")) {
			map.put("mc_name", mcinfo.mc_name);
			urlstr = "addBFMyStoreMc.do";
		} else {
			urlstr = "delBFMyStoreMc.do";
		}
		map.put("mc_id", mc_id);
		map.put("customer_id", userid);
		upobj = HttpUtil.Post(urlstr, map);
		if (upobj.getString("returncode").equals("00")) {
			handler.sendEmptyMessage(4103);
		} else {
			handler.sendEmptyMessage(4104);
		}
	}

	/**
	 * Sets the alpha of the whole activity window. The share popup dims it to 0.5 when shown, and
	 * its dismiss listener restores 1.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private void oncreatSharePop() {
		View diqrpoupview = LayoutInflater.from(this).inflate(
				R.layout.share_diligo, null);

		Button SharecancleBtn = (Button) diqrpoupview
				.findViewById(R.id.cancle);

		LinearLayout qqpyLl = (LinearLayout) diqrpoupview.findViewById(R.id.qqpy);
		LinearLayout wxpyqLl = (LinearLayout) diqrpoupview.findViewById(R.id.wxpyq);
		LinearLayout wxpyLl = (LinearLayout) diqrpoupview.findViewById(R.id.wxpy);

		qqpyLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sharetoqq builds the share bundle on this worker thread and posts only the SDK
				// call to the main handler.
				new Thread(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(4105);// 关闭popupWindow引用
						sharetoqq();
					}
				}).start();
			}
		});
		wxpyqLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(4105);
				// The popup is closed whether or not WeChat is installed, so the missing-app toast
				// appears over an undimmed page.
				if (msgApi.isWXAppInstalled()) {
					Wxshare(1);
				} else {
					ToastUtil.showToast(IbeierActivity.this, "您还未安装微信客户端！");
				}
			}
		});
		wxpyLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(4105);
				if (msgApi.isWXAppInstalled()) {
					Wxshare(2);
				} else {
					ToastUtil.showToast(IbeierActivity.this, "您还未安装微信客户端！");
				}
			}
		});
		SharecancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
					SharepopupWindow.dismiss();
					SharepopupWindow = null;
				}
			}
		});
		// The popup spans the screen width and closes on a touch outside it. A background
		// drawable, here fully transparent, is set so that outside touches reach the popup.
		SharepopupWindow = new PopupWindow(diqrpoupview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		SharepopupWindow.setAnimationStyle(R.style.AnimBottom);
		SharepopupWindow.setFocusable(true);
		SharepopupWindow.setTouchable(true);
		SharepopupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		SharepopupWindow.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f);
		SharepopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		SharepopupWindow.showAtLocation(sharebtn,
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The target link appends userid as the p_uid query value. The shareToQQ call runs on the main
	 * handler and is skipped if mTencent is null.
	 */
	public void sharetoqq() {
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(R.string.app_name));// 必填
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "购物省钱，分享赚钱。乐享城，只为更好生活");// 选填
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://share.example/hmgf/VMS/share.html?p_uid=" + userid);// 必填
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));// 选填
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQQ(IbeierActivity.this, params, qqShareListener);
				}
			}
		});
	}

	/**
	 * Uses the same link as sharetoqq, but the summary names userphone and the extra int is set to
	 * 1. The share is sent on the calling thread.
	 */
	public void sharetoqzone() {
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(R.string.app_name));// 必填
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "来自" + userphone + "的分享");// 选填
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://share.example/hmgf/VMS/share.html?p_uid=" + userid);// 必填
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	/**
	 * Receives results both from the SDK directly and, for request code 10103, through
	 * onActivityResult. Each outcome only shows a toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			ToastUtil.showToast(IbeierActivity.this, "取消QQ分享");
		}

		@Override
		public void onComplete(Object response) {
			ToastUtil.showToast(IbeierActivity.this, "QQ分享成功");
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.showToast(IbeierActivity.this, "QQ分享失败");
		}
	};

	/**
	 * x picks the WeChat scene: 1 posts to the timeline and 2 to a chat. Any other value leaves
	 * the request's scene unset.
	 */
	private void Wxshare(int x) {
		if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
			SharepopupWindow.dismiss();
			SharepopupWindow = null;
		}
		/**
		 * WXWebpageObject 初始化一个WXWebpageObject，填写url
		 */
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "https://share.example/hmgf/VMS/share.html?p_uid=" + userid;
		/**
		 * WXMediaMessage 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		 */
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getResources().getString(R.string.app_name);
		msg.description = "购物省钱，分享赚钱。乐享城，只为更好生活";

		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.table);
		// The drawable is scaled to a 60 by 60 thumbnail and stored as bytes in the message, and
		// the scaled copy is then recycled.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
		msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);
		thumbBmp.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		switch (x) {
		case 1:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		case 2:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;

		default:
			break;
		}
		msgApi.sendReq(req);
	}

	/**
	 * Makes each transaction id differ per millisecond, e.g. type "webpage" at 12345 ms gives
	 * "webpage12345", while a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10103: QQ share result
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
		// On RESULT_OK the last tapped item is routed again by the same GoodsName rules as the
		// grid click. Nothing happens if no item has been tapped yet.
		if (requestCode == 17) {
			if (resultCode == RESULT_OK) {
				if(info!=null){
				if (info.GoodsName.equals("生活缴费")) {
					Intent intent = new Intent(IbeierActivity.this,
							BuyWemActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("cpinfo", info);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(info.GoodsName.equals("油卡充值")){
					Intent intent = new Intent(IbeierActivity.this, AddOilActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("cpinfo", info);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent intent = new Intent(IbeierActivity.this,
							ChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("cpinfo", info);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				}
			}
		}
	}
}
