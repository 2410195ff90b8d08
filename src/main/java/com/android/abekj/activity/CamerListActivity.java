/*
 * Lists the user's cameras from the camera SDK with each one's online state, and stores incoming
 * camera alarms in the local database. onCreate registers this activity for online-state and alarm
 * events, and onDestroy unregisters it and logs out of the SDK. Each resume checks the stored
 * alarm count and reloads the device list. getDevices swaps in a fresh, empty state map and asks
 * the SDK for each camera's online state. onDevOnlineChange fills that map by camera id and
 * redraws the list, and MyAdapter reads it to label each row online or offline.
 */
package com.android.abekj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.camer.ErrHandler;
import com.android.hmkj.camer.MdXmAlarm;
import com.android.hmkj.db.InfoDao;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CamerListActivity extends CamerConnBaseActivity implements XmSysEvent.OnXmDevOnlineStateChangeListener,
		XmSysEvent.OnXmDevAlarmListener {
	private ImageButton edshopbtn,alarmbtn,myshop_back;
	MyAdapter adapter;
	/**
	 * The date is formatted once in onCreate, so every alarm stored while this screen lives gets
	 * that day's date, not the alarm's own time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String sDateTime;
	List<XmDevice> mlist ;
	private List<MdXmAlarm> alarms;
	private IXmSysEventDistributor distributor;
	private ListView listView;
	private SmartRefreshLayout refreshLayout;
	IXmSystem xmSystem;
	/**
	 * Maps camera id to online flag. A camera with no entry is shown as offline, and each
	 * successful refresh replaces the whole map with an empty one.
	 */
	Map<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();
	private InfoDao dao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camerlist_main);
		initBarUtils.setWindowImmersiveState(this);
		sDateTime = sdf.format(new Date());
		dao=new InfoDao(this);
		xmSystem = XmSystem.getInstance();
		distributor = xmSystem.xmGetSysEventDistributor();
		
		// Both registrations are undone in onDestroy; without that the distributor would keep
		// calling this finished activity.
		distributor.registerOnDevOnlineStateListener(this);
		distributor.registerOnAlarmListener(this);
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//通知用户有告警消息
		alarms=dao.searchAlarmsByMcID(userid);
		if (alarms!=null&&alarms.size()>0) {
			// A toast appears only when the stored alarm count grew past the saved alarmnum, and
			// the new size is saved so the same alarms don't toast again. For example, saved 3 and
			// 5 found: 5 is stored and the toast shows; on the next resume with 5 found, nothing
			// happens. A null or empty result is skipped.
			if(alarms.size()>alarmnum)
			{
				editor.putInt("alarmnum",alarms.size()).commit();
				ToastUtil.toastShort(CamerListActivity.this,"您有新的告警消息！");
			}
		}
		// Reloads on every resume, so devices added in CamerAddActivity appear when the user comes
		// back.
		getDevices();
	}





	private void initview() {
		edshopbtn=(ImageButton) findViewById(R.id.edshopbtn);
		alarmbtn=(ImageButton) findViewById(R.id.alarmbtn);
		//查看告警
		alarmbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CamerListActivity.this,CamerAlarmActivity.class);
				startActivity(intent);
			}
		});
		//添加设备
		edshopbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CamerListActivity.this,CamerAddActivity.class);
				startActivity(intent);
			}
		});
		//退出返回
		myshop_back=(ImageButton) findViewById(R.id.myshop_back);
		myshop_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CamerListActivity.this.finish();
			}
		});
		//刷新
		refreshLayout =(SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(final RefreshLayout refreshLayout) {
				getDevices();
				// The refresh indicator is closed right after the request starts, not when the
				// device list arrives.
				refreshLayout.finishRefresh();
			}
		});
		listView=(ListView) findViewById(R.id.list);

	}

	//获取设备
	private void getDevices() {
		// On success, states are reset and queried for every device, then the list is rebuilt. On
		// failure, only a broadcast is sent and the shown list stays as it was.
		xmSystem.xmRefreshDeviceList(new OnXmListener<List<XmDevice>>() {

			@Override
			public void onSuc(List<XmDevice> list) {
				// Clearing the map here shows every camera as offline until onDevOnlineChange
				// reports its state again.
				hashMap=new HashMap<Integer, Boolean>();
				mlist=list;
				if(mlist!=null&&mlist.size()>0)
				{
					for (XmDevice xmDevice : mlist) {
						// The success callback is empty; the state itself is only read from
						// hashMap. Errors go to ErrHandler.
						xmSystem.xmGetOnlineState(xmDevice.getmCameraId(),new OnXmSimpleListener() {
							@Override
							public void onSuc() {
							}
							@Override
							public void onErr(XmErrInfo xmErrInfo) {
								ErrHandler.handleError(CamerListActivity.this, xmErrInfo);
							}
						});
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A new adapter is built around the new list on the UI thread, so rows
						// never point at a list that has been replaced.
						adapter = new MyAdapter(mlist,CamerListActivity.this);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});

			}
			@Override
			public void onErr(XmErrInfo xmErrInfo) {
				sendBroadcast(new Intent("com.showmo.mgr.connect.outtime"));
			}
		});
	}



	@Override
	protected void onDestroy() {
		distributor.unregisterOnDevOnlineStateListener(this);
		distributor.unregisterOnAlarmListener(this);
		if(xmSystem.xmLogout())
		{
			finish();
			CLog.e("AA","退出成功");
		}
		super.onDestroy();

	}

	/**
	 * Builds one row per device. It reads the activity's hashMap each time a row is bound, so
	 * notifyDataSetChanged is enough to update the status text after the map changes.
	 */
	class MyAdapter extends BaseAdapter {
		ViewHoler holer=null;
		Context context;
		List<XmDevice> list;
		public MyAdapter(List<XmDevice> list,Context context) {
			this.context=context;
			this.list=list;
		}
		@Override
		public int getCount() {
			// A null list gives zero rows instead of an exception.
			return list == null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag. Only new rows inflate the layout
			// and look up their views.
			if (convertView == null) {
				holer = new ViewHoler();
				convertView = LayoutInflater.from(context).inflate(R.layout.camerlist_item,
						null);
				holer.tv = (TextView) convertView.findViewById(R.id.devicename);
				holer.devicestatuse= (TextView) convertView.findViewById(R.id.devicestatuse);
				holer.setup = (TextView) convertView.findViewById(R.id.setup);
				holer.onclicklay=(RelativeLayout) convertView.findViewById(R.id.onclicklay);
				convertView.setTag(holer);
			} else {

				holer = (ViewHoler) convertView.getTag();
			}
			final XmDevice xd=list.get(position);
			holer.tv.setText(xd.getmName());
				// get() returns null for ids with no reported state, so the null check comes
				// first; unboxing null would throw.
				if(hashMap.get(xd.getmCameraId())!=null&&hashMap.get(xd.getmCameraId()))
				{
					holer.devicestatuse.setText("摄像机在线");
					// Online rows open the player and pass the device serialized under
					// "deviceinfo".
					holer.onclicklay.setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
							Intent intent = new Intent(CamerListActivity.this,CamerPlayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("deviceinfo",  xd);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
				else
				{
					holer.devicestatuse.setText("摄像机离线");
					// Offline rows only show a dialog that the camera is not online.
					holer.onclicklay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShowAlter("提示","摄像机不在线","","确定",false,0);
								}
							});
						}
					});
				}

			// Settings open for every device, online or not, with the same "deviceinfo" extra.
			holer.setup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CamerListActivity.this,CamerSetActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("deviceinfo",  list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			//设置安装状态
			XmInstallState xmInstallState=new XmInstallState(90);
			// This runs on every row bind, scrolling included, so the install-state update is sent
			// again each time; both results are ignored.
			xmSystem.xmGetInfoManager(xd.getmCameraId()).xmSetInstallState(new OnXmSimpleListener() {
				@Override
				public void onSuc() {
				}

				@Override
				public void onErr(XmErrInfo xmErrInfo) {
				}
			}, xmInstallState);

			return convertView;
		}

		class ViewHoler {
			TextView tv;
			TextView devicestatuse;
			TextView setup;
			RelativeLayout onclicklay;
		}
	}

	@Override
	public void onDevOnlineChange(int i, boolean b) {
		CLog.e("aaaaaaaaaaa",i+":"+b);
		// i is used as the camera id key that getView looks up. The value is stored even before
		// any adapter exists, so it is shown once a list is bound.
		hashMap.put(i,b);
		// No adapter means no refresh has succeeded yet; the state is kept in the map until a
		// successful refresh replaces it.
		if(adapter!=null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	//存储推送信息
	@Override
	public void onAlarm(XmAlarm xmAlarm) {
		// Writes the date entry for this user, then the copied alarm record.
		dao.DateInsert(this,sDateTime,userid);
		dao.Goodsinsert(this,CopyAlarmToSerializable(xmAlarm));
	}
	//拷贝属性信息
	private MdXmAlarm CopyAlarmToSerializable(XmAlarm xmAlarm) {
		MdXmAlarm mdXmAlarm=new MdXmAlarm();
		mdXmAlarm.setMc_id(userid);
		mdXmAlarm.setmAlarmDate(sDateTime);
		mdXmAlarm.setmAlarmCode(xmAlarm.getmAlarmCode());
		mdXmAlarm.setmAlarmMode(xmAlarm.getmAlarmMode());
		mdXmAlarm.setmAlarmType(xmAlarm.getmAlarmType());
		mdXmAlarm.setmBeginTime(xmAlarm.getmBeginTime());
		mdXmAlarm.setmEndTime(xmAlarm.getmEndTime());
		mdXmAlarm.setmCameraId(xmAlarm.getmCameraId());
		mdXmAlarm.setmCcid(xmAlarm.getmCcid());
		mdXmAlarm.setmClientId(xmAlarm.getmClientId());
		mdXmAlarm.setmDeviceId(xmAlarm.getmDeviceId());
		mdXmAlarm.setmRecordId(xmAlarm.getmRecordId());
		mdXmAlarm.setmTfState(xmAlarm.getmTfState());
		return  mdXmAlarm;
	}

}
