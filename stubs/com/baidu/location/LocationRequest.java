package com.baidu.location;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for part of the Baidu location SDK, which is not served here: one location request
 * of a LocationClient. LocationRequestThread posts the form to url and hands the reply entity to
 * handleReply, which turns {"latitude":..,"longitude":..} into the BDLocation given to the
 * client's listeners.
 */
class LocationRequest {

	/** Network mode: 1 and 4 send every other attempt through the proxy proxyHost:proxyPort. */
	static int networkMode;
	static String proxyHost;
	static int proxyPort;
	/** Rounds in a row whose every attempt failed. */
	static int failedRounds;

	List<NameValuePair> form;
	String url;
	HttpEntity reply;
	/** Attempts per round. */
	int attempts = 3;
	/** Set while a round runs. */
	volatile boolean running;

	private final LocationClient mClient;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	LocationRequest(LocationClient client) {
		mClient = client;
	}

	void request() {
		if (!running) {
			running = true;
			new LocationRequestThread(this).start();
		}
	}

	/** Builds the form that is posted. */
	void buildForm() {
		form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("coor", "bd09ll"));
	}

	/** Drops the reply of an earlier round. */
	void clearReply() {
		reply = null;
	}

	void handleReply(boolean ok) {
		if (!ok) {
			return;
		}
		try {
			JSONObject json = new JSONObject(EntityUtils.toString(reply, "UTF-8"));
			final BDLocation location = new BDLocation();
			location.setLatitude(json.getDouble("latitude"));
			location.setLongitude(json.getDouble("longitude"));
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mClient.deliver(LocationRequest.this, location);
				}
			});
		} catch (Exception e) {
			Log.d("baidu_location_service", "bad location reply", e);
		}
	}
}
