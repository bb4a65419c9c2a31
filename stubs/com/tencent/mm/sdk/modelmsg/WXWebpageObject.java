package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK, which is not served here: a web page link inside a shared message.
 */
public class WXWebpageObject {

	public String webpageUrl;
}
