/*
 * Checks the Jumei import, where the order list is fetched over HTTP instead of being read from
 * the WebView. The shadowed client answers from backend pages, so each backend.page call sets what
 * the next fetch of the list returns. An empty page() call only reports the login page as finished
 * with the current cookies.
 */
package com.cytalia.express.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cytalia.express.DefaultHttpClientShadow;
import com.cytalia.express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DefaultHttpClientShadow.class, instrumentedPackages = "org.apache.http.impl.client")
public class JumeiImportTest extends ShopTest {
	static final String LIST = "http://www.jumei.com/i/order/list/2";

	@Test
	public void importsTheOrdersOfTheOrderPageOnceLoggedIn() throws Exception {
		open("聚美优品");
		assertEquals("http://passport.jumei.com/i/account/login", shadowOf(web).getLastLoadedUrl());
		cookies = new String[] { "uid=u1", "nickname=xm" };
		backend.page(LIST, "<form>请登录聚美优品</form>");
		page("");
		TextView status = (TextView) screen.findViewById(R.id.tv_loadtaobaowebview);
		// A list page that asks for login stops the import at a status line ending in a hint to
		// log in again.
		waitFor(() -> status.getText().toString().endsWith("你也可重新登录聚美"));

		backend.page(LIST, "<table><tr><td>订单号：931001</td><td>快递公司：<b>圆通速递</b> 运单号：8812345678</td></tr>"
				+ "<tr><td>订单号：931002</td><td>快递公司：申通快递 运单号：268012345678</td></tr></table>");
		page("");
		waitFor(() -> "恭喜，共导入2个聚美订单！".equals(ShadowToast.getTextOfLatestToast()));
		String history = sp.getString("findhistory", "");
		assertTrue(history, history.contains("圆通-yt-8812345678-已签收/") && history.contains("申通-sto-268012345678-"));
		// findexpress_time holds the brand code, the number and a yyyy-MM-dd HH:mm:ss order time,
		// ending with a slash.
		assertTrue(sp.getString("findexpress_time", "").matches("yt-brand-8812345678-order-\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d/.*"));
		assertTrue(sp.getString("expressfrom", "").contains("8812345678-yt-jumei/"));
	}
}
