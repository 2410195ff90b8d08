/*
 * Watches the connection to the camera management server for any activity that extends it.
 * onCreate takes the XmSystem singleton and registers a broadcast receiver for the connect-timeout
 * action plus a connection-state listener; onDestroy unregisters both. On a timeout while the
 * server is not connected and the account is not local, it shows a non-cancelable dialog whose
 * confirm button finishes the activity, and when the connection returns the listener dismisses
 * that dialog. The dialog field is shared by both paths.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hmkj.camer.BaseHandler;
import com.android.ibeierbuy.R;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;

public class CamerConnBaseActivity extends BaseActivity {
    protected IXmSystem xmSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xmSystem = XmSystem.getInstance();

        // Registration uses xmSystem, so it must come after getInstance.
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(
                "com.showmo.mgr.connect.outtime");
        registerReceiver(mMgrConnectReceiver, intentFilter);
        xmSystem.registerOnMgrConnectChangeListener(mMgrStateLis);
    }

    private void unregisterReceivers() {
        unregisterReceiver(mMgrConnectReceiver);
        xmSystem.unregisterOnMgrConnectChangeListener(mMgrStateLis);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, so the receiver and listener do not outlive
        // the activity.
        unregisterReceivers();
    }

    private Dialog dialog;

    /**
     * Bound to this activity; the state listener posts the dialog dismissal through it instead of
     * touching the dialog inside the callback.
     */
    private BaseHandler<CamerConnBaseActivity> mBaseHandler = new BaseHandler<CamerConnBaseActivity>(
            this);

    private BroadcastReceiver mMgrConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            XmAccount account = xmSystem.xmGetCurAccount();
            // Local accounts never get the prompt: the receiver returns before it even checks the
            // action.
            if (account != null && account.isLocal())
                return;
            if (intent.getAction().equals("com.showmo.mgr.connect.outtime")) {
                // 未连接上服务器时提示
                if (!xmSystem.isXmMgrConnected()) {
                    // The dialog is built once, on the UI thread, and later timeouts reuse the
                    // same instance.
                    if (dialog == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog = new Dialog(
                                        CamerConnBaseActivity.this,
                                        R.style.FullHeightDialog);
                                View view = LayoutInflater.from(
                                        CamerConnBaseActivity.this)
                                        .inflate(R.layout.altertoash, null);
                                TextView title = (TextView) view
                                        .findViewById(com.od.R.id.title);
                                TextView content = (TextView) view
                                        .findViewById(com.od.R.id.content);
                                Button but_yes = (Button) view
                                        .findViewById(R.id.yestrue);
                                Button but_no = (Button) view
                                        .findViewById(R.id.cancel);
                                title.setText("提示");
                                but_no.setText("");
                                but_yes.setText("确定");
                                content.setText("与服务器的连接断开时间太久了，请重新进入！");
                                // With the cancel button hidden, confirm is the only button on the
                                // dialog.
                                but_no.setVisibility(View.GONE);
                                dialog.setContentView(view);
                                // The dialog cannot be dismissed with Back; confirm dismisses it
                                // and then finishes the activity.
                                dialog.setCancelable(false);
                                but_yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                    dialog.show();
                }
            }
        }
    };

    private OnXmMgrConnectStateChangeListener mMgrStateLis = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean connected) {
            if (connected) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check is needed because the dialog exists only after the first
                        // timeout, while a reconnect can be reported before that.
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
            }
        }
    };
}
