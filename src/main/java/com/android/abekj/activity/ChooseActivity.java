/*
 * Lets the user choose a phone number and one of six fixed top-up amounts, asks the server for a
 * recharge order, and passes the returned order data to ShopAddCarActivity. The number field
 * reformats itself into 3-4-4 groups, and any edit clears the chosen amount. The amount tiles are
 * refreshed only once the text reaches 13 characters. A worker thread posts encrypted parameters
 * and stores the decrypted order fields in instance fields. It then reports through myhandler by
 * message code, and the handler either hands off directly, asks for confirmation, or offers a
 * wallet-or-pay dialog. Numbers come from typing, a stored history popup, or a contact list opened
 * for request code 17.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.db.InfoDao;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseActivity extends BaseActivity {
	private TextView tvtitle, tvdes ,tvtip,tvnote;
	private MyGridView typegridv;
	private InfoDao infoDao;
	private LinearLayout conlay;
	private Button add_btn, powerback, mebadd;
	private EditText edphone;
	private ImageView clearbtn;

	/**
	 * The selected top-up amount as the grid item string, e.g. "30". It is reset to empty on every
	 * text change, so after editing the number the user must pick a tile again before submitting.
	 */
	private String addnum;
	private TextView tv1, tv2;
	/**
	 * Set to "p" or "c" by the tv1/tv2 toggle.
	 */
	private String ltype = "p";
	private List<String> histrylist;
	private PopupWindow window;
	private ComAdapter<String> adapter;
	/**
	 * Order fields decrypted from a successful response in getMlist and forwarded in the bundle to
	 * ShopAddCarActivity.
	 */
	private String billId;
	private String recharge_amt;
	private String recharge_type;
	/**
	 * Server status string from the order response; with amount "30" it chooses between the
	 * low-balance dialog ("0"), the server-message alert ("1" or "2"), or a direct hand-off.
	 */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_main);

		initBarUtils.setWindowImmersiveState(this);

		infoDao = new InfoDao(this);
		intviews();
		// Message 4097 builds the amount grid and prefills the number on the main thread.
		myhandler.sendEmptyMessage(4097);
	}

	private void intviews() {
		clearbtn = findViewById(R.id.clearbtn);
		// Clearing the text also runs the watcher's empty-text branch, which may open the history
		// popup.
		clearbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edphone.setText("");
				clearbtn.setVisibility(View.GONE);
			}
		});
		conlay = findViewById(R.id.conlay);
		tv1 = findViewById(R.id.tv1);
		tv2 = findViewById(R.id.tv2);
		tvtip=findViewById(R.id.tvtip);
		tvtip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2 leads to the dial case in permissionSuccess once granted.
				requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 2);
			}
		});
		tvnote = findViewById(R.id.tvnote);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one of tv1 and tv2 is styled as active at a time; ltype records which one.
				ltype="p";
				tv1.setBackgroundResource(R.drawable.onclickback);
				tv1.setTextColor(getResources().getColor(R.color.white));
				tv2.setBackgroundResource(R.drawable.unonclickback1);
				tv2.setTextColor(getResources().getColor(R.color.text_color));
			}
		});
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ltype="c";
				tv2.setBackgroundResource(R.drawable.onclickback);
				tv2.setTextColor(getResources().getColor(R.color.white));
				tv1.setBackgroundResource(R.drawable.unonclickback1);
				tv1.setTextColor(getResources().getColor(R.color.text_color));
			}
		});
		tvtitle = findViewById(R.id.tvtitle);
		tvdes = (TextView) findViewById(R.id.tvdes);
		// 添加手机号
		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 opens the contact list in permissionSuccess once granted.
				requestPermission(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},1);
			}
		});
		edphone = (EditText) findViewById(R.id.edphone);
		edphone.addTextChangedListener(watcher);
		powerback = (Button) findViewById(R.id.powerback);
		powerback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseActivity.this.finish();
			}
		});

		mebadd = (Button) findViewById(R.id.addbtn);
		mebadd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order. An amount must be chosen. The user must be logged in, and
				// islogin of -1 opens login instead. A number that is neither in the stored list
				// nor the user's own phone needs confirmation through alert code 6, whose confirm
				// button calls getdata via Ontrueclik.
				if (Stringutil.isEmptyString(addnum)) {
					ToastUtil.showToast(ChooseActivity.this, "请选择充值面值");
					return;
				}

				if (BaseActivity.islogin == -1) {
					ChooseActivity.this.startActivity(new Intent(ChooseActivity.this,
							CheckLoginActivity.class));
					return;
				}
				if (!infoDao.Searchphonefdb(ChooseActivity.this,
						CommentUtil.replaceBlank(edphone.getText().toString()))) {
					if(!CommentUtil.replaceBlank(edphone.getText().toString()).equals(BaseActivity.userphone)){
						ShowAlter("充值提示", "充值号码不是常用手机号\n是否确认充值?", "返回", "确定", true, 6);
						return;
					}
				}
				getdata();
			}
		});

		typegridv = (MyGridView) findViewById(R.id.Stringgridv);
		typegridv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
									int positon, long arg3) {
				// Tapping a tile is refused until the text, with spaces removed, passes the
				// mobile-number check.
				if (!CommentUtil.isMobilePhoneNumber(CommentUtil.replaceBlank(edphone.getText().toString().trim()))) {
					ToastUtil.showToast(ChooseActivity.this,
							"请输入正确的手机号码");
					return;
				}
				addnum = (String) adapter.getItemAtPosition(positon);
				// Restyles every visible child. The one whose child index equals the tapped
				// position is highlighted and enables the submit button; the others get the
				// unselected style.
				for (int i = 0; i < typegridv.getChildCount(); i++) {
					LinearLayout bgitem = (LinearLayout) typegridv.getChildAt(i);
					TextView children = bgitem.findViewById(R.id.tvprice);
					TextView children1 = bgitem.findViewById(R.id.tvsprice);
					if (i == positon) {
						bgitem.setBackgroundResource(R.drawable.onclickback);
						children.setTextColor(getResources().getColor(R.color.white));
						children1.setTextColor(getResources().getColor(R.color.textred));
						mebadd.setBackgroundResource(R.drawable.roundbutton);
						mebadd.setEnabled(true);
					} else {
						bgitem.setBackgroundResource(R.drawable.unonclickback2);
						children.setTextColor(getResources().getColor(R.color.titleback));
						children1.setTextColor(getResources().getColor(R.color.textred));
					}
				}
			}
		});
	}
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		switch (requestCode) {
			case 1://读取联系人
				// The picked contact comes back in onActivityResult under request code 17.
				Intent intent = new Intent(ChooseActivity.this, SortListViewMainActivity.class);
				startActivityForResult(intent, 17);
				break;
			case 2:
				Intent intentc = new Intent(Intent.ACTION_DIAL);
				// Opens the dialer prefilled with a fixed number; the user still places the call.
				Uri data = Uri.parse("tel:400-555-0100");
				intentc.setData(data);
				startActivity(intentc);
				break;
		}
	}

	private void getdata() {
		// myhandler stops the progress dialog for every message it handles, so each outcome closes
		// it.
		ShowDialog.startProgressDialog(this, "提交中,请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getMlist();
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	/**
	 * Holds returnmsg of the latest response. It is set before the return code is checked, so the
	 * toast for a failed code shows the server's message.
	 */
	String errorlog;
	private double xfjbalance;
	/**
	 * Runs on the worker thread started by getdata. It builds a JSON of amount, customer id and
	 * spaces-stripped number, encrypts it with Des3 keyed by CommentUtil.getUUID, and posts it
	 * with the customer id. A returncode of "00" stores status, deposit_balance and the decrypted
	 * resData fields, then sends 4096. "09" sends 4104, and anything else sends 36865.
	 */
	public void getMlist() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("payAmount", addnum);
		jo.put("customer_id",userid);
		jo.put("mobileNo", CommentUtil.replaceBlank(edphone.getText().toString().trim()));
		CLog.e("-----rawParams:",jo.toString());
		Map<String, String> map = new HashMap<>();
		map.put("checkValue", Des3.encode(jo.toString(),CommentUtil.getUUID(this)));
		map.put("customer_id",userid);
		JSONObject json = HttpUtil.Post("getBfgRechargeMobileOrderSafeV2_2.do", map);
		String sCode = json.getString("returncode");
		errorlog=json.getString("returnmsg");
		if (sCode.equals("00")) {
			status=json.optString("status");
			xfjbalance = json.optDouble("deposit_balance");
			// resData is decrypted with the same device key that encrypted checkValue.
			JSONObject json2 = new JSONObject(Des3.decodehex(json.optString("resData"),CommentUtil.getUUID(this)));
			recharge_amt = json2.optString("recharge_amt");
			billId = json2.optString("billId");
			recharge_type = json2.optString("recharge_type");
			myhandler.sendEmptyMessage(4096);
		} else if (sCode.equals("09")) {
			myhandler.sendEmptyMessage(4104);
		}else {
			myhandler.sendEmptyMessage(36865);
		}
	}

	/**
	 * Receives on the main thread every result code sent by getdata and getMlist, plus the startup
	 * message.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				case 4096:
					// Only the "30" amount has extra rules. Status "0" with a deposit balance
					// below 15, e.g. 12.5, shows the wallet-or-pay dialog. Status "1" or "2" shows
					// the server message in an alert whose confirm is code 1, and any other status
					// proceeds. Other amounts go straight to ShopAddCarActivity.
					if (addnum.equals("30")) {
					if(status.equals("0")&&xfjbalance<15){
						ChooseShowAlter();
					}else {
						if(status.equals("2")||status.equals("1")){
							ShowAlter("提示", errorlog, "更换面值", "原价充值", true, 1);
						}else {
							Intent intent = new Intent(ChooseActivity.this,
									ShopAddCarActivity.class);
							// The same seven extras are built here, in Ontrueclik code 1 and in
							// ChooseShowAlter; ShopAddCarActivity reads them under these keys.
							Bundle bundle = new Bundle();
							bundle.putString("recharge_amt", recharge_amt);
							bundle.putString("billId", billId);
							bundle.putString("recharge_type", recharge_type);
							bundle.putString("addphone", CommentUtil.replaceBlank(edphone.getText().toString()));
							bundle.putString("price", addnum);
							bundle.putString("status", status);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}else {
					Intent intent = new Intent(ChooseActivity.this,
							ShopAddCarActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("recharge_amt", recharge_amt);
					bundle.putString("billId", billId);
					bundle.putString("recharge_type", recharge_type);
					bundle.putString("addphone", CommentUtil.replaceBlank(edphone.getText().toString()));
					bundle.putString("price", addnum);
					bundle.putString("status", status);
					intent.putExtras(bundle);
					startActivity(intent);
				}
					break;
				// Startup message: builds the grid from IntiData and shows the two extra views
				// only on the "30" tile.
				case 4097:
					conlay.setVisibility(View.GONE);
					tvdes.setText("充话费");
					adapter = new ComAdapter<String>(IntiData()
							, R.layout.bmczchose_item) {
						@Override
						public void bindView(ViewHolder viewHolder, String model) {
							viewHolder.setText(R.id.tvprice, model.toString() + "元");
							if (model.toString().equals("30")) {
								viewHolder.setVisibility(R.id.bfimg, View.VISIBLE);
								viewHolder.setVisibility(R.id.tvyh, View.VISIBLE);
							} else {
								viewHolder.setVisibility(R.id.tvyh, View.GONE);
								viewHolder.setVisibility(R.id.bfimg, View.GONE);
							}

						}
					};
					typegridv.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					histrylist = infoDao.searchdepositdb();
					// Prefills with the last stored entry, or with the user's own phone when none
					// is stored. Setting the text runs the watcher, which formats it, and IniCom
					// then moves the cursor to the end.
					if (histrylist != null && histrylist.size() > 0) {
						edphone.setText(infoDao.searchdepositdblast());
					} else {
						edphone.setText(userphone);
					}
					IniCom();

					break;
				case 4104:
					// Sent for returncode "09"; the confirm button (code 0) opens
					// CheckLoginActivity.
					ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录", true, 0);
					break;
				case 36865:
					ToastUtil.showToast(ChooseActivity.this,
							Stringutil.isEmptyString(errorlog) ? "请求异常" : errorlog);
					break;
			}
		}
	};

	@Override
	public void Ontrueclik(int when) {
		super.Ontrueclik(when);
		if (when == 6) {
			getdata();
		}
		if (when == 0) {
			startActivity(new Intent(this, CheckLoginActivity.class));
			return;
		}
		if (when == 1) {
			Intent intent = new Intent(ChooseActivity.this,
					ShopAddCarActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("recharge_amt", recharge_amt);
			bundle.putString("billId", billId);
			bundle.putString("recharge_type", recharge_type);
			bundle.putString("addphone", CommentUtil.replaceBlank(edphone.getText().toString()));
			bundle.putString("price", addnum);
			bundle.putString("status", status);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A picked contact with an empty phone is ignored. An invalid one greys the tiles and
		// disables submit while leaving the field unchanged. A valid one replaces the text and
		// refreshes.
		if (requestCode==17){
			if(resultCode==Activity.RESULT_OK){
				if(Stringutil.isEmptyString(data.getStringExtra("phone"))){
					return;
				}
				if(!CommentUtil.isMobilePhoneNumber(data.getStringExtra("phone"))){
					for (int i = 0; i < typegridv.getChildCount(); i++) {
						LinearLayout bgitem = (LinearLayout) typegridv.getChildAt(i);
						TextView children = bgitem.findViewById(R.id.tvprice);
						TextView children1 = bgitem.findViewById(R.id.tvsprice);
							bgitem.setBackgroundResource(R.drawable.unonclickback1);
							children.setTextColor(getResources().getColor(R.color.grgray));
							children1.setTextColor(getResources().getColor(R.color.textred));
					}
					mebadd.setBackgroundResource(R.drawable.roundbuttonno);
					mebadd.setEnabled(false);
					return;
				}

				runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edphone.setText(data.getStringExtra("phone"));
                        IniCom();
                    }
                });
			}
		}
	}


	@SuppressLint("HandlerLeak")
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Any change, including the reformatting setText below, drops the chosen amount.
			addnum = "";
			// For an empty field, the history popup opens only if entries exist and no popup is
			// already held in window.
			if (s == null || s.length() == 0) {
				histrylist = infoDao.searchdepositdb();
				if (histrylist != null && histrylist.size() > 0) {
					if (window == null) {
						showWindow();
					}
				}
				tvnote.setVisibility(View.GONE);
				clearbtn.setVisibility(View.GONE);
			}else {
				clearbtn.setVisibility(View.VISIBLE);
				// Rebuilds the text, keeping spaces only at positions 3 and 8 and inserting one
				// when the built text reaches 4 or 9 characters. Example: "1381" becomes "138 1",
				// and "13812345678" becomes "138 1234 5678", 13 characters.
				StringBuilder content = new StringBuilder();
				for (int i = 0; i < s.length(); i++) {
					if (i != 3 && i != 8 && s.charAt(i) == ' ') {
						continue;
					} else {
						content.append(s.charAt(i));
						if ((content.length() == 4 || content.length() == 9)
								&& content.charAt(content.length() - 1) != ' ') {
							content.insert(content.length() - 1, ' ');
						}
					}
				}
				// setText re-enters this method; on that pass the rebuilt text equals s, so no
				// further rewrite happens.
				if (!content.toString().equals(s.toString())) {
					// The cursor starts one past the edit. If the edit position now holds a space,
					// it moves forward on typing and back on deleting; elsewhere, a one-character
					// deletion moves it back. Example: typing the fourth digit gives start 3 and
					// before 0, and "138 1" has a space at 3, so the index is 5. The index is then
					// clamped to the text length.
					int index = start + 1;
					if (start < content.length() && content.charAt(start) == ' ') {
						if (before == 0) {
							index++;
						} else {
							index--;
						}
					} else {
						if (before == 1) {
							index--;
						}
					}
					edphone.setText(content.toString());
					Editable editable = edphone.getText();
					Selection.setSelection(editable, Math.min(index, editable.length()));
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 13 is eleven digits plus two spaces; anything shorter greys the tiles and disables
			// submit.
			if(s.length()<13){
				for (int i = 0; i < typegridv.getChildCount(); i++) {
					LinearLayout bgitem = (LinearLayout) typegridv.getChildAt(i);
					bgitem.setBackgroundResource(R.drawable.unonclickback1);
					TextView children = bgitem.findViewById(R.id.tvprice);
					TextView children1 = bgitem.findViewById(R.id.tvsprice);
					children.setTextColor(getResources().getColor(R.color.grgray));
					children1.setTextColor(getResources().getColor(R.color.textred));
				}
				mebadd.setBackgroundResource(R.drawable.roundbuttonno);
				mebadd.setEnabled(false);
			}else {
				// A full number closes the history popup and refreshes the tile styling and note.
				if (window != null && window.isShowing()) {
					window.dismiss();
					window = null;
				}
				IniCom();
			}
		}
	};


	/**
	 * Puts the cursor at the end and hides the keyboard. After 500 ms it restyles all tiles as
	 * unselected but available, which overwrites any highlight set within that delay. For
	 * logged-in users it shows tvnote when the number is neither stored nor the user's own phone.
	 */
	public void IniCom() {

		Editable b = edphone.getText();
		if (b instanceof Spannable) {
			Spannable ssp = (Spannable) b;
			Selection.setSelection(ssp, b.length());
		}

		myhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < typegridv.getChildCount(); i++) {
					LinearLayout bgitem = (LinearLayout) typegridv.getChildAt(i);
					bgitem.setBackgroundResource(R.drawable.unonclickback2);
					TextView children = bgitem.findViewById(R.id.tvprice);
					TextView children1 = bgitem.findViewById(R.id.tvsprice);
					children.setTextColor(getResources().getColor(R.color.titleback));
					children1.setTextColor(getResources().getColor(R.color.textred));
				}
			}
		}, 500);

		CommentUtil.collapseSoftInputMethod(this);

		if (BaseActivity.islogin != -1) {
			if(!infoDao.Searchphonefdb(ChooseActivity.this,
					CommentUtil.replaceBlank(edphone.getText().toString()))){
				if(!CommentUtil.replaceBlank(edphone.getText().toString()).equals(userphone)){
					tvnote.setVisibility(View.VISIBLE);
				}else {
					tvnote.setVisibility(View.GONE);
				}
			}else {
				tvnote.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The six grid amounts, as strings compared against addnum and the "30" checks.
	 */
	private List<String> IntiData() {
		List<String> datalist = new ArrayList<String>();
		datalist.add("30");
		datalist.add("50");
		datalist.add("100");
		datalist.add("200");
		datalist.add("300");
		datalist.add("500");
		return datalist;
	}
	private List<String> IntiData2() {
		List<String> datalist = new ArrayList<String>();
		datalist.add("30");
		datalist.add("50");
		datalist.add("100");
		datalist.add("200");
		datalist.add("500");
		datalist.add("1000");
		return datalist;
	}
	/**
	 * Sets the activity window's alpha; showWindow passes 1f, so the background stays fully
	 * opaque.
	 */
	public void backgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Drops a history list below the number field. Tapping an entry fills the field, closes the
	 * popup and refreshes; the clear row deletes stored history via DeleDespit and closes. The
	 * dismiss listener resets window to null, which the watcher's empty-text branch needs before
	 * it can open the popup again.
	 */
	public void showWindow() {
		View popView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.mclist_pop, null);
		ListView mcListView = popView.findViewById(R.id.mclistview);

		LinearLayout clearlay = popView.findViewById(R.id.clearhistylay);
		clearlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDao.DeleDespit();
				if (window != null && window.isShowing()) {
					window.dismiss();
					window = null;
				}
			}
		});

		ComAdapter<String> mcan = new ComAdapter<String>(histrylist,
				R.layout.mclist_item1) {
			@Override
			public void bindView(ViewHolder viewHolder, String model) {
				viewHolder.setText(R.id.tvmcname, model);
			}
		};
		mcListView.setAdapter(mcan);

		mcListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				String strmc = (String) arg0.getItemAtPosition(arg2);
				if (!Stringutil.isEmptyString(strmc)) {
					edphone.setText(strmc);
					if (window != null && window.isShowing()) {
						window.dismiss();
						window = null;
					}
					IniCom();
				}
			}
		});

		window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with outside touch enabled, so tapping elsewhere dismisses it and runs the
		// dismiss listener.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(00000000);
		window.setBackgroundDrawable(dw);
		backgroundAlpha(1f);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				window = null;
			}
		});
		window.showAsDropDown(edphone, 0, 20);
	}


	/**
	 * A non-cancelable dialog offering three actions: close, buy via BuyxfjActivity with isover
	 * set to 2, or continue to ShopAddCarActivity with the current order fields. It is shown only
	 * from the "30" amount branch of message 4096.
	 */
	public void ChooseShowAlter() {
		final Dialog dialog = new Dialog(this,
				R.style.noBgFullScreen);
		LayoutInflater inflater = LayoutInflater
				.from(this);
		View v = inflater.inflate(
				R.layout.pop_choose_xfjorpay, null);
		ImageView cancelbtn = (ImageView) v
				.findViewById(R.id.cancelbtn);
		LinearLayout buyxfjlay = (LinearLayout) v
				.findViewById(R.id.buyxfjlay);
		LinearLayout jxpaylay = (LinearLayout) v
				.findViewById(R.id.jxpaylay);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		dialog.show();
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		buyxfjlay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				startActivity(new Intent(ChooseActivity.this,BuyxfjActivity.class).putExtra("isover",2));
			}
		});
		jxpaylay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(ChooseActivity.this,
						ShopAddCarActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("recharge_amt", recharge_amt);
				bundle.putString("billId", billId);
				bundle.putString("recharge_type", recharge_type);
				bundle.putString("addphone", CommentUtil.replaceBlank(edphone.getText().toString()));
				bundle.putString("price", addnum);
				bundle.putString("status", status);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
