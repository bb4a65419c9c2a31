/*
 * Collects the details of an order for one batch and submits it. onCreate reads the batch id,
 * price groups, goods id and two prices from the intent, puts the per-tier counts into
 * mRequestData and works out how many adults and children must be picked. The traveller and
 * voucher screens return their choices through onActivityResult under request codes 3002 and 3003.
 * The ok button checks the inputs, adds contact, remark, coupon and traveller ids to the same map
 * and sends action 4004. A successful reply opens the payment screen with the returned result.
 */
package com.app.taozhihang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.alert.CustomProgressDialog;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.ChooseGroupInfo;
import com.app.taozhihang.bean.TravelerInfo;
import com.app.taozhihang.bean.VoucherInfo;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.OrderProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

	EditText mPhoneNumber;
	EditText mName;

	TextView mChooseNum;
	TextView mAddPerson;
	TextView mChooseVoucher;
	EditText mRemark;
	TextView mProtocol;
	CheckBox mAgree;
	TextView mTotalPriceTv;
	ImageView mClose;
	/**
	 * Filled in onCreate and extended on every submit, so a second submit overwrites the same keys
	 * rather than starting a fresh map.
	 */
	HashMap<String, String> mRequestData;
	/**
	 * Zero means no voucher is chosen, and that value is sent as couponid.
	 */
	int mVoucherChooseID;
	ArrayList<TravelerInfo> mChoosedMember;
	/**
	 * mSureTotalPrice is the price shown and the base a voucher is subtracted from; mTotalPrice is
	 * only passed on to the voucher screen.
	 */
	float mSureTotalPrice;
	float mTotalPrice;

	/**
	 * Number of adults and children the traveller screen must pick; both stay 0 when no groups are
	 * passed.
	 */
	int mShouldChildCount;
	int mShouldAdultCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);

		title.setText(R.string.fill_order);

		mChooseNum = (TextView) findViewById(R.id.choose_num);
		mAddPerson = (TextView) findViewById(R.id.add_person);
		mName = (EditText) findViewById(R.id.name);
		mPhoneNumber = (EditText) findViewById(R.id.phoneNumber);
		mChooseVoucher = (TextView) findViewById(R.id.choose_voucher);
		mRemark = (EditText) findViewById(R.id.remark);
		mProtocol = (TextView) findViewById(R.id.protocol);
		mName.setText(UserInfoPreferences.getInstance().getUserNickname());
		mPhoneNumber.setText(UserInfoPreferences.getInstance().getAccountName());

		mTotalPriceTv = (TextView) findViewById(R.id.total_price);
		mAgree = (CheckBox) findViewById(R.id.check);
		mClose = (ImageView) findViewById(R.id.cancel);
		TextView mGoToPay = (TextView) findViewById(R.id.ok);

		mAddPerson.setOnClickListener(this);
		mChooseVoucher.setOnClickListener(this);
		mProtocol.setOnClickListener(this);
		mGoToPay.setOnClickListener(this);
		mClose.setOnClickListener(this);

		mVoucherChooseID = 0;
		Bundle data = getIntent().getExtras();
		mRequestData = new HashMap<String, String>();
		int batchId = data.getInt("extra_data");
		ArrayList<ChooseGroupInfo> groups = (ArrayList<ChooseGroupInfo>) data.get("extra_data2");
		int goodsId = data.getInt("extra_data3");
		mSureTotalPrice = data.getFloat("extra_data4");
		mTotalPrice = data.getFloat("extra_data5");
		mRequestData.put("batchid", Integer.toString(batchId));
		mRequestData.put("goodsid", Integer.toString(goodsId));
		// With no groups, no count keys are put, and the total and the prompt text stay unset.
		if (groups != null && groups.size() > 0) {
			// For type 1, pricecount is the child tier and price2count the adult tier: one group
			// fills only the tier matching its name, while two groups are read as children first,
			// then adults.
			if (groups.get(0).type == 1) {
				if (groups.size() == 1) {// 只有成人或只有儿童
					if (groups.get(0).name.equals("成人")) {
						mRequestData.put("price2count", Integer.toString(groups.get(0).num));
						mRequestData.put("pricecount", "0");
						mShouldAdultCount = groups.get(0).num;
					} else {
						mRequestData.put("price2count", "0");
						mRequestData.put("pricecount", Integer.toString(groups.get(0).num));
						mShouldChildCount = groups.get(0).num;
					}
				} else {// 成人和儿童都有
					mRequestData.put("pricecount", Integer.toString(groups.get(0).num));
					mRequestData.put("price2count", Integer.toString(groups.get(1).num));
					mShouldChildCount = groups.get(0).num;
					mShouldAdultCount = groups.get(1).num;
				}
				mRequestData.put("price3count", "0");
			} else if (groups.get(0).type == 2) {
				mRequestData.put("pricecount", Integer.toString(groups.get(0).num));
				mRequestData.put("price2count", Integer.toString(groups.get(1).num));
				mRequestData.put("price3count", Integer.toString(groups.get(2).num));

				// Each tier stands for a different mix of people: nums 1, 2, 1 give adults 1+2*2+1
				// = 6 and children 1+2+1*2 = 5.
				mShouldAdultCount = groups.get(0).num + groups.get(1).num * 2 + groups.get(2).num;
				mShouldChildCount = groups.get(0).num + groups.get(1).num + groups.get(2).num * 2;
			}
			mTotalPriceTv.setText("¥" + mSureTotalPrice);
			mChooseNum.setText(Html.fromHtml("请选择成人<font color=\"#FF5E5E\">" + mShouldAdultCount + "</font>名儿童<font color=\"#FF5E5E\">" + mShouldChildCount + "</font>名"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
				case R.id.add_person: {
					Intent in = new Intent(this, CommonPersonActivity.class);
					// The request code is also passed as extra_data, along with the required adult
					// and child counts.
					in.putExtra("extra_data", 3002);
					in.putExtra("extra_data2", mShouldAdultCount);
					in.putExtra("extra_data3", mShouldChildCount);
					startActivityForResult(in, 3002);
					break;
				}
	
				case R.id.choose_voucher: {
					Intent in = new Intent(this, VoucherActivity.class);
					in.putExtra("extra_data", 3003);
					// The goods id is read again from the launching intent because onCreate keeps
					// it only inside mRequestData.
					in.putExtra("extra_data2", mTotalPrice);
					in.putExtra("extra_data3", getIntent().getExtras().getInt("extra_data3"));
					startActivityForResult(in, 3003);
					break;
				}
	
				case R.id.cancel: {
					// Clearing the voucher restores the undiscounted price and hides this clear
					// button until a voucher is chosen again.
					mVoucherChooseID = 0;
					mChooseVoucher.setText("");
					mTotalPriceTv.setText(Float.toString(mSureTotalPrice));
					mClose.setVisibility(View.GONE);
					break;
				}
	
				case R.id.protocol: {
					Intent in = new Intent(this, WebActivity.class);
					in.putExtra("extra_data", "预定须知的重要条款");
					in.putExtra("extra_data2", "file:///android_asset/book_notes.html");
					startActivity(in);
					break;
				}
	
				case R.id.ok: // 提交订单去支付
					// Checks run in order (travellers, name, phone, agreement); the first failure
					// shows its message and nothing is sent.
					if (mChoosedMember == null || mChoosedMember.size() <= 0) {
						show("请选择出行人");
					} else if (StringUtil.isNullOrEmpty(mName.getText().toString())) {
						show(R.string.input_your_name);
					} else if (StringUtil.isNullOrEmpty(mPhoneNumber.getText().toString())) {
						show(R.string.input_phone_number);
					} else if (!mAgree.isChecked()) {
						show("请阅读并同意预定须知的重要条款");
					} else {
						mRequestData.put("contectname", mName.getText().toString());
						mRequestData.put("contecttelphone", mPhoneNumber.getText().toString());
						mRequestData.put("remark", mRemark.getText().toString());
						mRequestData.put("couponid", Integer.toString(mVoucherChooseID));
						// Each traveller is sent under an indexed key "memberid[i]" in the same
						// shared map, after the keys of an earlier submit are removed.
						for (Iterator<String> it = mRequestData.keySet().iterator(); it.hasNext();) {
							if (it.next().startsWith("memberid[")) {
								it.remove();
							}
						}
						// The keys are numbered from 0, so picking three travellers and then
						// resubmitting with two sends only memberid[0] and memberid[1], because
						// the loop above removed the old memberid[2].
						for (int i = 0; i < mChoosedMember.size(); i++) {
							mRequestData.put("memberid[" + i + "]", Integer.toString(mChoosedMember.get(i).id));
						}
						mDialog = CustomProgressDialog.createDialog(this, false, "正在提交中...");
						mDialog.show();
						// mDialog is created only here, before the request, and onProcessUiResult
						// dismisses it on the reply.
						processAction(OrderProcessor.getInstance(), 4004, mRequestData);
					}
					break;
			
			case R.id.LButton:
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled picker returns no OK result, so the previous travellers or voucher stay
		// chosen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3002) {
				// The picked list replaces any earlier one; the label shows the required counts,
				// not the size of the returned list.
				mChoosedMember = (ArrayList<TravelerInfo>) intent.getExtras().get("extra_data");
				mAddPerson.setText("已选成人" + mShouldAdultCount + "+儿童" + mShouldChildCount);
			} else if (requestCode == 3003) {
				VoucherInfo voucher = (VoucherInfo) intent.getExtras().get("extra_data");
				mVoucherChooseID = voucher.id;
				// A premiss of 0 means the voucher has no minimum spend; otherwise the threshold
				// is shown.
				if (voucher.premiss == 0) {
					mChooseVoucher.setText(voucher.price + "元抵用券(不限)");
				} else {
					mChooseVoucher.setText(voucher.price + "元抵用券(满" + voucher.premiss + "可使用)");
				}

				// The discount only changes the displayed total and is floored at zero: 300 minus
				// 50 shows 250.0, while 30 minus 50 shows 0.0; the request carries only the coupon
				// id.
				float tmp = mSureTotalPrice - voucher.price;
				if (tmp < 0) {
					tmp = 0;
				}
				mTotalPriceTv.setText(Float.toString(tmp));
				mClose.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		mDialog.dismiss();
		if (response.getResultCode() == 0) {
			Intent in = new Intent(this, PayActivity.class);
			// The result data is cast to Integer and handed to the payment screen as its only
			// extra.
			in.putExtra("extra_data", (Integer) response.getResultData());
			startActivity(in);
		} else {
			show(response.getResultDesc());
		}
	}
}
