/*
 * Fills in the team request form. An empty submit is refused for lack of a head count; then two
 * adults, one child, both dates, a budget and a demand are chosen. The form hands its values as a
 * string map in extra_data to the second screen. That screen is filled from the signed-in account,
 * asks for an SMS code and submits, and the left button of the success dialog leads to
 * MainActivity.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.R;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J17: a team request filled in, confirmed with an SMS code and sent. */
@RunWith(RobolectricTestRunner.class)
public class TeamCustomizeActivityTest extends AccountTestBase {

	static final String PHONE = "13900139000";

	@Before
	public void signIn() throws Exception {
		signIn(PHONE, "secret");
	}

	@Test
	public void teamRequestIsSent() throws Exception {
		TeamCustomizeActivity form = Robolectric.setupActivity(TeamCustomizeActivity.class);
		form.findViewById(R.id.submit).performClick();
		assertEquals("请选择参加人数", ShadowToast.getTextOfLatestToast());

		// plus1 twice and plus2 once give the adultcount 2 and childcount 1 checked below.
		form.findViewById(R.id.plus1).performClick();
		form.findViewById(R.id.plus1).performClick();
		form.findViewById(R.id.plus2).performClick();
		for (int id : new int[] { R.id.startdate, R.id.enddate }) {
			// Each date dialog is confirmed unchanged, which is why starttime is today's date.
			form.findViewById(id).performClick();
			ShadowDialog.getLatestDialog().findViewById(cn.weldabex.lib.R.id.btn_datetime_sure).performClick();
		}
		// the last budget ("不确定") and the first demand: budget code 0, demand code 1
		((GridView) form.findViewById(R.id.price)).performItemClick(null, 6, 6);
		((GridView) form.findViewById(R.id.type)).performItemClick(null, 0, 0);
		form.findViewById(R.id.submit).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		HashMap<String, String> request = (HashMap<String, String>) next.getSerializableExtra("extra_data");
		assertEquals("2", request.get("adultcount"));
		assertEquals("1", request.get("childcount"));
		assertEquals("0", request.get("budget"));
		assertEquals("1", request.get("demand"));
		assertEquals(LocalDate.now().toString(), request.get("starttime"));

		TeamCustomizeActivity2 contact = Robolectric.buildActivity(TeamCustomizeActivity2.class, next).setup().get();
		assertEquals(PHONE, ((TextView) contact.findViewById(R.id.phonenumber)).getText().toString());
		// The default name ends with the last four digits of the signed-in phone.
		assertEquals("淘友9000", ((TextView) contact.findViewById(R.id.name)).getText().toString());
		TextView getCode = (TextView) contact.findViewById(R.id.getCode);
		getCode.performClick();
		// The code is read from mBackend only after the countdown shows the request went through.
		AppTestSupport.waitUntil(() -> getCode.getText().toString().startsWith("还剩"));
		((EditText) contact.findViewById(R.id.code)).setText(mBackend.smsCode(PHONE));
		contact.findViewById(R.id.submit).performClick();
		// the date dialogs came before; the answer's dialog is the first with a message
		AppTestSupport.waitUntil(
				() -> ShadowDialog.getLatestDialog().findViewById(cn.weldabex.lib.R.id.alert_content) != null);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(cn.weldabex.lib.R.id.alert_content))
				.getText().toString().startsWith("提交成功"));
		// alert_lbtn of the success dialog starts MainActivity.
		ShadowDialog.getLatestDialog().findViewById(cn.weldabex.lib.R.id.alert_lbtn).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
	}
}
