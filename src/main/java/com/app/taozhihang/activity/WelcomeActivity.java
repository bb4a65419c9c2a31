/*
 * Shows either a guide pager on first use or a welcome screen that, after two seconds, opens the
 * main screen through its action. Scrolling on from guide page index 2 opens the main screen and
 * CommonPreferences records the guide as done. A result for request 2003 opens the main screen on
 * result code 0 and the login screen otherwise, and each path finishes this screen.
 */
package com.app.taozhihang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.jpush.android.api.JPushInterface;

import com.app.taozhihang.R;
import com.app.taozhihang.TaoApp;
import com.app.taozhihang.adapter.GuidePageAdapter;
import com.app.taozhihang.bean.UserInfo;
import com.app.taozhihang.db.CommonPreferences;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.HashMap;

public class WelcomeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	
	private int mCurrentIndex;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Builds the 2003 request from the stored user id and the saved login token, with
				// type "4"; its answer arrives in onProcessUiResult.
				UserInfo userInfo = CommonPreferences.getInstance().getLoginUserInfo();
				HashMap<String, String> requstData = new HashMap<String, String>();
				requstData.put("uid", UserInfoPreferences.getInstance().getUserId());;
				requstData.put("token", userInfo.token);
				requstData.put("type", "4");
				processAction(OwnerProcessor.getInstance(), 2003, requstData);
				break;
				
			case 1:
				startLogin();
				break;
			case 2:
				startMainTabMy();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ViewPager guidePager = (ViewPager) findViewById(R.id.guidePager);
		if (CommonPreferences.getInstance().isNeedGuide()) {
			findViewById(R.id.welcome_id).setVisibility(View.GONE);
			guidePager.setVisibility(View.VISIBLE);
			mCurrentIndex = 0;
			guidePager.setOnPageChangeListener(this);
			guidePager.setAdapter(new GuidePageAdapter(this));
		} else {
			// Without the guide, message 2 after 2000 ms opens the main screen.
			mHandler.sendEmptyMessageDelayed(2, 2000);
		}
	}

	private void startMainTabMy() {
		// Implicit actions open the next screen, and finish removes this one so back does not
		// return to it.
		Intent intent = new Intent("com.app.taozhihang.action.MAIN");
		startActivity(intent);
		finish();
	}

	private void startLogin() {
		Intent intent = new Intent("com.app.taozhihang.action.LOGIN");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before its two seconds opens nothing after it.
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// Two presses within 3000 ms close the screen. Example: a press at t stores t and shows
		// the hint; another at t+2000 finishes, but one at t+4000 stores the new time and shows
		// the hint again.
		if (System.currentTimeMillis() - TaoApp.mFirstTime < 3000) {
			finish();
		} else {
			TaoApp.mFirstTime = System.currentTimeMillis();
			show(R.string.exit_system);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Past the last page, once: the guide is marked done as the main screen is asked for.
		if (mCurrentIndex == 2 && CommonPreferences.getInstance().isNeedGuide()) {
			mHandler.sendEmptyMessage(2);
			CommonPreferences.getInstance().setNeedGuide(false);
		}
		// Updated after the check, so the check sees the position from the previous callback, not
		// the one reported now.
		mCurrentIndex = position;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		if (response.getResultCode() == 0) {
			startMainTabMy();
		} else {
			startLogin();
		}
	}
}
