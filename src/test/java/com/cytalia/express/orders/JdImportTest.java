/*
 * Checks the JD import. A page that still shows a login link gets a hint toast and saves no shop.
 * A page with a logout link sends the app to the waiting-delivery list, and each order's tracking
 * page is then read for its carrier and waybill number.
 */
package com.cytalia.express.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JdImportTest extends ShopTest {
	/**
	 * Takes order number, item name and price; %1$s repeats the order number in the image path and
	 * in the tracking link.
	 */
	static final String ORDER = "<div>订单号：%s<img src=\"/i/%1$s.jpg\" alt=\"%s\"/>¥%s 2024-05-01 10:00:00"
			+ "<a href=\"http://m.jd.com/user/orderTracking.action?orderId=%1$s\">订单跟踪</a></div>";

	@Test
	public void importsTheWaitingOrdersAfterTheLoginHolds() throws Exception {
		open("京东");
		cookies = new String[] { "sid=s1" };
		page("<head></head><body><div class=\"footer\"><a>登录</a></div></body>");
		assertEquals("请点击下方京东页面中的任意链接，或退出本页重新进入；你也可重新登录京东", ShadowToast.getTextOfLatestToast());
		// The ',' default comes back, so no shops entry has been written yet.
		assertEquals(",", sp.getString("shops", ","));

		page("<head></head><body><div class=\"footer\"><a>退出</a></div></body>");
		// The value of the sid cookie is carried into the list address.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("waitDeliveryOrderList.action?sid=s1"));
		page(String.format(ORDER, "12345678901", "手环", "99.00") + String.format(ORDER, "22345678902", "耳机", "199.00"));
		// The first tracking page names no carrier or waybill. The history check shows that order
		// stored under the jd code with its order number in place of a waybill.
		page("<p>配送方式：京东配送</p>");
		page("<p>快递公司：圆通速递</p><p>运单号：8812345678</p>");
		waitFor(() -> "报告，发现目标订单2个！".equals(ShadowToast.getTextOfLatestToast()));
		String history = sp.getString("findhistory", "");
		assertTrue(history, history.contains("京东-jd-12345678901-") && history.contains("圆通-yt-8812345678-已签收/"));
		assertEquals(",jd,", sp.getString("shops", ","));
		// Once the found-orders toast has shown, the screen finishes after two more seconds.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(screen.isFinishing());
	}
}
