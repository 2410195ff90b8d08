/*
 * Runs a barcode scanning screen. The camera opens once the activity is resumed and the preview
 * surface exists, and a CaptureActivityHandler then passes decoded results to handleDecode, which
 * routes the text by its content. Share-pay links start a product lookup on a worker thread that
 * opens the cart screen, and other links on the service host open H5CodePayActivity. Any other
 * non-empty text is decrypted as a merchant code. Failures post message 2 to handler2, whose
 * dialog either restarts decoding through handler or closes the screen.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CRequest;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.comment.BeepManager;
import com.zxing.comment.CaptureActivityHandler;
import com.zxing.comment.InactivityTimer;
import com.zxing.comment.ViewfinderView;
import com.zxing.comment.ZxingConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera, draws a viewfinder to help the user place
 * the barcode correctly, and handles the decoded result.
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	private CameraManager cameraManager;
	/**
	 * Built in initCamera only after the camera driver opens, and cleared in onResume and onPause,
	 * so it stays null while the camera is closed or failed to open.
	 */
	private CaptureActivityHandler handler;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;

	private SurfaceView previewView;
	private ViewfinderView viewfinderView;
	private Button back_btn2;
	/**
	 * True while the preview surface exists. surfaceCreated sets it and surfaceDestroyed clears
	 * it, and onResume uses it to choose between opening the camera at once and waiting for the
	 * surface callback.
	 */
	private boolean hasSurface;
	public ZxingConfig config;
	private CPinfo cPinfo;
	/**
	 * Kept so that onPause can remove the callback that onResume may have added.
	 */
	private SurfaceHolder surfaceHolder;
	private String secretKey="REPLACE_WITH_DES3_SECRET_KEY";
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);
		AppManager.getAppManager().addActivity(CaptureActivity.this);
		initBarUtils.setWindowImmersiveState(this);
		requestPermission(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},32769);
		config = new ZxingConfig();
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		// The beep and vibrate choices come from the default ZxingConfig built just above, so
		// config must exist before these calls.
		beepManager.setPlayBeep(config.isPlayBeep());
		beepManager.setVibrate(config.isShake());
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setZxingConfig(config);
		back_btn2 = (Button) findViewById(R.id.back_btn2);
		back_btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CaptureActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh CameraManager is made on each resume because onPause closed the previous driver,
		// and the viewfinder is handed the same instance.
		cameraManager = new CameraManager(getApplication(),config);

		viewfinderView.setCameraManager(cameraManager);

		// Clearing the field makes initCamera build a new CaptureActivityHandler bound to the new
		// camera manager.
		handler = null;

		surfaceHolder = previewView.getHolder();
		if (hasSurface) {
			// The surface still exists, so surfaceCreated() won't be called;
			// init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
		beepManager.updatePrefs();
		inactivityTimer.onResume();

	}
	/**
	 * Created on the thread that builds the activity, so the worker thread in ChOrderThread can
	 * post message 2 here to show the dialog on that thread. No other message code is handled.
	 */
	Handler handler2=new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what==2) {
				ShowAlter("二维码", "无法识别，请更换二维码", "取消", "确定");
			}
		};
	};
	/**
	 * Handler scan result
	 *
	 * @param result
	 */
	public void handleDecode(Result result) {
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();
		String repacd= result.getText();
		CLog.e("------------++", repacd);
		
		// The share-pay test must come before the general host test because share-pay links also
		// contain the host. For example, a share-pay link with p_id=5&userId=9 takes the first
		// branch and calls ChOrderThread("5", "9").
		if (Stringutil.isEmptyString(repacd)) {
			handler2.sendEmptyMessage(2);
		}else if(repacd.contains("https://api.shop.example/hmgf/VMS/sharepay_index.html?p_id=")){
				// A null or empty parameter map counts as an unrecognised code.
				Map<String, String> maps = CRequest.URLRequest(repacd);
				if (maps!=null&&maps.size()>0) {
					String goodsid=maps.get("p_id");
					// The userId parameter is passed on as the sharer id and ends up in the
					// shar_user_id extra.
					String orderid=maps.get("userId");
					ChOrderThread(goodsid, orderid);
				}else{
					handler2.sendEmptyMessage(2);
				}
				
			
		}else if(repacd.contains("https://api.shop.example")){
				Map<String, String> maps = CRequest.URLRequest(repacd);
				if (maps!=null&&maps.size()>0) {
					String orderid = maps.get("torderid");
					Intent intent = new Intent(CaptureActivity.this, H5CodePayActivity.class);
					intent.putExtra("torderid", orderid);
					startActivity(intent);
				}else{
					handler2.sendEmptyMessage(2);
				}
				
			
		}else {
			// Merchant code: DES3-encrypted JSON with mc_id, mc_name and mc_kind
			try {
				// Any failure in decryption or JSON parsing falls through to the catch and shows
				// the unrecognised-code dialog.
				Des3 des3 = new Des3();
				String mList = des3.decode(result.getText().toString(), secretKey);
				JSONObject obj = new JSONObject(mList);
				final String mcId = obj.optString("mc_id");
				final String mcName = obj.optString("mc_name");
				final String mcKind=obj.optString("mc_kind");
				if (Stringutil.isEmptyString(mcId) || Stringutil.isEmptyString(mcName)) {
					handler2.sendEmptyMessage(2);
				}else {
					// The merchant id and name are committed before the payment screen starts.
					editor.putString("mc_id", mcId);
					editor.putString("mc_name", mcName);
					editor.commit();
					// optString returns an empty string for a missing key, so only an mc_kind of
					// exactly "0" opens CFacePayActivity. Any other value, including a missing
					// one, opens FacePayActivity.
					if (mcKind.equals("0")) {
						Intent intent = new Intent(CaptureActivity.this, CFacePayActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(CaptureActivity.this, FacePayActivity.class);
						startActivity(intent);
					}
					// Finishing here keeps the scanner off the back stack after a merchant code
					// succeeds.
					CaptureActivity.this.finish();
				}
			} catch (Exception e) {
				handler2.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Returns without creating a handler when the camera is already open or opening throws, and in
	 * that case handler stays null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, cameraManager);
		}
	}
	/**
	 * The progress dialog is shown on the calling thread and stopped on the worker thread after
	 * the lookup, whether it succeeded or failed. Any exception from ChorderResult shows the
	 * unrecognised-code dialog.
	 */
	public void ChOrderThread(final String gid,final String sid) {
		ShowDialog.startProgressDialog(CaptureActivity.this, "请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ChorderResult(gid,sid);
				} catch (Exception e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				}
				ShowDialog.stopProgressDialog();
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread. It posts the product id, an empty standard id, the customer id
	 * and a page size of 2, and treats returncode "00" as success. On success it picks one of
	 * three branches from special_flag and available_buy_num.
	 */
	public void ChorderResult(String p_id,String shared_id) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("p_id", p_id);
		map.put("p_standard_id", "");
		map.put("customer_id", userid);
		map.put("pagesize", "2");

		JSONObject object = HttpUtil.Post("getBFGPlatMcProductByPIdV2_3.do", map);
		String returncode = object.optString("returncode");
		String msg = object.optString("returnmsg");
		if (returncode.equals("00")) {
			String special_note=object.optString("special_note");
			String special_flag=object.optString("special_flag");
			//特惠商品可购数量
			int numspgoods=object.optInt("available_buy_num");
			JSONObject resaobject=object.optJSONObject("resData");
			// Stored in the field so the cart payload below can read the product details from it.
			cPinfo=new CPinfo(resaobject);
			if (!Stringutil.isEmptyString(special_flag)&&special_flag.equals("1")&&numspgoods<=0) {
				runOnUiThread(() -> ShowAlter("提示", Stringutil.isEmptyString(special_note)?"抱歉，您暂无资格购买特惠商品":special_note, "取消", "购买", true, 123));
			}else if (!Stringutil.isEmptyString(special_flag)&&special_flag.equals("1")&&numspgoods>0) {
				Intent intent = new Intent(CaptureActivity.this, ShopIbeierCarActivity.class);
				try {
					JSONObject object2=new JSONObject();
					object2.put("p_img", cPinfo.smallimg);
					object2.put("p_standard", cPinfo.p_standard);
					object2.put("p_id", cPinfo.GoodsID);
					object2.put("p_name", cPinfo.GoodsName);
					object2.put("deposit_amt", cPinfo.deposit_amt);
					// The cart entry always starts with a quantity of 1. Only this special-offer
					// branch also passes special_flag to the cart screen.
					object2.put("p_num", 1);
					object2.put("p_m_price", cPinfo.GoodsMPrice);
					object2.put("p_standard_id", cPinfo.p_standard_id);
					intent.putExtra("resdata", object2.toString());
					intent.putExtra("special_flag", special_flag);
					intent.putExtra("shar_user_id", shared_id);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Intent intent = new Intent(CaptureActivity.this, ShopIbeierCarActivity.class);
				try {
					JSONObject object2=new JSONObject();
					object2.put("p_img", cPinfo.smallimg);
					object2.put("p_standard", cPinfo.p_standard);
					object2.put("p_id", cPinfo.GoodsID);
					object2.put("p_name", cPinfo.GoodsName);
					object2.put("deposit_amt", cPinfo.deposit_amt);
					object2.put("p_num", 1);
					object2.put("p_m_price", cPinfo.GoodsMPrice);
					object2.put("p_standard_id", cPinfo.p_standard_id);
					intent.putExtra("resdata", object2.toString());
					intent.putExtra("shar_user_id", shared_id);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			handler2.sendEmptyMessage(2);
		}
	}
	@Override
	public void onPause() {
		// Decoding is stopped and the handler dropped before the camera driver closes, and the
		// next resume builds a new one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		beepManager.close();
		cameraManager.closeDriver();
		// Removes the callback that onResume registered when no surface existed yet.
		if (!hasSurface) {
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The inactivity timer is only paused in onPause and is shut down here, once per activity
		// lifetime.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
		// camera on a surface that is gone.
		hasSurface = false;
	}
	/**
	 * Shows a modal prompt with two buttons. Cancel dismisses it and closes the scanner, while
	 * confirm dismisses it and asks the capture handler to restart the preview and decoding so the
	 * user can scan again.
	 */
	public void ShowAlter(String title,String content,String cancelbtn,String yesbtn) {
		 final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
         View view = LayoutInflater.from(this).inflate(R.layout.custmtoast,
                 null);
         TextView tvtitle=(TextView) view.findViewById(com.od.R.id.title);
         TextView tvcontent=(TextView) view.findViewById(com.od.R.id.content);
         Button yestrue=(Button) view.findViewById(R.id.yestrue);
         Button cancel=(Button)view.findViewById(R.id.canclebtn);
         tvtitle.setText(title);
         cancel.setText(cancelbtn);
         yestrue.setText(yesbtn);
         tvcontent.setText(content);
         cancel.setVisibility(View.VISIBLE);
         dialog.setContentView(view);
         // Without cancelation the user must leave through one of the two buttons, so the scanner
         // is always either closed or restarted.
         dialog.setCancelable(false);
         dialog.show();
         cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				CaptureActivity.this.finish();
			}
		});
         yestrue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				handler.restartPreviewAndDecode();
			}
		});
	}
}
