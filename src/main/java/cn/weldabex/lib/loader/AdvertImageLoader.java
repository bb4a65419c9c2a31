/*
 * Extends BaseImageLoader by downloading image bytes with HttpURLConnection and by choosing a
 * cache folder on external storage. The base class calls these overrides. handleMessage also calls
 * an optional finish listener when it receives the images-loaded message, then passes that message
 * on to the base handler.
 */
package cn.weldabex.lib.loader;

import android.os.Environment;
import android.os.Message;
import android.widget.ImageView;

import cn.weldabex.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdvertImageLoader extends BaseImageLoader {

	private final static String TAG = "DefaultImageLoader";

	/**
	 * In milliseconds, and used as both the connect timeout and the read timeout, so each can take
	 * up to 20 seconds.
	 */
	private static final int HTTP_TIME_OUT = 20000;

	/**
	 * Built once when the class loads, from the external storage root, and ends with a slash so
	 * file names can be appended directly.
	 */
	private final static String IMAGE_CACHE_DIR = Environment
			.getExternalStorageDirectory().getPath()
			+ "/common/ImageCache/";

	/**
	 * May be null, for example with the first two constructors, and handleMessage checks for that
	 * before calling it.
	 */
	public ImageLoaderFinishListener mFinishListener;

	private static final int MESSAGE_IMAGES_LOADED = 2;

	public AdvertImageLoader() {

	}

	public AdvertImageLoader(BaseImageLoader.LoaderConfig defaultLoderConfig) {
		super(defaultLoderConfig);
	}

	public AdvertImageLoader(BaseImageLoader.LoaderConfig defaultLoderConfig,
			ImageLoaderFinishListener finishListener) {
		super(defaultLoderConfig);
		this.mFinishListener = finishListener;
	}

	@Override
	protected void saveImageLocalUrl(String loadUrl, String localPath,
			ImageType imageType) {
		Logger.d(TAG, "saveImageLocalUrl loadUrl:" + loadUrl + " localPath:"
				+ localPath);
		switch (imageType) {
		case AVATAR_IMG:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The listener runs before the base class handles the same message, and the base result is
		// always returned.
		if (msg.what == MESSAGE_IMAGES_LOADED) {
			if (mFinishListener != null)
				mFinishListener.onFinish();
		}
		return super.handleMessage(msg);
	}

	/**
	 * Both image types follow the same path. If the cache folder is missing and its parent is also
	 * missing, the parent is created; if that fails, the method returns the storage root plus a
	 * slash. In every other case it returns the cache folder, and only the parent is ever created
	 * here.
	 */
	protected String getSaveImageDir(ImageType imageType) {
		String realDir = Environment.getExternalStorageDirectory().getPath()
				+ "/";
		switch (imageType) {
		case AVATAR_IMG:
			File imageCacheForder = new File(IMAGE_CACHE_DIR);
			if (!imageCacheForder.exists()) {
				File whole = imageCacheForder.getParentFile();
				if (whole != null) {
					if (whole.exists() == false) {
						realDir = whole.mkdirs() ? IMAGE_CACHE_DIR
								: Environment.getExternalStorageDirectory()
										.getPath() + "/";
					} else {
						realDir = IMAGE_CACHE_DIR;
					}
				} else {
					realDir = IMAGE_CACHE_DIR;
				}
			} else {
				realDir = IMAGE_CACHE_DIR;
			}
			break;
		case OTHERS_IMG:
			imageCacheForder = new File(IMAGE_CACHE_DIR);
			if (!imageCacheForder.exists()) {
				File whole = imageCacheForder.getParentFile();
				if (whole != null) {
					if (whole.exists() == false) {
						realDir = whole.mkdirs() ? IMAGE_CACHE_DIR
								: Environment.getExternalStorageDirectory()
										.getPath() + "/";
					} else {
						realDir = IMAGE_CACHE_DIR;
					}
				} else {
					realDir = IMAGE_CACHE_DIR;
				}
			} else {
				realDir = IMAGE_CACHE_DIR;
			}
			break;
		}
		return realDir;
	}

	@Override
	public void loadImage(ImageView imageView, String imageUrl,
			LoaderConfig config) {
		super.loadImage(imageView, imageUrl, config);
	}

	@Override
	protected byte[] loadServerImage(String loadUrl) {
		Logger.d(TAG, "loadServerImage loadUrl:" + loadUrl);
		InputStream is = null;
		HttpURLConnection httpConn = null;
		ByteArrayOutputStream os = null;
		try {
			// Encodes the URL to UTF-8 bytes, then decodes them with the platform default charset
			// before parsing.
			URL url = new URL(new String(loadUrl.getBytes("UTF-8")));
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(HTTP_TIME_OUT);
			httpConn.setReadTimeout(HTTP_TIME_OUT);
			os = new ByteArrayOutputStream();
			is = httpConn.getInputStream();
			// Reads the stream in 1 KB chunks until read returns -1 at the end of the stream.
			byte[] buff = new byte[1024];
			int read = is.read(buff);
			while (read != -1) {
				os.write(buff, 0, read);
				read = is.read(buff);
			}
			// Any exception skips this return, is logged, and leads to the null return at the end.
			return os.toByteArray();
		} catch (MalformedURLException e) {
			Logger.e(TAG, e.toString(), e);
		} catch (IOException e) {
			Logger.e(TAG, e.toString(), e);
		} catch (Exception e) {
			Logger.e(TAG, e.toString(), e);
		} finally {
			// These steps run on both success and failure. Close errors are logged and not
			// rethrown, so disconnect is still reached.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(TAG, "is.close() exception:" + e.toString());
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(TAG, "os.close() exception:" + e.toString());
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return null;
	}
}
