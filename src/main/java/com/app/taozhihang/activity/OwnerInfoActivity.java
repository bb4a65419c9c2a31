/*
 * Fills its fields from UserInfoPreferences on create, and the save button sends nickname, sex,
 * birthday, email and city as 2008. The picture popup's camera or album choice starts
 * PickImageActivity. The returned file is compressed to JPEG and uploaded as 1001. The savename
 * from that reply is then sent alone as 2008, while the same progress dialog stays open.
 * onProcessUiResult receives every reply; a failure closes the dialog and shows the server's text.
 */
package com.app.taozhihang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.CircleImageView;
import cn.weldabex.lib.view.alert.CustomAlterListDialog;
import cn.weldabex.lib.view.alert.CustomDateTimeDialog;
import cn.weldabex.lib.view.alert.CustomProgressDialog;
import cn.weldabex.lib.view.alert.OnDailogListener;
import cn.weldabex.lib.view.alert.OnWithDataDailogListener;
import cn.weldabex.lib.view.alert.SelectPicPopupWindow;

import com.app.taozhihang.R;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.FileHttpProcessor;
import com.app.taozhihang.logic.OwnerProcessor;
import com.app.taozhihang.view.PickImageActivity.PickImageAction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 个人资料: shows the stored profile and saves changes through 2008, whose reply is stored. A new
 * picture is picked through PickImageActivity, uploaded through 1001 and its savename saved as
 * the picture through 2008; the phone changes through 2025 with the password, the password on
 * EditPswActivity.
 */
