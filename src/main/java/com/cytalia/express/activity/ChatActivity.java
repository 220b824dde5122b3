/*
 * Chat screen between the signed-in user and one courier. The data list is shared with ChatAdapter
 * and only grows: findLast fills it, pull-down prepends older records, and sent messages,
 * broadcasts and polling on resume append through showLast. Sends go through ChatRecordAction and
 * come back on the handler as SEND_OK or SEND_NG. Voice is press to record and release to stop,
 * then upload through FileUpload; UPLOAD_OK sends a "v" record with the media id and the duration
 * in seconds. The chat broadcast receiver is registered only between onResume and onPause.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.ChatRecordAction;
import com.cytalia.express.action.FileUpload;
import com.cytalia.express.adapter.ChatAdapter;
import com.cytalia.express.entity.ChatRecord;
import com.cytalia.express.util.DateUtils;
import com.cytalia.express.util.Utility;
import com.cytalia.express.util.Utils;
import com.cytalia.express.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * 与快递员聊天
 */
public class ChatActivity extends Activity {
	private static final String ACTION_CHAT = "com.cytalia.express.action.CHAT";

	private TextView title_name;
	private ListView lv_chat;
	private EditText et_chat_content;
	private Button b_chat_voice;
	private PullToRefreshView pull;

	private long courier_id;
	private long user_id;
	private List<ChatRecord> data;
	private ChatAdapter adapter;
	private ChatRecordAction action;
	private FileUpload fileUpload;
	private SharedPreferences sp;

	private MediaRecorder recorder;
	private File voiceFile;
	private long recordStart;
	private long recordSeconds;

	/**
	 * Runs on the main thread, so it can change data and the views directly. ChatRecordAction and
	 * FileUpload both report here with their result codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChatRecordAction.SEND_OK:
				ChatRecord entity = (ChatRecord) msg.obj;
				// Only a text send clears the input box, so sending a voice message keeps any
				// draft being typed.
				if ("t".equals(entity.getMsgType())) {
					et_chat_content.setText("");
				}
				data.add(entity);
				showLast();
				break;
			case ChatRecordAction.SEND_NG:
				Utility.showToast(ChatActivity.this, "发送失败，请稍后再试");
				break;
			case FileUpload.UPLOAD_OK:
				// 语音上传成功后发送语音消息，内容为时长
				ChatRecord voice = newRecord("v", recordSeconds + "");
				// msg.obj is the uploaded file's id. recordSeconds still holds the value from the
				// stopRecord that came before this upload.
				voice.setMediaId((String) msg.obj);
				action.sendMessage(voice);
				break;
			case 500:
				Utility.showToast(ChatActivity.this, getResources()
						.getString(R.string.e_system_exception));
				break;
			}
		}
	};

	/**
	 * Any chat broadcast only triggers a reload. The intent's contents are not read; new records
	 * come from findNewMessage.
	 */
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadNewMessage();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		action = new ChatRecordAction(this, handler);
		fileUpload = new FileUpload(this, handler);

		// The caller must pass courier_id as a numeric string. A missing or non-numeric extra
		// makes parseLong throw, and the screen fails to open.
		courier_id = Long.parseLong(getIntent().getStringExtra("courier_id"));
		String courier_nicheng = getIntent().getStringExtra("courier_nicheng");
		String strUserId = sp.getString("user_id", "");
		// With no saved user_id the user is treated as -1, and outgoing records carry that id.
		user_id = "".equals(strUserId) ? -1 : Long.parseLong(strUserId);

