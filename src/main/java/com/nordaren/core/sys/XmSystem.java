/*
 * Holds the SDK's process-wide state and turns each public call into a task on TaskExecutor.
 * getInstance builds the one instance and attaches its modules. xmInit queues InitTask behind a
 * one-permit semaphore, and later calls wait on it through checkInited. The login calls queue
 * LoginTask or DemoLoginTask, and LoginSuccess resets the per-camera caches and signs in to the
 * manager. Tasks and modules read and write the package-private fields directly, so consistency
 * across threads rests on the volatile fields, the copy-then-assign device list and the
 * synchronized maps. App listeners are usually wrapped by MainCallbacks; bind-state and
 * manager-connection listeners run on the executor thread.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.format.Time;

import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.httpServer.ServerCodeParser;
import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.log.IXmLogConfig;
import com.nordaren.core.log.SdkLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.utils.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's core. getInstance() hands out the one system; xmInit resolves the server and starts the
 * native side (InitTask), xmLogin logs in and loads the device list (LoginTask, DeviceListLoadTask,
 * LoginResultCallback), and the per-device managers, controllers and the binder hang off it.
 * Results of asynchronous calls reach the app's listeners on the main thread.
 */
public class XmSystem extends SysCore {

	/**
	 * Returned as-is by xmGetSDKVersion and xmGetSDKVersionCode.
	 */
	private static final String SDK_VERSION = "1.10.2";
	private static final int SDK_VERSION_CODE = 10;

	private static XmSystem instance;

	/**
	 * Synchronized on the class, and attach runs before the instance is returned. No caller can
	 * therefore see a system whose modules or event sink are not yet set up.
	 */
	public static synchronized IXmSystem getInstance() {
		if (instance == null) {
			instance = new XmSystem();
			instance.attach();
		}
		return instance;
	}

	// ------------------------------------------------ parts used by the tasks (package-private)

	/** the native bridge; jni and nativeApi are the same object */
	final NativeBridge jni = NativeBridge.get();
	/**
	 * jni and nativeApi are aliases, so a task using either one talks to the same bridge.
	 */
	final NativeBridge nativeApi = jni;
	final ServerCodeParser serverCodeParser = new ServerCodeParser();
	/** the device type table comes from the server-code parser */
	final ServerCodeParser deviceTypeInfo = serverCodeParser;
	final DeviceManager deviceManager = new DeviceManager();
	final SdkLogger logger = new SdkLogger("XmSystem");
	final OnDevChangeListener devChangeListener = new DevChanges();
	final OnLoginSuccessCallback loginSucCallback = new LoginSuccess();
	final LanSearchListener lanSearchListener = new LanSearchListener(this);
	/**
	 * Read by xmLocalLogin under its own monitor; copy it the same way whenever it is read off the
	 * thread that fills it.
	 */
	final List<XmDevice> lanDevices = new ArrayList<>();
	/** devices found in AP mode, shown with the account's devices until they are bound */
	final List<XmDevice> tempApDevices = new ArrayList<>();
	/**
	 * Never changed in place: writers copy it, edit the copy and assign the new list. Readers such
	 * as xmFindDevice also iterate over a copy.
	 */
	volatile List<XmDevice> deviceList = new ArrayList<>();
	/**
	 * Keyed by camera id and cleared on login success and on logout. xmGetInfoManager also locks
	 * the map itself so that check-then-put creates only one manager per id.
	 */
	final Map<Integer, InfoCacheManager> deviceCache = Collections.synchronizedMap(new HashMap<Integer, InfoCacheManager>());
	final Map<Integer, TalkManager> deviceExtraCache = Collections.synchronizedMap(new HashMap<Integer, TalkManager>());
	volatile XmAccount curAccount;
	volatile XmSysDataDef.XmLoginInfo loginInfo;
	Context appContext;
	volatile String countryCode = "";
	volatile String serverCode = "";
	volatile String mgrIp = "";
	String localeLang = Locale.getDefault().toString();
	volatile int loginType = 0;
	volatile boolean inited = false;
	volatile boolean mgrConnected = false;
	/**
	 * One permit: startInit takes it with tryAcquire, so a second init while one is running fails
	 * at once. checkInited treats the permit being free as a sign that init has ended.
	 */
	final Semaphore initSemaphore = new Semaphore(1);
	/**
	 * One permit shared by demo login, country relocation and dev-server connection, so these
	 * three kinds of task never overlap. The wrapper runnables acquire it on the executor thread,
	 * so the calling thread never blocks.
	 */
	final Semaphore relocateSem = new Semaphore(1);
	/** the same semaphore as relocateSem */
	final Semaphore relocateSemaphore = relocateSem;
	final List<OnXmMgrConnectStateChangeListener> mgrConnectListeners = new CopyOnWriteArrayList<>();
	/**
	 * Guards both changes to mgrConnectListeners and the whole notification loop. A register or
	 * unregister call therefore waits while listeners are being called.
	 */
	final Object mgrListenerLock = new Object();
	MgrConnectMonitor mgrConnectMonitor;
	/**
	 * Tells whether mgrConnectMonitor has been started. startInit resets it when it drops the
	 * monitor, and onInitEnd sets it.
	 */
	private boolean monitoring = false;

