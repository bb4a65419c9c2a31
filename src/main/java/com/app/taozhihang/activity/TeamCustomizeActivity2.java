/*
 * Collects a contact name, phone number and SMS verification code, then submits them together with
 * request data handed over by the previous screen. Tapping the code link sends action 2001 and
 * disables the link, and a successful reply starts a one-second countdown in mHandler that
 * re-enables the link when it runs out. Submitting sends action 2014 with the merged map. Both
 * replies arrive in onProcessUiResult, which switches on the action id.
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
import cn.weldabex.lib.view.alert.OnDailogListener;

import com.app.taozhihang.R;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.OwnerProcessor;
import com.app.taozhihang.view.CustomAlterDialog;

import java.util.HashMap;

public class TeamCustomizeActivity2 extends BaseActivity implements
		View.OnClickListener {

	EditText mName;
	EditText mPhoneNumber;
	EditText mCode;
	TextView mGetCode;
	Button mSubmit;
	HashMap<String, String> mRequestData;
	/**
	 * Seconds left before another code can be requested; the countdown handler decrements it and
	 * sets it back to 60 once it reaches zero.
	 */
	int secondTime = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_customize2);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.home_module_4);
		mName = (EditText) findViewById(R.id.name);
		mPhoneNumber = (EditText) findViewById(R.id.phonenumber);
		mCode = (EditText) findViewById(R.id.code);
		mGetCode = (TextView) findViewById(R.id.getCode);
		mSubmit = (Button) findViewById(R.id.submit);

		// Name and phone are prefilled from the stored user profile, and the cursor is moved to
		// the end of the name so typing appends to it.
		mName.setText(UserInfoPreferences.getInstance().getUserNickname());
		mName.setSelection(mName.getText().toString().length());
		mPhoneNumber.setText(UserInfoPreferences.getInstance().getAccountName());
		mSubmit.setOnClickListener(this);
		mGetCode.setOnClickListener(this);
		
		// Request fields passed by the previous screen; submit adds its three fields to this same
		// map, overwriting them on each retry.
		mRequestData = (HashMap<String, String> )getIntent().getExtras().get("extra_data");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, so it neither holds nor updates it afterwards.
		mHandler.removeMessages(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LButton:
			TeamCustomizeActivity2.this.finish();
			break;
		case R.id.submit:
			// Checks run in field order (name, then phone, then code), so only the first empty
			// field is reported.
			if (!StringUtil.isNullOrEmpty(mName.getText().toString())) {
				if (!StringUtil.isNullOrEmpty(mPhoneNumber.getText()
						.toString())) {
					if (!StringUtil.isNullOrEmpty(mCode.getText().toString())) {
						mRequestData.put("msgcode", mCode.getText().toString());
						mRequestData.put("name", mName.getText().toString());
						mRequestData.put("telephone", mPhoneNumber.getText().toString());
						processAction(OwnerProcessor.getInstance(), 2014, mRequestData);
					} else {
						show("请输入验证码");
					}
				} else {
					show("请输入手机号码");
				}
			} else {
				show("请输入姓名");
			}
			break;
		case R.id.getCode:
			if (!StringUtil.isNullOrEmpty(mPhoneNumber.getText()
					.toString())) {
				// The link stays disabled from here until either the 2001 reply fails or the
				// countdown finishes, so no second request goes out while one is pending.
				mGetCode.setEnabled(false);
				mGetCode.setText("正在发送");
				HashMap<String, String> requestDada = new HashMap<String, String>();
				requestDada.put("phoneno", mPhoneNumber.getText().toString());
				requestDada.put("type", "5");
				processAction(OwnerProcessor.getInstance(), 2001, requestDada);
			} else {
				show(R.string.input_phone_number);
			}
			
			break;
		}
	}
	
	// Counts down the resend delay of the verification code, one tick per second
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		// The first message arrives right after a successful send: 60 becomes 59 and the next tick
		// is queued. When 1 becomes 0, one more tick is still queued, and that tick finds 0,
		// re-enables the link and restores 60, so the whole wait is about 61 seconds.
		@Override
		public void handleMessage(Message msg) {
			if (secondTime > 0) {
				--secondTime;
				mHandler.sendEmptyMessageDelayed(0, 1000);
				mGetCode.setText("还剩" + secondTime + "秒");
			} else {
				mGetCode.setEnabled(true);
				mGetCode.setText("发送验证码");
				secondTime = 60;
			}
			
		}
		
	};
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		switch (request.getActionId()) {
		case 2014:
			if (response.getResultCode() == 0) {
				CustomAlterDialog.createDailog(TeamCustomizeActivity2.this, new OnDailogListener() {
					
					@Override
					public void onPositiveButton() {
						// Confirming the success dialog opens the main screen; this screen itself
						// is not finished here.
						Intent in = new Intent(TeamCustomizeActivity2.this, MainActivity.class);
						startActivity(in);
					}
					
					@Override
					public void onNegativeButton() {
						
						
					}
				}, "提交成功，乐途小助手会尽快和你联系。您也可以直接电话(400-000-0000)咨询", "确定", true);
			} else {
				CustomAlterDialog.createDailog(TeamCustomizeActivity2.this, null, response.getResultDesc(), "确定", true);
			}
			break;
		case 2001:
			if (response.getResultCode() == 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				// On failure the countdown never starts, so the link is restored here and the
				// server's description is shown.
				mGetCode.setEnabled(true);
				mGetCode.setText("发送验证码");
				show(response.getResultDesc());
			}
			
			break;
		}
	}
}
