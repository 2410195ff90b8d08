// Stand-in for the camera SDK's native library (JNI bridge to the maker's cloud and the cameras); answers from CameraStandIn.
package com.nordaren.core.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;

import com.nordaren.core.codec.StringCodec;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.XmGlView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the camera SDK's native library (the JNI bridge that XmSystem.jni,
 * XmSystem.nativeApi, BaseSystem.nativeSys, BaseDevManager.nativeApi and AccountManager.nativeApi
 * all point to; one object). The real library talks to the maker's cloud and to the cameras; this
 * one answers every call from the in-memory CameraStandIn and never opens a connection. As the
 * real one, a failed call returns null/false/-1 and leaves the error for native_xmGetLastErr.
 * Streams, playback and downloads run on the bridge's own daemon threads and report through the
 * sinks given to them.
 */
public class NativeBridge {

	/** 系统事件 (设备上下线, 报警, 与云端断开) */
	public interface EventSink {
		void onDevOnlineChange(int cameraId, boolean online);

		void onAlarm(XmAlarm alarm);

		void onMgrConnectionChanged(boolean connected);
	}

	/** 实时流事件 */
	public interface StreamSink {
		void onFirstFrame(int streamType, int size);

		void onStreamRate(long videoKBps, long audioKBps);
	}

	/** 回放事件 */
	public interface PlaybackSink extends StreamSink {
		/** 缓冲进度; -1 为缓冲结束 */
		void onCachePos(int percent);

		void onPlayOver();
	}

	/** 下载进度 */
	public interface ProgressSink {
		void onPos(int percent);
	}

	/** 报警图片下载结果 */
	public static final int DOWNLOAD_OK = 0;
	public static final int DOWNLOAD_NO_PIC = -1;
	public static final int DOWNLOAD_NO_TF = -2;
	public static final int DOWNLOAD_ERR = -3;

	private static final NativeBridge INSTANCE = new NativeBridge();

	public static NativeBridge get() {
		return INSTANCE;
	}

	private final CameraStandIn state = CameraStandIn.get();
	private volatile XmErrInfo lastErr = new XmErrInfo();
	private volatile EventSink eventSink;
	private volatile String sessionUser;
	private volatile boolean mgrConnected;
	private volatile String mgrIp;
	private final Map<Integer, Play> plays = new HashMap<>();
	private final Map<Integer, String> jpgPlays = new HashMap<>();
	private int nextPlayId = 1;
	private volatile String linkSsid;
	private volatile long linkSentAt;
	private final Random random = new Random();

	private NativeBridge() {
	}

	public void setEventSink(EventSink sink) {
		eventSink = sink;
	}

	synchronized void resetSession() {
		sessionUser = null;
		mgrConnected = false;
		for (Play p : plays.values()) {
			p.stopped = true;
			if (p.thread != null) {
				p.thread.interrupt();
			}
		}
		plays.clear();
		jpgPlays.clear();
		linkSsid = null;
	}

	// ---------------------------------------------------------------- errors

	public XmErrInfo native_xmGetLastErr() {
		return lastErr;
	}

	public void native_cacheErrData(int errId, int errCode, String text) {
		lastErr = new XmErrInfo(errId, errCode, text);
	}

	private void err(long code, String text) {
		lastErr = new XmErrInfo(0, code, text);
	}

	/** 注入的错误 */
	private boolean failed(String call) {
		Integer code = state.takeFailure(call);
		if (code != null) {
			err(code, call + " failed");
			return true;
		}
		return false;
	}

	private boolean loggedIn() {
		if (sessionUser == null) {
			err(11501, "not login");
			return false;
		}
		if (!state.cloudReachable) {
			err(11507, "login server unreachable");
			return false;
		}
		return true;
	}

	/** 当前账号可操作且在线的摄像机, 否则 null 并记下错误 */
	private CameraStandIn.Camera onlineCamera(int cameraId) {
		CameraStandIn.Camera c = myCamera(cameraId);
		if (c == null) {
			return null;
		}
		if (!c.online) {
			err(12005, "device offline");
			return null;
		}
		return c;
	}

	private CameraStandIn.Camera myCamera(int cameraId) {
		if (!loggedIn()) {
			return null;
		}
		CameraStandIn.Camera c = state.camera(cameraId);
		if (c == null || !isMine(c)) {
			err(102, "device not exist");
			return null;
		}
		return c;
	}

