/*
 * Opens the camera only while the preview surface exists and the activity is resumed, and releases
 * it when either goes away. Each preview frame reaches onPreviewFrame. If no decode is running,
 * the frame goes to a single background thread. The result returns to the main thread, which
 * finishes the activity with the text or leaves the next frame to try.
 */
package cn.weldabex.lib.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.weldabex.lib.R;
import cn.weldabex.lib.log.Logger;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 二维码扫描: shows the camera preview and decodes its frames (one at a time, off the main
 * thread) until one holds a QR code; its text comes back as the "result" extra with RESULT_OK.
 * The cancel button closes with RESULT_CANCELED and no data.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	/**
	 * A single worker thread means decodes never overlap, and mReader is used only on it.
	 */
	private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
	private final QRCodeReader mReader = new QRCodeReader();
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Surface and resume callbacks can arrive in either order, so startCamera waits until both
	 * mHasSurface and mResumed are true. mDecoding marks a frame that is still being decoded.
	 */
	private boolean mHasSurface, mResumed, mDecoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		mHolder.addCallback(this);
		findViewById(R.id.cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		stopCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued work. A decode that is already running can still post its result, and the
		// isFinishing check then ignores it.
		mDecoder.shutdownNow();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		stopCamera();
	}

	private void startCamera() {
		if (mCamera != null || !mHasSurface || !mResumed) {
			return;
		}
		try {
			mCamera = Camera.open();
			// Rotates only the on-screen preview for portrait; the frame bytes handed to
			// onPreviewFrame keep the sensor's orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Logger.e(TAG, "open camera", e);
			stopCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			// The callback is removed before stopping, so no frame reaches this activity after
			// release. A repeated call does nothing because mCamera is null.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Frames that arrive while a decode is running are dropped, not queued.
		if (mDecoding || data == null) {
			return;
		}
		mDecoding = true;
		// The size is read before handing off, because the camera may be released by the time the
		// worker runs.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width, height = size.height;
		mDecoder.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared on the main thread, where it was set, so the next frame can be
						// decoded when this one held no code.
						mDecoding = false;
						if (text != null && !isFinishing()) {
							setResult(RESULT_OK, new Intent().putExtra("result", text));
							finish();
						}
					}
				});
			}
		});
	}

	/** Text of the QR code in the luminance (Y) plane of a preview frame, or null. */
	private String decode(byte[] data, int width, int height) {
		try {
			// Reads the first width × height bytes, the luminance plane at the start of the
			// preview frame. It uses the full frame, with no crop and no mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} catch (RuntimeException e) {
			Logger.e(TAG, "decode", e);
			return null;
		} finally {
			// Reset after every attempt so that no state from one frame carries into the next.
			mReader.reset();
		}
	}
}
