/*
 * Defines the shared base for the app's HTTP processors: it routes responses by status code, reads
 * bodies as UTF-8 and inspects the JSON "error" object before handing the content to a subclass. A
 * 405 error code on a 200 response opens the login screen instead of parsing. Non-200 error
 * statuses copy the server's code and message into the Response. Headers are chosen per request id
 * from stored user data, and a helper flattens a parameter map into form pairs. Subclasses supply
 * the URL, method, body, runnable and processRespContent.
 */
package com.app.taozhihang.logic;

import android.content.Intent;

import cn.weldabex.lib.common.BaseActionResultCode;
import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.AbstractHttpProcessor;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.app.taozhihang.TaoApp;
import com.app.taozhihang.db.UserInfoPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpProcessor extends AbstractHttpProcessor {

	private static final String TAG = "BaseHttpProcessor";

	/**
	 * 401 is handled with the HttpStatus constants, so a bad token gets the same error handling as
	 * the other failure statuses.
	 */
	private static final int HTTP_BAD_TOKEN = 401;

	protected BaseHttpProcessor(Executor executor) {
		super(executor);
	}

	@Override
	protected void processHttpResponse(Request request, HttpResponse httpResp,
			Response response) {
		// 200 goes to processHttpOk, and 400, 401, 403, 404 and 500 go to processHttpNotOk; any
		// other status, such as 302 or 502, matches no case and leaves the Response untouched.
		int responseStatusCode = httpResp.getStatusLine().getStatusCode();
		switch (responseStatusCode) {
		case HttpStatus.SC_OK: {
			processHttpOk(request, httpResp, response);
			break;
		}
		case HttpStatus.SC_BAD_REQUEST:
		case HTTP_BAD_TOKEN:
		case HttpStatus.SC_FORBIDDEN:
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_INTERNAL_SERVER_ERROR: {
			processHttpNotOk(request, httpResp, response);
			break;
		}
		}
	}

	protected void processHttpOk(Request request, HttpResponse httpResp,
			Response response) {
		try {
			String respContent = handleResponse(httpResp);
			Logger.d(TAG, "ActionId: " + request.getActionId()
					+ " Resp Content: " + respContent);

			// getJSONObject throws when "error" is absent, and that JSONException is only printed,
			// so a 200 body without "error" never reaches processRespContent.
			JSONObject rootJson = new JSONObject(respContent)
					.getJSONObject("error");
			if (rootJson.has("code")) {
				// On Android, getString coerces a number to its text, so both 405 and "405" match
				// the check below.
				String code = rootJson.getString("code");
				// Code 405 means the session is no longer valid: ask for login again
				if (code.equals("405")) {
					Intent intent = new Intent("com.app.taozhihang.action.LOGIN");
					// NEW_TASK is required because the activity is started from the application
					// context rather than an activity; the Response is left unfilled in this
					// branch.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					TaoApp.getContext().startActivity(intent);
				} else {
					processRespContent(request, respContent, response);
				}
			} else {
				processRespContent(request, respContent, response);
			}
		} catch (IOException e) {
			Logger.e(TAG, "processHttpOk IOException", e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void processHttpNotOk(Request request, HttpResponse httpResp,
			Response response) {
		try {
			// Any failure to read or parse the error body is only logged, leaving the Response's
			// result code as it was.
			pretreatResult(request, handleResponse(httpResp), response);
		} catch (IOException e) {
			Logger.e(TAG, "processHttpNotOk handleResponse IOException", e);
		} catch (JSONException je) {
			Logger.e(TAG, "processHttpNotOk pretreatResult JSONException", je);
		}
	}

	protected abstract void processRespContent(Request request,
			String respContent, Response response);

	private void pretreatResult(Request request, String respContent,
			Response response) throws JSONException {
		Logger.d(TAG, "ActionId: " + request.getActionId()
				+ " Resp pretreatResult: " + respContent);
		JSONObject errObject = new JSONObject(respContent).getJSONObject("error");
		// getInt and getString throw if "code" or "msg" is missing, and processHttpNotOk catches
		// that.
		response.setResultCode(errObject.getInt("code"));
		response.setResultDesc(errObject.getString("msg"));
	}

	public String handleResponse(HttpResponse httpResp) throws IOException {
		String content = null;
		// With no entity the method returns null. Otherwise the bytes are decoded as UTF-8
		// whatever charset the server declares.
		HttpEntity entity = httpResp.getEntity();

		if (entity != null) {
			byte[] b = EntityUtils.toByteArray(entity);
			content = new String(b, HTTP.UTF_8);
		}
		return content;
	}

	@Override
	public Header[] getHeaders(int httpRequestId, Object requestParams) {
		// Example: id 1001 gets null (no extra headers), ids 2001 to 2003 get only os=2, and any
		// other id gets uid, token, zoneid and os, so cityId 12 sends zoneid "12".
		Header[] header = null;
		switch (httpRequestId) {
		case 1001:
			break;
		case 2001:
		case 2002:
		case 2003:
			header = new BasicHeader[1];
			header[0] = new BasicHeader("os", "2");
			break;
		default:
			Logger.d(TAG, "uid:" + UserInfoPreferences.getInstance().getUserId());
			Logger.d(TAG, "zoneid:" + UserInfoPreferences.getInstance().getCityId());
			header = new BasicHeader[4];
			header[0] = new BasicHeader("uid", UserInfoPreferences
					.getInstance().getUserId());
			header[1] = new BasicHeader("token", UserInfoPreferences
					.getInstance().getToken());
			header[2] = new BasicHeader("zoneid", Integer
					.toString(UserInfoPreferences.getInstance().getCityId()));
			header[3] = new BasicHeader("os", "2");
		}
		return header;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Returns null only when the text is not valid JSON; if the root parses but "error", "code" or
	 * "msg" is missing, the root is still returned and the result code becomes PARSE_ERROR.
	 */
	protected JSONObject commonParsedData(String respContent, Response response) {
		JSONObject rootJson = null;
		try {
			rootJson = new JSONObject(respContent);
			JSONObject errObject = rootJson.getJSONObject("error");
			int resultCode = errObject.getInt("code");
			String resultDesc = errObject.getString("msg");
			response.setResultCode(resultCode);
			response.setResultDesc(resultDesc);
		} catch (JSONException e) {
			Logger.e(TAG, "commonParsedData excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
		return rootJson;
	}

	protected ArrayList<NameValuePair> getParameter(
			Map<String, String> parameters) {
		// Pairs follow the map's iteration order, one per key; a null map yields an empty list,
		// and each key and value is written to the debug log.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		if (parameters != null) {
			Set<String> keys = parameters.keySet();
			Iterator<String> i = keys.iterator();
			String key;
			while (i.hasNext()) {
				key = i.next();
				params.add(new BasicNameValuePair(key, parameters.get(key)));
				Logger.d(TAG, key + "=" + parameters.get(key));
			}
		}
		return params;
	}
}
