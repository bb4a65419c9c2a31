/*
 * Serves action ids 3001, 3003 and 3004 by issuing GET requests to fixed URLs, and ignores every
 * other id. Each response's "error" object is first copied into the Response by commonParsedData.
 * Its "data" is then turned into a list of AdvertInfo, a list of CityInfo, or one VersionInfo,
 * which becomes the result data. Any JSON error while building these sets the result code to
 * PARSE_ERROR.
 */
package com.app.taozhihang.logic;

import android.content.Context;

import cn.weldabex.lib.common.BaseActionResultCode;
import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.ExecutorSupport;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.app.taozhihang.TaoApp;
import com.app.taozhihang.bean.AdvertInfo;
import com.app.taozhihang.bean.CityInfo;
import com.app.taozhihang.bean.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonProcessor extends BaseHttpProcessor {

	private static final String TAG = "CommonProcessor";

	private static CommonProcessor sSingleton;

	protected CommonProcessor(Executor executor, Context context) {
		super(executor);
	}

	public static synchronized CommonProcessor getInstance() {
		if (sSingleton == null) {
			sSingleton = new CommonProcessor(ExecutorSupport.getExecutor(),
					TaoApp.getContext());
		}
		return sSingleton;
	}

	@Override
	public Runnable getProcessRunnable(final Request request) {
		return new Runnable() {

			@Override
			public void run() {
				// Only these three ids trigger connect; any other id returns without sending
				// anything.
				switch (request.getActionId()) {
				case 3001:
				case 3003:
				case 3004:
					connect(request);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public String getUrl(int httpRequestId, Object requestParams) {
		// Ids without a case return an empty URL.
		String strUrl = "";

		switch (httpRequestId) {
		case 3001:
			// The page number and page size (page 1, five items) are fixed in the query string.
			strUrl = "https://www.server.example/index.php/Api/Ads/getAdsList?page=1&pagecount=5";
			break;
		case 3003:
			strUrl = "https://www.server.example/index.php/Api/Goods/getCityList";
			break;
		case 3004:
			strUrl = "https://www.server.example/index.php/Api/Login/GetVersionInfo?type=2";
			break;
		default:
			break;
		}
		return strUrl;
	}

	@Override
	public String getMethod(int httpRequestId, Object requestParams) {
		return "GET";
	}

	@Override
	public HttpEntity getBody(int httpRequestId, Object requestParams) {
		UrlEncodedFormEntity body = null;
		try {
			Request request = (Request) requestParams;
			// requestParams must be a Request carrying a Map<String, String>; a null map gives an
			// empty form, and an encoding failure leaves the body null.
			body = new UrlEncodedFormEntity(
					getParameter((Map<String, String>) request.getData()),
					HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, "getBody UnsupportedEncodingException", e);
		}
		return body;
	}

	@Override
	protected void processRespContent(Request request, String respContent,
			Response response) {
		int actionId = request.getActionId();

		switch (actionId) {
		case 3001: {
			try {
				// commonParsedData sets the result code and message first, so a later
				// JSONException here replaces that code with PARSE_ERROR.
				JSONArray dataArr = commonParsedData(respContent, response)
						.optJSONArray("data");

				// A missing or empty "data" array leaves the result data unset rather than setting
				// an empty list.
				if (dataArr != null && dataArr.length() > 0) {
					ArrayList<AdvertInfo> responseData = new ArrayList<AdvertInfo>();
					JSONObject rootJson = null;
					AdvertInfo item = null;
					for (int i = 0; i < dataArr.length(); i++) {
						item = new AdvertInfo();
						rootJson = dataArr.getJSONObject(i);
						// Absent fields default to 0 or "", but a present field of the wrong type
						// throws; the list is set only after the loop, so any such error drops the
						// whole list.
						item.adsid = rootJson.has("adsid") ? rootJson
								.getInt("adsid") : 0;
						item.imagename = rootJson.has("imagename") ? rootJson
								.getString("imagename") : "";
						item.tittle = rootJson.has("tittle") ? rootJson
								.getString("tittle") : "";
						item.linktype = rootJson.has("linktype") ? rootJson
								.getInt("linktype") : 0;
						item.position = rootJson.has("position") ? rootJson
								.getInt("position") : 0;
						item.link = rootJson.has("link") ? rootJson
								.getInt("link") : 0;
						responseData.add(item);
					}
					response.setResultData(responseData);
				}
			} catch (JSONException e) {
				response.setResultCode(BaseActionResultCode.PARSE_ERROR);
			}
			break;
		}
		case 3003: {
			try {
				JSONArray dataArr = commonParsedData(respContent, response)
						.optJSONArray("data");

				if (dataArr != null && dataArr.length() > 0) {
					ArrayList<CityInfo> responseData = new ArrayList<CityInfo>();
					JSONObject rootJson = null;
					CityInfo item = null;
					for (int i = 0; i < dataArr.length(); i++) {
						item = new CityInfo();
						rootJson = dataArr.getJSONObject(i);
						// The server's "zoneid" and "city" map to id and name.
						item.id = rootJson.has("zoneid") ? rootJson
								.getInt("zoneid") : 0;
						item.name = rootJson.has("city") ? rootJson
								.getString("city") : "";
						responseData.add(item);
					}
					response.setResultData(responseData);
				}
			} catch (JSONException e) {
				response.setResultCode(BaseActionResultCode.PARSE_ERROR);
			}
			break;
		}
		case 3004: {
			try {
				// optJSONObject gives null when "data" is absent, and the calls below then throw;
				// the broad catch turns that case into PARSE_ERROR too.
				JSONObject rootJson = commonParsedData(respContent, response)
						.optJSONObject("data");

				VersionInfo item = new VersionInfo();
				// The opt getters fall back to 0 or "" for any missing field, so a partial object
				// still yields a VersionInfo.
				item.versionId = rootJson.optInt("versionno");
				item.message = rootJson.optString("notice");
				item.must = rootJson.optInt("forceflag");
				item.url = rootJson.optString("updateaddr");
				response.setResultData(item);

			} catch (Exception e) {
				response.setResultCode(BaseActionResultCode.PARSE_ERROR);
			}
			break;
		}
		default:
			break;
		}
	}
}
