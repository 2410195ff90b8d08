// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served here). The Alipay app
// is never installed here, so the API answers as the SDK does then: not installed, version 0, no
// share API, sendReq false. handleIntent passes on only an answer that was sent to the app (a share
// answer in the intent's extras, see APApi); other intents are not the SDK's and give false.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class APAPIFactory {

	private APAPIFactory() {
	}

	public static IAPApi createZFBApi(Context context, String appId, boolean needSignatureCheck) {
		return new APApi();
	}

	private static final class APApi implements IAPApi {

		/** Extras of an answer from the Alipay app: command type, error code, error text, transaction. */
		static final String EXTRA_COMMAND_TYPE = "_alipay_sdk_command_type";
		static final String EXTRA_ERROR_CODE = "_alipay_sdk_error_code";
		static final String EXTRA_ERROR_STRING = "_alipay_sdk_error_string";
		static final String EXTRA_TRANSACTION = "_alipay_sdk_transaction";

		@Override
		public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
			if (intent == null || handler == null) {
				return false;
			}
			Bundle extras = intent.getExtras();
			if (extras == null || extras.getInt(EXTRA_COMMAND_TYPE, 0) != SendMessageToZFB.TYPE) {
				return false;
			}
			SendMessageToZFB.Resp resp = new SendMessageToZFB.Resp();
			resp.errCode = extras.getInt(EXTRA_ERROR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = extras.getString(EXTRA_ERROR_STRING);
			resp.transaction = extras.getString(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Nothing can receive the request without the Alipay app.
			return false;
		}

		@Override
		public int getZFBVersionCode() {
			return 0;
		}

		@Override
		public boolean isZFBAppInstalled() {
			return false;
		}

		@Override
		public boolean isZFBSupportAPI() {
			return false;
		}
	}
}
