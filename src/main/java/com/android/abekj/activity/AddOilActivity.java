/*
 * Collects a fuel card number, cardholder name and phone, lets the user pick a top-up amount from
 * a grid, and sends an encoded order request to the server. One shared TextWatcher on the three
 * fields clears the chosen amount after each edit and turns the grid and the add button on or off;
 * a grid tap records an amount only when every field passes validation. getdata runs getMlist on a
 * worker thread, which fills cPinfo from the server reply. myhandler then opens ShopAddCarActivity
 * with that cPinfo, shows errorlog as a toast, or shows the re-login alert. cPinfo has to come in
 * the launching intent, because the grid adapter depends on it and getMlist writes into it.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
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

//添加加油卡

public class AddOilActivity extends BaseActivity {
	private ComAdapter<String> adapter;
	private MyGridView typegridv;
	private EditText edoilno,edphone,edname; //添加加油卡卡号//手机号//姓名
	private Button powerback,mebadd; //返回键//添加按钮
	/**
	 * The selected amount, such as "200"; empty means nothing is chosen, and any text edit resets
	 * it.
	 */
	private String addnum;
	private CPinfo cPinfo;
	/**
	 * Set by getMlist from returnmsg on the worker thread and read by myhandler for the 0x9000
	 * toast; a failure before a reply arrives leaves the earlier value.
	 */
	private String errorlog;
	/**
	 * Created on the main thread, so messages sent from getMlist's worker thread are handled
	 * there; the progress dialog is always closed first.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				case 0x1000:
					Intent intent = new Intent(AddOilActivity.this, ShopAddCarActivity.class);
					Bundle b=new Bundle();
					// cPinfo carries the order number, amount and type that getMlist copied from
					// the server reply.
					b.putSerializable("cpinfo",cPinfo);
					intent.putExtras(b);
					startActivity(intent);
					break;
				case 0x9000:
					ToastUtil.showToast(AddOilActivity.this,
							Stringutil.isEmptyString(errorlog)?"请求异常":errorlog);
					break;
				case 0x1008:
					// Ontrueclik, overridden below, opens CheckLoginActivity.
					ShowAlter("安全提示","　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码",
							"取消","重新登录",true,0);
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addoil_main);
		AppManager.getAppManager().addActivity(this);
		initBarUtils.setWindowImmersiveState(this);
		cPinfo=(CPinfo) getIntent().getSerializableExtra("cpinfo");
		intviews();
		onResume();
		if (cPinfo != null) {
			// Each option from IntiData is shown with a 元 suffix, so "50" becomes "50元".
			adapter = new ComAdapter<String>(IntiData(), R.layout.choose_item) {
				@Override
				public void bindView(ViewHolder holder, String obj) {
					holder.setText(R.id.tvnum, obj.toString()+"元");
				}
			};
		}
		typegridv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void intviews() {
		//手机号
		edphone = (EditText) findViewById(R.id.edphone);
		edphone.addTextChangedListener(watcher);
		//姓名
		edname = (EditText) findViewById(R.id.edname);
		edname.addTextChangedListener(watcher);
		//卡号
		edoilno = (EditText) findViewById(R.id.edoilno);
		edoilno.addTextChangedListener(watcher);
		//返回键
		powerback = (Button) findViewById(R.id.powerback);
		powerback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddOilActivity.this.finish();
			}
		});
		//添加按钮
		mebadd = (Button) findViewById(R.id.addbtn);
		mebadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a selected amount and a card number of exactly 16 or 19 characters. Name
				// and phone were already checked when the amount was picked, and the watcher
				// clears the amount after any later edit.
				if (Stringutil.isEmptyString(addnum)){
					ToastUtil.showToast(AddOilActivity.this, "请选择充值面值");
				}else if (edoilno.getText().length()!=16&&edoilno.getText().length()!=19){
					ToastUtil.showToast(AddOilActivity.this, "请输入有效的油卡卡号");
				}else {
					getdata();
				}

			}
		});
		//充值金额选择GridView
		typegridv = (MyGridView) findViewById(R.id.Stringgridv);
		typegridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Stringutil.isEmptyString(edname.getText().toString())){
					ToastUtil.showToast(AddOilActivity.this, "请输入本人姓名");
				}else if (!CommentUtil.isMobilePhoneNumber(edphone.getText().toString())){
					ToastUtil.showToast(AddOilActivity.this, "请输入正确的手机号");
				}else if (edoilno.getText().length()!=16&&edoilno.getText().length()!=19){
					ToastUtil.showToast(AddOilActivity.this, "请输入正确的加油卡号");
				}else {
					addnum = (String) parent.getItemAtPosition(position);
					// Highlights the tapped cell and gives every other visible cell the normal
					// style again.
					for (int i = 0; i < typegridv.getChildCount(); i++) {
						TextView textview = (TextView) typegridv.getChildAt(i);
						if (i == position) {
							textview.setBackground(getResources().getDrawable(R.drawable.onclickback));
							textview.setTextColor(getResources().getColor(R.color.white));
						} else {
							textview.setBackground(getResources().getDrawable(R.drawable.choseback));
							textview.setTextColor(getResources().getColor(R.color.titleback));
						}
					}
				}
			}
		});
	}

	private void getdata() {
		// The dialog opened here is closed by myhandler whichever message arrives.
		ShowDialog.startProgressDialog(this, "提交中,请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getMlist();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including network and JSON errors, takes the same toast path
					// as a server rejection.
					myhandler.sendEmptyMessage(0x9000);
				}
			}
		}).start();

	}

	@SuppressWarnings("rawtypes")
	public void getMlist() throws Exception {

		JSONObject json =new JSONObject();
		// The card type follows from the length: 16 characters get one label and 19 another. The
		// click handler has already made sure the length is one of these.
		if (edoilno.getText().length()==16){
			json.put("gasCardType","中石油");
		}else if (edoilno.getText().length()==19){
			json.put("gasCardType","中石化");
		}
		json.put("gasCardTel",edphone.getText().toString());
		json.put("gasCardName",edname.getText().toString());
		json.put("gasCardNo",edoilno.getText().toString());
		json.put("rechargeAmount",addnum);
		json.put("mc_id",mc_id);
		json.put("customer_id",userid);
		Map params = new HashMap();
		// The whole order JSON is encoded with Des3 keyed by the device UUID from CommentUtil;
		// customer_id is also sent outside the encoded payload.
		params.put("checkValue",Des3.encode(json.toString(),CommentUtil.getUUID(this)));
		params.put("customer_id",userid);
		JSONObject jsonobj = HttpUtil.Post("getBmGasCardItemOrderSafeNew.do", params);
		String re = jsonobj.getString("returncode");
		// getString throws if returnmsg is missing, which getdata turns into 0x9000.
		errorlog = jsonobj.getString("returnmsg");
		if (re.equals("00")) {
			String resData=jsonobj.optString("resData");
			// resData is decoded with the same UUID key used for the request, and its fields
			// update cPinfo in place before navigation.
			String data = Des3.decodehex(resData,CommentUtil.getUUID(this));
			JSONObject jsonObject=new JSONObject(data);
			cPinfo.GoodsMPrice = jsonObject.optString("recharge_amt");
			cPinfo.setOrderno(jsonObject.optString("billId"));
			cPinfo.setAddtype(jsonObject.optString("recharge_type"));
			cPinfo.setBuy_num(1);
			myhandler.sendEmptyMessage(0x1000);
		} else if (re.equals("09")){
			myhandler.sendEmptyMessage(0x1008);
		}else {
			myhandler.sendEmptyMessage(0x9000);
		}
	}

	@Override
	public void Ontrueclik(int requestCode) {
		super.Ontrueclik(requestCode);
		// The base handling runs first, then CheckLoginActivity opens.
		startActivity(new Intent(AddOilActivity.this, CheckLoginActivity.class));
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Any keystroke in the three fields drops the chosen amount, so the user has to pick
			// again after changing the details.
			addnum = "";
			// Needs a non-empty name, a phone number CommentUtil accepts and a non-empty card
			// number; the card length is only checked at click time.
			if (!Stringutil.isEmptyString(edname.getText().toString())&&CommentUtil.
					isMobilePhoneNumber(edphone.getText().toString())&&!Stringutil.
					isEmptyString(edoilno.getText().toString())){
				for (int i = 0; i < typegridv.getChildCount(); i++) {
					TextView textview = (TextView) typegridv.getChildAt(i);
					textview.setBackground(getResources().getDrawable(R.drawable.choseback));
					textview.setTextColor(getResources().getColor(R.color.titleback));
				}
				mebadd.setBackground(getResources().getDrawable(R.drawable.roundbutton));
				mebadd.setEnabled(true);

			}else {
				for (int i = 0; i < typegridv.getChildCount(); i++) {
					TextView textview = (TextView) typegridv.getChildAt(i);
					textview.setBackground(getResources().getDrawable(R.drawable.unchoseback));
					textview.setTextColor(getResources().getColor(R.color.grgray));
				}
				mebadd.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
				mebadd.setEnabled(false);
			}
		}

	};


	/**
	 * Fixed top-up amounts offered in the grid, in display order.
	 */
	private List<String> IntiData(){
		List<String> list=new ArrayList<String>();
		list.add("50");
		list.add("100");
		list.add("200");
		list.add("500");
		list.add("1000");
		return list;

	}

}
