package cn.weldabex.lib.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.AbstractHttpProcessor;
import cn.weldabex.lib.utils.FilePathUtil;
import cn.weldabex.lib.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews on worker threads: memory cache, then the file cache under
 * getSaveImageDir, then the server (through the backend setting). Results come back on the main
 * thread as message 1 per picture; message 2 follows once no load is left pending.
 */
public abstract class BaseImageLoader implements Handler.Callback {

	private static final String TAG = "BaseImageLoader";

	/**
	 * Message 1 carries an Object[] of {view, url, bitmap or null, config}, and handleMessage
	 * reads it in that order.
	 */
	protected static final int MESSAGE_IMAGE_LOADED = 1;
	protected static final int MESSAGE_ALL_LOADED = 2;

	/** Shared by all loaders, keyed by URL, limited to 1/8 of the heap. */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Sizes are counted in bytes, so the limit set above is in bytes too. With a 256 MB heap
		// maximum, the cache holds 32 MB of pixels.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public interface ImageLoaderFinishListener {
		void onFinish();
	}

	public static class LoaderConfig {
		/** Shown while loading and when loading fails; 0 for none. */
		public int defaultResId;
		/** BitmapFactory inSampleSize: 1 keeps the full size, 2 halves each side. */
		public int sampleSize;
		public ImageType imageType;
		/** Large pictures (the viewer's) skip the memory cache. */
		public boolean noMemoryCache;
		/** Shown while loading instead of defaultResId; 0 to use defaultResId. */
		public int loadingResId;

		public LoaderConfig(int defaultResId, int sampleSize, ImageType imageType,
				boolean noMemoryCache, int loadingResId) {
			this.defaultResId = defaultResId;
			this.sampleSize = sampleSize;
			this.imageType = imageType;
			this.noMemoryCache = noMemoryCache;
			this.loadingResId = loadingResId;
		}
	}

	protected LoaderConfig mDefaultConfig;
	private final Handler mHandler = new Handler(Looper.getMainLooper(), this);
	/** The URL each view waits for, so a recycled list row shows only its latest picture. */
	private final Map<ImageView, String> mViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Object mPauseLock = new Object();
	private boolean mPaused;
	private ExecutorService mExecutor;
	private int mPending;

	public BaseImageLoader() {
		this(new LoaderConfig(0, 1, ImageType.OTHERS_IMG, false, 0));
	}

	public BaseImageLoader(LoaderConfig defaultConfig) {
		mDefaultConfig = defaultConfig;
	}

	/** Fetches the bytes of a picture; null on failure. Runs on a worker thread. */
	protected abstract byte[] loadServerImage(String loadUrl);

	/** Told where a downloaded picture was saved. */
	protected void saveImageLocalUrl(String loadUrl, String localPath, ImageType imageType) {
	}

	/** Directory of the file cache, or null for none. */
	protected String getSaveImageDir(ImageType imageType) {
		return FilePathUtil.getLocalStorageCacheDir();
	}

	public void loadImage(ImageView imageView, String imageUrl) {
		loadImage(imageView, imageUrl, mDefaultConfig);
	}

	public void loadImage(final ImageView imageView, final String imageUrl, final LoaderConfig config) {
		// This is recorded before any early return. That way a load still running for an older URL
		// of this view cannot be shown over the new one, even when the new URL is empty.
		mViewUrls.put(imageView, imageUrl);
		if (StringUtil.isNullOrEmpty(imageUrl)) {
			setResource(imageView, config.defaultResId);
			return;
		}
		// With noMemoryCache the memory cache is neither read here nor filled in handleMessage.
		Bitmap cached = config.noMemoryCache ? null : sMemoryCache.get(imageUrl);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		setResource(imageView, config.loadingResId != 0 ? config.loadingResId : config.defaultResId);
		// This lock guards mExecutor and mPending. stop() drops the executor, so it is made again
		// here on demand.
		synchronized (this) {
			if (mExecutor == null) {
				mExecutor = Executors.newFixedThreadPool(3);
			}
			// The load is counted before it is queued, so message 2 cannot fire ahead of this
			// load's result.
			mPending++;
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Workers wait here while paused, and resume() wakes them. An interrupt
						// from stop()'s shutdownNow ends the task without posting a result.
						synchronized (mPauseLock) {
							while (mPaused) {
								mPauseLock.wait();
							}
						}
					} catch (InterruptedException e) {
						return;
					}
					// The result is posted even when null, so the view gets defaultResId and the
					// pending count still falls.
					Bitmap bitmap = fetch(imageUrl, config);
					mHandler.obtainMessage(MESSAGE_IMAGE_LOADED,
							new Object[] { imageView, imageUrl, bitmap, config }).sendToTarget();
				}
			});
		}
	}

	private Bitmap fetch(String url, LoaderConfig config) {
		try {
			// The cache file is named by the MD5 of the URL as given, not of the backend URL.
			// Switching the backend therefore reuses the same files.
			String dir = getSaveImageDir(config.imageType);
			File file = dir == null ? null : new File(dir, md5(url));
			byte[] data = null;
			// A cached file wins. The server is asked only when there is no file or no cache
			// directory.
			if (file != null && file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					data = readAll(in);
				}
			} else {
				data = loadServerImage(AbstractHttpProcessor.toBackendUrl(url));
				// Empty downloads are not saved. saveImageLocalUrl runs only after the file was
				// fully written.
				if (data != null && data.length > 0 && file != null && save(file, data)) {
					saveImageLocalUrl(url, file.getPath(), config.imageType);
				}
			}
			if (data == null || data.length == 0) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Values below 1 are taken as 1, the full size.
			options.inSampleSize = Math.max(1, config.sampleSize);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// A file that cannot be decoded is removed, so the next load downloads it again
			// instead of failing from the cache every time.
			if (bitmap == null && file != null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			Logger.e(TAG, "fetch " + url, e);
			return null;
		}
	}

	protected static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		// This reads to the end of the stream. An empty stream gives an empty array, which fetch
		// treats as a failure.
		for (int read; (read = in.read(buff)) != -1;) {
			out.write(buff, 0, read);
		}
		return out.toByteArray();
	}

	private static boolean save(File file, byte[] data) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (Exception e) {
			// A failed write deletes the partial file so it is never read as a cached picture.
			file.delete();
			return false;
		}
	}

	private static String md5(String s) throws Exception {
		// Signum 1 keeps the number positive, so the hex text has no minus sign.
		return new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))).toString(16);
	}

	/**
	 * A resId of 0 clears the picture instead of being passed to setImageResource.
	 */
	private static void setResource(ImageView imageView, int resId) {
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MESSAGE_IMAGE_LOADED) {
			Object[] result = (Object[]) msg.obj;
			ImageView imageView = (ImageView) result[0];
			String url = (String) result[1];
			Bitmap bitmap = (Bitmap) result[2];
			LoaderConfig config = (LoaderConfig) result[3];
			// The memory cache is filled even when the view has moved on to another URL, so the
			// picture is ready if that URL is asked for again.
			if (bitmap != null && !config.noMemoryCache) {
				sMemoryCache.put(url, bitmap);
			}
			// Only the view's latest URL is shown; a stale result leaves the view as it is. The
			// entry is dropped once it has been served.
			if (url.equals(mViewUrls.get(imageView))) {
				mViewUrls.remove(imageView);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					setResource(imageView, config.defaultResId);
				}
			}
			synchronized (this) {
				// The mPending > 0 check keeps the count at 0 when results posted before stop()
				// arrive after its reset.
				if (mPending > 0 && --mPending == 0) {
					mHandler.sendEmptyMessage(MESSAGE_ALL_LOADED);
				}
			}
			return true;
		}
		// Message 2 needs no work here. Any other message is left unhandled.
		return msg.what == MESSAGE_ALL_LOADED;
	}

	/** Holds queued loads until resume(), e.g. during a list fling. */
	public void pause() {
		synchronized (mPauseLock) {
			mPaused = true;
		}
	}

	public void resume() {
		synchronized (mPauseLock) {
			mPaused = false;
			mPauseLock.notifyAll();
		}
	}

	/** Drops every pending load; the loader can be used again afterwards. */
	public void stop() {
		synchronized (this) {
			if (mExecutor != null) {
				// shutdownNow interrupts the workers, including those waiting on the pause lock.
				mExecutor.shutdownNow();
				mExecutor = null;
			}
			mPending = 0;
		}
		mViewUrls.clear();
		// Results already posted are discarded so they do not reach views after stop.
		mHandler.removeMessages(MESSAGE_IMAGE_LOADED);
		// The pause is cleared so that later loads are not held.
		resume();
	}
}
