/*
 * Signs the user in with either a phone number and password or a WeChat authorization code. Both
 * are sent as action 2003 through OwnerProcessor and told apart by the "type" field (2 or 3). For
 * WeChat, sendWxAuth checks the app on a worker thread and sends the auth request. The returned
 * code lands in the static mWxCode, and onResume turns a non-empty code into a request through
 * mHandler. On success, onProcessUiResult opens the main screen when mSite is 0 and closes this
 * one; code -13 opens registration, and any other code shows the server's message.
 */
package com.app.taozhihang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.alert.CustomProgressDialog;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.UserInfo;
import com.app.taozhihang.db.CommonPreferences;
import com.app.taozhihang.logic.OwnerProcessor;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	EditText mUserName;
	EditText mUserPsw;
	/**
	 * Read from the "extra_data" int extra. 0 means open the main screen after a successful login;
	 * any other value just closes this screen.
	 */
	int mSite = 0;
	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Button lBtn = (Button) findViewById(R.id.LButton);
		TextView title = (TextView) findViewById(R.id.title);
		Button rBtn = (Button) findViewById(R.id.RButton);
		TextView findpsw = (TextView) findViewById(R.id.findpsw);
		TextView quick_login = (TextView) findViewById(R.id.quick_login);
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		Button wechat_login = (Button) findViewById(R.id.wechat_login);

		mUserName = (EditText) findViewById(R.id.userName);
		mUserPsw = (EditText) findViewById(R.id.password);
		title.setText(R.string.login);
		rBtn.setText(R.string.register);
		rBtn.setVisibility(View.VISIBLE);
		lBtn.setVisibility(View.INVISIBLE);
		rBtn.setOnClickListener(this);
		findpsw.setOnClickListener(this);
		quick_login.setOnClickListener(this);
		wechat_login.setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		// Registers with the WeChat SDK so sendWxAuth's request can go through api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// Prefills the last stored account name. The password is always typed.
		UserInfo userInfo = CommonPreferences.getInstance().getLoginUserInfo();
		if (!StringUtil.isNullOrEmpty(userInfo.accountName)) {
			mUserName.setText(userInfo.accountName);
		}
		
		// Clears any code left from an earlier visit, so the first onResume after creation does
		// not sign in with it.
		mWxCode = "";
		if (getIntent().getExtras() != null) {
			mSite = getIntent().getExtras().getInt("extra_data");
		}
	}

	/**
	 * Static so the WeChat callback can leave the auth code here; onResume picks it up once this
	 * screen is back in front, and the sign-in clears it as it sends it.
	 */
	public static String mWxCode;

	@Override
	protected void onResume() {
		super.onResume();
		if (!StringUtil.isNullOrEmpty(mWxCode)) {
			mDialog = CustomProgressDialog.createDialog(this, false, "正在登录中...");
			mDialog.show();
			mHandler.sendEmptyMessage(0);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				show("您安装的微信应用版本不支持支付，请及时更新");
			} else if (msg.what == 2) {
				show("微信应用还未安装，请安装后再选择微信支付");
			}  else if (msg.what == 0) {
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("type", "3");
				requestData.put("weichat", mWxCode);
				// Cleared before the request goes out, so a later onResume does not send the same
				// code again.
				mWxCode = "";
				processAction(OwnerProcessor.getInstance(), 2003, requestData);
			}  
		}
	};

	@Override
	public void onClick(View v) {
		Intent in = null;
		switch (v.getId()) {
		case R.id.RButton:
			in = new Intent(this, RegisterActivity.class);
			startActivity(in);
			break;
		case R.id.loginBtn:
			// Both fields must be non-empty before anything is sent, and the phone number is
			// checked first.
			if (StringUtil.isNullOrEmpty(mUserName.getText().toString())) {
				show(R.string.input_phone_number);
			} else if (StringUtil.isNullOrEmpty(mUserPsw.getText().toString())) {
				show(R.string.input_psw);
			} else {
				mDialog = CustomProgressDialog.createDialog(this, false, "正在登录中...");
				mDialog.show();
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("pwd", mUserPsw.getText().toString());
				requestData.put("phoneno", mUserName.getText().toString());
				requestData.put("type", "2");
				processAction(OwnerProcessor.getInstance(), 2003, requestData);
			}
			break;
		case R.id.findpsw:
			in = new Intent(this, FindPswActivity.class);
			startActivity(in);
			break;
		case R.id.quick_login:
			in = new Intent(this, QuickLoginActivity.class);
			startActivity(in);
			break;
		case R.id.wechat_login:
			sendWxAuth();
			break;
		default:
			break;
		}
	}

	private void sendWxAuth() {
		// The installed and supported checks run off the main thread and report failures back
		// through mHandler.
		new Thread() {
			public void run() {
				if (api.isWXAppInstalled()) {
					if (api.isWXAppSupportAPI()) {
			            api.registerApp("YOUR_WECHAT_APP_ID");
			            SendAuth.Req req = new SendAuth.Req();
			            req.scope = "snsapi_userinfo";
			            req.state = "taozhihang_login";
			            api.sendReq(req);
					}else{
						mHandler.sendEmptyMessage(1);
					}
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		Intent in = null;
		switch (request.getActionId()) {
		case 2003:
			// Both sign-in paths show mDialog before sending, so it is dismissed here for every
			// 2003 reply.
			mDialog.dismiss();
			if (response.getResultCode() == 0) {
				if (mSite==0) {
					in = new Intent("com.app.taozhihang.action.MAIN");
					startActivity(in);
				}
				finish();
			}else if (response.getResultCode() == -13) {
				show(response.getResultDesc());
				in = new Intent(this,RegisterActivity.class);
				in.putExtra("extra_data", (HashMap)response.getResultData());
				startActivity(in);
			}else {
				show(response.getResultDesc());
			}
			break;
		}
	}
}
