/*
 * Runs the withdrawal screen: it loads the account balance and bank details, checks the typed
 * amount, confirms with the server that a withdrawal may start, collects a four-digit SMS code in
 * a popup keypad and submits an encrypted request. Each network call runs on its own thread and
 * reports back through myhandler or runOnUiThread, which are the only places views are touched.
 * The order is fixed: getmuinfo fills imInfo and txinfo, savebtn then calls getStatuse, its 4098
 * reply opens the popup and starts the countdown, and a complete code triggers submit. resultStr
 * carries the latest server message into whichever handler case shows it.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.Listener.NoDoubleClickListener;
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.entity.Txinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ShopTxActivity extends BaseActivity implements OnClickListener {
	private TextView useracountname, useracountbank, useracount,
			tv_tx_flv;
	private EditText usertxmonet;
	private Button savebtn, tsback;
	/**
	 * Overwritten by every request with the server's returnmsg and read later on the main thread
	 * by the handler, toasts and the success dialog.
	 */
	private String resultStr;
	private TextView tvtxdes;
	private TextView tvsummoney;
	private RelativeLayout txmangelay;
	private ImInfo imInfo;
	private Txinfo txinfo;
	private String smscode;
	private Button smscanlbtn;
	private LinearLayout pay_keyboard_one, pay_keyboard_two, pay_keyboard_three, pay_keyboard_four, pay_keyboard_five
			, pay_keyboard_six, pay_keyboard_seven, pay_keyboard_eight, pay_keyboard_nine, pay_keyboard_zero, pay_keyboard_del;

	private TextView sms_box1, sms_box2, sms_box3, sms_box4, tverror, getcode;
	/**
	 * Digits typed on the popup keypad, in order; the keypad handlers cap it at four entries.
	 */
	private ArrayList<String> mList;
	private PopupWindow popupWindow;
	/**
	 * Seconds left on the SMS resend countdown, decremented on the Timer thread and shown by
	 * handler case 4100.
	 */
	private int time;
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myws_main);
		initBarUtils.setWindowImmersiveState(ShopTxActivity.this);
		intiview();
		getblandata();
	}

	/**
	 * Loads balance and account data off the main thread; any exception, such as a network or JSON
	 * error, becomes message 36865 so a toast is shown instead of crashing.
	 */
	private void getblandata() {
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
	 * Runs on a worker thread. Both imInfo and txinfo are built only when returncode is "00", and
	 * savebtn does nothing until imInfo is set.
	 */
	public void getmuinfo() throws Exception {
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("customer_id", userid);
		JSONObject json = HttpUtil
				.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", paramsMap);
		String returncode = json.getString("returncode");
		resultStr = json.getString("returnmsg");
		if (returncode.equals("00")) {
			imInfo = new ImInfo(json);
			// optJSONObject returns null when resData is absent, so Txinfo receives null in that
			// case.
			JSONObject josbank = json.optJSONObject("resData");
			txinfo = new Txinfo(josbank);
			myhandler.sendEmptyMessage(4097);

		} else {
			myhandler.sendEmptyMessage(36865);
		}

	}

	private void intiview() {
		tv_tx_flv = (TextView) findViewById(R.id.tv_tx_flv);
		useracountbank = (TextView) findViewById(R.id.useracountbank);
		useracount = (TextView) findViewById(R.id.useracount);
		useracountname = (TextView) findViewById(R.id.useracountname);
		usertxmonet = (EditText) findViewById(R.id.usertxmonet);
		usertxmonet.setFocusable(true);
		usertxmonet.setFocusableInTouchMode(true);
		usertxmonet.requestFocus();
		// The keyboard is requested 300 ms later rather than at once, since showSoftInput during
		// onCreate may be ignored before the window has focus.
		myhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) ShopTxActivity.this.
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(usertxmonet, 1);
			}
		}, 300);
		usertxmonet.addTextChangedListener(watcher);
		tsback = (Button) findViewById(R.id.tsback);
		tsback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Nothing happens until account data has loaded and the field holds text.
				// NoDoubleClickListener guards against starting two status checks from a quick
				// double tap.
				if (imInfo != null && !Stringutil.isEmptyString(usertxmonet.getText().toString())) {

					BigDecimal b1;
					try {
						b1 = new BigDecimal(usertxmonet.getText().toString());
					} catch (NumberFormatException e) {
						ToastUtil.showToast(ShopTxActivity.this, "请输入正确的提现金额");
						return;
					}
					// Amounts are compared as doubles after BigDecimal parsing. With a limit of
					// 100 and a balance of 500, an input of 50 fails the minimum check, 600 fails
					// the balance check, and 200 goes on to the status check. A value equal to
					// either bound passes.
					double t = b1.doubleValue();
					BigDecimal b2 = new BigDecimal(imInfo.withdraw_limit_amt);
					double st = b2.doubleValue();
					if (t < st) {
						ToastUtil.showToast(ShopTxActivity.this, "提现金额不能小于最小提现额度");
						return;
					}
					BigDecimal b3 = new BigDecimal(imInfo.balance);
					double ft = b3.doubleValue();
					if (t > ft) {
						ToastUtil.showToast(ShopTxActivity.this, "金额超出可提金额");
						return;
					}
					getStatuseThread();
				}
			}
		});
		tvtxdes = (TextView) findViewById(R.id.tvtxdes);

		tvsummoney = (TextView) findViewById(R.id.tvsummoney);
		txmangelay = (RelativeLayout) findViewById(R.id.txmangelay);
		txmangelay.setOnClickListener(this);
	}

	/**
	 * Keeps savebtn enabled only while the amount field is non-empty. Only onTextChanged does any
	 * work.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!Stringutil.isEmptyString(usertxmonet.getText().toString())) {
				savebtn.setBackgroundResource(R.drawable.tx_btn_true);
				savebtn.setEnabled(true);
			} else {
				savebtn.setBackgroundResource(R.drawable.tx_btn_false);
				savebtn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Created on the main thread, so every case may update views. The progress dialog is stopped
	 * before each message is dispatched, so every reply from the worker threads ends the "please
	 * wait" state, including the countdown ticks.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				case 4097:
					tvtxdes.setText(Html.fromHtml(imInfo.customer_notice));
					useracountname.setText(txinfo.name);
					tv_tx_flv.setText("提现手续费(元):" + imInfo.withdraw_cash_fee_percent);
					useracountbank.setText(txinfo.bank);
					useracount.setText(txinfo.user_account);
					tvsummoney.setText("￥" + imInfo.balance);
					break;
				case 36865:
					Toast.makeText(
							ShopTxActivity.this,
							!Stringutil.isEmptyString(resultStr) ? resultStr
									: "请求异常！请刷新", Toast.LENGTH_SHORT).show();
					break;
				case 36866:
					ShowAlter(
							"",
							!Stringutil.isEmptyString(resultStr) ? resultStr
									: "提现失败!", "再试一次", "返回", true, 1);
					break;
				// The server allowed the withdrawal. Any earlier countdown is cancelled before a
				// new popup is built, because delay() replaces the timer field and an old Timer
				// would otherwise keep sending ticks.
				case 4098:
					if (timer != null) {
						timer.cancel();
					}
					oncreatSmsPop();
					delay();
					sendmsg();
					break;
				// Sent once per second by the countdown, and once after a successful SMS request.
				// While time is above zero the button stays disabled and shows the seconds left;
				// at zero it is re-enabled and the timer stops.
				case 4100:
					getcode.setEnabled(false);
					getcode.setBackgroundResource(R.drawable.roundbuttonno);
					getcode.setText("(" + time + "S)");
					if (time <= 0) {
						getcode.setText("验证码");
						getcode.setBackgroundResource(R.drawable.roundbutton);
						getcode.setEnabled(true);
						if (timer != null) {
							timer.cancel();
						}
					}
					break;
				// SMS sending failed, so the countdown stops at once and the code button is
				// re-enabled so the user can retry straight away.
				case 4101:
					getcode.setBackgroundResource(R.drawable.roundbutton);
					getcode.setText("验证码");
					getcode.setEnabled(true);
					if (timer != null) {
						timer.cancel();
					}
					tverror.setText(!Stringutil.isEmptyString(resultStr) ? resultStr
							: "请求异常！请刷新");
					break;
				// Sent when submit receives returncode "09". The alert's actions come back through
				// Ontrueclik.
				case 4104:
					ShowAlter(
							"安全提示",
							"　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码",
							"取消", "重新登录", true, 0);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shows the progress dialog on the calling thread before submit starts. Any exception in
	 * submit ends in the retry alert of case 36866.
	 */
	private void SubmitThreat() {
		ShowDialog.startProgressDialog(ShopTxActivity.this, "请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					submit();
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(36866);
				}
			}
		}).start();
	}

	/**
	 * Every field is packed into one JSON string, and that string is Des3-encoded with the device
	 * UUID as key and sent as checkValue. Only customer_id travels in plain form beside it. The
	 * amount is read again from the EditText at submit time, not from the value that was
	 * validated.
	 */
	public void submit() throws Exception {
		JSONObject data = new JSONObject();
		data.put("uname", userphone);
		data.put("customer_id", userid);
		data.put("customer_name", txinfo.name);
		data.put("account_type", txinfo.bank);
		data.put("account_code", txinfo.user_account);
		data.put("verifyCode", smscode);
		data.put("pay", usertxmonet.getText().toString());

		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("checkValue", Des3.encode(data.toString(), CommentUtil.getUUID(ShopTxActivity.this)));
		paramsMap.put("customer_id", userid);
		JSONObject json = HttpUtil.Post(
				"addBFGCustomerBalanceWithdrawSafeV2_4jeob4x.do", paramsMap);
		String returncode = json.getString("returncode");
		resultStr = json.getString("returnmsg");
		if (returncode.equals("00")) {
			// Success bypasses the handler, so the progress dialog is stopped here before the
			// result dialog opens.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShowDialog.stopProgressDialog();
					ShowADv();
				}
			});

		} else if (returncode.equals("09")) {
			myhandler.sendEmptyMessage(4104);
		} else {
			myhandler.sendEmptyMessage(36866);
		}
	}

	@Override
	public void Ontrueclik(int index) {
		super.Ontrueclik(index);
		if (index == 0) {
			Intent intent = new Intent(ShopTxActivity.this,
					CheckLoginActivity.class);
			startActivity(intent);
		}

	}

	public void sendmsg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					SendSms();
				} catch (Exception e) {
					myhandler.sendEmptyMessage(4101);
				}
			}
		}).start();
	}

	/**
	 * Requests an SMS code for userphone. On success, the server message is toasted and a 4100
	 * tick is sent to refresh the button label. On failure, 4101 resets the button and shows the
	 * message in tverror.
	 */
	private void SendSms() throws Exception {
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("uname", userphone);
		JSONObject json = HttpUtil.Post("verifyBFAppRegCode.do", paramsMap);
		String returncode = json.getString("returncode");
		resultStr = json.getString("returnmsg");
		if (returncode.equals("00")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(
							ShopTxActivity.this,
							Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新"
									: resultStr);
				}
			});

			myhandler.sendEmptyMessage(4100);
		} else {
			myhandler.sendEmptyMessage(4101);
		}
	}

	/**
	 * Starts a 90-second countdown. The first tick comes after one second and each tick posts 4100
	 * before it decrements time, so the label steps down from about 90 until case 4100 sees zero
	 * or less and cancels the timer.
	 */
	public void delay() {
		time = 90;
		timer = new Timer();
		getcode.setEnabled(false);
		getcode.setBackgroundResource(R.drawable.roundbuttonno);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				myhandler.sendEmptyMessage(4100);
				time--;
			}
		}, 1000, 1000);
	}

	/**
	 * Dims or restores the whole activity window, with 0.5 used while the popup is open and 1 when
	 * it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Each popup starts with an empty digit list and code, and its views replace the fields set by
	 * any earlier popup.
	 */
	private void oncreatSmsPop() {
		mList = new ArrayList<>();
		mList.clear();
		smscode = "";
		View contentView = LayoutInflater.from(this).inflate(R.layout.sms_pop, null);
		IniPopView(contentView);
		// 设置PopupWindow的弹窗
		popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 是否可获焦
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		// 设置PopupWindow弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f);
		// 监听窗体关闭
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
		// Anchored to savebtn only to obtain a window token; Gravity.BOTTOM places the popup at
		// the bottom of the screen.
		popupWindow.showAtLocation(savebtn, Gravity.BOTTOM, 0, 0);
	}


	private void IniPopView(View contentView) {
		tverror = (TextView) contentView.findViewById(R.id.tverror);
		getcode = (TextView) contentView.findViewById(R.id.getcode);
		// Resend restarts the 90-second countdown and requests a new code. The old Timer is
		// cancelled first so two timers never tick together.
		getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (timer != null) {
					timer.cancel();
				}
				delay();
				sendmsg();
			}
		});
		sms_box1 = (TextView) contentView.findViewById(R.id.sms_box1);
		sms_box2 = (TextView) contentView.findViewById(R.id.sms_box2);
		sms_box3 = (TextView) contentView.findViewById(R.id.sms_box3);
		sms_box4 = (TextView) contentView.findViewById(R.id.sms_box4);
		smscanlbtn = (Button) contentView.findViewById(R.id.smscanlbtn);

		pay_keyboard_one = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_one);
		pay_keyboard_two = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_two);
		pay_keyboard_three = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_three);
		pay_keyboard_four = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_four);
		pay_keyboard_five = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_five);
		pay_keyboard_six = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_six);
		pay_keyboard_seven = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_seven);
		pay_keyboard_eight = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_eight);
		pay_keyboard_nine = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_nine);
		pay_keyboard_zero = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_zero);
		pay_keyboard_del = (LinearLayout) contentView.findViewById(R.id.pay_keyboard_del);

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

	/**
	 * Shared click handler for the account-management row and the popup keypad. Digit keys append
	 * only while fewer than four digits are stored. The delete key clears all digits, not just the
	 * last one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txmangelay:
				Intent intent = new Intent(ShopTxActivity.this,
						MyacountlistActivity.class);
				startActivity(intent);
				break;
			case R.id.pay_keyboard_one:
				if (mList.size() < 4) {
					mList.add("1");
					updateUi();
				}
				break;

			case R.id.pay_keyboard_two:
				if (mList.size() < 4) {
					mList.add("2");
					updateUi();
				}
				break;

			case R.id.pay_keyboard_three:
				if (mList.size() < 4) {
					mList.add("3");
					updateUi();
				}
				break;

			case R.id.pay_keyboard_four:
				if (mList.size() < 4) {
					mList.add("4");
					updateUi();
				}
				break;

			case R.id.pay_keyboard_five:
				if (mList.size() < 4) {
					mList.add("5");
					updateUi();
				}
				break;

			case R.id.pay_keyboard_six:
				if (mList.size() < 4) {
					mList.add("6");
					updateUi();
				}
				break;

			case R.id.pay_keyboard_seven:
				if (mList.size() < 4) {
					mList.add("7");
					updateUi();
				}
				break;
			case R.id.pay_keyboard_eight:
				if (mList.size() < 4) {
					mList.add("8");
					updateUi();
				}
				break;
			case R.id.pay_keyboard_nine:
				if (mList.size() < 4) {
					mList.add("9");
					updateUi();
				}
				break;

			case R.id.pay_keyboard_zero:
				if (mList.size() < 4) {
					mList.add("0");
					updateUi();
				}
				break;

			case R.id.pay_keyboard_del:
				mList.clear();
				smscode = "";
				updateUi();
				break;

			case R.id.smscanlbtn:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;

		}
	}

	/**
	 * Mirrors mList into the four boxes, leaving empty boxes for missing digits.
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
		// The fourth digit triggers submission at once. For digits 3, 0, 7, 1 the code becomes
		// "3071", the popup closes, and SubmitThreat sends it with no separate confirm step.
		if (mList.size() == 4) {
			for (int i = 0; i < mList.size(); i++) {
				smscode = smscode + mList.get(i);
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			SubmitThreat();
		}
	}

	/**
	 * Asks the server whether a withdrawal may start. Only returncode "00" leads on to the SMS
	 * popup; anything else, including exceptions, shows a toast.
	 */
	private void getStatuseThread() {
		ShowDialog.startProgressDialog(ShopTxActivity.this, "请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getStatuse();
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	public void getStatuse() throws Exception {
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("customer_id", userid);
		JSONObject json = HttpUtil.Post(
				"bFGPlatCustomerWithdrawCheckV2_2.do", paramsMap);
		String returncode = json.getString("returncode");
		resultStr = json.getString("returnmsg");
		if (returncode.equals("00")) {
			myhandler.sendEmptyMessage(4098);
		} else {
			myhandler.sendEmptyMessage(36865);
		}
	}

	/**
	 * Shows the server's success message in a full-screen dialog. It cannot be cancelled, so the
	 * only way out is its button, which also finishes the activity.
	 */
	public void ShowADv() {
		final Dialog dialog = new Dialog(this, R.style.noBgFullScreen);
		View view = LayoutInflater.from(this).inflate(
				R.layout.txsucess_dilog, null);
		TextView tvsendm = (TextView) view.findViewById(R.id.tvsendm);
		tvsendm.setText(resultStr);
		TextView pickBtn = (TextView) view.findViewById(R.id.pickbtn);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		pickBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Closes any popup still open, since a PopupWindow shown from this activity's window must not
	 * outlive it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
