/*
 * Runs the home screen under Robolectric. In the first test it is reached from the welcome screen,
 * loads pages, hot activities, cities and the location, and then reloads for a city picked from a
 * popup. Another test checks that scrolling to the bottom asks for the next page only while fewer
 * than 50 activities are held. The last checks how the update dialog is offered each time the
 * screen comes back. Private fields of MainActivity are read, and in two tests changed, by
 * reflection through get, so the tests depend on those field names.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.app.taozhihang.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.bean.VersionInfo;
import com.app.taozhihang.db.CommonPreferences;
import com.app.taozhihang.db.UserInfoPreferences;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AccountTestBase {

	@Test
	public void homeFromLauncherShowsBackendDataAndReloadsForAPickedCity() throws Exception {
		// With the guide turned off, the welcome screen goes on to the next screen. Idling the
		// main looper for two seconds runs the delayed work that starts it.
		CommonPreferences.getInstance().setNeedGuide(false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView city = main.findViewById(R.id.city);
		final ListView hot = main.findViewById(R.id.hot_activitys);
		final ViewPager pager = main.findViewById(R.id.pager);
		// The screen counts as loaded once the pager holds three pages, the hot list has rows,
		// mCityData is set and a latitude is stored.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3
				&& hot.getAdapter().getCount() > 0 && get(main, "mCityData") != null
				&& !UserInfoPreferences.getInstance().getLatitude().isEmpty());
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals("杭州", city.getText().toString());
		assertEquals("西溪湿地亲子观鸟", titleOfRow(hot, 0));
		// the device's position, as the location stand-in got it from the backend
		assertEquals("30.2741", UserInfoPreferences.getInstance().getLatitude());
		assertEquals("120.1551", UserInfoPreferences.getInstance().getLongitude());

		// Clicking the city opens a popup of cities. Item 1 closes the popup, shows that city,
		// stores its id 2 and reloads, this time to a single page.
		city.performClick();
		PopupWindow picker = shadowOf(main.getApplication()).getLatestPopupWindow();
		ListView cities = picker.getContentView().findViewById(R.id.listview);
		cities.performItemClick(null, 1, 1);
		assertFalse(picker.isShowing());
		assertEquals("上海", city.getText().toString());
		assertEquals(2, UserInfoPreferences.getInstance().getCityId());
		waitUntil(() -> pager.getAdapter().getCount() == 1 && hot.getAdapter().getCount() > 0);
		assertEquals("上海科技馆探索日", titleOfRow(hot, 0));
	}

	@Test
	public void scrollingToTheBottomAsksTheNextPageUntilFiftyAreHeld() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = main.findViewById(R.id.hot_activitys);
		waitUntil(() -> hot.getAdapter().getCount() > 0);
		ScrollView sc = main.findViewById(R.id.sc);
		// The dialog that was latest before the scroll is kept, so a different showing dialog
		// afterwards proves a page was requested.
		Dialog before = ShadowDialog.getLatestDialog();
		scrollToBottom(sc);
		Dialog asking = ShadowDialog.getLatestDialog();
		assertNotSame(before, asking);
		assertTrue(asking.isShowing());
		// The loading dialog closing marks the next page as held.
		waitUntil(() -> !asking.isShowing());

		// The reflected list is the activity's own field, so padding it with copies of its first
		// entry up to 50 changes what the screen holds. The same dialog staying latest then shows
		// that no request was made.
		List<GoodsInfo> held = get(main, "mActivitysData");
		while (held.size() < 50) {
			held.add(held.get(0));
		}
		scrollToBottom(sc);
		assertSame(asking, ShadowDialog.getLatestDialog());
	}

	@Test
	public void anOptionalUpdateIsOfferedOnceAndAForcedOneEachTime() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		// mVersionInfo being set means the version answer arrived, and the optional update dialog
		// is then the latest.
		waitUntil(() -> get(main, "mVersionInfo") != null);
		Dialog optional = ShadowDialog.getLatestDialog();
		assertEquals("更新提示", textOf(optional, cn.weldabex.lib.R.id.alert_title));
		// alert_rbtn declines the optional update; coming back afterwards shows no new dialog.
		optional.findViewById(cn.weldabex.lib.R.id.alert_rbtn).performClick();
		comeBack(controller);
		assertSame(optional, ShadowDialog.getLatestDialog());

		((VersionInfo) get(main, "mVersionInfo")).must = 1;
		comeBack(controller);
		Dialog forced = ShadowDialog.getLatestDialog();
		assertNotSame(optional, forced);
		// The forced dialog hides alert_rbtn, so it cannot be declined.
		assertEquals(View.GONE, forced.findViewById(cn.weldabex.lib.R.id.alert_rbtn).getVisibility());
		// alert_lbtn starts an ACTION_VIEW intent, and the forced dialog is shown anew on the next
		// return.
		forced.findViewById(cn.weldabex.lib.R.id.alert_lbtn).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		comeBack(controller);
		assertNotSame(forced, ShadowDialog.getLatestDialog());
	}

	private static void comeBack(ActivityController<MainActivity> controller) {
		// Idling the main looper runs the work that restart and resume posted, so the dialog check
		// that follows sees its effect.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void scrollToBottom(ScrollView sc) {
		// The largest scroll offset is the child's measured height minus the view height; for
		// example a 2000 px child in an 800 px view scrolls to 1200. The ACTION_UP that follows is
		// the touch the test relies on to make the screen check its position.
		sc.scrollTo(0, sc.getChildAt(0).getMeasuredHeight() - sc.getHeight());
		sc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String titleOfRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	private static String textOf(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object target, String name) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
