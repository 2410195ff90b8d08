/*
 * Shows a paged list of merchants near the user, with a banner image above the list. Once
 * permissions are granted and the network is up, a one-shot location fix (or fixed fallback
 * coordinates) sends message 4100 to the handler. The handler then picks the city and district,
 * resets to page 1 and starts a fetch on a network thread. Each fetch reports back to the main
 * thread as a handler message: page 1 replaces the list and binds a new adapter, later pages
 * append, and only a successful page advances pageIndex. Pull-to-refresh reruns the location step,
 * while load-more fetches the page pageIndex currently names.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.adapter.RealCamerAdapter;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.LocationService;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.ibeierbuy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealCamerActivity extends BaseActivity implements LoadDataLayout.OnReloadListener {
    private Button merchant_back_btn;
    private ListView listView;
    private ImageView imageView;
    private LinearLayout realheadlay;
    private LoadDataLayout neterrorview;
    private TextView tvnote;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page to request, counting from 1. It is reset to 1 only by message 4100 and raised only
     * after a non-empty page arrives, so a failed or empty load-more asks for the same page again
     * next time.
     */
    private int pageIndex = 1;
    /**
     * crucity and crudistrict are filled only by message 4100, so a load-more that runs before the
     * first location result sends them as null.
     */
    private String crucity;
    private String crudistrict;
    /**
     * Latitude and longitude are kept as strings because they go straight into the request
     * parameters; they are set either from the fix or from the fixed fallback.
     */
    private String crulat;
    private String crulng;
    /**
     * Written on the network thread by getGoodslist and read on the main thread by message 4097 to
     * load the banner.
     */
    private String img_url;
    /**
     * The adapter holds this same list instance, so it is changed only inside the handler, which
     * keeps the data and the adapter notifications together on the main thread.
     */
    private List<Mcinfo> orderList = new ArrayList<>();
    /**
     * Holds the last usable fix; message 4100 reads it only when the inherited city and district
     * are both empty.
     */
    public BDLocation loca;
    private RealCamerAdapter adapter;
    private LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realcamer_main);
        // The adapter is bound to the empty list first; the first successful page replaces it with
        // a new adapter.
        adapter = new RealCamerAdapter(this, orderList);
        initViews();
        // Pads the header by the status bar height so the header content sits below the bar once
        // the window is made immersive.
        realheadlay.setPadding(0, initBarUtils.getWindowStateHeight(this), 0, 0);
        initBarUtils.setWindowImmersiveState(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] strings = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 1 is the value permissionSuccess checks. Because this runs in onStart, the
        // location step and the page-1 reload repeat every time the screen becomes visible again.
        requestPermission(strings, 1);
    }

    @Override
    public void permissionSuccess(int code) {
        super.permissionSuccess(code);
        if (code == 1) {
            if (CommentUtil.isNetworkConnected(getBaseContext())) {
                neterrorview.setStatus(10);
                locavoid();
            } else {
                // With no network, skips location entirely and sends 4096, which shows the error
                // state with its reload button.
                handler.sendEmptyMessage(4096);
            }
        }
    }

    private void locavoid() {
        // The listener is registered before start is posted to the main handler, so the first
        // callback cannot be missed.
        locationService = ((SpaceApplication) getApplication()).locationService;
        locationService.registerListener(mListener);
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                locationService.start();
            }
        });
    }

    /*****
     * 定位结果回调
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (locationService != null) {
                // Unregisters and stops on the first callback, so each locavoid call yields
                // exactly one result, good or fallback.
                locationService.unregisterListener(mListener); //注销掉监听
                locationService.stop(); //停止定位服务
            }
            // A null result and the location types 167 and 62 are all treated as a failed fix and
            // take the fallback branch.
            if (null != location && location.getLocType() != 167 && location.getLocType() != 62) {
                loca = location;
                crulat = loca.getLatitude() + "";
                crulng = loca.getLongitude() + "";
                CLog.e("--------------", "RealCamerActivity");
                handler.sendEmptyMessage(4100);
            } else {
                // The fallback city and district are filled in only when both are empty. This
                // makes message 4100 take its else branch and use them instead of reading loca,
                // which may still be null.
                if (Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
                    city = "苏州市";
                    district = "昆山市";
                }
                crulat = "31.391595";
                crulng = "120.987239";
                handler.sendEmptyMessage(4100);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    };

    private void initViews() {
        realheadlay = (LinearLayout) findViewById(R.id.realheadlay);
        neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
        neterrorview.setOnReloadListener(this);
        tvnote = (TextView) findViewById(R.id.tvnote);
        tvnote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAlter("返消费抵用金说明", "如20%,当您缴纳2000元物业费时,将自动赠送400元消费抵用金到您账号。", "", "我知道了", false, 0);
            }
        });
        merchant_back_btn = (Button) findViewById(R.id.merchant_back_btn);
        merchant_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.orderListView2);
        // The header is inflated without a parent and added through addHeaderView with no data
        // object. A tap on it therefore gives a null item, which the click handler ignores.
        final View headerView = LayoutInflater.from(this).inflate(R.layout.typetoplay, null);
        LinearLayout centlay = (LinearLayout) headerView.findViewById(R.id.centlay);
        centlay.setVisibility(View.GONE);
        imageView = (ImageView) headerView.findViewById(R.id.typeimg);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The banner is fixed at 110dp tall and full width, whatever size the image is.
        layoutParams.height = ScreenUtils.dip2px(this, 110);
        imageView.setLayoutParams(layoutParams);
        listView.addHeaderView(headerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //下拉
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    locavoid();
                } else {
                    neterrorview.setStatus(14);
                }
                // Ends the refresh animation right away instead of waiting for the new data to
                // arrive.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    getStoreGoods();
                } else {
                    neterrorview.setStatus(14);
                }
                // Load-more finishes immediately too; any new rows appear later, when the handler
                // receives message 4097.
                refreshLayout.finishLoadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition accounts for the header row, so i maps to the right merchant
                // without subtracting 1.
                Mcinfo mcinfo = (Mcinfo) adapterView.getItemAtPosition(i);
                if (mcinfo != null) {
                    // The chosen merchant is saved to preferences before the next screen starts;
                    // islogin == -1 sends the user to sign in first.
                    editor.putString("mc_id", mcinfo.mc_id);
                    editor.putString("mc_name", mcinfo.mc_name);
                    editor.commit();
                    if (islogin == -1) {
                        startActivity(new Intent(RealCamerActivity.this, CheckLoginActivity.class));
                    } else {
                        startActivity(new Intent(RealCamerActivity.this, FacePayActivity.class));
                    }
                }
            }
        });
    }

    private void getStoreGoods() {
        ThreadManager.executeOnNetWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Mcinfo> orderList1;
                    orderList1 = getGoodslist();
                    // A non-empty list goes to 4097. An empty later page means no more data
                    // (4099). An empty first page, or any exception, shows the failure state
                    // (36865).
                    if (orderList1 != null && orderList1.size() > 0) {
                        handler.obtainMessage(4097, orderList1).sendToTarget();
                    } else if (pageIndex != 1) {
                        handler.sendEmptyMessage(4099);
                    } else {
                        handler.sendEmptyMessage(36865);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(36865);
                }
            }
        });
    }

    /**
     * @Method: getGoodslist
     * @Description: 加载商户列表数据
     */
    public List<Mcinfo> getGoodslist() throws Exception {
        // A local list that shadows the field, built fresh on every call, so the shared list is
        // touched only on the main thread.
        List<Mcinfo> orderList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + pageIndex);
        params.put("pagesize", "10");
        params.put("city", crucity);
        params.put("district", crudistrict);
        params.put("place_longitude", crulng);
        params.put("place_latitude", crulat);
        JSONObject resultobj = HttpUtil.Post("getBFGPlatWyMcShowXlsV2.do", params);
        String code = resultobj.getString("returncode");
        // Any return code other than "00" yields an empty list, which getStoreGoods handles like
        // an empty page.
        if (code.equals("00")) {
            img_url = resultobj.optString("img_url");
            JSONArray array = resultobj.optJSONArray("resData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                Mcinfo mcinfo = new Mcinfo(obj);
                orderList.add(mcinfo);
            }
        }
        return orderList;
    }

    @Override
    public void onReload(View view, int status) {
        // Shows the loading state, then waits two seconds before checking the network and retrying
        // the location step.
        neterrorview.setStatus(10);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    locavoid();
                } else {
                    handler.sendEmptyMessage(4096);
                }
            }
        }, 2000);
    }

    /**
     * Every message first sets status 11 and only then applies its own case, so 4099 and 4100
     * leave status 11 in place.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 36865://请求失败
                    neterrorview.setStatus(12);
                    break;
                case 4097://请求成功
                    if (pageIndex == 1) {
                        // Page 1 clears the old rows before adding, which makes a refresh or
                        // reload replace the list rather than append to it.
                        orderList.clear();
                    }
                    orderList.addAll((List<Mcinfo>) msg.obj);
                    if (pageIndex == 1) {
                        adapter = new RealCamerAdapter(RealCamerActivity.this, orderList);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Advancing here, only on success, means the next load-more asks for the page
                    // after the one just shown.
                    pageIndex += 1;
                    // The banner is reloaded after every page with the latest img_url, with a
                    // placeholder drawable shown until it loads.
                    SpaceApplication.imageLoader.displayImage(img_url,
                            imageView, OptionUtil.delftoption(R.drawable.bannzwicon), OptionUtil.animateFirstListener);
                    break;
                case 4100://定位完成
                    // The inherited city and district take priority over the fix whenever either
                    // one is set.
                    if (Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
                        crucity = loca.getCity();
                        crudistrict = loca.getDistrict();
                    } else {
                        crucity = city;
                        crudistrict = district;
                    }
                    // A new location result always restarts paging from page 1.
                    pageIndex = 1;
                    getStoreGoods();
                    break;
                case 4099://没有更多数据
                    break;
                case 4096://网络异常
                    neterrorview.setStatus(14);
                    neterrorview.setReloadBtnVisible(true);
                    break;
            }
        }
    };
}
