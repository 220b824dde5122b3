/*
 * Retailer for shop code "kd". Every login and load step opens the same order-list page, and
 * needDetail is false, so no detail page is fetched. makeOrderInfo reads the express number and
 * carrier straight from each list entry. Login depends on a ticket cookie and on the page lacking
 * the login text. No session id is used, so getSid returns null.
 */
package com.cytalia.express.orders;

import com.cytalia.express.entity.OrderInfo;
import com.cytalia.express.util.AllInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class KeedeRetailer implements Retailer {
	
	private BaseActivity context;
	public KeedeRetailer(BaseActivity context) {
		this.context=context;
	}

	@Override
	public String getUrl(String order_id) {
		String url = null;
		// All three steps share one URL; any other step gives null.
		switch (context.step) {
		case BaseActivity.RE_LOGIN:
		case BaseActivity.STEP_LOGIN:
			url = "http://www.keede.com/account/myorder?&time=1&state=9";
			break;
		case BaseActivity.STEP_LOAD_ORDER:
			url = "http://www.keede.com/account/myorder?&time=1&state=9";
			break;
		case BaseActivity.STEP_LOAD_EXPRESS:
			url = "http://www.keede.com/account/myorder?&time=1&state=9";
			break;
		default:
			break;
		}
		return url;
	}

	@Override
	public boolean containsUrl(String url) {
		// Only exact matches count, so the order page with extra query text is not treated as this
		// shop's page.
		return "http://www.keede.com/account/login".equals(url)||"http://www.keede.com/account/myorder?&time=1&state=9".equals(url);
	}

	@Override
	public String makeFrom(String expressfrom, String deliverNo,
			String deliverCode) {
		// Appends deliverNo-deliverCode-kd/ only when the pair is new. For example "" with 77 and
		// yt gives "77-yt-kd/".
		if (expressfrom.indexOf(deliverNo + "-" + deliverCode) == -1) {
			return expressfrom + deliverNo + "-" + deliverCode + "-kd/";
		} else {
			return expressfrom;
		}
	}
	@Override
	public String clearWrong(String findhistory, String deliverNo) {
		return findhistory;
	}

	@Override
	public boolean checkLogin(String html) {
		boolean bl = false;
		// Any page without the login text counts as logged in and adds "kd". A page with the text
		// returns false without removing the shop; only checkCookie removes it.
		if(!html.contains("登录")){
    		bl = true;
    		context.addShop(getShopCd());
    	}
		return bl;
	}
	@Override
	public String getServiceName() {
		return "orders.Keede";
	}
	@Override
	public boolean checkOrders(String html) {
		// The logistics-query text marks a page with orders; checkForSkip uses the opposite test.
		return html.contains("物流查询");
	}
	@Override
	public String getWarning() {
		return "请点可得眼镜网【退出】，并重新登录！";
	}
	@Override
	public boolean checkOrderStop(String html) {
		
		return false;
	}
	@Override
	public boolean checkCookie(String cookie) {
		boolean bl = false;
		// The ticket cookie is the only proof of login; without it the shop is removed.
		if(cookie!=null && cookie.indexOf("CACHE_TICKET=") != -1){
			bl = true;
    	}
    	if(bl == false){
    		context.removeShop(getShopCd());
    	}
    	return bl;
	}

	@Override
	public String getSid(String cookie) {
		return null;
	}

	@Override
	public boolean checkForSkip(String html) {
		return !html.contains("物流查询");
	}

	@Override
	public OrderInfo makeOrderInfo(JSONObject json) throws JSONException {
		OrderInfo oi = new OrderInfo();
		oi.setOrder_id(json.getString("order_id"));
		oi.setBuy_at(json.getString("buy_at"));
		oi.setPrice(json.getString("price"));
		oi.setTitle(json.getString("title"));
		oi.setExpress_number(json.getString("express_number"));
		// The carrier from com is shortened with AllInterface.getComShort here, while
		// updateOrderInfo stores com unchanged.
		oi.setBrand(AllInterface.getComShort(json.getString("com")));
		return oi;
	}
	
	@Override
	public OrderInfo makeOrderInfo(String orderid) throws JSONException {
		return null;
	}

	@Override
	public void updateOrderInfo(OrderInfo oi, JSONObject json)
			throws JSONException {
		String express_number = json.getString("express_number");
		String brand = json.getString("com");
		
		oi.setExpress_number(express_number);
		oi.setBrand(brand);
	}
	@Override
	public void updateOrderInfoDetail(OrderInfo oi, JSONObject json)
			throws JSONException {
	}
	@Override
	public String getOrderDetailUrl(String orderid) {
		return null;
	}
	@Override
	public boolean isLastUrl(String url, String deal_url) {
		// Always false, so no URL ends loading for this shop.
		return false;
	}
	@Override
	public String getShopCd() {
		return "kd";
	}
	@Override
	public boolean needDetail() {
		return false;
	}
}
