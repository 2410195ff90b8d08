/*
 * Shows the user's withdrawal records as a paged list that grows by pull-up and restarts by
 * pull-down, by the search button or on creation. Each trigger calls getjfen. It runs getJifenList
 * on a worker thread, which posts the current page number with a page size of 10. The worker
 * reports back to the handler by message code. On the main thread the handler replaces or appends
 * to YxInfos, tells the adapter, and advances currentPageIndex. currentPageIndex is shared state:
 * the worker thread reads it and the main thread resets and increments it.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.entity.YxInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.DataPickUtils;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyacountlistActivity extends BaseActivity {
    private ListView noticelist;
    /**
     * Next page to request, starting at 1. The handler increments it only after a non-empty page
     * arrives, so an empty or failed load requests the same page again next time. After pages 1
     * and 2 have loaded it holds 3.
     */
    private int currentPageIndex = 1;
    /**
     * Backing list that Myadapter holds by reference. Only the handler changes it, on the main
     * thread.
     */
    private List<YxInfo> YxInfos = new ArrayList<YxInfo>();
    private Myadapter myadapter;
    private SmartRefreshLayout refreshLayout;
    private TextView sum_price, rel_price;
    private LoadDataLayout neterrorview;
    private ImageButton about_back;
    private EditText check_date_1, check_date_2;
    /**
     * Source of the record count and amount total shown by the 4100 branch.
     */
    private JSONObject jsonObject;
    private ImageButton search_merchant;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch for every message, so the 4099 branch below overrides it with
            // status 12.
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4096:
                    // Page 1 means a fresh load: the list is emptied and refilled, then a new
                    // adapter is attached and the view scrolls back to the top.
                    if (currentPageIndex == 1) {
                        YxInfos.clear();
                        YxInfos.addAll((List<YxInfo>) msg.obj);
                        myadapter = new Myadapter(YxInfos);
                        noticelist.setAdapter(myadapter);
                        myadapter.notifyDataSetChanged();
                    } else {
                        YxInfos.addAll((List<YxInfo>) msg.obj);
                        myadapter.notifyDataSetChanged();
                    }
                    // Advanced only here, after a non-empty page has been shown.
                    currentPageIndex++;
                    break;
                // Sent when page 1 comes back empty or when any exception occurs during a load.
                case 4099:
                    neterrorview.setStatus(12);
                    neterrorview.setEmptyText("抱歉，暂时还没有数据");
                    break;
                case 4100:
                    sum_price.setText(jsonObject.optString("totalRecords") + "笔");
                    rel_price.setText("金额:￥" + jsonObject.optString("priceSum"));
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myacount_main);
        initBarUtils.setWindowImmersiveState(this);
        onResume();
        neterrorview = findViewById(R.id.neterrorview);
        sum_price = (TextView) findViewById(R.id.sum_price);
        rel_price = (TextView) findViewById(R.id.rel_price);
        noticelist = (ListView) findViewById(R.id.noticelist);
        myadapter = new Myadapter(YxInfos);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);//搜索刷新控件
        // Pull-down restarts at page 1. finishRefresh runs at once, because getjfen only starts a
        // thread, so the spinner stops before the data arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (CommentUtil.isNetworkConnected(MyacountlistActivity.this)) {
                    currentPageIndex = 1;
                    getjfen();
                } else {
                    neterrorview.setStatus(14);
                }
                refreshlayout.finishRefresh();
            }
        });
        // Load-more keeps currentPageIndex, so it requests the page after the last one that
        // loaded.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (CommentUtil.isNetworkConnected(MyacountlistActivity.this)) {
                    getjfen();
                } else {
                    neterrorview.setStatus(14);
                }
                refreshlayout.finishLoadMore();
            }
        });
        search_merchant = (ImageButton) findViewById(R.id.search_merchant);//搜索按钮，重新加载第一页
        search_merchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommentUtil.isNetworkConnected(MyacountlistActivity.this)) {
                    currentPageIndex = 1;
                    getjfen();
                } else {
                    neterrorview.setStatus(14);
                }
            }
        });
        about_back = (ImageButton) findViewById(R.id.about_back);//去回退的操作
        about_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyacountlistActivity.this.finish();
            }
        });
        check_date_1 = (EditText) findViewById(R.id.check_date_1);//开始的时间
        check_date_2 = (EditText) findViewById(R.id.check_date_2);//结束
        check_date_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataPickUtils.Showdialog(MyacountlistActivity.this, check_date_1);
            }
        });
        check_date_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataPickUtils.Showdialog(MyacountlistActivity.this, check_date_2);
            }
        });
        // Initial load when the screen opens; without a network only the error state is shown.
        if (CommentUtil.isNetworkConnected(MyacountlistActivity.this)) {
            currentPageIndex = 1;
            getjfen();
        } else {
            neterrorview.setStatus(14);
        }
    }

    // 在后台线程加载提现记录
    private void getjfen() {
        // The HTTP call runs off the main thread; results return only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<YxInfo> search_return = getJifenList();
                    if (search_return != null && search_return.size() > 0) {
                        // Clearing only on page 1 makes a refresh replace the list while later
                        // pages append; the handler updates YxInfos on the main thread.
                        handler.obtainMessage(4096, search_return).sendToTarget();
                    } else if (currentPageIndex != 1) {
                        // An empty later page has no case in the handler, so it only resets the
                        // status view and the list stays as it was.
                        handler.sendEmptyMessage(4101);
                    } else {
                        handler.sendEmptyMessage(4099);
                    }
                } catch (Exception e) {
                    // Network, HTTP and JSON failures all end up here, like an empty first page.
                    handler.sendEmptyMessage(4099);
                }
            }
        }).start();
    }

    // 请求服务器获取提现记录
    public List<YxInfo> getJifenList() throws Exception {
        // Stays empty unless returncode is "00", which getjfen treats as having no data.
        List<YxInfo> imInfos = new ArrayList<YxInfo>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        // Read at call time on the worker thread, so it reflects the latest reset or increment.
        params.put("pageNo", currentPageIndex + "");
        params.put("pagesize", "10");
        JSONObject json = HttpUtil
                .Post("showBFGCustomerBalanceWithdrawAllV2_2.do", params);
        // getString throws if returncode is missing, and a missing resData array throws in the
        // loop; getjfen catches both.
        if (json.getString("returncode").equals("00")) {
            JSONArray resData = json.optJSONArray("resData");
            for (int i = 0; i < resData.length(); i++) {
                JSONObject object = resData.optJSONObject(i);
                imInfos.add(new YxInfo(object));
            }
        }
        return imInfos;
    }

    /**
     * Caches a row's TextViews so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        TextView userphone;
        TextView userstarts;
        TextView money;
        TextView usertime;
    }

    /**
     * Shares the list it is given rather than copying it, so appends to YxInfos appear after
     * notifyDataSetChanged.
     */
    class Myadapter extends BaseAdapter {
        private List<YxInfo> infoList = new ArrayList<YxInfo>();

        public Myadapter(List<YxInfo> infoList2) {
            infoList = infoList2;
        }

        @Override
        public int getCount() {
            return infoList == null ? 0 : infoList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return infoList == null ? null : infoList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new row only when ListView has none to recycle; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyacountlistActivity.this).inflate(
                        R.layout.myacountlist_item, null);
                holder.usertime = (TextView) convertView.findViewById(R.id.tvtime);
                holder.money = (TextView) convertView.findViewById(R.id.tvmoney);
                holder.userstarts = (TextView) convertView.findViewById(R.id.tvstatuse);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final YxInfo info = infoList.get(position);
            holder.usertime.setText("提现时间:" + info.data);
            // Two colored spans: a grey label and a blue amount. A money value of 100 renders
            // "提现金额:税后 100元".
            String moneystring = "<font color=\"#4A4A4A\">提现金额:税后 </font>" +
                    "<font color=\"#4990e2\">" + info.money + "元</font>";
            holder.money.setText(Html.fromHtml(moneystring));
            // Status "1", "2" and "0" map to success, failure and pending, each with its own
            // color. Any other value leaves the text and color the recycled row last had.
            if (info.status.equals("1")) {//处理，提现成功
                holder.userstarts.setText("提现成功");
                holder.userstarts.setTextColor(getResources().getColor(
                        R.color.odersuce));
            } else if (info.status.equals("2")) {
                holder.userstarts.setText("提现失败");
                holder.userstarts.setTextColor(getResources().getColor(
                        R.color.odererror));
            } else if (info.status.equals("0")) {
                holder.userstarts.setText("申请中");
                holder.userstarts.setTextColor(getResources().getColor(
                        R.color.text_color));
            }
            return convertView;
        }

    }

}
