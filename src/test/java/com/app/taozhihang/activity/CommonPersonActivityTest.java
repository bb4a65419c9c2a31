/*
 * Drives the traveller list screen and its add/edit form against the backend, signing in before
 * each test. Each form is built from the intent the list screen last started, and is then saved or
 * deleted. After that the list screen is taken through stop and restart so that it reloads, and
 * its rows are read back from the adapter. The first two tests create a traveller, through the
 * form or a direct backend call, and delete it at the end so the list is empty again. The third
 * seeds three travellers and checks that picking for an order keeps to the adult and child counts
 * it was given.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.R;
import com.app.taozhihang.bean.TravelerInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: a traveller added, changed and deleted; picking travellers for an order. */
@RunWith(RobolectricTestRunner.class)
public class CommonPersonActivityTest extends AccountTestBase {

	static final String PHONE = "13900139000";

	@Before
	public void signIn() throws Exception {
		signIn(PHONE, "secret");
	}

	@Test
	public void travellerAddedIncompleteThenChangedAndDeleted() throws Exception {
		ActivityController<CommonPersonActivity> screen = Robolectric.buildActivity(CommonPersonActivity.class).setup();
		CommonPersonActivity activity = screen.get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The list screen shows mDialog while it loads, so waiting for it to close makes the zero
		// count below the loaded result.
		AppTestSupport.waitUntil(() -> !activity.mDialog.isShowing());
		assertEquals(0, list.getAdapter().getCount());

		// RButton on the list screen starts the add form; open then builds that form from the
		// intent it started.
		activity.findViewById(R.id.RButton).performClick();
		AddCommonPersonActivity add = open(activity);
		((EditText) add.findViewById(R.id.name)).setText("王小明");
		// The sex field opens a list dialog and item 0 is chosen; the row later shows it as the
		// second word of adult_sex.
		add.findViewById(R.id.sex).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(cn.weldabex.lib.R.id.alert_list))
				.performItemClick(null, 0, 0);
		// The year 1985 is confirmed in the date dialog, which is why the row below is labelled as
		// an adult.
		add.findViewById(R.id.born_date).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((NumberPicker) date.findViewById(cn.weldabex.lib.R.id.year)).setValue(1985);
		date.findViewById(cn.weldabex.lib.R.id.btn_datetime_sure).performClick();
		save(add);

		// back on the list, which reloads; no id given: incomplete
		back(screen);
		// back only restarts the screen, so the reloaded row must be awaited before it is read.
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("王小明", text(list, R.id.name));
		assertEquals("成人     男", text(list, R.id.adult_sex));
		// No ID type or number was given, so the tip shows the incomplete text; once an ID is
		// added below, the tip becomes empty.
		assertEquals("信息不完整", text(list, R.id.tip));

