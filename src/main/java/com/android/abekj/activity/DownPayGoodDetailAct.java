/*
 * Shows one product's detail page for buying in installments. On every resume, a worker thread
 * posts the product, spec and user ids to the server and stores the reply in fields. It then
 * signals a main-thread Handler, which binds those fields to the views: prices, down payment and
 * per-installment amount, stock and online state, an HTML description, a video or image banner,
 * and the comment rows. From the bound page the user can pick a spec, open a comparison page, list
 * all comments, or buy. Buying forwards a JSON summary of the product to the payment screen. A
 * share dialog sends the server-supplied link to QQ, or to the WeChat timeline or a WeChat chat.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.PlInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.GlideImageLoader;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ChoseGGDialog;
import com.android.hmkj.view.CircleImageView;
import com.android.hmkj.view.MyGridView;
import com.android.hmkj.view.ShareDialog;
import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.ToastUtils;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youth.banner.Banner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the video player's prepared listener, so playback begins once the source
 * set in InipageView is ready.
 */
public class DownPayGoodDetailAct extends BaseActivity implements OnPreparedListener {

    /**
     * Holds the product description HTML. onDestroy sets this field to null, and the Handler
     * checks it before binding, so a reply that arrives after destruction binds nothing.
     */
    private WebView tvgoodsetail;
    private TextView tvgooddes, tvline;
    private TextView goodname;
    private TextView goodxrice;
    private TextView goodyrice;
    private TextView goodkunum, tvnokc;
    private TextView goodsalenum;
    private Button buybtn;
    private Button search_back_btn, sharebtn;

    /**
     * Read from the intent extras in onCreate and sent to the server as p_standard_id; goodid
     * below is sent as p_id.
     */
    private String goodggid;
    private String goodid;
    /**
     * Rebuilt from resData on each successful reply, on the worker thread. It is null until the
     * first such reply, which is why Wxshare checks it before sharing.
     */
    private CPinfo cPinfo;
    private Banner banner;
    private VideoView videoView;

    private RelativeLayout bannerlay, goodbjlay;
    /**
     * Holds returnmsg from the latest reply and keeps it across calls. The Handler toasts it for
     * failure codes, or a fixed text when it is empty.
     */
    private String errorlog;
    private RelativeLayout buyrellay, choosegglay, nopllay, plcklay;
    private LinearLayout pllistlay;
    private int shopcar_num;
    /**
     * Comment entries from the reply. The request asks for pagesize "2", and IntPlView adds one
     * row per entry.
     */
    private JSONArray array;
    private LinearLayout goodkf;
    private TextView tvdkmoney, tvplnum, tvplall;
    private TextView tv_sf_money, tv_mq_money;
    private String is_contrast;
    private TextView tvguig;

    /**
     * Share link; title and sub_title below are the share texts. Each comes from the reply, and
     * when empty the share methods fall back to the app name, a fixed summary or a userid-based
     * link.
     */
    private String reg_url;
    private String title;
    private String sub_title;
    /**
     * Total comment count shown in the comments header, independent of how many entries array
     * holds.
     */
    private String count;
    private Tencent mTencent;
    /**
     * Spec text sent as p_standards when buying. It starts as cPinfo.p_standard at each bind and
     * is replaced by the spec dialog's result.
     */
    private String ggString;
    private String special_note;
    private String special_flag;
    private int available_buy_num;

    /**
     * Filled by getmuinfo and forwarded to CreditPayActivity when the report status is "0".
     */
    private String credit_report_fee;
    private ShareDialog shareDialog;//分享
    private TextView tv_video, tv_pic;//图片和视频
    public IWXAPI msgApi;

    /**
     * Filled with four image URLs only when the image tab is tapped. It is cleared first, so
     * repeated taps keep exactly four entries.
     */
    private List<String> bannerImageList = new ArrayList<>();

