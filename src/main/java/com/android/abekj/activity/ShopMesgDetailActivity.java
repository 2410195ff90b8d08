/*
 * Shows a single notice passed in by the caller. onCreate reads the NoticeMinfo extra "messinfo",
 * looks up the views, and puts its message, title and time into three text views; the back button
 * just finishes.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hmkj.entity.NoticeMinfo;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

public class ShopMesgDetailActivity extends Activity {
    private Button tsback;
    private NoticeMinfo tsinfo;
    private TextView tvts;
    private TextView tvtsdata;
    private TextView msgtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopmsgdetail_main);
        //实现状态栏图标和文字颜色的变化
        initBarUtils.setWindowImmersiveState(this);
        tsinfo = (NoticeMinfo) getIntent().getSerializableExtra("messinfo");
        intiview();
        // Without the extra, the screen opens with the layout's own text and only the back button
        // works.
        if (tsinfo != null) {
            tvts.setText(tsinfo.msg);
            msgtitle.setText(tsinfo.msgtitle);
            tvtsdata.setText(tsinfo.addTime);
        }
    }

    private void intiview() {
        tsback = findViewById(R.id.tsback);
        tsback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvts = findViewById(R.id.tvconten);
        msgtitle = findViewById(R.id.msgtitle);
        tvtsdata = findViewById(R.id.tsdata);
    }
}
