/*
 * Runs a withdrawal screen that loads the user's account and balance, checks the typed amount, and
 * submits it after SMS code entry. Network calls run on worker threads. Each worker reports back
 * by sending a numeric code to myhandler, whose switch updates the views on the main thread. Valid
 * input opens a bottom popup with a four-digit keypad, starts a 90-second resend countdown and
 * requests an SMS. The fourth digit closes the popup and posts the encrypted withdrawal request.
 * The views, the imInfo/txinfo results, resultStr, smscode and the timer are fields shared by all
 * these steps.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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

public class CreditTxActivity extends BaseActivity implements OnClickListener   {
	 
	   private EditText usertxmonet;
	   private TextView tvtxdes,tvsummoney,useracount,useracountbank,useracountname,tv_tx_flv;
	   private Button tsback,savebtn;
	   private ImInfo imInfo;
	   private Txinfo txinfo;
       private RelativeLayout txmangelay;
       /**
        * Holds the last server returnmsg; each request overwrites it, and the handler and dialogs
        * read it later to show the message.
        */
       private String resultStr;
       private PopupWindow popupWindow;
       /**
        * Holds the SMS digits typed so far, one string each. The keypad never lets it grow past
        * four entries.
        */
       private ArrayList<String> mList;
       private LinearLayout pay_keyboard_one;
       private LinearLayout pay_keyboard_two;
       private LinearLayout pay_keyboard_three;
       private LinearLayout pay_keyboard_four;
       private LinearLayout pay_keyboard_five;
       private LinearLayout pay_keyboard_six;
       private LinearLayout pay_keyboard_seven;
       private LinearLayout pay_keyboard_eight;
       private LinearLayout pay_keyboard_nine;
       private LinearLayout pay_keyboard_zero;
       private LinearLayout pay_keyboard_del;
       private TextView sms_box1; 
       private TextView sms_box2;
       private TextView sms_box3;
       private TextView sms_box4; 
       /**
        * Receives the joined digits once four are typed, and is sent as verifyCode. It is reset to
        * empty when the popup opens and when the delete key is pressed.
        */
       private String smscode; 
       private Button smscanlbtn; 
       private TextView tverror,getcode;
       /**
        * Seconds left on the resend countdown. The timer thread decrements it and the handler
        * reads it.
        */
       private int time; 
       Timer timer;
	   
       /**
        * intiview must run before getblandata, because the handler that receives the account data
        * writes into the views it looks up.
        */
       @Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.myws_main);
    	initBarUtils.setWindowImmersiveState(this);
    	
    	intiview();
    	getblandata();
	} 
       
       //获取账户余额
   	private void  getblandata(){
   		            // The network request cannot run on the main thread, so it runs here. Any
   		            // exception becomes message 36865, which shows resultStr or a generic error
   		            // toast.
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
   	 * Sends the customer id and device UUID. On returncode "00" it builds imInfo from the whole
   	 * response and txinfo from its resData object, then sends 4097 so the views are filled. Any
   	 * other code sends 36865. imInfo stays null until this succeeds, which keeps the save button
   	 * from doing anything.
   	 */
   	public void getmuinfo() throws Exception{
   			       HashMap<String, String> param = new HashMap<String, String>();
   			       param.put("customer_id", userid);
   			       param.put("checkValue", CommentUtil.getUUID(this));
   			       JSONObject jsonobj = HttpUtil.PostJson("xygPlatformCustomerAgUserAccountByCustomerIdV2_7_1.do", param);
   	 			   String code=jsonobj.getString("returncode");
   				   resultStr=jsonobj.getString("returnmsg");
   				    if(code.equals("00")){ 
   					      imInfo=new ImInfo(jsonobj);
   						  JSONObject jsonobj2= jsonobj.optJSONObject("resData");
   						  txinfo=new Txinfo(jsonobj2);
   						  myhandler.sendEmptyMessage(4097);
   				   }else{ 
   					      myhandler.sendEmptyMessage(36865);
   				   } 
   		}
       
    
   	   private void intiview() { 
   		  
   		  tv_tx_flv=(TextView)findViewById(R.id.tv_tx_flv);
   		  useracountbank=(TextView)findViewById(R.id.useracountbank);
   		  useracount=(TextView)findViewById(R.id.useracount);
   		  useracountname=(TextView)findViewById(R.id.useracountname);
 
   		  usertxmonet=(EditText)findViewById(R.id.usertxmonet);
   		  // Focus is requested here so the delayed showSoftInput call below has a focused target.
   		  usertxmonet.setFocusable(true);
   		  usertxmonet.setFocusableInTouchMode(true);
   		  usertxmonet.requestFocus();
   		  usertxmonet.addTextChangedListener(watcher);
   		  
   		  // A 300 ms delay gives the layout time to attach, because showing the keyboard on a view
   		  // that is not yet ready has no effect.
   		  myhandler.postDelayed(new Runnable() {
   			@Override
   			public void run() {
   			   InputMethodManager inputManager =
 		        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 		         inputManager.showSoftInput(usertxmonet,InputMethodManager.SHOW_IMPLICIT);
   			}
   		},300);
   		  
   		  tsback=(Button)findViewById(R.id.tsback);
   		  tsback.setOnClickListener(new OnClickListener() {  
				@Override
				public void onClick(View arg0) {
					CreditTxActivity.this.finish();	 
				 }
			}); 
   		  
   		  
   		  savebtn=(Button)findViewById(R.id.savebtn); 	
   		  // Checks run in order: account data loaded, amount non-empty, not below
   		  // withdraw_limit_amt, not above txinfo.balance. Only then is 4098 sent, which opens the
   		  // SMS step.
   		  savebtn.setOnClickListener(new NoDoubleClickListener() { 
   			 @Override
 			public void onNoDoubleClick(View view) { 					 
 				 if(imInfo!=null){ 
						 if(!Stringutil.isEmptyString(usertxmonet.getText().toString())){
						       try {
    							// Example: with a limit of "100", an entry of "50" gets the
    							// minimum-amount toast; with a balance of "300.00", an entry of
    							// "350" fails the next check. Both sides are converted through
    							// BigDecimal and compared as doubles.
    							if(new BigDecimal(usertxmonet.getText().toString()).doubleValue()<new BigDecimal(imInfo.withdraw_limit_amt).doubleValue()){
    								ToastUtil.showToast(CreditTxActivity.this, "提现金额不能小于最小提现额度");
    							}else{
    								if(new BigDecimal(usertxmonet.getText().toString()).doubleValue()>new BigDecimal(txinfo.balance).doubleValue()){
    									ToastUtil.showToast(CreditTxActivity.this, "金额超出可提金额");
    								}else{
    						              myhandler.sendEmptyMessage(4098);
    								}
    							} 
						       } catch (NumberFormatException e) {
						    	   // Reached when the entry, or either server value, cannot be
						    	   // parsed by BigDecimal, for example "1.2.3".
						    	   ToastUtil.showToast(CreditTxActivity.this, "请输入正确的金额");
						       }
						 }   
 				 } 	
			}
		});
   		  
   		  tvtxdes=(TextView)findViewById(R.id.tvtxdes);  
   		  tvsummoney=(TextView)findViewById(R.id.tvsummoney);  

   		  txmangelay=(RelativeLayout)findViewById(R.id.txmangelay);
   		  txmangelay.setOnClickListener(CreditTxActivity.this);  
   	}
    
   	/**
   	 * Only onTextChanged does work. It enables the save button and gives it the active background
   	 * whenever the amount field is non-empty, and disables it when the field is cleared.
   	 */
   	private TextWatcher watcher=new TextWatcher() {
  		@Override  
  		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
  				int arg3) { 
  	        if(!Stringutil.isEmptyString(usertxmonet.getText().toString())){
  	        	savebtn.setBackgroundResource(R.drawable.tx_btn_true);
  	        	savebtn.setEnabled(true); 
  	        }else{
  	        	savebtn.setBackgroundResource(R.drawable.tx_btn_false);
  	        	savebtn.setEnabled(false); 
  	        } 
  		}
  		
  		@Override
  		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
  				int arg3) {
  		}
  		
  		@Override
  		public void afterTextChanged(Editable arg0) {
  		}
    }; 
	   
    /**
     * Every worker result arrives here on the main thread. The progress dialog is closed first,
     * whatever the message.
     */
    Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog(); 
			switch (msg.what) {
			// Fills the notice (parsed as HTML), account holder, bank, account number, fee text
			// and balance from the loaded imInfo and txinfo.
			case 4097:
				   tvtxdes.setText(Html.fromHtml(imInfo.customer_notice));    
				   useracountname.setText(txinfo.name);    
				   tv_tx_flv.setText("提现手续费(元):"+imInfo.withdraw_cash_fee_percent);
				   useracountbank.setText(txinfo.bank);    
				   useracount.setText(txinfo.user_account); 
				   tvsummoney.setText("￥"+txinfo.balance);
				break; 
			case 36865:
					Toast.makeText(CreditTxActivity.this, Stringutil.isEmptyString(resultStr)?"请求异常！请刷新":resultStr, Toast.LENGTH_SHORT).show();
				break;
			// Any earlier countdown is cancelled before delay() creates a new timer, so two timers
			// never tick the same label. Then the popup opens and the SMS request is sent.
			case 4098:
				    if(timer!=null){
 		        		timer.cancel(); 
 		        	}
 		           oncreatSmsPop();
 		           delay();
 		           sendmsg();
				break;  
			// The failure alert uses resultStr when the server gave one, else a default message.
			case 36866:
				       ShowAlter("", Stringutil.isEmptyString(resultStr)?"提现失败!":resultStr, "再试一次","返回", true,1);
				   break;
			// Sent when the SMS request fails. The countdown stops, the code button becomes usable
			// again, and the error shows inside the popup.
			case 4101:
					getcode.setBackgroundResource(R.drawable.roundbutton);
	        		getcode.setText("验证码");
		            getcode.setEnabled(true);
	        		if(timer!=null){
		        		 timer.cancel(); 
		        	}
				    tverror.setText(Stringutil.isEmptyString(resultStr)?"请求异常！请刷新":resultStr);
				   break;
			// Sent once per second by the timer and once after a successful SMS send. The button
			// shows the seconds left, and when time reaches 0 the label, background and click are
			// restored and the timer is cancelled.
			case 4100: 
				    getcode.setEnabled(false);
	        		getcode.setBackgroundResource(R.drawable.roundbuttonno);
	        		getcode.setText("("+time+"S)");
	        		if(time<=0){
	        			getcode.setText("验证码");
	        			getcode.setBackgroundResource(R.drawable.roundbutton);
	        			getcode.setEnabled(true);
	        			if(timer!=null){
	        				timer.cancel();
	        			}
	        		} 
				break;
			// Sent when submit gets returncode "09". The alert passes 0 as its last argument, and
			// Ontrueclik handles tag 0 by opening CheckLoginActivity.
			case 4104:
				   ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码" , "取消","重新登录", true, 0);
			    break; 
			}
		};
	};
    
	 /**
	  * Shows the progress dialog on the main thread before the worker starts. Every handler
	  * message closes it, and so does the success runnable in submit.
	  */
	 private void  SubmitThreat(){ 
		    ShowDialog.startProgressDialog(this, "请稍后...");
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
      * Builds the withdrawal JSON from the account fields, the SMS code and the typed amount. It
      * encrypts the JSON with Des3 keyed by the device UUID, and sends it as checkValue with the
      * plain customer id.
      */
     public void submit() throws Exception{ 
       	      JSONObject soap=new JSONObject();
       	      soap.put("uname", userphone);
       	      soap.put("customer_id",userid);
       	      soap.put("customer_name",txinfo.name);
       	      soap.put("account_type",txinfo.bank);
       	      soap.put("account_code",txinfo.user_account);
       	      soap.put("verifyCode",smscode);
       	      soap.put("pay",usertxmonet.getText().toString());
   	    	  Map<String, String> params=new HashMap<String, String>();
   	    	  params.put("checkValue",Des3.encode(soap.toString(), CommentUtil.getUUID(this)));
   	    	  params.put("customer_id",userid);
		      JSONObject jsonobj = HttpUtil.PostJson("addXYGCustomerShareBalanceWithdrawSafeV2_7_1.do", params);
		      String returncode=jsonobj.getString("returncode");
		      resultStr=jsonobj.getString("returnmsg");
 	      // On "00" the success dialog is shown through runOnUiThread instead of the handler, so
 	      // it must also close the progress dialog itself.
 	      if(returncode.equals("00")){
 		         runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.stopProgressDialog();
							ShowADv();
						}
				 });    
 		     
 	      }else if(returncode.equals("09")){
                   myhandler.sendEmptyMessage(4104);
 	      }else{
               myhandler.sendEmptyMessage(36866);
          }
     }

	/**
	 * Tag 0 comes from the alert raised for returncode "09".
	 */
	@Override
	public void Ontrueclik(int tag) {  
		super.Ontrueclik(tag);
		if(tag==0){
		     startActivity(new Intent(CreditTxActivity.this,CheckLoginActivity.class));    
		}   
	}  
    
	/**
	 * Any exception from SendSms is mapped to 4101, so the countdown stops and the button can be
	 * pressed again.
	 */
	public void sendmsg(){  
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
	  * Requests a code for the stored phone number. On "00" it toasts the server message and sends
	  * 4100 to refresh the countdown label at once; otherwise it sends 4101.
	  */
	 private void SendSms() throws Exception{  
		    Map<String, String> param = new HashMap<String, String>();
		    param.put("uname", userphone);
		    JSONObject jsonobj = HttpUtil.Post("verifyBFAppRegCode.do", param);
			String code=jsonobj.getString("returncode");
			resultStr=jsonobj.getString("returnmsg");
		    if(code.equals("00")){
			         runOnUiThread(new Runnable() {
								@Override
								public void run() {
                                      ToastUtil.showToast(CreditTxActivity.this, Stringutil.isEmptyString(resultStr)?"请求异常！请刷新":resultStr);
								}
					 }); 
				 myhandler.sendEmptyMessage(4100);
		    }else{
				 myhandler.sendEmptyMessage(4101);
			} 
   }
	 
	  /**
	   * Sets time to 90 and disables the code button before scheduling, so it cannot be pressed
	   * again during the countdown.
	   */
	  public void delay() { 
		        time=90;
	        	timer=new Timer();
	        	getcode.setEnabled(false);
	            getcode.setBackgroundResource(R.drawable.roundbuttonno);
		    	// Starts one second from now and repeats every second. Each tick sends 4100 and
		    	// then decrements time, so the label counts down from about 90 until the handler
		    	// sees 0 and cancels.
		    	timer.schedule(new TimerTask() { 
					@Override
					public void run() { 
							myhandler.sendEmptyMessage(4100);
							time--;
					} 
				},1000,1000); 
	} 

	/**
	 * Changes the alpha of the whole activity window. 0.5f dims the screen behind the popup, and
	 * 1f restores it on dismiss.
	 */
	public void backgroundAlpha(float i) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = i;
		getWindow().setAttributes(lp);
	}

	
	/**
	 * Creates a new popup on each call and resets mList and smscode, so no digits survive from an
	 * earlier attempt.
	 */
	private void oncreatSmsPop() {
       	mList = new ArrayList<String>();
       	mList.clear();
        smscode="";
		View view = LayoutInflater.from(this).inflate(R.layout.sms_pop, null);
		IniPopView(view);
		popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// The popup is not focusable, so digits come only from the keypad layouts wired in
		// IniPopView, not from the system keyboard.
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0x000000);
		popupWindow.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// Consuming ACTION_OUTSIDE keeps the popup open when the user taps outside it. Only the
		// cancel button or a fourth digit closes it.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					return true;
				}
				return false;
			}
		});
		// savebtn only supplies a window token; Gravity.BOTTOM with zero offsets places the popup
		// at the screen bottom.
		popupWindow.showAtLocation(savebtn, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Looks up the popup's views into the activity fields, which updates getcode and tverror for
	 * the handler. The digit keys and cancel button all go to this activity's onClick.
	 */
	private void  IniPopView(View view){ 
		        tverror=(TextView)view.findViewById(R.id.tverror); 
		        getcode=(TextView)view.findViewById(R.id.getcode);
		        // A manual resend cancels any running countdown before starting a new one and
		        // requesting another code.
		        getcode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(timer!=null){
			        		timer.cancel(); 
			        	}
			           delay();
			           sendmsg();
					}
				});
       		    sms_box1 = (TextView) view.findViewById(R.id.sms_box1);
				sms_box2 = (TextView) view.findViewById(R.id.sms_box2);
				sms_box3 = (TextView) view.findViewById(R.id.sms_box3);
				sms_box4 = (TextView) view.findViewById(R.id.sms_box4);
				smscanlbtn=(Button)view.findViewById(R.id.smscanlbtn);
				pay_keyboard_one = (LinearLayout) view.findViewById(R.id.pay_keyboard_one);
				pay_keyboard_two = (LinearLayout) view.findViewById(R.id.pay_keyboard_two);
				pay_keyboard_three = (LinearLayout) view.findViewById(R.id.pay_keyboard_three);
				pay_keyboard_four = (LinearLayout) view.findViewById(R.id.pay_keyboard_four);
				pay_keyboard_five = (LinearLayout) view.findViewById(R.id.pay_keyboard_five);
				pay_keyboard_six = (LinearLayout) view.findViewById(R.id.pay_keyboard_six);
				pay_keyboard_seven = (LinearLayout) view.findViewById(R.id.pay_keyboard_seven);
				pay_keyboard_eight = (LinearLayout) view.findViewById(R.id.pay_keyboard_eight);
				pay_keyboard_nine = (LinearLayout) view.findViewById(R.id.pay_keyboard_nine);
				pay_keyboard_zero = (LinearLayout) view.findViewById(R.id.pay_keyboard_zero);
				pay_keyboard_del = (LinearLayout) view.findViewById(R.id.pay_keyboard_del);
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
	  * Each digit key appends its digit only while fewer than four are stored, so further presses
	  * are ignored. Delete clears all digits rather than the last one.
	  */
	 @Override 
	public void onClick(View view) {
		    switch (view.getId()) {
			case R.id.pay_keyboard_one:
	               if(mList.size()<4){
	                  mList.add("1");
		        	   updateUi();
	               }
			  break; 
			case R.id.pay_keyboard_two:
					if(mList.size()<4){
	                   mList.add("2");
		        	    updateUi();
					}
				break;
			case R.id.pay_keyboard_three:
				if(mList.size()<4){
                      mList.add("3");
	        	        updateUi();
				}
				break;
			case R.id.pay_keyboard_four:
				if(mList.size()<4){
                        mList.add("4");
	        	       updateUi();
				}
				break;
			case R.id.pay_keyboard_five:
				if(mList.size()<4){
                       mList.add("5");
	        	       updateUi();
				}
				break;
			case R.id.pay_keyboard_six:
				if(mList.size()<4){
                       mList.add("6");
	        	       updateUi();
				} 
				break;
			case R.id.pay_keyboard_seven:
				if(mList.size()<4){
                       mList.add("7");
	        	       updateUi();
				} 
				break;
			case R.id.pay_keyboard_eight:
					if(mList.size()<4){
						mList.add("8");
		        	     updateUi();
					} 
				break;
			case R.id.pay_keyboard_nine:
				if(mList.size()<4){
						  mList.add("9");
			        	  updateUi();
				} 
				break;
			case R.id.pay_keyboard_zero:
				if(mList.size()<4){
						  mList.add("0");
			        	  updateUi();
				} 
				break;
			case R.id.pay_keyboard_del:
					  mList.clear();
					  smscode="";
					  updateUi(); 
				break;
			case R.id.smscanlbtn:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			// txmangelay is on the main layout and is wired in intiview, not in the popup.
			case R.id.txmangelay:
				         startActivity(new Intent(CreditTxActivity.this,MyacountlistActivity.class));
				break;
			default:
				break;
			}		 
	}
	
	/**
	 * Copies mList into the four boxes, leaving the unused ones empty.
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
		// Example: keys 1, 2, 3, 4 fill all boxes and smscode becomes "1234". The popup is
		// dismissed and the submission starts at once, with no separate confirm step.
		if (mList.size() == 4) {
			 for(int i=0;i<mList.size(); i++){
				  smscode+=mList.get(i);
			 }    

		   if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		   SubmitThreat();
		}
 
	}  
	
    /**
     * Shows a full-screen success dialog that cannot be cancelled, with the server message. Its
     * button closes the dialog and finishes the activity.
     */
    public void ShowADv(){ 
	     final Dialog dialog = new Dialog(this, R.style.noBgFullScreen);
	     View view = LayoutInflater.from(this).inflate(R.layout.txsucess_dilog, null);
         TextView tvsendm=(TextView) view.findViewById(R.id.tvsendm);  
         tvsendm.setText(resultStr);  
         TextView pickButton = (TextView) view.findViewById(R.id.pickbtn); 
         dialog.setContentView(view); 
         dialog.setCancelable(false); 
         dialog.show(); 
         pickButton.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				      dialog.dismiss(); 
				      CreditTxActivity.this.finish(); 
			}
		 });   
    }
    
	/**
	 * A popup left showing when the activity is destroyed would leak its window, so it is
	 * dismissed and the reference dropped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow=null;
		} 
	} 
 }
