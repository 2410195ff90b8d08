/*
 * Lists the alarms stored locally for the date in chosedata and lets the user open one or delete a
 * selection. onResume reloads the list from InfoDao every time, or closes the screen when
 * chosedata or userid is empty, so a deletion made in the detail screen shows up on return.
 * hashMap maps list positions to checked states; Inidata rebuilds it with each reload and the
 * adapter reads it when drawing rows. The choose button switches between browse mode, where
 * tapping a row opens CamerAlarmDownActivity, and select mode, which shows checkboxes and the
 * bottom bar.
 */
package com.android.abekj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.camer.MdXmAlarm;
import com.android.hmkj.db.InfoDao;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 告警列表界面
 */
public class CamerAlarmListActivity extends CamerConnBaseActivity {
    private Button alarm_back;
    private ListView listView;
    private MyAdapter adapter;
    private TextView deletallbtn;
    private TextView choseallbtn;
    private LinearLayout bottomlay;
    private List<MdXmAlarm> mlist;
    private InfoDao dao;
    private Button chosebtn;
    protected IXmSystem xmSystem;
    /**
     * true is browse mode; false is select mode, with checkboxes and the bottom bar visible.
     */
    private boolean choseflag = true;
    /**
     * Keys are positions in mlist, so the map is rebuilt whenever mlist is reloaded.
     */
    private HashMap<Integer, Boolean> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameralarmlist_main);
        initBarUtils.setWindowImmersiveState(CamerAlarmListActivity.this);
        dao = new InfoDao(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Stringutil.isEmptyString(chosedata) && !Stringutil.isEmptyString(userid)) {
            Inidata();
        } else {
            finish();
        }
    }

    /**
     * Every entry starts unchecked, and a new adapter is installed so all rows redraw with the
     * fresh list.
     */
    private void Inidata() {
        hashMap = new HashMap<Integer, Boolean>();
        mlist = dao.searchAlarmsBydate(chosedata);
        if(mlist!=null&&mlist.size()>0){
            for (int i = 0; i < mlist.size(); i++) {
                hashMap.put(i, false);
            }
        }

        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        bottomlay = (LinearLayout) findViewById(R.id.bottomlay);
        listView = (ListView) findViewById(R.id.list);
        alarm_back = (Button) findViewById(R.id.alarm_back);
        alarm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        choseallbtn = (TextView) findViewById(R.id.choseallbtn);
        choseallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mlist!=null&&mlist.size()>0){
                    for (int i = 0; i < mlist.size(); i++) {
                        hashMap.put(i, true);
                    }
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        deletallbtn = (TextView) findViewById(R.id.deletallbtn);
        deletallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes each checked alarm, then reloads through Inidata, which also clears
                // every check. If the date has no alarms left, its entry for userid is removed and
                // the screen closes.
                for (int i = 0; i < mlist.size(); i++) {
                    if (hashMap.get(i)) {
                        dao.deleteAlarm(mlist.get(i));
                    }
                }
                Inidata();
                List<MdXmAlarm> mlist = dao.searchAlarmsBydate(chosedata);
                if (mlist.size() == 0) {
                    dao.deleteDate(userid, chosedata);
                    finish();
                }

            }
        });
        chosebtn = (Button) findViewById(R.id.chosebtn);
        chosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choseflag) {
                    chosebtn.setText("取消");
                    bottomlay.setVisibility(View.VISIBLE);
                    choseflag = false;
                } else {
                    bottomlay.setVisibility(View.GONE);
                    chosebtn.setText("选择");
                    choseflag = true;
                    // Leaving select mode also clears every check, so a later select-all or delete
                    // starts from nothing checked.
                    if(mlist!=null&&mlist.size()>0){
                        for (int i = 0; i < mlist.size(); i++) {
                            hashMap.put(i, false);
                        }
                    }

                }
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the mlist entry via getItem; it is passed under
                // "alarm", the key CamerAlarmDownActivity reads.
                MdXmAlarm a = (MdXmAlarm) adapterView.getItemAtPosition(i);
                if (a != null) {
                    Intent mintent = new Intent(CamerAlarmListActivity.this,
                            CamerAlarmDownActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putSerializable("alarm", a);
                    mintent.putExtras(mbundle);
                    startActivity(mintent);
                }
            }
        });
    }

    class MyAdapter extends BaseAdapter {
        Context context;

        public MyAdapter(Context context) {
            this.context = context;
            // Also sets the activity's xmSystem, which getView uses to look up camera names.
            xmSystem = XmSystem.getInstance();
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int i) {
            return mlist.get(i);
        }

        @Override
        public long getItemId(int index) {
            // The row position doubles as its id.
            return index;
        }

        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            ViewHoler vh;
            if (view == null) {
                vh = new ViewHoler();
                view = LayoutInflater.from(context).inflate(R.layout.cameralarmlist_item, null);
                vh.tvcaname = (TextView) view.findViewById(R.id.tvcaname);
                vh.tvaldate = (TextView) view.findViewById(R.id.tvaldate);
                vh.checkbtn = (CheckBox) view.findViewById(R.id.checkbtn);
                vh.goimg = (ImageView) view.findViewById(R.id.goimg);
                view.setTag(vh);
            } else {
                vh = (ViewHoler) view.getTag();
            }
            // The arrow shows in browse mode and the checkbox in select mode; each bound row
            // follows the current choseflag.
            if (choseflag) {
                vh.goimg.setVisibility(View.VISIBLE);
                vh.checkbtn.setVisibility(View.GONE);
            } else {
                vh.goimg.setVisibility(View.GONE);
                vh.checkbtn.setVisibility(View.VISIBLE);
            }
            // a recycled row still carries the listener of its previous position
            vh.checkbtn.setOnCheckedChangeListener(null);
            // The checked state is restored from hashMap before the new listener is attached, so
            // this setChecked call writes nothing back into the map.
            if (hashMap != null && hashMap.size() > 0) {
                if (hashMap.get(index)) {
                    vh.checkbtn.setChecked(true);
                } else {
                    vh.checkbtn.setChecked(false);
                }
            }
            // The listener captures this row's index, so toggling records the state under the
            // current position.
            vh.checkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        hashMap.put(index, true);
                    } else {
                        hashMap.put(index, false);
                    }
                }
            });
            MdXmAlarm a = mlist.get(index);
            // The camera name is set only when the SDK finds a device for the alarm's camera id.
            XmDevice d = xmSystem.xmFindDevice(a.getmCameraId());
            if (d != null) {
                vh.tvcaname.setText(d.getmName());
            }
            vh.tvaldate.setText(int2String(a.getmBeginTime()));
            return view;
        }

        class ViewHoler {
            TextView tvcaname;
            TextView tvaldate;
            CheckBox checkbtn;
            ImageView goimg;
        }
    }

    /**
     * Same conversion as in the detail screen: at UTC+8 without DST, i = 7200 gives 7,200,000 −
     * 28,800,000 = −21,600,000 ms, which formats as 01-01 02:00.
     */
    public static String int2String(int i) {
        Calendar ca = Calendar.getInstance();
        int zoneOffset = ca.get(Calendar.ZONE_OFFSET);
        int dstOffset = ca.get(Calendar.DST_OFFSET);
        long lo = Long.parseLong(String.valueOf(i)) * 1000 - (zoneOffset + dstOffset);
        Date d = new Date(lo);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(d);
    }
}