	private boolean isMine(CameraStandIn.Camera c) {
		String u = sessionUser;
		if (u == null) {
			return false;
		}
		if (u.equals(c.owner)) {
			return true;
		}
		synchronized (state) {
			for (CameraStandIn.Share s : c.shares) {
				if (u.equals(s.toUser)) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- system, account, cloud

	public boolean native_xmInit(XmSysDataDef.XmInitInfo info) {
		if (failed("native_xmInit")) {
			return false;
		}
		if (info == null || info.MgrIp == null || info.MgrIp.length() == 0) {
			err(30001, "parse login ip err");
			return false;
		}
		mgrIp = info.MgrIp;
		return true;
	}

	public boolean native_xmReConfigMgrIp(String ip) {
		if (failed("native_xmReConfigMgrIp")) {
			return false;
		}
		if (ip == null || ip.length() == 0) {
			err(30001, "parse login ip err");
			return false;
		}
		mgrIp = ip;
		return true;
	}

	public XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo info) {
		if (failed("native_xmLogin")) {
			return null;
		}
		if (!state.cloudReachable) {
			err(11507, "login server unreachable");
			return null;
		}
		String user = StringCodec.decode(info.username);
		CameraStandIn.Account a = state.accountOrOpenedByShop(user);
		if (a == null || info.psw == null || !info.psw.equals(a.password)) {
			err(104, "password error");
			return null;
		}
		sessionUser = user;
		mgrConnected = true;
		return new XmAccount(StringCodec.encode(user), a.password, a.userId, false);
	}

	public XmAccount native_xmLoginDemoAccount(int type) {
		if (failed("native_xmLoginDemoAccount")) {
			return null;
		}
		CameraStandIn.Account a;
		synchronized (state) {
			a = state.accounts.get("demo");
		}
		if (a == null || !state.cloudReachable) {
			err(11507, "demo account not available");
			return null;
		}
		sessionUser = a.username;
		mgrConnected = true;
		return new XmAccount(a.username, a.password, a.userId, false);
	}

	public void native_xmLogout() {
		synchronized (this) {
			for (Play p : plays.values()) {
				p.stopped = true;
				if (p.thread != null) {
					p.thread.interrupt();
				}
			}
			plays.clear();
		}
		sessionUser = null;
		mgrConnected = false;
	}

	public boolean native_SetMgrConnect(XmMgrBaseConnect connect) {
		if (failed("native_SetMgrConnect")) {
			mgrConnected = false;
			return false;
		}
		if (!loggedIn()) {
			mgrConnected = false;
			return false;
		}
		mgrConnected = true;
		return true;
	}

	/** 检查与 mgr 的连接是否还在 */
	public boolean native_xmCheckMgrConnection() {
		if (sessionUser == null || !state.cloudReachable) {
			mgrConnected = false;
		}
		return mgrConnected;
	}

	public void native_xmMgrDisconnect() {
		mgrConnected = false;
	}

	void onCloudReachableChanged(boolean reachable) {
		boolean was = mgrConnected;
		if (!reachable) {
			mgrConnected = false;
		}
		EventSink s = eventSink;
		if (s != null && was && !reachable) {
			s.onMgrConnectionChanged(false);
		}
	}

	public XmAppVersion native_xmGetAppVersion(int appType) {
		if (failed("native_xmGetAppVersion")) {
			return null;
		}
		if (!state.cloudReachable) {
			err(11507, "server unreachable");
			return null;
		}
		return new XmAppVersion(state.appVersion, "");
	}

	public Boolean native_xmCheckAccountExist(String username) {
		if (failed("native_xmCheckAccountExist")) {
			return null;
		}
		if (!state.cloudReachable) {
			err(11507, "server unreachable");
			return null;
		}
		synchronized (state) {
			for (String u : state.accounts.keySet()) {
				if (u.equalsIgnoreCase(username)) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	public boolean native_xmRegisterAccount(String username, String psw, String email, int type) {
		if (failed("native_xmRegisterAccount")) {
			return false;
		}
		if (username == null || username.length() == 0 || psw == null || psw.length() == 0) {
			err(14000, "illegal param");
			return false;
		}
		if (Boolean.TRUE.equals(native_xmCheckAccountExist(username))) {
			err(14000, "account exists");
			return false;
		}
		state.addAccount(username, psw).email = email;
		return true;
	}

	public boolean native_xmGetVerifyCode(String username) {
		if (failed("native_xmGetVerifyCode")) {
			return false;
		}
		synchronized (state) {
			if (!state.accounts.containsKey(username)) {
				err(800, "send verify code failed");
				return false;
			}
			// In this stub the six-digit code (100000 to 999999) is only stored in the in-memory
			// state, where tests read it through CameraStandIn.getVerifyCode. A real account
			// service delivers the code to the user instead.
			state.verifyCodes.put(username, String.valueOf(100000 + random.nextInt(900000)));
		}
		return true;
	}

	public Boolean native_xmCheckVerifyCode(String username, String code) {
		synchronized (state) {
			String c = state.verifyCodes.get(username);
			if (c == null) {
				err(801, "no verify code");
				return null;
			}
			return c.equals(code);
		}
	}

	public boolean native_xmResetPswByVerifyCode(String username, String code, String newPsw) {
		synchronized (state) {
			String c = state.verifyCodes.get(username);
			if (c == null) {
				err(801, "no verify code");
				return false;
			}
			if (!c.equals(code)) {
				err(802, "verify code error");
				return false;
			}
			state.verifyCodes.remove(username);
			state.accounts.get(username).password = newPsw;
		}
		return true;
	}

	public boolean native_xmResetPswByOldPsw(String username, String oldPsw, String newPsw) {
		synchronized (state) {
			CameraStandIn.Account a = state.accounts.get(username);
			if (a == null || !a.password.equals(oldPsw)) {
				err(104, "password error");
				return false;
			}
			a.password = newPsw;
		}
		return true;
	}

	// ---------------------------------------------------------------- devices

	private XmDevice toDevice(CameraStandIn.Camera c) {
		XmDevice d = new XmDevice();
		d.setmCameraId(c.cameraId);
		d.setmUuid(c.uuid);
		d.setmName(c.name);
		d.setmServerCode(c.serverCode);
		d.setmDevPara(c.devPara);
		d.setmOwnerType(sessionUser != null && sessionUser.equals(c.owner) ? 0 : 1);
		d.setmIpcIp("192.168.1." + (100 + c.cameraId % 100));
		d.setmIpcTcpPort(6000);
		d.setmIpcGateWay("192.168.1.1");
		return d;
	}

	public List<XmDevice> native_xmGetDeviceListFromNet() {
		if (failed("native_xmGetDeviceListFromNet") || !loggedIn()) {
			return null;
		}
		List<XmDevice> list = new ArrayList<>();
		synchronized (state) {
			for (CameraStandIn.Camera c : state.cameras.values()) {
				if (isMine(c)) {
					list.add(toDevice(c));
				}
			}
		}
		return list;
	}

	public Boolean native_xmGetOnlineState(int cameraId) {
		if (failed("native_xmGetOnlineState")) {
			return null;
		}
		CameraStandIn.Camera c = myCamera(cameraId);
		return c == null ? null : c.online;
	}

	public boolean native_xmCheckFeature(int cameraId, String feature) {
		CameraStandIn.Camera c = state.camera(cameraId);
		if (c == null) {
			return false;
		}
		synchronized (state) {
			return c.features.contains(feature);
		}
	}

	public XmDeviceVersion native_xmGetDeviceVersion(int cameraId) {
		if (failed("native_xmGetDeviceVersion")) {
			return null;
		}
		CameraStandIn.Camera c = myCamera(cameraId);
		return c == null ? null : new XmDeviceVersion(c.firmware, c.latestFirmware);
	}

	public boolean native_xmDeleteDevice(int cameraId, String uuid) {
		if (failed("native_xmDeleteDevice")) {
			return false;
		}
		CameraStandIn.Camera c = myCamera(cameraId);
		if (c == null) {
			return false;
		}
		if (uuid != null && c.uuid != null && !uuid.equals(c.uuid)) {
			err(14000, "illegal param");
			return false;
		}
		synchronized (state) {
			if (sessionUser.equals(c.owner)) {
				state.cameras.remove(cameraId);
			} else {
				for (int i = 0; i < c.shares.size(); i++) {
					if (sessionUser.equals(c.shares.get(i).toUser)) {
						c.shares.remove(i);
						break;
					}
				}
			}
		}
		return true;
	}

	public Integer native_xmShareDevice(int shareType, String uuid, String fromUser, String psw, String toUser) {
		if (failed("native_xmShareDevice") || !loggedIn()) {
			return null;
		}
		String to = StringCodec.decode(toUser);
		CameraStandIn.Camera c = state.cameraByUuid(uuid);
		if (c == null || !sessionUser.equals(c.owner)) {
			err(418, "not your device");
			return null;
		}
		if (to.equals(sessionUser)) {
			err(416, "share to self");
			return null;
		}
		synchronized (state) {
			if (!state.accounts.containsKey(to)) {
				err(14000, "no such user");
				return null;
			}
			if (c.shares.size() >= 10) {
				err(417, "share limit");
				return null;
			}
			CameraStandIn.Share s = new CameraStandIn.Share(state.newShareId(), to);
			c.shares.add(s);
			return s.shareId;
		}
	}

	public boolean native_xmDeleteShareDevice(int cameraId, int shareId) {
		if (failed("native_xmDeleteShareDevice")) {
			return false;
		}
		CameraStandIn.Camera c = myCamera(cameraId);
		if (c == null) {
			return false;
		}
		synchronized (state) {
			for (int i = 0; i < c.shares.size(); i++) {
				if (c.shares.get(i).shareId == shareId) {
					c.shares.remove(i);
					return true;
				}
			}
		}
		err(14000, "no such share");
		return false;
	}

	public List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int cameraId) {
		if (failed("native_xmGetDeviceSharedInfo")) {
			return null;
		}
		CameraStandIn.Camera c = myCamera(cameraId);
		if (c == null) {
			return null;
		}
		List<XmSharedUserInfo> list = new ArrayList<>();
		synchronized (state) {
			for (CameraStandIn.Share s : c.shares) {
				list.add(new XmSharedUserInfo(StringCodec.encode(s.toUser), s.shareId));
			}
		}
		return list;
	}

	/** 局域网内搜到的摄像机 */
	public List<XmDevice> native_xmLanSearch() {
		List<XmDevice> list = new ArrayList<>();
		synchronized (state) {
			for (CameraStandIn.Camera c : state.cameras.values()) {
				if (c.onLan && c.online) {
					list.add(toDevice(c));
				}
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- Wi-Fi link and binding

	/** 把 Wi-Fi 名和密码发给等待配网的摄像机 */
	public boolean native_xmLinkSendWifi(String ssid, String psw) {
		if (failed("native_xmLinkSendWifi")) {
			return false;
		}
		// Only the SSID and the send time are recorded; the password argument is ignored and
		// nothing is transmitted. native_xmLinkSearch then reports the first pending bind once
		// linkDelayMillis has passed since this call.
		linkSsid = ssid;
		linkSentAt = System.currentTimeMillis();
		return true;
	}

	public void native_xmLinkStop() {
		linkSsid = null;
	}

	/** 配网后连上 Wi-Fi 的摄像机 uuid; 还没有时为 null */
	public String native_xmLinkSearch() {
		if (linkSsid == null || System.currentTimeMillis() - linkSentAt < state.linkDelayMillis) {
			return null;
		}
		synchronized (state) {
			if (state.pendingBinds.isEmpty()) {
				return null;
			}
			return state.pendingBinds.get(0).uuid;
		}
	}

	private CameraStandIn.PendingBind pending(String uuid) {
		synchronized (state) {
			for (CameraStandIn.PendingBind p : state.pendingBinds) {
				if (p.uuid.equals(uuid)) {
					return p;
				}
			}
		}
		return null;
	}

	/** 连上 Wi-Fi 的摄像机是否也连上了服务器 */
	public boolean native_xmDevConnectedMgr(String uuid) {
		CameraStandIn.PendingBind p = pending(uuid);
		if (p != null && p.outcome == CameraStandIn.BindOutcome.MGR_ERR) {
			synchronized (state) {
				state.pendingBinds.remove(p);
			}
			return false;
		}
		return state.cloudReachable;
	}

	/** 0 未绑定, 1 已被本账号绑定, 2 已被别的账号绑定; -1 出错 */
	public int native_xmGetBindState(String uuid) {
		if (failed("native_xmGetBindState") || !loggedIn()) {
			return -1;
		}
		CameraStandIn.PendingBind p = pending(uuid);
		if (p != null) {
			switch (p.outcome) {
				case BY_SELF:
					return 1;
				case BY_OTHER:
					return 2;
				default:
					return 0;
			}
		}
		CameraStandIn.Camera c = state.cameraByUuid(uuid);
		if (c == null || c.owner == null) {
			return 0;
		}
		return sessionUser.equals(c.owner) ? 1 : 2;
	}

	/** 绑定到本账号 */
	public XmDevice native_xmBindDevice(String uuid) {
		if (failed("native_xmBindDevice") || !loggedIn()) {
			return null;
		}
		CameraStandIn.PendingBind p = pending(uuid);
		CameraStandIn.Camera c;
		synchronized (state) {
			if (p != null) {
				state.pendingBinds.remove(p);
				if (p.outcome == CameraStandIn.BindOutcome.ERROR) {
					err(500010, "bind failed");
					return null;
				}
				c = state.addCamera(sessionUser, p.cameraId, p.uuid, p.name);
			} else {
				c = state.cameraByUuid(uuid);
				if (c == null) {
					err(102, "device not exist");
					return null;
				}
				c.owner = sessionUser;
			}
		}
		return toDevice(c);
	}

	/** 绑定过该摄像机的账号 */
	public String native_xmGetBindAccount(String uuid) {
		CameraStandIn.PendingBind p = pending(uuid);
		synchronized (state) {
			if (p != null) {
				state.pendingBinds.remove(p);
				return p.outcome == CameraStandIn.BindOutcome.BY_OTHER ? p.otherAccount : sessionUser;
			}
		}
		CameraStandIn.Camera c = state.cameraByUuid(uuid);
		return c == null ? "" : c.owner;
	}

	// ---------------------------------------------------------------- settings

	public XmAllConfigInfo native_xmGetAllConfigInfo(int cameraId) {
		if (failed("native_xmGetAllConfigInfo")) {
			return null;
		}
		CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return null;
		}
		XmAllConfigInfo info = new XmAllConfigInfo();
		synchronized (state) {
			info.setAlarmSwitch(new XmAlarmInfo(c.alarmSwitch));
			info.setInstallState(c.installState);
			info.setWifi(new XmWifi((String) setting(c, "wifi", "home-wifi"), 80));
			info.setLanguageType((Integer) setting(c, "language", 0));
			info.setZoneType((Integer) setting(c, "timezone", 8));
			info.setTfCard(tfCards(c));
			info.setVersion(c.firmware);
		}
		return info;
	}

	private Object setting(CameraStandIn.Camera c, String key, Object def) {
		Object v = c.settings.get(key);
		return v == null ? def : v;
	}

	private List<XmTFCard> tfCards(CameraStandIn.Camera c) {
		List<XmTFCard> list = new ArrayList<>();
		for (int[] t : c.tfCards) {
			list.add(new XmTFCard(t[0], t[1]));
		}
		return list;
	}

	/**
	 * 读一项设置. key: alarmSwitch, installState, wifi, language, timezone, tfCard, motion,
	 * encryption, brightness, lmParam, recordTime, ptzGuard, version, breathLight.
	 */
	public Object native_ipc_getConfig(int cameraId, String key) {
		if (failed("native_ipc_getConfig")) {
			return null;
		}
		CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return null;
		}
		synchronized (state) {
			switch (key) {
				case "alarmSwitch":
					return new XmAlarmInfo(c.alarmSwitch);
				case "installState":
					return c.installState;
				case "tfCard":
					return tfCards(c);
				case "version":
					return c.firmware;
				case "wifi":
					return new XmWifi((String) setting(c, "wifi", "home-wifi"), 80);
				case "language":
					return setting(c, "language", 0);
				case "timezone":
					return setting(c, "timezone", 8);
				case "motion":
					return setting(c, key, new XmMotionParam(50));
				case "encryption":
					return setting(c, key, new XmEncryption(false));
				case "brightness":
					return setting(c, key, new XmLedBright(50, (Integer) setting(c, "brightnessMode", 0), null));
				case "lmParam":
					return setting(c, key, new XmLedBright(50, (Integer) setting(c, "brightnessMode", 0), new int[]{50, 50}));
				case "recordTime":
					return setting(c, key, new XmRecordTime(30));
				default:
					Object v = c.settings.get(key);
					if (v == null) {
						err(40003, "have no this feature!");
					}
					return v;
			}
		}
	}

	/** 写一项设置 (同上; 另有 name, apPsw, brightnessMode) */
	public boolean native_ipc_setConfig(int cameraId, String key, Object value) {
		if (failed("native_ipc_setConfig")) {
			return false;
		}
		CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return false;
		}
		synchronized (state) {
			switch (key) {
				case "alarmSwitch":
					if (c.tfCards.isEmpty()) {
						err(40003, "no tf card");
						return false;
					}
					c.alarmSwitch = ((XmAlarmInfo) value).getState();
					return true;
				case "installState":
					c.installState = (Integer) value;
					return true;
				case "name":
					c.name = (String) value;
					return true;
				default:
					c.settings.put(key, value);
					return true;
			}
		}
	}

	/** 摄像机动作: reboot, calibrate, formatTf, startUpgrade, stopUpgrade, syncTime, ptzMove */
	public boolean native_ipc_ctrl(int cameraId, String action, String arg) {
		if (failed("native_ipc_ctrl")) {
			return false;
		}
		CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return false;
		}
		synchronized (state) {
			switch (action) {
				case "reboot":
					c.reboots++;
					return true;
				case "formatTf":
					if (c.tfCards.isEmpty()) {
						err(40003, "no tf card");
						return false;
					}
					c.recordings.clear();
					c.alarmPictures.clear();
					return true;
				case "startUpgrade":
					c.firmware = c.latestFirmware;
					return true;
				default:
					c.settings.put("last." + action, arg);
					return true;
			}
		}
	}

	public XmVolume native_xmGetVolume(int cameraId) {
		CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return null;
		}
		XmVolume v = new XmVolume();
		synchronized (state) {
			v.setValues(c.volumeBits);
			v.setTipvolume(c.tipVolume);
			v.setMicvolume(c.micVolume);
			v.setIntercomvolume(c.intercomVolume);
		}
		return v;
	}

	/** options 里的每个开关位按 values 设置; 音量项位设置对应音量 */
	public boolean native_xmSetVolume(int cameraId, XmVolume volume) {
		if (failed("native_xmSetVolume")) {
			return false;
		}
		CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return false;
		}
		int opt = volume.getOptions();
		synchronized (state) {
			int switchMask = opt & 0xffff;
			c.volumeBits = (c.volumeBits & ~switchMask) | (volume.getValues() & switchMask);
			if ((opt & XmVolume.VolumeValueType.TipVolume.mType) != 0) {
				c.tipVolume = volume.getTipvolume();
			}
			if ((opt & XmVolume.VolumeValueType.MicVolume.mType) != 0) {
				c.micVolume = volume.getMicvolume();
			}
			if ((opt & XmVolume.VolumeValueType.IntercomVolume.mType) != 0) {
				c.intercomVolume = volume.getIntercomvolume();
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- recordings and alarm pictures

	public List<XmRemoteFile> native_xmGetRemoteFiles(int cameraId, Time start, Time end, boolean flag) {
		if (failed("native_xmGetRemoteFiles")) {
			return null;
		}
		CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return null;
		}
		long t0 = start == null ? 0 : start.toMillis(false);
		long t1 = end == null ? Long.MAX_VALUE : end.toMillis(false);
		List<XmRemoteFile> list = new ArrayList<>();
		synchronized (state) {
			if (c.tfCards.isEmpty()) {
				return list;
			}
			for (CameraStandIn.Recording r : c.recordings) {
				if (r.endMillis > t0 && r.startMillis < t1) {
					Time b = new Time();
					b.set(r.startMillis);
					Time e = new Time();
					e.set(r.endMillis);
					list.add(new XmRemoteFile(r.fileId, b, e));
				}
			}
		}
		return list;
	}

	public int native_xmDownloadAlarmPic(int cameraId, XmAlarm alarm, String destPath, ProgressSink sink) {
		if (failed("native_xmDownloadAlarmPic")) {
			return DOWNLOAD_ERR;
		}
		CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return DOWNLOAD_ERR;
		}
		byte[] pic;
		synchronized (state) {
			if (c.tfCards.isEmpty()) {
				return DOWNLOAD_NO_TF;
			}
			pic = c.alarmPictures.get(alarm.getmRecordId());
		}
		if (pic == null) {
			return DOWNLOAD_NO_PIC;
		}
		try {
			File f = new File(destPath);
			File dir = f.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(f);
			int step = Math.max(1, pic.length / 4);
			for (int off = 0; off < pic.length; off += step) {
				int n = Math.min(step, pic.length - off);
				out.write(pic, off, n);
				if (sink != null) {
					sink.onPos((off + n) * 100 / pic.length);
				}
			}
			out.close();
			return DOWNLOAD_OK;
		} catch (Exception e) {
			err(500007, "bad path " + destPath);
			return DOWNLOAD_ERR;
		}
	}

	/** 图片是否加密 (本摄像机的图片从不加密) */
	public XmJpgCheckAck native_xmCheckJpg(int cameraId, String path) {
		if (path == null || !new File(path).isFile()) {
			return new XmJpgCheckAck(0, false, 0);
		}
		return new XmJpgCheckAck(0, true, 0);
	}

	public int native_xmPlayJpg(IXmGlView view, String path) {
		Bitmap b = path == null ? null : BitmapFactory.decodeFile(path);
		if (b == null) {
			err(14000, "not a picture");
			return -1;
		}
		if (view instanceof XmGlView) {
			((XmGlView) view).showFrame(b, null);
		}
		synchronized (this) {
			int id = nextPlayId++;
			jpgPlays.put(id, path);
			return id;
		}
	}

	public synchronized boolean native_xmStopJpg(int id, IXmGlView view) {
		boolean had = jpgPlays.remove(id) != null;
		if (had && view instanceof XmGlView) {
			((XmGlView) view).clearFrame();
		}
		return had;
	}

	public boolean native_xmCopyFile(String src, String dst) {
		try {
			InputStream in = new FileInputStream(src);
			FileOutputStream out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			err(500007, "bad path " + dst);
			return false;
		}
	}

	// ---------------------------------------------------------------- live view and playback

	private static class Play {
		int playId;
		int cameraId;
		IXmGlView view;
		boolean playback;
		volatile boolean stopped;
		volatile boolean audioOpen = true;
		volatile int streamMode = 2;
		Thread thread;
		String recordPath;
		long recordStart;
		PlaybackSink playbackSink;
	}

	private void showLive(CameraStandIn.Camera c, IXmGlView view, String caption) {
		if (!(view instanceof XmGlView)) {
			return;
		}
		Bitmap b = null;
		byte[] pic = c.livePicture;
		if (pic != null) {
			b = BitmapFactory.decodeByteArray(pic, 0, pic.length);
		}
		((XmGlView) view).showFrame(b, caption);
	}

	/** 打开实时视频; 返回 playId, 失败 -1 */
	public int native_xmStartRealplay(int cameraId, IXmGlView view, final StreamSink sink) {
		if (failed("native_xmStartRealplay")) {
			return -1;
		}
		final CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return -1;
		}
		final Play p = new Play();
		synchronized (this) {
			p.playId = nextPlayId++;
			p.cameraId = cameraId;
			p.view = view;
			plays.put(p.playId, p);
		}
		showLive(c, view, c.name);
		p.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// the first frame arrives shortly after the stream opens
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				if (p.stopped) {
					return;
				}
				sink.onFirstFrame(0, c.livePicture == null ? 0 : c.livePicture.length);
				while (!p.stopped) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
					if (p.stopped) {
						break;
					}
					// The rates are fixed per mode plus a random 0 to 9, not measured. Mode 2
					// gives 120 to 129, mode 1 gives 40 to 49 and any other mode gives 80 to 89.
					// Audio is 8 when open and 0 when closed.
					long video = p.streamMode == 2 ? 120 : p.streamMode == 1 ? 40 : 80;
					sink.onStreamRate(video + random.nextInt(10), p.audioOpen ? 8 : 0);
				}
			}
		}, "camera-standin-live-" + p.playId);
		p.thread.setDaemon(true);
		p.thread.start();
		return p.playId;
	}

	/** 开始回放录像 file, 从 percent% 处起 */
	public int native_xmStartPlayback(int cameraId, IXmGlView view, XmRemoteFile file, int percent,
			final PlaybackSink sink) {
		if (failed("native_xmStartPlayback")) {
			return -1;
		}
		final CameraStandIn.Camera c = onlineCamera(cameraId);
		if (c == null) {
			return -1;
		}
		final Play p = new Play();
		synchronized (this) {
			p.playId = nextPlayId++;
			p.cameraId = cameraId;
			p.view = view;
			p.playback = true;
			p.playbackSink = sink;
			plays.put(p.playId, p);
		}
		int pc = Math.max(0, Math.min(100, percent));
		// Playback lasts the remaining part of the file in real time. For example, a 60-second
		// file started at 50% gives 30000 ms, reported as thirty 1-second rate ticks before
		// onPlayOver.
		final long remain = (file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false)) * (100 - pc) / 100;
		showLive(c, view, file.getStartTime().format("%Y-%m-%d %H:%M:%S"));
		p.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int pos = 0; pos <= 100 && !p.stopped; pos += 50) {
						Thread.sleep(100);
						sink.onCachePos(pos);
					}
					if (p.stopped) {
						return;
					}
					sink.onCachePos(-1);
					sink.onFirstFrame(0, 0);
					long left = remain;
					while (left > 0 && !p.stopped) {
						long step = Math.min(1000, left);
						Thread.sleep(step);
						left -= step;
						sink.onStreamRate(100 + random.nextInt(10), p.audioOpen ? 8 : 0);
					}
				} catch (InterruptedException e) {
					return;
				}
				finishPlayback(p);
			}
		}, "camera-standin-playback-" + p.playId);
		p.thread.setDaemon(true);
		p.thread.start();
		return p.playId;
	}

	private void finishPlayback(Play p) {
		synchronized (this) {
			if (p.stopped) {
				return;
			}
			p.stopped = true;
			plays.remove(p.playId);
		}
		p.playbackSink.onPlayOver();
	}

	void endPlaybackOf(int cameraId) {
		List<Play> list = new ArrayList<>();
		synchronized (this) {
			for (Play p : plays.values()) {
				if (p.playback && p.cameraId == cameraId) {
					list.add(p);
				}
			}
		}
		for (Play p : list) {
			if (p.thread != null) {
				p.thread.interrupt();
			}
			finishPlayback(p);
		}
	}

	public boolean native_xmStopPlay(int playId) {
		Play p;
		synchronized (this) {
			p = plays.remove(playId);
		}
		if (p == null) {
			err(500000, "no such play");
			return false;
		}
		p.stopped = true;
		if (p.thread != null) {
			p.thread.interrupt();
		}
		if (p.view instanceof XmGlView) {
			((XmGlView) p.view).clearFrame();
		}
		return true;
	}

	private synchronized Play play(int playId) {
		Play p = plays.get(playId);
		if (p == null) {
			err(500000, "no such play");
		}
		return p;
	}

	/** mode: 0 自适应, 1 流畅, 2 高清 */
	public boolean native_xmSwitchStream(int playId, int mode) {
		if (failed("native_xmSwitchStream")) {
			return false;
		}
		Play p = play(playId);
		if (p == null) {
			return false;
		}
		p.streamMode = mode;
		return true;
	}

	public boolean native_xmSetPlayAudio(int playId, boolean open) {
		Play p = play(playId);
		if (p == null) {
			return false;
		}
		p.audioOpen = open;
		return true;
	}

	private byte[] frameBytes(Play p) {
		CameraStandIn.Camera c = state.camera(p.cameraId);
		if (c != null && c.livePicture != null) {
			return c.livePicture;
		}
		// When no live picture is set, a capture here is a 320x180 dark-gray JPEG with the
		// camera's name drawn on it, not a frame from any video.
		Bitmap b = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.DKGRAY);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		canvas.drawText(c == null ? "" : c.name, 10, 90, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** 截当前画面存为 JPEG */
	public boolean native_xmCapture(int playId, String path) {
		if (failed("native_xmCapture")) {
			return false;
		}
		Play p = play(playId);
		if (p == null) {
			return false;
		}
		return write(path, frameBytes(p));
	}

	private boolean write(String path, byte[] data) {
		try {
			File f = new File(path);
			File dir = f.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(f);
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			err(500007, "bad path " + path);
			return false;
		}
	}

	public boolean native_xmStartRecord(int playId, String path) {
		if (failed("native_xmStartRecord")) {
			return false;
		}
		Play p = play(playId);
		if (p == null) {
			return false;
		}
		if (p.recordPath != null) {
			err(500001, "already recording");
			return false;
		}
		File dir = new File(path).getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			err(500007, "bad path " + path);
			return false;
		}
		p.recordPath = path;
		p.recordStart = System.currentTimeMillis();
		return true;
	}

	/** 结束本地录像, 返回文件路径; 不足 1 秒的录像不保存 (null) */
	public String native_xmStopRecord(int playId) {
		Play p = play(playId);
		if (p == null || p.recordPath == null) {
			err(500000, "not recording");
			return null;
		}
		String path = p.recordPath;
		p.recordPath = null;
		if (System.currentTimeMillis() - p.recordStart < 1000) {
			err(5000010, "record too short");
			return null;
		}
		CameraStandIn.Camera c = state.camera(p.cameraId);
		// The saved recording is just the camera's clip bytes, or else a single JPEG frame,
		// whatever the length of the recording. No stream data is written.
		byte[] data = c != null && c.clip != null ? c.clip : frameBytes(p);
		return write(path, data) ? path : null;
	}

	// ---------------------------------------------------------------- talk

	public boolean native_xmCtrlTalk(int cameraId, boolean open) {
		if (open && failed("native_xmCtrlTalk")) {
			return false;
		}
		CameraStandIn.Camera c = open ? onlineCamera(cameraId) : state.camera(cameraId);
		if (c == null) {
			if (!open) {
				err(102, "device not exist");
			}
			return false;
		}
		synchronized (state) {
			c.talking = open;
		}
		return true;
	}

	public void native_xmSendTalkData(int cameraId, byte[] pcm, int len) {
		CameraStandIn.Camera c = state.camera(cameraId);
		if (c != null) {
			synchronized (state) {
				if (c.talking) {
					c.talkBytes += len;
				}
			}
		}
	}

	// ---------------------------------------------------------------- events

	void fireOnline(int cameraId, boolean online) {
		EventSink s = eventSink;
		CameraStandIn.Camera c = state.camera(cameraId);
		if (s != null && c != null && isMine(c)) {
			s.onDevOnlineChange(cameraId, online);
		}
	}

	void fireAlarm(XmAlarm alarm) {
		EventSink s = eventSink;
		CameraStandIn.Camera c = state.camera(alarm.getmCameraId());
		if (s != null && c != null && isMine(c) && state.cloudReachable) {
			s.onAlarm(alarm);
		}
	}

	public String native_xmGetMgrIp() {
		return mgrIp;
	}

	public boolean native_xmIsLogined() {
		return sessionUser != null;
	}
}
