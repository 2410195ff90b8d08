/*
 * Shows the shop home screen: a banner ad, a looping image banner, paged category icons with page
 * dots, and a product grid that loads ten items per page with pull-to-refresh and load-more.
 * getDateThread clears the banner and category lists and starts a worker thread running
 * getshopList. getshopList requests page pageIndex, fills bannerlist, ganxlist and orderList, and
 * sends a message code to handler. On the main thread, handler runs InitHomeData, which rebuilds
 * the product grid, banner pages and category dots and advances pageIndex. onResume separately
 * runs getmuinfo to update the cart badge held by MainActivity.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.egou.lib.CycleViewPager;
import com.android.egou.lib.ViewFactory;
import com.android.hmkj.adapter.BaseCusAdapter;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.adapter.GanxAdapter;
import com.android.hmkj.entity.Banimginfo;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.entity.TypeInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;
import com.gcssloop.widget.PagerConfig;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.kc.openset.OSETBanner;
import com.kc.openset.OSETListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnReloadListener so that the reload button on neterrorview calls onReload, which
 * restarts the first-page load.
 */
public class IbeierShopHomeActivity extends BaseActivity implements LoadDataLayout.OnReloadListener {
    private LinearLayout headlay;
    private FrameLayout flBanner;
    private CycleViewPager cycleViewPager;
    private LoadDataLayout neterrorview;
    private MyGridView goodgridv;
    private ImageView searchbtn;
    /**
     * Next product page to request: getshopList sends it as pageNo, and IntGoodView adds one after
     * each non-empty render. For example, the first load asks for 1 and leaves 2 for the next
     * load-more.
     */
    private int pageIndex = 1;
    /**
     * Written on the worker thread in getshopList and read on the main thread only after message
     * 4099, so the product adapter sees each page only once it has been merged.
     */
    private List<CPinfo> orderList = new ArrayList<>();
    private ComAdapter<CPinfo> adapter;
    private SmartRefreshLayout refreshLayout;
    private GanxAdapter ganxAdapter;
    private RecyclerView typeviewpg;
    private LinearLayout icongroup;
    /**
     * One page dot per category page, built by initViewPager and indexed by onPageSelect, so its
     * length must match totalPage.
     */
    private ImageView[] imageViews;
    private int totalPage;//总的页数
    private LinearLayout cyclelay;
    /**
     * Set by getmuinfo on a worker thread just before it sends message 1, and only read by handler
     * for that message.
     */
    private ImInfo imInfo;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast instead of finishing.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibeiershophome_main);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
        // Top padding equal to the status bar height keeps the header below the status bar once
        // the window is made immersive.
        headlay.setPadding(0, initBarUtils.getWindowStateHeight(this), 0, 0);
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
            // The loading status must be set before the fetch starts. Every message handler
            // receives later switches it to 11.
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
        // The cart badge is refreshed on every resume, not only at creation, so counts changed on
        // other screens show up here. It is skipped when islogin is -1 or there is no network.
        if (islogin != -1) {
            if (CommentUtil.isNetworkConnected(this)) {
                getblandata();
            }
        }
    }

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

    private PagerGridLayoutManager mLayoutManager;

    /**
     * Runs on the thread started by getblandata. If the reply has returncode "00", it wraps it in
     * ImInfo and sends message 1. Any other code sends nothing, and an exception is only logged by
     * the caller, so the badge keeps its old state.
     */
    public void getmuinfo()
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        JSONObject json = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", params);
        if (json.getString("returncode").equals("00")) {
            imInfo = new ImInfo(json);
            handler.sendEmptyMessage(1);

        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including errors and the no-more-items toast, first moves the status
            // view to 11 before the case-specific status is set.
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4100://没有更多商品了
                    ToastUtil.showToast(IbeierShopHomeActivity.this, "没有更多商品了");
                    break;
                case 1:
                    if (islogin != -1) {
                        // The badge shows the cart count when it parses to more than 0. For
                        // example, "3" shows 3, and "0" hides the badge. A logged-out user
                        // (islogin -1) always gets a hidden badge.
                        if (Integer.parseInt(imInfo.shop_cart_num) > 0) {
                            MainActivity.tvshopcarnum.setVisibility(View.VISIBLE);
                            MainActivity.tvshopcarnum.setText(imInfo.shop_cart_num);
                        } else {
                            MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);
                        }
                    } else {

                        MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4099:

                    // Sent by getshopList after a non-empty page, or after an empty first page so
                    // that the old list is cleared from the grid.
                    InitHomeData();
                    break;
                case 4097:
                    // Checks the network again before restarting from page 1, and falls back to
                    // the offline view through message 4096 when disconnected.
                    if (CommentUtil.isNetworkConnected(getBaseContext())) {
                        CLog.e("TAg", "-----------------------------------------有网初次加载");
                        pageIndex = 1;
                        getDateThread();
                    } else {
                        handler.sendEmptyMessage(4096);
                        CLog.e("TAg", "-----------------------------------------显示无网页面");
                    }
                    break;
                case 4096:
                    // Sent whenever a load is attempted without a network. It shows status 14 with
                    // a reload button that leads to onReload.
                    neterrorview.setStatus(14);
                    neterrorview.setReloadBtnVisible(true);
                    break;
                case 36866:
                    // Sent when getshopList throws or the server returncode is not "00".
                    neterrorview.setStatus(12);
                    break;
            }
        }

    };


    private void initViews() {
        headlay = (LinearLayout) findViewById(R.id.headlay);
        flBanner = findViewById(R.id.flBanner);
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(
                R.id.fragment_cycle_viewpager_content);

        neterrorview = findViewById(R.id.neterrorview);
        neterrorview.setOnReloadListener(this);
        cyclelay = (LinearLayout) findViewById(R.id.cyclelay);
        LinearLayout.LayoutParams viewth = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner container is sized to the full screen width and a height of 100dp, converted
        // to pixels by ScreenUtils.dip2px.
        viewth.width = dm.widthPixels;
        viewth.height = ScreenUtils.dip2px(this, 100);
        cyclelay.setLayoutParams(viewth);
        typeviewpg = (RecyclerView) findViewById(R.id.typeviewpg);
        mLayoutManager =
                new PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL);
        mLayoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {

            }

            @Override
            public void onPageSelect(int pageIndex) {
                for (int i = 0; i < totalPage; i++) {
                    if (pageIndex == i) {
                        imageViews[i].setImageResource(R.drawable.page_indicator_focused);
                    } else {
                        imageViews[i].setImageResource(R.drawable.page_indicator);
                    }
                }
            }
        });
        // Created with no items; initViewPager fills it from ganxlist once the first response
        // arrives.
        ganxAdapter = new GanxAdapter(null, this);
        typeviewpg.setAdapter(ganxAdapter);
        ganxAdapter.setItemClickListener(new BaseCusAdapter.ItemClickListener<TypeInfo>() {
            @Override
            public void onItemClick(TypeInfo item, int position) {
                // Tapping a category opens IbeierGoodTypeActivity with the whole TypeInfo passed
                // as the serializable extra "typeinfo".
                if (item != null) {
                    Intent itent = new Intent(IbeierShopHomeActivity.this, IbeierGoodTypeActivity.class);
                    Bundle mbudle = new Bundle();
                    mbudle.putSerializable("typeinfo", item);
                    itent.putExtras(mbudle);
                    startActivity(itent);
                }
            }
        });
        typeviewpg.setLayoutManager(mLayoutManager);
        PagerGridSnapHelper pagerGridSnapHelper = new PagerGridSnapHelper();
        // RecyclerView's SnapHelper.attachToRecyclerView throws if an OnFlingListener is already
        // set, so any existing one is cleared first.
        typeviewpg.setOnFlingListener(null);
        pagerGridSnapHelper.attachToRecyclerView(typeviewpg);
        PagerConfig.setShowLog(false);

        icongroup = (LinearLayout) findViewById(R.id.typeindex);


        goodgridv = (MyGridView) findViewById(R.id.goodgridv);
        // 取消焦点
        goodgridv.setFocusable(false);
        goodgridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                CPinfo mctinfo = (CPinfo) arg0.getItemAtPosition(position);
                if (mctinfo != null) {
                    Intent intent = new Intent(IbeierShopHomeActivity.this,
                            IbeierShopGoodDeatilActivity.class);
                    // The detail screen receives both the goods id and the product standard id as
                    // extras.
                    intent.putExtra("goodid", mctinfo.GoodsID);
                    intent.putExtra("goodggid", mctinfo.p_standard_id);
                    startActivity(intent);
                }

            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    // Pull-to-refresh restarts from page 1, so getshopList replaces orderList
                    // instead of appending to it.
                    pageIndex = 1;
                    getDateThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }
                // The refresh indicator closes right away, without waiting for the background
                // fetch, which reports its outcome through handler.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    // Load-more keeps the current pageIndex, which IntGoodView already advanced
                    // past the last page shown. getDateThread still clears and refetches the
                    // banners and categories with it.
                    getDateThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }

                refreshLayout.finishLoadMore();
            }

        });
        searchbtn = (ImageView) findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IbeierShopHomeActivity.this,
                        SearchIbeierShopGoodActivity.class);
                startActivity(intent);
            }
        });
        showBanner();
    }

    private void showBanner() {
        flBanner.removeAllViews();
        // The width-to-height scale is set on the shared OSETBanner instance before show, which
        // places the ad inside flBanner.
        OSETBanner.getInstance().setWHScale(0.15625);
        OSETBanner.getInstance().show(this, "YOUR_OSET_BANNER_ID", flBanner, new OSETListener() {
            @Override
            public void onShow() {
                // flBanner is shown only once an ad appears, and hidden again on error or when the
                // ad is closed.
                flBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String code, String message) {
                flBanner.setVisibility(View.GONE);
                Log.e("openseterror", "code:" + code + "----" + "message:" + message);
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
                flBanner.setVisibility(View.GONE);
            }

            @Override
            public void onItemError(String code, String message) {
            }
        });
    }

    private List<ImageView> views;
    private List<Banimginfo> bannerlist;
    private ArrayList<TypeInfo> ganxlist;
    // 轮播条
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(Banimginfo info, int postion, View imageView) {
            // Taps act only while the pager is in cycle mode. A banner titled "物业缴费" opens
            // RealCamerActivity. Any other banner opens X5WebAct with its link and title, but only
            // if the link is non-empty.
            if (cycleViewPager.isCycle()) {
                if (info.BannerTitle.equals("物业缴费")) {
                    Intent intent = new Intent(
                            IbeierShopHomeActivity.this, RealCamerActivity.class);
                    startActivity(intent);
                } else {
                    if (!Stringutil.isEmptyString(info.BannerLinkUrl)) {
                        Intent intent = new Intent();
                        intent.setClass(IbeierShopHomeActivity.this,
                                X5WebAct.class);
                        intent.putExtra("linkurl", info.BannerLinkUrl);
                        intent.putExtra("titlename", info.BannerTitle);
                        startActivity(intent);
                    }
                }

            }
        }
    };

    /**
     * Must run on the main thread after getshopList has merged a page into orderList. Page 1
     * builds a new adapter, and later pages reuse that adapter and only notify it. An empty
     * orderList clears an existing adapter, and pageIndex is not advanced.
     */
    private void IntGoodView() {
        if (orderList != null && orderList.size() > 0) {
            if (pageIndex == 1) {
                adapter = new ComAdapter<CPinfo>(orderList, R.layout.ibeiershophome_gooditem) {
                    @Override
                    public void bindView(ViewHolder holder, CPinfo obj) {
                        holder.setURLImageRad(R.id.goodimg, obj.smallimg);
                        holder.setText(R.id.goodname, obj.GoodsName);
                        holder.setText(R.id.goodPrice, "￥" + obj.GoodsMPrice);
                        holder.setText(R.id.goodsalenum, "人气:" + obj.sale_num);
                        if (!Stringutil.isEmptyString(obj.deposit_amt)) {
                            // The second price is the market price minus the deposit, computed
                            // with BigDecimal to avoid float rounding. For example, "99.00" minus
                            // "20" shows "￥79.00". It is skipped when deposit_amt is empty.
                            holder.setText(R.id.gooddkprice, "￥" + (new BigDecimal(obj.GoodsMPrice)).subtract(new BigDecimal(obj.deposit_amt)).toString());
                        }
                    }
                };
                goodgridv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            // The counter advances only after a page has been shown, so a failed request retries
            // the same page.
            pageIndex = pageIndex + 1;

        } else {
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requires a non-empty bannerlist, which InitHomeData checks. The last banner is added before
     * the list and the first after it, so the cycle can wrap. For example, banners A, B, C give
     * five views: C, A, B, C, A.
     */
    private void InitBannerpage() {
        if (views == null) {
            views = new ArrayList<>();
        } else {
            views.clear();
        }

        views.add(ViewFactory.getbanImageView(this,
                bannerlist.get(bannerlist.size() - 1).BannerImg));
        for (int i = 0; i < bannerlist.size(); i++) {
            views.add(ViewFactory.getbanImageView(this, bannerlist.get(i).BannerImg));
        }
        views.add(ViewFactory.getbanImageView(this, bannerlist.get(0).BannerImg));
        cycleViewPager.setCycle(true);
        cycleViewPager.setData(views, bannerlist, mAdCycleViewListener, 0);
        cycleViewPager.setWheel(true);

        cycleViewPager.setTime(5000);
        cycleViewPager.setIndicatorCenter();
    }


    /**
     * Runs on the main thread. The banner and category lists are cleared here before the worker
     * starts, so each response rebuilds them from scratch, even during load-more. Failures become
     * message 36866.
     */
    public void getDateThread() {
        if (bannerlist == null) {
            bannerlist = new ArrayList<Banimginfo>();
        } else {
            bannerlist.clear();
        }
        if (ganxlist == null) {
            ganxlist = new ArrayList<>();
        } else {
            ganxlist.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getshopList();
                } catch (Exception e) {
                    handler.sendEmptyMessage(36866);

                }
            }
        }).start();
    }

    /**
     * Runs on a worker thread. It sends pageIndex with a page size of 10 and reads resData1 as
     * banners, resData2 as categories and resData as products. A non-empty product page is
     * appended to orderList, which is first cleared when pageIndex is 1. An empty later page only
     * sends 4100, so the grid is left unchanged.
     */
    public void getshopList() throws Exception {
        List<CPinfo> mlist = new ArrayList<CPinfo>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", pageIndex + "");
        params.put("pagesize", "10");
        params.put("customer_id", userid);
        JSONObject json = HttpUtil.Post(
                "getBFGPlatShopFristPageShowV2_3.do", params);
        if (json.optString("returncode").equals("00")) {
            JSONObject obj;
            JSONArray jsonarry = json.optJSONArray("resData1");
            // This logging runs before the null check and logs "null" for a missing resData1.
            // The same applies to resData2 and resData.
            CLog.e("resData1", String.valueOf(jsonarry));
            if (jsonarry != null && jsonarry.length() > 0) {
                for (int i = 0; i < jsonarry.length(); i++) {
                    obj = jsonarry.optJSONObject(i);
                    Banimginfo mitinfo = new Banimginfo(obj);
                    bannerlist.add(mitinfo);
                }
            }
            jsonarry = json.optJSONArray("resData2");
            CLog.e("resData2", String.valueOf(jsonarry));
            if (jsonarry != null && jsonarry.length() > 0) {
                for (int i = 0; i < jsonarry.length(); i++) {
                    obj = jsonarry.optJSONObject(i);
                    TypeInfo mitinfo = new TypeInfo(obj);
                    ganxlist.add(mitinfo);
                }
            }
            jsonarry = json.optJSONArray("resData");
            CLog.e("resData", String.valueOf(jsonarry));
            if (jsonarry != null && jsonarry.length() > 0) {
                for (int i = 0; i < jsonarry.length(); i++) {
                    obj = jsonarry.optJSONObject(i);
                    CPinfo mitinfo = new CPinfo(obj);
                    mlist.add(mitinfo);
                }
            }
            if (mlist.size() > 0) {
                if (pageIndex == 1) {
                    orderList.clear();
                }
                orderList.addAll(mlist);
                handler.sendEmptyMessage(4099);//初次加载
            } else {
                if (pageIndex != 1) {
                    handler.sendEmptyMessage(4100);//没有更多商品了
                } else {
                    orderList.clear();
                    handler.sendEmptyMessage(4099);//初次加载
                }

            }
        } else {
            handler.sendEmptyMessage(36866);
        }
    }

    private void initViewPager() {
        ganxAdapter.setItems(ganxlist);

        icongroup.removeAllViews();
        if (ganxlist != null && ganxlist.size() > 0) {
            // The number of pages is rounded up. For example, 10 categories with 8 per page give
            // ceil(1.25) = 2 pages, so there are two dots.
            totalPage = (int) Math.ceil(ganxlist.size() * 1.0 / mPageSize);
            imageViews = new ImageView[totalPage];
            for (int i = 0; i < totalPage; i++) {
                ImageView imageView = new ImageView(IbeierShopHomeActivity.this);
                imageView.setPadding(5, 0, 5, 10);
                imageViews[i] = imageView;
                // The first dot starts focused, matching the first page the layout manager shows
                // after its items are replaced.
                if (i == 0) {
                    imageViews[i].setImageResource(R.drawable.page_indicator_focused);
                } else {
                    imageViews[i].setImageResource(R.drawable.page_indicator);
                }
                icongroup.addView(imageViews[i]);
            }
        }
    }

    private int mPageSize = 8;

    /**
     * Runs for message 4099. Banners and category pages are rebuilt only when their lists are
     * non-empty, so an empty list in the response leaves the previous ones on screen.
     */
    private void InitHomeData() {
        IntGoodView();
        if (bannerlist != null && bannerlist.size() > 0) {
            InitBannerpage();
        }
        if (ganxlist != null && ganxlist.size() > 0) {
            initViewPager();
        }
    }

    @Override
    public void onReload(View view, int networkState) {
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
            neterrorview.setStatus(10);
            pageIndex = 1;
            getDateThread();
        } else {
            handler.sendEmptyMessage(4096);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press within 2000 ms of the toast clears and commits EDcrulocad, then finishes
        // the activity. A slower press shows the toast again and resets the timer. Returning true
        // stops the default back handling in both cases.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 是否触发按键为back键
            if ((System.currentTimeMillis() - exitTime) >= 2000) {
                Toast.makeText(this, "再按一次退出" + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                EDcrulocad.clear().commit();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
