/*
 * Shows the down-payment shopping home screen: a header with a points balance and a count, a
 * looping banner, a four-column category grid and a paged goods grid inside a pull-to-refresh
 * layout. Every load goes through getDateThread, which runs getshopList on a worker thread, and it
 * can start from onResume, pull-to-refresh, load-more or the reload button. getshopList fills
 * bannerlist, ganxlist and one page of goods from a single response. It then hands off to the main
 * thread, where handler message 4099 makes InitHomeData redraw all three sections. pageIndex is
 * shared between these steps: fresh loads reset it to 1, and IntGoodView advances it after each
 * non-empty page so load-more asks for the next one.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Implements the LoadDataLayout reload callback so the error view's reload button restarts loading
 * through onReload.
 */
public class DownPayMentAct extends BaseActivity implements LoadDataLayout.OnReloadListener {

    private SmartRefreshLayout refreshLayout;
    private ImageButton backbtn;
    private ImageView searchbtn;
    private LinearLayout headlay;
    private LinearLayout cyclelay;
    /**
     * Banner entries from resData1. getDateThread clears the list on every load, the worker thread
     * refills it, and the main thread reads it only after message 4099 arrives.
     */
    private List<Banimginfo> bannerlist;
    private CycleViewPager cycleViewPager;
    /**
     * Image views handed to the cycle pager, rebuilt on each banner refresh with one extra copy at
     * each end.
     */
    private List<ImageView> views;
    private NoScrollRecyclerView typeviewpg;
    private GanxAdapter ganxAdapter;
    private MyGridView goodgridv;
    private LoadDataLayout neterrorview;
    private ComAdapter<CPinfo> adapter;
    /**
     * Next page number to request, starting at 1. Fresh loads reset it to 1, and IntGoodView
     * increments it after each non-empty page, so once page 1 is shown it holds 2 and load-more
     * asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Goods shown in the grid; it is cleared and appended only inside runOnUiThread blocks, each
     * followed by message 4099.
     */
    private List<CPinfo> orderList = new ArrayList<CPinfo>();
    private TextView tv1_bancle;
    private TextView tv1_num;
    /**
     * Category entries from resData2, loaded like bannerlist and given to ganxAdapter by
     * initViewPager.
     */
    private ArrayList<TypeInfo> ganxlist;
    /**
     * Main-thread dispatcher for load results. Every message first sets neterrorview to status 11
     * before the switch, so an unmatched code such as 36866, sent on errors, changes nothing else.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            neterrorview.setStatus(11);
            switch (msg.what) {
                // Message 4097 rechecks the network and starts a fresh page-1 load, or switches to
                // the offline state.
                case 4097:
                    //获取网络其中获取网络数据放在一个子线程去完成
                    if (CommentUtil.isNetworkConnected(getBaseContext())) {
                        //有网络状态
                        CLog.e("TAg", "-----------------------------------------有网初次加载");
                        pageIndex = 1;
                        getDateThread();
                    } else {
                        handler.sendEmptyMessage(4096);
                        CLog.e("TAg", "-----------------------------------------显示无网页面");
                    }
                    break;
                case 4096:
                    //网络错误状态
                    neterrorview.setStatus(14);
                    // 网络不可用的话，显示重新加载按钮并给予事件监听
                    neterrorview.setReloadBtnVisible(true);
                    break;
                // Sent once a response's goods, banner and category data are in place; redraws all
                // three.
                case 4099:
                    InitHomeData();
                    break;
                // Sent when a later page comes back with no goods.
                case 4100:
                    ToastUtil.showToast(DownPayMentAct.this, "到底啦，更多商品上架中...");
                    break;
                default:
                    break;
            }

        }
    };

    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(Banimginfo info, int position, View imageView) {
            //判断是否允许滑动到最后
            cycleViewPager.isCycle();
        }
    };
    /**
     * Order number from a code 04 response, written on the worker thread and read when the sign
     * dialog is confirmed with code 110.
     */
    private String order_no;

