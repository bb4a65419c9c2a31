/*
 * Sends a request's raw bytes as a multipart POST and returns the name the server saved them
 * under. Every action id connects; only id 1001 adds the upload path to the base host. Through the
 * base class, id 1001 also gets no extra headers. The reply goes through commonParsedData, and on
 * result code 0 the first "data" element's "savename" becomes the result data.
 */
package com.app.taozhihang.logic;

import android.content.Context;

import cn.weldabex.lib.common.BaseActionResultCode;
import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.ExecutorSupport;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.utils.StringUtil;

import com.app.taozhihang.TaoApp;

import java.nio.charset.Charset;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileHttpProcessor extends BaseHttpProcessor {

	private static final String TAG = "FileHttpProcessor";

	private static FileHttpProcessor sSingleton;

	protected FileHttpProcessor(Executor executor, Context context) {
		super(executor);
	}

	public static synchronized FileHttpProcessor getInstance() {
		if (sSingleton == null) {
			sSingleton = new FileHttpProcessor(ExecutorSupport.getExecutor(),
					TaoApp.getContext());
		}
		return sSingleton;
	}

	@Override
	public Runnable getProcessRunnable(final Request request) {
		return new Runnable() {

			@Override
			public void run() {
				// No id filtering: every request given to this processor starts an HTTP exchange.
				connect(request);
			}
		};
	}

	@Override
	public String getUrl(int httpRequestId, Object requestParams) {
		// Ids other than 1001 are posted to the bare host URL.
		String strUrl = "http://www.server.example";
		switch (httpRequestId) {
		case 1001:
			strUrl = strUrl + "/index.php/Api/User/upload";
			break;
		default:
			break;
		}
		return strUrl;
	}

	@Override
	public String getMethod(int httpRequestId, Object requestParams) {
		return "POST";
	}

	@Override
	public HttpEntity getBody(int httpRequestId, Object requestParams) {
		Request request = (Request) requestParams;

		MultipartEntity multipartEntity = new MultipartEntity();
		try {
			// The request data must be a byte array; only IllegalArgumentException is caught, and
			// the part is sent as "file" with type image/x-jpg and name report.jpg.
			byte[] byteData = (byte[]) request.getData();
			ByteArrayBody reqBody = new ByteArrayBody(byteData, "image/x-jpg",
					"report.jpg");
			multipartEntity.addPart("file", reqBody);
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, "buildReportEntity IllegalArgumentException", e);
		}
		return multipartEntity;
	}

	@Override
	protected void processRespContent(Request request, String respContent,
			Response response) {
		try {
			JSONObject rootJsonObj = commonParsedData(respContent, response);
			String url = "";
			// The saved name is read only for result code 0. Example: data [{"savename":"a.jpg"}]
			// sets result data "a.jpg", while an empty array or an empty name leaves it unset.
			if (response.getResultCode() == 0) {
				if (rootJsonObj != null && rootJsonObj.has("data")) {
					JSONArray dataArr = rootJsonObj.optJSONArray("data");
					if (dataArr != null && dataArr.length() > 0) {
						url = dataArr.getJSONObject(0).getString("savename");
					}
				}
			}
			if (!StringUtil.isNullOrEmpty(url)) {
				response.setResultData(url);
			}
		} catch (JSONException e) {
			Logger.e(TAG, "processRespContent excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}

	/**
	 * Wraps the boundary in quotes in the multipart/form-data Content-Type value.
	 */
	private static class BoundaryMultipartEntity extends MultipartEntity {
		@Override
		protected String generateContentType(String boundary, Charset charset) {
			return "multipart/form-data; boundary=\"" + boundary + "\"";
		}
	}
}
