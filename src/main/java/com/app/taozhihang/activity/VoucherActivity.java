/*
 * Lists the user's vouchers, lets a typed or scanned code be redeemed, and, when opened for an
 * order, hands a chosen voucher back to the caller. onCreate wires the views, then initData reads
 * the optional extras and sends request 2023 with mType. onProcessUiResult puts the returned list
 * into mVoucherData and the adapter. Redeeming sends 2022 and, on result code 0, requests the list
 * again with the same mType. A scan result comes back through onActivityResult into the code
 * field, and row taps act only when the request code is 3003.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.NoScrollListView;
import cn.weldabex.lib.view.alert.CustomProgressDialog;
import cn.weldabex.lib.zxing.activity.CaptureActivity;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.VoucherInfo;
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.ArrayList;
import java.util.List;

public class VoucherActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Button mGetVoucher;
	TextView mVoucherRule;
	EditText mVoucherNumber;
	NoScrollListView mListView;
	/**
	 * Replaced, not refilled, on each 2023 result; onItemClick indexes into it, so it must stay
	 * the same list the adapter shows.
	 */
	ArrayList<VoucherInfo> mVoucherData;

	VoucherAdapter mVoucherAdapter;
	int mRequestCode; // 3003 为订单选择优惠券
	/**
	 * Order total from the caller; a voucher whose threshold exceeds it cannot be picked.
	 */
	float mTotalPrice;
	/**
	 * Argument of the 2023 list request: "0" when opened without extras, otherwise built in
	 * initData.
	 */
	String mType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_list);

		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		mListView = (NoScrollListView) findViewById(R.id.listview);
		Button rBtn = (Button) findViewById(R.id.RButton);
		Drawable btnDrawable = getResources().getDrawable(R.drawable.scan);
		btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
				btnDrawable.getMinimumHeight());
		rBtn.setCompoundDrawables(btnDrawable, null, null, null);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setText(R.string.scan_one_scan);
		rBtn.setOnClickListener(this);
		lBtn.setOnClickListener(this);
		title.setText(R.string.my_vouchers2);
		mVoucherNumber = (EditText) findViewById(R.id.number);
		mGetVoucher = (Button) findViewById(R.id.getVoucher);
		mVoucherRule = (TextView) findViewById(R.id.rule);
		mGetVoucher.setOnClickListener(this);
		mVoucherRule.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		initData();
	}

	private void initData() {
		// A key absent from the extras reads as 0, so mRequestCode stays 0 and taps do nothing
		// unless the caller passes 3003. With goodsid 12 the list argument becomes "4&goodsid=12".
		if (getIntent().getExtras() != null) {
			mRequestCode = getIntent().getExtras().getInt("extra_data");
			mTotalPrice = getIntent().getExtras().getFloat("extra_data2");
			int goodsid = getIntent().getExtras().getInt("extra_data3");
			mType = "4&goodsid=" + goodsid;
		}
		mVoucherData = new ArrayList<VoucherInfo>();
		mVoucherAdapter = new VoucherAdapter(this, mVoucherData,
				R.layout.lv_voucher_item);
		mListView.setAdapter(mVoucherAdapter);
		mDialog = CustomProgressDialog.createDialog(this, false, "正在加载中...");
		mDialog.show();
		processAction(OwnerProcessor.getInstance(), 2023,
				mType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LButton:
			finish();
			break;
		case R.id.RButton:
			Intent in = new Intent(this, CaptureActivity.class);
			startActivityForResult(in, 0);
			break;

		case R.id.getVoucher:
			// Only a non-blank code is sent, and the trimmed text, not the raw field, is the 2022
			// argument.
			if (!StringUtil.isNullOrEmpty(mVoucherNumber.getText().toString()
					.trim())) {
				mDialog = CustomProgressDialog.createDialog(this, false,
						"正在兑换...");
				mDialog.show();
				processAction(OwnerProcessor.getInstance(),
						2022, mVoucherNumber
								.getText().toString().trim());
			} else {
				show("请输入抵用券码");
			}
			break;
		case R.id.rule:
			Intent in2 = new Intent(this, WebActivity.class);
			in2.putExtra("extra_data", "抵用券使用规则");
			in2.putExtra("extra_data2", "file:///android_asset/voucher.html");
			startActivity(in2);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Checks run in the same order as the row colouring: expired, not started, used, then
		// threshold. Example: premiss 100 with a total of 99.5 fails the last check and shows the
		// not-usable message; with a total of 100 the voucher is returned.
		if (mRequestCode == 3003) {
			VoucherInfo item = mVoucherData.get(position);
			if (item.expireFlag == 0) {
				if (item.startFlag == 0) {
					if (item.useflag == 0) {
						if (item.premiss <= mTotalPrice) {
							Intent in = new Intent(this,
									OrderConfirmActivity.class);
							// The whole VoucherInfo goes into the result intent under extra_data,
							// then the screen closes.
							in.putExtra("extra_data", item);
							setResult(RESULT_OK, in);
							finish();
						} else {
							show("该优惠券不可用");
						}
					} else {
						show("已使用");
					}
				} else {
					show("未开始");
				}
			} else {
				show("已过期");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result is taken as a scan, whatever the request code; the trimmed text
		// fills the field and the cursor moves to its end.
		if (resultCode == RESULT_OK) {
			String result = data.getExtras().getString("result");
			if (!StringUtil.isNullOrEmpty(result.trim())) {
				mVoucherNumber.setText(result.trim());
				mVoucherNumber.setSelection(result.trim().length());
			}
		}
	}

	/**
	 * Binds one voucher per row; the price is green only when all three flags are 0, otherwise
	 * gray with a status in place of the validity dates.
	 */
	class VoucherAdapter extends CommonAdapter<VoucherInfo> {

		public VoucherAdapter(Context context, List<VoucherInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, VoucherInfo item) {
			TextView price = (TextView) helper.getView(R.id.price);
			price.setText("¥" + item.price);
			helper.setText(R.id.desc, item.desc);
			ImageView feixian = (ImageView) helper.getView(R.id.feixian);
			// A threshold above 0 shows "满N可用" and hides the feixian image; 0 or less clears the
			// text and shows the image instead.
			if (item.premiss > 0) {
				helper.setText(R.id.permisson, "满" + item.premiss + "可用");
				feixian.setVisibility(View.GONE);
			} else {
				helper.setText(R.id.permisson, "");
				feixian.setVisibility(View.VISIBLE);
			}
			if (item.expireFlag == 0) {// 未过期
				if (item.startFlag == 0) {// 已开始
					if (item.useflag == 0) {// 未使用
						price.setBackgroundResource(R.drawable.voucher_price_green);
						helper.setText(R.id.date, item.startDate + "至"
								+ item.endDate + "有效");
					} else {
						price.setBackgroundResource(R.drawable.voucher_price_gray);
						helper.setText(R.id.date, "已使用");
					}
				} else {
					price.setBackgroundResource(R.drawable.voucher_price_gray);
					helper.setText(R.id.date, "未开始");
				}
			} else {
				price.setBackgroundResource(R.drawable.voucher_price_gray);
				helper.setText(R.id.date, "已过期");
			}
		}
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		// Runs for both actions, so the dialog shown by initData or by a redeem is closed here
		// first.
		mDialog.dismiss();
		super.onProcessUiResult(request, response);
		switch (request.getActionId()) {
		case 2022:
			mDialog.dismiss();
			// On success the list is requested again so the new voucher appears; the response
			// description is shown whether or not it succeeded.
			if (response.getResultCode() == 0) {
				processAction(OwnerProcessor.getInstance(),
						2023, mType);
			}
			show(response.getResultDesc());
			break;
		case 2023:
			mVoucherData = (ArrayList<VoucherInfo>) response.getResultData();
			mVoucherAdapter.updateData(mVoucherData);
			break;
		}
	}

}
