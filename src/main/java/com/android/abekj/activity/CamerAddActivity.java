/*
 * Screen whose next button opens CamerNetActivity only while Wi-Fi is connected, and which closes
 * itself once that activity returns RESULT_OK for request code 18.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.hmkj.camer.NetUtil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

public class CamerAddActivity extends BaseActivity {
    private Button btn_next;
    private ImageButton myshop_back;
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameradd_main);
        initBarUtils.setWindowImmersiveState(this);
        initview();
    }
    private void initview(){
        btn_next = (Button)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi check is made on each tap, so connecting after the screen opens is
                // enough; without Wi-Fi a toast asks the user to connect and retry.
                NetUtil netUtil = new NetUtil(CamerAddActivity.this);
                if (netUtil.isWifiConnected()) {
                    Intent intent = new Intent(CamerAddActivity.this, CamerNetActivity.class);
                    startActivityForResult(intent, 18);
                } else {
                    ToastUtil.toastShort(CamerAddActivity.this,"当前没有可用的wifi网络，请连接wifi后重试");

                }
            }
        });
        myshop_back = (ImageButton)findViewById(R.id.myshop_back);
        myshop_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CamerAddActivity.this.finish();
            }
        });
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of CamerNetActivity, leaves this screen
        // open so the step can be retried.
        if(requestCode==18 && resultCode==Activity.RESULT_OK){
            CamerAddActivity.this.finish();
        }
    }
}
