/*
 * Shared integer result codes for actions, where zero means success and the 4001 to 4006 values
 * mark separate kinds of failure.
 */
package cn.weldabex.lib.common;

public interface BaseActionResultCode {
	
	static final int ACTION_SUCESS = 0;
	
	static final int ACTION_FAIL = 4001;
	
	static final int NETWORK_ERROR = 4002;
	
	static final int PARSE_ERROR = 4003;
	
	static final int NETWORK_TIMEOUT = 4004;
	
	static final int CAUGHT_EXCEPTION = 4005;
	
	static final int HOST_CONNECT_ERROR = 4006;
}
