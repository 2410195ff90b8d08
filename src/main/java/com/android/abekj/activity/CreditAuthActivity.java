/*
 * Runs a real-identity check in two server round trips around the identity SDK. The order button
 * fetches an auth token and req_bizId on a worker thread. Success posts 0x1001, and myhandler then
 * starts CloudRealIdentityTrigger with the token. On an audit pass UpDataThread reports req_bizId
 * to the result endpoint, and success shows an alert tagged 0. Ontrueclik answers that tag by
 * closing all activities. Failures post 0x9001, which toasts resultStr, the last server message
 * both threads write.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.security.cloud.CloudRealIdentityTrigger;
import com.alibaba.security.realidentity.ALRealIdentityCallback;
import com.alibaba.security.realidentity.ALRealIdentityResult;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CreditAuthActivity extends BaseActivity {
    private Button back_btn;
    private Button order_btn;
    private String resultStr;
    /**
     * Set by getmuinfo and read when the SDK is started.
     */
    private String auth_token;
    /**
     * Set by getmuinfo and sent by UpData, so the result request relies on the token request
     * having succeeded first.
     */
    private String req_bizId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_auth_main);
        // Registering with AppManager lets finishAllActivity close this screen along with the
        // rest.
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setSystemBar(this, R.color.white);
        this.onResume();
        show();
    }

    void show() {
        order_btn = (Button) this.findViewById(R.id.order_btn);
        order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getadvdata();
            }
        });
        back_btn = (Button) findViewById(com.mob68.ad.R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every activity tracked by AppManager, not just this one.
                AppManager.getAppManager().finishAllActivity();
            }
        });
    }

    @Override
    public void Ontrueclik(int position) {
        super.Ontrueclik(position);
        // Only position 0, the tag of the success alert, closes all activities. Other values get
        // only the base handling.
        if (position == 0) {
            AppManager.getAppManager().finishAllActivity();
        }
    }

    private void getadvdata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, such as a network error or a missing returncode, posts
                    // 0x9001.
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(0x9001);
                }
            }
        }).start();
    }

    public void getmuinfo() throws Exception {
        HashMap<String, String> pramap = new HashMap<>();
        pramap.put("customer_id", userid);
        pramap.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsonObject = HttpUtil.PostJson("getAliyunCloudAuthUserReqV2_7_1.do", pramap);
        String code = jsonObject.getString("returncode");
        resultStr = jsonObject.getString("returnmsg");
        if (code.equals("00")) {
            // optString yields an empty string when resData or req_bizId is absent, so a "00"
            // reply without them still starts the SDK.
            auth_token = jsonObject.optString("resData");
            req_bizId = jsonObject.optString("req_bizId");
            myhandler.sendEmptyMessage(0x1001);
        } else {
            myhandler.sendEmptyMessage(0x9001);
        }
    }

    final Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog stops on every message, including 0x9001. A failure dismisses
            // the dialog and shows the server message.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 0x1001:
                    // The callback acts on three results only. Any other result does nothing.
                    CloudRealIdentityTrigger.start(CreditAuthActivity.this, auth_token, new ALRealIdentityCallback() {
                        @Override
                        public void onAuditResult(ALRealIdentityResult alIdentityResult, String s) {
                            if (alIdentityResult == ALRealIdentityResult.AUDIT_PASS) {
                                // A passed audit is confirmed with the server on a worker thread
                                // before success is shown.
                                UpDataThread();
                            } else if (alIdentityResult == ALRealIdentityResult.AUDIT_FAIL) {
                                // Failed and not-audited results show the same text but carry tags
                                // 1 and 2.
                                ShowAlter("实名认证结果", "认证失败", "", "重新认证", false, 1);
                            } else if (alIdentityResult == ALRealIdentityResult.AUDIT_NOT) {
                                ShowAlter("实名认证结果", "认证失败", "", "重新认证", false, 2);
                            }
                        }
                    });
                    break;
                case 0x1002:
                    ShowAlter("实名认证结果", "认证成功", "", "确定", false, 0);
                    break;
                case 0x9001:
                    // Falls back to "认证失败" when no returnmsg has been read, for example when the
                    // request threw first.
                    Toast.makeText(CreditAuthActivity.this, resultStr != null ? resultStr : "认证失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };


    private void UpDataThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UpData();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(0x9001);
                }
            }
        }).start();
    }

    public void UpData() throws Exception {
        HashMap<String, String> pramap = new HashMap<>();
        pramap.put("customer_id", userid);
        // Uses the business id stored by getmuinfo for this check.
        pramap.put("req_bizId", req_bizId);
        pramap.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsonObject = HttpUtil.PostJson("getAliyunCloudAuthUserResultV2_7_1.do", pramap);
        String code = jsonObject.getString("returncode");
        resultStr = jsonObject.getString("returnmsg");
        if (code.equals("00")) {
            myhandler.sendEmptyMessage(0x1002);
        } else {
            myhandler.sendEmptyMessage(0x9001);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the system does not finish the screen. Leaving goes through
        // back_btn or the success alert.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
