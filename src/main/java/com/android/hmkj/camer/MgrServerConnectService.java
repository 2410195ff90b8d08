/*
 * Background service that keeps the mgr server connection alive. onStartCommand registers the
 * service as the SDK's connection-state listener. A disconnect records a start time and, for a
 * non-local account, calls connectMgr. Each failed attempt schedules another attempt one second
 * later, until 60 s pass without a connection; then a timeout broadcast is sent and retrying
 * stops. mConnectMgrTime and mLastRefreshTime are shared between the callback and the retry chain.
 */
package com.android.hmkj.camer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * description: 监听mgr服务器连接状态，断开时自动重连
 */
public class MgrServerConnectService extends Service implements OnXmMgrConnectStateChangeListener {
	/**
	 * 尝试连接的超时时间。1分钟
	 */
	public static final long MaxMgrConnectTime = 60 * 1000;
	/**
	 * Action of the broadcast sent when reconnecting times out; receivers must register for this
	 * string.
	 */
	public static final String MGR_CONNECT_OUTTIME_ACTION = "com.showmo.mgr.connect.outtime";
	private BaseHandler<MgrServerConnectService> mHandler = new BaseHandler<MgrServerConnectService>(this);
	/**
	 * 0 means no reconnect is running; otherwise it holds the millisecond time the disconnect was
	 * seen.
	 */
	private long mConnectMgrTime = 0;
	private IXmSystem mSys;
	private long mLastRefreshTime = 0;	/*调用刷新的时间*/

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, so it is ready before onStartCommand and the callbacks use it.
		mSys = XmSystem.getInstance();
	}

	@Override
	public void onChange(boolean connected) {
		Log.e("service", "onchange:" + connected );
		if (!connected) {/* 如果不是连接，则连接mgr */
			mConnectMgrTime = System.currentTimeMillis();//记录开始登录时
			if (mSys.xmGetCurAccount() != null && !mSys.xmGetCurAccount().isLocal()) {/* 账号非空并且非本地账号则连接mgr服务器 */
				connectMgr();
			}
		} else {//已经连接
			mConnectMgrTime = 0;//登录时间清零
		}
	}

	private void connectMgr() {
		//防止重复调用 xmSetMgrConnect
		if (System.currentTimeMillis() - mLastRefreshTime < 1000) {
			return;
		}
		mLastRefreshTime = System.currentTimeMillis();
		// Example: a disconnect at t=0 with retries about every second. The first call at t≥60000
		// while still disconnected broadcasts and returns, so no further retry is scheduled.
		if (mConnectMgrTime != 0 && !mSys.isXmMgrConnected() && System.currentTimeMillis() - mConnectMgrTime >= MaxMgrConnectTime) {//超时
			sendBroadcast(new Intent(MGR_CONNECT_OUTTIME_ACTION));//发出超时广播
			return;
		}
		mSys.xmSetMgrConnect(new XmMgrBaseConnect(), new OnXmSimpleListener() {
			@Override
			public void onSuc() {
				mConnectMgrTime = 0;//成功，登录时间清零
			}

			@Override
			public void onErr(XmErrInfo errInfo) {//失败重新连接
				// Retries run on mHandler after 1000 ms, which just clears the throttle above.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						connectMgr();
					}
				}, 1000);
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registration happens on each start command, not in onCreate.
		mSys.registerOnMgrConnectChangeListener(this);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is only started.
		return null;
	}
}
