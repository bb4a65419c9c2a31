/*
 * Shows the result of a WeChat payment in a one-button dialog layout. The WeChat SDK delivers the
 * intent through onCreate or onNewIntent, then calls onResp. onResp maps the error code to a
 * string resource, keeps it in the static mResult and shows it as the dialog text. Pressing the
 * remaining button closes the activity. Because mResult is static, the last payment result stays
 * readable after this activity is gone.
 */
package com.app.taozhihang.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener,
        IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent to parse each intent that WeChat sends.
     */
    private IWXAPI api;
    private TextView mTitle = null;
    private TextView mContent = null;
    private Button mRbtn = null;
    /**
     * mResult
     * <p/>
     * 支付结果对应的提示文字资源 id，-1 表示尚无结果
     */
    public static int mResult = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before handleIntent runs, because onResp looks up views in this
        // layout.
        setContentView(R.layout.alert_dialog); //设置布局

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // If the intent holds a payment response, the SDK calls onResp from inside this call.
        api.handleIntent(getIntent(), this); //接收自动跳转到此类的intent。
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // must store the new intent unless getIntent() will
        // return the old one
        api.handleIntent(intent, this);

    }

    @Override
    public void onClick(View v) {

        // The button's only action is to close the result screen.
        finish();

    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // Views are looked up on every response, so this also works when a second response comes
        // in through onNewIntent.
        mTitle = (TextView) findViewById(R.id.alert_title);
        mContent = (TextView) findViewById(R.id.alert_content);
        mRbtn = (Button) findViewById(R.id.alert_rbtn);

        // The left button is hidden so the dialog has a single confirm button.
        findViewById(R.id.alert_lbtn).setVisibility(View.GONE);

        mTitle.setText(R.string.tips);

        mRbtn.setText(R.string.ok);

        // This activity is the click listener, so the button ends up in onClick and calls
        // finish().
        mRbtn.setOnClickListener(this);

        //支付结果码
        Log.d("WXPayEntryActivity", "支付结果码：" + resp.errCode);

        // 0 is success; every code other than those below is shown as unknown.
        switch (resp.errCode) {
            case 0: //成功

                mResult = R.string.errcode_success;

                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                mResult = R.string.errcode_cancel;
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED: //授权失败
                mResult = R.string.errcode_deny;
                break;

            default:  //错误
                mResult = R.string.errcode_unknown;

                break;
        }

        // mResult holds a string resource id, so setText(int) shows the localized text. For
        // example, errCode 0 shows R.string.errcode_success.
        mContent.setText(mResult);

    }


}
