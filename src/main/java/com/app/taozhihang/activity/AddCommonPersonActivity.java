/*
 * Creates or edits a traveller record through one form. When the launching intent carries extras,
 * the fields are prefilled from a TravelerInfo and a delete button appears; otherwise the form
 * starts empty. Sex and ID type are picked from fixed lists in dialogs, and the ID number is
 * filtered as it is typed. The save button checks the fields before sending one of three
 * OwnerProcessor actions, and the reply to any of them arrives in onProcessUiResult, which closes
 * the screen on success.
 */
package com.app.taozhihang.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.alert.CustomAlterDialog;
import cn.weldabex.lib.view.alert.CustomAlterListDialog;
import cn.weldabex.lib.view.alert.CustomDateTimeDialog;
import cn.weldabex.lib.view.alert.OnDailogListener;
import cn.weldabex.lib.view.alert.OnWithDataDailogListener;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.TravelerInfo;
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCommonPersonActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	EditText mName, mIdNumber;
	TextView mSex, mBornDate, mIdType;
	/**
	 * Null in add mode. It is set once from the intent extras and later supplies its id when
	 * updating or deleting.
	 */
	TravelerInfo mPersonInfo;
	/**
	 * Filled by initData. Dialog positions index into these lists, so each list must keep the same
	 * order as its dialog's items.
	 */
	List<String> mSexData;
	List<String> mIdTypeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_common_person);

		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);

		Button rBtn = (Button) findViewById(R.id.RButton);
		rBtn.setText(R.string.save);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);

		mName = (EditText) findViewById(R.id.name);
		mIdNumber = (EditText) findViewById(R.id.id_number);
		mSex = (TextView) findViewById(R.id.sex);
		mBornDate = (TextView) findViewById(R.id.born_date);
		mIdType = (TextView) findViewById(R.id.id_type);
		mSex.setOnClickListener(this);
		mBornDate.setOnClickListener(this);
		mIdType.setOnClickListener(this);
		mIdNumber.addTextChangedListener(this);
		// Any extras put the screen in edit mode, and the object under extra_data is cast to
		// TravelerInfo.
		if (getIntent().getExtras() != null) {
			mPersonInfo = (TravelerInfo) getIntent().getExtras().get(
					"extra_data");
			mName.setText(mPersonInfo.name);
			mIdType.setText(mPersonInfo.idType);
			mIdNumber.setText(mPersonInfo.idNumber);
			mSex.setText(mPersonInfo.sex);
			mBornDate.setText(mPersonInfo.bornDate);
		}
		if (mPersonInfo != null) {
			title.setText(R.string.edit_person);
			Button del = (Button) findViewById(R.id.del);
			del.setVisibility(View.VISIBLE);
			del.setOnClickListener(this);
		} else {
			title.setText(R.string.add_person);
		}
		initData();
	}

	private void initData() {
		mSexData = new ArrayList<String>();
		mSexData.add("男");
		mSexData.add("女");

		mIdTypeData = new ArrayList<String>();
		mIdTypeData.add("身份证");
		mIdTypeData.add("护照");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del:
			CustomAlterDialog.createDailog(
					AddCommonPersonActivity.this,
					new OnDailogListener() {

						@Override
						public void onPositiveButton() {
							// Delete sends only the record id with action 2012, and the result
							// comes back through onProcessUiResult.
							processAction(OwnerProcessor.getInstance(),
									2012,
									mPersonInfo.id);
						}

						@Override
						public void onNegativeButton() {
						}
					}, "提示", "确认删除该出行人？", "确定", "取消", true);
			break;
		case R.id.LButton:
			this.finish();
			break;
		case R.id.RButton:
			// The checks run in the order name, birth date, ID number, and only the first failure
			// is shown.
			if (!StringUtil.isNullOrEmpty(mName.getText().toString())) {
				if (!StringUtil.isNullOrEmpty(mBornDate.getText().toString())) {
					// An empty ID number is accepted. A non-empty one passes only if the type text
					// equals one of the two type labels and that type's validator agrees, so a
					// number with no type chosen shows the ID error. Both validators in this class
					// return true for any input.
					if (StringUtil.isNullOrEmpty(mIdNumber.getText().toString())
							|| (!StringUtil.isNullOrEmpty(mIdNumber.getText()
									.toString())
									&& mIdType.getText().toString()
											.equals("身份证") && personIdValidation(mIdNumber
									.getText().toString()))
							|| (!StringUtil.isNullOrEmpty(mIdNumber.getText()
									.toString())
									&& mIdType.getText().toString()
											.equals("护照") && personPassbookValidation(mIdNumber
									.getText().toString()))) {
						HashMap<String, String> requestData = new HashMap<String, String>();
						requestData.put("name", mName.getText().toString());
						requestData.put("socialid", mIdNumber.getText()
								.toString());
						requestData.put("sex", mSex.getText().toString());
						requestData.put("certificatetype", mIdType.getText()
								.toString());
						requestData.put("birthday",
								mBornDate.getText().toString());
						// Add mode sends action 2010. Edit mode adds memberid from the loaded
						// record and sends 2011.
						if (mPersonInfo == null) {
							processAction(OwnerProcessor.getInstance(),
									2010, requestData);
						} else {
							requestData.put("memberid",
									Integer.toString(mPersonInfo.id));
							processAction(OwnerProcessor.getInstance(),
									2011, requestData);
						}
					} else {
						show("请输入正确的证件号码");
					}
				} else {
					show(R.string.input_born_date);
				}
			} else {
				show(R.string.input_name);
			}
			break;
		case R.id.sex:
			CustomAlterListDialog.createDailog(
					AddCommonPersonActivity.this,
					new OnWithDataDailogListener() {

						@Override
						public void onPositiveButton(Object data) {
							// data is the chosen row position, cast to Integer and used as an
							// index into mSexData.
							mSex.setText(mSexData.get((Integer) data));
						}

						@Override
						public void onNegativeButton() {
						}
					}, R.string.sex, mSexData, true);
			break;
		case R.id.born_date:
			// The dialog gets the current date text and the mBornDate view itself, and both
			// listeners here do nothing.
			CustomDateTimeDialog.createDailog(AddCommonPersonActivity.this,
					new OnDailogListener() {

						@Override
						public void onPositiveButton() {
						}

						@Override
						public void onNegativeButton() {
						}
					}, mBornDate.getText().toString(),
					1, mBornDate);

			break;
		case R.id.id_type:
			CustomAlterListDialog.createDailog(
					AddCommonPersonActivity.this,
					new OnWithDataDailogListener() {

						@Override
						public void onPositiveButton(Object data) {
							mIdType.setText(mIdTypeData.get((Integer) data));
						}

						@Override
						public void onNegativeButton() {
						}
					}, R.string.id_type, mIdTypeData, true);
		}
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		// Result code 0 closes the screen for add, update and delete alike. Any other code shows
		// the server's description and keeps the form open.
		super.onProcessUiResult(request, response);
		if (response.getResultCode() == 0) {
			this.finish();
		} else {
			show(response.getResultDesc());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Builds a pattern of exactly the current length, so the whole text must consist of
		// allowed characters: letters and digits for the passport type, and digits, x or X
		// otherwise.
		String nowStr = s.toString();
		String regex;
		if (mIdType.getText().toString().equals("护照")) {
			regex = "[0-9a-zA-Z]{" + nowStr.length() + "}";
		} else {
			regex = "[0-9xX]{" + nowStr.length() + "}";
		}
		// On a mismatch the last character is dropped, whichever one was bad, and setText calls
		// this method again, so the text keeps shrinking until it matches. For example, typing 12a
		// under the ID-card type fails [0-9xX]{3} and leaves 12, which then matches. An empty text
		// always matches the zero-length pattern, so substring never runs on an empty string.
		if (!nowStr.matches(regex)) {
			String tmp = mIdNumber.getText().toString();
			tmp = tmp.substring(0, tmp.length() - 1);
			mIdNumber.setText(tmp);
			if (!StringUtil.isNullOrEmpty(tmp) && tmp.length() > 0) {
				// Puts the cursor back at the end, since setText moves it to the start.
				mIdNumber.setSelection(tmp.length());
			}
		}
	}

	public boolean personIdValidation(String text) {
		return true;
	}

	public boolean personPassbookValidation(String text) {
		// TODO把这里的逻辑补上
		return true;
	}

}
