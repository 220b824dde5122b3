/*
 * Checks the 1号店 import. A page with a login link gets a hint toast and leaves shops empty, and
 * the account page leads on to the order list. The two orders with tracking are followed, and the
 * unpaid order is not.
 */
package com.cytalia.express.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YhdImportTest extends ShopTest {
	@Test
	public void importsTheOrdersWithTrackingAfterTheLoginHolds() throws Exception {
		open("1号店");
		cookies = new String[] { "uname=u1" };
		page("<body><a>登录</a></body>");
		assertEquals("请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店", ShadowToast.getTextOfLatestToast());
		assertEquals(",", sp.getString("shops", ","));

		page("<body>我的1号店</body>");
		page("<div>订单编号：5001234567 <img alt=\"洗衣液\" src=\"x.jpg\"> ¥39.90 2024-05-03"
				+ " <a href=\"http://m.yhd.com/my/ordertrack/5001234567_1?trackindex%20=1/\">查看物流</a></div>"
				+ "<div>订单编号：5001234568 <img alt=\"牛奶\" src=\"y.jpg\"> ¥59.00 2024-05-04 查看物流</div>"
				+ "<div>订单编号：5001234569 <img alt=\"纸巾\" src=\"z.jpg\"> ¥9.90 待付款</div>");
		page("<p>快递公司：顺丰速运</p><p>运单号：591234567801</p>");
		page("<p>快递公司：圆通速递</p><p>运单号：8812345678</p>");
		waitFor(() -> "报告，发现目标订单2个！".equals(ShadowToast.getTextOfLatestToast()));
		String history = sp.getString("findhistory", "");
		assertTrue(history, history.contains("顺丰-sf-591234567801-在路上/") && history.contains("圆通-yt-8812345678-"));
		// expressfrom links the waybill number, carrier code and shop code.
		assertTrue(sp.getString("expressfrom", "").contains("591234567801-sf-yhd/"));
		assertEquals(",yhd,", sp.getString("shops", ","));
	}
}
