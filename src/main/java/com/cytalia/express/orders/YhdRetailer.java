/*
 * Adapts a second retailer's mobile site to the Retailer flow, reading the current step from a
 * plain BaseActivity. Its checks rest on page text: checkLogin fails while the page still shows
 * "登录", checkOrders needs "订单编号", and checkForSkip returns true for pages lacking "查看物流". Orders
 * come whole from a JSON object through makeOrderInfo(JSONObject), and tracking data is added
 * later by updateOrderInfo. checkCookie only gates access and removes the shop code on failure.
 */
package com.cytalia.express.orders;

import com.cytalia.express.entity.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class YhdRetailer implements Retailer {

	private BaseActivity context;

	public YhdRetailer(BaseActivity context) {
		super();
		this.context = context;
	}

	public String getUrl(String order_id) {
		String url = null;
		// RE_LOGIN and STEP_LOGIN both give the login page. Unlisted steps return null.
		switch (context.step) {
		case BaseActivity.RE_LOGIN:
		case BaseActivity.STEP_LOGIN:
			url = "https://passport.yhd.com/m/login_input.do";
			break;
		case BaseActivity.STEP_LOAD_ORDER:
			url = "http://m.yhd.com/my/grporderlist/1//20/0/0/1?provinceId=1";
			break;
		case BaseActivity.STEP_LOAD_EXPRESS:
			// The id sits in the path, so "55" gives .../ordertrack/55_1?trackindex%20=1/.
			url = new StringBuilder("http://m.yhd.com/my/ordertrack/")
					.append(order_id).append("_1?trackindex%20=1/").toString();
			break;
		}
		return url;
	}

	public boolean containsUrl(String url) {
		if ("https://passport.yhd.com/m/login_input.do".equals(url)
				|| "http://m.yhd.com/1".equals(url)
				|| "http://m.yhd.com/my/grporderlist/1//20/0/0/1?provinceId=1"
						.equals(url)
				|| url.startsWith("http://m.yhd.com/my/ordertrack/"))
			return true;
		else
			return false;
	}

	public String makeFrom(String expressfrom, String deliverNo,
			String deliverCode) {
		// Records each delivery once: "deliverNo-deliverCode-yhd/" is appended only when
		// "deliverNo-deliverCode" is absent, so "" with 123 and sf gives "123-sf-yhd/" and a
		// repeat call changes nothing.
		if (expressfrom.indexOf(new StringBuilder(String.valueOf(deliverNo)).append("-")
				.append(deliverCode).toString()) == -1) {
			expressfrom = new StringBuilder(expressfrom).append(deliverNo)
					.append("-").append(deliverCode).append("-yhd/").toString();
		}
		return expressfrom;
	}

	public String clearWrong(String findhistory, String deliverNo) {
		return findhistory;
	}

	public boolean checkLogin(String html) {
		// Any occurrence of "登录" counts as a failed login, and the shop code is registered only
		// when it is absent.
		if (html.contains("登录")) {
			return false;
		} else {
			context.addShop(getShopCd());
			return true;
		}
	}

	public String getServiceName() {
		return "orders.Yihaodian";
	}

	public boolean checkOrders(String html) {
		if (html.contains("订单编号"))
			return true;
		else
			return false;
	}

	public String getWarning() {
		return "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
	}

	public boolean checkOrderStop(String html) {
		return false;
	}

	public boolean checkCookie(String cookie) {
		boolean checked = true;
		// Requires "uname=" in the cookie. Unlike a successful login, an accepted cookie is not
		// stored on the activity.
		if (cookie == null || cookie.indexOf("uname=") == -1) {
			checked = false;
		}
		if (!checked) {
			context.removeShop(getShopCd());
		}
		return checked;
	}

	public String getSid(String cookie) {
		return null;
	}

	public boolean checkForSkip(String html) {
		return !html.contains("查看物流");
	}

	public OrderInfo makeOrderInfo(JSONObject json) throws JSONException {
		OrderInfo oi = new OrderInfo();
		// Each getString throws JSONException on a missing key, so an OrderInfo is returned only
		// when all five fields are present.
		oi.setOrder_id(json.getString("order_id"));
		oi.setBuy_at(json.getString("buy_at"));
		oi.setPrice(json.getString("price"));
		oi.setTitle(json.getString("title"));
		oi.setDetail_url(json.getString("detail_url"));
		return oi;
	}

	public OrderInfo makeOrderInfo(String orderid) throws JSONException {
		return null;
	}

	public void updateOrderInfo(OrderInfo oi, JSONObject data)
			throws JSONException {
		// Both values are read before either setter runs, so a missing key leaves oi untouched.
		String express_number = data.getString("express_number");
		String brand = data.getString("com");
		oi.setExpress_number(express_number);
		oi.setBrand(brand);
	}

	public void updateOrderInfoDetail(OrderInfo oi, JSONObject data)
			throws JSONException {

	}

	public String getOrderDetailUrl(String orderid) {
		return null;
	}

	public boolean isLastUrl(String url, String deal_url) {
		return url.equals(deal_url);
	}

	public String getShopCd() {
		return "yhd";
	}

	public boolean needDetail() {
		return true;
	}
}
