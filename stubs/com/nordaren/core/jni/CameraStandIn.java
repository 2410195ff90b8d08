// Stand-in for the IP cameras and the camera maker's cloud: in-memory accounts, cameras, settings, recordings, alarm pictures.
package com.nordaren.core.jni;

import android.text.format.Time;

import com.nordaren.core.model.XmAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IP cameras and the camera maker's cloud (its account and device servers). It
 * keeps accounts, cameras, their settings, recordings and alarm pictures in memory; the native
 * bridge (NativeBridge) answers the SDK's calls from this state. Tests reach it through
 * CameraStandIn.get() and the plain methods below (add an account or camera, push an alarm,
 * queue a camera for Wi-Fi binding, list recordings, inject an error).
 */
public class CameraStandIn {

	/** 绑定时摄像机的结果 */
	public enum BindOutcome {
		/** 未被绑定, 绑定到当前账号 */
		SUCCESS,
		/** 已被当前账号绑定 */
		BY_SELF,
		/** 已被别的账号绑定 */
		BY_OTHER,
		/** 绑定出错 */
		ERROR,
		/** 摄像机连上了 Wi-Fi 但连不上服务器 */
		MGR_ERR
	}

	public static class Account {
		public final String username;
		public String password;
		public final int userId;
		public String email;

		Account(String username, String password, int userId) {
			this.username = username;
			this.password = password;
			this.userId = userId;
		}
	}

	public static class Recording {
		public final long startMillis;
		public final long endMillis;
		public final int fileId;

		Recording(int fileId, long startMillis, long endMillis) {
			this.fileId = fileId;
			this.startMillis = startMillis;
			this.endMillis = endMillis;
		}
	}

	public static class Share {
		public final int shareId;
		public final String toUser;

		Share(int shareId, String toUser) {
			this.shareId = shareId;
			this.toUser = toUser;
		}
	}

	public static class Camera {
		public final int cameraId;
		public final String uuid;
		public String name;
		public String owner;
		public boolean online = true;
		public boolean onLan = false;
		public String serverCode = "cn01";
		public int devPara = 1;
		public int ownerType = 0;
		public String firmware = "V1.0.0";
		public String latestFirmware = "V1.0.0";
		public int alarmSwitch = 0;
		public final List<int[]> tfCards = new ArrayList<>();
		public int installState = 0;
		/** 提示音开关位域 (XmVolume.TipVolumeType / ExtraType 的 mType) */
		public int volumeBits = 0;
		public int tipVolume = 50;
		public int micVolume = 50;
		public int intercomVolume = 50;
		public final Set<String> features = new HashSet<>();
		public final Map<String, Object> settings = new HashMap<>();
		/** 实时画面 (JPEG), 为 null 时画面只是一行字 */
		public byte[] livePicture;
		/** 录像文件内容 (本地录像时写出), 为 null 时写出实时画面 */
		public byte[] clip;
		public final List<Recording> recordings = new ArrayList<>();
		/** recordId -> 报警图片 (JPEG) */
		public final Map<Integer, byte[]> alarmPictures = new LinkedHashMap<>();
		public final List<XmAlarm> alarms = new ArrayList<>();
		public final List<Share> shares = new ArrayList<>();
		public boolean talking = false;
		public long talkBytes = 0;
		public int reboots = 0;

		Camera(int cameraId, String uuid, String name) {
			this.cameraId = cameraId;
			this.uuid = uuid;
			this.name = name;
			features.add("Feature_perspectGet");
			tfCards.add(new int[]{30000, 20000});
		}
	}

	static class PendingBind {
		final String uuid;
		final String name;
		final int cameraId;
		final BindOutcome outcome;
		final String otherAccount;

		PendingBind(String uuid, String name, int cameraId, BindOutcome outcome, String otherAccount) {
			this.uuid = uuid;
			this.name = name;
			this.cameraId = cameraId;
			this.outcome = outcome;
			this.otherAccount = otherAccount;
		}
	}

	private static final CameraStandIn INSTANCE = new CameraStandIn();

