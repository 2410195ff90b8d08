/*
 * Drives the app's home screen: it loads one page of home data on a worker thread, hands it to the
 * main thread through `handler`, and there binds banners, ad grids, the goods list and the balance
 * figure. Start-up, pull-to-refresh and the reload button reset `pageIndex` to 1 and call
 * `getDateThread`, which runs `getshopList`. Load-more calls `getDateThread` without resetting, so
 * the next page is fetched. `onResume` separately fetches the account balance and cart count
 * through `getmuinfo`. Fields written on the worker threads, such as `balanceleft`,
 * `resData4`–`resData7`, `bannerlist` and `imInfo`, are read only after a handler message reaches
 * the main thread, which orders the two sides.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.android.egou.lib.CycleViewPager;
import com.android.egou.lib.ViewFactory;
import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.entity.Banimginfo;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.entity.NewBannerInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.Pref_intUtils;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CustomImageView;
import com.android.hmkj.view.ListViewForScrollView;
import com.android.hmkj.view.LoadDataLayout;
import com.android.ibeierbuy.R;
import com.google.android.material.appbar.AppBarLayout;
import com.kc.openset.OSETBanner;
import com.kc.openset.OSETListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Is also the reload callback of `neterrorview`, the click listener for the header views
 * registered in `init`, and the offset listener of `appBar`. It therefore receives those events
 * directly rather than through separate listener objects.
 */
