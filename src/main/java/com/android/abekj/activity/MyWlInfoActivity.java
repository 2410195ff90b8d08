/*
 * Shows shipment tracking for an order passed in the intent. onCreate fills the address and, when
 * type is not 1, the courier name and number from that Order. getorderThread then shows a progress
 * dialog and runs getorderResult on a worker thread, which calls one of two endpoints depending on
 * type and stores State, Traces and, for type 1, the courier code and number in fields. It then
 * sends a message to myhandler, which on the main thread closes the dialog and shows either
 * errorlog or the status text and the trace list in a VerticalStepView.
 */
package com.android.abekj.activity;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.hmkj.entity.Order;
import com.android.hmkj.entity.WlInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.baoyachi.stepview.VerticalStepView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWlInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvadrss, backbtn,tvtitle,tvkdname,tvkdno;
	private ImageView copybtn;
	private Order orderinfo;
	/**
	 * getorderResult writes these on the worker thread, and myhandler reads them only after the
	 * matching message has been sent.
	 */
	private String State,LogisticCode,ShipperCode,errorlog;
	private JSONArray Traces;

	private VerticalStepView stepView;
	/**
	 * Holds one "time\nstation" string per trace; it is cleared before each fill so that a
	 * repeated success message does not duplicate steps.
	 */
	private List<String> wlInfos = new ArrayList<String>();
	/**
	 * Defaults to -1 when the extra is missing; only 1 selects the order_no request path, and
	 * every other value uses the courier company and number path.
	 */
	private int type = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywlinfo_main);
		initBarUtils.setWindowImmersiveState(this);
		orderinfo = (Order) this.getIntent().getSerializableExtra("orderinfo");
		type = this.getIntent().getIntExtra("type", -1);
		intviews();
		if(type==1) {
			// For type 1 the address comes from addr, or, when addr is empty, from the "addr" key
			// of the JSON string mapadd; a parse failure leaves the address blank.
			if(Stringutil.isEmptyString(orderinfo.addr)) {
				try {
					JSONObject json=new JSONObject(orderinfo.mapadd);
					tvadrss.setText(json.optString("addr"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				tvadrss.setText(orderinfo.addr);
			}
		}else {
			tvkdname.setText(orderinfo.send_company);
			tvkdno.setText(orderinfo.send_no);
			tvadrss.setText(orderinfo.city+orderinfo.addr);
		}
		
		
		this.onResume();
		getorderThread();
	}
	
	private void intviews() {
		tvadrss=(TextView)findViewById(R.id.tvadrss);
		backbtn=(TextView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		tvkdname=(TextView)findViewById(R.id.tvkdname);
		tvkdno=(TextView)findViewById(R.id.tvkdno);
		
		copybtn=(ImageView)findViewById(R.id.copybtn);
		copybtn.setOnClickListener(this);
		
		stepView=(VerticalStepView)findViewById(R.id.step_view);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.copybtn:
			// Both branches copy the trimmed tracking number shown in tvkdno: the text-only
			// clipboard is used below API 11 and ClipData from API 11 on, with the number as both
			// label and text.
			if (Build.VERSION.SDK_INT < 11) {
				// 低版本
				ClipboardManager cmb = (ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(tvkdno.getText().toString().trim());
			} else {
				// 高版本
				android.content.ClipboardManager cm = (android.content.ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(
						tvkdno.getText().toString().trim(),
						tvkdno.getText().toString().trim());
				cm.setPrimaryClip(clip);
			}
			ToastUtil.showToast(this, "复制成功");
			break;
		}
	}
	
	/**
	 * Created without a Looper, so it binds to the thread that builds the activity (the main
	 * thread); every message first dismisses the progress dialog.
	 */
	final Handler myhandler = new Handler() {

		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			// Shows the server's returnmsg, or a generic retry message when errorlog is empty.
			case 36865:
				ToastUtil.showToast(MyWlInfoActivity.this,
						Stringutil.isEmptyString(errorlog) ? "请求异常！请重试" : errorlog);
				break;
			case 4100:
				// Maps State codes "0" to "4" to status labels; any other value leaves the title
				// unchanged.
				if(State.equals("0")) {
					tvtitle.setText("未发货");
				}else if(State.equals("1")) {
					tvtitle.setText("已揽收");
				}else if(State.equals("2")) {
					tvtitle.setText("在途中");
				}else if(State.equals("3")) {
					tvtitle.setText("已签收");
				}else if(State.equals("4")) {
					tvtitle.setText("其他");
				}
				if(type==1) {
					tvkdname.setText(ShipperCode);
					tvkdno.setText(LogisticCode);
				}
				
				// When Traces is null or empty, the step view keeps whatever it showed before.
				if(Traces!=null&&Traces.length()>0) {
					wlInfos.clear();
					for(int i=0;i<Traces.length();i++) {
						JSONObject obj=Traces.optJSONObject(i);
						WlInfo info=new WlInfo(obj);
						wlInfos.add(info.AcceptTime+"\n"+info.AcceptStation);
					}
					
					if(wlInfos!=null&&wlInfos.size()>0) {
						// The trace count is passed as the completing position, for example 3 for
						// three traces; reverseDraw is off and both indicator lines use the same
						// grey.
						stepView.setStepsViewIndicatorComplectingPosition(wlInfos.size())
				        .reverseDraw(false)
				        .setStepViewTexts(wlInfos)
				        .setLinePaddingProportion(1.5f)
				        .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(MyWlInfoActivity.this, R.color.grgray))
				        .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(MyWlInfoActivity.this, R.color.grgray))//设置StepsViewIndicator未完成线的颜色
				        .setStepViewComplectedTextColor(ContextCompat.getColor(MyWlInfoActivity.this, R.color.text_color))//设置StepsView text完成线的颜色
				        .setStepViewUnComplectedTextColor(ContextCompat.getColor(MyWlInfoActivity.this, R.color.grgray))//设置StepsView text未完成线的颜色
				        .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(MyWlInfoActivity.this, R.drawable.wlcom))//设置StepsViewIndicator CompleteIcon
				        .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(MyWlInfoActivity.this, R.drawable.wlcomfalse))//设置StepsViewIndicator DefaultIcon
				        .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(MyWlInfoActivity.this, R.drawable.wlcomfalse));//设置StepsViewIndicator AttentionIcon
					}
				}
				
				
				
				break;
			}
		};
	};

	public void getorderThread() {
		ShowDialog.startProgressDialog(this, "请稍后...");
		// Any exception from the request or from JSON parsing turns into the failure message, so
		// the dialog is closed on that path too.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getorderResult();
				} catch (Exception e) {
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	public void getorderResult() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// userid is the inherited customer id.
		params.put("customer_id", userid);
		JSONObject json = null;
		// Type 1 sends order_no and a device checkValue through PostJson; other types send courier
		// company, number and note through Post.
		if(type==1) {
			params.put("order_no", orderinfo.OrderNo);
			params.put("checkValue", CommentUtil.getUUID(this));
			json = HttpUtil.PostJson("getXYGOrderSendInfoV2_7_1.do", params);
		}else {
			params.put("send_company", orderinfo.send_company);
			params.put("send_no", orderinfo.send_no);
			params.put("note", orderinfo.note);
			json = HttpUtil.Post("getBFGOrderSendInfoV2_5.do", params);
		}
		
		// getString throws when a key is missing, and getorderThread's catch turns that into the
		// failure message.
		String returncode = json.getString("returncode");
		errorlog = json.getString("returnmsg");
		if (returncode.equals("00")) {
			// resData is a string holding escaped JSON; unescapeJava turns sequences such as \"
			// back into quotes before parsing.
			String callbackJson = json.optString("resData");
			JSONObject datajson=new JSONObject(StringEscapeUtils.unescapeJava(callbackJson));
			State=datajson.optString("State");
			Traces=datajson.optJSONArray("Traces");
			if(type==1) {
				LogisticCode=datajson.optString("LogisticCode");
				// The courier name is read from the top-level response, not from resData.
				ShipperCode=json.optString("send_company");
			}
			myhandler.sendEmptyMessage(4100);
		} else {
			myhandler.sendEmptyMessage(36865);
		}
	}
	
}
