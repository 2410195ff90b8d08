/*
 * Lets the user pick a city or district, writes the pick through EDcrulocad under the keys "city"
 * and "district", and then closes. On create it loads the agent city list on a worker thread and
 * asks for location permission. When permission is granted and a network is present, a one-shot
 * location request fills the current-position labels. GetAllCity picks its endpoint from chosecity
 * and stores the result in cityInfos and errorlog, then posts a code to handler. handler builds
 * the grid adapters on the main thread. Opening the district grid copies crucity, which the
 * location callback sets, into chosecity and reloads.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CityInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.LocationService;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//选择城市
public class ChooseCityActivity extends BaseActivity {

    private TextView tvchancity, tvcruadrs, tvcrucity;
    private MyGridView grvhot;
    private MyGridView grvxq;
    private Button backbtn;
    private LocationService locationService;
    /**
     * crucity and crudistrict feed the current-position label, and crucity becomes chosecity when
     * the district grid is opened.
     */
    private String crucity, crudistrict;
    private LinearLayout searchlay;
    /**
     * Holds the last usable fix and stays null after a failed or pending request, which the
     * tvcruadrs click checks before saving.
     */
    public BDLocation loca;
    private ComAdapter<CityInfo> adapter;
    private ComAdapter<CityInfo> adapter2;
    /**
     * An empty chosecity makes getCitylist load cities, otherwise it loads that city's districts.
     * errorlog keeps the last returnmsg for the failure toasts.
     */
    private String chosecity, errorlog;
    /**
     * Written by the GetAllCity worker thread and read by handler when it builds an adapter, so
     * each adapter shows the list from the latest request.
     */
    private List<CityInfo> cityInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosecity_main);
        initBarUtils.setWindowImmersiveState(this);
        onResume();
        initViews();
        // Runs before the permission request, so the city grid loads whether or not location is
        // granted. chosecity has not been set yet, so this fetches the city list.
        GetAllCity();
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Request code 1 is the only code permissionSuccess reacts to.
        requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 1) {
            // Location starts only with a network connection. Otherwise loca stays null and the
            // labels stay as laid out.
            if (CommentUtil.isNetworkConnected(getBaseContext())) {
                locavoid();
            }
        }
    }

    private void locavoid() {
        locationService = ((SpaceApplication) getApplication()).locationService;// -----------location配置-------------
        // The listener is registered before start so the first result reaches mListener, which
        // then unregisters itself.
        locationService.registerListener(mListener);// 注册监听
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                locationService.start(); // 定位SDK
            }
        });
    }

    private void initViews() {
        tvcruadrs = (TextView) findViewById(R.id.tvcruadrs);// 当前获取的定位地址
        tvcruadrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored values are cleared before loca is checked, so a tap with no fix leaves
                // them cleared and shows the retry toast.
                EDcrulocad.clear().commit();
                if (loca != null) {
                    EDcrulocad.putString("city", loca.getCity()).commit();
                    EDcrulocad.putString("district", loca.getDistrict()).commit();
                    finish();
                } else {
                    ToastUtil.showToast(ChooseCityActivity.this, "定位失败，请重新定位");
                }
            }
        });
        tvchancity = (TextView) findViewById(R.id.tvchancity);// 切换
        tvcrucity = (TextView) findViewById(R.id.tvcrucity);// 当前城市
        tvchancity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag true means the district grid is hidden. The first tap shows it and reloads
                // districts for crucity, and the next tap only hides it without a request.
                if (flag) {// 点击切换进来
                    grvxq.setVisibility(View.VISIBLE);
                    flag = false;
                    chosecity = crucity;
                    GetAllCity();
                } else {
                    grvxq.setVisibility(View.GONE);
                    flag = true;
                }
            }
        });
        searchlay = (LinearLayout) findViewById(R.id.searchlay);// 进入搜索城市
        searchlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ChooseCityActivity.this, SearchCityActivity.class);
                // Request code 16 is matched in onActivityResult, which closes this screen too
                // when the search returns RESULT_OK.
                startActivityForResult(it, 16);
            }
        });

        grvhot = (MyGridView) findViewById(R.id.grvhot);// 获取到的城市
        grvxq = (MyGridView) findViewById(R.id.grvxq);
        grvhot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                CityInfo city = (CityInfo) parent.getItemAtPosition(position);
                if (city != null) {
                    // A pick from the city grid clears stored values before writing. A pick from
                    // the district grid below writes without clearing.
                    EDcrulocad.clear().commit();
                    EDcrulocad.putString("city", city.city).commit();
                    EDcrulocad.putString("district", city.district).commit();
                    finish();
                }
            }
        });
        grvxq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                CityInfo cityInfo = (CityInfo) parent.getItemAtPosition(position);
                if (cityInfo != null) {
                    EDcrulocad.putString("city", cityInfo.city).commit();
                    EDcrulocad.putString("district", cityInfo.district).commit();
                    finish();
                }
            }
        });

        backbtn = (Button) findViewById(R.id.search_back_btn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //	location
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (locationService != null) {
                // Unregistering and stopping on the first callback makes this a single request:
                // later fixes are not delivered.
                locationService.unregisterListener(mListener); // 注销掉监听
                locationService.stop(); // 停止定位服务
            }
            // A null location, a server error, a criteria error, a network error or an offline
            // failure counts as a failure; any other type is treated as a usable fix.
            if (!(location == null || location.getLocType() == BDLocation.TypeServerError ||
                    location.getLocType() == BDLocation.TypeCriteriaException ||
                    location.getLocType() == BDLocation.TypeNetWorkException ||
                    location.getLocType() == BDLocation.TypeOffLineLocationFail ||
                    location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail)) {
                loca = location;
                CLog.e("--------------", "choosecity");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A non-empty city overrides the fix for the label pair. tvcruadrs still
                        // shows the fix's own district.
                        if (Stringutil.isEmptyString(city)) {
                            crucity = loca.getCity();// 当前城市
                            crudistrict = loca.getDistrict();// 当前区域
                        } else {
                            crucity = city;// 当前城市
                            crudistrict = district;// 当前区域
                        }
                        tvcruadrs.setText(loca.getDistrict());
                        // Equal names are shown once. With crucity "A" and crudistrict "B" the
                        // label reads "当前位置:A-B".
                        if (crucity.equals(crudistrict))
                            tvcrucity.setText("当前位置:" + crucity);
                        else
                            tvcrucity.setText("当前位置:" + crucity + "-" + crudistrict);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fixed default pair is used only when both city and district are
                        // empty. Otherwise the stored pair is shown, and tvcruadrs shows
                        // crudistrict because there is no fix.
                        if (Stringutil.isEmptyString(city) && Stringutil.isEmptyString(district)) {
                            crucity = "苏州市";// 当前城市
                            crudistrict = "昆山市";// 当前区域
                        } else {
                            crucity = city;// 当前城市
                            crudistrict = district;// 当前区域
                        }
                        tvcruadrs.setText(crudistrict);
                        if (crucity.equals(crudistrict))
                            tvcrucity.setText("当前位置:" + crucity);
                        else
                            tvcrucity.setText("当前位置:" + crucity + "-" + crudistrict);
                    }
                });
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };
    /**
     * Starts true, matching a district grid that has not been opened.
     */
    private boolean flag = true;

    private void GetAllCity() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    cityInfos = getCitylist();
                    // Four outcomes: with chosecity empty, a non-empty list posts 0x1000 and an
                    // empty one 0x1002. With chosecity set, they post 0x1001 and 0x1003.
                    if (cityInfos == null || cityInfos.size() <= 0) {
                        if (Stringutil.isEmptyString(chosecity)) {
                            handler.sendEmptyMessage(0x1002);
                        } else {
                            handler.sendEmptyMessage(0x1003);
                        }
                    } else {
                        if (Stringutil.isEmptyString(chosecity)) {
                            handler.sendEmptyMessage(0x1000);
                        } else {
                            handler.sendEmptyMessage(0x1001);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the request or the JSON parsing posts 0x1004, which clears
                    // both grids.
                    handler.sendEmptyMessage(0x1004);
                }
            }
        }).start();
    }

    public List<CityInfo> getCitylist() throws Exception {
        List<CityInfo> citylist = new ArrayList<>();
        String urlString = "";
        // The "city" parameter is sent with both endpoints, holding chosecity even when it is
        // empty.
        if (Stringutil.isEmptyString(chosecity)) {
            urlString = "showAgentCityInfos.do";
        } else {
            urlString = "showAgentDistrictInfosByCity.do";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("city", chosecity);
        JSONObject obj = HttpUtil.Post(urlString, map);
        // getString throws when returncode or returnmsg is absent, which GetAllCity turns into
        // 0x1004.
        String code = obj.getString("returncode");
        errorlog = obj.getString("returnmsg");
        // Only code "00" parses resData. Any other code returns an empty list, so the caller
        // reports failure using errorlog.
        if (code.equals("00")) {
            JSONArray array = obj.optJSONArray("resData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemjson = array.optJSONObject(i);
                CityInfo citemp = new CityInfo(itemjson);
                citylist.add(citemp);
            }
        }
        return citylist;
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the grids.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x1000:// 设置城市
                    // A new adapter is built over the current cityInfos on each success. The city
                    // grid binds the city field, and the district grid below binds the district
                    // field.
                    adapter = new ComAdapter<CityInfo>(cityInfos, R.layout.choose_item) {
                        @Override
                        public void bindView(ViewHolder holder, CityInfo cityInfo) {
                            holder.setText(R.id.tvnum, cityInfo.city);
                        }
                    };
                    grvhot.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case 0x1001:// 县区
                    adapter2 = new ComAdapter<CityInfo>(cityInfos, R.layout.choose_item) {
                        @Override
                        public void bindView(ViewHolder holder, CityInfo cityInfo) {
                            holder.setText(R.id.tvnum, cityInfo.district);
                        }
                    };
                    grvxq.setAdapter(adapter2);
                    adapter2.notifyDataSetChanged();
                    break;
                case 0x1002:
                    // An adapter is cleared only if an earlier success created it.
                    if (adapter != null)
                        adapter.clear();
                    ToastUtil.showToast(ChooseCityActivity.this, Stringutil.isEmptyString(errorlog) ? "数据请求异常" : errorlog);
                    break;
                case 0x1003:
                    if (adapter2 != null)
                        adapter2.clear();
                    ToastUtil.showToast(ChooseCityActivity.this, Stringutil.isEmptyString(errorlog) ? "数据请求异常" : errorlog);
                    break;
                case 0x1004:
                    if (adapter != null)
                        adapter.clear();
                    if (adapter2 != null)
                        adapter2.clear();
                    ToastUtil.showToast(ChooseCityActivity.this, Stringutil.isEmptyString(errorlog) ? "数据请求异常" : errorlog);
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes or results leave this screen open.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
