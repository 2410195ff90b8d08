/*
 * Shows the user's points, sign-in state, total sign-in days and a row of daily sign-in rewards,
 * and lets the user sign in or watch a reward video for points. onResume sets the avatar and name
 * and calls getData, which requests the points summary on a worker thread. The sign-in button and
 * the video's close callback call clickQdData with 0 or 1, which posts the sign-in or ad-point
 * request the same way. Workers pass the parsed reply in msg.obj to handler, which updates the
 * views on the main thread. A successful sign-in or ad reward shows QdSuccessDialog and reloads
 * the summary.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.adapter.ViewHolder;
import com.android.hmkj.entity.QdJfBean;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.view.QdSuccessDialog;
import com.android.hmkj.view.ShowTipDialog;
import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.BarUtils;
import com.kc.openset.OSETRewardVideo;
import com.kc.openset.OSETVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的积分
 */

public class mineJfActivity extends BaseActivity {

    private ImageView iv_back, iv_user_avatar;
    private TextView tv_name, tv_qd, tv_jf_num, tv_01, tv_02, tv_03, tv_04, tv_jf_gz, tv_left_num, tv_jf_dh;
    private RecyclerView qd_recycle;
    private LinearLayout tv_jf_lin,liner_reward;
    private BaseRecyclerAdapter<QdJfBean> baseRecyclerAdapter;
    private List<QdJfBean> qdJfBeans = new ArrayList<>();
    private ShowTipDialog showTipDialog;
    private QdSuccessDialog qdSuccessDialog;
    private int signInFlag;//判断是否签到   0能签到   1已签到
    /**
     * Last returnmsg, written by whichever worker finished last and read only by case 36865.
     */
    private String errorlog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_jf);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_FE4C4A));
        iv_back = findViewById(com.iBookStar.R.id.iv_back);
        iv_user_avatar = findViewById(R.id.iv_user_avatar);
        tv_name = findViewById(R.id.tv_name);
        tv_jf_num = findViewById(R.id.tv_jf_num);
        tv_01 = findViewById(R.id.tv_01);
        tv_02 = findViewById(R.id.tv_02);
        tv_03 = findViewById(R.id.tv_03);
        tv_04 = findViewById(R.id.tv_04);
        tv_jf_gz = findViewById(R.id.tv_jf_gz);
        tv_left_num = findViewById(R.id.tv_left_num);
        qd_recycle = findViewById(R.id.qd_recycle);
        tv_qd = findViewById(R.id.tv_qd);
        // Argument 0 selects the sign-in endpoint in QdData.
        tv_qd.setOnClickListener(v -> clickQdData(0));
        iv_back.setOnClickListener(v -> finish());
        fillJfView();
        // Both dialogs are created once and reused. Their text is set through setContent just
        // before each show, or, for the rules dialog, on each summary reply.
        showTipDialog = new ShowTipDialog();
        qdSuccessDialog = new QdSuccessDialog();
        tv_jf_gz.setOnClickListener(view -> showTipDialog.show(getSupportFragmentManager(), "show_tip"));

        liner_reward=findViewById(R.id.liner_reward);
        liner_reward.setOnClickListener(view -> loadReward());

        tv_jf_lin = findViewById(R.id.tv_jf_mx);
        tv_jf_lin.setOnClickListener(view -> startActivity(new Intent(mineJfActivity.this, mineJfDetailsAct.class)));
        tv_jf_dh = findViewById(R.id.tv_jf_dh);
        tv_jf_dh.setOnClickListener(view -> startActivity(new Intent(mineJfActivity.this, MineJfDhAct.class)));
    }

    /**
     * Horizontal list that the adapter draws straight from qdJfBeans. Case 4100 therefore refills
     * that same list and calls notifyDataSetChanged instead of creating a new adapter.
     */
    private void fillJfView() {
        new LayoutManagerTool.Builder(this, qd_recycle)
                .orientation(LinearLayoutManager.HORIZONTAL)
                .build().linearLayoutMgr();
        baseRecyclerAdapter = new BaseRecyclerAdapter<QdJfBean>(this, R.layout.item_qd_jf, qdJfBeans) {
            @Override
            public void convert(ViewHolder holder, QdJfBean qdJfBean, int position) {
                // count_flag 0 gets one image and any other value gets the second.
                if (qdJfBean.count_flag == 0) {
                    holder.setImageResource(R.id.iv_jf, R.drawable.new_a01);
                } else {
                    holder.setImageResource(R.id.iv_jf, R.drawable.new_a02);
                }
                holder.setText(R.id.tv_day, qdJfBean.count_day);
                holder.setText(R.id.tv_send_jf, qdJfBean.count_point);
            }
        };
        qd_recycle.setAdapter(baseRecyclerAdapter);
    }

    /**
     * Each message carries the response that sent it in msg.obj; the cases read that, not the
     * shared fields result and qQresult, which a later request may already have replaced.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4100:
                    JSONObject result = (JSONObject) msg.obj;
                    // The balance comes from resData, while signInFlag below is read from the top
                    // level of the reply. A missing flag reads as 0 and leaves the button enabled.
                    tv_jf_num.setText("积分:" + result.optJSONObject("resData").optString("point_balance"));

                    signInFlag = result.optInt("signInFlag");
                    if (signInFlag == 1) {
                        tv_qd.setEnabled(false);
                        tv_qd.setBackgroundResource(R.drawable.hd_r20);
                        tv_qd.setText("已签到");
                    } else {
                        tv_qd.setText("立即签到");
                        tv_qd.setEnabled(true);
                        tv_qd.setBackgroundResource(R.drawable.shape_ffba_r20);
                    }

                    int totalDays = result.optJSONObject("resData1").optInt("total_days");

                    // Splits the total into four one-digit views with leading zeros. For example,
                    // 57 gives "0", "0", "5", "7" and 1234 gives "1", "2", "3", "4". A value of
                    // 10000 or more matches no branch, so the four views keep their old digits.
                    if (totalDays < 10) {
                        tv_01.setText("0");
                        tv_02.setText("0");
                        tv_03.setText("0");
                        tv_04.setText(totalDays + "");
                    } else if (totalDays < 100) {
                        tv_01.setText("0");
                        tv_02.setText("0");
                        tv_03.setText(String.valueOf(totalDays).substring(0, 1));
                        tv_04.setText(String.valueOf(totalDays).substring(1, 2));
                    } else if (totalDays < 1000) {
                        tv_01.setText("0");
                        tv_02.setText(String.valueOf(totalDays).substring(0, 1));
                        tv_03.setText(String.valueOf(totalDays).substring(1, 2));
                        tv_04.setText(String.valueOf(totalDays).substring(2, 3));
                    } else if (totalDays < 10000) {
                        tv_01.setText(String.valueOf(totalDays).substring(0, 1));
                        tv_02.setText(String.valueOf(totalDays).substring(1, 2));
                        tv_03.setText(String.valueOf(totalDays).substring(2, 3));
                        tv_04.setText(String.valueOf(totalDays).substring(3, 4));
                    }
                    // Contents are replaced in place, because the adapter holds this list object.
                    qdJfBeans.clear();
                    qdJfBeans.addAll(GsonUtil.gsonToList(result.optJSONArray("resData2"), QdJfBean.class));
                    baseRecyclerAdapter.notifyDataSetChanged();
                    showTipDialog.setContent(result.optString("bfjf_prompt"));
                    // resData3.ad_hit_num is the remaining count shown next to the reward video
                    // entry.
                    tv_left_num.setText("今日剩余" + result.optJSONObject("resData3").optString("ad_hit_num") + "次");
                    break;
                case 36865:
                    ToastUtil.showToast(mineJfActivity.this, Stringutil.isEmptyString(errorlog) ? "请求异常！请重试" : errorlog);
                    break;
                case 4101:
                    JSONObject qQresult = (JSONObject) msg.obj;
                    // Title and message both come from resData of the sign-in or ad-point reply.
                    qdSuccessDialog.setContent(qQresult.optJSONObject("resData").optString("title"), qQresult.optJSONObject("resData").optString("msg"));
                    qdSuccessDialog.show(getSupportFragmentManager(), "show_qd");
                    // Reloads the summary so the balance, button state and reward row reflect the
                    // new points.
                    getData();
                    break;
            }
        }
    };

    /**
     * Failures here are only logged, so a thrown exception shows no toast. Only a non-"00"
     * returncode reaches 36865.
     */
    private void getData() {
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

    JSONObject result;

    public void getmuinfo() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", userid);
        // Every request from this screen sends the customer id together with CommentUtil.getUUID
        // as checkValue.
        params.put("checkValue", CommentUtil.getUUID(this));
        result = HttpUtil.PostJfJson("getBfjfFristPlatDataShowXlsV3_1.do", params);
        String ifresult = result.getString("returncode");
        errorlog = result.getString("returnmsg");
        if (ifresult.equals("00")) {
            // The reply travels as msg.obj, so the handler sees this exact response even if
            // another request rewrites result first.
            handler.obtainMessage(4100, result).sendToTarget();
        } else {
            handler.sendEmptyMessage(36865);
        }
    }

    /**
     * reflafg 0 posts the sign-in request and any other value posts the ad-point request.
     * Exceptions are only logged.
     */
    private void clickQdData(int reflafg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    QdData(reflafg);
                } catch (Exception e) {
                    e.printStackTrace();
                    CLog.e("TAG", "------------获取异常");
                }
            }
        }).start();
    }

    JSONObject qQresult;

    public void QdData(int reflafg) throws Exception {
        String url = "";
        if (reflafg == 0) {
            url = "manageUserSignInBV3_1.do";
        } else {
            url = "manageUserRecADPointV3_1.do";
        }
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", userid);
        params.put("checkValue", CommentUtil.getUUID(this));
        qQresult = HttpUtil.PostJfJson(url, params);
        // Unlike getmuinfo, this uses optString, so a missing returncode reads as "" and goes to
        // 36865 instead of throwing.
        String ifresult = qQresult.optString("returncode");
        errorlog = qQresult.optString("returnmsg");
        if (ifresult.equals("00")) {
            handler.obtainMessage(4101, qQresult).sendToTarget();
        } else {
            handler.sendEmptyMessage(36865);
        }
    }

    /**
     * Runs on first show and on every return, for example from the details or exchange screens, so
     * the summary is fetched again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The avatar is loaded only when the headImg preference is non-empty. Otherwise the
        // layout's image stays.
        if (!Stringutil.isEmptyString(Pref_Utils.getString(this, "headImg"))) {
            SpaceApplication.imageLoader.displayImage(Pref_Utils.getString(this, "headImg"), iv_user_avatar);
        }
        tv_name.setText(CommentUtil.hintphone(userphone));
        getData();
    }


    /**
     * 加载奖励视频广告
     */
    private void loadReward() {
        OSETRewardVideo.getInstance().setVerify(true);//开启服务端激励模式
        // A successful load calls onLoad, which plays the video at once through showReward.
        OSETRewardVideo.getInstance().load(this, "YOUR_REWARD_VIDEO_AD_ID", new OSETVideoListener() {

            @Override
            public void onLoad() {
                showReward();
            }

            @Override
            public void onVideoStart() {
                Log.e("RewardVideo", "onVideoStart---");
            }

            @Override
            public void onReward(String key) {
                Log.e("RewardVideo", "onReward---key:" + key);
            }

            @Override
            public void onShow() {
                Log.e("RewardVideo", "onShow---");
            }

            @Override
            public void onError(String code, String message) {
                Log.e("openseterror", "code:" + code + "----message:" + message);
            }

            @Override
            public void onClick() {
                Log.e("RewardVideo", "onClick---");
            }

            @Override
            public void onClose(String key) {
                Log.e("RewardVideo", "onClose---key:" + key);
                // The ad-point request is sent whenever the video closes. Whether onReward fired
                // first is not checked.
                clickQdData(1);
            }

            @Override
            public void onVideoEnd(String key) {
                Log.e("RewardVideo", "onVideoEnd---key:" + key);
            }

            @Override
            public void onItemError(String s, String s1) {

            }
        });
    }
    private void showReward(){
        OSETRewardVideo.getInstance().showRewardAd(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls destory on the shared OSETRewardVideo instance when this screen goes away.
        OSETRewardVideo.getInstance().destory();
    }
}
