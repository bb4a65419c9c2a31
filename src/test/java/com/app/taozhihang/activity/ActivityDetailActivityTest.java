/*
 * Tests ActivityDetailActivity, and the screens it opens, against the BackendServer set up by
 * AccountTestBase. Goods are loaded by id through open, which waits until mGoodsInfo is filled.
 * Data the app only reads, such as a member, a paid order and a comment, is created with post,
 * which calls the server directly over HTTP with the signed-in user's uid and token headers. The
 * tests cover collecting and uncollecting, the comment fragment and its full list, partners, the
 * goods parsed into the booking intent, the sign-in redirect for a guest, and WebActivity's
 * handling of a map link.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.BatchInfo;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.bean.PartnerInfo;
import com.app.taozhihang.db.UserInfoPreferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J8: the detail of one activity from 4006 on the backend stand-in, collecting, comments, partners,
 * the detail page and booking.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest extends AccountTestBase {

	/**
	 * The phone number every signed-in test registers with.
	 */
	private static final String PHONE = "13900139000";

	@Test
	public void detailShowsTheActivityAndACollectTurnsIntoAnUncollect() throws Exception {
		signIn(PHONE, "secret");
		ActivityDetailActivity detail = open(1);
		assertEquals("西溪湿地亲子观鸟", text(detail, R.id.name));
		assertEquals("杭州市西湖区天目山路518号", text(detail, R.id.address));
		assertEquals("¥80起", text(detail, R.id.price));
		assertTrue(text(detail, R.id.count).startsWith("共2场"));
		// The dates are matched by pattern, month and day as two digits each, not by value.
		assertTrue(text(detail, R.id.date).matches("\\d\\d月\\d\\d日-\\d\\d月\\d\\d日"));
		assertEquals("跟着自然老师认识湿地鸟类，完成一本观鸟手账", text(detail, R.id.feature));
		final Button collect = detail.findViewById(R.id.RButton);
		assertEquals("收藏", collect.getText().toString());

		collect.performClick();
		// The label changes only after the backend reply comes back from a worker thread, hence a
		// wait instead of a plain assert.
		waitFor(() -> collect.getText().toString().equals("取消收藏"));
		// the stand-in keeps it: the detail opened again shows it collected
		assertEquals("取消收藏", ((Button) open(1).findViewById(R.id.RButton)).getText().toString());
		collect.performClick();
		waitFor(() -> collect.getText().toString().equals("收藏"));
		// After uncollecting, the reloaded goods carry a collectId of 0.
		assertEquals(0, open(1).mGoodsInfo.collectId);

		detail.findViewById(R.id.detail_page).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The page URL starts with the backend address, so only its path and goods id are checked.
		assertTrue(page.getStringExtra("extra_data2").endsWith("/index.php/Home/Goods/detail?goodsid=1"));
		// Clicks position 0 of the related list, which is expected to open the detail of goods 2.
		detail.mRelatedLv.performItemClick(null, 0, 0);
		BrowseListsTest.assertDetailOpened(detail, 2);
	}

	@Test
	public void commentsAndPartnersOfABookedActivity() throws Exception {
		signIn(PHONE, "secret");
		// a paid order on the session of 安吉竹林夏令营 that began today, commented with a picture
		post("/index.php/Api/User/addmember", "name=Tom&birthday=2015-01-01&sex=1&certificatetype=1&socialid=1");
		String member = post("/index.php/Api/User/getMemberList", "").getJSONObject("data")
				.getJSONArray("memberData").getJSONObject(0).getString("memberid");
		String order = post("/index.php/Api/Pay/makeOrder", "goodsid=5&batchid=501&pricecount=1&memberid[0]=" + member
				+ "&contectname=Tom&contecttelphone=" + PHONE).getJSONObject("data").getString("orderid");
		// Takes the digits of out_trade_no from the quoted pay string returned under data.data.
		// The notify call below must name that same number for the order to count as paid.
		Matcher no = Pattern.compile("out_trade_no=\"(\\d+)\"").matcher(
				post("/index.php/Api/Pay/Pay", "paytype=2&orderid=" + order).getJSONObject("data").getString("data"));
		assertTrue(no.find());
		post("/alipay/notify", "trade_status=TRADE_SUCCESS&out_trade_no=" + no.group(1));
		post("/index.php/Api/User/makeComment", "orderid=" + order + "&star=4&comment=good&image1=g5.png");

		ActivityDetailActivity detail = open(5);
		final UserEvaluationFragment comments = detail.mEvaluationFragment;
		// Comments load separately from the goods, so the fragment's list is awaited.
		waitFor(() -> comments.mEvaluationData.size() == 1);
		// A single four-star comment gives an average shown as 4.0.
		assertEquals("4.0", comments.mScore.getText().toString());
		assertEquals("查看全部1条评价", comments.lookAll.getText().toString());
		comments.lookAll.performClick();
		Intent all = shadowOf(detail).getNextStartedActivity();
		assertEquals("5", all.getStringExtra("extra_data"));

		// recreated by the system, the comments part still belongs to its activity
		ActivityController<ActivityDetailActivity> again = Robolectric.buildActivity(ActivityDetailActivity.class,
				new Intent().putExtra("extra_data", 5)).setup();
		// The fragment must exist before recreate, or there would be nothing to restore.
		waitFor(() -> again.get().mEvaluationFragment != null);
		again.recreate();
		// The evaluation container's first child is looked up again after recreate, since earlier
		// references belong to the destroyed instance.
		TextView restored = (TextView) ((ViewGroup) again.get().findViewById(R.id.evaluation)).getChildAt(0)
				.findViewById(R.id.allCount);
		assertEquals("查看全部1条评价", restored.getText().toString());
		restored.performClick();
		assertEquals("5", shadowOf(again.get()).getNextStartedActivity().getStringExtra("extra_data"));

		final UserEvaluationActivity allComments = Robolectric.buildActivity(UserEvaluationActivity.class, all)
				.setup().get();
		waitFor(() -> allComments.mEvaluationData.size() == 1);
		assertEquals("good", allComments.mEvaluationData.get(0).content);
		BrowseListsTest.row(allComments.mListView, 0).findViewById(R.id.img1).performClick();
		// The picture viewer is started through the application, so its intent is read from the
		// application's shadow and not the activity's.
		Intent pictures = shadowOf(detail.getApplication()).getNextStartedActivity();
		assertTrue(pictures.getStringArrayListExtra("image_list_path").get(0).endsWith("/Public/upload/g5.png"));
		ImageListViewerActivity viewer = Robolectric.buildActivity(ImageListViewerActivity.class, pictures)
				.setup().get();
		// One picture gives the page counter 1/1.
		assertEquals("1/1", text(viewer, R.id.image_list_viewer_currentPage));

		detail.findViewById(R.id.partner).performClick();
		Intent partners = shadowOf(detail).getNextStartedActivity();
		assertEquals(5, partners.getIntExtra("extra_data", 0));
		final PartnerListActivity partnerList = Robolectric.buildActivity(PartnerListActivity.class, partners)
				.setup().get();
		// Partners come grouped by session: one title for the single booked session, with the one
		// member counted as a child and no adults.
		waitFor(() -> partnerList.mTitleList.size() == 1);
		assertEquals(0, partnerList.mTitleList.get(0).adultCount);
		assertEquals(1, partnerList.mTitleList.get(0).childCount);
		// mPartnerListData is keyed by batchId; the partner's name is the one the server gives
		// this user.
		PartnerInfo partner = partnerList.mPartnerListData.get(partnerList.mTitleList.get(0).batchId).get(0);
		assertEquals("淘友9000", partner.name);
	}

	@Test
	public void bookingOpensTheSessionChoiceWithTheParsedPricesAndSessions() throws Exception {
		signIn(PHONE, "secret");
		ActivityDetailActivity detail = open(3);
		// Booking packs the parsed GoodsInfo into the intent as a Serializable, so the parsing is
		// checked there.
		detail.findViewById(R.id.book).performClick();
		Intent in = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChooseEventNumActivity.class.getName(), in.getComponent().getClassName());
		GoodsInfo goods = (GoodsInfo) in.getSerializableExtra("extra_data");
		assertEquals(2, goods.priceType);
		// priceType 2 comes with three prices, compared in the field order price, price2, price3.
		assertEquals(Arrays.asList("699", "999", "899"), Arrays.asList(goods.price, goods.price2, goods.price3));
		List<Integer> sessions = new ArrayList<Integer>();
		for (BatchInfo batch : goods.batchInfo) {
			sessions.add(batch.id);
			assertEquals(10, batch.count);
		}
		// Both sessions of goods 3 come through, each with a count of 10.
		assertEquals(Arrays.asList(301, 302), sessions);
		assertEquals(2, goods.discountInfo.size());
		// The premiss of the first discount, compared as a floating value with zero tolerance.
		assertEquals(1500, goods.discountInfo.get(0).premiss, 0);
	}

	@Test
	public void anUnsignedUserIsSentToSignInToCollectOrBook() throws Exception {
		// No signIn here, so the user is a guest.
		ActivityDetailActivity detail = open(3);
		for (int id : new int[] { R.id.RButton, R.id.book }) {
			detail.findViewById(id).performClick();
			Intent in = shadowOf(detail).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
			// Both paths pass extra_data 1 to LoginActivity.
			assertEquals(1, in.getIntExtra("extra_data", 0));
			assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
		}
		// Each click started exactly one activity, and the loop consumed both.
		assertNull(shadowOf(detail).getNextStartedActivity());
		// The refused collect click leaves the label unchanged.
		assertEquals("收藏", ((Button) detail.findViewById(R.id.RButton)).getText().toString());
	}

	@Test
	public void aMapLinkWithoutAMapAppLeavesThePageOpen() throws Exception {
		WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("extra_data", "详情")
				.putExtra("extra_data2", "file:///android_asset/about.html")).setup().get();
		// With checkActivities(true), startActivity throws when no activity can handle the intent,
		// as when no map app is installed. The assert below shows the page copes and stays open.
		shadowOf(page.getApplication()).checkActivities(true);
		WebView web = page.findViewById(R.id.html_content);
		// The client claims the map URL by returning true, instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"baidumap://map/marker?location=30.27,120.15&title=活动地点"));
		assertFalse(page.isFinishing());
	}

	private static ActivityDetailActivity open(int goodsId) throws Exception {
		final ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class,
				new Intent().putExtra("extra_data", goodsId)).setup().get();
		waitFor(() -> detail.mGoodsInfo != null);
		return detail;
	}

	/** A call of the signed-in user straight to the stand-in, to set up what the app reads. */
	private JSONObject post(String path, String form) throws Exception {
		// The path is appended to the server's loopback address. uid and token come from
		// UserInfoPreferences, which signIn filled.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + mBackend.getPort() + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("uid", UserInfoPreferences.getInstance().getUserId());
		c.setRequestProperty("token", UserInfoPreferences.getInstance().getToken());
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// A reply that does not start with { gives null; the notify and comment calls above
			// ignore the result.
			return reply.startsWith("{") ? new JSONObject(reply) : null;
		}
	}
}
