/*
 * Success screen opened after a staged-order payment. The hardware back key is consumed, so its
 * button, which calls AppManager's finishAllActivity, is the way out.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

/**
 * 下单支付
 */
public class DownFqPaySussceAct extends BaseActivity {
    private TextView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_fq_pay_sussce);
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setSystemBar(DownFqPaySussceAct.this, R.color.white);
        onResume();
        show();
    }

    void show() {
        // The click handler is attached right after the view lookup, so show() must run after
        // setContentView.
        back_btn = (TextView) findViewById(com.mob68.ad.R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishAllActivity();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key; other keys keep the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
