/*
 * Retailer for shop code "taobao". getUrl picks the login, order-list or per-order express page by
 * step, and containsUrl recognises those pages. checkLogin always succeeds and registers the shop,
 * so login state rests on checkCookie. Order-list entries become OrderInfo without express data;
 * updateOrderInfo adds the tracking number and carrier once the express page is read.
 */
package com.cytalia.express.orders;

import com.cytalia.express.entity.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoRetailer implements Retailer {
	private BaseActivity context;
	public TaobaoRetailer(BaseActivity context) {
		this.context=context;
	}
	@Override
	public String getUrl(String order_id) {
		String url = null;
		// RE_LOGIN shares the login page. STEP_LOAD_EXPRESS appends order_id, so order 123 gives a
		// URL ending in orderId=123.
		switch (context.step) {
		case BaseActivity.RE_LOGIN:
		case BaseActivity.STEP_LOGIN:
			url = "http://login.m.taobao.com/login.htm";
			break;
		case BaseActivity.STEP_LOAD_ORDER:
			url = "http://h5.m.taobao.com/awp/mtb/mtb.htm#!/awp/mtb/olist.htm?sta=1";
			break;
		case BaseActivity.STEP_LOAD_EXPRESS:
			url = "http://h5.m.taobao.com/awp/mtb/mtb.htm#!/awp/mtb/oper.htm?operId=0&orderId="+order_id;
			break;
		default:
			break;
		}
		return url;
	}
	
	@Override
	public boolean containsUrl(String url) {
		// The login and order-list pages must match exactly; the welcome page carrying a sid and
		// the express pages match by prefix.
		return "http://login.m.taobao.com/login.htm".equals(url) ||
			"http://h5.m.taobao.com/awp/mtb/mtb.htm#!/awp/mtb/olist.htm?sta=1".equals(url) ||
			url.startsWith("http://login.m.taobao.com/welcome.htm?sid=") ||
			url.startsWith("http://h5.m.taobao.com/awp/mtb/mtb.htm#!/awp/mtb/oper.htm?operId=0&orderId=");
	}

	@Override
	public String makeFrom(String expressfrom, String deliverNo, String deliverCode) {
		if (expressfrom.indexOf(deliverNo + "-" + deliverCode) == -1) {
			// The -taobao/ tag equals getShopCd. For example "" with 5 and zt gives
			// "5-zt-taobao/".
			return expressfrom + deliverNo + "-" + deliverCode + "-taobao/";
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
		// Always true, and always adds "taobao", whatever the HTML.
		context.addShop(getShopCd());
		return true;
	}
	@Override
	public String getServiceName() {
		return "orders.Taobao";
	}
	@Override
	public boolean checkOrders(String html) {
		// Counts as having orders unless the no-orders notice appears after index 0.
		return html.indexOf("亲，您没有该状态的订单信息") <= 0;
	}
	@Override
	public String getWarning() {
		return "请点击下方淘宝页面中的任意链接，或退出本页重新进入；你也可重新登录淘宝";
	}
	@Override
	public OrderInfo makeOrderInfo(JSONObject json) throws JSONException {
		OrderInfo oi = new OrderInfo();
		oi.setOrder_id(json.getString("order_id"));
		oi.setTitle(json.getString("title"));
		oi.setPrice(json.getString("price"));
		oi.setBuy_at(json.getString("buy_at"));
		oi.setImg_url(json.getString("img_url"));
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
	public boolean checkOrderStop(String html) {
		// Tells the caller to stop when the page has neither the no-orders notice nor any J_order_
		// element.
		return html.indexOf("亲，您没有该状态的订单信息") == -1
				&& html.indexOf("J_order_") == -1;
	}
	@Override
	public boolean checkCookie(String cookie) {
		boolean bl = false;
		// Both the lgc and _m_h5_tk cookies must be present; otherwise the shop is removed.
		if(cookie != null && cookie.indexOf("lgc") != -1 && cookie.indexOf("_m_h5_tk") != -1){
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
		// Skips a page that lacks the carrier label text.
		return !html.contains("物流公司");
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
		// During express loading no URL ends the load; in every other step only an exact deal_url
		// match does.
		if(context.step == BaseActivity.STEP_LOAD_EXPRESS){
			return false;
		}else{
			return url.equals(deal_url);
		}
	}
	@Override
	public String getShopCd() {
		return "taobao";
	}
	@Override
	public boolean needDetail() {
		return true;
	}
	
}
