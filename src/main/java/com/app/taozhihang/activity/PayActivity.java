/*
 * Shows an order loaded by id and lets the user pay it with Alipay or WeChat. onCreate requests
 * the order with action 4008. The pay button requests payment data with 4006 for Alipay or 4005
 * for WeChat, then hands it to that SDK on a worker thread. The Alipay outcome returns through
 * mHandler. The WeChat outcome is read in onResume from the static WXPayEntryActivity.mResult.
 * Either success leads to payResultPage.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.alert.CustomProgressDialog;

import com.alipay.android.app.sdk.AliPay;
import com.app.taozhihang.R;
import com.app.taozhihang.bean.OrderInfo;
import com.app.taozhihang.logic.OrderProcessor;
import com.app.taozhihang.util.AlipayResult;
import com.app.taozhihang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	TextView mName;
	TextView mTime;
	TextView mPersonNum;
	TextView mPrice;
	TextView mTotalPrice;
	RelativeLayout mLayout1;
	RelativeLayout mLayout2;
	CheckBox mCheck1;
	CheckBox mCheck2;
	Button mPayBtn;
	/**
	 * Alipay until a row or checkbox for WeChat is tapped.
	 */
	String mPayType = PayMethodIds.AliPay;
	/**
	 * Null until the 4008 result arrives; the pay button does nothing before then.
	 */
	OrderInfo mOrderInfo;
	/**
	 * Replaced on each submission; onProcessUiResult dismisses whichever dialog was shown last.
	 */
	CustomProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);

		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.order_pay);
		
		mName = (TextView)findViewById(R.id.name);
		mTime = (TextView)findViewById(R.id.time);
		mPersonNum = (TextView)findViewById(R.id.person_num);
		mPrice = (TextView)findViewById(R.id.price);
		mTotalPrice = (TextView)findViewById(R.id.total_price);
		mLayout1 = (RelativeLayout)findViewById(R.id.layout1);
		mLayout2 = (RelativeLayout)findViewById(R.id.layout2);
		mCheck1 = (CheckBox)findViewById(R.id.check1);
		mCheck2 = (CheckBox)findViewById(R.id.check2);
		mPayBtn = (Button)findViewById(R.id.pay);
		
		mLayout1.setOnClickListener(this);
		mLayout2.setOnClickListener(this);
		mCheck1.setOnClickListener(this);
		mCheck2.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
		
		// Resets the shared WeChat result so a success left from an earlier payment does not
		// trigger payResultPage in onResume.
		WXPayEntryActivity.mResult = -1;
		
		mDialog = CustomProgressDialog.createDialog(this,true,"正在加载中...");
		mDialog.show();
		processAction(OrderProcessor.getInstance(),
				4008,getIntent().getExtras().get("extra_data"));
	}
	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("PayActivity","onResume------------");
		// Returning from WeChat lands here; a success code in the static result opens the result
		// page.
		if(WXPayEntryActivity.mResult == R.string.errcode_success){
			payResultPage();
		}
	}
	@Override
	public void onClick(View v) {
		// The row and its checkbox both select a method, and both boxes are set by hand so they
		// behave as a single choice.
		switch(v.getId()){
		case R.id.layout1:
		case R.id.check1:
			mPayType = PayMethodIds.AliPay;
			mCheck1.setChecked(true);
			mCheck2.setChecked(false);
			break;
		case R.id.layout2:
		case R.id.check2:
			mPayType = PayMethodIds.WXPay;
			mCheck1.setChecked(false);
			mCheck2.setChecked(true);
			break;
		case R.id.pay:
			if(mOrderInfo == null){		// the order has not loaded
				break;
			}
			mDialog = CustomProgressDialog.createDialog(this,false,"正在提交支付...");
			mDialog.show();
			// The chosen code decides which action fetches payment data for the loaded order id.
			if(mPayType.equals(PayMethodIds.AliPay)){		//支付宝
				processAction(OrderProcessor.getInstance(),
						4006,mOrderInfo.id);
			}else if(mPayType.equals(PayMethodIds.WXPay)){	//微信
				processAction(OrderProcessor.getInstance(),
						4005,mOrderInfo.id);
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
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		mDialog.dismiss();
		switch(request.getActionId()){
		case 4008:
			if(response.getResultCode() == 0){
				if(response.getResultData() != null){
					mOrderInfo = (OrderInfo)response.getResultData();
					
					mName.setText(mOrderInfo.name);
					mTime.setText(mOrderInfo.startDate);
					mTotalPrice.setText(mOrderInfo.price);
					// Builds the head-count text. Example: 2 adults and 1 child give "成人2+儿童1";
					// only 1 child gives "儿童1"; none gives an empty string.
					String tmp = "";
					if(mOrderInfo.adultsNum > 0){
						tmp = tmp + "成人" + mOrderInfo.adultsNum;
					}
					if(mOrderInfo.childNum > 0){
						if(!StringUtil.isNullOrEmpty(tmp)){
							tmp = tmp + "+";
						}
						tmp = tmp + "儿童" + mOrderInfo.childNum;
					}
					mPersonNum.setText(tmp);
				}
			}else{
				show(response.getResultDesc());
			}
			break;
		case 4006:
			mDialog.dismiss();
			if(response.getResultCode() == 0){
				if(response.getResultData() != null){
					sendAlipy(response);
				}
			}else{
				show(response.getResultDesc());
			}
			break;
		case 4005:
			mDialog.dismiss();
			if(response.getResultCode() == 0){
				if(response.getResultData() != null){
					sendWxpy(response);
				}
			}else{
				show(response.getResultDesc());
			}
			break;
		}
	}
	/**
	 * The Alipay pay call runs on a worker thread. Its result string is posted to mHandler as
	 * message 3, with arg1 set to 1 on success. If decoding throws, the undecoded payload is used.
	 */
	private void sendAlipy(final Response response){
		new Thread(){
			public void run(){
				AliPay alipay=new AliPay(PayActivity.this, mHandler);  
				String resultData = (String)response.getResultData();
				try {
					resultData = URLDecoder.decode(resultData,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
				 //开始商户账号支付
				 String result=alipay.pay(resultData);
				 Logger.d("PayActivity","result:"+result);
				Message msg = new Message();  
				msg.what = 3;  
				msg.obj = result;
				// "9000" in the Alipay result marks a successful payment
				if(result.indexOf("9000") != -1){
					msg.arg1 = 1;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Checks that WeChat is installed and supports the API; otherwise posts message 2 or 1. A sent
	 * request reports back only through WXPayEntryActivity.mResult, checked in onResume.
	 */
	private void sendWxpy(final Response response){
		new Thread(){
			public void run(){
				IWXAPI msgApi = WXAPIFactory.createWXAPI(PayActivity.this, null);
				if(msgApi.isWXAppInstalled()){
					if (msgApi.isWXAppSupportAPI()){
						msgApi.registerApp("YOUR_WX_APP_ID");
						PayReq req = (PayReq)response.getResultData();
						msgApi.sendReq(req);
					}else{
						mHandler.sendEmptyMessage(1);
					}
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			AlipayResult result = new AlipayResult((String)msg.obj);
			Logger.d("PayActivity","handleMessage.....");
			if(msg.what == 3){
				if(!StringUtil.isNullOrEmpty(result.getResult())){
					show(result.getResult());
				}
				if(msg.arg1 == 1){
					payResultPage();
				}
			}else if(msg.what == 1){
				Toast.makeText(PayActivity.this, "您安装的微信应用版本不支持支付，请及时更新", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 2){
				Toast.makeText(PayActivity.this, "微信应用还未安装，请安装后再选择微信支付", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Needs mOrderInfo loaded and a nonzero id. It passes the order to PayResultActivity and
	 * finishes this screen so Back does not return to payment.
	 */
	private void payResultPage(){
		if(mOrderInfo.id != 0){
			Intent in = new Intent(PayActivity.this,PayResultActivity.class);
			in.putExtra("extra_data", mOrderInfo);
			startActivity(in);
			finish();
		}
	}
	/**
	 * Method codes are compared with equals against mPayType.
	 */
	public interface PayMethodIds{
		String AliPay = "2";
		String WXPay = "3";
	}
}
