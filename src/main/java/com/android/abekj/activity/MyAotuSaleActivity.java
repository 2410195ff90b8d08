/*
 * Shows a paged income list for the current user in two tabs: monthly account income (trade_way 0,
 * month chosen in a date dialog) and per-device totals (trade_way 1). Each load runs getOrderList
 * on a worker thread and hands the page to handler tagged with a generation number, so only the
 * newest request updates orderList and the totals. InitPage then binds or refreshes the adapter
 * and advances pageIndex. Refresh, tab switches and month changes reset pageIndex to 1; load-more
 * asks for the next page. A balance query decides which screen the withdraw button opens.
 */
package com.android.abekj.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.AotuInfo;
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAotuSaleActivity extends BaseActivity implements OnClickListener {

    private ListView listView;
    private LoadDataLayout neterrorview;
    private ComAdapter<AotuInfo> adapter;
    /**
     * Next page to request, 1-based. Fresh loads reset it to 1, and InitPage advances it only
     * after a non-empty page is applied, so an empty or failed page is requested again on the next
     * load-more.
     */
    private int pageIndex = 1;
    /** Counts started loads. Only the result of the latest load is applied. */
    private int loadGen = 0;
    /**
     * Filled on the UI thread from each loaded page and cleared there when the page is 1. The
     * adapter holds this same list, so rows only appear after notifyDataSetChanged.
     */
    private List<AotuInfo> orderList = new ArrayList<AotuInfo>();
    /**
     * Month filter in yyyy-MM form, sent only for trade_way 0.
     */
    private String data;
    private LinearLayout choselay, lay1, lay2;
    private TextView tvdata, tvtxmoney, tvsbnum, txbtn;
    private Button merchant_back_btn;
    private SmartRefreshLayout refreshLayout;
    /**
     * Summary values copied from each response on the worker thread and shown by handler;
     * optString yields an empty string when a key is absent.
     */
    private String totalAmtSum, advise_num;
    private ImageView cursor;// 动画图片
    /**
     * Left margin that centres the cursor image under the first of two equal-width tabs.
     */
    private int offset = 0;// 动画图片偏移量
    private int bmpW;// 动画图片宽度
    /**
     * 0 selects the monthly account list and 1 the device list; it is also the tab index used to
     * place the cursor.
     */
    private int trade_way = 0;// 类型
    /**
     * Set by getmuinfo just before it posts message 1, which reads is_perfect from it.
     */
    private ImInfo imInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aotusale_main);
        initBarUtils.setWindowImmersiveState(MyAotuSaleActivity.this);
        initViews();
        InitImageView();
        trade_way = 0;
        Date date = new Date();
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM");// 可以方便地修改日期格式
        data = dateformat1.format(date);
        tvdata.setText(data);
        if (CommentUtil.isNetworkConnected(this)) {
            pageIndex = 1;
            getDateThread();
        } else {
            neterrorview.setStatus(14);
        }
    }

    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_tab_winter_a).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Each tab is half the screen wide, so the gap on either side of the image is half of what
        // remains. A 1080-pixel screen with a 100-pixel image gives (540 - 100) / 2 = 220.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    public void getDateThread() {
        // The generation is fixed before the thread starts and travels in arg1; any later load
        // bumps loadGen, so this reply is then dropped by handler.
        final int gen = ++loadGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AotuInfo> firstSearchList = getOrderList();
                    // A non-empty page is delivered as 4097. An empty first page sends 4099. An
                    // empty later page sends 4101, which has no case in handler, so it only gets
                    // the common setStatus(11) call.
                    if (firstSearchList != null && firstSearchList.size() > 0) {
                        handler.obtainMessage(4097, gen, 0, firstSearchList).sendToTarget();
                    } else {
                        if (pageIndex != 1) {
                            handler.obtainMessage(4101, gen, 0).sendToTarget();
                        } else {
                            handler.obtainMessage(4099, gen, 0).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors take the same path as an empty first page and are still tagged, so a
                    // stale failure is ignored.
                    handler.obtainMessage(4099, gen, 0).sendToTarget();
                }
            }
        }).start();
    }

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, before the switch and before any stale-generation check.
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4097:
                    if (msg.arg1 != loadGen) {
                        break;
                    }
                    // A first page replaces the old rows, and later pages are appended after them.
                    if (pageIndex == 1) {
                        orderList.clear();
                    }
                    orderList.addAll((List<AotuInfo>) msg.obj);
                    InitPage();
                    break;
                case 4099:
                    if (msg.arg1 != loadGen) {
                        break;
                    }
                    // Still shows the totals, which the worker stored even when the list came back
                    // empty.
                    tvsbnum.setText(advise_num);
                    tvtxmoney.setText(totalAmtSum);
                    neterrorview.setStatus(12);
                    break;
                case 1:
                    // is_perfect "0" opens ShopMebInfo and "1" opens ShopTxActivity with txtype
                    // "物业"; any other value does nothing.
                    if (imInfo.is_perfect.equals("0")) {
                        startActivity(new Intent(MyAotuSaleActivity.this, ShopMebInfo.class));
                    } else if (imInfo.is_perfect.equals("1")) {
                        Intent intent10 = new Intent(MyAotuSaleActivity.this, ShopTxActivity.class);
                        intent10.putExtra("txtype", "物业");
                        startActivity(intent10);
                    }
                    break;
            }
        }
    };

    public List<AotuInfo> getOrderList() throws Exception {
        List<AotuInfo> list = new ArrayList<AotuInfo>();
        Map<String, String> params = new HashMap<String, String>();
        String urls = null;
        // Only the monthly list is filtered by search_month; the device list ignores the chosen
        // month.
        if (trade_way == 0) {
            params.put("search_month", data);
            urls = "showBFInvestAccountMoney_xls_V1.do";
        } else if (trade_way == 1) {
            urls = "showBFInvestDeviceMoney_xls_V1.do";
        }
        params.put("customer_id", userid);
        params.put("pageNo", "" + pageIndex);
        params.put("pagesize", "10");
        JSONObject jsonObject = HttpUtil.Post(urls, params);
        String returncode = jsonObject.getString("returncode");
        // The totals are read before the return code is checked, so they are replaced even when
        // the code is not "00".
        totalAmtSum = jsonObject.optString("totalAmtSum");
        advise_num = jsonObject.optString("advise_num");
        // A code other than "00" yields an empty list, which getDateThread treats as no data.
        if (returncode.equals("00")) {
            JSONArray array = jsonObject.optJSONArray("resData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                AotuInfo vw = new AotuInfo(obj);
                list.add(vw);
            }
        }
        return list;
    }

    private void initViews() {
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);
        tvsbnum = (TextView) findViewById(R.id.tvsbnum);
        tvtxmoney = (TextView) findViewById(R.id.tvtxmoney);
        neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
        choselay = (LinearLayout) findViewById(R.id.chosedatalay);
        // The month row is visible only on the monthly tab; textchange hides it for the device
        // tab.
        choselay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickDate();
            }
        });
        tvdata = (TextView) findViewById(R.id.tcdata);
        txbtn = (TextView) findViewById(R.id.txbtn);
        txbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getblandata();
            }
        });
        listView = (ListView) findViewById(R.id.orderListView2);
        // refresh和loadmore
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                if (CommentUtil.isNetworkConnected(MyAotuSaleActivity.this)) {
                    pageIndex = 1;
                    getDateThread();
                } else {
                    neterrorview.setStatus(14);
                }
                // The refresh indicator is closed at once, not when the load ends; the list
                // updates later through handler.
                refreshlayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (CommentUtil.isNetworkConnected(MyAotuSaleActivity.this)) {
                    // No reset here: this requests the pageIndex left by the last applied page.
                    getDateThread();
                } else {
                    neterrorview.setStatus(14);
                }
                refreshlayout.finishLoadMore();
            }
        });
        merchant_back_btn = (Button) findViewById(R.id.merchant_back_btn);
        merchant_back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Failures are only logged, and a code other than "00" posts nothing, so in those cases the
     * button shows no response.
     */
    private void getblandata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    CLog.e("TAG", "------------获取异常");
                }
            }
        }).start();
    }

    public void getmuinfo() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        String urls = "getBFGPlatCustomerAccountBalanceXlsV2_2.do";
        params.put("customer_id", userid);
        JSONObject jsonObject = HttpUtil.Post(urls, params);
        String returncode = jsonObject.getString("returncode");
        if (returncode.equals("00")) {
            imInfo = new ImInfo(jsonObject);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay1:
                trade_way = 0;
                textchange();
                break;
            case R.id.lay2:
                trade_way = 1;
                textchange();
                break;
        }
    }

    private void textchange() {
        // Distance between the two cursor positions, two margins plus the image width. With offset
        // 220 and bmpW 100 this is 540, half of a 1080-pixel screen.
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        if (trade_way == 0) {
            choselay.setVisibility(View.VISIBLE);
        } else {
            choselay.setVisibility(View.GONE);
        }
        // Start and end x are equal, so the cursor jumps to 0 for tab 0 or to one for tab 1, and
        // setFillAfter keeps it there.
        Animation animation = new TranslateAnimation(one * trade_way, one
                * trade_way, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursor.startAnimation(animation);
        if (CommentUtil.isNetworkConnected(this)) {
            neterrorview.setStatus(10);
            // A tab change starts again from page 1, which also makes InitPage build an adapter
            // with the new tab's row layout.
            pageIndex = 1;
            getDateThread();
        } else {
            neterrorview.setStatus(14);
        }
    }

    public void pickDate() {
        Calendar calendar = Calendar.getInstance();

        // No date-set listener is given, so the positive button below is the only place the chosen
        // month is read.
        DatePickerDialog mDialog = new DatePickerDialog(this, null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DatePicker mDatePicker = mDialog.getDatePicker();
                        int year = mDatePicker.getYear();
                        // getMonth is 0-based: a value of 2 becomes 3 and is padded to "-03",
                        // matching the yyyy-MM form set in onCreate.
                        int monthOfYear = mDatePicker.getMonth() + 1;
                        if (monthOfYear < 10) {
                            data = year + "-0" + monthOfYear;
                            tvdata.setText(data);
                        } else {
                            data = year + "-" + monthOfYear;
                            tvdata.setText(data);
                        }
                        if (CommentUtil.isNetworkConnected(MyAotuSaleActivity.this)) {
                            neterrorview.setStatus(10);
                            pageIndex = 1;
                            getDateThread();
                        } else {
                            neterrorview.setStatus(14);
                        }
                    }
                });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mDialog.show();

    }

    /**
     * Called only for a non-empty page. It shows the totals, creates an adapter for page 1 and
     * otherwise just notifies the existing one, then moves pageIndex on by one.
     */
    private void InitPage() {
        tvsbnum.setText(advise_num);
        tvtxmoney.setText(totalAmtSum);
        if (trade_way == 0) {
            if (pageIndex == 1) {
                // A new adapter is needed on page 1 because the two tabs use different row layouts
                // and bindings.
                adapter = new ComAdapter<AotuInfo>(orderList,
                        R.layout.sblist_item) {

                    @Override
                    public void bindView(ViewHolder holder, AotuInfo af) {
                        holder.setText(R.id.tvsbname, "商户名称 : " + af.name);
                        holder.setText(R.id.tvinput, "收入: " + af.clear_money + "元");
                        holder.setText(R.id.tvtime, af.operate_time);
                    }
                };
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            pageIndex = pageIndex + 1;
        } else if (trade_way == 1) {
            if (pageIndex == 1) {
                adapter = new ComAdapter<AotuInfo>(orderList,
                        R.layout.aotusb_item) {

                    @Override
                    public void bindView(ViewHolder holder, AotuInfo af) {
                        // Rows are numbered 1-based from their list position.
                        holder.setText(R.id.tvnum, String.valueOf(holder
                                .getItemPosition() + 1));
                        holder.setText(R.id.tvshopname, "商户名称 : " + af.mc_name);
                        holder.setText(R.id.tvsbno, "设备编号 : " + af.device_number);
                        holder.setText(R.id.tvsbadrs, "地址 : " + af.device_address);
                        holder.setText(R.id.tvsummoney, "累计收入 : " + af.device_total_amt
                                + "元");
                    }
                };
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            pageIndex = pageIndex + 1;
        }
    }

}
