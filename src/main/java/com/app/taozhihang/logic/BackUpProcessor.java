/*
 * Defines a processor that plugs into the shared HTTP pipeline but sends nothing for any action:
 * its runnable only reads the action id and never calls connect. Its URL is always empty and its
 * method is GET. It can build a form body from a request's data map. Its response hook also only
 * reads the action id, so the Response is never filled.
 */
package com.app.taozhihang.logic;

import android.content.Context;

import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.ExecutorSupport;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.app.taozhihang.TaoApp;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;

public class BackUpProcessor extends BaseHttpProcessor {

	private static final String TAG = "BackUpProcessor";

	private static BackUpProcessor sSingleton;

	protected BackUpProcessor(Executor executor, Context context) {
		super(executor);
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers get the same instance, which is
	 * built on the executor from ExecutorSupport.
	 */
	public static synchronized BackUpProcessor getInstance() {
		if (sSingleton == null) {
			sSingleton = new BackUpProcessor(ExecutorSupport.getExecutor(),
					TaoApp.getContext());
		}
		return sSingleton;
	}

	@Override
	public Runnable getProcessRunnable(final Request request) {
		// Because connect is never called, running this task starts no HTTP exchange for any
		// action id.
		return new Runnable() {

			@Override
			public void run() {
				// No action is handled by this processor yet
				request.getActionId();
			}
		};
	}

	@Override
	public String getUrl(int httpRequestId, Object requestParams) {
		return "";
	}

	@Override
	public String getMethod(int httpRequestId, Object requestParams) {
		return "GET";
	}

	@Override
	public HttpEntity getBody(int httpRequestId, Object requestParams) {
		// requestParams must be a Request whose data is a Map<String, String>, or the casts throw;
		// a null map becomes an empty form, and if UTF-8 is rejected the body stays null.
		UrlEncodedFormEntity body = null;
		try {
			Request request = (Request) requestParams;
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
		// The content is ignored, so the Response keeps whatever the shared error handling set.
		request.getActionId();
	}
}
