/*
 * Keeps an in-memory cache of one camera's settings (tip-volume switches, extra switches, volume
 * levels, LED brightness and an XmAllConfigInfo record) and turns each device query or change into
 * a background job submitted to TaskExecutor. Public getters pass a wrapper listener to
 * xmGetAllConfigInfo. That method either answers at once or queues the wrapper behind a single
 * in-flight full load. The matching *Cached methods answer from memory when a value is present and
 * otherwise submit a fetch task. Each operation owns one task field, and a request is refused with
 * 500001 while that field's task is not done. Setters check permissions, and sometimes features,
 * through sysCore first. The cache can be saved to a MemState snapshot and restored in whole or
 * per state.
 */
package com.nordaren.core.sys;

import com.nordaren.util.PathChecker;
import com.nordaren.util.TraceLog;
import com.nordaren.util.log.DebugLog;
import com.nordaren.util.task.TaskExecutor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * sysCore, nativeSys, deviceUid and logger are not declared here and come from BaseSystem. The
 * same cameraId is handed to the superclass and also kept locally for getCameraId.
 */
public class InfoCacheManager extends BaseSystem implements IXmInfoManager {

    /**
     * Both locks are static, so every InfoCacheManager instance shares them, not just one camera.
     * configLock guards the allConfigLoaded and failCount checks. stateLock guards
     * allConfigRequesting and queuing into pendingConfigListeners. Where both are held, stateLock
     * is taken first and configLock inside it. Taking them in the reverse order anywhere else
     * could deadlock against xmGetAllConfigInfo.
     */
    static final Object configLock = new Object();
    static final Object stateLock = new Object();
    /**
     * A null map means never fetched or reset. The cached getters test for null to decide whether
     * to answer at once or submit a fetch. formatVolumesToMap fills these maps one flag at a time
     * from a device XmVolume.
     */
    HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitches = null;
    HashMap<XmVolume.ExtraType, Boolean> extraSwitches = null;
    HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;
    /**
     * Null means unknown. getBrightnessCached accepts any non-null value, while getLmParamCached
     * also requires getValues() to be non-null.
     */
    XmLedBright ledBright = null;
    /**
     * This class never sets configInfo to null. Resetting everything swaps in a fresh record,
     * while per-state resets null out single fields inside it to mark them as unfetched.
     */
    XmAllConfigInfo configInfo = new XmAllConfigInfo();

    private int cameraId;

    @Override
    public int getCameraId() {
        return cameraId;
    }

    /**
     * Once this is true, xmGetAllConfigInfo calls onSuc straight away without starting a load.
     * Only xmResetCacheStates or a snapshot restore sets it back.
     */
    boolean allConfigLoaded = false;

    TaskExecutor.Task allConfigTask = null;

    List<OnXmSimpleListener> pendingConfigListeners = new ArrayList<>();

    /**
     * This is set true just before AllConfigTask is submitted. While it stays true, later callers
     * are queued instead of starting a second load.
     */
    boolean allConfigRequesting = false;

    /**
     * At 3 or more, xmGetAllConfigInfo fails every caller immediately with 11509 and no new load
     * is started. xmResetCacheStates sets it back to 0. xmRecoverMemStates leaves it unchanged,
     * even though xmMemSates saves it.
     */
    int failCount = 0;

    /**
     * Each task field below holds the last job submitted for one operation. A request is refused
     * while its field is non-null and not done. A finished task is simply overwritten by the next
     * submit.
     */
    TaskExecutor.Task volumeSwitchTask = null;

    /**
     * setVolumeSwitchInternal uses this one slot for tip switches, volume value maps and the PTZ
     * track extra switch. A set of any of these is refused while another is still running.
     */
    TaskExecutor.Task volumeSwitchSetTask = null;

    TaskExecutor.Task syncIpcTimeTask = null;
    TaskExecutor.Task rebootTask = null;


    TaskExecutor.Task calibrateTask = null;


    /**
     * Single volume-value sets are chained onto this task instead of being refused, so the field
     * may point at the tail of a chain.
     */
    private TaskExecutor.Task volumeValueTask = null;

    TaskExecutor.Task wifiTask = null;

    TaskExecutor.Task formatTfCardTask = null;

    TaskExecutor.Task tfCardTask = null;

    TaskExecutor.Task timezoneTask = null;

    TaskExecutor.Task setTimezoneTask = null;

    TaskExecutor.Task languageTask = null;

    TaskExecutor.Task setLanguageTask = null;

    TaskExecutor.Task installStateTask = null;

    TaskExecutor.Task setInstallStateTask = null;

    TaskExecutor.Task motionParamTask = null;

    TaskExecutor.Task setMotionParamTask = null;

    TaskExecutor.Task modifyDeviceNameTask = null;

    TaskExecutor.Task brightnessTask = null;

    TaskExecutor.Task setBrightnessTask = null;

    TaskExecutor.Task setBrightnessModeTask = null;

    TaskExecutor.Task lmParamTask = null;

    TaskExecutor.Task setLmParamTask = null;

    TaskExecutor.Task recordTimeTask = null;

    TaskExecutor.Task setRecordTimeTask = null;

    TaskExecutor.Task upgradeTask = null;

    /**
     * This is kept apart from upgradeTask, so a stop can be submitted while an upgrade task is
     * still running.
     */
    TaskExecutor.Task stopUpgradeTask = null;

    TaskExecutor.Task downloadAlarmPicTask = null;

    /**
     * alarmSwitchTask and switchAlarmTask both fetch the value that ends up in
     * configInfo.getAlarmSwitch(). They are independent slots, so one being busy never refuses the
     * other.
     */
    TaskExecutor.Task alarmSwitchTask = null;

    TaskExecutor.Task setAlarmSwitchTask = null;

