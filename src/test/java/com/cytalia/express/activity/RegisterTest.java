/*
 * Runs registration and password reset through the mobile screen reached from the login page. The
 * helpers are used in order: fill types a number and asks for a code, code waits for the mobile
 * field to lock and then reads the SMS the backend recorded for it, and submit enters code and
 * password and taps submit. Registration refuses a known number, rejects a wrong code, then
 * finishes with RESULT_OK, which the login screen turns into user 10002. Reset refuses an unknown
 * number, and the new password then logs in user 10001.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
	/**
	 * Reaches the login screen the way a user does, through the More tab's user row.
	 */
	private LoginActivity loginScreen() {
		MoreActivity more = tab(MoreActivity.class, "还有更多").get();
		more.findViewById(R.id.ll_more_user).performClick();
		return next(more, LoginActivity.class);
	}

	private void fill(Activity a, String mobile) {
		((EditText) a.findViewById(R.id.et_register_mobile)).setText(mobile);
		a.findViewById(R.id.btn_get_checkcode).performClick();
	}

	private String code(Activity a, String mobile) throws Exception {
		// The mobile field turns disabled once a code has been requested; reading the SMS before
		// then could find none.
		waitFor(() -> !a.findViewById(R.id.et_register_mobile).isEnabled());
		return backend.sms(mobile);
	}

	private void submit(Activity a, String code, String pwd) {
		((EditText) a.findViewById(R.id.et_regist_check_code)).setText(code);
		((EditText) a.findViewById(R.id.et_register_pwd)).setText(pwd);
		click(a, "提交");
	}

	@Test
	public void registersByMobileAndCodeThenLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, "注册");
		ShadowActivity.IntentForResult request = shadowOf(login).peekNextStartedActivityForResult();
		RegisterMobileActivity reg = next(login, RegisterMobileActivity.class);

		fill(reg, "13800000001");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("这个号码已经注册过了，可以直接登录滴。", ShadowToast.getTextOfLatestToast());
		// A refused number must receive no SMS at all.
		assertNull(backend.sms("13800000001"));

		fill(reg, "13900000002");
		String code = code(reg, "13900000002");
		// Picks a code sure to be wrong: 111111 when the real one is 000000, otherwise 000000.
		submit(reg, code.equals("000000") ? "111111" : "000000", "abcdef");
		assertEquals("验证码输入不正确", ShadowToast.getTextOfLatestToast());

		submit(reg, code, "abcdef");
		waitFor(reg::isFinishing);
		assertEquals("恭喜你,注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Hands the register screen's result intent to the login screen as the system would; login
		// then finishes and stores the new user id.
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals("10002", login.getSharedPreferences("config", 0).getString("user_id", ""));
	}

	@Test
	public void resetsAForgottenPassword() throws Exception {
		LoginActivity login = loginScreen();
		click(login, "忘记密码?");
		RegisterMobileActivity reg = next(login, RegisterMobileActivity.class);
		// The same activity opens in reset mode, titled 找回密码.
		assertEquals("找回密码", ((TextView) reg.findViewById(R.id.title_name)).getText().toString());

		fill(reg, "13900000002");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("这个号码没有注册过，也许输错了，用这个重新注册一个也行。", ShadowToast.getTextOfLatestToast());

		fill(reg, "13800000001");
		submit(reg, code(reg, "13800000001"), "654321");
		waitFor(reg::isFinishing);
		assertEquals("恭喜你,修改成功", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("654321");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(login::isFinishing);
		assertEquals("10001", login.getSharedPreferences("config", 0).getString("user_id", ""));
	}
}
