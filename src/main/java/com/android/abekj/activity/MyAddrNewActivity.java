/*
 * Collects a consignee name, phone, region and street address and posts them to the server. It
 * creates a new delivery address, or updates an existing one when a MyAddrData arrives in the
 * "addrdata" intent extra. Field edits and the region picker both re-check the inputs and enable
 * the submit button only when they pass. Submitting runs the HTTP post on a worker thread, and the
 * result comes back to the UI thread through handler. handler closes the progress dialog, shows a
 * toast and finishes the screen on success.
 */
package com.android.abekj.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.entity.MyAddrData;
import com.android.hmkj.util.AreJsonUtils;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ShSwitchView;
import com.android.ibeierbuy.R;
import com.yuzhi.wheellib.OptionsPickerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增收货地址
 */
public class MyAddrNewActivity extends BaseActivity {

    private EditText edconsignee, edconsigneetel, edadrss;
    private ImageButton ib_back;
    private TextView tvconsigneecity, adrss_title;
    private Button my_bt_submit;
    private MyAddrData addrdata;
    private ShSwitchView mSlideSwitchView;
    /**
     * Either "1" or "0", mirroring mSlideSwitchView, and sent as the "type" parameter; it starts
     * as "1" to match the switch being turned on in onCreate.
     */
    private String isshow = "1";
    private RelativeLayout citylay;
    private String strProvince, strCity, strdis;
    /**
     * Server returnmsg of the last submit, written on the worker thread before the result message
     * is posted, so handler reads it afterwards.
     */
    private String errorlog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myadrssadd_main);
        InitView();
        initBarUtils.setWindowImmersiveState(MyAddrNewActivity.this);
        // Loads the shared province, city and district lists only when they are still empty; the
        // region row ignores taps until they are filled.
        if (AreJsonUtils.proviceInfos == null || AreJsonUtils.proviceInfos.size() == 0) {
            AreJsonUtils.initDatas(MyAddrNewActivity.this);
        }

        isshow = "1";
        mSlideSwitchView.setOn(true);
        // A non-null extra puts the screen in edit mode; getdatathread later sends its ID to the
        // update endpoint.
        addrdata = (MyAddrData) getIntent().getSerializableExtra("addrdata");
        if (addrdata != null) {
            // Each setText fires the etext watchers; the address is set after the city, so the
            // last check already sees the chosen region and can enable submit.
            edconsignee.setText(addrdata.Consignee);
            edconsigneetel.setText(addrdata.Mobile);
            tvconsigneecity.setText(addrdata.CityName);
            edadrss.setText(addrdata.Address);
            adrss_title.setText("编辑地址");
            // Only type "1" turns the switch on; any other value is treated as "0".
            if (addrdata.type.equals("1")) {
                isshow = "1";
                mSlideSwitchView.setOn(true);
            } else {
                isshow = "0";
                mSlideSwitchView.setOn(false);
            }
        }
    }

    private void InitView() {
        adrss_title = findViewById(R.id.adrss_title);
        tvconsigneecity = findViewById(R.id.tvconsigneecity);
        citylay = findViewById(R.id.citychooselay);
        citylay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onpcPop indexes straight into these lists, so the picker opens only once they
                // hold data.
                if (AreJsonUtils.proviceInfos != null && AreJsonUtils.proviceInfos.size() > 0) {
                    CloseJp(citylay);
                    onpcPop();
                }
            }
        });
        //返回
        ib_back = findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        my_bt_submit = findViewById(R.id.my_bt_submit);
        my_bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is stopped in handler for both success and failure, so every path of
                // SumAdrss must end in a message.
                ShowDialog.startProgressDialog(MyAddrNewActivity.this, "请稍后...");
                SumAdrss();
            }
        });

        edconsignee = findViewById(R.id.edconsignee);
        // Each field gets its own watcher running the same full check, so the button state always
        // reflects all fields after any edit.
        edconsignee.addTextChangedListener(new etext());
        edadrss = findViewById(R.id.edadrss);
        edadrss.addTextChangedListener(new etext());
        edconsigneetel = findViewById(R.id.edconsigneetel);
        edconsigneetel.addTextChangedListener(new etext());

        mSlideSwitchView = findViewById(R.id.mSlideSwitchView);
        // Keeps isshow in step with the switch; the value is read only when the request is built.
        mSlideSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean on) {
                if (on) {
                    isshow = "1";
                } else {
                    isshow = "0";
                }
            }
        });
    }

    /**
     * Validates every input on each keystroke: a non-empty name, a phone accepted by
     * CommentUtil.isMobilePhoneNumber, an address of at least 5 characters and a region other than
     * "请选择". For example, a 4-character address keeps the button disabled and greyed whatever else
     * is filled.
     */
    class etext implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (edconsignee.getText().toString().length() != 0 && CommentUtil.isMobilePhoneNumber(edconsigneetel.getText().toString()) && edadrss.getText().toString().length() != 0 && edadrss.getText().toString().length() >= 5 && !tvconsigneecity.getText().toString().equals("请选择")) {
                my_bt_submit.setBackgroundResource(R.drawable.btn_true_norads);
                my_bt_submit.setEnabled(true);
            } else {
                my_bt_submit.setBackgroundResource(R.drawable.btn_false_norads);
                my_bt_submit.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The post runs off the UI thread; any exception, including a missing JSON key, ends as
     * message 36865 so the dialog still closes.
     */
    private void SumAdrss() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getdatathread();

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    public void getdatathread() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        String gurl;
        // Editing sends the existing ID to the update endpoint; adding omits it and uses the
        // create endpoint. All other parameters are the same.
        if (addrdata != null) {
            params.put("id", addrdata.ID);
            gurl = "upBFCustomerAddress.do";
        } else {
            gurl = "addBFCustomerAddressV6_0.do";
        }
        params.put("customer_id", userid);
        params.put("type", isshow);
        params.put("name", edconsignee.getText().toString().trim());
        params.put("tel", edconsigneetel.getText().toString().trim());
        // The region label is sent exactly as shown, e.g. the "province,city,district" text joined
        // by onpcPop.
        params.put("city", tvconsigneecity.getText().toString());
        params.put("addr", edadrss.getText().toString().trim());
        JSONObject jsonObject = HttpUtil.Post(gurl, params);
        String returncode = jsonObject.getString("returncode");
        errorlog = jsonObject.getString("returnmsg");
        // Only "00" counts as success; any other code shows the server's returnmsg through
        // errorlog.
        if (returncode.equals("00")) {
            handler.sendEmptyMessage(4096);
        } else {
            handler.sendEmptyMessage(36865);
        }


    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4096:
                    ToastUtil.showToast(MyAddrNewActivity.this, "收货地址添加成功");
                    MyAddrNewActivity.this.finish();
                    break;
                case 36865:
                    // Falls back to a generic retry text when Stringutil.isEmptyString reports
                    // errorlog empty, for instance when no response has been parsed yet.
                    ToastUtil.showToast(MyAddrNewActivity.this, Stringutil.isEmptyString(errorlog) ? "请求异常，请重试" : errorlog);
                    break;
            }
        }

    };

    private void onpcPop() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                strProvince = AreJsonUtils.proviceInfos.get(options1).getPickerViewText();
                // The three indices address parallel nested lists: pcityInfolist[p][c] is city c
                // of province p, and Procitydislist[p][c][d] is district d of that city.
                strCity = AreJsonUtils.pcityInfolist.get(options1).get(options2).getPickerViewText();
                strdis = AreJsonUtils.Procitydislist.get(options1).get(options2).get(options3).getPickerViewText();
                tvconsigneecity.setText(strProvince + "," + strCity + "," + strdis);
                // Picking a region does not fire the text watchers, so the button check is
                // repeated here; this check requires the phone only to be non-empty.
                if (edconsignee.getText().toString().length() != 0 && edconsigneetel.getText().toString().length() != 0 && edadrss.getText().toString().length() != 0 && edadrss.getText().toString().length() >= 5 && !tvconsigneecity.getText().toString().equals("请选择")) {
                    my_bt_submit.setBackgroundResource(R.drawable.btn_true_norads);
                    my_bt_submit.setEnabled(true);
                } else {
                    my_bt_submit.setBackgroundResource(R.drawable.btn_false_norads);
                    my_bt_submit.setEnabled(false);
                }
            }
        }).setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();
        // The picker gets the same three lists the callback indexes, so the positions it returns
        // match them.
        pvOptions.setPicker(AreJsonUtils.proviceInfos, AreJsonUtils.pcityInfolist, AreJsonUtils.Procitydislist);
        pvOptions.show();
    }
}