	public static CameraStandIn get() {
		return INSTANCE;
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<Integer, Camera> cameras = new LinkedHashMap<>();
	final List<PendingBind> pendingBinds = new ArrayList<>();
	final Map<String, Integer> failures = new HashMap<>();
	final Map<String, String> verifyCodes = new HashMap<>();
	volatile boolean cloudReachable = true;
	volatile long linkDelayMillis = 2000;
	volatile String appVersion = "1.0.0";
	private int nextUserId = 1000;
	private int nextFileId = 1;
	private int nextShareId = 1;

	private CameraStandIn() {
	}

	/** 清空全部状态 */
	public synchronized void reset() {
		accounts.clear();
		cameras.clear();
		pendingBinds.clear();
		failures.clear();
		verifyCodes.clear();
		cloudReachable = true;
		linkDelayMillis = 2000;
		appVersion = "1.0.0";
		NativeBridge.get().resetSession();
	}

	public synchronized Account addAccount(String username, String password) {
		Account a = accounts.get(username);
		if (a == null) {
			a = new Account(username, password, nextUserId++);
			accounts.put(username, a);
		} else {
			a.password = password;
		}
		return a;
	}

	/**
	 * 商城后台在厂家云端开的账号: 商城服务器替身发出摄像机账号时写下系统属性
	 * camera.cloud.account.<账号> = 密码 (两个替身不共用类). 云端不认识的账号第一次登录时以此开户,
	 * 之后的登录照常核对云端的密码.
	 */
	static final String OPENED_BY_SHOP = "camera.cloud.account.";

	synchronized Account accountOrOpenedByShop(String username) {
		Account a = accounts.get(username);
		String pwd = System.getProperty(OPENED_BY_SHOP + username);
		return a == null && pwd != null ? addAccount(username, pwd) : a;
	}

	public synchronized Account account(String username) {
		return accounts.get(username);
	}

	/** 给账号 owner 加一台摄像机 (在线, 有一张 TF 卡) */
	public synchronized Camera addCamera(String owner, int cameraId, String uuid, String name) {
		Camera c = new Camera(cameraId, uuid, name);
		c.owner = owner;
		cameras.put(cameraId, c);
		return c;
	}

	public synchronized Camera camera(int cameraId) {
		return cameras.get(cameraId);
	}

	public synchronized List<Camera> camerasOf(String owner) {
		List<Camera> list = new ArrayList<>();
		for (Camera c : cameras.values()) {
			if (c.owner != null && c.owner.equals(owner)) {
				list.add(c);
			}
		}
		return list;
	}

	synchronized Camera cameraByUuid(String uuid) {
		for (Camera c : cameras.values()) {
			if (c.uuid != null && c.uuid.equals(uuid)) {
				return c;
			}
		}
		return null;
	}

	/** 摄像机上线/下线, 并发出在线状态事件 */
	public void setOnline(int cameraId, boolean online) {
		synchronized (this) {
			Camera c = cameras.get(cameraId);
			if (c == null) {
				return;
			}
			c.online = online;
		}
		NativeBridge.get().fireOnline(cameraId, online);
	}

	/** 摄像机 TF 卡上的一段录像 */
	public synchronized Recording addRecording(int cameraId, long startMillis, long endMillis) {
		Camera c = cameras.get(cameraId);
		if (c == null) {
			return null;
		}
		Recording r = new Recording(nextFileId++, startMillis, endMillis);
		c.recordings.add(r);
		return r;
	}

	/**
	 * 当前时刻, 取 android.text.format.Time 的时钟 (时间轴用的就是它; 在 Robolectric 下是其假时钟).
	 */
	public static long timelineNow() {
		Time t = new Time();
		t.setToNow();
		return t.toMillis(false);
	}

	/** 一段 agoMillis 之前开始, 长 lengthMillis 的录像 (按 timelineNow 计) */
	public Recording addRecentRecording(int cameraId, long agoMillis, long lengthMillis) {
		long start = timelineNow() - agoMillis;
		return addRecording(cameraId, start, start + lengthMillis);
	}

	public synchronized List<Recording> listRecordings(int cameraId) {
		Camera c = cameras.get(cameraId);
		return c == null ? new ArrayList<Recording>() : new ArrayList<>(c.recordings);
	}

	/** 摄像机报警: 存下报警图片, 并推送报警事件 (只推给登录了该摄像机账号的会话) */
	public XmAlarm pushAlarm(int cameraId, int recordId, byte[] picture) {
		XmAlarm alarm = new XmAlarm();
		synchronized (this) {
			Camera c = cameras.get(cameraId);
			if (c == null) {
				return null;
			}
			int now = (int) (System.currentTimeMillis() / 1000);
			alarm.setmCameraId(cameraId);
			alarm.setmRecordId(recordId);
			alarm.setmBeginTime(now);
			alarm.setmEndTime(now + 10);
			alarm.setmAlarmType(1);
			alarm.setmAlarmCode(1);
			alarm.setmAlarmMode(0);
			alarm.setmTfState(c.tfCards.isEmpty() ? 0 : 1);
			alarm.setmDeviceId(cameraId);
			alarm.setmClientId(0);
			alarm.setmCcid(0);
			if (picture != null) {
				c.alarmPictures.put(recordId, picture);
			}
			c.alarms.add(alarm);
		}
		NativeBridge.get().fireAlarm(alarm);
		return alarm;
	}

	/**
	 * 排一台等待配网绑定的摄像机: 下一次配网在 linkDelayMillis 后找到它, 绑定结果为 outcome
	 * (BY_OTHER 时 otherAccount 为绑定它的账号).
	 */
	public synchronized void addPendingBind(String uuid, String name, int cameraId, BindOutcome outcome,
			String otherAccount) {
		pendingBinds.add(new PendingBind(uuid, name, cameraId, outcome, otherAccount));
	}

	public void setLinkDelayMillis(long millis) {
		linkDelayMillis = millis;
	}

	/** 云端是否可达; 不可达时登录, 设备列表和 mgr 连接失败 (11507 / 11501) */
	public void setCloudReachable(boolean reachable) {
		cloudReachable = reachable;
		NativeBridge.get().onCloudReachableChanged(reachable);
	}

	/** 让下一次对名为 call 的 native 调用 (如 "native_xmLogin") 以错误码 errCode 失败 */
	public synchronized void failNext(String call, int errCode) {
		failures.put(call, errCode);
	}

	synchronized Integer takeFailure(String call) {
		return failures.remove(call);
	}

	/** 最近一次发给 username 的验证码 */
	public synchronized String getVerifyCode(String username) {
		return verifyCodes.get(username);
	}

	/** 结束 cameraId 正在进行的回放 (回放结束事件) */
	public void endPlayback(int cameraId) {
		NativeBridge.get().endPlaybackOf(cameraId);
	}

	synchronized int newShareId() {
		return nextShareId++;
	}

	synchronized int newUserId() {
		return nextUserId++;
	}
}
