/*
 * Shows a paged grid of goods and a four-column grid of categories. Both come from one POST to
 * getXYGFristPlatDataShowXlsV2_7_1.do that runs on a background thread. On resume it also fetches
 * a purchase notice and a remaining count for the user. Worker threads parse the JSON into fields
 * (orderList, ganxlist, resulTDateObject, available_buy_num, xyg_freeze_status) and post a message
 * code to handler, which updates the views on the main thread. pageIndex is shared state: refresh
 * and reload set it to 1, the request sends it, and IntGoodView advances it after each non-empty
 * page. Back must be pressed twice within two seconds to finish.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.egou.lib.CycleViewPager;
import com.android.egou.lib.ViewFactory;
import com.android.hmkj.adapter.BaseCusAdapter;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.adapter.GanxAdapter;
import com.android.hmkj.entity.Banimginfo;
import com.android.hmkj.entity.CPinfo;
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
import com.android.hmkj.view.NoScrollRecyclerView;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditShopHomeActivity extends BaseActivity implements LoadDataLayout.OnReloadListener {
    private CycleViewPager cycleViewPager;
    private List<ImageView> views;
    private SmartRefreshLayout refreshLayout;
    private List<Banimginfo> bannerlist;
    private LinearLayout cyclelay;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long exitTime;
    private LoadDataLayout neterrorview;
    private TextView tvnum;
    private String available_buy_num;//可下次数
    private String xyg_freeze_status;//可下次数是否冻结 1：是  0：否
    private MyGridView goodgridv;
    /**
     * Holds the goods from every loaded page; the grid adapter is built over this same list, so
     * appends show after notifyDataSetChanged.
     */
    private List<CPinfo> orderList = new ArrayList<CPinfo>();
    private ComAdapter<CPinfo> adapter;
    /**
     * Page number sent with the next goods request; 1 means the response replaces orderList
     * instead of appending to it.
     */
    private int pageIndex = 1;
    private GanxAdapter ganxAdapter;
    private NoScrollRecyclerView typeviewpg;
    /**
     * Category items parsed from resData2; getDateThread clears or creates it before the worker
     * thread refills it.
     */
    private ArrayList<TypeInfo> ganxlist;
    private LinearLayout headlay;//设置为沉浸式头部
    private ImageView searchbtn;

    @Override
    public void Ontrueclik(int key) {
        super.Ontrueclik(key);
        if (key == 2) {
            startActivity(new Intent(CreditShopHomeActivity.this, CreditOrderActivty.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count and notice requests run only when islogin is not -1, and they repeat each time
        // the screen returns to the foreground.
        if (islogin != -1) {
            getNumThread();
            getNoticeThread();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_shop_main);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
        // The window is immersive, so the header is padded down by the status bar height to keep
        // it below the bar.
        headlay.setPadding(0, initBarUtils.getWindowStateHeight(this), 0, 0);
        // Without a network no request starts; message 4096 switches the load view to its
        // no-network state with the reload button shown.
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
            neterrorview.setStatus(10);
            pageIndex = 1;
            getDateThread();
        } else {
            handler.sendEmptyMessage(4096);
        }
    }

    private void initViews() {
        tvnum = findViewById(R.id.tvnum);
        headlay = findViewById(R.id.headlay);
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        neterrorview = findViewById(R.id.neterrorview);
        neterrorview.setOnReloadListener(this);
        cyclelay = findViewById(R.id.cyclelay);
        // The banner container is sized to the screen width and 100dp high; for example, on a 1080
        // px wide screen at density 3 it becomes 1080 by 300 px.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        linearParams.width = mScreenWidth;// 宽度设为屏幕宽度
        linearParams.height = ScreenUtils.dip2px(this, 100);// 高度设为100dp

        cyclelay.setLayoutParams(linearParams); //应用到轮播布局
        typeviewpg = (NoScrollRecyclerView) findViewById(R.id.typeviewpg);
        NoScrollRecyclerView rtypeviewpg = typeviewpg;
        // Categories are laid out four per row.
        GridLayoutManager configurationl = new GridLayoutManager(CreditShopHomeActivity.this, 4);
        // The adapter starts empty; initViewPager supplies ganxlist once a response contains
        // categories.
        ganxAdapter = new GanxAdapter(null, CreditShopHomeActivity.this);
        rtypeviewpg.setAdapter(ganxAdapter);
        ganxAdapter.setItemClickListener(new BaseCusAdapter.ItemClickListener<TypeInfo>() {
            @Override
            public void onItemClick(TypeInfo item, int type) {
                // Opens the category goods screen with the TypeInfo serialized under "typeinfo"
                // and key set to 1.
                if (item != null) {
                    Intent intent = new Intent(CreditShopHomeActivity.this, IbeierGoodTypeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("typeinfo", item);
                    bundle.putInt("key", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        rtypeviewpg.setLayoutManager(configurationl);

        goodgridv = (MyGridView) findViewById(R.id.goodgridv);
        goodgridv.setFocusable(false);
        goodgridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the grid adapter's list; its goods id and spec id are passed
                // to the detail screen.
                CPinfo goodinfos = (CPinfo) parent.getItemAtPosition(position);
                if (goodinfos != null) {
                    Intent intent = new Intent(CreditShopHomeActivity.this, CreditShopDetailActivity.class);
                    intent.putExtra("goodid", goodinfos.GoodsID);
                    intent.putExtra("goodggid", goodinfos.p_standard_id);

                    startActivity(intent);
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts at page 1 and also refetches the notice. finishRefresh
                // runs right after the thread starts, so the indicator stops before any data
                // arrives.
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    pageIndex = 1;
                    getDateThread();
                    getNoticeThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }
                refreshlayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more keeps the current pageIndex, which IntGoodView already advanced after
                // the last non-empty page.
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    getDateThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }
                refreshlayout.finishLoadMore();
            }
        });
        searchbtn = findViewById(R.id.searchbtn);
        //搜索框跳转到搜索页面
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditShopHomeActivity.this, SearchIbeierShopGoodActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Page 1 builds a new ComAdapter over orderList and sets it on the grid; later pages only
     * notify, because the adapter wraps the list that getshopList appended to. pageIndex rises
     * only when orderList has items; for example, after page 1 loads it becomes 2, so the next
     * load-more requests page 2. An empty list clears any existing adapter.
     */
    private void IntGoodView() {
        if (orderList != null && orderList.size() > 0) {
            if (pageIndex == 1) {
                adapter = new ComAdapter<CPinfo>(orderList, R.layout.ibeiershophome_gooditem) {
                    @Override
                    public void bindView(ViewHolder holder, final CPinfo obj) {

                        // The price gets a yen sign, the popularity count gets its label, and the
                        // creit_lay block is hidden in this grid.
                        holder.setURLImageRad(R.id.goodimg, obj.smallimg);
                        holder.setText(R.id.goodname, obj.GoodsName);
                        holder.setText(R.id.goodPrice, "￥" + obj.GoodsMPrice);
                        holder.setTextColor(R.id.goodPrice, getResources().getColor(R.color.textred));
                        holder.setText(R.id.goodsalenum, "人气:" + obj.sale_num);
                        holder.setVisibility(R.id.creit_lay, View.GONE);

                    }
                };
                goodgridv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            pageIndex++;
        } else {
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /*
     * 初始化图片轮播
     */
    private void InitBannerpage() {
        // Builds a wrap-around list: the last banner first, then each banner in order, then the
        // first again, so n banners give n+2 views; for example, A,B,C becomes C,A,B,C,A.
        // bannerlist must be non-empty, or get(size - 1) throws.
        if (views == null) {
            views = new ArrayList<ImageView>();
        } else {
            views.clear();
        }

        views.add(ViewFactory.getbanImageView(CreditShopHomeActivity.this, bannerlist.get(bannerlist.size() - 1).BannerImg));// 将最后一个ImageView添加进来
        for (int i = 0; i < bannerlist.size(); i++) {
            views.add(ViewFactory.getbanImageView(CreditShopHomeActivity.this, bannerlist.get(i).BannerImg));

        }
        views.add(ViewFactory.getbanImageView(CreditShopHomeActivity.this, bannerlist.get(0).BannerImg));// 将第一个ImageView添加进来

        cycleViewPager.setCycle(true);// 设置图片循环轮播
        cycleViewPager.setData(views, bannerlist, mAdCycleViewListener, 0);// 设置轮播的View、图片数据和点击事件
        cycleViewPager.setWheel(true);
        // The pager advances every 5000 ms.
        cycleViewPager.setTime(5000);// 设置轮播时间
        cycleViewPager.setIndicatorCenter();// 指示器居中
    }

    public void getDateThread() {
        // ganxlist is reset on the calling thread before the worker starts, so categories from an
        // earlier response are dropped.
        if (null != ganxlist)
            ganxlist.clear();
        else
            ganxlist = new ArrayList<TypeInfo>();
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
     * Posts pageNo, a fixed page size of 10 and customer_id; a returncode other than "00" sends
     * 36866. Goods go into a temporary list first, so orderList is changed only when the page has
     * items.
     */
    public void getshopList() throws Exception {
        List<CPinfo> orderListT = new ArrayList<CPinfo>();
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("pageNo", pageIndex + "");
        mParams.put("pagesize", "10");
        mParams.put("customer_id", userid);
        JSONObject b0 = HttpUtil.PostJson("getXYGFristPlatDataShowXlsV2_7_1.do", mParams);
        String strtag = b0.optString("returncode");
        if (strtag.equals("00")) {
            // resData1 is only logged.
            JSONArray Berdata1 = b0.optJSONArray("resData1");
            // optJSONArray returns null for a missing key; String.valueOf logs such a value as
            // "null" instead of throwing.
            CLog.e("resData1", String.valueOf(Berdata1));

            // 商品分类
            JSONArray Berdata2 = b0.optJSONArray("resData2");
            CLog.e("resData2", String.valueOf(Berdata2));
            // Each element of resData2 becomes one TypeInfo appended to ganxlist.
            if (null != Berdata2 && Berdata2.length() > 0) {
                for (int i = 0; i < Berdata2.length(); i++) {
                    JSONObject dObject = Berdata2.optJSONObject(i);
                    TypeInfo minfo = new TypeInfo(dObject);
                    ganxlist.add(minfo);

                }
            }

            // 商品列表
            JSONArray Berdata3 = b0.optJSONArray("resData");
            CLog.e("resData", String.valueOf(Berdata3));
            if (Berdata3 != null && Berdata3.length() > 0) {
                for (int j = 0; j < Berdata3.length(); j++) {
                    JSONObject mOb = Berdata3.optJSONObject(j);
                    CPinfo tconfo = new CPinfo(mOb);
                    orderListT.add(tconfo);
                }
            }

            if (orderListT.size() > 0) {
                // Page 1 replaces the list and later pages append to it; either way, 4099 makes
                // the handler rebind the goods and categories.
                if (pageIndex == 1) {
                    orderList.clear();
                }
                orderList.addAll(orderListT);
                handler.sendEmptyMessage(4099);
            } else {// 这里分页的判断，是怕下一页没有商品的时候，对象为空
                // An empty later page only shows the end-of-list toast and leaves pageIndex
                // unchanged. An empty first page still sends 4099, so the categories from this
                // response are applied.
                if (pageIndex != 1) {
                    handler.sendEmptyMessage(4100);
                } else {
                    handler.sendEmptyMessage(4099);
                }
            }

        } else {
            handler.sendEmptyMessage(36866);
        }
    }

    /**
     * Banner taps act only in cycle mode. A title equal to the fixed 物业缴费 label opens the camera
     * screen; otherwise, a non-empty link opens in the web screen with the banner title.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(Banimginfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {


                if (info.BannerTitle.equals("物业缴费")) {
                    startActivity(new Intent(CreditShopHomeActivity.this,
                            RealCamerActivity.class));

                } else {
                    if (!Stringutil.isEmptyString(info.BannerLinkUrl)) {
                        Intent mintent = new Intent();
                        mintent.setClass(CreditShopHomeActivity.this,
                                X5WebAct.class);
                        mintent.putExtra("linkurl", info.BannerLinkUrl);
                        mintent.putExtra("titlename", info.BannerTitle);
                        startActivity(mintent);
                    }
                }

            }
        }

    };

    private void initViewPager() {
        ganxAdapter.setItems(ganxlist);
    }

    /**
     * Goods are rebound first; setItems is skipped when the response had no categories.
     */
    private void InitHomeData() {
        IntGoodView();
        if (null != ganxlist && ganxlist.size() > 0) {
            initViewPager();

        }
    }

    @Override
    public void onReload(View v, int status) {
        // 进行重新加载动作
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
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A first press, or one 2000 ms or more after the last toast, shows the toast and
            // records the time. A second press within 2000 ms clears EDcrulocad, commits it and
            // finishes.
            if ((System.currentTimeMillis() - exitTime) >= 2000) {
                Toast.makeText(
                        this,
                        "再按一次退出"
                                + getResources().getString(
                                com.qq.e.R.string.app_name),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                EDcrulocad.clear().commit();
                finish();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Notice payload written by the worker in getNotice and read by handler case 4101.
     */
    private JSONObject resulTDateObject;

    public void getNoticeThread() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getNotice();
                } catch (Exception e) {
                    handler.sendEmptyMessage(36866);
                }

            }

        }).start();

    }


    /**
     * Sends customer_id and the device UUID as checkValue. On returncode "00" it stores resData
     * and posts 4101; otherwise no message is sent.
     */
    public void getNotice() throws Exception {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("customer_id", userid);
        mParams.put("checkValue", CommentUtil.getUUID(this));
        JSONObject b0 = HttpUtil.PostJson("getXYGBuyNoticeInfoV2_7_1.do", mParams);
        String strtag = b0.optString("returncode");
        if (strtag.equals("00")) {
            resulTDateObject = b0.optJSONObject("resData");
            handler.sendEmptyMessage(4101);
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first sets status 11 on the load view before the per-code branch, so a
            // code with no case, such as 36866, runs only this step.
            neterrorview.setStatus(11);

            switch (msg.what) {
                case 4096:// 无网络
                    neterrorview.setStatus(14);
                    neterrorview.setReloadBtnVisible(true);
                    break;
                case 4097://无网络状态进入后，再次重新联网加载
                    if (CommentUtil.isNetworkConnected(getBaseContext())) {
                        CLog.e("TAg", "-----------------------------------------有网初次加载");
                        pageIndex = 1;
                        getDateThread();
                    } else {
                        handler.sendEmptyMessage(4096);
                        CLog.e("TAg", "-----------------------------------------显示无网页面");
                    }
                    break;
                case 4100:
                    ToastUtil.showToast(CreditShopHomeActivity.this, "到底啦，更多商品上架中...");
                    break;
                case 4099:
                    InitHomeData();
                    break;
                case 4101://购买通知信息
                    if (resulTDateObject != null) {
                        // Type 1 shows a dialog whose button is tagged 1; any other type shows a
                        // pay button tagged 2, which Ontrueclik maps to the order screen.
                        if (resulTDateObject.optInt("type") == 1) {
                            ShowAlter(resulTDateObject.optString("title"), resulTDateObject.optString("notice"), "", "确定", false, 1);
                        } else {
                            ShowAlter(resulTDateObject.optString("title"), resulTDateObject.optString("notice"), "", "马上付款", false, 2);
                        }

                    }

                    break;
                case 4102://查询可下次数
                    // A freeze status of "1" replaces the count with the frozen label; otherwise,
                    // the available count is shown between "CX" and "次".
                    if (xyg_freeze_status.equals("1")) {
                        tvnum.setText("CX冻结");
                    } else {
                        tvnum.setText("CX" + available_buy_num + "次");
                    }

                    break;
            }
        }
    };

    public void getNumThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getNum();
                } catch (Exception e) {
                    handler.sendEmptyMessage(36866);
                }

            }

        }).start();

    }

    /**
     * Uses getString, so a missing returncode or returnmsg throws and ends in 36866. A missing
     * resData object also makes the reads throw, which reaches the same catch.
     */
    public void getNum() throws Exception {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("customer_id", userid);
        mParams.put("checkValue", CommentUtil.getUUID(this));
        JSONObject object = HttpUtil.PostJson("xygPlatformCustomerByCustomerIdV2_7_1.do", mParams);
        String returncode = object.getString("returncode");
        object.getString("returnmsg");
        if (returncode.equals("00")) {
            available_buy_num = object.optJSONObject("resData").optString("available_buy_num");
            xyg_freeze_status = object.optJSONObject("resData").optString("xyg_freeze_status");
            handler.sendEmptyMessage(4102);
        }
    }
}
