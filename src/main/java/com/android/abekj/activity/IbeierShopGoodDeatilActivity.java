/*
 * Shows one product's detail page. On every resume it posts the product and spec ids to the server
 * from a worker thread and stores the reply in fields; the main-thread Handler then fills the
 * views through InipageView. From there the user can pick a spec in a bottom popup, buy now, add
 * to cart, toggle a favourite, read comment previews, or share to QQ or WeChat. Worker threads
 * never touch views: each request ends by sending a numbered message to the Handler, which also
 * stops the progress dialog. A server flag marks special-offer products; it hides the cart,
 * favourite and share controls and sends buying through a purchase-allowance check.
 */
package com.android.abekj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.GuiGInfo;
import com.android.hmkj.entity.PlInfo;
import com.android.hmkj.fragment.ShowFragment;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CircleImageView;
import com.android.hmkj.view.MyGridView;
import com.android.hmkj.view.NXHooldeView;
import com.android.hmkj.view.SmartImageView;
import com.android.ibeierbuy.R;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 *
 */
public class IbeierShopGoodDeatilActivity extends BaseActivity {

    private Button addcarbtn;
    private Button buybtn;
    private Button codebtn;
    private Button sharebtn;
    private Button favbtn;
    private Button search_back_btn;
    private LinearLayout goodkf;
    private ImageView goodimg;
    private TextView goodname;
    private TextView goodxrice;
    private TextView goodyrice;
    private TextView goodkunum;
    private TextView goodsalenum;
    private TextView tvgooddes;
    private TextView tvpgoodprice;
    private TextView tvpgoodgg;
    private ImageView canlbtn;
    private TextView tvdkmoney;
    private Button addpcarbtn;
    private Button buypbtn;
    private TextView tvgoodnum;
    /**
     * Spec grid inside the spec popup. It is reassigned each time oncreatPop inflates a new popup,
     * and the grid's item-click handler repaints its visible children to move the highlight.
     */
    private MyGridView goodlistview;
    private TextView tvguig;
    private LinearLayout pllistlay;
    private RelativeLayout choosegglay;
    private RelativeLayout nopllay;
    private RelativeLayout plcklay;
    private RelativeLayout buyrellay;
    private RelativeLayout goodbjlay;
    private TextView tvline;
    private SmartImageView goodpimg;
    /**
     * Server flag from the load reply. InipageView shows the compare row (tvline and goodbjlay)
     * when it is "1" and hides it for any other value. It is set only on a successful load, and
     * InipageView runs only after one.
     */
    private String is_contrast;
    private TextView tvplnum;
    private TextView tvplall;
    /**
     * Share sheet built by oncreatSharePop. It is set back to null when the cancel button, the
     * 4105 message or Wxshare dismisses it, so a non-null value means a sheet may still be on
     * screen.
     */
    private PopupWindow SharepopupWindow;
    /**
     * WebView for the HTML product description. onDestroy nulls it, and the Handler tests for null
     * before rendering, so a reply that arrives after destruction is not drawn.
     */
    private WebView tvgoodsetail;
    private FrameLayout goodcarlay;
    private TextView tvnokc;

