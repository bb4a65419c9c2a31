package com.baidu.location;

import cn.weldabex.lib.logic.AbstractHttpProcessor;

/**
 * Stand-in for part of the Baidu location SDK, which is not served here: where a location
 * request is posted (the backend stand-in's location endpoint under the backend setting).
 */
class LocationEndpoint {

	static String url() {
		return AbstractHttpProcessor.toBackendUrl("http://loc.location.example/location/ip");
	}
}
