/*
 * Shows the user's account balances and routes to withdrawal, bank-card and detail screens. Each
 * onResume calls getblandata, which runs getmuinfo on a worker thread. getmuinfo stores imInfo and
 * error, then signals myhandler. Code 4098 fills the balance views and 36865 shows a toast. The
 * click handlers read imInfo and do nothing until a load has succeeded. Filling in member info
 * through ShopMebInfo with request code 18 is followed by the withdrawal screen in
 * onActivityResult.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MyleftMoney extends BaseActivity implements View.OnClickListener {
    private Button backBtn;
    private LinearLayout cycomelay;
    private TextView tvcycome, tvtxlay, tvmxlay, tvktcome;
    /**
     * Last successful balance response; null until the first load. The worker thread writes it;
     * the handler and the click listeners read it.
     */
    private ImInfo imInfo;
    /**
     * returnmsg from the last response, shown by the 36865 toast; if empty, a generic retry
     * message appears instead.
     */
    private String error;
    private TextView tvbklay;

    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4098:
                    // Skips the update if no response has been stored yet.
                    if (imInfo != null) {
                        tvcycome.setText(imInfo.extend_balance);
                        tvktcome.setText(imInfo.balance);
                        // is_perfect "0" labels the button for binding a card; any other value
                        // labels it as the existing card.
                        if (imInfo.is_perfect.equals("0")) {
                            tvbklay.setText("绑定银行卡");
                        } else {
                            tvbklay.setText("我的银行卡");
                        }
                    }
                    break;
                // Sent when returncode is not "00" or when the request throws.
                case 36865:
                    ToastUtil.showToast(MyleftMoney.this,
                            Stringutil.isEmptyString(error) ? "请求异常！请刷新" : error);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mymoney_main);
        initBarUtils.setWindowImmersiveState(this);
        intviews();
    }

    /**
     * Refetches on every resume, so balances update after returning from the withdrawal or card
     * screens. Without a network nothing is requested and the views keep their old values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommentUtil.isNetworkConnected(this)) {
            getblandata();
        }
    }

    private void intviews() {
        cycomelay = (LinearLayout) findViewById(R.id.cycomelay);
        cycomelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imInfo != null) {
                    // Only is_partner "1" may open XfjActivity; other values get a refusal toast.
                    if (imInfo.is_partner.equals("1")) {//1表示创业者
                        startActivity(new Intent(MyleftMoney.this, XfjActivity.class));
                    } else {
                        ToastUtil.showToast(MyleftMoney.this, "您还不是示例商城创业者，您还没有权限进入");
                    }
                }
            }
        });
        tvktcome = (TextView) findViewById(R.id.tvktcome);
        backBtn = (Button) findViewById(com.mob68.ad.R.id.back_btn);
        tvcycome = (TextView) findViewById(R.id.tvcycome);
        tvtxlay = (TextView) findViewById(R.id.tvtxlay);
        tvbklay = (TextView) findViewById(R.id.tvbklay);
        tvbklay.setOnClickListener(this);
        tvmxlay = (TextView) findViewById(R.id.tvmxlay);
        tvmxlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyleftMoney.this, CYassitActivity.class);
                startActivity(intent);
            }
        });
        tvtxlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imInfo != null) {
                    // An empty is_perfect makes this click do nothing.
                    if (!Stringutil.isEmptyString(imInfo.is_perfect)) {
                        if (imInfo.is_perfect.equals("0")) {//未维护信息
                            Intent intent = new Intent(MyleftMoney.this, ShopMebInfo.class);
                            // Started for a result so that onActivityResult can go on to
                            // withdrawal once the info has been filled in.
                            startActivityForResult(intent, 18);
                        } else {
                            Intent intent = new Intent(MyleftMoney.this, ShopTxActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyleftMoney.this.finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues to withdrawal only when ShopMebInfo returns RESULT_OK for request 18; a cancel
        // just returns here.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            Intent intent = new Intent(MyleftMoney.this, ShopTxActivity.class);
            startActivity(intent);
        }
    }

    private void getblandata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any network or JSON exception from getmuinfo becomes a 36865 toast.
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    public void getmuinfo() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        JSONObject json = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", params);
        // getString throws if returncode or returnmsg is missing, which getblandata turns into
        // message 36865.
        String returncode = json.getString("returncode");
        // Stored before the returncode check so the failure toast can show the server's message.
        error = json.getString("returnmsg");
        if (returncode.equals("00")) {
            imInfo = new ImInfo(json);
            myhandler.sendEmptyMessage(4098);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvbklay:
                if (imInfo != null) {
                    // Unlike the withdrawal button, this uses startActivity, so no withdrawal
                    // follows. is_perfect values other than "0" and "1" do nothing.
                    if (imInfo.is_perfect.equals("0")) { //未维护信息
                        Intent intent = new Intent(MyleftMoney.this, ShopMebInfo.class);
                        startActivity(intent);
                    } else if (imInfo.is_perfect.equals("1")) {//已维护信息
                        Intent intent = new Intent(MyleftMoney.this, EditShopMebActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

}
