/*
 * Supplies BaseImageLoader with picture bytes through a plain HTTP GET, reading the whole body
 * into memory. Any failure is logged and turns into null, so the base class treats it as a failed
 * load; HttpURLConnection throws on error statuses of 400 and up, so those fail too.
 */
package cn.weldabex.lib.loader;

import cn.weldabex.lib.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The image loader of the screens: plain HTTP GET, caches of BaseImageLoader.
 */
public class DefaultImageLoader extends BaseImageLoader {

	private static final String TAG = "DefaultImageLoader";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so each limit is 20
	 * seconds.
	 */
	private static final int HTTP_TIME_OUT = 20000;

	public DefaultImageLoader(LoaderConfig defaultConfig) {
		super(defaultConfig);
	}

	@Override
	protected byte[] loadServerImage(String loadUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(loadUrl).openConnection();
			conn.setConnectTimeout(HTTP_TIME_OUT);
			conn.setReadTimeout(HTTP_TIME_OUT);
			try (InputStream in = conn.getInputStream()) {
				return readAll(in);
			}
		} catch (Exception e) {
			Logger.e(TAG, "loadServerImage " + loadUrl, e);
			return null;
		} finally {
			// The finally block releases the connection on success and on failure alike; conn is
			// still null only when opening the connection threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