    /**
     * Receives a dialog's confirm code; 109 and 110 are the codes getshopList passes to ShowAlter
     * for return codes 03 and 04.
     */
    @Override
    public void Ontrueclik(int times) {
        super.Ontrueclik(times);
        if (times == 109) {//信息认证
            startActivity(new Intent(DownPayMentAct.this, CreditAuthActivity.class));
        }

        if (times == 110) {//签约
            Intent intent = new Intent(this, DownContractAct.class);
            intent.putExtra("isonlysing", "1");
            intent.putExtra("orderno", order_no);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_pay_ment);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
        //设置头部距离顶部要距离
        headlay.setPadding(0, initBarUtils.getWindowStateHeight(this), 0, 0);
    }

    /**
     * Reloads page 1 each time the screen becomes visible, including on return from any screen it
     * started; status 10 is set before the request begins.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
            //有网络状态
            neterrorview.setStatus(10);
            pageIndex = 1;
            getDateThread();
        } else {
            handler.sendEmptyMessage(4096);
        }
    }


    private void initViews() {
        backbtn = findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv1_bancle = findViewById(R.id.tv1_bancle);
        tv1_bancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DownPayMentAct.this, DownPayJFListAct.class));
            }
        });
        tv1_num = findViewById(R.id.tv1_num);

        headlay = findViewById(R.id.headlay);
        // The banner pager is a framework fragment looked up from the layout, not a view.
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        neterrorview = findViewById(R.id.neterrorview);
        neterrorview.setOnReloadListener(this);
        cyclelay = findViewById(R.id.cyclelay);
        //设置banner的宽为屏宽，高为100dp
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        linearParams.width = outMetrics.widthPixels;
        linearParams.height = ScreenUtils.dip2px(this, 100.0F);
        cyclelay.setLayoutParams(linearParams);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        typeviewpg = (NoScrollRecyclerView) findViewById(R.id.typeviewpg);
        // Starts with null items; initViewPager later supplies ganxlist through setItems.
        ganxAdapter = new GanxAdapter(null, this);
        typeviewpg.setAdapter(ganxAdapter);
        // A category tap opens DownPayTypeAct with the tapped TypeInfo as a Serializable extra
        // under "typeinfo".
        ganxAdapter.setItemClickListener(new BaseCusAdapter.ItemClickListener<TypeInfo>() {
            @Override
            public void onItemClick(TypeInfo mpinfo, int times) {
                //判断点击的对象是否为空
                if (mpinfo != null) {
                    Intent intent = new Intent(DownPayMentAct.this, DownPayTypeAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("typeinfo", mpinfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        typeviewpg.setLayoutManager(gridLayoutManager);
        goodgridv = (MyGridView) findViewById(R.id.goodgridv);
        goodgridv.setFocusable(false);
        // A goods tap opens the detail screen with the item's GoodsID and p_standard_id as extras.
        goodgridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CPinfo xsinfo = (CPinfo) parent.getItemAtPosition(position);
                //判断点击的对象是否为空
                if (xsinfo != null) {
                    Intent intent = new Intent(DownPayMentAct.this, DownPayGoodDetailAct.class);
                    intent.putExtra("goodid", xsinfo.GoodsID);
                    intent.putExtra("goodggid", xsinfo.p_standard_id);
                    startActivity(intent);
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        //设置下拉刷新的监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts from page 1.
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    pageIndex = 1;
                    getDateThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }
                // finishRefresh runs right after the worker thread starts, so the indicator closes
                // before data arrives; results show up later through message 4099.
                refreshlayout.finishRefresh();
            }
        });
        //设置加载更多的监听器
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more keeps pageIndex, which IntGoodView already moved past the last shown
                // page, so this requests the next page. getDateThread still clears and refetches
                // the banners and categories.
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    getDateThread();
                } else {
                    handler.sendEmptyMessage(4096);
                }
                refreshlayout.finishLoadMore();
            }
        });

        searchbtn = findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownPayMentAct.this, SearchIbeierShopGoodActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Binds orderList to the goods grid. On page 1 it builds and sets a new adapter. On later
     * pages it only notifies the existing adapter, because orderList already holds the appended
     * items. If there are no goods, an existing adapter is cleared instead.
     */
    private void IntGoodView() {
        //添加商品
        if (orderList != null && orderList.size() > 0) {
            //设置适配器
            if (pageIndex == 1) {
                // Each cell shows the image, name, price with a yuan sign in textred and
                // popularity from sale_num; creit_lay is hidden.
                adapter = new ComAdapter<CPinfo>(orderList, R.layout.ibeiershophome_gooditem) {
                    @Override
                    public void bindView(ViewHolder holder, CPinfo obj) {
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
            // Advanced here on the main thread, not when the request is sent, so a failed or empty
            // request leaves the page number unchanged for the next try.
            pageIndex++;
        } else {
            //清空原商品列表
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    //初始化头部轮播页
    private void InitBannerpage() {
        if (views == null) {
            views = new ArrayList<ImageView>();
        } else {
            views.clear();
        }
        // Builds views as the last banner, then all banners in order, then the first banner; for
        // banners A, B, C this gives C, A, B, C, A. The end copies go with the cyclic mode set
        // below, and bannerlist must be non-empty, which InitHomeData checks.
        views.add(ViewFactory.getbanImageView(DownPayMentAct.this, bannerlist.get(bannerlist.size() - 1).BannerImg));

        for (int i = 0; i < bannerlist.size(); i++) {
            views.add(ViewFactory.getbanImageView(DownPayMentAct.this, bannerlist.get(i).BannerImg));
        }
        views.add(ViewFactory.getbanImageView(DownPayMentAct.this, bannerlist.get(0).BannerImg));

        cycleViewPager.setCycle(true);
        cycleViewPager.setData(views, bannerlist, mAdCycleViewListener, 0);
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(5000);
        cycleViewPager.setIndicatorCenter();
    }

    /**
     * Starts one load. The shared lists are emptied here on the main thread before the worker
     * starts. Goods are not cleared here but in getshopList, once the requested page is known. Any
     * exception in the request or parsing becomes message 36866.
     */
    public void getDateThread() {
        if (bannerlist == null) {
            bannerlist = new ArrayList<Banimginfo>();
        } else {
            bannerlist.clear();
        }

        if (ganxlist == null) {
            ganxlist = new ArrayList<TypeInfo>();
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
     * Runs on the worker thread and posts one request with a page size of 10. Return code 00 fills
     * the header, banners, categories and goods; 03 and 04 raise dialogs; any other code sends
     * 36866. A null response or a missing resData0 throws here, and getDateThread's catch handles
     * it.
     */
    public void getshopList() throws Exception {
        final List<CPinfo> tmplist = new ArrayList<CPinfo>();
        // Snapshot of the page number, so the main-thread block below compares against the page
        // actually requested even if pageIndex changes meanwhile.
        final int reqpage = pageIndex;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNo", reqpage + "");
        params.put("pagesize", "10");
        params.put("checkValue", CommentUtil.getUUID(this));
        params.put("customer_id", userid);
        JSONObject respones = HttpUtil.PostsfgJson("getSfgFristPlatDataShowXlsV3_1.do", params);
        String rtcode = respones.optString("returncode");
        if (rtcode.equals("00")) {
            String balance = "";
            String remain = "";
            JSONObject object0 = respones.optJSONObject("resData0");
            balance = object0.optString("balance");
            remain = object0.optString("remain");
            final String finalBalance = balance;
            final String finalRemain = remain;
            // The points balance and remain values reach the header on the main thread, because
            // views are only touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv1_bancle.setText("积分:" + finalBalance);
                    tv1_num.setText(finalRemain);
                }
            });

            // 获得轮播图片
            JSONArray jsonArray0 = respones.optJSONArray("resData1");
            // Banners go straight into bannerlist from this thread; nothing reads them until 4099
            // reaches the main thread.
            if (jsonArray0 != null) {
                if (jsonArray0.length() > 0) {
                    for (int i = 0; i < jsonArray0.length(); i++) {
                        JSONObject jsonobj = jsonArray0.optJSONObject(i);
                        Banimginfo ginfo = new Banimginfo(jsonobj);
                        bannerlist.add(ginfo);
                    }
                }
            }

            //获取分类
            JSONArray jsonArray1 = respones.optJSONArray("resData2");
            CLog.e("resData2", String.valueOf(jsonArray1));
            if (jsonArray1 != null) {
                if (jsonArray1.length() > 0) {
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonobj = jsonArray1.optJSONObject(i);
                        TypeInfo tinfo = new TypeInfo(jsonobj);
                        ganxlist.add(tinfo);
                    }
                }
            }

            //获取商品
            JSONArray jsonArray = respones.optJSONArray("resData");
            CLog.e("resData", String.valueOf(jsonArray));
            // Goods gather in tmplist first so that orderList is only touched on the main thread.
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobj = jsonArray.optJSONObject(i);
                        CPinfo ginfo = new CPinfo(jsonobj);
                        tmplist.add(ginfo);
                    }
                }
            }


            //判断集合是否有数据
            if (tmplist.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A page-1 response replaces the list and later pages append to it; for
                        // example, a second page of 10 grows a 10-item list to 20.
                        if (reqpage == 1) {
                            orderList.clear();
                        }
                        orderList.addAll(tmplist);
                        handler.sendEmptyMessage(4099);
                    }
                });
            } else {
                //显示没有更多了
                if (pageIndex != 1) {
                    // A later page with no goods only shows the end-of-list toast. pageIndex is
                    // not advanced, so the next load-more asks for the same page again.
                    handler.sendEmptyMessage(4100);
                } else {
                    // An empty first page empties orderList and still sends 4099, so IntGoodView
                    // clears the old grid and the banner and categories still show.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderList.clear();
                            handler.sendEmptyMessage(4099);
                        }
                    });
                }
            }
        } else if (rtcode.equals("03")) {
            // Code 03 raises a dialog whose confirm code 109 opens CreditAuthActivity in
            // Ontrueclik. Codes 03 and 04 send no handler message, so neterrorview keeps the
            // status it had before the load.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowAlter("提示", "嗨！等您很久了\n继续完成下面的购物流程", "取消", "立即认证", true, 109);
                }
            });

        } else if (rtcode.equals("04")) {
            // Saved for the sign dialog; confirming with code 110 passes it to DownContractAct.
            order_no = respones.optString("order_no");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowAlter("提示", "嗨！您有订单未签字", "取消", "立即签字", false, 110);
                }
            });
        } else {
            // Other codes end the same way as an exception: the handler only applies status 11.
            handler.sendEmptyMessage(36866);
        }
    }

    /**
     * Replaces the category adapter's items with ganxlist.
     */
    private void initViewPager() {
        ganxAdapter.setItems(ganxlist);
    }


    /**
     * Runs for message 4099. Goods are rebound every time. Banner and categories are skipped when
     * their lists are empty, which also keeps InitBannerpage from indexing an empty list.
     */
    private void InitHomeData() {
        // 购物商品
        IntGoodView();
        // 轮播
        if (bannerlist != null && bannerlist.size() > 0) {
            InitBannerpage();
        }
        // 分类
        if (ganxlist != null && ganxlist.size() > 0) {
            initViewPager();
        }
    }

    /**
     * Reload button on the error view; performs the same page-1 restart as onResume.
     */
    @Override
    public void onReload(View v, int times) {
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
            //有网络状态
            neterrorview.setStatus(10);
            pageIndex = 1;
            getDateThread();
        } else {
            handler.sendEmptyMessage(4096);
        }
    }
}
