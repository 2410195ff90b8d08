/*
 * Shows nearby shops split into one tab per merchant type, filtered by the user's location.
 * onStart requests permissions; once request code 1 is granted, the shared location service runs,
 * and its callback records the coordinates and sends message 4097 to the handler. The handler
 * picks the city and district, then loads the type list on a network thread. That thread reports
 * back through message 4098 or 36865. On success, one fragment per type is built into the
 * ViewPager, which is kept in step with a horizontal tab strip. The list typelist is filled off
 * the main thread and read on it only after message 4098 arrives.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.hmkj.adapter.WamfragmentAdapter;
import com.android.hmkj.entity.TypeInfo;
import com.android.hmkj.fragment.TypeFragment;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.LocationService;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ClearEditText;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.PluginScrollView;
import com.android.ibeierbuy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点击商店，选择附近门店
 *
 */
public class NearShopActivity extends BaseActivity implements LoadDataLayout.OnReloadListener {

    private ImageButton shopback;
    /**
     * The service comes from the application object, so this screen attaches its listener for a
     * single fix and detaches it in the callback.
     */
    private LocationService locationService;
    private final String mPageName = "NearShopActivity";
    private ViewPager waimviewpage;
    private ArrayList<Fragment> fragmentList;
    private List<TypeInfo> typelist;
    private LinearLayout nearheadlay;
    private LoadDataLayout neterrorview;
    /**
     * These are the city, district, latitude and longitude handed to every TypeFragment; the
     * coordinates stay null until a location callback has run.
     */
    private String ncity, ndistrict, nlat, nlng;
    /**
     * This is set only when a fix succeeds, and the 4097 branch reads it when neither city nor
     * district was chosen.
     */
    public BDLocation loca;//记录当前定位
    private TextView tvlocad;
    private PluginScrollView mPluginScrollView;
    private ClearEditText edsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchshop_main);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
    }

    /**
     * Location starts only for request code 1, the code onStart uses, so other permission results
     * leave the service idle.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 1) {
            locavoid();
        }
    }

    private void locavoid() {
        locationService = ((SpaceApplication) getApplication()).locationService;
        /***
         * 注册监听
         */
        locationService.registerListener(mListener);
        // The listener is registered before start is posted, so the first fix cannot arrive while
        // nothing is listening.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                locationService.start();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so returning from another screen requests permissions again
        // and can start a fresh location pass.
        requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
    }

    private void initViews() {
        shopback = (ImageButton) findViewById(R.id.shopback);
        shopback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvlocad = (TextView) findViewById(R.id.tvlocad);
        tvlocad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker is opened as an ordinary activity with no result callback.
                startActivity(new Intent(NearShopActivity.this,ChooseCityActivity.class));
            }
        });
        nearheadlay = (LinearLayout) findViewById(R.id.nearheadlay);
        neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
        neterrorview.setOnReloadListener(this);
        waimviewpage = (ViewPager) findViewById(R.id.waimviewpager);
        mPluginScrollView = (PluginScrollView) findViewById(R.id.horizontalScrollView);
        edsearch = (ClearEditText) findViewById(R.id.edsearch);
        edsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentto=new Intent(NearShopActivity.this,SearchIbeierShopGoodActivity.class);
                // The value "2" in searchtype is passed to the search screen as given.
                intentto.putExtra("searchtype", "2");
                startActivity(intentto);
            }
        });
    }


    /**
     * Reusing and clearing the list keeps one instance, so a reload does not add a second "全部"
     * entry or duplicate types.
     */
    public void getTypeThread() {
        if (typelist == null)
            typelist = new ArrayList<TypeInfo>();
        else {
            typelist.clear();
        }
        ThreadManager.executeOnNetWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getareaList();
                } catch (Exception e) {
                    // Any exception from the request or JSON parsing is turned into the failure
                    // message, so the error view shows instead of the app crashing.
                    handler.sendEmptyMessage(36865);
                }
            }
        });
    }

    /**
     * This runs on the network thread and posts no views; it only fills typelist and signals the
     * handler.
     */
    public void getareaList() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject = HttpUtil.Post("getBFPlatMcTypes.do", map);
        // A synthetic "all" type with id "0" is put first, so tab 0 covers every merchant type,
        // followed by the server's types in order.
        if (jsonObject.getString("returncode").equals("00")) {
            TypeInfo tInfo = new TypeInfo();
            tInfo.setMc_type_name("全部");
            tInfo.setId("0");
            typelist.add(tInfo);

            // optJSONArray returns null when resData is missing, and then arr.length() throws;
            // getTypeThread catches that and reports failure.
            JSONArray arr = jsonObject.optJSONArray("resData");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                TypeInfo tInfo0 = new TypeInfo(obj);
                typelist.add(tInfo0);
            }
            handler.sendEmptyMessage(4098);
        } else {
            handler.sendEmptyMessage(36865);
        }

    }


    /**
     * This Handler is created on the UI thread, so all view updates here run on the main looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The error view is set to status 11 before any branch, and the failure branches then
            // override it.
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4097:
                    if (CommentUtil.isNetworkConnected(getBaseContext())) {
                        // Example: with no chosen city or district, the fix supplies both and the
                        // label shows the district. With only a city chosen, the label shows the
                        // city.
                        if (Stringutil.isEmptyString(city)&&Stringutil.isEmptyString(district)) {
                            ncity = loca.getCity();
                            ndistrict = loca.getDistrict();
                            tvlocad.setText(ndistrict);
                        }else if(!Stringutil.isEmptyString(city)&&Stringutil.isEmptyString(district)){
                            ncity = city;
                            ndistrict = district;
                            tvlocad.setText(ncity);
                        }else {
                            ncity = city;
                            ndistrict = district;
                            tvlocad.setText(ndistrict);
                        }
                        // Merchant types are loaded only after the location step has set ncity and
                        // ndistrict, which each fragment reads.
                        getTypeThread();
                    } else {
                        neterrorview.setStatus(14);
                        neterrorview.setReloadBtnVisible(true);
                    }

                    break;
                // 获取商家类型成功
                case 4098:
                    iniTypeData();
                    break;
                // 获取商家类型失败
                case 36865:
                    neterrorview.setStatus(12);
                    break;

            }
        }
    };

    /**
     * 根据商家获取的类型 ，初始化fragment碎片
     */
    private void iniTypeData() {
        // The list is cleared rather than replaced, so each reload builds fragments only for the
        // current types.
        if (fragmentList == null)
            fragmentList = new ArrayList<Fragment>();
        else {
            fragmentList.clear();
        }
        for (int k = 0; k < typelist.size(); k++) {
            // Every fragment gets the same location, so changing city or district means rebuilding
            // the fragments.
            TypeFragment newFragment = TypeFragment.newInstance(typelist.get(k).id, ncity,ndistrict,nlat,nlng);
            fragmentList.add(newFragment);
        }
        waimviewpage.setAdapter(new WamfragmentAdapter(getSupportFragmentManager(), fragmentList));
        waimviewpage.setCurrentItem(0);
        // The strip gets the same typelist as the pager, so tab index k and page k refer to the
        // same type.
        mPluginScrollView.setTestList(typelist);
        mPluginScrollView.setViewPager(waimviewpage);
        waimviewpage.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /*****
     * 百度定位回调，定位结束后停止定位服务并记录位置
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        /*****
         * 定位结果回调
         *
         * @param location 定位结果
         */

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (locationService != null) {
                locationService.unregisterListener(mListener); // 注销掉监听
                locationService.stop(); // 停止定位服务
            }
            // On failure or a null location, the default city and district are filled in only if
            // none were chosen, while the fixed coordinates are always set.
            if (null == location || location.getLocType() == 167
                    || location.getLocType() == 62) {
                if(Stringutil.isEmptyString(city)&&Stringutil.isEmptyString(district)){
                    city = "苏州市";
                    district ="昆山市";
                }
                nlat = "31.391595";
                nlng = "120.987239";
            } else {
                // On success, ncity and ndistrict are set here, but the 4097 branch may replace
                // them with a chosen city or district.
                loca = location;
                ncity = location.getCity();
                ndistrict = location.getDistrict();
                nlat = String.valueOf(location.getLatitude());
                nlng = String.valueOf(location.getLongitude());
            }

            // Both outcomes send 4097, so the type list still loads when locating fails.
            handler.sendEmptyMessage(4097);
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    };

    @Override
    public void onReload(View v, int reloadType) {
        neterrorview.setStatus(10);
        // The 2000 ms delay keeps the loading status visible before connectivity is checked again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    getTypeThread();
                } else {
                    neterrorview.setStatus(14);
                    neterrorview.setReloadBtnVisible(true);
                }
            }
        }, 2000);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Swiping keeps the tab strip's selected button in step with the visible page.
         */
        @Override
        public void onPageSelected(int pos) {
            mPluginScrollView.buttonSelected(pos);
            waimviewpage.setCurrentItem(pos);
        }

    }
}
