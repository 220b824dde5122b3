/*
 * Posts a prepared XML request body to the web service and returns the reply text, through one
 * lazily created instance. getInstance is synchronized, so concurrent first calls still share one
 * object.
 */
package com.cytalia.express.util;

import android.content.Context;

public class WebServiceHelper {
	public static final String SERVICE_URL = "http://203.0.113.10/express/webservice";
	private static WebServiceHelper instance;

	private WebServiceHelper() {
	}

	public static synchronized WebServiceHelper getInstance() {
		if (instance == null) {
			instance = new WebServiceHelper();
		}
		return instance;
	}

	/**
	 * 发送XML请求报文，返回应答文本，没有应答时返回""
	 */
	public String getPart2(Context context, String targetNameSpace, String method, String wSDL,
			String soapAction, StringBuffer request) throws Exception {
		// A null wSDL falls back to SERVICE_URL. The body, the XML content type and soapAction are
		// handed to HttpHelper.post, whose result or exception is passed straight through.
		String url = wSDL != null ? wSDL : SERVICE_URL;
		return HttpHelper.post(url, request.toString(), "text/xml; charset=utf-8", soapAction);
	}
}
