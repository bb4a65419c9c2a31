package com.app.taozhihang.common;

import android.os.Bundle;

import cn.weldabex.lib.ui.BaseActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * A screen that asks for the device's position while it exists: the location client starts when
 * the screen is created and stops when it is destroyed; each position arrives in
 * onReceiveLocation.
 */
public abstract class LocationBaseActivity extends BaseActivity implements BDLocationListener {

	protected LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context keeps the client from holding on to this screen.
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener is registered before start so the first position isn't missed.
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Subclasses that override onDestroy must call super, or the client keeps running.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
	}
}
