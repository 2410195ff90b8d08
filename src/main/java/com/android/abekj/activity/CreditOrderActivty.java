/*
 * Shows the credit orders for userid as a paged list, with a product-name search, pull-to-refresh
 * and load-more. Every load goes through getDateThread, which fetches a page of ten on a worker
 * thread through getOrderList and posts the result to handler. Only handler changes orderList,
 * advances pageIndex and binds the adapter, all on the main thread. Each message carries its
 * load's loadSeq and page number, so only the newest load touches the list; page 1 replaces the
 * rows and later pages append to them. Each row's buttons depend on its audit and shipping status,
 * and confirming receipt reports back through AceepGoodThread and the same handler.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditOrderActivty extends BaseActivity {

    private RecyclerView listView;
    private SmartRefreshLayout refreshLayout;
    private Button merchant_back_btn;
    /**
     * Backing list passed by reference to orderBaseRecyclerAdapter. It is changed only inside
     * handler, so the adapter shows each applied page after notifyDataSetChanged.
     */
    private List<Order> orderList=new ArrayList<>();
    private BaseRecyclerAdapter<Order> orderBaseRecyclerAdapter;
    /**
     * Holds the instalment adapter most recently built by initFenRecyclerView. Each bound row
     * replaces it, so it refers only to the last nested list that was bound.
     */
    private BaseRecyclerAdapter<FenqInfo> fenqInfoBaseRecyclerAdapter;
    private EditText ed_input;
    private  TextView tv_search;
    /**
     * Status view that receives these codes: 11 on every handler message, 12 for an empty first
     * page or a failed load, 14 when there is no connection, and 0x0a when a search starts.
     */
    private LoadDataLayout neterrorview;
    /**
     * Views are wired in initViews before the first onResume load, because getOrderList reads
     * ed_input and handler uses neterrorview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_order_list_main);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
    }

    /**
     * One-based number of the next page to request. It is reset to 1 by onResume, search and
     * refresh, and advanced only by handler after a non-empty page has been applied.
     */
    private int pageIndex = 1;
    /** Counts started loads on the main thread, so results of superseded loads are ignored. */
    private int loadSeq = 0;
    /**
     * Reloads from page 1 every time the screen comes to the foreground, so rows appended by
     * load-more are replaced once that first page arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(CommentUtil.isNetworkConnected(this)){
            pageIndex = 1;
            getDateThread();
        }else{
            neterrorview.setStatus(14);
        }
    }

    /**
     * Starts one background load. seq marks the load as the newest, and page records the page it
     * asks for; both are read on the calling thread, and every message sends these captured
     * values. The worker posts 4097 with rows, 4101 for an empty later page, and 4099 for an empty
     * first page or any exception.
     */
    public void getDateThread() {
        final int seq = ++loadSeq;
        final int page = pageIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Order> list = getOrderList();
                    if(list != null && list.size() > 0){
                        // The rows are handed to the handler, which updates orderList on the
                        // main thread.
                        handler.obtainMessage(4097, seq, page, list).sendToTarget();
                    }else{
                        // An empty later page goes to 4101, which handler ignores, so pageIndex
                        // stays put. For example, if page 4 comes back empty, the next load-more
                        // asks for page 4 again.
                        if(page != 1){
                            handler.obtainMessage(4101, seq, page).sendToTarget();
                        }else{
                            handler.obtainMessage(4099, seq, page).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network and parse failures are reported the same way as an empty first page,
                    // whatever page was requested.
                    handler.obtainMessage(4099, seq, page).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Blocking request for one page of ten orders, filtered by the search box text, returning the
     * parsed rows. A returncode other than "00" gives an empty list, not an error. It reads
     * pageIndex and ed_input at the moment it runs on the worker thread.
     */
    public List<Order> getOrderList() throws Exception {
        List<Order> list = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", userid);
        params.put("p_name", ed_input.getText().toString());
        params.put("pageNo", "" + pageIndex);
        params.put("pagesize", "10");
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject json = HttpUtil.PostJson("showXYGPlatformMcOrderAllV2_7_1.do", params);
        // getString throws JSONException when returncode is absent, and getDateThread turns that
        // into 4099.
        String returncode = json.getString("returncode");
        if (returncode.equals("00")) {
            // optJSONArray returns null when resData is missing or is not an array; array.length()
            // then throws, which reaches the caller's catch and becomes 4099.
            JSONArray array = json.optJSONArray("resData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                list.add(new Order(item));
            }
        }
        return list;
    }

    /**
     * Created during activity construction with the no-argument constructor, so it uses the main
     * thread's Looper. Every list change and view update in this class therefore runs there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The status view is reset to 11 before the stale-load checks, so ignored results and
            // receipt toasts change it too.
            neterrorview.setStatus(11);
            switch (msg.what) {
                case 4097:
                    // arg1 is the load's seq; if a newer load has started, this page is dropped.
                    // Example: a search starts seq 5 while a load-more with seq 4 is in flight, so
                    // the seq-4 rows arrive, 4 != 5, and they are discarded.
                    if (msg.arg1 != loadSeq)
                        break;
                    // arg2 is the page these rows belong to: page 1 replaces the list and any
                    // later page appends to it.
                    if (msg.arg2 == 1) {
                        orderList.clear();
                    }
                    orderList.addAll((List<Order>) msg.obj);
                    // The adapter is built the first time a non-empty page arrives; after that the
                    // shared orderList only needs a redraw.
                    if (orderBaseRecyclerAdapter == null)
                        initOrderRecyclerView();
                    else
                        orderBaseRecyclerAdapter.notifyDataSetChanged();
                    // Advanced only after rows are applied. Example: page 1 loads, pageIndex
                    // becomes 2, and the next load-more asks for page 2.
                    pageIndex++;
                    break;
                case 4099:
                    if (msg.arg1 != loadSeq)
                        break;
                    // orderList itself is not cleared in this case; the status view is set to 12.
                    if (adapter != null)
                        adapter.clear();
                    neterrorview.setStatus(12);
                    break;
                // Empty later page: nothing changes apart from the status reset above.
                case 4101:
                    break;
                // Results from AceepGood carry no seq, so they are shown whatever loads are in
                // progress.
                case 4102:
                    ToastUtil.showToast(CreditOrderActivty.this, "确认收货成功");
                    break;
                case 4103:
                    ToastUtil.showToast(CreditOrderActivty.this, "确认收货失败");
                    break;
            }
        }
    };

    private ComAdapter<Order> adapter;
    /**
     * Wires the search box, status view, list, refresh layout and back button. Each load trigger
     * checks the connection first and, with no connection, sets status 14 instead of loading.
     */
    private void initViews() {
        ed_input = (EditText) findViewById(R.id.ed_input);
        tv_search =  (TextView) findViewById(R.id.tv_search);
        neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommentUtil.isNetworkConnected(CreditOrderActivty.this)){
                    // Search restarts at page 1, so the filtered results replace the current list
                    // instead of being appended to it.
                    neterrorview.setStatus(0x0a);
                    pageIndex = 1;
                    getDateThread();
                }else{
                    neterrorview.setStatus(14);
                }
            }
        });

        listView = (RecyclerView) findViewById(R.id.orderListView2);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if(CommentUtil.isNetworkConnected(CreditOrderActivty.this)){
                    pageIndex = 1;
                    getDateThread();
                }else{
                    neterrorview.setStatus(14);
                }
                // finishRefresh runs straight away, not when the worker's page arrives, so the
                // indicator stops before the new rows are applied.
                refreshlayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if(CommentUtil.isNetworkConnected(CreditOrderActivty.this)){
                    // Load-more keeps pageIndex, which handler advanced after the last page it
                    // applied.
                    getDateThread();
                }else{
                    neterrorview.setStatus(14);
                }

                // As with refresh, the indicator ends at once and handler appends the page later.
                refreshlayout.finishLoadMore();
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
     * Builds an adapter over orderList and attaches it on the first successful page. The same list
     * instance is reused, so appended pages appear after the earlier rows.
     */
    private void initOrderRecyclerView() {
        // Sets up a scrolling linear layout on the list before the adapter is attached.
        LayoutManagerTool.Builder builder = new LayoutManagerTool.Builder(this, listView)
                .canScroll(true);
        builder.build().linearLayoutMgr();
        orderBaseRecyclerAdapter = new BaseRecyclerAdapter<Order>(this, R.layout.credit_order_list_item, orderList) {
            @Override
            public void convert(ViewHolder holder, final Order bean, int position) {
                holder.setText(R.id.tv_shop_name, bean.StoreName);
                holder.setText(R.id.tvgoodname, bean.p_name);
                // The return-goods button always opens the support screen, whatever the order's
                // status.
                holder.setOnClickListener(R.id.tv_order_th, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CreditOrderActivty.this, KFHelpActivity.class);
                        startActivity(intent);
                    }
                });
                holder.setText(R.id.tv_buy_time, bean.add_time);
                CustomImageView img = (CustomImageView) holder.getView(R.id.goodimg);
                try {
                    // products is a JSON array string, and only its first entry supplies the price
                    // and image shown. An empty array leaves both unset here, and bad JSON is only
                    // logged.
                    JSONArray array = new JSONArray(bean.products);
                    if (array.length() > 0) {
                        JSONObject jo = array.getJSONObject(0);
                        holder.setText(R.id.goodprice, "￥" + jo.optString("p_m_price"));
                        SpaceApplication.imageLoader.displayImage(jo.optString("show_img_url"), img, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NoScrollRecyclerView fqRecycle = (NoScrollRecyclerView) holder.getView(R.id.fq_recycle);

                // plat_audit_status picks the buttons. "1" and "3" enable only tv_one_pay, which
                // opens the contract screen. "2" enables receipt, logistics and contract and shows
                // instalments. Any other value sets no button state.
                if (bean.plat_audit_status.equals("1")) {
                    holder.setText(R.id.tv_order_statuse, "审核中");
                    holder.setVisibility(R.id.tv_order_fq, View.VISIBLE);

                    holder.setTextColor(R.id.tv_aceept, R.color.gray);
                    holder.setEnabled(R.id.tv_aceept, false);

                    holder.setTextColor(R.id.tv_kd, R.color.gray);
                    holder.setEnabled(R.id.tv_kd, false);

                    holder.setTextColor(R.id.tv_one_pay, R.color.white);
                    holder.setEnabled(R.id.tv_one_pay, true);
                    holder.setBackgroundResource(R.id.tv_one_pay, R.drawable.blud_r10);

                    holder.setTextColor(R.id.tv_contact, R.color.gray);
                    holder.setEnabled(R.id.tv_contact, false);

                    // Instalments stay hidden while the audit is in progress or has failed.
                    fqRecycle.setVisibility(View.GONE);
                     holder.setOnClickListener(R.id.tv_one_pay, new View.OnClickListener() {
                                 @Override
                                   public void onClick(View v) {

                                        Intent intent = new Intent();
                                         intent.setClass(CreditOrderActivty.this, CreditContractAct.class);
                                          intent.putExtra("orderno", bean.OrderNo);
                                         startActivity(intent);

                                      }
                               });
                }else if (bean.plat_audit_status.equals("3")) {
                    // Same buttons and target as status "1"; only the label differs.
                    holder.setText(R.id.tv_order_statuse, "审核失败，请联系客服");
                    holder.setVisibility(R.id.tv_order_fq, View.VISIBLE);

                    holder.setTextColor(R.id.tv_aceept, R.color.gray);
                    holder.setEnabled(R.id.tv_aceept, false);

                    holder.setTextColor(R.id.tv_kd, R.color.gray);
                    holder.setEnabled(R.id.tv_kd, false);

                    holder.setTextColor(R.id.tv_one_pay, R.color.white);
                    holder.setEnabled(R.id.tv_one_pay, true);
                    holder.setBackgroundResource(R.id.tv_one_pay, R.drawable.blud_r10);

                    holder.setTextColor(R.id.tv_contact, R.color.gray);
                    holder.setEnabled(R.id.tv_contact, false);

                    fqRecycle.setVisibility(View.GONE);
                    holder.setOnClickListener(R.id.tv_one_pay, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.setClass(CreditOrderActivty.this, CreditContractAct.class);
                            intent.putExtra("orderno", bean.OrderNo);
                            startActivity(intent);

                        }
                    });
                } else if (bean.plat_audit_status.equals("2")) {
                    // Approved order: tv_order_fq is hidden and the status label is taken from
                    // send_status further down.
                    holder.setVisibility(R.id.tv_order_fq, View.GONE);

                    holder.setTextColor(R.id.tv_aceept, R.color.text_color);
                    holder.setBackgroundResource(R.id.tv_aceept, R.drawable.blud_r10);
                    holder.setEnabled(R.id.tv_aceept, true);

                    holder.setTextColor(R.id.tv_kd, R.color.text_color);
                    holder.setEnabled(R.id.tv_kd, true);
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
                            Intent intent = new Intent(CreditOrderActivty.this, MyWlInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("orderinfo", bean);
                            bundle.putInt("type", 1);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    holder.setOnClickListener(R.id.tv_contact, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // sign_status "0" opens CreditContractAct and any other value opens
                            // CreditCantractAct; both get the order number.
                            if (bean.sign_status.equals("0")) {
                                Intent intent = new Intent();
                                intent.setClass(CreditOrderActivty.this, CreditContractAct.class);
                                intent.putExtra("orderno", bean.OrderNo);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(CreditOrderActivty.this, CreditCantractAct.class);
                                intent.putExtra("orderno", bean.OrderNo);
                                startActivity(intent);
                            }
                        }
                    });
                    holder.setOnClickListener(R.id.tv_aceept, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs the receipt request off the main thread. The row is not
                            // reloaded afterwards; only a toast reports the result.
                            AceepGoodThread(bean.OrderNo);
                        }
                    });

                    // send_status sets the label. "2" then turns off the receipt button that was
                    // enabled just above, so this step must come after that setup. Other values
                    // leave the label as it was.
                    if (bean.send_status.equals("0")) {
                        holder.setText(R.id.tv_order_statuse, "待发货");
                    } else if (bean.send_status.equals("1")) {
                        holder.setText(R.id.tv_order_statuse, "发货中");
                    } else if (bean.send_status.equals("2")) {
                        holder.setText(R.id.tv_order_statuse, "已完成");
                        holder.setTextColor(R.id.tv_aceept, R.color.gray);
                        holder.setEnabled(R.id.tv_aceept, false);
                        holder.setBackgroundResource(R.id.tv_aceept, R.drawable.wd_gb_r10);
                    }
                    // Made visible first, so a recycled row that was hidden before shows again
                    // when this order has instalments.
                    fqRecycle.setVisibility(View.VISIBLE);
                   // A null or empty fenarray hides fqRecycle.
                   if (bean.fenarray != null && bean.fenarray.length() > 0) {
                        // fenarray is parsed into FenqInfo items, and each row gets its own nested
                        // adapter.
                        List<FenqInfo> list = GsonUtil.gsonToList(bean.fenarray, FenqInfo.class);
                        initFenRecyclerView(fqRecycle, list, bean.OrderNo);
                    } else {
                        fqRecycle.setVisibility(View.GONE);
                    }
                }

                // For every audit status, the whole row opens the contract screen while
                // sign_status is "0" and the order detail screen otherwise.
                holder.setOnRootClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.sign_status.equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(CreditOrderActivty.this, CreditContractAct.class);
                            intent.putExtra("orderno", bean.OrderNo);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CreditOrderActivty.this, CreditOrderDetailAct.class);
                            intent.putExtra("orderno", bean.OrderNo);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        // Attached once; later pages reuse this adapter through notifyDataSetChanged in handler.
        listView.setAdapter(orderBaseRecyclerAdapter);
        orderBaseRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Posts 4103 if the request throws; otherwise AceepGood posts the result itself.
     */
    public void AceepGoodThread(final String no) {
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

    /**
     * Blocking receipt confirmation for one order, called only from AceepGoodThread. returncode
     * "00" posts 4102 and any other code posts 4103; a missing returncode throws to the caller.
     */
    public void AceepGood(String no) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", userid);
        params.put("order_no", no);
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject json = HttpUtil.PostJson("manageXYGPlatOrderSignForV2_7_1.do", params);
        String returncode = json.getString("returncode");
        if (returncode.equals("00")) {
            handler.sendEmptyMessage(4102);
        } else {
            handler.sendEmptyMessage(4103);
        }
    }

    /**
     * Fills one row's nested instalment list, built with canScroll(false). no is the order number
     * that every item passes on to the payment screen.
     */
    private void initFenRecyclerView(NoScrollRecyclerView mRecyclerView, List<FenqInfo> list, final String no) {
        LayoutManagerTool.Builder builder = new LayoutManagerTool.Builder(this, mRecyclerView)
                .canScroll(false);
        builder.build().linearLayoutMgr();
        fenqInfoBaseRecyclerAdapter = new BaseRecyclerAdapter<FenqInfo>(this, R.layout.item_fenq, list) {

            @Override
            public void convert(ViewHolder holder, final FenqInfo bean, int position) {
                holder.setText(R.id.tv_type, "第" + bean.getPay_type() + "期");
                holder.setText(R.id.tv_pay_time, "付款时间:" + bean.getStage_time());
                holder.setText(R.id.tv_pay, bean.getStage_pay() + "元");
                holder.setText(R.id.tv_old_pay, bean.getStage_fee_pay() + "元");

                // stage_status picks the button label and colour for "0", "2" and "1". Any other
                // value leaves what a recycled view showed before.
                if (bean.getStage_status().equals("0")) {
                    holder.setText(R.id.btn_pay, "现在付");
                    holder.setTextColor(R.id.btn_pay, R.color.blue);
                } else if (bean.getStage_status().equals("2")) {
                    holder.setText(R.id.btn_pay, "以违约,请付款");
                    holder.setTextColor(R.id.btn_pay, R.color.textred);
                } else if (bean.getStage_status().equals("1")) {
                    holder.setText(R.id.btn_pay, "已付款");
                    holder.setTextColor(R.id.btn_pay, R.color.green);
                }

                // Every instalment row, paid or not, opens the payment screen with the order
                // number and its instalment number as a string.
                holder.setOnRootClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CreditOrderActivty.this, CreditOderPayAct.class);
                        intent.putExtra("orderno", no);
                        intent.putExtra("pay_type", "" + bean.getPay_type());
                        startActivity(intent);
                    }
                });

            }
        };

        mRecyclerView.setAdapter(fenqInfoBaseRecyclerAdapter);
        fenqInfoBaseRecyclerAdapter.notifyDataSetChanged();
    }

}
