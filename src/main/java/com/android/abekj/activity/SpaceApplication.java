/*
 * Starts the app-wide services once, when the process starts and before any screen is created.
 * onCreate first sets up the shared image loader and the default refresh header and footer. It
 * then creates the location service and starts the map, camera, push and analytics SDKs in turn,
 * each inside its own catch of Throwable, so a failure is logged and the next SDK still starts.
 * The X5 web core starts last, on a worker thread. Screens reach imageLoader statically and
 * locationService through the application object.
 */
package com.android.abekj.activity;

import android.app.Application;
import android.content.Context;

import com.android.hmkj.util.CLog;
import com.android.hmkj.util.LocationService;
import com.baidu.mapapi.SDKInitializer;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.BezierRadarHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: owns the global image loader and the location service, and starts the SDKs
 * the screens take for granted (image loader, camera SDK, JPush, Umeng, X5 web core, Baidu map).
 * Each SDK start is guarded, so one SDK failing to start does not stop the app.
 */
public class SpaceApplication extends Application {

	private static final String TAG = "SpaceApplication";
	/** Placeholder key: the real one is not in the sources. */
	private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
	private static final String UMENG_CHANNEL = "Umeng";
	/** The camera SDK's init takes the country whose camera server it uses. */
	private static final String CAMERA_COUNTRY_CODE = "CN";

	/**
	 * Set by initImageLoader during onCreate; it is null before that.
	 */
	public static ImageLoader imageLoader;

	/** Baidu location wrapper; the screens start and stop it with their own listeners. */
	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		// The defaults must be in place before any SmartRefreshLayout is built, so they are set
		// here and not in a screen.
		initRefreshLayout();

		locationService = new LocationService(getApplicationContext());
		// Catching Throwable covers errors, such as a native library failing to load, as well as
		// exceptions.
		try {
			SDKInitializer.initialize(this);
		} catch (Throwable e) {
			CLog.e(TAG, "百度地图初始化失败: " + e);
		}

		initCamera();

		try {
			JPushInterface.setDebugMode(false);
			JPushInterface.init(this);
		} catch (Throwable e) {
			CLog.e(TAG, "极光推送初始化失败: " + e);
		}

		try {
			UMConfigure.setLogEnabled(false);
			// preInit is called before init with the same key and channel; the empty last argument
			// of init is the push secret.
			UMConfigure.preInit(this, UMENG_APP_KEY, UMENG_CHANNEL);
			UMConfigure.init(this, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
		} catch (Throwable e) {
			CLog.e(TAG, "友盟初始化失败: " + e);
		}

		// the X5 core loads its config under a lock that its own thread holds while it writes preferences: start
		// it from a worker so that the main thread never waits on it
		new Thread(new Runnable() {
			@Override
			public void run() {
				initX5();
			}
		}).start();
	}

	/** The global Universal-Image-Loader: disk cache by MD5 name, newest request first. */
	public static void initImageLoader(Context context) {
		// Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3. The disk cache holds 50 * 1024
		// * 1024 = 52,428,800 bytes, and memory keeps only one decoded size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// ImageLoader is a process-wide singleton; init configures it for every screen.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/** The header and footer of every SmartRefreshLayout: its kernel has none, and loading more ends only with a footer. */
	private static void initRefreshLayout() {
		SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
			@Override
			public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
				return new BezierRadarHeader(context);
			}
		});
		SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
			@Override
			public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
				return new BallPulseFooter(context);
			}
		});
	}

	/** The camera SDK must be initialised before any camera login (ShopCenterActivity). */
	private void initCamera() {
		try {
			// The outcome comes back through the listener and is only logged either way; an
			// exception from the call itself is caught below.
			XmSystem.getInstance().xmInit(getApplicationContext(), CAMERA_COUNTRY_CODE, new OnXmSimpleListener() {
				@Override
				public void onSuc() {
					CLog.e(TAG, "摄像头SDK初始化成功");
				}

				@Override
				public void onErr(XmErrInfo errInfo) {
					// When errInfo is null, an empty code is logged.
					CLog.e(TAG, "摄像头SDK初始化失败: " + (errInfo == null ? "" : errInfo.errCode));
				}
			});
		} catch (Throwable e) {
			CLog.e(TAG, "摄像头SDK初始化失败: " + e);
		}
	}

	/** The X5 web core used by X5WebAct and X5WebView; without it the system WebView is used. */
	private void initX5() {
		try {
			// With false, the X5 core is not downloaded over mobile data.
			QbSdk.setDownloadWithoutWifi(false);
			// onViewInitFinished reports whether X5 or the system WebView will be used; both
			// callbacks only log.
			QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
				@Override
				public void onViewInitFinished(boolean isX5) {
					CLog.e(TAG, "X5内核加载" + (isX5 ? "成功" : "失败，使用系统内核"));
				}

				@Override
				public void onCoreInitFinished() {
					CLog.e(TAG, "X5内核初始化完成");
				}
			});
		} catch (Throwable e) {
			CLog.e(TAG, "X5内核初始化失败: " + e);
		}
	}
}
