package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK, which is not served here: start() asks once for this
 * device's position (through LocationRequest and LocationRequestThread, at the location endpoint
 * that LocationEndpoint names) and hands it to the registered listeners on the main thread until
 * stop().
 */
public class LocationClient {

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private LocationRequest mRequest;

	/**
	 * The context is ignored in this stub, unlike the Baidu client.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		if (mRequest == null) {
			mRequest = new LocationRequest(this);
			mRequest.request();
		}
	}

	public void stop() {
		mRequest = null;
	}

	void deliver(LocationRequest from, BDLocation location) {
		if (from == mRequest) {
			for (BDLocationListener listener : mListeners) {
				listener.onReceiveLocation(location);
			}
		}
	}
}
