/*
 * Turns shop page HTML into OrderInfo objects and moves the import forward by sending messages to
 * BaseHandler. showSourceOrder splits the order-list page into one segment per order id and
 * extracts fields with regexes. It then stores the list, the map and the comma-prefixed id queue
 * on the activity. dealExpress and showSourceDetail fill in one order at a time and remove its id
 * from the queue. next() then sends 5 so the handler opens the following order or submits. The
 * methods run on WebView or worker threads and share state only through the activity's fields.
 */
package com.cytalia.express.orders;

import android.webkit.JavascriptInterface;

import com.cytalia.express.entity.OrderInfo;
import com.cytalia.express.util.AllInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView中的local_obj：电商页面的HTML由Retailer判断，整理成订单后通知BaseHandler
 * （2 登录成功，8 需要重新登录，1 提示，5 下一个订单，7 读取订单详情）。
 * 页面中按标签取值：订单编号/订单号、J_order_、orderId=、order_sn=；运单号、快递单号等；
 * 物流公司、快递公司等；¥价格；日期；图片（alt为商品名称）；含订单号的链接。
 */
public class BaseJavaScript {
	/**
	 * Skips any mix of whitespace, colons, &nbsp; and tags between a label and its value, so
	 * "订单号：<span>AB12345</span>" still yields AB12345.
	 */
	private static final String SEPARATOR = "(?:[\\s:：]|&nbsp;|<[^>]*>)*";
	/**
	 * Needs at least five letters or digits, at least one of them a digit: "AB123" matches,
	 * "ABCDE" does not.
	 */
	private static final String NO = "((?=[0-9A-Za-z]*[0-9])[0-9A-Za-z]{5,})";
	/**
	 * Each of the three alternatives puts the id in a different group, which is why group()
	 * returns the first non-null group.
	 */
	private static final Pattern ORDER_ID = Pattern.compile("(?:订单编号|订单号码|订单号)" + SEPARATOR + NO
			+ "|J_order_" + NO + "|order(?:_sn|Id|_id)=" + NO);
	private static final Pattern EXPRESS_NO = Pattern.compile(
			"(?:运单号码|运单编号|运单号|快递单号码|快递单号|物流单号|物流编号|货运单号|包裹单号)" + SEPARATOR + NO);
	private static final Pattern COM = Pattern.compile("(?:物流公司|快递公司|承运公司|配送公司)" + SEPARATOR
			+ "([^\\s:：<>,，;；]+)");
	private static final Pattern PRICE = Pattern.compile("(?:¥|￥|&yen;|&#165;)" + SEPARATOR
			+ "([0-9]+(?:\\.[0-9]+)?)");
	private static final Pattern DATE = Pattern.compile(
			"(\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}(?:\\s+\\d{1,2}:\\d{2}(?::\\d{2})?)?)");
	/**
	 * A title is taken from an img alt attribute, or from text directly inside an element whose
	 * class contains "title".
	 */
	private static final Pattern TITLE = Pattern.compile("<img[^>]*\\balt\\s*=\\s*[\"']([^\"']+)[\"']"
			+ "|<[^>]*\\bclass\\s*=\\s*[\"'][^\"']*title[^\"']*[\"'][^>]*>\\s*([^<\\s][^<]*)<");
	private static final Pattern IMG = Pattern.compile("<img[^>]*\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']");
	private static final Pattern HREF = Pattern.compile("<a[^>]*\\bhref\\s*=\\s*[\"']([^\"']+)[\"']");

	private BaseHandler handler;
	private BaseActivity activity;

