package com.app.taozhihang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.app.taozhihang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest extends AccountTestBase {

	@Test
	public void anEmptyFieldStopsTheRequestWithItsMessage() throws Exception {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.loginBtn);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userName, "13800000001");
		click(login, R.id.loginBtn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(login.getClass().cast(login) == null ? null : ((LoginActivity) login).mDialog);

		Activity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.phoneNumber, "13800000001");
		type(register, R.id.code, "1234");
		type(register, R.id.create_psw, "abc123");
		type(register, R.id.sure_psw, "abc124");
		click(register, R.id.nextBtn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(((RegisterActivity) register).mDialog);
	}

	@Test
	public void weChatNotInstalledIsSaid() throws Exception {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.wechat_login);
		waitForToast("微信应用还未安装，请安装后再选择微信支付");
	}
}
