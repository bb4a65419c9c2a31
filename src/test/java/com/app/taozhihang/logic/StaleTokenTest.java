package com.app.taozhihang.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import cn.weldabex.lib.logic.AbstractHttpProcessor;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.app.taozhihang.AppTestSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseHttpProcessor's rule: a user action answered with code 405 (its token went stale) makes the
 * app start action LOGIN.
 */
@RunWith(RobolectricTestRunner.class)
public class StaleTokenTest {

	private BackendServer mServer;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetSingletons();
		mServer = BackendServer.start(0);
		System.setProperty(AbstractHttpProcessor.BACKEND_PROPERTY, "http://127.0.0.1:" + mServer.getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty(AbstractHttpProcessor.BACKEND_PROPERTY);
		mServer.stop();
	}

	@Test
	public void userActionWithStaleTokenStartsLogin() throws Exception {
		String phone = "13800138000";
		assertEquals(0, call(2001, map("phoneno", phone, "type", "1")).getResultCode());
		assertEquals(0, call(2002, map("phoneno", phone, "msgcode", mServer.smsCode(phone), "psw", "secret"))
				.getResultCode());
		assertEquals(0, call(2007, null).getResultCode());
		assertNull(nextStarted());

		// the same account signs in on another device, so the token held here goes stale
		HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + mServer.getPort()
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

	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Response call(int actionId, Object data) throws InterruptedException {
		final Response[] result = new Response[1];
		final CountDownLatch done = new CountDownLatch(1);
		Request request = new Request();
		request.setActionId(actionId);
		request.setData(data);
		request.setResponseListener((req, resp) -> {
			result[0] = resp;
			done.countDown();
		});
		OwnerProcessor.getInstance().process(request);
		assertTrue(done.await(15, TimeUnit.SECONDS));
		return result[0];
	}
}
