/*
 * Shows nearby merchants on a Baidu map around the device's position, optionally filtered by a
 * type passed in the intent. init starts a location request; the listener centres the map, saves
 * the coordinates and calls getStoreGoods, which posts them to the server on a worker thread.
 * getGoodslist fills nearshoplist and signals the main-thread handler, which drops one marker per
 * merchant with coordinates, using the list index as z-index. Tapping a marker highlights it and
 * opens a popup whose click picks the next screen from the merchant and type.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.ibeierbuy.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  定位类型 地图展示 可以根据电子地图坐标进行展示
 */
public class MapModeActivity extends BaseActivity{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Rebuilt on each successful load and holds the markers drawn in that pass.
	 */
	private List<Marker> markers;
	private InfoWindow mInfoWindow;
	/**
	 * Looked up by marker z-index: the handler gives each marker its merchant's position in this
	 * list, and the popup click reads it back with getZIndex.
	 */
	private List<Mcinfo> nearshoplist;
    public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Latest fix from the location listener; lat and lng stay 0.0 until then, and getStoreGoods is
	 * only called after they are set.
	 */
	private double lat;
	private double lng;
	/**
	 * Server message from the last response; the error toast shows it when it is non-empty.
	 */
	private String errorlog;
	private Button backbtn;
	/**
	 * Both are optional intent extras. When either is empty the screen runs in its default mode:
	 * the back button shows the fixed default label and the request without a type is used.
	 */
	private String typeId;
	private String typename;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_model_page);
		typeId = getIntent().getStringExtra("typeId");
		typename = getIntent().getStringExtra("typename");
		init();
		backbtn = (Button)findViewById(R.id.backbtn);
		if(Stringutil.isEmptyString(typeId) || Stringutil.isEmptyString(typename)){
			backbtn.setText("新零售");
		}else{
			backbtn.setText(typename);
		}
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init(){
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				LocationMode.NORMAL, true, null));
		// Hides the map view's second child only when it is an image or a zoom control.
		View child = mMapView.getChildAt(1);
		if(child != null && ((child instanceof ImageView) || (child instanceof ZoomControls))){
			child.setVisibility(View.INVISIBLE);
		}
		mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener( myListener );    //注册监听函数
        
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        
        // GPS is off, coordinates come in bd09ll to match the map, and a scan span of 0 asks for a
        // single fix instead of periodic updates.
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        // The fix arrives in MyLocationListenner, which starts the merchant load.
        mLocClient.start();
        
		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
				LocationMode.NORMAL, true, null));
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}
			
			@Override
			public void onMapPoiClick(MapPoi poi) {
				
			}
		});
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				InfoWindow.OnInfoWindowClickListener listener = null;
					View view = LayoutInflater.from(MapModeActivity.this).inflate(R.layout.map_popl, null);
					final TextView tvcontent = (TextView)view.findViewById(R.id.mcname);
					tvcontent.setText(marker.getTitle());
					// oldmark remembers the highlighted pin: the previous one turns red again and
					// the tapped one turns purple.
					if(oldmark == null){
						oldmark = marker;
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_purple));
					}else{
						BitmapDescriptor bd =  BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
						oldmark.setIcon(bd);
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_purple));
						oldmark = marker;
					}
					listener = new OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						// Merchant id and name are saved before the login check, so they are
						// stored even when the login screen opens.
						editor.putString("mc_id", nearshoplist.get(marker.getZIndex()).mc_id).commit();
						editor.putString("mc_name", marker.getTitle()).commit();
						if(MapModeActivity.islogin == -1){
							startActivity(new Intent(MapModeActivity.this, CheckLoginActivity.class));
						}else{
							Mcinfo mcinfo = nearshoplist.get(marker.getZIndex());
							if(mcinfo != null){
								// 未传类型时即为新零售模式
								if(Stringutil.isEmptyString(typeId) || Stringutil.isEmptyString(typename)
										|| typename.equals("新零售")){
							         if(mcinfo.mc_kind.equals("2")){
								     startActivity(new Intent(MapModeActivity.this, FacePayActivity.class));
									 }
								}else{
									// Typed mode sends merchant id "1" to IbeierActivity and every
									// other merchant to the detail screen.
									if(mcinfo.mc_id.equals("1")){
										startActivity(new Intent(MapModeActivity.this, IbeierActivity.class));
									}else{
										startActivity(new Intent(MapModeActivity.this, ActivityGFDetail.class));
									}
								}
							}
						}
						mBaiduMap.hideInfoWindow();
					}
				};
				LatLng ll = marker.getPosition();
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(view), ll, -68, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true consumes the tap.
				return true;
			}
		});
	}
	 Marker oldmark = null;
	@Override
	public void onPause() {
		// Hidden before pausing and shown again in onResume; each lifecycle call is forwarded to
		// the MapView.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		super.onPause();
	}

	
	
	@Override
	public void onResume() {
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is stopped first so no new fix starts a load; mMapView is then
		// nulled, which makes a late callback return early in onReceiveLocation.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}
	
	private void getStoreGoods(){
		// Every path of the worker ends with a handler message, and handleMessage stops this
		// dialog first, so it closes on success, error status or exception.
		ShowDialog.startProgressDialog(this, "努力加载中...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					getGoodslist();
				} catch (Exception e) {
					// Any exception from the request or JSON parsing lands here and is reported as
					// a toast.
					handler.sendEmptyMessage(9001);
				}
			}
		}).start();
	}
	
	public void getGoodslist() throws Exception{
		nearshoplist = new ArrayList<>();
		nearshoplist.clear();
		String methodname = "";
		Map map = new HashMap<>();
		// With no type the request is sent without a type; otherwise the typed request carries
		// typeId under "type". Both send the current coordinates as strings.
		if(Stringutil.isEmptyString(typeId) || Stringutil.isEmptyString(typename)){
			methodname = "getBFPlatNewMcMapDataByMcType_xls_V1.do";
		}else{
			methodname = "getBFPlatMcMapDataByMcType.do";
			map.put("type", typeId);
		}
		map.put("place_longitude", lng+"");
		map.put("place_latitude", lat+"");
		// Runs on the worker thread; if returncode or returnmsg is missing, getString throws into
		// the caller's catch.
		JSONObject jsonobj = HttpUtil.Post(methodname, map);
		String status = jsonobj.getString("returncode");
		errorlog = jsonobj.getString("returnmsg");
		// Only "00" fills the list and triggers drawing; any other status just closes the dialog
		// through the handler.
		if (status.equals("00")) {
			JSONArray jsonarry =jsonobj.optJSONArray("resData");
			// A missing resData array leaves jsonarry null, so length() throws and the failure is
			// also reported through the catch in getStoreGoods.
			for(int i = 0;i<jsonarry.length();i++){
				JSONObject array =jsonarry.optJSONObject(i);
				Mcinfo mcinfo = new Mcinfo(array);
				nearshoplist.add(mcinfo);
			}
			handler.sendEmptyMessage(4097);
		}else{
			handler.sendEmptyMessage(36865);
		}
	}
	
	
	/**
	 * Created while the activity is built on the main thread, so messages sent from the worker
	 * thread are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including a code that matches no case below.
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 9001:
				Toast.makeText(MapModeActivity.this, Stringutil.isEmptyString(errorlog)?"网络异常！请重新刷新试试":MapModeActivity.this.errorlog, Toast.LENGTH_SHORT).show();
				break;
			case 4097:
				// Skips drawing when the list is empty or the map is gone.
				if(nearshoplist!=null && nearshoplist.size() > 0 && mBaiduMap != null){
					// Removes earlier overlays so a repeated load does not stack pins.
					mBaiduMap.clear();
					
					markers = new ArrayList<Marker>();
					markers.clear();
					for(int i=0;i<nearshoplist.size();i++){
						Mcinfo mcinfo = nearshoplist.get(i);
						BitmapDescriptor bd =  BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
						LatLng point = null;
						if(!Stringutil.isEmptyString(mcinfo.mc_lat) && !Stringutil.isEmptyString(mcinfo.mc_lng)){
							point = new LatLng(Double.parseDouble(mcinfo.mc_lat), Double.parseDouble(mcinfo.mc_lng));
						}
						// Merchants lacking either coordinate get no marker but keep their index,
						// because zIndex is the loop index i rather than a count of drawn markers;
						// a non-numeric coordinate makes parseDouble throw here.
						if(point == null){
							continue;
						}
						OverlayOptions option = new MarkerOptions()
								.position(point).icon(bd).title(mcinfo.mc_name).zIndex(i);
						// 生长动画
						((MarkerOptions) option).animateType(MarkerOptions.MarkerAnimateType.grow);
						Marker marker = (Marker) mBaiduMap.addOverlay(option);
						markers.add(marker);
						mBaiduMap.addOverlay(option);
					}
				}
				break;
			}
		}
	};
	
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location or a destroyed map ends the callback without loading.
            if (location == null || mMapView == null){
                return;
            }
            lat = location.getLatitude();
			lng = location.getLongitude();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatus.Builder builder = new MapStatus.Builder();
			// Zoom 19 centres closely on the device's position.
			builder.target(ll).zoom(19f);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(builder.build()));
			// lat and lng are saved as strings through the inherited editor before the load
			// starts.
			editor.putString("lat", ""+lat);
			editor.putString("lng", ""+lng);
			editor.commit();
            // Each fix received starts a new merchant load.
            getStoreGoods();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
