/*
 * Drives the SMS-code step of phone registration or third-party account binding. The screen opens
 * with a 60-second resend countdown already running and, on first focus, a numeric keypad popup
 * that fills four digit boxes. Digits typed on the keypad go into mList and the boxes, and only
 * when four are present is smscode built and the save button enabled. Saving runs userLogin on a
 * worker thread, which posts to the shared handler; the handler updates the countdown button,
 * shows errors from errorlog, or finishes the activity. A location fix, requested once permission
 * is granted, is stored in loca and sent with the registration if it has arrived.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hmkj.entity.Member;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.LocationService;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.PopWindow;
import com.android.ibeierbuy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AbeRegstActivity extends BaseActivity implements OnClickListener {
	private TextView tvuserphone;
	/**
	 * smscode is only assigned by updateUi once four digits are entered; errorlog holds the latest
	 * returnmsg, written by worker threads and read by the handler on the main thread.
	 */
	private String smscode, errorlog, title;
	private TextView sms_box1, sms_box2, sms_box3, sms_box4;
	private Member member;
	/**
	 * Digits entered on the keypad, in order; capped at four by onClick and replaced with a new
	 * empty list each time oncreatSmsPop runs.
	 */
	private ArrayList<String> mList;
	private LinearLayout smslay;
	// 注册locationService定位服务,应用定位SDK的核心并提供相关的功能
	private LocationService locationService;
	// 百度定位相关对象
	public BDLocation loca;
	private Button btnruexit, savebtn, btngetcode, userxybtn, smscanlbtn;
	/**
	 * Seconds left on the resend countdown; set to 60 by delay and decremented on the Timer
	 * thread.
	 */
	private int time;
	Timer timer;
	private PopWindow popupWindow;
	private LinearLayout pay_keyboard_one, pay_keyboard_two,
			pay_keyboard_three, pay_keyboard_four, pay_keyboard_five,
			pay_keyboard_six, pay_keyboard_seven, pay_keyboard_eight,
			pay_keyboard_nine, pay_keyboard_zero, pay_keyboard_del;
	private String deposit_amt;// 用户消费抵用金总额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aberegst_main);
		initBarUtils.setSystemBar(this, R.color.white);
		title = getIntent().getStringExtra("title");
		// Location updates start only from permissionSuccess with request code 1, so loca stays
		// null if the permission is refused.
		requestPermission(
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION },
				1);
		onResume();
		show();
		tvuserphone.setText(userphonek);
		// 调用发送成功则调用这行进行倒计时
		if (timer != null) {
			timer.cancel();
		}
		// Starts the countdown right away, keeping btngetcode disabled for the first 60 seconds on
		// this screen.
		delay();
	}

	/**
	 * Makes the keypad pop up automatically only the first time the window gains focus; after that
	 * it is reopened by touching smslay.
	 */
	boolean isShowTips = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isShowTips && hasFocus) {
			// Waiting for window focus means the activity window exists when the popup is shown
			// anchored to savebtn.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 第一次进来直接出现数字键盘
					oncreatSmsPop();
					isShowTips = false;
				}
			});
		}
	}

	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		if (requestCode == 1) {
			locavoid();
		}
	}

	// 百度定位
	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Unregistering and stopping on the first callback makes this a one-shot fix; later
			// locations are not received.
			if (locationService != null) {
				locationService.unregisterListener(mListener); // 注销掉监听
				locationService.stop(); // 停止定位服务
			}
			// userLogin sends empty location fields when submitting before any fix arrives.
			loca = location;
			CLog.e("注册定位结果", "定位成功" + loca.getProvince() + loca.getCity()
					+ loca.getDistrict());
		}
	};

	/**
	 * Must run only after location permission is granted; the listener is registered before start
	 * so the first result has a receiver.
	 */
	private void locavoid() {
		locationService = ((SpaceApplication) getApplication()).locationService;
		locationService.registerListener(mListener);// 注册定位监听接口
		// 启动定位服务
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				locationService.start();
			}
		});
	}

	void show() {
		sms_box1 = (TextView) findViewById(R.id.sms_box1);
		sms_box2 = (TextView) findViewById(R.id.sms_box2);
		sms_box3 = (TextView) findViewById(R.id.sms_box3);
		sms_box4 = (TextView) findViewById(R.id.sms_box4);
		tvuserphone = (TextView) findViewById(R.id.tvuserphone);
		userxybtn = (Button) findViewById(R.id.userxybtn);
		userxybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AbeRegstActivity.this, X5WebAct.class);
				intent.putExtra("linkurl",
						"https://api.shop.example/hmgf/agreement.html");
				intent.putExtra("titlename", "用户注册协议");
				startActivity(intent);
			}
		});
		smslay = (LinearLayout) findViewById(R.id.smslay);
		// Returning false lets the touch continue to other handlers; a keypad is built only when
		// none is showing, which also empties mList.
		smslay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow == null || !popupWindow.isShowing()) {
					oncreatSmsPop();
				}
				return false;
			}
		});
		savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(this);
		btnruexit = (Button) findViewById(R.id.btnruexit);
		btnruexit.setOnClickListener(this);
		btngetcode = (Button) findViewById(R.id.btngetcode);
		btngetcode.setOnClickListener(this);
	}

	/**
	 * The network call runs off the UI thread; any exception, such as a missing returncode, is
	 * reported to the handler as 4099.
	 */
	public void sendmsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SendSms();
				} catch (Exception e) {
					handler.sendEmptyMessage(4099);
				}
			}
		}).start();
	}

	/**
	 * Results from worker and Timer threads arrive here on the main thread, and each message first
	 * stops any progress dialog. Codes: 4097 saved, 4100 countdown tick, 4101 code request failed,
	 * 36864 save failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message mes) {
			ShowDialog.stopProgressDialog();
			switch (mes.what) {
			case 4097:// 注册成功
				// deposit_amt is "" when the reply lacks it; for example "5" opens the bonus
				// dialog, while "0" or empty finishes at once with RESULT_OK.
				if (!Stringutil.isEmptyString(deposit_amt)
						&& !deposit_amt.equals("0")) {
					ShowD();
				} else {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 4100:// 倒计时
				btngetcode.setEnabled(false);
				btngetcode.setTextColor(getResources().getColor(
						R.color.grgray));
				btngetcode.setBackgroundResource(R.drawable.smsbackno);
				// Each tick shows the remaining seconds, e.g. "59S"; once time reaches 0 or below
				// the button is restored and the timer cancelled.
				btngetcode.setText(time + "S");
				if (time <= 0) {
					btngetcode.setText("获取验证码");
					btngetcode.setTextColor(getResources()
							.getColor(R.color.white));
					btngetcode.setBackgroundResource(R.drawable.smsback);
					btngetcode.setEnabled(true);
					// 做完后销毁
					if (timer != null) {
						timer.cancel();
					}
				}
				break;
			case 4101:// 失败
				// Unlike a tick, this restores the button immediately and stops any running
				// countdown.
				btngetcode.setTextColor(getResources().getColor(R.color.white));
				btngetcode.setBackgroundResource(R.drawable.smsback);
				btngetcode.setText("获取验证码");
				btngetcode.setEnabled(true);
				// 做完后销毁
				if (timer != null) {
					timer.cancel();
				}
				ToastUtil.showToast(AbeRegstActivity.this, Stringutil
						.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog);
				break;
			case 36864:// 注册失败
				ToastUtil.showToast(AbeRegstActivity.this, Stringutil
						.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog);
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread started by sendmsg; returncode "00" means the code was sent.
	 */
	private void SendSms() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uname", userphone);
		JSONObject jo = HttpUtil.Post("verifyBFAppRegCode.do", map);
		String ret = jo.getString("returncode");
		errorlog = jo.getString("returnmsg");
		if (ret.equals("00")) {
			// 发送成功
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil
							.showToast(
									AbeRegstActivity.this,
									Stringutil.isEmptyString(errorlog) ? "短信验证码发送失败，请稍后再试"
											: errorlog);
				}
			});
			// The click handler has already started the countdown, so this only refreshes the
			// button.
			handler.sendEmptyMessage(4100);
		} else {
			// 发送失败
			handler.sendEmptyMessage(4101);
		}
	}

	// 60秒倒计时
	public void delay() {
		// With a 1000 ms delay and period, the button steps down about one second per tick and
		// resets after roughly 60 seconds; the handler, not this task, cancels the timer when time
		// reaches 0.
		time = 60;
		timer = new Timer();
		// Disabling here, before the first tick arrives, blocks a second press during the first
		// second.
		btngetcode.setEnabled(false);
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(4100);
				time--;
			}
		}, 1000, 1000);
	}

	/**
	 * The progress dialog started here is stopped by the handler on whichever message userLogin or
	 * the catch below sends.
	 */
	public void SaveMember() {
		ShowDialog.startProgressDialog(this, "请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					userLogin();
				} catch (Exception e) {
					// Clearing errorlog makes the failure toast show the generic message for any
					// exception, such as a network error or a null title, instead of an earlier
					// server message.
					errorlog = "";
					handler.sendEmptyMessage(36864);
				}

			}
		}).start();
	}

	// 注册保存，或第三方平台绑定手机号
	public void userLogin() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		String urlostr;
		// title comes from the launching intent; only the bind endpoint also receives customer_id.
		if (title.equals("绑定手机号")) {
			map.put("customer_id", userid);
			urlostr = "bFGThirdPlatformCustomerBindUnamexlsV2.do";
		} else {
			urlostr = "bFGPlatCustomerSafeLoginV2_2.do";
		}
		map.put("uname", userphone);
		map.put("province", loca == null ? "" : loca.getProvince());
		map.put("city", loca == null ? "" : loca.getCity());
		map.put("area", loca == null ? "" : loca.getDistrict());
		map.put("verifyCode", smscode);
		// The device UUID sent as checkValue is also the key used below to decode resData, so both
		// calls must use the same value.
		map.put("checkValue", CommentUtil.getUUID(this));
		JSONObject jo = HttpUtil.Post(urlostr, map);
		String ret = jo.getString("returncode");
		errorlog = jo.getString("returnmsg");
		if (ret.equals("00")) {
			// optString yields "" if the field is absent, which the 4097 handler treats as no
			// bonus.
			deposit_amt = jo.optString("deposit_amt");// 抵用金总额。
			String resData = Des3.decodehex(jo.optString("resData"),
					CommentUtil.getUUID(this));
			JSONObject json_user = new JSONObject(resData);
			member = new Member(json_user);
			// The login state is only written after resData decodes and parses. If that fails,
			// nothing is committed and 36864 is sent.
			editor.putInt("islogin", 1);
			editor.putString("userid", member.userid);
			editor.putString("username", member.username);
			editor.putString("headImg", member.logo_img);
			editor.putString("nickname", member.nickname);
			editor.putString("userphone", userphone);
			// commit writes synchronously on this worker thread before 4097 is posted, so the
			// saved login exists before the activity returns RESULT_OK.
			editor.commit();
			handler.sendEmptyMessage(4097);
		} else {
			handler.sendEmptyMessage(36864);
		}
	}

	/**
	 * Sets the alpha of the whole activity window; 1f is fully opaque.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Builds and shows a keypad only when popupWindow is null, so callers null it after dismissing
	 * to allow a rebuild; mList is replaced on every call, even when no popup is built.
	 */
	private void oncreatSmsPop() {
		mList = new ArrayList<>();
		mList.clear();
		View popupView = LayoutInflater.from(this).inflate(R.layout.num_pop,
				null);
		IniPopView(popupView);
		if (popupWindow == null) {
			popupWindow = new PopWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.AnimBottom);
			// 弹出窗体不获取焦点，但可点击
			popupWindow.setFocusable(false);
			popupWindow.setTouchable(true);// 设置是否能点击
			popupWindow.setOutsideTouchable(false);
			ColorDrawable dw = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(dw);
			backgroundAlpha(1f);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
			// 在底部显示弹出窗体
			popupWindow.showAtLocation(savebtn, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Binds the freshly inflated keypad views; every key routes to this activity's onClick.
	 */
	private void IniPopView(View popupView) {
		smscanlbtn = (Button) popupView.findViewById(R.id.smscanlbtn);
		pay_keyboard_one = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_one);
		pay_keyboard_two = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_two);
		pay_keyboard_three = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_three);
		pay_keyboard_four = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_four);
		pay_keyboard_five = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_five);
		pay_keyboard_six = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_six);
		pay_keyboard_seven = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_seven);
		pay_keyboard_eight = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_eight);
		pay_keyboard_nine = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_nine);
		pay_keyboard_zero = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_zero);
		pay_keyboard_del = (LinearLayout) popupView
				.findViewById(R.id.pay_keyboard_del);
		smscanlbtn.setOnClickListener(this);
		pay_keyboard_one.setOnClickListener(this);
		pay_keyboard_two.setOnClickListener(this);
		pay_keyboard_three.setOnClickListener(this);
		pay_keyboard_four.setOnClickListener(this);
		pay_keyboard_five.setOnClickListener(this);
		pay_keyboard_six.setOnClickListener(this);
		pay_keyboard_seven.setOnClickListener(this);
		pay_keyboard_eight.setOnClickListener(this);
		pay_keyboard_nine.setOnClickListener(this);
		pay_keyboard_zero.setOnClickListener(this);
		pay_keyboard_del.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Keypad keys and screen buttons share this one listener, dispatched by view id.
		switch (arg0.getId()) {
		case R.id.btnruexit:
			finish();
			break;
		case R.id.savebtn:
			// Nulling after dismiss lets oncreatSmsPop build a new keypad on the next touch of
			// smslay.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			SaveMember();
			break;
		case R.id.btngetcode://获取短信验证码
			// delay runs before sendmsg so the button is disabled before the request starts.
			delay();//60秒倒计时
			sendmsg();//发送获取短信验证码走接口发送
			break;
		case R.id.smscanlbtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			break;
		case R.id.pay_keyboard_one:
			// Presses past the fourth digit return without refreshing the boxes.
			if (mList.size() < 4) {
				mList.add("1");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_two:
			if (mList.size() < 4) {
				mList.add("2");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_three:
			if (mList.size() < 4) {
				mList.add("3");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_four:
			if (mList.size() < 4) {
				mList.add("4");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_five:
			if (mList.size() < 4) {
				mList.add("5");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_six:
			if (mList.size() < 4) {
				mList.add("6");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_seven:
			if (mList.size() < 4) {
				mList.add("7");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_eight:
			if (mList.size() < 4) {
				mList.add("8");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_nine:
			if (mList.size() < 4) {
				mList.add("9");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_zero:
			if (mList.size() < 4) {
				mList.add("0");
			} else {
				return;
			}
			updateUi();
			break;
		case R.id.pay_keyboard_del:
			// On an empty list nothing is removed, but updateUi still runs and blanks the boxes.
			if (mList != null && mList.size() > 0) {
				mList.remove(mList.size() - 1);
			}
			updateUi();
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors mList into the four boxes in order, leaving unused boxes blank.
	 */
	private void updateUi() {
		if (mList.size() == 0) {
			sms_box1.setText("");
			sms_box2.setText("");
			sms_box3.setText("");
			sms_box4.setText("");
		} else if (mList.size() == 1) {
			sms_box1.setText(mList.get(0));
			sms_box2.setText("");
			sms_box3.setText("");
			sms_box4.setText("");
		} else if (mList.size() == 2) {
			sms_box1.setText(mList.get(0));
			sms_box2.setText(mList.get(1));
			sms_box3.setText("");
			sms_box4.setText("");
		} else if (mList.size() == 3) {
			sms_box1.setText(mList.get(0));
			sms_box2.setText(mList.get(1));
			sms_box3.setText(mList.get(2));
			sms_box4.setText("");
		} else if (mList.size() == 4) {
			sms_box1.setText(mList.get(0));
			sms_box2.setText(mList.get(1));
			sms_box3.setText(mList.get(2));
			sms_box4.setText(mList.get(3));
		}
		// With digits 1, 2, 3, 4 smscode becomes "1234" and save is enabled; deleting back to
		// three disables save, while smscode keeps its last value until four digits are present
		// again.
		if (mList.size() < 4) {// 验证码需要为4位。
			savebtn.setBackgroundResource(R.drawable.roundbuttonno);
			savebtn.setEnabled(false);
		} else {
			smscode = "";
			for (int i = 0; i < mList.size(); i++) {
				smscode += mList.get(i);
			}
			savebtn.setBackgroundResource(R.drawable.roundbutton);
			savebtn.setEnabled(true);
		}
	}

	// 获得抵用金提示
	public void ShowD() {
		// The dialog ignores back presses; its button is the only way out and finishes with
		// RESULT_OK, like the no-bonus path.
		final Dialog dialog = new Dialog(this, R.style.noBgFullScreen);
		View dilogview = LayoutInflater.from(this).inflate(
				R.layout.login_dilog, null);
		TextView tvxfj = (TextView) dilogview.findViewById(R.id.tvxfj);
		// The amount is inserted into HTML text; deposit_amt "5" shows as a red "5 元" after the
		// gray message.
		tvxfj.setText(Html
						.fromHtml("<font color=\"#4A4A4A\">恭喜您成功获得<br/>消费抵用金</font><font color=\"#FF0033\">"
								+ deposit_amt + " 元</font>"));
		TextView canclebtn = (TextView) dilogview.findViewById(R.id.canclebtn);
		dialog.setContentView(dilogview);
		dialog.setCancelable(false);
		dialog.show();
		// 取消
		canclebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the popup's window from outliving the activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
