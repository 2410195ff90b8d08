/*
 * Lists the alarm dates stored locally for the current user, with a count of alarms for each date,
 * and lets the user delete dates in bulk. Initdata reloads the dates from InfoDao on every resume
 * and resets a position-to-checked map, and the adapter reads both. choseflag switches between
 * browse mode, where the left button finishes the activity, and selection mode, where checkboxes
 * show and the same button deletes each checked date with its alarms. Tapping a row stores its
 * date and opens CamerAlarmListActivity.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.camer.MdXmAlarm;
import com.android.hmkj.db.InfoDao;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CamerAlarmActivity extends BaseActivity {
    private ListView listView;
    private Button alarm_back,chosebtn;
    /**
     * True in browse mode and false in selection mode; it decides what alarm_back does and whether
     * row checkboxes are visible.
     */
    private boolean choseflag = true;
    /**
     * Maps a row position in mlist to its checked state; Initdata fills it with false for every
     * position, so it must be rebuilt whenever mlist changes.
     */
    private HashMap<Integer,Boolean> hashMap;
    private MyAdapter adapter;
    private InfoDao dao;
    private List<String> mlist;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameralarm_main);
        initView();
        initBarUtils.setWindowImmersiveState(this);
        dao = new InfoDao(this);
    }
    protected  void onResume(){
        super.onResume();
        Initdata();
    }
    /**
     * Runs from onResume, after onCreate has created dao, so the list is rebuilt each time the
     * screen returns to the foreground and all checks are cleared.
     */
    private void Initdata() {
        hashMap = new HashMap<>();
        mlist = dao.searchDatelist(userid);
        if(mlist != null && mlist.size()>0){
            for(int i=0;i<mlist.size();i++){
                hashMap.put(i,false);
            }
        }
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    private void initView() {
        listView = (ListView)findViewById(R.id.list);
        alarm_back = (Button)findViewById(R.id.alarm_back);
        alarm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(choseflag){
                    CamerAlarmActivity.this.finish();
                } else {
                    // Deletes every alarm found for a checked date before deleting the date
                    // itself, then reloads; choseflag is not reset, so the screen stays in
                    // selection mode with nothing checked.
                    for(int i=0;i<mlist.size();i++){
                        if(hashMap.get(i)){
                            List<MdXmAlarm> alarmlist = dao.searchAlarmsBydate(mlist.get(i).toString());
                            if(alarmlist!=null&&alarmlist.size()>0){
                                for(int j=0;j<alarmlist.size();j++){
                                    dao.deleteAlarm(alarmlist.get(j));
                                }
                            }
                            dao.deleteDate(userid,mlist.get(i).toString());
                        }
                    }
                    Initdata();
                }
            }
        });
        chosebtn = (Button)findViewById(R.id.chosebtn);
        chosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the modes, relabelling both buttons; notifyDataSetChanged makes
                // getView show or hide the checkboxes.
                if(choseflag) {
                    chosebtn.setText("取消");
                    alarm_back.setText("删除");
                    alarm_back.setBackground(null);
                    choseflag = false;
                } else {
                    chosebtn.setText("选择");
                    alarm_back.setText("");
                   alarm_back.setBackground(getResources().getDrawable(R.drawable.title_back_img));
                    choseflag = true;
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is the date string from mlist; it is committed under the key
                // "chosedata" before CamerAlarmListActivity is started, and this happens in either
                // mode.
                String data = (String)parent.getItemAtPosition(position);
                if(!Stringutil.isEmptyString(data)) {
                    editor.putString("chosedata",data).commit();
                    Intent intent = new Intent(CamerAlarmActivity.this,CamerAlarmListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Multiplication happens on a long, so it cannot overflow. The zone and DST offsets are taken
     * for the current moment and subtracted, so the local-zone formatter shows the UTC wall-clock
     * time; for example, time 0 in a UTC+8 zone gives 01/01/1970 00:00:00.
     */
    public static String int2String(int time) {
        Calendar cd = Calendar.getInstance();
        int zoneOffset = cd.get(Calendar.ZONE_OFFSET);
        int dstOffset = cd.get(Calendar.DST_OFFSET);
        Date date = new Date(Long.parseLong(String.valueOf(time)) * 1000-zoneOffset-dstOffset);
        SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        return sf.format(date);
    }
    /**
     * 当前设备报警列表适配器
     */
    class MyAdapter extends BaseAdapter {
        Context context;
        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHoler holer = null;
            if (convertView == null) {
                holer = new ViewHoler();
                convertView = LayoutInflater.from(context).inflate(R.layout.cameralarm_item,null);
                holer.checkbtn = (CheckBox) convertView.findViewById(R.id.checkbtn);
                holer.tvdate = (TextView)convertView.findViewById(R.id.tvdate);
                holer.tvnum = (TextView)convertView.findViewById(R.id.tvnum);
                convertView.setTag(holer);
            } else {
                holer = (ViewHoler) convertView.getTag();
            }
            // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not
            // shift between modes.
            if(choseflag){
                holer.checkbtn.setVisibility(View.INVISIBLE);
            } else {
                holer.checkbtn.setVisibility(View.VISIBLE);
            }
            holer.checkbtn.setOnCheckedChangeListener(null);
            // hashMap.get unboxes the stored value, so the map needs an entry for each position,
            // which Initdata provides.
            if(hashMap!=null&&hashMap.size()>0) {
                if(hashMap.get(position)) {
                    holer.checkbtn.setChecked(true);
                } else {
                    holer.checkbtn.setChecked(false);
                }
            }
            // The listener is replaced on every bind, so it writes only to this row's position.
            // The old listener is detached before the setChecked call above, so it cannot
            // write the state back into the earlier row's position.
            holer.checkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        hashMap.put(position, true);
                    } else {
                        hashMap.put(position,false);
                    }
                }
            });
            holer.tvdate.setText(mlist.get(position).toString());
            // The count comes from a fresh database query each time a row is bound, so it reflects
            // deletions made since the last reload.
            holer.tvnum.setText("总共"+dao.searchAlarmsBydate(mlist.get(position).toString()).size()+"条告警信息");
            return convertView;
        }

        class ViewHoler{
            CheckBox checkbtn;
            TextView tvdate;
            TextView tvnum;
        }
    }
}
