/*
 * Tests the letters screen for the signed-in account. In the first test the welcome letter is
 * shown, opened and marked read, then deleted in edit mode. In the second, loading more after a
 * delete must bring each remaining letter once. The screen is compared with what request 2018
 * returns from the backend. With 25 letters mailed on top of the welcome letter, the first load
 * stops at 20, and the second test relies on that page size.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldabex.lib.view.updownrefresh.PullToRefreshListView;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.R;
import com.app.taozhihang.bean.StationLetterInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: the new user's welcome message, opened (marked read) and then deleted. */
@RunWith(RobolectricTestRunner.class)
public class StationLetterActivityTest extends AccountTestBase {

	static final String PHONE = "13900139000";

	@Before
	public void signIn() throws Exception {
		signIn(PHONE, "secret");
	}

	@Test
	public void openedMessageIsMarkedReadAndGoesAfterDelete() throws Exception {
		StationLetterActivity activity = Robolectric.setupActivity(StationLetterActivity.class);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		TextView title = (TextView) row.findViewById(R.id.content);
		assertEquals("欢迎加入淘知行", title.getText().toString());
		// An unread letter's text is black, and after it is opened the row is drawn light gray.
		assertEquals(activity.getResources().getColor(R.color.black), title.getCurrentTextColor());

		// Clicking the row starts the detail screen and greys the row at once; the backend's
		// readflag turning 1 is awaited separately.
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(StationLetterDetailActivity.class.getName(), detail.getComponent().getClassName());
		row = list.getAdapter().getView(0, null, list);
		assertEquals(activity.getResources().getColor(R.color.light_gray),
				((TextView) row.findViewById(R.id.content)).getCurrentTextColor());
		AppTestSupport.waitUntil(() -> letters().get(0).readflag == 1);
		StationLetterDetailActivity shown = Robolectric.buildActivity(StationLetterDetailActivity.class, detail)
				.setup().get();
		assertEquals("注册成功，快去看看适合孩子的活动吧。",
				((TextView) shown.findViewById(R.id.content)).getText().toString());

		// RButton switches to edit mode with a check box on each row, and the delete label counts
		// the checked ones, here one.
		activity.findViewById(R.id.RButton).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.check).performClick();
		TextView delete = (TextView) activity.findViewById(R.id.delete);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.GONE, delete.getVisibility());
		// Once the last letter is deleted, letters() returns null rather than an empty list, and
		// the delete button is hidden.
		assertNull(letters());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loadingMoreAfterADeleteBringsEachLetterOnce() throws Exception {
		// Together with the welcome letter the account holds 26, and the first page shows 20.
		for (int i = 1; i <= 25; i++) {
			mBackend.mail(PHONE, "通知" + i);
		}
		StationLetterActivity activity = Robolectric.setupActivity(StationLetterActivity.class);
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.listview);
		ListView list = refresh.getRefreshableView();
		AppTestSupport.waitUntil(() -> activity.mLetterDatas.size() == 20);
		activity.findViewById(R.id.RButton).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.check).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.check).performClick();
		activity.findViewById(R.id.delete).performClick();
		// Two checked and deleted leave 18 on screen and 24 in the backend.
		AppTestSupport.waitUntil(() -> activity.mLetterDatas.size() == 18);
		// two pulls up bring the 6 letters not yet shown, none twice
		for (int pull = 0; pull < 2; pull++) {
			// Each pull up loads the next page, and its mDialog closing marks the page as added.
			BrowseListsTest.pullUp(refresh);
			AppTestSupport.waitUntil(() -> !activity.mDialog.isShowing());
		}
		List<Integer> shown = new ArrayList<Integer>(), all = new ArrayList<Integer>();
		for (StationLetterInfo letter : activity.mLetterDatas) {
			shown.add(letter.id);
		}
		// One request for up to 50 gets every remaining letter. The comparison is exact, so the
		// screen must hold them in backend order, with none missed and none twice.
		for (StationLetterInfo letter : (ArrayList<StationLetterInfo>) call(2018,
				params("page", "1", "pagecount", "50")).getResultData()) {
			all.add(letter.id);
		}
		assertEquals(24, all.size());
		assertEquals(all, shown);
	}

	@SuppressWarnings("unchecked")
	static ArrayList<StationLetterInfo> letters() {
		return (ArrayList<StationLetterInfo>) call(2018, params("page", "1", "pagecount", "20"))
				.getResultData();
	}
}
