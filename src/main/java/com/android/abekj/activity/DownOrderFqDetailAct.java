/*
 * Shows a user's installment bill for one month and lets them step between months. The fields
 * month, year and the "yyyy-MM" string date together hold the selected month; the previous and
 * next arrows change them and call getadvdata, which clears the page and runs getmuinfo on a
 * worker thread. getmuinfo posts the month to the server and, on a "00" reply, applies the parsed
 * FqInfoBean on the main thread only if date still matches the month it asked for. The
 * current-bill and order-list links pass that bean to other screens, while the all-bills link
 * makes its own request through AllPayThread.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.entity.FqInfoBean;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 信用分期账单界面
 */
public class DownOrderFqDetailAct extends BaseActivity {

    private ImageView merchant_back_btn;
    private TextView tv_up_month;
    private TextView tv_next_month;
    /**
     * With year, the month being viewed (1 to 12); the arrow handlers keep both in step with date.
     */
    private int month;
    private int year;

    private TextView tv_current_month;
    /**
     * Gives the initial value of date; the arrow handlers rebuild the same shape by hand.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Selected month sent as stage_month, e.g. "<year>-03"; also passed as the month extra for the
     * current bill.
     */
    private String date;
    private TextView tv_money;
    /**
     * Last returnmsg from either request, shown as a toast on failure.
     */
    private String resultStr;
    /**
     * Bean for the month shown; null while a request is pending or after it failed, which the link
     * handlers treat as nothing to open.
     */
    private FqInfoBean fqInfoBean;
    private TextView tv_mx_num;
    private TextView tv_current_pay;
    private RelativeLayout rel_mx;
    private TextView tv_fq_01;
    private TextView tv_jz_zq;
    private TextView tv_fq_02;
    private TextView tv_czr;
    private TextView tv_fq_03;
    private TextView tv_zhfk;
    private TextView tv_all_pay;
    private TextView tv_last_day;
    private TextView tv_wy_tag;
    private TextView tv_zd_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_order_fq_detail);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_wy_tag = (TextView) findViewById(R.id.tv_wy_tag);
        onResume();
        tv_current_pay = (TextView) findViewById(R.id.tv_current_pay);// 查看本期账单
        tv_current_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until a bill for the shown month has loaded.
                if (fqInfoBean == null) {
                    return;
                }
                Intent intent = new Intent(DownOrderFqDetailAct.this, DownFqPayAct.class);
                Bundle bundle = new Bundle();
                // Type "1" with a month marks a single-month bill, in contrast to type "99" with
                // an empty month sent by AllPayThread.
                intent.putExtra("type", "1");
                intent.putExtra("month", date);
                bundle.putSerializable("fqInfoBean", fqInfoBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        tv_all_pay = (TextView) findViewById(R.id.tv_all_pay);// 查看全部账单
        tv_all_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches all bills on a worker thread instead of reusing fqInfoBean.
                getAllPayThread();
            }
        });

        tv_mx_num = (TextView) findViewById(R.id.tv_mx_num);
        rel_mx = (RelativeLayout) findViewById(R.id.rel_mx); // 查看订单列表
        rel_mx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fqInfoBean == null) {
                    return;
                }
                Intent intent = new Intent(DownOrderFqDetailAct.this, DownOrderAcountListAct.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fqInfoBean", fqInfoBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        tv_fq_01 = (TextView) findViewById(R.id.tv_fq_01);// 文案
        tv_jz_zq = (TextView) findViewById(R.id.tv_jz_zq);
        tv_fq_02 = (TextView) findViewById(R.id.tv_fq_02);
        tv_czr = (TextView) findViewById(R.id.tv_czr);
        tv_fq_03 = (TextView) findViewById(R.id.tv_fq_03);
        tv_zhfk = (TextView) findViewById(R.id.tv_zhfk);
        tv_last_day = (TextView) findViewById(R.id.tv_last_day);
        tv_zd_title = (TextView) findViewById(R.id.tv_zd_title);

        tv_up_month = (TextView) findViewById(R.id.tv_up_month);
        merchant_back_btn = (ImageView) findViewById(R.id.merchant_back_btn);
        merchant_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_up_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from month 1 wraps to month 12 of the previous year.
                if (month == 1) {
                    year = year - 1;
                    month = 12;
                    tv_up_month.setText(month + "月");
                } else {
                    month = month - 1;
                    tv_up_month.setText(month + "月");
                }
                // Pads months below 10 with a zero so date keeps the "yyyy-MM" form of the initial
                // value; month 3 gives "<year>-03" and month 11 gives "<year>-11".
                if (month < 10) {
                    date = year + "-0" + +month;
                } else {
                    date = year + "-" + +month;
                }
                tv_current_month.setText(month + "月");
                // Reloads for the new month; a reply still in flight for the old month is dropped
                // by the check in getmuinfo.
                getadvdata();
            }
        });
        tv_next_month = (TextView) findViewById(R.id.tv_next_month);
        tv_next_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going forward from month 12 wraps to month 1 of the next year.
                if (month == 12) {
                    year = year + 1;
                    month = 1;
                    tv_next_month.setText(month + "月");
                } else {
                    month = month + 1;
                    tv_next_month.setText(month + "月");
                }
                if (month < 10) {
                    date = year + "-0" + +month;
                } else {
                    date = year + "-" + +month;
                }
                tv_current_month.setText(month + "月");
                getadvdata();
            }
        });

        tv_current_month = (TextView) findViewById(R.id.tv_current_month);
        // The initial month is today's; Calendar.MONTH counts from zero, so one is added.
        Calendar calendar = Calendar.getInstance();
        date = dateFormat.format(calendar.getTime());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        tv_current_month.setText(month + "月");
        // Only the wrap-around months get their neighbour labels set here; for other months the
        // arrow labels are left unchanged.
        if (month == 1) {
            tv_up_month.setText("12月");
            tv_next_month.setText((month + 1) + "月");
        } else if (month == 12) {
            tv_up_month.setText((month - 1) + "月");
            tv_next_month.setText("1月");
        }
        // First load, for the current month.
        getadvdata();
    }

    /**
     * 请求用户信用分期信息
     */
    private void getadvdata() {
        // Cleared before the request so the links ignore taps and the old month's figures vanish
        // until the new reply arrives.
        fqInfoBean = null;
        tv_money.setText("");
        tv_last_day.setText("");
        tv_mx_num.setText("");
        tv_jz_zq.setText("");
        tv_czr.setText("");
        tv_zhfk.setText("");
        tv_wy_tag.setVisibility(View.GONE);
        // The network call runs off the main thread; any exception ends in a toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("请求异常");
                }
            }
        }).start();
    }

    public void getmuinfo() throws Exception {
        HashMap<String, String> par = new HashMap<String, String>();
        // Captures the month at request time so the reply can be matched to it later.
        final String stageMonth = date;
        par.put("stage_month", stageMonth);// 搜索日期
        par.put("customer_id", userid);
        par.put("checkValue", CommentUtil.getUUID(DownOrderFqDetailAct.this));
        JSONObject json = HttpUtil.PostsfgJson("getSfgPlatUserStagePayInfoV3_1.do", par);
        String returnCode = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (returnCode.equals("00")) {
            // Parsed on the worker thread; only the view updates run on the main thread.
            final FqInfoBean bean = GsonUtil.gsonToBean(json, FqInfoBean.class);// 解析成bean
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the user moved to another month meanwhile, date has changed and this
                    // stale reply is discarded; a reply for month 3 arriving after a switch to
                    // month 4 leaves the month 4 view alone.
                    if (!stageMonth.equals(date)) {
                        return;
                    }
                    fqInfoBean = bean;
                    // stage_fee_status "1" hides tv_wy_tag; any other value shows it.
                    if (fqInfoBean.resData.stage_fee_status.equals("1")) {
                        tv_wy_tag.setVisibility(View.GONE);
                    } else {
                        tv_wy_tag.setVisibility(View.VISIBLE);
                    }

                    tv_money.setText(fqInfoBean.resData.stage_pay_all);
                    tv_last_day.setText(fqInfoBean.resData.stage_pay_day_note);
                    tv_zd_title.setText(fqInfoBean.resData.stage_order_num_title);
                    tv_mx_num.setText(fqInfoBean.resData.stage_order_num_note);
                    tv_fq_01.setText(fqInfoBean.resData.keeping_stage_title);// 文案
                    tv_jz_zq.setText(fqInfoBean.resData.keeping_stage_note);
                    tv_fq_02.setText(fqInfoBean.resData.stage_day_title);
                    tv_czr.setText(fqInfoBean.resData.stage_day_note);
                    tv_fq_03.setText(fqInfoBean.resData.limit_day_title);
                    tv_zhfk.setText(fqInfoBean.resData.limit_day_note);
                }
            });

        } else {
            // A non-"00" reply leaves the cleared page in place and shows the server message.
            ToastUtils.showShort(resultStr);
        }
    }

    /**
     * 查看全部账单
     */
    private void getAllPayThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AllPayThread();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("请求异常");
                }
            }
        }).start();
    }

    /**
     * Requests all installment bills for the user without a month, then opens DownFqPayAct with
     * type "99", an empty month and the parsed bean.
     */
    public void AllPayThread() throws Exception {
        HashMap<String, String> par = new HashMap<String, String>();
        par.put("customer_id", userid);
        par.put("checkValue", CommentUtil.getUUID(DownOrderFqDetailAct.this));
        JSONObject json = HttpUtil.PostsfgJson("getSfgPlatUserStageAllPayInfoV3_1.do",
                par);
        String returncode = json.getString("returncode");

        resultStr = json.getString("returnmsg");
        if (returncode.equals("00")) {
            FqInfoBean fqInfoBeanTem = GsonUtil.gsonToBean(json, FqInfoBean.class);
            Intent intent = new Intent(DownOrderFqDetailAct.this, DownFqPayAct.class);
            Bundle bundle = new Bundle();
            intent.putExtra("type", "99");
            intent.putExtra("month", "");
            bundle.putSerializable("fqInfoBean", fqInfoBeanTem);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Failure shows the server message and opens nothing.
            ToastUtils.showShort(resultStr);
        }
    }
}
