/*
 * Shows the user's account movements as a paged list that grows on pull-up and restarts on
 * pull-down. Each load shows a progress dialog and runs getmuinfo() on a worker thread, which
 * requests page pageIndex ten rows at a time and parses resData into CreditComeBean items. The
 * parsed page is handed to the main thread, which clears the shared getFenqInfos list for page 1
 * and appends to it otherwise. The 4097 message that follows then builds or refreshes the adapter
 * over that same list. pageIndex advances only after a successful page, so a failed load asks for
 * the same page next time.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.adapter.ViewHolder;
import com.android.hmkj.entity.CreditComeBean;
import com.android.hmkj.entity.Order;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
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

/**  提现列表
 */
public class CreditComeList extends BaseActivity implements View.OnClickListener {
    private RecyclerView comcycle;
    private SmartRefreshLayout refreshLayout;
    private Button backBtn;
    private BaseRecyclerAdapter<CreditComeBean> fenqInfoBaseRecyclerAdapter;
    private String resultStr;
    /**
     * Runs on the main thread and first dismisses, for every message, the progress dialog that
     * getblandata() started.
     */
    final Handler myhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {

                case 4097:
                    initFenRecyclerView();
                    break;
                case 36865:
                    Toast.makeText(CreditComeList.this, Stringutil.isEmptyString(resultStr)?"操作失败！请刷新":resultStr, Toast.LENGTH_SHORT).show();
                    break;
                case 4104:
                    ShowAlter("安全提示","　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录",true,10);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_come_list);

        initBarUtils.setWindowImmersiveState(this);
        initViews();
        // With no network nothing is requested and no message appears. The list stays empty until
        // a pull-down refresh or a load-more starts a request.
        if (CommentUtil.isNetworkConnected(this)) {
            pageIndex = 1;
            getblandata();
        }
    }


    private void getblandata() {
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }

            }
        }).start();

    }

    public void getmuinfo() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        map.put("pageNo", pageIndex+"");
        map.put("pagesize", "10");
        map.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsonObject = HttpUtil.PostJson("showXYGPlatformCustomerAccountMoneyV2_7_1.do", map);
        String resultCode = jsonObject.getString("returncode");
        if (resultCode.equals("00")) {
            JSONArray changesStr = jsonObject.optJSONArray("resData");
            List<CreditComeBean> getFenqInfocomList = GsonUtil.gsonToList(changesStr, CreditComeBean.class);
            // Captured before pageIndex++ below, so the posted runnable still knows this was page
            // 1, even though it runs later on the main thread.
            final boolean firstPage = pageIndex == 1;
            final List<CreditComeBean> pageList = getFenqInfocomList;
            // The list is changed only on the main thread, where the adapter reads it. Posting
            // before sendEmptyMessage(4097) queues the append ahead of the refresh message, so
            // initFenRecyclerView sees the new rows.
            myhandler.post(new Runnable() {
                public void run() {
                    if (firstPage) getFenqInfos.clear();
                    getFenqInfos.addAll(pageList);
                }
            });
            // For example, after page 1 succeeds pageIndex becomes 2, so the next load-more asks
            // for page 2.
            pageIndex++;
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }

    }


    List<Order> list = new ArrayList<>();
    private int pageIndex=1;
    List<CreditComeBean> getFenqInfos = new ArrayList<>();
    private void initViews(){
        backBtn = (Button) findViewById(R.id.back_btn);
        comcycle = (RecyclerView) findViewById(R.id.comcycle);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                pageIndex = 1;
                getblandata();
                // The refresh indicator is closed as soon as the request starts; the progress
                // dialog shows the wait until the data arrives.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // Load-more keeps pageIndex as the last successful page left it, so it fetches the
                // page after that one.
                getblandata();
                refreshLayout.finishLoadMore();
            }
        });
        backBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    /**
     * The first successful load builds the adapter over the shared getFenqInfos list; later loads
     * update it.
     */
    private void initFenRecyclerView(){
        if (fenqInfoBaseRecyclerAdapter != null) {
            fenqInfoBaseRecyclerAdapter.notifyDataSetChanged();
            return;
        }
        // The layout manager is attached only once, on the same first pass that creates the
        // adapter.
        new LayoutManagerTool.Builder(this, comcycle).build().linearLayoutMgr();
        fenqInfoBaseRecyclerAdapter = new BaseRecyclerAdapter<CreditComeBean>(this,R.layout.credit_com_list_item,getFenqInfos) {

            @Override
            public void convert(ViewHolder holder, CreditComeBean order, int position) {
                // trade_way "1" is a reward and shows "+" with clear_money, so 12.50 shows as
                // "+12.50". Any other value is a withdrawal and shows "-" with settle_money.
                if (order.getTrade_way().equals("1")){
                    //收入
                    holder.setText(R.id.tv_type, "推广奖励");
                    holder.setText(R.id.tv_come,"+"+ order.getClear_money());
                }else {
                    //支出
                    holder.setText(R.id.tv_type, "会员提现");
                    holder.setText(R.id.tv_come, "-"+order.getSettle_money());
                }
                holder.setText(R.id.tv_balance, "余额" +order.getBalance());
                holder.setText(R.id.tv_time, order.getOperate_time_str());
            }
        };
        comcycle.setAdapter(fenqInfoBaseRecyclerAdapter);
        fenqInfoBaseRecyclerAdapter.notifyDataSetChanged();
    }
}
