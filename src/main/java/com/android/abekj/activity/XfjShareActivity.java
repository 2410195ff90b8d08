/*
 * Shows the current user's share details and opens a statistics page. onCreate binds the views and
 * calls getorderThread, which shows a progress dialog and posts the share-info request on a worker
 * thread. Tapping tjlay runs GetShareUrl on its own worker thread. Each worker stores its results
 * in errorlog, linkurl or jsonObject and then sends a message code to myhandler. On the main
 * thread, myhandler closes the dialog and then fills the text views, starts AboutUsActivity with
 * linkurl, or shows a toast. An exception on either worker becomes message 36865.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XfjShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvbdshop,tvtopshare,tvzjzshare,tvsharenum;
    private RelativeLayout tjlay;
    private ImageButton serverBack;

    /**
     * Written by the worker threads before they send a message and read by myhandler. errorlog
     * holds the last returnmsg and linkurl the last statistics URL.
     */
    private String errorlog,linkurl;
    /**
     * resData of the last successful share-info reply, or an empty object when the reply has none,
     * so the optString reads in case 4100 return empty strings.
     */
    private JSONObject jsonObject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfjshare_main);
        initBarUtils.setWindowImmersiveState(this);
        intviews();
        onResume();
        getorderThread();

    }

    /**
     * Created on the main thread as a field, so handleMessage runs there. That is why the workers
     * hand their results over through this handler instead of touching views.
     */
    final Handler myhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for every code, including 4097, whose request never opened one.
            ShowDialog.stopProgressDialog();
            switch (msg.what){
                case  4097 :
                    Intent intent =new Intent();
                    intent.setClass(XfjShareActivity.this, AboutUsActivity.class);
                    intent.putExtra("title","统计");
                    intent.putExtra("url",linkurl);
                    startActivity(intent);
                    break;
                case 4100:
                    tvbdshop.setText(CommentUtil.hintphone(jsonObject.optString("up_mc_uname")));
                    tvtopshare.setText(CommentUtil.hintphone(jsonObject.optString("up_share_uname")));
                    tvzjzshare.setText(CommentUtil.hintphone(jsonObject.optString("xls_share_uname")));
                    tvsharenum.setText(jsonObject.optString("share_num"));
                    break;
                case  36865 :
                    // An empty or null errorlog falls back to a fixed message. If a request fails
                    // before returnmsg is read, the text from the previous request is shown.
                    ToastUtil.showToast(XfjShareActivity.this,Stringutil.isEmptyString(errorlog)?"请求异常！请重试":errorlog);
                    break;
            }
        }
    };

    private void intviews() {
        serverBack=(ImageButton) findViewById(R.id.server_back);
        tvbdshop = findViewById(R.id.tvbdshop);
        tvtopshare = findViewById(R.id.tvtopshare);
        tvzjzshare= findViewById(R.id.tvzjzshare);
        tjlay= findViewById(R.id.tjlay);
        tvsharenum= findViewById(R.id.tvsharenum);
        serverBack.setOnClickListener(this);
        tjlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.server_back:
                finish();
                break;
            case  R.id.tjlay:
                GetShareUrlT();
                break;
        }
    }

    public void GetShareUrlT() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GetShareUrl();
                } catch (Exception e) {
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    private void GetShareUrl() throws  Exception{
        // This local shadows the field, so a URL request never replaces the share data used by
        // case 4100.
        JSONObject jsonObject = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        jsonObject = HttpUtil.Post("getBFGDepositActiveInfoV2_2.do", params);
        // getString throws when returncode or returnmsg is missing. GetShareUrlT catches that and
        // sends 36865.
        String result = jsonObject.getString("returncode");
        errorlog = jsonObject.getString("returnmsg");
        if (result.equals("00")) {
            // If resData is missing, optJSONObject returns null and the chained call throws. That
            // also ends in 36865 through GetShareUrlT.
            linkurl=jsonObject.optJSONObject("resData").optString("extend_acount_url");
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * Must be called on the main thread, because it opens the progress dialog before the worker
     * starts. The handler closes it whichever message arrives.
     */
    public  void  getorderThread(){
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getorderResult();
                } catch (Exception e) {
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    public void getorderResult() throws  Exception{
        HashMap<String, String> param=new HashMap<>();
        param.put("customer_id",userid);
        JSONObject jsonObject= HttpUtil.Post("getBFGPlatCustomerShareInfoV2_5.do",param);
        String result = jsonObject.getString("returncode");
        errorlog = jsonObject.getString("returnmsg");
        if (result.equals("00")) {
            this.jsonObject=jsonObject.optJSONObject("resData")!=null?jsonObject.optJSONObject("resData"):new JSONObject();
            myhandler.sendEmptyMessage(4100);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

}
