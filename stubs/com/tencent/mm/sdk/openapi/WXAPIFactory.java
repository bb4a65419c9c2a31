package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK, which is not served here. WeChat counts as not installed unless a
 * test's own call to setWXAppInstalled says otherwise. When installed, a request is answered as
 * WeChat would: the app's wxapi.WXEntryActivity (sign-in, share) or wxapi.WXPayEntryActivity
 * (payment) is started with the answer in the intent, and handleIntent hands it to the handler.
 * A payment always answers cancelled (unpaid).
 */
public class WXAPIFactory {

	/** The sign-in code every authorisation answers with. */
	public static final String AUTH_CODE = "wx_auth_code";

	private static final String EXTRA_RESP = "_wxapi_resp";

	private static volatile boolean sInstalled;

	/** For tests only. */
	public static void setWXAppInstalled(boolean installed) {
		sInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored in this stub; the WeChat SDK checks the installed app's signing
	 * when it is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return sInstalled;
			}

			// No version check here; the WeChat SDK also requires a recent enough WeChat.
			public boolean isWXAppSupportAPI() {
				return sInstalled;
			}

			public boolean sendReq(BaseReq req) {
				if (!sInstalled) {
					return false;
				}
				BaseResp resp;
				String entry = ".wxapi.WXEntryActivity";
				if (req instanceof SendAuth.Req) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = AUTH_CODE;
					resp = auth;
				} else if (req instanceof SendMessageToWX.Req) {
					resp = new SendMessageToWX.Resp();
				} else {
					resp = new BaseResp();
					resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					entry = ".wxapi.WXPayEntryActivity";
				}
				final Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_RESP, resp);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						context.startActivity(intent);
					}
				});
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Object resp = intent == null ? null : intent.getSerializableExtra(EXTRA_RESP);
				if (resp instanceof BaseResp) {
					handler.onResp((BaseResp) resp);
					return true;
				}
				return false;
			}
		};
	}
}
