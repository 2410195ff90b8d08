/*
 * Shows a paged list of account records for the current user, fetched ten at a time from
 * showBFPlatformCustomerAccountMoney.do. onCreate, pull-to-refresh and load-more each check the
 * network and then call getjfen, which runs getJifenList on a worker thread and posts the outcome
 * to the handler. The handler runs on the main thread. It replaces or extends the shared Addinfos
 * list, attaches or refreshes the adapter, and advances currentPageIndex. When the device is
 * offline or a fetch fails, the LoadDataLayout is switched to a numbered status instead.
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

public class CYassitActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ImageButton jfen_back;
    private ListView listView;
    private LoadDataLayout neterrorview;
    boolean mFlag = false;
    /**
     * Next page to request, starting at 1: getJifenList sends it as pageNo, a refresh resets it to
     * 1, and the handler adds one after each non-empty page, so it is read on the worker thread
     * and written on the main thread.
     */
    private int currentPageIndex = 1;
    /**
     * Backing rows for the list; Myadapter keeps a reference to this same list, so the handler's
     * clear and addAll change what the adapter shows without handing it new data.
     */
    private List<Addinfo> Addinfos = new ArrayList<Addinfo>();
    private Myadapter myadapter;
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyassit_main);
        initBarUtils.setWindowImmersiveState(this);
        onResume();
        // This adapter is not attached to listView; the list gets an adapter only when the first
        // page arrives in the handler's 4096 case.
        myadapter = new Myadapter(Addinfos);
        neterrorview = (LoadDataLayout)findViewById(R.id.neterrorview);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if(CommentUtil.isNetworkConnected(CYassitActivity.this)){
                    currentPageIndex=1;
                    getjfen();
                    // finishRefresh runs right after the thread is started, so the refresh
                    // indicator closes before the page arrives; the rows show up later through the
                    // handler.
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                    neterrorview.setStatus(14);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(CommentUtil.isNetworkConnected(CYassitActivity.this)){
                    // currentPageIndex is not reset here, because after each successful page it
                    // already points at the next page to fetch.
                    getjfen();
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMore();
                    neterrorview.setStatus(14);
                }
            }
        });
        listView = (ListView)findViewById(R.id.acountlist);
        jfen_back = (ImageButton)findViewById(R.id.backbtn);
        jfen_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CYassitActivity.this.finish();
            }
        });
        if(CommentUtil.isNetworkConnected(CYassitActivity.this)){
            currentPageIndex=1;
            getjfen();
        } else {
            neterrorview.setStatus(14);
        }
    }
    /**
     * Reports to the handler with 4096 and the rows, 4101 when a page after the first comes back
     * empty, or 4099 when the first page is empty or anything throws.
     */
    private void getjfen(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Addinfo> getinfos = getJifenList();
                    if(getinfos != null && getinfos.size() > 0){
                        // This runs on a worker thread, so the new rows are handed to the handler
                        // and added to the list on the main thread.
                        handler.obtainMessage(4096, getinfos).sendToTarget();
                    } else {
                        // The handler has no case for 4101, so only its common status update runs
                        // and currentPageIndex stays the same; the next load-more asks for the
                        // same page again.
                        if(currentPageIndex != 1){
                            handler.sendEmptyMessage(4101);
                        } else {
                            handler.sendEmptyMessage(4099);
                        }
                    }
                } catch (Exception e){
                    handler.sendEmptyMessage(4099);
                }
            }
        }).start();
    }
    /*
     * 获取积分明细列表
     */
    public List<Addinfo> getJifenList() throws Exception {
        // Blocks on the network call, so it must run off the main thread, as getjfen does; the
        // page size is fixed at 10 and userid is the customer_id.
        List<Addinfo> retList = new ArrayList<Addinfo>();
        HashMap<String,String> postDataParams = new HashMap<>();
        postDataParams.put("customer_id",userid);
        postDataParams.put("pageNo",currentPageIndex+"");
        postDataParams.put("pagesize","10");
        JSONObject object = HttpUtil.Post("showBFPlatformCustomerAccountMoney.do",postDataParams);
        // getString throws if returncode is absent, and a missing resData makes resData.length()
        // throw on null; both throws reach getjfen's catch and become 4099, while any code other
        // than "00" returns an empty list.
        if (object.getString("returncode").equals("00")) {
            JSONArray resData = object.optJSONArray("resData");
            for (int i = 0; i < resData.length(); i++) {
                JSONObject item = resData.optJSONObject(i);
                Addinfo tm = new Addinfo(item);
                retList.add(tm);
            }
        }
        return retList;
    }
    /**
     * Binds each Addinfo to a recycled row, using ViewHolder so the four TextViews are looked up
     * once per inflated view.
     */
    class Myadapter extends BaseAdapter{
        private List<Addinfo> infoList = new ArrayList<>();
        public Myadapter(List<Addinfo> addlist){
            this.infoList = addlist;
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
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CYassitActivity.this).inflate(R.layout.cyassit_item,null);
                holder.acountdes = (TextView) convertView.findViewById(R.id.acountdes);
                holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
                holder.acountbanl = (TextView) convertView.findViewById(R.id.acountbanl);
                holder.tvchange = (TextView) convertView.findViewById(R.id.tvchange);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Addinfo info = infoList.get(position);
            holder.acountdes.setText(info.retention);
            // Trade ways "4" and "5" show settle_money with a minus sign; every other value shows
            // clear_money with a plus sign, both in the tvtime view.
            if(info.trade_way.equals("4")||info.trade_way.equals("5")) {
                holder.tvtime.setText("-"+info.settle_money);
            } else {
                holder.tvtime.setText("+"+info.clear_money);
            }
            holder.tvchange.setText("余额:"+info.tvbalance);
            holder.acountbanl.setText(info.operate_time);
            return convertView;
        }
    }
    class ViewHolder{
        TextView acountdes;
        TextView tvtime;
        TextView acountbanl;
        TextView tvchange;
    }
    /**
     * Created without an explicit Looper while the activity is being constructed on the main
     * thread, so handleMessage runs there and may update views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Status 11 is set for every message before the switch, including 4101, which has no
            // case of its own.
            neterrorview.setStatus(11);
            switch (msg.what){
                case 4096:
                    // Example: the first load has page 1, so the list is cleared, filled with up
                    // to 10 rows and given a fresh adapter, and the page becomes 2; a later
                    // load-more with page 2 appends its rows and only notifies.
                    if(CYassitActivity.this.currentPageIndex == 1){
                        Addinfos.clear();
                    }
                    Addinfos.addAll((List<Addinfo>) msg.obj);
                    if(CYassitActivity.this.currentPageIndex == 1) {
                        myadapter = new Myadapter(Addinfos);
                        listView.setAdapter(myadapter);
                        myadapter.notifyDataSetChanged();
                    } else {
                        myadapter.notifyDataSetChanged();
                    }
                    CYassitActivity.this.currentPageIndex++;
                    break;
                case 4099:
                    neterrorview.setStatus(12);
                    break;
            }
        }
    };
}
