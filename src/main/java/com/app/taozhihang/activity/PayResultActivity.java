/*
 * Confirms a paid order: it takes the OrderInfo passed by PayActivity, re-requests it by id with
 * action 4008, and shows its name, code and QR image. The back button is hidden, and
 * continue-shopping returns to MainActivity.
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
import cn.weldabex.lib.view.alert.CustomProgressDialog;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.OrderInfo;
import com.app.taozhihang.logic.OrderProcessor;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
	Button mShopping;
	TextView mName;
	TextView mCode;
	ImageView mCodeImg;
	OrderInfo mOrderInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		// Hidden, leaving continue-shopping as the screen's own way out.
		lBtn.setVisibility(View.INVISIBLE);
		title.setText(R.string.pay_result);
		
		mShopping = (Button)findViewById(R.id.continue_shopping);
		mName = (TextView)findViewById(R.id.name);
		mCode = (TextView)findViewById(R.id.code);
		mCodeImg = (ImageView)findViewById(R.id.code_img);
		mShopping.setOnClickListener(this);
		
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.listpic_default,1,ImageType.AVATAR_IMG,false,0));
		
		// Only the id of the passed order is used, to fetch fresh details.
		mOrderInfo = (OrderInfo)getIntent().getExtras().get("extra_data");
		mDialog = CustomProgressDialog.createDialog(this,true,"正在获取订单信息...");
		mDialog.show();
		processAction(OrderProcessor.getInstance(),
				4008,mOrderInfo.id);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.continue_shopping:
			// Opens MainActivity and finishes so this screen is not left behind it.
			Intent in = new Intent(PayResultActivity.this,MainActivity.class);
			startActivity(in);
			finish();
			break;
		}
	}
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// Dismissed for every result, success or failure.
		mDialog.dismiss();
		if(response.getResultCode() == 0){
			// The fetched order replaces the one passed in. The QR image URL is the upload base
			// path with qrCode appended.
			mOrderInfo = (OrderInfo)response.getResultData();
			mName.setText(mOrderInfo.name);
			mCode.setText(mOrderInfo.psw);
			mImageLoader.loadImage(mCodeImg, "http://www.media-host.example/Public/upload/" + mOrderInfo.qrCode);
		}else{
			show(response.getResultDesc());
		}
	}
}
