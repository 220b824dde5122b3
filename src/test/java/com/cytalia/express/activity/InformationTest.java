/*
 * Tests the news list under the more tab. It checks the first page of ten items, a pull-up that
 * loads two more, and a second pull-up that only reports that everything is loaded. It then taps
 * an item, which opens its page in a web view under the news title. pullUp scrolls to the end,
 * then sends a down, two moves and an up to the pull-to-refresh view.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;
import com.cytalia.express.entity.InformationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InformationTest extends AppTest {
	/** Scrolls to the list's end, then a finger drags it up past the end. */
	private static void pullUp(ListView lv, View pull) {
		lv.setSelection(lv.getCount() - 1);
		// Lets the selection settle so the list is at its end before the drag starts.
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// The finger moves from y 600 to 300, 300 pixels upward, and rests there before lifting;
		// events are 50 ms apart, starting at t.
		float[] ys = { 600, 500, 300, 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void listsNewsLoadsMoreAndOpensAnItem() throws Exception {
		MoreActivity more = tab(MoreActivity.class, "还有更多").get();
		click(more, "资讯中心");
		InformationActivity info = next(more, InformationActivity.class);
		ListView lv = (ListView) info.findViewById(R.id.lv_information);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(10, lv.getAdapter().getCount());
		// The loading dialog must be closed once the page has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("五一假期快递服务安排", ((InformationInfo) lv.getAdapter().getItem(0)).getTitle());

		View pull = info.findViewById(R.id.pull_refresh_view);
		pullUp(lv, pull);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pullUp(lv, pull);
		// Twelve is the total, so the second pull loads nothing and only shows a toast.
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());

		lv.setSelection(0);
		// Rows are filled again after scrolling back to the top so that position 1 has a view to
		// click.
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(1);
		LoadWebInformationActivity web = next(info, LoadWebInformationActivity.class);
		assertEquals("http://news.example/2024/tips", shadowOf((WebView) web.findViewById(R.id.web_information)).getLastLoadedUrl());
		assertEquals("资讯中心", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
	}
}
