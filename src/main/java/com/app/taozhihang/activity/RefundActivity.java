/*
 * Shows one order handed in by the launching intent and lets the user ask for a refund (action
 * 4007) or an exchange (action 4009), each behind a progress dialog. onCreate binds the views and
 * listeners and then calls initData to fill them from the OrderInfo, so initData must run after
 * the view lookups. Both requests go to the order processor with the order id. onProcessUiResult
 * closes the dialog, then either shows the server's failure text or leaves the screen in a way
 * that depends on the action.
 */
package com.app.taozhihang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.view.alert.CustomAlterDialog;
import cn.weldabex.lib.view.alert.CustomProgressDialog;
import cn.weldabex.lib.view.alert.OnDailogListener;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.OrderInfo;
import com.app.taozhihang.logic.OrderProcessor;

public class RefundActivity extends BaseActivity implements View.OnClickListener{

	ImageView mImgView;
    TextView mTitle,mPrice,mCount,mStatus,mAbout;
    Button mRefund , mExchange;
    OrderInfo mOrderData;
    DefaultImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_refund);
		TextView title = (TextView)findViewById(R.id.title);
		Button lBtn = (Button)findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.refund_exchange);
		mImgView = (ImageView)findViewById(R.id.img);
		mTitle = (TextView)findViewById(R.id.name);
		mPrice = (TextView)findViewById(R.id.price);
		mCount = (TextView)findViewById(R.id.num);
		mStatus = (TextView)findViewById(R.id.status);
		mRefund = (Button)findViewById(R.id.refund);
		mExchange = (Button)findViewById(R.id.exchange);
		mAbout = (TextView)findViewById(R.id.about);
		mRefund.setOnClickListener(this);
		mExchange.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		initData();
	}
	
	private void initData() {
		mImageLoader  = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
		// The intent must carry extras with an OrderInfo under extra_data. Without extras,
		// getExtras() returns null and this line throws; an object of another type fails the cast.
		mOrderData = (OrderInfo) getIntent().getExtras().get("extra_data");
		// The order's image name is appended to a fixed upload path.
		mImageLoader.loadImage(mImgView, "http://www.images.example/Public/upload/" + mOrderData.imgUrl);
		mTitle.setText(mOrderData.name);
		mPrice.setText("总价："+mOrderData.price);
		mCount.setText("数量："+mOrderData.num);
		mStatus.setText(mOrderData.statusStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about:
			Intent in = new Intent(this,WebActivity.class);
			// WebActivity gets a page title in extra_data and a bundled asset page in extra_data2.
			in.putExtra("extra_data", "退款换券说明");
			in.putExtra("extra_data2", "file:///android_asset/return_directions.html");
			startActivity(in);
			break;
		case R.id.LButton:
		   	finish();                                                                          
			break;
		case R.id.refund:
			mDialog = CustomProgressDialog.createDialog(this, true, "正在退款...");
			mDialog.show();
			// The order id is sent as an Integer.
			processAction(OrderProcessor.getInstance(), 4007, mOrderData.id);
			break;
		case R.id.exchange:
			mDialog = CustomProgressDialog.createDialog(this, true, "正在换券...");
			mDialog.show();
			processAction(OrderProcessor.getInstance(), 4009, mOrderData.id);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// Both requests sent from this screen show mDialog first, so it is set by now and is
		// closed before any outcome is shown.
		mDialog.dismiss();
		if (response.getResultCode() == 0) {
		
			switch (request.getActionId()) {
			// An exchange shows a short notice and finishes at once. A refund waits instead: the
			// screen closes only when the alert's positive button is pressed, and the negative
			// callback does nothing.
			case 4009:
				show("换券成功");
				finish();
				break;
			case 4007:
				CustomAlterDialog.createDailog(this, new OnDailogListener(){

					@Override
					public void onPositiveButton() {
						RefundActivity.this.finish();
					}

					@Override
					public void onNegativeButton() {
					}}, "提示", "您的退款申请已提交", "确定", null, true);
				break;
			default:
				break;
			}
		}else {
			show(response.getResultDesc());
		}	
	}
}
