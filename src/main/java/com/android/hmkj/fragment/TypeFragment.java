/*
 * Lists shops of one type around a location, ten per page, with pull-to-refresh, load-more and two
 * tabs that choose the sort order. getStoreGoods runs getGoodslist on a network thread and posts
 * non-empty results to the main thread. There, a sequence check drops results from stale loads,
 * page 1 replaces the list and adapter, later pages append, and pageIndex advances. Refresh and
 * reload first get a location: locavoid starts the location service, and its listener records the
 * coordinates (or fixed fallback values) and sends 4100. The handler then picks city and district
 * and reloads page 1. Tapping a shop stores its id and name in preferences, then opens a detail
 * screen, going through login first when needed.
 */
package com.android.hmkj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.abekj.activity.ActivityGFDetail;
import com.android.abekj.activity.CheckLoginActivity;
import com.android.abekj.activity.IbeierActivity;
import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.adapter.NearShopAdapter;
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

public class TypeFragment extends Fragment implements LoadDataLayout.OnReloadListener, View.OnClickListener{
	/**
	 * Created in onCreate; every message first sets status 11 on neterrorview, then the switch
	 * adds the case-specific work.
	 */
	private Handler handler;
	/**
	 * Next page to request; set to 1 before a fresh load, and incremented on the main thread only
	 * after a non-empty page has been applied.
	 */
	private int pageIndex=1;
	/** Number of the latest load started; results of earlier loads are dropped. */
	private int loadSeq=0;
	/**
	 * city and district hold values read from the "crulocad" preferences, where "" means nothing
	 * is stored.
	 */
	public SharedPreferences SHPcrulocad;
	public String city, district;
	/**
	 * Request parameters for getGoodslist, which reads them on the network thread; seeded from the
	 * arguments, then overwritten from preferences or the location fix.
	 */
	private String typeid, crucity, crudistrict, crulat, crulng;
	private View view;
	private String img_url;
	private NearShopAdapter adapter;
	private LoadDataLayout neterrorview;
	private SmartRefreshLayout refreshLayout;
	public BDLocation loca;
	private ListViewForScrollView listview2;
	private List<Mcinfo> orderList = new ArrayList<Mcinfo>();
	private ImageView near_cursor, imageView;
	/**
	 * Set by InitImageView and used by textchange to place the tab cursor.
	 */
	private int offset = 0, bmpW;
	private TextView oderlay1, oderlay2;
	/**
	 * 0 selects the first tab and mc_sort "1", 1 selects the second tab and mc_sort "2".
	 */
	private int trade_way = 0;
	private LocationService locationService;

