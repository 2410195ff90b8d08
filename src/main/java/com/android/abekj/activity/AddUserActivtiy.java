/*
 * Gets a phone number from the user, either typed in or picked in SortListViewMainActivity, and
 * returns it to the caller as the "phone" extra with RESULT_OK. The text watcher keeps the add
 * button enabled only while the field is not empty, and the button then checks the number's format
 * before finishing. A number picked from the contact list is passed straight back without that
 * format check.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

public class AddUserActivtiy extends BaseActivity {
	private Button powerback,mebadd; //返回键//添加按钮
	private Button add_btn; //通讯录
	private EditText edphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduser_main);
		initBarUtils.setWindowImmersiveState(this);
		intviews();
	}

	private void intviews() {
		add_btn= (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddUserActivtiy.this, SortListViewMainActivity.class);
				// Request code 17 is the one onActivityResult matches.
				startActivityForResult(intent,17);
			}
		});
		//手机号

		edphone = (EditText) findViewById(R.id.edphone);
		edphone.addTextChangedListener(watcher);
		//返回键
		powerback = (Button) findViewById(R.id.powerback);
		powerback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddUserActivtiy.this.finish();
			}
		});
		//添加按钮
		mebadd = (Button) findViewById(R.id.addbtn);
		mebadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text has to pass CommentUtil.isMobilePhoneNumber; otherwise the
				// activity stays open and shows a toast.
				if (CommentUtil.isMobilePhoneNumber(edphone.getText().toString().trim())){
					Intent intent=new Intent();
					intent.putExtra("phone",edphone.getText().toString().trim());
					setResult(RESULT_OK, intent);
					AddUserActivtiy.this.finish();
				}else {
					ToastUtil.showToast(AddUserActivtiy.this,"请输入正确的手机号码");
				}
			}
		});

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
			// Only emptiness matters here; a short or malformed number still enables the button
			// and is turned away on click.
			if (edphone.getText().length()!=0){
					mebadd.setBackground(getResources().getDrawable(R.drawable.roundbutton));
					mebadd.setEnabled(true);
			}else {
				mebadd.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
				mebadd.setEnabled(false);
			}
		}

	};

	// 接收通讯录页面返回的手机号
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	//解析数据：
		switch (requestCode) {//根据请求码判断信息来源
			case 17:
				// A picked number is passed on unchanged and this activity finishes; an empty or
				// cancelled result leaves the user on this screen.
				if (resultCode == RESULT_OK) {	if(!TextUtils.isEmpty(data.getStringExtra("phone"))){
					Intent intent=new Intent();
					intent.putExtra("phone",data.getStringExtra("phone"));
					setResult(RESULT_OK, intent);
					AddUserActivtiy.this.finish();
				}
					return;
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Shows a dialog that can't be cancelled: cancel closes the dialog and this activity, and
	 * confirm closes the dialog and clears the phone field for another entry.
	 */
	public void ShowAlter() {
		final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.adduserdilago, null);
		Button yesbtn=(Button) v.findViewById(R.id.yestrue);
		Button cancebtn=(Button) v.findViewById(R.id.cancel);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		dialog.show();
		cancebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AddUserActivtiy.this.finish();
			}
		});
		yesbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				edphone.setText("");
			}
		});
	}
}
