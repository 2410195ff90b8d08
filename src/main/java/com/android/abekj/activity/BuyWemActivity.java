/*
 * Collects a utility account number plus a province and city, a project type and a billing unit
 * chosen through wheel pickers, then submits them and, on success, fills the CPinfo passed in by
 * the caller and opens LifeAddActivity with it. The choices cascade: the city from the region
 * picker keys JsonUtils.mapProjectInfo for the type picker, and choosing a type starts a
 * background fetch that fills itemInfos for the unit picker. Network calls run on plain threads
 * and report back through myhandler with integer message codes. errorlog is written by the worker
 * threads and read by the handler's error toast.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.ItemInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.JsonUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.yuzhi.wheellib.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyWemActivity extends BaseActivity implements View.OnClickListener {
    //    1,省市
    private String strProvince, strCity;
    private String strProvinceID, strCityID;
    //2,类型
    private String typeid, typename;
    //3,项目单位
    private String itemId, itemname;

    /**
     * Holds the last returnmsg from either request; the error branch of myhandler shows it, or a
     * default text when it is empty.
     */
    private String errorlog;
    /**
     * The caller's product record from the "cpinfo" extra; getMlist writes the order details into
     * this same object, which is then forwarded to LifeAddActivity.
     */
    private CPinfo pinfo;
    //view
    private RelativeLayout txadrssrel;
    private RelativeLayout chosetypelay;
    private RelativeLayout choseitemlay;
    private Button nextbtn;
    private Button btngpexit;
    private TextView tvadrss;
    private TextView tvitem;
    private TextView tvtpe;
    private TextView tvworn;
    private EditText edno;
    /**
     * Billing units for the current type. It is replaced by a fresh empty list each time a type is
     * picked, so the unit picker opens only after getcomplist has added entries.
     */
    private List<ItemInfo> itemInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buywem_main);
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setWindowImmersiveState(this);

        pinfo = (CPinfo) getIntent().getSerializableExtra("cpinfo");

        onResume();
        // The region tables live in static JsonUtils fields, so they are loaded only on the first
        // visit and reused afterwards.
        if (JsonUtils.proviceInfos == null || JsonUtils.proviceInfos.size() == 0) {
            JsonUtils.initDatas(this);
        }
        show();
    }

    /**
     * Binds views and listeners. The next button keeps its layout state until watcher reacts to
     * the first change of the account text.
     */
    void show() {
        edno = (EditText) findViewById(R.id.edno);
        edno.addTextChangedListener(watcher);
        nextbtn = (Button) findViewById(R.id.nextbtn);
        nextbtn.setOnClickListener(this);
        btngpexit = (Button) findViewById(R.id.btngpexit);
        btngpexit.setOnClickListener(this);
        tvadrss = (TextView) findViewById(R.id.tvadrss);
        tvtpe = (TextView) findViewById(R.id.tvtpe);
        tvitem = (TextView) findViewById(R.id.tvitem);
        tvworn = (TextView) findViewById(R.id.tvworn);
        tvworn.setText(Html.fromHtml("<font color=\"#4A4A4A\">当前仅支持:水、电、煤</font><font color=\"#FF0033\">欠费</font><font color=\"#353535\">时，快捷缴费。\n请选择正确的缴费单位,才能有助于快速完成缴费操作,感谢您的支持。</font>"));

        chosetypelay = (RelativeLayout) findViewById(R.id.chosetypelay);
        txadrssrel = (RelativeLayout) findViewById(R.id.txadrssrel);
        choseitemlay = (RelativeLayout) findViewById(R.id.choseitemlay);
        choseitemlay.setOnClickListener(this);
        txadrssrel.setOnClickListener(this);
        chosetypelay.setOnClickListener(this);
    }

    //输入文字观察者
    private TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable arg0) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Only the account field decides whether submission is possible; the drawable is swapped
        // together with the enabled flag so the look matches. The picker selections play no part
        // here.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Stringutil.isEmptyString(edno.getText().toString())) {
                nextbtn.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
                nextbtn.setEnabled(false);
            } else {
                nextbtn.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                nextbtn.setEnabled(true);
            }
        }

    };

    @Override
    public void onClick(View v) {
        // Each picker row opens only when its data source has entries: the region tables, the
        // projects stored for strCity, then the units fetched for the chosen type. Otherwise the
        // tap does nothing.
        switch (v.getId()) {
            case R.id.txadrssrel:
                if (JsonUtils.proviceInfos != null && JsonUtils.proviceInfos.size() > 0) {
                    onpcPop();
                }
                break;
            case R.id.chosetypelay:
                if (JsonUtils.mapProjectInfo.get(strCity) != null && JsonUtils.mapProjectInfo.get(strCity).size() > 0) {
                    ontypePop();
                }
                break;
            case R.id.choseitemlay:

                if (itemInfos != null && itemInfos.size() > 0) {
                    onunitPop();
                }
                break;
            case R.id.nextbtn:
                getdata();
                break;
            case R.id.btngpexit:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog and runs getMlist on a new thread, since HttpUtil.Post returns the
     * response directly. Any thrown exception, including a missing JSON field, becomes the error
     * message.
     */
    private void getdata() {
        ShowDialog.startProgressDialog(this, "提交中,请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    getMlist();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36864);
                }
            }
        }).start();
    }

    /**
     * Puts account, projectId, itemId, mc_id and userid into a JSON payload and encodes it with
     * Des3.encode, using CommentUtil.getUUID(this) as the key. customer_id is also sent as a plain
     * parameter.
     */
    public void getMlist() throws Exception {
        JSONObject data = new JSONObject();
        data.put("account", edno.getText().toString());
        data.put("projectId", typeid);
        data.put("itemId", itemId);
        data.put("mc_id", mc_id);
        data.put("customer_id", userid);
        Map<String, String> params = new HashMap<String, String>();
        params.put("checkValue", Des3.encode(data.toString(), CommentUtil.getUUID(this)));
        params.put("customer_id", userid);
        JSONObject object = HttpUtil.Post("getLifeRechargeOrderSafeNew.do", params);
        String res_code = object.getString("returncode");
        errorlog = object.getString("returnmsg");
        // A returncode of "00" means success: resData is decoded with Des3.decodehex under the
        // same key, and its amount, bill id, recharge type and customer name and address are
        // copied into pinfo. A code of "09" leads to the login alert; every other code shows
        // returnmsg.
        if (res_code.equals("00")) {
            JSONObject objectdata = new JSONObject(Des3.decodehex(object.optString("resData"), CommentUtil.getUUID(this)));
            pinfo.GoodsMPrice = objectdata.optString("recharge_amt");
            pinfo.setOrderno(objectdata.optString("billId"));
            pinfo.setAddtype(objectdata.optString("recharge_type"));
            pinfo.setBuy_num(1);
            pinfo.setTypename(typename);
            pinfo.setAcountname(objectdata.optString("customerName"));
            pinfo.setAcountadrss(objectdata.optString("customerAddress"));

            myhandler.sendEmptyMessage(4096);
        } else if (res_code.equals("09")) {
            myhandler.sendEmptyMessage(4104);
        } else {
            myhandler.sendEmptyMessage(36864);
        }

    }

    //处理线程
    Handler myhandler = new Handler() {
        // Created in a field initializer on the main thread, so handleMessage runs there. It
        // closes the progress dialog for every code, then routes: success opens LifeAddActivity
        // with pinfo, the login code shows a two-button alert, and the error code shows a toast.
        @Override
        public void handleMessage(android.os.Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4096:
                    Intent mIntent = new Intent(BuyWemActivity.this, LifeAddActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("cpinfo", pinfo);
                    mIntent.putExtras(mBundle);
                    startActivity(mIntent);
                    break;
                case 4104:
                    ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录", true, 0);
                    break;
                case 36864:
                    ToastUtil.showToast(BuyWemActivity.this,
                            Stringutil.isEmptyString(errorlog) ? "请求异常" : errorlog);
                    break;
            }
        }
    };

    /**
     * Runs after the superclass handling and opens CheckLoginActivity whatever type is passed. The
     * login alert above passes 0.
     */
    @Override
    public void Ontrueclik(int type) {
        super.Ontrueclik(type);

        startActivity(new Intent(this, CheckLoginActivity.class));
    }

    /**
     * Builds a two-level picker: proviceInfos is the first column, and pcityInfolist, indexed by
     * province position, is the second, so both lists must stay aligned. The text shown is the
     * province and city names joined with no separator. Changing the region does not reset the
     * type or unit already chosen.
     */
    private void onpcPop() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                strProvinceID = JsonUtils.proviceInfos.get(options1).provinceId;
                strProvince = JsonUtils.proviceInfos.get(options1).getPickerViewText();

                strCityID = JsonUtils.pcityInfolist.get(options1).get(option2).cityId;
                strCity = JsonUtils.pcityInfolist.get(options1).get(option2).getPickerViewText();
                tvadrss.setText(strProvince + strCity);
            }
        })
                .setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();

        pvOptions.setPicker(JsonUtils.proviceInfos, JsonUtils.pcityInfolist);//二级选择器
        pvOptions.show();
    }

    /**
     * Lists the projects stored under strCity. Selecting one records its name and projectId and
     * immediately starts fetching the billing units for that type.
     */
    private void ontypePop() {

        //条件选择器
        OptionsPickerView pvOptionsryper = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                typename = JsonUtils.mapProjectInfo.get(strCity).get(options1).getPickerViewText();
                typeid = JsonUtils.mapProjectInfo.get(strCity).get(options1).projectId;
                tvtpe.setText(typename);

                getcompdata();//请求单位
            }
        })
                .setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();

        pvOptionsryper.setPicker(JsonUtils.mapProjectInfo.get(strCity));
        pvOptionsryper.show();
    }

    //获取缴费单位
    private void getcompdata() {
        // The dialog shown here is closed by getcomplist on success, or by myhandler when an error
        // message is sent.
        itemInfos = new ArrayList<ItemInfo>();
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    getcomplist();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36864);
                }
            }
        }).start();
    }

    /**
     * Sends the city and province names rather than their IDs, along with projectId. On "00" each
     * element of resData becomes an ItemInfo appended to itemInfos. No handler message is sent on
     * success, so the screen changes only when the user taps the unit row. If resData is absent,
     * the loop throws and getcompdata reports the error.
     */
    public void getcomplist() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("city", strCity);
        params.put("projectId", typeid);
        params.put("province", strProvince);
        params.put("mc_id", mc_id);
        params.put("customer_id", userid);
        JSONObject object = HttpUtil.Post("getWaterCoalitem.do", params);
        String res_code = object.getString("returncode");
        errorlog = object.getString("returnmsg");
        if (res_code.equals("00")) {
            JSONArray array = object.optJSONArray("resData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject objectd = array.optJSONObject(i);
                ItemInfo info = new ItemInfo(objectd);
                itemInfos.add(info);
            }
            ShowDialog.stopProgressDialog();
        } else {
            myhandler.sendEmptyMessage(36864);
        }
    }

    /**
     * Selecting a unit stores its display text and itemId, the last value that getMlist sends.
     */
    private void onunitPop() {

        //条件选择器
        OptionsPickerView pvOptionsryper = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                itemname = itemInfos.get(options1).getPickerViewText();
                itemId = itemInfos.get(options1).itemId;
                tvitem.setText(itemname);

            }
        })
                .setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();

        pvOptionsryper.setPicker(itemInfos);
        pvOptionsryper.show();
    }
}
