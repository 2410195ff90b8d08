/*
 * Coordinates network setup work. Each begin method first stops the current work and records a
 * numeric mode in workState. It then builds one LinkWork variant, passing sysCore, xmSystem,
 * logger and this manager as listener, and starts it. Later pause, continue and exit calls go to
 * whichever work was started last. Binding starts from startBind, whose callback sends each bind
 * state to one of three abstract methods that subclasses supply.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IXmBinderManager;

public abstract class LinkWorkManager extends BaseManager implements LinkWorkListener, IXmBinderManager {
    /**
     * Mode codes set here are 1 for AP, 2 for Wi-Fi with a chosen link type, 3 for LAN, 4 for
     * BoYun and 5 for Wi-Fi configuration only. The value is 0 before any begin call.
     */
    private int workState = 0;
    private LinkWork currentWork;
    SysCore sysCore;


    public LinkWorkManager(SysCore core) {
        super();
        this.sysCore = core;
    }


    @Override
    public void beginApWork(Context context, String ssid, String password) {
        // Tells the previous work to stop sending and searching before a new work replaces it.
        exitAllWork();
        workState = 1;
        currentWork = new ApLinkWork(ssid, password, this, context, this.sysCore, xmSystem, logger);
        currentWork.start();
    }

    @Override
    public void beginJustConfigWifi(Context context, String ssid, String password) {
        exitAllWork();
        workState = 5;
        // 只进行配网
        boolean justWifi = true;
        WifiLinkWork linkWork = new WifiLinkWork(ssid, password, XmLinkType.MixLink, this, context, this.sysCore, xmSystem, logger);
        currentWork = linkWork;
        // The flag is set before start() so it is already in place when the work begins.
        linkWork.setJustConfigWifi(justWifi);
        currentWork.start();
    }

    @Override
    public void beginWork(Context context, String ssid, String password, XmLinkType xmLinkType) {
        exitAllWork();
        workState = 2;
        currentWork = new WifiLinkWork(ssid, password, xmLinkType, this, context, this.sysCore, xmSystem, logger);
        currentWork.start();
    }

    @Override
    public void beginWork(Context context, String ssid, String password) {
        // Uses MixLink as the default link type.
        beginWork(context, ssid, password, XmLinkType.MixLink);
    }

    @Override
    public void beginLanWork(Context context, String ssid, String password) {
        exitAllWork();
        workState = 3;
        currentWork = new LanLinkWork(ssid, password, this, context, this.sysCore, xmSystem, logger);
        currentWork.start();
    }

    @Override
    public void beginBoYunWork(Context context, String ssid, String password) {
        exitAllWork();
        workState = 4;
        currentWork = new BoYunLinkWork(ssid, password, this, context, this.sysCore, xmSystem, logger);
        currentWork.start();
    }

    @Override
    public void pauseWork() {
        // Reads the field once into a local, so the null check and the call use the same object.
        LinkWork work = currentWork;
        if (work != null) {
            work.pause();
        }
    }

    @Override
    public void continueWork() {
        LinkWork work = currentWork;
        if (work != null) {
            work.resume();
        }
    }

    @Override
    public void exitSendWork() {
        LinkWork work = currentWork;
        if (work != null) {
            work.exitSend();
        }
    }

    @Override
    public void exitSearchWork() {
        LinkWork work = currentWork;
        if (work != null) {
            work.exitSearch();
        }
    }

    @Override
    public void exitAllWork() {
        LinkWork work = currentWork;
        if (work != null) {
            work.exitSend();
            currentWork.exitSearch();
        }
    }


    protected abstract boolean bindSelf(String uuid, String shortUuid);

    protected abstract boolean bindOther(String uuid, String shortUuid);

    protected abstract boolean unbind(String uuid, String shortUuid);


    @Override
    public void startBind(String uuid) {
        sysCore.getBindState(uuid, new BindStateCallback(this, uuid));
    }


}
