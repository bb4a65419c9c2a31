/*
 * Fills the share link and code from UserInfoPreferences when the screen opens. On the share
 * button it sends the link to WeChat as a web page message, through the IWXAPI built and
 * registered in onCreate. A tap on anything but the back button takes the share path, which first
 * checks that WeChat is installed.
 */
package com.app.taozhihang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.R;
import com.app.taozhihang.db.UserInfoPreferences;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 邀请有礼: shows the user's share link and code as stored at sign-in and shares the link through
 * WeChat; WeChat's answer is shown by WXEntryActivity.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		((TextView) findViewById(R.id.title)).setText(R.string.share_title);
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		UserInfoPreferences pre = UserInfoPreferences.getInstance();
		((TextView) findViewById(R.id.share_link)).setText(pre.getShareLink());
		((TextView) findViewById(R.id.user_code)).setText(pre.getUserCode());
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LButton) {
			finish();
		} else if (!api.isWXAppInstalled()) {
			show(R.string.wx_not_installed);
		} else {
			// The link and code are read again from the preferences here, not from the text views.
			UserInfoPreferences pre = UserInfoPreferences.getInstance();
			WXWebpageObject page = new WXWebpageObject();
			page.webpageUrl = pre.getShareLink();
			WXMediaMessage msg = new WXMediaMessage(page);
			msg.title = getString(R.string.app_name);
			// share_message is a format string that takes the user code.
			msg.description = getString(R.string.share_message, pre.getUserCode());
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			api.sendReq(req);
		}
	}
}
