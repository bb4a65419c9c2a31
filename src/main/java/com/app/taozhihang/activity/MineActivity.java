/*
 * Shows the signed-in user's profile page, with avatar, name, badge counters and entries to
 * orders, favourites, vouchers, frequent contacts, sharing, messages and an about page. Each
 * onResume sends action 2007 and reloads the avatar and name, and a successful 2007 answer fills
 * the counters from UserInfoPreferences. The sign-out entry sends 2021; when that succeeds, the
 * login screen opens and quit() is called.
 */
package com.app.taozhihang.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.CircleImageView;

import com.app.taozhihang.R;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.OwnerProcessor;

public class MineActivity extends BaseActivity implements View.OnClickListener{

	Button mSignOut;
	LinearLayout mOrderLy;
	LinearLayout mCollectLy;
	LinearLayout mVouchersLy; 
	LinearLayout mCommonPersonLy;
	LinearLayout mGiftLy;
	LinearLayout mMessageLy;
	LinearLayout mAboutLy;
	
	CircleImageView mHeadImg;
	TextView mName;
	/**
	 * Of these counters, only num1, num2, num3 and num6 are written by this class.
	 */
	TextView mNum1;
	TextView mNum2;
	TextView mNum3;
	TextView mNum4;
	TextView mNum5;
	TextView mNum6;
	TextView mNum7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.mine);
		Button rBtn = (Button) findViewById(R.id.RButton);
		// A drawable needs bounds before setCompoundDrawables will draw it, so the home icon gets
		// bounds at its minimum size.
		Drawable btnDrawable = getResources().getDrawable(R.drawable.home);
		btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
		rBtn.setCompoundDrawables(null, null, btnDrawable, null);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);
		
		mOrderLy = (LinearLayout) findViewById(R.id.order_layout);
		mCollectLy = (LinearLayout) findViewById(R.id.collect_layout);
		mVouchersLy = (LinearLayout) findViewById(R.id.vouchers_layout); 
		mCommonPersonLy = (LinearLayout) findViewById(R.id.common_layout);
		mGiftLy = (LinearLayout) findViewById(R.id.gift_layout);
		mMessageLy = (LinearLayout) findViewById(R.id.message_layout);
		mAboutLy = (LinearLayout) findViewById(R.id.about_layout);
		
		mHeadImg = (CircleImageView) findViewById(R.id.head);
		mName = (TextView) findViewById(R.id.name);
		mNum1 = (TextView) findViewById(R.id.num1);
		mNum2 = (TextView) findViewById(R.id.num2);
		mNum3 = (TextView) findViewById(R.id.num3);
		mNum4 = (TextView) findViewById(R.id.num4);
		mNum5 = (TextView) findViewById(R.id.num5);
		mNum6 = (TextView) findViewById(R.id.num6);
		mNum7 = (TextView) findViewById(R.id.num7);
		
		mSignOut = (Button) findViewById(R.id.sign_out);
		
		mOrderLy.setOnClickListener(this);
		mCollectLy.setOnClickListener(this);
		mVouchersLy.setOnClickListener(this);
		mCommonPersonLy.setOnClickListener(this);
		mGiftLy.setOnClickListener(this);
		mMessageLy.setOnClickListener(this);
		mAboutLy.setOnClickListener(this);
		mName.setOnClickListener(this);
		mSignOut.setOnClickListener(this);
		mHeadImg.setOnClickListener(this);
		
		// The placeholder avatar follows the stored sex: the male picture only for 男, the female
		// picture for any other value.
		if(UserInfoPreferences.getInstance().getSex().equals("男")){
			mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.man, 1, ImageType.AVATAR_IMG, false, 0));
		}else{
			mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.female, 1, ImageType.AVATAR_IMG, false, 0));
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this page, so the counters are requested again after visits to
		// the screens opened from here.
		processAction(OwnerProcessor.getInstance(), 2007, null);
		// The avatar path stored in preferences is appended to the upload base address.
		mImageLoader.loadImage(mHeadImg, "http://www.shop.example/Public/upload/" + 
				UserInfoPreferences.getInstance().getUserHeadImg());
		// Falls back to the user id when no nickname is stored.
		if(StringUtil.isNullOrEmpty(UserInfoPreferences.getInstance().getUserNickname())){
			mName.setText(UserInfoPreferences.getInstance().getUserId());
		}else{
			mName.setText(UserInfoPreferences.getInstance().getUserNickname());
		}
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.name:
		case R.id.head:
			in = new Intent(this, OwnerInfoActivity.class);
			startActivity(in);
			break;
		case R.id.LButton:
		// Both title-bar buttons only finish this page.
		case R.id.RButton:
			finish();
			break;
		case R.id.order_layout:
			in = new Intent(this, OrderListActivity.class);
			startActivity(in);
			break;
		case R.id.collect_layout:
			in = new Intent(this, CollectActivity.class);
			startActivity(in);
			break;
		case R.id.vouchers_layout:
			in = new Intent(this, VoucherActivity.class);
			startActivity(in);
			break;
		case R.id.common_layout:
			in = new Intent(this, CommonPersonActivity.class);
			startActivity(in);
			break;
		case R.id.gift_layout:
			in = new Intent(this, ShareActivity.class);
			startActivity(in);
			break;
		case R.id.message_layout:
			in = new Intent(this, StationLetterActivity.class);
			startActivity(in);
			break;
		case R.id.about_layout:
			in = new Intent(this, WebActivity.class);
			// WebActivity gets a title in extra_data and a bundled asset page in extra_data2.
			in.putExtra("extra_data", "关于淘知行");
			in.putExtra("extra_data2", "file:///android_asset/about.html");
			startActivity(in);
			break;
		case R.id.sign_out:
			// Sign-out only sends action 2021; the screen changes once that answer succeeds.
			processAction(OwnerProcessor.getInstance(), 2021, null);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// A nonzero result code gets no handling here beyond the base class.
		if(response.getResultCode() == 0){
			// The counters are read from UserInfoPreferences rather than from the response object.
			if(request.getActionId() == 2007){
				UserInfoPreferences pre = UserInfoPreferences.getInstance();
				// Every answer writes the counters, blank at zero as the layout starts.
				mNum1.setText(pre.getOrderCount() > 0 ? Integer.toString(pre.getOrderCount()) : "");
				mNum2.setText(pre.getCollectCount() > 0 ? Integer.toString(pre.getCollectCount()) : "");
				mNum3.setText(pre.getCouponCount() > 0 ? Integer.toString(pre.getCouponCount()) : "");
				mNum6.setText(pre.getMailCount() > 0 ? Integer.toString(pre.getMailCount()) : "");
			}else if(request.getActionId() == 2021){
				// After a successful sign-out, the login screen is started before quit() is
				// called.
				Intent in = new Intent(this, LoginActivity.class);
				startActivity(in);
				quit();
			}
		}
	}
}
