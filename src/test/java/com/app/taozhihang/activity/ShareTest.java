/*
 * Signs in and checks that the share screen shows the link and user code stored at sign-in, where
 * the link starts with http and ends with the code. The share button first reports that WeChat is
 * missing. Once WXAPIFactory is told the app is installed, the button starts an activity whose
 * intent is handed to WXEntryActivity, which shows the success toast and finishes.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.taozhihang.R;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12: the share link and code stored at sign-in, shared through WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AccountTestBase {

	@Test
	public void showsTheLinkAndSharesItThroughWeChat() throws Exception {
		signIn("13800000004", "abc123");
		String link = UserInfoPreferences.getInstance().getShareLink();
		String code = UserInfoPreferences.getInstance().getUserCode();
		// The link itself is the failure message, so a failing check shows what was stored.
		assertTrue(link, link.startsWith("http") && link.endsWith(code));
		Activity share = Robolectric.setupActivity(ShareActivity.class);
		assertEquals(link, text(share, R.id.share_link));
		assertEquals(code, text(share, R.id.user_code));

		click(share, R.id.share_btn);
		waitForToast("微信应用还未安装，请安装后再分享");

		WXAPIFactory.setWXAppInstalled(true);
		click(share, R.id.share_btn);
		Intent[] answer = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (answer[0] = nextStarted(share)) != null);
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup().get();
		waitForToast("分享成功");
		assertTrue(entry.isFinishing());
	}
}
