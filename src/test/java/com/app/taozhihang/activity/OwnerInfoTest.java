/*
 * Covers the owner profile screen in three flows. One edits nickname, email and sex and saves;
 * another picks a new picture through PickImageActivity from an album answer; the third changes
 * the password and then the phone number. Each test that needs an account signs in as its own
 * phone, waits for the expected toast and then reads the result from UserInfoPreferences.
 * Robolectric does not run started activities, so the picture tests hand results between the
 * screens with receiveResult.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.app.taozhihang.R;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.view.PickImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

/** J11: the profile (2008), a new picture (PickImageActivity, 1001), the password (2024), the phone (2025). */
@RunWith(RobolectricTestRunner.class)
public class OwnerInfoTest extends AccountTestBase {

	@Test
	public void aProfileChangeIsSavedAndStored() throws Exception {
		signIn("13800000005", "abc123");
		Activity info = Robolectric.setupActivity(OwnerInfoActivity.class);
		// The default nickname ends with the last four digits of the phone, here 0005.
		assertEquals("淘友0005", text(info, R.id.nickname));
		assertEquals("13800000005", text(info, R.id.phone));
		type(info, R.id.nickname, "小明妈妈");
		type(info, R.id.email, "xm@example.com");
		click(info, R.id.sex);
		Dialog sexes = ShadowDialog.getLatestDialog();
		ListView list = (ListView) sexes.findViewById(cn.weldabex.lib.R.id.alert_list);
		// Position 1 in the sex list is the one stored as 女.
		list.performItemClick(null, 1, 1);
		click(info, R.id.RButton);
		waitForToast("保存成功");
		UserInfoPreferences pre = UserInfoPreferences.getInstance();
		assertEquals("小明妈妈", pre.getUserNickname());
		assertEquals("xm@example.com", pre.getEmail());
		assertEquals("女", pre.getSex());
	}

	@Test
	public void aNewPictureIsUploadedAndStored() throws Exception {
		signIn("13800000006", "abc123");
		Activity info = Robolectric.setupActivity(OwnerInfoActivity.class);
		// head_row opens a popup, and its album button starts PickImageActivity for a result with
		// that picker's action.
		click(info, R.id.head_row);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(cn.weldabex.lib.R.id.btn_album).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(PickImageActivity.PickImageAction.ACTION, pick.getAction());

		// PickImageActivity asks the album, which answers with a picture file.
		Activity picker = Robolectric.buildActivity(PickImageActivity.class, new Intent(pick)).setup().get();
		Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
		// A 40 by 40 PNG written with ImageIO into the cache directory serves as the album's
		// answer, given as a file Uri.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// The picker's result intent is passed on to the profile screen, which uploads the
		// picture; the stored path ends with .jpg even though a PNG was picked.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitForToast("保存成功");
		assertTrue(UserInfoPreferences.getInstance().getUserHeadImg().endsWith(".jpg"));
	}

	@Test
	public void aPictureFromAProviderWithoutAFilePathIsAnswered() throws Exception {
		// The picker is started directly in album mode, with no profile screen and no sign-in.
		Intent pick = new Intent(PickImageActivity.PickImageAction.ACTION)
				.putExtra(PickImageActivity.PickImageAction.EXTRA_MODE, PickImageActivity.PickImageAction.MODE_ALBUM);
		Activity picker = Robolectric.buildActivity(PickImageActivity.class, pick).setup().get();
		Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
		// a picture of a cloud album: its provider has a name for it but no file path
		Uri picture = Uri.parse("content://com.example.cloud.photos/picture/7");
		// The cursor answers queries for that Uri with one row holding only the _display_name
		// column.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_display_name"));
		cursor.setResults(new Object[][] { { "me.png" } });
		shadowOf(picker.getContentResolver()).setCursor(picture, cursor);
		shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
		// The only check is that the picker finishes after such an answer.
		assertTrue(picker.isFinishing());
	}

	@Test
	public void passwordThenPhoneChangeWithThatPassword() throws Exception {
		signIn("13800000007", "abc123");
		Activity info = Robolectric.setupActivity(OwnerInfoActivity.class);
		click(info, R.id.edit_psw);
		// On this screen the field with id phoneNumber receives the current password.
		Activity edit = Robolectric.buildActivity(EditPswActivity.class, nextStarted(info)).setup().get();
		type(edit, R.id.phoneNumber, "abc123");
		type(edit, R.id.create_psw, "new456");
		type(edit, R.id.sure_psw, "new456");
		click(edit, R.id.nextBtn);
		waitForToast("已成功修改密码");

		type(info, R.id.phone, "13900000007");
		type(info, R.id.phone_psw, "abc123");
		click(info, R.id.change_phone);
		// After the change, the old password is refused and the stored account keeps the old
		// phone.
		waitForToast("密码错误");
		assertEquals("13800000007", UserInfoPreferences.getInstance().getAccountName());
		type(info, R.id.phone_psw, "new456");
		click(info, R.id.change_phone);
		waitForToast("已成功修改手机号");
		assertEquals("13900000007", UserInfoPreferences.getInstance().getAccountName());
	}
}
