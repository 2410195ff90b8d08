/*
 * Shows the detail page for one credit-shop product and lets the user start a purchase. The
 * product and spec ids come from the launching intent, and the details are fetched on a background
 * thread each time the screen resumes. The worker fills shared fields (cPinfo, array, count,
 * is_contrast, errorlog) and then posts a message code to a main-thread Handler, which closes the
 * progress dialog and fills the views. The buy button either opens the login screen or runs a
 * second background request, and that response's report_status decides which payment or
 * authorization screen opens. Each returned comment is inflated into its own row inside a list
 * container.
 */
package com.android.abekj.activity;

import android.content.Intent;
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
import android.view.View.OnClickListener;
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
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CircleImageView;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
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
 * Implements OnPreparedListener so the video view calls onPrepared on this activity once the
 * source set in InipageView is ready.
 */
public class CreditShopDetailActivity extends BaseActivity implements OnPreparedListener {
    /**
     * Holds returnmsg from the last detail response; the handler shows it as the toast text and
     * falls back to a fixed message when it is empty.
     */
    private String errorlog;
    private RelativeLayout nopllay, plcklay;
    private TextView tvplnum, tvplall;
    /**
     * goodid and goodggid come from the intent and are sent as p_id and p_standard_id;
     * credit_report_fee comes from the trade-info response and is passed on to CreditPayActivity.
     */
    private String goodid, goodggid, credit_report_fee;
    private Banner banner;
    private RelativeLayout bannerlay, buyrellay, goodbjlay;
    private VideoView videoView;
    private LinearLayout pllistlay, goodkf;
    private TextView goodname, goodxrice, goodyrice, goodkunum, goodsalenum, tvgooddes, tvdkmoney, tv_pic, tv_video,tvnokc,tvline;
    private Button search_back_btn;
    private WebView tvgoodsetail;
    private Button buybtn;
    private CPinfo cPinfo;
    /**
     * Refilled with four image URLs each time the picture tab is tapped; it is cleared first so
     * repeated taps don't make it grow.
     */
    private List<String> bannerImageList = new ArrayList<>();
    /**
     * Comment entries from the last detail response; optJSONArray leaves this null when the key is
     * absent, and InipageView checks for that.
     */
    private JSONArray array;
    private String reg_url, count, is_contrast, special_note, special_flag;
    private int available_buy_num, shopcar_num;

    @Override
    public void Ontrueclik(int messaegtype) {
        // Type 0 opens ShopMebInfo and type 123 opens BuyxfjActivity; any other type gets only the
        // base class handling.
        super.Ontrueclik(messaegtype);
        if (messaegtype == 0) {
            startActivity(new Intent(this, ShopMebInfo.class));
        }else if (messaegtype==123){
            startActivity(new Intent(this, BuyxfjActivity.class));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.credit_detail_main);
        initBarUtils.setWindowImmersiveState(this);
        // The ids are read before any request is made, since ChorderResult sends them on every
        // resume.
        goodid = getIntent().getStringExtra("goodid");
        goodggid = getIntent().getStringExtra("goodggid");
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from login or payment screens shows fresh
        // stock, price and comments.
        ChOrderThread();
    }

