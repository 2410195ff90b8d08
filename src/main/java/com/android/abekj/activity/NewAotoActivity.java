/*
 * Shows a paged list of nearby merchants for the current or chosen city, and opens a tapped
 * merchant in a map app or on a map web page. Once permission request 1 succeeds and the network
 * is up, locavoid starts a single location fix. Its listener stores the coordinates, or fixed
 * defaults on failure, and posts 4097 to handler. Handler picks the city and district, resets
 * pageIndex to 1 and calls getDateThread, which runs getGoodslist on a network thread and posts
 * back 4099, 4100 or 36865. All list and view updates happen in handler, while pageIndex, the city
 * and coordinate fields and the banner fields are shared with the network thread.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.LocationService;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.ibeierbuy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewAotoActivity extends BaseActivity implements LoadDataLayout.OnReloadListener {
  private ListView goodListView;
  private ComAdapter<Mcinfo> adapter;
  /**
   * Next page to request. It is reset to 1 when a location pass finishes and advanced only after a
   * non-empty page has been shown.
   */
  private int pageIndex = 1;
  /**
   * Backing list of the adapter. Handler clears it on page 1 and appends to it on later pages,
   * always on the main thread.
   */
  private List<Mcinfo> orderList = new ArrayList<>();
  public BDLocation loca;
  private Button merchant_back_btn;
  private ImageView topimg;
  private String crulng;
  private String crulat;
  private String crucity;
  private String crudistrict;
  private TextView tvlocad;
  /**
   * Banner image, link and title from the last successful response. The link and title are passed
   * to AboutUsActivity when the banner is tapped.
   */
  private String imgurl; private String imglink; private String imgtitle;
  private LocationService locationService;
  private LoadDataLayout neterrorview;private  SmartRefreshLayout refreshLayout;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.newaoto_main);
    initBarUtils.setWindowImmersiveState(this);
    init();
  }


  @Override protected void onStart() {
    super.onStart();
    // Requested on every start, so returning to this screen, for example from ChooseCityActivity,
    // runs a new location pass and loads a new first page through permissionSuccess.
    requestPermission(new String[]{ Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
  }

  @Override public void permissionSuccess(int reqeustCode) {
    super.permissionSuccess(reqeustCode);
    // Only request code 1, the one sent from onStart, starts loading. Without a network the reload
    // view is shown through message 4096.
    if (reqeustCode == 1) {
      if (CommentUtil.isNetworkConnected(getBaseContext())) {
        neterrorview.setStatus(10);
        locavoid();
      } else {
        handler.sendEmptyMessage(4096);
      }
    }
  }

  private void locavoid() {
    SpaceApplication application = (SpaceApplication) getApplication();
    locationService = application.locationService;
    // The listener removes itself after its first result, so each call here yields one location
    // pass that ends in message 4097.
    locationService.unregisterListener(mListener); //注销掉监听
    locationService.registerListener(mListener); //注册监听
    ThreadManager.getMainHandler().post(new Runnable() {
      @Override public void run() {
        locationService.start();
      }
    });
  }

  private void init() {
    topimg =(ImageView) findViewById(R.id.topimg);
    ViewGroup.LayoutParams para = topimg.getLayoutParams();
    para.width = ViewGroup.LayoutParams.MATCH_PARENT;
    // The banner is fixed to full width and 110 dp high, converted to pixels for this screen.
    para.height =ScreenUtils.dip2px(this, 110);
    topimg.setLayoutParams(para);
    topimg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(NewAotoActivity.this, AboutUsActivity.class);
        intent.putExtra("url", imglink);
        intent.putExtra("title", imgtitle);
        startActivity(intent);
      }
    });
    merchant_back_btn = (Button) findViewById(R.id.merchant_back_btn);
    merchant_back_btn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });
    neterrorview = (LoadDataLayout)findViewById(R.id.neterrorview);
    neterrorview.setOnReloadListener(this);
    tvlocad = (TextView)findViewById(R.id.tvlocad);
    tvlocad.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intrnt = new Intent(NewAotoActivity.this, ChooseCityActivity.class);
        startActivity(intrnt);
      }
    });
    goodListView = (ListView)findViewById(R.id.orderListView2);
    goodListView.setFocusable(false);
    goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {   // 点击商家 - 调起地图
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Mcinfo mcinfo = (Mcinfo)adapterView.getItemAtPosition(i);
        if (mcinfo != null) {
          // When both map apps are installed, the amap branch below is taken, with the stored
          // Baidu coordinates converted first. When only the Baidu app is present, the marker keeps
          // the stored coordinates unconverted.
          if (isAvilible(NewAotoActivity.this, "com.baidu.BaiduMap") && !isAvilible(NewAotoActivity.this, "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/marker?location=" + mcinfo.mc_lat + "," + mcinfo.mc_lng + "&title=" + mcinfo.mc_name + "&content=" + mcinfo
                .mc_adrss + "&traffic=on"));
            startActivity(intent);
          } else {
            // amap is installed, alone or with the Baidu app. The stored Baidu coordinates are
            // converted to amap coordinates before the app link is built.
            if (isAvilible(NewAotoActivity.this, "com.autonavi.minimap")) {
              CoordinateConverter converter = new CoordinateConverter(NewAotoActivity.this);
              // 百度坐标转高德坐标
              converter.from(CoordinateConverter.CoordType.BAIDU);
              // mc_lat and mc_lng are strings. Double.valueOf parses them and throws on a
              // non-numeric value.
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
              intent.setData(Uri.parse(
                  "androidamap://viewMap?sourceApplication=" + "贝返购" + "&poiname=" + mcinfo.mc_name + "&lat=" + desLatLng.getLatitude() + "&lon="
                      + desLatLng.getLongitude() + "&dev=0"));
              startActivity(intent);
            } else {
              // Neither app passed the tests above. The converted point is opened as an amap web
              // marker, whose position puts longitude before latitude.
              CoordinateConverter converter = new CoordinateConverter(NewAotoActivity.this);
              // 百度坐标转高德坐标
              converter.from(CoordinateConverter.CoordType.BAIDU);
              DPoint sourceLatLng = new DPoint(Double.valueOf(mcinfo.mc_lat), Double.valueOf(mcinfo.mc_lng));
              DPoint desLatLng = null;
              try {
                converter.coord(sourceLatLng);
                // 执行转换操作
                desLatLng = converter.convert();
              } catch (Exception e) {
                e.printStackTrace();
              }
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse("http://uri.amap.com/marker?position=" + desLatLng.getLongitude() + "," + desLatLng.getLatitude() + "&name="
                  + mcinfo.mc_name + "&coordinate=gaode&callnative=0"));
              startActivity(intent);
            }
          }
        }
      }
    });
    refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override public void onRefresh(RefreshLayout refreshlayout) {
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
          locavoid();
        } else {
          handler.sendEmptyMessage(4096);
        }
        // finishRefresh runs at once. The reloaded list arrives later, through 4097 and then 4099.
        refreshlayout.finishRefresh();
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override public void onLoadMore(RefreshLayout refreshlayout) {
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
          // Load more requests the current pageIndex, which already points past the last page
          // shown.
          getDateThread();
        } else {
          handler.sendEmptyMessage(4096);
        }
        refreshlayout.finishLoadMore();
      }
    });
  }

  /**
   * @return true 表示已经安装
   */
  public static boolean isAvilible(Context context, String packageName) {
    //获取packagemanager
    final PackageManager packageManager = context.getPackageManager();
    //获取所有已安装程序的包信息
    List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
    //用于存储所有已安装程序的包名
    List<String> packageNames = new ArrayList<String>();
    //从pinfo中将包名字逐一取出，压入pName list中
    if (packageInfos != null) {
      // A null package list leaves the name list empty, so the result is false.
      for (int i = 0; i < packageInfos.size(); i++) {
        String packName = packageInfos.get(i).packageName;
        packageNames.add(packName);
      }
    }
    //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    return packageNames.contains(packageName);
  }

  /**
   * Runs on the main thread and is the only place that touches the list, adapter and status view.
   * Messages come from the location listener, the network thread and the reload paths.
   */
  Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Status 11 is set first for every message. The 4096 case and the 36865/36866 case then
      // replace it.
      neterrorview.setStatus(11);
      switch (msg.what) {
        case 4096:
          neterrorview.setStatus(14);
          neterrorview.setReloadBtnVisible(true);
          break;
        case 4097://定位完成之后开始查询
          // After a failed fix the listener has already filled both city and district, so this
          // branch, which reads loca, is taken only after a successful fix with no chosen city.
          if (Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
            crucity = loca.getCity();
            crudistrict = loca.getDistrict();
            tvlocad.setText(crudistrict);
          } else if (!Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
            // A city with no district shows the city name. A district, with or without a city,
            // shows the district.
            crucity = city;
            crudistrict = district;
            tvlocad.setText(crucity);
          } else {
            crucity = city;
            crudistrict = district;
            tvlocad.setText(crudistrict);
          }

          if (CommentUtil.isNetworkConnected(getBaseContext())) {
            CLog.e("TAg", "-----------------------------------------有网初次加载");
            //有网络 加载当前请求的数据
            pageIndex = 1;
            getDateThread();
          } else {
            //显示 点击重新加载
            handler.sendEmptyMessage(4096);
            CLog.e("TAg", "-----------------------------------------显示无网页面");
          }
          break;
        case 4099:
          // Page 1 creates a new adapter bound to orderList. Later pages only notify it, because
          // the new items have just been appended to the same list here.
          if (pageIndex == 1) {
            orderList.clear();
          }
          // msg.obj is the non-empty page list built by getGoodslist.
          orderList.addAll((List<Mcinfo>) msg.obj);
          if (pageIndex == 1) {
            // Page 1 builds and binds a fresh adapter, so a refresh replaces any earlier adapter.
            adapter = new ComAdapter<Mcinfo>(orderList, R.layout.realcamer_item) {
              @Override public void bindView(ViewHolder holder, Mcinfo obj) {
                holder.setText(R.id.tvmcname, obj.mc_name);
                holder.setText(R.id.tvmcname, obj.mc_name);
                holder.setURLCustomImageRad(R.id.shopimg1, obj.license);
                holder.setText(R.id.tvmccon, obj.label);

                // Distances are in metres. An empty value or one below 1000 is shown as given,
                // followed by m; larger values are converted to km.
                if (Stringutil.isEmptyString(obj.distance) || new BigDecimal(obj.distance).floatValue() < 1000) {
                  holder.setText(R.id.tvmcdisce, "距离  " + obj.distance+" m");
                } else {
                  // Example: 2345 m gives 2345/10 = 234.5, which rounds to 235, and 235/100 =
                  // 2.35, shown as 2.35km.
                  float distin = Math.round(new BigDecimal(obj.distance).floatValue() / 10) / (float)100;
                  DecimalFormat df = new DecimalFormat("0.00");
                  holder.setText(R.id.tvmcdisce, "距离  " + df.format(distin)+"km");
                }
                holder.setText(R.id.shopadrss,obj.mc_adrss);
              }
            };
            goodListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
          } else {
            adapter.notifyDataSetChanged();
          }
          // getGoodslist set the banner fields on the network thread before posting this message,
          // and a non-empty page implies returncode 00, so the image matches the latest page.
          SpaceApplication.imageLoader.displayImage(imgurl, topimg, OptionUtil.delftoption(R.drawable.bannzwicon), OptionUtil.animateFirstListener);
          // Advanced only here. An empty or failed page leaves pageIndex unchanged, so the next
          // load more asks for the same page again.
          pageIndex++;
          break;
        case 4100:  // 说明是以及拉取玩数据了
          ToastUtil.showToast(NewAotoActivity.this, "没有更多数据了");
          break;
        case 36865:
        case 36866: // 当前城市未开放
          // Both codes show the empty status with the same text. 36865 comes from an empty or
          // failed first page.
          neterrorview.setStatus(12);
          neterrorview.setEmptyText("当前城市正在开放中,敬请期待！");
          break;
      }
    }
  };

  private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
    @Override public void onReceiveLocation(BDLocation location) {
      // Stopping after the first callback makes each fix one-shot, so locavoid must be called
      // again to get another.
      if (null != locationService) {
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
      }
      // Any location other than a server error or type 62 is used. Otherwise fixed default
      // coordinates are used, so 4097 is posted in both cases.
      if (location != null && (location.getLocType() != BDLocation.TypeServerError && location.getLocType() != 62)) {
        loca = location;
        CLog.e("--------------", "homeactivity");
        crulat = loca.getLatitude() + "";
        crulng = loca.getLongitude() + "";
        handler.sendEmptyMessage(4097);
      } else {
        // 定位失败时使用默认城市和坐标
        if (Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
          // Defaults are applied only when neither a city nor a district was chosen. A chosen city
          // survives a failed fix while the coordinates still fall back.
          city = "苏州市";
          district = "昆山市";
        }
        crulat = "31.391595";
        crulng = "120.987239";
        handler.sendEmptyMessage(4097);
      }
    }

    @Override public void onConnectHotSpotMessage(String s, int i) {
    }

  };

  public void getDateThread() {
    ThreadManager.executeOnNetWorkThread(new Runnable() {
      @Override public void run() {
        try {
          List<Mcinfo> appmcinfolst = getGoodslist();
          // Runs off the main thread, and results reach the UI only through handler messages.
          if (appmcinfolst != null && appmcinfolst.size() > 0) {
            handler.obtainMessage(4099, appmcinfolst).sendToTarget();
          } else {
            // An empty result past page 1 means the end of the data (4100). An empty first page
            // reports 36865, the same code sent on a failed first page.
            if (pageIndex != 1) {
              handler.sendEmptyMessage(4100);
            } else {
              handler.sendEmptyMessage(36865);
            }
          }
        } catch (Exception e) {
          // A failed later page keeps the merchants already shown.
          if (pageIndex == 1) {
            handler.sendEmptyMessage(36865);
          }
        }
      }
    });
  }

  /**
   * Posts page pageIndex, with a page size of 10, using the current city, district and
   * coordinates. Only returncode 00 fills the list and the banner fields. Any other code returns
   * an empty list, which getDateThread treats as an empty page. Network and JSON errors propagate
   * to getDateThread.
   */
  public List<Mcinfo> getGoodslist() throws Exception {
    List<Mcinfo> mcinfolst = new ArrayList<>();
    Map<String, String> data = new HashMap<>();
   data.put("pageNo", "" + pageIndex);
    data.put("pagesize", "10");
    data.put("city", crucity);
    data.put("district", crudistrict);
    data.put("place_longitude", crulng);
    data.put("place_latitude", crulat);
    JSONObject dataObj = HttpUtil.Post("getBFGXlsMcShowV2_2.do", data);
    if (dataObj.getString("returncode").equals("00")) {
      imgurl = dataObj.optString("img_url");
      imglink = dataObj.optString("image_link_url");
      imgtitle =  dataObj.optString("title");
      JSONArray dataArrayobj = dataObj.optJSONArray("resData");
      for (int i = 0; i < dataArrayobj.length(); i++) {
        JSONObject obj = dataArrayobj.optJSONObject(i);
        // Each resData entry becomes one Mcinfo through its JSON constructor.
        Mcinfo mcinfd = new Mcinfo(obj);
        mcinfolst.add(mcinfd);
      }
    }
    return mcinfolst;
  }

  /**
   * Shows status 10, then after 2000 ms checks the network again. It either restarts the location
   * pass or shows the reload view once more.
   */
  @Override public void onReload(View view, int which) {
    neterrorview.setStatus(10);
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
          locavoid();
        } else {
          handler.sendEmptyMessage(4096);
        }
      }
    }, 2000);

  }
}