    /**
     * Callback from the base class. After super runs, type 0 opens ShopMebInfo and type 123 opens
     * BuyxfjActivity; any other type does only what super does.
     */
    @Override
    public void Ontrueclik(int type) {
        super.Ontrueclik(type);
        if (type == 0) {
            startActivity(new Intent(this, ShopMebInfo.class));
        } else if (type == 123) {
            startActivity(new Intent(this, BuyxfjActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_down_pay_good_detail);
        // 状态栏全透明
        initBarUtils.setWindowImmersiveState(DownPayGoodDetailAct.this);
        // The WeChat API is created and registered with the same id before the share dialog can
        // call isWXAppInstalled or sendReq on it.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        msgApi.registerApp("YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        // Both ids must be present before onResume, because ChorderResult sends them unchanged as
        // request parameters.
        goodid = getIntent().getStringExtra("goodid");
        goodggid = getIntent().getStringExtra("goodggid");
        shareDialog = new ShareDialog();
        // Flag 0 shares to QQ, flag 1 to the WeChat timeline and flag 2 to a WeChat chat. Both
        // WeChat paths first check that the client is installed and show a toast otherwise; any
        // other flag does nothing.
        shareDialog.setResultListener(new ShareDialog.SetResultListener() {
            @Override
            public void result(int shflag) {
                if (shflag == 0) {
                    sharetoqq();
                } else if (shflag == 1) {
                    if (msgApi.isWXAppInstalled()) {
                        Wxshare(1);
                    } else {
                        ToastUtils.showShort("您还未安装微信客户端！");
                    }
                } else if (shflag == 2) {
                    if (msgApi.isWXAppInstalled()) {
                        Wxshare(2);
                    } else {
                        ToastUtils.showShort("您还未安装微信客户端！");
                    }
                }
            }
        });
        // Only finds views and sets reply-independent listeners here. The network load starts in
        // onResume, which runs after onCreate.
        initViews();
    }

    /**
     * Builds a default QQ share bundle in which each of title, summary and target URL falls back
     * when empty. For example, with reg_url empty and userid "42", the target is the share page
     * with p_uid=42.
     */
    public void sharetoqq() {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        if (Stringutil.isEmptyString(title)) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(R.string.app_name));
        } else {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        }
        if (Stringutil.isEmptyString(sub_title)) {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "购物省钱，分享赚钱。乐享商城，只为更好生活");
        } else {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, sub_title);
        }
        if (Stringutil.isEmptyString(reg_url)) {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://api.shop.example/hmgf/VMS/share.html?p_uid=" + userid);
        } else {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, reg_url);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));

        //在主线程中发起QQ分享
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(DownPayGoodDetailAct.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * The same listener is passed to shareToQQ and to Tencent.onActivityResultData, so a share
     * result delivered through onActivityResult also ends in one of these toasts.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showToast(DownPayGoodDetailAct.this, "取消QQ分享");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.showToast(DownPayGoodDetailAct.this, "QQ分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showToast(DownPayGoodDetailAct.this, "QQ分享失败");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //QQ分享得到回调
        switch (requestCode) {
            // Requests with this code go to the Tencent SDK together with qqShareListener; every
            // other code is handled only by super.
            case 10103:
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when reg_url is empty or cPinfo is null. Otherwise it loads cPinfo.bigimg
     * asynchronously and sends only from onLoadingComplete, so a failed or cancelled load sends
     * nothing and shows no message.
     */
    private void Wxshare(final int type) {
        if (!Stringutil.isEmptyString(reg_url) && cPinfo != null) {
            SpaceApplication.imageLoader.loadImage(cPinfo.bigimg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = reg_url;
                    // Scales to exactly 100x100 whatever the source shape; an 800x600 image is
                    // squeezed to 100x100 rather than cropped.
                    Bitmap bmp = Bitmap.createScaledBitmap(loadedImage, 100, 100, true);    // 设置缩略图
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    if (Stringutil.isEmptyString(title)) {
                        msg.title = getResources().getString(R.string.app_name);
                    } else {
                        msg.title = title;
                    }
                    if (Stringutil.isEmptyString(sub_title)) {
                        msg.description = "购物省钱，分享赚钱。乐享商城，只为更好生活";
                    } else {
                        msg.description = sub_title;
                    }
                    msg.thumbData = WxUtil.bmpToByteArray(bmp, true); //缩略图的数据
                    // Recycled only after bmpToByteArray has read the pixels into thumbData;
                    // recycling earlier would leave nothing to encode.
                    bmp.recycle();

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // Type 1 targets the timeline and type 2 a single chat; any other type leaves
                    // the request's default scene.
                    if (type == 1) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else if (type == 2) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    msgApi.sendReq(req);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }
    }

    /**
     * Appends the current milliseconds to the type to make a per-request id, e.g. "webpage" at
     * 1234567 ms gives "webpage1234567"; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the spec, payment or comment screens
        // refreshes stock, price and comments.
        ChOrderThread();
    }

    /**
     * Shows the progress dialog on the main thread, then runs the request on a new thread. Any
     * exception there, from network or parsing, becomes message 36865, so the Handler still runs
     * and dismisses the dialog.
     */
    public void ChOrderThread() {
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChorderResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }


    /**
     * Runs on the worker thread. Every field is assigned before message 4101 is sent, so
     * InipageView reads one complete reply. A returncode other than "00" sends 36865 and leaves
     * the fields from the previous reply in place.
     */
    public void ChorderResult() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("p_id", goodid);
        params.put("p_standard_id", goodggid);
        params.put("customer_id", userid);
        params.put("pagesize", "2");
        JSONObject obj = HttpUtil.PostsfgJson("getSfgPlatMcProductByPIdV3_1.do", params);
        String code = obj.optString("returncode");
        // Captured before the code check so the Handler has the server's text for the failure
        // toast.
        errorlog = obj.optString("returnmsg");
        if (code.equals("00")) {
            is_contrast = obj.optString("is_contrast");
            special_note = obj.optString("special_note");
            special_flag = obj.optString("special_flag");
            available_buy_num = obj.optInt("available_buy_num");
            shopcar_num = obj.optInt("shop_cart_num");
            reg_url = obj.optString("reg_url");
            sub_title = obj.optString("sub_title");
            title = obj.optString("title");
            count = obj.optString("count");
            JSONObject resData = obj.optJSONObject("resData");
            // The share link and the user's phone are copied into the product object so screens
            // that receive cPinfo, such as the spec dialog, can use them.
            cPinfo = new CPinfo(resData);
            cPinfo.setReg_url(reg_url);
            cPinfo.setUserphone(userphone);
            array = obj.optJSONArray("comment");
            handler.sendEmptyMessage(4101);
        } else {
            handler.sendEmptyMessage(36865);
        }
    }

    /**
     * Created without a looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread. Every message dismisses the progress dialog. 4101
     * binds the page, 36865 toasts a load failure and 36866 toasts an add-to-cart failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.stopProgressDialog();
            int what = msg.what;
            switch (what) {
                case 4101:
                    if (tvgoodsetail != null) {
                        InipageView();
                    }
                    break;
                case 36866:
                    ToastUtil.showToast(DownPayGoodDetailAct.this, Stringutil.isEmptyString(errorlog) ? "加入购物车失败" : errorlog);
                    break;
                case 36865:
                    ToastUtil.showToast(DownPayGoodDetailAct.this, Stringutil.isEmptyString(errorlog) ? "抱歉，数据出错啦,请重新获取" : errorlog);
                    break;
            }
        }
    };

    private void initViews() {
        choosegglay = (RelativeLayout) findViewById(R.id.choosegglay);
        tvguig = (TextView) findViewById(R.id.tvguig);
        tv_sf_money = (TextView) findViewById(R.id.tv_sf_money);//首付款
        tv_mq_money = (TextView) findViewById(R.id.tv_mq_money);//每期付款
        sharebtn = (Button) findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show(getSupportFragmentManager(), "share_dialog");
            }
        });

        nopllay = (RelativeLayout) findViewById(R.id.nopllay);
        plcklay = (RelativeLayout) findViewById(R.id.plcklay);
        tvplnum = (TextView) findViewById(R.id.tvplnum);
        tvplall = (TextView) findViewById(R.id.tvplall);

        banner = (Banner) findViewById(R.id.banner);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_pic = (TextView) findViewById(R.id.tv_pic);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);

        bannerlay = (RelativeLayout) findViewById(R.id.bannerlay);
        // Makes the banner area a square as wide as the screen, e.g. 1080 px wide gives 1080x1080.
        ViewGroup.LayoutParams tip = bannerlay.getLayoutParams();
        tip.width = ScreenUtils.getScreenWidth(this);
        tip.height = ScreenUtils.getScreenWidth(this);
        bannerlay.setLayoutParams(tip);

        // The empty-comments row and the "all comments" link both open the comment list. They read
        // cPinfo when clicked, not when the listener is set.
        nopllay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(DownPayGoodDetailAct.this, GoodPlListActivity.class);
                intent.putExtra("goodid", cPinfo.GoodsID);
                intent.putExtra("goodggid", cPinfo.p_standard_id);
                startActivity(intent);
            }
        });
        tvplall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownPayGoodDetailAct.this, GoodPlListActivity.class);
                intent.putExtra("goodid", cPinfo.GoodsID);
                intent.putExtra("goodggid", cPinfo.p_standard_id);
                startActivity(intent);

            }
        });

        pllistlay = (LinearLayout) findViewById(R.id.pllistlay);

        buyrellay = (RelativeLayout) findViewById(R.id.buyrellay);
        goodbjlay = (RelativeLayout) findViewById(R.id.goodbjlay);
        tvline = (TextView) findViewById(R.id.tvline);
        goodkf = (LinearLayout) findViewById(R.id.goodkf);
        goodkf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(DownPayGoodDetailAct.this,
                        KFHelpActivity.class));

            }
        });
        tvdkmoney = (TextView) findViewById(R.id.tvdkmoney);
        tvgoodsetail = (WebView) findViewById(R.id.tvgoodsetail);
        // Single-column layout with a wide viewport and overview mode fits the description to the
        // screen width, with zoom turned off.
        WebSettings settings = tvgoodsetail.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 关闭JavaScript
        settings.setJavaScriptEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // setMixedContentMode exists only from Lollipop onward, hence the version check; this mode
        // lets http images load inside the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        tvgoodsetail.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on a certificate error stops that resource from loading instead of
                // continuing with it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for any non-null URL stops the WebView from following links
                // inside the description, so the page never navigates away.
                return url != null;
            }
        });
        goodname = (TextView) findViewById(R.id.goodname);
        tvgooddes = (TextView) findViewById(R.id.tvgooddes);

        goodxrice = (TextView) findViewById(R.id.goodxrice);
        goodyrice = (TextView) findViewById(R.id.goodyrice);
        goodkunum = (TextView) findViewById(R.id.goodkunum);
        tvnokc = (TextView) findViewById(R.id.tvnokc);
        goodsalenum = (TextView) findViewById(R.id.goodsalenum);
        buybtn = (Button) findViewById(R.id.buybtn);
        search_back_btn = (Button) findViewById(R.id.search_back_btn);
        search_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner auto-play runs only between onStart and onStop, while the activity is visible.
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    public void backgroundAlpha(float bgAlpha) {
        // The new alpha applies to the whole window only once the attributes are set back on it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Applies the style, loader and a 5000 ms page interval, then starts the banner with the
     * current bannerImageList. Each tap on the image tab calls this again with the refreshed list.
     */
    private void initBanner() {
        banner.setBannerStyle(2);
        banner.setIndicatorGravity(7);
        banner.setImageLoader(new GlideImageLoader());
        banner.setDelayTime(5000);
        banner.setImages(bannerImageList);
        banner.start();
    }

    /**
     * Starts playback as soon as the source is ready, without waiting for the video tab to be
     * tapped.
     */
    @Override
    public void onPrepared() {
        videoView.start();
    }

    /**
     * Runs on the main thread after each successful load and rebinds everything, including click
     * listeners, so later reloads replace earlier state.
     */
    private void InipageView() {
        // A value of "1" shows the comparison row and its divider line; any other value hides
        // both.
        if (is_contrast.equals("1")) {
            tvline.setVisibility(View.VISIBLE);
            goodbjlay.setVisibility(View.VISIBLE);
            goodbjlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DownPayGoodDetailAct.this, GoodbjActivity.class);
                    intent.putExtra("p_id", cPinfo.GoodsID);
                    startActivity(intent);

                }
            });
        } else {
            goodbjlay.setVisibility(View.GONE);
            tvline.setVisibility(View.GONE);
        }

        if (cPinfo != null) {
            // The video section is set up only when pBanner is present. The URI is set here at
            // bind time, and tapping the video tab only reveals the player and starts it.
            if (cPinfo.pBanner != null) {
                String vurl = cPinfo.pBanner.optString("show_video_1");
                videoView.setVideoURI(Uri.parse(vurl));//开始加载视频
                tv_video.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        videoView.setVisibility(View.VISIBLE);
                        banner.setVisibility(View.INVISIBLE);
                        videoView.start();

                    }
                });

                // Tapping the image tab hides and pauses the video, rebuilds the list from
                // show_img_url_1 to show_img_url_4 and restarts the banner.
                tv_pic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        videoView.setVisibility(View.INVISIBLE);
                        videoView.pause();
                        banner.setVisibility(View.VISIBLE);
                        bannerImageList.clear();
                        bannerImageList.add(cPinfo.pBanner.optString("show_img_url_1"));
                        bannerImageList.add(cPinfo.pBanner.optString("show_img_url_2"));
                        bannerImageList.add(cPinfo.pBanner.optString("show_img_url_3"));
                        bannerImageList.add(cPinfo.pBanner.optString("show_img_url_4"));
                        initBanner();
                    }
                });
            }
            // Built by plain concatenation, e.g. a p_frist_amt of "300" shows 首付额:￥300.
            tv_sf_money.setText("首付额:￥" + cPinfo.p_frist_amt + "");
            tv_mq_money.setText("每期仅付:￥" + cPinfo.stage_pay + "");

            goodname.setText(cPinfo.GoodsName);
            goodxrice.setText("￥" + cPinfo.GoodsMPrice + "");
            goodyrice.setText("￥" + cPinfo.GoodsPrice + "");
            // GoodsPrice is drawn struck through. GoodsMPrice is the figure used for the deposit
            // deduction below and sent as p_m_price on purchase.
            goodyrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            goodsalenum.setText("人气" + cPinfo.sale_num);
            goodkunum.setText("库存" + cPinfo.p_stock);
            tvgooddes.setText(cPinfo.GoodDesc);
            tvguig.setText(cPinfo.p_standard);
            ggString = cPinfo.p_standard;
            // Loaded only when show_detail is non-empty. The wrapper adds a viewport tag and CSS
            // that caps image and body width at 100%, so wide images shrink to the screen.
            if (!Stringutil.isEmptyString(cPinfo.show_detail)) {
                tvgoodsetail.loadDataWithBaseURL(null, "<html><head><meta" + " name=\"viewport\"" +
                                " content=\"width=device-width, initial-scale=1.0, minimum-scale=1," +
                                " maximum-scale=1.0, user-scalable=no\" /><style>img{max-width:100%" +
                                " !important;height:auto !important;}</style><style>body{max-width:100%"
                                + " !important;}</style></head><body>" + cPinfo.show_detail
                                + "</body></html>",
                        "text/html", "UTF-8", null);
            }

            // Stock is compared as text, so only the exact string "0" counts as empty. Empty stock
            // or an offline product hides the buy bar and shows the out-of-stock label.
            if (cPinfo.p_stock.equals("0") || !cPinfo.IsOnline) {
                buyrellay.setVisibility(View.GONE);
                tvnokc.setVisibility(View.VISIBLE);
            } else {
                buyrellay.setVisibility(View.VISIBLE);
                tvnokc.setVisibility(View.GONE);
            }

            // Shown only for a positive deposit. For example, GoodsMPrice "1999.00" minus
            // deposit_amt "200.00" gives a BigDecimal printed as "1799.00" in red after the grey
            // label.
            if (!Stringutil.isEmptyString(cPinfo.deposit_amt) && new BigDecimal(cPinfo.deposit_amt).doubleValue() > 0) {
                tvdkmoney.setVisibility(View.VISIBLE);
                BigDecimal substract = new BigDecimal(cPinfo.GoodsMPrice).subtract(new BigDecimal(cPinfo.deposit_amt));
                String dkmoneyStr = "<font color=\"#4A4A4A\">抵用后仅付 </font><font color=\"#fe0000\">" + "￥" + substract.toString() + "</font>";
                tvdkmoney.setText(Html.fromHtml(dkmoneyStr));
            } else {
                tvdkmoney.setVisibility(View.GONE);
            }

            // The spec dialog receives cPinfo and userid. Its result replaces ggString and, via
            // runOnUiThread, the spec label, whichever thread delivers the result.
            choosegglay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChoseGGDialog chtypedialog = new ChoseGGDialog();
                    chtypedialog.SetData(cPinfo, userid);
                    chtypedialog.setSetResultListener(new ChoseGGDialog.SetResultListener() {
                        @Override
                        public void Result(final String resultmsg) {
                            ggString = resultmsg;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvguig.setText(resultmsg);
                                }
                            });
                        }
                    });
                    chtypedialog.show(getSupportFragmentManager(), "show_gg");
                }
            });

            // Pauses any playing video, then packs the product into a map with p_num fixed at 1.
            // The map is serialized with GsonUtil into resdata, and the chosen spec text travels
            // separately as p_standards.
            buybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    Intent intent = new Intent(DownPayGoodDetailAct.this, DownGoodPayAct.class);
                    HashMap<String, Object> objmap = new HashMap<String, Object>();
                    objmap.put("p_img", cPinfo.smallimg);
                    objmap.put("p_standard", cPinfo.p_standard);
                    objmap.put("p_id", cPinfo.GoodsID);
                    objmap.put("p_name", cPinfo.GoodsName);
                    objmap.put("deposit_amt", cPinfo.deposit_amt);
                    objmap.put("p_num", 1);
                    objmap.put("share_deposit_amt", cPinfo.share_deposit_amt);
                    objmap.put("p_frist_amt", cPinfo.p_frist_amt);
                    objmap.put("send_fee", cPinfo.send_fee);
                    objmap.put("p_insure_amt", cPinfo.p_insure_amt);
                    objmap.put("stage_pay", cPinfo.stage_pay);
                    objmap.put("p_m_price", cPinfo.GoodsMPrice);
                    objmap.put("p_standard_id", cPinfo.p_standard_id);
                    intent.putExtra("resdata", GsonUtil.toJson(objmap));
                    intent.putExtra("p_standards", ggString);
                    startActivity(intent);
                }
            });
        }

        // Clears the old rows first so repeated resumes do not stack duplicate comments. With no
        // entries, the empty-comments row shows instead of the header.
        pllistlay.removeAllViews();
        if (array != null && array.length() > 0) {
            nopllay.setVisibility(View.GONE);
            plcklay.setVisibility(View.VISIBLE);
            tvplnum.setText("商品评价(" + count + ")");
            IntPlView();
        } else {
            nopllay.setVisibility(View.VISIBLE);
            plcklay.setVisibility(View.GONE);
        }
    }

    /**
     * Runs getmuinfo on a new thread. Exceptions are only logged; no Handler message is sent, and
     * no progress dialog was shown.
     */
    private void getblandata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    CLog.e("TAG", "------------获取异常");
                }
            }
        }).start();
    }

    /**
     * Posts the customer id and a device UUID. getString throws when returncode is absent, and
     * getblandata catches that. A code other than "00" does nothing.
     */
    public void getmuinfo() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject obj = HttpUtil.PostJson("getXYGPlatReportTradeInfoV2_7_1.do", params);
        String code = obj.getString("returncode");
        if (code.equals("00")) {
            String report_status = obj.optString("report_status");
            credit_report_fee = obj.optString("credit_report_fee");
            // Status "0" opens the fee payment screen and status "2" the credit purchase screen
            // with a product JSON; any other status opens the authorization screen. startActivity
            // is called from the worker thread.
            if (report_status.equals("0")) {//待付款
                Intent intent = new Intent(DownPayGoodDetailAct.this, CreditPayActivity.class);
                intent.putExtra("credit_report_fee", credit_report_fee);
                startActivity(intent);
            } else if (report_status.equals("2")) {
                Intent intent = new Intent(DownPayGoodDetailAct.this, CreditGoodPayAct.class);
                // Builds the same product fields as the buy button, minus the installment amounts,
                // with p_num fixed at 1.
                try {
                    JSONObject objmap = new JSONObject();
                    objmap.put("p_img", cPinfo.smallimg);
                    objmap.put("p_standard", cPinfo.p_standard);
                    objmap.put("p_id", cPinfo.GoodsID);
                    objmap.put("p_name", cPinfo.GoodsName);
                    objmap.put("deposit_amt", cPinfo.deposit_amt);
                    objmap.put("p_num", 1);
                    objmap.put("p_m_price", cPinfo.GoodsMPrice);
                    objmap.put("p_standard_id", cPinfo.p_standard_id);
                    intent.putExtra("resdata", objmap.toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                startActivity(new Intent(DownPayGoodDetailAct.this, CreditAuthActivity.class));
            }
        }
    }

    /**
     * Inflates one row per comment without a parent, loads the avatar with the default userlogo
     * image, and formats the date with getYmd.
     */
    public void IntPlView() {
        for (int i = 0; i < array.length(); i++) {
            JSONObject jobj = array.optJSONObject(i);
            PlInfo plInfo = new PlInfo(jobj);
            View plview = LayoutInflater.from(this)
                    .inflate(R.layout.plview_item, null);
            CircleImageView userimg = (CircleImageView) plview
                    .findViewById(R.id.userimg);
            TextView tvusername = (TextView) plview
                    .findViewById(R.id.tvusername);
            TextView tvuserpl = (TextView) plview.findViewById(R.id.tvuserpl);
            TextView tvpldata = (TextView) plview.findViewById(R.id.tvpldata);
            SpaceApplication.imageLoader.displayImage(plInfo.logo_img, userimg,
                    OptionUtil.delftoption(R.drawable.userlogo),
                    OptionUtil.animateFirstListener);
            // An empty nickname falls back to the account name passed through hintphone.
            if (Stringutil.isEmptyString(plInfo.nickname))
                tvusername.setText(CommentUtil.hintphone(plInfo.uname));
            else
                tvusername.setText(plInfo.nickname);
            tvuserpl.setText(plInfo.note);
            tvpldata.setText(CommentUtil.getYmd(plInfo.addtime));
            MyGridView plgridv = (MyGridView) plview.findViewById(R.id.plgridv);
            List<String> imgs = new ArrayList<String>();
            // A comment without images gets an empty list, so its grid shows nothing.
            if (plInfo.images != null && plInfo.images.length() > 0) {
                for (int k = 0; k < plInfo.images.length(); k++) {
                    JSONObject obj = plInfo.images.optJSONObject(k);
                    imgs.add(obj.optString("image_url"));
                }
            }
            ComAdapter<String> comAdapter = new ComAdapter<String>(imgs, R.layout.plimg_item) {

                @Override
                public void bindView(ViewHolder holder, String obj) {
                    holder.setURLImageResource(R.id.plimg, obj);
                }
            };
            plgridv.setAdapter(comAdapter);
            comAdapter.notifyDataSetChanged();
            pllistlay.addView(plview);
        }

    }

    @Override
    protected void onDestroy() {
        if (tvgoodsetail != null) {
            // Destroys the WebView before super and sets the field to null, so a reply the Handler
            // receives afterwards skips InipageView.
            tvgoodsetail.destroy();
            tvgoodsetail = null;
        }
        super.onDestroy();
    }

}
