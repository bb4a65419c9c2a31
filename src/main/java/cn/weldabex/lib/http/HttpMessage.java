/*
 * A contract that, for a message id and an untyped parameter object, supplies each part of an HTTP
 * request: URL, body, headers, params and method.
 */
package cn.weldabex.lib.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.params.HttpParams;

public interface HttpMessage {

	public String getUrl(int msgId, Object params);
	
	public HttpEntity getBody(int msgId, Object params);
	
	public Header[] getHeaders(int msgId, Object params);
	
	public HttpParams getParams(int msgId, Object params);
	
	public String getMethod(int msgId, Object params);
}
