package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK, which is not served here: told each position the
 * location client gets.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
