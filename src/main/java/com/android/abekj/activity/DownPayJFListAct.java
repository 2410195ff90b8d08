/*
 * Shows a paged history of account entries for the current user, loaded from a server endpoint ten
 * rows at a time, with pull-to-refresh and load-more. onCreate wires the views and listeners and
 * starts the first page. getjfen runs getJifenList on a worker thread and posts the result to the
 * main-thread handler, which merges the rows into Addinfos and advances currentPageIndex. The
 * handler, the listeners and the worker share currentPageIndex and mFlag, so the page sent to the
 * server is whatever the last successful page left it at; Myadapter renders each entry through a
 * ViewHolder.
 */
package com.android.abekj.activity;

import android.content.Intent;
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

public class DownPayJFListAct extends BaseActivity {

    /**
     * Set true when a request starts and cleared by the handler on any message it receives;
     * load-more skips starting a request while it is true.
     */
    boolean mFlag = false;

    /**
     * One-based page to request next. Refresh and the first load reset it to 1, and each 4096
     * message advances it, so after a first page of rows it is 2 and the next load-more sends
     * pageNo=2.
     */
    private int currentPageIndex = 1;
    private ListView listView;
    private TextView helpbtn;
    private Myadapter myadapter;
    private ImageButton jfen_back;
    private LoadDataLayout neterrorview;
    private SmartRefreshLayout refreshLayout;

