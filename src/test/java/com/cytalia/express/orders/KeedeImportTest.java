/*
 * Checks the Keede import from an order list page. A login page gets a toast, and the list,
 * answered on two successive loads, yields both orders with their carriers and saves kd as a shop.
 */
package com.cytalia.express.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeedeImportTest extends ShopTest {
	/**
	 * Package-visible so that ReimportTest can answer the same pages.
	 */
	static final String ORDERS = "<div>订单号：K201405010001 隐形眼镜 ¥128.00 2024-05-01 快递公司：顺丰速运 运单号：591234567890 物流查询</div>"
			+ "<div>订单号：K201405010002 护理液 ¥36.00 2024-05-02 快递公司：中通速递 运单号：358123456789 物流查询</div>";

	@Test
	public void importsTheOrdersOfTheListOnceLoggedIn() throws Exception {
		open("可得");
		cookies = new String[] { "CACHE_TICKET=t1" };
		page("<body>请登录</body>");
		assertEquals("请点可得眼镜网【退出】，并重新登录！", ShadowToast.getTextOfLatestToast());

		page(ORDERS);
		page(ORDERS);
		waitFor(() -> "报告，发现目标订单2个！".equals(ShadowToast.getTextOfLatestToast()));
		String history = sp.getString("findhistory", "");
		assertTrue(history, history.contains("顺丰-sf-591234567890-已签收/") && history.contains("中通-zt-358123456789-"));
		assertEquals(",kd,", sp.getString("shops", ","));
	}
}
