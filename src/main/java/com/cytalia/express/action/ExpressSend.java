/*
 * Sends express-order requests to a server and reports each outcome to the caller's Handler as a
 * Message whose what code is one of the constants below, or 500 for a failure. Every public method
 * follows the same path: check connectivity (otherwise just show a toast), open a cancelable
 * progress dialog, and build a JSON parameter object. That object carries the package name, the
 * service name, the user_id from the "config" preferences and fixed pr and version values. The
 * method then posts it through HttpHelper on a new thread and maps the reply to a message. The
 * dialog is dismissed in a finally block, so it closes even when the reply is empty and no message
 * is sent. press also keeps a per-order timestamp in the same preferences to throttle repeated
 * presses.
 */
package com.cytalia.express.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cytalia.express.R;
import com.cytalia.express.entity.SendExpressInfo;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.JSONUtils;
import com.cytalia.express.util.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressSend {
	
	/**
	 * Message codes sent to the handler; outcomes not mapped to one of these use the literal 500
	 * instead.
	 */
	public static final int SEND_EXPRESS_OK = 700;
	public static final int CANCEL_TOO_MACH = 701;
	public static final int SEND_EXPRESS_NG = 703;
	public static final int LOAD_RECORD_OK = 704;
	public static final int PRESS_OK = 706;
	public static final int PRESS_NG = 707;
	public static final int COMPLETE_OK = 708;
	public static final int COMPLETE_NG = 709;
	public static final int CANCEL_OK = 710;
	public static final int CANCEL_NG = 711;
	public static final int GET_DETAIL_OK = 712;
	
	
	private Activity context;	
	private Handler handler;	
	/**
	 * Shared "config" preferences: the source of user_id, and also the store of press timestamps
	 * keyed by order id.
	 */
	private SharedPreferences sp;	
	
	public ExpressSend(Activity context,Handler handler){
		this.context = context;
		this.handler = handler;
		
		sp = context.getSharedPreferences("config", Activity.MODE_PRIVATE);
	}
	
	/**
	 * Submits a new send order built from send. The reply's errmsg decides the code: "Cancel too
	 * much" gives CANCEL_TOO_MACH, "SUCCESS" gives SEND_EXPRESS_OK, and any other text gives
	 * SEND_EXPRESS_NG with that text in obj.
	 */
	public void request(final SendExpressInfo send) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "网络连接不上,要不您等会再试试!");
		} else {
			final ProgressDialog loading = ProgressDialog.show(context, "", context
					.getResources().getString(R.string.i_laoding));
			loading.setCancelable(true);

			// A missing user_id is sent as an empty string.
			String user_id = sp.getString("user_id", "");

			final JSONObject para = new JSONObject();
			try {
				JSONObject data = JSONUtils.toJSON(send);
				// Putting null into an Android JSONObject removes the key, so createTime is left
				// out of the sent object.
				data.put("createTime", null);

				para.put("pname", context.getPackageName());
				para.put("sname", "express.ExpressSend");
				para.put("send", data);
				para.put("user_id", user_id);
				para.put("pr", "6");
				para.put("version", "v1");
			} catch (JSONException e) {
				// A JSON error while building the request is reported as 500 on the calling
				// thread. The dialog is closed here before returning, because no worker thread
				// will run to do it.
				Message msg = new Message();
				msg.what = 500;
				handler.sendMessage(msg);
				loading.dismiss();
				return;
			}

			new Thread(new Runnable() {
				// 任务调度线程
				public void run() {
					// The HTTP call returns its result directly, so it blocks this worker thread
					// rather than the thread that called request.
					HttpHelper hh = new HttpHelper(context);

					try {
						String result = hh.getHttp(para);

						// An empty reply ends the task without any message; only the finally
						// block's dismiss runs.
						if (result.equals(""))
							return;

						JSONObject rj = new JSONObject(result);
						// getString throws if errmsg is missing, which lands in the catch below
						// and yields 500.
						String ret = rj.getString("errmsg");

						if ("Cancel too much".equals(ret)) {
							Message message = new Message();
							message.what = CANCEL_TOO_MACH;
							handler.sendMessage(message);
						} else if ("SUCCESS".equals(ret)) {
							Message message = new Message();
							message.what = SEND_EXPRESS_OK;
							handler.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = SEND_EXPRESS_NG;
							msg.obj = ret;
							handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 500;
						handler.sendMessage(msg);
					} finally {
						loading.dismiss();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Asks the server to act on order oid, at most once per 15 minutes per order on this device.
	 */
	public void press(long oid) {
		// The last successful press time is stored under the order id as key; 0 means there is no
		// recorded press.
		Long pressTime = sp.getLong(String.valueOf(oid), 0 ); 
		
		if(pressTime != 0){
			Long dTime = System.currentTimeMillis() - pressTime;
			// 15 * 60 * 1000 = 900000 ms. Example: a press 10 minutes after the stored time gives
			// dTime 600000, which is within the window, so PRESS_NG is sent and no request is
			// made. After 20 minutes (1200000) the stored time is reset to 0 and the request goes
			// out.
			if( dTime <= 15 * 60 * 1000 ){
				Message message = new Message();
				message.what = PRESS_NG;
				handler.sendMessage(message);
				return;
			}else{
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(String.valueOf(oid), 0);
				editor.commit();
			}
		}
		
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "网络连接不上,要不您等会再试试!");
		} else {
			final ProgressDialog loading = ProgressDialog.show(context, "", context
					.getResources().getString(R.string.i_laoding));
			loading.setCancelable(true);

			String user_id = sp.getString("user_id", "");

			final JSONObject para = new JSONObject();
			try {
				
				para.put("pname", context.getPackageName());
				para.put("sname", "express.ExpressSend");
				para.put("action", "press");
				para.put("user_id", user_id);
				para.put("oid", oid);
				para.put("pr", "6");
				para.put("version", "v1");
			} catch (JSONException e) {
				Message msg = new Message();
				msg.what = 500;
				handler.sendMessage(msg);
				loading.dismiss();
				return;
			}

			new Thread(new Runnable() {
				// 任务调度线程
				public void run() {
					HttpHelper hh = new HttpHelper(context);

					try {
						String result = hh.getHttp(para);

						if (result.equals(""))
							return;

						JSONObject rj = new JSONObject(result);
						String ret = rj.getString("status");

						// Only status "200" records the current time, so a failed press does not
						// start the 15-minute window; any other status maps to 500.
						if (ret.equals("200")) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putLong(String.valueOf(oid), System.currentTimeMillis() );
							editor.commit();
							
							Message message = new Message();
							message.what = PRESS_OK;
							handler.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 500;
							handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 500;
						handler.sendMessage(msg);
					} finally {
						loading.dismiss();
					}
				}
			}).start();
		}
	}

	/**
	 * Fetches the user's send records into datas, which the caller owns and should read after
	 * LOAD_RECORD_OK arrives, since the list is changed on the worker thread.
	 */
	public void loading(final List<SendExpressInfo> datas) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "网络连接不上,要不您等会再试试!");
		} else {
			final ProgressDialog loading = ProgressDialog.show(context, "", context
					.getResources().getString(R.string.i_laoding));
			loading.setCancelable(true);

			// Unlike the other requests, a missing user_id is sent as "-1" here.
			String user_id = sp.getString("user_id", "-1");

			final JSONObject sendp = new JSONObject();
			try {
				sendp.put("pname", context.getPackageName());
				sendp.put("sname", "express.ExpressSend");
				sendp.put("action", "record");
				sendp.put("user_id", user_id);
				sendp.put("pr", "6");
				sendp.put("version", "v1");
			} catch (JSONException e) {
				Message msg = new Message();
				msg.what = 500;
				handler.sendMessage(msg);
				loading.dismiss();
				return;
			}

			new Thread(new Runnable() {
				// 任务调度线程
				public void run() {

					HttpHelper hh = new HttpHelper(context);

					try {
						String result = hh.getHttp(sendp);

						if (result.equals(""))
							return;

						JSONObject rj = new JSONObject(result);
						String status = rj.getString("status");
						// 清空包裹数据
						datas.clear();

						// datas is already cleared at this point, so a non-200 status leaves the
						// caller with an empty list alongside the 500 message.
						if (status.equals("200")) {
							JSONArray ary = rj.getJSONArray("body");

							datas.clear();
							// Each element of body becomes one new SendExpressInfo with
							// setShowOrHide(false), added in reply order.
							for (int j = 0; j < ary.length(); j++) {
								SendExpressInfo javabean = new SendExpressInfo();
								JSONUtils.toJavaBean(javabean, ary.getJSONObject(j));
								javabean.setShowOrHide(false);
								datas.add(javabean);
							}

							Message msg = new Message();
							msg.what = LOAD_RECORD_OK;
							handler.sendMessage(msg);
							// This return still runs the finally block, so the dialog closes.
							return;
						} else {
							Message msg = new Message();
							msg.what = 500;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 500;
						handler.sendMessage(msg);
					} finally {
						loading.dismiss();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Marks order orderId complete with express number expressNo. errmsg "SUCCESS" gives
	 * COMPLETE_OK; any other text gives COMPLETE_NG with that text in obj.
	 */
	public void complete(final long orderId,final String expressNo) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "网络连接不上,要不您等会再试试!");
		} else {
			final ProgressDialog loading = ProgressDialog.show(context, "", context
					.getResources().getString(R.string.i_laoding));
			loading.setCancelable(true);

			String user_id = sp.getString("user_id", "");

			final JSONObject para = new JSONObject();
			try {
				para.put("pname", context.getPackageName());
				para.put("sname", "express.ExpressSend");
				para.put("action", "complete");
				para.put("orderId", orderId);
				para.put("expressNo", expressNo);
				para.put("user_id", user_id);
				para.put("pr", "6");
				para.put("version", "v1");
			} catch (JSONException e) {
				Message msg = new Message();
				msg.what = 500;
				handler.sendMessage(msg);
				loading.dismiss();
				return;
			}

			new Thread(new Runnable() {
				// 任务调度线程
				public void run() {
					HttpHelper hh = new HttpHelper(context);

					try {
						String result = hh.getHttp(para);

						if (result.equals(""))
							return;

						JSONObject rj = new JSONObject(result);
						String ret = rj.getString("errmsg");

						if ("SUCCESS".equals(ret)) {
							Message message = new Message();
							message.what = COMPLETE_OK;
							handler.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = COMPLETE_NG;
							msg.obj = ret;
							handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 500;
						handler.sendMessage(msg);
					} finally {
						loading.dismiss();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Fetches one order's details. On status "200" the body object is copied into a new
	 * SendExpressInfo and passed as obj of GET_DETAIL_OK; otherwise the code is 500.
	 */
	public void getDetails(final long orderId) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "网络连接不上,要不您等会再试试!");
		} else {
			final ProgressDialog loading = ProgressDialog.show(context, "", context
					.getResources().getString(R.string.i_laoding));
			loading.setCancelable(true);

			String user_id = sp.getString("user_id", "");

			final JSONObject para = new JSONObject();
			try {
				para.put("pname", context.getPackageName());
				para.put("sname", "express.ExpressSend");
				para.put("action", "details");
				para.put("orderId", orderId);
				para.put("user_id", user_id);
				para.put("pr", "6");
				para.put("version", "v1");
			} catch (JSONException e) {
				Message msg = new Message();
				msg.what = 500;
				handler.sendMessage(msg);
				loading.dismiss();
				return;
			}

			new Thread(new Runnable() {
				// 任务调度线程
				public void run() {
					HttpHelper hh = new HttpHelper(context);

					try {
						String result = hh.getHttp(para);

						if (result.equals(""))
							return;

						JSONObject rj = new JSONObject(result);
						String ret = rj.getString("status");

						if (ret.equals("200") ) {
							SendExpressInfo javabean = new SendExpressInfo();
							JSONUtils.toJavaBean(javabean,rj.getJSONObject("body") );
							
							Message message = new Message();
							message.what = GET_DETAIL_OK;
							message.obj = javabean;
							handler.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 500;
							handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 500;
						handler.sendMessage(msg);
					} finally {
						loading.dismiss();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Cancels order orderId through the cancelOrder action. errmsg "SUCCESS" gives CANCEL_OK, and
	 * other text gives CANCEL_NG with the text in obj.
	 */
	public void cancel(final long orderId) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "网络连接不上,要不您等会再试试!");
		} else {
			final ProgressDialog loading = ProgressDialog.show(context, "", context
					.getResources().getString(R.string.i_laoding));
			loading.setCancelable(true);

			String user_id = sp.getString("user_id", "");

			final JSONObject para = new JSONObject();
			try {
				para.put("pname", context.getPackageName());
				para.put("sname", "express.ExpressSend");
				para.put("action", "cancelOrder");
				para.put("orderId", orderId);
				para.put("user_id", user_id);
				para.put("pr", "6");
				para.put("version", "v1");
			} catch (JSONException e) {
				Message msg = new Message();
				msg.what = 500;
				handler.sendMessage(msg);
				loading.dismiss();
				return;
			}

			new Thread(new Runnable() {
				// 任务调度线程
				public void run() {

					HttpHelper hh = new HttpHelper(context);

					try {
						String result = hh.getHttp(para);

						if (result.equals(""))
							return;

						JSONObject rj = new JSONObject(result);
						String ret = rj.getString("errmsg");

						if ("SUCCESS".equals(ret)) {
							Message message = new Message();
							message.what = CANCEL_OK;
							handler.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = CANCEL_NG;
							msg.obj = ret;
							handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 500;
						handler.sendMessage(msg);
					} finally {
						loading.dismiss();
					}
				}
			}).start();
		}
	}
	
	
}
