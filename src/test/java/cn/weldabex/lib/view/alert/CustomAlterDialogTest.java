/*
 * Exercises CustomAlterDialog.createDailog and T.showDefaultCustomDialog with one recording
 * listener, whose list shows the order in which button presses reach it. The first dialog is
 * cancelable and has two buttons. The second is not cancelable and has an empty negative text. The
 * last is built by T and fetched through ShadowDialog.getLatestDialog.
 */
package cn.weldabex.lib.view.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.weldabex.lib.R;
import cn.weldabex.lib.utils.T;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAlterDialogTest {

	@Test
	public void buttonsReachListenerAndEmptyNegativeTextHidesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		OnDailogListener listener = new OnDailogListener() {
			@Override
			public void onPositiveButton() {
				calls.add("positive");
			}

			@Override
			public void onNegativeButton() {
				calls.add("negative");
			}
		};
		Dialog dialog = CustomAlterDialog.createDailog(activity, listener, "提示", "确认删除该出行人？", "确定", "取消", true);
		assertEquals("确认删除该出行人？", ((TextView) dialog.findViewById(R.id.alert_content)).getText().toString());
		assertTrue(shadowOf(dialog).isCancelable());
		// alert_rbtn is the negative button: its press records negative, which is why calls begins
		// with it, and it also dismisses the dialog.
		dialog.findViewById(R.id.alert_rbtn).performClick();
		assertFalse(dialog.isShowing());

		dialog = CustomAlterDialog.createDailog(activity, listener, "更新提示", "新版本", "前往下载", "", false);
		assertFalse(shadowOf(dialog).isCancelable());
		// An empty negative text hides the right button entirely instead of showing it blank.
		assertEquals(View.GONE, dialog.findViewById(R.id.alert_rbtn).getVisibility());
		// The left button carries the positive action and appends positive after the earlier
		// negative.
		dialog.findViewById(R.id.alert_lbtn).performClick();
		assertEquals(Arrays.asList("negative", "positive"), calls);

		// T's one-button form: tips title, ok button, no second button, no listener.
		T.showDefaultCustomDialog(activity, "网络连接失败");
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.alert_rbtn).getVisibility());
		// This dialog has no listener, so the press only dismisses it and calls gains no entry.
		dialog.findViewById(R.id.alert_lbtn).performClick();
		assertFalse(dialog.isShowing());
	}
}
