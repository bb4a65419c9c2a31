package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * Stand-in for the WeChat SDK, which is not served here: WeChat's answer to a request, carried
 * back to the app's entry activity in the intent.
 */
public class BaseResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Lacks ERR_OK (0, success), which the WeChat SDK defines.
	 */
	public interface ErrCode {
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
