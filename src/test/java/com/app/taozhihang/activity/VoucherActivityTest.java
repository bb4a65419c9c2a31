package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldabex.lib.zxing.activity.CaptureActivity;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.R;
import com.app.taozhihang.bean.VoucherInfo;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

/** J15: a scanned code exchanged once, then refused; picking a voucher for an order. */
@RunWith(RobolectricTestRunner.class)
public class VoucherActivityTest extends AccountTestBase {

	static final String PHONE = "13900139000";

	@Before
	public void signIn() throws Exception {
		signIn(PHONE, "secret");
	}

	@Test
	public void scannedCodeIsExchangedOnceThenRefused() throws Exception {
		VoucherActivity activity = Robolectric.setupActivity(VoucherActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> !activity.mDialog.isShowing());
		assertEquals(0, list.getAdapter().getCount());

		activity.findViewById(R.id.RButton).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent scan = shadow.getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", " tzx20 "));
		assertEquals("tzx20", ((TextView) activity.findViewById(R.id.number)).getText().toString());

		activity.findViewById(R.id.getVoucher).performClick();
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("¥20.0", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.feixian).getVisibility());
		// the server's "yyyy-MM-dd HH:mm:ss" shown as days
		DateTimeFormatter days = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		assertEquals(LocalDate.now().minusDays(1).format(days) + "至" + LocalDate.now().plusDays(90).format(days)
				+ "有效", ((TextView) row.findViewById(R.id.date)).getText().toString());

		activity.findViewById(R.id.getVoucher).performClick();
		AppTestSupport.waitUntil(() -> "该兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());

		activity.findViewById(R.id.rule).performClick();
		assertEquals("file:///android_asset/voucher.html",
				shadow.getNextStartedActivity().getStringExtra("extra_data2"));
	}

	@Test
	public void pickingForAnOrderHandsBackAUsableVoucher() throws Exception {
		assertEquals(0, call(2022, "TZX20").getResultCode());
		assertEquals(0, call(2022, "TZX50").getResultCode());
		Intent in = new Intent().putExtra("extra_data", 3003).putExtra("extra_data2", 100f)
				.putExtra("extra_data3", 1);
		VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class, in).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);

		// the newest first: 50 off from 300 does not fit a price of 100
		list.performItemClick(null, 0, 0);
		assertEquals("该优惠券不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		list.performItemClick(null, 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		VoucherInfo picked = (VoucherInfo) shadowOf(activity).getResultIntent().getSerializableExtra("extra_data");
		assertEquals(20f, picked.price, 0f);
	}
}