public class OwnerInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Prefix joined with the stored picture path to make the picture URL.
	 */
	private static final String IMG_URL = "http://www.shop.example/Public/upload/";

	CircleImageView mHead;
	EditText mNickname, mEmail, mCity, mPhone, mPhonePsw;
	TextView mSex, mBirthday;
	SelectPicPopupWindow mSelPicWindow;
	/**
	 * The two sex options; the sex dialog returns an index into this list.
	 */
	ArrayList<String> mSexData = new ArrayList<String>(Arrays.asList("男", "女"));

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			mSelPicWindow.dismiss();
			// The mode doubles as request code, as on the comment screen.
			int mode = v.getId() == R.id.btn_take_photo ? PickImageAction.MODE_CAMERA
					: v.getId() == R.id.btn_album ? PickImageAction.MODE_ALBUM : 0;
			if (mode != 0) {
				Intent in = new Intent(PickImageAction.ACTION);
				in.putExtra(PickImageAction.EXTRA_MODE, mode);
				startActivityForResult(in, mode);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_info);
		((TextView) findViewById(R.id.title)).setText(R.string.owner_info);
		findViewById(R.id.LButton).setOnClickListener(this);
		Button rBtn = (Button) findViewById(R.id.RButton);
		rBtn.setText(R.string.save);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);
		mHead = (CircleImageView) findViewById(R.id.head);
		mNickname = (EditText) findViewById(R.id.nickname);
		mSex = (TextView) findViewById(R.id.sex);
		mBirthday = (TextView) findViewById(R.id.birthday);
		mEmail = (EditText) findViewById(R.id.email);
		mCity = (EditText) findViewById(R.id.city);
		mPhone = (EditText) findViewById(R.id.phone);
		mPhonePsw = (EditText) findViewById(R.id.phone_psw);
		findViewById(R.id.head_row).setOnClickListener(this);
		mSex.setOnClickListener(this);
		mBirthday.setOnClickListener(this);
		findViewById(R.id.change_phone).setOnClickListener(this);
		findViewById(R.id.edit_psw).setOnClickListener(this);
		mSelPicWindow = new SelectPicPopupWindow(this, itemsOnClick);

		UserInfoPreferences pre = UserInfoPreferences.getInstance();
		// The placeholder picture follows the stored sex, so a missing picture shows the matching
		// default.
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(
				"男".equals(pre.getSex()) ? R.drawable.man : R.drawable.female, 1,
				ImageType.AVATAR_IMG, false, 0));
		mNickname.setText(pre.getUserNickname());
		mSex.setText(pre.getSex());
		mBirthday.setText(pre.getBirthday());
		mEmail.setText(pre.getEmail());
		mCity.setText(pre.getCity());
		// The phone field starts with the account name and is also where a new phone number is
		// typed.
		mPhone.setText(pre.getAccountName());
		mImageLoader.loadImage(mHead, IMG_URL + pre.getUserHeadImg());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LButton:
			finish();
			break;
		case R.id.RButton:
			// Only these five fields go with a save; the picture and the phone number travel in
			// their own requests.
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("nickname", mNickname.getText().toString());
			requestData.put("sex", mSex.getText().toString());
			// spelled as the server spells it in its replies
			requestData.put("birthay", mBirthday.getText().toString());
			requestData.put("email", mEmail.getText().toString());
			requestData.put("city", mCity.getText().toString());
			mDialog = CustomProgressDialog.createDialog(this, false, "正在保存中...");
			mDialog.show();
			processAction(OwnerProcessor.getInstance(), 2008, requestData);
			break;
		case R.id.head_row:
			mSelPicWindow.showAtLocation(findViewById(R.id.owner_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.sex:
			// The chosen index picks the label; nothing is sent until save.
			CustomAlterListDialog.createDailog(this, new OnWithDataDailogListener() {
				@Override
				public void onPositiveButton(Object data) {
					mSex.setText(mSexData.get((Integer) data));
				}

				@Override
				public void onNegativeButton() {
				}
			}, R.string.owner_sex, mSexData, true);
			break;
		case R.id.birthday:
			// Neither button does anything here; the dialog receives the current text and
			// mBirthday itself.
			CustomDateTimeDialog.createDailog(this, new OnDailogListener() {
				@Override
				public void onPositiveButton() {
				}

				@Override
				public void onNegativeButton() {
				}
			}, mBirthday.getText().toString(), CustomDateTimeDialog.TYPE_DATE, mBirthday);
			break;
		case R.id.edit_psw:
			startActivity(new Intent(this, EditPswActivity.class));
			break;
		case R.id.change_phone:
			// Both the phone and the password must be non-empty before 2025 is sent.
			if (StringUtil.isNullOrEmpty(mPhone.getText().toString())) {
				show(R.string.input_phone_number);
			} else if (StringUtil.isNullOrEmpty(mPhonePsw.getText().toString())) {
				show(R.string.input_psw);
			} else {
				HashMap<String, String> phoneData = new HashMap<String, String>();
				phoneData.put("telphone", mPhone.getText().toString());
				phoneData.put("pwd", mPhonePsw.getText().toString());
				mDialog = CustomProgressDialog.createDialog(this, false, "正在修改中...");
				mDialog.show();
				processAction(OwnerProcessor.getInstance(), 2025, phoneData);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and missing data stop here. requestCode is not checked, so camera and
		// album results are handled the same way.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = data.getStringExtra(PickImageAction.EXTRA_IMAGE_PATH);
		// An empty path, or a file that does not decode, leaves the picture as it was.
		Bitmap bitmap = StringUtil.isNullOrEmpty(path) ? null : BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Compressed at JPEG quality 80 out of 100 into memory and uploaded as bytes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			mDialog = CustomProgressDialog.createDialog(this, false, getString(R.string.uploading));
			mDialog.show();
			processAction(FileHttpProcessor.getInstance(), 1001, out.toByteArray());
		}
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		if (response.getResultCode() != 0) {
			// Closes the dialog of whichever request failed, including a 2008 sent after an
			// upload.
			mDialog.dismiss();
			show(response.getResultDesc());
			return;
		}
		UserInfoPreferences pre = UserInfoPreferences.getInstance();
		switch (request.getActionId()) {
		case 1001:
			HashMap<String, String> requestData = new HashMap<String, String>();
			// The savename becomes faceid in a second 2008, and the upload's dialog stays showing
			// until that reply.
			requestData.put("faceid", (String) response.getResultData());
			processAction(OwnerProcessor.getInstance(), 2008, requestData);
			break;
		case 2008:
			mDialog.dismiss();
			show(R.string.saved);
			// Reloads from preferences, so a new picture shows once its stored path is updated.
			mImageLoader.loadImage(mHead, IMG_URL + pre.getUserHeadImg());
			break;
		case 2025:
			mDialog.dismiss();
			// Clears the password from the field after a successful phone change.
			mPhonePsw.setText("");
			show(R.string.phone_changed);
			break;
		default:
			break;
		}
	}
}