	// task slots: set while a task of that kind is queued or running
	volatile Runnable appVersionTask, connectDevServerTask, deleteDeviceTask, deleteShareDeviceTask,
			getDeviceListTask, getDeviceVersionTask, getSharedUsersTask, initTask, loginDemoTask, loginTask,
			mgrSigninTask, reLocateTask, refreshDeviceListTask, remoteFileListTask, shareDeviceTask;

	/**
	 * Passed as the owner of every module; SystemModule.system() casts it back to reach this
	 * instance.
	 */
	private final SystemRefHolder refHolder = new SystemRefHolder(this);
	private SysEventDistributor eventDistributor;
	private RealplayController realplayController;
	private PlaybackController playbackController;
	private FilePlayController filePlayController;
	private PtzController ptzController;
	private BinderManager binderManager;
	private ExtraBinderManager extraBinderManager;
	private AccountManager accountManager;

	private XmSystem() {
	}

	/**
	 * The distributor must exist before it is set as the bridge's event sink, because native
	 * events can arrive from then on. The binder and account managers are instead created lazily
	 * in their getters.
	 */
	private void attach() {
		eventDistributor = new SysEventDistributor(refHolder);
		realplayController = new RealplayController(refHolder);
		playbackController = new PlaybackController(refHolder);
		filePlayController = new FilePlayController(refHolder);
		ptzController = new PtzController(refHolder);
		extraBinderManager = new ExtraBinderManager(refHolder);
		jni.setEventSink(eventDistributor);
		TaskExecutor.setLogListener(new SdkLogForwarder(this));
	}

	SysEventDistributor distributor() {
		return eventDistributor;
	}

	// ------------------------------------------------ init

	@Override
	public boolean xmInit(Context context, String countryCode, OnXmSimpleListener xmSimpleListener) {
		return startInit(context, countryCode, null, true, xmSimpleListener);
	}

	@Override
	public boolean xmInitWithServerCodeAndCountryCode(Context context, String serverCode, String countryCode,
			OnXmSimpleListener xmSimpleListener) {
		return startInit(context, countryCode, serverCode, false, xmSimpleListener);
	}

