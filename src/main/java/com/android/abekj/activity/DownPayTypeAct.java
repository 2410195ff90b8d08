/*
 * Shows a paged, sortable grid of products for one category passed in the launching intent, and
 * may show a purchase prompt dialog on resume. getStoreGoods runs getGoodslist on a worker thread,
 * which posts a request built from the current sort and pageIndex and sends the page to handler.
 * handler runs on the main thread: on page 1 it replaces the list and rebuilds the adapter, on
 * later pages it appends, and then it advances pageIndex. Sort taps, pull-to-refresh and reload
 * reset pageIndex to 1 before fetching, while load-more fetches at the current pageIndex. A
 * separate worker call, IsBuy199, stores its response in result for the 4100 branch of handler to
 * read.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.TypeInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownPayTypeAct extends BaseActivity implements LoadDataLayout.OnReloadListener, View.OnClickListener {


    private TextView typename;
    private LoadDataLayout neterrorview;
    /**
     * Next page to request. It starts at 1, is reset to 1 before a fresh load, and is incremented
     * only after a non-empty page arrives, so an empty page leaves it unchanged.
     */
    private int pageIndex = 1;

    private ComAdapter<CPinfo> goodAdapter;
    private MyGridView goodgrdview;
    private List<CPinfo> orderList = new ArrayList<CPinfo>();
    private TextView tvtype1, tvtype2, tvtype3;
    private LinearLayout type3lay;
    private int type = 0;//排序方式：0、1 对应 sort_type 1、2，2 为价格排序（sort_type 3/4）
    /**
     * Sets the price sort direction: when true, the next price tap selects pricenum "1" (sort_type
     * 4); when false, it selects "2" (sort_type 3). Tapping either other sort resets it to true.
     */
    private boolean flag = true;
    private SmartRefreshLayout refreshLayout;
    private ImageView type3img;
    /**
     * Set only in changetype. getGoodslist reads it only when type is 2, and type reaches 2 only
     * through changetype, which sets it to "1" or "2" first.
     */
    private String pricenum;
    private String typeId;
    private TypeInfo info;
    private ImageView typebanner;
    /**
     * Response of the latest IsBuy199 call. It is written on a worker thread and read by handler
     * case 4100 after that message is posted.
     */
    private JSONObject result;
    /**
     * Taken from the latest successful list response. On page 1, a value ending in "1" makes the
     * banner visible.
     */
    private String is_extend_status;
    private String img_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchtype_main);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
        flag = true;
        // The category comes from the "typeinfo" extra; without it the title and typeId stay
        // unset.
        info = (TypeInfo) getIntent().getSerializableExtra("typeinfo");
        if (info != null) {
            typename.setText(info.mc_type_name);
            typeId = info.id;
        }
        // Replaces the back listener set in initViews with one that does the same thing.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the first page is fetched at start; with no network the handler shows the offline
        // status instead.
        if (CommentUtil.isNetworkConnected(getBaseContext())) {
            neterrorview.setStatus(10);
            pageIndex = 1;
            getStoreGoods();
        } else {
            handler.sendEmptyMessage(4096);
        }
    }

    private Button backbtn;

    /**
     * Shows a dialog sized to 80% of the screen width. Cancel closes both the dialog and this
     * screen, while buy opens BuyxfjActivity and leaves this screen beneath it.
     */
    public void ShowAlter() {

        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        View contentview = LayoutInflater.from(this).inflate(
                R.layout.custmtoast, null);
        TextView title = (TextView) contentview.findViewById(com.od.R.id.title);
        TextView content = (TextView) contentview.findViewById(com.od.R.id.content);
        Button yestrue = (Button) contentview.findViewById(R.id.yestrue);
        Button canclebtn = (Button) contentview.findViewById(R.id.canclebtn);
        title.setText("提示");
        canclebtn.setText("取消");
        yestrue.setText("购买");
        content.setText("VIP专享，请购199套餐体验！");
        title.setVisibility(View.VISIBLE);
        canclebtn.setVisibility(View.VISIBLE);
        dialog.setContentView(contentview);
        // Back presses and outside touches cannot dismiss it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        double z = ScreenUtils.getScreenWidth(this) * 0.8;
        wl.width = (int) z;
        window.setAttributes(wl);
        dialog.show();
        canclebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        yestrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(DownPayTypeAct.this, BuyxfjActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the package check repeats each time the screen returns. When
        // islogin is -1, the dialog is shown directly for category "66" with no server check.
        if (islogin!=-1){
            IsBuy199Thread();
        }else {
            if (typeId.equals("66"))
            ShowAlter();
        }
    }

    private void IsBuy199Thread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IsBuy199();
                } catch (Exception e) {
                    // A failed package check leaves the loaded product list as it is.
                }
            }
        });
        thread.start();
    }

    /**
     * Runs on a worker thread; posts 4100 on returncode "00" and nothing on any other code;
     * exceptions go to the caller.
     */
    public void IsBuy199() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        // Stored in the field rather than a local because handler case 4100 reads it later on the
        // main thread.
        result = HttpUtil.Post("getBFGDepositMcProductShowV2_2.do", map);
        String returncode = result.getString("returncode");
        if (returncode.equals("00")) {
            handler.sendEmptyMessage(4100);
        }

    }

    private void initViews() {

        typename = (TextView) findViewById(R.id.typename);
        neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
        neterrorview.setOnReloadListener(this);
        backbtn = (Button) findViewById(R.id.search_back_btn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodgrdview = (MyGridView) findViewById(R.id.goodgridv);

        tvtype1 = (TextView) findViewById(R.id.tvtype1);
        tvtype1.setOnClickListener(this);
        tvtype2 = (TextView) findViewById(R.id.tvtype2);
        tvtype2.setOnClickListener(this);
        tvtype3 = (TextView) findViewById(R.id.tvtype3);
        type3lay = (LinearLayout) findViewById(R.id.type3lay);
        type3lay.setOnClickListener(this);
        type3img = (ImageView) findViewById(R.id.type3img);
        typebanner = (ImageView) findViewById(R.id.typebanner);
        // Fixes the banner at 200dp tall and full width before any image loads.
        ViewGroup.LayoutParams lp = typebanner.getLayoutParams();
        lp.height = ScreenUtils.dip2px(DownPayTypeAct.this, 200);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        typebanner.setLayoutParams(lp);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    pageIndex = 1;
                    getStoreGoods();
                } else {
                    neterrorview.setStatus(14);
                }
                // finishRefresh is called right away, so the spinner stops before the worker
                // thread's page arrives.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more leaves pageIndex as is; it relies on handler having already
                // incremented it after the last page.
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    getStoreGoods();
                } else {
                    neterrorview.setStatus(14);
                }
                refreshLayout.finishLoadMore();
            }
        });
        goodgrdview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItemAtPosition reads from the adapter, so the tapped item is the one at that
                // position in orderList.
                CPinfo cppinfo = (CPinfo) parent.getItemAtPosition(position);
                if (cppinfo != null) {
                    Intent gdetail = new Intent(DownPayTypeAct.this,
                            DownPayGoodDetailAct.class);
                    gdetail.putExtra("goodid", cppinfo.GoodsID);
                    gdetail.putExtra("goodggid", cppinfo.p_standard_id);
                    startActivity(gdetail);
                }

            }
        });
    }

    /**
     * 获取分类商品列表
     */
    private void getStoreGoods() {
        // Pages are fetched here on the worker thread; orderList is changed and shown only on the
        // main thread; pageIndex is read here but changed only on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<CPinfo> goodslist = getGoodslist();
                    if (goodslist != null && goodslist.size() > 0) {
                        handler.obtainMessage(4097, goodslist).sendToTarget();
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
        thread.start();
    }

    /**
     * Builds the request from type, pricenum, pageIndex and typeId and returns the parsed items. A
     * non-"00" code returns an empty list, which getStoreGoods treats like an empty page. Example:
     * type 2 with pricenum "1" on the third page sends sort_type 4, pageNo 3, pagesize 10.
     */
    public List<CPinfo> getGoodslist() throws Exception {
        List<CPinfo> list = new ArrayList<CPinfo>();
        Map<String, String> map = new HashMap<String, String>();
        if (type == 0) {
            map.put("sort_type", "1");
        }
        if (type == 1) {
            map.put("sort_type", "2");
        }
        if (type == 2) {
            if (pricenum.equals("1")) {
                map.put("sort_type", "4");
            } else {
                map.put("sort_type", "3");
            }
        }
        map.put("checkValue", CommentUtil.getUUID(this));
        map.put("pageNo", pageIndex + "");
        map.put("pagesize", "10");
        map.put("p_type_id", typeId);
        JSONObject result = HttpUtil.PostsfgJson("getXYGPlatProducByTypeShowXlsV3_1.do", map);
        String returncode = result.getString("returncode");
        if (returncode.equals("00")) {
            // These two fields are overwritten on every successful page, but handler uses them
            // only for page 1.
            is_extend_status = result.optString("is_extend_status");
            img_url = result.optString("img_url");
            JSONArray array = result.optJSONArray("resData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                CPinfo info = new CPinfo(obj);
                list.add(info);
            }

        }
        return list;
    }


    /**
     * handler事件处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first sets status 11; cases 4096 and 36865 then override it straight
            // after.
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4097:
                    // pageIndex still holds the page just fetched, since it is incremented only at
                    // the end of this case.
                    if (pageIndex == 1) {
                        orderList.clear();
                    }
                    orderList.addAll((List<CPinfo>) msg.obj);
                    if (pageIndex == 1) {
                        if (!Stringutil.isEmptyString(is_extend_status) && is_extend_status.endsWith("1")) {
                            typebanner.setVisibility(View.VISIBLE);
                            SpaceApplication.imageLoader.displayImage(
                                    img_url, typebanner,
                                    OptionUtil.delftoption(R.drawable.bannzwicon),
                                    OptionUtil.animateFirstListener);
                        } else {
                            typebanner.setVisibility(View.GONE);
                        }
                        // A new adapter is built on page 1 only. Later pages reuse it over the
                        // same orderList, so notifyDataSetChanged is enough for them.
                        goodAdapter = new ComAdapter<CPinfo>(orderList, R.layout.ibeiershophome_gooditem) {

                            @Override
                            public void bindView(ComAdapter.ViewHolder viewHolder, CPinfo obj) {

                                viewHolder.setURLImageRad(R.id.goodimg, obj.smallimg);
                                viewHolder.setText(R.id.goodname, obj.GoodsName);
                                viewHolder.setText(R.id.goodPrice, "￥" + obj.GoodsMPrice);
                                viewHolder.setText(R.id.goodsalenum, "人气:" + obj.sale_num);
                                if (!Stringutil.isEmptyString(obj.deposit_amt)) {
                                    // Shows price minus deposit: GoodsMPrice "99.00" and
                                    // deposit_amt "20" give "￥79.00", with BigDecimal keeping the
                                    // decimal digits exact. When deposit_amt is empty, the view
                                    // keeps its existing text.
                                    viewHolder.setText(R.id.gooddkprice, "￥" + new BigDecimal(obj.GoodsMPrice).subtract(new BigDecimal(obj.deposit_amt)).toString());
                                }

                            }
                        };
                        goodgrdview.setAdapter(goodAdapter);
                        goodAdapter.notifyDataSetChanged();
                    } else {
                        goodAdapter.notifyDataSetChanged();
                    }

                    // Advances only after a non-empty page, so an empty or failed load-more asks
                    // for the same page next time.
                    pageIndex++;
                    break;
                // An empty later page changes nothing beyond the status set above.
                case 4099:
                    break;
                case 4096:
                    neterrorview.setStatus(14);
                    break;
                case 36865:
                    neterrorview.setStatus(12);
                    break;
                case 4100:
                    if (islogin!=-1){
                        // Reads the package response held in result, not the list field of the
                        // same name. The prompt shows only for category "66" when that value is
                        // non-empty and not "1".
                        if (!Stringutil.isEmptyString(result.optString("is_extend_status")) && !result.optString("is_extend_status").equals("1") && typeId.equals("66") ) {
                            ShowAlter();
                        }
                    }

                    break;
            }
        }
    };

    @Override
    public void onReload(View v, int state) {
        neterrorview.setStatus(10);
        // The fetch waits 2 seconds after status 10 is shown, and the network check happens when
        // the delay ends, not at the tap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommentUtil.isNetworkConnected(getBaseContext())) {
                    pageIndex = 1;
                    getStoreGoods();
                } else {
                    handler.sendEmptyMessage(4096);
                }
            }
        }, 2000);
    }

    /**
     * Every sort tap, including a repeat tap on the same sort, refetches page 1 through
     * changetype.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvtype1:
                type = 0;
                changetype();
                break;
            case R.id.tvtype2:
                type = 1;
                changetype();
                break;
            case R.id.type3lay:
                type = 2;
                changetype();
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the chosen sort in red and resets the others. For the price sort, successive taps
     * alternate pricenum and the arrow icon: the first tap gives "1", the second "2", the third
     * "1" again.
     */
    private void changetype() {
        if (type == 0) {
            tvtype1.setTextColor(getResources().getColor(R.color.textred));
            tvtype2.setTextColor(getResources().getColor(R.color.text_color));
            tvtype3.setTextColor(getResources().getColor(R.color.text_color));
            type3img.setImageResource(R.drawable.hmkjp);
            flag = true;
            pricenum = "";
        } else if (type == 1) {
            tvtype1.setTextColor(getResources().getColor(R.color.text_color));
            tvtype2.setTextColor(getResources().getColor(R.color.textred));
            tvtype3.setTextColor(getResources().getColor(R.color.text_color));
            type3img.setImageResource(R.drawable.hmkjp);
            flag = true;
            pricenum = "";
        } else if (type == 2) {
            tvtype1.setTextColor(getResources().getColor(R.color.text_color));
            tvtype2.setTextColor(getResources().getColor(R.color.text_color));
            tvtype3.setTextColor(getResources().getColor(R.color.textred));
            if (flag) {
                pricenum = "1";
                type3img.setImageResource(R.drawable.hmkjp1);
                flag = false;
            } else {
                pricenum = "2";
                type3img.setImageResource(R.drawable.hmkjp2);
                flag = true;
            }

        }
        // Reset before fetching so handler treats the result as page 1 and replaces the list.
        pageIndex = 1;
        getStoreGoods();
    }
}