    /*******************************
     * 请求服务器数据的结果集
     *******************************/
    public void ChOrderThread() {
        // Each path of the worker posts exactly one message: 0x1005 on success, and 0x9001 on a
        // non-"00" code or an exception. Because of that, the dialog started here is always
        // stopped in handleMessage.
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    ChorderResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0x9001);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread as a field initializer, so handleMessage runs on the UI thread
     * and can touch views that the worker thread must not.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is stopped before the switch, so it closes for every message code,
            // including unknown ones.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 0x1005:
                    InipageView();
                    break;
                case 0x9001:
                    // 服务器异常
                    ToastUtil.showToast(CreditShopDetailActivity.this, Stringutil.isEmptyString(errorlog) ? "抱歉，数据出错啦,请重新获取" : errorlog);
                    break;
                case 0x9002:
                    // 服务器异常
                    ToastUtil.showToast(CreditShopDetailActivity.this, Stringutil.isEmptyString(errorlog) ? "加入购物车失败" : errorlog);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs on the worker thread. It posts the ids and userid with pagesize fixed at "2", and it
     * stores every field the page needs before it sends 0x1005, so InipageView reads the values
     * written here.
     */
    public void ChorderResult() throws Exception {
        String url = "getXYGPlatMcProductByPIdV2_7_1.do";
        Map<String, String> map = new HashMap<>();
        map.put("p_id", goodid);
        map.put("p_standard_id", goodggid);
        map.put("customer_id", userid);
        map.put("pagesize", "2");
        JSONObject jso = HttpUtil.PostJson(url, map);
        // Only "00" counts as success; any other code, including the empty string that optString
        // returns for a missing key, leads to the 0x9001 toast.
        String resultcode = jso.optString("returncode");
        // Stored before the branch so the error toast can show the server's own message.
        errorlog = jso.optString("returnmsg");
        if (resultcode.equals("00")) {
            is_contrast = jso.optString("is_contrast");
            special_note = jso.optString("special_note");
            special_flag = jso.optString("special_flag");
            available_buy_num = jso.optInt("available_buy_num");
            shopcar_num = jso.optInt("shop_cart_num");
            reg_url = jso.optString("reg_url");
            count = jso.optString("count");
            JSONObject jsoresdata = jso.optJSONObject("resData");
            // CPinfo is built from resData alone, so reg_url and userphone, which sit outside
            // resData, are copied onto it afterwards.
            cPinfo = new CPinfo(jsoresdata);
            cPinfo.setReg_url(reg_url);
            cPinfo.setUserphone(userphone);
            array = jso.optJSONArray("comment");
            handler.sendEmptyMessage(0x1005);
        } else {
            handler.sendEmptyMessage(0x9001);
        }
    }

