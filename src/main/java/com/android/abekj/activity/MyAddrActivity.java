/*
 * Lists the customer's saved delivery addresses. Unless it is opened with the boolean extra "tag"
 * set to true, a tapped row is returned to the caller as the "adrss" result extra and the screen
 * closes. Loading, setting the default and deleting each run a blocking HTTP post on a new thread,
 * then report a message code to the main-thread handler. The handler updates the loading layout
 * status, replaces the list contents and rebinds the adapter, or reloads after a successful
 * change. Each row shows receiver, phone and address, marks the default when type is "1", and
 * offers set-default, delete after confirmation, and edit in MyAddrNewActivity. The list reloads
 * on resume when the network is connected, so returning from add or edit shows fresh data.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.entity.MyAddrData;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddrActivity extends BaseActivity {

    /**
     * Reset to 1 before every full reload and incremented after each successful load. While it is
     * 1, the handler installs a new adapter; otherwise it only notifies the existing one.
     */
    private int currentPageIndex = 1;
    private ListView prlist;
    private AddrAdapter addradapter;
    /**
     * Shared with AddrAdapter; it is replaced and read only on the main thread.
     */
    private List<MyAddrData> list = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private LoadDataLayout loadDataLayout;

    private ImageButton ib_back;// 后退
    private TextView tv_add; //添加地址
    private String errorlog;

    /**
     * When true, tapping a row does nothing; when false, the row is handed back as the activity
     * result.
     */
    private boolean tag = false;//是否是从我的里面进来

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adrsslist_main);
        initBarUtils.setWindowImmersiveState(this);
        AppManager.getAppManager().addActivity(this);
        tag = getIntent().getBooleanExtra("tag",false);

        tv_add =  findViewById(R.id.tv_add);

        ib_back = (ImageButton) findViewById(R.id.adrss_back);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);

        addradapter = new AddrAdapter(this);

        tv_add.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAddrActivity.this, MyAddrNewActivity.class);
                startActivity(intent);
            }
        });
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        prlist = (ListView) findViewById(R.id.prlist);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page 1. finishRefresh is called at once and does
                // not wait for the worker thread.
                if (CommentUtil.isNetworkConnected(MyAddrActivity.this)){
                    currentPageIndex = 1;
                    getadrss();
                }else
                    loadDataLayout.setStatus(14);
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more calls getadrss without resetting the page counter, so the handler
                // takes its notify-only branch.
                if (CommentUtil.isNetworkConnected(MyAddrActivity.this))
                    getadrss();
                else
                    loadDataLayout.setStatus(14);
                refreshLayout.finishLoadMore();
            }
        });

        prlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through AddrAdapter.getItem, so this is the entry of the
                // shared list at that position.
                MyAddrData addrData = (MyAddrData) parent.getItemAtPosition(position);
                if (addrData != null){
                    if (!tag){
                        Intent data=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("adrss",addrData);
                        data.putExtras(bundle);
                        // The caller receives the address as a Serializable extra under "adrss",
                        // with RESULT_OK.
                        setResult(RESULT_OK,data);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CommentUtil.isNetworkConnected(this)){
            // Status 10 is set before the load, and the handler replaces it with 11 or 12 when the
            // reply arrives.
            loadDataLayout.setStatus(10);
            currentPageIndex = 1;
            getadrss();
        }else
            loadDataLayout.setStatus(14);
    }

    /**
     * 刷新
     */
    private void getadrss() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-empty list is posted as msg.obj with code 4096. An empty list or any
                    // exception, including a missing returncode, posts 4101.
                    List<MyAddrData> addrList = getAddrList();
                    if (addrList!=null&&addrList.size()>0) {
                        handler.obtainMessage(4096, addrList).sendToTarget();
                    }else{
                        handler.sendEmptyMessage(4101);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(4101);
                }
            }
        }).start();
    }

    /**
     * The local list shadows the field; it is built off the main thread and handed over through
     * the message. A returncode other than "00", or a missing or empty resData, yields an empty
     * list, which getadrss treats like a failure.
     */
    public List<MyAddrData> getAddrList() throws Exception{
        List<MyAddrData> list = new ArrayList<>();
        Map<String, String> map =new HashMap<String, String>();
        map.put("customer_id", userid);
        String url = "showBFCustomerAddressV6_0.do";
        JSONObject jsonObject = HttpUtil.Post(url, map);
        String ret = jsonObject.getString("returncode");
        if(ret.equals("00")){
            JSONArray json = jsonObject.optJSONArray("resData");
            if (json != null&&json.length()>0) {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.optJSONObject(i);
                    list.add(new MyAddrData(object));
                }
            }
        }
        return list;
    }

    /**
     * An exception posts 4100 without updating errorlog. The toast then shows whatever errorlog
     * already holds, or the generic text if it is empty.
     */
    private void SetDelfAdrss(final MyAddrData addrData){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setDefaultAddr(addrData);
                } catch (Exception e) {
                    handler.sendEmptyMessage(4100);
                }
            }
        }).start();
    }




    /**
     * 设置地址
     * @param addrData
     * @throws Exception
     */
    public void setDefaultAddr(MyAddrData addrData)throws Exception{
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        // Sends the row's own fields back with type "1", the same value getView checks to mark the
        // default address.
        map.put("type", "1");
        map.put("name", addrData.Consignee);
        map.put("tel", addrData.Mobile);
        map.put("id", addrData.ID);
        map.put("city", addrData.CityName);
        map.put("addr", addrData.Address);

        JSONObject jsobj = HttpUtil.Post("upBFCustomerAddress.do", map);
        String ret = jsobj.getString("returncode");
        errorlog = jsobj.getString("returnmsg");
        if (ret.equals("00")) {
            // Success posts 4097, which reloads from page 1 and confirms with a toast.
            handler.sendEmptyMessage(4097);
        } else {
            handler.sendEmptyMessage(4100);
        }
    }

    private void DelfAdrss(final MyAddrData addrData){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    delAddr(addrData);
                } catch (Exception e) {
                    handler.sendEmptyMessage(4100);
                }
            }
        }).start();
    }

    /**
     * Deletes by the address ID only. Success posts 4098 to reload from page 1; any other return
     * code posts 4100 with the server message.
     */
    public void delAddr(MyAddrData addrData)throws Exception{
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        map.put("id", addrData.ID);

        JSONObject jsobj = HttpUtil.Post("delBFCustomerAddress.do", map);
        String ret = jsobj.getString("returncode");
        errorlog = jsobj.getString("returnmsg");
        if (ret.equals("00")) {
            handler.sendEmptyMessage(4098);
        } else {
            handler.sendEmptyMessage(4100);
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message first sets status 11, and case 4101 then overrides it with 12.
            loadDataLayout.setStatus(11);
            switch (msg.what) {
                case 4096:
                    // The contents are replaced rather than appended, so after a load-more the
                    // list holds only the latest response.
                    list.clear();
                    list.addAll((List<MyAddrData>) msg.obj);
                    if (currentPageIndex == 1){
                        // On page 1 a fresh adapter is attached to the ListView; later loads reuse
                        // the attached adapter and just notify it.
                        addradapter = new AddrAdapter(MyAddrActivity.this);
                        prlist.setAdapter(addradapter);
                        addradapter.notifyDataSetChanged();
                    }else {
                        addradapter.notifyDataSetChanged();
                    }
                    currentPageIndex++;
                    break;
                case 4097:
                    currentPageIndex = 1;
                    getadrss();
                    Toast.makeText(MyAddrActivity.this, "设置默认地址成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4098:
                    currentPageIndex = 1;
                    getadrss();
                    Toast.makeText(MyAddrActivity.this, "删除地址成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4099:
                    addradapter.notifyDataSetChanged();
                    Toast.makeText(MyAddrActivity.this, "没有更多了",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4100:
                    ToastUtil.showToast(MyAddrActivity.this, Stringutil.isEmptyString(errorlog)?"请求异常":errorlog);
                    break;
                case 4101:
                    loadDataLayout.setStatus(12);
                    break;
            }
        }
    };

    /**
     * Reads the activity's list field directly and holds no copy, so changes to that list show
     * only after notifyDataSetChanged.
     */
    public class AddrAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public AddrAdapter(Context context){
            this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated and looked up only for new rows; recycled rows take the cached
            // holder from the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adrsslistt_item, null);
                holder = new ViewHolder();
                holder.tv_dh = (TextView) convertView.findViewById(R.id.tv_dh);
                holder.tv_dz = (TextView) convertView.findViewById(R.id.tv_dz);
                holder.tv_bianji = (TextView) convertView.findViewById(R.id.tv_bianji);
                holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
                holder.tv_shr = (TextView) convertView.findViewById(R.id.tv_shr);
                holder.iv_mr = (ImageView) convertView.findViewById(R.id.iv_mr);

                holder.iv_lay = (LinearLayout) convertView.findViewById(R.id.iv_lay);
                holder.tvdef = (TextView) convertView.findViewById(R.id.tvdef);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Values and listeners are rebound on every call, so a recycled row acts on the
            // address at its current position.
            final MyAddrData myaddrdata = list.get(position);
            holder.tv_dh.setText(myaddrdata.Mobile);
            holder.tv_dz.setText("收货地址: "+myaddrdata.CityName + myaddrdata.Address);
            holder.tv_shr.setText("收货人: "+myaddrdata.Consignee);

            final ImageView im = holder.iv_mr;
            // The address is stored on the image view, and the edit handler below reads it back
            // from this tag.
            im.setTag(myaddrdata);

            if (myaddrdata.type.equals("1")){
                holder.iv_mr.setImageResource(R.drawable.adrsschoose);
                holder.tvdef.setTextColor(getResources().getColor(R.color.homeorge));
            }else {
                holder.iv_mr.setImageResource(R.drawable.adrsschoosefalse);
                holder.tvdef.setTextColor(getResources().getColor(R.color.text_color));
            }

            // Tapping the default area sends a set-default request for this row whether or not it
            // is already the default.
            holder.iv_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置默认地址
                    SetDelfAdrss(myaddrdata);
                }
            });
            //删除
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled by back or outside taps, so only its two
                    // buttons close it. The delete request starts only from the confirm button.
                    final Dialog dialog = new Dialog(MyAddrActivity.this, R.style.FullHeightDialog);
                    LayoutInflater inflater = LayoutInflater.from(MyAddrActivity.this);
                    View mxxview = inflater.inflate(R.layout.custmtoast, null);
                    // This view id comes from the com.od.R class, not from the app's own R.
                    TextView content = mxxview.findViewById(com.od.R.id.content);
                    Button yestrue = mxxview.findViewById(R.id.yestrue);
                    Button canclebtn = mxxview.findViewById(R.id.canclebtn);
                    canclebtn.setVisibility(View.VISIBLE);
                    canclebtn.setText("返回");
                    yestrue.setText("删除");
                    content.setText("确定删除收货地址?");
                    dialog.setContentView(mxxview);
                    dialog.setCancelable(false);
                    dialog.show();
                    canclebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    yestrue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            DelfAdrss(myaddrdata);

                        }
                    });
                }
            });
            //编辑
            holder.tv_bianji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAddrData adderData = (MyAddrData) im.getTag();
                    Intent intent = new Intent(MyAddrActivity.this, MyAddrNewActivity.class);
                    // The address is passed as "addrdata"; the add button starts the same activity
                    // without this extra.
                    intent.putExtra("addrdata", adderData);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Caches one row's child views in the row view's tag so getView can skip repeated findViewById
     * calls.
     */
    class ViewHolder {
        public TextView tv_dh;
        public TextView tv_dz ;
        public TextView tv_bianji;
        public TextView tv_del;
        public TextView tv_shr;
        public ImageView iv_mr;
        public LinearLayout iv_lay;
        public TextView tvdef;
    }
}
