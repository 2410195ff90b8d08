/*
 * Shows the details of a CPinfo passed in under "cpinfo" and, when the add button is pressed,
 * passes it on to ShopAddCarActivity. onCreate reads the extra, looks up the views and fills them
 * from the object when it is present. The add handler renames the goods by appending the type name
 * to the name saved in onCreate, then sends the same object onward under the same key.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

public class LifeAddActivity extends BaseActivity {
    private Button powerback, mebadd;
    private CPinfo cPinfo;
    /**
     * Goods name as received; the add handler always builds the new name from this value, so with
     * name "A" and type "B" every press yields "AB", not "ABB".
     */
    private String baseGoodsName;
    private TextView tvtype, tvname, tvadrss, tvmoney, edmoney;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.lifeadd_main);
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setWindowImmersiveState(this);
        cPinfo = (CPinfo) getIntent()
                .getSerializableExtra("cpinfo");

        intviews();
        onResume();
        if (cPinfo != null) {
            baseGoodsName = cPinfo.GoodsName;
            tvtype.setText(cPinfo.getTypename());
            // The same price string fills both the price label and the amount field.
            tvmoney.setText(cPinfo.GoodsMPrice);
            tvname.setText(cPinfo.getAcountname());
            tvadrss.setText(cPinfo.getAcountadrss());
            edmoney.setText(cPinfo.GoodsMPrice);
        }
    }

    private void intviews() {
        edmoney = (TextView) findViewById(R.id.edmoney);
        tvtype = (TextView) findViewById(R.id.tvtype);
        tvmoney = (TextView) findViewById(R.id.tvmoney);
        tvname = (TextView) findViewById(R.id.tvname);
        tvadrss = (TextView) findViewById(R.id.tvadrss);
        powerback = (Button) findViewById(R.id.powerback);
        powerback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mebadd = (Button) findViewById(R.id.addbtn);
        mebadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent shopclass2list = new Intent(LifeAddActivity.this, ShopAddCarActivity.class);
                Bundle shopbunder = new Bundle();
                // The loaded object itself is changed, so this screen's copy carries the combined
                // name after the first press.
                cPinfo.GoodsName = baseGoodsName + cPinfo.getTypename();
                shopbunder.putSerializable("cpinfo", cPinfo);
                shopclass2list.putExtras(shopbunder);
                startActivity(shopclass2list);
            }
        });
    }
}