    /**
     * Receives the button choice from the base class's dialog. Code 123 is the one this class
     * passes to ShowAlter when a special-offer product cannot be bought, so confirming that dialog
     * opens BuyxfjActivity. Code 0 opens ShopMebInfo.
     */
    @Override
    public void Ontrueclik(int isbtn) {
        super.Ontrueclik(isbtn);
        if (isbtn == 0) {
            startActivity(new Intent(IbeierShopGoodDeatilActivity.this, ShopMebInfo.class));
        } else if (isbtn == 123) {
            Intent intent = new Intent(this, BuyxfjActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Spec options parsed from cPinfo.arrays in InipageView and used as the spec popup's data. The
     * list is rebuilt only when that array is non-empty.
     */
    private List<GuiGInfo> gInfos;
    /**
     * Spec popup created by oncreatPop. It is nulled after every dismiss done by this class, so
     * each open inflates a fresh popup.
     */
    private PopupWindow popupWindow;
    /**
     * Product from the last successful load; it stays null until then, which is why oncreatPop
     * returns early. Picking a spec in the popup overwrites its spec id, price, stock, deposit and
     * buy count, so later buy and cart actions use the chosen spec.
     */
    private CPinfo cPinfo;
    /**
     * Comment objects from the load reply ("comment"). IntPlView renders one row per element.
     */
    private JSONArray array;
    /**
     * Holds the last returnmsg from any request, written before the return code is checked. The
     * Handler shows it in failure and favourite toasts and uses fixed text when it is empty. All
     * requests share this field, so the most recent reply wins.
     */
    private String errorlog;
    /**
     * Product id from the launching Intent. It is sent by the load and favourite requests.
     */
    private String goodid;
    /**
     * Spec id from the launching Intent. Picking a spec replaces it, so the reload in the next
     * onResume asks for that spec instead.
     */
    private String goodggid;
    /**
     * Total comment count from the load reply, shown as "商品评价(count)" when at least one comment
     * came back.
     */
    private String count;
    private String special_note;  //特惠商品弹窗文案
    private int available_buy_num; //该用户所对应资格可购买商品数量

    /**
     * Sets up the WeChat and QQ SDK clients used by the share sheet and reads the ids. It loads no
     * data: the first request runs from onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ibeiershopgooddeti_main);
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        msgApi.registerApp("YOUR_WX_APP_ID");
        mTencent =
                Tencent.createInstance("YOUR_QQ_APP_ID", IbeierShopGoodDeatilActivity.this.getApplicationContext());
        initBarUtils.setWindowImmersiveState(this);
        goodid = getIntent().getStringExtra("goodid");
        goodggid = getIntent().getStringExtra("goodggid");
        initViews();
    }

    /**
     * Favourite state. It is reset to false on every resume, then set from the load reply or from
     * the favourite toggle reply.
     */
    private boolean is_collection;
    private String sub_title;
    private String title;
    /**
     * Only the exact value "1" counts as a special-offer product. An empty value or any other
     * value is treated as a normal product everywhere it is tested.
     */
    private String special_flag;


    /**
     * Reloads on every resume, not only the first. Coming back from login, the cart or checkout
     * therefore refreshes favourite state, cart count, stock and comments.
     */
    @Override
    protected void onResume() {
        super.onResume();
        is_collection = false;
        ChOrderThread();
    }

    /**
     * Shows a progress dialog and runs the load off the main thread. Any exception, including
     * network or parse failures thrown out of ChorderResult, becomes message 36865, whose handling
     * also stops the dialog.
     */
    public void ChOrderThread() {
        ShowDialog.startProgressDialog(IbeierShopGoodDeatilActivity.this, "请稍后...");
        new Thread(new Runnable() {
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
     * Share link from the server. Wxshare sends nothing without it, while sharetoqq falls back to
     * a built share page.
     */
    private String reg_url;
    /**
     * Cart item count used for the badge. The load reply sets it from "shop_cart_num" and the
     * add-to-cart reply sets it from "totalRecords".
     */
    private int shopcar_num;

    /**
     * Runs on the worker thread. It posts the product, spec and customer ids, and on return code
     * "00" copies the reply into fields before sending 4101, so the Handler reads complete data on
     * the main thread. Any other code sends 36865, and the toast then shows returnmsg.
     */
    public void ChorderResult() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("p_id", goodid);
        map.put("p_standard_id", goodggid);
        map.put("customer_id", userid);
        // Sends a page size of 2. Whatever the reply's "comment" array holds is rendered in full
        // by IntPlView.
        map.put("pagesize", 2 + "");
        JSONObject ret = HttpUtil.Post("getBFGPlatMcProductByPIdV2_3.do", map);
        String returncode = ret.optString("returncode");
        errorlog = ret.optString("returnmsg");
        if (returncode.equals("00")) {
            is_contrast = ret.optString("is_contrast");
            special_note = ret.optString("special_note");
            special_flag = ret.optString("special_flag");
            available_buy_num = ret.optInt("available_buy_num");
            shopcar_num = ret.optInt("shop_cart_num");
            title = ret.optString("title");
            sub_title = ret.optString("sub_title");
            reg_url = ret.optString("reg_url");
            is_collection = ret.optBoolean("is_collection");
            count = ret.optString("count");
            JSONObject resData = ret.optJSONObject("resData");
            // reg_url and userphone are copied into the CPinfo object so they travel with it, for
            // example into ShowFragment from codebtn.
            cPinfo = new CPinfo(resData);
            cPinfo.setReg_url(reg_url);
            cPinfo.setUserphone(userphone);
            array = ret.optJSONArray("comment");
            handler.sendEmptyMessage(4101);
        } else {
            handler.sendEmptyMessage(36865);
        }
    }


    /**
     * Binds views and attaches the listeners that need no server data. Listeners that use cPinfo
     * read it at click time, so they see the latest load and any spec picked in the popup.
     */
    private void initViews() {
        nopllay = (RelativeLayout) findViewById(R.id.nopllay);
        plcklay = (RelativeLayout) findViewById(R.id.plcklay);
        tvplnum = (TextView) findViewById(R.id.tvplnum);
        tvplall = (TextView) findViewById(R.id.tvplall);
        // Both the no-comment row and the "all" link open the comment list for the current product
        // and spec.
        nopllay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IbeierShopGoodDeatilActivity.this,
                        GoodPlListActivity.class);
                intent.putExtra("goodid", cPinfo.GoodsID);
                intent.putExtra("goodggid", cPinfo.p_standard_id);
                startActivity(intent);
            }
        });
        tvplall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IbeierShopGoodDeatilActivity.this,
                        GoodPlListActivity.class);
                intent.putExtra("goodid", cPinfo.GoodsID);
                intent.putExtra("goodggid", cPinfo.p_standard_id);
                startActivity(intent);
            }
        });
        pllistlay = (LinearLayout) findViewById(R.id.pllistlay);
        buyrellay = (RelativeLayout) findViewById(R.id.buyrellay);
        goodbjlay = (RelativeLayout) findViewById(R.id.goodbjlay);
        tvline = (TextView) findViewById(R.id.tvline);

        choosegglay = (RelativeLayout) findViewById(R.id.choosegglay);
        choosegglay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // islogin == -1 is the not-logged-in state. This gate, which sends the user to
                // CheckLoginActivity, repeats for spec choice, share, favourite, cart, buy and
                // add-to-cart.
                if (islogin == -1) {
                    startActivity(new Intent(IbeierShopGoodDeatilActivity.this,
                            CheckLoginActivity.class));
                } else {
                    oncreatPop();
                }
            }
        });
        codebtn = (Button) findViewById(R.id.codebtn);
        codebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hands the current cPinfo, including its reg_url and userphone, to ShowFragment
                // as a dialog.
                ShowFragment fragment = ShowFragment.newInstance(cPinfo);
                fragment.show(getSupportFragmentManager(), fragment.TAG);
            }
        });
        addcarbtn = (Button) findViewById(R.id.addcarbtn);
        sharebtn = (Button) findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (islogin == -1) {
                    startActivity(new Intent(IbeierShopGoodDeatilActivity.this,
                            CheckLoginActivity.class));
                } else {
                    oncreatSharePop();
                }
            }
        });
        favbtn = (Button) findViewById(R.id.favbtn);
        favbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (islogin == -1) {
                    startActivity(new Intent(IbeierShopGoodDeatilActivity.this,
                            CheckLoginActivity.class));
                } else {
                    SendFavThread();
                }
            }
        });
        goodkf = (LinearLayout) findViewById(R.id.goodkf);
        goodkf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IbeierShopGoodDeatilActivity.this,
                        KFHelpActivity.class));
            }
        });
        goodimg = (ImageView) findViewById(R.id.goodimg);
        tvdkmoney = (TextView) findViewById(R.id.tvdkmoney);
        tvgoodsetail = (WebView) findViewById(R.id.tvgoodsetail);
        WebSettings settings = tvgoodsetail.getSettings();
        //设置WebView布局大小与网页尺寸保持一致
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //disable javascript
        settings.setJavaScriptEnabled(false);
        // A wide viewport with overview mode scales the description page to the view's width;
        // together with the viewport tag built in InipageView, the page fits the screen without
        // zoom.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /*
             * 当一个安全的来源尝试从不安全的来源加载资源时,或者当一个不安全的来源尝试从一个安全的来源加载资源时,这个模式允许一个WebView去允许一个安全的起源加载内容。
             * */
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        tvgoodsetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时拒绝加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //拦截页面内的链接跳转
                return url != null;
            }

        });
        goodname = (TextView) findViewById(R.id.goodname);
        tvgooddes = (TextView) findViewById(R.id.tvgooddes);
        goodxrice = (TextView) findViewById(R.id.goodxrice);
        goodyrice = (TextView) findViewById(R.id.goodyrice);
        goodkunum = (TextView) findViewById(R.id.goodkunum);
        tvnokc = (TextView) findViewById(R.id.tvnokc);
        goodcarlay = (FrameLayout) findViewById(R.id.goodcarlay);
        tvgoodnum = (TextView) findViewById(R.id.tvgoodnum);
        // The cart icon opens the cart screen with isvbackbtn set to 1 for logged-in users and
        // goes to login otherwise.
        goodcarlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (islogin == -1) {
                    startActivity(new Intent(
                            IbeierShopGoodDeatilActivity.this,
                            CheckLoginActivity.class));
                } else {
                    startActivity(new Intent(IbeierShopGoodDeatilActivity.this,
                            ShopCarLayActivity.class).putExtra("isvbackbtn", 1));

                }
            }
        });
        goodsalenum = (TextView) findViewById(R.id.goodsalenum);
        tvguig = (TextView) findViewById(R.id.tvguig);
        buybtn = (Button) findViewById(R.id.buybtn);
        search_back_btn = (Button) findViewById(R.id.search_back_btn);
        search_back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * WeChat API client created in onCreate and used by the share sheet to check that WeChat is
     * installed and to send requests.
     */
    public IWXAPI msgApi;
    /**
     * QQ SDK instance created in onCreate. sharetoqq checks it for null before sharing.
     */
    private Tencent mTencent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the QQ share result to the SDK so that qqShareListener receives its cancel,
        // complete or error callback.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4101://请求成功
                    // Load succeeded. The null check skips rendering after onDestroy has released
                    // the WebView.
                    if (tvgoodsetail != null) {
                        InipageView();
                    }
                    break;
                case 36865://解析错误
                    ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, Stringutil.isEmptyString(errorlog) ? "抱歉，数据出错啦,请重新获取" : errorlog);
                    break;
                // Add-to-cart succeeded; shopcar_num already holds the new count, which the
                // fly-to-cart animation writes into the badge when it ends.
                case 8193:
                    addAction();
                    break;
                case 36866:
                    ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, Stringutil.isEmptyString(errorlog) ? "加入购物车失败" : errorlog);
                    break;
                case 4103:
                    // is_collection here is the toggled state from the server reply, so the icon
                    // and toast follow the server rather than the previous state.
                    if (is_collection) {
                        favbtn.setBackgroundResource(R.drawable.goodfav);
                        ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, Stringutil.isEmptyString(errorlog) ? "收藏成功" : errorlog);
                    } else {
                        favbtn.setBackgroundResource(R.drawable.goodfavfalse);
                        ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, Stringutil.isEmptyString(errorlog) ? "取消收藏" : errorlog);
                    }

                    break;
                case 4104:
                    ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, Stringutil.isEmptyString(errorlog) ? "收藏操作失败" : errorlog);
                    break;
                case 4105:
                    // Sent from the share sheet's buttons, possibly from a worker thread, so the
                    // sheet is dismissed on the main thread.
                    if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
                        SharepopupWindow.dismiss();
                        SharepopupWindow = null;
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Shared callback for QQ shares. It only toasts the outcome and is reached through
     * onActivityResult.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, "取消QQ分享");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, "QQ分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, "QQ分享失败");
        }

    };


    /**
     * Starts the add-to-cart request on a worker thread; exceptions become 36866. The spinner is
     * started only by the popup's add button, but the Handler stops it either way.
     */
    private void AddCar(final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AddCarThread(num);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(36866);
                }
            }
        }).start();
    }

    /**
     * num is the new total for this spec, not an increment. If cPinfo.buy_num is 2, callers pass
     * 3; on "00" buy_num becomes 3, so the next tap sends 4. totalRecords then refreshes the badge
     * count.
     */
    public void AddCarThread(int num) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        map.put("p_id", cPinfo.GoodsID);
        map.put("p_standard_id", cPinfo.p_standard_id);
        map.put("buy_num", num + "");
        JSONObject ret = HttpUtil.Post(
                "manageBfgPlatMcCustomerBuyCartInfoV2_2.do", map);
        String returncode = ret.optString("returncode");
        errorlog = ret.optString("returnmsg");
        if (returncode.equals("00")) {
            shopcar_num = ret.optInt("totalRecords");
            cPinfo.setBuy_num(num);
            handler.sendEmptyMessage(8193);
        } else {
            handler.sendEmptyMessage(36866);
        }
    }


    @SuppressLint("InflateParams")
    private void oncreatPop() {
        if (cPinfo == null) {
            return;
        }
        View view = LayoutInflater.from(IbeierShopGoodDeatilActivity.this)
                .inflate(R.layout.choosegg_main, null);
        goodlistview = (MyGridView) view.findViewById(R.id.goodlist);
        ComAdapter<GuiGInfo> comAdapter = new ComAdapter<GuiGInfo>(gInfos, R.layout.guig_item) {
            @Override
            public void bindView(ViewHolder holder, GuiGInfo obj) {
                holder.setText(R.id.tvguig, obj.goodggdes);
                if (cPinfo.p_standard_id.equals(obj.guigid)) {
                    holder.setImageResource(R.id.tvguig, R.drawable.ld_r40);
                    holder.setTextColor(R.id.tvguig, getResources().getColor(R.color.white));
                } else {
                    holder.setImageResource(R.id.tvguig, R.drawable.gd_r40);
                    holder.setTextColor(R.id.tvguig, getResources().getColor(R.color.text_color));
                }
            }
        };
        goodlistview.setAdapter(comAdapter);
        comAdapter.notifyDataSetChanged();
        tvpgoodprice = (TextView) view.findViewById(R.id.tvpgoodprice);
        tvpgoodgg = (TextView) view.findViewById(R.id.tvpgoodgg);
        canlbtn = (ImageView) view.findViewById(R.id.canclebtn);
        canlbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        goodpimg = (SmartImageView) view.findViewById(R.id.goodpimg);
        SpaceApplication.imageLoader.displayImage(
                cPinfo.bigimg, goodpimg,
                OptionUtil.delftoption(R.drawable.goodzwicon),
                OptionUtil.animateFirstListener);
        addpcarbtn = (Button) view.findViewById(R.id.addpcarbtn);
        buypbtn = (Button) view.findViewById(R.id.buypbtn);
        // Special-offer products cannot go into the cart, so the popup's add button is hidden for
        // them.
        if (!Stringutil.isEmptyString(special_flag) && special_flag.equals("1")) {
            //特惠商品
            addpcarbtn.setVisibility(View.GONE);
        } else {
            addpcarbtn.setVisibility(View.VISIBLE);
        }
        tvpgoodprice.setText("￥" + cPinfo.GoodsMPrice);
        tvpgoodgg.setText("已选  “" + cPinfo.p_standard + "”");
        //立即购买
        buypbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before any buy branch runs. The special-offer refusal dialog
                // therefore appears alone, and so does the next screen.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Three cases: a special-offer product with no purchases left shows the refusal
                // dialog (code 123); a special-offer product with purchases left opens checkout
                // with special_flag attached; any other product opens checkout without it.
                if (!Stringutil.isEmptyString(special_flag) && special_flag.equals("1") && available_buy_num <= 0) {
                    //此所属资格没有可购买的机会了
                    ShowAlter("提示", Stringutil.isEmptyString(special_note) ? "抱歉，您暂无资格购买特惠商品" : special_note, "取消", "购买", true, 123);
                } else if (!Stringutil.isEmptyString(special_flag) && special_flag.equals("1") && available_buy_num > 0) {
                    //特惠商品购买
                    Intent intent = new Intent(IbeierShopGoodDeatilActivity.this,
                            ShopIbeierCarActivity.class);
                    // Checkout receives a one-item order as a JSON string under "resdata": image,
                    // spec name and id, product id and name, deposit, unit price, and a quantity
                    // fixed at 1.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("p_img", cPinfo.smallimg);
                        object.put("p_standard", cPinfo.p_standard);
                        object.put("p_id", cPinfo.GoodsID);
                        object.put("p_name", cPinfo.GoodsName);
                        object.put("deposit_amt", cPinfo.deposit_amt);
                        object.put("p_num", 1);
                        object.put("p_m_price", cPinfo.GoodsMPrice);
                        object.put("p_standard_id", cPinfo.p_standard_id);
                        intent.putExtra("resdata", object.toString());
                        //购买特惠商品的地方
                        intent.putExtra("special_flag", special_flag);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(IbeierShopGoodDeatilActivity.this,
                            ShopIbeierCarActivity.class);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("p_img", cPinfo.smallimg);
                        object.put("p_standard", cPinfo.p_standard);
                        object.put("p_id", cPinfo.GoodsID);
                        object.put("p_name", cPinfo.GoodsName);
                        object.put("deposit_amt", cPinfo.deposit_amt);
                        object.put("p_num", 1);
                        object.put("p_m_price", cPinfo.GoodsMPrice);
                        object.put("p_standard_id", cPinfo.p_standard_id);
                        intent.putExtra("resdata", object.toString());
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        //加入购物车
        addpcarbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one unit on top of the spec's current buy count, with the same total-count
                // rule as AddCarThread.
                int num = 1 + cPinfo.getBuy_num();
                ShowDialog.startProgressDialog(IbeierShopGoodDeatilActivity.this, "请稍后");
                AddCar(num);
            }
        });
        goodlistview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GuiGInfo gInfo = (GuiGInfo) parent.getItemAtPosition(position);
                if (gInfo != null && (new BigDecimal(gInfo.goodkcnum)).intValue() > 0) {
                    tvpgoodprice.setText("￥" + gInfo.p_m_price);
                    tvpgoodgg.setText("已选  “" + gInfo.goodggdes + "”");
                    // Writing the choice into cPinfo and goodggid makes buy, add-to-cart, the next
                    // popup and the next reload all use this spec.
                    cPinfo.setP_standard_id(gInfo.guigid);
                    goodggid = gInfo.guigid;
                    cPinfo.setBuy_num(gInfo.buy_num);
                    cPinfo.setP_stock(gInfo.goodkcnum);
                    cPinfo.setGoodsMPrice(gInfo.p_m_price);
                    cPinfo.setP_standard(gInfo.goodggdes);
                    cPinfo.setDeposit_amt(gInfo.deposit_amt);
                    // The "pay only" line shows price minus deposit when the deposit is positive.
                    // For example, p_m_price "99.00" and deposit_amt "20.00" give ￥79.00;
                    // BigDecimal keeps the two-decimal scale.
                    if (!Stringutil.isEmptyString(gInfo.deposit_amt) && new BigDecimal(gInfo.deposit_amt).doubleValue() > 0) {
                        tvdkmoney.setVisibility(View.VISIBLE);
                        StringBuilder builder = new StringBuilder();
                        builder.append("<font color=\"#4A4A4A\">抵用后仅付 </font>");
                        builder.append("<font color=\"#fe0000\">￥" + (new BigDecimal(gInfo.p_m_price)).subtract(new BigDecimal(gInfo.deposit_amt)).toString() + "</font>");
                        tvdkmoney.setText(Html.fromHtml(builder.toString()));
                    } else {
                        tvdkmoney.setVisibility(View.GONE);
                    }
                    goodyrice.setText("￥" + gInfo.goodprice);
                    goodxrice.setText("￥" + gInfo.p_m_price);
                    // Setting these flags replaces the paint's flags, drawing the list price
                    // struck through with anti-aliasing.
                    goodyrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    goodkunum.setText("库存" + gInfo.goodkcnum);
                    goodsalenum.setText("人气" + gInfo.goodsalenum);
                    tvguig.setText("已选  " + gInfo.goodggdes);
                    // Repaints only the grid's current child views: the tapped position gets the
                    // selected background and white text, and all others get the normal style.
                    for (int i = 0; i < goodlistview.getChildCount(); i++) {
                        TextView gd = (TextView) goodlistview.getChildAt(i);
                        if (i == position) {
                            gd.setBackgroundResource(R.drawable.ld_r40);
                            gd.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            gd.setBackgroundResource(R.drawable.gd_r40);
                            gd.setTextColor(getResources().getColor(R.color.text_color));
                        }
                    }
                }
            }
        });
        // A full-width popup anchored to the bottom of the window. Being focusable and accepting
        // outside touches lets a tap outside or the back key close it.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // A transparent background drawable is set, which PopupWindow needs so that outside
        // touches dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity while the popup shows; the dismiss listener restores full opacity
        // however the popup closes.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow.showAtLocation(choosegglay, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Changes the alpha of the whole activity window, not just one view: 0.5 while a popup is open
     * and 1 to restore.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @SuppressLint("InflateParams")
    private void oncreatSharePop() {
        View view = LayoutInflater.from(IbeierShopGoodDeatilActivity.this)
                .inflate(R.layout.share_diligo, null);
        Button cancle = (Button) view.findViewById(com.kc.openset.R.id.cancle);
        LinearLayout qqpy = (LinearLayout) view.findViewById(R.id.qqpy);
        LinearLayout wxpyq = (LinearLayout) view.findViewById(R.id.wxpyq);
        LinearLayout wxpy = (LinearLayout) view.findViewById(R.id.wxpy);
        qqpy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ sharing starts on a new thread. sharetoqq builds the parameters there and
                // then posts the SDK call back to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(4105);
                        sharetoqq();
                    }
                }).start();
            }
        });
        wxpyq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4105);
                // Both WeChat targets share only when the WeChat app is installed; otherwise they
                // toast. Scene 1 is Moments and scene 2 is a friend chat.
                if (msgApi.isWXAppInstalled()) {
                    Wxshare(1);
                } else {
                    ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, "您还未安装微信客户端！");
                }
            }
        });
        wxpy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4105);
                if (msgApi.isWXAppInstalled()) {
                    Wxshare(2);
                } else {
                    ToastUtil.showToast(IbeierShopGoodDeatilActivity.this, "您还未安装微信客户端！");
                }
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
                    SharepopupWindow.dismiss();
                    SharepopupWindow = null;
                }
            }
        });
        SharepopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        SharepopupWindow.setAnimationStyle(R.style.AnimBottom);
        SharepopupWindow.setFocusable(true);
        SharepopupWindow.setTouchable(true);
        SharepopupWindow.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        SharepopupWindow.setBackgroundDrawable(dw);
        backgroundAlpha(0.5f);
        SharepopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        SharepopupWindow.showAtLocation(sharebtn, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shares a link card to QQ. Each field falls back when the server value is empty: the app name
     * for the title, a fixed slogan for the summary, and a share page carrying userid as p_uid for
     * the URL.
     */
    public void sharetoqq() {
        final Bundle qqparams = new Bundle();
        qqparams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        if (Stringutil.isEmptyString(title)) {
            qqparams.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(
                    com.qq.e.R.string.app_name));
        } else {
            qqparams.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        }
        if (Stringutil.isEmptyString(sub_title)) {
            qqparams.putString(QQShare.SHARE_TO_QQ_SUMMARY, "购物省钱，分享赚钱。好物购，只为更好生活");
        } else {
            qqparams.putString(QQShare.SHARE_TO_QQ_SUMMARY, sub_title);
        }
        if (Stringutil.isEmptyString(reg_url)) {
            qqparams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://api.shop.example/hmgf/VMS/share.html?p_uid=" + userid);
        } else {
            qqparams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, reg_url);
        }
        qqparams.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources()
                .getString(com.qq.e.R.string.app_name));
        // The SDK call is posted to the main handler because this method runs on the worker thread
        // started by the share sheet.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(IbeierShopGoodDeatilActivity.this, qqparams, qqShareListener);
                }
            }
        });
    }

    /**
     * Builds a QQ share with fixed text (the app name as title and the user's phone in the
     * summary) and the userid share page as target. The QZONE auto-open flag asks QQ to open the
     * Qzone share dialog.
     */
    public void sharetoqzone() {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(
                com.qq.e.R.string.app_name));
        params.putString(
                QQShare.SHARE_TO_QQ_SUMMARY, "来自" + userphone + "的分享");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://api.shop.example/hmgf/VMS/share.html?p_uid=" + userid);// 必填
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        mTencent.shareToQQ(IbeierShopGoodDeatilActivity.this, params, qqShareListener);
    }

    //微信分享
    private void Wxshare(final int type) {
        // WeChat share: closes the sheet, then sends a webpage card only when reg_url and cPinfo
        // exist and the product image loads. If the image fails or is cancelled, nothing is sent
        // and no message is shown.
        if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
            SharepopupWindow.dismiss();
            SharepopupWindow = null;
        }
        if (!Stringutil.isEmptyString(reg_url)) {
            if (cPinfo != null) {
                SpaceApplication.imageLoader.loadImage(cPinfo.bigimg, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        //初始化webpage 设置网站对象
                        WXWebpageObject webpage = new WXWebpageObject();
                        // The card links to reg_url; the product image is used only for the
                        // thumbnail.
                        webpage.webpageUrl = reg_url;
                        //设置网页缩略图bitmap参数
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(loadedImage, 100,
                                100, true);
                        //初始化WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        if (Stringutil.isEmptyString(title)) {
                            msg.title = getResources().getString(com.qq.e.R.string.app_name);
                        } else {
                            msg.title = title;
                        }
                        if (Stringutil.isEmptyString(sub_title)) {
                            msg.description = "购物省钱，分享赚钱。好物购，只为更好生活";
                        } else {
                            msg.description = sub_title;
                        }
                        msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);
                        // The thumbnail is recycled after conversion; only its bytes are kept in
                        // the message.
                        thumbBmp.recycle();
                        //构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Gives each request a unique transaction tag, made of "webpage" followed
                        // by the current millisecond time.
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        // Type 1 targets Moments and type 2 a friend chat. Any other value leaves
                        // the request's default scene.
                        switch (type) {
                            case 1:
                                //微信朋友圈
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                break;
                            case 2:
                                //微信好友
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                break;
                            default:
                                break;
                        }
                        msgApi.sendReq(req);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }

    /**
     * Returns only the millisecond time for a null type; otherwise the type with the time
     * appended.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }


    /**
     * Renders the loaded data on the main thread after message 4101. It covers the favourite icon,
     * compare row, product info and description, buy bar and stock state, cart badge, deposit
     * line, spec list, buy and cart listeners, special-offer visibility and comment previews. It
     * runs again on every resume.
     */
    private void InipageView() {

        if (is_collection) {
            favbtn.setBackgroundResource(R.drawable.goodfav);
        } else {
            favbtn.setBackgroundResource(R.drawable.goodfavfalse);
        }

        if (is_contrast.equals("1")) {
            tvline.setVisibility(View.VISIBLE);
            goodbjlay.setVisibility(View.VISIBLE);
            // The compare screen gets only the product id.
            goodbjlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Intent intent = new Intent(
                            IbeierShopGoodDeatilActivity.this,
                            GoodbjActivity.class);
                    intent.putExtra("p_id", cPinfo.GoodsID);
                    startActivity(intent);
                }
            });
        } else {
            goodbjlay.setVisibility(View.GONE);
            tvline.setVisibility(View.GONE);
        }


        if (cPinfo != null) {
            // The main image is made square at screen width: on a 1080-pixel-wide screen it is
            // 1080×1080.
            LayoutParams pic_params = goodimg.getLayoutParams();
            pic_params.width = ScreenUtils.getScreenWidth(IbeierShopGoodDeatilActivity.this);
            pic_params.height = ScreenUtils.getScreenWidth(IbeierShopGoodDeatilActivity.this);
            goodimg.setLayoutParams(pic_params);
            SpaceApplication.imageLoader.displayImage(
                    cPinfo.bigimg, goodimg,
                    OptionUtil.delftoption(R.drawable.goodzwicon),
                    OptionUtil.animateFirstListener);
            goodname.setText(cPinfo.GoodsName);
            goodxrice.setText("￥" + cPinfo.GoodsMPrice);
            goodyrice.setText("￥" + cPinfo.GoodsPrice);
            goodyrice.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            goodsalenum.setText("人气" + cPinfo.sale_num);
            goodkunum.setText("库存" + cPinfo.p_stock);
            tvgooddes.setText(cPinfo.GoodDesc);
            //加载网页
            if (!Stringutil.isEmptyString(cPinfo.show_detail)) {
                // The server HTML is wrapped in a page with a fixed device-width viewport and CSS
                // capping images and body at 100% width, so wide images shrink to fit. Nothing is
                // loaded when show_detail is empty.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1, maximum-scale=1.0, user-scalable=no\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>");
                stringBuilder.append(cPinfo.show_detail);
                stringBuilder.append("</body></html>");
                // A null base URL means relative links in the description have no site to resolve
                // against.
                tvgoodsetail.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "UTF-8", null);
            }
            // The buy bar is replaced by the out-of-stock notice when stock is exactly the string
            // "0" or the product is offline.
            if (cPinfo.p_stock.equals("0") || !cPinfo.IsOnline) {
                buyrellay.setVisibility(View.GONE);
                tvnokc.setVisibility(View.VISIBLE);
            } else {
                buyrellay.setVisibility(View.VISIBLE);
                tvnokc.setVisibility(View.GONE);
            }
            // A zero or negative count hides the cart badge but keeps its space (INVISIBLE).
            if (shopcar_num <= 0) {
                tvgoodnum.setVisibility(View.INVISIBLE);
            } else {
                tvgoodnum.setText(shopcar_num + "");
                tvgoodnum.setVisibility(View.VISIBLE);
            }
            // Same price-minus-deposit line as in the spec popup, using the product's current
            // price.
            if (!Stringutil.isEmptyString(cPinfo.deposit_amt) && (new BigDecimal(cPinfo.deposit_amt)).doubleValue() > 0) {
                tvdkmoney.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                builder.append("<font color=\"#4A4A4A\">抵用后仅付 </font>");
                builder.append("<font color=\"#fe0000\">￥" + (new BigDecimal(cPinfo.GoodsMPrice)).subtract(new BigDecimal(cPinfo.deposit_amt)).toString() + "</font>");
                tvdkmoney.setText(Html.fromHtml(builder.toString()));
            } else {
                tvdkmoney.setVisibility(View.GONE);
            }
            tvguig.setText("已选  " + cPinfo.p_standard);
            // The spec popup's list is rebuilt from this reload, so its stock and prices match the
            // latest reply.
            if (cPinfo.arrays != null && cPinfo.arrays.length() > 0) {
                gInfos = new ArrayList<GuiGInfo>();
                for (int i = 0; i < cPinfo.arrays.length(); i++) {
                    JSONObject jsonObject = cPinfo.arrays.optJSONObject(i);
                    GuiGInfo gInfo = new GuiGInfo(jsonObject);
                    gInfos.add(gInfo);
                }
            }
            // Same three-case buy logic as the popup's buy button, with a login check first and no
            // popup to close.
            buybtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (islogin == -1) {
                        startActivity(new Intent(IbeierShopGoodDeatilActivity.this,
                                CheckLoginActivity.class));
                    } else if (!Stringutil.isEmptyString(special_flag) && special_flag.equals("1") && available_buy_num <= 0) {
                        //商品为特惠商品，且可购买机会次数小于等于0
                        ShowAlter("提示", Stringutil.isEmptyString(special_note) ? "抱歉，您暂无资格购买特惠商品" : special_note, "取消", "购买", true, 123);

                    } else if (!Stringutil.isEmptyString(special_flag) && special_flag.equals("1") && available_buy_num > 0) {
                        //特惠商品购买
                        Intent intent = new Intent(IbeierShopGoodDeatilActivity.this,
                                ShopIbeierCarActivity.class);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("p_img", cPinfo.smallimg);
                            object.put("p_standard", cPinfo.p_standard);
                            object.put("p_id", cPinfo.GoodsID);
                            object.put("p_name", cPinfo.GoodsName);
                            object.put("deposit_amt", cPinfo.deposit_amt);
                            object.put("p_num", 1);
                            object.put("p_m_price", cPinfo.GoodsMPrice);
                            object.put("p_standard_id", cPinfo.p_standard_id);
                            intent.putExtra("resdata", object.toString());
                            //购买特惠商品的地方
                            intent.putExtra("special_flag", special_flag);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(IbeierShopGoodDeatilActivity.this,
                                ShopIbeierCarActivity.class);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("p_img", cPinfo.smallimg);
                            object.put("p_standard", cPinfo.p_standard);
                            object.put("p_id", cPinfo.GoodsID);
                            object.put("p_name", cPinfo.GoodsName);
                            object.put("deposit_amt", cPinfo.deposit_amt);
                            object.put("p_num", 1);
                            object.put("p_m_price", cPinfo.GoodsMPrice);
                            object.put("p_standard_id", cPinfo.p_standard_id);
                            intent.putExtra("resdata", object.toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            addcarbtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (islogin == -1) {
                        startActivity(new Intent(IbeierShopGoodDeatilActivity.this,
                                CheckLoginActivity.class));
                    } else {
                        // Adds one unit on top of the spec's current buy count. This button starts
                        // no progress dialog.
                        int num = 1 + cPinfo.buy_num;
                        AddCar(num);
                    }
                }
            });
        }
        // Runs whether or not cPinfo loaded: special-offer products lose the favourite, share,
        // cart and add-to-cart controls, and any other value restores them.
        if (!Stringutil.isEmptyString(special_flag) && special_flag.equals("1")) {
            favbtn.setVisibility(View.GONE);
            sharebtn.setVisibility(View.GONE);
            goodcarlay.setVisibility(View.GONE);
            addcarbtn.setVisibility(View.GONE);
        } else {
            favbtn.setVisibility(View.VISIBLE);
            sharebtn.setVisibility(View.VISIBLE);
            goodcarlay.setVisibility(View.VISIBLE);
            addcarbtn.setVisibility(View.VISIBLE);
        }
        // Old comment rows are removed first, so reloading on each resume does not stack
        // duplicates.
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
     * Adds one inflated row per comment to pllistlay, with avatar, name, text, date and an image
     * grid. It assumes array is non-null, which InipageView checks before calling.
     */
    public void IntPlView() {
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            PlInfo plInfo = new PlInfo(jsonObject);
            View plview = LayoutInflater.from(IbeierShopGoodDeatilActivity.this)
                    .inflate(R.layout.plview_item, null);
            CircleImageView userimg = (CircleImageView) plview
                    .findViewById(R.id.userimg);
            TextView tvusername = (TextView) plview
                    .findViewById(R.id.tvusername);
            TextView tvuserpl = (TextView) plview.findViewById(R.id.tvuserpl);
            TextView tvpldata = (TextView) plview.findViewById(R.id.tvpldata);
            SpaceApplication.imageLoader.displayImage(plInfo.logo_img,
                    userimg,
                    OptionUtil.delftoption(R.drawable.userlogo),
                    OptionUtil.animateFirstListener);
            // Uses the nickname when present, otherwise uname passed through
            // CommentUtil.hintphone.
            if (Stringutil.isEmptyString(plInfo.nickname)) {
                tvusername.setText(CommentUtil.hintphone(plInfo.uname));
            } else {
                tvusername.setText(plInfo.nickname);
            }
            tvuserpl.setText(plInfo.note);
            tvpldata.setText(CommentUtil.getYmd(plInfo.addtime));
            MyGridView gridView = (MyGridView) plview.findViewById(R.id.plgridv);
            // Collects each image object's "image_url" into a list; a comment without images gets
            // an empty grid.
            List<String> imgs = new ArrayList<String>();
            if (plInfo.images != null && plInfo.images.length() > 0) {
                for (int c = 0; c < plInfo.images.length(); c++) {
                    JSONObject jsonObject1 = plInfo.images.optJSONObject(c);
                    String img = jsonObject1.optString("image_url");
                    imgs.add(img);
                }
            }
            ComAdapter<String> adapter = new ComAdapter<String>(imgs, R.layout.plimg_item) {
                @Override
                public void bindView(ViewHolder holder, String obj) {
                    holder.setURLImageResource(R.id.plimg, obj);
                }
            };
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            pllistlay.addView(plview);
        }
    }

    /**
     * Plays the fly-to-cart animation after a successful add. An NXHooldeView is added to the
     * window's decor view and moves from the add-to-cart button to the cart badge; when it ends,
     * the badge shows the new count and pulses.
     */
    public void addAction() {
        NXHooldeView view = new NXHooldeView(IbeierShopGoodDeatilActivity.this);
        // 1.获取起始坐标点
        int[] location = new int[2];
        addcarbtn.getLocationInWindow(location);
        // The start point is the button's horizontal centre and one third down from its top. A
        // button at window (600, 1800) sized 200×90 starts at (700, 1830); the end point is the
        // badge's top-left corner.
        Point startp = new Point(location[0] + addcarbtn.getWidth() / 2, location[1] + addcarbtn.getHeight() / 3);
        view.setStartPosition(startp);
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(view);
        int[] location1 = new int[2];
        tvgoodnum.getLocationInWindow(location1);
        Point endP = new Point(location1[0], location1[1]);
        view.setEndPosition(endP);
        view.startBeizerAnimation();
        view.setCallBackListener(new NXHooldeView.EndBeizerAnimation() {
            @Override
            public void EndAction() {
                tvgoodnum.setText(shopcar_num + "");
                tvgoodnum.setVisibility(View.VISIBLE);
                // The pulse scales the badge to 120% around its centre over 200 ms and then
                // returns it to normal size, because fillAfter is false.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(200);
                scaleAnimation.setFillAfter(false);
                tvgoodnum.startAnimation(scaleAnimation);
            }
        });
    }

    /**
     * Runs the favourite toggle off the main thread. Exceptions go to 36865, so a failure shows
     * the load-error toast rather than the favourite-failure one.
     */
    public void SendFavThread() {
        ShowDialog.startProgressDialog(IbeierShopGoodDeatilActivity.this, "请稍后");
        new Thread(new Runnable() {
            public void run() {
                try {
                    SendFav();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Sends only the product and customer ids; the server toggles the favourite and returns the
     * new state, which the Handler turns into the icon and a toast. getString throws when
     * returncode is missing, which ends up in 36865.
     */
    public void SendFav() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("p_id", goodid);
        map.put("customer_id", userid);
        JSONObject ret = HttpUtil.Post("collectionProduct.do", map);
        String returncode = ret.getString("returncode");
        errorlog = ret.optString("returnmsg");
        if (returncode.equals("00")) {
            is_collection = ret.optBoolean("is_collection");
            handler.sendEmptyMessage(4103);
        } else {
            handler.sendEmptyMessage(4104);
        }
    }

    /**
     * 销毁时释放WebView
     */
    @Override
    protected void onDestroy() {
        // Nulling the field after destroy lets a late 4101 message skip rendering.
        if (tvgoodsetail != null) {
            tvgoodsetail.destroy();
            tvgoodsetail = null;
        }
        super.onDestroy();
    }
}
