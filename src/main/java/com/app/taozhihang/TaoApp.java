package com.app.taozhihang;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.weldabex.lib.logic.AbstractHttpProcessor;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class TaoApp extends Application {

	private static Context sContext;

	private static ImageLoader sImageLoader;

	/**
	 * Time of the last back press that asked for a second one to leave the app.
	 */
	public static long mFirstTime;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getContext returns null until the application has been created.
		sContext = this;
		sImageLoader = null;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * One Volley image loader for the app, with a memory cache; its requests go through the
	 * backend setting of AbstractHttpProcessor.
	 */
	public static synchronized ImageLoader getImageLoader() {
		if (sImageLoader == null) {
			HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					// Every image URL goes through this rewrite before it is fetched.
					return AbstractHttpProcessor.toBackendUrl(originalUrl);
				}
			});
			// sizeOf is not overridden, so 40 counts entries, not bytes: up to 40 bitmaps of any
			// size.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
			sImageLoader = new ImageLoader(Volley.newRequestQueue(sContext, stack),
					new ImageLoader.ImageCache() {
						@Override
						public Bitmap getBitmap(String url) {
							return cache.get(url);
						}

						@Override
						public void putBitmap(String url, Bitmap bitmap) {
							cache.put(url, bitmap);
						}
					});
		}
		return sImageLoader;
	}
}
