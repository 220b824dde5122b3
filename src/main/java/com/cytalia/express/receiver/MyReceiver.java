/*
 * Handles JPush broadcasts. A tapped notification opens the order screen for the id quoted in its
 * alert, and a custom message is routed by its JSON "function" field. "complete" posts a local
 * notification leading to CommentActivity for the courier. "replace" rewrites tracking records
 * kept as "/"-terminated strings in the "config" preferences. "chat_record" stores a chat message,
 * then either sends the CHAT broadcast or starts DummyActivity. The remaining actions lead to no
 * further steps here.
 */
package com.cytalia.express.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.cytalia.express.R;
import com.cytalia.express.action.ChatRecordAction;
import com.cytalia.express.activity.CommentActivity;
import com.cytalia.express.activity.DummyActivity;
import com.cytalia.express.activity.SendexpressDetailsActivity;
import com.cytalia.express.entity.ChatRecord;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 打开自定义的Activity
			String description = bundle.getString(JPushInterface.EXTRA_ALERT);
			String order_mark = "订单（";
			// The order id is the text between "订单（" and the next "）". For example, "订单（123）已发货"
			// gives "123". An alert without both opens nothing.
			int idx_Order = description.indexOf(order_mark);
			// Because the search starts at idx_Order, a "）" earlier in the alert is ignored.
			int idx_End = description.indexOf("）", idx_Order);
			if (idx_Order > -1 && idx_End > -1) {
				String orderId = description.substring(idx_Order + order_mark.length(), idx_End);
				Intent new_intent = new Intent();
				new_intent.setClass(context.getApplicationContext(), SendexpressDetailsActivity.class);
				// NEW_TASK is needed because the start comes from the application context rather
				// than an activity, and CLEAR_TOP drops screens above an existing
				// SendexpressDetailsActivity.
				new_intent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				new_intent.putExtra("orderId", orderId);
				context.getApplicationContext().startActivity(new_intent);
			}
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {

		}
	}

	// 送出自定义消息提示
	@SuppressLint("NewApi")
	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String fun = null;
		JSONObject rootNode = null;
		// A message that is not JSON or lacks "function" leaves fun null, so it is ignored, as is
		// an empty function name.
		try {
			rootNode = new JSONObject(message);
			fun = rootNode.getString("function");
		} catch (Exception e) {
		}
		if (fun == null || "".equals(fun))
			return;

		if ("complete".equals(fun)) {
			try {
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification.Builder builder = new Notification.Builder(context);
				JSONObject data = rootNode.getJSONObject("data");
				// optLong gives 0 for a missing or non-numeric value, so the screen and the text
				// can carry 0.
				long courierID = data.optLong("courier_id");
				long orderId = data.optLong("orderId");
				Intent new_intent = new Intent();
				new_intent.setClass(context.getApplicationContext(), CommentActivity.class);
				new_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The courier id travels as a string, so 7 becomes "7".
				new_intent.putExtra("courier_id", "" + courierID);
				PendingIntent contentIntent = PendingIntent.getActivities(context, 0,
						new Intent[] { new_intent },
						PendingIntent.FLAG_UPDATE_CURRENT
								| PendingIntent.FLAG_CANCEL_CURRENT);
				Notification notification = builder
						.setContentTitle("取件完成 ")
						.setContentText(
								new StringBuilder("订单（").append(orderId).append("）已完成取件，如有问题请联系下对方")
										.toString()).setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.icon_logo_message).setAutoCancel(true)
						.setWhen(System.currentTimeMillis())
						.setDefaults(Notification.DEFAULT_ALL).getNotification();

				// Every "complete" notification uses id 0, so a newer one replaces the one still
				// shown.
				mNotificationManager.notify(0, notification);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if ("replace".equals(fun)) {
			// Each preference is a chain of "/"-terminated records, and a missing one starts as an
			// empty string.
			SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			String findhistory = sp.getString("findhistory", "");
			String expresswuliu = sp.getString("expresswuliu", "");
			String notify_findexpress = sp.getString("notify_findexpress", "");
			String expressmd5 = sp.getString("expressmd5", "");
			try {
				String com = AllInterface.getComShort(rootNode.getString("com"));
				String expNo = rootNode.getString("expNo");
				String status = rootNode.getString("status");
				String des = rootNode.getString("des");
				String time = rootNode.getString("time");

				// With com "sf" and expNo "9", simple_key is "sf-9" and no_key is "sf-no-9".
				String simple_key = new StringBuilder(String.valueOf(com)).append("-").append(expNo).toString();
				String no_key = new StringBuilder(String.valueOf(com)).append("-no-").append(expNo).toString();

				// Only numbers already in findhistory are updated. Pushes for untracked numbers
				// change nothing. Each key is matched with the "-" or "/" that follows it, so "abc-4"
				// doesn't find "abc-42".
				if (findhistory.contains(simple_key + "-")) {
					if (expresswuliu.contains(no_key + "-wuliu-")) {
						// Removes the old record. start keeps the text before "no_key-wuliu-", and
						// end begins at "-wuliu-" and is cut just past its first "/". From
						// "a-no-1-wuliu-x/sf-no-9-wuliu-y/", start is "a-no-1-wuliu-x/" and end
						// becomes "", so the fresh record is appended at the tail.
						String start = expresswuliu.substring(0, expresswuliu.indexOf(no_key + "-wuliu-"));
						String end = expresswuliu.substring(expresswuliu.indexOf(no_key + "-wuliu-")
								+ no_key.length());
						end = end.substring(end.indexOf("/") + 1);
						expresswuliu = new StringBuilder(start).append(end).toString();
					}
					expresswuliu = new StringBuilder(expresswuliu).append(no_key)
							.append("-wuliu-").append(des).append("/").toString();

					// Marks the number only once, so repeated pushes add no duplicate.
					if (!notify_findexpress.contains(simple_key + "/")) {
						notify_findexpress = new StringBuilder(notify_findexpress)
								.append(simple_key).append("/").toString();
					}

					// Only a status containing "签收" stores the time, and it replaces any earlier
					// time record in the same way.
					if (status.contains("签收")) {
						if (expressmd5.contains(no_key + "-time-")) {
							String start = expressmd5.substring(0, expressmd5.indexOf(no_key + "-time-"));
							String end = expressmd5.substring(expressmd5.indexOf(no_key + "-time-")
									+ no_key.length());
							end = end.substring(end.indexOf("/") + 1);
							expressmd5 = new StringBuilder(start).append(end).toString();
						}
						expressmd5 = new StringBuilder(expressmd5).append(no_key)
								.append("-time-").append(time).append("/").toString();
					}
					// All three strings are written together in a synchronous commit. A missing
					// JSON key throws before this point, so nothing is saved.
					SharedPreferences.Editor sp_edit = sp.edit();
					sp_edit.putString("expresswuliu", expresswuliu);
					sp_edit.putString("notify_findexpress", notify_findexpress);
					sp_edit.putString("expressmd5", expressmd5);
					sp_edit.commit();
				}
			} catch (Exception e) {
			    e.printStackTrace();
			}
		} else if ("chat_record".equals(fun)) {
			try {
				// A missing "data" object throws JSONException and ends the branch; other
				// exception types are not caught here.
				ChatRecord entity = new ChatRecord(rootNode.getJSONObject("data"));
				ChatRecordAction action = new ChatRecordAction(context, null);
				action.receiveMessage(entity);

				// When a chat with this sender is open, only the CHAT broadcast is sent; otherwise
				// DummyActivity is started with the sender, nickname and text.
				if(Utils.inChatting(entity.getFromUserId())) {
				    Intent msgIntent = new Intent("com.cytalia.express.action.CHAT");
			        context.sendBroadcast(msgIntent);
				}
				else {
				    // 开启非聊天状态的聊天消息处理
				    String nickname = rootNode.optString("nickname", "XXXX");
	                    // 创建Intent
                        Intent i=new Intent();
                        // NEW_TASK is required to start an activity from a receiver's context.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setClass(context, DummyActivity.class);
                        // Only message type "t" shows its content; every other type shows the
                        // fixed text "语音消息".
                        String text = "语音消息";
                        if("t".equals(entity.getMsgType())) {
                            text = entity.getMsgContent();
                        }
                        i.putExtra("courier_id", "" + entity.getFromUserId());
                        i.putExtra("courier_nicheng", nickname);
                        i.putExtra("text", text);
                        context.startActivity(i);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
