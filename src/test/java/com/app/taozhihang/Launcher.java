package com.app.taozhihang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.weldabex.lib.logic.AbstractHttpProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend stand-in, then the app's launcher activity
 * under Robolectric as the launcher does, follows the app to the home screen, prints the visible
 * text of each screen it reaches and saves its screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// Port 0 takes any free port, which is read back through getPort.
		BackendServer backend = BackendServer.start(0);
		System.setProperty(AbstractHttpProcessor.BACKEND_PROPERTY, "http://127.0.0.1:" + backend.getPort());
		try {
			// Resolved as a home-screen tap would be: main action, launcher category, and only
			// this package.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = show(launch);
			// A user waits on the welcome screen, or pages through the guide on the first run (a
			// page slides in over half a second of frames, each scrolling the pager on) and
			// swipes on at its last page.
			ViewPager guide = (ViewPager) activity.findViewById(R.id.guidePager);
			if (guide.getVisibility() == View.VISIBLE) {
				for (int page = 1; page < guide.getAdapter().getCount(); page++) {
					guide.setCurrentItem(page, true);
					// Thirty frames of 16 ms each; computeScroll is called by hand because no
					// frames are drawn.
					for (int frame = 0; frame < 30; frame++) {
						shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
						guide.computeScroll();
					}
				}
				guide.beginFakeDrag();
				// A drag to the left past the last page, which counts as a swipe on.
				guide.fakeDragBy(-100);
				guide.endFakeDrag();
			}
			// Three seconds on the clock give a welcome-screen delay time to start the next
			// activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(activity).getNextStartedActivity();
			// When nothing was started, only the first screen is shown.
			if (next != null) {
				show(next);
			}
		} finally {
			System.clearProperty(AbstractHttpProcessor.BACKEND_PROPERTY);
			backend.stop();
		}
	}

	static Activity show(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0);
		// Starts the class the intent resolves to, so a change to the launcher entry is followed.
		Class<? extends Activity> type = Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		// The screen has settled once what it shows has not changed for a second (replies from
		// the backend arrive on other threads), ten seconds at most; the screen's clock runs on
		// with the time waited.
		StringBuilder text = new StringBuilder();
		String last = null;
		for (int quiet = 0, i = 0; quiet < 10 && i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			text.setLength(0);
			collectText(root, text);
			// quiet counts consecutive unchanged 100 ms samples, and 10 of them make the one
			// second.
			quiet = text.toString().equals(last) ? quiet + 1 : 0;
			last = text.toString();
			// A real sleep gives worker threads time to deliver replies while the looper is
			// paused.
			Thread.sleep(100);
		}
		System.out.println("== " + type.getSimpleName() + " ==" + text);
		// Exact 480x800 measure specs and layout fit the root to the bitmap before it is drawn.
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and target/ must exist or opening the
		// file throws.
		File file = new File("target", type.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
		return activity;
	}

	private static void collectText(View view, StringBuilder text) {
		// Views that are hidden or gone are skipped, along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}
}
