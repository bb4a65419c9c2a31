package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK, which is not served here: a message to share.
 */
public class WXMediaMessage {

	/**
	 * Only a web page fits here; the WeChat SDK takes any IMediaObject.
	 */
	public WXWebpageObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