    TaskExecutor.Task switchAlarmTask = null;

    TaskExecutor.Task setSwitchAlarmTask = null;

    TaskExecutor.Task ptzTrackSwitchTask = null;

    TaskExecutor.Task encryptionTask = null;

    TaskExecutor.Task setEncryptionTask = null;
    TaskExecutor.Task setApPswTask = null;

    TaskExecutor.Task ptzGuardTask = null;

    TaskExecutor.Task setPtzGuardTask = null;

    TaskExecutor.Task cameraVersionTask = null;

    /**
     * This stays null until the first xmMemSates call, and xmClearMem sets it back to null. The
     * restore methods report false while it is null.
     */
    private MemState memState;

    /**
     * This holds a list of listeners per cache state. Lists are created on first registration and
     * never removed. No lock guards the map or its lists.
     */
    private HashMap<XmInfoCacheState, ArrayList<OnCacheStateChangedListener>> cacheStateListeners;

    public InfoCacheManager(int cameraId) {
        super(cameraId);
        this.cameraId = cameraId;
        cacheStateListeners = new HashMap<>();
    }

    /**
     * Only references are saved, not copies, so the snapshot and the live cache share the same
     * configInfo object and maps until a field is reassigned. For example,
     * xmResetCacheState(Timezone) calls configInfo.setZoneType(null) on the shared record, so the
     * snapshot loses the zone too. xmResetCacheStates, by contrast, assigns a new XmAllConfigInfo
     * and leaves the snapshot's record untouched. SetVolumeValueTask likewise writes into
     * volumeValues in place.
     */
    @Override
    public void xmMemSates() {
        // An existing snapshot object is reused, so a later call replaces every saved value.
        if (memState == null) {
            memState = new MemState();
        }
        memState.configInfo = configInfo;
        memState.allConfigLoaded = allConfigLoaded;
        memState.failCount = failCount;
        memState.tipVolumeSwitches = tipVolumeSwitches;
        memState.extraSwitches = extraSwitches;
        memState.volumeValues = volumeValues;
        memState.ledBright = ledBright;
    }

