/*
 * Receives the result of a bind-state query for one device uuid. Each outcome is logged, and every
 * outcome except an error calls the owner's matching abstract bind method.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmErrInfo;

class BindStateCallback implements SysCore.OnBindStateListener {

    /**
     * The device id. It is passed twice, as both uuid and shortUuid, in every call to the owner.
     */
    private String uuid;

    private final LinkWorkManager owner;

    BindStateCallback(LinkWorkManager owner, String uuid) {
        this.owner = owner;
        this.uuid = uuid;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // An error only logs the code and does not call any of the owner's bind methods.
        this.owner.logger.log("@startBind　xmGetBindState errcode:{} uuid：{}-----", Long.valueOf(xmErrInfo.errCode), this.uuid);
    }

    @Override
    public void onBindBySelf() {
        this.owner.logger.log("@startBind　onBindBySelf  uuid：{}-----", this.uuid);
        this.owner.bindSelf(this.uuid, this.uuid);
    }

    @Override
    public void onBindByOther() {
        this.owner.bindOther(this.uuid, this.uuid);
        this.owner.logger.log("@startBind　onBindByOther  uuid：{}-----", this.uuid);
        XmLogger.logProcessing(LogAction.AddDev, new LogArg("otherbind", this.uuid));
    }

    @Override
    public void onUnBind() {
        this.owner.logger.log("@onUnBind  uuid：{}-----", this.uuid);
        this.owner.unbind(this.uuid, this.uuid);
        XmLogger.logProcessing(LogAction.AddDev, new LogArg("canbind", this.uuid));
    }
}
