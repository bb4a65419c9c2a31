/*
 * Resets a forgotten password through an SMS code: the user requests a code for a phone number,
 * then submits that code with a new password entered twice. Requesting a code sends action 2001
 * and disables the send link. On success, mHandler runs a 60-second countdown on the link, one
 * message per second, and re-enables it at zero; on failure the link is re-enabled at once.
 * Submitting checks each field in order and sends action 2006, and success opens the main screen
 * and calls quit().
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

public class FindPswActivity extends BaseActivity implements View.OnClickListener{
	EditText mPhoneNumber;
	EditText mCode;
	EditText mNewPsw;
	EditText mSurePsw;
	TextView mGetCode;
	Button mSubmit;
	/**
	 * Seconds left on the resend countdown; it is reset to 60 when it reaches zero, so the next
	 * request starts fresh.
	 */
	int secondTime = 60;
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Each message decrements the count and schedules the next one a second later, so the
			// label runs from 59 down to 0 before the else branch restores the link. All countdown
			// messages use what 0, which onDestroy removes.
			if(secondTime>0){
				secondTime--;
				mHandler.sendEmptyMessageDelayed(0, 1000);
				mGetCode.setText("还剩" + secondTime + "秒");
			}else{
				mGetCode.setEnabled(true);
				mGetCode.setText("发送验证码");
				secondTime = 60;
			}
		} 
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_psw);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.find_psw);
		mPhoneNumber = (EditText)findViewById(R.id.phoneNumber);
		mCode = (EditText)findViewById(R.id.code);
		mNewPsw = (EditText)findViewById(R.id.create_psw);
		mSurePsw = (EditText)findViewById(R.id.sure_psw);
		mGetCode = (TextView)findViewById(R.id.getCode);
		mSubmit = (Button)findViewById(R.id.nextBtn);
		mGetCode.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, so it neither holds nor updates it afterwards.
		mHandler.removeMessages(0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.LButton:
				finish();
				break;
			case R.id.nextBtn:
				// Fields are checked top to bottom and only the first empty one is reported; the
				// two password fields must then match exactly before anything is sent.
				if(!StringUtil.isNullOrEmpty(mPhoneNumber.getText().toString())){
					if(!StringUtil.isNullOrEmpty(mCode.getText().toString())){
						if(!StringUtil.isNullOrEmpty(mNewPsw.getText().toString())){
							if(!StringUtil.isNullOrEmpty(mSurePsw.getText().toString())){
								if(mSurePsw.getText().toString().equals(mNewPsw.getText().toString())) {
									HashMap<String, String> requestData = new HashMap<String, String>();
									requestData.put("pwd",
											mNewPsw.getText().toString());
									requestData.put("phoneno",
											mPhoneNumber.getText().toString());
									requestData.put("msgcode",
											mCode.getText().toString());
									mDialog = CustomProgressDialog
											.createDialog(
													this,
													false,
													"正在找回密码中...");
									mDialog.show();
									processAction(OwnerProcessor.getInstance(),
											2006,
											requestData);
								}else{
									show(R.string.input_psw_diff);
								}
							}else{
								show(R.string.input_psw_again);
							}
						}else{
							show(R.string.input_psw);
						}
					}else{
						show(R.string.input_sms_code);
					}
				}else{
					show(R.string.input_phone_number);
				}
				
				break;
				
			case R.id.getCode:
				if(!StringUtil.isNullOrEmpty(mPhoneNumber.getText().toString())){
					// The link is disabled before sending so it cannot be tapped again while the
					// request is pending; the phone number goes out with type "3".
					mGetCode.setEnabled(false);
					mGetCode.setText("正在发送");
					HashMap<String, String> requestDada = new HashMap<String, String>();
					requestDada.put("phoneno", mPhoneNumber.getText().toString());
					requestDada.put("type", "3");
					processAction(OwnerProcessor.getInstance(), 2001, requestDada);
				}else{
					show(R.string.input_phone_number);
				}
				break;
		}
	}
	
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		switch(request.getActionId())
		{
			case 2001:
				// Only a successful send starts the countdown; otherwise the link is restored at
				// once and the server message is shown.
				if(response.getResultCode() == 0)
					mHandler.sendEmptyMessage(0);
				else{
					mGetCode.setEnabled(true);
					mGetCode.setText("发送验证码");
					show(response.getResultDesc());
				}
					
				break;
			case 2006:
				// The progress dialog shown on submit is closed whatever the outcome, and only a
				// success leaves this screen.
				mDialog.dismiss();
				if(response.getResultCode() == 0){
					Intent in = new Intent("com.app.taozhihang.action.MAIN");
					startActivity(in);
					quit();
				}else{
					show(response.getResultDesc());
				}
				break;
		}
	}

}
