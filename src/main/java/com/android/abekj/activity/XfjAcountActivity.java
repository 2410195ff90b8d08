/*
 * Shows a paged list in one of two column layouts chosen by the int extra "type". With type 1,
 * columns show time, type, amount and balance; otherwise they show phone, item, quantity and time.
 * getjfen runs getJifenList on a worker thread, which posts page currentPageIndex with page size
 * 10 and turns resData into Addinfo rows. The handler then replaces or extends Addinfos on the
 * main thread, refreshes the adapter and advances currentPageIndex. Pull-to-refresh resets the
 * page to 1, and load-more asks for the next page.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.entity.Addinfo;
import com.android.hmkj.util.CommentUtil;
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

public class XfjAcountActivity extends BaseActivity {
    private int type;
    private TextView tvtoatle;
    private TextView tvtop1;
    private TextView tvtop2;
    private TextView tvtop3;
    private TextView tvtop4;
    private TextView tvtitle;
    private ImageButton jfen_back;
    private LoadDataLayout neterrorview;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * This is the next page to request. It starts at 1 and grows only after a non-empty page is
     * applied, so a page that comes back empty or fails is asked for again on the next load-more.
     */
    private int currentPageIndex = 1;
    /**
     * The adapter holds this same list instance, so changing it and then calling
     * notifyDataSetChanged updates the rows shown.
     */
    private List<Addinfo> Addinfos = new ArrayList<>();
    private Myadapter myadapter;
    /**
     * The worker thread writes this before it sends message 4096, and the handler then shows it
     * unchanged in the count text.
     */
    private String totalRecords;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first sets the load view to status 11, including codes that have no
            // case below.
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4096:
                    tvtoatle.setText("共: " + totalRecords + "条");
                    // Clearing and appending happen here on the main thread, just before the
                    // adapter is notified.
                    if (currentPageIndex == 1) {
                        Addinfos.clear();
                    }
                    Addinfos.addAll((List<Addinfo>) msg.obj);
                    // 第一次加载 重新设置适配器
                    if (currentPageIndex == 1) {
                        myadapter = new Myadapter(Addinfos);
                        listView.setAdapter(myadapter);
                        myadapter.notifyDataSetChanged();
                    } else {
                        // 如果不是第一次加载 那么通知刷新
                        myadapter.notifyDataSetChanged();
                    }
                    // Example: once page 1 is applied, the index becomes 2, so the next load-more
                    // posts pageNo 2. A refresh sets it back to 1, so the following result clears
                    // the list before adding rows.
                    currentPageIndex++;
                    break;
                case 4099:
                    // 4099 arrives when the first page is empty or when the request throws; the
                    // count then reads zero.
                    tvtoatle.setText("共: 0" + "条");
                    neterrorview.setStatus(12);
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfjacount_main);
        initBarUtils.setWindowImmersiveState(this);
        // type is -1 when the extra is missing, and any value other than 1 gets the second set of
        // headers.
        type = getIntent().getIntExtra("type", -1);
        onResume();
        tvtoatle = (TextView) findViewById(R.id.tvtoatle);
        tvtop1 = (TextView) findViewById(R.id.tvtop1);
        tvtop2 = (TextView) findViewById(R.id.tvtop2);
        tvtop3 = (TextView) findViewById(R.id.tvtop3);
        tvtop4 = (TextView) findViewById(R.id.tvtop4);
        tvtitle = (TextView) findViewById(R.id.tvtitle);

        if (type == 1) {
            tvtop1.setText("时间");
            tvtop2.setText("类型");
            tvtop3.setText("金额");
            tvtop4.setText("账户余额");
            tvtitle.setText("明细");
        } else {
            tvtop1.setText("手机号");
            tvtop2.setText("购买商品");
            tvtop3.setText("数量");
            tvtop4.setText("购买时间");
            tvtitle.setText("销售记录");
        }
        // This adapter is built over Addinfos at once; the handler replaces it when page 1
        // arrives.
        myadapter = new Myadapter(Addinfos);
        // neterrorview must be assigned before any request starts, because every handler message
        // calls setStatus on it.
        neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh indicator is finished right after the worker thread starts, so it
                // stops before the data arrives.
                if (CommentUtil.isNetworkConnected(XfjAcountActivity.this)) {
                    currentPageIndex = 1;
                    getjfen();
                } else {
                    neterrorview.setStatus(14);
                }
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps currentPageIndex as it is, so it requests the page after the
                // last one applied.
                if (CommentUtil.isNetworkConnected(XfjAcountActivity.this)) {
                    getjfen();
                } else {
                    neterrorview.setStatus(14);
                }
                refreshLayout.finishLoadMore();
            }
        });
        listView = (ListView) findViewById(R.id.acountlist);
        jfen_back = findViewById(R.id.backbtn);
        jfen_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first load starts only after every view field is assigned, since the handler uses
        // tvtoatle, listView and neterrorview.
        if (CommentUtil.isNetworkConnected(XfjAcountActivity.this)) {
            currentPageIndex = 1;
            getjfen();
        } else {
            neterrorview.setStatus(14);
        }
    }

    private void getjfen() {
        // currentPageIndex is read on this worker thread while the main thread changes it; the
        // list is only changed in the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Addinfo> list = getJifenList();
                    // A null or empty page sends 4101 when the index is above 1 and 4099 on the
                    // first page.
                    if (list != null && list.size() > 0) {
                        // The new rows are handed to the handler, which applies them on the main
                        // thread.
                        handler.sendMessage(handler.obtainMessage(4096, list));
                    } else {
                        if (currentPageIndex != 1) {
                            handler.sendEmptyMessage(4101);
                        } else {
                            handler.sendEmptyMessage(4099);
                        }
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(4099);
                }
            }
        }).start();

    }

    public List<Addinfo> getJifenList() throws Exception {
        List<Addinfo> infos = new ArrayList<>();
        String url = null;
        // The endpoint depends on type; pageNo is the current index as text, with 10 rows per
        // page.
        if (type == 1) {
            url = "showBFGPlatformCustomerExtendMoneyXlsV2_2.do";
        } else if (type == 2) {
            url = "showBFGPlatformCustomerExtendTradeInfoAllXlsV2_2.do";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", userid);
        params.put("pageNo", currentPageIndex + "");
        params.put("pagesize", "10");
        JSONObject jsonObject = HttpUtil.Post(url, params);
        String returncode = jsonObject.getString("returncode");
        // Any return code other than "00" yields an empty list, which getjfen handles the same as
        // a page with no rows.
        if (returncode.equals("00")) {
            // optString returns an empty string when the key is missing, so the count text then
            // shows no number.
            totalRecords = jsonObject.optString("totalRecords");
            JSONArray array = jsonObject.optJSONArray("resData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject hometop = array.optJSONObject(i);
                // Each element of resData becomes one row, in server order.
                Addinfo addinfo = new Addinfo(hometop);
                infos.add(addinfo);
            }
        }
        return infos;
    }


    //明细 / 销售记录列表
    class Myadapter extends BaseAdapter {
        /**
         * The constructor keeps the caller's list reference, so later changes to Addinfos show
         * through getCount and getView.
         */
        private List<Addinfo> infoList = new ArrayList<>();

        public Myadapter(List<Addinfo> infoList) {
            this.infoList = infoList;
        }

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is reused along with its ViewHolder tag, which skips inflation
         * and view lookups. New rows are inflated with a null parent. The columns are filled
         * according to type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                view = LayoutInflater.from(XfjAcountActivity.this).inflate(R.layout.xfjacount_item, null);
                holder.tvcon1 = (TextView) view.findViewById(R.id.tvcon1);
                holder.tvcon2 = (TextView) view.findViewById(R.id.tvcon2);
                holder.tvcon3 = (TextView) view.findViewById(R.id.tvcon3);
                holder.tvcon4 = (TextView) view.findViewById(R.id.tvcon4);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Addinfo addinfo = infoList.get(position);
            if (type == 1) {
                holder.tvcon1.setText(CommentUtil.getYmd(addinfo.operate_time));
                holder.tvcon2.setText(addinfo.retention);
                // With trade_way "1" the amount column shows clear_money, and with "2" it shows
                // settle_money.
                if (addinfo.trade_way.equals("1")) {
                    holder.tvcon3.setText(addinfo.clear_money);
                } else if (addinfo.trade_way.equals("2")) {
                    holder.tvcon3.setText(addinfo.settle_money);  //结算消费
                }
                // The balance is shown with a currency sign in front of it.
                holder.tvcon4.setText("￥" + addinfo.tvbalance);
            } else if (type == 2) {
                holder.tvcon1.setText(CommentUtil.hintphone(addinfo.customer_tel));
                holder.tvcon2.setText(addinfo.order_describe);
                holder.tvcon3.setText(addinfo.buy_deposit_num);
                holder.tvcon4.setText(CommentUtil.getYmd(addinfo.add_time));
            }
            return view;
        }
    }


    /**
     * Caches the four cell views of one row and is stored as that row view's tag.
     */
    class ViewHolder {
        TextView tvcon1;
        TextView tvcon2;
        TextView tvcon3;
        TextView tvcon4;
    }
}
