/*
 * Receives WeChat callbacks for share and login-authorization requests sent from this app.
 * onCreate and onNewIntent pass the incoming intent to the WeChat API, which calls back onReq or
 * onResp on this activity. onResp tells a share result apart from an authorization result and
 * shows a short message. On a granted authorization it stores the returned code in a static field
 * of LoginActivity. The activity then closes itself.
 */
package com.app.taozhihang.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.activity.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object is created on each onCreate and reused by onNewIntent, so onCreate must
        // run before any new intent arrives.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");//实例微信API

        // Passing this as the handler makes the SDK call back onReq or onResp synchronously with
        // the parsed request or response.
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps later getIntent() calls consistent with the response
        // being handled now.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {


    }

    // 第三方app发送到微信的请求处理后的响应结果，会回调到onResp方法
    // app发送消息给微信，处理返回消息的回调
    @Override
    public void onResp(BaseResp resp) {

        if (resp instanceof SendMessageToWX.Resp) { //分享
            if (resp.errCode == 0) {
                show("分享成功");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                show("已取消分享");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                show("已取消分享");
            }
            // The activity finishes after every share response, including error codes that showed
            // no message.
            finish();
        } else {
            // Any response that is not a share result is cast to an authorization response here.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (resp.errCode == 0) {
                Logger.d(TAG, "用户同意" + authResp.code);
                // The authorization code is handed over through a static field, so whichever code
                // reads LoginActivity.mWxCode sees the most recent value.
                LoginActivity.mWxCode = authResp.code;


            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                Logger.d(TAG, "用户拒绝授权");
                show("您已拒绝授权");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Logger.d(TAG, "用户取消");
                show("您已取消授权");

            }
            // The activity finishes on every authorization outcome, so the user returns to the
            // screen that started the login.
            finish();
        }
    }


}
