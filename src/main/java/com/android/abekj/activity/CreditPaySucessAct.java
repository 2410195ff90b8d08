/*
 * Confirmation screen shown after a credit payment. It keeps the "orderno" extra and offers two
 * exits, each starting a screen and then finishing every activity registered with AppManager,
 * including this one, which onCreate registers. One exit returns to MainActivity on the home tab;
 * the other opens CreditOrderActivty with the order number. The Back key is swallowed, so these
 * buttons are the only way out.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

public class CreditPaySucessAct extends BaseActivity {

    private TextView back_btn;
    private TextView order_btn;
    private String orderno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_pay_sucess_main);
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setSystemBar(this,R.color.white);
        Intent intent = getIntent();

        orderno = intent.getStringExtra("orderno");
        onResume();
        show();

    }

    void show() {
        back_btn = (TextView) findViewById(com.mob68.ad.R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreditPaySucessAct.this,
                        MainActivity.class));
                // Checks MainActivity's static shop_home so the home tab is selected on return.
                MainActivity.shop_home.setChecked(true);
                AppManager.getAppManager().finishAllActivity();
            }
        });
        order_btn = (TextView) findViewById(R.id.order_btn);
        order_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CreditPaySucessAct.this,
                        CreditOrderActivty.class);
                intent.putExtra("orderno", orderno);
                startActivity(intent);
                // Runs after startActivity, so the new screen survives while every registered
                // activity is finished.
                AppManager.getAppManager().finishAllActivity();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the key does nothing on this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
