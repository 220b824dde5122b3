/*
 * Checks the Taobao import. After the account page, the order list is parsed, the order still
 * waiting for the seller to ship is skipped, and each shipped order's detail page gives its
 * waybill number. A second test checks that the script interface is added only for the shop's own
 * pages.
 */
package com.cytalia.express.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaobaoImportTest extends ShopTest {
	@Test
	public void importsTheShippedOrdersAndSkipsTheOneNotShipped() throws Exception {
		open("淘宝");
		cookies = new String[] { "lgc=tb", "_m_h5_tk=k1" };
		page("<body>我的淘宝</body>");
		page("<li id=\"J_order_3001234567\"><img alt=\"连衣裙\" src=\"a.jpg\">¥59.00 2024-05-01 物流公司：申通快递</li>"
				+ "<li id=\"J_order_3001234568\"><img alt=\"衬衫\" src=\"b.jpg\">¥89.00 2024-05-02 物流公司：中通速递</li>"
				+ "<li id=\"J_order_3001234569\"><img alt=\"帽子\" src=\"c.jpg\">¥19.00 等待卖家发货</li>");
		// Details open in list order, starting with the first shipped order.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("orderId=3001234567"));
		page("<p>物流公司：申通快递</p><p>运单号码：268012345678</p>");
		page("<p>物流公司：中通速递</p><p>运单号码：358123456789</p>");
		waitFor(() -> "报告，发现目标订单2个！".equals(ShadowToast.getTextOfLatestToast()));
		String history = sp.getString("findhistory", "");
		// The zt entry is stored with the status 派送中; the sto entry is checked only up to its
		// number.
		assertTrue(history, history.contains("申通-sto-268012345678-") && history.contains("中通-zt-358123456789-派送中/"));
		// The item name from the image's alt text becomes the remark for that waybill number.
		assertTrue(sp.getString("expressremarks", "").contains("268012345678-remarks-连衣裙end/"));
		assertEquals(",taobao,", sp.getString("shops", ","));
	}

	@Test
	public void onlyTheShopsPagesGetLocalObj() throws Exception {
		open("淘宝");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An unrelated address leaves local_obj unregistered, while a Taobao login address adds
		// it.
		client.shouldOverrideUrlLoading(web, "http://www.example.com/");
		assertNull(shadowOf(web).getJavascriptInterface("local_obj"));
		client.shouldOverrideUrlLoading(web, "http://login.m.taobao.com/login.htm");
		assertNotNull(shadowOf(web).getJavascriptInterface("local_obj"));
	}
}
