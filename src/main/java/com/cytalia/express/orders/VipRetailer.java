/*
 * Adapts one retailer's mobile site to the shared Retailer flow run by a
 * BaseActivityWithHttpClient. getUrl picks a page from the activity's current step, and
 * containsUrl accepts those same pages. checkCookie both gates access and stores the accepted
 * cookie on the activity. Page content is not inspected: checkLogin registers the shop code and
 * always succeeds, and checkOrders always passes. An order starts from a bare id in
 * makeOrderInfo(String) and is then filled by updateOrderInfo and updateOrderInfoDetail.
 */
package com.cytalia.express.orders;

import com.cytalia.express.entity.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VipRetailer implements Retailer {

	/**
	 * Shared with the caller: step is read on every getUrl call, and shop registration and cookie
	 * storage write back into this activity.
	 */
	private BaseActivityWithHttpClient context;

	public VipRetailer(BaseActivityWithHttpClient context) {
		this.context = context;
	}

	public String getUrl(String order_id) {
		String url = null;
		// RE_LOGIN and STEP_LOGIN both go to the login page. Any step not listed returns null.
		switch (context.step) {
		case BaseActivity.RE_LOGIN:
		case BaseActivity.STEP_LOGIN:
			url = "https://mlogin.vip.com/user-login.html";
			break;
		case BaseActivity.STEP_LOAD_ORDER:
			url = "http://m.vip.com/user-order-list-unreceive.html";
			break;
		case BaseActivity.STEP_LOAD_EXPRESS:
			// The id is appended as given, so "A1" ends the URL with order_sn=A1; a null id ends
			// it with order_sn=null.
			url = new StringBuilder(
					"http://m.vip.com/index.php?m=user&act=order&step=logistics&order_sn=")
					.append(order_id).toString();
			break;
		}
		return url;
	}

	public boolean containsUrl(String url) {
		// The two fixed pages must match exactly, while any logistics page matches by prefix
		// whatever order id follows.
		if ("https://mlogin.vip.com/user-login.html".equals(url)
				|| "http://m.vip.com/user-order-list-unreceive.html"
						.equals(url)
				|| url.startsWith("http://m.vip.com/index.php?m=user&act=order&step=logistics&order_sn="))
			return true;
		else
			return false;
	}

	public String makeFrom(String expressfrom, String deliverNo,
			String deliverCode) {
		// Records each delivery once: "deliverNo-deliverCode-vip/" is appended only when
		// "deliverNo-deliverCode" is absent. From "" with 123 and sf the result is "123-sf-vip/",
		// and a second call returns it unchanged.
		if (expressfrom.indexOf(new StringBuilder(String.valueOf(deliverNo)).append("-")
				.append(deliverCode).toString()) == -1) {
			expressfrom = new StringBuilder(expressfrom).append(deliverNo)
					.append("-").append(deliverCode).append("-vip/").toString();
		}
		return expressfrom;
	}

	public String clearWrong(String findhistory, String deliverNo) {
		return findhistory;
	}

	public boolean checkLogin(String html) {
		context.addShop(getShopCd());
		return true;
	}

	public String getServiceName() {
		return "orders.Weipinhui";
	}

	public boolean checkOrders(String html) {
		return true;
	}

	public String getWarning() {
		return "请点击下方唯品会页面中的任意链接，或退出本页重新进入；你也可重新登录唯品会";
	}

	public boolean checkOrderStop(String html) {
		return false;
	}

	public boolean checkCookie(String cookie) {
		boolean checked = true;
		// Only a cookie containing m_vipuuid passes; a rejected one also drops the shop code, and
		// an accepted one replaces the activity's cookie.
		if (cookie == null || cookie.indexOf("m_vipuuid") == -1) {
			context.removeShop(getShopCd());
			checked = false;
		} else {
			context.cookie = cookie;
		}
		return checked;
	}

	public String getSid(String cookie) {
		return null;
	}

	public boolean checkForSkip(String html) {
		return false;
	}

	public OrderInfo makeOrderInfo(JSONObject json) throws JSONException {
		return null;
	}

	public OrderInfo makeOrderInfo(String orderid) throws JSONException {
		OrderInfo oi = new OrderInfo();
		oi.setOrder_id(orderid);
		return oi;
	}

	public void updateOrderInfo(OrderInfo oi, JSONObject data)
			throws JSONException {
		// getString throws JSONException on a missing key, so the setters before that key stay
		// applied; the same holds for the four detail fields below.
		oi.setBrand(data.getString("com"));
		oi.setExpress_number(data.getString("express_number"));
	}

	public void updateOrderInfoDetail(OrderInfo oi, JSONObject data)
			throws JSONException {
		oi.setTitle(data.getString("title"));
		oi.setPrice(data.getString("price"));
		oi.setBuy_at(data.getString("buy_at"));
		oi.setImg_url(data.getString("img_url"));
	}

	public String getOrderDetailUrl(String orderid) {
		return new StringBuilder(
				"http://m.vip.com/index.php?m=user&act=order&step=detail&order_sn=")
				.append(orderid).toString();
	}

	public boolean isLastUrl(String url, String deal_url) {
		return url.equals(deal_url);
	}

	public String getShopCd() {
		return "vip";
	}

	public boolean needDetail() {
		return true;
	}
}
