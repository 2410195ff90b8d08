/*
 * Exercises the customer's camera screens under Robolectric, with CameraStandIn acting as the
 * camera cloud and the shop server answering the app's HTTP calls. Each test logs in and asks the
 * shop server for the camera master account. It then seeds cameras, recordings, alarms or faults
 * into cams under that account, walks the screens from the Me tab, and checks both the UI and the
 * state left in cams, the Customer record or the local alarm store. cams comes from
 * CameraStandIn.get() and is reset before every test, so no test sees another's cameras or fault
 * settings. Private helpers read widget state by reflection and synthesize touches for the
 * timeline and the talk button.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;
import com.nordaren.core.jni.CameraStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import shopserver.Customer;

import static com.android.abekj.activity.HomeJobsTest.next;
import static com.android.abekj.activity.HomeJobsTest.openTab;
import static com.android.abekj.activity.HomeJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer's cameras (list, online state, adding, live view and playback, settings, alarms, the
 *  server-connection watchdog), against the shop server stand-in and the camera stand-in. */
public class CameraJobsTest extends ShopTest {

	private static final String PHONE = "13800000000";
	private CameraStandIn cams;

	@Before
	public void resetCameras() {
		cams = CameraStandIn.get();
		cams.reset();
	}

	/** Logs the customer in and asks the shop server for the camera master account it hands out (its back end
	 *  opens that account at the maker's cloud); returns that account's name. */
	private String loginWithCameraAccount(Customer[] out) throws Exception {
		Customer c = login(PHONE);
		// out is a one-slot holder through which a caller also gets the Customer; null skips it.
		if (out != null) out[0] = c;
		Map<String, String> p = new HashMap<String, String>();
		p.put("customer_id", c.id);
		// The request carries the customer id and the device UUID from CommentUtil as checkValue.
		p.put("checkValue", CommentUtil.getUUID(app()));
		// The account name sits under resData. Cameras must be filed under this name in cams to
		// show in the customer's list.
		JSONObject res = HttpUtil.Post("getCustomerNordaRenByCId.do", p).getJSONObject("resData");
		return res.getString("c_master_account");
	}

	/** Me -> 我的监控: signs in to the camera cloud and opens the camera list. */
	private CamerListActivity openCameraList() {
		ShopCenterActivity me = openTab(ShopCenterActivity.class);
		click(me, R.id.my_camer_hlep);
		// Tapping the Me screen's camera entry signs in, and next() yields the intent it started
		// for the list.
		return open(CamerListActivity.class, next(me, CamerListActivity.class));
	}