	/**
	 * Results go through a MainCallbacks-wrapped listener. A null context fails before the
	 * semaphore is touched, so no permit is taken. If another init holds the permit, the call
	 * fails with "task already running" and returns false.
	 */
	private boolean startInit(Context context, String countryCode, String serverCode, boolean bCountryCode,
			OnXmSimpleListener l) {
		OnXmSimpleListener listener = MainCallbacks.wrap(l);
		if (context == null) {
			if (listener != null) {
				listener.onErr(new XmErrInfo(100L, 14000L, "illegal param"));
			}
			return false;
		}
		if (!initSemaphore.tryAcquire()) {
			if (listener != null) {
				listener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
			}
			return false;
		}
		// Keeps the application context, falling back to the given context when
		// getApplicationContext returns null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// When the context changes, the old monitor is stopped and dropped, and monitoring is
		// cleared, so no monitor stays tied to a previous context. Exceptions from stopping are
		// printed and ignored.
		if (appContext != app && mgrConnectMonitor != null) {
			try {
				mgrConnectMonitor.stopMonitoring();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mgrConnectMonitor = null;
			monitoring = false;
		}
		appContext = app;
		InitTask task = new InitTask(this, app, countryCode, serverCode, bCountryCode, listener);
		initTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	/** InitTask's last step: start watching the network for the manager connection */
	void onInitEnd() {
		// Starts the monitor at most once. If startMonitoring throws, monitoring stays false and a
		// later onInitEnd tries again.
		if (mgrConnectMonitor != null && !monitoring) {
			try {
				mgrConnectMonitor.startMonitoring();
				monitoring = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isInited() {
		return inited;
	}

	/** waits for a running init; throws when init was never started or did not finish in time */
	private void checkInited() throws NotInitException, InInitTimeException {
		// How the outcome is reached: already inited returns at once, and no InitTask ever queued
		// means init was never called. Otherwise the call waits up to 15 seconds for the init
		// permit and gives it back straight away, since getting it only shows init is no longer
		// running. For example, an init that finishes 3 seconds later lets this return after about
		// 3 seconds if it set inited, and throws NotInitException if it did not.
		if (inited) {
			return;
		}
		if (initTask == null) {
			throw new NotInitException("xmInit not called or failed");
		}
		try {
			if (initSemaphore.tryAcquire(15, TimeUnit.SECONDS)) {
				initSemaphore.release();
			} else {
				throw new InInitTimeException("xmInit still running");
			}
		} catch (InterruptedException e) {
			throw new InInitTimeException("interrupted while waiting for xmInit");
		}
		if (!inited) {
			throw new NotInitException("xmInit failed");
		}
	}

	// ------------------------------------------------ login

	/** the bridge lost the session (or it was never there): forget the stale account */
	private void dropStaleSession() {
		// Local accounts are never checked against the bridge, since they have no server session
		// that could be lost.
		if (curAccount != null && !curAccount.isLocal() && !jni.native_xmIsLogined()) {
			curAccount = null;
			loginInfo = null;
			mgrConnected = false;
		}
	}

	/**
	 * The app has one camera session at a time: when another account is still logged in (its
	 * screens not closed), that session is ended here instead of failing the new login.
	 */
	private void checkOtherUser(String username) throws AnotherUserLoginedException {
		// A stale session is dropped first, so an account the bridge no longer knows does not
		// force a logout.
		dropStaleSession();
		XmAccount a = curAccount;
		// Nothing happens when the name is null or matches the current account, so logging in
		// again as the same user keeps the session.
		if (a != null && username != null && !username.equals(a.getmUsername())) {
			logger.log("@xmLogin user {} still logged in, logging out first", a.getmUsername());
			xmLogout();
		}
	}

	@Override
	public boolean xmLogin(String username, String password, OnXmListener<XmAccount> xmListener)
			throws NotInitException, InInitTimeException, AnotherUserLoginedException {
		// Both checks run on the caller's thread and throw before anything is queued.
		checkInited();
		checkOtherUser(username);
		// The account form always passes 0 and an empty string for the last two login values;
		// xmAmazonLogin fills them from its arguments.
		LoginTask task = new LoginTask(this, username, password, 0, "", MainCallbacks.wrap(xmListener));
		loginTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmAmazonLogin(String deviceId, String thirdToken, String loginServiceToken, int use,
			OnXmListener<XmAccount> xmListener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {
		checkInited();
		// The device id plays the role of the user name when deciding whether another account must
		// be logged out first.
		checkOtherUser(deviceId);
		LoginTask task = new LoginTask(this, deviceId, thirdToken, use, loginServiceToken, MainCallbacks.wrap(xmListener));
		loginTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmLoginDemo(OnXmListener<XmAccount> xmListener) throws NotInitException, InInitTimeException {
		checkInited();
		final DemoLoginTask task = new DemoLoginTask(this, MainCallbacks.wrap(xmListener));
		loginDemoTask = task;
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// DemoLoginTask releases the permit on failure and LoginResultCallback on success.
				relocateSem.acquireUninterruptibly();
				task.run();
			}
		});
		return true;
	}

	/**
	 * Never calls the bridge's login. The account is marked local, and the device list becomes a
	 * copy of the LAN devices taken under their lock. Existing caches and the manager state are
	 * left as they are.
	 */
	@Override
	public boolean xmLocalLogin(OnXmListener<XmAccount> xmListener)
			throws NotInitException, InInitTimeException, AnotherUserLoginedException {
		checkInited();
		checkOtherUser("local");
		final OnXmListener<XmAccount> l = MainCallbacks.wrap(xmListener);
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				XmAccount account = new XmAccount("local", "", 0, true);
				curAccount = account;
				List<XmDevice> list;
				synchronized (lanDevices) {
					list = new ArrayList<>(lanDevices);
				}
				deviceList = list;
				if (l != null) {
					l.onSuc(account);
				}
			}
		});
		return true;
	}

	/** LoginTask / DemoLoginTask: fetch the device list; LoginResultCallback ends the login */
	void getDeviceAfterLoginSucceed(OnXmListener listener, XmAccount account) {
		DeviceListLoadTask task = new DeviceListLoadTask(this, new LoginResultCallback(this, listener, account));
		getDeviceListTask = task;
		task.run();
	}

	private class LoginSuccess implements OnLoginSuccessCallback {
		@Override
		public void onLoginSuccess() {
			// Builds login info from the current account, using empty strings when no account is
			// set.
			XmSysDataDef.XmLoginInfo info = new XmSysDataDef.XmLoginInfo();
			XmAccount a = curAccount;
			info.username = a == null ? "" : a.getmUsername();
			info.psw = a == null ? "" : a.getmPsw();
			info.localeLang = localeLang;
			loginInfo = info;
			// a new session starts with fresh per-camera caches
			deviceCache.clear();
			deviceExtraCache.clear();
			// sign in to the manager server so that device events reach us
			MgrSigninTask task = new MgrSigninTask(XmSystem.this, new EmptySimpleListener(XmSystem.this));
			mgrSigninTask = task;
			task.run();
		}
	}

	@Override
	public boolean xmLogout() {
		XmAccount a = curAccount;
		realplayController.stopAll();
		playbackController.stopAll();
		if (a != null && !a.isLocal()) {
			jni.native_xmLogout();
		}
		curAccount = null;
		loginInfo = null;
		mgrConnected = false;
		deviceList = new ArrayList<>();
		deviceCache.clear();
		deviceExtraCache.clear();
		return a != null;
	}

	@Override
	public XmAccount xmGetCurAccount() {
		dropStaleSession();
		return curAccount;
	}

	@Override
	public boolean xmCheckAccountPermisstion(XmPermissonAction xmPermissonAction) {
		XmAccount a = curAccount;
		return a != null && !a.isLocal();
	}

	// ------------------------------------------------ devices

	@Override
	public boolean xmGetDeviceList(OnXmListener<List<XmDevice>> xmListener) {
		if (getDeviceListTask != null) {
			MainCallbacks.wrap(xmListener).onErr(new XmErrInfo(110L, 500001L, "task already running"));
			return false;
		}
		DeviceListLoadTask task = new DeviceListLoadTask(this, MainCallbacks.wrap(xmListener));
		getDeviceListTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmRefreshDeviceList(OnXmListener<List<XmDevice>> xmListener) {
		if (refreshDeviceListTask != null) {
			MainCallbacks.wrap(xmListener).onErr(new XmErrInfo(111L, 500001L, "task already running"));
			return false;
		}
		DeviceListRefreshTask task = new DeviceListRefreshTask(this, MainCallbacks.wrap(xmListener));
		refreshDeviceListTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	/** the account's list plus the devices found in AP mode that are not on it yet */
	List<XmDevice> refreshTempApModeDevList(List<XmDevice> devs) {
		List<XmDevice> result = new ArrayList<>(devs);
		synchronized (tempApDevices) {
			for (int i = 0; i < tempApDevices.size(); i++) {
				XmDevice ap = tempApDevices.get(i);
				boolean bound = false;
				for (XmDevice d : devs) {
					if (d.getmUuid() != null && d.getmUuid().equals(ap.getmUuid())) {
						bound = true;
						break;
					}
				}
				if (bound) {
					tempApDevices.remove(i--);
				} else {
					result.add(ap);
				}
			}
		}
		return result;
	}

	@Override
	public XmDevice xmFindDevice(int dvid) {
		for (XmDevice d : new ArrayList<>(deviceList)) {
			if (d.getmCameraId() == dvid) {
				return d;
			}
		}
		return null;
	}

	@Override
	public boolean xmGetOnlineState(final int dvid, OnXmSimpleListener xmSimpleListener) {
		final OnXmSimpleListener l = MainCallbacks.wrap(xmSimpleListener);
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A null from the bridge means the query failed; the listener then gets the
				// bridge's last error and no event is fired.
				Boolean online = jni.native_xmGetOnlineState(dvid);
				if (online == null) {
					if (l != null) {
						l.onErr(xmGetErrInfo());
					}
					return;
				}
				if (l != null) {
					l.onSuc();
				}
				// the state itself travels as an event, after the listener
				eventDistributor.fireOnlineChange(dvid, online);
			}
		});
		return true;
	}

	@Override
	public boolean xmDeleteDevice(final int dvid, String uuid, OnXmSimpleListener xmSimpleListener) {
		final OnXmSimpleListener l = MainCallbacks.wrap(xmSimpleListener);
		DeleteDeviceTask task = new DeleteDeviceTask(this, dvid, uuid, new OnXmSimpleListener() {
			@Override
			public void onSuc() {
				deviceManager.fireDevDeleted(dvid);
				if (l != null) {
					l.onSuc();
				}
			}

			@Override
			public void onErr(XmErrInfo errInfo) {
				if (l != null) {
					l.onErr(errInfo);
				}
			}
		});
		deleteDeviceTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmShareDevice(int dvid, String userName, String nickName, OnXmListener<Integer> xmListener) {
		XmDevice d = xmFindDevice(dvid);
		if (d == null || curAccount == null) {
			MainCallbacks.wrap(xmListener).onErr(new XmErrInfo(112L, 14000L, "illegal param"));
			return false;
		}
		ShareDeviceTask task = new ShareDeviceTask(this, d.getmUuid(), userName, 0, MainCallbacks.wrap(xmListener));
		shareDeviceTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmDeleteShareDevice(int shareid, int cameraId, OnXmSimpleListener xmSimpleListener) {
		DeleteShareTask task = new DeleteShareTask(this, cameraId, shareid, MainCallbacks.wrap(xmSimpleListener));
		deleteShareDeviceTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmGetDeviceSharedUsers(int dvid, OnXmListener<List<XmSharedUserInfo>> xmListener) {
		SharedUsersTask task = new SharedUsersTask(this, MainCallbacks.wrap(xmListener), dvid);
		getSharedUsersTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmGetDeviceVersion(int dvid, OnXmListener<XmDeviceVersion> xmListener) {
		DeviceVersionTask task = new DeviceVersionTask(this, dvid, MainCallbacks.wrap(xmListener));
		getDeviceVersionTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmGetAppVersion(OnXmListener<XmAppVersion> xmListener) {
		AppVersionTask task = new AppVersionTask(this, MainCallbacks.wrap(xmListener));
		appVersionTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	public boolean xmGetRemoteDeviceListFromNet(int dvid, Time start, Time end, OnXmListener<List<XmRemoteFile>> xmListener) {
		OnXmListener<List<XmRemoteFile>> l = MainCallbacks.wrap(xmListener);
		if (!xmCheckPermisson(XmPermissonAction.Ctrl_Playback, dvid)) {
			l.onErr(new XmErrInfo(120L, 40002L, ""));
			return false;
		}
		if (remoteFileListTask != null) {
			l.onErr(new XmErrInfo(120L, 500001L, "task already running"));
			return false;
		}
		GetRemoteFileListTask task = new GetRemoteFileListTask(this, dvid, start, end, l);
		remoteFileListTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	// ------------------------------------------------ permissions, features, errors, versions

	@Override
	public boolean xmCheckPermisson(XmPermissonAction xmPermissonAction, int dvid) {
		XmDevice d = xmFindDevice(dvid);
		if (d == null) {
			return false;
		}
		if (d.getmOwnerType() == 0) {
			return true;
		}
		// a shared camera may be watched, played back and talked to, not configured
		return xmPermissonAction == XmPermissonAction.Ctrl_Playback || xmPermissonAction == XmPermissonAction.Ctrl_Talk;
	}

	@Override
	public boolean xmCheckFeature(XmFeatureAction xmFeatureAction, int dvid) {
		return jni.native_xmCheckFeature(dvid, xmFeatureAction.name());
	}

	@Override
	public XmErrInfo xmGetErrInfo() {
		return jni.native_xmGetLastErr();
	}

	@Override
	public String xmGetSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	public int xmGetSDKVersionCode() {
		return SDK_VERSION_CODE;
	}

	@Override
	public boolean xmCheckDevIsCommonServer(int dvid) {
		XmDevice d = xmFindDevice(dvid);
		return d != null && serverCode != null && serverCode.equals(d.getmServerCode());
	}

	@Override
	public String xmGetServerCode() {
		return serverCode;
	}

	@Override
	public int xmGetServercodeConfigType() {
		return loginType;
	}

	@Override
	public String xmGetUserLoginCountry() {
		return countryCode;
	}

	@Override
	public String xmGetMgrIp() {
		return mgrIp;
	}

	// ------------------------------------------------ servers

	@Override
	public boolean xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> xmListener) {
		TaskExecutor.execute(new ParseServerCodeTask(this, context, countryCode, MainCallbacks.wrap(xmListener)));
		return true;
	}

	@Override
	public boolean xmReLocateCountry(String countryCode, OnXmListener<String> xmListener) {
		final ReLocateCountryTask task = new ReLocateCountryTask(this, countryCode, MainCallbacks.wrap(xmListener));
		reLocateTask = task;
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// the task releases the permit on every path
				relocateSemaphore.acquireUninterruptibly();
				task.run();
			}
		});
		return true;
	}

	@Override
	public boolean xmConnectToDevServer(String ip, int port, OnXmSimpleListener xmSimpleListener) {
		OnXmSimpleListener l = MainCallbacks.wrap(xmSimpleListener);
		XmDevice target = null;
		for (XmDevice d : new ArrayList<>(deviceList)) {
			if (ip != null && (ip.equals(d.getmIpcIp()) || ip.equals(d.getmServerCode()))) {
				target = d;
				break;
			}
		}
		if (target == null) {
			l.onErr(new XmErrInfo(113L, 14000L, "illegal param"));
			return false;
		}
		final ConnectDevServerTask task = new ConnectDevServerTask(this, target, l, target.getmServerCode());
		connectDevServerTask = task;
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				relocateSemaphore.acquireUninterruptibly();
				task.run();
			}
		});
		return true;
	}

	// ------------------------------------------------ manager connection

	@Override
	public void registerOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener stateChangeListener) {
		if (stateChangeListener == null) {
			return;
		}
		synchronized (mgrListenerLock) {
			if (!mgrConnectListeners.contains(stateChangeListener)) {
				mgrConnectListeners.add(stateChangeListener);
			}
		}
	}

