/*
 * Lets the user convert a points balance into one of two targets, chosen with two tabs that set
 * index to 0 or 1. Choosing a tab restyles both tabs and starts a worker thread that posts to that
 * tab's query endpoint. The worker stores the JSON in the shared result field and the message text
 * in errorlog, then sends a message code to the main-thread handler, which fills the note, the
 * available balance and the input hint. The save button is enabled only while the input is
 * non-empty; it posts the entered amount to the current tab's endpoint, and on return code "00"
 * shows a tip whose callback closes the screen.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.view.AlterShowTip;
import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineJfDhAct extends BaseActivity {
    private TextView tv_01,tv_02,tv_03,tv_save,tv_all,tv_kan;
    private EditText ed_input;
    private int index = 0; //0是积分，1是投资
    /**
     * Response of whichever balance query finished last. It is written on a worker thread and read
     * by handler cases 4100 and 4101.
     */
    private JSONObject result;
    private JSONObject dhResult;
    /**
     * jfall and tzall are the point_balance strings from the tab 0 and tab 1 queries, and stay
     * null until the matching query succeeds. errorlog holds the returnmsg of the latest request.
     */
    private String jfall, tzall, errorlog;
    private ImageButton backbtn;
    private AlterShowTip alterShowTip;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_jf_dh);
        backbtn = findViewById(R.id.backbtn);
        // The WeChat API handle is used only by the tv_kan click below.
        api = WXAPIFactory.createWXAPI(MineJfDhAct.this,"YOUR_WECHAT_APP_ID",false);

        backbtn.setOnClickListener(v -> {
            finish();
        });

        tv_01 = findViewById(R.id.tv_01);
        tv_02 = findViewById(R.id.tv_02);
        tv_03 = findViewById(R.id.tv_03);
        tv_save = findViewById(R.id.tv_save);
        tv_kan = findViewById(R.id.tv_kan);
        tv_save.setOnClickListener(v -> {
                // Passes the index as it is at click time, and jfDh picks the conversion endpoint
                // from it.
                jfDhThread(index);
        });
        ed_input = findViewById(R.id.ed_input);
        tv_all = findViewById(R.id.tv_all);

        tv_01.setOnClickListener(v -> {
            index = 0;
            changeIndex(index);
        });

        tv_02.setOnClickListener(v -> {
            index = 1;
            changeIndex(index);
        });

        // Copies the cached balance for the current tab into the input, which in turn makes the
        // TextWatcher below enable the save button.
        tv_all.setOnClickListener(v -> {
            if (index == 0){
                ed_input.setText(jfall);
            } else {
                ed_input.setText(tzall);
            }
        });
        alterShowTip = new AlterShowTip();
        // After a successful conversion the tip is shown, and its callback closes this screen.
        alterShowTip.setCallBack(() ->{
            finish();
        });

        // Visible only on tab 1 (see changeIndex); opens a WeChat mini program through the SDK.
        tv_kan.setOnClickListener(v -> {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            req.path = "";            //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        });

        ed_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty input disables save and gives it the hd_r10 background, the same
                // drawable as an unselected tab. Any text enables it with the red background.
                if (StringUtils.isEmpty(s.toString())){
                    tv_save.setEnabled(false);
                    tv_save.setBackgroundResource(R.drawable.hd_r10);
                } else {
                    tv_save.setEnabled(true);
                    tv_save.setBackgroundResource(R.drawable.red_r10);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Always returns to tab 0 on resume, resetting the index field so the highlighted tab and
        // index agree.
        index = 0;
        changeIndex(index);
    }

    /**
     * The parameter shadows the field. Tab 0 highlights tv_01, hides tv_kan and loads the points
     * data; tab 1 highlights tv_02, shows tv_kan and loads the investment data.
     */
    private void changeIndex(int index){
        if (index==0){
            tv_01.setBackgroundResource(R.drawable.wd_r10);
            tv_01.setTextColor(getResources().getColor(R.color.color_FE4C4A));
            tv_02.setBackgroundResource(R.drawable.hd_r10);
            tv_02.setTextColor(getResources().getColor(R.color.gray));
            getJfData();
            tv_kan.setVisibility(View.GONE);
        } else {
            tv_02.setBackgroundResource(R.drawable.wd_r10);
            tv_02.setTextColor(getResources().getColor(R.color.color_FE4C4A));
            tv_01.setBackgroundResource(R.drawable.hd_r10);
            tv_01.setTextColor(getResources().getColor(R.color.gray));
            tv_kan.setVisibility(View.VISIBLE);
            getTzData();
        }
    }

    /*****************
     * 获取积分
     *****************/
    private void getJfData() {
        new Thread(() -> {
            try {
                getmuinfo();
            } catch (Exception e) {
                e.printStackTrace();
                CLog.e("TAG", "------------获取异常");
            }
        }).start();
    }

    /**
     * Posts the customer id and the device UUID as checkValue. getString throws if returncode or
     * returnmsg is missing; getJfData only logs that, so no message reaches the handler. "00"
     * sends 4100, and anything else sends 0x9001.
     */
    public void getmuinfo() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        map.put("checkValue", CommentUtil.getUUID(MineJfDhAct.this));
        result = HttpUtil.PostJfJson("getBfjfConvertDepositAmtV3_1.do", map);
        String ret = result.getString("returncode");
        errorlog = result.getString("returnmsg");
        if (ret.equals("00")) {
            handler.sendEmptyMessage(4100);
        } else {
            handler.sendEmptyMessage(0x9001);
        }
    }
    /*****************
     * 获取我的投资
     *****************/
    private void getTzData() {
        new Thread(() -> {
            try {
                getTzinfo();
            } catch (Exception e) {
                e.printStackTrace();
                CLog.e("TAG", "------------获取异常");
            }
        }).start();
    }

    /**
     * Same flow as getmuinfo, but with the investment query endpoint and success code 4101.
     */
    public void getTzinfo() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        map.put("checkValue", CommentUtil.getUUID(MineJfDhAct.this));
        result = HttpUtil.PostJfJson("getBfjfConvertBftzV3_1.do", map);
        String ret = result.getString("returncode");
        errorlog = result.getString("returnmsg");
        if (ret.equals("00")) {
            handler.sendEmptyMessage(4101);
        } else {
            handler.sendEmptyMessage(0x9001);
        }
    }

    /*****************
     * 积分兑换
     *****************/
    private void jfDhThread(int index) {
        new Thread(() -> {
            try {
                jfDh(index);
            } catch (Exception e) {
                e.printStackTrace();
                CLog.e("TAG", "------------获取异常");
            }
        }).start();
    }

    /**
     * Stores the reply in dhResult rather than result, so the balance response read by cases 4100
     * and 4101 is kept. Success sends 4102, and failure sends 0x9001 with errorlog set.
     */
    public void jfDh(int index) throws Exception {
        String url = "";
        if (index == 0){
            url = "manageBfjfConverDepositV3_1.do";
        } else {
            url = "manageBfjfConverBftzV3_1.do";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        map.put("checkValue", CommentUtil.getUUID(MineJfDhAct.this));
        map.put("convert_point", ed_input.getText().toString());
        dhResult = HttpUtil.PostJfJson(url, map);
        String ret = dhResult.getString("returncode");
        errorlog = dhResult.getString("returnmsg");
        if (ret.equals("00")) {
            handler.sendEmptyMessage(4102);
        } else {
            handler.sendEmptyMessage(0x9001);
        }
    }


    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the progress dialog before handling any message code.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 0X9001:
                    // Falls back to a generic retry text when the server message is empty.
                    ToastUtils.showShort(Stringutil.isEmptyString(errorlog) ? "请求异常！请重试" : errorlog);
                    break;
                case 4100:
                    tv_03.setText(result.optString("turn_deposit_note"));
                    // The balance is nested under resData, while the note is read from the top
                    // level of the response.
                    jfall = result.optJSONObject("resData").optString("point_balance");
                    //积分兑换出去  载入可兑换的积分
                    ed_input.setText("");
                    ed_input.setHint("可兑换积分"+jfall);
                    break;
                case 4101:
                    ed_input.setText("");
                    // The note key is read as "trun_bftz_note", unlike the tab 0 key.
                    tv_03.setText(result.optString("trun_bftz_note"));
                    tzall = result.optJSONObject("resData").optString("point_balance");
                    ed_input.setHint("可兑换积分"+tzall);
                    break;
                case 4102:
                    // The callback set in onCreate finishes the activity when this tip is
                    // dismissed through it.
                    alterShowTip.show(getSupportFragmentManager(),"show_tip");
                    break;
            }
        }
    };
}
