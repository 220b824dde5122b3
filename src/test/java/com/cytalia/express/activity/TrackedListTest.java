/*
 * Walks through the parcel list on the first tab. A searched number is added to the list, a number
 * followed from another phone arrives on pull-down, a long-press deletes one entry, and back asks
 * for a second press. Each check depends on the steps before it, because the list, the config
 * preferences and the server subscriptions carry over from one step to the next.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cytalia.express.R;
import com.cytalia.express.util.HttpHelper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackedListTest extends JobTest {
	/**
	 * Sends one down event, two moves and one up event at x 10, going from y 0 to 600, all with
	 * the same timestamp.
	 */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } };
		for (int[] m : moves) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, m[1], 0));
		}
	}

	@Test
	public void queriedAndSubscribedParcelsAreListedRefreshedAndDeleted() throws Exception {
		SearchExpressActivity search = tab(SearchExpressActivity.class, "我的快递").get();
		login();
		ListView list = search.findViewById(R.id.lv_findexpress_history);
		// Before any search, the empty-state view is visible.
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_findexpress_nodata).getVisibility());

		((EditText) search.findViewById(R.id.tv_order_number)).setText("591234567801");
		search.findViewById(R.id.btn_search).performClick();
		Intent query = next(search);
		SearchExpressResultActivity result = start(SearchExpressResultActivity.class, query);
		waitFor(() -> ((ListView) result.findViewById(R.id.lv_findexpress_result)).getAdapter() != null);
		// The phone's task has MainActivity at its base, so back returns to the tab.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(search, MainActivity.class);
		shadowOf((ActivityManager) search.getSystemService(Activity.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		click(result, "返回");
		// The result screen's result intent is passed back to the search screen by hand.
		shadowOf(search).receiveResult(query, Activity.RESULT_OK, shadowOf(result).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		// The item text starts with the remark, carrier code, number and status fields, so this
		// prefix fixes the carrier and the number.
		assertTrue(items(list).get(0).startsWith("-remark-sf-591234567801-sending-time-"));

		// The same user follows another parcel on another phone; pulling down brings it in.
		JSONObject other = new JSONObject().put("pname", search.getPackageName()).put("sname", "express.ExpressSearch")
				.put("com", "zhongtong").put("express_no", "358123456789").put("user", "10001").put("status", 0);
		// Subscribing straight through HttpHelper as the same user puts the second number only on
		// the server, not in this screen's local history.
		new HttpHelper(search).getHttp(other);
		pullDown(search.findViewById(R.id.pull_refresh_view));
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Idling three more seconds lets the delayed first-pull toast appear; the firstpull
		// preference records that it has been shown.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("已签收的单号24小时后移至'我->查件记录'", ShadowToast.getTextOfLatestToast());
		assertEquals("first", search.getSharedPreferences("config", 0).getString("firstpull", ""));

		// The order of the two rows is not fixed, so the index of the zt row is taken from its
		// text.
		int zt = items(list).get(0).contains("-zt-") ? 0 : 1;
		tap(list, zt);
		assertEquals("358123456789", next(search).getStringExtra("order_number"));
		press(list, zt);
		// The long-press opens a dialog, and its delete button is found by its text.
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(items(list).get(0).contains("-sf-591234567801-"));
		// Deleting removes the number from the local findhistory, and, after a wait, from the
		// server subscriptions as well.
		assertTrue(!search.getSharedPreferences("config", 0).getString("findhistory", "").contains("358123456789"));
		waitFor(() -> !subscriptions(search).contains("358123456789"));

		// A single back press only shows a toast asking for a second press.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("想要关我，得再按一下！", ShadowToast.getTextOfLatestToast());
	}
}
