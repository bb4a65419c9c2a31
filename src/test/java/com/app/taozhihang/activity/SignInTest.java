/*
 * Walks through registration, password sign-in, SMS-code sign-in, password reset and WeChat
 * sign-in. Each flow must end with the screen finishing and starting the MAIN action, and two
 * checks show input being refused before any request. SMS codes are read from mBackend for the
 * typed phone once the countdown appears, so the phone must be typed before typeSmsCode. WeChat
 * sign-in needs WXAPIFactory marked as installed. Its answer is delivered by building
 * WXEntryActivity from the intent the sign-in screen started.
 */
package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.taozhihang.R;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J9: register, password, SMS-code and WeChat sign-in, each through OwnerProcessor to the backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountTestBase {

	/**
	 * Action of the intent that each sign-in flow starts on success.
	 */
	private static final String MAIN = "com.app.taozhihang.action.MAIN";

	/** Asks for the SMS code on the screen and types what the backend sent. */
	private void typeSmsCode(Activity activity, String phone) throws Exception {
		click(activity, R.id.getCode);
		// The getCode text turns into a countdown starting with 还剩 only after the code was
		// requested, and only then does the backend hold a code to read.
		waitFor(() -> text(activity, R.id.getCode).startsWith("还剩"));
		type(activity, R.id.code, mBackend.smsCode(phone));
	}

	private void fillRegister(Activity register, String phone, String pwd) throws Exception {
		type(register, R.id.phoneNumber, phone);
		typeSmsCode(register, phone);
		type(register, R.id.create_psw, pwd);
		type(register, R.id.sure_psw, pwd);
		// nextBtn submits; fillRegister itself does not wait for the answer.
		click(register, R.id.nextBtn);
	}

	@Test
	public void registerWithTheSmsCodeThenSignInWithThePassword() throws Exception {
		Activity start = Robolectric.setupActivity(LoginActivity.class);
		click(start, R.id.RButton);
		Activity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(start)).setup().get();
		assertEquals("注册", text(register, R.id.title));
		// The agreement link starts an activity with the asset page path in extra_data2.
		click(register, R.id.regiter_provision);
		Intent agreement = nextStarted(register);
		assertEquals("file:///android_asset/user_agreement.html", agreement.getStringExtra("extra_data2"));
		fillRegister(register, "13800000001", "abc123");
		// A finished registration also finishes the sign-in screen that opened it.
		waitFor(() -> register.isFinishing() && start.isFinishing());
		assertEquals(MAIN, nextStarted(register).getAction());

		Activity login = Robolectric.setupActivity(LoginActivity.class);
		// A new sign-in screen comes filled with the registered phone, so only the password is
		// typed.
		assertEquals("13800000001", text(login, R.id.userName));
		type(login, R.id.password, "wrong");
		click(login, R.id.loginBtn);
		waitForToast("手机号或密码错误");
		type(login, R.id.password, "abc123");
		click(login, R.id.loginBtn);
		waitFor(login::isFinishing);
		assertEquals(MAIN, nextStarted(login).getAction());
		assertEquals("13800000001", UserInfoPreferences.getInstance().getAccountName());
	}

	@Test
	public void smsCodeSignInThenANewPasswordSignsIn() throws Exception {
		Activity quick = Robolectric.setupActivity(QuickLoginActivity.class);
		type(quick, R.id.userName, "13800000002");
		typeSmsCode(quick, "13800000002");
		click(quick, R.id.nextBtn);
		waitFor(quick::isFinishing);
		assertEquals(MAIN, nextStarted(quick).getAction());

		// The password is reset by SMS code for the same phone, without signing out first.
		Activity find = Robolectric.setupActivity(FindPswActivity.class);
		type(find, R.id.phoneNumber, "13800000002");
		typeSmsCode(find, "13800000002");
		type(find, R.id.create_psw, "new456");
		type(find, R.id.sure_psw, "new456");
		click(find, R.id.nextBtn);
		waitFor(find::isFinishing);

		Activity login = Robolectric.setupActivity(LoginActivity.class);
		// Only the new password is typed; the phone is expected to be filled from the account
		// signed in above.
		type(login, R.id.password, "new456");
		click(login, R.id.loginBtn);
		waitFor(login::isFinishing);
		assertTrue(UserInfoPreferences.getInstance().getToken().length() > 0);
	}

	/** Signs in through WeChat: the stand-in answers through WXEntryActivity, then 2003 type 3. */
	private ActivityController<LoginActivity> weChatSignIn() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		click(controller.get(), R.id.wechat_login);
		Intent[] answer = new Intent[1];
		waitFor(() -> (answer[0] = nextStarted(controller.get())) != null);
		// The sign-in screen is paused while WXEntryActivity handles the answer and resumed
		// afterwards, and the callers expect it to carry on from there.
		controller.pause();
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup().get();
		assertTrue(entry.isFinishing());
		controller.resume();
		return controller;
	}

	@Test
	public void weChatSignInUnboundGoesToRegisterWithTheOpenidThenSignsIn() throws Exception {
		WXAPIFactory.setWXAppInstalled(true);
		ActivityController<LoginActivity> first = weChatSignIn();
		LoginActivity login = first.get();
		waitForToast("请先绑定手机号");
		Intent toRegister = nextStarted(login);
		HashMap<?, ?> wx = (HashMap<?, ?>) toRegister.getSerializableExtra("extra_data");
		// The openid handed to registration is built from the auth code the answer carried, as
		// openid_ plus that code.
		assertEquals("openid_" + WXAPIFactory.AUTH_CODE, wx.get("openid"));
		// back on the sign-in screen, the used code is not sent again
		first.pause().resume();
		// Waiting for the dialog to close and then finding no started intent shows the screen did
		// not go on again with the same code.
		waitFor(() -> !login.mDialog.isShowing());
		assertNull(nextStarted(login));

		Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		// Given the WeChat data in extra_data, the register screen takes the binding title.
		assertEquals("微信绑定", text(register, R.id.title));
		fillRegister(register, "13800000003", "abc123");
		waitFor(register::isFinishing);
		assertEquals(MAIN, nextStarted(register).getAction());

		// Once the phone is bound, the same WeChat sign-in finishes straight to MAIN as that
		// account.
		Activity again = weChatSignIn().get();
		waitFor(again::isFinishing);
		assertEquals(MAIN, nextStarted(again).getAction());
		assertEquals("13800000003", UserInfoPreferences.getInstance().getAccountName());
	}

	@Test
	public void anEmptyFieldStopsTheRequestWithItsMessage() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.loginBtn);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userName, "13800000001");
		click(login, R.id.loginBtn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// mDialog still null shows that no request was started for the empty password.
		assertNull(login.mDialog);

		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.phoneNumber, "13800000001");
		type(register, R.id.code, "123456");
		type(register, R.id.create_psw, "abc123");
		type(register, R.id.sure_psw, "abc124");
		click(register, R.id.nextBtn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// The mismatched confirmation is refused on the form, again without creating mDialog.
		assertNull(register.mDialog);
	}

	@Test
	public void weChatNotInstalledIsSaid() throws Exception {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.wechat_login);
		waitForToast("微信应用还未安装，请安装后再选择微信支付");
	}
}
