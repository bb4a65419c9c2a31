/*
 * Starts each browsing screen (calendar, hot, nearby, theme, flash sale, search) under Robolectric
 * and polls with waitFor until its data has loaded. It then compares the names listed, and checks
 * that an item click starts ActivityDetailActivity with the expected goods id. The helpers flatten
 * expandable adapters into goods lists, read names and row texts, and play a finger's pull-up so a
 * paged list asks for its next page.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldabex.lib.view.updownrefresh.PullToRefreshBase;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.AdvertInfo;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.db.UserInfoPreferences;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J2-J7: each list from its screen's start through GoodsProcessor to the backend stand-in (seeded
 * with six activities in 杭州, the default city), and an item opening its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsTest extends AccountTestBase {

	/**
	 * Page one holds ten of eleven sessions, the first named 安吉竹林夏令营. Pulling up must append the
	 * eleventh without changing the first ten.
	 */
	@Test
	public void calendarGroupsSessionsByDayListsTheNewestAndPullsUpForTheNextPage() throws Exception {
		ActCalendarActivity activity = Robolectric.setupActivity(ActCalendarActivity.class);
		final ExpandableListView byDay = activity.mExListView;
		final ListView newest = activity.mListView;
		// The two lists load separately, so both are awaited before either is read.
		waitFor(() -> children(byDay.getExpandableListAdapter()).size() > 0
				&& newest.getAdapter().getCount() > 0);
		// the first page: ten of the eleven open sessions, the first the one running today
		List<GoodsInfo> sessions = children(byDay.getExpandableListAdapter());
		assertEquals(10, sessions.size());
		assertEquals("安吉竹林夏令营", sessions.get(0).name);
		assertEquals(Arrays.asList("少儿陶艺体验课", "良渚博物院考古小课堂", "千岛湖两天一夜家庭营", "西溪湿地亲子观鸟",
				"安吉竹林夏令营", "龙门古镇研学"), titles(newest.getAdapter()));

		// right shows the plain list and hides the grouped one; left brings the grouped one back
		// before the pull.
		activity.findViewById(R.id.right).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listview).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.exlistview).getVisibility());

		// a full first page: pulling up brings page 2, the last session, of an activity page 1 lacks
		activity.findViewById(R.id.left).performClick();
		pullUp(activity.mPullToRefreshExpandableListView);
		waitFor(() -> children(byDay.getExpandableListAdapter()).size() > 10);
		List<GoodsInfo> all = children(byDay.getExpandableListAdapter());
		assertEquals(11, all.size());
		// The first ten entries must be unchanged, and the new one must be absent from page one.
		assertEquals(sessions, all.subList(0, 10));
		assertEquals("龙门古镇研学", all.get(10).name);
		assertFalse(names(sessions).contains("龙门古镇研学"));

		// In the flattened expandable view, position 0 is the first day's header and position 1
		// its first session, so the detail must open sessions.get(0).
		byDay.performItemClick(null, 1, 0);
		assertDetailOpened(activity, sessions.get(0).id);
	}

	@Test
	public void hotShowsMostBookedThenMostViewed() throws Exception {
		HotActivity activity = Robolectric.setupActivity(HotActivity.class);
		// Both orderings load at start; order_other switches the shown list to the second one
		// without a new wait.
		waitFor(() -> activity.mActDatas1.size() == 6 && activity.mActDatas2.size() == 6);
		// nobody has booked yet: the stand-in keeps its own order
		assertEquals(Arrays.asList("西溪湿地亲子观鸟", "良渚博物院考古小课堂", "千岛湖两天一夜家庭营", "少儿陶艺体验课",
				"安吉竹林夏令营", "龙门古镇研学"), titles(activity.mListView.getAdapter()));
		activity.findViewById(R.id.order_other).performClick();
		assertEquals(Arrays.asList("安吉竹林夏令营", "良渚博物院考古小课堂", "西溪湿地亲子观鸟", "千岛湖两天一夜家庭营",
				"少儿陶艺体验课", "龙门古镇研学"), titles(activity.mListView.getAdapter()));
		// Position 1 of the second ordering is 良渚博物院考古小课堂, which opens as id 2.
		activity.mListView.performItemClick(null, 1, 1);
		assertDetailOpened(activity, 2);
	}

	@Test
	public void nearbyListsByDistanceFromTheStoredLocation() throws Exception {
		// The stored point lies where 良渚博物院考古小课堂 shows 0m. The eighth and last row, further away,
		// is given in km.
		BDLocation here = new BDLocation();
		here.setLatitude(30.3886);
		here.setLongitude(120.0305);
		UserInfoPreferences.getInstance().setLastLocation(here);
		NearbyActivity activity = Robolectric.setupActivity(NearbyActivity.class);
		waitFor(() -> activity.mActDatas.size() > 0);
		assertEquals(8, activity.mActDatas.size());
		View first = row(activity.mListView, 0);
		assertEquals("良渚博物院考古小课堂", text(first, R.id.title));
		assertEquals("0m", text(first, R.id.distance));
		assertTrue(text(row(activity.mListView, 7), R.id.distance).endsWith("km"));
		activity.mListView.performItemClick(null, 0, 0);
		assertDetailOpened(activity, 2);
	}

	@Test
	public void themeGroupsItsActivitiesByCityAndTheCityOpensMore() throws Exception {
		// An advert with linktype 1 and link 1 opens the theme screen, whose activities come back
		// grouped under the one city 杭州.
		AdvertInfo advert = new AdvertInfo();
		advert.linktype = 1;
		advert.link = 1;
		advert.imagename = "ad1.png";
		ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class,
				new Intent().putExtra("extra_data", advert)).setup().get();
		waitFor(() -> activity.mTitleList.size() > 0);
		assertEquals(Arrays.asList("杭州"), activity.mTitleList);
		ExpandableListAdapter adapter = activity.mExListView.getExpandableListAdapter();
		assertEquals(Arrays.asList("西溪湿地亲子观鸟", "千岛湖两天一夜家庭营", "安吉竹林夏令营"), names(children(adapter)));

		// Clicking the city header starts MoreActivity, which must list the same three activities
		// in the same order.
		adapter.getGroupView(0, true, null, activity.mExListView).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		MoreActivity moreActivity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		assertEquals(names(children(adapter)), titles(moreActivity.mListView.getAdapter()));
		// Position 1 opens the second theme activity, children.get(1).
		moreActivity.mListView.performItemClick(null, 1, 1);
		assertDetailOpened(moreActivity, children(adapter).get(1).id);
	}

	@Test
	public void flashSaleListsTheActivityOnSaleUntilItsDeadline() throws Exception {
		ShanGouActivity activity = Robolectric.setupActivity(ShanGouActivity.class);
		waitFor(() -> activity.mActDatas.size() > 0);
		assertEquals(1, activity.mActDatas.size());
		View first = row(activity.mListView, 0);
		assertEquals("千岛湖两天一夜家庭营", text(first, R.id.title));
		// The deadline follows 抢购截止 as a date in 年月日 form.
		assertTrue(text(first, R.id.sales_time).matches("抢购截止 \\d{4}年\\d\\d月\\d\\d日"));
		activity.mListView.performItemClick(null, 0, 0);
		assertDetailOpened(activity, 3);
	}

	@Test
	public void searchSendsKeywordAndFiltersAndTheResultListsWhatMatches() throws Exception {
		// Keyword 湖 with the age cell at grid position 4; ok must start SearchResultActivity.
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		((EditText) search.findViewById(R.id.searchEt)).setText("湖");
		GridView age = search.findViewById(R.id.age);
		age.performItemClick(null, 4, 4); // 10岁以上
		search.findViewById(R.id.ok).performClick();
		Intent in = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), in.getComponent().getClassName());

		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, in).setup().get();
		waitFor(() -> result.mActDatas1.size() > 0);
		assertEquals("湖", ((TextView) result.findViewById(R.id.title)).getText().toString());
		// "湖" in the title or address, for older children or any age
		assertEquals(Arrays.asList("千岛湖两天一夜家庭营", "安吉竹林夏令营"), titles(result.mListView.getAdapter()));
		// order_price fills mActDatas3 and puts mResultAdapter3 on the list; position 1 there is
		// activity 5.
		result.findViewById(R.id.order_price).performClick();
		waitFor(() -> result.mActDatas3.size() > 0);
		assertEquals(result.mResultAdapter3, result.mListView.getAdapter());
		result.mListView.performItemClick(null, 1, 1);
		assertDetailOpened(result, 5);
	}

	/**
	 * The screen is only created, so the first page is still on its way when the price sort is
	 * clicked. Each answer must still land in its own list: three matches in mActDatas1 and three
	 * in mActDatas3, without the age filter used above.
	 */
	@Test
	public void aSortChosenBeforeTheFirstPageCameKeepsEachPageInItsOwnList() throws Exception {
		HashMap<String, String> search = new HashMap<String, String>();
		search.put("keyword[0]", "湖");
		search.put("keywordCount", "1");
		search.put("page", "1");
		search.put("pagecount", "10");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("extra_data", search)).create().get();
		// chosen while the first page is still on its way
		result.findViewById(R.id.order_price).performClick();
		waitFor(() -> result.mActDatas1.size() + result.mActDatas3.size() >= 6);
		assertEquals(Arrays.asList("西溪湿地亲子观鸟", "千岛湖两天一夜家庭营", "安吉竹林夏令营"), names(result.mActDatas1));
		assertEquals(3, result.mActDatas3.size());
	}

	/**
	 * Takes the next intent the screen started; it must target ActivityDetailActivity with the
	 * goods id as int extra extra_data (read as 0 if missing).
	 */
	static void assertDetailOpened(Activity from, int goodsId) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(goodsId, in.getIntExtra("extra_data", 0));
	}

	/** A pull up from the end of the list, as a finger makes it. */
	static void pullUp(PullToRefreshBase<?> view) {
		AbsListView list = view.getRefreshableView();
		// groups open as they are drawn, so the end moves until every group has been shown
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A down 10 px above the bottom edge, ten moves 10 ms apart that each climb 40 px, and an
		// up 400 px higher at 200 ms. For a 600 px view: from 590 to 190, with the fifth move at
		// 390.
		long t = SystemClock.uptimeMillis();
		float from = view.getHeight() - 10, to = from - 400;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
	}

	private static List<GoodsInfo> children(ExpandableListAdapter adapter) {
		List<GoodsInfo> all = new ArrayList<GoodsInfo>();
		// Group by group, child by child, so index i is the i-th entry in the expanded list.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				all.add((GoodsInfo) adapter.getChild(g, c));
			}
		}
		return all;
	}

	private static List<String> names(List<GoodsInfo> goods) {
		List<String> names = new ArrayList<String>();
		for (GoodsInfo g : goods) {
			names.add(g.name);
		}
		return names;
	}

	static List<String> titles(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is cast to GoodsInfo, so the adapter must hold goods only.
			names.add(((GoodsInfo) adapter.getItem(i)).name);
		}
		return names;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
