package com.app.taozhihang.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.weldabex.lib.logic.AbstractHttpProcessor;
import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.db.CommonPreferences;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.FileHttpProcessor;
import com.app.taozhihang.logic.OwnerProcessor;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/**
 * Fresh app singletons for each test; helpers to fill fields, click and wait for answers that
 * come back from executor threads through the paused main looper.
 */
public abstract class AccountTestBase {

	@Before
	public void resetSingletons() throws Exception {
		reset(OwnerProcessor.class, "sSingleton", null);
		reset(FileHttpProcessor.class, "sSingleton", null);
		reset(UserInfoPreferences.class, "sInstance", null);
		reset(CommonPreferences.class, "instance", null);
		reset(BaseActivity.class, "sActivityStack", new Stack<Activity>());
		LoginActivity.mWxCode = null;
	}

	@After
	public void tearDown() {
		WXAPIFactory.setWXAppInstalled(false);
		System.clearProperty(AbstractHttpProcessor.BACKEND_PROPERTY);
	}

	private static void reset(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, at most 20 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