		// getView builds a fresh row for position 0, and clicking its edit button starts the form
		// for that traveller.
		list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
		AddCommonPersonActivity change = open(activity);
		assertEquals("王小明", ((TextView) change.findViewById(R.id.name)).getText().toString());
		// Item 0 of the ID type dialog is picked, then an 18-character number is typed.
		change.findViewById(R.id.id_type).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(cn.weldabex.lib.R.id.alert_list))
				.performItemClick(null, 0, 0);
		((EditText) change.findViewById(R.id.id_number)).setText("11010119850101123X");
		save(change);
		back(screen);
		AppTestSupport.waitUntil(() -> "".equals(text(list, R.id.tip)));
		// The row masks the number, keeping the first four and last four characters around four
		// asterisks: 11010119850101123X shows as 1101****123X.
		assertEquals("1101****123X", text(list, R.id.idNumber));

		deleteFirst(screen, list);
	}

	@Test
	public void passportTravellerEditedAndDeleted() throws Exception {
		// The traveller is created directly through request 2010 with a passport, so the form is
		// used here only to edit; the test requires result code 0.
		assertEquals(0, call(2010, params("name", "Anna", "birthday", "1990-01-01", "sex", "女",
				"certificatetype", "护照", "socialid", "E1234567")).getResultCode());
		ActivityController<CommonPersonActivity> screen = Robolectric.buildActivity(CommonPersonActivity.class).setup();
		CommonPersonActivity activity = screen.get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);

		list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
		AddCommonPersonActivity change = open(activity);
		// The form opens filled with the stored passport number.
		assertEquals("E1234567", ((TextView) change.findViewById(R.id.id_number)).getText().toString());
		((EditText) change.findViewById(R.id.name)).setText("Anna Lee");
		save(change);
		back(screen);
		AppTestSupport.waitUntil(() -> "Anna Lee".equals(text(list, R.id.name)));

		deleteFirst(screen, list);
	}

	@Test
	public void pickingForAnOrderHandsBackTheRequiredAdultsAndChildren() throws Exception {
		// The three travellers are expected at rows 0, 1 and 2 in the order added; only the second
		// has a recent birthday and later comes back with isAdult 0.
		addTraveller("张大人", "1985-05-01");
		addTraveller("张小朋", "2018-05-01");
		addTraveller("李阿姨", "1980-03-01");
		// extra_data2 and extra_data3 match the one adult and one child named in the refusal
		// toast, and adult_num shows the first of them.
		Intent in = new Intent().putExtra("extra_data", 3002).putExtra("extra_data2", 1).putExtra("extra_data3", 1);
		CommonPersonActivity activity = Robolectric.buildActivity(CommonPersonActivity.class, in).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("1", ((TextView) activity.findViewById(R.id.adult_num)).getText().toString());

		// two adults and no child: refused
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		activity.findViewById(R.id.ok).performClick();
		assertEquals("请选择成人1名,儿童1名", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Tapping row 2 again takes it out of the selection, leaving one adult; row 1 then adds
		// the child.
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 1, 1);
		activity.findViewById(R.id.ok).performClick();
		// With the counts met, ok finishes the screen with RESULT_OK and the picked travellers as
		// a serializable list in extra_data.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<TravelerInfo> picked = (ArrayList<TravelerInfo>) shadowOf(activity).getResultIntent()
				.getSerializableExtra("extra_data");
		assertEquals(2, picked.size());
		assertEquals("张大人", picked.get(0).name);
		assertEquals("张小朋", picked.get(1).name);
		assertEquals(0, picked.get(1).isAdult);
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue of started intents, so each
	 * started form is opened once.
	 */
	private static AddCommonPersonActivity open(Activity from) {
		return Robolectric.buildActivity(AddCommonPersonActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
	}

	/** The list screen stopped while the form was open, then shown again. */
	private static void back(ActivityController<CommonPersonActivity> screen) {
		// This lifecycle pass is what makes the list screen reload, and the tests then wait for
		// the reloaded rows.
		screen.pause().stop().restart().start().resume();
	}

	/** The first row's form opened by its 编辑, deleted and confirmed; the list then empty. */
	private static void deleteFirst(ActivityController<CommonPersonActivity> screen, ListView list) throws Exception {
		list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
		AddCommonPersonActivity delete = open(screen.get());
		delete.findViewById(R.id.del).performClick();
		// alert_lbtn is the button of the confirm dialog that carries out the delete.
		ShadowDialog.getLatestDialog().findViewById(cn.weldabex.lib.R.id.alert_lbtn).performClick();
		// The form finishes only after the delete has been answered, so the reload after back
		// already sees the list without it.
		AppTestSupport.waitUntil(delete::isFinishing);
		back(screen);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
	}

	private static void save(AddCommonPersonActivity form) throws Exception {
		// RButton on the form saves; the form finishing shows the backend answered before the list
		// is reloaded.
		form.findViewById(R.id.RButton).performClick();
		AppTestSupport.waitUntil(form::isFinishing);
	}

	private static String text(ListView list, int id) {
		// Only the first row is read, built fresh from the adapter so it reflects the current
		// data.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void addTraveller(String name, String birthday) {
		// Only the name and birthday vary; sex, ID type and ID number are fixed, and a nonzero
		// result code fails the test.
		assertEquals(0, call(2010, params("name", name, "birthday", birthday, "sex", "女",
				"certificatetype", "身份证", "socialid", "110101199001011234")).getResultCode());
	}
}
