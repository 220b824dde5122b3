/*
 * Drives one shop's order import on the main thread by reacting to numbered messages, most of them
 * posted by BaseJavaScript from other threads. Login success (2) loads the order list. Each 5
 * takes the first id from activity.orders and opens its logistics page; once orders is empty, it
 * submits the collected list as a JSON array through setDeal. Messages 1, 3, 4 and 8 stop the
 * loading view and report status, and 3 also closes the screen after two seconds.
 */
package com.cytalia.express.orders;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cytalia.express.entity.OrderInfo;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.RotateLoadView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单导入各步骤的消息（单个电商的画面用）
 * 1 提示（obj） 2 登录成功 3 导入结束（obj） 4 提交失败 5 下一个订单，没有时提交 8 需要重新登录
 */
public class BaseHandler extends Handler {
	protected BaseActivity activity;

	public BaseHandler(BaseActivity activity) {
		// Using the main looper lets handleMessage touch views, even though messages are sent from
		// WebView and worker threads.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	public void doSendMessage(int what) {
		Message message = new Message();
		message.what = what;
		sendMessage(message);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			stopLoading();
			activity.setTvStatusText(msg.obj.toString());
			break;
		case 2:
			activity.afterLogin();
			activity.showLoading();
			activity.setTvStatusText("登录成功，正在读取订单…");
			activity.step = BaseActivity.STEP_LOAD_ORDER;
			loadOrderList();
			break;
		case 3:
			stopLoading();
			String info = msg.obj.toString();
			activity.setTvStatusText(info);
			Utility.showToast(activity, info);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			}, 2000);
			break;
		case 4:
			stopLoading();
			activity.setTvStatusText("服务器繁忙,请稍后再试");
			Utility.showToast(activity, "服务器繁忙,请稍后再试");
			break;
		case 5:
			// Only the empty string means every queued order is done. The queue is comma-prefixed:
			// for ",A1,B2", substring(1) gives "A1,B2", and cutting at the first comma gives "A1".
			if ("".equals(activity.orders)) {
				activity.setTvStatusText("正在提交订单…");
				try {
					activity.setDeal(makeDealAry());
				} catch (JSONException e) {
					// A JSON failure is reported by posting code 4, so it is handled on a later
					// pass of this same handler.
					doSendMessage(4);
				}
			} else {
				String order_id = activity.orders.substring(1);
				if (order_id.indexOf(",") > -1) {
					order_id = order_id.substring(0, order_id.indexOf(","));
				}
				OrderInfo oi = activity.map.get(order_id);
				activity.step = BaseActivity.STEP_LOAD_EXPRESS;
				activity.setTvStatusText("正在读取订单" + order_id + "的物流信息…");
				// The detail_url found on the list page is preferred; without one, the shop builds
				// the URL from the order id.
				if (oi != null && oi.getDetail_url() != null && !"".equals(oi.getDetail_url())) {
					activity.getWebView().loadUrl(oi.getDetail_url());
				} else {
					activity.getWebView().loadUrl(activity.getShop().getUrl(order_id));
				}
			}
			break;
		case 8:
			stopLoading();
			activity.beforeLogin();
			Utility.showToast(activity, activity.getShop().getWarning());
			break;
		default:
			break;
		}
	}

	// 读取订单列表：在WebView中打开，页面读完后由BaseJavaScript.showSourceOrder处理
	protected void loadOrderList() {
		activity.getWebView().loadUrl(activity.getShop().getUrl(null));
	}

	/**
	 * Each order becomes one object with fixed keys. The brand goes under "com" and the express
	 * number under "express_no".
	 */
	private String makeDealAry() throws JSONException {
		JSONArray aryJ = new JSONArray();
		for (OrderInfo o : activity.list) {
			JSONObject item = new JSONObject();
			item.put("order_id", o.getOrder_id());
			item.put("title", o.getTitle());
			item.put("price", o.getPrice());
			item.put("com", o.getBrand());
			item.put("img_url", o.getImg_url());
			item.put("express_no", o.getExpress_number());
			item.put("buy_at", o.getBuy_at());
			aryJ.put(item);
		}
		return aryJ.toString();
	}

	private void stopLoading() {
		RotateLoadView v = activity.getLoadingView();
		if (v != null) {
			v.clearAnimation();
			v.setVisibility(View.GONE);
		}
	}
}
