/*
 * Extends the order-import screen so that shop pages are fetched with HttpClient on background
 * threads, while login still happens in the WebView. Each visit method downloads one page through
 * getHtml and hands the text to a fresh BaseJavaScript bound to getHandler(). This is the same
 * path that pages read in the WebView take. The handler is a BaseHandlerWithHttpClient, which
 * sends order-list and detail loading here. The cookie field, when set, goes with every request,
 * and BaseJavaScript clears it when a run ends.
 */
package com.cytalia.express.orders;

import android.webkit.CookieManager;

import com.cytalia.express.entity.OrderInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 登录在WebView中进行，电商的页面也可以带着登录的cookie用HttpClient读取，
 * 读到的页面和WebView中的一样交给BaseJavaScript处理
 */
public abstract class BaseActivityWithHttpClient extends BaseActivity {
	/**
	 * Cookie header sent with requests; null makes each request use the WebView cookie for its own
	 * URL.
	 */
	public String cookie;

	private BaseHandler httpHandler = new BaseHandlerWithHttpClient(this);

	@Override
	protected BaseHandler getHandler() {
		return httpHandler;
	}

	/**
	 * Resets the step to login and clears deal_url before setting up the WebView, so every new run
	 * starts from login.
	 */
	protected void initWebWiew2() {
		step = STEP_LOGIN;
		deal_url = "";
		initWebWiew();
	}

	public void visitOrderUrl(final String url, final String cookie) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = getHtml(url, cookie);
				BaseJavaScript js = new BaseJavaScript(getHandler(), BaseActivityWithHttpClient.this);
				// A failed download ends the run with the shop's warning, instead of being treated
				// as a page with no orders.
				if (html == null) {
					js.showWarning();
				} else {
					js.showSourceOrder(html);
				}
			}
		}).start();
	}

	public void visitExpressUrl(final String url, final String cookie, final String order_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = getHtml(url, cookie);
				// 读不到物流页面时订单保持原样，继续下一个
				new BaseJavaScript(getHandler(), BaseActivityWithHttpClient.this)
						.dealExpress(html == null ? "" : html, order_id);
			}
		}).start();
	}

	public void visitExpressDetailUrl(final String url, final String cookie, final OrderInfo oi) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An unreadable detail page is passed on as "", so the order keeps the fields it
				// already has and the run still moves to the next order.
				String html = getHtml(url, cookie);
				new BaseJavaScript(getHandler(), BaseActivityWithHttpClient.this)
						.showSourceDetail(html == null ? "" : html, oi);
			}
		}).start();
	}

	// 成功时返回页面，否则返回null；没有cookie时用WebView中该页面的cookie
	// 这些页面都是http的；代理按系统设置（http.proxyHost/http.proxyPort）
	private String getHtml(String url, String cookie) {
		// A new client is built for each call, and only the plain http scheme is registered, so an
		// https URL fails inside execute and the method returns null. Closing the client in
		// finally also releases its connection manager.
		CloseableHttpClient httpclient = HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			if (cookie == null) {
				cookie = CookieManager.getInstance().getCookie(url);
			}
			HttpGet httpget = new HttpGet(url);
			if (cookie != null) {
				httpget.setHeader("cookie", cookie);
			}
			HttpResponse httpresponse = httpclient.execute(httpget);
			// Any status other than 200 falls through to null. UTF-8 is used only when the
			// response names no charset.
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				httpclient.close();
			} catch (IOException e) {
			}
		}
		return null;
	}
}
