package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.app.taozhihang.R;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.OwnerProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J10: the counts (2007), the about page, sign out (2021). */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AccountTestBase {

	@Test
	public void mineShowsTheCountsAndTheAboutPage() throws Exception {
		signIn("13800000008", "abc123");
		// This puts one activity among the favourites, the count checked below.
		assertEquals(0, call(2013, "1").getResultCode());
		ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
		Activity mine = screen.get();
		// one favourite, and the welcome letter unread
		waitFor(() -> "1".equals(text(mine, R.id.num2)) && "1".equals(text(mine, R.id.num6)));
		assertEquals("淘友0008", text(mine, R.id.name));

		// the last unread letter read: back on Mine, its count goes blank
		assertEquals(0, call(2019, Integer.valueOf(StationLetterActivityTest.letters().get(0).id)).getResultCode());
		// Pausing and resuming is enough for Mine to load its counts again.
		screen.pause().resume();
		// A count of zero shows as blank, not as 0.
		waitFor(() -> "".equals(text(mine, R.id.num6)));
		assertEquals("1", text(mine, R.id.num2));

		click(mine, R.id.about_layout);
		Activity web = Robolectric.buildActivity(WebActivity.class, nextStarted(mine)).setup().get();
		assertEquals("关于淘知行", text(web, R.id.title));
		assertEquals("file:///android_asset/about.html",
				shadowOf((WebView) web.findViewById(R.id.html_content)).getLastLoadedUrl());
	}

	@Test
	public void signOutClearsTheUserAndGoesToLogin() throws Exception {
		signIn("13800000009", "abc123");
		Activity mine = Robolectric.setupActivity(MineActivity.class);
		click(mine, R.id.sign_out);
		waitFor(mine::isFinishing);
		Intent next = nextStarted(mine);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Sign-out leaves empty strings, not null.
		assertEquals("", UserInfoPreferences.getInstance().getToken());
		assertEquals("", UserInfoPreferences.getInstance().getUserId());
		assertNull(OwnerProcessor.getInstance().mCurrentUser);
	}
}
