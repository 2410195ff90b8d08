/*
 * Shows the shipping status and tracking steps of an order. onCreate reads a serialized Order and
 * a type flag and fills in the address. For types other than 1 it also fills the courier name and
 * number from the order. A background thread then posts the order number to the server. On "00" it
 * unescapes and parses resData, stores the state, the trace list and, for type 1, the courier
 * fields, then sends 4100 to the main-thread handler. The handler turns the state code into a
 * label and feeds the traces into the vertical step view. Failures send 36865, which shows the
 * server's message.
 */
package com.android.abekj.activity;

import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownWulAct extends BaseActivity implements View.OnClickListener{
	
	private Order orderinfo;
	/**
	 * Defaults to -1 when the intent carries no type. With 1 the courier details come from the
	 * server response; with any other value they come from the order.
	 */
	private int type=-1;
	private TextView backbtn;//返回
	private TextView tvadrss;
	private TextView tvtitle;
	private TextView tvkdname;//快递公司
	private TextView tvkdno;//快递单号
	private ImageView copybtn;//复制
	private VerticalStepView stepView;//物流信息
	/**
	 * Reused for every load and cleared before it is refilled, so repeated responses don't add
	 * duplicate steps.
	 */
	private List<String> wlInfos=new ArrayList<String>();
	/**
	 * Server returnmsg from the last request; the error toast shows it.
	 */
	private String errorlog;
	/**
	 * The fields from here down are written by the worker thread and read by the handler after it
	 * sends 4100.
	 */
	private JSONArray Traces;
	private  String State;
	private  String ShipperCode;
	private  String LogisticCode;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_wul);
		initBarUtils.setWindowImmersiveState(this);
		orderinfo=(Order)getIntent().getSerializableExtra("orderinfo");
		type=getIntent().getIntExtra("type",-1);
		intviews();
		if(type==1){
			// When addr is empty, the address is taken from the "addr" key of the JSON in mapadd.
			// If that JSON doesn't parse, the view keeps its layout text.
			if(Stringutil.isEmptyString(orderinfo.addr)){
				try {
					JSONObject maps=new JSONObject(orderinfo.mapadd);
					tvadrss.setText(maps.optString("addr"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else{
				tvadrss.setText(orderinfo.addr);
			}
		}else{
			tvkdname.setText(orderinfo.send_company);
			tvkdno.setText(orderinfo.send_no);
			// City and address are joined with no separator.
			tvadrss.setText(orderinfo.city+orderinfo.addr);
		}

		onResume();
		getorderThread();
    }
	private void intviews(){
		tvadrss=findViewById(R.id.tvadrss);
		backbtn=findViewById(R.id.backbtn);//返回
		backbtn.setOnClickListener(this);
		tvtitle=findViewById(R.id.tvtitle);
		tvkdname=findViewById(R.id.tvkdname);//快递公司
		tvkdno=findViewById(R.id.tvkdno);//快递单号
		copybtn=findViewById(R.id.copybtn);//复制
		copybtn.setOnClickListener(this);
		stepView=findViewById(R.id.step_view);//物流信息
	}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.backbtn:
				finish();
				break;
			case R.id.copybtn:
				// Before Honeycomb the old text ClipboardManager is used. Otherwise a ClipData is
				// set whose label and text are both the trimmed tracking number.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(tvkdno.getText().toString().trim());
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(tvkdno.getText().toString().trim(), tvkdno.getText().toString().trim());
					clipboard.setPrimaryClip(clip);
				}
				// The toast appears after either branch.
				ToastUtil.showToast(DownWulAct.this,"复制成功");
				break;
		}
	}
	final Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				case 4100:
					// State codes "0" to "4" each map to a label. Any other value, including the
					// empty string that optString gives when State is absent, leaves the title
					// unchanged.
					if (State.equals("0")) {
						tvtitle.setText("未发货");
					} else if (State.equals("1")) {
						tvtitle.setText("已揽收");
					} else if (State.equals("2")) {
						tvtitle.setText("在途中");
					} else if (State.equals("3")) {
						tvtitle.setText("已签收");
					} else if (State.equals("4")) {
						tvtitle.setText("其他");
					}
					if (type == 1) {
						tvkdname.setText(ShipperCode);
						tvkdno.setText(LogisticCode);
					}
					// A missing or empty trace array leaves the step view as it was.
					if (Traces != null && Traces.length() > 0) {
						wlInfos.clear();
						for (int i = 0; i < Traces.length(); i++) {
							JSONObject map = Traces.optJSONObject(i);
							WlInfo wlinfo = new WlInfo(map);
							// Each step's text is the accept time, a newline, then the station.
							wlInfos.add(wlinfo.AcceptTime + "\n" + wlinfo.AcceptStation);
						}
						if (wlInfos != null && wlInfos.size() > 0) {
							// The completed position is set to the number of steps, for example 3
							// for three traces. Both line colours use the same gray.
							stepView.setStepsViewIndicatorComplectingPosition(wlInfos.size())//设置完成的步数
									.reverseDraw(false)
									.setStepViewTexts(wlInfos)//总步骤
									.setLinePaddingProportion(1.5f)//设置indicator线与线间距的比例系数
									.setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(DownWulAct.this, R.color.grgray))//设置StepsViewIndicator完成线的颜色
									.setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(DownWulAct.this, R.color.grgray))//设置StepsViewIndicator未完成线的颜色
									.setStepViewComplectedTextColor(ContextCompat.getColor(DownWulAct.this, R.color.text_color))//设置StepsView text完成的颜色
									.setStepViewUnComplectedTextColor(ContextCompat.getColor(DownWulAct.this, R.color.grgray))//设置StepsView text未完成的颜色
									.setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(DownWulAct.this, R.drawable.wlcom))//设置StepsViewIndicator CompleteIcon
									.setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(DownWulAct.this, R.drawable.wlcomfalse))//设置StepsViewIndicator DefaultIcon
									.setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(DownWulAct.this, R.drawable.wlcomfalse));//设置StepsViewIndicator AttentionIcon
						}
					}
					break;
				case 36865:
					// An empty server message falls back to a generic retry text.
					ToastUtil.showToast(DownWulAct.this, Stringutil.isEmptyString(errorlog) ? "请求异常！请重试" : errorlog);
					break;

			}
		}
	};
	/**
	 * 获取物流信息
	 */
	public void getorderThread(){
		// The dialog opens before the thread starts, and the handler closes it on success and on
		// error alike.
		ShowDialog.startProgressDialog(this, "请稍后...");
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getorderResult();
				} catch (Exception e) {
					// Any failure, including a JSON parse error, sends 36865. errorlog may still
					// hold an earlier message or be null.
					myhandler.sendEmptyMessage(36865);
				}
			}
		});
		thread.start();
	}
	public void getorderResult() throws Exception {
		HashMap<String,String> data =new HashMap<String, String>();

		data.put("customer_id", userid);
		data.put("order_no", orderinfo.OrderNo);
		data.put("checkValue", CommentUtil.getUUID(this));

		JSONObject jsonObject = HttpUtil.PostsfgJson("getSfgOrderSendInfoV3_1.do",data);
		String returnCode = jsonObject.getString("returncode");
		errorlog = jsonObject.getString("returnmsg");

		if(returnCode.equals("00")){
			JSONObject resjson=null;
			String resData = jsonObject.optString("resData");
			// resData is a string that holds escaped JSON. unescapeJava turns sequences such as \"
			// back into quotes before parsing, so {\"State\":\"2\"} becomes {"State":"2"}.
			resjson=new JSONObject(StringEscapeUtils.unescapeJava(resData));
			State=resjson.optString("State");
			Traces=resjson.optJSONArray("Traces");
			if(type==1){
				LogisticCode=resjson.optString("LogisticCode");
				// The courier name comes from the top-level response, not from resData.
				ShipperCode=jsonObject.optString("send_company");
			}

			myhandler.sendEmptyMessage(4100);

		}else{
			myhandler.sendEmptyMessage(36865);
		}
	}
}
