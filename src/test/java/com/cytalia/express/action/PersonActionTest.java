package com.cytalia.express.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytalia.express.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonActionTest extends AppTest {
	@Test
	public void logsInThroughTheBackendAndKeepsTheUser() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> answers = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		PersonAction action = new PersonAction(activity, handler);
		action.login("13800000001", "654321");
		waitFor(() -> answers.size() == 1);
		assertEquals(PersonAction.LOGIN_FAIL, (int) answers.get(0));
		SharedPreferences sp = activity.getSharedPreferences("config", 0);
		assertEquals("", sp.getString("user_id", ""));

		action.login("13800000001", "123456");
		waitFor(() -> answers.size() == 2);
		assertEquals(PersonAction.LOGIN_OK, (int) answers.get(1));
		assertEquals("10001", sp.getString("user_id", ""));
		assertEquals("小明", sp.getString("user_nicheng", ""));
		assertFalse(sp.getString("session_id", "").isEmpty());
	}
}
