/*
 * Exercises the courier profile screen from both tabs of the send screen. The first test logs in
 * and opens the first of the four personal rows. It checks the name, phone, site and order count,
 * toggles the favourite on and off, and checks that call dials the shown number and send opens the
 * send screen with that courier's id. It then switches to the eight-row company tab and uses the
 * seventh row's send and details actions. The second test runs without logging in and checks the
 * once-a-day invitation record kept in the config preferences.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cytalia.express.R;
import com.cytalia.express.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourierProfileTest extends SendScreens {
	@Test
	public void showsCallsSendsToAndCollectsACourier() throws Exception {
		login();
		SendExpFragmentActivity tab = sendTab();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 4);
		CourierDetailActivity zhang = profile(tab, 0);
		assertEquals("张三 13911110001 顺丰中关村营业点 累计接单：328单", text(zhang, R.id.tv_mycourier_name) + " "
				+ text(zhang, R.id.tv_mycourier_tel) + " " + text(zhang, R.id.tv_mycourier_site) + " " + text(zhang, R.id.tv_user_receiveCount));
		assertEquals(2, count((ListView) zhang.findViewById(R.id.lv_mycourier_usercomment)));
		zhang.findViewById(R.id.iv_mycourier_collect).performClick();
		waitFor(() -> "收藏快递员成功".equals(toast()));
		// A second click on the same icon reverses the first, so the favourite state toggles and
		// the toast changes with it.
		zhang.findViewById(R.id.iv_mycourier_collect).performClick();
		waitFor(() -> "取消成功".equals(toast()));
		zhang.findViewById(R.id.b_call).performClick();
		assertEquals("tel:13911110001", shadowOf(zhang).getNextStartedActivity().getData().toString());
		zhang.findViewById(R.id.b_send).performClick();
		Intent send = shadowOf(zhang).getNextStartedActivity();
		assertEquals(SendExpActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(1001L, send.getLongExtra("courierId", -1));

		// from the company tab
		tab.findViewById(R.id.iv_tab_sendexp_company).performClick();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 8);
		// Index 6 of the eight company rows holds courier 1004, as both the send extra and the
		// profile's wangDianInfoId show below.
		View zhaoRow = row((ListView) tab.findViewById(R.id.lv), 6);
		zhaoRow.findViewById(R.id.view_sendsexpress_zjf).performClick();
		assertEquals(1004L, next(tab, SendExpActivity.class).getIntent().getLongExtra("courierId", -1));
		zhaoRow.findViewById(R.id.details).performClick();
		CourierDetailActivity zhao = next(tab, CourierDetailActivity.class);
		// The comment list gets its adapter only after loading, so this wait must come before
		// counting it; this courier has no comments.
		waitFor(() -> ((ListView) zhao.findViewById(R.id.lv_mycourier_usercomment)).getAdapter() != null);
		assertEquals("赵六 0 1004", text(zhao, R.id.tv_mycourier_name) + " " + count((ListView) zhao.findViewById(R.id.lv_mycourier_usercomment))
				+ " " + zhao.getIntent().getLongExtra("wangDianInfoId", -1));
		// For this courier, send is shown and invite is hidden, the reverse of the third personal
		// row checked in the next test.
		assertEquals(View.VISIBLE, zhao.findViewById(R.id.b_send).getVisibility());
		assertEquals(View.GONE, zhao.findViewById(R.id.b_invite).getVisibility());
	}

	@Test
	public void invitesAnUnregisteredCourierOnceADay() throws Exception {
		SendExpFragmentActivity tab = sendTab();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 4);
		ListView lv = (ListView) tab.findViewById(R.id.lv);
		// The first personal row's invitation control is hidden, unlike the third row's, which can
		// be invited.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.ll_expcourieritem_invitation).getVisibility());
		CourierDetailActivity wang = profile(tab, 2);
		assertEquals(View.GONE, wang.findViewById(R.id.b_send).getVisibility());
		// courier 11003 was invited today too; that is another courier
		String today = DateUtils.GetAndroidNowDate();
		// Seeds the record with a different courier invited today, so a same-day check has to
		// match the courier id and not just the date; entries are id, then -date-, then the day,
		// each ended by '/'.
		tab.getSharedPreferences("config", 0).edit().putString("invite_courier", "11003-date-" + today + "/").commit();
		wang.findViewById(R.id.b_invite).performClick();
		waitFor(() -> "邀请成功，下次您就可以跟他直接沟通了。".equals(toast()));
		// The new entry is appended after the seeded one, so 11003 stays and 1003 follows with the
		// same date; 1003 was not mistaken for part of 11003's entry.
		assertEquals("11003-date-" + today + "/1003-date-" + today + "/", tab.getSharedPreferences("config", 0).getString("invite_courier", ""));
		row(lv, 2).findViewById(R.id.ll_expcourieritem_invitation).performClick();
		// Inviting the same courier again the same day, this time from the list row, is refused
		// because the record now holds 1003 for today.
		waitFor(() -> "今天您已经邀请过他了，等明天再试试吧，或者换一个人。".equals(toast()));

		tab.findViewById(R.id.iv_tab_sendexp_company).performClick();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 8);
		row((ListView) tab.findViewById(R.id.lv), 0).findViewById(R.id.invitation).performClick();
		// Company rows use a different invitation view id; the wait needs both the success toast
		// and courier 2001 written to the record.
		waitFor(() -> "邀请成功，下次您就可以跟他直接沟通了。".equals(toast())
				&& tab.getSharedPreferences("config", 0).getString("invite_courier", "").contains("2001-date-"));
	}
}
