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
 * of a LocationClient. aa posts the form cT to cR and hands the reply entity to do_, which turns
 * {"latitude":..,"longitude":..} into the BDLocation given to the client's listeners.
 */
class Y {

	/** Network mode: 1 and 4 send every other attempt through the proxy S:T. */
	static int R_2;
	static String S;
	static int T;
	/** Rounds in a row whose every attempt failed. */
	static int W_2;

	List<NameValuePair> cT;
	String cR;
	HttpEntity cS;
	/** Attempts per round. */
	int c0 = 3;
	/** Set while a round runs. */
	volatile boolean a_3;

	private final LocationClient mClient;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	Y(LocationClient client) {
		mClient = client;
	}

	void request() {
		if (!a_3) {
			a_3 = true;
			new aa(this).start();
		}
	}

	/** Builds the form that is posted. */
	void T() {
		cT = new ArrayList<NameValuePair>();
		cT.add(new BasicNameValuePair("coor", "bd09ll"));
	}

	/** Drops the reply of an earlier round. */
	static void access$2500(Y y) {
		y.cS = null;
	}

	void do_(boolean ok) {
		if (!ok) {
			return;
		}
		try {
			JSONObject json = new JSONObject(EntityUtils.toString(cS, "UTF-8"));
			final BDLocation location = new BDLocation();
			location.setLatitude(json.getDouble("latitude"));
			location.setLongitude(json.getDouble("longitude"));
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mClient.deliver(Y.this, location);
				}
			});
		} catch (Exception e) {
			Log.d("baidu_location_service", "bad location reply", e);
		}
	}
}