	private static View row(ListView list, String name) {
		// Lays the list out first so its rows exist as children. Only those children are searched,
		// and a missing name fails the test instead of returning null, unlike CartJobsTest.row.
		WalletJobsTest.layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (((TextView) r.findViewById(R.id.devicename)).getText().toString().equals(name)) return r;
		}
		throw new AssertionError("no row " + name);
	}

	private static String status(Activity a, String name) {
		// Reads the devicestatuse text of the named row in R.id.list.
		return ((TextView) row((ListView) a.findViewById(R.id.list), name).findViewById(R.id.devicestatuse)).getText().toString();
	}

	/** Whether the switch shows "on" (the view keeps it in its state field). */
	private static boolean isOn(View sw) {
		return org.robolectric.util.ReflectionHelpers.getField(sw, "isOn");
	}

	/** The message of the dialog on screen. */
	private static String dialogText() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Fails when no dialog has been shown or the latest one is no longer showing.
		assertTrue("no dialog", d != null && d.isShowing());
		// The message view's id comes from the com.od resources, not the app's R.
		return ((TextView) d.findViewById(com.od.R.id.content)).getText().toString();
	}

	/** Me -> 我的监控 signs in with the shop's master account and lists its cameras with their online
	 *  state; a camera going off line shows so, and tapping it says it is not on line. */
	@Test
	public void myCamerasListWithTheirOnlineState() throws Exception {
		String acc = loginWithCameraAccount(null);
		// Two cameras under the customer's account, one already off line, plus one under another
		// account that must never be listed.
		cams.addCamera(acc, 501, "UUID501", "客厅");
		cams.addCamera(acc, 502, "UUID502", "门口").online = false;
		cams.addCamera("someoneelse", 503, "UUID503", "别人的");
		CamerListActivity list = openCameraList();
		// Polls, because the list and each camera's online state arrive asynchronously.
		waitUntil("online state", () -> shows(list, "客厅") && status(list, "客厅").equals("摄像机在线"));
		assertEquals("摄像机离线", status(list, "门口"));
		assertTrue(!shows(list, "别人的"));

		// The list is not reopened, so the change must reach the open screen as an event.
		cams.setOnline(501, false);
		waitUntil("offline", () -> status(list, "客厅").equals("摄像机离线"));
		row((ListView) list.findViewById(R.id.list), "客厅").findViewById(R.id.onclicklay).performClick();
		// idle lets the tap's dialog appear before its message is read.
		idle();
		assertEquals("摄像机不在线", dialogText());
	}

	/** An online event that comes before the list has loaded (its first load failed) leaves the list open,
	 *  and a refresh then lists the camera with its state. */
	@Test
	public void onlineEventBeforeTheListHasLoaded() throws Exception {
		String acc = loginWithCameraAccount(null);
		cams.addCamera(acc, 511, "UUID511", "客厅");
		CamerListActivity first = openCameraList();
		waitUntil("list", () -> shows(first, "客厅"));
		// The first list loaded normally. Only the next native_xmGetDeviceListFromNet call, made
		// by the second opening, fails, with error 11501.
		cams.failNext("native_xmGetDeviceListFromNet", 11501);
		CamerListActivity list = open(CamerListActivity.class);
		// The load counts as over once XmSystem's refreshDeviceListTask field is null again. Only
		// then is the online event sent, so it arrives while no list has loaded.
		waitUntil("load failed", () -> org.robolectric.util.ReflectionHelpers.getField(com.nordaren.core.sys.XmSystem.getInstance(), "refreshDeviceListTask") == null);
		cams.setOnline(511, true);
		idle();
		((com.scwang.smart.refresh.layout.SmartRefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
		waitUntil("online", () -> shows(list, "客厅") && status(list, "客厅").equals("摄像机在线"));
	}

	/** The phone is on the Wi-Fi ssid. */
	private static void onWifi(String ssid) {
		// Reports a connected Wi-Fi network to ConnectivityManager and gives WifiManager a
		// connection whose SSID is ssid. The Wi-Fi form reads that SSID into its name field.
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(info);
	}

	/** Adding a camera: "+" -> Wi-Fi form (filled with the phone's Wi-Fi) -> pairing -> the camera that joined is bound to the
	 *  account and registered at the shop, and then shows in the list; an empty password is refused. */
	@Test
	public void addACameraByWifiPairing() throws Exception {
		Customer[] c = new Customer[1];
		String acc = loginWithCameraAccount(c);
		// With a zero link delay, pairing finishes without waiting.
		cams.setLinkDelayMillis(0);
		// Queues camera 601 (UUID601, named 新摄像机) to join and bind with a SUCCESS outcome when
		// pairing runs.
		cams.addPendingBind("UUID601", "新摄像机", 601, CameraStandIn.BindOutcome.SUCCESS, null);
		onWifi("HomeNet");
		CamerListActivity list = openCameraList();
		click(list, R.id.edshopbtn);
		CamerAddActivity add = open(CamerAddActivity.class, next(list, CamerAddActivity.class));
		click(add, R.id.btn_next);
		// The add screen starts the Wi-Fi form for a result, so the intent is taken from
		// getNextStartedActivityForResult.
		CamerNetActivity net = open(CamerNetActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
		assertEquals("HomeNet", ((TextView) net.findViewById(R.id.name_text)).getText().toString());
		// An empty password is refused with a toast before any pairing step starts.
		type(net, R.id.psw_text, "");
		click(net, R.id.next_btn);
		waitForToastShown("请输入wifi密码");
		type(net, R.id.psw_text, "wifi1234");
		click(net, R.id.next_btn);
		CamerNetBindActivity hint = open(CamerNetBindActivity.class, shadowOf(net).getNextStartedActivityForResult().intent);
		click(hint, R.id.btn_next);
		Intent bindIntent = shadowOf(hint).getNextStartedActivityForResult().intent;
		// The password typed on the form reaches the bind screen in the wifipsw extra.
		assertEquals("wifi1234", bindIntent.getStringExtra("wifipsw"));
		CamerBindActivity bind = open(CamerBindActivity.class, bindIntent);
		// The bind screen finishes itself with RESULT_OK once the camera has bound.
		waitUntil("bound", bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals("添加成功！", toast());
		// The camera is now registered to the customer at the shop and owned by the cloud account.
		assertTrue(c[0].cameras.contains(601));
		assertEquals(acc, cams.camera(601).owner);
		// A freshly opened list must show the new camera.
		CamerListActivity again = open(CamerListActivity.class);
		waitUntil("new camera", () -> shows(again, "新摄像机"));
	}

	/** The settings screen renames the camera, turns its alarm switch (read back from the camera), and unbinds
	 *  it, which removes it from the shop and the cloud. */
	@Test
	public void cameraSettingsRenameAlarmSwitchAndUnbind() throws Exception {
		Customer[] c = new Customer[1];
		String acc = loginWithCameraAccount(c);
		// The camera starts with its alarm switch on (1) and is registered to the customer at the
		// shop, which unbinding must undo.
		cams.addCamera(acc, 701, "UUID701", "客厅").alarmSwitch = 1;
		c[0].cameras.add(701);
		CamerListActivity list = openCameraList();
		waitUntil("list", () -> shows(list, "客厅"));
		row((ListView) list.findViewById(R.id.list), "客厅").findViewById(R.id.setup).performClick();
		CamerSetActivity set = open(CamerSetActivity.class, next(list, CamerSetActivity.class));
		com.android.hmkj.view.ShSwitchView sw = set.findViewById(R.id.mSlideSwitchView);

		click(set, R.id.myclay1);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(com.od.R.id.content)).setText("卧室");
		d.findViewById(R.id.yestrue).performClick();
		waitUntil("renamed", () -> ((TextView) set.findViewById(R.id.tvdevicename)).getText().toString().equals("卧室"));
		assertEquals("卧室", cams.camera(701).name);
		CamerListActivity renamed = open(CamerListActivity.class);
		waitUntil("new name in the list", () -> shows(renamed, "卧室"));

		// The switch turns on only once the screen has read the camera's alarm setting back.
		waitUntil("alarm switch read", () -> isOn(sw));
		// Each tap writes the setting to the camera: off leaves 0 in cams, and the second tap
		// turns it on again.
		sw.performClick();
		waitForToastShown("告警关闭");
		assertEquals(0, cams.camera(701).alarmSwitch);
		sw.performClick();
		waitForToastShown("告警开启");
		// A second settings screen for the list's first device reads the switch from the camera
		// again. This shows the on state was stored there, not only in the view.
		CamerSetActivity reread = open(CamerSetActivity.class, new Intent(app(), CamerSetActivity.class)
				.putExtra("deviceinfo", (java.io.Serializable) ((ListView) list.findViewById(R.id.list)).getItemAtPosition(0)));
		waitUntil("switch read back", () -> isOn(reread.findViewById(R.id.mSlideSwitchView)));

		// Unbinding asks for confirmation, then removes the camera from the customer at the shop
		// and from cams.
		click(set, R.id.next_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.yestrue).performClick();
		waitForToastShown("删除成功");
		assertTrue(c[0].cameras.isEmpty());
		assertEquals(null, cams.camera(701));
		CamerListActivity after = open(CamerListActivity.class);
		ListView rows = after.findViewById(R.id.list);
		waitUntil("empty list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 0);
	}

	/** The timeline's tip ("实时" / "回放"). */
	private static String tip(View timeline) {
		// Reads the timeline's private tipStr field by reflection.
		return org.robolectric.util.ReflectionHelpers.getField(timeline, "tipStr");
	}

	/** Drags the timeline so that its cursor stands at time t, and lets go. */
	private static void dragTimelineTo(View timeline, long t) {
		// dx is timeToX's answer for t. The touch starts at the view's centre and ends dx to the
		// left, after two moves 50 ms apart, then lifts there.
		Object layout = org.robolectric.util.ReflectionHelpers.getField(timeline, "timelineLayout");
		float dx = org.robolectric.util.ReflectionHelpers.callInstanceMethod(layout, "timeToX",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, t));
		float x = timeline.getWidth() / 2f, y = timeline.getHeight() / 3f;
		long down = android.os.SystemClock.uptimeMillis();
		timeline.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		timeline.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_MOVE, x - dx / 2, y, 0));
		timeline.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_MOVE, x - dx, y, 0));
		timeline.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 150, android.view.MotionEvent.ACTION_UP, x - dx, y, 0));
		// Lets the main looper handle the release before the caller checks playback.
		idle();
	}

	/** An online camera opens live view; snapshot and recording are written to storage; push-to-talk talks to
	 *  the camera; the day's recordings show on the timeline, and dragging onto one plays it back. */
	@Test
	public void liveViewSnapshotRecordTalkAndPlayback() throws Exception {
		String acc = loginWithCameraAccount(null);
		CameraStandIn.Camera cam = cams.addCamera(acc, 801, "UUID801", "客厅");
		// Seeds one recording for camera 801 from two millisecond durations, 7 200 000 and 3 600
		// 000. Its start and end are read back from rec later.
		CameraStandIn.Recording rec = cams.addRecentRecording(801, 2 * 3600 * 1000L, 3600 * 1000L);
		CamerListActivity list = openCameraList();
		waitUntil("online", () -> shows(list, "客厅") && status(list, "客厅").equals("摄像机在线"));
		row((ListView) list.findViewById(R.id.list), "客厅").findViewById(R.id.onclicklay).performClick();
		CamerPlayActivity play = open(CamerPlayActivity.class, next(list, CamerPlayActivity.class));
		View timeline = play.findViewById(R.id.play_timeline);
		com.nordaren.core.sysInterface.IXmRealplayCameraCtrl live = com.nordaren.core.sys.XmSystem.getInstance().xmGetRealplayController();
		waitUntil("live view", () -> live.isPlaying() && "实时".equals(tip(timeline)));

		// Only files created after this listing are inspected. File.list returns null when the
		// folder does not exist yet, hence the null check below.
		String[] old = play.basefile.list();
		java.util.List<String> files = new java.util.ArrayList<String>();
		click(play, R.id.captbtn);
		waitForToastShown("截图成功");
		click(play, R.id.Recordbtn);
		// The recording runs for a little over a second of real time between the two taps.
		Thread.sleep(1100);
		click(play, R.id.Recordbtn);
		waitForToastShown("录像完成,快去相册看看吧");
		files.addAll(java.util.Arrays.asList(play.basefile.list()));
		if (old != null) files.removeAll(java.util.Arrays.asList(old));
		// Snapshots are named p*.jpg and recordings v*.mp4.
		assertTrue(files.stream().anyMatch(f -> f.startsWith("p") && f.endsWith(".jpg")));
		assertTrue(files.stream().anyMatch(f -> f.startsWith("v") && f.endsWith(".mp4")));

		View talk = play.findViewById(R.id.voicebtn);
		long t = android.os.SystemClock.uptimeMillis();
		// Push-to-talk: ACTION_DOWN starts talking to the camera, the xmtalk indicator shows
		// meanwhile, and ACTION_UP 500 ms later ends it.
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitUntil("talking", () -> cam.talking);
		assertEquals(View.VISIBLE, play.findViewById(R.id.xmtalk).getVisibility());
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		waitUntil("talk ended", () -> !cam.talking);

		Object layout = org.robolectric.util.ReflectionHelpers.getField(timeline, "timelineLayout");
		// getSegments is called by reflection; the drag waits until the day's recordings are on
		// the timeline.
		waitUntil("recordings on the timeline", () -> !((java.util.List<?>) org.robolectric.util.ReflectionHelpers.callInstanceMethod(layout, "getSegments")).isEmpty());
		// Aims at the recording's midpoint. For a start S and end S+L this gives S+L/2, well
		// inside it.
		dragTimelineTo(timeline, (rec.startMillis + rec.endMillis) / 2);
		com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl back = com.nordaren.core.sys.XmSystem.getInstance().xmGetPlaybackController();
		waitUntil("playback", () -> back.isPlaying() && "回放".equals(tip(timeline)));
		// Starting playback has stopped live view.
		assertTrue(!live.isPlaying());
	}

	/** The camera login's refusals: a master password the camera cloud does not accept, and an unreachable cloud, each show
	 *  the app's own message and open no list. */
	@Test
	public void cameraLoginRefusalsShowTheAppsMessages() throws Exception {
		String acc = loginWithCameraAccount(null);
		// Giving the account a different password in cams makes the master password the app sends
		// wrong.
		cams.addAccount(acc, "changed-elsewhere");
		ShopCenterActivity me = openTab(ShopCenterActivity.class);
		click(me, R.id.my_camer_hlep);
		waitForToastShown("密码错误！");
		cams.setCloudReachable(false);
		click(me, R.id.my_camer_hlep);
		waitForToastShown("登陆服务器连接失败");
		// Neither refusal starts an activity from the Me screen.
		assertEquals(null, started(me));
	}

	private static byte[] jpeg() {
		// Builds a real 64×48 JPEG, so the downloaded picture can be compared byte for byte.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** An alarm the camera pushes while the list is open is stored (the list then tells of a new alarm); the
	 *  alarm screen lists it under its date, its picture is downloaded from the camera and shown, and deleting it
	 *  empties the date. */
	@Test
	public void alarmIsStoredListedByDateAndItsPictureDownloaded() throws Exception {
		String acc = loginWithCameraAccount(null);
		cams.addCamera(acc, 901, "UUID901", "客厅");
		CamerListActivity list = openCameraList();
		waitUntil("list", () -> shows(list, "客厅"));
		byte[] pic = jpeg();
		// Pushes alarm 77 with that picture for camera 901 while the list is open.
		cams.pushAlarm(901, 77, pic);
		idle();
		CamerListActivity back = open(CamerListActivity.class);
		waitForToastShown("您有新的告警消息！");
		click(back, R.id.alarmbtn);
		CamerAlarmActivity dates = open(CamerAlarmActivity.class, next(back, CamerAlarmActivity.class));
		waitForText(dates, "总共1条告警信息");
		// The alarm is grouped under today's date, formatted yyyy-MM-dd in the default time zone.
		assertTrue(shows(dates, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		ListView dl = dates.findViewById(R.id.list);
		dl.performItemClick(dl.getChildAt(0), 0, 0);
		CamerAlarmListActivity alarms = open(CamerAlarmListActivity.class, next(dates, CamerAlarmListActivity.class));
		waitForText(alarms, "客厅");
		ListView al = alarms.findViewById(R.id.list);
		al.performItemClick(al.getChildAt(0), 0, 0);
		CamerAlarmDownActivity down = open(CamerAlarmDownActivity.class, next(alarms, CamerAlarmDownActivity.class));
		// The download is stored as 77.jpg, the alarm's number, under the screen's alarm picture
		// folder.
		java.io.File f = new java.io.File(down.getAlarmPicPath(), "77.jpg");
		com.nordaren.core.sysInterface.IXmFilePlayCtrl files = com.nordaren.core.sys.XmSystem.getInstance().xmGetFilePlayController();
		waitUntil("picture shown", files::isJpgPlaying);
		assertTrue(java.util.Arrays.equals(pic, java.nio.file.Files.readAllBytes(f.toPath())));

		click(down, R.id.deletbtn);
		// Deleting finishes the screen at once, and a fresh date screen then has no rows.
		assertTrue(down.isFinishing());
		CamerAlarmActivity after = open(CamerAlarmActivity.class);
		assertEquals(0, ((ListView) after.findViewById(R.id.list)).getCount());
	}

	/** Deleting an alarm keeps the copy of the same alarm that another customer of this phone has stored. */
	@Test
	public void deletingAnAlarmKeepsAnotherCustomersCopy() throws Exception {
		Customer[] c = new Customer[1];
		String acc = loginWithCameraAccount(c);
		cams.addCamera(acc, 911, "UUID911", "客厅");
		CamerListActivity list = openCameraList();
		waitUntil("list", () -> shows(list, "客厅"));
		cams.pushAlarm(911, 79, jpeg());
		com.android.hmkj.db.InfoDao dao = new com.android.hmkj.db.InfoDao(app());
		waitUntil("stored", () -> dao.searchAlarmsByMcID(c[0].id).size() == 1);
		com.android.hmkj.camer.MdXmAlarm alarm = dao.searchAlarmsByMcID(c[0].id).get(0);
		// Stores a second row for the same alarm under mc_id "other" through Goodsinsert. The
		// object's mc_id is then set back before the delete screen gets it.
		alarm.setMc_id("other");
		dao.Goodsinsert(app(), alarm);
		alarm.setMc_id(c[0].id);
		// The alarm's date is saved as chosedata in the app preferences before the delete screen
		// opens.
		app().getSharedPreferences(com.android.hmkj.util.Pref_Utils.PREF_NAME, android.content.Context.MODE_PRIVATE).edit()
				.putString("chosedata", alarm.getmAlarmDate()).commit();
		CamerAlarmDownActivity down = open(CamerAlarmDownActivity.class,
				new Intent(app(), CamerAlarmDownActivity.class).putExtra("alarm", alarm));
		click(down, R.id.deletbtn);
		// Only the logged-in customer's row goes; the "other" copy stays.
		assertEquals(0, dao.searchAlarmsByMcID(c[0].id).size());
		assertEquals(1, dao.searchAlarmsByMcID("other").size());
	}

	/** The camera login starts the connection watchdog; while the camera server is lost too long the camera
	 *  screens say so, and when the watchdog reconnects the message goes away; confirming it closes the screen. */
	@Test
	public void serverConnectionWatchdog() throws Exception {
		String acc = loginWithCameraAccount(null);
		cams.addCamera(acc, 951, "UUID951", "客厅");
		ShopCenterActivity me = openTab(ShopCenterActivity.class);
		click(me, R.id.my_camer_hlep);
		CamerListActivity list = open(CamerListActivity.class, next(me, CamerListActivity.class));
		// The camera login started MgrServerConnectService. Robolectric does not run started
		// services, so the test builds it from that intent and calls startCommand itself.
		Intent service = shadowOf(me).getNextStartedService();
		assertEquals(com.android.hmkj.camer.MgrServerConnectService.class.getName(), service.getComponent().getClassName());
		org.robolectric.Robolectric.buildService(com.android.hmkj.camer.MgrServerConnectService.class, service).create().startCommand(0, 1);
		com.nordaren.core.sysInterface.IXmSystem sys = com.nordaren.core.sys.XmSystem.getInstance();
		waitUntil("connected", sys::isXmMgrConnected);

		cams.setCloudReachable(false);
		waitUntil("disconnected", () -> !sys.isXmMgrConnected());
		// The timeout broadcast is sent by hand instead of waiting for the watchdog's own timer.
		app().sendBroadcast(new Intent(com.android.hmkj.camer.MgrServerConnectService.MGR_CONNECT_OUTTIME_ACTION));
		idle();
		assertEquals("与服务器的连接断开时间太久了，请重新进入！", dialogText());
		android.app.Dialog d = ShadowDialog.getLatestDialog();

		// the watchdog retries every second (and skips a retry sooner than a second after the last one)
		cams.setCloudReachable(true);
		// Real time passes over a second so the retry is not skipped, and the looper clock
		// advances a second so the retry runs.
		Thread.sleep(1100);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// Reconnecting dismisses the dialog by itself.
		waitUntil("reconnected", () -> sys.isXmMgrConnected() && !d.isShowing());

		cams.setCloudReachable(false);
		waitUntil("disconnected", () -> !sys.isXmMgrConnected());
		app().sendBroadcast(new Intent(com.android.hmkj.camer.MgrServerConnectService.MGR_CONNECT_OUTTIME_ACTION));
		idle();
		// Confirming the dialog closes the camera list.
		d.findViewById(R.id.yestrue).performClick();
		assertTrue(list.isFinishing());
	}
}
