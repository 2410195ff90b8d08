/*
 * Lists the shops of one type near a city and position, ten per page, with a banner image above,
 * and opens a tapped shop in an installed map app or a web map. The arguments give the type, the
 * banner URL and the starting city, district and coordinates, but a city or district saved in the
 * "crulocad" preferences overrides them whenever the fragment becomes visible. A list load starts
 * when the page becomes visible, on pull-to-refresh (which first gets a one-shot Baidu location)
 * and on load-more. getStoreGoods runs getGoodslist on a network thread, merges results on the
 * main thread and reports outcomes to handler as message codes that set neterrorview's status.
 * pageIndex is shared by all of these: it is reset to 1 for a fresh list and increases after each
 * non-empty page.
 */
package com.android.hmkj.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.android.abekj.activity.ActivityGFDetail;
import com.android.abekj.activity.IbeierActivity;
import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.adapter.pruAdapter;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.LocationService;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.view.ListViewForScrollView;
import com.android.hmkj.view.LoadDataLayout;
import com.android.ibeierbuy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PruTypeFrg extends Fragment implements LoadDataLayout.OnReloadListener, View.OnClickListener {
    private View view;
    private String typeid;
    private LoadDataLayout neterrorview;
    private ListViewForScrollView listview2;
    /**
     * Next page to request; while it is 1 a result replaces orderList instead of being appended.
     */
    private int pageIndex = 1;
    /**
     * Backing list of the adapter, reused across loads, so page 1 clears it in place.
     */
    private List<Mcinfo> orderList = new ArrayList<Mcinfo>();
    private pruAdapter adapter;
    public BDLocation loca;
    private LocationService locationService;
    /**
     * city and district are the values read from preferences; when both are empty, the 4100 case
     * falls back to the located city.
     */
    public String city;
    public String district;
    public SharedPreferences SHPcrulocad;
    /**
     * These four values are sent with every request: first from the arguments, then replaced by
     * preferences or by location results.
     */
    private String crulng;
    private String crulat;
    private String crucity;
    private String crudistrict;
    private SmartRefreshLayout refreshLayout;
    private ImageView imageView;
    public String imgurl;

    /**
     * 读取地理位置参数回调接口
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        /**
         * 定位请求回调方法
         *
         * @param bdLocation 接收定位结果的BDLocation类
         */
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // The listener is one-shot: it unregisters itself and stops the service on the first
            // callback, so each locavoid call gives at most one result.
            neterrorview.setStatus(11);
            if (locationService != null) {
                locationService.unregisterListener(mListener);
                locationService.stop();
            }
            // For a null result or location type 167 or 62, fixed default coordinates are used,
            // and the default city and district only if none are saved. Filling city and district
            // here keeps the 4100 case from reading loca, which is not set on this path.
            if (bdLocation == null || bdLocation.getLocType() == 167
                    || bdLocation.getLocType() == 62) {
                if ((Stringutil.isEmptyString(city) && Stringutil
                        .isEmptyString(district))) {
                    city = "苏州市";
                    district = "昆山市";
                }
                crulat = "31.391595"; // 默认纬度
                crulng = "120.987239"; // 默认经度
                // Both branches send 4100, which reloads page 1 with the new position.
                handler.sendEmptyMessage(4100);
            } else {
                loca = bdLocation;
                crulat = loca.getLatitude() + "";
                crulng = loca.getLongitude() + "";
                handler.sendEmptyMessage(4100);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

    };
    /**
     * Created in onCreate, so it is bound to the main thread's looper and its messages may touch
     * views.
     */
    private Handler handler;

    public static PruTypeFrg newInstance(String typeid, String imgurl, String city, String district, String nlat, String nlng) {
        PruTypeFrg infoFragment = new PruTypeFrg();
        Bundle bundle = new Bundle();
        bundle.putString("typeid", typeid);
        bundle.putString("imgurl", imgurl);
        bundle.putString("city", city);
        bundle.putString("district", district);
        bundle.putString("nlat", nlat);
        bundle.putString("nlng", nlng);
        infoFragment.setArguments(bundle);
        return infoFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; the six keys must match those written there.
        Bundle arguments = getArguments();
        typeid = arguments.getString("typeid");
        crucity = arguments.getString("city");
        crudistrict = arguments.getString("district");
        crulat = arguments.getString("nlat");
        crulng = arguments.getString("nlng");
        imgurl = arguments.getString("imgurl");
        // Every message first sets status 11. Then 4097 and 4098 load the banner, 4100 picks the
        // city and reloads page 1, and 36865 sets status 12. Any other code, such as 4099, only
        // sets status 11.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                neterrorview.setStatus(11);
                switch (msg.what) {
                    case 4097:
                    case 4098:
                        // Runs after every successful page, so the banner is requested again on
                        // each load-more.
                        if (!Stringutil.isEmptyString(imgurl)) {
                            SpaceApplication.imageLoader.displayImage(imgurl,
                                    imageView, OptionUtil.delftoption(R.drawable.bannzwicon),
                                    OptionUtil.animateFirstListener);
                        }
                        break;
                    case 4100:
                        CLog.e("--------------","typefragmentctivity");
                        // The located city and district are used only when both saved values are
                        // empty. Otherwise the saved pair wins, even if one of them is empty.
                        if ((Stringutil.isEmptyString(city) && Stringutil
                                .isEmptyString(district))) {
                            crucity = loca.getCity();
                            crudistrict = loca.getDistrict();
                        } else {
                            crucity = city;
                            crudistrict = district;
                        }
                        pageIndex = 1;
                        getStoreGoods();
                        break;
                    case 36865:
                        neterrorview.setStatus(12);
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached across view re-creation. A cached view is detached from its
        // old parent before it is returned, since a view that still has a parent cannot be added
        // to a new container.
        if (view == null) {
            view = inflater.inflate(R.layout.pru_type_frg, container, false);
            neterrorview = view.findViewById(R.id.neterrorview);
            neterrorview.setReloadBtnVisible(false);
            neterrorview.setOnReloadListener(this);
            listview2 = view.findViewById(R.id.orderListView2);
            listview2.setFocusable(false);
            imageView = view.findViewById(R.id.advimg);
            // The banner is forced to full width and a fixed height of 90 dp, converted to pixels
            // for this screen.
            ViewGroup.LayoutParams linearParams = imageView.getLayoutParams();
            linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearParams.height = ScreenUtils.dip2px(getActivity(), 90);
            imageView.setLayoutParams(linearParams);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // Refresh re-reads the saved city and district and then asks for a location;
                    // the list itself reloads later, in the 4100 case.
                    SHPcrulocad = getActivity().getSharedPreferences("crulocad", getActivity().MODE_PRIVATE);
                    city = SHPcrulocad.getString("city", "");
                    district = SHPcrulocad.getString("district", "");
                    if (CommentUtil.isNetworkConnected(getActivity())) {
                        locavoid();
                    } else {
                        neterrorview.setStatus(14);
                        neterrorview
                                .setReloadBtnVisible(true);
                    }
                    // The refresh indicator is closed at once, not when the data arrives.
                    refreshlayout.finishRefresh();
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshlayout) {
                    if (CommentUtil.isNetworkConnected(getActivity())) {
                        // pageIndex is not reset here, so after the first page it requests the
                        // next one. For example, after page 1 it is 2, and a successful load-more
                        // makes it 3.
                        getStoreGoods();
                    } else {
                        neterrorview.setStatus(14);
                        neterrorview
                                .setReloadBtnVisible(true);
                    }
                    refreshlayout.finishLoadMore();
                }
            });
            listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Mcinfo mcinfo = (Mcinfo) parent.getItemAtPosition(position);
                    if (mcinfo != null) {
                        // With both map apps installed the Amap branch is taken, with the shop
                        // coordinates converted from Baidu coordinates.
                        if (isAvilible(getActivity(), "com.baidu.BaiduMap") && !isAvilible(getActivity(), "com.autonavi.minimap")) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("baidumap://map/marker?location=" + mcinfo.mc_lat + "," + mcinfo.mc_lng + "&title=" + mcinfo.mc_name + "&content=" + mcinfo.mc_adrss + "&traffic=on"));
                            startActivity(intent);

                        } else if (isAvilible(getActivity(), "com.autonavi.minimap")) {
                            CoordinateConverter converter = new CoordinateConverter(getActivity());
                            // 待转换坐标类型为百度坐标
                            converter.from(CoordinateConverter.CoordType.BAIDU);
                            // 待转换坐标
                            DPoint sourceLatLng = new DPoint(Double.valueOf(mcinfo.mc_lat), Double.valueOf(mcinfo.mc_lng));
                            DPoint desLatLng = null;
                            try {
                                converter.coord(sourceLatLng);
                                // 执行转换操作
                                desLatLng = converter.convert();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=示例商城&poiname=" + mcinfo.mc_name + "&lat=" + desLatLng.getLatitude() + "&lon=" + desLatLng.getLongitude() + "&dev=0"));
                            startActivity(intent);
                        } else {
                            CoordinateConverter converter = new CoordinateConverter(getActivity());
                            // 待转换坐标类型为百度坐标
                            converter.from(CoordinateConverter.CoordType.BAIDU);
                            // 待转换坐标
                            DPoint sourceLatLng = new DPoint(Double.valueOf(mcinfo.mc_lat), Double.valueOf(mcinfo.mc_lng));
                            DPoint desLatLng = null;
                            try {
                                converter.coord(sourceLatLng);
                                // 执行转换操作
                                desLatLng = converter.convert();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent mapIntent1 = new Intent(Intent.ACTION_VIEW);
                            // The web marker takes longitude before latitude, the reverse of the
                            // other two map links.
                            mapIntent1.setData(Uri.parse("http://uri.amap.com/marker?position=" + desLatLng.getLongitude() + "," + desLatLng.getLatitude() + "&name=" + mcinfo.mc_name + "&coordinate=gaode&callnative=0"));
                            startActivity(mapIntent1);
                        }
                    }
                }
            });
            // The first load happens here only if the page is already visible when its view is
            // built. Otherwise setUserVisibleHint starts it later.
            if (getUserVisibleHint()) {
                neterrorview.setStatus(10);
                SHPcrulocad = getActivity().getSharedPreferences("crulocad", getActivity().MODE_PRIVATE);
                city = SHPcrulocad.getString("city", "");
                district = SHPcrulocad.getString("district", "");
                // Saved values override the argument city and district if either one is non-empty.
                if ((!Stringutil.isEmptyString(city) || !Stringutil.isEmptyString(district))) {
                    crucity = city;
                    crudistrict = district;
                }
                if (CommentUtil.isNetworkConnected(getActivity())) {
                    pageIndex = 1;
                    getStoreGoods();
                } else {
                    neterrorview.setStatus(14);
                    neterrorview
                            .setReloadBtnVisible(true);
                }
            }
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * 检测该包名所对应的应用是否存在
     */
    public static boolean isAvilible(Context context, String packageName) {
        // Collects the package name of every installed package, then checks whether the given name
        // is among them.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so a hint that arrives before
        // onCreateView skips this block and does not touch a null neterrorview. onCreateView then
        // does the load.
        if (isVisibleToUser && isVisible()) {
            neterrorview.setStatus(10);
            SHPcrulocad = getActivity().getSharedPreferences("crulocad", getActivity().MODE_PRIVATE);
            city = SHPcrulocad.getString("city", "");
            district = SHPcrulocad.getString("district", "");
            if ((!Stringutil.isEmptyString(city) || !Stringutil.isEmptyString(district))) {
                crucity = city;
                crudistrict = district;
            }
            if (CommentUtil.isNetworkConnected(getActivity())) {
                pageIndex = 1;
                getStoreGoods();
            } else {
                neterrorview.setStatus(14);
                neterrorview
                        .setReloadBtnVisible(true);
            }
        }
        // The super call comes last, so getUserVisibleHint still returns the old value while the
        // block above runs.
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so analytics times each stay
        // on this page.
        MobclickAgent.onPageStart("TypeFragment"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TypeFragment");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 17 with a successful result, the saved "mc_id" chooses which activity opens
        // next.
        if (requestCode == 17 && resultCode == getActivity().RESULT_OK) {
            if (Pref_Utils.getString(getActivity(), "mc_id").equals("1")) {
                startActivity(new Intent(getActivity(), IbeierActivity.class));
            } else {
                startActivity(new Intent(getActivity(), ActivityGFDetail.class));
            }
        }
    }

    @Override
    public void onClick(View view) {

    }



    private void getStoreGoods() {
        // Runs the blocking request off the main thread. A non-empty page is merged on the main
        // thread and sends 4097. An empty first page, or any exception, sends 36865, and an empty
        // later page sends 4099.
        ThreadManager.executeOnNetWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Mcinfo> list = getGoodslist();
                    // A null or empty list counts as no data, which includes a reply whose
                    // returncode is not "00".
                    if (list != null && list.size() > 0) {
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // orderList is changed on the main thread, where the adapter reads
                                // it.
                                if (pageIndex == 1) {
                                    orderList.clear();
                                }
                                orderList.addAll(list);
                                if (pageIndex == 1) {
                                    adapter = new pruAdapter(getActivity(),
                                            orderList);
                                    listview2.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Incremented only after a page is merged, so a failed or empty
                                // load asks for the same page again.
                                pageIndex++;
                            }
                        });
                        handler.sendEmptyMessage(4097);
                    } else {
                        if (pageIndex != 1) {
                            handler.sendEmptyMessage(4099);
                        } else {
                            handler.sendEmptyMessage(36865);
                        }
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(36865);
                }
            }
        });

    }

    /**
     * Blocking call; must run off the main thread. The request asks for page pageIndex, ten shops
     * a page.
     */
    public List<Mcinfo> getGoodslist() throws Exception {
        List<Mcinfo> list = new ArrayList<Mcinfo>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", typeid);
        params.put("city", crucity);
        params.put("district", crudistrict);
        params.put("place_longitude", crulng);
        params.put("place_latitude", crulat);
        // pageIndex is read here on the network thread, before the main thread increments it for
        // the page it returns.
        params.put("pageNo", "" + pageIndex);
        params.put("pagesize", "10");
        JSONObject jsonObject = HttpUtil.Post(
                "getBFGTradeMcByType_xls_V2_6.do", params);
        // A missing "returncode" key throws, and getStoreGoods turns that into 36865.
        String ret = jsonObject.getString("returncode");
        if (ret.equals("00")) {
            JSONArray jsonArray = jsonObject.optJSONArray("resData1");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                Mcinfo mc = new Mcinfo(json);
                list.add(mc);
            }
        }
        return list;
    }

    private void locavoid() {
        // The service is taken from the application once and cached. The listener is registered on
        // every call because it removes itself after each result.
        if (locationService == null) {
            locationService = ((SpaceApplication) getActivity().getApplication()).locationService;
        }
        locationService.registerListener(mListener);
        ThreadManager.getMainHandler()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // start() is posted to the main handler, so it runs after the listener has
                        // been registered.
                        locationService.start();
                    }
                });
    }

    @Override
    public void onReload(final View v, int from) {
        // Shows status 10 straight away, then waits two seconds before checking the network and
        // starting a location request. The list reloads through the 4100 case once a location
        // arrives.
        neterrorview.setStatus(10);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommentUtil.isNetworkConnected(getActivity())) {
                    locavoid();
                } else {
                    neterrorview.setStatus(14);
                    neterrorview
                            .setReloadBtnVisible(true);
                }
            }
        }, 2000);

    }
}
