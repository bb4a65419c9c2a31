/*
 * Signs in before each test, adds a favourite through action 2013, and follows it through
 * CollectActivity. The row shows the activity with month-day dates and a click opens its detail.
 * Deleting it in edit mode empties both the screen and the backend list.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldabex.lib.view.updownrefresh.PullToRefreshListView;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: a favourite shows in the list, opens its activity and goes after a delete. */
@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest extends AccountTestBase {

	static final String PHONE = "13900139000";

	@Before
	public void signIn() throws Exception {
		signIn(PHONE, "secret");
	}

	@Test
	public void favouriteShowsOpensItsActivityAndGoesAfterDelete() throws Exception {
		// Action 2013 with goods id 3 must answer 0; id 3 is the activity the row and detail
		// checks below expect.
		assertEquals(0, call(2013, Integer.valueOf(3)).getResultCode());

		CollectActivity activity = Robolectric.setupActivity(CollectActivity.class);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("千岛湖两天一夜家庭营", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// the server's times shown as month and day
		assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString()
				.matches("\\d\\d月\\d\\d日-\\d\\d月\\d\\d日"));

		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("extra_data", 0));

		// RButton enters edit mode. Checking the one row makes the delete button count 1.
		activity.findViewById(R.id.RButton).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.check).performClick();
		TextView delete = (TextView) activity.findViewById(R.id.delete);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
		// With nothing left, the edit button becomes INVISIBLE, and page 1 from action 2015
		// carries no data at all.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.RButton).getVisibility());
		assertNull(call(2015, params("page", "1", "pagecount", "10")).getResultData());
	}
}