    @Override
    public boolean xmRecoverMemState(XmInfoCacheState state) {
        if (memState == null) {
            return false;
        }
        switch (state) {
            case VolumSwitchs:
                tipVolumeSwitches = memState.tipVolumeSwitches;
                break;
            case VolumValues:
                volumeValues = memState.volumeValues;
                break;
            case ExtraSwitchs:
                extraSwitches = memState.extraSwitches;
                break;
            case LedBright:
                ledBright = memState.ledBright;
                break;
            // Every config-backed state restores the whole configInfo reference, not one field.
            // Restoring Language therefore also reverts Timezone, TfCardInfo, Encryption and the
            // other fields held in that record.
            case AlarmSwitch:
            case InstallState:
            case WifiInfo:
            case Language:
            case Timezone:
            case TfCardInfo:
            case MotionParam:
            case Encryption:
                configInfo = memState.configInfo;
                break;
            case ALL:
                // ALL has no break and falls into default, which only breaks, so the net effect is
                // one call to xmRecoverMemStates.
                xmRecoverMemStates();
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean xmRecoverMemStates() {
        // This restores the six cached values and allConfigLoaded. failCount is the only saved
        // value that is not put back.
        if (memState != null) {
            configInfo = memState.configInfo;
            allConfigLoaded = memState.allConfigLoaded;
            tipVolumeSwitches = memState.tipVolumeSwitches;
            extraSwitches = memState.extraSwitches;
            volumeValues = memState.volumeValues;
            ledBright = memState.ledBright;
            return true;
        }
        return false;
    }

    @Override
    public void xmClearMem() {
        memState = null;
    }

    @Override
    public void xmResetCacheStates() {
        // A new record is created rather than cleared in place, so a snapshot taken earlier keeps
        // its own record. Zeroing failCount lets xmGetAllConfigInfo start full loads again after
        // three failures.
        configInfo = new XmAllConfigInfo();
        allConfigLoaded = false;
        failCount = 0;
        tipVolumeSwitches = null;
        extraSwitches = null;
        volumeValues = null;
        ledBright = null;
    }

    @Override
    public void xmResetCacheState(XmInfoCacheState state) {
        switch (state) {
            case VolumSwitchs:
                tipVolumeSwitches = null;
                break;
            case VolumValues:
                volumeValues = null;
                break;
            case ExtraSwitchs:
                extraSwitches = null;
                break;
            case LedBright:
                ledBright = null;
                break;
            case AlarmSwitch:
                configInfo.setAlarmSwitch(null);
                break;
            case InstallState:
                configInfo.setInstallState(null);
                break;
            case WifiInfo:
                configInfo.setWifi(null);
                break;
            case Language:
                configInfo.setLanguageType(null);
                break;
            case Timezone:
                configInfo.setZoneType(null);
                break;
            case TfCardInfo:
                configInfo.setTfCard(null);
                break;
            case MotionParam:
                configInfo.setMotionParam(null);
                break;
            case Encryption:
                configInfo.setEncryption(null);
                break;
            case ALL:
                // ALL falls through to default's break after resetting everything.
                xmResetCacheStates();
            default:
                break;
        }
    }

    @Override
    public boolean xmGetAllConfigInfo(OnXmSimpleListener listener) {
        synchronized (configLock) {
            if (allConfigLoaded) {
                // The callback runs while configLock is held, so a listener that waits on another
                // thread needing configLock would block both.
                listener.onSuc();
                return true;
            } else if (failCount >= 3) {
                listener.onErr(new XmErrInfo(0L, 11509L, "not support xmGetAllConfigInfo!"));
                return true;
            }
        }

        synchronized (stateLock) {
            // A load is already in flight, so this caller is queued and does not submit a second
            // task.
            if (allConfigRequesting) {
                pendingConfigListeners.add(listener);
                return true;
            }
            // The second check is needed because a load may have finished between the first
            // configLock block and taking stateLock. Without it, this caller would start a
            // redundant load.
            synchronized (configLock) {
                if (allConfigLoaded) {
                    listener.onSuc();
                    return true;
                }
                pendingConfigListeners.add(listener);
            }
            // The flag is set before stateLock is released, so a concurrent caller sees it and
            // queues instead of submitting.
            allConfigRequesting = true;
        }

        // The submit happens after both locks are released. The task receives this manager, and
        // allConfigTask is assigned outside any lock.
        allConfigTask = TaskExecutor.submit(new AllConfigTask(this));

        return true;
    }


    /**
     * A state with no registered list does nothing. Each listener gets deviceUid and runs on the
     * calling thread, which for SetVolumeValueTask is the executor thread.
     */
    private void notifyCacheStateChanged(XmInfoCacheState state) {
        ArrayList<OnCacheStateChangedListener> listeners = cacheStateListeners.get(state);
        if (listeners == null) {
            return;
        }
        for (OnCacheStateChangedListener listener : listeners) {
            listener.onCacheStateChanged(deviceUid);
        }
    }

    @Override
    public void xmRegisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener listener) {
        // Duplicates are not filtered, so a listener registered twice for one state is called
        // twice per change.
        ArrayList<OnCacheStateChangedListener> listeners = cacheStateListeners.get(state);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listeners.add(listener);
            cacheStateListeners.put(state, listeners);
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void xmUnregisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener listener) {
        // ArrayList.remove drops only the first equal entry. An unknown state or listener is a
        // no-op, and an emptied list stays in the map.
        ArrayList<OnCacheStateChangedListener> listeners = cacheStateListeners.get(state);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Each flag is a bit test of its type's mType mask against volume.getValues(), and any
     * non-zero overlap counts as on. For example, a mask of 4 gives true against values 6 (4 & 6 =
     * 4) and false against values 3 (4 & 3 = 0). All three maps must be non-null, and existing
     * entries are overwritten.
     */
    private void formatVolumesToMap(HashMap<XmVolume.TipVolumeType, Boolean> tipSwitchMap,
                                    HashMap<XmVolume.VolumeValueType, Integer> volumeValueMap,
                                    HashMap<XmVolume.ExtraType, Boolean> extraSwitchMap,
                                    XmVolume volume) {
        DebugLog.debug("VolumCache", "===formatVolumesToMap===");
        boolean bvalue;
        bvalue = (XmVolume.TipVolumeType.StreamType.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.StreamType, bvalue);
        bvalue = (XmVolume.TipVolumeType.Welcome.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.Welcome, bvalue);
        bvalue = (XmVolume.TipVolumeType.NetConnect.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.NetConnect, bvalue);
        bvalue = (XmVolume.TipVolumeType.DingDong.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.DingDong, bvalue);
        bvalue = (XmVolume.TipVolumeType.SsidInput.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.SsidInput, bvalue);
        bvalue = (XmVolume.TipVolumeType.PswErr.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.PswErr, bvalue);
        bvalue = (XmVolume.TipVolumeType.UpgradeStart.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.UpgradeStart, bvalue);
        bvalue = (XmVolume.TipVolumeType.NetConnectErr.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.NetConnectErr, bvalue);
        bvalue = (XmVolume.TipVolumeType.UpgradeSuc.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.UpgradeSuc, bvalue);
        bvalue = (XmVolume.TipVolumeType.DhcpErr.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.DhcpErr, bvalue);
        bvalue = (XmVolume.TipVolumeType.BreathLightState.mType & volume.getValues()) > 0;
        tipSwitchMap.put(XmVolume.TipVolumeType.BreathLightState, bvalue);

        // The PTZ follow-alarm flag comes from the same bit field as the tip switches but goes
        // into the extra-switch map.
        bvalue = (XmVolume.ExtraType.FollowAlarm.mType & volume.getValues()) > 0;
        extraSwitchMap.put(XmVolume.ExtraType.FollowAlarm, bvalue);

        // The three levels are copied unchanged from the device object.
        volumeValueMap.put(XmVolume.VolumeValueType.TipVolume, volume.getTipvolume());
        volumeValueMap.put(XmVolume.VolumeValueType.IntercomVolume, volume.getIntercomvolume());
        volumeValueMap.put(XmVolume.VolumeValueType.MicVolume, volume.getMicvolume());
    }


    @Override
    public boolean xmGetVolumeState(OnXmVolumeSwitchListener listener) {
        return this.xmGetAllConfigInfo(new VolumeStateConfigListener(this, listener));
    }

    /**
     * The busy check comes before the cache check, so a cached answer is refused while a fetch
     * runs. A cache hit needs only tipVolumeSwitches. volumeValues is passed as it is and may be
     * null.
     */
    public boolean getVolumeSwitchState(OnXmVolumeSwitchListener listener) {
        if (volumeSwitchTask != null && !volumeSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(127L, 500001L, "task already running"));
            return false;
        }
        ArrayList<XmVolume> list = new ArrayList<>();
        if (tipVolumeSwitches != null) {
            listener.onSuc(tipVolumeSwitches, volumeValues);
            return true;
        }
        volumeSwitchTask = TaskExecutor.submit(new GetVolumeSwitchTask(this, listener));
        return true;
    }

    @Override
    public boolean xmGetBreathLightState(OnXmListener<Boolean> listener) {
        return this.xmGetAllConfigInfo(new BreathLightConfigListener(this, listener));
    }

    /**
     * A cached map lacking the BreathLightState key yields null to onSuc. A cache miss goes
     * through getVolumeSwitchState, so it shares volumeSwitchTask and its busy rule.
     */
    public boolean getBreathLightStateCached(OnXmListener<Boolean> listener) {
        if (tipVolumeSwitches != null) {
            listener.onSuc(tipVolumeSwitches.get(XmVolume.TipVolumeType.BreathLightState));
            return true;
        }
        return getVolumeSwitchState(new BreathLightVolumeListener(this, listener));
    }

    @Override
    public boolean xmSetBreathLightState(OnXmSimpleListener listener, boolean open) {
        HashMap<XmVolume.TipVolumeType, Boolean> data = new HashMap<>();
        data.put(XmVolume.TipVolumeType.BreathLightState, open);
        return xmSetVolumeSwitch(listener, data);
    }

    @Override
    public boolean xmSetVolumeSwitch(OnXmSimpleListener listener, XmVolume.TipVolumeType type, boolean open) {
        HashMap<XmVolume.TipVolumeType, Boolean> data = new HashMap<>();
        data.put(type, open);
        return xmSetVolumeSwitch(listener, data);
    }

    /**
     * The checks run in order: permission (40002), then busy (500001), then empty input, which
     * succeeds without any device call. Only then is SetVolumeSwitchTask submitted.
     */
    private boolean setVolumeSwitchInternal(OnXmSimpleListener listener,
                                            HashMap<XmVolume.VolumeValueType, Integer> values,
                                            HashMap<XmVolume.TipVolumeType, Boolean> switches,
                                            HashMap<XmVolume.ExtraType, Boolean> extras) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_VolumeSwitch, deviceUid)) {
            listener.onErr(new XmErrInfo(128L, 40002L,
                    ""));
            return false;
        }
        if (volumeSwitchSetTask != null && !volumeSwitchSetTask.isDone()) {
            listener.onErr(new XmErrInfo(128L, 500001L, "task already running"));
            return false;
        }
        // The empty shortcut applies only when all three maps are null or all three are non-null
        // and empty. xmSetVolumeSwitch with an empty map passes values and extras as null, matches
        // neither clause and still submits a task.
        if ((values == null && switches == null && extras == null) || ((values != null && values.size() == 0) && (switches != null && switches.size() == 0) && (extras != null && extras.size() == 0))) {
            listener.onSuc();
            return true;
        }
        // The task takes switches, extras, values, which is not the parameter order of this
        // method.
        volumeSwitchSetTask = TaskExecutor.submit(new SetVolumeSwitchTask(this, switches, extras, values, listener));
        return true;
    }

    @Override
    public boolean xmSetVolumeSwitchAndValues(OnXmSimpleListener listener, HashMap<XmVolume.VolumeValueType, Integer> values, HashMap<XmVolume.TipVolumeType, Boolean> switches) {
        return setVolumeSwitchInternal(listener, values, switches, null);
    }

    @Override
    public boolean xmSetVolumeSwitch(OnXmSimpleListener listener, HashMap<XmVolume.TipVolumeType, Boolean> switches) {
        return xmSetVolumeSwitchAndValues(listener, null, switches);
    }

    @Override
    public boolean xmSyncLanIPCTime(String time, OnXmSimpleListener listener) {
        if (syncIpcTimeTask != null && !syncIpcTimeTask.isDone()) {
            listener.onErr(new XmErrInfo(0L, 500001L, "task already running"));
            return false;
        }
        syncIpcTimeTask = TaskExecutor.submit(new SyncLanTimeTask(this, time, listener));
        return true;
    }

    @Override
    public boolean xmIpcReboot(OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Ctrl_Reboot, deviceUid)) {
            listener.onErr(new XmErrInfo(164, 40002L, ""));
            return false;
        }
        if (rebootTask != null && !rebootTask.isDone()) {
            listener.onErr(new XmErrInfo(164, 500001L, "task already running"));
            return false;
        }
        rebootTask = TaskExecutor.submit(new RebootTask(this, listener));
        return true;
    }

    @Override
    public boolean xmIpcCalibrate(OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Ctrl_calibrate, deviceUid)) {
            listener.onErr(new XmErrInfo(163, 40002L, ""));
            return false;
        }

        if (calibrateTask != null && !calibrateTask.isDone()) {
            listener.onErr(new XmErrInfo(163, 500001L, "task already running"));
            return false;
        }
        calibrateTask = TaskExecutor.submit(new CalibrateTask(this, listener));

        return true;
    }

    @Override
    public boolean xmSetVolumeValues(OnXmSimpleListener listener, HashMap<XmVolume.VolumeValueType, Integer> values) {
        return xmSetVolumeSwitchAndValues(listener, values, null);
    }

    @Override
    public boolean xmSetVolumeValue(OnXmSimpleListener listener, XmVolume.VolumeValueType type, int value) {

        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_VolumeValue, deviceUid)) {
            listener.onErr(new XmErrInfo(128L, 40002L, ""));
            return false;
        }
        // One task object is built and then either chained or submitted, never both.
        SetVolumeValueTask task = new SetVolumeValueTask(listener, type, value);
        // queue behind a running task when possible, otherwise start a new one
        if (volumeValueTask != null && !volumeValueTask.isDone()) {
            // If chain yields null, the field becomes null and control falls to the submit below.
            // The value is then still sent, but not ordered behind the running task.
            volumeValueTask = volumeValueTask.chain(task);
            if (volumeValueTask != null) {
                return true;
            }
        }
        volumeValueTask = TaskExecutor.submit(task);
        return true;
    }

    @Override
    public boolean xmGetWifi(OnXmListener<XmWifi> listener) {
        return getWifiCached(listener);
    }

    /**
     * configInfo.getWifi() is never consulted, so every call not refused as busy starts a fetch.
     */
    public boolean getWifiCached(OnXmListener<XmWifi> listener) {
        if (wifiTask != null && !wifiTask.isDone()) {
            listener.onErr(new XmErrInfo(129L, 500001L, "task already running"));
            return false;
        }
        wifiTask = TaskExecutor.submit(new GetWifiTask(this, listener));
        return true;
    }

    @Override
    public boolean xmFormatTfCard(OnXmSimpleListener listener) {
        if (formatTfCardTask != null && !formatTfCardTask.isDone()) {
            listener.onErr(new XmErrInfo(171, 500001L, "task already running"));
            return false;
        }
        formatTfCardTask = TaskExecutor.submit(new FormatTfCardTask(this, listener));
        return true;
    }

    @Override
    public boolean xmGetTFCard(OnXmListener<List<XmTFCard>> listener) {
        return xmGetAllConfigInfo(new TfCardConfigListener(this, listener));
    }

    public boolean getTfCardCached(OnXmListener<List<XmTFCard>> listener) {
        // The cache is checked before the busy state, so a cached list is returned even while a
        // fetch runs.
        if (configInfo.getTfCard() != null) {
            listener.onSuc(configInfo.getTfCard());
            return true;
        }
        if (tfCardTask != null && !tfCardTask.isDone()) {
            listener.onErr(new XmErrInfo(130L, 500001L, "task already running"));
            return false;
        }
        tfCardTask = TaskExecutor.submit(new GetTfCardTask(this, listener));
        return true;
    }

    @Override
    public boolean xmGetTimezoneType(OnXmListener<XmTimezone> listener) {
        return xmGetAllConfigInfo(new TimezoneConfigListener(this, listener));
    }

    public boolean getTimezoneCached(OnXmListener<XmTimezone> listener) {
        // A new XmTimezone is built from the cached zone type on each hit.
        if (configInfo.getZoneType() != null) {
            listener.onSuc(new XmTimezone(configInfo.getZoneType()));
            return true;
        }
        if (timezoneTask != null && !timezoneTask.isDone()) {
            listener.onErr(new XmErrInfo(131L, 500001L, "task already running"));
            return false;
        }
        timezoneTask = TaskExecutor.submit(new GetTimezoneTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetTimezoneType(OnXmSimpleListener listener, XmTimezone timeZone) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_TimezoneType, deviceUid)) {
            listener.onErr(new XmErrInfo(132L, 40002L, ""));
            return false;
        }
        if (setTimezoneTask != null && !setTimezoneTask.isDone()) {
            listener.onErr(new XmErrInfo(132L, 500001L, "task already running"));
            return false;
        }
        setTimezoneTask = TaskExecutor.submit(new SetTimezoneTask(this, timeZone, listener));
        return true;
    }

    @Override
    public boolean xmGetLanguage(OnXmListener<XmLanguage> listener) {
        return xmGetAllConfigInfo(new LanguageConfigListener(this, listener));
    }

    public boolean getLanguageCached(OnXmListener<XmLanguage> listener) {
        // Like the timezone getter, this wraps the cached type in a new object on every hit.
        if (configInfo.getLanguageType() != null) {
            listener.onSuc(new XmLanguage(configInfo.getLanguageType()));
            return true;
        }
        if (languageTask != null && !languageTask.isDone()) {
            listener.onErr(new XmErrInfo(133L, 500001L, "task already running"));
            return false;
        }
        languageTask = TaskExecutor.submit(new GetLanguageTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetLanguageType(OnXmSimpleListener listener, XmLanguage language) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_LanguageType, deviceUid)) {
            listener.onErr(new XmErrInfo(134L, 40002L, ""));
            return false;
        }
        if (setLanguageTask != null && !setLanguageTask.isDone()) {
            listener.onErr(new XmErrInfo(134L, 500001L, "task already running"));
            return false;
        }
        setLanguageTask = TaskExecutor.submit(new SetLanguageTask(this, language, listener));
        return true;
    }

    @Override
    public boolean xmGetInstallState(OnXmListener<XmInstallState> listener) {
        return xmGetAllConfigInfo(new InstallStateConfigListener(this, listener));
    }

    public boolean getInstallStateCached(OnXmListener<XmInstallState> listener) {

        // The feature check comes first, so a device without this feature gets 40003 even if a
        // value is cached.
        if (!sysCore.xmCheckFeature(XmFeatureAction.Feature_perspectGet, deviceUid)) {
            listener.onErr(new XmErrInfo(151L, 40003L, "have no this feature!"));
            return false;
        }

        if (configInfo.getInstallState() != null) {
            listener.onSuc(new XmInstallState(configInfo.getInstallState()));
            return true;
        }
        if (installStateTask != null && !installStateTask.isDone()) {
            listener.onErr(new XmErrInfo(151L, 500001L, "task already running"));
            return false;
        }
        installStateTask = TaskExecutor.submit(new GetInstallStateTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetInstallState(OnXmSimpleListener listener, XmInstallState states) {
        // The checks run in order: feature, then permission, then busy. The feature error uses 151
        // and the other two use 150.
        if (!sysCore.xmCheckFeature(XmFeatureAction.Feature_perspectGet, deviceUid)) {
            listener.onErr(new XmErrInfo(151L, 40003L, "have no this feature!"));
            return false;
        }

        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_LanguageType, deviceUid)) {
            listener.onErr(new XmErrInfo(150L, 40002L, ""));
            return false;
        }
        if (setInstallStateTask != null && !setInstallStateTask.isDone()) {
            listener.onErr(new XmErrInfo(150L, 500001L, "task already running"));
            return false;
        }
        setInstallStateTask = TaskExecutor.submit(new SetInstallStateTask(this, states, listener));
        return true;
    }

    @Override
    public boolean xmGetMotionParams(OnXmListener<XmMotionParam> listener) {
        return xmGetAllConfigInfo(new MotionParamConfigListener(this, listener));
    }


    public boolean getMotionParamCached(OnXmListener<XmMotionParam> listener) {
        // The busy check comes before the cache check, so while a fetch runs even a cached value
        // is refused.
        if (motionParamTask != null && !motionParamTask.isDone()) {
            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }
        if (configInfo.getMotionParam() != null) {
            listener.onSuc(configInfo.getMotionParam());
            return true;
        }
        motionParamTask = TaskExecutor.submit(new GetMotionParamTask(this, listener));
        return true;
    }


    @Override
    public boolean xmSetMotionParams(OnXmSimpleListener listener, XmMotionParam params) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, deviceUid)) {
            listener.onErr(new XmErrInfo(155L, 40002L, ""));
            return false;
        }

        if (setMotionParamTask != null && !setMotionParamTask.isDone()) {
            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }
        // This logs on the caller's thread before submission, after both checks have passed.
        DebugLog.debug("TestXmMotionParam", "--xmSetMotionParams begin ");

        setMotionParamTask = TaskExecutor.submit(new SetMotionParamTask(this, params, listener));
        return true;
    }

    @Override
    public boolean xmModifyDeviceName(String name, OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_ModifyDeviceName, deviceUid)) {
            listener.onErr(new XmErrInfo(137L, 40002L, ""));
            return false;
        }
        if (modifyDeviceNameTask != null && !modifyDeviceNameTask.isDone()) {
            listener.onErr(new XmErrInfo(137L, 500001L, "task already running"));
            return false;
        }
        modifyDeviceNameTask = TaskExecutor.submit(new ModifyDeviceNameTask(this, name, listener));
        return true;
    }

    @Override
    public boolean xmGetBrightness(OnXmListener<XmLedBright> listener) {
        return xmGetAllConfigInfo(new BrightnessConfigListener(this, listener));
    }

    /**
     * Any non-null ledBright counts as a hit, even one whose getValues() is null.
     */
    final boolean getBrightnessCached(OnXmListener<XmLedBright> listener) {
        if (brightnessTask != null && !brightnessTask.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }
        if (ledBright != null) {
            listener.onSuc(ledBright);
            return true;
        }
        brightnessTask = TaskExecutor.submit(new GetBrightnessTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetBrightness(int brightness, OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_Brightness, deviceUid)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        }
        if (setBrightnessTask != null && !setBrightnessTask.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }
        setBrightnessTask = TaskExecutor.submit(new SetBrightnessTask(this, brightness, listener));
        return true;
    }

    @Override
    public boolean xmSetBrightnessMode(int mode, OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_Brightness, deviceUid)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        }
        if (setBrightnessModeTask != null && !setBrightnessModeTask.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }
        setBrightnessModeTask = TaskExecutor.submit(new SetBrightnessModeTask(this, mode, listener));
        return true;
    }

    @Override
    public boolean xmGetLmParam(OnXmListener<XmLedBright> listener) {
        return xmGetAllConfigInfo(new LmParamConfigListener(this, listener));
    }

    /**
     * This is stricter than getBrightnessCached: a ledBright without values triggers a fetch.
     */
    final boolean getLmParamCached(OnXmListener<XmLedBright> listener) {
        if (lmParamTask != null && !lmParamTask.isDone()) {
            listener.onErr(new XmErrInfo(179L, 500001L, "task already running"));
            return false;
        }
        if (ledBright != null && ledBright.getValues() != null) {
            listener.onSuc(ledBright);
            return true;
        }
        lmParamTask = TaskExecutor.submit(new GetLmParamTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetLmParam(XmLedBright ledBright, OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_Brightness, deviceUid)) {
            listener.onErr(new XmErrInfo(178L, 40002L, ""));
            return false;
        }
        if (setLmParamTask != null && !setLmParamTask.isDone()) {
            listener.onErr(new XmErrInfo(178L, 500001L, "task already running"));
            return false;
        }
        setLmParamTask = TaskExecutor.submit(new SetLmParamTask(this, ledBright, listener));
        return true;
    }

    @Override
    public boolean xmGetRecordTime(OnXmListener<XmRecordTime> listener) {
        return xmGetAllConfigInfo(new RecordTimeConfigListener(this, listener));
    }

    /**
     * No cache is consulted, so every call not refused as busy fetches from the device.
     */
    final boolean getRecordTimeCached(OnXmListener<XmRecordTime> listener) {
        if (recordTimeTask != null && !recordTimeTask.isDone()) {
            listener.onErr(new XmErrInfo(181L, 500001L, "task already running"));
            return false;
        }
        recordTimeTask = TaskExecutor.submit(new GetRecordTimeTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetRecordTime(XmRecordTime recordTime, OnXmSimpleListener listener) {
        if (setRecordTimeTask != null && !setRecordTimeTask.isDone()) {
            listener.onErr(new XmErrInfo(180L, 500001L, "task already running"));
            return false;
        }
        setRecordTimeTask = TaskExecutor.submit(new SetRecordTimeTask(this, recordTime, listener));
        return true;
    }

    @Override
    public boolean xmStartUpgrade(String url, OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, deviceUid)) {
            listener.onErr(new XmErrInfo(148L, 40002L, ""));
            return false;
        }

        if (upgradeTask != null && !upgradeTask.isDone()) {
            listener.onErr(new XmErrInfo(148L, 500001L,
                    "task already running"));
            return false;
        }
        upgradeTask = TaskExecutor.submit(new StartUpgradeTask(this, url, listener));
        return true;
    }

    @Override
    public boolean xmStopUpgrade(OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, deviceUid)) {
            listener.onErr(new XmErrInfo(149L, 40002L, ""));
            return false;
        }

        if (stopUpgradeTask != null && !stopUpgradeTask.isDone()) {
            listener.onErr(new XmErrInfo(149L, 500001L, "task already running"));
            return false;
        }
        stopUpgradeTask = TaskExecutor.submit(new StopUpgradeTask(this, listener));
        return true;
    }

    /**
     * Only one download may run at a time, whatever the folder or file name.
     */
    @Override
    public boolean xmDownloadAlarmPic(String dirPath, String fileName, XmAlarm alram, OnXmAlarmDownloadListener listener) {
        if (downloadAlarmPicTask != null && !downloadAlarmPicTask.isDone()) {
            listener.onErr(new XmErrInfo(121L, 500001L, "task already running"));
            return false;
        }
        // The folder dirPath is checked for free space (at least 1 MB) and for being a writable
        // folder. The error is stored natively, then read back through xmGetErrInfo so the listener
        // gets the same error record.
        if (!(PathChecker.hasFreeSpace(dirPath, 1) && PathChecker.isValidPath(dirPath, false))) {
            nativeSys.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(sysCore.xmGetErrInfo());
            return false;
        }
        // dirPath and fileName reach the task unchanged only after both path checks pass.
        downloadAlarmPicTask = TaskExecutor.submit(new DownloadAlarmPicTask(this, dirPath, fileName, alram, listener));
        return true;
    }

    @Override
    public boolean xmGetAlarmSwitchState(OnXmListener<XmAlarmInfo> listener) {
        return this.xmGetAllConfigInfo(new AlarmSwitchConfigListener(this, listener));
    }

    /**
     * This reads the same cached value as getAlarmSwitchCached but uses alarmSwitchTask for its
     * fetch.
     */
    public boolean getAlarmSwitchInfoCached(OnXmListener<XmAlarmInfo> listener) {
        if (configInfo.getAlarmSwitch() != null) {
            listener.onSuc(configInfo.getAlarmSwitch());
            return true;
        }
        if (alarmSwitchTask != null && !alarmSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(135L, 500001L, "task already running"));
            return false;
        }
        alarmSwitchTask = TaskExecutor.submit(new GetAlarmSwitchTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetAlarmSwitchState(XmAlarmInfo info, OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, deviceUid)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }

        if (setAlarmSwitchTask != null && !setAlarmSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }
        setAlarmSwitchTask = TaskExecutor.submit(new SetAlarmSwitchTask(this, listener, info));
        return true;
    }

    @Override
    public boolean xmGetSwitchAlarmState(OnXmListener<XmAlarmInfo> listener) {
        return this.xmGetAllConfigInfo(new SwitchAlarmConfigListener(this, listener));
    }

    final boolean getAlarmSwitchCached(OnXmListener<XmAlarmInfo> listener) {

        if (configInfo.getAlarmSwitch() != null) {
            listener.onSuc(configInfo.getAlarmSwitch());
            return true;
        }
        if (switchAlarmTask != null && !switchAlarmTask.isDone()) {
            listener.onErr(new XmErrInfo(135L, 500001L, "task already running"));
            return false;
        }
        switchAlarmTask = TaskExecutor.submit(new GetSwitchAlarmTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetSwitchAlarmState(XmAlarmInfo info, OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, deviceUid)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }

        if (setSwitchAlarmTask != null && !setSwitchAlarmTask.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }
        setSwitchAlarmTask = TaskExecutor.submit(new SetSwitchAlarmTask(this, listener, info));
        return true;
    }

    @Override
    public boolean xmGetPTZTrackSwitchState(OnXmListener<Boolean> listener) {
        return this.xmGetAllConfigInfo(new PtzTrackConfigListener(this, listener));
    }

    public boolean getPtzTrackSwitchCached(OnXmListener<Boolean> listener) {
        // A present map lacking the FollowAlarm entry falls through to a fetch, just like a null
        // map.
        if (extraSwitches != null) {
            Boolean b = extraSwitches.get(XmVolume.ExtraType.FollowAlarm);
            if (b != null) {
                listener.onSuc(b);
                return true;
            }
        }
        if (ptzTrackSwitchTask != null && !ptzTrackSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(174L, 500001L, "task already running"));
            return false;
        }
        ptzTrackSwitchTask = TaskExecutor.submit(new GetPtzTrackSwitchTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetPTZTrackSSwitchState(boolean open, OnXmSimpleListener listener) {
        HashMap<XmVolume.ExtraType, Boolean> data = new HashMap<>();
        data.put(XmVolume.ExtraType.FollowAlarm, open);
        return setVolumeSwitchInternal(listener, null, null, data);
    }

    @Override
    public boolean xmGetEncryptionInfo(OnXmListener<XmEncryption> listener) {
        return xmGetAllConfigInfo(new EncryptionConfigListener(this, listener));
    }

    public boolean getEncryptionCached(OnXmListener<XmEncryption> listener) {
        // The cached value is logged before it is returned.
        if (configInfo.getEncryption() != null) {
            logger.log("@native_ipc_getEncryption 1 XmEncryption:{}", configInfo.getEncryption());
            listener.onSuc(configInfo.getEncryption());
            return true;
        }
        if (encryptionTask != null && !encryptionTask.isDone()) {
            listener.onErr(new XmErrInfo(172L, 500001L, "task already running"));
            return false;
        }
        encryptionTask = TaskExecutor.submit(new GetEncryptionTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetEncryptionInfo(XmEncryption info, String oldPwd, String newPwd, OnXmSimpleListener listener) {
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Set_Encryption, deviceUid)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }
        if (setEncryptionTask != null && !setEncryptionTask.isDone()) {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }
        // Account and device are looked up on the caller's thread. If either is missing, the call
        // reports 14000 and no task is submitted.
        final XmAccount account = sysCore.xmGetCurAccount();
        final XmDevice device = sysCore.xmFindDevice(deviceUid);
        if (account == null || device == null) {
            listener.onErr(new XmErrInfo(168L, 14000L, "illegal param"));
            return false;
        }
        setEncryptionTask = TaskExecutor.submit(new SetEncryptionTask(this, newPwd, info, account, device, oldPwd, listener));
        return true;
    }

    @Override
    public boolean xmSetApPsw(String apPsw, OnXmSimpleListener listener) {

        if (setApPswTask != null && !setApPswTask.isDone()) {
            listener.onErr(new XmErrInfo(177L, 500001L, "task already running"));
            return false;
        }
        setApPswTask = TaskExecutor.submit(new SetApPswTask(this, apPsw, listener));

        return true;
    }

    @Override
    public boolean xmGetPtzGuard(OnXmListener<XmIpcGuardInfo> listener) {
        // The busy check runs first, then permission (40002), then feature (40003). The feature
        // error uses 175 here and 176 in the setter.
        if (ptzGuardTask != null && !ptzGuardTask.isDone()) {
            listener.onErr(new XmErrInfo(168, 500001L, "task already running"));
            return false;
        }


        if (!sysCore.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, deviceUid)) {


            DebugLog.info("AAAAA", "!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard,mCameraId)1");
            listener.onErr(new XmErrInfo(168, 40002L, ""));
            return false;
        } else if (!sysCore.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, deviceUid)) {
            DebugLog.info("AAAAA", "!mSys.xmCheckFeature(XmFeatureAction.Feature_PTZGuard,mCameraId)2");
            listener.onErr(new XmErrInfo(175, 40003L, ""));
            return false;
        }

        ptzGuardTask = TaskExecutor.submit(new GetPtzGuardTask(this, listener));
        return true;
    }

    @Override
    public boolean xmSetPtzGuard(final XmSetIpcGurad xmIpcGuardInfo, final OnXmSimpleListener listener) {
        if (setPtzGuardTask != null && !setPtzGuardTask.isDone()) {
            listener.onErr(new XmErrInfo(168, 500001L, "task already running"));
            return false;
        }
        if (!sysCore.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, deviceUid)) {
            listener.onErr(new XmErrInfo(168, 40002L, ""));
            return false;
        } else if (!sysCore.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, deviceUid)) {
            listener.onErr(new XmErrInfo(176, 40003L, ""));
            return false;
        }

        setPtzGuardTask = TaskExecutor.submit(new SetPtzGuardTask(this, xmIpcGuardInfo, listener));
        return true;
    }

    @Override
    public boolean xmGetCameraVersion(OnXmListener<String> listener) {
        // A null or empty version counts as missing. No per-state reset clears it; only replacing
        // configInfo in xmResetCacheStates or a restore changes it.
        if (configInfo.getVersion() != null && !configInfo.getVersion().equals("")) {

            DebugLog.info("AAAAA", "===xmGetCameraVersion=== cache !");
            listener.onSuc(configInfo.getVersion());
            return true;
        }
        if (cameraVersionTask != null && !cameraVersionTask.isDone()) {
            listener.onErr(new XmErrInfo(182, 500001L, "task already running"));
            return false;
        }
        cameraVersionTask = TaskExecutor.submit(new GetCameraVersionTask(this, listener));

        return true;
    }

    /**
     * Every field is assigned by xmMemSates right after the object is created, so the initial
     * values are never read.
     */
    private class MemState {
        private HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitches = null;
        private HashMap<XmVolume.ExtraType, Boolean> extraSwitches = null;
        private HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;
        private XmLedBright ledBright = null;
        private XmAllConfigInfo configInfo = new XmAllConfigInfo();
        private boolean allConfigLoaded = false;
        private int failCount = 0;
    }

    /**
     * This inner class reads and writes the outer cache fields, so its run touches volumeValues
     * and the cache listeners from the executor thread.
     */
    private class SetVolumeValueTask implements Runnable {

        OnXmSimpleListener listener;
        XmVolume.VolumeValueType volumeType;
        int value;

        SetVolumeValueTask(OnXmSimpleListener listener, XmVolume.VolumeValueType volumeType, int value) {
            this.listener = listener;
            this.volumeType = volumeType;
            this.value = value;
        }

        @Override
        public void run() {
            TraceLog.log("MySetVolumeValueTask thread");
            // A fresh XmVolume is zeroed in full, its options are set to the chosen type's mask,
            // and then only that one level is filled. For example, MicVolume with 60 sends
            // micvolume 60 with tip and intercom levels at 0.
            XmVolume volume = new XmVolume();
            volume.setOptions(volumeType.mType);
            volume.setControl(0);
            volume.setTipvolume(0);
            volume.setMicvolume(0);
            volume.setIntercomvolume(0);
            volume.setValues(0);
            switch (volumeType) {
                case IntercomVolume:
                    volume.setIntercomvolume(value);
                    break;
                case TipVolume:
                    volume.setTipvolume(value);
                    break;
                case MicVolume:
                    volume.setMicvolume(value);
                    break;
                // Any other type leaves every level at 0.
                default:
                    break;
            }
            if (!nativeSys.native_xmSetVolume(deviceUid, volume)) {
                // On failure the error is read back from sysCore, and the cache and state
                // listeners are left untouched.
                this.listener.onErr(sysCore.xmGetErrInfo());
            } else {
                // The value is written only into an existing map. A null map stays null, so the
                // getters still fetch the full set.
                if (volumeValues != null) {
                    volumeValues.put(volumeType, value);
                }
                notifyCacheStateChanged(XmInfoCacheState.VolumValues);
                this.listener.onSuc();
            }
            // The listener reference is dropped once the result has been delivered.
            listener = null;
        }
    }
}
