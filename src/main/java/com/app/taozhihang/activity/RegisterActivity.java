/*
 * Registers an account from a phone number, an SMS code and a password typed twice. The same form
 * also completes a binding when the launching intent carries a prefilled request map. The code
 * view sends action 2001 with type "1" and drives the same one-second handler countdown as the
 * quick login screen. The submit button runs a chain of checks and then sends action 2002 with the
 * shared requestData map. onProcessUiResult re-enables the code view when a send fails, and on
 * registration success leaves for the main screen.
 */
package com.app.taozhihang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	EditText mPhoneNumber,mCode,mNewPsw,mAgainPsw;
	TextView mGetCode,mProvision;
	Button mSubmit;
	CheckBox mAgree;
	/**
	 * Request body for action 2002. It is either the map passed in extra_data or a new empty one,
	 * and the password, phone and code are written over it at submit time.
	 */
	HashMap<String, String> requestData;
	/**
	 * Countdown seconds. It is set back to 60 after reaching zero, so every successful send starts
	 * a full countdown.
	 */
	int secondTime = 60;
	// Counts down the resend button once per second after an SMS code was sent
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// From 60 the label shows 59 down to 0, one step per second. The message after that
			// sees 0, re-enables the view and ends the chain.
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

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		TextView title = (TextView)findViewById(R.id.title);
		Button lBtn = (Button)findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		mGetCode = (TextView)findViewById(R.id.getCode);
		mPhoneNumber = (EditText) findViewById(R.id.phoneNumber);
		mCode = (EditText) findViewById(R.id.code);
		mNewPsw = (EditText) findViewById(R.id.create_psw);
		mAgainPsw = (EditText) findViewById(R.id.sure_psw);
		mAgree = (CheckBox) findViewById(R.id.isAgree);
		mProvision = (TextView) findViewById(R.id.regiter_provision);
		mSubmit = (Button) findViewById(R.id.nextBtn);
		
		mGetCode.setOnClickListener(this);
		mProvision.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		
		// Any extras at all select binding mode, and the cast expects a HashMap<String, String>
		// under extra_data. A caller that passes extras without that entry leaves requestData
		// null, so callers with extras must put the map there.
		if (getIntent().getExtras() != null) {
			
			title.setText("微信绑定");
			requestData = (HashMap<String, String>)getIntent().getExtras().get("extra_data");
		}else {
			
			title.setText(R.string.register);
			requestData = new HashMap<String, String>();
		}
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
			// Checks run in order: phone, code, password, repeat, match, agreement. Only the first
			// failing check is reported, and the request goes out only when all pass. For example,
			// with phone and code filled but the password empty, the password prompt shows even if
			// the box is unchecked.
			if (!StringUtil.isNullOrEmpty(mPhoneNumber.getText().toString())) {
				if (!StringUtil.isNullOrEmpty(mCode.getText().toString())) {
					if (!StringUtil.isNullOrEmpty(mNewPsw.getText().toString())) {
						if (!StringUtil.isNullOrEmpty(mAgainPsw.getText().toString())) {
							if (mAgainPsw.getText().toString().equals(mNewPsw.getText().toString())) {
								if (mAgree.isChecked()) {
									// These are written into the shared map. In binding mode they
									// replace any same-named keys passed in, and the other entries
									// go along unchanged.
									requestData.put("psw", mNewPsw.getText().toString());
									requestData.put("phoneno", mPhoneNumber.getText().toString());
									requestData.put("msgcode", mCode.getText().toString());
									mDialog = CustomProgressDialog.createDialog(this, false, "正在注册中...");
									mDialog.show();
									processAction(OwnerProcessor.getInstance(), 2002,requestData);
								}else {
									show("请先阅读并同意淘知行注册重要条款");
								}
								
							}else {
								show(R.string.input_psw_diff);
							}
						}else {
							show(R.string.input_psw_again);
						}
					}else {
						show(R.string.input_psw);
					}
				
				}else {
					show(R.string.input_sms_code);
				}
			}else {
				show(R.string.input_phone_number);
			}
			
			break;
		case R.id.getCode:
			if (!StringUtil.isNullOrEmpty(mPhoneNumber.getText().toString())) {
				 // The view is disabled while the send is pending so repeated taps can't queue
				 // extra requests. A failed result turns it back on.
				 mGetCode.setEnabled(false);
				 mGetCode.setText("正在发送");
				 HashMap<String, String> requestDada = new HashMap<String, String>();
				 requestDada.put("phoneno", mPhoneNumber.getText().toString());
				 // This screen asks with type "1", where the quick login screen asks with "2".
				 requestDada.put("type", "1");
				 processAction(OwnerProcessor.getInstance(), 2001, requestDada);
			}else {
				show(R.string.input_phone_number);

			}
			break;
		case R.id.regiter_provision:
			Intent in = new Intent(this,WebActivity.class);
			in.putExtra("extra_data", "淘知行注册重要条款");
			in.putExtra("extra_data2", "file:///android_asset/user_agreement.html");
			startActivity(in);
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
			// A zero result starts the countdown right away. Otherwise the view is restored and
			// the server's text is shown.
			if (response.getResultCode() == 0) {
				mHandler.sendEmptyMessage(0);
			}else {
				mGetCode.setEnabled(true);
				mGetCode.setText("发送验证码");
				show(response.getResultDesc());
			}
			break;
		case 2002:
			// The dialog opened at submit is closed on either outcome.
			mDialog.dismiss();
			if (response.getResultCode() == 0) {
				// quit() runs before the main screen is started with an empty extra_data string.
				quit();
				Intent in = new Intent("com.app.taozhihang.action.MAIN");
				in.putExtra("extra_data", "");
				startActivity(in);
				
			}else {
				show(response.getResultDesc());
			}
			break;
		default:
			break;
		}
		
	}

}