		title_name = (TextView) findViewById(R.id.title_name);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat_content = (EditText) findViewById(R.id.et_chat_content);
		b_chat_voice = (Button) findViewById(R.id.b_chat_voice);
		pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);

		title_name.setText(courier_nicheng);
		data = action.findLast(courier_id);
		// 左侧为快递员，右侧为自己
		adapter = new ChatAdapter(this, data, courier_id, courier_nicheng,
				action.getTouxiang(courier_id), user_id,
				sp.getString("user_nicheng", ""), action.getTouxiang(user_id),
				action);
		lv_chat.setAdapter(adapter);
		showLast();

		pull.disableScroolUp();
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// 下拉加载更早的记录
				List<ChatRecord> more = action.findMore(courier_id, data);
				data.addAll(0, more);
				adapter.notifyDataSetChanged();
				// Setting the selection to the number of prepended records keeps the previously
				// first record on top. For example, after 10 older records are inserted, index 10
				// is the record that was at index 0.
				lv_chat.setSelection(more.size());
				pull.onHeaderRefreshComplete();
			}
		});

		b_chat_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
					if (stopRecord()) {
						fileUpload.uploadFile(voiceFile, ".amr");
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				}
				// Returning true consumes the whole gesture, so the button keeps receiving the UP
				// or CANCEL event that ends the recording. CANCEL stops without uploading.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Utils.chattingId holds this courier's id only while the page is in the foreground;
		// onPause resets it to -1.
		Utils.chattingId = courier_id;
		// Registered here and unregistered in onPause. The two calls must stay paired, because
		// unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(chatReceiver, new IntentFilter(ACTION_CHAT));
		// 不在本页时收到的消息
		loadNewMessage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Utils.chattingId = -1;
		unregisterReceiver(chatReceiver);
		// A recording still running when the page leaves the foreground is stopped and released.
		// Its result is ignored, so nothing is uploaded.
		stopRecord();
	}

	public void back(View view) {
		finish();
	}

	public void send(View view) {
		String content = et_chat_content.getText().toString();
		// Text that is only whitespace is rejected. Text with content is sent untrimmed.
		if (content.trim().equals("")) {
			Utility.showToast(this, "消息内容不能为空哦");
			return;
		}
		action.sendMessage(newRecord("t", content));
	}

	/**
	 * Builds an unsaved record from the current user to the courier, stamped with the device time.
	 * The caller sets mediaId for voice messages.
	 */
	private ChatRecord newRecord(String msgType, String content) {
		ChatRecord entity = new ChatRecord();
		entity.setFromUserId(user_id);
		entity.setToUserId(courier_id);
		entity.setMsgType(msgType);
		entity.setMsgContent(content);
		entity.setCreateTime(DateUtils.GetAndroidNowTime());
		// 自己发的消息不算未读
		entity.setNotified("1");
		return entity;
	}

	private void loadNewMessage() {
		// The shown list is passed in. A null result schedules another attempt one second later
		// and keeps repeating until a list comes back; an empty list means there is nothing to
		// add.
		List<ChatRecord> list = action.findNewMessage(courier_id, data);
		// 距上次查询不到一秒时不查询，稍后再查
		if (list == null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadNewMessage();
				}
			}, 1000);
			return;
		}
		if (list.size() > 0) {
			data.addAll(list);
			showLast();
		}
	}

	private void showLast() {
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(data.size() - 1);
	}

	private void startRecord() {
		// Every recording goes to the same record.amr file and replaces any earlier one.
		File dir = new File(Utils.getLocalVoiceDir());
		dir.mkdirs();
		// 上传成功后改名为 <文件编号>.amr
		voiceFile = new File(dir, "record.amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// recordStart is set only after start succeeds, and stopRecord measures the duration
			// from it.
			recordStart = SystemClock.elapsedRealtime();
			b_chat_voice.setText("松开发送");
		} catch (Exception e) {
			// On failure the recorder is released and cleared, so a later stopRecord returns false
			// and nothing is uploaded.
			recorder.release();
			recorder = null;
			Utility.showToast(this, "录音失败，请稍后再试");
		}
	}

	/**
	 * 停止录音，录到声音时返回true
	 */
	private boolean stopRecord() {
		// Also covers ACTION_UP after a failed start, and onPause when nothing is recording.
		if (recorder == null) {
			return false;
		}
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 按下后马上松开时没有录到声音
			ok = false;
			voiceFile.delete();
			Utility.showToast(this, "录音时间太短");
		}
		// The recorder is released on both paths, so every started recording ends here exactly
		// once.
		recorder.release();
		recorder = null;
		b_chat_voice.setText("按住说话");
		// The duration is rounded to whole seconds with a minimum of 1: holding for 2.6 s gives 3,
		// and holding for 0.3 s gives 1. It is computed even when stop failed, but in that case it
		// is never sent.
		recordSeconds = Math.max(1,
				Math.round((SystemClock.elapsedRealtime() - recordStart) / 1000f));
		return ok;
	}
}
