package com.app.taozhihang.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.taozhihang.activity.AccountTestBase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseHttpProcessor's rule: a user action answered with code 405 (its token went stale) makes the
 * app start action LOGIN.
 */
@RunWith(RobolectricTestRunner.class)
public class StaleTokenTest extends AccountTestBase {

	@Test
	public void userActionWithStaleTokenStartsLogin() throws Exception {
		String phone = "13800138000";
		signIn(phone, "secret");
		assertEquals(0, call(2007, null).getResultCode());
		assertNull(nextStarted());

		// the same account signs in on another device, so the token held here goes stale
		HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + mBackend.getPort()
				+ "/index.php/Api/Login/login").openConnection();
		other.setDoOutput(true);
		try (OutputStream out = other.getOutputStream()) {
			out.write(("type=2&pwd=secret&phoneno=" + phone).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, other.getResponseCode());

		call(2007, null);
		assertEquals("com.app.taozhihang.action.LOGIN", nextStarted().getAction());
	}

	private Intent nextStarted() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
