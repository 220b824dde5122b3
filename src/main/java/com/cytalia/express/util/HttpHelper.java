/*
 * Sends JSON POST requests to the fixed service address. getHttp blocks and returns the reply.
 * getPart runs the same request on a new thread and calls the listener on the main thread,
 * treating an empty reply as a failure. post is package-visible and can also send a SOAPAction
 * header. It turns an IOException, a non-2xx status and an empty body all into "", so callers
 * cannot tell these cases apart.
 */
package com.cytalia.express.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpHelper {
	public static final String SERVER_URL = "http://203.0.113.10/express/service";
	/**
	 * The 15-second limit applies separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;
	private Context context;
	private OnResultListener listener;

	public interface OnResultListener {
		void onSuccess(String result, String action);

		void onFail();
	}

	public HttpHelper(Context context) {
		this(context, null);
	}

	public HttpHelper(Context context, OnResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 同步请求，返回服务器应答文本，没有应答时返回""
	 */
	public String getHttp(JSONObject para) throws Exception {
		return post(SERVER_URL, para.toString(), "application/json;charset=utf-8", null);
	}

	/**
	 * 异步请求，结果在主线程回调listener
	 */
	public void getPart(final JSONObject para) {
		// The handler is bound to the main looper no matter which thread calls getPart, so the
		// callbacks always run on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				try {
					result = getHttp(para);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String reply = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With no listener, the result is simply dropped.
						if (listener == null) {
							return;
						}
						if ("".equals(reply)) {
							listener.onFail();
						} else {
							// The request's action is passed back so that one listener can tell
							// which request answered; when the request had none, it is "".
							listener.onSuccess(reply, para.optString("action"));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * POST请求，连接失败、非2xx应答或空应答都返回""
	 */
	static String post(String url, String body, String contentType, String soapAction) {
		HttpURLConnection conn = null;
		try {
			byte[] data = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			if (soapAction != null) {
				conn.setRequestProperty("SOAPAction", soapAction);
			}
			// The fixed length is the count of encoded bytes, not characters, so multi-byte text
			// gets the correct Content-Length.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Disconnecting in finally releases the connection on every path, early returns
			// included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
