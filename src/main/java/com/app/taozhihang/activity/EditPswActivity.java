/*
 * Changes the password after checking, in order, that the old, new and confirm fields are filled
 * and that confirm equals new. Only then does it send pwd and oldpwd as action 2024. On success it
 * shows a message and closes; on failure it shows the server's description and stays open so the
 * user can try again.
 */
package com.app.taozhihang.activity;

import android.os.Bundle;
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

/**
 * 修改密码
 * 
 */
public class EditPswActivity extends BaseActivity implements View.OnClickListener {
	EditText mOldPsw, mNewPsw, mSurePsw;
	Button mSubmit;// 下一步
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_psw);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText("修改密码");
		// The field with the id phoneNumber holds the old password and is sent as oldpwd.
		mOldPsw = (EditText) findViewById(R.id.phoneNumber);
		mNewPsw = (EditText) findViewById(R.id.create_psw);
		mSurePsw = (EditText) findViewById(R.id.sure_psw);
		mSubmit = (Button) findViewById(R.id.nextBtn);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LButton:
			finish();
			break;
		case R.id.nextBtn:
			// The first failing check shows its own message and stops the rest, so only one hint
			// appears per tap.
			if(StringUtil.isNullOrEmpty(mOldPsw.getText().toString())){
				show("请输入旧密码");
			}else if (StringUtil.isNullOrEmpty(mNewPsw.getText().toString())) {
				show(R.string.input_psw);
			} else if (StringUtil.isNullOrEmpty(mSurePsw.getText().toString())) {
				show(R.string.input_psw_again);
			} else if (mSurePsw.getText().toString()
					.equals(mNewPsw.getText().toString())) {
				HashMap<String,String> requestData = new HashMap<String, String>();
				requestData.put("pwd", mNewPsw.getText().toString());
				// The old password goes under oldpwd and the new one under pwd.
				requestData.put("oldpwd", mOldPsw.getText().toString());
				mDialog = CustomProgressDialog.createDialog(this, false, "正在修改密码中...");
				mDialog.show();
				processAction(OwnerProcessor.getInstance(), 2024, requestData);
			} else {
				show(R.string.input_psw_diff);
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		switch(request.getActionId()){
		case 2024:
			// The dialog opened before the request is closed whatever the result.
			mDialog.dismiss();
			if(response.getResultCode() == 0){
				show("已成功修改密码");
				finish();
			}else{
				show(response.getResultDesc());
			}
			break;
		}
	}
}
