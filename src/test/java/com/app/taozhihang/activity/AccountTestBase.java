/*
 * Base class for activity tests that talk to a BackendServer on a free port. setUp clears the app
 * singletons, swaps BaseActivity's static activity stack for an empty one and resets
 * LoginActivity.mWxCode, so nothing carries over from an earlier test. It then points
 * BACKEND_PROPERTY at the new server, and tearDown clears the property and stops the server. call
 * sends an action through OwnerProcessor and blocks for its reply. click, waitFor and waitForToast
 * run the main looper so work posted to the main thread takes effect before the caller checks.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import cn.weldabex.lib.logic.AbstractHttpProcessor;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.logic.OwnerProcessor;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/**
 * The backend stand-in and fresh app singletons for each test; helpers to fill fields, click and
 * wait for answers that come back from executor threads through the paused main looper.
 */
public abstract class AccountTestBase {

	/**
	 * Started in setUp and stopped in tearDown for each test; subclasses read its port and smsCode
	 * from it.
	 */
	protected BackendServer mBackend;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetSingletons();
		Field stack = BaseActivity.class.getDeclaredField("sActivityStack");
		stack.setAccessible(true);
		// A new empty Stack is set by reflection so activities pushed by an earlier test are not
		// on it.
		stack.set(null, new Stack<Activity>());
		LoginActivity.mWxCode = null;
		mBackend = BackendServer.start(0);
		System.setProperty(AbstractHttpProcessor.BACKEND_PROPERTY,
				"http://127.0.0.1:" + mBackend.getPort());
	}

	@After
	public void tearDown() {
		// Resets the installed flag on WXAPIFactory that a test may have turned on, so the next
		// test starts with it off.
		WXAPIFactory.setWXAppInstalled(false);
		System.clearProperty(AbstractHttpProcessor.BACKEND_PROPERTY);
		mBackend.stop();
	}

	/** Registers a user through OwnerProcessor (2001, 2002), which stores it as signed in. */
	protected void signIn(String phone, String pwd) {
		// Action 2001 with type 1 asks for an SMS code for the phone. Action 2002 then sends that
		// code, read back from the server with smsCode, together with the password.
		call(2001, params("phoneno", phone, "type", "1"));
		Response r = call(2002, params("phoneno", phone, "msgcode", mBackend.smsCode(phone), "psw", pwd));
		// The result description is the assert message, so a failed registration shows the
		// backend's reason.
		assertEquals(r.getResultDesc(), 0, r.getResultCode());
	}

	/**
	 * The listener drops the response into a one-slot queue and the caller waits up to 20 seconds.
	 * On a timeout the method returns null instead of failing here.
	 */
	protected static Response call(int actionId, Object data) {
		BlockingQueue<Response> results = new ArrayBlockingQueue<Response>(1);
		Request request = new Request();
		request.setActionId(actionId);
		request.setData(data);
		request.setResponseListener((req, resp) -> results.add(resp));
		OwnerProcessor.getInstance().process(request);
		try {
			return results.poll(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Interruption is rethrown unchecked so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * Pairs alternate arguments as key then value, so params("a", "1", "b", "2") gives {a=1, b=2}.
	 * An odd count throws ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps
	 * its later value.
	 */
	protected static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs only what is already posted to the main looper; replies still on worker threads
		// need waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppTestSupport.waitUntil(condition);
	}

	static void waitForToast(String text) throws InterruptedException {
		// Compares against the latest toast only, so the wait goes on if another toast has shown
		// since.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent nextStarted(Activity activity) {
		// Consumes the next started intent, so successive calls return successive intents and then
		// null.
		return shadowOf(activity).getNextStartedActivity();
	}
}
