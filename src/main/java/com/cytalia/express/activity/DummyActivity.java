/*
 * Posts a system notification for an incoming chat message and finishes at once, so this activity
 * never shows any content of its own. The title is built from the courier_nicheng extra and the
 * body from the text extra. Tapping the notification opens ChatActivity with the courier id and
 * name.
 */
package com.cytalia.express.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytalia.express.R;

@SuppressLint("NewApi") public class DummyActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		intent.putExtra("courier_id", getIntent().getStringExtra("courier_id"));
		intent.putExtra("courier_nicheng",
				getIntent().getStringExtra("courier_nicheng"));
		intent.setClass(DummyActivity.this, ChatActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the chat screen be started from the notification outside an
		// existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.setClass(DummyActivity.this, ChatActivity.class);
		// Request code 0 and notification id 0 are fixed, so each new message replaces the earlier
		// pending intent and notification rather than adding another.
		PendingIntent contentIntent = PendingIntent.getActivities(
                DummyActivity.this, 0, new Intent[] { intent },
                PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification= new Notification.Builder(DummyActivity.this)
				.setContentTitle(getIntent().getStringExtra("courier_nicheng")+
						" 向您发来消息")
				.setContentText(getIntent().getStringExtra("text"))
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.icon_logo_message)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.getNotification();
		mNotificationManager.notify(0, notification);

		finish();
	}
}