	/**
	 * The bundle keys must match those read in onCreate; lat/lng are stored under "nlat"/"nlng".
	 */
	public static TypeFragment newInstance(final String id, String city, String district, String crulat, String crulng) {
		TypeFragment fragment = new TypeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("typeid", id);
		bundle.putString("city", city);
		bundle.putString("district", district);
		bundle.putString("nlat", crulat);
		bundle.putString("nlng", crulng);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is used without a null check, so the fragment must be built through
		// newInstance.
		Bundle bundle = getArguments();
		typeid = bundle.getString("typeid");
		crucity = bundle.getString("city");
		crudistrict = bundle.getString("district");
		crulat = bundle.getString("nlat");
		crulng = bundle.getString("nlng");
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				neterrorview.setStatus(11);
				switch (msg.what) {
				case 36865:
					neterrorview.setStatus(12);
					break;
					
				// img_url is written by getGoodslist on the network thread before this message is
				// sent; an empty URL leaves the banner unchanged.
				case 4097:
					if(!Stringutil.isEmptyString(img_url)){
						SpaceApplication.imageLoader.displayImage(img_url, imageView, OptionUtil.delftoption(R.drawable.bannzwicon),OptionUtil.animateFirstListener);
					}
					break;
				case 4098:
					if(!Stringutil.isEmptyString(img_url)){
						SpaceApplication.imageLoader.displayImage(img_url, imageView, OptionUtil.delftoption(R.drawable.bannzwicon),OptionUtil.animateFirstListener);
					}
					break;
				// Sent by the location listener. After a failed fix, the listener has already
				// filled city and district, so the loca branch is reached only after a successful
				// fix has set loca.
				case 4100:
					CLog.e("--------------", "typefragmentctivity");
					if(Stringutil.isEmptyString(city)&&Stringutil.isEmptyString(district)){
						crucity=loca.getCity();
						crudistrict=loca.getDistrict();
					}else {
						crucity=city;
						crudistrict=district;
					}
					pageIndex=1;
					getStoreGoods();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and cached; on later calls it is only detached from its old
		// parent, so listeners and state are not set up again.
		if (view == null) {
			view = inflater.inflate(R.layout.typefragment_main, container,false);
			neterrorview=view.findViewById(R.id.neterrorview);
			neterrorview.setReloadBtnVisible(false);
			neterrorview.setOnReloadListener(this);
			trade_way=0;
			listview2= view.findViewById(R.id.orderListView2);
			listview2.setFocusable(false);
			oderlay2= view.findViewById(R.id.tv2);
			oderlay2.setOnClickListener(this);
			oderlay1= view.findViewById(R.id.tv1);
			oderlay1.setOnClickListener(this);
			imageView= view.findViewById(R.id.advimg);
			ViewGroup.LayoutParams Params= imageView.getLayoutParams();
			Params.width=ViewGroup.LayoutParams.MATCH_PARENT;
			Params.height= ScreenUtils.dip2px(getActivity(),130);
			imageView.setLayoutParams(Params);
			near_cursor = view.findViewById(R.id.near_cursor);
			InitImageView();
			refreshLayout = view.findViewById(R.id.refreshLayout);
			refreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(RefreshLayout refreshLayout) {
					// Preferences are re-read before relocating; finishRefresh is called at once
					// rather than when the load ends.
					SHPcrulocad = getActivity().getSharedPreferences("crulocad", Context.MODE_PRIVATE);
					city = SHPcrulocad.getString("city", "");
					district = SHPcrulocad.getString("district", "");
					if (CommentUtil.isNetworkConnected(getActivity())) {
						locavoid();
					} else {
						neterrorview.setStatus(14);
						neterrorview.setReloadBtnVisible(true);
					}
					refreshLayout.finishRefresh();
				}
			});
			refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(RefreshLayout refreshLayout) {
					if (CommentUtil.isNetworkConnected(getActivity())) {
						// Requests the current pageIndex, which was advanced by the last applied
						// page.
						getStoreGoods();
					} else {
						neterrorview.setStatus(14);
						neterrorview.setReloadBtnVisible(true);
					}
					refreshLayout.finishLoadMore();
				}

			});
			listview2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
					Mcinfo mcinfo=(Mcinfo) parent.getItemAtPosition(position);
					if (mcinfo!=null){
						Pref_Utils.putString(getActivity(), "mc_id", mcinfo.mc_id);
						Pref_Utils.putString(getActivity(), "mc_name", mcinfo.mc_name);
						// An islogin of -1 routes to the login screen with request 17;
						// onActivityResult then continues using the mc_id stored just above.
						if (Pref_Utils.getInt(getActivity(), "islogin") == -1) {//登录判断
							Intent intent = new Intent(getActivity(), CheckLoginActivity.class);
							startActivityForResult(intent,17);
						}else {
							if (mcinfo.mc_id.equals("1")){
								startActivity(new Intent(getActivity(), IbeierActivity.class));
							}else {
								startActivity(new Intent(getActivity(), ActivityGFDetail.class));
							}
						}

					}

				}
			});
			// The first visible load skips locating and uses the argument coordinates; stored city
			// and district replace the arguments only if at least one of them is non-empty.
			if (getUserVisibleHint()){
				neterrorview.setStatus(10);
				SHPcrulocad = getActivity().getSharedPreferences("crulocad", Context.MODE_PRIVATE);
				city = SHPcrulocad.getString("city", "");
				district = SHPcrulocad.getString("district", "");
				if (!Stringutil.isEmptyString(city)||!Stringutil.isEmptyString(district)){
					crucity=city;
					crudistrict=district;
				}
				if (CommentUtil.isNetworkConnected(getActivity())) {
					pageIndex = 1;
					getStoreGoods();
				}else {
					neterrorview.setStatus(14);
					neterrorview.setReloadBtnVisible(true);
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

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() stays false until the view is attached, so a hint that arrives before
		// onCreateView does not touch neterrorview.
		if (isVisibleToUser && isVisible()) {
			neterrorview.setStatus(10);
			SHPcrulocad = getActivity().getSharedPreferences("crulocad", Context.MODE_PRIVATE);
			city = SHPcrulocad.getString("city", "");
			district = SHPcrulocad.getString("district", "");
			if (!Stringutil.isEmptyString(city)||!Stringutil.isEmptyString(district)){
				crucity=city;
				crudistrict=district;
			}
			if (CommentUtil.isNetworkConnected(getActivity())) {
				pageIndex = 1;
				getStoreGoods();
			}else {
				neterrorview.setStatus(14);
				neterrorview.setReloadBtnVisible(true);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TypeFragment"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TypeFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==17&&resultCode==Activity.RESULT_OK){
			// Relies on the mc_id saved when the item was tapped.
			if (Pref_Utils.getString(getActivity(), "mc_id").equals("1")){
				startActivity(new Intent(getActivity(), IbeierActivity.class));
			}else {
				startActivity(new Intent(getActivity(), ActivityGFDetail.class));
			}
		}
	}

	private void getStoreGoods(){
		// Each call claims a new number; the posted runnable compares against loadSeq so that only
		// the latest load's results are applied.
		final int seq=++loadSeq;
		ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Mcinfo> mcinfos = getGoodslist();
					// A null or empty page is handled the same way; nothing is posted, so
					// pageIndex stays put.
					if (mcinfos!=null&&mcinfos.size()>0){
						ThreadManager.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								// pageIndex is checked and advanced on the main thread after
								// posting; results of a load that a later load has replaced
								// are dropped.
								if (seq!=loadSeq){
									return;
								}
								// For example, a page-1 load returning 10 shops clears the list,
								// installs a new adapter and moves pageIndex to 2; the next
								// load-more then sends pageNo 2 and appends.
								if (pageIndex==1){
									orderList.clear();
								}
								orderList.addAll(mcinfos);
								if (pageIndex==1){
									adapter=new NearShopAdapter(getActivity(), orderList);
									listview2.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}else {
									adapter.notifyDataSetChanged();
								}
								pageIndex++;
							}
						});
						// Sent right after the post, so the banner may update before or after the
						// list is applied.
						handler.sendEmptyMessage(4097);
					}else {
						// This pageIndex check runs on the network thread, not the main thread.
						if (pageIndex==1){
							handler.sendEmptyMessage(36865);
						}else {
							handler.sendEmptyMessage(4099);
						}
					}
				} catch (Exception e) {
					// Only exceptions from the request or JSON parsing reach here; a returncode
					// other than "00" comes back as an empty list instead.
					handler.sendEmptyMessage(36865);
				}
			}
		});
	}

	public List<Mcinfo> getGoodslist() throws Exception {
		List<Mcinfo> list = new ArrayList<Mcinfo>();
		HashMap<String, String> map = new HashMap<String, String>();
		if (trade_way==0){
			map.put("mc_sort", "1");
		} else if (trade_way==1){
			map.put("mc_sort", "2");
		}
		// pageIndex is read when the network thread runs, not when getStoreGoods was called.
		map.put("pageNo", pageIndex + "");
		map.put("pagesize", "10");
		map.put("p_name", "");
		map.put("p_type", "2");
		map.put("mc_type", typeid);
		map.put("city", crucity);
		map.put("district", crudistrict);
		map.put("place_longitude", crulng);
		map.put("place_latitude", crulat);
		JSONObject json = HttpUtil.Post("getBFGMcFristPageSearchByNameShowV2_2.do", map);
		String returncode = json.getString("returncode");
		// On any other returncode the list stays empty and img_url keeps its previous value.
		if (returncode.equals("00")) {
			img_url=json.optString("img_url");
			JSONArray jsonArray = json.optJSONArray("resData");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				Mcinfo mcinfo = new Mcinfo(object);
				list.add(mcinfo);
			}
		}
		return list;
	}

	private void InitImageView() {
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_tab_winter_yellow).getWidth();
		// For example, at 3 px per dp with a 60 px icon: (300 − 60) / 2 = 120 px, which centers
		// the cursor under a 100 dp tab.
		offset = (ScreenUtils.dip2px(getActivity(), 100) - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		near_cursor.setImageMatrix(matrix);
	}

	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation locationqq) {
			neterrorview.setStatus(11);
			if (locationService != null) {
				// Unregistering and stopping on the first callback means each locavoid call yields
				// exactly one fix.
				locationService.unregisterListener(mListener); // 注销掉监听
				locationService.stop(); // 停止定位服务
			}
			// Location types 167 and 62 are handled like a null result. The fallback city and
			// district are used only when neither is stored, but the fallback coordinates always
			// replace crulat/crulng.
			if(locationqq==null||locationqq.getLocType()==167||locationqq.getLocType()==62){
				if(Stringutil.isEmptyString(city)&&Stringutil.isEmptyString(district)){
					city="苏州市";
					district="昆山市";
				}
				crulat="31.391595";//苏州
				crulng="120.987239";
				handler.sendEmptyMessage(4100);
			}else {
				loca=locationqq;
				crulat=""+loca.getLatitude();
				crulng=""+loca.getLongitude();
				handler.sendEmptyMessage(4100);
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	};

	private void locavoid(){
		if (locationService == null) {
			// The location service is taken from the application on first use and reused after
			// that.
			locationService = ((SpaceApplication) getActivity()
					.getApplication()).locationService;
		}
		locationService.registerListener(mListener); // 注册监听
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				locationService.start(); // 启动定位
			}
		});

	}

	@Override
	public void onReload(View v, int reloadType) {
		neterrorview.setStatus(10);
		// Waits 2000 ms before checking the network and relocating.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (CommentUtil.isNetworkConnected(getActivity())) {
					locavoid();
				} else {
					neterrorview.setStatus(14);
					neterrorview.setReloadBtnVisible(true);
				}
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv2) {
			trade_way=1;
			textchange();
		} else if (id == R.id.tv1) {
			trade_way=0;
			textchange();
		}
	}

	private void textchange(){
		// With the example above, one = 120 × 2 + 60 = 300 px, the distance from the first tab's
		// cursor position to the second's.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		if (trade_way==0){
			oderlay1.setTextColor(getResources().getColor(R.color.yellowcolor));
			oderlay2.setTextColor(getResources().getColor(R.color.text_color));
		}else if (trade_way==1){
			oderlay1.setTextColor(getResources().getColor(R.color.text_color));
			oderlay2.setTextColor(getResources().getColor(R.color.yellowcolor));
		}
		// Start and end X are equal, so the cursor jumps instead of sliding, and setFillAfter
		// keeps it at 0 or one px.
		Animation animation = new TranslateAnimation(one * trade_way, one * trade_way, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		near_cursor.startAnimation(animation);
		if (CommentUtil.isNetworkConnected(getActivity())) {
			neterrorview.setStatus(10);
			pageIndex = 1;
			getStoreGoods();
		}else {
			// 4096 has no case in the handler, so only status 11 is set.
			handler.sendEmptyMessage(4096);
		}
	}
}
