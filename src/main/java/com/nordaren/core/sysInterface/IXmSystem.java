/*
 * Declares the top-level SDK entry point. It covers initialization, login and logout, server and
 * country selection, the device list and sharing, and accessors for controllers and managers.
 * Asynchronous calls return a boolean and deliver results through OnXmListener or
 * OnXmSimpleListener, while xmGetErrInfo supplies error details as an XmErrInfo. Login methods
 * declare checked exceptions about initialization that callers must handle.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;
import android.text.format.Time;

import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.log.IXmLogConfig;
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

import java.util.List;

public interface IXmSystem {


    /**
     * Feature and permission checks are synchronous and scoped to one device id.
     */
    boolean xmCheckFeature(XmFeatureAction xmFeatureAction, int dvid);

    boolean xmCheckPermisson(XmPermissonAction xmPermissonAction, int dvid);

    /**
     * The account-level check takes no device id.
     */
    boolean xmCheckAccountPermisstion(XmPermissonAction xmPermissonAction);

    boolean xmGetAppVersion(OnXmListener<XmAppVersion> xmListener);

    boolean xmGetDeviceVersion(int dvid, OnXmListener<XmDeviceVersion> xmListener);

    String xmGetSDKVersion();

    int xmGetSDKVersionCode();

    XmErrInfo xmGetErrInfo();

    boolean xmCheckDevIsCommonServer(int dvid);

    String xmGetServerCode();

    int xmGetServercodeConfigType();

    /**
     * Needs a Context as well as the country code, and returns a String result through the
     * listener.
     */
    boolean xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> xmListener);

    boolean xmReLocateCountry(String countryCode, OnXmListener<String> xmListener);

    String xmGetUserLoginCountry();

    boolean xmGetOnlineState(int dvid, OnXmSimpleListener xmSimpleListener);

    void registerOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener stateChangeListener);

    void unregisterOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener stateChangeListener);

    boolean xmGetDeviceList(OnXmListener<List<XmDevice>> xmListener);

    boolean xmRefreshDeviceList(OnXmListener<List<XmDevice>> xmListener);

    /**
     * Sharing reports an Integer result, while removal takes a shareid and a cameraId.
     */
    boolean xmShareDevice(int dvid, String userName,String nickName, OnXmListener<Integer> xmListener);

    boolean xmDeleteShareDevice(int shareid, int cameraId, OnXmSimpleListener xmSimpleListener);

    boolean xmDeleteDevice(int dvid, String uuid, OnXmSimpleListener xmSimpleListener);

    boolean xmGetDeviceSharedUsers(int dvid, OnXmListener<List<XmSharedUserInfo>> xmListener);

    /**
     * Looks up a device synchronously and returns an XmDevice directly instead of through a
     * listener.
     */
    XmDevice xmFindDevice(int dvid);

    boolean xmConnectToDevServer(String ip, int port, OnXmSimpleListener xmSimpleListener);

    /**
     * There are two init variants; the second adds an explicit server code, and isInited queries
     * the state.
     */
    boolean xmInit(Context context, String countryCode, OnXmSimpleListener xmSimpleListener);

    boolean isInited();

    boolean xmInitWithServerCodeAndCountryCode(Context context, String serverCode, String countryCode,OnXmSimpleListener xmSimpleListener);

    /**
     * Also declares AnotherUserLoginedException, which the demo login below does not declare.
     */
    boolean xmLogin(String username, String password, OnXmListener<XmAccount> xmListener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLoginDemo(OnXmListener<XmAccount> xmListener) throws NotInitException, InInitTimeException;

    boolean xmAmazonLogin(String deviceId,String thirdToken,String loginServiceToken,int use,OnXmListener<XmAccount> xmListener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLocalLogin(OnXmListener<XmAccount> xmListener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLogout();

    XmAccount xmGetCurAccount();

    IXmSysEventDistributor xmGetSysEventDistributor();

    IXmFilePlayCtrl xmGetFilePlayController();

    IXmRealplayCameraCtrl xmGetRealplayController();

    IXmPlaybackCameraCtrl xmGetPlaybackController();

    IXmPTZPlayCtrl xmGetPTZPlayController();

    /**
     * Info and talk managers are requested per device id, while the other controllers and managers
     * take no arguments.
     */
    IXmInfoManager xmGetInfoManager(int dvid);

    IXmBinderManager xmGetBinderManager();

    IXmExtraBinderManager xmGetExtraBinderManager();

    IXmAccountManager xmGetAccountManager();

    IXmLogConfig xmGetLoggerConfiger();

    /**
     * Uses android.text.format.Time for the start and end of the range.
     */
    boolean xmGetRemoteDeviceListFromNet(int dvid, Time start, Time end, OnXmListener<List<XmRemoteFile>> xmListener);

    String xmGetMgrIp();

    boolean xmSetMgrConnect(XmMgrBaseConnect mgrBaseConnect, OnXmSimpleListener xmSimpleListener);

    /**
     * Deprecated along with xmMgrSignin, while xmSetMgrConnect and isXmMgrConnected remain.
     */
    @Deprecated
    boolean xmMgrDisconnect();

    @Deprecated
    boolean xmMgrSignin(OnXmSimpleListener xmSimpleListener);

    boolean isXmMgrConnected();

    IXmTalkManager xmGetTalkManager(int dvid);
}
