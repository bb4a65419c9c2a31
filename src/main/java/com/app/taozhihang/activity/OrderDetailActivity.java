/*
 * Shows one order fetched from the server and offers the next step that fits its status. onCreate
 * takes an OrderInfo from the "extra_data" extra, shows a progress dialog and asks OrderProcessor
 * for action 4008 with that order's id. onRestart repeats the request, so the screen reloads on
 * return from the pay, refund or evaluate screens. onProcessUiResult stores the reply in
 * mOrderInfo, and setDataToView fills the views and picks the visible sections and button label
 * from the status. onClick reads the same mOrderInfo to decide where each tap leads.
 */
package com.app.taozhihang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.view.alert.CustomProgressDialog;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.OrderInfo;
import com.app.taozhihang.logic.OrderProcessor;
import com.app.taozhihang.view.QrCodeDialog;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	TextView mTitle, mCode, mActTime, mPersonNum, mOrderCreateTime, mOrderAddress;
	TextView mChildsName, mAdultsName;
	RatingBar mRatingBar;
	Button mSubmitBtn;
	TextView mScore, mQrCode;
	/**
	 * Null until the first successful 4008 reply; setDataToView and onClick both check it before
	 * reading any field.
	 */
	OrderInfo mOrderInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.order_detail);
		
		mTitle = (TextView) findViewById(R.id.name);
		mCode = (TextView) findViewById(R.id.code);
		mActTime = (TextView) findViewById(R.id.actTime);
		mPersonNum = (TextView) findViewById(R.id.personNum);
		mOrderCreateTime = (TextView) findViewById(R.id.orderCreateTime);
		mOrderAddress = (TextView) findViewById(R.id.orderAddress);
		mChildsName = (TextView) findViewById(R.id.childsName);
		mAdultsName = (TextView) findViewById(R.id.adultsName);
		mSubmitBtn = (Button) findViewById(R.id.submit);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		mScore = (TextView) findViewById(R.id.score);
		mQrCode = (TextView) findViewById(R.id.code_img);
		// Used only by the QR code dialog opened from onClick.
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.listpic_default,1, ImageType.AVATAR_IMG,false,0));
		// The incoming OrderInfo is used only for its id, here and in onRestart; every field shown
		// comes from the server response in onProcessUiResult.
		OrderInfo info = (OrderInfo) getIntent().getExtras().get("extra_data");
		mQrCode.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mTitle.setOnClickListener(this);
		// Shown before the request goes out; onProcessUiResult dismisses it whatever the result
		// code.
		mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
		mDialog.show();
		processAction(OrderProcessor.getInstance(), 4008, info.id);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// No dialog is shown for this reload, but onProcessUiResult still calls dismiss on the one
		// created in onCreate.
		processAction(OrderProcessor.getInstance(), 4008, ((OrderInfo) getIntent().getExtras().get("extra_data")).id);
	}
	private void setDataToView(){
		if(mOrderInfo!=null){
			mTitle.setText(mOrderInfo.name);
			// The verification code line sits in code_layout, which is made visible only for the
			// statuses checked below.
			mCode.setText(Html.fromHtml("<font color=\"#888787\">消费验证码：</font><font color=\"#000000\">" + mOrderInfo.psw + "</font>"));
			mActTime.setText(Html.fromHtml("<font color=\"#9A9A9A\">活动时间：</font><font color=\"#000000\">" + mOrderInfo.startDate + "-" + mOrderInfo.endDate + "</font>"));
			// With priceType 1, pricecount and price2count are shown directly as the child and
			// adult counts.
			if(mOrderInfo.priceType == 1){
				mPersonNum.setText(Html.fromHtml("<font color=\"#9A9A9A\">活动人数：</font><font color=\"#000000\">" + mOrderInfo.pricecount + "儿童" + mOrderInfo.price2count
						 + "成人" + "</font>"));
			}else{
				// Otherwise each price kind counts several people: pricecount is 1 child and 1
				// adult, price2count is 1 child and 2 adults, and price3count is 2 children and 1
				// adult. For counts 1, 2 and 1 this gives 1+2+2=5 children and 1+4+1=6 adults.
				int childCount = mOrderInfo.pricecount+mOrderInfo.price2count+mOrderInfo.price3count*2;
				int adultCount = mOrderInfo.pricecount+mOrderInfo.price2count*2+mOrderInfo.price3count;
				mPersonNum.setText(Html.fromHtml("<font color=\"#9A9A9A\">活动人数：</font><font color=\"#000000\">" + childCount + "儿童" + adultCount
						 + "成人" + "</font>"));
			}
			// Drops the last three characters of createTime, so "10:30:15" shows as "10:30"; the
			// value must have at least three characters.
			mOrderCreateTime.setText(Html.fromHtml("<font color=\"#9A9A9A\">下单时间：</font><font color=\"#000000\">" + mOrderInfo.createTime.substring(0, mOrderInfo.createTime.length()-3) + "</font>"));
			mOrderAddress.setText(Html.fromHtml("<font color=\"#9A9A9A\">活动地点：</font><font color=\"#000000\">" + mOrderInfo.address + "</font>"));
			mChildsName.setText(mOrderInfo.childsName);
			mAdultsName.setText(mOrderInfo.adultsName);
			mRatingBar.setRating(mOrderInfo.score);
			mScore.setText(Float.toString(mOrderInfo.score));
			// The rating section appears only for status 7 or 8.
			if(mOrderInfo.status==7||mOrderInfo.status==8){
				findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
			}
			// The code section appears for statuses 3, 4, 5, 7 and 8.
			if(mOrderInfo.status>=3&&mOrderInfo.status<=8&&mOrderInfo.status!=6){
				findViewById(R.id.code_layout).setVisibility(View.VISIBLE);
			}
			// These labels match the branches of onClick for the submit button: 1 and 2 pay, 3 and
			// 4 refund, 5 evaluate; any other status hides the button.
			if(mOrderInfo.status==1||mOrderInfo.status==2){
				mSubmitBtn.setText("去支付");
			}else if(mOrderInfo.status==3||mOrderInfo.status==4){
				mSubmitBtn.setText("退换");
			}else if(mOrderInfo.status==5){
				mSubmitBtn.setText("去评价");
			}else{
				mSubmitBtn.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Until the order has loaded only the back button acts.
		if(mOrderInfo == null && v.getId() != R.id.LButton){
			return;
		}
		if(v.getId()==R.id.LButton){
			this.finish();
		}else if(v.getId() == R.id.name){
			Intent in = new Intent(this,ActivityDetailActivity.class);
			// Only the goods id is sent to the activity detail screen, not the order.
			in.putExtra("extra_data", mOrderInfo.goodsid);
			startActivity(in);
		}else if(v.getId()==R.id.code_img){
			QrCodeDialog.createDailog(this, mImageLoader,mOrderInfo.qrCode);
		}else if(v.getId()==R.id.submit){
			if(mOrderInfo.status==1||mOrderInfo.status==2){
				Intent in = new Intent(this,PayActivity.class);
				// The pay screen receives only the order id, while the refund and evaluation
				// screens receive the whole OrderInfo.
				in.putExtra("extra_data", mOrderInfo.id);
				startActivity(in);
			}else if(mOrderInfo.status==3||mOrderInfo.status==4){
				Intent in = new Intent(this,RefundActivity.class);
				in.putExtra("extra_data", mOrderInfo);
				startActivity(in);
			}else if(mOrderInfo.status==5){
				Intent in = new Intent(this,EvaluationActivity.class);
				in.putExtra("extra_data", mOrderInfo);
				startActivity(in);
			}
		}
	}
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// Dismissed before the result is checked, so the dialog closes on failure as well.
		mDialog.dismiss();
		// Replaces the order with the server copy only when it loaded; a failure keeps what is shown.
		if(response.getResultCode() == 0){
			mOrderInfo = (OrderInfo) response.getResultData();
			setDataToView();
		}else{
			show(response.getResultDesc());
		}
	}

}