	public BaseJavaScript(BaseHandler handler, BaseActivity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	@JavascriptInterface
	public void checkLogin(String html) {
		if (activity.getShop().checkLogin(html)) {
			handler.doSendMessage(2);
		} else {
			endRun();
			activity.deal_url = "";
			handler.doSendMessage(8);
		}
	}

	@JavascriptInterface
	public void showSourceOrder(String html) {
		Retailer shop = activity.getShop();
		// A page that the shop flags stops the run with its warning before any parsing.
		if (shop.checkOrderStop(html)) {
			showWarning();
			return;
		}
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		Map<String, OrderInfo> map = new HashMap<String, OrderInfo>();
		String orders = "";
		if (shop.checkOrders(html)) {
			String base = shop.getUrl(null);
			for (Map.Entry<String, String> e : splitOrders(html).entrySet()) {
				String order_id = e.getKey();
				String part = e.getValue();
				// 没有物流的订单跳过
				if (shop.checkForSkip(part)) {
					continue;
				}
				// Fields are parsed per segment, so each order gets the price, date and image that
				// follow its own id. makeOrderInfo(json) falls back to the id-only form when it
				// returns null.
				try {
					JSONObject json = makeJson(part, base);
					json.put("order_id", order_id);
					json.put("detail_url", findDetailUrl(part, base, order_id));
					OrderInfo oi = shop.makeOrderInfo(json);
					if (oi == null) {
						oi = shop.makeOrderInfo(order_id);
					}
					if (oi == null) {
						continue;
					}
					list.add(oi);
					map.put(order_id, oi);
					// Only shops that need details queue ids. Otherwise orders stays "", and
					// next() ends the run and submits at once.
					if (shop.needDetail()) {
						orders += "," + order_id;
					}
				} catch (JSONException ex) {
				}
			}
		}
		activity.list = list;
		activity.map = map;
		activity.orders = orders;
		// Clearing lastHtml stops showSourceExpress from skipping the first logistics page of this
		// run as a repeat of an earlier one.
		activity.lastHtml = "";
		next();
	}

	@JavascriptInterface
	public void showSourceExpress(String html) {
		String orders = activity.orders;
		// 同一个页面只处理一次
		if (orders == null || "".equals(orders) || html.equals(activity.lastHtml)) {
			return;
		}
		activity.lastHtml = html;
		String order_id = orders.substring(1);
		if (order_id.indexOf(",") > -1) {
			order_id = order_id.substring(0, order_id.indexOf(","));
		}
		dealExpress(html, order_id);
	}

	// 物流页面：更新订单的运单号和快递公司，然后读取详情或下一个订单
	void dealExpress(String html, String order_id) {
		Retailer shop = activity.getShop();
		OrderInfo oi = activity.map == null ? null : activity.map.get(order_id);
		if (oi != null) {
			try {
				JSONObject json = makeJson(html, null);
				// Only a page that yields an express number updates the order. A missing company
				// falls back to the brand already stored on the order.
				if (!"".equals(json.getString("express_number"))) {
					if ("".equals(json.getString("com")) && oi.getBrand() != null) {
						json.put("com", oi.getBrand());
					}
					shop.updateOrderInfo(oi, json);
				}
			} catch (JSONException e) {
			}
		}
		// Appending "," puts a comma on both sides of every id. ",A1,B2" becomes ",A1,B2,";
		// replacing ",A1," with "," gives ",B2,", and trimming gives ",B2". The id is removed even
		// when no order was found, so an unknown id cannot stall the queue.
		String orders = (activity.orders == null ? "" : activity.orders) + ",";
		orders = orders.replace("," + order_id + ",", ",");
		activity.orders = orders.substring(0, orders.length() - 1);
		// Code 7 fetches the details first, and showSourceDetail calls next() afterwards, so the
		// queue advances exactly once per order.
		if (oi != null && shop.getOrderDetailUrl(order_id) != null) {
			handler.sendMessage(handler.obtainMessage(7, order_id));
		} else {
			next();
		}
	}

	// 订单详情页面：补充商品名称、价格、下单时间和图片
	void showSourceDetail(String html, OrderInfo oi) {
		if (oi != null) {
			try {
				Retailer shop = activity.getShop();
				// The detail URL is used as the base so that relative image paths resolve against
				// the detail page.
				shop.updateOrderInfoDetail(oi, makeJson(html, shop.getOrderDetailUrl(oi.getOrder_id())));
			} catch (JSONException e) {
			}
		}
		next();
	}

	void showWarning() {
		endRun();
		handler.sendMessage(handler.obtainMessage(1, activity.getShop().getWarning()));
	}

	/**
	 * Ending the run before sending 5 means the handler sees the empty queue and submits with the
	 * step already reset to login.
	 */
	private void next() {
		if ("".equals(activity.orders)) {
			endRun();
		}
		handler.doSendMessage(5);
	}

	// 本电商处理结束，下次从登录开始
	private void endRun() {
		// Clearing the cookie makes the next run read the WebView cookies again.
		activity.step = BaseActivity.STEP_LOGIN;
		if (activity instanceof BaseActivityWithHttpClient) {
			((BaseActivityWithHttpClient) activity).cookie = null;
		}
	}

	// 按订单号分段：每段从订单号第一次出现的位置到下一个订单号
	private Map<String, String> splitOrders(String html) {
		// Keeps only the first position of each id, in page order. With ids at 100 and 400 in a
		// 900-character page, the segments are 100–400 and 400–900. Text before the first id is
		// dropped.
		Map<String, Integer> start = new LinkedHashMap<String, Integer>();
		Matcher m = ORDER_ID.matcher(html);
		while (m.find()) {
			String id = group(m);
			if (!start.containsKey(id)) {
				start.put(id, m.start());
			}
		}
		List<String> ids = new ArrayList<String>(start.keySet());
		Map<String, String> parts = new LinkedHashMap<String, String>();
		for (int i = 0; i < ids.size(); i++) {
			int end = i + 1 < ids.size() ? start.get(ids.get(i + 1)) : html.length();
			parts.put(ids.get(i), html.substring(start.get(ids.get(i)), end));
		}
		return parts;
	}

	private JSONObject makeJson(String html, String base) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("title", find(TITLE, html));
		json.put("price", find(PRICE, html));
		json.put("buy_at", find(DATE, html));
		String img = find(IMG, html);
		json.put("img_url", "".equals(img) ? "" : absUrl(base, img));
		json.put("express_number", find(EXPRESS_NO, html));
		String com = find(COM, html);
		json.put("com", "".equals(com) ? "" : AllInterface.getComCode(com));
		return json;
	}

	private String findDetailUrl(String html, String base, String order_id) {
		Matcher m = HREF.matcher(html);
		while (m.find()) {
			String url = absUrl(base, m.group(1));
			// A link is accepted only if it contains the id and the shop recognises it; otherwise
			// the result is "".
			if (url.contains(order_id) && activity.getShop().containsUrl(url)) {
				return url;
			}
		}
		return "";
	}

	private static String find(Pattern p, String html) {
		Matcher m = p.matcher(html);
		// Returns the trimmed first non-null group of the first match, or "" when nothing matches,
		// so the values in makeJson are never null.
		return m.find() ? group(m).trim() : "";
	}

	private static String group(Matcher m) {
		for (int i = 1; i <= m.groupCount(); i++) {
			if (m.group(i) != null) {
				return m.group(i);
			}
		}
		return "";
	}

	private static String absUrl(String base, String url) {
		// &amp; is decoded because hrefs come from raw HTML. Without a base, or when the URL can't
		// be resolved, the text is returned as it is.
		url = url.replace("&amp;", "&");
		if (base != null) {
			try {
				return new URL(new URL(base), url).toString();
			} catch (Exception e) {
			}
		}
		return url;
	}
}
