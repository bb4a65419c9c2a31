package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK, which is not served here: sign-in through WeChat.
 */
public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		private static final long serialVersionUID = 1L;
		/** The code the backend exchanges for the user's WeChat account. */
		public String code;
	}
}
