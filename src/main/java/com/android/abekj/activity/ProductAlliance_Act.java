/*
 * Lists product categories in a swipeable pager after first resolving the user's location. A
 * granted permission request with code 1 starts a one-shot location fix, whose listener fills the
 * coordinates and posts 4097. The handler then chooses the city and district and starts a
 * network-thread request that fills typelist; on success it posts 4098, and iniTypeData builds one
 * PruTypeFrg per category, linked to the ViewPager and the PluginScrollView tab strip. Request
 * failures post 36865, which puts neterrorview into its error state, and onReload retries the
 * request.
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
import com.android.hmkj.fragment.PruTypeFrg;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.LocationService;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.PluginScrollView;
import com.android.ibeierbuy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAlliance_Act extends BaseActivity implements LoadDataLayout.OnReloadListener {
	private ImageButton shopback; // 返回
	private TextView edsearch, tvlocad;// 搜索框
	private ViewPager waimviewpage;
	private ArrayList<Fragment> fragmentList;

	private List<TypeInfo> typelist;
	private PluginScrollView mPluginScrollView;
	private LoadDataLayout neterrorview;
	private String ncity, ndistrict, nlat, nlng, title;
	public BDLocation loca;// 定位结果
	private LocationService locationService;
	/**
	 * The listener unregisters itself and stops the service on its first callback, so each start()
	 * yields a single fix.
	 */
	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

		@Override
		public void onConnectHotSpotMessage(String s, int i) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (locationService != null) {
				locationService.unregisterListener(mListener); // 注销掉监听
				locationService.stop(); // 停止定位服务
			}
			// A non-null fix whose type is neither 167 nor 62 is accepted, and ncity and ndistrict
			// come from it. Otherwise the inherited city and district are given defaults when both
			// are empty, and fixed default coordinates are used.
			if (location != null && location.getLocType() != 167 && location.getLocType() != 62) {
				loca = location;
				ncity = loca.getCity();
				ndistrict = loca.getDistrict();
				nlat = String.valueOf(loca.getLatitude());
				nlng = String.valueOf(loca.getLongitude());
			} else {
				// 定位失败时使用默认城市和坐标
				if (Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
					city = "苏州市";
					district = "昆山市";
				}
				nlat = "31.391595";
				nlng = "120.987239";
			}
			// Posted on both paths, so the category load goes ahead even without a fix.
			handler.sendEmptyMessage(4097);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_activity);
		initBarUtils.setWindowImmersiveState(this);
		title = getIntent().getStringExtra("title");
		initViews();
		edsearch.setText(title);

	}

	//动态申请位置权限
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		// Only request code 1, the code used in onStart, starts location.
		if (requestCode == 1) {
			locavoid();
		}
	}

	private void locavoid() {
		locationService = ((SpaceApplication) getApplication()).locationService;
		locationService.registerListener(mListener);
		// The listener is registered before start() is posted, so the first fix reaches mListener.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				locationService.start();// 定位SDK
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Requested on every onStart rather than once in onCreate, so each return to this screen
		// can lead to a new location fix.
		requestPermission(new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
				1);
	}

	private void initViews() {
		shopback = (ImageButton) findViewById(R.id.shopback);
		shopback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvlocad = (TextView) findViewById(R.id.tvlocad);
		tvlocad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProductAlliance_Act.this, ChooseCityActivity.class));
			}
		});
		nearheadlay = (LinearLayout) findViewById(R.id.nearheadlay);
		neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
		neterrorview.setOnReloadListener(this);
		waimviewpage = (ViewPager) findViewById(R.id.waimviewpager);
		mPluginScrollView = (PluginScrollView) findViewById(R.id.horizontalScrollView);
		edsearch = (TextView) findViewById(R.id.edsearch);
	}

	// 获取行业信息
	public void getTypeThread() {

		// typelist is reset on the calling thread before the worker refills it, so a retry does
		// not append to the earlier results.
		if (typelist == null) {
			typelist = new ArrayList<TypeInfo>();
		} else {
			typelist.clear();
		}

		ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					getareaList();
				} catch (Exception e) {
					// Any exception, including a missing returncode or resData, is reported as
					// 36865.
					handler.sendEmptyMessage(36865);
				}
			}
		});

	}

	public void getareaList() throws Exception {

		String url = "getBFGTradeMcTypeByPlat_xls_V2_6.do";
		Map<String, String> params = new HashMap();
		org.json.JSONObject result = HttpUtil.Post(url, params);
		String retCode = result.getString("returncode");
		if (retCode.equals("00")) {
			org.json.JSONArray resArray = result.optJSONArray("resData");
			// Each resData element becomes one TypeInfo in server order, and that order later sets
			// the page and tab order.
			for (int i = 0; i < resArray.length(); i++) {
				org.json.JSONObject obj = resArray.optJSONObject(i);
				TypeInfo info = new TypeInfo(obj);
				typelist.add(info);
			}
			handler.sendEmptyMessage(4098);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}

	private void iniTypeData() {
		// The fragments are rebuilt so that the pager matches typelist one to one, and each page
		// gets the same location values.
		if (fragmentList == null) {
			fragmentList = new ArrayList<Fragment>();
		} else {
			fragmentList.clear();
		}
		for (int i = 0; i < typelist.size(); i++) {
			PruTypeFrg fragment = PruTypeFrg.newInstance(typelist.get(i).id, typelist.get(i).img_url, ncity, ndistrict,
					nlat, nlng);
			fragmentList.add(fragment);
		}
		WamfragmentAdapter waitadapter = new WamfragmentAdapter(getSupportFragmentManager(), fragmentList);
		waimviewpage.setAdapter(waitadapter);
		waimviewpage.setCurrentItem(0);
		// The tab strip gets the same list and pager, so tab i and page i show the same category.
		mPluginScrollView.setTestList(typelist);
		mPluginScrollView.setViewPager(waimviewpage);
		waimviewpage.addOnPageChangeListener(new MyOnPageChangeListener());
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			// Keeps the tab highlight in step with swipes.
			mPluginScrollView.buttonSelected(arg0);
			waimviewpage.setCurrentItem(arg0);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Status 11 is set for every message first; the 36865 and offline branches then
			// replace it.
			neterrorview.setStatus(11);
			switch (msg.what) {
			case 4098:
				iniTypeData();
				break;
			case 36865:
				neterrorview.setStatus(12);
				break;
			case 4097:
				if (CommentUtil.isNetworkConnected(getBaseContext())) {
					// With city and district both empty, the fix supplies them and the district is
					// shown. With only a city, the city is shown; otherwise the district is shown.
					// After a failed fix with both empty, the listener has already set the
					// defaults, so the last branch shows the default district.
					if (Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
						ncity = loca.getCity();
						ndistrict = loca.getDistrict();
						tvlocad.setText(ndistrict);
					} else if (!Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
						ncity = city;
						ndistrict = district;
						tvlocad.setText(ncity);
					} else {
						ncity = city;
						ndistrict = district;
						tvlocad.setText(ndistrict);
					}
					getTypeThread();
				} else {
					// Offline: shows status 14 and the reload button, which leads to onReload.
					neterrorview.setStatus(14);
					neterrorview.setReloadBtnVisible(true);
				}
				break;
			}
		}
	};

	/**
	 * @see android.app.Activity#onResume()
	 */
	public void onResume() {
		super.onResume();
		// mPageName is the same string in onResume and onPause, so the page start and end events
		// pair up.
		MobclickAgent.onPageStart(mPageName);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	private final String mPageName = "NearShopActivity";
	private LinearLayout nearheadlay;

	@Override
	public void onReload(View v, int loadType) {
		// Shows status 10, waits 2000 ms on the main handler, then retries only the category
		// request, keeping the location already held.
		neterrorview.setStatus(10);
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
}