public class HomeActivity extends BaseActivity implements LoadDataLayout.OnReloadListener, View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private ListViewForScrollView goodlistv;
    private String num;
    private LoadDataLayout neterrorview;
    private RecyclerView advgridv;
    private SmartRefreshLayout refreshLayout;
    /**
     * Holds the accumulated goods across pages and is the backing list handed to `ComAdapter` on
     * page 1. It is cleared and appended to only inside `handler.post` runnables, so it changes on
     * the main thread, where the adapter reads it.
     */
    private List<CPinfo> orderList = new ArrayList<>();
    private TextView tvxfm;
    /**
     * Today's date as `yyyy-MM-dd`, captured once in `onCreate`. The dialogs store it under the
     * "today" preference when they are dismissed.
     */
    private String datatime;
    private View toolbarOpen, toolbarClose;
    private View bgToolbarOpen, bgToolbarClose;
    private View bgContent;
    private AppBarLayout appBar;
    private ImageView saomimg;
    private String bmczurl;
    private ImageView fximg, noticeimg;
    private ImageView serchimg;
    /**
     * Image pages for the carousel, built in `InitBannerpage` from `bannerlist` with one extra
     * page at each end.
     */
    private List<ImageView> views;
    private ComAdapter<CPinfo> adapter;
    private BaseRecyclerAdapter<Banimginfo> baseRecyclerAdapter;
    private CycleViewPager cycleViewPager;
    private LinearLayout cyclelay;
    private LinearLayout sharelay, saomlay, loginlay;
    private ImageView tvlocad;
    public static NestedScrollView nescroview;
    public static LinearLayout scrollitem;
    private LinearLayout nologinlay;
    private String custom_service_url;
    /**
     * Both lists are cleared on the main thread in `getDateThread` before the worker refills them.
     * `bannerlist` comes from `resData1` and feeds the carousel; `sixbannerlist` comes from
     * `resData2` and feeds the ad grid.
     */
    private List<Banimginfo> bannerlist;
    private List<Banimginfo> sixbannerlist;
    private Banimginfo banimginfo;
    private ImageView tv_banner_01;
    private RecyclerView recycle_banner_02;
    private RecyclerView recycle_banner_03;
    private RecyclerView recycle_banner_04;
    private ImageView tv_jf;
    /**
     * Raw arrays from the home response, kept until `InitHomeData` converts them with `GsonUtil`.
     * `resData4` feeds the single banner image, and `resData5`–`resData7` feed the three small
     * banner grids.
     */
    private JSONArray resData4, resData5, resData6, resData7;

    /**
     * 页码默认显示第一页
     */
    private int pageIndex = 1;
    private Button newsharebtn, codebtn;
    private String credit_report_fee;
    private String report_status;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Spendable balance from the home response. `InitHomeData` uses it for the count-up animation
     * on `tvxfm` when the user is logged in.
     */
    private String balanceleft;
    private String deposit_give_balance;
    private String wyjfurl;
    /**
     * At most one count-up timer is kept. Each path that starts one first cancels and clears the
     * previous one, and the timer cancels itself once the target is reached.
     */
    private Timer timer;
    private IWXAPI api;
    private LinearLayout searchbtn;
    /**
     * Balance and cart data parsed in `getmuinfo` on a worker thread. It is read only in the
     * handler's case 1, which is sent after it is assigned.
     */
    private ImInfo imInfo;
    private FrameLayout flBanner;

    /**
     * Main-thread dispatcher for the worker results. Every message first sets status 11 on
     * `neterrorview`; the cases below may then override that status. 4097 starts a load if online,
     * 4096 shows the offline view with a reload button, 36866 marks a failed load, 4099 binds
     * freshly fetched data, 1 shows the cart badge and balance, and 4100 reports that no more
     * goods exist.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4097:
                    // When offline, this re-posts 4096 instead of loading, so the offline view
                    // replaces the status just set.
                    if (CommentUtil.isNetworkConnected(getBaseContext())) {
                        CLog.e("TAg", "-----------------------------------------有网初次加载");
                        pageIndex = 1;
                        getDateThread();
                    } else {
                        handler.sendEmptyMessage(4096);
                        CLog.e("TAg", "-----------------------------------------显示无网页面");
                    }
                    break;
                case 4096://无网络显示
                    neterrorview.setStatus(14);
                    neterrorview.setReloadBtnVisible(true);
                    break;
                case 36866:
                    neterrorview.setStatus(12);
                    break;
                case 4099:
                    //初始化数据
                    InitHomeData();
                    showBanner();
                    break;
                case 1://获取账户余额成功
                    // `islogin` of -1 means logged out here, so the cart badge is hidden.
                    // Otherwise the badge shows the server count only when it is above zero.
                    if (islogin != -1) {
                        if (Integer.parseInt(imInfo.shop_cart_num) > 0) {
                            MainActivity.tvshopcarnum.setVisibility(View.VISIBLE);
                            MainActivity.tvshopcarnum.setText(imInfo.shop_cart_num);
                        } else {
                            MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);
                    }
                    if (null != timer) {
                        timer.cancel();
                        timer = null;
                    }
                    // The displayed figure restarts from 0 each time the balance arrives, so a
                    // repeat `onResume` animates again rather than continuing from the old value.
                    num = "0";
                    if (!Stringutil.isEmptyString(imInfo.deposit_balance) && new BigDecimal(imInfo.deposit_balance).doubleValue() > 0) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Each tick adds one twentieth of the target, rounded
                                        // HALF_UP to two decimals, so the count-up takes about 20
                                        // ticks of 50 ms. For a balance of 3.33 the step is
                                        // 0.1665, rounded to 0.17. After 19 ticks the figure is
                                        // 3.23; the 20th gives 3.40, which passes 3.33, so the
                                        // branch below shows the formatted 3.33 in the same tick
                                        // and stops the timer.
                                        num = new BigDecimal(num).add(new BigDecimal(imInfo.deposit_balance).divide(new BigDecimal("20"), 2, RoundingMode.HALF_UP)).toString();
                                        tvxfm.setText(num);
                                        if (new BigDecimal(num).doubleValue() >= new BigDecimal(imInfo.deposit_balance).doubleValue()) {
                                            tvxfm.setText(Stringutil.twow(imInfo.deposit_balance));
                                            if (null != timer) {
                                                timer.cancel();
                                                timer = null;
                                            }
                                        }
                                    }
                                });
                            }
                        }, 1, 50);
                    } else {
                        // A zero or empty balance is shown directly, formatted by
                        // `Stringutil.twow`, with no animation.
                        tvxfm.setText(Stringutil.twow(imInfo.deposit_balance));
                    }
                    break;
                case 4100://没有更多的商品了
                    ToastUtil.showToast(HomeActivity.this, "没有更多商品了");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `init` must run after `setContentView`, because it looks up every view by id. The first
        // load comes after `init` because the handler cases use `neterrorview` and the list views.
        setContentView(R.layout.homeactivtiy_main);
        //设置状态栏颜色
        initBarUtils.setSystemBar(this, R.color.hometoporge);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        init();
        // Fixed for the life of the activity; every dialog stores this same date when closed.
        datatime = format.format(new Date());
        // Online: set the loading status and fetch page 1. Offline: message 4096 shows the retry
        // view, and the user recovers through `onReload`.
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
            neterrorview.setStatus(10);
            pageIndex = 1;
            getDateThread();
        } else {
            handler.sendEmptyMessage(4096);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //推送停止时恢复推送
        intibdpull();
        // Swaps the logged-in and logged-out header layouts. Only a logged-in user gets a push tag
        // made from `userphone` and a balance refresh.
        if (islogin == -1) {
            nologinlay.setVisibility(View.VISIBLE);
            loginlay.setVisibility(View.GONE);
        } else {
            Set<String> tagAliasbean = new LinkedHashSet<>();
            tagAliasbean.add(userphone);
            // 521 is the sequence number JPush passes back in its tag callback; the tag set holds
            // just the user's phone.
            JPushInterface.addTags(HomeActivity.this, 521, tagAliasbean);
            loginlay.setVisibility(View.VISIBLE);
            nologinlay.setVisibility(View.GONE);
            //获取账户余额
            if (CommentUtil.isNetworkConnected(HomeActivity.this)) {
                getblandata();
            }
        }
    }

    /**
     * 合计余额
     */
    private void getblandata() {
        // The network call must not run on the main thread. Failures are only logged, so the
        // balance and badge simply keep their previous values.
        new Thread(new Runnable() {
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
     * Posts `customer_id` to the balance endpoint. Only return code "00" stores the parsed
     * `ImInfo` and sends message 1. Any other code sends nothing, and an exception propagates to
     * `getblandata`, which logs it.
     */
    public void getmuinfo() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        String methodname = "getBFGPlatCustomerAccountBalanceXlsV2_2.do";
        JSONObject jsdata = HttpUtil.Post(methodname, params);
        if (jsdata.getString("returncode").equals("00")) {
            imInfo = new ImInfo(jsdata);
            handler.sendEmptyMessage(1);
        }
    }

    private void init() {
        tv_banner_01 = findViewById(R.id.tv_banner_01);
        recycle_banner_02 = findViewById(R.id.recycle_banner_02);
        recycle_banner_03 = findViewById(R.id.recycle_banner_03);
        recycle_banner_04 = findViewById(R.id.recycle_banner_04);
        tv_jf = findViewById(R.id.tv_jf);
        // A logged-out tap goes to login, with no request code, so nothing reopens the points page
        // afterwards. A logged-in tap opens `mineJfActivity` directly.
        tv_jf.setOnClickListener(v -> {
            if (islogin == -1) {
                startActivity(new Intent(HomeActivity.this, CheckLoginActivity.class));
            } else {
                startActivity(new Intent(HomeActivity.this, mineJfActivity.class));
            }
        });
        flBanner = findViewById(R.id.fl);
        appBar = findViewById(R.id.app_bar);
        bgContent = findViewById(R.id.bg_content);
        toolbarOpen = findViewById(R.id.include_toolbar_open);
        bgToolbarOpen = findViewById(R.id.bg_toolbar_open);
        toolbarClose = findViewById(R.id.include_toolbar_close);
        bgToolbarClose = findViewById(R.id.bg_toolbar_close);
        nescroview = findViewById(R.id.nescroview);
        scrollitem = findViewById(R.id.scrollitem);
        // Switches the home tab icon in `MainActivity` and its `index` between 0 and 1, depending
        // on whether the scroll position is above or past the top of `scrollitem`. Both are static
        // members that `scrollitem` and `nescroview` here also expose as statics.
        nescroview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getScrollY() < scrollitem.getTop()) {
                    MainActivity.homeimg.setImageResource(R.drawable.homeicon);
                    MainActivity.index = 0;
                } else {
                    MainActivity.index = 1;
                    MainActivity.homeimg.setImageResource(R.drawable.homehjicon);
                }
            }
        });
        appBar.addOnOffsetChangedListener(this);
        saomimg = findViewById(R.id.saomimg);
        // The carousel is a framework fragment declared in the layout, so it is fetched through
        // `getFragmentManager` rather than created here.
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(
                R.id.fragment_cycle_viewpager_content);
        fximg = findViewById(R.id.fximg);
        noticeimg = findViewById(R.id.noticeimg);
        serchimg = findViewById(R.id.serchimg);
        sharelay = findViewById(R.id.sharelay);
        saomlay = findViewById(R.id.saomlay);
        loginlay = findViewById(R.id.loginlay);
        nologinlay = findViewById(R.id.nologinlay);
        tvxfm = findViewById(R.id.tvxfm);
        saomimg.setOnClickListener(this);
        fximg.setOnClickListener(this);
        noticeimg.setOnClickListener(this);
        serchimg.setOnClickListener(this);
        sharelay.setOnClickListener(this);
        loginlay.setOnClickListener(this);
        nologinlay.setOnClickListener(this);
        saomlay.setOnClickListener(this);
        neterrorview = findViewById(R.id.neterrorview);
        neterrorview.setOnReloadListener(this);
        cyclelay = findViewById(R.id.cyclelay);
        // Forces the carousel container to the full screen width in pixels and a fixed 93 dp
        // height, whatever the layout file says.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        params.width = metric.widthPixels;
        params.height = ScreenUtils.dip2px(this, 93);
        cyclelay.setLayoutParams(params);
        newsharebtn = findViewById(R.id.newsharebtn);
        codebtn = findViewById(R.id.codebtn);
        // Logged-out users go to login with request code 20. `onActivityResult` then opens the
        // scanner if login returns `RESULT_OK`.
        codebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (islogin == -1) {
                    startActivityForResult(new Intent(HomeActivity.this, CheckLoginActivity.class), 20);
                } else {
                    startActivity(new Intent(HomeActivity.this, CaptureActivity.class));
                }
            }
        });
        // Same pattern with request code 18: after a successful login `onActivityResult` opens the
        // notice screen.
        newsharebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (islogin == -1) {
                    startActivityForResult(new Intent(HomeActivity.this, CheckLoginActivity.class), 18);
                } else {
                    startActivity(new Intent(HomeActivity.this, NoticeMangeActivity.class));
                }
            }
        });

        tvlocad = findViewById(R.id.tvlocad);
        tvlocad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, KFHelpActivity.class));
            }
        });
        searchbtn = findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SearchIbeierShopGoodActivity.class);
                HomeActivity.this.startActivity(intent);
            }
        });
        advgridv = findViewById(R.id.advgridv);
        goodlistv = findViewById(R.id.goodlistv);
        goodlistv.setFocusable(false);
        // The row's `CPinfo` comes from the adapter. The goods id and its spec id are passed to
        // the detail screen; a null item opens nothing.
        goodlistv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CPinfo goodinfo = (CPinfo) parent.getItemAtPosition(position);
                if (null != goodinfo) {
                    Intent intent = new Intent(HomeActivity.this,
                            IbeierShopGoodDeatilActivity.class);
                    intent.putExtra("goodid", goodinfo.GoodsID);
                    intent.putExtra("goodggid", goodinfo.p_standard_id);
                    HomeActivity.this.startActivity(intent);
                }
            }
        });

        //下拉刷新数据
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Refresh always resets to page 1. `finishRefresh` is called right away, not after the
        // data arrives, so the spinner closes while the worker is still fetching.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    pageIndex = 1;
                    getDateThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }
                refreshLayout.finishRefresh();
            }
        });
        //上拉加载数据
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    getDateThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Called on every successful load (case 4099). The container is emptied first so a reload does
     * not stack a second ad view. The container is made visible on show and hidden on close or
     * error.
     */
    private void showBanner() {
        flBanner.removeAllViews();
        OSETBanner.getInstance().setWHScale(0.15625);
        OSETBanner.getInstance().show(HomeActivity.this, "YOUR_OSET_BANNER_ID", flBanner, new OSETListener() {
            @Override
            public void onShow() {
                Log.e("openseterror", "1111111111111111111111");
                flBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onClose() {

                flBanner.setVisibility(View.GONE);
            }

            @Override
            public void onError(String code, String message) {
                flBanner.setVisibility(View.GONE);
                Log.e("openseterror", "code:" + code + "----message:" + message);
            }

            @Override
            public void onItemError(String code, String message) {

            }
        });

    }


    /**
     * 推送停止时恢复推送
     */
    private void intibdpull() {
        // Only acts when JPush reports push as stopped. It installs a custom notification layout
        // as builder 1, with auto-cancel, lights, sound and vibration, then resumes push.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
                    HomeActivity.this, R.layout.notification_custom_builder,
                    R.id.notification_icon, R.id.notification_title,
                    R.id.notification_text);
            // 指定最顶层状态栏小图标
            builder.statusBarDrawable = HomeActivity.this.getApplicationInfo().icon;
            // 指定下拉状态栏时显示的通知图标
            builder.layoutIconDrawable = R.drawable.table;
            builder.notificationFlags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_SHOW_LIGHTS;
            builder.notificationDefaults = Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_LIGHTS
                    | Notification.DEFAULT_VIBRATE;
            JPushInterface.setPushNotificationBuilder(1, builder);
            JPushInterface.resumePush(getBaseContext());
        }
    }

    /**
     * 剩余广告图
     */
    private void IntadvView() {
        // Two-column grid that does not scroll on its own, so the outer `NestedScrollView` scrolls
        // it, with spacing 1. It is backed by `sixbannerlist`.
        LayoutManagerTool.Builder bulder = new LayoutManagerTool.Builder(HomeActivity.this, advgridv);
        bulder.canScroll(false).size(2).space(1).build().gridLayoutMgr();
        baseRecyclerAdapter = new BaseRecyclerAdapter<Banimginfo>(this, R.layout.homeadv_item, sixbannerlist) {
            @Override
            public void convert(com.android.hmkj.adapter.ViewHolder holder, Banimginfo t, int position) {
                ImageView advimg = (ImageView) holder.getView(R.id.advimg);
                SpaceApplication.imageLoader.displayImage(t.BannerImg,
                        advimg, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
                holder.setText(R.id.tvtitle, t.BannerTitle);
                holder.setText(R.id.tvdes, t.small_title);

                // The tap action depends on the item's `type` string, "1" through "6". Type "3"
                // launches a WeChat mini program, "4" needs login first, "6" opens the item's link
                // in the web screen, and any other value does nothing.
                holder.setOnRootClickListener(view -> {
                    if (t.type.equals("1")) {
                        HomeActivity.this.startActivity(new Intent(HomeActivity.this, BuyxfjActivity.class));
                    } else if (t.type.equals("2")) {
                        HomeActivity.this.startActivity(new Intent(HomeActivity.this, ChooseActivity.class));
                    } else if (t.type.equals("3")) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID";
                        req.path = "";
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        api.sendReq(req);
                    } else if (t.type.equals("4")) {
                        if (islogin == -1) {
                            startActivity(new Intent(HomeActivity.this,CheckLoginActivity.class));
                        } else {
                            startActivity(new Intent(HomeActivity.this, DownPayMentAct.class));
                        }
                    } else if (t.type.equals("5")) {
                        HomeActivity.this.startActivity(new Intent(HomeActivity.this, ProductAlliance_Act.class).putExtra("title", t.BannerTitle));
                    } else if (t.type.equals("6")) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(HomeActivity.this, X5WebAct.class);
                        mIntent.putExtra("linkurl", t.BannerLinkUrl);
                        mIntent.putExtra("titlename", t.BannerTitle);
                        HomeActivity.this.startActivity(mIntent);
                    }
                });
            }
        };
        advgridv.setAdapter(baseRecyclerAdapter);
    }

    /**
     * 绑定商品数据
     */
    private void IntGoodView() {
        // A non-empty list is bound and `pageIndex` moves on. On page 1 a new adapter is built
        // over `orderList`. Later pages only notify, because `orderList` already holds the
        // appended rows. With pageIndex 1 and 10 goods, the list binds and pageIndex becomes 2 for
        // the next load-more.
        if (null != orderList && orderList.size() > 0) {
            if (pageIndex == 1) {
                adapter = new ComAdapter<CPinfo>(orderList, R.layout.homegoodlist_item) {
                    @Override
                    public void bindView(ComAdapter.ViewHolder holder, CPinfo obj) {
                        // The compare button is shown and wired only when `is_contrast` is "1";
                        // otherwise it is removed from layout with GONE.
                        if (obj.is_contrast.equals("1")) {
                            holder.setVisibility(R.id.goodbjbtn, View.VISIBLE);
                            holder.setOnClickListener(R.id.goodbjbtn, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(HomeActivity.this, GoodbjActivity.class);
                                    intent.putExtra("p_id", obj.GoodsID);
                                    HomeActivity.this.startActivity(intent);
                                }
                            });
                        } else {
                            holder.setVisibility(R.id.goodbjbtn, View.GONE);
                        }
                        holder.setURLImageRad(R.id.goodimg, obj.smallimg);
                        holder.setText(R.id.goodname, obj.GoodsName);
                        holder.setText(R.id.goodPrice, "￥" + obj.GoodsMPrice);
                        holder.setText(R.id.goodsalenum, "人气:" + obj.sale_num);
                        // Discounted price is the price minus `deposit_amt`, using exact decimals.
                        // For example, 99.00 minus 20.00 shows "￥79.00". The text is set only when
                        // `deposit_amt` is not empty.
                        if (!Stringutil.isEmptyString(obj.deposit_amt)) {
                            holder.setText(R.id.gooddkprice, "￥" + new BigDecimal(obj.GoodsMPrice).subtract(new BigDecimal(obj.deposit_amt)).toString());
                        }
                    }
                };
                goodlistv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            pageIndex++;
        } else {
            // An empty `orderList`, which reaches here from an empty first page, clears the
            // existing adapter so no stale goods remain on screen.
            if (null != adapter) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 图片播放控件
     */
    private void InitBannerpage() {
        // Reuses the same list between loads. The callers in this class only reach this method
        // when `bannerlist` is not empty, which the `get` calls below need.
        if (null == views) {
            views = new ArrayList<ImageView>();
        } else {
            views.clear();
        }
        // 首尾各补一页，以便循环滚动
        views.add(ViewFactory.getImageView(this,
                bannerlist.get(bannerlist.size() - 1).BannerImg));
        // Pads both ends for the looping pager. For banners [A, B, C] the pages become [C, A, B,
        // C, A], so sliding past either end lands on a copy.
        for (int i = 0; i < bannerlist.size(); i++) {
            views.add(ViewFactory.getImageView(this,
                    bannerlist.get(i).BannerImg));
        }
        views.add(ViewFactory.getImageView(this, bannerlist.get(0).BannerImg));
        cycleViewPager.setCycle(true);
        // Wheel mode with a 5000 ms interval auto-advances the carousel every five seconds. Clicks
        // report the real `Banimginfo` from `bannerlist` to `mAdCycleViewListener`.
        cycleViewPager.setData(views, bannerlist, mAdCycleViewListener, 0);
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(5000);
        cycleViewPager.setIndicatorCenter();
    }

    /**
     * 查询用户是否具有认证的权限
     */
    private void IsHaveAuthor() {
        // Runs the authorization query off the main thread; exceptions are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IsHaveAuthorThread();
                } catch (Exception e) {
                    e.printStackTrace();
                    CLog.e("TAG", "------------获取异常");

                }
            }
        }).start();
    }

    /**
     * Sends the user id and the device UUID. When the call succeeds and `report_status` is
     * anything but "2", it shows, on the UI thread, a prompt with tag 109 that leads to credit
     * authorization.
     */
    public void IsHaveAuthorThread() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("checkValue", CommentUtil.getUUID(HomeActivity.this));
        JSONObject jsobject = HttpUtil.PostJson("getXYGPlatReportTradeInfoV2_7_1.do", params);
        if (jsobject.getString("returncode").equals("00")) {
            report_status = jsobject.optString("report_status");
            credit_report_fee = jsobject.optString("credit_report_fee");
            if (!report_status.equals("2")) {
                //获取授权开启弹窗
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowAlter("提示", "嗨！等您很久了\n继续完成下面的购物流程", "取消", "立即认证",
                                true, 109);
                    }
                });
            }
        }
    }

    /**
     * Opens `CreditAuthActivity` after the base handling, whatever the tag value is.
     */
    @Override
    public void Ontrueclik(int tag) {
        super.Ontrueclik(tag);
        startActivity(new Intent(HomeActivity.this, CreditAuthActivity.class));
    }

    /**
     * 首页的商品数据
     */
    public void getDateThread() {
        // Both banner lists are emptied here, on the main thread, before the worker starts filling
        // them. Until message 4099 arrives they may be empty or only partly filled.
        if (null == bannerlist) {
            bannerlist = new ArrayList<Banimginfo>();
        } else {
            bannerlist.clear();
        }

        if (null == sixbannerlist) {
            sixbannerlist = new ArrayList<Banimginfo>();
        } else {
            sixbannerlist.clear();
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getshopList();
                } catch (Exception e) {
                    // Any exception while fetching or parsing, such as a missing `resData3`
                    // object, is reported as the load-failure status.
                    handler.sendEmptyMessage(36866);
                }
            }
        }).start();
    }

    /**
     * 获取店铺商品数据
     *
     * @throws Exception
     */
    public void getshopList() throws Exception {
        List<CPinfo> goodtmpList = new ArrayList<CPinfo>();
        Map<String, String> params = new HashMap<String, String>();
        // Requests page `pageIndex` with 10 items per page for the current user.
        params.put("pageNo", pageIndex + "");
        params.put("pagesize", "10");
        params.put("customer_id", userid);
        String methodname = "getBFGFristPlatDataShowXlsV3_1.do";
        JSONObject jsobject = HttpUtil.Post(methodname, params);
        if (jsobject.optString("returncode").equals("00")) {
            //可消费的额度
            balanceleft = jsobject.optString("deposit_balance");
            //赠送预存款
            deposit_give_balance = jsobject.optString("deposit_give_amt");
            // Total notice count, compared later with the stored per-category counts to decide the
            // notice badge.
            plat_notice_all = jsobject.optInt("plat_notice_all");
            // `resData2` is read twice: here with `optString`, which stores it as text, and below
            // as the array that fills `sixbannerlist`.
            wyjfurl = jsobject.optString("resData2");
            // `getJSONObject` throws when `resData3` is missing, which sends the whole load to the
            // failure message. The image URL it holds feeds `tv_jf`.
            JSONObject jsobject3 = jsobject.getJSONObject("resData3");
            bmczurl = jsobject3.optString("image_url");

            resData4 = jsobject.optJSONArray("resData4");
            resData5 = jsobject.optJSONArray("resData5");
            resData6 = jsobject.optJSONArray("resData6");
            resData7 = jsobject.optJSONArray("resData7");

            custom_service_url = jsobject.optString("custom_service_url");
            JSONArray advarr = jsobject.optJSONArray("resData1");
            if (null != advarr && advarr.length() > 0) {
                for (int b = 0; b < advarr.length(); b++) {
                    JSONObject adobj = advarr.optJSONObject(b);
                    Banimginfo binfo = new Banimginfo(adobj);
                    bannerlist.add(binfo);
                }
            }

            if (null != jsobject3) {
                banimginfo = new Banimginfo(jsobject3);
            }

            JSONArray qtadvarr = jsobject.optJSONArray("resData2");

            CLog.e("-----------------", String.valueOf(qtadvarr));
            if (null != qtadvarr && qtadvarr.length() > 0) {
                for (int b = 0; b < qtadvarr.length(); b++) {
                    JSONObject adobj1 = qtadvarr.optJSONObject(b);
                    Banimginfo binfo1 = new Banimginfo(adobj1);
                    sixbannerlist.add(binfo1);
                }
            }

            JSONArray jsonarray = jsobject.optJSONArray("resData");
            if (null != jsonarray && jsonarray.length() > 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject goddobj = jsonarray.optJSONObject(i);
                    CPinfo cpinfo = new CPinfo(goddobj);
                    goodtmpList.add(cpinfo);
                }
            }

            // List changes are posted to the main thread so `orderList` and its adapter change
            // together. Page 1 replaces the list and later pages append. Message 4099 is sent from
            // inside the post, so binding sees the updated list.
            if (goodtmpList.size() > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageIndex == 1) {
                            orderList.clear();
                        }
                        orderList.addAll(goodtmpList);
                        handler.sendEmptyMessage(4099);
                    }
                });
            } else {
                // An empty later page means the end of the list, so only a toast is shown. An
                // empty first page empties orderList and still binds, so the screen clears.
                if (pageIndex != 1) {
                    handler.sendEmptyMessage(4100);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            orderList.clear();
                            handler.sendEmptyMessage(4099);
                        }
                    });
                }
            }
        } else {
            handler.sendEmptyMessage(36866);
        }
    }

    /**
     * 轮播图
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(Banimginfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                if (info.BannerTitle.equals("物业缴费")) {
                    startActivity(new Intent(HomeActivity.this, RealCamerActivity.class));
                } else if (!Stringutil.isEmptyString(info.BannerLinkUrl)) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(HomeActivity.this, X5WebAct.class);
                    mIntent.putExtra("linkurl", info.BannerLinkUrl);
                    mIntent.putExtra("titlename", info.BannerTitle);
                    startActivity(mIntent);
                }

            }

        }
    };
    /**
     * Filled from `plat_notice_all` in the home response.
     */
    private int plat_notice_all;

    /**
     * Launches the release build of a WeChat mini program at a fixed page path through the `api`
     * created in `onCreate`.
     */
    private void loadWx() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "pages/index/index.html?mid=2557";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * 初始化录入
     */
    private void InitHomeData() {
        // Runs on the main thread after each successful fetch. It rebuilds the ad grid and goods
        // list, loads the banner images, restarts the balance animation, sets the notice badge and
        // possibly shows a dialog, in that order.
        IntadvView();
        IntGoodView();
        SpaceApplication.imageLoader.displayImage(bmczurl, tv_jf,
                OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
        // Only the first entry of `resData4` is used. Its image fills `tv_banner_01`, and a tap
        // launches the mini program.
        if (GsonUtil.gsonToList(resData4, NewBannerInfo.class).size() > 0) {
            NewBannerInfo newBannerInfo = (NewBannerInfo) GsonUtil.gsonToList(resData4, NewBannerInfo.class).get(0);
            SpaceApplication.imageLoader.displayImage(newBannerInfo.image_url, tv_banner_01,
                    OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
            tv_banner_01.setOnClickListener(v -> {
                loadWx();
            });
        }
        // Column counts of 3, 4 and 4 for the three small banner grids, built from `resData5`,
        // `resData6` and `resData7`.
        initRecyView(recycle_banner_02, GsonUtil.gsonToList(resData5, NewBannerInfo.class), 3);
        initRecyView(recycle_banner_03, GsonUtil.gsonToList(resData6, NewBannerInfo.class), 4);
        initRecyView(recycle_banner_04, GsonUtil.gsonToList(resData7, NewBannerInfo.class), 4);

        // The carousel is rebuilt only when the fetch returned banners, so an empty `resData1`
        // leaves the previous carousel in place.
        if (null != bannerlist && bannerlist.size() > 0) {
            InitBannerpage();
        }
        // Same count-up scheme as in the handler, driven by `balanceleft` from the home response:
        // 20 ticks of one twentieth, then the exact formatted value. For 100.00 the step is 5.00,
        // and 100.00 is reached on the 20th tick.
        if (islogin != -1) {
            num = "0";
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            if (!Stringutil.isEmptyString(balanceleft) && new BigDecimal(balanceleft).doubleValue() > 0) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                num = new BigDecimal(num).add(new BigDecimal(balanceleft).divide(new BigDecimal("20"), 2, RoundingMode.HALF_UP)).toString();
                                tvxfm.setText(num);
                                if (new BigDecimal(num).doubleValue() >= new BigDecimal(balanceleft).doubleValue()) {
                                    tvxfm.setText(Stringutil.twow(balanceleft));
                                    if (null != timer) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                            }

                        });
                    }
                }, 1, 50);
            } else {
                tvxfm.setText(Stringutil.twow(balanceleft));
            }
        }
        //显示标记
        int plat_account_num = Pref_Utils.getInt(HomeActivity.this,
                "plat_account_num", 0);
        int plat_order_num = Pref_Utils.getInt(HomeActivity.this,
                "plat_order_num", 0);
        int plat_notice_num = Pref_Utils.getInt(HomeActivity.this,
                "plat_notice_num", 0);
        int friend_share_num = Pref_Utils.getInt(HomeActivity.this,
                "friend_share_num", 0);
        // The badge is lit when the server's total exceeds the sum of the four stored counts. For
        // example, a total of 12 against 3+4+2+1=10 lights it, while 10 or less shows the plain
        // icon.
        if (plat_notice_all > plat_account_num + plat_order_num + plat_notice_num + friend_share_num) {
            newsharebtn.setBackgroundResource(R.drawable.homenotice);
        } else {
            newsharebtn.setBackgroundResource(R.drawable.homenoticefalse);
        }

        //显示弹窗
        if (getVersionnum(this) > Pref_intUtils.getInt(HomeActivity.this, "homeactivity", 0)) {
            ShowGuid();
        } else if (1 > Pref_intUtils.getInt(HomeActivity.this, "isactivity", 0) && !deposit_give_balance.equals("0")) {
            ShowD();
        }
    }

    /**
     * Builds a non-scrolling grid with `sum` columns over `list`. Each tile shows its image, and a
     * tap opens its link in the web screen with the tile title.
     */
    private void initRecyView(RecyclerView rys, List<NewBannerInfo> list, int sum) {
        LayoutManagerTool.Builder bulder = new LayoutManagerTool.Builder(this, rys);
        bulder.size(sum).canScroll(false).build().gridLayoutMgr();
        BaseRecyclerAdapter baseRecyclerAdapter = new BaseRecyclerAdapter<NewBannerInfo>(this, R.layout.new_banner_img, list) {
            @Override
            public void convert(com.android.hmkj.adapter.ViewHolder holder, NewBannerInfo t, int position) {
                ImageView advimg = (ImageView) holder.getView(R.id.iv_banner);
                SpaceApplication.imageLoader.displayImage(t.image_url,
                        advimg, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
                holder.setOnRootClickListener(view -> {
                    Intent mIntent = new Intent();
                    mIntent.setClass(HomeActivity.this, X5WebAct.class);
                    mIntent.putExtra("linkurl", t.image_link_url);
                    mIntent.putExtra("titlename", t.title);
                    startActivity(mIntent);
                });
            }
        };
        rys.setAdapter(baseRecyclerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each request code matches the target chosen before login was needed: 18 notices, 20
        // scanner, 24 share centre, 25 account list. The target opens only when login returned
        // `RESULT_OK`.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            startActivity(new Intent(HomeActivity.this, NoticeMangeActivity.class));
        }

        if (requestCode == 20 && resultCode == RESULT_OK) {
            startActivity(new Intent(HomeActivity.this, CaptureActivity.class));
        }

        if (requestCode == 24 && resultCode == RESULT_OK) {
            startActivity(new Intent(HomeActivity.this, CenterShareActivity.class));
        }

        if (requestCode == 25 && resultCode == RESULT_OK) {
            startActivity(new Intent(HomeActivity.this, AcountListActivity.class));
        }

    }


    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;


    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back must be pressed twice within 2000 ms to leave. The first press shows a hint and
        // records the time. A second press inside the window clears and commits `EDcrulocad`, then
        // finishes. Returning true stops the default back handling in both cases.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            {
                if ((System.currentTimeMillis() - exitTime) >= 2000) {
                    Toast.makeText(
                            HomeActivity.this,
                            "再按一次退出"
                                    + getResources().getString(
                                    com.qq.e.R.string.app_name),
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    EDcrulocad.clear().commit();
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * Full-screen, non-cancelable guide image. A tap dismisses it and stores the current version
     * number under "homeactivity", so it shows once per version, then chains to the gift dialog
     * when a gift amount exists.
     */
    private void ShowGuid() {
        final Dialog dialog = new Dialog(HomeActivity.this,
                R.style.noBgFullScreen);
        ImageView ivcover = new ImageView(HomeActivity.this);
        ivcover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ivcover.setLayoutParams(param);
        ivcover.setImageResource(R.drawable.homeguid);
        dialog.setContentView(ivcover);
        dialog.setCancelable(false);
        dialog.show();
        ivcover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Pref_intUtils.putInt(HomeActivity.this, "homeactivity",
                        getVersionnum(HomeActivity.this));
                if (!deposit_give_balance.equals("0")) {
                    ShowD();
                }
            }
        });
    }

    /**
     * Shows the gift amount in a non-cancelable dialog. Either button sets "isactivity" to 1, so
     * `InitHomeData` no longer offers it, and stores today's date. The pick button also opens the
     * login screen.
     */
    public void ShowD() {
        final Dialog dialog = new Dialog(HomeActivity.this,
                R.style.noBgFullScreen);
        View mView = LayoutInflater.from(HomeActivity.this).inflate(
                R.layout.home_showd, null);
        TextView tvsendm = mView.findViewById(R.id.tvsendm);
        tvsendm.setText(deposit_give_balance);
        TextView pickbtn = mView.findViewById(R.id.pickbtn);
        ImageButton cancelbtn = mView.findViewById(R.id.cancelbtn);
        dialog.setContentView(mView);
        dialog.setCancelable(false);
        dialog.show();
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Pref_intUtils.putInt(HomeActivity.this, "isactivity", 1);
                Pref_intUtils.putString(HomeActivity.this, "today", datatime);
            }
        });
        pickbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Pref_intUtils.putInt(HomeActivity.this, "isactivity", 1);
                Pref_intUtils.putString(HomeActivity.this, "today", datatime);
                HomeActivity.this.startActivity(new Intent(HomeActivity.this,
                        CheckLoginActivity.class));
            }
        });
    }

    /**
     * Sizes the image to 280×300 dp and shows the `resData3` banner. Closing it, or tapping the
     * image, records today's date; the image tap also opens the banner link in the web screen.
     */
    public void ShowADv() {
        final Dialog dialog = new Dialog(HomeActivity.this,
                R.style.noBgFullScreen);
        View mView = LayoutInflater.from(HomeActivity.this).inflate(
                R.layout.homeadv_diloge, null);
        CustomImageView advimg = mView.findViewById(R.id.homeadvimg);
        android.view.ViewGroup.LayoutParams param = advimg.getLayoutParams();
        param.width = ScreenUtils.dip2px(this, 280);
        param.height = ScreenUtils.dip2px(this, 300);
        SpaceApplication.imageLoader.displayImage(banimginfo.BannerImg, advimg);
        ImageButton cancelbtn = mView.findViewById(R.id.cancelbtn);
        dialog.setContentView(mView);
        dialog.setCancelable(false);
        dialog.show();
        cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Pref_intUtils.putString(HomeActivity.this, "today", datatime);

            }
        });
        advimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Pref_intUtils.putString(HomeActivity.this, "today", datatime);
                Intent mIntent = new Intent();
                mIntent.setClass(HomeActivity.this, X5WebAct.class);
                mIntent.putExtra("linkurl", banimginfo.BannerLinkUrl);
                mIntent.putExtra("titlename", banimginfo.BannerTitle);
                HomeActivity.this.startActivity(mIntent);
            }
        });
    }

    @Override
    public void onReload(View v, int errorcode) {
        // 无网络时点击重试
        neterrorview.setStatus(10);
        // The 2000 ms delay keeps the loading status visible before the network is rechecked; the
        // retry then fetches page 1 or shows the offline view again.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    pageIndex = 1;
                    getDateThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Header clicks share one rule: when logged out, open login with the request code that
        // `onActivityResult` maps back to the same target; otherwise open the target directly.
        // Search needs no login, and the logged-out layout always opens login.
        switch (v.getId()) {
            case R.id.saomimg: {
                if (islogin == -1) {
                    startActivityForResult(new Intent(HomeActivity.this,
                            CheckLoginActivity.class), 20);
                } else {
                    startActivity(new Intent(HomeActivity.this,
                            CaptureActivity.class));
                }
            }
            break;
            case R.id.fximg: {
                if (islogin == -1) {
                    startActivityForResult(new Intent(HomeActivity.this,
                            CheckLoginActivity.class), 24);

                } else {
                    startActivity(new Intent(HomeActivity.this,
                            CenterShareActivity.class));
                }
            }
            break;
            case R.id.noticeimg: {
                if (islogin == -1) {
                    startActivityForResult(new Intent(HomeActivity.this,
                            CheckLoginActivity.class), 18);
                } else {
                    startActivity(new Intent(HomeActivity.this,
                            NoticeMangeActivity.class));
                }
            }
            break;
            case R.id.saomlay: {
                if (islogin == -1) {
                    startActivityForResult(new Intent(HomeActivity.this,
                            CheckLoginActivity.class), 20);
                } else {
                    startActivity(new Intent(HomeActivity.this,
                            CaptureActivity.class));
                }
            }
            break;
            case R.id.sharelay: {
                if (islogin == -1) {
                    startActivityForResult(new Intent(HomeActivity.this,
                            CheckLoginActivity.class), 24);

                } else {
                    startActivity(new Intent(HomeActivity.this,
                            CenterShareActivity.class));
                }
            }
            break;
            case R.id.serchimg:
                startActivity(new Intent(HomeActivity.this, SearchIbeierShopGoodActivity.class));
                break;
            //跳入消费资金明细
            case R.id.loginlay: {
                if (islogin == -1) {
                    startActivityForResult(new Intent(HomeActivity.this,
                            CheckLoginActivity.class), 25);

                } else {
                    startActivity(new Intent(HomeActivity.this,
                            AcountListActivity.class));
                }
            }
            break;
            case R.id.nologinlay: {
                startActivity(new Intent(HomeActivity.this,
                        CheckLoginActivity.class));
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the offset listener that `init` registered on `appBar`.
        appBar.removeOnOffsetChangedListener(this);
    }

    /**
     * toolbar的变化
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // `verticalOffset` is zero or negative as the bar collapses, so its absolute value is the
        // collapsed distance.
        int smellHeight = Math.abs(verticalOffset);
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // The first half of the collapse shows the open toolbar and the second half the closed
        // one, each with its own alpha ramp. With a range of 200, an offset of -50 gives an
        // open-bar alpha of 50/100×255, which is 127. An offset of -150 gives a closed-bar alpha
        // of (200-150)/100×255, also 127.
        if (smellHeight <= totalScrollRange / 2) {
            toolbarOpen.setVisibility(View.VISIBLE);
            toolbarClose.setVisibility(View.GONE);

            //设置开打后的toolbar的透明度
            float open = ((float) smellHeight / (totalScrollRange / 2)) * 255;
            bgToolbarOpen.setBackgroundColor(Color.argb((int) open, 239, 104, 70));
        } else {
            toolbarClose.setVisibility(View.VISIBLE);
            toolbarOpen.setVisibility(View.GONE);

            //设置关闭后的toolbar的透明度
            float close = ((float) (totalScrollRange - smellHeight) / (totalScrollRange / 2)) * 255;
            bgToolbarClose.setBackgroundColor(Color.argb((int) close, 239, 104, 70));
        }

        //设置内容区域的透明度
        float alpha = ((float) smellHeight / totalScrollRange) * 255;
        bgContent.setBackgroundColor(Color.argb((int) alpha, 239, 104, 70));
    }
}
