package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.R;
import com.app.taozhihang.db.CommonPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetSingletons();
	}

	@Test
	public void firstRunShowsGuideThenStartsMainPastTheLastPage() {
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guidePager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.welcome_id).getVisibility());

		assertEquals(3, pager.getAdapter().getCount());

		// the pager's scroll callbacks as the user swipes to the last page, then past it
		for (int page = 0; page < 3; page++) {
			activity.onPageScrolled(page, 0, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onPageScrolled(2, 0, 0);
		activity.onPageScrolled(2, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.app.taozhihang.action.MAIN", next.getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(CommonPreferences.getInstance().isNeedGuide());
	}

	@Test
	public void laterRunStartsMainAfterTwoSeconds() {
		CommonPreferences.getInstance().setNeedGuide(false);
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("com.app.taozhihang.action.MAIN",
				shadowOf(activity).getNextStartedActivity().getAction());
	}
}
