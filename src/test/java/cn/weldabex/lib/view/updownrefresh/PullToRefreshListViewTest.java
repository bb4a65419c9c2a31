/*
 * Drives PullToRefreshListView with synthetic drags while pull-down refresh is off, pull-up load
 * is on and scroll loading is off, and records which listener method fires. A pull-down or a short
 * pull-up fires nothing. A long pull-up requests once. A repeat while loading is ignored.
 * onPullUpRefreshComplete lets the next pull request again.
 */
package cn.weldabex.lib.view.updownrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * Sends a down, ten evenly spaced moves 10 ms apart, and an up at 200 ms, all at x 100. From
	 * 350 to 50 each move steps 30 pixels. The main looper is then idled so posted scrolls and
	 * callbacks run before the caller asserts.
	 */
	private static void drag(PullToRefreshListView view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullUpAsksForTheNextPageAndDisabledPullDownDoesNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		PullToRefreshListView view = new PullToRefreshListView(activity);
		view.setPullRefreshEnabled(false);
		view.setPullLoadEnabled(true);
		// With scroll loading off, only an explicit pull-up gesture can reach onPullUpToRefresh.
		view.setScrollLoadEnabled(false);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		activity.setContentView(view);
		// Idled so the view is laid out and the list filled before any touch arrives.
		shadowOf(Looper.getMainLooper()).idle();

		drag(view, 50, 350); // pull down: disabled
		drag(view, 350, 300); // too short a pull up: springs back
		assertEquals(0, calls.size());
		// A 300 pixel pull-up is far enough to trigger a load.
		drag(view, 350, 50);
		assertEquals(Arrays.asList("up"), calls);
		drag(view, 350, 50); // still loading: no second request
		assertEquals(1, calls.size());
		// Clears the loading state that blocked the drag before.
		view.onPullUpRefreshComplete();
		drag(view, 350, 50);
		assertEquals(Arrays.asList("up", "up"), calls);
	}
}
