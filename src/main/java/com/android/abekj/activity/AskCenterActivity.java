/*
 * Collects a complaint made of a phone number, an SMS verification code and at most 500 characters
 * of text, and posts it to the server. Both network calls run on plain background threads and
 * report back by sending message codes to the shared handler, which updates the UI on the main
 * thread. errorlog carries the server's returnmsg from the worker thread to the handler's toasts.
 * The get-code button starts a 90-second countdown and then requests the code, and submission
 * waits for a confirmation dialog whose callback, Ontrueclik, starts the upload.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AskCenterActivity extends BaseActivity {

	private EditText tvcontent;
	private Button powerback;
	private Button mebadd;
    private Button btngetcode;
    /**
     * Drives the countdown. A new one is made on each delay() call, and the handler cancels it
     * when time runs out or the code request fails.
     */
    Timer timer;
    EditText userphone;
    EditText usercode;
    /**
     * Seconds left on the countdown, decremented on the timer thread and read by the handler.
     */
    private int time;
    /**
     * Server returnmsg from the latest request, written on a worker thread before the handler
     * message is sent.
     */
    private String errorlog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_main);
		initBarUtils.setWindowImmersiveState(this);
		onResume();
    	intviews();
	}
	
	private void intviews(){
		tvcontent = (EditText) findViewById(R.id.smscontent);
		tvcontent.setGravity(Gravity.TOP);
		tvcontent.setSingleLine(false);
		tvcontent.setHorizontallyScrolling(false);
		
		powerback = (Button) findViewById(R.id.powerback);
        btngetcode = (Button) findViewById(R.id.btngetcode);
        btngetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userphone is assigned later in intviews, but this listener reads it only at
                // click time.
                String phone = userphone.getText().toString();
                if (CommentUtil.isMobilePhoneNumber(phone)) {
                    delay();
                    sendmsg();
                } else {
                    ToastUtil.showToast(AskCenterActivity.this, "请输入手机号");
                }
            }
        });
        userphone = (EditText) findViewById(R.id.userphone);
        usercode = (EditText) findViewById(R.id.usercode);
		powerback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mebadd = (Button) findViewById(R.id.smstsbtn);
		mebadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = userphone.getText().toString();
				String ver = usercode.getText().toString();
				String msg = tvcontent.getText().toString();
				if (!CommentUtil.isMobilePhoneNumber(phone)) {
					ToastUtil.showToast(AskCenterActivity.this, "请输入正确的手机号");
					return;
				}
				if (Stringutil.isEmptyString(ver)) {
					ToastUtil.showToast(AskCenterActivity.this, "请输入有效的验证码");
					return;
				}
				if (Stringutil.isEmptyString(msg)) {
					ToastUtil.showToast(AskCenterActivity.this, "投诉内容不能为空");
					return;
				}
				// Counts characters in the field, so a 501-character complaint is rejected here
				// before any dialog appears.
				if (tvcontent.getText().length() > 500) {
					ToastUtil.showToast(AskCenterActivity.this, "投诉内容不能超过500字");
					return;
				}
				// Tagged 10 so that Ontrueclik knows to submit once the user confirms.
				ShowAlter("提示", "您要现在投诉吗？", "取消", "确定", true, 10);
			}
		});
	}

    public void sendmsg() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    SendSms();
                } catch (Exception e) {
                    // Any exception, such as a network or JSON failure, becomes the failure code
                    // that resets the button.
                    handler.sendEmptyMessage(4101);
                }
            }
        }).start();
    }

    private void SendSms() throws Exception {
        Map<String,String> param = new HashMap<String,String>();
        param.put("uname", userphone.getText().toString());
        JSONObject objm = HttpUtil.Post("verifyBFAppRegCode.do", param);
        String ispw = objm.getString("returncode");
        errorlog = objm.getString("returnmsg");
        // "00" means success. The toast then shows the server message and 4100 only refreshes the
        // countdown, while any other code sends 4101, which stops the timer and re-enables the
        // button.
        if (ispw.equals("00")) {
        	runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showToast(AskCenterActivity.this, Stringutil.isEmptyString(errorlog)?"请求异常！请刷新":errorlog);
				}
			});
            handler.sendEmptyMessage(4100);
        } else {
            handler.sendEmptyMessage(4101);
        }
    }

    public void delay() {
        time = 90;
        //验证码
        timer = new Timer();

        btngetcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
        btngetcode.setEnabled(false);
        usercode.setEnabled(true);
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(4100); // update countdown button
                time--;
            }
        };
        // First fires after one second and then every second. Starting from 90, the button counts
        // down and is re-enabled once the handler sees time at 0 or below, after about 90 ticks.
        timer.schedule(task, 1000, 1000);
    }
    
    @Override
    public void Ontrueclik(int what) {
    	super.Ontrueclik(what);
    	// 10 is the confirmed submit dialog. 0 is the tag of the success alert raised for 4097,
    	// and it closes the screen.
    	if (what == 10) {
    		getdata();
		}else if (what == 0) {
			finish();
		}
    }
    
    private void getdata(){
    	// The handler stops this dialog on every message it gets, so it is cleared whatever the
    	// outcome.
    	ShowDialog.startProgressDialog(this, "提交中,请稍后...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					getMlist();
				} catch (Exception e) {
					e.printStackTrace();handler.sendEmptyMessage(36865);
				}
			}
		}).start();
    }
    
    public void getMlist() throws Exception {
    	Map<String,String> param = new HashMap<String,String>();
		// userid and mc_id are not declared in this class, so they are inherited from
		// BaseActivity.
		param.put("customer_id", userid);
		param.put("customer_tel", userphone.getText().toString());
		param.put("mc_id", mc_id);
		param.put("msg", tvcontent.getText().toString());
		param.put("verifyCode", usercode.getText().toString());
        JSONObject objm = HttpUtil.Post("addBFMcAdviseByCustomer.do", param);
        String ispw = objm.getString("returncode");
        errorlog = objm.getString("returnmsg");
        if (ispw.equals("00")){
            handler.sendEmptyMessage(4097);
        } else{
            handler.sendEmptyMessage(36865);
        }
    }
    
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	ShowDialog.stopProgressDialog();
            switch (msg.what) {
			case 4097:
				ShowAlter("投诉提交", Stringutil.isEmptyString(errorlog)?"投诉已提交，后台审核中":errorlog, "", "确定", false, 0);
				break;
			case 4100:
                // Shared by countdown ticks and by a successful code request. The reset branch
                // below runs only once time has dropped to 0 or below.
                btngetcode.setEnabled(false);
                btngetcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
                btngetcode.setText("(" + time + "S)");
                if (time <= 0) {
                    btngetcode.setText("获取验证码");
                    btngetcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    btngetcode.setEnabled(true);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                break;
            case 4101:
                btngetcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                btngetcode.setText("获取验证码");
                btngetcode.setEnabled(true);
                if (timer != null) {
                    timer.cancel();
                }
                ToastUtil.showToast(AskCenterActivity.this, Stringutil.isEmptyString(errorlog)?"请求异常！请刷新":errorlog);
                break;
             case 36865:
            	 ToastUtil.showToast(AskCenterActivity.this, Stringutil.isEmptyString(errorlog)?"请求异常！请刷新":errorlog);
            	 break;
           }
        }
    };
}
