package cn.weldabex.lib.logic;

import cn.weldabex.lib.common.BaseActionResultCode;
import cn.weldabex.lib.http.HttpMessage;
import cn.weldabex.lib.log.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs each request on the shared executor as one HTTP exchange built from the HttpMessage
 * methods, and reports the Response to the request's listener.
 */
public abstract class AbstractHttpProcessor implements Processor, HttpMessage {

	/**
	 * System property with a base address (http://host:port). When set, every request of the
	 * processors and image loaders goes there with its own path and query.
	 */
	public static final String BACKEND_PROPERTY = "taozhihang.backend";

	/**
	 * Connection and socket timeouts in milliseconds, 15 s each, for every request that uses
	 * getParams.
	 */
	private static final int TIMEOUT = 15000;

	private final Executor mExecutor;

	protected AbstractHttpProcessor(Executor executor) {
		mExecutor = executor;
	}

	/**
	 * The URL as written, or its path and query on the backend named by BACKEND_PROPERTY.
	 */
	public static String toBackendUrl(String url) {
		// The property is read on each call, so setting it affects the next request.
		String backend = System.getProperty(BACKEND_PROPERTY);
		// With no backend set, or with a null URL, the URL is returned unchanged.
		if (backend == null || backend.length() == 0 || url == null) {
			return url;
		}
		URI uri = URI.create(url);
		String query = uri.getRawQuery();
		return backend + uri.getRawPath() + (query == null ? "" : "?" + query);
	}

	public abstract Runnable getProcessRunnable(Request request);

	protected abstract void processHttpResponse(Request request, HttpResponse httpResp,
			Response response);

	protected abstract String getTag();

	@Override
	public void process(Request request) {
		mExecutor.execute(getProcessRunnable(request));
	}

	@Override
	public void cancel(Request request, CancelListener cancelListener) {
		// Cancelling only sets the flag. A running exchange goes on, and fireResult then drops its
		// result. The listener is always told true.
		request.setCanceled(true);
		if (cancelListener != null) {
			cancelListener.onCancelResult(request, true);
		}
	}

	@Override
	public Header[] getHeaders(int msgId, Object params) {
		// No extra headers by default; subclasses may return some per action id.
		return null;
	}

	@Override
	public HttpParams getParams(int msgId, Object params) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		return httpParams;
	}

	protected void connect(Request request) {
		int actionId = request.getActionId();
		Response response = new Response();
		try {
			// URL, method, body and headers all come from the HttpMessage methods, keyed by the
			// request's action id.
			String url = toBackendUrl(getUrl(actionId, request));
			HttpRequestBase httpReq;
			// Any method other than POST, null included, is sent as GET.
			if ("POST".equalsIgnoreCase(getMethod(actionId, request))) {
				httpReq = new HttpPost(url);
				HttpEntity body = getBody(actionId, request);
				if (body != null) {
					((HttpEntityEnclosingRequestBase) httpReq).setEntity(body);
				}
			} else {
				httpReq = new HttpGet(url);
			}
			Header[] headers = getHeaders(actionId, request);
			if (headers != null) {
				httpReq.setHeaders(headers);
			}
			// Each request gets a new client, configured by getParams.
			HttpResponse httpResp = new DefaultHttpClient(getParams(actionId, request))
					.execute(httpReq);
			processHttpResponse(request, httpResp, response);
		} catch (ConnectException | NoRouteToHostException | UnknownHostException e) {
			Logger.e(getTag(), "connect host", e);
			response.setResultCode(BaseActionResultCode.HOST_CONNECT_ERROR);
		} catch (InterruptedIOException e) {
			Logger.e(getTag(), "connect timeout", e);
			response.setResultCode(BaseActionResultCode.NETWORK_TIMEOUT);
		} catch (IOException e) {
			Logger.e(getTag(), "connect io", e);
			response.setResultCode(BaseActionResultCode.NETWORK_ERROR);
		} catch (Exception e) {
			Logger.e(getTag(), "connect exception", e);
			response.setResultCode(BaseActionResultCode.CAUGHT_EXCEPTION);
		}
		// This is reached on every path, so each request reports exactly once unless it was
		// cancelled.
		fireResult(request, response);
	}

	protected void fireResult(Request request, Response response) {
		ResponseListener listener = request.getResponseListener();
		// A request cancelled before this point gets no callback at all.
		if (listener != null && !request.isCanceled()) {
			listener.onProcessResult(request, response);
		}
	}
}
