/*
 * Shows the user's points history as a paged list with pull-to-refresh and load-more. onResume and
 * pull-to-refresh reset currentPageIndex to 1, while load-more keeps its value. getjfen captures
 * that page number, fetches the page through getJifenList on a worker thread, and sends the rows
 * with the page number to handler. On the main thread, handler appends the rows only when that
 * number still equals currentPageIndex, clearing the list first for page 1, and then advances the
 * counter. Addinfos and currentPageIndex are therefore changed only on the main thread.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.adapter.ViewHolder;
import com.android.hmkj.entity.adJfBean;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的积分详情
 */

public class mineJfDetailsAct extends BaseActivity {

    private ImageButton jfen_back;
    private RecyclerView listView;

    /**
     * The 1-based page to request next. Only the handler advances it, after a page has been
     * accepted.
     */
    private int currentPageIndex = 1;


    private SmartRefreshLayout refreshLayout;


    private BaseRecyclerAdapter<adJfBean> myadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_jf_details);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        refreshLayout = findViewById(R.id.refreshLayout);
        // The spinner is closed right away because getjfen only starts a background thread. The
        // same holds for finishLoadMore below.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            refreshlayout.finishRefresh();
            currentPageIndex = 1;
            getjfen();
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            getjfen();
            refreshlayout.finishLoadMore();
        });
        listView = (RecyclerView) findViewById(R.id.acountlist);

        jfen_back = findViewById(R.id.backbtn);

        filljfView();
        jfen_back.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentPageIndex = 1;
        getjfen();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4096:
                    // A page that no longer matches the counter was already added or belongs to
                    // an older load, so it is dropped.
                    if (msg.arg1 == currentPageIndex) {
                        if (currentPageIndex == 1) {
                            Addinfos.clear();
                        }
                        Addinfos.addAll((List<adJfBean>) msg.obj);
                        myadapter.notifyDataSetChanged();
                        // For example, two loads started while the counter is 2 both carry page 2.
                        // The first reply adds its rows and moves the counter to 3, so the second
                        // reply is dropped.
                        currentPageIndex++;
                    }
                    break;
                case 4101://大于最大页
                    break;
                case 4099:
                    ToastUtils.showShort("请求失败");
                    break;
            }
        }
    };

    /**
     * The page is loaded on a worker thread, and Addinfos is changed on the main thread.
     */
    private void getjfen() {
        // Captured on the calling thread, so the request and its reply agree on one page even if
        // the counter changes meanwhile.
        final int page = currentPageIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<adJfBean> newinfo = getJifenList(page);
                    // An empty page after page 1 sends 4101, which the handler ignores as the end
                    // of the list. An empty first page shows the failure toast. A non-"00"
                    // returncode also yields an empty list and follows the same path.
                    if (newinfo != null && newinfo.size() > 0) {
                        handler.obtainMessage(4096, page, 0, newinfo).sendToTarget();
                    } else {
                        if (page != 1) {
                            handler.sendEmptyMessage(4101);
                        } else {
                            handler.sendEmptyMessage(4099);
                        }

                    }
                } catch (Exception ex) {
                    handler.sendEmptyMessage(4099);//网络异常
                }
            }
        }).start();
    }

    private List<adJfBean> Addinfos = new ArrayList<adJfBean>();

    /**
     * Requests the page the counter currently points at.
     */
    public List<adJfBean> getJifenList() throws Exception {
        return getJifenList(currentPageIndex);
    }

    private List<adJfBean> getJifenList(int page) throws Exception {
        List<adJfBean> newlist = new ArrayList<adJfBean>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("pageNo", "" + page);
        // Pages hold 10 rows. pageNo starts at 1.
        params.put("pagesize", "10");
        JSONObject jsonObject = HttpUtil.PostJfJson("getBfjfPointMoneyV3_1.do", params);
        String result = jsonObject.getString("returncode");
        // Any other returncode returns an empty list instead of throwing. A missing returncode
        // makes getString throw, which getjfen turns into 4099.
        if (result.equals("00")) {
            newlist.addAll(GsonUtil.gsonToList(jsonObject.optJSONArray("resData"), adJfBean.class));
        }
        return newlist;
    }

    private void filljfView() {
        new LayoutManagerTool.Builder(this, listView)
                .build().linearLayoutMgr();
        myadapter = new BaseRecyclerAdapter<adJfBean>(mineJfDetailsAct.this,
                R.layout.acount_item, Addinfos) {
            @Override
            public void convert(ViewHolder holder, adJfBean accountBean, int position) {
                holder.setText(R.id.acountdes, accountBean.type_name);
                // Types 1, 2, 5 and 8 show clear_money in red, and types 3, 4, 6 and 7 show
                // settle_money in green. Both get a "+" prefix. Any other type sets no text or
                // color for tvchange here.
                if (accountBean.type == 1 || accountBean.type == 2 || accountBean.type == 5 || accountBean.type == 8) {
                    holder.setText(R.id.tvchange, "+" + accountBean.clear_money);
                    holder.setTextColor(R.id.tvchange, R.color.color_FE4C4A);
                }
                if (accountBean.type == 3 || accountBean.type == 4 || accountBean.type == 6 || accountBean.type == 7) {
                    holder.setText(R.id.tvchange, "+" + accountBean.settle_money);
                    holder.setTextColor(R.id.tvchange, R.color.green);
                }
                holder.setText(R.id.tvtime, accountBean.operate_time);
                holder.setText(R.id.acountbanl, "剩余积分:" + accountBean.balance);

            }
        };
        listView.setAdapter(myadapter);
    }


}
