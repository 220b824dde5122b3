/*
 * Retailer for shop code "jd". It picks the login or pending-order page from the shared activity's
 * step and recognises its own pages by URL. It reads login state from cookies and page HTML.
 * checkCookie and checkLogin add or drop the shop through the context. getSid stores the session
 * id in context.sid, which getUrl appends to the order-list URL, so getSid must run before
 * STEP_LOAD_ORDER. makeOrderInfo turns order JSON into OrderInfo, and updateOrderInfo later fills
 * in the tracking number and carrier.
 */
package com.cytalia.express.orders;

import com.cytalia.express.entity.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JDRetailer implements Retailer {
	/**
	 * Shared activity: its step selects the URL, its sid is written by getSid and read by getUrl,
	 * and its shop list is changed by the check methods.
	 */
	private BaseActivity context;
	public JDRetailer(BaseActivity context) {
		this.context=context;
	}
	@Override
	public String getUrl(String order_id) {
		String url = null;
		// RE_LOGIN falls through to STEP_LOGIN, so both open the login page. STEP_LOAD_EXPRESS and
		// any other step return null, and order_id is never used.
		switch (context.step) {
		case BaseActivity.RE_LOGIN:
		case BaseActivity.STEP_LOGIN:
			url = "http://passport.m.jd.com/user/login.action?v=t";
			break;
		case BaseActivity.STEP_LOAD_ORDER:
			// Needs context.sid, which getSid sets.
			url = "https://passport.m.jd.com/user/waitDeliveryOrderList.action?sid="+context.sid;
			break;
		default:
			break;
		}
		return url;
	}

	@Override
	public boolean containsUrl(String url) {
		// The login page must match exactly; the home, tracking and pending-order pages match by
		// prefix, so any sid or orderId suffix is accepted.
		return "http://passport.m.jd.com/user/login.action?v=t".equals(url)
				|| url.startsWith("https://passport.m.jd.com/user/home.action?sid=")
				|| url.startsWith("http://m.jd.com/user/orderTracking.action?orderId=")
				|| url.startsWith("https://passport.m.jd.com/user/waitDeliveryOrderList.action?sid=");
	}

	@Override
	public String makeFrom(String expressfrom, String deliverNo,
			String deliverCode) {
		// Appends deliverNo-deliverCode-jd/ only when that pair is not already present. For
		// example "" with 123 and sf gives "123-sf-jd/", and a second call returns it unchanged.
		if (expressfrom.indexOf(deliverNo + "-" + deliverCode) == -1) {
			return expressfrom + deliverNo + "-" + deliverCode + "-jd/";
		} else {
			return expressfrom;
		}
	}

	@Override
	public String clearWrong(String findhistory, String deliverNo) {
		// Key of a record that holds the shop name where a carrier code would be.
		String wrong_express_key = "京东" + "-jd-" + deliverNo + "-";
		if(findhistory.indexOf(wrong_express_key) != -1){
    		String start = findhistory.substring(0, findhistory.indexOf(wrong_express_key));
    		String end = findhistory.substring(findhistory.indexOf(wrong_express_key) + wrong_express_key.length());
    		// Cuts the rest of that record up to and including its slash. With deliverNo 9,
    		// "a/京东-jd-9-x/b/" becomes "a/b/". If no slash follows, indexOf gives -1 and end stays
    		// whole. Only the first match is removed.
    		end = end.substring(end.indexOf("/") + 1);
    		return start + end;
    	}
    	return findhistory;
	}
	
	@Override
	public boolean checkCookie(String cookie) {
		boolean bl = false;
		// Valid only when the cookie exists, contains sid= and does not carry an empty logincheck
		// value.
		if(cookie != null
    			&& cookie.indexOf("logincheck=\"\"") == -1
    			&& cookie.indexOf("sid=") != -1){
				bl = true;
    	}
    	// A failed check removes "jd" from the logged-in shops.
    	if(bl == false){
    		context.removeShop(getShopCd());
    	}
    	return bl;
	}

	@Override
	public String getSid(String cookie) {
		// Takes the text after the last sid= and cuts it at the first quote, then at the first
		// semicolon. For example "a=1; sid=abc;b=2" yields "abc". Expects sid= to be present, as
		// checkCookie requires.
		String sid = cookie.substring(cookie.lastIndexOf("sid=") + 4);
		
		if(sid.indexOf("\"") != -1){
			sid = sid.substring(0, sid.indexOf("\""));
		}
		if(sid.indexOf(";") != -1){
			sid = sid.substring(0, sid.indexOf(";"));
		}
		// Kept on the shared context so getUrl can build the order-list URL.
		context.sid = sid;
		return sid;
	}
	
	@Override
	public boolean checkLogin(String html) {
		boolean bl = false;
		// Counts as logged in when "footer" appears after index 0 and the logout text comes after
		// it. Either result also adds or removes "jd".
		if(html.indexOf("footer") > 0 && html.substring(html.indexOf("footer")).indexOf("退出") >0){
    		bl = true;
    		context.addShop(getShopCd());
    	}else{
    		context.removeShop(getShopCd());
    	}
		return bl;
	}

	@Override
	public String getServiceName() {
		return "orders.Jingdong";
	}

	@Override
	public boolean checkOrders(String html) {
		
		// A page showing the no-orders notice counts as empty.
		return !html.contains("暂无订单");
	}

	@Override
	public boolean checkOrderStop(String html) {
		
		return false;
	}

	@Override
	public boolean checkForSkip(String html) {
		return false;
	}

	@Override
	public String getWarning() {
		return "请点击下方京东页面中的任意链接，或退出本页重新进入；你也可重新登录京东";
	}

	@Override
	public OrderInfo makeOrderInfo(JSONObject json) throws JSONException {
		OrderInfo oi = new OrderInfo();
		oi.setOrder_id(json.getString("order_id"));
		oi.setTitle(json.getString("title"));
		oi.setPrice(json.getString("price"));
		oi.setBuy_at(json.getString("buy_at"));
		oi.setImg_url(json.getString("img_url"));
		// The order id stands in as the express number until updateOrderInfo sets the real one.
		oi.setExpress_number(json.getString("order_id"));
		oi.setDetail_url(json.getString("detail_url"));
		// Brand starts as the shop code; updateOrderInfo replaces it with com.
		oi.setBrand(getShopCd());
		return oi;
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
	public OrderInfo makeOrderInfo(String orderid) throws JSONException {
		return null;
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
		// Loading of a page ends only on an exact match with deal_url.
		return url.equals(deal_url);
	}

	@Override
	public String getShopCd() {
		return "jd";
	}

	@Override
	public boolean needDetail() {
		return true;
	}
}
