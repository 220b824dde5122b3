/*
 * Tests logging in from the more tab. The login screen is pre-filled with the phone's line number.
 * A blank name is refused, and a spaced number with a wrong password is refused and rewritten as
 * digits. The right password finishes the screen and stores the user id, nickname and a session
 * id, but not the password. Cycling the more screen through its lifecycle then shows the account.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
	@Test
	public void logsInFromTheMoreTabAndReturnsThere() throws Exception {
		ActivityController<MoreActivity> more = tab(MoreActivity.class, "还有更多");
		shadowOf(more.get().getSystemService(TelephonyManager.class)).setLine1Number("13800000001");
		more.get().findViewById(R.id.ll_more_user).performClick();
		LoginActivity login = next(more.get(), LoginActivity.class);
		EditText name = (EditText) login.findViewById(R.id.et_login_name);
		EditText pwd = (EditText) login.findViewById(R.id.et_login_pwd);
		assertEquals("13800000001", name.getText().toString());

		// A single space still counts as empty.
		name.setText(" ");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对不起,帐号密码不能为空,请重新输入!", ShadowToast.getTextOfLatestToast());

		// Spaces are stripped from the number; the field reads back digits only after the failed
		// attempt.
		name.setText("138 0000 0001");
		pwd.setText("654321");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("帐号或密码有误"));
		assertEquals("13800000001", name.getText().toString());

		pwd.setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(login::isFinishing);
		SharedPreferences sp = login.getSharedPreferences("config", 0);
		assertEquals("10001", sp.getString("user_id", ""));
		assertEquals("小明", sp.getString("user_nicheng", ""));
		assertTrue(!sp.getString("session_id", "").isEmpty());
		// The password must not be kept in preferences.
		assertTrue(!sp.contains("user_pwd"));

		// Cycles the more screen through stop and restart so it reads the stored account again.
		more.pause().stop().restart().start().resume();
		assertEquals("我的帐号:13800000001", ((TextView) more.get().findViewById(R.id.tv_more_user)).getText().toString());
	}
}
