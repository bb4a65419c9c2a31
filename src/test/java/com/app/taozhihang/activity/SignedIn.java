package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import cn.weldabex.lib.logic.AbstractHttpProcessor;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * For the list screens' tests: the backend stand-in on a free port and a new user registered and
 * signed in through OwnerProcessor (2001, 2002, 2003).
 */
final class SignedIn {

	static final String PHONE = "13900139000";

	final BackendServer server;

	SignedIn() throws Exception {
		AppTestSupport.resetSingletons();
		server = BackendServer.start(0);
		System.setProperty(AbstractHttpProcessor.BACKEND_PROPERTY, "http://127.0.0.1:" + server.getPort());
		assertEquals(0, call(2001, map("phoneno", PHONE, "type", "1")).getResultCode());
		assertEquals(0, call(2002, map("phoneno", PHONE, "msgcode", server.smsCode(PHONE), "psw", "secret"))
				.getResultCode());
		assertEquals(0, call(2003, map("phoneno", PHONE, "pwd", "secret", "type", "2")).getResultCode());
	}

	void stop() {
		System.clearProperty(AbstractHttpProcessor.BACKEND_PROPERTY);
		server.stop();
	}

	static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** One OwnerProcessor action, waited for. */
	static Response call(int actionId, Object data) {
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
		try {
			assertTrue(done.await(15, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return result[0];
	}
}
