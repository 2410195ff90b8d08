/*
 * Receives the result of an Alipay share. onCreate builds the SDK API and passes it the launching
 * intent, onNewIntent passes any later intent, and the SDK then calls onResp with an error code.
 * Every outcome, unknown codes included, shows a matching toast and closes the activity.
 */
package com.android.ibeierbuy.apshare;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.android.abekj.activity.BaseActivity;
import com.android.hmkj.util.ToastUtil;
import com.android.ibeierbuy.R;

//支付宝
public class ShareEntryActivity extends BaseActivity implements IAPAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent relies on it already being non-null.
     */
    private IAPApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_main);
        api = APAPIFactory.createZFBApi(this.getApplicationContext(), "YOUR_ALIPAY_APP_ID", false);
        Intent intent = getIntent();
        // handleIntent routes the result to onReq or onResp on this object.
        api.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this delivery instead of the
        // launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from Alipay are ignored; only responses drive this activity.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtil.showToast(this, "支付宝分享成功");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showToast(this, "您取消支付宝分享");
                finish();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                ToastUtil.showToast(this, "支付宝分享失败");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showToast(this, "支付宝权限验证失败");
                finish();
                break;
            default:
                ToastUtil.showToast(this, "未知错误");
                finish();
                break;
        }
    }

}
