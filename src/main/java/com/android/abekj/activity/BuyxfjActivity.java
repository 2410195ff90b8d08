/*
 * Shows a list of products fetched from the server each time the activity resumes, with a header
 * text and, for logged-in users, an entry button whose visibility follows a server flag. onResume
 * starts a worker thread that runs getJifenList, which stores the whole response in result and the
 * title in tvtitledes, then signals handler. The handler inflates one item per resData element on
 * the main thread. Tapping an item sends a guest to CheckLoginActivity, or passes a JSON
 * description of the product to ShopXfjCarActivity.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyxfjActivity extends BaseActivity {
    private ImageButton jfen_back;
    private LinearLayout xfjbtn;
    private TextView tvhddes;
    private LinearLayout xfjcontentlay;

    private String errorlog;
    private String tvtitledes;
    /**
     * Stays -1 when the Intent has no "isover" extra. The activity is registered with AppManager
     * only when a value was passed.
     */
    private int isover = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyxfj_main);
        initBarUtils.setWindowImmersiveState(this);
        isover = getIntent().getIntExtra("isover", -1);
        if (isover != -1) {
            AppManager.getAppManager().addActivity(this);
        }
        iniviews();
    }

    /**
     * Refetches on every resume, so coming back from the cart or login screens reloads the list.
     * With no network nothing is requested and the existing views stay as they are.
     */
    protected void onResume() {
        super.onResume();
        if (CommentUtil.isNetworkConnected(this)) {
            getjfen();
        }
    }

    private void iniviews() {
        tvhddes = (TextView) findViewById(R.id.tvhddes);
        xfjbtn = (LinearLayout) findViewById(R.id.xfjbtn);
        xfjbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(BuyxfjActivity.this, XfjActivity.class);
                startActivity(mIntent);
            }
        });
        xfjcontentlay = (LinearLayout) findViewById(R.id.xfjcontentlay);
        jfen_back = (ImageButton) findViewById(R.id.backbtn);
        jfen_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there. The success
     * code fills the header and items; the failure code shows errorlog or a default text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 0x1000:
                    tvhddes.setText(tvtitledes);
                    // The entry button is changed only for logged-in users whose response carries
                    // is_extend_status. For guests, or when the flag is empty, the button keeps
                    // its layout default.
                    if (result != null && result.length() > 0) {
                        if (islogin != -1 && !Stringutil.isEmptyString(result.optString("is_extend_status"))) {// 有用户登录时 要判断消费金是否开启状态
                            if (result.optString("is_extend_status").equals("1")) {//1 开启，
                                xfjbtn.setVisibility(View.VISIBLE);
                            } else {
                                xfjbtn.setVisibility(View.GONE);//消费金未开启隐藏图标
                            }
                        }
                        if (result.optJSONArray("resData") != null && result.optJSONArray("resData").length() > 0) {
                            // Old items are cleared only when the new response has products, so an
                            // empty resData leaves the previous items on screen.
                            xfjcontentlay.removeAllViews();
                            for (int i = 0; i < result.optJSONArray("resData").length(); i++) {
                                JSONObject obj = result.optJSONArray("resData").optJSONObject(i);
                                final CPinfo cPinfo = new CPinfo(obj);
                                View viewItem = LayoutInflater.from(BuyxfjActivity.this).inflate(R.layout.buyxfj_item, null);
                                final ImageView goodimg = (ImageView) viewItem.findViewById(R.id.xfjgoodimg);
                                ViewGroup.LayoutParams params = goodimg.getLayoutParams();
                                // Fixes the image at 280 by 120 dp, converted to pixels for the
                                // screen density by ScreenUtils.dip2px.
                                params.width = ScreenUtils.dip2px(BuyxfjActivity.this, 280);
                                params.height = ScreenUtils.dip2px(BuyxfjActivity.this, 120);
                                goodimg.setLayoutParams(params);
                                SpaceApplication.imageLoader.displayImage(cPinfo.smallimg, goodimg, OptionUtil.delftoption(R.drawable.xfjzwt), OptionUtil.animateFirstListener);
                                goodimg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // islogin is checked when the item is tapped, not when the
                                        // item was built.
                                        if (islogin == -1) {
                                            startActivity(new Intent(BuyxfjActivity.this, CheckLoginActivity.class));
                                        } else {
                                            Intent mIntent = new Intent(BuyxfjActivity.this, ShopXfjCarActivity.class);
                                            try {
                                                // Describes a single cart line: quantity 1, an empty
                                                // standard text, and the product's ids, name, big
                                                // image and prices. A JSONException here is only
                                                // logged and the cart screen is not opened.
                                                JSONObject sobject = new JSONObject();
                                                sobject.put("p_img", cPinfo.bigimg);
                                                sobject.put("p_standard", "");
                                                sobject.put("p_id", cPinfo.GoodsID);
                                                sobject.put("p_name", cPinfo.GoodsName);
                                                sobject.put("deposit_amt", cPinfo.deposit_amt);
                                                sobject.put("p_num", 1);
                                                sobject.put("p_m_price", cPinfo.GoodsMPrice);
                                                sobject.put("p_standard_id", cPinfo.p_standard_id);
                                                mIntent.putExtra("resdata", sobject.toString());
                                                mIntent.putExtra("isbuyxfj", "is");
                                                startActivity(mIntent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                xfjcontentlay.addView(viewItem);
                            }
                        }
                    }
                    break;
                case 0x9001:
                    ToastUtil.showToast(BuyxfjActivity.this, Stringutil.isEmptyString(errorlog) ? "数据请求失败" : errorlog);
                    break;
            }
        };
    };

    /**
     * Any exception, including a missing returncode, maps to the failure message.
     */
    private void getjfen() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    getJifenList();
                } catch (Exception e) {
                    handler.sendEmptyMessage(0x9001);
                }
            }
        }).start();
    }

    /**
     * The whole response of the last request, written by the worker thread and read by handler.
     */
    private JSONObject result;


    /**
     * Sends only customer_id. returnmsg is read with optString, so a missing message leaves
     * errorlog empty instead of throwing. On "00" the title is kept for the header, and the rest
     * of result is parsed later by handler.
     */
    public void getJifenList() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        result = HttpUtil.Post("getBFGDepositMcProductShowV2_2.do", params);
        String res_code = result.getString("returncode");
        errorlog = result.optString("returnmsg");
        if (res_code.equals("00")) {
            tvtitledes = result.optString("title");
            handler.sendEmptyMessage(0x1000);
        } else {
            handler.sendEmptyMessage(0x9001);
        }
    }

}
