/*
 * Signs a user in with a phone number and an SMS code. Tapping the get-code view sends action 2001
 * with type "2" and disables that view. A zero result code starts the handler countdown; any other
 * result re-enables the view and shows the server's message. Tapping next sends action 2003 with
 * the phone, the code and type "1" behind a progress dialog, and a successful login opens the main
 * screen. Both results come back through onProcessUiResult, keyed by the action id given to
 * processAction.
 */
package com.app.taozhihang.activity;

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
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.HashMap;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener{
	
	EditText mPhoneNumber,mCode;
	TextView mGetCode;
	/**
	 * Seconds left before another code may be requested. The handler counts it down and sets it
	 * back to 60 once it reaches zero, so the next countdown starts full.
	 */
	int secondTime = 60;
	// Counts down the resend button once per second after an SMS code was sent
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Each message lowers the count and queues the next one a second later. From 60 the
			// label runs 59 down to 0; one more message then finds 0, re-enables the view and
			// queues nothing, about 61 seconds in all.
			if (secondTime > 0) {
				secondTime--;
				mHandler.sendEmptyMessageDelayed(0, 1000);
				mGetCode.setText("还剩"+secondTime+"秒");
			}else {
				mGetCode.setEnabled(true);
				mGetCode.setText("发送验证码");
				secondTime = 60;
			}		
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_login);
		TextView title = (TextView)findViewById(R.id.title);
		Button lBtn = (Button)findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.phone_login);
		mPhoneNumber = (EditText)findViewById(R.id.userName);
		mCode = (EditText)findViewById(R.id.code);
		mGetCode = (TextView)findViewById(R.id.getCode);
		Button nextBtn = (Button)findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		mGetCode.setOnClickListener(this);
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
	   	finish();                                                                          
		break;
	case R.id.nextBtn:		
		// The phone is checked before the code, so with both fields empty only the phone prompt
		// shows. Nothing is sent until both are non-empty.
		if (!StringUtil.isNullOrEmpty(mPhoneNumber.getText().toString())) {
			if (!StringUtil.isNullOrEmpty(mCode.getText().toString())) {
	            HashMap<String, String> requestData = new HashMap<String, String>();
	            requestData.put("phoneno", mPhoneNumber.getText().toString());
	            requestData.put("msgcode", mCode.getText().toString());
	            requestData.put("type", "1");
				mDialog = CustomProgressDialog.createDialog(this, false, "正在登录中...");
				mDialog.show();
	            processAction(OwnerProcessor.getInstance(), 2003, requestData);
			}else {
				show(R.string.input_sms_code);
			}
		}else {
			
			show(R.string.input_phone_number);
		}		
		break;
	case R.id.getCode:
		if (!StringUtil.isNullOrEmpty(mPhoneNumber.getText().toString())) {
		    // Disabling the view first stops repeated taps from sending more requests while this
		    // one is pending. The result handler turns it back on if the send fails.
		    mGetCode.setEnabled(false);
		    mGetCode.setText("正在发送");
		    HashMap<String, String> requestDada = new HashMap<String, String>();
		    requestDada.put("phoneno", mPhoneNumber.getText().toString());
		    requestDada.put("type", "2");
			processAction(OwnerProcessor.getInstance(), 2001, requestDada);
		}else {
			show(R.string.input_phone_number);

		}
		break;
	default:
		break;
	}
	}
	
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		switch (request.getActionId()) {
		case 2001:

			// Only a zero result code counts as sent. Message 0 starts the countdown at once, with
			// no delay.
			if (response.getResultCode() == 0) {
				mHandler.sendEmptyMessage(0);
			}else {
				mGetCode.setEnabled(true);
				mGetCode.setText("发送验证码");
				show(response.getResultDesc());
			}
		
			break;
		case 2003:
			// The dialog was shown just before action 2003 went out, so it is dismissed whatever
			// the outcome. The server's description is shown on success as well as on failure.
			mDialog.dismiss();
			show(response.getResultDesc());
			if (response.getResultCode() == 0) {		
				// The main screen is started through an implicit action string, and then quit() is
				// called.
				Intent in = new Intent("com.app.taozhihang.action.MAIN");
				startActivity(in);
				quit();
			}
			break;
		default:
			break;
		}
		
	}

}
