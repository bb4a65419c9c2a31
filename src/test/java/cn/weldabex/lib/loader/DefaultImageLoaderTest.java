/*
 * Runs DefaultImageLoader and AdvertImageLoader against a local HTTP server. The server answers
 * /Public/upload/pic.png with a 40 by 30 red PNG and any other path with 404. Its address is put
 * in the backend property before the test and cleared after it. The image URLs name other hosts,
 * so the test passes only if the loaders fetch from that address. It checks the loading picture,
 * the served picture, the default picture for a 404 and the advert loader's finish callback.
 */
package cn.weldabex.lib.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import cn.weldabex.lib.R;
import cn.weldabex.lib.logic.AbstractHttpProcessor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * NATIVE graphics gives real PNG encoding and real pixels, which the colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultImageLoaderTest {

	private HttpServer mServer;

	@Before
	public void startServer() throws Exception {
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system choose a free port, which is read back for the property.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/Public/upload/pic.png");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(body);
				}
			}
		});
		mServer.start();
		System.setProperty(AbstractHttpProcessor.BACKEND_PROPERTY,
				"http://127.0.0.1:" + mServer.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty(AbstractHttpProcessor.BACKEND_PROPERTY);
		mServer.stop(0);
	}

	/**
	 * Gives 0 while no bitmap is set, so the polling loop keeps waiting.
	 */
	private static int color(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}

	@Test
	public void servedPictureIsShownAndFailingUrlGetsTheDefault() throws Exception {
		// default picture: blue; shown while loading: light grey
		int defaultColor = 0xFF2A8BE8, loadingColor = 0xFFEEEEEE;
		DefaultImageLoader loader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(
				R.drawable.btn_dialogue_left_nor, 1, ImageType.AVATAR_IMG, false, R.drawable.btn_dialogue_right_nor));
		ImageView ok = new ImageView(RuntimeEnvironment.getApplication());
		ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadImage(ok, "http://www.images.example/Public/upload/pic.png");
		loader.loadImage(missing, "http://www.images.example/Public/upload/missing.png");
		// Checked before the main looper runs, so the loading picture is set within loadImage
		// itself.
		assertEquals(loadingColor, color(missing));

		final boolean[] finished = new boolean[1];
		AdvertImageLoader advert = new AdvertImageLoader(new BaseImageLoader.LoaderConfig(0, 1,
				ImageType.OTHERS_IMG, true, 0), () -> finished[0] = true);
		ImageView advertView = new ImageView(RuntimeEnvironment.getApplication());
		advert.loadImage(advertView, "http://www.imagehost.example/Public/upload/pic.png");

		// Polls at most 200 times 25 ms, about five seconds, idling the main looper each time so
		// posted results reach the views. It stops once all three conditions hold.
		for (int i = 0; i < 200 && (color(ok) != Color.RED || color(missing) != defaultColor || !finished[0]); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Color.RED, color(ok));
		// 40 wide, so the picture is shown at its served size.
		assertEquals(40, ((BitmapDrawable) ok.getDrawable()).getBitmap().getWidth());
		assertEquals(defaultColor, color(missing));
		assertTrue(finished[0]);
		assertEquals(Color.RED, color(advertView));
	}
}
