/*
 * Runs CaptureActivity with Robolectric's shadow camera. startPreview fires the preview surface's
 * callbacks, which open the camera, then reads the private mCamera field by reflection. Frames are
 * then pushed in through the shadow's preview callback. Results can come back from another thread,
 * so waitFor alternates short sleeps with idling the main looper. A grey frame must leave the
 * activity running; a frame with a QR code drawn into it must finish the activity with RESULT_OK
 * and the decoded text in the "result" extra.
 */
package cn.weldabex.lib.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.weldabex.lib.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** Opens the camera the way the device does: the preview surface comes up. */
	private static Camera startPreview(CaptureActivity activity) throws Exception {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(activity);
	}

	/**
	 * Up to 100 rounds of 20 ms, about two seconds. It returns early once isFinishing equals the
	 * wanted value and never fails by itself, leaving the verdict to the caller's assert.
	 */
	private static void waitFor(CaptureActivity activity, boolean finishing) throws Exception {
		for (int i = 0; i < 100 && activity.isFinishing() != finishing; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void decodesAQrCodeFrameAndReturnsItsText() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Camera camera = startPreview(activity);
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;

		// A grey frame holds no code: scanning goes on.
		byte[] frame = new byte[w * h * 3 / 2];
		// 128 is mid grey, a flat image with no pattern to find.
		Arrays.fill(frame, (byte) 128);
		// A copy is handed over so the same array can be reused below for the coded frame.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		// Waiting for finishing on the grey frame gives a wrong decode time to show up; normally
		// the loop just runs out.
		waitFor(activity, true);
		assertFalse(activity.isFinishing());

		// The code is 20 pixels smaller than the shorter side and is placed 10 pixels in from the
		// top left, so it fits with a margin on each side.
		int side = Math.min(w, h) - 20;
		BitMatrix code = new QRCodeWriter().encode("TZH-VOUCHER-2024", BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Only the luminance plane is written, with a row stride of w: dark modules 0,
				// light modules 255. The chroma bytes stay at 128.
				frame[(y + 10) * w + x + 10] = code.get(x, y) ? (byte) 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor(activity, true);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("TZH-VOUCHER-2024", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void cancelClosesWithoutResult() {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// This test never starts the preview, so cancel works without a camera being opened.
		activity.findViewById(R.id.cancel_scan).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}
}
