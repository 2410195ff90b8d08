/*
 * Lets the signed-in customer view and complete a withdrawal account record: phone, name, ID card
 * number, bank name and card number. onCreate builds the form and, when a network is available,
 * loads saved values on a worker thread. Worker threads report back through the shared handler
 * with a message code, leaving the server message in errorlog for it to show. Submitting opens a
 * bottom popup with its own four-digit keypad, and the fourth digit sends the whole form with that
 * code. A 90-step Timer drives the countdown on the popup's resend button, and bank choice comes
 * back from ChooseBankActivity.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.entity.Bankinfo;
import com.android.hmkj.entity.Txinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.AddSpaceTextWatcher;
import com.android.ibeierbuy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ShopMebInfo extends BaseActivity implements View.OnClickListener {
    private Button btnaccept;
    private EditText usercode;
    private EditText edphone;
    private TextView tvuserbankname;
    private EditText edusername;
    private EditText edusericard;
    private EditText eduserbankno;
    private Button btngpexit;
    private RelativeLayout txbankrel;
    private TextView getcode;
    /**
     * Four keypad digits joined in entry order; reset to empty each time the popup is built and
     * when the delete key is pressed.
     */
    private String smscode;
    /**
     * Set from the loaded record or the bank picker; the submit check needs it non-empty, so a
     * record with no bank blocks submission until one is chosen.
     */
    private String bankname;
    /**
     * Written by worker threads just before they post a message, so the handler reads the server
     * text for the request that caused it.
     */
    private String errorlog;
    private Txinfo txinfo;
    /**
     * Slots 0 and 2 hold the card-number and ID-card watchers; submission reads their
     * getTextNotSpace values rather than the raw field text.
     */
    private AddSpaceTextWatcher[] asEditTexts = new AddSpaceTextWatcher[3];
    private EditText[] editTexts = new EditText[3];
    //手机键盘
    private LinearLayout pay_keyboard_one, pay_keyboard_two, pay_keyboard_three, pay_keyboard_four,
            pay_keyboard_five, pay_keyboard_six, pay_keyboard_seven, pay_keyboard_eight, pay_keyboard_nine,
            pay_keyboard_zero, pay_keyboard_del;
    private TextView sms_box1, sms_box2, sms_box3, sms_box4;
    /**
     * Digits typed on the popup keypad; capped at four by the digit handlers in onClick.
     */
    private ArrayList<String> mList;
    private Button smscanlbtn;
    private PopupWindow popupWindow;
    Timer timer;
    /**
     * Countdown steps left on the resend button; set to 90 by delay and lowered once per timer
     * tick.
     */
    private int time;
    private TextView tverror;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopmeb_main);
        //实现状态栏图标和文字颜色的变化
        initBarUtils.setWindowImmersiveState(this);
        onResume();
        show();
        // With no connection the form stays empty and editable, and nothing is shown.
        if (CommentUtil.isNetworkConnected(this)) {
            getblandata();
        }
    }

    void show() {
        btngpexit = findViewById(R.id.btngpexit);
        btngpexit.setOnClickListener(this);
        btnaccept = findViewById(R.id.btnAccept);
        btnaccept.setOnClickListener(this);
        usercode = findViewById(R.id.usercode);
        edphone = findViewById(R.id.edphone);
        tvuserbankname = findViewById(R.id.userbankname);
        edusername = findViewById(R.id.username);
        edusericard = findViewById(R.id.usericard);
        eduserbankno = findViewById(R.id.userbankno);
        txbankrel = findViewById(R.id.txbankrel);
        txbankrel.setOnClickListener(this);
        // Both arrays point at the same fields held in eduserbankno and edusericard, so the
        // watchers format what the user types there.
        editTexts[0] = (EditText) findViewById(R.id.userbankno);
        editTexts[2] = (EditText) findViewById(R.id.usericard);
        asEditTexts[0] = new AddSpaceTextWatcher(editTexts[0], 48);
        asEditTexts[0].setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);
        asEditTexts[2] = new AddSpaceTextWatcher(editTexts[2], 21);
        asEditTexts[2].setSpaceType(AddSpaceTextWatcher.SpaceType.IDCardNumberType);
    }

    private void getblandata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Runs on a worker thread and may touch views only through the handler: code "00" parses
     * resData into txinfo and posts 4098, any other code posts 36865 with the server message in
     * errorlog.
     */
    public void getmuinfo() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        JSONObject jsonobject = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", params);
        String returncode = jsonobject.getString("returncode");
        errorlog = jsonobject.getString("returnmsg");
        if (returncode.equals("00")) {
            JSONObject jsonbody = jsonobject.optJSONObject("resData");
            txinfo = new Txinfo(jsonbody);
            handler.sendEmptyMessage(4098);
        } else {
            handler.sendEmptyMessage(36865);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 is the request code passed when ChooseBankActivity is started from the bank row; the
        // picker returns a Bankinfo under the "bankinfo" extra.
        if (requestCode == 18 && resultCode == RESULT_OK && data != null) {
            Bankinfo bankinfo = (Bankinfo) data.getSerializableExtra("bankinfo");
            tvuserbankname.setText(bankinfo.bankname);
            // The label text is what gets sent as "bank", while this field is what the submit
            // check looks at.
            bankname = bankinfo.bankname;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends any progress dialog, including the one started when the fourth
            // code digit is entered.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                // Posted after a successful submission; the alert is created with index 1, the
                // index for which Ontrueclik sets RESULT_OK and finishes.
                case 4096:
                    ShowAlter("提示", errorlog, "", "确定", false, 1);
                    break;
                case 4098:
                    // Each field returned non-empty is filled in and locked; an empty one stays
                    // editable, so only missing details can be typed in.
                    if (txinfo != null) {
                        if (!Stringutil.isEmptyString(txinfo.phone)) {
                            edphone.setText(txinfo.phone);
                            edphone.setEnabled(false);
                        } else {
                            edphone.setEnabled(true);
                        }
                        if (!Stringutil.isEmptyString(txinfo.name)) {
                            edusername.setText(txinfo.name);
                            edusername.setEnabled(false);
                        } else {
                            edusername.setEnabled(true);
                        }
                        if (!Stringutil.isEmptyString(txinfo.id_card)) {
                            edusericard.setText(txinfo.id_card);
                            edusericard.setEnabled(false);
                        } else {
                            edusericard.setEnabled(true);
                        }
                        if (Stringutil.isEmptyString(txinfo.bank)) {
                            tvuserbankname.setText("请选择银行");
                        } else {
                            tvuserbankname.setText(txinfo.bank);
                            bankname = txinfo.bank;
                        }
                        eduserbankno.setText(txinfo.user_account);
                    }
                    break;
                case 36865:
                    Toast.makeText(ShopMebInfo.this, !Stringutil.isEmptyString(errorlog) ? errorlog : "请求异常！请刷新",
                            Toast.LENGTH_SHORT).show();
                    break;
                // A countdown tick: the button stays disabled and shows the remaining seconds
                // until time reaches zero, then it is restored and the timer stopped.
                case 4100:
                    getcode.setEnabled(false);
                    getcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
                    getcode.setText("(" + time + "S)");
                    if (time <= 0) {
                        getcode.setText("验证码");
                        getcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                        getcode.setEnabled(true);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    break;
                // The code request failed, so the countdown is ended early and the error is shown
                // inside the popup instead of as a toast.
                case 4101:
                    getcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    getcode.setText("验证码");
                    getcode.setEnabled(true);
                    if (timer != null) {
                        timer.cancel();
                    }
                    tverror.setText(!Stringutil.isEmptyString(errorlog) ? errorlog : "请求异常！请刷新");
                    break;
            }
        }
    };

    public void getStoreGoods() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getStoreGoodsThread();
                } catch (Exception e) {
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Sends the form, taking ID and card numbers from the watchers and the four-digit smscode as
     * verifyCode. On "00" the returned id replaces the stored "userid" and the typed name is
     * stored as "username" before the success alert is posted.
     */
    private void getStoreGoodsThread() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("uname", edphone.getText().toString());
        params.put("name", edusername.getText().toString());
        params.put("id_card", asEditTexts[2].getTextNotSpace());
        params.put("bank", tvuserbankname.getText().toString());
        params.put("user_account", asEditTexts[0].getTextNotSpace());
        params.put("verifyCode", smscode);
        JSONObject jsonobject = HttpUtil.Post("updateBFGPlatCustomerAccountXlsV2_2.do", params);
        String returncode = jsonobject.getString("returncode");
        errorlog = jsonobject.getString("returnmsg");
        if (returncode.equals("00")) {
            JSONObject jsonbody = jsonobject.optJSONObject("resData");
            editor.putString("userid", jsonbody.optString("id")).commit();
            editor.putString("username", edusername.getText().toString()).commit();
            handler.sendEmptyMessage(4096);
        } else {
            handler.sendEmptyMessage(36865);
        }
    }

    @Override
    public void Ontrueclik(int index) {
        super.Ontrueclik(index);
        if (index == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void sendmsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendSms();
                } catch (Exception e) {
                    handler.sendEmptyMessage(4101);
                }
            }
        }).start();
    }

    /**
     * The code request goes to userphone, the account's phone, not the number typed in edphone. On
     * success the server message is toasted on the UI thread and 4100 is posted at once so the
     * countdown shows; otherwise 4101 resets the button.
     */
    private void SendSms() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uname", userphone);
        JSONObject jsonobject = HttpUtil.Post("verifyBFAppRegCode.do", params);
        String returncode = jsonobject.getString("returncode");
        errorlog = jsonobject.getString("returnmsg");
        if (returncode.equals("00")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(ShopMebInfo.this,
                            Stringutil.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog);
                }
            });
            handler.sendEmptyMessage(4100);
        } else {
            handler.sendEmptyMessage(4101);
        }
    }

    /**
     * Ticks begin one second after scheduling and repeat every second. Each tick posts 4100 and
     * then lowers time, so after about 90 ticks the handler sees zero, re-enables the button and
     * cancels this timer.
     */
    public void delay() {
        time = 90;
        timer = new Timer();
        getcode.setEnabled(false);
        getcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
        // The TimerTask runs on the Timer's own thread, so it only posts to the handler and never
        // touches the button directly.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(4100);
                time--;
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 0.0表示全透明  1.0表示不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changing the returned attributes has no effect until they are set back on the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds a fresh popup each time, after the form checks in onClick pass. The digit list and
     * smscode are cleared so a new code starts empty.
     */
    private void oncreatSmsPop() {
        mList = new ArrayList<>();
        mList.clear();
        smscode = "";
        View view = LayoutInflater.from(this).inflate(R.layout.sms_pop, null);
        IniPopView(view);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        //设置弹窗的进入与退出动画
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Not focusable and not closed by outside touches; the interceptor below also consumes
        // ACTION_OUTSIDE, so the cancel button is the way to close it.
        popupWindow.setFocusable(false); // 设置PopupWindow不可获得焦点
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(false); // 设置非PopupWindow区域不可触摸
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        // Dims the screen behind the popup to half opacity; the dismiss listener brings it back to
        // 1.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Anchoring to btnaccept only gives the popup that button's window; Gravity.BOTTOM with
        // zero offsets puts it at the bottom edge.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }

                return false;
            }
        });

        popupWindow.showAtLocation(btnaccept, Gravity.BOTTOM, 0, 0);
    }

    private void IniPopView(View view) {
        tverror = view.findViewById(R.id.tverror);
        getcode = view.findViewById(R.id.getcode);
        // Any running countdown is cancelled first, because delay replaces the timer field and an
        // old timer would keep posting ticks.
        getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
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
        smscanlbtn = view.findViewById(R.id.smscanlbtn);
        //密码键盘初始化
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAccept:
                // Checks run in order and stop at the first failure: name of at least 2
                // characters, ID number accepted by isICNumber, card number of at least 10
                // characters after spaces are removed, then a chosen bank.
                if (Stringutil.isEmptyString(edusername.getText().toString())
                        || edusername.getText().length() < 2) {
                    ToastUtil.showToast(this, "姓名错误，请重新输入");
                    break;
                } else if (!CommentUtil.isICNumber(asEditTexts[2].getTextNotSpace())) {
                    ToastUtil.showToast(this, "身份证号错误，请重新输入");
                    break;
                } else if (Stringutil.isEmptyString(asEditTexts[0].getTextNotSpace())
                        || asEditTexts[0].getTextNotSpace().length() < 10) {
                    ToastUtil.showToast(this, "银行卡号错误，请重新输入");
                    break;
                } else if (Stringutil.isEmptyString(bankname)) {
                    ToastUtil.showToast(this, "请选择对应银行名称");
                    break;
                } else {
                    oncreatSmsPop();
                }
                break;
            case R.id.btngpexit:
                finish();
                break;
            case R.id.txbankrel:
                Intent intent = new Intent(ShopMebInfo.this, ChooseBankActivity.class);
                startActivityForResult(intent, 18);
                break;
            // Checks the typed phone number before starting the countdown and the code request.
            case R.id.btngetcode:
                if (Stringutil.isEmptyString(edphone.getText().toString())
                        || !CommentUtil.isMobilePhoneNumber(edphone.getText().toString())) {
                    ToastUtil.showToast(this, "请输入正确的手机号");
                    break;
                }
                delay();
                sendmsg();
                break;
            case R.id.smscanlbtn:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            // Each digit key adds its digit only while fewer than four are held, so a fifth press
            // is ignored.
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
            // Delete clears every entered digit, not just the last one, and resets smscode with
            // it.
            case R.id.pay_keyboard_del:
                mList.clear();
                smscode = "";
                updateUi();
                break;
        }
    }

    /**
     * Copies up to four digits into the four boxes and blanks the rest. On the fourth digit they
     * are joined into smscode, a progress dialog starts and the form is sent; for example the keys
     * 1, 2, 3, 4 give smscode "1234".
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
        if (mList.size() >= 4) {
            for (int i = 0; i < mList.size(); i++) {
                smscode += mList.get(i);
            }
            ShowDialog.startProgressDialog(this, "请稍后");
            getStoreGoods();
        }
    }
}
