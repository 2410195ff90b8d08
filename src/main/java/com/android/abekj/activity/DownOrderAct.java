/*
 * Loads a merchant's orders page by page from the getSfgPlatformMcOrderAllV3_1.do endpoint,
 * filtered by a send_status tab and the search text, and shows them in a RecyclerView under a
 * header summary taken from resData1. Every trigger (onResume, a tab, search, pull-to-refresh,
 * load-more) goes through getDateThread, whose background thread calls getOrderList and reports
 * back to the main-thread handler with a message code. The handler alone mutates orderList, builds
 * or notifies the adapter and advances pageIndex, so pageIndex, loading, send_status and orderList
 * form the shared state between these paths. A fresh load must set pageIndex to 1 before calling
 * getDateThread, while load-more reuses the value the handler advanced. Rows also start a
 * confirm-receipt request whose result comes back as a toast.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.adapter.ViewHolder;
import com.android.hmkj.entity.FenqInfo;
import com.android.hmkj.entity.Order;
import com.android.hmkj.entity.downEdBean;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CustomImageView;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.NoScrollRecyclerView;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownOrderAct extends BaseActivity {
    /**
     * Stays null until the first non-empty page reaches the handler, which uses that null check to
     * choose between building the list and only notifying it.
     */
    private BaseRecyclerAdapter<Order> orderBaseRecyclerAdapter;
    /**
     * Replaced each time initFenRecyclerView runs, with the list that call is given.
     */
    private BaseRecyclerAdapter<FenqInfo> fenqInfoBaseRecyclerAdapter;
    private TextView tv_down_01, tv_down_02, tv_down_03, tv_down_04, tv_down_05, tv_down_06, tv_down_07, tv_search;
    private EditText ed_input;
    private Button merchant_back_btn;
    private LoadDataLayout neterrorview;
    private RecyclerView listView;
    /**
     * Page number sent as pageNo on the next request; 1 means a fresh load that replaces the list.
     * The handler increments it after each non-empty page, so after page 1 arrives it is 2 and
     * load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Set true when a request starts and cleared by the handler for list results; load-more does
     * nothing while it is true.
     */
    private boolean loading = false;
    /**
     * Backing list handed to the adapter by reference; changed only in the handler on the main
     * thread, and appended page by page.
     */
    private List<Order> orderList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Replaced from resData1 on every order request and read by the header update posted to the UI
     * thread.
     */
    downEdBean downEdBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_order);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
        // Attached after initViews, because tv_down_02 is null until findViewById has run there.
        tv_down_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DownOrderAct.this, DownOrderFqDetailAct.class));
            }
        });
    }

    /**
     * Resets all three tabs to text_color, then marks red the tab whose value matches n (9, 1 or
     * 2, the same values the three tab listeners store in send_status); any other n leaves none
     * red. It then reloads from page 1, so tapping tv_down_06 sends pageNo=1 with send_status=1.
     */
    private void SelectIndex(int n) {
        tv_down_05.setTextColor(getResources().getColor(R.color.text_color));
        tv_down_06.setTextColor(getResources().getColor(R.color.text_color));
        tv_down_07.setTextColor(getResources().getColor(R.color.text_color));

        if (n == 9) {
            tv_down_05.setTextColor(getResources().getColor(R.color.textred));
        } else if (n == 1) {
            tv_down_06.setTextColor(getResources().getColor(R.color.textred));
        } else if (n == 2) {
            tv_down_07.setTextColor(getResources().getColor(R.color.textred));
        }
        // Without a connection, status 14 is shown and the current list is left as it is.
        if (CommentUtil.isNetworkConnected(this)) {
            pageIndex = 1;
            getDateThread();
        } else {
            neterrorview.setStatus(14);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so after coming back from any screen started
        // here the first page is fetched again and replaces the list.
        if (CommentUtil.isNetworkConnected(this)) {
            pageIndex = 1;
            getDateThread();
        } else {
            neterrorview.setStatus(14);
        }
    }

    /**
     * Filter sent as send_status; it starts at 9, the value the tv_down_05 tab sets.
     */
    private int send_status = 9;

    /**
     * Picks the message from the result: a non-empty list gives 4097; an empty list gives 4101
     * past page 1 and 4099 on page 1; any exception also gives 4099.
     */
    public void getDateThread() {
        // The request runs off the main thread, and all UI changes go back through the handler.
        // The loaded page is passed with 4097, and orderList is filled in the handler on the main
        // thread.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Order> o = getOrderList();
                    if (o != null && o.size() > 0) {
                        // arg1 carries the pageIndex used for this request, so the handler can
                        // tell a first page (arg1 == 1) from an appended one.
                        handler.sendMessage(handler.obtainMessage(4097, pageIndex, 0, o));
                    } else {
                        if (pageIndex != 1) { //到了底部
                            // The handler has no case for 4101, but its common steps still run:
                            // status 11 is set and loading is cleared, so a later load-more can
                            // start.
                            handler.sendEmptyMessage(4101);
                        } else {  //一条订单都没有
                            handler.sendEmptyMessage(4099);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A network error, or a JSONException from a missing returncode, is handled
                    // like an empty first page.
                    handler.sendEmptyMessage(4099);
                }
            }
        }).start();

    }

    //获取订单列表
    public List<Order> getOrderList() throws Exception {
        List<Order> orderList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", userid);//商户id
        // The search text is read when the request is built, so the query uses whatever is typed
        // at that moment; an empty field is sent as an empty string.
        params.put("p_name", ed_input.getText().toString());
        params.put("pageNo", "" + pageIndex);//页数
        params.put("send_status", "" + send_status);//状态
        // Fixed page size of 10 rows per pageNo.
        params.put("pagesize", "10");//每页显示条数
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject json = HttpUtil.PostsfgJson("getSfgPlatformMcOrderAllV3_1.do", params);
        // getString throws when returncode is absent, which ends this call and makes getDateThread
        // send 4099.
        String returncode = json.getString("returncode");
        downEdBean = GsonUtil.gsonToBean(json.optJSONObject("resData1"), downEdBean.class);
        // The header views belong to the main thread, so their update is posted there instead of
        // being done on this background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each amount line is title, colon, amount and 元; a title "A" with amount 50 shows
                // "A:50元".
                tv_down_01.setText(downEdBean.limit_pay_balance_amt_title + ":" + downEdBean.limit_pay_balance_amt + "元");
                tv_down_02.setText(downEdBean.stage_pay_note);
                tv_down_03.setText(downEdBean.limit_pay_amt_title + ":" + downEdBean.limit_pay_amt + "元");
                tv_down_04.setText(downEdBean.stage_next_pay_note);
            }
        });
        // Any other returncode skips parsing and returns the empty list, which getDateThread maps
        // to 4099 or 4101.
        if (returncode.equals("00")) {
            JSONArray resData = json.optJSONArray("resData");
            for (int i = 0; i < resData.length(); i++) {
                JSONObject resDataJSON = resData.optJSONObject(i);
                // Each array element becomes an Order through its JSONObject constructor, in
                // server order.
                Order order = new Order(resDataJSON);
                orderList.add(order);
            }
        }
        return orderList;
    }

    /**
     * Must run before any load, because the request code and the handler read the views bound
     * here.
     */
    private void initViews() {
        tv_down_01 = (TextView) findViewById(R.id.tv_down_01);
        tv_down_02 = (TextView) findViewById(R.id.tv_down_02);
        tv_down_03 = (TextView) findViewById(R.id.tv_down_03);
        tv_down_04 = (TextView) findViewById(R.id.tv_down_04);
        tv_down_05 = (TextView) findViewById(R.id.tv_down_05);
        tv_down_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send_status is stored before SelectIndex so the request it starts already uses
                // the new filter.
                send_status = 9;
                SelectIndex(send_status);
            }
        });
        tv_down_06 = (TextView) findViewById(R.id.tv_down_06);
        tv_down_06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_status = 1;
                SelectIndex(send_status);
            }
        });
        tv_down_07 = (TextView) findViewById(R.id.tv_down_07);
        tv_down_07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_status = 2;
                SelectIndex(send_status);
            }
        });
        ed_input = (EditText) findViewById(R.id.ed_input);
        tv_search = (TextView) findViewById(R.id.tv_search);
        neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentUtil.isNetworkConnected(DownOrderAct.this)) {
                    // Status 10 is shown before the search request, and pageIndex is reset so the
                    // results replace the list.
                    neterrorview.setStatus(10);
                    pageIndex = 1;
                    getDateThread();
                } else {
                    neterrorview.setStatus(14);
                }
            }
        });
        listView = (RecyclerView) findViewById(R.id.orderListView2);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (CommentUtil.isNetworkConnected(DownOrderAct.this)) {
                    pageIndex = 1;
                    getDateThread();
                } else {
                    neterrorview.setStatus(14);
                }
                // Called at once, not when data arrives; the list changes later, when the handler
                // receives the result.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (CommentUtil.isNetworkConnected(DownOrderAct.this)) {
                    // pageIndex is not reset here, so the page the handler last advanced to is
                    // requested; while a request is running the gesture is ignored, so the same
                    // page is not asked for twice.
                    if (!loading) {
                        getDateThread();
                    }
                } else {
                    neterrorview.setStatus(14);
                }
                refreshLayout.finishLoadMore();
            }
        });
        merchant_back_btn = (Button) findViewById(R.id.merchant_back_btn);
        merchant_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called by the handler on the first non-empty page. The adapter keeps the orderList
     * reference, so later pages only need notifyDataSetChanged.
     */
    private void initOrderRecyclerView() {
        LayoutManagerTool.Builder builder = new LayoutManagerTool.Builder(DownOrderAct.this, listView).canScroll(true);
        builder.build().linearLayoutMgr();
        orderBaseRecyclerAdapter = new BaseRecyclerAdapter<Order>(DownOrderAct.this, R.layout.down_order_list_item, orderList) {
            @Override
            public void convert(ViewHolder holder, final Order bean, int position) {
                // Binds one Order to a row; the button setup below depends on plat_audit_status
                // and send_status.
                holder.setText(R.id.tv_shop_name, bean.StoreName);
                holder.setText(R.id.tvgoodname, bean.p_name);
                holder.setText(R.id.goodfq, "分期:￥" + bean.stage_pay);
                holder.setOnClickListener(R.id.tv_order_th, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DownOrderAct.this, KFHelpActivity.class);
                        startActivity(intent);
                    }
                });
                holder.setText(R.id.tv_buy_time, bean.add_time);
                CustomImageView goodimg = (CustomImageView) holder.getView(R.id.goodimg);
                try {
                    // products holds a JSON array as text; only its first item gives the price and
                    // image. A parse failure is logged and the row keeps its other fields.
                    JSONArray jsonArray = new JSONArray(bean.products);
                    if (jsonArray.length() > 0) {
                        JSONObject pro = jsonArray.getJSONObject(0);
                        holder.setText(R.id.goodprice, "价格:￥" + pro.optString("p_m_price"));
                        SpaceApplication.imageLoader.displayImage(pro.optString("show_img_url"), goodimg, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Status "1" and status "3" set the buttons the same way and differ only in the
                // status text: only tv_one_pay is enabled, and it opens DownContractAct with the
                // order number.
                if (bean.plat_audit_status.equals("1")) {  //审核中
                    holder.setText(R.id.tv_order_statuse, "审核中");
                    holder.setTextColor(R.id.tv_aceept, R.color.gray);
                    holder.setEnabled(R.id.tv_aceept, false);
                    holder.setTextColor(R.id.tv_kd, R.color.gray);
                    holder.setEnabled(R.id.tv_kd, false);
                    holder.setTextColor(R.id.tv_one_pay, R.color.white);
                    holder.setEnabled(R.id.tv_one_pay, true);
                    holder.setBackgroundResource(R.id.tv_one_pay, R.drawable.blud_r10);
                    holder.setTextColor(R.id.tv_contact, R.color.gray);
                    holder.setEnabled(R.id.tv_contact, false);
                    holder.setOnClickListener(R.id.tv_one_pay, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(DownOrderAct.this, DownContractAct.class);
                            intent.putExtra("orderno", bean.OrderNo);
                            startActivity(intent);
                        }
                    });
                } else if (bean.plat_audit_status.equals("3")) {  //审核失败
                    holder.setText(R.id.tv_order_statuse, "审核失败，请联系客服");
                    holder.setTextColor(R.id.tv_aceept, R.color.gray);
                    holder.setEnabled(R.id.tv_aceept, false);
                    holder.setTextColor(R.id.tv_kd, R.color.gray);
                    holder.setEnabled(R.id.tv_kd, false);
                    holder.setTextColor(R.id.tv_one_pay, R.color.white);
                    holder.setEnabled(R.id.tv_one_pay, true);
                    holder.setBackgroundResource(R.id.tv_one_pay, R.drawable.blud_r10);
                    holder.setTextColor(R.id.tv_contact, R.color.gray);
                    holder.setEnabled(R.id.tv_contact, false);
                    holder.setOnClickListener(R.id.tv_one_pay, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(DownOrderAct.this, DownContractAct.class);
                            intent.putExtra("orderno", bean.OrderNo);
                            startActivity(intent);
                        }
                    });
                } else if (bean.plat_audit_status.equals("2")) {  // 审核通过
                    holder.setTextColor(R.id.tv_aceept, R.color.text_color);
                    holder.setBackgroundResource(R.id.tv_aceept, R.drawable.blud_r10);
                    holder.setTextColor(R.id.tv_kd, R.color.text_color);
                    holder.setEnabled(R.id.tv_kd, true);
                    holder.setEnabled(R.id.tv_aceept, true);
                    holder.setBackgroundResource(R.id.tv_kd, R.drawable.blud_r10);
                    holder.setTextColor(R.id.tv_one_pay, R.color.gray);
                    holder.setEnabled(R.id.tv_one_pay, false);
                    holder.setBackgroundResource(R.id.tv_one_pay, R.drawable.wd_gb_r10);
                    holder.setTextColor(R.id.tv_contact, R.color.text_color);
                    holder.setEnabled(R.id.tv_contact, true);
                    holder.setBackgroundResource(R.id.tv_contact, R.drawable.blud_r10);
                    holder.setOnClickListener(R.id.tv_kd, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DownOrderAct.this, DownWulAct.class);
                            Bundle bundle = new Bundle();
                            // The whole Order goes to DownWulAct as a Serializable under
                            // "orderinfo", with type 1.
                            bundle.putSerializable("orderinfo", bean);
                            bundle.putInt("type", 1);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    holder.setOnClickListener(R.id.tv_contact, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // sign_status "0" opens DownContractAct; any other value opens
                            // DownCantractAct; both get the order number.
                            if (bean.sign_status.equals("0")) {
                                Intent intent = new Intent();
                                intent.setClass(DownOrderAct.this, DownContractAct.class);
                                intent.putExtra("orderno", bean.OrderNo);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(DownOrderAct.this, DownCantractAct.class);
                                intent.putExtra("orderno", bean.OrderNo);
                                startActivity(intent);
                            }
                        }
                    });
                    holder.setOnClickListener(R.id.tv_aceept, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the confirm-receipt request; its outcome is shown only as a
                            // toast, and the list is not reloaded.
                            AceepGoodThread(bean.OrderNo);
                        }
                    });
                    if (bean.send_status.equals("0")) { //待发货
                        holder.setText(R.id.tv_order_statuse, "待发货");
                    } else if (bean.send_status.equals("1")) {  //发货中
                        holder.setText(R.id.tv_order_statuse, "发货中");
                    } else if (bean.send_status.equals("2")) {  //已完成
                        // A completed order greys and disables tv_aceept again after the
                        // audit-passed branch had enabled it.
                        holder.setText(R.id.tv_order_statuse, "已完成");
                        holder.setTextColor(R.id.tv_aceept, R.color.gray);
                        holder.setEnabled(R.id.tv_aceept, false);
                        holder.setBackgroundResource(R.id.tv_aceept, R.drawable.wd_gb_r10);
                    }
                }
                // The row tap ignores the audit status: sign_status "0" opens DownContractAct,
                // otherwise DownOrderDetail.
                holder.setOnRootClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.sign_status.equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(DownOrderAct.this, DownContractAct.class);
                            intent.putExtra("orderno", bean.OrderNo);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(DownOrderAct.this, DownOrderDetail.class);
                            intent.putExtra("orderno", bean.OrderNo);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        listView.setAdapter(orderBaseRecyclerAdapter);
        orderBaseRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Runs AceepGood off the main thread; any exception there is reported as 4103.
     */
    public void AceepGoodThread(String no) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AceepGood(no);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4103);
                }
            }
        }).start();
    }

    //确认收货
    public void AceepGood(String no) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", userid); // 用户ID
        params.put("order_no", no);
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject json = HttpUtil.PostsfgJson("manageSfgPlatOrderSignForV3_1.do", params);
        String returncode = json.getString("returncode");
        if (returncode.equals("00")) {
            handler.sendEmptyMessage(4102);
        } else {
            handler.sendEmptyMessage(4103);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and orderList. Status 11 is set for every message.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            neterrorview.setStatus(11);
            // 4102 and 4103 come from confirm-receipt requests, which never set loading, so they
            // leave the guard of a running list request in place.
            if (msg.what != 4102 && msg.what != 4103) {
                loading = false;
            }
            switch (msg.what) {
                case 4097:
                    // A first page replaces the list: 20 rows from pages 1–2 plus a refresh that
                    // returns 10 rows leaves 10 rows, and pageIndex becomes 2.
                    if (msg.arg1 == 1) {  //数据来刷新的
                        orderList.clear();
                    }
                    orderList.addAll((List<Order>) msg.obj);
                    // The adapter is built once over the shared orderList and then notified, so
                    // it always shows the whole list so far, not just the last page.
                    if (orderBaseRecyclerAdapter == null) {
                        initOrderRecyclerView();
                    } else {
                        orderBaseRecyclerAdapter.notifyDataSetChanged();
                    }
                    // Advanced only after a non-empty page, so empty or failed loads ask for the
                    // same page again next time.
                    pageIndex++;
                    break;
                case 4099:
                    if (adapter != null) {
                        adapter.clear();
                    }
                    // Only an empty or failed first page clears the shown rows; a failed load-more
                    // keeps the rows already loaded before status 12 is shown.
                    if (pageIndex == 1 && orderBaseRecyclerAdapter != null) {
                        orderList.clear();
                        orderBaseRecyclerAdapter.notifyDataSetChanged();
                    }
                    neterrorview.setStatus(12);
                    break;
                case 4102:
                    ToastUtil.showToast(DownOrderAct.this, "确认收货成功");
                    break;
                case 4103:
                    ToastUtil.showToast(DownOrderAct.this, "确认收货失败");
                    break;
            }
        }
    };

    private ComAdapter<Order> adapter;  //订单结果的适配器

    /**
     * Shows the given installment list in a non-scrolling RecyclerView; tapping a row opens
     * CreditOderPayAct with the passed order number and that row's pay_type as a string.
     */
    private void initFenRecyclerView(NoScrollRecyclerView listView, List<FenqInfo> fenqInfos, final String no) {
        LayoutManagerTool.Builder builder = new LayoutManagerTool.Builder(DownOrderAct.this, listView).canScroll(false);
        builder.build().linearLayoutMgr();
        fenqInfoBaseRecyclerAdapter = new BaseRecyclerAdapter<FenqInfo>(DownOrderAct.this, R.layout.item_fenq, fenqInfos) {
            @Override
            public void convert(ViewHolder holder, final FenqInfo bean, int position) {
                // Each row shows 第, the pay_type and 期, the payment time, and two amounts in 元.
                holder.setText(R.id.tv_type, "第" + bean.getPay_type() + "期");
                holder.setText(R.id.tv_pay_time, "付款时间:" + bean.getStage_time());
                holder.setText(R.id.tv_pay, bean.getStage_pay() + "元");
                holder.setText(R.id.tv_old_pay, bean.getStage_fee_pay() + "元");

                // stage_status "0", "2" and "1" each set their own button text and color (blue,
                // textred, green); any other value leaves btn_pay as it was bound before.
                if (bean.getStage_status().equals("0")) {  //还没有产生付款
                    holder.setText(R.id.btn_pay, "现在付");
                    holder.setTextColor(R.id.btn_pay, R.color.blue);
                } else if (bean.getStage_status().equals("2")) { //以违约，请付款
                    holder.setText(R.id.btn_pay, "以违约,请付款");
                    holder.setTextColor(R.id.btn_pay, R.color.textred);
                } else if (bean.getStage_status().equals("1")) {  //已还款
                    holder.setText(R.id.btn_pay, "已付款");
                    holder.setTextColor(R.id.btn_pay, R.color.green);
                }

                holder.setOnRootClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DownOrderAct.this, CreditOderPayAct.class);
                        intent.putExtra("orderno", no);
                        intent.putExtra("pay_type", "" + bean.getPay_type());
                        startActivity(intent);
                    }

                });
            }
        };
        listView.setAdapter(fenqInfoBaseRecyclerAdapter);
        fenqInfoBaseRecyclerAdapter.notifyDataSetChanged();
    }
}
