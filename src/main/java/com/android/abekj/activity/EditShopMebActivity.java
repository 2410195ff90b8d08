/*
 * Shows the user's withdrawal account details: phone, name, ID number, bank and card number, with
 * a button that opens the edit screen. onCreate binds the views and attaches space-inserting
 * watchers to the card and ID fields. Each onResume with a network connection starts a background
 * thread that posts the customer id. That thread builds a Txinfo from resData and sends 4098 to
 * the handler, which fills the fields; on error it sends 36865 for a toast. Because the fetch runs
 * in onResume, returning from the edit screen reloads the data.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.entity.Txinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.AddSpaceTextWatcher;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class EditShopMebActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout txbankrel;//银行选择
	private EditText edphone;//手机
	private TextView tvuserbankname;//收款银行
	private EditText edusername;//姓名
	private EditText edusericard;//身份证号
	private EditText eduserbankno;//银行卡号
	private TextView editbtn;//修改信息
	private String errorlog;
	private Button btngpexit;
	private Txinfo txinfo;

	/**
	 * Paired by index with editTexts: slot 0 is the bank card field and slot 2 is the ID card
	 * field.
	 */
	private AddSpaceTextWatcher[] asEditTexts = new AddSpaceTextWatcher[3];
	private EditText[] editTexts = new EditText[3];
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editshopmeb_main);
		initBarUtils.setWindowImmersiveState(this);
    	show();
    }


    @Override
    protected void onResume() {
    	super.onResume();
    	// With no network, no request is made and the fields keep their current values.
    	if(CommentUtil.isNetworkConnected(this)){
    		getblandata();
    	}
	}
    void show(){
		btngpexit=(Button)findViewById(R.id.btngpexit);
		btngpexit.setOnClickListener(this);
		editbtn=(TextView)findViewById(R.id.editbtn);//修改信息
		editbtn.setOnClickListener(this);
		txbankrel=(RelativeLayout)findViewById(R.id.txbankrel);//银行选择
		edphone=(EditText)findViewById(R.id.edphone);//手机
		tvuserbankname=(TextView)findViewById(R.id.userbankname);//收款银行
		edusername=(EditText)findViewById(R.id.username);//姓名
		edusericard=(EditText)findViewById(R.id.usericard);//身份证号
		eduserbankno=(EditText)findViewById(R.id.userbankno);//银行卡号

		editTexts[0] = eduserbankno;
		editTexts[2] = edusericard;
		// Each watcher gets its own second argument, 48 for the card number and 21 for the ID
		// number, and its own spacing type.
		asEditTexts[0] = new AddSpaceTextWatcher(editTexts[0], 48);
		asEditTexts[0].setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);
		asEditTexts[2] = new AddSpaceTextWatcher(editTexts[2], 21);
		asEditTexts[2].setSpaceType(AddSpaceTextWatcher.SpaceType.IDCardNumberType);
    }
    /**
     * 获取用户提现信息
     */
    private void getblandata() {
		// Runs the request off the main thread. An exception sends 36865 so the handler can show
		// the error.
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getmuinfo();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(36865);
				}
			}
		});
		thread.start();

    }
    public void getmuinfo() throws Exception {
		HashMap<String,String> data =new HashMap<String, String>();
		data.put("customer_id",  userid);
		// Only the customer id is sent. txinfo is set on this worker thread before 4098 is sent.
		JSONObject jsonObject = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do",data);
		String returnCode = jsonObject.getString("returncode");
		errorlog = jsonObject.getString("returnmsg");

		if(returnCode.equals("00")){
			// optJSONObject returns null when resData is missing or is not an object, and that
			// null is passed to Txinfo as is.
			JSONObject obj=jsonObject.optJSONObject("resData");
			txinfo=new Txinfo(obj);
			handler.sendEmptyMessage(4098);
		}else{
			handler.sendEmptyMessage(36865);
		}
    }


	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Every message closes any progress dialog first.
        	ShowDialog.stopProgressDialog();
        	switch (msg.what) {
			case 4098:  //获取用户账户金额的余额------提现账户信息
				if(txinfo!=null){
					// A phone number already on file is shown locked. The field is editable only
					// when the server returns none.
					if(!Stringutil.isEmptyString(txinfo.phone)){
						edphone.setText(txinfo.phone);
						edphone.setEnabled(false);
					}else{
						edphone.setEnabled(true);
					}

					edusername.setText(txinfo.name);
					edusericard.setText(txinfo.id_card);
					// An empty bank name shows a prompt to choose one instead.
					if(Stringutil.isEmptyString(txinfo.bank)){
						tvuserbankname.setText("请选择银行");
					}else{
						tvuserbankname.setText(txinfo.bank);
					}

					eduserbankno.setText(txinfo.user_account);
				}
				break;
        		case 36865://错误回调
        			Toast.makeText(EditShopMebActivity.this, Stringutil.isEmptyString(errorlog) ? "请求异常！请刷新"
							: errorlog, Toast.LENGTH_SHORT).show();
        			break;
        		}
        }
    };
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btngpexit://点击返回
				finish();
				break;
			case R.id.editbtn://点击修改信息
			// Opens ShopMebInfo for editing. When the user comes back, onResume fetches the data
			// again.
			Intent showint=new Intent();
			showint.setClass(this,ShopMebInfo.class);
			startActivity(showint);
				break;

		}

	}
}
