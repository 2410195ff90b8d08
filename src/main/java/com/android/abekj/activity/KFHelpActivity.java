/*
 * Customer service screen that fetches service details on a background thread, then offers online
 * chat, a phone call and feedback. getkfData runs getGoodslist off the main thread; on returncode
 * "00" the response's resData is stored in result, and message 4096 tells the main-thread handler
 * to show the phone number. The online-service entry and the dial action both read from result and
 * do nothing while it is still null, so they only act after the request has succeeded. Feedback
 * needs a login: when islogin is -1 the login screen opens with request 0x20, and a successful
 * return leads on to IdeaFKActivity.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 客服帮助
public class KFHelpActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton serverBack;
    private RelativeLayout zxkfrellay,callkfrellay, fkkfrellay;
    private TextView tvkftel;
    /**
     * resData from the service request, written on the worker thread and read on the main thread;
     * it stays null until a response with returncode "00" arrives.
     */
    private JSONObject result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kfactivity_main);
        initBarUtils.setWindowImmersiveState(this);
        onResume();
        intiviews();
        getkfData();
    }

    private void intiviews(){
        serverBack = (ImageButton)findViewById(R.id.kfback); // 客服界面返回按钮
        serverBack.setOnClickListener(this);
        zxkfrellay = (RelativeLayout) findViewById(R.id.zxkfrellay);
        callkfrellay = (RelativeLayout) findViewById(R.id.callkfrellay);
        tvkftel = (TextView) findViewById(R.id.tvkftel);
        fkkfrellay = (RelativeLayout) findViewById(R.id.fkkfrellay);
        zxkfrellay.setOnClickListener(this);
        callkfrellay.setOnClickListener(this);
        fkkfrellay.setOnClickListener(this);
    }

    private void getkfData(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, including a network failure or a missing returncode field, is
                    // turned into message 36865.
                    getGoodslist();
                } catch (Exception e) {
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();

    }

    public void getGoodslist() throws Exception {
        Map<String, String> params = new HashMap<String, String>();

        // Sends an empty parameter map.
        JSONObject jsonobject = HttpUtil.Post(
                "getBFGPlatFristPageCustomerServiceV2_3.do", params);


        // getString throws when returncode is absent, which lands in the catch in getkfData.
        String returncode = jsonobject.getString("returncode");

        if (returncode.equals("00")) {
            result = jsonobject.optJSONObject("resData");
            handler.sendEmptyMessage(4096);

        } else {
            handler.sendEmptyMessage(36865);
        }
    }

    /**
     * Only 4096 is acted on; 36865, sent on failure, falls through and leaves the phone text
     * unchanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4096) {
                // result is assigned before 4096 is sent, so it is set when this runs.
                tvkftel.setText("拨打客服电话"+result.optString("custom_service_tel"));
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//            返回
            case R.id.kfback:
                KFHelpActivity.this.finish();
                break;
//            在线客服
            case R.id.zxkfrellay:
                if(result != null){
                    Intent kfintent = new Intent();
                    kfintent.setClass(KFHelpActivity.this, AboutUsActivity.class);
                    kfintent.putExtra("url", result.optString("custom_service_url"));
                    kfintent.putExtra("title", "在线客服");
                    startActivity(kfintent);
                }

                break;
//            电话客服
            case R.id.callkfrellay:
                // Dialling waits for the permission result and is done in permissionSuccess, which
                // checks the same request code 1.
                requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 1);
                    break;
//            反馈
            case R.id.fkkfrellay:
                if(islogin == -1){
                    Intent fankuiintent = new Intent(KFHelpActivity.this, CheckLoginActivity.class);
                    KFHelpActivity.this.startActivityForResult(fankuiintent, 0x20);
                } else {
                    Intent fankui2intent = new Intent(KFHelpActivity.this, IdeaFKActivity.class);
                    KFHelpActivity.this.startActivity(fankui2intent);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 1) {
            if (result != null) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves the call to
                // the user.
                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + result.optString("custom_service_tel"));
                intent2.setData(data);
                startActivity(intent2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0x20 matches the login request made from the feedback entry, so a successful login
        // continues straight to feedback.
        if(requestCode == 0x20 && resultCode== RESULT_OK){
            Intent zhuxiao1intent = new Intent(KFHelpActivity.this, IdeaFKActivity.class);
            startActivity(zhuxiao1intent);
        }
    }
}
