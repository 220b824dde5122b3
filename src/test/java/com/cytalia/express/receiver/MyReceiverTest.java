/*
 * Exercises the push receiver through broadcasts sent to the application: registration after
 * login, logistics updates, order completion, opening a notification, and chat messages. The app's
 * action classes post their answers to the shared handler, which records each message code in
 * answers so that a step can wait for the one it needs. The steps in the first test build on each
 * other. The tracked number, the placed order and its id all come from earlier calls, before the
 * push that refers to them.
 */
package com.cytalia.express.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;
import com.cytalia.express.action.ExpressAction;
import com.cytalia.express.action.ExpressSend;
import com.cytalia.express.activity.ChatActivity;
import com.cytalia.express.activity.CommentActivity;
import com.cytalia.express.activity.DummyActivity;
import com.cytalia.express.activity.MainActivity;
import com.cytalia.express.activity.SendexpressDetailsActivity;
import com.cytalia.express.entity.SendExpressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects msg.what from every message the action classes post, in order and including
	 * duplicates.
	 */
	private final List<Integer> answers = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			answers.add(msg.what);
		}
	};

	private void push(String action, String extra, String value) {
		app.sendBroadcast(new Intent(action).putExtra(extra, value));
		// Idling the main looper runs the receiver before the caller checks any state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void message(JSONObject json) {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, json.toString());
	}

	private Notification lastNotification() {
		// Always reads the notification with id 0, so each check sees the latest notification
		// posted under that id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private Intent opens(Notification n) {
		// The saved intent inside the PendingIntent is the screen the notification would open.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void registersAndHandlesPushMessages() throws Exception {
		// A plain started activity serves as the Context for the action classes.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences sp = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		login();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Starting MainActivity after login must record the user id both in the preference and as
		// the push alias.
		waitFor(() -> "10001".equals(sp.getString("baiduuserId", "")) && "10001".equals(JPushInterface.getAlias()));
		assertEquals("com.cytalia.express", sp.getString("appId", ""));

		// "replace" updates a tracked number's logistics line and flags it as new; an untracked number is left alone
		new ExpressAction(any, handler).findexpress("sf", "591234567801", new ArrayList<String>());
		waitFor(() -> answers.contains(ExpressAction.FIND_OK));
		assertTrue(sp.getString("expresswuliu", "").contains("sf-no-591234567801-wuliu-"));
		message(new JSONObject().put("function", "replace").put("com", "shunfeng").put("expNo", "591234567801")
				.put("status", "已签收").put("des", "已签收，签收人是 本人").put("time", "2024-05-04 10:00:00"));
		// The second push names a number that was never tracked. The exact-equality checks below
		// show it left no trace.
		message(new JSONObject().put("function", "replace").put("com", "shentong").put("expNo", "268012345678")
				.put("status", "派送中").put("des", "【北京】派件中").put("time", "2024-05-04 11:00:00"));
		// The push's shunfeng is matched to the stored code sf. The logistics line becomes the des
		// text, and the number and its time are added to notify_findexpress and expressmd5.
		assertEquals("sf-no-591234567801-wuliu-已签收，签收人是 本人/", sp.getString("expresswuliu", ""));
		assertEquals("sf-591234567801/", sp.getString("notify_findexpress", ""));
		assertEquals("sf-no-591234567801-time-2024-05-04 10:00:00/", sp.getString("expressmd5", ""));

		// an order the courier picks up: "complete" posts a notification that opens the rating screen
		SendExpressInfo send = new SendExpressInfo();
		send.setCourierId(1001L);
		send.setWeight("1.5");
		send.setSendUsername("小明");
		send.setSendMobile("13800000001");
		send.setSendDistrict("北京-北京市-海淀区");
		send.setSendDetailAddr("中关村大街27号");
		send.setReceiveUsername("小红");
		send.setReceiveMobile("13900000002");
		send.setReceiveDistrict("上海-上海市-浦东新区");
		send.setReceiveDetailAddr("世纪大道100号");
		ExpressSend orders = new ExpressSend(any, handler);
		// Placing the order and then loading the records gives the id of this order, which the
		// complete push must carry.
		orders.request(send);
		waitFor(() -> answers.contains(ExpressSend.SEND_EXPRESS_OK));
		List<SendExpressInfo> list = new ArrayList<SendExpressInfo>();
		orders.loading(list);
		waitFor(() -> answers.contains(ExpressSend.LOAD_RECORD_OK));
		// Only one order has been placed, so the first loaded record is that order.
		long orderId = list.get(0).getId();
		// courier_id is sent as a number; the rating screen's intent carries it as the string
		// 1001.
		message(new JSONObject().put("function", "complete").put("data", new JSONObject().put("courier_id", 1001).put("orderId", orderId)));
		Notification done = lastNotification();
		assertEquals("订单（" + orderId + "）已完成取件，如有问题请联系下对方", done.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(CommentActivity.class.getName(), opens(done).getComponent().getClassName());
		assertEquals("1001", opens(done).getStringExtra("courier_id"));

		// opening a pushed notification that names an order shows that order
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_ALERT, "快递员（张三）已接单，订单（" + orderId + "）请备好包裹");
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(SendexpressDetailsActivity.class.getName(), details.getComponent().getClassName());
		SendexpressDetailsActivity screen = Robolectric.buildActivity(SendexpressDetailsActivity.class, details).setup().get();
		TextView orderNo = (TextView) screen.findViewById(R.id.tv_orderNO);
		// The details screen fills in the order number later, so the test waits for it.
		waitFor(() -> ("订单号：" + orderId).equals(orderNo.getText().toString()));

		// chat messages while no chat is open become a notification that opens the chat
		JSONObject chat = new JSONObject().put("fromUserId", 1001).put("toUserId", 10001).put("createTime", System.currentTimeMillis());
		message(new JSONObject().put("function", "chat_record").put("nickname", "张三")
				.put("data", new JSONObject(chat.toString()).put("id", 1).put("msgType", "t").put("msgContent", "到楼下了")));
		// The activity the receiver started is created before the notification is read.
		Robolectric.buildActivity(DummyActivity.class, shadowOf(app).getNextStartedActivity()).create();
		assertEquals("到楼下了", lastNotification().extras.getString(Notification.EXTRA_TEXT));
		message(new JSONObject().put("function", "chat_record").put("nickname", "张三")
				.put("data", new JSONObject(chat.toString()).put("id", 2).put("msgType", "v").put("msgContent", "3")));
		Robolectric.buildActivity(DummyActivity.class, shadowOf(app).getNextStartedActivity()).create();
		Notification news = lastNotification();
		assertEquals("张三 向您发来消息", news.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("语音消息", news.extras.getString(Notification.EXTRA_TEXT));
		ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, opens(news)).setup();
		// The chat screen lists both messages that arrived while no chat screen was open.
		assertEquals(2, ((ListView) chatScreen.get().findViewById(R.id.lv_chat)).getAdapter().getCount());
		chatScreen.pause();
	}

	@Test
	public void anAlertWhoseOrderIsNotClosedOpensNothing() {
		// With no closing bracket there is no order id, so no screen is started.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_ALERT, "快递员已接单，订单（1024 请备好包裹");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
