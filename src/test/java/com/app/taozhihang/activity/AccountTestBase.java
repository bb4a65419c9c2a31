package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import com.app.taozhihang.db.CommonPreferences;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.FileHttpProcessor;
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
 * The backend stand-in and fresh app singletons for each test; helpers to fill fields, click and wait for answers that
 * come back from executor threads through the paused main looper.
 */
public abstract class AccountTestBase {

	BackendServer mBackend;

	@Before
	public void resetSingletons() throws Exception {
		reset(OwnerProcessor.class, "sSingleton", null);
		reset(FileHttpProcessor.class, "sSingleton", null);
		reset(UserInfoPreferences.class, "sInstance", null);
		reset(CommonPreferences.class, "instance", null);
		reset(BaseActivity.class, "sActivityStack", new Stack<Activity>());
		LoginActivity.mWxCode = null;
		mBackend = BackendServer.start(0);
		System.setProperty(AbstractHttpProcessor.BACKEND_PROPERTY,
				"http://127.0.0.1:" + mBackend.getPort());
	}

	@After
	public void tearDown() {
		WXAPIFactory.setWXAppInstalled(false);
		System.clearProperty(AbstractHttpProcessor.BACKEND_PROPERTY);
		mBackend.stop();
	}

	/** Registers a user through OwnerProcessor (2001, 2002), which stores it as signed in. */
	void signIn(String phone, String pwd) throws InterruptedException {
		call(2001, params("phoneno", phone, "type", "1"));
		Response r = call(2002, params("phoneno", phone, "msgcode", mBackend.smsCode(phone), "psw", pwd));
		assertEquals(r.getResultDesc(), 0, r.getResultCode());
	}

	static Response call(int actionId, Object data) throws InterruptedException {
		BlockingQueue<Response> results = new ArrayBlockingQueue<Response>(1);
		Request request = new Request();
		request.setActionId(actionId);
		request.setData(data);
		request.setResponseListener((req, resp) -> results.add(resp));
		OwnerProcessor.getInstance().process(request);
		return results.poll(20, TimeUnit.SECONDS);
	}

	static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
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

	/** Runs the main looper until the condition holds, at most about 20 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 1000 && !met; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
		}
		assertTrue("timed out", met);
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
