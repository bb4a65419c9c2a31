/*
 * Checks BaseActivity's shared activity stack with two instances of an empty subclass, started in
 * order.
 */
package cn.weldabex.lib.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared activity stack: closing the others keeps this one for a later quit. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Adds nothing, so only BaseActivity's own code runs.
	 */
	public static class Screen extends BaseActivity {
	}

	@Test
	public void quitAfterQuitNotMySelfFinishesTheSurvivor() {
		Screen other = Robolectric.setupActivity(Screen.class);
		Screen current = Robolectric.setupActivity(Screen.class);
		current.quitNotMySelf();
		assertTrue(other.isFinishing());
		assertFalse(current.isFinishing());
		// current finishes here even though quit is called on an already finishing activity,
		// because quitNotMySelf left current on the stack.
		other.quit();
		assertTrue(current.isFinishing());
	}
}
