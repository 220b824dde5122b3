/*
 * Checks the pull-down reimport on the first tab. With kd and yhd saved as shops, a pull loads the
 * Keede page in the tab's own WebView, and Keede imports its orders. The yhd login page then shows
 * a login link, so yhd is dropped from shops and a toast is shown.
 */
package com.cytalia.express.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cytalia.express.R;
import com.cytalia.express.activity.SearchExpressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReimportTest extends ShopTest {
	@Test
	public void pullingDownReimportsTheLoggedInShopsAndDropsTheOneLoggedOut() throws Exception {
		SearchExpressActivity tab = tab();
		sp.edit().putString("shops", ",kd,yhd,").commit();
		// The tab has its own WebView, so web is set here instead of by open.
		web = (WebView) tab.findViewById(R.id.wv_none);
		View pull = tab.findViewById(R.id.pull_refresh_view);
		int[] ys = { 0, 200, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// The events use times of 0, 10, 20 and 30 ms and go from y 0 to 600.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 10, ys[i], 0));
		}
		// Keede comes first: getUrl(null) gives the same address the tab loads.
		assertEquals(new KeedeRetailer(tab).getUrl(null), shadowOf(web).getLastLoadedUrl());

		cookies = new String[] { "CACHE_TICKET=t1", "uname=u1" };
		page(KeedeImportTest.ORDERS);
		page(KeedeImportTest.ORDERS);
		// Once Keede is done, the app moves on to the yhd passport page.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("https://passport.yhd.com/"));
		page("<body><a>登录</a></body>");
		assertEquals("有些电商需要重新登录了，快去订单跟踪画面看看吧", ShadowToast.getTextOfLatestToast());
		assertEquals(",kd,", sp.getString("shops", ","));
		assertTrue(sp.getString("findhistory", "").contains("顺丰-sf-591234567890-已签收/"));
	}
}