	@Override
	public void unregisterOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener stateChangeListener) {
		synchronized (mgrListenerLock) {
			mgrConnectListeners.remove(stateChangeListener);
		}
	}

	private void notifyMgrState(boolean connected) {
		synchronized (mgrListenerLock) {
			for (OnXmMgrConnectStateChangeListener l : mgrConnectListeners) {
				l.onChange(connected);
			}
		}
	}

	@Override
	public boolean isXmMgrConnected() {
		return mgrConnected;
	}

	@Override
	public boolean xmSetMgrConnect(XmMgrBaseConnect mgrBaseConnect, OnXmSimpleListener xmSimpleListener) {
		TaskExecutor.execute(new MgrConnectTask(this, mgrBaseConnect == null ? new XmMgrBaseConnect() : mgrBaseConnect,
				MainCallbacks.wrap(xmSimpleListener)));
		return true;
	}

	@Override
	@Deprecated
	public boolean xmMgrSignin(OnXmSimpleListener xmSimpleListener) {
		MgrSigninTask task = new MgrSigninTask(this, MainCallbacks.wrap(xmSimpleListener));
		mgrSigninTask = task;
		TaskExecutor.execute(task);
		return true;
	}

	@Override
	@Deprecated
	public boolean xmMgrDisconnect() {
		jni.native_xmMgrDisconnect();
		mgrConnected = false;
		return true;
	}

	/** MgrConnectMonitor: the network changed; see whether the manager link survived */
	void checkMgrConnection() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = jni.native_xmCheckMgrConnection();
				if (mgrConnected && !ok) {
					mgrConnected = false;
					notifyMgrState(false);
				} else if (!mgrConnected && ok) {
					mgrConnected = true;
					notifyMgrState(true);
				}
			}
		});
	}

	/** MgrConnectMonitor: connect to the manager again */
	void reconnectMgr(OnXmSimpleListener listener) {
		TaskExecutor.execute(new MgrConnectTask(this, new XmMgrBaseConnect(mgrIp, 0, 0), listener));
	}

	// ------------------------------------------------ binding

	@Override
	void getBindState(final String uuid, final OnBindStateListener listener) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int state = jni.native_xmGetBindState(uuid);
				switch (state) {
					case 0:
						listener.onUnBind();
						break;
					case 1:
						listener.onBindBySelf();
						break;
					case 2:
						listener.onBindByOther();
						break;
					default:
						listener.onErr(xmGetErrInfo());
						break;
				}
			}
		});
	}

	private class DevChanges implements OnDevChangeListener {
		@Override
		public void onDevAdded(XmDevice device) {
			List<XmDevice> list = new ArrayList<>(deviceList);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getmCameraId() == device.getmCameraId()) {
					list.remove(i--);
				}
			}
			list.add(device);
			deviceList = list;
		}

		@Override
		public void onDevRenamed(int cameraId, String name) {
			XmDevice d = xmFindDevice(cameraId);
			if (d != null) {
				d.setmName(name);
			}
		}

		@Override
		public void onDevDeleted(int cameraId) {
			List<XmDevice> list = new ArrayList<>(deviceList);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getmCameraId() == cameraId) {
					list.remove(i--);
				}
			}
			deviceList = list;
		}
	}

	// ------------------------------------------------ managers and controllers

	@Override
	public IXmInfoManager xmGetInfoManager(int dvid) {
		synchronized (deviceCache) {
			InfoCacheManager m = deviceCache.get(dvid);
			if (m == null) {
				m = new InfoCacheManager(dvid);
				deviceCache.put(dvid, m);
			}
			return m;
		}
	}

	@Override
	public IXmTalkManager xmGetTalkManager(int dvid) {
		synchronized (deviceExtraCache) {
			TalkManager m = deviceExtraCache.get(dvid);
			if (m == null) {
				m = new MainThreadTalkManager(dvid);
				deviceExtraCache.put(dvid, m);
			}
			return m;
		}
	}

	/** TalkManager whose listeners are called on the main thread */
	private static class MainThreadTalkManager extends TalkManager {
		MainThreadTalkManager(int cameraId) {
			super(cameraId);
		}

		@Override
		public boolean xmBeginTalk(final OnXmBeginTalkListener listener, final OnXmTalkVolumListener volumelistener) {
			OnXmBeginTalkListener l = listener == null ? null : new OnXmBeginTalkListener() {
				@Override
				public void onSuc() {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuc();
						}
					});
				}

				@Override
				public void onAlreadyTalking() {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onAlreadyTalking();
						}
					});
				}

				@Override
				public void onOpenTalkErr(final XmErrInfo errInfo) {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onOpenTalkErr(errInfo);
						}
					});
				}

				@Override
				public void onNoRecordPermission() {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onNoRecordPermission();
						}
					});
				}

				@Override
				public void onIPCIsTalking() {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onIPCIsTalking();
						}
					});
				}
			};
			OnXmTalkVolumListener v = volumelistener == null ? null : new OnXmTalkVolumListener() {
				@Override
				public void onVolumeChange(final int volume) {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							volumelistener.onVolumeChange(volume);
						}
					});
				}
			};
			return super.xmBeginTalk(l, v);
		}

		@Override
		public boolean xmEndTalk(final OnXmEndTalkListener listener) {
			OnXmEndTalkListener l = listener == null ? null : new OnXmEndTalkListener() {
				@Override
				public void onSuc() {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuc();
						}
					});
				}

				@Override
				public void onTalkClosing() {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onTalkClosing();
						}
					});
				}

				@Override
				public void onCloseTalkErr(final XmErrInfo errInfo) {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onCloseTalkErr(errInfo);
						}
					});
				}

				@Override
				public void onAlreadyClosed() {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onAlreadyClosed();
						}
					});
				}
			};
			return super.xmEndTalk(l);
		}
	}

	@Override
	public IXmSysEventDistributor xmGetSysEventDistributor() {
		return eventDistributor;
	}

	@Override
	public IXmFilePlayCtrl xmGetFilePlayController() {
		return filePlayController;
	}

	@Override
	public IXmRealplayCameraCtrl xmGetRealplayController() {
		return realplayController;
	}

	@Override
	public IXmPlaybackCameraCtrl xmGetPlaybackController() {
		return playbackController;
	}

	@Override
	public IXmPTZPlayCtrl xmGetPTZPlayController() {
		return ptzController;
	}

	@Override
	public synchronized IXmBinderManager xmGetBinderManager() {
		if (binderManager == null) {
			binderManager = new BinderManager(this);
		}
		return binderManager;
	}

	@Override
	public IXmExtraBinderManager xmGetExtraBinderManager() {
		return extraBinderManager;
	}

	@Override
	public synchronized IXmAccountManager xmGetAccountManager() {
		if (accountManager == null) {
			accountManager = new AccountManager(this);
		}
		return accountManager;
	}

	@Override
	public IXmLogConfig xmGetLoggerConfiger() {
		return logger;
	}
}
