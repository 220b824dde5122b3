/*
 * Checks the VIP import. The unreceived list and each order's detail page are fetched over HTTP
 * from backend pages, while the logistics pages come through the WebView, one per order in list
 * order. The order with no carrier gets a not-yet-shipped page and is left out, so two of the
 * three orders are imported.
 */
package com.cytalia.express.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipImportTest extends ShopTest {
	static final String DETAIL = "http://m.vip.com/index.php?m=user&act=order&step=detail&order_sn=";

	@Test
	public void readsTheOrderPagesWithHttpClientAndImportsTheShippedOnes() throws Exception {
		open("唯品会");
		cookies = new String[] { "m_vipuuid=v1" };
		backend.page("http://m.vip.com/user-order-list-unreceive.html", "<p>订单编号：14050112345</p><p>订单编号：14050112346</p>"
				+ "<p>订单编号：14050112347</p>");
		String[][] orders = { { "14050112345", "运动鞋", "顺丰速运", "591234567801" }, { "14050112346", "T恤", "", "" },
				{ "14050112347", "背包", "申通快递", "268012345678" } };
		for (String[] o : orders) {
			// Each detail page gives the item name in the image's alt text, a price and an order
			// time.
			backend.page(DETAIL + o[0], "<img alt=\"" + o[1] + "\" src=\"/i/" + o[0] + ".jpg\"> ¥99.00 下单时间：2024-05-05 09:30:00");
		}
		page("<body>我的唯品会</body>");
		for (String[] o : orders) {
			// Each wait matches the logistics address of order o, so the pages are answered in
			// list order.
			waitFor(() -> shadowOf(web).getLastLoadedUrl().endsWith("step=logistics&order_sn=" + o[0]));
			page(o[2].isEmpty() ? "<p>商品待发货</p>" : "<p>快递公司：" + o[2] + "</p><p>运单号：" + o[3] + "</p>");
		}
		waitFor(() -> "报告，发现目标订单2个！".equals(ShadowToast.getTextOfLatestToast()));
		String history = sp.getString("findhistory", "");
		assertTrue(history, history.contains("顺丰-sf-591234567801-") && history.contains("申通-sto-268012345678-"));
		assertTrue(sp.getString("expressremarks", "").contains("268012345678-remarks-背包end/"));
		assertEquals(",vip,", sp.getString("shops", ","));
	}
}
