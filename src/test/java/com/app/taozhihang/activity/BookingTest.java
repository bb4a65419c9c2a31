/*
 * Drives the booking and order screens under Robolectric, step by step from one screen to the
 * next. The flow tests sign in, create travellers or orders through the processors, click through
 * the activities, and check what the screens show and what the backend returns afterwards. Screens
 * are chained in two ways: by taking the intent a screen started (next, started) and building the
 * target activity from it, or by feeding a picker's result back with receiveResult. Loads are
 * asynchronous, so checks on loaded data poll with waitUntil, and direct processor calls block on
 * a latch in call. The later tests check ChooseEventNumActivity rules on hand-built goods and the
 * parsing in AlipayResult.
 */
package com.app.taozhihang.activity;

import static com.app.taozhihang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.weldabex.lib.logic.Processor;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.alipay.android.app.sdk.AliPay;
import com.app.taozhihang.R;
import com.app.taozhihang.bean.BatchInfo;
import com.app.taozhihang.bean.ChooseGroupInfo;
import com.app.taozhihang.bean.DiscountInfo;
import com.app.taozhihang.bean.EvaluationInfo;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.bean.OrderInfo;
import com.app.taozhihang.bean.TravelerInfo;
import com.app.taozhihang.logic.OrderProcessor;
import com.app.taozhihang.util.AlipayResult;
import com.app.taozhihang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J18 booking and J19 orders against the backend stand-in, then the booking rules beneath.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AccountTestBase {

	/**
	 * Phone number for every signIn here; order also sends it as the contact telephone.
	 */
	private static final String PHONE = "13900139000";

	/**
	 * AliPay.setPaid is static, and the first flow ends with it true. Resetting it after each test
	 * means no test inherits a paid flag left behind by another.
	 */
	@After
	public void unsetAliPay() {
		AliPay.setPaid(false);
	}

	/**
	 * Two adults and a voucher code are set up before booking. The adult row is chosen twice (2 ×
	 * 120 gives ¥240.0), and the voucher brings the confirm total to 220.0. The order stays unpaid
	 * after a cancelled Alipay and a cancelled WeChat payment, shows once in the unpaid list, and
	 * is then paid.
	 */
	@Test
	public void bookTwoAdultsWithAVoucherStayUnpaidThenPay() throws Exception {
		signIn(PHONE, "secret");
		addTraveller("张成人", "1985-03-01");
		addTraveller("王成人", "1988-06-01");
		// Must answer result code 0; the voucher screen later waits for exactly one entry.
		assertEquals(0, call(2022, "TZX20").getResultCode());
		ActivityDetailActivity detail = start(ActivityDetailActivity.class, new Intent().putExtra("extra_data", 1));
		// Book is clicked only once mGoodsInfo has arrived from the backend.
		waitUntil(() -> detail.mGoodsInfo != null);
		detail.findViewById(R.id.book).performClick();

		// next blocks until the detail screen has started ChooseEventNumActivity and returns that
		// very intent, so the chooser gets whatever extras the detail screen put in it.
		ChooseEventNumActivity choose = start(ChooseEventNumActivity.class, next(ChooseEventNumActivity.class));
		// The assertion confirms that row 1 is the adult row before the two plus clicks. Each
		// click adds one adult at 120, hence ¥240.0.
		View adults = choose.mGroupAdapter.getView(1, null, choose.mGroupLv);
		assertEquals("成人", text(adults, R.id.name));
		adults.findViewById(R.id.plus).performClick();
		adults.findViewById(R.id.plus).performClick();
		assertEquals("¥240.0", choose.mTotalPriceTv.getText().toString());
		choose.mOkBtn.performClick();

		OrderConfirmActivity confirm = start(OrderConfirmActivity.class, next(OrderConfirmActivity.class));
		// The traveller picker is started for a result, so its intent is read from
		// getNextStartedActivityForResult.
		confirm.mAddPerson.performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
		CommonPersonActivity persons = start(CommonPersonActivity.class, pick);
		waitUntil(() -> persons.mPersonData != null);
		// Picks the two travellers added above, at positions 0 and 1, once mPersonData has loaded.
		persons.mListView.performItemClick(null, 0, 0);
		persons.mListView.performItemClick(null, 1, 0);
		persons.findViewById(R.id.ok).performClick();
		// The picker and the confirm screen are built separately, so the picker's result intent is
		// handed to the confirm screen by hand, together with the original request intent.
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(persons).getResultIntent());

		confirm.mChooseVoucher.performClick();
		pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
		VoucherActivity vouchers = start(VoucherActivity.class, pick);
		// Only the one voucher is expected. Choosing it takes 20 off 240, so the confirm total
		// reads 220.0.
		waitUntil(() -> vouchers.mVoucherData.size() == 1);
		vouchers.mListView.performItemClick(null, 0, 0);
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(vouchers).getResultIntent());
		assertEquals("220.0", confirm.mTotalPriceTv.getText().toString());
		confirm.mAgree.setChecked(true);
		confirm.findViewById(R.id.ok).performClick();

		PayActivity pay = start(PayActivity.class, next(PayActivity.class));
		waitUntil(() -> pay.mOrderInfo != null);
		// The pay screen shows the amount without a decimal (220, where the confirm screen showed
		// 220.0) and the travellers as 成人2.
		assertEquals("220", pay.mTotalPrice.getText().toString());
		assertEquals("成人2", pay.mPersonNum.getText().toString());
		// With the paid flag false, paying ends in the 支付已取消 toast and no result screen. started
		// drains the queue while looking, so no earlier start can match.
		pay.mPayBtn.performClick();
		waitForToast("支付已取消");
		assertNull(started(PayResultActivity.class));
		// WeChat Pay: the stand-in hands its answer (the user cancelled) to WXPayEntryActivity
		WXAPIFactory.setWXAppInstalled(true);
		// mLayout2 selects the second payment method, so the next pay click starts
		// WXPayEntryActivity instead.
		pay.mLayout2.performClick();
		pay.mPayBtn.performClick();
		WXPayEntryActivity wechat = start(WXPayEntryActivity.class, next(WXPayEntryActivity.class));
		assertEquals("支付已取消", text(wechat, R.id.alert_content));
		// Back to the first method, so the final pay click below goes through AliPay again.
		pay.mLayout1.performClick();

		// The main looper is advanced 100 ms before polling. The order must be the only unpaid
		// entry, priced 220 and marked 待付款, and nothing may be paid yet.
		OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitUntil(() -> list.mNotPaidAdapter.getCount() == 1);
		View row = list.mNotPaidAdapter.getView(0, null, list.mNotPaidListView);
		assertEquals("总价：220", text(row, R.id.price));
		assertEquals("待付款", text(row, R.id.status));
		assertEquals(0, list.mHasPaidAdapter.getCount());

		// the test's own paid answer: the Alipay stand-in gives the backend the payment notice
		AliPay.setPaid(true);
		// With the flag true, the same button now leads to PayResultActivity; mCode is polled
		// until it is filled.
		pay.mPayBtn.performClick();
		PayResultActivity result = start(PayResultActivity.class, next(PayResultActivity.class));
		waitUntil(() -> result.mCode.getText().length() > 0);
		// Reads the order back through action 4008. It must have status 3, and the code shown on
		// the result screen must equal the order's psw.
		OrderInfo paid = (OrderInfo) call(OrderProcessor.getInstance(), 4008, pay.mOrderInfo.id).getResultData();
		assertEquals(3, paid.status);
		assertEquals(paid.psw, result.mCode.getText().toString());
	}

	/**
	 * Two paid orders for one child. The order on activity 5 gets a rating, a text and a picture,
	 * and the comment is then read back from activity 5's own comment list. The order on activity
	 * 1 is refunded and ends with status 6.
	 */
	@Test
	public void commentAnOrderWithAPictureAndRefundAnother() throws Exception {
		signIn(PHONE, "secret");
		addTraveller("赵小朋友", "2016-05-01");
		// The first traveller returned by action 2009 is taken as the child's member id.
		int child = ((ArrayList<TravelerInfo>) call(2009, null).getResultData()).get(0).id;
		payByAlipay(order(5, 501, child)); // its session has begun: to comment
		payByAlipay(order(1, 101, child)); // its session is ahead: to refund

		Robolectric.setupActivity(MineActivity.class).findViewById(R.id.order_layout).performClick();
		OrderListActivity list = start(OrderListActivity.class, next(OrderListActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// R.id.right switches the list to its paid tab, where both orders must appear.
		list.findViewById(R.id.right).performClick();
		waitUntil(() -> list.mHasPaidAdapter.getCount() == 2);
		// Position 1 is the order on activity 5, whose detail offers 去评价. Position 0, the activity
		// 1 order, is used for the refund below.
		list.mHasPaidListView.performItemClick(null, 1, 0);
		OrderDetailActivity detail = start(OrderDetailActivity.class, next(OrderDetailActivity.class));
		waitUntil(() -> detail.mOrderInfo != null);
		assertEquals("去评价", detail.mSubmitBtn.getText().toString());
		// The QR code opens a dialog. It is dismissed so that later getLatestDialog calls see the
		// evaluation and refund dialogs instead.
		detail.mQrCode.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		detail.mSubmitBtn.performClick();
		EvaluationActivity evaluation = start(EvaluationActivity.class, next(EvaluationActivity.class));
		// mAdd1 opens a popup window. Its album button asks for an image with the SETTING_IMG
		// action, and the answer is a PNG written by picture.
		evaluation.mAdd1.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_album).performClick();
		Intent pick = shadowOf(evaluation).getNextStartedActivityForResult().intent;
		assertEquals("com.app.taozhihang.action.SETTING_IMG", pick.getAction());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(evaluation).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("com.app.taozhihang.extra.IMAGE_PATH", picture()));
		// Once the first picture is set, the second slot mAdd2 becomes visible.
		assertEquals(View.VISIBLE, evaluation.mAdd2.getVisibility());
		evaluation.mRatingBar.setRating(4);
		evaluation.mContent.setText("竹林徒步很开心");
		// RButton submits and the dialog's left button confirms. isFinishing is then polled rather
		// than asserted at once.
		evaluation.findViewById(R.id.RButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_lbtn).performClick();
		waitUntil(evaluation::isFinishing);

		// the comment in the activity's comments
		ActivityDetailActivity camp = start(ActivityDetailActivity.class, new Intent().putExtra("extra_data", 5));
		// Both the fragment and its single comment are awaited. img1 is expected to end in .jpg
		// even though a PNG was sent.
		waitUntil(() -> camp.mEvaluationFragment != null && camp.mEvaluationFragment.mEvaluationData.size() == 1);
		EvaluationInfo comment = camp.mEvaluationFragment.mEvaluationData.get(0);
		assertEquals("竹林徒步很开心", comment.content);
		assertEquals(4f, comment.score, 0);
		assertTrue(comment.img1.endsWith(".jpg"));

		list.mHasPaidListView.performItemClick(null, 0, 0);
		OrderDetailActivity detail2 = start(OrderDetailActivity.class, next(OrderDetailActivity.class));
		waitUntil(() -> detail2.mOrderInfo != null);
		// The detail of the activity 1 order offers 退换 instead.
		assertEquals("退换", detail2.mSubmitBtn.getText().toString());
		detail2.mSubmitBtn.performClick();
		RefundActivity refund = start(RefundActivity.class, next(RefundActivity.class));
		refund.mRefund.performClick();
		// The refund answer comes as a dialog. Its text is read through the dialog window's decor
		// view once alert_content exists.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_content) != null);
		assertEquals("您的退款申请已提交", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_content));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_lbtn).performClick();
		assertTrue(refund.isFinishing());
		// Read back through action 4008, the refunded order has status 6.
		assertEquals(6, ((OrderInfo) call(OrderProcessor.getInstance(), 4008, detail2.mOrderInfo.id).getResultData()).status);
	}

	/**
	 * The order is deleted before any screen loads it. The detail and pay screens must close their
	 * loading dialog, survive every button and a stop/restart cycle, start no PayActivity, and not
	 * reopen the dialog.
	 */
	@Test
	public void screensOfAnOrderThatFailsToLoadStayUsable() throws Exception {
		signIn(PHONE, "secret");
		addTraveller("赵小朋友", "2016-05-01");
		int orderId = order(1, 101, ((ArrayList<TravelerInfo>) call(2009, null).getResultData()).get(0).id);
		// deleted, as from the order list, before its screens load it
		assertEquals(0, call(OrderProcessor.getInstance(), 4003, params("count", "1", "orderid[0]", "" + orderId)).getResultCode());
		// The detail screen gets an OrderInfo carrying only the id, so anything it shows has to
		// come from its own load.
		OrderInfo gone = new OrderInfo();
		gone.id = orderId;
		ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("extra_data", gone)).setup();
		// Once mDialog is hidden the failed load has been handled; the clicks that follow must not
		// throw.
		waitUntil(() -> !detail.get().mDialog.isShowing());
		detail.get().mTitle.performClick();
		detail.get().mQrCode.performClick();
		detail.get().mSubmitBtn.performClick();
		// A full pause-to-resume cycle runs the restart path with no order loaded; started then
		// confirms no PayActivity was launched.
		detail.pause().stop().restart().start().resume();
		assertNull(started(PayActivity.class));

		// Here extra_data is the int id, not an OrderInfo.
		PayActivity pay = start(PayActivity.class, new Intent().putExtra("extra_data", orderId));
		waitUntil(() -> !pay.mDialog.isShowing());
		// Paying for an order that never loaded must not show the loading dialog again.
		pay.mPayBtn.performClick();
		assertFalse(pay.mDialog.isShowing());
	}

	/**
	 * A selection made before the unpaid list reloads must not be sent. After the reload only row
	 * 1 is checked, and the delete removes that order alone.
	 */
	@Test
	public void deleteAfterTheUnpaidListReloadsSendsWhatIsChosen() throws Exception {
		signIn(PHONE, "secret");
		addTraveller("赵小朋友", "2016-05-01");
		int child = ((ArrayList<TravelerInfo>) call(2009, null).getResultData()).get(0).id;
		order(1, 101, child);
		order(5, 501, child);
		ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class).setup();
		OrderListActivity list = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitUntil(() -> list.mNotPaidAdapter.getCount() == 2);
		// RButton enters edit mode, where each row's check view can be clicked.
		list.findViewById(R.id.RButton).performClick();
		list.mNotPaidAdapter.getView(0, null, list.mNotPaidListView).findViewById(R.id.check).performClick();
		// back from another screen: the list reloads with nothing chosen
		ArrayList<OrderInfo> before = list.mNotPaidData;
		controller.pause().stop().restart().start().resume();
		// Compared by reference: the wait ends when mNotPaidData is a different list object from
		// the one held before the restart.
		waitUntil(() -> list.mNotPaidData != before);
		list.mNotPaidAdapter.getView(1, null, list.mNotPaidListView).findViewById(R.id.check).performClick();
		// Row 0 was checked only before the reload, so it is the order expected to remain.
		int kept = list.mNotPaidData.get(0).id;
		list.mDeleteBtn.performClick();
		waitUntil(() -> list.mNotPaidData.size() == 1);
		assertEquals(kept, list.mNotPaidData.get(0).id);
	}

	/**
	 * Five places, with row 1 being 2成人+1儿童 at 120 for three people: one click makes ¥120.0, a
	 * second is refused with 名额已满. Row 0, 1成人+1儿童 at 80 for two people, then fits exactly: 3 + 2 =
	 * 5 places and 120 + 80 = ¥200.0.
	 */
	@Test
	public void familyGroupsTakeAPlaceForEachOfTheirPeople() {
		GoodsInfo goods = goods(2, 0);
		goods.batchInfo.get(0).count = 5;
		ChooseEventNumActivity choose = start(ChooseEventNumActivity.class, new Intent().putExtra("extra_data", goods));
		View plus = choose.mGroupAdapter.getView(1, null, choose.mGroupLv).findViewById(R.id.plus);
		plus.performClick();
		plus.performClick(); // a second 2成人+1儿童 makes six on five places
		assertEquals("¥120.0", choose.mTotalPriceTv.getText().toString());
		assertEquals("名额已满", ShadowToast.getTextOfLatestToast());
		choose.mGroupAdapter.getView(0, null, choose.mGroupLv).findViewById(R.id.plus).performClick();
		assertEquals("¥200.0", choose.mTotalPriceTv.getText().toString());
	}

	/**
	 * With priceType 1, the rows are 儿童 at price and 成人 at price2; subPriceType 1 keeps only 儿童,
	 * and 2 keeps only 成人. With priceType 2, the rows are three family groups at price, price2 and
	 * price3. An empty batchInfo still yields rows.
	 */
	@Test
	public void groupRowsFollowPriceTypeAndSubPriceType() {
		assertEquals("[儿童 80.0, 成人 120.0]", rows(goods(1, 0)));
		assertEquals("[儿童 80.0]", rows(goods(1, 1)));
		assertEquals("[成人 120.0]", rows(goods(1, 2)));
		assertEquals("[1成人+1儿童 80.0, 2成人+1儿童 120.0, 1成人+2儿童 100.0]", rows(goods(2, 0)));
		GoodsInfo noSession = goods(1, 2);
		noSession.batchInfo.clear();
		assertEquals("[成人 120.0]", rows(noSession));
	}

	/**
	 * Price 100 with a discount of premiss 300 and value 90. Two places make 200, below the
	 * threshold. The third makes exactly 300, which already qualifies, and the total becomes 270,
	 * that is 300 × 90 / 100.
	 */
	@Test
	public void discountAppliesFromItsThreshold() {
		GoodsInfo goods = goods(1, 1);
		goods.price = "100";
		DiscountInfo discount = new DiscountInfo();
		discount.premiss = 300;
		discount.value = 90;
		goods.discountInfo = new ArrayList<DiscountInfo>();
		goods.discountInfo.add(discount);
		ChooseEventNumActivity choose = start(ChooseEventNumActivity.class, new Intent().putExtra("extra_data", goods));
		View plus = choose.mGroupAdapter.getView(0, null, choose.mGroupLv).findViewById(R.id.plus);
		plus.performClick();
		plus.performClick();
		assertEquals("¥200.0", choose.mTotalPriceTv.getText().toString());
		plus.performClick();
		assertEquals("¥270.0", choose.mTotalPriceTv.getText().toString());
	}

	/**
	 * The status is the text inside the braces after resultStatus=. 9000 and 6001 give fixed
	 * texts, and 7001 gives 请稍后再试, the same text as its memo. A null string gives an empty status.
	 */
	@Test
	public void alipayResultReadsItsStatus() {
		AlipayResult paid = new AlipayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("支付成功", paid.getResult());
		AlipayResult left = new AlipayResult("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", left.getResultStatus());
		assertEquals("支付已取消", left.getResult());
		assertEquals("请稍后再试", new AlipayResult("resultStatus={7001};memo={请稍后再试};result={}").getResult());
		assertEquals("", new AlipayResult(null).getResultStatus());
	}

	/**
	 * Adds a traveller through action 2010 with fixed sex and certificate type and an empty
	 * socialid; a non-zero result code fails the test at once.
	 */
	private void addTraveller(String name, String birthday) throws Exception {
		assertEquals(0, call(2010,
				params("name", name, "birthday", birthday, "sex", "1", "certificatetype", "1", "socialid", "")).getResultCode());
	}

	/** One child on a session, made as OrderConfirmActivity makes it. */
	private int order(int goodsId, int batchId, int memberId) throws Exception {
		// Parameters: pricecount 1, price2count and price3count 0, couponid 0, and one memberid
		// entry. The result data is the new order id as an Integer.
		Response response = call(OrderProcessor.getInstance(), 4004, params("goodsid", "" + goodsId, "batchid", "" + batchId,
				"pricecount", "1", "price2count", "0", "price3count", "0", "contectname", "赵家长",
				"contecttelphone", PHONE, "remark", "", "couponid", "0", "memberid[0]", "" + memberId));
		assertEquals(0, response.getResultCode());
		return (Integer) response.getResultData();
	}

	/** The payment service's part: the Alipay stand-in, set to pay, sends the payment notice. */
	private void payByAlipay(int orderId) throws Exception {
		// Action 4006 answers an URL-encoded order string, which is decoded before AliPay.pay. Its
		// answer must parse to status 9000, and the paid flag is true only around this call.
		String orderString = URLDecoder.decode((String) call(OrderProcessor.getInstance(), 4006, orderId)
				.getResultData(), "UTF-8");
		AliPay.setPaid(true);
		assertEquals("9000", new AlipayResult(new AliPay(null, null).pay(orderString)).getResultStatus());
		AliPay.setPaid(false);
	}

	private static String picture() throws Exception {
		// Writes a 40 × 30 bitmap as a PNG to a temp file; its path is sent as IMAGE_PATH.
		File file = File.createTempFile("comment", ".png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * Goods built without the backend: 80, 120 and 100 in price, price2 and price3, and one
	 * session with 20 places. The place limit therefore only bites where a test lowers count.
	 */
	private static GoodsInfo goods(int priceType, int subPriceType) {
		GoodsInfo goods = new GoodsInfo();
		goods.name = "测试活动";
		goods.priceType = priceType;
		goods.subPriceType = subPriceType;
		goods.price = "80";
		goods.price2 = "120";
		goods.price3 = "100";
		BatchInfo batch = new BatchInfo();
		batch.startTime = "2030-01-01 09:00:00";
		batch.count = 20;
		goods.batchInfo = new ArrayList<BatchInfo>();
		goods.batchInfo.add(batch);
		return goods;
	}

	/**
	 * Starts a chooser for the goods and renders its mGroupData as "name price" strings, for
	 * example [成人 120.0].
	 */
	private static String rows(GoodsInfo goods) {
		ArrayList<String> rows = new ArrayList<String>();
		for (ChooseGroupInfo row : start(ChooseEventNumActivity.class,
				new Intent().putExtra("extra_data", goods)).mGroupData) {
			rows.add(row.name + " " + row.price);
		}
		return rows.toString();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs the activity through create to resume and makes it visible, so its loading
		// has begun when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The start of a target screen, once the answer that leads there has come. */
	private static Intent next(Class<?> target) throws InterruptedException {
		// A one-element array carries the match out of the lambda, which cannot assign a local
		// variable.
		final Intent[] found = new Intent[1];
		// started runs on every poll, so starts of other screens seen in the meantime are consumed
		// and lost.
		waitUntil(() -> (found[0] = started(target)) != null);
		return found[0];
	}

	/** The first start of target among the starts so far, the others passed over. */
	private static Intent started(Class<?> target) {
		// getNextStartedActivity removes each intent it returns, so a start passed over here
		// cannot be found later. An intent without a component never matches.
		for (Intent in; (in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (in.getComponent() != null && in.getComponent().getClassName().equals(target.getName())) {
				return in;
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Sends one request straight to a processor and blocks until its listener runs. The final
	 * one-element holders let the lambda hand the response out. A missing answer fails the test
	 * after 15 seconds.
	 */
	private static Response call(Processor processor, int actionId, Object data) throws InterruptedException {
		final Response[] result = new Response[1];
		final CountDownLatch done = new CountDownLatch(1);
		Request request = new Request();
		request.setActionId(actionId);
		request.setData(data);
		request.setResponseListener((req, resp) -> {
			result[0] = resp;
			done.countDown();
		});
		processor.process(request);
		assertTrue(done.await(15, TimeUnit.SECONDS));
		return result[0];
	}
}