    /*******************************
     * 初始化控件
     *******************************/
    private void initViews() {
        nopllay = findViewById(R.id.nopllay);
        plcklay = findViewById(R.id.plcklay);
        tvplnum = findViewById(R.id.tvplnum);
        tvplall = findViewById(R.id.tvplall);
        banner = findViewById(R.id.banner);
        tv_video = findViewById(R.id.tv_video);
        tv_pic = findViewById(R.id.tv_pic);
        videoView = findViewById(com.iBookStar.R.id.video_view);
        // Registers the prepared callback now, before InipageView sets any video URI, so the first
        // preparation is not missed.
        videoView.setOnPreparedListener(this);
        bannerlay = findViewById(R.id.bannerlay);
        //设置Banner的宽高
        ViewGroup.LayoutParams lp = bannerlay.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth(this);
        lp.height = ScreenUtils.getScreenWidth(this);
        bannerlay.setLayoutParams(lp);
        // This and the tvplall listener both open the full comment list. They read cPinfo, which
        // is set only after a successful load.
        nopllay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Intdd = new Intent(CreditShopDetailActivity.this, GoodPlListActivity.class);
                Intdd.putExtra("goodid", cPinfo.GoodsID);
                Intdd.putExtra("goodggid", cPinfo.p_standard_id);
                startActivity(Intdd);
            }
        });
        tvplall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Intdd = new Intent(CreditShopDetailActivity.this, GoodPlListActivity.class);
                Intdd.putExtra("goodid", cPinfo.GoodsID);
                Intdd.putExtra("goodggid", cPinfo.p_standard_id);
                startActivity(Intdd);
            }
        });
        pllistlay = findViewById(R.id.pllistlay);
        buyrellay = findViewById(R.id.buyrellay);
        goodbjlay = findViewById(R.id.goodbjlay);
        tvline = findViewById(R.id.tvline);
        goodkf = findViewById(R.id.goodkf);
        goodkf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CreditShopDetailActivity.this, KFHelpActivity.class));
            }
        });
        tvdkmoney = findViewById(R.id.tvdkmoney);//抵扣金额
        tvgoodsetail = findViewById(R.id.tvgoodsetail);
        // Scripts are off, and a single-column layout with a wide viewport in overview mode makes
        // the product HTML fit the screen width without zoom.
        WebSettings settings = tvgoodsetail.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // setMixedContentMode exists only from API 21, so the version check keeps older devices
        // from calling a missing method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        tvgoodsetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means any resource with a certificate error is not loaded into the
                // detail view.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL falls through to default handling, while any other URL returns true,
                // so taps on links inside the detail HTML are consumed and the page does not
                // navigate.
                if (url == null) {
                    return false;
                }
                return true;
            }
        });
        goodname = findViewById(R.id.goodname);
        tvgooddes = findViewById(R.id.tvgooddes);
        goodxrice = findViewById(R.id.goodxrice);
        goodyrice = findViewById(R.id.goodyrice);
        goodkunum = findViewById(R.id.goodkunum);
        tvnokc=findViewById(R.id.tvnokc);
        goodsalenum = findViewById(R.id.goodsalenum);
        buybtn = findViewById(R.id.buybtn);
        //返回键
        search_back_btn = findViewById(R.id.search_back_btn);
        search_back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner autoplay is tied to the activity being visible: it starts here and stops in
        // onStop.
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * 设置屏幕背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole window, from 1.0 (opaque) to 0.0 (fully transparent);
        // setAttributes is needed for the change to take effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    // 轮播广告
    private void initBanner() {
        banner.setBannerStyle(2);
        banner.setIndicatorGravity(7);
        banner.setImageLoader(new GlideImageLoader());
        // Pages advance every 5000 ms. start() is called last so that it uses the images and
        // loader set just above.
        banner.setDelayTime(5000);
        banner.setImages(bannerImageList);
        banner.start();
    }

    @Override
    public void onPrepared() {
        // Starts playback as soon as the source is ready, without waiting for a tap on tv_video.
        videoView.start();
    }

    /*********************
     * 页面刷新
     **********************/
    private void InipageView() {
        // Only the exact string "1" shows the comparison row and its divider; any other value
        // hides both.
        if (is_contrast.equals("1")){
            tvline.setVisibility(View.VISIBLE);
            goodbjlay.setVisibility(View.VISIBLE);
            goodbjlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent Intbj = new Intent(CreditShopDetailActivity.this, GoodbjActivity.class);
                    Intbj.putExtra("p_id", cPinfo.GoodsID);
                    startActivity(Intbj);
                }
            });
        }else{
            goodbjlay.setVisibility(View.GONE);
            tvline.setVisibility(View.GONE);
        }
        if (cPinfo != null) {
            // The video source is the show_video_1 entry of the product's pBanner object.
            videoView.setVideoURI(Uri.parse(cPinfo.pBanner.optString("show_video_1")));
            tv_video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the banner's square space, so the video
                    // fills the same area.
                    banner.setVisibility(View.INVISIBLE);
                    videoView.start();
                }
            });
            tv_pic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.setVisibility(View.INVISIBLE);
                    videoView.pause();
                    banner.setVisibility(View.VISIBLE);
                    // Rebuilds the list from show_img_url_1 through show_img_url_4 of pBanner and
                    // restarts the banner with it.
                    bannerImageList.clear();
                    bannerImageList.add(cPinfo.pBanner.optString("show_img_url_1"));
                    bannerImageList.add(cPinfo.pBanner.optString("show_img_url_2"));
                    bannerImageList.add(cPinfo.pBanner.optString("show_img_url_3"));
                    bannerImageList.add(cPinfo.pBanner.optString("show_img_url_4"));
                    initBanner();
                }
            });
            goodname.setText(cPinfo.GoodsName);
            // goodxrice shows GoodsMPrice and goodyrice shows GoodsPrice. setFlags replaces all
            // paint flags, so anti-aliasing is added back next to the strike-through.
            goodxrice.setText("￥" + cPinfo.GoodsMPrice);
            goodyrice.setText("￥" + cPinfo.GoodsPrice);
            goodyrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            goodsalenum.setText("人气" + cPinfo.sale_num);
            goodkunum.setText("库存" + cPinfo.p_stock);
            tvgooddes.setText(cPinfo.GoodDesc);
            if (!Stringutil.isEmptyString(cPinfo.show_detail) && tvgoodsetail != null){
                // Wraps show_detail in a page with a fixed viewport and CSS that limits images and
                // body to 100% width. The base URL is null and the content is given as UTF-8
                // text/html.
                tvgoodsetail.loadDataWithBaseURL(null,
                        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1, maximum-scale=1.0, user-scalable=no\" />" +
                                "<style>img{max-width:100% !important;height:auto !important;}</style>" +
                                "<style>body{max-width:100% !important;}</style>" +
                                "</head><body>" +
                                cPinfo.show_detail + "</body></html>", "text/html", "UTF-8", null);
            }
            // The buy bar is hidden and the out-of-stock label shown when p_stock is exactly the
            // string "0" or the product is not online.
            if (cPinfo.p_stock.equals("0") || !cPinfo.IsOnline) {
                buyrellay.setVisibility(View.GONE);
                tvnokc.setVisibility(View.VISIBLE);
            } else {
                buyrellay.setVisibility(View.VISIBLE);
                tvnokc.setVisibility(View.GONE);
            }
            // When deposit_amt is non-empty and positive, it shows GoodsMPrice minus deposit_amt.
            // For example, "99.00" minus "20" gives BigDecimal 79.00, shown as ￥79.00.
            if (!Stringutil.isEmptyString(cPinfo.deposit_amt)
                    && new BigDecimal(cPinfo.deposit_amt).doubleValue() > 0) {
                tvdkmoney.setVisibility(View.VISIBLE);
                BigDecimal bigDecimal = new BigDecimal(cPinfo.GoodsMPrice).subtract(new BigDecimal(cPinfo.deposit_amt));
                String html = "<font color=\"#4A4A4A\">抵用后仅付 </font><font color=\"#fe0000\">￥" + bigDecimal.toString() + "</font>";
                tvdkmoney.setText(Html.fromHtml(html));
            }else {
                tvdkmoney.setVisibility(View.GONE);
            }

            buybtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pauses playback before the user leaves for login or checkout.
                    if (videoView.isPlaying()){
                        videoView.pause();
                    }
                    // An islogin value of -1 sends the user to the login screen; any other value
                    // goes on to the trade-info request.
                    if (islogin==-1){
                        startActivity(new Intent(CreditShopDetailActivity.this,CheckLoginActivity.class));
                    }else {
                        getblandata();
                    }
                }
            });





        }
        // Old rows are cleared first because this runs after every resume; without it the comments
        // would be added again each time.
        pllistlay.removeAllViews();
        // The header uses count from the response, not array.length(), so it can show a total
        // larger than the rows displayed here.
        if (null != array && array.length() > 0) {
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
     * Runs getmuinfo off the main thread. Failures, including a missing returncode, are only
     * logged; no toast or dialog is shown.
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

    public void getmuinfo() throws Exception {
        String url = "getXYGPlatReportTradeInfoV2_7_1.do";
        Map<String, String> map = new HashMap<>();
        map.put("customer_id", userid);
        map.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsj = HttpUtil.PostJson(url, map);
        // getString throws when returncode is missing, which ends this method and is logged by
        // getblandata. A non-"00" code does nothing.
        String resultcode = jsj.getString("returncode");
        if (resultcode.equals("00")) {
            String report_status = jsj.optString("report_status");
            credit_report_fee = jsj.optString("credit_report_fee");
            // report_status "0" opens CreditPayActivity with the report fee, "2" opens
            // CreditGoodPayAct with the order data, and any other value opens CreditAuthActivity.
            if (report_status.equals("0")) {
                Intent intent = new Intent(this, CreditPayActivity.class);
                intent.putExtra("credit_report_fee", credit_report_fee);
                startActivity(intent);
            } else if (report_status.equals("2")) {
                Intent inta = new Intent(CreditShopDetailActivity.this, CreditGoodPayAct.class);
                try {
                    // Builds the single-item order that CreditGoodPayAct receives as a JSON string
                    // under "resdata", with p_num always set to 1.
                    JSONObject dtasono = new JSONObject();
                    dtasono.put("p_img", cPinfo.smallimg);
                    dtasono.put("p_standard", cPinfo.p_standard);
                    dtasono.put("p_id", cPinfo.GoodsID);
                    dtasono.put("p_name", cPinfo.GoodsName);
                    dtasono.put("deposit_amt", cPinfo.deposit_amt);
                    dtasono.put("p_num", 1);
                    dtasono.put("p_m_price", cPinfo.GoodsMPrice);
                    dtasono.put("p_standard_id", cPinfo.p_standard_id);
                    inta.putExtra("resdata", dtasono.toString());
                    startActivity(inta);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                startActivity(new Intent(CreditShopDetailActivity.this, CreditAuthActivity.class));
            }

        }

    }

    /*********************
     * 显示评论数据
     **********************/
    public void IntPlView() {
        // Builds one row for each comment in array and appends it to pllistlay in the order the
        // response gives.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsi = array.optJSONObject(i);
            PlInfo pli = new PlInfo(jsi);
            // The row is inflated with a null parent, so the layout parameters on its root element
            // are ignored when it is added below.
            View vi = LayoutInflater.from(this).inflate(R.layout.plview_item, null);
            CircleImageView userimg = vi.findViewById(R.id.userimg);
            TextView tvusername = vi.findViewById(R.id.tvusername);
            TextView tvplstr = vi.findViewById(R.id.tvuserpl);
            TextView tvpldata = vi.findViewById(R.id.tvpldata);
            String imgurl = pli.logo_img;
            SpaceApplication.imageLoader.displayImage(imgurl,
                    userimg, OptionUtil.delftoption(R.drawable.userlogo),
                    OptionUtil.animateFirstListener);
            // When nickname is empty, the name shown is uname passed through
            // CommentUtil.hintphone.
            if (Stringutil.isEmptyString(pli.nickname)) {
                tvusername.setText(CommentUtil.hintphone(pli.uname));
            } else {
                tvusername.setText(pli.nickname);
            }
            tvplstr.setText(pli.note);
            tvpldata.setText(CommentUtil.getYmd(pli.addtime));
            MyGridView gridv = vi.findViewById(R.id.plgridv);
            List<String> listp = new ArrayList<>();
            // Each element of images is an object whose image_url is collected; a missing or empty
            // images array gives an empty grid.
            if (null != pli.images && pli.images.length() > 0) {
                for (int j = 0; j < pli.images.length(); j++) {
                    JSONObject jsjj = pli.images.optJSONObject(j);
                    listp.add(jsjj.optString("image_url"));
                }
            }
            // Each URL in listp is bound into the plimg view of one grid cell.
            ComAdapter<String> spler = new ComAdapter<String>(listp, R.layout.plimg_item) {
                @Override
                public void bindView(ViewHolder holder, String obj) {
                    holder.setURLImageResource(R.id.plimg, obj);
                }

            };
            gridv.setAdapter(spler);
            spler.notifyDataSetChanged();
            pllistlay.addView(vi);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and its reference cleared before super.onDestroy, so nothing
        // touches it after it is released.
        if (tvgoodsetail != null) {
            tvgoodsetail.destroy();
            tvgoodsetail = null;
        }
        super.onDestroy();
    }
}