    /**
     * The single list the adapter displays; it is only modified on the main thread, inside the
     * handler.
     */
    private List<Addinfo> Addinfos = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared before the switch so that every reply, failures included, lets the next
            // load-more through.
            mFlag = false;
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4096:
                    // Page 1 replaces the shared Addinfos list and builds a fresh adapter over it;
                    // later pages append and only notify, because the adapter holds that same
                    // list object.
                    if (currentPageIndex == 1) {
                        Addinfos.clear();
                    }
                    Addinfos.addAll((List<Addinfo>) msg.obj);
                    if (currentPageIndex == 1) {
                        myadapter = new Myadapter(Addinfos);
                        listView.setAdapter(myadapter);
                        myadapter.notifyDataSetChanged();
                    } else {
                        myadapter.notifyDataSetChanged();
                    }
                    // Advanced only when rows arrived, so an empty or failed page is requested
                    // again on the next load-more.
                    currentPageIndex++;
                    break;
                case 4099:
                    neterrorview.setStatus(12);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_down_pay_j_f_list);
            initBarUtils.setWindowImmersiveState(DownPayJFListAct.this);

        onResume();
    myadapter = new Myadapter(Addinfos);
    helpbtn = (TextView) findViewById(R.id.helpbtn);
        helpbtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(DownPayJFListAct.this, X5WebAct.class);
            intent.putExtra("titlename", "帮助");
            intent.putExtra("linkurl", "https://api.shop.example/docs/deposit_help.html");
            startActivity(intent);
        }
    });
    neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
    refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // A pull resets to page 1, so the handler will clear the list before adding the new
            // rows.
            if (CommentUtil.isNetworkConnected(DownPayJFListAct.this)) {
                currentPageIndex = 1;
                getjfen();
            } else {
                neterrorview.setStatus(14);
            }
            // The spinner closes at once rather than waiting for the worker thread to answer.
            refreshlayout.finishRefresh();
        }
    });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            if (CommentUtil.isNetworkConnected(DownPayJFListAct.this)) {
                if (!mFlag) {
                    getjfen();
                }
            } else {
                neterrorview.setStatus(14);
            }
            // Likewise the load-more indicator closes immediately; a second load-more while a
            // request is still in flight is ignored.
            refreshlayout.finishLoadMore();
        }
    });
    listView = (ListView) findViewById(R.id.acountlist);
    jfen_back = (ImageButton) findViewById(R.id.backbtn);
        jfen_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    });
        // Initial load. Without a connection the status view is switched and nothing is requested
        // until the user pulls to refresh.
        if (CommentUtil.isNetworkConnected(this)) {
        currentPageIndex = 1;
        getjfen();
    } else {
        neterrorview.setStatus(14);
    }
}

    /**
     * The request runs off the main thread and reports to the main-thread handler, which applies
     * the rows to Addinfos: 4096 for rows received, 4099 for an empty first page or any exception,
     * 4101 for an empty later page.
     */
    private void getjfen() {
        mFlag = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Addinfo> list = getJifenList();
                    if (list != null && list.size() > 0) {
                        handler.obtainMessage(4096, list).sendToTarget();
                    } else {
                        // An empty first page is reported with the same code as a failure, while
                        // an empty later page gets its own code.
                        if (currentPageIndex != 1) {
                            handler.sendEmptyMessage(4101);
                        } else {
                            handler.sendEmptyMessage(4099);
                        }
                    }

                } catch (Exception xe) {
                    handler.sendEmptyMessage(4099);
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread and blocks on the HTTP call. It returns an empty list when
     * returncode is not "00", which getjfen treats like an empty page; a reply with no returncode
     * makes getString throw, and getjfen turns that into 4099.
     */
    public List<Addinfo> getJifenList() throws Exception {
        List<Addinfo> list = new ArrayList<Addinfo>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        // The page number is read at call time, so it reflects currentPageIndex as the handler
        // last left it.
        params.put("pageNo", currentPageIndex + "");
        params.put("pagesize", "10");
        String accoutString = "getSfgUserShareAccountMoneyAllV3_1.do";
        JSONObject json = HttpUtil.PostsfgJson(accoutString, params);
        if (json.getString("returncode").equals("00")) {
            JSONArray resData = json.optJSONArray("resData");
            JSONObject temp;
            for (int i = 0; i < resData.length(); i++) {
                temp = resData.optJSONObject(i);
                // Each element of resData becomes one Addinfo built from its JSON object, in
                // server order.
                Addinfo jifenItem = new Addinfo(temp);
                list.add(jifenItem);
            }
        }

        return list;
    }

    /**
     * Adapter over the activity's Addinfos list itself, since the constructor keeps the reference
     * rather than copying it. That is why the handler's clear and addAll, followed by
     * notifyDataSetChanged, are enough to refresh the rows.
     */
    class Myadapter extends BaseAdapter {

        private List<Addinfo> infoList = new ArrayList<Addinfo>();

        public Myadapter(List<Addinfo> list) {
            this.infoList = list;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their four TextViews cached in the view's tag, so
            // recycled views skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(DownPayJFListAct.this).inflate(
                        R.layout.acount_item, null);
                holder.acountdes = (TextView) convertView.findViewById(R.id.acountdes);
                holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
                holder.acountbanl = (TextView) convertView.findViewById(R.id.acountbanl);
                holder.tvchange = (TextView) convertView.findViewById(R.id.tvchange);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Addinfo item = this.infoList.get(position);
            // trade_way picks the sign and the label. "1" shows +clear_money, while "2" and "3"
            // show -settle_money with different labels. For any other value, these two views keep
            // the text from the row this recycled view last showed.
            if (item.trade_way.equals("1")) {
                holder.acountdes.setText("+" + item.clear_money);
                holder.acountbanl.setText("推新");
            } else if (item.trade_way.equals("2")) {
                holder.acountdes.setText("-" + item.settle_money);
                holder.acountbanl.setText("购物");
            } else if (item.trade_way.equals("3")) {
                holder.acountbanl.setText("清除");
                holder.acountdes.setText("-" + item.settle_money);
            }
            // The operate time goes into tvchange, and the balance with its prefix goes into
            // tvtime.
            holder.tvchange.setText(item.operate_time);
            holder.tvtime.setText("积分余额:" + item.tvbalance);
            return convertView;
        }

    }

    /**
     * Holds one row's views so getView can reach them through the tag.
     */
    class ViewHolder {
        TextView acountdes;
        TextView acountbanl;
        TextView tvtime;
        TextView tvchange;
    }
}
