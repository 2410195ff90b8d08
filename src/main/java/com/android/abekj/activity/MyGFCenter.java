/*
 * Shows the profile of one merchant and lets the user open its location in a map app, dial its
 * number or share the app to QQ or WeChat. onCreate sets up the WeChat and QQ share clients, binds
 * the views and, when a network is present, starts a background thread. That thread posts the
 * account request and stores the parsed Mcinfo and message text in fields. It then signals
 * myhandler, which updates the views on the main thread. The map, dial and share actions all read
 * the shared mcinfo and do nothing until it is loaded. The share sheet is a PopupWindow that dims
 * the window until it is dismissed.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CircleImageView;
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

import org.json.JSONObject;

public class MyGFCenter extends BaseActivity implements View.OnClickListener {

	private RelativeLayout shopadrsslay;
	private RelativeLayout shopphonelay;
	private ImageButton back_imgbtn;
	private CircleImageView shoplice;
	private TextView shondes, shopphone, shopadrss, shoname;
	/**
	 * Set only by the background request thread and read on the main thread; it stays null until a
	 * "00" response arrives, and the click and permission handlers check for null first.
	 */
	private Mcinfo mcinfo;
	private RelativeLayout tsshop_rel;
	/**
	 * Holds the server's returnmsg from the last request, whether it succeeded or failed, so the
	 * error toast can show it.
	 */
	private String resultStr;
	public IWXAPI msgApi; // 微信分享
	private Tencent mTencent; // 腾讯QQ分享
	private Button mysharbtn;
	
	/**
	 * Non-null only while a share sheet is open; every dismiss path sets it back to null, so a
	 * second dismiss request does nothing.
	 */
	private PopupWindow popupWindow; // 分享
	/**
	 * Created on the main thread with the activity, so it runs its messages there; background
	 * threads use it to reach the views.
	 */
	Handler myhandler = new Handler() {

		public void handleMessage(Message msg) {
			// Runs for every message, including popup dismissal, so the loading dialog from
			// getblandata closes whichever message comes first.
			ShowDialog.stopProgressDialog();

			switch (msg.what) {

			// Success signal from getmuinfo: fills the logo, description, name, address and phone
			// from mcinfo, with shoplogo shown until the image loads.
			case 4098:
				if (mcinfo != null) {

					SpaceApplication.imageLoader.displayImage(
							mcinfo.license, shoplice,
							OptionUtil.delftoption(R.drawable.shoplogo),
							OptionUtil.animateFirstListener);

					shondes.setText(mcinfo.note);
					shoname.setText(mcinfo.mc_name);
					shopadrss.setText(mcinfo.mc_adrss);
					shopphone.setText(mcinfo.fax);

				}

				break;

			// Failure signal. For example, if returnmsg was empty, the toast falls back to the
			// built-in "request error" text.
			case 36865:
				Toast.makeText(
						MyGFCenter.this,
						Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新"
								: resultStr, Toast.LENGTH_SHORT).show();
				break;

			// Sent from the share buttons so the sheet closes before the share app takes over;
			// dismissing also runs the listener that restores the window alpha.
			case 4096:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;

			case 4099:
				oncreatPop();
				break;

			}

		};

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_main);
		initBarUtils.setWindowImmersiveState(this);
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false); // 微信分享
		msgApi.registerApp("YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());// QQ分享
		onResume();
		intviews();

		// Without a network no request is made, so the progress dialog never opens and mcinfo
		// stays null.
		if (CommentUtil.isNetworkConnected(MyGFCenter.this)) {
			getblandata();
		}
	}

	private void intviews() {

		shopadrsslay = (RelativeLayout) findViewById(R.id.shopadrsslay);
		shopadrsslay.setOnClickListener(this);

		back_imgbtn = (ImageButton) findViewById(R.id.myinfo_back);
		back_imgbtn.setOnClickListener(this);

		mysharbtn = (Button) findViewById(R.id.mysharbtn);
		mysharbtn.setOnClickListener(this);

		shoplice = (CircleImageView) findViewById(R.id.shopimg);

		shondes = (TextView) findViewById(R.id.shondes);
		shopphone = (TextView) findViewById(R.id.shopphone);

		shopphone.setOnClickListener(this);

		shoname = (TextView) findViewById(R.id.shoname);
		shopadrss = (TextView) findViewById(R.id.shopadrss);

		tsshop_rel = (RelativeLayout) findViewById(R.id.tsshop_rel);
		tsshop_rel.setOnClickListener(this);
		
		shopphonelay = (RelativeLayout) findViewById(R.id.shopphonelay);
		shopphonelay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.myinfo_back:
			finish();
			break;
		case R.id.shopadrsslay:
			if (mcinfo != null) {
				// The checks run in this order. When both map apps are installed, the AMap branch
				// below opens AMap with the stored Baidu coordinates converted first.
				if (isAvilible(this, "com.baidu.BaiduMap") && !isAvilible(this, "com.autonavi.minimap")) {

					Intent intent_baidi = new Intent();
					// Baidu's marker URI takes latitude first and uses the stored coordinates
					// unchanged.
					intent_baidi.setData(Uri.parse("baidumap://map/marker?location="+mcinfo.mc_lat+","+mcinfo.mc_lng+"&title="+mcinfo.mc_name+"&content="+mcinfo.mc_adrss+"&traffic=on"));
					startActivity(intent_baidi);		
				} else if(isAvilible(this, "com.autonavi.minimap")){
					
					// The stored coordinates are in Baidu's system, so they are converted to AMap
					// coordinates before AMap or its web page is opened.
					CoordinateConverter converter  = new CoordinateConverter(this);
					// 待转换坐标类型
					converter.from(CoordinateConverter.CoordType.BAIDU);
					// sourceLatLng待转换坐标点 DPoint类型
					DPoint  sourceLatLng = new DPoint(Double.valueOf(mcinfo.mc_lat), Double.valueOf(mcinfo.mc_lng));
					DPoint  point =null;
					try {
						converter.coord(sourceLatLng);
						// 执行转换操作
						point = converter.convert();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent_gaode = new Intent();
					// The AMap app URI names lat and lon separately, using the converted point.
					intent_gaode.setData(Uri.parse("androidamap://viewMap?sourceApplication=乐享商城&poiname="+mcinfo.mc_name+"&lat="+point.getLatitude()+"&lon="+point.getLongitude()+"&dev=0"));
					startActivity(intent_gaode);
				}else{
					
					CoordinateConverter converter  = new CoordinateConverter(this);
					// 待转换坐标类型
					converter.from(CoordinateConverter.CoordType.BAIDU);
					// sourceLatLng待转换坐标点 DPoint类型
					DPoint  sourceLatLng = new DPoint(Double.valueOf(mcinfo.mc_lat), Double.valueOf(mcinfo.mc_lng));
					DPoint  point =null;
					try {
						converter.coord(sourceLatLng);
						// 执行转换操作
						point = converter.convert();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Intent intent_gaode = new Intent(Intent.ACTION_VIEW);
					// AMap's web marker takes position as longitude then latitude, the reverse of
					// the Baidu URI above.
					intent_gaode.setData(Uri.parse("http://uri.amap.com/marker?position="+point.getLongitude()+","+point.getLatitude()+"&name="+mcinfo.mc_name+"&coordinate=gaode&callnative=0"));
					startActivity(intent_gaode);
				}

			}

	
			break;
		case R.id.mysharbtn:

			oncreatPop();

			break;
			
			// Dialling waits for the CALL_PHONE permission result; permissionSuccess does the
			// dialling under the same request code 1.
			case  R.id.shopphonelay:
				//获取拨号权限
				requestPermission(new String[]{
						Manifest.permission.CALL_PHONE},1);
				
			break;

		case R.id.tsshop_rel:
			startActivity(new Intent(this, AskCenterActivity.class));
			break;

		default:
			break;
		}

	}
	
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		switch (requestCode) {
		case 1:
			// The permission can be granted before the merchant data has loaded, and then there is
			// no number to dial.
			if (mcinfo == null) {
				break;
			}
			  // ACTION_DIAL opens the dialer with mcinfo.fax filled in, the same value shown in
			  // shopphone; the user still has to press call.
			  Intent dialintent = new Intent(Intent.ACTION_DIAL);
			    dialintent.setData(Uri.parse("tel:"+mcinfo.fax));
			    startActivity(dialintent);
			break;

		default:
			break;
		}
	}
	
	// 判断手机是否安装了指定包名的应用
		public static boolean isAvilible(Context context, String packageName) {
			// 获取packagemanager
			final PackageManager packageManager = context.getPackageManager();
			// 获取所有已安装程序的包信息
			List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
			// 用于存储所有已安装程序的包名
			List<String> packageNames = new ArrayList<String>();
			// 从pinfo中将包名字逐一取出，压入pName list中
			if (packageInfos != null) {
				// Builds a list of every installed package name and then checks it, so each call
				// queries the whole package list; the map click can make up to three calls.
				for (int i = 0; i < packageInfos.size(); i++) {
					String packName = packageInfos.get(i).packageName;
					packageNames.add(packName);
				}
			}
			// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
			return packageNames.contains(packageName);
		}
		
	/**
	 * The progress dialog opens here on the main thread and is closed by myhandler when the worker
	 * reports success or failure.
	 */
	private void getblandata() {
		ShowDialog.startProgressDialog(this, "努力加载中...");
		// Network work runs off the main thread. Any exception, including a JSON key missing from
		// the response, becomes the 36865 error message.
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

	/**
	 * Posts customer_id and mc_id to the account info endpoint. userid and mc_id are fields this
	 * class uses but does not declare.
	 */
	public void getmuinfo() throws Exception {
		HashMap<String, String> localHashMap = new HashMap<String, String>();
		localHashMap.put("customer_id", userid);
		localHashMap.put("mc_id", mc_id);

		JSONObject resultobject = HttpUtil.Post(
				"getBFMcCustomerAccountInfoNewV6_0.do", localHashMap);
		// getString throws if returncode or returnmsg is missing, and the caller turns that into
		// the error toast.
		String returncode = resultobject.getString("returncode");
		resultStr = resultobject.getString("returnmsg");
		// Only the exact code "00" counts as success; any other code shows returnmsg as the error.
		if (returncode.equals("00")) {
			JSONObject object = resultobject.optJSONObject("resData");
			mcinfo = new Mcinfo(object);
			myhandler.sendEmptyMessage(4098);
		} else {
			myhandler.sendEmptyMessage(36865);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// QQ returns share results through this activity; passing them to Tencent makes
		// qqShareListener show its result toast.
		if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE) {// QQ分享
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqShareListener);
		}
	}

	/**
	 * Builds a new share sheet on each call. The three share rows close the sheet and start their
	 * share, and Cancel only closes it.
	 */
	private void oncreatPop() {

		View contentView = LayoutInflater.from(MyGFCenter.this).inflate(
				R.layout.share_diligo, null);

		Button cancle = (Button) contentView.findViewById(com.kc.openset.R.id.cancle);

		LinearLayout pyhy = (LinearLayout) contentView.findViewById(R.id.qqpy);
		LinearLayout wxpyq = (LinearLayout) contentView.findViewById(R.id.wxpyq);
		LinearLayout pyqzon = (LinearLayout) contentView.findViewById(R.id.wxpy);

		pyhy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// The QQ share starts from a worker thread, so the dismissal goes through
				// myhandler and sharetoqq posts the SDK call back to the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						myhandler.sendEmptyMessage(4096);
						sharetoqq();
					}
				}).start();

			}
		});

		wxpyq.setOnClickListener(new View.OnClickListener() {//微信朋友圈分享

			public void onClick(View arg0) {
				// The sheet is also dismissed directly inside Wxshare, so this message may find it
				// already closed and skip it.
				myhandler.sendEmptyMessage(4096);
				if (msgApi.isWXAppInstalled()) {
					Wxshare(1);
				} else {

					Toast.makeText(MyGFCenter.this,
							"您还未安装微信客户端！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		pyqzon.setOnClickListener(new View.OnClickListener() {// 微信好友消息发送

			public void onClick(View arg0) {
				myhandler.sendEmptyMessage(4096);
				if (msgApi.isWXAppInstalled()) {
					Wxshare(2);
				} else {

					Toast.makeText(MyGFCenter.this,
							"您还未安装微信客户端！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {// 取消

			public void onClick(View arg0) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// Spans the full width and wraps its height, and it is anchored to the bottom of the
		// screen by showAtLocation below.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setFocusable(true); // 可以获得点击点击
		popupWindow.setTouchable(true);

		// 点击外部消失
		popupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it; a fully
		// transparent color keeps the sheet's own look.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		// Dims the whole activity window to half opacity; onDismiss below sets it back to 1,
		// whichever path closes the sheet.
		backgroundAlpha(0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 这里灰色的背景消失
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		popupWindow.showAtLocation(mysharbtn, Gravity.BOTTOM, 0,
				0);
		

	}

	/**
	 * Shares a default QQ link: the app name as title, a fixed summary, and the share page URL
	 * carrying userid as its query parameter.
	 */
	public void sharetoqq() {// qq分享

		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(
				com.qq.e.R.string.app_name));
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "购物省钱，分享赚钱。乐享商城，只为更好生活");
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://share.shop.example/app/"
				+ "share.html?p_uid=" + userid);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(
				com.qq.e.R.string.app_name));
		ThreadManager.getMainHandler().post(new Runnable() {// 在主线程调用QQ分享

					@Override
					public void run() {
						if (null != mTencent) {
							mTencent.shareToQQ(MyGFCenter.this, params,
									qqShareListener);
						}
					}
				});

	}

	/**
	 * Builds a QQ share with raw keys: req_type 1, the sharer's userphone in the summary, and
	 * cflag 1. It calls shareToQQ on the calling thread.
	 */
	public void sharetoqzone() {

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", getResources().getString(
				com.qq.e.R.string.app_name));
		params.putString("summary", "来自" + userphone + "的分享");
		params.putString("targetUrl", "https://share.shop.example/app/"
				+ "share.html?p_uid=" + userid);

		params.putInt("cflag", 1);
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	/**
	 * Used by both QQ share calls and by onActivityResult; each result type only shows a short
	 * toast.
	 */
	IUiListener qqShareListener = new IUiListener() {

		public void onCancel() {
			Toast.makeText(MyGFCenter.this, "取消QQ分享",
					Toast.LENGTH_SHORT).show();

		}

		public void onComplete(Object response) {
			Toast.makeText(MyGFCenter.this, "QQ分享成功",
					Toast.LENGTH_SHORT).show();
		}

		public void onError(UiError e) {
			Toast.makeText(MyGFCenter.this, "QQ分享失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * falg chooses the WeChat scene: 1 posts to Moments and 2 sends to a chat. Other values skip
	 * the switch and leave the scene unset.
	 */
	private void Wxshare(int falg) {

		// Closes the sheet here as well, because the click handlers only queue the dismiss message
		// and this method runs first.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		WXWebpageObject webpage = new WXWebpageObject();

		webpage.webpageUrl = "https://share.shop.example/app/" + "share.html?p_uid="
				+ userid;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = getResources().getString(com.qq.e.R.string.app_name);
		msg.description = "购物省钱，分享赚钱。乐享商城，只为更好生活";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.table);
		// The table drawable is scaled to 60 by 60 pixels to keep the thumbnail small. The scaled
		// copy is recycled once its bytes are encoded.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 60, 60, true);
		msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);
		thumbBmp.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		switch (falg) {
		case 1:// 朋友圈分享
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		case 2://朋友消息分享
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		msgApi.sendReq(req);
	}

	/**
	 * Changes the alpha of the activity's own window, which holds the share sheet's anchor.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Appends the current time in milliseconds to the type, for example "webpage" followed by that
	 * number, which makes the ID differ from one share to the next. A null type gives only the
	 * number.
	 */
	private String buildTransaction(final String type) {// wxshare
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
