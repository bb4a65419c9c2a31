package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK, which is not served here: sharing a message through WeChat.
 */
public final class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
	}

	public static class Resp extends BaseResp {
		private static final long serialVersionUID = 1L;
	}
}
