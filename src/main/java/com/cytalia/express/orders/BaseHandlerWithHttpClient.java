/*
 * Replaces the WebView loading of BaseHandler with HttpClient downloads: the order list goes
 * through visitOrderUrl, and code 7 fetches an order's detail page through visitExpressDetailUrl.
 * Every other code falls through to BaseHandler. The constructor only accepts a
 * BaseActivityWithHttpClient, so both casts hold.
 */
package com.cytalia.express.orders;

import android.os.Message;

/**
 * 订单列表和订单详情用HttpClient读取，物流页面仍在WebView中打开
 * 7 读取订单详情（obj为订单号）
 */
public class BaseHandlerWithHttpClient extends BaseHandler {

	public BaseHandlerWithHttpClient(BaseActivityWithHttpClient activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 7) {
			BaseActivityWithHttpClient a = (BaseActivityWithHttpClient) activity;
			String order_id = msg.obj.toString();
			a.visitExpressDetailUrl(a.getShop().getOrderDetailUrl(order_id), a.cookie, a.map.get(order_id));
		} else {
			super.handleMessage(msg);
		}
	}

	@Override
	protected void loadOrderList() {
		BaseActivityWithHttpClient a = (BaseActivityWithHttpClient) activity;
		a.visitOrderUrl(a.getShop().getUrl(null), a.cookie);
	}
}
