package com.app.taozhihang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: fresh app singletons for each test's application, and a bounded wait for
 * results that arrive from the processors' worker threads.
 */
public final class AppTestSupport {

	/**
	 * Each entry holds a class name and the static field that keeps its instance.
	 */
	private static final String[][] SINGLETONS = {
			{ "com.app.taozhihang.db.CommonPreferences", "instance" },
			{ "com.app.taozhihang.db.UserInfoPreferences", "sInstance" },
			{ "com.app.taozhihang.logic.OwnerProcessor", "sSingleton" },
			{ "com.app.taozhihang.logic.CommonProcessor", "sSingleton" },
			{ "com.app.taozhihang.logic.GoodsProcessor", "sSingleton" },
			{ "com.app.taozhihang.logic.OrderProcessor", "sSingleton" },
			{ "com.app.taozhihang.logic.FileHttpProcessor", "sSingleton" } };

	private AppTestSupport() {
	}

	/** Drops the singletons that hold an earlier test's application or user. */
	public static void resetSingletons() throws Exception {
		for (String[] singleton : SINGLETONS) {
			try {
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				// Clearing the static field keeps a test from reusing an instance made under an
				// earlier test.
				field.set(null, null);
			} catch (ClassNotFoundException e) {
				// not in the build yet
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idled before each check, so results posted by worker threads are applied first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once 20 seconds pass without the condition being met.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
