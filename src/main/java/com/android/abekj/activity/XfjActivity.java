/*
 * Loads a promotion account summary from the server and shows its balance, totals, trade count,
 * note and a QR code of the share link. It also lets the user share that link through WeChat, QQ
 * or Alipay, or move the balance into the main balance. Each request runs on a new plain thread,
 * stores its results in fields and sends a message code to handler, which runs on the main thread
 * and updates views or opens screens. onStart and pull-to-refresh both call GetShareUrlT, so the
 * share fields stay empty until the first successful response, and each share action sends
 * whatever values those fields hold at that moment.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_intUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zxing.decoding.CodeCreator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IAPAPIEventHandler so that it can be passed to the Alipay API's handleIntent; both
 * callbacks are empty, so Alipay share results are ignored.
 */
public class XfjActivity extends BaseActivity implements IAPAPIEventHandler {
    // IWXAPI 是第三方app和微信通信的openapi接口
    public IWXAPI msgApi;
    /**
     * The notice dialog built by ShowD, kept in a field so onStop can dismiss it.
     */
    private Dialog dialog;
    private TextView txtobalance, txtxbtn;
    private Tencent mTencent;
    /**
     * Alipay share API created in onCreate; the Alipay click handler and sharetoZFB use it to
     * check the client and send the request.
     */
    private IAPApi api;
    private TextView tvuserphone, tvktxmoney,
            tvyzmoney, tvyzpeple,
            tvnote;
    private ImageView tvtjdes, tvdes, codeimg;
    private SmartRefreshLayout refreshLayout;
    /**
     * Filled by GetShareUrl from the resData object. optString gives an empty string for a missing
     * key, so these are "" rather than null after a successful load.
     */
    private String extend_balance, extend_msg, extend_trade_num,
            extend_trade_url, extend_help_url, active_msg, extend_total,
            extend_acount_url;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so view updates in here are allowed even though the messages come from
     * worker threads.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result, success or failure, first closes any progress dialog.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 0x1001:
                    // Shows the notice once per app version. The stored value defaults to 0, so
                    // version 12 against 0 shows it; tapping the dialog stores 12, and 12 > 12 is
                    // false on later visits until the version rises.
                    if (getVersionnum(XfjActivity.this) > Pref_intUtils.getInt(
                            XfjActivity.this, "XfjActivity", 0)) {
                        ShowD();
                    }
                    if (!Stringutil.isEmptyString(extend_trade_url)) {
                        // Renders the share URL as a 440 by 440 pixel QR code; it is skipped when
                        // the URL is empty.
                        codeimg.setImageBitmap(CodeCreator.createQRCode(
                                extend_trade_url, 220 * 2, 220 * 2,
                                null));

                    }
                    tvktxmoney.setText(extend_balance);
                    tvyzmoney.setText(extend_total);
                    tvyzpeple.setText(extend_trade_num);
                    tvnote.setText(extend_msg);
                    break;
                case 0x1002:
                    ToastUtil.showToast(XfjActivity.this,
                            Stringutil.isEmptyString(resultStr) ? "请求异常！" : resultStr);
                    break;
                case 0x1003:
                    // After a successful transfer, shows the result dialog and reloads the summary
                    // so the shown balance changes.
                    ShowAlter("", "成功转入余额\n请到我的余额查看", "继续分享", "立即提现", true,
                            11);
                    GetShareUrlT();
                    break;
                case 0x1004:
                    if (imInfo != null) {
                        // An is_perfect value of "0" sends the user to complete their profile
                        // first with request code 18; onActivityResult then continues to the
                        // withdrawal screen on RESULT_OK.
                        if (imInfo.is_perfect.equals("0")) {
                            startActivityForResult(new Intent(XfjActivity.this,
                                    ShopMebInfo.class), 18);
                        } else {
                            startActivity(new Intent(XfjActivity.this,
                                    ShopTxActivity.class));
                        }
                    }
                    break;
            }
        }

        ;
    };
    /**
     * Written by the worker threads before they send a message and read in handler for failure
     * toasts.
     */
    private String resultStr;
    /**
     * Set by getmuinfo just before it sends 0x1004, which reads it.
     */
    private ImInfo imInfo;
    private Button backbtn;
    private LinearLayout qqpy, wxpyq, wxpy, iberlay;
    private LinearLayout tgjlay, tgrlay;
    private String title, sub_title;
    private PopupWindow popupWindow;

    /**
     * Overrides a BaseActivity hook and responds by starting the account-info request.
     */
    @Override
    public void Ontrueclik(int type) {
        super.Ontrueclik(type);
        getblandata();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfjactivity_main);
        initBarUtils.setWindowImmersiveState(this);
        // The app must be registered with WeChat before msgApi.sendReq can share.
        msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER",
                getApplicationContext());
        api = APAPIFactory.createZFBApi(getApplicationContext(), "ALIPAY_APP_ID_PLACEHOLDER", false);
        // 将该app注册到支付宝开放平台
        Intent intent = getIntent();
        // Gives the launch intent to the Alipay SDK, which reports any request or response in it
        // to onReq and onResp on this activity.
        api.handleIntent(intent, this);
        initViews();

    }

    /**
     * Runs the request on a new thread because HttpUtil.Post does network work; any exception,
     * including JSON errors, turns into the 0x1002 failure toast.
     */
    private void getblandata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0x1002);
                }

            }
        }).start();
    }

    /**
     * Fetches the customer's account record. A "00" returncode builds imInfo and sends 0x1004; any
     * other code sends 0x1002.
     */
    public void getmuinfo() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        JSONObject json = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do",
                map);
        // getString throws when a key is absent, and getblandata's catch reports that as a
        // failure.
        String resultCode = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (resultCode.equals("00")) {
            imInfo = new ImInfo(json);
            handler.sendEmptyMessage(0x1004);
        } else {
            handler.sendEmptyMessage(0x1002);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the summary each time the activity becomes visible, so values changed on screens
        // opened from here show on return.
        GetShareUrlT();
    }

    public void GetShareUrlT() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike getblandata, the exception is not printed; it only sends 0x1002.
                    GetShareUrl();
                } catch (Exception e) {
                    handler.sendEmptyMessage(0x1002);
                }
            }
        }).start();
    }

    /**
     * Fetches the share campaign data. On "00" it reads title and sub_title from the top level and
     * the rest from resData, then sends 0x1001.
     */
    private void GetShareUrl() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        JSONObject json = HttpUtil.Post("getBFGDepositActiveInfoV2_2.do", map);
        String resultCode = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (resultCode.equals("00")) {
            title = json.optString("title");
            sub_title = json.optString("sub_title");
            // optJSONObject returns null when resData is missing, so the chained optString throws
            // a NullPointerException, which GetShareUrlT reports as 0x1002.
            extend_balance = json.optJSONObject("resData").optString(
                    "extend_balance");
            extend_msg = json.optJSONObject("resData").optString("extend_msg");
            extend_trade_num = json.optJSONObject("resData").optString(
                    "extend_trade_num");
            extend_trade_url = json.optJSONObject("resData").optString(
                    "extend_trade_url");
            extend_help_url = json.optJSONObject("resData").optString(
                    "extend_help_url");
            active_msg = json.optJSONObject("resData")
                    .optString("active_msg");
            extend_total = json.optJSONObject("resData").optString(
                    "extend_total");
            extend_acount_url = json.optJSONObject("resData").optString(
                    "extend_acount_url");
            handler.sendEmptyMessage(0x1001);
        } else {
            handler.sendEmptyMessage(0x1002);
        }
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is used; there is nothing to page in.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                GetShareUrlT();
                // Ends the refresh animation at once instead of waiting for the background request
                // to finish.
                refreshLayout.finishRefresh();
            }
        });
        tvuserphone = (TextView) findViewById(R.id.tvuserphone);

        tvktxmoney = (TextView) findViewById(R.id.tvktxmoney);
        tvyzmoney = (TextView) findViewById(R.id.tvyzmoney);
        tvyzpeple = (TextView) findViewById(R.id.tvyzpeple);

        txtobalance = (TextView) findViewById(R.id.txtobalance);
        txtxbtn = (TextView) findViewById(R.id.txtxbtn);
        txtxbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XfjActivity.this, MyleftMoney.class));
            }
        });
        txtobalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Transfers only when the balance parses to more than zero. For example, "0.00"
                // gives 0 and shows the toast, while "12.50" starts the transfer.
                if (!Stringutil.isEmptyString(extend_balance) && new BigDecimal(extend_balance).doubleValue() > 0) {
                    SendbalanceTread();
                } else {
                    ToastUtil.showToast(XfjActivity.this, "还没钱可转哦，快去赚钱吧");
                }
            }
        });
        tvtjdes = (ImageView) findViewById(R.id.tvtjdes);
        tvtjdes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(XfjActivity.this, XfjShareActivity.class);
                // Passes the URL as loaded; it is an empty string or null if the summary has not
                // loaded yet.
                intent.putExtra("url", extend_acount_url);
                startActivity(intent);
            }
        });
        tvdes = (ImageView) findViewById(R.id.tvdes);
        tvdes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(XfjActivity.this, AboutUsActivity.class);
                intent.putExtra("title", "说明");
                // Opens the help page at the URL from the summary.
                intent.putExtra("url", extend_help_url);
                startActivity(intent);
            }
        });

        codeimg = (ImageView) findViewById(R.id.codeimg);
        tvnote = (TextView) findViewById(R.id.tvnote);
        backbtn = (Button) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qqpy = (LinearLayout) findViewById(R.id.qqpy);
        wxpyq = (LinearLayout) findViewById(R.id.wxpyq);
        wxpy = (LinearLayout) findViewById(R.id.wxpy);
        tgjlay = (LinearLayout) findViewById(R.id.tgjlay);
        tgjlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XfjActivity.this,
                        XfjAcountActivity.class);
                // Both promotion lists open the same screen; only the type extra, 1 here and 2
                // below, differs.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        tgrlay = (LinearLayout) findViewById(R.id.tgrlay);
        tgrlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XfjActivity.this,
                        XfjAcountActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        iberlay = (LinearLayout) findViewById(R.id.iberlay);
        iberlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks first that the Alipay client is installed, then that its version supports
                // the share API, and shows a different toast for each failed check.
                if (api.isZFBAppInstalled()) {
                    if (api.isZFBSupportAPI()) {
                        sharetoZFB();
                    } else {
                        ToastUtil.showToast(XfjActivity.this, "当前支付宝客户端版本不支持分享，请升级支付宝客户端到最新版本");
                    }
                } else {
                    ToastUtil.showToast(XfjActivity.this, "您还未安装支付宝客户端！");
                }
            }
        });
        qqpy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // sharetoqq is started on a worker thread, but it posts the actual shareToQQ call
                // back to the main handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sharetoqq();
                    }
                }).start();
            }
        });
        wxpyq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (msgApi.isWXAppInstalled()) {
                    Wxshare(1);
                } else {
                    Toast.makeText(XfjActivity.this, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        wxpy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (msgApi.isWXAppInstalled()) {
                    Wxshare(2);
                } else {
                    Toast.makeText(XfjActivity.this, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shares the promotion link to Alipay as a web page. It uses title and sub_title when the
     * server sent them and the fixed text otherwise.
     */
    public void sharetoZFB() {
        APWebPageObject webPageObj = new APWebPageObject();
        webPageObj.webpageUrl = extend_trade_url;
        APMediaMessage msg = new APMediaMessage();
        msg.mediaObject = webPageObj;
        if (Stringutil.isEmptyString(title)) {
            msg.title = "花199元得500元消费券,自动兑换消费抵用金。在消费过程中可抵用购买商品";
        } else {
            msg.title = title;
        }
        if (Stringutil.isEmptyString(sub_title)) {
            msg.description = "花199元得500元消费券,自动兑换消费抵用金。在消费过程中可抵用购买商品";
        } else {
            msg.description = sub_title;
        }
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.table);
        // The app drawable is scaled to a 60 by 60 thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
        msg.setThumbImage(thumbBmp);
        thumbBmp.recycle();
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = msg;
        // The timestamp makes each transaction string unique per share.
        req.transaction = "WebShare" + String.valueOf(System.currentTimeMillis());
        // scene is set to 1 only for Alipay clients below version code 101. For example, 100 gives
        // isIgnoreChannel false and sets scene 1, while 101 leaves scene at its default.
        if (!isAlipayIgnoreChannel()) {
            req.scene = 1;
        }
        api.sendReq(req);
    }


    /**
     * Returns true when the installed Alipay client's version code is 101 or higher.
     */
    private boolean isAlipayIgnoreChannel() {

        boolean isIgnoreChannel = false;
        int version = api.getZFBVersionCode();
        if (version >= 101) {
            isIgnoreChannel = true;
        }
        return isIgnoreChannel;
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

    }

    /**
     * Builds a QQ share of the promotion link with req_type 1. It uses the app name from the
     * com.qq.e resources as title and appName and a fixed summary; the SDK call is posted to the
     * main thread.
     */
    public void sharetoqq() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString(
                "title",
                getResources()
                        .getString(com.qq.e.R.string.app_name));
        params.putString(
                "summary",
                "花199元得500元消费券,自动兑换消费抵用金。在消费过程中可抵用购买商品");
        params.putString("targetUrl", extend_trade_url);
        params.putString(
                "appName",
                getResources()
                        .getString(com.qq.e.R.string.app_name));
        // mTencent is created in onCreate; the null check skips the share if it is missing.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(XfjActivity.this, params,
                            qqShareListener);
                }
            }
        });
    }

    /**
     * Builds a QQ share like sharetoqq with cflag 1. Its summary names the sharer by the masked
     * name, or by the masked phone when the name is empty.
     */
    public void sharetoqzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString(
                "title",
                getResources()
                        .getString(com.qq.e.R.string.app_name));
        if (Stringutil.isEmptyString(username)) {
            params.putString("summary", "来自"
                    + CommentUtil.hintphone(userphone) + "的分享");
        } else {
            params.putString("summary", "来自"
                    + CommentUtil.hintname(username) + "的分享");
        }
        params.putString("targetUrl", extend_trade_url);
        params.putInt("cflag", 1);
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(XfjActivity.this, params,
                            qqShareListener);
                }
            }
        });
    }

    /**
     * Receives the QQ share result, both directly from shareToQQ and through onActivityResult, and
     * reports it with a toast.
     */
    IUiListener qqShareListener = new IUiListener() {
        public void onCancel() {
            Toast.makeText(XfjActivity.this, "取消QQ分享", Toast.LENGTH_SHORT)
                    .show();
        }

        public void onComplete(Object response) {
            Toast.makeText(XfjActivity.this, "QQ分享成功", Toast.LENGTH_SHORT)
                    .show();
        }

        public void onError(UiError e) {
            Toast.makeText(XfjActivity.this, "QQ分享失败", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Shares the promotion link to WeChat. Type 1 targets the timeline (moments) and 2 a chat
     * session; any other value leaves scene at its default.
     */
    private void Wxshare(int type) {
        // Any open popup is closed and the field cleared before sharing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = extend_trade_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getResources()
                .getString(com.qq.e.R.string.app_name);
        msg.description = "花199元得500元消费券,自动兑换消费抵用金。在消费过程中可抵用购买商品";
        Bitmap bmp = BitmapFactory.decodeResource(XfjActivity.this.getResources(), R.drawable.table);
        // The WeChat thumbnail is an 80 by 80 scale of the app drawable, turned into bytes for
        // thumbData.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
        msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);
        thumbBmp.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives a transaction such as "webpage" followed by the current milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        switch (type) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        msgApi.sendReq(req);
    }

    /**
     * Sets the window alpha, from 0.0 for transparent to 1.0 for opaque, which dims the whole
     * activity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * With a null type it returns the timestamp alone; otherwise it returns the type with the
     * timestamp appended.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share results come back here and must be handed to the Tencent SDK so qqShareListener
        // is called.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        // Request 18 is the profile screen started from handler case 0x1004; once it returns
        // RESULT_OK, the user goes on to the withdrawal screen.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            startActivity(new Intent(XfjActivity.this, ShopTxActivity.class));
        }
    }

    /**
     * Shows a full-screen notice with active_msg. It cannot be cancelled with back; only tapping
     * regestlay closes it and stores the current version, so it is not shown again for this
     * version.
     */
    public void ShowD() {
        dialog = new Dialog(this, R.style.noBgFullScreen);
        View menuView = LayoutInflater.from(this).inflate(R.layout.xfjactivity_pop, null);
        LinearLayout regestlay = (LinearLayout) menuView.findViewById(R.id.regestlay);
        TextView tvsendm = (TextView) menuView.findViewById(R.id.tvsendm);
        tvsendm.setText(active_msg);
        dialog.setContentView(menuView);
        dialog.setCancelable(false);
        dialog.show();
        regestlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Pref_intUtils.putInt(XfjActivity.this, "XfjActivity", getVersionnum(XfjActivity.this));
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the notice when the activity is no longer visible, so the dialog window does not
        // outlive the screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs the transfer on a worker thread; any exception sends the 0x1002 failure toast.
     */
    public void SendbalanceTread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Sendbalance();
                } catch (Exception e) {
                    handler.sendEmptyMessage(0x1002);
                }
            }
        }).start();
    }

    /**
     * Asks the server to move the promotion balance for this customer. "00" sends 0x1003, which
     * shows the success dialog and reloads; other codes send 0x1002.
     */
    private void Sendbalance() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        JSONObject json = HttpUtil.Post("extendAmtTransferBalanceV2_2.do", map);
        String resultCode = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (resultCode.equals("00")) {
            handler.sendEmptyMessage(0x1003);
        } else {
            handler.sendEmptyMessage(0x1002);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Masks the phone number by keeping the first 3 characters in grey, replacing indexes 3 to
        // 6 with "****" and showing index 7 to the end in orange. For example, "12345678901" shows
        // as "123****8901".
        String content = "<font color=\"#4A4A4A\">" + userphone.substring(0, 3)
                + "****</font>" +
                "<font color=\"#ef6846\">" + userphone.substring(7, userphone.length()) + "</font>";
        tvuserphone.setText(Html.fromHtml(content));
    }
}
